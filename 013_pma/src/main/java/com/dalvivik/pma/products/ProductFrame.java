/*
 * Builds the main window of a printer management tool: a tree of printers and files held by a
 * shared PrinterDataBase, a log pane, a status bar with an SNMP activity light, and menus and a
 * toolbar built from resources. The constructor runs in a fixed order: optional migration of data
 * files, extra system properties, output redirection, resources, preferences and database, the UI,
 * then the background servers. Each menu command is a PpmAction whose command string is dispatched
 * to an *_actionPerformed method. Printer tools run on PtrAppThread, which attaches the selected
 * printer and then opens or reuses a per-printer application. Printer events arrive through update
 * and become log and status text via showStatus.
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
import com.dalvivik.pma.components.PasswordDialog;
import com.dalvivik.pma.components.PmaConfigPrint;
import com.dalvivik.pma.components.PmaDebugTerm;
import com.dalvivik.pma.components.PmaExternalDebugger;
import com.dalvivik.pma.components.PmaJobCapture;
import com.dalvivik.pma.components.PpmHttpServer;
import com.dalvivik.pma.components.PpmXmlServer;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.PrinterApplication;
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
import javax.swing.ActionMap;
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
 * Registered as an Observer of printers; update forwards their Message objects to
 * processPrinterMessage.
 */
public class ProductFrame
extends JFrame
implements PrinterCommConstants,PrinterTreeConstants,Observer
{
    /**
     * Set to the most recently constructed frame at the very start of the constructor; the thread
     * in enableRPM_actionPerformed uses it as the dialog parent.
     */
    public static ProductFrame productFrame;
    /**
     * Base folder for data files, taken from the PM_HOME system property or else the working
     * directory; the properties file, the migration marker and the default preferences path are
     * all resolved against it.
     */
    public static String ppmHome;
    /**
     * Shared source of labels, messages, icons, actions, menus and toolbars; created early in the
     * constructor when the migration dialogs need it, then replaced by a fresh instance once the
     * properties are loaded.
     */
    public static ResourceHandler resources = null;
    Hashtable commands = new Hashtable();
    /**
     * The PMA versions this PMA is compatible with.
     */
    public static final int[] PMA_COMPATIBLE_VERSIONS = { 2, 3, 4, 5, 6 };

    // Timer count variable
    private static int timerCount = 0;
    // ODV capture check
    private static int JobCountLimitCheck = 0;

    // the system out is sent to a file
    private PrintStream systemOut = null;
    // Marks that no custom toolbar is defined, so the default toolbar is used.
    public static final int NO_CUSTOM_TOOLBAR_DEFINED = 99999;

    // Daemon threads
    public PpmXmlServer xmlServerDaemon = null;
    /**
     * Background servers started once by startDaemons; snmpPollerDaemon is static so
     * getStatMonProps can reach it, and it is created even when trap reception is off.
     */
    protected PpmHttpServer httpServerDaemon = null;
    public static SnmpPoller snmpPollerDaemon = null;
    /**
     * Dirty flag for the database tree: each edit command sets it, and saving or answering No in
     * checkSave clears it.
     */
    protected boolean fChanged = false;
    /**
     * Current preferences, read from a gzip-compressed serialized file at prefFileName;
     * preferences_actionPerformed replaces the whole object and savePreferences writes it back.
     */
    public static ProductPreferences prefs = null;
    /**
     * OEM ids taken from the product version info; the first element is the active id returned by
     * getOEMCfgID.
     */
    protected Vector allowedID;
    /**
     * Active OEM id; jbInit uses ids 1 and 5 to choose menus, toolbars, font controls and the name
     * of the ODV quality command.
     */
    public static int OEMCfgID = 0;
    protected String applicationTitle;
    protected String prefFileName;
    /**
     * Shared printer database and its tree control; static so getPdb and other static code can
     * reach it without a frame reference.
     */
    protected static PrinterDataBase pdb = null;
    protected PdbCstManager cstManager = null;
    protected PdbGpioManager gpioConfigManager = null;
    protected FlashFileManager flashFileManager = null;
    protected MacroEditor macroEdit = null;
    public PmaCfgFrame configEdit   = null;
    public StatusFrame statusFrame  = null;
    public UpdatePrinterFrame updatePrintersFrame = null;
    public UpgradeFrame upgradeFrame = null;
    public PmaConfigDiff cfgDiffFrame = null;
    public SoftUpgradeFrame softupgradeFrame = null;
    public OdvPrinterClient odv     = null;
    protected JScrollPane  treeScrollPane = null;
    /**
     * Status/error log pane; static so appendErrorMessage can be called from anywhere without a
     * frame reference.
     */
    protected static JEditorPane errorList = new JEditorPane();
    protected JLabel statusBar      = new JLabel(" ");
    protected JLabel snmpIndicator  = new JLabel("");
    /**
     * Daemon timer created on the first raiseSnmpIndicator call; snmpIndicatorOffTime holds the
     * wall-clock millisecond after which its task dims the indicator.
     */
    protected java.util.Timer snmpIndicatorTimer = null;
    protected long snmpIndicatorOffTime = 0;

    protected static PmaProductVersion productInfo; // product version info
	  public JToolBar tb;
    /**
     * Resource names of the default and the full toolbar set, chosen in jbInit and handed to the
     * customise dialog.
     */
    private String toolbarPropsDef;
    private String toolbarPropsAll;

	  /**
	   * Set only when the auto regression class loads at start; openApplication instantiates it
	   * for id 12 and Ctrl+A checks it.
	   */
	  public Class autoRegressionApplicationClass = null;

    /**
     * One-shot clearing of the status bar: after its initial delay (4000 ms unless changed) it
     * blanks the text, marks the timer stopped and stops itself so it does not fire again.
     */
    private Timer showStatusTimer = new Timer (4000, new ActionListener() {
	    public void actionPerformed (ActionEvent ae) {
		    statusBar.setText(" ");
		    statlineTimerState = STATLINE_TIMER_STOPPED;
		    showStatusTimer.stop();
	    }
    });
    // states of the status line timer
    static final int STATLINE_TIMER_STOPPED = 0,
        STATLINE_TIMER_RUNNING = 1,
        STATLINE_TIMER_ERROR_SHOWING = 2;
    /**
     * ERROR_SHOWING makes setStatusBarText(text, ms) ignore new text; since showing an error also
     * stops the timer, only a later non-error showStatus call leaves that state.
     */
    private int statlineTimerState = STATLINE_TIMER_STOPPED;
    /**
     * pmErrors.log, cleared at each start; showStatus appends every error line to it.
     */
    private LogFile errorFile;

    /**
     * Replaced in jbInit by the product type from the version info; 7 selects the alternative
     * action list and a gray toolbar.
     */
    private int productType = 6;
    private JComboBox fontBox      = new JComboBox();
    /**
     * Size choices for the tree font; jbInit selects index 2, so the tree starts at size 12.
     */
    private final String[] fontSizes = {"10","11","12","14","16","18","20","22","24","26","28","36","48","72"};
    private JComboBox fontSizeBox  = new JComboBox(fontSizes);

    /**
     * Set during migration: which old install folders exist and whether files already in ppmHome
     * may be replaced.
     */
    boolean bPMUInstalled = false;
    boolean bPNEInstalled = false;
    boolean bOverWriteFiles = false;
    
    // Constructor
    public ProductFrame(PmaProductVersion info, Properties DefaultProp)
    { productFrame=this;
    // Set first because getProductType and productKillerDaemon read this static field.
    productInfo = info;
    // set up the home directory
    ppmHome = System.getProperty("PM_HOME", System.getProperty("user.dir") );

    /* Check for old installs and offer to migrate data files */
    String strTmp = ppmHome + System.getProperty("file.separator") + "firstRun.dat";
    // firstRun.dat marks a finished migration; while it is absent the old-install check runs again
    // on every start.
    File fTmp = new File(strTmp);
    if (!fTmp.exists()) {
    	String extList[] = { "dtd", "ini", "pdb", "pro", "xml" };
    	String osname = System.getProperty("os.name").toLowerCase();
    	// Both old folder paths come from text replacement in ppmHome, so they differ from ppmHome
    	// only when it contains the replaced folder name.
    	String oldDirStr = ppmHome.replaceAll("pnesuite", "dalvivik");
    	oldDirStr = oldDirStr + System.getProperty("file.separator") + "pnesuite";
    	
    	String oldDirStr1 = ppmHome.replaceAll("pnesuite", "InfoPrint");
    	oldDirStr1 = oldDirStr1 + System.getProperty("file.separator") + "pmu";
    	
    	File fOldDir = new File( oldDirStr );
    	File fOldDir1 = new File( oldDirStr1 );
    	if (fOldDir1.exists()) {
    		bPMUInstalled = true;
    	}
    	// When the first old folder is missing, the second one becomes the source, so the copy
    	// below reads from whichever exists, preferring the first.
    	if (fOldDir.exists()) {
    		bPNEInstalled = true;
    	}
    	else {	// PMU only - use for transfer
    		oldDirStr = oldDirStr1;
    		fOldDir = fOldDir1;
    	}
	    // With neither old folder present nothing is asked and no marker is written, so this check
	    // repeats on each start.
	    if ( fOldDir.exists() ) {
		    String fileList[] = fOldDir.list();
		    String skippedFiles = new String();
		    int noCopyCount = 0;
		    // On a first construction the ResourceHandler is not yet created further down, so it is
		    // created here for these dialogs.
		    if (resources == null)
		        resources = new ResourceHandler('e',"com.dalvivik.pma.resources.Maint");
		    // Nothing is copied unless the user agrees here; the second question decides whether
		    // files already present in ppmHome are replaced.
		    int result = JOptionPane.showConfirmDialog( this,
			    resources.getMessage("firstRun"),
			    resources.getTitle("migration"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
		    if (result == JOptionPane.YES_OPTION) {
		    	result = JOptionPane.showConfirmDialog( this,
		    	resources.getMessage("firstRunOverwrite"),
		    	resources.getTitle("overWriteFiles"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
		    	if (result == JOptionPane.YES_OPTION) {
		    		bOverWriteFiles = true;
		    	}
		    	// An extra warning is shown when both old folders exist, because only the first of
		    	// them serves as the copy source.
		    	if (bPMUInstalled && bPNEInstalled) {
		    	JOptionPane.showMessageDialog( this,
			    	    resources.getMessage( "firstRunPmu" ),
			    	    resources.getTitle("warning"), JOptionPane.WARNING_MESSAGE );
		    	}
			    	for ( int i=0; i<fileList.length; i++ ) {
				    String filename = fileList[i];
				    for ( int j=0; j<extList.length; j++ ) {
					    // A file qualifies when one of the extensions occurs anywhere after its
					    // first character, e.g. 'a.pdb' but also 'apdb.txt', and its name is not
					    // on the skipFile list.
					    if ( filename.indexOf(extList[j]) > 0 && !skipFile(filename) ) {
						    try {
							    File in = new File( oldDirStr + System.getProperty("file.separator") + filename );
							    File out = new File( ppmHome + System.getProperty("file.separator") + filename );
							    // With overwriting refused, an existing target is kept and its
							    // name collected for the message shown after the loop.
							    if(out.exists() && !bOverWriteFiles){
							    	skippedFiles = skippedFiles + out.getName() + "\n";
							    }else{
								    // Whole-file copy through NIO channels; both channels are
								    // closed in finally even when transferTo fails, and that
								    // failure then reaches the outer catch.
								    FileChannel inChannel = new FileInputStream(in).getChannel();
								    FileChannel outChannel = new FileOutputStream(out).getChannel();
								    try {
									    inChannel.transferTo(0, inChannel.size(), outChannel);
								    }
								    catch ( IOException e ) {
									    throw e;
								    }
								    finally {
									    if ( inChannel != null ) {
										    inChannel.close();
									    }
									    if ( outChannel != null ) {
										    outChannel.close();
									    }
								    }
								}
						    }
						    catch ( Exception ex ) {
							    // A failed file is only printed and the loop goes on with the next
							    // one.
							    System.out.println( "Exception: " + ex );
						    }
					    }
				    }
			    }
			    
			    // Shown whenever overwriting was refused, even if no file had to be skipped.
			    if(!bOverWriteFiles){
				    JOptionPane.showMessageDialog( this,
					    resources.getMessage( "firstRunSkipped" ) + skippedFiles,
					    resources.getTitle("warning"), JOptionPane.WARNING_MESSAGE );
			    }
			    
		    }

		    // Asked whether or not the copy ran; only the answer No writes the marker file, so any
		    // other answer brings the migration offer back at the next start.
		    result = JOptionPane.showConfirmDialog( this,
			    resources.getMessage( "firstRunCheck" ),
			    resources.getTitle("migrationCheck"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
		    if (result == JOptionPane.NO_OPTION) {

			    try {
				    FileWriter outFile = new FileWriter( strTmp );
				    PrintWriter out = new PrintWriter( outFile );
				    out.println( "done" );
				    out.close();
			    }
			    catch (IOException e) {
				    e.printStackTrace();
			    }
		    }
	    }
    }

    // Cloned so the frame keeps its own list; getOEMCfgID reads its first element right after.
    allowedID = (Vector)info.getOEMID().clone();
    OEMCfgID = getOEMCfgID();
    // TODO: are there more possibilities?
    String oem = "standard";
    // OemType is published as a system property for other parts of the program; ids other than 1,
    // 4 and 5 keep the value 'standard'.
    if ( OEMCfgID == 1 )
        oem = "ibm";
    if ( OEMCfgID == 4 )
        oem = "symbol";
    if ( OEMCfgID == 5 )
        oem = "sato";
    System.setProperty( "OemType", oem );

    // TODO: are there other possibilities?
    if ( info.getProductType() == 0 )
        System.setProperty( "OemProduct", "PNE" );
    else if ( info.getProductType() == 6 )
        System.setProperty( "OemProduct", "PNESUITE" );
    else if ( info.getProductType() == 7 )
        System.setProperty( "OemProduct", "PNESUITE" );
    else if ( info.getProductType() == 1 )
        System.setProperty( "OemProduct", "ATK" );
    else if ( info.getProductType() == 4 )
        System.setProperty( "OemProduct", "EPCDM" );
    else if ( info.getProductType() == 5 )
        System.setProperty( "OemProduct", "MYEPC" );
    else
        System.setProperty( "OemProduct", "ODV" );

    // now load properties file (after the PM_HOME is set, but before messages are output)
    try {
	    // PpmPropFile names an extra properties file in ppmHome, pm.pro by default. The loaded set
	    // keeps the current system properties as defaults, so entries from the file win; a missing
	    // or unreadable file is silently ignored.
	    String propsFileName = ppmHome + System.getProperty("file.separator") + System.getProperty("PpmPropFile", "pm.pro");
	    Properties props = new Properties(System.getProperties());
	    props.load(new BufferedInputStream( new FileInputStream(propsFileName)) );
	    // Installed before redirectSystemOutput and the splash check, so switches such as
	    // SYSTEM_OUT, NOSPLASH, EXT_DBG or PGLVIEWER may come from that file.
	    System.setProperties(props);
    }
    catch ( IOException e ) {};

    // maybe redirect file output to a log file
    redirectSystemOutput();
    // Without resources no dialog can be labelled, so a missing resource bundle ends the process
    // with status 1.
    try {
      resources = new ResourceHandler('e',"com.dalvivik.pma.resources.Maint");
    }
    catch (MissingResourceException mre) {
      System.out.println("Resource file not found" + mre);
      System.exit(1);
    }
    // check if the splash window should be displayed or not
    String prop = System.getProperty("NOSPLASH", "false");
    SplashWindow sw = null;
    // The splash is shown while NOSPLASH is absent or 'false' in any letter case; any other value
    // suppresses it.
    if ( prop.toLowerCase().equals("false") )
        sw = new SplashWindow(this,info);
	  // receive window events
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // save the application title
    applicationTitle = info.getApplicTitle();
    // check if we are the autoregression test tool
    // if yes, change the title accordingly
    try {
	    // The presence of the auto regression class alone changes the window title and enables the
	    // Ctrl+A shortcut; both lookup failures leave the field null.
	    autoRegressionApplicationClass = Class.forName("com.dalvivik.pma.art.AutoRegressionTestFrame");
	    applicationTitle = "Auto Regression Test Tool - For Acme Internal Use Only";
    }
    catch ( ClassNotFoundException e ) {
	    ; // do nothing
    }
    catch ( NoClassDefFoundError e ) {
	    ; // do nothing
    }

    // open the dialog for the product tree
    prefFileName = DefaultProp.getProperty("PMAINI", ppmHome+System.getProperty("file.separator")+"ppm.ini");
    // Created before the preferences are read, because loading them decides which tree file to
    // open.
    pdb = new PrinterDataBase(this);
	  // load preferences file if it exists
    try {
      prefs = loadPreferences();
      // No preferences file, or one that failed to load: defaults are created and saved at once,
      // and a fresh tree named by prefs.pdbName is created and saved as well.
      if (prefs == null) {
        prefs = new ProductPreferences();
        savePreferences();
        pdb.newTree(prefs.pdbName);
        pdb.saveTree(); // temp
      }
      else {
	      File f = new File(prefs.pdbName);
	      if (f.exists()) {
		      // A tree file that exists but fails to load, or one that is missing, is replaced by
		      // an empty tree named new.pdb; only the missing case is reported to the user.
		      if (!pdb.loadTree(f)) //If database loading failed, create new one.
			      pdb.newTree("new.pdb");
	      }
	      else {
		      JOptionPane.showMessageDialog( this,
			      resources.getMessage("prefDatabaseNotFound"),
			      resources.getTitle("fileError"), JOptionPane.ERROR_MESSAGE );
		      pdb.newTree("new.pdb");
	      }
      }
      //Initialize status/error log file.
      errorFile = new LogFile("pmErrors.log");
      try {
	      errorFile.open();
	      errorFile.clear(); //Status/Error file will be cleared every time at application start up.
      }
      catch (IOException ioe){
	      System.out.println("ProductFrame: Error log clear error: "+ioe);
      }

	    // pass some parameters to the startup builder in the JVM properties
      Properties props = new Properties(System.getProperties());
      // Publishes the XML server port as a system property before the UI and the servers are
      // built.
      props.setProperty("PpmXmlPort", String.valueOf(prefs.xmlServerPort));
      System.setProperties(props);

      // note: the jbInit has to be called AFTER the prefs are loaded since it creates the popup menu.
      jbInit();
      setFrameGeometry();

      // Routes the tree's standard cut, copy and paste keystroke actions to the resource actions;
      // paste maps to 'append', which PpmAction sends to PasteItem_actionPerformed.
      ActionMap aMap = pdb.treeControl.getActionMap();
      aMap.put("cut", resources.getAction("cut"));
      aMap.put("copy", resources.getAction("copy"));
      aMap.put("paste",resources.getAction("append"));

    }
    catch(Exception e) {
      // Any failure in this block is only printed; the frame is still shown and the servers still
      // start, possibly with a partly built window.
      e.printStackTrace();
    }
    check8BitFonts();
    validate();
    // The frame becomes visible before the servers start, so their port error dialogs have a
    // visible parent.
    setVisible(true);
    if (sw != null)
        sw.toFront();
    startFocusRetrieval(sw,this);
    startDaemons();
    startStartupApplications();
  }

  /**
   * Probes a TCP port by binding a ServerSocket and closing it again; true means the bind worked
   * at that moment, false for example when another server already listens on the port.
   */
  boolean isPortAvailable( int port ) {
      try {
          ServerSocket srv = new ServerSocket( port );
          srv.close();
          srv = null;
          return true;
      } catch( IOException e ) {
      }
      return false;
  }

  /**
   * Names excluded from migration even though their extension matches; the comparison is exact and
   * case-sensitive.
   */
  boolean skipFile( String fname ) {
      if ( fname.equals( "default_rules.xml" ) )  return true;
      if ( fname.equals( "ppm_pdb1.dtd" ) )  return true;
      if ( fname.equals( "printertypes.xml" ) )  return true;
      if ( fname.equals( "ptnx_dv1.dtd" ) )  return true;
      if ( fname.equals( "SpeedKeys.xml" ) )  return true;
      if ( fname.equals( "web.xml" ) )  return true;
      return false;
  }

    /**
     * Round-trips each byte value 0 to 255 through the platform default charset and warns if any
     * value changes. Under UTF-8, for example, byte 0x80 decodes to the replacement character,
     * which encodes back starting with 0xEF, so the warning is printed; a single-byte charset that
     * maps all 256 values passes.
     */
    void check8BitFonts() {
        byte[] byt1 = new byte[1];
        byte[] byt2 = new byte[1];
        boolean fail = false;
        for (int i  = 0; i < 256; i++) {
            byt1[0] = (byte)i;
            String str = new String(byt1);
            byt2 = str.getBytes();
            if (byt1[0] != byt2[0])
                fail = true;
        }
        if (fail)
            System.out.println("Warning: Not all 256 byte values can be encoded in a string!");
    }

    /**
     * If SYSTEM_OUT names a file, standard out and err both go to one buffered stream on it;
     * output can stay in the buffer until Exit_actionPerformed closes the stream. If the file
     * cannot be opened the message goes to the original console.
     */
    void redirectSystemOutput() {
        String prop = System.getProperty("SYSTEM_OUT","");
        if ( prop.length() > 0 ) {
            try {
                systemOut = new PrintStream( new BufferedOutputStream(new FileOutputStream(prop)));
                System.setOut(systemOut);
                System.setErr(systemOut);
            }
            catch ( IOException ioe ) {
                System.out.println( "Cannot redirect System out and err to file '" + prop + "'" );
            }
        }
    }
  
  /**
   * Sends the ODV capture limit warnings of productJobLimit back to their first step.
   */
  public void resetJobLimit(){
  	JobCountLimitCheck = 0;
  }

    /**
     * Starts each background service at most once, since the null checks skip services already
     * running. A busy HTTP or XML port only shows an error, while the SNMP poller is always
     * created, with port 0 when trap reception is disabled or its port is taken. Runs under the
     * wait cursor.
     */
    void startDaemons() {
        setWait(true);
        if (prefs.usbEnabled) {
	    // USB support is initialised only when enabled in the preferences.
	    CommDriver.DRIVER_INIT();
	}
        if (prefs.httpServerEnabled && httpServerDaemon == null) {
            try {
                if ( isPortAvailable(prefs.httpServerPort) ) {
                    httpServerDaemon = new PpmHttpServer(prefs.httpServerPort);
                }
                else {
		            JOptionPane.showMessageDialog( this,
			            resources.getMessage("portNotAvailable") + " " + prefs.httpServerPort + " [HTTP Server]",
			            resources.getTitle("notAvailablePortError"), JOptionPane.ERROR_MESSAGE );
                }
            }
            catch (Exception e) {
                System.out.println("Error: " + e);
            }
        }
        if (prefs.xmlServerEnabled && xmlServerDaemon == null) {
            if ( isPortAvailable(prefs.xmlServerPort) ){
                xmlServerDaemon = new PpmXmlServer(prefs.xmlServerPort,this);
            }
            else {
	            JOptionPane.showMessageDialog( this,
		            resources.getMessage("portNotAvailable") + "  " + prefs.xmlServerPort + " [XML Server]",
		            resources.getTitle("notAvailablePortError"), JOptionPane.ERROR_MESSAGE );
            }
        }
        if (snmpPollerDaemon == null) {
	        if ( prefs.snmpTrapServerEnabled ) {
		        if ( isPortAvailable(prefs.snmpTrapServerPort) ) {
			        snmpPollerDaemon = new SnmpPoller(this, prefs.snmpTrapServerPort);
		        }
	            else {
                    snmpPollerDaemon = new SnmpPoller(this, 0);
		            JOptionPane.showMessageDialog( this,
		                            resources.getMessage("portNotAvailable") + " " + prefs.snmpTrapServerPort + " [SNMP Trap Server]",
		                            resources.getTitle("notAvailablePortError"), JOptionPane.ERROR_MESSAGE );
                }
            }
		    else {
			    snmpPollerDaemon = new SnmpPoller( this, 0 );
            }
        }

		productKillerDaemon();

        setWait(false);
    }

 /**
  * When the product's kill date lies in the past, schedules a task 10 s from now and every 30 s
  * after. Starting from a timerCount of 0 it shows a first warning at about 10 s, a one-minute
  * warning at 40 s, nothing at 70 s, a closing notice at 100 s and calls Exit_actionPerformed from
  * 130 s on. Each modal dialog holds the timer thread until dismissed, and timerCount is also
  * advanced by cleanUp's task.
  */
 void productKillerDaemon()
 {
		if (productInfo.killDate != null)
		{
			if (productInfo.killDate.getTime() < new java.util.Date().getTime())
			{
				new java.util.Timer().schedule(
				new TimerTask()
				{
					public void run()
					{
						if(timerCount == 0)
						{
							JOptionPane.showMessageDialog(null,
							    "This Beta version has exceed its demonstration period.\nPlease save all your files or you will lose your work.\n",
							    "Beta Demonstration Period Has Expired!",
							    JOptionPane.ERROR_MESSAGE);
						 }
						 else if(timerCount == 1)
						 {
							JOptionPane.showMessageDialog(null,
							   "This program will close in one minute.\nPlease save all your files or you will lose your work.\n",
							   "Beta Demonstration Period Has Expired!",
							   JOptionPane.ERROR_MESSAGE);
						 }
						 else if(timerCount == 3)
						 {
							JOptionPane.showMessageDialog(null,
							    "Closing now!\nCall Acme for more information on getting a released version.",
							    "Beta Demonstration Period Has Expired!",
							    JOptionPane.ERROR_MESSAGE);
						 }
						 else if (timerCount >= 4)
						 {
							Exit_actionPerformed();
						 }

						 // Increment the timer count
						 timerCount++;
					}
				}, 10000, 30000);
			}
		}
 }

 /**
  * Escalating response to too many ODV capture printers, driven by the static JobCountLimitCheck
  * that every call increments. Starting from 0 with jobFinished false, the first call states the
  * used and allowed counts, the second gives a one-minute warning, the third and later exit. With
  * jobFinished true the process exits only while the counter is still 0. resetJobLimit restarts
  * the sequence.
  */
 public void productJobLimit(int used,int limit, boolean jobFinished)
 {
  	  if(jobFinished)
  	  {

  	  	if(JobCountLimitCheck == 0)
  	  	{
		JOptionPane.showMessageDialog(null,
		   "Your program file system has been corrupted and the program is shutting down.\n Please uninstall your program and then reinstall it to correct the problem.",
		   "Program Authorization Information Missing",
		   JOptionPane.ERROR_MESSAGE);
  	    Exit_actionPerformed();
  	  	}

	  }
  	  else
  	  {
		if(JobCountLimitCheck == 0)
		{
			JOptionPane.showMessageDialog(null,
			 "The number of printers you have designated for ODV capture are " + Integer.toString(used) +
"." + "\nPlease reduce your number of printers in the Data Validation Printer List window to " +
Integer.toString(limit) + ".\nIf this number is not reduced in 2 minutes the program will exit!",
			  "ODV Capture Limit Exceeded",
			  JOptionPane.ERROR_MESSAGE);

		 }
		 else if(JobCountLimitCheck == 1)
		 {
			JOptionPane.showMessageDialog(null,
			 "This program will close in one minute.\n" + "Please reduce your number of printers in the Data Validation Printer List window to " + Integer.toString(limit) + ".\n",
			 "ODV Capture Limit Exceeded",
			 JOptionPane.ERROR_MESSAGE);
		 }
		 else if(JobCountLimitCheck >= 2)
		 {

			JOptionPane.showMessageDialog(null,
			 "Closing now!\n" + "Call Acme for more information on increasing your number \nof available ODV printer capture seats.",
			 "ODV Capture Limit Exceeded",
			 JOptionPane.ERROR_MESSAGE);
			 Exit_actionPerformed();
		}

  	  }

  	  JobCountLimitCheck++;

 }

 /**
  * Schedules a task 10 s from now and every 30 s after: at timerCount 0 it shows a one-minute
  * shutdown notice, at 1 nothing, and from 2 on a final notice followed by Exit_actionPerformed,
  * about 70 s after the call when the count starts at 0. The static timerCount is shared with
  * productKillerDaemon's task.
  */
 public void cleanUp()
 {
		new java.util.Timer().schedule(
			new TimerTask()
			{
				public void run()
				{
					if(timerCount == 0)
					{
						JOptionPane.showMessageDialog(null,
							    "This program has detected an internal error and will shut down in one minute!\n Please save all your files or you will lose your work.\n Error code #5551212.",
							    "Internal Program Error Detected",
							    JOptionPane.ERROR_MESSAGE);
					 }
					 else if(timerCount >= 2)
					 {
						JOptionPane.showMessageDialog(null,
						    "Closing now!\nCall Acme and report Error code #5551212!",
						    "Internal Program Error Detected",
						    JOptionPane.ERROR_MESSAGE);
						 Exit_actionPerformed();
					 }

					 // Increment the timer count
					 timerCount++;
				}
			}, 10000, 30000);
}




    /**
     * Only the SNMP poller is disposed here; the HTTP and XML servers are not touched.
     */
    void stopDaemons() {
        if ( snmpPollerDaemon != null ) {
            snmpPollerDaemon.dispose();
        }
    }

    /**
     * Polls every 100 ms until the splash window, if there is one, is hidden, then moves keyboard
     * focus on from the frame; runs on its own thread so the constructor is not held up.
     */
    void startFocusRetrieval(SplashWindow sw, Component parent) {
        final Component parent0 = parent;
        final SplashWindow sw0 = sw;
        Thread focusThread = new Thread() {
            public void run() {
                try {
                    // wait until the splash window (if any) is gone
                    while (sw0 != null && sw0.isVisible())
                        Thread.sleep(100);
                    parent0.transferFocus();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        focusThread.start();
    }

    /**
     * Opens the ODV window at start when ODV collection is enabled in the preferences.
     */
    void startStartupApplications()  {
        if (prefs.odvCollectionEnabled) {
            odvWin_actionPerformed();
        }
    }


    void stopStartupApplications() {
    }


	public static int getProductType()
	{
		return productInfo.getProductType();
	}

    public  static PrinterDataBase getPdb() {
        return pdb;
    }

    public static ProductPreferences getPreferences() {
        return prefs;
    }


	/**
	 * On screens at least 750 pixels wide the frame is 775 by 500, otherwise it fills the screen;
	 * it is then centred. On a 1920 by 1080 screen, for example, it lands at (572, 290).
	 */
	protected void setFrameGeometry()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		if (screenSize.width >= 750)
			setSize(775,500);
		else
			setSize(screenSize.width, screenSize.height);

		// Place the frame in the middle of the screen
		Dimension frameSize = getSize();
		setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}



  /**
   * Each action must be registered in resources before createMenubar and createToolbar run,
   * because menus and toolbars look their actions up by the same command names.
   */
  private void jbInit() throws Exception {
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    setTitle(applicationTitle);
	  productType = getProductType();

    // set up the actions
    String[] actionKeys;
    // Product type 7 uses 'advgpiomanager' instead of 'gpiomanager' and has no 'bvfy' entry;
    // otherwise both lists hold the same commands.
    if (productType == 7) {
	actionKeys = new String[]{"new","open","save","saveas","prefs","exit",
			"newfdr","newptr","newcfg","newdnld","seledit",
			"exclude","cut","copy","append","inspaste",
			"delete","statupdate","angledLines","horizLines","noLines",
			"collapse","expand","toolbar","oppanel","infocap",
			"cfgedit","cfgdnld","cfgdiff","flashdnld","filemanager",
			"cstmanager","advgpiomanager","jobcap","profiler","reboot","enablerpm",
			"setpassword","macro","help","helpPDF","maintain","connect","runapps",
			"demotutor","about","helpContents", "autoid","snmpbrowse","statusproperties",
				"assignip", "speed", "odvquality", "locate", "nicsetup", "upgradewizard",
				"aboutupgrade", "softupgradewizard", "wirelessprops",
				"aboutsoftupgrade", "wirelessbatch", "ptrpanellock","sort","edit"
			};
	}
    else {
	actionKeys = new String[]{"new","open","save","saveas","prefs","exit",
			"newfdr","newptr","newcfg","newdnld","seledit",
			"exclude","cut","copy","append","inspaste",
			"delete","statupdate","angledLines","horizLines","noLines",
			"collapse","expand","toolbar","oppanel","infocap","autoid",
			"cfgedit","cfgdnld","cfgdiff","flashdnld","filemanager",
			"cstmanager","gpiomanager","jobcap","profiler","reboot","enablerpm",
			"setpassword","macro","help","helpPDF","maintain","connect","runapps",
			"demotutor","about","helpContents", "bvfy", "snmpbrowse","statusproperties",
				"assignip", "speed", "odvquality", "locate", "nicsetup", "upgradewizard",
				"aboutupgrade", "softupgradewizard", "wirelessprops",
				"aboutsoftupgrade", "wirelessbatch", "ptrpanellock","sort","edit"
			};
	}
	for (int i = 0; i< actionKeys.length; i++) {
	    // With OEM id 5 the quality command is registered as 'obvquality'; PpmAction dispatches
	    // both names to the same window.
	    if ( actionKeys[i].equals("odvquality") && OEMCfgID == 5 )
		actionKeys[i] = "obvquality";
	    PpmAction action = new PpmAction(this,actionKeys[i]);
	    resources.putCommand(action.getValue(Action.ACTION_COMMAND_KEY), action);
    }

    //Code for actions Choose Font
    AbstractAction font_action = new PpmAction(this, "choose_font");
    resources.putCommand(font_action.getValue(Action.ACTION_COMMAND_KEY), font_action);
    fontBox.addActionListener(font_action);
    fontSizeBox.addActionListener(font_action);

    treeScrollPane = new JScrollPane(pdb.treeControl);
    // Tree above, log below; the divider starts 300 pixels down and can be collapsed with one
    // click.
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treeScrollPane, new JScrollPane(errorList));
    contentPane.add(splitPane, "Center");
    appendErrorMessage(resources.getLabel("statusAndErrorLog") + "\n");
    errorList.setEditable(false);
    splitPane.setDividerLocation(300);
    splitPane.setOneTouchExpandable(true);
    contentPane.add(createStatusArea(), "South");

      // modify for PUM or PNE-ADV
      //Should these be added to the localized resource file?
      String menuBarName = "";
    menuBarName = "menubarpneadv";
    toolbarPropsDef = "toolbarpneadvdef";
    toolbarPropsAll = "toolbarpneadvall";
    // Every product type except 1 uses the generic names; type 1 switches names only for OEM ids 5
    // and 1 and otherwise keeps the generic ones set just above.
    if (productType != 1) {
      menuBarName = "menubarpneadv";
      toolbarPropsDef = "toolbarpneadvdef";
      toolbarPropsAll = "toolbarpneadvall";

        // NO_CUSTOM_TOOLBAR_DEFINED selects the resource default; any other value is an index into
        // prefs.customToolbars, whose entries are StringBuffers describing one toolbar each.
        if (prefs.indexCustomToolbarProductFrame == ProductFrame.NO_CUSTOM_TOOLBAR_DEFINED) {
            tb = resources.createToolbar(toolbarPropsDef);
        }
        else {
            tb = resources.createToolbar( (StringBuffer) prefs.customToolbars.elementAt(prefs.indexCustomToolbarProductFrame) );
        }
    }
    else {
	if (OEMCfgID == 5) {//SATO
	    menuBarName = "menubarsato";
	    toolbarPropsDef = "toolbarsatodef";
	    toolbarPropsAll = "toolbarsatoall";
	}
	if (OEMCfgID == 1) {//IBM
	    menuBarName = "menubarpmu";
	    toolbarPropsDef = "toolbarpmudef";
	    toolbarPropsAll = "toolbarpmuall";
	}

        if (prefs.indexCustomToolbarProductFrame == ProductFrame.NO_CUSTOM_TOOLBAR_DEFINED) {
		tb = resources.createToolbar(toolbarPropsDef);
        }
        else {
			tb = resources.createToolbar( (StringBuffer) prefs.customToolbars.elementAt(prefs.indexCustomToolbarProductFrame) );
        }
    }

      // OEM id 5 gets a plain menu bar; every other id gets the font family and size boxes
      // appended after the menus.
      if(OEMCfgID != 5) // no font selection for SATO
      {
          GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
          String[] all = ge.getAvailableFontFamilyNames();
          for (int i = 0; i < all.length; ++i) {
              fontBox.addItem(all[i]);
          }
          for (int i = 0; i < all.length; ++i) {
              // Picks the first family at least six characters long whose first five characters
              // occur within 'Dialog', that is 'Dialo' or 'ialog', e.g. 'Dialog' or 'DialogInput';
              // if none matches the first family stays selected.
              if ( all[i].length() >= 6 && "Dialog".indexOf(all[i].substring(0,5)) >= 0){
                  fontBox.setSelectedIndex(i);
                  break;
              }
          }

          JPanel jpnlToolBar = new JPanel(new GridBagLayout());
          jpnlToolBar.add(fontBox,new GridBagConstraints(0, 0, 1, 1, .5, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 0, 0, 0), 0, 0));
          // Index 2 is '12'; because the font action is already attached, this selection also
          // applies that size to the tree.
          fontSizeBox.setSelectedIndex(2);
          jpnlToolBar.add(fontSizeBox,new GridBagConstraints(1,0,1,1,0.5,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(3, 0, 0, 0),0,0));
          JMenuBar productFrameMenuBar = resources.createMenubar(menuBarName);
          productFrameMenuBar.add(jpnlToolBar);

	  setJMenuBar(productFrameMenuBar);
      }
      else
      {
          JMenuBar productFrameMenuBar = resources.createMenubar(menuBarName);
          setJMenuBar(productFrameMenuBar);
      }


	// Only product type 7 gets a gray toolbar at start, whereas customToolbar_actionPerformed
	// makes a customised toolbar gray for every product.
	if (productType == 7)
	{
		tb.setBackground(Color.gray);
	}

	contentPane.add(tb, BorderLayout.NORTH);
  }


  /// create the status area with the status bar and the snmp polling indicator icon ///
  private JPanel createStatusArea() {
    // The indicator starts disabled; raiseSnmpIndicator enables it and SnmpIndicatorOffTask dims
    // it again.
    statusBar.setBorder(new BevelBorder(BevelBorder.LOWERED));
    JPanel indicatorBar = new JPanel();
    snmpIndicator.setIcon(resources.getImageIcon("statupdate"));
    snmpIndicator.setEnabled(false);
    snmpIndicator.setToolTipText(resources.getLabel("pollingIndicator"));
    indicatorBar.add(snmpIndicator);

    JPanel statusArea = new JPanel(new BorderLayout());
    statusArea.add(statusBar, BorderLayout.CENTER);
    statusArea.add(indicatorBar, BorderLayout.EAST);
    return statusArea;
  }

  /**
   * Called on SNMP activity. The first call starts a daemon timer that checks once a second; each
   * call moves the off time to one second from now, so the icon stays lit while calls keep coming
   * and goes dark one to two seconds after the last.
   */
  public void raiseSnmpIndicator() {
    if (snmpIndicatorTimer == null) {
        snmpIndicatorTimer = new java.util.Timer(true);
        snmpIndicatorTimer.schedule(new SnmpIndicatorOffTask(), 1000, 1000);
    }
    snmpIndicatorOffTime = new Date().getTime() + 1000;
    snmpIndicator.setEnabled(true);
}

  /**
   * Dims the indicator only after the off time set by raiseSnmpIndicator has passed.
   */
  class SnmpIndicatorOffTask extends TimerTask {
    public void run() {
        if ( snmpIndicator.isEnabled() && snmpIndicatorOffTime < new Date().getTime() ) {
            snmpIndicator.setEnabled(false);
        }
    }
  }


  /**
   * Inserts at the end of the document and moves the caret there so the pane scrolls to the newest
   * line; a bad location is ignored.
   */
  public static void appendErrorMessage(String msg) {
      Document doc = errorList.getDocument();
      if (doc != null) {
          try {
              doc.insertString(doc.getLength(), msg, null);
              errorList.setCaretPosition(doc.getLength());
          }
          catch (BadLocationException e) {}
      }
  }

  /**
   * Binds the new tree to the database and makes it the database's tree control; once jbInit has
   * built the scroll pane, the new tree is also shown there.
   */
  public void replaceTree(DataBaseTree tree) {
      tree.setPrinterDataBase(pdb);
      pdb.treeControl = tree;
      if (treeScrollPane != null)
          treeScrollPane.setViewportView( pdb.treeControl );
  }

  protected PropertyChangeListener createActionChangeListener(JMenuItem b) {
        return new ActionChangedListener(b);
  }

  /**
   * Keeps a menu item in step with its Action: a NAME change updates the text, an 'enabled' change
   * updates the enabled state, and all other properties are ignored.
   */
  private class ActionChangedListener implements PropertyChangeListener {
        JMenuItem menuItem;

        ActionChangedListener(JMenuItem mi) {
            super();
            this.menuItem = mi;
        }
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            if (e.getPropertyName().equals(Action.NAME)) {
                String text = (String) e.getNewValue();
                menuItem.setText(text);
            }
            else if (propertyName.equals("enabled")) {
                Boolean enabledState = (Boolean)e.getNewValue();
                menuItem.setEnabled(enabledState.booleanValue());
            }
        }
    }

  /**
   * Splits on whitespace, e.g. 'new  open' gives {'new', 'open'}; an empty or blank input gives an
   * empty array.
   */
  protected String[] tokenize(String input) {
        Vector v = new Vector();
        StringTokenizer t = new StringTokenizer(input);
        String cmd[];

        while (t.hasMoreTokens())
            v.addElement(t.nextToken());
        cmd = new String[v.size()];
        for (int i = 0; i < cmd.length; i++)
            cmd[i] = (String) v.elementAt(i);
        return cmd;
  }

    /**
     * Shows text in status bar and appends it to the status/error log.
     * @param printerName String
     * @param msgText String[]
     * @param showOnStatusBar boolean
     * @param isError boolean
     * @param showTime int
     */
    public void showStatus(String printerName,
			                     String[] msgText,
			                     boolean showOnStatusBar,
			                     boolean isError,
			                     int showTime) {
	/* If it's an error, we set the state to ERROR_SHOWING which means that no
	   non-error message can overwrite the current one until the timer expires.
           If the timer wasn't set (showTime == 0) then it is of course not running.
        */
	String msgType;
	if (isError) {
	    showStatusTimer.stop();
	    msgType = resources.getLabel("error");
	    statlineTimerState = STATLINE_TIMER_ERROR_SHOWING;
	}
	else {
	    // A non-error with showTime 0 cancels any pending clear, so the text stays until something
	    // replaces it.
	    if (showTime == 0) {
		showStatusTimer.stop();
		statlineTimerState = STATLINE_TIMER_STOPPED;
	    }
	    else {
		// showTime is in seconds, e.g. 5 gives a 5000 ms delay before the status bar is blanked;
		// restart also drops a clear that was already pending.
		showStatusTimer.setInitialDelay(showTime*1000);
		statlineTimerState = STATLINE_TIMER_RUNNING;
		showStatusTimer.restart();
	    }
	    msgType = resources.getLabel("status");
	}
	// Log line: message type, printer name, current date and time in parentheses, then each text
	// line ending in a newline; only errors are also appended to pmErrors.log.
	String messageText = msgType + ": " + printerName + ": ("
	    + (new Date()).toString()+ ") ";
	for (int i=0; i< msgText.length; i++)
	    messageText += msgText[i] + "\n";
	appendErrorMessage(messageText);
	if (isError) {
	    try {
		errorFile.add("\n" + messageText);
	    }
	    catch (IOException e) {System.out.println("Unable to write to error file, downloadErrors.log");}
	}
	// Only the first text line reaches the status bar, so showOnStatusBar requires msgText to hold
	// at least one entry.
	if (showOnStatusBar)
	    statusBar.setText(msgType + ": " +msgText[0]);
    }

  /**
   * Use this method for any statusbar settings not relevant to communication classes.
   * @param text description
   */
  public void setStatusBarText(String text) {
      // Leaves the timer state alone, so this also replaces an error that is showing, and the text
      // is not cleared automatically.
      statusBar.setText(text);
  }

  /**
   * The same function as setStatusBarText(String text), just it also sets the duration of the setting.
   * @param text description
   * @param showTimeMs given in ms
   */
  public void setStatusBarText(String text,int showTimeMs){
	// While an error is showing the call does nothing; with showTimeMs 0 or less the text stays
	// until replaced.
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
   * Requires allowedID to hold at least one element, since firstElement throws on an empty Vector.
   */
  public int getOEMCfgID() {
        Integer validID = (Integer)allowedID.firstElement();
        int ID = validID.intValue();
        return ID;
  }


  /**
   * The same lease time is applied to printers before connecting in rebootPrinter and
   * PtrAppThread.
   */
  public int getLeaseTime() {
    return prefs.leaseTime;
  }


  /**
   * Returns a copy, so callers cannot change the frame's own list.
   */
  public Vector getAllowedOEMID(){
     return (Vector)allowedID.clone();
  }


  /**
   * Same ids in the same order as getAllowedOEMID, unboxed to ints.
   */
  public int[] getOems() {
    Vector vec                      = getAllowedOEMID();
    int[]  oems                     = new int[vec.size()];
    for (int i = 0; i < oems.length; i++)
        oems[i]                     = ((Integer)vec.elementAt(i)).intValue();

    return oems;
  }
  
  /**
   * Get all PMA versions this PMA is compatible with.
   * @return the compatible versions
   */
  public int[] getCompatibleVersions(){
  	// Returns the shared static array itself, not a copy.
  	return PMA_COMPATIBLE_VERSIONS;
  }

  /**
   * Lets other windows mark the database as changed so that exit, new and open ask to save.
   */
  public void setChanged() {
    fChanged = true;
  }


  /**
   * A null frame makes this frame the dialog parent; returns null when the selection check fails,
   * otherwise the attached selected printer.
   */
  public Printer getSelectedPrinterConnection(JFrame frame) {
        Printer result = null;
        frame = frame == null ? this : frame;

        if (pdb.mustBePrinterSelection(frame))
            result = pdb.mustAttachPrinterSelection();
        return result;
    }


    // lets the user pick one of the printers in the tree and attaches to it
    public Printer getPrinterConnection(JFrame frame) {
        // Lists every printer in the tree with the first one preselected, so the tree must hold at
        // least one printer; a cancelled dialog returns null, otherwise the choice is attached by
        // its name.
        frame = frame == null ? this : frame;
        Printer result = null;
        // get a list of all printers in the tree
        Printer[] objects = pdb.getPrinters(pdb.getRoot());
        result = (Printer)JOptionPane.showInputDialog(frame,
                                           resources.getMessage("selectPrinterToUse"),
                                           resources.getTitle("question"),
                                           JOptionPane.QUESTION_MESSAGE,
                                           null,
                                           objects,
                                           objects[0]);
        // try to attach to the selected printer (returns null if not possible)
        return result == null ? result : pdb.attachPrinter(result.getName());
    }

    public boolean isPrinterSelected(JFrame frame){
	return pdb.mustBePrinterSelection(frame);
    }

    public Printer getPrinterConnection(String name) {
        return pdb.attachPrinter(name);
    }

    public ProductPreferences getGlobalPrefs() {
	return prefs;
    }

	/**
	 * Null until startDaemons has created the SNMP poller.
	 */
	public static StatMonProps getStatMonProps() {
	    if (snmpPollerDaemon == null)
	        return null;
	    return snmpPollerDaemon.props;
	}


  /**
   * Reads one gzip-compressed serialized ProductPreferences object. Fields that an older stored
   * object lacks come back null and get defaults: a new PrintModuleProperties, macro file
   * default.mcf, and nine language flags with only the first set. Returns null when the file is
   * missing or reading fails before the object is read; errors are only printed.
   */
  ProductPreferences loadPreferences() {
    ProductPreferences pref = null;
    File infile = new File(prefFileName);
    if (infile.exists()) {
      try {
        FileInputStream fos = new FileInputStream(prefFileName);
        GZIPInputStream gzos = new GZIPInputStream(fos);
        ObjectInputStream ios = new ObjectInputStream(gzos);
        pref = (ProductPreferences)ios.readObject();
        ios.close();

        // fill in fields missing from the stored preferences
        if (pref.pmProps == null) {
					pref.pmProps                  = new PrintModuleProperties();
        }

        if (pref.macroConfigFile == null) {
          pref.macroConfigFile = "default.mcf";
        }

        if (pref.languagePrefs==null) {
          pref.languagePrefs          = new boolean[9];
          for (int i = 0; i < pref.languagePrefs.length; i ++)
            if (i == 0)
              pref.languagePrefs[0] = true;
            else
              pref.languagePrefs[i] = false;
        }
      }
      catch(Exception e) {
        System.out.println(e);
      }
    }
    return pref;
  }


  /**
   * Writes prefs in the gzip plus object serialization format that loadPreferences reads; closing
   * the object stream also finishes the gzip data. Errors are only printed.
   */
  void savePreferences() {
    try {
        FileOutputStream fos  = new FileOutputStream(prefFileName);
        GZIPOutputStream gzos = new GZIPOutputStream(fos);
        ObjectOutputStream oos = new ObjectOutputStream(gzos);
        oos.writeObject(prefs);
        oos.flush();
        oos.close();
    }
    catch(IOException ioe) {
      System.out.println(ioe);
    }
  }


	@Override
	public void processKeyEvent(KeyEvent ke)
	{
		// 401 is KeyEvent.KEY_PRESSED, so only key presses trigger shortcuts; a consumed event is
		// not passed on to the normal key handling.
		if (ke.getID() == 401)
			handleKeyPressedEvent(ke);
			
		if (!ke.isConsumed())
			super.processKeyEvent(ke);
	}


    /**
     * Do some actions depending on which key was pressed.
     * @param ke KeyEvent
     */
	public void handleKeyPressedEvent(KeyEvent ke)
	{
		// Ctrl+A opens the auto regression tool, Ctrl+D the debug terminal, Ctrl+P reboots the
		// selected printer on a new thread, Ctrl+V opens the viewer when PGLVIEWER is not 'off',
		// and Delete removes the selection without any modifier.
		switch (ke.getKeyCode()) {
          case KeyEvent.VK_A:
	            if (ke.isControlDown()) {
	    	        autoRegressionTest_actionPerformed();
	    	        ke.consume();
	            }
                break;
			case KeyEvent.VK_D:
				if (ke.isControlDown())
				{
					debugWin_actionPerformed();
					ke.consume();
				}
				break;
			case KeyEvent.VK_DELETE:
		        DeleteItem_actionPerformed();
		        ke.consume();
		        break;
			case KeyEvent.VK_P:
				if (ke.isControlDown())
				{
					// reboot in a background thread
					new Thread() { @Override
					public void run() { rebootPrinter(); } }.start();
					ke.consume();
				}
				break;
          case KeyEvent.VK_V:
		        if (ke.isControlDown() && !"off".equals(System.getProperty("PGLVIEWER","off")) ) {
	    	        pglviewerWin_actionPerformed();
	    	        ke.consume();
		        }
		        break;
		}
	}


  /**
   * Acts only when the selection is a type 2 tree node. It attaches the printer, starts a
   * connecting notice if needed and waits for the connection; both callers run it on a new thread.
   * A reboot needs full access, the user's OK, connectingAllowed and exclusive access, and the
   * observer is disconnected on every path after it was created.
   */
  protected void rebootPrinter() {
    PrinterTree selected = pdb.getSelection();
    if (selected != null && selected.getType() == 2) {
        Printer printer = pdb.attachPrinter( selected.getPrinterProperties().getName() );
        DefaultPrinterObserver printerObserver = new DefaultPrinterObserver(printer);
        if (!printer.isConnected()) {
            printer.setLeaseTime(prefs.leaseTime);
            // wait for ptr connected in a background thread
            new PtrAttachMessage(this, resources.getTitle("connecting") + " [" + printer.getName() + "]",
                  resources.getMessage("connecting"), printer);
        }
        if (printerObserver.waitUntilConnected()) {
            if (!printer.haveFullAccess(  )) {
                JOptionPane.showMessageDialog( this,
                    resources.getMessage("supervisorAccessRequired"),
                    resources.getTitle("error"), JOptionPane.ERROR_MESSAGE );
            }
            else {
                // OK_CANCEL_OPTION returns OK_OPTION, which has the same value as YES_OPTION, so
                // OK proceeds while Cancel or closing the dialog stops.
                int answer = JOptionPane.showConfirmDialog( this,
                    resources.getMessage("rebootPrinter"),
                    resources.getTitle("rebootPrinter"), JOptionPane.OK_CANCEL_OPTION);
                if (answer != JOptionPane.YES_OPTION) {
                    printerObserver.disconnect();
                    return;
                }

                if ( !printer.connectingAllowed(this) ) {
                    printerObserver.disconnect();
                    return;
                }
                if (printer.getExclusiveAccess(this)) {
                    printer.reboot(true);
                    printer.giveUpExclusiveAccess(this, 10);
                }
            }
        }
        printerObserver.disconnect();
    }
  }


	/**
	 * Refuses to exit while a flash upload runs. Otherwise the open tool windows are closed first
	 * and then the user is asked to save; if saving is cancelled the program keeps running with
	 * those windows already closed. On continuing it closes open printers, stops the SNMP poller,
	 * closes a redirected output file and ends the JVM.
	 */
	void Exit_actionPerformed() {
        if ( flashFileManager != null ) {
            if (flashFileManager.isUploading()) {
                JOptionPane.showMessageDialog( this,
                    resources.getMessage("uploadInProgress"),
                    resources.getTitle("information"), JOptionPane.INFORMATION_MESSAGE );
                return;
            }
            flashFileManager.dispose();
        }
        if ( macroEdit != null ) {
            macroEdit.close();
        }
        if ( configEdit != null ) {
            configEdit.close();
        }
        if ( cstManager != null ) {
	    cstManager.close();
        }
        if ( gpioConfigManager != null ) {
	    gpioConfigManager.close();
	}
        if ( odv != null ) {
	    closeOdv();
	}

		// checkSave returns true only when the user backed out, so the shutdown steps run only on
		// false.
		if (!checkSave(true))
		{
			setWait(true);
			pdb.closeAllOpenPrinters();
			stopStartupApplications();
			stopDaemons();
			setWait(false);
			if ( systemOut != null ) {
			    systemOut.close();
			}
			System.exit(0);
		}
    }


	/**
	 * Returns true when the caller should abort, and false at once when nothing changed. No
	 * discards the changes by clearing fChanged; Cancel or closing the dialog reports true, also
	 * when cancelable is false and only Yes and No are offered.
	 */
	boolean checkSave(boolean cancelable) {
      boolean cancelled                 = false;
      if ( fChanged ) {
        int optionType                  = cancelable ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
        int result                      = JOptionPane.showConfirmDialog( this, resources.getMessage("saveFirst"), resources.getTitle("saveFirst"), optionType);
        switch ( result ) {
          case JOptionPane.YES_OPTION:
            SavePdbAs_actionPerformed(); // if the user cancels saving, fChanged stays set and we report cancelled
            cancelled                   = fChanged;
            break;
          case JOptionPane.NO_OPTION:
            fChanged                    = false;
            break;
          default: // JOptionPane.CANCEL_OPTION
            cancelled                   = true;
        }
      }
      return cancelled;
    }


    /**
     * Affects only this frame's cursor; callers pair true and false around longer work.
     */
    public void setWait(boolean fWait) {
      int newCursor                   = fWait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR;
      setCursor(new Cursor(newCursor));
    }


    /**
     * Every tree edit marks the database changed; copy alone leaves the flag untouched because it
     * does not alter the tree. The first argument of addChild pairs with the label: 1 with
     * newFolder, 0 with newConfigFile, 3 with newDownloadFile.
     */
    void InsertFolder_actionPerformed() {
      pdb.addChild(1, resources.getLabel("newFolder"));
      fChanged                        = true;
    }


    void InsertPrinter_actionPerformed() {
      pdb.newPrinter();
      fChanged                        = true;
    }


    void CutItem_actionPerformed() {
      pdb.cutSelection();
      fChanged                        = true;
    }


    void CopyItem_actionPerformed() {
            pdb.copySelection();
    }


    void PasteItem_actionPerformed() {
            pdb.pasteSelection();
            fChanged                  = true;
    }


      public void DeleteItem_actionPerformed() {
          pdb.deleteSelection();
          fChanged                    = true;
      }

    void ToggleActive_actionPerformed() {
            pdb.toggleActive();
            fChanged                  = true;
    }

    // flash download -> File Download
    void UpgradePrinters_actionPerformed() {
	// Opens at most one update window, so nothing happens while updatePrintersFrame is set. At
	// least one type 2 node must be selected; if init fails the window is disposed.
	if ( updatePrintersFrame == null) {
	    Vector ptrSelections              = new Vector();
	    ptrSelections                       = pdb.getSelections(2);
	    if ( ptrSelections.size() > 0 ) {
	      updatePrintersFrame             = new UpdatePrinterFrame( this);
	      if ( updatePrintersFrame.init(pdb) ) {
		  updatePrintersFrame.setVisible(true);
	      }
	      else
		  updatePrintersFrame.dispose();
	    }
	    else {
	      JOptionPane.showMessageDialog( this,
                    resources.getMessage("selectPtrsFileDownload"),
                    resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE );
	    }
	}
    }

    /**
     * A new setup window on each call; the 'alertsetup' command reaches it too.
     */
    void psSetupWin_actionPerformed() {
	new PrintServerSetupFrame(this, pdb);
    }

    /**
     * Keeps one file manager. A hidden one is dropped and the method calls itself once to build a
     * new one; a failed init disposes it and clears the field so the next call tries again.
     */
    void fileManager_actionPerformed() {
        if ( flashFileManager == null ) {
            flashFileManager = new FlashFileManager( this, pdb );
            if ( flashFileManager.init() ) {
                flashFileManager.setVisible(true);
            }
            else {
                flashFileManager.dispose();
                flashFileManager = null;
            }
        }
        else if ( ! flashFileManager.isVisible() ) {
            flashFileManager = null;
            fileManager_actionPerformed();
        }
        else {
            flashFileManager.setVisible( true );
        }
    }

    /**
     * Runs only when checkSave is not cancelled; the new tree is marked changed so it will be
     * offered for saving.
     */
    void NewPdb_actionPerformed() {
      if ( !checkSave(true) ) {
            pdb.newTree("new.pdb");
            fChanged                  = true;
      }
    }


    /**
     * Loads only an existing file the user approved; a missing file shows an error and the current
     * tree stays.
     */
    void OpenPdb_actionPerformed() {
      if ( !checkSave(true) ) {
            FileHandler filer  = new FileHandler("pdb", resources.getLabel("databaseFiles"));
            filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    int option = filer.showOpenDialog(this);
	    File f = filer.getSelectedFile();
	    if(option == JFileChooser.APPROVE_OPTION) {
	      if (f != null && f.exists()){
                setWait(true);
		pdb.loadTree(f);
                setWait(false);
	      }
	      else {
		  JOptionPane.showMessageDialog( this,
                      resources.getMessage("databaseFileNotFound"),
                      resources.getTitle("fileError"), JOptionPane.ERROR_MESSAGE );
	      }
	    }
	}
    }


    /**
     * Saves under the current name only if checkSaveFormat agrees; otherwise fChanged stays set.
     */
    void SavePdb_actionPerformed() {
      if( pdb.checkSaveFormat()) {
            pdb.saveTree();
            fChanged                  = false;
      }
    }


    /**
     * Points the database at the chosen path, refreshes the tree control and saves; checkSave
     * relies on fChanged being cleared here to see that the save happened.
     */
    void SavePdbAs_actionPerformed() {
      FileHandler filer  = new FileHandler("pdb", resources.getLabel("databaseFiles"));
      filer.setFileSelectionMode(JFileChooser.FILES_ONLY);
      int option = filer.showSaveDialog(this);
      File f = filer.getSelectedFile();

      if(option == JFileChooser.APPROVE_OPTION) {
      if (f != null && f.getName() != null)
        {
          pdb.filename = f.getPath();
	        pdb.updateTreeControl();
          pdb.saveTree();
	        fChanged = false;
        }
	    }
    }


    void InsertConfig_actionPerformed() {
        pdb.addChild(0, resources.getLabel("newConfigFile"));
	      fChanged = true;
    }


    // file download -> Configurations
    void DownloadConfigurations_actionPerformed() {
	// A new download window per call, disposed at once if its init fails.
	ConfigDownloadFrame frame = new ConfigDownloadFrame(this);
	if (frame.init( pdb )) {
	    frame.setVisible(true);
	}
	else {
	    frame.dispose();
	}
    }


    /**
     * PtrAppThread type 2 ends in openApplication creating an OpPanel for the selected printer.
     */
    void ShowOpPanel_actionPerformed() {
      new PtrAppThread(this, 2).start();
    }



    void InsertDownload_actionPerformed() {
      pdb.addChild(3, resources.getLabel("newDownloadFile"));
      fChanged                        = true;
    }


    void InsertPasteBuffer_actionPerformed() {
      pdb.insertSelection();
      fChanged                        = true;
    }


	/**
	 * A PrinterTree passed through the action's ACTION_OBJECT value collapses only that subtree;
	 * without one the whole view switches to single level.
	 */
	void SingleLevel_actionPerformed(Object userObject)
	{
		if (userObject instanceof PrinterTree)
                    pdb.collapseSubTrees((PrinterTree)userObject);
                else {
		    pdb.singleLevel             = true;
		    pdb.updateTreeViewLevel();
                }
		resources.getAction("collapse",null);
	}


	/**
	 * Counterpart of SingleLevel_actionPerformed: expands one subtree, or turns the single-level
	 * view off for the whole tree.
	 */
	void AllLevels_actionPerformed(Object userObject)
	{
		if (userObject instanceof PrinterTree)
                    pdb.expandSubTrees((PrinterTree)userObject);
                else {
		    pdb.singleLevel             = false;
		    pdb.updateTreeViewLevel();
                }
		resources.getAction("expand",null);
	}

	   /**
	    * After a valid dialog it swaps in the chosen custom toolbar, repacks, then restores the
	    * previous height and screen position (width 775 on screens at least 750 wide) and saves
	    * the preferences so the choice survives restarts.
	    */
	   private void customToolbar_actionPerformed()
		{
			  int paneHeight;
			  Point frameLoc;
			  CustomizeToolbarDialog customToolbarDlg = new CustomizeToolbarDialog(this, prefs.indexCustomToolbarProductFrame, toolbarPropsAll, toolbarPropsDef);
			  customToolbarDlg.setVisible(true);
			  if (customToolbarDlg.isValid())
			  {
					paneHeight = getHeight();
					frameLoc = getLocationOnScreen();
					getContentPane().remove(tb);
					prefs.indexCustomToolbarProductFrame = customToolbarDlg.getIndexCustomToolbarInPrefs();
					tb = resources.createToolbar((StringBuffer)prefs.customToolbars.elementAt(prefs.indexCustomToolbarProductFrame));
					tb.setBackground(Color.gray);
					getContentPane().add(tb, BorderLayout.NORTH);
					pack();
					Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
					if (screenSize.width >= 750)
						setSize(775,paneHeight);
					else
						setSize(screenSize.width, screenSize.height);
					setLocation(frameLoc);
					repaint();
					savePreferences();
			  }
		}
        /**
         * One editor instance is reused across calls.
         */
        void configEdit_actionPerformed() {
	    if ( configEdit == null ) {
			configEdit = new PmaCfgFrame(this);
	    }
	    configEdit.setVisible( true );
        }

    /**
     * Hides the editor at once, then disposes it and clears the field on a new thread.
     */
    public void closeConfigEdit() {
        configEdit.setVisible( false );
        new Thread() {
          public void run() {
            configEdit.dispose();
			configEdit = null;
          }
        }.start();
	}

	/**
	 * Expects upgradeFrame to be set; clearing it lets upgradeWizard_actionPerformed build a new
	 * one.
	 */
	public void closeUpgradeFrame() {
		upgradeFrame.dispose();
		upgradeFrame = null;
	}

    /**
     * Expects softupgradeFrame to be set; clearing it lets softupgradeWizard_actionPerformed build
     * a new one.
     */
    public void closeSoftUpgradeFrame() {
        softupgradeFrame.dispose();
        softupgradeFrame = null;
    }

	// Desc: Starts up the debug window.
	void debugWin_actionPerformed() {
	  // Type 3 leads to getDebugTerminal, which asks the user before creating anything.
	  new PtrAppThread(this, 3).start();
	}


	// Desc: Starts up the PGLViewer.
        void pglviewerWin_actionPerformed() {
	  // Only reached through Ctrl+V when PGLVIEWER is not 'off'.
	  new PGLViewer(this);
        }

        /**
         * Reuses an existing editor. A new one with useDatabasePrinter set needs a selected type 2
         * node marked as a network printer, whose address and name are handed over; otherwise the
         * print settings from the preferences are used.
         */
        void macroEditor_actionPerformed() {
            if ( macroEdit == null ) {
                if (prefs.pmProps.useDatabasePrinter) {
                    PrinterTree pt = pdb.getSelection();
                    if ( pt != null && pt.getType() == 2 && pt.getPrinterProperties().isNetworkPrinter() ) {
	                    macroEdit = new MacroEditor(this);
                        macroEdit.setPrintProperties( pt.getPrinterProperties().getIpAddress(),
                            pt.getPrinterProperties().getName() );
                    }
                    else {
	                        JOptionPane.showMessageDialog( this,
	                            resources.getMessage("selectNetworkPrinter"),
	                            resources.getTitle("selectionError"), JOptionPane.ERROR_MESSAGE );
                        return;
                    }
                }
                else {
                    macroEdit = new MacroEditor(this);
		            macroEdit.setPrintProperties(prefs.pmProps);
		        }
            }
            DialogManager.centerToParent( this, macroEdit );
            macroEdit.setVisible( true );
	}


	/**
	 * Assumes the editor is open; clearing the field makes the next request build a new one.
	 */
	public void closeMacroEditor() {
	    macroEdit.setVisible( false );
	    macroEdit.dispose();
	    macroEdit = null;
	}
 
  	/**
  	 * Assumes the manager is open; clearing the field makes the next request build a new one.
  	 */
  	public void closeCstManager() {
    cstManager.setVisible(false);
    cstManager.dispose();
    cstManager = null;
   }
  
  /**
   * Does nothing unless the auto regression class was found at start.
   */
  void autoRegressionTest_actionPerformed() {
	  if ( autoRegressionApplicationClass != null )
	      new PtrAppThread(this, 12).start();
  }

	/**
	 * The splash window doubles as the about box.
	 */
	void about_actionPerformed() {
	  new SplashWindow (this, productInfo);
	}


	void helpContents_actionPerformed() {
          HelpSystem.showHelp();
	}


	/**
	 * Only a valid dialog replaces prefs and writes them to disk; running servers are not
	 * restarted here.
	 */
	void preferences_actionPerformed() {
	    setWait(true);
            ProductPrefDialog prefDlg  = new ProductPrefDialog(this, resources.getTitle("preferences"));
            prefDlg.setPref(prefs);
            prefDlg.setVisible(true);
            if (prefDlg.isValid()) {
                prefs                   = prefDlg.getPref();
                savePreferences();
	     	}
	    setWait(false);
	}


    // file download -> Information Capture
    void cfgCapture_actionPerformed() {
      // Type 4 makes openApplication create a PmaConfigPrint for the selected printer.
      new PtrAppThread(this, 4).start();
    }


    // file download -> Configuration Difference
    void cfgDiff_actionPerformed() {
        // Built and initialised once; later calls restore it if iconified and bring it to the
        // front.
        if ( cfgDiffFrame == null ) {
            cfgDiffFrame = new PmaConfigDiff(this);
	    cfgDiffFrame.init();
	}
	else {
	    checkIconified(cfgDiffFrame);
	}
    }


    /**
     * One manager is kept; the wait cursor covers only the first construction, while
     * setWait(false) runs either way.
     */
    void cstManager_actionPerformed() {
      if ( cstManager == null ) {
	setWait(true);
        cstManager = new PdbCstManager( this, productInfo );
	  }
  	cstManager.setVisible( true );
  	setWait(false);
   } 
    
    /**
     * Same pattern as cstManager_actionPerformed: one GPIO manager, built on first use.
     */
    void gpioManager_actionPerformed() {
        if (gpioConfigManager == null ) {
	    setWait(true);
            gpioConfigManager = new PdbGpioManager( this, productInfo );
	}
        gpioConfigManager.setVisible( true );
        setWait(false);
    }


    // file download -> Job Capturer
    void jobCapture_actionPerformed() {
      // Type 5 makes openApplication create a PmaJobCapture for the selected printer.
      new PtrAppThread(this, 5).start();
    }

    private void mediaStatistics_actionPerformed() {
    }

    // file download -> profiler
    private void profiler_actionPerformed() {
        (new PdbProfiler(this)).setVisible(true);
    }

  /**
   * Opens the ODV window unless it is already open.
   */
  void odvWin_actionPerformed()
  {
	// A closed ODV window is forgotten so a new one can open. Product types 2, 4, 5 and 7 get the
	// printer-list window, every other type the barcode verification window; an open window is
	// left as it is.
	if (odv != null && odv.isClosed())
      odv = null;
    if ( odv == null ) {
      if ( getProductType() == 2 ||
           getProductType() == 7 || getProductType() == 5 || getProductType() == 4) {
        odv = new OdvPrintersFrame(this);
	((OdvPrintersFrame)odv).open();
      }
      else
      {
        odv = new BarcodeVerificationFrame(this);
      }
    }
  }


	/**
	 * Clears only the ICONIFIED bit so other states survive: ICONIFIED with MAXIMIZED_BOTH (1 | 6
	 * = 7) becomes 6 and the frame comes back maximised. Returns whether it was iconified; the
	 * frame is raised either way.
	 */
	public boolean checkIconified(Frame frame)
	{
	  boolean iconified = true;
	  int state = frame.getExtendedState();
	  if ((state & Frame.ICONIFIED) > 0)
	  {
	    state &= ~Frame.ICONIFIED;
	    frame.setExtendedState(state);
	  }
	  else
		  iconified = false;
	  frame.toFront();
	  return iconified;
	}


    /**
     * Disposes and forgets the ODV window; a later odvWin_actionPerformed call builds a new one.
     */
    public void closeOdv() {           // use with care
        if ( odv != null )
            odv.dispose();
        odv = null;
    }


	void speedWin_actionPerformed() {
	  // Type 9 makes openApplication create a SpeedKeysFrame for the selected printer.
	  new PtrAppThread(this, 9).start();
	}


	void odvqualityWin_actionPerformed() {
	  // Type 10 makes openApplication create an ODVQualityWizard for the selected printer.
	  new PtrAppThread(this, 10).start();
	}


	/**
	 * Collects the IP address of each active printer node, either from the whole tree or from the
	 * selected printers, and lets the SNMP poller query them, returning its result. Nodes made
	 * inactive through 'exclude' are skipped, duplicate addresses are kept, and the poller must
	 * already exist.
	 */
	public boolean UpdateStatus_actionPerformed(boolean all, long waitTime)
	{
	  Vector addresses = new Vector();
	  Enumeration statNodes;
	  if(all)
	    statNodes = pdb.findPrinters(pdb.getRoot());
	  else
	    statNodes = pdb.getSelections(2).elements();

	  while (statNodes.hasMoreElements())
	  {
	    PrinterTree printerNode = (PrinterTree)statNodes.nextElement();
	    if(!printerNode.isActive())
	      continue;
	    String ipAddr = printerNode.getPrinterProperties().getIpAddress();
	    addresses.addElement(ipAddr);
	  }
	  return snmpPollerDaemon.updateStatus(addresses, waitTime);
	}


	/**
	 * Locating runs only while the poller's discovery is enabled; otherwise the user is told it is
	 * stopped.
	 */
	void locator_actionPerformed() {
		if (snmpPollerDaemon.isDiscoveryEnabled())
		{
			snmpPollerDaemon.locatePrinters();
		}
		else
		{
			JOptionPane.showMessageDialog(null,
	              resources.getMessage("stoppedDiscovery"),
	              resources.getTitle("discoveryWarning"),
	              JOptionPane.ERROR_MESSAGE);
        }
	}


  /**
   * Opens with an empty address when no printer is selected.
   */
  void snmpWalkWin_actionPerformed() {
    String ip = "";
    if (pdb.mustBePrinterSelection(this))
	ip      = pdb.getSelection().getPrinterProperties().getIpAddress();
    new SnmpWalkFrame(this, ip);
  }

/**
 * A new status window per call; the field is cleared right after init, so it never keeps a
 * reference to the window.
 */
void statusFrame_actionPerformed()
{
    statusFrame = new StatusFrame(this);
    statusFrame.init();
    statusFrame = null;
}

	/**
	 * Only one wizard at a time; a failed init disposes it and clears the field.
	 */
	void upgradeWizard_actionPerformed() {
        if (upgradeFrame == null) {
			upgradeFrame = new UpgradeFrame(this,pdb);
			if(!upgradeFrame.init())
			{
				closeUpgradeFrame();
			}
		}
	}


    /**
     * Same single-instance pattern as upgradeWizard_actionPerformed for the soft upgrade wizard.
     */
    void softupgradeWizard_actionPerformed() {
            if (softupgradeFrame == null) {
                    softupgradeFrame = new SoftUpgradeFrame(this,pdb);
                    if(!softupgradeFrame.init())
                    {
                            closeSoftUpgradeFrame();
                    }
            }
    }


	void aboutUpgrade_actionPerformed() {
		JOptionPane.showMessageDialog(null,
			"This page details this software's upgrade policy.\n\nUpdates vs. Upgrades\n\nUpdates are maintenance releases that contains software bug fixes and \noften include small functional enhancements.  Updates or maintenance \nreleases are identified by minor version number changes.  For example, a \nmaintenance release from version 1.0 would be 1.01 or 1.1.  Maintenance \nreleases are available free of charge and will continue to be made available \nto keep your printers operating at their current level of features.\n\nUpgrades are major releases supporting significant new product features. \nMajor releases are identified by a major version number change (an increment \nin the integer portion of the version number).  For example, a major update \nrelease from version 1.0 would be 2.0.  These feature enhancements will often \nrequire a premium if desired to be installed on earlier printer models.\n Please contact your dealer for prices. \n\nThis utility helps identify existing printers available for feature upgrading \nand facilitates the upgrade process.",
			"Software Upgrade Policy",
			JOptionPane.INFORMATION_MESSAGE);
	}


	/**
	 * After confirmation opens the manual address in a browser: on Windows through rundll32, on
	 * macOS through open, on Linux and Unix through a shell that tries the listed browsers in
	 * turn. Other systems do nothing, and launch errors are only printed.
	 */
	void helpPDF_actionPerformed() {
	    String url = "http://vendor.example/support/manuals/#software";
	    int result = JOptionPane.showConfirmDialog( this,
		    resources.getMessage("userManual1")+"\n"
		    +url+"\n\n"
		    +resources.getMessage("userManual2"),
		    resources.getTitle("userManual"), JOptionPane.YES_NO_OPTION );
	    if (result == JOptionPane.YES_OPTION) {
		    String os = System.getProperty("os.name").toLowerCase();
		    Runtime rt = Runtime.getRuntime();
		    try {
			    if (os.indexOf( "win" ) >= 0) {
				    rt.exec("rundll32 url.dll,FileProtocolHandler " + url);

			    }
			    else if (os.indexOf("mac") >= 0) {
				rt.exec("open " + url);
			    }
			    else if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0) {
			        // try the known browsers one after another
	              	String[] browsers = { "firefox", "chromium", "mozilla", "epiphany", "opera", "konqueror",
		              "netscape", "elinks", "links", "lynx" };
	              	StringBuffer cmd = new StringBuffer();
	              	// Builds a command like firefox "<url>"  || chromium "<url>" ..., so sh tries
	              	// the next browser whenever one exits with a failure.
	              	for (int i=0; i<browsers.length; i++)
	              	    cmd.append( (i==0  ? "" : " || " ) + browsers[i] +" \"" + url + "\" ");
	              	rt.exec(new String[] { "sh", "-c", cmd.toString() });
			    }
		    }
		    catch (Exception e) {
    		    System.out.println("Unable to call browser:" + e.toString());
		    }
		}
	}


	void aboutSoftUpgrade_actionPerformed() {
		JOptionPane.showMessageDialog(null,
			"This page details this software's upgrade policy.\n\nThis utility helps identify existing printers \navailable on the network for feature upgrading \nand will facilitate the upgrade process.  Upgrades \nare major releases supporting significant new \nproduct features.  These feature enhancements may \nrequire hardware updates as well to be installed \non earlier printer models.",
			"Software Upgrade Policy",
			JOptionPane.INFORMATION_MESSAGE);
	}


    /**
     * Runs on its own thread so the confirmation and setup dialogs do not block the caller; setup
     * starts only after Yes and a valid printer selection.
     */
    void enableRPM_actionPerformed() {
        Thread enableThread = new Thread() {
				PrinterProperties pp;
        public void run() {
	    int result = JOptionPane.showConfirmDialog( null,
		resources.getMessage("checkRootPriv"),
		resources.getTitle("enableRPM"), JOptionPane.YES_NO_OPTION);
	    if (result == JOptionPane.YES_OPTION) {
		    if (pdb.mustBePrinterSelection(productFrame)) {
		        pp = pdb.getSelection().getPrinterProperties();
				EnableRemotePtrMgmt enableRPM = new EnableRemotePtrMgmt(productFrame, pp);
			    enableRPM.init();
		    }
	    }
        }
    		};
    		enableThread.start();
    }


    void assignIpWin_actionPerformed() {
		new IpAssignFrame(this);
    }

    /**
     * Works on the one selected printer's properties, while wirelessBatchWin_actionPerformed works
     * on the whole database.
     */
    void wirelessProps_actionPerformed() {
	if (pdb.mustBePrinterSelection(this)) {
	    PrinterProperties pp = pdb.getSelection().getPrinterProperties();
	    WirelessPropsDialog wpd = new WirelessPropsDialog(pdb, pp, ResourceHandler.getTitleText("wirelessProperties"));
	    wpd.init();
	    wpd.setVisible(true);
	}
    }



    void wirelessBatchWin_actionPerformed() {
        WirelessPropertiesDialog wpd = new WirelessPropertiesDialog(pdb);
        wpd.init();
    }



	  void updatePrinterPassword_actionPerformed() {
		  // Type 6 is handled by PtrAppThread itself, which calls setPassword instead of
		  // openApplication.
		  new PtrAppThread( this, 6 ).start();
	  }


    void ptrPanelKeyLock_actionPerformed() {
	  // Type 11 is handled by PtrAppThread itself, which calls menusLock instead of
	  // openApplication.
	  new PtrAppThread( this, 11 ).start();
	}

    /**
     * The selection check runs on the calling thread, then the reboot runs on a new one.
     */
    void rebootPrinter_actionPerformed() {
		if (!pdb.mustBePrinterSelection(this))
			return;
		new Thread() { @Override
		public void run() { rebootPrinter(); } }.start();
    }


  /**
   * when user clicks the X button on the title bar, this gets called
   */
  @Override
  protected void processWindowEvent(WindowEvent e) {
    // Closing is routed to Exit_actionPerformed and not passed on, so the default close handling
    // never hides the frame and a cancelled exit leaves the window open; enableEvents in the
    // constructor makes sure these events reach this method.
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
       Exit_actionPerformed();            // call common code to save settings
    else
       super.processWindowEvent(e);       // call base class to do all other Window Event processing
  }


  /**
   * Returns false only when the printer rejects the change, and only then shows an error. A
   * printer that never connects, an invalid dialog or Cancel count as success; deleting sends
   * null; a new password first goes through adjustPassword with the root flag. The observer is
   * disconnected in every case.
   */
  public boolean setPassword(Printer printer) {
      boolean success                 = false;
      DefaultPrinterObserver printerObserver = new DefaultPrinterObserver(printer);

      if (printerObserver.waitUntilConnected()) {
          PasswordDialog passwordDialog = new PasswordDialog(this);

          passwordDialog.setVisible(true);
          if (passwordDialog.isValid()) {
              if (passwordDialog.isCancelled())
                  success             = true; // regard as success
              else if (passwordDialog.isDeleting())
            	  success                = printer.setPassword(null);
              else {
                  String pw           = passwordDialog.getPassword();
                  pw                  = printer.getPrinterProperties().adjustPassword(pw, passwordDialog.isRoot());
                  success             = printer.setPassword(pw);
              }
          }
          else
              success                 = true; // regard as success
          passwordDialog.dispose();
      }
      else
          success                     = true; // regard as success

      printerObserver.disconnect();
      if (!success)
          JOptionPane.showMessageDialog( this,
              resources.getMessage("couldNotChangePassword"),
              resources.getTitle("couldNotChangePassword"), JOptionPane.ERROR_MESSAGE );
      return success;
  }


  /**
   * Only printers that report the MENULOCK attribute are asked; the user picks lock or unlock, and
   * a cancelled choice changes nothing. Nothing happens if the printer never connects.
   */
  public void menusLock(Printer printer) {
    DefaultPrinterObserver printerObserver = new DefaultPrinterObserver(printer);
    if (printerObserver.waitUntilConnected()) {
	if (printer.checkPrinterAttribute("MENULOCK")){
	    String lock        = ResourceHandler.getLabelText("lockMenus");
	  String response  = (String)JOptionPane.showInputDialog(this,
				       resources.getMessage("changeMenusLock"),
				       resources.getTitle("menusLock"),
				       JOptionPane.QUESTION_MESSAGE,
				       null,
				       new Object[]{lock,
						    ResourceHandler.getLabelText("unlockMenus")},
				       lock);
	    if (response != null) {
		if(response.equals(lock))
		    printer.setMenusLock(true);
		else
		    printer.setMenusLock(false);
	    }
	}
	else {
    JOptionPane.showMessageDialog( this,
                       resources.getMessage("menuLockingUnsupported"),
                       resources.getTitle("optionNotSupported"), JOptionPane.ERROR_MESSAGE );
	}
	printerObserver.disconnect();
    }

  }

  /**
   * Maps message ids to log and status output. Ids 0 to 8 follow the printer's modem show-status
   * setting; 20 and 37 depend on showSecurityMsg. Errors 30 to 57 index errorMsg by id minus 30
   * (id 42 gives entry 12) and fatal ones index fatalErrorMsg by id minus 58 (id 63 gives entry
   * 5); errors reach the status bar only for 54 to 56. Unlisted ids such as 13, 19 or 59 produce
   * no output.
   */
  private void processPrinterMessage(Printer printer, PrinterObservable.Message message) {
        PrinterProperties props = printer.getPrinterProperties();
        String onString              = " " + resources.getLabel("on") + " ";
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
            if (props.getModemProps().getShowStatus()) {
                String addOn = " ";
                // An empty add-on text leaves a single space between the two message parts.
                if (message.addOnText.length() > 0)
                    addOn   += message.addOnText + " ";
                showStatus(onString + props.getName(), new String[]{PmaSessionMsgTxt.statusMsg[message.id][0] + addOn +
                    PmaSessionMsgTxt.statusMsg[message.id][1]}, true, false, message.showTime);
            }
            break;

          case 9:
          case 10:
          case 12:
          case 14:
          case 15:
          case 16:
          case 21:
              showStatus(onString + props.getName(), new String[]{PmaSessionMsgTxt.statusMsg[message.id][0] + " " + message.addOnText +
                  " " + PmaSessionMsgTxt.statusMsg[message.id][1] }, true, false, message.showTime);
              break;

          case 11:
              // Shown for 4 seconds, the same as both reboot notices below.
              showStatus(onString + props.getName(), new String[]{resources.getLabel("connected")}, true, false, 4);
              break;

          case 17:
              String[] slowReboot = resources.getArray("slowReboot");
              showStatus(onString + props.getName(), new String[]{slowReboot[0], slowReboot[1]}, true, false, 4);
              break;

          case 18:
              String[] fastReboot = resources.getArray("fastReboot");
              showStatus(onString + props.getName(), new String[]{fastReboot[0], fastReboot[1]}, true, false, 4);
              break;

          case 20:
	            if (getGlobalPrefs().showSecurityMsg)
	    	        showStatus(onString + props.getName(), new String[]{PmaSessionMsgTxt.statusMsg[message.id][0]  + " " +
                    message.addOnText, PmaSessionMsgTxt.statusMsg[message.id][1] }, true, false, message.showTime);
              break;

          // handling errors in this module...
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
              showStatus(onString + props.getName(), PmaSessionMsgTxt.errorMsg[message.id - 30], false, true, 0);
              break;

          case 37:
              if (getGlobalPrefs().showSecurityMsg){
        	    	showStatus(onString + props.getName(), PmaSessionMsgTxt.errorMsg[message.id - 30], false, true, 0);
              }
              break;
            
          case 54:
              showStatus(onString + props.getName(), resources.getArray("securityViolation"), true, true, 0);
              break;

          case 55:
              showStatus(onString + props.getName(), resources.getArray("printerSoftwareTooOld"), true, true, 0);
              break;

          case 56:
              showStatus(onString + props.getName(), resources.getArray("managerSoftwareTooOld"), true, true, 0);
              break;

          // fatal errors
          case 58:
          case 61:
          case 62:
          case 63:
          case 64:
          case 65:
          case 66:
              showStatus(onString + props.getName(), PmaSessionMsgTxt.fatalErrorMsg[message.id - 58], false, true, 0);
              break;

        }
  }


    /**
     * Only Message objects coming from a Printer observable are handled; anything else is ignored.
     */
    public void update(Observable o, Object arg) {
        if ( o instanceof Printer && arg instanceof PrinterObservable.Message )
            processPrinterMessage( (Printer)o, (PrinterObservable.Message)arg);
    }


    // an Action class
    class PpmAction extends AbstractAction {
        ProductFrame parentFrame;
        /**
         * The label is looked up under the same key that becomes the action command, so one key
         * both names the control and selects the branch in actionPerformed.
         */
        public PpmAction(ProductFrame f, String text) {
          super(resources.getLabel(text));
          putValue(Action.ACTION_COMMAND_KEY,text);
          parentFrame                   = f;
        }
        /**
         * Dispatches on the command string through a single if-else chain. Some keys matched here,
         * such as 'mediastat', 'epcdsetup', 'alertsetup' or 'epcduHelp', are not in jbInit's
         * lists; a key with no branch is only printed.
         */
        public void actionPerformed(ActionEvent e) {
          String act                    = getValue(Action.ACTION_COMMAND_KEY).toString();
          if(act.equals("demotutor")) {
    	    try {
            // A failure to start the demo program is only printed.
            Runtime.getRuntime().exec("demo32.exe");
          }
          catch (IOException ioe) {
            System.out.println("IO Exception");
	    }
   }
             else if (act.equals("new")) {

	      NewPdb_actionPerformed();
	    }
          else if (act.equals("open")) {

	      OpenPdb_actionPerformed();
	  }
          else if (act.equals("save")) {

	    SavePdb_actionPerformed();
	    }
          else if (act.equals("saveas")) {

	    SavePdbAs_actionPerformed();
	  }
          else if (act.equals("prefs")) {

	    preferences_actionPerformed();
	  }
          else if (act.equals("edit")) {

	    pdb.editSelection();
	  } // shortcut
          else if (act.equals("exit")) {

	    Exit_actionPerformed();
	  } // shortcut

    //tree popup menu
    	    else if(act.equals("newfdr")) {

	      InsertFolder_actionPerformed();
	  }
    	    else if(act.equals("newptr")) {

	      InsertPrinter_actionPerformed();
	  }
    	    else if(act.equals("newcfg")) {

	      InsertConfig_actionPerformed();
	  }
    	    else if(act.equals("newdnld")) {

	      InsertDownload_actionPerformed();
	  }
    	    else if(act.equals("seledit")) {

	      pdb.editSelection();
	  }
    	    else if(act.equals("exclude")) {

	      ToggleActive_actionPerformed();
	  }
    	    else if(act.equals("cut")) {

	      CutItem_actionPerformed();
	    }
    	    else if(act.equals("copy")) {

	      CopyItem_actionPerformed();
	  }
    	    else if(act.equals("append")) {

	      PasteItem_actionPerformed();
	  }
    	    else if(act.equals("inspaste")) {

	      InsertPasteBuffer_actionPerformed();
	  }
    	    else if(act.equals("delete")) {

	     DeleteItem_actionPerformed();
	    }

    	    else if(act.equals("statupdate")) {

	      // Updates only the selected printers, passing a wait time of 0.
	      UpdateStatus_actionPerformed(false, 0);
	    }

        else if(act.equals("collapse")) {

	      // ACTION_OBJECT is an optional value on the action; a PrinterTree stored there limits
	      // the collapse to that subtree.
	      SingleLevel_actionPerformed(getValue("ACTION_OBJECT"));

	    }
    	    else if(act.equals("expand")) {

	      AllLevels_actionPerformed(getValue("ACTION_OBJECT"));
	    }

        else if(act.equals("oppanel")) {

	      ShowOpPanel_actionPerformed();
	    }

    	    else if(act.equals("infocap")) {

	      cfgCapture_actionPerformed();
	    }

    	    else if(act.equals("cfgedit")) {

	      configEdit_actionPerformed();
	    }

    	    else if(act.equals("cfgdnld")) {
		DownloadConfigurations_actionPerformed();
	    }

    	    else if(act.equals("flashdnld")) {
		UpgradePrinters_actionPerformed();
	    }

        	    else if (act.equals("filemanager")) {
			fileManager_actionPerformed();
    	    }
    	    else if(act.equals("cstmanager")) {

	      cstManager_actionPerformed();
	    }
   	    else if(act.equals("gpiomanager") || act.equals("advgpiomanager")) {

	      gpioManager_actionPerformed();
	    }
    	    else if(act.equals("jobcap")) {

	      jobCapture_actionPerformed();
	    }
        	    else if(act.equals("profiler")) {

	      profiler_actionPerformed();
	    }
        	    else if(act.equals("mediastat")) {

	      mediaStatistics_actionPerformed();
	    }

        	    else if(act.equals("reboot")) {

			rebootPrinter_actionPerformed();
	    }

            else if(act.equals("setpassword")) {

	      updatePrinterPassword_actionPerformed();
            }

        	    else if(act.equals("macro")) {

                        macroEditor_actionPerformed();
	      }

    	    else if(act.equals("about")) {

	      about_actionPerformed();
    	    }

    	    else if(act.equals("helpContents")) {
	      helpContents_actionPerformed();
    	    }
    	    else if(act.equals("helpPDF")) {
	      helpPDF_actionPerformed();
    	    }
    	    else if(act.equals("help")) {
	      about_actionPerformed();
    	    } // shortcut
    	    else if(act.equals("autoid") || act.equals("bvfy") || act.equals("epcdsetup")) {

              odvWin_actionPerformed();
    	    }
    	    else if(act.equals("snmpbrowse")) {

              snmpWalkWin_actionPerformed();
    	    }
    	    else if(act.equals("upgradewizard")) {

              upgradeWizard_actionPerformed();
    	    }
    	    else if(act.equals("aboutupgrade")) {

              aboutUpgrade_actionPerformed();
    	    }
    	    else if(act.equals("softupgradewizard")) {

            softupgradeWizard_actionPerformed();
    	    }
    	    else if(act.equals("aboutsoftupgrade")) {

            aboutSoftUpgrade_actionPerformed();
    	    }

    	    else if(act.equals("statusproperties")) {

			statusFrame_actionPerformed();

    	    }

			else if (act.equals("assignip")) {
				assignIpWin_actionPerformed();
			}
	    else if (act.equals("wirelessprops"))
		wirelessProps_actionPerformed();
	    else if (act.equals("wirelessbatch"))
		wirelessBatchWin_actionPerformed();

        else if (act.equals("angledLines") ||
                 act.equals("horizLines") ||
		 act.equals("noLines"))
		styleMenu_actionPerformed(act);

        else if (act.equals("toolbar"))
        	customToolbar_actionPerformed();
        
    	    else if(act.equals("speed")) {

              speedWin_actionPerformed();
    	    }
	    else if(act.equals("odvquality") || act.equals("obvquality")) {

              odvqualityWin_actionPerformed();
    	    }
    	    else if(act.equals("locate")) {

              locator_actionPerformed();
    	    }
    	    else if(act.equals("nicsetup") || act.equals("alertsetup")) {

	      psSetupWin_actionPerformed();
    	    }
    	    else if(act.equals("ptrpanellock")) {

              ptrPanelKeyLock_actionPerformed();
    	    }
    	    else if(act.equals("enablerpm")) {

              enableRPM_actionPerformed();
    	    }
	    else if (act.equals("epcduHelp")) {
		      help_actionPerformed();
	    }
	    else if (act.equals("cfgdiff")){
		      cfgDiff_actionPerformed();
	    }
	    else if(act.equals("choose_font"))
	        	chooseFont_actionPerformed();
        else if (act.equals("sort"))
            pdb.sortActionPerformed(e);
        else
        	System.out.println("No action defined yet for " + act);
      }
    }

	// EPCDU Help
	private void help_actionPerformed() {
		// A new help viewer is built on each call.
		PmaHelpViewer epcduViewer = new PmaHelpViewer(this, "EPC Data Utility Help", "duHelp");
		epcduViewer.init();
		epcduViewer.setLastPage(8);
	}

    	    /**
    	     * Applies the selected family and size to the tree; the size string is parsed, e.g.
    	     * '14' gives 14. Skipped while pdb is null.
    	     */
    	    void chooseFont_actionPerformed() {
	 if (pdb != null)
	     pdb.setTreeFontProperties((String)fontBox.getSelectedItem(),Integer.parseInt((String)fontSizeBox.getSelectedItem()));
       }

       // Styles of lines (pdb tree)
       void styleMenu_actionPerformed(String selectedMenu) {
	  // Sets the JTree.lineStyle client property read by the Metal look and feel; any key other
	  // than the first two means no lines. treeDidChange makes the tree lay out and repaint.
	  if (selectedMenu.equals("angledLines")) {
	      pdb.treeControl.putClientProperty
		  ("JTree.lineStyle", "Angled");
	  } else if (selectedMenu.equals("horizLines")) {
	      pdb.treeControl.putClientProperty
		  ("JTree.lineStyle", "Horizontal");
	  } else { // no lines
	      pdb.treeControl.putClientProperty
		  ("JTree.lineStyle", "None");
	  }
  	  pdb.treeControl.treeDidChange();
      }


        private PrinterApplication getDebugTerminal(Printer printer) {
          PrinterApplication debugger = null;
          // Continue is option index 0, equal to YES_OPTION, so only it proceeds; Cancel or
          // closing the dialog returns null. An EXT_DBG value other than 'disabled' is handed to
          // the external debugger as its port; either debugger is registered as an observer of the
          // printer.
          if (JOptionPane.showOptionDialog(this,
                   resources.getMessage("debuggerWarning"),
                   resources.getTitle("warning"),
		               JOptionPane.DEFAULT_OPTION,
		               JOptionPane.WARNING_MESSAGE,
		               null,
		               new Object[]{
			                resources.getLabel("continue"),
			                resources.getLabel("cancel"),},
	                    resources.getLabel("cancel")) == JOptionPane.YES_OPTION) {
              String ext_dbg_port       = System.getProperty("EXT_DBG","disabled");
              if (ext_dbg_port.equals("disabled"))
                  debugger              = new PmaDebugTerm(this, printer);
              else {
                  debugger              = new PmaExternalDebugger(this, printer, ext_dbg_port);
              }
              printer.addObserver(debugger);
          }
          return debugger;
        }


    /**
     * OpenApplication implements the application opening logic (e.g. singleton behaviour).
     * @param printer PdbPrinter
     * @param applicationID int
     * @param waitForConnection boolean
     * @param show boolean
     * @return PrinterApplication
     */
    public PrinterApplication openApplication(PdbPrinter printer, int applicationID, boolean waitForConnection, boolean show) {
        // Each PdbPrinter keeps at most one application per id. An existing one in state 1 is set
        // to state 0, otherwise it is shown again if requested and initialised, and it is returned
        // without waiting for a connection.
        PrinterApplication application = printer.getApplication(applicationID);
        if (application != null) {
            if (application.getState() == 1)
                application.setState(0);
            else if (show && application.isInitialized())
                application.setVisible(true);
            return application;
        }

	      // Ids map to tools: 2 OpPanel, 3 the terminal from getDebugTerminal, 4 PmaConfigPrint, 5
	      // PmaJobCapture, 9 SpeedKeysFrame, 10 ODVQualityWizard, 12 the auto regression class
	      // created by reflection; 0 reboots and returns null, as does any other id.
	      switch (applicationID) {
            case 2:  application = new OpPanel(this,printer,show); break;
            case 3: application = getDebugTerminal(printer); break;
            case 4: application = new PmaConfigPrint(this, printer); break;
            case 5: application = new PmaJobCapture(this, printer); break;
            case 9:  application = new SpeedKeysFrame(this, printer); break;
            case 10:  application = new ODVQualityWizard(this, printer, show); break;
            case 0:  rebootPrinter(); break;
            case 12:
            	try {
		            if (autoRegressionApplicationClass != null)
		                application = (PrinterApplication)autoRegressionApplicationClass.newInstance();
	            }
	            catch ( InstantiationException e ) {}
	            catch ( IllegalAccessException e ) {}
                if ( application != null ) {
                	application.setParent(this);
                	application.setShowOnInit(true);
                	application.setPrinter( printer );
                	application.setTitle("Auto Regression Test [" + printer.getName() + "]");
                }
                break;

        }
        if (application != null) {
            printer.addObserver(application);
            // With waitForConnection, a tool whose printer fails to connect yields null, though it
            // stays registered as an observer.
            if (waitForConnection && !application.waitUntilConnected()) {
                application = null;
            }
        }
        return application;
    }


    // Inner class
    class PtrAppThread extends Thread
    {
	protected ProductFrame parent;
	protected int appType;

	/**
	 * appType is passed on as the openApplication id, except 6, which goes to setPassword, and 11,
	 * which goes to menusLock.
	 */
	public PtrAppThread(ProductFrame parent, int appType) {
	    this.parent = parent;
	    this.appType = appType;
	}


	@Override
    public void run() {
	setWait(true);
	if (pdb.mustBePrinterSelection(parent)) {
	    PdbPrinter printer = pdb.mustAttachPrinterSelection();
	    if (printer != null) {
                  // printer already in use?
                  if (!printer.isAvailable(parent)) {
                    setWait(false);
                    return;
                  }
		// if currently disconnecting or connecting, wait here until done
		while (printer.isClosing() || printer.isConnecting())
                    PpmUtils.pause(100);
		if (!printer.isConnected()) {
		    printer.setLeaseTime(prefs.leaseTime);
		    // switch to asynchronous waiting
	      new PtrAttachMessage(parent, resources.getTitle("connecting") + " [" + printer.getName() + "]",
                                      resources.getMessage("connecting"), printer);
		}
                if (appType == 6)
                    setPassword(printer);
                else if (appType == 11)
                    menusLock(printer);
                else
                    openApplication(printer,appType,false,true);
             }
             statusBar.setText(" ");
	}
	setWait(false);
    }
    }
}
