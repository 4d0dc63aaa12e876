/*
 * Implements a Swing window for editing printer configuration menus held in ten slots (0 factory,
 * 1–8 user, 9 base). Structure, settings, names, hide flags and display text come from a connected
 * printer, from a firmware upload file, or from a gzip-compressed serialized save. All of it is
 * parsed into ConfigEntry objects kept by name in configMap and shown as a tree rooted at
 * "save_menu". Menu and toolbar actions pass through ConfigAction to handler methods, while helper
 * threads run uploads, downloads and language switches with the progress dialog showing status.
 * Settings leave through buildSettings, which feeds saving, text export, backups and downloads.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.products.ConnectionMessageDialog;
import com.dalvivik.pma.pdb.DownloadObserver;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.FirmwareFile;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.compress.ByteTextDecoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Main editor frame. It is its own listener for the displayed-config and language combos. Most
 * state below is reset by resetEditor and then refilled by one of the three load paths.
 */
public class ConfigEditor extends JFrame implements ConfigTokens, ActionListener, PrinterCommConstants {
  /**
   * Shared by every editor instance; it supplies labels, messages and dialog titles, and it holds
   * the named actions that createMenuBar and createToolBar bind menu items to.
   */
  public static MessageBundle resources = new MessageBundle('e', "com.dalvivik.pma.resources.ConfigEdit");

  /**
   * Null after a printer upload or a failed load, which makes the Save action fall back to Save
   * As.
   */
  private File currentFile = null;
  private ProgressDialog progressDialog;
  /**
   * Vector of SavedSettings read from and written back to the per-printer ".nvm" history file; the
   * Revert submenu items refer to entries by their position in it.
   */
  private Vector backupList;
  private ByteTextDecoder langDecoder = new ByteTextDecoder();
  /**
   * Controls whether getConfig creates entries for unknown names. The settings and feature parsers
   * switch it off, so labels absent from the structure are ignored rather than added.
   */
  private boolean creatingEnabled = true;
  /**
   * False until the first loadLanguage completes; later loads set their own progress message and
   * hide the dialog when done.
   */
  private boolean alternateLangLoaded = false;
  /**
   * Set by copies, hide commands, key edits and loads; confirmSave only prompts while it is true.
   */
  private boolean modified = false;
  /**
   * While true, refreshTree, refreshNode and the edit-window part of refreshConfigViews return
   * early, so half-parsed entries are not drawn.
   */
  private boolean loadingInProgress = false;
  /**
   * Passed to PrinterSettings.setNames when a single configuration slot is downloaded.
   */
  private boolean namesIncluded = false;
  /**
   * Unless this is on, edits of slot 0, copies into slot 0 and hide commands on slot 0 are refused
   * with the factory-edit error.
   */
  protected boolean factoryEditMode = false;
  /**
   * Indexed by slot number 0–9; resetEditor marks only factory (0) and base (9) as in use, and
   * user slots become in use through copies.
   */
  private boolean[] cfgInUse = new boolean[10];
  /**
   * Maps names cut to 16 characters onto ConfigEntry objects. Slot and language changes are
   * applied by enumerating every value, whether or not the entry appears in the tree.
   */
  private Hashtable configMap = new Hashtable();
  public int currentCfgNum = 0;
  public int copySourceNum = 0;
  /**
   * Stays -1 until the first copy sets a target slot.
   */
  public int copyTargetNum = -1;
  /**
   * Language number 0–6 whose text slot receives parsed quoted text; it is set before each
   * language text block is parsed.
   */
  private short currentLanguage = 0;
  /**
   * Combo position last applied successfully; setLanguage puts the combo back to it when a switch
   * is refused.
   */
  private int selectedLanguage = 0;
  protected ConfigurationHandler printerLink = null;
  private JScrollPane configScroll = null;
  private SelectableMenuTree configTree = new SelectableMenuTree(this);
  private DefaultTreeModel treeModel;
  private JComboBox languageCombo = new JComboBox();
  private JComboBox cfgCombo = new JComboBox();
  private JComboBox powerUpCombo = new JComboBox();
  private JMenuBar menuBar;
  private JToolBar toolBar;
  /**
   * Four key pairs, usually a lower and upper case form. handleTreeKey reads positions 0–1 as
   * hide, 2–3 as unhide, 4–5 as reset to default and 6–7 as apply. refreshBackupMenu overwrites
   * them from the global preferences.
   */
  private char[] menuKeys = {'h', 'H', 'u', 'U', ',', '<', '.', '>'};
  /**
   * Cap on backups kept in the history file; with 10, the oldest entry is dropped once ten exist,
   * before the new one is added.
   */
  private int maxSave = 10;
  /**
   * Indexed by slot 0–9 and used to fill cfgCombo, so a combo index equals a slot number.
   */
  private String[] cfgMenuNames;
  /**
   * Entries after the first are shifted, so slot n sits at index n+1; powerUpCombo uses this list,
   * so its index 0 stands for no change.
   */
  private String[] copyMenuNames;  // same as cfgMenuNames, but includes Existing Configuration

  /**
   * Set by buildSettings to the PrinterSettings being filled; writeConfigRecursive writes every
   * entry into it.
   */
  private OutputStream outputStream;
  /**
   * Recreated on each resetEditor; setModel is called with the slot a copy targets, and the node
   * reset and apply actions work through it.
   */
  PrinterConfigParser undoHistory = null;
  public ProductFrame parent = null;
  /**
   * STATE_UPLOADED means the data came from a printer and STATE_LOADED means it came from a file.
   * The state picks the backup branch, how the language combo is filled and read, and whether
   * Revert may be enabled.
   */
  private int editorState = STATE_EMPTY;
  private JLabel placeholderLabel;

  static final int STATE_EMPTY = 0;
  static final int STATE_UPLOADED = 1;
  static final int STATE_LOADED = 2;

  /**
   * Written as the second object of a save file and read back in loadFromFile; it holds the
   * language map and presence flags, the slot names and the saved combo selections.
   */
  protected ConfigSaveObject configData = new ConfigSaveObject();
  /**
   * Raw structure and feature text kept so that a save file can rebuild the tree without a
   * printer.
   */
  protected String structureText = null;
  protected String featureText = null;
  /**
   * Compressed display text indexed by language number, kept as received so saveToFile can write
   * it back unchanged.
   */
  protected byte[][] langData = new byte[7][];
  /**
   * Filled only when loading a save file: combo position to list position in languageMap, since
   * only languages with stored text appear in the combo.
   */
  protected short[] langOrder = null;
  private String title = null;
  /**
   * First token of a text export, and the name the Save As filter descriptions are matched
   * against.
   */
  private String setupName = "PTX_SETUP";

  /**
   * Builds the slot label arrays and the window, then picks the export header name.
   */
  public ConfigEditor(ProductFrame parentfrm) {
    super();
    title = resources.getText("Title");
    setTitle(title);
    parent = parentfrm;
    // Owned by this frame; the load, save, backup and download paths show it and hide it again.
    progressDialog = new ProgressDialog(this);

    // initialize menu strings
    cfgMenuNames = new String[]{
        resources.getLabel("factory"), " 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 ", resources.getLabel("base")};

    copyMenuNames = new String[]{
        resources.getLabel("existing"), resources.getLabel("factory"), " 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 "};

    // Registers the actions before the menu bar is created, so the slot labels above must already
    // exist for later label updates.
    buildUi();
    // An OEM configuration ID of 1 switches exports and the Save As filter to the "PTR_SETUP"
    // header and "ptr" extension.
    if (ProductFrame.OEMCfgID == 1) {
      setupName = "PTR_SETUP";
    }

  } // end constructor


  /**
   * Final step of every successful load. It marks the default menus visible, resets the undo model
   * to slot 0 and rebuilds the tree. For printer uploads it also adds a snapshot to the history
   * file and rebuilds the Revert submenu. It leaves creatingEnabled false, so getConfig returns
   * null for unknown names until the next reset.
   */
  private void refreshBackupMenu() {
    JMenuItem backupMenu = MessageBundle.findMenuItem(menuBar, "subrevert");
    markDefaultVisible();
    undoHistory.setModel(0);
    buildConfigTree();


    // Only uploaded configurations get a backup, since the history file is keyed by printer name.
    if (editorState == STATE_UPLOADED) {
      PrinterConnection printer = printerLink.getTarget();
      progressDialog.setMessage(resources.getMessage("savingBackup"));
      // A printer named P1 gives a history file "P1.nvm" in the user's home directory.
      String backupFileName = new String(System.getProperty("user.home") + System.getProperty("file.separator") +
                                         printer.getPrinterName() + ".nvm");
      // The snapshot is built from the freshly parsed entries before anything else can change
      // them.
      PrinterSettings backup = buildSettings();
      // try loading global preferences
      try {
        ProductPreferences preferences = parent.getPreferences();
        // Copies exactly eight keys; if the preferences cannot be read, the current keys and
        // maxSave stay as they are.
        for (int i = 0; i < 8; i++) {
          menuKeys[i] = preferences.menuKeys[i];
        }
        maxSave = preferences.maxSave;
      }
      catch (Exception prefE) {
        System.out.println("Error: " + prefE + " loading global preferences");
      }
      try {
        // A missing, corrupt or incompatible file is treated like an empty history rather than as
        // an error.
        FileInputStream historyInput = new FileInputStream(backupFileName);
        GZIPInputStream zStream = new GZIPInputStream(historyInput);
        ObjectInputStream objectStream = new ObjectInputStream(zStream);
        backupList = (Vector)objectStream.readObject();
        objectStream.close();
      }
      catch (Exception sE) {
        backupList = null;
      }
      if (backupList == null) {
        backupList = new Vector();
      }
      // trim the list if necessary
      while (backupList.size() >= maxSave) {
        backupList.removeElementAt(0);
        backupList.trimToSize();
      }
      // add the new backup
      Date saveTime = Calendar.getInstance().getTime();
      // Newest last, so the Revert submenu lists backups from oldest to newest.
      backupList.addElement(new SavedSettings(backup, saveTime));
      backupList.trimToSize();

      // save the new backup list
      try {
        FileOutputStream historyOutput = new FileOutputStream(backupFileName);
        GZIPOutputStream zStream = new GZIPOutputStream(historyOutput);
        ObjectOutputStream objectStream = new ObjectOutputStream(zStream);
        objectStream.writeObject(backupList);
        objectStream.flush();
        objectStream.close();
      }
      catch (IOException bE) {
        // A failed write is only reported; the menu is still rebuilt from the in-memory list.
        progressDialog.setVisible(false);
        JOptionPane.showMessageDialog(this, resources.getMessage("backupFailed"), resources.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
      }
      // populate the Restore menu from the list
      backupMenu.removeAll();
      for (int i = 0; i < backupList.size(); i++) {
        Object entry = backupList.elementAt(i);
        if (entry instanceof SavedSettings) {
          SavedSettings setting = (SavedSettings)entry;
          JMenuItem menuItem = new JMenuItem();
          menuItem.setText(setting.toString());
          // restoreBackup strips the six-character "revert" prefix, so "revert3" restores list
          // element 3; the action's name carries the same key that ConfigAction dispatches on.
          menuItem.setActionCommand("revert" + String.valueOf(i));
          menuItem.addActionListener(new ConfigAction(this, "revert" + String.valueOf(i)));
          backupMenu.add(menuItem);
        }
      }
      backupMenu.setEnabled(true);
    }
    else {
      // File-loaded or empty editors have no printer history, so Revert stays disabled.
      backupMenu.setEnabled(false);
    }
    // Swaps the placeholder for the tree, unless nothing is loaded.
    showLoadingView(false);
    progressDialog.setVisible(false);
    creatingEnabled = false;
  }


  /**
   * Shows the loading placeholder while true. Otherwise it shows the tree, or the "no
   * configuration" placeholder with the plain title when the editor is empty.
   */
  private void showLoadingView(boolean loading) {
    if (loading) {
      placeholderLabel.setText("( " + resources.getLabel("loading") + "... )");
      configScroll.setViewportView(placeholderLabel);
    }
    else {
      if (editorState == STATE_EMPTY) {
        placeholderLabel.setText("( " + resources.getLabel("noConfigLoaded") + " )");
        configScroll.setViewportView(placeholderLabel);
        setTitle(resources.getText("Title"));
      }
      else {
        configScroll.setViewportView(configTree);
      }
    }
  }


  /**
   * Clears the previous entries before a load. An upload also forgets the file, languages, names
   * and raw texts. A file load keeps the configData just read from the file, needs currentFile
   * already set for the title, and drops only the language bytes that the file will refill.
   */
  private void resetEditor(boolean isUpload) {
    if (editorState != STATE_EMPTY) {
      // Existing entries and their edit windows are flushed before the map is replaced.
      flushConfigs();
    }
    if (isUpload) {
      currentFile = null;
      for (int i = 0; i < 7; i++) {
        configData.languageMap[i] = -1;
        configData.fLangExists[i] = false;
        langData[i] = null;
      }
      for (int i = 0; i < 9; i++) {
        configData.cfgname[i] = null;
      }
      structureText = null;
      featureText = null;
    }
    else {
      for (int i = 0; i < 7; i++) {
        langData[i] = null;
      }
      setTitle(title + " - " + currentFile.getName());
    }
    // A new map makes every later getConfig create fresh entries while creatingEnabled is true.
    configMap = new Hashtable();
    creatingEnabled = true;
    loadingInProgress = false;
    alternateLangLoaded = false;

    // Factory and base slots are in use after every reset; user slots 1–8 return only through
    // copies or parsed settings.
    cfgInUse[0] = cfgInUse[9] = true;
    for (int i = 1; i <= 8; i++) {
      cfgInUse[i] = false;
    }
    currentCfgNum = 0;
    copySourceNum = 0;
    copyTargetNum = -1;
    currentLanguage = 0;

    undoHistory = new PrinterConfigParser(this);
  }


  // language number to list position index
  private int findLanguageIndex(short language) {
    for (int i = 0; i < 7; i++) {
      if (configData.languageMap[i] == language) {
        return i;
      }
    }
    return -1;
  }


  /**
   * Reads the blocks a printer serves, in dependency order. INITCFGS creates the entries, INITCFGV
   * and INITCFGN fill values and names, INITFEAT sets hide flags, and display_lan's children map
   * list positions to languages. Text for currentLanguage (0 after reset) is loaded last. Returns
   * false at the first missing block and leaves loadingInProgress set for the caller to clear.
   */
  private boolean loadStructureFromDevice() {
    byte[] structureData;
    byte[] settingData;
    byte[] configNameData;
    byte[] lanFeatures;

    loadingInProgress = true;

    // get structure info
    progressDialog.setMessage(resources.getMessage("loadingConfigStructure"));
    structureData = printerLink.readConfig("INITCFGS");
    if (structureData == null) {
      return false;
    }
    // Parsed while creatingEnabled is still true, so every name in the structure becomes an entry
    // that the later parsers can find.
    parseConfigText(new ConfigTokenReader(new ByteArrayInputStream(structureData)));

    // get config settings
    progressDialog.setMessage(resources.getMessage("loadingUserSettings"));
    settingData = printerLink.readConfig("INITCFGV");

    // get config names
    progressDialog.setMessage(resources.getMessage("loadingConfigNames"));
    configNameData = printerLink.readConfig("INITCFGN");
    // Both blocks are read before either is checked, so a failure in either stops the load here.
    if (settingData == null || configNameData == null) {
      return false;
    }
    // Settings must be parsed before the names, because parsing marks slots in use by copying
    // factory values into them.
    parseSettingsStream(new ConfigTokenReader(new ByteArrayInputStream(settingData)));
    readConfigNames(new ByteArrayInputStream(configNameData));

    // get lan file
    progressDialog.setMessage(resources.getMessage("loadingFeatureFile"));
    lanFeatures = printerLink.readConfig("INITFEAT");
    if (lanFeatures == null) {
      return false;
    }
    parseFeatureFile(new ConfigTokenReader(new ByteArrayInputStream(lanFeatures)));

    // map language info
    ConfigEntry langNames = getConfig("display_lan");
    if (langNames != null) {
      ConfigEntry tempEntry;
      // Child order gives the list position and the key name gives the language number; children
      // ger_lan then eng_lan yield languageMap[0]=3 and languageMap[1]=0. An unknown key leaves
      // its position at -1 without shifting later ones.
      for (int i = 0; i < 7; i++) {
        tempEntry = langNames.getChild(i);
        if (tempEntry == null) {
          break;
        }
        if (tempEntry.keyName.equals("eng_lan")) {
          configData.languageMap[i] = 0;
        }
        else if (tempEntry.keyName.equals("ita_lan")) {
          configData.languageMap[i] = 1;
        }
        else if (tempEntry.keyName.equals("fre_lan")) {
          configData.languageMap[i] = 2;
        }
        else if (tempEntry.keyName.equals("ger_lan")) {
          configData.languageMap[i] = 3;
        }
        else if (tempEntry.keyName.equals("spa_lan")) {
          configData.languageMap[i] = 4;
        }
        else if (tempEntry.keyName.equals("dut_lan")) {
          configData.languageMap[i] = 5;
        }
        else if (tempEntry.keyName.equals("por_lan")) {
          configData.languageMap[i] = 6;
        }
        else {
          System.out.println("Unknown Language " + tempEntry.keyName + " Not Loaded");
        }
      }

      // get display text, then populate the language combo
      progressDialog.setMessage(resources.getMessage("loadingDisplayText"));
      // Language 0 is fetched first; if no child maps to language 0, findLanguageIndex gives -1
      // and the whole upload fails here.
      if (!loadLanguage(currentLanguage)) {
        return false;
      }
      populateLanguageCombo(currentLanguage);
    }

    // Cleared before selecting slot 0 so later refreshes are no longer suppressed.
    loadingInProgress = false;
    selectConfig(0);

    // Kept as text so saveToFile can store the structure and feature data with the settings.
    structureText = new String(structureData);
    featureText = new String(lanFeatures);
    progressDialog.setMessage(resources.getMessage("buildingMenuTree"));
    return true;
  }


  /**
   * Loads a firmware upload file, which holds structure and language-0 text but no settings. The
   * editor ends up in STATE_LOADED and marked modified, so closing asks to save. Returns false if
   * the user cancels the save prompt or the file cannot be read.
   */
  private boolean loadFromUploadFile(FirmwareFile firmware) {
    byte[] structureData;
    byte[] lanFeatures;

    // confirmSave returns true when the user cancelled, which aborts this load.
    if (confirmSave(true, resources.getMessage("saveBeforeUpload"))) {
      return false;
    }

    setTitle(title + " []");
    showLoadingView(true);
    progressDialog.setMessageType(0);
    progressDialog.setMessage(resources.getMessage("initializingEditor"));
    progressDialog.setVisible(true);

    // load the firmware file
    if (!firmware.load()) {
      return false;
    }
    resetEditor(true);
    loadingInProgress = true;

    // get structure info
    progressDialog.setMessage(resources.getMessage("loadingConfigStructure"));
    structureData = firmware.readData();
    if (structureData == null) {
      return false;
    }
    parseConfigText(new ConfigTokenReader(new ByteArrayInputStream(structureData)));

    // get lan file
    progressDialog.setMessage(resources.getMessage("loadingFeatureFile"));
    // Upload files carry no feature data, so the stored feature text ends up empty.
    lanFeatures = new byte[0];
    if (lanFeatures == null) {
      return false;
    }

    // map language info
    currentLanguage = 0;
    ConfigEntry langNames = getConfig("display_lan");
    if (langNames != null) {
      ConfigEntry tempEntry;
      for (int i = 0; i < 7; i++) {
        tempEntry = langNames.getChild(i);
        if (tempEntry == null) {
          break;
        }
        if (tempEntry.keyName.equals("eng_lan")) {
          configData.languageMap[i] = 0;
        }
        else if (tempEntry.keyName.equals("ita_lan")) {
          configData.languageMap[i] = 1;
        }
        else if (tempEntry.keyName.equals("fre_lan")) {
          configData.languageMap[i] = 2;
        }
        else if (tempEntry.keyName.equals("ger_lan")) {
          configData.languageMap[i] = 3;
        }
        else if (tempEntry.keyName.equals("spa_lan")) {
          configData.languageMap[i] = 4;
        }
        else if (tempEntry.keyName.equals("dut_lan")) {
          configData.languageMap[i] = 5;
        }
        else if (tempEntry.keyName.equals("por_lan")) {
          configData.languageMap[i] = 6;
        }
        else {
          System.out.println("Unknown Language " + tempEntry.keyName + " Not Loaded");
        }
      }

      // get display text, then populate the language combo
      progressDialog.setMessage(resources.getMessage("loadingDisplayText"));
      // Section 0 goes through the shared decoder and the resulting text uses the same grammar as
      // structure text.
      String langDataString = decodeBytes(firmware.readSection(0));
      parseConfigText(new StringReader(langDataString));
      populateLanguageCombo(currentLanguage);

    }
    loadingInProgress = false;
    selectConfig(0);

    structureText = new String(structureData);
    featureText = new String(lanFeatures);
    progressDialog.setMessage(resources.getMessage("buildingMenuTree"));
    // Set before refreshBackupMenu so that no backup is written and Revert stays disabled for file
    // data.
    editorState = STATE_LOADED;
    refreshBackupMenu();
    modified = true;
    updateMenuState(true);
    return true;
  }


  /**
   * Runs on UploadFromPrinterThread. It attaches to the selected printer, holds its lock for the
   * whole upload and releases it at the end, and blocks until the observer reports a usable
   * session. The editor is reset and marked STATE_UPLOADED before the blocks are read, so
   * refreshBackupMenu takes the backup branch. On failure the editor returns to empty.
   */
  final void uploadFromPrinter() {
    // Nothing happens if the user cancels the save prompt; declining to save discards the current
    // edits.
    if (!confirmSave(true, resources.getMessage("saveBeforeUpload"))) {
      PrinterConnection con = PrinterConnection.attachSelected(ProductFrame.getPdb(), this);
      if (con == null) {
        return;
      }
      else if (con.tryLock(this)) {
        DownloadObserver o = new DownloadObserver(con);
        if (!con.isSessionActive()) {
          new ConnectionMessageDialog(this, ProductFrame.messages.getDialogTitle("connecting") + " [" + con.getPrinterName() + "]",
                                      ProductFrame.messages.getMessage("connecting"), con);
        }
        if (o.waitForResult()) {
          showLoadingView(true);
          // Stores the outcome of the status-code check in configData, which isNoNvm reports
          // later.
          setNoNvm(con.getStatusCode() < 3);
          // The handler wraps this connection; loadStructureFromDevice and loadLanguage read all
          // printer blocks through it.
          printerLink = new ConfigurationHandler(con, this);
          resetEditor(true);
          setTitle(title + " [" + printerLink.getTarget().getPrinterName() + "]");
          configData.printerModel = con.getMode();

          progressDialog.setMessageType(0);
          progressDialog.setMessage(resources.getMessage("initializingEditor"));
          progressDialog.setVisible(true);
          editorState = STATE_UPLOADED;

          if (loadStructureFromDevice()) {
            refreshBackupMenu();
            modified = true;
          }
          else {
            // Cleared here because loadStructureFromDevice returns early with it still set.
            loadingInProgress = false;
            editorState = STATE_EMPTY;
            showLoadingView(false);
            progressDialog.setVisible(false);
          }
          // Menus and combos end up enabled only when something was loaded.
          updateMenuState(editorState != STATE_EMPTY);
          o.detach();
        }
        con.unlock(this, 0);
      }
    }
  } // end uploadFromPrinter()


  /**
   * Runs the upload on its own thread so the event thread is not blocked during the transfer.
   */
  private void startUpload() {
    new UploadFromPrinterThread(this).start();
  }


  /**
   * Recursively mirrors an entry's children as tree nodes. Hidden children are dropped with their
   * whole subtrees. Children of type 0 or 4, or without slot-0 display text, are skipped.
   * childCount is kept apart from place so the inserted node indices stay contiguous even when
   * children are skipped.
   */
  private void addChildNodes(DefaultMutableTreeNode branch) {
    ConfigEntry child;
    DefaultMutableTreeNode newLeaf;
    int place = 0, childCount = 0;
    while (true) {
      child = ((ConfigEntry)branch.getUserObject()).getChild(place++);
      if (child == null) {
        break;
      }
      if (!child.hidden) {
        if (child.type == 0 || child.type == 4 || child.displayText[0] == null) {
          continue;
        }
        newLeaf = new DefaultMutableTreeNode(child);
        treeModel.insertNodeInto(newLeaf, branch, childCount++);
        // Each entry records every node that shows it, so refreshNodeTree can repaint all copies
        // of an entry that appears under several parents.
        child.addTreeNode(newLeaf);
        if (child.hasChildren()) {
          addChildNodes(newLeaf);
        }
      }
    }
  }


  /**
   * Rebuilds the whole model from "save_menu", replacing any earlier model, and selects the root
   * so the hide and key commands have a target.
   */
  private void buildConfigTree() {
    ConfigEntry rootEntry = getConfig("save_menu");
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootEntry);
    treeModel = new DefaultTreeModel(root);
    addChildNodes(root);
    configTree.setModel(treeModel);
    configTree.setCellRenderer(new ConfigCellRenderer());
    configTree.putClientProperty("JTree.lineStyle", "Angled");
    configTree.setSelectionPath(new TreePath(root.getPath()));
  }


  /**
   * Depth-first pass that sets visible on every descendant of branch but not on branch itself.
   */
  private void markAllVisible(ConfigEntry branch) {
    ConfigEntry child;
    int place = 0;

    while (true) {
      child = branch.getChild(place++);
      if (child == null) {
        break;
      }
      child.visible = true;

      if (child.hasChildren()) {
        markAllVisible(child);
      }
    }
  }


  /**
   * creatingEnabled is switched off during the pass so a name in saveMenuKeys with no entry yields
   * null and is skipped instead of being created empty.
   */
  private void markDefaultVisible() {
    ConfigEntry temp;
    creatingEnabled = false;
    for (int i = 0; i < saveMenuKeys.length; i++) {
      temp = getConfig(saveMenuKeys[i]);
      if (temp != null) {
        temp.visible = true;
        markAllVisible(temp);
      }
    } // saveMenuKeys tree is fully marked visible at this point
    creatingEnabled = true;
  }


  public boolean isNoNvm() {
    return configData.fHide_mCfg_NoNVM;
  }


  public void setNoNvm(boolean fStateNoNvm) {
    configData.fHide_mCfg_NoNVM = fStateNoNvm;
  }


  public int getPrinterModel() {
    return configData.printerModel;
  }


  // get an config entry object by name, creating if necessary (return null if !creatingEnabled)
  public ConfigEntry getConfig(String name) {
    ConfigEntry tempEntry = null;

    if (name == null) {
      return null;
    }
    if (name.length() > 16) {
      name = name.substring(0, 16);
    }
    if (configMap.containsKey(name)) {
      tempEntry = (ConfigEntry)configMap.get(name);
    }
    else if (creatingEnabled) {
      tempEntry = new ConfigEntry(name, this);
      configMap.put(name, tempEntry);
    }
    return tempEntry;
  }


  /**
   * Finds a screen position for an edit window that does not exactly match the location of any
   * open edit window. It walks diagonals in steps of 50 while the window fits. After a diagonal
   * fails, the start moves right by 50*2/3 = 33 pixels. For a 300-pixel-wide window on a
   * 1024-pixel screen it tries starts 0, 33, 66 and so on. Once the start reaches the right edge,
   * the last point tested is returned even if taken.
   */
  public Point findFreePoint(Dimension size) {
    Point testPoint = new Point(0, 0);
    Dimension increment = new Dimension(50, 50);
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    int startX = 0;
    boolean collision;
    Enumeration e;
    Point prev;
    ConfigEntry entry;
    while (true) {
      testPoint.x = startX;
      testPoint.y = 0;

      // scan diagonally across visible desktop
      while (testPoint.x + size.width < screenSize.width && testPoint.y + size.height < screenSize.height) {

        // see if there are any windows that might collide
        collision = false;
        e = configMap.elements();
        while (e.hasMoreElements()) {
          entry = (ConfigEntry)e.nextElement();
          if (entry.editWindow != null) {
            prev = entry.editWindow.getLocation();
            // Only an exact match of top-left corners counts as a collision; overlapping windows
            // at other offsets do not.
            if (prev.x == testPoint.x && prev.y == testPoint.y) {
              collision = true;
            }
          }
        }
        if (!collision) {
          return testPoint;
        }
        else {
          testPoint.x += increment.width;
          testPoint.y += increment.height;
        }
      } // end testing on current X value
      if (startX + size.width < screenSize.width) {
        startX += increment.width * 2 / 3;
      }
      else {
        return testPoint;
      }
    } // end incrementing X loop
  } // end findFreePoint


  /**
   * Takes a list position, not a language number. Text missing for that language is fetched from
   * the printer when one is attached; otherwise the user is told to upload and the combo is put
   * back silently. Returns without change for positions outside 0–6 or positions mapped to -1.
   */
  public void setLanguage(int listNum) {
    Enumeration e;
    short newLanguage;

    if (listNum < 0 || listNum >= 7) {
      return;
    }
    newLanguage = configData.languageMap[listNum];
    if (newLanguage == -1) {
      return;
    }
    // Load language if necessary
    if (!configData.fLangExists[newLanguage]) {
      if (printerLink.getTarget() != null) {
        if (!loadLanguage(newLanguage)) {
          return;
        }
      }
      else {
        JOptionPane.showMessageDialog(this, resources.getMessage("uploadRequired"), resources.getDialogTitle("information"),
                                      JOptionPane.INFORMATION_MESSAGE);
        // The listener is detached while the combo is put back, so restoring the old selection
        // does not start another LanguageSwitcher.
        languageCombo.removeActionListener(this);
        languageCombo.setSelectedIndex(selectedLanguage);
        languageCombo.addActionListener(this);
        return;
      }
    }
    // Change language of each config
    e = configMap.elements();
    while (e.hasMoreElements()) {
      ((ConfigEntry)e.nextElement()).language = newLanguage;
    }
    // Recorded only after a successful switch, so a later refusal can restore this position.
    selectedLanguage = listNum;
  }


  /**
   * True only for slots 0–9 that are marked in use.
   */
  public boolean isConfigLoaded(int newConfig) {
    if (newConfig >= 0 && newConfig <= 9 && cfgInUse[newConfig]) {
      return true;
    }
    else {
      return false;
    }
  }


  // switch to a different config/user set
  public boolean selectConfig(int newConfig) {
    ConfigEntry entry;
    Enumeration e;

    if (newConfig < 0 || newConfig > 9 || !cfgInUse[newConfig]) {
      return true;
    }
    currentCfgNum = newConfig;
    // update all configs
    e = configMap.elements();
    while (e.hasMoreElements()) {
      entry = (ConfigEntry)e.nextElement();
      entry.configNum = newConfig;
    }
    return false;
  }


  // read structure info and menu strings from stream
  private void parseConfigText(Reader byteStream) {
    Integer tempInt = new Integer(0);
    ConfigEntry currentEntry = null;
    ConfigEntry tempChild = null;
    StreamTokenizer stok = new StreamTokenizer(byteStream);

    // Every byte from 0x00 to 0x20 is whitespace and everything else up to 0xFF forms words, so
    // parentheses and quotes are recognised only when separated by spaces.
    stok.resetSyntax();
    stok.whitespaceChars(0x00, 0x20);
    stok.wordChars(0x21, 0xFF);
    // tokenizer loop until end of file
    try {
      while (true) {
        int status = stok.nextToken();
        if (status == StreamTokenizer.TT_EOF) {
          break;
        }
        if (currentEntry == null) {
          if (status == StreamTokenizer.TT_WORD && (stok.sval).equals("(")) {
            if (stok.nextToken() == StreamTokenizer.TT_WORD) {
              currentEntry = getConfig(stok.sval);
            }
          }
        }
        else {
          if (status == StreamTokenizer.TT_WORD) {
            try {
              // Integers are tried first, so a numeric word can never be taken as a child name.
              tempInt = new Integer(stok.sval);
              currentEntry.addNumber(tempInt.intValue());
            }
            catch (NumberFormatException e) {

              if (stok.sval.equals(")")) { // end construction
                currentEntry = null;
              }
              else if (stok.sval.equals("\"")) {
                // Text is stored in the slot for currentLanguage, which is why each language path
                // sets currentLanguage before parsing.
                currentEntry.readText(stok, currentLanguage);
              }
              else if (stok.sval.equals(".a")) {
                currentEntry.setAsterisk();
              }
              else if (stok.sval.equals(".e")) {
                currentEntry.setExclamation();
              }
              else if (stok.sval.equals(".i")) {
                currentEntry.setIndirect();
              }
              else if (stok.sval.equals(".x")) {
                currentEntry.setEcho();
              }
              else if (stok.sval.equals(".sz")) {
                currentEntry.setSize();
              }
              else if (stok.sval.equals(".iset")) {
                currentEntry.setIntSet();
              }
              else if (stok.sval.equals(".di")) {
                currentEntry.setVaryField();
              }
              else if (stok.sval.equals(".ie")) {
                currentEntry.setIndirectConfig();
              }
              else if (stok.sval.equals(".ei")) {
                currentEntry.setExternalTable();
              }
              else if (stok.sval.equals(".h")) {
                stok.nextToken();
                currentEntry.setHandler(stok.sval);
              }
              else if (stok.sval.equals(".sset")) {
                currentEntry.setSymbolIntSet();
              }
              else if (stok.sval.equals(".n")) {
                currentEntry.setNumber();
              }
              else {
                // With creatingEnabled false, a child name not already in the map is passed to
                // addChild as null.
                tempChild = getConfig(stok.sval);
                currentEntry.addChild(tempChild);
              }
            }
          }
        }
      } //end while
    }
    catch (IOException e) {
      // A read error keeps whatever was parsed so far.
      System.out.println("Exception " + e + " parsing configuration data");
    }
  }


  /**
   * Replaces component disabling with a busy overlay: the glass pane with its listeners covers the
   * window and shows a wait cursor until re-enabled.
   */
  public void setEnabled(boolean toggle) {
    getGlassPane().setVisible(!toggle);
    getGlassPane().setCursor(new Cursor(toggle ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
  }


  /**
   * Rebuilds the language combo from display_lan's children with the listener detached, so the
   * rebuild does not trigger a language switch. For file-loaded data only languages whose text
   * exists are listed. Each label is rendered in the first listed language and the entry is then
   * switched back. The selection is applied only if that many items exist.
   */
  public void populateLanguageCombo(short selected) {
    languageCombo.removeActionListener(this);
    if (languageCombo.getItemCount() > 0) {
      languageCombo.removeAllItems();
    }
    ConfigEntry languageEntry;
    languageEntry = getConfig("display_lan");
    for (int i = 0; i < 7; i++) {
      ConfigEntry e = languageEntry.getChild(i);
      if (e == null) {
        break;
      }
      if (editorState == STATE_LOADED) { // only languages whose text was loaded
        if (configData.fLangExists[configData.languageMap[i]]) {
          e.language = configData.languageMap[0];
          languageCombo.addItem(e.toString());
          e.language = configData.languageMap[selected];
        }
      }
      else {
        languageCombo.addItem(e.toString());
      }
    }
    if (languageCombo.getItemCount() > selected) {
      languageCombo.setSelectedIndex(selected);
    }
    languageCombo.addActionListener(this);
  } //end populateLanguageCombo


  /**
   * Fetches and parses one language's text through the current printer, locking and unlocking the
   * connection around the request. Returns false only for an unmapped language, no connection, a
   * refused lock or a decoding error. The request argument is 65 plus the list position, so
   * position 2 sends 67.
   */
  private boolean loadLanguage(short language) {

    // The first load belongs to the upload, whose progress message and dialog are still showing;
    // later loads set their own message.
    if (alternateLangLoaded) {
      progressDialog.setMessageType(0);
      progressDialog.setMessage(resources.getMessage("loadingAlternateLanguage"));
    }
    PrinterConnection con = PrinterConnection.attach(ProductFrame.getPdb(), printerLink.getTarget().getPrinterName());
    int listNum = findLanguageIndex(language);
    if (listNum == -1 || con == null) {
      return false;
    }
    if (!con.tryLock(this)) {
      return false;
    }
    if (!con.isSessionActive()) {
      new ConnectionMessageDialog(this, ProductFrame.messages.getDialogTitle("connecting") + " [" + con.getPrinterName() + "]",
                                  ProductFrame.messages.getMessage("connecting"), con);
    }
    printerLink.setPrinter(con);
    DownloadObserver o = new DownloadObserver(con);
    if (o.waitForResult()) {
      progressDialog.setVisible(true);

      // Set before parsing so readText files the text under this language, and the presence flag
      // lets populateLanguageCombo list it.
      currentLanguage = language;
      configData.fLangExists[language] = true;
      langData[language] = printerLink.requestConfig("INITCFGL", (byte)(65 + listNum));
      langDecoder.clearSource();
      langDecoder.setSource(langData[language]);
      try {
        StringBuffer sBuf = new StringBuffer();
        char[] tempHolder = new char[1024];
        int count = langDecoder.read(tempHolder);
        while (count > 0) {
          sBuf.append(tempHolder, 0, count);
          count = langDecoder.read(tempHolder);
        }
        parseConfigText(new StringReader(new String(sBuf)));
      }
      catch (IOException ie) {
        // A decoding failure releases the lock and observer and hides the dialog before reporting
        // failure.
        con.unlock(this, 0);
        o.detach();
        progressDialog.setVisible(false);
        return false;
      }
      // Later loads hide the dialog themselves; the first leaves it for the upload path, which
      // hides it in refreshBackupMenu.
      if (alternateLangLoaded) {
        progressDialog.setVisible(false);
      }
      else {
        alternateLangLoaded = true;
      }
      o.detach();
    }
    con.unlock(this, 0);
    return true;
  }


  /**
   * Decodes with the shared decoder in 1024-character chunks until read returns zero or less. An
   * IOException yields an empty string, which parses to nothing.
   */
  public String decodeBytes(byte[] source) {
    langDecoder.clearSource();
    langDecoder.setSource(source);
    try {
      StringBuffer sBuf = new StringBuffer();
      char[] tempHolder = new char[1024];
      int count = langDecoder.read(tempHolder);
      while (count > 0) {
        sBuf.append(tempHolder, 0, count);
        count = langDecoder.read(tempHolder);
      }
      return new String(sBuf);
    }
    catch (IOException ie) {
      return "";
    }
  }


  // read printer config names from stream, refresh
  private void readConfigNames(InputStream byteStream) {
    try {
      // read each name for configs 1-8
      byte[] tempBuffer = new byte[39];
      String tempString;

      // The record length is taken from the target's getTimeout value.
      configData.cfgnamesize = printerLink.getTarget().getTimeout();

      for (int i = 1; i <= 8; i++) {
        configData.cfgname[i] = new char[configData.cfgnamesize - 1];
        for (int x = 0; x < 39; x++) {
          tempBuffer[x] = (byte)(byteStream.read() & 0xFF);
        }
        tempString = new String(tempBuffer, 0, configData.cfgnamesize - 1);
        configData.cfgname[i] = tempString.toCharArray();
      }
    }
    catch (IOException e) {
    }
    refreshConfigViews(0);
  }


  // read flags for hidden fields from stream
  private void parseFeatureFile(ConfigTokenReader byteStream) {
    String rawData;
    char[] tempHolder = new char[1];
    ConfigEntry curEntry;
    int count;

    // Read from the lan file
    creatingEnabled = false;
    while (true) {
      rawData = byteStream.readToken(16);
      if (rawData == null) {
        break;
      }
      curEntry = getConfig(rawData);
      if (curEntry != null) {
        rawData = byteStream.readToken(16);
        if (rawData.equals("h")) {
          curEntry.hidden = true;
        }
        else if (rawData.equals("u")) {
          curEntry.hidden = false;
        }
      }
      // Consumes characters one at a time up to and including the newline, or to end of stream.
      do {
        count = byteStream.read(tempHolder, 0, 1);
      } while (count > 0 && tempHolder[0] != '\n');
    }
    creatingEnabled = true;
  }


  // read current config settings from stream
  private void parseSettingsStream(ConfigTokenReader byteStream) {
    ConfigSetting tempConfig = new ConfigSetting();
    ConfigEntry tempEntry;

    creatingEnabled = false;
    while (tempConfig.read(byteStream)) {
      tempEntry = getConfig(tempConfig.label);
      // If a Save menu config is not present, copy it first from Factory
      if (!cfgInUse[tempConfig.depth]) {
        this.copyConfig(0, tempConfig.depth);
      }
      if (tempEntry != null) {
        // Values are applied only when the entry's type matches the record's kind, so records
        // whose kind disagrees with the structure are dropped.
        if (tempEntry.type == tempConfig.kind) {
          tempEntry.setValue(tempConfig.recordId, tempConfig.depth);
          // flags are set after the value
          tempEntry.flags[tempConfig.depth] = tempConfig.sequence;
        }
      }
      // One record object is reused for the whole stream, so it is reset after each use.
      tempConfig.reset();
    }
    creatingEnabled = true;
  } //end parseSettingsStream


  /**
   * Label for slot n is the user's name or " n "; unused slots are bracketed, so unused slot 3
   * named Line shows as "[Line]". Copy-from, delete and download items are disabled for unused
   * slots. Copy-to stays enabled because copying into a slot brings it into use.
   */
  private void updateConfigMenuLabels(int config) {
    boolean enabledState = true;
    String configName;
    if (cfgInUse[config]) {
      if (configData.cfgname[config] == null) {
        configName = new String(" " + String.valueOf(config) + " ");
      }
      else {
        configName = String.valueOf(configData.cfgname[config]);
      }
    }
    else {
      enabledState = false;
      if (configData.cfgname[config] == null) {
        configName = new String("[" + String.valueOf(config) + "]");
      }
      else {
        configName = new String("[" + String.valueOf(configData.cfgname[config]) + "]");
      } // end if not user name
    } // end if not user config
    cfgMenuNames[config] = configName;
    copyMenuNames[config + 1] = configName;

    JMenuItem thisItem;
    thisItem = MessageBundle.findMenuItem(menuBar, "copyFrom" + String.valueOf(config));
    thisItem.setText(configName);
    thisItem.setEnabled(enabledState);
    thisItem = MessageBundle.findMenuItem(menuBar, "copyTo" + String.valueOf(config));
    thisItem.setText(configName);
    thisItem = MessageBundle.findMenuItem(menuBar, "delete" + String.valueOf(config));
    thisItem.setText(configName);
    thisItem.setEnabled(enabledState);
    thisItem = MessageBundle.findMenuItem(menuBar, "downld" + String.valueOf(config));
    thisItem.setText(configName);
    thisItem.setEnabled(enabledState);
  }


  // refresh all subentries
  public void refreshConfigViews(int newConfig) {
    Enumeration e;
    ConfigEntry entry;

    e = configMap.elements();
    for (int g = 1; g <= 8; g++) {
      updateConfigMenuLabels(g);
    }

    // don't do this stuff while still loading
    if (loadingInProgress) {
      return;
    }

    refreshMenuCombos();
    while (e.hasMoreElements()) {
      entry = (ConfigEntry)e.nextElement();
      if (entry.editWindow != null) {
        if (newConfig == 0) {
          entry.editWindow.refreshAll();
        }
        else {
          entry.editWindow.updateItem(newConfig);
        }
      }
    }
  }


  public void actionPerformed(ActionEvent ae) {
    Object source = ae.getSource();
    // if have combo box
    if (source == cfgCombo) {
      // On refusal the combo is reset to the current slot; that fires this listener again with a
      // valid slot, which then succeeds.
      if (selectConfig(cfgCombo.getSelectedIndex())) {
        cfgCombo.setSelectedIndex(currentCfgNum);
      }
      refreshTree();
    }
    else if (source == languageCombo) {
      // Runs on a separate thread because a switch may fetch text from the printer.
      new LanguageSwitcher(this).start();
    }
  }


  /**
   * Creates a ConfigAction for every key and registers it under its name before the bundle builds
   * the menu bar and toolbar, so those items bind to these actions. Keys of the form
   * copyFrom<digit>, copyTo<digit>, delete<digit> and downld<digit> are later decoded by character
   * position in the handlers. Revert items are not listed here; refreshBackupMenu adds them.
   */
  private void buildUi() {
    String[] keyNames = {
                          "open", "save", "saveas", "close",
                          "copyFromFact", "copyFrom1", "copyFrom2", "copyFrom3", "copyFrom4", "copyFrom5", "copyFrom6", "copyFrom7",
                          "copyFrom8", "copyFromBase",
                          "copyToFact", "copyTo1", "copyTo2", "copyTo3", "copyTo4", "copyTo5", "copyTo6", "copyTo7", "copyTo8",
                          "delete1", "delete2", "delete3", "delete4", "delete5", "delete6", "delete7", "delete8",
                          "names", "factoryEdit",
                          "expandTree", "collapseTree", "refreshTree", "angledLines", "horizLines", "noLines",
                          "hide", "unhide", "hideSub", "unhideSub", "hideAll", "unhideAll", "downldAll",
                          "downldNames", "downldFact",
                          "downld1", "downld2", "downld3", "downld4", "downld5", "downld6", "downld7", "downld8", "upldAll"
    };

    //  add all buttons & menu items
    ConfigAction act;
    for (int i = 0; i < keyNames.length; i++) {
      act = new ConfigAction(this, keyNames[i]);
      resources.putAction(act.getValue("Name"), act);
    }
    menuBar = resources.createMenuBar();
    toolBar = resources.createToolBar();
    setJMenuBar(menuBar);
    getContentPane().setLayout(new BorderLayout());

    languageCombo.addActionListener(this);
    cfgCombo.addActionListener(this);
    configTree.setEditable(false);

    JLabel cLabel, lLabel, aLabel;
    Dimension comboSize;

    Container pane = getContentPane();
    pane.setLayout(new BorderLayout());
    pane.add(toolBar, BorderLayout.NORTH);
    Container infoPanel = new JPanel(new GridBagLayout());
    infoPanel.setLayout(new GridBagLayout());
    // Shown in the scroll pane in place of the tree whenever nothing is loaded or loading is under
    // way.
    placeholderLabel = new JLabel("( " + resources.getLabel("noConfigLoaded") + " )");
    placeholderLabel.setBackground(configTree.getBackground());
    placeholderLabel.setOpaque(true);
    placeholderLabel.setVerticalAlignment(JLabel.TOP);
    configScroll = new JScrollPane(placeholderLabel);
    configScroll.setBackground(Color.white);
    pane.add(configScroll, BorderLayout.CENTER);
    pane.add(infoPanel, BorderLayout.SOUTH);

    // create labels
    lLabel = new JLabel(resources.getLabel("displayedConfig"));
    cLabel = new JLabel(resources.getLabel("displayedLanguage"));
    aLabel = new JLabel(resources.getLabel("powerUpConfig"));

    // intercept events from glass pane
    getGlassPane().addMouseListener(new GlassPaneClickListener());
    getGlassPane().addMouseMotionListener(new GlassPaneMotionListener());

    // add components to info panel
    infoPanel.add(cLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(0, 5, 0, 5), 0, 0));
    infoPanel.add(languageCombo, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    infoPanel.add(lLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(0, 5, 0, 5), 0, 0));
    infoPanel.add(cfgCombo, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    infoPanel.add(aLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                              new Insets(0, 5, 0, 5), 0, 0));
    infoPanel.add(powerUpCombo, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                    GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));


    // give combo boxes the same preferred size
    comboSize = languageCombo.getPreferredSize();
    languageCombo.setPreferredSize(comboSize);
    cfgCombo.setPreferredSize(comboSize);
    powerUpCombo.setPreferredSize(comboSize);

    // Editing menus start disabled until a configuration is loaded.
    updateMenuState(false);
    WindowLocator.placeWindow(parent, this);
  } // end buildUi


  /**
   * Enables or disables saving, the editing, view, hide and download menus and the three combos.
   * Revert stays disabled for file-loaded data, since its backups belong to printers.
   */
  private void updateMenuState(boolean enabled) {
    resources.getAction("save").setEnabled(enabled);
    resources.getAction("saveas").setEnabled(enabled);
    if (editorState == STATE_LOADED) {
      MessageBundle.findMenuItem(menuBar, "subrevert").setEnabled(false);
    }
    else {
      MessageBundle.findMenuItem(menuBar, "subrevert").setEnabled(enabled);
    }
    MessageBundle.findMenuItem(menuBar, "edit").setEnabled(enabled);
    MessageBundle.findMenuItem(menuBar, "view").setEnabled(enabled);
    MessageBundle.findMenuItem(menuBar, "hidemenu").setEnabled(enabled);
    MessageBundle.findMenuItem(menuBar, "download").setEnabled(enabled);
    resources.getAction("downldAll").setEnabled(enabled);

    languageCombo.setEnabled(enabled);
    cfgCombo.setEnabled(enabled);
    powerUpCombo.setEnabled(enabled);
  }


  /**
   * Returns true when the caller should abort; it only asks while modified is set. Yes opens Save
   * As, and an abort follows if the data is still unsaved and cancelling is offered. No discards
   * the changes by clearing modified. Closing the dialog aborts only when cancelling is offered.
   * Uploaded data always uses the upload prompt.
   */
  private boolean confirmSave(boolean includeCancel, String message) {
    int result;
    boolean actionCancelled = false;

    if (modified) {
      int option = includeCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
      result = JOptionPane.showConfirmDialog(this, editorState == STATE_UPLOADED ? resources.getMessage("saveUploadedConfig") : message,
                                             resources.getDialogTitle("question"), option);
      switch (result) {
      case JOptionPane.YES_OPTION:
        saveAs();
        if (modified && includeCancel) {
          actionCancelled = true;
        }
        break;
      case JOptionPane.NO_OPTION:
        modified = false;
        break;
      case JOptionPane.CANCEL_OPTION:
        actionCancelled = true;
        break;
      case JOptionPane.CLOSED_OPTION:
        actionCancelled = includeCancel;
        break;
      }
    }
    return actionCancelled;
  } // end confirmSave


  private boolean confirmSaveBeforeExit(boolean includeCancel) {
    return confirmSave(includeCancel, resources.getMessage("saveBeforeExit"));
  }


  /**
   * flush every cached configuration entry
   */
  private void flushConfigs() {
    Enumeration e = configMap.elements();
    while (e.hasMoreElements()) {
      ((ConfigEntry)e.nextElement()).flush();
    }
  }


  /**
   * offer to save, flush the entries and shut down the wait dialog
   */
  public void shutdown() {
    if (editorState != STATE_EMPTY) {
      confirmSaveBeforeExit(false);
      flushConfigs();
      progressDialog.setVisible(false);
      progressDialog.dispose();
    }
  } // end shutdown


  /**
   * Shared by copy, hide and key paths that would change slot 0 without factory edit mode.
   */
  void showFactoryEditError() {
    JOptionPane.showMessageDialog(this, resources.getMessage("editFactory"), resources.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
  }


  public void refreshTree() {
    if (loadingInProgress || treeModel == null) {
      return;
    }
    // Breadth-first over every node so each label repaints, for instance after a slot or language
    // change.
    Enumeration treeTraverse = ((DefaultMutableTreeNode)treeModel.getRoot()).breadthFirstEnumeration();
    while (treeTraverse.hasMoreElements()) {
      treeModel.nodeChanged((DefaultMutableTreeNode)treeTraverse.nextElement());
    }
  } // end refreshTree


  /**
   * Suppressed while loading or before a tree exists.
   */
  public void refreshNode(TreeNode thisNode) {
    if (loadingInProgress || treeModel == null) {
      return;
    }
    treeModel.nodeChanged(thisNode);
  }

  /**
   * Repaints every tree node registered for the entry, not just the one clicked.
   */
  public void refreshNodeTree(ConfigEntry entry) {
    Enumeration treeTraverse = entry.treeNodes();
    while (treeTraverse.hasMoreElements()) {
      refreshNode((TreeNode)treeTraverse.nextElement());
    }
  }


  /**
   * Only a slot in use can become the copy source. The submenu caption names it (factory, base or
   * a number), and every open edit window switches its selection to it.
   */
  private void copyFromConfig(int newSource) {
    Enumeration e;
    ConfigEntry entry;
    if (isConfigLoaded(newSource)) {
      e = configMap.elements();
      copySourceNum = newSource;
      AbstractButton copyMenu = MessageBundle.findMenuItem(menuBar, "subcopyFrom");
      if (copySourceNum == 0) {
        copyMenu.setText(resources.getLabel("copyFrom") + " " + resources.getLabel("factory"));
      }
      else if (copySourceNum == 9) {
        copyMenu.setText(resources.getLabel("copyFrom") + " " + resources.getLabel("base"));
      }
      else {
        copyMenu.setText(new String(resources.getLabel("copyFrom") + " " + copySourceNum));
      }
      while (e.hasMoreElements()) {
        entry = (ConfigEntry)e.nextElement();
        if (entry.editWindow != null) {
          entry.editWindow.setSelectedIndex(copySourceNum);
        }
      }
    } // end if valid source
  } // end copyFromConfig


  /**
   * "copyFrom" has eight characters, so "copyFrom5" selects slot 5.
   */
  void handleCopyFrom(String actionKey) {
    if (actionKey.equals("copyFromFact")) {
      copyFromConfig(0);
    }
    else if (actionKey.equals("copyFromBase")) {
      copyFromConfig(9);
    }
    else {
      copyFromConfig(actionKey.charAt(8) - '0');
    }
  }


  /**
   * Copying a slot onto itself does nothing. Slot 0 can be a target only in factory edit mode. The
   * source is selected before the copy is performed.
   */
  public void copyConfig(int newSource, int newTarget) {
    if (newSource == newTarget) { // do nothing
      return;

    }
    if (newTarget == 0 && !factoryEditMode) {
      showFactoryEditError();
      return;
    }
    copyTargetNum = newTarget;
    copyFromConfig(newSource);
    performCopy();
  }


  /**
   * For every entry, copies the source slot's value and flags into the target slot. It then marks
   * the target in use, points the undo model at it, refreshes that slot's views and marks the
   * editor modified.
   */
  private void performCopy() {
    ConfigEntry entry;
    Enumeration e = configMap.elements();
    while (e.hasMoreElements()) {
      entry = (ConfigEntry)e.nextElement();
      entry.values[copyTargetNum] = entry.values[copySourceNum];
      entry.flags[copyTargetNum] = entry.flags[copySourceNum];
    }
    cfgInUse[copyTargetNum] = true;
    undoHistory.setModel(copyTargetNum);
    refreshConfigViews(copyTargetNum);
    modified = true;
  }


  /**
   * Resets the entry for the slot being edited and repaints every node that shows it.
   */
  private void resetNodeToDefault(DefaultMutableTreeNode inNode) {
    ConfigEntry tempC = (ConfigEntry)inNode.getUserObject();
    tempC.resetToDefault(currentCfgNum, undoHistory);
    refreshNodeTree(tempC);
  }


  private void applyNodeSetting(DefaultMutableTreeNode inNode) {
    ConfigEntry thisConfig = (ConfigEntry)inNode.getUserObject();
    thisConfig.applySetting(currentCfgNum, undoHistory);
    refreshNodeTree(thisConfig);
  }


  /**
   * Sets or clears bit 0x10 of the entry's flags for the slot being edited: hide commands set it
   * and unhide commands clear it, so flags 0x03 become 0x13 and then 0x03 again.
   */
  private void setNodeFlag(ConfigEntry thisConfig, boolean newFlag) {
    if (newFlag) {
      thisConfig.flags[currentCfgNum] |= 0x10;
    }
    else {
      thisConfig.flags[currentCfgNum] &= ~0x10;
    }
    if (thisConfig.editWindow != null) {
      thisConfig.editWindow.refreshAll();
    }
  }


  private void setSelectedFlag(boolean newFlag) {
    if (configTree.getSelectionPath() == null) {
      return;
    }
    DefaultMutableTreeNode thisNode = (DefaultMutableTreeNode)configTree.getSelectionPath().getLastPathComponent();
    // The root node is never flagged by single-node commands.
    if (!thisNode.equals(treeModel.getRoot())) {
      ConfigEntry thisConfig = (ConfigEntry)thisNode.getUserObject();
      setNodeFlag(thisConfig, newFlag);
      refreshNode(thisNode);
    }
  }


  /**
   * Flags the selected node and all its descendants, breadth-first. Hiding from the root clears
   * the root entry's bit again afterwards.
   */
  private void setSubtreeFlag(boolean newFlag) {
    if (configTree.getSelectionPath() == null) {
      return;
    }
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)configTree.getSelectionPath().getLastPathComponent();
    Enumeration treeTraverse = rootNode.breadthFirstEnumeration();
    while (treeTraverse.hasMoreElements()) {
      DefaultMutableTreeNode newNode = (DefaultMutableTreeNode)treeTraverse.nextElement();
      ConfigEntry thisConfig = (ConfigEntry)newNode.getUserObject();
      setNodeFlag(thisConfig, newFlag);
      refreshNode(newNode);
    }
    if (newFlag && rootNode.equals(treeModel.getRoot())) {
      setNodeFlag(getConfig("save_menu"), false);
      refreshNode(rootNode);
    }
  }


  /**
   * Covers every entry in the map, not only those in the tree, then repaints the whole tree.
   */
  private void setAllFlags(boolean newFlag) {
    Enumeration e = configMap.elements();
    while (e.hasMoreElements()) {
      setNodeFlag((ConfigEntry)e.nextElement(), newFlag);
    }
    if (newFlag) {
      setNodeFlag(getConfig("save_menu"), false);
    }
    // refresh the entire tree
    refreshTree();
  }


  /**
   * Children are expanded before their parent, and leaves are skipped since they cannot expand.
   */
  private void expandSubtree(DefaultMutableTreeNode toExpand) {
    Enumeration children = toExpand.children();
    while (children.hasMoreElements()) {
      DefaultMutableTreeNode curKid = (DefaultMutableTreeNode)children.nextElement();
      if (!curKid.isLeaf()) {
        expandSubtree(curKid);
      }
    }
    configTree.expandPath(new TreePath(toExpand.getPath()));
  }


  private void expandAll() {
    Enumeration children = ((DefaultMutableTreeNode)treeModel.getRoot()).children();
    while (children.hasMoreElements()) {
      expandSubtree((DefaultMutableTreeNode)children.nextElement());
    }
  }


  private void collapseSubtree(DefaultMutableTreeNode toCollapse) {
    Enumeration children = toCollapse.children();
    while (children.hasMoreElements()) {
      DefaultMutableTreeNode curKid = (DefaultMutableTreeNode)children.nextElement();
      if (!curKid.isLeaf()) {
        collapseSubtree(curKid);
      }
    }
    configTree.collapsePath(new TreePath(toCollapse.getPath()));
  }


  private void collapseAll() {
    Enumeration children = ((DefaultMutableTreeNode)treeModel.getRoot()).children();
    while (children.hasMoreElements()) {
      collapseSubtree((DefaultMutableTreeNode)children.nextElement());
    }
  }


  /**
   * Base slot 9 ignores hide commands silently, and slot 0 needs factory edit mode. An unknown
   * command returns before the modified flag is set.
   */
  void handleHideCommand(String hideAction) {
    if (this.currentCfgNum == 9) {
      // base config is current: nothing to change
      return;
    }
    if (currentCfgNum == 0 && !factoryEditMode) { //factory config is current
      showFactoryEditError();
      return;
    }
    if (hideAction.equals("hide")) {
      setSelectedFlag(true);
    }
    else if (hideAction.equals("unhide")) {
      setSelectedFlag(false);
    }
    else if (hideAction.equals("hideSub")) {
      setSubtreeFlag(true);
    }
    else if (hideAction.equals("unhideSub")) {
      setSubtreeFlag(false);
    }
    else if (hideAction.equals("hideAll")) {
      setAllFlags(true);
    }
    else if (hideAction.equals("unhideAll")) {
      setAllFlags(false);
    }
    else { // unrecognized command
      return;
    }
    modified = true;
  }


  /**
   * Rebuilds both combos from the label arrays. Only cfgCombo has a listener, which is detached so
   * the rebuild does not switch slots.
   */
  private void refreshMenuCombos() {
    cfgCombo.removeActionListener(this);
    if (cfgCombo.getItemCount() > 0) {
      cfgCombo.removeAllItems();
    }
    for (int i = 0; i < cfgMenuNames.length; i++) {
      cfgCombo.addItem(cfgMenuNames[i]);
    }
    cfgCombo.revalidate();
    cfgCombo.addActionListener(this);

    if (powerUpCombo.getItemCount() > 0) {
      powerUpCombo.removeAllItems();
    }
    for (int i = 0; i < copyMenuNames.length; i++) {
      powerUpCombo.addItem(copyMenuNames[i]);
    }
    powerUpCombo.revalidate();
  } //end refreshMenuCombos

  /**
   * "revert" is six characters long, so "revert3" restores backup 3. Slots 1–8 are cleared first;
   * reparsing the backup then copies factory values into each slot it mentions before applying
   * them. loadingInProgress suppresses refreshes until the end. An index outside the list is
   * reported as a restore error.
   */
  void restoreBackup(String actionCommand) {
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    int objectIndex = new Integer(actionCommand.substring(6)).intValue();
    try {
      SavedSettings backupData = (SavedSettings)(backupList.elementAt(objectIndex));
      loadingInProgress = true;
      // make sure only factory config is loaded before restoring settings
      for (int i = 1; i <= 8; i++) {
        clearConfig(i);
      }
      parseSettingsStream(new ConfigTokenReader(backupData.getSettings()));
      modified = true;
      refreshMenuCombos();
      loadingInProgress = false;
      refreshTree();
    }
    catch (ArrayIndexOutOfBoundsException aE) {
      JOptionPane.showMessageDialog(this, resources.getMessage("restoreDataError"), resources.getDialogTitle("error"),
                                    JOptionPane.ERROR_MESSAGE);
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Writes a text script: the setup header, then for each used slot 1–8 a CONFIG-DOWNLOAD block.
   * The script ends with the download end line, CONFIG-SET_NAME pairs, an optional CONFIG-POWERUP
   * line and an end marker. Each block line comes from a group of five strings; with "1A" and
   * "FF00" in positions 1 and 2 and "a", "b" in 3 and 4, the line is "a\tb\t26\t0xff00". Lines end
   * in CR LF.
   */
  void exportToFile(File outputFile) {
    PrinterSettings exporter = buildSettings();
    int numDownloads;

    try {
      FileOutputStream targetStream = new FileOutputStream(outputFile.getPath());
      PrintStream exportStream = new PrintStream(targetStream);

      exportStream.print("!" + setupName + "\r\n");
      for (int i = 1; i < 9; i++) {
        Vector linesToPrint = exporter.getCfgMenus(i);
        if (linesToPrint.size() > 0) {
          // Print Config Download Command
          exportStream.print("CONFIG-DOWNLOAD;" + i + ".\r\n");
          for (int j = 0; j < linesToPrint.size(); j += 5) {
            long value;
            numDownloads = 0;
            try {
              // Parsed as hex and kept to the low 32 bits; a malformed count is written as 0.
              value = Long.parseLong((String)linesToPrint.elementAt(j + 1), 16);
              numDownloads = (int)(value & 0xFFFFFFFFL);
            }
            catch (NumberFormatException ne) {
            }
            String newDataValue = (String)linesToPrint.elementAt(j + 2);
            exportStream.print( // fields delineated by tabs
                (String)linesToPrint.elementAt(j + 3) + "\t" +
                (String)linesToPrint.elementAt(j + 4) + "\t" +
                Integer.toString(numDownloads) + "\t" +
                "0x" + newDataValue.toLowerCase() + "\r\n"
                );
          }
        }
      }

      exportStream.print("CONFIG-DOWNLOAD;END.\r\n");
      for (int i = 1; i < 9; i++) {
        byte[] name = exporter.getName(i);
        if (name != null) {
          exportStream.print("CONFIG-SET_NAME;" + i + "\r\n");
          exportStream.print(new String(name) + "\r\n");
        }
      }

      // Combo index 0 means no choice and index n+1 means slot n, so index 3 gives
      // "CONFIG-POWERUP;2". Index 0 or 1 gives a value under 1, so no line is written.
      int powerUp = powerUpCombo.getSelectedIndex() - 1;
      if (powerUp > 0) {
        exportStream.print("CONFIG-POWERUP;" + powerUp + "\r\n");
      }

      if (setupName.equals("PTR_SETUP")) {
        exportStream.print("PTR_END\r\n");
      }
      else {
        exportStream.print("PTX_END\r\n");
      }
      exportStream.close();
    }
    catch (IOException e) {
      // A write failure closes the progress dialog and shows the save error.
      progressDialog.setVisible(false);
      JOptionPane.showMessageDialog(this, resources.getMessage("saveFailed"), resources.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
    }
  }


  /**
   * "downldAll" sends everything. Otherwise every slot is switched off and, except for the
   * names-only command, the one slot named by the command is switched back on. "downld" is six
   * characters, so "downld4" sends slot 4. The transfer runs on a SettingsDownloader thread.
   */
  void downloadSettings(String actionCommand) {
    progressDialog.setMessage(resources.getMessage("downloading"));
    progressDialog.setMessageType(1);
    PrinterSettings downld = buildSettings();
    if (!actionCommand.equals("downldAll")) {
      for (int i = 0; i <= 8; i++) {
        downld.setOutput(i, false);
      }
      if (!actionCommand.equals("downldNames")) {
        downld.setNames(namesIncluded);
        if (actionCommand.equals("downldFact")) {
          downld.setOutput(0, true);
        }
        else {
          downld.setOutput(actionCommand.charAt(6) - '0', true);
        }
      }
    }
    new SettingsDownloader(this, downld).start();
  }


  void handleCopyTo(String actionKey) {
    if (actionKey.equals("copyToFact")) {
      copyConfig(copySourceNum, 0);
    }
    else {
      // "copyTo" is six characters, so "copyTo7" targets slot 7 with the current copy source.
      copyConfig(copySourceNum, actionKey.charAt(6) - '0');
    }
  }


  /**
   * Marks the slot unused without erasing its values. If it was being shown, the editor falls back
   * to factory and both combos go to index 0; if it was the copy source, factory becomes the
   * source.
   */
  private void clearConfig(int newTarget) {
    cfgInUse[newTarget] = false;
    if (newTarget == currentCfgNum) {
      currentCfgNum = 0;
      selectConfig(0);
      cfgCombo.setSelectedIndex(0);
      powerUpCombo.setSelectedIndex(0);
      refreshTree();
    }
    if (newTarget == copySourceNum) {
      copySourceNum = 0;
    }
    refreshConfigViews(newTarget);
  }


  void handleDelete(String actionKey) {
    // "delete" is six characters, so "delete2" clears slot 2.
    clearConfig(actionKey.charAt(6) - '0');
  }


  private void setNodeFactoryEdit(DefaultMutableTreeNode inNode) {
    ConfigEntry tempC = (ConfigEntry)inNode.getUserObject();
    // Passes the factory edit setting to the entry and repaints its nodes; this path alone does
    // not set modified.
    tempC.edit(factoryEditMode);
    refreshNodeTree(tempC);
  }


  void updateNodeFactoryEdit(DefaultMutableTreeNode inNode) {
    setNodeFactoryEdit(inNode);
    modified = true;
  }


  /**
   * Enter or Return passes straight to the entry without slot checks and without setting modified.
   * Other keys need an editable slot and act on the selection or the given node through the key
   * pairs in menuKeys. Space only repaints but still marks the editor modified; any other key
   * changes nothing.
   */
  void handleTreeKey(DefaultMutableTreeNode node, KeyEvent ke) {
    char keyChar = ke.getKeyChar();
    if (keyChar == '\r' || keyChar == '\n') {
      setNodeFactoryEdit(node);
    }
    else {
      if (currentCfgNum == 9) {
        /* base config is current: nothing to change */
        return;
      }
      if (currentCfgNum == 0 && !factoryEditMode) { // factory config is current
        showFactoryEditError();
        return;
      }

      if (keyChar == menuKeys[0] || keyChar == menuKeys[1]) {
        setSelectedFlag(true);
      }
      else if (keyChar == menuKeys[2] || keyChar == menuKeys[3]) {
        setSelectedFlag(false);
      }
      else if (keyChar == menuKeys[4] || keyChar == menuKeys[5]) {
        resetNodeToDefault(node);
      }
      else if (keyChar == menuKeys[6] || keyChar == menuKeys[7]) {
        applyNodeSetting(node);
      }
      else if (keyChar == ' ') {
        refreshTree();
      }
      else {
        return; // modification flag will not be set
      }
      modified = true;
    }
  }


  /**
   * Any style other than angled or horizontal turns tree lines off.
   */
  void setTreeLineStyle(String newStyle) {
    if (newStyle.equals("angledLines")) {
      configTree.putClientProperty("JTree.lineStyle", "Angled");
    }
    else if (newStyle.equals("horizLines")) {
      configTree.putClientProperty("JTree.lineStyle", "Horizontal");
    }
    else {
      configTree.putClientProperty("JTree.lineStyle", "None");
    }
    refreshTree();
  }


  /**
   * Pre-order walk: the entry's own setting for the slot is written before its children's.
   */
  private void writeConfigRecursive(ConfigEntry top, int target) {
    ConfigEntry tempEntry;
    int index = 0;
    top.writeSetting(target, outputStream);
    while (true) {
      tempEntry = top.getChild(index++);
      if (tempEntry == null) {
        break;
      }
      writeConfigRecursive(tempEntry, target);
    }
  }


  /**
   * Runs on a SettingsDownloader thread. It asks before sending each protected slot that is
   * queued, and a No removes that slot. It then connects, starts the download thread and polls its
   * progress every 100 ms. Success is reported only when progress reaches 100.
   */
  private void downloadToPrinter(PrinterSettings sender) {
    // see if user wants to confirm protected
    int confirm;
    for (confirm = 0; confirm <= 8; confirm++) {
      if (sender.getProtected(confirm) && sender.getState(confirm)) {
        if (JOptionPane.showConfirmDialog(this,
                                          (confirm == 0) ? resources.getMessage("factoryConfigIsProtected") :
                                          resources.getMessage("settingsForConfig") + " " + confirm + " " + resources.getMessage("areProtected"),
                                          resources.getDialogTitle("question"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
          sender.setOutput(confirm, false);
        }
      }
    }
    // When nothing is left to send, the completion message is shown without contacting a printer.
    if (sender.available() == 0) {
      JOptionPane.showMessageDialog(this, resources.getMessage("downloadComplete"), resources.getDialogTitle("information"),
                                    JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    PrinterConnection con = PrinterConnection.attachSelected(ProductFrame.getPdb(), this);
    if (con == null) {
      return;
    }
    else if (!con.isSessionActive()) {
      new ConnectionMessageDialog(this, ProductFrame.messages.getDialogTitle("connecting") + " [" + con.getPrinterName() + "]",
                                  ProductFrame.messages.getMessage("connecting"), con);
    }

    DownloadObserver o = new DownloadObserver(con);
    if (o.waitForResult()) {
      if (con.isSessionReady()) {

        // Power-up combo index 0 becomes -1 and any other index loses one, so selecting factory
        // sends 0.
        int pwrUp = powerUpCombo.getSelectedIndex();
        if (pwrUp == 0) {
          pwrUp = -1;
        }
        else {
          pwrUp--;
        }

        // confirm holds 9 here, because the protection loop has run to its end.
        ConfigDownloadThread downloadHandler = new ConfigDownloadThread(con, sender, confirm, pwrUp);
        progressDialog.setMessageType(1);
        progressDialog.setVisible(true);
        while (!downloadHandler.isFinished()) {
          PpmUtils.pause(100);
          progressDialog.setProgress(downloadHandler.getPercentComplete());
        }
        progressDialog.setVisible(false);
        JOptionPane.showMessageDialog(this, (downloadHandler.getPercentComplete() == 100) ?
                                      resources.getMessage("downloadComplete") : resources.getMessage("downloadFailed"),
                                      resources.getDialogTitle("information"), JOptionPane.INFORMATION_MESSAGE);
        // Called after the result is shown, once polling has seen the thread finish.
        downloadHandler.cancel();
      }
      else {
        JOptionPane.showMessageDialog(this, resources.getMessage("securityViolation"), resources.getDialogTitle("error"),
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
    o.detach();
  }


  private void openFile() {
    FileChooser chooser;
    int retVal;
    File tempFile;

    // Hides a progress dialog left over from an earlier operation before prompting.
    progressDialog.setVisible(false); // remove dialog that might be left over
    if (confirmSave(true, resources.getMessage("saveBeforeOpen"))) {
      return;
    }
    chooser = new FileChooser("cfg", "Configuration Files");
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    retVal = chooser.showOpenDialog(this);
    tempFile = chooser.getSelectedFile();

    // only load if user doesn't cancel file dialog & has selected file
    if ((retVal == JFileChooser.APPROVE_OPTION) && (tempFile.getName() != null)) {
      new LoadFromFileThread(this, tempFile).start();
    }
  } //end openFile


  /**
   * Tries a firmware upload file first. Otherwise it reads the gzip object stream that saveToFile
   * writes: settings, configData, structure text, feature text, then a length and bytes for each
   * present language, in list order. If the stream ends after the settings, the file is
   * settings-only and is applied to the structure already loaded. Any other failure resets the
   * editor to empty.
   */
  private void loadFromFile(File cfgFile) {
    ObjectInputStream inputStream = null;
    Object infile;
    PrinterSettings settings;
    String path = cfgFile.getPath();

    // try to load it as an uploaded settings file
    if (tryLoadUpload(cfgFile)) {
      return; // successfully loaded uploaded file
    }
    // file is probably actual config file. keep going

    try {
      FileInputStream configFile = new FileInputStream(path);
      GZIPInputStream compressionStream = new GZIPInputStream(configFile);
      inputStream = ConfigModel.openSettingsStream(compressionStream);

      infile = inputStream.readObject();
      if (infile instanceof PrinterSettings) {
        settings = (PrinterSettings)infile;

        try {
          // read remainder of object
          configData = (ConfigSaveObject)inputStream.readObject();
          // show the wait screen
          progressDialog.setMessageType(2);
          progressDialog.setTitle(resources.getDialogTitle("information"));
          progressDialog.setVisible(true);
          showLoadingView(true);

          // clear out the editor
          currentFile = cfgFile;
          // currentFile must be set first because resetEditor builds the title from it.
          resetEditor(false);
          // handle config structure
          progressDialog.setMessage(resources.getMessage("loadingConfigStructure"));
          structureText = (String)inputStream.readObject();
          parseConfigText(new StringReader(structureText));
          // handle settings text
          progressDialog.setMessage(resources.getMessage("loadingUserSettings"));
          // Settings are parsed after the structure so their labels find entries to update.
          parseSettingsStream(new ConfigTokenReader(settings));
          // handle feature info
          progressDialog.setMessage(resources.getMessage("loadingFeatureFile"));
          featureText = (String)inputStream.readObject();
          ByteArrayInputStream memStream = new ByteArrayInputStream(featureText.getBytes());
          parseFeatureFile(new ConfigTokenReader(memStream));
          // handle language data including setting currentLanguage
          progressDialog.setMessage(resources.getMessage("loadingDisplayText"));
          short master = 0, ordered = 0;
          int byteCount;
          short python;
          String[] languageNames = resources.getStringArray("languageNames");
          langOrder = new short[7];
          // Walks list positions in order so the blobs are read in the order saveToFile wrote
          // them; the count of lengths read must match the number written.
          for (master = 0; master < 7; master++) {
            python = configData.languageMap[master];
            if (python == -1) { // Language not present
              continue;
            }
            if (configData.fLangExists[python]) { // Language present: read next amount of data based on language
              String langName = " " + languageNames[python] + "...";
              progressDialog.setDetailText(resources.getMessage("loading") + langName);
              byteCount = inputStream.readInt(); // get byte count
              langData[python] = new byte[byteCount];
              for (int i = 0; i < byteCount; i++) {
                langData[python][i] = inputStream.readByte();
              }
              // Set before parsing so readText files this text under that language; after the loop
              // it holds the last language read.
              currentLanguage = python;
              langDecoder.clearSource();
              langDecoder.setSource(new ByteArrayInputStream(langData[currentLanguage]));
              progressDialog.setDetailText(resources.getMessage("decompressing") + langName);
              parseConfigText(langDecoder);

              // build unsorted language map, remapping selected language
              langOrder[ordered] = master;
              if (master == configData.selectedLanguage) {
                configData.selectedLanguage = ordered;
              }
              ordered++;

            }
          }
          editorState = STATE_LOADED;
          loadingInProgress = true;
          populateLanguageCombo(configData.selectedLanguage);
          loadingInProgress = false;
          refreshBackupMenu();
          refreshConfigViews(0);
          // The combo position is converted back to a list position before the language is
          // applied.
          setLanguage(langOrder[languageCombo.getSelectedIndex()]);
          // selectConfig returns false when it switched, and only then is the combo moved to the
          // restored slot.
          if (!selectConfig(configData.selectedCfgNum)) {
            cfgCombo.setSelectedIndex(currentCfgNum);
          }
          // A saved -1 means no power-up choice, which is combo index 0; slot n is at index n+1.
          if (configData.selectedPwrUpNum == -1) {
            powerUpCombo.setSelectedIndex(0);
          }
          else {
            powerUpCombo.setSelectedIndex(configData.selectedPwrUpNum + 1);
          }
          updateMenuState(true);
          // Freshly loaded data matches the file, so closing right away does not prompt.
          modified = false;
          progressDialog.setVisible(false);
          refreshTree();
        }
        catch (EOFException e1) { // end of file reached
          progressDialog.setVisible(false);
          // A settings-only file is applied only on top of structure already loaded; otherwise the
          // user is told to load a structure first.
          if (editorState != STATE_EMPTY) {
            parseSettingsStream(new ConfigTokenReader(settings));
            String onabsolutelynoaccount = getTitle();
            // Strips an earlier settings suffix so that loading several settings files in a row
            // shows only the latest name.
            int subPos = onabsolutelynoaccount.indexOf(" (Settings: ");
            if (subPos > 0) {
              onabsolutelynoaccount = onabsolutelynoaccount.substring(0, subPos);
            }
            setTitle(onabsolutelynoaccount + " (Settings: " + cfgFile.getName() + ")");
            refreshTree();
          }
          else {
            JOptionPane.showMessageDialog(this, resources.getMessage("loadStructFirst"), resources.getDialogTitle("error"),
                                          JOptionPane.ERROR_MESSAGE);
          }
        }
        catch (Exception e2) { // incorrect file format
          progressDialog.setVisible(false);
          JOptionPane.showMessageDialog(this, resources.getMessage("incorrectFormat"), resources.getDialogTitle("error"),
                                        JOptionPane.ERROR_MESSAGE);

          // reset the editor
          editorState = STATE_EMPTY;
          modified = false;
          showLoadingView(false);
          updateMenuState(false);
          currentFile = null;
          setTitle(title);
        }
      }
      inputStream.close();
    }
    catch (Exception e3) { // error reading from file
      JOptionPane.showMessageDialog(this, resources.getMessage("ioError"), resources.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
      showLoadingView(false);
    }
  } //end loadFromFile


  /**
   * Only files for which FirmwareFile reports hasDcProgram are treated as upload files.
   */
  private boolean tryLoadUpload(File cfgFile) {
    FirmwareFile firmware = new FirmwareFile(cfgFile);
    if (!firmware.hasDcProgram()) {
      return false;
    }
    return loadFromUploadFile(firmware);
  }


  /**
   * Serializes slots 0–8 that are in use by walking the tree from "save_menu"; slot 9 is never
   * written. A slot is marked protected when the "guardsave" entry holds a nonzero value for it.
   * Names are added for every slot that has one, used or not. The result is closed before it is
   * returned.
   */
  private PrinterSettings buildSettings() {
    PrinterSettings tempSettings = new PrinterSettings();
    ConfigEntry saveMenu = getConfig("save_menu");
    ConfigEntry guardSave = getConfig("guardsave");
    outputStream = tempSettings;
    for (int i = 0; i <= 8; i++) {
      if (cfgInUse[i]) {
        if (guardSave.getValue(i) != 0) {
          tempSettings.setProtected(i, true);
        }
        writeConfigRecursive(saveMenu, i);
      }
      if (configData.cfgname[i] != null) {
        tempSettings.setName(String.copyValueOf(configData.cfgname[i]), i, configData.cfgnamesize);
      }
    }
    tempSettings.close();
    return tempSettings;
  }


  public boolean isNamesIncluded() {
    return namesIncluded;
  }


  public void setNamesIncluded(boolean newSetting) {
    namesIncluded = newSetting;
  }


  private void toggleFactoryEdit() {
    JMenuItem edit = MessageBundle.findMenuItem(menuBar, "factoryEdit");
    if (factoryEditMode) {
      edit.setText(resources.getLabel("factoryEdit"));
      factoryEditMode = false;
    }
    else {
      edit.setText(resources.getLabel("noFactoryEdit"));
      factoryEditMode = true;
    }
  } // end toggleFactoryEdit


  private void showNamesDialog() {
    new ConfigNamesDialog(this);
  }


  /**
   * Writes the objects in the order loadFromFile reads them: settings, configData with current
   * selections, structure text, feature text, then a length and bytes for each language with data,
   * by list position. Returns true only when everything was written, and then makes this file the
   * current one.
   */
  private boolean saveToFile(File outputFile) {
    boolean status = false;
    ObjectOutputStream outputStream;

    try {
      FileOutputStream configFile = new FileOutputStream(outputFile.getPath());
      GZIPOutputStream compressionStream = new GZIPOutputStream(configFile);
      outputStream = new ObjectOutputStream(compressionStream);

      // write the menu returned from buildSettings
      outputStream.writeObject(buildSettings());

      // write out the metadata for the language menus, etc.
      // A loaded file lists its languages in file order; langOrder gives the language number.
      configData.selectedLanguage = (short)(editorState == STATE_LOADED ? langOrder[languageCombo.getSelectedIndex()] : languageCombo.getSelectedIndex());
      configData.selectedCfgNum = (short)cfgCombo.getSelectedIndex();
      int index = powerUpCombo.getSelectedIndex();
      if (index == 0) {
        configData.selectedPwrUpNum = -1;
      }
      else {
        // Power-up combo index n+1 is stored as slot n; index 0 is stored as -1.
        configData.selectedPwrUpNum = (short)(index - 1);
      }
      outputStream.writeObject(configData);
      // write out the structure text
      outputStream.writeObject(structureText);
      // write out the feature text
      outputStream.writeObject(featureText);

      // write out the languages stored
      int python;

      for (short phytonable = 0; phytonable < 7; phytonable++) {
        python = configData.languageMap[phytonable];
        if (python != -1 && langData[python] != null) { // Only write data for existing languages
          outputStream.writeInt(langData[python].length);
          outputStream.write(langData[python]);
        }
      }
      outputStream.flush();
      outputStream.close();
      status = true;
      currentFile = outputFile;
      setTitle(title + " - " + currentFile.getName());

    }
    catch (IOException ioE) {
      progressDialog.setVisible(false);
      JOptionPane.showMessageDialog(this, resources.getMessage("saveFailed"), resources.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
    }
    return status;
  }


  /**
   * Window closing goes through closeWindow so the user can cancel; all other window events keep
   * their default handling.
   */
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      closeWindow();
    }
    else {
      super.processWindowEvent(e);
    }
  }


  protected void closeWindow() {
    // confirmSaveBeforeExit returns true on cancel, which keeps the window open.
    if (!confirmSaveBeforeExit(true)) {
      setVisible(false);
      dispose(); // the main window does not track this editor
    }
  } // end closeWindow


  /**
   * The chosen filter decides the format. A filter whose description contains the setup name
   * produces a text export, which leaves modified set. Any other filter writes the serialized save
   * and clears modified on success.
   */
  private void saveAs() {
    FileChooser chooser = new FileChooser("cfg", "Configuration Files");
    if (setupName.equals("PTR_SETUP")) {
      chooser.addFileFilter("ptr", "PTR_SETUP Files");
    }
    else {
      chooser.addFileFilter("ptx", "PTX_SETUP Files");
    }

    int result = chooser.showSaveDialog(this);
    if (result == JFileChooser.APPROVE_OPTION) {
      File file = chooser.getSelectedFile();
      if (chooser.getFileFilter().getDescription().indexOf(setupName) >= 0) {
        exportToFile(file);
      }
      else {
        if (saveToFile(file)) {
          modified = false;
          currentFile = file;
          setTitle(title + " - " + currentFile.getName());
        }
      }
    }
  } // end saveAs


  /**
   * Lets LoadFromFileThread reach the private loader.
   */
  static void loadFromFile(ConfigEditor editor, File file) {
    editor.loadFromFile(file);
  }

  // inner class to handle menu actions

  static class ConfigAction extends AbstractAction {

    private final ConfigEditor editor;

    public ConfigAction(ConfigEditor ce, String name) {
      super(name);
      editor = ce;
    }


    /**
     * Dispatches on the action's name. Exact names are checked first, then prefixes. Keys that
     * start with "hide" and "unhide" both go to handleHideCommand. Every "downld" key, including
     * downldAll, downldNames and downldFact, goes to downloadSettings.
     */
    public void actionPerformed(ActionEvent ev) { // figure out which menu activated event
      String key = getValue(Action.NAME).toString();
      // File Menu
      if (key.equals("open")) {
        editor.openFile();
      }
      else if (key.equals("save")) {
        // Without a current file, Save behaves like Save As; a successful save clears the modified
        // flag.
        if (editor.currentFile == null) {
          editor.saveAs();
        }
        else if (editor.saveToFile(editor.currentFile)) {
          editor.modified = false;
        }
      }
      else if (key.equals("saveas")) {
        editor.saveAs();
      }
      else if (key.startsWith("revert")) {
        editor.restoreBackup(key);
      }
      else if (key.equals("close")) {
        editor.closeWindow();
      }
      // Options Menu
      else if (key.startsWith("copyFrom")) {
        editor.handleCopyFrom(key);
      }
      else if (key.startsWith("copyTo")) {
        editor.handleCopyTo(key);
      }
      else if (key.startsWith("delete")) {
        editor.handleDelete(key);
      }
      // Names Menu
      else if (key.equals("names")) {
        editor.showNamesDialog();
      }
      // Factory Edit Toggle
      else if (key.equals("factoryEdit")) {
        editor.toggleFactoryEdit();
      }
      // View Menu Events
      else if (key.equals("expandTree")) {
        editor.expandAll();
      }
      else if (key.equals("collapseTree")) {
        editor.collapseAll();
      }
      else if (key.equals("refreshTree")) {
        editor.refreshTree();
      }
      else if (key.equals("angledLines") || key.equals("horizLines") || key.equals("noLines")) {
        editor.setTreeLineStyle(key);
      }
      // Hide Menu Events
      else if (key.startsWith("hide")) {
        editor.handleHideCommand(key);
      }
      else if (key.startsWith("unhide")) {
        editor.handleHideCommand(key);
      }
      // Download Menu
      else if (key.startsWith("downld")) {
        editor.downloadSettings(key);
      }
      else if (key.equals("upldAll")) {
        editor.startUpload();
      }
      else {
        System.out.println("No action defined yet for " + key);
      }
    } // end actionPerformed

  }  // end inner class ConfigAction

  /**
   * Runs downloadToPrinter on its own thread, so the 100 ms polling loop does not block the
   * caller.
   */
  static class SettingsDownloader extends Thread {
    PrinterSettings settings;
    private final ConfigEditor editor;

    public SettingsDownloader(ConfigEditor ce, PrinterSettings ps) {
      editor = ce;
      settings = ps;
    }


    public void run() {
      editor.downloadToPrinter(settings);
    }
  }  // end inner class SettingsDownloader


  /**
   * Applies a language change off the event thread at a raised priority, since it may wait on a
   * printer transfer.
   */
  static class LanguageSwitcher extends Thread {

    private final ConfigEditor editor;

    public LanguageSwitcher(ConfigEditor ce) {
      editor = ce;
      setPriority(Thread.NORM_PRIORITY + 3);
    }


    public void run() {
      // For file-loaded data the combo lists only stored languages, so its position goes through
      // langOrder; otherwise the combo lists every display_lan child and its position is the list
      // position.
      if (editor.editorState == STATE_LOADED) {
        editor.setLanguage(editor.langOrder[editor.languageCombo.getSelectedIndex()]);
      }
      else {
        editor.setLanguage(editor.languageCombo.getSelectedIndex());
      }
      editor.refreshTree();
    }
  }  // end inner class LanguageSwitcher


}  // end ConfigEditor class
