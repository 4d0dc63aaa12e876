/*
 * Shows printer menu configurations as a tree and lets the user edit, copy, hide, delete, migrate,
 * upload and download them. Data comes in from a file (openConfig) or from a printer
 * (UploadThread, MigrationThread, loadConfigs) as a PrinterConfig2 in currentConfig. Before each
 * load, backupCurrent moves the previous configuration into savedConfig, and restoreCurrent brings
 * it back when a step fails. Commands arrive through MenuActionHandler, combo box changes through
 * actionPerformed, and progress from the worker threads through update as an Observer. All of
 * these end in showStatus or in a tree rebuild through refreshAfterLoad and rebuildTree.
 * activeMenus names whichever of the two configurations the tree and combo boxes currently read
 * from.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.TempFile;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.products.Product;
import com.dalvivik.pma.products.ConnectDialog;
import com.dalvivik.pma.session.PrinterSession;
import com.dalvivik.pma.session.ControlSession;
import com.dalvivik.pma.session.ConnectionListener;
import com.dalvivik.pma.paa.LanguageFetcher;
import com.dalvivik.pma.paa.ConfigFileReader;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.h.HelpDialog;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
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
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Serves as ActionListener for the language, configuration and power-up combo boxes. It is also
 * the Observer for PrinterConfig2, ConfigDownloader and LanguageFetcher notifications, so progress
 * from background threads funnels into update and from there into showStatus.
 */
public class ConfigEditFrame extends JFrame implements ConfigConstants, ActionListener, ConnectionListener, Observer {

  /* ----- Constants ------------------------------------------------------- */

  private static final String ADV_USER_TAG = "adv_user";
  /**
   * Tag of the offline root menu; rebuildTree looks it up to build offlineTreeModel while messages
   * are being stored for the CSV export.
   */
  public static final String OFFLINE_TAG = "offline";

  /* Tree view modes */
  private static final int ALL_MODE = 0;
  private static final int ACTIVE_MODE = 1;
  private static final int OFFLINE_MODE = 2;

  /* Downloads the selected configurations to the printer */
  class DownloadThread extends Thread {
    /**
     * printer is the session the download goes to, downloadFlags the per-part selection built by
     * downloadConfigs, and observer receives the PrinterConfig2 and ConfigDownloader
     * notifications.
     */
    PrinterSession printer;
    int[] downloadFlags;
    Observer observer;
    /**
     * Initialised when the thread object is built, so it captures subdownloadEnabled before
     * downloadConfigs resets that field to true. A names-only download, or Shift pressed on the
     * subdownload menu, therefore still skips the comparison step in run.
     */
    boolean downloading = subdownloadEnabled;

    public DownloadThread(PrinterSession printer, int[] downloadFlags, Observer observer) {
      this.printer = printer;
      this.downloadFlags = downloadFlags;
      this.observer = observer;
    }

    public void run() {
      statusLabel.setText(messages.getMessage("initiatingDownload"));
      // The reconciliation step runs only when the control session is acquired and downloading is
      // set. Otherwise currentConfig is sent to the printer as it stands, and release is reached
      // on both paths.
      ControlSession csession = new ControlSession(printer);
      if ((csession.acquire()) && (downloading)) {
        // Moves currentConfig into savedConfig and leaves currentConfig null, so one of the two
        // branches below has to assign it before the downloader is created.
        backupCurrent();
        /*
         * load the new configuration into a separate object
         */
        PrinterConfig2 newConfig = new PrinterConfig2(observer);
        // When comparePrinter reports a match against savedConfig, the printer's own settings are
        // reloaded and the saved edits are merged onto them. Otherwise savedConfig itself becomes
        // currentConfig again.
        if (newConfig.comparePrinter(printer, savedConfig)) {
          try {
            reportFile = new File(reportFileName);
            FileOutputStream out = new FileOutputStream(reportFile.getPath());

            // Only sections 0 to 5 of the 17 are requested and the rest stay false, the same
            // selection that upldAll and loadConfigs use.
            boolean[] sectionsWanted = new boolean[17];
            for (int i = 0; i < 6; i++) {
              sectionsWanted[i] = true;
            }

            newConfig.loadFromPrinter(printer, sectionsWanted);
            reportWritten = true;
            // mergeFrom writes its change report into reportFileName while folding savedConfig
            // into the freshly loaded configuration; the stream is closed before the swap below.
            newConfig.mergeFrom(savedConfig, out);
            out.close();
            if (currentConfig != null) {
              currentConfig.dispose();
              currentConfig = null;
            }
            // The merged configuration replaces whatever was current; the previous one is disposed
            // first only when it is non-null.
            currentConfig = newConfig;
          } catch (IOException e) {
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
      csession.release();
      // A printer marked aborted gets no download. Otherwise a ConfigDownloader on its own thread
      // sends currentConfig with the chosen flags, and its progress returns through update into
      // handleDownloadEvent.
      if (!printer.isAborted()) {
        ConfigDownloader downloader = new ConfigDownloader(printer.getPrinterName(), currentConfig, downloadFlags, 0);
        downloader.addObserver(observer);
        new Thread(downloader).start();
      }
    }
  }

  /* Uploads the configurations from the printer */
  class UploadThread extends Thread {
    /**
     * Section selection handed to loadLanguages and downloadSections; the upldAll command sets
     * indices 0 to 5.
     */
    boolean[] flags;

    public UploadThread(boolean[] flags) {
      this.flags = flags;
    }

    public void run() {
      // Set for the whole run so the upldAll handler does not start a second upload; it is cleared
      // at the end, together with re-enabling the upldAll action.
      uploading = true;
      try {
        messages.getAction("upldAll").setEnabled(false);
        // prepareForLoad closes open editors, asks about unsaved changes with the upload wording
        // (query 2) and resets activeConfig, copySource and copyTarget. A false result means the
        // user cancelled, and nothing is loaded.
        if (prepareForLoad(false, true)) {

          // While progressDialog is set, showStatus writes into this dialog rather than into the
          // status label.
          progressDialog = new ProgressDialog(frame);

          /*
           * Since the upload may fail we backup the current configuration
           */
          backupCurrent();
          // The new configuration starts empty, and frame is passed to it as DownloadThread passes
          // its observer. savedConfig keeps the previous configuration so restoreCurrent can bring
          // it back if anything below fails.
          currentConfig = new PrinterConfig2(frame);

          // Carrying over dirty and migrated keeps an unsaved earlier state visible to later save
          // prompts, even though the configuration object is new.
          if (savedConfig != null) {
            currentConfig.dirty = savedConfig.dirty;
            currentConfig.migrated = savedConfig.migrated;
          } else {
            currentConfig.dirty = false;
            currentConfig.migrated = false;
          }

          PrinterSession printer = parent.getPrinterSession(frame);
          // Throwing here jumps to the catch below, which restores the backed-up configuration.
          if (printer == null) {
            showStatusKey(messages.getMessage("noPrinterSelected"));
            throw new Exception("No printer selected");
          }
          // When the port is not ready, a ConnectDialog is opened for the printer before any data
          // is requested.
          if (!printer.isPortReady()) {
            new ConnectDialog(frame, messages.getDialogTitle("connecting") + " [" + printer.getPrinterName() + "]", messages.getMessage("connecting"),
                printer);
          }

          // fetchLanguageList runs a LanguageFetcher synchronously on this thread, stores its
          // result code in migrationResult and returns the menu names given to the new
          // configuration.
          currentConfig.setMenuNames(fetchLanguageList(printer));
          /*
           * Register the internal paaSMTActive menu.
           */
          PmaCfgMenu m = new PmaCfgMenu("paaSMTActive", currentConfig);
          m.SetEnumeration();
          m.lInc = 3;
          currentConfig.putMenu("paaSMTActive", m);

          // Languages must load first; if they fail, the backup is restored and no sections are
          // downloaded.
          if (currentConfig.loadLanguages(printer, flags)) {
            // Cleared before downloadSections so the check after it can tell whether static rules
            // arrived with the data. If they did not, the rules are finished from the model
            // prefixes.
            currentConfig.staticRulesLoaded = false;
            boolean loadOk = currentConfig.downloadSections(printer, flags, true, true);
            PmaCfgMenu status = currentConfig.getMenu("paaSMTActive");
            // Every section slot of paaSMTActive receives the same migrationResult that the
            // language fetch produced.
            for (int i = 0; i < currentConfig.sectionUsed.length; ++i)
              status.setValue(migrationResult, i);

            if (!currentConfig.staticRulesLoaded) {
              currentConfig.rules.setPrefixes(currentConfig.getModelPrefixes());
              currentConfig.rules.finishLoad();
            }
            // Clearing sequentialMigration lets a migration run on this freshly uploaded data.
            sequentialMigration = false; // allow migration next...
            // With no file name or path, a later save command opens the save-as dialog instead of
            // writing over a previously opened file.
            fileName = null;
            filePath = null;
            setTitle(title + " [" + printer.getPrinterName() + "]");
            // top is true, so the advanced-user menus and rules are updated for the used sections.
            // combo is false, so on success refreshAfterLoad already disposes savedConfig and
            // disables the migration report.
            refreshAfterLoad(loadOk, true, false, false, false);
            if (loadOk) {
              // refreshAfterLoad may already have cleared savedConfig, so the null check prevents
              // disposing it a second time.
              if (savedConfig != null) { // be sure not to dispose a null config
                savedConfig.dispose();
                savedConfig = null;
              }
            }
          } else {
            restoreCurrent();
          }
        }
      } catch (Exception e) {
        /* something failed and we did not upload configuration data */
        restoreCurrent();

      }

      // Once the dialog is dropped, later showStatus calls fall back to the status label.
      if (progressDialog != null) {
        progressDialog.setVisible(false);
        progressDialog.dispose();
        progressDialog = null;
      }

      messages.getAction("upldAll").setEnabled(true);
      showStatus(" ", null);
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      // After an upload the tree view mode goes back to VIEW_ALL.
      viewMode = VIEW_ALL;
      uploading = false;
    }
  }

  /* Migrates the printer's running configurations */
  class MigrationThread extends Thread {

    /**
     * Section selection built by the migrate command: sections 0 to 5, plus the language sections
     * already loaded in the saved configuration.
     */
    boolean[] flags;

    public MigrationThread(boolean[] flags) {
      this.flags = flags;
    }

    public void run() {
      // res records whether the report file, the control session and the merge all succeeded.
      // While this runs, currentConfig is marked hidden, which makes MenuActionHandler refuse
      // every command except close.
      boolean res = true;
      /*
       * update menu to indicate we are migrating current configuration
       */
      currentConfig.setHidden(true);

      // Without a printer session the method falls through to restoreCurrent, which puts back the
      // configuration saved before the migration.
      PrinterSession printer = parent.getPrinterSession(frame);
      if (printer != null) {

        if (!printer.isPortReady()) {
          new ConnectDialog(frame, messages.getDialogTitle("connecting") + " [" + printer.getPrinterName() + "]", messages.getMessage("connecting"),
              printer);
        }

        // setPrinterComm gives the new, empty configuration the session it loads through.
        currentConfig.setPrinterComm(printer);

        if (currentConfig.loadLanguages(printer, flags)) {
          try {
            // The report file is opened before the control session is requested; an IOException
            // while opening or closing sets res false and leads to restoreCurrent.
            reportFile = new File(reportFileName);
            FileOutputStream out = new FileOutputStream(reportFile.getPath());

            ControlSession csession = new ControlSession(printer);
            // If the control session cannot be acquired, nothing is loaded and res becomes false.
            if (csession.acquire()) {
              currentConfig.loadFromPrinter(printer, flags);
              if (!currentConfig.staticRulesLoaded) {
                currentConfig.rules.setPrefixes(currentConfig.getModelPrefixes());
                currentConfig.rules.finishLoad();
              }
              /*
               * go thru the used configurations and update the advanced user menu
               */
              for (int i = 0; i < currentConfig.sectionUsed.length; ++i) {
                // For each section in use, the adv_user menu and an advanced rule are updated, the
                // same step refreshAfterLoad performs when top is true.
                if (currentConfig.sectionUsed[i]) {
                  currentConfig.updateAdvancedUser(currentConfig.getMenu(ADV_USER_TAG), i);
                  currentConfig.rules.addAdvancedRule(i);
                }
              }

              // setFlag is called with true and then false, the same pair refreshAfterLoad uses.
              // The merge that follows folds savedConfig, the configuration backed up by the
              // migrate command, into the freshly loaded one and writes the change report.
              currentConfig.rules.setFlag(true);
              currentConfig.rules.setFlag(false);
              /*
               * finally we merge the saved menu configuration info with the new configuration and
               * write the report of what has changed.
               */

              currentConfig.mergeFrom(savedConfig, out);
            } else {
              res = false;
            }
            // The session is released and the report stream closed on both the acquired and the
            // refused path.
            csession.release();
            out.close();

          } catch (IOException e) {
            System.out.println("Unable to open report file " + reportFile.getName());
            res = false;
          }

          if (res) { // successful, update gui
            // migrationDone is a static flag shared by every frame. sequentialMigration blocks
            // another migrate command until an upload or file open clears it.
            migrationDone = true;
            currentConfig.flagIo = true;
            sequentialMigration = true; // do not allow another migration
            // combo is true, so savedConfig survives and the migration report stays enabled, which
            // writeMigrationReport below needs for its comparison. skipExpanded is true, so the
            // tree gains the migration report node.
            refreshAfterLoad(res, false, false, true, true);
            try {
              // The report file that mergeFrom wrote is opened again and overwritten with the
              // MigrationReportWriter output; a failure is only printed, and the completion
              // message is then skipped.
              writeMigrationReport(reportFile);

              JOptionPane.showMessageDialog(frame, messages.getMessage("migrationCompleted"), messages.getDialogTitle("migComplete"),
                  JOptionPane.INFORMATION_MESSAGE);

            } catch (IOException e) {
              System.out.println("Unable to create migration report " + reportFile.getName());
            }
          } else {
            // Any failure restores the configuration that was saved before the migration began.
            restoreCurrent();
          } // end if migration worked.
        } else
          restoreCurrent();
      } else
        restoreCurrent();

      // After restoreCurrent, currentConfig is the reinstated configuration, so clearing hidden
      // here unlocks the menus after success and failure alike.
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      currentConfig.setHidden(false);
    }
  }

  /* Loads the selected language from the printer */
  class LanguageLoadThread extends Thread {

    public void run() {
      // languageLoading is static and checked by actionPerformed, so a second language selection
      // made while this runs does not start another loader thread.
      languageLoading = true;

      try {
        PrinterSession printer = parent.getPrinterSession(frame);
        // A missing session clears the flag itself and returns before any progress dialog is
        // created.
        if (printer == null) {
          showStatusKey(messages.getMessage("noPrinterSelected"));
          languageLoading = false;
          return;
        }
        if (!printer.isPortReady()) {
          new ConnectDialog(frame, messages.getDialogTitle("connecting") + " [" + printer.getPrinterName() + "]", messages.getMessage("connecting"),
              printer);
        }
        // The progress dialog receives the status text from handleConfigEvent while the language
        // section downloads.
        progressDialog = new ProgressDialog(frame, messages.getDialogTitle("loadLanguages"));

        // hasLanguage asks the printer through a throwaway configuration. Only a supported
        // language is uploaded, after which refreshTree redraws the labels in the new language.
        if (hasLanguage(printer, (String) languageBox.getSelectedItem())) {
          uploadLanguage(printer, (String) languageBox.getSelectedItem());
          refreshTree();
        } else {
          // The warning is suppressed when the printer was aborted. In either case languageBox is
          // then put back to the name of the language currently selected in currentConfig.
          if (!printer.isAborted())
            JOptionPane.showMessageDialog(null, messages.getMessage("langUnsupported"), messages.getDialogTitle("warning"),
                JOptionPane.WARNING_MESSAGE);
          /*
           * reset language selection.
           */
          languageBox.setSelectedItem(PrinterConfig2.languageCodeToName(currentConfig.languageNames[currentConfig.selectedLanguage]));
        }
      } catch (Exception ex) {
        // An exception marks the dialog as failed, with the exception text as its status.
        progressDialog.setStatus("Error uploading language", ex.toString());
        progressDialog.markFailed();
      }
      if (!progressDialog.isFinished()) {
        progressDialog.setVisible(false);
        progressDialog.dispose();
        progressDialog = null;
      }
      languageLoading = false;
    }
  }

  /* ----- Static Members -------------------------------------------------- */
  /* resource strings of the editor */
  public static MessageBundle messages = new MessageBundle('e', "com.dalvivik.pma.resources.ConfigEdit");
  /**
   * Set by applyFont once a font has been applied to the tree renderer; it is static, so it is
   * shared by every frame.
   */
  public static boolean renderChanged = false;

  /* ----- Instance Members ------------------------------------------------ */
  /* title string from properties */
  private String title = null;
  /* cfg file name */
  private String fileName = null;
  /**
   * A non-null filePath lets the save command write straight to that file. openConfig and a
   * cfg-format save set both fields, and uploads clear them.
   */
  private String filePath = null;
  /* location of config report */
  private String reportFileName = "cfgConvRpt.txt";
  /**
   * Set from reportFileName when a download or migration writes its change report, and passed to
   * the migration report dialogs.
   */
  private File reportFile;
  /* parent Product object */
  public Product parent = null;
  /* flag for Language selection */
  static boolean languageLoading = false;
  /* flag for upload multiple configs */
  static boolean uploading = false;
  /* flag for a successful migration */
  public static boolean migrationDone = false;

  private boolean modified = false;

  /* Flag indicating a user is editing a factory configurations. */
  protected boolean factoryEditMode = false;

  /* flags indicating which menu configuration is being used */
  public int activeConfig = 0; /* 0 = factory default , 1..8 = user config */

  private JScrollPane scrollPane = null;
  /**
   * Built at field initialisation with this frame; refreshAfterLoad puts it into the scroll pane
   * in place of noConfigLabel.
   */
  private ConfigTree menuTree = new ConfigTree(this);
  /**
   * Replaced on each rebuildTree call and null until the first load, which is why refreshTree and
   * refreshNode check it.
   */
  private DefaultTreeModel treeModel = null;

  /* config currently being viewed/editted */
  protected PrinterConfig2 currentConfig = null;

  /**
   * Previous configuration, kept by backupCurrent during a load, download or migration.
   * restoreCurrent reinstates it, and the removed and original view modes display it.
   */
  private PrinterConfig2 savedConfig = null;
  /**
   * Configuration that the tree, labels and combo boxes read from. rebuildTree points it at
   * currentConfig for the all, migrated and modified views, and at savedConfig otherwise.
   */
  private PrinterConfig2 activeMenus = null;

  /*
   * JComboBox, copyFrom and copyTo, have constants to differentiate between factory default,
   * defined configs 1..8, base
   */
  private JComboBox languageBox = new JComboBox();
  private JComboBox configBox = new JComboBox();
  /**
   * copySource indexes copyFromNames (0 factory, 1 to 8 user, 9 base); copyTarget is -1 until
   * copyMenus records a target.
   */
  int copySource = 0;
  int copyTarget = -1;
  /**
   * Rows follow copyToNames: row 0 is "existing" and row r is configuration r - 1. So row 3 stores
   * powerUpNum 2, and row 0 stores -1.
   */
  private JComboBox powerUpBox = new JComboBox();

  private JMenuBar menuBar;
  private JComboBox fontFamilyBox = new JComboBox();
  /**
   * fontSizeBox starts at index 2, which is "12".
   */
  private final String[] fontSizes = { "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" };
  private JComboBox fontSizeBox = new JComboBox(fontSizes);

  private JToolBar toolBar;

  private JLabel statusLabel = new JLabel(" ");

  /**
   * Eight characters from the current Product, used in pairs by handleKeyAction: 0 and 1 hide, 2
   * and 3 unhide, 4 and 5 move up, 6 and 7 move down.
   */
  private char[] menuKeys;
  /**
   * Ten entries indexed by configuration number. copyToNames holds the same names shifted one
   * place by its leading "existing" entry, and updateCopyMenuItems rewrites both for
   * configurations 1 to 8.
   */
  private String[] copyFromNames;
  private String[] copyToNames;
  private JLabel noConfigLabel;
  String menuHeader = "*     Menu Path/Name                                                            *";
  /**
   * Restored by actionPerformed when a power-up row naming an unused configuration is picked.
   */
  private int lastTreeRow = 0; // last accepted row of the power up box
  private boolean treeFlag = false;
  private ConfigEditFrame frame;
  private boolean reportWritten = true;
  /**
   * Set after a successful migration so the migrate command will not run twice on the same data;
   * uploads and file opens clear it.
   */
  private boolean sequentialMigration = false;

  /* cmd flag to control adding hidden menus to tree. */
  private boolean showAllMenus = true;
  /**
   * Cleared by Shift on the subdownload menu or by a names-only download, and reset by
   * downloadConfigs once its thread has been built. DownloadThread copies the value when it is
   * constructed.
   */
  private boolean subdownloadEnabled = true;
  private boolean expandedView = true;

  /* View Mode Constants */
  final static int VIEW_ALL = 0;
  final static int VIEW_MIGRATED = 1;
  final static int VIEW_MODIFIED = 2;
  final static int VIEW_REMOVED = 3;
  final static int VIEW_ORIGINAL = 4;

  /**
   * Chooses which configuration rebuildTree shows and which suffix updateTitle adds.
   */
  private int viewMode = VIEW_ALL;

  /**
   * Synthetic report_warnings menu added under save_menu when the tree is built with skipExpanded.
   * The previous one is disposed on each such rebuild and in dispose.
   */
  private PmaCfgMenu warningsMenu;

  private ProgressDialog progressDialog = null;
  /**
   * Result code of the last LanguageFetcher, copied into every section of the paaSMTActive menu.
   */
  private int migrationResult;

  /**
   * When set, editMenu prints the edited menu, its children and their access flags to standard
   * output.
   */
  private boolean debugOutput = true;

  /* ----- Class Members --------------------------------------------------- */

  /* Glass pane mouse handler. */
  class MouseHandler extends MouseAdapter {
  }

  /* Glass pane mouse motion handler. */
  class MouseMotionHandler extends MouseMotionAdapter {
  }

  /* ConfigEditor menubar event handler */
  class MenuActionHandler extends AbstractAction {
    /**
     * The command string becomes the action's NAME, which actionPerformed reads back to pick a
     * branch, so one handler class serves every registered command.
     */
    public MenuActionHandler(String cmd) {
      super(cmd);
    }

    public void actionPerformed(ActionEvent event) {
      String cmd = getValue(NAME).toString();

      // While a migration runs the configuration is hidden, and every command except close only
      // produces a warning.
      if ((currentConfig != null) && (currentConfig.isHidden()) && (!cmd.equals("close"))) {
        JOptionPane.showMessageDialog(null, messages.getMessage("migrationIP"), messages.getDialogTitle("migrationIP"),
            JOptionPane.WARNING_MESSAGE);
        return;
      }

      if (cmd.equals("open")) {
        // Query 1 selects the "save before open" wording in confirmSaveChanges.
        if (confirmSaveChanges(true, 1))
          openConfig();
      } else if (cmd.equals("save")) {
        // Without a remembered path, save behaves like save-as.
        if (filePath == null) {
          saveConfig();
          return;
        }

        // The combo selections are copied into the configuration first, so the file records the
        // displayed language, configuration and power-up choice.
        copyComboSelections();

        try {
          currentConfig.saveToFile(new File(filePath));
          currentConfig.dirty = false;
          currentConfig.migrated = false;
        } catch (IOException e) {
          JOptionPane.showMessageDialog(frame, messages.getMessage("saveFailed") + " - " + e.getMessage(), messages.getDialogTitle("error"),
              JOptionPane.ERROR_MESSAGE);
        }
      } else if (cmd.equals("saveas")) {
        saveConfig();
      } else if (cmd.equals("close")) {
        closeWindow();
      } else if (cmd.startsWith("copyFrom")) {
        handleCopyFrom(cmd);
      } else if (cmd.startsWith("copyTo")) {
        handleCopyTo(cmd);
      } else if (cmd.startsWith("delete")) {
        handleDelete(cmd);
      } else if (cmd.equals("names")) {
        showNames();
      } else if (cmd.equals("migrateHelp")) {
        showMigrateHelp();
      } else if (cmd.equals("migReport")) {
        showMigReport();
      } else if (cmd.equals("factoryEdit")) {
        toggleFactoryEdit();
      } else if (cmd.equals("expandTree")) {
        expandAll();
        expandedView = true;
        updateTitle();
      } else if (cmd.equals("collapseTree")) {
        collapseAll();
        expandedView = false;
        updateTitle();
      } else if (cmd.equals("migMenus")) {
        // The view commands differ only in their refreshAfterLoad flags. migMenus shows every
        // state plus the report node, and modMenus drops state-0 menus but keeps the report node.
        // origMenus shows savedConfig in full, and removedMenus shows savedConfig without state-0
        // menus.
        viewMode = VIEW_MIGRATED;
        expandedView = false;
        refreshAfterLoad(true, false, false, true, true);
        updateTitle();
      } else if (cmd.equals("modMenus")) {
        viewMode = VIEW_MODIFIED;
        expandedView = false;
        refreshAfterLoad(true, false, true, true, true);
        updateTitle();
      } else if (cmd.equals("origMenus")) {
        viewMode = VIEW_ORIGINAL;
        expandedView = false;
        refreshAfterLoad(true, false, false, false, true);
        updateTitle();
      } else if (cmd.equals("removedMenus")) {
        viewMode = VIEW_REMOVED;
        expandedView = false;
        refreshAfterLoad(true, false, true, false, true);
        updateTitle();
      } else if (cmd.equals("refreshTree")) {
        refreshTree();
      } else if (cmd.equals("angledLines") || cmd.equals("horizLines") || cmd.equals("noLines")) {
        setLineStyle(cmd);
      } else if (cmd.equals("jcbTags")) {
        syncTagsProperty();
      } else if (cmd.equals("jcbHidden")) {
        syncHiddenProperty();
      } else if (cmd.equals("jcbSummary")) {
        syncSummaryProperty();
      } else if (cmd.equals("storeMsgs")) {
        startStoreMessages();
      } else if (cmd.startsWith("hide")) {
        handleHideCommand(cmd);
      } else if (cmd.startsWith("unhide")) {
        handleHideCommand(cmd);
      } else if (cmd.startsWith("downld")) {
        downloadConfigs(cmd);
      } else if (cmd.equals("upldAll")) {
        // Sections 0 to 5 are requested; the command is ignored while another upload is still
        // running.
        boolean[] sectionsWanted = new boolean[17];
        for (int i = 0; i < 6; i++) {
          sectionsWanted[i] = true;
        }
        if (!uploading) {
          new UploadThread(sectionsWanted).start();
        }
      } else if (cmd.equals("migrate")) {
        // After a successful migration this command is refused until new data is uploaded or
        // opened.
        if (sequentialMigration) {
          JOptionPane.showMessageDialog(null, messages.getMessage("sequentialMigrations"), messages.getDialogTitle("seqMigrations"),
              JOptionPane.WARNING_MESSAGE);
          return;
        }
        int i = JOptionPane.showConfirmDialog(null, messages.getMessage("checkRunMigration"), messages.getDialogTitle("runMigration"),
            JOptionPane.YES_NO_OPTION);
        if (i == JOptionPane.YES_OPTION) {
          // The current configuration becomes the backup, and an empty PrinterConfig2 takes its
          // place for the migration thread to fill. If starting the thread throws, the backup is
          // restored and unlocked.
          backupCurrent();
          currentConfig = new PrinterConfig2(frame);

          boolean[] sectionsWanted = new boolean[17];
          for (i = 0; i < 6; i++)
            sectionsWanted[i] = true;

          // only update loaded languages
          String[] names = savedConfig.getLanguageNames();
          // Language name i, counted from 1, maps to flag i + 5 and is set only when the saved
          // configuration has that language loaded. For example, names[2] loaded gives
          // sectionsWanted[7] true.
          for (i = 1; i < names.length; ++i) {
            int lang = savedConfig.indexOfLanguageCode(names[i]);
            if (savedConfig.languageLoaded[lang]) {
              sectionsWanted[i + 5] = true;
            } else {
              sectionsWanted[i + 5] = false;
            }
          }

          try {
            (new MigrationThread(sectionsWanted)).start();
          } catch (Exception exception) {
            restoreCurrent();
            currentConfig.setHidden(false);
            sequentialMigration = false;
          }
        }
      } else if (cmd.equals("choose_font")) {
        applyFont();
      } else
        System.out.println("No action defined yet for " + cmd);
    }

  }// end MenuActionHandler

  /* ----- Constructors ---------------------------------------------------- */
  /**
   * Create the ConfigEditor GUI.
   */
  public ConfigEditFrame(Product parent) {
    /* obtain resource strings */
    title = messages.getText("Title");

    setTitle(title);
    this.parent = parent;

    // Initial labels; updateCopyMenuItems later replaces entries 1 to 8 with the configuration
    // names from the loaded data.
    copyFromNames = new String[] { messages.getString("factory"), " 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 ",
        messages.getString("base") };

    copyToNames = new String[] { messages.getString("existing"), messages.getString("factory"), " 1 ", " 2 ", " 3 ", " 4 ", " 5 ", " 6 ", " 7 ", " 8 " };

    // menuKeys come from whichever product is current when the frame is built.
    menuKeys = Product.current().menuKeys;

    initUI();
    frame = this; // now safe to use
  }

  /* ----- Private Methods ------------------------------------------------- */

  private boolean prepareForLoad(boolean deleteAll, boolean confirm) {
    boolean res = true;
    int query = 1;

    if (currentConfig != null) {
      // Open menu editors are closed before the question is asked, even if the user then cancels.
      currentConfig.closeEditors();
    }
    // Query 1 (open wording) is used when deleteAll is true and 2 (upload wording) otherwise;
    // confirmSaveChanges turns the number into prompt text.
    if (deleteAll == false) {
      query = 2;
    }

    if (!confirmSaveChanges(confirm, query))
      return false;

    // Indices return to the factory column with no copy target, and a wait cursor appears;
    // refreshAfterLoad, or openConfig when the chooser is cancelled, restores the default cursor.
    activeConfig = 0;
    copySource = 0;
    copyTarget = -1;
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    return res;
  }

  /**
   * On success activeMenus is pointed at currentConfig, offline menus are made editable and
   * advanced-user data is refreshed when top is set. The tree is then rebuilt with the two skip
   * flags and editing is enabled. combo false means a fresh load, so the migration report is
   * disabled and savedConfig disposed; combo true keeps both for the comparison views. On failure
   * restoreCurrent brings back the backup.
   */
  private void refreshAfterLoad(boolean success, boolean top, boolean skipCollapsed, boolean skipExpanded, boolean combo) {
    if (success) {
      activeMenus = currentConfig;
      markMenusEditable();
      if (top) {
        /*
         * this checks which configurations are being used so we can update the ghosted advanced menu
         * fields
         */
        for (int i = 0; i < currentConfig.sectionUsed.length; ++i) {
          if (currentConfig.sectionUsed[i]) {
            currentConfig.updateAdvancedUser(currentConfig.getMenu("adv_user"), i);
            currentConfig.rules.addAdvancedRule(i);
          }
        }
        currentConfig.rules.setFlag(true);
        currentConfig.rules.setFlag(false);
      }
      // rebuildTree may repoint activeMenus at savedConfig for the original and removed views
      // before the labels and combos below read from it.
      rebuildTree(skipCollapsed, skipExpanded);
      // Setting the viewport replaces the "no configuration" label with the tree on the first
      // successful load.
      scrollPane.setViewportView(menuTree);
      setEditingEnabled(true);
      if (!combo) {
        setMigReportEnabled(false);
      }

      // Labels, copy source and language box are refreshed for configuration 0, so after any load
      // the copy source is factory.
      updateLabels(0);
      updateCopyFrom(0);
      updateLanguageBox(0);

      if (savedConfig != null && combo == false) {
        savedConfig.dispose();
        savedConfig = null;
      }
    } else {
      restoreCurrent();
    }
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  private String[] fetchLanguageList(PrinterSession printer) {
    // run is called directly rather than on a new thread. The fetch therefore completes, with its
    // FetchStatus notifications reaching showFetchStatus, before finish and the result code are
    // read.
    LanguageFetcher fetcher = new LanguageFetcher(this, printer, true);
    fetcher.addObserver(this);
    fetcher.run();

    fetcher.finish();
    migrationResult = fetcher.getResultCode();
    return fetcher.getMenuNames();
  }

  /**
   * Implements the Observer interface.
   */
  public void update(Observable o, Object arg) {
    // Dispatch depends on the type of the notifying Observable; notifications from any other
    // source are ignored.
    if (o instanceof PrinterConfig2) {
      handleConfigEvent((PrinterConfig2) o, arg);
    } else if (o instanceof ConfigDownloader) {
      handleDownloadEvent((ConfigDownloader) o);
    } else if (o instanceof LanguageFetcher) {
      showFetchStatus((LanguageFetcher.FetchStatus) arg);
    }
  }

  /**
   * Sets the progress dialog message text for a status code. Codes 101 to 103 and codes below 100
   * show the upload message, other codes show the status message.
   */
  private void showFetchStatus(LanguageFetcher.FetchStatus status) {
    int code = status.getCode();
    // For example, code 102 falls through to the upload text, code 100 or 150 shows its own
    // message, and code 42 also shows the upload text.
    if (code >= 100) {
      switch (code) {
      case 101:
      case 102:
      case 103:
        break;
      default:
        showStatus(status.getMessage(), null);
        return;
      }
    }
    showStatus(messages.getMessage("uploadingCstInfo"), null);
  }

  /**
   * Handles Configuration event. Uses the data string to determine what information is being
   * passed.
   */
  private void handleConfigEvent(PrinterConfig2 config, Object arg) {
    // The kind of notification is encoded in the suffix of getType: "msg" is plain status, "cmd"
    // is a command, and "both" is a command carrying a status message.
    String type = config.getType();
    if (type.endsWith("msg")) {
      showStatus(config.getMessage(0), null);
    } else if (type.endsWith("cmd")) {
      String command = config.getCommand();
      if (command.equals("toggle_menus")) {
        /* this notification tells us to enable menu report option only */
        setMigReportEnabled(true);
      } else if (command.equals("show")) {
        rebuildTree(false, true);
      } else if (command.equals("update_labels")) {
        // arg is cast to Integer and passed to updateLabels as the configuration number.
        updateLabels(((Integer) arg).intValue());
      }
    } else if (type.endsWith("both")) {
      String command = config.getCommand();
      if (command.equals("received")) {
        // migrationMode selects the label. uploadLanguage sets 1 and hasLanguage sets 2 during
        // their loads, and 0 is the resting value; a value outside 0 to 3 shows nothing.
        switch (config.migrationMode) {
        case 0:
          showStatus(messages.getString("uploadConfigs"), config.getMessage(0));
          break;
        case 1:
          showStatus(messages.getString("uploadLang"), config.getMessage(0));
          break;
        case 2:
          showStatus(messages.getString("verifyLangs"), config.getMessage(0));
          break;
        case 3:
          showStatus(messages.getString("checkForMigration"), config.getMessage(0));
          break;
        }
      } else if (command.equals("complete")) {
        showStatus(config.getMessage(0), null);
      }
    }
  }

  void showStatusKey(String key) {
    // When the bundle has no entry, the key itself is displayed, so callers may pass text that is
    // already readable.
    String text = messages.getString(key);
    if (text == null)
      text = key; // use key if no value
    showStatus(text, null);
  }

  /**
   * Handle events for download configs. If the message key is defined in local messages use that,
   * else just send ConfigDownloader message.
   */
  private void handleDownloadEvent(final ConfigDownloader downloadEvent) {
    // Keys are matched exactly; any other key shows the downloader's first argument as plain
    // status.
    if (downloadEvent.statusKey.equals("downloadConfig:cstInfo")) {
      showStatus(messages.getMessage("uploadingCstInfo"), null);
    } else if (downloadEvent.statusKey.equals("downloadConfig:cstWarning")) {
      // The warning dialog is shown from a separate thread so the modal dialog does not hold up
      // the downloader's notifying thread. The error case below shows its dialog on that thread,
      // which waits until the dialog is dismissed.
      new Thread() {
        public void run() {
          // show the status message and the warning dialog
          String msg = downloadEvent.getArg(1);
          showStatusKey(msg);
          msg += "\n\n" + downloadEvent.getArg(0);
          JOptionPane.showMessageDialog(ConfigEditFrame.this, msg, messages.getDialogTitle("warning"), JOptionPane.WARNING_MESSAGE);
        };
      }.start();

    } else if (downloadEvent.statusKey.equals("downloadConfig:cstError")) {
      String msg = downloadEvent.getArg(1);
      showStatusKey(msg);
      msg += "\n\n" + downloadEvent.getArg(0);
      JOptionPane.showMessageDialog(this, msg, messages.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
    } else {
      showStatus(downloadEvent.getArg(0), null);
    }
  }

  /* Recursively add menus to tree */
  private void buildMenuTree(ConfigTreeNode root, boolean collapsed, boolean expanded) {
    // The menu held by root is the parent whose children become child nodes; collapsed and
    // expanded are the skip flags rebuildTree received.
    PmaCfgMenu parent = (PmaCfgMenu) root.getUserObject();
    ConfigTreeNode node;
    PmaCfgMenu menu;
    MenuState m;
    int index = 0;
    int insert = 0;
    int state;

    if (parent != null) {
      // Only the save_menu root gets the report node, and only when expanded is set, as migMenus,
      // modMenus and the post-migration refresh request.
      if (parent.getTag().equals("save_menu") && expanded) {
        /*
         * After the migration we display a summary node with no children that the user can edit to
         * get a report window.
         */
        if (warningsMenu != null)
          warningsMenu.dispose();
        // The previous report menu is disposed before this one replaces it.
        warningsMenu = new PmaCfgMenu("report_warnings", activeMenus);
        m = new MenuState(warningsMenu);
        m.setTag("save_menu");
        // Type 6 is what editSelected tests for in order to open the migration report instead of a
        // menu editor.
        m.setType(6);
        m.setMessage("Double click to view migration settings report ");
        warningsMenu.states.add(m);
        // Every language slot gets the same label, so the node reads the same whichever language
        // is selected.
        for (int k = 0; k < warningsMenu.pchMessage.length; ++k) {
          warningsMenu.pchMessage[k] = "Migration Report";
        }
        /*
         * build node
         */
        node = new ConfigTreeNode(warningsMenu);
        // addNode records the tree node on its menu, so refreshMenuNodes can later redraw every
        // node that shows that menu.
        parent.addNode(node);
        // insert counts positions under root, so the report node lands at index 0 and the children
        // follow in order.
        treeModel.insertNodeInto(node, root, insert++);
      }

      if (parent.children != null) {
        for (int i = 0; i < parent.children.size(); ++i) {
          index = 0;
          menu = (PmaCfgMenu) parent.children.elementAt(i);

          // Null entries and feature menus are skipped entirely, along with their subtrees.
          if (menu == null || menu.fFeature)
            continue;

          // A child is considered only when it is editable and has a name in the first language
          // slot.
          if ((menu != null) && (menu.isEditableMenu()) && (menu.pchMessage[0] != null)) {

            state = PrinterConfig2.getStateType(parent, menu);
            // State type 10 is never shown, and with collapsed set, state type 0 is dropped as
            // well. For example, modMenus passes collapsed true, so only states other than 0 and
            // 10 appear.
            if (((!collapsed) || (state != 0)) && (state != 10)) {
              // When showAllMenus is false, a menu whose fAccess value for its active
              // configuration has either bit of 0x90 set is left out, together with its subtree.
              if (showAllMenus || (menu.fAccess[menu.getActiveCfg()] & 0x90) == 0) {
                node = new ConfigTreeNode(menu);
                parent.addNode(node);
                treeModel.insertNodeInto(node, root, insert++);
                // Recursion reaches grandchildren only through menus that passed every filter
                // above.
                if (menu.hasChildren()) {
                  buildMenuTree(node, collapsed, expanded);
                }
              }
            }
          }
        }
      }
    }
  }

  /* Adds all the offline nodes */
  private void addOfflineNodes(ConfigTreeNode node) {
    // Mirrors buildMenuTree without its filters: every child that has a first-language name is
    // added under node in offlineTreeModel, which saveMessagesCsv later walks.
    ConfigTreeNode child;
    PmaCfgMenu parent = (PmaCfgMenu) node.getUserObject();
    PmaCfgMenu menu;
    int insert = 0;

    if (parent != null) {
      if (parent.children != null) {
        for (int i = 0; i < parent.children.size(); ++i) {
          menu = (PmaCfgMenu) parent.children.elementAt(i);
          if ((menu != null) && (menu.pchMessage[0] != null)) {
            child = new ConfigTreeNode(menu);
            parent.addNode(child);
            offlineTreeModel.insertNodeInto(child, node, insert++);
            if (menu.hasChildren()) {
              addOfflineNodes(child);
            }
          }
        }
      }
    }
  }

  /* Reloads menus from current config file activeMenus */
  private void rebuildTree(boolean collapsed, boolean expanded) {
    // The all, migrated and modified views show the current configuration; the original and
    // removed views show the backup in savedConfig.
    if (viewMode == VIEW_ALL || viewMode == VIEW_MIGRATED || viewMode == VIEW_MODIFIED) {
      activeMenus = currentConfig;
    } else {
      activeMenus = savedConfig;
    }

    // The save_menu menu becomes the root; its node is the tree root, which hideSelected leaves
    // alone.
    PmaCfgMenu root = getMenu("save_menu", true); // new menu
    ConfigTreeNode sRoot = new ConfigTreeNode(root);

    treeModel = new DefaultTreeModel(sRoot);
    buildMenuTree(sRoot, collapsed, expanded);
    menuTree.setModel(treeModel);
    menuTree.setCellRenderer(new ConfigTreeCellRenderer());
    menuTree.putClientProperty("JTree.lineStyle", "Angled");
    // Selecting the root leaves a selection path, so the hide commands and key actions have a node
    // to act on right after a rebuild.
    menuTree.setSelectionPath(new TreePath(sRoot.getPath()));

    // A JTree's renderer tooltips only appear once the tree is registered with the shared
    // ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(menuTree);

    // if we are collecing messages, collect for offline menus also
    if (storingMessages) {
      // A second, unfiltered model is built from the offline menu only while messages are being
      // stored.
      root = getMenu(OFFLINE_TAG, true); // new menu
      sRoot = new ConfigTreeNode(root);

      offlineTreeModel = new DefaultTreeModel(sRoot);
      addOfflineNodes(sRoot);
    }
    // endif collect offline messages
  }

  private void markChildrenEditable(PmaCfgMenu parent) {
    int index = 0;
    PmaCfgMenu child;

    // getChild is called with increasing indices until it returns null, and each child is made
    // editable before its own subtree, depth first.
    while ((child = parent.getChild(index++)) != null) {
      child.fEditable = true;
      if (child.hasChildren()) {
        markChildrenEditable(child);
      }
    }
  }

  private void markMenusEditable() {
    PmaCfgMenu m;
    // Each OFFLINE_KEYS menu found in activeMenus is made editable together with its whole
    // subtree; keys with no menu are skipped.
    for (int i = 0; i < OFFLINE_KEYS.length; ++i) {
      m = getMenu(OFFLINE_KEYS[i], false);
      if (m != null) {
        m.fEditable = true;
        markChildrenEditable(m);
      }
    }
  }

  /**
   * Gets a PmaCfgMenu based on the tag provided from the active menus.
   */
  public PmaCfgMenu getMenu(final String tag, boolean adjust) {
    // The lookup uses activeMenus, so in the original and removed views it returns menus of the
    // saved configuration.
    return PmaCfgMenu.getMenu(tag, activeMenus, adjust);
  }

  /* Find a good spot for a dialog box. */
  public Point findFreePosition(Dimension size) {
    // Tries points along diagonals that start at (x, 0) and step 50 right and 50 down while the
    // dialog still fits on screen. Each new diagonal starts 33 pixels further right (50 * 2 / 3 in
    // integer arithmetic). For example, a 400x300 dialog on a 1024x768 screen tries y = 0, 50, up
    // to 450 on the first diagonal, since 500 + 300 reaches 768.
    int x = 0;
    int y;
    Dimension step = new Dimension(50, 50);
    Point target = new Point(0, 0);
    Point rval;
    boolean freePos;
    Enumeration enumeration;
    PmaCfgMenu tmp;
    Point location;
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    while (true) {
      target.x = x;
      target.y = 0;
      while (target.x + size.width < screenSize.width && target.y + size.height < screenSize.height) {
        freePos = true;

        /*
         * Check whether an open menu dialog already occupies this spot.
         */
        enumeration = currentConfig.getMenus();
        while (enumeration.hasMoreElements()) {
          tmp = (PmaCfgMenu) enumeration.nextElement();
          // Only menus with an open editor window are compared, and a point counts as taken only
          // when an editor's top-left corner matches it exactly.
          if (tmp.eMenu != null) {
            location = tmp.eMenu.getLocation();
            if (location.x == target.x && location.y == target.y) {
              freePos = false;
            }
          }
        }

        if (freePos) {
          rval = target;
          return rval;
        }

        target.x += step.width;
        target.y += step.height;
      }
      // Once a diagonal's start x leaves no room for the width, the search stops and returns
      // target as the last step left it.
      if (x + size.width >= screenSize.width) {
        rval = target;
        return rval;
      }
      x += step.width * 2 / 3;
    }
  }

  /**
   * Uploads a single language and merges it with the converted configs.
   */
  public void uploadLanguage(PrinterSession printer, String lang) {
    // Only that language's own section, flag 5 + index, is requested.
    int index = currentConfig.indexOfLanguage(lang);
    boolean[] sectionsWanted = new boolean[17];
    sectionsWanted[5 + index] = true;

    // migrationMode 1 makes handleConfigEvent label the progress as a language upload; it returns
    // to 0 at the end whatever the outcome.
    currentConfig.migrationMode = 1;

    if (currentConfig.downloadSections(printer, sectionsWanted, true, true)) {

      // On success the dynamic rules are refreshed and both the combo and selectedLanguage switch
      // to the new language. On failure an error is shown and the combo reverts to the previously
      // selected language.
      currentConfig.rules.setFlag(false); // update dynamic rules
      languageBox.setSelectedItem(lang);
      currentConfig.selectedLanguage = index;
    } else {
      JOptionPane.showMessageDialog(this, messages.getMessage("uploadFailed"), messages.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
      languageBox.setSelectedItem(PrinterConfig2.languageCodeToName(currentConfig.languageNames[currentConfig.selectedLanguage]));
    }

    currentConfig.migrationMode = 0;
  }

  /* Returns true if printer supports provided language . */
  private boolean hasLanguage(PrinterSession printer, String language) {
    boolean hasLang = false;

    // A separate configuration in mode 2 is used only to read the printer's language list, so
    // currentConfig is left untouched and progress is labelled as language verification.
    PrinterConfig2 testLangs = new PrinterConfig2(this);
    testLangs.migrationMode = 2;

    if (testLangs.loadIfReady(printer)) {
      String[] langs = testLangs.getLanguageNames();
      for (int i = 0; i < langs.length; ++i) {
        // The printer's list holds language codes, so the displayed name is converted with
        // languageNameToCode before the comparison.
        if (langs[i].equals(PrinterConfig2.languageNameToCode(language))) {
          hasLang = true;
          break;
        }
      }
    }

    testLangs.migrationMode = 0;
    return hasLang;
  }

  public boolean isConfigEnabled(int cfg) {
    // 0 (factory) and 9 (base) are always available and 1 to 8 depend on sectionUsed; anything
    // else, such as -1 from an empty selection, is rejected.
    if (cfg < 0 || cfg > 9)
      return false;
    if (cfg == 0 || cfg == 9)
      return true;
    return currentConfig.sectionUsed[cfg];
  }

  /* Runs thru all menu items and sets the active config for their field. */
  public boolean selectConfig(int cfg) {
    boolean res = false;
    PmaCfgMenu e;
    Enumeration enumeration;

    // Returns true when the request is refused, which happens for a user configuration 1 to 8 that
    // is not in use; the caller then resets configBox to activeConfig. Otherwise every menu of
    // activeMenus switches to the new column and false is returned.
    if (cfg > 0 && cfg < 9 && activeMenus.sectionUsed[cfg] == false)
      res = true;
    else {
      activeConfig = cfg;

      /*
       * Set new active config.
       */
      enumeration = activeMenus.getMenus();
      while (enumeration.hasMoreElements()) {
        ((PmaCfgMenu) enumeration.nextElement()).setActiveCfg(cfg);
      }

    }
    return res;
  }

  /*
   * If glassPane is visble then mouse and keyboard events are ignored.
   */
  public void setEnabled(boolean b) {
    // Overrides JFrame.setEnabled: the frame itself stays enabled, and a visible glass pane with a
    // wait cursor blocks input instead.
    getGlassPane().setVisible(!b);
    getGlassPane().setCursor(new Cursor(b ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
  }

  /* Update the Language drop down box */
  public void updateLanguageBox(int cfg) {
    String names[];
    String name;

    // The listener is detached while items are replaced. Adding and selecting items fires action
    // events, which would otherwise reach actionPerformed and trigger a language change.
    languageBox.removeActionListener(this);
    if (languageBox.getItemCount() > 0) {
      languageBox.removeAllItems();
    }

    names = activeMenus.getLanguageNames();
    for (int i = 0; i < names.length; i++) {
      // loadStatus 2, set when openConfig falls back to readConfigSynchronized, lists only
      // languages marked as loaded; otherwise every language name is listed.
      if (activeMenus.loadStatus == 2) {
        if (activeMenus.languageLoaded[i]) {
          languageBox.addItem(PrinterConfig2.languageCodeToName(names[i]));
        }
      } else {
        languageBox.addItem(PrinterConfig2.languageCodeToName(names[i]));
      }
    }

    // Callers pass 0, so the selected language is restored whenever the box holds at least one
    // item.
    if (languageBox.getItemCount() > cfg) {
      name = names[activeMenus.selectedLanguage];
      languageBox.setSelectedItem(PrinterConfig2.languageCodeToName(name));
    }
    languageBox.addActionListener(this);
  }

  /* Update copy menu items */
  private void updateCopyMenuItems(int cfg) {

    JMenuItem item;
    String copyName;
    String name;
    boolean enabled = true;

    /*
     * Based on config enablement, the name of the config is either displayed in brackets ([x]) or
     * just "x".
     */
    name = null;
    // Configuration cfg uses getConfigName(cfg - 1). An unused configuration is shown in brackets,
    // and its copy-from, delete and download items are disabled while copy-to stays enabled. For
    // example, unused configuration 3 named X appears as "[X]".
    if (activeMenus.sectionUsed[cfg]) {
      name = activeMenus.getConfigName(cfg - 1);
    } else {
      name = new String("[" + activeMenus.getConfigName(cfg - 1) + "]");
      enabled = false;
    }
    copyFromNames[cfg] = name;
    // copyToNames has "existing" at index 0, so configuration cfg sits at cfg + 1.
    copyToNames[cfg + 1] = name;
    copyName = name;

    item = MessageBundle.findMenuItem(menuBar, "copyFrom" + cfg);
    item.setText(copyName);
    item.setEnabled(enabled);

    item = MessageBundle.findMenuItem(menuBar, "copyTo" + cfg);
    item.setText(copyName);

    item = MessageBundle.findMenuItem(menuBar, "delete" + cfg);
    item.setText(copyName);
    item.setEnabled(enabled);

    item = MessageBundle.findMenuItem(menuBar, "downld" + cfg);
    item.setText(copyName);
    item.setEnabled(enabled);

  }

  /* Update property control labels */
  public void updateLabels(int cfg) {
    PmaCfgMenu menu;
    Enumeration enumeration;

    enumeration = activeMenus.getMenus();

    // Menu item names for 1 to 8 are refreshed first, because updateConfigControls copies
    // copyFromNames and copyToNames into the combo boxes.
    for (int i = 1; i <= 8; ++i) {
      updateCopyMenuItems(i);
    }

    updateConfigControls();

    while (enumeration.hasMoreElements()) {
      menu = (PmaCfgMenu) enumeration.nextElement();
      if (menu.eMenu != null) {
        // With cfg 0 each open editor just refreshes; otherwise it is switched to configuration
        // cfg.
        if (cfg == 0) {
          menu.eMenu.refresh();
        } else {
          menu.eMenu.setCfg(cfg);
        }
      }
    }
  }

  /* Control property label actions */
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    int row = 0;

    if (source == configBox) {
      // An empty box is ignored, and a refused selection is reverted before the tree is redrawn.
      if (configBox.getItemCount() > 0) {
        if (selectConfig(configBox.getSelectedIndex()))
          configBox.setSelectedIndex(activeConfig);
        refreshTree();
      }
    } else if (source == languageBox) {

      String newLang = (String) languageBox.getSelectedItem();
      int index = activeMenus.indexOfLanguage(newLang);

      // After a readConfigSynchronized load (loadStatus 2) only loaded languages are listed, so
      // the choice is applied directly. Otherwise an unloaded language starts a LanguageLoadThread
      // unless one is already running, and a loaded one is applied at once.
      if (activeMenus.loadStatus == 2) {
        languageBox.setSelectedItem(newLang);
        activeMenus.selectedLanguage = index;
        refreshTree();
      } else if (!activeMenus.languageLoaded[index]) {
        if (languageLoading == false) {
          (new LanguageLoadThread()).start();
        }
      } else {
        languageBox.setSelectedItem(newLang);
        activeMenus.selectedLanguage = index;
        refreshTree();
      }
    } else if (source == powerUpBox) {
      // updateConfigControls disables the box while refilling it, so the selection events fired
      // during the refill are ignored here.
      if (powerUpBox.isEnabled()) {
        if (powerUpBox.getItemCount() > 0) {
          row = powerUpBox.getSelectedIndex();
          // Row r stands for configuration r - 1. Row 1 is factory and always accepted, while row
          // 4 is configuration 3 and accepted only if it is used. Rejected rows snap back to
          // lastTreeRow, and row 0 ("existing") stores -1.
          if (row > 0 && isConfigEnabled(row - 1)) {
            powerUpBox.setSelectedIndex(row);
            lastTreeRow = row;
            currentConfig.powerUpNum = row - 1;
          } else if (row == 0) {
            powerUpBox.setSelectedIndex(0);
            lastTreeRow = row;
            currentConfig.powerUpNum = row - 1;
          } else {
            powerUpBox.setSelectedIndex(lastTreeRow);

          }
          powerUpBox.revalidate();
        }
      }
    }
  }

  /* Initialize GUI */
  private void initUI() {
    // Each command name gets its own MenuActionHandler registered in messages under that name, so
    // messages.getAction can later return it by the same name.
    String[] action = { "open", "save", "saveas", "close", "copyFromFact", "jcbformatted", "jcbAdded", "jcbLocationChange",
        "jcbValueChange", "copyFrom1", "copyFrom2", "copyFrom3", "copyFrom4", "copyFrom5", "copyFrom6", "copyFrom7", "copyFrom8",
        "copyFromBase", "copyToFact", "copyTo1", "copyTo2", "copyTo3", "copyTo4", "copyTo5", "copyTo6", "copyTo7", "copyTo8", "delete1",
        "delete2", "delete3", "delete4", "delete5", "delete6", "delete7", "delete8", "names", "factoryEdit", "expandTree",
        "collapseTree", "refreshTree", "origMenus", "removedMenus", "migMenus", "modMenus", "angledLines", "horizLines", "noLines",
        "hide", "unhide", "hideSub", "unhideSub", "hideAll", "unhideAll", "migReport", "migrate", "migrateHelp", "downldAll",
        "downldNames", "downldFact", "downld1", "downld2", "downld3", "downld4", "downld5", "downld6", "downld7", "downld8", "upldAll",
        "storeMsgs" };

    AbstractAction a;

    for (int i = 0; i < action.length; ++i) {
      a = new MenuActionHandler(action[i]);
      messages.registerAction(a.getValue(Action.NAME), a);
    }

    // choose_font also listens on both font boxes, so picking either a family or a size calls
    // applyFont.
    a = new MenuActionHandler("choose_font");
    messages.registerAction(a.getValue(Action.NAME), a);
    fontFamilyBox.addActionListener(a);
    fontSizeBox.addActionListener(a);

    toolBar = messages.getToolBar();
    toolBar.add(Box.createHorizontalStrut(5));

    /*
     * The font boxes are only shown for product types other than 5.
     */
    JPanel fontPanel = null;
    if (Product.productType != 5) {
      String[] fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

      for (int i = 0; i < fontNames.length; i++) {
        fontFamilyBox.addItem(fontNames[i]);
      }
      // set default to DIALOG
      for (int i = 0; i < fontNames.length; i++) {
        // A family is selected when its first three characters occur in "Dialog". Both "Dialog"
        // and "DialogInput" match through "Dia", and the first match in the list wins.
        if ("Dialog".indexOf(fontNames[i].substring(0, 3)) >= 0) {
          fontFamilyBox.setSelectedIndex(i);
          break;
        }
      }
      toolBar.add(fontFamilyBox);

      // font size
      fontSizeBox.setSelectedIndex(2); // default to 12
      toolBar.add(fontSizeBox);
      fontPanel = new JPanel(new GridBagLayout());
      fontPanel.add(toolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
          new Insets(3, 0, 0, 0), 0, 0));
    }
    // diagnostic menu bar when messages are to be stored
    if (System.getProperty("STORE_MESSAGES", "false").toLowerCase().equals("true"))
      menuBar = messages.getMenuBar("menubardiag");
    else
      menuBar = messages.getDefaultMenuBar();

    // The STORE_MESSAGES system property, read once here, selects the "menubardiag" bar from the
    // bundle; otherwise the bundle's default menubar is used.
    setJMenuBar(menuBar);
    getContentPane().setLayout(new BorderLayout());

    // These listeners send combo changes to actionPerformed; updateLanguageBox and
    // updateConfigControls detach them while repopulating.
    languageBox.addActionListener(this);
    configBox.addActionListener(this);
    powerUpBox.addActionListener(this);
    menuTree.setEditable(false);
    // Keys released in the tree go to handleKeyRelease, which filters for Enter, space and the
    // product's menu keys.
    menuTree.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        handleKeyRelease(e);
      }
    });

    // Holding Shift while the subdownload menu has key focus clears subdownloadEnabled, so the
    // next download skips the printer comparison. downloadConfigs sets it back to true after
    // building its thread.
    MessageBundle.findMenuItem(menuBar, "subdownload").addMenuKeyListener(new MenuKeyListener() {
      public void menuKeyPressed(MenuKeyEvent evt) {
        if (evt.isShiftDown()) {
          subdownloadEnabled = false;
        }
      }

      public void menuKeyReleased(MenuKeyEvent evt) {
      }

      public void menuKeyTyped(MenuKeyEvent evt) {
      }
    });

    Container pane = getContentPane();
    pane.setLayout(new BorderLayout());
    /*
     * Without the font panel the toolbar goes to the north directly.
     */
    if (Product.productType != 5)
      pane.add(fontPanel, BorderLayout.NORTH);
    else
      pane.add(toolBar, BorderLayout.NORTH);

    Box masterSouthPanel = new Box(BoxLayout.Y_AXIS);
    pane.add(masterSouthPanel, BorderLayout.SOUTH);

    JPanel southPanel = new JPanel(new GridBagLayout());
    southPanel.setLayout(new GridBagLayout());
    masterSouthPanel.add(southPanel);

    statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    JPanel statusPanel = new JPanel(new BorderLayout());
    statusPanel.add(statusLabel, BorderLayout.CENTER);

    masterSouthPanel.add(statusPanel);
    noConfigLabel = new JLabel("( " + messages.getString("noConfigLoaded") + " )");
    noConfigLabel.setBackground(menuTree.getBackground());
    noConfigLabel.setOpaque(true);
    noConfigLabel.setVerticalAlignment(JLabel.TOP);

    // The scroll pane first shows noConfigLabel; refreshAfterLoad puts menuTree into its viewport
    // after a successful load.
    scrollPane = new JScrollPane(noConfigLabel);
    scrollPane.setBackground(Color.white);
    pane.add(scrollPane, BorderLayout.CENTER);

    JLabel l1 = new JLabel(messages.getString("displayedConfig"));
    JLabel l2 = new JLabel(messages.getString("displayedLanguage"));
    JLabel l3 = new JLabel(messages.getString("powerUpConfig"));

    // The empty handlers give the glass pane mouse listeners, which is what lets it swallow clicks
    // when setEnabled(false) makes it visible.
    getGlassPane().addMouseListener(new MouseHandler());
    getGlassPane().addMouseMotionListener(new MouseMotionHandler());
    southPanel.add(l2, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5,
        0, 5), 0, 0));
    southPanel.add(languageBox, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 5, 5), 0, 0));

    southPanel.add(l1, new GridBagConstraintsCreator(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5,
        0, 5), 0, 0));
    southPanel.add(configBox, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 5, 5), 0, 0));

    southPanel.add(l3, new GridBagConstraintsCreator(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5,
        0, 5), 0, 0));
    southPanel.add(powerUpBox, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 5, 5, 5), 0, 0));

    // All three boxes take the preferred size of the still-empty language box, so they share one
    // width.
    Dimension dim = languageBox.getPreferredSize();
    languageBox.setPreferredSize(dim);
    configBox.setPreferredSize(dim);
    powerUpBox.setPreferredSize(dim);

    // Editing and the migration results stay disabled until a configuration loads or a
    // toggle_menus command arrives.
    setEditingEnabled(false);
    MessageBundle.findMenuItem(menuBar, "subMigResults").setEnabled(false); // Migration
    messages.getAction("migReport").setEnabled(false); // menu item

    WindowLocator.placeWindow(parent, this);
  }

  /* enable or disable menubar and tree */
  private void setEditingEnabled(boolean enabled) {
    // Save, the edit, view and download menus, migration and the three combo boxes switch
    // together; refreshAfterLoad turns them on after a successful load.
    messages.getAction("save").setEnabled(enabled);
    messages.getAction("saveas").setEnabled(enabled);
    MessageBundle.findMenuItem(menuBar, "edit").setEnabled(enabled);
    MessageBundle.findMenuItem(menuBar, "view").setEnabled(enabled);
    MessageBundle.findMenuItem(menuBar, "subdownload").setEnabled(enabled);
    messages.getAction("downldAll").setEnabled(enabled);
    messages.getAction("migrate").setEnabled(enabled);
    languageBox.setEnabled(enabled);
    configBox.setEnabled(enabled);
    powerUpBox.setEnabled(enabled);
  }

  /* enable or disable config menubar related options only */
  private void setMigReportEnabled(boolean enabled) {
    // refreshAfterLoad turns the migration results submenu and the report action off for a fresh
    // load, and handleConfigEvent turns them on for toggle_menus.
    MessageBundle.findMenuItem(menuBar, "subMigResults").setEnabled(enabled);
    messages.getAction("migReport").setEnabled(enabled);
  }

  public void setMenusEnabled(boolean enabled) {
    // A broader lock than setEditingEnabled: it also covers the file and migration menus, upload
    // and open, plus tree selection and key events.
    MessageBundle.findMenuItem(menuBar, "file").setEnabled(enabled);

    MessageBundle.findMenuItem(menuBar, "edit").setEnabled(enabled);
    MessageBundle.findMenuItem(menuBar, "view").setEnabled(enabled);
    MessageBundle.findMenuItem(menuBar, "migration").setEnabled(enabled);
    MessageBundle.findMenuItem(menuBar, "subdownload").setEnabled(enabled);
    messages.getAction("migrate").setEnabled(enabled);
    messages.getAction("upldAll").setEnabled(enabled);

    messages.getAction("open").setEnabled(enabled);
    messages.getAction("save").setEnabled(enabled);
    languageBox.setEnabled(enabled);
    configBox.setEnabled(enabled);
    powerUpBox.setEnabled(enabled);

    if (enabled) {
      // Re-enabling installs the selection model of a fresh JTree, since disabling set the model
      // to null, and limits it to single selection.
      JTree foo = new JTree();
      menuTree.setSelectionModel(foo.getSelectionModel());
      menuTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      enableEvents(AWTEvent.KEY_EVENT_MASK);
    } else {
      // With no selection model and key events masked, the tree can neither be selected nor driven
      // from the keyboard while locked.
      menuTree.setSelectionModel(null);
      disableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    menuTree.clearSelection();
    menuTree.setEnabled(enabled);
    setCursor(new Cursor(enabled == true ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));
  }

  /**
   * Checks if current configuration has any unsaved changes and asks for confirmation. If "Save" is
   * chosen, the changes are saved, if Cancel, no action is taken, if "No" is chosen, the changes are
   * dropped. Returns true if it is ok to proceed.
   */
  private boolean confirmSaveChanges(boolean mandatory, int closeRequester) {
    boolean proceed = true;
    int option = JOptionPane.YES_OPTION;

    // Nothing is asked when there is no configuration or it is clean, and proceed stays true.
    if ((currentConfig != null) && (currentConfig.dirty == true)) {
      int defaultButton = 1;
      String text;

      // The last argument of showConfirmDialog is its option type. It is 1 (YES_NO_CANCEL_OPTION)
      // for mandatory prompts and 0 (YES_NO_OPTION) otherwise, so only mandatory prompts offer
      // Cancel.
      if (mandatory == false) {
        defaultButton = 0;
      }
      // Migrated data has its own wording. Otherwise loadStatus 1 selects the uploaded wording
      // before closeRequester chooses open (1), upload (2) or exit (any other value), and flagIo
      // is cleared.
      if (currentConfig.migrated) {
        text = messages.getMessage("saveConvertedConfig");
      } else {
        if (currentConfig.loadStatus == 1) {
          text = messages.getMessage("saveUploadedConfig");
        } else if (closeRequester == 1) {
          text = messages.getMessage("saveBeforeOpen");
        } else if (closeRequester == 2) {
          text = messages.getMessage("saveBeforeUpload");
        } else {
          text = messages.getMessage("saveBeforeExit");
        }
        currentConfig.flagIo = false;
      }

      option = JOptionPane.showConfirmDialog(this, text, messages.getDialogTitle("question"), defaultButton);

      switch (option) {
      case JOptionPane.YES_OPTION:
        // Yes opens the save dialog. If the configuration is still dirty afterwards, because the
        // dialog was cancelled or saving failed, a mandatory caller is told not to proceed.
        saveConfig();
        if ((currentConfig.dirty) && (mandatory == true))
          proceed = false;
        break;
      case JOptionPane.NO_OPTION:
        // No discards the changes by clearing both flags. Closing the dialog without a choice lets
        // the caller proceed with the flags unchanged.
        currentConfig.dirty = false;
        currentConfig.migrated = false;
        break;
      case JOptionPane.CANCEL_OPTION:
        proceed = false;
        break;
      default:
        break;
      }
    }

    return proceed;
  }

  public void notifyParentClosed() {
    parent.close();
  }

  /** Close editor and dispose of resources */
  public void dispose() {
    // Both configurations and the report menu are disposed; activeMenus is only dropped, since it
    // refers to one of the two configurations.
    if (savedConfig != null) {
      savedConfig.dispose();
      savedConfig = null;
    }
    if (currentConfig != null) {
      currentConfig.dispose();
      currentConfig = null;
    }
    // could have same ref...
    activeMenus = null;
    copyToNames = null;
    copyFromNames = null;
    if (warningsMenu != null)
      warningsMenu.dispose();
  }

  void showFactoryError() {
    JOptionPane.showMessageDialog(this, messages.getMessage("editFactory"), messages.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
  }

  void showBaseError() {
    JOptionPane.showMessageDialog(this, messages.getMessage("editBase"), messages.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Forces the layout of all nodes in the menu tree to change. Otherwise, you have to collapse and
   * reopen the tree.
   */
  public void refreshTree() {
    if (treeModel != null) {
      // Every node is marked changed, breadth first, so the renderer redraws labels after a
      // language, configuration or style change without the tree being collapsed.
      Enumeration e = ((ConfigTreeNode) (treeModel.getRoot())).breadthFirstEnumeration();
      ConfigTreeNode child = null;

      while (e.hasMoreElements()) {
        child = (ConfigTreeNode) e.nextElement();
        treeModel.nodeChanged(child);
      }
    }
  }

  /**
   * Forces the layout of a node in the menu tree to change. Otherwise, you have to collapse and
   * reopen the tree.
   */
  public void refreshNode(TreeNode node) {
    if (treeModel != null) {
      // Does nothing before the first tree has been built.
      treeModel.nodeChanged(node);
    }
  }

  /**
   * Forces the layout of all nodes of a menu to change. Otherwise, you have to collapse and reopen
   * the tree.
   */
  public void refreshMenuNodes(PmaCfgMenu menu) {
    // getNodes returns the tree nodes registered through addNode in buildMenuTree, so every place
    // the menu appears is redrawn.
    Enumeration nodes = menu.getNodes();
    while (nodes.hasMoreElements()) {
      refreshNode((TreeNode) nodes.nextElement());
    }
  }

  /* Update copyFrom */
  private void updateCopyFrom(int cfg) {
    // A disabled configuration is ignored and copySource keeps its value. Otherwise copySource
    // changes, the copy-from submenu is relabelled and each open editor receives the new source.
    // For example, copyFrom5 with configuration 5 unused changes nothing.
    if (isConfigEnabled(cfg)) {

      PmaCfgMenu e;
      Enumeration enumeration;

      enumeration = activeMenus.getMenus();
      /*
       * update the current source for labels when fed back to copyFrom.
       */
      copySource = cfg;

      /*
       * update text sent in actionEvent for copyFrom
       */
      JMenuItem i = MessageBundle.findMenuItem(menuBar, "subcopyFrom");
      if (copySource == 0) {
        i.setText(messages.getString("copyFrom") + " " + messages.getString("factory"));
      } else if (copySource == 9) {
        i.setText(messages.getString("copyFrom") + " " + messages.getString("base"));
      } else {
        i.setText(new String(messages.getString("copyFrom") + " " + activeMenus.getConfigName(copySource - 1)));
      }

      while (enumeration.hasMoreElements()) {
        e = (PmaCfgMenu) enumeration.nextElement();
        if (e.eMenu != null) {
          e.eMenu.setCopySource(copySource);
        }
      }
    }
  }

  void handleCopyFrom(String cmd) {
    // The digit follows the eight-letter prefix, so "copyFrom4" gives '4' - 48 = 4.
    if (cmd.equals("copyFromFact")) {
      updateCopyFrom(0);
    } else if (cmd.equals("copyFromBase")) {
      updateCopyFrom(9);
    } else
      updateCopyFrom(cmd.charAt(8) - 48);
  }

  /** Copy all menu options from one config to another */
  public void copyMenus(int fromCfg, int toCfg) {
    // Copying a configuration onto itself does nothing, and copying onto factory (0) requires
    // factory edit mode.
    if (fromCfg != toCfg) {
      if (toCfg == 0 && !factoryEditMode) {
        showFactoryError();
      } else {
        // copyTarget records the target, updateCopyFrom makes fromCfg the copy source when that
        // configuration is enabled, and copyColumn copies the values within the configuration
        // data.
        copyTarget = toCfg;
        updateCopyFrom(fromCfg);
        currentConfig.copyColumn(fromCfg, toCfg);
      }
    }
  }

  private void moveMenuUp(ConfigTreeNode node) {
    PmaCfgMenu menu = (PmaCfgMenu) node.getUserObject();
    // menuPrev moves the menu within the active configuration under the current rules. The menu's
    // advanced-user entry for that configuration is then updated, and only its own node is
    // redrawn.
    menu.menuPrev(activeConfig, currentConfig.rules);
    currentConfig.updateAdvancedUser(menu, activeConfig);

    refreshNode(node);
  }

  private void moveMenuDown(ConfigTreeNode node) {
    PmaCfgMenu menu = (PmaCfgMenu) node.getUserObject();
    // Counterpart of moveMenuUp using menuNext.
    menu.menuNext(activeConfig, currentConfig.rules);
    currentConfig.updateAdvancedUser(menu, activeConfig);

    refreshNode(node);
  }

  private void setMenuHidden(PmaCfgMenu menu, boolean hide) {
    // Hiding is tracked per configuration through activeConfig, and an open editor for the menu is
    // refreshed to match.
    menu.setHide(activeConfig, hide);

    if (menu.eMenu != null)
      menu.eMenu.refresh();
  }

  private void hideSelected(boolean hide) {
    // rebuildTree selects the root, so a selection path exists right after a rebuild; the root
    // node itself is left alone.
    ConfigTreeNode node = (ConfigTreeNode) menuTree.getSelectionPath().getLastPathComponent();

    if (!node.equals(treeModel.getRoot())) {
      setMenuHidden((PmaCfgMenu) node.getUserObject(), hide);
      refreshNode(node);
    }
  }

  private void hideSubtree(boolean hide) {
    ConfigTreeNode node = (ConfigTreeNode) menuTree.getSelectionPath().getLastPathComponent();
    // breadthFirstEnumeration includes node itself, so the selected menu and all its descendants
    // change together.
    Enumeration enumeration = node.breadthFirstEnumeration();

    while (enumeration.hasMoreElements()) {
      ConfigTreeNode child = (ConfigTreeNode) enumeration.nextElement();

      setMenuHidden((PmaCfgMenu) child.getUserObject(), hide);
      refreshNode(child);
    }

    /*
     * The menu "Save Configuration" should not be hidden, make sure it is not, and update (GUI)
     */
    if (hide && node.equals(treeModel.getRoot())) {
      // When hiding starts at the root, save_menu is unhidden again so that it stays visible.
      setMenuHidden(getMenu("save_menu", false), false);
      refreshNode(node);
    }
  }

  private void hideAllMenus(boolean hide) {
    // Walks every menu of currentConfig rather than the tree, so menus filtered out of the tree
    // are changed as well.
    Enumeration enumeration = currentConfig.getMenus();
    while (enumeration.hasMoreElements()) {
      setMenuHidden((PmaCfgMenu) enumeration.nextElement(), hide);
    }

    /* the menu "Save Configuration" should not be hidden */
    if (hide) {
      setMenuHidden(getMenu("save_menu", false), false);
    }

    refreshTree();
  }

  private void expandNode(ConfigTreeNode node) {
    // Children are expanded before their parent's own path; leaves are skipped because they have
    // nothing to expand.
    Enumeration levelSearch = node.children();

    while (levelSearch.hasMoreElements()) {
      ConfigTreeNode child = (ConfigTreeNode) levelSearch.nextElement();
      if (!child.isLeaf())
        expandNode(child);
    }

    menuTree.expandPath(new TreePath(node.getPath()));
  }

  private void expandAll() {
    Enumeration topLevel = ((ConfigTreeNode) treeModel.getRoot()).children();

    while (topLevel.hasMoreElements()) {
      expandNode((ConfigTreeNode) topLevel.nextElement());
    }
  }

  private void collapseNode(ConfigTreeNode node) {
    // Collapsing also goes bottom-up, so inner subtrees are closed too and reopening a parent does
    // not bring back their expanded state.
    Enumeration levelSearch = node.children();

    while (levelSearch.hasMoreElements()) {
      ConfigTreeNode child = (ConfigTreeNode) levelSearch.nextElement();
      if (!child.isLeaf())
        collapseNode(child);
    }

    menuTree.collapsePath(new TreePath(node.getPath()));
  }

  private void collapseAll() {
    Enumeration topLevel = ((ConfigTreeNode) treeModel.getRoot()).children();

    while (topLevel.hasMoreElements()) {
      collapseNode((ConfigTreeNode) topLevel.nextElement());
    }
  }

  /**
   * Hide/Unhide Callback
   */
  void handleHideCommand(String cmd) {
    // The base column (9) is silently ignored, and the factory column (0) needs factory edit mode.
    // Only a recognised command marks the configuration dirty.
    if (activeConfig == 9) {
      /* Can never hide base */
      return;
    } else if (activeConfig == 0 && !factoryEditMode) {
      showFactoryError();
      return;
    }

    if (cmd.equals("hide")) {
      hideSelected(true);
    } else if (cmd.equals("unhide")) {
      hideSelected(false);
    } else if (cmd.equals("hideSub")) {
      hideSubtree(true);
    } else if (cmd.equals("unhideSub")) {
      hideSubtree(false);
    } else if (cmd.equals("hideAll")) {
      hideAllMenus(true);
    } else if (cmd.equals("unhideAll")) {
      hideAllMenus(false);
    } else {
      return;
    }

    currentConfig.dirty = true;
  }

  /** Update the configuration and power up boxes to reflect the current state. */
  private void updateConfigControls() {
    /*
     * Update the Configuration Box
     */
    configBox.removeActionListener(this);
    // The listener stays detached while the box is refilled, so the new items do not reach
    // actionPerformed.
    if (configBox.getItemCount() > 0) {
      configBox.removeAllItems();
    }

    for (int i = 0; i < copyFromNames.length; ++i) {
      configBox.addItem(copyFromNames[i]);
    }

    // The stored selectedCfgNum picks the row and becomes the active column through selectConfig.
    configBox.setSelectedIndex(activeMenus.selectedCfgNum);
    configBox.revalidate();
    configBox.addActionListener(this);

    selectConfig(activeMenus.selectedCfgNum);

    /*
     * Update the Power Up Box
     */
    if (powerUpBox.getItemCount() > 0) {
      powerUpBox.removeAllItems();
    }
    // The power-up box is disabled during the refill, so actionPerformed ignores the events the
    // refill fires.
    powerUpBox.setEnabled(false);

    for (int i = 0; i < copyToNames.length; ++i) {
      powerUpBox.addItem(copyToNames[i]);
    }

    // powerUpNum -1 maps to row 0 ("existing"), 0 to row 1 (factory), and n to row n + 1.
    powerUpBox.setSelectedIndex(activeMenus.powerUpNum + 1);
    powerUpBox.setEnabled(true);

    powerUpBox.revalidate();
  }

  /*
   * Saves the configuration as a device setup file.
   */
  void saveDeviceFile(File savedFile) {
    FileOutputStream out;

    try {
      out = new FileOutputStream(savedFile.getPath());

      PrintStream ps = new PrintStream(out);
      // The configuration is written as device setup text, produced by decodeText for the current
      // product type.
      ps.print(currentConfig.decodeText(Product.productType));
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this, messages.getMessage("saveFailed"), messages.getDialogTitle("error"), JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Download configs menu Callback
   */
  void downloadConfigs(String cmd) {
    // Flags 0 to 8 stand for the factory and user configurations and flag 10 for the configuration
    // names; a 1 requests that part.
    int[] downloadFlags = new int[11];
    int i = 0;
    int cfg = -1;
    int option;
    String configType = "";

    if (!cmd.startsWith("downld")) {
      return;
    }

    if (currentConfig == null) {
      return;
    }

    String subcmd = cmd.substring(6);

    // "All" requests every used configuration among 0 to 8 plus the names.
    if (subcmd.equals("All")) {
      for (i = 0; i < 9; ++i) {
        if (currentConfig.sectionUsed[i])
          downloadFlags[i] = 1;
        downloadFlags[10] = 1;
      }
    }

    // "Names" requests only the names and clears subdownloadEnabled, so the download thread skips
    // the printer comparison.
    if (subcmd.equals("Names")) {
      downloadFlags[10] = 1;
      subdownloadEnabled = false;
    }

    if (subcmd.equals("Fact")) {
      downloadFlags[0] = 1;
    }

    // A numeric suffix selects one configuration: "downld3" sets flag 3 if configuration 3 is
    // used. Non-numeric suffixes leave cfg at -1, and the parse failure is ignored.
    try {
      cfg = Integer.parseInt(subcmd);
    } catch (NumberFormatException e) {
    }

    if (cfg > 0 && currentConfig.sectionUsed[cfg])
      downloadFlags[cfg] = 1;

    for (i = 0; i <= 8; ++i) {
      if (downloadFlags[i] == 1) {
        // A requested configuration that isGuardSaved reports as protected needs confirmation;
        // answering No removes it from the download.
        if (currentConfig.isGuardSaved(i)) {
          if ((i == 0)) {
            configType = messages.getMessage("factoryConfigIsProtected");
          } else {
            configType = messages.getMessage("settingsForConfig") + " " + i + " " + messages.getMessage("areProtected");
          }

          option = JOptionPane.showConfirmDialog(this, configType, messages.getDialogTitle("question"), JOptionPane.YES_NO_OPTION);
          if (option == JOptionPane.NO_OPTION) {
            downloadFlags[i] = 0;
          }
        }
      }
    }

    // The power-up row becomes powerUpNum: row 0 gives -1 and row r gives r - 1.
    int row = powerUpBox.getSelectedIndex();
    if (row == 0) {
      row = -1;
    } else {
      --row;
    }
    currentConfig.powerUpNum = row;

    // download in new thread
    PrinterSession printer = parent.getPrinterSession(this);
    if (printer != null && !printer.isPortReady()) {
      new ConnectDialog(frame, messages.getDialogTitle("connecting") + " [" + printer.getPrinterName() + "]", messages.getMessage("connecting"),
          printer);
    }

    // The download runs on a DownloadThread; subdownloadEnabled is reset only after that thread
    // object has copied it.
    if (printer != null) {
      (new DownloadThread(printer, downloadFlags, this)).start();
    }
    subdownloadEnabled = true;

  }

  /* Copy To menu callback */
  void handleCopyTo(String cmd) {
    // The digit follows "copyTo", so "copyTo5" gives '5' - 48 = 5, while copyToFact targets 0; the
    // source is always copySource.
    if (cmd.equals("copyToFact")) {
      copyMenus(copySource, 0);
    } else
      copyMenus(copySource, (cmd.charAt(6) - 48));
  }

  void syncTagsProperty() {
    // Mirrors the checkbox into the JVM-wide CFGRPT_TAGS system property as "true" or "false".
    JCheckBoxMenuItem i = (JCheckBoxMenuItem) MessageBundle.findMenuItem(menuBar, "jcbTags");
    if (i.getState() == true) {
      System.setProperty("CFGRPT_TAGS", "true");
    } else {
      System.setProperty("CFGRPT_TAGS", "false");
    }
  }

  void syncHiddenProperty() {
    // Same pattern as syncTagsProperty, for CFGRPT_HIDDEN.
    JCheckBoxMenuItem i = (JCheckBoxMenuItem) MessageBundle.findMenuItem(menuBar, "jcbHidden");
    if (i.getState() == true) {
      System.setProperty("CFGRPT_HIDDEN", "true");
    } else {
      System.setProperty("CFGRPT_HIDDEN", "false");
    }
  }

  void syncSummaryProperty() {
    // Same pattern again, for CFGRPT_USER.
    JCheckBoxMenuItem i = (JCheckBoxMenuItem) MessageBundle.findMenuItem(menuBar, "jcbSummary");
    if (i.getState() == true) {
      System.setProperty("CFGRPT_USER", "true");
    } else {
      System.setProperty("CFGRPT_USER", "false");
    }
  }

  private void deleteConfig(int cfg) {
    // Only sectionUsed is cleared. If the deleted configuration was active the view falls back to
    // factory, and a copy source pointing at it returns to factory. updateLabels then refreshes
    // the names and points open editors at cfg.
    currentConfig.sectionUsed[cfg] = false;
    currentConfig.dirty = true;
    if (cfg == activeConfig) {
      activeConfig = 0;
      selectConfig(0);
      configBox.setSelectedIndex(0);
      powerUpBox.setSelectedIndex(0);
      refreshTree();
    }
    if (cfg == copySource)
      copySource = 0;
    updateLabels(cfg);
  }

  void handleDelete(String cmd) {
    // The digit follows "delete", so "delete7" gives '7' - 48 = 7.
    int cfg = (cmd.charAt(6) - 48);
    deleteConfig(cfg);
  }

  private void editMenu(ConfigTreeNode node) {
    PmaCfgMenu menu = (PmaCfgMenu) node.getUserObject();

    // The editor receives the factory edit flag, and the configuration is marked dirty after each
    // call, whether or not anything changed.
    menu.edit(this, factoryEditMode);
    // Debug output lists the menu and its children with their access flags in hex for the selected
    // configuration.
    if (debugOutput) {
      System.out.println("\nMenu name = " + menu.getName() + "  Tag Name = " + menu.getTag() + "  Hide Flags = 0x"
          + Integer.toHexString(menu.fAccess[activeMenus.selectedCfgNum]));

      if (menu.getchildren() != null) {
        for (int i = 0; i < menu.getchildren().size(); ++i) {
          PmaCfgMenu tmp = (PmaCfgMenu) menu.getchildren().elementAt(i);
          if (tmp != null)
            System.out.println("    Child name = " + tmp.getName() + "  Tag Name = " + tmp.getTag() + "  Hide Flags = 0x"
                + Integer.toHexString(tmp.fAccess[activeMenus.selectedCfgNum]));
        }
      }
    }
    currentConfig.dirty = true;
  }

  void editNode(ConfigTreeNode node) {
    editMenu(node);
  }

  public ConfigTreeNode getSelectedNode() {
    ConfigTreeNode currentNode = null;

    // Returns null when nothing is selected or the selected object is not a ConfigTreeNode.
    if (menuTree.getSelectionPath() != null) {
      Object o = menuTree.getSelectionPath().getLastPathComponent();
      if (o instanceof ConfigTreeNode) {
        currentNode = (ConfigTreeNode) o;
      }
    }
    return currentNode;
  }

  public void editSelected() {
    ConfigTreeNode loc = getSelectedNode();
    // With no selection, an error is shown only while the tree is enabled.
    if (loc == null) {
      if (menuTree.isEnabled()) {
        JOptionPane.showMessageDialog(this, messages.getMessage("selectDatabaseItem"), messages.getDialogTitle("selectionError"),
            JOptionPane.ERROR_MESSAGE);
      }
    } else {
      PmaCfgMenu pmc = ((PmaCfgMenu) loc.getUserObject());

      if (pmc.states.size() > 0) {
        // A first state of type 6 marks the synthetic report node from buildMenuTree, which opens
        // the migration report for reportFile instead of an editor.
        if (((MenuState) pmc.states.firstElement()).getType() == 6) {
          MigrationReportDialog mrd = new MigrationReportDialog(this, reportFile);
          mrd.setVisible(true);
        } else
          editMenu(loc);
      } else
        editMenu(loc);
    }
  }

  void handleKeyRelease(KeyEvent e) {
    char keyChar = e.getKeyChar();

    // Carriage return, line feed, space and the eight product menu keys are passed on; every other
    // key is ignored.
    if (keyChar == '\r' || keyChar == '\n' || keyChar == ' ' || keyChar == menuKeys[0]
        || keyChar == menuKeys[1] || keyChar == menuKeys[2] || keyChar == menuKeys[3] || keyChar == menuKeys[4] || keyChar == menuKeys[5]
        || keyChar == menuKeys[6] || keyChar == menuKeys[7]) {
      handleKeyAction(getSelectedNode(), keyChar);
    }
  }

  void handleKeyAction(ConfigTreeNode node, char keyChar) {
    // Enter edits even in the base and factory columns, while the other keys are refused there
    // with an error.
    if (keyChar == '\r' || keyChar == '\n') {
      editMenu(node);
    } else if (activeConfig == 9) {
      showBaseError();
    } else if (activeConfig == 0 && !factoryEditMode) {
      showFactoryError();
    } else {
      if (keyChar == menuKeys[0] || keyChar == menuKeys[1]) {
        hideSelected(true);
      } else if (keyChar == menuKeys[2] || keyChar == menuKeys[3]) {
        hideSelected(false);
      } else if (keyChar == menuKeys[4] || keyChar == menuKeys[5]) {
        moveMenuUp(node);
      } else if (keyChar == menuKeys[6] || keyChar == menuKeys[7]) {
        moveMenuDown(node);
      } else if (keyChar == ' ') {
        // Space only redraws the tree, yet like the other keys it still marks the configuration
        // dirty.
        refreshTree();
      } else {
        return;
      }

      currentConfig.dirty = true;
    }
  }

  /**
   * @param mode - command selecting the value stored in JTree.lineStyle.
   */
  void setLineStyle(String mode) {
    // JTree.lineStyle is a client property read by the Metal look and feel; any mode other than
    // the first two gives "None".
    if (mode.equals("angledLines")) {
      menuTree.putClientProperty("JTree.lineStyle", "Angled");
    } else if (mode.equals("horizLines")) {
      menuTree.putClientProperty("JTree.lineStyle", "Horizontal");
    } else {
      menuTree.putClientProperty("JTree.lineStyle", "None");
    }

    refreshTree();
  }

  /* ConfigEditFrame instance member variables */
  private boolean storingMessages = false;
  /**
   * Extra language names are looked up with indexOfLanguage. csvHeaders puts the tag, level and
   * English columns before them, in the order writeMenuRows writes them.
   */
  String[] extraLanguages = { "Simplified Chinese", "Traditional Chinese", "Korean" };

  String[] csvHeaders = { "Tag Name", "Level", "English", "Simplified Chinese", "Traditional Chinese", "Korean" };

  /**
   * Built by rebuildTree only while storingMessages is set, and read by saveMessagesCsv.
   */
  private DefaultTreeModel offlineTreeModel = null;

  // writes a tab separated file: menu tag, level, then the name in each language
  private void startStoreMessages() {
    // Set before the load starts, so the rebuild during loadConfigs also builds the offline tree.
    storingMessages = true;

    // The printer load and the CSV export run off the event thread.
    Thread t = new Thread() {
      public void run() {

        loadConfigs();

      }
    };

    t.start();
  }

  /* Load configurations from printer and add any missing languages */
  public void loadConfigs() {
    // Sections 0 to 5 are requested, as for upldAll; the steps up to the catch repeat
    // UploadThread.run.
    boolean[] sectionsWanted = new boolean[17];
    for (int i = 0; i < 6; i++) {
      sectionsWanted[i] = true;
    }

    try {
      if (prepareForLoad(false, true)) {
        progressDialog = new ProgressDialog(frame);
        backupCurrent();
        currentConfig = new PrinterConfig2(frame);

        if (savedConfig != null) {
          currentConfig.dirty = savedConfig.dirty;
          currentConfig.migrated = savedConfig.migrated;
        } else {
          currentConfig.dirty = false;
          currentConfig.migrated = false;
        }

        PrinterSession printer = parent.getPrinterSession(frame);
        if (printer == null) {
          showStatusKey(messages.getMessage("noPrinterSelected"));
          throw new Exception("No printer selected");
        }
        if (!printer.isPortReady()) {
          new ConnectDialog(frame, messages.getDialogTitle("connecting") + " [" + printer.getPrinterName() + "]", messages.getMessage("connecting"),
              printer);
        }

        currentConfig.setMenuNames(fetchLanguageList(printer));
        /*
         * Register the internal paaSMTActive menu.
         */
        PmaCfgMenu m = new PmaCfgMenu("paaSMTActive", currentConfig);
        m.SetEnumeration();
        m.lInc = 3;
        currentConfig.putMenu("paaSMTActive", m);

        if (currentConfig.loadLanguages(printer, sectionsWanted)) {
          currentConfig.staticRulesLoaded = false;
          boolean loadSuccess = currentConfig.downloadSections(printer, sectionsWanted, true, true);

          PmaCfgMenu status = currentConfig.getMenu("paaSMTActive");
          for (int i = 0; i < currentConfig.sectionUsed.length; ++i)
            status.setValue(migrationResult, i);

          if (!currentConfig.staticRulesLoaded) {
            currentConfig.rules.setPrefixes(currentConfig.getModelPrefixes());
            currentConfig.rules.finishLoad();
          }

          sequentialMigration = false; // allow migration next...
          fileName = null;
          filePath = null;
          setTitle(title + " [" + printer.getPrinterName() + "]");

          refreshAfterLoad(loadSuccess, true, false, false, false);

          if (loadSuccess) {
            if (savedConfig != null) { // be sure not to dispose
              // a null config
              savedConfig.dispose();
              savedConfig = null;
            }
          }
        } else {
          restoreCurrent();
        }
      }
    } catch (Exception e) {
      /* something failed and we did not upload configuration data */
      restoreCurrent();
    }
    // pick up extra languages, storing messages
    if (activeMenus != null) {
      // After the upload, each extra language that is not yet loaded is fetched with
      // uploadLanguage; a failure for one language is printed and the loop moves on.
      for (int l = 0; l < extraLanguages.length; l++) {
        int lang = activeMenus.indexOfLanguage(extraLanguages[l]);
        if (activeMenus.languageLoaded[lang] == false) {
          // load now
          try {
            PrinterSession printer = parent.getPrinterSession(frame);
            if (!printer.isPortReady()) {
              new ConnectDialog(frame, messages.getDialogTitle("connecting") + " [" + printer.getPrinterName() + "]", messages.getMessage("connecting"),
                  printer);
            }
            uploadLanguage(printer, extraLanguages[l]);
          } catch (Exception e) {
            System.out.println("Error loading language: " + e.getMessage());
          }
        }
      }
      // write csv
      storingMessages = false;
      // storingMessages is cleared before writing. The rows come from the offlineTreeModel built
      // during the earlier refresh, and the names are read from the menus at write time, after the
      // extra languages were uploaded. The relative file name places the file in the working
      // directory.
      saveMessagesCsv(new File("printermsgs.csv"));
    } // end if
    // Closes the dialog created at the start of the load.
    progressDialog.dispose();
  }

  private void saveMessagesCsv(File savedFile) {
    // The status goes to the progress dialog created in loadConfigs.
    progressDialog.setStatus(messages.getDialogTitle("saveMsgs"), messages.getMessage("storingMsgs"));
    OutputStreamWriter out = null;
    if (savedFile != null) {
      try {
        out = new OutputStreamWriter(new FileOutputStream(savedFile), "UTF-16LE");
        out.write(0xfeff); // UTF-16LE byte order mark
        // write header, for display
        for (int i = 0; i < csvHeaders.length; i++) {
          // Each header cell is followed by a tab, including the last one, and rows follow the
          // same pattern.
          out.write(csvHeaders[i] + "\t");
        }
        out.write("\n");
        // Rows start at the offline root's children; the root itself is not written.
        Enumeration e = ((ConfigTreeNode) offlineTreeModel.getRoot()).children();
        while (e.hasMoreElements()) {
          writeMenuRows((ConfigTreeNode) e.nextElement(), 0, out);
        }
        out.close();
      } catch (IOException e) {
        if (out != null) {
          try {
            out.close();
          } catch (IOException ioe) {
            System.out.println(messages.getMessage("errorClosingFile") + savedFile.getName());
          }
        }
      }
    }

  }

  private void writeMenuRows(ConfigTreeNode node, int level, OutputStreamWriter out) throws IOException {
    // write name as english, then the extra languages
    PmaCfgMenu userObject;
    // level is incremented on entry, so the root's children are written at level 1 and each
    // generation one deeper.
    level++;
    userObject = (PmaCfgMenu) node.getUserObject();
    if (userObject != null) {
      out.write(userObject.getTag() + "\t");
      out.write(level + "\t");
      // Columns are tag, level, the name at language index 0, then the name at the index of each
      // extra language, each followed by a tab.
      out.write(userObject.getName(0) + "\t");
      int lang = activeMenus.indexOfLanguage(extraLanguages[0]);
      out.write(userObject.getName(lang) + "\t");
      lang = activeMenus.indexOfLanguage(extraLanguages[1]);
      out.write(userObject.getName(lang) + "\t");
      lang = activeMenus.indexOfLanguage(extraLanguages[2]);
      out.write(userObject.getName(lang) + "\t");
      out.write("\n");
      // now do children
      Enumeration e = node.children();
      while (e.hasMoreElements()) {
        writeMenuRows((ConfigTreeNode) e.nextElement(), level, out);
      }
    }
  }

  private void openConfig() {
    // prepareForLoad with deleteAll true uses the open wording; if the user cancels there, nothing
    // happens.
    if (prepareForLoad(true, true)) {
      OpenFileChooser fc = new OpenFileChooser();
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      int returnVal = fc.showOpenDialog(this);
      final File f = fc.getSelectedFile();

      // A cancelled chooser only resets the wait cursor that prepareForLoad set.
      if (returnVal == JFileChooser.APPROVE_OPTION && f.getName() != null) {
        fileName = f.getName();
        filePath = f.getPath();
        viewMode = VIEW_ALL;
        expandedView = false;
        updateTitle();
        /*
         * Backup last config. If the upload fails, this will be restored.
         */
        backupCurrent();
        currentConfig = new PrinterConfig2();
        // The chooser's config file, when present, supplies menu names through ConfigFileReader.
        File helperFile = fc.getConfigFile();
        if (helperFile != null) {
          String[] names = ConfigFileReader.readNames(helperFile);
          if (names != null) {
            currentConfig.setMenuNames(names);
          }
        }
        // Here the configuration is built without arguments and the frame is added as observer
        // explicitly, so its status notifications reach update.
        currentConfig.addObserver(this);
        sequentialMigration = false; // allow migration next...

        // Reading and parsing run on a background thread, and refreshAfterLoad at its end either
        // enables the interface or restores the backup.
        new Thread() {
          public void run() {
            boolean readFileSuccess;
            TempFile srules = null;
            TempFile drules = null;
            File ctrFile = null;

            // A zip archive may carry srules.xml, drules.xml and ptrConfigs.cfg, extracted as temp
            // files. A read error is printed, and the archive file itself is then read as the
            // configuration.
            if (PpmUtils.isZipFile(f)) {
              try {
                ZipFile zip = new ZipFile(f);

                srules = PpmUtils.getFileFromZip(zip, "srules.xml");
                drules = PpmUtils.getFileFromZip(zip, "drules.xml");
                ctrFile = PpmUtils.getFileFromZip(zip, "ptrConfigs.cfg");
              } catch (IOException ioe) {
                System.out.println("Error reading Zip file => " + ioe.getMessage());
              }
            }

            if (ctrFile == null)
              ctrFile = f;
            // loadFile returns raw sections for parseSections. When it returns null, the file is
            // read through PrinterConfigIo instead, and loadStatus 2 records that source, which
            // later limits the language box to loaded languages.
            byte[][] sections = currentConfig.loadFile(ctrFile);

            if (sections != null) {
              readFileSuccess = currentConfig.parseSections(sections);
            } else {
              readFileSuccess = PrinterConfigIo.getInstance().readConfigSynchronized(ctrFile, currentConfig);
              if (readFileSuccess) {
                currentConfig.loadStatus = 2;
              }
            }
            /*
             * srules.xml, drules.xml
             */
            if (readFileSuccess) {
              // Static rules come from srules.xml when present; otherwise the rules are finished
              // from the model prefixes. Dynamic rules from drules.xml are then added on top.
              if (srules != null) {
                FileInputStream in = null;
                try {
                  in = new FileInputStream(srules);

                  currentConfig.rules.setPrefixes(currentConfig.getModelPrefixes());
                  currentConfig.rules.readRules(in, true);

                  in.close();
                } catch (IOException ioe) {
                  System.out.println("Error reading static rules");
                  try {
                    in.close();
                  } catch (IOException e) {
                  }
                }
              } else {
                currentConfig.rules.setPrefixes(currentConfig.getModelPrefixes());
                currentConfig.rules.finishLoad();
              }

              if (drules != null) {
                currentConfig.rules.loadRulesFile(drules);
              }
            } else {
              JOptionPane.showOptionDialog(null, "Invalid configuration file " + f.getName() + "\n" + "Please choose another file to read.",
                  messages.getDialogTitle("error"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                  new Object[] { messages.getString("cancel") }, messages.getString("cancel"));
            }

            // With combo false the backup is disposed on success; on failure it is restored.
            refreshAfterLoad(readFileSuccess, true, false, false, false);

            // Extracted temp files, including a temp copy of the configuration, are flagged for
            // deletion and cleaned up once the load is finished.
            if (srules != null) {
              srules.setDeleteFlag(true);
              srules.cleanUp();
            }
            if (drules != null) {
              drules.setDeleteFlag(true);
              drules.cleanUp();
            }
            if (ctrFile != null && ctrFile instanceof TempFile) {
              ((TempFile) ctrFile).setDeleteFlag(true);
              ((TempFile) ctrFile).cleanUp();
            }
          }
        }.start();
      } else {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
    }
  }

  /**
   * Backup currentConfig To savedConfig this is used in catch statements and if files are opened
   */
  private void backupCurrent() {
    // Any older backup is disposed first, so only one backup exists at a time; with no current
    // configuration the existing backup is left untouched.
    if (currentConfig != null) {
      if (savedConfig != null) {
        savedConfig.dispose();
        savedConfig = null;
      }
      savedConfig = currentConfig;
      currentConfig = null;
    }
  }

  private void restoreCurrent() {
    // The current configuration is disposed; if there is no backup, currentConfig stays null.
    if (currentConfig != null) {
      currentConfig.dispose();
      currentConfig = null;
    }
    if (savedConfig != null) {
      currentConfig = savedConfig;
      savedConfig = null;
    }
  }

  public boolean isModified() {
    return modified;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  /* Toggle factory editing. */
  private void toggleFactoryEdit() {
    JMenuItem i = MessageBundle.findMenuItem(menuBar, "factoryEdit");
    // The item text names the opposite mode, so it reads as the action the next click will take.
    if (factoryEditMode) {
      i.setText(messages.getString("factoryEdit"));
      factoryEditMode = false;
    } else {
      i.setText(messages.getString("noFactoryEdit"));
      factoryEditMode = true;
    }
  }

  /* Open the configuration names dialog */
  private void showNames() {
    new NamesDialog(this);
  }

  /* Open dialog helping user migrate configuration */
  private void showMigrateHelp() {
    HelpDialog hd = new HelpDialog(this, "Migration Help", "migHelp");
    hd.display();
    hd.setPage(7);
  }

  private void showMigReport() {
    MigrationReportDialog mrd = new MigrationReportDialog(this, reportFile);
    mrd.setVisible(true);
  }

  /* Override standard frame close listener */
  protected void processWindowEvent(WindowEvent e) {
    // WINDOW_CLOSING goes to closeWindow instead of the superclass, so the window closes only
    // through the parent, after the save prompt allows it.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      closeWindow();
    } else {
      super.processWindowEvent(e);
    }
  }

  protected void closeWindow() {
    // closeRequester 0 selects the "save before exit" wording, and the mandatory prompt offers
    // Cancel.
    if (confirmSaveChanges(true, 0)) {
      notifyParentClosed();
    }
  }

  void applyFont() {
    // Only a ConfigTreeCellRenderer can take the font; treeDidChange makes the tree recompute row
    // sizes for it.
    if (menuTree != null && menuTree.getCellRenderer() instanceof ConfigTreeCellRenderer) {
      ((ConfigTreeCellRenderer) menuTree.getCellRenderer()).applyFont((String) fontFamilyBox.getSelectedItem(), Integer
          .parseInt((String) fontSizeBox.getSelectedItem()));
      menuTree.treeDidChange();
      renderChanged = true;
    }
  }

  /**
   * Save current configuration to a file. Configuration files are saved as is, PTR_SETUP/PTX_SETUP
   * files as device setup text.
   */
  private void saveConfig() {
    FileChooser fc = new FileChooser("cfg", "Configuration Files");
    // Product type 1 offers PTR_SETUP files and other types PTX_SETUP; the default name is the
    // last remembered file name.
    if (Product.productType == 1) {
      fc.addFilter("ptr", "PTR_SETUP Files");
    } else {
      fc.addFilter("ptx", "PTX_SETUP Files");
    }
    fc.setDefaultName(fileName);

    int returnVal = fc.showSaveDialog(this);

    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File savedFile = fc.getSelectedFile();
      viewMode = VIEW_ALL;
      expandedView = false;
      updateTitle();

      String filter = fc.getFileFilter().getDescription();

      // The selected filter's description decides the format. A setup filter writes device text
      // without clearing dirty or remembering the file. The cfg filter saves the configuration,
      // clears dirty and migrated, and records the file for later plain saves.
      if (filter.indexOf("PTX_SETUP") >= 0 || filter.indexOf("PTR_SETUP") >= 0) {
        saveDeviceFile(savedFile);
      } else {
        copyComboSelections();
        try {
          currentConfig.saveToFile(savedFile);
          currentConfig.dirty = false;
          currentConfig.migrated = false;
          fileName = savedFile.getName();
          filePath = savedFile.getPath();
          viewMode = VIEW_ALL;
          expandedView = false;
          updateTitle();
        } catch (IOException e) {
          JOptionPane.showMessageDialog(this, messages.getMessage("saveFailed") + " - " + e.getMessage(), messages.getDialogTitle("error"),
              JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }

  void copyComboSelections() {
    // copy data from GUI as well (could put into currentConfig)
    currentConfig.selectedLanguage = (short) currentConfig.indexOfLanguage((String) languageBox.getSelectedItem());
    // The language index, configuration number and power-up row are stored as shorts. Power-up row
    // 0 becomes -1 and row r becomes r - 1, so row 2 stores 1.
    currentConfig.selectedCfgNum = (short) configBox.getSelectedIndex();

    int row = powerUpBox.getSelectedIndex();
    if (row == 0) {
      currentConfig.powerUpNum = -1;
    } else {
      currentConfig.powerUpNum = (short) (row - 1);
    }
  }

  /**
   * Writes the report file for the migration summary to the provided file
   */
  public void writeMigrationReport(File f) throws IOException {
    // The report compares savedConfig (before) with currentConfig (after), so it has to run while
    // the backup still exists, as in MigrationThread after a refresh that keeps savedConfig.
    FileOutputStream out = new FileOutputStream(f.getPath());
    DataOutputStream data = new DataOutputStream(out);

    MigrationReportWriter rw = new MigrationReportWriter(data, savedConfig, currentConfig);
    rw.write();

    data.close();
    out.close();
  }

  private void updateTitle() {
    String title_ = "";
    String val = "";
    String mode = "";

    // For example, file "a.cfg" in VIEW_MODIFIED with a collapsed view gives the title, then "
    // [a.cfg]", "  (Collapsed - " and "Modified Menus Only View)".
    if (fileName != null) {
      title_ = title + "  [" + fileName + "]";
    } else
      title_ = title;

    if (viewMode != VIEW_ALL) {
      if (expandedView == true) {
        mode = "  (Expanded - ";
      } else {
        mode = "  (Collapsed - ";
      }
    } else {
      if (expandedView == true) {
        mode = "  (Expanded View)";
      } else {
        mode = "  (Collapsed View)";
      }
    }
    switch (viewMode) {
    case VIEW_ALL:
      val = title_ + mode;
      break;
    case VIEW_MIGRATED:
      val = title_ + mode + "Migrated Menus View)";
      break;
    case VIEW_MODIFIED:
      val = title_ + mode + "Modified Menus Only View)";
      break;
    case VIEW_REMOVED:
      val = title_ + mode + "Removed Menus Only View)";
      break;
    case VIEW_ORIGINAL:
      val = title_ + mode + "Original Menus View)";
      break;
    default:
      val = title_;
      break;
    }

    frame.setTitle(val);
  }

  void showStatus(String message, String status) {
    // While a progress dialog exists, it receives both strings. Otherwise the status label shows
    // message alone, message plus " => " plus status, or nothing when message is null.
    if (progressDialog != null) {
      progressDialog.setStatus(message, status);
    } else // show in foreground
    {
      if (message == null) {
        statusLabel.setText("");
      } else if (status == null) {
        statusLabel.setText(message);
      } else {
        statusLabel.setText(message + " => " + status);
      }
    }
  }
}
