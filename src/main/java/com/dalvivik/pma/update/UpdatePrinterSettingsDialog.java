/*
 * Edits the update settings of one printer, which are held in an Updateable that every part of
 * this dialog reads and writes directly. The constructor builds the widgets. loadValues then
 * copies the current settings into them, and updateSummary renders an HTML summary. Button actions
 * and focus loss on the backup field rebuild that summary, and OK writes the widget values back
 * through saveValues. Two inner dialogs edit further fields of the same Updateable:
 * ConfigSettingsDialog edits per-configuration download flags and the power-up choice, from a data
 * model parsed off the selected configuration file, and FlashDestinationDialog edits per-user-file
 * destinations. The parsed model is cached in upd.previousDataModel and is reparsed only when a
 * different file is chosen.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.cfg.PmaCfgDataModel;
import com.dalvivik.pma.cfg.PmaCfgFileAccess;
import com.dalvivik.pma.cfg.PmaCfgTokens;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.DownloadFileUtils;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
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

public class UpdatePrinterSettingsDialog extends JDialog implements ActionListener, FocusListener {

   /**
    * Action commands that actionPerformed dispatches on; each widget gets its command in init, so
    * a string here must stay unique among them.
    */
   private static final String COMMAND_OK             = "OK";
   private static final String COMMAND_CANCEL         = "CANCEL";
   private static final String COMMAND_ARCHIVE_FILE   = "ARCHIVE_FILE";
   private static final String COMMAND_ARCHIVE_BROWSE = "ARCHIVE_BROWSE";
   private static final String COMMAND_ARCHIVE_ENABLE = "ARCHIVE_ENABLE";
   private static final String COMMAND_CONFIG_SETTINGS = "CONFIG_SETTINGS";
   private static final String COMMAND_CONFIG_FILE    = "CONFIG_FILE";
   /**
    * Command of the flash destination button, even though its text differs from the constant's
    * name.
    */
   private static final String COMMAND_FLASH_DEST     = "USER_FILE_DEST";

   private JPanel mainPanel = new JPanel();
   private Border mainPanelBorder;
   private BorderLayout mainPanelLayout = new BorderLayout();
   private JPanel summaryPanel = new JPanel();
   private Border summaryPanelBorder;
   private TitledBorder summaryPanelBorder_Title;
   private BorderLayout summaryPanelLayout = new BorderLayout();
   private JPanel lowerPanel = new JPanel();
   private BorderLayout lowerPanelLayout = new BorderLayout();
   private JPanel configPanel = new JPanel();
   private Border configPanelBorder;
   private TitledBorder configPanelBorder_Title;
   private BorderLayout configPanelLayout = new BorderLayout();
   private JPanel configComboPanel = new JPanel();
   private BorderLayout configComboPanelLayout = new BorderLayout();
   private JPanel flashDestPanel = new JPanel();
   private Border flashDestBorder;
   private TitledBorder flashDestBorder_Title;
   private BorderLayout flashDestPanelLayout = new BorderLayout();
   private JPanel flashDestMsgPanel = new JPanel();
   private BorderLayout flashDestMsgPanelLayout = new BorderLayout();
   private JPanel archivePanel = new JPanel();
   private Border archivePanelBorder;
   private BorderLayout archivePanelLayout = new BorderLayout();
   private JPanel archiveFilePanel = new JPanel();
   private BorderLayout archiveFilePanelLayout = new BorderLayout();
   private JPanel archiveTextPanel = new JPanel();
   private BorderLayout archiveTextPanelLayout = new BorderLayout();
   private JPanel buttonPanel = new JPanel();
   private Border buttonPanelBorder;
   private BorderLayout buttonPanelLayout = new BorderLayout();
   private JPanel rightButtonPanel = new JPanel();
   private GridLayout rightButtonPanelLayout = new GridLayout();
   private JScrollPane summaryScrollPane = new JScrollPane();
   private JEditorPane summaryTextPane = new JEditorPane();
   private JComboBox configComboBox = new JComboBox();
   private JButton configSettingsButton = new JButton();
   private JButton flashDestButton = new JButton();
   private JTextField flashDestRow1TextField = new JTextField();
   private JTextField flashDestRow2TextField = new JTextField();
   private JCheckBox archiveCheckBox = new JCheckBox();
   private JTextField archiveTextField = new JTextField();
   private JButton archiveBrowseButton = new JButton();
   private JButton okButton = new JButton();
   private JButton cancelButton = new JButton();

   /**
    * Parent frame, reused as the owner of the progress, error, file chooser and inner dialogs.
    */
   private JFrame frame = null;
   /**
    * Shared update settings: loaded into the widgets, rendered in the summary and written back by
    * saveValues and by both inner dialogs.
    */
   private Updateable upd;
   /**
    * When false, the archive panel is never added and the summary omits the backup line, although
    * saveValues still copies the checkbox state.
    */
   private boolean archiveFlag = false;
   /**
    * Configuration file whose settings were last requested; a different selection clears
    * upd.readConfigSettings so the file is parsed again instead of reusing upd.previousDataModel.
    */
   private String prevCfgFileName = "";

/**
 * @param f JFrame
 * @param p Updateable
 */
public UpdatePrinterSettingsDialog(JFrame f, Updateable p)
{
   // Defaults to showing the archive widgets.
   this(f, p, true);
}

/**
 * @param f JFrame
 * @param p Updateable
 * @param archive flag to switch on/off the archive widget
 */
public UpdatePrinterSettingsDialog(JFrame f, Updateable p, boolean archive)
{
   // The parent frame becomes the owner, so this dialog is tied to it.
   super(f);

   frame = f;
   upd   = p;
   archiveFlag = archive;

   // A failure while building the layout is only printed, so construction continues with whatever
   // widgets were set up.
   try
   {
      init(f);
   }
   catch(Exception ex)
   {
      ex.printStackTrace();
   }

   // Values are loaded after init because the combo box and text fields must exist; the summary is
   // built last so it reflects the loaded values.
   loadValues();
   updateSummary();
}

/**
 * @param f JFrame
 * @exception java.lang.Exception
 */
private void init(JFrame f) throws Exception
{
   String summaryText =
      "<html><b>Backup: <font color=#0000CF>Yes</font></b><br>"
      + "    &nbsp;&nbsp;&nbsp;&nbsp;File: "
      + "<b><tt><font color=#0000CF>Printer.bak</font></tt></b><br>"
      + "<b>Download Program File: <font color=#0000CF>Yes</font></b><br>"
      + "    &nbsp;&nbsp;&nbsp;&nbsp;File: "
      + "<b><tt><font color=#0000CF>Program.prg</font></tt></b><br>"
      + "    &nbsp;&nbsp;&nbsp;&nbsp;Restore User Files: "
      + "<b><font color=#0000CF>Yes</font></b><br>"
      + "    &nbsp;&nbsp;&nbsp;&nbsp;Restore Configuration: "
      + "<b><font color=#0000CF>Yes</font></b><br>"
      + "<b>Download User Files: <font color=#0000CF>Yes</font></b><br>"
      + "    &nbsp;&nbsp;&nbsp;&nbsp;"
      + "<b><tt><font color=#0000CF>userfile1.xyz</font></tt></b><br>"
      + "    &nbsp;&nbsp;&nbsp;&nbsp;"
      + "<b><tt><font color=#0000CF>userfile2.xyz</font></tt></b><br>"
      + "    &nbsp;&nbsp;&nbsp;&nbsp;"
      + "<b><tt><font color=#0000CF>userfile3.xyz</font></tt></b><br>"
      + "<b>Download Configuration: <font color=#0000CF>Yes</font></b><br>"
      + "    &nbsp;&nbsp;&nbsp;&nbsp;File: <b><tt><font color=#0000CF>"
      + "config.cfg</font></tt></b></html>";

   // The pane renders the HTML string from constructSummary; it starts empty and is filled by
   // updateSummary after loadValues.
   summaryTextPane.setContentType("text/html");
   summaryTextPane.setEditable(false);
   summaryTextPane.setText("");

   // Only the height is fixed at 240 pixels, so the width still follows the layout.
   Dimension dim = summaryTextPane.getPreferredSize();
   dim.height = 240;
   summaryTextPane.setPreferredSize(dim);

   summaryScrollPane.getViewport().add(summaryTextPane, null);

   summaryPanelBorder = BorderFactory.createEtchedBorder(Color.white,
      new Color(148, 145, 140));

   summaryPanelBorder_Title = new TitledBorder(summaryPanelBorder, ResourceHandler.getLabelText("summary"));
   summaryPanel.setBorder(summaryPanelBorder_Title);
   summaryPanel.setLayout(summaryPanelLayout);
   summaryPanel.setOpaque(false);
   summaryPanel.add(summaryScrollPane, BorderLayout.CENTER);

   // Selecting a file in the combo only triggers a summary refresh; the selection is stored into
   // upd on OK.
   configComboBox.setActionCommand(COMMAND_CONFIG_FILE);
   configComboBox.addActionListener(this);
   configComboBox.setToolTipText(ResourceHandler.getTooltipText("selectDownloadConfig"));
   configComboPanel.setLayout(configComboPanelLayout);
   configComboPanel.setOpaque(false);
   configComboPanel.add(configComboBox, BorderLayout.NORTH);

   configSettingsButton.setText(ResourceHandler.getTitleText("settingsTab"));
   configSettingsButton.setActionCommand(COMMAND_CONFIG_SETTINGS);
   configSettingsButton.addActionListener(this);
   configSettingsButton.setToolTipText(ResourceHandler.getTooltipText("customizeDownloadConfigs"));

   configPanelBorder_Title = new TitledBorder(BorderFactory
                                              .createEtchedBorder(
         Color.white, new Color(148, 145, 140)), ResourceHandler.getTitleText("configDownload"));
   configPanelBorder = BorderFactory.createCompoundBorder(
      configPanelBorder_Title, BorderFactory.createEmptyBorder(8, 8, 8, 8));
   configPanelLayout.setHgap(8);
   configPanel.setBorder(configPanelBorder);
   configPanel.setLayout(configPanelLayout);
   configPanel.setOpaque(false);
   configPanel.add(configSettingsButton, BorderLayout.EAST);
   configPanel.add(configComboPanel, BorderLayout.CENTER);

   flashDestButton.setText(ResourceHandler.getLabelText("destination"));
   flashDestButton.setActionCommand(COMMAND_FLASH_DEST);
   flashDestButton.addActionListener(this);
   flashDestButton.setToolTipText(ResourceHandler.getTooltipText("customizeUserFileDownloadDestination"));

   // disable the flash destination button if no user files to download
   if (!upd.copyAdditionalFlash)
   {
      flashDestButton.setEnabled(false);
   }

   flashDestRow1TextField.setText(UpdatePrinterFrame.resources.getMessage("destBtnLine1"));
   flashDestRow1TextField.setOpaque(false);
   flashDestRow1TextField.setEditable(false);
   flashDestRow1TextField.setBorder(BorderFactory.createEmptyBorder());

   flashDestRow2TextField.setText(UpdatePrinterFrame.resources.getMessage("destBtnLine2"));
   flashDestRow2TextField.setOpaque(false);
   flashDestRow2TextField.setEditable(false);
   flashDestRow2TextField.setBorder(BorderFactory.createEmptyBorder());

   flashDestMsgPanel.setBorder(BorderFactory.createEmptyBorder());
   flashDestMsgPanel.setLayout(flashDestMsgPanelLayout);
   flashDestMsgPanel.setOpaque(false);
   flashDestMsgPanel.add(flashDestRow1TextField, BorderLayout.NORTH);
   flashDestMsgPanel.add(flashDestRow2TextField, BorderLayout.SOUTH);

   flashDestBorder_Title = new TitledBorder(
      BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), 
      ResourceHandler.getTitleText("flashDestinations"));
   flashDestBorder = BorderFactory.createCompoundBorder(flashDestBorder_Title,
      BorderFactory.createEmptyBorder(8, 8, 8, 8));
   flashDestPanelLayout.setHgap(8);
   flashDestPanel.setBorder(flashDestBorder);
   flashDestPanel.setLayout(flashDestPanelLayout);
   flashDestPanel.setOpaque(false);
   flashDestPanel.add(flashDestButton, BorderLayout.CENTER);
   flashDestPanel.add(flashDestMsgPanel, BorderLayout.EAST);

   archiveCheckBox.setText(ResourceHandler.getLabelText("backupPrinter"));
   archiveCheckBox.setActionCommand(COMMAND_ARCHIVE_ENABLE);
   archiveCheckBox.addActionListener(this);
   archiveCheckBox.setToolTipText(ResourceHandler.getTooltipText("selectBackupPrinter"));

   // Enter in the field and focus loss both refresh the summary, so typed backup paths appear
   // without pressing a button.
   archiveTextField.setActionCommand(COMMAND_ARCHIVE_FILE);
   archiveTextField.addActionListener(this);
   archiveTextField.addFocusListener(this);
   archiveTextField.setToolTipText(ResourceHandler.getTooltipText("selectBackupFile"));
   archiveTextPanel.setLayout(archiveTextPanelLayout);
   archiveTextPanel.setOpaque(false);
   archiveTextPanel.add(archiveTextField, BorderLayout.NORTH);

   archiveBrowseButton.setText(ResourceHandler.getLabelText("browse"));
   archiveBrowseButton.setActionCommand(COMMAND_ARCHIVE_BROWSE);
   archiveBrowseButton.addActionListener(this);
   archiveBrowseButton.setToolTipText(ResourceHandler.getTooltipText("browseBackupFile"));

   archiveFilePanelLayout.setHgap(8);
   archiveFilePanel.setLayout(archiveFilePanelLayout);
   archiveFilePanel.setOpaque(false);
   archiveFilePanel.add(archiveBrowseButton, BorderLayout.EAST);
   archiveFilePanel.add(archiveTextPanel, BorderLayout.CENTER);

   archivePanelBorder = BorderFactory.createCompoundBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), ResourceHandler.getLabelText("Archive")), BorderFactory.createEmptyBorder(8, 8, 8, 8));

   archivePanelLayout.setVgap(8);
   archivePanel.setBorder(archivePanelBorder);
   archivePanel.setLayout(archivePanelLayout);
   archivePanel.setOpaque(false);
   archivePanel.add(archiveCheckBox, BorderLayout.NORTH);
   archivePanel.add(archiveFilePanel, BorderLayout.CENTER);

   lowerPanelLayout.setVgap(8);
   lowerPanel.setLayout(lowerPanelLayout);
   lowerPanel.setOpaque(false);
   // lowerPanel uses a BorderLayout: configuration on top, flash destinations on the left and
   // archive in the centre. The optional groups simply leave their region empty when absent.
   lowerPanel.add(configPanel, BorderLayout.NORTH);

   // show flash destination group if external flash kit is installed
   if (upd.printerProperties.efcInstalled)
   {
      lowerPanel.add(flashDestPanel, BorderLayout.WEST);
   }

   // show the archive group only if it is allowed through archiveFlag
   if (archiveFlag)
   {
      lowerPanel.add(archivePanel, BorderLayout.CENTER);
   }

   mainPanelBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
   mainPanelLayout.setVgap(8);
   mainPanel.setBorder(mainPanelBorder);
   mainPanel.setLayout(mainPanelLayout);
   mainPanel.setOpaque(false);
   mainPanel.add(lowerPanel, BorderLayout.SOUTH);
   mainPanel.add(summaryPanel, BorderLayout.CENTER);
   okButton.setText(ResourceHandler.getLabelText("ok"));
   okButton.setActionCommand(COMMAND_OK);
   okButton.addActionListener(this);
   cancelButton.setText(ResourceHandler.getLabelText("cancel"));
   cancelButton.setActionCommand(COMMAND_CANCEL);
   cancelButton.addActionListener(this);
   rightButtonPanelLayout.setHgap(8);
   rightButtonPanel.setLayout(rightButtonPanelLayout);
   rightButtonPanel.setOpaque(false);
   rightButtonPanel.add(okButton, null);
   rightButtonPanel.add(cancelButton, null);
   buttonPanelBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
   buttonPanel.setBorder(buttonPanelBorder);
   buttonPanel.setLayout(buttonPanelLayout);
   buttonPanel.setOpaque(false);
   buttonPanel.add(rightButtonPanel, BorderLayout.EAST);
   getContentPane().add(buttonPanel, BorderLayout.SOUTH);
   getContentPane().add(mainPanel, BorderLayout.CENTER);

   // The title appends the printer name in brackets to the localized prefix.
   setTitle(ResourceHandler.getTitleText("updatePropertiesFor") + " [" + upd.printerProperties.getName() + "]");

   // pack computes the preferred height; the width is then forced to the parent frame's width.
   pack();
   setSize(f.getWidth(), getHeight());
   validate();

   // let's position the dialog in the middle of the screen
   Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
   // The size is clamped to the screen so the centring offsets below never go negative. For
   // example, on a 1920x1080 screen an 800x600 dialog is placed at (560, 240).
   Dimension frameSize  = getSize();

   if (frameSize.height > screenSize.height)
   {
      frameSize.height = screenSize.height;
   }

   if (frameSize.width > screenSize.width)
   {
      frameSize.width = screenSize.width;
   }

   setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
}

/**
 * actionPerformed
 *
 * @param e ActionEvent
 */
public void actionPerformed(ActionEvent e)
{

   // Every branch falls through to updateSummary at the end, so any action, including the no-op
   // ones, refreshes the summary.
   String commandString = e.getActionCommand();

   if (commandString.equals(COMMAND_OK))
   {
      // OK stores values before hiding; Cancel only hides, leaving upd as the inner dialogs may
      // already have changed it.
      saveValues();
      setVisible(false);
   }
   else if (commandString.equals(COMMAND_CANCEL))
   {
      setVisible(false);
   }
   else if (commandString.equals(COMMAND_CONFIG_SETTINGS))
   {
      // Nothing happens unless a non-empty configuration file is selected.
      final String configFileName = (String) configComboBox.getModel().getSelectedItem();

      if ((configFileName != null) && (configFileName.length() > 0))
      {
         // Choosing the same file again reuses the model already parsed into
         // upd.previousDataModel; a new file forces a reload.
         if(!prevCfgFileName.equals(configFileName)) {
            upd.readConfigSettings = false;
            prevCfgFileName = configFileName;
         }
         // Loading and showing the settings dialog run off the event thread, so this handler
         // returns at once.
         new Thread()
         {
            public void run()
            {
               boolean success = false;
               if(!upd.readConfigSettings) {
                  // The dialog from createDialog is modal, so it is shown from its own thread;
                  // otherwise setVisible would block the loader until closed. It is hidden again
                  // once parsing ends.
                  JOptionPane mp = new JOptionPane(UpdatePrinterFrame.resources.getMessage("loadSettings"), JOptionPane.INFORMATION_MESSAGE);
                  final JDialog d = mp.createDialog(frame, ""); //$NON-NLS-1$

                  new Thread()
                  {
                     public void run()
                     {
                        d.setVisible(true);
                     }
                  }.start();

              // The old model is disposed before a new one replaces it, so only one parsed model
              // is kept in upd.
              if(upd.previousDataModel != null) {
                 upd.previousDataModel.dispose();
                 upd.previousDataModel = null;
              }

                  upd.previousDataModel = new PmaCfgDataModel();

                  File f = new File(configFileName);
                  File cfgFile = null;
                  // For a zip archive, the entry "ptrConfigs.cfg" is extracted and parsed. If the
                  // file is not a zip, or extraction fails or yields nothing, the chosen file
                  // itself is parsed.
                  if(PpmUtils.isZipFile(f)) {
                     try {
                        ZipFile zipFile = new ZipFile(f);
                        cfgFile = PpmUtils.getFileFromZip(zipFile, "ptrConfigs.cfg");
                     } catch(IOException e) {
                        System.out.println("Error reading Zip file => "+ e.getMessage());
                     }
                  }
                  if(cfgFile == null) {
                     cfgFile = f;
                  }

                  // open may return raw data for parseRaw; when it returns null, the file is read
                  // through PmaCfgFileAccess instead. Either path fills upd.previousDataModel and
                  // reports success.
                  byte[][] data = upd.previousDataModel.open(cfgFile);


                  if(data != null) {
                     success = upd.previousDataModel.parseRaw(data);
                  } else {
                     success = PmaCfgFileAccess.getAccess().readCfgs(cfgFile, upd.previousDataModel);
                  }
                  // A file extracted from the zip is deleted afterwards. The user's own chosen
                  // configuration file is kept.
                  if(cfgFile != f) {
                     cfgFile.delete();
                  }
                  d.setVisible(false);

                  // On success, each configuration that the file actually contains is preselected
                  // for download and the others are deselected. The file's power-up configuration
                  // becomes the selection, and readConfigSettings marks the model as current.
                  if(success) {
                     for(int i = 0; i < upd.previousDataModel.configLoaded.length; i++) {
                        if(upd.previousDataModel.configLoaded[i]) {
                           upd.configsToDownload[i] = true;
                        } else {
                           upd.configsToDownload[i] = false;
                        }
                     }
                     upd.selectedPwrUpNum = upd.previousDataModel.powerUpConfig;
                     upd.readConfigSettings = true;
                  } else {
                     // On failure an error is shown and readConfigSettings stays false, so the
                     // next request retries the load.
                     JOptionPane.showMessageDialog(UpdatePrinterSettingsDialog.this.frame, UpdatePrinterFrame.resources.getMessage("loadSettingError"), UpdatePrinterFrame.resources.getTitle("loadError"), JOptionPane.ERROR_MESSAGE);
                  }
               }
               // The settings dialog opens whether or not loading succeeded, working on whatever
               // model upd.previousDataModel now holds.
               ConfigSettingsDialog csd = new ConfigSettingsDialog(frame, upd.previousDataModel);
               DialogManager.centerToParent(frame, csd);
               csd.setVisible(true);
            }
         }.start();
      }
   }
   else if (commandString.equals(COMMAND_FLASH_DEST))
   {
      // The destination dialog is opened from a separate thread, as is the configuration settings
      // dialog; its apply refreshes this dialog's summary.
      new Thread()
      {
         public void run()
         {
            FlashDestinationDialog fdd = new FlashDestinationDialog(frame,
               upd.flashUrls);
            DialogManager.centerToParent(frame, fdd);
            fdd.setVisible(true);
         }
      }.start();
   }
   else if (commandString.equals(COMMAND_ARCHIVE_ENABLE))
   {
      // nothing to do
   }
   else if (commandString.equals(COMMAND_ARCHIVE_BROWSE))
   {
      // Restricts the chooser to the "par" filter and writes the chosen path into the backup text
      // field.
      browse(archiveTextField, new String[][] {
               { "par", "Printer Archive" }
      }, true);
   }
   else if (commandString.equals(COMMAND_CONFIG_FILE))
   {
      // nothing to do
   }
   else
   {
      System.out.println("Unknown Command: " + commandString);
   }

   updateSummary();
}

/**
 * focusGained
 *
 * @param e FocusEvent
 */
public void focusGained(FocusEvent e)
{
}

/**
 * focusLost
 *
 * @param e FocusEvent
 */
public void focusLost(FocusEvent e)
{
   // Focus loss on the backup field re-renders the summary with the text typed so far.
   updateSummary();
}

/**
 * loadValues
 */
void loadValues()
{

   // The backup widgets are filled only when a program file is set; otherwise they keep their
   // defaults.
   if (upd.software != null)
   {
      archiveCheckBox.setSelected(upd.saveBackup);
      archiveTextField.setText(upd.backup);
   }

   if (upd.configuration != null)
   {
      // Every known configuration name is added to the combo before the stored configuration is
      // selected.
      for (int i = 0; i < upd.configList.length; i++)
      {
         configComboBox.addItem(upd.configList[i].name);
      }

      // The selection is set on the model directly; the default combo model accepts a value that
      // is not among the listed names, so the stored path still shows.
      configComboBox.getModel().setSelectedItem(upd.configuration);
   }
}

/**
 * saveValues
 */
void saveValues()
{
   String sw = null; 
   int swType = 0;

   // The backup flag is always stored, but the backup path is copied only when a program file will
   // be downloaded.
   upd.saveBackup = archiveCheckBox.isSelected();

   if (upd.downloadProgramFile)
   {
      if (archiveTextField.getText() != null)
      {
         upd.backup = archiveTextField.getText();
      }
   }

   // The configuration choice is stored only when new settings are to be downloaded.
   if (upd.useNewSettings)
   {
      // With no selection the stored configuration is left as it is.
      if ((configComboBox.getModel().getSelectedItem() != null)
             && (((String) configComboBox.getModel().getSelectedItem()).length() > 0))
      {
         upd.configuration = (String) configComboBox.getModel().getSelectedItem();

         // derive filetype from the file name
         int type = DownloadFileUtils.getFileType(upd.configuration);

         if ((type == 4)
                || (type == 5))
         {
            upd.configurationType = (type == 4)
                                    ? 1
                                    : 2;
         }
      }
   }
}

/**
 * updateSummary
 */
void updateSummary()
{
   // Replaces the whole pane content, so the summary is always rebuilt from current state rather
   // than patched.
   summaryTextPane.setText(constructSummary());
}

/**
 * @param jc JComponent
 * @param filters String[][]
 * @param choose boolean
 */
void browse(JComponent jc, String[][] filters, boolean choose)
{

   // The first filter pair goes to the constructor and any further pairs become extra choosable
   // filters; null or empty filters give a chooser without filters.
   FileHandler filer;

   if ((filters != null) && (filters.length > 0))
   {
      filer = new FileHandler(filters[0][0], filters[0][1]);

      for (int i = 1; i < filters.length; i++)
      {
         filer.addChoosableFileFilter(filters[i][0], filters[i][1]);
      }
   }
   else
   {
      filer = new FileHandler();
   }

   filer.setFileSelectionMode(JFileChooser.FILES_ONLY);

   int option;

   // With choose set, the dialog uses "Choose" as its approve text; otherwise a standard open
   // dialog is used.
   if (choose)
   {
      option = filer.showDialog(frame, "Choose");
      filer.setDialogType(JFileChooser.CUSTOM_DIALOG);
   }
   else
   {
      option = filer.showOpenDialog(frame);
   }

   File f = filer.getSelectedFile();

   // A path is written only on approval of an actual file. Cancel or no selection leaves the
   // component unchanged.
   if ((option == JFileChooser.APPROVE_OPTION) && (f != null)
          && (f.getName() != null))
   {
      // The path goes into whichever component type was passed. A JList is assumed to use a
      // DefaultListModel, and the path is appended rather than replacing anything.
      if (jc instanceof JComboBox)
      {
         ((JComboBox) jc).getModel().setSelectedItem(f.getPath());
      }

      if (jc instanceof JList)
      {
         ((DefaultListModel) ((JList) jc).getModel()).addElement(f.getPath());
      }

      if (jc instanceof JTextField)
      {
         ((JTextField) jc).setText(f.getPath());
      }
   }
}

/**
 * constructSummary
 *
 * @return String
 */
String constructSummary()
{

   // Without update settings only a message is shown instead of the summary.
   if (upd == null)
   {
      return "<html>" + ResourceHandler.getMessageText("missingUpdateProperties</html>");
   }

   StringBuffer buffer = new StringBuffer();

   buffer.append("<html>");

   // The backup section is read from the live checkbox and text field rather than from upd, so
   // unsaved edits show at once. The path line appears only when it is not blank.
   if (archiveFlag)
   {
      buffer.append("<b>" + ResourceHandler.getLabelText("backup2") + ": </b>");

      boolean saveBackup = archiveCheckBox.isSelected();

      if (saveBackup)
      {
         buffer.append("<b><font color=#0000CF>" + ResourceHandler.getLabelText("yes") + "</font></b>");

         String backupFile = archiveTextField.getText();

         if ((backupFile != null) && !backupFile.trim().equals(""))
         {
            buffer.append("<br>");
            buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;" + ResourceHandler.getLabelText("file") + ": "
                          + "<b><tt><font color=#0000CF>");
            buffer.append(backupFile);
            buffer.append("</font></tt></b>");
         }
      }
      else
      {
         buffer.append("<b><font color=#0000CF>" + ResourceHandler.getLabelText("no") + "</font></b>");
      }

      buffer.append("<br>");
   }

   // The program file section comes from upd. The restore lines appear only when the program file
   // will be downloaded.
   buffer.append("<b>" + ResourceHandler.getLabelText("downloadProgramFile") + ": </b>");

   if (upd.downloadProgramFile)
   {
      buffer.append("<b><font color=#0000CF>" + ResourceHandler.getLabelText("yes") + "</font></b>");
   }
   else
   {
      buffer.append("<b><font color=#0000CF>" + ResourceHandler.getLabelText("no") + "</font></b>");
   }

   buffer.append("<br>");

   if ((upd.software != null) && !upd.software.trim().equals(""))
   {
      buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;" + ResourceHandler.getLabelText("file") + ": "
                    + "<b><tt><font color=#0000CF>");
      buffer.append(upd.software);
      buffer.append("</font></tt></b>");
      buffer.append("<br>");
   }

   if (upd.downloadProgramFile)
   {
      buffer.append("    &nbsp;&nbsp;&nbsp;&nbsp;" + ResourceHandler.getLabelText("restoreUserFiles") + ": ");

      if (upd.restoreFlashFiles)
      {
         buffer.append("<b><font color=#0000CF>" + ResourceHandler.getLabelText("yes") + "</font></b>");
      }
      else
      {
         buffer.append("<b><font color=#0000CF>" + ResourceHandler.getLabelText("no") + "</font></b>");
      }

      buffer.append("<br>");
      buffer.append("    &nbsp;&nbsp;&nbsp;&nbsp;" + ResourceHandler.getLabelText("restoreConfiguration") + ": ");

      if (upd.restoreConfigs)
      {
         buffer.append("<b><font color=#0000CF>" + ResourceHandler.getLabelText("yes") + "</font></b>");
      }
      else
      {
         buffer.append("<b><font color=#0000CF>" + ResourceHandler.getLabelText("no") + "</font></b>");
      }

      buffer.append("<br>");
   }

   buffer.append("<b>" + ResourceHandler.getLabelText("downloadUserFiles") + ": </b>");

   if (upd.copyAdditionalFlash)
   {
      buffer.append("<b><font color=#0000CF>" + ResourceHandler.getLabelText("yes") + "</font></b>");
   }
   else
   {
      buffer.append("<b><font color=#0000CF>" + ResourceHandler.getLabelText("no") + "</font></b>");
   }

   buffer.append("<br>");

   // User files are numbered from 1. When the flash kit is installed, each file also gets a
   // destination line: value 2 shows "emcName", 3 "multipleFilesToPF", 4 "multipleFilesToEMC", 5
   // "bothMemories", and any other value "ptrFlash".
   for (int i = 0; i < upd.flashUrls.length; i++)
   {
      buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;" + (i + 1));
      buffer.append(": <b><tt><font color=#0000CF>");
      buffer.append(upd.flashUrls[i].toString());
      buffer.append("</font></tt></b><br>");

      if (upd.printerProperties.efcInstalled)
      {
         buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;");
         buffer.append(ResourceHandler.getLabelText("destination") + ": <b><tt><font color=#0000CF>");
         if (upd.flashFileDest[i] == 2)
         {
            buffer.append(UpdatePrinterFrame.resources.getLabel("emcName"));
         }
         else if (upd.flashFileDest[i] == 3)
         {
            buffer.append(UpdatePrinterFrame.resources.getLabel("multipleFilesToPF"));
         }
         else if (upd.flashFileDest[i] == 4)
         {
            buffer.append(UpdatePrinterFrame.resources.getLabel("multipleFilesToEMC"));
         }
         else if (upd.flashFileDest[i] == 5)
         {
            buffer.append(UpdatePrinterFrame.resources.getLabel("bothMemories"));
         }
         else
         {
            buffer.append(UpdatePrinterFrame.resources.getLabel("ptrFlash"));
         }
         buffer.append("</font></tt></b><br>");
      }
   }

   // The configuration section shows the download flag from upd but the file name from the combo's
   // current selection. For example, picking a new file updates the shown name before OK stores
   // it.
   buffer.append("<b>" + ResourceHandler.getLabelText("downloadConfiguration") + ": </b>");

   if (upd.useNewSettings)
   {
      buffer.append("<b><font color=#0000CF>" + ResourceHandler.getLabelText("yes") + "</font></b>");
   }
   else
   {
      buffer.append("<b><font color=#0000CF>" + ResourceHandler.getLabelText("no") + "</font></b>");
   }

   buffer.append("<br>");

   Object configItem = configComboBox.getModel().getSelectedItem();
   String configFile = null;

   if (configItem != null)
   {
      configFile = configItem.toString();
   }

   if ((configFile != null) && !configFile.trim().equals(""))
   {
      buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;" + ResourceHandler.getLabelText("file") + ": "
                    + "<b><tt><font color=#0000CF>");
      buffer.append(configFile);
      buffer.append("</font></tt></b>");
      buffer.append("<br>");
   }

   buffer.append("</html>");

   return buffer.toString();
}

/** Inner Class **/

class ConfigSettingsDialog extends BaseDialog implements
   ActionListener, PmaCfgTokens
{
   private ResourceHandler resources = ProductFrame.resources;
   private JPanel controlPanel = new JPanel(new GridBagLayout());

   /**
    * Nine entries, one per row: index 0 is the factory default and indexes 1 to 8 are
    * configurations from the data model.
    */
   private final JCheckBox[] cbDownload = new JCheckBox[9];
   private final JRadioButton[] rbIsPwrUp = new JRadioButton[9];
   // button group for power up selection
   private final ButtonGroup rbPwrUpSelections = new ButtonGroup();
   /**
    * Mirrors which radio is the power-up. The button group has already moved the selection when a
    * listener runs, so this array keeps the previous choice for restoring it.
    */
   private final boolean[] rbIsPwrUpState = new boolean[9];
   private PmaCfgDataModel dm;
   /**
    * Set when a checkbox click left nothing checked; the next checked box then becomes the
    * power-up and clears the flag.
    */
   private boolean noCfgFileSelected = false;

   /**
    * constructor
    */
   public ConfigSettingsDialog(JFrame downloadFrame, PmaCfgDataModel dataModel)
   {
      // The button names "ok" and "cancel" are the commands that actionPerformed compares against.
      super(downloadFrame, ProductFrame.resources.getTitle("configDownloadSettings"),
            new String[] { "ok", "cancel" });

      this.dm = dataModel;
   }

   /**
    * init
    */
   public void init()
   {
      // we don't want the user to be able to resize the dialog
      this.setResizable(false);

      // get the selected configuration. This may or may not be loaded
      int powerUpConfig = upd.selectedPwrUpNum;

      // Accepts a power-up click only for a configuration that is loaded and checked for download;
      // otherwise the previous power-up is reselected. For example, with power-up 2, clicking the
      // radio of an unloaded configuration 5 brings the selection back to 2.
      ActionListener radioButtonListener = new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            // The action command is the row index set when the buttons are built.
            int cfgNum = Integer.parseInt(e.getActionCommand());
            // get the configuration number of the current power up selection

            int currentPwrUp = 0;
            for(int i = 0; i < rbIsPwrUpState.length; i++) {
               if(rbIsPwrUpState[i]) {
                  currentPwrUp = i;
               }
            }

            clearPwrUpState();
            if(dm.configLoaded[cfgNum] && cbDownload[cfgNum].isSelected()) {
               rbIsPwrUp[cfgNum].setSelected(true);
               rbIsPwrUpState[cfgNum] = true;
            } else {
               // enable the current power up selection
               rbIsPwrUp[currentPwrUp].setSelected(true);
               rbIsPwrUpState[currentPwrUp] = true;
            }
         }
      };

      // Keeps the power-up on a checked configuration. Unchecking the power-up row moves it to the
      // first loaded, checked row. If no box remains checked, an error is shown and the clicked
      // row's radio is selected instead.
      ActionListener cbListener = new ActionListener() {
            public void actionPerformed(ActionEvent e)
         {
            int cfgNum = Integer.parseInt(e.getActionCommand());

            if(checkForDownloadCfg()) {
               // atleast one of the configurations has been selected for download

               if(!cbDownload[cfgNum].isSelected() && rbIsPwrUp[cfgNum].isSelected()) {
                  // find alternate power up selection
                  for(int i = 0; i < cbDownload.length; i++) {
                     if(dm.configLoaded[i] && cbDownload[i].isSelected()) {
                        rbIsPwrUp[i].setSelected(true);
                        clearPwrUpState();
                        rbIsPwrUpState[i] = true;
                        break;
                     }
                  }
               } else {
                  // check if no cfg file has been selected
                  if(noCfgFileSelected) {
                     // enable the last selection as power up
                     rbIsPwrUp[cfgNum].setSelected(true);
                     clearPwrUpState();
                     rbIsPwrUpState[cfgNum] = true;
                     noCfgFileSelected = false;
                  }
               }
            } else {
               // enable the last selection as power up
               rbIsPwrUp[cfgNum].setSelected(true);
                  clearPwrUpState();
               rbIsPwrUpState[cfgNum] = true;
            }
         }
      };

      // Row 0 of the grid holds the headers, so configuration rows start at grid row 1.
      controlPanel.add(new JLabel(resources.getLabel("name") + ":"),
                       new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.BOTH,
                                                     new Insets(6, 12, 0, 0),
                                                     0, 0));
      controlPanel.add(new JLabel(resources.getLabel("download") + ":"),
                       new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.BOTH,
                                                     new Insets(6, 6, 0, 0),
                                                     0, 0));
      controlPanel.add(new JLabel(resources.getLabel("powerUp") + ":"),
                       new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0,
            GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.BOTH,
                                                     new Insets(6, 12, 0, 12),
                                                     0, 0));

      // build the configuration list
      for (int i = 0; i < 9; i++) {
         cbDownload[i] = new JCheckBox();
         cbDownload[i].addActionListener(cbListener);
         cbDownload[i].setActionCommand("" + i);
         rbIsPwrUp[i] = new JRadioButton();
         rbIsPwrUp[i].addActionListener(radioButtonListener);
         rbIsPwrUp[i].setActionCommand("" + i);
         // The row matching the stored power-up number starts selected; with an out-of-range
         // number no radio is selected.
         if(i == powerUpConfig) {
            rbIsPwrUp[i].setSelected(true);
            clearPwrUpState();
            rbIsPwrUpState[i] = true;
         }

         rbPwrUpSelections.add(rbIsPwrUp[i]);

         JLabel cfgLabel;

         // The factory default row is always enabled and takes its checkbox from upd. A loaded
         // configuration shows its name, or its number when unnamed, with the stored checkbox
         // value. An unloaded one is shown bracketed, with a disabled and unchecked checkbox.
         // cfgname is indexed one lower than the row.
         if(i == 0) {
            cfgLabel = new JLabel(resources.getLabel("factoryDefault"));
            cbDownload[i].setSelected(upd.configsToDownload[i]);
         } else if(dm.configLoaded[i]) {
            if(dm.cfgname[i-1] == null) {
               cfgLabel = new JLabel(" " + i + " ");
            } else {
               cfgLabel = new JLabel(dm.cfgname[i - 1]);
            }
            cbDownload[i].setSelected(upd.configsToDownload[i]);
         } else {
            if(dm.cfgname[i - 1] == null) {
               cfgLabel = new JLabel("[" + i + "]");
            } else {
               cfgLabel = new JLabel("[" + dm.cfgname[i - 1] + "]");
            }

            cfgLabel.setEnabled(false);
            cbDownload[i].setEnabled(false);
            cbDownload[i].setSelected(false);
         }

         cfgLabel.setForeground(Color.black);
         controlPanel.add(cfgLabel,
                          new GridBagConstraintsCreator(0, i + 1, 1, 1, 0.0, 0.0,
               GridBagConstraintsCreator.WEST,
               GridBagConstraintsCreator.NONE,
               new Insets(6, 12, 0, 12), 0, 0));

         controlPanel.add(cbDownload[i],
                          new GridBagConstraintsCreator(1, i + 1, 1, 1, 0.0, 0.0,
               GridBagConstraintsCreator.CENTER,
               GridBagConstraintsCreator.NONE,
               new Insets(6, 24, 0, 12), 0, 0));

         controlPanel.add(rbIsPwrUp[i],
                          new GridBagConstraintsCreator(2, i + 1, 1, 1, 0.0, 0.0,
               GridBagConstraintsCreator.CENTER,
               GridBagConstraintsCreator.NONE,
               new Insets(6, 12, 0, 12), 0, 0));
      }

      controlPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
         resources.getLabel("configurations")));

      addControl(controlPanel, BorderLayout.CENTER);

      pack();
   }

   /**
    * Clears the whole mirror before a new power-up index is flagged, so at most one entry is true
    * afterwards.
    */
   protected void clearPwrUpState()
   {
      for(int i = 0; i < rbIsPwrUpState.length; i++) {
         rbIsPwrUpState[i] = false;
      }
   }

   /**
    * close
    */
   void close()
   {
      // Hides and releases the dialog; it is built anew on each request.
      setVisible(false);
      dispose();
   }

   // At least one of the configurations has to be selected for download
   private boolean checkForDownloadCfg()
   {
      // Returns true as soon as any checkbox is checked. If none is, it shows an error and records
      // the empty state for the checkbox listener.
      boolean cfgFound = false;
     for(int i = 0; i < cbDownload.length; i++) {
        if(cbDownload[i].isSelected())
        {
           cfgFound = true;
           break;
        }
     }

     if(!cfgFound) {
        JOptionPane.showMessageDialog(this, resources.getMessage("noCfgFilesSelected"), resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
        noCfgFileSelected = true;
     }
     return cfgFound;
   }

   /**
    * apply
    */
   void apply()
   {
      // The power-up becomes -1 when no radio is selected; otherwise it is the index of the
      // selected row. All nine download flags are copied from the checkboxes.
      upd.selectedPwrUpNum = -1;
      for (int i = 0; i < 9; i++) {
         upd.configsToDownload[i] = cbDownload[i].isSelected();
         if(rbIsPwrUp[i].isSelected())
         {
            upd.selectedPwrUpNum = (short)i;
         }
      }

      // Marks that the user confirmed configuration choices through this dialog.
      upd.configSettingsModified = true;
   }

   /**
    * actionPerformed
    *
    * @param e ActionEvent
    */
   public void actionPerformed(ActionEvent e)
   {
      // OK applies and closes only while at least one configuration is checked; otherwise the
      // dialog stays open after the error message.
      JButton b = (JButton) e.getSource();

      if (b.getActionCommand().equals("cancel"))
      {
         close();
      }
      else if (b.getActionCommand().equals("ok"))
      {
         if(checkForDownloadCfg())
         {
            apply();
            close();
         }
      }
   }
}

/**
 * Shows one row per user file, letting the user choose printer flash or the external cartridge. On
 * OK it writes the choice into upd.flashFileDest at the same index.
 */
class FlashDestinationDialog extends BaseDialog implements
   ActionListener, PmaCfgTokens
{
   private ResourceHandler resources = ProductFrame.resources;
   private JPanel controlPanel = new JPanel(new GridBagLayout());

   /**
    * Empty arrays until init sizes them to the number of user files, so the fields are never null.
    */
   private JRadioButton[] rbPrinterFlash = { };
   private JRadioButton[] rbExtFlashCart = { };
   private JRadioButton[] rbMixedDest = { };
   private ButtonGroup[] rbDestinations = { };
   private String[] userFileNames;

   /**
    * constructor
    */
   public FlashDestinationDialog(JFrame downloadFrame, String[] flashFiles)
   {
      super(downloadFrame, ProductFrame.resources.getTitle("flashDestinations"),
            new String[] { "ok", "cancel" });

      this.userFileNames = flashFiles;
   }

   /**
    * init
    */
   public void init()
   {
      // we don't want the user to be able to resize the dialog
      this.setResizable(false);

      JTextArea mixedMsg = new JTextArea(resources.getMessage("bundledFiles"));

      mixedMsg.setOpaque(false);
      mixedMsg.setEditable(false);

      // One radio button per column and one button group per file, all indexed like userFileNames
      // and upd.flashFileDest.
      rbPrinterFlash = new JRadioButton[userFileNames.length];
      rbExtFlashCart = new JRadioButton[userFileNames.length];
      rbMixedDest = new JRadioButton[userFileNames.length];
      rbDestinations = new ButtonGroup[userFileNames.length];

      // Row 0 holds the bundled-files message and row 1 the headers, so file rows start at grid
      // row 2.
      controlPanel.add(mixedMsg,
                       new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.BOTH,
                                                     new Insets(6, 12, 0, 0),
                                                     0, 0));
      controlPanel.add(new JLabel(resources.getLabel("name") + ":"),
                       new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.BOTH,
                                                     new Insets(6, 12, 0, 0),
                                                     0, 0));
      controlPanel.add(new JLabel(resources.getLabel("mainFlash") + ":"),
                       new GridBagConstraintsCreator(1, 1, 1, 1, 1.0, 0.0,
            GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.BOTH,
                                                     new Insets(6, 6, 0, 0),
                                                     0, 0));
      controlPanel.add(new JLabel(resources.getLabel("extendedCart") + ":"),
                       new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 0.0,
            GridBagConstraintsCreator.WEST, GridBagConstraintsCreator.BOTH,
                                                     new Insets(6, 12, 0, 12),
                                                     0, 0));

      // build the flash destination list
      for (int i = 0; i < userFileNames.length; i++)
      {
         rbPrinterFlash[i] = new JRadioButton();
         rbExtFlashCart[i] = new JRadioButton();
         rbMixedDest[i] = new JRadioButton();
         rbDestinations[i] = new ButtonGroup();
         rbDestinations[i].add(rbPrinterFlash[i]);
         rbDestinations[i].add(rbExtFlashCart[i]);
         rbDestinations[i].add(rbMixedDest[i]);

         // files with a mixed destination cannot be switched to a single memory
         if (upd.flashFileDest[i] == 2)
         {
            rbExtFlashCart[i].setSelected(true);
         }
         else if ((upd.flashFileDest[i] == 5)
                     || (upd.flashFileDest[i] == 3)
                     || (upd.flashFileDest[i] == 4))
         {
            rbPrinterFlash[i].setEnabled(false);
            rbExtFlashCart[i].setEnabled(false);
            rbMixedDest[i].setSelected(true);
         }
         else
         {
            rbPrinterFlash[i].setSelected(true);
         }

         JLabel nameLabel = new JLabel(userFileNames[i]);

         // Files with values 3, 4 or 5 get a grey name to match their disabled choices.
         if ((upd.flashFileDest[i] == 5)
                || (upd.flashFileDest[i] == 3)
                || (upd.flashFileDest[i] == 4))
         {
            nameLabel.setForeground(Color.lightGray);
         }
         else
         {
            nameLabel.setForeground(Color.black);
         }

         controlPanel.add(nameLabel,
                          new GridBagConstraintsCreator(0, i + 2, 1, 1, 0.0, 0.0,
               GridBagConstraintsCreator.WEST,
               GridBagConstraintsCreator.NONE,
               new Insets(6, 12, 0, 12), 0, 0));

         controlPanel.add(rbPrinterFlash[i],
                          new GridBagConstraintsCreator(1, i + 2, 1, 1, 0.0, 0.0,
               GridBagConstraintsCreator.CENTER,
               GridBagConstraintsCreator.NONE,
               new Insets(6, 24, 0, 12), 0, 0));

         controlPanel.add(rbExtFlashCart[i],
                          new GridBagConstraintsCreator(2, i + 2, 1, 1, 0.0, 0.0,
               GridBagConstraintsCreator.CENTER,
               GridBagConstraintsCreator.NONE,
               new Insets(6, 12, 0, 12), 0, 0));
      }

      controlPanel.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),
         resources.getLabel("destinations")));

      addControl(controlPanel, BorderLayout.CENTER);

      pack();
   }

   /**
    * close
    */
   void close()
   {
      setVisible(false);
      dispose();
   }

   /**
    * apply
    */
   void apply()
   {
      // A selected cartridge button stores 2 and printer flash stores 1. A row with neither
      // selected keeps its previous value, so the disabled rows are left as they were.
      for (int i = 0; i < userFileNames.length; i++)
      {
         if (rbExtFlashCart[i].isSelected())
         {
            upd.flashFileDest[i] = 2;
         }
         else if (rbPrinterFlash[i].isSelected())
         {
            upd.flashFileDest[i] = 1;
         }
      }

      // Refreshes the outer dialog's summary so the new destinations show immediately.
      updateSummary();

      // Marks that the user confirmed destination choices through this dialog.
      upd.flashDestModified = true;
   }

   /**
    * actionPerformed
    *
    * @param e ActionEvent
    */
   public void actionPerformed(ActionEvent e)
   {
      // Cancel closes without touching upd; OK always applies, since no check is needed here.
      JButton b = (JButton) e.getSource();

      if (b.getActionCommand().equals("cancel"))
      {
         close();
      }
      else if (b.getActionCommand().equals("ok"))
      {
         apply();
         close();
      }
   }
}
}
