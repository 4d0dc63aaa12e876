package com.dalvivik.pma.update;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ConfigFileTypeDetector;
import com.dalvivik.pma.util.FileChooserDialog;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.gui.ButtonDialog;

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
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog used to edit an Updateable object.
 */

public class ConfigUpdateDialog extends JDialog implements ActionListener, FocusListener {
  private static final String OK_ACTION              = "OK";
  private static final String CANCEL_ACTION          = "CANCEL";
  private static final String ARCHIVE_FILE_ACTION    = "ARCHIVE_FILE";
  private static final String ARCHIVE_BROWSE_ACTION  = "ARCHIVE_BROWSE";
  private static final String ARCHIVE_ENABLE_ACTION  = "ARCHIVE_ENABLE";
  private static final String CONFIG_SETTINGS_ACTION = "CONFIG_SETTINGS";
  private static final String CONFIG_FILE_ACTION     = "CONFIG_FILE";

  /**
   * Main panel contains the summary and settings panels
   */
  private JPanel              mainPanel              = new JPanel();
  /**
   * Default border for the main panel
   */
  private Border              mainBorder;
  /**
   * Default layout for the main panel
   */
  private BorderLayout        mainLayout             = new BorderLayout();

  /**
   * Summary panel contains the software summary text area
   */
  private JPanel              summaryPanel           = new JPanel();
  /**
   * Default border for the summary panel
   */
  private Border              summaryBorder;
  /**
   * Titled border for the summary panel
   */
  private TitledBorder        summaryTitledBorder;
  /**
   * Default layout for the summary panel
   */
  private BorderLayout        summaryLayout          = new BorderLayout();
  /**
   * Settings panel under the main panel contains the config and archive
   * panels
   */
  private JPanel              settingsPanel          = new JPanel();
  /**
   * Default layout for the settings panel
   */
  private BorderLayout        settingsLayout         = new BorderLayout();
  /**
   * Config Download panel
   */
  private JPanel              configDownloadPanel    = new JPanel();
  /**
   * Default border for the config download panel
   */
  private Border              configDownloadBorder;
  /**
   * Default titled border for the config download panel
   */
  private TitledBorder        configDownloadTitledBorder;
  /**
   * Default layout for the config download panel
   */
  private BorderLayout        configDownloadLayout   = new BorderLayout();
  /**
   * Containing panel of the config selection component
   */
  private JPanel              configSelectPanel      = new JPanel();
  /**
   * Default layout for the config selection panel
   */
  private BorderLayout        configSelectLayout     = new BorderLayout();
  /**
   * Archive panel
   */
  private JPanel              archivePanel           = new JPanel();
  /**
   * Default border for the archive panel
   */
  private Border              archiveBorder;
  /**
   * Default layout for the archive panel
   */
  private BorderLayout        archiveLayout          = new BorderLayout();
  // archive file panel
  /**
   * Containing panel of the file name field and browse button
   */
  private JPanel              archiveFilePanel       = new JPanel();
  /**
   * Default layout for the archive file panel
   */
  private BorderLayout        archiveFileLayout      = new BorderLayout();
  /**
   * Containing panel of the backup text field
   */
  private JPanel              archiveFieldPanel      = new JPanel();
  /**
   * Default layout for the archive field panel
   */
  private BorderLayout        archiveFieldLayout     = new BorderLayout();
  /**
   * Button panel contains the OK and cancel buttons
   */
  private JPanel              buttonPanel            = new JPanel();
  /**
   * Default border for the button panel
   */
  private Border              buttonBorder;
  /**
   * Default layout for the button panel
   */
  private BorderLayout        buttonLayout           = new BorderLayout();
  /**
   * Containing panel of the OK and Cancel buttons
   */
  private JPanel              okCancelPanel          = new JPanel();
  /**
   * Default layout for the OK/Cancel panel
   */
  private GridLayout          okCancelLayout         = new GridLayout();
  /**
   * Scroll Pane for the summary Text Area.
   */
  private JScrollPane         summaryScroll          = new JScrollPane();
  /**
   * Editor pane for the HTML summary text.
   */
  private JEditorPane         summaryText            = new JEditorPane();
  /**
   * Configuration selection drop down list.
   */
  private JComboBox<String>   configCombo            = new JComboBox<String>();
  /**
   * Properties button for the config file selection.
   */
  private JButton             settingsButton         = new JButton();
  /**
   * Backup printer check box.
   */
  private JCheckBox           backupCheck            = new JCheckBox();
  /**
   * Backup printer file name text field.
   */
  private JTextField          backupField            = new JTextField();
  /**
   * Browse dialog button for backup check box.
   */
  private JButton             browseButton           = new JButton();
  /**
   * OK button.
   */
  private JButton             okButton               = new JButton();
  /**
   * Cancel button.
   */
  private JButton             cancelButton           = new JButton();
  /**
   * JFrame parent.
   */
  JFrame                      parentFrame            = null;
  /**
   * Update Properties to be edited with this dialog box.
   */
  Updateable                  updateProperties;
  /**
   * True: shows the Archive panel in the dialog. False: removes the Archive
   * panel.
   */
  private boolean             showArchivePanel       = false;
  private String              lastConfigName         = "";

  /**
   * Constructor with an update properties to edit and default Archive panel
   * view.
   * 
   * @param parent
   *          is the JFrame parent.
   * @param updateProperties
   *          is the UpdateProperties to be edited.
   */
  public ConfigUpdateDialog(JFrame parent, Updateable updateProperties) {
    // The archive flag passed here shows the archive panel; it is stored in the
    // showArchivePanel field.
    this(parent, updateProperties, true);
  }

  /**
   * Constructor with an update properties to edit and an Archive panel flag.
   * The flag decides whether the Archive panel is shown.
   */
  public ConfigUpdateDialog(JFrame parent, Updateable update, boolean showArchive) {
    // The parent frame is required: buildUi reads its width to size the dialog, so a null parent
    // throws there, the exception is printed, and the dialog is left partly built.
    super(parent);
    parentFrame = parent;
    updateProperties = update;
    showArchivePanel = showArchive;
    // A failure while building the UI is printed and otherwise ignored, so loading and the summary
    // refresh still run on whatever was built.
    try {
      buildUi(parentFrame);
    } catch (Exception err) {
      err.printStackTrace();
    }

    // Loading must come before the summary refresh, because the summary reads the combo selection
    // and the backup fields that loading fills in.
    loadFromProperties();
    refreshSummary();
  }

  /**
   * Builds the User Interface.
   */
  private void buildUi(JFrame parent) throws Exception {

    // test summaryText component
    String summary = //
        "<html>" + //
            "<b>Backup: <font color=#0000CF>Yes</font></b><br>" + //
            "    &nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>Printer.bak</font></tt></b><br>" + //
            "<b>Download Program File: <font color=#0000CF>Yes</font></b><br>" + //
            "    &nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>Program.prg</font></tt></b><br>" + //
            "    &nbsp;&nbsp;&nbsp;&nbsp;Restore User Files: <b><font color=#0000CF>Yes</font></b><br>" + //
            "    &nbsp;&nbsp;&nbsp;&nbsp;Restore Configuration: <b><font color=#0000CF>Yes</font></b><br>" + //
            "<b>Download User Files: <font color=#0000CF>Yes</font></b><br>" + //
            "    &nbsp;&nbsp;&nbsp;&nbsp;<b><tt><font color=#0000CF>userfile1.xyz</font></tt></b><br>" + //
            "    &nbsp;&nbsp;&nbsp;&nbsp;<b><tt><font color=#0000CF>userfile2.xyz</font></tt></b><br>" + //
            "    &nbsp;&nbsp;&nbsp;&nbsp;<b><tt><font color=#0000CF>userfile3.xyz</font></tt></b><br>" + //
            "<b>Download Configuration: <font color=#0000CF>Yes</font></b><br>" + //
            "    &nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>config.cfg</font></tt></b>" + //
            "</html>";

    // end of test
    summaryText.setContentType("text/html");
    summaryText.setEditable(false);
    // The sample HTML above is never displayed; the pane starts empty and the constructor fills it
    // by calling refreshSummary.
    summaryText.setText("");
    Dimension d = summaryText.getPreferredSize();
    // Only the height is fixed, at 240 pixels, and the width keeps its preferred value; the dialog
    // width is set later from the parent frame.
    d.height = 240;
    summaryText.setPreferredSize(d);
    summaryScroll.getViewport().add(summaryText, null);
    summaryBorder = BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140));
    summaryTitledBorder = new TitledBorder(summaryBorder, "Summary");
    summaryPanel.setBorder(summaryTitledBorder);
    summaryPanel.setLayout(summaryLayout);
    summaryPanel.setOpaque(false);
    summaryPanel.add(summaryScroll, BorderLayout.CENTER);

    configCombo.setActionCommand(CONFIG_FILE_ACTION);
    configCombo.addActionListener(this);
    configCombo.setToolTipText("Select a configuration to download.");
    configSelectPanel.setLayout(configSelectLayout);
    configSelectPanel.setOpaque(false);
    configSelectPanel.add(configCombo, BorderLayout.NORTH);

    settingsButton.setText("Settings");
    settingsButton.setActionCommand(CONFIG_SETTINGS_ACTION);
    settingsButton.addActionListener(this);
    settingsButton.setToolTipText("Customize the selection of configurations to download.");
    configDownloadTitledBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)),
        "Configuration Download");
    configDownloadBorder = BorderFactory.createCompoundBorder(configDownloadTitledBorder, BorderFactory.createEmptyBorder(8, 8, 8, 8));
    configDownloadLayout.setHgap(8);
    configDownloadPanel.setBorder(configDownloadBorder);
    configDownloadPanel.setLayout(configDownloadLayout);
    configDownloadPanel.setOpaque(false);
    configDownloadPanel.add(settingsButton, BorderLayout.EAST);
    configDownloadPanel.add(configSelectPanel, BorderLayout.CENTER);

    backupCheck.setText("Backup Printer");
    backupCheck.setActionCommand(ARCHIVE_ENABLE_ACTION);
    backupCheck.addActionListener(this);
    backupCheck.setToolTipText("Select to backup the printer before performing a download.");

    backupField.setActionCommand(ARCHIVE_FILE_ACTION);
    backupField.addActionListener(this);
    backupField.addFocusListener(this);
    backupField.setToolTipText("Select a file for backing up the printer.");
    archiveFieldPanel.setLayout(archiveFieldLayout);
    archiveFieldPanel.setOpaque(false);
    archiveFieldPanel.add(backupField, BorderLayout.NORTH);

    browseButton.setText("Browse");
    browseButton.setActionCommand(ARCHIVE_BROWSE_ACTION);
    browseButton.addActionListener(this);
    browseButton.setToolTipText("Browse for a file for backing up the printer.");
    archiveFileLayout.setHgap(8);
    archiveFilePanel.setLayout(archiveFileLayout);
    archiveFilePanel.setOpaque(false);
    archiveFilePanel.add(browseButton, BorderLayout.EAST);
    archiveFilePanel.add(archiveFieldPanel, BorderLayout.CENTER);
    archiveBorder = BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(148, 145, 140)), "Archive"), BorderFactory.createEmptyBorder(8, 8, 8, 8));
    archiveLayout.setVgap(8);
    archivePanel.setBorder(archiveBorder);
    archivePanel.setLayout(archiveLayout);
    archivePanel.setOpaque(false);
    archivePanel.add(backupCheck, BorderLayout.NORTH);
    archivePanel.add(archiveFilePanel, BorderLayout.CENTER);

    settingsLayout.setVgap(8);
    settingsPanel.setLayout(settingsLayout);
    settingsPanel.setOpaque(false);
    settingsPanel.add(configDownloadPanel, BorderLayout.NORTH);
    // When showArchivePanel is false, the archive panel is built but never added, and
    // its controls never become visible.
    if (showArchivePanel) {
      settingsPanel.add(archivePanel, BorderLayout.CENTER);
    }

    mainBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
    mainLayout.setVgap(8);
    mainPanel.setBorder(mainBorder);
    mainPanel.setLayout(mainLayout);
    mainPanel.setOpaque(false);
    mainPanel.add(settingsPanel, BorderLayout.SOUTH);
    mainPanel.add(summaryPanel, BorderLayout.CENTER);

    okButton.setText("OK");
    okButton.setActionCommand(OK_ACTION);
    okButton.addActionListener(this);

    cancelButton.setText("Cancel");
    cancelButton.setActionCommand(CANCEL_ACTION);
    cancelButton.addActionListener(this);
    okCancelLayout.setHgap(8);
    okCancelPanel.setLayout(okCancelLayout);
    okCancelPanel.setOpaque(false);
    okCancelPanel.add(okButton, null);
    okCancelPanel.add(cancelButton, null);

    buttonBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
    buttonPanel.setBorder(buttonBorder);
    buttonPanel.setLayout(buttonLayout);
    buttonPanel.setOpaque(false);
    buttonPanel.add(okCancelPanel, BorderLayout.EAST);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    getContentPane().add(mainPanel, BorderLayout.CENTER);

    setTitle("Update Properties for " + updateProperties.printerProperties.getName());
    pack();
    // The dialog takes the parent frame's width and keeps the height that pack computed.
    setSize(parent.getWidth(), getHeight());
    validate();
    // center the dialog on the screen
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = this.getSize();
    // The size is clamped to the screen only to compute the centered position; the dialog itself
    // is not resized.
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    // For example, a 600 by 400 dialog on a 1920 by 1080 screen is placed at (660, 340).
    this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
  }

  /**
   * Listen for changes in the UI components and refresh the summary.
   */
  public void actionPerformed(ActionEvent e) {
    // Every command, including OK and Cancel, falls through to the summary refresh at the end.
    String command = e.getActionCommand();
    if (command.equals(OK_ACTION)) {
      applyToProperties();
      setVisible(false);
    } else if (command.equals(CANCEL_ACTION)) {
      setVisible(false);
    } /* end if OK_ACTION / CANCEL_ACTION */
    /* bring up the settings window */
    else if (command.equals(CONFIG_SETTINGS_ACTION)) {
      /* Move on only if a configuration is selected */
      String configPath = (String) configCombo.getModel().getSelectedItem();
      if (configPath != null && configPath.length() > 0) {
        // Choosing a different configuration file clears readConfigSettings, so the loader
        // re-reads the file instead of reusing the settings it loaded before.
        if (!lastConfigName.equals(configPath)) { // don't use the cached
                                                  // settings
          updateProperties.readConfigSettings = false;
          lastConfigName = configPath;
        }
        // The file is read on a separate thread, so it does not block the event thread; that
        // thread then opens the settings dialog itself.
        new ConfigSettingsLoader(this, configPath).start();
      }
    } /* end if CONFIG_SETTINGS_ACTION */
    else if (command.equals(ARCHIVE_ENABLE_ACTION)) {
      // only the summary refresh below is needed
    } else if (command.equals(ARCHIVE_BROWSE_ACTION)) {
      // combine browse file action with a dialog box type.
      String xtensions[][] = { { "par", "Printer Archive" } };
      // Passing true gives a "Choose" dialog, and the chosen path replaces the text in the backup
      // field.
      browseFile(backupField, xtensions, true);
    } else if (command.equals(CONFIG_FILE_ACTION)) {
      // only the summary refresh below is needed
    } else {
      /* View what kind of command we're dealing with */
      System.out.println("Unknown Command: " + command); //$NON-NLS-1$
    }

    refreshSummary();
  }
  /**
   * Ignore this focus event.
   */
  public void focusGained(FocusEvent e) {
    // ignore focus gained
  }

  /**
   * Refresh the summary when the backup field loses the focus.
   */
  public void focusLost(FocusEvent e) {
    // Typing in the backup field fires no action until Enter is pressed, so losing focus is a
    // second trigger for refreshing the summary.
    refreshSummary();
  }

  /**
   * Backup settings are loaded only when a software file is set, and configurations only when a
   * current configuration is set.
   */
  void loadFromProperties() {
    if (updateProperties.software != null) {
      backupCheck.setSelected(updateProperties.saveBackup);
      backupField.setText(updateProperties.backup);
    }
    if (updateProperties.configuration != null) {
      // configList must not be null whenever configuration is set, or this loop throws.
      for (int i = 0; i < updateProperties.configList.length; i++) {
        configCombo.addItem(updateProperties.configList[i].name);
      }
      // to select the current configuration.
      configCombo.getModel().setSelectedItem(updateProperties.configuration);
    }
  }

  /**
   * Transfer the data from the UI to a properties object.
   */
  void applyToProperties() {
    PmaCfgDataModel temp = null;
    int sel = 0;

    updateProperties.saveBackup = backupCheck.isSelected();

    // The backup path is copied only when a program file is being downloaded, even though the
    // backup flag above is always copied.
    if (updateProperties.downloadProgramFile && backupField.getText() != null) {
      updateProperties.backup = backupField.getText();
    }

    // An empty or missing selection leaves the stored configuration and its type unchanged.
    if (updateProperties.useNewSettings && configCombo.getModel().getSelectedItem() != null
        && ((String) configCombo.getModel().getSelectedItem()).length() > 0) {
      updateProperties.configuration = (String) configCombo.getModel().getSelectedItem();
      int type = ConfigFileTypeDetector.getFileType(updateProperties.configuration);
      // Detector results 4 and 5 map to configuration types 1 and 2; any other result keeps the
      // previous type.
      if ((type == 4) || (type == 5)) {
        updateProperties.configurationType = type == 4 ? 1 : 2;
      }
    }

  }

  /**
   * Refresh the summary panel from the object contents.
   */
  void refreshSummary() {
    summaryText.setText(buildSummaryHtml());
  }

  /**
   * Browse for a file in the file system. Adds the file, or sets the current
   * text field text with it, depending on the type of the component parameter.
   * Adds the file as a new element if the component is a JList. Sets the
   * current item selection if the component is a JComboBox. Sets the text if
   * the component is a JTextField.
   * 
   * @param component
   *          combo box, list, or text field.
   * @param extensions
   *          file extensions supported for the selected file.
   * @param survey
   *          true for a "Choose" dialog, false for an open dialog.
   */
  void browseFile(JComponent component, String extensions[][], boolean survey) {
    FileChooserDialog chooser;
    // The first extension pair creates the chooser and any remaining pairs are added as extra
    // filters; a null or empty array gives a chooser with no filter.
    if (extensions != null && extensions.length > 0) {
      chooser = new FileChooserDialog(extensions[0][0], extensions[0][1]);
      for (int i = 1; i < extensions.length; i++) {
        chooser.addFilter(extensions[i][0], extensions[i][1]);
      }
    } else {
      chooser = new FileChooserDialog();
    }
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    int returnVal;
    if (survey) {
      returnVal = chooser.showDialog(parentFrame, "Choose");
      // The dialog type is set after the dialog has already returned, so it has no effect on the
      // dialog that was shown.
      chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
    } else {
      returnVal = chooser.showOpenDialog(parentFrame);
    }
    File f = chooser.getSelectedFile();
    // Canceling or closing the chooser leaves the component unchanged.
    if (returnVal == JFileChooser.APPROVE_OPTION && f != null && f.getName() != null) {
      if (component instanceof JComboBox) {
        ((JComboBox<String>) component).getModel().setSelectedItem(f.getPath());
      }
      // A JList must be backed by a DefaultListModel, or the cast throws ClassCastException.
      if (component instanceof JList) {
        ((DefaultListModel<String>) ((JList<String>) component).getModel()).addElement(f.getPath());
      }
      if (component instanceof JTextField) {
        ((JTextField) component).setText(f.getPath());
      }
    }
  }

  /**
   * Build an HTML summary from the current UpdateProperties.
   */
  String buildSummaryHtml() {
    // The opening html tag is never closed in this case.
    if (updateProperties == null)
    {
      return "<html>Missing Update Properties.";
    }

    StringBuffer summary = new StringBuffer();
    summary.append("<html>");
    if (showArchivePanel)
    {
      summary.append("<b>Backup: </b>");
      if (backupCheck.isSelected()) {
        summary.append("<b><font color=#0000CF>Yes</font></b>");
        String backupFileName = backupField.getText();
        // A blank or whitespace-only backup name adds only the Yes line, with no File line.
        if (backupFileName != null && !backupFileName.trim().equals("")) {
          summary.append("<br>");
          summary.append("&nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>");
          summary.append(backupFileName);
          summary.append("</font></tt></b>");
        }
      } else {
        summary.append("<b><font color=#0000CF>No</font></b>");
      }
      summary.append("<br>");
    }
    summary.append("<b>Download Program File: </b>");
    if (updateProperties.downloadProgramFile) {
      summary.append("<b><font color=#0000CF>Yes</font></b>");
    } else {
      summary.append("<b><font color=#0000CF>No</font></b>");
    }
    summary.append("<br>");
    if (updateProperties.software != null && !updateProperties.software.trim().equals("")) {
      summary.append("&nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>");
      summary.append(updateProperties.software);
      summary.append("</font></tt></b>");
      summary.append("<br>");
    }
    if (updateProperties.downloadProgramFile) {
      summary.append("    &nbsp;&nbsp;&nbsp;&nbsp;Restore User Files: ");
      if (updateProperties.restoreFlashFiles) {
        summary.append("<b><font color=#0000CF>Yes</font></b>");
      } else {
        summary.append("<b><font color=#0000CF>No</font></b>");
      }
      summary.append("<br>");
      summary.append("    &nbsp;&nbsp;&nbsp;&nbsp;Restore Configuration: ");
      if (updateProperties.restoreConfigs) {
        summary.append("<b><font color=#0000CF>Yes</font></b>");
      } else {
        summary.append("<b><font color=#0000CF>No</font></b>");
      }
      summary.append("<br>");
    } // end if Download Program
    summary.append("<b>Download User Files: </b>");
    if (updateProperties.copyAdditionalFlash) {
      summary.append("<b><font color=#0000CF>Yes</font></b>");
    } else {
      summary.append("<b><font color=#0000CF>No</font></b>");
    }
    summary.append("<br>");
    // flashUrls must be non-null; the entries are numbered from 1 in the summary.
    for (int i = 0; i < updateProperties.flashUrls.length; i++) {
      summary.append("&nbsp;&nbsp;&nbsp;&nbsp;" + (i + 1));
      summary.append(": <b><tt><font color=#0000CF>");
      summary.append(updateProperties.flashUrls[i].toString());
      summary.append("</font></tt></b><br>");
    }
    summary.append("<b>Download Configuration: </b>");
    if (updateProperties.useNewSettings) {
      summary.append("<b><font color=#0000CF>Yes</font></b>");
    } else {
      summary.append("<b><font color=#0000CF>No</font></b>");
    }
    summary.append("<br>");
    // Get the current config selection
    Object item = configCombo.getModel().getSelectedItem();
    String selectedConfig = null;
    if (item != null) {
      selectedConfig = item.toString();
    }
    if (selectedConfig != null && !selectedConfig.trim().equals(""))
    {
      summary.append("&nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>");
      summary.append(selectedConfig);
      summary.append("</font></tt></b>");
      summary.append("<br>");
    }
    summary.append("</html>");
    return summary.toString();
  }

  /** Config Settings Dialog, containing settings for auto config download. */
  static class ConfigSettingsDialog extends ButtonDialog implements ActionListener, ConfigConstants {

    /** resources */
    private MessageBundle  resources;
    /** content panel */
    private JPanel         contentPanel;
    /** config check boxes */
    private final JCheckBox[] configCheckBoxes;
    /** configuration default radio buttons */
    final JRadioButton[]  defaultRadios;
    /** button group for the radios */
    private final ButtonGroup   radioGroup;
    /** Radios which are currently selected */
    final boolean[]       radioSelected;
    /** config data model */
    PmaCfgDataModel                  dataModel;
    private final ConfigUpdateDialog         owner;

    /**
     * Constructor.
     * 
     * @param owner
     *          the owner dialog.
     * @param parent
     *          the parent frame.
     * @param config
     *          the config data model.
     */
    public ConfigSettingsDialog(ConfigUpdateDialog owner, JFrame parent, PmaCfgDataModel config) {
      super(parent, ProductFrame.resources.getTitle("configDownloadSettings"), new String[] { "ok", "cancel" });
      this.owner = owner;
      this.resources = ProductFrame.resources;
      this.contentPanel = new JPanel(new GridBagLayout());
      // All three arrays have 9 entries: index 0 is the factory default and 1 to 8 are the
      // numbered configurations.
      this.configCheckBoxes = new JCheckBox[9];
      this.defaultRadios = new JRadioButton[9];
      this.radioGroup = new ButtonGroup();
      this.radioSelected = new boolean[9];
      this.dataModel = config;
    } // end constructor

    public void buildContent() {
      setResizable(false);
      // A power-up number outside 0 to 8, such as the -1 that applySettings can store, leaves no
      // radio selected.
      int pwrUpNum = owner.updateProperties.selectedPwrUpNum;
      RadioSelectionListener radioListener = new RadioSelectionListener(this);
      contentPanel.add(new JLabel(resources.getString("name") + ":"),
          new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
              GridBagConstraints.BOTH, new java.awt.Insets(6, 12, 0, 0), 0, 0));
      contentPanel.add(new JLabel(resources.getString("download") + ":"),
          new GridBagConstraintsCreator(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
              GridBagConstraints.BOTH, new java.awt.Insets(6, 6, 0, 0), 0, 0));
      contentPanel.add(new JLabel(resources.getString("powerUp") + ":"),
          new GridBagConstraintsCreator(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
              GridBagConstraints.BOTH, new java.awt.Insets(6, 12, 0, 12), 0, 0));
      for (int i = 0; i < 9; i++) {
        configCheckBoxes[i] = new JCheckBox();
        configCheckBoxes[i].setActionCommand("" + i);

        defaultRadios[i] = new JRadioButton();
        defaultRadios[i].addActionListener(radioListener);
        defaultRadios[i].setActionCommand("" + i);
        if (i == pwrUpNum) {
          defaultRadios[i].setSelected(true);
          radioSelected[i] = true;
        }
        radioGroup.add(defaultRadios[i]);
        JLabel configNumLabel;
        // The factory default slot has no entry in configNames, so configNames is indexed with i -
        // 1 and has 8 entries.
        if (i == 0) { // Factory default
          configNumLabel = new JLabel(resources.getString("factoryDefault"));
          configCheckBoxes[i].setSelected(owner.updateProperties.configsToDownload[i]);
        } else {
          // Disabled sections show their name in brackets, cannot be checked, and are always
          // unchecked, so applySettings stores false for them.
          if (dataModel.configLoaded[i]) {
            if (dataModel.cfgname[i - 1] == null) {
              configNumLabel = new JLabel(" " + i + " ");
            } else {
              configNumLabel = new JLabel(dataModel.cfgname[i - 1]);
            }
            configCheckBoxes[i].setSelected(owner.updateProperties.configsToDownload[i]);
          } else {
            if (dataModel.cfgname[i - 1] == null) {
              configNumLabel = new JLabel("[" + i + "]");
            } else {
              configNumLabel = new JLabel("[" + dataModel.cfgname[i - 1] + "]");
            }
            configNumLabel.setEnabled(false);
            configCheckBoxes[i].setEnabled(false);
            configCheckBoxes[i].setSelected(false);
          }
        }
        configNumLabel.setForeground(Color.black);
        contentPanel.add(configNumLabel,
            new GridBagConstraintsCreator(0, i + 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new java.awt.Insets(6, 12, 0, 12), 0, 0));
        contentPanel.add(configCheckBoxes[i],
            new GridBagConstraintsCreator(1, i + 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new java.awt.Insets(6, 24, 0, 12), 0, 0));
        contentPanel.add(defaultRadios[i],
            new GridBagConstraintsCreator(2, i + 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new java.awt.Insets(6, 12, 0, 12), 0, 0));

      } // next i
      contentPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
          resources.getString("configurations")));
      addToMessagePanel(contentPanel, BorderLayout.CENTER);
      pack();
    }

    void closeDialog() {
      setVisible(false);
      dispose();
    }

    /* Apply the settings made in this window to the update properties */
    void applySettings() {
      // This stays -1 unless a radio is selected.
      owner.updateProperties.selectedPwrUpNum = -1;
      // Apply to auto-download settings map and default power up number
      for (int i = 0; i < 9; i++) {
        owner.updateProperties.configsToDownload[i] = configCheckBoxes[i].isSelected();
        if (defaultRadios[i].isSelected()) {
          // Only one radio can be selected because they share a ButtonGroup, so this assignment
          // runs at most once.
          owner.updateProperties.selectedPwrUpNum = (short) i;
        }
      }
      // This is set even when no values changed, so any OK marks the settings as modified.
      owner.updateProperties.configSettingsModified = true;
    } // end applySettings

    /**
     * Handles events on the buttons.
     * @param evt
     *          the action event.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
      // Only JButton sources are expected; any other source throws ClassCastException.
      JButton source = (JButton) evt.getSource();
      if (source.getActionCommand().equals("cancel")) {
        closeDialog();
      } else if (source.getActionCommand().equals("ok")) {
        applySettings();
        closeDialog();
      }
    }

  } // end ConfigSettings Dialog Class

} // end class ConfigUpdateDialog
