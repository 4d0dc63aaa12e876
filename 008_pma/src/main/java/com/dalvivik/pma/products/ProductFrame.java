package com.dalvivik.pma.products;

import com.dalvivik.pma.barcodeverify.BarcodeVerificationFrame;
import com.dalvivik.pma.barcodeverify.OdvCaptureFrame;
import com.dalvivik.pma.barcodeverify.OdvPrintersFrame;
import com.dalvivik.pma.oppanel.ConnectWindow;
import com.dalvivik.pma.viewer.PglViewer;
import com.dalvivik.pma.cfg.ConfigEditor;
import com.dalvivik.pma.cfg.NicSetupDialog;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.JobCaptureWindow;
import com.dalvivik.pma.components.FileManagerFrame;
import com.dalvivik.pma.components.HttpServer;
import com.dalvivik.pma.components.SnmpTrapServer;
import com.dalvivik.pma.components.ErrorLogWriter;
import com.dalvivik.pma.components.BuiltInDebugger;
import com.dalvivik.pma.components.BaseDialog;
import com.dalvivik.pma.components.WirelessBatchTool;
import com.dalvivik.pma.components.SoftUpgradeWizard;
import com.dalvivik.pma.components.AssignIpWindow;
import com.dalvivik.pma.components.TrapSink;
import com.dalvivik.pma.components.ExternalDebugger;
import com.dalvivik.pma.components.XmlServer;
import com.dalvivik.pma.components.StatusFrame;
import com.dalvivik.pma.components.ToolbarChooser;
import com.dalvivik.pma.components.InfoCaptureFrame;
import com.dalvivik.pma.components.SnmpBrowser;
import com.dalvivik.pma.components.SecurityPasswordDialog;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.pdb.AttachedPrinter;
import com.dalvivik.pma.pdb.ConfigDownloadDialog;
import com.dalvivik.pma.pdb.GpioMapPanel;
import com.dalvivik.pma.pdb.CstManagerWindow;
import com.dalvivik.pma.pdb.WirelessPropertiesDialog;
import com.dalvivik.pma.pdb.PrinterTreeControl;
import com.dalvivik.pma.config.CaptureListener;
import com.dalvivik.pma.config.PrinterConnection;
import com.dalvivik.pma.config.PrinterLogin;
import com.dalvivik.pma.config.PrinterProperties;
import com.dalvivik.pma.config.PrinterEvent;
import com.dalvivik.pma.macro.MacroEditor;
import com.dalvivik.pma.ui.ComponentRegistry;
import com.dalvivik.pma.menu.SpeedTestWindow;
import com.dalvivik.pma.menu.SpeedWizard;
import com.dalvivik.pma.update.FlashUpdateWizard;
import com.dalvivik.pma.update.UpgradeWizard;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.HelpLauncher;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ComponentLocator;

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
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Main application frame holding the printer database tree, the status log,
 * the menus and the toolbar.
 */
public class ProductFrame extends JFrame implements CaptureListener, PrinterTreeConstants, Observer {
   // singleton instance of the frame
    public static ProductFrame instance;
    public static String homeDirectory; ///< The home directory
    /// Locator for component labels, tips, and messages, as well as commands
    public static ComponentLocator messages = null;
    Hashtable settings = new Hashtable();
    public static final int[] supportedModes = {2, 3, 4, 5, 6};
    static int sessionCount = 0;
    private static int odvWarningLevel = 0;

    private PrintStream logStream = null;
    public static final int DEFAULT_TOOLBAR_INDEX = 99999;

    public XmlServer xmlServer = null;  ///< Instance of the XML server
    /// HTTP server
    protected HttpServer httpServer = null;
    /// SNMP trap server which listen for spontaneous printer events
    public static SnmpTrapServer snmpTrapServer = null;

    protected boolean documentModified = false; ///< document modified flag; set when the backing PDB file is modified
    /// Persistent user preferences
    protected static ProductPreferences preferences = null;

    /// List of runtime modes as passed in the product context
    protected Vector modes;
    /// OEM type for capabilities differencing and branding
    public static int oemType = 0;

    protected String productTitle;  ///< product title, showing as application name

    /// File for storing preferences
    protected String preferencesFile;
    /// Database instance containing all printers organized into folders
    protected static PrinterDataBase printerDatabase = null;
    protected CstManagerWindow customManager = null;    ///< Window for management of custom files
    protected GpioMapPanel gpioManager = null;  ///< GPIO manager retained for future re-showing
    protected FileManagerFrame fileManager = null;  ///< File manager retained for future re-showing
    protected MacroEditor macroEditor = null;   ///< Macro editor created when needed
    public ConfigEditor configEditor = null;  ///< Config editor retained for future re-showing
    public StatusFrame statusFrame = null;    ///< Status frame retained for future re-showing
    public FlashUpdateWizard flashUpdater = null;    ///< Flash update wizard retained for future re-showing
    public UpgradeWizard upgradeWizard = null;    ///< Upgrade wizard retained for future re-showing
    public SoftUpgradeWizard softUpgradeWizard = null;    ///< SW Upgrade wizard retained for future re-showing
    public OdvCaptureFrame odvFrame = null;   ///< ODV capture frame retained for future re-showing
    /** Scroll pane to hold the printer database panel widget */
    protected JScrollPane treeScroll = null;
    /** Status area for scrolling log of status and error messages */
    protected static JEditorPane statusPane = new JEditorPane();
    /** Status line next to the polling indicator */
    protected JLabel statusLabel = new JLabel(" ");
    /** Polling indicator label */
    protected JLabel pollingLabel = new JLabel("");
    /** Polling control timer, created as needed */
    protected java.util.Timer pollTimer = null;
    /** Polling deadline in ms since 1970 */
    protected long pollDeadline = 0;
    /** Product context for the current operating mode */
    protected static ProductContext session;
    /// Interchangeable tool bars
    public JToolBar toolBar;
    private String defaultToolbarKey, allToolbarKey;

    /// Error logging
    private ErrorLogWriter errorLog;


    /**
     * Product frame constructor for a product context and set of properties
     * plus member variables and UI initialization.
     *
     * @param prodctx  Product context block specific to this instance, including operating mode
     * @param props    Properties that may name the preferences file (PMAINI)
     */
    public ProductFrame(ProductContext prodctx, Properties props) {
        // The static fields (instance, session, printerDatabase, preferences) are shared by every
        // part of the application. Creating a second frame replaces them for all users.
        instance = this;
        session = prodctx;

        String propFile;

        // home directory from the PM_HOME system property, else the working directory
        homeDirectory = System.getProperty("PM_HOME", System.getProperty("user.dir"));

        //need deep copy of the modes created from prodctx
        modes = (Vector)prodctx.getModes().clone();

        // set oemType
        oemType = getFirstMode();

        // set oemType in the System properties
        String tempType = "standard";
        if (oemType == 1)
            tempType = "ibm";
        if (oemType == 4)
            tempType = "symbol";
        System.setProperty("OemType", tempType);

        // set oemProduct type in System properties
        if (prodctx.getType() == 0)
            System.setProperty("OemProduct", "PPE");
        else if (prodctx.getType() == 1)
            System.setProperty("OemProduct", "ATK");
        else
            System.setProperty("OemProduct", "ODV");


        // The property file is optional, and a missing or unreadable file is ignored without a
        // message. The loaded file's values take priority over the system properties, because the
        // system properties are only the defaults of the new Properties object.
        try {
            // determine property file
            propFile = homeDirectory +
                    System.getProperty("file.separator") + System.getProperty("PpmPropFile", "pm.pro");

            //Create a new Properties object with the system properties as its default
            Properties defaultProps = new Properties(System.getProperties());
            //Load the default properties file
            defaultProps.load(new BufferedInputStream(new FileInputStream(propFile)));

            //Add the system properties that have been loaded from the default properties file
            System.setProperties(defaultProps);
        } catch (IOException ioEx1) {
        }

        // Output is redirected after pm.pro has been merged into the system properties, so
        // SYSTEM_OUT can come from that file. Earlier console output is not redirected.
        redirectSystemOutput();

        try {    // load translation resource.
            // The application cannot run without its resource bundle, because every label, menu
            // and message comes from the locator.
            messages = new ComponentLocator('e', "com.dalvivik.pma.resources.Maint");
        } catch (MissingResourceException mre) {
            System.out.println("Resource file not found" + mre);
            System.exit(1);
        }

        String bigSplash = System.getProperty("NOSPLASH", "false");
        SplashScreen splash = null;
        if (bigSplash.toLowerCase().equals("false")) {
            // show splash screen unless the NOSPLASH property is set
            splash = new SplashScreen(this,prodctx);
        }

        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // title from the product context
        productTitle = prodctx.getTitle();
        // get name of the preferences file
        preferencesFile = props.getProperty("PMAINI",
                homeDirectory + System.getProperty("file.separator") + "ppm.ini");

        // create database immediately
        printerDatabase = new PrinterDataBase(this);

        // restore preferences, where current PDB file id is also available
        try {
            // A null result covers both a missing preferences file and one that could not be read.
            // In both cases defaults are written out at once, replacing the unreadable file.
            preferences = loadPreferences();    // get saved preferences
            // restore the last database
            if (preferences == null) {
                // if no preferences, create default preferences
                preferences = new ProductPreferences();
                savePreferences();  // immediately save them
                printerDatabase.newTree(preferences.pdbName);
                printerDatabase.saveTree();
            } else {
                File pfile = new File(preferences.pdbName);
                if (pfile.exists()) {
                    // A database file that exists but cannot be loaded falls back to an empty tree
                    // without a message. A file that does not exist gets an error dialog first.
                    if (!printerDatabase.loadTree(pfile))
                        printerDatabase.newTree("new.pdb");
                } else {
                    JOptionPane.showMessageDialog(this,
                            messages.getMessage("prefDatabaseNotFound"),
                            messages.getTitle("fileError"),
                            JOptionPane.ERROR_MESSAGE);
                    printerDatabase.newTree("new.pdb");
                }
            }

            // Create the error log writer
            errorLog = new ErrorLogWriter("pmErrors.log");
            try {
                errorLog.open();
                // The error log is cleared at every start, so it only holds errors from the
                // current session.
                errorLog.clear();
            }
            catch (IOException ioEx) { System.out.println("ProductFrame: Error log clear error: "+ioEx); }

            // store xml port to system properties
            Properties vProps = new Properties(System.getProperties());
            vProps.setProperty("PpmXmlPort", String.valueOf(preferences.xmlServerPort));
            System.setProperties(vProps);

            // proceed to build the UI including toolbar and menus
            buildUi();
            // size and center the frame
            sizeAndCenterFrame();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // verify byte encoding
        checkByteEncoding();

        // show the frame
        validate();

        setVisible(true);

        // leave splash screen in front and proceed with other initialization
        if (splash != null)
            splash.toFront();
        // The startup thread is started after the frame is visible, so the splash can stay in
        // front while work continues off the constructor.
        runStartupTask(splash, this);

        // start servers
        startServers();

        // optionally start ODV collection
        startOdvCollectionIfEnabled();
    }


    /**
     * Check byte encoding to see if all 256 possible byte values survive a
     * round trip through a String.
     */
    void checkByteEncoding() {
        int i;
        byte[] b1 = new byte[1], b2 = new byte[1];
        boolean notAll256Encoded = false;

        // Each value 0..255 is converted with the platform default charset and converted back. Any
        // byte that changes in the round trip means raw printer data held in Strings may be
        // corrupted, so a warning is printed.
        for (i = 0; i < 256; i++) {
            b1[0] = (byte) i;
            String s = new String(b1);
            // The result of getBytes can be longer than one byte for multi-byte charsets. Only the
            // first byte is compared.
            b2 = s.getBytes();
            if (b1[0] != b2[0]) {
                notAll256Encoded = true;
            }
        }

        if (notAll256Encoded)
            System.out.println(
                    "Warning: Not all 256 byte values can be encoded in a string!");
    }


    /**
     * Redirect system stdout and stderr to the file named by the SYSTEM_OUT
     * property, if one is given.
     */
    void redirectSystemOutput() {
        String logFile = System.getProperty("SYSTEM_OUT", "");
        if (logFile.length() > 0) {
            try {
                logStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(logFile)));
                System.setOut(logStream);
                System.setErr(logStream);
            } catch (java.io.IOException ioex) {
                System.out.println("Cannot redirect System out and err to file '" + logFile + "'");
            }
        }
    }

    /**
     * Reset the ODV warning level
     */
    public void resetOdvWarning() {
        odvWarningLevel = 0;
    }

    /**
     * Start the HTTP, XML and SNMP trap servers as configured in the preferences.
     */
    void startServers() {
        // start servers as needed
        setBusyCursor(true);
        // An HTTP server that fails to start is only logged. httpServer stays null, so a later
        // call to startServers tries again.
        if (preferences.httpServerEnabled && (httpServer == null)) {
            try {
                httpServer = new HttpServer(preferences.httpServerPort);
            } catch (Exception e) {
                System.out.println("Error: " + e);
            }
        }
        if (preferences.xmlServerEnabled && (xmlServer == null)) {
            xmlServer = new XmlServer(preferences.xmlServerPort, this);
        }
        // Start the trap server; it is created on port 0 if trap listening is disabled
        if (ProductFrame.snmpTrapServer == null) {
            if (preferences.snmpTrapServerEnabled) {
                ProductFrame.snmpTrapServer = new SnmpTrapServer(this, preferences.snmpTrapServerPort);
            } else {
                ProductFrame.snmpTrapServer = new SnmpTrapServer(this, 0);
            }
        }
        scheduleExpirationCheck();


        setBusyCursor(false);
    }

    /**
     * Schedule a periodic task if the session's expiration date has passed
     */
    void scheduleExpirationCheck() {
        // The check runs once, at server start. It schedules the repeating task only when an
        // expiration date is set and that date is already in the past. The task first runs after
        // 10 s and then every 30 s on a non-daemon timer thread.
        if (session.expiration != null &&
                session.expiration.getTime() < (new Date()).getTime())
            new java.util.Timer().schedule(new PClosure2(this), 10000, 30000);
    }

    /**
     * Display the ODV available printer limit warning.
     *
     * @param desired   Desired number of printers to ODV capture
     * @param available Number of ODV printer capture alloted by the license
     * @param noAuth    TRUE = the ODV authorization info is missing, FALSE = not
     */
    public void showOdvCaptureWarning(int desired, int available, boolean noAuth) {
        if (noAuth) {
            // When authorization is missing, only the first call at level 0 shows the message and
            // exits. Later calls at a higher level only increase the counter.
            if (odvWarningLevel == 0) {
                JOptionPane.showMessageDialog(null,
                        "Your program file system has been corrupted and the program is shutting down.\n" +
                                " Please uninstall your program and then reinstall it to correct the problem.",
                        "Program Authorization Information Missing",
                        JOptionPane.ERROR_MESSAGE);
                exitApplication();
            }
        } else {
            if (odvWarningLevel == 0) {
                JOptionPane.showMessageDialog(null,
                        "The number of printers you have designated for ODV capture are " +
                                Integer.toString(desired) + ".\n" +
                                "Please reduce your number " +
                                "of printers in the Data Validation Printer List window to " +
                                Integer.toString(available) + ".\n" +
                                "If this number is not reduced in 2 minutes the program will exit!",
                        "ODV Capture Limit Exceeded",
                        JOptionPane.ERROR_MESSAGE);
            } else if (odvWarningLevel == 1) {
                JOptionPane.showMessageDialog(null,
                        "This program will close in one minute.\n" +
                                "Please reduce your number of printers in the Data Validation Printer List window to " +
                                Integer.toString(available) + ".\n",
                        "ODV Capture Limit Exceeded",
                        JOptionPane.ERROR_MESSAGE);
            } else if (odvWarningLevel >= 2) {
                JOptionPane.showMessageDialog(null,
                        "Closing now!\n" +
                                "Call Contoso for more information on increasing your number \n" +
                                "of available ODV printer capture seats.",
                        "ODV Capture Limit Exceeded",
                        JOptionPane.ERROR_MESSAGE);
                exitApplication();
            }
        }
        // The level goes up on every call, even after a warning is shown. With the level starting
        // at 0, the first call shows the two-minute warning, the second the one-minute warning,
        // and the third and later calls exit. resetOdvWarning sets the level back to 0.
        odvWarningLevel++;
    }


    public void scheduleRecurringTask() {
        // This uses the same timing as the expiration check: a 10 s delay, then every 30 s. Each
        // call starts a new timer thread, so calling it twice runs two tasks.
        new java.util.Timer().schedule(new PClosure3(this), 10000, 30000);
    }

    /** Stop the trap server if it's started */
    void stopTrapServer() {
        if (snmpTrapServer != null)
            snmpTrapServer.stop();
    }


    /**
     * Start the startup thread for the splash screen and the frame.
     *
     * @param splash        The splash screen, or null
     * @param productFrame  The product frame
     */
    void runStartupTask(SplashScreen splash, Component productFrame) {
        PClosure4 starter = new PClosure4(this, splash, productFrame);
        starter.start();
    }


    /** Start ODV collection if enabled */
    void startOdvCollectionIfEnabled() {
        if (preferences.odvCollectionEnabled)
            openOdvFrame();
    }

    /** Hook for additional shutdown activities */
    void onShutdown() {
    }



    // various accessors

    /**
     * Return the product type code for the current session
     *
     * @return Product type code for this frame's product context
     */
    public static int getProductType() {
        return session.getType();
    }

    /**
     * Return the printer database for this frame
     *
     * @return printer database for this frame
     */
    public static PrinterDataBase getPrinterDatabase() {
        return printerDatabase;
    }

    /**
     * Return a reference (handle) to the preferences object
     *
     * @return a shared preferences object
     */
    public static ProductPreferences getSharedPreferences() {
        return preferences;
    }


    /**
     * Size and center the product frame on the screen.
     */
    protected void sizeAndCenterFrame() {
        // get screen dimension
        Dimension scrnDim = Toolkit.getDefaultToolkit().getScreenSize();
        // use 750x500 if the screen is wide enough, else the whole screen
        if (scrnDim.width >= 750)
            setSize(750, 500);
        else
            setSize(scrnDim.width, scrnDim.height);

        Dimension fsiz = getSize();
        int left = (scrnDim.width - fsiz.width) / 2;
        int right = (scrnDim.height - fsiz.height) / 2;
        setLocation(left,right);
    }


    /**
     * Build the user interface for this product frame, including the printer database tree control,
     * menu structure, and tool bar.
     */
    private void buildUi() throws Exception {
        // using a split pane, show both the printer tree at top
        // and messages at bottom
        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        setTitle(productTitle);

        // create action objects for all possible commands
        String[] cmds;
        if (getProductType() != 1) {
            cmds = new String[]{
                    "new", "open", "save", "saveas", "prefs", "exit",
                    "newfdr", "newptr", "newcfg", "newdnld", "seledit", "exclude",
                    "cut", "copy", "append", "inspaste", "delete", "statupdate",
                    "angledLines", "horizLines", "noLines", "collapse", "expand", "toolbar",
                    "oppanel", "infocap", "cfgedit", "cfgdnld", "flashdnld",
                    "filemanager", "jobcap", "reboot", "setpassword",
                    "help", "helpintro", "maintain", "connect", "runapps", "demotutor", "about", "helpContents",
                    "bvfy", "snmpbrowse", "statusproperties", "assignip", "speed", "odvquality", "locate",
                    "nicsetup", "upgradewizard", "aboutupgrade", "softupgradewizard", "wirelessprops", "aboutsoftupgrade", "wirelessbatch",
                    "ptrpanellock"};
        } else {
            // product type 1 also has the custom file, GPIO and macro commands
            cmds = new String[]{
                    "new", "open", "save", "saveas", "prefs", "exit",
                    "newfdr", "newptr", "newcfg", "newdnld", "seledit", "exclude",
                    "cut", "copy", "append", "inspaste", "delete", "statupdate",
                    "angledLines", "horizLines", "noLines", "collapse", "expand", "toolbar",
                    "oppanel", "infocap", "cfgedit", "cfgdnld", "flashdnld",
                    "filemanager", "cstmanager", "gpiomanager", "jobcap", "reboot", "setpassword", "macro",
                    "help", "helpintro", "maintain", "connect", "runapps", "demotutor", "about", "helpContents",
                    "bvfy", "snmpbrowse", "statusproperties", "assignip", "speed", "odvquality", "locate",
                    "nicsetup", "upgradewizard", "aboutupgrade", "softupgradewizard", "wirelessprops", "aboutsoftupgrade", "wirelessbatch",
                    "ptrpanellock"};
        }
        // Each command name becomes one MenuAction registered under that name. The menu and
        // toolbar resources look actions up by these names, so a command missing from the list has
        // no action for them. Only product type 1 gets cstmanager, gpiomanager and macro.
        for (int i = 0; i < cmds.length; i++) {
            // the odv quality action is left out for product type 3
            if (cmds[i].equals("odvquality") && getProductType() == 3)
                continue;
            AbstractAction a = new MenuAction(this, this, cmds[i]);
            messages.registerAction(a.getValue("Name"), a);
        }

        // The tree scroll pane is kept so that setTreeControl can swap the viewport view later.
        treeScroll = new JScrollPane(printerDatabase.treeControl);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                treeScroll, new JScrollPane(statusPane));
        cp.add(split, BorderLayout.CENTER);

        // status and error log
        appendStatusText(messages.getText("statusAndErrorLog") + "\n");
        statusPane.setEditable(false);
        // place the divider at 300 pixels
        split.setDividerLocation(300);
        split.setOneTouchExpandable(true);

        // add status line and polling indicator
        cp.add(createStatusPanel(), BorderLayout.SOUTH);

        String bar;
        // build different menu depending on mode and OEM type
        if (getProductType() != 1) {
            switch (oemType) {
                case 0:
                    bar = "menubaradmin";   // standard admin
                    break;
                case 1:
                    bar = "menubarpmuadmin";
                    break;
                case 4:
                    bar = "menubarsymadmin";
                    break;
                default:
                    bar = "menubaradmin";
                    break;
            }
            setJMenuBar(messages.buildMenuBar(bar));

            defaultToolbarKey = "toolbaradmindef";
            allToolbarKey = "toolbaradminall";
            // DEFAULT_TOOLBAR_INDEX means the built-in default toolbar. Any other value is an
            // index into preferences.customToolbars and must be within that vector's range, or
            // elementAt throws.
            if (preferences.indexCustomToolbarProductFrame == DEFAULT_TOOLBAR_INDEX)
                toolBar = messages.buildDefaultToolBar(defaultToolbarKey);
            else
                toolBar = messages.buildToolBar(
                        (StringBuffer) preferences.customToolbars.elementAt(preferences.indexCustomToolbarProductFrame));
        } else {
            switch (oemType) {
                case 0:
                    bar = "menubarmaint";   // standard maintenance
                    break;
                case 1:
                    bar = "menubarpmumaint";
                    break;
                case 4:
                    bar = "menubarsymmaint";
                    break;
                default:
                    bar = "menubarmaint";
                    break;
            }
            setJMenuBar(messages.buildMenuBar(bar));

            defaultToolbarKey = "toolbarmaintdef";
            allToolbarKey = "toolbarmaintall";
            if (preferences.indexCustomToolbarProductFrame == DEFAULT_TOOLBAR_INDEX)
                toolBar = messages.buildDefaultToolBar(defaultToolbarKey);
            else
                toolBar = messages.buildToolBar(
                        (StringBuffer) preferences.customToolbars.elementAt(preferences.indexCustomToolbarProductFrame));
        }

        // Product type 4 relabels the bvfy toolbar button and menu item. The menu item may be
        // absent from the chosen menu bar, hence the null check.
        if (getProductType() == 4) {
            String mitem = messages.getText("epcdmgr");
            // change label on toolbar and menu command
            messages.setToolBarLabel(toolBar, "bvfy", messages.getLabel("bvfyEPCData"));
            JMenuItem menuItem = messages.getMenuItem("bvfy");
            if (menuItem != null)
                menuItem.setText(mitem);
        }
        cp.add(toolBar, BorderLayout.NORTH);
    }


    /**
     * Create a status panel with the status line and the polling indicator.
     *
     * @return Panel with status label and indicator
     */
    private JPanel createStatusPanel() {
        statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));

        JPanel pi = new JPanel();
        pollingLabel.setIcon(messages.getIcon("statupdate"));
        // The indicator stays disabled until startPolling runs and is disabled again by
        // PollingIndicatorTask.
        pollingLabel.setEnabled(false); // disabled until polling starts
        pollingLabel.setToolTipText(messages.getText("pollingIndicator"));
        pi.add(pollingLabel);

        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.add(statusLabel, BorderLayout.CENTER);
        statusPanel.add(pi, BorderLayout.EAST);

        return statusPanel;
    }


    /**
     * Start polling and show the polling indicator by starting a timer if needed
     */
    public void startPolling() {
        // One daemon timer is created on first use and then reused. Each call only pushes the
        // deadline one second ahead, so the indicator stays lit while calls keep coming and goes
        // out within about one to two seconds after the last one.
        if (pollTimer == null) {
            // A daemon timer does not keep the JVM alive at exit.
            pollTimer = new java.util.Timer(true);  // daemon timer
            pollTimer.schedule(new PollingIndicatorTask(this), 1000, 1000);
        }
        pollDeadline = (new Date()).getTime() + 1000;
        pollingLabel.setEnabled(true);
    }


    /**
     * Status polling timer task that turns the indicator off once the
     * polling deadline has passed
     */
    static class PollingIndicatorTask extends TimerTask {
        private final ProductFrame outer;
        PollingIndicatorTask(ProductFrame outer) {
            this.outer = outer;
        }
        /** Check polling timeout each second */
        public void run() {
            // disable the indicator once the deadline has passed
            if ((outer.pollingLabel.isEnabled()) && (outer.pollDeadline < (new Date()).getTime()))
                outer.pollingLabel.setEnabled(false);
        }
    }


    /**
     * Append a message to the status text and move the caret to its end
     *
     * @param s Status message
     */
    public static void appendStatusText(String s) {
        Document doc = statusPane.getDocument();
        if (doc != null) {
            try {
                // Text is always appended at the end of the document. The caret is then moved to
                // the end so the scroll pane follows the newest message.
                doc.insertString(doc.getLength(), s, null);
                statusPane.setCaretPosition(doc.getLength());
            } catch (BadLocationException ble) {
            }
        }
    }


    /**
     * Set the tree control to use and update the tree view
     *
     * @param tc printer tree control to set and use for the tree view
     */
    public void setTreeControl(PrinterTreeControl tc) {
        // The new control is attached to the database before it replaces the old one, so it can
        // show the database as soon as it becomes the viewport view. Before buildUi runs there is
        // no scroll pane, and only the database is updated.
        tc.setDatabase(printerDatabase);
        printerDatabase.treeControl = tc;
        if (treeScroll != null)
            treeScroll.setViewportView(printerDatabase.treeControl);
    }



    /**
     * Create a listener that keeps a menu item in step with its action
     *
     * @param mi menu item
     * @return MenuItemBinder
     */
    protected PropertyChangeListener createMenuItemListener(JMenuItem mi) {
        return new MenuItemBinder(mi);
    }

    /**
     * String tokenizer to break a string into tokens
     *
     * @param text String to tokenize
     * @return a String array of tokens
     */
    protected String[] tokenize(String text) {
        Vector tokens = new Vector();
        // Tokens are split on the StringTokenizer default whitespace characters. Empty or
        // all-whitespace text gives an empty array.
        StringTokenizer tok = new StringTokenizer(text);
        while (tok.hasMoreTokens())
            tokens.addElement(tok.nextToken());
        String result[] = new String[tokens.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = (String) tokens.elementAt(i);
        return result;
    }

    /**
     * Display a status message with one or more detail lines
     *
     * @param msg              Message text, shown after the "status" or "error" prefix in the status text area
     * @param details          Lines of details to show in the status text area
     * @param showInLabel      TRUE = also show the first detail line in the status label, FALSE = do not
     * @param highlight        TRUE = error message, also written to the error log, FALSE = status message
     * @param lingerTimeSeconds Amount of time to leave the message in the label, in seconds;
     *                         0=leave indefinitely
     */
    public void showStatusMessage(String msg, String[] details, boolean showInLabel, boolean highlight, int lingerTimeSeconds) {
        String text;

        // errors stop the timer and keep the label until cleared
        if (highlight) {
            statusClearTimer.stop();
            text = messages.getText("error");
            statusState = STATE_ERROR;
        } else {
            // otherwise set a timer to clear the message in a little while
            if (lingerTimeSeconds == 0) {
                statusClearTimer.stop();
                statusState = STATE_IDLE;
            } else {
                statusClearTimer.setInitialDelay(lingerTimeSeconds * 1000);
                statusState = STATE_TIMED;
                statusClearTimer.restart();
            }
            text = messages.getText("status");
        }
        // The log line has the form "<prefix>: <msg>: (<date>) " followed by each detail on its
        // own line. An empty details array logs just the header with no newline.
        String line = text + ": ";
        line += msg + ": ";
        line += "(" + new Date().toString() + ") ";
        for (int i = 0; i < details.length; i++)
            line += details[i] + "\n";
        appendStatusText(line);
        // write error messages to the error log
        if (highlight) {
            try {
                // Only highlighted (error) messages are written to the error log, with a newline
                // before each one.
                errorLog.write("\n" + line);
            }
            catch (IOException ioEx) { System.out.println("Unable to write to error file, downloadErrors.log"); }
        }
        if (showInLabel)
            statusLabel.setText(text + ": " + details[0]);
    }

    /**
     * Set the status label text directly.
     *
     * @param text Status message
     */
    public void setStatusText(String text) {
        statusLabel.setText(text);
    }

    /**
     * status line timer for clearing the label
     */
    private Timer statusClearTimer = new Timer(4000, new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            statusLabel.setText(" ");
            statusState = STATE_IDLE;
            statusClearTimer.stop();
        }
    });

    /** Status state setting; use constants IDLE, TIMED, and ERROR */
    static final int STATE_IDLE = 0;
    static final int STATE_TIMED = 1;
    static final int STATE_ERROR = 2;
    private int statusState = STATE_IDLE;

    /**
     * Show a text in the status label, optionally clearing it after a delay,
     * unless an error is being shown.
     *
     * @param text          Status message
     * @param lingerTimeMs Time in milliseconds to leave the message in place before hiding it
     */
    public void showTemporaryStatus(String text, int lingerTimeMs) {
        // don't show message while an error is displayed
        if (statusState == STATE_ERROR)
            return;
        statusLabel.setText(text);
        if (lingerTimeMs > 0) {
            statusClearTimer.setInitialDelay(lingerTimeMs);
            statusState = STATE_TIMED;
            statusClearTimer.restart();
        }
    }

    /**
     * Get the first mode.
     *
     * @return the first mode code in the vector of modes
     */
    public int getFirstMode() {
        // This throws if the mode list is empty.
        return ((Integer) modes.firstElement()).intValue();
    }

    /**
     * Time to grant lease for asynchronous notification
     *
     * @return Time to request for notification lease
     */
    public int getLeaseTime() {
        return preferences.leaseTime;
    }

    /**
     * Return a copy of the mode list
     *
     * @return Vector of modes
     */
    public Vector getModeListCopy() {
        // Callers get a copy, so changing it does not change this frame's modes.
        return (Vector) modes.clone();
    }

    /**
     * Get the code for each mode as an array of integers
     *
     * @return an array of ints giving all modes
     */
    public int[] getModesArray() {
        Vector v = getModeListCopy();
        int[] a = new int[v.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = ((Integer) v.elementAt(i)).intValue();
        return a;
    }

    /**
     * Return the supported mode codes.
     */
    public int[] getSupportedModes() {
        return supportedModes;
    }

    /**
     * Mark the database as modified
     */
    public void markDocumentModified() {
        documentModified = true;
    }


    /**
     * Attach the printer selected in the database tree, if the selection is a printer.
     *
     * @param refWnd The frame relative to which to position messages and dialogs
     * @return attachment, or null if no attachment was made
     */
    public PrinterConnection attachSelectedPrinter(JFrame refWnd) {
        AttachedPrinter printer = null;
        if (refWnd == null)
            refWnd = this;

        // A printer is attached only when the selection is a printer. Otherwise null is returned.
        if (printerDatabase.mustBePrinterSelection(refWnd))
            printer = printerDatabase.mustAttachPrinterSelection(refWnd);

        return printer;
    }


    /**
     * Prompt for a printer from the list of all printers in the tree and
     * attach to the selected printer.
     *
     * @param refWnd The frame relative to which to position messages and dialogs
     * @return attachment to selected printer, or null if no printer was chosen
     */
    public PrinterConnection chooseAndAttachPrinter(JFrame refWnd) {
        if (refWnd == null)
            refWnd = this;

        PrinterConnection printer = null;
        AttachedPrinter[] printerList = printerDatabase.getPrinters(printerDatabase.getRoot());
        if (printerList.length == 0)
            return null;
        printer = (PrinterConnection) JOptionPane.showInputDialog(
                refWnd,
                messages.getMessage("selectPrinterToUse"),
                messages.getTitle("question"),
                JOptionPane.QUESTION_MESSAGE,
                null,
                printerList,    // use the list of all printers in the tree
                printerList[0]);
        // The chosen entry is attached again by name through the database, so the database manages
        // the returned connection. Cancelling the dialog returns null.
        if (printer != null)
            printer = printerDatabase.attachPrinter(printer.getName(), refWnd);
        return printer;
    }


    /**
     * Check whether the current selection is a printer.
     *
     * @param refWnd The frame relative to which to position messages and dialogs
     * @return true if a printer is selected
     */
    public boolean isPrinterSelectionRequired(JFrame refWnd) {
        return printerDatabase.mustBePrinterSelection(refWnd);
    }


    /**
     * Attach this printer again by its name
     *
     * @param refWnd    The frame relative to which to position messages and dialogs
     * @param connector Disconnected printer
     * @return the connected printer
     */
    public PrinterConnection reattachPrinter(JFrame refWnd, PrinterConnection connector) {
        return attachPrinterByName(refWnd, connector.getName());
    }


    /**
     * Attach a printer by its name
     *
     * @param name Name of printer to connect
     * @return the connected printer
     */
    public PrinterConnection attachPrinterByName(JFrame refWnd, String name) {
        return printerDatabase.attachPrinter(name, refWnd);
    }


    /**
     * Get a reference to the preferences object
     *
     * @return reference (handle) to preferences object
     */
    public ProductPreferences getPreferences() {
        return preferences;
    }

    /**
     * Get a reference to the trap sink object
     *
     * @return reference to the trap sink, or null if there is no trap server
     */
    public static TrapSink getTrapSink() {
        if (ProductFrame.snmpTrapServer == null) return null;
        return ProductFrame.snmpTrapServer.trapSink;
    }


    /**
     * Load saved user preferences from file; the returned object might well be null.
     *
     * @return Preferences settings from the file, or null if no saved preferences object was loaded
     */
    ProductPreferences loadPreferences() {
        ProductPreferences preferences = null;
        // A missing file returns null without an error. A file that exists but cannot be read or
        // deserialized is printed and also returns null, which makes the constructor write new
        // defaults over it.
        if ((new File(preferencesFile)).exists()) {
            try {
                FileInputStream fis = new FileInputStream(preferencesFile);
                // The preferences file is a gzip-compressed Java serialization stream.
                // savePreferences writes it in the same format.
                GZIPInputStream gin = new GZIPInputStream(fis);
                ObjectInputStream in = new ObjectInputStream(gin);
                preferences = (ProductPreferences) in.readObject();
                in.close();
                // fill in fields missing from older preferences files
                if (preferences.pmProps == null)
                    preferences.pmProps = new PrintModuleProperties();

                // if not set in existing preferences, set to default macro config file
                if (preferences.macroConfigFile == null)
                    preferences.macroConfigFile = "default.mcf";

                // if not set in existing preferences, enable the first language only
                if (preferences.languagePrefs == null) {
                    // Nine language flags exist, and only the first is turned on.
                    preferences.languagePrefs = new boolean[9];
                    for (int i = 0 ; i < preferences.languagePrefs.length ; i++) {
                        if (i==0) {
                            preferences.languagePrefs[0] = true;
                        } else  // all others
                            preferences.languagePrefs[i] = false;
                    }
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        return preferences;
    }


    /**
     * Save user preferences into file
     */
    void savePreferences() {
        try {
            // The whole file is rewritten on each save. Write errors are only printed, so the
            // previous contents may be lost.
            FileOutputStream ostream = new FileOutputStream(preferencesFile);
            GZIPOutputStream gout = new GZIPOutputStream(ostream);
            ObjectOutputStream out = new ObjectOutputStream(gout);
            out.writeObject(preferences);
            out.flush();
            out.close();
        } catch (IOException e) {
            System.out.println(e);
        }
    }


    /**
     * Handle accelerator keystrokes
     *
     * @param e Event
     * @see #handleKeyShortcut
     */
    public void processKeyEvent(KeyEvent e) {
        // Shortcuts are checked on key press only. A consumed event is not passed to the
        // superclass, so a shortcut key does not also reach other handlers.
        if (e.getID() == KeyEvent.KEY_PRESSED)
            handleKeyShortcut(e);
        if (!e.isConsumed())
            super.processKeyEvent(e);
    }


    /**
     * Handle the Delete key and the Ctrl+D, Ctrl+P and Ctrl+V shortcuts
     *
     * @param event Key event
     */
    public void handleKeyShortcut(KeyEvent event) {
        switch (event.getKeyCode()) {
            // Delete works without a modifier key and always marks the database modified.
            case KeyEvent.VK_DELETE:    // delete selection
                deleteSelection();
                event.consume();
                break;
            case KeyEvent.VK_D:
                if (event.isControlDown()) {  // open the debugger on the selected printer
                    runDiagnosticsAction();
                    event.consume();
                }
                break;
            case KeyEvent.VK_V:    // open the PGL viewer
                if (event.isControlDown()) {
                    openPglViewer();
                    event.consume();
                }
                break;
            case KeyEvent.VK_P:
                if (event.isControlDown()) {
                    // Ctrl+P runs its work on a separate thread so that the event thread is not
                    // blocked.
                    PClosure5 printThread = new PClosure5(this);
                    printThread.start();
                    event.consume();
                }
        }
    }

    /**
     * Reboot the selected printer after confirmation. If the selection is
     * not a printer, do nothing.
     */
    protected void rebootSelectedPrinter(boolean menuOrKey) {
        PrinterTree tree = printerDatabase.getSelection();
        // Type 2 is the printer node type, the same code used with getSelections(2).
        if (tree.getType() == 2) {   // only offer reboot if selected is a printer
            PrinterConnection printer = printerDatabase.attachPrinter(tree.getPrinterProperties().getName());
            if (JOptionPane.showConfirmDialog(
                    this,
                    messages.getMessage("rebootPrinter"),
                    messages.getTitle("rebootPrinter"),
                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                // The printer reboots only after confirmation, granted access and canReboot all
                // succeed. waitForReboot then blocks the calling thread with a value of 10.
                if (printer.requestAccess(this)) {  // continue only if access is granted
                    if (printer.canReboot(this)) {
                        printer.rebootPrinter(this);
                        printer.waitForReboot(this, 10);
                    }
                }
            }
        }
    } //rebootSelectedPrinter


    /**
     * Exit the application, first closing the open tool windows, offering
     * to save the database and closing all open printers.
     */
    void exitApplication() {
        // don't exit while the file manager is uploading
        if (fileManager != null) {
            if (fileManager.isUploading()) {
                JOptionPane.showMessageDialog(this,
                        messages.getMessage("uploadInProgress"),
                        messages.getTitle("information"),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            fileManager.dispose();
        }

        // prepare for closing
        if (macroEditor != null)
            macroEditor.prepareClose();
        if (configEditor != null)
            configEditor.quit();
        if (customManager != null)
            customManager.closeWindow();
        if (gpioManager != null)
            gpioManager.requestClose();
        if (odvFrame != null)
            disposeOdvFrame();

        // prompt to save changes if applicable
        if (!confirmSaveChanges(true)) {
            // The shutdown order is: close all printer sessions, run the shutdown hook, stop the
            // trap server, then close the redirected log stream. The log is closed last so that
            // messages printed during shutdown still reach it. System.exit ends every thread,
            // including the non-daemon timers started by the frame.
            setBusyCursor(true);
            printerDatabase.closeAllOpenPrinters();
            onShutdown();
            stopTrapServer();
            setBusyCursor(false);
            if (logStream != null)
                logStream.close();
            System.exit(0);
        }
    } // exitApplication


    /**
     * Prompt user to save the modified database, discard the changes, or cancel.
     *
     * @param isFatalIfDiscarded TRUE = offer a cancel option
     * @return TRUE if action should be cancelled, FALSE if not
     */
    boolean confirmSaveChanges(boolean isFatalIfDiscarded) {
        boolean cancelResult = false;

        // An unmodified document never prompts and never cancels.
        if (documentModified) {
            // offer cancel only if requested
            int mode = JOptionPane.YES_NO_OPTION;
            // The Cancel button appears only when the caller asks for it. Without it, closing the
            // dialog is still treated as cancel by the default branch.
            if (isFatalIfDiscarded)
                mode = JOptionPane.YES_NO_CANCEL_OPTION;

            int buttonPressed;
            buttonPressed = JOptionPane.showConfirmDialog(
                    this,
                    messages.getMessage("saveFirst"),
                    messages.getTitle("saveFirst"),
                    mode);
            switch (buttonPressed) {
                case JOptionPane.YES_OPTION:
                    saveDatabaseAs();
                    // A Save As that is cancelled or that does not save leaves documentModified
                    // true, so the caller sees the action as cancelled and does not discard the
                    // changes.
                    cancelResult = documentModified;
                    break;
                case JOptionPane.NO_OPTION:
                    // Clearing the flag here means a later confirmSaveChanges call in the same
                    // exit or open sequence will not ask again.
                    documentModified = false;   // simply continue, ignoring modifications
                    break;
                // Cancel, closing the dialog (CLOSED_OPTION) and any other answer all count as
                // cancel, so nothing is lost when the dialog is dismissed.
                default:
                    cancelResult = true;
                    break;
            }
        }

        return cancelResult;
    } // confirmSaveChanges


    /**
     * Set the cursor to wait when busy, otherwise to default.
     */
    public void setBusyCursor(boolean isBusy) {
        int cursorType = isBusy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR;
        setCursor(new Cursor(cursorType));
    }


    /**
     * Add a new folder to the database tree
     */
    void newFolder() {
        printerDatabase.addChild(1, messages.getText("newFolder"));
        documentModified = true;
    }


    /**
     * Add a new printer to the database tree
     */
    void newPrinter() {
        printerDatabase.newPrinter();
        documentModified = true;
    }


    /**
     * Cut the selection from the database tree
     */
    void cutSelection() {
        printerDatabase.cutSelection();
        documentModified = true;
    }


    /**
     * Copy the selection
     */
    void copySelection() {
        printerDatabase.copySelection();
        // note: do not set modified flag, as copy does not change the database
    }


    /**
     * Paste the copied items into the database tree
     */
    void pasteSelection() {
        printerDatabase.pasteSelection();
        documentModified = true;
    }


    /**
     * Remove selected items from the model and view
     */
    public void deleteSelection() {
        printerDatabase.deleteSelection();
        documentModified = true;
    }


    /**
     * Toggle exclusion flag of all selected printers and folders
     */
    void toggleExclude() {
        printerDatabase.toggleActive();
        documentModified = true;
    }


    /**
     * Open the flash update wizard for the selected printers, if any are selected.
     */
    void openFlashDownload() {
        // A second request while the wizard exists does nothing, until disposeFlashUpdater clears
        // the field. When prepare fails, the wizard is disposed and the field cleared, so it can
        // be requested again.
        if (flashUpdater == null) {
            Vector selectedPrinters = new Vector();
            selectedPrinters = printerDatabase.getSelections(2);
            if (selectedPrinters.size() > 0) {
                flashUpdater = new FlashUpdateWizard(this);
                if (flashUpdater.prepare(printerDatabase)) {
                    flashUpdater.setVisible(true);
                } else {
                    disposeFlashUpdater();
                }
            } else {
                JOptionPane.showMessageDialog(this,
                        messages.getMessage("selectPtrsFileDownload"),
                        messages.getTitle("selectionError"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Open the network interface card setup dialog
     */
    void openNicSetup() {
        new NicSetupDialog(this, printerDatabase);
    }


    /**
     * Open the file manager, or show it again if it is already open
     */
    void openFileManager() {
        if (fileManager == null) {
            fileManager = new FileManagerFrame(this, printerDatabase);
            // A file manager that fails to prepare is dropped, so the next request builds a new
            // one.
            if (fileManager.prepare())
                fileManager.setVisible(true);
            else {
                fileManager.dispose();
                fileManager = null;
            }
        } else {
            // A hidden file manager is rebuilt rather than shown again. The recursive call runs at
            // most once, because the field is null on entry.
            if (!fileManager.isVisible()) {
                // file manager previously existed, but was closed; create a new one
                fileManager = null;
                openFileManager();
            } else
                fileManager.setVisible(true);
        }
    } // openFileManager


    /**
     * Create a new database
     */
    void newDatabase() {
        // prompt to save changes if applicable
        if (!confirmSaveChanges(true)) {
            printerDatabase.newTree("new.pdb");
            documentModified = true;
        }
    } // newDatabase


    /**
     * Load a new database
     */
    void openDatabase() {
        // prompt to save changes if applicable
        if (!confirmSaveChanges(true)) {    // prompt for new filename
            FileChooser picker = new FileChooser("pdb", messages.getText("databaseFiles"));
            picker.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int nStatus = picker.showOpenDialog(this);
            File theFile = picker.getSelectedFile();

            // A chosen file that does not exist is reported. Cancel does nothing. The modified
            // flag is not changed by loading.
            if (nStatus == JFileChooser.APPROVE_OPTION) {
                if (theFile == null || !theFile.exists()) {
                    JOptionPane.showMessageDialog(this,
                            messages.getMessage("databaseFileNotFound"),
                            messages.getTitle("fileError"),
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    setBusyCursor(true);
                    printerDatabase.loadTree(theFile);
                    setBusyCursor(false);
                }
            }
        }
    } // openDatabase


    /**
     * Save the current database to its file if the save format check passes
     */
    void saveDatabase() {
        // The database is saved and marked unmodified only when the format check passes. Otherwise
        // the flag stays set.
        if (printerDatabase.checkSaveFormat()) {
            printerDatabase.saveTree();
            documentModified = false;
        }
    } // saveDatabase


    /**
     * Save the database under a file name chosen by the user
     */
    void saveDatabaseAs() {
        FileChooser picker = new FileChooser("pdb", messages.getText("databaseFiles"));
        picker.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int nStatus = picker.showSaveDialog(this);
        File theFile = picker.getSelectedFile();

        if (nStatus == JFileChooser.APPROVE_OPTION) {
            if (theFile != null && theFile.getName() != null) {
                // The database adopts the new path before the tree is refreshed and saved, so
                // later plain saves go to this file.
                printerDatabase.filename = theFile.getPath();
                printerDatabase.updateTreeControl();
                printerDatabase.saveTree();
                documentModified = false;
            }
        }
    } // saveDatabaseAs



    /**
     * Create a new configuration file in the database tree
     */
    void newConfigFile() {
        printerDatabase.addChild(0,
                messages.getText("newConfigFile"));
        documentModified = true;
    }


    /**
     * Open the config download dialog if it can be prepared
     */
    void openConfigDownload() {
        ConfigDownloadDialog configDialog = new ConfigDownloadDialog(this);
        if (configDialog.prepare(printerDatabase)) {
            configDialog.setVisible(true);
        } else {
            configDialog.dispose();
        }
    }


    /**
     * Open an operator panel
     */
    void openOperatorPanel() {
        // Action code 2 opens the operator panel window through openPrinterWindow. Printer actions
        // run on a worker thread because attaching and connecting can block.
        new PrinterActionThread(this, this, 2).start();
    }



    /**
     * Create a new file download item in the database tree
     */
    void newDownloadFile() {
        printerDatabase.addChild(3, messages.getText("newDownloadFile"));
        documentModified = true;
    }


    /**
     * Insert the copied items at the current selection in the database tree
     */
    void insertSelection() {
        printerDatabase.insertSelection();
        documentModified = true;
    }

    /**
     * Show the printer tree as a single level
     */
    void collapseTree() {
        printerDatabase.singleLevel = true;
        printerDatabase.updateTreeViewLevel();
    }

    /**
     * Show the printer tree with all levels
     */
    void expandTree() {
        printerDatabase.singleLevel = false;
        printerDatabase.updateTreeViewLevel();
    }


    /**
     * Let the user choose a toolbar and, if the choice is confirmed, replace
     * the current toolbar and save the preferences
     */
    private void changeToolbar() {
        ToolbarChooser dialog = new ToolbarChooser(this, preferences.indexCustomToolbarProductFrame, allToolbarKey, defaultToolbarKey);
        dialog.setVisible(true);
        // Here isValid means the user confirmed the choice. The old toolbar is removed before the
        // new one is added to the NORTH position, which holds one component. pack then resizes the
        // frame to the new toolbar.
        if (dialog.isValid()) {
            getContentPane().remove(toolBar);
            preferences.indexCustomToolbarProductFrame = dialog.getSelectedIndex();
            // The chosen index is always looked up in customToolbars, even for the default entry.
            toolBar = messages.buildToolBar((StringBuffer) preferences.customToolbars.elementAt(preferences.indexCustomToolbarProductFrame));
            getContentPane().add(toolBar, BorderLayout.NORTH);
            pack();
            repaint();
            savePreferences();
        }
    }


    /**
     * Open the configuration file editor
     */
    void openConfigEditor() {
        if (configEditor == null) {
            configEditor = new ConfigEditor(this);
        }
        configEditor.setVisible(true);
    }

    /**
     * Hide the configuration file editor and start the close thread
     */
    public void closeConfigEditor() {
        configEditor.setVisible(false);
        // The editor is hidden at once and its closing work runs on a separate thread, so the
        // caller returns without waiting.
        PClosure6 ender = new PClosure6(this);
        ender.start();
    }

    public void disposeStatusFrame() {
        // Each dispose method expects its window to exist and clears the field, so the matching
        // open method builds a new window next time.
        statusFrame.dispose();
        statusFrame = null;
    }

    public void disposeUpgradeWizard() {
        upgradeWizard.dispose();
        upgradeWizard = null;
    }

    public void disposeFlashUpdater() {
        flashUpdater.dispose();
        flashUpdater = null;
    }

    public void disposeSoftUpgradeWizard() {
        softUpgradeWizard.dispose();
        softUpgradeWizard = null;
    }

    /**
     * Open the debugger on the selected printer in a worker thread
     */
    void runDiagnosticsAction() {
        new PrinterActionThread(this, this, 3).start();
    }


    /**
     * Open the PGL viewer if enabled by the PGLVIEWER property
     */
    void openPglViewer() {
        // The viewer is opened only when the PGLVIEWER property is set to something other than
        // "off". The property is unset by default.
        if (!"off".equals(System.getProperty("PGLVIEWER", "off")))
            new PglViewer(this);
    }


    /**
     * Open a Macro dialog for creation and editing of macros
     */
    void openMacroEditor() {
        if (macroEditor == null) {
            // In database-printer mode, the selected node must be a network printer (type 2).
            // Otherwise nothing is created and the editor field stays null.
            if (preferences.pmProps.useDatabasePrinter) {
                // use the printer selected in the tree
                PrinterTree tree = printerDatabase.getSelection();
                if (tree == null
                        || tree.getType() != 2
                        || !tree.getPrinterProperties().isNetworkPrinter()) {
                    JOptionPane.showMessageDialog(this,
                            messages.getMessage("selectNetworkPrinter"),
                            messages.getTitle("selectionError"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                macroEditor = new MacroEditor(this);
                macroEditor.load(tree.getPrinterProperties().getAddress(), tree.getPrinterProperties().getName());
            } else {
                // initialize the macro editor from the print module properties
                macroEditor = new MacroEditor(this);
                macroEditor.load(preferences.pmProps);
            }
        }
        // The existing editor is registered and shown again on each call. Only closeMacroEditor
        // clears it.
        ComponentRegistry.register(this, macroEditor);
        macroEditor.setVisible(true);
    }

    public void closeMacroEditor() {
        macroEditor.setVisible(false);
        macroEditor.dispose();
        macroEditor = null;
    }

    public void closeCustomManager() {
        customManager.setVisible(false);
        customManager.dispose();
        customManager = null;
    }

    /**
     * Show a splash screen with the about contents
     */
    void showAbout() {
        new SplashScreen(this,session);
    } //showAbout


    /**
     * Show the online help
     */
    void showHelpContents() {
        HelpLauncher.launch();
    }


    /**
     * Open the preferences dialog and save the preferences if they are confirmed
     */
    void openPreferences() {
        setBusyCursor(true);
        PreferencesDialog prefDialog = new PreferencesDialog(this, messages.getTitle("preferences"));
        prefDialog.setPreferences(preferences);
        prefDialog.show();
        if (prefDialog.isValid()) {
            // if user presses OK (properties have been confirmed)
            preferences = prefDialog.getPreferences();
            savePreferences();
        }
        setBusyCursor(false);
    } // openPreferences


    /**
     * Open an information capture window if possible
     */
    void openInfoCapture() {
        new PrinterActionThread(this, this, 4).start();
    }


    /**
     * Open a job capture window if possible
     */
    void openJobCapture() {
        new PrinterActionThread(this, this, 5).start();
    }


    /**
     * Open a window for barcode data validation (ODV)
     */
    void openOdvFrame() {
        // A finished ODV frame is dropped so a new one can be built. A frame that is still running
        // is left as it is, and the call does nothing.
        if (odvFrame != null && odvFrame.isFinished())
            odvFrame = null;
        if (odvFrame == null) {
            // product types 2, 3 and 4 use the ODV printers frame
            if ((getProductType() == 2) ||
                    (getProductType() == 3)  ||
                    (getProductType() == 4)) {
                odvFrame = new OdvPrintersFrame(this);
                ((OdvPrintersFrame) odvFrame).open();
            } else
                odvFrame = new BarcodeVerificationFrame(this);
        }
    }

    public void disposeOdvFrame() {
        if (odvFrame != null)
            odvFrame.dispose();
        odvFrame = null;
    }


    /**
     * Open the printer speed test window
     */
    void openSpeedTest() {
        new PrinterActionThread(this, this, 9).start();
    }


    /**
     * Open the ODV quality window
     */
    void openOdvQuality() {
        new PrinterActionThread(this, this, 10).start();
    }


    /**
     * Request a status update over SNMP for the active printers
     *
     * @param allPrinters TRUE = all printers in the tree, FALSE = the selected printers
     * @param timeoutMs   timeout passed to the discovery
     * @return result of starting the discovery
     */
    public boolean requestStatusUpdate(boolean allPrinters, long timeoutMs) {
        // collect the set of printers to ping
        Vector printerSet = new Vector();
        Enumeration printerList;
        // Only the selected printer nodes (type 2) or all printers under the root are used.
        // Inactive (excluded) printers are skipped, and only their addresses are passed to the
        // poller.
        if (allPrinters)
            printerList = printerDatabase.findPrinters(printerDatabase.getRoot());
        else
            printerList = printerDatabase.getSelections(2).elements();
        while (printerList.hasMoreElements()) {
            PrinterTree printerTree = (PrinterTree) printerList.nextElement();
            if (printerTree.isActive() == false)
                continue;
            printerSet.addElement(printerTree.getPrinterProperties().getAddress());
        }

        // start the SNMP poller
        return ProductFrame.snmpTrapServer.startDiscovery(printerSet, timeoutMs);
    }


    /**
     * Stop a running discovery; if none is running, show a warning
     */
    void toggleDiscovery() {
        // The locate command can only stop a discovery that is running. When none is running, it
        // shows a warning instead of starting one.
        if (snmpTrapServer.isDiscovering()) {
            snmpTrapServer.stopDiscovery();
        } else {
            JOptionPane.showMessageDialog(null,
                    messages.getMessage("stoppedDiscovery"),
                    messages.getTitle("discoveryWarning"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }


    /**
     * Open an SNMP browser, using the address of the selected printer, if any
     */
    void openSnmpBrowser() {
        String ipAddress = "";
        // With no printer selected, the browser opens with an empty address.
        if (printerDatabase.mustBePrinterSelection(this))
            ipAddress = printerDatabase.getSelection().getPrinterProperties().getAddress();
        new SnmpBrowser(this, ipAddress);
    }


    /**
     * Open the status frame, or bring it to the front if it is already open
     */
    void openStatusFrame() {
        // A second request brings the open status frame to the front rather than creating another
        // one.
        if (statusFrame == null)
            statusFrame = new StatusFrame(this);
        else
            statusFrame.toFront();
    }


    /**
     * Open the upgrade wizard
     */
    void openUpgradeWizard() {
        if (upgradeWizard == null) {
            // create the wizard and dispose it again if it cannot be prepared
            upgradeWizard = new UpgradeWizard(this, printerDatabase);
            // A wizard that cannot be prepared is disposed at once and its field cleared, so it
            // can be requested again.
            if (!upgradeWizard.prepare())
                disposeUpgradeWizard();
        }
    }

    /**
     * Open the software upgrade wizard
     */
    void openSoftUpgradeWizard() {
        if (softUpgradeWizard == null) {
            // create the wizard and dispose it again if it cannot be prepared
            softUpgradeWizard = new SoftUpgradeWizard(this, printerDatabase);
            if (!softUpgradeWizard.prepare())
                disposeSoftUpgradeWizard();
        }
    }


    /**
     * Show the upgrade policy statement
     */
    void showUpgradePolicy() {
        JOptionPane.showMessageDialog(null,
                "This page details this software's upgrade policy.\n" +
                        "\n" +
                        "Updates vs. Upgrades\n" +
                        "\n" +
                        "Updates are maintenance releases that contains software bug fixes and \n" +
                        "often include small functional enhancements.  Updates or maintenance \n" +
                        "releases are identified by minor version number changes.  For example, a \n" +
                        "maintenance release from version 1.0 would be 1.01 or 1.1.  Maintenance \n" +
                        "releases are available free of charge and will continue to be made available \n" +
                        "to keep your printers operating at their current level of features.\n" +
                        "\n" +
                        "Upgrades are major releases supporting significant new product features. \n" +
                        "Major releases are identified by a major version number change (an increment \n" +
                        "in the integer portion of the version number).  For example, a major update \n" +
                        "release from version 1.0 would be 2.0.  These feature enhancements will often \n" +
                        "require a premium if desired to be installed on earlier printer models.\n" +
                        " Please contact your dealer for prices. \n" +
                        "\n" +
                        "This utility helps identify existing printers available for feature upgrading \n" +
                        "and facilitates the upgrade process.",
                "Software Upgrade Policy",
                JOptionPane.INFORMATION_MESSAGE);
    } // showUpgradePolicy


    /**
     * Show the shorter software upgrade policy statement
     */
    void showUpgradeSummary() {
        JOptionPane.showMessageDialog(null,
                "This page details this software's upgrade policy.\n" +
                        "\n" +
                        "This utility helps identify existing printers \n" +
                        "available on the network for feature upgrading \n" +
                        "and will facilitate the upgrade process.  Upgrades \n" +
                        "are major releases supporting significant new \n" +
                        "product features.  These feature enhancements may \n" +
                        "require hardware updates as well to be installed \n" +
                        "on earlier printer models.",
                "Software Upgrade Policy",
                JOptionPane.INFORMATION_MESSAGE);
    } // showUpgradeSummary


    /**
     * Open the IP address assignment window
     */
    void openAssignIp() {
        new AssignIpWindow(this);
    }


    /**
     * Open the wireless properties dialog for the selected printer
     */
    void openWirelessProperties() {
        if (printerDatabase.mustBePrinterSelection(this)) {    // requires a printer node
            PrinterProperties printer = printerDatabase.getSelection().getPrinterProperties();
            WirelessPropertiesDialog win = new WirelessPropertiesDialog(printerDatabase, printer, "Wireless Properties");
            win.initialize();
            win.show();
        }
    }


    /**
     * Open the wireless batch tool
     */
    void openWirelessBatch() {
        WirelessBatchTool tool = new WirelessBatchTool(printerDatabase);
        tool.open();
    }


    /**
     * Open a window for managing custom files
     */
    void openCustomManager() {
        if (customManager == null) {
            // The busy cursor is set only while the window is being created, but it is always
            // reset after the window is shown.
            setBusyCursor(true);
            customManager = new CstManagerWindow(this);
        }
        customManager.setVisible(true);
        setBusyCursor(false);
    }


    /**
     * Open the GPIO manager
     */
    void openGpioManager() {
        if (gpioManager == null) {
            setBusyCursor(true);
            gpioManager = new GpioMapPanel(this);
        }
        gpioManager.setVisible(true);
        setBusyCursor(false);
    }


    /**
     * Change the password of the selected printer in a worker thread
     */
    void setPassword() {
        new PrinterActionThread(this, this, 6).start();
    }


    /**
     * Change the panel lock of the selected printer in a worker thread
     */
    void openPanelLock() {
        new PrinterActionThread(this, this, 11).start();
    }


    /**
     * Start the reboot thread if a printer is selected
     */
    void rebootPrinter() {
        // The reboot thread starts only when a printer is selected.
        if (!printerDatabase.mustBePrinterSelection(this))
            return;    // nothing to do
        PClosure7 reboot = new PClosure7(this);
        reboot.start();
    } //rebootPrinter


    /**
     * Process window events; closing the window exits the application
     *
     * @param e window event
     */
    protected void processWindowEvent(WindowEvent e) {
        // Closing the window goes through exitApplication instead of the default close. If exit is
        // refused or cancelled, the window event is not passed on and the frame stays open.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            exitApplication();
        else
            super.processWindowEvent(e);
    }


    /**
     * Let the user change, keep or disable the password of a
     * password-protected printer.
     *
     * @return TRUE for success, FALSE if the password could not be changed
     */
    public boolean changePassword(PrinterConnection printer) {
        boolean ok = true;

        // determine if the printer is password protected
        PrinterLogin login = new PrinterLogin(printer);

        if (login.isPasswordProtected()) {
            // password-protected printer; ask the user what to do and send the results
            SecurityPasswordDialog passwordDialog = new SecurityPasswordDialog(this);
            passwordDialog.show();

            if (passwordDialog.isValid()) {
                // Disabling the password counts as success without sending anything. Keeping it
                // unchanged sends null, and a new password is sent in the form produced by
                // encryptPassword.
                if (passwordDialog.isPasswordDisabled()) {
                    ok = true;
                } else if (passwordDialog.isPasswordUnchanged()) {
                    ok = printer.setPassword(null);
                } else {
                    String pswd = passwordDialog.getNewPassword();
                    ok = printer.setPassword(printer.getProperties().encryptPassword(pswd, passwordDialog.getPasswordType()));
                }
            }
            passwordDialog.dispose();
        }

        // The login is always released, whether or not the printer is password protected. A
        // failure is reported to the user here and also returned.
        login.release();
        if (!ok) {
            JOptionPane.showMessageDialog(this,
                    messages.getMessage("couldNotChangePassword"),
                    messages.getTitle("couldNotChangePassword"),
                    JOptionPane.ERROR_MESSAGE);
        }

        return ok;
    }

    /**
     * Let the user lock or unlock the menus of a password-protected printer
     * that supports menu locking.
     */
    public void changeMenuLock(PrinterConnection printer) {
        // determine if the printer is password protected
        PrinterLogin login = new PrinterLogin(printer);

        if (login.isPasswordProtected()) {
            // check that this printer supports menu locking
            if (printer.hasFlag("MENULOCK")) {
                String selectedValue = (String) JOptionPane.showInputDialog(this,
                        messages.getMessage("changeMenusLock"),
                        messages.getTitle("menusLock"),
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        new Object[]{"Lock menus", "Unlock menus"},
                        "Lock menus");

                if (selectedValue != null) {
                    if (selectedValue.equals("Lock menus")) {
                        printer.setMenuLock(true);
                    } else {
                        printer.setMenuLock(false);
                    }
                }
            } else
                JOptionPane.showMessageDialog(this,
                        messages.getMessage("menuLockingUnsupported"),
                        messages.getTitle("optionNotSupported"),
                        JOptionPane.ERROR_MESSAGE);
            // In this method the login is released only inside the password-protected branch.
            login.release();
        }

    }


    /**
     * Show a status or error message for an event received from a printer
     */
    private void showEventStatus(PrinterConnection printer, PrinterEvent statusEvent) {
        PrinterProperties printerProps = printer.getProperties();
        String eventMessage;
        String sp;
        String on = new String(" " + messages.getText("on") + " ");


        // Event codes are grouped into ranges. 0–8 are shown only if the printer's notifications
        // allow status messages. 9–21 are informational messages that clear after the event
        // timeout. 30–57 are security errors indexed from 30. 58–66 are status errors indexed from
        // 58. All highlighted entries are also written to the error log.
        switch (statusEvent.eventCode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (printerProps.getNotifications().getShowStatus()) {
                    // include the event text if there is one
                    sp = " ";
                    // An empty event text gives a single space between the two message parts, so
                    // no double space appears.
                    if (statusEvent.eventText.length() > 0) {
                        sp = sp + statusEvent.eventText + " ";
                    }
                    eventMessage = com.dalvivik.pma.strings.StatusStrings.eventMessages[statusEvent.eventCode][0]
                            + sp
                            + com.dalvivik.pma.strings.StatusStrings.eventMessages[statusEvent.eventCode][1];
                    showStatusMessage((on + printerProps.getName()),
                            new String[]{eventMessage},
                            true,
                            false,
                            statusEvent.timeout);
                }
                break;

            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 16:
            case 21:
                eventMessage = com.dalvivik.pma.strings.StatusStrings.eventMessages[statusEvent.eventCode][0]
                        + " " + statusEvent.eventText + " "
                        + com.dalvivik.pma.strings.StatusStrings.eventMessages[statusEvent.eventCode][1];
                showStatusMessage((on + printerProps.getName()),
                        new String[]{eventMessage},
                        true,
                        false,
                        statusEvent.timeout);
                break;

            case 11:
                showStatusMessage((on + printerProps.getName()),
                        new String[]{messages.getText("connected")},
                        true,
                        false,
                        4);
                break;

            case 17:
                String[] parts = messages.getStringArray("slowReboot");
                showStatusMessage((on + printerProps.getName()),
                        new String[]{parts[0], parts[1]},
                        true,
                        false,
                        4);
                break;

            case 18:
                parts = messages.getStringArray("fastReboot");
                showStatusMessage((on + printerProps.getName()),
                        new String[]{parts[0], parts[1]},
                        true,
                        false,
                        4);
                break;

            case 20:
                // only if security messages are enabled
                if (getPreferences().showSecurityMsg) {
                    eventMessage =
                            com.dalvivik.pma.strings.StatusStrings.eventMessages[statusEvent.eventCode][0] + " " +
                                    statusEvent.eventText;
                    showStatusMessage((on + printerProps.getName()),
                            new String[]{eventMessage,
                                    com.dalvivik.pma.strings.StatusStrings.eventMessages[statusEvent.eventCode][1]},
                            true,
                            false,
                            statusEvent.timeout);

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
                // error messages, shown regardless of other preferences
                showStatusMessage((on + printerProps.getName()),
                        com.dalvivik.pma.strings.StatusStrings.securityMessages[(statusEvent.eventCode) - 30],
                        false,
                        true,
                        0);
                break;
            // Code 37 falls in the security range but is shown only when security messages are
            // enabled.
            case 37:
                // this one only if security messages are enabled
                if (getPreferences().showSecurityMsg) {
                    showStatusMessage((on + printerProps.getName()),
                            com.dalvivik.pma.strings.StatusStrings.securityMessages[(statusEvent.eventCode) - 30],
                            false,
                            true,
                            0);
                }
                break;

            case 54:
                showStatusMessage((on + printerProps.getName()),
                        messages.getStringArray("securityViolation"),
                        true,
                        true,
                        0);
                break;

            case 55:
                showStatusMessage((on + printerProps.getName()),
                        messages.getStringArray("printerSoftwareTooOld"),
                        true,
                        true,
                        0);
                break;

            case 56:
                showStatusMessage((on + printerProps.getName()),
                        messages.getStringArray("managerSoftwareTooOld"),
                        true,
                        true,
                        0);
                break;

            case 58:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
                showStatusMessage((on + printerProps.getName()),
                        com.dalvivik.pma.strings.StatusStrings.statusMessages[(statusEvent.eventCode) - 58],
                        false,
                        true,
                        0);
                break;

            default:
                break;
        }

    }


    /**
     * Show status messages for events sent by observed printers
     */
    public void update(Observable obs, Object msg) {
        // Only PrinterEvent notifications from PrinterConnection observables are shown. All others
        // are ignored.
        if (obs instanceof PrinterConnection && msg instanceof PrinterEvent)
            showEventStatus((PrinterConnection) obs, (PrinterEvent) msg);
    }


    /**
     * Change tree controls line drawing mode and repaint the tree
     */
    void setTreeLineStyle(String styleKey) {
        // The line style is stored as a JTree client property. Any key other than the two named
        // styles selects "None". treeDidChange makes the tree repaint with the new style.
        if (styleKey.equals("angledLines"))
            printerDatabase.treeControl.putClientProperty("JTree.lineStyle", "Angled");
        else if (styleKey.equals("horizLines"))
            printerDatabase.treeControl.putClientProperty("JTree.lineStyle", "Horizontal");
        else
            printerDatabase.treeControl.putClientProperty("JTree.lineStyle", "None");
        printerDatabase.treeControl.treeDidChange();
    }


    private BaseDialog createDebugger(PrinterConnection p) {
        BaseDialog dbg = null;
        // warn before opening any debugger
        int sel = JOptionPane.showOptionDialog(this,
                messages.getMessage("debuggerWarning"),
                messages.getTitle("warning"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                new Object[]{messages.getText("continue"), messages.getText("cancel")},
                messages.getText("cancel"));
        if (sel == JOptionPane.YES_OPTION) {
            // use the external debugger named by EXT_DBG, else the built-in one
            String extDebugger = System.getProperty("EXT_DBG", "disabled");
            if ("disabled".equals(extDebugger))
                dbg = new BuiltInDebugger(this, p);
            else
                dbg = new ExternalDebugger(this, p, extDebugger);
            p.addObserver(dbg);
        }
        return dbg;
    }


    /**
     * Open a printer window of the specified action type, or restore it if it
     * is already open.
     *
     * @param printer   Printer connection
     * @param type      Value of the action code
     * @param canUse    Flag indicating whether the window must report itself available
     * @param modal     Flag indicating whether an already open window should be shown
     * @return the window that was opened, or NULL if no window was opened
     */
    public BaseDialog openPrinterWindow(AttachedPrinter printer, int type, boolean canUse, boolean modal) {
        // Each attached printer holds at most one open window per action type. An open window is
        // restored from its icon, or shown again when modal, and returned instead of creating a
        // second one.
        BaseDialog win = printer.getOpenWindow(type);
        if (win != null) {    // requested window is already open
            if (win.getState() == Frame.ICONIFIED) {
                win.setState(Frame.NORMAL);
            } else if (modal && win.canShow()) {
                win.setVisible(true);
            }
            return win;
        }
        switch (type) {
            // Action 0 reboots the selected printer instead of opening a window, so it returns
            // null.
            case 0:
                rebootSelectedPrinter(false);
                break;
            case 2:
                win = new ConnectWindow(this, printer, modal);
                break;
            case 3:
                win = createDebugger(printer);
                break;
            case 4:
                win = new InfoCaptureFrame(this, printer);
                break;
            case 5:
                win = new JobCaptureWindow(this, printer);
                break;
            case 9:
                win = new SpeedTestWindow(this, printer);
                break;
            case 10:
                win = new SpeedWizard(this, printer, modal);
                break;
        }
        if (win != null) {
            // New windows observe the printer so they receive its events. When canUse is set, a
            // window that reports itself unavailable is still registered but null is returned.
            printer.addObserver(win);
            if (canUse && !win.isAvailable())
                win = null;            // return null if not available
        }
        return win;
    } // openPrinterWindow


    // the runners defined here are interactive (started from the user interface)

    static class PrinterActionThread extends Thread {
        protected ProductFrame frame;
        protected int actionCode;
        private final ProductFrame outer;

        /**
         * Create a new thread object for starting an action on a selected printer
         */
        public PrinterActionThread(ProductFrame root, ProductFrame frame, int actionCode) {
            this.outer = root;
            this.frame = frame;
            this.actionCode = actionCode;
        }

        /**
         * Attach and connect the selected printer, then perform the action
         */
        public void run() {
            outer.setBusyCursor(true);
            // The whole action runs off the event thread. The sequence is: check the selection,
            // attach, confirm connecting, wait until the printer is neither busy nor pending,
            // start a session if needed, and then act. The busy cursor is reset on every path.
            if (printerDatabase.mustBePrinterSelection(frame)) {
                AttachedPrinter printer = printerDatabase.mustAttachPrinterSelection(frame);
                if (printer != null) {
                    if (printer.confirmConnect(frame) == false) {
                        outer.setBusyCursor(false);
                        return;
                    }
                    // This loop polls every 100 ms and has no time limit.
                    while (printer.isBusy() || printer.isPending())    // wait while the printer is busy or pending
                        PpmUtils.pause(100);
                    if (!printer.isConnected()) {    // connect unless connected
                        // The session is started with the lease time from the preferences.
                        // ConnectProgress shows progress while it connects.
                        printer.startSession(preferences.leaseTime);
                        new ConnectProgress(frame,
                                frame.messages.getTitle("connecting") + " [" + printer.getName() + "]",
                                frame.messages.getMessage("connecting"),
                                printer);
                    }
                    // Action codes 6 and 11 are handled here because they change printer settings
                    // rather than opening a window.
                    if (actionCode == 6) {
                        outer.changePassword(printer);
                    } else if (actionCode == 11) {
                        outer.changeMenuLock(printer);
                    } else {
                        outer.openPrinterWindow(printer,
                                actionCode,
                                false,
                                true);
                    }
                }
                outer.statusLabel.setText(" ");
            }
            outer.setBusyCursor(false);
        }
    } // PrinterActionThread


    /**
     * Action dispatching menu and toolbar commands by name
     */
    static class MenuAction extends AbstractAction {
        ProductFrame frame;
        private final ProductFrame productFrame;
        public MenuAction(ProductFrame root, ProductFrame frame, String cmd) {
            super(cmd);
            this.productFrame = root;
            this.frame = frame;
        }

        /**
         * Perform the commanded action
         */
        public void actionPerformed(ActionEvent ae) {
            // The command is the action's Name, which is also the key used to register it in
            // buildUi.
            String cmd = getValue("Name").toString();
            if (cmd.equals("demotutor")) {
                try {
                    // This runs an external demo program. A launch failure is only printed.
                    Runtime.getRuntime().exec("demo32.exe");
                } catch (IOException ioe) {
                    System.out.println("IO Exception");
                }
            } else if (cmd.equals("new"))
                productFrame.newDatabase();
            else if (cmd.equals("open"))
                productFrame.openDatabase();
            else if (cmd.equals("save"))
                productFrame.saveDatabase();
            else if (cmd.equals("saveas"))
                productFrame.saveDatabaseAs();
            else if (cmd.equals("prefs"))
                productFrame.openPreferences();
            else if (cmd.equals("exit"))
                productFrame.exitApplication();
            else if (cmd.equals("newfdr"))
                productFrame.newFolder();
            else if (cmd.equals("newptr"))
                productFrame.newPrinter();
            else if (cmd.equals("newcfg"))
                productFrame.newConfigFile();
            else if (cmd.equals("newdnld"))
                productFrame.newDownloadFile();
            else if (cmd.equals("seledit"))
                printerDatabase.editSelection();
            else if (cmd.equals("exclude"))
                productFrame.toggleExclude();
            else if (cmd.equals("cut"))
                productFrame.cutSelection();
            else if (cmd.equals("copy"))
                productFrame.copySelection();
            else if (cmd.equals("append"))
                productFrame.pasteSelection();
            else if (cmd.equals("inspaste"))
                productFrame.insertSelection();
            else if (cmd.equals("delete"))
                productFrame.deleteSelection();
            else if (cmd.equals("statupdate"))
                productFrame.requestStatusUpdate(false, 0);
            else if (cmd.equals("collapse"))
                productFrame.collapseTree();
            else if (cmd.equals("expand"))
                productFrame.expandTree();
            else if (cmd.equals("oppanel"))
                productFrame.openOperatorPanel();
            else if (cmd.equals("infocap"))
                productFrame.openInfoCapture();
            else if (cmd.equals("cfgedit"))
                productFrame.openConfigEditor();
            else if (cmd.equals("cfgdnld"))
                productFrame.openConfigDownload();
            else if (cmd.equals("flashdnld"))
                productFrame.openFlashDownload();
            else if (cmd.equals("filemanager"))
                productFrame.openFileManager();
            else if (cmd.equals("cstmanager"))
                productFrame.openCustomManager();
            else if (cmd.equals("gpiomanager"))
                productFrame.openGpioManager();
            else if (cmd.equals("jobcap"))
                productFrame.openJobCapture();
            else if (cmd.equals("reboot"))
                productFrame.rebootPrinter();
            else if (cmd.equals("setpassword"))
                productFrame.setPassword();
            else if (cmd.equals("macro"))
                productFrame.openMacroEditor();
            else if (cmd.equals("about"))
                productFrame.showAbout();
            else if (cmd.equals("helpContents"))
                productFrame.showHelpContents();
            else if (cmd.equals("help"))
                productFrame.showAbout();
            else if (cmd.equals("bvfy"))
                productFrame.openOdvFrame();
            else if (cmd.equals("snmpbrowse"))
                productFrame.openSnmpBrowser();
            else if (cmd.equals("upgradewizard"))
                productFrame.openUpgradeWizard();
            else if (cmd.equals("aboutupgrade"))
                productFrame.showUpgradePolicy();
            else if (cmd.equals("softupgradewizard"))
                productFrame.openSoftUpgradeWizard();
            else if (cmd.equals("aboutsoftupgrade"))
                productFrame.showUpgradeSummary();
            else if (cmd.equals("statusproperties"))
                productFrame.openStatusFrame();
            else if (cmd.equals("assignip"))
                productFrame.openAssignIp();
            else if (cmd.equals("wirelessprops"))
                productFrame.openWirelessProperties();
            else if (cmd.equals("wirelessbatch"))
                productFrame.openWirelessBatch();
            else if (cmd.equals("angledLines") || cmd.equals("horizLines") || cmd.equals("noLines"))
                productFrame.setTreeLineStyle(cmd);
            else if (cmd.equals("toolbar"))
                productFrame.changeToolbar();
            else if (cmd.equals("speed"))
                productFrame.openSpeedTest();
            else if (cmd.equals("odvquality"))
                productFrame.openOdvQuality();
            else if (cmd.equals("locate"))
                productFrame.toggleDiscovery();
            else if (cmd.equals("nicsetup"))
                productFrame.openNicSetup();
            else if (cmd.equals("ptrpanellock"))
                productFrame.openPanelLock();
            else
                System.out.println("No action defined yet for "+cmd);
        }
    } // MenuAction


    /**
     * Keeps a menu item's text and enabled state in step with its action
     */
    private class MenuItemBinder implements PropertyChangeListener {
        JMenuItem menuItem;
        /**
         * Bind the listener to a menu item
         *
         * @param mi menu item
         */
        MenuItemBinder(JMenuItem mi) {
            this.menuItem = mi;
        }

        /**
         * Copy name and enabled changes of the action to the menu item
         *
         * @param e Property change event
         */
        public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            // Only Name and enabled changes are copied to the menu item. Other action properties
            // are ignored.
            if (e.getPropertyName().equals("Name")) {
                String text = (String) e.getNewValue();
                menuItem.setText(text);
            } else if (prop.equals("enabled")) {
                Boolean enabledState = (Boolean) e.getNewValue();
                menuItem.setEnabled(enabledState.booleanValue());
            }
        } // propertyChange
    } // MenuItemBinder

}
