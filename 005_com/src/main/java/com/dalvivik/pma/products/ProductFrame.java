/*
 * Runs the main window of a printer-management tool. The window shows the database tree
 * (database.treeControl) above a read-only status log, with a status line and polling indicator
 * below and a menu bar and toolbar on top. Each menu and toolbar command is a ProductAction that
 * dispatches by name to a method here. The constructor fixes the startup order: system and OEM
 * properties, output redirection, the message bundle, preferences and database from disk, the
 * layout, then the startup thread, the servers and the optional ODV window. Printer work runs in
 * ConnectTask threads, and printer events reach update and become status lines. Much state is
 * static and shared through static getters: database, preferences, status pane and SNMP poller.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.barcodeverify.BarcodeVerificationFrame;
import com.dalvivik.pma.barcodeverify.OdvPrintersFrame;
import com.dalvivik.pma.barcodeverify.PrinterController;
import com.dalvivik.pma.cfg.ConfigEditor;
import com.dalvivik.pma.cfg.NetworkConfigDialog;
import com.dalvivik.pma.messages.MessageTable;
import com.dalvivik.pma.components.AssignIpDialog;
import com.dalvivik.pma.components.BaseConfigWindow;
import com.dalvivik.pma.components.ConfigPrintWindow;
import com.dalvivik.pma.components.CustomToolbarDialog;
import com.dalvivik.pma.components.DebugTermDialog;
import com.dalvivik.pma.components.DefaultDebugDialog;
import com.dalvivik.pma.components.ErrorLog;
import com.dalvivik.pma.components.FileManagerWindow;
import com.dalvivik.pma.components.HttpServer;
import com.dalvivik.pma.components.JobCaptureWindow;
import com.dalvivik.pma.components.PasswordDialog;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.SnmpBrowser;
import com.dalvivik.pma.components.SnmpConfig;
import com.dalvivik.pma.components.SnmpPoller;
import com.dalvivik.pma.components.StatusFrame;
import com.dalvivik.pma.components.UpgradeWizard;
import com.dalvivik.pma.components.WirelessBatch;
import com.dalvivik.pma.components.XmlServer;
import com.dalvivik.pma.gui.ActionRegistry;
import com.dalvivik.pma.gui.HttpHelpWindow;
import com.dalvivik.pma.macro.MacroEditor;
import com.dalvivik.pma.network.NetworkDialog;
import com.dalvivik.pma.network.NetworkWindow;
import com.dalvivik.pma.panel.OperatorPanel;
import com.dalvivik.pma.pdb.ComponentObservable;
import com.dalvivik.pma.pdb.ConfigDownloadFrame;
import com.dalvivik.pma.pdb.GpioConfigManager;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.pdb.PrinterTreeController;
import com.dalvivik.pma.pdb.ProductCstManager;
import com.dalvivik.pma.pdb.ProfilerFrame;
import com.dalvivik.pma.pdb.WirelessPropertiesDialog;
import com.dalvivik.pma.pgl.PglViewer;
import com.dalvivik.pma.printer.ConnectionWaiter;
import com.dalvivik.pma.printer.ObservableDevice.Event;
import com.dalvivik.pma.printer.PrinterListener;
import com.dalvivik.pma.printer.PrinterMaintenance;
import com.dalvivik.pma.printer.PrinterProperties;
import com.dalvivik.pma.update.ResourceHolder;
import com.dalvivik.pma.update.UpdateWizard;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.HelpWindow;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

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
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Main application frame holding the printer database tree, the status log,
 * the menus and the toolbar shared by the products.
 */

public class ProductFrame extends JFrame implements PrinterListener, PrinterTreeConstants, Observer
{

	/**
	 * Set as the first step of the constructor, so it holds the most recently built frame; being
	 * static, other code reaches it without a reference.
	 */
	public static ProductFrame currentFrame;

	/**
	 * Resolved in the constructor from the PM_HOME system property, falling back to user.dir; both
	 * the properties file and the default ini path are built under it.
	 */
	public static String homeDir;

	/**
	 * Created in the constructor before any dialog, menu or toolbar; a missing resource bundle
	 * ends the program with status 1, so later code may assume it is non-null.
	 */
	public static MessageBundle messages = null;
	

	Hashtable sessionTable = new Hashtable();

	/**
	 * Returned by getSupportedTypes as this same array object each time, not a copy.
	 */
	public static final int[] supportedTypes =
	{ 2, 3, 4, 5, 6 };

	static int sessionCount = 0;

	/**
	 * Static counter read and raised by showCaptureLimit, one step per call; resetWarningLevel
	 * puts it back to 0 so the warning sequence starts over.
	 */
	private static int warningLevel = 0;

	private PrintStream logStream = null;

	/**
	 * Sentinel for preferences.indexCustomToolbarProductFrame meaning the product's default
	 * toolbar key is used instead of an entry of preferences.customToolbars.
	 */
	public static final int NO_CUSTOM_TOOLBAR = 99999;

	/**
	 * Built in startServers only when enabled and not already present, so it stays null while its
	 * preference is off.
	 */
	public XmlServer xmlServer = null;
	protected HttpServer httpServer = null;
	/**
	 * Static and built once by startServers, with port 0 when the trap preference is off;
	 * sendDiscovery and showLocate use it without a null check, so they rely on startServers
	 * having run.
	 */
	public static SnmpPoller snmpTrapServer = null;
	 
	/**
	 * Set by each tree edit and by newDatabase; cleared by saveDatabase, saveDatabaseAs or a No
	 * answer in promptSaveChanges, which reads it to decide whether to ask at all.
	 */
	protected boolean unsavedChanges = false;
	
	/**
	 * Static and shared with other classes; showPreferences replaces the whole object and
	 * savePreferences writes it to iniPath.
	 */
	public static ProductPreferences preferences = null;
	
	/**
	 * Private clone of the model's vector; its first element is the default OEM type, so it must
	 * hold at least one Integer.
	 */
	protected Vector printerTypes;

	/**
	 * Taken from the first printer type in the constructor; it selects the OemType property, the
	 * menu bar name and the toolbar keys.
	 */
	public static int oemType = 0;

	/**
	 * The title of the application.
	 */
	protected String productTitle;

	/**
	 * Path of the gzip-compressed serialized preferences: PMAINI from the constructor's
	 * properties, or ppm.ini under homeDir.
	 */
	protected String iniPath;

	/**
	 * Static so the static nested classes ConnectTask and ProductAction can use it directly.
	 */
	protected static PrinterDataBase database = null;

	protected ProductCstManager customStringFrame = null;

	protected GpioConfigManager gpioFrame = null;

	protected FileManagerWindow fileManager = null;

	protected MacroEditor macroFrame = null;

	public ConfigEditor configFrame = null;

	public StatusFrame statusFrame = null;

	public ResourceHolder flashDownloadFrame = null;
	
	public UpdateWizard upgradeWizard = null;
	
	public UpgradeWizard softUpgradeWizard = null;

	public PrinterController odvFrame = null;

	protected JScrollPane treeScroll = null;

	/**
	 * Static so appendStatusText can be static and write to the log from anywhere; made read-only
	 * in buildMenusAndToolbar after the first line is appended.
	 */
	protected static JEditorPane statusPane = new JEditorPane();

	protected JLabel statusLabel = new JLabel(" ");

	/**
	 * Enabled by startPolling and disabled by StatusBlinkTask once statusExpiry has passed, so the
	 * icon marks recent polling.
	 */
	protected JLabel pollingLabel = new JLabel("");

	/**
	 * Daemon timer created lazily by the first startPolling call and then reused.
	 */
	protected java.util.Timer statusTimer = null;

	/**
	 * Time in milliseconds after which StatusBlinkTask turns the polling indicator off; each
	 * startPolling call moves it to one second after now.
	 */
	protected long statusExpiry = 0;

	/**
	 * Static so getProductType can be static; set at the start of the constructor and read by the
	 * about box, the expiry check and many product-type branches.
	 */
	protected static ProductModel startupConfig;

	public JToolBar toolBar;

	/**
	 * This key and the one below are chosen in buildMenusAndToolbar and passed to
	 * CustomToolbarDialog by selectToolbar.
	 */
	private String defaultToolbarKey;

	private String allToolbarKey;

	/**
	 * Acts as a one-shot that blanks the status line: the listener stops the timer on its first
	 * firing. showStatus and showTimedMessage change the delay with setInitialDelay before
	 * restart; the 4000 ms here applies until then.
	 */
	private Timer messageTimer = new Timer(4000, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			statusLabel.setText(" ");
			// Resetting the state lets showTimedMessage write again after an error line has been
			// cleared.
			messageState = 0;
			messageTimer.stop();
		}
	});

	/**
	 * Status line states: nothing pending, a timed message waiting to be cleared, or an error that
	 * showTimedMessage must not overwrite.
	 */
	static final int STATE_NONE = 0;

	static final int STATE_TIMED = 1;

	static final int STATE_ERROR = 2;

	private int messageState = STATE_NONE;

	/**
	 * Cleared and opened once in the constructor; showStatus appends each error message to it.
	 */
	private ErrorLog errorLog;

	/**
	 * Only Constructor
	 * 
	 * @param config
	 *            a ProductModel object
	 * @param props
	 *            properties that may hold PMAINI
	 */
	public ProductFrame(ProductModel config, Properties props)
	{

		super();
		// Set before anything else so code run during construction can already reach the frame
		// through currentFrame.
		currentFrame = this;
		startupConfig = config;
		

		// try to see if PM_HOME is set. Else, use system property user.dir
		homeDir = System.getProperty("PM_HOME", System.getProperty("user.dir"));
		// Cloned so later changes to the model's vector do not affect this frame;
		// getDefaultOemType on the next line reads it, so this step must come first.
		printerTypes = (Vector) config.getPrinterTypes().clone();

		// Only OEM types 1, 4 and 5 get their own OemType name; any other value, 0 included, keeps
		// the standard name.
		oemType = this.getDefaultOemType();
		
		String oemName = "standard";
		
		if (oemType == 1)
			oemName = "ibm";
		if (oemType == 4)
			oemName = "symbol";
		if (oemType == 5)
			oemName = "sato";
		System.setProperty("OemType", oemName);
		
		// Product types 0, 1 and 4 each get their own OemProduct value; every other type, for
		// example 2, 3 or 5, takes the last branch.
		if (config.getProductType() == 0)
			System.setProperty("OemProduct", "PPE");
		else if (config.getProductType() == 1)
			System.setProperty("OemProduct", "ATK");
		else if (config.getProductType() == 4) 
			System.setProperty("OemProduct", "EPCDM");				
		else
			System.setProperty("OemProduct", "ODV");
		try
		{
			// The file named by PpmPropFile, pm.pro by default, is read from homeDir over the
			// current system properties, so each key it holds wins over the system value. A
			// missing or unreadable file is ignored and the system properties stay as they were.
			String propFile = homeDir + System.getProperty("file.separator") + System.getProperty("PpmPropFile", "pm.pro");
			Properties sysProps = new Properties(System.getProperties());
			sysProps.load(new BufferedInputStream(new FileInputStream(propFile)));
			System.setProperties(sysProps);
		}
		catch (IOException ex)
		{
		}
		// Runs after the properties file is merged, so SYSTEM_OUT may be set in that file.
		redirectOutput();

		try
		{
			messages = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
		}
		catch (MissingResourceException mrex)
		{
			System.out.println("Resource file not found" + mrex);
			System.exit(1);
		}

		// Any NOSPLASH value other than false, in any letter case, skips the splash screen.
		String nosplash = System.getProperty("NOSPLASH", "false");
		SplashScreen splash = null;
		if (nosplash.toLowerCase().equals("false"))
		{
			splash = new SplashScreen(this, config);
		}
		// Window events must be enabled for processWindowEvent to receive the closing event that
		// routes to exitApplication.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		productTitle = config.getTitle();
		// PMAINI in the passed properties overrides the default ini path under homeDir.
		iniPath = props.getProperty("PMAINI", homeDir + System.getProperty("file.separator") + "ppm.ini");
		// The database must exist before the preferences branch below, which creates or loads its
		// tree.
		database = new PrinterDataBase(this);
		try
		{
			// A null result means no readable preferences file, and the branch below treats it as
			// a first run.
			preferences = loadPreferences();
			// On the first run the defaults are saved and a new database is created under the
			// default name and written at once, unless a database with that name already exists.
			if (preferences == null)
			{
				preferences = new ProductPreferences();
				savePreferences();
				File defaultDbFile = new File(preferences.pdbName);
				if (!defaultDbFile.exists())
				{
					database.newTree(preferences.pdbName);
					database.saveTree();
				}
				else if (!database.loadTree(defaultDbFile))
				{
					database.newTree("new.pdb");
				}
			}
			else
			{
				// had preferences, see if database still exists
				File dbFile = new File(preferences.pdbName);
				if (dbFile.exists())
				{
					// An existing file that fails to load is replaced by an empty tree named
					// new.pdb without any message.
					if (!database.loadTree(dbFile))
					{
						// make a new one
						database.newTree("new.pdb");
					}
				}
				else
				{
					// When the saved database path no longer exists the user is told and an empty
					// tree named new.pdb is used; the preferences keep the old path.
					JOptionPane.showMessageDialog(this, messages.getMessage("prefDatabaseNotFound"), messages.getTitle("fileError"),
							JOptionPane.ERROR_MESSAGE);
					database.newTree("new.pdb");
				}
			}

			// The log name is relative, so it resolves against the working directory; clear then
			// open starts each run with an empty log, and a failure is printed without stopping
			// startup.
			errorLog = new ErrorLog("pmErrors.log");

			// Clear the log
			try
			{
				errorLog.clear();
				errorLog.open();
			}
			catch (IOException ioex)
			{
				System.out.println("ProductFrame: Error log clear error: " + ioex);
			}

			// Set port value for xml server from stored corresponding preference
			Properties sysProps = new Properties(System.getProperties());
			// The XML server reads its port from PpmXmlPort, so the stored preference is copied
			// into the system properties before startServers runs.
			sysProps.setProperty("PpmXmlPort", String.valueOf(preferences.xmlServerPort));
			System.setProperties(sysProps);

			// Needs messages, preferences and the database tree, all set above; any exception in
			// this block is printed and the frame is still shown, possibly without menus or
			// toolbar.
			buildMenusAndToolbar();
			centerWindow();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Only prints a warning; startup continues either way.
		checkByteEncoding();
		validate();
		setVisible(true);
		if (splash != null)
		{
			splash.toFront();
		}
		// The startup work runs on its own thread with the splash screen; the servers start and
		// the ODV window opens only after that thread has been started.
		runStartup(splash, this);
		startServers();
		startOdvCollectionIfEnabled();
	}

	/** Warns when not every byte value survives a round trip through a String. */
	void checkByteEncoding()
	{
		byte[] rawByte = new byte[1]; // Initialized to zero.
		byte[] extraByte = new byte[1];
		boolean err = false;
		// Each of the 256 byte values is turned into a String and back with the platform default
		// charset. A single-byte charset such as ISO-8859-1 returns every value unchanged, while
		// UTF-8 turns bytes 128 to 255 into a replacement character, so the check fails and the
		// warning is printed.
		for (int b = 0; b < 256; b++)
		{
			rawByte[0] = (byte) b;
			byte[] bytes = new String(rawByte).getBytes();
			if (rawByte[0] != bytes[0])
			{
				err = true;
			}
		}
		if (err)
		{
			System.out.println("Warning: Not all 256 byte values can be encoded in a string!");
		}
	}

	/**
	 * Sends System.out and System.err to the file named by SYSTEM_OUT when that property is
	 * non-empty. The buffered stream is kept in logStream so exitApplication can close it, which
	 * also flushes pending output; if the file cannot be opened, the message goes to the old
	 * System.out.
	 */
	void redirectOutput()
	{
		String fileName = System.getProperty("SYSTEM_OUT", "");
		if (fileName.length() > 0)
		{
			try
			{
				logStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(fileName)));
				System.setOut(logStream);
				System.setErr(logStream);
			}
			catch (java.io.IOException ex)
			{
				System.out.println("Cannot redirect System out and err to file '" + fileName + "'");
			}
		}
	}

	/**
	 * Lets the capture limit warnings start again from the first one.
	 */
	public void resetWarningLevel()
	{
		warningLevel = 0;
	}

	/**
	 * Each server is created at most once because of the null checks, so a second call only adds
	 * what is still missing. An HTTP server that fails to build is printed and left null. The SNMP
	 * poller is always built, with port 0 when traps are off, because discovery and polling go
	 * through it. The expiry check is scheduled on every call.
	 */
	void startServers()
	{
		setBusyCursor(true);
		if (preferences.httpServerEnabled && httpServer == null)
		{
			try
			{
				httpServer = new HttpServer(preferences.httpServerPort);
			}
			catch (Exception httpe)
			{
				System.out.println("Error: " + httpe);
			}
		}
		if (preferences.xmlServerEnabled && (xmlServer == null))
		{
			xmlServer = new XmlServer(preferences.xmlServerPort, this);
		}
		if (snmpTrapServer == null)
		{
			if (preferences.snmpTrapServerEnabled)
			{
				snmpTrapServer = new SnmpPoller(this, preferences.snmpTrapServerPort);
			}
			else
			{
				snmpTrapServer = new SnmpPoller(this, 0);
			}
		}
		scheduleExpiryCheck();
		setBusyCursor(false);
	}

	/**
	 * Schedules a periodic check once the product's expiry date has passed.
	 */
	void scheduleExpiryCheck()
	{
		// Nothing is scheduled while the expiry date is null or still in the future; the date is
		// compared only at the moment of this call, and the timer thread is not a daemon.
		if (startupConfig.expiryDate != null
				&& startupConfig.expiryDate.getTime() < new java.util.Date().getTime())
		{
			new java.util.Timer().schedule(
					new PClosure2(this),
					// Check every 30 seconds. First check happens 10 seconds into the future
					10000L, 30000L);
		}
	}

	/**
	 * Shows a dialog denying the ODV capture license if the file system has
	 * been corrupted or the user has gone beyond the limit. Each call raises
	 * the warning level; on the third call the program exits.
	 * 
	 * @param printerCount
	 *            number of printers designated for capture
	 * @param limit
	 *            current maximum number printers to capture
	 * @param licenseMissing
	 *            true if authorization values are missing
	 */
	public void showCaptureLimit(int printerCount, int limit, boolean licenseMissing)
	{
		// With license values missing, only the call made at level 0 shows the message and calls
		// exitApplication; later calls show nothing and only raise the level.
		if (licenseMissing) // authorization values are missing and the program
		// has been modified
		{
			if (warningLevel == 0)
			{
				JOptionPane.showMessageDialog(null,
						"Your program file system has been corrupted and the program is shutting down.\n"
								+ " Please uninstall your program and then reinstall it to correct the problem.",
						"Program Authorization Information Missing", JOptionPane.ERROR_MESSAGE);
				exitApplication();
			}
		}
		else
		{
			// Otherwise level 0 and level 1 show warnings and level 2 or more shows a last message
			// and exits; three calls without resetWarningLevel give warning, warning, exit.
			if (warningLevel == 0)
			{
				JOptionPane.showMessageDialog(null, "The number of printers you have designated for ODV capture are "
						+ Integer.toString(printerCount) + ".\n"
						+ "Please reduce your number of printers in the Data Validation Printer List window to "
						+ Integer.toString(limit) + ".\n"
						+ "If this number is not reduced in 2 minutes the program will exit!", "ODV Capture Limit Exceeded",
						JOptionPane.ERROR_MESSAGE);
			}
			else if (warningLevel == 1)
			{
				JOptionPane
						.showMessageDialog(
								null,
								"This program will close in one minute.\nPlease reduce your number of printers in the Data Validation Printer List window to "
										+ Integer.toString(limit) + ".\n", "ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
			}
			else if (warningLevel >= 2)
			{
				// abort since user has gone beyond his limit
				JOptionPane.showMessageDialog(null,
						"Closing now!\nCall Contoso for more information on increasing your number \n"
								+ "of available ODV printer capture seats.", "ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
				exitApplication();
			}
		}
		// Raised even after exitApplication, which returns without exiting when an upload is
		// running or the save prompt is cancelled.
		warningLevel++;
	}

	/**
	 * Starts a new non-daemon timer that runs PClosure3 ten seconds from now and then every 30
	 * seconds; each call adds another timer running alongside any earlier ones.
	 */
	public void schedulePolling()
	{
		new java.util.Timer().schedule(new PClosure3(this), 10000L, 30000L);
	}

	/*
	 * Cleanup hook run before exit; does nothing here.
	 */
	void cleanupHook()
	{
	}

	/**
	 * Called by exitApplication just before System.exit; the static field still refers to the
	 * stopped poller afterwards.
	 */
	void stopSnmpTrapServer()
	{
		if (snmpTrapServer != null)
			snmpTrapServer.shutdown();
	}

	/**
	 * PClosure4 gets the splash screen, which is null when NOSPLASH skipped it, and runs as its
	 * own thread so the constructor does not wait for it.
	 */
	void runStartup(SplashScreen splash, Component left)
	{
		(new PClosure4(this, splash, left)).start();
	}

	/**
	 * Called from the constructor after startServers; the ODV action can also open the same frame
	 * later through openOdvFrame.
	 */
	void startOdvCollectionIfEnabled()
	{
		if (preferences.odvCollectionEnabled)
		{
			openOdvFrame();
		}
	}

	/**
	 * Reads the static startup model, so it needs a frame to have been constructed; before that
	 * startupConfig is null and the call throws.
	 */
	public static int getProductType()
	{
		return startupConfig.getProductType();
	}

	public static PrinterDataBase getDatabase()
	{
		return database;
	}

	public static ProductPreferences getSharedPreferences()
	{
		return preferences;
	}

	/**
	 * Uses 750 by 500 when the screen is at least 750 wide, otherwise the full screen, then
	 * centers. On a 1024 by 768 screen the frame lands at (137, 134); on a 640 by 480 screen it
	 * fills the screen at (0, 0).
	 */
	protected void centerWindow()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		if (screenSize.width >= 750)
		{
			setSize(750, 500);
		}
		else
		{
			setSize(screenSize.width, screenSize.height);
		}
		Dimension frameSize = getSize();
		setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

	private void buildMenusAndToolbar() throws Exception
	{
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		setTitle(productTitle);

		String[] actions = null;
		// define menu actions used by products
		
		if (getProductType() != 1)
		{
			// Commands for every product type except 1; compared with the type 1 list, this one
			// has alertsetup, epcdsetup and epcduHelp but lacks cstmanager, gpiomanager and macro.
			actions = new String[]
			{ "new", "open", "save", "saveas", "prefs", "exit", "newfdr", "newptr", "newcfg", "newdnld", "seledit", "exclude", "cut",
					"copy", "append", "inspaste", "delete", "statupdate", "angledLines", "horizLines", "noLines", "collapse",
					"expand", "toolbar", "oppanel", "infocap", "cfgedit", "cfgdnld", "flashdnld", "filemanager", "jobcap",
					"profiler", "mediastat", "reboot", "enablerpm", "setpassword", "help", "helpPDF", "maintain", "connect",
					"runapps", "demotutor", "about", "helpContents", "bvfy", "snmpbrowse", "statusproperties", "assignip", "speed",
					"odvquality", "locate", "nicsetup", "upgradewizard", "aboutupgrade", "softupgradewizard", "wirelessprops",
					"aboutsoftupgrade", "wirelessbatch", "ptrpanellock" ,"alertsetup" , "epcdsetup", "epcduHelp"};
		}
		else
		{
			actions = new String[]
			{ "new", "open", "save", "saveas", "prefs", "exit", "newfdr", "newptr", "newcfg", "newdnld", "seledit", "exclude", "cut",
					"copy", "append", "inspaste", "delete", "statupdate", "angledLines", "horizLines", "noLines", "collapse",
					"expand", "toolbar", "oppanel", "infocap", "cfgedit", "cfgdnld", "flashdnld", "filemanager", "cstmanager", "gpiomanager", "jobcap",
					"profiler", "mediastat", "reboot", "enablerpm", "setpassword", "macro", "help", "helpPDF", "maintain", "connect", "runapps",
					"demotutor", "about", "helpContents", "bvfy", "snmpbrowse", "statusproperties", "assignip", "speed",
					"odvquality", "locate", "nicsetup", "upgradewizard", "aboutupgrade", "softupgradewizard", "wirelessprops", "aboutsoftupgrade", 
					"wirelessbatch", "ptrpanellock"};
		}
		// Each name becomes a ProductAction registered with the bundle under its Action.NAME, and
		// this happens before the menu bar and toolbar are created from the bundle below.
		for (int i = 0; i < actions.length; i++)
		{
			// ODV quality is left out for product type 3
			if (!(actions[i].equals("odvquality") && getProductType() == 3))
			{
				ProductAction action = new ProductAction(this, this, actions[i]);
				messages.registerAction(action.getValue(Action.NAME), action);
			}
		}

		// The tree control belongs to the database; setTreeControl can later swap a new one into
		// this same scroll pane.
		treeScroll = new JScrollPane(database.treeControl);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treeScroll, new JScrollPane(statusPane));
		contentPane.add(split, BorderLayout.CENTER);
		// The first log line is written here, before the pane is made read-only; appendStatusText
		// goes through the document, so later writes still work.
		appendStatusText(messages.getString("statusAndErrorLog") + "\n");

		statusPane.setEditable(false);

		// Gives the tree the top 300 pixels; the one-touch arrows let the user hide either part.
		split.setDividerLocation(300);
		split.setOneTouchExpandable(true);

		contentPane.add(buildStatusPanel(), BorderLayout.SOUTH);

		String menuBarName = "";
		if (getProductType() != 1)
		{

			// OEM types 1, 4 and 5 have their own admin menu bars; 0 and any other value use the
			// standard one, and product type 5 under OEM 0 gets its own bar.
			switch (oemType)
			{
			case 0:
				menuBarName = "menubaradmin";
				if (getProductType() == 5)
				{
					menuBarName = "menubarepcdutil";
				}
				break;
			case 1:
				menuBarName = "menubarpmuadmin";
				break;
			case 4:
				menuBarName = "menubarsymadmin";
				break;
			case 5:
				menuBarName = "menubarsatoadmin";
				break;
			default:
				menuBarName = "menubaradmin";
				break;
			}

			setJMenuBar(messages.createMenuBar(menuBarName));

			// Product type 5 takes precedence over OEM type 5 when the toolbar keys are chosen.
			if (getProductType() == 5)
			{
				defaultToolbarKey = "toolbarepcdutildef";
				allToolbarKey = "toolbarepcdutilall";
			}
			else if (oemType == 5)
			{
				defaultToolbarKey = "toolbarsatodef";
				allToolbarKey = "toolbarsatoall";
			}
			else
			{
				defaultToolbarKey = "toolbaradmindef";
				allToolbarKey = "toolbaradminall";
			}
			// The sentinel selects the product's default toolbar; any other value is an index into
			// preferences.customToolbars and must be within range, or elementAt throws.
			if (preferences.indexCustomToolbarProductFrame == ProductFrame.NO_CUSTOM_TOOLBAR)
			{
				toolBar = messages.createToolBar(defaultToolbarKey);
			}
			else
			{
				toolBar = messages
						.createCustomToolBar((StringBuffer) preferences.customToolbars.elementAt(preferences.indexCustomToolbarProductFrame));
			}
		}
		else
		{
			// Same OEM-based choice as above, for the maintenance menu bars used by product type
			// 1.
			switch (oemType)
			{
			case 0:
				menuBarName = "menubarmaint";
				break;
			case 1:
				menuBarName = "menubarpmumaint";
				break;
			case 4:
				menuBarName = "menubarsymmaint";
				break;
			case 5:
				menuBarName = "menubarsatomaint";
				break;
			default:
				menuBarName = "menubarmaint";
				break;
			}

			setJMenuBar(messages.createMenuBar(menuBarName));

			defaultToolbarKey = "toolbarmaintdef";
			allToolbarKey = "toolbarmaintall";
			if (oemType == 5)
			{
				defaultToolbarKey = "toolbarsatomaintdef";
				allToolbarKey = "toolbarsatomaintall";
			}
			if (preferences.indexCustomToolbarProductFrame == ProductFrame.NO_CUSTOM_TOOLBAR)
			{

				toolBar = messages.createToolBar(defaultToolbarKey);
			}
			else
			{
				toolBar = messages
						.createCustomToolBar((StringBuffer) preferences.customToolbars.elementAt(preferences.indexCustomToolbarProductFrame));
			}
		}
		
		// Product type 4 relabels the bvfy command: its toolbar icon is replaced and its menu
		// item, if found, gets the epcdmgr text.
		if(getProductType()==4)
		{    	
			String itemTxt="";
			
			itemTxt = messages.getString("epcdmgr");
			
			String toolBarItem = "bvfy";
		   
			  messages.updateToolBarButton(toolBar, toolBarItem, messages.getImageIcon("bvfyEPCData"));
							
			  JMenuItem menuItem = messages.getMenuItem(toolBarItem);		
			 if(menuItem != null)
				menuItem.setText(itemTxt);
							
		}

		// Added last so the toolbar chosen in either branch appears above the split pane.
		contentPane.add(toolBar, BorderLayout.NORTH);

	}

	/**
	 * The polling label starts disabled; startPolling enables it and StatusBlinkTask disables it
	 * again.
	 */
	private JPanel buildStatusPanel()
	{
		statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		JPanel indicatorPanel = new JPanel();
		pollingLabel.setIcon(messages.getIcon("statupdate"));
		pollingLabel.setEnabled(false);
		pollingLabel.setToolTipText(messages.getString("pollingIndicator"));
		indicatorPanel.add(pollingLabel);

		JPanel statusPanel = new JPanel(new BorderLayout());
		statusPanel.add(statusLabel, BorderLayout.CENTER);
		statusPanel.add(indicatorPanel, BorderLayout.EAST);
		return statusPanel;
	}

	/**
	 * Each call pushes the expiry one second ahead, and the task checks every second, so the
	 * indicator stays lit for one to two seconds after the last call.
	 */
	public void startPolling()
	{
		if (statusTimer == null)
		{
			statusTimer = new java.util.Timer(true);
			statusTimer.schedule(new StatusBlinkTask(this), 1000L, 1000L);
		}
		statusExpiry = new java.util.Date().getTime() + 1000L;
		pollingLabel.setEnabled(true);
	}

	/**
	 * Inserts at the document's end and moves the caret there so the scroll pane follows the
	 * newest line; a BadLocationException is ignored.
	 */
	public static void appendStatusText(String text)
	{
			Document d = statusPane.getDocument();
			if (d != null)
			{
				try
				{
					d.insertString(d.getLength(), text, null);
					statusPane.setCaretPosition(d.getLength());
				}
				catch (BadLocationException e)
				{
				}
			}
	}

	/**
	 * Links the controller and the database both ways; before buildMenusAndToolbar has run the
	 * scroll pane is null, and the controller is picked up when the pane is built.
	 */
	public void setTreeControl(PrinterTreeController controller)
	{
		controller.setDatabase(database);
		database.treeControl = controller;
		if (treeScroll != null)
		{
			treeScroll.setViewportView(database.treeControl);
		}
	}

	/**
	 * Returns a listener that copies an action's name and enabled state onto the given menu item.
	 */
	protected PropertyChangeListener createMenuItemListener(JMenuItem menuItem)
	{
		return new MenuItemListener(menuItem);
	}

	/**
	 * Splits on StringTokenizer's default whitespace: "a  b\tc" gives ["a", "b", "c"] and an empty
	 * or blank string gives an empty array.
	 */
	protected String[] splitWords(String string)
	{
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(string);
		while (st.hasMoreTokens())
		{
			v.addElement(st.nextToken());
		}
		String[] array = new String[v.size()];
		for (int i = 0; i < array.length; i++)
		{
			array[i] = (String) v.elementAt(i);
		}
		return array;
	}

	/**
	 * Builds "desc: from: (date) " plus each line of text followed by a newline, and appends it to
	 * the log. An error stops any timed clear and sets STATE_ERROR. Otherwise tmout 0 leaves the
	 * message with no timer, and tmout 5 clears the status line after 5000 ms. When fLine is true,
	 * text must hold at least one line.
	 */
	public void showStatus(String from, String[] text, boolean fLine, boolean error, int tmout)
	{
		String desc;
		if (error)
		{
			messageTimer.stop();
			desc = messages.getString("error");
			messageState = STATE_ERROR;
		}
		else
		{
			if (tmout == 0)
			{
				messageTimer.stop();
				messageState = STATE_NONE;
			}
			else
			{
				messageTimer.setInitialDelay(tmout * 1000);
				messageState = STATE_TIMED;
				messageTimer.restart();
			}
			desc = messages.getString("status");
		}
		String data = desc + ": " + from + ": " + "(" + new java.util.Date().toString() + ") ";
		for (int i = 0; i < text.length; i++)
		{
			data += text[i] + "\n";
		}
		appendStatusText(data);
		if (error)
		{
			try
			{
				// Errors also go to the error log, with a blank line before each entry.
				errorLog.write("\n" + data);
			}
			catch (IOException e)
			{
				System.out.println("Unable to write to error file, " + "downloadErrors.log");
			}

		}
		// The status line shows only the first line of text.
		if (fLine)
		{
			statusLabel.setText(desc + ": " + text[0]);
		}

	}

	/**
	 * Sets the status label string, used for holding timed messages.
	 * @param status
	 */
	public void setStatusText(String status)
	{
		// Leaves messageState and the timer alone, so a pending timed clear can still blank this
		// text.
		statusLabel.setText(status);
	}

	/**
	 * Show a timed message
	 * 
	 * @param status
	 *            what to show
	 * @param time
	 *            how long, in milliseconds, to show it
	 */
	public void showTimedMessage(String status, int time)
	{
		// be sure not to override an error message
		if (messageState == STATE_ERROR)
		{
			return;
		}
		// A time of 0 or less leaves the text up with no change to the timer or state; unlike
		// showStatus, the time here is in milliseconds.
		statusLabel.setText(status);
		if (time > 0)
		{
			messageTimer.setInitialDelay(time);
			messageState = STATE_TIMED;
			messageTimer.restart();
		}
	}

	/**
	 * Returns the first printer type, which is the default.
	 */
	public int getDefaultOemType()
	{
		// Throws if printerTypes is empty and fails the cast if the first element is not an
		// Integer.
		return ((Integer) printerTypes.firstElement()).intValue();
	}

	/**
	 * Returns the lease time from the preferences.
	 */
	public int getLeaseTime()
	{
		return preferences.leaseTime;
	}

	/**
	 * Returns a copy of the printer types vector.
	 * 
	 */
	public Vector copyPrinterTypes()
	{
		// Vector.clone is shallow, so both vectors share the same Integer objects.
		return (Vector) printerTypes.clone();
	}

	/**
	 * Return an array of integers of the printer types supported
	 * 
	 */
	public int[] getPrinterTypesArray()
	{
		// Each element must be an Integer, or the cast fails.
		Vector vec = copyPrinterTypes();
		int[] array = new int[vec.size()];
		for (int i = 0; i < array.length; i++)
		{
			array[i] = ((Integer) vec.elementAt(i)).intValue();
		}
		return array;
	}

	/**
	 * Returns currently supported printer types.
	 */
	public int[] getSupportedTypes()
	{
		return supportedTypes;
	}

	public void markDirty()
	{
		unsavedChanges = true;
	}

	/**
	 * Returns null when mustBePrinterSelection rejects the selection; a null caller is replaced by
	 * this frame before it is passed on.
	 */
	public PrinterMaintenance selectAttachedPrinter(JFrame caller)
	{
		ComponentObservable printer = null;
		if (caller == null)
		{
			caller = this;
		}
		if (database.mustBePrinterSelection(caller))
		{
			printer = database.mustAttachPrinterSelection();
		}
		return printer;
	}

	public PrinterMaintenance chooseAndAttachPrinter(JFrame caller)
	{
		PrinterMaintenance printer = null;
		if (caller == null)
		{
			caller = this;
		}
		// printers[0] is given as the initial choice, so the tree must hold at least one printer;
		// the chosen entry is then replaced by the object attachPrinter returns for its name.
		ComponentObservable[] printers = database.getPrinters(database.getRoot());
		printer = (PrinterMaintenance) JOptionPane.showInputDialog(caller, messages.getMessage("selectPrinterToUse"),
				messages.getTitle("question"), JOptionPane.QUESTION_MESSAGE, null, printers, printers[0]);
		if (printer != null)
		{
			// attach a dynamic printer object to the database object
			printer = database.attachPrinter(printer.getName());
		}
		return printer;
	}

	public boolean needsPrinterSelection(JFrame caller)
	{
		return database.mustBePrinterSelection(caller);
	}

	public PrinterMaintenance attachPrinterByName(String name)
	{
		return database.attachPrinter(name);
	}

	public ProductPreferences getPreferences()
	{
		return preferences;
	}

	/**
	 * Returns null until startServers has built the poller.
	 */
	public static SnmpConfig getSnmpListener()
	{
		if (snmpTrapServer == null)
		{
			return null;
		}
		return snmpTrapServer.config;
	}

	ProductPreferences loadPreferences()
	{
		ProductPreferences result = null;
		// Returns null when the file is missing or cannot be read or cast; the exception is only
		// printed, and the constructor then treats the run as a first run.
		if (new File(iniPath).exists())
		{
			try
			{
				FileInputStream fis = new FileInputStream(iniPath);
				GZIPInputStream gzis = new GZIPInputStream(fis);
				ObjectInputStream ois = new ObjectInputStream(gzis);
				result = (ProductPreferences) ois.readObject();
				ois.close();
				// A deserialized object can carry null in these fields, and each null gets a
				// default here.
				if (result.pmProps == null)
				{
					result.pmProps = new PrintModuleProperties();
				}
				// For existing users without a default macro configuration file
				if (result.macroConfigFile == null)
				{
					result.macroConfigFile = "default.mcf";
				}
				
				if(result.languagePrefs == null)
				{
					// Nine language flags with only the first one set.
					result.languagePrefs = new boolean[9]; 
					for (int x = 0; x < result.languagePrefs.length ; x++) 
					   {
						if( x==0)
							result.languagePrefs[0] = true;
						else  
							result.languagePrefs[x] = false; 
					   }
				}
			}
			catch (Exception ex)
			{
				System.out.println(ex);
			}
		}
		return result;
	}

	/**
	 * Writes the same gzip-compressed serialized form that loadPreferences reads; closing the
	 * object stream also finishes the gzip data. Any IOException is only printed.
	 */
	void savePreferences()
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(iniPath);
			GZIPOutputStream gzos = new GZIPOutputStream(fos);
			ObjectOutputStream oos = new ObjectOutputStream(gzos);
			oos.writeObject(preferences);
			oos.flush();
			oos.close();
		}
		catch (IOException ex)
		{
			System.out.println(ex);
		}
	}

	/**
	 * Processes key strokes such as CTRL-P
	 */
	public void processKeyEvent(KeyEvent e)
	{
		// Shortcuts run only on KEY_PRESSED, and a consumed event is not passed on to the
		// superclass.
		if (e.getID() == KeyEvent.KEY_PRESSED)
		{
			handleKeyShortcut(e);
		}
		if (!e.isConsumed())
		{
			super.processKeyEvent(e);
		}
	}

	/**
	 * Handles the shortcut keys CTRL-D, CTRL-P, CTRL-V and DELETE.
	 */
	public void handleKeyShortcut(KeyEvent e)
	{
		// Ctrl-P starts PClosure5 on its own thread, Ctrl-V opens the PGL viewer, Ctrl-D takes the
		// debugger path through ConnectTask type 3, and Delete needs no modifier and removes the
		// tree selection.
		switch (e.getKeyCode())
		{
		case KeyEvent.VK_P:
			if (e.isControlDown())
			{
				new PClosure5(this).start();
				e.consume();
			}
			break;
		case KeyEvent.VK_V:
			if (e.isControlDown())
			{
				showPglViewer();
				e.consume();
			}
			break;
		case KeyEvent.VK_D:
			if (e.isControlDown())
			{
				runDumpTask();
				e.consume();
			}
			break;
		case KeyEvent.VK_DELETE:
			deleteSelection();
			e.consume();
			break;
		}
	}

	/**
	 * Reboots the selected printer after confirmation.
	 */
	protected void rebootSelectedPrinter()
	{
		PrinterTree selection = database.getSelection();
		// Only a selection whose type is 2 is handled; any other selection does nothing.
		if (selection.getType() == 2)
		{
			PrinterMaintenance printer = database.attachPrinter(selection.getPrinterProperties().getName());
			int opt = JOptionPane.showConfirmDialog(this, messages.getMessage("rebootPrinter"),
					messages.getTitle("rebootPrinter"), JOptionPane.OK_CANCEL_OPTION);

			if (opt != JOptionPane.OK_OPTION)
			{
				return;
			}

			// The printer is attached before the prompt, and after OK it must also connect;
			// cancelling either step returns without a reboot.
			if (!printer.connectWithDialog(this))
			{
				return;
			}

			// The port is stopped only while this frame owns the printer, and ownership is
			// released right after.
			if (printer.claimOwner(this))
			{
				printer.stopPort(this);
				printer.releaseOwner(this, 10);
			}
		}
	}

	/**
	 * Closes the open tool windows and exits, unless an upload is in progress
	 * or the user cancels saving the database.
	 */
	void exitApplication()
	{
		// Do safety check for an unsaved document

		if (fileManager != null)
		{
			// A running upload blocks exit entirely; otherwise the file manager is disposed.
			if (fileManager.isUploadInProgress())
			{
				JOptionPane.showMessageDialog(this, messages.getMessage("uploadInProgress"), messages.getTitle("information"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			else
			{
				fileManager.dispose();
			}
		}

		// The tool windows are closed before the save prompt, so cancelling the prompt keeps the
		// program running with them already closed.
		if (macroFrame != null)
		{
			macroFrame.closeOnExit();
		}

		if (configFrame != null)
		{
			configFrame.closeOnExit();
		}

		if (customStringFrame != null)
		{
			customStringFrame.closeOnExit();
		}

		if (gpioFrame != null)
		{
			gpioFrame.closeOnExit();
		}

		if (odvFrame != null)
		{
			closeOdvFrame();
		}

		// promptSaveChanges returns true on cancel, so only a false result continues to shutdown.
		if (!promptSaveChanges(true))
		{
			setBusyCursor(true);
			// Open printers are closed and the SNMP poller stopped before the log stream is closed
			// and the JVM exits with status 0.
			database.closeAllOpenPrinters();
			cleanupHook();
			stopSnmpTrapServer();
			setBusyCursor(false);
			if (logStream != null)
				logStream.close();
			System.exit(0);
		}
	}

	/**
	 * Asks whether to save the database if it has unsaved changes.
	 * IMPORTANT: Check returned value for cancel; true means the caller
	 * should not go on.
	 */
	boolean promptSaveChanges(boolean allowCancel)
	{
		boolean result = false;
		if (unsavedChanges)
		{
			// Without allowCancel only Yes and No are offered, but closing the dialog still lands
			// in the default branch and returns true.
			int option = allowCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
			int opt = JOptionPane.showConfirmDialog(this, messages.getMessage("saveFirst"), messages.getTitle("saveFirst"), option);
			switch (opt)
			{
			// Saving always goes through the Save As chooser; if the user cancels it,
			// unsavedChanges stays true and the caller is told to stop.
			case JOptionPane.YES_OPTION:
				saveDatabaseAs();
				// now was this successful?
				result = (unsavedChanges);
				break;
			case JOptionPane.NO_OPTION:
				// do not save, and ignore results
				unsavedChanges = false;
				break;
			// Cancel or a closed dialog returns true.
			default:
				result = true;
				break;
			}
		}
		return result;
	}

	public void setBusyCursor(boolean busy)
	{
		// Switches the frame cursor between the wait cursor and the default cursor.
		int type = (busy) ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR;
		setCursor(new Cursor(type));
	}

	/**
	 * These tree edits go through the database and set unsavedChanges, so a later new, open or
	 * exit asks to save.
	 */
	void addFolder()
	{
		database.addChild(1, messages.getString("newFolder"));
		unsavedChanges = true;
	}

	void newPrinter()
	{
		database.newPrinter();
		unsavedChanges = true;
	}

	void cutSelection()
	{
		database.cutSelection();
		unsavedChanges = true;
	}

	/**
	 * Copying leaves the tree unchanged, so the dirty flag is not set.
	 */
	void copySelection()
	{
		database.copySelection();
	}

	void pasteSelection()
	{
		database.pasteSelection();
		unsavedChanges = true;
	}

	public void deleteSelection()
	{
		database.deleteSelection();
		unsavedChanges = true;
	}

	void toggleActive()
	{
		database.toggleActive();
		unsavedChanges = true;
	}

	/**
	 * Display a panel from which to configure and FLASH
	 */
	void showFlashDownload()
	{
		// Only one download frame exists at a time; while it is open, further calls do nothing.
		if (flashDownloadFrame == null)
		{
			Vector v = new Vector(); // Dummy vector, it isn't used here
			// At least one selection of type 2 is required; with none, an error dialog is shown
			// instead.
			if (database.getSelections(2).size() > 0)
			{
				flashDownloadFrame = new ResourceHolder(this);
				// If initialize fails the frame is disposed and the field cleared, so the next
				// request tries again.
				if (flashDownloadFrame.initialize(database))
				{
					flashDownloadFrame.setVisible(true);
				}
				else
				{
					flashDownloadFrame.dispose();
					flashDownloadFrame = null;
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, messages.getMessage("selectPtrsFileDownload"), messages.getTitle("selectionError"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Reached from both the nicsetup and the alertsetup actions.
	 */
	void showNetworkConfig()
	{
		new NetworkConfigDialog(this, database);
	}

	void showFileManager()
	{
		if (fileManager == null)
		{
			fileManager = new FileManagerWindow(this, database);
			if (fileManager.initialize())
			{
				fileManager.setVisible(true);
			}
			else
			{
				fileManager.dispose();
				fileManager = null;
			}
		}
		else
		{
			// A visible manager is only brought up again; a hidden one is dropped and a new one
			// built by the recursive call, which then finds the field null.
			if (fileManager.isVisible())
			{
				fileManager.setVisible(true);
			}
			else
			{
				fileManager = null;
				showFileManager();
			}
		}
	}

	void newDatabase()
	{
		if (!promptSaveChanges(true))
		{
			// The new empty tree counts as unsaved, so exit or another new or open asks to save
			// it.
			database.newTree("new.pdb");
			unsavedChanges = true;
		}
	}

	void openDatabase()
	{
		if (!promptSaveChanges(true))
		{
			FileChooser fc = new FileChooser("pdb", messages.getString("databaseFiles"));
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			int option = fc.showOpenDialog(this);
			File file = fc.getSelectedFile();
			// The load result is not checked here; a missing file or a cancelled chooser changes
			// nothing.
			if (option == JFileChooser.APPROVE_OPTION)
			{
				if (file != null && file.exists())
				{
					setBusyCursor(true);
					database.loadTree(file);
					setBusyCursor(false);
				}
				else
				{
					JOptionPane.showMessageDialog(this, messages.getMessage("databaseFileNotFound"), messages.getTitle("fileError"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	void saveDatabase()
	{
		// When checkSaveFormat returns false nothing is written and the database stays dirty.
		if (database.checkSaveFormat())
		{
			database.saveTree();
			unsavedChanges = false;
		}
	}

	void saveDatabaseAs()
	{
		FileChooser fc = new FileChooser("pdb", messages.getString("databaseFiles"));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int option = fc.showSaveDialog(this);
		File file = fc.getSelectedFile();
		if (option == JFileChooser.APPROVE_OPTION)
		{
			if (file != null && file.getName() != null)
			{
				// The chosen path becomes the database file name and the tree control is refreshed
				// before the save, so later plain saves go to this file.
				database.filename = file.getPath();
				database.updateTreeControl();
				database.saveTree();
				unsavedChanges = false;
			}
		}
	}

	/**
	 * The first argument of addChild is a type code: folders use 1, config files 0 and download
	 * files 3 in this class.
	 */
	void newConfigFile()
	{
		database.addChild(0, messages.getString("newConfigFile"));
		unsavedChanges = true;
	}

	/**
	 * Displays a dialog for downloading configuration files to a printer model
	 */
	void showDownloadConfig()
	{
		ConfigDownloadFrame df = new ConfigDownloadFrame(this);
		// The frame is shown only when open succeeds; otherwise it is disposed.
		if (df.open(database))
		{
			df.setVisible(true);
		}
		else
		{
			df.dispose();
		}
	}

	void showOperationPanel()
	{
		// Connect on a separate thread so that the operator panel opens as
		// its own frame and the product stays usable
		new ConnectTask(this, this, 2).start();
	}

	/**
	 * Adds a type 3 child labelled from the newDownloadFile message and marks the tree dirty.
	 */
	void newDownloadFile()
	{
		database.addChild(3, messages.getString("newDownloadFile"));
		unsavedChanges = true;
	}

	void insertSelection()
	{
		database.insertSelection();
		unsavedChanges = true;
	}

	/**
	 * singleLevel must be set before updateTreeViewLevel, which reads it.
	 */
	void collapseTree()
	{
		database.singleLevel = true;
		database.updateTreeViewLevel();
	}

	void expandTree()
	{
		database.singleLevel = false;
		database.updateTreeViewLevel();
	}

	private void selectToolbar()
	{
		CustomToolbarDialog dlg = new CustomToolbarDialog(this, preferences.indexCustomToolbarProductFrame, allToolbarKey,
				defaultToolbarKey);
		dlg.setVisible(true);

		// Nothing changes when the dialog is not confirmed.
		if (dlg.isValid())
		{
			// The old toolbar is removed before the new one is built from the chosen custom entry
			// and added in its place.
			this.getContentPane().remove(toolBar);
			preferences.indexCustomToolbarProductFrame = dlg.getSelectedIndex();
			toolBar = messages
					.createCustomToolBar((StringBuffer) preferences.customToolbars.elementAt(preferences.indexCustomToolbarProductFrame));
			getContentPane().add(toolBar, BorderLayout.NORTH);
			// pack resizes the frame to the new toolbar's preferred size.
			pack();
			repaint();

			// The choice is written to the ini file at once, not at exit.
			savePreferences();
		}
	}

	void showConfigEditor()
	{
		// A single editor instance is built once and reused on later calls.
		if (configFrame == null)
		{
			configFrame = new ConfigEditor(this);
		}
		configFrame.setVisible(true);
	}

	/**
	 * Callback for the config editor
	 */
	public void closeConfigEditor()
	{
		configFrame.setVisible(false);
		// The editor is only hidden, not disposed, so showConfigEditor shows the same instance
		// again; PClosure6 then runs on its own thread.
		new PClosure6(this).start();
	}

	/**
	 * Callback for the upgrade wizard
	 */
	public void closeUpgradeWizard()
	{
		// Also called by showUpgradeWizard when the run returns false; clearing the field lets the
		// next request build a new wizard.
		upgradeWizard.dispose();
		upgradeWizard = null;
	}
	
	/**
	 * Callback for the FLASH download dialog
	 */
	public void closeFlashDownload()
	{
		// Clearing the field lets showFlashDownload build a fresh frame next time.
		flashDownloadFrame.dispose();
		flashDownloadFrame = null;
	}
	
	/**
	 * Callback for the software upgrade wizard
	 */
	public void closeSoftUpgrade()
	{
		// Also called by showSoftUpgradeWizard when the run returns false.
		softUpgradeWizard.dispose();
		softUpgradeWizard = null;
	}	

	/**
	 * Type 3 leads through openPrinterWindow to createDebuggerWindow.
	 */
	void runDumpTask()
	{
		new ConnectTask(this, this, 3).start();
	}

	void showPglViewer()
	{
		// The viewer opens only when PGLVIEWER is set to a value other than off.
		if (!"off".equals(System.getProperty("PGLVIEWER", "off")))
		{
			@SuppressWarnings("unused")
			PglViewer viewer = new PglViewer(this);
		}

	}

	/**
	 * create a macro editor that is associated with this printer
	 */
	void showMacroEditor()
	{
		// An existing editor is reused as it is, whichever printer it was built for.
		if (macroFrame == null)
		{
			if (preferences.pmProps.useDatabasePrinter)
			{
				PrinterTree selection = database.getSelection();
				// In database-printer mode the selection must be a type 2 node whose printer is a
				// network printer; otherwise an error is shown and no editor is built.
				if (selection == null || selection.getType() != 2
						|| !selection.getPrinterProperties().isNetworkPrinter())
				{

					JOptionPane.showMessageDialog(this, messages.getMessage("selectNetworkPrinter"), messages.getTitle("selectionError"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}

				macroFrame = new MacroEditor(this);
				macroFrame.setPrinter(selection.getPrinterProperties().getAddress(), selection.getPrinterProperties().getName());
			}
			else
			{
				macroFrame = new MacroEditor(this);
				macroFrame.setProperties(preferences.pmProps);
			}
		}
		// Registration runs on every call, including calls that reuse the existing editor.
		ActionRegistry.register(this, macroFrame);
		macroFrame.setVisible(true);
	}

	/**
	 * Call back to free macro editor for garbage collection as necessary
	 */
	public void closeMacroEditor()
	{
		macroFrame.setVisible(false);
		macroFrame.dispose();
		// Clearing the field makes the next showMacroEditor build a new editor.
		macroFrame = null;
	}

	/**
	 * Call back to free product custom string manager for garbage collection as
	 * necessary
	 */
	public void closeCustomStringManager()
	{
		customStringFrame.setVisible(false);
		customStringFrame.dispose();
		// Clearing the field makes the next showCustomStrings build a new manager.
		customStringFrame = null;
	}

	/**
	 * The help action opens this same about box.
	 */
	void showAbout()
	{
		new SplashScreen(this, startupConfig);
	}

	void showHelpContents()
	{
		HelpWindow.showContents();
	}

	/**
	 * Shows the preferences dialog for the application
	 * 
	 */
	void showPreferences()
	{
		setBusyCursor(true);
		PreferencesDialog dlg = new PreferencesDialog(this, messages.getTitle("preferences"));
		dlg.setPreferences(preferences);
		dlg.setVisible(true);
		// The dialog is read back after setVisible returns and applied only when valid.
		if (dlg.isValid())
		{
			// The static preferences object is replaced as a whole and saved; servers already
			// running are not rebuilt here.
			preferences = dlg.getPreferences();
			savePreferences();
		}
		setBusyCursor(false);
	}

	void runInfoCapture()
	{
		// Type 4 opens a ConfigPrintWindow through openPrinterWindow.
		new ConnectTask(this, this, 4).start();
	}

	void runJobCapture()
	{
		// Type 5 opens a JobCaptureWindow through openPrinterWindow.
		new ConnectTask(this, this, 5).start();
	}

	private void showMediaStatus()
	{

	}

	private void showProfiler()
	{
		// A new profiler frame is built and shown on every call.
		ProfilerFrame profile = new ProfilerFrame(this);
		profile.setVisible(true);
	}

	void openOdvFrame()
	{
		// A frame that has been closed is dropped so a new one is built below.
		if (odvFrame != null && odvFrame.isClosed())
		{
			odvFrame = null;
		}

		if (odvFrame == null)
		{
			// Product types 2, 3, 4 and 5 get the printers frame, which must be opened after
			// construction; every other type gets the barcode verification frame.
			if (getProductType() == 3 || getProductType() == 2 || getProductType() == 5
					|| getProductType() == 4)
			{
				
				odvFrame = new OdvPrintersFrame(this);
				((OdvPrintersFrame) odvFrame).open();
			}
			else
			{				
				odvFrame = new BarcodeVerificationFrame(this);
			}
		}
	}

	/**
	 * Restores a minimized window; returns false if it was not minimized.
	 */
	public boolean restoreMinimized(Frame frame)
	{
		boolean done = true;
		int extState = frame.getExtendedState();
		// Only the iconified bit is cleared: a state of ICONIFIED plus MAXIMIZED_BOTH, 1 plus 6,
		// becomes 6, so the window comes back maximized.
		if ((extState & ICONIFIED) > 0)
		{
			frame.setExtendedState(extState & ~ICONIFIED);
		}
		else
		{
			done = false;
		}
		return done;
	}

	/**
	 * Disposes the ODV frame.
	 */
	public void closeOdvFrame()
	{
		// Safe to call with no frame open; it also runs during exitApplication.
		if (odvFrame != null)
			{odvFrame.dispose();
		    }
		
		odvFrame = null;
	}

	void runSpeedTest()
	{
		// Type 9 opens a NetworkWindow through openPrinterWindow.
		new ConnectTask(this, this, 9).start();
	}

	void runOdvQuality()
	{
		// Type 10 opens a NetworkDialog through openPrinterWindow.
		new ConnectTask(this, this, 10).start();
	}

	public boolean sendDiscovery(boolean allPrinters, long delay)
	{
		boolean active = false;
		Vector addresses = new Vector();
		// Either every printer under the root or only the type 2 selections; the statupdate action
		// passes false.
		Enumeration others = (allPrinters) ? database.findPrinters(database.getRoot()) : database.getSelections(2)
				.elements();
		while (others.hasMoreElements())
		{
			PrinterTree node = (PrinterTree) others.nextElement();
			// Inactive nodes are left out, so with no active printers an empty address list is
			// polled.
			if (!node.isActive())
			{
				continue; // skip
			}
			PrinterProperties props = node.getPrinterProperties();
			addresses.addElement(props.getAddress());
		}
		// The poller's result is returned as is; the delay is passed through unchanged.
		active = snmpTrapServer.pollAddresses(addresses, delay);
		return active;
	}

	void showLocate()
	{
		// Schedules a discovery only when the poller has discovery enabled; otherwise an error
		// dialog is shown.
		if (snmpTrapServer.isDiscoveryEnabled())
		{
			snmpTrapServer.scheduleDiscovery();
		}
		else
		{
			JOptionPane.showMessageDialog(null, messages.getMessage("stoppedDiscovery"), messages.getTitle("discoveryWarning"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	void showSnmpBrowser()
	{
		String addrStr = "";
		// The browser opens with an empty address when no printer selection is accepted.
		if (database.mustBePrinterSelection(this))
		{
			PrinterProperties properties = database.getSelection().getPrinterProperties();
			addrStr = properties.getAddress();
		}
		new SnmpBrowser(this, addrStr);
	}

	void showStatusProperties()
	{
		// The field refers to the dialog only while showDialog runs and is null afterwards.
		statusFrame = new StatusFrame(this);
		statusFrame.showDialog();
		statusFrame = null;
	}

	void showUpgradeWizard()
	{
		// A wizard that is still open blocks a second one; a failed run is closed at once.
		if (upgradeWizard == null)
		{
			upgradeWizard = new UpdateWizard(this, database);
			if (!upgradeWizard.runUpdateWizard())
				closeUpgradeWizard();
		}
	}
 
	void showSoftUpgradeWizard()
	{
		// Same pattern as the update wizard, with its own field and close callback.
		if (softUpgradeWizard == null)
		{			
			softUpgradeWizard = new UpgradeWizard(this, database);
			if (!softUpgradeWizard.runUpgradeWizard())
				closeSoftUpgrade();
		}
	}	
	
	void showUpgradePolicy()
	{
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
								+ "require a premium if desired to be installed on earlier printer models.\n "
								+ "Please contact your dealer for prices. \n\n"
								+ "This utility helps identify existing printers available for feature upgrading \n"
								+ "and facilitates the upgrade process.", "Software Upgrade Policy",
						JOptionPane.INFORMATION_MESSAGE);
	}

	void showUserManualLocation()
	{
		// The path shown is built from user.dir, not homeDir, so it can differ when PM_HOME is
		// set.
		JOptionPane.showMessageDialog(null, "The user's manual is comprised of PDF files.\n"
				+ "A PDF viewer is required to view the user's\n" + "manual.  It may also be viewed in a browser\n"
				+ "with the appropriate plug-in installed.\n" + "The manual files are at the following location:\n\n"
				+ System.getProperty("user.dir") + File.separatorChar + "docs" + File.separatorChar, "User's Manual Location",
				JOptionPane.INFORMATION_MESSAGE);
	}

	void showUpgradeInfo()
	{
		JOptionPane.showMessageDialog(null, "This page details this software's upgrade policy.\n\n"
				+ "This utility helps identify existing printers \n"
				+ "available on the network for feature upgrading \n" + "and will facilitate the upgrade process.  Upgrades \n"
				+ "are major releases supporting significant new \n" + "product features.  These feature enhancements may \n"
				+ "require hardware updates as well to be installed \n" + "on earlier printer models.",
				"Software Upgrade Policy", JOptionPane.INFORMATION_MESSAGE);
	}

	void enableRpm()
	{
		// PClosure7 runs on its own thread.
		new PClosure7(this).start();
	}

	/**
	 * Brings up the "Assign IP" dialog.
	 */
	void showAssignIp()
	{
		// Only the constructor is called; the instance is not kept.
		@SuppressWarnings("unused")
		AssignIpDialog assignIp = new AssignIpDialog(this);
	}

	/**
	 * Displays the Wireless Properties dialog box for the selected printer.
	 */
	void showWirelessProperties()
	{
		// The dialog opens only when a printer selection is accepted, and its settings are loaded
		// before it is shown.
		if (database.mustBePrinterSelection(this))
		{
			PrinterProperties properties = database.getSelection().getPrinterProperties();
			WirelessPropertiesDialog wp = new WirelessPropertiesDialog(database, properties, "Wireless Properties");
			wp.loadSettings();
			wp.setVisible(true);
		}
	}

	/**
	 * Assigns wireless properties to printers in the database.
	 */
	void showWirelessBatch()
	{
		(new WirelessBatch(database)).applyToPrinters();
	}

	void showCustomStrings()
	{
		// The busy cursor is set only while building the manager and is reset after it is shown.
		if (customStringFrame == null)
		{
			setBusyCursor(true);
			customStringFrame = new ProductCstManager(this);
		}

		customStringFrame.setVisible(true);
		setBusyCursor(false);

	}

	void showGpioManager()
	{
		// Same build-once pattern as the custom string manager, with no close callback in this
		// class.
		if (gpioFrame == null)
		{
			setBusyCursor(true);
			gpioFrame = new GpioConfigManager(this);
		}

		gpioFrame.setVisible(true);
		setBusyCursor(false);

	}

	void runSetPassword()
	{
		// Type 6 makes ConnectTask call changePassword instead of opening a window.
		new ConnectTask(this, this, 6).start();
	}

	void runPrinterPanelLock()
	{
		// Type 11 makes ConnectTask call toggleMenuLock instead of opening a window.
		new ConnectTask(this, this, 11).start();
	}

	void rebootPrinter()
	{
		// No thread starts unless the selection is accepted.
		if (!database.mustBePrinterSelection(this))
		{
			return;
		}

		new PClosure8(this).start();
	}

	protected void processWindowEvent(WindowEvent e)
	{
		// The closing event is not passed to the superclass, so the frame's default close
		// operation never runs and the window closes only through exitApplication.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			exitApplication();
		}
		else
		{
			super.processWindowEvent(e);
		}
	}

	/**
	 * Returns false only when the navigate call fails, and then shows an error dialog. No
	 * connection, a cancelled dialog and an unchanged password all count as success. The waiter is
	 * detached in every case.
	 */
	public boolean changePassword(PrinterMaintenance connection)
	{
		boolean success = false;
		ConnectionWaiter waiter = new ConnectionWaiter(connection);
		if (waiter.waitForConnection())
		{
			PasswordDialog pd = new PasswordDialog(this);
			pd.setVisible(true);
			if (pd.isValid())
			{
				if (pd.isUnchanged())
				{
					success = true; // nothing to change
				}
				else if (pd.isPasswordRemoved())
				{
					// Navigating with null removes the password.
					success = connection.navigate(null);
				}
				else
				{
					String pw = pd.getPassword();
					// The new password and user are applied through the properties returned by
					// withCredentials.
					success = connection.navigate(connection.getProperties().withCredentials(pw, pd.getUser()));
				}
			}
			else
			{
				success = true;// cancelled out of this dialog (NOT AN ERROR)
			}
			pd.dispose();
		}
		else
		{
			success = true;
		}
		waiter.detach();
		if (!success)
		{
			JOptionPane.showMessageDialog(this, messages.getMessage("couldNotChangePassword"), messages.getTitle("couldNotChangePassword"),
					JOptionPane.ERROR_MESSAGE);
		}
		return success;
	}

	public void toggleMenuLock(PrinterMaintenance connection)
	{
		ConnectionWaiter waiter = new ConnectionWaiter(connection);
		if (waiter.waitForConnection())
		{
			// Printers without the MENULOCK feature get an error dialog instead.
			if (connection.hasFeature("MENULOCK"))
			{
				String[] options =
				{ "Lock menus", "Unlock menus" };
				String s = (String) JOptionPane.showInputDialog(
						this,
						messages.getMessage("changeMenusLock"),
						messages.getTitle("menusLock"),
						JOptionPane.QUESTION_MESSAGE, // Message type
						null, // Icon
						options, // Options
						options[0]); // Initial value
				if (s != null)
				{
					// Lock maps to setOnlineState(true) and Unlock to false; closing the dialog
					// changes nothing.
					if (s.equals(options[0]))
					{
						connection.setOnlineState(true);
					}
					else
					{
						connection.setOnlineState(false);
					}
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this, messages.getMessage("menuLockingUnsupported"), messages
						.getTitle("optionNotSupported"), JOptionPane.ERROR_MESSAGE);
			}
			// The waiter is detached only when a connection was made.
			waiter.detach();
		}
	}

	/**
	 * Turns one printer event into a status log line, and for errors into an error log entry,
	 * choosing the message source and timeout by event type; unknown types are ignored.
	 */
	private void handlePrinterEvent(PrinterMaintenance printer, Event event)
	{
		// display message to user based on event type
		String from = " " + messages.getString("on") + " ";
		PrinterProperties prop = printer.getProperties();
		switch (event.type)
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			// Shown only when the printer's status options allow it; text "50%" gives first part,
			// " 50% ", second part, while empty text leaves a single space between them.
			if (prop.getStatusOptions().getShowStatus())
			{
				String extra = " ";
				if (event.text.length() > 0)
				{
					extra += event.text + " ";
				}
				String[] msg = new String[]
				{ MessageTable.statusMessages[event.type][0] + extra + MessageTable.statusMessages[event.type][1] };
				showStatus(from + prop.getName(), msg, true, false, event.timeout);
			}
			break;

		// These always show, with the event text between the two table parts and the event's
		// timeout.
		case 9:
		case 10:
		case 12:
		case 14:
		case 15:
		case 16:
		case 21:
			// format these event by assigning the text from the event
			showStatus(from + prop.getName(),
					new String[]
					{ MessageTable.statusMessages[event.type][0] + " " + event.text + " " + MessageTable.statusMessages[event.type][1] },
					true, false, event.timeout);
			break;
		// Fixed connected text with a 4-second timeout.
		case 11:
			// just show message
			showStatus(from + prop.getName(), new String[]
			{ messages.getString("connected") }, true, false, 4);
			break;
		// Both reboot cases show the first two strings of their array with a 4-second timeout.
		case 17:
			String[] labels = messages.getStringArray("slowReboot");
			showStatus(from + prop.getName(), new String[]
			{ labels[0], labels[1] }, true, false, 4);
			break;
		case 18:
			labels = messages.getStringArray("fastReboot");
			showStatus(from + prop.getName(), new String[]
			{ labels[0], labels[1] }, true, false, 4);
			break;
		// Shown as two lines only when the security message preference is on.
		case 20:
			if (getPreferences().showSecurityMsg)
				showStatus(from + prop.getName(), new String[]
				{ MessageTable.statusMessages[event.type][0] + " " + event.text, MessageTable.statusMessages[event.type][1] }, true,
						false, event.timeout);
			break;

		// Error events index errorMessages by type minus 30, so 30 uses entry 0 and 57 uses entry
		// 27; they skip the status line and have no timeout.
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
			showStatus(from + prop.getName(), MessageTable.errorMessages[event.type - 30], false, true,
					0);
			break;

		// The same error table entry, gated by the security message preference.
		case 37:
			if (getPreferences().showSecurityMsg)
				showStatus(from + prop.getName(), MessageTable.errorMessages[event.type - 30], false,
						true, 0);
			break;

		// These three errors also set the status line, from the bundle instead of the tables.
		case 54:
			showStatus(from + prop.getName(), messages.getStringArray("securityViolation"), true, true, 0);
			break;
		case 55:
			showStatus(from + prop.getName(), messages.getStringArray("printerSoftwareTooOld"), true, true, 0);
			break;
		case 56:
			showStatus(from + prop.getName(), messages.getStringArray("managerSoftwareTooOld"), true, true, 0);
			break;

		// Port based error message
		case 58:
		// Port errors index portErrorMessages by type minus 58: 58 uses entry 0 and 66 uses entry
		// 8.
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
		case 66:
			showStatus(from + prop.getName(), MessageTable.portErrorMessages[event.type - 58],
					false, true, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Observer callback; anything other than a printer sending an Event is ignored.
	 */
	public void update(Observable o, Object data)
	{
		if (o instanceof PrinterMaintenance && data instanceof Event)
		{
			handlePrinterEvent((PrinterMaintenance) o, (Event) data);
		}
	}

	private void showEpcdHelp()
	{
		// Opens the EPC data utility help window at section 8.
		HttpHelpWindow helpWindow = new HttpHelpWindow(this, "EPC Data Utility Help", "duHelp");
		helpWindow.initialize();
		helpWindow.showSection(8);		
	}

	void setTreeLineStyle(String style)
	{
		// Sets the JTree.lineStyle client property: angledLines maps to Angled, horizLines to
		// Horizontal, and any other name to None; treeDidChange then redraws the tree.
		if (style.equals("angledLines"))
		{
			database.treeControl.putClientProperty("JTree.lineStyle", "Angled");
		}
		else if (style.equals("horizLines"))
		{
			database.treeControl.putClientProperty("JTree.lineStyle", "Horizontal");
		}
		else
		{
			database.treeControl.putClientProperty("JTree.lineStyle", "None");
		}
		database.treeControl.treeDidChange();
	}

	/**
	 * Returns null unless the user picks continue, the first option, which JOptionPane reports as
	 * YES_OPTION (0); cancel is the default choice.
	 */
	private BaseConfigWindow createDebuggerWindow(PrinterMaintenance printer)
	{
		BaseConfigWindow debugger = null;
		int selection = JOptionPane.showOptionDialog(this, messages.getMessage("debuggerWarning"), messages.getTitle("warning"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[]
				{ messages.getString("continue"), messages.getString("cancel") }, messages.getString("cancel"));
		if (selection == JOptionPane.YES_OPTION)
		{
			// With EXT_DBG unset or disabled the default dialog is used; any other value is passed
			// to DebugTermDialog.
			String extDbgProp = System.getProperty("EXT_DBG", "disabled");
			if ("disabled".equals(extDbgProp))
			{
				debugger = new DefaultDebugDialog(this, printer);
			}
			else
			{
				debugger = new DebugTermDialog(this, printer, extDbgProp);
			}
			// The debugger observes the printer here; openPrinterWindow then calls addObserver
			// with the component for the same window.
			printer.addObserver(debugger);
		}
		return debugger;
	}

	/**
	 * Returns the window already registered for this id when there is one; otherwise builds it
	 * from the id and makes it an observer of the component. When dropIfNotOpened is set and
	 * openWindow fails, null is returned. ConnectTask passes false and true.
	 */
	public BaseConfigWindow openPrinterWindow(ComponentObservable component, int componentId, boolean dropIfNotOpened,
			boolean show)
	{
		BaseConfigWindow result = null;
		BaseConfigWindow existing = component.findComponent(componentId);
		if (existing != null)
		{
			// An iconified window is only restored; otherwise it is shown when requested and
			// allowed.
			if (existing.getState() == JFrame.ICONIFIED)
			{
				existing.setState(JFrame.NORMAL);
			}
			else if (show && existing.canBeShown())
			{
				existing.setVisible(true);
			}
			result = existing;
		}
		else
		{
			// Ids 2, 3, 4, 5, 9 and 10 build windows; 0 reboots the selection and returns null;
			// other ids return null.
			switch (componentId)
			{
			case 2:
				result = new OperatorPanel(this, component, show);

				break;
			case 4:
				result = new ConfigPrintWindow(this, component);
				break;
			case 5:
				result = new JobCaptureWindow(this, component);
				break;
			case 3:
				result = createDebuggerWindow(component);
				break;
			case 9:
				result = new NetworkWindow(this, component);
				break;
			case 10:
				result = new NetworkDialog(this, component, show);
				break;
			case 0:
				rebootSelectedPrinter();
				break;
			default:
				break;

			}
			// The window becomes an observer even when it then fails to open.
			if (result != null)
			{
				// multiplex observers of component events
				component.addObserver(result);
				if (dropIfNotOpened && !result.openWindow())
				{
					// observer added, but window did not open, so return no window
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * Connects to the selected printer and opens the requested window on its
	 * own thread, so that the caller stays usable.
	 */
	static class ConnectTask extends Thread
	{

		/**
		 * The owner is passed to the selection, availability and connect-dialog calls, while
		 * productFrame gets the cursor and dispatch calls; the shown callers pass the same frame
		 * for both.
		 */
		protected ProductFrame owner;

		/**
		 * 6 and 11 pick the password and menu-lock steps; any other value goes to
		 * openPrinterWindow as the component id.
		 */
		protected int taskType;

		private final ProductFrame productFrame;

		public ConnectTask(ProductFrame productFrame, ProductFrame owner, int taskType)
		{
			this.productFrame = productFrame;
			this.owner = owner;
			this.taskType = taskType;
		}

		public void run()
		{
			// The busy cursor is reset on every exit path, including the early return below.
			productFrame.setBusyCursor(true);
			// Nothing happens unless the selection is accepted and a printer is attached.
			if (database.mustBePrinterSelection(owner))
			{
				ComponentObservable printer = database.mustAttachPrinterSelection();
				if (printer != null)
				{
					// An unavailable printer ends the task early.
					if (!printer.checkAvailable(owner))
					{
						productFrame.setBusyCursor(false);
						return;
					}
					// Polls every 100 ms with no time limit until the printer is neither locked
					// nor busy.
					while (printer.isLocked() || printer.isBusy())
					{
						PpmUtils.pause(100L);
					}
					// Only a printer that is not yet open gets the lease time from preferences and
					// a connect dialog.
					if (!printer.isOpen())
					{
						printer.setDeleteMode(preferences.leaseTime);
						new PrinterConnectDialog(owner, messages.getTitle("connecting") + " ["
								+ printer.getName() + "]", messages.getMessage("connecting"), printer);
					}
					if (taskType == 6)
					{
						productFrame.changePassword(printer);
					}
					else if (taskType == 11)
					{
						productFrame.toggleMenuLock(printer);
					}
					else
					{
						productFrame.openPrinterWindow(printer, taskType, false, true);
					}
				}
				// Clears any status line text once the task has run for an accepted selection.
				productFrame.statusLabel.setText(" ");
			}
			productFrame.setBusyCursor(false);
		}
	}


	/**
	 * Specialized action for handling menu and toolbar commands
	 */
	static class ProductAction extends AbstractAction
	{

		ProductFrame owner;

		private final ProductFrame productFrame;

		/**
		 * The name becomes Action.NAME, which buildMenusAndToolbar registers and actionPerformed
		 * matches.
		 */
		public ProductAction(ProductFrame productFrame, ProductFrame owner, String name)
		{
			super(name);
			this.productFrame = productFrame;
			this.owner = owner;
		}

		/**
		 * Matches the name against the same strings as the lists in buildMenusAndToolbar; a
		 * registered name missing here only prints a message. bvfy and epcdsetup share a branch,
		 * as do nicsetup and alertsetup, and help opens the about box.
		 */
		public void actionPerformed(ActionEvent e)
		{
			String name = getValue(Action.NAME).toString();
			if (name.equals("demotutor"))
			{
				try
				{
					// Starts the external program by a relative name, so it is found through the
					// working directory or the path; an IOException is only printed.
					Runtime.getRuntime().exec("demo32.exe");
				}
				catch (IOException ex)
				{
					System.out.println("IO Exception");
				}

			}
			else if (name.equals("new"))
			{
				productFrame.newDatabase();
			}
			else if (name.equals("open"))
			{
				productFrame.openDatabase();
			}
			else if (name.equals("save"))
			{
				productFrame.saveDatabase();
			}
			else if (name.equals("saveas"))
			{
				productFrame.saveDatabaseAs();
			}
			else if (name.equals("prefs"))
			{
				productFrame.showPreferences();
			}
			else if (name.equals("exit"))
			{
				productFrame.exitApplication();
			}
			else if (name.equals("newfdr"))
			{
				productFrame.addFolder();
			}
			else if (name.equals("newptr"))
			{
				productFrame.newPrinter();
			}
			else if (name.equals("newcfg"))
			{
				productFrame.newConfigFile();
			}
			else if (name.equals("newdnld"))
			{
				productFrame.newDownloadFile();
			}
			else if (name.equals("seledit"))
			{
				// Calls the database directly and, unlike other edits, does not mark the tree
				// dirty.
				database.editSelection();
			}
			else if (name.equals("exclude"))
			{
				productFrame.toggleActive();
			}
			else if (name.equals("cut"))
			{
				productFrame.cutSelection();
			}
			else if (name.equals("copy"))
			{
				productFrame.copySelection();
			}
			else if (name.equals("append"))
			{
				productFrame.pasteSelection();
			}
			else if (name.equals("inspaste"))
			{
				productFrame.insertSelection();
			}
			else if (name.equals("delete"))
			{
				productFrame.deleteSelection();
			}
			else if (name.equals("statupdate"))
			{
				// Discovery covers only the selected printers, with no delay.
				productFrame.sendDiscovery(false, 0L);
			}
			else if (name.equals("collapse"))
			{
				productFrame.collapseTree();
			}
			else if (name.equals("expand"))
			{
				productFrame.expandTree();
			}
			else if (name.equals("oppanel"))
			{
				productFrame.showOperationPanel();
			}
			else if (name.equals("infocap"))
			{
				productFrame.runInfoCapture();
			}
			else if (name.equals("cfgedit"))
			{
				productFrame.showConfigEditor();
			}
			else if (name.equals("cfgdnld"))
			{
				productFrame.showDownloadConfig();
			}
			else if (name.equals("flashdnld"))
			{
				productFrame.showFlashDownload();
			}
			else if (name.equals("filemanager"))
			{
				productFrame.showFileManager();
			}
			else if (name.equals("cstmanager"))
			{
				productFrame.showCustomStrings();
			}
			else if (name.equals("gpiomanager"))
			{
				productFrame.showGpioManager();
			}
			else if (name.equals("jobcap"))
			{
				productFrame.runJobCapture();
			}
			else if (name.equals("profiler"))
			{
				productFrame.showProfiler();
			}
			else if (name.equals("mediastat"))
			{
				productFrame.showMediaStatus();
			}
			else if (name.equals("reboot"))
			{
				productFrame.rebootPrinter();
			}
			else if (name.equals("setpassword"))
			{
				productFrame.runSetPassword();
			}			
			else if (name.equals("macro"))
			{
				productFrame.showMacroEditor();
			}
			else if (name.equals("about"))
			{
				productFrame.showAbout();
			}
			else if (name.equals("helpContents"))
			{
				productFrame.showHelpContents();
			}
			else if (name.equals("helpPDF"))
			{
				productFrame.showUserManualLocation();
			}
			else if (name.equals("help"))
			{
				productFrame.showAbout();
			}
			else if (name.equals("bvfy") || name.equals("epcdsetup"))
			{
				productFrame.openOdvFrame();
			}
			else if (name.equals("snmpbrowse"))
			{
				productFrame.showSnmpBrowser();
			}
			else if (name.equals("upgradewizard"))
			{
				productFrame.showUpgradeWizard();
			}
			else if (name.equals("aboutupgrade"))
			{
				productFrame.showUpgradePolicy();
			}
			else if (name.equals("softupgradewizard"))
			{
				productFrame.showSoftUpgradeWizard();
			}
			else if (name.equals("aboutsoftupgrade"))
			{
				productFrame.showUpgradeInfo();
			}
			else if (name.equals("statusproperties"))
			{
				productFrame.showStatusProperties();
			}
			else if (name.equals("assignip"))
			{
				productFrame.showAssignIp();
			}
			else if (name.equals("wirelessprops"))
			{
				productFrame.showWirelessProperties();
			}
			else if (name.equals("wirelessbatch"))
			{
				productFrame.showWirelessBatch();
			}
			else if (name.equals("angledLines") || name.equals("horizLines") || name.equals("noLines"))
			{
				productFrame.setTreeLineStyle(name);
			}
			else if (name.equals("toolbar"))
			{
				productFrame.selectToolbar();
			}
			else if (name.equals("speed"))
			{
				productFrame.runSpeedTest();
			}
			else if (name.equals("odvquality"))
			{
				productFrame.runOdvQuality();
			}
			else if (name.equals("locate"))
			{
				productFrame.showLocate();
			}
			else if (name.equals("nicsetup") || name.equals("alertsetup"))
			{
				productFrame.showNetworkConfig();
			}
			else if (name.equals("ptrpanellock"))
			{
				productFrame.runPrinterPanelLock();
			}
			else if (name.equals("enablerpm"))
			{
				productFrame.enableRpm();
			}
			else if (name.equals("epcduHelp"))
			{
				productFrame.showEpcdHelp();
			}
			else
			{
				System.out.println("No action defined yet for " + name);
			}
		}
	}

	/**
	 * Runs every second on the daemon status timer and only turns the polling indicator off;
	 * startPolling turns it on.
	 */
	static class StatusBlinkTask extends TimerTask
	{

		private final ProductFrame productFrame;

		StatusBlinkTask(ProductFrame productFrame)
		{
			this.productFrame = productFrame;
		}

		public void run()
		{
			// Turns the indicator off once the current time is past statusExpiry.
			if (productFrame.pollingLabel.isEnabled() && productFrame.statusExpiry < new java.util.Date().getTime())
			{
				productFrame.pollingLabel.setEnabled(false);
			}

		}
	}

	/* keeps a menu item's text and enabled state in step with its action */
	private class MenuItemListener implements PropertyChangeListener
	{
		JMenuItem menuItem;

		MenuItemListener(JMenuItem mi)
		{
			menuItem = mi;
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
			String propertyName = evt.getPropertyName();
			// Name is the key under which Action.NAME changes are reported and enabled is the one
			// AbstractAction.setEnabled fires; other property changes are ignored.
			if (evt.getPropertyName().equals("Name"))
			{
				String text = (String) evt.getNewValue();
				menuItem.setText(text);
			}
			else if (propertyName.equals("enabled"))
			{
				Boolean enabledState = (Boolean) evt.getNewValue();
				menuItem.setEnabled(enabledState.booleanValue());
			}
		}
	}

}
