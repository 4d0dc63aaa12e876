/*
 * Edits the update options held in an Updateable object and shows them as an HTML summary. The
 * constructor builds the Swing layout, copies the backup and configuration fields from the
 * properties into the controls, then renders the summary. Each action and each focus loss on the
 * archive field renders it again through refreshSummary. OK writes the controls back with
 * saveToProperties. The Settings and Destination buttons open the two inner dialogs on new
 * threads, and those dialogs write straight into the same shared properties object. Before opening
 * its dialog, the Settings path loads a configuration file into properties.previousDataModel,
 * which ConfigSettingsDialog then reads to decide which of its nine rows can be used.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigXmlStore;
import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ConfigAwareFileDetector;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The dialog listens to its own controls. buildUi gives each button, checkbox, text field and the
 * combo one of the command strings below, and actionPerformed dispatches on that string.
 */
public class UpdatePropertiesDialog extends JDialog implements ActionListener, FocusListener {

    /**
     * Action command strings are compared with equals in actionPerformed, so the strings set in
     * buildUi must match these constants exactly.
     */
    private final static String OK_COMMAND = "OK";
    private final static String CANCEL_COMMAND = "CANCEL";

    private final static String ARCHIVE_FILE_COMMAND = "ARCHIVE_FILE";
    private final static String ARCHIVE_BROWSE_COMMAND = "ARCHIVE_BROWSE";
    private final static String ARCHIVE_ENABLE_COMMAND = "ARCHIVE_ENABLE";

    private final static String CONFIG_SETTINGS_COMMAND = "CONFIG_SETTINGS";
    private final static String CONFIG_FILE_COMMAND = "CONFIG_FILE";

    private final static String USER_FILE_DEST_COMMAND = "USER_FILE_DEST";

    private JPanel mainPanel = new JPanel();
    private Border mainBorder;
    private BorderLayout mainLayout = new BorderLayout();

    private JPanel summaryPanel = new JPanel();
    private Border summaryEtchedBorder;
    private TitledBorder summaryBorder;
    private BorderLayout summaryLayout = new BorderLayout();

    private JPanel optionsPanel = new JPanel();
    private BorderLayout optionsLayout = new BorderLayout();

    private JPanel configPanel = new JPanel();
    private Border configBorder;
    private TitledBorder configTitledBorder;
    private BorderLayout configLayout = new BorderLayout();

    private JPanel configSelectPanel = new JPanel();
    private BorderLayout configSelectLayout = new BorderLayout();

    private JPanel userFilesPanel = new JPanel();
    private Border userFilesEtchedBorder;
    private TitledBorder userFilesTitledBorder;
    private BorderLayout userFilesLayout = new BorderLayout();

    private JPanel destPanel = new JPanel();
    private BorderLayout destLayout = new BorderLayout();

    private JPanel archivePanel = new JPanel();
    private Border archiveBorder;
    private BorderLayout archiveLayout = new BorderLayout();

    private JPanel archiveInnerPanel = new JPanel();
    private BorderLayout archiveInnerLayout = new BorderLayout();

    private JPanel archiveFilePanel = new JPanel();
    private BorderLayout archiveFileLayout = new BorderLayout();

    private JPanel buttonPanel = new JPanel();
    private Border buttonBorder;
    private BorderLayout buttonLayout = new BorderLayout();

    private JPanel buttonInnerPanel = new JPanel();
    private GridLayout buttonGridLayout = new GridLayout();

    private JScrollPane summaryScroll = new JScrollPane();
    private JEditorPane summaryEditor = new JEditorPane();
    private JComboBox configCombo = new JComboBox();
    private JButton settingsButton = new JButton();
    private JButton destButton = new JButton();
    private JTextField destLine1Field = new JTextField();
    private JTextField destLine2Field = new JTextField();
    private JCheckBox backupCheckBox = new JCheckBox();
    private JTextField archiveFileField = new JTextField();
    private JButton browseButton = new JButton();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    /**
     * Owner for the message boxes, the file chooser and both inner dialogs opened from this
     * dialog.
     */
    private JFrame parentFrame = null;

    /**
     * Shared with the caller. OK and both inner dialogs write their choices directly into this
     * object rather than returning them.
     */
    private Updateable properties;
    /**
     * Controls both whether buildUi adds the archive panel and whether the summary shows backup
     * lines. It starts false.
     */
    private boolean archiveVisible = false;
    /**
     * Name of the configuration file last opened through Settings. Comparing it with the combo
     * selection tells whether the cached previousDataModel still belongs to the chosen file.
     * Because it starts empty, the first non-empty choice always counts as a change.
     */
    private String lastConfigName = "";

    /**
     * Delegates to the three-argument constructor with archive set to true.
     */
    public UpdatePropertiesDialog(JFrame frame, Updateable props) {
        this(frame, props, true);
    }

    /**
     * properties is assigned before buildUi because the layout reads its copyAdditionalFlash and
     * printerProperties fields. A failure while building is printed, and construction still
     * continues into loadFromProperties and refreshSummary, so the dialog can come up partly laid
     * out.
     */
    public UpdatePropertiesDialog(JFrame frame, Updateable props, boolean archive) {
        super(frame);
        parentFrame = frame;
        this.properties = props;

        try {
            buildUi(frame);
        } catch (Exception x) {
            x.printStackTrace();
        }

        loadFromProperties();
        refreshSummary();
    }

    /**
     * Dispatches on the command of the control that fired. Every branch falls through to
     * refreshSummary, so the summary tracks the controls. For OK and Cancel this happens after the
     * dialog is hidden. Cancel leaves properties untouched.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals(OK_COMMAND)) {
            saveToProperties();
            this.setVisible(false);
        } else if (command.equals(CANCEL_COMMAND)) {
            this.setVisible(false);
        } else if (command.equals(CONFIG_SETTINGS_COMMAND)) {
            // The combo may have no selected item. A null or empty name skips the whole Settings
            // branch, so the button does nothing until a file is chosen.
            Object item = configCombo.getModel().getSelectedItem();
            final String fileName;
            if (item != null) {
                fileName = (String) item;
            } else {
                fileName = null;
            }
            if (fileName != null && fileName.length() > 0) {
                // Choosing a file different from last time clears readConfigSettings, which forces
                // the worker thread to reload. Choosing the same file again keeps the previous
                // load and any edits made in ConfigSettingsDialog.
                if (!lastConfigName.equals(fileName)) {
                    properties.readConfigSettings = false;
                    lastConfigName = fileName;
                }
                // Loading runs on a separate thread so the event thread is not held while the file
                // is parsed. Once loading ends, this same thread opens the settings dialog.
                new Thread() {
                    @Override
                    public void run() {
                        int index = 0;
                        if (!properties.readConfigSettings) {
                            final JOptionPane optionPane = new JOptionPane(UpdateFrame.resources.getMessage("loadSettings"),
                                    JOptionPane.INFORMATION_MESSAGE);
                            // The dialog returned by JOptionPane.createDialog is modal, so
                            // setVisible(true) blocks until the dialog is hidden. Showing it from
                            // its own thread lets this thread keep loading and hide it afterwards.
                            final JDialog dlg = optionPane.createDialog(parentFrame, "");
                            new Thread() {
                                @Override
                                public void run() {
                                    dlg.setVisible(true);
                                }
                            }.start();

                            // The old model is disposed before it is replaced, so the properties
                            // hold only one loaded model at a time.
                            if (properties.previousDataModel != null) {
                                properties.previousDataModel.dispose();
                                properties.previousDataModel = null;
                            }

                            properties.previousDataModel = new PmaCfgDataModel();
                            File find = new File(fileName);
                            File config = null;
                            // For a zip archive, the entry named ptrConfigs.cfg is extracted to a
                            // file. If the file is not a zip, or extraction fails or returns null,
                            // the selected file itself is parsed instead.
                            if (PpmUtils.isZipFile(find)) {
                                try {
                                    config = PpmUtils.getFileFromZip(new ZipFile(find), "ptrConfigs.cfg");
                                } catch (IOException e) {
                                    System.out.println("Error reading Zip file => " + e.getMessage());
                                }
                            }
                            if (config == null) {
                                config = find;
                            }

                            // A non-null result from open is passed to parseRaw. A null result
                            // sends the same file to ConfigXmlStore.loadConfig instead. In both
                            // cases success reports whether the model was filled.
                            byte[][] product = properties.previousDataModel.open(config);
                            boolean success;
                            if (product != null) {
                                success = properties.previousDataModel.parseRaw(product);
                            } else {
                                success = ConfigXmlStore.getInstance().loadConfig(config, properties.previousDataModel);
                            }
                            // A file extracted from the zip is deleted afterwards. The user's own
                            // selected configuration file is kept.
                            if (config != find) {
                                config.delete();
                            }

                            // The loading message is hidden on both success and failure, before
                            // any further dialog appears.
                            dlg.setVisible(false);

                            if (success) {
                                // On success the download flags are reset to exactly the slots
                                // present in the file. For example, configLoaded
                                // {true,false,true,...} gives configsToDownload
                                // {true,false,true,...}. configsToDownload must be at least as
                                // long as configLoaded. readConfigSettings is set only here, so a
                                // failed load is retried on the next Settings click.
                                for (index = 0; index < properties.previousDataModel.configLoaded.length; index++) {
                                    if (properties.previousDataModel.configLoaded[index]) {
                                        properties.configsToDownload[index] = true;
                                    } else {
                                        properties.configsToDownload[index] = false;
                                    }
                                }
                                properties.selectedPwrUpNum = properties.previousDataModel.powerUpConfig;
                                properties.readConfigSettings = true;
                            } else {
                                // After a failed load the error box is shown, and the settings
                                // dialog below still opens on the newly created model, which was
                                // not filled.
                                JOptionPane.showMessageDialog(parentFrame, UpdateFrame.resources.getMessage("loadSettingError"),
                                        UpdateFrame.resources.getTitle("loadError"), JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        // Reached both after a fresh load and when the cached settings are reused.
                        // The dialog reads the model and writes its results into properties.
                        ConfigSettingsDialog settings = new ConfigSettingsDialog(parentFrame, properties.previousDataModel);
                        DialogPlacer.placeDialog(parentFrame, settings);
                        settings.setVisible(true);
                    }
                }.start();
            }
        } else if (command.equals(USER_FILE_DEST_COMMAND)) {
            new Thread() {
                @Override
                public void run() {
                    // The user file names come from properties.flashUrls. The dialog writes the
                    // chosen destinations back into properties.flashFileDest and refreshes this
                    // summary itself.
                    FlashDestinationDialog destFileMgr = new FlashDestinationDialog(parentFrame, properties.flashUrls);
                    DialogPlacer.placeDialog(parentFrame, destFileMgr);
                    destFileMgr.setVisible(true);
                }
            }.start();
        } else if (command.equals(ARCHIVE_ENABLE_COMMAND)) {
            // Nothing to do.
        } else if (command.equals(ARCHIVE_BROWSE_COMMAND)) {
            // Only the archive text field receives the chosen path. Its text is copied into
            // properties.backup only later, by saveToProperties on OK.
            chooseFile(archiveFileField, new String[][]{{"par", "Printer Archive"}}, true);
        } else if (command.equals(CONFIG_FILE_COMMAND)) {
            // Nothing to do; do not want to print unknown command.
        } else {
            // Commands not handled above are printed to standard output and otherwise ignored.
            System.out.println("Unknown Command: " + command);
        }
        refreshSummary();
    }

    /* (non-Javadoc)
     * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
     */
    @Override
    public void focusGained(FocusEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    @Override
    public void focusLost(FocusEvent e) {
        // Typed text in the archive field fires no action until Enter is pressed, so losing focus
        // is what brings the summary up to date with an edited path.
        refreshSummary();
    }

    /**
     * Copies saved choices into the controls and is called once, from the constructor. The backup
     * controls are filled only when properties.software is set. The combo is filled only when a
     * configuration is set, and then every configList name is added before the selection is made.
     * The selection is set on the model rather than on the combo, so a configuration path that is
     * not one of the listed names is still shown as selected.
     */
    void loadFromProperties() {
        if (properties.software != null) {
            backupCheckBox.setSelected(properties.saveBackup);
            archiveFileField.setText(properties.backup);
        }

        if (properties.configuration != null) {
            for (int i = 0; i < properties.configList.length; i++) {
                configCombo.addItem(properties.configList[i].name);
            }
            configCombo.getModel().setSelectedItem(properties.configuration);
        }
    }

    /**
     * Writes the controls back when OK is pressed. The backup flag is always copied. The backup
     * path is copied only when a program file is being downloaded.
     */
    void saveToProperties() {
        int state;
        state = 0;

        properties.saveBackup = backupCheckBox.isSelected();

        if (properties.downloadProgramFile && archiveFileField.getText() != null) {
            properties.backup = archiveFileField.getText();
        }

        // The configuration is replaced only when new settings are in use and the selected item is
        // a non-empty String. The cast and the length call both require the combo to have a
        // selected item here.
        if (properties.useNewSettings && ((String) configCombo.getModel().getSelectedItem()).length() > 0) {
            properties.configuration = (String) configCombo.getModel().getSelectedItem();
            // The result of detectType decides configurationType: 4 maps to 1 and 5 maps to 2. For
            // example, a file detected as 5 is saved with type 2. Any other result leaves the
            // earlier configurationType in place.
            state = ConfigAwareFileDetector.detectType(properties.configuration);
            if (state == 4 || state == 5) {
                properties.configurationType = state == 4 ? 1 : 2;
            }
        }
    }

    /**
     * The editor's whole content is replaced on each call, so the summary is always rebuilt from
     * the current controls and properties.
     */
    void refreshSummary() {
        summaryEditor.setText(buildSummaryHtml());
    }

    /**
     * Opens a file chooser and writes the chosen path into the given component. A combo gets the
     * path as its selected item, a list appends it, and a text field has its text replaced. Each
     * filters row supplies the two strings passed to ExtensionFileChooser: the first row goes to
     * the constructor and the rest to addFilter. A null or empty filters array gives a chooser
     * with no filters. Nothing changes if the user cancels or no file comes back.
     */
    void chooseFile(JComponent component, String[][] filters, boolean save) {
        final ExtensionFileChooser chooser;
        int state;
        String filterName;
        String filterExt;

        if (filters != null && filters.length > 0) {
            filterName = filters[0][0];
            filterExt = filters[0][1];
            chooser = new ExtensionFileChooser(filterName, filterExt);
            for (int i = 1; i < filters.length; i++) {
                filterName = filters[i][0];
                filterExt = filters[i][1];
                chooser.addFilter(filterName, filterExt);
            }
        } else {
            chooser = new ExtensionFileChooser();
        }

        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // With save set, the chooser is shown with a custom approve button labelled Choose.
        // Otherwise the standard open dialog is used.
        if (save) {
            state = chooser.showDialog(parentFrame, "Choose");
            chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        } else {
            state = chooser.showOpenDialog(parentFrame);
        }
        File selectedFile = chooser.getSelectedFile();

        if (state == JFileChooser.APPROVE_OPTION && selectedFile != null && selectedFile.getName() != null) {
            if (component instanceof JComboBox) {
                ((JComboBox) component).getModel().setSelectedItem(selectedFile.getPath());
            }
            // Appending assumes the list's model is a DefaultListModel, and the cast fails for any
            // other model.
            if (component instanceof JList) {
                ((DefaultListModel) ((JList) component).getModel()).addElement(selectedFile.getPath());
            }
            if (component instanceof JTextField) {
                ((JTextField) component).setText(selectedFile.getPath());
            }
        }
    }

    /**
     * Builds the HTML for the summary pane from a mix of live controls (backup checkbox, archive
     * field, combo selection) and fields of properties. Values are wrapped in blue bold markup and
     * lines are separated by br tags. When properties is null, a short message is returned
     * instead.
     */
    String buildSummaryHtml() {
        String html;
        StringBuffer s = new StringBuffer();

        if (properties == null) {
            html = "<html>Missing Update Properties.";
        } else {
            s.append("<html>");
            // Backup lines appear only while archiveVisible is set. The file line is added only
            // when the box is checked and the archive path is not blank.
            if (archiveVisible) {
                s.append("<b>Backup: </b>");
                if (backupCheckBox.isSelected()) {
                    s.append("<b><font color=#0000CF>Yes</font></b>");
                    String file = archiveFileField.getText();
                    if (file != null && !file.trim().equals("")) {
                        s.append("<br>");
                        s.append("&nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>");
                        s.append(file);
                        s.append("</font></tt></b>");
                    }
                } else {
                    s.append("<b><font color=#0000CF>No</font></b>");
                }
                s.append("<br>");
            }
            s.append("<b>Download Program File: </b>");
            if (properties.downloadProgramFile) {
                s.append("<b><font color=#0000CF>Yes</font></b>");
            } else {
                s.append("<b><font color=#0000CF>No</font></b>");
            }
            s.append("<br>");

            // properties.software is listed whenever it is not blank, even when the program file
            // is not going to be downloaded.
            if (properties.software != null && !properties.software.trim().equals("")) {
                s.append("&nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>");
                s.append(properties.software);
                s.append("</font></tt></b>");
                s.append("<br>");
            }

            // The two restore lines depend on downloadProgramFile, so they appear only under a Yes
            // for the program file.
            if (properties.downloadProgramFile) {
                s.append("    &nbsp;&nbsp;&nbsp;&nbsp;Restore User Files: ");
                if (properties.restoreFlashFiles) {
                    s.append("<b><font color=#0000CF>Yes</font></b>");
                } else {
                    s.append("<b><font color=#0000CF>No</font></b>");
                }
                s.append("<br>");

                s.append("    &nbsp;&nbsp;&nbsp;&nbsp;Restore Configuration: ");
                if (properties.restoreConfigs) {
                    s.append("<b><font color=#0000CF>Yes</font></b>");
                } else {
                    s.append("<b><font color=#0000CF>No</font></b>");
                }
                s.append("<br>");
            }

            s.append("<b>Download User Files: </b>");
            if (properties.copyAdditionalFlash) {
                s.append("<b><font color=#0000CF>Yes</font></b>");
            } else {
                s.append("<b><font color=#0000CF>No</font></b>");
            }
            s.append("<br>");

            // Adds one numbered line per user file, starting at 1. A destination line is added
            // only when printerProperties.efcInstalled is true, and it reads flashFileDest at the
            // same index, so that array must be at least as long as flashUrls. Codes 5, 3, 4 and 2
            // each pick their own label. Any other code, including 1, shows the ptrFlash label.
            for (int i = 0; i < properties.flashUrls.length; i++) {
                s.append("&nbsp;&nbsp;&nbsp;&nbsp;" + (i + 1));
                s.append(": <b><tt><font color=#0000CF>");
                s.append(properties.flashUrls[i].toString());
                s.append("</font></tt></b><br>");
                if (properties.printerProperties.efcInstalled) {
                    s.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                    s.append("Destination: <b><tt><font color=#0000CF>");
                    if (properties.flashFileDest[i] == 5) {
                        s.append(UpdateFrame.resources.getLabel("bothMemories"));
                    } else if (properties.flashFileDest[i] == 3) {
                        s.append(UpdateFrame.resources.getLabel("multipleFilesToPF"));
                    } else if (properties.flashFileDest[i] == 4) {
                        s.append(UpdateFrame.resources.getLabel("multipleFilesToEMC"));
                    } else {
                        if (properties.flashFileDest[i] == 2) {
                            s.append(UpdateFrame.resources.getLabel("emcName"));
                        } else {
                            s.append(UpdateFrame.resources.getLabel("ptrFlash"));
                        }
                    }
                    s.append("</font></tt></b><br>");
                }
            }

            s.append("<b>Download Configuration: </b>");
            if (properties.useNewSettings) {
                s.append("<b><font color=#0000CF>Yes</font></b>");
            } else {
                s.append("<b><font color=#0000CF>No</font></b>");
            }
            s.append("<br>");

            // The configuration line reflects the combo's current selection, which can differ from
            // properties.configuration until OK is pressed. toString is used so any selected
            // object can be shown.
            Object item = configCombo.getModel().getSelectedItem();
            String cfgfile = null;
            if (item != null) {
                cfgfile = item.toString();
            }
            if (cfgfile != null && !cfgfile.trim().equals("")) {
                s.append("&nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>");
                s.append(cfgfile);
                s.append("</font></tt></b>");
                s.append("<br>");
            }
            s.append("</html>");
            html = s.toString();
        }
        return html;
    }

    /**
     * Assembles the component tree: the summary on top, an options area below it, and OK and
     * Cancel at the bottom right. It then sizes the dialog and centres it. The options area always
     * holds the configuration panel. The user files panel is added only when the printer reports
     * efcInstalled, and the archive panel only when archiveVisible is set.
     */
    private void buildUi(JFrame frame) throws Exception {
        String summary = "<html><b>Backup: <font color=#0000CF>Yes</font></b><br>"
                + "    &nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>"
                + "Printer.bak</font></tt></b><br><b>Download Program File: "
                + "<font color=#0000CF>Yes</font></b><br>"
                + "    &nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>"
                + "Program.prg</font></tt></b><br>"
                + "    &nbsp;&nbsp;&nbsp;&nbsp;Restore User Files: <b><font color=#0000CF>"
                + "Yes</font></b><br>    &nbsp;&nbsp;&nbsp;&nbsp;Restore Configuration: "
                + "<b><font color=#0000CF>Yes</font></b><br>"
                + "<b>Download User Files: <font color=#0000CF>Yes</font></b><br>"
                + "    &nbsp;&nbsp;&nbsp;&nbsp;<b><tt><font color=#0000CF>"
                + "userfile1.xyz</font></tt></b><br>"
                + "    &nbsp;&nbsp;&nbsp;&nbsp;<b><tt><font color=#0000CF>"
                + "userfile2.xyz</font></tt></b><br>"
                + "    &nbsp;&nbsp;&nbsp;&nbsp;<b><tt><font color=#0000CF>"
                + "userfile3.xyz</font></tt></b><br>"
                + "<b>Download Configuration: <font color=#0000CF>Yes</font></b><br>"
                + "    &nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>"
                + "config.cfg</font></tt></b></html>";

        // Summary panel
        summaryEditor.setContentType("text/html");
        summaryEditor.setEditable(false);
        summaryEditor.setText("");
        // Only the height is fixed, at 240 pixels. The width stays at the editor's own preferred
        // width.
        Dimension d = summaryEditor.getPreferredSize();
        d.height = 240;
        summaryEditor.setPreferredSize(d);
        summaryScroll.getViewport().add(summaryEditor, null);

        summaryEtchedBorder = BorderFactory.createEtchedBorder(Color.white,
                new Color(148, 145, 140));
        summaryBorder = new TitledBorder(summaryEtchedBorder, "Summary");
        summaryPanel.setBorder(summaryBorder);
        summaryPanel.setLayout(summaryLayout);
        summaryPanel.setOpaque(false);
        summaryPanel.add(summaryScroll, BorderLayout.CENTER);

        // Configuration panel
        configCombo.setActionCommand(CONFIG_FILE_COMMAND);
        configCombo.addActionListener(this);
        configCombo.setToolTipText("Select a configuration to download.");
        configSelectPanel.setLayout(configSelectLayout);
        configSelectPanel.setOpaque(false);
        configSelectPanel.add(configCombo, BorderLayout.NORTH);

        settingsButton.setText("Settings");
        settingsButton.setActionCommand(CONFIG_SETTINGS_COMMAND);
        settingsButton.addActionListener(this);
        settingsButton.setToolTipText("Customize the selection of configurations to download.");

        configTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(
                Color.white, new Color(148, 145, 140)), "Configuration Download");
        // The titled etched border sits outside an 8 pixel empty border, which pads the panel's
        // contents inside the title frame.
        configBorder = BorderFactory.createCompoundBorder(
                configTitledBorder, BorderFactory.createEmptyBorder(8, 8, 8, 8));
        configLayout.setHgap(8);
        configPanel.setBorder(configBorder);
        configPanel.setLayout(configLayout);
        configPanel.setOpaque(false);
        configPanel.add(settingsButton, BorderLayout.EAST);
        configPanel.add(configSelectPanel, BorderLayout.CENTER);
        
        // User files panel
        destButton.setText("Destination");
        destButton.setActionCommand(USER_FILE_DEST_COMMAND);
        destButton.addActionListener(this);
        destButton.setToolTipText("Customize the destination of user files to download.");
        // The destination button is enabled only when user files are to be copied. This is decided
        // once, here, and is not updated later.
        if (!properties.copyAdditionalFlash) {
            destButton.setEnabled(false);
        }
        // Read-only, borderless text fields serve as two lines of caption text beside the
        // destination button.
        destLine1Field.setText(UpdateFrame.resources.getMessage("destBtnLine1"));
        destLine1Field.setOpaque(false);
        destLine1Field.setEditable(false);
        destLine1Field.setBorder(BorderFactory.createEmptyBorder());
        destLine2Field.setText(UpdateFrame.resources.getMessage("destBtnLine2"));
        destLine2Field.setOpaque(false);
        destLine2Field.setEditable(false);
        destLine2Field.setBorder(BorderFactory.createEmptyBorder());
        destPanel.setBorder(BorderFactory.createEmptyBorder());
        destPanel.setLayout(destLayout);
        destPanel.setOpaque(false);
        destPanel.add(destLine1Field, BorderLayout.NORTH);
        destPanel.add(destLine2Field, BorderLayout.SOUTH);

        userFilesTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(
                Color.white, new Color(148, 145, 140)), "User Files");
        userFilesEtchedBorder = BorderFactory.createCompoundBorder(
                userFilesTitledBorder, BorderFactory.createEmptyBorder(8, 8, 8, 8));
        userFilesLayout.setHgap(8);
        userFilesPanel.setBorder(userFilesEtchedBorder);
        userFilesPanel.setLayout(userFilesLayout);
        userFilesPanel.setOpaque(false);
        userFilesPanel.add(destButton, BorderLayout.CENTER);
        userFilesPanel.add(destPanel, BorderLayout.EAST);

        // Backup panel
        backupCheckBox.setText("Backup Printer");
        backupCheckBox.setActionCommand(ARCHIVE_ENABLE_COMMAND);
        backupCheckBox.addActionListener(this);
        backupCheckBox.setToolTipText("Select to backup the printer before performing a download.");

        archiveFileField.setActionCommand(ARCHIVE_FILE_COMMAND);
        archiveFileField.addActionListener(this);
        archiveFileField.addFocusListener(this);
        archiveFileField.setToolTipText("Select a file for backing up the printer.");

        archiveFilePanel.setLayout(archiveFileLayout);
        archiveFilePanel.setOpaque(false);
        archiveFilePanel.add(archiveFileField, BorderLayout.NORTH);

        browseButton.setText("Browse");
        browseButton.setActionCommand(ARCHIVE_BROWSE_COMMAND);
        browseButton.addActionListener(this);
        browseButton.setToolTipText("Browse for a file for backing up the printer.");
        archiveInnerLayout.setHgap(8);
        archiveInnerPanel.setLayout(archiveInnerLayout);
        archiveInnerPanel.setOpaque(false);
        archiveInnerPanel.add(browseButton, BorderLayout.EAST);
        archiveInnerPanel.add(archiveFilePanel, BorderLayout.CENTER);

        archiveBorder = BorderFactory.createCompoundBorder(
                new TitledBorder(BorderFactory.createEtchedBorder(
                Color.white, new Color(148, 145, 140)), "Archive"),
                BorderFactory.createEmptyBorder(8, 8, 8, 8));
        archiveLayout.setVgap(8);
        archivePanel.setBorder(archiveBorder);
        archivePanel.setLayout(archiveLayout);
        archivePanel.setOpaque(false);
        archivePanel.add(backupCheckBox, BorderLayout.NORTH);
        archivePanel.add(archiveInnerPanel, BorderLayout.CENTER);

        // Options panel
        optionsLayout.setVgap(8);
        optionsPanel.setLayout(optionsLayout);
        optionsPanel.setOpaque(false);
        optionsPanel.add(configPanel, BorderLayout.NORTH);
        
        if (properties.printerProperties.efcInstalled) {
            optionsPanel.add(userFilesPanel, BorderLayout.WEST);
        }
        if (archiveVisible) {
            optionsPanel.add(archivePanel, BorderLayout.CENTER);
        }


        // Main panel
        mainBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
        mainLayout.setVgap(8);
        mainPanel.setBorder(mainBorder);
        mainPanel.setLayout(mainLayout);
        mainPanel.setOpaque(false);
        // The options go in SOUTH and the summary in CENTER, so the summary takes any extra
        // height.
        mainPanel.add(optionsPanel, BorderLayout.SOUTH);
        mainPanel.add(summaryPanel, BorderLayout.CENTER);

        // Button panel
        okButton.setText("OK");
        okButton.setActionCommand(OK_COMMAND);
        okButton.addActionListener(this);
        cancelButton.setText("Cancel");
        cancelButton.setActionCommand(CANCEL_COMMAND);
        cancelButton.addActionListener(this);
        buttonGridLayout.setHgap(8);
        buttonInnerPanel.setLayout(buttonGridLayout);
        buttonInnerPanel.setOpaque(false);
        buttonInnerPanel.add(okButton, null);
        buttonInnerPanel.add(cancelButton, null);
        buttonBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
        buttonPanel.setBorder(buttonBorder);
        buttonPanel.setLayout(buttonLayout);
        buttonPanel.setOpaque(false);
        buttonPanel.add(buttonInnerPanel, BorderLayout.EAST);

        // Layout dialog
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);

        this.setTitle("Update Properties for " + properties.printerProperties.getName());


        // pack computes the natural size. The width is then forced to the owner frame's width
        // while the packed height is kept, and the dialog is validated for the new size.
        pack();
        setSize(frame.getWidth(), this.getHeight());
        validate();

        // center the dialog
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = this.getSize();
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        this.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);



    }

    /**
     * Lets the user pick which of nine configuration slots to download and which slot is the
     * power-up configuration. Row 0 is the factory default and is always enabled. Rows 1 to 8 take
     * their names from cfgname[index - 1] and are enabled only if the loaded model marks them in
     * configLoaded. Choices reach properties only through saveSettings, after a valid OK.
     */
    class ConfigSettingsDialog extends BaseDialog implements ActionListener, ConfigConstants {

        private ResourceUiFactory strings = ProductFrame.messages;
        private JPanel checkPanel = new JPanel(new GridBagLayout());
        private final JCheckBox[] configCheckBoxes = new JCheckBox[9];
        private final JRadioButton[] powerUpRadios = new JRadioButton[9];
        private final ButtonGroup powerUpGroup = new ButtonGroup();
        /**
         * Mirrors which power-up radio is selected. By the time a radio listener runs, the
         * ButtonGroup has already moved the selection, so this array is what lets the listener
         * find the previous choice.
         */
        private final boolean[] powerUpSelected = new boolean[9];
        private PmaCfgDataModel previousDataModel;
        /**
         * Set when the last validation found no checked box. The next valid checkbox click makes
         * that row the power-up choice and clears the flag.
         */
        private boolean noSelectionError = false;

        public ConfigSettingsDialog(JFrame parent, PmaCfgDataModel previousDataModel) {
            super(parent, ProductFrame.messages.getTitle("configDownloadSettings"), new String[]{"ok", "cancel"});
            this.previousDataModel = previousDataModel;
        }

        /**
         * Builds a header row, then one grid row per slot, seeded from
         * properties.configsToDownload and properties.selectedPwrUpNum.
         */
        @Override
        public void populate() {
            this.setResizable(false);
            int index = 0;
            int selectedPwrUpNum = properties.selectedPwrUpNum;
            JLabel label = null;

            // Finds the previously selected index, taking the last true entry and defaulting to 0,
            // then accepts the new radio only if its slot is loaded and checked. Otherwise it
            // reselects the previous one. For example, with power-up on row 2, clicking the radio
            // on row 5 while row 5 is unchecked puts the selection back on row 2.
            ActionListener powerRadioListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int i = 0;
                    int changeIndex = Integer.parseInt(e.getActionCommand());
                    for (int j = 0; j < powerUpSelected.length; j++) {
                        if (powerUpSelected[j]) {
                            i = j;
                        }
                    }
                    clearPowerUpSelection();

                    if (previousDataModel.configLoaded[changeIndex]
                            && configCheckBoxes[changeIndex].isSelected()) {
                        powerUpRadios[changeIndex].setSelected(true);
                        powerUpSelected[changeIndex] = true;
                    } else {
                        powerUpRadios[i].setSelected(true);
                        powerUpSelected[i] = true;
                    }
                }
            };

            // Runs after a checkbox has toggled. If some box is still checked and the user
            // unchecked the row holding power-up, power-up moves to the first row that is both
            // loaded and checked. If the click came right after a no-selection error, the clicked
            // row becomes power-up. If no box is checked at all, power-up is placed on the clicked
            // row.
            ActionListener configCheckBoxListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int i = 0;
                    int clickedIndex = Integer.parseInt(e.getActionCommand());

                    if (validateSelection()) {
                        if (configCheckBoxes[clickedIndex].isSelected() == false
                                && powerUpRadios[clickedIndex].isSelected()) {
                            for (i = 0; i < configCheckBoxes.length; i++) {
                                if (previousDataModel.configLoaded[i] && configCheckBoxes[i].isSelected()) {
                                    powerUpRadios[i].setSelected(true);
                                    clearPowerUpSelection();
                                    powerUpSelected[i] = true;
                                    break;
                                }
                            }
                        } else {
                            if (noSelectionError) {
                                powerUpRadios[clickedIndex].setSelected(true);
                                clearPowerUpSelection();
                                powerUpSelected[clickedIndex] = true;
                                noSelectionError = false;
                            }
                        }
                    } else {
                        powerUpRadios[clickedIndex].setSelected(true);
                        clearPowerUpSelection();
                        powerUpSelected[clickedIndex] = true;
                    }
                }
            };

            checkPanel.add(new JLabel(strings.getLabel("name") + ":"), new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 12, 0, 0), 0, 0));
            checkPanel.add(new JLabel(strings.getLabel("download") + ":"), new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 6, 0, 0), 0, 0));
            checkPanel.add(new JLabel(strings.getLabel("powerUp") + ":"), new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 12, 0, 12), 0, 0));

            // Each control's action command is its row index as text, which the listeners parse
            // back with Integer.parseInt. A selectedPwrUpNum outside 0 to 8, such as -1, leaves
            // every radio unselected.
            for (index = 0; index < 9; index++) {
                configCheckBoxes[index] = new JCheckBox();
                configCheckBoxes[index].addActionListener(configCheckBoxListener);
                configCheckBoxes[index].setActionCommand("" + index);
                powerUpRadios[index] = new JRadioButton();
                powerUpRadios[index].addActionListener(powerRadioListener);
                powerUpRadios[index].setActionCommand("" + index);
                if (index == selectedPwrUpNum) {
                    powerUpRadios[index].setSelected(true);
                    clearPowerUpSelection();
                    powerUpSelected[index] = true;
                }
                powerUpGroup.add(powerUpRadios[index]);

                // Row 0 never consults configLoaded or cfgname.
                if (index == 0) {
                    label = new JLabel(strings.getLabel("factoryDefault"));
                    configCheckBoxes[index].setSelected(properties.configsToDownload[index]);
                } else if (previousDataModel.configLoaded[index]) {
                    // For example, slot 3 loaded without a name shows " 3 ". A slot that is not
                    // loaded shows "[3]" or its name in brackets, and it is disabled and unchecked
                    // whatever configsToDownload says.
                    if (previousDataModel.cfgname[index - 1] == null) {
                        label = new JLabel(" " + index + " ");
                    } else {
                        label = new JLabel(previousDataModel.cfgname[index - 1]);
                    }
                    configCheckBoxes[index].setSelected(properties.configsToDownload[index]);
                } else {
                    if (previousDataModel.cfgname[index - 1] == null) {
                        label = new JLabel("[" + index + "]");
                    } else {
                        label = new JLabel("[" + previousDataModel.cfgname[index - 1] + "]");
                    }
                    label.setEnabled(false);
                    configCheckBoxes[index].setEnabled(false);
                    configCheckBoxes[index].setSelected(false);
                }

                label.setForeground(Color.black);

                // The label goes in column 0, the checkbox in column 1 and the radio in column 2,
                // at row index + 1 below the headers.
                checkPanel.add(label, new GridBagConstraintsCreator(0, index + 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 12, 0, 12), 0, 0));
                checkPanel.add(configCheckBoxes[index], new GridBagConstraintsCreator(1, index + 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 24, 0, 12), 0, 0));
                checkPanel.add(powerUpRadios[index], new GridBagConstraintsCreator(2, index + 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 12, 0, 12), 0, 0));
            }

            checkPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), strings.getLabel("configurations")));
            this.addToCenter(checkPanel, BorderLayout.CENTER);
            pack();
        }

        /**
         * Clears only the mirror array. The radio buttons themselves are left to the caller and
         * the ButtonGroup.
         */
        protected void clearPowerUpSelection() {
            for (int i = 0; i < powerUpSelected.length; i++) {
                powerUpSelected[i] = false;
            }
        }

        /**
         * The dialog is disposed on close. A new one is built on every Settings click.
         */
        void closeDialog() {
            this.setVisible(false);
            this.dispose();
        }

        /**
         * The loop stops at the first checked box, so selectionCount is only ever 0 or 1, and the
         * result just says whether any box is checked. When none is checked, an error box is shown
         * and noSelectionError is set.
         */
        private boolean validateSelection() {
            int index, selectionCount;
            boolean error = false;
            selectionCount = 0;
            for (index = 0; index < configCheckBoxes.length; index++) {
                if (configCheckBoxes[index].isSelected()) {
                    selectionCount++;
                    break;
                }
            }
            if (selectionCount == 0) {
                javax.swing.JOptionPane.showMessageDialog(this,
                        strings.getMessage("noCfgFilesSelected"),
                        strings.getTitle("selectionError"),
                        javax.swing.JOptionPane.ERROR_MESSAGE);
                noSelectionError = true;
                error = true;
            }

            return !error;
        }

        /**
         * selectedPwrUpNum starts at -1 and stays there if no radio is selected. Otherwise it
         * takes the selected index, and the ButtonGroup allows at most one. All nine
         * configsToDownload entries are overwritten, including disabled rows, which are unchecked.
         * configSettingsModified records that the user confirmed the dialog.
         */
        void saveSettings() {

            properties.selectedPwrUpNum = -1;
            for (int i = 0; i < 9; i++) {
                properties.configsToDownload[i] = configCheckBoxes[i].isSelected();
                if (powerUpRadios[i].isSelected()) {
                    properties.selectedPwrUpNum = (short) i;
                }
            }
            properties.configSettingsModified = true;
        }

        /**
         * On OK a failed validation keeps the dialog open with nothing saved. Cancel closes it and
         * discards all changes.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            JButton button = (JButton) e.getSource();

            if (button.getActionCommand().equals("cancel")) {
                closeDialog();
            } else if (button.getActionCommand().equals("ok")) {
                if (validateSelection()) {
                    saveSettings();
                    closeDialog();

                }
            }
        }
    }

    /**
     * Shows one row per user file name, with a choice between the mainFlash and extendedCart
     * destinations. The rows are seeded from properties.flashFileDest and written back there on
     * OK.
     */
    class FlashDestinationDialog extends BaseDialog implements ActionListener, ConfigConstants {

        private ResourceUiFactory strings = ProductFrame.messages;
        private JPanel optionsPanel = new JPanel(new GridBagLayout());
        /**
         * These arrays start empty and are sized to flashNames.length in populate, so
         * applySelections depends on populate having run first.
         */
        private JRadioButton[] ptrFlashRadios = new JRadioButton[0];
        private JRadioButton[] emcRadios = new JRadioButton[0];
        private JRadioButton[] bothRadios = new JRadioButton[0];
        private ButtonGroup[] radioGroups = new ButtonGroup[0];
        private String[] flashNames;

        public FlashDestinationDialog(JFrame parent, String[] flashNames) {
            super(parent, ProductFrame.messages.getTitle("flashDestinations"), new String[]{"ok", "cancel"});
            this.flashNames = flashNames;
        }

        /**
         * Row 0 holds the note, row 1 the column headers, and file rows start at row 2.
         */
        @Override
        public void populate() {
            this.setResizable(false);
            JTextArea note = new JTextArea(strings.getMessage("bundledFiles"));
            note.setOpaque(false);
            note.setEditable(false);

            ptrFlashRadios = new JRadioButton[flashNames.length];
            emcRadios = new JRadioButton[flashNames.length];
            bothRadios = new JRadioButton[flashNames.length];
            radioGroups = new ButtonGroup[flashNames.length];

            optionsPanel.add(note, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 12, 0, 0), 0, 0));
            optionsPanel.add(new JLabel(strings.getLabel("name") + ":"), new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 12, 0, 0), 0, 0));
            optionsPanel.add(new JLabel(strings.getLabel("mainFlash") + ":"), new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 6, 0, 0), 0, 0));
            optionsPanel.add(new JLabel(strings.getLabel("extendedCart") + ":"), new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 12, 0, 12), 0, 0));

            for (int index = 0; index < flashNames.length; index++) {
                ptrFlashRadios[index] = new JRadioButton();
                emcRadios[index] = new JRadioButton();
                bothRadios[index] = new JRadioButton();
                radioGroups[index] = new ButtonGroup();
                radioGroups[index].add(ptrFlashRadios[index]);
                radioGroups[index].add(emcRadios[index]);
                radioGroups[index].add(bothRadios[index]);
                // Code 2 selects the emc radio. Codes 5, 3 and 4 select the group's third radio
                // and disable the other two, so that row cannot be changed here. Any other code
                // selects the ptrFlash radio. For example, a code of 4 gives a fixed row, and a
                // code of 1 starts on ptrFlash.
                if (properties.flashFileDest[index] == 2) {
                    emcRadios[index].setSelected(true);
                } else if (properties.flashFileDest[index] == 5
                        || properties.flashFileDest[index] == 3
                        || properties.flashFileDest[index] == 4) {
                    ptrFlashRadios[index].setEnabled(false);
                    emcRadios[index].setEnabled(false);
                    bothRadios[index].setSelected(true);
                } else {
                    ptrFlashRadios[index].setSelected(true);
                }

                // Labels of fixed rows (codes 5, 3 and 4) are greyed. All others are black.
                JLabel flashLabel = new JLabel(flashNames[index]);
                if (properties.flashFileDest[index] == 5
                        || properties.flashFileDest[index] == 3
                        || properties.flashFileDest[index] == 4) {
                    flashLabel.setForeground(Color.lightGray);
                } else {
                    flashLabel.setForeground(Color.black);
                }

                optionsPanel.add(flashLabel, new GridBagConstraintsCreator(0, index + 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 12, 0, 12), 0, 0));
                // Only the ptrFlash and emc radios are placed in the grid. The third radio of each
                // group is not added to the panel.
                optionsPanel.add(ptrFlashRadios[index], new GridBagConstraintsCreator(1, index + 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 24, 0, 12), 0, 0));
                optionsPanel.add(emcRadios[index], new GridBagConstraintsCreator(2, index + 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 12, 0, 12), 0, 0));
            }

            optionsPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), strings.getLabel("destinations")));
            this.addToCenter(optionsPanel, BorderLayout.CENTER);
            pack();

        }

        void closeDialog() {
            this.setVisible(false);
            this.dispose();
        }

        /**
         * Writes 2 for rows with the emc radio selected and 1 for rows with the ptrFlash radio
         * selected. A row still on the third radio keeps its old code of 5, 3 or 4. The outer
         * summary is refreshed here because this dialog's buttons do not pass through the outer
         * actionPerformed.
         */
        void applySelections() {

            for (int i = 0; i < flashNames.length; i++) {
                if (emcRadios[i].isSelected()) {
                    properties.flashFileDest[i] = 2;
                } else if (ptrFlashRadios[i].isSelected()) {
                    properties.flashFileDest[i] = 1;
                }
            }
            UpdatePropertiesDialog.this.refreshSummary();
            properties.flashDestModified = true;
        }

        /**
         * Cancel closes without writing anything. OK applies the selections and then closes.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            JButton button = (JButton) e.getSource();
            if (button.getActionCommand().equals("cancel")) {
                closeDialog();
            } else if (button.getActionCommand().equals("ok")) {
                applySelections();
                closeDialog();
            }
        }
    }
}
