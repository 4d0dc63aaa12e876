package com.dalvivik.pma.cfg;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.layout.PmaHelpViewer;
import com.dalvivik.pma.paa.CstUploader;
import com.dalvivik.pma.paa.PaaUtils;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.PtrAttachMessage;
import com.dalvivik.pma.util.FileExtensionFilter;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;
import com.dalvivik.pma.util.TempFile;

import java.awt.AWTEvent;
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
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.ZipFile;

import javax.swing.AbstractAction;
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
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * PmaCfgFrame handles the main window (frame) for the PMA configuration editor.
 *
 */

public class PmaCfgFrame extends JFrame implements PmaCfgTokens, ActionListener,
    PrinterCommConstants, Observer {

  public static ResourceHandler resources = new ResourceHandler('e',
      "com.dalvivik.pma.resources.ConfigEdit");

  public static boolean fontChanged = false;

  private String title = null;

  private String currentFileName = null;

  private String currentFilePath = null;

  private String currentReportName = "cfgConvRpt.txt";

  private File reportFile;

  static boolean langThreadRunning = false;

  static boolean uploading = false;

  public static boolean showMenuChangeIcons = false; // set once a migration has been run

  private boolean fDownloadNames = false;

  protected boolean fFactoryEdit = false; // Allow factory configuration

  // settings to be edited

  public int iNvmImage = 0; // Current item selected tells which
                            // configuration

  // it displays/modifies

  private JScrollPane treeScrollPane = null;

  private PmaConfigTree menuTree = new PmaConfigTree(this);

  private DefaultTreeModel treeModel = null;

  protected PmaCfgDataModel dataModel = null;

  private PmaCfgDataModel previousDataModel = null;

  private PmaCfgDataModel currentModel = null;

  private JComboBox chooseLanguage = new JComboBox();

  private JComboBox chooseCfgNum = new JComboBox();

  int copyFrom = 0;

  int copyTo = -1;

  private JComboBox choosePwrUpNum = new JComboBox();

  // Menus used by the Configuration editor

  private JMenuBar cfgMenuBar;

  private JComboBox fontBox = new JComboBox();

  private final String[] fontSizes = { "10", "11", "12", "14", "16", "18", "20", "22", "24", "26",
      "28", "36", "48", "72" };

  private JComboBox fontSizeBox = new JComboBox(fontSizes);

  private JToolBar toolBar;

  private JLabel statusBar = new JLabel(" ");

  private char[] menuKeys;

  private String[] showCfg;

  private String[] pwrUpCfg;

  public ProductFrame parent = null;

  private JLabel statusLabel;

  String USER_COLUMN_HEADINGS =
      "*     Menu Path/Name                                                            *";

  private int prevPwrUpIndex = 0;

  private boolean migrationInProgress = false;

  private PmaCfgFrame cfgFrame;

  private boolean displayMessages = true;

  private boolean sequentialMigrations = false;

  private boolean showHidden = true;

  private boolean doMigration = true;

  private boolean expandedView = true;

  final static int NoMigrationMenus = 0;

  final static int AllMigrationMenus = 1;

  final static int ChangedMigrationMenus = 2;

  final static int RemovedMigrationMenus = 3;

  final static int OriginalMenus = 4;

  private int migrationView = NoMigrationMenus;

  private PmaCfgMenu warningsMenu;

  // message types passed to checkSave()
  private static final int ACTION_CLOSE = 0;

  private static final int ACTION_OPEN = 1;

  private static final int ACTION_UPLOAD = 2;

  private ConfigUploadDialog statusDialog = null;

  private int paaOrSMTFiles;

  private static final String ADMIN_USER_MENU = "adv_user";

  /**
   * PmaCfgFrame () <br>
   * Constructor for MainWindow <br>
   * Initializes the frame for the Configuration Editor <br>
   * This editor contains all functions necessary to open, browse, save, and modify a configuration
   * settings file. <br>
   * It also handles Upload and Download.
   * 
   * @param parent [ProductFrame] the parent frame of the Configuration Edit frame
   */
  public PmaCfgFrame(ProductFrame parent) {
    title = resources.getTitle("");
    this.setTitle(title);
    this.parent = parent;
    showCfg = new String[] { resources.getLabel("factory"), " 1 ", " 2 ", " 3 ", " 4 ", " 5 ",
        " 6 ", " 7 ", " 8 ", resources.getLabel("base") };

    pwrUpCfg = new String[] { resources.getLabel("existing"), resources.getLabel("factory"), " 1 ",
        " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 " };

    menuKeys = ProductFrame.getPreferences().menuKeys;
    initFrame();
    this.cfgFrame = this;
  }

  /**
   * beforeLoading() <br>
   * Actions to be performed before loading an opened or uploaded configuration <br>
   * 
   * @param fromOpen [boolean] true if a file is being opened, false if uploading from printer
   * @param showCancelBtn [boolean] true if we're to show the Cancel button in the Save Ques
   * @return [boolean] true if Cancel button was not chosen
   */

  private boolean beforeLoading(boolean fromOpen, boolean showCancelBtn) {
    // Popup editors are closed before the save question so their changes are counted.
    boolean continueLoading = true;
    int actionType = ACTION_OPEN;

    if (this.dataModel != null)
      this.dataModel.closeMenuEditors();

    if (!fromOpen)
      actionType = ACTION_UPLOAD;

    // Close popup editors and then check if save needed
    if (!checkSave(showCancelBtn, actionType)) {
      return false;
    }
    // Reset to the factory configuration and the copy source is reset to factory, with no copy
    // destination.
    this.iNvmImage = 0;

    this.copyFrom = 0;
    this.copyTo = -1;
    // The wait cursor is set only when loading goes on; callers reset it in afterLoading.
    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    return continueLoading;
  }

  /**
   * afterLoading() <br>
   * Actions performed after a configuration is loaded <br>
   * 
   * @param success [boolean) true if loading was successful
   * @param applyRules [boolean] are dynamic rules to be applied to menu defaults and values?
   * @param showReport [boolean] true if it's a migration and you want to show the menus that
   *        changed
   * @param viewingMigrationResults is the user viewing the results of a migration?
   */
  private void afterLoading(boolean success, boolean applyRules, boolean showChanged,
      boolean showReport, boolean viewingMigrationResults) {
    if (success) {
      this.currentModel = this.dataModel;
      checkUserModify(); // checks to see if configuration can be edited
      // by user
      // If successful and rules needed, apply dynamic rules
      if (applyRules) {
        // Only configurations that are loaded get the admin-user check and the rule link
        // initialised, before both sets of dynamic rules are applied.
        for (int i = 0; i < this.dataModel.configLoaded.length; i++) {
          if (this.dataModel.configLoaded[i]) {
            this.dataModel.checkAdminUserSetting(this.dataModel.getMenu(ADMIN_USER_MENU), i);
            this.dataModel.link.init(i);
          }
        }
        this.dataModel.link.applyDynamicRules(true); // Standard dynamic
        // rules
        this.dataModel.link.applyDynamicRules(false); // Run-time dynamic rules
      }
      setDataModel(showChanged, showReport);
      this.treeScrollPane.setViewportView(this.menuTree);
      setEnableControl(true);
      if (!viewingMigrationResults)
        setEnableMigrationCtrls(false);
      updateLabels(0);
      setCopySource(0);
      initLanguageChooser(0);
      // The previous model is kept while a migration result is viewed, since the removed and
      // original views read from it.
      if (this.previousDataModel != null && !viewingMigrationResults) {
        this.previousDataModel.dispose();
        this.previousDataModel = null;
      }
    } else {
      // If unsuccessful, restore the previous dataModel
      restoreDataModel();
    }
    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Class MigrateConfigs <br>
   * Calls the migration routines of PmaCfgDataModel as a separate thread <br>
   */
  class MigrateConfigs extends java.lang.Thread {
    boolean[] selected;

    /**
     * Constructor <br>
     * 
     * @param selected which languages were selected for inclusion in migration
     */
    public MigrateConfigs(boolean[] selected) {
      this.selected = selected;
    }

    /**
     * methods run() <br>
     * Automatically called when thread is started, since it is an extension of Thread <br>
     * Runs the PmaCfgDataModel.migrate() method
     * 
     */
    public void run() {
      // The migration flag is set on the new model first so ConfigEditAction refuses other actions
      // until the end of this thread.
      boolean success = true;
      PmaCfgFrame.this.dataModel.setMigrationInProgress(true);
      Printer migrationPrinter = PmaCfgFrame.this.parent
          .getSelectedPrinterConnection(cfgFrame);
      if (migrationPrinter != null) {
        // if not connected, connect first
        if (!migrationPrinter.isConnected()) {
          new PtrAttachMessage(cfgFrame, resources.getTitle("connecting") + " ["
              + migrationPrinter.getName() + "]", resources.getMessage("connecting"),
              migrationPrinter);
        }

        PmaCfgFrame.this.dataModel.setMigrationPrinter(migrationPrinter);
        // If the language preferences, the report file or the connection fail, the model preserved
        // before the migration is restored.
        if (PmaCfgFrame.this.dataModel.addLanguagePrefs(migrationPrinter, this.selected)) {
          try {
            PmaCfgFrame.this.reportFile = new File(currentReportName);
            FileOutputStream fos = new FileOutputStream(PmaCfgFrame.this.reportFile.getPath());
            DefaultPrinterObserver printerObserver = new DefaultPrinterObserver(migrationPrinter);
            if (printerObserver.waitUntilConnected()) {
              // Rules are initialised and applied to the converted configuration before migrate
              // compares it with the previous model.
              PmaCfgFrame.this.dataModel.convert(migrationPrinter, this.selected);
              // Make sure static rules have been downloaded in
              // read-only mode
              if (!PmaCfgFrame.this.dataModel.staticRulesFromPtr) {
                PmaCfgFrame.this.dataModel.link.setPrinterPlatform(
                    PmaCfgFrame.this.dataModel.getPrinterPlatform());
                PmaCfgFrame.this.dataModel.link.readXMLStaticRules();
              }
              for (int i = 0; i < PmaCfgFrame.this.dataModel.configLoaded.length; i++) {
                if (PmaCfgFrame.this.dataModel.configLoaded[i]) {
                  PmaCfgFrame.this.dataModel.checkAdminUserSetting(
                      PmaCfgFrame.this.dataModel.getMenu(ADMIN_USER_MENU), i);
                  PmaCfgFrame.this.dataModel.link.init(i);
                }
              }
              PmaCfgFrame.this.dataModel.link.applyDynamicRules(true); // Standard dynamic rules
              PmaCfgFrame.this.dataModel.link.applyDynamicRules(false); // Run-time dynamic rules
              PmaCfgFrame.this.dataModel.migrate(PmaCfgFrame.this.previousDataModel, fos);
            } else
              success = false;
            printerObserver.disconnect();
            fos.close();
          } catch (IOException e) {
            System.out.println(
                "Unable to open report file " + PmaCfgFrame.this.reportFile.getName());
            success = false;
          }
          // A successful migration keeps previousDataModel, since the change report and the
          // original and removed menu views are built from it.
          if (success) {
            // Since migration explicitly requested, set flag
            // used by GUI
            showMenuChangeIcons = true;
            PmaCfgFrame.this.dataModel.migrationSave = true;
            PmaCfgFrame.this.sequentialMigrations = true;
            // applyRules is false because the dynamic rules have just been applied above.
            afterLoading(success, false, false, true, true);
            try {
              PmaCfgFrame.this.createReport(PmaCfgFrame.this.reportFile);
              JOptionPane.showMessageDialog(cfgFrame, resources.getMessage("migrationCompleted"),
                  resources.getTitle("migComplete"), JOptionPane.INFORMATION_MESSAGE);
            } catch (IOException e) {
              System.out.println(
                  "Unable to create migration report " + PmaCfgFrame.this.reportFile.getName());
            }
          } else
            restoreDataModel();
        } else
          restoreDataModel();
      } else
        restoreDataModel();
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      PmaCfgFrame.this.dataModel.setMigrationInProgress(false);
    }
  }

  /**
   * update(Observable, Object) <br>
   * Dispatches notifications from the data model, the config downloader and the CST uploader.
   */

  public void update(Observable ob, Object data) {
    if (ob instanceof PmaCfgDataModel) {
      updateFromDataModel((PmaCfgDataModel) ob, data);
    } else if (ob instanceof ConfigDownloader) {
      updateFromConfigDownloader((ConfigDownloader) ob);
    } else if (ob instanceof CstUploader) {
      updateFromCstUploader((CstUploader.UploadState) data);
    }
  }

  private void updateFromCstUploader(CstUploader.UploadState state) {
    int statusId = state.getStatus();
    // Status codes below 100 and 101 to 103 show the generic CST message; other codes of 100 and
    // above show the uploader's own message.
    if (statusId >= 100) {
      switch (statusId) {
      case 101:
      case 102:
      case 103:
        // these states ok "as-is", and we will use the generic message:
        break;
      default:
        setStatus(state.getMessage(), null);
        return;
      }
    }
    setStatus(resources.getMessage("uploadingCstInfo"), null);

  }

  /**
   * Shows the messages and carries out the commands the data model reports while it loads.
   * 
   */
  private void updateFromDataModel(PmaCfgDataModel dm, Object data) {
    String state = dm.getObservedState();
    if (state.endsWith("msg")) {
      // If a single message, show it
      setStatus(dm.getObservedMsg(0), null);
    } else if (state.endsWith("cmd")) {
      String command = dm.getObservedCommand();
      if (command.equals("toggle_menus")) {
        setEnableMigrationCtrls(true);
      } else if (command.equals("show")) {
        setDataModel(false, true);
      } else if (command.equals("update_labels")) {
        updateLabels(((Integer) data).intValue());

      }
    } else if (state.endsWith("both")) {
      String command = dm.getObservedCommand();
      if (command.equals("received")) {
        switch (dm.uploadType) {
        case 0:
          setStatus(resources.getLabel("uploadConfigs"), dm.getObservedMsg(0));
          break;
        case 1:
          setStatus(resources.getLabel("uploadLang"), dm.getObservedMsg(0));
          break;
        case 2:
          setStatus(resources.getLabel("verifyLangs"), dm.getObservedMsg(0));
          break;
        case 3:
          setStatus(resources.getLabel("checkForMigration"), dm.getObservedMsg(0));
          break;
        default:
          // do nothing
          break;
        }
      } else if (command.equals("complete")) {
        setStatus(dm.getObservedMsg(0), null);
      }
    }
  }

  /**
   * put a key from the resource file into the status bar.
   */
  void updateStatusBar(String tag) {
    String str = resources.getLabel(tag);
    if (str == null) { // no tag found, that's ok, just use tag
      str = tag;
    }
    setStatus(str, null);
  }

  /**
   * Manages display of download messages.
   */
  private void updateFromConfigDownloader(ConfigDownloader cdl) {
    if (cdl.observableState.equals("downloadConfig:cstInfo")) {
      setStatus(resources.getMessage("uploadingCstInfo"), null);
    } else if (cdl.observableState.equals("downloadConfig:cstWarning")) {
      // The warning is shown from a separate thread so the caller is not held up.
      final ConfigDownloader cdl1 = cdl;
      final JFrame parentFrame = this;
      // The warning dialog is shown on its own thread so the downloader that notified us carries
      // on.
      new Thread() {
        public void run() {
          String msg = cdl1.getObservedMsg(1);
          updateStatusBar(msg);
          msg += "\n\n" + cdl1.getObservedMsg(0);
          JOptionPane.showMessageDialog(parentFrame, msg, resources.getTitle("warning"),
              JOptionPane.WARNING_MESSAGE);
        }
      }.start();
    } else if (cdl.observableState.equals("downloadConfig:cstError")) {
      String msg = cdl.getObservedMsg(1);
      updateStatusBar(msg);
      msg += "\n\n" + cdl.getObservedMsg(0);
      JOptionPane.showMessageDialog(this, msg, resources.getTitle("error"),
          JOptionPane.ERROR_MESSAGE);
    } else {
      setStatus(cdl.getObservedMsg(0), null);
    }
  }

  /**
   * Recursively creates nodes from a menu
   * 
   * @param menuParent [PmaCfgNode] parent node to which we add the menus
   * @param showChanged [boolean] only show menu items that changed
   * @param showReportWarnings [boolean] show the report message?
   */
  private void buildFilteredTreeModel(PmaCfgNode menuParent, boolean showChanged,
      boolean showReportWarnings) {
    PmaCfgMenu parentMenu;
    PmaCfgNode child;
    PmaCfgMenu menuChild;
    int i;
    int nodeIndex = 0;
    int updateState = 0;

    parentMenu = (PmaCfgMenu) menuParent.getUserObject();
    if (parentMenu != null) {
      // The report item is added as the first child of the root only when the report is wanted.
      if (parentMenu.getTag().equals("save_menu") && showReportWarnings) {
        if (this.warningsMenu != null)
          this.warningsMenu.dispose();
        this.warningsMenu = new PmaCfgMenu("report_warnings", this.currentModel);
        // editSelection opens the migration report instead of an editor for a menu whose first
        // state is 6.
        MenuState ms = new MenuState(this.warningsMenu); // state 6 opens the report on edit
        ms.setParentTag("save_menu");
        ms.setMenuState(6);
        ms.setMenuToolTip("Double click to view migration settings report ");
        this.warningsMenu.states.add(ms);

        // add the message to the menu

        for (int lang = 0; lang < PmaCfgTokens.languages.length; lang++) {
          this.warningsMenu.setMessage("Migration Report", lang);
        }
        child = new PmaCfgNode(this.warningsMenu);
        parentMenu.addNode(child);
        this.treeModel.insertNodeInto(child, menuParent, nodeIndex++);
      }
      if (parentMenu.children != null) { // don't do if no children
        for (i = 0; i < parentMenu.children.size(); i++) {
          updateState = 0;
          menuChild = (PmaCfgMenu) parentMenu.children.elementAt(i);
          if (menuChild != null && !menuChild.fFeature && menuChild.isEditableMenu()
              && menuChild.getMessage(0) != null) {
            updateState = PmaCfgDataModel.getMenuState(parentMenu, menuChild);
            // A menu is shown when not filtering on changes or it has a change state, never for
            // state 10, and, when hidden menus are not shown, only if access bits 0x90 are clear
            // for its active configuration.
            if ((!showChanged || updateState != 0)
                && updateState != 10
                && (this.showHidden || ((menuChild.fAccess[menuChild.getActiveCfg()]
                    & 0x90) == 0))) {
              child = new PmaCfgNode(menuChild);
              parentMenu.addNode(child);
              this.treeModel.insertNodeInto(child, menuParent, nodeIndex++);
              if (menuChild.hasChildren())
                buildFilteredTreeModel(child, showChanged, showReportWarnings);
            }
          }
        }
      }
    }
  }

  /**
   * Create an unfiltered set of menu items
   * 
   */
  private void buildUnfilteredTreeModel(PmaCfgNode menuParent) {
    PmaCfgMenu parent;
    PmaCfgNode child;
    PmaCfgMenu menuChild;
    int i;
    int nodeIndex = 0;

    parent = (PmaCfgMenu) menuParent.getUserObject();
    if (parent != null && parent.children != null) {
      for (i = 0; i < parent.children.size(); i++) {
        menuChild = (PmaCfgMenu) parent.children.elementAt(i);
        if (menuChild != null && menuChild.getMessage(0) != null) {
          child = new PmaCfgNode(menuChild);
          parent.addNode(child);
          this.unfilteredTreeModel.insertNodeInto(child, menuParent, nodeIndex++);
          if (menuChild.hasChildren())
            buildUnfilteredTreeModel(child);
        }
      }
    }
  }

  /**
   * setDataModel(boolean,boolean) <br>
   * Builds the menu tree shown in the frame from the current data model. <br>
   * 
   * @param showChanged [boolean] show only menus that changes?
   * @param showReport [boolean] show the Report menu?
   */
  private void setDataModel(boolean showChanged, boolean showReport) {
    PmaCfgNode nodeRoot;
    PmaCfgMenu menuRoot;

    // Removed and original menu views are built from the previous data model

    if (this.migrationView != NoMigrationMenus && this.migrationView != AllMigrationMenus
        && this.migrationView != ChangedMigrationMenus) {
      this.currentModel = this.previousDataModel;
    } else {
      this.currentModel = this.dataModel;
    }

    menuRoot = getMenu("save_menu", true);
    nodeRoot = new PmaCfgNode(menuRoot);
    this.treeModel = new DefaultTreeModel(nodeRoot);
    buildFilteredTreeModel(nodeRoot, showChanged, showReport);
    menuTree.setModel(this.treeModel);

    menuTree.setCellRenderer(new PmaCfgMenuRenderer());
    menuTree.putClientProperty("JTree.lineStyle", "Angled");
    menuTree.setSelectionPath(new TreePath(nodeRoot.getPath()));
    ToolTipManager.sharedInstance().registerComponent(menuTree);
    // creates the tree for the offline menu, which displays all the
    // messages and tag names
    if (this.debugGetMessages) {
      menuRoot = getMenu(menuOfflineRootName, true);
      nodeRoot = new PmaCfgNode(menuRoot);
      this.unfilteredTreeModel = new DefaultTreeModel(nodeRoot);
      buildUnfilteredTreeModel(nodeRoot);

    }

  }

  /**
   * Checks submenu for editability (User)
   */
  private void checkUserSubmenu(PmaCfgMenu menuParent) {
    if (menuParent.hasChildren()) {
      Iterator childIterator = menuParent.getchildren().iterator();
      while (childIterator.hasNext()) {
        Object childMenu = childIterator.next();
        if (childMenu instanceof PmaCfgMenu) {
          ((PmaCfgMenu) childMenu).fEditable = true;
          if (((PmaCfgMenu) childMenu).hasChildren())
            checkUserSubmenu((PmaCfgMenu) childMenu);
        }
      }
    }
  }

  /**
   * Set up the correct menus for the User.
   * 
   */
  private void checkUserModify() {
    PmaCfgMenu menuRoot;
    for (int iIndex = 0; iIndex < PmaCfgTokens.userMenus.length; iIndex++) {
      menuRoot = getMenu(userMenus[iIndex], false);
      if (menuRoot != null) {
        menuRoot.fEditable = true;
        checkUserSubmenu(menuRoot);
      }
    }
  }

  /**
   * getMenu(String,boolean) <br>
   * Finds a menu given it's name <br>
   * 
   * @param Search [String] searched for menu
   * @param create create a new menu if tag is not found in list
   * @return PmaCfgMenu pointer if found, else null
   */

  public PmaCfgMenu getMenu(String Search, boolean create) {
    return PmaCfgMenu.getMenu(Search, this.currentModel, create);
  }

  /**
   * getNewMenuLocation(Dimension) <br>
   * Finds an empty part of the screen, starting in the upper left corner, and moving down and to
   * the right, where a new editor can be shown <br>
   * 
   * @param dim is the menu's size
   * @return Point of new location
   */

  public Point getNewMenuLocation(Dimension dim) {
    int initX = 0;
    Dimension offset = new Dimension(50, 50);
    Point pos = new Point(0, 0);
    Point eMenuPos;
    Enumeration menus;
    PmaCfgMenu menu;
    boolean found;
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Positions go down a diagonal in steps of 50 by 50; each new diagonal starts 33 pixels
    // further right. The first point not used by an open editor is returned; once a diagonal would
    // start past the right edge the last position tried is returned.
    while (true) {
      // Find next place to look
      pos.x = initX;
      pos.y = 0;
      // Go along the row until we can find room in the screen
      while (pos.x + dim.width < screenSize.width && pos.y + dim.height < screenSize.height) {
        found = false;
        menus = this.dataModel.getMenus();
        while (menus.hasMoreElements()) {
          menu = (PmaCfgMenu) menus.nextElement();
          if (menu.eMenu != null) {
            eMenuPos = menu.eMenu.getLocation();
            if (eMenuPos.x == pos.x && eMenuPos.y == pos.y)
              found = true;
          }
        }
        if (!found)
          return pos;
        pos.x += offset.width;
        pos.y += offset.height;
      }
      if (initX + dim.width >= screenSize.width)
        return pos;
      initX += offset.width * 2 / 3;
    }
  }

  /**
   * setConfigLang(Printer, String) <br>
   * Loads the given language from the printer and makes it the configuration language <br>
   * 
   * @param lang is name of language (will automatically convert)
   */

  public void setConfigLang(Printer printer, String lang) {
    // read languageTable to find translation of name to language index
    int index = this.dataModel.getLanguageIndexFromName(lang);
    // setup flags so just language
    boolean[] flags = new boolean[18];
    // Flag slots 0 to 4 are not languages; language index n is selected at slot 5 + n, so language
    // 2 sets flags[7].
    flags[5 + index] = true;
    this.dataModel.uploadType = 1;
    // On failure the chooser falls back to the language still current in the model.
    if (this.dataModel.upload(printer, flags, true, true)) {
      this.dataModel.link.applyDynamicRules(false);
      this.chooseLanguage.setSelectedItem(lang);
      this.dataModel.currentLanguage = index;
    } else {
      JOptionPane.showMessageDialog(this, resources.getMessage("uploadFailed"),
          resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
      this.chooseLanguage.setSelectedItem(PmaCfgDataModel.getLanguageNameFromTag(
          this.dataModel.langTags[this.dataModel.currentLanguage]));
    }
    // uploadType selects the status text shown in updateFromDataModel and is reset to 0 after the
    // load.
    this.dataModel.uploadType = 0;
  }

  /**
   * checkSelectedLanguage <br>
   * This checks to make sure the language the user select is indeed a valid language supported by
   * the printer. <br>
   */
  private boolean checkSelectedLanguage(Printer printer, String lang) {
    String tags[];
    boolean supported = false;
    PmaCfgDataModel dm = new PmaCfgDataModel(this);
    dm.uploadType = 2;
    if (dm.uploadStructure(printer)) {
      tags = dm.getLanguageTagsFromMenu();
      for (int i = 0; i < tags.length; i++) {
        if (tags[i].equals(PmaCfgDataModel.getLanguageTagFromName(lang))) {
          supported = true;
          break;
        }
      }
    }
    dm.uploadType = 0;
    return supported;
  }

  /**
   * isConfigLoaded(int) <br>
   * True if the configuration of interest is loaded. <br>
   * 
   * @param iCfg [integer] configuration of interest
   * @return true if Configuration of interest is loaded, or if it is the factory or base
   *         configuration
   */

  public boolean isConfigLoaded(int iCfg) {
    if (iCfg < 0 || iCfg > 9)
      return false;
    if (iCfg == 0 || iCfg == 9)
      return true;
    return (this.dataModel.configLoaded[iCfg]);
  }

  /**
   * setConfigNumber(int) <br>
   * Sets the currently selected configuration to iNewCfg, and changes all menus under edit control
   * to be viewing the new configuration.
   * 
   * @param iNewCfg [integer] new configuration to view (1-8, 0 = Factory, 9 = Base)
   * @return true if the Configuration was not found
   */

  public boolean setConfigNumber(int iNewCfg) {
    if (iNewCfg > 0 && iNewCfg < 9) {
      if (!this.currentModel.configLoaded[iNewCfg]) { // Does the configuration exist?
        return true;
      }
    }
    this.iNvmImage = iNewCfg;
    java.util.Enumeration eMenu = this.currentModel.getMenus();
    while (eMenu.hasMoreElements()) {
      PmaCfgMenu cfgMenu = (PmaCfgMenu) eMenu.nextElement();
      cfgMenu.setActiveCfg(iNewCfg);
    }
    return false;
  }

  /**
   * setEnabled(boolean) <br>
   * Sets the mouse/keyboard input to the frame <br>
   * If the frame is disabled during a process, the mouse/keyboard input is diverted to the frame's
   * glass pane <br>
   * 
   * @param b is true if original mouse/keyboard input is to be used, false if diverted to glass
   *        pane
   */

  public void setEnabled(boolean b) {
    this.getGlassPane().setVisible(!b);
    this.getGlassPane().setCursor(new Cursor(b ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
  }

  /* ************************* UPLOAD ************************** */

  /**
   * initLanguageChooser(int)
   * <p>
   * Fills the language chooser from the languages of the current model.
   * </p>
   * 
   * @param initialLanguage - the current language is selected only if the chooser holds more
   *        items than this
   */

  public void initLanguageChooser(int initialLanguage) {
    // The listener is removed while the list is rebuilt so the refill does not start a language
    // load.
    this.chooseLanguage.removeActionListener(this);
    String tag;
    if (this.chooseLanguage.getItemCount() > 0)
      this.chooseLanguage.removeAllItems();
    String[] tags = this.currentModel.getLanguageTagsFromMenu();
    for (int i = 0; i < tags.length; i++) {
      // With loadStatus 2 only languages already loaded are offered; otherwise every language of
      // the model is listed and an unloaded one is fetched when chosen.
      if (this.currentModel.loadStatus == 2) {
        if (this.currentModel.loadedLanguages[i])
          this.chooseLanguage.addItem(PmaCfgDataModel.getLanguageNameFromTag(tags[i]));
      } else {
        this.chooseLanguage.addItem(PmaCfgDataModel.getLanguageNameFromTag(tags[i]));
      }
    }

    // tags is indexed by currentLanguage, which refers to the full tag list, not to the possibly
    // shorter chooser list.
    if (this.chooseLanguage.getItemCount() > initialLanguage) {
      // Don't change item to one that isn't available
      tag = tags[this.currentModel.currentLanguage];
      this.chooseLanguage.setSelectedItem(PmaCfgDataModel.getLanguageNameFromTag(tag));
    }
    this.chooseLanguage.addActionListener(this);
  }

  private void doLabel(int i) {
    String newLabel;
    boolean fEnable = true;
    if (this.currentModel.configLoaded[i]) { // Configuration is loaded
      // Configuration names are stored from 0, so configuration i uses name i - 1. An unloaded
      // configuration is shown in brackets and its copy-from, delete and download items are
      // disabled.
      newLabel = this.currentModel.getConfigName(i - 1);
    } else {
      newLabel = new String("[" + this.currentModel.getConfigName(i - 1) + "]");
      fEnable = false;
    }
    this.showCfg[i] = newLabel;
    // pwrUpCfg has the "existing" entry in front, so configuration i sits at pwrUpCfg[i + 1] while
    // it sits at showCfg[i].
    this.pwrUpCfg[i + 1] = newLabel; // offset by the "existing" entry
    JMenuItem item = ResourceHandler.getMenuItem(this.cfgMenuBar, "copyFrom" + i);
    item.setText(newLabel);
    item.setEnabled(fEnable);
    ResourceHandler.getMenuItem(this.cfgMenuBar, "copyTo" + i).setText(newLabel);
    item = ResourceHandler.getMenuItem(this.cfgMenuBar, "delete" + i);
    item.setText(newLabel);
    item.setEnabled(fEnable);
    item = ResourceHandler.getMenuItem(this.cfgMenuBar, "downld" + i);
    item.setText(newLabel);
    item.setEnabled(fEnable);
  }

  /**
   * updateLabels(int) <br>
   * Updates the Configuration numbers in the configuration chooser based on which configurations
   * are loaded <br>
   * 
   * @param iCfg [integer] configuration passed to the open menu editors (0 updates them fully)
   */

  public void updateLabels(int iCfg) {
    PmaCfgMenu cfgMenu;
    java.util.Enumeration eMenu = this.currentModel.getMenus();
    for (int i = 1; i <= 8; i++) {
      doLabel(i);
    }

    updateConfigChoosers();
    while (eMenu.hasMoreElements()) {
      cfgMenu = (PmaCfgMenu) eMenu.nextElement();
      if (cfgMenu.eMenu != null) {
        if (iCfg == 0) {
          cfgMenu.eMenu.update();
        } else {
          cfgMenu.eMenu.update(iCfg);
        }
      }
    }
  }

  /**
   * actionPerformed(action) Action handler for the Configuration Editor <br>
   * Handles the configuration, language and power-up configuration choosers.
   * 
   * @param e the action event
   */

  public void actionPerformed(ActionEvent e) {
    int index;
    int pwrUpIndex;
    String tag;
    String lang;
    Object source = e.getSource();

    if (source == this.chooseCfgNum && this.chooseCfgNum.getItemCount() > 0) {
      // setConfigNumber returns true when the chosen configuration is not loaded, so the chooser
      // is put back on the configuration still shown.
      if (setConfigNumber(this.chooseCfgNum.getSelectedIndex())) {
        this.chooseCfgNum.setSelectedIndex(iNvmImage);
      }
      refresh();
    } else if (source == this.chooseLanguage) {
      lang = (String) this.chooseLanguage.getSelectedItem();
      index = this.currentModel.getLanguageIndexFromName(lang);
      if (this.currentModel.loadStatus == 2) {
        this.chooseLanguage.setSelectedItem(lang);
        this.currentModel.currentLanguage = index;
        refresh();
      } else {
        // Only one language load runs at a time; a second choice made while it runs is ignored.
        if (langThreadRunning)
          return;
        if (!this.currentModel.loadedLanguages[index]) {
          new LoadLanguageThread().start();
        }
        // Update the currentLanguage.
        else {
          this.chooseLanguage.setSelectedItem(lang);
          this.currentModel.currentLanguage = index;
          refresh();
        }
      }
    } else {
      // A selection of a configuration that isn't loaded is reverted
      if (source == this.choosePwrUpNum && this.choosePwrUpNum.isEnabled()
          && this.choosePwrUpNum.getItemCount() > 0) {
        pwrUpIndex = this.choosePwrUpNum.getSelectedIndex();
        // The power-up chooser is offset by one from configuration numbers because entry 0 is
        // "existing"; index 3 means configuration 2. A configuration that is not loaded is refused
        // and the previous choice restored.
        if (pwrUpIndex > 0 && isConfigLoaded(pwrUpIndex - 1)) {
          this.choosePwrUpNum.setSelectedIndex(pwrUpIndex);
          this.prevPwrUpIndex = pwrUpIndex;
          this.dataModel.powerUpConfig = pwrUpIndex - 1;
        } else {
          if (pwrUpIndex == 0) { // Existing
            this.choosePwrUpNum.setSelectedIndex(0);
            this.prevPwrUpIndex = pwrUpIndex;
            // Selecting "existing" stores -1 in powerUpConfig.
            this.dataModel.powerUpConfig = pwrUpIndex - 1;
          } else {
            this.choosePwrUpNum.setSelectedIndex(this.prevPwrUpIndex);
          } // else
        } // else
        this.choosePwrUpNum.revalidate();

      }
    }
  }// end actionPerformed()

  /*
   * ****************************** UPLOAD THREAD *************************************
   */

  /**
   * Class UploadConfig <br>
   * Uploads the configuration from the selected printer, using the upload() method in PmaCfgDataModel
   * <br>
   */

  class UploadConfig extends java.lang.Thread {

    boolean[] selected;

    /**
     * Constructor <br>
     * 
     * @param selected which items were selected for the upload
     */
    public UploadConfig(boolean[] selected) {
      this.selected = selected;
    }

    /**
     * methods run() <br>
     * Automatically called when thread is started, since it is an extension of Thread <br>
     * Runs the PmaCfgDataModel.upload() method
     * 
     */
    public void run() {
      uploading = true;
      try {
        PmaCfgFrame.resources.getAction("upldAll").setEnabled(false);
        // before loading check save opens close dialogs etc...
        if (beforeLoading(false, true)) {

          statusDialog = new ConfigUploadDialog(cfgFrame);

          // The current model is moved to previousDataModel so restoreDataModel can bring it back
          // if the upload fails or throws.
          preserveDataModel();
          dataModel = new PmaCfgDataModel(cfgFrame);
          // The unsaved state of the replaced model is carried over so a later save question is
          // still asked.
          if (previousDataModel != null) {
            dataModel.saveNeeded = previousDataModel.saveNeeded;
            dataModel.saveConvertedNeeded = previousDataModel.saveConvertedNeeded;
          } else {
            dataModel.saveNeeded = false;
            dataModel.saveConvertedNeeded = false;
          }

          // make sure we have a valid connection
          Printer printer = parent.getSelectedPrinterConnection(cfgFrame);
          if (printer == null) {
            updateStatusBar(resources.getMessage("noPrinterSelected"));
            // Thrown so the catch below restores the previous model and the cleanup code after it
            // still runs.
            throw new Exception("No printer selected");
          }
          // if not connected, connect first
          if (!printer.isConnected()) {
            new PtrAttachMessage(cfgFrame, resources.getTitle("connecting") + " ["
                + printer.getName() + "]", resources.getMessage("connecting"), printer);
          }
          // Get CST info from the printer and put it in a menu so it can be shown
          // in the menu editor browser
          dataModel.setCstNames(uploadCstInfo(printer));
          PmaCfgMenu menu = new PmaCfgMenu("paaSMTActive", dataModel);
          menu.SetEnumeration();
          menu.lInc = 3;
          dataModel.addMenu("paaSMTActive", menu);

          // Add language selections to downloader
          if (dataModel.addLanguagePrefs(printer, this.selected)) {
            dataModel.staticRulesFromPtr = false;

            // staticRulesFromPtr is cleared first so that, if the upload does not get static rules
            // from the printer, they are read from the XML file below.
            boolean success = dataModel.upload(printer, this.selected, true, true);

            // Now set the values of paaSMTActive

            menu = dataModel.getMenu("paaSMTActive");
            for (int i = 0; i < dataModel.configLoaded.length; i++) {
              menu.setValue(paaOrSMTFiles, i);
            }

            // get static rules from .xml file, if not from ptr

            if (!dataModel.staticRulesFromPtr) {
              dataModel.link.setPrinterPlatform(dataModel.getPrinterPlatform());
              dataModel.link.readXMLStaticRules();
            }

            sequentialMigrations = false;
            currentFileName = null;
            currentFilePath = null;
            setTitle(title + " [" + printer.getName() + "]");

            PaaMenuFactory.validateUpload(dataModel);

            PmaCfgFrame.this.afterLoading(success, true, false, false, false);
            if (success && previousDataModel != null) {
              previousDataModel.dispose();
              previousDataModel = null;
            }
          } else
            restoreDataModel();
        }
      } catch (Exception e) {
        restoreDataModel();
      }
      // The status dialog is closed whatever happened above; setStatus writes to the dialog while
      // it exists, so it is set to null to send messages back to the status bar.
      if (statusDialog != null) {
        statusDialog.setVisible(false);
        statusDialog.dispose();
        statusDialog = null;
      }
      PmaCfgFrame.resources.getAction("upldAll").setEnabled(true);

      setStatus(" ", null);
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      migrationView = NoMigrationMenus;
      uploading = false;

    }
  }

  /**
   * Class LoadLanguageThread <br>
   * Loads an additional language for the current model. <br>
   */

  class LoadLanguageThread extends java.lang.Thread {

    /**
     * Constructor
     */
    public LoadLanguageThread() {

    }

    /**
     * methods run() <br>
     * Automatically called when thread is started, since it is an extension of Thread <br>
     * Runs the setConfigLang() method
     * 
     */
    public void run() {
      langThreadRunning = true;
      try {
        Printer printer = parent.getSelectedPrinterConnection(cfgFrame);
        if (!printer.isConnected()) {
          new PtrAttachMessage(cfgFrame, resources.getTitle("connecting") + " ["
              + printer.getName() + "]", resources.getMessage("connecting"), printer);
        }
        // display dialog
        statusDialog =
            new ConfigUploadDialog(cfgFrame, resources.getTitle("loadLanguages"));
        // verify that language is supported!!
        if (checkSelectedLanguage(printer, (String) chooseLanguage.getSelectedItem())) {
          setConfigLang(printer, (String) chooseLanguage.getSelectedItem());
          reload();
        } else {
          if (printer.isCancelConnect()) {// cancelled!!
            // do nothing
          } else {
            JOptionPane.showMessageDialog(null, resources.getMessage("langUnsupported"),
                resources.getTitle("warning"), JOptionPane.WARNING_MESSAGE);
          }
          // reset to original language
          PmaCfgFrame.this.chooseLanguage.setSelectedItem(PmaCfgDataModel.getLanguageNameFromTag(
              dataModel.langTags[dataModel.currentLanguage]));
        }
      } catch (Exception e) {
        if (statusDialog != null) {
          statusDialog.setText("Error uploading language", e.toString());
          statusDialog.setWindowClosingOverride();
        }
      }
      // close the dialog now
      if (statusDialog != null && !statusDialog.getWindowClosingOveride()) {
        statusDialog.setVisible(false);
        statusDialog.dispose();
      }
      statusDialog = null;
      langThreadRunning = false;
    }
  }

  /*
   * ***** END UPLOAD *****
   */

  private void initFrame() {
    final String actionKeys[] = {
        "open",
        "save",
        "saveas",
        "close",
        "copyFromFact",
        // Config menu action keys follow
        "jcbformatted",
        "jcbAdded",
        "jcbLocationChange",
        "jcbValueChange",
        "jcbTags", "jcbHidden", "jcbSummary",
        "copyFrom1",
        "copyFrom2",
        "copyFrom3",
        "copyFrom4",
        "copyFrom5",
        "copyFrom6",
        "copyFrom7",
        "copyFrom8",
        "copyFromBase",
        "copyToFact",
        "copyTo1",
        "copyTo2",
        "copyTo3",
        "copyTo4",
        "copyTo5",
        "copyTo6",
        "copyTo7",
        "copyTo8",
        "delete1",
        "delete2",
        "delete3",
        "delete4",
        "delete5",
        "delete6",
        "delete7",
        "delete8",
        "names", "factoryEdit", "expandTree", "collapseTree", "refreshTree", "origMenus",
        "removedMenus", "migMenus", "modMenus", "angledLines", "horizLines", "noLines", "hide",
        "unhide", "hideSub", "unhideSub", "hideAll", "unhideAll", "migReport", "migrate",
        "migrateHelp", "downldAll", "downldNames", "downldFact", "downld1", "downld2", "downld3",
        "downld4", "downld5", "downld6", "downld7", "downld8", "upldAll",
        "storeMsgs" };

    AbstractAction a;
    for (int i = 0; i < actionKeys.length; i++) {
      a = new ConfigEditAction(actionKeys[i]);
      resources.putCommand(a.getValue(javax.swing.Action.NAME), a);
    }

    // The font and font size combo boxes share one action
    AbstractAction font_action = new ConfigEditAction("choose_font");
    resources.putCommand(font_action.getValue(javax.swing.Action.NAME), font_action);
    this.fontBox.addActionListener(font_action);
    this.fontSizeBox.addActionListener(font_action);

    // Build the toolbar
    this.toolBar = resources.createToolbar();
    this.toolBar.add(Box.createHorizontalStrut(5));
    JPanel jpnlToolbar = null;
    // No font selections for this OEM product
    if (ProductFrame.OEMCfgID != 5) {
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      String[] all = ge.getAvailableFontFamilyNames();
      for (int i = 0; i < all.length; i++) {
        this.fontBox.addItem(all[i]);
      }
      for (int i = 0; i < all.length; i++) {
        // Picks the first font family whose first three characters appear in "Dialog"; a family
        // name shorter than three characters would throw.
        if (("Dialog").indexOf(all[i].substring(0, 3)) >= 0) {
          this.fontBox.setSelectedIndex(i);
          break;
        }
      }

      this.toolBar.add(this.fontBox);
      // Index 2 of fontSizes is "12".
      this.fontSizeBox.setSelectedIndex(2); // Pick up 12 as default font
      this.toolBar.add(fontSizeBox);
      jpnlToolbar = new JPanel(new GridBagLayout());
      jpnlToolbar.add(this.toolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
          GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
    }

    // Now create the JMenus
    String prop = System.getProperty("STORE_MESSAGES", "false");
    // The diagnostic menu bar is used only when the system property STORE_MESSAGES is "true".
    if (prop.toLowerCase().equals("true")) {
      this.cfgMenuBar = resources.createMenubar("menubardiag");
    } else {
      this.cfgMenuBar = resources.createMenubar();
    }

    this.setJMenuBar(this.cfgMenuBar);

    this.getContentPane().setLayout(new BorderLayout());

    this.chooseLanguage.addActionListener(this);
    this.chooseCfgNum.addActionListener(this);
    this.choosePwrUpNum.addActionListener(this);

    this.menuTree.setEditable(false);
    this.menuTree.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        menuTree_keyReleased(e);
      }
    });

    ResourceHandler.getMenuItem(this.cfgMenuBar, "subdownload").addMenuKeyListener(new MenuKeyListener() {

      public void menuKeyPressed(MenuKeyEvent e) {
        // if shift key is held down during download menus, we don't do
        // migration
        if (e.isShiftDown())
          doMigration = false;
      }

      public void menuKeyTyped(MenuKeyEvent e) {
      }

      public void menuKeyReleased(MenuKeyEvent e) {
      }
    });

    // The following allows the tree pane to grow, while keeping the status
    // bar
    // the same height and the top (selection window) the same height
    Container c = this.getContentPane();
    c.setLayout(new BorderLayout());
    if (ProductFrame.OEMCfgID != 5)
      c.add(jpnlToolbar, BorderLayout.NORTH);
    else
      c.add(toolBar, BorderLayout.NORTH);
    Box bottom = new Box(BoxLayout.Y_AXIS);
    c.add(bottom, BorderLayout.SOUTH);

    // choosers are shown on their own row above the status bar
    JPanel pnlSouth = new JPanel(new GridBagLayout());
    pnlSouth.setLayout(new GridBagLayout());
    bottom.add(pnlSouth);

    this.statusBar.setBorder(new BevelBorder(BevelBorder.LOWERED));
    JPanel statpanel = new JPanel(new BorderLayout());
    statpanel.add(this.statusBar, BorderLayout.CENTER);
    bottom.add(statpanel);

    this.statusLabel = new JLabel("( " + resources.getLabel("noConfigLoaded") + " )");
    this.statusLabel.setBackground(this.menuTree.getBackground());
    this.statusLabel.setOpaque(true);
    this.statusLabel.setVerticalAlignment(SwingConstants.TOP);
    this.treeScrollPane = new JScrollPane(this.statusLabel);
    this.treeScrollPane.setBackground(Color.white);
    c.add(this.treeScrollPane, BorderLayout.CENTER);

    JLabel cfgNumLabel = new JLabel(resources.getLabel("displayedConfig"));
    JLabel cfgLangLabel = new JLabel(resources.getLabel("displayedLanguage"));
    JLabel cfgPwrUpLabel = new JLabel(resources.getLabel("powerUpConfig"));

    this.getGlassPane().addMouseListener(new myMouseAdapter());
    this.getGlassPane().addMouseMotionListener(new myMouseMotionAdapter());

    pnlSouth.add(cfgLangLabel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    pnlSouth.add(this.chooseLanguage, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    pnlSouth.add(cfgNumLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    pnlSouth.add(this.chooseCfgNum, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    pnlSouth.add(cfgPwrUpLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
    pnlSouth.add(this.choosePwrUpNum, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    // To make sure the all three drop down labels are lined up!
    Dimension prefSize = this.chooseLanguage.getPreferredSize();

    this.chooseLanguage.setPreferredSize(prefSize);
    this.chooseCfgNum.setPreferredSize(prefSize);
    this.choosePwrUpNum.setPreferredSize(prefSize);

    this.setEnableControl(false);
    ResourceHandler.getMenuItem(this.cfgMenuBar, "subMigResults").setEnabled(false);
    PmaCfgFrame.resources.getAction("migReport").setEnabled(false); // default, change with select item

    DialogManager.setApplicationGeometry(parent, this);
  }

  /**
   * setEnableControl(boolean) <br>
   * This enables or disables the menus based on the existence of a file.
   */
  private void setEnableControl(boolean enable) {
    PmaCfgFrame.resources.getAction("save").setEnabled(enable);
    PmaCfgFrame.resources.getAction("saveas").setEnabled(enable);
    ResourceHandler.getMenuItem(this.cfgMenuBar, "edit").setEnabled(enable);
    ResourceHandler.getMenuItem(this.cfgMenuBar, "view").setEnabled(enable);
    ResourceHandler.getMenuItem(this.cfgMenuBar, "subdownload").setEnabled(enable);
    PmaCfgFrame.resources.getAction("downldAll").setEnabled(enable);
    PmaCfgFrame.resources.getAction("migrate").setEnabled(enable);

    this.chooseLanguage.setEnabled(enable);
    this.chooseCfgNum.setEnabled(enable);
    this.choosePwrUpNum.setEnabled(enable);
  }

  /**
   * setEnableMigrationCtrls(boolean) <br>
   * This enables or disables the menus related to migration data. If a file is opened from disk,
   * there will no migration data, so these controls will be disabled.
   */
  private void setEnableMigrationCtrls(boolean enable) {
    ResourceHandler.getMenuItem(this.cfgMenuBar, "subMigResults").setEnabled(enable);
    PmaCfgFrame.resources.getAction("migReport").setEnabled(enable);
  }

  public void setEnableAllControl(boolean enable) {
    ResourceHandler.getMenuItem(this.cfgMenuBar, "file").setEnabled(enable);
    ResourceHandler.getMenuItem(this.cfgMenuBar, "edit").setEnabled(enable);
    ResourceHandler.getMenuItem(this.cfgMenuBar, "view").setEnabled(enable);
    ResourceHandler.getMenuItem(this.cfgMenuBar, "migration").setEnabled(enable);
    ResourceHandler.getMenuItem(this.cfgMenuBar, "subdownload").setEnabled(enable);
    PmaCfgFrame.resources.getAction("migrate").setEnabled(enable);
    PmaCfgFrame.resources.getAction("upldAll").setEnabled(enable);

    PmaCfgFrame.resources.getAction("open").setEnabled(enable);
    PmaCfgFrame.resources.getAction("save").setEnabled(enable);

    this.chooseLanguage.setEnabled(enable);
    this.chooseCfgNum.setEnabled(enable);
    this.choosePwrUpNum.setEnabled(enable);
    if (enable) {

      // A fresh selection model is taken from a new JTree because disabling sets the tree's model
      // to null.
      final JTree tempTree = new JTree();
      this.menuTree.setSelectionModel(tempTree.getSelectionModel());
      this.menuTree.getSelectionModel()
          .setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
      enableEvents(AWTEvent.KEY_EVENT_MASK);
    } else {
      this.menuTree.setSelectionModel(null);
      disableEvents(AWTEvent.KEY_EVENT_MASK);
    }
    this.menuTree.clearSelection();
    this.menuTree.setEnabled(enable);
    setCursor(new Cursor((!enable ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR)));

  }

  /**
   * checkSave(boolean,int) <br>
   * Save the current .cfg file if needed <br>
   * 
   * @param cancellable [boolean] allow it to be canceled, operation needed other than just closed
   * @param msgType [int] the type of message to display - opening, uploading, exiting
   * @return [boolean] true if it's OK to continue
   */

  private boolean checkSave(boolean cancellable, int msgType) {
    int option;
    int optionType;
    boolean continueLoading = true;
    if (this.dataModel != null && this.dataModel.saveNeeded) {
      optionType = JOptionPane.YES_NO_OPTION;
      if (cancellable) {
        optionType = JOptionPane.YES_NO_CANCEL_OPTION;
      }
      String shownMsg = "";
      if (dataModel.saveConvertedNeeded)
        shownMsg = resources.getMessage("saveConvertedConfig");
      else {
        if (this.dataModel.loadStatus == 1)
          shownMsg = resources.getMessage("saveUploadedConfig");
        else {
          if (msgType == ACTION_OPEN)
            shownMsg = resources.getMessage("saveBeforeOpen");
          else if (msgType == ACTION_UPLOAD)
            shownMsg = resources.getMessage("saveBeforeUpload");
          else
            shownMsg = resources.getMessage("saveBeforeExit");
        }
        this.dataModel.migrationSave = false;
      }
      option = JOptionPane.showConfirmDialog(this, shownMsg, resources.getTitle("question"),
          optionType);

      switch (option) {
      case JOptionPane.YES_OPTION:
        // If saveAs leaves the model unsaved (cancelled or failed) and cancelling is allowed,
        // loading stops.
        saveAs();
        if (this.dataModel.saveNeeded && cancellable)
          continueLoading = false;
        break;
      case JOptionPane.NO_OPTION:
        // Answering No drops the unsaved changes, so the question is not asked again.
        this.dataModel.saveNeeded = false;
        this.dataModel.saveConvertedNeeded = false;
        break;
      case JOptionPane.CANCEL_OPTION:
        continueLoading = false;
        break;
      case JOptionPane.CLOSED_OPTION:
        // Closing a prompt that offers Cancel counts as Cancel.
        continueLoading = !cancellable;
        break;
      default:
        break;
      }
    }
    return continueLoading;
  }

  /**
   * close() <br>
   * Asks the parent frame to close the configuration editor
   */

  public void close() {
    this.parent.closeConfigEdit();
  }

  /**
   * dispose() <br>
   * Overrides parent dispose <br>
   * Try to make sure that everything gets released.
   */

  public void dispose() {
    if (this.previousDataModel != null) {
      this.previousDataModel.dispose();
      this.previousDataModel = null;
    }
    if (this.dataModel != null) {
      this.dataModel.dispose();
      this.dataModel = null;
    }
    this.currentModel = null;

    this.pwrUpCfg = null;
    this.showCfg = null;
    if (this.warningsMenu != null)
      this.warningsMenu.dispose();
    super.dispose();
  }

  /**
   * displayFactoryMsg() Display an error message - factory configuration settings are protected
   */

  void displayFactoryMsg() {
    JOptionPane.showMessageDialog(this, resources.getMessage("editFactory"),
        resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
  }

  /**
   * displayBaseMsg() Display an error message - base configuration settings are protected
   */

  void displayBaseMsg() {
    JOptionPane.showMessageDialog(this, resources.getMessage("editBase"),
        resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
  }

  /* ************************* PMA editor actions ************************** */

  /**
   * refresh() <br>
   * Refresh all visible nodes in tree <br>
   * This uses the TreeModel to refresh the tree
   */

  public void refresh() {
    PmaCfgNode node;
    Enumeration e;

    if (this.treeModel != null) {
      node = (PmaCfgNode) this.treeModel.getRoot();
      e = node.breadthFirstEnumeration();
      while (e.hasMoreElements()) {
        this.treeModel.nodeChanged((PmaCfgNode) e.nextElement());
      }
    }
  }

  /**
   * refresh(TreeNode) <br>
   * Refresh the value of a given node <br>
   * This uses the TreeModel to refresh the tree
   * 
   * @param node TreeNode to model the change
   */

  public void refresh(TreeNode node) {
    if (this.treeModel != null) {
      this.treeModel.nodeChanged(node);
    }
  }

  /**
   * refresh(PmaCfgMenu menu) <br>
   * Refresh the value of a given menu <br>
   * 
   * @param cfgMenu [PmaCfgMenu] menu to be refreshed
   */

  public void refresh(PmaCfgMenu cfgMenu) {
    Enumeration e = cfgMenu.getNodes();
    while (e.hasMoreElements()) {
      refresh((TreeNode) e.nextElement());
    }
  }

  /**
   * reload() <br>
   * Reload all visible nodes in tree <br>
   * This uses the TreeModel to reload the tree
   */

  public void reload() {
    if (this.treeModel != null) {
      this.treeModel.reload();
    }
  }

  /**
   * setCopySource(index) <br>
   * Set index number of configuration from which we're to copy <br>
   * 
   * @param index new from configuration
   */

  private void setCopySource(int index) {
    if (isConfigLoaded(index)) {
      PmaCfgMenu cfgMenu;
      Enumeration eMenu = this.currentModel.getMenus();
      JMenuItem copyFromMenu;
      this.copyFrom = index;
      copyFromMenu = ResourceHandler.getMenuItem(this.cfgMenuBar, "subcopyFrom");
      if (this.copyFrom == 0) {
        copyFromMenu.setText(resources.getLabel("copyFrom") + " " + resources.getLabel("factory"));
      } else if (this.copyFrom == 9) {
        copyFromMenu.setText(resources.getLabel("copyFrom") + " " + resources.getLabel("base"));
      } else {
        copyFromMenu.setText(new String(resources.getLabel("copyFrom") + " "
            + this.currentModel.getConfigName(this.copyFrom - 1)));
      }
      while (eMenu.hasMoreElements()) {
        cfgMenu = (PmaCfgMenu) eMenu.nextElement();
        if (cfgMenu.eMenu != null) {
          cfgMenu.eMenu.setSource(this.copyFrom);
        }
      }
    }
  }

  /**
   * editMenuFrom_actionPerformed(String) <br>
   * Action performed to choose the configuration to copy from <br>
   * 
   * @param selectedMenu action name that gives the source configuration number
   */

  void editMenuFrom_actionPerformed(String selectedMenu) {
    if (selectedMenu.equals("copyFromFact"))
      setCopySource(0);
    else if (selectedMenu.equals("copyFromBase")) {
      setCopySource(9);
    } else {
      // The configuration digit follows "copyFrom", at index 8, as in "copyFrom3" giving 3.
      setCopySource(selectedMenu.charAt(8) - '0');
    }
  }

  /**
   * Copies a configuration from one config to another
   * 
   * @param iFrom configuration to copy from (0=factry, 1-8=normal, 9=base)
   * @param iTo configuration to copy to (0=factry, 1-8=normal, 9=base)
   */

  public void copy(int iFrom, int iTo) {
    if (iFrom != iTo) {
      // Copying onto the factory configuration needs factory editing on; copying onto itself does
      // nothing.
      if ((iTo == 0) && (fFactoryEdit == false)) {
        displayFactoryMsg();
      } else {
        this.copyTo = iTo;
        setCopySource(iFrom);
        this.dataModel.copy(iFrom, iTo);
      }
    }
  }

  // Left/Right arrows can be used to change any editable value - this saves
  // having to go into
  // a popop menu editor for simple values.
  private void decrCurrent(PmaCfgNode node) {
    PmaCfgMenu cfgMenu = (PmaCfgMenu) node.getUserObject();
    cfgMenu.menuPrev(this.iNvmImage, this.dataModel.link);
    this.dataModel.checkAdminUserSetting(cfgMenu, this.iNvmImage);
    refresh();
  }

  private void incrCurrent(PmaCfgNode node) {
    PmaCfgMenu cfgMenu = (PmaCfgMenu) node.getUserObject();
    cfgMenu.menuNext(this.iNvmImage, this.dataModel.link);
    this.dataModel.checkAdminUserSetting(cfgMenu, this.iNvmImage);
    refresh();
  }

  /* ************************* CONFIG actions ************************** */

  /**
   * hideMenu(PmaCfgMenu,boolean) <br>
   * Hide menu for given configuration <br>
   * 
   * @param cfgMenu [PmaCfgMenu] currently selected menu
   * @param hide [boolean] true if control is to be hidden
   */

  private void hideMenu(PmaCfgMenu cfgMenu, boolean hide) {
    cfgMenu.setHide(this.iNvmImage, hide);
    if (cfgMenu.eMenu != null) {
      cfgMenu.eMenu.update();
    }
  }

  /**
   * hideCurrent(boolean) <br>
   * Hide menu for current configuration <br>
   * 
   * @param hide [boolean] true if control is to be hidden
   */

  private void hideCurrent(boolean hide) {
    PmaCfgNode node = getSelection();
    // The root menu is never hidden.
    if (node != null && !node.equals(this.treeModel.getRoot())) {
      hideMenu((PmaCfgMenu) node.getUserObject(), hide);
      refresh(node);
    }
  }

  /**
   * hideChildren(boolean) <br>
   * Hide children of the current menu <br>
   * 
   * @param hide [boolean] true if control is to be hidden
   */

  private void hideChildren(boolean hide) {
    PmaCfgNode parentNode = getSelection();
    if (parentNode == null)
      return;
    Enumeration e = parentNode.breadthFirstEnumeration();
    while (e.hasMoreElements()) {
      PmaCfgNode node = (PmaCfgNode) e.nextElement();
      hideMenu((PmaCfgMenu) node.getUserObject(), hide);
      refresh(node);
    }
    // Hiding everything under the root would hide the save menu as well, so it is made visible
    // again.
    if (hide && parentNode.equals(this.treeModel.getRoot())) {
      hideMenu(getMenu("save_menu", false), false); // Need to keep Save
                                                    // menu visible!
      refresh(parentNode);
    }
  }

  /**
   * hideAll(boolean) <br>
   * Call hideMenu for all menus <br>
   * 
   * @param hide [boolean] true if control is to be hidden
   */

  private void hideAll(boolean hide) {
    Enumeration eMenu = this.dataModel.getMenus();
    while (eMenu.hasMoreElements()) {
      hideMenu((PmaCfgMenu) eMenu.nextElement(), hide);
    }
    if (hide) { // Need to keep Save menu visible
      hideMenu(getMenu("save_menu", false), false);
    }
    refresh();
  }

  /**
   * expandSubMenus(PmaCfgNode) <br>
   * Expand all menus recursively under this node <br>
   * 
   * @param node [PmaCfgNode] starting node
   */
  private void expandSubMenus(PmaCfgNode node) {
    PmaCfgNode subNode;

    Enumeration subNodes = node.children();

    while (subNodes.hasMoreElements()) {
      subNode = (PmaCfgNode) subNodes.nextElement();
      if (!subNode.isLeaf())
        expandSubMenus(subNode);
    }
    this.menuTree.expandPath(new TreePath(node.getPath()));
  }

  /**
   * expandTree() <br>
   * Expand all menus <br>
   */
  private void expandTree() {
    Enumeration mainMenuNodes;
    PmaCfgNode node;
    mainMenuNodes = ((PmaCfgNode) this.treeModel.getRoot()).children();
    while (mainMenuNodes.hasMoreElements()) {
      node = (PmaCfgNode) mainMenuNodes.nextElement();
      expandSubMenus(node);
    }
  }

  /**
   * collapseSubMenus(PmaCfgNode) <br>
   * Collapse all menus recursively under this node <br>
   * 
   * @param node [PmaCfgNode] starting node
   */
  private void collapseSubMenus(PmaCfgNode node) {
    PmaCfgNode subNode;
    Enumeration subNodes = node.children();

    while (subNodes.hasMoreElements()) {
      subNode = (PmaCfgNode) subNodes.nextElement();
      if (!subNode.isLeaf())
        collapseSubMenus(subNode);
    }
    this.menuTree.collapsePath(new TreePath(node.getPath()));
  }

  /**
   * collapseTree() <br>
   * Collapse all menus <br>
   */
  private void collapseTree() {
    Enumeration mainMenuNodes;
    PmaCfgNode node;
    mainMenuNodes = ((PmaCfgNode) this.treeModel.getRoot()).children();
    while (mainMenuNodes.hasMoreElements()) {
      node = (PmaCfgNode) mainMenuNodes.nextElement();
      collapseSubMenus(node);
    }
  }

  /**
   * hideMenu_actionPerformed(String) <br>
   * Action performed to hide a menu <br>
   */

  void hideMenu_actionPerformed(String selectedMenu) {
    // The base configuration (9) cannot be hidden; the factory configuration (0) only with factory
    // editing on.
    if (this.iNvmImage == 9)
      return;
    if (this.iNvmImage == 0 && this.fFactoryEdit == false) {
      displayFactoryMsg();
      return;
    }
    if (selectedMenu.equals("hide")) {
      hideCurrent(true);
    } else if (selectedMenu.equals("unhide")) {
      hideCurrent(false);
    } else if (selectedMenu.equals("hideSub")) {
      hideChildren(true);
    } else if (selectedMenu.equals("unhideSub")) {
      hideChildren(false);
    } else if (selectedMenu.equals("hideAll")) {
      hideAll(true);
    } else if (selectedMenu.equals("unhideAll")) {
      hideAll(false);
    } else {
      return;
    }
    this.dataModel.saveNeeded = true;
  }

  /**
   * updateConfigChoosers() <br>
   * Updates the Config chooser & PowerUp config chooser combo boxes <br>
   * 
   */
  private void updateConfigChoosers() {

    // The listener is removed while the items are refilled so the selection changes made here do
    // not come back through actionPerformed.
    this.chooseCfgNum.removeActionListener(this);
    if (this.chooseCfgNum.getItemCount() > 0)
      this.chooseCfgNum.removeAllItems();
    for (int j = 0; j < this.showCfg.length; j++) {
      this.chooseCfgNum.addItem(this.showCfg[j]);
    }
    this.chooseCfgNum.setSelectedIndex(this.currentModel.currentCfgNum);
    this.chooseCfgNum.revalidate();
    this.chooseCfgNum.addActionListener(this);
    setConfigNumber(this.currentModel.currentCfgNum);

    // Note that for configs change or load, power-up button has to do
    // updates
    if (this.choosePwrUpNum.getItemCount() > 0) {
      this.choosePwrUpNum.removeAllItems();
    }
    // The chooser is disabled while it is refilled because actionPerformed ignores events from a
    // disabled power-up chooser.
    this.choosePwrUpNum.setEnabled(false); // Turn off while the items are refilled
    for (int j = 0; j < this.pwrUpCfg.length; j++) {
      this.choosePwrUpNum.addItem(this.pwrUpCfg[j]);
    }
    // powerUpConfig of -1 ("existing") selects index 0 here.
    this.choosePwrUpNum.setSelectedIndex(this.currentModel.powerUpConfig + 1);
    this.choosePwrUpNum.setEnabled(true); // Turn back on - ready for
                                          // selection
    this.choosePwrUpNum.revalidate();
  }

  /**
   * writePtxSetup(File) <br>
   * Write a PTX setup file <br>
   * 
   * @param file is the file that gets written.
   */

  void writePtxSetup(File file) {
    try {
      FileOutputStream fos = new FileOutputStream(file.getPath());
      PrintStream out = new PrintStream(fos);
      out.print(this.dataModel.writePtxSetupString(ProductFrame.OEMCfgID));
    } catch (IOException ioe) {
      JOptionPane.showMessageDialog(this, resources.getMessage("saveFailed"),
          resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /* ************************* DOWNLOAD actions ************************** */

  /**
   * downloadMenu_actionPerformed(String) Action performed to download <br>
   */

  void downloadMenu_actionPerformed(String selectedMenu) {
    int cfg;
    int[] flgs = new int[11];
    String msg = "";
    int result = 0;

    // Make sure it's downloadMenu
    if (!selectedMenu.startsWith("downld"))
      return;

    if (this.dataModel == null) {
      return; // No configuration loaded
    }

    String opt;
    opt = selectedMenu.substring(6);
    if (opt.equals("All")) {
      // Configurations 0 to 8 are sent when loaded; slot 10 carries the configuration names and
      // slot 9 (base) is never set here.
      for (int i = 0; i < 9; i++) {
        if (this.dataModel.configLoaded[i])
          flgs[i] = 1;
        flgs[10] = 1; // Department names
      }
    }
    if (opt.equals("Names")) {
      flgs[10] = 1;
      doMigration = false;
    }
    if (opt.equals("Fact")) {
      flgs[0] = 1;
    }
    cfg = -1;
    try {
      // Options such as "All", "Names" and "Fact" are not numbers and leave cfg at -1, so only
      // "downld1" to "downld8" set a single configuration.
      cfg = Integer.parseInt(opt);
    } catch (NumberFormatException e) {
    }

    if (cfg > 0 && this.dataModel.configLoaded[cfg]) {
      flgs[cfg] = 1;
    }
    // Each protected configuration about to be sent is confirmed; answering No drops it from the
    // download.
    for (int i = 0; i <= 8; i++) {
      if (flgs[i] == 1) {
        if (dataModel.isProtected(i)) {
          msg = (i == 0) ? resources.getMessage("factoryConfigIsProtected")
              : resources.getMessage("settingsForConfig") + " " + i + " "
                  + resources.getMessage("areProtected");
          result = JOptionPane.showConfirmDialog(this, msg, resources.getTitle("question"),
              JOptionPane.YES_NO_OPTION);
          if (result == JOptionPane.NO_OPTION)
            flgs[i] = 0; // Don't download protected
                         // configurations
        }
      }
    }

    int iPwrUp = this.choosePwrUpNum.getSelectedIndex();
    // Power-up index 0 ("existing") maps to -1; any other index is moved down by one, so index 1
    // maps to the factory configuration 0.
    if (iPwrUp == 0) { // Only valid if it's the first selection
      iPwrUp = -1;
    } else {
      iPwrUp--; // offset due to existing going to -1
    }
    this.dataModel.powerUpConfig = iPwrUp;

    // make sure we have a valid connection
    Printer printer = this.parent.getSelectedPrinterConnection(this);
    if (printer != null && !printer.isConnected()) {
      new PtrAttachMessage(cfgFrame, resources.getTitle("connecting") + " ["
          + printer.getName() + "]", resources.getMessage("connecting"), printer);
    }
    if (printer != null) {
      new DownloadConfig(printer, flgs, this).start();
    }// end if printer !=null
    doMigration = true; // Shift or "Names" skip migration for this download only
  }// end downloadMenu_actionPerformed

  /**
   * Class DownloadConfig
   * <p>
   * Downloads the selected configurations to the printer through a ConfigDownloader. When
   * doMigration is set, the printer's menu structure is compared first and the configuration is
   * migrated if it differs.
   * </p>
   */
  class DownloadConfig extends Thread {

    Printer printer;

    int[] downloads;

    Observer observer;

    boolean doMigration = PmaCfgFrame.this.doMigration;

    public DownloadConfig(Printer printer, int[] downloads, Observer observer) {
      this.printer = printer;
      this.downloads = downloads;
      this.observer = observer;
    }

    public void run() {

      PmaCfgFrame.this.statusBar.setText(resources.getMessage("initiatingDownload"));
      // migrate, if necessary before any download.
      DefaultPrinterObserver printerObserver = new DefaultPrinterObserver(this.printer);

      // The migration step runs only when this thread's own doMigration is set; it is taken from
      // the frame's flag when the thread is created.
      if (printerObserver.waitUntilConnected() && doMigration) {
        preserveDataModel();
        PmaCfgDataModel newDataModel = new PmaCfgDataModel(this.observer);

        // The current model is kept in previousDataModel and compared with the printer's menu
        // structure; a migrated model replaces it only when they differ.
        boolean different = newDataModel.compareMenuStructures(this.printer, previousDataModel);

        if (different) {
          try {
            reportFile = new File(currentReportName);
            FileOutputStream fos = new FileOutputStream(reportFile.getPath());
            // The first six slots are set and the printer setting slots are left off for a
            // migration.
            boolean[] selected = new boolean[18];

            // select all language, but no printer settings since
            // migrating !!!
            for (int i = 0; i < 6; i++) {
              selected[i] = true;
            }

            newDataModel.convert(this.printer, selected);
            displayMessages = true; // be sure we show messages
            newDataModel.migrate(previousDataModel, fos);
            fos.close();
            // point to new datamodel, now
            if (PmaCfgFrame.this.dataModel != null) {
              PmaCfgFrame.this.dataModel.dispose();
              PmaCfgFrame.this.dataModel = null;
            }
            PmaCfgFrame.this.dataModel = newDataModel;

          } catch (IOException e) {
            System.out.println("Unable to open report file " + reportFile.getName());
          }
        }// end if different
        // all ok, previousDataModel is useless
        else {
          if (PmaCfgFrame.this.dataModel != null) {
            PmaCfgFrame.this.dataModel.dispose();
            PmaCfgFrame.this.dataModel = null;
          }
          PmaCfgFrame.this.dataModel = previousDataModel;
          previousDataModel = null;
        }
      } // is migration

      printerObserver.disconnect();
      // Nothing is sent if the user cancelled the connection.
      if (!printer.isCancelConnect()) {
        ConfigDownloader cdl =
            new ConfigDownloader(printer.getName(), dataModel, downloads, 0);
        cdl.addObserver(this.observer); // the cfg editor frame
        (new Thread(cdl)).start();
      }
    }// end run
  }// end DownloadConfig

  /* ************************* VIEW actions ************************** */

  /**
   * editMenuTo_actionPerformed(String) <br>
   * Action performed to copy a configuration to another <br>
   * 
   * @param selectedMenu action name that gives the destination configuration number
   */

  void editMenuTo_actionPerformed(String selectedMenu) {
    if (selectedMenu.equals("copyToFact")) {
      copy(this.copyFrom, 0);
    } else {
      // The digit follows "copyTo", at index 6, as in "copyTo5" giving 5.
      copy(this.copyFrom, selectedMenu.charAt(6) - '0');
    }
  }

  /**
   * showTags_actionPerformed() <br>
   * Sets the CFGRPT_TAGS system property from the "jcbTags" check box.
   */

  void showTags_actionPerformed() {
    if (((JCheckBoxMenuItem) ResourceHandler.getMenuItem(this.cfgMenuBar, "jcbTags")).getState()) {
      System.setProperty("CFGRPT_TAGS", "true");
    } else {
      System.setProperty("CFGRPT_TAGS", "false");
    }
  }

  /**
   * showHidden_actionPerformed() <br>
   * Sets the CFGRPT_HIDDEN system property from the "jcbHidden" check box.
   */

  void showHidden_actionPerformed() {
    if (((JCheckBoxMenuItem) ResourceHandler.getMenuItem(this.cfgMenuBar, "jcbHidden")).getState()) {
      System.setProperty("CFGRPT_HIDDEN", "true");
    } else {
      System.setProperty("CFGRPT_HIDDEN", "false");
    }
  }

  /**
   * showSummary_actionPerformed() <br>
   * Action performed to toggle between full config report and user summary
   */

  void showSummary_actionPerformed() {
    if (((JCheckBoxMenuItem) ResourceHandler.getMenuItem(this.cfgMenuBar, "jcbSummary")).getState()) {
      System.setProperty("CFGRPT_USER", "true");
    } else {
      System.setProperty("CFGRPT_USER", "false");
    }
  }

  /* ************************** popup actions **************************** */

  /**
   * removeCfg(int) <br>
   * Remove a configuration <br>
   * 
   * @param iDel [integer] the number of the configuration to be deleted
   */

  private void removeCfg(int iDel) {
    this.dataModel.configLoaded[iDel] = false;
    this.dataModel.saveNeeded = true;
    // Deleting the shown configuration switches the view and power-up chooser to factory.
    if (iDel == this.iNvmImage) {
      this.iNvmImage = 0;
      setConfigNumber(0);
      this.chooseCfgNum.setSelectedIndex(0);
      this.choosePwrUpNum.setSelectedIndex(0);
      refresh();
    }
    if (iDel == this.copyFrom) {
      this.copyFrom = 0;
    }
    updateLabels(iDel);
  }

  /**
   * editMenuDelete_actionPerformed(String) <br>
   * Action performed to delete a configuration <br>
   * 
   * @param selectedMenu action name that gives the configuration number to be deleted
   */

  void editMenuDelete_actionPerformed(String selectedMenu) {
    // The digit follows "delete", at index 6.
    removeCfg(selectedMenu.charAt(6) - '0');
  }

  /**
   * doEdit(PmaCfgNode) <br>
   * Edit and update the node
   * 
   * @param node PmaCfgNode to be edited
   */

  private void doEdit(PmaCfgNode node) {
    PmaCfgMenu cfgMenu = (PmaCfgMenu) node.getUserObject();
    cfgMenu.edit(this, this.fFactoryEdit);
    
    // Prints the tags and hide flags of the menu and its children to the console
    if (showAllTags == true) {
      System.out.println("\nMenu name = " + cfgMenu.getName() + "  Tag Name = " + cfgMenu.getTag() + "  Hide Flags = 0x"
          + Integer.toHexString(cfgMenu.fAccess[this.currentModel.currentCfgNum]));

      if (cfgMenu.getchildren() != null) {
        for (int i = 0; i < cfgMenu.getchildren().size(); i++) {
          PmaCfgMenu child = (PmaCfgMenu) cfgMenu.getchildren().elementAt(i);
          if (child != null)
            System.out.println("    Child name = " + child.getName() + "  Tag Name = " + child.getTag() + "  Hide Flags = 0x"
                + Integer.toHexString(child.fAccess[this.currentModel.currentCfgNum]));
        }
      }
    }
    this.dataModel.saveNeeded = true;
  }

  /**
   * menuTreeMouseClicked(PmaCfgNode) <br>
   * Edits the menu item that was clicked in the tree <br>
   * 
   * @param node the clicked node
   */

  void menuTreeMouseClicked(PmaCfgNode node) {
    doEdit(node);
  }

  /**
   * getSelection() <br>
   * Retrieve PmaCfgNode for currently selected node <br>
   * 
   * @return PmaCfgNode or null if none
   */

  public PmaCfgNode getSelection() {
    Object lastComponent;
    if (this.menuTree.getSelectionPath() != null) {
      lastComponent = this.menuTree.getSelectionPath().getLastPathComponent();
      if (lastComponent instanceof PmaCfgNode) {
        return (PmaCfgNode) lastComponent;
      }
    }
    return null;
  }

  /**
   * editSelection() <br>
   * Edit currently selected node <br>
   */

  public void editSelection() {
    PmaCfgNode selection = getSelection();
    if (selection == null) {
      if (this.menuTree.isEnabled()) {
        JOptionPane.showMessageDialog(this, resources.getMessage("selectDatabaseItem"),
            resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
      }
    } else {
      // check for special user menu
      PmaCfgMenu cfgMenu = (PmaCfgMenu) selection.getUserObject();
      if (cfgMenu.states.size() > 0) {
        MenuState ms = (MenuState) cfgMenu.states.firstElement();
        if (ms.getMenuState() == 6) {
          PmaCfgReportViewer rpv = new PmaCfgReportViewer(this, PmaCfgFrame.this.reportFile);
          rpv.setVisible(true);
        } else
          doEdit(selection);
      } else
        doEdit(selection);
    }
  }

  /**
   * menuTree_keyPressed(KeyEvent ke) Key pressed event for menu tree <br>
   * 
   * @param ke KeyEvent that came from tree control.
   */
  void menuTree_keyPressed(KeyEvent ke) {
    char ch;
    PmaCfgNode selection;

    selection = getSelection();

    switch (ke.getKeyCode()) {
    case KeyEvent.VK_ENTER:
      editSelection();
      ke.consume();
      break;
    case KeyEvent.VK_LEFT:
      // selection can be null when nothing is selected.
      if (selection.isLeaf()) {
        menuTreeKeyTyped(selection, this.menuKeys[4]);
        ke.consume();
      }
      break;
    case KeyEvent.VK_RIGHT:
      if (selection.isLeaf()) {
        menuTreeKeyTyped(selection, this.menuKeys[6]);
        ke.consume();
      }
      break;
    default:
      ch = ke.getKeyChar();
      if (ch == '\n' || ch == '\r' || ch == ' ' || ch == this.menuKeys[0] || ch == this.menuKeys[1]
          || ch == this.menuKeys[2] || ch == this.menuKeys[3] || ch == this.menuKeys[4]
          || ch == this.menuKeys[5] || ch == this.menuKeys[6] || ch == this.menuKeys[7]) {
        // The key is consumed on press and handled on release, so a held key does not repeat the
        // change.
        ke.consume(); // Process on release in the case of immediate repeat
      }
    }
  }

  /**
   * menuTree_keyReleased(KeyEvent) KeyReleased Action Handler for menu tree <br>
   * 
   * @param e KeyEvent that came from tree control.
   */

  void menuTree_keyReleased(KeyEvent e) {
    char ch;
    ch = e.getKeyChar();
    if (ch == '\n' || ch == '\r' || ch == ' ' || ch == this.menuKeys[0] || ch == this.menuKeys[1]
        || ch == this.menuKeys[2] || ch == this.menuKeys[3] || ch == this.menuKeys[4]
        || ch == this.menuKeys[5] || ch == this.menuKeys[6] || ch == this.menuKeys[7]) {
      menuTreeKeyTyped(getSelection(), ch);
      e.consume();
    }
  }

  /**
   * menuTreeKeyTyped(PmaCfgNode, char) <br>
   * Process key pressed within tree <br>
   * <ul>
   * <li>Enter: Edit menu
   * <li>Space: refresh
   * <li>Hide keys: hide the current menu
   * <li>Unhide keys: unhide the current menu
   * <li>Decrement keys: decrement menu value
   * <li>Increment keys: increment menu value
   * </ul>
   * 
   * @param node [PmaCfgNode] the current node
   * @param ch [character] key pressed
   */
  void menuTreeKeyTyped(PmaCfgNode node, char ch) {
    if (ch == '\n' || ch == '\r') {
      if (node != null)
        doEdit(node);
    } else {
      // Value and hide keys are refused on the base configuration, and on factory unless factory
      // editing is on; Enter still opens the editor.
      if (this.iNvmImage == 9) {
        displayBaseMsg();
      } else if (this.iNvmImage == 0 && this.fFactoryEdit == false) {
        displayFactoryMsg();
      } else {
        if (ch == this.menuKeys[0] || ch == this.menuKeys[1]) { // Hide
          hideCurrent(true);
        } else if (ch == this.menuKeys[2] || ch == this.menuKeys[3]) { // Unhide
          hideCurrent(false);
        } else if (ch == this.menuKeys[4] || ch == this.menuKeys[5]) { // Decrement
          decrCurrent(node);
        } else if (ch == this.menuKeys[6] || ch == this.menuKeys[7]) { // Increment
          incrCurrent(node);
        } else if (ch == ' ') {
          refresh();
        } else
          return;
        this.dataModel.saveNeeded = true;
      }
    }
  }

  /* **************************** CONTROLS **************************** */
  /* ********************* MENU STYLE actions ********************* */

  /**
   * styleMenu_actionPerformed(String) <br>
   * Action performed to switch style of menu drawn <br>
   * <i>angledLines</i>, <i>horizLines</i>, or <i>noLines</i>
   */

  void styleMenu_actionPerformed(String selectedMenu) {
    if (selectedMenu.equals("angledLines")) {
      this.menuTree.putClientProperty("JTree.lineStyle", "Angled");
    } else if (selectedMenu.equals("horizLines")) {
      this.menuTree.putClientProperty("JTree.lineStyle", "Horizontal");

    } else {
      this.menuTree.putClientProperty("JTree.lineStyle", "None");
    }
    refresh();
  }

  // prints the tags of an edited menu and its children to the console
  private boolean showAllTags = true;

  public static final String menuOfflineRootName = "offline";
  // set while all the messages, with their languages and menu tags, are being stored

  private boolean debugGetMessages = false;

  /**
   * storeMsgs_actionPerformed action performed to check and store all the messages for all the
   * languages <br>
   */

  private void storeMsgs_actionPerformed() {
    this.debugGetMessages = true;
    new Thread() {
      public void run() {
        storeMessages();
      }
    }.start();
  }

  /**
   * This gets all the messages for the specific printer and dumps the results out to a file
   */
  public void storeMessages() {
    boolean[] selected = new boolean[18];
    // select all language, but no printer settings since migrating !!!
    for (int i = 0; i < 6; i++) {
      selected[i] = true;
    }
    try {
      if (beforeLoading(false, true)) {
        statusDialog = new ConfigUploadDialog(this.cfgFrame);
        preserveDataModel();
        dataModel = new PmaCfgDataModel(this.cfgFrame);
        if (this.previousDataModel != null) {
          dataModel.saveNeeded = this.previousDataModel.saveNeeded;
          dataModel.saveConvertedNeeded = this.previousDataModel.saveConvertedNeeded;
        } else {
          dataModel.saveNeeded = false;
          dataModel.saveConvertedNeeded = false;
        }
        // make sure we have a valid connection
        Printer printer = parent.getSelectedPrinterConnection(cfgFrame);
        if (printer == null) {
          updateStatusBar(resources.getMessage("noPrinterSelected"));
          throw new Exception("No printer selected");
        }
        // if not connected, connect first
        if (!printer.isConnected()) {
          new PtrAttachMessage(cfgFrame, resources.getTitle("connecting") + " ["
              + printer.getName() + "]", resources.getMessage("connecting"), printer);
        }
        // Get CST info from the printer and put it in a menu so it can be shown
        // in the menu editor browser
        dataModel.setCstNames(uploadCstInfo(printer));

        PmaCfgMenu menu = new PmaCfgMenu("paaSMTActive", dataModel);
        menu.SetEnumeration();
        menu.lInc = 3;
        this.dataModel.addMenu("paaSMTActive", menu);

        // Add language selections to downloader
        if (dataModel.addLanguagePrefs(printer, selected)) {

          dataModel.staticRulesFromPtr = false;


          boolean success = dataModel.upload(printer, selected, true, true);

          // Now set the values of paaSMTActive

          menu = this.dataModel.getMenu("paaSMTActive");
          for (int i = 0; i < dataModel.configLoaded.length; i++) {
            menu.setValue(paaOrSMTFiles, i);
          }

          // get static rules from .xml file, if not from ptr

          if (!this.dataModel.staticRulesFromPtr) {
            this.dataModel.link.setPrinterPlatform(this.dataModel.getPrinterPlatform());
            this.dataModel.link.readXMLStaticRules();
          }
          sequentialMigrations = false;
          currentFileName = null;
          currentFilePath = null;
          setTitle(title + " [" + printer.getName() + "]");

          PmaCfgFrame.this.afterLoading(success, true, false, false, false);
          if (success && previousDataModel != null) {
            previousDataModel.dispose();
            previousDataModel = null;
          }
        } else
          restoreDataModel();
      }
    } catch (Exception e) {
      restoreDataModel();
    }
    // statusDialog is created only after beforeLoading succeeds, so it may be absent here.
    if (this.currentModel != null && statusDialog != null) {
      int index;
      // Each listed language not yet loaded is fetched from the printer before the message file is
      // written.
      for (int i = 0; i < langs.length; i++) {
        // read languageTable to find translation of name to language
        // index
        index = this.currentModel.getLanguageIndexFromName(langs[i]);
        if (!this.currentModel.loadedLanguages[index]) {
          try {
            // make sure we have a valid connection
            Printer printer = parent.getSelectedPrinterConnection(cfgFrame);
            if (!printer.isConnected()) {
              new PtrAttachMessage(cfgFrame, resources.getTitle("connecting") + " ["
                  + printer.getName() + "]", resources.getMessage("connecting"), printer);
            }
            setConfigLang(printer, langs[i]);
          } catch (Exception e) {
            System.out.println("Error loading language: " + e.getMessage());
          }
        }
      }
      // Cleared before saving so later tree builds skip the unfiltered tree.
      this.debugGetMessages = false;
      saveLanguages(new File("printermsgs.csv"));
    }
    if (statusDialog != null) {
      statusDialog.dispose();
      statusDialog = null;
    }
  }

  // languages written out by storeMessages(), and the column headers of that file
  String langs[] = new String[] { "Simplified Chinese", "Traditional Chinese", "Korean" };

  String colHeaders[] =
      new String[] { "Tag Name", "Level", "English", langs[0], langs[1], langs[2] };

  private DefaultTreeModel unfilteredTreeModel = null;

  /**
   * We're storing all the menu settings and messages
   * 
   * @param f
   */
  private void saveLanguages(File f) {
    statusDialog.setText(resources.getTitle("saveMsgs"), resources.getMessage("storingMsgs"));

    OutputStreamWriter out = null;
    if (f != null) {
      try {
        // first need to write a Byte Order Mark (BOM)
        out = new OutputStreamWriter(new FileOutputStream(f), "UTF-16LE");
        out.write(0xFEFF);

        // write out headers
        for (int i = 0; i < this.colHeaders.length; i++)
          out.write(this.colHeaders[i] + "\t");
        out.write("\n");
        // now write out all messages, sub messages
        PmaCfgNode root = (PmaCfgNode) this.unfilteredTreeModel.getRoot();
        Enumeration children = root.children();
        while (children.hasMoreElements()) { // will traverse whole tree
          PmaCfgNode child = (PmaCfgNode) children.nextElement();
          WriteOutAllChildren(child, 0, out);
        }
        out.close();
      } catch (IOException e) {
        if (out != null) {
          try {
            out.close();
          } catch (IOException e1) {
            System.out.println(resources.getMessage("errorClosingFile") + f.getName());
          }
        }
      }
    }
  }

  private void WriteOutAllChildren(PmaCfgNode parent, int level, OutputStreamWriter out)
      throws IOException {

    // Top-level menus are written with level 1 and each child one level deeper.
    level++;
    PmaCfgMenu parentMenu = (PmaCfgMenu) parent.getUserObject();

    if (parentMenu != null) {
      // lets write out english
      out.write(parentMenu.getTag() + "\t");
      out.write(level + "\t");
      out.write(parentMenu.getName(0) + "\t");
      // lets write out chinese simple
      int index = this.currentModel.getLanguageIndexFromName(langs[0]);
      out.write(parentMenu.getName(index) + "\t");
      // lets write out chinese traditional
      index = this.currentModel.getLanguageIndexFromName(langs[1]);
      out.write(parentMenu.getName(index) + "\t");
      // lets write out Korean
      index = this.currentModel.getLanguageIndexFromName(langs[2]);
      out.write(parentMenu.getName(index) + "\t");
      out.write("\n");

      Enumeration children = parent.children();
      while (children.hasMoreElements()) { // will traverse whole tree
        PmaCfgNode child = (PmaCfgNode) children.nextElement();
        WriteOutAllChildren(child, level, out);
      }
    }
  }

  /* ****************************** FILE menu actions ************************* */
  /**
   * open() <br>
   * Open a new .cfg file after successful filechooser <br>
   * Set the frame title to the title of the file <br>
   */

  private void open() {
    if (beforeLoading(true, true)) {
      CfgFileChooser filer = new CfgFileChooser();
      filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
      int option = filer.showOpenDialog(this);
      final File f = filer.getSelectedFile();
      if (option == JFileChooser.APPROVE_OPTION && f.getName() != null) {
        currentFileName = f.getName();
        currentFilePath = f.getPath();
        migrationView = NoMigrationMenus;
        expandedView = false;
        this.setViewTitle();
        preserveDataModel();
        dataModel = new PmaCfgDataModel();
        File cstFile = filer.getCstFile();
        if (cstFile != null) {
          String[] cstNames = PaaUtils.getCstNames(cstFile);
          if (cstNames != null)
            dataModel.setCstNames(cstNames);
        }

        dataModel.addObserver(this);// handles printing out messages
        sequentialMigrations = false;
        new Thread() {
          public void run() {
            boolean success = false;
            TempFile sData = null;
            TempFile dData = null;
            File cfgFile = null;
            // these might be extracted from a zip file
            if (PpmUtils.isZipFile(f)) {
              try {
                ZipFile zipFile = new ZipFile(f);
                sData = PpmUtils.getFileFromZip(zipFile, "srules.xml");
                dData = PpmUtils.getFileFromZip(zipFile, "drules.xml");
                cfgFile = PpmUtils.getFileFromZip(zipFile, "ptrConfigs.cfg");
              } catch (IOException e) {
                System.out.println("Error reading Zip file => " + e.getMessage());
              }
            }
            if (cfgFile == null) {
              cfgFile = f;
            }
            // A null result from open means the file is not raw data, and it is read through
            // PmaCfgFileAccess, which marks the load as loadStatus 2.
            byte[][] data = dataModel.open(cfgFile);
            if (data != null) {
              success = dataModel.parseRaw(data);
            } else { // can go directly to ptrConfigs.cfg
              success =
                  PmaCfgFileAccess.getAccess().readCfgs(cfgFile, dataModel);
              if (success)
                dataModel.loadStatus = 2;
            }

            if (success) {
              // set the static rules
              if (sData != null) {
                FileInputStream fin = null;
                try {
                  fin = new FileInputStream(sData);
                  dataModel.link.setPrinterPlatform(dataModel.getPrinterPlatform());
                  dataModel.link.addStaticRules(fin, true);
                  fin.close();
                } catch (IOException e) {
                  System.out.println("Error reading static rules");
                  try {
                    fin.close();
                  } catch (IOException e1) {
                  }
                }
              } else {
                dataModel.link.setPrinterPlatform(dataModel.getPrinterPlatform());
                dataModel.link.readXMLStaticRules();
              }
              // set the dynamic rules
              if (dData != null) {
                dataModel.link.readXmlDynamicRules(dData);
              }
            } else {
              String msg = ""; // different message for different
              // readers
              if (dataModel.getVersion() > 2)
                msg = resources.getMessage("errorVersion1");
              else
                msg = resources.getMessage("errorVersion2");
              JOptionPane.showOptionDialog(null, msg, resources.getTitle("error"), -1,
                  JOptionPane.ERROR_MESSAGE, null,
                  new Object[] { resources.getLabel("cancel") }, resources.getLabel("cancel"));
            }
            // Loads the data model regardless of if successful

            afterLoading(success, false, false, false, false);
            Font font = dataModel.getFont();
            // if font was chosen, redisplay it. Need to update the combo also
            if (success && font != null) {
              ((PmaCfgMenuRenderer) menuTree.getCellRenderer()).setFont(font);
              fontBox.setSelectedItem(font.getName());
              fontSizeBox.setSelectedItem(String.valueOf(font.getSize()));
            }
            // finally must clean up temp files.
            if (sData != null) {
              sData.setDelete(true);
              sData.dispose();
            }
            if (dData != null) {
              dData.setDelete(true);
              dData.dispose();
            }
            if (cfgFile != null && cfgFile instanceof TempFile) {
              ((TempFile) cfgFile).setDelete(true);
              ((TempFile) cfgFile).dispose();
            }
          }
        }.start();
      } else {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    }
  }

  /**
   * Keeps only one previous model: any older one is disposed before the current model takes its
   * place, and dataModel is left null.
   */
  private void preserveDataModel() {
    if (dataModel != null) {
      if (previousDataModel != null) {
        previousDataModel.dispose();
        previousDataModel = null;
      }
      previousDataModel = dataModel;
      dataModel = null;
    }
  }

  /**
   * The model being built is disposed and the preserved one comes back; with nothing preserved
   * dataModel stays null.
   */
  private void restoreDataModel() {
    if (dataModel != null) {
      dataModel.dispose();
      dataModel = null;
    }
    if (previousDataModel != null) {
      dataModel = previousDataModel;
      previousDataModel = null;
    }
  }

  /**
   * getDownloadNamesFlag() <br>
   * 
   * @return true if config names are to be downloaded
   */

  public boolean getDownloadNamesFlag() {
    return this.fDownloadNames;
  }

  /**
   * setDownloadNamesFlag(boolean) <br>
   * 
   * @param fDown [boolean] true if config names are to be downloaded
   */

  public void setDownloadNamesFlag(boolean fDown) {
    this.fDownloadNames = fDown;
  }

  /**
   * setFactoryEdit() <br>
   * Enables or disables access to factory configuration settings <br>
   * This allows user to edit factory configuration menu settings (and not just modify the power-up
   * configuration)
   */

  private void setFactoryEdit() {
    JMenuItem item = ResourceHandler.getMenuItem(this.cfgMenuBar, "factoryEdit");
    if (this.fFactoryEdit) {
      item.setText(resources.getLabel("factoryEdit"));
      this.fFactoryEdit = false;
    } else {
      item.setText(resources.getLabel("noFactoryEdit"));
      this.fFactoryEdit = true;
    }
  }

  /**
   * editNames() <br>
   * Brings up the dialog to edit configuration names <br>
   */

  private void editNames() {
    new PmaCfgNameEditor(this);
  }

  private void migrationHelp() {
    PmaHelpViewer migViewer =
        new PmaHelpViewer(this, ResourceHandler.getTitleText("migrationHelp"), "migHelp");
    migViewer.init();
    migViewer.setLastPage(7);
  }

  /**
   * opens the migration results (assumes instance variable reportFile is set)
   */
  private void viewReport() {

    PmaCfgReportViewer rpv = new PmaCfgReportViewer(this, reportFile);
    rpv.setVisible(true);
  }

  /**
   * @see JFrame#processWindowEvent(WindowEvent)
   */
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      close_actionPerformed();
    } else {
      super.processWindowEvent(e);
    }
  }

  /**
   * close_actionPerformed() <br>
   * Offers to save the configuration, then closes unless cancelled <br>
   */

  protected void close_actionPerformed() {
    if (checkSave(true, ACTION_CLOSE)) {
      this.close();
    }
  }

  /**
   * When the Font combo (or the size combo changes. Take font and use it in the renderer
   */
  void chooseFont_actionPerformed() {
    if (this.menuTree != null) {
      TreeCellRenderer cellRenderer = this.menuTree.getCellRenderer();
      if (cellRenderer instanceof PmaCfgMenuRenderer) {
        PmaCfgMenuRenderer menuRenderer = (PmaCfgMenuRenderer) cellRenderer;
        // The renderer's font is a Font, not a name in the list, so this selection leaves the
        // chosen family as it was.
        this.fontBox.setSelectedItem(menuRenderer.getFont());
        menuRenderer.setFont((String) this.fontBox.getSelectedItem(),
            Integer.parseInt((String) this.fontSizeBox.getSelectedItem()));
        this.menuTree.treeDidChange();
        fontChanged = true;
      }
    }
  }// end of method chooseFont_actionPerformed

  /**
   * saveAs() <br>
   * Save the current file after FileSaveChooser <br>
   */

  private void saveAs() {
    FileHandler filer =
        new FileHandler("cfg", ResourceHandler.getLabelText("configurationFile"));
    filer.addChoosableFileFilter(new FileExtensionFilter(new String[] { "cfg" },
        ResourceHandler.getLabelText("legacy") + " " + ResourceHandler.getLabelText("configurationFile")));
    if (ProductFrame.OEMCfgID == 1) {
      filer.addChoosableFileFilter("ptr", "PTR_SETUP " + ResourceHandler.getLabelText("file"));
    } else {
      filer.addChoosableFileFilter("ptx", "PTX_SETUP " + ResourceHandler.getLabelText("file"));
    }
    filer.setFileName(currentFileName);
    if (filer.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      File file = filer.getSelectedFile();
      migrationView = NoMigrationMenus;
      expandedView = false;
      this.setViewTitle();
      FileFilter filter = filer.getFileFilter();
      String type = filter.getDescription();
      // PTX and PTR setup files are written from the model without updating it from the choosers
      // first.
      if (type.indexOf("PTX_SETUP") >= 0 || type.indexOf("PTR_SETUP") >= 0) {
        this.writePtxSetup(file);
      } else {
        updateDataModel();
        try {
          // A filter description with "Version (n)" saves in format n, so "Version (2)" saves as
          // version 2.
          int vIndex = type.indexOf("Version");
          if (vIndex >= 0) {
            vIndex = type.indexOf('(', vIndex);
            vIndex++;
            int lIndex = type.indexOf(')', vIndex);
            int version = Integer.parseInt(type.substring(vIndex, lIndex));
            this.dataModel.save(file, version);
          } else {
            this.dataModel.save(file);
          }
          this.dataModel.saveNeeded = false;
          this.dataModel.saveConvertedNeeded = false;
          currentFileName = file.getName();
          currentFilePath = file.getPath();
          migrationView = NoMigrationMenus;
          expandedView = false;
          this.setViewTitle();
        } catch (IOException ioe) {
          JOptionPane.showMessageDialog(this,
              resources.getMessage("saveFailed") + " - " + ioe.getMessage(),
              resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
        }
      }// end of else

    }// end of if
  }// end of method

  /**
   * Changes the values in the data model so that they can be saved
   */
  void updateDataModel() {
    int pwrUpSelection;
    this.dataModel.setFont(((PmaCfgMenuRenderer) this.menuTree.getCellRenderer()).getFont());
    // The chooser indexes are stored as they are, except the language with loadStatus 2, where the
    // chooser lists only the loaded languages; power-up index 0 becomes -1, otherwise index - 1.
    if (this.dataModel.loadStatus == 2) {
      this.dataModel.currentLanguage = (short) this.dataModel.getLanguageIndexFromName(
          (String) this.chooseLanguage.getSelectedItem());
    } else {
      this.dataModel.currentLanguage = (short) this.chooseLanguage.getSelectedIndex();
    }
    this.dataModel.currentCfgNum = (short) this.chooseCfgNum.getSelectedIndex();
    pwrUpSelection = this.choosePwrUpNum.getSelectedIndex();
    if (pwrUpSelection == 0) {
      this.dataModel.powerUpConfig = -1;
    } else {
      this.dataModel.powerUpConfig = (short) (pwrUpSelection - 1);
    }
  }

  /**
   * Writes the migration report comparing the previous and the current data model
   */
  public void createReport(File file) throws IOException {
    FileOutputStream fos = new FileOutputStream(file.getPath());
    DataOutputStream dos = new DataOutputStream(fos);
    PmaCfgReport changeReport =
        new PmaCfgReport(dos, previousDataModel, dataModel);

    changeReport.generateReport();
    dos.close();
    fos.close();
  }

  private void setViewTitle() {
    String menusView = "";
    String menusState = "  (";

    if (currentFileName != null)
      menusView = title + "  [" + currentFileName + "]";
    else
      menusView = title;
    if (this.migrationView != NoMigrationMenus) {
      if (expandedView)
        menusState = menusState + ResourceHandler.getLabelText("expanded") + " - ";
      else
        menusState = menusState + ResourceHandler.getLabelText("collapsed") + " - ";
    } else {
      if (expandedView)
        menusState = menusState + ResourceHandler.getLabelText("expanded") + " "
            + ResourceHandler.getLabelText("view") + ")";
      else
        menusState = menusState + ResourceHandler.getLabelText("collapsed") + " "
            + ResourceHandler.getLabelText("view") + ")";
    }
    switch (migrationView) {
    case NoMigrationMenus:
      menusView = menusView + menusState;
      break;
    case AllMigrationMenus:
      menusView = menusView + menusState + ResourceHandler.getLabelText("migratedMenusView") + ")";
      break;
    case ChangedMigrationMenus:
      menusView = menusView + menusState + ResourceHandler.getLabelText("modifiedMenusOnlyView") + ")";
      break;
    case RemovedMigrationMenus:
      menusView = menusView + menusState + ResourceHandler.getLabelText("removedMenusOnlyView") + ")";
      break;
    case OriginalMenus:
      menusView = menusView + menusState + ResourceHandler.getLabelText("originalMenusView") + ")";
      break;
    }
    cfgFrame.setTitle(menusView);
  }

  /* ********************* INNER CLASSES ********************* */

  class ConfigEditAction extends AbstractAction {
    public ConfigEditAction(String name) {
      super(name);
    }

    public void actionPerformed(ActionEvent e) {
      String act = getValue(javax.swing.Action.NAME).toString();
      // Can't allow any actions to take place during upload, migration etc
      // close is handled elsewhere
      if (dataModel != null && dataModel.isMigrationInProgress() && !act.equals("close")) {
        JOptionPane.showMessageDialog(null, resources.getMessage("migrationIP"),
            resources.getTitle("migrationIP"), JOptionPane.WARNING_MESSAGE);
        return;
      }

      if (act.equals("open")) {
        if (checkSave(true, ACTION_OPEN)) {
          open();
        }
      } else if (act.equals("save")) {
        if (currentFilePath == null) {
          saveAs();
        } else {
          updateDataModel();
          try {
            dataModel.save(new File(currentFilePath));
            dataModel.saveNeeded = false;
            dataModel.saveConvertedNeeded = false;
          } catch (IOException e1) {
            JOptionPane.showMessageDialog(PmaCfgFrame.this,
                resources.getMessage("saveFailed") + " - " + e1.getMessage(),
                resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
          }
        }
      } else if (act.equals("saveas")) {
        saveAs();
      } else if (act.equals("close")) {
        close_actionPerformed();
      } else if (act.startsWith("copyFrom")) {
        editMenuFrom_actionPerformed(act);
      } else if (act.startsWith("copyTo")) {
        editMenuTo_actionPerformed(act);
      } else if (act.startsWith("delete")) {
        editMenuDelete_actionPerformed(act);
      } else if (act.equals("names")) {
        editNames();
      } else if (act.equals("migrateHelp")) {
        migrationHelp();
      } else if (act.equals("migReport")) {
        viewReport();
      } else if (act.equals("factoryEdit")) {
        setFactoryEdit();
      } else if (act.equals("expandTree")) {
        expandTree();
        expandedView = true;
        setViewTitle();
      } else if (act.equals("collapseTree")) {
        collapseTree();
        expandedView = false;
        setViewTitle();
      } else if (act.equals("migMenus")) {
        migrationView = AllMigrationMenus;
        expandedView = false;
        afterLoading(true, false, false, true, true);
        setViewTitle();
      } else if (act.equals("modMenus")) {
        migrationView = ChangedMigrationMenus;
        expandedView = false;
        afterLoading(true, false, true, true, true);
        setViewTitle();
      } else if (act.equals("origMenus")) {
        migrationView = OriginalMenus;
        expandedView = false;
        afterLoading(true, false, false, false, true);
        setViewTitle();
      } else if (act.equals("removedMenus")) {
        migrationView = RemovedMigrationMenus;
        expandedView = false;
        afterLoading(true, false, true, false, true);
        setViewTitle();
      } else if (act.equals("refreshTree")) {
        refresh();
      } else if (act.equals("angledLines") || act.equals("horizLines") || act.equals("noLines")) {
        styleMenu_actionPerformed(act);
      } else if (act.equals("jcbTags")) {
        showTags_actionPerformed();
      } else if (act.equals("jcbHidden")) {
        showHidden_actionPerformed();
      } else if (act.equals("jcbSummary")) {
        showSummary_actionPerformed();
      } else if (act.equals("storeMsgs")) {
        storeMsgs_actionPerformed();
      } else if (act.startsWith("hide")) {
        hideMenu_actionPerformed(act);
      } else if (act.startsWith("unhide")) {
        hideMenu_actionPerformed(act);
      } else if (act.startsWith("downld")) {
        downloadMenu_actionPerformed(act);
      } else if (act.equals("upldAll")) {
        boolean[] selected =
            new boolean[18];
        // select all language, but no printer settings since
        // migrating !!!
        for (int i = 0; i < 6; i++) {
          selected[i] = true;
        }
        // Only run the thread if not uploading
        if (!uploading)
          new UploadConfig(selected).start();
      } else if (act.equals("migrate")) {
        // Only one migration is allowed per loaded configuration; sequentialMigrations is cleared
        // by a new upload, open or upload of messages.
        if (sequentialMigrations) {
          JOptionPane.showMessageDialog(null, resources.getMessage("sequentialMigrations"),
              resources.getTitle("seqMigrations"), JOptionPane.WARNING_MESSAGE);
          return;
        }
        int result = JOptionPane.showConfirmDialog(null,
            resources.getMessage("checkRunMigration"), resources.getTitle("runMigration"),
            JOptionPane.YES_NO_OPTION);
        switch (result) {
        case JOptionPane.YES_OPTION:
          preserveDataModel();
          dataModel = new PmaCfgDataModel(cfgFrame);
          boolean[] selected =
              new boolean[18];

          // select all language, but no printer settings since
          // migrating !!!
          for (int i = 0; i < 6; i++) {
            selected[i] = true;
          }
          // initialize selection array before running migration
          // thread
          String[] tags = previousDataModel.getLanguageTagsFromMenu();
          int index = 0;
          // The loop starts at tag 1 and maps tag i to slot i + 5; slots 0 to 5 are already set
          // above, so language 0 at slot 5 is always included.
          for (int i = 1; i < tags.length; i++) {
            index = previousDataModel.getLanguageIndexFromTag(tags[i]);
            if (previousDataModel.loadedLanguages[index])
              selected[i + 5] = true; // Don't set 0
            else
              selected[i + 5] = false;
          }
          // The migration thread uses previousDataModel as the source, so it must be preserved
          // before the new model is created.
          try {
            new MigrateConfigs(selected).start();
          } catch (Exception e1) {
            restoreDataModel();
            dataModel.setMigrationInProgress(false);
            sequentialMigrations = false;
          }

        // There is no break after the YES case; it falls through into the NO case's break, which
        // does nothing more.
        case JOptionPane.NO_OPTION:
        case JOptionPane.CLOSED_OPTION:

          break;
        default:
        }
      } else if (act.equals("choose_font")) {
        chooseFont_actionPerformed();
      } else {
        System.out.println("No action defined yet for " + act);
      }
    }
  }

  class myMouseAdapter extends MouseAdapter {

  }

  class myMouseMotionAdapter extends MouseMotionAdapter {
  }

  /**
   * Sets the status text. While the upload dialog is open the text goes to the dialog; otherwise
   * majorMessage is shown in the status bar, followed by " => minorMessage" if minorMessage is not
   * null.
   * 
   * @param majorMessage String.
   * @param minorMessage String.
   */
  void setStatus(String majorMessage, String minorMessage) {

    // While the upload dialog exists, all status text goes to it instead of the status bar.
    if (statusDialog != null) {
      statusDialog.setText(majorMessage, minorMessage);
    } else {
      if (majorMessage == null) {
        statusBar.setText("");
      } else if (minorMessage == null) {
        statusBar.setText(majorMessage);
      } else {
        statusBar.setText(majorMessage + " => " + minorMessage);
      }
    }
  }

  // Reads the CST names and the PAA/SMT setting from the printer
  private String[] uploadCstInfo(Printer printer) {
    CstUploader cstuploader = new CstUploader(this, printer, true);
    cstuploader.addObserver(this);
    // run is called directly, so the CST upload happens on the calling thread before the names are
    // read.
    cstuploader.run();
    cstuploader.waitUntilFinished();
    paaOrSMTFiles = cstuploader.getPaaOrSMT();
    return cstuploader.getCstNames();
  }

}
