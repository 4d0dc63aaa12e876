package com.dalvivik.pma.products;

import com.dalvivik.pma.barcodeverify.BarcodeVerificationFrame;
import com.dalvivik.pma.barcodeverify.OdvPrintersFrame;
import com.dalvivik.pma.cfg.OdvWizard;
import com.dalvivik.pma.cfg.ConfigEditor;
import com.dalvivik.pma.cfg.NicSetupFrame;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.ConnectDialog;
import com.dalvivik.pma.components.CustomToolbarChooser;
import com.dalvivik.pma.components.FlashFileManagerFrame;
import com.dalvivik.pma.components.EmbeddedHttpServer;
import com.dalvivik.pma.components.SnmpPoller;
import com.dalvivik.pma.components.DebuggerPanel;
import com.dalvivik.pma.components.PanelWindow;
import com.dalvivik.pma.components.WirelessConfigDialog;
import com.dalvivik.pma.components.SoftUpgradeWizard;
import com.dalvivik.pma.components.AssignIpFrame;
import com.dalvivik.pma.components.SnmpBrowser;
import com.dalvivik.pma.components.Settings;
import com.dalvivik.pma.components.UpgradeWizard;
import com.dalvivik.pma.macro.MacroFrame;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.pdb.PrinterStatusFrame;
import com.dalvivik.pma.pdb.ConfigDownloadFrame;
import com.dalvivik.pma.pdb.DownloadCstManager;
import com.dalvivik.pma.pdb.WirelessSettingsDialog;
import com.dalvivik.pma.pdb.ResponseWaiter;
import com.dalvivik.pma.pdb.GpioPanel;
import com.dalvivik.pma.pdb.PrinterSession;
import com.dalvivik.pma.pdb.StatusPublisher.StatusMessage;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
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
import javax.swing.AbstractButton;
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
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * This is the main frame window for the Print Manager application. It builds the menu bar and tool
 * bar, handles menu-selectable actions, and manages the printer tree control and its database file.
 * Selected actions are forwarded to specialized objects for processing.
 */
public class MainFrame extends JFrame implements PrinterTreeConstants, Observer {
   
    /** Parent directory */
    public static String homeDir;

    /** Shared resources tables. */
    public static com.dalvivik.pma.util.ResourceUiFactory resources = null;

    // Local resources for active session.
    Hashtable<String, Object> table = new Hashtable<String, Object>();

    // Type constants.
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_FIVE = 5;
    public static final int LEVEL_SIX = 6;
    public static final int typeIds[] = { 2, 3, 4, 5, 6 };

    static int startupFlag = 0;

    private static int odvWarningCount=0;
    // Log file stream.
    private PrintStream logStream = null;

    // Custom toolbar index that selects the default toolbar.
    public static final int NO_TOOLBAR_INDEX = 99999;

    // XML command service.
    public com.dalvivik.pma.components.XmlServer xmlServer = null;

    // HTTP server service.
    protected EmbeddedHttpServer httpServer = null;

    // SNMP server service.
    public static SnmpPoller snmpServer = null;

    // Modified flag for auto-save prompts and database saves.
    protected boolean modified = false;

    // Control panel settings.
    protected ProductPreferences preferences = null;

    /** Product types installed */
    protected Vector productTypes;

    /** OEM type (standard, ibm, symbol) */
    public static int oemType = 0;

    // Title string for main window.
    protected String title;

    // Initialization file for the preferences.
    protected String iniFile;

    // Printer database.
    protected static PrinterDataBase database = null;

    // Custom font and graphic manager.
    protected DownloadCstManager customToolbarManager = null;

    // GPIO manager.
    protected GpioPanel gpioManager = null;

    // Printer file manager.
    protected FlashFileManagerFrame fileManager = null;

    // Printer macro editor object.
    protected com.dalvivik.pma.macro.MacroFrame macroFrame = null;

    // Printer configuration objects.
    public ConfigEditor configEditor = null;

    // Printer settings and upgrade objects.
    public com.dalvivik.pma.components.ProductSettingsDialog statusProperties = null;
    public UpgradeWizard upgradeWizard = null;
    public SoftUpgradeWizard softUpgradeWizard = null;

    // ODV frame.
    public com.dalvivik.pma.barcodeverify.OdvWindow odvFrame = null;

    /** Tree view container. */
    protected JScrollPane treeScroll = null;

    // Error/status messages container.
    protected static JEditorPane logPane = new JEditorPane();

    // Status label component.
    protected JLabel statusLabel = new JLabel(" ");

    // Status icon flickers when we're fetching real-time status from printers.
    protected JLabel pollingLabel = new JLabel("");

    // Status icon activity timer.
    protected java.util.Timer pollTimer = null;
    protected long pollDeadline = 0;

    /** Product identity */
    protected static ProductIdentity product;

    /** Product toolbar */
    public JToolBar toolBar;

    /** Default Toolbar Name */
    private String toolbarDefName;

    /** All Tools Toolbar Name */
    private String toolbarAllName;

    // Restore timer used to clear and reset any timed status message.
    private Timer statusTimer = new Timer(4000, new ActionListener() {
        // Fires once per restart. Stopping it here keeps a repeating Swing Timer from clearing the
        // label again and again.
        public void actionPerformed(ActionEvent e) {
            statusLabel.setText(" ");
            statusState = STATE_IDLE;
            statusTimer.stop();
        }
    });

    // Status finite state machine.
    static final int STATE_IDLE = 0;
    static final int STATE_BUSY = 1;
    static final int STATE_ERROR = 2;
    /**
     * STATE_ERROR blocks showTimedStatus. STATE_BUSY marks a timed message waiting to be cleared.
     */
    private int statusState = STATE_IDLE;

    /**
     * Creates main window and menu objects.
     * 
     * @param pid
     *            Product identity.
     * @param properties
     *            Startup properties (may name the ini file).
     */
    public MainFrame(ProductIdentity pid, Properties properties) {

        // Lock down licensed identity.
        product = pid;

        // Set the program directory.
        homeDir = System.getProperty("PM_HOME", System.getProperty("user.dir"));

        // Copy of the supported product types.
        Vector demoTypes = pid.getLoadedIds();
        // A clone is kept so that later use does not depend on the identity object's own Vector.
        productTypes = (Vector) demoTypes.clone();

        // The first enabled product type determines the oemType setting.
        oemType = getFirstProductType();
        // Only oemType 1 and 4 get their own names. Every other value maps to "standard".
        String propName = "standard";
        if (oemType==1)
            propName = "ibm";
        if (oemType==4)
            propName = "symbol";
        System.setProperty("OemType", propName);        

        // Any OEM index other than 0 or 1 is treated as ODV.
        if (pid.getOemIndex()==0)
            System.setProperty("OemProduct", "PPE");
        else if (pid.getOemIndex()==1)
            System.setProperty("OemProduct", "ATK");
        else {
            System.setProperty("OemProduct", "ODV");
        }

        // Read startup parameters from user properties file.
        try {
            String name = System.getProperty("PpmPropFile", "pm.pro");
            String filename = homeDir + System.getProperty("file.separator") + name;
            // Layers the user properties file over the current system properties, so entries in
            // the file override JVM settings. A missing or unreadable file is ignored.
            Properties prop = new Properties(System.getProperties());
            prop.load(new BufferedInputStream(new FileInputStream(filename)));
            System.setProperties(prop);
        } catch (IOException e) {
        }
        // Must follow loading the properties file, because the SYSTEM_OUT log file name may come
        // from it.
        redirectOutput();

        try {
            // Without the resource bundle no menu or message can be built, so startup aborts with
            // exit code 1.
            resources = new com.dalvivik.pma.util.ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");
        } catch (MissingResourceException mre) {
            System.out.println("Resource file not found" + mre);
            System.exit(1);
        }
        String nosplash = System.getProperty("NOSPLASH", "false");
        SplashWindow splash = null;
        // The splash screen is skipped for any NOSPLASH value other than "false", compared without
        // regard to case.
        if (nosplash.toLowerCase().equals("false"))
            splash= new SplashWindow(this, pid);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        // Retrieve the service definition.
        title = pid.getProductDisplayName();

        // Retrieve the configuration file name.
        iniFile = (String) properties.getProperty("PMAINI", homeDir + System.getProperty("file.separator")
                + "ppm.ini");

        // Initialize database object.
        database = new PrinterDataBase(this);

        // Load preferences and the printer database, then build the main window.
        try {

            // Initialize persistent product preferences (default or from persistent store).
            preferences = loadPreferences();
            // No readable ini file means first run. Defaults are written at once and an empty
            // database is created and saved under the default name. An ini file that exists but
            // cannot be read keeps a database already saved under the default name.
            if (preferences == null) {
                boolean unreadable = new File(iniFile).exists();
                preferences = new ProductPreferences();
                savePreferences();
                File pdb = new File(preferences.pdbName);
                if (!unreadable || !pdb.exists()) {
                    database.newTree(preferences.pdbName);
                    database.saveTree();
                } else if (!database.loadTree(pdb)) {
                    database.newTree("new.pdb");
                }
            } else {
                File pdb = new File(preferences.pdbName);
                if (pdb.exists()) {
                    // A database file that exists but fails to load falls back to an empty tree
                    // named new.pdb. The preferences still point at the old file name.
                    if (!database.loadTree(pdb)) {
                        database.newTree("new.pdb");
                    }
                } else {
                    JOptionPane.showMessageDialog(this, resources.getMessage("prefDatabaseNotFound"), resources
                            .getTitle("fileError"), JOptionPane.ERROR_MESSAGE);
                    database.newTree("new.pdb");
                }
            }

            // Add XML port setting to system properties.
            Properties prop = new Properties(System.getProperties());
            prop.setProperty("PpmXmlPort", String.valueOf(preferences.xmlServerPort));
            System.setProperties(prop);

            // Construct main GUI frame.
            buildFrame();

            // Size and center the window.
            centerWindow();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ensure that all 256 byte values can be encoded.
        checkByteRange();

        // Make sure container layout is valid.
        validate();

        setVisible(true);

        if (splash != null)
            splash.toFront();

        // Handle the splash window in the background.
        showSplashWait(splash, this);

        // Launch server services.
        startServers();

        // Auto-start ODV if enabled in the preferences.
         startOdvCollectionIfEnabled();

    }  // end of constructor

    /**
     * Check that the current platform can encode all 256 byte characters. This is not true of all supported Java
     * platforms.
     */
    void checkByteRange() {
        boolean bad = false;
        byte[] bb = new byte[1];
        byte[] xx = new byte[1];
        // Round-trips each byte through the platform default charset. For example, byte 0xE9
        // becomes a one-char String and back. Any byte that does not come back unchanged marks the
        // platform as unable to carry raw 8-bit data in Strings.
        for (int i = 0; i < 256; i++) {
            bb[0] = (byte) i;
            String s = new String(bb);
            // Only element 0 is compared. A multi-byte encoding that still starts with the same
            // byte passes this check.
            xx = s.getBytes();
            // Both values are sign-extended the same way, so only equality matters, not the sign.
            int one = bb[0];
            int two = xx[0];
            if (one != two) {
                bad = true;
            }
        }
        if (bad) {
            System.out.println("Warning: Not all 256 byte values can be encoded in a string!");
        }
    }

    /**
     * Redirect output to a log file.
     */
    void redirectOutput() {
        // Connect system out and system err to the same log stream.
        String logName = System.getProperty("SYSTEM_OUT", "");
        // Redirection happens only when SYSTEM_OUT is set and not empty. Both stdout and stderr
        // share one buffered stream, which is closed on exit.
        if (logName.length() > 0) {
            try {
                logStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(logName)));
                System.setOut(logStream);
                System.setErr(logStream);
            } catch (IOException e) {
                System.out.println("Cannot redirect System out and err to file '" + logName + "'");
            }
        }
    }

    public void resetOdvWarning(){
    	odvWarningCount=0;
    }
    
    /**
     * Starts XML, HTTP, and SNMP servers.
     */
    void startServers() {
        String ver = System.getProperty("java.version");
        setBusyCursor(true);
        // Each server is created at most once. Later calls skip any server that already exists.
        if (preferences.httpServerEnabled && httpServer == null)
            try {
                httpServer = new EmbeddedHttpServer(preferences.httpServerPort);
            } catch (Exception e) {
                System.out.println("Error: " + e);
            }

        if (preferences.xmlServerEnabled && xmlServer == null)
            xmlServer = new com.dalvivik.pma.components.XmlServer(preferences.xmlServerPort, this);

        // The SNMP poller always exists after this call. A port of 0 is passed when the trap
        // server is disabled, so polling still works without listening for traps.
        if (snmpServer == null) {
            if (preferences.snmpTrapServerEnabled)
               snmpServer = new SnmpPoller(this, preferences.snmpTrapServerPort);
            else 
               snmpServer = new SnmpPoller(this, 0);
        }
        scheduleExpiryCheck();
        setBusyCursor(false);
    }

    /**
     * Schedules a periodic check task if the expiry date of this software instance has passed.
     */
    void scheduleExpiryCheck() {
        if (product.deathDate == null)
            return;
        Date now = new Date();
        long msTime = now.getTime();
        long deathDate = product.deathDate.getTime();
        // The check task is only scheduled when the expiry date is already in the past at startup.
        // A date still in the future schedules nothing for this run.
        if (deathDate < msTime) {
            // The first run comes after 10 s and then every 30 s, on a non-daemon timer thread of
            // its own.
            new java.util.Timer().schedule(new BClosure2(this), 10 * 1000, 30 * 1000);
        }
    }

    /**
     * Method showOdvLimitWarning.
     * 
     * @param currentError
     *            number of printers designated for ODV capture.
     * @param seatsLimit
     *            number of allowed ODV capture printers.
     * @param mru
     *            if true, the authorization information is missing and the program exits.
     */

    public void showOdvLimitWarning(int currentError,int seatsLimit, boolean mru) {
        // With mru set, only the very first call shows the dialog and exits. Later calls just
        // increment the counter.
        if(mru) {
        	    // exitApplication can return without exiting, for example when an upload is
        	    // running or the user cancels the save prompt. The counter still advances, so this
        	    // branch never shows the dialog again.
        	    if(odvWarningCount==0) {
        	    	 JOptionPane.showMessageDialog(null, "Your program file system has been corrupted and the program is shutting down.\n Please uninstall your program and then reinstall it to correct the problem.",
          	    	                 "Program Authorization Information Missing", JOptionPane.ERROR_MESSAGE);
        	      exitApplication();        	            	      
        	    }
        } else if (odvWarningCount==0){
   	       JOptionPane.showMessageDialog(null, "The number of printers you have designated for ODV capture are "+Integer.toString(currentError)+".\n"+
   	    		                                   "Please reduce your number of printers in the Data Validation Printer List window to "+Integer.toString(seatsLimit)+".\n"+
   	    		                                   "If this number is not reduced in 2 minutes the program will exit!",
   	    		                 "ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
        } else {
        	if(odvWarningCount==1) {
         	   JOptionPane.showMessageDialog(null, "This program will close in one minute.\n" +
         	   		                               "Please reduce your number of printers in the Data Validation Printer List window to "+Integer.toString(seatsLimit)+".\n",
         	    		                     "ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
        	} else {
          	       // Reached once the counter is 2 or more. exitApplication may still decline to
          	       // exit, and each later call then repeats this dialog.
          	       if(odvWarningCount>=2) {
          	    	   JOptionPane.showMessageDialog(null, "Closing now!\n" +
          	    	   		                               "Call Contoso for more information on increasing your number \n" +
          	    	   		                               "of available ODV printer capture seats.",
          	    	    		                     "ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
          	           exitApplication();                  	    	   		                               
               }
        	}
        }
        // Every call advances the counter, so successive calls step through the three dialogs. The
        // first warns, the second gives the one-minute notice, and the third (count 2 or more)
        // exits. resetOdvWarning returns to the first stage.
        odvWarningCount++;        	
     }

    /**
     * Schedules a periodic check task (first run after 10 s, then every 30 s).
     */
    public void startPeriodicCheck() {
        // Uses a new non-daemon timer on every call, so each call adds another independent 10 s /
        // 30 s schedule.
        new java.util.Timer().schedule(new BClosure3(this), 10 * 1000, 30 * 1000);
    }

    /**
     * Stops SNMP listeners.
     */
    void stopSnmpTrapServer() {
        if (snmpServer != null)
            snmpServer.stop();
    }

    /**
     * Starts a background thread that handles the splash window.
     * 
     * @param splash
     */
    void showSplashWait(SplashWindow splash, Component main) {
        new BClosure4(this, splash, main).start();
    }

    /**
     * Starts ODV collection if enabled.
     */
    void startOdvCollectionIfEnabled() {
        // Opens ODV frame if enabled in the preferences.
        if (preferences.odvCollectionEnabled) {
         	openOdvFrame();  
        }
    }

    /**
     * Hook for any additional shutdown actions.
     */
    void onExit() {
    }

    /**
     * Retrieves product type.
     */
    public static int getProductType() {
        return product.getOemIndex();

    }

    /**
     * Returns the static instance of the the printer database.
     */
    public static PrinterDataBase getDatabase() {
        return database;
    }

    /**
     * Initializes and centers window.
     */
    protected void centerWindow() {
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Uses a 750x500 window on screens at least 750 pixels wide. Otherwise it fills the whole
        // screen, and the centering offset comes out as 0.
        if (scrSize.width >= 750) {
            setSize(750, 500);
        } else {
            setSize(scrSize.width, scrSize.height);
        }
        Dimension pSize = getSize();
        // Centers the window. For example, on a 1024x768 screen a 750x500 window is placed at
        // (137, 134).
        setLocation((scrSize.width - pSize.width) / 2, (scrSize.height - pSize.height) / 2);
    }

    /**
     * Generate the main frame window.
     */
    private void buildFrame() throws Exception {
        String[] actions;
        Container cPane = getContentPane();

        cPane.setLayout(new BorderLayout());
        setTitle(title);

        // Construct menu types and object bindings.
        if (getProductType() != 1) {
            actions = new String[] { "new", "open", "save", "saveas", "prefs", "exit", "newfdr", "newptr", "newcfg",
                    "newdnld", "seledit", "exclude", "cut", "copy", "append", "inspaste", "delete", "statupdate",
                    "angledLines", "horizLines", "noLines", "collapse", "expand", "toolbar", "oppanel", "infocap",
                    "cfgedit", "cfgdnld", "flashdnld", "filemanager", "statall", "statsel", "reboot", "setpassword",
                    "help", "helpintro", "maintain", "connect", "runapps", "demotutor", "about", "bvfy",
                    "snmpbrowse", "statusproperties", "assignip", "speed", "odvquality", "locate", "nicsetup",
                    "upgradewizard", "aboutupgrade", "softupgradewizard", "wirelessprops", "aboutsoftupgrade",
                    "wirelessbatch", "ptrpanellock" };
        } else {
            actions = new String[] { "new", "open", "save", "saveas", "prefs", "exit", "newfdr", "newptr", "newcfg",
                    "newdnld", "seledit", "exclude", "cut", "copy", "append", "inspaste", "delete", "statupdate",
                    "angledLines", "horizLines", "noLines", "collapse", "expand", "toolbar", "oppanel", "infocap",
                    "cfgedit", "cfgdnld", "flashdnld", "filemanager", "cstmanager", "gpiomanager", "jobcap", "statall",
                    "statsel", "reboot", "setpassword", "macro", "help", "helpintro", "maintain", "connect",
                    "runapps", "demotutor", "about", "bvfy", "snmpbrowse", "statusproperties", "assignip", "speed",
                    "odvquality", "locate", "nicsetup", "upgradewizard", "aboutupgrade", "softupgradewizard",
                    "aboutsoftupgrade", "wirelessprops", "wirelessbatch", "ptrpanellock" };
        }
        // Every action name must be registered before the menu bar and toolbar are created,
        // because they look up actions by these names.
        for (int k = 0; k < actions.length; k++) {
            // When the product type is 3, odvquality is left out of both the action list and the
            // menus, so the two stay consistent.
            if (actions[k].equals("odvquality") && getProductType() == 3) {
                // Do not add this action.  Otherwise, menu lookup will fail.
            } else {
                AbstractAction action = new MenuAction(this, this, actions[k]);
                resources.registerAction(action.getValue(Action.NAME), action);
            }
        }

        // Add the database tree control to a scrollable window.
        treeScroll = new JScrollPane(database.treeControl);

        // Allocate container panel with tree and text regions.
        JSplitPane splitVertical = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treeScroll, new JScrollPane(logPane));

        // Add main container panel to the frame.
        cPane.add(splitVertical, BorderLayout.CENTER);

        // Write the log heading.
        appendLog(new StringBuffer(resources.getString("statusAndErrorLog")).append("\n").toString());
        logPane.setEditable(false);

        // Initial sash location.
        splitVertical.setDividerLocation(300);
        splitVertical.setOneTouchExpandable(true);

        // Add status bar to south.
        cPane.add(createStatusPanel(), BorderLayout.SOUTH);

        // Menu bar and tool bar depend on the product and OEM type.
        String menuBarName = "";
        if (getProductType() != 1) {
            switch (oemType) {
            case 4:
                menuBarName = "menubarsymadmin";
                break;
            case 1:
                menuBarName = "menubarpmuadmin";
                break;
            case 0:
                menuBarName = "menubaradmin";
                break;
            default:
                menuBarName = "menubaradmin";
            }
                
            this.setJMenuBar(resources.createMenuBar(menuBarName));
            toolbarDefName = "toolbaradmindef";
            toolbarAllName = "toolbaradminall";
            // NO_TOOLBAR_INDEX selects the built-in default toolbar. Any other value indexes
            // preferences.customToolbars and must be within its range.
            if (preferences.indexCustomToolbarProductFrame == NO_TOOLBAR_INDEX) {
                toolBar = resources.createToolBar(toolbarDefName);
            } else {
                toolBar = resources.createCustomToolBar((StringBuffer) preferences.customToolbars
                        .elementAt(preferences.indexCustomToolbarProductFrame));
            }
        } else {
            switch (oemType) {
            case 4:
                menuBarName = "menubarsymmaint";
                break;
            case 1:
                menuBarName = "menubarpmumaint";
                break;
            case 0:
                menuBarName = "menubarmaint";
                break;
            default:
                menuBarName = "menubarmaint";
            }
            this.setJMenuBar(resources.createMenuBar(menuBarName));

            toolbarDefName = "toolbarmaintdef";
            toolbarAllName = "toolbarmaintall";
            if (preferences.indexCustomToolbarProductFrame == NO_TOOLBAR_INDEX) {
                toolBar = resources.createToolBar(toolbarDefName);
            } else {
                toolBar = resources.createCustomToolBar((StringBuffer) preferences.customToolbars
                        .elementAt(preferences.indexCustomToolbarProductFrame));
            }
        }

        // Product types 3 and 4 keep the bvfy action but show it with a different icon and label.
        if (getProductType() == 3
                ||  getProductType() == 4) {
            String bvfyEPC = resources.getString("epcdmgr");
            resources.setButtonIcon(toolBar, "bvfy", resources.getImageIcon("bvfyEPC"));
            AbstractButton button = resources.getButton("bvfy");
            if (button != null)
                button.setText(bvfyEPC);
        }

        // Add tool bar to north.
        cPane.add(toolBar, BorderLayout.NORTH);

    }

    /**
     * Constructs label display with icons for activity indicator. The polling icon is enabled
     * while status updates are arriving.
     */
    private JPanel createStatusPanel() {
        statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));

        // Create right pane with icons.
        JPanel rightPane = new JPanel();

        // Status icons include polling activity.
        pollingLabel.setIcon(resources.getIcon("statupdate"));
        pollingLabel.setEnabled(false);
        pollingLabel.setToolTipText(resources.getString("pollingIndicator"));
        rightPane.add(pollingLabel);

        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.add(statusLabel, BorderLayout.CENTER);
        statusPanel.add(rightPane, BorderLayout.EAST);
        return statusPanel;
    }

    /**
     * Enables the polling indicator and starts its timer. Every second the indicator is turned
     * off if no update arrived within the last second.
     */
    public void startStatusPolling() {
        // The timer is a daemon and is created only once. Later calls just refresh the deadline.
        if (pollTimer == null) {
            pollTimer = new java.util.Timer(true);
            pollTimer.schedule(new PollTask(this), 1000, 1000);
        }
        // Each call pushes the deadline one second ahead. The indicator stays lit while calls keep
        // arriving at least once a second, and PollTask turns it off within about one more second
        // after they stop.
        pollDeadline = new Date().getTime() + 1000;
        pollingLabel.setEnabled(true);
    }

    /**
     * Appends a string to scrolling log window.
     */
    public static void appendLog(String s) {
        Document doc = logPane.getDocument();
        if (doc != null)
            try {
                // Appends at the end of the document and moves the caret there, so the log scrolls
                // to the newest line. This is static and writes to the one shared log pane.
                doc.insertString(doc.getLength(), s, null);
                logPane.setCaretPosition(doc.getLength());
            } catch (BadLocationException e) {
            }
    }

    /**
     * Sets the current tree control and scrolls it into view.
     */
    public void setTreeControl(com.dalvivik.pma.pdb.PrinterTree2 newTree) {
        // The new tree is linked to the database before it replaces treeControl, and it is shown
        // only once the scroll pane exists.
        newTree.setParent(database);
        database.treeControl = newTree;
        if (treeScroll != null)
            treeScroll.setViewportView(database.treeControl);
    }

    /**
     * Returns a new listener that will sync the menu item with the action.
     */
    protected PropertyChangeListener createMenuItemListener(JMenuItem m) {
        return new MenuItemListener(m);
    }

    /**
     * Returns an array of space-separated tokens.
     */
    protected String[] tokenize(String input) {
        Vector v = new Vector();
        StringTokenizer t = new StringTokenizer(input);
        String cmd[];

        // Splits on the default whitespace delimiters and skips empty tokens. Blank input gives an
        // empty array.
        while (t.hasMoreTokens())
            v.addElement(t.nextToken());
        cmd = new String[v.size()];
        for (int i = 0; i < cmd.length; i++)
            cmd[i] = (String) v.elementAt(i);

        return cmd;
    }

    /**
     * Updates status text and/or error log. An error sets the error state and stops the restore
     * timer. Otherwise, status clears after the specified time. Writes the status lines to the log
     * window.
     * 
     * @param leader
     *            Heading text sent to scrolling window.
     * @param lines
     *            Array of detail lines to write to the log window.
     * @param logFlag
     *            If true, also shows the first line in the status label.
     * @param errFlag
     *            If true, the message is an error.
     * @param timeout
     *            Optional timeout in seconds. Restores status message after timeout. Zero
     *            duration message persists.
     */
    public void showStatus(String leader, String[] lines, boolean logFlag, boolean errFlag, int timeout) {
        String type;

        // Errors stop the restore timer, so an error text stays in the label until another
        // showStatus call replaces it.
        if (errFlag) {
            statusTimer.stop();
            type = resources.getString("error");
            statusState = STATE_ERROR;
        } else {
            // A zero timeout means the message persists, and the state goes back to idle.
            if (timeout == 0) {
                statusTimer.stop();
                statusState = STATE_IDLE;
            } else {
                // Here the timeout is in seconds and is converted to milliseconds. For example, 4
                // becomes a 4000 ms delay before the label is cleared.
                statusTimer.setInitialDelay(timeout * 1000);
                statusState = STATE_BUSY;
                statusTimer.restart();
            }
            type = resources.getString("status");
        }

        // Concatenate status lines.
        String text = type + leader + ": " + "(" + new Date().toString() + ") ";
        for (int i = 0; i < lines.length; i++)
            text += lines[i] + "\n";

        // Dump status message to scrolling window.
        appendLog(text);

        if (logFlag) {
            // Only the first line goes to the label. With logFlag set, lines must hold at least
            // one element.
            statusLabel.setText(type + ": " + lines[0]);
        }
    }

    /**
     * Sets text for left side of status line, leaving right side intact.
     * 
     * @param text
     *            Status line text to display. Overwrites current status.
     */
    public void setStatusText(String text) {
        statusLabel.setText(text);
    }

    /**
     * Sets temporary state-dependent status message. Does nothing if we have a current error
     * pending.
     * 
     * @param text
     *            Status line text to display. Overwrites current status.
     */
    public void showTimedStatus(String text, int timeout) {
        // If an error is pending, keep it displayed.
        if (statusState == STATE_ERROR)
            return;
        statusLabel.setText(text);
        if (timeout > 0) {
            // Unlike showStatus, the timeout is used as milliseconds, unchanged. A value of 4
            // clears the label after 4 ms.
            statusTimer.setInitialDelay(timeout);
            statusState = STATE_BUSY;
            statusTimer.restart();
        }
    }

    /**
     * Returns the first specified product type.
     */
    public int getFirstProductType() {
        // Product types are stored as Integer objects, so the cast fails if other types are added.
        return ((Integer) productTypes.firstElement()).intValue();
    }

    /**
     * Returns the lease time for SNMP status updates.
     */
    public int getLeaseTime() {
        return preferences.leaseTime;
    }

    /**
     * Returns the list of specified product types.
     */
    public Vector getProductTypes() {
        // Returns a copy, so callers cannot change the installed product list.
        return (Vector) productTypes.clone();
    }

    /**
     * Returns the list of specified product types as an array of integers.
     */
    public int[] getProductTypeArray() {
        Vector types = getProductTypes();
        int[] typeList = new int[types.size()];
        for (int i = 0; i < typeList.length; i++)
            typeList[i] = ((Integer) types.elementAt(i)).intValue();
        return typeList;
    }

    /**
     * Returns possible enabled types.
     */
    public int[] getTypeIds() {
        // Returns the shared static array itself. A caller that changes it changes it for
        // everyone.
        return typeIds;
    }

    /**
     * Mark database as modified.
     */
    public void markModified() {
        modified = true;
    }

    /**
     * Attaches the selected printer if a printer selection is required; otherwise returns null.
     */
    public PrinterSession selectPrinter(JFrame self) {
        PrinterSession printer = null;
        JFrame target = self == null ? this : self;

        // A printer is attached only when the current selection passes the must-be-a-printer
        // check. Otherwise the result is null.
        if (database.mustBePrinterSelection(target))
            printer = database.mustAttachPrinterSelection(target);
        return printer;
    }

    /**
     * Chooses a printer among the printers in the database and attaches it.
     */
    public PrinterSession chooseAndAttachPrinter(JFrame self) {
        JFrame target = self == null ? this : self;
        PrinterSession printer = null;
        PrinterSession[] printers = database.getPrinters(database.getRoot());
        if (printers.length == 0) {
            JOptionPane.showMessageDialog(target, resources.getMessage("selectNetworkPrinter"), resources
                    .getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // A null result means the user cancelled, and nothing is attached.
        PrinterSession selected = (PrinterSession) JOptionPane.showInputDialog(target, resources
                .getMessage("selectPrinterToUse"), resources.getTitle("question"), JOptionPane.QUESTION_MESSAGE, null, // icon
                printers, // printers
                printers[0]); // selected
        printer = selected;
        if (printer != null)
            printer = database.attachPrinter(printer.getPrinterName(), target);
        return printer;
    }

    /**
     * Returns whether a printer must be selected.
     */
    public boolean needsPrinterSelection(JFrame self) {
        return database.mustBePrinterSelection(self);
    }

    /**
     * Attaches the given printer by name.
     */
    public PrinterSession attachPrinter(JFrame self, PrinterSession printer) {
        return database.attachPrinter(printer.getPrinterName(), self);
    }

    /**
     * Returns the current preferences object.
     */
    public ProductPreferences getPreferences() {
        return preferences;
    }

    /**
     * Returns the SNMP settings, or null if the SNMP server does not exist.
     */
    public static Settings getSnmpTrapListener() {
        if (snmpServer == null)
            return (Settings) null;
        else
            return snmpServer.snmpConfig;
    }

    /**
     * Loads preferences from the ini file.
     */
    ProductPreferences loadPreferences() {
        ProductPreferences prefs = null;

        // A missing file returns null. A file that cannot be read or cast is also printed and
        // returns null, which the constructor treats as a first run, keeping a database already
        // saved under the default name.
        if (new File(iniFile).exists())
            try {
                FileInputStream fis = new FileInputStream(iniFile);
                GZIPInputStream gzip = new GZIPInputStream(fis);
                ObjectInputStream ois = new ObjectInputStream(gzip);
                prefs = (ProductPreferences) ois.readObject();
                ois.close();
                // Preference objects written without these fields get them filled in, so later
                // code can use them without null checks.
                if (prefs.pmProps == null)
                    prefs.pmProps = new PrintModuleProperties();
                if (prefs.macroConfigFile == null)
                    prefs.macroConfigFile = "default.mcf";
            } catch (Exception e1) {
                System.out.println(e1);
            }

        return prefs;
    }

    /**
     * Saves preferences to the ini file.
     */
    void savePreferences() {
        try {
            // The file is a gzip-compressed Java serialization of the whole preferences object.
            // Changes to the ProductPreferences class affect whether older files can still be
            // read.
            FileOutputStream fos = new FileOutputStream(iniFile);
            GZIPOutputStream gzip = new GZIPOutputStream(fos);
            ObjectOutputStream oos = new ObjectOutputStream(gzip);
            oos.writeObject(preferences);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    /**
     * Captures key events.
     */
    public void processKeyEvent(KeyEvent e) {
        // Shortcuts are checked only on key press. A consumed event is not passed to the default
        // processing.
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            handleKeyShortcut(e);
        }
        if (!e.isConsumed())
            super.processKeyEvent(e);
    }

    /**
     * Handles hotkeys invoking menu-equivalent methods.
     */
    public void handleKeyShortcut(KeyEvent e) {
        switch (e.getKeyCode()) {
        // Delete needs no modifier and always deletes the tree selection.
        case KeyEvent.VK_DELETE: // Delete
            deleteSelection();
            e.consume();
            break;
        case KeyEvent.VK_P: // Ctrl+P
            if (e.isControlDown()) {
                new BClosure5(this).start();
                e.consume();
            }
            break;
        case KeyEvent.VK_V: // Ctrl+V
            if (e.isControlDown()) {
                openPglViewer();
                e.consume();
            }
            break;
        case KeyEvent.VK_D:
            if (e.isControlDown()) {
                runDiagnostics();
                e.consume();
            }
            break;
        }
    }

    /**
     * Attempts to reboot the currently selected printer after confirmation.
     * 
     * @param quiet
     *            Not used.
     */
    protected void rebootPrinter(boolean quiet) {
        PrinterTree selected = database.getSelection();
        // Acts only when the selected node is a printer (LEVEL_TWO).
        if (selected.getType() == LEVEL_TWO) {
            PrinterSession printer = database.attachPrinter(selected.getPrinterProperties().getName());
            if (JOptionPane.showConfirmDialog(this, resources.getMessage("rebootPrinter"), resources
                    .getTitle("rebootPrinter"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
                if (printer.verifyConnection(this))
                    if (printer.acquireLock(this)) {
                        printer.resetPrinter(this);
                        printer.releaseLock(this, 10);
                    }
        }
    }

    /**
     * Stops and closes active windows, checks for saved changes and exits. Does nothing if an
     * upload is in progress or the user cancels.
     */
    void exitApplication() {

        // Do not exit while an upload is in progress.
        if (fileManager != null) {
            // Leaving now would cut off the upload, so exit is refused before any window is
            // closed.
            if (fileManager.isUploading()) {
                JOptionPane.showMessageDialog(this, resources.getMessage("uploadInProgress"), resources
                        .getTitle("information"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            fileManager.dispose();
        }

        if (macroFrame != null)
            macroFrame.shutdown();

        if (configEditor != null)
            configEditor.closeSession();
        
        if (customToolbarManager != null) {
            customToolbarManager.refresh();
        }

        if (gpioManager != null) {
            gpioManager.refresh();
        }

        if (odvFrame != null)
           disposeOdvFrame();

        // Confirm that saveable changes are saved unless user cancels this operation.
        if (!confirmSaveChanges(true)) {
            setBusyCursor(true);
            database.closeAllOpenPrinters();
            onExit();
            stopSnmpTrapServer();
            setBusyCursor(false);
            if (logStream != null)
                logStream.close();
            System.exit(0);
        }
    }

    /**
     * Confirms that we should save any unsaved changes. Gives user a Cancel option.
     * 
     * @return True if user cancels.
     */
    boolean confirmSaveChanges(boolean showCancel) {
        boolean cancelResult = false;

        if (modified) {
            int optionType = showCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
            int choice = JOptionPane.showConfirmDialog(this, resources.getMessage("saveFirst"), resources
                    .getTitle("saveFirst"), optionType);
            switch (choice) {
            case JOptionPane.YES_OPTION:
                saveDatabaseAs();
                // After Save As, a cancelled or failed dialog leaves modified set, and that counts
                // as cancel.
                cancelResult = modified;
                break;
            case JOptionPane.NO_OPTION:
                // Choosing No discards the changes, so later prompts do not ask again.
                modified = false;
                break;
            default: // cancel
                cancelResult = true;
                break;
            }
        }

        return cancelResult;
    }

    /**
     * Sets cursor to busy if true.
     */
    public void setBusyCursor(boolean busy) {
        int value = busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR;
        setCursor(new Cursor(value));
    }

    /**
     * Adds a folder node at current level.
     */
    void newFolder() {
        database.addChild(LEVEL_ONE, resources.getString("newFolder"));
        modified = true;
    }

    /**
     * Adds a printer node at current level.
     */
    void newPrinter() {
        database.newPrinter();
        modified = true;
    }

    /**
     * Cuts node(s) at current level.
     */
    void cutSelection() {
        database.cutSelection();
        modified = true;
    }

    /**
     * Copies node(s) at current level.
     */
    void copySelection() {
        database.copySelection();
    }

    /**
     * Pastes node(s) at current level.
     */
    void pasteSelection() {
        database.pasteSelection();
        modified = true;
    }

    /**
     * Deletes node(s) at current level.
     */
    public void deleteSelection() {
        database.deleteSelection();
        modified = true;
    }

    /**
     * Toggles active flag for node(s) at current level.
     */
    void toggleActive() {
        database.toggleActive();
        modified = true;
    }

    /**
     * Shows dialog for flash downloads.
     */
    void showFlashDialog() {
        com.dalvivik.pma.pdb.FileDownloadFrame dialog = new com.dalvivik.pma.pdb.FileDownloadFrame(this);
        if (dialog.addSelection(database))
            dialog.setVisible(true);
        else
            dialog.dispose();
    }
    
    /**
     * Shows dialog for NIC setup.
     */
    void openNicSetup() {
    	new NicSetupFrame(this, database);
    }

    /**
     * Creates or shows the printer file manager.
     */
    void openFileManager() {
        if (fileManager == null) {
        	
             fileManager = new FlashFileManagerFrame(this, database);
             if (fileManager.loadPrinters()) {
                fileManager.setVisible(true);
             } else {
                fileManager.dispose();
                fileManager = null;
             }
        } else {
        	// A hidden manager is thrown away and built again, so that loadPrinters runs against
        	// the current database.
        	if (!fileManager.isVisible()) {
        		fileManager=null;
        		openFileManager();
        		return;
        	}        	
            fileManager.setVisible(true);
        }
    }

    /**
     * Confirms whether we should save changes and terminates the current database. Resets database
     * to an empty object.
     */
    void newDatabase() {
        // Confirm save unless user cancels this operation.
        if (!confirmSaveChanges(true)) {
            database.newTree("new.pdb");
            modified = true;
        }
    }

    /**
     * Confirms whether we should save changes and opens a database file chosen by the user.
     */
    void openDatabase() {
        // Confirm save unless user cancels this operation.
        if (!confirmSaveChanges(true)) {
            com.dalvivik.pma.util.FileChooser fileChooser = new com.dalvivik.pma.util.FileChooser("pdb", resources
                    .getString("databaseFiles"));

            // Launch an open dialog window.
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int rVal = fileChooser.showOpenDialog(this);
            File f = fileChooser.getSelectedFile();

            if (rVal == JFileChooser.APPROVE_OPTION)
                if (f != null && f.exists()) {
                    setBusyCursor(true);
                    database.loadTree(f);
                    setBusyCursor(false);
                } else {
                    JOptionPane.showMessageDialog(this, resources.getMessage("databaseFileNotFound"), resources
                            .getTitle("fileError"), JOptionPane.ERROR_MESSAGE);
                }
        }
    }

    /**
     * Saves database if it has a savable format.
     */
    void saveDatabase() {

        // Confirm that we are working with an xml-format database file.
        if (database.checkSaveFormat() == true) {
            database.saveTree();
            modified = false;
        }
    }

    /**
     * Requests filename for new database and saves with new name.
     */
    void saveDatabaseAs() {
        com.dalvivik.pma.util.FileChooser fileChooser = new com.dalvivik.pma.util.FileChooser("pdb", resources
                .getString("databaseFiles"));

        // Launch a save dialog window.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int rVal = fileChooser.showSaveDialog(this);
        File f = fileChooser.getSelectedFile();
        if (rVal == JFileChooser.APPROVE_OPTION)
            if (f != null && f.getName() != null) {
                database.filename = f.getPath();
                database.updateTreeControl();
                database.saveTree();
                modified = false;
            }
    }

    /**
     * Adds a new configuration file node at current level.
     */
    void newConfigFile() {
        // The configuration file node uses type 0, not one of the LEVEL constants.
        database.addChild(0, resources.getString("newConfigFile"));
        modified = true;
    }

    /**
     * Opens the dialog for initiating printer configuration downloads associated with one or more
     * selected printers.
     */
    void showConfigDownload() {
        ConfigDownloadFrame dialog = new ConfigDownloadFrame(this);
        if (dialog.loadSelections(database))
            dialog.setVisible(true);
        else
            dialog.dispose();
    }

    /**
     * Opens the remote printer operator panel.
     */
    void openOpPanel() {
        // Start operator panel for selected printer.
        (new ActionThread(this, this, 2)).start();
    }

    /**
     * Adds a new download file node at current level.
     */
    void newDownloadFile() {
        database.addChild(LEVEL_THREE, resources.getString("newDownloadFile"));
        modified = true;
    }

    /**
     * Inserts a printer node at current level.
     */
    void insertSelection() {
        database.insertSelection();
        modified = true;
    }

    /**
     * Collapses the tree view to a single level.
     */
    void collapseTree() {
        // Sets single level flag to show just one level.
        database.singleLevel = true;
        database.updateTreeViewLevel();
    }

    /**
     * Expands the tree view to all levels.
     */
    void expandTree() {
        // Clears single level flag to show all levels.
        database.singleLevel = false;
        database.updateTreeViewLevel();
    }

    /**
     * Pops up the CustomToolbarChooser dialog window. If user approves, updates appearance of
     * toolbar.
     */
    private void chooseToolbar() {
        CustomToolbarChooser toolbarChooser = new CustomToolbarChooser(this,
                preferences.indexCustomToolbarProductFrame, toolbarAllName, toolbarDefName);
        toolbarChooser.setVisible(true);
        // isValid is used here as the dialog's confirmation result.
        if (toolbarChooser.isValid()) {
            // Add the new toolbar to the container.
            (getContentPane()).remove(toolBar);
            preferences.indexCustomToolbarProductFrame = toolbarChooser.getSelectedIndex();
            toolBar = resources.createCustomToolBar((StringBuffer) preferences.customToolbars
                    .elementAt(preferences.indexCustomToolbarProductFrame));

            (getContentPane()).add(toolBar, BorderLayout.NORTH);

            // Redraw the container.
            pack();
            repaint();

            // Update ini file for next time.
            savePreferences();
        }
    }

    /**
     * Opens new window showing current status for all printers.
     */
    void showStatAll() {
        new PrinterStatusFrame(database, false);
    }

    /**
     * Opens new window showing current status for the selected printers.
     */
    void showStatSelected() {
        new PrinterStatusFrame(database, true);
    }

    /**
     * Opens the config file editor window. Keeps the same editor until it is called to exit. The
     * task of saving changes is handled inside the Config Editor module.
     */
    void openConfigEditor() {
        // Re-instantiate if necessary.
        if (configEditor == null)
            configEditor = new ConfigEditor(this);
        configEditor.setVisible(true);
    }

    /**
     * Hides the config editor and finishes closing it in a background thread.
     */
    public void hideConfigEditor() {
        // The editor is hidden at once, and closing finishes on a background thread so the UI
        // thread is not blocked.
        configEditor.setVisible(false);
        (new BClosure6(this)).start();
    }

    /**
     * Disposes the Status Properties Dialog and discards the reference.
     */
    public void disposeStatusProperties() {
        // Callers must make sure the dialog exists. This throws if statusProperties is null.
        statusProperties.dispose();
        statusProperties = null;
    }

    /**
     * Disposes the Upgrade Wizard and discards the reference.
     */
    public void disposeUpgradeWizard() {
        upgradeWizard.dispose();
        upgradeWizard = null;
    }

    /**
     * Disposes the Software Upgrade Wizard and discards the reference.
     */
    public void disposeSoftUpgradeWizard() {
        softUpgradeWizard.dispose();
        softUpgradeWizard = null;
    }

    /**
     * Opens the debugger on the current printer.
     */
    void runDiagnostics() {
        // Run debugger for selected printer.
        (new ActionThread(this, this, 3)).start();
    }

    /**
     * Opens the PGL viewer unless the "PGLVIEWER" property is "off".
     */
    void openPglViewer() {
        // The viewer opens only when PGLVIEWER is set and its value is not "off".
        if (!System.getProperty("PGLVIEWER", "off").equals("off")) {
            new com.dalvivik.pma.pgl.PglViewer(this);
        }
    }

    /**
     * Opens an editor for the macro of the currently selected printer.
     */
    void openMacroEditor() {
        if (macroFrame == null) {
            // In database mode a network printer must be selected. In the other mode, the stored
            // print-module properties are used instead.
            if (preferences.pmProps.useDatabasePrinter) {
                PrinterTree selection = database.getSelection();
                if (selection == null || selection.getType() != LEVEL_TWO || !selection.getPrinterProperties().isNetworkPrinter()) {
                    JOptionPane.showMessageDialog(this, resources.getMessage("selectNetworkPrinter"), resources
                            .getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                macroFrame = new MacroFrame(this);
                macroFrame.setPrinter(selection.getPrinterProperties().getIpAddress(), selection.getPrinterProperties().getName());
            } else {
                macroFrame = new MacroFrame(this);
                macroFrame.setModuleProperties(preferences.pmProps);
            }
        }// if (macroFrame == null)

        // Center the frame on the primary frame.
        com.dalvivik.pma.ui.DialogPlacer.center(this, macroFrame);

        // Makes the window visible.
        macroFrame.setVisible(true);

    }

    /**
     * Closes the macro editor.
     */
    public void closeMacroEditor() {
        // Clearing the reference lets the next openMacroEditor build a fresh frame.
        macroFrame.setVisible(false);
        macroFrame.dispose();
	macroFrame = null;
    }

    /**
     * Closes the custom font and graphic manager.
     */
    public void closeCustomToolbarManager() {
        customToolbarManager.setVisible(false);
        customToolbarManager.dispose();
        customToolbarManager = null;
    }

    /**
     * Opens About dialog.
     */
    void showAbout() {

        new SplashWindow(this, product);

    }

    /**
     * Opens Preferences Dialog.
     */
    void showPreferences() {
        setBusyCursor(true);

        ProductPreferencesDialog prefDialog = new ProductPreferencesDialog(this, resources.getTitle("preferences"));

        prefDialog.loadPreferences(preferences);
        // The dialog is modal, so preferences are collected only after it closes.
        prefDialog.show(); // Modal
        if (prefDialog.isValid()) {
            preferences = prefDialog.collectPreferences();
            savePreferences();
        }
        setBusyCursor(false);
    }

    /**
     * Runs informational capture tool for the selected printer.
     */
    void runInfoCapture() {
        // Run maintenance tool for selected printer.
        (new ActionThread(this, this, 4)).start();
    }

    /**
     * Runs job capture tool for the selected printer.
     */
    void runJobCapture() {
        // Run maintenance tool for selected printer.
        (new ActionThread(this, this, 5)).start();
    }

    /**
     * Opens a Barcode Verification Frame.
     */
    void openBvfy() {
        // A finished frame is dropped so that a new one can be created.
        if (odvFrame != null && odvFrame.isFinished()) {
            odvFrame = null;
        }

        if (odvFrame == null) {
            // Product types 2 to 4 use the printer-list ODV frame. All other types use the plain
            // verification frame.
            if (getProductType() == 2 || getProductType() == 3
                    || getProductType() == 4) {
                odvFrame = new OdvPrintersFrame(this);
                ((OdvPrintersFrame) odvFrame).open();
            } else {
                odvFrame = new BarcodeVerificationFrame(this);
            }
        }
    }

    /**
     * Disposes the ODV frame and discards the reference.
     */
    public void disposeOdvFrame() {
        if (odvFrame != null)
           odvFrame.dispose();
        odvFrame = null;
    }

    /**
     * Runs a speed test on the currently selected printer.
     */
    void runSpeedTest() {
        // Run speed test for selected printer.
        (new ActionThread(this, this, 9)).start();
    }

    /**
     * Runs the ODV quality tool on the currently selected printer.
     */
    void runOdvQuality() {
        // Run ODV quality tool for selected printer.
        (new ActionThread(this, this, 10)).start();
    }

    /**
     * Collects the addresses of the active printers (all or the selected ones) and passes them to
     * the SNMP poller.
     * 
     * @param all
     *            If true, uses all printers in the tree; otherwise the selected printers.
     * @param deadline
     *            Passed to the SNMP poller.
     */
    public boolean startDiscovery(boolean all, long deadline) {
        Vector availablePrinters = new Vector();
        // With all set, every printer under the root is used. Otherwise only the selected
        // LEVEL_TWO nodes are used. Inactive nodes are skipped in both cases.
        Enumeration printers = all ? database.findPrinters(database.getRoot()) : database.getSelections(LEVEL_TWO).elements();

        while (printers.hasMoreElements()) {
            PrinterTree node = (PrinterTree) printers.nextElement();
            if (node.isActive())
                availablePrinters.addElement(node.getPrinterProperties().getIpAddress());
        }

        // Depends on startServers having created snmpServer.
        return snmpServer.pollAddresses(availablePrinters, deadline);
    }

    /**
     * Starts printer discovery if polling is enabled; otherwise shows a message.
     */
    void toggleDiscovery() {
        if (snmpServer.isPollingEnabled()) {
            snmpServer.startDiscovery();
        } else {
            JOptionPane
                    .showMessageDialog(null, resources.getMessage("stoppedDiscovery"), resources.getTitle("discoveryWarning"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens the SNMP Browser with the primary printer as an option.
     */
    void openSnmpBrowser() {

        String hostName = "";

        // Check if a printer is currently selected in the database tree.
        if (database.mustBePrinterSelection(this)) {
            // Reached only when a printer is selected. Otherwise the browser opens with an empty
            // host name.
            hostName = database.getSelection().getPrinterProperties().getIpAddress();
        }
        // Open a browser window passing the host name.
        new SnmpBrowser(this, hostName);
    }

    /**
     * Opens the Printer Status Properties Settings dialog.
     */
    void openStatusProperties() {
        if (statusProperties == null)
            statusProperties = new com.dalvivik.pma.components.ProductSettingsDialog(this);
        else
            statusProperties.toFront();
    }

    /**
     * Opens the Printer Status Upgrade Wizard dialog.
     */
    void openUpgradeWizard() {
        if (upgradeWizard == null) {
            upgradeWizard = new UpgradeWizard(this, database);
            // A wizard that fails to initialize is disposed right away, so the next request tries
            // again.
            if (!upgradeWizard.initialize())
                disposeUpgradeWizard();
        }
    }

    /**
     * Opens the Software Upgrade Wizard dialog.
     */
    void openSoftUpgradeWizard() {
        if (softUpgradeWizard == null) {
            softUpgradeWizard = new SoftUpgradeWizard(this, database);
            if (!softUpgradeWizard.initialize())
                disposeSoftUpgradeWizard();
        }
    }

    /**
     * Shows the Upgrade Policy Statement.
     */
    void showUpgradePolicy() {
        JOptionPane
                .showMessageDialog(
                        null,

                        "This page details this software's upgrade policy.\n\n"
                                + "Updates vs. Upgrades\n\n"
                                + "Updates are maintenance releases that contains software bug fixes and \n"
                                + "often include small functional enhancements.  Updates or maintenance \n"
                                + "releases are identified by minor version number changes.  For example, a \n"
                                + "maintenance release from version 1.0 would be 1.01 or 1.1.  Maintenance \n"
                                + "releases are available free of charge and will continue to be made available \n"
                                + "to keep your printers operating at their current level of features.\n\n"
                                + "Upgrades are major releases supporting significant new product features. \n"
                                + "Major releases are identified by a major version number change (an increment \n"
                                + "in the integer portion of the version number).  For example, a major update \n"
                                + "release from version 1.0 would be 2.0.  These feature enhancements will often \n"
                                + "require a premium if desired to be installed on earlier printer models.\n"
                                + " Please contact your dealer for prices. \n\n"
                                + "This utility helps identify existing printers available for feature upgrading \n"
                                + "and facilitates the upgrade process.", "Software Upgrade Policy",
                        JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows the Software Upgrade Policy Statement.
     */
    void showSoftUpgradePolicy() {
        JOptionPane.showMessageDialog(null,

        "This page details this software's upgrade policy.\n\n"
                + "This utility helps identify existing printers \n"
                + "available on the network for feature upgrading \n"
                + "and will facilitate the upgrade process.  Upgrades \n"
                + "are major releases supporting significant new \n"
                + "product features.  These feature enhancements may \n"
                + "require hardware updates as well to be installed \n"
                + "on earlier printer models.", "Software Upgrade Policy", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Opens the Ip Address Manager View.
     */
    void openAssignIp() {
        new AssignIpFrame(this);
    }

    /**
     * Opens the Wireless Properties Settings dialog.
     */
    void openWirelessProperties() {

        // Check if a printer is currently selected in the database tree
        if (database.mustBePrinterSelection(this)) {

            PrinterProperties printerProperties = database.getSelection().getPrinterProperties();

            WirelessSettingsDialog wirelessSettings = new WirelessSettingsDialog(database, printerProperties,
                    "Wireless Properties");

            wirelessSettings.buildContent();
            wirelessSettings.show();
        }
    }
    
    /**
     * Opens the Wireless Configuration Batch Dialog.
     */
    void openWirelessBatch() {
    	new WirelessConfigDialog(database).showDialog();
    }
    
    /**
     * Creates and shows the Custom Font and Graphic Manager.
     */
    void openCstManager() {

        if (customToolbarManager == null) {
            setBusyCursor(true);
            customToolbarManager = new DownloadCstManager(this);
        }

        customToolbarManager.setVisible(true);

        setBusyCursor(false);

    }

    /**
     * Creates and shows the GPIO Manager.
     */
    void openGpioManager() {

        if (gpioManager == null) {
            setBusyCursor(true);
            gpioManager = new GpioPanel(this);
        }

        gpioManager.setVisible(true);

        setBusyCursor(false);

    }

    /**
     * Runs set password dialog for the currently selected printer.
     */
    void runSetPassword() {
        // Run set password dialog for selected printer.
        (new ActionThread(this, this, 6)).start();
    }

    /**
     * Runs lock printer panel dialog for the currently selected printer.
     */
    void runPtrPanelLock() {
        // Run operator panel lock menu for selected printer.
        (new ActionThread(this, this, 11)).start();
    }

    /**
     * Reboots the selected printer in a background thread.
     */
    void runReboot() {
        // Checks the selection on the calling thread before the reboot thread starts.
        if (!database.mustBePrinterSelection(this))
            return;
        (new BClosure7(this)).start();
    }

    /**
     * Overrides processWindowEvent to trap window closing.
     */
    protected void processWindowEvent(WindowEvent e) {
        // Closing the window goes through the same path as the Exit menu. If the user cancels, the
        // window stays open, because the event is not passed on.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // Presses Exit button.
            exitApplication();
        } else { // Otherwise passes the event to AWT.
            super.processWindowEvent(e);
        }
    }

    /**
     * Changes password(s) for the given printer. Returns false if the new password could not be
     * sent.
     */
    public boolean changePassword(PrinterSession printer) {
        boolean okFlag = true;
        int timeoutValue = 0;

        // Make sure we have exclusive access to printer.
        ResponseWaiter printerWaiter = new ResponseWaiter(printer);

        // Wait for printer response or handle timeout.
        if (printerWaiter.waitForResult()) {

            com.dalvivik.pma.components.PasswordEntryDialog pwd = new com.dalvivik.pma.components.PasswordEntryDialog(
                    this);
            pwd.show();
            if (pwd.isValid()) {
                if (pwd.isUnchanged()) {
                    okFlag = true;
                } else if (pwd.isClearRequested()) {
                    // Passing null asks the session to clear the password.
                    okFlag = printer.sendName(null);
                } else {
                    String name = pwd.getPassword();
                    // The password is adjusted for the chosen mode before it is sent.
                    name = printer.getProperties().adjustPassword(name, pwd.getPasswordMode());
                    okFlag = printer.sendName(name);
                }
            }
            pwd.dispose();
        }
        // Release our response waiter.
        printerWaiter.detach();
        if (!okFlag)
            JOptionPane.showMessageDialog(this, resources.getMessage("couldNotChangePassword"), resources
                    .getTitle("couldNotChangePassword"), JOptionPane.ERROR_MESSAGE);

        return okFlag;
    }

    /**
     * Locks or unlocks the printer's menus if the printer supports it.
     */
    public void toggleMenuLock(PrinterSession printer) {
        int timeoutValue = 0;

        // Make sure we have exclusive access to printer.
        ResponseWaiter printerWaiter = new ResponseWaiter(printer);

        // Wait for printer response or handle timeout.
        if (printerWaiter.waitForResult()) {
            // Only printers that report the MENULOCK option are offered the lock choice.
            if (printer.hasOption("MENULOCK")) {
                Object[] possibilities = { "Lock menus", "Unlock menus" };
                Object selected = JOptionPane.showInputDialog(this, resources.getMessage("changeMenusLock"), resources
                        .getTitle("menusLock"), JOptionPane.QUESTION_MESSAGE, null, possibilities,
                        possibilities[0]);
                if (selected != null) {
                    if (selected.equals(possibilities[0])) {
                        printer.setMenuLock(true);
                    } else {
                        printer.setMenuLock(false);
                    }
                }
            } else {
                JOptionPane.showMessageDialog(this, resources.getMessage("menuLockingUnsupported"), resources
                        .getTitle("optionNotSupported"), JOptionPane.ERROR_MESSAGE);
            }
        }
        // Release our response waiter.
        printerWaiter.detach();
    }

    /**
     * Shows a status message received from a printer in the status line and the log window.
     */
    private void showPrinterStatus(PrinterSession printer, StatusMessage msg) {
        PrinterProperties props = printer.getProperties();
        String header = " " + resources.getString("on") + " ";

        // Codes 0 to 8 and 9 to 21 are status text built from statusParts with msg.extra as the
        // timeout in seconds. Codes 28 to 51 and 55 to 63 are error lines, indexed from 28 and 55.
        // Codes not listed are ignored.
        switch (msg.code) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
            // Routine status for codes 0 to 8 is shown only when the printer's modem properties
            // enable it.
            if (props.getModemProps().getShowStatus()) {
                String msgpart = " ";
                // An empty msg.text leaves a single space between the two status parts.
                if (msg.text.length() > 0)
                    msgpart += msg.text + " ";

                showStatus(header + props.getName(),
                        new String[] { com.dalvivik.pma.messages.MessageTable.statusParts[msg.code][0] + (msgpart)
                                + com.dalvivik.pma.messages.MessageTable.statusParts[msg.code][1] }, true,
                                false, // no error
                                msg.extra); // timeout
            }
            break;

        case 9:
        case 10:
        case 12:
        case 14:
        case 15:
        case 16:
        case 21:
            showStatus(header + props.getName(),
                    new String[] { com.dalvivik.pma.messages.MessageTable.statusParts[msg.code][0] + " " + msg.text + " "
                            + com.dalvivik.pma.messages.MessageTable.statusParts[msg.code][1] }, true,
                            false, // no error
                            msg.extra); // timeout
            break;

        case 11:
            showStatus(header + props.getName(), new String[] { resources.getString("connected") }, true,
                    false, // no error
                    4); // timeout
            break;

        case 17:
            String[] prompt = resources.getStringArray("slowReboot");
            showStatus(header + props.getName(), new String[] { prompt[0], prompt[1] }, true,
                    false, // no error
                    4); // timeout
            break;
        case 18:
            prompt = resources.getStringArray("fastReboot");
            showStatus(header + props.getName(), new String[] { prompt[0], prompt[1] }, true,
                    false, // no error
                    4); // timeout
            break;

        case 20:
            if (getPreferences().showSecurityMsg) {
                showStatus(header + props.getName(), new String[] { com.dalvivik.pma.messages.MessageTable.statusParts[msg.code][0]
                        + " " + msg.text, com.dalvivik.pma.messages.MessageTable.statusParts[msg.code][1] }, true,
                        false, // no error
                        msg.extra); // timeout
                    }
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
            showStatus(header + props.getName(),
                    com.dalvivik.pma.messages.MessageTable.errorLines[msg.code - 28], false, true, // error flag
                    0); // no timeout
            break;

        case 35:
            // Show this only if specified in preferences.
            if (getPreferences().showSecurityMsg) {
                showStatus(header + props.getName(),
                        com.dalvivik.pma.messages.MessageTable.errorLines[msg.code - 28], false, true, // error flag
                        0); // no timeout
            }
            break;

        case 52:
            showStatus(header + props.getName(), resources.getStringArray("securityViolation"), true,
                    true, // error flag
                    0); // no timeout
            break;

        case 53:
            showStatus(header + props.getName(), resources.getStringArray("printerSoftwareTooOld"), true,
                    true, // error flag
                    0); // no timeout
            break;

        case 54:
            showStatus(header + props.getName(), resources.getStringArray("managerSoftwareTooOld"), true,
                    true, // error flag
                    0); // no timeout
            break;

        case 55:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62:
        case 63:
            showStatus(header + props.getName(),
                    com.dalvivik.pma.messages.MessageTable.extraErrorLines[msg.code - 55], false, true, // error flag
                    0); // no timeout
            break;

        default:
            break;
        }
    }

    /**
     * Processes an Observer update from the PrinterSession object.
     */
    public void update(Observable o, Object arg) {
        // Only StatusMessage updates from a PrinterSession are handled. Anything else is ignored.
        if (o instanceof PrinterSession)
            if (arg instanceof StatusMessage)
                showPrinterStatus((PrinterSession) o, (StatusMessage) arg);
    }

    /**
     * Sets the line style of the tree control.
     */
    void setTreeLines(String action) {
        // Set line style on tree control.

        if (action.equals("angledLines")) {
            database.treeControl.putClientProperty("JTree.lineStyle", "Angled");
        } else if (action.equals("horizLines")) {
            database.treeControl.putClientProperty("JTree.lineStyle", "Horizontal");

        } else {
            database.treeControl.putClientProperty("JTree.lineStyle", "None");
        }
        // treeDidChange redraws the tree with the new line style.
        database.treeControl.treeDidChange();
    }

    /**
     * Opens a window with an interactive debugger for the printer after the user confirms a
     * warning. If the "EXT_DBG" property is set, an external debugger is used instead.
     */
    private PanelWindow createDebugger(PrinterSession printer) {
        PanelWindow debugger = null;
        int choice = JOptionPane.showOptionDialog(this, resources.getMessage("debuggerWarning"), resources
                .getTitle("warning"), JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, // no
                                                                                                 // custom
                                                                                                 // icon
                new Object[] { resources.getString("continue"), resources.getString("cancel") }, // button titles
                resources.getString("cancel")); // default button title

        // If confirmed, create debugger.
        if (choice == JOptionPane.OK_OPTION) {
            // If EXT_DBG is not set, the built-in debugger panel is used. Any other value is
            // passed to the external debugger as its command.
            String dbgCmd = System.getProperty("EXT_DBG", "disabled");
            if (dbgCmd.equals("disabled"))
                debugger = new DebuggerPanel(this, printer);
            else
                debugger = new com.dalvivik.pma.components.ExternalDebugger(this, printer, dbgCmd);
            printer.addObserver(debugger);
        }

        // Return debugger if confirmed.
        return debugger;

    }

    /**
     * Starts operator panel or one of several other remote control panel windows.
     * 
     * @param exclusive
     *            Set flag true to require exclusive access for the opened panel.
     */
    public PanelWindow openPanel(PrinterSession printer, int panel, boolean exclusive, boolean force) {
        // An existing panel of the same kind is reused. It is restored if minimized, or brought up
        // when force is set and the panel allows showing.
        PanelWindow dialog = printer.findComponent(panel);
        if (dialog != null) {
            if (dialog.getState() == JFrame.ICONIFIED)
                dialog.setState(JFrame.NORMAL);
            else if (force && dialog.canShow())
                dialog.setVisible(true);
            return dialog;
        }

        // Launch remote panel components from here.
        switch (panel) {
        // Case 0 reboots directly and creates no panel, so the method returns null.
        case 0:
            rebootPrinter(false);
            break;
        case 2:
            dialog = new com.dalvivik.pma.panel.OperatorPanel(this, printer, force);
            break;
        case 3:
            dialog = createDebugger(printer);
            break;
        case 4:
            dialog = new com.dalvivik.pma.components.ConfigPrintFrame(this, printer);
            break;
        case 5:
            dialog = new ConnectDialog(this, printer);
            break;
        case 9:
            dialog = new com.dalvivik.pma.cfg.SpeedKeysDialog(this, printer);
            break;
        case 10:
            dialog = new OdvWizard(this, printer, force);
            break;
        default:
            break;
        }

        // Set up observers for new component panel.
        if (dialog != null) {
            printer.addObserver(dialog);
            // The panel is registered as an observer even when exclusive access fails. In that
            // case the method returns null.
            if (!exclusive || dialog.acquireExclusive())
                return dialog;
        }

        return null;
    }

    /**
     * Runs a printer action for the selected printer in the background.
     */
    static class ActionThread extends Thread {
        protected MainFrame frame;
        protected int action;

        private final MainFrame owner;

        public ActionThread(MainFrame owner, MainFrame frame, int action) {
            this.owner = owner;
            this.frame = frame;
            this.action = action;
        }

        /**
         * Attaches the selected printer, waits until it is ready and runs the action.
         */
        public void run() {
            // Runs off the Swing event thread. It updates the cursor and label and opens dialogs
            // from this background thread.
            owner.setBusyCursor(true);
            if (database.mustBePrinterSelection(frame)) {
                PrinterSession session = database.mustAttachPrinterSelection(frame);
                if (session != null) {
                    // Stops early when the session reports it is not available.
                    if (!session.checkAvailable(frame)) {
                        owner.setBusyCursor(false);
                        return;
                    }
                    // Spins in 100 ms steps until no lock is pending and the session is idle.
                    // There is no upper bound, so a session that stays busy keeps this thread, and
                    // the busy cursor, waiting.
                    while (session.isLockPending() || session.isBusy()) {
                        PpmUtils.pause(100);
                    }
                    // When the port is not ready, the observer lease is set and a connecting
                    // dialog is shown for the session.
                    if (!session.isPortReady()) {
                        session.setObserverFlags(owner.preferences.leaseTime);
                        new com.dalvivik.pma.products.PrinterMessageDialog(frame,
                                MainFrame.resources.getTitle("connecting") + " [" + session.getPrinterName() + "]",
                                MainFrame.resources.getMessage("connecting"), session);
                    }

                    // 6: set password, 11: panel lock, otherwise open the panel.
                    if (action == 6)
                        owner.changePassword(session);
                    else if (action == 11)
                        owner.toggleMenuLock(session);
                    else
                        owner.openPanel(session, action, false, true);
                }
                owner.statusLabel.setText(" ");
            }
            owner.setBusyCursor(false);
        }
    }

    /**
     * Action that dispatches menu and tool bar commands by name.
     */
    static class MenuAction extends AbstractAction {

        MainFrame frame;

        private final MainFrame owner;

        /**
         * Invokes superclass representation of MenuAction class.
         * 
         * @param actionId
         *            Action Name for menu item.
         * 
         */
        public MenuAction(MainFrame owner, MainFrame frame, String actionId) {
            super(actionId);
            this.owner = owner;
            this.frame = frame;
        }

        /**
         * Calls methods of the main frame depending on the action that is pressed.
         * 
         * @param e
         *            Action event that is invoked.
         */
        public void actionPerformed(ActionEvent e) {
            // Dispatches on the action name. Each name must match one registered in buildFrame.
            // Unknown names are only printed.
            String action = getValue(NAME).toString();
            if (action.equals("demotutor")) {
                try {
                    // Starts an external program resolved from the working directory or the system
                    // path. Failure is only printed.
                    Runtime.getRuntime().exec("demo32.exe");
                } catch (IOException ioe) {
                    System.out.println("IO Exception");
                }
            } else {
            if (action.equals("new")) {
                owner.newDatabase();
            } else if (action.equals("open")) {
                owner.openDatabase();
            } else if (action.equals("save")) {
                owner.saveDatabase();
            } else if (action.equals("saveas")) {
                owner.saveDatabaseAs();
            } else if (action.equals("prefs")) {
                owner.showPreferences();
            } else if (action.equals("exit")) {
                owner.exitApplication();
            } else if (action.equals("newfdr")) {
                owner.newFolder();
            } else if (action.equals("newptr")) {
                owner.newPrinter();
            } else if (action.equals("newcfg")) {
                owner.newConfigFile();
            } else if (action.equals("newdnld")) {
                owner.newDownloadFile();
            } else if (action.equals("seledit")) {
                database.editSelection();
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
                // Polls only the selected printers, with a deadline of 0.
                owner.startDiscovery(false, 0);

            } else if (action.equals("collapse")) {
                owner.collapseTree();
            } else if (action.equals("expand")) {
                owner.expandTree();
            } else if (action.equals("oppanel")) {
                owner.openOpPanel();
            } else if (action.equals("infocap")) {
                owner.runInfoCapture();
            } else if (action.equals("cfgedit")) {
                owner.openConfigEditor();
            } else if (action.equals("cfgdnld")) {
                owner.showConfigDownload();
            } else if (action.equals("flashdnld")) {
                owner.showFlashDialog();
            } else if (action.equals("filemanager")) {
                owner.openFileManager();
            } else if (action.equals("cstmanager")) {
                owner.openCstManager();
            } else if (action.equals("gpiomanager")) {
                owner.openGpioManager();
            } else if (action.equals("jobcap")) {
                owner.runJobCapture();
            } else if (action.equals("statall")) {
                owner.showStatAll();
            } else if (action.equals("statsel")) {
                owner.showStatSelected();
            } else if (action.equals("reboot")) {
                owner.runReboot();
            } else if (action.equals("setpassword")) {
                owner.runSetPassword();
            } else if (action.equals("macro")) {
                owner.openMacroEditor();
            } else if (action.equals("about")) {
                owner.showAbout();
            } else if (action.equals("help")) {
                // The help action opens the same About window.
                owner.showAbout();
            } else if (action.equals("bvfy")) {
                owner.openBvfy();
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
            } else if (action.equals("wirelessprops")) {
                owner.openWirelessProperties();
            } else if (action.equals("wirelessbatch")) {
                owner.openWirelessBatch();
            }else if (action.equals("angledLines") || action.equals("horizLines") || action.equals("noLines")) {
                owner.setTreeLines(action);
            } else if (action.equals("toolbar")) {
                owner.chooseToolbar();
            } else if (action.equals("speed")) {
                owner.runSpeedTest();
            } else if (action.equals("odvquality")) {
                owner.runOdvQuality();
            } else if (action.equals("locate")) {
                owner.toggleDiscovery();
            } else if (action.equals("nicsetup")) {
            	owner.openNicSetup();
            } else if (action.equals("ptrpanellock")) {
                owner.runPtrPanelLock();
            } else {
                System.out.println("No action defined yet for " + action);
            }
          }
        }
    }

    /**
     * Keeps a menu item's text and enabled state in sync with its action.
     */
    private class MenuItemListener implements PropertyChangeListener {

        JMenuItem w;

        /**
         * Sets initial condition of MenuItemListener object.
         * 
         * @param w
         *            Menu item to keep in sync.
         */
        MenuItemListener(JMenuItem w) {
            this.w = w;
        }

        /**
         * Updates the menu item text or enabled state from the property change.
         * 
         * @param e
         *            Property change event.
         */
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();

            // Keeps the menu item's text and enabled state in step with changes to its action.
            if (e.getPropertyName().equals(Action.NAME)) {
                String text = (String) e.getNewValue();

                w.setText(text);

            } else if (propertyName.equals("enabled")) {
                // The enabled property carries a Boolean, which is unboxed here.
                Boolean enabledState = (Boolean) e.getNewValue();
                w.setEnabled(enabledState.booleanValue());
            }
        }
    }

    /**
     * Turns the polling indicator off once no status update arrived before the deadline.
     */
    static class PollTask extends TimerTask {
        private final MainFrame owner;

        PollTask(MainFrame owner) {
            this.owner = owner;
        }
        
        
        public void run() {
            // Compares against wall-clock milliseconds, so a system clock change can keep the
            // indicator lit longer or turn it off early. This runs on the timer thread, not the
            // Swing event thread.
            if (owner.pollingLabel.isEnabled() && owner.pollDeadline < new Date().getTime())
                owner.pollingLabel.setEnabled(false);
        }
    }
}
