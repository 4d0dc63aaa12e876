/*
 * Builds a non-modal Swing dialog that edits one Updateable update task across four tabs: printer
 * properties, a program file with backup and restore options, a new configuration file, and a list
 * of extra flash files. The constructor builds the printer properties panel and then calls
 * populate, which builds the tabs, packs, copies the task's fields into the widgets, sets enabled
 * states and attaches listeners last. actionPerformed routes events. The "ok" command writes the
 * widgets back into the task through saveUiToSettings, and the browse buttons fill combos or the
 * list through a file chooser. The properties button loads the chosen configuration file on a
 * background thread before opening the inner ConfigDownloadDialog, which writes per-slot download
 * flags and a power-up number into the same task object.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.cfg.ConfigConstants;
import com.dalvivik.pma.cfg.ConfigXmlStore;
import com.dalvivik.pma.cfg.PrinterConfig;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ConfigAwareFileDetector;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.TempFile;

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
 * Update Task Dialog
 *
 */
public class UpdateTaskDialog extends BaseDialog {
	
  /**
   * Owner window for the file choosers, the wait message, the error message and
   * ConfigDownloadDialog; it holds the constructor's parent argument.
   */
  JFrame frame = null;
  
  /**
   * The task being edited. loadSettingsToUi reads it, while saveUiToSettings and
   * ConfigDownloadDialog.applySettings write to it directly, so changes land in the caller's
   * object rather than a copy.
   */
  Updateable updateData;

  JButton browseConfigButton = new JButton(UpdateFrame.resources.getLabel("browse"));
  JButton propertiesButton = new JButton(UpdateFrame.resources.getLabel("properties"));
  JButton addFlashButton = new JButton(UpdateFrame.resources.getLabel("add"));
  JButton removeFlashButton = new JButton(UpdateFrame.resources.getLabel("remove"));
  JButton browseProgramButton = new JButton(UpdateFrame.resources.getLabel("browse"));
  JButton browseBackupButton = new JButton(UpdateFrame.resources.getLabel("browse"));
  
  JCheckBox backupCheckBox = new JCheckBox(UpdateFrame.resources.getLabel("backup"));
  
  JCheckBox useNewConfigCheckBox = new JCheckBox(UpdateFrame.resources.getLabel("configOverride"));
  JCheckBox copyFlashCheckBox = new JCheckBox(UpdateFrame.resources.getLabel("copyAddFlashFiles"));
  JCheckBox useProgramFileCheckBox = new JCheckBox(UpdateFrame.resources.getLabel("useProgramFile"));
  JCheckBox restoreConfigsCheckBox = new JCheckBox(UpdateFrame.resources.getLabel("restoreConfigs"));
  JCheckBox restoreFlashCheckBox = new JCheckBox(UpdateFrame.resources.getLabel("restoreFlashFiles"));
  /**
   * The panel builders make this combo and the program and backup combos editable, so a selected
   * item may be typed text as well as a path from chooseFileInto.
   */
  JComboBox configCombo = new javax.swing.JComboBox();
  /**
   * The model must stay a DefaultListModel, because loadSettingsToUi, chooseFileInto and
   * removeSelectedItems all cast to that type to add or remove entries.
   */
  JList flashUrlList = new javax.swing.JList(new DefaultListModel());
  JComboBox programCombo = new javax.swing.JComboBox();
  JComboBox backupCombo = new javax.swing.JComboBox();
  JList spareList = new JList();
  JRadioButton noConfigChangeRadio = new JRadioButton(UpdateFrame.resources.getLabel("noConfigChange"));
  
  com.dalvivik.pma.event.PrinterPropertiesPanel printerPropertiesPanel;
  
  JLabel configLabel = new JLabel(UpdateFrame.resources.getLabel("configProps"));
  
  public UpdateTaskDialog(JFrame parent, Updateable updateData) {
    super(parent);
    setModal(false);
    this.frame = parent;
    this.updateData = updateData;

    com.dalvivik.pma.event.PrinterProperties pc = updateData.printerProperties;
	Vector allPrinters = new Vector();
	// The properties panel receives the task's printer properties and an empty printer vector.
	printerPropertiesPanel = new com.dalvivik.pma.event.PrinterPropertiesPanel(pc, allPrinters, ProductFrame.getProductType() == 1 ? 3 : 3);	
	
    // The title is the resource title followed by a space and the printer name, so
    // printerProperties must be non-null here.
    setTitle(UpdateFrame.resources.getTitle("updateTaskDialog")+" "+updateData.printerProperties.getPrinterName());
    setResizable(true);
    // A failure while building the dialog is only printed; the constructor still places the
    // dialog, which may then be only partly built.
    try {
      populate();
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    // With a null parent, the dialog's own parent, cast to Frame, is used for placement instead.
    DialogPlacer.place(parent == null ? (Frame) this.getParent() : parent, this);
    // Resizing stays allowed while the dialog is built and packed, and is turned off once the
    // dialog has been placed.
    setResizable(false);
  }

  @Override
  public void populate() throws Exception {
    // Order matters here. pack runs before any values are loaded, so the size comes from the empty
    // widgets. updateEnabledStates must follow loadSettingsToUi because it reads the check boxes
    // that call has just set. Listeners are attached last.
    buildTabs();
    pack();
    loadSettingsToUi();
    updateEnabledStates();
    addListeners();
  }
  
  /**
   * Tabs appear in the order printer, program, config, flash, and index 0 (the printer tab) is
   * shown first.
   */
  void buildTabs() throws Exception {
  	JTabbedPane tabs = new JTabbedPane();
	tabs.add(printerPropertiesPanel.createTabs(), UpdateFrame.resources.getTitle("printerTab"));
    tabs.add(createProgramTab(), UpdateFrame.resources.getTitle("programTab"));
    tabs.add(createConfigTab(), UpdateFrame.resources.getTitle("configTab"));
    tabs.add(createFlashTab(), UpdateFrame.resources.getTitle("flashFilesTab"));
    addToCenter(tabs, "Center");
    tabs.setSelectedIndex(0);
  }

  /**
   * Enabled states derive from three check boxes, with backup controls needing both the program
   * and backup boxes. For example, program on and backup off enables the program combo, its browse
   * button and the backup check box, but disables the restore boxes, the backup combo and its
   * browse button.
   */
  void updateEnabledStates() {
    programCombo.setEnabled(useProgramFileCheckBox.isSelected());
    browseProgramButton.setEnabled(useProgramFileCheckBox.isSelected());
    configCombo.setEnabled(useNewConfigCheckBox.isSelected());
    browseConfigButton.setEnabled(useNewConfigCheckBox.isSelected());
    propertiesButton.setEnabled(useNewConfigCheckBox.isSelected());
    flashUrlList.setEnabled(copyFlashCheckBox.isSelected());
    addFlashButton.setEnabled(copyFlashCheckBox.isSelected());
    removeFlashButton.setEnabled(copyFlashCheckBox.isSelected());
    
    backupCheckBox.setEnabled(useProgramFileCheckBox.isSelected());
    restoreConfigsCheckBox.setEnabled(useProgramFileCheckBox.isSelected() && backupCheckBox.isSelected());
    restoreFlashCheckBox.setEnabled(useProgramFileCheckBox.isSelected() && backupCheckBox.isSelected());
    backupCombo.setEnabled(useProgramFileCheckBox.isSelected() && backupCheckBox.isSelected());
    browseBackupButton.setEnabled(useProgramFileCheckBox.isSelected() && backupCheckBox.isSelected());
}

  /**
   * Program and backup fields are loaded only when software is non-null, and the configuration
   * fields only when configuration is non-null. flashUrls must be non-null. Empty entries are
   * skipped, so the single "" placeholder that saveUiToSettings stores for an empty list adds
   * nothing.
   */
  void loadSettingsToUi() {
    copyFlashCheckBox.setSelected(updateData.copyAdditionalFlash);
    if (updateData.software != null) {
      programCombo.getModel().setSelectedItem(updateData.software);
      useProgramFileCheckBox.setSelected(updateData.downloadProgramFile);
      backupCheckBox.setSelected(updateData.saveBackup);
      backupCombo.getModel().setSelectedItem(updateData.backup);
      restoreFlashCheckBox.setSelected(updateData.restoreFlashFiles);
      restoreConfigsCheckBox.setSelected(updateData.restoreConfigs);
    }
    if (updateData.configuration != null) {
      useNewConfigCheckBox.setSelected(updateData.useNewSettings);
      configCombo.getModel().setSelectedItem(updateData.configuration);
    }
    if (updateData.flashUrls.length > 0) {
      for (int i = 0; i < updateData.flashUrls.length; i++) {
	if (!updateData.flashUrls[i].equals("")) {
	  ((DefaultListModel) flashUrlList.getModel()).addElement(updateData.flashUrls[i]);
	}
      }
    }
  }

  /**
   * Copies widget values into updateData after asking the printer panel to validate its input.
   * Fields inside a disabled section keep their earlier values; for example, with the program box
   * off, software, backup and the restore flags are left untouched.
   */
  void saveUiToSettings() {
    // Holds the detector result, used first for the program file and then again for the
    // configuration file.
    int type = 0;
	printerPropertiesPanel.validateInput();
	updateData.downloadProgramFile = useProgramFileCheckBox.isSelected();
	updateData.saveBackup = backupCheckBox.isSelected();  
	
    if (updateData.downloadProgramFile) {
      if (programCombo.getModel().getSelectedItem() != null) {
	updateData.software = (String) programCombo.getModel().getSelectedItem();
      } else {
	// A null selection becomes "", which skips type detection and all backup handling below.
	updateData.software = "";
      }
      if (updateData.software.length() > 0) {
	// map the detected file type to the update's software type
	type = ConfigAwareFileDetector.detectType(updateData.software);
	// Detected types map to software types as 2→1, 3→2, 11→3 and 12→4. For example, a detected 11
	// stores softwareType 3. Any other detected value leaves softwareType as it was.
	if (type == 2 || type == 3 || type == 11 || type == 12) {
	  int softwaretype;
	  if (type == 2) {
	    softwaretype = 1;
	  }
	  else if (type == 3) {
	    softwaretype = 2;
	  }
	  else if (type == 11) {
	    softwaretype = 3;
	  }
	  else {
	    softwaretype = 4;
	  }
	  updateData.softwareType = softwaretype;
	}
	// The backup path is replaced only when the backup combo has a selection.
	if (backupCombo.getModel().getSelectedItem() != null) {
	  updateData.backup = (String) backupCombo.getModel().getSelectedItem();
	}
	// Restore flags are kept only while backup is on; with backup off, both are forced to false.
	if (updateData.saveBackup) {
	  updateData.restoreConfigs = restoreConfigsCheckBox.isSelected();
	  updateData.restoreFlashFiles = restoreFlashCheckBox.isSelected();
	}
	else {
	  updateData.restoreConfigs = false;
	  updateData.restoreFlashFiles = false;
	}
      }
    }
    updateData.useNewSettings = useNewConfigCheckBox.isSelected();
    if (updateData.useNewSettings) {
      // A non-empty configuration path is stored, and detected type 4 or 5 sets configurationType
      // to 1 or 2; other types leave it unchanged. A null or empty path switches useNewSettings
      // back off and leaves the stored configuration as it was.
      if (configCombo.getModel().getSelectedItem() != null && ((String) configCombo.getModel().getSelectedItem()).length() > 0) {
	updateData.configuration = (String) configCombo.getModel().getSelectedItem();
	type = ConfigAwareFileDetector.detectType(updateData.configuration);
	if (type == 4 || type == 5) {
	  int dialecttype = (type == 4) ? 1 : 2;
	  updateData.configurationType = dialecttype;
	}
      }
      else {
	updateData.useNewSettings = false;
      }
    }
    updateData.copyAdditionalFlash = copyFlashCheckBox.isSelected();
    // With copying on, flashUrls is rebuilt in list order. An empty list stores a single "" entry
    // and turns copyAdditionalFlash back off. With copying off, the old flashUrls array is kept.
    if (updateData.copyAdditionalFlash) {
      if (flashUrlList.getModel().getSize() > 0) {
	updateData.flashUrls = new String[flashUrlList.getModel().getSize()];
	for (int i = 0; i < flashUrlList.getModel().getSize(); i++) {
	  updateData.flashUrls[i] = (String) flashUrlList.getModel().getElementAt(i);
	}
      }
      else {
	updateData.flashUrls = new String[1];
	updateData.flashUrls[0] = "";
	if (copyFlashCheckBox.isSelected()) {
	  updateData.copyAdditionalFlash = false;
	}
      }
    }
  }

  /**
   * Every control reports to this dialog's actionPerformed. The check boxes and the radio fall
   * through to its last branch, which only recomputes enabled states.
   */
  void addListeners() {
  	browseConfigButton.addActionListener(this);
  	propertiesButton.addActionListener(this);
  	browseProgramButton.addActionListener(this);
  	browseBackupButton.addActionListener(this);
  	addFlashButton.addActionListener(this);
  	removeFlashButton.addActionListener(this);
  	noConfigChangeRadio.addActionListener(this);
  	backupCheckBox.addActionListener(this);
  	copyFlashCheckBox.addActionListener(this);
  	useProgramFileCheckBox.addActionListener(this);
  	useNewConfigCheckBox.addActionListener(this);
  	printerPropertiesPanel.addDefaultListener(this);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    String cmd = event.getActionCommand();

	// The printer properties panel sees every event first; a true result means it handled the
	// event and nothing else runs.
	if (printerPropertiesPanel.handleDefaultButton(event)) return;  
	  
    // "ok" marks the dialog valid and saves before hiding, while "cancel" hides without saving. In
    // both cases the dialog is hidden, not disposed.
    if (cmd.equals("ok")) {
      valid = true;
      saveUiToSettings();
      this.setVisible(false);
    } else if (cmd.equals("cancel")) {
      this.setVisible(false);
    } else if (source == browseConfigButton) {
      // Compares against the last saved configuration, not the combo's earlier text. For example,
      // with "a.cfg" saved and "b.cfg" now in the combo, readConfigSettings is cleared, so the
      // next properties click reloads the file.
      String prevSetting = updateData.configuration;
      chooseFileInto(configCombo, null, false);
      if (prevSetting == null || !prevSetting.equals(configCombo.getModel().getSelectedItem())) {
	updateData.readConfigSettings = false;
      }
    } else if (source == propertiesButton) {
      // Uses the combo's current text, which may not have been saved into updateData yet.
      final String cfgFilename = (String) configCombo.getModel().getSelectedItem();
      if (cfgFilename != null && cfgFilename.length() > 0) {
	// Loading runs off the event thread so the dialog stays responsive during file access.
	new Thread () {
	  @Override
	  public void run() {
	    int selectedPwrUpNum = 0;
	    File cfgFile = new File(cfgFilename);
	    // A file is read only when readConfigSettings is false; otherwise the existing
	    // previousDataModel is reused. Each reload starts from a fresh PrinterConfig.
	    if (!updateData.readConfigSettings) {
	      updateData.previousDataModel = new PrinterConfig();
	      JOptionPane pane = new JOptionPane(UpdateFrame.resources.getMessage("loadSettings"), JOptionPane.INFORMATION_MESSAGE);
	      final JDialog wait = pane.createDialog(frame, "");
	      // JOptionPane.createDialog returns a modal dialog whose setVisible(true) blocks, so it
	      // is shown on its own thread to let loading continue.
	      new Thread() {
		@Override
		public void run() {
		  wait.setVisible(true);
		}
	      }.start();
	      boolean success = false;
	      // When loadConfigFile yields no data, a zip archive is searched for a ptrConfigs.cfg
	      // entry and that extracted file is used. Otherwise the original file goes to
	      // ConfigXmlStore. Zip read errors are only printed, and the original file is used.
	      byte[][] configSettingData = updateData.previousDataModel.loadConfigFile(cfgFile);
				if (configSettingData != null) {
	        success = updateData.previousDataModel.parseSections(configSettingData);
				} else {
					TempFile extractedCfg = null;

					if (PpmUtils.isZipFile(cfgFile)) {
						try {
							ZipFile zf = new ZipFile(cfgFile);
							extractedCfg = PpmUtils.getFileFromZip(zf, "ptrConfigs.cfg");
						} catch (IOException ioe) {
							System.out.println("Error reading Zip file => " + ioe.getMessage());
						}
					}
					if (extractedCfg != null) {
						cfgFile = extractedCfg;
					}
					success = ConfigXmlStore.getInstance().loadConfig(cfgFile, updateData.previousDataModel);
				}
	      // The wait message is hidden whether or not loading succeeded.
	      wait.setVisible(false);
	      if (success) {
					// On success, configsToDownload mirrors sectionEnabled index by index, so it
					// must be at least as long. The power-up number is copied, and
					// readConfigSettings is set so later clicks skip the reload. On failure the
					// flag stays false and an error is shown.
					for (int i = 0; i < updateData.previousDataModel.sectionEnabled.length; i++) {
						if (updateData.previousDataModel.sectionEnabled[i]) {
							updateData.configsToDownload[i] = true;
						} else {
							updateData.configsToDownload[i] = false;
						}
					}
					updateData.selectedPwrUpNum = updateData.previousDataModel.powerUpNum;
					updateData.readConfigSettings = true;
				} else{
	        JOptionPane.showMessageDialog(frame, UpdateFrame.resources.getMessage("loadSettingError"), UpdateFrame.resources.getTitle("loadError"), JOptionPane.ERROR_MESSAGE);
	      }
	    }
	    // The download dialog opens in every case, after a failed load as well, using whatever
	    // model previousDataModel holds.
	    ConfigDownloadDialog cdd = new ConfigDownloadDialog(frame, updateData.previousDataModel);
	    DialogPlacer.place(frame, cdd);
	    cdd.setVisible(true);
	  }
	}.start();
      }
    } else if (source == browseProgramButton) {
      chooseFileInto(programCombo, null, false);
    } else if (source == browseBackupButton) {
      // Backup files get a single "par" filter and the save-style chooser.
      String[][] filters = new String[1][2];
      filters[0][0] = "par";
      filters[0][1] = "Printer Archive";
      chooseFileInto(backupCombo, filters, true);
    } else if (source == addFlashButton) {
      chooseFileInto(flashUrlList, null, false);
    } else if (source == removeFlashButton) {
      removeSelectedItems(flashUrlList);
      // Emptying the list clears the copy check box, so saveUiToSettings will not keep copying
      // enabled for an empty list.
      if (flashUrlList.getModel().getSize() < 1) {
	if (copyFlashCheckBox.isSelected()) {
	  copyFlashCheckBox.setSelected(false);
	}
	updateEnabledStates();
      }
    } else {
      updateEnabledStates();
    }
  }
  
  /**
   * The first filter pair goes to the chooser's constructor and later pairs are added. With
   * isSave, the chooser uses showDialog with a "Choose" button. An approved file's path becomes a
   * combo's selected item or is appended to a list's model; a cancelled chooser leaves the target
   * unchanged.
   */
  void chooseFileInto(JComponent target, String[][] filters, boolean isSave) {
    ExtensionFileChooser fc;
    int retval;
    
    if (filters != null && filters.length > 0) {
      fc = new ExtensionFileChooser(filters[0][0], filters[0][1]);
      for (int i = 1; i < filters.length; i++) {
		fc.addFilter(filters[i][0], filters[i][1]);
      }
    } else {
      fc = new ExtensionFileChooser();
    }
    
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    
    if (isSave){
	  retval = fc.showDialog(this.frame, "Choose");
	  fc.setDialogType(JFileChooser.CUSTOM_DIALOG);
    } else {
	  retval = fc.showOpenDialog(this.frame);
    } 
    File file = fc.getSelectedFile();
    
    if (retval == JFileChooser.APPROVE_OPTION && file != null && file.getName() != null) {
      if (target instanceof JComboBox) {
		((JComboBox) target).getModel().setSelectedItem(file.getPath());
      }
      if (target instanceof JList) {
		((DefaultListModel) ((JList) target).getModel()).addElement(file.getPath());
      } 
    }
    
  }

  void removeSelectedItems(JList target) {
    // Takes a snapshot of the selected values before removing them. removeElement deletes the
    // first equal entry, so two selected copies of the same path remove two entries.
    Object[] selected = target.getSelectedValues();
    for (int i = 0; i < selected.length; i++) {
      ((DefaultListModel) target.getModel()).removeElement(selected[i]);
    }
  }

  JPanel createProgramTab() {
    JPanel panel = new JPanel(new GridBagLayout());
    JPanel filePanel = createProgramFilePanel();
    // File panel in row 0, backup panel in row 1; both stretch horizontally.
    panel.add(filePanel, new GridBagConstraintsCreator(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    JPanel backupPanel = createBackupPanel();
    panel.add(backupPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    return panel;
  }

  JPanel createProgramFilePanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    TitledBorder tb = new TitledBorder(UpdateFrame.resources.getTitle("programFile"));
    panel.setBorder(tb);
    programCombo.setEditable(true);
    panel.add(useProgramFileCheckBox, new GridBagConstraintsCreator(0, 0, 2, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
	panel.add(programCombo, new GridBagConstraintsCreator(0, 3, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 3, 2), 0, 0));
    browseProgramButton.setMargin(new Insets(0, 0, 0, 0));
    // The browse button shares row 3 with the combo and has zero weight, so the combo takes the
    // extra width.
    panel.add(browseProgramButton, new GridBagConstraintsCreator(1, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));
    return panel;
  }
  
  JPanel createBackupPanel() {
  	JPanel panel = new JPanel(new GridBagLayout());
  	TitledBorder tb = new TitledBorder(UpdateFrame.resources.getTitle("backupPrinter"));
  	panel.setBorder(tb);
  	panel.add(backupCheckBox, new GridBagConstraintsCreator(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 3, 2), 0, 0));
  	backupCombo.setEditable(true);
  	panel.add(backupCombo, new GridBagConstraintsCreator(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 3, 2), 0, 0));
  	browseBackupButton.setMargin(new Insets(0, 0, 0, 0));
  	panel.add(browseBackupButton, new GridBagConstraintsCreator(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));
  	panel.add(restoreConfigsCheckBox, new GridBagConstraintsCreator(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 3, 2), 0, 0));
  	panel.add(restoreFlashCheckBox, new GridBagConstraintsCreator(0, 3, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 3, 2), 0, 0));
  	return panel;
  }

  JPanel createConfigTab() {
    JPanel panel = new JPanel(new GridBagLayout());
    JPanel configPanel = createConfigPanel();
    panel.add(configPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    return panel;
  }

  JPanel createConfigPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    TitledBorder tb = new TitledBorder(UpdateFrame.resources.getTitle("newSettings"));
    panel.setBorder(tb);
    configCombo.setEditable(true);
    panel.add(useNewConfigCheckBox, new GridBagConstraintsCreator(0, 0, 2, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
	panel.add(configCombo, new GridBagConstraintsCreator(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 3, 2), 0, 0));
    browseConfigButton.setMargin(new Insets(0, 0, 0, 0));
    panel.add(browseConfigButton, new GridBagConstraintsCreator(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 10), 0, 0));
    panel.add(configLabel, new GridBagConstraintsCreator(0, 4, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 3, 2), 0, 0));
    // Shares grid cell (0,4) with configLabel; the 200-pixel left inset draws the button to the
    // right of the label.
    panel.add(propertiesButton, new GridBagConstraintsCreator(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 200, 10, 0), 0, 0));
    return panel;
  }

  JPanel createFlashTab() {
    JPanel panel = new JPanel(new GridBagLayout());
    JPanel flashPanel = createFlashPanel();
    panel.add(flashPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    return panel;
  }

  JPanel createFlashPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    TitledBorder tb = new TitledBorder(UpdateFrame.resources.getTitle("newFlash"));
    panel.setBorder(tb);
    panel.add(copyFlashCheckBox, new GridBagConstraintsCreator(0, 0, 2, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
    // The list spans two columns and two rows, with the add and remove buttons stacked in column 2
    // beside it.
    panel.add(new JScrollPane(flashUrlList), new GridBagConstraintsCreator(0, 2, 2, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
    addFlashButton.setMargin(new Insets(0, 0, 0, 0));
    removeFlashButton.setMargin(new Insets(0, 0, 0, 0));
    panel.add(addFlashButton, new GridBagConstraintsCreator(2, 2, 2, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(removeFlashButton, new GridBagConstraintsCreator(2, 3, 2, 1, 0, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    return panel;
  }
  
  /**
   * Lets the user pick which of nine configuration slots to download and at most one power-up
   * slot. Slot 0 is the factory default, and slots 1 to 8 take their names from settingNames at
   * index i−1. Being an inner class, it reads and writes the outer dialog's updateData.
   */
  class ConfigDownloadDialog extends BaseDialog implements ActionListener, ConfigConstants {
    private ResourceUiFactory strings = ProductFrame.messages;
    private JPanel settingsPanel = new JPanel(new GridBagLayout());
    private final JCheckBox[] configCheckBoxes = new JCheckBox[9];
    private final JRadioButton[] pwrUpRadios = new JRadioButton[9];
    /**
     * Parallel to pwrUpRadios; records the state the listener last set, so that a second click on
     * a radio can clear it.
     */
    private final boolean[] radioStates = new boolean[9];
    private PrinterConfig configData;

    public ConfigDownloadDialog(JFrame parent, PrinterConfig configData) {
      // Registers "ok" and "cancel" as this dialog's buttons, which its actionPerformed handles.
      super(parent, ProductFrame.messages.getTitle("configDownloadSettings"), new String[]{"ok", "cancel"});
      this.configData = configData;
    }

    @Override
    public void populate() {
      setResizable(false);
      // The task's saved power-up number picks the radio that starts selected; a value outside 0
      // to 8 leaves all radios clear.
      final int selectedPwrup = updateData.selectedPwrUpNum;
      // power-up radios behave as one group that may also be left with none selected
      ActionListener radioListener = new ActionListener() {
	public void actionPerformed(ActionEvent ae) {
	  // Clears every radio and then sets only the clicked one to the inverse of its recorded
	  // state. For example, clicking radio 5 selects it alone; clicking it again leaves no radio
	  // selected.
	  int pwrUpNum = Integer.parseInt(ae.getActionCommand());
	  boolean selected = !radioStates[pwrUpNum];
	  for (int i = 0; i < pwrUpRadios.length; i++) {
	    pwrUpRadios[i].setSelected(false);
	    radioStates[i] = false;
	  }
	  pwrUpRadios[pwrUpNum].setSelected(selected);
	  radioStates[pwrUpNum] = selected;
	}
      };
      settingsPanel.add(new JLabel(strings.getLabel("name") + ":"), new GridBagConstraintsCreator(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 12, 0, 0), 0, 0));
      settingsPanel.add(new JLabel(strings.getLabel("download") + ":"), new GridBagConstraintsCreator(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 6, 0, 0), 0, 0));
      settingsPanel.add(new JLabel(strings.getLabel("powerUp") + ":"), new GridBagConstraintsCreator(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 12, 0, 12), 0, 0));
      for (int i = 0; i < 9; i++) {
	JLabel name;
	configCheckBoxes[i] = new JCheckBox();
	configCheckBoxes[i].setActionCommand("" + i);
	pwrUpRadios[i] = new JRadioButton();
	pwrUpRadios[i].addActionListener(radioListener);
	pwrUpRadios[i].setActionCommand("" + i);
	if (i == selectedPwrup) {
	  pwrUpRadios[i].setSelected(true);
	}
	// Slot 0 is always enabled and keeps its saved download flag. Enabled slots show their name or
	// the bare number. Disabled slots show the name in brackets and get a disabled, unchecked box.
	if (i == 0) {
	  name = new JLabel(strings.getLabel("factoryDefault"));
	  configCheckBoxes[i].setSelected(updateData.configsToDownload[i]);
	} else if (configData.sectionEnabled[i]) {
	  // Indexing at i−1 means settingNames needs at least eight entries and sectionEnabled at
	  // least nine.
	  if (configData.settingNames[i - 1] == null) {
	    name = new JLabel(" " + i + " ");
	  } else {
	    name = new JLabel(configData.settingNames[i - 1]);
	  }
	  configCheckBoxes[i].setSelected(updateData.configsToDownload[i]);
	} else {
	  if (configData.settingNames[i - 1] == null) {
	    name = new JLabel("[" + i + "]");
	  }	else {
	    name = new JLabel("[" + configData.settingNames[i - 1] + "]");
	  }
	  name.setEnabled(false);
	  configCheckBoxes[i].setEnabled(false);
	  configCheckBoxes[i].setSelected(false);
	}
	name.setForeground(Color.black);
	settingsPanel.add(name, new GridBagConstraintsCreator(0, i + 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 12, 0, 12), 0, 0));
	settingsPanel.add(configCheckBoxes[i], new GridBagConstraintsCreator(1, i + 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 24, 0, 12), 0, 0));
	settingsPanel.add(pwrUpRadios[i], new GridBagConstraintsCreator(2, i + 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 12, 0, 12), 0, 0));
      }
      settingsPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), strings.getLabel("configurations")));
      addToCenter(settingsPanel, "Center");
      pack();
    }

    /**
     * Hides and then disposes this inner dialog, releasing it for good.
     */
    void closeDialog() {
      setVisible(false);
      this.dispose();
    }

	void applySettings() {
	  // Starts at −1 and keeps that value when no power-up radio is selected. Otherwise it takes
	  // the selected index; the listener ensures at most one is selected.
	  updateData.selectedPwrUpNum = -1;
	  for (int i = 0; i < 9; i++) {
	    // All nine flags are overwritten; disabled slots were unchecked in populate, so they store
	    // false.
	    updateData.configsToDownload[i] = configCheckBoxes[i].isSelected();
	    if (pwrUpRadios[i].isSelected()) {
	      updateData.selectedPwrUpNum = (short) i;
	    }
	  }
	  updateData.configSettingsModified = true;
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Casts the source to JButton, so only button events are expected here; the radios use
		// their own listener. "cancel" closes without changing updateData, while "ok" applies the
		// settings first.
		JButton b = (JButton) ae.getSource();
		String command = b.getActionCommand();
		
		if (command.equals("cancel")) {
			closeDialog();
		}
		else if (command.equals("ok")) {
			applySettings();
			closeDialog();
		}
	}
	
}
}
