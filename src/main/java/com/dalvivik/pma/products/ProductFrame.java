/*
 * Runs the application's main window: a printer database tree over a status and error log, a
 * status bar with an SNMP activity light, and menus and a toolbar built from named actions. The
 * constructor works in a fixed order: optional migration of old data files, OEM and product system
 * properties, the properties file, resources, preferences and database, then the UI, background
 * servers and startup windows. Each PpmAction dispatches on its name to an *_actionPerformed
 * method, and printer tools go through PtrAppThread, which attaches the selected printer and calls
 * openApplication with a numeric ID. Printer messages arrive through update and become log and
 * status bar text.
 */
package com.dalvivik.pma.products;

import com.dalvivik.lib.io.CommDriver;
import com.dalvivik.pma.bvfy.BarcodeVerificationFrame;
import com.dalvivik.pma.bvfy.OdvPrinterClient;
import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.cfg.PmaCfgFrame;
import com.dalvivik.pma.cfg.PmaConfigDiff;
import com.dalvivik.pma.cfg.PrintServerSetupFrame;
import com.dalvivik.pma.components.CustomizeToolbarDialog;
import com.dalvivik.pma.components.EnableRemotePtrMgmt;
import com.dalvivik.pma.components.FlashFileManager;
import com.dalvivik.pma.components.IpAssignFrame;
import com.dalvivik.pma.components.LogFile;
import com.dalvivik.pma.components.MqttSetupFrame;
import com.dalvivik.pma.components.PasswordDialog;
import com.dalvivik.pma.components.PmaConfigPrint;
import com.dalvivik.pma.components.PmaDebugTerm;
import com.dalvivik.pma.components.PmaExternalDebugger;
import com.dalvivik.pma.components.PmaJobCapture;
import com.dalvivik.pma.components.PpmHttpServer;
import com.dalvivik.pma.components.PpmXmlServer;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.PrinterApplication;
import com.dalvivik.pma.components.RfidProfile;
import com.dalvivik.pma.components.SnmpPoller;
import com.dalvivik.pma.components.SnmpWalkFrame;
import com.dalvivik.pma.components.SoftUpgradeFrame;
import com.dalvivik.pma.components.StatMonProps;
import com.dalvivik.pma.components.StatusFrame;
import com.dalvivik.pma.components.WirelessPropertiesDialog;
import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.device.PrinterObservable;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.layout.PmaHelpViewer;
import com.dalvivik.pma.macro.MacroEditor;
import com.dalvivik.pma.oppanel.OpPanel;
import com.dalvivik.pma.pdb.ConfigDownloadFrame;
import com.dalvivik.pma.pdb.DataBaseTree;
import com.dalvivik.pma.pdb.PdbCstManager;
import com.dalvivik.pma.pdb.PdbGpioManager;
import com.dalvivik.pma.pdb.PdbPrinter;
import com.dalvivik.pma.pdb.PdbProfiler;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.pdb.WirelessPropsDialog;
import com.dalvivik.pma.session.PmaSessionMsgTxt;
import com.dalvivik.pma.speedkeys.ODVQualityWizard;
import com.dalvivik.pma.speedkeys.SpeedKeysFrame;
import com.dalvivik.pma.update.UpdatePrinterFrame;
import com.dalvivik.pma.update.UpgradeFrame;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.HelpSystem;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;
import com.dalvivik.pma.viewer.PGLViewer;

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
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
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
import javax.swing.ImageIcon;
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
 * Top level frame for common overall product functionality.
 *
 * This Frame features a printer database tree window for creating
 * folders of printers, a status and error log, and the menus and toolbar
 * that open the other windows of the product.
 */

public class ProductFrame extends JFrame implements PrinterCommConstants,
                                                      PrinterTreeConstants,
                                                      Observer {
	/**
	 * Static handle to the frame, set as the first step of the constructor. The enable-RPM thread
	 * uses it as the dialog parent, and any code that reaches the frame statically sees the most
	 * recently constructed instance.
	 */
	public static ProductFrame	productFrame;
	/**
	 * Home folder taken from the PM_HOME system property, or the working directory if it is unset.
	 * It is the base for firstRun.dat, the migrated files, the properties file and the default
	 * preferences file.
	 */
	public static String		ppmHome;

	/**
	 * This object is used to set and get text from the PpmResource file/object
	 */
	public static ResourceHandler		resources	= null;
	/** The same Maint bundle for the tool classes that read it through ResourceUiFactory. */
	public static com.dalvivik.pma.util.ResourceUiFactory messages = null;
	Hashtable				commands	= new Hashtable();

	/**
	 * getCompatibleVersions returns this same array object, not a copy.
	 */
	public static final int[]			PMA_COMPATIBLE_VERSIONS	= 
		{ 2, 3, 4, 5, 6 };

	/**
	 * Tick counter shared by the timer tasks of productKillerDaemon and cleanUp. Each tick of
	 * either task advances it, so the messages one task shows depend on how far the other has
	 * already counted.
	 */
	static int 		timerCount		= 0;
	/**
	 * Non-null only after redirectSystemOutput has opened the SYSTEM_OUT file.
	 * Exit_actionPerformed closes it just before System.exit, which also flushes its buffer.
	 */
	private PrintStream		systemOut		= null;
	
	/**
	 * Sentinel for prefs.indexCustomToolbarProductFrame. While the index equals it, the default
	 * toolbar resource is used. Any other value is an index into prefs.customToolbars, whose
	 * element is a StringBuffer toolbar description.
	 */
	public static final int	NO_CUSTOM_TOOLBAR_DEFINED	= 99999;
	/**
	 * Created in startDaemons only when the XML server is enabled and its port is free; otherwise
	 * it stays null.
	 */
	public PpmXmlServer 		xmlServerDaemon = null;
	/**
	 * Created in startDaemons only when the HTTP server is enabled and its port is free; otherwise
	 * it stays null.
	 */
	protected PpmHttpServer 		httpServerDaemon = null;
	/**
	 * Once startDaemons has run this is never null, because every branch there creates a poller,
	 * at worst one without a trap port. UpdateStatus_actionPerformed and locator_actionPerformed
	 * depend on that.
	 */
	public static SnmpPoller			snmpPollerDaemon = null;
	
	/**
	 * The variable is used to indicate if any data that has been changed
	 */
	protected boolean		fChanged				= false;

	/**
	 * The object is used to show preferences' data
	 */
	public static ProductPreferences	prefs				= null;
	/**
	 * Copy of the product's allowed OEM IDs. It must hold at least one element, because
	 * getOEMCfgID reads firstElement, which throws NoSuchElementException on an empty Vector.
	 */
	protected Vector<Integer>			allowedID;
	/**
	 * First allowed OEM ID, set by the constructor. It selects the OemType system property, and ID
	 * 5 also renames the odvquality action, drops the font choosers and picks its own menubar for
	 * product type 1.
	 */
	public static int				OEMCfgID			= 0;

	/**
	 * The variable is used to save the title for application
	 */
	protected String		applicationTitle;
	
	/**
	 * The variable is used to save the preference file name
	 */
	protected String		prefFileName;

	/**
	 * This object representing a collection of database, devices and
	 * presets. Providing an interface for manipulating this information
	 */
	protected static PrinterDataBase		pdb		= null;

	/**
	 * Single CST manager window. It is null until first opened, is reused while set, and is reset
	 * by closeCstManager.
	 */
	protected PdbCstManager				cstManager			= null;
	/**
	 * Single GPIO manager window. It is built on first use and shown again on later requests.
	 */
	protected PdbGpioManager			gpioConfigManager	= null;
	
	/**
	 * Single flash file manager. Exit_actionPerformed refuses to quit while it reports an upload
	 * in progress.
	 */
	protected FlashFileManager			flashFileManager	= null;

	/**
	 * Macro editor, built once per opening. closeMacroEditor disposes it and clears the field, so
	 * the next request builds a fresh one.
	 */
	protected MacroEditor				macroEdit			= null;
	/**
	 * Configuration editor, reused while set. closeConfigEdit clears it on a separate thread after
	 * disposing it.
	 */
	public  PmaCfgFrame					configEdit			= null;
	
	/**
	 * Holds a StatusFrame only for the duration of statusFrame_actionPerformed.
	 */
	public StatusFrame					statusFrame		= null;
	
	/**
	 * UpgradePrinters_actionPerformed opens a new update frame only while this is null.
	 */
	public UpdatePrinterFrame 			updatePrintersFrame=  null;
	/**
	 * Set while the upgrade wizard is open. closeUpgradeFrame disposes it and resets it to null.
	 */
	public UpgradeFrame					upgradeFrame 	=	null;
	/**
	 * Configuration comparison window. It is created once, and later requests only de-iconify it
	 * and bring it to front.
	 */
	public PmaConfigDiff				cfgDiffFrame	=	null;	
	/**
	 * Set while the soft upgrade wizard is open. closeSoftUpgradeFrame disposes it and resets it
	 * to null.
	 */
	public SoftUpgradeFrame				softupgradeFrame =	null;
	/**
	 * Holds either an OdvPrintersFrame or a BarcodeVerificationFrame, depending on the product
	 * type. odvWin_actionPerformed drops it once it reports closed, and closeOdv disposes it.
	 */
	public  OdvPrinterClient 						odv=null;		//ODV
	/**
	 * The ScrollPane in which tree resides, and is used to replace windows
	 */
	protected JScrollPane					treeScrollPane		= null;

	/**
	 * The status and error log shown below the database tree
	 */
	protected static	JEditorPane				errorList			= new JEditorPane();

	/**
	 * The status line object. This may be used to directly pass error messages
	 * to some place useful
	 */
	protected JLabel			statusBar= new JLabel(" ");
	/**
	 * The SNMP activity light. It is enabled (lit) by raiseSnmpIndicator and disabled again by
	 * SnmpIndicatorOffTask.
	 */
	protected JLabel			snmpIndicator= new JLabel("");
	/**
	 * Created lazily on the first raiseSnmpIndicator call and kept for the rest of the run.
	 */
	protected java.util.Timer 	snmpIndicatorTimer = null;
	/**
	 * Epoch milliseconds after which the activity light may be turned off. Each raiseSnmpIndicator
	 * call pushes it forward.
	 */
	protected long				snmpIndicatorOffTime = 0;

	/**
	 * The product information
	 */
	static protected PmaProductVersion	productInfo;
	
	
	/**
	 * The tool bar, exposed so that derived frames can add their own action buttons
	 */
	public JToolBar							tb;
	
	// #################################################
	// Toolbar resource names used by the customize toolbar action
	// #################################################

	private String							toolbarPropsDef;
	private String							toolbarPropsAll;
	
	/**
	 * Non-null only when the auto regression test class could be loaded by reflection. That
	 * enables Ctrl+A and application ID 12 in openApplication.
	 */
	public Class 							autoRegressionApplicationClass = null;
	/**
	 * Profile opened without a printer. rfidprofile_actionPerformed replaces it on each offline
	 * request.
	 */
	public RfidProfile						offlineProfile = null;
	/**
	 * Built on the first mqttsetup request. Later requests only make it visible again.
	 */
	public MqttSetupFrame					mqtt = null;
	
	/**
	 * Swing timer that clears the status bar. Its 4000 ms default is overridden by setInitialDelay
	 * before every restart, and its listener stops it, so each restart fires exactly once.
	 */
	private Timer							showStatusTimer = new Timer(4000, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Runs on the Swing event thread. Resetting the state lets setStatusBarText(text, ms)
			// write again.
			statusBar.setText(" ");
			statlineTimerState = STATLINE_TIMER_STOPPED;
			showStatusTimer.stop();
		}
	});
	
	// timer state definitions
	static final int STATLINE_TIMER_STOPPED = 0;
	/**
	 * A message with a running auto-clear timer.
	 */
	static final int STATLINE_TIMER_RUNNING = 1;
	/**
	 * An error is shown. The timer is stopped and setStatusBarText(text, ms) is ignored until a
	 * later non-error showStatus changes the state.
	 */
	static final int STATLINE_TIMER_ERROR_SHOWING = 2;
	private int		statlineTimerState = STATLINE_TIMER_STOPPED;
	
	/**
	 * Error log pmErrors.log. It is emptied at startup, and showStatus appends every error to it.
	 */
	private LogFile				errorFile;
	/**
	 * Starts at 6 and is replaced by productInfo's type in jbInit. The value 7 selects its own
	 * action list and a gray toolbar; the value 1 selects OEM-specific menubars.
	 */
	private int				productType	= 6;
	private JComboBox		fontBox		= new JComboBox();
	/**
	 * Sizes offered in the font size box. chooseFont_actionPerformed parses the selected entry
	 * with Integer.parseInt.
	 */
	private final String[] 	fontSizes 	= new String[] {"10", "11", "12", "14", "16", "18", 
													    "20", "22", "24", "26", "28", 
													    "36", "48", "72" };
	/**
	 * A JComboBox built from an array starts with its first entry selected, so a saved size
	 * missing from fontSizes leaves "10" selected.
	 */
	private JComboBox		fontSizeBox	= new JComboBox(fontSizes);
	/**
	 * Set during the first-run migration check when the second candidate old folder exists.
	 */
	boolean 				bPMUInstalled = false;
	/**
	 * Set during the first-run migration check when the first candidate old folder exists. When
	 * both flags are set, only that folder's files are copied and a warning is shown.
	 */
	boolean					bPNEInstalled = false;
	/**
	 * Chosen in the migration dialog. When false, files that already exist in the home folder are
	 * kept and listed as skipped.
	 */
	boolean					bOverWriteFiles = false;
    /**
     * Set when the macro editor is opened with the print module properties rather than with a
     * database printer.
     */
    boolean					usbMacroPrinterSelected = false;
    /**
     * True while jbInit fills and preselects the font boxes. Those steps fire the shared font
     * action, and the flag keeps chooseFont_actionPerformed from writing to prefs.
     */
    boolean 				isInitFonts = false;
    /**
     * True when the saved preferences ask for an iconified start. It suppresses the splash and
     * iconifies the ODV printers window opened at startup.
     */
    boolean 				miniMode = false;
    /**
     * Cleared at the end of startStartupApplications, so only the ODV window opened during startup
     * follows miniMode.
     */
    boolean 				isStartUp = true;
    /**
     * Counts "about" actions. On every third one, the creators list is shown before the splash.
     */
    private int				aboutCounter = 0;
    
	/**
	 * Constructor of ProductFrame, this initializes the default
	 * properties, resources and preference objects and builds the frame. Upon
	 * completion, this JFrame is made visible
	 */
	public ProductFrame(PmaProductVersion info,
						Properties DefaultProp) {

		super();
		// Set before any other work, so code that reads the static handle while construction
		// continues already sees this frame.
		productFrame = this;
		productInfo = info;
		// Read before the properties file is loaded, so PM_HOME must come from the JVM command
		// line, not from pm.pro.
		ppmHome = System.getProperty(
			"PM_HOME", System.getProperty("user.dir"));
			
		// /////////////////////////////////////////////////////////////////////
		// If the home dir does not contain the file firstRun.dat, then 
		// check the previous installation folder and ask the user if they
		// want to copy over the old pdb, cfg and properties files...
		// /////////////////////////////////////////////////////////////////////
		//
		String strTmp = ppmHome + System.getProperty("file.separator") + "firstRun.dat";
		// Migration check. It runs only while firstRun.dat is missing, and that file is written
		// only when the user answers No to repeating the check.
		File fTmp = new File(strTmp);
		if (!fTmp.exists())
		{
		    // A file in the old folder is a candidate if its name contains one of these strings
		    // after the first character.
		    String[] extList =
		    {
		        "dtd",
		        "ini",
		        "pdb",
		        "pro",
		        "xml"
		    };
		    String osName = System.getProperty("os.name").toLowerCase();
		    // replaceAll treats its first argument as a regular expression and replaces every
		    // occurrence. If the home path lacks the text, the path is unchanged and only the
		    // appended subfolder differs.
		    String oldDirStr = ppmHome.replaceAll("pnesuite", "dalvivik");
		    oldDirStr = oldDirStr + System.getProperty("file.separator") + 
		        "pnesuite";
		    String oldDirStr1 = ppmHome.replaceAll("pnesuite", "InfoPrint");
		    oldDirStr1 = oldDirStr1 + System.getProperty("file.separator") + 
		        "pmu";
		    File fOldDir = new File(oldDirStr);
		    File fOldDir1 = new File(oldDirStr1);
            // Both candidate folders are probed. If both exist, the first one wins and the second
            // is only recorded through bPMUInstalled.
            if (fOldDir1.exists() )
            {
                bPMUInstalled = true;
            }
		    if (fOldDir.exists() )
		    {
	            bPNEInstalled = true;  
		    }
		    else
		    {
		        // The second candidate is used only when the first does not exist.
		        oldDirStr = oldDirStr1;
		        fOldDir = fOldDir1;
		    }
		    // If neither candidate exists, no dialog is shown and firstRun.dat is not written, so
		    // the check repeats on every start.
		    if (fOldDir.exists() )
		    {
		        String[] fileList = fOldDir.list();
		        String skippedFiles = new String();
		        int noCopyCount = 0;
		        int j;
		        int result = JOptionPane.showConfirmDialog(this, 
		            "This is the first time that this version of PrintNet Enterprise has been executed on this PC.\n" + 
		            "During program initialization, the old installation directory was detected.\n" + 
		            "Since this program uses a different home directory than the previous version of PNE,\n" + 
		            "your old printer database and configuration will not be used unless you copy those files over.\n" + 
		            "Would you like to copy your configuration and database files from the old installation directory?\n", 
		            "Migration Dialog", JOptionPane.YES_NO_OPTION, 
		            JOptionPane.WARNING_MESSAGE);
		        // Declining the copy still leads to the question about repeating the check below.
		        if (result == JOptionPane.YES_OPTION)
		        {
		            result = JOptionPane.showConfirmDialog(this,
		                "Should the old files with the same name overwrite the new files (which will be most files)?",
		                "Overwrite Files", JOptionPane.YES_NO_OPTION,
		                JOptionPane.WARNING_MESSAGE);
		            if (result == JOptionPane.YES_OPTION)
		                bOverWriteFiles = true;
		            // Shown when both old folders exist, because only the first folder's files are
		            // copied.
		            if (bPMUInstalled == true && bPNEInstalled == true)
			    	{
			    	JOptionPane.showMessageDialog(this, 
			    	    	"Previous versions of both PMU and PNE was detected. Only the data files from PNE will be copied over.\n"
			    	    	    +"You must manually copy over the PMU data files if they are required.\n", 
			    	    	    "Warning", JOptionPane.WARNING_MESSAGE);		            	
			    	}
		            for (int i = 0; i < fileList.length; i++)
		            {
		                String filename = fileList[i];
		                for (j = 0; j < extList.length; j++)
		                {
		                    // A substring test, not a suffix test. For example, "printers.pdb"
		                    // gives indexOf("pdb") = 9 > 0 and is copied, while "pdb.txt" gives 0
		                    // and is not. skipFile also excludes fixed names.
		                    if (filename.indexOf(extList[j]) > 0
		                        && !skipFile(filename) )
		                    {
		                        try
		                        {
		                            File in = new File(oldDirStr + System.getProperty("file.separator") + filename);
		                            File out = new File(ppmHome + System.getProperty("file.separator") + filename);
		                            // Existing targets are kept unless overwrite was chosen; their
		                            // names are gathered for the report below.
		                            if (out.exists() && bOverWriteFiles == false )
		                            {
		                                skippedFiles = skippedFiles + out.getName() + "\n";
		                            }
		                            else
		                            {
		                                // Copies the whole file through FileChannel.transferTo.
		                                // The finally block closes both channels whether or not
		                                // the copy succeeds.
		                                FileChannel inChannel = new FileInputStream(
		                                    in).getChannel();
		                                FileChannel outChannel = new FileOutputStream(
		                                    out).getChannel();
		                                try
		                                {
		                                    inChannel.transferTo(0, inChannel.size(), outChannel);
		                                }
		                                catch (IOException e)
		                                {
		                                    // Rethrown to the outer catch, which prints it and
		                                    // goes on with the remaining files.
		                                    throw e;
		                                }
		                                finally
		                                {
		                                    if (inChannel != null)
		                                        inChannel.close();
		                                    if (outChannel != null)
		                                        outChannel.close();
		                                }
		                            }
		                        }
		                        catch (Exception ex)
		                        {
		                            System.out.println("Exception: " 
		                                + ex);
		                        }
		                    }                                  
		                }
		            }
		            // Shown whenever overwriting was declined, even if no file was skipped and the
		            // list is empty.
		            if (bOverWriteFiles != true)
		            {
		                JOptionPane.showMessageDialog(this, 
		                    "The following files were skipped and not overwritten:\n\n" +
		                    skippedFiles
		                    , "Warning", JOptionPane.WARNING_MESSAGE);
		            }
		        }
		        // Write out file firstRun.dat...
		        result = JOptionPane.showConfirmDialog(this,
		            "Should this check be performed during the next program start up?",
		            "Migration Check", JOptionPane.YES_NO_OPTION,
		            JOptionPane.WARNING_MESSAGE);
		        // Only an explicit No writes firstRun.dat. Yes, or closing the dialog
		        // (CLOSED_OPTION), leaves the check on for the next start.
		        if (result == JOptionPane.NO_OPTION)
		        {
		            try
		            {
		                // The file's content is not read in this code; its existence alone turns
		                // the check off.
		                FileWriter outFile = new FileWriter(strTmp);
		                PrintWriter out = new PrintWriter(outFile);
		                out.println("done");
		                out.close();
		            }
		            catch (IOException e)
		            {
		                e.printStackTrace();
		            }    
		        }
		    }
		}
		
		// The Vector is cloned, so later changes to the product info's list do not alter this
		// frame's allowed IDs.
		allowedID = (Vector<Integer>) info.getOEMID().clone();
		// Must follow the allowedID assignment, because getOEMCfgID reads that vector.
		OEMCfgID = getOEMCfgID();

		// OEM IDs 1, 4 and 5 each select their own OemType value; any other ID keeps "standard".
		String oem = "standard";
		if (OEMCfgID == 1)
			oem = "ibm";

		if (OEMCfgID == 4)
			oem = "symbol";

		if (OEMCfgID == 5)
			oem = "sato";

		System.setProperty("OemType", oem);

		// Maps the product type to the OemProduct system property. Types 6 and 7 share a value,
		// and every type not named here, such as 2 or 3, falls through to the last value.
		if (info.getProductType() == 0)
			System.setProperty("OemProduct", "PNE");
		else if (info.getProductType() == 6)
			System.setProperty("OemProduct", "PNESUITE");
		else if (info.getProductType() == 7)
			System.setProperty("OemProduct", "PNESUITE");
		else if (info.getProductType() == 1)
			System.setProperty("OemProduct", "ATK");
		else if (info.getProductType() == 4)
			System.setProperty("OemProduct", "EPCDM");
		else if (info.getProductType() == 5)
			System.setProperty("OemProduct", "MYEPC");
		else
			System.setProperty("OemProduct", "ODV");

		try {
			// The properties file name comes from PpmPropFile, defaulting to pm.pro in the home
			// folder.
			String propsFileName = ppmHome
					+ System.getProperty("file.separator")
					+ System.getProperty("PpmPropFile", "pm.pro");
			// The loaded Properties take the current system properties as defaults and then
			// replace them. File entries override, and keys missing from the file still resolve
			// through the defaults. A missing file raises an IOException that is ignored.
			Properties props = new Properties(System.getProperties());
			props.load(new BufferedInputStream(
						new FileInputStream(propsFileName)));
			System.setProperties(props);
		}
		catch (IOException e1) {
			// do not care we continue with the default properties.
		}

		// reprogram System.out stream
		redirectSystemOutput();

		// Loaded after the properties file so that SYSTEM_OUT can also be set there. Both objects
		// read the same bundle, and without it nothing can build labels, so the program exits with
		// status 1.
		try {
			resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Maint");
			messages = new com.dalvivik.pma.util.ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");
		}
		catch (MissingResourceException mre) {
			System.out.println("Resource file not found" + mre);
			System.exit(1);
		}

		// PMAINI is read from the constructor's Properties argument, not from the system
		// properties. Its default is ppm.ini in the home folder.
		prefFileName = DefaultProp.getProperty(
			"PMAINI", ppmHome + System.getProperty("file.separator")+"ppm.ini");

		// Check the preferences for a minimized frame at startup
		// before loading any preference related operations
		ProductPreferences tempPrefs = loadPreferences();
		// The preferences are read once early just to learn miniModeEnabled before the splash
		// decision, and read again below for real use.
		if(tempPrefs != null){
			if(tempPrefs.miniModeEnabled){
				setExtendedState(JFrame.ICONIFIED); 
				miniMode = true;
			}
		}
		String prop = System.getProperty("NOSPLASH", "false");
		SplashWindow sw = null;
		// The splash is shown only when NOSPLASH is "false", in any case, and mini mode is off.
		// For example, -DNOSPLASH=true suppresses it.
		if (prop.toLowerCase().equals("false") && miniMode == false){
			sw = new SplashWindow(this, info);
		}
		
		// Enables window events so processWindowEvent receives WINDOW_CLOSING and can route it
		// through Exit_actionPerformed.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		applicationTitle = info.getApplicTitle();
		
		// /////////////////////////////////////////////////////////////////////
		// Use the reflection API to determine if the Auto Regression
		// Test Tool is available. If it exists, then change the title accordingly.
		// /////////////////////////////////////////////////////////////////////
		
		try{
			// If the class loads, the title changes and Ctrl+A and application ID 12 become
			// usable. NoClassDefFoundError is caught as well, which covers a class that is present
			// but whose dependencies are not.
			autoRegressionApplicationClass = Class.forName("com.dalvivik.pma.art.AutoRegressionTestFrame");
			applicationTitle = "Auto Regression Test Tool - For Dalvivik Internal Use Only";
		}
		catch (ClassNotFoundException |
			   NoClassDefFoundError 	  e1) {
             // Do nothing!
		}
		
		// Created before the preferences are loaded because the branches below fill it, and jbInit
		// later wraps its treeControl in the scroll pane.
		pdb = new PrinterDataBase(this);
		try {
			// Null when the preferences file is missing, or when it exists but cannot be
			// deserialized.
			prefs = loadPreferences();

			// With no preferences file, defaults are created and written out at once, along with a
			// fresh database, so the next start finds both. A preferences file that exists but
			// cannot be read keeps a database already saved under the default name.
			if (prefs == null) {
				// Computed before savePreferences, because after that call the file always exists.
				boolean unreadable = new File(prefFileName).exists();
				prefs = new ProductPreferences();
				// This also overwrites an unreadable preferences file with the defaults.
				savePreferences();
				File f = new File(prefs.pdbName);
				// Trace: with no preferences file, a new tree is created and saved under the
				// default name. With an unreadable file and an existing database, the database is
				// loaded. If that load fails, an unsaved "new.pdb" tree is used.
				if (!unreadable || !f.exists()) {
					pdb.newTree(prefs.pdbName);
					pdb.saveTree();
				}
				else if (!pdb.loadTree(f))
					pdb.newTree("new.pdb");
			}
			else {
				File f = new File(prefs.pdbName);
				if (f.exists()) {
					// A database that fails to load is replaced by an empty in-memory tree named
					// new.pdb, which is not saved.
					if (!pdb.loadTree(f))
						pdb.newTree("new.pdb");
				}
				else {

					JOptionPane.showMessageDialog(this,
						resources.getMessage("prefDatabaseNotFound"),
						resources.getTitle("fileError"),
						JOptionPane.ERROR_MESSAGE);

					pdb.newTree("new.pdb");
				}
			}
			
			// The log is emptied on every start. An open or clear failure is only printed;
			// errorFile stays assigned, and showStatus catches later write errors.
			errorFile = new LogFile("pmErrors.log");
			try {
				errorFile.open();
				errorFile.clear();
			}
			catch (IOException ioe) {
				System.out.println("ProductFrame: Error log clear error: " + ioe);
			}

			// Publishes the XML server port as system property PpmXmlPort, using the same
			// defaults-chaining Properties as above.
			Properties props = new Properties(System.getProperties());
			props.setProperty("PpmXmlPort",
				String.valueOf(prefs.xmlServerPort));
			System.setProperties(props);

			// jbInit needs resources, prefs and pdb to be set, and setFrameGeometry sizes the
			// finished content.
			jbInit();
			setFrameGeometry();
		}
		catch (Exception e1) {
			// Any exception during database loading or UI building is printed, and construction
			// still goes on to show the frame and start the daemons.
			e1.printStackTrace();
		}

		check8BitFonts();

		// ///////////////////////////////////////////////////////////
		// setFocus to ProductFrame
		// ///////////////////////////////////////////////////////////
		//
		validate();
		setVisible(true);
		// Raises the splash above the frame that setVisible just brought up.
		if (sw != null)
			sw.toFront();

		// ///////////////////////////////////////////////////////////
		// Move the focus to the frame once the splash window closes
		// ///////////////////////////////////////////////////////////
		//
		if (sw != null)
			startFocusRetrieval(sw, this);

		// Started after the frame is visible, so port conflict dialogs have a shown parent.
		// Startup applications come last because odvWin_actionPerformed reads miniMode and
		// isStartUp.
		startDaemons();
		startStartupApplications();

	} // constructor()
	
	// testing if port is available to prevent program clash and dialog
	boolean isPortAvailable (int port) {
			ServerSocket srv;
		try {
			// Binds and immediately closes a server socket on the port. Any IOException, whether
			// the port is in use or binding is not permitted, counts as not available.
			srv = new ServerSocket(port);
			srv.close();
			srv = null;
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	// Don't copy these files...
	boolean skipFile(String fname)
	{
	    // Exact, case-sensitive names that the migration never copies, so the home folder's copies
	    // of these files are kept.
	    if (fname.equals("default_rules.xml") )
	        return true;
	    if (fname.equals("ppm_pdb1.dtd") )
	        return true;
	    if (fname.equals("printertypes.xml") )
	        return true;
	    if (fname.equals("ptnx_dv1.dtd") )
	        return true;
	    if (fname.equals("SpeedKeys.xml") )
	        return true;
	    if (fname.equals("web.xml") )
            return true;	    
	    return false;
	} 

	/**
	 * Checks whether every byte value survives a conversion to a String
	 * and back with the default character set, and warns if not.
	 */
	void check8BitFonts()
	{
		byte []byt1 = new byte[1];
		byte []byt2 = new byte[1];
		boolean fail = false;
		// Sends each of the 256 byte values through a String and back with the platform default
		// charset. For example, under UTF-8, byte 0x80 decodes to U+FFFD, which encodes to EF BF
		// BD; the first byte, 0xEF, differs from 0x80, so fail is set.
		for (int i=0; i<256; i++) {
			byt1[0] = (byte)i;
			String str = new String(byt1);
			byt2 = str.getBytes();
			// Only the first byte is compared, so extra bytes from a multi-byte encoding do not
			// matter by themselves.
			if (byt1[0] != byt2[0])
				fail = true;
		}

		if (fail)
			System.out.println("Warning: Not all 256 byte values can be encoded in a string!");
	}

	void redirectSystemOutput() {
		// An empty or absent SYSTEM_OUT leaves the console streams unchanged.
		String prop = System.getProperty("SYSTEM_OUT", "");

		if (prop.length() > 0) {
			try {
				// Both out and err go to one buffered stream, so text reaches the file as the
				// buffer flushes or when the stream is closed at exit.
				systemOut =
						new PrintStream(
								new BufferedOutputStream(
										new FileOutputStream(prop)));
				System.setOut(systemOut);
				System.setErr(systemOut);
			}
			catch (IOException ioe) {
				System.out.println(
					"Cannot redirect System out and err to file '" + prop + "'");
			}
		} // if
	}

	public void resetJobLimit(){
		// Restarts the warning sequence of productJobLimit.
		JobCountLimitCheck = 0;
	}
	
	
	/**
	 * Start any deamon processes required by the product.
	 * These are processes that will contine to operate after
	 * a printer session is complete including.
	 * -Servers that can be contacted
	 * -Data collectors
	 * -Interface Devices
	 */
	void startDaemons() {
		// The wait cursor covers USB driver setup, server construction and any port conflict
		// dialogs.
		setWait(true);

		// Initialize USB devices
		if (prefs.usbEnabled)
			CommDriver.DRIVER_INIT();

		// HTTP SERVER
		if (prefs.httpServerEnabled && httpServerDaemon == null) {
			try {
                // Tests the port before constructing the server. A busy port gives an error
                // dialog, and httpServerDaemon stays null.
                if(isPortAvailable(prefs.httpServerPort)){
                    httpServerDaemon =
                        new PpmHttpServer(prefs.httpServerPort);
                }
                else{
                    JOptionPane.showMessageDialog
                    (this, 
                        resources.getMessage("portNotAvailable") + " " + prefs.httpServerPort + " [HTTP Server]",
                        resources.getTitle("notAvailablePortError"), 
                        javax.swing.JOptionPane.ERROR_MESSAGE);
                }
			}
			catch (Exception e) {
			   // Exceptions from constructing the HTTP server are only printed, so startup
			   // continues without it.
			   System.out.println("Error: " + e);
			}
		} // if

		// XML SERVER
		if (prefs.xmlServerEnabled && xmlServerDaemon == null) {
		    // Same port test as for HTTP. Unlike the HTTP branch, this construction is not wrapped
		    // in a try block.
		    if(isPortAvailable(prefs.xmlServerPort) ){
		        xmlServerDaemon =
		            new PpmXmlServer(prefs.xmlServerPort, this);
		    }
		    else{		      
		        //throw dialog if failure on port 
	            JOptionPane.showMessageDialog(this, 
	            resources.getMessage("portNotAvailable") + "  " + prefs.xmlServerPort + " [XML Server]", 
                resources.getTitle("notAvailablePortError"), 
                javax.swing.JOptionPane.ERROR_MESSAGE);
		    }
		} // if

		/// SNMP MONITOR
		if (snmpPollerDaemon == null) {
			// A poller is created in every case. If traps are disabled, or the trap port is busy,
			// it gets port 0, which the existing comment below describes as a poller without a
			// trap listening port.
			if (prefs.snmpTrapServerEnabled) {
				if(isPortAvailable(prefs.snmpTrapServerPort)){
			        snmpPollerDaemon =
						new SnmpPoller(this,
							prefs.snmpTrapServerPort);
				}
				else{
					
					// poller without trap listening port
					snmpPollerDaemon =
						new SnmpPoller(this, 0);

					//throw dialog if failure on port 
					JOptionPane.showMessageDialog
					(this, 
						resources.getMessage("portNotAvailable") + " " + prefs.snmpTrapServerPort + " [SNMP Trap Server]",
						resources.getTitle("notAvailablePortError"), 
						javax.swing.JOptionPane.ERROR_MESSAGE);
				}
			}
			else {
				snmpPollerDaemon =
					new SnmpPoller(this, 0);
			}
		}

		// Arms the expiry timer if the product's kill date has already passed.
		productKillerDaemon();

		setWait(false);
	}
	
	void productKillerDaemon()
	{
				// Runs only when killDate is set and already past. The check is made once, at
				// startup.
				if (productInfo.killDate != null )
			if (productInfo.killDate.getTime() < (new Date()).getTime() ) {
			java.util.Timer timer = new java.util.Timer();
			// Fixed-delay schedule, first run after 10 s and then every 30 s. Ticks 0, 1 and 3
			// show messages, tick 2 shows nothing, and tick 4 and later call Exit_actionPerformed.
			// The modal dialogs block this timer thread until dismissed, which delays later ticks.
			timer.schedule( new TimerTask() {
				public void run() {

					if (timerCount == 0)
						JOptionPane.showMessageDialog(null,
							"This Beta version has exceed its demonstration period.\n" +
							"Please save all your files or you will lose your work.\n",
							"Beta Demonstration Period Has Expired!",
							JOptionPane.ERROR_MESSAGE);
					else if (timerCount == 1)
						JOptionPane.showMessageDialog(null,
							"This program will close in one minute.\n" +
							"Please save all your files or you will lose your work.\n",
							"Beta Demonstration Period Has Expired!",
							JOptionPane.ERROR_MESSAGE);
					else if (timerCount == 3)
						JOptionPane.showMessageDialog(null,
							"Closing now!\nCall Dalvivik for more information on getting a released version.",
							"Beta Demonstration Period Has Expired!",
							JOptionPane.ERROR_MESSAGE);
					else if (timerCount >= 4)
						Exit_actionPerformed();
					timerCount++;
				}
			}, 10000, 30000 );

	} // if
			}
	
	// ODV capture limit on the number of printers
	public void productJobLimit(int used, int authorized, boolean exit) {
		
		// With exit set, only the first call after a reset shows the message and exits; later
		// calls just count.
		if (exit) {
			if (JobCountLimitCheck == 0) {
				JOptionPane.showMessageDialog(null, 
						"Your program file system has been corrupted and the program is shutting down.\n" + 
						" Please uninstall your program and then reinstall it to correct the problem.",
						"Program Authorization Information Missing", JOptionPane.ERROR_MESSAGE);
				Exit_actionPerformed();
			}
		}
		else
		{
			// Without exit, successive calls warn, then warn again, then exit. Trace: counter 0
			// shows the two-minute warning, 1 shows the one-minute warning, and 2 or more shows
			// the closing message and exits. resetJobLimit restarts the sequence.
			if (JobCountLimitCheck == 0) 
			{
				JOptionPane.showMessageDialog(null, 
					"The number of printers you have designated for ODV capture are " + Integer.toString(used) + ".\n" + 
					"Please reduce your number of printers in the Data Validation Printer List window to " + 
					Integer.toString(authorized) + ".\n" + 
					"If this number is not reduced in 2 minutes the program will exit!",
					"ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
			} 
			else if (JobCountLimitCheck == 1) 
			{
				JOptionPane.showMessageDialog(null, 
					"This program will close in one minute.\n" +
					"Please reduce your number of printers in the Data Validation Printer List window to " + Integer.toString(authorized) + ".\n",
						"ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
			}
			else if (JobCountLimitCheck >= 2)
			{
				JOptionPane.showMessageDialog(null, 
					 "Closing now!\nCall Dalvivik for more information on increasing your number \nof available ODV printer capture seats.",
						"ODV Capture Limit Exceeded", JOptionPane.ERROR_MESSAGE);
				Exit_actionPerformed();
			}
		}
		// The counter is incremented on every call, both paths included.
		JobCountLimitCheck++;
		
	} // end productJobLimit()
	
	/**
	 * Static, so the count survives across frames; only resetJobLimit sets it back to 0.
	 */
	private static int JobCountLimitCheck = 0;
	
	// Schedules a shutdown after an internal error
	public void cleanUp(){
		java.util.Timer timer = new java.util.Timer();	
		// Same 10 s / 30 s cadence as productKillerDaemon. Tick 0 warns, tick 1 is silent, and
		// tick 2 or later shows the closing message and calls Exit_actionPerformed. Because
		// timerCount is shared, a counter already advanced changes which messages appear.
		timer.schedule( new TimerTask() {
			public void run() {

				if (timerCount == 0)
					JOptionPane.showMessageDialog(null,
						"This program has detected an internal error and will shut down in one minute!\n" +
						" Please save all your files or you will lose your work.\n Error code #5551212.",
						"Internal Program Error Detected",
						JOptionPane.ERROR_MESSAGE);
				
				else if (timerCount >= 2)
				{
					JOptionPane.showMessageDialog(null,
						"Closing now!\nCall Dalvivik and report Error code #5551212!",
						"Internal Program Error Detected",
						JOptionPane.ERROR_MESSAGE);
					Exit_actionPerformed();
				}
				timerCount++;
			}
		}, 10000, 30000 );
		
	}

	void stopDaemons() {
		// Only the SNMP poller is disposed here; Exit_actionPerformed calls System.exit right
		// after.
		if (snmpPollerDaemon != null)
			snmpPollerDaemon.dispose();
	}

	void startFocusRetrieval(final SplashWindow sw, final Component parent) {
		// A separate thread polls the splash every 100 ms, so the constructor is not held up, then
		// hands focus on once the splash is hidden.
		Thread focusThread = new Thread() {
			public void run() {
				try {
					while (sw.isVisible())
						Thread.sleep(100);
					parent.transferFocus();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		focusThread.start();
	}

	void startStartupApplications() {
		// Opens the ODV window at startup when ODV collection is enabled in the preferences.
		if (prefs.odvCollectionEnabled) {
			odvWin_actionPerformed();
		}
		
		// From here on, odvWin_actionPerformed no longer iconifies the ODV printers window.
		isStartUp = false;
	}

	void stopStartupApplications() {

	}

	public static int getProductType() {
		// Reads the static productInfo, so it works only after a ProductFrame has been
		// constructed.
		return(productInfo.getProductType());
	}

	/**
	 * This method is used to return a tree(database)
	 */
	public static PrinterDataBase getPdb() {
		// getPdb and getDatabase return the same static database.
		return(pdb);
	}

	/**
	 * This method is used to return the printer database (callers of other versions)
	 */
	public static PrinterDataBase getDatabase() {
		return(pdb);
	}

	/**
	 * This method is used to return preferences data
	 */
	public static ProductPreferences getPreferences() {
		return(prefs);
	}

	/**
	 * This event sets frame's size and location
	 */
	protected void setFrameGeometry() {
		// Screens at least 750 pixels wide get a fixed 900x560 frame. Narrower screens get a frame
		// the full screen size.
		Dimension screenSize =
			Toolkit.getDefaultToolkit().getScreenSize();
		if (screenSize.width >= 750){
            setSize(900, 560);
        }
		else{
			setSize(screenSize.width, screenSize.height);
        }
		Dimension frameSize = getSize();
		// Centers the frame. For example, on a 1920x1080 screen a 900x560 frame lands at (510,
		// 260).
		setLocation( (screenSize.width - frameSize.width) / 2,
			(screenSize.height - frameSize.height) / 2);
	}

	/**
	 * Builds the actions, menubar, toolbar, tree view and status area of the frame.
	 */
	private void jbInit() throws Exception {

		int i;

		// Content layout: the toolbar at the north, the tree and log split pane in the center, and
		// the status area at the south.
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		ImageIcon img = new
			ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
		setIconImage(img.getImage());
		this.setTitle(applicationTitle);
		productType = getProductType();

		//////////////////////////////////////////////////
		// Create all of the actions which the menubar and
		// toolbars will share.
		//////////////////////////////////////////////////
		//
		String[] actionKeys = null;

  	// Product type 7 uses its own key list: no "bvfy", "advgpiomanager" in place of "gpiomanager",
  	// and "autoid" and "rfidprofile" in a different position. Each key becomes a PpmAction
  	// registered with resources under its name before the menubar and toolbar are built.
  	if (productType == 7){

  		actionKeys = new String[] {
  	    "new", "open", "save", "saveas", "prefs", "exit",
  	    "newfdr", "newptr", "newcfg", "newdnld", "seledit", "exclude"
    	, "cut", "copy", "append", "inspaste", "delete", "statupdate",
    	"angledLines", "horizLines", "noLines", "collapse", "expand",
    	"toolbar", "oppanel",
    	"infocap", "cfgedit", "cfgdnld", "cfgdiff", "flashdnld", "filemanager", "cstmanager", "advgpiomanager", "jobcap", "profiler", "reboot",
    	"enablerpm", "setpassword", "macro", "help", "helpPDF", "maintain", "connect", "runapps", "demotutor", "about", "helpContents",
    	"autoid", "rfidprofile", "snmpbrowse", "statusproperties", "assignip", "speed", "odvquality", "locate", "nicsetup",
    	"upgradewizard", "aboutupgrade", "softupgradewizard", "wirelessprops", "aboutsoftupgrade", "wirelessbatch",
    	"ptrpanellock", "mqttsetup"
    };



  	}
  	else {
  		actionKeys = new String[] {
  	    "new", "open", "save", "saveas", "prefs", "exit",
  	    "newfdr", "newptr", "newcfg", "newdnld", "seledit", "exclude"
    	, "cut", "copy", "append", "inspaste", "delete", "statupdate",
    	"angledLines", "horizLines", "noLines", "collapse", "expand",
    	"toolbar", "oppanel",
    	"infocap", "autoid", "rfidprofile", "cfgedit", "cfgdnld", "cfgdiff", "flashdnld","filemanager", "cstmanager", "gpiomanager", "jobcap", "profiler", "reboot",
    	"enablerpm", "setpassword", "macro", "help", "helpPDF", "maintain", "connect", "runapps", "demotutor", "about", "helpContents",
    	"bvfy", "snmpbrowse", "statusproperties", "assignip", "speed", "odvquality", "locate", "nicsetup",
    	"upgradewizard", "aboutupgrade", "softupgradewizard", "wirelessprops", "aboutsoftupgrade", "wirelessbatch",
    	"ptrpanellock", "mqttsetup",
    };
}


		for (i = 0; i < actionKeys.length; i++) {
			// For OEM ID 5 the key is renamed in place; PpmAction dispatches both names to the
			// same handler.
			if (actionKeys[i].equals("odvquality") && OEMCfgID == 5){
				actionKeys[i] = "obvquality";
			}
			// The key becomes the action's NAME value, which is what PpmAction.actionPerformed
			// switches on.
			AbstractAction action =
				new PpmAction(this, actionKeys[i]);

			resources.putCommand(
				(String) action.getValue("Name"),
				action);
		}
		
		//font chooser action for toolbar
		AbstractAction font_action = new PpmAction(this, "choose_font");
		// Both combo boxes share one action, so any selection change in either, including the
		// preselection done below, runs chooseFont_actionPerformed.
		resources.putCommand((String) font_action.getValue("Name"), font_action);
		fontBox.addActionListener(font_action); 
		fontSizeBox.addActionListener(font_action);

		//////////////////////////////////////////////////
		// Create a JSplitPane for the Tree View and Error Panel
		//////////////////////////////////////////////////
		//
		treeScrollPane =
			new JScrollPane(pdb.treeControl);

		// Tree on top and log below. replaceTree later swaps only the top viewport's view.
		JSplitPane splitPane =
			new JSplitPane(JSplitPane.VERTICAL_SPLIT,
					treeScrollPane,
					new JScrollPane(errorList));

		c.add(splitPane, BorderLayout.CENTER);

		// The first line of the log is its heading label. The pane is made read-only right after
		// it is written.
		appendErrorMessage(resources.getLabel("statusAndErrorLog") + "\n");
		errorList.setEditable(false);

		// The tree gets the first 300 pixels. The one-touch arrows let the user collapse either
		// side.
		splitPane.setDividerLocation(300);
		splitPane.setOneTouchExpandable(true);

		//////////////////////////////////////////////////
		// Create the status bar panel and shove it down the bottom
		// of the frame
		//////////////////////////////////////////////////
		//
		JPanel statusPane = createStatusArea();
		c.add(statusPane, BorderLayout.SOUTH);

		//////////////////////////////////////////////////
		// Create the Menubar and the Toolbar for this frame
		//////////////////////////////////////////////////
		String menuBarName = "";

		// These defaults hold for every type except 1. Type 1 with an OEM ID other than 1 or 5
		// keeps them too.
		menuBarName = "menubarpneadv";
		toolbarPropsDef =
			"toolbarpneadvdef";
		toolbarPropsAll =
			"toolbarpneadvall";


		// The branch re-sets the same names. Its toolbar is either the default resource or the
		// saved custom toolbar, chosen through NO_CUSTOM_TOOLBAR_DEFINED.
		if (productType != 1)
		{
			menuBarName = "menubarpneadv";
			toolbarPropsDef =
				"toolbarpneadvdef";
			toolbarPropsAll =
				"toolbarpneadvall";

			// /////////////////////////////////////////////////////////////////////
			// The global indicates whether a toolbar uniquely
			// for ProductFrame has been specified.
			// /////////////////////////////////////////////////////////////////////
			//
			if( prefs.indexCustomToolbarProductFrame == NO_CUSTOM_TOOLBAR_DEFINED )
				tb = resources.createToolbar(toolbarPropsDef);
			else
				tb = resources.createToolbar((StringBuffer)prefs.customToolbars.elementAt(prefs.indexCustomToolbarProductFrame));
		}
		else
		{
			// ////////
			// ATK Edition
			// ////////
			//
			if (OEMCfgID == 5) {
				// OEM 5 and OEM 1 each have their own menubar and toolbar resource names. Only one
				// can apply, because OEMCfgID holds a single value.
				menuBarName = "menubarsato";
				toolbarPropsDef =
					"toolbarsatodef";
				toolbarPropsAll =
					"toolbarsatoall";
			} // if(OEMCfgID==5)

			if (OEMCfgID == 1) {
				menuBarName = "menubarpmu";
				toolbarPropsDef =
					"toolbarpmudef";
				toolbarPropsAll =
					"toolbarpmuall";
			} // if(OEMCfgID==1)

			// /////////////////////////////////////////////////////////////////////
			// The global indicates whether a toolbar uniquely
			// for ProductFrame has been specified.
			// /////////////////////////////////////////////////////////////////////
			//
			if( prefs.indexCustomToolbarProductFrame == NO_CUSTOM_TOOLBAR_DEFINED )
			tb = resources.createToolbar(toolbarPropsDef);
			else
			tb = resources.createToolbar((StringBuffer)prefs.customToolbars.elementAt(prefs.indexCustomToolbarProductFrame));

		} // else

		// font chooser on the menubar
		if (OEMCfgID != 5){
			// Set before filling the box. Adding the first item to an empty JComboBox selects it
			// and fires an action event, and the flag keeps that event from overwriting the saved
			// font in prefs.
			isInitFonts = true;
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			String[] all = ge.getAvailableFontFamilyNames();
			for (i=0; i<all.length; i++) {
				fontBox.addItem(all[i]);
			}
			
			// Defaults are used when the preferences hold no font: "Dialog" for a null name and 12
			// for a zero size.
			String fontSelection = "Dialog";
			if(prefs.fontSelection != null){
				fontSelection = prefs.fontSelection;
			}
			
			int sizeOfFont = 12;
			if(prefs.fontSize != 0){
				sizeOfFont = prefs.fontSize;
			}
			
			// If the saved family is not installed, the first family, selected by addItem, remains
			// selected.
			for(int x = 0; x < all.length; x++){
				if(fontSelection.equals(all[x])){
					fontBox.setSelectedIndex(x);
					break;
				}
			}
			
		    // The font box is weighted 0.5 and anchored east, and the size box is weighted 0.5 and
		    // anchored west, so the pair meets in the middle of the space left after the menus.
		    JPanel jpnlToolBar = new JPanel(new GridBagLayout());
			jpnlToolBar.add(fontBox, new GridBagConstraints(0, 0, 1, 1, 0.5, 1.0, GridBagConstraints.EAST,
					       GridBagConstraints.NONE, new Insets(3,0,0,0), 0, 0));
			
			// A saved size not in fontSizes, such as 13, matches nothing, and the box keeps "10".
			for(int y = 0; y < fontSizes.length; y++){
				if(Integer.parseInt(fontSizes[y]) == sizeOfFont){
					fontSizeBox.setSelectedIndex(y);
					break;
				}
			}
			
			jpnlToolBar.add(fontSizeBox, new GridBagConstraints(1, 0, 1, 1, 0.5, 1.0, GridBagConstraints.WEST,
					       GridBagConstraints.NONE, new Insets(3,0,0,0), 0, 0));
			
			jpnlToolBar.setOpaque(false);


			// The font panel is added after the menus built from the resource, so it sits at the
			// right end of the menubar.
			JMenuBar productFrameMenuBar = resources.createMenubar(menuBarName);
			productFrameMenuBar.add(jpnlToolBar);
			this.setJMenuBar(productFrameMenuBar);
			// From here on, font selections are stored in prefs by chooseFont_actionPerformed.
			isInitFonts = false;
		}
		else{
			// OEM 5 gets no font controls, so chooseFont_actionPerformed never runs and the tree
			// keeps its initial font.
			JMenuBar productFrameMenuBar = resources.createMenubar(menuBarName);
			this.setJMenuBar(productFrameMenuBar);
		}
		
		// Only product type 7 gets a gray toolbar here; customToolbar_actionPerformed grays any
		// rebuilt toolbar.
		if (productType == 7)
			tb.setBackground(Color.GRAY);

		c.add(tb, BorderLayout.NORTH);

	}

	private JPanel createStatusArea() {
		statusBar.setBorder(new BevelBorder(BevelBorder.LOWERED));

		JPanel	indicatorBar = new JPanel();

		// The light starts disabled and is drawn in its disabled look until raiseSnmpIndicator
		// enables it.
		snmpIndicator.setIcon(resources.getImageIcon("statupdate"));
		snmpIndicator.setEnabled(false);
		snmpIndicator.setToolTipText(resources.getLabel("pollingIndicator"));
		indicatorBar.add(snmpIndicator);

		JPanel statusArea = new JPanel(new BorderLayout());
		// The status text fills the width, and the activity light sits at the east end.
		statusArea.add(statusBar, BorderLayout.CENTER);
		statusArea.add(indicatorBar, BorderLayout.EAST);
		return statusArea;
	}

	public void raiseSnmpIndicator() {
		// The timer is created once, as a daemon thread so it does not keep the JVM alive, and
		// checks once per second.
		if (snmpIndicatorTimer == null) {
		    snmpIndicatorTimer =
		        new java.util.Timer(
					true);
			snmpIndicatorTimer.schedule(new SnmpIndicatorOffTask(),
					1000, 1000);
		}
		// Each call pushes the off time to one second from now. Trace: raised at t = 0 with a
		// fresh timer, the check at t = 1000 ms finds 1000 < 1000 false, and the check at t = 2000
		// turns the light off. The light therefore stays lit one to two seconds after the last
		// call.
		snmpIndicatorOffTime = (new Date()).getTime() + 1 * 1000;
		snmpIndicator.setEnabled(true);
	}

	class SnmpIndicatorOffTask extends TimerTask {
		public void run() {
			// Only a lit indicator whose off time has passed is turned off; otherwise the task
			// does nothing.
			if (snmpIndicator.isEnabled()) {
				if (snmpIndicatorOffTime < (new Date()).getTime())
					snmpIndicator.setEnabled(false);
			}
		}
	}

	/**
	 * This method is used to append Message to the window's error list
	 */
	public static void appendErrorMessage(String msg) {

		// Static because it writes to the static errorList, so it can be called without a frame
		// reference.
		Document doc = errorList.getDocument();

		if (doc != null) {
			try {
				// Inserts at the document end and then moves the caret there, so the log's scroll
				// pane follows the newest line. The offset is always the current length, so
				// BadLocationException is not expected.
				doc.insertString(doc.getLength(), msg, null);
				// Turn on autoscrolling
				errorList.setCaretPosition(doc.getLength());
			}
			catch (BadLocationException e) {}
		} // if
	} // appendErrorMessage()

	/**
	 * Replaces the database tree control shown in the main window.
	 */
	public void replaceTree(DataBaseTree tree) {
		// Links the tree and the database both ways before showing it. Before jbInit the scroll
		// pane is null, and jbInit later wraps whatever pdb.treeControl is by then.
		tree.setPrinterDataBase(pdb);
		pdb.treeControl = tree;
		if (treeScrollPane != null)
			treeScrollPane.setViewportView(pdb.treeControl);
	}

	protected PropertyChangeListener
	createActionChangeListener(JMenuItem b) {
		// Returns a listener that keeps a menu item in step with its Action.
		return new ActionChangedListener(b);
	} // createActionChangeListener()

	private class ActionChangedListener implements PropertyChangeListener {
		JMenuItem menuItem;

		ActionChangedListener(JMenuItem mi) {
			menuItem = mi;
		}

		public void propertyChange(PropertyChangeEvent e) {

			String propertyName = e.getPropertyName();

			// Mirrors a change of the Action's NAME into the item text and of "enabled" into the
			// item state; other property changes are ignored.
			if (e.getPropertyName().equals(Action.NAME)) {
				String text = (String) e.getNewValue();
				menuItem.setText(text);
			}
			else if (propertyName.equals("enabled")) {
				Boolean enabledState = (Boolean) e.getNewValue();
				menuItem.setEnabled(enabledState.booleanValue());

			} // else
		}
	} // class ActionChangedListener


	/**
	 * Splits an input command into an array of whitespace separated tokens
	 *@param input the command string
	 *@return the tokens
	 */
	protected String[] tokenize(String input) {
		// StringTokenizer's default delimiters are space, tab, newline, carriage return and form
		// feed. For example, "open  ptr1\tnow" becomes {"open", "ptr1", "now"}, and an empty or
		// blank input gives a zero-length array.
		Vector v = new Vector();
		StringTokenizer t = new StringTokenizer(input);
		String cmd[];
		
		while (t.hasMoreTokens())
			v.addElement(t.nextToken());
		cmd = new String[v.size()];
		for (int i = 0; i < cmd.length; i++)
			cmd[i] = (String) v.elementAt(i);
		return cmd;
	} // tokenize()

	/**
	 * This method is used to show some status messages.
	 * The ErrorList and statusbar are update
	 */
	public void showStatus(String printerName, final String msgText[],
			final boolean showOnStatusBar, final boolean isError,
			final int showTime) {
		String msgType;
		String messageText;
		
		// An error stops any pending clear, so the error stays on the status bar until a later
		// non-error showStatus or a plain setStatusBarText.
		if (isError) {
			showStatusTimer.stop();
			msgType = resources.getLabel("error");
			statlineTimerState = STATLINE_TIMER_ERROR_SHOWING;
		}
		else {  // not an error
			// showTime is in seconds, and 0 means no automatic clearing. For example, showTime 4
			// sets a 4000 ms initial delay and clears the bar 4 s later.
			if (showTime == 0) {
				showStatusTimer.stop();
				statlineTimerState = STATLINE_TIMER_STOPPED;
			}
			else {
				showStatusTimer.setInitialDelay(showTime*1000);
				statlineTimerState = STATLINE_TIMER_RUNNING;
				showStatusTimer.restart();
			}
				
			msgType = resources.getLabel("status");
		} // end if error/else
		
		// Log entry format: type label, printer name, timestamp in parentheses, then each message
		// line followed by a newline.
		messageText = msgType + ": " + printerName + ": (" + (new Date()).toString() + ") ";
		
		for(int i=0; i<msgText.length; i++){
			messageText += msgText[i] + "\n";
		}
		
		appendErrorMessage(messageText);
		  
		if (isError) {
			try {
					// Only errors go to the error file, each preceded by a blank line.
					errorFile.add("\n" + messageText);
			}catch (IOException e) {
				System.out.println("Unable to write to error file, downloadErrors.log");
			} 
		} 
		
		// Only the first line reaches the status bar, so msgText needs at least one element when
		// showOnStatusBar is true.
		if (showOnStatusBar)
			statusBar.setText(msgType + ": " + msgText[0]); 
	}

	public void setStatusBarText(String text) {
		// Ignores the timer state. A timer still running from an earlier message will clear this
		// text when it fires.
		statusBar.setText(text);
	}

	public void setStatusBarText(String text, int showTimeMs) {
		// While an error is showing, timed text is dropped entirely. A showTimeMs of 0 or less
		// sets the text without touching the timer.
		if (statlineTimerState == STATLINE_TIMER_ERROR_SHOWING)
			return;
	
		statusBar.setText(text);
		
		if (showTimeMs > 0) {
			showStatusTimer.setInitialDelay(showTimeMs);
			statlineTimerState = STATLINE_TIMER_RUNNING;
			showStatusTimer.restart();
		}
	}

	/**
	 * This method is used to return one oem ID, the first of the allowed IDs.
	 */
	public int getOEMCfgID() {
		// Uses the first allowed ID. An empty allowedID throws NoSuchElementException.
		Integer validID = allowedID.firstElement();
		int ID = validID.intValue();
		return(ID);
	}

	/**
	 * This method is used to return time the printer lease is valid
	 */
	public int getLeaseTime() {
		return(prefs.leaseTime);
	}

	/**
	 * This method is used to return all oem Ids
	 */
	public Vector getAllowedOEMID() {
		// Callers get a clone of the Vector. The Integer elements are immutable, so they cannot
		// change this frame's list.
		return (Vector) allowedID.clone();
	}

	/**
	 * This method returns a array of ints of the allowed Oem Id's.
	 */
	public int[] getOems(){
		// Unboxes each allowed ID, keeping the Vector's order.
		Vector vec = getAllowedOEMID();
		int[] oems = new int[vec.size()];
		for(int i=0;i<oems.length;i++){
			oems[i] = ((Integer)vec.elementAt(i)).intValue();
		}
		return oems;
	}
	
	/**
	 * Method getCompatibleVersions.
	 *  
	 * @return array of int
	 */
	public int[] getCompatibleVersions() {
		return(PMA_COMPATIBLE_VERSIONS);
	}

	/**
	 * Marks the printer database as changed.
	 */
	public void setChanged() {
		fChanged = true;
	}

	/**
	 * Returns a connection to the selected printer, or null if no
	 * printer is selected.
	 */
	public Printer getSelectedPrinterConnection(JFrame frame)
	{
	    Printer result = null;
		// A null frame is replaced by this frame before the selection check.
		frame = (frame == null) ? this : frame;

		if(pdb.mustBePrinterSelection(frame))
			result = pdb.mustAttachPrinterSelection();

		return result;
	}


	/**
	 * Prompts the user for a printer and returns a connection to it.
	 */
	public Printer getPrinterConnection(JFrame frame)
	{
		Printer result = choosePrinter(frame);
		// A cancelled choice gives null; otherwise the chosen printer is attached again by its
		// name through the database.
		return(result == null ? result : pdb.attachPrinter(result.getName()));
	}

	/**
	 * The printer the user picks, or null if the dialog is cancelled.
	 */
	private Printer choosePrinter(JFrame frame)
	{

		frame = (frame == null) ? this : frame;
		Printer result=null;
		// The dialog offers every printer under the root, with the first one preselected. With no
		// printers nothing is preselected. If the dialog is cancelled, null is returned and nothing
		// is attached.
		Printer objects[]=pdb.getPrinters(pdb.getRoot());

		// With an array of choices, showInputDialog returns the chosen element or null. The cast
		// holds because every offered value is a Printer.
		result = (Printer)JOptionPane.showInputDialog(frame,
				resources.getMessage("selectPrinterToUse"),
				resources.getTitle("question"),
				JOptionPane.QUESTION_MESSAGE,
				null,
				objects,
				(objects.length > 0) ? objects[0] : null);

		return result;
	}


	/**
	 * Prompts the user for a printer as getPrinterConnection does, and returns the older windows'
	 * session-hub connection to it, or null if the dialog is cancelled.
	 */
	public com.dalvivik.pma.pdb.PrinterConnection promptForPrinter(JFrame frame)
	{
		Printer result = choosePrinter(frame);
		// Same choice dialog, but the printer is attached through PrinterConnection.attach by
		// name.
		return (result == null) ? null : com.dalvivik.pma.pdb.PrinterConnection.attach(pdb, result.getName());
	}

	/**
	 * Prompts the user for a printer as getPrinterConnection does, and returns it opened through
	 * the older windows' session controller, or null if cancelled or not connected.
	 */
	public com.dalvivik.pma.pdb.PrinterController chooseAndAttachPrinter(JFrame frame)
	{
		Printer result = choosePrinter(frame);
		// Same choice dialog. The frame goes to attachPrinter as is, so a null argument reaches it
		// unchanged, unlike the dialog parent, which falls back to this frame.
		return (result == null) ? null : pdb.attachPrinter(result.getName(), frame);
	}

	/**
	 * The named printer as the 004 tool windows' session (CST and GPIO managers), or null.
	 */
	public com.dalvivik.pma.event.PrinterSession attachEventSession(String name)
	{
		return pdb.attachEventSession(name);
	}

	/**
	 * Prompts for a printer as getPrinterConnection does, and returns it as attachEventSession
	 * does, or null if cancelled.
	 */
	public com.dalvivik.pma.event.PrinterSession chooseEventSession(JFrame frame)
	{
		Printer result = choosePrinter(frame);
		return (result == null) ? null : pdb.attachEventSession(result.getName());
	}

	/**
	 * The selected tree printer in the 011 windows' session form (it connects when a job
	 * attaches), or null when no printer is selected.
	 */
	public com.dalvivik.pma.status.PrinterSession selectAttachedPrinter(JFrame frame)
	{
		frame = (frame == null) ? this : frame;
		// After the selection check succeeds, the selection's printer name is read from the
		// database and attached as a session.
		return pdb.mustBePrinterSelection(frame) ? pdb.attachSession(pdb.getSelection().getPrinterName()) : null;
	}

	/**
	 * The selected tree printer as the 004 tool windows' session (attachEventSession), or null
	 * when no printer is selected.
	 */
	public com.dalvivik.pma.event.PrinterSession selectPrinterIfNeeded(JFrame frame)
	{
		frame = (frame == null) ? this : frame;
		// As selectAttachedPrinter, but through attachEventSession.
		return pdb.mustBePrinterSelection(frame) ? pdb.attachEventSession(pdb.getSelection().getPrinterName()) : null;
	}

	public boolean isPrinterSelected(JFrame frame)
	{
		return(pdb.mustBePrinterSelection(frame));
	}

	public Printer getPrinterConnection(String name)
	{
		return(pdb.attachPrinter(name));
	}
	
	/**
	 * This method is used to return preferences data
	 */
	public ProductPreferences getGlobalPrefs() {
		return(prefs);
	}

	/**
	 * Return the statistical monitor preferences. If the
	 * SNMP poller is not running, return null.
	 */
	public static StatMonProps getStatMonProps() {
		// Null until startDaemons has created the poller.
		return (snmpPollerDaemon == null ? null
				: 				snmpPollerDaemon.props);
	}

    ProductPreferences loadPreferences() {
    
        ProductPreferences pref = null;
        // Preferences are a GZIP-compressed Java serialization of ProductPreferences. Any failure,
        // such as a corrupt file, a changed class or a wrong type, is printed and leaves pref
        // null.
        File infile = new File(prefFileName);
    
        if (infile.exists()) {
            try {
                FileInputStream fos = new FileInputStream(prefFileName);
                GZIPInputStream gzos = new GZIPInputStream(fos);
                ObjectInputStream ios = new ObjectInputStream(gzos);
    
                pref = (ProductPreferences) ios.readObject();
                ios.close();
                
                // Fills fields that may be null in a deserialized object. languagePrefs gets nine
                // entries with only the first set true.
                if (pref.pmProps == null){
                   pref.pmProps = new PrintModuleProperties();
                }
                if(pref.macroConfigFile == null){
                   pref.macroConfigFile = "default.mcf";
                }
                if(pref.languagePrefs == null){
                    pref.languagePrefs = new boolean[9];
                    for(int i=0; i<pref.languagePrefs.length; i++){
                        if(i==0){
                           pref.languagePrefs[0]= true;
                        }
                        else{
                           pref.languagePrefs[i]= false;
                        }
                     }    
                }
            }
            catch (Exception e) {
                System.out.println(e);
            }
        }
    
        return(pref);
    }

    void savePreferences() {
    
        try {
            // Rewrites the whole file. close rather than flush alone ends the GZIP stream with its
            // trailer, and a file without that trailer cannot be read back by loadPreferences.
            FileOutputStream fos = new FileOutputStream(prefFileName);
            GZIPOutputStream gzos = new GZIPOutputStream(fos);
            ObjectOutputStream oos = new ObjectOutputStream(gzos);
            oos.writeObject(prefs);
            oos.flush();
            oos.close();
        }
        catch (IOException ioe) {
            System.out.println(ioe);
        }
    } // savePreferences


	public void processKeyEvent(KeyEvent ke)
	{
		// Only KEY_PRESSED events are examined. A consumed event is not passed to the superclass.
		if (ke.getID() == KeyEvent.KEY_PRESSED)
			handleKeyPressedEvent(ke);
		if (!ke.isConsumed())
			super.processKeyEvent(ke);
	}

	/**
	 * Handles the frame's keyboard shortcuts.
	 */
	public void handleKeyPressedEvent(KeyEvent ke)
	{
		switch (ke.getKeyCode()) {
			case KeyEvent.VK_DELETE:
				// Delete works without modifiers and deletes the current tree selection, marking
				// the database changed.
				DeleteItem_actionPerformed();
				ke.consume();
				break;

			case KeyEvent.VK_A:
				if (ke.isControlDown()) {
					autoRegressionTest_actionPerformed();
					ke.consume();	
				}
				break;
			case KeyEvent.VK_D:
				if (ke.isControlDown()) {
					debugWin_actionPerformed();
					ke.consume();
				}
				break;
			case KeyEvent.VK_P:
				// Ctrl+P reboots on a new thread because rebootPrinter waits for a connection and
				// shows dialogs. Unlike the menu command, no selection check is made first.
				if (ke.isControlDown()) {
					Thread rebootMe = new Thread() {
						public void run() {
							rebootPrinter();
						}
					};
					rebootMe.start();
					ke.consume();
				}
				break;
			case KeyEvent.VK_V:
				if (ke.isControlDown()) {
					pglviewerWin_actionPerformed();
					ke.consume();
				}
				break;
		} // switch
	}

	protected void rebootPrinter() {
		PrinterTree selected = pdb.getSelection();

		// Only type 2 nodes are handled; the other node types carry no printer to reboot.
		if (selected.getType() == 2) {
			Printer printer = pdb.attachPrinter(selected.getPrinterProperties().getName());
			// The observer is made before the connection is started, so waitUntilConnected can
			// report on the attach begun below.
			DefaultPrinterObserver printerObserver = new DefaultPrinterObserver(printer);

			if (!printer.isConnected()) {
				printer.setLeaseTime(prefs.leaseTime);
				new PtrAttachMessage(this, (resources.getTitle("connecting") + " [" +
							printer.getName() + "]"), resources.getMessage("connecting"), printer);
			}

			// If the connection is never made, the method only disconnects. Every path past this
			// point calls disconnect exactly once.
			if (printerObserver.waitUntilConnected()) {
				if (printer.haveFullAccess()) {
					int result = JOptionPane.showConfirmDialog(this,
						resources.getMessage("rebootPrinter"),
						resources.getTitle("rebootPrinter"),
						JOptionPane.OK_CANCEL_OPTION);

					// The reboot needs OK, a permitted connection and exclusive access, in that
					// order. Without exclusive access it falls through to the final disconnect.
					if (result == JOptionPane.OK_OPTION) {
						if (printer.connectingAllowed(this)) {
							if (printer.getExclusiveAccess(this)) {
								printer.reboot(true);
								printer.giveUpExclusiveAccess(this, 10);
							}
						} else {
							printerObserver.disconnect();
							return;
						}
					} else {
						printerObserver.disconnect();
						return;
					}
				} else {
					String s = resources.getMessage("supervisorAccessRequired");

					JOptionPane.showMessageDialog(this, s, 
							resources.getTitle("error"),
				    		JOptionPane.ERROR_MESSAGE);
				}
			}
			printerObserver.disconnect();
		}
	}

	//******** Action handling methods ********//

	/**
	 * Do application exit
	 */
	void Exit_actionPerformed() {

		// A running flash upload blocks exit completely, before anything is closed.
		if (flashFileManager != null) {
			if (flashFileManager.isUploading()) {
				JOptionPane.showMessageDialog(this,
						resources.getMessage("uploadInProgress"),
						resources.getTitle("information"),
						JOptionPane.INFORMATION_MESSAGE);
		
				return;
			}
			else
				flashFileManager.dispose();
		}

		// The tool windows are closed and the preferences saved before the save question below, so
		// cancelling that question still leaves them closed and saved.
		if (macroEdit != null) {
			macroEdit.close();
		}

		if (configEdit != null) {
			configEdit.close();
		}

		if (cstManager != null) {
			cstManager.close();
		}
		
		if (gpioConfigManager != null) {
			gpioConfigManager.close();
		}
		
		if(odv != null)
			closeOdv();
		
		savePreferences();

		// Only when the user does not cancel are printers closed, startup applications and daemons
		// stopped, the redirected output closed, and the JVM ended with status 0.
		if (!checkSave(true)) {
			setWait(true);

			pdb.closeAllOpenPrinters();
			stopStartupApplications();
			stopDaemons();
			setWait(false);
			if (systemOut != null)
				systemOut.close();
			System.exit(0);
		}
	}

	/**
	 * This method is used to ask user to save changes before END
	 */
	boolean checkSave(boolean cancelable) {
		// Returns true when the caller should stop.
		boolean cancelled = false;

		if (fChanged) {
			int optionType = cancelable
					? JOptionPane.YES_NO_CANCEL_OPTION
					: JOptionPane.YES_NO_OPTION;
			int result = JOptionPane.showConfirmDialog(this,
					resources.getMessage("saveFirst"),
					resources.getTitle("saveFirst"),
					optionType);


			// Yes opens Save As, and cancelling that chooser leaves fChanged true, which counts as
			// cancelled. No discards the changes. Cancel, or closing the dialog (CLOSED_OPTION,
			// -1, also possible with YES_NO), counts as cancelled.
			switch (result) {
				case JOptionPane.YES_OPTION:
					SavePdbAs_actionPerformed();
					cancelled = fChanged;
					break;
				case JOptionPane.NO_OPTION:
					fChanged = false;
					break;
				default:
					cancelled = true;
					break;
			}
		}
		return(cancelled);
	}

	/**
	 * This routine instructs the objects belonging to this window to enter or
	 * leave the WAIT state
	 */
	public void setWait(boolean fWait) {
		// Changes only this frame's cursor, not those of other windows.
		int newCursor = (fWait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR);

		setCursor(new Cursor(newCursor));

		return;
	}

	/**
	 * Insert a new folder item to tree data base
	 */
	void InsertFolder_actionPerformed() {
		// Adds a type 1 node under the selection, named with the localized new-folder label, and
		// marks the database changed.
		pdb.addChild(1, resources.getLabel("newFolder"));
		fChanged = true;
	}

	/**
	 * Insert a new printer item to tree data base
	 */
	void InsertPrinter_actionPerformed() {
		pdb.newPrinter();
		fChanged = true;
	}

	/**
	 * Cut item action
	 */
	void CutItem_actionPerformed() {
		pdb.cutSelection();
		fChanged = true;
	}

	/**
	 * Copy item action
	 */
	void CopyItem_actionPerformed() {
		// Copying leaves the tree unchanged, so fChanged is not set.
		pdb.copySelection();
	}

	/**
	 * Paste item action
	 */
	void PasteItem_actionPerformed() {
		pdb.pasteSelection();
		fChanged = true;
	}

	/**
	 * Delete the selected item from the data base
	 */
	public void DeleteItem_actionPerformed() {
			pdb.deleteSelection();
		fChanged = true;
	}

	void ToggleActive_actionPerformed() {
		pdb.toggleActive();
		fChanged = true;
	}

	void UpgradePrinters_actionPerformed() {
		// Opens only while no update frame is held. The printer nodes (type 2) in the selection
		// decide whether it opens at all.
		if (updatePrintersFrame == null) {
			Vector ptrSelections = new Vector();

			ptrSelections = pdb.getSelections(2);

			if (ptrSelections.size() > 0) {
				updatePrintersFrame = new UpdatePrinterFrame(this);
				// A frame whose init fails is disposed and the field reset, so a later request can
				// try again.
				if (updatePrintersFrame.init(pdb)) {
					ImageIcon img = new
						ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
					updatePrintersFrame.setIconImage(img.getImage());
					updatePrintersFrame.setVisible(true);
				}
				else {
					updatePrintersFrame.dispose();
					updatePrintersFrame = null;
				}
			} // if
			else {
				JOptionPane.showMessageDialog(this,
						resources.getMessage("selectPtrsFileDownload"),
						resources.getTitle("selectionError"),
						JOptionPane.ERROR_MESSAGE);
			}
		} // if
	} // UpgradePrinters_actionPerformed()

	void psSetupWin_actionPerformed() {
		new PrintServerSetupFrame(this,pdb);
	}
	
	void fileManager_actionPerformed() {
		// Kept as a single instance. A hidden instance is dropped and rebuilt by one recursive
		// call, and that call finds the field null. A visible one is only shown again.
		if (flashFileManager == null) {
			flashFileManager = new FlashFileManager(this, pdb);
			if (flashFileManager.init()) {
				ImageIcon img = new
					ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
				flashFileManager.setIconImage(img.getImage());
				flashFileManager.setVisible(true);
			} else {
				flashFileManager.dispose();
				flashFileManager = null;
			}
		} else {
			if (!flashFileManager.isVisible()) {  
				flashFileManager = null;
				fileManager_actionPerformed();
            } else {
    			ImageIcon img = new	ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
    			flashFileManager.setIconImage(img.getImage());
                flashFileManager.setVisible(true);
            }
		}
	}

	void NewPdb_actionPerformed() {
		// The new tree is marked changed, so exit or a later new or open asks about saving it.
		if (!checkSave(true)){
			pdb.newTree("new.pdb");
			fChanged = true;
		}
	}

	void OpenPdb_actionPerformed() {
        if (!checkSave(true)) {
            FileHandler filer = new FileHandler(
                        "pdb", resources.getLabel("databaseFiles"));
            filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int option = filer.showOpenDialog(this);
            File f = filer.getSelectedFile();
            // A cancelled chooser does nothing. An approved name that does not exist shows an
            // error instead of loading.
            if (option == JFileChooser.APPROVE_OPTION) {
                if (f != null && f.exists()) {
                    setWait(true);
                    pdb.loadTree(f);
                    setWait(false);
                } else {
                    JOptionPane.showMessageDialog(this,
                                resources.getMessage
                                        ("databaseFileNotFound"),
                                resources.getTitle("fileError"),
                                JOptionPane.ERROR_MESSAGE);
                }
            }
        }
	}

	void SavePdb_actionPerformed() {
        // The change flag is cleared only when checkSaveFormat allows the save.
        if (pdb.checkSaveFormat()) {
			pdb.saveTree();
			fChanged = false;
		}
	}

	void SavePdbAs_actionPerformed() {		
        FileHandler filer = new FileHandler(
                                "pdb", resources.getLabel("databaseFiles"));
        filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int option = filer.showSaveDialog(this);
        File f = filer.getSelectedFile();
        if (option == JFileChooser.APPROVE_OPTION) {
            if (f != null && f.getName() != null) {
                // The new path is stored on the database before saving, so saveTree writes to the
                // chosen file and later plain saves use it too.
                pdb.filename = f.getPath();
                pdb.updateTreeControl();
                pdb.saveTree();
                fChanged = false;
            }
        }
	}

	/**
	 * Add a new configuration to data base
	 */
	void InsertConfig_actionPerformed() {
		pdb.addChild(0, resources.getLabel("newConfigFile"));
		fChanged = true;
	}

	/**
	 * Run ConfigDownloadFrame
	 */
	void DownloadConfigurations_actionPerformed() {
		// A new frame is made each time. If init fails it is disposed and never shown.
		ConfigDownloadFrame frame = new ConfigDownloadFrame(this);
		if (frame.init(pdb)) {
			ImageIcon img = new
				ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
			frame.setIconImage(img.getImage());
			frame.setVisible(true);
		}
		else {
			frame.dispose();
		}
	}

	/**
	 * Run OpPanel Frame
	 */
	void ShowOpPanel_actionPerformed()
	{
		// Application ID 2, the operator panel, through the selected-printer thread.
		new PtrAppThread(this, 2).start();
	}

	/**
	 * Add a new download item to data base
	 */
	void InsertDownload_actionPerformed() {
		pdb.addChild(3, resources.getLabel("newDownloadFile"));
		fChanged = true;
	}

	/**
	 * Insert the paste buffer at the selection
	 */
	void InsertPasteBuffer_actionPerformed() {
		pdb.insertSelection();
		fChanged = true;
	}

	/**
	 * Collapse the tree, showing only the first level
	 */
	void SingleLevel_actionPerformed() {
		// Sets the level flag first; updateTreeViewLevel then applies it to the tree view.
		pdb.singleLevel = true;
		pdb.updateTreeViewLevel();
	}

	/**
	 * Show all treeView levels
	 */
	void AllLevels_actionPerformed() {
		pdb.singleLevel = false;
		pdb.updateTreeViewLevel();
	}


	// #################################################
	// The customize toolbar action
	// #################################################
	//
	//
	private void customToolbar_actionPerformed()
	{
	// Opens the customizer with the current custom index and both toolbar resource names.
	CustomizeToolbarDialog customToolbarDlg =
	new CustomizeToolbarDialog(this, 
	prefs.indexCustomToolbarProductFrame, 
	toolbarPropsAll,
	toolbarPropsDef);
			
	ImageIcon img = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
	customToolbarDlg.setIconImage(img.getImage());
	customToolbarDlg.setVisible(true);
	
	// Applied only when the dialog reports valid. Height and screen position are read before pack
	// changes the frame size.
	if(customToolbarDlg.isValid())
	{
		int paneHeight = getHeight();
		Point frameLoc = getLocationOnScreen();
		
		getContentPane().remove(tb);
		// The chosen custom toolbar becomes the new toolbar, and the new index is saved with the
		// preferences below.
		prefs.indexCustomToolbarProductFrame = customToolbarDlg.getIndexCustomToolbarInPrefs();
		tb = resources.createToolbar((StringBuffer)prefs.customToolbars.elementAt(prefs.indexCustomToolbarProductFrame));
		tb.setBackground(Color.GRAY);
		
		getContentPane().add(tb, BorderLayout.NORTH);
		pack();

	    Dimension screenSize =
	        Toolkit.getDefaultToolkit().getScreenSize();
	    // Width is reset to 775 with the earlier height kept; narrow screens get the full screen
	    // size. For example, a frame 560 high becomes 775x560 at its old location.
	    if (screenSize.width >= 750){
	        setSize(775, paneHeight);
	    }
	    else{
	        setSize(screenSize.width, screenSize.height);
	    }
	    
		setLocation(frameLoc);
		repaint();
		// ////////////////////////////////////////////
		// Write the preferences back
		// ////////////////////////////////////////////
		savePreferences();
		
	} // if 

	} // end customToolbar_actionPerformed()
	

	//********* 

	/**
	 * Called when 'configEdit' object is closed
	 */
	public void closeConfigEdit() {

		// Hidden at once. Disposal and clearing of the field run later on a new thread.
		configEdit.setVisible(false);

		new Thread() {
			public void run() {
				configEdit.dispose();
				configEdit = null;
			}
		}.start();
	}

	  /**
	   * Called when 'upgradeWizard' object is closed
	   */
	  public void closeUpgradeFrame() {
	    // Expects an open upgrade frame. It is called on close and when init fails.
	    upgradeFrame.dispose();
	    upgradeFrame = null;
	  }
	  
	  /**
	   * Called when 'softupgradeWizard' object is closed
	   */
	  public void closeSoftUpgradeFrame() {
	    softupgradeFrame.dispose();
	    softupgradeFrame = null;
	  }


	void configEdit_actionPerformed() {
		
		// The editor is reused while it exists; only the icon and visibility are set again.
		if (configEdit == null)
			configEdit = new PmaCfgFrame(this);

		ImageIcon img = new
			ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
		configEdit.setIconImage(img.getImage());
		configEdit.setVisible(true);
	}

	void debugWin_actionPerformed() {
		
		// Application ID 3, the debug terminal, through the selected-printer thread.
		new PtrAppThread(this, 3).start();
	}


	/**
	 * This method is used to show the PGL viewer
	 */
	void pglviewerWin_actionPerformed() {
	    
	    // Any PGLVIEWER value other than "off" opens a new viewer on each call. The default is
	    // "off", so Ctrl+V does nothing unless the property is set.
	    String exec = System.getProperty("PGLVIEWER", "off");
        
	    if (!exec.equals("off")){
	        new PGLViewer(this);
	    }
	}

	/**
	 * This method is used to show macroEditor frame
	 */
	void macroEditor_actionPerformed() {
		
		// Only a new editor checks the selection. An existing one is simply shown again.
		if (macroEdit == null) {

			// In database mode the selection must be a type 2 node whose printer is a network
			// printer. Its IP address and name are passed to the editor.
			if (prefs.pmProps.useDatabasePrinter) {
				PrinterTree pt = pdb.getSelection();
				if ((pt == null) || (pt.getType() != 2) ||
						(pt.getPrinterProperties().isNetworkPrinter() == false)) {
					JOptionPane.showMessageDialog(this,
							resources.getMessage("selectNetworkPrinter"),
							resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				macroEdit = new MacroEditor(this);
				macroEdit.setPrintProperties(
						pt.getPrinterProperties().getIpAddress(), pt
						.getPrinterProperties().getName());
			} else {

				// Otherwise the print module properties are used. Module type 3 additionally
				// requires a selected type 2 node with access method 6.
				if (prefs.pmProps.type == 3) {
					PrinterTree pt = pdb.getSelection();
					if ((pt == null) || (pt.getType() != 2) || 
							(pt.getPrinterProperties().getAccessMethod() != 6)) {
						JOptionPane.showMessageDialog(this,
								resources.getMessage("usbSelectPrinter"),
								resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE);
						return;
					}
				} // else

				// Set on this path whether or not the module type check applied.
				usbMacroPrinterSelected = true;
				macroEdit = new MacroEditor(this); 
				macroEdit.setPrintProperties(prefs.pmProps);
			}
		}
		// Re-centered on this frame each time it is shown.
		DialogManager.centerToParent(this, macroEdit);
		ImageIcon img = new
			ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
		macroEdit.setIconImage(img.getImage());
		macroEdit.setVisible(true);
	}

	/**
	 * Called when macroEdit dialog is closed
	 */
	public void closeMacroEditor() {
		// Hidden, disposed and cleared, so the next request builds a new editor.
		macroEdit.setVisible(false);
		macroEdit.dispose();
		macroEdit = null;
	}

	/**
	 * Called when cstManager dialog is closed
	 */
	public void closeCstManager() {
		// Same teardown as the macro editor; the next request builds a new manager.
		cstManager.setVisible(false);
		cstManager.dispose();
		cstManager = null;
	}

	void autoRegressionTest_actionPerformed() {
		// Started only when the test class was found at startup. PtrAppThread then uses
		// application ID 12.
		if (autoRegressionApplicationClass != null) {
			// PtrAppThread performs additional checks at this time
			 new PtrAppThread(this, 12).start();
		}
	}

	/**
	 * The 'help/About' splashwindow
	 */
	void about_actionPerformed() {
		// The splash window doubles as the About box.
		new SplashWindow(this, productInfo);
	}

	void helpContents_actionPerformed() {
		HelpSystem.showHelp();
	}

	/**
	 * Preferences dialog
	 */
	void preferences_actionPerformed() {
		// Edits a dialog copy of the preferences. Only a dialog that reports valid replaces the
		// static prefs, and the new preferences are written at once.
		setWait(true);

		ProductPrefDialog prefDlg = new 
			ProductPrefDialog(this, resources.getTitle("preferences"));

		prefDlg.setPref(prefs);

		ImageIcon img = new
			ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
		prefDlg.setIconImage(img.getImage());

		prefDlg.setVisible(true);
		if (prefDlg.isValid()) {
			prefs = prefDlg.getPref();
			savePreferences();
		}

		setWait(false);

	} // preferences_actionPerformed()

	void cfgCapture_actionPerformed()
	{
		// Application ID 4, configuration printing, through the selected-printer thread.
		new PtrAppThread(this, 4).start();	
	}

	void cfgDiff_actionPerformed() {
		// Created and initialized once. Later requests restore it from iconified and bring it to
		// front.
		if (cfgDiffFrame == null) {
			cfgDiffFrame = new PmaConfigDiff(this);
			cfgDiffFrame.init();
		}
		else
			checkIconified(cfgDiffFrame);
	}

	void jobCapture_actionPerformed()
	{
		// Application ID 5, job capture, through the selected-printer thread.
		new PtrAppThread(this, 5).start();
	}

	private void mediaStatistics_actionPerformed() {
	}

	private void profiler_actionPerformed() {
	    // A new profiler window each time.
	    PdbProfiler profiler = new PdbProfiler(this);
	    ImageIcon img = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
	    profiler.setIconImage(img.getImage());
	    profiler.setVisible(true);
	}

	//ODV
	/**
	 * This method opens ODV dialog, for the Barcode Verification start button
	 */
	void odvWin_actionPerformed() {
		//check for closing and clear this if needed
		if(this.odv != null && this.odv.isClosed()) {
			// A window that reports closed is forgotten, so the request below builds a fresh one.
			this.odv = null;
		}
		if (this.odv == null) {
			//open dialogs based on product type
			if (getProductType()==2 || 
				getProductType()==7 || 
				getProductType()==5 || 
				getProductType()==4) {
				// Product types 2, 7, 5 and 4 get the printers list window; all others get the
				// barcode verification frame. A request while a window is open does nothing.
				this.odv = new OdvPrintersFrame(this);
				((OdvPrintersFrame) this.odv).open();
				//if in mini mode, only minimize frame at startup
				if (miniMode == true && isStartUp == true) {
					((OdvPrintersFrame) this.odv).setExtendedState(JFrame.ICONIFIED);
				}
			}
			else {
				this.odv = new BarcodeVerificationFrame(this);
			}
		}
	}//end odvWin_actionPerformed
	
	public boolean checkIconified(Frame frame) {
		boolean iconified = true;

		// Clears only the ICONIFIED bit and keeps the others. For example, MAXIMIZED_BOTH |
		// ICONIFIED = 6 | 1 = 7 becomes 6. Returns whether the frame was iconified, and brings it
		// to front either way.
		int state = frame.getExtendedState();
		if ((state & Frame.ICONIFIED) > 0) {
			state &= ~Frame.ICONIFIED;
			frame.setExtendedState(state);
		} else {
			iconified = false;
		}
		// show the frame if already displayed.
		frame.toFront();

		return iconified;
	}

	public void closeOdv() {
		// Disposes the window if there is one and always clears the field.
		if(this.odv != null) {
			this.odv.dispose();
		}
		this.odv = null;
	}

	//speed key recording window
	void speedWin_actionPerformed() {
			// Application ID 9, speed keys, through the selected-printer thread.
			new PtrAppThread(this, 9).start();	
	}
	//odv quality window
	void odvqualityWin_actionPerformed() {
			// Application ID 10, the quality wizard, through the selected-printer thread.
			new PtrAppThread(this, 10).start();	
	}

	/**
	 * Shows the list of developers.
	 */
	public void creators_actionPerformed() {
		// Reached through the "creators" key and on every third "about" action.
		StringBuffer msg = new StringBuffer();

		  msg.append("Written By:\n");
		  msg.append("J. Doe\n");
		  msg.append("K. Lane\n");
		  msg.append("P. Mora\n");
		  msg.append("T. Ellis\n");
		  msg.append("B. Quinn\n");
		  msg.append("L. Park\n");
		  msg.append("C. Reyes\n");
		  msg.append("E. Ivo Marsh\n");
		  msg.append("G. Holt\n");
		  msg.append("N. Vale\n");
		  msg.append("R. Frost\n");
		  msg.append("W. Tate"); 

		JOptionPane.showMessageDialog(this,
				msg.toString(),
				"Developers of PNE",
		        JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Requests a status update for all active printers or for the selected ones.
	 * @param all true for all printers in the database, false for the selection
	 * @param timeoutValue time to wait for the update
	 * @return the result of the SNMP poller's status update
	 */
	public boolean UpdateStatus_actionPerformed(final boolean all, final long timeoutValue) {
	    // With all set, every printer under the root is polled; otherwise only the selected type 2
	    // nodes. Inactive nodes are skipped, and the remaining IP address strings, possibly none,
	    // go to the poller. The toolbar key passes false and a timeout of 0.
	    Vector addresses = new Vector();
    	Enumeration statNodes = 
    		all ? 	(pdb.findPrinters(pdb.getRoot())) : 
    				(pdb.getSelections(2)).elements();
    	PrinterTree 	printerNode;
    	String		ipAddr;

        while (statNodes.hasMoreElements()) {
    	    printerNode = (PrinterTree)statNodes.nextElement();

			if (!printerNode.isActive())
				continue;
			
	    	// get the IP from the property object
	    	ipAddr = printerNode.getPrinterProperties().getIpAddress();
	    	addresses.addElement(ipAddr);
        }
        
       // Relies on startDaemons having created the poller.
       return snmpPollerDaemon.updateStatus(addresses, timeoutValue);
	}

	/**
	 * Locates printers if discovery is enabled.
	 */
	void locator_actionPerformed() {
		  // Discovery must be enabled in the poller; otherwise a warning with no parent frame is
		  // shown.
		  if (snmpPollerDaemon.isDiscoveryEnabled())
		      snmpPollerDaemon.locatePrinters();
		  else
		      JOptionPane.showMessageDialog(
		      null,
		      resources.getMessage("stoppedDiscovery"),
		      resources.getTitle("discoveryWarning"),
		      JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Creates a SnmpWalkFrame and if a printer is selected the IP address is
	 * sent to it
	 */
	void snmpWalkWin_actionPerformed() {
		// With no printer selected the walk window opens with an empty address.
		String ip = "";
		if (pdb.mustBePrinterSelection(this))
			ip = pdb.getSelection().getPrinterProperties()
					.getIpAddress();

		new SnmpWalkFrame(this, ip);
	}

	/**
	 * Opens the status properties frame
	 */
	void statusFrame_actionPerformed() {
		// The frame is initialized and the field cleared again at once, so it is never held
		// between calls.
		statusFrame = new StatusFrame(this);
		statusFrame.init();
		statusFrame = null;
	}

	void upgradeWizard_actionPerformed() {
	    
		// Only one wizard at a time. A failed init disposes it and resets the field through
		// closeUpgradeFrame.
		if(upgradeFrame == null) {
		    upgradeFrame = new UpgradeFrame(this, pdb);
			
		    if (!upgradeFrame.init())
		        closeUpgradeFrame();
		}
	}

	  void softupgradeWizard_actionPerformed() {
	    
	    // Same single-instance rule as the upgrade wizard, through closeSoftUpgradeFrame.
	    if (softupgradeFrame == null) {
	      softupgradeFrame = new SoftUpgradeFrame(this, pdb);
	      
	      if (!softupgradeFrame.init())
	        closeSoftUpgradeFrame();
	    }
	  }

	void aboutUpgrade_actionPerformed() {
		JOptionPane.showMessageDialog(null,
			    "This page details this software's upgrade policy.\n\n"+
			    "Updates vs. Upgrades\n\n"+
			    "Updates are maintenance releases that contains software bug fixes and \n"+
			    "often include small functional enhancements.  Updates or maintenance \n"+
			    "releases are identified by minor version number changes.  For example, a \n"+
			    "maintenance release from version 1.0 would be 1.01 or 1.1.  Maintenance \n"+
			    "releases are available free of charge and will continue to be made available \n"+
			    "to keep your printers operating at their current level of features.\n\n"+
			    "Upgrades are major releases supporting significant new product features. \n"+
			    "Major releases are identified by a major version number change (an increment \n"+
			    "in the integer portion of the version number).  For example, a major update \n"+
			    "release from version 1.0 would be 2.0.  These feature enhancements will often \n"+
			    "require a premium if desired to be installed on earlier printer models.\n"+
			    " Please contact your dealer for prices. \n\n"+
			    "This utility helps identify existing printers available for feature upgrading \n"+
			    "and facilitates the upgrade process.", "Software Upgrade Policy",
			    JOptionPane.INFORMATION_MESSAGE);
	}
	
	

	void helpPDF_actionPerformed() {
		
		/*
		 * This method is used to show dialog that tells user they will be connecting to the web to view the user manual
		 */
		String url = resources.getMessage("userURL");

		// The address comes from the resources and is shown in the confirmation text before
		// anything is launched.
		String msg = (resources.getMessage("userManual"))+
					 url +
			         "\n\n" + 	(resources.getMessage("userManual2"))
			         	;
		int result = JOptionPane.showConfirmDialog(this, msg,
				resources.getTitle("userManual"), 
				JOptionPane.YES_NO_OPTION);
		
		if(result == JOptionPane.YES_OPTION){
			// Chooses the launcher by OS name. Windows uses the rundll32 URL handler, macOS uses
			// open, and names containing "nix" or "nux" use a shell chain. Any other OS launches
			// nothing.
			String os = (System.getProperty("os.name")).toLowerCase();
			Runtime rt = Runtime.getRuntime();
			try{
			    if (os.indexOf("win") >=0) {
			        String cmd = "rundll32 url.dll,FileProtocolHandler " + url;
			        rt.exec( cmd );  
			    } else if (os.indexOf("mac") >=0) {
			        rt.exec( "open " + url);
			    } else if (os.indexOf("nix") >=0 || os.indexOf("nux") >=0) {
			        // try each browser in turn until one starts
                String[] browsers = {
                    "firefox", "chromium", "mozilla", "epiphany", "opera", "konqueror",
                    "netscape", "elinks", "links", "lynx" };
        
                    // Builds, for example, firefox "url" || chromium "url" || …, which sh -c runs
                    // so each browser is tried only if the one before it fails.
                    StringBuffer cmd = new StringBuffer();
                    for (int i = 0; i < browsers.length; i++)
                        cmd.append( (i == 0  ? "" : " || " ) + browsers[i] +" \"" + url + "\" ");
        
                    rt.exec(new String[] { "sh", "-c", cmd.toString() });
			    }

			}catch (Exception e) {
			    System.out.println( "Unable to call browser:" + e.toString() );
			}
		}
		
	}


	void aboutSoftUpgrade_actionPerformed() {
		JOptionPane.showMessageDialog(null,
			    "This page details this software's upgrade policy.\n\n"+
			    "This utility helps identify existing printers \n"+
			    "available on the network for feature upgrading \n"+
			    "and will facilitate the upgrade process.  Upgrades \n"+
			    "are major releases supporting significant new \n"+
			    "product features.  These feature enhancements may \n"+
			    "require hardware updates as well to be installed \n"+
			    "on earlier printer models.", "Software Upgrade Policy",
			    JOptionPane.INFORMATION_MESSAGE);		
	}

	/**
	 * This thread enables the RPM on the selected printer
	 */
	void enableRPM_actionPerformed() {

		// Runs on its own thread. It asks about root privileges first, and only a YES (0) with a
		// printer selected starts the enable tool on that printer's properties.
		Thread enableThread = new Thread() {

			PrinterProperties pp;

			public void run() {

				Integer result =  JOptionPane.showConfirmDialog(null, resources.getMessage("checkRootPriv"),
						resources.getTitle("enableRPM"), JOptionPane.YES_NO_OPTION);
				if(result == 0){
					
					if (pdb.mustBePrinterSelection(productFrame)) {
						pp = 
							pdb.getSelection().getPrinterProperties();
						EnableRemotePtrMgmt enableRPM = new EnableRemotePtrMgmt(productFrame, pp); 
						enableRPM.init();		
					}
				}


			}
		};
		enableThread.start();
	}


	/**
	 * Opens a new IP Assignment tool
	 */
	void assignIpWin_actionPerformed() {
	    	    
		// A new assignment window on each call.
		new IpAssignFrame(this);   		
	}


	void wirelessProps_actionPerformed() {

		// Needs a selected printer and passes its properties to the dialog.
		if (pdb.mustBePrinterSelection(this)) {
			PrinterProperties pp = pdb.getSelection()
					.getPrinterProperties();

			WirelessPropsDialog wpd = new WirelessPropsDialog(pdb, pp,
					"Wireless Properties");
			wpd.init();

			ImageIcon img = new
				ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
			wpd.setIconImage(img.getImage());

			wpd.setVisible(true);
		}
	}


	void wirelessBatchWin_actionPerformed() {

		// Operates on the whole database; no selection is needed.
		WirelessPropertiesDialog wpd = new WirelessPropertiesDialog(pdb);
		wpd.init();
	}


	void cstManager_actionPerformed() {
		// The wait cursor is set only while building a new manager but is always cleared.
		if (cstManager == null) {
			setWait(true);
			cstManager = new PdbCstManager(this, productInfo);
		}

		ImageIcon img = new
			ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
		cstManager.setIconImage(img.getImage());
		cstManager.setVisible(true);
		setWait(false);
	}


	void gpioManager_actionPerformed() {
		// Same pattern as the CST manager: built once, then shown again.
		if (gpioConfigManager == null) {
			setWait(true);
			gpioConfigManager = new PdbGpioManager(this, productInfo);
		}

		ImageIcon img = new
			ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
		gpioConfigManager.setIconImage(img.getImage());
		gpioConfigManager.setVisible(true);
		setWait(false);
	}


	void updatePrinterPassword_actionPerformed() {
		// ID 6 never reaches openApplication; PtrAppThread sends it to setPassword.
		new PtrAppThread(this, 6).start();
	}
	
	/**
	 * This thread locks/unlocks menus on the printer.
	 */
	void ptrPanelKeyLock_actionPerformed() {
		// ID 11 never reaches openApplication; PtrAppThread sends it to menusLock.
		new PtrAppThread(this, 11).start();
	}

	void rebootPrinter_actionPerformed() {

		// The selection is checked on the calling thread; the reboot itself runs on a new thread.
		if (!pdb.mustBePrinterSelection(this))
			return;

		Thread rebootMe = new Thread() {
			public void run() {
				rebootPrinter();
			}
		};
		rebootMe.start();
	}

	/**
	 * Process an Frame close
	 */
	protected void processWindowEvent(WindowEvent e) {
		// Closing goes through Exit_actionPerformed, and the superclass never sees that event, so
		// a cancelled exit leaves the window open instead of hidden.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			Exit_actionPerformed();
		} else
			super.processWindowEvent(e);
	}

	//******** End Action handling methods ********//

	//******** Application Launch Methods ********//


	public boolean setPassword(Printer printer) {
		boolean success = false;

		// Dlg box to get the password info
		// which then does a protocol xaction to change
		// the passwd
		DefaultPrinterObserver printerObserver = 
			new DefaultPrinterObserver(printer);

		// No connection, an invalid dialog or a cancel all count as success, so the error dialog
		// appears only when setPassword itself fails.
		if (printerObserver.waitUntilConnected()) {
			PasswordDialog passwordDialog = new PasswordDialog(this);
			ImageIcon img = new
				ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
			passwordDialog.setIconImage(img.getImage());
			passwordDialog.setVisible(true);

			if (passwordDialog.isValid()) {
				if (passwordDialog.getCancelRequested())
					success = true; // act as if it succeeded
				else if (passwordDialog.getDeleteRequested()) {
					// Delete clears the password by passing null.
					success = printer.setPassword(null);
				}
				else {
					String pw = passwordDialog.getPassword();
					// The entered password is adjusted by the printer properties with the
					// supervisor choice before it is sent.
					pw = printer.getPrinterProperties().adjustPassword(pw, passwordDialog.isSupervisorChecked());
					
					success = printer.setPassword(pw);
				} // else
			}
			else
				success = true; // act as if it succeeded

			passwordDialog.dispose();
		} // end if
		else
			success = true; // act as if it succeeded

		// Disconnects on every path, connected or not.
		printerObserver.disconnect();

		if (!success)
			JOptionPane.showMessageDialog(this,
				resources.getMessage("couldNotChangePassword"),
				resources.getTitle("couldNotChangePassword"),
				JOptionPane.ERROR_MESSAGE);

		return success;
	} // setPassword()



	  
	/**
	 * This lets the user lock or unlock the printer menus.
	 * Not all printers support this capability.
	 */
	public void menusLock ( Printer printer ) {
	    DefaultPrinterObserver printerObserver = 
	         new DefaultPrinterObserver(printer);

	    // Nothing happens, and no disconnect is made, if the connection is never made.
	    if (printerObserver.waitUntilConnected()) {
	    	// can this printer do this stuff?
	    	if(printer.checkPrinterAttribute("MENULOCK")){
	    		//get the lock/unlock response here
	    		String response = (String)JOptionPane.showInputDialog(
	    								this,
	    								resources.getMessage("changeMenusLock"), 
	    								resources.getTitle("menusLock"),
	    								JOptionPane.QUESTION_MESSAGE, null, 
	    								new Object[]{"Lock menus","Unlock menus"}, "Lock menus");
	    		// if the request is valid
	    		if(response != null){
	    			// if the response is lock the menus, then lock
	    			if (response.equals("Lock menus")){
	    				// Cancelling the choice gives null and changes nothing; any other answer
	    				// than "Lock menus" unlocks.
	    				printer.setMenusLock(true);
	    			}
	    			// else unlock
	    			else{
	    				printer.setMenusLock(false);
	    			}
	    		}
	    	}
	    	// menus lock not supported if this code is reached
	    	else{
	    		JOptionPane.showMessageDialog(this,
	    				resources.getMessage("menuLockingUnsupported"),
	    				resources.getTitle("optionNotSupported"),
	    				JOptionPane.ERROR_MESSAGE);
	    	}
			printerObserver.disconnect();
	    }
	} // menusLock

	/**
	 * Shows the status and error messages received from an observed printer.
	 */
	private void processPrinterMessage(Printer printer, PrinterObservable.Message message) {
	    PrinterProperties props = printer.getPrinterProperties();
		String onString = " " + (resources.getLabel("on")) + " ";

	    // Message IDs select the table and the display. 0–8 are status shown only when the
	    // printer's modem properties allow it. 30–53 and 57 go to the log as errors. 54–56 also
	    // reach the status bar. 58 and 61–66 are fatal. IDs not listed are ignored.
	    switch (message.id) {
	        case 0:
	        case 1:
	        case 2:
	        case 3:
	        case 4:
	        case 5:
	        case 6:
	        case 7:
	        case 8:
	            // Show these according to the preference
	            if ( props.getModemProps().getShowStatus() ) {
	                String addOn = " ";
	                // The add-on text, when present, sits between single spaces. For example,
	                // "50%" gives prefix + " 50% " + suffix, and an empty one gives prefix + " " +
	                // suffix.
	                if (message.addOnText.length() > 0)
	                    addOn += message.addOnText + " ";
	                showStatus(
	                    (onString + props.getName()),
	                    new String [] { PmaSessionMsgTxt.statusMsg[message.id][0] + addOn +
	                                        PmaSessionMsgTxt.statusMsg[message.id][1] },
	                            true, false, message.showTime);
	            }
	            break;
	        
	        case 9:
	        case 10:
	        case 12:
	        case 14:
	        case 15:
	        case 16:
	        case 21:
	            // These IDs always show, with the add-on between spaces even when it is empty.
	            showStatus(
	                (onString + props.getName()),
	                new String [] { PmaSessionMsgTxt.statusMsg[message.id][0]  + " " + message.addOnText + " " +
	                                PmaSessionMsgTxt.statusMsg[message.id][1] },
	                        true, false, message.showTime);
	            break;
	        case 11:
	            // Connected notice, cleared after 4 seconds.
	            showStatus((onString + props.getName()), new String [] {resources.getLabel("connected")}, true, false, 4);
	            break;
	        case 17: {
	            // Two-line message. The log gets both lines, the status bar only the first, and it
	            // clears after 4 seconds.
	            String slowReboot[] = resources.getArray("slowReboot");
	            showStatus((onString + props.getName()), 
	                       new String [] {slowReboot[0], slowReboot[1]},
	                       true, false, 4);
	        }
	        break;
	        case 18: {
	            String fastReboot[] = resources.getArray("fastReboot");
	            showStatus((onString + props.getName()), 
	                       new String [] {fastReboot[0], fastReboot[1]},
	                       true, false, 4);
	        }
	        break;
	        case 20: {
	            // Shown only when the global preferences allow security messages.
	            if (getGlobalPrefs().showSecurityMsg)
	                showStatus(
	                    (onString + props.getName()), 
	                    new String [] {PmaSessionMsgTxt.statusMsg[message.id][0] + " " + message.addOnText,
	                    			   PmaSessionMsgTxt.statusMsg[message.id][1]},
	                            true, false, message.showTime);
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
	            // Errors are indexed from 30, so ID 57 uses errorMsg[27]. They are logged but not
	            // put on the status bar, yet showStatus still sets the error state, which blocks
	            // timed status text.
	            showStatus( (onString + props.getName()), PmaSessionMsgTxt.errorMsg[message.id - 30], false, true, 0);
	            break;
	        case 37: {
	            // ID 37 uses the same table but only when security messages are enabled.
	            if (getGlobalPrefs().showSecurityMsg)
	                showStatus(
	                    (onString + props.getName()),
	                    PmaSessionMsgTxt.errorMsg[message.id - 30],
	                            false, true, 0);
	        }
	        break;
	        case 54: {
	            showStatus(
	                (onString + props.getName()), 
	                resources.getArray("securityViolation"),
	                        true, true, 0);
	        }
	        break;
	        case 55: {
	            showStatus(
	                (onString + props.getName()), 
	                resources.getArray("printerSoftwareTooOld"),
	                        true, true, 0);
	        }
	        break;
	        case 56: {
	            showStatus(
	                (onString + props.getName()), 
	                resources.getArray("managerSoftwareTooOld"),
	                        true, true, 0);
	        }
	        break;
	        case 58:
	        case 61:
	        case 62:
	        case 63:
	        case 64:
	        case 65:
	        case 66:
	            // Fatal messages are indexed from 58, so 58 uses fatalErrorMsg[0] and 66 uses
	            // fatalErrorMsg[8].
	            showStatus( (onString + props.getName()), PmaSessionMsgTxt.fatalErrorMsg[message.id - 58],
	                    		false, true, 0);
	            break;

            default:
	            break;
	    }
	}

	/**
	 * Receives the messages of the observed printers
	 */
	public void update (Observable o, Object arg) {
		// Observer callback. Only Message objects from a Printer are handled; everything else is
		// ignored.
		if (o instanceof Printer 
		&& arg instanceof PrinterObservable.Message) {
	        processPrinterMessage((Printer)o, (PrinterObservable.Message)arg);
		}
	}

	//********* Utility Classes ********//

	/**
	 * Base class for Menu/Toolbar Actions
	 */
	class PpmAction extends AbstractAction {
		ProductFrame parentFrame;

		public PpmAction(ProductFrame f, String text) {
			super(text);
			parentFrame = f;
		}

		public void actionPerformed(ActionEvent e) {

			// Dispatches on the NAME set at construction. Several names share a handler:
			// gpiomanager and advgpiomanager, odvquality and obvquality, autoid, bvfy and
			// epcdsetup, nicsetup and alertsetup, and help and about. Unknown names are printed.
			String act = getValue(Action.NAME).toString();
			if (act.equals("demotutor")) {
				try {
				    // Launches an external executable found through the process path; failure
				    // prints a message only.
				    Runtime.getRuntime().exec("demo32.exe");
				} 
				catch (IOException ioe) {
				    System.out.println("IO Exception");
				}
			} // if
			else if (act.equals("new"))
				NewPdb_actionPerformed();
			else if (act.equals("open"))
				OpenPdb_actionPerformed();
			else if (act.equals("save"))
				SavePdb_actionPerformed();
			else if (act.equals("saveas"))
				SavePdbAs_actionPerformed();
			else if (act.equals("prefs"))
				preferences_actionPerformed();
			else if (act.equals("exit"))
				Exit_actionPerformed();
			else if (act.equals("newfdr"))
				InsertFolder_actionPerformed();
			else if (act.equals("newptr"))
				InsertPrinter_actionPerformed();
			else if (act.equals("newcfg"))
				InsertConfig_actionPerformed();
			else if (act.equals("newdnld"))
				InsertDownload_actionPerformed();
			else if (act.equals("seledit"))
		        pdb.editSelection();
			else if (act.equals("exclude"))
				ToggleActive_actionPerformed();
			else if (act.equals("cut"))
				CutItem_actionPerformed();
			else if (act.equals("copy"))
				CopyItem_actionPerformed();
			else if (act.equals("append"))
				PasteItem_actionPerformed();
			else if (act.equals("inspaste"))
				InsertPasteBuffer_actionPerformed();
			else if (act.equals("delete"))
				DeleteItem_actionPerformed();
			else if (act.equals("statupdate"))
				UpdateStatus_actionPerformed(false, 0);
			else if (act.equals("collapse"))
				SingleLevel_actionPerformed();
			else if (act.equals("expand"))
				AllLevels_actionPerformed();
			else if (act.equals("oppanel"))
				ShowOpPanel_actionPerformed();
			else if (act.equals("infocap"))
				cfgCapture_actionPerformed();
			else if (act.equals("cfgedit"))
				configEdit_actionPerformed();
			else if (act.equals("cfgdnld"))
				DownloadConfigurations_actionPerformed();
			else if (act.equals("flashdnld"))
				UpgradePrinters_actionPerformed();
			else if (act.equals("filemanager"))
				fileManager_actionPerformed();
			else if (act.equals("cstmanager"))
				cstManager_actionPerformed();
		    else if (act.equals("gpiomanager") || act.equals("advgpiomanager"))
		        gpioManager_actionPerformed();				
			else if (act.equals("jobcap"))
				jobCapture_actionPerformed();
			else if (act.equals("profiler"))
				profiler_actionPerformed();
			else if (act.equals("mediastat"))
				mediaStatistics_actionPerformed();
			else if (act.equals("reboot"))
				rebootPrinter_actionPerformed();
			else if (act.equals("setpassword"))
				updatePrinterPassword_actionPerformed();
			else if (act.equals("macro"))
				macroEditor_actionPerformed();
			else if (act.equals("about")){
				// On every third "about", the creators list appears first and the counter
				// restarts; the splash opens each time.
				aboutCounter++;
				if(aboutCounter == 3){
					creators_actionPerformed();
					aboutCounter = 0;
				}
				about_actionPerformed();
			}else if (act.equals("helpContents"))
				helpContents_actionPerformed();
			else if (act.equals("helpPDF"))
				helpPDF_actionPerformed();
			
  			else if (act.equals("help"))
  				about_actionPerformed();
			else if (act.equals("autoid"))
				odvWin_actionPerformed();
			else if (act.equals("bvfy"))
				odvWin_actionPerformed();
			else if (act.equals("epcdsetup"))
				odvWin_actionPerformed();
			else if (act.equals("snmpbrowse"))
				snmpWalkWin_actionPerformed();
			else if (act.equals("upgradewizard"))
				upgradeWizard_actionPerformed();
			else if (act.equals("aboutupgrade"))
				aboutUpgrade_actionPerformed();
			else if (act.equals("softupgradewizard"))
				softupgradeWizard_actionPerformed();
			else if (act.equals("aboutsoftupgrade"))
				aboutSoftUpgrade_actionPerformed();
			else if (act.equals("statusproperties"))
				statusFrame_actionPerformed();
			else if (act.equals("assignip"))
				assignIpWin_actionPerformed();
			else if (act.equals("wirelessprops"))
				wirelessProps_actionPerformed();
			else if (act.equals("wirelessbatch"))
				wirelessBatchWin_actionPerformed();
			else if (act.equals("angledLines") || act.equals("horizLines") || act.equals("noLines"))
				styleMenu_actionPerformed(act);
			else if (act.equals("toolbar"))
				customToolbar_actionPerformed();
			else if (act.equals("speed"))
				speedWin_actionPerformed();
			else if (act.equals("odvquality") || act.equals("obvquality"))
				odvqualityWin_actionPerformed();
			else if (act.equals("locate"))
				locator_actionPerformed();
			else if (act.equals("nicsetup") || act.equals("alertsetup"))
				psSetupWin_actionPerformed();			
			else if (act.equals("ptrpanellock"))
				ptrPanelKeyLock_actionPerformed();
			else if (act.equals("creators"))
				creators_actionPerformed();
			else if (act.equals("enablerpm"))
				enableRPM_actionPerformed();
			else if (act.equals("epcduHelp"))
				help_actionPerformed();
			else if (act.equals("cfgdiff"))
				cfgDiff_actionPerformed();    
			else if (act.equals("choose_font"))
				chooseFont_actionPerformed();			
			else if (act.equals("rfidprofile"))
			    rfidprofile_actionPerformed();
			else if (act.equals("mqttsetup"))
				mqttsetup_actionPerformed();
			else
				System.out.println("No action defined yet for " + act);
		}
	}
	
	private void help_actionPerformed() {
		// Builds and initializes the help viewer, then sets its last page.
		PmaHelpViewer epcduViewer = new PmaHelpViewer(this, "EPC Data Utility Help", "duHelp");
		epcduViewer.init();
		epcduViewer.setLastPage(8);
	}
	
	private void rfidprofile_actionPerformed() {
	  // With no selection, or no printer properties on the selection, the profile opens offline.
	  if(pdb.getSelection() != null && pdb.getSelection().getPrinterProperties() != null){
	    // With a printer selected, application ID 13 opens the profile for it through
	    // PtrAppThread.
	    new PtrAppThread(this, 13).start();
	  }
	  else{
	      // no printer selected, open the profile offline
	      offlineProfile = new RfidProfile(this);
	      offlineProfile.initOffline();
	  }
	}
	
	
	private void mqttsetup_actionPerformed() {
		  // The first request only constructs the frame; later requests call setVisible(true) on
		  // it.
		  if(mqtt == null){
		    mqtt = new MqttSetupFrame(this);
		  }
		  else{
		      mqtt.setVisible(true);
		  }
		}

	
	
	
	void chooseFont_actionPerformed(){
		// Applies the chosen family and parsed size to the tree. prefs change only in memory and
		// reach disk at the next savePreferences, on exit, from the preferences dialog or after a
		// toolbar change.
		if (pdb!=null) {
			pdb.setTreeFontProperties((String)fontBox.getSelectedItem(), Integer.parseInt((String) fontSizeBox.getSelectedItem()));
			// do not store the selection while the font boxes are being initialized
			if (!isInitFonts) {
				prefs.fontSelection = (String) fontBox.getSelectedItem();
				prefs.fontSize = Integer.parseInt((String) fontSizeBox.getSelectedItem());
			}
		}
	}

	/**
	 * action handling for style menu of database tree
	 */
	void styleMenu_actionPerformed(String selectedMenu) {

		// Sets the JTree.lineStyle client property, which the Metal look and feel reads. Any key
		// other than the two line styles gives "None", and treeDidChange redraws the tree.
		if (selectedMenu.equals("angledLines")) {
			pdb.treeControl.putClientProperty("JTree.lineStyle", "Angled");
		}
		else if (selectedMenu.equals("horizLines")) {
			pdb.treeControl.putClientProperty("JTree.lineStyle", "Horizontal");
		}
		else {
			pdb.treeControl.putClientProperty("JTree.lineStyle", "None");
		}
		pdb.treeControl.treeDidChange();
	}

	private PrinterApplication getDebugTerminal(Printer printer) {
		PrinterApplication	debugger = null;

		// Continue is option 0, which equals YES_OPTION, and Cancel is option 1, which equals
		// NO_OPTION; Cancel is the default. Closing the dialog returns -1 and falls to the default
		// case. Both non-continue cases return null.
		int result = JOptionPane.showOptionDialog(this, 
				resources.getMessage("debuggerWarning"),
				(resources.getTitle("warning")),
				(JOptionPane.DEFAULT_OPTION), (JOptionPane.WARNING_MESSAGE), null, 
				new Object[] { (resources.getLabel("continue")), (resources.getLabel("cancel")) }, 
				(resources.getLabel("cancel")));
		switch (result) {
			case (JOptionPane.YES_OPTION):
                // With EXT_DBG unset ("disabled"), a built-in terminal is used; any other value
                // goes to the external debugger as its port.
                String ext_dbg_port = System.getProperty("EXT_DBG", "disabled");
				if (ext_dbg_port.equals("disabled"))
				    debugger = new PmaDebugTerm(this, printer);
				else
				    debugger = new PmaExternalDebugger(this, printer, ext_dbg_port);
				
			    // The debugger is registered to receive the printer's messages.
			    printer.addObserver(debugger);
				break;

			case (JOptionPane.NO_OPTION):
				break;

			default:
				break;
		}
		return(debugger);
	} 


	
	/**
	 * Opens the requested application for a particular printer, or
	 * shows it again if it is already running.
	 */
	public PrinterApplication 
	openApplication
					(PdbPrinter printer,
					 int 		applicationID,
					 boolean 	waitForConnection,
					 boolean	show) {

		// Each printer caches its applications by ID. A cached one is de-iconified, or shown when
		// show is set and it is initialized, and is returned without waiting for a connection.
		PrinterApplication	application		= printer.getApplication(applicationID);
    	
		if(application != null){
			if(application.getState() == Frame.ICONIFIED) {
				application.setState(Frame.NORMAL);
				
			}else if(show && application.isInitialized()) {
				ImageIcon img = new
					ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
				application.setIconImage(img.getImage());
				application.setVisible(true);
			}
			
			return(application);
		}

		// IDs handled here: 0, which reboots and returns null, 2, 3, 4, 5, 9, 10, 12 and 13. Any
		// other ID returns null.
		switch (applicationID) {
			case 0:
				rebootPrinter();
				break;

			case 2:
				application = new OpPanel(this, printer, show);
				break;

			case 3:
				application = getDebugTerminal(printer);
				break;

			case 4:
				application = new PmaConfigPrint(this, printer);
				break;
				
			case 5:
				application = new PmaJobCapture(this, printer);
				break;

			case 9:
				application = new SpeedKeysFrame(this,printer);
				break;
			case 10:
				application = new ODVQualityWizard(this, printer, show);
				break;
			case 12:
                // Built by reflection with newInstance, which needs a public no-argument
                // constructor. Instantiation errors leave application null, and the setup below
                // then wires the parent, printer and title.
                try {
                    if (autoRegressionApplicationClass != null)
                        application = (PrinterApplication) (autoRegressionApplicationClass).newInstance();
                }
                catch (InstantiationException |
                       IllegalAccessException   e) {
                }
                if (application != null) {
                    application.setParent(this);
                    application.setShowOnInit(true);
                    application.setPrinter(printer);
                    application.setTitle("Auto Regression Test [" + printer.getName() + "]");
                }
                break;
            case 13:
                application = new RfidProfile(this, printer);
                break;
			default:
				break;
		} // switch

		if (application != null) {
			// Each new application observes its printer. When waitForConnection is set and the
			// connection fails, null is returned.
			printer.addObserver(application);

			if (waitForConnection
					&& !application.waitUntilConnected()) {
				// the connection failed
				application = null;
			}
		} // if(application!= null)

		return(application);
	} // openApplication()

	/**
	 * Runs a printer tool on its own thread, so the wait loop and the connection below do not
	 * block the caller.
	 */
	class PtrAppThread extends Thread {
		protected ProductFrame parent;
		protected int appType;

		public PtrAppThread(ProductFrame parent, int appType) {
			this.parent = parent;
			this.appType = appType;
		}

		public void run() {
			setWait(true);

			if (pdb.mustBePrinterSelection(parent)) {
				PdbPrinter printer = pdb.mustAttachPrinterSelection();

				if (printer != null) { 
				    // An unavailable printer ends the thread early, restoring the cursor first.
				    if(! printer.isAvailable(parent)){
					    setWait(false);
						return;
				    }

				    // Polls every 100 ms, with no time limit, until any close or connect already
				    // in progress has finished.
				    while(printer.isClosing() || printer.isConnecting())
				    {
				         PpmUtils.pause(100);
				    }

					// Starts a connection if needed, using the lease time from the preferences.
					if (!printer.isConnected()) {
						printer.setLeaseTime(prefs.leaseTime);
						new PtrAttachMessage(parent, (resources.getTitle("connecting") + " [" +
								printer.getName() + "]"), resources.getMessage("connecting"), printer);
					}

					// IDs 6 and 11 have their own handlers; every other ID opens through
					// openApplication with show set and without waiting for the connection.
					if (appType == 6)
						setPassword(printer);
					else if(appType == 11)
						menusLock(printer);
					else
						openApplication(printer, appType, false, true);
				}
				// Clears the status bar after the tool has been opened.
				statusBar.setText(" ");
			}
			setWait(false);
		}
	} // class PtrAppThread
	
}// end class ProductFrame
