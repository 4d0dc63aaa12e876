/*
 * Runs the main window of a printer-management application. The constructor loads extra system
 * properties from a properties file, loads preferences from a gzip-compressed serialized file and
 * loads the printer tree database, then builds the menus, toolbar, tree view and log pane and
 * starts the network servers. Menu and toolbar commands arrive as CommandAction objects keyed by
 * command name and are dispatched to frame methods. Commands that need a connected printer run on
 * a CommandThread, which attaches the selected printer and opens the matching window through
 * openPrinterWindow. The frame also observes PrinterConnection objects and turns their status
 * messages into log lines and status-line text. The database, log pane, SNMP poller, resource
 * bundle and warning counter are static and shared by every instance, and the modified flag
 * decides whether new, open and exit ask to save first.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.barcodeverify.OdvPrintersFrame;
import com.dalvivik.pma.barcodeverify.BarcodeVerificationFrame;
import com.dalvivik.pma.barcodeverify.OdvPrinterHost;
import com.dalvivik.pma.oppanel.OperatorPanel;
import com.dalvivik.pma.cfg.OdvWizardDialog;
import com.dalvivik.pma.cfg.ConfigEditor;
import com.dalvivik.pma.cfg.TrapSetupFrame;
import com.dalvivik.pma.cfg.SpeedKeysDialog;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.FileManagerFrame;
import com.dalvivik.pma.components.WebServer;
import com.dalvivik.pma.components.SnmpPoller;
import com.dalvivik.pma.components.DebugTerminalDialog;
import com.dalvivik.pma.components.DatabaseFrame;
import com.dalvivik.pma.components.ScanPanel;
import com.dalvivik.pma.components.UpgradeWizard;
import com.dalvivik.pma.components.IpAssignFrame;
import com.dalvivik.pma.components.JobCaptureFrame;
import com.dalvivik.pma.components.StatusMonitorFrame;
import com.dalvivik.pma.components.CustomToolbarDialog;
import com.dalvivik.pma.components.StatusConfig;
import com.dalvivik.pma.components.UpgradeWizard2;
import com.dalvivik.pma.components.DebugTermDialog;
import com.dalvivik.pma.components.PpmXmlServer;
import com.dalvivik.pma.components.PasswordDialog;
import com.dalvivik.pma.components.SnmpBrowserFrame;
import com.dalvivik.pma.components.ConfigPrintFrame;
import com.dalvivik.pma.cst.CstManager;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.pdb.PrinterDownloadFrame;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.PrinterStatusFrame;
import com.dalvivik.pma.pdb.ConfigDownloadDialog;
import com.dalvivik.pma.pdb.DownloadObserver;
import com.dalvivik.pma.pdb.MessageSource;
import com.dalvivik.pma.pdb.PrinterDataBaseTree;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.layout.ViewerFrame;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.scramble.DialTask;
import com.dalvivik.pma.gpio.GpioConfigFrame;
import com.dalvivik.pma.macro.MacroEditFrame;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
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
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class ProductFrame extends JFrame implements Observer, PrinterTreeConstants {

    /**
     * Install directory, taken from the PM_HOME system property or else the working directory. The
     * constructor sets it before it builds the properties file, preferences and tree paths. It is
     * static so other classes can read it without a frame reference.
     */
    public static String homeDir;
    /**
     * Shared message bundle for menu, title and message text. It stays null until a frame
     * constructor loads it, so code that reads it must run after a frame exists. If the bundle
     * cannot be found, the process exits.
     */
    public static MessageBundle resources = null;
    Hashtable settingsTable = new Hashtable();

    /*---------------------------------------------------------------------------
      Static Variables
    ---------------------------------------------------------------------------*/

    public static final int OEM_TYPE_1  = 1;
    /**
     * OEM type codes compared against oemType, which is the first capability entry. OEM_TYPE_1 and
     * OEM_TYPE_4 each get their own OemType system-property value. OEM_TYPE_1 also selects its own
     * menu bar names in buildUi.
     */
    public static final int OEM_TYPE_2  = 2;
    public static final int OEM_TYPE_3  = 3;
    public static final int OEM_TYPE_4  = 4;
    public static final int OEM_TYPE_5  = 5;
    public static final int OEM_TYPE_6  = 6;
    /**
     * getValidRates returns this same array rather than a copy, so a change made through any
     * caller's reference is seen by every other caller.
     */
    public final static int[] choices = { 2, 3, 4, 5, 6 };
    static int instanceCount = 0;
    /**
     * Static step counter for showCaptureLimitWarning. Each call raises it by one and it picks
     * which warning is shown. Only resetOdvWarning puts it back to zero, and it is shared by all
     * frames.
     */
    private static int odvWarningLevel = 0;
    
    // Redirect System.out and System.err to a file, if SYSTEM_OUT is defined.
    private PrintStream logStream = null;

    //---------------------------------------------------------------------------
    public static final int DEFAULT_TOOLBAR_INDEX = 99999;

    /**
     * Created by startServers only when the preferences enable the XML server. The null check
     * means it is created at most once per frame.
     */
    public PpmXmlServer xmlServer = null;
    /**
     * Stays null when the HTTP server is disabled or when its constructor throws. In the second
     * case a later startServers call tries again.
     */
    protected WebServer httpServer = null;
    /**
     * Shared by all frames. The first startServers call creates it, using port 0 when trap
     * listening is disabled, and later frames reuse it. discoverPrinters and locatePrinters call
     * it without a null check, so they rely on startServers having run.
     */
    public static SnmpPoller snmpTrapServer = null;
    /**
     * Set by the tree-editing commands and by newTree. Cleared by saveTree, saveTreeAs and a "no"
     * answer in confirmSaveChanges. While it is true, exit, new and open show the save prompt
     * first.
     */
    protected boolean modified = false; /* database modified since loaded/saved */

    protected ProductPreferences preferences = null;
    /**
     * The first element is read as the OEM type and the last as the seat-count code. getOemType
     * runs in the constructor, so the vector must hold at least one Integer by then.
     */
    protected Vector capabilities; /* OEM capability codes */
    public static int oemType = 0;
    protected String productTitle; /* customized title name */
    protected String iniFilePath; /* location of file containing Preferences object */

    /**
     * Static so that the static nested CommandAction and CommandThread, and outside code through
     * getPrinterDataBase, can reach it. Each new frame replaces it with its own database.
     */
    protected static PrinterDataBase printerDb = null; /* main database object */
    protected CstManager paaWindow = null; /* Printer Alert Agent window */
    protected GpioConfigFrame gpioWindow = null; /* GPIO Config manager */
    protected FileManagerFrame uploadWindow = null; /* upload file manager window */
    protected MacroEditFrame macroWindow = null; /* macro manager window */
    public ConfigEditor configWindow = null; /* config edit window */

    public StatusMonitorFrame statusPropsWindow = null; /* properties window */
    public UpgradeWizard2 upgradeWizard = null; /* upgrade wizard window */
    public UpgradeWizard softUpgradeWizard = null; /* soft upgrade wizard window */
    public OdvPrinterHost odvWindow = null; /* viewer/verification window */
    protected JScrollPane treeScroll = null; /* scroll pane for tree */
    /**
     * Static so that the static appendLog can write to it without a frame. Every frame puts this
     * same pane into its split pane.
     */
    protected static JEditorPane logPane = new JEditorPane(); /* status log for Printer tree */
    protected JLabel statusLabel = new JLabel(" "); /* status line for Printer tree */
    protected ProductInfo product;
    public JToolBar toolBar;
    private String defaultToolbarName;
    private String allToolbarName;

    //----------------------------------------------------------------------------------------------------
    private Timer statusTimer = new Timer(4000, new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            statusLabel.setText(" ");
            statusState = STATE_NONE;
            statusTimer.stop();
        } // actionPerformed()
    } // ActionListener()
    ); // Timer()

    /**
     * STATE_TIMED means statusTimer will clear the line. STATE_ERROR means an error is shown: its
     * timer has been stopped, and showTimedStatus leaves the line alone until a non-error
     * showStatus call changes the state.
     */
    static final int STATE_NONE = 0;
    static final int STATE_TIMED = 1;
    static final int STATE_ERROR = 2;
    private int statusState = STATE_NONE;

    //----------------------------------------------------------------------------------------------------
    public ProductFrame(ProductInfo product, Properties props) {
        // The steps run in a fixed order. First homeDir and the OEM properties are set. Then the
        // properties file is loaded, so SYSTEM_OUT can come from it. Then the resource bundle that
        // the splash, dialogs and UI need is loaded, followed by the database, preferences and
        // tree, and then the UI. Only after the frame is visible are the servers and the ODV
        // window started.
        this.product = product;

        homeDir = System.getProperty("PM_HOME", System.getProperty("user.dir"));
        // Vector.clone gives a shallow copy, so later changes to the product's vector do not alter
        // this frame's capability list.
        capabilities = (Vector) product.getOemIds().clone();
        oemType = getOemType();
        // OemType stays "standard" unless the OEM type is OEM_TYPE_1 or OEM_TYPE_4, which each set
        // their own value. Other code can then read the value from the system properties.
        String oemTypeName = "standard";
        
        if (ProductFrame.oemType == OEM_TYPE_1) {
        	oemTypeName = "ibm";
        }
        if (ProductFrame.oemType == OEM_TYPE_4) {
        	oemTypeName = "symbol";
        }
        System.setProperty("OemType", oemTypeName);
        
        // Product types 0 and 1 each map to their own OemProduct value. Every other type,
        // including 2, which openOdvWindow treats specially, shares the third value.
        if (product.getProductType() == 0) {
        	System.setProperty("OemProduct", "PPE");
        } else if (product.getProductType() == 1) {
        	System.setProperty("OemProduct", "ATK");
        } else {
        	System.setProperty("OemProduct", "ODV");
        }

        try {
            // Read pm.pro file
            String propFile = homeDir + System.getProperty("file.separator") + System.getProperty("PpmPropFile", "pm.pro");
            // The new Properties object takes the current system properties as its defaults, so
            // keys already set stay readable through getProperty unless the file overrides them.
            // The file is homeDir plus PpmPropFile, or pm.pro by default. A missing or unreadable
            // file is silently ignored and the old values remain.
            Properties sprops = new Properties(System.getProperties());
            sprops.load(new BufferedInputStream(new FileInputStream(propFile)));
            System.setProperties(sprops);
        }
        catch (IOException e) {
        }

        // Runs after the properties file is loaded, so SYSTEM_OUT may be set there. It also runs
        // before the resource bundle load, so a missing-bundle message goes to the log file.
        redirectSystemOutput();

        try {
            // Instantiate resources object (static)
            resources = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
        } catch (MissingResourceException err) {
            // The process ends with status 1, because every title, message and menu built
            // afterwards comes from this bundle.
            System.out.println("Resource file not found" + err);
            System.exit(1);
        }

        // Create About window unless system property "NOSPLASH" is "true"
        String splashFlag = System.getProperty("NOSPLASH", "false");
        Window about = null;
        // Only the value "false", in any letter case, shows the splash. Any other NOSPLASH value
        // leaves about null, so the later toFront call is skipped.
        if (splashFlag.toLowerCase().equals("false")) {
            about = new SplashWindow(this, product);
        }

        // Enabling window events lets processWindowEvent receive WINDOW_CLOSING and send it to
        // exitApplication.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        this.productTitle = product.getDisplayName();
        // PMAINI in the constructor's props overrides the default ppm.ini in homeDir.
        // loadPreferences and savePreferences both use this one path.
        this.iniFilePath = props.getProperty("PMAINI", (homeDir +
                System.getProperty("file.separator") + "ppm.ini"));
        // Created before the preferences are read, because every branch below creates, loads or
        // saves a tree through it.
        printerDb = new PrinterDataBase(this);

        try {
            // Without a readable preferences file, default preferences and a new tree are created.
            preferences = loadPreferences();
            // A null result covers both a missing file and any read failure. Fresh defaults are
            // written to the ini path, and a new tree named by the default pdbName is created and
            // saved at once.
            if (preferences == null) {
                preferences = new ProductPreferences();
                // Create a prefs entry, set the default tree filename, and create the tree
                savePreferences();
                printerDb.newTree(preferences.pdbName);
                printerDb.saveTree();
            } else {
                // Load the tree 
                File treeFile = new File(preferences.pdbName);
                // If a file exists but fails to load, it is replaced in memory by an empty
                // new.pdb. The preferences keep the old name.
                if (treeFile.exists()) {
                    // If the tree cannot be loaded, the pdbName in the preferences is left unchanged.
                    if (printerDb.loadTree(treeFile) == false) {
                        printerDb.newTree("new.pdb");
                    }
                } else {
                    // A missing database file only shows an error and starts an empty new.pdb. The
                    // preferences are not saved here, so the stored name is tried again on the
                    // next start.
                    JOptionPane.showMessageDialog(this, resources.getMessage("prefDatabaseNotFound"), resources.getTitle("fileError"), JOptionPane.ERROR_MESSAGE);
                    // just default to standard new.pdb and dont overwrite the entry in the prferences file.
                    printerDb.newTree("new.pdb");
                }
            }

            // Put the XML server port number from the preferences where it can be read statically
            Properties rmiProps = new Properties(System.getProperties());
            // The port is stored as a string property. For example, an xmlServerPort of 8080
            // becomes PpmXmlPort = "8080", readable by code that has no frame reference.
            rmiProps.setProperty("PpmXmlPort", String.valueOf(preferences.xmlServerPort));
            System.setProperties(rmiProps);

            buildUi();
            sizeAndCenter();
        } catch (Exception err) {
            // Any exception from the tree, preferences, UI or sizing steps is only printed. The
            // frame is still made visible and the servers are still started afterwards.
            err.printStackTrace();
        }

        // Only prints a warning. Startup continues whatever the platform encoding does with single
        // bytes.
        checkByteEncoding();
        validate();
        setVisible(true);

        if (about != null) {
            about.toFront();
        }

        // Runs after setVisible because startServers changes the frame's cursor and needs
        // preferences. The ODV window opens after the servers so it can use them.
        startServers(); // Start http and xml servers (not on callback)
        // Start ODV if it's the preference
        startOdvIfEnabled();
    }

    //--------------------------------------------------------------------------------------------------

    /* Checks that every byte value survives a byte -> String -> byte round trip
    */
    void checkByteEncoding() {

        byte[] b1 = new byte[1]; // byte that we write to a string
        byte[] b2 = new byte[1]; // byte that we get back
        boolean some_failed = false;
        // Each value from 0 to 255 becomes a one-byte String and is encoded back with the platform
        // default charset. The first byte of the result is compared with the original, so a value
        // that decodes to a replacement or multi-byte character sets the flag.
        for (int i = 0; i < 256; i++) {
            b1[0] = (byte) i;
            String s1 = new String(b1);
            byte[] b = s1.getBytes();
            if (b1[0] != b[0]) {
                some_failed = true;
            }
        }
        // The warning is printed once after the loop, however many values failed. Which values
        // failed is not recorded.
        if (some_failed)
            System.out.println("Warning: Not all 256 byte values can be encoded in a string!");
    }


    void redirectSystemOutput() {
        // The default is empty, which means no redirection. When SYSTEM_OUT names a file, both
        // streams share one buffered stream, so text reaches the file when the buffer fills or
        // when exitApplication closes logStream.
        String logName = System.getProperty("SYSTEM_OUT", "");
        if (logName.length() > 0) {
            try {
                logStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(logName)));
                System.setOut(logStream);
                System.setErr(logStream);
            } catch (IOException e) {
                // FileOutputStream reports a file it cannot open as FileNotFoundException, which
                // is an IOException. This message then still goes to the original System.out.
                System.out.println("Cannot redirect System out and err to file '" + logName + "'");
            }

        }
    }

    //----------------------------------------------------------------------------------------------------
    public void resetOdvWarning() {
        // Puts the warning sequence back to its first step, so the next showCaptureLimitWarning
        // call shows the first warning again.
        odvWarningLevel = 0;
    }

    //----------------------------------------------------------------------------------------------------
    void startServers() {
        System.getProperty("java.version");
        // The busy cursor covers server start-up and the expiry-check scheduling. It is reset at
        // the end of the method.
        setBusyCursor(true);

        // The null checks make repeated calls start each server at most once. A WebServer failure
        // is printed and leaves httpServer null.
        if (preferences.httpServerEnabled && httpServer == null) {
            try {
                httpServer = new WebServer(preferences.httpServerPort);
            } catch (Exception e) {
                System.out.println("Error: " + e);
            }
        }

        if (preferences.xmlServerEnabled && xmlServer == null) {
            xmlServer = new PpmXmlServer(preferences.xmlServerPort, this);
        }

        // A poller is still created when trap listening is disabled, with port 0, because
        // discoverPrinters, locatePrinters and getSnmpTrapInfo use it regardless of that setting.
        if (snmpTrapServer == null) {
            if (preferences.snmpTrapServerEnabled)
                snmpTrapServer = new SnmpPoller(this, preferences.snmpTrapServerPort);
            else
                snmpTrapServer = new SnmpPoller(this, 0);
        }

        scheduleExpiryCheck();
        setBusyCursor(false);
    }

    //--------------------------------------------------------------------------------------------------
    public int getProductType() {
        // Product type 1 gets the larger command set and the maintenance menus in buildUi. Type 2
        // makes openOdvWindow build an OdvPrintersFrame.
        return product.getProductType();
    }

    //--------------------------------------------------------------------------------------------------
    void scheduleExpiryCheck() {
        // A task is scheduled only when the product has a deathDate earlier than now. It first
        // runs after 10 s and then every 30 s on a new java.util.Timer, whose default thread is
        // not a daemon.
        if (product.deathDate != null && product.deathDate.getTime() < (new Date()).getTime()) {
            java.util.Timer t1 = new java.util.Timer();
            t1.schedule(new A2Closure2(this), 10000L, 30000L);
        }
    }

    /**
     * Each call raises the static odvWarningLevel by one. With isLicChanged false, three calls in
     * a row show the first warning (level 0), the one-minute warning (level 1) and the closing
     * message (level 2), then call exitApplication. With isLicChanged true, only level 0 shows a
     * message and exits, and higher levels show nothing. If exitApplication returns without
     * exiting, the counter still rises and the next call at level 2 or above tries again.
     */
    public void showCaptureLimitWarning(int printersWithCaptureEnabled, int printerCaptureLimit, boolean isLicChanged) {
        if (isLicChanged) {
            if (odvWarningLevel == 0) {
                JOptionPane.showMessageDialog(null,
                        "Your program file system has been corrupted and the program is shutting down.\n Please uninstall your program and then reinstall it to correct the problem."
                        , "Program Authorization Information Missing"
                        , JOptionPane.ERROR_MESSAGE);
                exitApplication();
            }
        } else if (odvWarningLevel == 0) {
            JOptionPane.showMessageDialog(null,
                    "The number of printers you have designated for ODV capture are " + Integer.toString(printersWithCaptureEnabled) + ".\n" +
                    "Please reduce your number of printers in the Data Validation Printer List window to " + Integer.toString(printerCaptureLimit) + ".\n" +
                    "If this number is not reduced in 2 minutes the program will exit!"
                    , "ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE
            );
        } else if (odvWarningLevel == 1)
            JOptionPane.showMessageDialog(null,
                    "This program will close in one minute.\nPlease reduce your number of printers in the Data Validation Printer List window to " + Integer.toString(printerCaptureLimit) + ".\n",
                    "ODV Capture Limit Exceeded",
                    JOptionPane.ERROR_MESSAGE);
        else if (odvWarningLevel >= 2) {
            JOptionPane.showMessageDialog(null, "Closing now!\nCall Dalvivik for more information on increasing your number \nof available ODV printer capture seats.",
                    "ODV Capture Limit Exceeded",
                    JOptionPane.ERROR_MESSAGE);
            exitApplication();
        }

        odvWarningLevel++;
    }

    //--------------------------------------------------------------------------------------------------
    public void startPeriodicCheck() {
        // Each call starts a separate java.util.Timer. Calling it twice runs the task twice per 30
        // s period. The first run comes 10 s after the call.
        java.util.Timer t1 = new java.util.Timer();
        t1.schedule(new A2Closure3(this), 10000L, 30000L);
    }

    //--------------------------------------------------------------------------------------------------
    void stopSnmpTrapServer() {
        // Null when startServers never ran. Called during exitApplication after the open printers
        // are closed.
        if (snmpTrapServer != null)
            snmpTrapServer.stop();
    }

    void startOdvIfEnabled() {
        // Opens the ODV window at start-up only when the preference is on. openOdvWindow then
        // picks the window class by product type.
        if (preferences.odvCollectionEnabled)
            this.openOdvWindow();
    }
    //--------------------------------------------------------------------------------------------------

    void onShutdown() {
    }

    // ----------- Access to the printer database
    public static PrinterDataBase getPrinterDataBase() {
        // Static accessor. Because each constructor replaces printerDb, it returns the database of
        // the most recently constructed frame.
        return printerDb;
    }

    // ----------- Assorted methods
    protected void sizeAndCenter() {
        // On a 1024x768 screen the frame becomes 750x500 at (137, 134). A screen narrower than 750
        // pixels gets a frame the full size of the screen at (0, 0).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (screenSize.width >= 750)
            this.setSize(750, 500);
        else
            this.setSize(screenSize.width, screenSize.height);

        Dimension frameSize = this.getSize();
        this.setLocation((screenSize.width - frameSize.width) / 2,
                (screenSize.height - frameSize.height) / 2);
    }

    //----------------------------------------------------------------------------------------------------
    private void buildUi() throws Exception {

        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        this.setTitle(productTitle);

        String[] cmd_strings;
        // Product type 1 gets four extra commands, cstmanager, gpiomanager, jobcap and macro.
        // Names such as maintain, connect and runapps have no branch in CommandAction and only
        // print a message when used.
        if (getProductType() != 1)
            cmd_strings = new String[]{
                    "new", "open", "save", "saveas", "prefs", "exit",
                    "newfdr", "newptr", "newcfg", "newdnld", "seledit", "exclude",
                    "cut", "copy", "append", "inspaste", "delete",
                    "statupdate", "angledLines", "horizLines", "noLines", "collapse", "expand",
                    "toolbar",
                    "oppanel", "infocap", "cfgedit", "cfgdnld", "flashdnld", "filemanager",
                    "statall", "statsel", "reboot", "setpassword", "help", "helpintro",
                    "maintain",
                    "connect", "runapps", "demotutor",
                    "about", "bvfy", "snmpbrowse", "statusproperties", "assignip", "speed", "odvquality", "locate", "nicsetup",
                    "upgradewizard", "aboutupgrade", "softupgradewizard", "aboutsoftupgrade", "wirelessbatch",
            };
        else
            cmd_strings = new String[]{
                    "new", "open", "save", "saveas", "prefs", "exit",
                    "newfdr", "newptr", "newcfg", "newdnld", "seledit", "exclude",
                    "cut", "copy", "append", "inspaste", "delete",
                    "statupdate", "angledLines", "horizLines", "noLines", "collapse", "expand",
                    "toolbar",
                    "oppanel", "infocap", "cfgedit", "cfgdnld", "flashdnld", "filemanager", "cstmanager", "gpiomanager",
                    "jobcap", "statall", "statsel", "reboot", "setpassword", "macro", "help", "helpintro",
                    "maintain",
                    "connect", "runapps", "demotutor",
                    "about", "bvfy", "snmpbrowse", "statusproperties", "assignip", "speed", "odvquality", "locate", "nicsetup",
                    "upgradewizard", "aboutupgrade", "softupgradewizard", "aboutsoftupgrade", "wirelessbatch",
            };
        for (int i = 0; i < cmd_strings.length; i++) {
            // Each action's NAME is its command string, and it is registered under that name
            // before createMenuBar and createToolBar are called below.
            CommandAction action = new CommandAction(this, this, cmd_strings[i]);
            resources.registerAction(action.getValue(Action.NAME),
                    action);
        }

        // The tree component belongs to the database. This is why setTreeControl must swap a
        // replacement tree into treeScroll.
        treeScroll = new JScrollPane(printerDb.treeControl);
        JSplitPane vertical = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treeScroll, new JScrollPane(logPane));
        contentPane.add(vertical, BorderLayout.CENTER);

        // The heading is written before the pane is made read-only. appendLog inserts into the
        // document directly, so later log lines still appear even though the user cannot edit the
        // pane.
        appendLog(resources.getString("statusAndErrorLog") + "\n");
        logPane.setEditable(false);

        // The divider sits 300 pixels from the top, giving the tree the upper part. One-touch
        // arrows let the user hide either side.
        vertical.setDividerLocation(300);
        vertical.setOneTouchExpandable(true);

        statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        contentPane.add(statusLabel, BorderLayout.SOUTH);

        // The menu bar name depends on product type and on OEM_TYPE_1. The default and "all"
        // toolbar names are kept in fields for chooseToolbar's dialog.
        if (getProductType() != 1) {
            this.setJMenuBar(resources.createMenuBar((oemType == OEM_TYPE_1)
                    ? "menubarpmuadmin"
                    : "menubaradmin"));
            defaultToolbarName   = "toolbaradmindef";
            allToolbarName  = "toolbaradminall";
            // DEFAULT_TOOLBAR_INDEX (99999) marks the built-in default toolbar. Any other value is
            // used as an index into preferences.customToolbars, whose entries are cast to
            // StringBuffer.
            if (preferences.indexCustomToolbarProductFrame == DEFAULT_TOOLBAR_INDEX) {
                toolBar = resources.createToolBar(defaultToolbarName);
            } else {
                toolBar = resources.createCustomToolBar((StringBuffer)preferences.customToolbars.elementAt(preferences.indexCustomToolbarProductFrame));
            }
        } else {
            this.setJMenuBar(resources.createMenuBar((oemType == OEM_TYPE_1)
                    ? "menubarpmumaint"
                    : "menubarmaint"));
            defaultToolbarName   = "toolbarmaintdef";
            allToolbarName  = "toolbarmaintall";
            if (preferences.indexCustomToolbarProductFrame == DEFAULT_TOOLBAR_INDEX) {
                toolBar = resources.createToolBar(defaultToolbarName);
            } else {
                toolBar = resources.createCustomToolBar((StringBuffer)preferences.customToolbars.elementAt(preferences.indexCustomToolbarProductFrame));
            }
        }
        contentPane.add(toolBar, BorderLayout.NORTH);
    }

    //----------------------------------------------------------------------------------------------------
    public static void appendLog(String s) {
        // Inserts at the end of the document and moves the caret there, so the scroll pane follows
        // the newest text. A BadLocationException is silently dropped.
        Document doc = logPane.getDocument();
        if (doc != null) {
            try {
                doc.insertString(doc.getLength(), s, null);
                logPane.setCaretPosition(doc.getLength());
            } catch (BadLocationException e) {
            }
        }
    }

    //--------------------------------------------------------------------------------------------------
    public void setTreeControl(PrinterDataBaseTree tree) {
        // The tree gets the database as its parent before it is stored. treeScroll is null until
        // buildUi runs, and buildUi then reads printerDb.treeControl itself.
        tree.setParent(printerDb);
        printerDb.treeControl = tree;

        if (treeScroll != null)
            treeScroll.setViewportView(printerDb.treeControl);
    }

    //--------------------------------------------------------------------------------------------------
    protected PropertyChangeListener createMenuListener(JMenuItem item) {
        // The returned listener copies later NAME and enabled changes from an action onto this
        // menu item.
        return new MenuItemLinker(item);
    }

    //--------------------------------------------------------------------------------------------------
    protected String[] splitTokens(String str) {
        // Splits on whitespace. For example, "a  b\tc" gives {"a", "b", "c"}, and an empty or
        // all-blank string gives an empty array.
        Vector tokens = new Vector();
        StringTokenizer tok = new StringTokenizer(str);
        while (tok.hasMoreTokens()) {
            tokens.addElement(tok.nextToken());
        }
        String[] result = new String[tokens.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = (String) tokens.elementAt(i);
        return result;
    }

    //--------------------------------------------------------------------------------------------------
    public void showStatus(String context, String[] messages,
                           boolean toStatusLine, boolean isError, int maxShowTime) {
        String title;
        // An error stops the timer and sets STATE_ERROR. The message then stays on the status line
        // until a later non-error showStatus call.
        if (isError) {
            statusTimer.stop();
            title = resources.getString("error");
            statusState = STATE_ERROR;
        } else {
            // maxShowTime is in seconds. A value of 0 keeps the message with no timer, and a value
            // of 4 makes statusTimer fire after 4000 ms and blank the line.
            if (maxShowTime == 0) {
                statusTimer.stop();
                statusState = STATE_NONE;
            } else {
                statusTimer.setInitialDelay(maxShowTime * 1000);
                statusState = STATE_TIMED;
                statusTimer.restart();
            }
            title = resources.getString("status");
        }
        // The log entry is the title, the context, a colon, the time in parentheses, then each
        // message followed by a newline. For example, context " on P1" and messages {"a", "b"}
        // give title + " on P1: (time) a\nb\n".
        String fullMessage = title + context + ": ";

        // The time of day goes after the colon.
        fullMessage += "(" + (new Date()).toString() + ") ";

        for (int i = 0; i < messages.length; i++) {
            fullMessage += messages[i] + "\n";
        }

        appendLog(fullMessage);
        // Only the first message goes to the status line, so toStatusLine needs a non-empty
        // messages array.
        if (toStatusLine)
            statusLabel.setText(title + ": " + messages[0]);
    }

    //--------------------------------------------------------------------------------------------------
    public void setStatusText(String s) {
        statusLabel.setText(s);
    }

    public void showTimedStatus(String s, int delay) {
        // While an error is shown, timed messages are ignored. Here the delay is in milliseconds,
        // unlike showStatus. A delay of 0 or less sets the text with no timer and leaves
        // statusState unchanged.
        if (statusState == STATE_ERROR) return;
        statusLabel.setText(s);
        if (delay > 0) {
            statusTimer.setInitialDelay(delay);
            statusState = STATE_TIMED;
            statusTimer.restart();
        }
    }

    //--------------------------------------------------------------------------------------------------
    public int getOemType() {
        // Throws NoSuchElementException on an empty vector and ClassCastException if the first
        // element is not an Integer. Because the constructor calls this, either one stops
        // construction.
        return ((Integer) capabilities.firstElement()).intValue();
    }

    //--------------------------------------------------------------------------------------------------
    public int getSeatCount() {
        // A last capability code of 1 gives 40 seats and any other value gives 16. With a single
        // element, the same Integer serves as both the OEM type and the seat code.
        int type = ((Integer) capabilities.lastElement()).intValue();
        return (type == 1) ? 40 : 16;
    }

    //--------------------------------------------------------------------------------------------------
    public int getLeaseTime() {
        return preferences.leaseTime;
    }

    //--------------------------------------------------------------------------------------------------
    public Vector getCapabilities() {
        // A shallow copy, so callers cannot add to or remove from this frame's list.
        return (Vector) capabilities.clone();
    }

    //--------------------------------------------------------------------------------------------------
    public int[] getValidRates() {
        return choices;
    }

    //--------------------------------------------------------------------------------------------------
    public void markModified() {
        modified = true;
    }

    //--------------------------------------------------------------------------------------------------
    public PrinterConnection attachSelectedPrinter(JFrame f) {
        PrinterConnection printer = null;

        // Get frame for Dialog to be parented on.
        if (f == null) f = this;

        // The selection is checked first with the dialog parent, and only then attached. The
        // result is null when either step fails.
        if (printerDb.mustBePrinterSelection(f)) {
            printer = printerDb.mustAttachPrinterSelection(f);
        }

        return printer;
    }

    //--------------------------------------------------------------------------------------------------
    public PrinterConnection promptForPrinter(JFrame f) {
        PrinterConnection[] printers;
        PrinterConnection userChoice;

        // Get frame for Dialog to be parented on.
        if (f == null) f = this;

        userChoice = null;

        // Attempt to attach to all printers

        PrinterTree root = printerDb.getRoot();
        // Every printer under the root is offered, with the first one preselected, or none if
        // there are no printers. Cancelling returns null without attaching; otherwise the choice
        // is attached again by name through the database.
        printers = printerDb.getPrinters(root);

        // Ask user which printer to use.
        userChoice = (PrinterConnection) JOptionPane.showInputDialog(f,
                resources.getMessage("selectPrinterToUse"),
                resources.getTitle("question"),
                JOptionPane.QUESTION_MESSAGE, null,
                printers, (printers.length > 0) ? printers[0] : null);

        // Attach and lock the selected (if they selected) printer
        return (userChoice == null ? userChoice
                : printerDb.attachPrinter(userChoice.getPrinterName(), f));
    }

    public boolean isPrinterSelectionRequired(JFrame f) {
        return printerDb.mustBePrinterSelection(f);
    }

    //--------------------------------------------------------------------------------------------------
    public PrinterConnection attachPrinter(JFrame f, PrinterConnection p) {
        // Attaches by name only, so p must be non-null, and its other state is not used.
        return printerDb.attachPrinter(p.getPrinterName(), f);
    }

    public ProductPreferences getPreferences() {
        return preferences;
    }

    public static StatusConfig getSnmpTrapInfo() {
        // Returns null until startServers has created the shared poller.
        if (snmpTrapServer == null) return null;
        return snmpTrapServer.discoverySettings;
    }

    // ----------- Read Preferences file
    ProductPreferences loadPreferences() {

        ProductPreferences data = null;
        {
            // Reads the same gzip-then-serialization chain that savePreferences writes. Any
            // exception, such as a corrupt file or an incompatible stored class, is printed and
            // gives null. The constructor then overwrites the file with defaults.
            if (new File(iniFilePath).exists()) {
                try {
                    FileInputStream fis = new FileInputStream(iniFilePath);
                    GZIPInputStream gzi = new GZIPInputStream(fis);
                    ObjectInputStream objectInputStream = new ObjectInputStream(gzi);
                    data = (ProductPreferences) objectInputStream.readObject();
                    objectInputStream.close();

                    // Fill in fields missing from older preferences files
                    if (data.pmProps == null) data.pmProps = new PrintModuleProperties();
                    // Defaults are filled in only where the stored value is null, so saved choices
                    // are kept.
                    if (data.macroConfigFile == null) data.macroConfigFile = "default.mcf";
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
        return data;
    }

    // ----------- Write preferences file for this product frame
    void savePreferences() {

        try {
            // Overwrites the whole file with the current preferences object. Closing the object
            // stream also closes the gzip stream, which writes the gzip trailer that
            // loadPreferences needs. Write errors are only printed.
            FileOutputStream fos = new FileOutputStream(iniFilePath);
            GZIPOutputStream gzo = new GZIPOutputStream(fos);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(gzo);
            objectOutputStream.writeObject(preferences);
            objectOutputStream.flush();
            objectOutputStream.close();
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    //---------------------------------------------------------------------------
    public void processKeyEvent(KeyEvent evt) {
        // Only KEY_PRESSED events reach the shortcuts. An event consumed there skips the
        // superclass handling.
        if (evt.getID() == KeyEvent.KEY_PRESSED)
            handleKeyShortcut(evt);

        // Don't do super method if the key event was handled.
        if (!evt.isConsumed())
            super.processKeyEvent(evt);
    }

    //---------------------------------------------------------------------------
    public void handleKeyShortcut(KeyEvent evt) {
        // Ctrl+D, Ctrl+P and Ctrl+V need Control. Delete has no modifier check, so Delete with any
        // modifiers removes the selection and marks the tree modified.
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_D:
                if (evt.isControlDown()) {
                    startDebugger();

                    evt.consume();
                }
                break;

            case KeyEvent.VK_P:
                if (evt.isControlDown()) {
                    new A2Closure4(this).start();

                    evt.consume();
                }
                break;

            case KeyEvent.VK_V:
                if (evt.isControlDown()) {
                    // The viewer opens only when PGLVIEWER is set to a value other than "off".
                    openPglViewer();

                    evt.consume();
                }
                break;

            case KeyEvent.VK_DELETE:
                deleteSelection();

                evt.consume();
                break;
        }
    }

    //----------------------------------------------------------------------------------------------------
    protected void rebootPrinter(boolean forcePrompt) {
        // Only a selection of type 2 is handled. The printer is attached before the confirmation
        // dialog, and any answer other than OK (0) returns without contacting it.
        PrinterTree selTree = printerDb.getSelection();
        if (selTree.getType() == 2) {
            PrinterConnection printer =
                    printerDb.attachPrinter(selTree.getPrinterProperties().getName());

            if (JOptionPane.showConfirmDialog(ProductFrame.this,
                    resources.getMessage("rebootPrinter"),
                    resources.getTitle("rebootPrinter"),
                    JOptionPane.OK_CANCEL_OPTION) != 0) {
                return;
            }

            // Send a series of reboot requests
            if (printer.connectWithFrame(this)) {
                // The tryLock, disconnect and unlock(this, 10) sequence runs only after
                // connectWithFrame succeeds, and each call passes this frame as owner.
                printer.tryLock(this);
                printer.disconnect(this);
                printer.unlock(this, 10);
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    void exitApplication() {

        // An upload in progress stops the exit before anything is closed. After that, the child
        // windows are closed before the save prompt, so they stay closed even if the user then
        // cancels the exit.
        if (uploadWindow != null) {
            if (uploadWindow.isUploading()) {
                JOptionPane.showMessageDialog(this, resources.getMessage("uploadInProgress"), resources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            uploadWindow.dispose();
        }
        if (macroWindow != null)
            macroWindow.exit();
        if (configWindow != null)
            configWindow.shutdown();
        if (paaWindow != null)
            paaWindow.requestClose();
        if (odvWindow != null)
            closeOdvWindow();

        // Only when the prompt was not cancelled are the printers closed, onShutdown run, the trap
        // poller stopped and the redirected log flushed and closed, before exiting with status 0.
        if (!confirmSaveChanges(true)) {
            setBusyCursor(true);
            printerDb.closeAllOpenPrinters();
            onShutdown();
            stopSnmpTrapServer();

            setBusyCursor(false);

            if (logStream != null)
                logStream.close();
            System.exit(0);
        }
    }

    //----------------------------------------------------------------------------------------------------
    boolean confirmSaveChanges(boolean msg) {
        // Returns true when the caller must stop. If the tree is modified and the user answers
        // yes, saveTreeAs runs; if its file dialog is cancelled, modified stays true and true is
        // returned. "No" clears modified. Closing the dialog returns -1, which counts as cancel
        // even when msg is false and there is no Cancel button. An unmodified tree returns false
        // without asking.
        boolean userCanceled = false;

        if (modified) {
            int optionType = (msg) ? JOptionPane.YES_NO_CANCEL_OPTION :
                    JOptionPane.YES_NO_OPTION;
            int reply = JOptionPane.showConfirmDialog(this,
                    resources.getMessage("saveFirst"),
                    resources.getTitle("saveFirst"),
                    optionType);
            switch (reply) {
                case 0: // yes/ok
                    saveTreeAs();
                    userCanceled = modified;
                    break;

                case 1: // no
                    modified = false;
                    break;

                default: // cancel
                    userCanceled = true;
                    break;
            }
        }
        return userCanceled;
    }

    //--------------------------------------------------------------------------------------------------
    public void setBusyCursor(boolean busy) {
        // Changes only this frame's cursor. Child windows keep their own cursors.
        int type = (busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR);
        this.setCursor(new Cursor(type));
    }

    //----------------------------------------------------------------------------------------------------
    static class CommandAction extends AbstractAction {
        ProductFrame frame;
        private final ProductFrame owner;

        public CommandAction(ProductFrame owner, ProductFrame frame, String command) {
            super(command);
            this.owner = owner;
            this.frame = frame;
        }

        /**
         * Dispatches on the action's NAME, which is the command string from buildUi. "help" and
         * "about" both open the about window, and "seledit" goes straight to the static database.
         * demotutor launches demo32.exe through Runtime.exec and only prints if the launch fails.
         */
        public void actionPerformed(ActionEvent evt) {
            String command = this.getValue(Action.NAME).toString();

            if (command.equals("demotutor")) {
                try {
                    Runtime.getRuntime().exec("demo32.exe");
                } catch (IOException err) {
                    System.out.println("IO Exception");
                }
            } else if (command.equals("new")) {
                owner.newTree();
            } else if (command.equals("open")) {
                owner.openTree();
            } else if (command.equals("save")) {
                owner.saveTree();
            } else if (command.equals("saveas")) {
                owner.saveTreeAs();
            } else if (command.equals("prefs")) {
                owner.editPreferences();
            } else if (command.equals("exit")) {
                owner.exitApplication();
            } else if (command.equals("newfdr")) {
                owner.newFolder();
            } else if (command.equals("newptr")) {
                owner.newPrinter();
            } else if (command.equals("newcfg")) {
                owner.newConfigEntry();
            } else if (command.equals("newdnld")) {
                owner.newDownloadEntry();
            } else if (command.equals("seledit")) {
                printerDb.editSelection();
            } else if (command.equals("exclude")) {
                owner.toggleActive();
            } else if (command.equals("cut")) {
                owner.cutSelection();
            } else if (command.equals("copy")) {
                owner.copySelection();
            } else if (command.equals("append")) {
                owner.pasteSelection();
            } else if (command.equals("inspaste")) {
                owner.insertSelection();
            } else if (command.equals("delete")) {
                owner.deleteSelection();
            } else if (command.equals("statupdate")) {
                owner.discoverPrinters(false, 0L);
            } else if (command.equals("collapse")) {
                owner.collapseTree();
            } else if (command.equals("expand")) {
                owner.expandTree();
            } else if (command.equals("oppanel")) {
                owner.startOpPanel();
            } else if (command.equals("infocap")) {
                owner.startInfoCapture();
            } else if (command.equals("cfgedit")) {
                owner.openConfigEditor();
            } else if (command.equals("cfgdnld")) {
                owner.openConfigDialog();
            } else if (command.equals("flashdnld")) {
                owner.openFlashDownload();
            } else if (command.equals("filemanager")) {
                owner.openFileManager();
            } else if (command.equals("cstmanager")) {
                owner.openCstManager();
            } else if (command.equals("gpiomanager")) {
                owner.openGpioManager();
            } else if (command.equals("jobcap")) {
                owner.startJobCapture();
            } else if (command.equals("statall")) {
                owner.openStatusAll();
            } else if (command.equals("statsel")) {
                owner.openStatusSelected();
            } else if (command.equals("reboot")) {
                owner.startReboot();
            } else if (command.equals("setpassword")) {
                owner.startPasswordChange();
            } else if (command.equals("macro")) {
                owner.openMacroWindow();
            } else if (command.equals("about")) {
                owner.showAbout();
            } else if (command.equals("help")) {
                owner.showAbout();
            } else if (command.equals("bvfy")) {
                owner.openOdvWindow();
            } else if (command.equals("snmpbrowse")) {
                owner.openSnmpBrowser();
            } else if (command.equals("upgradewizard")) {
                owner.openUpgradeWizard();
            } else if (command.equals("aboutupgrade")) {
                owner.showUpgradePolicy();
            } else if (command.equals("softupgradewizard")) {
                owner.openSoftUpgradeWizard();
            } else if (command.equals("aboutsoftupgrade")) {
                owner.showSoftUpgradePolicy();
            } else if (command.equals("statusproperties")) {
                owner.openStatusProperties();
            } else if (command.equals("assignip")) {
                owner.openAssignIp();
            } else if (command.equals("wirelessbatch")) {
                owner.openWirelessBatch();
            } else if ((command.equals("angledLines") || command.equals("horizLines")) || command.equals("noLines")) {
                owner.setLineStyle(command);
            } else if (command.equals("toolbar")) {
                owner.chooseToolbar();
            } else if (command.equals("speed")) {
                owner.startSpeedTest();
            } else if (command.equals("odvquality")) {
                owner.startOdvQualityTest();
            } else if (command.equals("locate")) {
                owner.locatePrinters();
            } else if (command.equals("nicsetup")) {
                owner.openNicSetup();
            } else {
                System.out.println("No action defined yet for " + command);
            }
        }
    }

    //---------------------------------------------------------------------------------------------------
    void newFolder() {
        // Type code 1 is used for folders, with a localized default name. newConfigEntry uses 0
        // and newDownloadEntry uses 3.
        printerDb.addChild(1, resources.getString("newFolder"));
        modified = true;
    }

    //---------------------------------------------------------------------------------------------------
    void newPrinter() {
        printerDb.newPrinter();
        modified = true;
    }

    //---------------------------------------------------------------------------------------------------
    void cutSelection() {
        printerDb.cutSelection();
        modified = true;
    }

    //---------------------------------------------------------------------------------------------------
    void copySelection() {
        // Copying does not change the tree, so modified is left alone.
        printerDb.copySelection();
    }

    //---------------------------------------------------------------------------------------------------
    void pasteSelection() {
        printerDb.pasteSelection();
        modified = true;
    }

    //---------------------------------------------------------------------------------------------------
    public void deleteSelection() {
        // Public so the Delete shortcut and other classes can call it. It marks the tree modified
        // without checking whether anything was deleted.
        printerDb.deleteSelection();
        modified = true;
    }

    //---------------------------------------------------------------------------------------------------
    void toggleActive() {
        printerDb.toggleActive();
        modified = true;
    }

    //---------------------------------------------------------------------------------------------------
    void openFlashDownload() {
        PrinterDownloadFrame dnldFrame = new PrinterDownloadFrame(this);
        // The download frame is shown only when addSelectedTrees accepts the current selection.
        // Otherwise it is disposed without ever being shown.
        if (dnldFrame.addSelectedTrees(printerDb))
            dnldFrame.setVisible(true);
        else
            dnldFrame.dispose();
    }

    /* open the NIC setup window */
    void openNicSetup() {
        // The frame is constructed and the reference is not kept. Nothing in this method shows it.
        TrapSetupFrame tsf = new TrapSetupFrame(this, printerDb);
    }

    //---------------------------------------------------------------------------------------------------
    void openFileManager() {
        // Keeps one file-manager window. A new window is shown only if loadPrinters succeeds. A
        // hidden window is dropped without dispose and the method calls itself once to build a
        // fresh one, while a visible window is just shown again.
        if (uploadWindow == null) {
            uploadWindow = new FileManagerFrame(this, printerDb);
            if (uploadWindow.loadPrinters()) {
                uploadWindow.setVisible(true);
            } else {
                uploadWindow.dispose();
                uploadWindow = null;
            }
        } else if (!uploadWindow.isVisible()) {
            uploadWindow = null;
            openFileManager();
        } else {
            uploadWindow.setVisible(true);
        }
    }

    //---------------------------------------------------------------------------------------------------
    void newTree() {
        // The empty tree counts as unsaved, so the next new, open or exit shows the save prompt.
        if (!confirmSaveChanges(true)) {  /* check if unsaved changes exist */
            printerDb.newTree("new.pdb");
            modified = true;
        }
    }

    //---------------------------------------------------------------------------------------------------
    void openTree() {
        // After confirmSaveChanges returns false, modified is already false, so a loaded tree
        // starts unmodified. The result of loadTree is not checked.
        if (!confirmSaveChanges(true)) {  /* check if unsaved changes exist */

            FileChooser chooser = new FileChooser("pdb",
                    resources.getString("databaseFiles"));
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int retval = chooser.showOpenDialog(this);
            File file = chooser.getSelectedFile();
            if (retval == JFileChooser.APPROVE_OPTION) {
                if (file != null && file.exists()) {
                    setBusyCursor(true);
                    printerDb.loadTree(file);
                    setBusyCursor(false);
                } else {
                    JOptionPane.showMessageDialog(this, resources.getMessage("databaseFileNotFound"), resources.getTitle("fileError"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    void saveTree() {
        // Writes to the database's current filename only when checkSaveFormat agrees. Otherwise
        // modified stays true.
        if (printerDb.checkSaveFormat()) {
            printerDb.saveTree();
            modified = false;
        }
    }

    //----------------------------------------------------------------------------------------------------
    void saveTreeAs() {
        FileChooser chooser =
                new FileChooser("pdb", resources.getString("databaseFiles"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int retVal = chooser.showSaveDialog(this);
        File choice = chooser.getSelectedFile();
        // The chosen path becomes the database filename before the tree control is refreshed and
        // the tree saved. Any selected file is accepted, with no overwrite prompt here and no
        // extension added.
        if (retVal == JFileChooser.APPROVE_OPTION) {
            if (choice != null && choice.getName() != null) {
                printerDb.filename = choice.getPath();
                printerDb.updateTreeControl(); /* update JTree for new name */
                printerDb.saveTree();
                modified = false;
            }
        }
    }

    //---------------------------------------------------------------------------------------------------

    void newConfigEntry() {
        printerDb.addChild(0, resources.getString("newConfigFile"));
        modified = true;
    }

    //---------------------------------------------------------------------------------------------------
    void openConfigDialog() {
        ConfigDownloadDialog dlg = new ConfigDownloadDialog(this);
        if (dlg.loadSelections(printerDb))
            dlg.setVisible(true);
        else
            dlg.dispose();
    }

    //----------------------------------------------------------------------------------------------------
    void startOpPanel() {
        // CommandThread passes its opCode to openPrinterWindow: 2 operator panel, 3 debugger, 4
        // config print, 5 job capture, 9 speed keys, 10 ODV wizard. Code 6 changes the password
        // instead.
        new CommandThread(this, this, 2).start();
    }

    void newDownloadEntry() {
        printerDb.addChild(3, resources.getString("newDownloadFile"));
        modified = true;
    }

    void insertSelection() {
        printerDb.insertSelection();
        modified = true;
    }


    //---------------------------------------------------------------------------------------------------
    void expandTree() {
        // singleLevel selects how many levels the tree view shows, and updateTreeViewLevel
        // re-renders the tree with the new setting.
        printerDb.singleLevel = false;
        printerDb.updateTreeViewLevel();

    }

    //---------------------------------------------------------------------------------------------------
    void collapseTree() {
        printerDb.singleLevel = true;
        printerDb.updateTreeViewLevel();
    }

    //---------------------------------------------------------------------------------------------------
    private void chooseToolbar() {
        // The old toolbar is removed before the new one is added at NORTH. pack resizes the frame
        // to fit, and the chosen index is saved. Nothing changes unless the dialog reports valid.
        CustomToolbarDialog dialog = new CustomToolbarDialog(this, preferences.indexCustomToolbarProductFrame, allToolbarName, defaultToolbarName);
        dialog.setVisible(true);
        if (dialog.isValid()) {
            getContentPane().remove(toolBar);
            preferences.indexCustomToolbarProductFrame = dialog.getSavedIndex();
            toolBar = resources.createCustomToolBar((StringBuffer)preferences.customToolbars.elementAt(preferences.indexCustomToolbarProductFrame));
            getContentPane().add(toolBar, BorderLayout.NORTH);
            pack();
            repaint();
            savePreferences();
        }
    }

    //----------------------------------------------------------------------------------------------------
    void openStatusAll() {
        // The boolean chooses between all printers (false) and only the selected ones (true). The
        // frame is not kept here.
        PrinterStatusFrame frame = new PrinterStatusFrame(this.printerDb, false);
    }

    //----------------------------------------------------------------------------------------------------
    void openStatusSelected() {
        PrinterStatusFrame frame = new PrinterStatusFrame(this.printerDb, true);
    }

    //----------------------------------------------------------------------------------------------------
    void openConfigEditor() {
        // The config editor is created once and reused. finishConfigEdit only hides it, so its
        // contents survive.
        if (configWindow == null)
            configWindow = new ConfigEditor(this);

        configWindow.setVisible(true);
    }

    //----------------------------------------------------------------------------------------------------
    public void finishConfigEdit() {
        // Hides the editor and then starts an A2Closure5 thread. configWindow must already exist.
        configWindow.setVisible(false);
        new A2Closure5(this).start();
    }

    //----------------------------------------------------------------------------------------------------
    public void closeStatusProperties() {
        // These close methods require the window to exist. Clearing the field makes the next open
        // create a new window.
        statusPropsWindow.dispose();
        statusPropsWindow = null;
    }

    //----------------------------------------------------------------------------------------------------
    public void closeUpgradeWizard() {
        upgradeWizard.dispose();
        upgradeWizard = null;
    }

    public void closeSoftUpgradeWizard() {
        softUpgradeWizard.dispose();
        softUpgradeWizard = null;
    }

    void startDebugger() {
        new CommandThread(this, this, 3).start();
    }

    //----------------------------------------------------------------------------------------------------
    void openPglViewer() {
        if (!"off".equals(System.getProperty("PGLVIEWER", "off"))) {
            ViewerFrame viewer = new ViewerFrame(this);
        }
    }

    //----------------------------------------------------------------------------------------------------
    void openMacroWindow() {
        // The macro window is created once. With useDatabasePrinter set, the selection must be a
        // type-2 node whose printer is a network printer, or an error is shown and no window is
        // made. An existing window is centred and shown whatever the current selection is.
        if (macroWindow == null) {
            if (preferences.pmProps.useDatabasePrinter) {
                PrinterTree selTree = printerDb.getSelection();
                if (selTree == null || selTree.getType() != 2 ||
                        !selTree.getPrinterProperties().isNetworkPrinter()) {
                    JOptionPane.showMessageDialog(this, resources.getMessage("selectNetworkPrinter"), resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                macroWindow = new MacroEditFrame(this);
                macroWindow.showNetworkPrinter(selTree.getPrinterProperties().getIpAddress(), selTree.getPrinterProperties().getName());
            } else {
                macroWindow = new MacroEditFrame(this);
                macroWindow.setPrinter(preferences.pmProps);
            }
        }
        WindowLocator.centerOnFrame(this, macroWindow);
        macroWindow.setVisible(true);
    }
    
    //----------------------------------------------------------------------------------------------------
    public void closeMacroWindow() {
        macroWindow.setVisible(false);
        macroWindow.dispose();
        macroWindow = null;
    }

    //----------------------------------------------------------------------------------------------------
    public void closePaaWindow() {
        paaWindow.setVisible(false);
        paaWindow.dispose();
        paaWindow = null;
    }
    //----------------------------------------------------------------------------------------------------

    void showAbout() {
        // Shows the same SplashWindow used at start-up. The reference is not kept.
        SplashWindow about = new SplashWindow(this, product);
    }

    //----------------------------------------------------------------------------------------------------
    void editPreferences() {
        setBusyCursor(true);
        // The preferences are replaced and written to disk only when the dialog reports valid, so
        // cancelling leaves them unchanged. The busy cursor covers the whole dialog.
        PrinterConfigDialog dlg = new PrinterConfigDialog(this, resources.getTitle("preferences"));
        dlg.loadPreferences(this.preferences);
        dlg.show();
        if (dlg.isValid()) {
            preferences = dlg.savePreferences();
            savePreferences();
        }
        setBusyCursor(false);
    }

    //----------------------------------------------------------------------------------------------------
    void startInfoCapture() {
        new CommandThread(this, this, 4).start();
    }

    //----------------------------------------------------------------------------------------------------

    void startJobCapture() {
        new CommandThread(this, this, 5).start();
    }

    //----------------------------------------------------------------------------------------------------

    void openOdvWindow() {
        // A closed window is dropped so a new one is built. An open window is left as it is, with
        // no call to show it. Product type 2 builds an OdvPrintersFrame, and any other type a
        // BarcodeVerificationFrame.
        if (odvWindow != null && odvWindow.isClosed()) {
            odvWindow = null;
        }

        if (odvWindow == null) {

            if (getProductType() == 2) {
                odvWindow = new OdvPrintersFrame(this);
            } else {
                odvWindow = new BarcodeVerificationFrame(this);
            }
        }
    }

    public void closeOdvWindow() {
        // Works with no window open, and clears the field either way.
        if (odvWindow != null)
            odvWindow.dispose();
        odvWindow = null;
    }

    //----------------------------------------------------------------------------------------------------
    void startSpeedTest() {
        new CommandThread(this, this, 9).start();
    }

    //----------------------------------------------------------------------------------------------------
    void startOdvQualityTest() {
        new CommandThread(this, this, 10).start();
    }

    //----------------------------------------------------------------------------------------------------
    public boolean discoverPrinters(boolean findAll, long destinationId) {
        // findAll scans the whole tree; otherwise only selected type-2 nodes are used. Inactive
        // printers are skipped, so three selected printers with one inactive send two IP
        // addresses. The poller's result is returned, and destinationId is passed through
        // unchanged.
        Vector address = new Vector();
        Enumeration e;
        PrinterTree tree;
        if (findAll) {
            PrinterTree root = printerDb.getRoot();
            e = printerDb.findPrinters(root);
        } else {
            // Get a enumeration of the Vector.  The Vector is a local copy.
            Vector selection = printerDb.getSelections(2);
            e = selection.elements();
        }

        // Store all printer ip addresses to be discovered
        while (e.hasMoreElements()) {
            tree = (PrinterTree) e.nextElement();
            if (!tree.isActive()) { /* don't discover inactive printers */
            } else {
                address.addElement(tree.getPrinterProperties().getIpAddress());
            }
        }

        return snmpTrapServer.pollAddresses(address, destinationId);
    }

    //----------------------------------------------------------------------------------------------------
    void locatePrinters() {
        // Uses the static poller created by startServers. When discovery is disabled, a warning
        // dialog with no parent frame is shown instead.
        if (ProductFrame.snmpTrapServer.isDiscoveryEnabled()) {
            ProductFrame.snmpTrapServer.startDiscovery();
        } else {
            JOptionPane.showMessageDialog(null, ProductFrame.resources.getMessage("stoppedDiscovery"), ProductFrame.resources.getTitle("discoveryWarning"), JOptionPane.ERROR_MESSAGE);
        }
    }

    //----------------------------------------------------------------------------------------------------
    void openSnmpBrowser() {
        // With no valid printer selection the browser still opens, with an empty address.
        String ip = "";
        if (printerDb.mustBePrinterSelection(this)) {
            PrinterTree sel = printerDb.getSelection();
            ip = sel.getPrinterProperties().getIpAddress();
        }
        new SnmpBrowserFrame(this, ip);
    }

    //----------------------------------------------------------------------------------------------------

    void openStatusProperties() {
        // Creates the window only when none exists. closeStatusProperties clears the field.
        if (statusPropsWindow == null)
            statusPropsWindow = new StatusMonitorFrame(this);
    }

    //----------------------------------------------------------------------------------------------------
    void openUpgradeWizard() {
        // The wizard is kept while it runs and closed immediately when runUpgradeWizard returns
        // false. A second call while it exists does nothing.
        if (upgradeWizard == null) {
            upgradeWizard = new UpgradeWizard2(this, printerDb);
            if (!upgradeWizard.runUpgradeWizard()) {
                closeUpgradeWizard();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    void openSoftUpgradeWizard() {
        // Follows the same rules as openUpgradeWizard, using showWizard's result.
        if (softUpgradeWizard == null) {
            softUpgradeWizard = new UpgradeWizard(this, printerDb);
            if (!softUpgradeWizard.showWizard()) {
                closeSoftUpgradeWizard();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    void showUpgradePolicy() {
        // Shows fixed text only. Nothing about printers or preferences is read.
        JOptionPane.showMessageDialog(null,
                "This page details this software's upgrade policy." +
                "\n\n" +
                "Updates vs. Upgrades" +
                "\n\n" +
                "Updates are maintenance releases that contains software bug fixes and \n" +
                "often include small functional enhancements.  Updates or maintenance \n" +
                "releases are identified by minor version number changes.  For example, a \n" +
                "maintenance release from version 1.0 would be 1.01 or 1.1.  Maintenance \n" +
                "releases are available free of charge and will continue to be made available \n" +
                "to keep your printers operating at their current level of features." +
                "\n\n" +
                "Upgrades are major releases supporting significant new product features. \n" +
                "Major releases are identified by a major version number change (an increment \n" +
                "in the integer portion of the version number).  For example, a major update \n" +
                "release from version 1.0 would be 2.0.  These feature enhancements will often \n" +
                "require a premium if desired to be installed on earlier printer models.\n Please" +
                " contact your dealer for prices." +
                        " \n\n" +
                "This utility helps identify existing printers available for feature upgrading \n" +
                "and facilitates the upgrade process.",
                "Software Upgrade Policy",
                JOptionPane.INFORMATION_MESSAGE);
    }

    //----------------------------------------------------------------------------------------------------
    void showSoftUpgradePolicy() {
        JOptionPane.showMessageDialog(null,
                "This page details this software's upgrade policy." +
                        "\n\n" +
                        "This utility helps identify existing printers \n" +
                        "available on the network for feature upgrading \n" +
                        "and will facilitate the upgrade process.  Upgrades \n" +
                        "are major releases supporting significant new \n" +
                        "product features.  These feature enhancements may \n" +
                        "require hardware updates as well to be installed \n" +
                        "on earlier printer models.",
                "Software Upgrade Policy",
                JOptionPane.INFORMATION_MESSAGE);
    }

    //----------------------------------------------------------------------------------------------------
    void openAssignIp() {
        // The frame is constructed and not kept.
        new IpAssignFrame(this);
    }

    //----------------------------------------------------------------------------------------------------
    void openWirelessBatch() {
        // The scan panel gets the database directly and is shown through showDialog.
        ScanPanel scanDialog = new ScanPanel(printerDb);
        scanDialog.showDialog();
    }

    //----------------------------------------------------------------------------------------------------
    void openCstManager() {
        // The busy cursor is set only while the window is created, but it is reset on every call.
        if (paaWindow == null) {
            setBusyCursor(true);
            paaWindow = new CstManager(this);
        }
        paaWindow.setVisible(true);
        setBusyCursor(false);
    }

    //----------------------------------------------------------------------------------------------------
    void openGpioManager() {
        if (gpioWindow == null) {
            setBusyCursor(true);
            gpioWindow = new GpioConfigFrame(this);
        }
        gpioWindow.setVisible(true);
        setBusyCursor(false);
    }

    //----------------------------------------------------------------------------------------------------
    void startPasswordChange() {
        new CommandThread(this, this, 6).start();
    }

    //----------------------------------------------------------------------------------------------------
    void startReboot() {
        // The selection is checked on the calling thread, so an invalid selection returns before
        // any thread is started.
        if (!printerDb.mustBePrinterSelection(this)) {
            return;
        }
        new A2Closure6(this).start();
    }

    // ---------------- runs a printer command on its own thread

    static class CommandThread extends Thread {
        protected ProductFrame parentFrame;
        protected int opCode;
        private final ProductFrame owner;

        public CommandThread(ProductFrame owner, ProductFrame frame, int opCode) {
            this.owner = owner;
            parentFrame = frame;
            this.opCode = opCode;
        }

        /**
         * Runs on its own thread, so the waits below block only this thread.
         */
        public void run() {
            owner.setBusyCursor(true);

            if (printerDb.mustBePrinterSelection(parentFrame)) {
                PrinterConnection printer = printerDb.mustAttachPrinterSelection(parentFrame);
                if (printer != null) {
                    // If checkAvailable fails, the cursor is reset and the thread returns at once.
                    // Otherwise the thread polls every 100 ms, with no time limit, until the
                    // printer's observer is idle and it is no longer connecting.
                    if (printer.checkAvailable(parentFrame)) {
                        // wait if observer is busy or connecting
                        while (printer.isObserverBusy() || printer.isConnecting()) {
                            PpmUtils.pause(100L);
                        }

                        // A printer without an active session first gets the preference lease time
                        // as its delete mode, and a ConnectionMessageDialog is built for it before
                        // the feature runs.
                        if (!printer.isSessionActive()) {
                            printer.setDeleteMode(owner.preferences.leaseTime);
                            new ConnectionMessageDialog(parentFrame,
                                    resources.getTitle("connecting") + " [" + printer.getPrinterName() + "]",
                                    resources.getMessage("connecting"),
                                    printer);
                        }

                        // opCode 6 changes the password. Every other code opens a feature window
                        // with wait false and brequiresConnection true.
                        if (opCode == 6) {
                            owner.changePassword(printer);
                        } else {
                            owner.openPrinterWindow(printer, opCode, false, true);
                        }
                    } else {
                        owner.setBusyCursor(false);
                        return;
                    }
                }

                // The status line is also cleared when mustAttachPrinterSelection returned null.
                owner.statusLabel.setText(" ");
            }
            owner.setBusyCursor(false);
        }
    } // CommandThread

    private class MenuItemLinker implements PropertyChangeListener {
        JMenuItem menuItem;

        MenuItemLinker(JMenuItem menuItem) {
            this.menuItem = menuItem;
        }

        /**
         * NAME changes update the item's text and "enabled" changes update its enabled state. All
         * other properties are ignored.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();
            if (evt.getPropertyName().equals(Action.NAME)) {
                String text = (String) evt.getNewValue();
                menuItem.setText(text);
            } else if (propertyName.equals("enabled")) {
                Boolean enabledState = (Boolean) evt.getNewValue();
                menuItem.setEnabled(enabledState.booleanValue());
            }
        }
    }

    // ---------------- begin convenience methods ----------------

    protected void processWindowEvent(WindowEvent e) {
        // Closing is sent to exitApplication and the superclass is not called, so JFrame's default
        // close operation never runs and the frame stays open when the exit is cancelled.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            exitApplication();
        } else {
            super.processWindowEvent(e);
        }
    }

    // ---------------- change the password

    public boolean changePassword(PrinterConnection printer) {
        boolean okay = false;
        PasswordDialog pwd;

        // If waitForResult fails, the dialog is skipped and failure is reported. Cancel counts as
        // success, delete sends a null command, and any other answer sends the command built by
        // adjustPassword with the supervisor flag. The observer is always detached, and an invalid
        // dialog also leads to the error message.
        DownloadObserver observer = new DownloadObserver(printer);
        if (observer.waitForResult()) {
            pwd = new PasswordDialog(this);
            pwd.show();
            if (pwd.isValid()) {
                if (pwd.getCancelRequested()) {
                    // Cancel leaves the password the same.
                    okay = true;
                } else if (pwd.getDeleteRequested()) {
                    okay = printer.sendCommand(null);
                } else {
                    String password = pwd.getPassword();
                    String command;
                    command = printer.getProperties().adjustPassword(password, pwd.isSupervisorChecked());
                    okay = printer.sendCommand(command);
                }
            }
            pwd.dispose();
        }
        observer.detach();

        if (okay == false) {
            // tell customer that we couldn't change password
            JOptionPane.showMessageDialog(this,
                    resources.getMessage("couldNotChangePassword"),
                    resources.getTitle("couldNotChangePassword"),
                    JOptionPane.ERROR_MESSAGE);
        }

        return okay;
    }

    // ------ display a logging message ------

    private void showPrinterStatus(PrinterConnection printer, MessageSource.Message message) {
        PrinterProperties props = printer.getProperties();
        String msg;
        // The localized "on" becomes part of the context, so the log reads as the title, then " on
        // ", then the printer name.
        String title = " " + resources.getString("on") + " ";

        // Codes 0 to 8 are shown only when the modem properties ask for status. Any message text
        // goes between the two halves of the statusText entry; for example, code 3 with text "X"
        // gives statusText[3][0] + " X " + statusText[3][1]. message.detail becomes showStatus's
        // time in seconds.
        switch (message.code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (props.getModemProps().getShowStatus()) {
                    String middle = " ";
                    if (message.text.length() > 0) {
                        middle += message.text + " ";
                    }
                    msg = DialTask.statusText[message.code][0] +
                            middle + DialTask.statusText[message.code][1];
                    showStatus(title + props.getName(),
                            new String[]{msg},
                            true, false,
                            message.detail);
                }
                break;

            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 16:
            case 21:
                // These codes always put the text between single spaces, so empty text leaves two
                // spaces between the halves.
                msg = DialTask.statusText[message.code][0] +
                        " " + message.text + " " + DialTask.statusText[message.code][1];
                showStatus(title + props.getName(),
                        new String[]{msg},
                        true /* show in status line */,
                        false, message.detail);
                break;

            case 11:
                // Code 11 shows the localized "connected" message and clears it after 4 seconds.
                showStatus(title + props.getName(),
                        new String[]{resources.getString("connected")},
                        true, false, 4);
                break;

            case 17:
                // Codes 17 and 18 show two-line reboot messages from the bundle for 4 seconds.
                // Only the first line reaches the status line.
                String[] reboot = resources.getStringArray("slowReboot");
                showStatus(title + props.getName(),
                        new String[]{reboot[0],
                                reboot[1]},
                        true, false, 4);
                break;

            case 18:
                String[] rebootFast = resources.getStringArray("fastReboot");
                showStatus(title + props.getName(),
                        new String[]{
                                rebootFast[0],
                                rebootFast[1]},
                        true, false, 4);
                break;


            case 20:
                // Codes 20 and 35 are shown only when showSecurityMsg is set.
                if (getPreferences().showSecurityMsg)
                    showStatus(title + props.getName(),
                            new String[]{
                                    DialTask.statusText[message.code][0] +
                                            " " + message.text,
                                    DialTask.statusText[message.code][1]
                            },
                            true, false,
                            message.detail);
                break;

            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
            case 37:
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
                // errorText is indexed by code minus 28, so code 28 uses entry 0 and code 51 uses
                // entry 23. These errors go only to the log, not to the status line.
                showStatus(title + props.getName(),
                        DialTask.errorText[message.code - 28],
                        false, true, 0);
                break;
            case 35:
                if (getPreferences().showSecurityMsg)
                    showStatus(title + props.getName(),
                            DialTask.errorText[message.code - 28],
                            false, true, 0);
                break;
            case 52:
                // Codes 52 to 54 are errors that also reach the status line, using their first
                // bundle line.
                showStatus(title + props.getName(),
                        resources.getStringArray("securityViolation"),
                        true, true, 0);
                break;
            case 53:
                showStatus(title + props.getName(),
                        resources.getStringArray("printerSoftwareTooOld"),
                        true, true, 0);
                break;
            case 54:
                showStatus(title + props.getName(),
                        resources.getStringArray("managerSoftwareTooOld"),
                        true, true, 0);
                break;
            case 55:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
                // extraErrorText is indexed by code minus 55, so 55 uses entry 0, 58 entry 3 and
                // 63 entry 8. Codes 56, 57 and any other unlisted code show nothing.
                showStatus(title + props.getName(),
                        DialTask.extraErrorText[message.code - 55],
                        false, true, 0);
                break;
            default:
                break;
        }
    }

    // ---------------- Printer Observer

    public void update(Observable object, Object obj) {
        // The observer callback from printer connections. Anything other than a PrinterConnection
        // sending a MessageSource.Message is ignored.
        if (object instanceof PrinterConnection &&
                obj instanceof MessageSource.Message)
            showPrinterStatus((PrinterConnection) object,
                    (MessageSource.Message) obj);
    }

    void setLineStyle(String lineStyle) {
        // The JTree.lineStyle client property is read by Swing's Metal look and feel. Any name
        // other than the two checked here selects "None", and treeDidChange makes the tree redraw.
        if (lineStyle.equals("angledLines")) {
            printerDb.treeControl.putClientProperty("JTree.lineStyle", "Angled");
        } else if (lineStyle.equals("horizLines")) {
            printerDb.treeControl.putClientProperty("JTree.lineStyle", "Horizontal");
        } else {
            printerDb.treeControl.putClientProperty("JTree.lineStyle", "None");
        }
        printerDb.treeControl.treeDidChange();
    }

    private DatabaseFrame createDebugger(PrinterConnection connection) {
        DatabaseFrame debugger = null;
        String warning = resources.getMessage("debuggerWarning");
        // Cancel is the default button. Only Continue returns 0, and closing the dialog returns
        // -1, which gives a null debugger. An EXT_DBG value other than "disabled" is passed to
        // DebugTermDialog. The new debugger is added as an observer of the connection.
        int reply = JOptionPane.showOptionDialog(ProductFrame.this,
                warning, resources.getTitle("warning"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                new Object[]{resources.getString("continue"),
                        resources.getString("cancel")},
                resources.getString("cancel"));

        if (reply == 0) {
            String extDbg = System.getProperty("EXT_DBG", "disabled");
            if ("disabled".equals(extDbg)) {
                debugger = new DebugTerminalDialog(ProductFrame.this, connection);
            } else {
                debugger = new DebugTermDialog(this, connection, extDbg);
            }
            connection.addObserver(debugger);
        }

        return debugger;
    }

    public DatabaseFrame openPrinterWindow(PrinterConnection printer,
                                           int featureCode, boolean wait, boolean brequiresConnection) {
        DatabaseFrame frame = null;
        // An existing panel for this feature is reused. An iconified panel is restored; otherwise
        // it is shown again only when brequiresConnection is set and the panel is initialized. A
        // reused panel is returned without waiting.
        frame = printer.findPanel(featureCode);

        if (frame != null) {
            // Window exists, un-iconify (deiconify) and bring to front (toFront)
            if (frame.getState() == JFrame.ICONIFIED)
                frame.setState(JFrame.NORMAL);
            else if (brequiresConnection && frame.isInitialized())
                frame.setVisible(true);

            return frame;
        }

        // Code 0 reboots the selected printer and returns null. Any code without a case also
        // returns null.
        switch (featureCode) {
            case 0:
                rebootPrinter(false);
                break;

            case 2:
                frame = new OperatorPanel(this, printer, brequiresConnection);
                break;

            case 3:
                frame = createDebugger(printer);
                break;

            case 4:
                frame = new ConfigPrintFrame(this, printer);
                break;

            case 5:
                frame = new JobCaptureFrame(this, printer);
                break;

            case 9:
                frame = new SpeedKeysDialog(ProductFrame.this, printer);
                break;

            case 10:
                frame = new OdvWizardDialog(ProductFrame.this, printer
                        , brequiresConnection
                );
                break;
        }

        if (frame != null) {
            printer.addObserver(frame);
            // With wait set, a panel that fails waitForReady gives null, although it has already
            // been added as an observer.
            if (wait && frame.waitForReady() == false)
                frame = null;
        }

        return frame;
    }

}
