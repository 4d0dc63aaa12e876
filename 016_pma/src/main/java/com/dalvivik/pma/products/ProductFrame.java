/*
 * Main management window for a printer database. Construction loads system properties, the message
 * bundle and saved preferences, opens the last database, and builds a tree-over-log layout with
 * menus and toolbars. It then starts the HTTP, XML and SNMP servers. Menu actions (MenuAction),
 * key shortcuts and background ConnectTask threads all call back into this frame, which opens
 * per-printer windows through openWindow. The frame also turns PrinterEvent notifications from
 * update into status-label and log text via reportStatus. The database, message bundle, status log
 * and SNMP poller are static, so code without a frame reference can reach them; the dirty flag
 * decides whether exit, new and open ask to save first.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.barcodeverify.OdvPrintersFrame;
import com.dalvivik.pma.barcodeverify.PrinterCaptureFrame;
import com.dalvivik.pma.barcodeverify.ValidationSink;
import com.dalvivik.pma.cfg.ConfigEditorFrame;
import com.dalvivik.pma.cfg.NicSetupDialog;
import com.dalvivik.pma.cfg.PrinterConfigFrame;
import com.dalvivik.pma.cfg.PrinterOptionsFrame;
import com.dalvivik.pma.components.AssignIpDialog;
import com.dalvivik.pma.components.ConfigFrameBase;
import com.dalvivik.pma.components.ConfigPrintFrame;
import com.dalvivik.pma.components.DefaultDebugger;
import com.dalvivik.pma.components.DiscoverySettings;
import com.dalvivik.pma.components.ExternalDebugger;
import com.dalvivik.pma.components.FileManagerFrame;
import com.dalvivik.pma.components.HttpServer;
import com.dalvivik.pma.components.PasswordDialog;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.SnmpBrowser;
import com.dalvivik.pma.components.SnmpPoller;
import com.dalvivik.pma.components.SoftUpgradeWizard;
import com.dalvivik.pma.components.StatusMonitorDialog;
import com.dalvivik.pma.components.StatusMonitorFrame;
import com.dalvivik.pma.components.ToolbarChooser;
import com.dalvivik.pma.components.UpgradeWizard;
import com.dalvivik.pma.components.WirelessBatch;
import com.dalvivik.pma.components.XmlServer;
import com.dalvivik.pma.gpio.GpioMapFrame;
import com.dalvivik.pma.hexview.ConfigSupport;
import com.dalvivik.pma.macro.MacroFrame;
import com.dalvivik.pma.attribute.CstManager;
import com.dalvivik.pma.panel.ConnectionDialog;
import com.dalvivik.pma.pdb.ConfigDownloadDialog;
import com.dalvivik.pma.pdb.FlashDownloadDialog;
import com.dalvivik.pma.pdb.PasswordHelper;
import com.dalvivik.pma.pdb.PdbItem;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.pdb.StatisticsDialog;
import com.dalvivik.pma.pdb.TreeControl;
import com.dalvivik.pma.pdb.WirelessKerberosDialog;
import com.dalvivik.pma.pdb.event.PrinterEvent;
import com.dalvivik.pma.render.PglViewer;
import com.dalvivik.pma.status.EventStrings;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;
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
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * As an Observer, update passes on only notifications whose source is a PdbItem and whose argument
 * is a PrinterEvent; every other pair is ignored.
 */
public class ProductFrame extends javax.swing.JFrame
  implements PrinterTreeConstants , Observer {

  /**
   * Overwritten by every constructor from the PM_HOME property, falling back to the working
   * directory; the property file and default preferences file paths are built from it.
   */
  public static String homeDir;
  /**
   * Stays null until the constructor loads the bundle. Static members such as ConnectTask and
   * appendLog's callers read it without a frame reference, so they work only after a frame has
   * been built.
   */
  public static MessageBundle messages = null;

  Hashtable   table              = new Hashtable();
  public static final int CHOICE_ONE   = 1;
  public static final int CHOICE_TWO   = 2;
  public static final int CHOICE_THREE = 3;
  public static final int CHOICE_FOUR  = 4;
  public static final int CHOICE_FIVE  = 5;
  public static final int CHOICE_SIX  = 6;
  /** Printer types supported in this product. */
  public static final int [] supportedTypes = { CHOICE_TWO , CHOICE_THREE ,
                                         CHOICE_FOUR , CHOICE_FIVE , CHOICE_SIX };
  static int                 counter             = 0;
  /**
   * Static, so the capture-limit warning sequence is shared by every frame. It goes up by one on
   * each showCaptureLimitWarning call and returns to 0 only through resetWarnings.
   */
  private static int warningLevel = 0;
  //debugging...
  private java.io.PrintStream logStream = null;

  /** Toolbar index value for no custom toolbar. */
  public static final int NO_TOOLBAR_INDEX = 99999;

  public XmlServer           xmlServer   = null;
  protected HttpServer       httpServer = null;
  /**
   * One poller per process, because the field is static. startServers creates it only while it is
   * null, and a later frame reuses the existing one.
   */
  public static SnmpPoller   snmpTrapServer = null;
  /**
   * Set by each tree-editing method and cleared by a successful save or a "No" answer in
   * confirmDiscardChanges. It is the only input deciding whether new, open and exit ask to save.
   */
  protected boolean          dirty        = false;
  protected ProductPreferences productPrefs = null;
  /**
   * A clone of the descriptor's id vector. Its first element must be an Integer because
   * getDefaultOemType reads it as the default OEM type.
   */
  protected java.util.Vector   productTypes;
  /**
   * Static and taken from the first product type at construction. buildUi uses it to pick the menu
   * bar, and the constructor maps it to the OemType property.
   */
  public static int oemType = 0;
  protected String           title;
  protected String prefsFile;
  /**
   * Static and replaced by each constructor. ConnectTask and MenuAction reach it directly rather
   * than through their frame field.
   */
  protected static PrinterDataBase database = null;
  protected CstManager       customToolsFrame        = null;
  protected GpioMapFrame     gpioFrame              = null;
  protected FileManagerFrame     fileManagerFrame       = null;
  protected MacroFrame       macroFrame                  = null;
  /**
   * The sub-window fields are kept so that repeated menu use brings back the same window. Their
   * dispose or close methods set them back to null, so the next request builds a fresh one.
   */
  public ConfigEditorFrame   configFrame         = null;
  public StatusMonitorDialog     statusPropsFrame  = null;
  public UpgradeWizard           upgradeWizard      = null;
  public SoftUpgradeWizard       softUpgradeWizard      = null;
  public ValidationSink       odvFrame            =  null;
  protected JScrollPane      treeScroll     = null;
  /**
   * Static so that the static appendLog can write to it. Every frame shares one log document.
   */
  protected static JEditorPane        statusLog      = new JEditorPane();

  protected JLabel           statusLabel    = new JLabel( " " );
  protected ProductDescriptor descriptor;
  public JToolBar               toolBar;
  private String                   defaultToolbarName;
  private String                   allToolbarName;
  /**
   * The listener stops the timer the first time it fires, so only the initial delay matters.
   * reportStatus and showTransientStatus overwrite that delay before each restart, which makes the
   * 4000 ms given here apply only if restart is reached without a new delay.
   */
  private Timer                    statusTimer  = new Timer( 4000 , new ActionListener() {
    public void actionPerformed( ActionEvent evt ) {
      statusLabel.setText( " " );
      statusState = STATUS_IDLE;
      statusTimer.stop();
    }
  } );

  /**
   * STATUS_ERROR makes showTransientStatus ignore new text until a non-error reportStatus or the
   * timer's expiry returns the state to idle, so a transient message cannot overwrite an error.
   */
  static final int           STATUS_IDLE  = 0;
  static final int           STATUS_TIMED = 1;
  static final int           STATUS_ERROR = 2;
  private int statusState = STATUS_IDLE;

  /**
   * Class constructor.
   * @param  d  descriptor for this product
   * @param  props  startup properties
   */
  public ProductFrame( ProductDescriptor d,
                       Properties            props) {

    // The steps depend on order. productTypes must exist before getDefaultOemType runs, the
    // property file must be loaded before redirectOutput reads SYSTEM_OUT, messages must be loaded
    // before any dialog or buildUi, and the database and preferences must exist before buildUi and
    // startServers use them.
    descriptor = d;
    homeDir = System.getProperty( "PM_HOME" , System.getProperty( "user.dir" ) );

    // Vector.clone gives a shallow copy, so later changes to the descriptor's own vector do not
    // alter this frame's product type list.
    productTypes = ( java.util.Vector )d.getIds().clone();
    oemType      = getDefaultOemType();
    // Map the OEM type to its property value.
    String oemName           = "standard";

    // Only OEM types 1 and 4 get their own name; every other value, including 0, keeps "standard"
    // in the OemType property.
    if ( oemType == 1 ) {
      oemName = "ibm";
    }

    if ( oemType == 4 ) {
      oemName = "symbol";
    }//end if

    System.setProperty( "OemType" , oemName );

    // Set the product name from the descriptor mode
    if( d.getMode() == 0  ) {
      // Descriptor mode 0 and mode 1 each get their own product property; any other mode value
      // falls to the last branch.
      System.setProperty( "OemProduct", "PPE" );
    } else if( d.getMode() == 1 ){
      System.setProperty( "OemProduct", "ATK" );
    } else {
      System.setProperty( "OemProduct", "ODV" );
    }


    // Load additional system properties from the properties file
    try {
      // The file name comes from the PpmPropFile property and defaults to pm.pro inside homeDir.
      String propFile = homeDir +
                        System.getProperty( "file.separator" ) +
                        System.getProperty( "PpmPropFile" , "pm.pro" );

      // The loaded file becomes a layer over the current system properties through the defaults
      // chain, so a key missing from the file still resolves to its existing value. A missing or
      // unreadable file throws IOException, which is swallowed and leaves the properties
      // unchanged.
      Properties prop = new Properties( System.getProperties() );
      prop.load( new BufferedInputStream( new java.io.FileInputStream( propFile ) ) );
      System.setProperties( prop );
    } catch( java.io.IOException ex ) {
    }

    // Runs after the property file is merged so that SYSTEM_OUT can be set there. It also runs
    // before the bundle loads, so a missing-resource message goes to the log file.
    redirectOutput();

    try{
      // When the bundle cannot be found the process ends with status 1 before any window appears.
      messages = new MessageBundle('e', "com.dalvivik.pma.resources.Maint");
    } catch (java.util.MissingResourceException mrex) {
      System.out.println("Resource file not found" + mrex);
      System.exit(1);
    }

    String nosplash = System.getProperty("NOSPLASH", "false");
    SplashWindow spl = null;

    // Only a value equal to "false", ignoring case, shows the splash window; any other NOSPLASH
    // value suppresses it, and spl then stays null.
    if (nosplash.toLowerCase().equals("false")) {
      spl = new SplashWindow(this, descriptor);
    }
    // Window events must be enabled for processWindowEvent to receive WINDOW_CLOSING and route it
    // to exitApplication.
    enableEvents( AWTEvent.WINDOW_EVENT_MASK );


    title = d.getDisplayName();
    // The preferences path comes from the caller's PMAINI property, with ppm.ini inside homeDir as
    // the default.
    prefsFile = props.getProperty( "PMAINI",
                                   homeDir + System.getProperty( "file.separator" ) + "ppm.ini" );

    // Try to use the last saved database
    database = new PrinterDataBase( this );

    try {

      // loadPreferences returns null only when the file does not exist; an unreadable file yields
      // unsaved defaults and goes to the else branch below.
      productPrefs = loadPreferences();
      //if prefs loaded, load last database. Otherwise create a new file.
      if( productPrefs == null ) {
        // On first run the defaults are written out at once, and an empty tree under the default
        // pdbName is created and saved, so the next start finds both files.
        productPrefs = new ProductPreferences();
        savePreferences();
        database.newTree( productPrefs.pdbName );
        database.saveTree();
      } else {
        //Check that the file exist.
        java.io.File f = new java.io.File( productPrefs.pdbName );

        // A stored database path that no longer exists produces an error dialog and an empty tree
        // named new.pdb; a file that exists but fails to load gets the same empty tree without a
        // dialog.
        if( f.exists() ) {
          if( !database.loadTree( f ) ) {
            database.newTree( "new.pdb" );
          }
        }else{
          JOptionPane.showMessageDialog( this,
                                         messages.getMessage("prefDatabaseNotFound"),
                                         messages.getTitle("fileError") ,
                                         JOptionPane.ERROR_MESSAGE );
          database.newTree( "new.pdb" );
        }
      }

      // Publishes the preference's XML port as the PpmXmlPort system property, layered over the
      // existing properties the same way as the property file above.
      Properties newProps = new Properties( System.getProperties() );
      newProps.setProperty( "PpmXmlPort", String.valueOf(productPrefs.xmlServerPort));
      System.setProperties( newProps );

      // buildUi needs messages, database.treeControl and productPrefs, all of which are set by
      // this point.
      buildUi();

      sizeAndCenter();

    } catch (Exception ex) {
      // Any failure while loading preferences or building the UI is only printed. The constructor
      // goes on to show the window and start the servers, and startServers then reads
      // productPrefs.
      ex.printStackTrace();
    }

    // Runs whether or not the try block succeeded and only prints a warning.
    checkByteEncoding();
    validate();
    setVisible(true);

    // The frame has just become visible, so the splash window is brought back in front of it.
    if (spl != null) {
      spl.toFront();
    }

    // Runs on its own thread, so the constructor continues to the server startup without waiting.
    startWithSplash(spl, this);

    startServers();
    // Opens the capture window only when the preferences enable ODV collection.
    startOdvIfEnabled();
  }

  /**
   * Round-trips every byte value 0 to 255 through the platform default charset. With UTF-8, byte
   * 0x80 decodes to U+FFFD, which encodes back to a first byte of 0xEF, so the check fails; a
   * single-byte charset that maps all 256 values passes. The result is only printed and changes
   * nothing.
   */
  void checkByteEncoding() {
    byte inBuf[] = new byte[1];
    byte outBuf[] = new byte[1];
    boolean error = false;

    for(int i=0; i<256; i++) {
      inBuf[0] = (byte)i;
      String s = new String(inBuf);
      byte b = s.getBytes()[0];
      if(inBuf[0] != b) {
        error = true;
      }
    }

    if(error) {
      System.out.println("Warning: Not all 256 byte values can be encoded in a string!");
    }
  }

  /**
   * Redirect console messages to a file if the redirect property is set and
   *  point to a valid file.
   */
  void redirectOutput() {
    // An empty or absent SYSTEM_OUT value leaves console output alone.
    String logName = System.getProperty("SYSTEM_OUT", "");

    //Redirect standard output and standard error if a valid file is specified

    if (logName.length() > 0) {
      try {
        // Standard output and standard error share one buffered stream without auto-flush, so text
        // can stay in the buffer until exitApplication closes it. A path that cannot be opened
        // raises FileNotFoundException, an IOException, and the console streams stay as they were.
        logStream = new java.io.PrintStream(new java.io.BufferedOutputStream(new java.io.FileOutputStream(logName)));
        System.setOut(logStream);
        System.setErr(logStream);

      } catch( java.io.IOException ex ) {
        System.out.println( new StringBuffer().append( "Cannot redirect System out and err to file '" ).
                            append( logName ).append( "'" ).toString());
      }
    }
  }

  /**
   * After this, the next showCaptureLimitWarning call starts again at the first warning.
   */
  public void resetWarnings(){
    warningLevel = 0;
  }

  /**
   * Starts the HTTP, XML and SNMP trap servers as configured in the preferences.
   */
  void startServers() {
    String jver = System.getProperty( "java.version" );

    // The busy cursor covers server creation and is cleared at the end; an exception from
    // XmlServer or SnmpPoller would leave it on.
    setBusyCursor(true);
    // Each server is created only when enabled and not yet present, so repeated calls do not open
    // a second listener. When HttpServer construction throws, the field stays null and a later
    // call tries again.
    if (productPrefs.httpServerEnabled && (httpServer == null)) {
      try {
        httpServer = new HttpServer(productPrefs.httpServerPort);
      } catch (Exception ex) {
        System.out.println(new StringBuffer().append("Error: ").append(ex).toString());
      }
    }

    if( productPrefs.xmlServerEnabled &&  xmlServer == null) {
      xmlServer = new XmlServer(productPrefs.xmlServerPort, this);
    }

    // The poller is always created, even with traps disabled; port 0 is passed in that case.
    // locatePrinters and startPrinterDiscovery depend on the field being non-null.
    if( snmpTrapServer == null) {
      if( productPrefs.snmpTrapServerEnabled) {
        snmpTrapServer = new SnmpPoller( this , productPrefs.snmpTrapServerPort );
      }else{
        snmpTrapServer = new SnmpPoller( this , 0 );
      }
    }

    // Runs on every startServers call; a date that has not passed returns at once.
    scheduleExpiryCheck();

    setBusyCursor(false);
  }//end startServers()

  /**
   * Checks whether the program has expired and, if so, schedules a periodic
   * task that starts after 10 seconds and repeats every 30 seconds.
   */
  void scheduleExpiryCheck() {

    //Check if expired
    if( descriptor.deathDate == null ||
        descriptor.deathDate.getTime() >= new java.util.Date().getTime()) {
      // No date, or a date at or after the current time in milliseconds, counts as not expired.
      return;
    }

    // Each expired call makes a new timer, and its task first runs 10 seconds later and then every
    // 30 seconds.
    java.util.Timer timer = new java.util.Timer();
    timer.schedule( new BClosure2( this ), 10000, 30000 );
  }//end scheduleExpiryCheck()

  /**
   * Warning for capture rights limit expired.
   * WarningLevel:
   * 0: Displays a dialog indicating the program will exit in 2 minutes if
   *    the Capture printer list does not contain the maixmum allowed printers.
   * 1: Displays a dialog that the program will exit in one minute, if the number
   *    of printers in the capture list does not fall withing the maximum
   *    specified. This warning does not give any additional time.
   * 2: Last warning and exits the application.
   * @param int cntCapturePrinters - number of printers in the Capture list.
   * @param int maxPrintersPermitted - maximum number of printer captures allowed.
   * @param boolean noAuthFile - true if the program authorization file is missing.
   */
  public void showCaptureLimitWarning(int cntCapturePrinters,
                                      int maxPrintersPermitted,
                                      boolean noAuthFile) {
    // Each call advances warningLevel after showing its message. With noAuthFile false, calls one,
    // two and three show the 2-minute, 1-minute and closing messages, and the third calls
    // exitApplication. With noAuthFile true, only the call made at level 0 shows a message and
    // tries to exit.
    if( noAuthFile ) {
      if( warningLevel == 0 )  {
        JOptionPane.showMessageDialog(null, "Your program file system has been corrupted and the program is shutting down.\n"+
                                      " Please uninstall your program and then reinstall it to correct the problem.",
                                      "Program Authorization Information Missing",
                                      JOptionPane.ERROR_MESSAGE);
        // exitApplication can return without exiting, when an upload is running or the save prompt
        // is canceled. Execution then reaches the increment below, and later noAuthFile calls show
        // nothing.
        exitApplication();
      }
    } else if( warningLevel == 0) {
      JOptionPane.showMessageDialog( null,
                                     "The number of printers you have designated for ODV capture are " +
                                     Integer.toString( cntCapturePrinters ) + ".\n" +
                                     "Please reduce your number " +
                                     "of printers in the Data Validation Printer List window to " +
                                     Integer.toString( maxPrintersPermitted ) + ".\n" +
                                     "If this number is not reduced in 2 minutes the program will exit!",
                                     "ODV Capture Limit Exceeded",
                                     JOptionPane.ERROR_MESSAGE );
    } else if( warningLevel == 1 ) {
      JOptionPane.showMessageDialog( null,
                                     "This program will close in one minute.\n" +
                                     "Please reduce your number of printers in the Data Validation Printer List window to "+
                                     Integer.toString( maxPrintersPermitted ) + ".\n",
                                     "ODV Capture Limit Exceeded",
                                     JOptionPane.ERROR_MESSAGE );
    } else if( warningLevel >= 2 ) {
      JOptionPane.showMessageDialog( null,
                                     "Closing now!\n" +
                                     "Call Contoso for more information on increasing your number \n" +
                                     "of available ODV printer capture seats.",
                                     "ODV Capture Limit Exceeded",
                                     JOptionPane.ERROR_MESSAGE );
      exitApplication();

    }//endif

    warningLevel++;

  }//end showCaptureLimitWarning

  /**
   * Independent of scheduleExpiryCheck; every call starts another timer, with a first run after 10
   * seconds and then one every 30 seconds.
   */
  public void startPeriodicCheck(){
    // Runs after 10 seconds and then every 30 seconds.
    java.util.Timer timer = new java.util.Timer();
    timer.schedule( new BClosure3( this ), 10000, 30000 );

  }//end startPeriodicCheck()


  void stopSnmpServer() {
    // The poller is static, so shutting it down affects every frame in the process.
    if( snmpTrapServer != null ) {
      snmpTrapServer.shutdown();
    }
  }//end stopSnmpServer


  void startWithSplash(SplashWindow spl, java.awt.Component pf) {
    // The splash window and this frame are passed to a new BClosure4 thread, which lets the
    // constructor return while that work continues.
    new BClosure4( this, spl, pf ).start();
  }//end startWithSplash

  void startOdvIfEnabled() {
    if( productPrefs.odvCollectionEnabled ){
      startOdvWindow();
    }
  }

  void cleanupResources() {
  }


  /**
   * Returns the descriptor mode, the same value the constructor used to choose OemProduct. buildUi
   * treats 1 differently and startOdvWindow treats 2 differently.
   */
  public int getProductType () {
    return descriptor.getMode();
  }

  public static PrinterDataBase getDatabase() {
    return database;
  }


  protected void sizeAndCenter() {

    // Screens 750 pixels wide or more get a fixed 750 by 500 window; narrower screens get a
    // full-screen window. On a 1920 by 1080 screen the window is placed at (585, 290), that is
    // (1920-750)/2 and (1080-500)/2.
    Toolkit  tk   = Toolkit.getDefaultToolkit();
    Dimension scr = tk.getScreenSize();

    if( scr.width >= 750 ){
      setSize( 750 , 500 );
    }else{
      setSize( scr.width, scr.height);
    }
    Dimension    sz  = getSize();

    setLocation( ( scr.width - sz.width ) / 2 , ( scr.height - sz.height ) / 2 );
  }


  // This is where all actions are tied to the menu components.



  private void buildUi()
    throws Exception {

    // BorderLayout puts the toolbar at NORTH, the tree and log split at CENTER and the status
    // label at SOUTH.
    Container contentPane = getContentPane();
    contentPane.setLayout( new BorderLayout() );
    setTitle( title );


    /*** Create action listeners ***/
    String[]  actionNames = null;

    // Product type 1 gets a larger action list that adds cstmanager, gpiomanager, jobcap and
    // macro; every other type omits those four.
    if (getProductType() != 1 ) {
      actionNames = new String[] {
                    "new", "open", "save", "saveas", "prefs", "exit",
      "newfdr", "newptr", "newcfg", "newdnld",
      "seledit", "exclude",
                    "cut", "copy", "append", "inspaste", "delete",
      "statupdate",
      "angledLines", "horizLines", "noLines",
      "collapse", "expand",
      "toolbar", "oppanel", "infocap", "cfgedit", "cfgdnld", "flashdnld",
                    "filemanager", "statall", "statsel", "reboot", "setpassword",
                    "help", "helpintro", "maintain", "connect", "runapps", "demotutor", "about",
                    "bvfy", "snmpbrowse", "statusproperties", "assignip",
                    "speed", "odvquality", "locate", "nicsetup", "upgradewizard","aboutupgrade",
                    "softupgradewizard", "wirelessprops", "aboutsoftupgrade", "wirelessbatch", "ptrpanellock"
      };
    } else {
      actionNames = new String[] {
                    "new", "open", "save", "saveas", "prefs", "exit",
      "newfdr", "newptr", "newcfg", "newdnld",
      "seledit", "exclude",
                    "cut", "copy", "append", "inspaste", "delete",
      "statupdate",
      "angledLines", "horizLines", "noLines",
      "collapse", "expand",
      "toolbar", "oppanel", "infocap", "cfgedit", "cfgdnld", "flashdnld",
                    "filemanager", "cstmanager", "gpiomanager", "jobcap", "statall", "statsel", "reboot", "setpassword", "macro",
                    "help", "helpintro", "maintain", "connect", "runapps", "demotutor", "about",
                    "bvfy", "snmpbrowse", "statusproperties", "assignip",
                    "speed", "odvquality", "locate", "nicsetup", "upgradewizard",
                    "aboutupgrade", "softupgradewizard", "aboutsoftupgrade",
                    "wirelessprops", "wirelessbatch", "ptrpanellock"
      };
    }

    // The Name value of each MenuAction is its key, so the action is registered under the same
    // string it later compares in actionPerformed. Registration comes before the menu bar and
    // toolbar are created further down.
    for (int i = 0; i < actionNames.length; i++) {
      MenuAction al = new MenuAction( this, actionNames[i]);
      messages.registerAction(al.getValue("Name"), al);
    }


    /*** Build content area ***/
    treeScroll = new JScrollPane (database.treeControl);

    // The database's tree sits in the top pane and the shared status log in the bottom pane.
    // setTreeControl can later swap the tree into treeScroll.
    JSplitPane sp = new JSplitPane( JSplitPane.VERTICAL_SPLIT,
                                    treeScroll, new JScrollPane( statusLog ) );

    contentPane.add( sp , BorderLayout.CENTER );
    appendLog( new StringBuffer().append(messages.getString("statusAndErrorLog")).
               append("\n"). toString() );
    // Set read-only after the heading is appended; appendLog writes through the Document, so it
    // keeps working while the pane is not editable.
    statusLog.setEditable( false );

    // The divider starts 300 pixels from the top, and the one-touch arrows let the user collapse
    // either pane.
    sp.setDividerLocation( 300 );
    sp.setOneTouchExpandable( true );

    statusLabel.setBorder( new BevelBorder( BevelBorder.LOWERED ) );
    contentPane.add( statusLabel , BorderLayout.SOUTH );

    /*** Create menu bar and toolbar ***/
    String toolBarID = "";
    String mb        = "";



    if ( getProductType() != 1 ) {
      // OEM types 0, 1 and 4 have their own menu bar names; any other value falls back to the same
      // bar as type 0.
      switch ( oemType ) {
        case 0:
          mb        = "menubaradmin";
          break;
        case 1:
          mb = "menubarpmuadmin";
          break;
        case 4:
          mb        = "menubarsymadmin";
          break;
        default:
          mb        = "menubaradmin";
      }//end switch

      setJMenuBar( messages.createMenuBar( mb ) );

      defaultToolbarName = "toolbaradmindef";
      allToolbarName     = "toolbaradminall";

      // The sentinel picks the built-in default toolbar. Any other value is used as an index into
      // customToolbars, whose elements are cast to StringBuffer, so the stored index must be in
      // range.
      if ( productPrefs.indexCustomToolbarProductFrame == NO_TOOLBAR_INDEX ) {
        toolBar = messages.createToolBar( defaultToolbarName );
      } else {
        toolBar = messages.createCustomToolBar(
                    ( StringBuffer )productPrefs.customToolbars.elementAt(
                      productPrefs.indexCustomToolbarProductFrame ) );
      }//end if
    } else {
      // Same OEM mapping as above but with the maintenance menu bar names used for product type 1.
      switch ( oemType ) {
        case 0:
          mb        = "menubarmaint";
          break;
        case 1:
          mb        = "menubarpmumaint";
          break;
        case 4:
          mb        = "menubarsymmaint";
          break;
          default:
            mb        = "menubarmaint";
      }//end switch

      setJMenuBar( messages.createMenuBar( mb ) );

      // These two names are kept in fields because changeToolbar passes them to the toolbar
      // chooser later.
      defaultToolbarName = "toolbarmaintdef";
      allToolbarName     = "toolbarmaintall";

      if ( productPrefs.indexCustomToolbarProductFrame == NO_TOOLBAR_INDEX ) {
        this.toolBar = messages.createToolBar( defaultToolbarName );
      } else {
        this.toolBar = messages.createCustomToolBar(
                         ( StringBuffer )productPrefs.customToolbars.elementAt(
                           productPrefs.indexCustomToolbarProductFrame ) );
      }
    }

    // The chosen toolbar, default or custom, is placed at the top; changeToolbar removes and
    // replaces this same field.
    contentPane.add( this.toolBar , BorderLayout.NORTH );
  }//end buildUI


  /**
   * Static so that any code can log without a frame reference.
   */
  public static void appendLog( String text ) {
    Document doc = statusLog.getDocument();

    if ( doc != null) {
      try {
        // Inserts at the current end and then moves the caret there, which scrolls the log to the
        // newest text. A BadLocationException is ignored and the text is then not added.
        doc.insertString(doc.getLength(), text, null );
        statusLog.setCaretPosition( doc.getLength() );
      } catch (BadLocationException e) {}
    }
  }


  /**
   * The new control is pointed at the database before being installed as database.treeControl. The
   * scroll pane shows it only if buildUi has already created treeScroll; before that, buildUi
   * picks it up itself.
   */
  public void setTreeControl(TreeControl tc) {
    tc.setDatabase( database );
    database.treeControl = tc;

    if (treeScroll != null) {
      treeScroll.setViewportView(database.treeControl);
    }
  }



  /**
   * Ties a JMenuItem to an Action.
   */
  protected PropertyChangeListener createPropertyListener(JMenuItem mi)
  {
    // The returned listener has to be added to an Action for the menu item to follow that action's
    // changes.
    return new MenuItemSync(mi);
  }

  /**
   * Mirrors Action property changes onto one menu item: a "Name" change becomes the item's text
   * and an "enabled" change becomes its enabled state. Other properties are ignored.
   */
  private class MenuItemSync
    implements PropertyChangeListener
  {

    JMenuItem item;

    MenuItemSync(JMenuItem mi)
    {
      item = mi;
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
      String pName = evt.getPropertyName();

      if (evt.getPropertyName().equals("Name"))
      {
        String text = (String) evt.getNewValue();
        item.setText(text);
      }
      else if (pName.equals("enabled"))
      {
        // The value for "enabled" is cast to Boolean, so it must be a non-null Boolean.
        Boolean b = (Boolean) evt.getNewValue();
        item.setEnabled(b.booleanValue());
      }
    }
  }

  /**
   * Splits on StringTokenizer's default delimiters (space, tab, newline, carriage return and form
   * feed) and drops empty tokens. For example, " a  b " gives {"a", "b"}, and an empty or
   * all-blank string gives an empty array.
   */
  protected String[] splitWords(String sText) {

    Vector           v = new Vector();
    StringTokenizer st = new StringTokenizer(sText);
    String[]       sa;

    while (st.hasMoreTokens()) {
      v.addElement(st.nextToken());
    }

    sa = new String[v.size()];

    for (int i = 0; i < sa.length; i++) {
      sa[i] = (String)v.elementAt(i);
    }

    return sa;
  }


  // Services exposed to subframes



  public void reportStatus(String pName, String[] list, boolean briefStatus,
                           boolean isError, int duration) {

    // An error stops the timer and sets the error state, so the label keeps the error until
    // replaced. A non-error with duration 0 stops the timer and goes idle. Any other duration is
    // in seconds: duration 4 restarts the timer with a 4000 ms delay, after which the label is
    // cleared.
    String eDesc;
    if (isError) {
      statusTimer.stop();
      eDesc       = messages.getString("error");
      statusState = STATUS_ERROR;
    } else {
      if (duration == 0) {
        statusTimer.stop();
        statusState = STATUS_IDLE;
      } else {
        statusTimer.setInitialDelay(duration * 1000);
        statusState = STATUS_TIMED;
        statusTimer.restart();
      }
      eDesc = messages.getString("status");
    }

    // Log line format: the status or error word, pName, ": ", the current date in brackets, then
    // each list entry followed by a newline. A list of two entries gives two lines.
    String revue = eDesc + pName + ": " + "(" + new Date().toString() + ") ";
    int i;
    for (i = 0; i < list.length; i++) {
      revue = revue + list[i] + "\n";
    }

    appendLog(revue);

    // Only the first entry goes to the label, so a caller passing briefStatus true must supply at
    // least one entry.
    if (briefStatus) {
      statusLabel.setText(eDesc + ": " + list[0]);
    }
  }


  /**
   * Sets the label directly, without touching statusState or the timer.
   */
  public void setStatusText(String t) {
    statusLabel.setText(t);
  }


  public void showTransientStatus(String status, int milliSeconds) {

    // Unlike reportStatus, the delay here is in milliseconds. A value of 0 or below sets the text
    // but leaves the timer and state as they were, so the text stays until something else changes
    // it.
    if (statusState == STATUS_ERROR) {
      return;
    }

    statusLabel.setText(status);

    if (milliSeconds > 0) {
      statusTimer.setInitialDelay(milliSeconds);
      statusState = STATUS_TIMED;
      statusTimer.restart();
    }
  }


  /**
   * Reads the first product type as an Integer; the constructor depends on this to derive oemType.
   */
  public int getDefaultOemType() {
    return ( (Integer)productTypes.firstElement()).intValue();
  }


  public int getLeaseTime() {
    return productPrefs.leaseTime;
  }


  /**
   * A shallow copy, so callers can change the vector without affecting this frame's list.
   */
  public java.util.Vector getProductTypes() {
    return( ( java.util.Vector)productTypes.clone());
  }


  /**
   * Unboxes the copied vector in order, for example a vector holding 2 and 5 gives {2, 5}; every
   * element must be an Integer.
   */
  public int[] getProductTypesArray() {
    Vector v_supported = getProductTypes();
    int[]       result      = new int[v_supported.size()];

    for( int i = 0; i < result.length; i++) {
      result[i] = ((Integer)v_supported.elementAt(i)).intValue();
    }

    return result;
  }


  public int[] getSupportedTypes() {
    return supportedTypes;
  }


  public void markDirty() {
    dirty = true;
  }



  /**
   * Verifies that a printer is selected for operation. If none has been  ;
   * selected, the user is prompted to choose one.
   * <p>
   *
   * @param  parent  to use for dialogs, or null.
   * @return  the printer selected for operation.
   */
  public PdbItem selectPrinterIfRequired(JFrame parent) {

    // Returns null when the database reports that no selection is required; otherwise it returns
    // whatever mustAttachPrinterSelection yields, which may also be null.
    PdbItem ptr = null;

    if( parent == null) {
      parent = this;
    }

    if( database.mustBePrinterSelection( parent)) {
      ptr = database.mustAttachPrinterSelection( parent );
    }

    return ptr;
  }


  /**
   * Requires the user to choose the printer to attach. Attaches it and returns
   *  a reference to its PdbItem.
   * <p>
   *
   * @param  parent  JFrame parent, or null (for "this")
   * @return the PdbItem that was selected and attached, or null.
   */
  public PdbItem chooseAttachedPrinter(JFrame parent) {

    if( parent == null) {
      parent = this;
    }

    PdbItem ptr = null;
    PdbItem attachedPrinter;

    // Lists every printer under the root and preselects the first. A canceled dialog returns null,
    // which is passed straight back instead of being attached.
    PdbItem[] printers = database.getPrinters( database.getRoot() );
    ptr = (PdbItem)JOptionPane.showInputDialog( parent, messages.getMessage("selectPrinterToUse"),
          messages.getTitle("question"), JOptionPane.QUESTION_MESSAGE,
          null, printers, printers[0] );

    attachedPrinter = ( ptr == null) ? ptr :  database.attachPrinter(ptr.getPrinterName(), parent);

    return attachedPrinter;
  }


  /**
   * Determines if there is a selection ambiguity. If more than one printer has
   *  been selected for an operation requiring a single printer, the user must
   *   make the choice.
   * <p>
   *
   * @param parent to use for dialogs, or null.
   * @return true if there is ambgiuity and the user needs to se the printer, or
   *     false if no ambiguities.
   */
  public boolean requiresPrinterSelection(JFrame parent) {
    // Passes the parent unchanged, including null; unlike the two methods above, it does not
    // substitute this frame.
    return database.mustBePrinterSelection(parent);
  }


  /**
   *
   * @param frame JFrame
   * @param ptr PdbItem
   * @return PdbItem
   */
  public PdbItem attachPrinter(JFrame frame, PdbItem ptr) {
    // Attaches by printer name rather than by the item passed in, so the returned item comes from
    // the database's attach lookup.
    return database.attachPrinter( ptr.getPrinterName(), frame );
  }


  public ProductPreferences getPreferences() {
    return productPrefs;
  }


  /**
   * Null until startServers has created the poller.
   */
  public static DiscoverySettings getTrapTable() {
    if (snmpTrapServer == null) {
      return null;
    }

    return snmpTrapServer.settings;
  }


  /**
   * Returns null if the file is missing, and default preferences, left unsaved, if it cannot be
   * read; fields missing from older saved files are filled with defaults.
   */
  ProductPreferences loadPreferences() {
    ProductPreferences ppt  = null;
    File               file = new File( prefsFile );

    if (file.exists()) {

      try {
        // The file is a GZIP-compressed Java serialized object, the same format savePreferences
        // writes.
        ObjectInputStream oin = new ObjectInputStream( new GZIPInputStream(
                                  new FileInputStream( prefsFile ) ) );
        ppt = ( ProductPreferences )oin.readObject();
        oin.close();

        // Objects saved before these fields existed deserialize them as null, so defaults are put
        // in place before use.
        if (ppt.pmProps == null) {
          ppt.pmProps = new PrintModuleProperties();
        }

        if (ppt.macroConfigFile == null) {
          ppt.macroConfigFile = "default.mcf";
        }
      } catch (Exception ex) {
        System.out.println( ex );
        ppt = new ProductPreferences();
      }
    }

    return ppt;
  }


  void savePreferences() {
    try {
      // The stream is a GZIP-compressed serialization of productPrefs, and closing it finishes the
      // GZIP trailer. A write failure is only printed, so callers cannot tell that saving failed.
      ObjectOutputStream oos = new ObjectOutputStream( new GZIPOutputStream(
                                 new FileOutputStream( prefsFile ) ) );
      oos.writeObject( productPrefs );
      oos.flush();
      oos.close();
    } catch (java.io.IOException ioex) {
      System.out.println( ioex );
    }
  }


  /**
   * Handles key pressed events for the frame's shortcuts.
   * @param keyEvent KeyEvent
   */
  public void processKeyEvent( KeyEvent keyEvent) {

    // Only KEY_PRESSED events are checked for shortcuts; typed and released events pass straight
    // to the superclass.
    if ( keyEvent.getID() == KeyEvent.KEY_PRESSED ) {
      handleKeyShortcut( keyEvent);
    }

    // only pass events along that haven't been handled yet
    if( !keyEvent.isConsumed() ) {
      super.processKeyEvent( keyEvent );
    }
  }


  /**
   * Executes the key shortcuts for the product frame.
   * @param keyEvent KeyEvent
   */
  public void handleKeyShortcut( KeyEvent keyEvent) {
    // Ctrl+P starts a BClosure5 thread, Ctrl+D opens the debugger, Ctrl+V opens the PGL viewer,
    // and Delete without Ctrl deletes the tree selection. A matched shortcut is consumed, so
    // processKeyEvent does not pass it on.
    switch ( keyEvent.getKeyCode() ) {
      case KeyEvent.VK_P:
        if( keyEvent.isControlDown() ) {
          new BClosure5( this ).start();
          keyEvent.consume();
        }//end if
        break;

      case KeyEvent.VK_D:
        if( keyEvent.isControlDown() ) {
          runDebugger();
          keyEvent.consume();
        }
        break;

      case KeyEvent.VK_V:
        if( keyEvent.isControlDown() ) {
          showPglViewer();
          keyEvent.consume();
        }
        break;

      case KeyEvent.VK_DELETE:
        deleteSelection();
        keyEvent.consume();
        break;

    }//endswitch

  }//end handleKeyShortcut()


  // Services offered to sub-frames and this contained in this frame
  protected void rebootSelectedPrinter(boolean showDialog) {
    // Acts only when the selected tree node has type 2. The node's printer is attached by name
    // before the user is asked to confirm.
    PrinterTree pd = database.getSelection();

    if (pd.getType() == 2) {

      PdbItem ptr = database.attachPrinter(pd.getPrinterProperties().getName());

      // YES_OPTION and OK_OPTION are both 0 in JOptionPane, so pressing OK continues and Cancel or
      // closing the dialog returns.
      if (JOptionPane.showConfirmDialog(this, messages.getMessage("rebootPrinter"),
                                        messages.getTitle("rebootPrinter"), JOptionPane.OK_CANCEL_OPTION) !=
          JOptionPane.YES_OPTION) {
        return;
      }

      // The reboot runs only when access is granted, between claim and release, both keyed by this
      // frame; the release passes 10.
      if (ptr.requestAccess(this)) {
        ptr.claim( (Object) this );
        ptr.reboot(this);
        ptr.release( (Object) this, 10);
      }
    }
  }


  void exitApplication() {
    // An upload in progress stops the exit before anything is closed. After that, the sub-windows
    // are closed before the save prompt, so canceling the prompt leaves the application running
    // with those windows already closed.
    if (fileManagerFrame != null) {

      if (fileManagerFrame.isUploadInProgress()) {
        JOptionPane.showMessageDialog(this,
                                      messages.getMessage("uploadInProgress"),
                                      messages.getTitle("information"),
                                      JOptionPane.INFORMATION_MESSAGE);

        return;
      }

      fileManagerFrame.dispose();
    }

    if (macroFrame != null) {
      macroFrame.close();
    }

    if (configFrame != null) {
      configFrame.closeEditor();
    }

    if ( customToolsFrame != null) {
      customToolsFrame.close();
    }

    if (gpioFrame != null) {
      gpioFrame.requestClose();
    }

    if (odvFrame != null) {
      disposeOdvWindow();
    }

    // confirmDiscardChanges returns true to mean canceled, so the shutdown runs only when it
    // returns false.
    if (!confirmDiscardChanges(true)) {
      setBusyCursor(true);
      // Open printers are closed and the SNMP poller stopped before the log stream is closed, so
      // their output can still reach the log.
      database.closeAllOpenPrinters();
      cleanupResources();
      stopSnmpServer();
      setBusyCursor(false);
      if (logStream != null) {
        logStream.close();
      }
      System.exit(0);
    }
  }


  /**
   * Returns true when the caller should abort. No unsaved changes returns false. "Yes" runs
   * save-as and aborts only if the database is still dirty, for example when the save dialog was
   * canceled. "No" clears dirty and returns false. Cancel or closing the dialog (CLOSED_OPTION)
   * returns true.
   */
  boolean confirmDiscardChanges(boolean allowCancel) {
    boolean canceled = false;

    if (dirty) {
      int confirmType = allowCancel ? JOptionPane.YES_NO_CANCEL_OPTION :
                        JOptionPane.YES_NO_OPTION;
      int v = JOptionPane.showConfirmDialog(this, messages.getMessage("saveFirst"),
                                            messages.getTitle("saveFirst"),
                                            confirmType);

      switch (v) {
      case JOptionPane.YES_OPTION:
        saveDatabaseAs();
        canceled = dirty;
        break;

      case JOptionPane.NO_OPTION:
        dirty = false;
        break;

      default:
        canceled = true;
        break;
      }
    }

    return canceled;
  }


  public void setBusyCursor(boolean on) {
    // Swaps between the wait cursor and the default cursor for the whole frame.
    int cursor = on ? Frame.WAIT_CURSOR : Frame.DEFAULT_CURSOR;
    setCursor(new Cursor(cursor));
  }


  void newFolder() {
    // Adds a node of kind 1 named with the localized new-folder text; each tree edit below marks
    // the database dirty.
    database.addChild(1,
                      messages.getString("newFolder"));
    dirty = true;
  }


  void newPrinter() {
    database.newPrinter();
    dirty = true;
  }



  void cutSelection() {
    database.cutSelection();
    dirty = true;
  }


  void copySelection() {
    // Copying does not change the tree, so dirty is left alone.
    database.copySelection();
  }


  void pasteSelection() {
    database.pasteSelection();
    dirty = true;
  }


  public void deleteSelection() {
    database.deleteSelection();
    dirty = true;
  }


  void toggleActive() {
    database.toggleActive();
    dirty = true;
  }



  void showFlashDownload() {
    // The dialog is shown only when prepare accepts the current database; otherwise it is disposed
    // without being shown.
    FlashDownloadDialog fdl = new FlashDownloadDialog(this);

    if (fdl.prepare(database)) {
      fdl.setVisible(true);
    } else {
      fdl.dispose();
    }
  }

  void showNicSetup() {
    new NicSetupDialog(this, database);
  }

  /**
   * A frame that exists but is no longer visible is thrown away and a new one built by calling
   * this method again. That nested call sees a null field and goes down the create branch, so the
   * recursion is one level deep.
   */
  void showFileManager() {
    if (fileManagerFrame == null) {
      fileManagerFrame = new FileManagerFrame(this, database);

      // When prepare fails the frame is disposed and the field cleared, so the next request tries
      // again from scratch.
      if (fileManagerFrame.prepare()) {
        fileManagerFrame.setVisible(true);
      } else {
        fileManagerFrame.dispose();
        fileManagerFrame = null;
      }

    } else {
      if (!fileManagerFrame.isVisible()) {
        fileManagerFrame = null;
        showFileManager();
        return;
      }

      fileManagerFrame.setVisible(true);
    }
  }


  void newDatabase() {
    // Aborts when the user cancels the save prompt. The empty tree counts as unsaved, so dirty is
    // set.
    if (confirmDiscardChanges(true)) {
      return;
    }

    database.newTree("new.pdb");
    dirty = true;
  }


  void openDatabase() {
    // Aborts on a canceled save prompt before showing the chooser. The chooser filters on pdb
    // files.
    if (confirmDiscardChanges(true)) {
      return;
    }

    FileChooser fc = new FileChooser("pdb", messages.getString("databaseFiles"));
    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

    int b = fc.showOpenDialog(this);
    File od = fc.getSelectedFile();

    if (b == JFileChooser.APPROVE_OPTION) {

      // A canceled chooser does nothing. An approved selection that does not exist shows an error
      // and leaves the current tree in place.
      if ((od != null) && od.exists()) {
        setBusyCursor(true);
        database.loadTree(od);
        setBusyCursor(false);
      }
      else {
        JOptionPane.showMessageDialog(this,
                                      messages.getMessage("databaseFileNotFound"),
                                      messages.getTitle("fileError"),
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
  }


  void saveDatabase() {
    // The tree is saved, and dirty cleared, only when checkSaveFormat accepts it.
    if (database.checkSaveFormat()) {
      database.saveTree();
      dirty = false;
    }
  }

  void saveDatabaseAs() {

    FileChooser fc = new FileChooser("pdb",
               messages.getString("databaseFiles"));

    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

    int b = fc.showSaveDialog(this);
    File od = fc.getSelectedFile();

    // Returns, leaving dirty unchanged, when the chooser is not approved or gives no file;
    // confirmDiscardChanges relies on this to detect a canceled save.
    if (b != JFileChooser.APPROVE_OPTION  || od == null ||  od.getName() == null) {
      return;
    }

    // The new path is stored, and the tree control updated, before saving, so saveTree writes to
    // the chosen file.
    database.filename = od.getPath();
    database.updateTreeControl();
    database.saveTree();
    dirty = false;
  }



  void newConfigFile() {
    // Adds a node of kind 0 named with the localized new-config-file text.
    database.addChild(0,
                      messages.getString("newConfigFile"));
    dirty = true;
  }



  void showConfigDownload() {
    ConfigDownloadDialog cdl = new ConfigDownloadDialog(this);

    if (cdl.prepare(database)) {
      cdl.setVisible(true);
    } else {
      cdl.dispose();
    }
  }



  void showOpPanel() {
    (new ConnectTask(this, this, 2)).start();
  }


  void newDownloadFile() {
    // Adds a node of kind 3 named with the localized new-download-file text.
    database.addChild(3,
                      messages.getString("newDownloadFile"));
    dirty = true;
  }


  void insertSelection() {
    database.insertSelection();
    dirty = true;
  }


  void collapseTree() {
    // Sets the single-level flag on the database and refreshes the tree view; expandTree clears
    // the same flag.
    database.singleLevel = true;
    database.updateTreeViewLevel();
  }


  void expandTree() {
    database.singleLevel = false;
    database.updateTreeViewLevel();
  }


  /**
   * Launches the toolbar chooser dialog to select for display in this frame.
   */
  private void changeToolbar() {

    // The chooser is given the current custom toolbar index and the two toolbar names that buildUi
    // chose for this product type.
    ToolbarChooser dialog = new ToolbarChooser( this,  productPrefs.indexCustomToolbarProductFrame,
                                                allToolbarName, defaultToolbarName);

    dialog.setVisible( true);

    // On a valid selection the old toolbar is removed and replaced by the chosen custom one. The
    // frame is repacked, which resizes it to preferred sizes, and the new index is saved straight
    // away.
    if( dialog.isValid()) {
      getContentPane().remove( this.toolBar);
      productPrefs.indexCustomToolbarProductFrame = dialog.getSelectedIndex();
      this.toolBar = messages.createCustomToolBar( (StringBuffer)productPrefs.customToolbars.elementAt(
    productPrefs.indexCustomToolbarProductFrame ));
      getContentPane().add( this.toolBar, BorderLayout.NORTH );
      this.pack();
      this.repaint();
      savePreferences();
    }//end if

  }


  void showStatAll() {
    // The second argument picks all printers (false) or only the selected ones (true).
    new StatisticsDialog(database, false);
  }

  void showStatSelected() {
    new StatisticsDialog(database, true);
  }




  void showConfigEditor() {

    // Built on first use and then shown again on later calls.
    if ( configFrame == null) {
      configFrame = new ConfigEditorFrame(this);
    }
    configFrame.setVisible(true);
  }//end showConfigEditor


  public void hideConfigEditor() {
    // Hides rather than disposes, so showConfigEditor reuses the same editor; a BClosure6 thread
    // is then started.
    configFrame.setVisible(false);

    new BClosure6(this).start();
  }//end hideConfigEditor


  public void disposeStatusProps() {
    // Clearing the field lets showStatusProperties build a new dialog next time.
    statusPropsFrame.dispose();
    statusPropsFrame = null;
  }


  public void disposeUpgradeWizard() {
    upgradeWizard.dispose();
    upgradeWizard = null;
  }

  public void disposeSoftUpgradeWizard() {
    softUpgradeWizard.dispose();
    softUpgradeWizard = null;
  }


  void runDebugger() {
    (new ConnectTask(this, this, 3)).start();
  }


  void showPglViewer() {
    // The viewer opens for any PGLVIEWER value other than "off", which is also the default when
    // the property is unset.
    String pglViewer = System.getProperty("PGLVIEWER","off");
    if (!pglViewer.equals("off"))
      new PglViewer( this);
  }


  void showMacroWindow() {

    // Only the first call builds the window; later calls reuse it with its original printer or
    // print-module settings.
    if (macroFrame == null) {
      // In database-printer mode the selection must be a type 2 node whose printer is a network
      // printer; otherwise an error is shown and no window is created. The window is bound to that
      // printer's IP address and name.
      if (productPrefs.pmProps.useDatabasePrinter) {
        PrinterTree tr = database.getSelection();

        if ( (tr == null) || (tr.getType() != 2) ||
            !tr.getPrinterProperties().isNetworkPrinter()) {

          JOptionPane.showMessageDialog(this,
                messages.getMessage("selectNetworkPrinter"),
                messages.getTitle("selectionError"),
                JOptionPane.ERROR_MESSAGE);

          return;
        }

        macroFrame = new MacroFrame(this);
        macroFrame.setPrinter( tr.getPrinterProperties().getIpAddress(),
                            tr.getPrinterProperties().getName());
      }
      else {
        macroFrame = new MacroFrame(this);
        macroFrame.setPrintModuleProperties( productPrefs.pmProps );
      }
    }

    // Registration is repeated on every call, including when the existing window is reused.
    ConfigSupport.register(this, macroFrame);
    macroFrame.setVisible(true);
  }


  public void closeMacroWindow() {
    // Disposing and clearing the field means the next showMacroWindow builds a new window and
    // checks the selection again.
    macroFrame.setVisible(false);
    macroFrame.dispose();
    macroFrame = null;
  }
  public void closeCustomTools() {
    customToolsFrame.setVisible(false);
    customToolsFrame.dispose();
    customToolsFrame = null;
  }

  void showAbout() {
    // The splash window doubles as the About box and as the help action's target.
    SplashWindow spl = new SplashWindow(this, descriptor);
  }


  void showPreferences() {

    setBusyCursor(true);

    // Preferences change only when the dialog reports valid. The dialog's result replaces
    // productPrefs and is written to disk at once, and the busy cursor covers the whole dialog.
    OemSelector dialog = new OemSelector( this, messages.getTitle("preferences"));
    dialog.setPreferences( productPrefs);
    dialog.show();

    if (dialog.isValid()) {
      productPrefs = dialog.getPreferences();
      savePreferences();
    }

    setBusyCursor(false);
  }


  void showInfoCap() {
    (new ConnectTask(this, this, 4)).start();
  }

  void showJobCap() {
    ( new ConnectTask( this, this, 5 ) ).start();
  }

  void startOdvWindow() {
    // A window that reports closed is dropped, so the next step builds a new one. Product type 2
    // gets the ODV printers frame and every other type the capture frame. An open window is left
    // as it is.
    if( odvFrame != null &&  odvFrame.isClosed() ){
      odvFrame = null;
    }//endif

    if( odvFrame == null ) {
      if( getProductType() == 2 ){
        odvFrame = new OdvPrintersFrame( this );
      } else {
        odvFrame = new PrinterCaptureFrame( this );
      }//end else
    }//end if

  }//end startOdvWindow()


  public void disposeOdvWindow() {
    // Safe to call when no window exists; the field ends as null either way.
    if( odvFrame != null ) {
      odvFrame.dispose();
    }
    odvFrame = null;
  }

  void showSpeed() {
    ( new ConnectTask(this, this, 9 )).start();
  }

  void showOdvQuality() {
    ( new ConnectTask(this, this, 10 )).start();
  }

  public boolean startPrinterDiscovery(boolean global, long discoveryTimeMs) {
    Vector addrs = new Vector();

    // A global run takes every printer under the root; otherwise it takes the selected type 2
    // nodes. Inactive entries are skipped, and the IP addresses of the rest are polled for
    // discoveryTimeMs. The menu's "statupdate" action passes false and 0.
    Enumeration enum_s = global ?     database.findPrinters(database.getRoot()) :
       database.getSelections(2).elements();
    PrinterTree tr;

    while((enum_s.hasMoreElements())) {
      tr = (PrinterTree)enum_s.nextElement();

      if (!tr.isActive()) {
        continue;
      }

      addrs.addElement(tr.getPrinterProperties().getIpAddress());
    }

    // Relies on startServers having created the poller; the poller's boolean result is returned
    // unchanged.
    return snmpTrapServer.pollHosts(addrs, discoveryTimeMs);
  }//end startPrinterDiscovery

  void locatePrinters() {
    // Discovery starts only when the poller allows it; otherwise an error dialog with no parent
    // window is shown.
    if (snmpTrapServer.isDiscoveryEnabled()) {
      snmpTrapServer.startDiscovery();
    }
    else {
      JOptionPane.showMessageDialog( null,
                                     messages.getMessage("stoppedDiscovery"),
                                     messages.getTitle("discoveryWarning"),
                                     JOptionPane.ERROR_MESSAGE );
    }
  }

  void showSnmpBrowser() {
    SnmpBrowser browser = null;
    String pm = "";
    // When a selection is required the browser gets the selected printer's IP address; otherwise
    // it opens with an empty address.
    if(database.mustBePrinterSelection(this)) {
      PrinterTree tr = database.getSelection();
      pm = tr.getPrinterProperties().getIpAddress();
    }
    browser = new SnmpBrowser( this, pm);
  }


  void showStatusProperties() {
    // Only one status-properties dialog exists at a time; a second request brings the existing one
    // to the front.
    if (statusPropsFrame == null) {
      statusPropsFrame = new StatusMonitorDialog(this);
    } else {
      statusPropsFrame.toFront();
    }
  }

  void showUpgradeWizard() {
    if (upgradeWizard == null) {
      upgradeWizard = new UpgradeWizard(this, database);
      // When the wizard finds no printers it is disposed and the field cleared, so the next
      // request tries again.
      boolean printerFound = upgradeWizard.findPrinters();
      if (!printerFound)
        disposeUpgradeWizard();
    }
  }

  void showSoftUpgradeWizard() {
    if (softUpgradeWizard == null) {
      softUpgradeWizard = new SoftUpgradeWizard(this, database);
      // Same retry rule as the upgrade wizard: no printers found means the field goes back to
      // null.
      boolean printerFound = softUpgradeWizard.findPrinters();
      if (!printerFound)
        disposeSoftUpgradeWizard();
    }
  }

  void showUpgradePolicy() {
      String message = "This page details this software's upgrade policy.\n\n" +
          "Updates vs. Upgrades\n\n" +
          "Updates are maintenance releases that contains software bug fixes and \n" +
          "often include small functional enhancements.  Updates or maintenance \n" +
          "releases are identified by minor version number changes.  For example, a \n" +
          "maintenance release from version 1.0 would be 1.01 or 1.1.  Maintenance \n" +
          "releases are available free of charge and will continue to be made available \n" +
          "to keep your printers operating at their current level of features.\n\n" +
          "Upgrades are major releases supporting significant new product features. \n" +
          "Major releases are identified by a major version number change (an increment \n" +
          "in the integer portion of the version number).  For example, a major update \n" +
          "release from version 1.0 would be 2.0.  These feature enhancements will often \n" +
          "require a premium if desired to be installed on earlier printer models.\n " +
          "Please contact your dealer for prices. \n\n" +
          "This utility helps identify existing printers available for feature upgrading \n" +
          "and facilitates the upgrade process.";
      // Static informational text shown with no parent window.
      JOptionPane.showMessageDialog( null, message, "Software Upgrade Policy",
                                     JOptionPane.INFORMATION_MESSAGE);
  }

  void showSoftUpgradePolicy() {
      String message = "This page details this software's upgrade policy.\n\n" +
                       "This utility helps identify existing printers \n" +
          "available on the network for feature upgrading \n" +
          "and will facilitate the upgrade process.  Upgrades \n" +
          "are major releases supporting significant new \n" +
          "product features.  These feature enhancements may \n" +
          "require hardware updates as well to be installed \n" +
          "on earlier printer models.";
      JOptionPane.showMessageDialog( null, message, "Software Upgrade Policy",
                                     JOptionPane.INFORMATION_MESSAGE);
  }

  void showAssignIp() {
    // The dialog does all its own work; no reference is kept.
    new AssignIpDialog(this);
  }

  void showWirelessProperties() {
    // Opens the dialog only when the database reports that a printer must be selected, and uses
    // the current selection's printer properties.
    if(database.mustBePrinterSelection(this)) {
      PrinterTree tr = database.getSelection();
      PrinterProperties pd = tr.getPrinterProperties();
      WirelessKerberosDialog dlg = new WirelessKerberosDialog(database, pd, "Wireless Properties");
      dlg.display();
      dlg.show();
    }
  }

  void showWirelessBatch() {
    // Runs the batch against the whole database right away.
    WirelessBatch wb = new WirelessBatch(database);
    wb.execute();
  }

  void showCustomTools() {
    // The busy cursor is turned on only while the window is first built, but it is cleared on
    // every call.
    if (customToolsFrame == null) {
      setBusyCursor(true);
      customToolsFrame = new CstManager(this);
    }
    customToolsFrame.setVisible(true);
    setBusyCursor(false);
  }


  void showGpioManager() {
    // Built on first use; later calls show the same window again.
    if (gpioFrame == null) {
      setBusyCursor(true);
        gpioFrame = new GpioMapFrame(this);
    }
    gpioFrame.setVisible(true);
    setBusyCursor(false);
  }

  void showSetPassword() {
    (new ConnectTask(this, this, 6)).start();
  }

  void showPtrPanelLock() {
    (new ConnectTask(this, this, 11)).start();
  }

  /**
   * Reboot the open printer.
   */
  void rebootPrinter() {

    // Does nothing unless the database reports that a printer must be selected; the work then runs
    // on a BClosure7 thread.
    if(!database.mustBePrinterSelection(this)) {
      return;
    }

    new BClosure7(this).start();
 }


  protected void processWindowEvent( WindowEvent event ) {
    // Closing the window goes through exitApplication and is not passed to the superclass. Because
    // of that, a canceled exit leaves the window open.
    if ( event.getID() == WindowEvent.WINDOW_CLOSING ) {
      exitApplication();
    } else {
      super.processWindowEvent( event );
    }
  }


  /**
   * Runs one printer action off the calling thread. It attaches the selected printer, checks
   * access, waits for any connect or disconnect in progress, connects if needed, then dispatches
   * on the action code. Every caller in this file passes this frame as both frame and parent.
   */
  static class ConnectTask  extends Thread {

    protected ProductFrame frame  = null;
    protected int                  action = 0;
    private final ProductFrame parent;

    public ConnectTask(ProductFrame parent, ProductFrame w, int a) {
      this.parent = parent;
      frame = w;
      action = a;
    }

 public void run() {

      // The busy cursor is cleared on each path below, including the early return after an access
      // check fails.
      parent.setBusyCursor(true);

   // Uses the static database and does nothing but clear the cursor when no selection is required.
   if (database.mustBePrinterSelection(frame)) {

        PdbItem ptr = database.mustAttachPrinterSelection(frame);

        if (ptr != null) {
          if (!ptr.verifyAccess( frame)) {
            parent.setBusyCursor(false);
            return;
          }

          // Wait while the printer is busy.
          while (ptr.isConnecting() || ptr.isDisconnecting()) {
            // Polls every 100 ms until the printer is neither connecting nor disconnecting; there
            // is no time limit.
            PpmUtils.pause( 100 );
          }

          // A printer that is not connected is connected with the lease time from preferences, and
          // a status dialog for it is created.
          if (!ptr.isConnected()) {
            ptr.connect( parent.productPrefs.leaseTime );
            new PrinterStatusDialog( frame,
                                     new StringBuffer().append( messages.getTitle( "connecting" ) ).
                                     append( " [" ).append( ptr.getPrinterName() ).append( "]" ).toString(),
                                     messages.getMessage( "connecting" ), ptr );
          }

          // Codes 6 and 11 go to the password and menu-lock handlers; every other code is passed
          // to openWindow as the window type, with a user action and no forced check.
          if (action == 6) {
            parent.changePassword(ptr);
          }
          else if (action == 11) {
            parent.toggleMenuLock(ptr);
          }
          else {
            parent.openWindow(ptr, action, false, true);
          }
        }

        // Clears the status label only when a selection was required, whether or not a printer was
        // attached.
        parent.statusLabel.setText( " " );
      }

      parent.setBusyCursor( false );
    }
  }


  /**
   * One instance per action name. actionPerformed compares the Name value against each known key
   * in turn and calls the matching frame method.
   */
  static class MenuAction
    extends AbstractAction {
    ProductFrame frame;

    public MenuAction(ProductFrame parent, String key) {
      super(key);
      frame = parent;
    }


    public void actionPerformed(ActionEvent evt) {
      // The name is the key given to the constructor, which AbstractAction stores as its Name
      // value.
      String pname = getValue("Name").toString();

      if (pname.equals("demotutor")) {
        // Starts an external program through Runtime.exec; failure to start it is only printed.
        try {
          Runtime.getRuntime().exec("demo32.exe");
        } catch (IOException ioe) {
          System.out.println("IO Exception");
        }
      } else if (pname.equals("new")) {
        frame.newDatabase();
      } else if (pname.equals("open")) {
        frame.openDatabase();
      } else if (pname.equals("save")) {
        frame.saveDatabase();
      } else if (pname.equals("saveas")) {
        frame.saveDatabaseAs();
      } else if (pname.equals("prefs")) {
        frame.showPreferences();
      } else if (pname.equals("exit")) {
        frame.exitApplication();
      } else if (pname.equals("newfdr")) {
        frame.newFolder();
      } else if (pname.equals("newptr")) {
        frame.newPrinter();
      } else if (pname.equals("newcfg")) {
        frame.newConfigFile();
      } else if (pname.equals("newdnld")) {
        frame.newDownloadFile();
      } else if (pname.equals("seledit")) {
        // The edit action goes straight to the static database and does not mark the frame dirty.
        database.editSelection();
      } else if (pname.equals("exclude")) {
        frame.toggleActive();
      } else if (pname.equals("cut")) {
        frame.cutSelection();
      } else if (pname.equals("copy")) {
        frame.copySelection();
      } else if (pname.equals("append")) {
        frame.pasteSelection();
      } else if (pname.equals("inspaste")) {
        frame.insertSelection();
      } else if (pname.equals("delete")) {
        frame.deleteSelection();
      } else if (pname.equals("statupdate")) {
        // Refreshes only the selected printers, with a discovery time of 0.
        frame.startPrinterDiscovery(false, 0);
      } else if (pname.equals("collapse")) {
        frame.collapseTree();
      } else if (pname.equals("expand")) {
        frame.expandTree();
      } else if (pname.equals("oppanel")) {
        frame.showOpPanel();
      } else if (pname.equals("infocap")) {
        frame.showInfoCap();
      } else if (pname.equals("cfgedit")) {
        frame.showConfigEditor();
      } else if (pname.equals("cfgdnld")) {
        frame.showConfigDownload();
      } else if (pname.equals("flashdnld")) {
        frame.showFlashDownload();
      } else if (pname.equals("filemanager")) {
        frame.showFileManager();
      } else if (pname.equals("cstmanager")) {
        frame.showCustomTools();
      } else if ( pname.equals("gpiomanager")) {
        frame.showGpioManager();
      } else if( pname.equals( "jobcap" ) ){
        frame.showJobCap();
      } else if (pname.equals("statall")) {
        frame.showStatAll();
      } else if (pname.equals("statsel")) {
        frame.showStatSelected();
      } else if (pname.equals("reboot")) {
        frame.rebootPrinter();
      } else if (pname.equals("setpassword")) {
        frame.showSetPassword();
      } else if (pname.equals("macro")) {
        frame.showMacroWindow();
      } else if (pname.equals("about")) {
        frame.showAbout();
      } else if (pname.equals("help")) {
        frame.showAbout();
      } else if( pname.equals( "bvfy" )) {
        frame.startOdvWindow();
      } else if (pname.equals("snmpbrowse")) {
        frame.showSnmpBrowser();
      } else if (pname.equals("upgradewizard")) {
        frame.showUpgradeWizard();
      } else if (pname.equals("aboutupgrade")) {
        frame.showUpgradePolicy();
      } else if (pname.equals("softupgradewizard")) {
        frame.showSoftUpgradeWizard();
      } else if (pname.equals("aboutsoftupgrade")) {
        frame.showSoftUpgradePolicy();
      } else if (pname.equals("statusproperties")) {
        frame.showStatusProperties();
      } else if (pname.equals("assignip")) {
        frame.showAssignIp();
      } else if (pname.equals("wirelessprops")) {
        frame.showWirelessProperties();
      } else if (pname.equals("wirelessbatch")) {
        frame.showWirelessBatch();
      } else if ((pname.equals("angledLines")) || (pname.equals("horizLines")) ||
                 (pname.equals("noLines"))) {
        frame.setTreeLineStyle(pname);
      } else if (pname.equals("toolbar")) {
        frame.changeToolbar();
      } else if( pname.equals( "speed" )) {
        frame.showSpeed();
      } else if( pname.equals( "odvquality" )) {
        frame.showOdvQuality();
      } else if (pname.equals("locate")) {
        frame.locatePrinters();
      } else if (pname.equals("nicsetup")) {
        frame.showNicSetup();
      } else if (pname.equals("ptrpanellock")) {
        frame.showPtrPanelLock();
      } else {
        // Any registered name without a branch above ends here and is only printed.
        System.out.println("No action defined yet for " + pname);
      }
    }//end method actionPerformed
  }//end inner class MenuAction


  /**
   * Changes the password for the current printer.
   * @param ptr PdbItem
   * @return boolean
   */
  public boolean changePassword(PdbItem ptr) {

    // Returns true when nothing needed changing: when the helper does not begin, when the dialog
    // is canceled, or when the user keeps the current password. An error dialog appears only when
    // setting or clearing the password fails.
    boolean success     = false;
    int                     reason      = 0;
    PasswordHelper          helper      = new PasswordHelper(ptr);

    // When begin succeeds, the dialog decides: keep, clear (password set to null) or set a new
    // one. A new password is first passed through the printer properties' adjustPassword with the
    // chosen option.
    if (helper.begin()) {
      PasswordDialog dialog = new PasswordDialog(this);
      dialog.show();

      if (dialog.isValid()) {
        if (dialog.isKeepPassword()) {
          success = true;
        }
        else if (dialog.isClearPassword()) {
          success = ptr.setPassword(null);
        }
        else {
          String p = dialog.getPassword();
          success = ptr.setPassword(ptr.getProperties().
                    adjustPassword(p, dialog.getPasswordOption()));
        }
      }
      else {
        success = true;
      }

      dialog.dispose();
    }
    else {
      success = true;
    }

    // finish is called on every path, including when begin returned false.
    helper.finish();

    if (!success) {
      JOptionPane.showMessageDialog(this,
                                    messages.getMessage("couldNotChangePassword"),
                                    messages.getTitle("couldNotChangePassword"),
                                    JOptionPane.ERROR_MESSAGE);
    }

    return success;
  }





  public void toggleMenuLock(PdbItem ptr) {

    int reason = 0;
    PasswordHelper helper = new PasswordHelper(ptr);

    // Unlike changePassword, finish runs only when begin succeeded.
    if (helper.begin()) {

      // Printers without the MENULOCK feature get an error dialog. Otherwise the user picks lock
      // or unlock, and a canceled choice (null) leaves the lock as it is.
      if (ptr.supportsFeature( "MENULOCK")) {
        Object options[] = new Object[] {"Lock menus", "Unlock menus"};
        String res = (String) JOptionPane.showInputDialog(this,
            messages.getMessage("changeMenusLock"),
            messages.getTitle("menusLock"),
            JOptionPane.QUESTION_MESSAGE, null,
            options, options[0]);

        if(res != null) {
          if(res.equals("Lock menus")) {
            ptr.setMenuLock(true);
          }
          else {
            ptr.setMenuLock(false);
          }
        }
      }
      else {
        JOptionPane.showMessageDialog(this,
                                      messages.getMessage("menuLockingUnsupported"),
                                      messages.getTitle("optionNotSupported"),
                                      JOptionPane.ERROR_MESSAGE);
      }

      helper.finish();
    }
  }


  /**
   * Turns a printer event code into status text on the label and log. EventStrings tables give a
   * leading and trailing fragment per code, or whole message arrays for error and intervention
   * codes. Codes 13, 19, 22 to 27, 56, 57 and anything outside the listed cases are ignored.
   */
  private void handlePrinterEvent(PdbItem ptr, PrinterEvent ev) {

    PrinterProperties pd   = ptr.getProperties();
    // The prefix is " on " in localized form, surrounded by spaces, so reportStatus logs for
    // example the status word followed by " on " and the printer name.
    String          pstr = " " + messages.getString("on") + " ";

    switch (ev.code) {

    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
      // Codes 0 to 8 are shown only when the printer's modem properties allow it. An empty detail
      // leaves a single space between the two fragments; a detail of "x" gives fragment0 + " x " +
      // fragment1.
      if (pd.getModemProps().getShowStatus()) {
        String t = " ";
        if (ev.detail.length() > 0 ) {
            t = t + ev.detail + " ";
        }

        reportStatus(pstr + pd.getName(),
                     new String[] {
                     EventStrings.statusText[ev.code][0]
                     + t
                     + EventStrings.statusText[ev.code][1]}, true, false,
                     ev.duration);
      }
      break;

    // These codes are always shown, with the detail between the fragments even when empty, which
    // then leaves two spaces.
    case 9:
    case 10:
    case 12:
    case 14:
    case 15:
    case 16:
    case 21:
      reportStatus(pstr + pd.getName(),
                   new String[] {
                   EventStrings.statusText[ev.code][0]
                   + " "
                   + ev.detail
                   + " "
                   + EventStrings.statusText[ev.code][1]}, true, false,
                   ev.duration);
      break;

    // The connected message stays on the label for 4 seconds.
    case 11:
      reportStatus(pstr + pd.getName(), new String[] {messages.getString("connected")},
                   true, false, 4);
      break;

    // The reboot messages must have at least two entries; both are logged and the first is shown
    // on the label for 4 seconds.
    case 17:
  String[] msgb   = messages.getStringArray("slowReboot");
  reportStatus(pstr + pd.getName(), new String[] {msgb[0], msgb[1]}, true, false, 4);
  break;

    case 18:
      msgb   = messages.getStringArray("fastReboot");
      reportStatus(pstr + pd.getName(), new String[] {msgb[0], msgb[1]}, true, false,
             4);
      break;

    case 20:
      // Security messages appear only when preferences enable them; here the detail follows the
      // first fragment and the second fragment becomes its own log line.
      if (getPreferences().showSecurityMsg) {
        reportStatus(pstr + pd.getName(),
                     new String[] {EventStrings.statusText[ev.code][0] + " " + ev.detail,
                     EventStrings.statusText[ev.code][1] },
                     true, false, ev.duration);
      }
      break;


    // Codes 28 to 51 except 35 use whole error message arrays indexed from 28, so code 30 reads
    // errorText[2]. They set the error state but only write to the log, because briefStatus is
    // false.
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
      reportStatus(pstr + pd.getName(),
                      EventStrings.errorText[ev.code - 28], false,
                      true, 0);
                           break;
    case 35:
      // Code 35 uses the same error table at index 7 but appears only when security messages are
      // enabled.
      if (getPreferences().showSecurityMsg) {
        reportStatus(pstr + pd.getName(),
                      EventStrings.errorText[ev.code - 28], false,
                        true, 0);
      }
      break;

    // Codes 52 to 54 are errors that also replace the label with the first message of their array.
    case 52:
      reportStatus(pstr + pd.getName(), messages.getStringArray("securityViolation"),
                   true, true, 0);
      break;

    case 53:
      reportStatus(pstr + pd.getName(), messages.getStringArray("printerSoftwareTooOld"),
                   true, true, 0);
      break;

    case 54:
      reportStatus(pstr + pd.getName(), messages.getStringArray("managerSoftwareTooOld"),
                   true, true, 0);
      break;

    // Intervention codes index their table from 55, so code 58 reads interventionText[3]. They are
    // logged as errors without changing the label.
    case 55:
    case 58:
    case 59:
    case 60:
    case 61:
    case 62:
    case 63:
      reportStatus(pstr + pd.getName(),
                   EventStrings.interventionText[ev.code - 55], false,
                   true, 0);
      break;

    default:
      break;
    }
  }


  public void update(Observable obs, Object arg) {

    // Both type checks must pass; any other notification is silently ignored.
    if (( (obs instanceof PdbItem)) && ( (arg instanceof PrinterEvent))) {
      handlePrinterEvent( (PdbItem)obs,
                         (PrinterEvent)arg);
    }
  }


  void setTreeLineStyle(String style) {
    // Sets the JTree.lineStyle client property, which the Metal look and feel reads. Any style
    // other than angled or horizontal, including an unknown name, becomes "None". treeDidChange
    // makes the tree lay out and repaint with the new style.
    if (style.equals("angledLines")) {
      database.treeControl.putClientProperty("JTree.lineStyle", "Angled");
    }
    else if (style.equals("horizLines")) {
      database.treeControl.putClientProperty("JTree.lineStyle", "Horizontal");
    }
    else {
      database.treeControl.putClientProperty("JTree.lineStyle", "None");
    }
    database.treeControl.treeDidChange();
  }

  /**
   * Sets up the debugger if the user wants it.
   * @param ptr PdbItem
   * @return ConfigFrameBase
   */
  private ConfigFrameBase createDebugger(PdbItem ptr) {
    ConfigFrameBase frame = null;
    int res;
    // Cancel is the default button. Only pressing Continue (index 0) builds a window; Cancel or
    // closing the dialog returns null.
    Object options[] = new Object[] {messages.getString("continue"), messages.getString("cancel")};

    res = JOptionPane.showOptionDialog(this,
                                       messages.getMessage("debuggerWarning"),
                                       messages.getTitle("warning"),
                                       JOptionPane.DEFAULT_OPTION,
                                       JOptionPane.WARNING_MESSAGE, null,
                                       options, options[1]);

    if (res == 0) {
      // With EXT_DBG unset or "disabled" the built-in debugger is used; any other value is passed
      // to the external debugger.
      String extdbg = System.getProperty("EXT_DBG", "disabled");

      if (extdbg.equals("disabled")) {
        frame = new DefaultDebugger(this, ptr);
      }
      else {
        frame = new ExternalDebugger(this, ptr, extdbg);
      }

      // The new debugger is registered as an observer here, and openWindow registers the returned
      // window again.
      ptr.addObserver( frame);
    }

    return frame;
  }


  /**
   * Reuses any window of this type already held by the printer. Otherwise it builds one by type
   * code: 2 connection, 3 debugger, 4 config print, 5 status monitor, 9 printer config, 10 printer
   * options. Type 0 reboots instead of opening a window, and every other code returns null.
   */
  public ConfigFrameBase openWindow(PdbItem ptr, int type,
          boolean forceCheck,
          boolean userAction) {
    ConfigFrameBase dlg = ptr.getWindow( type);

    if (dlg != null) {

      // An existing window that is minimized is restored. Otherwise it is shown again only for a
      // user action and when canReopen allows it; either way the existing window is returned
      // without another verify.
      if (dlg.getState() == Frame.ICONIFIED) {
        dlg.setState(Frame.NORMAL);
      }
      else if (userAction && dlg.canReopen()) {
        dlg.setVisible(true);
      }

      return dlg;

    }

    switch (type)
    {
      case 0:
          // Reboot is handled without a window
          rebootSelectedPrinter(false);
          break;

      case 2:
      {
        dlg = new ConnectionDialog( this, ptr, userAction);
        break;
      }


      case 4:
      {
        dlg = new ConfigPrintFrame( this, ptr);
        break;
      }

      case 5:
      {
        dlg = new StatusMonitorFrame( this, ptr);
        break;

      }
      case 3:
      {
        dlg = createDebugger(ptr);
        break;
      }

      case 9:
        {
        dlg = new PrinterConfigFrame(
          this, ptr);
        break;
      }
      case 10:
      {
        dlg = new PrinterOptionsFrame(this, ptr, userAction);
        break;
      }

    }

    // A new window is added as an observer of the printer. With forceCheck set, a window that
    // fails verify is not returned, but it stays registered as an observer.
    if (dlg != null) {
      ptr.addObserver(dlg);

      if (forceCheck) {
        if (! (dlg.verify())) {
          dlg = null;
        }
      }
    }

    return dlg;
  }//end openWindows
}//end class ProductFrame
