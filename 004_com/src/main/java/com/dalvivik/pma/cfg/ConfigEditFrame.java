package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.PrinterWaiter;
import com.dalvivik.pma.pattern.CstUploader;
import com.dalvivik.pma.pattern.FeatureFileLoader;
import com.dalvivik.pma.products.PrinterStatusDialog;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.ui.HelpDialog;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.ExtensionFilter;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.TempFile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.ZipFile;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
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
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
    This class contains the menus, tree and combo boxes
    for the configuration editor menu frame.   It is the
    main interface between the user and all the functions in
    the configuration editor.
*/

public class ConfigEditFrame
   extends JFrame
   implements PmaMenuConstants, ActionListener, PrinterConstants, Observer {

   /** Connection to the local StringTable and ImageTable. */

   public static ResourceUiFactory messages = new ResourceUiFactory('e', "com.dalvivik.pma.resources.ConfigEdit");

   /** Set to "true" when the user changes a font type. */

   public static boolean fontChanged = false;

   /** Frame title. */

   private String title = null;

   /** Name of currently open file. */

   private String openedName = null;

   /** Path of currently open file. */

   private String openedPath = null;

   /** File that contains the migration report. */

   private String reportFileName = "cfgConvRpt.txt";
   private File reportFile;

   /** True while a language is being loaded. */

   static boolean languageLoading = false;

   /** True while an upload is in progress. */

   static boolean uploading = false;

   /** True once a migration has completed. */

   public static boolean migrationDone = false;

   /** True when whenever the user makes a change to the document. */

   private boolean dirty = false;

   /** True when the factory configuration is editable. */

   protected boolean factoryEdit = false;

   /** Index of the currently selected configuration. */

   public int activeConfig = 0;

   /** Scroll pane to hold the menu tree. */

   private JScrollPane treeScroll = null;

   /** Menu tree. */

   private ConfigTree menuTree = new ConfigTree(this);

   /** Tree model. */

   private DefaultTreeModel treeModel = null;

   /** Currently open configuration. */

   protected PrinterConfig currentConfig = null;

   /** Previously open configuration. */

   private PrinterConfig savedConfig = null;

   /** The document whose menus get displayed, either currentConfig or savedConfig.   Normally set to
       currentConfig.   When viewing removed or original menus it is savedConfig. */

   private PrinterConfig activeDoc = null;

   /** The language selector list. */

   private JComboBox languageCombo = new JComboBox();

   /** The active configuration selector. */

   private JComboBox configCombo = new JComboBox();

   /** Index of the configuration used as copy source. */

   int copyFromIndex = 0;

   /** Index of the last copy target. */

   int copyToIndex = -1;

   /** The powerup configuration selector. */

   private JComboBox powerUpCombo = new JComboBox();

   /** The menu bar. */

   private JMenuBar menuBar;

   /** The font name selector for the main tree. */

   private JComboBox fontCombo = new JComboBox();

   /** The font size selector for the main tree. */

   private final String[] fontSizes = {"10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};
   private JComboBox sizeCombo = new JComboBox(fontSizes);

   /** The tool bar. */

   private JToolBar toolBar;

   /** Displays configuration messages at the bottom of the window. */

   private JLabel statusLabel = new JLabel(" ");

   /** The menu key array. */

   private char[] menuKeys;

   /** The configuration combobox item list. */

   private String[] configNames;

   /** The power-up combobox item list. */

   private String[] copyNames;

   /** Parent window. */

   public ProductFrame parent = null;

   /** The info label to show when no configuration is loaded. */

   private JLabel noConfigLabel;

   /** Header line text. */

   String headerText = "*     Menu Path/Name                                                            *";

   /** Tracks old powerup combo selection when preventing invalid selections. */

   private int lastPowerUp = 0;

   /** Not currently used. */

   private boolean unused = false;

   /** This window. */

   private ConfigEditFrame self;

   /** True while the report is pending. */

   private boolean reportPending = true;

   /** True after migration is done. */

   private boolean migrated = false;

   /** True when showing hidden menus. */

   private boolean showHidden = true;

   /** Cleared when configuration names are excluded from a download. */

   private boolean includeNames = true;

   /** True if the tree is expanded. */

   private boolean expanded = true;

   /** View modes, used by viewMode. */

   final static int VIEW_ALL = 0;
   final static int VIEW_MIGRATED = 1;
   final static int VIEW_MODIFIED = 2;
   final static int VIEW_REMOVED = 3;
   final static int VIEW_ORIGINAL = 4;

   /** View mode, defaults to all menus.   Affects the buildTree routine. */

   private int viewMode = VIEW_ALL;

   /** Pseudo-menu that opens the migration report. */

   private PmaCfgMenu reportMenu;

   private static final int PANEL_CONFIG = 0;
   private static final int PANEL_MIGRATION = 1;
   private static final int PANEL_OFFLINE = 2;

   /** Progress dialog shown during uploads. */

   private UploadDialog progressDialog = null;

   /** Upload source reported by the language uploader. */

   private int languageIndex;

   /** Menu tag value for tracking Advanced User menu. */

   private static final String ADV_USER_TAG = "adv_user";

   /** True to print debug information when a menu is edited. */

   private boolean debugOutput = true;

   /** Tag value for tracking the offline image menu. */

   public static final String OFFLINE_TAG = "offline";

   /** True while the offline tree is being loaded. */

   private boolean offlineLoaded = false;

   /** Languages whose menu names are stored in printermsgs.csv. */

   String[] simplifiedLanguages = {"Simplified Chinese", "Traditional Chinese", "Korean"};

   /** The column headers of the printermsgs.csv output file. */

   String[] columnHeaders = {"Tag Name",
                             "Level",
                             "English",
                             "Simplified Chinese",
                             "Traditional Chinese",
                             "Korean"
                            };

   /** The offline tree model. */

   private DefaultTreeModel offlineModel = null;

   /**
      Constructor, makes main window.
   */

   public ConfigEditFrame(ProductFrame parent) {
      title = messages.getString("Title");
      setTitle(title);
      this.parent = parent;

      // Fill in config menu name arrays, translated

      configNames = new String[] {
          messages.getLabel("factory"),
          " 1 ",
          " 2 ",
          " 3 ",
          " 4 ",
          " 5 ",
          " 6 ",
          " 7 ",
          " 8 ",
          messages.getLabel("base")
      };

      copyNames = new String[] {
          messages.getLabel("existing"),
          messages.getLabel("factory"),
          " 1 ",
          " 2 ",
          " 3 ",
          " 4 ",
          " 5 ",
          " 6 ",
          " 7 ",
          " 8 "
      };
      menuKeys = ProductFrame.getPreferences().menuKeys;
      buildUi();
      self = this;
   }

   /**
      Reset for a load operation.   If the current configuration needs to be saved, save it.
      @param newLoad true if this is a load, false for an upload
      @param allowCancel true if cancel is allowed during confirmation
      @return false is user cancelled
   */

   private boolean resetForLoad(boolean newLoad, boolean allowCancel) {
      boolean result = true;
      int reason = 1;                                 // Prompt, they're opening

      if (currentConfig != null) {
         currentConfig.closeEditors();
      }

      if (!newLoad) {
         reason = 2;                                  // Prompt, they're uploading
      }

      if (!confirmSave(allowCancel, reason)) {
         result = false;
      }

      activeConfig = 0;                               // Start on factory config
      copyFromIndex = 0;                              // Copy from factory
      copyToIndex = -1;
      setCursor(new Cursor(Cursor.WAIT_CURSOR));

      return result;
   }

   /**
      Display the configuration and update the menu
      @param newLoad true if the configuration loaded successfully
   */

   private void loadConfigView(boolean newLoad, boolean selectAll, boolean removeOld, boolean addNew, boolean loadOverride) {
      if (newLoad) {

         // Put the active doc back where it belongs

         activeDoc = currentConfig;

         // Mark all menus as active

         markAllEditable();

         // Apply Advanced User rules to all enabled configs
         
         if (selectAll) {
            for (int cfgIdx = 0; cfgIdx < currentConfig.sectionEnabled.length; cfgIdx++) {
               if (currentConfig.sectionEnabled[cfgIdx]) {
                  currentConfig.applyAdvancedUser(currentConfig.getMenu(ADV_USER_TAG), cfgIdx);
                  currentConfig.rules.applyConfigRules(cfgIdx);
               }
            }

            currentConfig.rules.applyGlobalRules(true);
            currentConfig.rules.applyGlobalRules(false);
         }

         // Put tree in scroll pane and enable editing

         rebuildTree(removeOld, addNew);
         treeScroll.setViewportView(menuTree);

         setEditEnabled(true);

         if (!loadOverride) {
            setMigReportEnabled(false);
         }

         // Do the initializing or refresh

         refreshMenuItems(0);
         setCopyFrom(0);

         // Set up the languages

         refreshLanguageCombo(0);

         // If there is a saved document, dispose of it now
          
         if (savedConfig != null && !loadOverride) {
            savedConfig.dispose();
            savedConfig = null;
         }
      } else {
         revertToSaved();
      }

      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
   }

   /**
      Upload the cst information into a local cache.
      Used internally whenever a cst upload must occur.
      @param printer is the printer to upload from.
   */

   private String[] runLanguageDialog(PrinterSession printer) {
      CstUploader uploader = new CstUploader(this, printer, true);
      uploader.addObserver(this);
      uploader.run();
      uploader.waitUntilDone();

      languageIndex = uploader.getUploadSource();
      return uploader.getCstNames();
   }

   /**
      Called to receive information from observables.
   */

   public void update(Observable source, Object arg) {
      if (source instanceof PrinterConfig) {
         handleConfigEvent((PrinterConfig)source, arg);
      } else if (source instanceof ConfigDownloader) {
         handleDownloadEvent((ConfigDownloader)source);
      } else if (source instanceof CstUploader) {
         handleProgressEvent((CstUploader.UploadEvent)arg);
      }
   }

   /**
      Display cst download messages received from CstUploader.
   */

   private void handleProgressEvent(CstUploader.UploadEvent event) {
      int code = event.getCode();

      // Codes from 100 up carry their own message, except 101-103

      if (code >= 100) {
         switch (code) {
            case 101:
            case 102:
            case 103:
               break;

            default:
               showMessage(event.getMessage(), null);
               return;
         }
      }

      showMessage(messages.getMessage("uploadingCstInfo"), null);
   }

   /**
      Display an event message received from a document.
   */

   private void handleConfigEvent(PrinterConfig source, Object arg) {
      String tag = source.getEventType();

      if (tag.endsWith("msg")) {
         showMessage(source.getEventArg(0), null);
      } else if (tag.endsWith("cmd")) {
         String cmd = source.getEventCommand();
         if (cmd.equals("toggle_menus")) {            // Enable migration report menu items

            setMigReportEnabled(true);
         } else if (cmd.equals("show")) {

            rebuildTree(false, true);
         } else if (cmd.equals("update_labels")) {    // Update menu labels
            refreshMenuItems(((Integer)arg).intValue());
         }
      } else if (tag.endsWith("both")) {
         String cmd = source.getEventCommand();
         if (cmd.equals("received")) {
            switch (source.mergeMode) {
               case 0:
                  showMessage(messages.getLabel("uploadConfigs"), source.getEventArg(0));
                  break;

               case 1:
                  showMessage(messages.getLabel("uploadLang"), source.getEventArg(0));
                  break;

               case 2:
                  showMessage(messages.getLabel("verifyLangs"), source.getEventArg(0));
                  break;

               case 3:
                  showMessage(messages.getLabel("checkForMigration"), source.getEventArg(0));
                  break;
            }
         } else if (cmd.equals("complete")) {
            showMessage(source.getEventArg(0), null);
         }
      }
   }
   
   void showStatus(String message) {
      String newMessage = messages.getLabel(message);
      if (newMessage == null) newMessage = message;
      showMessage(newMessage, null);
   }
   
   /**
      Display an event message received from the downloader.
   */

   private void handleDownloadEvent(ConfigDownloader source) {
      if (source.status.equals("downloadConfig:cstInfo")) {
         showMessage(messages.getMessage("uploadingCstInfo"), null);
      } else if (source.status.equals("downloadConfig:cstWarning")) {
         new Thread() {
            public void run() {
               String cstInfo = source.getDetail(1);
               showStatus(cstInfo);
               String alertText = cstInfo + "\n\n" + source.getDetail(0);
               JOptionPane.showMessageDialog(ConfigEditFrame.this, alertText, 
                     messages.getTitle("warning"), JOptionPane.WARNING_MESSAGE);
            }
         }.start();
      } else if (source.status.equals("downloadConfig:cstError")) {
         String cstInfo = source.getDetail(1);
         showStatus(cstInfo);
         String alertText = cstInfo + "\n\n" + source.getDetail(0);
         JOptionPane.showMessageDialog(this, alertText,
            messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
      } else {
         showMessage(source.getDetail(0), null);
      }
   }

   /**
     Open an edit dialog for the given node.
     @param node is the tree node describing the menu to edit.
   */

   void editNode(MenuTreeNode node) {

      // Open the menu node normally

      editMenu(node);
   }

   /**
     Build the tree nodes for the children of the given node.
     @param node is the tree node whose children are added.
     @param removeOld true to skip menus whose state is 0.
     @param addNew true to add the migration report pseudomenu under save_menu.
   */

   private void buildTree(MenuTreeNode node, boolean removeOld, boolean addNew) {
      int insertIndex = 0;
      int addIndex = 0;

      // Get the current node's menu

      PmaCfgMenu menu = (PmaCfgMenu)node.getUserObject();

      if (menu != null) {                                       // Have a valid menu..

         // Add report pseudomenu at start if editing a save_menu

         if (menu.getTag().equals("save_menu") && addNew) {
            if (reportMenu != null) {
               reportMenu.dispose();
            }

            reportMenu = new PmaCfgMenu("report_warnings", activeDoc);
            MenuPath path = new MenuPath(reportMenu);
            path.setTitle("save_menu");
            // Depth 6 is what editSelected checks to recognise this pseudo-menu and open the
            // report instead of an editor.
            path.setDepth(6);
            path.setHint("Double click to view migration settings report ");
            reportMenu.states.add(path);

            // Same label in every language

            for (int cfgIdx = 0; cfgIdx < PmaMenuConstants.LANGUAGE_TABLE.length; cfgIdx++) {
               reportMenu.setMessage("Migration Report", cfgIdx);
            }

            MenuTreeNode child = new MenuTreeNode(reportMenu);
            menu.addNode(child);
            treeModel.insertNodeInto(child, node, insertIndex++);
         }

         // if it has children..

         if (menu.children != null) {

            // Add all the child menus at this menu level

            for (int menuIndex = 0; menuIndex < menu.children.size(); menuIndex++) {
               int removeIndex = 0;

               // Get the next menu item

               PmaCfgMenu child = (PmaCfgMenu)menu.children.elementAt(menuIndex);

               // If it exists, is not a feature, is editable and has a valid message:

               if (child != null && !child.fFeature && child.isEditableMenu() && child.getMessage(0) != null) {
                  int state = PrinterConfig.getStateType(menu, child);

                  // Skip state 10 always, state 0 when filtering, and hidden menus unless they are shown

                  if ((!removeOld || state != 0) && state != 10
                        && (showHidden || (child.fAccess[child.getActiveCfg()] & 0x90) == 0)) {
                     MenuTreeNode childNode = new MenuTreeNode(child);
                     menu.addNode(childNode);
                     treeModel.insertNodeInto(childNode, node, insertIndex++);

                     // Recurse if it has more children

                     if (child.hasChildren()) {
                        buildTree(childNode, removeOld, addNew);
                     }
                  }
               }
            }
         }
      }
   }

   /**
      Build the offline tree branches. The offline image uses its own model.
   */

   private void buildOfflineTree(MenuTreeNode node) {
      int insertIndex = 0;

      PmaCfgMenu menu = (PmaCfgMenu)node.getUserObject();

      if (menu != null) {                                       // Have a valid menu..

         // if it has children..

         if (menu.children != null) {

            // Add all the child menus at this menu level

            for (int menuIndex = 0; menuIndex < menu.children.size(); menuIndex++) {

               PmaCfgMenu child = (PmaCfgMenu)menu.children.elementAt(menuIndex);   // Next menu item

               // If it exists and has a valid message:

               if (child != null && child.getMessage(0) != null) {

                  // Insert into the tree

                  MenuTreeNode childNode = new MenuTreeNode(child);
                  menu.addNode(childNode);
                  offlineModel.insertNodeInto(childNode, node, insertIndex++);

                  // Recurse if it has more children

                  if (child.hasChildren()) {
                     buildOfflineTree(childNode);
                  }
               }
            }
         }
      }
   }

   /**
      Rebuild the menu tree for the active document.
   */

   private void rebuildTree(boolean removeOld, boolean addNew) {

      // Set active document according to selected menu view

      if (viewMode == VIEW_ALL || viewMode == VIEW_MIGRATED || viewMode == VIEW_MODIFIED) {
         activeDoc = currentConfig;
      } else {
         activeDoc = savedConfig;
      }

      // Build the tree

      PmaCfgMenu menu = getMenu("save_menu", true);
      MenuTreeNode root = new MenuTreeNode(menu);

      treeModel = new DefaultTreeModel(root);
      buildTree(root, removeOld, addNew);       // Build the tree

      menuTree.setModel(treeModel);
      menuTree.setCellRenderer(new CfgTreeCellRenderer());

      // Set line style for new tree

      menuTree.putClientProperty("JTree.lineStyle", "Angled");
      // Selecting the root gives the actions that use the selection path a node to work on.
      menuTree.setSelectionPath(new TreePath(root.getPath()));

      // Register this component to the tool tip manager.

      ToolTipManager.sharedInstance().registerComponent(menuTree);

      // If the offline image needs to be loaded, load it now

      if (offlineLoaded) {
         PmaCfgMenu offlineMenu = getMenu(OFFLINE_TAG, true);
         MenuTreeNode offlineRoot = new MenuTreeNode(offlineMenu);

         offlineModel = new DefaultTreeModel(offlineRoot);
         buildOfflineTree(offlineRoot);
      }
   }

   /**
     Mark all children of a menu as being in an editable state.
   */

   private void markEditable(PmaCfgMenu parent) {
      if (parent.hasChildren()) {
         for (Object obj : parent.getchildren()) {
            if (obj instanceof PmaCfgMenu) {
               PmaCfgMenu child = (PmaCfgMenu)obj;
               child.fEditable = true;

               // Also update the children

               if (child.hasChildren()) {
                  markEditable(child);
               }
            }
         }
      }
   }

   /**
     Mark each saved top-level menu, and all its children, as being in an editable state.
   */

   private void markAllEditable() {

      // Mark each top-level menu present in the file as being editable

      for (int menuIndex = 0; menuIndex < SAVE_MENUS.length; menuIndex++) {
         PmaCfgMenu child = getMenu(SAVE_MENUS[menuIndex], false);

         if (child != null) {
            child.fEditable = true;

            // Also update the children

            markEditable(child);
         }
      }
   }

   /**
     Get the menu with the given tag from the active document.
     @param menuID is the tag of the desired menu.
     @see PmaCfgMenu
   */

   public PmaCfgMenu getMenu(String menuID, boolean child) {
      return PmaCfgMenu.getMenu(menuID, activeDoc, child);
   }

   /**
     Method called to find free location for window.
   */

   public Point findFreePosition(Dimension winSize) {
      Point initialPos = new Point(0, 0);
      Dimension offsetPos = new Dimension(50, 50);
      Point testPoint = new Point(0, 0);
      Dimension currentWinSize = Toolkit.getDefaultToolkit().getScreenSize();

      while (true) {
         testPoint.x = initialPos.x;
         testPoint.y = 0;

         // Candidate positions step diagonally by 50 pixels in each direction until the window
         // would leave the screen.
         while (testPoint.x + winSize.width < currentWinSize.width &&
                testPoint.y + winSize.height < currentWinSize.height) {
            boolean bMatch = false;
            Enumeration e = currentConfig.getMenuEnumeration();
            while (e.hasMoreElements()) {
               Object obj = e.nextElement();
               PmaCfgMenu menu = (PmaCfgMenu)obj;

               if (menu.eMenu != null) {
                  Point menuLoc = menu.eMenu.getLocation();
                  // A position counts as taken only when an open editor sits at exactly that
                  // point, not when it merely overlaps.
                  if (menuLoc.x == testPoint.x && menuLoc.y == testPoint.y) {
                  // We have conflict, try another point
                     bMatch = true;
                  }
               }
            }

            // No conflict, use this point

            if (!bMatch) {
               return testPoint;
            }

            // We hit some other menu, move down and test again.

            testPoint.x += offsetPos.width;
            testPoint.y += offsetPos.height;
         }

         // Start over from the top in a new column

         if (initialPos.x + winSize.width < currentWinSize.width) {
            // Each new column starts 2 * 50 / 3 = 33 pixels further right (integer division).
            initialPos.x += 2 * offsetPos.width /3;
         } else {

            // Search exhausted, use this point

            return testPoint;
         }
      }
   }

   /**
      Load a selected language into the current configuration.
   */

   public void loadLanguage(PrinterSession printer, String language) {
      int index = currentConfig.indexOfLanguageName(language);

      // Mark only this language's section for upload

      boolean[] section = new boolean[17];
      // Language i of the document maps to upload section 5 + i; for example, index 2 marks
      // section 7. Only that one slot is set, so the call fetches just this language. The array
      // has 17 slots, so the index must stay below 12.
      section[5 + index] = true;

      // mergeMode 1 makes the document's "received" events report a language upload. It is set
      // back to 0 afterwards whatever the result.
      currentConfig.mergeMode = 1;
      if (currentConfig.uploadSections(printer, section, true, true)) {
         currentConfig.rules.applyGlobalRules(false);
         languageCombo.setSelectedItem(language);
         currentConfig.selectedLanguage = index;
      } else {
         JOptionPane.showMessageDialog(this, messages.getMessage("uploadFailed"),
               messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
         // On failure the combo is pointed back at the language currently displayed.
         languageCombo.setSelectedItem(PrinterConfig.getLanguageForCode(currentConfig.displayLanguages[currentConfig.selectedLanguage]));
      }
      currentConfig.mergeMode = 0;
   }

   /**
      Test the connected printer for the desired language.   Return true if found, otherwise false.
   */

   private boolean hasLanguage(PrinterSession printer, String language) {
      boolean found = false;

      PrinterConfig temp = new PrinterConfig(this);                  // Temp object
      // mergeMode 2 labels the progress messages as a language check. The temporary document only
      // serves to read the printer's language list.
      temp.mergeMode = 2;
      if (temp.uploadFromPrinter(printer)) {

         // Search printer's language list for the language we want

         String[] languages = temp.computeDisplayLanguages();
         for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(PrinterConfig.getCodeForLanguage(language))) {
               found = true;
               break;
            }
         }
      }
      temp.mergeMode = 0;

      return found;
   }

   /**
      Return the configuration enable state.
      @return the configuration enable state.
   */

   public boolean isConfigEnabled(int index) {
      // Index range check before sectionEnabled is read.
      if (index < 0  && index > 9) {
         return false;
      } else {
         // Factory (0) and base (9) are always enabled; only configurations 1 to 8 consult
         // sectionEnabled.
         return index == 0 || index == 9 ? true : currentConfig.sectionEnabled[index];
      }
   }

   /**
      Make the given configuration active unless it is disabled.
      @param index is the index of the selected configuraton.
      @return true if the configuration is disabled.
   */

   public boolean setActiveConfig(int index) {

      // Don't permit activation of disabled configurations

      if (index > 0 && index < 9 && !activeDoc.sectionEnabled[index]) {
         return true;
      } else {
         activeConfig = index;
         Enumeration menuEnum = activeDoc.getMenuEnumeration();

         while (menuEnum.hasMoreElements()) {
            PmaCfgMenu menu = (PmaCfgMenu)menuEnum.nextElement();
            menu.setActiveCfg(index);
         }

         return false;
      }
   }

   /**
      Enable or disable the frame and menu.
   */

   @Override
   public void setEnabled(boolean state) {
      // Only the glass pane is toggled. While it is visible, its empty mouse listeners absorb
      // clicks, so the frame appears disabled without any component being disabled.
      getGlassPane().setVisible(!state);
      getGlassPane().setCursor(new Cursor(state ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
   }

   /**
      Refresh the entire language combo to reflect the active document.
      @param mode the selected language is only restored when the combo holds more items than this.
   */

   public void refreshLanguageCombo(int mode) {
      // The listener is detached while the list is refilled. Otherwise each change of selection
      // would be handled as a user choice and could start a language load.
      languageCombo.removeActionListener(this);

      if (languageCombo.getItemCount() > 0) {
         languageCombo.removeAllItems();
      }

      // Populate it from the document's languages.

      String[] languages = activeDoc.computeDisplayLanguages();
      for (int i = 0; i < languages.length; i++) {
         // For a document loaded from XML (loadState 2), only languages already present are
         // listed. Otherwise every display language is offered, and unloaded ones are fetched when
         // chosen.
         if (activeDoc.loadState == 2) {                        // Filter list
            if (activeDoc.languageLoaded[i]) {
               languageCombo.addItem(PrinterConfig.getLanguageForCode(languages[i]));
            }
         } else {
            languageCombo.addItem(PrinterConfig.getLanguageForCode(languages[i]));
         }
      }

      // Restoring the selection is skipped unless the combo holds more than mode items. With mode
      // 0 it only needs to be non-empty.
      if (languageCombo.getItemCount() > mode) {
         String language = languages[activeDoc.selectedLanguage];
         languageCombo.setSelectedItem(PrinterConfig.getLanguageForCode(language));
      }

      languageCombo.addActionListener(this);
   }

   // --------- Copy From/Copy To Menu Items ---------------------------

   /**
      Reset individual configuration menu item names based on configuration enabled state.
   */

   private void updateCopyMenus(int index) {
      boolean enabled = true;
      String name;

      if (activeDoc.sectionEnabled[index]) {
         // Configuration numbers 1 to 8 map to name slots 0 to 7, so configuration 3 shows the
         // name at slot 2.
         name = activeDoc.getName(index - 1);
      } else {
         name = new String("[" + activeDoc.getName(index - 1) + "]");
         enabled = false;
      }

      configNames[index] = name;
      // copyNames is shifted one place right of configNames because its item 0 is the "existing"
      // entry.
      copyNames[index + 1] = name;

      // Menu items are looked up by command name plus digit, for example "copyFrom3", "delete3"
      // and "downld3". Copy To stays enabled even for a disabled configuration, since copying into
      // it is still allowed.
      JMenuItem item1 = messages.findMenuItem(menuBar, "copyFrom" + index);
      item1.setText(name);
      item1.setEnabled(enabled);
      messages.findMenuItem(menuBar, "copyTo" + index).setText(name);

      JMenuItem item2 = messages.findMenuItem(menuBar, "delete" + index);
      item2.setText(name);
      item2.setEnabled(enabled);

      JMenuItem item3 = messages.findMenuItem(menuBar, "downld" + index);
      item3.setText(name);
      item3.setEnabled(enabled);
   }

   /**
      Resynchronize the menu item names across all windows when configuration settings change.
   */

   public void refreshMenuItems(int mode) {
      Enumeration e = activeDoc.getMenuEnumeration();

      // Update the individual configuration menu items

      for (int i = 1; i <= 8; i++) {
         updateCopyMenus(i);
      }

      // Update the menu selection combos

      refreshMenuCombos();

      // Update the open edit menus

      while (e.hasMoreElements()) {
         PmaCfgMenu menu = (PmaCfgMenu)e.nextElement();

         if (menu.eMenu != null) {
            if (mode == 0) {
               menu.eMenu.refreshAll();
            } else {
               menu.eMenu.refreshAt(mode);
            }
         }
      }
   }

   // ------------- Button/Menu responses --------------------------------------------------

   /**
      A combo box selection changed.
   */

   public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();

      if (source == configCombo && configCombo.getItemCount() > 0) {
         if (setActiveConfig(configCombo.getSelectedIndex())) {
            configCombo.setSelectedIndex(activeConfig);
         }
         refreshTree();
      } else if (source == languageCombo) {
         String lang = (String)languageCombo.getSelectedItem();
         int index = activeDoc.indexOfLanguageName(lang);

         if (activeDoc.loadState == 2) {
            languageCombo.setSelectedItem(lang);
            activeDoc.selectedLanguage = index;
            refreshTree();
         } else if (!languageLoading) {
            if (!activeDoc.languageLoaded[index]) {
               new LanguageLoadThread().start();
            } else {
               languageCombo.setSelectedItem(lang);
               activeDoc.selectedLanguage = index;
               refreshTree();
            }
         }
      } else if (source == powerUpCombo && powerUpCombo.isEnabled()
                 && powerUpCombo.getItemCount() > 0) {
         int newValue = powerUpCombo.getSelectedIndex();

         // If a configuration that is enabled, set powerup to that menu index.

         if (newValue > 0 && isConfigEnabled(newValue - 1)) {

            powerUpCombo.setSelectedIndex(newValue);
            lastPowerUp = newValue;
            currentConfig.powerUpNum = (short)(newValue - 1);
         } else if (newValue == 0) {

            // 0 keeps the existing power-up configuration.

            powerUpCombo.setSelectedIndex(0);
            lastPowerUp = newValue;
            // With newValue 0 this stores -1, which means the printer keeps its current power-up
            // configuration.
            currentConfig.powerUpNum = (short)(newValue - 1);
         } else {

            // Disabled configuration selected, restore the old selection

            powerUpCombo.setSelectedIndex(lastPowerUp);
         }
         powerUpCombo.revalidate();
      }
   }

   // ----------------- Menu Commands -----------------------------------------------------

   /**
     Initialize the UI for the configuration editor.
   */

   private void buildUi() {
      JPanel toolBarPane = null;

      final String[] actionList = {
         "open",               "save",                "saveas",               "close",
         "copyFromFact",       "jcbformatted",        "jcbAdded",             "jcbLocationChange",
         "jcbValueChange",     "copyFrom1",           "copyFrom2",            "copyFrom3",
         "copyFrom4",          "copyFrom5",           "copyFrom6",            "copyFrom7",
         "copyFrom8",          "copyFromBase",        "copyToFact",           "copyTo1",
         "copyTo2",            "copyTo3",             "copyTo4",
         "copyTo5",            "copyTo6",             "copyTo7",
         "copyTo8",            "delete1",             "delete2",
         "delete3",            "delete4",             "delete5",
         "delete6",            "delete7",             "delete8",
         "names",              "factoryEdit",         "expandTree",
         "collapseTree",       "refreshTree",         "origMenus",
         "removedMenus",       "migMenus",            "modMenus",
         "angledLines",        "horizLines",          "noLines",              "hide",
         "unhide",             "hideSub",             "unhideSub",
         "hideAll",            "unhideAll",           "migReport",            "migrate",
         "migrateHelp",        "downldAll",           "downldNames",          "downldFact",
         "downld1",            "downld2",             "downld3",              "downld4",
         "downld5",            "downld6",             "downld7",              "downld8",
         "upldAll",            "storeMsgs"
      };

      for (int i = 0; i < actionList.length; i++) {
         AbstractAction action = new MenuAction(actionList[i]);
         messages.putAction(action.getValue(Action.NAME), action);
      }

      // Add font picker

      AbstractAction action = new MenuAction("choose_font");
      messages.putAction(action.getValue(Action.NAME), action);
      fontCombo.addActionListener(action);
      sizeCombo.addActionListener(action);

      // Add the standard tool bar

      toolBar = messages.getToolBar();
      toolBar.add(Box.createHorizontalStrut(5));

      if (ProductFrame.oemType != 5) {

         // Add the font selectors

         String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

         for (int i = 0; i < fonts.length; i++) {
            fontCombo.addItem(fonts[i]);
         }

         for (int i = 0; i < fonts.length; i++) {
            // Takes the first family whose first three characters occur inside "Dialog"; for
            // example "DialogInput" gives "Dia". This call fails for a family name shorter than
            // three characters.
            if ("Dialog".indexOf(fonts[i].substring(0, 3)) >= 0) {
               fontCombo.setSelectedIndex(i);
               break;
            }
         }

         toolBar.add(fontCombo);
         // Index 2 of fontSizes is "12".
         sizeCombo.setSelectedIndex(2);
         toolBar.add(sizeCombo);

         // Put the toolbar in its own panel

         toolBarPane = new JPanel(new GridBagLayout());
         toolBarPane.add(toolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
               GridBagConstraints.WEST, GridBagConstraints.NONE,
               new Insets(3, 0, 0, 0), 0, 0));
      }

      // Make the menu bar

      if (System.getProperty("STORE_MESSAGES", "false").toLowerCase().equals("true")) {
         menuBar = messages.createMenuBar("menubardiag");
      } else {
         menuBar = messages.getMenuBar();
      }

      // Register menu bar

      this.setJMenuBar(menuBar);
      getContentPane().setLayout(new BorderLayout());

      // Add combo box listeners

      languageCombo.addActionListener(this);
      configCombo.addActionListener(this);
      powerUpCombo.addActionListener(this);

      // Add tree key listener

      menuTree.setEditable(false);
      menuTree.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent e) {
            handleKeyTyped(e);
         }
      });

      // Shift on the download menu excludes names

      ResourceUiFactory.findMenuItem(menuBar, "subdownload").addMenuKeyListener(new MenuKeyListener() {
         public void menuKeyPressed(MenuKeyEvent e) {
            // Holding Shift while the download menu has keyboard focus drops the configuration
            // names from the next download.
            if (e.isShiftDown()) {
               includeNames = false;
            }
         }
         public void menuKeyReleased(MenuKeyEvent e) {
         }
         public void menuKeyTyped(MenuKeyEvent e) {
         }
      });

      // Assign items to first level groups in window

      Container contentPane = this.getContentPane();
      contentPane.setLayout(new BorderLayout());
      if (ProductFrame.oemType != 5) {
         // toolBarPane exists only when oemType is not 5; otherwise the bare tool bar is added.
         contentPane.add(toolBarPane, BorderLayout.NORTH);
      } else {
         contentPane.add(toolBar, BorderLayout.NORTH);
      }

      // Assign items to second level groups in the window

      Box statusArea = new Box(BoxLayout.Y_AXIS);
      contentPane.add(statusArea, BorderLayout.SOUTH);
      JPanel configPane = new JPanel(new GridBagLayout());
      configPane.setLayout(new GridBagLayout());
      statusArea.add(configPane);

      // Message label at bottom of edit frame

      statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
      JPanel messagePane = new JPanel(new BorderLayout());
      messagePane.add(statusLabel, BorderLayout.CENTER);
      statusArea.add(messagePane);

      // Default label text when no config is loaded

      noConfigLabel = new JLabel("( " + messages.getLabel("noConfigLoaded") + " )");
      noConfigLabel.setBackground(menuTree.getBackground());
      noConfigLabel.setOpaque(true);
      noConfigLabel.setVerticalAlignment(SwingConstants.TOP);

      // Also set up the scroll pane for the menu tree

      treeScroll = new JScrollPane(noConfigLabel);
      treeScroll.setBackground(Color.white);
      contentPane.add(treeScroll, BorderLayout.CENTER);

      JLabel selectConfigLabel = new JLabel(messages.getLabel("displayedConfig"));
      JLabel selectLangLabel = new JLabel(messages.getLabel("displayedLanguage"));
      JLabel powerupConfigLabel = new JLabel(messages.getLabel("powerUpConfig"));

      // Glass pane listeners catch mouse input while the glass pane is visible

      getGlassPane().addMouseListener(new MouseGlassListener());
      getGlassPane().addMouseMotionListener(new MotionGlassListener());

      // Assemble lower panel

      configPane.add(selectLangLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0,
         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      configPane.add(languageCombo, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
      configPane.add(selectConfigLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      configPane.add(configCombo, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
      configPane.add(powerupConfigLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
      configPane.add(powerUpCombo, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

      // Set combo sizes equal

      Dimension dim = languageCombo.getPreferredSize();
      languageCombo.setPreferredSize(dim);
      configCombo.setPreferredSize(dim);
      powerUpCombo.setPreferredSize(dim);

      // Default buttons to disabled, until the file is loaded.

      setEditEnabled(false);
      messages.findMenuItem(menuBar, "subMigResults").setEnabled(false);
      messages.getAction("migReport").setEnabled(false);

      // Position the new frame relative to the main window.

      DialogPlacer.place(parent, this);
   }

   // ----------------- Frame Construction Utilities ---------------------------------------

   /** Enable/disable the menu commands that allow viewing the menu tree, loading,
       and saving configurations.
   */

   private void setEditEnabled(boolean enabled) {
      messages.getAction("save").setEnabled(enabled);
      messages.getAction("saveas").setEnabled(enabled);
      messages.findMenuItem(menuBar, "edit").setEnabled(enabled);
      messages.findMenuItem(menuBar, "view").setEnabled(enabled);
      messages.findMenuItem(menuBar, "subdownload").setEnabled(enabled);
      messages.getAction("downldAll").setEnabled(enabled);
      messages.getAction("migrate").setEnabled(enabled);
      languageCombo.setEnabled(enabled);
      configCombo.setEnabled(enabled);
      powerUpCombo.setEnabled(enabled);
   }

   /** Enable/disable the menu commands that show the migration report.
   */

   private void setMigReportEnabled(boolean enabled) {
      messages.findMenuItem(menuBar, "subMigResults").setEnabled(enabled);
      messages.getAction("migReport").setEnabled(enabled);
   }

   /**
      Enable or disable the menubar.
   */

   public void setMenuEnabled(boolean state) {
      messages.findMenuItem(menuBar, "file").setEnabled(state);
      messages.findMenuItem(menuBar, "edit").setEnabled(state);
      messages.findMenuItem(menuBar, "view").setEnabled(state);
      messages.findMenuItem(menuBar, "migration").setEnabled(state);
      messages.findMenuItem(menuBar, "subdownload").setEnabled(state);
      messages.getAction("migrate").setEnabled(state);
      messages.getAction("upldAll").setEnabled(state);
      messages.getAction("open").setEnabled(state);
      messages.getAction("save").setEnabled(state);
      languageCombo.setEnabled(state);
      configCombo.setEnabled(state);
      powerUpCombo.setEnabled(state);

      if (state) {

         // Clear selection and enable tree

         JTree temp = new JTree();
         // Taking a fresh selection model from a throwaway JTree replaces the null model installed
         // when the menu was disabled.
         menuTree.setSelectionModel(temp.getSelectionModel());
         menuTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
         this.enableEvents(KeyEvent.KEY_EVENT_MASK);
      } else {
         // A null selection model stops any selection while the menu is disabled.
         menuTree.setSelectionModel(null);
         this.disableEvents(KeyEvent.KEY_EVENT_MASK);
      }

      menuTree.clearSelection();
      menuTree.setEnabled(state);
      this.setCursor(new Cursor(state ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
   }

   // ----------------------------------------------------------------

   /**
      Ask the user whether to save the configuration if it changed.
      @param confirmRequired true to offer a cancel option.
      @param action code to determine which text is shown
   */

   private boolean confirmSave(boolean confirmRequired, int action) {
      boolean response = true;

      // Skip if nothing to save

      if (currentConfig != null && currentConfig.configChanged) {
         // Cancel is offered only when the caller can abort. Otherwise the user must choose Save
         // or Don't Save.
         int type = !confirmRequired ? JOptionPane.YES_NO_OPTION : JOptionPane.YES_NO_CANCEL_OPTION;
         String opt;

         // Migrated and uploaded configurations get their own prompts whatever the reason code.
         // Codes 1 (open) and 2 (upload) pick the text, and anything else uses the exit text.
         if (currentConfig.migrated) {                // Migrated configuration

            opt = messages.getMessage("saveConvertedConfig");
         } else {
            if (currentConfig.loadState == 1) {       // Uploaded configuration

               opt = messages.getMessage("saveUploadedConfig");
            } else if (action == 1) {                 // Opening a new file

               opt = messages.getMessage("saveBeforeOpen");
            } else if (action == 2) {                 // Uploading

               opt = messages.getMessage("saveBeforeUpload");
            } else {                                  // Exiting

               opt = messages.getMessage("saveBeforeExit");
            }

            // Only reached for configurations that are not migrated; the flag is cleared before
            // the user answers.
            currentConfig.autoSave = false;
         }

         switch (JOptionPane.showConfirmDialog(this, opt, messages.getTitle("question"), type)) {

            // Selected Save

            case JOptionPane.YES_OPTION:
               saveAs();

               // saveAs leaves configChanged set when its dialog is cancelled, so a cancelled save
               // counts as a cancel only when cancel is allowed.
               if (currentConfig.configChanged && confirmRequired) {    // Save cancelled by user
                  response = false;
               }
               break;

            // Selected Don't Save

            case JOptionPane.NO_OPTION:
               // Choosing Don't Save clears both flags, so the same document is not offered for
               // saving again.
               currentConfig.configChanged = false;
               currentConfig.migrated = false;
               break;

            // Selected Cancel

            case JOptionPane.CANCEL_OPTION:
               response = false;
               break;
         }
      }
      return response;
   }

   /**
      Request that the parent close this object.
   */

   public void closeWindow() {
      parent.closeConfigEditor();
   }

   /**
      Dispose of the frame.
   */

   @Override
   public void dispose() {
      // Both documents are disposed and references cleared, so this frame no longer holds any
      // configuration.
      if (savedConfig != null) {
         savedConfig.dispose();
         savedConfig = null;
      }
      if (currentConfig != null) {
         currentConfig.dispose();
         currentConfig = null;
      }

      activeDoc = null;
      copyNames = null;
      configNames = null;
      if (reportMenu != null) {
         reportMenu.dispose();
      }
      super.dispose();
   }

   /**
      Tell the user that the factory configuration cannot be edited.
   */

   void showFactoryEditError() {
      JOptionPane.showMessageDialog(this, messages.getMessage("editFactory"),
         messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
   }

   /**
      Tell the user that the base configuration cannot be edited.
   */

   void showBaseEditError() {
      JOptionPane.showMessageDialog(this, messages.getMessage("editBase"),
         messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
   }

   /**
      Refresh the tree. Notifies the model that every node changed.
   */

   public void refreshTree() {
      if (treeModel != null) {
         // Each node is reported as changed without rebuilding, so expansion and selection survive
         // a refresh.
         Enumeration e = ((MenuTreeNode)treeModel.getRoot()).breadthFirstEnumeration();

         while (e.hasMoreElements()) {
            MenuTreeNode node = (MenuTreeNode)e.nextElement();
            treeModel.nodeChanged(node);
         }
      }
   }

   /**
      Notify the tree model that the given node changed.
   */

   public void nodeChanged(TreeNode node) {
      if (treeModel != null) {
         treeModel.nodeChanged(node);
      }
   }

   /**
      Refresh the tree nodes of the specified menu.
   */

   public void refreshNodes(PmaCfgMenu menu) {
      Enumeration e = menu.getNodes();

      while (e.hasMoreElements()) {
         TreeNode node = (TreeNode)e.nextElement();
         nodeChanged(node);
      }
   }

   /**
      Reload the tree model.
   */

   public void reloadTree() {
      if (treeModel != null) {
         treeModel.reload();
      }
   }

   /**
      Update all configuration menus to use the given configuration as a source.
      @param menuIndex is the configuration index.
   */

   private void setCopyFrom(int menuIndex) {
      // A disabled configuration cannot become the copy source; the request is ignored and the old
      // source kept.
      if (isConfigEnabled(menuIndex)) {
         Enumeration e = activeDoc.getMenuEnumeration();
         JMenuItem copyNode;

         copyFromIndex = menuIndex;
         copyNode = messages.findMenuItem(menuBar, "subcopyFrom");
         // Factory (0) and base (9) use fixed labels. Configuration n uses its user name at slot n
         // - 1.
         if (copyFromIndex == 0) {
            copyNode.setText(messages.getLabel("copyFrom") + " " + messages.getLabel("factory"));
         } else if (copyFromIndex == 9) {
            copyNode.setText(messages.getLabel("copyFrom") + " " + messages.getLabel("base"));
         } else {

            // Set menu node text.

            copyNode.setText(new String(messages.getLabel("copyFrom") + " " + activeDoc.getName(copyFromIndex - 1)));
         }

         // Each open edit dialog is updated so its copy action uses the new source.
         while (e.hasMoreElements()) {
            PmaCfgMenu menu = (PmaCfgMenu)e.nextElement();

            // Set edit menu copy source to the index of the selected configuration.

            if (menu.eMenu != null) {
               menu.eMenu.setCopySource(copyFromIndex);
            }
         }
      }
   }

   /**
      Set the copy from to the selected configuration.
   */

   void handleCopyFrom(String name) {
      if (name.equals("copyFromFact")) {
         setCopyFrom(0);
      } else if (name.equals("copyFromBase")) {
         setCopyFrom(9);
      } else {
         // The digit after the 8-character "copyFrom" prefix: "copyFrom3" gives 3. Only a single
         // digit is read.
         setCopyFrom(name.charAt(8) - '0');             // Digit after 'copyFrom'
      }
   }

   /**
      Copy from one configuration to another.
      @param a is the source configuration index.
      @param b is the target configuration index.
   */

   public void copyConfig(int a, int b) {
      if (a != b) {

         // Ignore requests to edit factory when it is protected
         // and tell the user.

         if (b == 0 && !factoryEdit) {
            showFactoryEditError();
         }

         // Copy from factory or one of the active configurations.

         else {
            // copyToIndex and the copy source are recorded before the document copy runs.
            copyToIndex = b;
            setCopyFrom(a);
            currentConfig.copyConfig(a, b);
         }
      }
   }

   // ----------------------- Tree Move Commands -------------------------------------------------

   /**
      Move node to previous position.
   */

   private void movePrevious(MenuTreeNode selectedNode) {
      PmaCfgMenu menu = (PmaCfgMenu)selectedNode.getUserObject();
      // After a move, the Advanced User rules are applied again to the moved menu for the active
      // configuration.
      menu.menuPrev(activeConfig, currentConfig.rules);
      currentConfig.applyAdvancedUser(menu, activeConfig);
      refreshTree();
   }

   /**
      Move node to next position.
   */

   private void moveNext(MenuTreeNode selectedNode) {
      PmaCfgMenu menu = (PmaCfgMenu)selectedNode.getUserObject();
      menu.menuNext(activeConfig, currentConfig.rules);
      currentConfig.applyAdvancedUser(menu, activeConfig);
      refreshTree();
   }

   // ------------------------ Tree Hide Commands ----------------------------------------------

   /**
     Hide and unhide a menu in the active configuration.
     @param menu is the menu to hide.
     @param hide is true to hide it or false to unhide it.
   */

   private void setHidden(PmaCfgMenu menu, boolean hide) {

      // Mark the menu for hiding

      menu.setHide(activeConfig, hide);

      // Resynch the dialog, if the menu is open

      if (menu.eMenu != null) {
         menu.eMenu.refreshAll();
      }
   }

   /**
      Mark the selected node to match the given hidden state.
      The root node is left alone.
   */

   private void hideSelected(boolean hidden) {
      // A selection is required; with none, getSelectionPath returns null.
      MenuTreeNode node = (MenuTreeNode)menuTree.getSelectionPath().getLastPathComponent();

      // Don't try to hide the root node.

      if (!node.equals(treeModel.getRoot())) {
         setHidden((PmaCfgMenu)node.getUserObject(), hidden);
         nodeChanged(node);
      }
   }

   /**
      Hide or unhide the selected node and all children.
   */

   private void hideSubtree(boolean hidden) {
      MenuTreeNode node = (MenuTreeNode)menuTree.getSelectionPath().getLastPathComponent();
      Enumeration e = node.breadthFirstEnumeration();

      while (e.hasMoreElements()) {
         MenuTreeNode menuNode = (MenuTreeNode)e.nextElement();
         setHidden((PmaCfgMenu)menuNode.getUserObject(), hidden);
         nodeChanged(menuNode);
      }

      // Don't allow root to be made invisible

      if (hidden && node.equals(treeModel.getRoot())) {
         setHidden(getMenu("save_menu", false), false);                    // Don't want to hide system menu
         nodeChanged(node);
      }
   }

   /**
     Hide or unhide all menus of the current configuration.
   */

   private void hideAll(boolean hidden) {
      Enumeration e = currentConfig.getMenuEnumeration();

      while (e.hasMoreElements()) {
         PmaCfgMenu child = (PmaCfgMenu)e.nextElement();
         setHidden(child, hidden);
      }

      // Don't allow root to be made invisible

      if (hidden) {
         // save_menu is made visible again after hiding everything.
         setHidden(getMenu("save_menu", false), false);                    // Don't want to hide system menu
      }

      refreshTree();
   }

   // ----------- Full tree expand/collapse --------------------------------------

   /**
     Recursively expand all menu nodes in the subtree.
   */

   private void expandSubtree(MenuTreeNode parent) {
      Enumeration children = parent.children();

      while (children.hasMoreElements()) {
         MenuTreeNode child = (MenuTreeNode)children.nextElement();

         // Children are expanded before the parent, so the whole subtree opens, not just the top
         // level.
         if (!child.isLeaf()) {
            expandSubtree(child);
         }
      }

      menuTree.expandPath(new TreePath(parent.getPath()));
   }

   /**
     Expand all top level nodes in the tree.
   */

   private void expandAll() {
      Enumeration children = ((MenuTreeNode)treeModel.getRoot()).children();

      while (children.hasMoreElements()) {
         expandSubtree((MenuTreeNode)children.nextElement());
      }
   }

   /**
     Recursively collapse all menu nodes in the subtree.
   */

   private void collapseSubtree(MenuTreeNode parent) {
      Enumeration children = parent.children();

      while (children.hasMoreElements()) {
         MenuTreeNode child = (MenuTreeNode)children.nextElement();

         if (!child.isLeaf()) {
            collapseSubtree(child);
         }
      }

      menuTree.collapsePath(new TreePath(parent.getPath()));
   }

   /**
     Collapse all top level nodes in the tree.
   */

   private void collapseAll() {
      Enumeration children = ((MenuTreeNode)treeModel.getRoot()).children();

      while (children.hasMoreElements()) {
         collapseSubtree((MenuTreeNode)children.nextElement());
      }
   }

   /**
      Hide commands handler
   */

   void handleHide(String cmdName) {
      // The base configuration (9) is read-only, so hide commands are ignored with no message.
      if (activeConfig == 9) {
         return;
      }

      // Ignore requests to edit factory when it is protected
      // and tell the user.

      if (activeConfig == 0 && !factoryEdit) {
         showFactoryEditError();
         return;
      }

      if (cmdName.equals("hide")) {
         hideSelected(true);
      } else if (cmdName.equals("unhide")) {
         hideSelected(false);
      } else if (cmdName.equals("hideSub")) {
         hideSubtree(true);
      } else if (cmdName.equals("unhideSub")) {
         hideSubtree(false);
      } else if (cmdName.equals("hideAll")) {
         hideAll(true);
      } else if (cmdName.equals("unhideAll")) {
         hideAll(false);
      } else {
         // Unknown commands return before configChanged is set, so they do not mark the document
         // changed.
         return;
      }

      currentConfig.configChanged = true;
   }

   // --------------------------------------------------------------------

   /**
      Update combo box entries to reflect changes in enable/disable states.
   */

   private void refreshMenuCombos() {
      // The listener is detached while the combo is rebuilt, so removeAllItems and addItem do not
      // trigger configuration switches.
      configCombo.removeActionListener(this);

      if (configCombo.getItemCount() > 0) {
         configCombo.removeAllItems();
      }

      for (int i = 0; i < configNames.length; i++) {
         configCombo.addItem(configNames[i]);
      }
      configCombo.setSelectedIndex(activeDoc.selectedCfgNum);
      configCombo.revalidate();
      configCombo.addActionListener(this);

      // The combo was filled with its listener detached, so the active configuration is pushed to
      // every menu here instead.
      setActiveConfig(activeDoc.selectedCfgNum);

      // Reset available power-up configurations

      if (powerUpCombo.getItemCount() > 0) {
         powerUpCombo.removeAllItems();
      }

      // Disabling the combo makes actionPerformed skip its power-up branch while items are
      // refilled. Without this, each addItem would be treated as a user choice and would overwrite
      // powerUpNum.
      powerUpCombo.setEnabled(false);           // Prevent actionPerformed from acting...

      for (int i = 0; i < copyNames.length; i++) {
         powerUpCombo.addItem(copyNames[i]);
      }
      // powerUpNum -1 lands on item 0 ("existing"), and configuration n lands on item n + 1.
      powerUpCombo.setSelectedIndex(activeDoc.powerUpNum + 1);
      powerUpCombo.setEnabled(true);            // Enable actionPerformed again...
      powerUpCombo.revalidate();
   }

   /**
      Save a file in text format.
   */

   void writeText(File file) {
      try {
         FileOutputStream outputStream = new FileOutputStream(file.getPath());
         PrintStream writer = new PrintStream(outputStream);
         writer.print(currentConfig.buildSetupScript(ProductFrame.oemType));
      } catch(IOException ex) {
         JOptionPane.showMessageDialog(this, messages.getMessage("saveFailed"),
            messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
      Request download for all or selected configurations.
   */

   void handleDownload(String command) {
      // Slots 0 to 8 flag configurations to send and slot 10 flags the names. Slot 9 is never set
      // here.
      int[] downldCfgMap = new int[11];                          // Track which are included
      String code = "";
      int id = 0;

      if (!command.startsWith("downld")) {
         return;
      }

      // Do nothing if no configuration

      if (currentConfig == null) {
         return;
      }

      // Part of the command after 'downld'

      code = command.substring(6);

      // Download all enabled configs

      if (code.equals("All")) {
         // Every enabled configuration 0 to 8 is flagged, and the names slot is set along with
         // them.
         for (int i = 0; i < 9; i++) {
            if (currentConfig.sectionEnabled[i]) {
               downldCfgMap[i] = 1;
            }

            // Flag config names include as well

            downldCfgMap[10] = 1;
         }
      }

      // Send only the config names

      if (code.equals("Names")) {
         downldCfgMap[10] = 1;

         // The names-only download also clears includeNames.
         includeNames = false;
      }

      // Send only factory

      if (code.equals("Fact")) {
         downldCfgMap[0] = 1;
      }

      // A single numbered configuration

      id = -1;
      try {
         id = Integer.parseInt(code);
      } catch (NumberFormatException ex) {
      }

      // Only if that configuration is enabled

      if (id > 0 && currentConfig.sectionEnabled[id]) {
         downldCfgMap[id] = 1;
      }

      // Ask before sending protected configurations

      for (int i = 0; i <= 8; i++) {
         if (downldCfgMap[i] == 1 && currentConfig.isGuarded(i)) {
            if (JOptionPane.showConfirmDialog(this, (i == 0 ? messages.getMessage("factoryConfigIsProtected") : messages.getMessage("settingsForConfig") + " " + i + " " + messages.getMessage("areProtected")),
                  messages.getTitle("question"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
               downldCfgMap[i] = 0;
            }
         }
      }

      // Power-up selection: item 0 keeps the existing one (-1)

      id = powerUpCombo.getSelectedIndex();
      // Combo item 0 ("existing") becomes -1. Item n becomes configuration n - 1, so item 1 is
      // factory (0) and item 3 is configuration 2.
      id = (id == 0 ? -1 : id - 1);
      currentConfig.powerUpNum = (short)id;

      PrinterSession printer = parent.selectPrinterIfNeeded(this);
      
      // A status dialog is shown while the port connects. The download thread starts in either
      // case.
      if (printer != null && !printer.isPortOpen()) {
         new PrinterStatusDialog(self, messages.getTitle("connecting") + " [" + printer.getPrinterName() + "]",
               messages.getMessage("connecting"), printer);
      }
      if (printer != null) {
         new DownloadThread(printer, downldCfgMap, this).start();
      }
      includeNames = true;
   }

   /**
      Copy the copy source configuration to the selected one.
   */

   void handleCopyTo(String command) {
      int from = copyFromIndex;
      int to;

      if (command.equals("copyToFact")) {
         to = 0;
      }

      else {
         // The digit after the 6-character "copyTo" prefix: "copyTo5" gives 5.
         to = command.charAt(6) - '0';       // Digit after 'copyTo'
      }

      copyConfig(from, to);
   }

   /**
      Update the report option property when the option is toggled by the user.
   */

   void updateTagsOption() {
      if (((JCheckBoxMenuItem)messages.findMenuItem(menuBar, "jcbTags")).getState()) {
         System.setProperty("CFGRPT_TAGS", "true");
      } else {
         System.setProperty("CFGRPT_TAGS", "false");
      }
   }

   /**
      Update the report option property when the option is toggled by the user.
   */

   void updateHiddenOption() {
      if (((JCheckBoxMenuItem)messages.findMenuItem(menuBar, "jcbHidden")).getState()) {
         System.setProperty("CFGRPT_HIDDEN", "true");
      } else {
         System.setProperty("CFGRPT_HIDDEN", "false");
      }
   }

   /**
      Update the report option property when the option is toggled by the user.
   */

   void updateSummaryOption() {
      if (((JCheckBoxMenuItem)messages.findMenuItem(menuBar, "jcbSummary")).getState()) {
         System.setProperty("CFGRPT_USER", "true");
      } else {
         System.setProperty("CFGRPT_USER", "false");
      }
   }

   /**
      Delete a configuration
   */

   private void deleteConfig(int index) {
      currentConfig.sectionEnabled[index] = false;
      currentConfig.configChanged = true;

      // If we're deleting the active, flip it to the factory one..

      if (index == activeConfig) {
         activeConfig = 0;
         setActiveConfig(activeConfig);
         configCombo.setSelectedIndex(activeConfig);
         powerUpCombo.setSelectedIndex(activeConfig);

         // Refresh the displayed menu list

         refreshTree();
      }

      // Reset the copy source if it was deleted.

      if (index == copyFromIndex) {
         copyFromIndex = 0;
      }

      refreshMenuItems(index);   // Update menu entries
   }

   /**
      Handler for delete commands.
   */

   void handleDelete(String command) {
      // The digit after the 6-character "delete" prefix: "delete4" gives 4.
      int index = command.charAt(6) - '0';     // Digit after 'delete'
      deleteConfig(index);
   }

   // ----------------------------------------------------------------

   /**
      Open an edit dialog for the given node.
      @param node is the tree node describing the menu to edit.
   */

   private void editMenu(MenuTreeNode node) {
      PmaCfgMenu menu = (PmaCfgMenu)node.getUserObject();
      menu.edit(this, factoryEdit);
      if (debugOutput) {
         // Logs the access flags of the menu and its children for the selected configuration as
         // hex, for example 0x90.
         System.out.println("\nMenu name = " + menu.getName() + "  Tag Name = " + menu.getTag()
            + "  Hide Flags = 0x" + Integer.toHexString(menu.fAccess[activeDoc.selectedCfgNum]));
         if (menu.getchildren() != null) {
            for (int i = 0; i < menu.getchildren().size(); i++) {
               PmaCfgMenu chmenu = (PmaCfgMenu)menu.getchildren().elementAt(i);
               if (chmenu != null) {
                  System.out.println("    Child name = " + chmenu.getName() + "  Tag Name = " + chmenu.getTag()
                     + "  Hide Flags = 0x" + Integer.toHexString(chmenu.fAccess[activeDoc.selectedCfgNum]));
               }
            }
         }
      }
      currentConfig.configChanged = true;
   }

   /**
      Return the active menu tree node, null if no valid object selected.
   */

   public MenuTreeNode getSelectedNode() {
      if (menuTree.getSelectionPath() != null) {
         Object obj = menuTree.getSelectionPath().getLastPathComponent();
         if (obj instanceof MenuTreeNode) {
            return (MenuTreeNode)obj;
         }
      }
      return null;
   }

   /**
      Edit selected node, verifying an item is selected.
   */

   public void editSelected() {
      MenuTreeNode selectedNode = getSelectedNode();

      if (selectedNode == null) {
         if (menuTree.isEnabled()) {
            JOptionPane.showMessageDialog(this, messages.getMessage("selectDatabaseItem"),
               messages.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
         }
         return;
      } else {
         PmaCfgMenu menu = (PmaCfgMenu)selectedNode.getUserObject();
         boolean ok = false;

         // Show the migration report for the report pseudomenu

         if (menu.states.size() > 0) {
            // Only the report pseudo-menu has a depth-6 first path, so it opens the report instead
            // of an editor.
            if (((MenuPath)menu.states.firstElement()).getDepth() == 6) {
               new ReportViewer(this, reportFile).setVisible(true);
               ok = true;
            }
         }

         // Do the standard handler for other nodes.

         if (!ok) {
            editMenu(selectedNode);
         }
      }
   }

   /**
      Handler for key-press events.
   */

   void handleKeyPress(KeyEvent e) {
      MenuTreeNode node = getSelectedNode();

      switch (e.getKeyCode()) {

         // Edit selected entry

         case KeyEvent.VK_ENTER:
            editSelected();
            e.consume();
            break;

         // Left and right move a leaf

         case KeyEvent.VK_LEFT:
            // getSelectedNode can return null; left and right assume a selected node.
            if (node.isLeaf()) {
               // Left acts as menu key 4 (move previous) and right as menu key 6 (move next), but
               // only on leaves.
               handleKeyChar(node, menuKeys[4]);
               e.consume();
            }
            break;
         case KeyEvent.VK_RIGHT:
            if (node.isLeaf()) {
               handleKeyChar(node, menuKeys[6]);
               e.consume();
            }
            break;

         default:
            char c = e.getKeyChar();
            // Menu-key characters are consumed here so the tree does not also use them for its own
            // navigation.
            if (c == '\r' || c == '\n' || c == ' '
                || c == menuKeys[0] || c == menuKeys[1]
                || c == menuKeys[2] || c == menuKeys[3]
                || c == menuKeys[4] || c == menuKeys[5]
                || c == menuKeys[6] || c == menuKeys[7]) {
               e.consume();
            }
            break;
      }
   }

   /**
      Handler for key-type events.
   */

   void handleKeyTyped(KeyEvent e) {
      char c = e.getKeyChar();
      if (c == '\r' || c == '\n' || c == ' '
          || c == menuKeys[0] || c == menuKeys[1]
          || c == menuKeys[2] || c == menuKeys[3]
          || c == menuKeys[4] || c == menuKeys[5]
          || c == menuKeys[6] || c == menuKeys[7]) {
         MenuTreeNode node = getSelectedNode();

         handleKeyChar(node, c);
         e.consume();
      }
   }

   /**
      Respond to a keystroke on the menu tree.
   */

   void handleKeyChar(MenuTreeNode node, char c) {

      // Edit selected entry

      if (c == '\r' || c == '\n') {
         // Enter always opens the editor, even for the factory or base configuration; the other
         // keys are checked below.
         editMenu(node);

         // The base configuration can't be edited

      } else if (activeConfig != 9) {

         // Ignore requests to edit factory when it is protected
         // and tell the user.

         if (activeConfig == 0 && !factoryEdit) {
            showFactoryEditError();
         } else {

            // Hide, unhide, move previous, move next

            if (c == menuKeys[0] || c == menuKeys[1]) {
               hideSelected(true);
            } else if (c == menuKeys[2] || c == menuKeys[3]) {
               hideSelected(false);
            } else if (c == menuKeys[4] || c == menuKeys[5]) {
               movePrevious(node);
            } else if (c == menuKeys[6] || c == menuKeys[7]) {
               moveNext(node);
            } else if (c == ' ') {
               // Space only refreshes, yet it still marks the configuration as changed.
               refreshTree();
            } else {
               return;
            }
            currentConfig.configChanged = true;
         }
      } else {
         showBaseEditError();
      }
   }

   /**
      Set the line style to the indicated setting.
   */

   void setLineStyle(String style) {
      if (style.equals("angledLines")) {
         menuTree.putClientProperty("JTree.lineStyle", "Angled");
      } else if (style.equals("horizLines")) {
        menuTree.putClientProperty("JTree.lineStyle", "Horizontal");
      } else {
        menuTree.putClientProperty("JTree.lineStyle", "None");
      }
      refreshTree();
   }

   /**
      Upload the printer's menus and languages and store the menu names to printermsgs.csv.
   */

   private void storeMessages() {
      // Set before the thread starts so the rebuildTree call made during the upload also builds
      // the offline model.
      offlineLoaded = true;        // rebuildTree builds the offline tree while this is set
      new Thread() {
         public void run() {
            runStoreMessagesTask();
         }
      }.start();
   }

   /**
      Perform message storage task.
   */

   public void runStoreMessagesTask() {

      // Upload the first six sections

      boolean[] section = new boolean[17];
      // Sections 0 to 5 carry the configurations; language sections are added later.
      for (int i = 0; i < 6; i++) {
         section[i] = true;
      }

      try {
        if (resetForLoad(false, true)) {
          progressDialog = new UploadDialog(self);

          // Initialize current configuration

          moveCurrentToSaved();
          currentConfig = new PrinterConfig(self);
          if (savedConfig != null) {
            currentConfig.configChanged = savedConfig.configChanged;
            currentConfig.migrated = savedConfig.migrated;
          } else {
            currentConfig.configChanged = false;
            currentConfig.migrated = false;
          }

          PrinterSession printer = parent.selectPrinterIfNeeded(self);
          if (printer == null) {
            showStatus(messages.getMessage("noPrinterSelected"));
            // The exception sends control to the catch block, which restores the previous
            // document.
            throw new Exception("No printer selected");
          } else if (!printer.isPortOpen()) {
            new PrinterStatusDialog(self, messages.getTitle("connecting") + " [" + printer.getPrinterName() + "]",
                  messages.getMessage("connecting"), printer);
          }

          // Load and install features as needed.

          currentConfig.setFeatureFiles(runLanguageDialog(printer));

          // Add language support pseudo-menu item

          PmaCfgMenu langMenu = new PmaCfgMenu("paaSMTActive", currentConfig);
          // The pseudo-menu records which source supplied the language data. lInc 3 is set as it
          // stands.
          langMenu.SetEnumeration();
          langMenu.lInc = 3;
          currentConfig.putMenu("paaSMTActive", langMenu);

          if (currentConfig.uploadLanguages(printer, section)) {

            currentConfig.staticRulesLoaded = false;

            // Do the upload...

            boolean newDatabase = currentConfig.uploadSections(printer, section, true, true);

            // Store the upload source in every configuration

            PmaCfgMenu langMenu1 = currentConfig.getMenu("paaSMTActive");
            // The upload source is written into every configuration slot of the pseudo-menu.
            for (int i = 0; i < currentConfig.sectionEnabled.length; i++) {
              langMenu1.setValue(languageIndex, i);
            }
            // Default rules are loaded only when the upload brought no static rules.
            if (!currentConfig.staticRulesLoaded) {
              currentConfig.rules.setModelNames(currentConfig.getModelNames());
              currentConfig.rules.loadDefaultRules();
            }

            migrated = false;
            openedName = null;
            openedPath = null;
            setTitle(title + " [" + printer.getPrinterName() + "]");
            loadConfigView(newDatabase, true, false, false, false);
            if (newDatabase && savedConfig != null) {
              savedConfig.dispose();
              savedConfig = null;
            }
          } else {
            revertToSaved();
          }
        }
      } catch (Exception ex) {
        revertToSaved();
      }

      // Upload the stored languages that are not loaded yet

      if (activeDoc != null && progressDialog != null) {

        // Every language listed in simplifiedLanguages is fetched if it is missing, because the
        // CSV writes a column for each.
        for (int index = 0; index < simplifiedLanguages.length; index++) {
          int langIdx = activeDoc.indexOfLanguageName(simplifiedLanguages[index]);   // Find this language

          if (!activeDoc.languageLoaded[langIdx]) {      // Not uploaded yet, do it now
            try {

              PrinterSession printer = parent.selectPrinterIfNeeded(self);
              // selectPrinterIfNeeded may return null; the catch block below then logs the
              // failure.
              if (!printer.isPortOpen()) {
                new PrinterStatusDialog(self, messages.getTitle("connecting") + " [" + printer.getPrinterName() + "]",
                      messages.getMessage("connecting"), printer);
              }
              loadLanguage(printer, simplifiedLanguages[index]);
            } catch (Exception e) {
              System.out.println("Error loading language: " + e.getMessage());
            }
          }
        }

        // The flag is cleared only after the offline model exists, so later rebuilds skip it.
        offlineLoaded = false;
        File messagesFile = new File("printermsgs.csv");
        writeMessagesCsv(messagesFile);
      }
      // progressDialog is created only after resetForLoad succeeds, so it may be absent here.
      if (progressDialog != null) {
        progressDialog.dispose();
        progressDialog = null;
      }
   }

   /**
      Write out the menu names of the offline tree to a tab separated file.
      @param outputFile is the File object to write to.
   */

   private void writeMessagesCsv(File outputFile) {
      progressDialog.setMessages(messages.getTitle("saveMsgs"), messages.getMessage("storingMsgs"));

      OutputStreamWriter fileWriter = null;

      if (outputFile != null) {
         try {
            // UTF-16LE with a leading 0xFEFF character gives the bytes FF FE at the start of the
            // file, which marks its byte order for readers.
            fileWriter = new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-16LE");
            fileWriter.write(0xFEFF);

            // Dump out the headers for each column

            for (int column = 0; column < columnHeaders.length; column++) {
               // Every header, including the last, is followed by a tab; the data rows follow the
               // same pattern.
               fileWriter.write(columnHeaders[column] + "\t");
            }
            fileWriter.write("\n");

            // Write each top-level branch of the offline tree

            MenuTreeNode root = (MenuTreeNode)offlineModel.getRoot();
            Enumeration children = root.children();

            while (children.hasMoreElements()) {
               MenuTreeNode child = (MenuTreeNode)children.nextElement();
               // Top-level branches are written starting at level 0 and become level 1 inside
               // writeNodeRows.
               writeNodeRows(child, 0, fileWriter);
            }

            fileWriter.close();

         } catch (IOException e) {
            if (fileWriter != null) {
               try {
                  fileWriter.close();
               } catch (IOException e2) {
                  System.out.println(messages.getMessage("errorClosingFile") + outputFile.getName());
               }
            }
         }
      }
   }

   /**
      Write out the entries along with their levels.
      @param parent is the starting tree node to write out.
      @param level is the level of the parent node.
      @param fileWriter is the writer to use for saving information.
   */

   private void writeNodeRows(MenuTreeNode parent, int level, OutputStreamWriter fileWriter) throws IOException {
      // The level is incremented first, so a direct child of the root is written as 1 and its
      // children as 2.
      level++;

      PmaCfgMenu menu = (PmaCfgMenu)parent.getUserObject();

      if (menu != null) {

         // Tag name first, followed by level, English and the stored languages

         fileWriter.write(menu.getTag() + "\t");
         fileWriter.write(level + "\t");

         fileWriter.write(menu.getName(0) + "\t");              // English

         // Write out the stored languages as well

         int langIdx = activeDoc.indexOfLanguageName(simplifiedLanguages[0]);
         fileWriter.write(menu.getName(langIdx) + "\t");

         langIdx = activeDoc.indexOfLanguageName(simplifiedLanguages[1]);
         fileWriter.write(menu.getName(langIdx) + "\t");

         langIdx = activeDoc.indexOfLanguageName(simplifiedLanguages[2]);
         fileWriter.write(menu.getName(langIdx) + "\t");

         fileWriter.write("\n");

         // Recursively add the child nodes, in order.

         Enumeration children = parent.children();
         while (children.hasMoreElements()) {
            MenuTreeNode child = (MenuTreeNode)children.nextElement();
            writeNodeRows(child, level, fileWriter);                     // Recurse for all children
         }
      }
   }

   //////////////////// IO Support ///////////////////////////////

   /**
      Ask the user for a configuration file and load it in a background thread.
      A zip file may also hold static and dynamic rules.

      @see JFileChooser
   */

   private void openFile() {
     if (resetForLoad(true, true)) {                // Loading, allow cancel
       CfgFileChooser jfc = new CfgFileChooser();
       jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
       int returnVal = jfc.showOpenDialog(this);
       final File selected = jfc.getSelectedFile();

       // A cancelled dialog restores the cursor that resetForLoad set to wait.
       if (returnVal != JFileChooser.APPROVE_OPTION || selected.getName() == null) {
         this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
         return;
       }

       // Show the name at the top.

       openedName = selected.getName();
       openedPath = selected.getPath();
       viewMode = VIEW_ALL;
       expanded = false;
       updateTitle();
       // The old document is kept as savedConfig, so a failed load can revert to it.
       moveCurrentToSaved();                                // Disposes of old saved, moves old current to saved, sets current null
       currentConfig = new PrinterConfig();

       // Add feature files if found

       final File feature = jfc.getLinkedFile();
       if (feature != null) {
         String[] features = FeatureFileLoader.readFeatureNames(feature);
         if (features != null) {
           currentConfig.setFeatureFiles(features);
         }
       }

       currentConfig.addObserver(self);
       migrated = false;

       new Thread() {
         @Override
         public void run() {
           boolean valid = false;
           TempFile srules = null;
           TempFile drules = null;
           File xmlFile = null;

           // A zip file may hold rules files and a configuration; anything missing stays null.
           if (PpmUtils.isZipFile(selected)) {
             try {
               ZipFile zfile = new ZipFile(selected);
               srules = PpmUtils.getFileFromZip(zfile, "srules.xml");
               drules = PpmUtils.getFileFromZip(zfile, "drules.xml");
               xmlFile = PpmUtils.getFileFromZip(zfile, "ptrConfigs.cfg");
             } catch (IOException e) {
               System.out.println("Error reading Zip file => " + e.getMessage());
             }
           }

           // If no configuration in a zip, pass the selected file itself to loader

           if (xmlFile == null) {
             // A plain file, or a zip with no ptrConfigs.cfg, is read directly.
             xmlFile = selected;
           }

           // The binary format is tried first. XML is the fallback, and loadState 2 marks an
           // XML-loaded document.
           byte[][] config = currentConfig.loadConfigFile(xmlFile);
           if (config != null) {
             valid = currentConfig.parseSections(config);
           } else {
             valid = ConfigXmlStore.getInstance().loadConfig(xmlFile, currentConfig);

             // Loaded from an XML file

             if (valid) {
               currentConfig.loadState = 2;
             }
           }

           if (!valid) {

             String msg = "Error reading configuration file.";

             // File versions above 2 get the "newer version" message; any other failure is
             // reported as an invalid file.
             if (currentConfig.getFileVersion() > 2) {
               msg += "\n\nThe configuration file was created with a ";
               msg += "\nnewer version of the configuration editor.";
               msg += "\nPlease update your software.";
             } else {
               msg += "\n\nInvalid configuration file.";
               msg += "\nPlease choose another file to read.";
             }

             JOptionPane.showOptionDialog(null, msg, messages.getTitle("error"), JOptionPane.DEFAULT_OPTION,
                   JOptionPane.ERROR_MESSAGE, null, new Object[] {messages.getLabel("cancel")}, messages.getLabel("cancel"));
           } else {
             if (srules != null) {
               FileInputStream fileStream = null;

               try {
                 fileStream = new FileInputStream(srules);
                 // Model names must be set before any rule set is loaded.
                 currentConfig.rules.setModelNames(currentConfig.getModelNames());
                 currentConfig.rules.loadStaticRules(fileStream, true);

                 fileStream.close();
               } catch (IOException ex) {
                 System.out.println("Error reading static rules");

                 try {
                   fileStream.close();
                 } catch (IOException e) {
                 }
               }
             } else {
               currentConfig.rules.setModelNames(currentConfig.getModelNames());
               currentConfig.rules.loadDefaultRules();
             }

             if (drules != null) {
               currentConfig.rules.loadDynamicRules(drules);
             }
           }

           // Set up GUI based on whether database is valid.

           loadConfigView(valid, true, false, false, false);
           Font f = currentConfig.getDisplayFont();
           if (valid && f != null) {
             ((CfgTreeCellRenderer)menuTree.getCellRenderer()).setFont(f);
             fontCombo.setSelectedItem(f.getName());

             int size = f.getSize();
             sizeCombo.setSelectedItem(String.valueOf(size));
          }

          // Remove temporary files

          if (srules != null) {
            srules.setRemovable(true);
            srules.remove();
          }
          if (drules != null) {
            drules.setRemovable(true);
            drules.remove();
          }
          if (xmlFile != null && xmlFile instanceof TempFile) {
            ((TempFile)xmlFile).setRemovable(true);
            ((TempFile)xmlFile).remove();
          }
        }
      }.start();
    }
  }

  /**
    Move the current document to be the saved one.
  */

  private void moveCurrentToSaved() {
    if (currentConfig != null) {
      if (savedConfig != null) {
        // Only one previous document is kept; an older one is disposed before being replaced.
        savedConfig.dispose();
        savedConfig = null;
      }
      savedConfig = currentConfig;
      currentConfig = null;
    }
  }

  /**
    Replace current document with saved content, restoring the
    document to its former state.
  */

  private void revertToSaved() {
    // If nothing was saved, currentConfig ends up null.
    if (currentConfig != null) {
      currentConfig.dispose();
      currentConfig = null;
    }

    if (savedConfig != null) {
      currentConfig = savedConfig;
      savedConfig = null;
    }
  }

  /**
     Check for dirty document.
     @return true if the document needs to be saved
  */

  public boolean isDirty() {
    return dirty;
  }

  /**
     Set the document to the given dirty state.
  */

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  /**
      Toggle between factory edit enabled and disabled.
  */

  private void toggleFactoryEdit() {
    JMenuItem item = messages.findMenuItem(menuBar, "factoryEdit");

    if (factoryEdit) {
      item.setText(messages.getLabel("factoryEdit"));
      factoryEdit = false;
    } else {
      item.setText(messages.getLabel("noFactoryEdit"));
      factoryEdit = true;
    }
  }

  /**
      Launch the names dialog that lets them set a name for each configuration.
  */

  private void showNamesDialog() {
    new ConfigNamesDialog(this);
  }

  /**
      Show the migration help in a help window.
  */

  private void showMigrationHelp() {
    HelpDialog progDialog = new HelpDialog(this, "Migration Help", "migHelp");
    progDialog.display();
    progDialog.showTopic(7);
  }

  /**
      Open a migration results window.
  */

  private void showMigReport() {
    new ReportViewer(this, reportFile).setVisible(true);
  }

  /**
      Override the close window event to ask before closing.
   */

  @Override
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      requestClose();
    } else {
      super.processWindowEvent(e);
    }
  }

  /**
      Request to close this frame's document.
   */

  protected void requestClose() {

    // Give the user a chance to save this config, if necessary
    // if the user doesn't cancel the process, then close it.

    if (confirmSave(true, 0)) {
      closeWindow();
    }
  }

  /**
     Apply the current font setting to the text in the main menu.
  */

  void applyFont() {
    if (menuTree != null) {
      TreeCellRenderer renderer = menuTree.getCellRenderer();
      if (renderer instanceof CfgTreeCellRenderer) {
        CfgTreeCellRenderer ctRender = (CfgTreeCellRenderer)renderer;
        fontCombo.setSelectedItem(ctRender.getFont());

        String fontType = (String)fontCombo.getSelectedItem();
        int size = Integer.parseInt((String)sizeCombo.getSelectedItem());
        ctRender.setFontFace(fontType, size);
        menuTree.treeDidChange();
        fontChanged = true;
      }
    }
  }

  // ----------------------------------------------------------------

  /**
     The Save dialog for the content in the editor.
     If the user cancels the dialog return without writing anything.
     @see JFileChooser
  */

  private void saveAs() {
    ExtensionFileChooser jfc = new ExtensionFileChooser("cfg", "Configuration File");
    jfc.addChoosableFileFilter(new ExtensionFilter(new String[] {"cfg"}, "Legacy Configuration File "));

    if (ProductFrame.oemType == 1) {
      jfc.addFilter("ptr", "PTR_SETUP Files");
    } else {
      jfc.addFilter("ptx", "PTX_SETUP Files");
    }

    // Put name in dialog

    jfc.setFileName2(openedName);
    int returnVal = jfc.showSaveDialog(this);
    File selected = jfc.getSelectedFile();

    // User wants to save...

    if (returnVal == JFileChooser.APPROVE_OPTION) {

      // Reset viewing state prior to saving

      viewMode = VIEW_ALL;
      expanded = false;
      updateTitle();

      // PTX_SETUP or PTR_SETUP filters write a text file instead

      String filter = jfc.getFileFilter().getDescription();

      // The text filters write a setup script instead of a configuration file.
      if (filter.indexOf("PTX_SETUP") >= 0 || filter.indexOf("PTR_SETUP") >= 0) {
        writeText(selected);

        // Otherwise it's .cfg, so go ahead and try to write it...

      } else {
        // The UI state is copied into the document so the font, language, configuration and
        // power-up choices are stored in the file.
        syncFromUi();
        try {
          int fileVersion = 0;
          int idx = filter.indexOf("Version");

          if (idx >= 0) {                     // Legacy file format
            // The file version is read from the parentheses after "Version" in the filter
            // description: "... Version (2)" gives 2.
            idx = filter.indexOf('(', idx) + 1;
            int end = filter.indexOf(')', idx);
            fileVersion = Integer.parseInt(filter.substring(idx, end));

            // Write out the file in the indicated earlier format

            currentConfig.saveFileWithMode(selected, fileVersion);
          } else {
            currentConfig.saveFile(selected);
         }

          // Clearing configChanged marks a completed save; confirmSave relies on it still being
          // set after a cancel.
          currentConfig.configChanged = false;
          currentConfig.migrated = false;

          // Show the name at the top.

          openedName = selected.getName();
          openedPath = selected.getPath();
          viewMode = VIEW_ALL;
          expanded = false;
          updateTitle();
        } catch(IOException ex) {
          JOptionPane.showMessageDialog(this, messages.getMessage("saveFailed") + " - " + ex.getMessage(),
            messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }

  /**
      Copy the UI selections into the configuration prior to saving.
   */

  void syncFromUi() {
    // Save display font preferences to the configuration prior to save..

    currentConfig.setDisplayFont(((CfgTreeCellRenderer)menuTree.getCellRenderer()).getFont());

    // Store selected language and configuration numbers.

    currentConfig.selectedLanguage = (short)languageCombo.getSelectedIndex();
    currentConfig.selectedCfgNum = (short)configCombo.getSelectedIndex();

    // Power-up item 0 is stored as -1

    int idx = powerUpCombo.getSelectedIndex();
    // Power-up item 0 is stored as -1 and item n as n - 1, matching handleDownload.
    currentConfig.powerUpNum = idx == 0 ? -1 : (short)(idx - 1);
  }

  /**
     Write the migration report comparing the saved and current configurations.
     @param file is the report file.
  */

  public void saveMigrationFile(File file) throws IOException {
    FileOutputStream mainStream = new FileOutputStream(file.getPath());
    DataOutputStream outStream = new DataOutputStream(mainStream);

    ConfigReportWriter rptOut = new ConfigReportWriter(outStream, savedConfig, currentConfig);
    rptOut.writeReport();

    outStream.close();
    mainStream.close();
  }

  /**
     Update the title to show the currently open file and view mode.
  */

  private void updateTitle() {
    String fTitle = "";
    String what = "";
    if (openedName != null) {
      fTitle = title + "  [" + openedName + "]";
    } else {
      fTitle = title;
    }

    if (viewMode != VIEW_ALL) {
      if (expanded) {
        what = "  (Expanded - ";
      } else {
        what = "  (Collapsed - ";
      }
    } else {
      if (expanded) {
        what = "  (Expanded View)";
      } else {
        what = "  (Collapsed View)";
      }
    }

    switch (viewMode) {

      case VIEW_ALL:
        fTitle += what;
        break;

      case VIEW_MIGRATED:
        fTitle += what + "Migrated Menus View)";
        break;

      case VIEW_MODIFIED:
        fTitle += what + "Modified Menus Only View)";
        break;

      case VIEW_REMOVED:
        fTitle += what + "Removed Menus Only View)";
        break;

      case VIEW_ORIGINAL:
        fTitle += what + "Original Menus View)";
        break;
    }
    self.setTitle(fTitle);
  }

  /**
     Display a message in the progress dialog or the status label at the bottom of the window.
     @param msg is a status string to display.
   */

  void showMessage(String msg, String extra) {
    // While a progress dialog exists, messages go to it instead of the status label.
    if (progressDialog != null) {
      progressDialog.setMessages(msg, extra);
    } else if (msg == null) {
      statusLabel.setText("");
    } else if (extra == null) {
      statusLabel.setText(msg);
    } else {
      statusLabel.setText(msg + " => " + extra);
    }
  }

  /** Local handler for menu actions.  */

  class MenuAction extends AbstractAction {
    public MenuAction(String name) {
      super(name);
    }

    public void actionPerformed(ActionEvent evt) {
       String action = this.getValue(Action.NAME).toString();

      // Disable all commands other than close while migration is in progress

      if (currentConfig != null && currentConfig.isKeepFile() && !action.equals("close")) {
        JOptionPane.showMessageDialog(null, messages.getMessage("migrationIP"),
          messages.getTitle("migrationIP"), JOptionPane.WARNING_MESSAGE);
        return;
      }

      // File...

      if (action.equals("open")) {
         if (confirmSave(true, 1)) {
          openFile();
        }
      } else if (action.equals("save")) {
         // With no file path (new upload), Save falls back to Save As. An IOException leaves the
         // changed flags set.
         if (openedPath == null) {
          saveAs();
        } else {
          syncFromUi();
          try {
            currentConfig.saveFile(new File(openedPath));
            currentConfig.configChanged = false;
            currentConfig.migrated = false;
          } catch(IOException e) {
            JOptionPane.showMessageDialog(self, messages.getMessage("saveFailed") + " - " + e.getMessage(),
              messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
          }
        }
      } else if (action.equals("saveas")) {
        saveAs();
      } else if (action.equals("close")) {
        requestClose();

      // Edit Menu...

      } else if (action.startsWith("copyFrom")) {
        handleCopyFrom(action);
      } else if (action.startsWith("copyTo")) {
        handleCopyTo(action);
      } else if (action.startsWith("delete")) {
        handleDelete(action);
      } else if (action.equals("names")) {
        showNamesDialog();
      } else if (action.equals("migrateHelp")) {
        showMigrationHelp();
      } else if (action.equals("migReport")) {
        showMigReport();
      } else if (action.equals("factoryEdit")) {
        toggleFactoryEdit();

      // View Menu...

      } else if (action.equals("expandTree")) {
        expandAll();
        expanded = true;
        updateTitle();
      } else if (action.equals("collapseTree")) {
        collapseAll();
        expanded = false;
        updateTitle();
      } else if (action.equals("migMenus")) {
        viewMode = VIEW_MIGRATED;
        expanded = false;
        loadConfigView(true, false, false, true, true);
        updateTitle();
      } else if (action.equals("modMenus")) {
        viewMode = VIEW_MODIFIED;
        expanded = false;
        loadConfigView(true, false, true, true, true);
        updateTitle();
      } else if (action.equals("origMenus")) {
        viewMode = VIEW_ORIGINAL;
        expanded = false;
        loadConfigView(true, false, false, false, true);
        updateTitle();
      } else if (action.equals("removedMenus")) {
        viewMode = VIEW_REMOVED;
        expanded = false;
        loadConfigView(true, false, true, false, true);
        updateTitle();
      } else if (action.equals("refreshTree")) {
        refreshTree();
      } else if (action.equals("angledLines") || action.equals("horizLines") || action.equals("noLines")) {
        setLineStyle(action);
      } else if (action.equals("jcbTags")) {
        updateTagsOption();
      } else if (action.equals("jcbHidden")) {
        updateHiddenOption();
      } else if (action.equals("jcbSummary")) {
        updateSummaryOption();
      } else if (action.equals("storeMsgs")) {
        storeMessages();

        // Hide Menu...

      } else if (action.startsWith("hide")) {
        handleHide(action);
      } else if (action.startsWith("unhide")) {
        handleHide(action);

        // Download menu...

      } else if (action.startsWith("downld")) {
        handleDownload(action);

        // Upload all

      } else if (action.equals("upldAll")) {
        boolean[] section = new boolean[17];
        for (int i = 0; i < 6; i++) {
          section[i] = true;
        }

        // The static flag stops a second upload starting while one is running.
        if (!uploading) {
          new UploadThread(section).start();
        }

      // Tools Menu...

      } else if (action.equals("migrate")) {
        if (migrated) {
          JOptionPane.showMessageDialog(null, messages.getMessage("sequentialMigrations"),
             messages.getTitle("seqMigrations"), JOptionPane.WARNING_MESSAGE);
          return;
        }

        // Ask permission before migrating.

        int resp = JOptionPane.showConfirmDialog(null, messages.getMessage("checkRunMigration"),
              messages.getTitle("runMigration"), JOptionPane.YES_NO_OPTION);

        if (resp == JOptionPane.YES_OPTION) {

          // Start with the current configuration as the old one..

          moveCurrentToSaved();

          currentConfig = new PrinterConfig(self);

          boolean[] section = new boolean[17];
          for (int i = 0; i < 6; i++) {
            section[i] = true;                                  // Upload the config sections from the printer
          }

          // Upload the languages that were loaded in the old configuration too.

          String[] oldLanguages = savedConfig.computeDisplayLanguages();
          // The first display language is skipped. Old language i maps to section i + 5, and only
          // languages loaded before are fetched again.
          for (int i = 1; i < oldLanguages.length; i++) {
            int langIdx = savedConfig.indexOfDisplayLanguage(oldLanguages[i]);
            if (savedConfig.languageLoaded[langIdx]) {
              section[i + 5] = true;
            } else {
              section[i + 5] = false;
            }
          }

          try {
            new MigrateThread(section).start();
          } catch (Exception ex) {
            revertToSaved();
            currentConfig.setKeepFile(false);
            migrated = false;
          }
        }
      }

      else if (action.equals("choose_font")) {
        applyFont();

        // Don't know how to handle this

      } else {
        System.out.println("No action defined yet for " + action);
      }
    }
  }

  // ------------------------------------------------------------------------------------------------

  /**
      Download all or part of the configuration to the printer.
  */

  class DownloadThread extends Thread {
    PrinterSession connection;
    int[] downldCfgMap;
    Observer observer;

    boolean started = includeNames;

    public DownloadThread(PrinterSession connection, int[] downldCfgMap, Observer observer) {
      this.connection = connection;
      this.downldCfgMap = downldCfgMap;
      this.observer = observer;
    }

    /**
     * Runs off the event thread and waits until the printer is idle before sending.
     */
    public void run() {
      statusLabel.setText(messages.getMessage("initiatingDownload"));

      // Wait for idle state to continue...

      PrinterWaiter waiter = new PrinterWaiter(connection);

      if (waiter.waitForCompletion() && started) {

        moveCurrentToSaved();
        PrinterConfig temp = new PrinterConfig(observer);
        if (temp.compareConfigs(connection, savedConfig)) {

          try {

            // Build a report file.

            reportFile = new File(reportFileName);

            FileOutputStream fileStream = new FileOutputStream(reportFile.getPath());
            boolean[] updateMap = new boolean[17];       // Only upload these sections

            for (int i = 0; i < 6; i++) {
              updateMap[i] = true;
            }
            // Only sections 0 to 5 are reloaded before the old document is merged in.
            temp.loadFromPrinter(connection, updateMap);

            reportPending = true;
            temp.mergeFrom(savedConfig, fileStream);

            fileStream.close();

            if (currentConfig != null) {
              currentConfig.dispose();
              currentConfig = null;
            }
            currentConfig = temp;
          } catch(IOException ex) {
            System.out.println("Unable to open report file " + reportFile.getName());
          }
        } else {
          if (currentConfig != null) {
            currentConfig.dispose();
            currentConfig = null;
          }
          currentConfig = savedConfig;
        }
      }

      // We're done with the waiter

      waiter.detach();

      // Start ConfigDownloader Thread

      if (!connection.isCancelled()) {
        ConfigDownloader downloader = new ConfigDownloader(connection.getPrinterName(), currentConfig,
              downldCfgMap, 0);
        downloader.addObserver(observer);
        new Thread(downloader).start();
      }
    }
  }

  // ------------------------------------------------------------------------------------------------

  /**
      Load the selected language from the printer and refresh the menu.
  */

  class LanguageLoadThread extends Thread {
    public void run() {
      // Set while loading, so actionPerformed ignores language changes made by this thread.
      languageLoading = true;
      try {
        PrinterSession printer = parent.selectPrinterIfNeeded(self);
        if (!printer.isPortOpen()) {
          new PrinterStatusDialog(self, messages.getTitle("connecting") + " [" + printer.getPrinterName() + "]",
                messages.getMessage("connecting"), printer);
        }

        progressDialog = new UploadDialog(self, messages.getTitle("loadLanguages"));
        if (hasLanguage(printer, (String)languageCombo.getSelectedItem())) {
          loadLanguage(printer, (String)languageCombo.getSelectedItem());
          reloadTree();
        } else {
          if (!printer.isCancelled()) {
            JOptionPane.showMessageDialog(null, messages.getMessage("langUnsupported"),
                messages.getTitle("warning"), JOptionPane.WARNING_MESSAGE);
          }

          // Go back to the previously selected language

          languageCombo.setSelectedItem(PrinterConfig.getLanguageForCode(currentConfig.displayLanguages[currentConfig.selectedLanguage]));
        }
      } catch(Exception ex) {
        if (progressDialog != null) {
          progressDialog.setMessages("Error uploading language", ex.toString());
          progressDialog.cancel();
        }
      }

      // A cancelled dialog is left as it is; otherwise it is closed.
      if (progressDialog != null && !progressDialog.isCancelled()) {
        progressDialog.setVisible(false);
        progressDialog.dispose();
      }
      progressDialog = null;

      languageLoading = false;
    }
  }

  // ------------------------------------------------------------------------------------------------

  /**
      Upload the selected sections.
  */

  class UploadThread extends Thread {
    boolean[] rules;

    public UploadThread(boolean[] rules) {
      this.rules = rules;
    }

    public void run() {
      uploading = true;
      try {
        // Upload All stays disabled until this thread ends, including on failure.
        messages.getAction("upldAll").setEnabled(false);
        if (resetForLoad(false, true)) {
          progressDialog = new UploadDialog(self);

          // Initialize current configuration

          moveCurrentToSaved();
          currentConfig = new PrinterConfig(self);
          if (savedConfig != null) {
            currentConfig.configChanged = savedConfig.configChanged;
            currentConfig.migrated = savedConfig.migrated;
          } else {
            currentConfig.configChanged = false;
            currentConfig.migrated = false;
          }

          PrinterSession printer = parent.selectPrinterIfNeeded(self);
          if (printer == null) {
            showStatus(messages.getMessage("noPrinterSelected"));
            throw new Exception("No printer selected");
         } else if (!printer.isPortOpen()) {
            new PrinterStatusDialog(self, messages.getTitle("connecting") + " [" + printer.getPrinterName() + "]",
                  messages.getMessage("connecting"), printer);
          }

          // Load and install features as needed.

          currentConfig.setFeatureFiles(runLanguageDialog(printer));

          // Add language support pseudo-menu item

          PmaCfgMenu langMenu = new PmaCfgMenu("paaSMTActive", currentConfig);
          langMenu.SetEnumeration();
          langMenu.lInc = 3;
          currentConfig.putMenu("paaSMTActive", langMenu);

          if (currentConfig.uploadLanguages(printer, rules)) {

            currentConfig.staticRulesLoaded = false;

            // Do the upload...

            boolean newDatabase = currentConfig.uploadSections(printer, rules, true, true);

            // Store the upload source in every configuration

            PmaCfgMenu langMenu1 = currentConfig.getMenu("paaSMTActive");
            for (int i = 0; i < currentConfig.sectionEnabled.length; i++) {
              langMenu1.setValue(languageIndex, i);
            }
            if (!currentConfig.staticRulesLoaded) {
              currentConfig.rules.setModelNames(currentConfig.getModelNames());
              currentConfig.rules.loadDefaultRules();
            }

            migrated = false;
            openedName = null;
            openedPath = null;
            setTitle(title + " [" + printer.getPrinterName() + "]");
            // The children are initialised before the view is built from the new document.
            MenuFactory.initChildren(currentConfig);
            loadConfigView(newDatabase, true, false, false, false);
            if (newDatabase && savedConfig != null) {
              savedConfig.dispose();
              savedConfig = null;
            }
          } else {
            revertToSaved();
          }
        }
      } catch (Exception ex) {
        revertToSaved();
      }
      if (progressDialog != null) {
        progressDialog.setVisible(false);
        progressDialog.dispose();
        progressDialog = null;
      }
      messages.getAction("upldAll").setEnabled(true);
      showMessage(" ", null);
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      viewMode = VIEW_ALL;

      uploading = false;
    }
  }

  class MigrateThread extends Thread {
    boolean[] rules;

    public MigrateThread(boolean[] rules) {
      this.rules = rules;
    }

    public void run() {
      boolean result = true;

      // Set keep file flag while migration is in progress

      currentConfig.setKeepFile(true);

      PrinterSession printer = parent.selectPrinterIfNeeded(self);
      if (printer != null) {

        if (!printer.isPortOpen()) {
          new PrinterStatusDialog(self, messages.getTitle("connecting") + " [" + printer.getPrinterName() + "]",
                 messages.getMessage("connecting"), printer);
        }

        currentConfig.setPrinter(printer);

        if (currentConfig.uploadLanguages(printer, rules)) {
          try {

            // Build a report file.

            reportFile = new File(reportFileName);

            FileOutputStream fileStream = new FileOutputStream(reportFile.getPath());

            // Wait for idle state to upload..

            PrinterWaiter waiter = new PrinterWaiter(printer);

            if (waiter.waitForCompletion()) {
              currentConfig.loadFromPrinter(printer, rules);
              if (!currentConfig.staticRulesLoaded) {
                currentConfig.rules.setModelNames(currentConfig.getModelNames());
                currentConfig.rules.loadDefaultRules();
              }

              // Apply Advanced User rules to the enabled configurations..

              for (int i = 0; i < currentConfig.sectionEnabled.length; i++) {
                if (currentConfig.sectionEnabled[i]) {
                  currentConfig.applyAdvancedUser(currentConfig.getMenu(ADV_USER_TAG), i);
                  currentConfig.rules.applyConfigRules(i);
                }
              }

              currentConfig.rules.applyGlobalRules(true);
              currentConfig.rules.applyGlobalRules(false);

              // Merge the old configuration into the new one.

              currentConfig.mergeFrom(savedConfig, fileStream);
            } else {
              result = false;
            }

            // We're done with the waiter

            waiter.detach();
            fileStream.close();
          } catch(IOException ex) {
            System.out.println("Unable to open report file " + reportFile.getName());
            result = false;
          }

          // On success show the migrated view and write the report.

          if (result) {
            migrationDone = true;
            currentConfig.autoSave = true;
            migrated = true;

            // Shows the migrated view with the report pseudo-menu. loadOverride keeps savedConfig
            // alive for the report comparison.
            loadConfigView(result, false, false, true, true);
            try {

              // Save the report

              saveMigrationFile(reportFile);
              JOptionPane.showMessageDialog(self, messages.getMessage("migrationCompleted"),
                     messages.getTitle("migComplete"), JOptionPane.INFORMATION_MESSAGE);
            } catch(IOException ex) {
              System.out.println("Unable to create migration report " + reportFile.getName());
            }
          } else {
            revertToSaved();
          }
        } else {
          revertToSaved();
        }
      } else {
        revertToSaved();
      }

      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

      // Clear keep flag when migration ends.

      currentConfig.setKeepFile(false);
    }
  }

  // ----------------- Helper Classes ---------------------------

  class MouseGlassListener extends MouseAdapter {
  }

  class MotionGlassListener extends MouseMotionAdapter {
  }
}
