/*
 * A Swing window for viewing and editing a printer's configuration menus. It loads a menu
 * structure, stored values, configuration names, feature flags and compressed display text from
 * one of three places: an attached printer, a firmware file, or a saved gzip object stream
 * (optionally zipped with rule XML files). Every PmaCfgMenu is kept in menuTable by name, and the
 * JTree is rebuilt from save_menu downward. Values are edited per configuration slot: 0 is
 * factory, 1–8 are user slots and 9 is base. Loaders follow a fixed order: resetEditor, structure,
 * settings, features, language text, then finishLoad. The result is saved as a binary or text
 * file, or downloaded to a printer on a background thread.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.codec.DecompressingReader;
import com.dalvivik.pma.bundle.CstUploader;
import com.dalvivik.pma.bundle.PaaArchive;
import com.dalvivik.pma.pdb.PrinterCommConstants;
import com.dalvivik.pma.pdb.PrinterSession;
import com.dalvivik.pma.pdb.ResponseWaiter;
import com.dalvivik.pma.products.MainFrame;
import com.dalvivik.pma.products.PrinterMessageDialog;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.FirmwareFile;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.window.WindowCentering;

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
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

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

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

/**
 * The editor frame. It listens to its own language and configuration combo boxes. It is also an
 * Observer so that CstUploader can register it during an upload.
 */
public class ConfigEditor extends JFrame implements ConfigConstants, ActionListener, MenuLookup, PrinterCommConstants, Observer {

   /**
    * Shared localized labels, messages and actions for this editor. buildUi registers every
    * MenuAction here before createMenuBar and createToolBar read them back.
    */
   public static com.dalvivik.pma.util.LocalizedStrings strings = new com.dalvivik.pma.util.LocalizedStrings('e', "com.dalvivik.pma.resources.ConfigEdit");

   /**
    * File last opened or saved. Null makes Save fall through to Save As, and resetEditor(false)
    * needs it non-null to build the title.
    */
   private File currentFile = null;

   private WaitDialog progressDialog;

   /**
    * A single decompressor is shared by loadLanguage, decodeText and loadFile, so each use must
    * call restart() and give it new input before reading.
    */
   private DecompressingReader decompressor = new DecompressingReader();

   //Tracks whether the dialog can be used to build new entries in the MenuTable
   private boolean allowCreate = true;

   //Tracks whether a language has already been loaded
   private boolean altLanguageLoaded = false;

   //Tracks whether there are unsaved changes to a configuration
   private boolean modified = false;

   /**
    * While true, refreshCfgViews updates only the menu item labels, and refreshTree and
    * fireNodeChanged do nothing. Loaders set it during bulk parsing so the combo boxes and tree
    * are not rebuilt for every menu.
    */
   private boolean suspendUpdates = false;

   /**
    * Whether a single-configuration download also sends the configuration names; downloadSelected
    * copies it into the settings buffer.
    */
   private boolean downloadNames = false;

   /**
    * When false, copying into, hiding within or using key shortcuts on configuration 0 (factory)
    * is refused through showFactoryEditError.
    */
   protected boolean factoryEdit = false;

   /**
    * Indexed by configuration number 0–9. resetEditor marks 0 and 9 present and 1–8 absent;
    * readSettings and performCopy mark slots present, and deleteCfg clears them again.
    */
   private boolean cfgPresent[] = new boolean[10];

   // Hashtable used as a database of all PmaCfgMenu objects.
   private Hashtable menuTable = new Hashtable();

   /**
    * activeCfg is the configuration shown and edited (0–9). copySource is the slot copies are
    * taken from. copyTarget is set by copyConfig just before performCopy and is -1 until then.
    */
   public int activeCfg = 0, copySource = 0, copyTarget = -1;

   /**
    * Language code (0–8, as assigned from the display_lan children) under which parseConfigText
    * stores quoted text; loaders set it before parsing each language.
    */
   private short activeLanguage = 0;

   /**
    * Position in languageMap of the language currently shown; selectLanguage uses it to put the
    * combo box back when a language cannot be shown.
    */
   private int displayedLanguage = 0;

   /**
    * Printer connection used by device loads; selectLanguage and loadLanguage read its printer
    * when more text is needed.
    */
   protected DeviceSession session = null;

   private JScrollPane treeScroll = null;

   private SelectableMenuTree tree = new SelectableMenuTree(this);

   private DefaultTreeModel treeModel;

   private JComboBox languageBox = new JComboBox(), configBox = new JComboBox(), powerUpBox = new JComboBox();

   private JMenuBar menuBar;

   private JToolBar toolBar;

   //keys used for shortcuts in menu tree.
   private char shortcutKeys[] = { 'h', 'H', 'u', 'U', ',', '<', '.', '>' };

   /**
    * cfgLabels is indexed by configuration number and fills the displayed-configuration box.
    * copyLabels has an extra first entry ("existing"), so its index is the configuration number +
    * 1; it fills the power-up box.
    */
   private String[] cfgLabels, copyLabels;

   /**
    * Destination for saveMenuTree; buildSettings points it at a new PrinterSettings before walking
    * the tree.
    */
   private OutputStream outputStream;

   /**
    * Replaced with a new RuleManager by every resetEditor, so rules from one loaded configuration
    * do not carry into the next.
    */
   public RuleManager rules = null;

   public MainFrame parent = null;

   /**
    * One of STATE_NONE, STATE_DEVICE or STATE_FILE. It picks the save prompt text, decides whether
    * the language list is filtered, and sets how LanguageSwitchThread maps combo rows.
    */
   private int loadState = 0;

   private JLabel statusLabel;

   static final int STATE_NONE = 0;

   static final int STATE_DEVICE = 1;

   static final int STATE_FILE = 2;

   /**
    * Serialized with the settings. It holds the language map and existence flags, configuration
    * names and their size, the printer model, and the selected language, configuration and
    * power-up rows.
    */
   protected ConfigSaveObject saveData = new ConfigSaveObject();

   /**
    * Structure and feature-flag text exactly as read, kept so saveFile can write it back
    * unchanged.
    */
   protected String structText = null, featureText = null;

   /**
    * Compressed display text indexed by language code (not by languageMap position); saveFile
    * writes each non-null entry.
    */
   protected byte[][] langData = new byte[9][];

   /**
    * Built by loadFile. It maps a language combo row to its languageMap position, because in file
    * mode only languages with stored text are listed.
    */
   protected short[] langIndexMap = null;

   /**
    * setupName heads exported text files and names the text-export filter. The constructor
    * switches it to PTR_SETUP when MainFrame.oemType is 1.
    */
   private String title = null, setupName = "PTX_SETUP";

   /**
    * Number of languageMap entries that are scanned; loadFile resets it to the length of the
    * loaded map.
    */
   private int langCount = 9;

   /**
    * Name sizes picked by getCfgNameSize per printer model; one less than the size is kept as name
    * characters.
    */
   public static final int cfgNameSizeLarge = 40;

   public static final int cfgNameSizeMid = 24;

   public static final int cfgNameSizeSmall = 16;

   /**
    * Set by loadFromDevice when the printer's gzip static rule file loads; otherwise the default
    * rules are used.
    */
   public boolean staticRulesLoaded = false;

   /**
    * CST names used to label paa_ menus. Null or empty makes parseConfigText skip every paa_
    * block.
    */
   private String paaNames[] = null;

   /**
    * Builds the window with nothing loaded. cfgLabels and copyLabels are filled before buildUi
    * because updateCfgLabel later rewrites their entries in place.
    */
   public ConfigEditor(MainFrame parent) {
      title = strings.getTitleText("Title");
      setTitle(title);
      this.parent = parent;
      progressDialog = new WaitDialog(this);

      cfgLabels = new String[] { strings.getLabel("factory"), " 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 ", strings.getLabel("base") };

      copyLabels = new String[] { strings.getLabel("existing"), strings.getLabel("factory"), " 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 " };
      buildUi();
      // setupName is read only when saving or exporting, which cannot happen until construction is
      // done.
      if (MainFrame.oemType == 1) {
         setupName = "PTR_SETUP";
      }
   }

   //Refreshes the interface and prepares the editor for the user.
   private void finishLoad() {
      // Order matters here. Menus are made editable before applyCase(0) and both dynamic rule
      // passes run over them, and the tree is built last so it shows the rules' results.
      makeAllEditable();
      rules.applyCase(0);
      rules.applyDynamicRules(true);
      rules.applyDynamicRules(false);
      buildTree();
      try {
         // Preferences replace the eight default shortcut keys; any failure keeps the defaults and
         // only logs.
         ProductPreferences pref = parent.getPreferences();
         for (int i = 0; i < 8; i++) {
            shortcutKeys[i] = pref.menuKeys[i];
         }
      } catch (Exception ex) {
         System.out.println("Error: " + ex + " loading global preferences");
      }
      showLoadState(false);
      progressDialog.setVisible(false);
      // From here on findMenu no longer creates menus, so names read later that are not already in
      // menuTable resolve to null.
      allowCreate = false;
   }

   /**
    * Swaps the scroll pane's view. It shows a "loading" label while loading, the "no
    * configuration" label when loadState is STATE_NONE, and the tree otherwise.
    */
   private void showLoadState(boolean loading) {
      if (loading) {
         statusLabel.setText("( " + strings.getLabel("loading") + "... )");
         treeScroll.setViewportView(statusLabel);
      } else {
         if (loadState == STATE_NONE) {
            statusLabel.setText("( " + strings.getLabel("noConfigLoaded") + " )");
            treeScroll.setViewportView(statusLabel);
            setTitle(strings.getTitleText("Title"));
         } else {
            treeScroll.setViewportView(tree);
         }
      }
   }

   /** Initializes the editor for next use.
    * @param clearFile if true, clears the file, language, name, structure and
    * feature data.  Otherwise keeps them and shows the current file name in
    * the title
    */
   private void resetEditor(boolean clearFile) {
      // Open editor windows of the old menus are closed before menuTable is replaced below.
      if (loadState != STATE_NONE) {
         closeAllMenus();
      }
      if (clearFile) {
         currentFile = null;
         for (int i = 0; i < 9; i++) {
            saveData.languageMap[i] = -1;
            saveData.fLangExists[i] = false;
            langData[i] = null;
         }
         for (int i = 0; i < 9; i++) {
            saveData.cfgname[i] = null;
         }
         structText = null;
         featureText = null;
      } else {
         // Keeping the file keeps the names, structure and feature text. Only compressed language
         // data is dropped, since loadFile reads it again.
         for (int i = 0; i < 9; i++) {
            langData[i] = null;
         }
         setTitle(title + " - " + currentFile.getName());
      }
      menuTable = new Hashtable();
      allowCreate = true;
      suspendUpdates = false;
      altLanguageLoaded = false;
      // After a reset the factory and base slots exist; user slots 1–8 become present only as
      // settings for them are read or copied.
      cfgPresent[9] = cfgPresent[0] = true;
      for (int i = 1; i <= 8; i++) {
         cfgPresent[i] = false;
      }
      activeCfg = 0;
      copySource = 0;
      copyTarget = -1;
      activeLanguage = 0;
      rules = new RuleManager(this);
   }

   /**
    * Reverse lookup of languageMap: returns the position that holds language code lang, or -1.
    * With languageMap {0, 2, ...}, code 2 gives 1.
    */
   private int indexOfLanguage(short lang) {
      for (int i = 0; i < langCount; i++) {
         if (saveData.languageMap[i] == lang) {
            return i;
         }
      }
      return -1;
   }

   /** Reads the configuration data from the attached printer.  Returns
    * <code>false</code> if a required file could not be read.
    */
   private boolean loadFromDevice() {
      // Reads printer files in a fixed order: rules, INITCFGS structure, INITCFGV settings,
      // INITCFGN names, INITFEAT features, then language text. It returns false as soon as the
      // structure, settings, names, features or language text cannot be read.
      suspendUpdates = true;

      // Dynamic rules are optional. They are read only when the printer lists RULES_D, and a read
      // failure is only logged.
      if (session.getPrinter().hasFile("RULES_D")) {
         progressDialog.setTitleText(strings.getMessage("loadingDynamicRules"));
         try {
            byte[] rulesBuffer = session.readFile("INITRULD");
            rules.loadDynamicRules(new String(rulesBuffer));
         } catch (Exception ex) {
            MainFrame.appendLog(strings.getMessage("dynamicRuleError"));
         }
      }

      staticRulesLoaded = false;
      if (loadGzipRules("STARULES.GZ ")) {
         staticRulesLoaded = true;
      }

      // Without static rules from the printer, the rule sets named by getRuleSetNames fall back to
      // the built-in defaults.
      if (!staticRulesLoaded) {
         rules.setTarget(getRuleSetNames());
         rules.loadDefaultRules();
      }
      progressDialog.setTitleText(strings.getMessage("loadingConfigStructure"));
      byte[] structBuffer = session.readFile("INITCFGS");
      if (structBuffer == null) {
         return false;
      }
      parseConfigText(new ConfigReader(new ByteArrayInputStream(structBuffer)));
      byte[] storedSettings;
      progressDialog.setTitleText(strings.getMessage("loadingUserSettings"));
      storedSettings = session.readFile("INITCFGV");
      progressDialog.setTitleText(strings.getMessage("loadingConfigNames"));
      byte[] names = session.readFile("INITCFGN");
      if (storedSettings != null && names != null) {
         // Rules run over the freshly parsed structure before the stored values are applied.
         rules.applyDynamicRules(true);
         rules.applyDynamicRules(false);
         readSettings(new ConfigReader(new ByteArrayInputStream(storedSettings)));
         readCfgNames(new ByteArrayInputStream(names));
         progressDialog.setTitleText(strings.getMessage("loadingFeatureFile"));
         byte[] featbytes = session.readFile("INITFEAT");
         if (featbytes == null) {
            return false;
         }
         readFeatureFlags(new ConfigReader(new ByteArrayInputStream(featbytes)));
         // The children of display_lan, in order, define languageMap: position i gets the code of
         // the i-th child. Children eng_lan, fre_lan, ger_lan give {0, 2, 3}. An unknown name
         // leaves its position unchanged.
         PmaCfgMenu menu = findMenu("display_lan");
         if (menu != null) {
            for (int i = 0; i < 9; i++) {
               PmaCfgMenu lMenu = menu.getMenuIndex(i);
               if (lMenu == null) {
                  break;
               } else if (lMenu.pchName.equals("eng_lan")) {
                  saveData.languageMap[i] = 0;
               } else if (lMenu.pchName.equals("ita_lan")) {
                  saveData.languageMap[i] = 1;
               } else if (lMenu.pchName.equals("fre_lan")) {
                  saveData.languageMap[i] = 2;
               } else if (lMenu.pchName.equals("ger_lan")) {
                  saveData.languageMap[i] = 3;
               } else if (lMenu.pchName.equals("spa_lan")) {
                  saveData.languageMap[i] = 4;
               } else if (lMenu.pchName.equals("dut_lan")) {
                  saveData.languageMap[i] = 5;
               } else if (lMenu.pchName.equals("por_lan")) {
                  saveData.languageMap[i] = 6;
               } else if (lMenu.pchName.equals("vie_lan")) {
                  saveData.languageMap[i] = 7;
               } else if (lMenu.pchName.equals("pol_lan")) {
                  saveData.languageMap[i] = 8;
               } else {
                  System.out.println("Unknown Language " + lMenu.pchName + " Not Loaded");
               }
            }
            progressDialog.setTitleText(strings.getMessage("loadingDisplayText"));
            // activeLanguage is still 0 from resetEditor, so the text for language code 0 is read
            // here.
            if (!loadLanguage(activeLanguage)) {
               return false;
            }
            refreshLanguageList(activeLanguage);
         }
         suspendUpdates = false;
         refreshCfgViews(0);
         progressDialog.setTitleText(strings.getMessage("buildingMenuTree"));
         // Kept as text so saveFile can write the structure and features back.
         structText = new String(structBuffer);
         featureText = new String(featbytes);
         return true;
      }
      return false;
   }

   /**
    * Reads a gzip static rule file from the printer and loads it for this model's rule sets.
    * Returns true only when the file was read and loadRules accepted it; any exception is logged
    * and gives false.
    */
   boolean loadGzipRules(String rulesFName) {
      byte[] bytes = session.getPrinter().readFile(rulesFName, this);
      boolean success = false;
      if (bytes != null) {
         progressDialog.setTitleText(strings.getMessage("loadingStaticRules"));
         try {

            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
            rules.setTarget(getRuleSetNames());
            if (rules.loadRules(in, true)) {
               success = true;
            }
         } catch (Exception ex) {
            MainFrame.appendLog(strings.getMessage("staticRuleError"));
            success = false;
         }
      }
      return success;
   }

   /**
    * Picks two rule set names from the printer model; an unlisted model gets {"CMX", "STD"}. Model
    * 6 replaces both and gives {"T5K", "IBM"}; model 1 keeps "CMX" and replaces the second with
    * "IBM".
    */
   public String[] getRuleSetNames() {
      String[] ruleSets = new String[2];
      ruleSets[0] = "CMX";// printer specific rules.
      ruleSets[1] = "STD";// printer specific rules.

      switch (getPrinterModel()) {
         case 1:
            ruleSets[1] = "IBM";// printer specific rules.
            break;
         case 2:
            ruleSets[0] = "T4K";// printer specific rules.
            break;
         case 3:
            ruleSets[0] = "T5K";// printer specific rules.
            break;
         case 4:
            ruleSets[0] = "L10";// printer specific rules.
            break;
         case 5:
            ruleSets[0] = "L50";// printer specific rules.
            break;
         case 6:
            ruleSets[0] = "T5K";// printer specific rules.
            ruleSets[1] = "IBM";// printer specific rules.
            break;
      }

      return ruleSets;
   }

   /**
    * Loads structure and display text from a firmware file. Returns false when the user cancels
    * the save prompt, the file does not parse, or its structure entry is missing. The result is
    * marked modified so that closing asks for a save.
    */
   private boolean loadFromSource(FirmwareFile source) {
      if (confirmSave(true, strings.getMessage("saveBeforeUpload"))) {
         return false;
      }

      // The title shows an empty bracket pair while loading.
      setTitle(title + " []");
      showLoadState(true);
      progressDialog.setMessageType(0);
      progressDialog.setTitleText(strings.getMessage("initializingEditor"));
      progressDialog.setVisible(true);
      if (!source.parse()) {
         return false;
      }
      resetEditor(true);
      suspendUpdates = true;

      progressDialog.setTitleText(strings.getMessage("loadingConfigStructure"));
      byte[] structBuffer = source.readEntry();
      if (structBuffer == null) {
         return false;
      }
      parseConfigText(new ConfigReader(new ByteArrayInputStream(structBuffer)));
      progressDialog.setTitleText(strings.getMessage("loadingFeatureFile"));
      byte[] featbytes = new byte[] {};
      if (featbytes == null) {
         return false;
      }

      activeLanguage = 0;
      PmaCfgMenu menu = findMenu("display_lan");
      if (menu != null) {
         for (int i = 0; i < 9; i++) {
            PmaCfgMenu lMenu = menu.getMenuIndex(i);
            if (lMenu == null) {
               break;
            } else if (lMenu.pchName.equals("eng_lan")) {
               saveData.languageMap[i] = 0;
            } else if (lMenu.pchName.equals("ita_lan")) {
               saveData.languageMap[i] = 1;
            } else if (lMenu.pchName.equals("fre_lan")) {
               saveData.languageMap[i] = 2;
            } else if (lMenu.pchName.equals("ger_lan")) {
               saveData.languageMap[i] = 3;
            } else if (lMenu.pchName.equals("spa_lan")) {
               saveData.languageMap[i] = 4;
            } else if (lMenu.pchName.equals("dut_lan")) {
               saveData.languageMap[i] = 5;
            } else if (lMenu.pchName.equals("por_lan")) {
               saveData.languageMap[i] = 6;
            } else if (lMenu.pchName.equals("vie_lan")) {
               saveData.languageMap[i] = 7;
            } else if (lMenu.pchName.equals("pol_lan")) {
               saveData.languageMap[i] = 8;
            } else {
               System.out.println("Unknown Language " + lMenu.pchName + " Not Loaded");
            }
         }
         progressDialog.setTitleText(strings.getMessage("loadingDisplayText"));
         // Text for language code 0 comes from segment 0 of the firmware file and is decompressed
         // before parsing.
         String content = decodeText(source.readSegment(0));
         parseConfigText(new StringReader(content));
         refreshLanguageList(activeLanguage);
      }
      suspendUpdates = false;
      refreshCfgViews(0);
      progressDialog.setTitleText(strings.getMessage("buildingMenuTree"));
      structText = new String(structBuffer);
      featureText = new String(featbytes);
      loadState = STATE_FILE;
      finishLoad();
      modified = true;
      setMenuItemsEnabled(true);
      return true;
   }

   /**
    * Runs the uploader synchronously, calling run() and then waitUntilDone(), and returns the CST
    * names it collected.
    */
   private String[] readUploadInfo(PrinterSession ps) {
      CstUploader uploader = new CstUploader(this, ps, true);
      uploader.addObserver(this);
      uploader.run();
      uploader.waitUntilDone();
      return uploader.getCstNames();
   }

   public void update(Observable observable, Object obj) {
   }

   /**
    * Uploads the configuration from a printer the user picks. The lock is released while
    * CstUploader works on the same session, then taken again before DeviceSession reads files. The
    * method ends by releasing the lock.
    */
   final void uploadFromPrinter() {
      if (confirmSave(true, strings.getMessage("saveBeforeUpload"))) {
         return;
      }
      PrinterSession ps = parent.selectPrinter(this);
      // Stops when no printer was chosen or another owner holds the lock.
      if (ps == null || ps.acquireLock(this) == false) {
         return;
      }
      ResponseWaiter waiter = new ResponseWaiter(ps);
      if (!ps.isPortReady()) {
         new PrinterMessageDialog(this, MainFrame.resources.getCaption("connecting") + " [" + ps.getPrinterName() + "]", MainFrame.resources.getMessage("connecting"), ps);
      }
      if (waiter.waitForResult()) {
         showLoadState(true);
         // The hide-no-NVM flag is set when the session reports fewer than 3 bytes available.
         setHideNoNvm(ps.getBytesAvailable() < 3);
         progressDialog.setMessageType(0);
         progressDialog.setTitleText(strings.getMessage("uploadingCstInfo"));
         progressDialog.setVisible(true);
         ps.releaseLock(this, 0);
         paaNames = readUploadInfo(ps);
         ps.acquireLock(this);
         session = new DeviceSession(ps, this);
         resetEditor(true);
         setTitle(title + " [" + session.getPrinter().getPrinterName() + "]");
         saveData.printerModel = ps.getPrinterState();
         loadState = STATE_DEVICE;
         if (loadFromDevice()) {
            finishLoad();
            modified = true;
         }
         setMenuItemsEnabled(true);
         waiter.detach();
      }
      ps.releaseLock(this, 0);
   }

   private void startUpload() {
      new AfClosure(this).start();
   }

   /**
    * Recursively mirrors a menu's children into the tree under root. A child is skipped when its
    * fFeature flag is set, its type Mt is 0 or 4, pchMessage[0] is null, or bit 0 of its base-slot
    * access word fAccess[9] is set. Skipped children take no index, so inserted nodes stay
    * contiguous. addNode records each node on its menu so refreshMenuNodes can find it later.
    */
   private void addMenuNodes(DefaultMutableTreeNode root) {
      int iMenu = 0, nNode = 0;
      PmaCfgMenu tMenu, cMenu = (PmaCfgMenu) root.getUserObject();
      DefaultMutableTreeNode menuNode;
      do {
         tMenu = cMenu.getMenuIndex(iMenu++);
         if (tMenu == null) {
            break;
         }
         if (!tMenu.fFeature) {
            if (tMenu.Mt == 0 || tMenu.Mt == 4) {
               continue;
            }
            if (tMenu.pchMessage[0] != null && (tMenu.fAccess[9] & 1) <= 0) {
               menuNode = new DefaultMutableTreeNode(tMenu);
               treeModel.insertNodeInto(menuNode, root, nNode++);
               tMenu.addNode(menuNode);
               if (tMenu.hasNodes()) {
                  addMenuNodes(menuNode);
               }
            }
         }
      } while (true);
   }

   /**
    * Rebuilds the whole tree model with save_menu at the root and selects the root; the renderer
    * and angled line style are applied again each time.
    */
   private void buildTree() {
      PmaCfgMenu saveMenu = findMenu("save_menu");
      DefaultMutableTreeNode treeTop = new DefaultMutableTreeNode(saveMenu);
      treeModel = new DefaultTreeModel(treeTop);
      addMenuNodes(treeTop);
      tree.setModel(treeModel);
      tree.setCellRenderer(new MenuTreeCellRenderer());
      tree.putClientProperty("JTree.lineStyle", "Angled");
      tree.setSelectionPath(new TreePath(treeTop.getPath()));
   }

   /**
    * Depth-first: marks every descendant of parent as editable.
    */
   private void makeMenuEditable(PmaCfgMenu parent) {
      int iMenu = 0;
      PmaCfgMenu tMenu;
      do {
         tMenu = parent.getMenuIndex(iMenu++);
         if (tMenu == null) {
            break;
         }
         tMenu.fEditable = true;
         if (tMenu.hasNodes()) {
            makeMenuEditable(tMenu);
         }
      } while (true);
   }

   /**
    * allowCreate is off while walking, so a MENU_KEYS name missing from menuTable is skipped
    * instead of created.
    */
   private void makeAllEditable() {
      allowCreate = false;
      for (int i = 0; i < MENU_KEYS.length; i++) {
         PmaCfgMenu menu = findMenu(MENU_KEYS[i]);
         if (menu != null) {
            menu.fEditable = true;
            makeMenuEditable(menu);
         }
      }
      allowCreate = true;
   }

   public boolean isHideNoNvm() {
      return saveData.fHide_mCfg_NoNVM;
   }

   public void setHideNoNvm(boolean newState) {
      saveData.fHide_mCfg_NoNVM = newState;
   }

   public int getPrinterModel() {
      return saveData.printerModel;
   }

   /**
    * Returns the model's display name, or "" when the printer model is negative.
    */
   public String getTitle2() {
      if (saveData.printerModel < 0) {
         return "";
      }
      return PrinterSession.printerModels[saveData.printerModel];
   }

   /**
    * Creates a missing menu only while allowCreate is true; after finishLoad it only looks menus
    * up.
    */
   public PmaCfgMenu findMenu(String mKey) {
      return getOrCreateMenu(mKey, allowCreate);
   }

   /**
    * Keys longer than 16 characters are cut to 16 first, so two keys sharing their first 16
    * characters name the same menu. Returns null for a null key, or for an unknown key when
    * creation is off.
    */
   public PmaCfgMenu getOrCreateMenu(String mKey, boolean allowCreate) {
      PmaCfgMenu cMenu = null;
      if (mKey == null) {
         return null;
      }
      // Menu keys are limited to 16 characters.
      if (mKey.length() > 16) {
         mKey = mKey.substring(0, 16);
      }

      if (menuTable.containsKey(mKey)) {
         cMenu = (PmaCfgMenu) menuTable.get(mKey);
      } else if (allowCreate) {
         cMenu = new PmaCfgMenu(mKey, this);
         menuTable.put(mKey, cMenu);
      }
      return cMenu;
   }

   /**
    * Picks a screen spot for an editor window of size mSize by cascading. From (horizontalLimit,
    * 0) it steps 50 pixels right and down until no open editor's top-left corner sits on the
    * point. When a diagonal runs off screen, the column start moves right by 33 (50 * 2 / 3) and
    * the search repeats. Once the column start cannot fit the window's width, the last tried point
    * is returned.
    */
   public Point findFreePosition(Dimension mSize) {
      int horizontalLimit = 0;
      PmaCfgMenu cMenu;
      Dimension step = new Dimension(50, 50);
      Point pos = new Point(0, 0);
      Dimension desktopSize = Toolkit.getDefaultToolkit().getScreenSize();
      while (true) {
         pos.x = horizontalLimit;
         pos.y = 0;
         while (pos.x + mSize.width < desktopSize.width && pos.y + mSize.height < desktopSize.height) {
            boolean[] conflict = { false };
            Enumeration keys = menuTable.elements();
            while (keys.hasMoreElements()) {
               cMenu = (PmaCfgMenu) keys.nextElement();
               if (cMenu.eMenu != null) {
                  Point p = cMenu.eMenu.getLocation();
                  if (p.x == pos.x && p.y == pos.y) {
                     conflict[0] = true;
                  }
               }
            }
            if (!conflict[0]) {
               return pos;
            } else {
               pos.x += step.width;
               pos.y += step.height;
            }
         }
         if (horizontalLimit + mSize.width < desktopSize.width) {
            horizontalLimit += step.width * 2 / 3;
         } else {
            return pos;
         }
      }
   }

   /**
    * srcIndex is a position in languageMap. A language without loaded text is first read from the
    * printer. With no printer, the method shows a notice and resets the combo box with its
    * listener detached, so no new switch starts. On success every menu's iDisp is set to the
    * language code.
    */
   public void selectLanguage(int srcIndex) {
      if (srcIndex < 0 || srcIndex >= 9) {
         return;
      }
      short newLang = saveData.languageMap[srcIndex];
      if (newLang == -1) {
         return;
      }
      if (saveData.fLangExists[newLang] == false) {
         if (session.getPrinter() == null) {
            JOptionPane.showMessageDialog(this, strings.getMessage("uploadRequired"), strings.getCaption("information"), JOptionPane.INFORMATION_MESSAGE);
            languageBox.removeActionListener(this);
            languageBox.setSelectedIndex(displayedLanguage);
            languageBox.addActionListener(this);
            return;
         } else if (!loadLanguage(newLang)) {
            return;
         }
      }

      Enumeration keys = menuTable.elements();
      PmaCfgMenu cMenu;
      while (keys.hasMoreElements()) {
         cMenu = (PmaCfgMenu) keys.nextElement();
         cMenu.iDisp = newLang;
      }
      displayedLanguage = srcIndex;
   }

   /**
    * Configuration numbers run 0–9; a number outside that range, or an absent slot, gives false.
    */
   public boolean isCfgPresent(int srcNum) {
      if (srcNum < 0 || srcNum > 9 || cfgPresent[srcNum] == false) {
         return false;
      }
      return true;
   }

   /**
    * Returns true when the request is rejected (out of range or absent) and false once every menu
    * has switched to srcNum. Callers put the combo box back on true.
    */
   public boolean selectConfig(int srcNum) {
      Enumeration keys;
      PmaCfgMenu cMenu;
      if (srcNum < 0 || srcNum > 9 || cfgPresent[srcNum] == false) {
         return true;
      }
      activeCfg = srcNum;
      keys = menuTable.elements();
      while (keys.hasMoreElements()) {
         cMenu = (PmaCfgMenu) keys.nextElement();
         cMenu.setActiveCfg(srcNum);
      }
      return false;
   }

   /**
    * Parses menu-definition text into menuTable. Tokens are runs of characters 33–255 separated by
    * characters 0–32, so "(" and ")" must stand alone. In a block "( name ... )", numbers become
    * values through SetValue and a lone " hands the tokenizer to AddText for activeLanguage. Dot
    * keywords set the menu type (.h also consumes the next token), ")" ends the block, and any
    * other word names a child menu found through findMenu.
    */
   private void parseConfigText(Reader source) {
      int tType = Integer.MAX_VALUE;
      PmaCfgMenu currentMenu = null;
      StreamTokenizer tkStream = new StreamTokenizer(source);

      tkStream.resetSyntax();
      tkStream.whitespaceChars(0, 32);
      tkStream.wordChars(33, 255);

      try {
         while (true) {
            tType = tkStream.nextToken();
            if (tType == StreamTokenizer.TT_EOF) {
               break;
            }
            // Outside a block only "(" followed by a name matters; every other token is skipped
            // until the next "(".
            if (currentMenu == null) {

               if (tType == StreamTokenizer.TT_WORD) {
                  if (tkStream.sval.equals("(")) {
                     if (tkStream.nextToken() == StreamTokenizer.TT_WORD) {
                        // isPaaMenuAllowed also ensures paaNames is non-null and non-empty before
                        // its length is read below. For a refused name the block body is read with
                        // no current menu and has no effect.
                        if (tkStream.sval.startsWith("paa_")) {
                           if (isPaaMenuAllowed(tkStream.sval) == false) {
                              continue;
                           }
                           currentMenu = findMenu(tkStream.sval);
                           // paa_menu1, or any paa_menu block when there are at most eight names,
                           // is shown. Other paa_menu blocks get their visibility from
                           // PmaCfgMenu.setPaaMenuVisbility.
                           if (tkStream.sval.startsWith("paa_menu")) {
                              if (tkStream.sval.equals("paa_menu1") || paaNames.length <= 8) {
                                 currentMenu.unhide();
                              } else {
                                 PmaCfgMenu.setPaaMenuVisbility(this, currentMenu);
                              }
                           }
                        } else {
                           currentMenu = findMenu(tkStream.sval);
                        }
                        if (currentMenu != null) {
                           currentMenu.iCount = 0;
                        }
                     }
                  }
               }
            } else {
               if (tType == StreamTokenizer.TT_WORD) {
                  boolean process = false;
                  // A token that parses as an integer is a value; only tokens that fail to parse
                  // reach the keyword checks. "12" sets a value, while ".e" or "eng_lan" does not.
                  try {
                     currentMenu.SetValue(Integer.parseInt(tkStream.sval));
                  } catch (NumberFormatException nfx) {
                     process = true;
                  }

                  if (process) {
                     if (tkStream.sval.equals(")")) {
                        currentMenu = null;
                     } else if (tkStream.sval.equals("\"")) {
                        currentMenu.AddText(tkStream, activeLanguage);
                     } else if (tkStream.sval.equals(".a")) {
                        currentMenu.SetAlternation();
                     } else if (tkStream.sval.equals(".e")) {
                        currentMenu.SetEnumeration();
                     } else if (tkStream.sval.equals(".i")) {
                        currentMenu.SetInteger();
                     } else if (tkStream.sval.equals(".x")) {
                        currentMenu.SetExecutable();
                     } else if (tkStream.sval.equals(".sz")) {
                        currentMenu.SetString();
                     } else if (tkStream.sval.equals(".iset")) {
                        currentMenu.SetNumber();
                     } else if (tkStream.sval.equals(".di")) {
                        currentMenu.SetDisplay();
                     } else if (tkStream.sval.equals(".ie")) {
                        currentMenu.SetIntenum();
                     } else if (tkStream.sval.equals(".ei")) {
                        currentMenu.SetEnumint();
                     } else if (tkStream.sval.equals(".h")) {
                        tkStream.nextToken();
                        currentMenu.SetHidden(tkStream.sval);

                     } else if (tkStream.sval.equals(".sset")) {
                        currentMenu.SetSetstring();
                     } else if (tkStream.sval.equals(".n")) {
                        currentMenu.SetNosave();
                     } else if (currentMenu.pchName.equals("paa_menu") || currentMenu.pchName.equals("paa_menu3")) {
                        addPaaMenu(currentMenu, tkStream.sval);
                     } else {
                        currentMenu.addTail(findMenu(tkStream.sval));
                     }
                  }
               }
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
         System.out.println("Exception " + e + " parsing configuration data");
      }
   }

   /**
    * Instead of disabling components, shows the glass pane (which has the mouse listeners from
    * buildUi) with a wait cursor. Enabling hides it again with the default cursor.
    */
   public void setEnabled(boolean enabled) {
      getGlassPane().setVisible(!enabled);
      getGlassPane().setCursor(new Cursor(enabled ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
   }

   /**
    * Refills the language box from display_lan's children with its listener detached, so the
    * refill does not start a LanguageSwitchThread. In file mode only languages with stored text
    * are listed. Row newLang is selected when the box has that many rows.
    */
   public void refreshLanguageList(short newLang) {
      PmaCfgMenu iLang;
      languageBox.removeActionListener(this);
      if (languageBox.getItemCount() > 0) {
         languageBox.removeAllItems();
      }
      PmaCfgMenu list = findMenu("display_lan");
      for (int i = 0; i < langCount; i++) {
         iLang = list.getMenuIndex(i);
         if (iLang == null) {
            break;
         }
         if (loadState == STATE_FILE) {
            // The label is read while iDisp points at languageMap[0], then iDisp is set to
            // languageMap[newLang].
            if (saveData.fLangExists[saveData.languageMap[i]]) {
               iLang.iDisp = saveData.languageMap[0];
               languageBox.addItem(iLang.toString());
               iLang.iDisp = saveData.languageMap[newLang];
            }
         } else {
            languageBox.addItem(iLang.toString());
         }
      }
      if (languageBox.getItemCount() > newLang) {
         languageBox.setSelectedIndex(newLang);
      }
      languageBox.addActionListener(this);
   }

   /**
    * Reads language code newLang's compressed text from INITCFGL with index letter 'A' + its
    * languageMap position (position 2 reads 'C'). It decompresses the text in 1024-character
    * chunks and parses it under that code. Returns false if no printer attaches, the code is not
    * in languageMap, the lock is refused, or decompression fails.
    */
   private boolean loadLanguage(short newLang) {
      // If a language was already loaded, show a progress dialog.
      if (altLanguageLoaded) {
         progressDialog.setMessageType(0);
         progressDialog.setTitleText(strings.getMessage("loadingAlternateLanguage"));
      }
      int langIndex;
      ResponseWaiter iCheck;
      PrinterSession ps = parent.attachPrinter(this, session.getPrinter());
      if (ps == null) {
         return false;
      }
      langIndex = indexOfLanguage(newLang);
      if (langIndex == -1) {
         return false;
      }
      if (ps.acquireLock(this) == false) {
         return false;
      }

      if (!ps.isPortReady()) {
         new PrinterMessageDialog(this, MainFrame.resources.getCaption("connecting") + " [" + ps.getPrinterName() + "]", MainFrame.resources.getMessage("connecting"), ps);
      }
      session.setPrinter(ps);
      iCheck = new ResponseWaiter(ps);
      // fLangExists is set before reading, so later selectLanguage calls treat this language as
      // loaded.
      if (iCheck.waitForResult()) {
         progressDialog.setVisible(true);
         activeLanguage = newLang;
         saveData.fLangExists[newLang] = true;
         langData[newLang] = session.readIndexedFile("INITCFGL", (byte) ('A' + langIndex));
         decompressor.restart();
         decompressor.setInput(langData[newLang]);
         try {
            StringBuffer langText = new StringBuffer();
            char[] buffer = new char[1024];
            int nRead;

            while ((nRead = decompressor.read(buffer)) > 0) {
               langText.append(buffer, 0, nRead);
            }
            parseConfigText(new StringReader(new String(langText)));
         } catch (IOException e) {
            ps.releaseLock(this, 0);
            iCheck.detach();
            progressDialog.setVisible(false);
            return false;
         }
         // After the first language the dialog is left for finishLoad to hide; later loads hide it
         // here.
         if (altLanguageLoaded) {
            progressDialog.setVisible(false);
         } else {
            altLanguageLoaded = true;
         }
         iCheck.detach();
      }
      ps.releaseLock(this, 0);
      return true;
   }

   /**
    * Decompresses source with the shared decompressor and returns the text, or "" if reading
    * throws.
    */
   public String decodeText(byte[] source) {
      decompressor.restart();
      decompressor.setInput(source);
      try {
         StringBuffer txtBuff = new StringBuffer();
         char[] fBuff = new char[1024];
         int nRead;
         while ((nRead = decompressor.read(fBuff)) > 0) {
            txtBuff.append(fBuff, 0, nRead);
         }
         return new String(txtBuff);

      } catch (IOException e) {
         return "";
      }
   }

   /**
    * Model 1 uses 40, model 7 uses 24, and every other model uses 16.
    */
   private int getCfgNameSize() {
      int size;
      if (saveData.printerModel == 1) {
         size = cfgNameSizeLarge;
      } else if (saveData.printerModel == 7) {
         size = cfgNameSizeMid;
      } else {
         size = cfgNameSizeSmall;
      }
      return size;
   }

   /**
    * Reads names for configurations 1 to 8 in order. Each name is cut to the first cfgnamesize − 1
    * bytes of its record, so with size 16 a name has 15 characters. An I/O error stops reading;
    * the views are refreshed either way.
    */
   private void readCfgNames(InputStream src) {
      try {
         // Each name is stored in a fixed 39 byte record.
         byte[] ipbuff = new byte[39];
         String tmpStr;

         saveData.cfgnamesize = getCfgNameSize();

         for (int i = 1; i <= 8; i++) {
            saveData.cfgname[i] = new char[saveData.cfgnamesize - 1];
            for (int j = 0; j < ipbuff.length; j++) {
               ipbuff[j] = (byte) (src.read() & 0x00FF);
            }
            tmpStr = new String(ipbuff, 0, saveData.cfgnamesize - 1);
            saveData.cfgname[i] = tmpStr.toCharArray();
         }
      } catch (IOException e) {
      }
      refreshCfgViews(0);
   }

   /**
    * Reads lines of the form "name flag". Flag h sets the menu's fFeature, which keeps it out of
    * the tree in addMenuNodes; u clears it; any other flag leaves it. Creation is off, so unknown
    * names are skipped, and the rest of each line up to '\n' is discarded.
    */
   private void readFeatureFlags(ConfigReader reader) {
      char[] tmp = new char[1];
      String featureName;
      allowCreate = false;
      do {
         featureName = reader.readToken(16);
         if (featureName != null) {
            PmaCfgMenu tMenu = findMenu(featureName);
            if (tMenu != null) {
               featureName = reader.readToken(16);
               if (featureName.equals("h")) {
                  tMenu.fFeature = true;
               } else if (featureName.equals("u")) {
                  tMenu.fFeature = false;
               }
            }
            while (reader.read(tmp, 0, 1) > 0) {
               if (tmp[0] == '\n') {
                  break;
               }
            }
         }
      } while (featureName != null);
      allowCreate = true;
   }

   /**
    * Applies each stored record to its menu in the record's configuration, with creation off. A
    * configuration seen for the first time is first filled with a copy of factory settings, which
    * marks it present. A value is set only when the menu exists and its Mt equals the record's
    * type code; the record's checksum becomes that slot's access word.
    */
   private void readSettings(ConfigReader validSettings) {
      ConfigSetting settingLog = new ConfigSetting();
      PmaCfgMenu tMenu;
      allowCreate = false;
      while (settingLog.read(validSettings)) {
         tMenu = findMenu(settingLog.name);
         if (!cfgPresent[settingLog.menuType]) {
            copyConfig(0, settingLog.menuType);
         }
         if (tMenu != null && tMenu.Mt == settingLog.typeCode) {
            tMenu.setValue(settingLog.address, settingLog.menuType);
            tMenu.fAccess[settingLog.menuType] = settingLog.checksum;
         }
         settingLog.reset();
      }
      allowCreate = true;
   }

   /**
    * Builds the label for configuration cfgId. A present slot shows its name or " n ". An absent
    * slot shows "[name]" or "[n]" (slot 3 with no name shows "[3]") and disables its copy-from,
    * delete and download items. Copy-to stays enabled so an absent slot can still receive a copy.
    */
   private void updateCfgLabel(int cfgId) {
      boolean enabled = true;
      String label;
      if (cfgPresent[cfgId]) {
         if (saveData.cfgname[cfgId] == null) {
            label = new String(" " + cfgId + " ");
         } else {
            label = String.valueOf(saveData.cfgname[cfgId]);
         }
      } else {
         if (saveData.cfgname[cfgId] == null) {
            label = new String("[" + cfgId + "]");
         } else {
            label = new String("[" + (String.valueOf(saveData.cfgname[cfgId])) + "]");
         }
         enabled = false;
      }
      cfgLabels[cfgId] = label;
      // copyLabels is offset by one because its index 0 is the "existing" entry.
      copyLabels[cfgId + 1] = label;
      JMenuItem item = com.dalvivik.pma.util.LocalizedStrings.findMenuItem(menuBar, "copyFrom" + Integer.toString(cfgId));
      item.setText(label);
      item.setEnabled(enabled);
      item = com.dalvivik.pma.util.LocalizedStrings.findMenuItem(menuBar, "copyTo" + Integer.toString(cfgId));
      item.setText(label);
      item = com.dalvivik.pma.util.LocalizedStrings.findMenuItem(menuBar, "delete" + Integer.toString(cfgId));
      item.setText(label);
      item.setEnabled(enabled);
      item = com.dalvivik.pma.util.LocalizedStrings.findMenuItem(menuBar, "downld" + Integer.toString(cfgId));
      item.setText(label);
      item.setEnabled(enabled);
   }

   /**
    * Labels for slots 1–8 are refreshed even while updates are suspended; the combo boxes and open
    * editors only when they are not. updatedCfg 0 fully refreshes every editor, and any other
    * number refreshes just that configuration.
    */
   public void refreshCfgViews(int updatedCfg) {
      PmaCfgMenu cMenu;
      Enumeration keys = menuTable.elements();
      for (int i = 1; i <= 8; i++) {
         updateCfgLabel(i);
      }
      if (suspendUpdates) {
         return;
      }
      refreshComboLists();
      while (keys.hasMoreElements()) {
         cMenu = (PmaCfgMenu) keys.nextElement();
         if (cMenu.eMenu != null) {
            if (updatedCfg == 0) {
               cMenu.eMenu.refreshAll();
            } else {
               cMenu.eMenu.refreshItemAndNotify(updatedCfg);
            }
         }
      }
   }

   /**
    * A configuration choice goes through selectConfig, and a rejected one snaps back to activeCfg.
    * A language change runs on its own thread because selectLanguage may read from the printer.
    */
   public void actionPerformed(ActionEvent ev) {
      Object source = ev.getSource();
      if (source == configBox) {
         if (selectConfig(configBox.getSelectedIndex())) {
            configBox.setSelectedIndex(activeCfg);
         }
         refreshTree();
      } else if (source == languageBox) {
         new LanguageSwitchThread(this).start();
      }
   }

   /**
    * Registers one MenuAction per command name with strings before the menu bar and toolbar are
    * created from them. Then it lays out the toolbar, a scroll pane showing the status label, and
    * a bottom row of three labelled combo boxes. All three boxes take the empty language box's
    * preferred size, and the configuration menus start disabled.
    */
   private void buildUi() {

      String[] fullCommands = new String[] { "open", "save", "saveas", "close", "copyFromFact", "copyFrom1", "copyFrom2", "copyFrom3", "copyFrom4", "copyFrom5", "copyFrom6",
            "copyFrom7", "copyFrom8", "copyFromBase", "copyToFact", "copyTo1", "copyTo2", "copyTo3", "copyTo4", "copyTo5", "copyTo6", "copyTo7", "copyTo8", "delete1",
            "delete2", "delete3", "delete4", "delete5", "delete6", "delete7", "delete8", "names", "factoryEdit", "expandTree", "collapseTree", "refreshTree",
            "angledLines", "horizLines", "noLines", "hide", "unhide", "hideSub", "unhideSub", "hideAll", "unhideAll", "downldAll", "downldNames", "downldFact",
            "downld1", "downld2", "downld3", "downld4", "downld5", "downld6", "downld7", "downld8", "upldAll" };
      for (int i = 0; i < fullCommands.length; i++) {
         AbstractAction metaAction = new MenuAction(this, fullCommands[i]);
         strings.putAction(metaAction.getValue(Action.NAME), metaAction);
      }

      menuBar = strings.createMenuBar();
      toolBar = strings.createToolBar();
      setJMenuBar(menuBar);

      getContentPane().setLayout(new BorderLayout());

      languageBox.addActionListener(this);
      configBox.addActionListener(this);

      tree.setEditable(false);

      Container c = getContentPane();
      c.setLayout(new BorderLayout());
      c.add(toolBar, BorderLayout.NORTH);
      JPanel controlPanel = new JPanel(new GridBagLayout());
      controlPanel.setLayout(new GridBagLayout());
      statusLabel = new JLabel("( " + strings.getLabel("noConfigLoaded") + " )");
      statusLabel.setBackground(tree.getBackground());
      statusLabel.setOpaque(true);
      statusLabel.setVerticalAlignment(JLabel.TOP);

      treeScroll = new JScrollPane(statusLabel);
      treeScroll.setBackground(Color.white);
      c.add(treeScroll, BorderLayout.CENTER);
      c.add(controlPanel, BorderLayout.SOUTH);

      JLabel configNameLabel = new JLabel(strings.getLabel("displayedConfig")), language = new JLabel(strings.getLabel("displayedLanguage")), powerUpLabel = new JLabel(
            strings.getLabel("powerUpConfig"));

      // These listeners receive mouse events while setEnabled(false) shows the glass pane.
      getGlassPane().addMouseListener(new GlassPaneClickListener());
      getGlassPane().addMouseMotionListener(new GlassPaneMotionListener());

      controlPanel.add(language,
            new com.dalvivik.pma.window.GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      controlPanel.add(languageBox, new com.dalvivik.pma.window.GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
            0, 5, 5, 5), 0, 0));
      controlPanel.add(configNameLabel, new com.dalvivik.pma.window.GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 5), 0, 0));
      controlPanel.add(configBox, new com.dalvivik.pma.window.GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
            0, 5, 5, 5), 0, 0));
      controlPanel.add(powerUpLabel, new com.dalvivik.pma.window.GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
            0, 5, 0, 5), 0, 0));
      controlPanel.add(powerUpBox, new com.dalvivik.pma.window.GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 5, 5, 5), 0, 0));

      Dimension cmpSize = languageBox.getPreferredSize();
      languageBox.setPreferredSize(cmpSize);
      configBox.setPreferredSize(cmpSize);
      powerUpBox.setPreferredSize(cmpSize);
      setMenuItemsEnabled(false);
      WindowCentering.centerOnParent(parent, this);
   }

   /**
    * Enables or disables the save actions, the edit, view, hide and download menus, and the three
    * combo boxes together.
    */
   private void setMenuItemsEnabled(boolean visibilityState) {
      strings.getAction("save").setEnabled(visibilityState);
      strings.getAction("saveas").setEnabled(visibilityState);
      com.dalvivik.pma.util.LocalizedStrings.findMenuItem(menuBar, "edit").setEnabled(visibilityState);
      com.dalvivik.pma.util.LocalizedStrings.findMenuItem(menuBar, "view").setEnabled(visibilityState);
      com.dalvivik.pma.util.LocalizedStrings.findMenuItem(menuBar, "hidemenu").setEnabled(visibilityState);
      com.dalvivik.pma.util.LocalizedStrings.findMenuItem(menuBar, "download").setEnabled(visibilityState);
      strings.getAction("downldAll").setEnabled(visibilityState);
      languageBox.setEnabled(visibilityState);
      configBox.setEnabled(visibilityState);
      powerUpBox.setEnabled(visibilityState);
   }

   /**
    * Returns true when the caller must stop, and asks only when there are unsaved changes. Yes
    * runs saveAs and counts as cancelled if changes are still unsaved and Cancel was offered. No
    * discards the changes by clearing modified. Device loads always show the saveUploadedConfig
    * message instead of prompt.
    */
   private boolean confirmSave(boolean showCancel, String prompt) {
      boolean canceled = false;
      if (modified) {
         int cType = (showCancel) ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
         switch (JOptionPane.showConfirmDialog(this, loadState == STATE_DEVICE ? strings.getMessage("saveUploadedConfig") : prompt, strings.getCaption("question"), cType)) {
            case JOptionPane.YES_OPTION:
               saveAs();
               if (modified && showCancel) {
                  canceled = true;
               }
               break;
            case JOptionPane.CANCEL_OPTION:
               canceled = true;
               break;
            case JOptionPane.NO_OPTION:
               modified = false;
               break;
         }
      }
      return canceled;
   }

   private boolean confirmSaveBeforeExit(boolean showCancel) {
      return confirmSave(showCancel, strings.getMessage("saveBeforeExit"));
   }

   private void closeAllMenus() {
      Enumeration keys = menuTable.elements();
      while (keys.hasMoreElements()) {
         PmaCfgMenu cMenu = (PmaCfgMenu) keys.nextElement();
         cMenu.close();
      }
   }

   /**
    * Does nothing when nothing is loaded. Otherwise it asks to save without a Cancel choice,
    * closes all editors and disposes the progress dialog.
    */
   public void closeSession() {
      if (loadState != STATE_NONE) {
         confirmSaveBeforeExit(false);
         closeAllMenus();
         progressDialog.setVisible(false);
         progressDialog.dispose();
      }
   }

   void showFactoryEditError() {
      JOptionPane.showMessageDialog(this, strings.getMessage("editFactory"), strings.getCaption("error"), JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Marks every node changed, breadth first, so the renderer redraws all labels. It does nothing
    * before a tree exists or while updates are suspended.
    */
   public void refreshTree() {
      if (suspendUpdates || treeModel == null) {
         return;
      }
      Enumeration en = ((DefaultMutableTreeNode) treeModel.getRoot()).breadthFirstEnumeration();
      while (en.hasMoreElements()) {
         treeModel.nodeChanged((DefaultMutableTreeNode) en.nextElement());
      }
   }

   public void fireNodeChanged(TreeNode mNode) {
      if (suspendUpdates || treeModel == null) {
         return;
      }
      treeModel.nodeChanged(mNode);
   }

   /**
    * A menu can be attached to several tree nodes through addNode; each one is redrawn.
    */
   public void refreshMenuNodes(PmaCfgMenu cMenu) {
      Enumeration en = cMenu.getNodes();
      while (en.hasMoreElements()) {
         fireNodeChanged((TreeNode) en.nextElement());
      }
   }

   /**
    * Ignores absent configurations. It retitles the "copy from" submenu (factory for 0, base for
    * 9, the number otherwise) and passes the new source to every open editor window.
    */
   private void setCopySource(int text) {
      if (!isCfgPresent(text)) {
         return;
      }
      Enumeration keys = menuTable.elements();
      copySource = text;

      AbstractButton button = com.dalvivik.pma.util.LocalizedStrings.findMenuItem(menuBar, "subcopyFrom");
      if (copySource == 0) {
         button.setText(strings.getLabel("copyFrom") + " " + strings.getLabel("factory"));
      } else if (copySource == 9) {
         button.setText(strings.getLabel("copyFrom") + " " + strings.getLabel("base"));
      } else {
         button.setText(new String(strings.getLabel("copyFrom") + " " + copySource));
      }

      PmaCfgMenu cMenu;
      while (keys.hasMoreElements()) {
         cMenu = (PmaCfgMenu) keys.nextElement();
         if (cMenu.eMenu != null) {
            cMenu.eMenu.setCopySourceIndex(copySource);
         }
      }
   }

   /**
    * For "copyFrom3" the character at index 8 is '3', giving configuration 3.
    */
   void handleCopyFrom(String actionCommand) {
      if (actionCommand.equals("copyFromFact")) {
         setCopySource(0);
      } else if (actionCommand.equals("copyFromBase")) {
         setCopySource(9);
      } else {
         setCopySource(actionCommand.charAt(8) - '0');
      }
   }

   /**
    * Copying a slot onto itself does nothing, and copying into factory (0) needs factory editing.
    * Otherwise the target is set, source becomes the copy source, and the copy runs.
    */
   public void copyConfig(int source, int dest) {
      if (source == dest) {
         return;
      } else if (dest == 0 && !factoryEdit) {
         showFactoryEditError();
         return;
      }
      copyTarget = dest;
      setCopySource(source);
      performCopy();
   }

   /**
    * Copies every menu's value and access word from copySource to copyTarget, marks the target
    * present and applies rule case to it. copyTarget must be set before this is called.
    */
   private void performCopy() {
      Enumeration keys = menuTable.elements();
      PmaCfgMenu cMenu;
      while (keys.hasMoreElements()) {
         cMenu = (PmaCfgMenu) keys.nextElement();
         cMenu.lValue[copyTarget] = cMenu.lValue[copySource];
         cMenu.fAccess[copyTarget] = cMenu.fAccess[copySource];
      }
      cfgPresent[copyTarget] = true;
      rules.applyCase(copyTarget);
      refreshCfgViews(copyTarget);
      modified = true;
   }

   /**
    * Steps the menu's value backward for the active configuration under the rules, then redraws
    * its nodes.
    */
   private void movePrev(DefaultMutableTreeNode selNode) {
      PmaCfgMenu cMenu = (PmaCfgMenu) selNode.getUserObject();
      cMenu.menuPrev(activeCfg, rules);
      refreshMenuNodes(cMenu);
   }

   /**
    * Same as movePrev, stepping forward.
    */
   private void moveNext(DefaultMutableTreeNode selNode) {
      PmaCfgMenu cMenu = (PmaCfgMenu) selNode.getUserObject();
      cMenu.menuNext(activeCfg, rules);
      refreshMenuNodes(cMenu);
   }

   /**
    * Hiding applies only to the active configuration; an open editor window is refreshed to match.
    */
   private void setMenuHidden(PmaCfgMenu selMenu, boolean fhState) {
      selMenu.setHide(activeCfg, fhState);
      if (selMenu.eMenu != null) {
         selMenu.eMenu.refreshAll();
      }
   }

   /**
    * The root (save_menu) cannot be hidden on its own.
    */
   private void setSelectedHidden(boolean fhState) {
      TreePath selPath = tree.getSelectionPath();
      DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
      if (selNode.equals(treeModel.getRoot())) {
         return;
      }
      PmaCfgMenu selMenu = (PmaCfgMenu) selNode.getUserObject();
      setMenuHidden(selMenu, fhState);
      fireNodeChanged(selNode);
   }

   private void setSubtreeHidden(boolean fhState) {
      TreePath selPath = tree.getSelectionPath();
      DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) selPath.getLastPathComponent();
      Enumeration en = selNode.breadthFirstEnumeration();
      DefaultMutableTreeNode tNode;
      PmaCfgMenu cMenu;
      while (en.hasMoreElements()) {
         tNode = (DefaultMutableTreeNode) en.nextElement();
         cMenu = (PmaCfgMenu) tNode.getUserObject();
         setMenuHidden(cMenu, fhState);
         fireNodeChanged(tNode);
      }
      // Hiding from the root also hid save_menu, so it is shown again to keep the tree's root
      // visible.
      if (fhState && selNode.equals(treeModel.getRoot())) {
         cMenu = findMenu("save_menu");
         setMenuHidden(cMenu, false);
         fireNodeChanged(selNode);
      }
   }

   /**
    * Hides or shows every menu in menuTable, not only those in the tree. save_menu stays visible
    * when hiding, and the whole tree is then redrawn.
    */
   private void setAllHidden(boolean fhState) {
      Enumeration en = menuTable.elements();
      PmaCfgMenu tMenu, aMenu;
      while (en.hasMoreElements()) {
         tMenu = (PmaCfgMenu) en.nextElement();
         setMenuHidden(tMenu, fhState);
      }
      if (fhState) {
         aMenu = findMenu("save_menu");
         setMenuHidden(aMenu, false);
      }
      refreshTree();
   }

   /**
    * Expands children before their parent, depth first.
    */
   private void expandNode(DefaultMutableTreeNode parent) {
      Enumeration en = parent.children();
      DefaultMutableTreeNode tNode;
      while (en.hasMoreElements()) {
         tNode = (DefaultMutableTreeNode) en.nextElement();
         if (!tNode.isLeaf()) {
            expandNode(tNode);
         }
      }
      tree.expandPath(new TreePath(parent.getPath()));
   }

   private void expandAll() {
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
      Enumeration children = root.children();
      while (children.hasMoreElements()) {
         expandNode((DefaultMutableTreeNode) children.nextElement());
      }
   }

   private void collapseNode(DefaultMutableTreeNode parent) {
      Enumeration en = parent.children();
      DefaultMutableTreeNode tNode;
      while (en.hasMoreElements()) {
         tNode = (DefaultMutableTreeNode) en.nextElement();
         if (!tNode.isLeaf()) {
            collapseNode(tNode);
         }
      }
      tree.collapsePath(new TreePath(parent.getPath()));
   }

   private void collapseAll() {
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
      Enumeration children = root.children();
      while (children.hasMoreElements()) {
         collapseNode((DefaultMutableTreeNode) children.nextElement());
      }
   }

   /**
    * The base configuration (9) never changes here, and factory needs factory editing. A
    * recognized command marks the editor modified; an unknown one returns without doing so.
    */
   void handleHideCommand(String actionCommand) {
      if (activeCfg == 9) {
         return;
      }
      if (activeCfg == 0 && !factoryEdit) {
         showFactoryEditError();
         return;
      } else if (actionCommand.equals("hide")) {
         setSelectedHidden(true);
      } else if (actionCommand.equals("unhide")) {
         setSelectedHidden(false);
      } else if (actionCommand.equals("hideSub")) {
         setSubtreeHidden(true);
      } else if (actionCommand.equals("unhideSub")) {
         setSubtreeHidden(false);
      } else if (actionCommand.equals("hideAll")) {
         setAllHidden(true);
      } else if (actionCommand.equals("unhideAll")) {
         setAllHidden(false);
      } else {
         return;
      }
      modified = true;
   }

   /**
    * configBox rows match configuration numbers 0–9. In powerUpBox, row 0 is "existing" and row n
    * + 1 is configuration n, which is why downloadSettings and saveFile subtract one. powerUpBox
    * has no listener here, so it is refilled directly.
    */
   private void refreshComboLists() {
      // Refresh the configuration combo box (used to set the displayed configuration)
      configBox.removeActionListener(this);
      if (configBox.getItemCount() > 0) {
         configBox.removeAllItems();
      }
      for (int i = 0; i < cfgLabels.length; i++) {
         configBox.addItem(cfgLabels[i]);
      }
      configBox.revalidate();
      configBox.addActionListener(this);

      // Refresh the power-up configuration combo box
      if (powerUpBox.getItemCount() > 0) {
         powerUpBox.removeAllItems();
      }
      for (int i = 0; i < copyLabels.length; i++) {
         powerUpBox.addItem(copyLabels[i]);
      }
      powerUpBox.revalidate();
   }

   /**
    * Writes the settings as a text script with CRLF line ends. It starts with a "!" + setupName
    * header, then a CONFIG-DOWNLOAD block for each user configuration that has settings and
    * CONFIG-SET_NAME lines for named ones. An optional CONFIG-POWERUP line and an end marker
    * follow; configuration 0 is not exported.
    */
   void exportTextFile(File dest) {
      PrinterSettings buffer = buildSettings();
      PrintStream output;
      Vector entries;
      try {
         output = new PrintStream(new FileOutputStream(dest.getPath()));
         output.print('!' + setupName + "\r\n");
         for (int i = 1; i < 9; i++) {
            entries = buffer.getCfgMenus(i);
            if (entries.size() > 0) {
               output.print("CONFIG-DOWNLOAD;" + i + ".\r\n");
               // Each setting takes five strings. Index 1 is hex and is printed as a signed
               // decimal int: "FFFFFFFF" parses to 4294967295 and becomes -1. Index 2 is printed
               // as lowercase hex with 0x, and indexes 3 and 4 as they are. Hex that fails to
               // parse prints 0.
               for (int j = 0; j < entries.size(); j += 5) {
                  int value = 0;
                  try {
                     value = (int) (Long.parseLong((String) entries.elementAt(j + 1), 16) & 0xFFFFFFFFL);
                  } catch (NumberFormatException nfx) {
                  }
                  String hexString = (String) entries.elementAt(j + 2);
                  output.print((String) entries.elementAt(j + 3) + "\t" + (String) entries.elementAt(j + 4) + "\t" + Integer.toString(value) + "\t" + "0x"
                        + hexString.toLowerCase() + "\r\n");
               }
            }
         }
         output.print("CONFIG-DOWNLOAD;END.\r\n");
         for (int i = 1; i < 9; i++) {
            byte[] nameChars = buffer.getName(i);
            if (nameChars != null) {
               output.print("CONFIG-SET_NAME;" + i + "\r\n");
               output.print(new String(nameChars) + "\r\n");
            }
         }
         // Only rows above 1 are written: row 0 ("existing") and row 1 (factory) give -1 and 0.
         // Row 4 writes CONFIG-POWERUP;3.
         int pwrUp = powerUpBox.getSelectedIndex() - 1;
         if (pwrUp > 0) {
            output.print("CONFIG-POWERUP;" + pwrUp + "\r\n");
         }
         if (setupName.equals("PTR_SETUP")) {
            output.print("PTR_END\r\n");
         } else {
            output.print("PTX_END\r\n");
         }
      } catch (IOException ex) {
         progressDialog.setVisible(false);
         JOptionPane.showMessageDialog(this, strings.getMessage("saveFailed"), strings.getCaption("error"), JOptionPane.ERROR_MESSAGE);
      }
   }

   public String[] getPaaNames() {
      return paaNames;
   }

   /**
    * Adds child pchName to parent, labelled with a CST name; the digit at index 8 is its number
    * ("paa_menu5" is 5). With more than eight names they are paged eight at a time, with the page
    * taken from paa_menu2's factory value. For 19 names on page 3, menu 2 gets paaNames[17] and
    * menu 4 is dropped because only 3 names remain.
    */
   private void addPaaMenu(PmaCfgMenu parent, String pchName) {
      PmaCfgMenu nMenu;
      int mNum = pchName.charAt(8) - '0';
      if (paaNames.length > 8) {
         PmaCfgMenu page = getOrCreateMenu("paa_menu2", false);
         int pageNum = page.lValue[0];

         if (pageNum == 0) {
            // An unset page number selects the first page.
            pageNum = 1;
         }

         if (mNum > 0 && mNum < 9 && mNum <= paaNames.length - ((pageNum - 1) * 8)) {
            int cstIndex = (pageNum - 1) * 8;
            cstIndex += mNum - 1;
            nMenu = getOrCreateMenu(pchName, true);
            for (int i = 0; i < nMenu.pchMessage.length; i++) {
               nMenu.pchMessage[i] = paaNames[cstIndex];
            }
            parent.addTail(nMenu);
         }
      } else if (paaNames.length > 0 && mNum <= paaNames.length) {
         nMenu = findMenu(pchName);
         if (mNum > 0) {
            for (int i = 0; i < nMenu.pchMessage.length; i++) {
               nMenu.pchMessage[i] = paaNames[mNum - 1];
            }
         }
         parent.addTail(nMenu);
      }
   }

   /**
    * Without names no paa_ menu is allowed. paa_menu4 is never allowed, paa_menu1 and paa_menu2
    * need more than eight names, and the rest are allowed.
    */
   private boolean isPaaMenuAllowed(String menuName) {
      if ((paaNames == null) || (paaNames.length == 0)) {
         return false;
      }
      if (menuName.equals("paa_menu4")) {
         return false;
      } else if ((menuName.equals("paa_menu1") || menuName.equals("paa_menu2")) && paaNames.length <= 8) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * For downldAll the buffer goes out as built. Otherwise every configuration output is cleared:
    * downldNames leaves them cleared, while downldFact or downldN ("downld4" gives 4) enables one
    * slot. The names flag follows downloadNames. The transfer runs on DownloadThread.
    */
   void downloadSelected(String actionCommand) {
      progressDialog.setTitleText(strings.getMessage("downloading"));
      progressDialog.setMessageType(1);
      PrinterSettings buffer = buildSettings();
      if (!actionCommand.equals("downldAll")) {
         for (int i = 0; i <= 8; i++) {
            buffer.setOutput(i, false);
         }
         if (!actionCommand.equals("downldNames")) {
            buffer.setNames(downloadNames);
            if (actionCommand.equals("downldFact")) {
               buffer.setOutput(0, true);
            } else {
               buffer.setOutput(actionCommand.charAt(6) - '0', true);
            }
         }
      }
      new DownloadThread(this, buffer).start();
   }

   /**
    * For "copyTo5" the character at index 6 gives 5; the source is the current copySource.
    */
   void handleCopyTo(String actionCommand) {
      if (actionCommand.equals("copyToFact")) {
         copyConfig(copySource, 0);
      } else {
         copyConfig(copySource, actionCommand.charAt(6) - '0');
      }
   }

   /**
    * Marks the slot absent. If it was active, the display falls back to factory and power-up to
    * "existing"; a matching copy source also falls back to factory.
    */
   private void deleteCfg(int cfgNum) {
      cfgPresent[cfgNum] = false;
      if (cfgNum == activeCfg) {
         activeCfg = 0;
         selectConfig(0);
         configBox.setSelectedIndex(0);
         powerUpBox.setSelectedIndex(0);
         refreshTree();
      }
      if (cfgNum == copySource) {
         copySource = 0;
      }
      refreshCfgViews(cfgNum);
   }

   /**
    * For "delete4" the character at index 6 gives configuration 4.
    */
   void handleDelete(String actionCommand) {
      deleteCfg(actionCommand.charAt(6) - '0');
   }

   /**
    * Edits under the current factory-edit flag, then redraws the menu's nodes.
    */
   private void editNode(DefaultMutableTreeNode eNode) {
      PmaCfgMenu cMenu = (PmaCfgMenu) eNode.getUserObject();
      cMenu.edit(factoryEdit);
      refreshMenuNodes(cMenu);
   }

   void editNodeAndMark(DefaultMutableTreeNode eNode) {
      editNode(eNode);
      modified = true;
   }

   /**
    * Enter edits any node without marking it modified. Other keys are refused for base, and for
    * factory without factory editing. Shortcuts come in pairs: by default h/H hide, u/U show, ,/<
    * step back and ./> step forward; space redraws. Every accepted key marks the editor modified.
    */
   void handleKey(DefaultMutableTreeNode selNode, KeyEvent ev) {
      char cVal = ev.getKeyChar();
      if (cVal == '\r' || cVal == '\n') {
         editNode(selNode);
         return;
      } else if (activeCfg == 9) {
         return;
      } else if (activeCfg == 0 && !factoryEdit) {
         showFactoryEditError();
         return;
      } else if (cVal == shortcutKeys[0] || cVal == shortcutKeys[1]) {
         setSelectedHidden(true);
      } else if (cVal == shortcutKeys[2] || cVal == shortcutKeys[3]) {
         setSelectedHidden(false);
      } else if (cVal == shortcutKeys[4] || cVal == shortcutKeys[5]) {
         movePrev(selNode);
      } else if (cVal == shortcutKeys[6] || cVal == shortcutKeys[7]) {
         moveNext(selNode);
      } else if (cVal == ' ') {
         refreshTree();
      } else
         return;
      modified = true;
   }

   /**
    * The "JTree.lineStyle" client property is read by the Metal look and feel. noLines, or any
    * other command, gives None.
    */
   void setLineStyle(String actionCommand) {
      if (actionCommand.equals("angledLines")) {
         tree.putClientProperty("JTree.lineStyle", "Angled");
      } else if (actionCommand.equals("horizLines")) {
         tree.putClientProperty("JTree.lineStyle", "Horizontal");
      } else {
         tree.putClientProperty("JTree.lineStyle", "None");
      }
      refreshTree();
   }

   /**
    * Writes a menu before its children, recursively, to outputStream; buildSettings must set that
    * stream first.
    */
   private void saveMenuTree(PmaCfgMenu saveNode, int cfgNum) {
      PmaCfgMenu cMenu;
      int iMenu = 0;
      saveNode.save(cfgNum, outputStream);
      while ((cMenu = saveNode.getMenuIndex(iMenu++)) != null) {
         saveMenuTree(cMenu, cfgNum);
      }
   }

   /**
    * Asks about each protected configuration chosen for output, and a No drops it. If nothing
    * remains, it reports completion without contacting a printer. Otherwise a PrinterConfigReader
    * runs on a chosen printer whose port is open, polled every 100 ms. Results 2 and 3 are errors;
    * at 100% a result of 1 is a warning and any other is success; less than 100% is a failure.
    */
   private void downloadSettings(PrinterSettings content) {
      String msg = null;
      PrinterSession ps;
      int i;
      for (i = 0; i <= 8; i++) {
         if (content.getProtected(i) && content.getState(i)) {
            msg = (i == 0) ? strings.getMessage("factoryConfigIsProtected") : strings.getMessage("settingsForConfig") + " " + i + " " + strings.getMessage("areProtected");
            if (JOptionPane.showConfirmDialog(this, msg, strings.getCaption("question"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
               content.setOutput(i, false);
            }
         }
      }
      if (content.available() == 0) {
         JOptionPane.showMessageDialog(this, strings.getMessage("downloadComplete"), strings.getCaption("information"), JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      ps = parent.selectPrinter(this);
      if (ps == null) {
         return;
      }
      if (!ps.isPortReady()) {
         new PrinterMessageDialog(this, MainFrame.resources.getCaption("connecting") + " [" + ps.getPrinterName() + "]", MainFrame.resources.getMessage("connecting"), ps);
      }
      ResponseWaiter waiter = new ResponseWaiter(ps);
      if (waiter.waitForResult()) {
         if (ps.isPortOpen()) {
            // Maps the power-up row to a configuration: row 0 ("existing") gives -1, and row 3
            // gives configuration 2.
            int pwrUp = powerUpBox.getSelectedIndex();
            if (pwrUp == 0) {
               pwrUp = -1;
            } else {
               pwrUp = pwrUp - 1;
            }
            PrinterConfigReader reader = new PrinterConfigReader(ps, content, i, pwrUp, paaNames);
            progressDialog.setMessageType(1);
            progressDialog.setVisible(true);
            while (!reader.isFinished()) {
               PpmUtils.pause(100);
               progressDialog.setProgress(reader.getProgress());
            }
            progressDialog.setVisible(false);
            int result = reader.getResultCode();
            if (result >= 2) {
               switch (result) {
                  case 2:
                     msg = strings.getMessage("downloadErrCstMismatch");
                     break;
                  case 3:
                     msg = strings.getMessage("downloadErrCstInCfg");
                     break;
               }
               JOptionPane.showMessageDialog(this, msg, strings.getCaption("error"), JOptionPane.ERROR_MESSAGE);
            } else if (reader.getProgress() == 100) {
               if (result == 1) {
                  JOptionPane.showMessageDialog(this, strings.getMessage("downloadWarnCstInPtr"), strings.getCaption("information"), JOptionPane.WARNING_MESSAGE);
               } else {
                  JOptionPane.showMessageDialog(this, strings.getMessage("downloadComplete"), strings.getCaption("information"), JOptionPane.INFORMATION_MESSAGE);
               }
            } else {
               JOptionPane.showMessageDialog(this, strings.getMessage("downloadFailed"), strings.getCaption("error"), JOptionPane.ERROR_MESSAGE);
            }
            reader.cancel();
         } else {
            JOptionPane.showMessageDialog(this, strings.getMessage("securityViolation"), strings.getCaption("error"), JOptionPane.ERROR_MESSAGE);
         }
      }
      waiter.detach();
   }

   /**
    * Asks to save, then lets the user pick a file. A CST file linked by the chooser supplies
    * paaNames before loading; otherwise they are cleared. Loading itself goes through AfClosure2.
    */
   private void openFile() {
      progressDialog.setVisible(false);
      if (confirmSave(true, strings.getMessage("saveBeforeOpen"))) {
         return;
      }
      CfgFileChooser chooser = new CfgFileChooser();
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      int chosen = chooser.showOpenDialog(this);
      File selected = chooser.getSelectedFile();
      if (chosen == JFileChooser.APPROVE_OPTION && selected.getName() != null) {
         File cstFile = chooser.getLinkedCstFile();
         if (cstFile != null) {
            paaNames = PaaArchive.readCstNames(cstFile);
         } else {
            paaNames = null;
         }
         new AfClosure2(this, selected).start();
      }
   }

   // settings files hold only the program's own classes and core java.lang/java.util types
   public static ObjectInputStream openSettingsStream(InputStream in) throws IOException {
      // resolveClass lets through only classes in exactly java.lang or java.util (so java.util.zip
      // is refused) and names starting with com.dalvivik.pma.; anything else throws
      // InvalidClassException. Array names are unwrapped first: "[Ljava.lang.String;" is checked
      // as java.lang.String, while a primitive array such as "[B" reduces to "" and passes.
      return new ObjectInputStream(in) {
         protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            String name = desc.getName();
            int dims = 0;
            while (dims < name.length() && name.charAt(dims) == '[') {
               dims++;
            }
            if (dims > 0) {
               name = name.charAt(dims) == 'L' ? name.substring(dims + 1, name.length() - 1) : "";
            }
            int dot = name.lastIndexOf('.');
            String pkg = dot < 0 ? "" : name.substring(0, dot);
            if (name.length() > 0 && !pkg.equals("java.lang") && !pkg.equals("java.util")
                  && !name.startsWith("com.dalvivik.pma.")) {
               throw new InvalidClassException(desc.getName(), "class not allowed in settings file");
            }
            return super.resolveClass(desc);
         }
      };
   }

   /**
    * Loads a saved configuration. A zip is first searched for srules.xml, drules.xml and
    * ptrConfigs.cfg, and a firmware file goes to loadPpmFile. Anything else is read as gzip
    * objects in the order saveFile writes them. A file whose stream ends after the settings object
    * is applied as settings onto the structure already loaded.
    */
   final void loadFile(File src) {
      File staticRules = null, dynamicRules = null, src2 = null;

      // If the file is a zip file, we need to extract the .cfg, srules.xml and
      // drules.xml files
      if (PpmUtils.isZipFile(src)) {
         ZipFile zf;
         try {
            zf = new ZipFile(src);
            staticRules = PpmUtils.getFileFromZip(zf, "srules.xml");
            dynamicRules = PpmUtils.getFileFromZip(zf, "drules.xml");
            src2 = PpmUtils.getFileFromZip(zf, "ptrConfigs.cfg");
         } catch (IOException e) {
            System.out.println("Error reading Zip file => " + e.getMessage());
         }

      }

      // Without an extracted ptrConfigs.cfg, read the incoming file itself.
      if (src2 == null) {
         src2 = src;
      }
      String[] rLanguages;
      int index;
      short outIndex;
      // When loadPpmFile takes the file, loading ends here.
      if (loadPpmFile(src2)) {
         return;
      }
      try {
         FileInputStream fin = new FileInputStream(src2);
         GZIPInputStream gzin = new GZIPInputStream(fin);
         ObjectInputStream oin = openSettingsStream(gzin);
         PrinterSettings settings;

         Object temp = oin.readObject();
         // An optional String[] of CST names may come before the settings object.
         if (temp instanceof String[]) {
            paaNames = (String[]) temp;
            temp = oin.readObject();
         }

         if (temp instanceof PrinterSettings) {
            settings = (PrinterSettings) temp;

            try {
               saveData = (ConfigSaveObject) oin.readObject();
               langCount = saveData.languageMap.length;
               progressDialog.setMessageType(2);
               progressDialog.setTitle(strings.getCaption("information"));
               progressDialog.setVisible(true);
               showLoadState(true);
               // Update the current file name
               currentFile = src;
               // saveData was just replaced, so resetEditor must keep its names and language map
               // rather than clear them.
               resetEditor(false);
               progressDialog.setTitleText(strings.getMessage("loadingConfigStructure"));
               structText = (String) oin.readObject();
               parseConfigText(new StringReader(structText));
               progressDialog.setTitleText(strings.getMessage("loadingUserSettings"));
               readSettings(new ConfigReader(settings));
               progressDialog.setTitleText(strings.getMessage("loadingFeatureFile"));
               featureText = (String) oin.readObject();
               ByteArrayInputStream fin2 = new ByteArrayInputStream(featureText.getBytes());
               readFeatureFlags(new ConfigReader(fin2));
               progressDialog.setTitleText(strings.getMessage("loadingDisplayText"));
               int readCount;
               index = outIndex = 0;
               rLanguages = strings.getStringArray("languageNames");
               langIndexMap = new short[langCount];
               // Compressed text blocks follow in languageMap order, each an int length plus
               // bytes, one for every language marked existing. This order must match saveFile.
               // langIndexMap records which position each listed row came from.
               for (short i = 0; i < langCount; i++) {
                  short langIndex = saveData.languageMap[i];
                  if (langIndex != -1 && saveData.fLangExists[langIndex]) {
                     String lnm = " " + rLanguages[langIndex] + "...";
                     progressDialog.showMessage(strings.getMessage("loading") + lnm);
                     readCount = oin.readInt();
                     langData[langIndex] = new byte[readCount];
                     for (int offset = 0; offset < readCount; offset++) {
                        langData[langIndex][offset] = oin.readByte();
                     }

                     activeLanguage = langIndex;
                     decompressor.restart();
                     decompressor.setInputStream(new ByteArrayInputStream(langData[activeLanguage]));
                     progressDialog.showMessage(strings.getMessage("decompressing") + lnm);
                     try {
                        StringBuffer langText = new StringBuffer();
                        char[] buffer = new char[1024];
                        int nRead;

                        while ((nRead = decompressor.read(buffer)) > 0) {
                           langText.append(buffer, 0, nRead);
                        }
                        parseConfigText(new StringReader(new String(langText)));
                     } catch (IOException e) {
                        System.out.println("Failed to read the decoded language => " + rLanguages[langIndex]);
                     }
                     langIndexMap[outIndex] = i;
                     // When the stored selection equals position i, it is replaced by the row
                     // outIndex that the position gets in the language list.
                     if (i == saveData.selectedLanguage) {
                        saveData.selectedLanguage = outIndex;
                     }
                     outIndex++;
                  }
               }
               loadState = STATE_FILE;
               suspendUpdates = true;
               refreshLanguageList(saveData.selectedLanguage);
               suspendUpdates = false;

               // Static rules come from the zip or fall back to the defaults; dynamic rules are
               // loaded only from a zip.
               if (staticRules != null) {
                  try {
                     FileInputStream sIs = new FileInputStream(staticRules);
                     rules.setTarget(getRuleSetNames());
                     rules.loadRules(sIs, true);
                  } catch (IOException e) {
                     System.out.println("Error reading static rules");
                  }
               } else {
                  rules.setTarget(getRuleSetNames());
                  rules.loadDefaultRules();
               }
               if (dynamicRules != null) {
                  rules.loadDynamicRulesFile(dynamicRules);
               }

               finishLoad();
               refreshCfgViews(0);
               // The row chosen by refreshLanguageList is mapped back to a languageMap position.
               selectLanguage(langIndexMap[languageBox.getSelectedIndex()]);
               // selectConfig returns false on success, so the box is synced only then.
               if (selectConfig(saveData.selectedCfgNum) == false) {
                  configBox.setSelectedIndex(activeCfg);
               }
               // A stored power-up of -1 selects row 0 ("existing"); otherwise the row is the
               // configuration + 1.
               if (saveData.selectedPwrUpNum == -1) {
                  powerUpBox.setSelectedIndex(0);
               } else {
                  powerUpBox.setSelectedIndex(saveData.selectedPwrUpNum + 1);
               }
               setMenuItemsEnabled(true);
               modified = false;
               progressDialog.setVisible(false);
               refreshTree();
            } catch (EOFException e) {
               progressDialog.setVisible(false);
               if (loadState != STATE_NONE) {
                  readSettings(new ConfigReader(settings));
                  String ttl = getTitle();
                  index = ttl.indexOf(" (Settings: ");
                  if (index > 0) {
                     ttl = ttl.substring(0, index);
                  }
                  setTitle(ttl + " (Settings: " + src.getName() + ")");
                  refreshTree();
               } else {
                  JOptionPane.showMessageDialog(this, strings.getMessage("loadStructFirst"), strings.getCaption("error"), JOptionPane.ERROR_MESSAGE);
               }
            } catch (Exception e) {
               progressDialog.setVisible(false);
               JOptionPane.showMessageDialog(this, strings.getMessage("incorrectFormat"), strings.getCaption("error"), JOptionPane.ERROR_MESSAGE);
               loadState = STATE_NONE;
               modified = false;
               showLoadState(false);
               setMenuItemsEnabled(false);
               currentFile = null;
               setTitle(title);
            }
         }
         oin.close();
      } catch (Exception e) {
         JOptionPane.showMessageDialog(this, strings.getMessage("ioError"), strings.getCaption("error"), JOptionPane.ERROR_MESSAGE);
         showLoadState(false);
      }
   }

   /**
    * Returns false, letting loadFile read the file as a settings stream, when the file has no DC
    * program or loadFromSource fails.
    */
   private boolean loadPpmFile(File src) {
      FirmwareFile source = new FirmwareFile(src);
      if (!source.hasDcProgram()) {
         return false;
      }
      return loadFromSource(source);
   }

   /**
    * Collects configurations 0–8 (base excluded) into a new PrinterSettings. Each present slot is
    * flagged protected when its guardsave value is non-zero and gets its whole save_menu tree
    * written. Every slot with a name gets the name, present or not.
    */
   private PrinterSettings buildSettings() {
      PrinterSettings buffer = new PrinterSettings();
      PmaCfgMenu saveRoot = findMenu("save_menu");
      PmaCfgMenu protection = findMenu("guardsave");
      outputStream = buffer;
      int iVal;

      for (int i = 0; i <= 8; i++) {
         if (cfgPresent[i]) {
            iVal = protection.getValue(i);
            if (iVal != 0) {
               buffer.setProtected(i, true);
            }
            saveMenuTree(saveRoot, i);
         }
         if (saveData.cfgname[i] != null) {
            buffer.setName(String.copyValueOf(saveData.cfgname[i]), i, saveData.cfgnamesize);
         }
      }
      buffer.close();
      return buffer;
   }

   public boolean isDownloadNames() {
      return this.downloadNames;
   }

   public void setDownloadNames(boolean dnld) {
      downloadNames = dnld;
   }

   private void toggleFactoryEdit() {
      AbstractButton feButton = com.dalvivik.pma.util.LocalizedStrings.findMenuItem(menuBar, "factoryEdit");
      if (factoryEdit) {
         feButton.setText(strings.getLabel("factoryEdit"));
         factoryEdit = false;
      } else {
         feButton.setText(strings.getLabel("noFactoryEdit"));
         factoryEdit = true;
      }
   }

   private void openNamesDialog() {
      new ConfigNamesFrame(this);
   }

   /**
    * Writes a gzip object stream in this order: optional CST names, settings, saveData with the
    * current combo selections, structure text, feature text, then each language's compressed text.
    * When rules were exported, the stream goes to ptrConfigs.cfg in the home directory, is zipped
    * with srules.xml and drules.xml into dest, and is then deleted. Returns true once the stream
    * is written.
    */
   private boolean saveFile(File dest) {
      String fs = System.getProperty("file.separator");
      File tFile = null;
      File srulesFile = null;
      String drulesStr = null;

      if (rules.exportRules() != null) {
         srulesFile = rules.exportRules();
      }

      if (rules.getRuleCount() > 0) {
         Document d = rules.toDocument();
         XMLOutputter fmt = new XMLOutputter();
         drulesStr = fmt.outputString(d);
      }

      if (srulesFile != null || drulesStr != null) {
         tFile = new File(MainFrame.homeDir + fs + "ptrConfigs.cfg");
      } else {
         tFile = dest;
      }

      boolean bOK = false;
      try {
         FileOutputStream fos = new FileOutputStream(tFile);
         GZIPOutputStream gzos = new GZIPOutputStream(fos);
         ObjectOutputStream oos = new ObjectOutputStream(gzos);
         if (paaNames != null && paaNames.length > 0) {
            oos.writeObject(paaNames);
         }
         oos.writeObject(buildSettings());
         // Power-up row 0 is stored as -1, and row n as n − 1.
         saveData.selectedLanguage = (short) languageBox.getSelectedIndex();
         saveData.selectedCfgNum = (short) configBox.getSelectedIndex();
         int pSel = powerUpBox.getSelectedIndex();
         if (pSel == 0) {
            saveData.selectedPwrUpNum = -1;
         } else {
            saveData.selectedPwrUpNum = (short) (pSel - 1);
         }
         oos.writeObject(saveData);
         oos.writeObject(structText);
         oos.writeObject(featureText);
         for (short i = 0; i < langCount; i++) {
            short lang = saveData.languageMap[i];
            if (lang != -1 && langData[lang] != null) {
               oos.writeInt(langData[lang].length);
               oos.write(langData[lang]);
            }
         }
         oos.flush();
         oos.close();
         bOK = true;

         if (srulesFile != null || drulesStr != null) {
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dest));
            if (srulesFile != null) {
               FileInputStream sIs = new FileInputStream(srulesFile);
               PpmUtils.saveToZipFile(zos, sIs, "srules.xml");
               sIs.close();
            }

            if (drulesStr != null) {
               ByteArrayInputStream inStream = new ByteArrayInputStream(drulesStr.getBytes());
               PpmUtils.saveToZipFile(zos, inStream, "drules.xml");
               inStream.close();
            }

            FileInputStream fin = new FileInputStream(tFile);
            PpmUtils.saveToZipFile(zos, fin, tFile.getName());
            fin.close();
            zos.close();
            // delete the temp binary .cfg file
            if (tFile.exists()) {
               tFile.delete();
            }
         }
         currentFile = dest;
         setTitle(title + " - " + currentFile.getName());

      } catch (IOException ex) {
         progressDialog.setVisible(false);
         JOptionPane.showMessageDialog(this, strings.getMessage("saveFailed"), strings.getCaption("error"), JOptionPane.ERROR_MESSAGE);
      }
      return bOK;
   }

   /**
    * 201 is WindowEvent.WINDOW_CLOSING. Closing goes through closeWindow so the user can keep
    * unsaved changes; all other events are passed on.
    */
   protected void processWindowEvent(WindowEvent ev) {
      if (ev.getID() == 201) {
         closeWindow();
      } else {
         super.processWindowEvent(ev);
      }
   }

   /**
    * Cancel keeps the window open. Otherwise the window is hidden, not disposed, and the parent is
    * told.
    */
   protected void closeWindow() {
      if (confirmSaveBeforeExit(true)) {
         return;
      }
      setVisible(false);
      parent.hideConfigEditor();
   }

   /**
    * The chosen filter decides the format. A filter whose description contains setupName exports
    * text and leaves modified set; any other filter writes the binary file and clears modified on
    * success.
    */
   private void saveAs() {
      FileChooser fcp = new FileChooser("cfg", "Configuration Files");
      if (setupName.equals("PTR_SETUP")) {
         fcp.addFilter("ptr", "PTR_SETUP Files");
      } else {
         fcp.addFilter("ptx", "PTX_SETUP Files");
      }
      if (fcp.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
         File dest = fcp.getSelectedFile();
         if (fcp.getFileFilter().getDescription().indexOf(setupName) >= 0) {
            exportTextFile(dest);
         } else {
            if (saveFile(dest)) {
               modified = false;

               currentFile = dest;
               setTitle(title + " - " + currentFile.getName());
            }
         }
      }
   }

   /**
    * An action whose name is its command. actionPerformed dispatches on that name, and numbered
    * variants such as copyFrom3 or downld7 are routed by prefix to handlers that read the digit.
    */
   static class MenuAction extends AbstractAction {

      private final ConfigEditor owner;

      public MenuAction(ConfigEditor owner, String commandKey) {
         super(commandKey);
         this.owner = owner;
      }

      public void actionPerformed(ActionEvent e) {
         String actionCommand = getValue(NAME).toString();
         // File menu
         if (actionCommand.equals("open")) {
            owner.openFile();
         } else if (actionCommand.equals("save")) {
            // Save without a current file asks for one first.
            if (owner.currentFile == null) {
               owner.saveAs();
            } else {
               if (owner.saveFile(owner.currentFile)) {
                  owner.modified = false;
               }
            }
         } else if (actionCommand.equals("saveas")) {
            owner.saveAs();
         } else if (actionCommand.equals("close")) {
            owner.closeWindow();
            // Edit Menu
         } else if (actionCommand.startsWith("copyFrom")) {
            owner.handleCopyFrom(actionCommand);
         } else if (actionCommand.startsWith("copyTo")) {
            owner.handleCopyTo(actionCommand);
         } else if (actionCommand.startsWith("delete")) {
            owner.handleDelete(actionCommand);
         } else if (actionCommand.equals("names")) {
            owner.openNamesDialog();
         } else if (actionCommand.equals("factoryEdit")) {
            owner.toggleFactoryEdit();
            // View Menu
         } else if (actionCommand.equals("expandTree")) {
            owner.expandAll();
         } else if (actionCommand.equals("collapseTree")) {
            owner.collapseAll();
         } else if (actionCommand.equals("refreshTree")) {
            owner.refreshTree();
         } else if (actionCommand.equals("angledLines") || actionCommand.equals("horizLines") || actionCommand.equals("noLines")) {
            owner.setLineStyle(actionCommand);
            //Hide Menu
         } else if (actionCommand.startsWith("hide")) {
            owner.handleHideCommand(actionCommand);
         } else if (actionCommand.startsWith("unhide")) {
            owner.handleHideCommand(actionCommand);
            // Download menu
         } else if (actionCommand.startsWith("downld")) {
            owner.downloadSelected(actionCommand);
         } else if (actionCommand.equals("upldAll")) {
            owner.startUpload();
         } else {
            System.out.println("No action defined yet for " + actionCommand);
         }
      }
   }

   /**
    * Switches language off the event thread at raised priority. In file mode the combo row is
    * mapped through langIndexMap first; the tree is redrawn afterwards.
    */
   static class LanguageSwitchThread extends Thread {

      private final ConfigEditor owner;

      public LanguageSwitchThread(ConfigEditor owner) {
         this.owner = owner;
         setPriority(Thread.NORM_PRIORITY + 3);
      }

      public void run() {
         if (owner.loadState == STATE_FILE) {
            owner.selectLanguage(owner.langIndexMap[owner.languageBox.getSelectedIndex()]);
         } else {
            owner.selectLanguage(owner.languageBox.getSelectedIndex());
         }
         owner.refreshTree();
      }
   }

   /**
    * Runs downloadSettings off the event thread, since it waits on the reader in a sleep loop.
    */
   static class DownloadThread extends Thread {

      PrinterSettings settings;

      private final ConfigEditor owner;

      public DownloadThread(ConfigEditor owner, PrinterSettings settings) {
         this.owner = owner;
         this.settings = settings;
      }

      public void run() {
         owner.downloadSettings(settings);
      }
   }
}
