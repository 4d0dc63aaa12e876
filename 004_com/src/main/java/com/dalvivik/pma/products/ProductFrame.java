package com.dalvivik.pma.products;

import com.dalvivik.pma.barcode.BarcodeVerificationFrame;
import com.dalvivik.pma.barcode.OdvPrintersFrame;
import com.dalvivik.pma.barcode.RecordSink;
import com.dalvivik.pma.cfg.ConfigDiffWindow;
import com.dalvivik.pma.cfg.ConfigEditFrame;
import com.dalvivik.pma.cfg.SnmpTrapSetupFrame;
import com.dalvivik.pma.components.CustomToolbarDialog;
import com.dalvivik.pma.components.DebugTermFrame;
import com.dalvivik.pma.components.DebugTermFrame2;
import com.dalvivik.pma.components.ErrorLog;
import com.dalvivik.pma.components.FileManagerFrame;
import com.dalvivik.pma.components.HttpServer;
import com.dalvivik.pma.components.InfoCaptureFrame;
import com.dalvivik.pma.components.IpAssignFrame;
import com.dalvivik.pma.components.JobCaptureFrame;
import com.dalvivik.pma.components.PasswordDialog;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.RpmEnabler;
import com.dalvivik.pma.components.SnmpPoller;
import com.dalvivik.pma.components.SnmpSettingsDialog;
import com.dalvivik.pma.components.SnmpTrapHandler;
import com.dalvivik.pma.components.SnmpWalkFrame;
import com.dalvivik.pma.components.SoftUpgradeWizard;
import com.dalvivik.pma.components.TermFrame;
import com.dalvivik.pma.components.WirelessBatchDialog;
import com.dalvivik.pma.components.XmlServer;
import com.dalvivik.pma.event.AsyncObservable;
import com.dalvivik.pma.event.PrinterConfig;
import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.PrinterWaiter;
import com.dalvivik.pma.macro.MacroEditorFrame;
import com.dalvivik.pma.messages.StatusMessages;
import com.dalvivik.pma.menu.OptimizeWizard;
import com.dalvivik.pma.menu.SpeedKeysDialog;
import com.dalvivik.pma.panel.PrinterWindow;
import com.dalvivik.pma.printerdb.ConfigDownloadFrame;
import com.dalvivik.pma.printerdb.GpioManagerDialog;
import com.dalvivik.pma.printerdb.ObservablePrinterGroup;
import com.dalvivik.pma.printerdb.PrinterDataBase;
import com.dalvivik.pma.printerdb.PrinterSource;
import com.dalvivik.pma.printerdb.PrinterTree;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.printerdb.PrinterTreeControl;
import com.dalvivik.pma.printerdb.ProductCstManager;
import com.dalvivik.pma.printerdb.WirelessConfigDialog;
import com.dalvivik.pma.pgl.PglViewer;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.ui.HelpDialog;
import com.dalvivik.pma.update.UpgradeWizard;
import com.dalvivik.pma.update.UploadWizardFlash;
import com.dalvivik.pma.util.ExtensionFileChooser;
import com.dalvivik.pma.util.HelpLauncher;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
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
 * ProductFrame controls the structure of the OEM Products user interface.
 * 
 * <p>
 * It holds the printer database tree, the status and error log and the
 * actions that open the tool windows.
 * </p>
 */

public class ProductFrame extends JFrame implements PrinterConstants, PrinterTreeConstants, Observer
{
	public static ProductFrame instance;
	/** The home directory of the application. */
	public static String homeDir;
	/** The message resources for this user interface. */
	public static ResourceUiFactory messages = null;
	/** The flag which indicates that the user interface font has been changed. */
	public static boolean fontChanged = false;
	Hashtable lookupTable = new Hashtable ();
	/** A fixed list of viable connection types. */
	public static final int connectionTypes[] =
	{
		2, 3, 4, 5, 6
	};
	private static int expiryStage = 0;
	private static int captureLimitStage = 0;
	private PrintStream logStream = null;
	public static final int NO_TOOLBAR_INDEX = 99999;
	/** The XML server object. */
	public XmlServer xmlServer = null;
	protected HttpServer httpServer = null;
	/** The SNMP poller. */
	public static SnmpPoller snmpServer = null;
	/** The dirty data flag. */
	protected boolean dirty = false;
	/** The set of downloading preferences. */
	public static ProductPreferences preferences = null;
	/** The list of supported product types. */
	protected Vector productTypes;
	public static int oemType = 0;
	/** The frame title. */
	protected String frameTitle;
	/** The filename of the application preferences. */
	protected String preferencesFile;
	/** The printer database. */
	protected static PrinterDataBase database = null;
	/** The custom font manager window. */
	protected ProductCstManager databaseWindow = null;
	/** The GPIO manager dialog. */
	protected GpioManagerDialog dbDialog = null;
	/** The file manager user interface object. */
	protected FileManagerFrame uploadDialog = null;
	/** The macro maintenance window. */
	protected MacroEditorFrame macroWindow = null;
	/** The configuration editor window. */
	public ConfigEditFrame configWindow = null;
	/** The printer status window. */
	public SnmpSettingsDialog statusWindow = null;
	/** The Flash/Hex downloader window. */
	public UploadWizardFlash flashWindow = null;
	/** The upgrade wizard. */
	public UpgradeWizard upgradeWizard = null;
	/** The printer configuration difference window. */
	public ConfigDiffWindow cfgDiffWindow = null;
	/** The soft upgrade wizard window. */
	public SoftUpgradeWizard softUpgradeWizard = null;
	/** The ODV data verification window. */
	public RecordSink odvWindow = null;
	/** The scrollpane for the main viewport. */
	protected JScrollPane treeScroll = null;
	/** The editor pane for status and error messages. */
	protected static JEditorPane statusPane = new JEditorPane();
	/** The status bar. */
	protected JLabel statusLabel = new JLabel(" ");
	/** The polling indicator. */
	protected JLabel pollingLabel = new JLabel("");
	/** The SNMP polling activity monitor. */
	protected java.util.Timer pollTimer = null;
	/** The time when the polling indicator should be turned off. */
	protected long pollDeadline = 0;
	/** The product information object. */
	protected static ProductInfo launchInfo;
	public JToolBar toolBar;
	private String defaultToolbarKey;
	private String allToolbarKey;
	/** The regression test window class, if it is present. */
	public Class regressionTestClass = null;
	private Timer statusTimer = new Timer(4000, new ActionListener()
	{
		public void actionPerformed(ActionEvent evt)
		{
			statusLabel.setText(" ");
			statusState = STATE_IDLE;
			statusTimer.stop();
		}
	});
	static final int
		STATE_IDLE = 0,
		STATE_TIMED = 1,
		STATE_ERROR = 2;
	private int statusState = STATE_IDLE;
	/** The error event log. */
	private ErrorLog errorLog;
	private int productType = 6;
	private JComboBox
		fontFamilyBox = new JComboBox();
	private final String[] fontSizes =
	{
		"10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"
	};
	private JComboBox fontSizeBox = new JComboBox(fontSizes);

	/**
	 * Constructs a ProductFrame object.
	 * 
	 * @param productInfo
	 *            the product information
	 * @param args
	 *            runtime properties
	 */
	public ProductFrame(ProductInfo productInfo, Properties args) {
		// The static instance and launchInfo are set first, because static getters such as
		// getProductType depend on them during construction.
		instance = this;
		launchInfo = productInfo;
		// PM_HOME overrides the home directory; if it is not set, the working directory is used.
		homeDir = System.getProperty("PM_HOME", System.getProperty("user.dir"));
		productTypes = (Vector) productInfo.getProductTypes().clone();
		// The OEM type is the first entry of the product type list: 1, 4 and 5 map to named OEM
		// builds, and anything else is "standard".
		oemType = getOemType();
		String strOemType = "standard";

		if (oemType == 1)
			strOemType = "ibm";

		if (oemType == 4)
			strOemType = "symbol";

		if (oemType == 5)
			strOemType = "sato";

		System.setProperty ("OemType", strOemType);

		if (productInfo.getProductType() == 0)
			System.setProperty ("OemProduct", "PNE");
		else if (productInfo.getProductType() == 6)
			System.setProperty ("OemProduct", "PNESUITE");
		else if (productInfo.getProductType() == 7)
			System.setProperty ("OemProduct", "PNESUITE");
		else if (productInfo.getProductType() == 1)
			System.setProperty ("OemProduct", "ATK");
		else if (productInfo.getProductType() == 4)
			System.setProperty ("OemProduct", "EPCDM");
		else if (productInfo.getProductType() == 5)
			System.setProperty ("OemProduct", "MYEPC");
		else
			System.setProperty ("OemProduct", "ODV");

		// Optional property file; a missing file is ignored.
		try {
		String propFile = homeDir + System.getProperty("file.separator") + System.getProperty("PpmPropFile", "pm.pro");
		// The loaded file's values overlay the current system properties, which remain visible as
		// defaults.
		Properties sysprops = new Properties(System.getProperties());
		sysprops.load(new BufferedInputStream(new FileInputStream(propFile)));
		System.setProperties(sysprops);
		}catch (IOException e) {  }
		// Enables System.out and System.err to be redirected to a text file.
		redirectSystemOutput();

		// Load the message resources for this product.
		try
		{
			// The message resources are required for every later UI step, so a missing bundle ends
			// the process.
			messages = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");
		}
		catch (MissingResourceException e)
		{
			System.out.println("Resource file not found" + e);
			System.exit(1);
		}

		String noSplash = System.getProperty ("NOSPLASH", "false");
		StartupSplash splash = null;

		if (noSplash.toLowerCase().equals ("false"))
			splash = new StartupSplash (this, productInfo);

		enableEvents(AWTEvent.KEY_EVENT_MASK);
		frameTitle = productInfo.getProductName();
		try {
			// The presence of this class switches on the regression tool: it changes the title and
			// enables the Ctrl+A shortcut and action 12.
			regressionTestClass = Class.forName("com.dalvivik.pma.j.a");
			frameTitle = "Auto Regression Test Tool - For Contoso Internal Use Only";
		} catch (ClassNotFoundException cnfe) {
			// Just means that the product release is running as usual ...
		} catch (NoClassDefFoundError ncdfe) {
			// Just means that the product release is running as usual ...
		}
		// The PMAINI argument overrides the preferences path; the default is ppm.ini in the home
		// directory.
		preferencesFile = args.getProperty("PMAINI", homeDir + System.getProperty("file.separator") + "ppm.ini");
		// Create the printer database.
		database = new PrinterDataBase(this);

		try
		{
			// A null result means either that no file exists or that reading it failed. Both cases
			// are treated as a first run, and the file is rewritten with defaults.
			preferences = loadPreferences();

			if (preferences == null)
			{
				// First load. Set up default preferences.
				preferences = new ProductPreferences();
				savePreferences(); // set up the preference file with defaults.
				database.newTree(preferences.pdbName);
				database.saveTree();
			}
			else
			{
				// Use the last-opened database.
				File f = new File(preferences.pdbName);

				// An existing but unreadable database, like a missing one, falls back to an empty
				// tree named new.pdb.
				if (f.exists())
				{
					// Open the last-opened database.
					if (!database.loadTree(f))
					{
						// Something wrong... the file seems to be corrupt.
						database.newTree("new.pdb");
					}
				}
				else
				{
					// prompt user for "file doesn't exist"
					JOptionPane.showMessageDialog(this,
									messages.getMessage("prefDatabaseNotFound"),
									messages.getTitle("fileError"),
									JOptionPane.ERROR_MESSAGE);
					database.newTree("new.pdb");
				}
			}

			// The error log is truncated on every start, so it holds only errors from this
			// session.
			errorLog = new ErrorLog("pmErrors.log");

			try
			{
				// Clear the error log in case it has been written once in the
				// past.
				errorLog.clear();
				errorLog.close();
			}
			catch (IOException e)
			{
				System.out.println("ProductFrame: Error log clear error: " + e);
			}

			// Expose the xml server port as a system property.
			Properties sysprops = new Properties(System.getProperties());
			// The XML port is published so that other components can read it from the system
			// properties.
			sysprops.setProperty("PpmXmlPort", String.valueOf(preferences.xmlServerPort));
			System.setProperties(sysprops);
			
			buildUi();
			sizeWindow();
		}
		catch (Exception driveCanDenied)
		{
			driveCanDenied.printStackTrace();
		}

		checkByteEncoding ();
		validate();
		setVisible(true);

		// Make sure this frame remains on top of the splash screen.
		if (splash != null)
		{
			splash.toFront();
		}

		// Focus is handed over on a separate thread, so the constructor does not block while the
		// splash is visible.
		focusAfterSplash(splash, this);

		// Start the xml server & snmp poller threads.
		startServers();
		startOdvIfEnabled();
	}

	void checkByteEncoding ()
	{
		byte[] b = new byte[1], b1 = new byte[1];
		boolean failed = false;

		// Every byte value from 0 to 255 is round-tripped through the default charset. Any byte
		// that changes means raw bytes cannot be carried in strings unchanged.
		for (int i = 0; i < 256; i++) {
			b [0] = (byte)i;
			String s = new String (b);
			b1 = s.getBytes ();

			if (b [0] != b1 [0])
				failed = true;
		}

		if (failed)
				System.out.println ("Warning: Not all 256 byte values can be encoded in a string!");
	}

	void redirectSystemOutput ()
	{
		String output = System.getProperty ("SYSTEM_OUT", "");

		if (output.length () > 0) {
			try {
				// SYSTEM_OUT, when set, sends both stdout and stderr to one buffered file. The
				// stream is closed on exit so buffered output is flushed.
				logStream = new PrintStream (new BufferedOutputStream (new FileOutputStream (output)));
				System.setOut (logStream);
				System.setErr (logStream);
			} catch (IOException e) {
				System.out.println ("Cannot redirect System out and err to file '" + output + "'");
			}
			
		}
	}

	public void resetCaptureLimit ()
	{
		captureLimitStage = 0;
	}

	void startServers ()
	{
		setWaitCursor (true);
		// Each server is created at most once, since a non-null field is never replaced.
		if (preferences.httpServerEnabled)
			if (httpServer == null)
				try {
					httpServer = new HttpServer (preferences.httpServerPort);
					} catch (Exception e) {
						System.out.println ("Error: " + e);
				}
			
		if (preferences.xmlServerEnabled)
			if (xmlServer == null)
				xmlServer = new XmlServer(preferences.xmlServerPort, this);

		// Start the snmp poller.
		if (snmpServer == null)
			// Start the SNMP server regardless.  Mark it disabled 
			// if necessary.
			if (preferences.snmpTrapServerEnabled)
				snmpServer = new SnmpPoller(this, preferences.snmpTrapServerPort);
			else snmpServer = new SnmpPoller(this, 0);
		
		scheduleBetaExpiry ();
		setWaitCursor (false);
	}

	/**
	 * Launch an expiry warning timer for the beta product.
	 */
	void scheduleBetaExpiry() {
		// The timer starts only when an expiry date is set and has already passed. It first fires
		// after 10 s and then every 30 s.
		if (launchInfo.expiryDate != null && launchInfo.expiryDate.getTime() < new Date().getTime()) {
			new java.util.Timer().schedule(new TimerTask() {
				public void run() {
					if (expiryStage == 0) {
						JOptionPane.showMessageDialog(null,"This Beta version has exceed its demonstration period.\n"
																+ "Please save all your files or you will lose your work.\n"
																, "Beta Demonstration Period Has Expired!", JOptionPane.ERROR_MESSAGE);
					} else if (expiryStage == 1) {
						JOptionPane.showMessageDialog(null,"This program will close in one minute.\n"
																+ "Please save all your files or you will lose your work.\n",
																"Beta Demonstration Period Has Expired!", JOptionPane.ERROR_MESSAGE);
					} else if (expiryStage == 3) {
						JOptionPane.showMessageDialog(null,"Closing now!\n"
																+ "Call Contoso for more information on getting a released version.",
																"Beta Demonstration Period Has Expired!", JOptionPane.ERROR_MESSAGE);
					} else if (expiryStage >= 4) {
						exitApplication();
					}
					expiryStage++;
				}
			}, 10000, 30000);
		}
	}

	/**
	 * Launch a warning to select appropriate number of printers for ODV capture.
	 */
	public void warnCaptureLimit (final int printersChosen, final int seatsAvailable, final boolean seatsDisabled) {
		// When seats are disabled, the first call shows the message and exits. Otherwise each call
		// advances one stage, and from stage 2 on the application exits. resetCaptureLimit
		// restarts the sequence.
		if (seatsDisabled) {
			if (captureLimitStage == 0) {
				JOptionPane.showMessageDialog(null, "Your program file system has been corrupted and the program is shutting down.\n"
																+ " Please uninstall your program and then reinstall it to correct the problem.", 
																"Program Authorization Information Missing", JOptionPane.ERROR_MESSAGE);
				exitApplication ();
			}
		} else {
			if (captureLimitStage == 0) {
				JOptionPane.showMessageDialog(null, "The number of printers you have designated for ODV capture are " 
																+ Integer.toString(printersChosen) + ".\n"
																+ "Please reduce your number " + "of printers in the Data Validation Printer List window to "
																+ Integer.toString(seatsAvailable) + ".\n"
																+ "If this number is not reduced in 2 minutes the program will exit!", 
																"ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
			} else if (captureLimitStage == 1) {
				JOptionPane.showMessageDialog(null,"This program will close in one minute.\n"
																+ "Please reduce your number of printers in the Data Validation Printer List window to "
																+ Integer.toString(seatsAvailable) + ".\n", 
																"ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
			} else if (captureLimitStage >= 2) {
				JOptionPane.showMessageDialog(null,"Closing now!\n"
																+ "Call Contoso for more information on increasing your number \n"
																+ "of available ODV printer capture seats.",
																"ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
				exitApplication ();
			}
		}
		captureLimitStage++;
	}

	/**
	 * Launch an expiry warning timer for errors.
	 */
	public void scheduleErrorShutdown() {
		// This shares the expiry stage counter with the beta timer. It fires after 10 s and then
		// every 30 s, and the application exits once the counter reaches 2.
		new java.util.Timer().schedule(new TimerTask() {
			public void run() {
				if (expiryStage == 0) {
					JOptionPane.showMessageDialog(null,"This program has detected an internal error and will shut down in one minute!\n"
																+ " Please save all your files or you will lose your work.\n"
																+ " Error code #5551212.",
																"Internal Program Error Detected", JOptionPane.ERROR_MESSAGE);
				} else if (expiryStage >= 2) {
					JOptionPane.showMessageDialog(null,"Closing now!\n"
																+ "Call Contoso and report Error code #5551212!",
																"Internal Program Error Detected", JOptionPane.ERROR_MESSAGE);
					exitApplication ();
				}
				expiryStage++;
			}
		}, 10000, 30000);
	}

	/**
	 * Shuts down the SNMP poller if necessary.
	 */
	void stopSnmpServer()
	{
		if (snmpServer != null)
		{
			snmpServer.shutdown();
		}
	}

	/**
	 * Shifts focus to the main window after the splash screen is hidden.
	 */
	void focusAfterSplash(final StartupSplash splash, final Component current)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					// This polls every 100 ms until the splash is hidden. It expects a non-null
					// splash.
					while (splash.isVisible())
					{
						// Wait until the splash screen is hidden.
						Thread.sleep(100);
					}

					current.transferFocus();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Start the ODV service if necessary.
	 */
	void startOdvIfEnabled()
	{
		if (preferences.odvCollectionEnabled)
		{
			openOdvWindow();
		}
	}

	/**
	 * Clean up everything that requires shut-down before exiting the
	 * application.
	 */
	void onShutdown()
	{
	}

	/**
	 * Returns the product type code.
	 * 
	 * @return the product type code
	 */
	public static int getProductType()
	{
		return launchInfo.getProductType();
	}

	/**
	 * Returns the database object.
	 * 
	 * @return the PrinterDataBase object
	 */
	public static PrinterDataBase getDatabase()
	{
		return database;
	}

	/**
	 * Returns the preferences object.
	 * 
	 * @return the ProductPreferences object
	 */
	public static ProductPreferences getPreferences()
	{
		return preferences;
	}

	/**
	 * Sizes and centres the window on the screen.
	 */
	protected void sizeWindow()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// On screens at least 750 pixels wide the frame is 775×500. Narrower screens get the full
		// screen size. Either way the frame is centred: for example, on a 1024×768 screen it is
		// placed at (124, 134).
		if (screenSize.width >= 750)
		{
			setSize(775, 500);
		}
		else
			// Run maximized if the screen resolution is too small
			setSize(screenSize.width, screenSize.height);

		Dimension s = getSize();
		setLocation((screenSize.width - s.width) / 2, (screenSize.height - s.height) / 2);
	}

	/**
	 * Assemble the interface objects.
	 * 
	 * @exception Exception
	 *                when something goes wrong during initialization.
	 */
	private void buildUi() throws Exception
	{
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		setTitle(frameTitle);
		productType = getProductType();
		String actions[];

		if (productType == 7)
			actions = new String[]
				{"new", "open", "save", "saveas", "prefs", "exit", "newfdr", "newptr", "newcfg",
				 "newdnld", "seledit", "exclude", "cut", "copy", "append", "inspaste", "delete",
				 "statupdate", "angledLines", "horizLines", "noLines", "collapse", "expand", "toolbar", "oppanel",
				 "infocap", "cfgedit", "cfgdnld", "cfgdiff", "flashdnld", "filemanager", "cstmanager", "advgpiomanager",
				 "jobcap", "profiler", "reboot", "enablerpm", "setpassword", "macro", "help",
				 "helpPDF",
				 "maintain", "connect", "runapps", "demotutor", "about", "helpContents",
				 "autoid", "snmpbrowse", "statusproperties", "assignip", "speed", "odvquality", "locate", "nicsetup", "upgradewizard", "aboutupgrade",
				 "softupgradewizard", "wirelessprops", "aboutsoftupgrade", "wirelessbatch",
				 "ptrpanellock"};
		else
			actions = new String[]
				{"new", "open", "save", "saveas", "prefs", "exit", "newfdr", "newptr", "newcfg",
				 "newdnld", "seledit", "exclude", "cut", "copy", "append", "inspaste", "delete",
				 "statupdate", "angledLines", "horizLines", "noLines", "collapse", "expand", "toolbar", "oppanel",
				 "infocap", "autoid", "cfgedit", "cfgdnld", "cfgdiff", "flashdnld", "filemanager", "cstmanager", "gpiomanager",
				 "jobcap", "profiler", "reboot", "enablerpm", "setpassword", "macro", "help",
				 "helpPDF",
				 "maintain", "connect", "runapps", "demotutor", "about", "helpContents",
				 "bvfy", "snmpbrowse", "statusproperties", "assignip", "speed", "odvquality", "locate", "nicsetup", "upgradewizard", "aboutupgrade",
				 "softupgradewizard", "wirelessprops", "aboutsoftupgrade", "wirelessbatch",
				 "ptrpanellock"};

		// In the sato OEM build the odvquality action is renamed before it is registered, so the
		// menu resources must use obvquality there. Both names lead to the data monitor.
		for (int i = 0; i < actions.length; i++) {
			if (actions[i].equals ("odvquality"))
				if (oemType == 5)
					actions[i] = "obvquality";

			AbstractAction action = new FrameAction(this, actions[i]);
			messages.putAction(action.getValue(Action.NAME), action);
		}

		// One shared action listens to both font boxes, so a change to either box re-applies
		// family and size together.
		FrameAction action = new FrameAction(this, "choose_font");
		messages.putAction(action.getValue(Action.NAME), action);
		fontFamilyBox.addActionListener(action);
		fontSizeBox.addActionListener(action);

		// Add the initial user interface objects.
		treeScroll = new JScrollPane(database.treeControl);
		JSplitPane mainPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treeScroll, new JScrollPane(statusPane));
		cp.add(mainPanel, BorderLayout.CENTER);

		appendLog(messages.getLabel("statusAndErrorLog") + "\n");
		statusPane.setEditable(false);
		mainPanel.setDividerLocation(300);
		mainPanel.setOneTouchExpandable(true);
		cp.add(createStatusPanel(), BorderLayout.SOUTH);
		String menubar = "";

		menubar = "menubarpneadv";
		//----------------- Default toolbar
		defaultToolbarKey = "toolbarpneadvdef";
		//----------------- All-buttons toolbar
		allToolbarKey = "toolbarpneadvall";

		// For every product type except 1, the pneadv menu and toolbars are used whatever the OEM
		// type. Only type 1 picks OEM-specific keys. The defaults above are kept for OEM types
		// other than 1 and 5.
		if (productType != 1) {
			menubar = "menubarpneadv";
			//---------------- Default toolbar
			defaultToolbarKey = "toolbarpneadvdef";
			//---------------- All-buttons toolbar
			allToolbarKey = "toolbarpneadvall";

			// Create toolbar.
			if (preferences.indexCustomToolbarProductFrame == NO_TOOLBAR_INDEX)
				toolBar = messages.createToolBar(defaultToolbarKey);
			else
				toolBar = messages.createToolBarFromBuffer((StringBuffer)
					preferences.customToolbars.elementAt(preferences.indexCustomToolbarProductFrame));
		}
		else
		{
			if (oemType == 5) {
				menubar = "menubarsato";
				defaultToolbarKey = "toolbarsatodef";
				allToolbarKey = "toolbarsatoall";
			}

			if (oemType == 1) {
				menubar = "menubarpmu";
				defaultToolbarKey = "toolbarpmudef";
				allToolbarKey = "toolbarpmuall";
			}

			// Create toolbar.
			if (preferences.indexCustomToolbarProductFrame == NO_TOOLBAR_INDEX)
				toolBar = messages.createToolBar(defaultToolbarKey);
			else
				toolBar = messages.createToolBarFromBuffer((StringBuffer)
					preferences.customToolbars.elementAt(preferences.indexCustomToolbarProductFrame));
		}

		// The sato OEM build gets no font selectors on its menu bar.
		if (oemType != 5) {
			// Create font selection boxes, apply to menubar
			String[] fontList =
				GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

			// create comboboxes
			for (int i = 0; i < fontList.length; i++)
			{
				fontFamilyBox.addItem(fontList[i]);
			}

			for (int i = 0; i < fontList.length; i++)
			{
				// The first family whose first three characters occur in "Dialog" is selected; for
				// example, "Dialog" or "DialogInput" match. This expects every family name to be
				// at least three characters long.
				if (("Dialog".indexOf(fontList[i].substring(0, 3))) >= 0)
				{
					// Found Dialog font!
					fontFamilyBox.setSelectedIndex(i);
					break;
				}
			}
			JPanel rightorientjpanel = new JPanel(new GridBagLayout());
			rightorientjpanel.add(fontFamilyBox,
								  new GridBagConstraints(0, 0,
														 1, 1,
														 0.5,
														 1.0,
														 GridBagConstraints.EAST,
														 GridBagConstraints.NONE,
														 new Insets(3, 0, 0, 0),
														 0, 0));
			// Index 2 of fontSizes selects size 12.
			fontSizeBox.setSelectedIndex(2);
			rightorientjpanel.add(fontSizeBox,
								  new GridBagConstraints(1, 0,
														 1, 1,
														 0.5,
														 1.0,
														 GridBagConstraints.WEST,
														 GridBagConstraints.NONE,
														 new Insets(3, 0, 0, 0),
														 0, 0));
			JMenuBar jm = messages.createMenuBar(menubar);
			jm.add(rightorientjpanel);
			setJMenuBar (jm);
		} else {
			setJMenuBar (messages.createMenuBar (menubar));
		}

		if (productType == 7)
			toolBar.setBackground(Color.GRAY);

		cp.add(toolBar, BorderLayout.NORTH);

	}

	private JPanel createStatusPanel()
	{
		statusLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		JPanel floatingPanel = new JPanel();
		pollingLabel.setIcon(ProductFrame.messages.getIcon("statupdate"));
		pollingLabel.setEnabled(false);
		pollingLabel.setToolTipText(messages.getLabel("pollingIndicator"));
		floatingPanel.add(pollingLabel);
		JPanel jp = new JPanel(new BorderLayout());
		jp.add(statusLabel, BorderLayout.CENTER);
		jp.add(floatingPanel, BorderLayout.EAST);
		return jp;
	}

/**
* Turns status monitor busy symbol on to indicate SNMP polling.
*/
	public void startPolling()
	{
		// One daemon timer is created lazily and checks every second. Each call pushes the
		// deadline 1 s ahead, so the indicator stays lit while calls keep arriving.
		if (pollTimer == null)
		{
			pollTimer = new java.util.Timer(true);
			pollTimer.schedule(new StatusResetTask(), 1000, 1000);
		}
		pollDeadline = new Date().getTime() + 1000;
		pollingLabel.setEnabled(true);
	}

/**
* Timer task that turns the polling indicator off once polling has stopped.
*/
	class StatusResetTask extends TimerTask
	{
		public void run()
		{
			// The indicator turns off only once a full second has passed without a startPolling
			// call.
			if (pollingLabel.isEnabled() && pollDeadline < new Date().getTime())
			{
				pollingLabel.setEnabled(false);
			}
		}
	}

	/** Appends text to the status and error log. */
	public static void appendLog(String text)
	{
		Document doc = statusPane.getDocument();

		if (doc != null)
		{
			try
			{
				// Text is always appended at the end, and the caret follows it so the log scrolls
				// to the newest entry.
				doc.insertString(doc.getLength(), text, null);
				statusPane.setCaretPosition(doc.getLength());
			}
			catch (BadLocationException e)
			{
			}
		}
	}

	/**
	 * Sets the main tree control and associates it with the database.
	 * 
	 * @param tree
	 *            the tree control
	 */
	public void setTreeControl(PrinterTreeControl tree)
	{
		// The tree is bound to the database before it replaces the tree control, and it is shown
		// in the scroll pane once the UI has been built.
		tree.bindDatabase(database);
		database.treeControl = tree;

		if (this.treeScroll != null)
		{
			this.treeScroll.setViewportView(database.treeControl);
		}
	}

	/**
	 * Build handler to update menu item text when actions change.
	 * 
	 * @param item
	 *            the item to update
	 */
	protected PropertyChangeListener createMenuListener(final JMenuItem item)
	{
		return new MenuTextListener(item);
	}

	/**
	 * Parses a string and returns an array of tokens.
	 * 
	 * @param message
	 *            the string
	 */
	protected String[] splitTokens(String message)
	{
		String[] result = null;
		Vector list = new Vector();
		// Tokens are split on whitespace only. An empty or blank message gives an empty array.
		StringTokenizer st = new StringTokenizer(message);

		while (st.hasMoreTokens())
		{
			list.addElement(st.nextToken());
		}

		result = new String[list.size()];

		for (int i = 0; i < result.length; i++)
		{
			result[i] = (String) list.elementAt(i);
		}

		return result;
	}

	/**
	 * Displays a message on the status and error log.
	 * 
	 * @param source
	 *            the source of the message
	 * @param lines
	 *            the message to post
	 * @param showInStatusBar
	 *            if true, the message appears on the status bar in addition to
	 *            the status/error log
	 * @param isError
	 *            true if the message is an error, false if just status
	 * @param delay
	 *            time in seconds to remove transient client status
	 */
	public void showStatus(String source, String[] lines, boolean showInStatusBar, boolean isError, int delay)
	{
		String status;

		// An error stops the clear timer and leaves the label in the error state until a later
		// timed or zero-delay status replaces it. showTransientStatus will not overwrite it.
		if (isError) {
			statusTimer.stop();
			status = messages.getLabel("error");
			statusState = STATE_ERROR;	  // Don't overpaint an error.
		} else {
			if (delay == 0) {
				statusTimer.stop();
				statusState = STATE_IDLE;
			} else {
				// The delay is given in seconds here; for example, 4 becomes 4000 ms. Zero means
				// the text stays until something replaces it.
				statusTimer.setInitialDelay(delay * 1000);
				statusState = STATE_TIMED;
				statusTimer.restart();
			}
			status = messages.getLabel("status");
		}

		// Write to log file.
		String message = status + ": " + source + ": " + "(" + new Date().toString() + ") ";

		for (int i = 0; i < lines.length; i++)
		{
			message += lines[i] + "\n";
		}

		appendLog(message);

		// Log the error on a separate error log too.
		if (isError)
		{
			try
			{
				// Errors go to both the on-screen log and the error file.
				errorLog.append("\n" + message);
			}
			catch (IOException e)
			{
				System.out.println("Unable to write to error file, downloadErrors.log");
			}
		}

		// Place the first line on the status bar
		if (showInStatusBar)
		{
			statusLabel.setText(status + ": " + lines[0]);
		}
	}

	/**
	 * Sets the status bar text.
	 * @param status
	 */
	public void setStatusText(String status)
	{
		statusLabel.setText(status);
	}

	/**
	 * Updates the main status bar with transient status until the specified
	 * time expires.
	 *
	 * @param	status the status message
	 * @param	delay the delay in ms
	 *
	 */
	public void showTransientStatus(String status, int delay)
	{
		// Don't overpaint an error!
		if (statusState == STATE_ERROR) return;
		
		statusLabel.setText(status);

		if (delay > 0)
		{
			statusTimer.setInitialDelay(delay);
			statusState = STATE_TIMED;
			statusTimer.restart();
		}
	}

	/**
	 * Gets the OEM type, the first entry of the product type list.
	 * 
	 * @return int designating the OEM type
	 */
	public int getOemType()
	{
		return ((Integer) productTypes.firstElement()).intValue();
	}

	/**
	 * Gets the lease time in seconds.
	 * 
	 * @return the lease time
	 */
	public int getLeaseTime()
	{
		return preferences.leaseTime;
	}

	/**
	 * Gets a copy of the full supported product types list.
	 * 
	 * @return product type list
	 */
	public Vector getProductTypes()
	{
		// A copy is returned so callers cannot change the frame's own list.
		return (Vector) productTypes.clone();
	}

	/**
	 * Gets the list of supported product types in the form of an array.
	 * 
	 * @return list of supported product types
	 */
	public int[] getProductTypeArray()
	{
		Vector ptypes = getProductTypes();
		int[] types = new int[ptypes.size()];

		for (int i = 0; i < types.length; i++)
			types[i] = ((Integer) ptypes.elementAt(i)).intValue();

		return types;
	}

	/**
	 * Gets supported connection types.
	 * 
	 * @return list of connection types
	 */
	public int[] getConnectionTypes()
	{
		return connectionTypes;
	}

	/**
	 * Marks the data as having been modified.
	 */
	public void markDirty()
	{
		dirty = true;
	}

	/**
	 * Attaches the selected printer if a printer selection is present.
	 * 
	 * @param callingFrame
	 *            the frame requesting the connection
	 * @return the currently attached printer, may be null if an appropriate
	 *         connection cannot be established
	 */
	public PrinterSession selectPrinterIfNeeded(JFrame callingFrame)
	{
		ObservablePrinterGroup result = null;
		JFrame parent = (callingFrame == null) ? this : callingFrame;

		if (database.mustBePrinterSelection(parent))
		{
			result = database.mustAttachPrinterSelection();
		}

		return result;
	}

	/**
	 * Requests a printer connection.
	 *
	 * @param callingFrame the frame requesting the connection
	 * @return the printer session for the selection
	 */
	public PrinterSession choosePrinter(JFrame callingFrame)
	{
		JFrame f = (callingFrame == null) ? this : callingFrame;
		PrinterSession group = null;
		ObservablePrinterGroup[] printers = database.getPrinters(database.getRoot());
		group = (PrinterSession)
				JOptionPane.showInputDialog(f,
											messages.getMessage("selectPrinterToUse"),
											messages.getTitle("question"),
											JOptionPane.QUESTION_MESSAGE,
											null,
											printers,
											printers[0]);

		// A cancelled choice returns null. Otherwise the printer is attached by the name of the
		// chosen entry.
		return ((group == null) ? group : database.attachPrinter(group.getPrinterName()));
	}

	/**
	 * Checks for a printer selection.
	 *
	 * @param callingFrame the frame requesting the connection
	 * @return the result of the database selection check
	 */
	public boolean needsPrinterSelection(JFrame callingFrame)
	{
		return database.mustBePrinterSelection(callingFrame);
	}

	/**
	 * Attempts to attach a printer session.
	 *
	 * @param printerName the name of the printer to connect to
	 * @return the session object
	 */
	public PrinterSession attachPrinter(String printerName)
	{
		return database.attachPrinter(printerName);
	}

	/**
	 * Returns the currently used preference set.
	 */
	public ProductPreferences getCurrentPreferences()
	{
		return preferences;
	}

	/**
	 * Returns the trap handler, or null if the SNMP poller has not been created.
	 */
	public static SnmpTrapHandler getSnmpTrapHandler()
	{
		return (snmpServer == null) ? null : snmpServer.settings;
	}

	/**
	 * Loads the preferences from file.
	 *
	 * @return the preferences for this product, or null if none could be read
	 */
	ProductPreferences loadPreferences()
	{
		ProductPreferences result = null;

		if (new File(preferencesFile).exists())
		{
			try
			{
				FileInputStream fi = new FileInputStream(preferencesFile);
				GZIPInputStream gzi = new GZIPInputStream (fi);
				ObjectInputStream r = new ObjectInputStream(gzi);
				result = (ProductPreferences) r.readObject();
				r.close();

				// These fields may be missing from files written before they existed. Each missing
				// one gets its default: the print module properties, default.mcf, and nine
				// language flags with only the first set.
				if (result.pmProps == null)
					result.pmProps = new PrintModuleProperties();

				// See if the macro strings have been properly loaded
				if (result.macroConfigFile == null)
					result.macroConfigFile = "default.mcf";
				
				// Add language preferences if none are set
				if (result.languagePrefs == null)
				{
					result.languagePrefs = new boolean[9];
					for (int i = 0; i < result.languagePrefs.length; i++)
					{
						if (i == 0)
						{
							// The first language is the default.
							result.languagePrefs[0] = true;
						}
						else result.languagePrefs[i] = false;
					}
				}
				
			}
			catch (Exception e)
			{
				System.out.println(e);
			}
		}

		return result;
	}

	/**
	 * Saves the preferences to disk.
	 */
	void savePreferences()
	{
		try
		{
			FileOutputStream fo = new FileOutputStream(preferencesFile);
			// The same layout, a gzip-wrapped serialized object, is what loadPreferences reads
			// back.
			GZIPOutputStream gzo = new GZIPOutputStream (fo);
			ObjectOutputStream w = new ObjectOutputStream (gzo);
			w.writeObject(preferences);
			w.flush();
			w.close();
		}
		catch (IOException e)
		{
			System.out.println(e);
		}
	}


	/**
	 * Processes the supplied key event if it is a unique shortcut.
	 * 
	 * @param event the key event
	 */
	@Override
	public void processKeyEvent (KeyEvent event)
	{
		// Shortcuts are checked on key press only. A handled key is consumed and not passed on.
		if (event.getID () == KeyEvent.KEY_PRESSED)
			handleKeyShortcut(event);
		if (!event.isConsumed ())
			super.processKeyEvent (event);
	}

	/**
	 * Processes the supplied key event if it is a unique shortcut.
	 * 
	 * @param event the key event
	 */
	public void handleKeyShortcut(KeyEvent event)
	{
		switch (event.getKeyCode())
		{
			case KeyEvent.VK_DELETE:
				deleteSelection();
				event.consume ();
				break;

			case KeyEvent.VK_V:
				if (event.isControlDown()) {
					openPglViewer ();
					event.consume ();
				}
				break;

			// Control P shortcut for rebooting the selected printer
			case KeyEvent.VK_P:
			{
				if (event.isControlDown())
				{
					// The reboot flow blocks while it waits on the printer, so it runs on its own
					// thread.
					Thread t = new Thread()
						{
							public void run()
							{
								connectSelectedPrinter();
							}
						};
					t.start();
					event.consume ();
				}
				break;
			}
			case KeyEvent.VK_A:
				if (event.isControlDown())
				{
					startAutoRegression();
					event.consume ();
				}
			break;
			// Control D shortcut for "Debugger..."
			case KeyEvent.VK_D:
				if (event.isControlDown())
				{
					startDebugger();
					event.consume ();
				}
		}
	}

	/**
	 * Connects to the selected printer and offers to reboot it.
	 */
	protected void connectSelectedPrinter()
	{
		PrinterTree printerNode = database.getSelection();

		// Only type-2 tree nodes, which are printers here, are handled; any other selection does
		// nothing.
		if (printerNode.getType() == 2)
		{
			PrinterSession window = database.attachPrinter(printerNode.getPrinterProperties().getPrinterName());
			PrinterWaiter waiter = new PrinterWaiter(window);

			// A closed port gets the lease-time observer flags and the connecting dialog before
			// the wait.
			if (!window.isPortOpen())
			{
				window.setObserverFlags(preferences.leaseTime);
				new PrinterStatusDialog(this, messages.getTitle("connecting") +
											  " [" + window.getPrinterName() + "]", messages.getMessage("connecting"),
											  window);
			}

			if (waiter.waitForCompletion())
			{
				if (window.canSend())
				{
					int response = JOptionPane.showConfirmDialog(this,
										 messages.getMessage("rebootPrinter"),
										 messages.getTitle("rebootPrinter"),
										 JOptionPane.OK_CANCEL_OPTION);

					if (response == JOptionPane.OK_OPTION)
					{
						// First, try to claim owner status before allowing
						//  certain functions to operate.
						if (window.connectWithDialog(this))
						{
							if (window.tryClaimOwner(this))
							{
								window.restartSession( true );
								window.setCountdown(this, 10);
							}
						}
					}
				}
				else
				{
					JOptionPane.showMessageDialog(this, messages.getMessage("supervisorAccessRequired"),
												  messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
				}
			}
			// The waiter is detached whether or not the wait succeeded.
			waiter.detach();
		}
	}

	/**
	 * Exits the application.
	 *
	 */
	void exitApplication()
	{
		// Exit is refused while an upload is busy. After that, the tool windows are closed before
		// the save prompt.
		if (uploadDialog != null)
		{
			if (uploadDialog.isBusy())
			{
				// Tell the user that they can't exit yet.
				JOptionPane.showMessageDialog(this,
											  messages.getMessage("uploadInProgress"),
											  messages.getTitle("information"),
											  JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			else
			{
				uploadDialog.dispose();
			}
		}

		if (macroWindow != null)
		{
			macroWindow.requestClose();
		}

		if (configWindow != null)
		{
			configWindow.closeWindow();
		}

		if (databaseWindow != null)
			databaseWindow.refresh();

		if (dbDialog != null)
			dbDialog.refresh();

		if (odvWindow != null)
		{
			closeOdvWindow();
		}
		
		// A true result means the user cancelled, and the application then keeps running.
		// Otherwise printers are closed and the SNMP poller is stopped before the log stream is
		// closed and the process exits.
		if (!confirmSaveChanges(true))
		{
			setWaitCursor(true);
			database.closeAllOpenPrinters();
			onShutdown();
			stopSnmpServer();
			setWaitCursor(false);
			if (logStream != null) logStream.close ();
			System.exit(0);
		}
	}

	/**
	 * Requests a save action from the user.
	 * 
	 * @param allowCancel
	 *            if true, allow the operation to be cancelled
	 * @return true if user cancelled the operation, false if not
	 */
	boolean confirmSaveChanges(boolean allowCancel)
	{
		boolean result = false;

		if (dirty)
		{
			int mode = allowCancel ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
			int response = JOptionPane.showConfirmDialog(this, messages.getMessage("saveFirst"),
														 messages.getTitle("saveFirst"), mode);

			switch (response)
			{
			case JOptionPane.YES_OPTION:
				saveDatabaseAs();
				// The result stays true if the Save As dialog was dismissed, because dirty is then
				// still set.
				result = dirty; // cancel if action canceled.
				break;

			case JOptionPane.NO_OPTION:
				dirty = false;
				break;

			// Cancel and a closed dialog both count as cancelling.
			default:
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Sets the cursor to busy or back to the default.
	 */
	public void setWaitCursor(boolean isBusy)
	{
		int cursor = isBusy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR;
		setCursor(new Cursor(cursor));
	}

	/**
	 * Adds a folder to the document tree.
	 */
	void addFolder()
	{
		database.addChild(1, messages.getLabel("newFolder"));
		dirty = true;
	}

	/**
	 * Adds a printer object to the document tree.
	 */
	void addPrinter()
	{
		database.newPrinter();
		dirty = true;
	}

	/**
	 * Cuts the selected branch of the document tree.
	 */
	void cutSelection()
	{
		database.cutSelection();
		dirty = true;
	}

	/**
	 * Copies the selected branch of the document tree.
	 */
	void copySelection()
	{
		database.copySelection();
	}

	/**
	 * Pastes a branch at the end of the document tree.
	 */
	void pasteSelection()
	{
		database.pasteSelection();
		dirty = true;
	}

	/**
	 * Deletes the selected branch of the document tree.
	 */
	public void deleteSelection()
	{
		database.deleteSelection();
		dirty = true;
	}

	/**
	 * Toggles activation for the selected branch of the document tree.
	 */
	void toggleActive()
	{
		database.toggleActive();
		dirty = true;
	}

	/**
	 * Opens the Flash Update dialog.
	 */
	void openFlashUpdate()
	{
		if (flashWindow == null)
		{
			if (database.getSelections(2).size() > 0)
			{
				flashWindow = new UploadWizardFlash(this);

				if (flashWindow.loadSelections(database))
					flashWindow.setVisible(true);
				else
					flashWindow.dispose();
			}
			else
			{
				JOptionPane.showMessageDialog(this, messages.getMessage("selectPtrsFileDownload"),
											  messages.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Opens the configuration dialog window.
	 */
	void openConfigDialog()
	{
		new SnmpTrapSetupFrame (this, database);
	}

	/**
	 * Opens the file manager window.
	 */
	void openFileManager()
	{
		if (uploadDialog == null)
		{
			uploadDialog = new FileManagerFrame(this, database);

			if (uploadDialog.refreshPrinters())
				uploadDialog.setVisible(true);
			else
			{
				uploadDialog.dispose();
				uploadDialog = null;
			}
		}
		else
		{
			// A hidden file manager is discarded and rebuilt, so its printer list is refreshed.
			if (!uploadDialog.isVisible())
			{
				uploadDialog = null;
				openFileManager();
			}
			else
			{
				uploadDialog.setVisible(true);
			}
		}
	}

	/**
	 * Creates a new (blank) database.
	 */
	void newDatabase()
	{
		if (!confirmSaveChanges(true))
		{
			database.newTree("new.pdb");
			dirty = true;
		}
	}

	/**
	 * Opens a database file and updates the document tree.
	 */
	void openDatabase()
	{
		if (!confirmSaveChanges(true))
		{
			ExtensionFileChooser jfc = null;

			jfc = new ExtensionFileChooser("pdb", messages.getLabel("databaseFiles"));
			jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

			int result = jfc.showOpenDialog(this);
			File f = jfc.getSelectedFile();

			if (result == JFileChooser.APPROVE_OPTION)
			{
				if ((f != null) && f.exists())
				{
					setWaitCursor(true);
					database.loadTree(f);
					setWaitCursor(false);
				}
				else
				{
					JOptionPane.showMessageDialog(this, messages.getMessage("databaseFileNotFound"),
												  messages.getTitle("fileError"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * Saves the database.
	 */
	void saveDatabase()
	{
		// Save writes only when the format check passes, and only then is the dirty flag cleared.
		if (database.checkSaveFormat())
		{
			database.saveTree();
			dirty = false;
		}
	}

	/**
	 * Saves the database under a new filename.
	 */
	void saveDatabaseAs()
	{
		ExtensionFileChooser jfc = null;

		jfc = new ExtensionFileChooser("pdb", messages.getLabel("databaseFiles"));
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int result = jfc.showSaveDialog(this);
		File f = jfc.getSelectedFile();

		if ((result == JFileChooser.APPROVE_OPTION) && (f != null) && (f.getName() != null))
		{
			// Save As changes the database's filename before writing, so a later Save goes to the
			// new path.
			database.filename = f.getPath();
			database.updateTreeControl();
			database.saveTree();
			dirty = false;
		}
	}

	/**
	 * Adds a configuration file.
	 */
	void addConfigFile()
	{
		database.addChild(0, messages.getLabel("newConfigFile"));
		dirty = true;
	}

	/**
	 * Requests a configuration download action.
	 */
	void downloadConfig()
	{
		ConfigDownloadFrame configDown = new ConfigDownloadFrame(this);

		if (configDown.open(database))
		{
			configDown.setVisible(true);
		}
		else
		{
			configDown.dispose();
		}
	}

	/**
	 * Opens the operator panel for the selected device.
	 */
	void openOpPanel()
	{
		new PrinterActionThread(this, 2).start();
	}

	/**
	 * Adds a menu configuration download file.
	 */
	void addDownloadFile()
	{
		database.addChild(3, messages.getLabel("newDownloadFile"));
		dirty = true;
	}

	/**
	 * Pastes the document tree selection to the currently selected location.
	 */
	void insertSelection()
	{
		database.insertSelection();
		dirty = true;
	}

	/**
	 * Collapses the document tree.
	 */
	void collapseTree()
	{
		database.singleLevel = true;
		database.updateTreeViewLevel();
	}

	/**
	 * Expands the document tree.
	 */
	void expandTree()
	{
		database.singleLevel = false;
		database.updateTreeViewLevel();
	}

	private void chooseToolbar()
	{
		CustomToolbarDialog customToolbarDialog =
			new CustomToolbarDialog(this, preferences.indexCustomToolbarProductFrame,
							 allToolbarKey, defaultToolbarKey);
		customToolbarDialog.setVisible(true);

		if (customToolbarDialog.isValid())
		{
			// The height and screen position are captured before the toolbar is swapped. After
			// pack() the frame is restored to the old height and place, and only the width is
			// reset.
			int height = getHeight();
			Point location = getLocationOnScreen();

			getContentPane().remove(toolBar);

			// The dialog's saved index becomes the frame's toolbar choice and is written to the
			// preferences file at the end.
			preferences.indexCustomToolbarProductFrame = customToolbarDialog.getSavedIndex();
			StringBuffer toolbarRead =
				(StringBuffer) preferences.customToolbars.
					elementAt(preferences.indexCustomToolbarProductFrame);
			toolBar = messages.createToolBarFromBuffer(toolbarRead);
			toolBar.setBackground(Color.GRAY);
			getContentPane().add(toolBar, BorderLayout.NORTH);
			pack();
			Dimension screendim = Toolkit.getDefaultToolkit().getScreenSize();

			if (screendim.width >= 750)
			{
				setSize(775, height);
			}
			else
			// Run maximized if the screen resolution is too small
				setSize(screendim.width, screendim.height);
			setLocation(location);
			repaint();
			savePreferences();
		}
	}

	/**
	 * Opens the configuration editor.
	 */
	void openConfigEditor()
	{
		if (configWindow == null)
			configWindow = new ConfigEditFrame(this);

		configWindow.setVisible(true);
	}

	/**
	 * Closes the configuration editor.
	 */
	public void closeConfigEditor()
	{
		// The window is hidden immediately; disposal and clearing the field happen later on
		// another thread.
		configWindow.setVisible(false);
		new Thread()
		{
			public void run()
			{
				configWindow.dispose();
				configWindow = null;
			}
		}.start();
	}

	public void closeUpgradeWizard()
	{
		upgradeWizard.dispose();
		upgradeWizard = null;
	}

	public void closeSoftUpgradeWizard()
	{
		softUpgradeWizard.dispose();
		softUpgradeWizard = null;
	}

	/**
	 * Opens the debugger for the selected printer.
	 */
	void startDebugger()
	{
		new PrinterActionThread (this, 3).start ();
	}

	void openPglViewer ()
	{
		// The viewer opens only when PGLVIEWER is set to anything other than "off".
		if (!"off".equals (System.getProperty ("PGLVIEWER", "off"))) {
			new PglViewer (this);
		}
	}

	/**
	 * Opens the macro maintenance window.
	 */
	void openMacroWindow()
	{
		if (macroWindow == null)
		{
			// In database-printer mode a type-2 selection with direct access is required, and no
			// window is created otherwise. Without that mode the editor works on the print module
			// properties.
			if (preferences.pmProps.useDatabasePrinter)
			{
				PrinterTree printer = database.getSelection();

				if ((printer != null) && (printer.getType() == 2) &&
					printer.getPrinterProperties().isDirectAccess())
				{
					macroWindow = new MacroEditorFrame(this);
					macroWindow.setNetworkPrinter(printer.getPrinterProperties()
						.getIpAddress(), printer.getPrinterProperties().getPrinterName());
				}
				else
				{
					JOptionPane.showMessageDialog(this, messages.getMessage("selectNetworkPrinter"),
												  messages.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			else
			{
				macroWindow = new MacroEditorFrame(this);
				macroWindow.setPrintModule(preferences.pmProps);
			}
		}

		DialogPlacer.placeRelative(this, macroWindow);
		macroWindow.setVisible(true);
	}

	/**
	 * Closes the macro maintenance window.
	 */
	public void closeMacroWindow()
	{
		macroWindow.setVisible(false);
		macroWindow.dispose();
		macroWindow = null;
	}

	/**
	 * Closes the custom font manager window.
	 */
	public void closeDatabaseWindow()
	{
		databaseWindow.setVisible(false);
		databaseWindow.dispose();
		databaseWindow = null;
	}

	/**
	 * Starts the regression tester if it is present.
	 */
	void startAutoRegression()
	{
		if (regressionTestClass != null)
			new PrinterActionThread(this, 12).start();
	}

	/**
	 * Displays the About screen.
	 */
	void openAbout()
	{
		new StartupSplash(this, launchInfo);
	}

	/**
	 * Display help for OEM Product frame.
	 */
	void openHelp()
	{
		HelpLauncher.open();
	}

	/**
	 * Opens the preferences dialog.
	 */
	void openPreferences()
	{
		setWaitCursor(true);

		PreferencesDialog pd = new PreferencesDialog(this, messages.getTitle("preferences"));
		pd.loadPreferences(preferences);
		pd.setVisible(true);

		// The preferences are replaced and saved only when the dialog reports valid input.
		if (pd.isValid())
		{
			preferences = pd.collectPreferences();
			savePreferences();
		}

		setWaitCursor(false);
	}

	/**
	 * Starts the wizard which captures info on the printer.
	 */
	void startInfoCapture()
	{
		new PrinterActionThread(this, 4).start();
	}

	/**
	 * Opens the printer configuration difference window.
	 */
	void openCfgDiff()
	{
		if (cfgDiffWindow == null)
		{
			cfgDiffWindow = new ConfigDiffWindow(this);
			cfgDiffWindow.showLater();
		}
		else
			restoreWindow(cfgDiffWindow);
	}

	/**
	 * Starts the wizard which captures print job data.
	 */
	void startJobCapture()
	{
		new PrinterActionThread(this, 5).start();
	}

	private void showMediaStatus()
	{
	}

	private void openProfiler()
	{
		new PrinterSource(this).setVisible(true);
	}

	/**
	 * Opens the ODV data verification window.
	 *
	 */
	void openOdvWindow()
	{
		// A window that reports itself still running is dropped here, so the branch below builds a
		// fresh one rather than reusing it.
		if ((odvWindow != null) && odvWindow.isRunning()) odvWindow = null;

		if (odvWindow == null) {
			// Product types 2, 7, 5 and 4 get the printer-list window, which must be opened
			// explicitly. Every other type gets the barcode verification frame.
			if ((getProductType() == 2) || 
				(getProductType() == 7) || 
				(getProductType() == 5) ||
				(getProductType() == 4)) {
				odvWindow = new OdvPrintersFrame(this);
				((OdvPrintersFrame) odvWindow).open();
			} else
				odvWindow = new BarcodeVerificationFrame(this);
		}
	}

	// Restores a window if minimized, returns true if it was not minimized.
	public boolean restoreWindow (Frame window) {
		boolean restored = true;
		int state = window.getExtendedState ();

		if ((state & Frame.ICONIFIED) > 0) {
			window.setExtendedState (state & ~Frame.ICONIFIED);
			restored = false;
			}

		window.toFront ();

		return restored;
	} // restoreWindow


    /**
     * Closes the ODV data verification window.
     * 
     */
	public void closeOdvWindow()
	{
		if (odvWindow != null)
		{
			odvWindow.dispose();
		}

		odvWindow = null;
	}

	/**
	 * Opens the printer speed testing dialog.
	 */
	void startSpeedTest()
	{
		new PrinterActionThread(this, 9).start();
	}

	/**
	 * Opens the data monitoring window.
	 */
	void startDataMonitor()
	{
		new PrinterActionThread(this, 10).start();
	}

	/**
	 * Requests an SNMP poll of the active printers.
	 *
	 * @param allPrinters true to poll every printer in the database, false to poll the selected printers only
	 * @param timeout the interval before the response is given
	 */
	public boolean startDiscovery(boolean allPrinters, long timeout)
	{
		Vector pollList = new Vector();
		// When allPrinters is false only the selected printer nodes are walked, so an empty
		// selection polls nothing. Inactive printers are skipped in either mode.
		Enumeration list = (allPrinters) ?
						   database.findPrinters(database.getRoot()) :
						   database.getSelections(2).elements();

		while (list.hasMoreElements())
		{
			PrinterTree printer = (PrinterTree)
										  list.nextElement();

			if (!printer.isActive())
			{
				continue;
			}

			pollList.addElement(printer.getPrinterProperties().getIpAddress());
		}

		// The poller receives only IP addresses, in tree order. The timeout is passed through
		// unchanged; the status-update command passes 0.
		return snmpServer.pollNow(pollList, timeout);
	}

	/**
	 * Starts locating printers on the network.
	 *
	 */
	void locatePrinters()
	{
		if (snmpServer.isEnabled())
			snmpServer.scheduleDiscovery();
		else
			JOptionPane.showMessageDialog(null,
										  messages.getMessage("stoppedDiscovery"),
										  messages.getTitle("discoveryWarning"),
										  JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Opens the Snmp browser window.
	 * 
	 */
	void openSnmpBrowser()
	{
		String host = "";

		if (database.mustBePrinterSelection(this))
			host =
				database.getSelection().getPrinterProperties().getIpAddress();

		new SnmpWalkFrame(this, host);
	}

	/**
	 * Opens the printer status dialog.
	 * 
	 */
	void openStatusProperties()
	{
		// The dialog is populated and then dropped; the field never keeps a reference after this
		// method.
		statusWindow = new SnmpSettingsDialog(this);
		statusWindow.populate();
		statusWindow = null;
	}

	/**
	 * Opens the printer upgrade wizard dialog.
	 * 
	 */
	void openUpgradeWizard()
	{
		if (upgradeWizard == null)
		{
			upgradeWizard = new UpgradeWizard(this, database);

			// A wizard that does not run is closed at once, so the field returns to null and the
			// wizard can be opened again.
			if (!upgradeWizard.runWizard())
				closeUpgradeWizard();
		}
	}

	/**
	 * Opens the software upgrade wizard dialog.
	 * 
	 */
	void openSoftUpgradeWizard()
	{
		if (softUpgradeWizard==null) {
			softUpgradeWizard = new SoftUpgradeWizard (this, database);	
			if (!softUpgradeWizard.showWizard())
				closeSoftUpgradeWizard ();
		}
	}

	/**
	 * Shows the upgrade policy for the product upgrade feature.
	 * 
	 */
	void showUpgradePolicy()
	{
		JOptionPane.showMessageDialog(null,
									  "This page details this software's upgrade policy.\n\n" +
									  "Updates vs. Upgrades\n\n" +
									  "Updates are maintenance releases that contains software bug fixes and \nofte" + "n include small functional enhancements.  Updates or maintenance \n" +
									  "releases are identified by minor version number changes.  For example, a \n" +
									  "maintenance release from version 1.0 would be 1.01 or 1.1.  Maintenance \n" +
									  "releases are available free of charge and will continue to be made available \n" +
									  "to keep your printers operating at their current level of features.\n\n" +
									  "Upgrades are major releases supporting significant new product features. \n" +
									  "Major releases are identified by a major version number change (an increment \n" +
									  "in the integer portion of the version number).  For example, a major update \n" +
									  "release from version 1.0 would be 2.0.  These feature enhancements will often \n" +
									  "require a premium if desired to be installed on earlier printer models.\n Please contact your dealer for prices. \n\n" +
									  "This utility helps identify existing printers available for feature upgrading \n" +
									  "and facilitates the upgrade process.",
									  "Software Upgrade Policy", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows where the User's Manual is located.
	 * 
	 */
	void showUsersManual()
	{
		JOptionPane.showMessageDialog(null,
									  "A PDF viewer is required to view the User's\n" +
									  "Manual.  It may also be viewed in a browser\n" +
									  "with the appropriate plug-in installed.\n" +
									  "The User's Manual is at the following location:\n\n" +
									  System.getProperty ("user.dir") + File.separatorChar + "docs" + File.separatorChar,
									  "User's Manual Location", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows the upgrade policy for the software upgrade feature.
	 * 
	 */
	void showSoftUpgradePolicy()
	{
		JOptionPane.showMessageDialog (null,
									   "This page details this software's upgrade policy.\n\n" +
									   "This utility helps identify existing printers \n" +
									   "available on the network for feature upgrading \n" +
									   "and will facilitate the upgrade process.  Upgrades \n" +
									   "are major releases supporting significant new \n" +
									   "product features.  These feature enhancements may \n" +
									   "require hardware updates as well to be installed \n" +
									   "on earlier printer models.",
									   "Software Upgrade Policy", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Initiates enable RPM access
	 * 
	 */
	void enableRpmAccess()
	{
		// This runs off the event thread, so its dialogs use the static instance as parent.
		new Thread () {
			PrinterConfig printerConfig;

			public void run()
			{
				int optionButtonClicked;

				optionButtonClicked = JOptionPane.showConfirmDialog(null,
																	messages.getMessage("checkRootPriv"),
																	messages.getTitle("enableRPM"),
																	JOptionPane.YES_NO_OPTION);
		
				if (optionButtonClicked == JOptionPane.YES_OPTION)
					if (database.mustBePrinterSelection(instance))
					{
						printerConfig =
							database.getSelection().getPrinterProperties();
						new RpmEnabler(instance, printerConfig).showEnableResult();
					}
			}
		}.start ();
	}

	/**
	 * Opens the IP address assignment dialog.
	 * 
	 */
	void openAssignIp()
	{
		new IpAssignFrame(this);
	}

	/**
	 * Opens the wireless configuration dialog.
	 * 
	 */
	void openWirelessProperties()
	{
		if (database.mustBePrinterSelection(this))
		{
			PrinterConfig p = database.getSelection().getPrinterProperties();
			WirelessConfigDialog dv = new WirelessConfigDialog(database, p,"Wireless Properties");

			dv.populate();
			dv.setVisible(true);
		}
	}

	/**
	 * Opens the wireless batch setup dialog.
	 * 
	 */
	void openWirelessBatch()
	{
		new WirelessBatchDialog(database).showDialog();
	}

	/**
	 * Opens the custom font manager window.
	 */
	void openCustomManager()
	{
		if (databaseWindow == null)
		{
			setWaitCursor(true);
			databaseWindow = new ProductCstManager(this, launchInfo);
		}

		databaseWindow.setVisible(true);
		setWaitCursor(false);
	}

	/**
	 * Opens the GPIO manager dialog box.
	 */
	void openGpioManager()
	{
		if (dbDialog == null)
		{
			setWaitCursor(true);
			dbDialog = new GpioManagerDialog(this, launchInfo);
		}

		dbDialog.setVisible(true);
		setWaitCursor(false);
	}

	/**
	 * Runs the printer password change wizard.
	 */
	void startPasswordChange()
	{
		new PrinterActionThread(this, 6).start();
	}

	/**
	 * Runs the front panel menu lock change dialog.
	 */
	void openPanelLock()
	{
		new PrinterActionThread(this, 11).start();
	}


	/**
	 * Initiates printer reboot.
	 * 
	 */
	void rebootPrinter()
	{
		if (!database.mustBePrinterSelection(this))
			return;

		new Thread()
		{
			public void run()
			{
				connectSelectedPrinter();
			}
		}.start();
	}

	/**
	 * Intercepts the window close event.
	 * 
	 * @param event the event that triggered the call
	 */
	@Override
	protected void processWindowEvent(WindowEvent event)
	{
		if (event.getID() == WindowEvent.WINDOW_CLOSING)
		{
			exitApplication();
		}
		else
		{
			super.processWindowEvent(event);
		}
	}

	/**
	 * Changes the admin password of the specified printer.
	 * 
	 * @param window  the printer session
	 */
	public boolean changePrinterPassword(PrinterSession window)
	{
		PasswordDialog pwd;
		boolean result = true;
		PrinterWaiter waiter = new PrinterWaiter(window);

		// If the wait fails, no dialog appears and true is returned. A null command is sent to
		// delete the password.
		if (waiter.waitForCompletion())
		{
			pwd = new PasswordDialog(this);
			pwd.setVisible(true);

			if (pwd.isValid())
			{
				// Cancel leaves the password unchanged.
				if (pwd.isCancelRequested())
				{
					result = true;
				}
				else if (pwd.isDeleteRequested())
				{
					result = window.sendLongCommand(null);
				}
				else
				{
					String pwString = pwd.getPassword();
					result = window.sendLongCommand(window.getPrinterInfo().formatName(pwString, pwd.isSupervisorPassword()));
				}
			}

			pwd.dispose();
		}

		waiter.detach();

		if (!result)
		{
			JOptionPane.showMessageDialog(this, messages.getMessage("couldNotChangePassword"),
										  messages.getTitle("couldNotChangePassword"), JOptionPane.ERROR_MESSAGE);
		}

		return result;
	}

	/**
	 * Changes the menu lock status of the specified printer.
	 *
	 * @param  window the printer session
	 */
	public void toggleMenuLock(PrinterSession window)
	{
		String option;
		PrinterWaiter waiter = new PrinterWaiter(window);

		if (waiter.waitForCompletion())
		{
			// The lock choice is offered only when the printer reports MENULOCK status. The waiter
			// is detached only after a successful wait.
			if (window.hasStatus("MENULOCK")) {
				option =
					(String)JOptionPane.showInputDialog(this,
									messages.getMessage("changeMenusLock"),
									messages.getTitle("menusLock"),
									JOptionPane.QUESTION_MESSAGE,
									null,
									new Object[]
				{"Lock menus", "Unlock menus"},
				"Lock menus");

				if (option != null) {
					if (option.equals("Lock menus"))
						window.setFrontPanelLock(true);
					else window.setFrontPanelLock(false);
				}
			}
			else
			{
				JOptionPane.showMessageDialog(this,
							  messages.getMessage("menuLockingUnsupported"),
							  messages.getTitle("optionNotSupported"), JOptionPane.ERROR_MESSAGE);
			}

			waiter.detach();
		}
	}

	/** Posts status event messages in the message window. */
	private void reportStatusEvent(final PrinterSession window,
								   final AsyncObservable.Message message)
	{
		PrinterConfig config = window.getPrinterInfo();
		String[] msg;
		String on = " " + messages.getLabel("on") + " ";

		// Message types select the output: 0–8 are modem status shown only when the printer
		// enables status display, and 30–57 index the error table from 30. Types 58 and 61–66
		// index the serial error table from 58; for example, 61 reads entry 3.
		switch ( message.type )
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
				if (config.getMessageOptions().getShowStatus())
				{
					String msgText = " ";

					// Types 0–8 add the message text only when it is non-empty, so an empty text
					// leaves a single space between the two table parts.
					if (message.text.length() > 0) msgText = msgText + message.text + " ";

					showStatus(on + config.getPrinterName(),
							   new String[]{StatusMessages.MODEM_STATUS_MESSAGES[message.type][0] +
							   msgText + StatusMessages.MODEM_STATUS_MESSAGES[message.type][1]},
							   true, false, message.value);
				}

			break;

			case 9:
			case 10:
			case 12:
			case 14:
			case 15:
			case 16:
			case 21:
				showStatus(on + config.getPrinterName(),
							new String[]
				{
					StatusMessages.MODEM_STATUS_MESSAGES[message.type][0] + " " + message.text + " " + StatusMessages.MODEM_STATUS_MESSAGES[message.type][1]
				}, true, false, message.value);

				break;

			case 11:
				showStatus(on + config.getPrinterName(),
						   new String[]
							{
								messages.getLabel("connected")
							}, true, false, 4);
				break;

			case 17:
				msg = messages.getTokens("slowReboot");

				showStatus( on + config.getPrinterName(), new String[]
						{msg[ 0 ], msg[ 1 ]}, true, false, 4 );
				break;

			case 18:
				msg = messages.getTokens("fastReboot");

				showStatus( on + config.getPrinterName(), new String[]
						{msg[ 0 ], msg[ 1 ]}, true, false, 4 );

			break;

			case 20:
				if ( getCurrentPreferences().showSecurityMsg )
				{
					showStatus(on + config.getPrinterName(),
							   new String[]
							   {
								   StatusMessages.MODEM_STATUS_MESSAGES[message.type][0] + " " + message.text,
								   StatusMessages.MODEM_STATUS_MESSAGES[message.type][1]
							   }, true, false, message.value);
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
				showStatus(on + config.getPrinterName(),
						   StatusMessages.ERROR_MESSAGES[message.type - 30], false, true, 0);

				break;

			case 37:
				if ( getCurrentPreferences().showSecurityMsg )
				{
					showStatus(on + config.getPrinterName(),
							   StatusMessages.ERROR_MESSAGES[message.type - 30], false, true, 0);
				}

				break;

			case 54:
				showStatus(on + config.getPrinterName(),
							messages.getTokens("securityViolation"), true, true, 0);

				break;

			case 55:
				showStatus(on + config.getPrinterName(),
							messages.getTokens("printerSoftwareTooOld"), true, true, 0);

				break;

			case 56:
				showStatus(on + config.getPrinterName(),
							messages.getTokens("managerSoftwareTooOld"), true, true, 0);

				break;

			case 58:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
				showStatus(on + config.getPrinterName(),
							StatusMessages.SERIAL_ERROR_MESSAGES[ message.type - 58 ], false, true, 0);

			break;

			default:
				break;
		}
	}

	/**
	 * Reports status messages posted by printer sessions.
	 */
	public void update(final Observable o, final Object message)
	{
		// Only session messages are reported; any other notification is ignored.
		if ((o instanceof PrinterSession) && (message instanceof AsyncObservable.Message))
			reportStatusEvent((PrinterSession) o, (AsyncObservable.Message)message);
	}

	/**
	 * Opens the epc data utility help window.
	 *
	 */
	private void openEpcHelp ()
	{
		HelpDialog help = new HelpDialog (this, "EPC Data Utility Help", "duHelp");
		help.display ();
		help.setDefaultButton (8);
	}

	/**
	 * Sets the new font options for the main tree control.
	 */
	void applyTreeFont()
	{
		if (database != null)
		{
			// The size box holds numeric strings only, so parsing it cannot fail.
			database.setTreeFontProperties((String)
										   fontFamilyBox.getSelectedItem(),
										   Integer.parseInt((String) fontSizeBox.getSelectedItem()));
			database.treeControl.treeDidChange();
			fontChanged = true;
		}
	}

	void setTreeLineStyle(String style)
	{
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

	/** Prompts for and creates a debugger window if allowed. */
	private TermFrame createDebugger(PrinterSession window)
	{
		TermFrame result = null;

		// OK_OPTION is 0, which is the index of the first button, "continue".
		if (JOptionPane.showOptionDialog(this,
				messages.getMessage("debuggerWarning"),
				messages.getTitle("warning"),
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				new Object[]
				{
					messages.getLabel("continue"), messages.getLabel("cancel")
				},
				messages.getLabel("cancel")) == JOptionPane.OK_OPTION)
		{
			// EXT_DBG selects an external debugger; otherwise the built-in one is used.
			String debugger = System.getProperty("EXT_DBG", "disabled");

			if (debugger.equals("disabled"))
			{
				result = new DebugTermFrame(this, window);
			}
			else
			{
				result = new DebugTermFrame2(this, window, debugger);
			}

			window.addObserver(result);
		}

		return result;
	}

	/**
	 * Opens a terminal window if not already open for the specified printer.
	 * 
	 * @param printer the printer object
	 * @param id the window identifier
	 * @param verifyReady if true, returns null when the new window does not become ready
	 * @param forceFocus if true, brings the window into focus
	 * @return the newly opened window or an existing instance
	 */
	public TermFrame openPrinterWindow(ObservablePrinterGroup printer, int id, boolean verifyReady, boolean forceFocus)
	{
		// An existing window for this printer and id is reused, never duplicated. A minimized one
		// is only restored; it is brought forward only when forceFocus is set and it has finished
		// initialising.
		TermFrame result = printer.findById(id);

		if (result != null)
		{
			if (result.getState() == JFrame.ICONIFIED)
				result.setState(JFrame.NORMAL);
			else if (forceFocus && result.isInitialized())
				result.setVisible(true);

			return result;
		}
		else
		{
			// The id is the action code passed to PrinterActionThread. Ids 6 and 11 never reach
			// this switch, and unknown ids leave result null.
			switch (id)
			{
			// Id 0 opens no window. It runs the connect-and-reboot flow and returns null.
			case 0:
				connectSelectedPrinter();
			break;

			case 2:
				result = new PrinterWindow(this, printer, forceFocus);
				break;

			case 3:
				result = createDebugger(printer);
			break;

			case 4:
				result = new InfoCaptureFrame(this, printer);
			break;

			case 5:
				result = new JobCaptureFrame(this, printer);
			break;

			case 9:
				result = new SpeedKeysDialog(this, printer);
			break;

			case 10:
				result = new OptimizeWizard(this, printer, forceFocus);
				break;

			case 12:
				// Instantiation failures are swallowed and leave result null, so the block below
				// and the observer registration are skipped.
				try
				{
					if (regressionTestClass != null)
						result = (TermFrame) regressionTestClass.newInstance();
				}
				catch (InstantiationException ie)
				{
				}
				catch (IllegalAccessException ie)
				{
				}

				if (result != null)
				{
					result.setParentFrame(this);

					result.setShowOnStart(true);
					result.setSession(printer);
					result.setTitle("Auto Regression Test [" +
									printer.getPrinterName() + "]");
				}

				break;

			default:
				break;
			}
		}

		// Every newly created window observes the printer session. When verifyReady is set, a
		// window that never becomes ready yields null, but it stays registered as an observer.
		if (result != null)
		{
			printer.addObserver(result);

			if (verifyReady && !result.awaitReady())
				result = null;
		}

		return result;
	}

/**
 * Helper class for running multithreaded printer operations.
 */
	class PrinterActionThread extends Thread
	{
		/** The parent frame object. */
		protected ProductFrame frame;
		/** The window action. */
		protected int actionCode;

		/**
		 * Constructs a PrinterActionThread object.
		 * 
		 * @param frame the parent frame
		 * @param actionCode the window action
		 */
		public PrinterActionThread(ProductFrame frame, int actionCode)
		{
			this.frame = frame;
			this.actionCode = actionCode;
		}

/**
* Controls the execution of the background thread.
*/
		public void run()
		{
			// This runs off the event thread. The cursor must be reset on every exit path,
			// including the early return for an unavailable session.
			setWaitCursor(true);

			if (database.mustBePrinterSelection(frame))
			{
				ObservablePrinterGroup printer = database.mustAttachPrinterSelection();

				if (printer != null)
				{
					if (!printer.checkSessionAvailable(frame))
					{
						setWaitCursor(false);
						return;
					}

					// Make sure that a current operation has completed.
					while (printer.isOperationPending() || printer.isBusy())
					{
						PpmUtils.pause(100);
					}

					// If the port is closed, the observer flags are set from the lease time before
					// the connecting dialog is shown.
					if (!printer.isPortOpen())
					{
						printer.setObserverFlags(preferences.leaseTime);
						new PrinterStatusDialog(frame,
												messages.getTitle("connecting") +
												" [" + printer.getPrinterName() + "]",
												messages.getMessage("connecting"), printer);

					}

					// Codes 6 and 11 work directly on the session. Every other code opens a window
					// through openPrinterWindow, with focus forced and no readiness check.
					if (actionCode == 6)
					{
						changePrinterPassword(printer);
					}
					else if (actionCode == 11)
					{
						toggleMenuLock(printer);
					}
					// Open the specified window type for the printer.
					else
					{
						openPrinterWindow(printer, actionCode, false, true);
					}
				}

				// The status bar is cleared only when a printer selection existed.
				statusLabel.setText(" ");
			}

			setWaitCursor(false);
		}
	}

	/**
	 * Action that dispatches menu and toolbar commands to the product frame.
	 */
	class FrameAction extends AbstractAction
	{
		/** The product frame object which listens for UI events. */
		ProductFrame frame;

		/**
		 * Constructs a FrameAction instance.
		 * 
		 * @param frame the product frame
		 * @param actionName the name of the action
		 */
		public FrameAction(ProductFrame frame, String actionName)
		{
			super(actionName);
			this.frame = frame;
		}

		/**
		 * Dispatches the event to the frame event handler.
		 * 
		 * @param event the event to process
		 */
		public void actionPerformed(ActionEvent event)
		{
			// The action name doubles as the command key, so the strings registered in buildUi
			// must match the comparisons below exactly.
			String command = getValue("Name").toString();

			// This starts an external executable from the working directory; a launch failure is
			// only printed.
			if (command.equals("demotutor"))
			{
				try {
					Runtime.getRuntime().exec("demo32.exe");
				} catch (IOException e) {
					System.out.println("IO Exception");
				}
			}
			else
			{
				if (command.equals("new"))
				{
					newDatabase();
				}
				else if (command.equals("open"))
				{
					openDatabase();
				}
				else if (command.equals("save"))
				{
					saveDatabase();
				}
				else if (command.equals("saveas"))
				{
					saveDatabaseAs();
				}
				else if (command.equals("prefs"))
				{
					openPreferences();
				}
				else if (command.equals("exit"))
				{
					exitApplication();
				}
				else if (command.equals("newfdr"))
				{
					addFolder();
				}
				else if (command.equals("newptr"))
				{
					addPrinter();
				}
				else if (command.equals("newcfg"))
				{
					addConfigFile();
				}
				else if (command.equals("newdnld"))
				{
					addDownloadFile();
				}
				else if (command.equals("seledit"))
				{
					database.editSelection();
				}
				else if (command.equals("exclude"))
				{
					toggleActive();
				}
				else if (command.equals("cut"))
				{
					cutSelection();
				}
				else if (command.equals("copy"))
				{
					copySelection();
				}
				else if (command.equals("append"))
				{
					pasteSelection();
				}
				else if (command.equals("inspaste"))
				{
					insertSelection();
				}
				else if (command.equals("delete"))
				{
					deleteSelection();
				}
				else if (command.equals("statupdate"))
				{
					startDiscovery(false, 0L);
				}
				else if (command.equals("collapse"))
				{
					collapseTree();
				}
				else if (command.equals("expand"))
				{
					expandTree();
				}
				else if (command.equals("oppanel"))
				{
					openOpPanel();
				}
				else if (command.equals("infocap"))
				{
					startInfoCapture();
				}
				else if (command.equals("cfgedit"))
				{
					openConfigEditor();
				}
				else if (command.equals("cfgdnld"))
				{
					downloadConfig();
				}
				else if (command.equals("flashdnld"))
				{
					openFlashUpdate();
				}
				else if (command.equals("filemanager"))
				{
					openFileManager();
				}
				else if (command.equals("cstmanager"))
				{
					openCustomManager();
				}
				else if (command.equals("gpiomanager") || command.equals("advgpiomanager"))
				{
					openGpioManager();
				}
				else if (command.equals("jobcap"))
				{
					startJobCapture();
				}
				else if (command.equals("profiler"))
				{
					openProfiler();
				}
				else if (command.equals("mediastat"))
				{
					showMediaStatus();
				}
				else if (command.equals("reboot"))
				{
					rebootPrinter();
				}
				else if (command.equals("setpassword"))
				{
					startPasswordChange();
				}
				else if (command.equals("macro"))
				{
					openMacroWindow();
				}
				else if (command.equals("about"))
				{
					openAbout();
				}
				else if (command.equals("helpContents"))
				{
					openHelp();
				} 
				else if (command.equals ("helpPDF")) 
				{
					showUsersManual ();
				}
				else if (command.equals ("help")) 
				{
					openAbout ();
				}
				else if (command.equals("autoid") || command.equals("bvfy") || command.equals("epcdsetup"))
				{
					openOdvWindow();
				}
				else if (command.equals("snmpbrowse"))
				{
					openSnmpBrowser();
				}
				else if (command.equals("upgradewizard"))
				{
					openUpgradeWizard();
				}
				else if (command.equals("aboutupgrade"))
				{
					showUpgradePolicy();
				}
				else if (command.equals("softupgradewizard"))
				{
					openSoftUpgradeWizard();
				}
				else if (command.equals("aboutsoftupgrade"))
				{
					showSoftUpgradePolicy();
				}
				else if (command.equals("statusproperties"))
				{
					openStatusProperties();
				}
				else if (command.equals("assignip"))
				{
					openAssignIp();
				}
				else if (command.equals("wirelessprops"))
				{
					openWirelessProperties();
				}
				else if (command.equals("wirelessbatch"))
				{
					openWirelessBatch();
				}
				else if (command.equals("angledLines") || command.equals("horizLines") ||
						 command.equals("noLines"))
				{
					setTreeLineStyle(command);
				}
				else if (command.equals("toolbar"))
				{
					chooseToolbar();
				}
				else if (command.equals("speed"))
				{
					startSpeedTest();
				}
				else if (command.equals("odvquality") || command.equals ("obvquality"))
				{
					startDataMonitor();
				}
				else if (command.equals("locate"))
				{
					locatePrinters();
				}
				else if (command.equals("nicsetup") || command.equals("alertsetup"))
				{
					openConfigDialog();
				}
				else if (command.equals("ptrpanellock"))
				{
					openPanelLock();
				}
				else if (command.equals("choose_font"))
				{
					applyTreeFont();
				}
				else if (command.equals("enablerpm"))
				{
					enableRpmAccess();
				}
				else if (command.equals("epcduHelp"))
				{
					openEpcHelp();
				}
				else if (command.equals("cfgdiff"))
				{
					openCfgDiff();
				}
				else
				{
					// Any name without a branch here is only reported on the console; nothing else
					// happens.
					System.out.println("No action defined yet for " + command);
				}
			}
		}
	}

	/**
	 * Controls the appearance of auto-updating menu text and enabled state.
	 */
	private class MenuTextListener implements PropertyChangeListener
	{
		/** The menu item object. */
		JMenuItem menuItem;

		/**
		 * Constructs a MenuTextListener instance.
		 * 
		 * @param item the menu item
		 */
		MenuTextListener(JMenuItem item)
		{
			menuItem = item;
		}

		/**
		 * Updates the item properties as specified in the event.
		 * 
		 * @param event the event to process
		 */
		public void propertyChange(PropertyChangeEvent event)
		{
			String propertyName = event.getPropertyName();

			if (event.getPropertyName().equals(Action.NAME))
			{
				String text = (String) event.getNewValue();
				menuItem.setText(text);
			}
			else if (propertyName.equals("enabled"))
			{
				Boolean enabledState = (Boolean) event.getNewValue();
				menuItem.setEnabled(enabledState.booleanValue());
			}
		}
	}
}
