/*
 * Builds and runs the main application window: the constructor reads the launcher's product and
 * OEM types, loads optional properties, the message bundle and the gzip-serialized preferences,
 * opens the printer database, builds menus and toolbar from resource keys, shows the window and
 * then starts the network servers. Menu and toolbar commands are ProductAction objects whose NAME
 * key is dispatched to methods of the frame. Printer-specific commands run on a
 * PrinterActionThread, which waits for busy dialogs, opens a session and then calls
 * openPrinterFrame, changePassword or changeMenuLock. Printer events arrive through the Observer
 * callback and are turned by handleStatusEvent into showStatus calls, which write to the log pane,
 * the error log and the status bar. The static instance, database, preferences, messages and
 * launcher fields are set during construction and read by the static getters, so a second frame
 * would replace them.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.cfg.ConfigEditorFrame;
import com.dalvivik.pma.cfg.NicSetupDialog;
import com.dalvivik.pma.components.AssignIpDialog;
import com.dalvivik.pma.components.BaseDialog;
import com.dalvivik.pma.components.CustomToolbarDialog;
import com.dalvivik.pma.components.DebuggerDialog;
import com.dalvivik.pma.components.ErrorLog;
import com.dalvivik.pma.components.ExternalDebuggerDialog;
import com.dalvivik.pma.components.FileManagerFrame;
import com.dalvivik.pma.components.HttpServer;
import com.dalvivik.pma.components.InfoCaptureDialog;
import com.dalvivik.pma.components.JobCaptureDialog;
import com.dalvivik.pma.components.PasswordDialog;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.SnmpBrowser;
import com.dalvivik.pma.components.SnmpTrapServer;
import com.dalvivik.pma.components.SoftUpgradeFrame;
import com.dalvivik.pma.components.StatusPropertiesDialog;
import com.dalvivik.pma.components.TrapReceiver;
import com.dalvivik.pma.components.WirelessBatchDialog;
import com.dalvivik.pma.components.XmlServer;
import com.dalvivik.pma.gui.HelpFrame;
import com.dalvivik.pma.gui.WindowUtils;
import com.dalvivik.pma.macro.MacroFrame;
import com.dalvivik.pma.monitor.OdvQualityFrame;
import com.dalvivik.pma.monitor.SpeedMonitorFrame;
import com.dalvivik.pma.oppanel.OpPanelFrame;
import com.dalvivik.pma.printerdb.ConfigDownloadFrame;
import com.dalvivik.pma.printerdb.CustomSettingsFrame;
import com.dalvivik.pma.printerdb.GpioManagerFrame;
import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.printerdb.PrinterListModel;
import com.dalvivik.pma.printerdb.PrinterObservable;
import com.dalvivik.pma.printerdb.PrinterPropertiesPanel;
import com.dalvivik.pma.printerdb.PrinterTree;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.printerdb.PrinterTreeControl;
import com.dalvivik.pma.settings.ComponentContext;
import com.dalvivik.pma.settings.FrameMediator;
import com.dalvivik.pma.settings.PrinterNode;
import com.dalvivik.pma.settings.PrinterSession;
import com.dalvivik.pma.settings.events.PrinterEvent;
import com.dalvivik.pma.status.StatusMessages;
import com.dalvivik.pma.update.UpdateFrame;
import com.dalvivik.pma.update.UpgradeWizard;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.HelpSystem;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.viewer.PglViewer;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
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
 * The constructor stores itself in the static instance field and replaces the static database,
 * preferences and launcher, so every static getter reflects whichever frame was constructed last.
 */
public class ProductFrame extends JFrame implements FrameMediator, PrinterTreeConstants, Observer {
    /**
     * Assigned as the very first constructor step, so it already refers to this frame while the
     * rest of construction is still running.
     */
    public static ProductFrame instance;
    /**
     * Taken from the PM_HOME system property, falling back to user.dir; it is the directory for
     * the pm.pro property file and for the default ppm.ini preferences file.
     */
    public static String  homeDir;

    /**
     * Created in the constructor, before the menus are built; if the resource bundle is missing
     * the process exits with status 1. Every menu, toolbar, status and dialog text in this class
     * is looked up through it.
     */
    public static MessageBundle messages = null;

    Hashtable               cache = new Hashtable();

    /**
     * getSupportedOemTypes returns this array itself rather than a copy.
     */
    public static final int[] supportedOemTypes = {2,3,4,5,6};

    static int counter = 0;

    /**
     * Escalation counter for showOdvLimitWarning: 0 selects the first warning, 1 the one-minute
     * warning and 2 or more the closing message. It is static, and only resetOdvWarning sets it
     * back to 0.
     */
    private static int odvWarningLevel = 0; // number of ODV limit warnings shown so far
    /**
     * Set only when the SYSTEM_OUT property names a file; exitApplication closes it just before
     * System.exit so buffered output reaches the file.
     */
    private PrintStream logStream = null;

    /**
     * Value of preferences.indexCustomToolbarProductFrame meaning that the default toolbar key is
     * used instead of an index into preferences.customToolbars.
     */
    public static final int noCustomToolbar = 99999;

    // XML server
    public     XmlServer      xmlServer = null;

    // HTTP server
    protected HttpServer httpServer = null;

    /**
     * SNMP trap server
     *
     */
    public static SnmpTrapServer             snmpTrapServer   = null;
    /**
     * Set by the editing methods and newDatabase, cleared by a successful save or by answering No
     * in confirmSaveFirst; it decides whether new, open and exit ask to save first.
     */
    protected boolean                     modified   = false;
    /**
     * Replaced as a whole by openPreferences and written back to the ini file by savePreferences.
     */
    public static ProductPreferences      preferences = null;
    /**
     * Cloned from the launcher so later changes to the launcher's vector do not affect it; its
     * first element becomes oemType.
     */
    protected Vector                      productTypes;
    /**
     * Set once in the constructor from the first product type; it selects the OemType property,
     * the menu bar key and the toolbar keys.
     */
    public static         int             oemType = 0;
    protected String                      title;
    /**
     * Path of the gzip-compressed, serialized ProductPreferences; taken from the PMAINI entry of
     * the constructor properties, else homeDir plus ppm.ini.
     */
    protected String                      iniFile;
    /**
     * Created in the constructor before the preferences are read, so both branches of the
     * preference check can load or create a tree.
     */
    protected static PrinterDataBase      database = null;
    /**
     * Tool windows created on demand and reused while their field is non-null; exitApplication
     * shuts down the ones that still exist.
     */
    protected CustomSettingsFrame  customFrame = null;
    protected GpioManagerFrame gpioFrame = null;
    protected FileManagerFrame uploadFrame = null;
    protected MacroFrame         macroFrame = null;
    public    ConfigEditorFrame        configFrame = null;
    public    StatusPropertiesDialog   statusDialog = null;
    public    UpdateFrame                 updateFrame = null;
    public    UpgradeWizard     updateDialog = null;
    public    SoftUpgradeFrame            upgradeFrame = null;
    /**
     * Holds either an OdvPrintersFrame or a BarcodeVerifyFrame, depending on the product type seen
     * by openOdvFrame; a closed frame is dropped and rebuilt on the next open.
     */
    public    com.dalvivik.pma.bvfy.OdvFrame                 odvFrame = null;
    protected JScrollPane                 treeScroll = null;
    /**
     * Static so that the static appendLog can write to it even before a frame exists; it is placed
     * in the lower half of the split pane.
     */
    protected static  JEditorPane   logPane = new JEditorPane();
    protected JLabel                      statusLabel = new JLabel(" ");
    /**
     * Lit by startPolling and greyed out again by StatusClearTask once the polling deadline has
     * passed.
     */
    protected JLabel                      pollingLabel = new JLabel("");
    /**
     * Daemon timer created on the first startPolling call; it never keeps the process alive on its
     * own.
     */
    protected java.util.Timer              pollTimer = null;
    /**
     * Wall-clock time in milliseconds after which StatusClearTask may grey out the polling
     * indicator; each startPolling call moves it one second ahead.
     */
    protected long                        pollDeadline = 0L;
    /**
     * Static so that the static getProductType can reach it; set in the constructor.
     */
    protected static ProductLauncher             launcher;
    public    JToolBar                    toolBar;
    /**
     * Chosen in buildMenusAndToolbar together with allToolbarKey; changeToolbar passes both keys
     * to CustomToolbarDialog.
     */
    private   String                      defaultToolbarKey;
    private   String                      allToolbarKey;

    /**
     * Swing timer, so its handler runs on the event dispatch thread; showStatus overrides the
     * initial delay each time, and the handler stops the timer so it clears the label once per
     * restart instead of repeating every 4000 ms.
     */
    private Timer statusResetTimer = new Timer(
            4000,
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    statusLabel.setText(" ");
                    statusLevel = STATUS_NONE;
                    statusResetTimer.stop();
                }
            }
    );

    /**
     * Status levels kept in statusLevel: an error level persists until a later non-error
     * showStatus call, because the error branch stops the reset timer that would otherwise clear
     * it.
     */
    static final int STATUS_NONE = 0;
    static final int STATUS_TRANSIENT = 1;
    static final int STATUS_ERROR = 2;
    /**
     * While this is STATUS_ERROR, setTransientStatus leaves the label unchanged.
     */
    private       int   statusLevel      = STATUS_NONE;

    // Error log used to report download errors in a log file
    private ErrorLog errorLog;
    /**
     * Starts at 6 and is overwritten with the launcher's product type at the start of
     * buildMenusAndToolbar.
     */
    private int productType = 6;

    /**
     * Creates the frame
     *
     */
    public ProductFrame(ProductLauncher launch, Properties props) {
        // The construction order matters: properties and output redirection come before the
        // message bundle, the bundle before any dialog, the database before the preferences, and
        // the menus before the window is shown.
        instance = this;
        launcher = launch;
        // Must be set before the property file path and the default ini path are built from it.
        homeDir = System.getProperty("PM_HOME", System.getProperty("user.dir"));

        // Get all supported product types from the launcher
        productTypes = (Vector)launch.getProductTypes().clone();

        // Get the loaded OEM type
        oemType = getOemTypeFromFirst();
        // Only OEM types 1, 4 and 5 get their own name; every other value, including 0, is
        // published as standard.
        String oem = "standard";
        if (oemType == 1)   oem = "ibm";
        if (oemType == 4)   oem = "symbol";
        if (oemType == 5)   oem = "sato";
        // Published as a system property so that code elsewhere can read the OEM variant without a
        // reference to this frame.
        System.setProperty("OemType", oem);

        // set oem product name
        if      (launch.getProductType()==0) System.setProperty("OemProduct", "PNE");
        else if (launch.getProductType()==6) System.setProperty("OemProduct", "PNESUITE");
        else if (launch.getProductType()==7) System.setProperty("OemProduct", "PNESUITE_ADV");
        else if (launch.getProductType()==1) System.setProperty("OemProduct", "ATK");
        else if (launch.getProductType()==4) System.setProperty("OemProduct", "EPCDM");
        else if (launch.getProductType()==5) System.setProperty("OemProduct", "MYEPC");
        else                                                System.setProperty("OemProduct", "ODV");

        // read properties from file
        try {
            // For example, a homeDir of /opt/pm with no PpmPropFile property gives /opt/pm/pm.pro.
            String propFile = homeDir + System.getProperty("file.separator") + System.getProperty("PpmPropFile", "pm.pro");
            // The current system properties are the defaults of the new set, so keys missing from
            // the file still resolve to their old values after setProperties replaces the whole
            // set.
            Properties pmProps = new Properties(System.getProperties());
            pmProps.load(new BufferedInputStream(new FileInputStream(propFile)));
            System.setProperties(pmProps);
        }
        catch (IOException e) {}  // Ignore - property file not required

        // Redirection happens before the message bundle is loaded, so even the missing-resource
        // message lands in the SYSTEM_OUT file when one is set.
        redirectOutput();
        try {
            messages = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
        }
        catch (MissingResourceException mre) {
            System.out.println("Resource file not found"+mre);
            // No window has been shown yet at this point; without the bundle no menu or dialog
            // text could be looked up.
            System.exit(1);
        }
        // The splash is shown only when NOSPLASH is false in any letter case, which is the
        // default; any other value, such as true or yes, suppresses it.
        String showSplash = System.getProperty("NOSPLASH", "false");
        SplashWindow splash = null;
        if (showSplash.toLowerCase().equals("false")){
            splash = new SplashWindow(this, launch);
        }

        // Enabling window events makes processWindowEvent receive WINDOW_CLOSING, which is routed
        // to exitApplication.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        title = launch.getTitle();
        // The PMAINI key is read from the constructor's properties, not from the system properties
        // loaded above.
        iniFile = props.getProperty("PMAINI", homeDir+System.getProperty("file.separator")+"ppm.ini");
        database = new PrinterDataBase(this);

        try {
            // Null means the ini file is missing or could not be deserialized; in that case the
            // branch below writes fresh defaults over the ini file.
            preferences = loadPreferences();

            if (preferences == null) {
                // First run: defaults are saved immediately and a new database named by the
                // default pdbName is created and written, so both files exist on the next start.
                preferences = new ProductPreferences();
                savePreferences();
                database.newTree(preferences.pdbName);
                database.saveTree();
            }
            else {
                // The stored pdbName is used as a path as it stands, relative to the working
                // directory when it is not absolute.
                File curFile = new File(preferences.pdbName);

                if (curFile.exists()) {
                    boolean success =  database.loadTree(curFile);
                    if (!success) {
                        // A file that exists but fails to load is replaced in memory by an empty
                        // tree named new.pdb; the file on disk is left alone.
                        database.newTree("new.pdb");
                    }
                }
                else { // database file not found report error msg
                    // The frame is not yet visible here, so the dialog appears before the main
                    // window does.
                    JOptionPane.showMessageDialog(this, ProductFrame.messages.getMessage("prefDatabaseNotFound"), ProductFrame.messages.getTitle("fileError"), JOptionPane.ERROR_MESSAGE);
                    // continue with a blank database name
                    database.newTree("new.pdb");
                }
            }
            // Open Error log file and clear the contents before
            // proceeding with initializing  the ProductFrame
            errorLog = new ErrorLog("pmErrors.log");
            // The error log file pmErrors.log is deleted and recreated at each start, so it only
            // holds errors from the current run; showStatus appends error entries to it.
            try {
                errorLog.delete();
                errorLog.create();
            } catch (IOException e) {
                System.out.println("ProductFrame: Error log clear error: " + e);
            }

            // The XML server reads its port from a system property
            Properties pmProps = new Properties(System.getProperties());
            // The XML port is copied into the PpmXmlPort system property, again with the existing
            // system properties as defaults.
            pmProps.setProperty("PpmXmlPort", String.valueOf(preferences.xmlServerPort));
            System.setProperties(pmProps);

            // Needs the message bundle, the preferences and database.treeControl to be set up,
            // which the steps above ensure.
            buildMenusAndToolbar();

            centerWindow();
        } catch (Exception e) {
            // Any failure in loading preferences, opening the database or building menus is only
            // printed; construction continues and the window is still shown, possibly without
            // menus.
            e.printStackTrace();
        }

        // Runs once at start-up and only prints a console warning.
        checkByteEncoding();

        validate();
        setVisible(true);
        // The splash is raised again because showing the main window just placed that window in
        // front.
        if (splash != null) splash.toFront();
        // PClosure4 is started as a separate thread with the splash, which may be null when
        // NOSPLASH suppressed it.
        startSplash(splash, this);
        // Must be called after the main window is shown.
        initServers();
        // The ODV frame opens at start-up only when the odvCollectionEnabled preference is set.
        startOdvIfEnabled();
    }

    // Checks that every byte value survives a round trip through a String
    void checkByteEncoding() {
        // Each of the 256 byte values is turned into a one-byte String with the platform default
        // charset and back; a mismatch in the first byte counts as an error.
        byte[] bb  = new byte[1];
        byte[] bb2 = new byte[1];
        int errs = 0;
        // For example, under UTF-8 the lone byte 0x80 decodes to the replacement character, which
        // encodes as three bytes starting with 0xEF, so that value is counted.
        for (int i=0; i<256; i++) {
           bb[0] = (byte) i;
           String s = new String(bb);
           bb2 = s.getBytes();
           if (bb[0] != bb2[0]) {
               errs++;
           }
        }
        if (errs != 0) {
            System.out.println("Warning: Not all 256 byte values can be encoded in a string!");
        }
    }

    void redirectOutput() {
        // An empty or missing SYSTEM_OUT property leaves standard output and error unchanged.
        String sysOutPath = System.getProperty("SYSTEM_OUT","" );
        if(sysOutPath.length()>0) {
            try {
                // The PrintStream is created without auto-flush, so text reaches the file as the
                // buffer fills or when exitApplication closes the stream.
                logStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(sysOutPath)));
                // Standard output and standard error share the same stream, so their lines are
                // interleaved in one file.
                System.setOut(logStream);
                System.setErr(logStream);
            } catch (IOException e1) {
                // Printed to the original console, because setOut has not yet been called when the
                // file cannot be opened.
                System.out.println("Cannot redirect System out and err to file '"+sysOutPath+"'");
            }
        }
    }

    public void resetOdvWarning() {
        // The next showOdvLimitWarning call starts again with the first warning.
        odvWarningLevel = 0;
    }

    void initServers() {
        // The busy cursor covers server creation, which can take noticeable time.
        setBusyCursor(true);
        // Created only when enabled and not yet present; if the constructor throws, the error is
        // printed and the field stays null, so a later call retries.
        if ((preferences.httpServerEnabled) && (httpServer==null)) {
            try {
                httpServer=new HttpServer(preferences.httpServerPort);
            } catch (Exception ex) {
                System.out.println("Error: "+ex);
            }
        }
        // Reads its port from preferences; the constructor also copied it into the PpmXmlPort
        // system property.
        if ((preferences.xmlServerEnabled) && (xmlServer==null)) {
            xmlServer = new XmlServer(preferences.xmlServerPort, this);
        }
        // The trap server is created exactly once and is never left null here: when trap reception
        // is disabled it is still built, with port 0 instead of the configured port, because
        // runDiscovery and locatePrinters call it unconditionally.
        if (snmpTrapServer == null) {
            if (preferences.snmpTrapServerEnabled) {
                snmpTrapServer  = new SnmpTrapServer(this, preferences.snmpTrapServerPort);
            } else {
                int port = 0;
                snmpTrapServer  = new SnmpTrapServer(this, port);
            }
        }
        // Runs after the servers start, at the end of start-up.
        scheduleLeaseCheck();
        setBusyCursor(false);
    }

    void scheduleLeaseCheck() {
        // PClosure2 is scheduled only when the launcher has an expiration date that is already
        // earlier than now; it first runs 10 seconds later and then every 30 seconds.
        if (  (launcher.expirationDate != null) &&
                (launcher.expirationDate.getTime() < new Date().getTime()) ) {
            // A new, non-daemon java.util.Timer is created for the task, so its thread keeps
            // running until the process exits.
            new java.util.Timer().schedule(
                    new PClosure2(this), 10*1000, 30*1000 );
        }
    }

    public void showOdvLimitWarning(int ddvSeatCount, int maxSeats, boolean appBroken) {
        // When appBroken is true a dialog appears and the application exits only while the level
        // is still 0; on later calls nothing is shown, but the level still rises below.
        if (appBroken) { //verify ODV Auth file
            if (odvWarningLevel == 0) {
                JOptionPane.showMessageDialog(null, "Your program file system has been corrupted and the program is shutting down.\n Please uninstall your program and then reinstall it to correct the problem.", "Program Authorization Information Missing", JOptionPane.ERROR_MESSAGE);
                exitApplication(); // shut down
            }
        }
        else if (odvWarningLevel == 0) {
            // First call: for example 12 designated printers with a maximum of 10 gives a message
            // naming 12 and asking for a reduction to 10.
            String msg = "The number of printers you have designated for ODV capture are " + Integer.toString(ddvSeatCount) + "." + "\n"
            + "Please reduce your number " + "of printers in the Data Validation Printer List window" + " to " + Integer.toString(maxSeats) + ".\n"
            + "If this number is not reduced in 2 minutes the program will exit!";
            JOptionPane.showMessageDialog(null, msg, "ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
        }
        else if (odvWarningLevel == 1) {
            // Second call gives the one-minute notice.
            String msg = "This program will close in one minute.\n" + "Please reduce your number of printers "
            + "in the Data Validation Printer List window" + " to " + Integer.toString(maxSeats) + ".\n";
            JOptionPane.showMessageDialog(null, msg, "ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
        }
        else if (odvWarningLevel >= 2) {
            // Third and every later call shows the closing message and then tries to exit.
            JOptionPane.showMessageDialog(null, "Closing now!\n"
                    + "Call Vendorco for more information on increasing your number \n"
                    + "of available ODV printer capture seats.", "ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
            // exitApplication returns without exiting when an upload is running or the save prompt
            // is cancelled; the level then keeps rising and the next call tries again.
            exitApplication(); // shut down
        }  // endif on warning times

        // Incremented after every call, whatever branch ran, so the escalation follows the number
        // of calls rather than the time between them: three calls give the warning, the one-minute
        // notice and then the exit.
        odvWarningLevel++;
    }

    public void scheduleRefresh() {
        // Each call creates another non-daemon timer that runs PClosure3 after 10 seconds and
        // every 30 seconds after that, so repeated calls add timers rather than replacing one.
        new java.util.Timer().schedule(
                new PClosure3(this), 10*1000, 30*1000 );
    }
    /**
     * Stops the SNMP trap server
     *
     */
    void stopDiscovery() {
        // Stops trap reception and discovery; it is part of the shutdown sequence in
        // exitApplication.
        if (snmpTrapServer!=null) snmpTrapServer.stop();
    }

    /**
     * Used to start the splash screen & bring up ProductFrame
     *
     */
    void startSplash(SplashWindow mafSplash, Component openWin){
        // Runs PClosure4 on its own thread with the splash window and the window to open.
        new PClosure4(this, mafSplash, openWin).start();
    }

    void startOdvIfEnabled() {
        // Called at the end of the constructor, after the servers are started.
        if (preferences.odvCollectionEnabled) openOdvFrame();
    }
    void stopHook() {
    }


    public static int getProductType() {
        // Delegates to the static launcher, which the constructor sets.
        return launcher.getProductType();
    }

    public static PrinterDataBase getDatabase() {
        return database;
    }

    public static ProductPreferences getPreferences() {
        return preferences;
    }

    protected void centerWindow() {
        // Screens at least 750 pixels wide get a fixed 775 by 500 window; narrower screens get the
        // whole screen size.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        if (screen.width >= 750)  {
            setSize(775, 500);
        }
        else {
            // Smaller screens use the whole screen.
            setSize(screen.width, screen.height);
        }
        // The size is read back from the frame, so the centring uses the size actually applied.
        Dimension frameSize = getSize();

        // For example, a 1920 by 1080 screen places the 775 by 500 window at x 572 and y 290.
        setLocation(  (screen.width - frameSize.width) / 2,
                (screen.height - frameSize.height) / 2  );
    }

//  ******************************** Menu and Toolbar Building ********************************

    /**
     * Defines the main menus and main toolbar
     *
     */
    private void buildMenusAndToolbar() throws Exception {
        // The content pane gets a BorderLayout: toolbar at the north, the split pane of tree and
        // log in the centre, and the status panel at the south.
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        setTitle(title);

        // Create the actions
        String[] buttons;
        // The product type selects one of three action lists: type 7, type 1, or every other type.
        productType = getProductType();
        if (productType == 7) {
            // The type 7 list has autoid and advgpiomanager but no bvfy, gpiomanager, alertsetup,
            // epcdsetup or epcduHelp.
            buttons = new String[]{"new","open","save","saveas",
                    "prefs", "exit", "newfdr", "newptr", "newcfg","newdnld",
                    "seledit","exclude","cut","copy","append",
                    "inspaste","delete","statupdate",
                    "angledLines","horizLines","noLines",
                    "collapse","expand","toolbar", "oppanel",
                    "infocap", "cfgedit", "cfgdnld","flashdnld",
                    "filemanager", "cstmanager", "advgpiomanager", "jobcap",
                    "profiler","reboot", "enablerpm", "setpassword", "macro", "help",
                    "helpPDF", "maintain", "connect",
                    "runapps", "demotutor", "about", "helpContents", "autoid",
                    "snmpbrowse", "statusproperties", "assignip", "speed",
                    "odvquality", "locate", "nicsetup", "upgradewizard", "aboutupgrade",
                    "softupgradewizard", "wirelessprops", "aboutsoftupgrade", "wirelessbatch", "ptrpanellock"};
        } else if (productType != 1) {
            // The list for every type other than 1 and 7 is the only one that adds alertsetup,
            // epcdsetup and epcduHelp.
            buttons = new String[] {"new","open","save","saveas",
                    "prefs","exit","newfdr","newptr", "newcfg",
                    "newdnld","seledit", "exclude",
                    "cut", "copy", "append", "inspaste", "delete",
                    "statupdate", "angledLines", "horizLines", "noLines",
                    "collapse", "expand",
                    "toolbar", "oppanel", "infocap",
                    "cfgedit", "cfgdnld", "flashdnld", "filemanager",  "jobcap",
                    "profiler","cstmanager", "gpiomanager", "reboot", "enablerpm", "setpassword",
                    "macro",  "help",
                    "helpPDF", "maintain",
                    "connect", "runapps", "demotutor", "about", "helpContents",
                    "bvfy", "snmpbrowse", "statusproperties", "assignip", "speed",
                    "odvquality", "locate", "nicsetup", "upgradewizard", "aboutupgrade",
                    "softupgradewizard", "wirelessprops", "aboutsoftupgrade", "wirelessbatch", "ptrpanellock",
                    "alertsetup",
                    "epcdsetup", "epcduHelp"
                    };
        } else {
            // The type 1 list has the same keys as the general list except the final three.
            buttons = new String[] {"new","open","save","saveas",
                    "prefs","exit","newfdr","newptr", "newcfg",
                    "newdnld","seledit", "exclude",
                    "cut", "copy", "append", "inspaste", "delete",
                    "statupdate", "angledLines", "horizLines", "noLines",
                    "collapse", "expand",
                    "toolbar", "oppanel", "infocap",
                    "cfgedit", "cfgdnld", "flashdnld", "filemanager", "cstmanager",
                    "gpiomanager", "jobcap", "profiler", "reboot", "enablerpm", "setpassword",
                    "macro",  "help",
                    "helpPDF", "maintain",
                    "connect", "runapps", "demotutor", "about", "helpContents",
                    "bvfy", "snmpbrowse", "statusproperties", "assignip", "speed",
                    "odvquality", "locate", "nicsetup", "upgradewizard", "aboutupgrade",
                    "softupgradewizard", "wirelessprops", "aboutsoftupgrade", "wirelessbatch", "ptrpanellock"
                    };
        }

        // Each key becomes a ProductAction registered in the message bundle under its NAME, which
        // is the key itself; the menus and toolbars built below look actions up by these keys.
        for (int counter = 0; counter < buttons.length; counter++)
        {
            // For product type 3 no odvquality action is registered at all.
            if (buttons[counter].equals("odvquality") && (productType == 3) ) continue;
            AbstractAction action = new ProductAction(this, this, buttons[counter]);
            // The NAME value passed to the AbstractAction constructor is the key, so this
            // registers the action under that key.
            messages.putAction(action.getValue(action.NAME), action);
        }

        // Build the default scroll panes.
        treeScroll = new JScrollPane(database.treeControl);

        //Create a split pane and add the scroll panes to it
        JSplitPane sp = new JSplitPane
                ( JSplitPane.VERTICAL_SPLIT,
                        treeScroll,
                        new JScrollPane(logPane)
                );
        // Add the split pane to the frame
        contentPane.add(sp,BorderLayout.CENTER);

        // The log pane starts with a header line taken from the bundle.
        appendLog(messages.getString("statusAndErrorLog") + "\n");
        logPane.setEditable(false);
        // The divider starts 300 pixels from the top, giving the tree the upper part of the
        // window.
        sp.setDividerLocation(300);

        // This initial value is always overwritten by one of the switches below.
        String menuBar = "menubarmaint";

        sp.setOneTouchExpandable(true);
        contentPane.add(createStatusPanel(),BorderLayout.SOUTH);

        String toolBarKey = "";

        // Every product type except 1 uses these menus; type 1 uses the maintenance menus in the
        // else branch.
        if (productType!=1) {
            // OEM types other than 0, 1, 4 and 5, such as 2 or 3, fall to the default and get the
            // same basic menu bar as type 0 without the product overrides.
            switch (oemType) {
                case  0:        menuBar = "menubarpnebasic";
                    if (productType==5) menuBar = "menubarepcdutil";
                    if (productType==7) menuBar = "menubarpneadv";
                    break;
                case 1:          menuBar = "menubarpmuadmin"; break;
                case 4:          menuBar = "menubarsymadmin"; break;
                case 5:          menuBar = "menubarsatoadmin"; break;
                default:         menuBar = "menubarpnebasic"; break;
            }
            // The bar is built from the chosen resource key; the actions registered above are
            // looked up by their keys while it is built.
            setJMenuBar(messages.createMenuBar(menuBar));
            // The product type takes precedence over the OEM type: types 5 and 7 get their own
            // toolbar keys even when the OEM type is 5.
            if (productType==5) {
                defaultToolbarKey = "toolbarepcdutildef";
                allToolbarKey = "toolbarepcdutilall";
            } else if (productType==7) {
                defaultToolbarKey = "toolbarpneadvdef";
                allToolbarKey = "toolbarpneadvall";
            } else if (oemType==5) {
                defaultToolbarKey = "toolbarsatodef";
                allToolbarKey = "toolbarsatoall";
            } else {
                defaultToolbarKey = "toolbarpnesuitedef";
                allToolbarKey =  "toolbarpnesuiteall";
            }

            // A custom toolbar is used when the stored index is not the sentinel; the index
            // selects a StringBuffer in preferences.customToolbars.
            if (preferences.indexCustomToolbarProductFrame==noCustomToolbar) {
                toolBar = messages.createToolBar(defaultToolbarKey);
            } else {
                toolBar = messages.createCustomToolBar((StringBuffer)preferences.customToolbars.elementAt(preferences.indexCustomToolbarProductFrame));
            }

        }  else { //create maintenance toolbar
            // Maintenance branch for product type 1, with its own menu bar per OEM type.
            switch (oemType) {
                case  0:        menuBar = "menubarmaint"; break;
                case 1:         menuBar = "menubarpmumaint"; break;
                case 4:         menuBar = "menubarsymmaint"; break;
                case 5:         menuBar = "menubarsatomaint"; break;
                default:        menuBar = "menubarmaint"; break;
            }
            setJMenuBar(messages.createMenuBar(menuBar));

            // Starts from the maintenance keys; OEM types 5 and 1 override both keys below.
            defaultToolbarKey = "toolbarmaintdef";
            allToolbarKey =  "toolbarmaintall";

            if(oemType==5) {
                defaultToolbarKey = "toolbarsatomaintdef";
                allToolbarKey =  "toolbarsatomaintall";
            }//if

            if(oemType==1) {
                defaultToolbarKey = "toolbarpmumaintdef";
                allToolbarKey =  "toolbarpmumaintall";
            }//if

            // Same sentinel rule as the non-maintenance branch.
            if (preferences.indexCustomToolbarProductFrame==noCustomToolbar) {
                toolBar = messages.createToolBar(defaultToolbarKey);
            } else {
                toolBar = messages.createCustomToolBar((StringBuffer)preferences.customToolbars.elementAt(preferences.indexCustomToolbarProductFrame));
            }
        }

        // EPC data branding for the 'bvfy' function
        if (productType==4) {
            String iLbl = "";
            // For product type 4 the bvfy toolbar button gets the bvfyEPCData resource and the
            // bvfy menu item is renamed to the epcdmgr text.
            String iLabel = messages.getString("epcdmgr");

            messages.updateToolBarButton(toolBar,
                    "bvfy", messages.getResourceValue("bvfyEPCData"));
            JMenuItem mItem = messages.getMenuItem("bvfy");
            // The menu bar may have no bvfy item, so a null item is skipped.
            if (mItem!=null)mItem.setText(iLabel);
        }


        // Types 6 and 7 get a grey toolbar; both branches place the toolbar at the north.
        if (productType==6 || productType==7) {
            toolBar.setBackground(Color.GRAY);
            // Add the toolbar to the frame
            contentPane.add(toolBar,BorderLayout.NORTH);
        } else {
            contentPane.add(toolBar,BorderLayout.NORTH);
        }


    }  // End of buildMenusAndToolbar

    /**
     * Create the panel containing the status bar shown in the
     * bottom sub-frame
     *
     *
     */
    private JPanel createStatusPanel() {
        // The status label fills the panel and the polling icon sits at its east edge.
        statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        JPanel pollingPanel = new JPanel();
        pollingLabel.setIcon(messages.getIcon("statupdate"));
        // The indicator starts greyed out until startPolling lights it.
        pollingLabel.setEnabled(false);
        pollingLabel.setToolTipText(messages.getString("pollingIndicator"));
        pollingPanel.add(pollingLabel);
        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.add(statusLabel, BorderLayout.CENTER);
        statusPanel.add(pollingPanel,BorderLayout.EAST);
        return statusPanel;
    }

    /**
     * Indicates that polling is active. The polling indicator is
     * reset by the low priority StatusClearTask.
     *
     *
     */
    public void startPolling() {
        // The first call creates a daemon timer running StatusClearTask every second, starting one
        // second later; later calls reuse it.
        if (pollTimer == null) {
            pollTimer =
                    new java.util.Timer(true);

            pollTimer.schedule( new StatusClearTask(this), 1000, 1000 );
        }
        // Each call pushes the deadline one second ahead. For example, one call at time 0 sets the
        // deadline to 1000; the task at 1000 leaves the indicator lit because 1000 is not less
        // than 1000, and the task at 2000 greys it out.
        pollDeadline = new Date().getTime() + 1000L;
        pollingLabel.setEnabled(true);
    }

    /**
     * Adds text to the log pane
     *
     * @param text the text to append to the log pane
     *
     */
    public static void appendLog(String text) {
        // Static, so it works before any frame exists, because logPane is created when the class
        // loads.
        Document doc = logPane.getDocument();
        if (doc!= null) {
            try {
                // Text is always appended at the end; a BadLocationException is ignored and the
                // text is lost.
                doc.insertString(doc.getLength(), text, null);
                // Moving the caret to the end makes the scroll pane follow the newest text.
                logPane.setCaretPosition(doc.getLength());
            } catch (BadLocationException e) { }
        }
    }

    /**
     * Sets the tree control for the application
     *
     * @param treeControl the PrinterTreeControl to display in the tree pane
     *
     */
    public void setTreeControl(PrinterTreeControl treeControl) {
        // The database is bound to the control before it is stored, so the control is usable once
        // it is displayed.
        treeControl.setDatabase(database);
        database.treeControl = treeControl;
        // Before buildMenusAndToolbar runs, treeScroll is null; that method then builds its scroll
        // pane from database.treeControl, so the control is still shown.
        if (treeScroll!=null) treeScroll.setViewportView(database.treeControl);
    }

    protected PropertyChangeListener createMenuListener(JMenuItem menuItem) {
        return new MenuItemListener(menuItem);
    }

    protected String[] splitWords(String key) {
        // Splits on the default StringTokenizer delimiters (space, tab, newline, carriage return
        // and form feed); for example "new open  save" gives three words, and an empty or blank
        // key gives an empty array.
        Vector words = new Vector();
        StringTokenizer st = new StringTokenizer(key);
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            words.addElement(token);
        }
        String[] result = new String[words.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) words.elementAt(i);
        }
        return result;
    }

    /**
     * Logs a message and optionally shows its first line in the status bar
     *
     * @param the1   the source of the message
     * @param the2   an array of strings that are logged; the first one is shown in the status bar
     * @param show   if true, the status bar is updated
     * @param isError if true, the message is logged as an error
     * @param updateLoopDelay seconds until the status bar is cleared, 0 for no clearing
     */
    public void showStatus(final String the1, String[] the2,
                           boolean show, boolean isError, int updateLoopDelay) {
        // Errors stop the reset timer and set the error level, so the error text stays until a
        // later non-error call.
        String theStatusStr;
        if (isError) {
            statusResetTimer.stop();
            theStatusStr = messages.getString("error");
            statusLevel = STATUS_ERROR;
        }
        else {
            // A delay of 0 stops the timer and clears the level, leaving the label text in place
            // until something else changes it.
            if (updateLoopDelay == 0) { // No change to expiration
                statusResetTimer.stop();
                statusLevel = STATUS_NONE;
            }
            else {
                // The delay is given in seconds and turned into milliseconds; for example 5 gives
                // 5000, and the timer handler clears the label five seconds after this call.
                statusResetTimer.setInitialDelay(
                        updateLoopDelay * 1000);
                // int:secs -> milsecs
                statusLevel = STATUS_TRANSIENT;
                statusResetTimer.restart();
            }
            theStatusStr = messages.getString("status");
        }
        // The entry has the form "<word>: <the1>: (<date>) " followed by each element of the2 with
        // a newline, so the first element shares the header line and the rest each get their own.
        String logText =  theStatusStr + ": " + the1
        + ": " + "("+  new Date().toString() + ") ";
        for (int i = 0; i < the2.length; i++) {
            logText += the2[i] + "\n";
        }

        // Every call is logged, whether or not the status bar is updated.
        appendLog(logText);

        if (isError) {
            try {
                // Error entries are also written to the error log file, preceded by a blank line;
                // a write failure is only printed.
                errorLog.write("\n"+logText);
            } catch (IOException e) {
                System.out.println("Unable to write to error file, downloadErrors.log");
            }
        }

        if (show) {
            // Only the first element of the2 is shown, so the array must have at least one element
            // when show is true.
            statusLabel.setText(theStatusStr + ": " + the2[0]);
        }
    }

    /**
     * Change status text.
     * Should be called on main Swing event dispatch thread/
     */
    public void setStatusText(String statusText) {
        // Ignores the status level and leaves the reset timer as it is, so it can overwrite an
        // error text, and a running timer still clears the label later.
        statusLabel.setText(statusText);
    }

    /**
     * Change status text unless an error is shown.
     * Should be called on main Swing event dispatch thread/
     */
    public void setTransientStatus(String statusText, int seconden) {

        // An error stays visible until a non-error showStatus call replaces it.
        if (statusLevel == STATUS_ERROR) return;

        statusLabel.setText(statusText);
        // A positive value restarts the reset timer with that initial delay and marks the text as
        // transient; zero or less leaves the timer and the level unchanged.
        if (seconden > 0) {
            statusResetTimer.setInitialDelay(seconden);
            statusLevel = STATUS_TRANSIENT;
            statusResetTimer.restart();
        }
    }

    public int getOemTypeFromFirst() {
        // The first element must be an Integer; an empty vector makes firstElement throw
        // NoSuchElementException.
        return ((Integer) productTypes.firstElement()).intValue();
    }

    public int getLeaseTime() {
        return preferences.leaseTime;
    }

    public Vector copyProductTypes() {
        // A shallow clone: the vector is new, the Integer elements are shared.
        return (Vector)productTypes.clone();
    }

    public int[] getProductTypesArray() {
        // For example, product types [2, 5] give the array {2, 5}.
        Vector pTypes = copyProductTypes();
        int[] re = new int[pTypes.size()];
        for (int i = 0; i < re.length; i++) {
            re[i] = ((Integer)pTypes.elementAt(i)).intValue();
        }
        return re;
    }

    public int[] getSupportedOemTypes() {
        // Returns the static array itself.
        return supportedOemTypes;
    }

    // **************************** FrameMediator interface *****************************

    /**
     * Indicate the database has been modified (and no longer
     * matches what is on the disk)
     *
     */
    public void markModified() {
        // Lets other windows flag unsaved changes so the save prompt appears on new, open or exit.
        modified = true;
    }

    /**
     * Attaches the selected printer, asking the user to select one
     * if the selection is not a printer.
     *
     * @param f  the Frame parented by the dialog, or null to parent
     *           the dialog to the ProductFrame
     */
    public PrinterNode mustAttachPrinter(JFrame f) {
        PrinterObservable printer = null;

        // A null parent falls back to this frame.
        if (f == null)
            f = this;

        // Returns null when the selection is not accepted or when attaching fails.
        if (database.mustBePrinterSelection(f))
            printer = database.mustAttachPrinterSelection();

        return printer;
    }

    /**
     * Asks the user to select a printer from the whole database
     * and attaches it.
     *
     * @param f  the Frame parented by the dialog, or null to parent
     *           the dialog to the ProductFrame
     */
    public PrinterNode selectPrinter(JFrame f) {
        PrinterNode selectedNode = null;
        String title = null;

        // A null parent falls back to this frame.
        if (f == null)
            f = this;

        // Every printer under the root is offered, and the first one is preselected.
        PrinterObservable[] nodes = database.getPrinters(database.getRoot());

        selectedNode = (PrinterNode)JOptionPane.showInputDialog
                (f,
                        messages.getMessage("selectPrinterToUse"),
                        messages.getTitle("question"),
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        nodes,
                        nodes[0]
                );

        // Cancelling gives null; otherwise the printer is attached again by name, so the caller
        // gets the node that attachPrinter returns rather than the list element.
        if (selectedNode != null) {
            selectedNode = database.attachPrinter(selectedNode.getPrinterName());
        }
        return selectedNode;
    }

    public boolean mustBePrinterSelection(JFrame f) {
        // Delegates to the database, which may show a dialog parented by f.
        return database.mustBePrinterSelection(f);
    }

    /**
     * @param printerName The name of the printer to attach
     * @return the attached printer
     */
    public PrinterNode attachPrinter(String printerName) {
        return database.attachPrinter(printerName);
    }

    // **************************** Preferences and Settings *****************************
    public ProductPreferences getPreferencesCopy() {
        // Returns the same object as the static preferences field, not a copy, so changes made
        // through it affect the shared preferences.
        return preferences;
    }

    public static TrapReceiver getSnmpTrapServer() {
        // Null until initServers has created the trap server; afterwards its receiver is returned.
        if (snmpTrapServer == null) return null;
        return snmpTrapServer.receiver;
    }

    /**
     * Reads the preferences from the ini file, or returns null
     * if there are none.
     */
    ProductPreferences loadPreferences() {
        // The file is read through a gzip stream and Java deserialization; a missing file returns
        // null without any message.
        ProductPreferences temp = null;

        if ((new File(iniFile)).exists()) {
            try{
                FileInputStream fis = new FileInputStream(iniFile);
                GZIPInputStream gis = new GZIPInputStream(fis);
                ObjectInputStream ois = new  ObjectInputStream(gis);
                temp = (ProductPreferences) ois.readObject();
                ois.close();
                // Fields that older saved preferences may lack are filled in with defaults: the
                // print module properties, the macro file name default.mcf and the language flags.
                if (temp.pmProps == null)
                    temp.pmProps = new PrintModuleProperties();
                if (temp.macroConfigFile == null)
                    temp.macroConfigFile = "default.mcf";
                if (temp.languagePrefs == null) {
                    // Nine language flags are created, with only index 0 set.
                    temp.languagePrefs =
                            new boolean[9];
                    // set English as initial default language
                    for (int i=0; i<temp.languagePrefs.length; i++) {
                        if (i==0) {
                            temp.languagePrefs[0] = true;
                        }
                        else {
                            temp.languagePrefs[i] = false;
                        }
                    }

                }

            } catch(Exception e) {
                // Any failure, such as a corrupt file or an incompatible class, is only printed;
                // when it happens before readObject returns, null is returned and the constructor
                // treats it as a first run, overwriting the ini file with defaults.
                System.out.println(e);
            }
        }

        return temp;
    }

    /**
     * Writes the preferences to the ini file.
     */
    void savePreferences() {
        try {
            // The whole ini file is rewritten each time.
            FileOutputStream fos = new FileOutputStream(iniFile);
            GZIPOutputStream gos = new GZIPOutputStream(fos);
            ObjectOutputStream oos = new ObjectOutputStream(gos);
            oos.writeObject(preferences);
            oos.flush();
            // Closing finishes the gzip stream; a file that was not closed would not be readable
            // by loadPreferences.
            oos.close();
        }
        catch(IOException ioe) { System.out.println(ioe); }
    }

    /**
     * Override processKeyEvent
     */
    public void processKeyEvent(KeyEvent evt) {

        // Only key presses are checked for shortcuts; releases and typed events go straight to the
        // default handling.
        if (evt.getID() == KeyEvent.KEY_PRESSED) {
            handleControlKey(evt);
        }
        // A shortcut that consumed the event keeps it from normal key processing.
        if (!evt.isConsumed()) {
            super.processKeyEvent(evt);
        }
    }

    /**
     * Handles the key events.
     *
     */
    public void handleControlKey(KeyEvent evt) {

        switch (evt.getKeyCode()) {
            case KeyEvent.VK_DELETE:
                // Delete needs no modifier; it removes the tree selection and marks the database
                // modified.
                deleteSelection();
                evt.consume();
                break;

            case KeyEvent.VK_D:
                if (evt.isControlDown()) {
                    // Ctrl+D runs the same path as the debugger command, on a PrinterActionThread
                    // with action 3.
                    openDebugDialog();
                    evt.consume();
                }
                break;

            case KeyEvent.VK_P:
                if (evt.isControlDown()) {
                    // Ctrl+P starts PClosure5 on its own thread.
                    new PClosure5(this).start();
                    evt.consume();
                };
                break;

            case KeyEvent.VK_V:
                if (evt.isControlDown()) {
                    // Ctrl+V does something only when the PGLVIEWER property is set to a value
                    // other than off.
                    openPglViewer();
                    evt.consume();
                }

        }
    }


//  ******************************** Printer Node Methods ********************************

    /** Reboots the selected printer after confirmation.
     */
    protected void rebootPrinter() {
        // Acts only when the selected node has type 2, the type code this class also uses for
        // printer selections; any other selection does nothing.
        PrinterTree tree = database.getSelection();

        if ( tree.getType() == 2) {
            PrinterNode printer = database.attachPrinter(
                    tree.getPrinterProperties().getName());

            // Confirmation comes before access and reservation, so cancelling leaves the printer
            // untouched.
            if (   JOptionPane.showConfirmDialog
                    (
                            this,
                            messages.getMessage("rebootPrinter"),
                            messages.getTitle("rebootPrinter"),
                            JOptionPane.OK_CANCEL_OPTION
                    )  != JOptionPane.OK_OPTION) {

                return;
            }

            // Without access the method stops silently.
            if (!printer.acquireAccess(this)) {
                return;
            }

            // If the reservation fails nothing happens and no message is shown.
            if (printer.reserve((Object)this)) {
                // Reboot the printer
                printer.reboot(this);
                // The reservation taken above is released once the reboot has been requested.
                printer.release((Object)this, 10);
            }
        }
    }

//  ******************************** Menu Action Methods ********************************

    void exitApplication() {
        // A running upload blocks the exit entirely, before any other window is shut down.
        if (uploadFrame!=null) {
            if (uploadFrame.isUploadInProgress()) {
                JOptionPane.showMessageDialog(this,
                        messages.getMessage("uploadInProgress"),
                        messages.getTitle("information"),
                        JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            uploadFrame.dispose();
        }
        // These windows are shut down before the save prompt, so they have already been shut down
        // even if the user cancels the prompt and the application keeps running.
        if (macroFrame!=null) macroFrame.shutdown();
        if (configFrame!=null)  configFrame.shutdown();
        if (customFrame!=null)  customFrame.shutdown();
        if (gpioFrame!=null)    gpioFrame.shutdown();
        if (odvFrame!=null)     closeOdvFrame();

        // False means there was nothing to save, the user answered No, or the save succeeded; only
        // then is the shutdown carried out.
        if (!confirmSaveFirst(true)) {
            setBusyCursor(true);
            // Open printers are closed before discovery is stopped.
            database.closeAllOpenPrinters();

            stopHook();
            stopDiscovery();

            // Exit normally
            setBusyCursor(false);
            // Closing the redirected stream flushes its buffer before the process ends.
            if (logStream!=null) logStream.close();
            System.exit(0);
        }


    }

    /**
     * Answer true if user either canceled or answered yes and the
     * printer database was unable to save.
     */
    boolean confirmSaveFirst(boolean cancelOption){
        // True means the caller must stop; an unmodified database returns false without any
        // dialog.
        boolean isHandled = false;
        if (modified) {
            // With cancelOption false only Yes and No are offered, but closing the dialog still
            // reaches the default case and returns true.
            int option = cancelOption ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
            switch (JOptionPane.showConfirmDialog(this,messages.getMessage("saveFirst"),messages.getTitle("saveFirst"),option)) {
                case JOptionPane.YES_OPTION:
                    // Yes always opens the Save As chooser; if the user cancels it, modified stays
                    // true and the caller stops.
                    saveDatabaseAs();
                    isHandled = modified;  // still modified if the save did not happen
                    break;
                case JOptionPane.NO_OPTION:
                    // No discards the changes by clearing the flag, so the caller continues.
                    modified = false;
                    return isHandled;
                case JOptionPane.CANCEL_OPTION:
                default:
                    // Cancel and a closed dialog both count as handled, so the caller stops.
                    isHandled = true;
            }
        }
        return isHandled;
    }

    public void setBusyCursor(boolean set) {
        // Type 0 is Cursor.DEFAULT_CURSOR, used when set is false.
        int cursorType = 0;
        if (set) cursorType  = Frame.WAIT_CURSOR;
        setCursor(new Cursor(cursorType));
    }

    void addFolder() {
        // Code 1 and the default name are passed to addChild; addConfigFile passes 0 and
        // addDownloadFile passes 3.
        database.addChild(1, messages.getString("newFolder"));
        modified = true;
    }

    void newPrinter() {
        database.newPrinter();
        modified = true;
    }

    void cutSelection() {
        database.cutSelection();
        modified = true;
    }

    void copySelection() {
        // Copying does not change the tree, so modified is left as it is.
        database.copySelection();
    }

    void pasteSelection(){
        database.pasteSelection();
        modified = true;

    }

    public void deleteSelection() {
        database.deleteSelection();
        modified = true;
    }

    void toggleActive() {
        database.toggleActive();
        modified = true;
    }

    /**
     * Opens the UpdateFrame for the selected printers.
     *
     */
    void openFirmwareDownload() {

        // Does nothing, not even bring the window forward, while an update frame already exists.
        if (updateFrame == null) {
            Vector v = new Vector();
            // At least one type-2 selection is required; otherwise an error dialog is shown.
            if (database.getSelections(2).size() > 0) {
                updateFrame =
                        new UpdateFrame(this);

                // If open fails the frame is disposed and the field cleared, so the next call
                // tries again.
                if (updateFrame.open(database)) {
                    updateFrame.setVisible(true);
                }
                else {
                    updateFrame.dispose();
                    updateFrame = null;
                }
            }
            else {
                // No printers
                JOptionPane.showMessageDialog
                        (
                                this,
                                messages.getMessage("selectPtrsFileDownload"),
                                messages.getTitle("selectionError"),
                                JOptionPane.ERROR_MESSAGE
                        );

            }
        }
    }


    /**
     * Opens the NicSetup dialog
     *
     */
    void openNicSetup() {
        // The dialog is only constructed here; nothing else is called on it.
        new NicSetupDialog(this, database);
    }

    /**
     * Opens the FileManager dialog
     *
     */
    void openFileManager() {

        // Three states: no frame builds one; a hidden frame is dropped and a new one built; a
        // visible frame is shown again.
        if (uploadFrame == null) {
            uploadFrame = new FileManagerFrame(
                    this,
                    database);
            if (uploadFrame.open()) {
                uploadFrame.setVisible(true);
            }
            else {
                uploadFrame.dispose();
                uploadFrame = null;
            }
        }
        else if (!uploadFrame.isVisible()) {
            // The recursive call meets a null field and builds a new frame, so it recurses at most
            // once.
            uploadFrame = null;
            openFileManager();
        }
        else {
            uploadFrame.setVisible(true);
        }
    }


    void newDatabase() {

        // A new database replaces the tree only when confirmSaveFirst does not ask to stop.
        if (!confirmSaveFirst(true)) {
            database.newTree("new.pdb");
            // The new tree counts as modified, so closing or replacing it prompts before it is
            // discarded.
            modified = true;
        }
    }


    void openDatabase() {

        // add confirmation for unsaved database
        if (!confirmSaveFirst(true)) {
            // The chooser is filtered to pdb files and accepts files only.
            FileChooser fc = new FileChooser("pdb", messages.getString("databaseFiles"));
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int success = fc.showOpenDialog(this);
            File fileopen = fc.getSelectedFile();
            if(success == JFileChooser.APPROVE_OPTION ){
                // A typed name that does not exist gives an error dialog instead of a load.
                if ((fileopen != null) && (fileopen.exists())) {
                    setBusyCursor(true);
                    // The result of loadTree is not checked, and modified is left as
                    // confirmSaveFirst left it.
                    database.loadTree(fileopen);
                    setBusyCursor(false);
                } else {
                    JOptionPane.showMessageDialog(this,
                            messages.getMessage("databaseFileNotFound"),
                            messages.getTitle("fileError"),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    void saveDatabase() {
        // The tree is saved and modified cleared only when checkSaveFormat returns true.
        if (database.checkSaveFormat()) {
            database.saveTree();
            modified = false;
        }
    }

    void saveDatabaseAs() {
        FileChooser fc = new FileChooser("pdb", messages.getString("databaseFiles"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int success = fc.showSaveDialog(this);
        File fileopen = fc.getSelectedFile();
        if(success == JFileChooser.APPROVE_OPTION){
            if ((fileopen != null) && (fileopen.getName() != null)) {

                // The new path is stored before the tree control is updated and the tree saved, so
                // both use the new name.
                database.filename = fileopen.getPath();
                database.updateTreeControl();
                database.saveTree();
                // Cancelling the chooser leaves modified set, which confirmSaveFirst relies on to
                // report an unsaved database.
                modified = false;
            }
        }
    }

    void addConfigFile() {
        // Code 0 and the default name are passed to addChild.
        database.addChild(0, messages.getString("newConfigFile"));
        modified = true;
    }

    void openConfigDownload() {
        // A new frame is built on each call; a frame that fails validation in open is disposed at
        // once.
        ConfigDownloadFrame configDialog = new ConfigDownloadFrame(this);
        if (configDialog.open(database)) {
            configDialog.setVisible(true);
        }
        else {
            //Dialog validation failed. Don't allow user to continue, dispose dialog
            configDialog.dispose();
        }
    }


    void openOpPanel() {
        // Action 2 makes the thread open an OpPanelFrame for the selected printer.
        new PrinterActionThread(this, this, 2).start();
    }


    void addDownloadFile() {
        // Code 3 and the default name are passed to addChild.
        database.addChild(3, messages.getString("newDownloadFile"));
        modified = true;
    }

    void insertSelection() {
        database.insertSelection();
        modified = true;
    }

    void collapseTree() {
        // The database's singleLevel flag is set and the view refreshed; expandTree clears it.
        database.singleLevel = true;
        database.updateTreeViewLevel();
    }

    void expandTree() {
        database.singleLevel = false;
        database.updateTreeViewLevel();
    }

    private void changeToolbar() {
        // The current custom toolbar index and both toolbar keys are passed to the dialog.
        CustomToolbarDialog dialog = new CustomToolbarDialog(this, preferences.indexCustomToolbarProductFrame, allToolbarKey, defaultToolbarKey);
        dialog.setVisible(true);

        // Nothing changes when the dialog reports an invalid result.
        if (dialog.isValid()) {
            // The height and screen position are remembered because pack below resizes the frame.
            int height = getHeight();
            Point location = getLocationOnScreen();

            getContentPane().remove(toolBar);
            preferences.indexCustomToolbarProductFrame = dialog.getSavedIndex();
            // The chosen entry of customToolbars replaces the toolbar; the new bar is grey
            // whatever the product type.
            toolBar = messages.createCustomToolBar((StringBuffer)preferences.customToolbars.elementAt(preferences.indexCustomToolbarProductFrame));

            toolBar.setBackground(Color.GRAY);

            getContentPane().add(toolBar,BorderLayout.NORTH);
            // After pack the width is set back to 775, or to the full screen on narrow screens,
            // with the remembered height and position, so the window does not jump or shrink.
            pack();

            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            if (screen.width >= 750)  {
                setSize(775, height);
            }
            else {
                // Smaller screens use the whole screen.
                setSize(screen.width, screen.height);
            }

            setLocation(location);
            repaint();

            // The new toolbar index is saved at once with the rest of the preferences.
            savePreferences();
        }
    }

    void openConfigEditor() {
        // Only one instance of the frame is created.
        if (configFrame == null) {
            configFrame = new ConfigEditorFrame(this);
        }
        // The one editor frame is reused and shown again on each call.
        configFrame.setVisible(true);
    }

    public void closeConfigFrame() {
        // The frame is hidden and PClosure6 is started on its own thread; the field keeps its
        // reference, so the next open reuses the frame.
        configFrame.setVisible(false);
        new PClosure6(this).start();
    }

    public void disposeUpdateDialog() {
        // Clearing the field lets openUpgradeWizard build a new wizard; the field must not be null
        // when this is called.
        updateDialog.dispose();
        updateDialog = null;
    }

    public void disposeUpdateFrame() {
        // Clearing the field lets openFirmwareDownload build a new frame; the field must not be
        // null when this is called.
        updateFrame.dispose();
        updateFrame = null;
    }

    public void disposeUpgradeFrame() {
        // Clearing the field lets openSoftUpgradeWizard build a new frame; the field must not be
        // null when this is called.
        upgradeFrame.dispose();
        upgradeFrame = null;
    }

    void openDebugDialog() {
        // Action 3 leads to createDebugger on the PrinterActionThread.
        new PrinterActionThread(this, this, 3).start();
    }

    void openPglViewer() {
        // PGLVIEWER defaults to off, so the viewer opens only when the property is set to another
        // value, such as on.
        if (!"off".equals(System.getProperty("PGLVIEWER", "off"))) {
            new PglViewer(this);
        }
    }

    void openMacroFrame(){
        // Only one instance of the macro frame is created.
        if (macroFrame == null) {
            // With useDatabasePrinter the frame needs a selected type-2 node whose printer is a
            // network printer; otherwise an error dialog is shown and no frame is built.
            if (preferences.pmProps.useDatabasePrinter) {
                PrinterTree node = database.getSelection();
                if( node == null || node.getType() != 2 || !node.getPrinterProperties().isNetworkPrinter()) {
                    JOptionPane.showMessageDialog(this,
                            messages.getMessage("selectNetworkPrinter"),
                            messages.getTitle("selectionError"),
                            JOptionPane.ERROR_MESSAGE
                    );
                    return;
                }
                macroFrame = new MacroFrame(this);
                // The frame gets the selected printer's address and name.
                macroFrame.setPrinter(node.getPrinterProperties().getAddress(), node.getPrinterProperties().getName());
            } else {
                macroFrame = new MacroFrame(this);
                // Without useDatabasePrinter the frame is set up from the print module properties
                // in the preferences instead.
                macroFrame.setPrintModuleProperties(preferences.pmProps);
            }
        }
        // An existing frame is reused without checking the selection again, so a new printer takes
        // effect only after closeMacroFrame clears the field.
        WindowUtils.positionWindow(this, macroFrame);
        macroFrame.setVisible(true);
    }

    public void closeMacroFrame() {
        // Clearing the field makes the next openMacroFrame read the selection and preferences
        // again.
        macroFrame.setVisible(false);
        macroFrame.dispose();
        macroFrame=null;
    }

    public void closeCustomFrame() {
        // Clearing the field makes the next openCustomSettings build a new frame.
        customFrame.setVisible(false);
        customFrame.dispose();
        customFrame=null;

    }
    void showAbout() {
        // The about box is the splash window; the help command shows it as well.
        new SplashWindow(this, launcher);
    }

    void openHelpContents() {
        HelpSystem.showContents();
    }

    void openPreferences() {
        // The dialog receives the current preferences; only a valid result replaces them and is
        // written to the ini file.
        setBusyCursor(true);
        PreferencesDialog preferencesDialog = new PreferencesDialog(
                ProductFrame.this,
                messages.getTitle("preferences")
        );
        preferencesDialog.setPreferences(preferences);
        preferencesDialog.setVisible(true);

        if (preferencesDialog.isValid()) {
            // The whole preferences object is replaced, so any code holding the old one keeps
            // reading the old values.
            preferences = preferencesDialog.getPreferences();

            savePreferences();
        }
        setBusyCursor(false);
    }

    void openInfoCapture(){
        // Action 4 opens an InfoCaptureDialog on the PrinterActionThread.
        new PrinterActionThread(this, this, 4).start();
    }

    void openJobCapture(){
        // Action 5 opens a JobCaptureDialog on the PrinterActionThread.
        new PrinterActionThread(this, this, 5).start();
    }

    private void openMediaStatus() {
    }

    private void openProfiler(){
        // A new window is built and shown on each call.
        new PrinterListModel(this).setVisible(true);
    }

    void openOdvFrame()
    {
        // A frame that has been closed is dropped first, so it is rebuilt below.
        if ( (odvFrame != null) && (odvFrame.isClosed()) ) {
            odvFrame = null;
        }

        if (odvFrame == null)
        {
            // Product types 2, 7, 5 and 4 get the printer-list frame; every other type gets the
            // barcode verify frame.
            if ( (getProductType()==2) ||
                    (getProductType()==7) ||
                    (getProductType()==5) ||
                    (getProductType()==4)    )
            {
                odvFrame = new OdvPrintersFrame(this);
                ((OdvPrintersFrame) odvFrame).open();
            }
            else {
                odvFrame = new com.dalvivik.pma.bvfy.BarcodeVerifyFrame(this);
            }
        }
    }

    public boolean restoreFromIconic(Frame frm) {
        // True means the frame was restored here; false tells the caller that the frame was not
        // iconified.
        boolean isHandled = true;
        int state = frm.getExtendedState();
        if ((state & Frame.ICONIFIED) > 0) {
            // Only the ICONIFIED bit is cleared, so other state bits survive: ICONIFIED plus
            // MAXIMIZED_BOTH, 1 plus 6 = 7, becomes 6 and the frame comes back maximized.
            frm.setExtendedState(state & ~Frame.ICONIFIED);
        } else {
            isHandled = false;
        }
        return isHandled;
    }

    public void closeOdvFrame() {
        // The field is cleared even when it was already null.
        if (odvFrame!=null) odvFrame.dispose();
        odvFrame=null;
    }

    void openSpeedTest() {
        // Action 9 opens a SpeedMonitorFrame on the PrinterActionThread.
        new PrinterActionThread(
                this, this, 9).start();
    }

    void openOdvQuality() {
        // Action 10 opens an OdvQualityFrame on the PrinterActionThread.
        new PrinterActionThread(this, this, 10).start();
    }

    public boolean runDiscovery(boolean all, long timeout) {
        Vector temp = new Vector();
        Enumeration printers;

        // When all is true every printer under the root is used; otherwise only the selected
        // type-2 nodes.
        if (all) {
            printers = database.findPrinters(database.getRoot());
        }
        else { // find selected printers
            printers = database.getSelections(2).elements();
        }

        PrinterTree tree;

        while ( printers.hasMoreElements() ) {
            tree = (PrinterTree) printers.nextElement();

            // Only active printers are included; the others are skipped.
            if ( tree.isActive() ) {
                temp.addElement(tree.getPrinterProperties().getAddress());
            }
        }
        // Needs initServers to have run, because the trap server is used unconditionally; the
        // toolbar status update passes false and a timeout of 0.
        return snmpTrapServer.discover(temp, timeout);
    }

    void locatePrinters() {
        // When discovery is stopped, a warning dialog is shown instead.
        if (snmpTrapServer.isDiscoveryEnabled()) {
            snmpTrapServer.locatePrinters();
        }
        else {
            JOptionPane.showMessageDialog(
                    null,
                    messages.getMessage("stoppedDiscovery"),
                    messages.getTitle("discoveryWarning"),
                    JOptionPane.ERROR_MESSAGE
            );
        }
    }

    void openSnmpBrowser() {
        // With no printer selected the browser still opens, with an empty address.
        String printerName = "";
        if (database.mustBePrinterSelection(this))
            printerName = database.getSelection().getPrinterProperties().getAddress();

        new SnmpBrowser(this, printerName);
    }
    void openStatusProperties() {
        // The field is set only while showDialog runs and cleared once it returns.
        statusDialog = new StatusPropertiesDialog(this);
        statusDialog.showDialog();
        statusDialog = null;
    }
    void openUpgradeWizard() {
        // Does nothing while a wizard exists; a wizard whose start fails is disposed and cleared
        // at once.
        if (updateDialog == null) {
            updateDialog = new UpgradeWizard(this, database);

            if (!updateDialog.start()) {
                disposeUpdateDialog();
            }
        }
    }
    void openSoftUpgradeWizard() {
        // Same pattern as openUpgradeWizard: a failed start disposes and clears the frame.
        if (upgradeFrame == null) {
            upgradeFrame = new SoftUpgradeFrame(this, database);

            if (!upgradeFrame.start()) {
                disposeUpgradeFrame();
            }
        }
    }

    void showUpgradePolicy() {
        // Fixed text shown with no parent, so the dialog is centred on the screen.
        String message =  "This page details this software's upgrade policy.\n"
                + "\n"
                + "Updates vs. Upgrades\n"
                + "\n"
                + "Updates are maintenance releases that contains software bug fixes and \n"
                + "often include small functional enhancements.  Updates or maintenance \n"
                + "releases are identified by minor version number changes.  For example, a \n"
                + "maintenance release from version 1.0 would be 1.01 or 1.1.  Maintenance \n"
                + "releases are available free of charge and will continue to be made available \n"
                + "to keep your printers operating at their current level of features.\n"
                + "\n"
                + "Upgrades are major releases supporting significant new product features. \n"
                + "Major releases are identified by a major version number change (an increment \n"
                + "in the integer portion of the version number).  For example, a major update \n"
                + "release from version 1.0 would be 2.0.  These feature enhancements will often \n"
                + "require a premium if desired to be installed on earlier printer models.\n"
                + " Please contact your dealer for prices. \n"
                + "\n"
                + "This utility helps identify existing printers available for feature upgrading \n"
                + "and facilitates the upgrade process.";

        JOptionPane.showMessageDialog(null, message, "Software Upgrade Policy", JOptionPane.INFORMATION_MESSAGE);
    }
    void showManualLocation() {
        // The manual path is built from user.dir, not homeDir; a user.dir of /opt/pm gives
        // /opt/pm/docs/ on a system that separates with a slash.
        String message =  "The user's manual is comprised of PDF files.\n"
                + "A PDF viewer is required to view the user's\n"
                + "manual.  It may also be viewed in a browser\n"
                + "with the appropriate plug-in installed.\n"
                + "The manual files are at the following location:\n\n"
                + System.getProperty("user.dir")
                + File.separatorChar
                + "docs"
                + File.separatorChar;

        JOptionPane.showMessageDialog(null, message, "User's Manual Location", JOptionPane.INFORMATION_MESSAGE);
    }

    void showSoftUpgradePolicy() {
        // Fixed text shown with no parent, like showUpgradePolicy.
        String message =  "This page details this software's upgrade policy.\n"
                + "\n"
                + "This utility helps identify existing printers \n"
                + "available on the network for feature upgrading \n"
                + "and will facilitate the upgrade process.  Upgrades \n"
                + "are major releases supporting significant new \n"
                + "product features.  These feature enhancements may \n"
                + "require hardware updates as well to be installed \n"
                + "on earlier printer models.";


        JOptionPane.showMessageDialog(null, message, "Software Upgrade Policy", JOptionPane.INFORMATION_MESSAGE);
    }
    void enableRpm() {
        // PClosure7 is started on its own thread.
        new PClosure7(this).start();
    }
    void openAssignIp() {
        // The dialog is only constructed here.
        new AssignIpDialog(this);
    }

    void openWirelessProperties() {
        // A new properties panel is built for each call and loads the printer's properties before
        // it is shown.
        if (database.mustBePrinterSelection(this)) {
            ComponentContext cProps =
                    database.getSelection().getPrinterProperties();
            PrinterPropertiesPanel w =
                    new PrinterPropertiesPanel(database, cProps, "Wireless Properties");

            w.loadProperties();
            w.setVisible(true);
        }
    }

    void openWirelessBatch() {
        // A new batch dialog is built and opened on each call.
        new WirelessBatchDialog(database).open();

    }

    void openCustomSettings(){
        // The busy cursor is set only while the frame is built, but always reset at the end.
        if(customFrame==null) {
            setBusyCursor(true);
            customFrame = new CustomSettingsFrame(this);
        }
        customFrame.setVisible(true);
        setBusyCursor(false);
    }
    void openGpioManager(){
        // Same pattern as openCustomSettings.
        if(gpioFrame==null) {
            setBusyCursor(true);
            gpioFrame = new GpioManagerFrame(this);
        }
        gpioFrame.setVisible(true);
        setBusyCursor(false);
    }
    void openSetPassword() {
        // Action 6 makes the thread call changePassword instead of opening a frame.
        new PrinterActionThread(this, this, 6).start();
    }

    void openPrinterPanelLock() {
        // Action 11 makes the thread call changeMenuLock instead of opening a frame.
        new PrinterActionThread(this, this, 11).start();
    }

    void rebootSelected() {
        // The selection is checked on the calling thread first, so PClosure8 starts only with an
        // accepted printer selection.
        if ( !database.mustBePrinterSelection(this)) {
            return;
        }

        new PClosure8(this).start();
    }

    protected void processWindowEvent(WindowEvent evt) {
        // WINDOW_CLOSING is not passed to the superclass, so the frame's default close operation
        // never runs and the window stays open when exitApplication returns without exiting.
        if (evt.getID() == WindowEvent.WINDOW_CLOSING) {
            exitApplication();
        }
        else {
            super.processWindowEvent(evt);
        }
    }


    public boolean changePassword(PrinterNode printer) {
        // success is false only when setPassword fails; a wrong old password, a cancelled dialog
        // and a printer that cannot be opened all count as success, so no error dialog appears for
        // them.
        boolean success = true;
        int button = 0;
        // A separate session keeps any session the application already holds open.
        PrinterSession dummySession = new PrinterSession(printer);
        if (dummySession.open()) {
            //get a password dialog and run it
            PasswordDialog pDialog = new PasswordDialog(this);
            pDialog.setVisible(true);
            if(pDialog.isValid()) {
                if(pDialog.isOldPasswordWrong()) { // old password failure
                    success = true;
                } else if(pDialog.isClearRequested()) { // clear password
                    // A clear request sends null to the printer.
                    success = printer.setPassword(null);
                } else {  // set new password
                    final String newPassword = pDialog.getNewPassword();
                    // save password encrypted
                    final String encrypted = printer.getProperties().encryptPassword(newPassword, pDialog.getEncryptionMode());
                    success = printer.setPassword(encrypted);
                }//if
            } else { // dialog canceled
                success = true;
            }
            pDialog.dispose();
        } else {   // the printer could not be opened
            success = true;
        }

        // The session is closed on every path, including when open failed.
        dummySession.close();

        if (!success) {
            JOptionPane.showMessageDialog(
                    this,
                    messages.getMessage("couldNotChangePassword"),
                    messages.getTitle("couldNotChangePassword"),
                    JOptionPane.ERROR_MESSAGE
            );
        }

        return success;
    }

    public void changeMenuLock(PrinterNode printer) {
        // Menu lock needs an open session and the MENULOCK option; without the option an error
        // dialog is shown.
        PrinterSession dummySession = new PrinterSession(printer);

        if (dummySession.open()) {
            if (printer.supportsOption("MENULOCK")){  // supported by this firmware
                String buttons[] = {"Lock menus", "Unlock menus"};

                // The returned value is the chosen label, not a password; cancelling gives null
                // and leaves the lock unchanged.
                String password = (String) JOptionPane.showInputDialog(
                        this,
                        messages.getMessage("changeMenusLock"),
                        messages.getTitle("menusLock"),
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        buttons,
                        buttons[0]
                );

                if (password!=null) {
                    // The first label locks the menus and any other choice unlocks them.
                    if (password.equals(buttons[0])) { // set on button
                        printer.setMenuLock(true);
                    } else {  // set off button
                        printer.setMenuLock(false);
                    }
                } //if password
            } else {
                JOptionPane.showMessageDialog(
                        this,
                        messages.getMessage("menuLockingUnsupported"),
                        messages.getTitle("optionNotSupported"),
                        JOptionPane.ERROR_MESSAGE
                );
            }
            // remove the session on the printer
            dummySession.close();
        }
    }

    // Reports a printer event in the log and the status bar, chosen by its event code.
    private void handleStatusEvent(PrinterNode printer, PrinterEvent e) {
        String title;

        ComponentContext cProps = printer.getProperties();
        // Every message title is the word from the on resource followed by the printer name.
        title = " " + messages.getString("on") + " ";

        switch ( e.code ) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Codes 0 to 8 are shown only when the printer's status settings allow it; a
                // non-empty detail goes between the message's two parts with spaces around it, so
                // prefix, detail X and suffix become "prefix X suffix", and an empty detail gives
                // "prefix suffix".
                if (cProps.getStatusSettings().getShowStatus()) {
                    String eventMsg = " ";
                    if (e.detail.length() > 0) {
                        eventMsg = eventMsg + e.detail + " ";
                    }
                    // These are ordinary status lines cleared after the event's display time in
                    // seconds, or kept when it is 0.
                    showStatus( title + cProps.getName(),
                            new String[]{
                                    StatusMessages.eventMessages[e.code][0] +
                                            eventMsg +
                                            StatusMessages.eventMessages[e.code][1],
                            },
                            true,
                            false,
                            e.displayTime);
                }
                break;
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 16:
            case 21:
                // These codes always insert the detail with a space on each side, so an empty
                // detail leaves two spaces between the parts.
                showStatus( title + cProps.getName(),
                        new String[]{
                                StatusMessages.eventMessages[e.code][0] + " " + e.detail + " " +
                                        StatusMessages.eventMessages[e.code][1],
                        },
                        true,
                        false,
                e.displayTime);
                break;
            case 11:
                // Code 11 shows the connected text for 4 seconds.
                showStatus( title + cProps.getName(),
                        new String[]{
                                messages.getString("connected"),
                        },
                        true,
                        false,
                        4);
                break;
            case 17: {
                // Codes 17 and 18 log two lines from the bundle; the first also goes to the status
                // bar, cleared after 4 seconds.
                String[] tmpStr = messages.getStringArray("slowReboot");
                showStatus( title + cProps.getName(), new String[]{tmpStr[0], tmpStr[1]}, true, false, 4);
                break;
            }
            case 18: {
                String[] tmpStr = messages.getStringArray("fastReboot");
                showStatus( title + cProps.getName(), new String[]{tmpStr[0], tmpStr[1]}, true, false, 4);
                break;
            }
            case 20:
                // Code 20 is shown only when the security message preference is on; the detail
                // follows the first part on the first line and the second part forms the second
                // line.
                if (getPreferencesCopy().showSecurityMsg) {
                    showStatus( title + cProps.getName(),
                            new String[]{
                                    StatusMessages.eventMessages[e.code][0] + " " + e.detail,
                                    StatusMessages.eventMessages[e.code][1],
                            },
                            true,
                            false,
                            e.displayTime);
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
                // These error codes index errorMessages from 30, so code 57 reads entry 27; show
                // is false, so the text is only logged and written to the error log, but the error
                // level still blocks transient status text.
                showStatus( title + cProps.getName(),
                        StatusMessages.errorMessages[e.code - 30],
                        false,
                        true,
                        0
                );
                break;
            case 37:
                // error messages only shown when security messages are enabled
                if (getPreferencesCopy().showSecurityMsg) {
                    showStatus( title + cProps.getName(),
                            StatusMessages.errorMessages[e.code - 30],
                            false,
                            true,
                            0
                    );
                };
                break;
            case 54:
                // Codes 54, 55 and 56 use bundle arrays and both log and show the error in the
                // status bar.
                showStatus( title + cProps.getName(),
                        messages.getStringArray("securityViolation"),
                        true,
                        true,
                        0
                );
                break;
            case 55:
                showStatus( title + cProps.getName(),
                        messages.getStringArray("printerSoftwareTooOld"),
                        true,
                        true,
                        0
                );
                break;
            case 56:
                showStatus( title + cProps.getName(),
                        messages.getStringArray("managerSoftwareTooOld"),
                        true,
                        true,
                        0
                );
                break;
            case 58:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
                // These codes index failureMessages from 58, so code 66 reads entry 8; codes 59
                // and 60 reach the default branch and are ignored.
                showStatus( title + cProps.getName(),
                        StatusMessages.failureMessages[e.code - 58],
                        false,
                        true,
                        0
                );
                break;
            // Codes not listed, such as 13, 19, 22 to 29, 59, 60 and those above 66, produce no
            // output.
            default:
                break;
        }
    }

    public void update(Observable o, Object arg) {
        // Only PrinterNode sources with a PrinterEvent argument are handled; the callback runs on
        // whatever thread called notifyObservers.
        if (o instanceof PrinterNode) {
            if (arg instanceof PrinterEvent) {
                handleStatusEvent((PrinterNode) o, (PrinterEvent) arg);
            }
        }
    }

    private void showEpcDuHelp()
    {
        // A new help window is built on each call and opened at page 8.
        HelpFrame hv = new HelpFrame(this, "EPC Data Utility Help", "duHelp");
        hv.open();
        hv.showPage(8);
    }

    void setTreeLineStyle(String theStyle) {
        // Sets the JTree.lineStyle client property; any style other than angledLines or
        // horizLines, including noLines, gives None.
        if      (theStyle.equals("angledLines"))  database.treeControl.putClientProperty("JTree.lineStyle", "Angled");
        else if (theStyle.equals("horizLines")) database.treeControl.putClientProperty("JTree.lineStyle", "Horizontal");
        else                                    database.treeControl.putClientProperty("JTree.lineStyle", "None");
        // treeDidChange makes the tree lay itself out and repaint with the new style.
        database.treeControl.treeDidChange();
    }


    private BaseDialog createDebugger(PrinterNode printer)
    {
        BaseDialog frame = null;
        String ei;
        // The warning offers Continue and Cancel with Cancel preselected; Continue is the first
        // option, index 0, which equals YES_OPTION, while Cancel and closing the dialog give null.
        if ( JOptionPane.showOptionDialog(
                this,
                messages.getMessage("debuggerWarning"),
                messages.getTitle("warning"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                new Object[] {messages.getString("continue"), messages.getString("cancel")}, messages.getString("cancel")) ==
                JOptionPane.YES_OPTION) {
            // EXT_DBG defaults to disabled, which selects the built-in debugger; any other value
            // is passed to the external debugger dialog.
            ei = System.getProperty("EXT_DBG", "disabled");
            if ("disabled".equals(ei)) {
                frame = new DebuggerDialog(this, printer);
            }
            else {
                // external debugger
                frame = new ExternalDebuggerDialog(this,  printer,  ei);
            }
            // The new dialog is registered as an observer of the printer so it receives its
            // events.
            printer.addObserver(frame);
        }
        return frame;
    }

    public BaseDialog openPrinterFrame(PrinterObservable printer, int dialogType,
                                    boolean setInvisible, boolean toFront) {
        // An existing dialog of the requested type is reused and returned without being
        // initialized again.
        BaseDialog frame = printer.findObserver(dialogType);

        if (frame != null) {
            // An iconified dialog is restored; otherwise it is shown again only when toFront is
            // true and the dialog allows it.
            if (frame.getState() == java.awt.Frame.ICONIFIED) {
                frame.setState(java.awt.Frame.NORMAL);
                } else {
                if (toFront && frame.canBringToFront() ) {
                    frame.setVisible(true);
                }
            }
            return frame;
        }

        // Each action code builds its dialog; code 0 reboots the selected printer and leaves the
        // result null, and unknown codes also give null.
        switch (dialogType) {
            case 2:
                frame = new OpPanelFrame(this, printer, toFront);
                break;

            case 3:
                frame = createDebugger(printer);
                break;

            case 4:
                frame = new InfoCaptureDialog(this, printer);
                break;
            case 5:
                frame = new JobCaptureDialog(this, printer);
                break;
            case 0:
                rebootPrinter();
                break;
            case 9:
                frame = new SpeedMonitorFrame(this, printer);
                break;
            case 10:
                frame = new OdvQualityFrame(this, printer, toFront);
                break;
        }

        // New dialogs are registered as observers so they receive printer events.
        if (frame != null) {
            printer.addObserver(frame);
            // With setInvisible the dialog is initialized here, and a failed initialization
            // returns null; the PrinterActionThread passes false.
            if (setInvisible) {
                if (!frame.initialize()) {
                    frame = null;
                }
            }
        }
        return frame;
    }

    /**
     * Runs printer commands on a background thread so that authorization, the wait for busy
     * dialogs and session opening do not hold up the event dispatch thread.
     */
    static class PrinterActionThread extends Thread {
        protected ProductFrame frame;
        protected int action;
        private final ProductFrame owner;
        /**
         * owner supplies the methods and database; frame is the parent passed to selection checks
         * and dialogs. This class passes the same frame for both.
         */
        public PrinterActionThread(ProductFrame the0, ProductFrame the1, int the2) {
            owner = the0;
            frame = the1;
            action = the2;
        }

        public void run() {
            owner.setBusyCursor(true);
            // The selection check and attach come first; when the selection is not accepted, the
            // busy cursor is cleared and nothing else happens.
            if (owner.database.mustBePrinterSelection(frame)) {
                PrinterObservable printer = owner.database.mustAttachPrinterSelection();
                if (printer!=null) {
                    // A printer that refuses authorization ends the run quietly after resetting
                    // the cursor.
                    if (!printer.authorize(frame)) {
                        owner.setBusyCursor(false);
                        return;
                    }
                    // Wait until all stateful dialogs or
                    // polled printer dialogs are finished.

                    while (printer.hasStatefulDialog() || printer.hasPolledDialog()) {
                        PpmUtils.pause(100);
                    };

                    //open session if closed
                    if(!printer.isSessionOpen()) {
                        // A closed session is opened with the lease time from the preferences, and
                        // a ConnectingDialog is built for the printer.
                        printer.openSession(owner.preferences.leaseTime);
                        new ConnectingDialog(frame,
                                ProductFrame.messages.getTitle("connecting") + " [" +
                                        printer.getPrinterName() + "]",
                                ProductFrame.messages.getMessage("connecting"),
                                printer);
                    }
                    // Codes 6 and 11 are not dialog types; they go to the password and menu-lock
                    // methods, and every other code goes to openPrinterFrame.
                    if (action == 6) {
                        owner.changePassword(printer);
                    } else if (action == 11) {
                        owner.changeMenuLock(printer);
                    } else { //open frame
                        // setInvisible is false and toFront is true, so an existing dialog is
                        // brought forward and a new one is not initialized here.
                        owner.openPrinterFrame(printer, action, false, true);
                    }
                } //      if(printer!=null)
                // The status label is cleared after the command, even when attaching the printer
                // gave null.
                owner.statusLabel.setText(" ");
            } //if
            owner.setBusyCursor(false);
        } //end method run()
    } //end class PrinterActionThread

    /**
     * Each instance carries its command key as NAME; the same class serves every menu item and
     * toolbar button.
     */
    static class ProductAction extends AbstractAction {
        ProductFrame frame;
        private final ProductFrame owner;
        public ProductAction(ProductFrame the0, ProductFrame frame, String key) {
            super(key);
            owner = the0;
            this.frame = frame;
        }
        public void actionPerformed(ActionEvent event) {
            // The key is read at event time, so NAME must stay the key string; if it were changed
            // to display text, the event would reach the final no-action branch.
            String action = getValue(NAME).toString();
            if (action.equals("demotutor")) {
                try{
                    // Runs demo32.exe as a separate process, resolved from the working directory
                    // or the system path; a failure is only printed.
                    Runtime.getRuntime().exec("demo32.exe");
                } catch(IOException ioe){
                    System.out.println("IO Exception");

                }
            } else if (action.equals("new")) {
                owner.newDatabase();
            } else if (action.equals("open")) {
                owner.openDatabase();
            } else if (action.equals("save")) {
                owner.saveDatabase();
            } else if (action.equals("saveas")) {
                owner.saveDatabaseAs();
            } else if (action.equals("prefs")) {
                owner.openPreferences();
            } else if (action.equals("exit")) {
                owner.exitApplication();
            } else if (action.equals("newfdr")) {
                owner.addFolder();
            } else if (action.equals("newptr")) {
                owner.newPrinter();
            } else if (action.equals("newcfg")) {
                owner.addConfigFile();
            } else if (action.equals("newdnld")) {
                owner.addDownloadFile();
            } else if (action.equals("seledit")) {
                owner.database.editSelection();
            } else if (action.equals("exclude")) {
                owner.toggleActive();
            } else if (action.equals("cut")) {
                owner.cutSelection();
            } else if (action.equals("copy")) {
                owner.copySelection();
            } else if (action.equals("append")) {
                owner.pasteSelection();
            } else if (action.equals("inspaste")) {
                owner.insertSelection();
            } else if (action.equals("delete")) {
                owner.deleteSelection();
            } else if (action.equals("statupdate")) {
                // The status update checks only the selected printers, with a timeout of 0, and
                // ignores the result.
                owner.runDiscovery(false, 0);
            } else if (action.equals("collapse")) {
                owner.collapseTree();
            } else if (action.equals("expand")) {
                owner.expandTree();
            } else if (action.equals("oppanel")) {
                owner.openOpPanel();
            } else if (action.equals("infocap")) {
                owner.openInfoCapture();
            } else if (action.equals("cfgedit")) {
                owner.openConfigEditor();
            } else if (action.equals("cfgdnld")) {
                owner.openConfigDownload();
            } else if (action.equals("flashdnld")) {
                owner.openFirmwareDownload();
            } else if (action.equals("filemanager")) {
                owner.openFileManager();
            } else if (action.equals("cstmanager")) {
                owner.openCustomSettings();
            } else if (action.equals("gpiomanager") || action.equals("advgpiomanager")) {
                owner.openGpioManager();
            }  else if(action.equals("jobcap")) {
                owner.openJobCapture();
            } else if (action.equals("profiler")){
                owner.openProfiler();
            } else if (action.equals("mediastat")) {
                owner.openMediaStatus();
            } else if (action.equals("reboot")) {
                owner.rebootSelected();
            } else if (action.equals("setpassword")) {
                owner.openSetPassword();
            } else if (action.equals("macro")) {
                owner.openMacroFrame();
            } else if (action.equals("about")) {
                owner.showAbout();
            } else if (action.equals("helpContents")) {
                owner.openHelpContents();
            } else if (action.equals("helpPDF")) {
                owner.showManualLocation();
            } else if (action.equals("help")) {
                // The help command shows the same about window as about.
                owner.showAbout();
            } else if (action.equals("autoid")||action.equals("bvfy")||
                    action.equals("epcdsetup")) {
                // autoid, bvfy and epcdsetup all open the ODV frame, whose kind depends on the
                // product type.
                owner.openOdvFrame();
            } else if (action.equals("snmpbrowse")) {
                owner.openSnmpBrowser();
            } else if (action.equals("upgradewizard")) {
                owner.openUpgradeWizard();
            } else if (action.equals("aboutupgrade")) {
                owner.showUpgradePolicy();
            } else if (action.equals("softupgradewizard")) {
                owner.openSoftUpgradeWizard();
            } else if (action.equals("aboutsoftupgrade")) {
                owner.showSoftUpgradePolicy();
            } else if (action.equals("statusproperties")) {
                owner.openStatusProperties();
            } else if (action.equals("assignip")) {
                owner.openAssignIp();
            }  else if (action.equals("wirelessprops")) {
                owner.openWirelessProperties();
            }  else if (action.equals("wirelessbatch")) {
                owner.openWirelessBatch();
            } else if (action.equals("angledLines")||action.equals("horizLines")||action.equals("noLines")) {
                owner.setTreeLineStyle(action);
            } else if (action.equals("toolbar")) {
                owner.changeToolbar();
            } else if (action.equals("speed")) {
                owner.openSpeedTest();
            } else if (action.equals("odvquality")) {
                owner.openOdvQuality();
            } else if (action.equals("locate")) {
                owner.locatePrinters();
            } else if (action.equals("nicsetup")||action.equals("alertsetup")) {
                // nicsetup and alertsetup open the same dialog.
                owner.openNicSetup();
            } else if (action.equals("ptrpanellock")) {
                owner.openPrinterPanelLock();
            } else if (action.equals("enablerpm")) {
                owner.enableRpm();
            } else if (action.equals("epcduHelp")) {
                owner.showEpcDuHelp();
            }  else
                System.out.println("No action defined yet for " + action);
        }
    }

    /**
     * Mirrors action changes onto a menu item: Name is the property that Action.NAME changes fire,
     * and enabled is the one fired by setEnabled.
     */
    private class MenuItemListener implements PropertyChangeListener {
        JMenuItem item;
        MenuItemListener(JMenuItem item) {
            this.item = item;
        }
        public void propertyChange(PropertyChangeEvent evt) {
            String propertyName = evt.getPropertyName();
            if (evt.getPropertyName().equals("Name")) {
                String text = (String)evt.getNewValue();
                // The new name must be a String; it becomes the menu item's text.
                item.setText(text);
            }
            else if (propertyName.equals("enabled")){
                Boolean enabledState = (Boolean)evt.getNewValue();
                // The new value must be a Boolean; the item's enabled state follows the action's.
                item.setEnabled(enabledState.booleanValue());
            }
        }
    } // endclass MenuItemListener

    /**
     * Runs every second on the polling timer's daemon thread and greys out the indicator only once
     * the deadline set by startPolling has passed.
     */
    static class StatusClearTask extends TimerTask {
         private final ProductFrame owner;
        StatusClearTask(ProductFrame the0) {
            owner = the0;
        }

        public  void run() {
            // An already greyed-out indicator is left alone, so nothing changes until startPolling
            // lights it again.
            if ( owner.pollingLabel.isEnabled() &&
                    ( owner.pollDeadline < new Date().getTime() ) ) {
                owner.pollingLabel.setEnabled(false);
            }

        }
    } // endclass StatusClearTask

} //endclass ProductFrame
