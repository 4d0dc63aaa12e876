/*
 * Edits the update task for one printer held in an Updateable through a non-modal tabbed dialog:
 * the printer property tabs, then program and backup choices, a replacement configuration file,
 * and extra flash files. The constructor runs init, which builds the tabs, packs them, copies the
 * Updateable's current values into the controls, sets which controls are enabled, and only then
 * registers the dialog as listener. actionPerformed routes every event: property-tab events go to
 * PrinterPropertyTabs first, ok writes the controls back through saveValues, and the config
 * Properties button reads the chosen file on a background thread into upd.previousDataModel. It
 * then opens the nested ConfigSettingsDialog, which edits upd.configsToDownload and
 * upd.selectedPwrUpNum, the state both dialogs share through upd.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.cfg.PmaCfgFileAccess;
import com.dalvivik.pma.cfg.PmaCfgTokens;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.device.PrinterPropertyTabs;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.DownloadFileUtils;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;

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

public class UpdateTaskDialog extends BaseDialog {

    //*************************************************************************
    //*************************************************************************
    //                       Data Members
    //*************************************************************************
    //*************************************************************************

    JFrame frame = null;
    /**
     * Task being edited. loadValues reads from it, and saveValues, the Properties thread in
     * actionPerformed and ConfigSettingsDialog.apply write into it, so all of them see one shared
     * object.
     */
    Updateable upd;

    /**
     * actionPerformed tells buttons apart by reference, so each needs its own instance even where
     * several share a label, such as the three browse buttons.
     */
    JButton     jbConfigBrowse = new JButton(UpdatePrinterFrame.resources.getLabel("browse"));
    JButton     jbConfigProps = new JButton(UpdatePrinterFrame.resources.getLabel("properties"));
    JButton     jbAdditionalFlashAdd = new JButton(UpdatePrinterFrame.resources.getLabel("add"));
    JButton     jbAdditionalFlashRemove = new JButton(UpdatePrinterFrame.resources.getLabel("remove"));
    JButton     jbProgramBrowse = new JButton(UpdatePrinterFrame.resources.getLabel("browse"));
    JButton     jbBackupBrowse = new JButton(UpdatePrinterFrame.resources.getLabel("browse"));

    /**
     * These checkboxes mirror boolean flags of upd, and updateEnables derives the enabled state of
     * the other controls from them.
     */
    JCheckBox       jckBackup =
                            new JCheckBox(UpdatePrinterFrame.resources.getLabel("backup"));
    JCheckBox       jckConfigOverride =
                            new JCheckBox(UpdatePrinterFrame.resources.getLabel("configOverride"));
    JCheckBox       jckCopyAdditionalFlash =
                            new JCheckBox(UpdatePrinterFrame.resources.getLabel("copyAddFlashFiles"));
    /**
     * Master switch of the program tab: while it is clear, updateEnables disables the program
     * path, its browse button, the backup checkbox and every control that depends on backup.
     */
    JCheckBox       jckDownloadProgramFile =
                            new JCheckBox(UpdatePrinterFrame.resources.getLabel("useProgramFile"));
    JCheckBox       jckRestoreConfigs =
                            new JCheckBox(UpdatePrinterFrame.resources.getLabel("restoreConfigs"));
    JCheckBox       jckRestoreFlashFiles =
                            new JCheckBox(UpdatePrinterFrame.resources.getLabel("restoreFlashFiles"));

    /**
     * The panel builders make this and the other combos editable, so a path may be typed or
     * browsed; saveValues reads getSelectedItem, which holds either kind.
     */
    JComboBox           jcbConfigFile = new JComboBox();
    /**
     * Must keep a DefaultListModel, since loadValues, browse and listRemove cast the model to that
     * type to add and remove paths.
     */
    JList               jlAdditionalFlashFiles = new JList(new DefaultListModel());
    JComboBox           jcbProgramFile = new JComboBox();
    JComboBox           jcbBackupFile = new JComboBox();

    JList               jlFlashFiles = new JList();

    JRadioButton         jrbNoConfig = new JRadioButton(UpdatePrinterFrame.resources.getLabel("noConfigChange"));

    // printer properties panel
    PrinterPropertyTabs propertyTabs;
    
    // properties label
    JLabel                    jlProps    = new JLabel(UpdatePrinterFrame.resources.getLabel("configProps"));

    // config file whose settings are held in upd.previousDataModel
    String loadedConfigFile = null;

    //*************************************************************************
    //*************************************************************************
    //                       Methods
    //*************************************************************************
    //*************************************************************************

    //*************************************************************************
    // Class UpdateTaskDialog constructor.
    //*************************************************************************
    public UpdateTaskDialog(JFrame frame, Updateable updateable) {
        super(frame);
        // The constructor never shows the dialog, so whoever creates it must call setVisible;
        // being non-modal, it stays open while the configuration dialog opens from another thread.
        setModal(false);
        this.frame = frame;
        this.upd = updateable;

        PrinterProperties printerProperties = updateable.printerProperties;
        Vector categories = new Vector();

        // Both branches give 15, so the tabs get mask 15 whatever getProductType returns.
        int mask = ProductFrame.productFrame.getProductType() == 1 ? 15 : 15;
        
        // Has to exist before init, because buildDialog embeds propertyTabs.buildDialog() as the
        // first tab and addActionListeners hands it this dialog; categories is passed empty.
        propertyTabs = new PrinterPropertyTabs( printerProperties, categories, mask);

        setTitle(UpdatePrinterFrame.resources.getTitle("updateTaskDialog") + " " +
                 updateable.printerProperties.getName());
        // Resizable only while init packs and the dialog is centered; it is locked again once
        // layout is fixed.
        setResizable(true);
        // A failure while building is printed and swallowed, so construction still completes and
        // the dialog is centered even if it was only partly built.
        try {
            init();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to the parent that super received when no frame was given.
        DialogManager.centerToParent(frame == null ? (Frame) getParent() : frame,
                                     this);
        setResizable(false);
    }

    //*************************************************************************
    // init
    //*************************************************************************
    public void init() throws Exception {
        // Order matters: controls must exist before pack sizes them, values must be loaded before
        // updateEnables reads the checkbox states, and listeners come last.
        buildDialog();
        pack();
        loadValues();
        updateEnables();
        addActionListeners();
    }

    //*************************************************************************
    // buildDialog
    //*************************************************************************
    void buildDialog() throws Exception {
    	JTabbedPane jtp = new JTabbedPane();
        // Tab order is printer, program, configuration, flash files; index 0, the printer tab, is
        // shown first.
        jtp.add(propertyTabs.buildDialog(), UpdatePrinterFrame.resources.getTitle("printerTab"));
        jtp.add(buildProgramPanel(),UpdatePrinterFrame.resources.getTitle("programTab"));
        jtp.add(buildConfigPanel(),UpdatePrinterFrame.resources.getTitle("configTab"));
        jtp.add(buildFlashPanel(),  UpdatePrinterFrame.resources.getTitle("flashFilesTab"));
        addControl(jtp, "Center");

        jtp.setSelectedIndex(0);
    }

    //*************************************************************************
    // updateEnables
    //*************************************************************************
    void updateEnables() {
        // Each dependent control follows its checkbox; the backup path, its browse button and both
        // restore options need program download and backup both selected. For example, program on
        // and backup off leaves jckBackup enabled but those four controls disabled.
        jcbProgramFile.setEnabled(jckDownloadProgramFile.isSelected());
        jbProgramBrowse.setEnabled(jckDownloadProgramFile.isSelected());
        jcbConfigFile.setEnabled(jckConfigOverride.isSelected());
        jbConfigBrowse.setEnabled(jckConfigOverride.isSelected());
        jbConfigProps.setEnabled(jckConfigOverride.isSelected());
        jlAdditionalFlashFiles.setEnabled(jckCopyAdditionalFlash.isSelected());
        jbAdditionalFlashAdd.setEnabled(jckCopyAdditionalFlash.isSelected());
        jbAdditionalFlashRemove.setEnabled(jckCopyAdditionalFlash.isSelected());
        jckBackup.setEnabled(jckDownloadProgramFile.isSelected());
        jckRestoreConfigs.setEnabled(jckDownloadProgramFile.isSelected() && jckBackup.isSelected());
        jckRestoreFlashFiles.setEnabled(jckDownloadProgramFile.isSelected() && jckBackup.isSelected());
        jcbBackupFile.setEnabled(jckDownloadProgramFile.isSelected() && jckBackup.isSelected());
        jbBackupBrowse.setEnabled(jckDownloadProgramFile.isSelected() && jckBackup.isSelected());
    }

    //*************************************************************************
    // loadValues
    //*************************************************************************
    void loadValues() {
        // Program and backup controls load only when upd.software is set, and the config override
        // only when upd.configuration is set; otherwise those controls keep their constructed
        // defaults, unselected and empty.
        jckCopyAdditionalFlash.setSelected(upd.copyAdditionalFlash);
        if (upd.software != null) {
            jcbProgramFile.getModel().setSelectedItem(upd.software);
            jckDownloadProgramFile.setSelected(upd.downloadProgramFile);
            jckBackup.setSelected(upd.saveBackup);
            jcbBackupFile.getModel().setSelectedItem(upd.backup);
            jckRestoreFlashFiles.setSelected(upd.restoreFlashFiles);
            jckRestoreConfigs.setSelected(upd.restoreConfigs);
        }

        // Stored even when null, so a later Properties click on any file counts as a different
        // file and forces a fresh read.
        loadedConfigFile = upd.configuration;
        if (upd.configuration != null) {
            jckConfigOverride.setSelected(upd.useNewSettings);
            jcbConfigFile.getModel().setSelectedItem(upd.configuration);
        }

        // Empty strings are skipped because saveValues stores the one-entry array {""} when no
        // flash files are chosen; loading {""} gives an empty list.
        if (upd.flashUrls.length > 0) {
            for (int i = 0; i < upd.flashUrls.length; i++) {
                if (upd.flashUrls[i].equals("") == false) {
                    ((DefaultListModel) jlAdditionalFlashFiles.getModel()).addElement(
                            upd.flashUrls[i]);
                }
            }
        }
    }

    //*************************************************************************
    // saveValues
    //*************************************************************************
    void saveValues() {
        // Applies the property tabs first, then writes the controls back into upd. Sections whose
        // checkbox is off leave most of their fields as they were, so an earlier software or
        // configuration path survives when its option is cleared.
        String sw = null;
        int type;
        int swType = 0;
        // printer properties
        propertyTabs.applySettings();
        
        upd.downloadProgramFile = jckDownloadProgramFile.isSelected();
        upd.saveBackup = jckBackup.isSelected();
        // software settings
        if (upd.downloadProgramFile) {
            if (jcbProgramFile.getModel().getSelectedItem() != null)
                upd.software = (String) jcbProgramFile.getModel().
                        getSelectedItem();
            else
                upd.software = "";
            // An empty path, nothing typed or chosen, leaves softwareType, backup and both restore
            // flags untouched.
            if (upd.software.length() > 0) {
                sw = upd.software;
                type = DownloadFileUtils.getFileType(sw);
                // Only file types 2, 3, 11 and 12 set softwareType, mapped in that order to 1
                // through 4 (type 11 gives swType 3); any other type keeps the previous
                // softwareType.
                if (type == 2 || type == 3 || type == 11 || type == 12) {
                    if (type == 2)
                        swType = 1;
                    else if (type == 3)
                        swType = 2;
                    else if (type == 11)
                        swType = 3;
                    else
                        swType = 4;
                    upd.softwareType = swType;
                }

                // A null backup selection keeps the earlier upd.backup.
                if (jcbBackupFile.getModel().getSelectedItem() != null)
                    upd.backup = (String) jcbBackupFile.getModel().
                            getSelectedItem();
                // Restore options count only when a backup is taken; with backup off both are
                // forced false, whatever the disabled checkboxes still show.
                if (upd.saveBackup) {
                    upd.restoreConfigs = jckRestoreConfigs.isSelected();
                    upd.restoreFlashFiles = jckRestoreFlashFiles.isSelected();
                }
                else {
                    upd.restoreConfigs = false;
                    upd.restoreFlashFiles = false;
                }
            }
        }

        // configuration settings
        upd.useNewSettings = jckConfigOverride.isSelected();
        // An override with no file or an empty typed path is switched off instead of saved.
        // configurationType is set only for file type 4, giving 1, or type 5, giving 2; other
        // types keep the old value.
        if (upd.useNewSettings) {
            if (jcbConfigFile.getModel().getSelectedItem() != null
                    && ((String) jcbConfigFile.getModel().getSelectedItem()).length() > 0) {
                upd.configuration = (String) jcbConfigFile.getModel().
                        getSelectedItem();
                type = DownloadFileUtils.getFileType(upd.configuration);
                if (type == 4 || type == 5)
                    upd.configurationType = (type == 4 ? 1 : 2);

            }
            else
                upd.useNewSettings = false;
        }

        // new flash files settings
        upd.copyAdditionalFlash = jckCopyAdditionalFlash.isSelected();
        // With copying on but an empty list, flashUrls becomes {""} and the copy flag is cleared,
        // so this branch never leaves a zero-length array for loadValues to read.
        if (upd.copyAdditionalFlash) {
            if (jlAdditionalFlashFiles.getModel().getSize() > 0) {
                // Rebuilt from the list in display order, replacing every earlier entry.
                upd.flashUrls = new String[jlAdditionalFlashFiles.getModel().
                               getSize()];
                for (int i = 0; i < jlAdditionalFlashFiles.getModel().getSize();
                     i++) {
                    upd.flashUrls[i] = (String)
                            jlAdditionalFlashFiles.getModel().
                            getElementAt(i);
                }
            }
            else {
                upd.flashUrls = new String[1];
                upd.flashUrls[0] = "";
                if (jckCopyAdditionalFlash.isSelected())
                    upd.copyAdditionalFlash = false;
            }
        }
    }

    //*************************************************************************
    // addActionListeners
    //*************************************************************************
    void addActionListeners() {
        // The dialog is the one listener for all these controls; actionPerformed tells them apart
        // by source or command.
        jbConfigBrowse.addActionListener(this);
        jbConfigProps.addActionListener(this);
        jbProgramBrowse.addActionListener(this);
        jbBackupBrowse.addActionListener(this);
        jbAdditionalFlashAdd.addActionListener(this);
        jbAdditionalFlashRemove.addActionListener(this);
        jrbNoConfig.addActionListener(this);
        jckBackup.addActionListener(this);
        jckCopyAdditionalFlash.addActionListener(this);
        jckDownloadProgramFile.addActionListener(this);
        jckConfigOverride.addActionListener(this);
        // add action listener for printer property tabs
        propertyTabs.addActions(this);
    }

    //*************************************************************************
    // actionPerformed
    //*************************************************************************
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String cmd = e.getActionCommand();
       
        // When the property tabs report that they handled the event, nothing below runs for it.
        if (propertyTabs.actionPerformed(e)) {
        	return;
        }
        // valid is set only on ok, and only then are values saved; cancel just hides the dialog
        // and leaves upd as it was.
        if (cmd.equals("ok")) {
            this.valid = true;
            saveValues();
            setVisible(false);
        }
        else if (cmd.equals("cancel")) {
            setVisible(false);
        }
        else if (source == jbConfigBrowse) {

        	// Captured before browsing so the new selection can be compared with it afterwards.
        	String prevFileName = (String) jcbConfigFile.getModel().getSelectedItem();

            // Replaces the combo's selection only if the chooser is approved with a file.
            browse(jcbConfigFile, (String[][]) null, false);
            
        	// Compares against the combo's previous selection, so a change from the file last
        	// shown, or any choice while none is selected yet, forces the settings to be read again.
        	if ((prevFileName == null) || !prevFileName.equals(jcbConfigFile.getModel().getSelectedItem())) {
        		// Clearing readConfigSettings makes the next Properties click reload the file
        		// instead of reusing upd.previousDataModel.
        		upd.readConfigSettings = false;
        	}
        	
        }
        else if (source == jbConfigProps) {
        	
            // display properties for selected file
            final String configFileName  = (String)jcbConfigFile.getModel().getSelectedItem();
            
            // An empty or missing path does nothing.
            if ((configFileName != null) && (configFileName.length() > 0)) {
                // A file other than the one last read also forces a reload: after reading a.cfg,
                // selecting b.cfg sets readConfigSettings false.
                if (!configFileName.equals(loadedConfigFile)) {
                    upd.readConfigSettings = false;
                }
                // Reading runs on its own thread so the event thread stays free while the message
                // is up and the file is parsed.
                new Thread() {
                    public void run() {
                        boolean success = false;
                        File configFile = new File(configFileName);
                        // When this file's settings were already read, the read is skipped and the
                        // existing upd.previousDataModel is shown as it is.
                        if (upd.readConfigSettings == false) {
                        	// A new model replaces the old one before reading, so after a failed
                        	// read upd.previousDataModel holds only what that read left in it.
                        	upd.previousDataModel = new PmaCfgDataModel();
                        	
                        	JOptionPane mp = new JOptionPane(UpdatePrinterFrame.resources.getMessage("loadSettings"), JOptionPane.INFORMATION_MESSAGE);
                            // A dialog from JOptionPane.createDialog is modal, so it is shown on a
                            // separate thread that stays blocked until d.setVisible(false) after
                            // the read.
                            final JDialog d = mp.createDialog(frame, "");
                            
                            Thread thread = new Thread() {
                            	public void run() {
                                    d.setVisible(true);
                                }
                            };
                            thread.start();
                        	
                            // A non-null result from open is parsed directly; null sends the file
                            // on to readCfgs below.
                            byte[][] data =  upd.previousDataModel.open(configFile);

                            if (data != null) {
                                success = upd.previousDataModel.parseRaw(data);
                            }
                            else {
                                // check if zip file
                                File f = null;
                                // A zip is searched for ptrConfigs.cfg. If the zip cannot be
                                // opened or that entry is not found, the zip file itself is passed
                                // to readCfgs.
                                if (PpmUtils.isZipFile(configFile)) {
                                    try {
                                        ZipFile zipFile = new ZipFile(configFile);
                                        f = PpmUtils.getFileFromZip(zipFile, "ptrConfigs.cfg");
                                    }
                                    catch (IOException e) {
                                        System.out.println("Error reading Zip file => " + e.getMessage());
                                    }
                                }
                                if (f != null) {
                                    configFile = f;
                                }
                                success = PmaCfgFileAccess.getAccess().readCfgs(configFile, upd.previousDataModel);
                            }
                            
                            // Closes the loading message whether the read succeeded or not.
                            d.setVisible(false);
                            
                            if (success) {
                                // Marks each slot the file held for download and each empty slot
                                // as not, so the settings dialog starts from what the file
                                // contains.
                                for (int i=0; i < upd.previousDataModel.configLoaded.length; i++) {
                                	if (upd.previousDataModel.configLoaded[i]) {
                                		upd.configsToDownload[i] = true;
                                	} else {
                                		upd.configsToDownload[i] = false;
                                	}
                                }
                                // The file's power-up config becomes the preselected radio.
                                // readConfigSettings and loadedConfigFile change only on success,
                                // so a file that failed is read again on the next click.
                                upd.selectedPwrUpNum = upd.previousDataModel.powerUpConfig;
                                upd.readConfigSettings = true;
                                loadedConfigFile = configFileName;

                            } else {
                            JOptionPane.showMessageDialog(frame, 
                                    UpdatePrinterFrame.resources.getMessage("loadSettingError"), 
                                    UpdatePrinterFrame.resources.getTitle("loadError"), 
                                    JOptionPane.ERROR_MESSAGE);
                            }
                        }
                        // Opened after success and failure alike, so after a failed read it shows
                        // whatever that read put into the model.
                        ConfigSettingsDialog csd = new ConfigSettingsDialog( frame, upd.previousDataModel);
                        DialogManager.centerToParent(frame, csd);
                        csd.setVisible(true);
                    }
                }.start();
            }
        }
        else if (source == jbProgramBrowse) {
            // Program and backup browse set their combo's path; the backup browse passes one
            // filter pair and the choose flag, so it uses the Choose dialog.
            browse(jcbProgramFile, (String[][]) null, false);
        }
        else if (source == jbBackupBrowse) {
            browse(jcbBackupFile, new String[][] {{"par", "Printer Archive"}}, true);
        }
        else if (source == jbAdditionalFlashAdd) {
            // Appends the chosen path to the list, so the same file can be added twice.
            browse(jlAdditionalFlashFiles, (String[][]) null, false);
        }
        else if (source == jbAdditionalFlashRemove) {
            // An emptied list unchecks the copy option and refreshes enables, which then also
            // disables the list and its two buttons.
            listRemove(jlAdditionalFlashFiles);
            if (jlAdditionalFlashFiles.getModel().getSize() < 1) {
                if (jckCopyAdditionalFlash.isSelected())
                    jckCopyAdditionalFlash.setSelected(false);
                updateEnables();
            }
        }
        else {
            // Any other source, the checkboxes and jrbNoConfig, only needs the enabled states
            // refreshed.
            updateEnables();
        }
    }

    //*************************************************************************
    // browse()
    //*************************************************************************
    void browse(JComponent jc, String[][] filters, boolean choose) {
        FileHandler filer;
        // filters holds string pairs passed straight to FileHandler; the first pair builds it and
        // each later one is added as a choosable filter. Null or an empty array gives a plain
        // FileHandler.
        if (filters != null && filters.length > 0) {
            filer = new FileHandler(filters[0][0], filters[0][1]) ;
            for (int i = 1; i < filters.length; i++)
                filer.addChoosableFileFilter(filters[i][0], filters[i][1]);
        }
        else {
            filer = new FileHandler();
        }

        filer.setFileSelectionMode(JFileChooser.FILES_ONLY);

        int option;
        // choose true shows the dialog with a Choose button; otherwise a standard open dialog is
        // used.
        if (choose) {
            option = filer.showDialog(frame, "Choose");
            filer.setDialogType(JFileChooser.CUSTOM_DIALOG);
        }
        else {
            option = filer.showOpenDialog(frame);
        }
        File f = filer.getSelectedFile();

        // The result is used only on approval with a named file. A combo gets the path as its
        // selection, a list gets it appended, and any other component is ignored.
        if (option == JFileChooser.APPROVE_OPTION && f != null &&
            f.getName() != null) {
            if (jc instanceof JComboBox) {
                ((JComboBox) jc).getModel().setSelectedItem(f.getPath());
            }
            if (jc instanceof JList) {
                ((DefaultListModel) ((JList) jc).getModel()).addElement(f.
                        getPath());
            }
        }
    }

    //*************************************************************************
    // listRemove()
    //*************************************************************************
    void listRemove(JList jl) {
        // Removes by value, and DefaultListModel.removeElement drops the first match. With [a, b,
        // a] and the third row selected, the first a goes and the selected row stays.
        Object[] values = jl.getSelectedValues();
        for (int i = 0; i < values.length; i++)
            ((DefaultListModel) jl.getModel()).removeElement(values[i]);
    }

    //*************************************************************************
    // buildProgramPanel
    //*************************************************************************
    JPanel buildProgramPanel() {
        // Stacks the program-file section over the backup section, both stretched across the
        // width.
        JPanel main = new JPanel(new GridBagLayout());

        main.add(buildProgramFilePanel(),
                 new GridBagConstraintsCreator(0, 0, 1, 1,
                                               1.0, 1.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(10, 10, 10, 10), 0,
                                               0));
        
        main.add(buildBackupFilePanel(),
                 new GridBagConstraintsCreator(0, 1, 1, 1,
                                               1.0, 1.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(10, 10, 10, 10), 0,
                                               0));
        return main;
    }

    //*************************************************************************
    // buildProgramFilePanel
    //*************************************************************************
    JPanel buildProgramFilePanel() {
        // The checkbox spans two columns at the top, with the editable path combo and its compact
        // browse button beside each other on row 3.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(UpdatePrinterFrame.resources.getTitle("programFile")));
        jcbProgramFile.setEditable(true);
        panel.add(jckDownloadProgramFile,
                  new GridBagConstraintsCreator(0, 0, 2, 2,
                                                1.0, 1.0, GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 10, 0, 10), 0,
                                                0));
        panel.add(jcbProgramFile,
                  new GridBagConstraintsCreator(0, 3, 1, 1,
                                                1.0, 1.0, GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(5, 10, 3, 2), 0, 0));
        jbProgramBrowse.setMargin(new Insets(0, 0, 0, 0));
        panel.add(jbProgramBrowse,
                  new GridBagConstraintsCreator(1, 3, 1, 1,
                                                0.0, 0.0, GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(10, 0, 10, 10), 0, 0));
        return panel;
    }
    
    //*************************************************************************
    // buildBackupFilePanel
    //*************************************************************************
    JPanel buildBackupFilePanel() {
        // Rows run backup checkbox, path with browse button, then the two restore checkboxes, so
        // the restore options sit under the backup path they depend on.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(UpdatePrinterFrame.resources.getTitle("backupPrinter")));
        panel.add(jckBackup,
                  new GridBagConstraintsCreator(0, 0, 1, 1,
                                                1.0, 1.0, GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(5, 10, 3, 2), 0, 0));
        jcbBackupFile.setEditable(true);
        panel.add(jcbBackupFile,
                  new GridBagConstraintsCreator(0, 1, 1, 1,
                                                1.0, 1.0, GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(5, 10, 3, 2), 0, 0));
        jbBackupBrowse.setMargin(new Insets(0, 0, 0, 0));
        panel.add(jbBackupBrowse,
                  new GridBagConstraintsCreator(1, 1, 1, 1,
                                                0.0, 0.0, GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(10, 0, 10, 10), 0, 0));
        panel.add(jckRestoreConfigs,
                  new GridBagConstraintsCreator(0, 2, 1, 1,
                                                1.0, 1.0, GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(5, 10, 3, 2), 0, 0));
        panel.add(jckRestoreFlashFiles,
                  new GridBagConstraintsCreator(0, 3, 1, 1,
                                                1.0, 1.0, GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(5, 10, 3, 2), 0, 0));
        return panel;
    }
    
    //*************************************************************************
    // buildConfigPanel
    //*************************************************************************
    JPanel buildConfigPanel() {
        // The configuration tab holds only the new-settings section, at row 1.
        JPanel main = new JPanel(new GridBagLayout());
        // New Settings Panel
        main.add(buildNewSettingsPanel(),
                 new GridBagConstraintsCreator(0, 1, 1, 1,
                                               1.0, 1.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(10, 10, 10, 10), 0,
                                               0));
        return main;
    }

    //*************************************************************************
    // buildNewSettingsPanel
    //*************************************************************************
    JPanel buildNewSettingsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(UpdatePrinterFrame.resources.getTitle("newSettings")));
        jcbConfigFile.setEditable(true);
        panel.add(jckConfigOverride,
                  new GridBagConstraintsCreator(0, 0, 2, 2,
                                                1.0, 1.0, GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 10, 0, 10), 0,
                                                0));
        panel.add(jcbConfigFile,
                  new GridBagConstraintsCreator(0, 2, 1, 1,
                                                1.0, 1.0, GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(5, 10, 3, 2), 0, 0));
        jbConfigBrowse.setMargin(new Insets(0, 0, 0, 0));
        panel.add(jbConfigBrowse,
                  new GridBagConstraintsCreator(1, 2, 1, 1,
                                                0.0, 0.0, GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(10, 0, 10, 10), 0, 0));
        // jlProps and jbConfigProps share cell (0,4); the button's 200-pixel left inset puts it to
        // the right of the label text.
        panel.add(jlProps,
                new GridBagConstraintsCreator(0, 4, 1, 1,
                        1.0, 1.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(5, 10, 3, 2), 0, 0));
        panel.add(jbConfigProps, new GridBagConstraintsCreator(0, 4, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.NONE,
                        new Insets(10, 200, 10, 0), 0, 0));

        return panel;
    }

    //*************************************************************************
    // buildFlashPanel
    //*************************************************************************
    JPanel buildFlashPanel() {
        JPanel main = new JPanel(new GridBagLayout());
        // New Flash Panel
        main.add(buildNewFlashPanel(),
                 new GridBagConstraintsCreator(0, 1, 1, 1,
                                               1.0, 1.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(10, 10, 10, 10), 0,
                                               0));
        return main;
    }

    //*************************************************************************
    // buildNewFlashPanel
    //*************************************************************************
    JPanel buildNewFlashPanel() {
        // The list's scroll pane spans two columns and two rows and fills both ways; Add and
        // Remove sit to its right, anchored to the top and bottom of those rows.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(UpdatePrinterFrame.resources.getTitle("newFlash")));
        panel.add(jckCopyAdditionalFlash,
                  new GridBagConstraintsCreator(0, 0, 2, 2,
                                                1.0, 1.0, GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 10, 0, 10), 0,
                                                0));
        panel.add(new JScrollPane(jlAdditionalFlashFiles),
                  new GridBagConstraintsCreator(0, 2, 2, 2,
                                                1.0, 1.0, GridBagConstraints.WEST,
                                                GridBagConstraints.BOTH,
                                                new Insets(0, 5, 0, 0), 0, 0));
        jbAdditionalFlashAdd.setMargin(new Insets(0, 0, 0, 0));
        jbAdditionalFlashRemove.setMargin(new Insets(0, 0, 0, 0));
        panel.add(jbAdditionalFlashAdd,
                  new GridBagConstraintsCreator(2, 2, 2, 1,
                                                0.0, 0.0, GridBagConstraints.NORTH,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(0, 0, 0, 0), 0, 0));
        panel.add(jbAdditionalFlashRemove,
                  new GridBagConstraintsCreator(2, 3, 2, 1,
                                                0.0, 0.0, GridBagConstraints.SOUTH,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    /**
     * Nested dialog for nine configuration slots, 0 being the factory default and 1 to 8 coming
     * from the data model: a download checkbox and a power-up radio per slot. It reads and writes
     * the outer upd directly; the model only supplies names and which slots loaded.
     */
    class ConfigSettingsDialog extends BaseDialog implements ActionListener, PmaCfgTokens {

        private ResourceHandler resources = ProductFrame.resources;
        private JPanel controlPanel = new JPanel(new GridBagLayout());
        
        /**
         * Indexed by slot 0 to 8; rbIsPwrUpState tracks the radio selection so a click on the
         * selected radio can turn it off.
         */
        private final JCheckBox[] cbDownload = new JCheckBox[9];
        private final JRadioButton[] rbIsPwrUp = new JRadioButton[9];
        private final boolean [] rbIsPwrUpState = new boolean[9];
        private PmaCfgDataModel dm;

        public ConfigSettingsDialog(JFrame downloadFrame, PmaCfgDataModel dataModel) {
            super(downloadFrame, ProductFrame.resources.getTitle("configDownloadSettings"), 
                    new String[]{"ok", "cancel"});

            // The constructor only stores the model; init builds all the controls.
            dm = dataModel;

        }

        public void init() {

            setResizable(false);

            // A value outside 0 to 8, such as -1 from apply, preselects no radio.
            int powerUpConfig =upd.selectedPwrUpNum;
                        
            // radio buttons act as a group that can also be fully deselected
            ActionListener radioButtonListener = new ActionListener() {
                // Toggle logic: clicking radio 3 while its state is false clears all nine and
                // selects 3; clicking it again gives newState false and leaves none selected.
                public void actionPerformed(ActionEvent e) {
                    int cfgNum = Integer.parseInt(e.getActionCommand());
                    boolean newState = !rbIsPwrUpState[cfgNum];
                    for (int i = 0; i < rbIsPwrUp.length; i++) {
                        rbIsPwrUp[i].setSelected(false);
                        rbIsPwrUpState[i] = false;
                    }
                    rbIsPwrUp[cfgNum].setSelected(newState);
                    rbIsPwrUpState[cfgNum] = newState;
                }
            };

            controlPanel.add(new JLabel(resources.getLabel("name") + ":"),
                    new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(6, 12, 0, 0), 0, 0));
            controlPanel.add(new JLabel(resources.getLabel("download") + ":"),
                    new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(6, 6, 0, 0), 0, 0));
            controlPanel.add(new JLabel(resources.getLabel("powerUp") + ":"),
                    new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.BOTH,
                            new Insets(6, 12, 0, 12), 0, 0));

            for (int i=0; i < 9; i++) {

                cbDownload[i] = new JCheckBox();
                cbDownload[i].setActionCommand("" + i);
            	rbIsPwrUp[i] = new JRadioButton();

            	rbIsPwrUp[i].addActionListener(radioButtonListener);
                rbIsPwrUp[i].setActionCommand("" + i);
                
                // rbIsPwrUpState starts all false, even for this preselected radio, so the first
                // click on it keeps it selected and a second click clears it.
                if (i == powerUpConfig) {
                    rbIsPwrUp[i].setSelected(true);
                }

                JLabel cfgLabel;
                // Slot 0 is always enabled and takes its checkbox from configsToDownload.
                if (i == 0) {
                    cfgLabel = new JLabel(resources.getLabel("factoryDefault"));
                    cbDownload[i].setSelected(upd.configsToDownload[i]);
                }
                else {
                    // Slots 1 to 8 read cfgname[i-1]. A loaded slot shows its name, or its number
                    // padded with spaces; an unloaded one shows it in brackets, greyed, with its
                    // checkbox disabled and cleared.
                    if(dm.configLoaded[i]) {
                        if (dm.cfgname[i-1] == null) {
                            cfgLabel = new JLabel(" " + i + " ");
                        } else {
                            cfgLabel = new JLabel(dm.cfgname[i-1]);
                        }
                        cbDownload[i].setSelected(upd.configsToDownload[i]);
                    } else {
                        if (dm.cfgname[i-1] == null) {
                            cfgLabel = new JLabel("[" + i + "]");
                        } else {
                            cfgLabel = new JLabel("[" + dm.cfgname[i-1] + "]");
                        }
                        cfgLabel.setEnabled(false);
                        cbDownload[i].setEnabled(false);
                        cbDownload[i].setSelected(false);

                    }
                }
                cfgLabel.setForeground(Color.black);
                controlPanel.add(cfgLabel, new GridBagConstraintsCreator(0, i+1, 1, 1,
                        0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(6, 12, 0, 12), 0, 0));
                controlPanel.add(cbDownload[i], new GridBagConstraintsCreator(1, i+1,
                        1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(6, 24, 0, 12),
                        0, 0));
                controlPanel.add(rbIsPwrUp[i], new GridBagConstraintsCreator(2, i+1, 1, 1,
                        0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(6, 12, 0, 12), 0, 0));
            }
            controlPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
                    resources.getLabel("configurations")));

            addControl(controlPanel, "Center");

            pack();
        }

        /**
         * Hides and disposes, so each Properties click builds a fresh ConfigSettingsDialog.
         */
        void close() {
            setVisible(false);
            dispose();
        }

        void apply() {
            // Starts at -1 so that, with no radio selected, -1 is stored; otherwise the selected
            // index is stored, and the toggle listener keeps at most one selected.
            upd.selectedPwrUpNum = -1;
            for (int i = 0; i < 9; i++) {
                // An unloaded slot's checkbox was cleared in init, so it is recorded as false
                // here.
                upd.configsToDownload[i] = cbDownload[i].isSelected();
                if (rbIsPwrUp[i].isSelected()) {
                	upd.selectedPwrUpNum = (short) i;
                }
            }
            // Set on every ok, whether or not anything changed.
            upd.configSettingsModified = true;
        }

        /**
         * Only ok and cancel are acted on; ok applies before closing, so the values reach upd
         * before the dialog is disposed.
         */
        public void actionPerformed(ActionEvent e) {
            JButton b = (JButton) e.getSource();
            if (b.getActionCommand().equals("cancel")) {
                close();
            } else if (b.getActionCommand().equals("ok")) {
                apply();
                close();
            }

        }

    }

}
