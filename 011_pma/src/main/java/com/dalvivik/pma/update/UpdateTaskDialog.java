/*
 * Builds a non-modal dialog that edits the options of one Updateable task across four tabs:
 * printer settings, program file with backup and restore choices, a new settings file, and
 * additional flash files. The constructor creates the printer panel, and buildContent lays out the
 * tabs, copies the task's fields into the controls, sets which controls are enabled, and only then
 * registers listeners. OK copies the controls back into the same task through saveToSettings,
 * while Cancel just hides the dialog. The Properties button reads the chosen settings file on a
 * background thread into the task's previousDataModel. It then opens the nested
 * ConfigDownloadDialog, which writes per-section download flags and the power-up choice back into
 * that same task.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigModel;
import com.dalvivik.pma.cfg.PrinterConfigIO;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.status.PrinterSettingsPanel;
import com.dalvivik.pma.util.ConfigFileTypeDetector;
import com.dalvivik.pma.util.FileChooserDialog;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.TempFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Every control in this dialog reports to this one object as its ActionListener, so
 * actionPerformed is the single place that routes all clicks.
 */
public class UpdateTaskDialog extends ButtonDialog {
    /**
     * Kept from the constructor argument; it is the owner of file choosers, the loading message
     * and error dialogs, and the frame that ConfigDownloadDialog is centred on, and it may be
     * null.
     */
    JFrame ownerFrame = null;
    /**
     * Shared state: loadFromSettings reads it, saveToSettings, the Properties thread and
     * ConfigDownloadDialog.applySelection all write into it.
     */
    Updateable updateTask;

    /**
     * Three buttons carry the same "browse" label, so actionPerformed tells them apart by
     * comparing the event source object, not by action command.
     */
    JButton browseConfigButton = new JButton(BatchDownloadFrame.resources
            .getLabel("browse"));
    JButton propertiesButton = new JButton(BatchDownloadFrame.resources
            .getLabel("properties"));
    JButton addFlashButton = new JButton(BatchDownloadFrame.resources
            .getLabel("add"));
    JButton removeFlashButton = new JButton(BatchDownloadFrame.resources
            .getLabel("remove"));
    JButton browseProgramButton = new JButton(BatchDownloadFrame.resources
            .getLabel("browse"));
    JButton browseBackupButton = new JButton(BatchDownloadFrame.resources
            .getLabel("browse"));

    /**
     * Each check box below gates a group of controls in updateEnabledState, and their selected
     * states are what saveToSettings copies into the task.
     */
    JCheckBox backupCheckBox = new JCheckBox(BatchDownloadFrame.resources
            .getLabel("backup"));
    JCheckBox useNewSettingsCheckBox = new JCheckBox(
            BatchDownloadFrame.resources.getLabel("configOverride"));
    JCheckBox copyFlashCheckBox = new JCheckBox(BatchDownloadFrame.resources
            .getLabel("copyAddFlashFiles"));
    JCheckBox downloadProgramCheckBox = new JCheckBox(
            BatchDownloadFrame.resources.getLabel("useProgramFile"));
    JCheckBox restoreConfigsCheckBox = new JCheckBox(
            BatchDownloadFrame.resources.getLabel("restoreConfigs"));
    JCheckBox restoreFlashCheckBox = new JCheckBox(
            BatchDownloadFrame.resources.getLabel("restoreFlashFiles"));

    JComboBox configCombo = new JComboBox();
    /**
     * The list is built on a DefaultListModel because loadFromSettings, chooseFile and
     * removeSelectedItems all cast its model to that class; setting a model of another type would
     * make those casts throw.
     */
    JList flashUrlList = new JList(new DefaultListModel());
    JComboBox programCombo = new JComboBox();
    JComboBox backupCombo = new JComboBox();
    JList spareList = new JList();
    JRadioButton noConfigChangeRadio = new JRadioButton(
            BatchDownloadFrame.resources.getLabel("noConfigChange"));

    /**
     * Created in the constructor before buildContent runs, because createTabs places its view as
     * the first tab and registerListeners adds this dialog to it.
     */
    PrinterSettingsPanel printerPanel;
    JLabel configPropsLabel = new JLabel(BatchDownloadFrame.resources
            .getLabel("configProps"));

    /**
     * Builds the printer panel, title and tabs, then centres the dialog over its parent.
     */
    public UpdateTaskDialog(JFrame parent, Updateable updateTask) {
        super(parent);

        // Non-modal, so the constructor and the caller continue while the dialog is shown; results
        // are only written when OK is pressed.
        setModal(false);
        ownerFrame = parent;
        this.updateTask = updateTask;
        PrinterSettings printerProperties = updateTask.printerProperties;

        // An empty vector is handed to the printer panel as its manage flags.
        Vector manageFlags = new Vector();
        // Both branches of the condition yield 3, so the printer panel is created with product 3
        // whatever getProductType returns.
        int product = ProductFrame.getProductType() == 1 ? 3 : 3;

        printerPanel = new PrinterSettingsPanel(printerProperties, manageFlags,
                product);

        setTitle(BatchDownloadFrame.resources.getString("updateTaskDialog")
                + " " + updateTask.printerProperties.getPrinterName());
        setResizable(true);

        // Any failure while building the content is only printed, and the dialog is still centred
        // and can still be shown with whatever was built.
        try {
            buildContent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a null parent the dialog falls back to its own parent window, cast to Frame, as the
        // frame to centre on.
        WindowLocator.centerOnFrame(parent != null ? parent
                : (Frame) getParent(), this);
        setResizable(false);
    }

    /**
     * Order matters here: the tabs must exist before pack sizes the dialog, the controls must hold
     * the task's values before updateEnabledState reads the check boxes, and listeners are
     * attached last, once the controls are filled.
     */
    public void buildContent() throws Exception {
        createTabs();
        pack();

        loadFromSettings();
        updateEnabledState();
        registerListeners();
    }

    /**
     * The tab order is printer, program, configuration and flash files, and the printer tab at
     * index 0 is selected first.
     */
    void createTabs() throws Exception {
        JTabbedPane tabPane = new JTabbedPane();

        tabPane.add(printerPanel.getView(), BatchDownloadFrame.resources
                .getString("printerTab"));
        tabPane.add(createProgramTab(), BatchDownloadFrame.resources
                .getString("programTab"));
        tabPane.add(createConfigTab(), BatchDownloadFrame.resources
                .getString("configTab"));
        tabPane.add(createFlashTab(), BatchDownloadFrame.resources
                .getString("flashFilesTab"));
        addToMessagePanel(tabPane, BorderLayout.CENTER);

        tabPane.setSelectedIndex(0);
    }

    /**
     * Only the enabled state changes here, never a selection. For example, with download program
     * checked and backup unchecked, the backup check box is enabled but both restore boxes, the
     * backup combo and its browse button are disabled.
     */
    void updateEnabledState() {
        // Adjust the program file
        programCombo.setEnabled(downloadProgramCheckBox.isSelected());
        browseProgramButton.setEnabled(downloadProgramCheckBox.isSelected());

        // Adjust the backup related items
        backupCheckBox.setEnabled(downloadProgramCheckBox.isSelected());
        restoreConfigsCheckBox.setEnabled(downloadProgramCheckBox.isSelected()
                && backupCheckBox.isSelected());
        restoreFlashCheckBox.setEnabled(downloadProgramCheckBox.isSelected()
                && backupCheckBox.isSelected());
        backupCombo.setEnabled(downloadProgramCheckBox.isSelected()
                && backupCheckBox.isSelected());
        browseBackupButton.setEnabled(downloadProgramCheckBox.isSelected()
                && backupCheckBox.isSelected());

        // Adjust the configuration and properties button
        configCombo.setEnabled(useNewSettingsCheckBox.isSelected());
        browseConfigButton.setEnabled(useNewSettingsCheckBox.isSelected());
        propertiesButton.setEnabled(useNewSettingsCheckBox.isSelected());

        // Adjust the additional flash files list, Add and Remove
        flashUrlList.setEnabled(copyFlashCheckBox.isSelected());
        addFlashButton.setEnabled(copyFlashCheckBox.isSelected());
        removeFlashButton.setEnabled(copyFlashCheckBox.isSelected());
    }

    /**
     * Copies task fields into the controls; program and backup values are only loaded when a
     * software path exists, and the settings file only when a configuration path exists, so
     * otherwise those boxes keep their default unchecked state.
     */
    void loadFromSettings() {
        // Flash files and program tab
        copyFlashCheckBox.setSelected(updateTask.copyAdditionalFlash);

        if (updateTask.software != null) {
            programCombo.getModel().setSelectedItem(updateTask.software);
            downloadProgramCheckBox.setSelected(updateTask.downloadProgramFile);
            backupCheckBox.setSelected(updateTask.saveBackup);
            backupCombo.getModel().setSelectedItem(updateTask.backup);
            restoreFlashCheckBox.setSelected(updateTask.restoreFlashFiles);
            restoreConfigsCheckBox.setSelected(updateTask.restoreConfigs);
        }

        // New settings selection
        if (updateTask.configuration != null) {
            useNewSettingsCheckBox.setSelected(updateTask.useNewSettings);
            configCombo.getModel().setSelectedItem(updateTask.configuration);
        }

        // Additional flash files list
        if (updateTask.flashUrls.length > 0) {
            for (int i = 0; i < updateTask.flashUrls.length; i++) {
                if (!updateTask.flashUrls[i].equals(""))
                    ((DefaultListModel) flashUrlList.getModel())
                            .addElement(updateTask.flashUrls[i]);
            }
        }
    }

    /**
     * Writes the controls back into the task. Fields whose feature is switched off are mostly left
     * as they were rather than cleared.
     */
    void saveToSettings() {
        int type = 0;
        int flashLocation;

        // Save the printer panel properties
        printerPanel.applySettings();

        updateTask.downloadProgramFile = downloadProgramCheckBox.isSelected();
        updateTask.saveBackup = backupCheckBox.isSelected();

        // When program download is unchecked, software, softwareType, backup and the restore flags
        // all keep their earlier values.
        if (updateTask.downloadProgramFile) {
            if (programCombo.getModel().getSelectedItem() != null) {
                updateTask.software = (String) programCombo.getModel()
                        .getSelectedItem();
            } else {
                updateTask.software = "";
            }

            // An empty path skips type detection and all the backup fields below.
            if (updateTask.software.length() > 0) {
                // The detector result is mapped to softwareType as 2 to 1, 3 to 2, 11 to 3 and 12
                // to 4; for example a result of 11 gives type 3. Any other result leaves type at
                // 0, and the test below then keeps the old softwareType.
                flashLocation = ConfigFileTypeDetector.getFileType(
                        updateTask.software);
                if (flashLocation == 2) {
                    type = 1;
                } else if (flashLocation == 3) {
                    type = 2;
                } else if (flashLocation == 11) {
                    type = 3;
                } else if (flashLocation == 12) {
                    type = 4;
                }

                if (type == 2 || type == 1 || type == 3 || type == 4) {
                    updateTask.softwareType = type;
                }

                // Configure the backup related components
                if (backupCombo.getModel().getSelectedItem() != null) {
                    updateTask.backup = (String) backupCombo.getModel()
                            .getSelectedItem();
                }

                // Without a backup both restore flags are forced to false, so neither can stay
                // true without a backup being saved.
                if (updateTask.saveBackup) {
                    updateTask.restoreConfigs = restoreConfigsCheckBox
                            .isSelected();
                    updateTask.restoreFlashFiles = restoreFlashCheckBox
                            .isSelected();
                } else {
                    updateTask.restoreConfigs = false;
                    updateTask.restoreFlashFiles = false;
                }
            }
        }

        // Configure new settings
        updateTask.useNewSettings = useNewSettingsCheckBox.isSelected();
        // A checked box with a null or empty combo turns useNewSettings back off and leaves the
        // old configuration path in place.
        if (updateTask.useNewSettings) {
            if (configCombo.getModel().getSelectedItem() != null
                    && ((String) configCombo.getModel().getSelectedItem()).length() > 0) {
                updateTask.configuration = (String) configCombo.getModel()
                        .getSelectedItem();
                // The variable type is reused for a second detector call, so its value from the
                // program section does not carry over. Results 4 and 5 become configurationType 1
                // and 2, and any other result leaves it unchanged.
                type = ConfigFileTypeDetector.getFileType(
                        updateTask.configuration);

                if (type == 4 || type == 5) {
                    updateTask.configurationType = (type == 4 ? 1
                            : 2);
                }
            } else {
                updateTask.useNewSettings = false;
            }
        }

        // Configure copy additional flash files
        updateTask.copyAdditionalFlash = copyFlashCheckBox.isSelected();
        // When the box is unchecked, flashUrls is left exactly as it was.
        if (updateTask.copyAdditionalFlash) {

            // Copy the list of urls to the updateTask URLs array if
            // non-empty
            if (flashUrlList.getModel().getSize() > 0) {
                // A new array sized to the list replaces the old one and keeps the list order.
                updateTask.flashUrls = new String[flashUrlList.getModel()
                        .getSize()];

                for (int i = 0; i < flashUrlList.getModel().getSize(); i++) {
                    updateTask.flashUrls[i] = (String) flashUrlList.getModel()
                            .getElementAt(i);
                }
            } else {
                // List is empty, ensure copy additional flash
                // files is disabled
                updateTask.flashUrls = new String[1];
                // An empty list is stored as a one-element array holding "", and copying is
                // switched off so the task never asks to copy from an empty list.
                updateTask.flashUrls[0] = "";
                if (copyFlashCheckBox.isSelected()) {
                    updateTask.copyAdditionalFlash = false;
                }
            }
        }
    }

    // The button listeners (ok, cancel) are handled in this
    // class. Handle all other controls here.
    void registerListeners() {
        browseConfigButton.addActionListener(this);
        propertiesButton.addActionListener(this);
        browseProgramButton.addActionListener(this);
        browseBackupButton.addActionListener(this);
        addFlashButton.addActionListener(this);
        removeFlashButton.addActionListener(this);
        noConfigChangeRadio.addActionListener(this);
        backupCheckBox.addActionListener(this);
        copyFlashCheckBox.addActionListener(this);
        downloadProgramCheckBox.addActionListener(this);
        useNewSettingsCheckBox.addActionListener(this);
        printerPanel.addListener(this);
    }

    /**
     * Dispatch order: the printer panel may consume the event first, then OK and Cancel are
     * matched by action command, then the remaining controls by source object.
     */
    public void actionPerformed(ActionEvent ae) {
        Object obj = ae.getSource();
        String cmd = ae.getActionCommand();

        // dispatch the printer panel events
        if (printerPanel.handleEvent(ae))
            return;

        // OK sets the inherited valid flag before saving and hiding; Cancel only hides, so no
        // control value reaches the task.
        if (cmd.equals("ok")) {
            valid = true;
            saveToSettings();
            this.setVisible(false);
        } else if (cmd.equals("cancel")) {
            this.setVisible(false);
        } else if (obj == browseConfigButton) {
            // Handle the browse for config file

            final String oldConfig = (String) configCombo.getModel()
                    .getSelectedItem();

            chooseFile(configCombo, (String[][]) null, false);

            // If the browse changed an existing path, the flag is cleared so the next Properties
            // click reads the new file instead of reusing the old model. If no path was set
            // before, the flag is left unchanged.
            if (oldConfig != null
                    && !oldConfig.equals(configCombo.getModel()
                            .getSelectedItem())) {
                updateTask.readConfigSettings = false;
            }

        } else if (obj == propertiesButton) {
            // Handle the properties button
            final String selectedItem = (String) configCombo.getModel()
                    .getSelectedItem();
            // Nothing happens without a non-empty path. The reading and the following dialog run
            // on a new thread, not on the event thread that delivered this click.
            if (selectedItem != null && selectedItem.length() > 0) {
                Thread t = new Thread() {
                    public void run() {
                        TempFile tempFile;

                        boolean success = false;
                        File inputFile = new File(selectedItem);

                        // The file is read only when no settings have been loaded for the task
                        // yet; otherwise the existing previousDataModel is shown again unchanged.
                        if (!updateTask.readConfigSettings) {

                            // A fresh model replaces any earlier one before reading, so a failed
                            // read does not leave stale sections from another file.
                            updateTask.previousDataModel = new ConfigModel();

                            JOptionPane pane = new JOptionPane(
                                    BatchDownloadFrame.resources
                                            .getMessage("loadSettings"),
                                    JOptionPane.INFORMATION_MESSAGE);

                            final JDialog dialog = pane.createDialog(
                                    ownerFrame, "");

                            // JOptionPane.createDialog returns a modal dialog whose
                            // setVisible(true) blocks, so it is shown from its own thread while
                            // this one goes on reading the file.
                            Thread dt = new Thread() {
                                public void run() {
                                    dialog.setVisible(true);
                                }
                            };

                            dt.start();

                            // Try to read the file as a config file first
                            byte[][] configParms = updateTask.previousDataModel
                                    .loadFromFile(inputFile);

                            // A null result from loadFromFile sends the file down the zip and
                            // readConfig path instead of parseSections.
                            if (configParms != null) {
                                success = updateTask.previousDataModel
                                        .parseSections(configParms);
                            } else {
                                // The file may be a zip archive holding
                                // the config file
                                tempFile = null;
                                // For a zip archive, the "ptrConfigs.cfg" entry is extracted to a
                                // temporary file. A read error is only logged, and the original
                                // file is then passed to readConfig.
                                if (PpmUtils.isZipFile(inputFile)) {
                                    try {
                                        tempFile = PpmUtils.getFileFromZip(
                                                new ZipFile(inputFile),
                                                "ptrConfigs.cfg");
                                    } catch (IOException e) {
                                        System.out.println("Error reading Zip file => "
                                                        + e.getMessage());
                                    }
                                }

                                if (tempFile != null) {
                                    inputFile = tempFile;
                                }

                                // Read the config file
                                success = PrinterConfigIO
                                        .getInstance()
                                        .readConfig(
                                                inputFile,
                                                updateTask.previousDataModel);
                            }

                            // Close the dialog
                            dialog.setVisible(false);

                            if (success) {

                                // Each section's download flag is copied from the model's enabled
                                // flags, so configsToDownload must be at least as long as
                                // sectionEnabled.
                                for (int i = 0; i < updateTask.previousDataModel.sectionEnabled.length; i++) {
                                    if (updateTask.previousDataModel.sectionEnabled[i])
                                        updateTask.configsToDownload[i] = true;
                                    else
                                        updateTask.configsToDownload[i] = false;
                                }

                                updateTask.selectedPwrUpNum = updateTask.previousDataModel.selectedPwrUpNum;
                                // Marking the settings as read makes later Properties clicks skip
                                // the file and reuse this model.
                                updateTask.readConfigSettings = true;

                            } else {
                                // After a failure the flag stays false, so the next click tries
                                // the file again; the download dialog below still opens with the
                                // partly filled model.
                                JOptionPane
                                        .showMessageDialog(
                                                ownerFrame,
                                                BatchDownloadFrame.resources
                                                        .getMessage("loadSettingError"),
                                                BatchDownloadFrame.resources
                                                        .getString("loadError"),
                                                JOptionPane.ERROR_MESSAGE);
                            }

                        }

                        // Display the config download options dialog
                        ConfigDownloadDialog configDownloader = new ConfigDownloadDialog(
                                UpdateTaskDialog.this, ownerFrame,
                                updateTask.previousDataModel);

                        // ConfigDownloadDialog is opened on every Properties click that has a
                        // path, whether the file was just read, reused or failed to load.
                        WindowLocator.centerOnFrame(ownerFrame,
                                configDownloader);
                        configDownloader.setVisible(true);
                    }
                };

                t.start();
            }

        } else if (obj == browseProgramButton) {
            chooseFile(programCombo, (String[][]) null, false);

        } else if (obj == browseBackupButton) {
            // The backup chooser offers one "par" filter and uses a custom "Choose" approve button
            // rather than an open dialog.
            String[][] filters = { { "par", "Printer Archive" } };
            chooseFile(backupCombo, filters, true);

        } else if (obj == addFlashButton) {
            // Each chosen flash file path is appended to the list; duplicates are not checked.
            chooseFile(flashUrlList, (String[][]) null, false);

        } else if (obj == removeFlashButton) {
            removeSelectedItems(flashUrlList);
            // Once the last entry is removed, copying is unchecked and the list and its buttons
            // are disabled, since there is nothing left to copy.
            if (flashUrlList.getModel().getSize() < 1) {
                if (copyFlashCheckBox.isSelected())
                    copyFlashCheckBox.setSelected(false);
                updateEnabledState();
            }
        } else {
            // Any other source, such as a check box or the radio button, only refreshes which
            // controls are enabled.
            updateEnabledState();
        }
    }

    /**
     * Shows a file chooser and puts the chosen path into the target. A combo gets it as its
     * selected item, which works because the combos are editable, and a list has it appended.
     * Cancel or no file leaves the target untouched.
     */
    void chooseFile(JComponent chooserTarget, String[][] filters,
            boolean custom) {
        FileChooserDialog chooser;
        int returnVal;

        // The first filter row goes to the constructor and later rows are added; a null or empty
        // array gives a chooser with no filter.
        if (filters != null && filters.length > 0) {
            chooser = new FileChooserDialog(filters[0][0], filters[0][1]);
            for (int i = 1; i < filters.length; i++) {
                chooser.addFilter(filters[i][0], filters[i][1]);
            }
        } else {
            chooser = new FileChooserDialog();
        }

        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (custom) {
            returnVal = chooser.showDialog(ownerFrame, "Choose");
            chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        } else {
            returnVal = chooser.showOpenDialog(ownerFrame);
        }

        File selectedFile = chooser.getSelectedFile();

        // Only an approved choice with a file is used; the path, not just the name, is what gets
        // stored.
        if (returnVal == JFileChooser.APPROVE_OPTION && selectedFile != null
                && selectedFile.getName() != null) {
            if (chooserTarget instanceof JComboBox)
                ((JComboBox) chooserTarget).getModel().setSelectedItem(
                        selectedFile.getPath());
            if (chooserTarget instanceof JList)
                ((DefaultListModel) ((JList) chooserTarget).getModel())
                        .addElement(selectedFile.getPath());
        }
    }

    /**
     * Removes one matching model entry per selected value; if the same path was added twice and
     * both copies are selected, each removeElement call removes one of them.
     */
    void removeSelectedItems(JList sourceList) {
        Object[] removeItems = sourceList.getSelectedValues();

        for (int i = 0; i < removeItems.length; i++) {
            ((DefaultListModel) sourceList.getModel())
                    .removeElement(removeItems[i]);
        }
    }

    /**
     * The program file panel sits on row 0 and the backup panel on row 1, each with 10-pixel
     * insets and filling horizontally.
     */
    JPanel createProgramTab() {
        // Update program panel
        JPanel programTabPanel = new JPanel(new GridBagLayout());
        JPanel programFilePanel = createProgramFilePanel();
        JPanel backupPanel = createBackupPanel();

        programTabPanel.add(programFilePanel, new GridBagConstraintsCreator(0, 0, 1, 1,
                1., 1., GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        programTabPanel.add(backupPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 1., 1.,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

        return programTabPanel;
    }

    JPanel createProgramFilePanel() {
        // Program file selection panel
        JPanel programFilePanel = new JPanel(new GridBagLayout());
        programFilePanel.setBorder(new TitledBorder(
                BatchDownloadFrame.resources.getString("programFile")));

        programCombo.setEditable(true);
        // The check box spans two columns and two rows, so the combo and browse button start at
        // row 3.
        programFilePanel.add(downloadProgramCheckBox, new GridBagConstraintsCreator(0, 0,
                2, 2, 1., 1., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
        programFilePanel.add(programCombo, new GridBagConstraintsCreator(0, 3, 1, 1, 1., 1.,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 3, 2), 0, 0));

        browseProgramButton.setMargin(new Insets(0, 0, 0, 0));
        // Zero weights keep the browse button at its preferred size, so the combo in column 0
        // takes the extra width.
        programFilePanel.add(browseProgramButton, new GridBagConstraintsCreator(1, 3, 1, 1,
                0., 0., GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));

        return programFilePanel;
    }

    /**
     * Rows from top to bottom: backup check box, backup file combo with its browse button, restore
     * settings, restore flash files.
     */
    JPanel createBackupPanel() {
        // Backup file and restore options panel
        JPanel backupPanel = new JPanel(new GridBagLayout());
        backupPanel.setBorder(new TitledBorder(
                BatchDownloadFrame.resources.getString("backupPrinter")));

        backupPanel.add(backupCheckBox, new GridBagConstraintsCreator(0, 0, 1, 1, 1., 1.,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 3, 2), 0, 0));

        backupCombo.setEditable(true);
        backupPanel.add(backupCombo, new GridBagConstraintsCreator(0, 1, 1, 1, 1., 1.,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 3, 2), 0, 0));

        browseBackupButton.setMargin(new Insets(0, 0, 0, 0));
        backupPanel.add(browseBackupButton, new GridBagConstraintsCreator(1, 1, 1, 1, 0.,
                0., GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));

        backupPanel.add(restoreConfigsCheckBox, new GridBagConstraintsCreator(0, 2, 1, 1, 1.,
                1., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 3, 2), 0, 0));

        backupPanel.add(restoreFlashCheckBox, new GridBagConstraintsCreator(0, 3, 1, 1, 1.,
                1., GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 3, 2), 0, 0));

        return backupPanel;
    }

    JPanel createConfigTab() {
        // Config tab panel
        JPanel configTabPanel = new JPanel(new GridBagLayout());
        JPanel configPanel = createConfigPanel();

        // The single panel is placed at grid row 1; with no other rows, this only affects the
        // order within this tab.
        configTabPanel.add(configPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 1., 1.,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

        return configTabPanel;
    }

    JPanel createConfigPanel() {
        // New settings file selection panel
        JPanel configPanel = new JPanel(new GridBagLayout());
        configPanel.setBorder(new TitledBorder(
                BatchDownloadFrame.resources.getString("newSettings")));

        configCombo.setEditable(true);
        configPanel.add(useNewSettingsCheckBox, new GridBagConstraintsCreator(0, 0, 2, 2,
                1., 1., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
        configPanel.add(configCombo, new GridBagConstraintsCreator(0, 2, 1, 1, 1., 1.,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 3, 2), 0, 0));

        browseConfigButton.setMargin(new Insets(0, 0, 0, 0));
        configPanel.add(browseConfigButton, new GridBagConstraintsCreator(1, 2, 1, 1, 0.,
                0., GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));

        // The label and the Properties button share cell (0, 4); the button's 200-pixel left inset
        // places it to the right of the label inside that cell.
        configPanel.add(configPropsLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 1., 1.,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 3, 2), 0, 0));
        configPanel.add(propertiesButton, new GridBagConstraintsCreator(0, 4, 1, 1, 0., 0.,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 200, 10, 0), 0, 0));

        return configPanel;
    }

    JPanel createFlashTab() {
        // Flash files tab panel
        JPanel flashTabPanel = new JPanel(new GridBagLayout());
        JPanel flashPanel = createFlashFilesPanel();

        flashTabPanel.add(flashPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 1., 1.,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

        return flashTabPanel;
    }

    JPanel createFlashFilesPanel() {
        JPanel flashPanel = new JPanel(new GridBagLayout());
        flashPanel.setBorder(new TitledBorder(
                BatchDownloadFrame.resources.getString("newFlash")));

        flashPanel.add(copyFlashCheckBox, new GridBagConstraintsCreator(0, 0, 2, 2, 1., 1.,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
        // The scrolled list spans two columns and two rows and fills both ways, while Add and
        // Remove sit in column 2 anchored to the top and bottom of that span.
        flashPanel.add(new JScrollPane(flashUrlList), new GridBagConstraintsCreator(0, 2, 2, 2,
                1., 1., GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 5, 0, 0), 0, 0));

        addFlashButton.setMargin(new Insets(0, 0, 0, 0));
        removeFlashButton.setMargin(new Insets(0, 0, 0, 0));

        flashPanel.add(addFlashButton, new GridBagConstraintsCreator(2, 2, 2, 1, 0., 0.,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
        flashPanel.add(removeFlashButton, new GridBagConstraintsCreator(2, 3, 2, 1, 0., 0.,
                GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        return flashPanel;
    }

    // Display a dialog to download selected config(s)
    static class ConfigDownloadDialog extends ButtonDialog implements
            ActionListener, ConfigConstants {

        private MessageBundle messages9;
        private JPanel configPanel;
        /**
         * Index i in each array is section i. The arrays are sized here but filled in
         * buildContent, so applySelection needs buildContent to have run first.
         */
        private final javax.swing.JCheckBox[] downloadCheckBoxes;
        final javax.swing.JRadioButton[] powerUpRadios;
        /**
         * Mirrors each radio's state so the shared listener can tell whether a click should select
         * or clear a row.
         */
        final boolean[] radioSelected;
        private ConfigModel dataModel;
        private final UpdateTaskDialog owner;

        public ConfigDownloadDialog(UpdateTaskDialog owner, JFrame parent,
                ConfigModel model) {
            // The two button names match the commands that actionPerformed compares against.
            super(parent,
                    ProductFrame.resources.getString("configDownloadSettings"),
                    new String[] { "ok", "cancel" });
            this.owner = owner;

            messages9 = ProductFrame.resources;
            configPanel = new JPanel(new GridBagLayout());

            downloadCheckBoxes = new javax.swing.JCheckBox[9];
            powerUpRadios = new javax.swing.JRadioButton[9];
            radioSelected = new boolean[9];
            dataModel = model;
        }

        public void buildContent() {

            setResizable(false);

            // A value outside 0 to 8, such as the -1 that applySelection stores when no radio was
            // picked, leaves every radio unselected.
            int selectedConfig = owner.updateTask.selectedPwrUpNum;

            // Example: if row 5 is clear and row 2 is set, clicking 5 clears every row and then
            // sets 5. Clicking 5 again finds radioSelected[5] true, so every row is cleared and
            // none stays selected.
            ActionListener alistener = new ActionListener() {
                // We are using one listener thru actionPerformed
                // event to process any radioButton clicks.
                public void actionPerformed(ActionEvent e) {
                    // Mimics a button group, but clicking the selected
                    // radio clears it
                    // getActionCommand contains the row of selected radio
                    int r = Integer.parseInt(e.getActionCommand());
                    boolean newRadioVal = !radioSelected[r];

                    // First Clear any previously selected powerup config
                    for (int i = 0; i < powerUpRadios.length; i++) {
                        powerUpRadios[i].setSelected(false);
                        radioSelected[i] = false;
                    }

                    // Now set the newly selected config value.
                    powerUpRadios[r].setSelected(newRadioVal);
                    radioSelected[r] = newRadioVal;

                }
            };

            configPanel.add(
                    new JLabel(messages9.getLabel("name") + ":"),
                    new GridBagConstraintsCreator(0, 0, 1, 1, 0., 0.,
                            GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(6, 12, 0,
                                    0), 0, 0));
            configPanel
                    .add(
                            new JLabel(messages9.getLabel("download") + ":"),
                            new GridBagConstraintsCreator(1, 0, 1, 1, 1., 0.,
                                    GridBagConstraints.WEST,
                                    GridBagConstraints.BOTH, new Insets(
                                            6, 6, 0, 0), 0, 0));
            configPanel.add(
                    new JLabel(messages9.getLabel("powerUp") + ":"),
                    new GridBagConstraintsCreator(2, 0, 1, 1, 1., 0.,
                            GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(6, 12,
                                    0, 12), 0,
                            0));
            // Each row's index is stored as its action command, which the radio listener parses
            // back into the row number.
            for (int i = 0; i < 9; i++) {
                downloadCheckBoxes[i] = new javax.swing.JCheckBox();
                downloadCheckBoxes[i].setActionCommand("" + i);

                powerUpRadios[i] = new javax.swing.JRadioButton();
                powerUpRadios[i].addActionListener(alistener);
                powerUpRadios[i].setActionCommand("" + i);
                if (i == selectedConfig)
                    powerUpRadios[i].setSelected(true);

                JLabel sectionLabel;

                // Row 0 is always enabled, and its check box comes from configsToDownload[0]
                // regardless of the model's enabled flag.
                if (i == 0) {
                    // Section 0 is always the factory default
                    sectionLabel = new JLabel(
                            messages9.getLabel("factoryDefault"));
                    downloadCheckBoxes[i]
                            .setSelected(owner.updateTask.configsToDownload[i]);
                } else {
                    // configNames is offset by one, so section i takes its name from entry i - 1.
                    // An unnamed enabled section shows its number, for example " 3 ".
                    if (dataModel.sectionEnabled[i]) {

                        if (dataModel.configNames[i - 1] == null)
                            sectionLabel = new JLabel(" " + i + " ");
                        else
                            sectionLabel = new JLabel(dataModel.configNames[i - 1]);

                        downloadCheckBoxes[i]
                                .setSelected(owner.updateTask.configsToDownload[i]);

                    } else {
                        // A disabled section is shown in brackets, for example "[3]" when unnamed,
                        // with its label and check box disabled and the check box forced off.
                        if (dataModel.configNames[i - 1] == null)
                            sectionLabel = new JLabel("[" + i + "]");
                        else
                            sectionLabel = new JLabel("["
                                    + dataModel.configNames[i - 1] + "]");
                        sectionLabel.setEnabled(false);
                        downloadCheckBoxes[i].setEnabled(false);
                        downloadCheckBoxes[i].setSelected(false);
                    }
                }

                sectionLabel.setForeground(Color.black);
                // Grid row i + 1 is used because row 0 holds the three column headings.
                configPanel.add(sectionLabel, new GridBagConstraintsCreator(0, i + 1, 1, 1,
                        0., 0., GridBagConstraints.WEST,
                        GridBagConstraints.NONE, new Insets(6, 12, 0, 12), 0,
                        0));

                configPanel.add(downloadCheckBoxes[i], new GridBagConstraintsCreator(1, i + 1,
                        1, 1, 0., 0., GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(6, 24, 0, 12), 0,
                        0));
                configPanel.add(powerUpRadios[i], new GridBagConstraintsCreator(2, i + 1, 1, 1,
                        0., 0., GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(6, 12, 0, 12), 0,
                        0));
            }

            configPanel.setBorder(BorderFactory.createTitledBorder(
                    new EtchedBorder(), messages9
                            .getLabel("configurations")));

            addToMessagePanel(configPanel, BorderLayout.CENTER);
            pack();
        }

        void closeDialog() {
            setVisible(false);
            dispose();
        }

        void applySelection() {
            // Starts from -1 so that no selected radio is saved as -1; if more than one radio were
            // selected, the highest index would win.
            owner.updateTask.selectedPwrUpNum = -1;
            for (int i = 0; i < 9; i++) {
                // Save new current settings for download flags
                owner.updateTask.configsToDownload[i] = downloadCheckBoxes[i].isSelected();

                if (powerUpRadios[i].isSelected())
                    owner.updateTask.selectedPwrUpNum = (short) i;

            }

            // Mark the config settings as modified
            owner.updateTask.configSettingsModified = true;
        }

        /**
         * The source is cast to JButton, so this handler expects only the dialog's own buttons.
         * Cancel closes without touching the task, and OK applies before closing.
         */
        public void actionPerformed(ActionEvent ae) {
            JButton button = (JButton) ae.getSource();
            String command = button.getActionCommand();

            if (command.equals("cancel")) {
                closeDialog();
            } else if (command.equals("ok")) {
                applySelection();
                closeDialog();
            }
        }
    }
}
