/*
 * Main management window of the application. The constructor works in a fixed order: it loads the
 * product properties file into the system properties, reads gzipped serialized preferences, opens
 * or creates the printer database shown as a tree, and builds menus and toolbars from the resource
 * bundle. Only after the frame is visible does it start the HTTP, XML and SNMP listeners. Each
 * menu or toolbar action is a MenuActionListener whose name string routes to one frame method.
 * Printer-bound actions run on a PrinterConnectThread, which selects and attaches a printer and
 * then calls openPrinterDialog with an action code. Printer sessions report back through update,
 * which turns status codes into status-bar text and log entries via showStatus. Much of the state
 * is static (instance, database, preferences, resources, snmpServer, logPane), so other windows
 * reach it through the class rather than through a reference.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.barcodeverify.BarcodeVerificationFrame;
import com.dalvivik.pma.barcodeverify.BarcodeVerifier;
import com.dalvivik.pma.barcodeverify.OdvPrintersFrame;
import com.dalvivik.pma.cfg.ConfigEditFrame;
import com.dalvivik.pma.cfg.PrinterDetailsDialog;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.JobCaptureFrame;
import com.dalvivik.pma.components.FileManagerFrame;
import com.dalvivik.pma.components.HttpServer;
import com.dalvivik.pma.components.SnmpPoller;
import com.dalvivik.pma.components.LogFile;
import com.dalvivik.pma.components.DebuggerNullDialog;
import com.dalvivik.pma.components.BaseFrame;
import com.dalvivik.pma.components.WirelessConfigDialog;
import com.dalvivik.pma.components.UpgradeWizard;
import com.dalvivik.pma.components.IpAssignFrame;
import com.dalvivik.pma.components.StatusMonitorConfig;
import com.dalvivik.pma.components.ExternalDebuggerDialog;
import com.dalvivik.pma.components.ConnectionListener;
import com.dalvivik.pma.components.ConfigurationDialog;
import com.dalvivik.pma.components.CustomToolbarDialog;
import com.dalvivik.pma.components.InfoCaptureFrame;
import com.dalvivik.pma.components.PasswordDialog;
import com.dalvivik.pma.components.SnmpBrowserDialog;
import com.dalvivik.pma.menu.OdvWizardDialog;
import com.dalvivik.pma.menu.PrinterEventDialog;
import com.dalvivik.pma.gui.HelpWindow;
import com.dalvivik.pma.macro.MacroEditorFrame;
import com.dalvivik.pma.panel.OperatorPanel;
import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.printerdb.PrinterDownloadDialog;
import com.dalvivik.pma.printerdb.PrinterObserver;
import com.dalvivik.pma.printerdb.PrinterTree;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.printerdb.PrinterTreeHandler;
import com.dalvivik.pma.printerdb.PrinterTreeSelectDialog;
import com.dalvivik.pma.printerdb.PrinterTreeWindow;
import com.dalvivik.pma.printerdb.WirelessSettingsDialog;
import com.dalvivik.pma.graphics.MainWindow;
import com.dalvivik.pma.status.PrinterConstants;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.session.PrinterStatus;
import com.dalvivik.pma.session.SessionLock;
import com.dalvivik.pma.codec.StatusCodes;
import com.dalvivik.pma.update.BatchDownloadFrame;
import com.dalvivik.pma.update.UpdateTableFrame;
import com.dalvivik.pma.util.FileChooserDialog;
import com.dalvivik.pma.util.HelpViewer;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Observer is implemented so PrinterSession objects can push status messages into update; update
 * acts only on PrinterSession sources that carry PrinterStatus.StatusMessage data.
 */
public class ProductFrame extends JFrame implements PrinterConstants, PrinterTreeConstants, Observer {

  /**
   * Assigned as the very first step of the constructor, so it holds the most recently constructed
   * frame.
   */
  public static ProductFrame instance;

  /**
   * Taken from the PM_HOME system property, falling back to user.dir; it is the base directory for
   * the product properties file and the default ini path.
   */
  public static String homeDir;

  /**
   * Stays null until the constructor loads the bundle. If the bundle is missing the constructor
   * exits the JVM with status 1, so every later use assumes it is set.
   */
  public static MessageBundle resources = null;

  Hashtable settingsTable = new Hashtable();

  /**
   * getValidTypes returns this same array object, not a copy.
   */
  public static final int[] connectTypes = { 2, 3, 4, 5, 6 };

  static int instanceCount = 0;

  /**
   * Counts the calls to showOdvLimitWarning. At 0 it shows the first warning, at 1 the one-minute
   * warning, and at 2 or more it closes. It is static, so it is shared across frames, and
   * resetOdvWarnings returns it to 0.
   */
  private static int odvWarningStage = 0;

  /**
   * Non-null only when redirectOutput opened the file named by SYSTEM_OUT; exitApplication closes
   * it just before System.exit so buffered output is written.
   */
  private PrintStream logStream = null;

  /**
   * Sentinel stored in preferences.indexCustomToolbarProductFrame. It means the default toolbar
   * resource is built instead of an entry of preferences.customToolbars.
   */
  public static final int NO_CUSTOM_TOOLBAR = 99999; // index value

  /**
   * Created at most once, in startServers, and only when the preferences enable the XML server.
   */
  public ConnectionListener xmlServer = null;

  protected HttpServer httpServer = null;

  /**
   * Static so getSnmpTrapSink can reach it without a frame. It is null until startServers runs,
   * which always creates it, using port 0 when the trap server is disabled.
   */
  public static SnmpPoller snmpServer = null;

  /**
   * Set by every tree-editing method and by markDirty. Cleared by a completed save or by answering
   * No in confirmSaveChanges. Read by confirmSaveChanges to decide whether to prompt.
   */
  protected boolean unsavedChanges = false;

  /**
   * Loaded in the constructor. showPreferences replaces the whole object, so holders of the old
   * reference keep stale values.
   */
  public static ProductPreferences preferences = null;

  /**
   * Copy of the product's OEM id list, holding Integer elements; its first element decides
   * oemType.
   */
  protected Vector printerTypes;

  /**
   * The values 1 and 4 select alternate OemType property values and menu bar definitions; every
   * other value takes the standard branch.
   */
  public static int oemType = 0;

  protected String baseTitle;

  /**
   * The PMAINI application property, or homeDir plus ppm.ini; both loadPreferences and
   * savePreferences use it.
   */
  protected String iniFilePath;

  protected static PrinterDataBase database = null;

  /**
   * These child windows are kept so that a repeated menu request reuses the open window instead of
   * building another. Each is null when no window exists, and the matching hide or dispose method
   * resets it.
   */
  protected PrinterTreeWindow customStorageFrame = null;

  protected PrinterTreeSelectDialog gpioManagerFrame = null;

  protected FileManagerFrame fileManagerFrame = null;

  protected MacroEditorFrame macroEditor = null;

  public ConfigEditFrame configEditor = null;

  public ConfigurationDialog statusPropertiesDialog = null;

  public BatchDownloadFrame flashDownloader = null;

  public UpdateTableFrame upgradeWizard = null;

  public UpgradeWizard softUpgradeWizard = null;

  public BarcodeVerifier odvFrame = null;

  protected JScrollPane treeScroll = null;

  /**
   * Static, like appendLog, so any class can write to the log pane without a frame reference;
   * buildUi places it in the lower half of the split pane.
   */
  protected static JEditorPane logPane = new JEditorPane();

  protected JLabel statusLabel = new JLabel(" ");

  protected JLabel pollingLabel = new JLabel("");

  /**
   * Daemon timer created on the first startPolling call and then reused.
   */
  protected java.util.Timer pollTimer = null;

  /**
   * Wall-clock time in milliseconds after which PollingIndicatorTask greys the polling icon; each
   * startPolling call moves it one second ahead.
   */
  protected long pollDeadline = 0;

  protected static ProductInfo productModel;

  public JToolBar toolBar;

  private String defaultToolbarName;

  private String allToolbarName;

  /**
   * Swing timer, so its action runs on the event thread. It clears the label and returns to
   * STATE_IDLE, then stops itself so each restart fires once. The 4000 ms delay is a default;
   * showStatus and showTransientStatus set their own initial delay before restarting it.
   */
  private javax.swing.Timer statusTimer = new javax.swing.Timer(4000, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      statusLabel.setText(" ");
      statusState = STATE_IDLE;
      statusTimer.stop();
    }
  });

  /**
   * STATE_ERROR blocks showTransientStatus from overwriting the label; only a later showStatus
   * call leaves that state.
   */
  final static int STATE_IDLE = 0; // nothing displayed

  final static int STATE_TIMED = 1; // timed display of status msg

  final static int STATE_ERROR = 2; // untimed display of error msg

  private int statusState = STATE_IDLE; // for status label timing

  /**
   * Writes to pmErrors.log, which the constructor clears at every start, so it holds only the
   * current run's errors.
   */
  private LogFile errorLog;

  /**
   * Creates a new <code>ProductFrame</code> instance.
   * 
   * @param info
   *        a <code>ProductInfo</code> value
   * @param appProps
   *        application properties
   */
  public ProductFrame(ProductInfo info, Properties appProps) {

    // Set before anything else so code reached from later constructor steps can use the static
    // reference.
    instance = this;

    productModel = info;

    // PM_HOME lets the install directory differ from the working directory.
    homeDir = (System.getProperty("PM_HOME", System.getProperty("user.dir")));

    // Cloning keeps later edits to the product's id list from changing this frame's types.
    this.printerTypes = (Vector) info.getOemIds().clone();

    // Must follow the clone above. Vector.firstElement throws NoSuchElementException when the list
    // is empty, so the product needs at least one OEM id.
    oemType = getFirstPrinterType();

    // Example: oemType 4 gives "symbol", 1 gives "ibm", and any other value, such as 2, keeps
    // "standard".
    String oemTypeName = "standard";
    if (oemType == 1)
      oemTypeName = "ibm";
    if (oemType == 4)
      oemTypeName = "symbol";
    System.setProperty("OemType", oemTypeName);

    // Product types 0, 1 and 4 get their own OemProduct value; every other type, including 2, 3
    // and 5, falls through to "ODV".
    if (info.getProductType() == 0) {
      System.setProperty("OemProduct", "PPE");
    } else if (info.getProductType() == 1) {
      System.setProperty("OemProduct", "ATK"); // change branding
    } else if (info.getProductType() == 4) {
      System.setProperty("OemProduct", "EPCDM");
    }

    else {
      System.setProperty("OemProduct", "ODV"); // change branding
    }

    // load the product properties into the system properties before the resources are loaded

    try {
      // The file name comes from the PpmPropFile property, defaulting to pm.pro, inside homeDir.
      String productFile = homeDir + System.getProperty("file.separator") + System.getProperty("PpmPropFile", "pm.pro");
      // The current system properties become the defaults of a new Properties object, so loaded
      // entries override them and everything else stays visible. A missing or unreadable file is
      // ignored and the system properties stay as they were.
      Properties p = new Properties(System.getProperties());
      p.load(new BufferedInputStream(new FileInputStream(productFile)));
      System.setProperties(p);
    } catch (IOException e) {
    }
    // Runs after the product properties are loaded, so a SYSTEM_OUT entry in that file takes
    // effect.
    redirectOutput();

    try {
      // A missing bundle is fatal: nothing in the UI can be labeled without it.
      resources = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
    } catch (MissingResourceException mre) {
      System.out.println("Resource file not found" + mre);
      System.exit(1);
    }

    // decide if splash screen to be shown
    boolean splash = true;
    // Only the value "false", in any letter case, keeps the splash; for example "FALSE" shows it
    // and "yes" hides it.
    String specialSplash = System.getProperty("NOSPLASH", "false");
    if (specialSplash.toLowerCase().equals("false"))
      splash = true;
    else
      splash = false;

    TimedSplashWindow splashScreen = null;

    // display splash screen
    if (splash) {
      splashScreen = new TimedSplashWindow(this, info);
    }

    // Required so processWindowEvent sees WINDOW_CLOSING and can route it to exitApplication.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);

    baseTitle = info.getDisplayName();

    // PMAINI comes from the application properties passed in, not from the system properties.
    iniFilePath = appProps.getProperty("PMAINI", homeDir + System.getProperty("file.separator") + "ppm.ini");
    // The database must exist before preferences are read, because every branch below either loads
    // or creates a tree in it.
    database = new PrinterDataBase(this);

    try {
      // There are three paths. A missing or unreadable ini gives null, so defaults are saved and a
      // new tree named by pdbName is created and saved. A stored database file that exists is
      // loaded, with a fallback to new.pdb if loading fails. A missing database file shows an
      // error and starts a new.pdb tree.
      preferences = loadPreferences();

      if (preferences == null) {
        preferences = new ProductPreferences();
        savePreferences();
        database.newTree(preferences.pdbName);
        database.saveTree();
      } else {
        File check = new File(preferences.pdbName);
        if (check.exists()) {
          if (!database.loadTree(check))
            database.newTree("new.pdb");
        } else {
          JOptionPane.showMessageDialog(this, resources.getMessage("prefDatabaseNotFound"), resources.getTitle("fileError"),
              JOptionPane.ERROR_MESSAGE);
          // use new database
          database.newTree("new.pdb");
        }
      }
      // create the error log, and clear it upon startup
      errorLog = new LogFile("pmErrors.log");
      // A failure here is only printed, so startup continues with the log in whatever state open
      // left it.
      try {
        errorLog.open();
        errorLog.clear();
      } catch (IOException e) {
        System.out.println("ProductFrame: Error log clear error: " + e);
      }

      // set values for xml server (may be changed by prefs)
      Properties p = new Properties(System.getProperties());
      // Uses the same Properties-with-defaults pattern as above, so only PpmXmlPort changes.
      p.setProperty("PpmXmlPort", String.valueOf(preferences.xmlServerPort));
      System.setProperties(p);

      // buildUi needs both preferences and the database ready. Any exception in this block is
      // printed and construction carries on, so the frame can appear without its UI.
      buildUi();
      centerWindow();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // test each byte to make sure it is encodable inside of a Java String
    checkByteEncoding();

    // The layout is validated before the frame is first shown.
    validate();
    setVisible(true);

    if (splashScreen != null) {
      // Raised after setVisible so the splash is not hidden behind the main frame that just
      // appeared.
      splashScreen.toFront();
    }

    // Hands the splash window and this frame to a FocusTransferThread, started here.
    runStartup(splashScreen, this);

    // The listeners are started only after the window is on screen.
    startServers();

    // Opens the ODV window at startup when the preferences enable ODV collection.
    startOdvCollectionIfEnabled();

  }

  /**
   *
   * Checks to see if the system is capable of correctly encoding/decoding every byte value into a Java string, using
   * the local character set.
   *
   */
  void checkByteEncoding() {
    byte[] sourceBytes = new byte[1];
    byte[] encodedBytes = new byte[1];
    boolean failedOnce = false;

    // Each of the 256 byte values is decoded to a String with the platform default charset and
    // encoded back; only the first byte of the result is compared. A byte the charset cannot map
    // comes back as a different byte, and that sets the flag.
    for (int i = 0; i < 256; i++) {
      sourceBytes[0] = (byte) i;
      String converter = new String(sourceBytes);
      encodedBytes = converter.getBytes();
      if (sourceBytes[0] != encodedBytes[0])
        failedOnce = true;
    }

    // The result only prints a warning; startup is not stopped.
    if (failedOnce) {
      System.out.println("Warning: Not all 256 byte values can be encoded in a string!");
    }
  }

  void redirectOutput() {
    // The default is an empty string, which means no redirection.
    String outputFileName = System.getProperty("SYSTEM_OUT", "");

    if (outputFileName.length() > 0) {
      try {
        // Both System.out and System.err go to one buffered stream without auto-flush, so the text
        // may appear in the file only when the stream is flushed or closed at exit.
        logStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(outputFileName)));
        System.setOut(logStream); // set system.out to logStream
        System.setErr(logStream); // set system.err to logStream
      } catch (IOException e) {
        System.out.println("Cannot redirect System out and err to file '" + outputFileName + "'");
      }
    }
  }

  public void resetOdvWarnings() {
    odvWarningStage = 0;
  }

  void startServers() {
    // The busy cursor covers the whole server setup and is cleared at the end.
    setBusyCursor(true);

    if (preferences.httpServerEnabled) {
      // The HTTP server is created only once; if construction throws, the error is printed and
      // httpServer stays null.
      if (httpServer == null) {
        try {
          httpServer = new HttpServer(preferences.httpServerPort);
        } catch (Exception ex) {
          System.out.println("Error: " + ex);
        }
      }
    }
    if (preferences.xmlServerEnabled) {
      if (xmlServer == null) {
        xmlServer = new ConnectionListener(preferences.xmlServerPort, this);
      }
    }

    // The SNMP poller is created even when traps are disabled, with port 0, so later calls such as
    // startDiscovery and getSnmpTrapSink find an object.
    if (snmpServer == null) {
      if (preferences.snmpTrapServerEnabled) {
        snmpServer = new SnmpPoller(this, preferences.snmpTrapServerPort);
      } else {
        snmpServer = new SnmpPoller(this, 0);
      }
    }
    /**
     *
     * Check to see if demo software has expired, and if so then turn on the periodic error timer.
     *
     */
    scheduleLicenseCheck();
    setBusyCursor(false);
  }

  void scheduleLicenseCheck() {
    // A null deathDate means the product never expires.
    if (productModel.deathDate != null) {
      long deathTime = productModel.deathDate.getTime();
      long checkTime = new Date().getTime();
      // Only a date already in the past schedules the task: first after 10 seconds, then every 30
      // seconds. A java.util.Timer created this way is non-daemon, so its thread runs until the
      // process exits.
      if (deathTime < checkTime) {
        java.util.Timer demoEventTimer = new java.util.Timer();
        demoEventTimer.schedule(new DemoTimerTask(this), 10000, 30000);
      }
    }
  }

  /**
   * Each call advances one stage. Over the limit, the first call warns of a two-minute deadline,
   * the second warns of one minute, and the third or later shows a closing message and calls
   * exitApplication. With fileMissing, only a call at stage 0 shows the dialog and exits; later
   * calls do nothing visible because the stage is already past 0. The dialogs are modal with no
   * parent, so the calling thread blocks until they are dismissed.
   */
  public void showOdvLimitWarning(int designated, int limit, boolean fileMissing) {

    if (fileMissing) {
      if (odvWarningStage == 0) {
        JOptionPane
            .showMessageDialog(
                null,
                "Your program file system has been corrupted and the program is shutting down.\n Please uninstall your program and then reinstall it to correct the problem.",
                "Program Authorization Information Missing", JOptionPane.ERROR_MESSAGE);
        // exitApplication can still return without exiting, for example while an upload is in
        // progress or when the user cancels the save prompt.
        exitApplication();
      }
    } else {
      if (odvWarningStage == 0) {
        JOptionPane.showMessageDialog(
            null,
            "The number of printers you have designated for ODV capture are "
                + Integer.toString(designated)
                + ".\n"
                + "Please reduce your number "
                + "of printers in the Data Validation Printer List window to "
                + Integer.toString(limit)
                + ".\n"
                + "If this number is not reduced in 2 minutes the program will exit!",
            "ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
      } else if (odvWarningStage == 1) {
        JOptionPane.showMessageDialog(null,
            "This program will close in one minute.\n"
                + "Please reduce your number of printers in the Data Validation Printer List window to "
                + Integer.toString(limit) + ".\n", "ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
      } else if (odvWarningStage >= 2) {
        JOptionPane.showMessageDialog(null, "Closing now!\n" + "Call Acme Imaging for more information on increasing your number \n"
            + "of available ODV printer capture seats.", "ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
        exitApplication();
      }
    }
    // The counter moves on after every call, including the closing stage.
    ++odvWarningStage;
  }

  /*
   * Starts the periodic error timer.
   */
  public void startExpiryTimer() {
    // Uses the same 10-second start and 30-second period as scheduleLicenseCheck, but with
    // ErrorTimerTask.
    java.util.Timer errorEventTimer = new java.util.Timer();
    errorEventTimer.schedule(new ErrorTimerTask(this), 10000, 30000);
  }

  /**
   *
   * Attempt to shutdown the SNMP trap server
   *
   */
  void stopSnmpServer() {
    if (snmpServer != null) {
      snmpServer.shutdown();
    }
  }

  void runStartup(TimedSplashWindow splashScreen, Component parent) {
    // Startup work continues on a separate thread, so the constructor returns while the splash is
    // still up.
    new FocusTransferThread(this, splashScreen, parent).start();
  }

  void startOdvCollectionIfEnabled() {
    if (preferences.odvCollectionEnabled) {
      openOdvFrame();
    }
  }

  void cleanup() {
  }

  /**
   * Static, but it reads productModel, which is set only in the constructor; calling it earlier
   * throws NullPointerException.
   */
  public static int getOemProduct() {
    return productModel.getProductType();
  }

  /**
   *
   * Get the printer database object used by all windows.
   *
   * @return PrinterDataBase
   */
  public static PrinterDataBase getDatabase() {
    return database;
  }

  /**
   * 
   * Get the application preferences.
   * 
   * @return ProductPreferences
   */
  public static ProductPreferences getSharedPreferences() {
    return preferences;
  }

  /**
   * A screen at least 750 pixels wide gets a fixed 750 by 500 frame; otherwise the frame fills the
   * screen.
   */
  protected void centerWindow() {
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // constrain displayed content size if possible
    if (screenSize.width >= 750) {
      setSize(750, 500);
    } else {
      setSize(screenSize.width, screenSize.height);
    }

    Dimension frameSize = this.getSize();
    // Example: on a 1024 by 768 screen the frame is placed at (137, 134), that is (1024-750)/2 and
    // (768-500)/2.
    this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
  }

  private void buildUi() throws Exception {

    Container cp = getContentPane();
    cp.setLayout(new BorderLayout());

    setTitle(baseTitle);

    String[] menuActions = null;

    // Product type 1 registers cstmanager, gpiomanager and macro but not alertsetup, epcdsetup or
    // epcduHelp; every other type gets the reverse set of those six.
    if (getOemProduct() != 1) {
      menuActions = new String[] { "new", "open", "save", "saveas", "prefs", "exit", "newfdr", "newptr", "newcfg", "newdnld",
          "seledit", "exclude", "cut", "copy", "append", "inspaste", "delete", "statupdate", "angledLines", "horizLines",
          "noLines", "collapse", "expand", "toolbar", "oppanel", "infocap", "cfgedit", "cfgdnld", "flashdnld", "filemanager",
          "jobcap", "reboot", "setpassword", "help", "helpPDF", "maintain", "connect", "runapps", "demotutor", "about",
          "helpContents", "bvfy", "snmpbrowse", "statusproperties", "assignip", "speed", "odvquality", "locate",
          "nicsetup", "upgradewizard", "aboutupgrade", "softupgradewizard", "wirelessprops", "aboutsoftupgrade",
          "wirelessbatch", "ptrpanellock", "alertsetup", "epcdsetup", "epcduHelp" };
    } else {
      menuActions = new String[] { "new", "open", "save", "saveas", "prefs", "exit", "newfdr", "newptr", "newcfg", "newdnld",
          "seledit", "exclude", "cut", "copy", "append", "inspaste", "delete", "statupdate", "angledLines", "horizLines",
          "noLines", "collapse", "expand", "toolbar", "oppanel", "infocap", "cfgedit", "cfgdnld", "flashdnld", "filemanager",
          "cstmanager", "gpiomanager", "jobcap", "reboot", "setpassword", "macro", "help", "helpPDF", "maintain", "connect",
          "runapps", "demotutor", "about", "helpContents", "bvfy", "snmpbrowse", "statusproperties", "assignip", "speed",
          "odvquality", "locate", "nicsetup", "upgradewizard", "aboutupgrade", "softupgradewizard", "wirelessprops",
          "aboutsoftupgrade", "wirelessbatch", "ptrpanellock" };
    }

    // create all the menu actions
    for (int n = 0; n < menuActions.length; n++) {
      // when this is an ODV enabled version, drop the quality menu item
      if (menuActions[n].equals("odvquality") && getOemProduct() == 3)
        continue;

      // Each listener carries its action string as its Name value and is registered in the bundle
      // under that name. Registration happens before createMenuBar and createToolBar are called
      // below.
      MenuActionListener ml = new MenuActionListener(this, menuActions[n]);
      resources.registerAction(ml.getValue("Name"), ml);
    }

    // setup the split pane with the printer tree and the log
    treeScroll = new JScrollPane(database.treeControl);
    // The tree goes in the top half and the log in the bottom half; the divider starts at 300
    // pixels and can be collapsed with one click.
    JSplitPane splitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treeScroll, new JScrollPane(logPane));
    cp.add(splitter, BorderLayout.CENTER);

    appendLog(resources.getString("statusAndErrorLog") + "\n");
    logPane.setEditable(false);
    splitter.setDividerLocation(300);
    splitter.setOneTouchExpandable(true);

    // build the status panel
    cp.add(buildStatusPanel(), BorderLayout.SOUTH);

    String menuDef = "";

    // For product types other than 1, oemType 0 gives menubaradmin, or menubarepcdutil for product
    // 5. Example: product 5 with oemType 1 gets menubarpmuadmin, because the product-5 check sits
    // only in case 0.
    if (getOemProduct() != 1) {
      switch (oemType) {
      case 0:
        menuDef = "menubaradmin";
        if (getOemProduct() == 5)
          menuDef = "menubarepcdutil";
        break;
      case 1:
        menuDef = "menubarpmuadmin";
        break;
      case 4:
        menuDef = "menubarsymadmin";
        break;
      default:
        menuDef = "menubaradmin";
        break;
      }
      setJMenuBar(resources.createMenuBar(menuDef));

      // The toolbar names depend on the product type only, not on oemType; chooseToolbar reuses
      // both names.
      if (getOemProduct() == 5) {
        defaultToolbarName = "toolbarepcdutildef";
        allToolbarName = "toolbarepcdutilall";
      } else {
        defaultToolbarName = "toolbaradmindef";
        allToolbarName = "toolbaradminall";
      }
      // A stored index other than the sentinel selects a StringBuffer definition from
      // preferences.customToolbars.
      if (preferences.indexCustomToolbarProductFrame == NO_CUSTOM_TOOLBAR)
        toolBar = resources.createToolBar(defaultToolbarName);
      else
        toolBar = resources.createCustomToolBar((StringBuffer) preferences.customToolbars
            .elementAt(preferences.indexCustomToolbarProductFrame));

    } else {
      switch (oemType) {
      case 0:
        menuDef = "menubarmaint";
        break;
      case 1:
        menuDef = "menubarpmumaint";
        break;
      case 4:
        menuDef = "menubarsymmaint";
        break;
      default:
        menuDef = "menubarmaint";
        break;
      }

      setJMenuBar(resources.createMenuBar(menuDef));

      defaultToolbarName = "toolbarmaintdef";
      allToolbarName = "toolbarmaintall";
      if (preferences.indexCustomToolbarProductFrame == NO_CUSTOM_TOOLBAR)
        toolBar = resources.createToolBar(defaultToolbarName);
      else
        toolBar = resources.createCustomToolBar((StringBuffer) preferences.customToolbars
            .elementAt(preferences.indexCustomToolbarProductFrame));
    }

    // Product type 4 relabels the bvfy toolbar button and menu item; the menu item is changed only
    // if the bundle found it.
    if (getOemProduct() == 4) {
      String buttonLabel = resources.getString("epcdmgr");
      resources.updateToolBarButton(toolBar, "bvfy", resources.getToolBarResource("bvfyEPCData"));
      JMenuItem mi = resources.getMenuItem("bvfy");
      if (mi != null) {
        mi.setText(buttonLabel);
      }
    }

    // The toolbar is added last, in NORTH, where chooseToolbar later removes and replaces it.
    cp.add(toolBar, BorderLayout.NORTH);
  }

  private JPanel buildStatusPanel() {
    statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));

    JPanel rightPanel = new JPanel();

    // The polling icon starts disabled (greyed); startPolling enables it and PollingIndicatorTask
    // disables it again.
    pollingLabel.setIcon(resources.getIcon("statupdate"));
    pollingLabel.setEnabled(false);
    pollingLabel.setToolTipText(resources.getString("pollingIndicator"));

    rightPanel.add(pollingLabel);

    JPanel statusPanel = new JPanel(new BorderLayout());
    statusPanel.add(statusLabel, BorderLayout.CENTER);
    statusPanel.add(rightPanel, BorderLayout.EAST);

    return statusPanel;
  }

  /**
   *
   * Show the polling page on the status bar.
   *
   */
  public void startPolling() {
    // Each call lights the icon and sets the deadline one second ahead, and the one-second task
    // greys it once the deadline has passed. The icon therefore stays lit while calls keep
    // arriving at least once a second, and goes dark within about two seconds after the last call.
    if (pollTimer == null) {
      pollTimer = new java.util.Timer(true);
      pollTimer.schedule(new PollingIndicatorTask(this), 1000, 1000);
    }
    pollDeadline = new Date().getTime() + 1000;
    pollingLabel.setEnabled(true);
  }

  public static void appendLog(String s) {
    // Text is inserted at the end of the document and the caret is moved there so the scroll pane
    // follows the newest line; a BadLocationException is ignored.
    Document d = logPane.getDocument();

    if (d != null) {
      try {
        d.insertString(d.getLength(), s, null);
        logPane.setCaretPosition(d.getLength());
      } catch (BadLocationException e) {
      }
    }
  }

  public void setTreeControl(PrinterTreeHandler tree) {
    // The tree gets the database before it is stored and shown. Before buildUi runs, treeScroll is
    // null and buildUi picks up database.treeControl itself.
    tree.setDataBase(database);
    database.treeControl = tree;
    if (treeScroll != null) {
      treeScroll.setViewportView(database.treeControl);
    }
  }

  protected PropertyChangeListener createMenuItemListener(JMenuItem menuItem) {
    // The returned listener copies Action name and enabled changes onto the given menu item.
    return new MenuItemPropertyListener(menuItem);
  }

  protected String[] tokenize(String in) {
    Vector tmp = new Vector();
    // StringTokenizer splits on runs of space, tab, newline, carriage return and form feed. For
    // example "a  b\tc" gives {"a","b","c"} and a blank string gives an empty array.
    StringTokenizer tok = new StringTokenizer(in);
    while (tok.hasMoreTokens()) {
      tmp.addElement(tok.nextToken());
    }
    String[] out = new String[tmp.size()];
    for (int n = 0; n < out.length; n++) {
      out[n] = (String) tmp.elementAt(n);
    }
    return out;
  }

  /**
   *
   * Shows a message on the status line and in the log window. Error messages are not timed out and are also written
   * to the error log file.
   *
   * @param head
   *        message heading
   * @param body
   *        message lines
   * @param addToLabel
   *        show first body line on the status line
   * @param isError
   *        true if error message
   * @param stateCode
   *        seconds until the status line is cleared, 0 for no timeout
   */
  public void showStatus(String head, String[] body, boolean addToLabel, boolean isError, int stateCode) {
    // Errors stop the timer and stay on the label until another showStatus or setStatusText call
    // replaces them. For a non-error, stateCode is in seconds; 0 leaves the label up with no
    // timeout.
    String text;
    if (isError) {
      statusTimer.stop();
      text = resources.getString("error");
      statusState = STATE_ERROR;
    } else {
      if (stateCode == 0) { // no timer?
        statusTimer.stop();
        statusState = STATE_IDLE;
      } else { // timer
        // Example: stateCode 4 makes the label clear after 4000 ms.
        statusTimer.setInitialDelay(stateCode * 1000);
        statusState = STATE_TIMED;
        statusTimer.restart();
      }
      text = resources.getString("status");
    }

    // concatenate worker strings
    String workingStatus = text + ": " + head + ": " + "(" + new Date().toString() + ") ";
    for (int n = 0; n < body.length; n++) {
      workingStatus += body[n] + "\n";
    }

    // show alarm/warning messages in log window
    appendLog(workingStatus);

    // log errors to file
    if (isError) { // log error events to a file
      try {
        // Only errors reach the log file, each preceded by a blank line.
        errorLog.append3("\n" + workingStatus);
      } catch (IOException e) {
        System.out.println("Unable to write to error file, downloadErrors.log");
      }
    }

    // update status window if requested
    if (addToLabel) {
      statusLabel.setText(text + ": " + body[0]);
    }
  }

  /**
   *
   * Set the status label to the given message, but don't log it or anything.
   *
   * @param text
   *        status text to display
   */
  public void setStatusText(String text) {
    // The timer and statusState are left alone, so an error state survives this call and a running
    // timer still clears the new text.
    statusLabel.setText(text);
  }

  /**
   *
   * Show a status message but don't log it and hide it after the given number of milliseconds.
   *
   * @param message
   *        transient message
   * @param duration
   *        for how long should the message be displayed (milliseconds)
   */
  public void showTransientStatus(String message, int duration) {
    // While an error is shown, transient messages are dropped so the error stays visible.
    if (statusState == STATE_ERROR) {
      return; // no good... an error displayed; don't change message
    }
    statusLabel.setText(message);
    // Unlike showStatus, duration is in milliseconds. A duration of 0 or less sets the text
    // without touching the timer, so a timer already running still clears it.
    if (duration > 0) {
      statusTimer.setInitialDelay(duration);
      statusState = STATE_TIMED;
      statusTimer.restart();
    }
  }

  public int getFirstPrinterType() {
    // The element is unboxed from Integer.
    return ((Integer) printerTypes.firstElement()).intValue();
  }

  public int getLeaseTime() {
    return preferences.leaseTime;
  }

  public Vector getPrinterTypes() {
    // A copy is returned so callers cannot change this frame's list.
    return (Vector) printerTypes.clone();
  }

  public int[] getPrinterTypesArray() {
    Vector v = getPrinterTypes();
    int[] out = new int[v.size()];
    for (int n = 0; n < out.length; n++) {
      out[n] = ((Integer) v.elementAt(n)).intValue();
    }
    return out;
  }

  public int[] getValidTypes() {
    return connectTypes;
  }

  public void markDirty() {
    unsavedChanges = true;
  }

  /**
   * 
   * Shows selection dialog if needed; then attach to selected printer and return session.
   * 
   * @param parent
   * @return PrinterSession
   */
  public PrinterSession selectAttachedPrinter(JFrame parent) {
    // Returns null when the database's selection check fails; otherwise it returns whatever
    // mustAttachPrinterSelection gives.
    PrinterObserver session = null;
    JFrame choiceParent = (parent == null) ? this : parent;
    if (database.mustBePrinterSelection(choiceParent)) {
      session = database.mustAttachPrinterSelection();
    }

    return session;
  }

  /**
   * 
   * Force user through selection dialog.
   * 
   * @param parent
   * @return PrinterSession
   */
  public PrinterSession chooseAndAttachPrinter(JFrame parent) {
    JFrame choiceParent = (parent == null) ? this : parent;

    PrinterSession retSession = null;
    PrinterObserver[] allPrinters = null;
    // Every printer under the root is offered in a combo input dialog, with the first one
    // preselected.
    allPrinters = database.getPrinters(database.getRoot());

    Object initValue = null;
    retSession = (PrinterSession) JOptionPane.showInputDialog(choiceParent, resources.getMessage("selectPrinterToUse"),
        resources.getTitle("question"), JOptionPane.QUESTION_MESSAGE, null, allPrinters, allPrinters[0]);

    // A cancelled dialog returns null. A chosen printer is attached again by its URL, so the
    // caller receives the session that attachPrinter returns.
    if (retSession != null) { // if ok, attach to selection
      retSession = database.attachPrinter(retSession.getUrl());
    }

    return retSession;
  }

  /**
   * 
   * Checks whether a printer is selected in the database, asking the user if needed.
   * 
   * @param parent
   *        Frame
   * @return <code>True</code> if a printer is selected, <code>False</code> if not
   */
  public boolean needsPrinterSelection(JFrame parent) {
    // Unlike the methods above, parent is passed on unchanged, so null is not replaced by this
    // frame.
    return (database.mustBePrinterSelection(parent));
  }

  public PrinterSession attachPrinter(String url) {
    return database.attachPrinter(url);
  }

  public ProductPreferences getProductPreferences() {
    return preferences;
  }

  public static StatusMonitorConfig getSnmpTrapSink() {
    // Null until startServers has created the poller.
    if (snmpServer == null)
      return null;

    return snmpServer.settings;
  }

  ProductPreferences loadPreferences() {
    ProductPreferences prefs = null;

    File iniFile = new File(iniFilePath);
    // With no ini file, the result is null and the constructor writes defaults.
    if (iniFile.exists()) {
      try {
        FileInputStream fis = new FileInputStream(iniFilePath);
        GZIPInputStream gzis = new GZIPInputStream(fis);
        // The file holds one gzip-compressed, Java-serialized ProductPreferences object. Any read,
        // format or cast failure is printed and gives null, so a damaged file is treated like a
        // missing one.
        ObjectInputStream ois = new ObjectInputStream(gzis);
        prefs = (ProductPreferences) ois.readObject();
        ois.close();

        // Fields that come back null from the stored object get their defaults here.
        if (prefs.pmProps == null) {
          prefs.pmProps = new PrintModuleProperties();
        }

        if (prefs.macroConfigFile == null)
          prefs.macroConfigFile = "default.mcf";

        //
        // First time check to see if language prefs are load. Set up the bit string accordingly.
        // First language is set by default.
        if (prefs.languagePrefs == null) {
          // Nine language flags, with only the first one set.
          prefs.languagePrefs = new boolean[9];
          for (int i = 0; i < prefs.languagePrefs.length; i++) {
            if (i == 0)
              prefs.languagePrefs[i] = true;
            else
              prefs.languagePrefs[i] = false;
          }
        }

      } catch (Exception e) {
        System.out.println(e);
      }
    }

    return prefs;
  }

  void savePreferences() {
    try {
      FileOutputStream fos = new FileOutputStream(iniFilePath);

      GZIPOutputStream gzout = new GZIPOutputStream(fos);
      // The object is written in the same gzip plus serialization format that loadPreferences
      // reads. Closing the object stream closes the gzip stream, which writes the gzip trailer;
      // without that the file could not be read back.
      ObjectOutputStream oos = new ObjectOutputStream(gzout);
      oos.writeObject(preferences);
      oos.flush();
      oos.close();
    } catch (IOException ioe) {
      System.out.println(ioe);
    }
  }

  public void processKeyEvent(KeyEvent event) {
    // Only KEY_PRESSED events are checked for shortcuts; an event a shortcut consumes is not
    // passed on to the default handling.
    if (event.getID() == KeyEvent.KEY_PRESSED) {
      handleKeyShortcut(event);
    }

    if (!event.isConsumed()) {
      super.processKeyEvent(event);
    }
  }

  public void handleKeyShortcut(KeyEvent event) {
    switch (event.getKeyCode()) {
    // Ctrl+D takes the same path as action 3, ending in createDebugger.
    case KeyEvent.VK_D:
      if (event.isControlDown()) {
        startDemoMode();
        event.consume();
      }
      break;
    case KeyEvent.VK_P:
      if (event.isControlDown()) {
        (new ShutdownThread(this)).start();
        event.consume();
      }
      break;
    case KeyEvent.VK_V:
      if (event.isControlDown()) {
        // Ctrl+V does nothing unless the PGLVIEWER property is set to something other than "off".
        startPglViewer();
        event.consume();
      }
      break;
    // Delete works without a modifier, deletes the tree selection and marks the tree unsaved.
    case KeyEvent.VK_DELETE:
      deleteSelection();
      event.consume();
      break;
    }
  }

  protected void rebootSelectedPrinter() {
    PrinterTree right = database.getSelection();
    // Reached through openPrinterDialog with action 0. It acts only on a selected node of type 2
    // and attaches by printer name before asking for confirmation.
    if (right.getType() == 2) {
      PrinterSession session = database.attachPrinter(right.getPrinterProperties().getPrinterName());
      if (JOptionPane.showConfirmDialog(this, resources.getMessage("rebootPrinter"), resources.getTitle("rebootPrinter"),
          JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
        return;
      }
      // After the user confirms, it connects, takes the lock, closes the session and sets a
      // 10-unit idle timeout for this frame.
      if (session.connectWithDialog(this)) {
        if (session.tryLock(this)) {
          session.closeSession(this);
          session.setIdleTimeoutFor(this, 10);
        }
      }
    }
  }

  void exitApplication() {
    if (fileManagerFrame != null) {
      // An upload in progress aborts the exit before anything is closed.
      if (fileManagerFrame.isUploadInProgress()) {
        JOptionPane.showMessageDialog(this, resources.getMessage("uploadInProgress"), resources.getTitle("information"),
            JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      fileManagerFrame.dispose();
    }

    // The child windows are closed before the save prompt. If the user then cancels, they stay
    // closed while the application keeps running.
    if (macroEditor != null) {
      macroEditor.closeEditor();
    }

    if (configEditor != null) {
      configEditor.notifyParentClosed();
    }

    if (customStorageFrame != null) {
      customStorageFrame.openDefault();
    }

    if (gpioManagerFrame != null) {
      gpioManagerFrame.onCancel();
    }

    if (odvFrame != null) {
      disposeOdvFrame();
    }

    // confirmSaveChanges returns true on cancel, so shutdown proceeds only on false: open printers
    // are closed, the SNMP server stopped, the log stream closed, and the JVM exits with status 0.
    if (!confirmSaveChanges(true)) {
      setBusyCursor(true);
      database.closeAllOpenPrinters();
      cleanup();
      stopSnmpServer();
      setBusyCursor(false);
      if (logStream != null)
        logStream.close();
      System.exit(0);
    }
  }

  boolean confirmSaveChanges(boolean showCancel) {
    // The return value is true when the caller should abandon its operation. With nothing unsaved
    // it returns false without asking.
    boolean isCanceled = false;

    if (unsavedChanges) {
      int cancelTest = showCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
      int answer = JOptionPane.showConfirmDialog(this, resources.getMessage("saveFirst"), resources.getTitle("saveFirst"), cancelTest);
      switch (answer) {
      case JOptionPane.YES_OPTION:
        saveTreeAs();
        // If the save dialog was cancelled, saveTreeAs leaves unsavedChanges set, so the operation
        // counts as cancelled.
        isCanceled = unsavedChanges; // save was canceled?
        break;
      case JOptionPane.NO_OPTION:
        unsavedChanges = false; // not saving
        break;
      // Closing the dialog returns CLOSED_OPTION, which falls into default and also counts as
      // cancel, even when showCancel is false.
      case JOptionPane.CANCEL_OPTION:
      default:
        isCanceled = true; // User attempting to cancel this operation
        break;
      }
    }
    return isCanceled;
  }

  public void setBusyCursor(boolean state) {
    int cursorType = state ? Frame.WAIT_CURSOR : Frame.DEFAULT_CURSOR;
    setCursor(new Cursor(cursorType));
  }

  void addFolder() {
    // Adds a node of type 1 named by the newFolder resource string.
    database.addChild(1, resources.getString("newFolder"));
    unsavedChanges = true;
  }

  void newPrinter() {
    database.newPrinter();
    unsavedChanges = true;
  }

  void cutSelection() {
    database.cutSelection();
    unsavedChanges = true;
  }

  void copySelection() {
    // Copying leaves the tree unchanged, so the unsaved flag is not set.
    database.copySelection();
  }

  void pasteSelection() {
    database.pasteSelection();
    unsavedChanges = true;
  }

  public void deleteSelection() {
    database.deleteSelection();
    unsavedChanges = true;
  }

  void toggleActive() {
    database.toggleActive();
    unsavedChanges = true;
  }

  void flashDownload() {

    // Only one downloader exists at a time; disposeFlashDialog resets the field. It needs at least
    // one selected type-2 node, and a failed init disposes the frame at once.
    if (flashDownloader == null) {
      Vector selections = new Vector();
      selections = database.getSelections(2);
      if (selections.size() > 0) {
        flashDownloader = new BatchDownloadFrame(this);
        if (flashDownloader.init(database)) {
          flashDownloader.setVisible(true);
        } else {
          flashDownloader.dispose();
          flashDownloader = null;
        }

      } else {
        JOptionPane.showMessageDialog(this, resources.getMessage("selectPtrsFileDownload"), resources.getTitle("selectionError"),
            JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  void showPrinterDetails() {
    new PrinterDetailsDialog(this, database);
  }

  void showFileManager() {
    // There are three cases: no frame yet, so build it and show it only if refreshPrinters
    // succeeds; a hidden frame, which is dropped and rebuilt through one recursive call; or a
    // visible frame, which is shown again.
    if (fileManagerFrame == null) {
      fileManagerFrame = new FileManagerFrame(this, database);
      if (fileManagerFrame.refreshPrinters()) {
        fileManagerFrame.setVisible(true);
      } else {
        fileManagerFrame.dispose();
        fileManagerFrame = null;
      }
    } else if (!fileManagerFrame.isVisible()) {
      fileManagerFrame = null;
      showFileManager();
    } else {
      fileManagerFrame.setVisible(true);
    }
  }

  void newTree() {
    // A new tree is marked unsaved so that closing it prompts for a file name.
    if (!confirmSaveChanges(true)) {
      database.newTree("new.pdb");
      unsavedChanges = true;
    }
  }

  void openTree() {
    // Runs only if the user did not cancel the save prompt. The chosen file must exist, and the
    // busy cursor covers the load.
    if (!confirmSaveChanges(true)) {
      FileChooserDialog fileChooser = new FileChooserDialog("pdb", resources.getString("databaseFiles"));
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY); // constraints
      int retval = fileChooser.showOpenDialog(this);

      File file = fileChooser.getSelectedFile();

      if (retval == fileChooser.APPROVE_OPTION) {
        if (file != null && file.exists()) {
          setBusyCursor(true);
          database.loadTree(file);
          setBusyCursor(false);
        } else {
          JOptionPane.showMessageDialog(this, resources.getMessage("databaseFileNotFound"), resources.getTitle("fileError"),
              JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }

  void saveTree() {
    // Writes to the database's current file only when checkSaveFormat agrees; otherwise the
    // unsaved flag stays set.
    if (database.checkSaveFormat()) {
      database.saveTree();
      unsavedChanges = false;
    }
  }

  void saveTreeAs() {
    FileChooserDialog saveFileChooser = new FileChooserDialog("pdb", resources.getString("databaseFiles"));

    saveFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    int retval = saveFileChooser.showSaveDialog(this);

    File saveFileName = saveFileChooser.getSelectedFile();

    // The chosen path becomes the database's file name before saving. A cancelled chooser leaves
    // unsavedChanges untouched, which confirmSaveChanges treats as cancel.
    if (retval == saveFileChooser.APPROVE_OPTION) {
      if (saveFileName != null && saveFileName.getName() != null) {
        database.filename = saveFileName.getPath();
        database.updateTreeControl();
        database.saveTree();
        unsavedChanges = false;
      }
    }
  }

  void addConfigFile() {
    // Adds a node of type 0 named by the newConfigFile resource string.
    database.addChild(0, resources.getString("newConfigFile"));
    unsavedChanges = true;
  }

  void configDownload() {
    // The dialog is shown only when setup succeeds; otherwise it is disposed.
    PrinterDownloadDialog dialog = new PrinterDownloadDialog(this);
    if (dialog.setup(database))
      dialog.setVisible(true);
    else
      dialog.dispose();
  }

  void openOpPanel() {
    (new PrinterConnectThread(this, this, 2)).start();
  }

  void addDownloadFile() {
    // Adds a node of type 3 named by the newDownloadFile resource string.
    database.addChild(3, resources.getString("newDownloadFile"));
    unsavedChanges = true;
  }

  void insertSelection() {
    database.insertSelection();
    unsavedChanges = true;
  }

  void collapseTree() {
    // The flag is set before the view is refreshed, which reads it.
    database.singleLevel = true;
    database.updateTreeViewLevel();
  }

  void expandTree() {
    database.singleLevel = false;
    database.updateTreeViewLevel();
  }

  private void chooseToolbar() {
    CustomToolbarDialog dialog = new CustomToolbarDialog(this, preferences.indexCustomToolbarProductFrame, allToolbarName,
        defaultToolbarName);
    dialog.setVisible(true);

    // When the dialog reports valid, the old toolbar is removed, the saved index picks a custom
    // definition, and the new toolbar goes in NORTH. pack resizes the frame to its preferred size,
    // and the choice is saved to the ini at once.
    if (dialog.isValid()) {
      getContentPane().remove(toolBar);
      preferences.indexCustomToolbarProductFrame = dialog.getSavedIndex();
      toolBar = resources.createCustomToolBar((StringBuffer) preferences.customToolbars
          .elementAt(preferences.indexCustomToolbarProductFrame));
      getContentPane().add(toolBar, BorderLayout.NORTH);
      pack();
      repaint();
      savePreferences();
    }
  }

  void showConfigEditor() {
    // The editor is created once and reused on later requests.
    if (configEditor == null) {
      configEditor = new ConfigEditFrame(this);
    }
    configEditor.setVisible(true);
  }

  public void hideConfigEditor() {
    // The editor is hidden at once; a DisposeThread is then started with this frame.
    configEditor.setVisible(false);
    new DisposeThread(this).start();
  }

  /**
   *
   * Dispose of upgrade dialog screen.
   *
   */
  public void disposeUpdateDialog() {
    // upgradeWizard must be non-null when this is called.
    upgradeWizard.dispose();
    upgradeWizard = null;
  }

  /**
   *
   * Dispose of firmware upgrade screen.
   *
   */
  public void disposeFlashDialog() {
    // flashDownloader must be non-null when this is called.
    flashDownloader.dispose();
    flashDownloader = null;
  }

  /**
   *
   * Dispose of software upgrade dialog screen.
   *
   */
  public void disposeSoftUpgrade() {
    // softUpgradeWizard must be non-null when this is called.
    softUpgradeWizard.dispose();
    softUpgradeWizard = null;
  }

  void startDemoMode() {
    (new PrinterConnectThread(this, this, 3)).start();
  }

  void startPglViewer() {
    // The property defaults to "off"; any other value opens a new MainWindow on every call.
    if (!"off".equals(System.getProperty("PGLVIEWER", "off"))) {
      new MainWindow(this);
    }
  }

  void showMacroEditor() {
    // When the print-module preferences say to use a database printer, the selected node must be
    // of type 2 with local access, and the editor is bound to that printer's IP address and name.
    // Otherwise the editor gets the print-module properties. Once created, the editor is reused,
    // whatever the later selection, until hideMacroEditor clears it.
    if (macroEditor == null) {
      if (preferences.pmProps.useDatabasePrinter) {
        PrinterTree right = database.getSelection();
        if (right != null && right.getType() == 2 && right.getPrinterProperties().isLocalAccess()) {
          macroEditor = new MacroEditorFrame(this);
          macroEditor.setPrinter(right.getPrinterProperties().getIpAddress(), right.getPrinterProperties().getPrinterName());
        } else {
          JOptionPane.showMessageDialog(this, resources.getMessage("selectNetworkPrinter"), resources.getTitle("selectionError"),
              JOptionPane.ERROR_MESSAGE);
          return;
        }
      } else {
        macroEditor = new MacroEditorFrame(this);
        macroEditor.setPrintModuleProperties(preferences.pmProps);
      }
    }

    // The editor is centred on this frame each time it is shown.
    com.dalvivik.pma.gui.WindowLocator.centerOnFrame(this, macroEditor);

    macroEditor.setVisible(true);
  }

  public void hideMacroEditor() {
    // The editor is disposed and the field cleared, so the next showMacroEditor builds a fresh
    // one.
    macroEditor.setVisible(false);
    macroEditor.dispose();
    macroEditor = null;
  }

  public void hideCustomStorage() {
    customStorageFrame.setVisible(false);
    customStorageFrame.dispose();
    customStorageFrame = null;
  }

  void showAbout() {

    // The about box reuses the startup splash window.
    new TimedSplashWindow(this, productModel);
  }

  void showHelpContents() {
    HelpViewer.showContents();
  }

  void showPreferences() {
    setBusyCursor(true);
    // The dialog is filled from the current preferences. Only when it reports valid is the static
    // preferences object replaced and written to the ini.
    ProductConfigDialog prefsDialog = new ProductConfigDialog(this, resources.getTitle("preferences"));
    prefsDialog.loadPreferences(preferences);
    prefsDialog.setVisible(true);
    if (prefsDialog.isValid()) { // user has selected save changes option
      preferences = prefsDialog.collectPreferences();
      savePreferences();
    }
    setBusyCursor(false);
  }

  void startInfoCapture() {
    (new PrinterConnectThread(this, this, 4)).start();
  }

  void startJobCapture() {
    (new PrinterConnectThread(this, this, 5)).start();
  }

  /**
   *
   * Open the ODV program to print printer data validation screens.
   *
   */
  void openOdvFrame() {

    // A frame that reports itself closed is dropped so a new one is built below.
    if (odvFrame != null) {
      if (odvFrame.isClosed()) {
        odvFrame = null;
      }
    }

    if (odvFrame == null) {
      // Product types 2, 3, 4 and 5 get an OdvPrintersFrame, which is opened explicitly; any other
      // type gets a BarcodeVerificationFrame. Both are held in the BarcodeVerifier field.
      if (getOemProduct() == 2 || getOemProduct() == 3 || getOemProduct() == 5 || getOemProduct() == 4) {
        odvFrame = new OdvPrintersFrame(this);
        ((OdvPrintersFrame) odvFrame).open();

      } else {
        odvFrame = new BarcodeVerificationFrame(this);
      }
    }
  }

  /**
   *
   * Restore the frame if it's minimized. Return whether the frame was actually minimized.
   *
   * @param frame
   *        frame to unminimize.
   *
   * @return boolean true iff the thing was minimized.
   */
  public boolean restoreFromMinimized(Frame frame) {
    boolean wasIconic = true;
    int flags = frame.getExtendedState();
    // Only the ICONIFIED bit is cleared and other state bits are kept. Example: ICONIFIED with
    // MAXIMIZED_BOTH is 7, which becomes 6, so the frame comes back maximized.
    if ((flags & Frame.ICONIFIED) > 0) {
      frame.setExtendedState(flags & (~Frame.ICONIFIED));
    } else {
      wasIconic = false;
    }
    return wasIconic;
  }

  /**
   *
   * Dispose of the ODV dialog screen.
   *
   */
  public void disposeOdvFrame() {
    // Works even when no frame exists; the field is cleared in every case.
    if (odvFrame != null) {
      odvFrame.dispose();
    }
    odvFrame = null;
  }

  void startSpeedTest() {
    (new PrinterConnectThread(this, this, 9)).start();
  }

  void startOdvQuality() {
    (new PrinterConnectThread(this, this, 10)).start();
  }

  public boolean startDiscovery(boolean forAll, long id) {
    Vector addresses = new Vector();
    Enumeration list;
    // forAll takes every printer under the root; otherwise it takes the selected nodes of type 2.
    if (forAll) {
      list = database.findPrinters(database.getRoot());
    } else {
      list = database.getSelections(2).elements();
    }

    while (list.hasMoreElements()) {
      PrinterTree node = (PrinterTree) list.nextElement();
      // Inactive (excluded) nodes are skipped, so only active printers' IP addresses are polled.
      if (node.isActive() == false) {
        continue;
      } else {
        addresses.addElement(node.getPrinterProperties().getIpAddress());
      }
    }

    // snmpServer must already exist, so this needs startServers to have run. The poll id and the
    // poller's result pass straight through.
    return snmpServer.pollAddresses(addresses, id);
  }

  void stopDiscovery() {
    // When the poller is enabled, this calls its startDiscovery; otherwise it shows the
    // stoppedDiscovery error dialog.
    if (snmpServer.isEnabled()) {
      snmpServer.startDiscovery();
    } else {
      JOptionPane.showMessageDialog(null, resources.getMessage("stoppedDiscovery"), resources.getTitle("discoveryWarning"),
          JOptionPane.ERROR_MESSAGE);
    }
  }

  void showSnmpBrowser() {
    String ipAddress = "";
    // Without a selected printer the browser opens with an empty IP address.
    if (database.mustBePrinterSelection(this)) {
      ipAddress = database.getSelection().getPrinterProperties().getIpAddress();
    }
    new SnmpBrowserDialog(this, ipAddress);
  }

  void showStatusProperties() {
    // The field is non-null only while buildContent runs.
    statusPropertiesDialog = new ConfigurationDialog(this);
    statusPropertiesDialog.buildContent();
    statusPropertiesDialog = null;
  }

  void showUpgradeWizard() {
    // Built once; when showWizard returns false, the wizard is disposed and the field reset.
    if (upgradeWizard == null) {
      upgradeWizard = new UpdateTableFrame(this, database);
      if (!upgradeWizard.showWizard()) {
        disposeUpdateDialog();
      }
    }
  }

  void showSoftUpgradeWizard() {
    // Built once; when runWizard returns false, the wizard is disposed and the field reset.
    if (softUpgradeWizard == null) {
      softUpgradeWizard = new UpgradeWizard(this, database);
      if (!softUpgradeWizard.runWizard()) {
        disposeSoftUpgrade();
      }
    }
  }

  void showUpgradePolicy() {
    JOptionPane
        .showMessageDialog(
            null,
            "This page details this software's upgrade policy.\n"
                + "\nUpdates vs. Upgrades\n"
                + "\nUpdates are maintenance releases that contains software bug fixes and \n"
                + "often include small functional enhancements.  Updates or maintenance \n"
                + "releases are identified by minor version number changes.  For example, a \n"
                + "maintenance release from version 1.0 would be 1.01 or 1.1.  Maintenance \n"
                + "releases are available free of charge and will continue to be made available \n"
                + "to keep your printers operating at their current level of features.\n"
                + "\nUpgrades are major releases supporting significant new product features. \n"
                + "Major releases are identified by a major version number change (an increment \n"
                + "in the integer portion of the version number).  For example, a major update \n"
                + "release from version 1.0 would be 2.0.  These feature enhancements will often \n"
                + "require a premium if desired to be installed on earlier printer models.\n Please contact your dealer for prices. \n"
                + "\nThis utility helps identify existing printers available for feature upgrading \n"
                + "and facilitates the upgrade process.", "Software Upgrade Policy", JOptionPane.INFORMATION_MESSAGE);
  }

  void showManualLocation() {
    // The path is built from user.dir, not homeDir, so PM_HOME does not change it.
    JOptionPane.showMessageDialog(null, "The user's manual is comprised of PDF files.\n" + "A PDF viewer is required to view the user's\n"
        + "manual.  It may also be viewed in a browser\n" + "with the appropriate plug-in installed.\n"
        + "The manual files are at the following location:\n\n" + System.getProperty("user.dir") + File.separatorChar + "docs"
        + File.separatorChar, "User's Manual Location", JOptionPane.INFORMATION_MESSAGE);
  }

  void showSoftUpgradePolicy() {
    JOptionPane.showMessageDialog(null, "This page details this software's upgrade policy.\n" + "\nThis utility helps identify existing printers \n"
        + "available on the network for feature upgrading \n" + "and will facilitate the upgrade process.  Upgrades \n"
        + "are major releases supporting significant new \n" + "product features.  These feature enhancements may \n"
        + "require hardware updates as well to be installed \n" + "on earlier printer models.", "Software Upgrade Policy",
        JOptionPane.INFORMATION_MESSAGE);
  }

  void showAssignIp() {
    // A new frame is created on every call.
    new IpAssignFrame(this);
  }

  void showWirelessProperties() {
    // Needs a selected printer; the dialog edits that printer's settings against the database.
    if (database.mustBePrinterSelection(this)) {
      PrinterSettings settings = database.getSelection().getPrinterProperties();
      WirelessSettingsDialog dialog = new WirelessSettingsDialog(database, settings, "Wireless Properties");
      dialog.buildContent();
      dialog.setVisible(true);
    }
  }

  void runWirelessBatch() {
    (new WirelessConfigDialog(database)).showDialog();
  }

  void showCustomStorage() {
    if (customStorageFrame == null) {
      // The busy cursor is set only while a new window is built, but it is cleared on every call.
      setBusyCursor(true);
      customStorageFrame = new PrinterTreeWindow(this);
    }
    customStorageFrame.setVisible(true);
    setBusyCursor(false);
  }

  void showGpioManager() {
    if (gpioManagerFrame == null) {
      // The window is built once and shown again on later calls.
      setBusyCursor(true);
      gpioManagerFrame = new PrinterTreeSelectDialog(this);

    }
    gpioManagerFrame.setVisible(true);
    setBusyCursor(false);
  }

  void startSetPassword() {
    (new PrinterConnectThread(this, this, 6)).start();
  }

  void startPrinterPanelLock() {
    (new PrinterConnectThread(this, this, 11)).start();
  }

  void rebootPrinter() {
    // Needs a printer selection before the ExitThread is started.
    if (!database.mustBePrinterSelection(this)) {
      return;
    }
    (new ExitThread(this)).start();
  }

  protected void processWindowEvent(WindowEvent e) {
    // Closing is routed to exitApplication without calling super. JFrame's default close handling
    // therefore never runs, and the window stays open if the exit is cancelled.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      exitApplication();
    } else {
      super.processWindowEvent(e);
    }
  }

  /**
   *
   * Asks the user for a new password and sets it on the printer.
   *
   * @param session
   *        attached printer session
   * @return false if the password could not be changed
   */
  public boolean changePassword(PrinterSession session) {
    SessionLock lock = new SessionLock(session);
    boolean changed;
    // changed is false only when setPassword reports failure. Keeping the password, cancelling the
    // dialog or failing to get the lock all count as success, so no error is shown for them.
    if (lock.acquire()) {
      PasswordDialog dialog = new PasswordDialog(this);
      dialog.setVisible(true);
      if (dialog.isValid()) {
        if (dialog.isKeepPassword()) {
          changed = true;
        } else if (dialog.isRemovePassword()) {
          // Passing null removes the password; a new password is built by the session's settings
          // from the text and the chosen options.
          changed = session.setPassword(null);
        } else {
          String password = dialog.getPassword();
          changed = session.setPassword(session.getSessionInfo().createPassword(password, dialog.getPasswordOptions()));
        }
      } else {
        changed = true;
      }
      dialog.dispose();
    } else {
      changed = true;
    }
    // Release is called whether or not acquire succeeded.
    lock.release();
    if (!changed) {
      JOptionPane.showMessageDialog(this, resources.getMessage("couldNotChangePassword"),
          resources.getTitle("couldNotChangePassword"), JOptionPane.ERROR_MESSAGE);
    }
    return changed;
  }

  /**
   *
   * Lets the user lock or unlock the operator panel menus of the printer.
   *
   * @param session
   *        attached printer session
   */
  public void toggleMenuLock(PrinterSession session) {
    SessionLock lock = new SessionLock(session);
    // Nothing happens unless the lock is acquired; release is called only on that path.
    if (lock.acquire()) {
      if (session.supportsOption("MENULOCK")) {
        String choice = (String) JOptionPane.showInputDialog(this, resources.getMessage("changeMenusLock"),
            resources.getTitle("menusLock"), JOptionPane.QUESTION_MESSAGE, null, new Object[] { "Lock menus",
                "Unlock menus" }, "Lock menus");
        // A cancelled choice leaves the lock state unchanged; the result is compared against the
        // literal option strings.
        if (choice != null) {
          if (choice.equals("Lock menus")) {
            session.setMenuLock(true);
          } else {
            session.setMenuLock(false);
          }
        }
      } else {
        JOptionPane.showMessageDialog(this, resources.getMessage("menuLockingUnsupported"),
            resources.getTitle("optionNotSupported"), JOptionPane.ERROR_MESSAGE);
      }
      lock.release();
    }
  }

  /**
   * Runs the select, attach and wait steps off the event thread so the UI stays responsive. host
   * runs the action and receives busy-cursor updates; owner parents the dialogs. Every call in
   * this class passes the same frame for both.
   */
  static class PrinterConnectThread extends Thread {

    protected ProductFrame owner;

    protected int action;

    private final ProductFrame host;

    /**
     *
     * Initializes connection thread.
     *
     * @param host
     *        the frame which runs the action
     * @param owner
     *        the frame used as parent for the selection and connection dialogs
     * @param action
     *        the action which will be completed upon connection
     */
    public PrinterConnectThread(ProductFrame host, ProductFrame owner, int action) {
      this.host = host;
      this.owner = owner;
      this.action = action;
    }

    public void run() {
      PrinterObserver session = null;
      host.setBusyCursor(true);
      // Uses the static database and preferences, so it needs a constructed frame.
      if (database.mustBePrinterSelection(owner)) {
        session = database.mustAttachPrinterSelection();
        if (session != null) {
          // attach to the printer
          if (!session.attachWithDialog(owner)) { // try to attach or cancel
            host.setBusyCursor(false);
            return;
          }
          // Polls every 100 ms until the session is neither connecting nor busy; there is no
          // timeout.
          while (session.isConnecting() || session.isBusy()) {
            PpmUtils.pause(100);
          }
          // check that the printer is valid
          if (!session.isPrinterValid()) {
            // set default lease time for session
            session.setLeaseTime(preferences.leaseTime);
            // add status dialog
            new StatusDialog(owner, resources.getTitle("connecting") + " [" + session.getUrl() + "]",
                resources.getMessage("connecting"), session);
          }
          // Actions 6 and 11 are handled here; every other code goes to openPrinterDialog, forced
          // to the front and not closed on an invalid session.
          if (action == 6) {
            host.changePassword(session);
          } else if (action == 11) {
            host.toggleMenuLock(session);
          } else {
            host.openPrinterDialog(session, action, false, true);
          }
        }
        // The status label is cleared only on the path where a selection was made.
        host.statusLabel.setText(" ");
      }
      host.setBusyCursor(false);
    }
  }

  /**
   * Each instance carries one action name; actionPerformed dispatches on that string to the frame
   * method. Unknown names print a message.
   */
  static class MenuActionListener extends AbstractAction {

    ProductFrame frame;

    public MenuActionListener(ProductFrame frame, String name) {
      super(name);
      this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
      String name = getValue("Name").toString();
      if (name.equals("demotutor")) {
        try {
          // Runs the executable named demo32.exe, resolved by the operating system from the
          // working directory or search path; failures are only printed.
          Runtime.getRuntime().exec("demo32.exe");
        } catch (IOException ioe) {
          System.out.println("IO Exception");
        }
      } else if (name.equals("new")) {
        frame.newTree();
      } else if (name.equals("open")) {
        frame.openTree();
      } else if (name.equals("save")) {
        frame.saveTree();
      } else if (name.equals("saveas")) {
        frame.saveTreeAs();
      } else if (name.equals("prefs")) {
        frame.showPreferences();
      } else if (name.equals("exit")) {
        frame.exitApplication();
      } else if (name.equals("newfdr")) {
        frame.addFolder();
      } else if (name.equals("newptr")) {
        frame.newPrinter();
      } else if (name.equals("newcfg")) {
        frame.addConfigFile();
      } else if (name.equals("newdnld")) {
        frame.addDownloadFile();
      } else if (name.equals("seledit")) {
        // Goes straight to the static database, not through a frame method, so the tree is not
        // marked unsaved.
        database.editSelection();
      } else if (name.equals("exclude")) {
        frame.toggleActive();
      } else if (name.equals("cut")) {
        frame.cutSelection();
      } else if (name.equals("copy")) {
        frame.copySelection();
      } else if (name.equals("append")) {
        frame.pasteSelection();
      } else if (name.equals("inspaste")) {
        frame.insertSelection();
      } else if (name.equals("delete")) {
        frame.deleteSelection();
      } else if (name.equals("statupdate")) {
        // Polls only the selected printers, with id 0.
        frame.startDiscovery(false, 0);
      } else if (name.equals("collapse")) {
        frame.collapseTree();
      } else if (name.equals("expand")) {
        frame.expandTree();
      } else if (name.equals("oppanel")) {
        frame.openOpPanel();
      } else if (name.equals("infocap")) {
        frame.startInfoCapture();
      } else if (name.equals("cfgedit")) {
        frame.showConfigEditor();
      } else if (name.equals("cfgdnld")) {
        frame.configDownload();
      } else if (name.equals("flashdnld")) {
        frame.flashDownload();
      } else if (name.equals("filemanager")) {
        frame.showFileManager();
      } else if (name.equals("cstmanager")) {
        frame.showCustomStorage();
      } else if (name.equals("gpiomanager")) {
        frame.showGpioManager();
      } else if (name.equals("jobcap")) {
        frame.startJobCapture();
      } else if (name.equals("reboot")) {
        frame.rebootPrinter();
      } else if (name.equals("setpassword")) {
        frame.startSetPassword();
      } else if (name.equals("macro")) {
        frame.showMacroEditor();
      } else if (name.equals("about")) {
        frame.showAbout();
      } else if (name.equals("helpContents")) {
        frame.showHelpContents();
      } else if (name.equals("helpPDF")) {
        frame.showManualLocation();
      } else if (name.equals("help")) {
        // "help" shows the same about window as "about".
        frame.showAbout();
      } else if (name.equals("bvfy")||name.equals("epcdsetup")) {
        // Both names open the ODV or barcode verification window.
        frame.openOdvFrame();
      } else if (name.equals("snmpbrowse")) {
        frame.showSnmpBrowser();
      } else if (name.equals("upgradewizard")) {
        frame.showUpgradeWizard();
      } else if (name.equals("aboutupgrade")) {
        frame.showUpgradePolicy();
      } else if (name.equals("softupgradewizard")) {
        frame.showSoftUpgradeWizard();
      } else if (name.equals("aboutsoftupgrade")) {
        frame.showSoftUpgradePolicy();
      } else if (name.equals("statusproperties")) {
        frame.showStatusProperties();
      } else if (name.equals("assignip")) {
        frame.showAssignIp();
      } else if (name.equals("wirelessprops")) {
        frame.showWirelessProperties();
      } else if (name.equals("wirelessbatch")) {
        frame.runWirelessBatch();
      } else if (name.equals("angledLines") || name.equals("horizLines") || name.equals("noLines")) {
        frame.setTreeLineStyle(name);
      } else if (name.equals("toolbar")) {
        frame.chooseToolbar();
      } else if (name.equals("speed")) {
        frame.startSpeedTest();
      } else if (name.equals("odvquality")) {
        frame.startOdvQuality();
      } else if (name.equals("locate")) {
        frame.stopDiscovery();
      } else if (name.equals("nicsetup")||name.equals("alertsetup")) {
        frame.showPrinterDetails();
      } else if (name.equals("ptrpanellock")) {
        frame.startPrinterPanelLock();
      }
       else if (name.equals("epcduHelp")) {
         frame.showEpcHelp();
        }else {
        System.out.println("No action defined yet for " + name);
      }
    }
  }

  private void showEpcHelp() {
    // The help window is built for the duHelp pages and told it has 8 of them, after it is shown.
    HelpWindow win=new HelpWindow(this, "EPC Data Utility Help","duHelp");
    win.showHelp();
    win.setPageCount(8);
    
  }

  /**
   * Keeps a menu item in step with its Action: name changes update the text and "enabled" changes
   * update its state; every other property is ignored.
   */
  private class MenuItemPropertyListener implements PropertyChangeListener {

    JMenuItem menuItem;

    MenuItemPropertyListener(JMenuItem menuItem) {
      this.menuItem = menuItem;
    }

    public void propertyChange(PropertyChangeEvent e) {
      String propName = e.getPropertyName();
      if (e.getPropertyName().equals(Action.NAME)) {
        String text = (String) e.getNewValue();
        menuItem.setText(text);
      } else if (propName.equals("enabled")) {
        // activate or deactivate
        Boolean setting = (Boolean) e.getNewValue();
        menuItem.setEnabled(setting.booleanValue());
      }
    }
  }

  static class PollingIndicatorTask extends TimerTask {

    public void run() {
      // Greys the icon once the deadline has passed and the icon is still lit; each startPolling
      // call pushes the deadline forward.
      if (owner.pollingLabel.isEnabled() && owner.pollDeadline < (new Date().getTime())) {
        owner.pollingLabel.setEnabled(false);
      }
    }

    PollingIndicatorTask(ProductFrame owner) {
      this.owner = owner;
    }

    private ProductFrame owner;
  }

  private void handlePrinterEvent(PrinterSession session, PrinterStatus.StatusMessage msg) {

    PrinterSettings settings = session.getSessionInfo();
    // msg.code selects the message table row, and msg.level is passed as the showStatus timeout in
    // seconds.
    int track = msg.code;
    String model = " " + resources.getString("on") + " ";

    switch (track) {

    // Codes 0 to 8 are shown only when the printer's modem properties ask for status. Example:
    // code 3 with text "abc" shows row 3 part 0, then " abc ", then row 3 part 1; with empty text
    // the two parts are separated by one space.
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
      if (settings.getModemProperties().getShowStatus()) {

        String errorLine = " ";
        if (msg.text.length() > 0) {
          errorLine += (msg.text + " ");
        }
        showStatus(model + settings.getPrinterName(),
            new String[] { StatusCodes.STATE_MESSAGES[track][0] + errorLine + StatusCodes.STATE_MESSAGES[track][1] },
            true, false, msg.level);
      }
      break;
    // These data-carrying codes are always shown, with the text inserted between the two parts of
    // the row.
    case 9:
    case 10:
    case 12:
    case 14:
    case 15:
    case 16:
    case 21:
      // for messages which contain data, insert the data between the two strings
      showStatus(model + settings.getPrinterName(), new String[] { StatusCodes.STATE_MESSAGES[track][0] + " " + msg.text
          + " " + StatusCodes.STATE_MESSAGES[track][1] }, true, false, msg.level);
      break;
    case 11:
      // Code 11 shows the connected message and clears it after 4 seconds.
      showStatus(model + settings.getPrinterName(), new String[] { resources.getString("connected") }, true, false, 4);
      break;
    case 17:
      // Both reboot codes log two lines, show the first on the label, and clear it after 4
      // seconds.
      String[] warmReboot = resources.getStringArray("slowReboot");
      showStatus(model + settings.getPrinterName(), new String[] { warmReboot[0], warmReboot[1] }, true, false, 4);
      break;
    case 18:
      String[] coldReboot = resources.getStringArray("fastReboot");
      showStatus(model + settings.getPrinterName(), new String[] { coldReboot[0], coldReboot[1] }, true, false, 4);
      break;
    case 20:
      // Code 20 is shown only when the preferences enable security messages.
      if (getProductPreferences().showSecurityMsg) {
        showStatus(model + settings.getPrinterName(), new String[] {
            StatusCodes.STATE_MESSAGES[track][0] + " " + msg.text, StatusCodes.STATE_MESSAGES[track][1], }, true, false,
            msg.level);
      }
      break;
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 36:
    case 38:
    case 39:
    case 40:
    case 41:
    case 42:
    case 43:
    case 44:
    case 45:
    case 46:
    case 47:
    case 48:
    case 49:
    case 50:
    case 51:
    case 52:
    case 53:
    case 57:
      // These codes are logged and written to the error log but not shown on the label, and they
      // have no timeout. Their row is code - 30; for example code 45 uses ERROR_MESSAGES[15].
      showStatus(model + settings.getPrinterName(), StatusCodes.ERROR_MESSAGES[track - 30], false, true, 0);
      break;
    case 37:
      // Code 37 uses the same table but only when security messages are enabled.
      if (getProductPreferences().showSecurityMsg) {
        showStatus(model + settings.getPrinterName(), StatusCodes.ERROR_MESSAGES[track - 30], false, true, 0);
      }
      break;
    case 54:
      // Codes 54 to 56 come from the bundle and also appear on the label as errors.
      showStatus(model + settings.getPrinterName(), resources.getStringArray("securityViolation"), true, true, 0);
      break;
    case 55:
      showStatus(model + settings.getPrinterName(), resources.getStringArray("printerSoftwareTooOld"), true, true, 0);
      break;
    case 56:
      showStatus(model + settings.getPrinterName(), resources.getStringArray("managerSoftwareTooOld"), true, true, 0);
      break;
    case 58:
    case 61:
    case 62:
    case 63:
    case 64:
    case 65:
    case 66:
      // The row is code - 58; for example code 61 uses CLOSE_ERROR_MESSAGES[3].
      showStatus(model + settings.getPrinterName(), StatusCodes.CLOSE_ERROR_MESSAGES[track - 58],
          false, true, 0);
      break;
    // Any other code, such as 13, 19, 22 to 29, 59, 60 or above 66, is ignored.
    default:
      break;
    }
  }

  public void update(Observable source, Object data) {
    // Observable calls this on the thread that notified, and other source or data types are
    // ignored.
    if (source instanceof PrinterSession && data instanceof PrinterStatus.StatusMessage) {
      handlePrinterEvent((PrinterSession) source, (PrinterStatus.StatusMessage) data);
    }
  }

  void setTreeLineStyle(String name) {
    // JTree.lineStyle is the client property the Metal look and feel reads; any name other than
    // the first two selects "None".
    if (name.equals("angledLines"))
      database.treeControl.putClientProperty("JTree.lineStyle", "Angled");
    else if (name.equals("horizLines"))
      database.treeControl.putClientProperty("JTree.lineStyle", "Horizontal");
    else
      database.treeControl.putClientProperty("JTree.lineStyle", "None"); // assume no lines
    // treeDidChange makes the tree lay out and repaint with the new style.
    database.treeControl.treeDidChange();
  }

  private BaseFrame createDebugger(PrinterSession session) {
    BaseFrame debugger = null;

    // Continue is option 0, which equals YES_OPTION, and Cancel is the default. Closing the dialog
    // or choosing Cancel returns null.
    if (JOptionPane.showOptionDialog(this, resources.getMessage("debuggerWarning"), resources.getTitle("warning"),
        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[] { resources.getString("continue"),
            resources.getString("cancel") }, resources.getString("cancel")) == JOptionPane.YES_OPTION) {

      // EXT_DBG defaults to "disabled", which gives the built-in dialog; any other value is passed
      // on as the external program.
      String program = System.getProperty("EXT_DBG", "disabled");
      if ("disabled".equals(program)) {
        debugger = new DebuggerNullDialog(this, session);
      } else {
        debugger = new ExternalDebuggerDialog(this, session, program);
      }
      session.addObserver(debugger);
    }
    return debugger;
  }

  public BaseFrame openPrinterDialog(PrinterObserver session, int action, boolean shouldClose, boolean forceToFront) {
    BaseFrame prevFrame;
    BaseFrame nextFrame = null;
    // If the session already holds a window for this action, it is restored from minimized or,
    // when asked and allowed, brought forward, and returned; no new window is made.
    if ((prevFrame = session.findComponent(action)) != null) {
      if (prevFrame.getState() == Frame.ICONIFIED) {
        prevFrame.setState(Frame.NORMAL);
      } else if (forceToFront && prevFrame.canBringToFront()) {
        prevFrame.setVisible(true);
      }
      return prevFrame; // already open
    } else {
      switch (action) {
      // Action 0 reboots the selected printer and returns null; codes other than those listed also
      // return null.
      case 0:
        rebootSelectedPrinter();
        break;
      case 2:
        nextFrame = new OperatorPanel(this, session, forceToFront);
        break;
      case 3:
        nextFrame = createDebugger(session);
        break;
      case 4:
        nextFrame = new InfoCaptureFrame(this, session);
        break;
      case 5:
        nextFrame = new JobCaptureFrame(this, session);
        break;
      case 9:
        nextFrame = new PrinterEventDialog(this, session);
        break;
      case 10:
        nextFrame = new OdvWizardDialog(this, session, forceToFront);
        nextFrame.initialize();
        break;
      default:
        break;
      }
      if (nextFrame != null) {
        // The new window is added as a session observer. With shouldClose set, an invalid session
        // makes the method return null instead of the window.
        session.addObserver(nextFrame); // add frame to session observers
        if (shouldClose && !nextFrame.isSessionValid()) {
          nextFrame = null;
        }
      }
      return nextFrame;
    }
  }

}
