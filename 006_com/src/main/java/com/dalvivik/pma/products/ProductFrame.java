package com.dalvivik.pma.products;

import com.dalvivik.pma.cell.CstManager;
import com.dalvivik.pma.cfg.ConfigEditor;
import com.dalvivik.pma.components.FileManagerFrame;
import com.dalvivik.pma.components.IpAssignFrame;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.PrinterDiscovery;
import com.dalvivik.pma.components.PrinterInfo;
import com.dalvivik.pma.components.SnmpPoller;
import com.dalvivik.pma.components.SnmpWalkFrame;
import com.dalvivik.pma.components.SocketServer;
import com.dalvivik.pma.components.StatusMonitor;
import com.dalvivik.pma.components.ToolbarChooser;
import com.dalvivik.pma.components.WebServer;
import com.dalvivik.pma.file.FileChooser;
import com.dalvivik.pma.file.MessageBundle;
import com.dalvivik.pma.layout.WindowLayout;
import com.dalvivik.pma.macro.MacroEditor;
import com.dalvivik.pma.pdb.ConfigFrame;
import com.dalvivik.pma.pdb.DataBaseTree;
import com.dalvivik.pma.pdb.DownloadFrame;
import com.dalvivik.pma.pdb.PrinterController;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.pdb.ProductStrings;
import com.dalvivik.pma.pdb.SubnetConfigDialog;
import com.dalvivik.pma.session.PrinterSession;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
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
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;

/**
* The ProductFrame is responsible for creating the product's main window.
* The window contains a menu bar, tool bar, tree panel, status and error
* log, and status bar.<BR>
* <BR>
* The tree panel is loaded with the tree reflecting the contents of the PDB.
* A number of operations may be performed with the PDB including :
* <UL>
* <LI>Create, open, and save PDB files.
* <LI>Manipulate the tree by adding, deleting, cutting, copying and pasting
* the individual PDB entries.
* <LI>Printer discovery on the subnets defined under a Printnet locator.
* </UL>
*/
public class ProductFrame extends javax.swing.JFrame implements PrinterTreeConstants {
	
	//----------------------------------------------------------
	// Attributes
	//----------------------------------------------------------
	
	public static MessageBundle resources = null;
	
	Hashtable settings = new Hashtable();
	
	public final static int LEVEL_1 = 1;
	public final static int LEVEL_2 = 2;
	public final static int LEVEL_3 = 3;
	public final static int LEVEL_4 = 4;
	public final static int LEVEL_5 = 5;
	
	public final static int[] levels = { LEVEL_2, LEVEL_3, LEVEL_4, LEVEL_5 };
	
	//----------------------------------------------------------
	// Implementation
	//----------------------------------------------------------

	public final static int NO_TOOLBAR_INDEX = 99999; // toolbar index meaning the default toolbar is used
	
	//
	//  XML Server
	//
	public SocketServer xmlServer = null;

	//
	//  Web Server
	//
	protected WebServer httpServer = null;

	protected StatusMonitor monitor = null;
	
	// FUNCTIONAL FLAGS
	protected boolean modified = false;
	
	protected ProductPreferences preferences = null;
	
	protected Vector levelHistory;
	
	// GENERAL INFO
	protected String title;
	protected String iniFilePath;
	
	// SUB-MODULES
	protected PrinterDataBase database = null;
	protected CstManager customManager = null;
	protected FileManagerFrame fileManager = null;
	protected MacroEditor macroWindow = null;
	protected ConfigEditor configEditor = null;
	
	// GUI COMPONENTS
	protected JScrollPane treeScroll = null;
	protected JTextArea statusLog = new JTextArea();
	protected JLabel statusLabel = new JLabel(" ");
	protected ProductInfo 	host;
	public JToolBar toolBar;
	
	private String defaultToolbarName;
	private String allToolbarsName;
	
	//----------------------------------------------------------
	// Construction
	//----------------------------------------------------------
	
	/**
	 * Product frame constructor.
	 */
	public ProductFrame(ProductInfo host,Properties ppmprops) {
			
		this.host = host;
		
	    try {
			// The properties file is resolved against the working directory, named by the
			// PpmPropFile system property or "pm.pro" by default. Its entries are layered over the
			// current system properties, so keys it lacks still fall back to the JVM values. A
			// missing or unreadable file is ignored and the system properties stay as they were.
			String propFileName = System.getProperty( "user.dir" ) + System.getProperty( "file.separator" )+ System.getProperty("PpmPropFile","pm.pro");
			Properties pmProps = new Properties( System.getProperties() );
			pmProps.load( new BufferedInputStream( new FileInputStream( propFileName ) ) );
			System.setProperties( pmProps );
		} catch (IOException e ) {
		}
			
		try {
	    		// Without the message bundle no menu, toolbar or dialog text can be built, so a
	    		// missing bundle ends the process with status 1 before any window is shown.
	    		resources =  new MessageBundle( 'e', "com.dalvivik.pma.resources.Maint" );
		} catch ( MissingResourceException e ) {
			System.out.println( "Resource file not found" + e );
			System.exit( 1 );
		}
			
		//
		// CREATE SPLASHWINDOW -- CLOSED AT THE END OF THE CONSTRUCTOR
		//
		SplashWindow splashWindow = new SplashWindow( this, host );
				
		//
		// SAFE APPLICATION EXIT USING WINDOW CLOSE BUTTON
		//
		enableEvents( AWTEvent.WINDOW_EVENT_MASK );

		// The product ids are cloned so later changes to the level history never alter the host's
		// own list. getCurrentLevel, getLevelSpacing and containsLevel all read this copy.
		levelHistory = (Vector)host.getProductIds().clone();
		title = host.getProductName();
		// The ini file lives in the PMAINI directory from the passed properties, or in the working
		// directory when PMAINI is absent, for example "<dir>/ppm.ini".
		iniFilePath = ( ppmprops.getProperty("PMAINI", System.getProperty("user.dir")) +
			 System.getProperty("file.separator") ) + "ppm.ini";

		// CREATE DATABASE OBJECT
		database = new PrinterDataBase( this );
			
		// Any exception while loading preferences, the database or the UI is only printed, so the
		// frame still becomes visible, possibly without a toolbar or tree.
		try {

			// LOAD PREFERENCES
			preferences = loadPreferences();
			
			// A null result means no ini file exists or it could not be read. Fresh preferences
			// are written at once, and a new database named from them is created and saved, so the
			// next start finds both files.
			if ( preferences == null ) {
				preferences = new ProductPreferences();

				// SAVE NEW PREFERENCES
				savePreferences();
				database.newTree( preferences.pdbName );
				database.saveTree();
			} else {
                // The preferences name a database file that may since have been moved or deleted,
                // so its existence is checked before loading.
                File tFile = new File( preferences.pdbName );
                if ( tFile.exists() ) { 
					// LOAD PRINTER DATABASE
	                if ( ! database.loadTree( tFile ) ) {
						// When loading fails the frame falls back to an empty "new.pdb" tree
						// rather than leaving the database unset.
						database.newTree( "new.pdb" );
	                }
				} else {
					//
					// BRING SPLASHWINDOW TO BACK, TELL THE USER THAT THE
					// DATABASE FROM THE PREFERENCES WAS NOT FOUND AND
					// START A NEW DATABASE.
					//
					splashWindow.toBack();
					// The splash window is sent behind the dialog so it cannot hide the error
					// message, then brought back to the front afterwards.
					JOptionPane.showMessageDialog( ProductFrame.this, resources.getMessage( "prefDatabaseNotFound" ), resources.getTitle( "fileError" ), JOptionPane.ERROR_MESSAGE );
					database.newTree( "new.pdb" );
					splashWindow.toFront();
				}
			}
	
			// BUILD UI
			buildUI();

			// SET INITIAL GUI DIMENSIONS
			setInitialBounds();

	    } catch ( Exception e ) {
			e.printStackTrace();
		}
			
		try{
		    // This keeps the splash window visible for at least one extra second after
		    // construction finishes, even when loading was fast.
		    Thread.sleep(1000);  // keep the splash window up for a second
		}
		catch(InterruptedException ie){}
		
		// CLOSE SPLASHWINDOW
		splashWindow.dispose();
		
		
		// UPDATE VISIBLE PANELS
		validate();

		// APPLICATION NOW VISIBLE
		setVisible( true );

		// START SERVERS (IF ENABLED AND JAVA LEVEL IS CURRENT)
		startServers();

	} // End of constructor

	/**
	 * Discovery runs before the servers start, so a long subnet scan delays both servers. The wait
	 * cursor stays on for the whole sequence.
	 */
	void startServers() {

		String javaVersion = System.getProperty("java.version");

		setBusyCursor( true );


		// RUN PRINTER DISCOVERY IF A PRINTNET LOCATOR EXISTS IN THE
		// CURRENT DATABASE
		//
		locatePrinters();


		//  Check which Java version we're running
		//  XMLServer is not compatible with JRE earlier than 1.2.
		//
		if ( !"off".equals( System.getProperty("PpmXmlServer", "off") ) && xmlServer == null) {

			// Both servers are skipped on 1.0.x and 1.1.x runtimes. Any other version string,
			// including modern ones such as "17", passes this check.
			if (!(javaVersion.startsWith("1.0.") || javaVersion.startsWith("1.1."))) {

				// The default port is set before parsing, so a missing or non-numeric PpmXmlPort
				// leaves the port at 8081.
				int httpPort = 8081;
				try {
					httpPort = Integer.parseInt( System.getProperty( "PpmXmlPort", "8081" ) );
				} catch (Exception e) { /* ignore exception, already initialized */ }
	
					// Unlike the web server below, this constructor is not guarded, so a failure
					// here propagates out of startServers and the constructor.
					xmlServer = new SocketServer( httpPort, this );

			} else {
	
				System.out.println("HttpServer is not compatible with JRE earlier than 1.2");
	
			}
		}

		//  Check which Java version we're running
		//  HttpServer is not compatible with JRE earlier than 1.2.
		//
		if ( !"off".equals( System.getProperty("HttpServer", "off") ) && httpServer == null) {

			if (!(javaVersion.startsWith("1.0.") || javaVersion.startsWith("1.1."))) {

				// A missing or non-numeric HttpPort value leaves the port at 8080.
				int httpPort = 8080;
				try {
					httpPort = Integer.parseInt( System.getProperty( "HttpPort", "8080" ) );
				} catch (Exception e) { /* ignore exception, already initialized */ }
		
				// A failure to start the web server is only printed, and httpServer stays null. A
				// later call to startServers will therefore try again.
				try {
					httpServer = new WebServer( httpPort );
				} catch (Exception e) {
					System.out.println("Error: " + e );
				}

			} else {

				System.out.println("HttpServer is not compatible with JRE earlier than 1.2");

			}
		}

		// CREATE THE STATUS MONITOR ONCE
		if( monitor == null )
			monitor = new StatusMonitor( this );

		setBusyCursor( false );

	}

	void onShutdown(){
	}

	/**
	 * Retrieve the application mode.  Zero stands for Administrator, any
	 * other value for Maintainer.
	 */
	public int getAppMode()
	{

	    // The host id selects the mode: zero means Administrator and any other value means
	    // Maintainer, which decides the menu items and toolbars built in buildUI.
	    return(host.getId());
	}

	//----------------------------------------------------------
	// Methods
	//----------------------------------------------------------

	/**
	 * Returns an instance of the application's printer database.
	 */

	public PrinterDataBase getDatabase() {
		return database;
	}

	
	/**
	 * Sizes the application to 750x500 (or the whole screen if it is
	 * narrower) and centers it on the screen.
	 */
	protected void setInitialBounds() {

		// CHECK REASONABLENESS OF PREFERRED BOUNDS
		Dimension tScreenDim = Toolkit.getDefaultToolkit().getScreenSize();

		// Screens at least 750 pixels wide get a fixed 750x500 window. Narrower screens get a
		// window covering the whole screen.
		if ( tScreenDim.width >= 750 )
			setSize( 750, 500 );
		else
			setSize( tScreenDim.width, tScreenDim.height );

		Dimension tMainDim = getSize();

		// This centers the window. For example, a 1024x768 screen gives the location
		// ((1024-750)/2, (768-500)/2), which is (137, 134).
		setLocation( ( tScreenDim.width - tMainDim.width ) / 2, ( tScreenDim.height - tMainDim.height ) / 2);
	}
	
	/**
	 * Constructs the application's basic user interface.
	 */
	private void buildUI() throws Exception {
		
		Container cp = getContentPane();

		// USE A BORDER LAYOUT FOR THE CONTENT PANE
		cp.setLayout( new BorderLayout() );

		// SET TITLE
		setTitle( title );
		
		// LISTING OF MENU ITEMS FOR BOTH MODES
		String adminItems[] = { "new", "open", "save", "saveas", "prefs",
								"exit", "newfdr", "newptr", "newcfg", "newdnld",
								"seledit", "exclude", "cut", "copy", "append",
								"inspaste", "delete", "locator", "net", "statline",
								"statupdate", "angledLines", "horizLines", "noLines", "collapse",
								"expand", "toolbar", "oppanel", "infocap", "cfgedit",
								"cfgdnld", "flashdnld", "filemanager", "statall", "statsel",
								"reboot", "setpassword", "searchptrs", "help", "helpintro",
								"maintain", "connect", "runapps", "demotutor", "about",
								"bvfy", "snmp", "assignip" };

		String maintItems[] = { "new", "open", "save", "saveas", "prefs",
								"exit", "newfdr", "newptr", "newcfg", "newdnld",
								"seledit", "exclude", "cut", "copy", "append",
								"inspaste", "delete", "locator", "net", "statline",
								"statupdate", "angledLines", "horizLines", "noLines", "collapse",
								"expand", "toolbar", "oppanel", "infocap", "cfgedit",
								"cfgdnld", "flashdnld", "filemanager", "cstmanager", "jobcap",
								"statall", "statsel", "reboot", "setpassword", "searchptrs",
								"macro", "help", "helpintro", "maintain", "connect",
								"runapps", "demotutor", "about", "bvfy", "snmp", "assignip" };

		// The maintainer list adds "cstmanager", "jobcap" and "macro" to the admin list. Any
		// action name used by a menu or toolbar must appear in the active list, because the
		// actions are registered under these names.
		String strings[] = adminItems;
		if( getAppMode() != 0 ) // running as Printer Maintainer
		{
			strings = maintItems;
		}
			
		// CREATE BINDING BETWEEN RESOURCE AND ACTION
		for( int i = 0; i < strings.length; i++ ) {
			// Get the actionItem
			AbstractAction actionItem = new CommandAction( this, this, strings[i] );
			// add to the dictionary 
			resources.putAction( actionItem.getValue( "Name" ), actionItem );
		}
		// The tree control must already exist, because the split pane wraps whatever component is
		// current at this point. setTreeControl later swaps the viewport when the tree is
		// replaced.
		treeScroll = new JScrollPane( database.treeControl );
		JSplitPane splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT, treeScroll, new JScrollPane( statusLog ) );
		cp.add( splitPane, BorderLayout.CENTER );

		statusLog.append( resources.getString( "statusAndErrorLog" ) + "\n" );
		// The divider sits 300 pixels from the top, giving the tree the upper part of the window
		// and the log the rest.
		splitPane.setDividerLocation( 300 );
		splitPane.setOneTouchExpandable( true );

		statusLabel.setBorder( new javax.swing.border.BevelBorder( BevelBorder.LOWERED ) );
		cp.add( statusLabel, BorderLayout.SOUTH );

		if( getAppMode() == 0 ) { // running as Printer Administrator
			// construct the menu bar from the item identifiers
			setJMenuBar( resources.createMenuBar( "menubaradmin" ) );

			defaultToolbarName = "toolbaradmindef";
			allToolbarsName = "toolbaradminall";

			// NO_TOOLBAR_INDEX selects the built-in default toolbar. Any other value must be a
			// valid index into customToolbars, or elementAt throws.
			if (preferences.indexCustomToolbarProductFrame == NO_TOOLBAR_INDEX) {
				toolBar = resources.createToolBar( defaultToolbarName );
			} else {
				// Custom toolbars are stored as StringBuffer entries, so the cast depends on what
				// the toolbar chooser saved into the preferences.
				toolBar = resources.createCustomToolBar( (StringBuffer)preferences.customToolbars.elementAt( preferences.indexCustomToolbarProductFrame ) );
			}

		} else {
			// construct the menu bar from the item identifiers
			setJMenuBar( resources.createMenuBar( "menubarmaint" ) );

			defaultToolbarName = "toolbarmaintdef";
			allToolbarsName = "toolbarmaintall";

			if (preferences.indexCustomToolbarProductFrame == NO_TOOLBAR_INDEX) {
				toolBar = resources.createToolBar( defaultToolbarName );
			} else {
				toolBar = resources.createCustomToolBar( (StringBuffer)preferences.customToolbars.elementAt( preferences.indexCustomToolbarProductFrame ) );
			}

		}
		// add to content pane
		cp.add( toolBar, BorderLayout.NORTH );
	} // End of method build UI

	/**
	 * Initializes the JTree control, related classes, and connects to the
	 * main app window.
	 */
	public void setTreeControl( DataBaseTree p_treeControl ) {
		
		// The tree is linked back to its database before it is installed, so callbacks from the
		// tree reach the database.
		p_treeControl.setParent( database );
		database.treeControl = p_treeControl;
		
		// SCROLL TO UPDATED COMPONENT
		if ( treeScroll != null ) {
			treeScroll.setViewportView( database.treeControl );
		}
	}
	
	/**
	 * Creates a PropertyChangeListener that updates the text and enabled
	 * state of the specified menu item.
	 */
	protected PropertyChangeListener createPropertyListener( JMenuItem m ) {
		return new MenuItemListener( m );
	}
	
	/**
	 * Tokenizes the specified p_menuData string according to the white space
	 * of the string and returns an array of each separated symbol.
	 */
	protected String[] tokenize( String p_menuData ) {
		
		Vector tempVector = new Vector();
		
		// SEPARATE EACH SYMBOL AND ADD TO THE TEMPVECTOR
		StringTokenizer st = new StringTokenizer( p_menuData );
		while ( st.hasMoreTokens() ) {
			tempVector.addElement( st.nextToken() );
		}
		
		// COPY THE TEMPVECTOR CONTENTS TO A NEWLY CREATED DISCRETE SIZE ARRAY
		String[] menuData = new String[ tempVector.size() ];
		for ( int m = 0; m < menuData.length; m++ ) {
			menuData[ m ] = ( String )tempVector.elementAt( m );
		}
		
		return menuData;
	}
	
	/**
	 * Logs a message to the application's status screen and status bar
	 * if applicable.
	 */
	public void logStatus( String p_entityName, String p_stateName, String p_msg, boolean p_showInStatusBar ) {
		// Each status entry reads as the status prefix, the entity name, a timestamp in
		// parentheses, then the state and the message.
		statusLog.append( resources.getString( "status" ) + p_entityName + ": "
              + " (" + new Date().toString() + ") " + p_stateName  + " "
              + p_msg );
		statusLog.append( "\n" );
		// Moving the caret to the end scrolls the log to the newest entry.
		statusLog.setCaretPosition( statusLog.getText().length() );
		
		if ( p_showInStatusBar ) {
			statusLabel.setText( p_stateName + " " + p_msg );
		}
	}
	
	/**
	 * Logs an error message to the application's status screen and status bar
	 * if applicable.
	 */
	public void logError( String p_entityName, String[] p_err, boolean showInStatusBar ) {
		
		statusLog.append( resources.getString( "error" ) + p_entityName + ": "
                  + "(" + new Date().toString() + ") ");

		// The first error line follows the header on the same line, and each later line is written
		// on its own line.
		for ( int i = 0, count = p_err.length; i < count; i++ ) {
			statusLog.append( p_err[ i ] + "\n" );
		}
		statusLog.setCaretPosition( statusLog.getText().length() );
		
		if ( showInStatusBar ) {
			// Only the first error line reaches the status bar, so p_err must hold at least one
			// element when showInStatusBar is true.
			statusLabel.setText( resources.getString( "error" ) + ": " + p_err[0] );
		}
	}
	
	/**
	 * Sets the status bar text to the specified string.
	 */
	public void setStatusText( String p_status ) {
		statusLabel.setText( p_status );
	}
	
	/**
	 * Returns the product level of the executing application, the last
	 * entry of the level history.
	 */
	public int getCurrentLevel() {
		// This assumes a non-empty level history whose entries are Integer objects. An empty
		// history makes lastElement throw.
		return ( ( Integer )levelHistory.lastElement() ).intValue();
	}
	
	/**
	 * Returns the spacing used in the tree: 40 for level 1, otherwise 16.
	 */
	public int getLevelSpacing() {
		
		// Level 1 uses 40 pixels of tree spacing and every other level uses 16.
		if ( ( ( Integer )levelHistory.lastElement() ).intValue() == LEVEL_1 ) {
			return 40;
		} else {
			return 16;
		}
	}
	
	/**
	 * Returns true if the specified p_level is contained in the level history
	 * for the executing product.
	 */
	public boolean containsLevel( int p_level ) {
		
		for ( int f = 0; f < levelHistory.size(); f++ ) {
			if ( ( ( Integer )levelHistory.elementAt( f ) ).intValue() == p_level ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns 0 if the specified p_level is in the levels[] array, 1 if it
	 * is greater than an entry of levels[] and -1 otherwise.
	 */
	public int classifyLevel( int p_level ) {
		
		// Any level below every entry of levels stays at -1. For example, 1 gives -1, 3 gives 0
		// and 9 gives 1.
		int result = -1;
	
		for ( int i = 0; i < levels.length; i++ ) {
			if ( p_level == levels[ i ] ) {
				return 0;
			} else if ( p_level > levels[ i ] ) {
				result = 1;
			}
		}
		return result;
	}
	
	/**
	 * Should be called when modifying any aspect of the PrinterTree
	 * or underlying PDB.
	 */
	public void markModified() {
		modified = true;
	}
	
	/**
	 * If there is a selected printer and is not currently busy then it
	 * connects to the printer and returns the corresponding
	 * PrinterController. If any of the above should fail this method
	 * returns a null value.
	 */
	public PrinterController attachSelectedPrinter( JFrame p_parent ) {
		
		// USE CALLING FRAME AS PARENT IF SPECIFIED, ELSE DEFAULT TO THIS
		PrinterController pc = null;
	
		// A null parent falls back to this frame, so dialogs always have an owner window.
		JFrame frame = ( p_parent == null ) ? this : p_parent;
	
		// CHECK IF ALLOWED TO CONNECT TO A PRINTER
		if ( database.mustBePrinterSelection( frame ) ) {
			pc = database.mustAttachPrinterSelection( frame );
		}
	
		return pc;
	}
	
	/**
	 * Prompts the user to choose a printer and, if found, creates a new
	 * printer controller for the specified printer if not in use.
	 */
	public PrinterController chooseAndAttachPrinter( JFrame p_parent ) {
		
		// USE CALLING FRAME AS PARENT IF SPECIFIED, ELSE DEFAULT TO THIS
		JFrame frame = ( p_parent == null ) ? this : p_parent;
		
		PrinterController pc = null;
	
		// REQUEST THAT USER SELECT A PRINTER
		PrinterController[] printerControllers = database.getPrinters( database.getRoot() );
		// The first printer is preselected in the dialog, so the database must contain at least
		// one printer here, or indexing the empty array throws.
		pc = ( PrinterController )JOptionPane.showInputDialog( frame, resources.getMessage( "selectPrinterToUse" ), resources.getTitle( "question" ), JOptionPane.QUESTION_MESSAGE, null, printerControllers, printerControllers[ 0 ] );
	
		// IF SELECTION MADE, ATTACH THE CORRESPONDING PRINTER CONTROLLER
		return ( pc != null ) ? database.attachPrinter( pc.getName2(), frame ) : pc;
	}
	
	/**
	 * Checks if the p_parent needs a printer selection.
	 */
	public boolean needsPrinterSelection( JFrame p_parent ) {
		return database.mustBePrinterSelection( p_parent );
	}
	
	/**
	 * IF A PRINTER IS SELECTED,
	 *      RETURN A PRINTER CONTROLLER WITH THE PRINTER'S PROPERTIES
	 * ELSE
	 *      RETURN NULL
	 */
	public PrinterController getSelectedPrinter() {
		
		PrinterController printerController = null;
		PrinterTree selectedNode = database.getSelection();
		
		// Node type 2 is the printer entry type, the same value tested in updateStatlines and
		// showMacroWindow. The returned controller only carries a copy of the properties and is
		// not attached.
		if ( selectedNode.getType() == 2 ) {
			printerController = new PrinterController();
			printerController.setProperties( selectedNode.getPrinterProperties() );
		} 
		
		return printerController;

	} 
	
	/**
	 * Sets the state of the specified p_printerController for the specified
	 * p_parent JFrame so that no other components may access the same
	 * printer. If the p_printerController is unavailable then the return
	 * value is null.
	 */
	public PrinterController attachPrinter( JFrame p_parent, PrinterController p_printerController ) {
		// A null result means another component already holds this printer.
		return  database.attachPrinter( p_printerController.getName2(), p_parent );
	}
	
	/**
	 * This method should be called when the the printer is no longer needed
	 * by the user so that it may be used by other components of the product.
	 */
	public void releasePrinter( PrinterController p_printerController ) {
		database.releasePrinter( p_printerController );
	}
	
	/**
	 * Returns the application's preferences object. If modified they
	 * should be saved for the next product open.
	 */
	public ProductPreferences getPreferences() {
		return preferences;
	}
	
	/**
	 *  Attempt to Load ProductPreferences object for this product;  if unsuccessful,
	 *  (or no preferences saved), return null.
	 */
	ProductPreferences loadPreferences() {
	
		// The file is a GZIP-compressed serialized ProductPreferences object, matching
		// savePreferences. Any read or cast failure is printed and null is returned, and the
		// constructor then rebuilds the defaults.
		ProductPreferences tempPrefs = null;
	
		File systemINI = new File( iniFilePath );
	
		if ( systemINI.exists() ) {
			try {
	
				// SET UP FILE STREAM TO READ PREFERENCES
				FileInputStream fis = new FileInputStream( iniFilePath );
				GZIPInputStream gzis = new GZIPInputStream( fis );
				ObjectInputStream ois = new ObjectInputStream( gzis );
	
				// READ THE SAVED PREFERENCES OBJECT
				tempPrefs = ( ProductPreferences )ois.readObject();
	
				ois.close();
	
				// Preferences saved before these fields were in use deserialize them as null, so
				// defaults are filled in for them here.
				if ( tempPrefs.pmProps == null ) {
					tempPrefs.pmProps = new PrintModuleProperties();
				}
	
				if ( tempPrefs.macroConfigFile == null )
					tempPrefs.macroConfigFile = "default.mcf";
		
			} catch ( Exception e ) {
				System.out.println( e );
			}
	
		} 
	
		return tempPrefs;
		
	}
	
	/**
	 * Saves application preferences to file.
	 */
	void savePreferences() {
		
		try {
			// SET UP FILE STREAM TO SAVE PREFERENCES
			FileOutputStream fos = new FileOutputStream( iniFilePath );
			GZIPOutputStream gzos = new GZIPOutputStream( fos );
			// The stream order, object output over GZIP over the file, must match loadPreferences.
			// Closing the object stream finishes the GZIP trailer, and a write failure is only
			// printed.
			ObjectOutputStream oos = new ObjectOutputStream( gzos );
	
			oos.writeObject( preferences );
	
			oos.flush();
			oos.close();
			
		} catch ( IOException e ) {
			System.out.println( e );
		}
		
	}
	
	/**
	 * Handles the Ctrl+P and Ctrl+D accelerators.
	 */
	public void processKeyEvent( KeyEvent evt ) {

		// Ctrl+P triggers the unconditional reboot and Ctrl+D starts the background task. Every
		// other key event goes to the default handling.
		if ( evt.getID() == KeyEvent.KEY_PRESSED && evt.isControlDown() ) {
			if ( evt.getKeyCode() == KeyEvent.VK_P ) {
				rebootSelectedPrinter();
				
			} else if ( evt.getKeyCode() == KeyEvent.VK_D ) {
				startBackgroundTask();
				
			} else {
				super.processKeyEvent( evt );
			}
			
		} else {
			super.processKeyEvent( evt );
		}
	}
	
	/**
	 * Prompts the user for confirmation then unconditionally reboots the
	 * printer that is currently selected.
	 */
	protected void rebootSelectedPrinter() {
		
		PrinterTree selectedNode = database.getSelection();
		// Nothing happens unless a printer node is selected. The reboot is sent directly on the
		// control port rather than through a task thread.
		if ( selectedNode.getType() == 2 ) {
			PrinterController pc = new PrinterController( this );
	
			int selection = JOptionPane.showConfirmDialog( ProductFrame.this, resources.getMessage( "unconditionalReboot" ) + " '" + selectedNode.getPrinterName() + "'?", resources.getTitle( "rebootPrinter" ), JOptionPane.OK_CANCEL_OPTION );
	
			if ( selection == JOptionPane.OK_OPTION ) {
				
				PrinterSession ps = new PrinterSession( pc );
				ps.setPrinterProperties( selectedNode.getPrinterProperties() );
	
				if ( ps.connect() ) {
					// This single byte is written to the printer's control port, and the port is
					// closed immediately afterwards.
					byte[] unconditionalReboot = { 16 };
					
					ps.controlPort.writeBytes( unconditionalReboot );
					ps.controlPort.closePort();
				}

			} // End of if on ok/cancel			
		} // End of if a printer is selected		
	} // End of unconditionally reboot printer
	
	/**
	 * Checks the status of any existing MacroEditor and/or FileManager
	 * frame, performs other shutdown related functions, then closes the
	 * application.
	 */
	void exitApplication() {
		
		// CHECK IF BUSY UPLOADING A DOWNLOAD FILE
		if ( fileManager != null ) {
			
			// Exiting is refused while an upload is in progress, so the transfer is not cut off.
			if ( fileManager.isUploading() ) {
				JOptionPane.showMessageDialog( ProductFrame.this, resources.getMessage( "uploadInProgress" ), resources.getTitle( "information" ), JOptionPane.INFORMATION_MESSAGE );
				return;
				
			} else {
				fileManager.dispose();
			}
		}
		
		// CHECK IF MACROEDITOR CAN BE CLOSED
		if ( macroWindow != null ) {
			macroWindow.requestClose();
		}
		
		if ( configEditor != null ) {
			configEditor.shutdown();
		}

		if ( customManager != null ) {
			customManager.requestExit();
		}

		// confirmSaveChanges returns true when the user cancels, which aborts the exit. Open
		// printers are closed before System.exit.
		if ( !confirmSaveChanges( true ) ) { // true adds a Cancel button
			
			setBusyCursor( true );
			
			// CLOSE PRINTERCONTROLLERS
			database.closeAllOpenPrinters();
			onShutdown();			

			
			setBusyCursor( false );
			
			// SHUTDOWN APPLICATION
			System.exit(0);
		}
	}
	
	/**
	 * If the payload of this document has been modified (modified is true)
	 * this method will ask the user whether it should be saved and then save
	 * it. Answering yes will call the saveAs command and answering no will
	 * set modified to false.
	 * The cancelBtnIsOn boolean indicates whether a "Cancel" button should
	 * be placed in the dialog that pops up. The return value is boolean.
	 * If the user pressed "Cancel" or if saveAs was called and cancelled
	 * then it will return true. Otherwise, it will not.
	 */
	boolean confirmSaveChanges( boolean cancelBtnIsOn ) {
		
		int savePrompt;
		boolean cancelled = false;
		
		// ONLY ASK IF THERE ARE MODIFICATIONS
		if ( modified ) {
			
			// The dialog returns YES, NO or CANCEL. A dialog closed without a choice also falls
			// into the default case and counts as a cancel.
			savePrompt = ( cancelBtnIsOn ) ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION;
			
			// ASK TO SAVE EXISTING MODIFICATIONS
			switch ( JOptionPane.showConfirmDialog( ProductFrame.this, resources.getMessage( "saveFirst" ), resources.getTitle( "saveFirst" ), savePrompt ) ) {
				
				case JOptionPane.YES_OPTION:  // YES ==> SAVE, CANCELLED IF STILL MODIFIED
					saveDatabaseAs();
					// If the Save As dialog is dismissed, modified remains true, so the caller
					// treats the operation as cancelled.
					cancelled = modified;
					
					break;
					
				case JOptionPane.NO_OPTION:   // NO  ==> DISCARD, NOT CANCELLED
					modified = false;
					break;
					
				default:                      // CANCEL ==> CANCELLED
					cancelled = true;
					
					break;
			}
		}
		
		return cancelled;
	}
	
	/**
	 * Switches between the wait cursor and the default cursor.
	 */
	public void setBusyCursor( boolean mode ) {
		setCursor( new Cursor( ( mode ) ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR ) );
	}
	
	/**
	 * Adds a new folder to the tree.
	 */
	void addFolder() {
		// Node types passed to addChild are 0 for a config file, 1 for a folder, 3 for a download
		// file, 4 for a subnet, 5 for a locator, 6 for located printers and 8 for a status line.
		database.addChild( ( short )1, resources.getString( "newFolder" ) );
		
		modified = true;
	}
	
	/**
	 * Adds a new printer entry to the tree.
	 */
	void newPrinter() {
		database.newPrinter();
		modified = true;
	}
	
	/**
	 * Removes the selected entity and stores it for later pasting.
	 */
	void cutSelection() {
		database.cutSelection();
		modified = true;
	}
	
	/**
	 * Copies the selected node to the clipboard.
	 */
	void copySelection() {
		database.copySelection();
	}
	
	/**
	 * Pastes the contents of the clipboard to the selected entity.
	 */
	void pasteSelection() {
		database.pasteSelection();
		modified = true;
	}
	
	/**
	 * Deletes the selected node.
	 */
	public void deleteSelection() {
		database.deleteSelection();
		modified = true;
	}
	
	/**
	 * Toggles whether or not selected entity is active.
	 */
	void toggleActive() {
		database.toggleActive();
		modified = true;
	}
	
	/**
	 * Opens the flash download frame for the selected printers.
	 */
	void showFlashDownload() {
		
		// IF THE SELECTION IS ACCEPTED, SET FRAME VISIBLE
		DownloadFrame tFrame = new DownloadFrame( this );
		if ( tFrame.addSelection( database ) ) {
			tFrame.setVisible( true );
		} else {
			tFrame.dispose();
		} // End of if/else			
	}	
	
	/**
	 * Shows the FileManagerFrame, creating it if there is none or the
	 * previous one is no longer visible.
	 */
	void showFileManager() {
		
		if ( fileManager == null ) {
			
			fileManager = new FileManagerFrame( this, database );
			
			// IF LOADING THE PRINTERS WAS SUCCESSFUL
			if ( fileManager.loadPrinters() ) {
				
				fileManager.setVisible( true );
				
				// IF LOADING THE PRINTERS WAS NOT SUCCESSFUL
			} else {
				
				fileManager.dispose();
				fileManager = null;
			}
						
			// IF THE OLD FRAME IS NO LONGER VISIBLE, MAKE A 2ND ATTEMPT TO OPEN THE FILEMANAGER
		} else if ( !fileManager.isVisible() ) {
			
			// A hidden frame is dropped and the method calls itself once. With fileManager now
			// null, that call takes the creation branch, so the recursion cannot continue further.
			fileManager = null;
			showFileManager();
			
			// OLD FRAME IS STILL OPEN AND VISIBLE
		} else {
			
			fileManager.setVisible( true );
		}
	}
	
	/**
	 * Starts a new database after offering to save pending modifications.
	 */
	void newDatabase() {
		
		if ( !confirmSaveChanges( true ) ) {
			database.newTree( "new.pdb" );
			// A new, unsaved database is marked modified so that exiting prompts the user to save
			// it.
			modified = true;
		}
	}
	
	/**
	 * Loads a database file chosen by the user after offering to save
	 * pending modifications.
	 */
	void openDatabase() {
		
		if ( !confirmSaveChanges( true ) ) {
			FileChooser fc = new FileChooser( "pdb", resources.getString( "databaseFiles" ) );
			fc.setFileSelectionMode( JFileChooser.FILES_ONLY );
			
			// OPEN FILECHOOSER AND OBTAIN A FILENAME
			int status = fc.showOpenDialog( this );
			File selectedFile = fc.getSelectedFile();
			
			// OPEN SPECIFIED
			if ( status == JFileChooser.APPROVE_OPTION ) {
				if ( ( selectedFile == null ) || !selectedFile.exists() ) {
					JOptionPane.showMessageDialog( this, resources.getMessage( "databaseFileNotFound" ), resources.getTitle( "fileError" ), JOptionPane.ERROR_MESSAGE );
					
				} else {
					setBusyCursor( true );
					
					// The modified flag is left unchanged here, because confirmSaveChanges has
					// already cleared or saved any earlier changes.
					database.loadTree( selectedFile );
					
					setBusyCursor( false );
				}
			}
		}
	}
	/**
	 * Saves the current tree structure to the database file if the save
	 * format is accepted and resets the modified boolean to false.
	 */
	
	void saveDatabase() {
		// modified stays true when the database rejects the save format.
		if( database.checkSaveFormat() ) {
			database.saveTree();
			modified = false;
		}
	}
	
	/**
	 * Saves the current tree structure to a file specified via a FileChooser
	 * and sets the modified flag to false.
	 */
	void saveDatabaseAs() {
		FileChooser fc = new FileChooser( "pdb", resources.getString( "databaseFiles" ) );
		fc.setFileSelectionMode( JFileChooser.FILES_ONLY );
		
		// OPEN FILECHOOSER AND OBTAIN A FILENAME
		int status = fc.showSaveDialog( this );
		File selectedFile = fc.getSelectedFile();
		
		// SAVE SPECIFIED
		if ( ( status == JFileChooser.APPROVE_OPTION ) && ( selectedFile != null ) && ( selectedFile.getName() != null ) ) {
			// The chosen path becomes the database's filename before saving, so later Save
			// commands write to the same file.
			database.filename = selectedFile.getPath();
			database.updateTreeControl();
			
			database.saveTree();
			modified = false;			
		}
	}
	
	void addConfigFile() {
		database.addChild( ( short )0, resources.getString( "newConfigFile" ) );
		modified = true;
	}
	
	/**
	 * Opens the configuration download frame for the selected printers.
	 */
	void showConfigDownload() {
		
		// IF THE SELECTION IS ACCEPTED, SET FRAME VISIBLE
		ConfigFrame tFrame = new ConfigFrame( this );
		if ( tFrame.addSelection( database ) ) {
			tFrame.setVisible( true );
		} else {
			tFrame.dispose();
		} // End of if/else		
	}
	
	void launchOperationPanel() {
		new PrinterTaskThread( this, 2 ).start();
	}
	
	void addDownloadFile() {
		database.addChild( ( short )3, resources.getString( "newDownloadFile" ) );
		modified = true;
	}
	
	/**
	 * Inserts the contents of the clipboard at the selected node.
	 */
	void insertSelection() {
		database.insertSelection();
		modified = true;
	}
	
	/**
	 * Adds a printnet locator as a child of the root in each database. There
	 * should be only one locator installed.
	 */
	void addPrintnetLocator() {
		
		// At most one locator is created, so when any locator node already exists the call does
		// nothing.
		Enumeration locators = database.enumerateNodes( database.getRoot(), 5 );
		if ( locators.hasMoreElements() ) {
			return;
		}
		
		// CREATE LOCATOR AND TOPOLOGY FOLDER
		PrinterTree locator = database.getRoot();
		locator = database.addChild( locator, ( short )5, resources.getString( "printNetLocator" ) );
		PrinterTree topology = database.addChild( locator, ( short )1, resources.getString( "networkTopology" ) );

		// CREATE FIRST SUBNET (MUST BE LOCAL)
		database.addChild( topology, ( short )4, resources.getString( "localSubnet" ) );

		modified = true;
	}
	
	/**
	 * Adds a subnet node to the current tree.
	 */
	void addSubnet() {
		database.addChild( ( short )4, resources.getString( "newSubnet" ) );
		modified = true;
	}
	
	/**
	 * Adds a status line node to the current tree.
	 */
	void addStatline() {
		database.addChild( ( short )8, resources.getString( "newStatline" ) );
		modified = true;
	}
	
	/**
	 * Updates the selected active status lines.
	 * The current status is requested via SNMP requests and the statline
	 * is updated to reflect the result of the status line request.
	 **/
	void updateStatlines() {
		
		String oidString;
		int statusCode = 0;
		
		// GET SNMP POLLER AND LIST OF STATUS LINES THAT ARE ACTIVE
		SnmpPoller snmpPoller = new SnmpPoller();
		Vector statusLines = new Vector();
		Enumeration temp = database.getSelections( 8 );
		while ( temp.hasMoreElements() ) {
			
			PrinterTree now = ( PrinterTree )temp.nextElement();
			if ( !now.isActive() )
				continue;
			
			Vector actual = new Vector();
			actual.addElement( now );
			
			// A status line with no address of its own takes the address of its parent printer.
			// Under a non-printer parent it is skipped. A null parent is also added, and that
			// entry would fail later when its address is read.
			if ( ( String )now.getValue() == null ) {
				PrinterTree p = ( PrinterTree )now.getParent();
				if ( p != null && p.getType() != 2 ) {
					actual = null;
				} else {
					actual.addElement( p );
				}
			}
			
			if ( actual != null ) {
				statusLines.addElement( actual );
			}
			
			actual = null;
		}
		
		// QUERY EACH IN TURN
		Enumeration en = statusLines.elements();
		while ( en.hasMoreElements() ) {
			Vector actual = ( Vector )en.nextElement();
			// Each entry is the status line alone, or the status line followed by its printer.
			if ( actual.size() < 1 || actual.size() > 2 )
				continue;
			
			PrinterTree statLine = ( PrinterTree )actual.elementAt( 0 );
			String address = ( String )statLine.getValue();
			if ( actual.size() == 2 ) {
				address = ( ( PrinterTree )actual.elementAt( 1 ) ).getPrinterProperties().getIpAddress();
			}

			// PRINT-MIB, FIRST TURN
			Vector oids = new Vector();
			oids.addElement( "1.3.6.1.2.1.25.3.2.1.5.1" );
			oids.addElement( "1.3.6.1.2.1.43.16.5.1.2.1.1" );
			oids.addElement( "1.3.6.1.2.1.43.16.5.1.2.1.2" );
			oidString = snmpPoller.query( "ptr1", address, "public", oids );
			statusCode = 0;
			
			// A RESULT STARTING WITH "Error:" MEANS THE QUERY FAILED
			if ( oidString.indexOf( "Error:" ) == 0 ) {
				statusCode = 3;
			}
			
			// IF SNMP ERROR FOR FIRST QUERY, POLL PRINTER WITH VENDOR-SPECIFIC OIDS
			if ( oidString.indexOf( "Error: SNMP" ) != -1 ) {
				
				oids.removeAllElements();
				oids.addElement( "1.3.6.1.4.1.11.2.3.9.1.1.3.0" );
				oids.addElement( "1.3.6.1.4.1.11.2.4.3.1.2.0" );
				
				oidString = snmpPoller.query( "ptr2", address, "public", oids );
				statusCode = 2;
				
				// A RESULT STARTING WITH "Error:" MEANS THE QUERY FAILED
				if ( oidString.indexOf( "Error:" ) == 0 ) {
					statusCode = 3;
				}
			} else if ( oidString.charAt( 1 ) == ':' ) {
				
				if ( oidString.indexOf( "2:" ) == 0 ) {
					statusCode = 1;
				}
				
				if ( oidString.indexOf( "3:" ) == 0 ) {
					statusCode = 2;
				}
				
				if ( oidString.indexOf( "5:" ) == 0 ) {
					statusCode = 3;
				}
				
				// The "N:" prefix is removed before the text is displayed.
				oidString = oidString.substring( 2 );
			}

			// LOAD UI COMPONENT
			statLine.setText( oidString );
			statLine.setState( statusCode );
			database.refresh( statLine );
		}
	}

	/**
	 * Switches the tree view to a single level.
	 */
	void collapseTree() {
		database.singleLevel = true;
		database.updateTreeViewLevel();
	}
	
	/**
	 * Switches the tree view back from a single level.
	 */
	void expandTree() {
		database.singleLevel = false;
		database.updateTreeViewLevel();
	}

	/**
	 * Choose a toolbar for the product frame.
	 */
	private void changeToolbar()
	{
		ToolbarChooser chooserDialog = new ToolbarChooser(this, preferences.indexCustomToolbarProductFrame, allToolbarsName, defaultToolbarName);
		chooserDialog.setVisible( true );
		// The old toolbar is removed before the new one is added, so BorderLayout.NORTH never
		// holds two bars. The choice is saved at once so it survives a restart.
		if ( chooserDialog.isValid() == true )
		{
			//  Remove the current toolbar from the content pane.
			//  And add the selected toolbar.
			//
			getContentPane().remove( toolBar );
			preferences.indexCustomToolbarProductFrame = chooserDialog.getSelectedIndex();
			toolBar = resources.createCustomToolBar( (StringBuffer)preferences.customToolbars.elementAt( preferences.indexCustomToolbarProductFrame ) );
			getContentPane().add( toolBar, BorderLayout.NORTH );

			repaint();

			//  Remember the changed toolbar.
			//
			savePreferences();
		}
	}

	/**
	 * Shows the status of all printers.
	 */
	void showStatAll() {
		new ProductStrings( database, false );
	}
	
	/**
	 * Shows the status of the selected printers.
	 */
	void showStatSelected() {
		new ProductStrings( database, true );
	}
	
	/**
	 * Displays the configuration editor, creating it on first use.
	 */
	void showConfigEditor() {
		if ( configEditor == null ) {
			configEditor = new ConfigEditor( this );
		}

		configEditor.setVisible( true );
	}
	
	/**
	 * Invoked when the ConfigEditor is closing.
	 */	
	public void hideConfigEditor() {
		// Only the visibility changes here. The configEditor reference is kept, so
		// showConfigEditor will show this same instance again.
		configEditor.setVisible( false );

		//  Finish closing the editor on a separate thread.
		//
		new A2Closure( this ).start();
	}	

	void startBackgroundTask() {
		new PrinterTaskThread( this, 3 ).start();
	}

	/**
	 * Opens the MacroEditor to read and write module macro files. If the
	 * preferences ask for a database printer, a network printer must be
	 * selected in the tree.
	 */
	void showMacroWindow() {

		if ( macroWindow == null ) {
			
			// With useDatabasePrinter set, the editor can only be opened for a selected network
			// printer node. Otherwise it uses the printer from the preferences.
			if ( preferences.pmProps.useDatabasePrinter ) {
				PrinterTree printer = database.getSelection();
				
				if ( printer != null && printer.getType() == 2 && printer.getPrinterProperties().isNetworkPrinter() ) {
					macroWindow = new MacroEditor( this );
					macroWindow.setPrinterAddress( printer.getPrinterProperties().getIpAddress(), printer.getPrinterProperties().getName() );
					
				} else {
					
					JOptionPane.showMessageDialog( ProductFrame.this, resources.getMessage( "selectNetworkPrinter" ), resources.getTitle( "selectionError" ), JOptionPane.ERROR_MESSAGE );				
					return;
				}
				
			} else {
				macroWindow = new MacroEditor( this );
				macroWindow.setPrinter( preferences.pmProps );
			}

		}
		// An existing editor is reused and recentered on every call.
		WindowLayout.centerOn( this, macroWindow );
		
		macroWindow.setVisible( true );
	}

	/**
	 *	Invoked when the MacroEditor is closing.
	 */
	public void closeMacroWindow() {
		macroWindow.setVisible( false );
		macroWindow.dispose();
		// Clearing the reference makes the next showMacroWindow build a new editor.
		macroWindow = null;
	}

	/**
	 * Invoked when the CstManager is closing.
	 */
	public void closeCustomManager() {
		customManager.setVisible( false );
		customManager.dispose();
		customManager= null;
	}

	//----------------------------------------------------------
	// Event Handlers
	//----------------------------------------------------------
	
	/**
	 * Shows information about the current application.
	 */
	void showAbout() {
		new ProductInfoDialog( this, host );
	}
	
	/**
	 * Shows the preferences dialog and saves the preferences if the
	 * dialog is accepted.
	 */
	void showPreferences() {
		
		setBusyCursor( true );
			
		PrinterPreferencesDialog dialog = new PrinterPreferencesDialog( ProductFrame.this, resources.getTitle( "preferences" ) );
		
		// LOAD PREFERENCES FROM PRODUCTPREFERENCES OBJECT
		dialog.loadPreferences( preferences );
		
		// REVALIDATE AND APPLY CHANGES TO PREFERENCESOBJECT IF VALID, SAVE
		dialog.show();
		
		if ( dialog.isValid() ) {
			// The dialog returns a preferences object that replaces the current one and is written
			// to disk immediately.
			preferences = dialog.applyToPreferences();
			savePreferences();
		}
		
		setBusyCursor( false );
	}
	
	/**
	 * Starts the information capture task.
	 */
	void startInfoCapture() {
		new PrinterTaskThread( this, 4 ).start();
	}
	
	/**
	 * Starts the job capture task.
	 */
	void startJobCapture() {
		new PrinterTaskThread( this, 5 ).start();
	}

	void startBvfy() {
		new PrinterTaskThread( this, 7 ).start();
	}

	void showSnmp() {
		new SnmpWalkFrame( this );
	}

	void showAssignIp() {
		new IpAssignFrame( this );
	}

	void showCustomManager() {
		if ( customManager == null) {
			setBusyCursor( true );
			customManager = new CstManager( this );
		}
		customManager.setVisible( true );
		// The wait cursor is reset even when an existing manager is simply shown again.
		setBusyCursor( false );
	}
	
	/**
	 * Starts the set password task.
	 */
	void startSetPassword() {
		new PrinterTaskThread( this, 6 ).start();
	}
	
	/**
	 * Runs printer discovery and tells the user when no usable Printnet
	 * locator exists.
	 */
	void searchPrinters() {

		if ( ! locatePrinters() ) {
			JOptionPane.showMessageDialog( ProductFrame.this, resources.getMessage( "insertPrintnetLocator" ), resources.getTitle( "printnetLocatorError" ), JOptionPane.ERROR_MESSAGE );
			return;
		}

	}	


	/** 
	 * Discovers the printers on the subnets defined in the database and
	 * adds them under a 'located printers' node of the first locator.
	 * Returns false if there is no active locator or no subnet.
	 */
	boolean locatePrinters() {
		//
		// VERIFY THAT A PRINTNET LOCATOR EXISTS
		//
		Enumeration eLocators = database.enumerateNodes( database.getRoot(), 5 );
		// Without any locator this returns quietly. Only a missing subnet shows a message here,
		// and searchPrinters reports the missing locator.
		if ( !eLocators.hasMoreElements() ) {
			return false;
		}

		//
		// VERIFY THAT THERE ARE SUBNETS DEFINED
		//
		Enumeration subnets = database.enumerateNodes( database.getRoot(), 4 );
		if ( !subnets.hasMoreElements() ) {

			JOptionPane.showMessageDialog( ProductFrame.this, resources.getMessage( "noSubnetsDefined" ), resources.getTitle( "printnetLocatorError" ), JOptionPane.ERROR_MESSAGE	);

			return false;
		}

		//
		// VERIFY THAT THE FIRST LOCATOR IS ACTIVE
		//
		PrinterTree oLocator = ( PrinterTree )eLocators.nextElement();
		// Only the first locator is checked and used. Any later locators are ignored.
		if ( !database.isActive( oLocator ) ) {
			return false;
		}

		setBusyCursor( true );

		//
		// REMOVE ANY PRINTERS LOCATED PREVIOUSLY
		//
		database.removeDiscoveredPrinters();

		//
		// CREATE 'LOCATED PRINTERS' NODE
		//
		PrinterTree oTempFolder = database.addChild( oLocator, ( short )6, resources.getString( "locatedPrinters" ) );

		PrinterDiscovery pd = new PrinterDiscovery( getCurrentLevel() );

		if ( pd.startDiscovery() ) {
			//
			// ADD ALL THE SUBNETS
			//
			while ( subnets.hasMoreElements() ) {
				PrinterTree tempLeaf = ( PrinterTree )subnets.nextElement();
				Vector subnetParams = SubnetConfigDialog.splitDisplayName( database.getText( tempLeaf ) );

				if( ( ( ( String ) subnetParams.elementAt( 3 ) ).equals( "000.000.000.000" ) ) == false ) {
					pd.addSubnet( ( String ) subnetParams.elementAt( 1 )
							, ( String ) subnetParams.elementAt( 2 )
							, ( String ) subnetParams.elementAt( 3 ) );
				}
			}

			// This blocks the event thread until the scan ends, so the UI is frozen during
			// discovery.
			pd.scanAndWait();
			Hashtable printers = pd.getPrinters();
		
			//
			// ADD ALL THE PRINTERS TO THE LOCATED PRINTERS NODE
			//
			Enumeration ep = printers.elements();
			while ( ep.hasMoreElements() ) {
				PrinterInfo pi = ( PrinterInfo ) ep.nextElement();
				pd.addPrinter( pi, oTempFolder, database );
			}

			pd.close();
		}

		setBusyCursor( false );
		// The method returns true even when discovery could not start, and the empty 'located
		// printers' node then remains.
		return true;		
	}
	
	/**
	 * Asks the user if he really wants to reboot the printer. If the user
	 * presses OK then create a task thread to do the job.
	 */
	void confirmReboot() {
		
		if ( !database.mustBePrinterSelection( this ) ) {
			return;
		}
		
		int selection = JOptionPane.showConfirmDialog( ProductFrame.this, resources.getMessage( "rebootPrinter" ), resources.getTitle( "rebootPrinter" ), JOptionPane.OK_CANCEL_OPTION );
		if ( selection == JOptionPane.OK_OPTION ) {
			new PrinterTaskThread( this, 0 ).start();
		}
	}

	//  ===============================================
	//  | adapter / listener methods below            |
	//  ===============================================
	
	/**
	 * Exits the application when the window is closing.
	 */
	protected void processWindowEvent( WindowEvent e ) {
		// Window closing goes through exitApplication, so the save prompt and upload checks apply.
		// If the user cancels, the window stays open.
		if ( e.getID() == WindowEvent.WINDOW_CLOSING ) {
			exitApplication();
		} else {
			super.processWindowEvent( e );
		}
	}
	
	/**
	 * PrinterTree Lines callback.
	 */
	void setTreeLineStyle( String p_actionCommand ) {
		
		if ( p_actionCommand.equals( "angledLines" ) ) {
			database.treeControl.putClientProperty( "JTree.lineStyle", "Angled" );
			
		} else if ( p_actionCommand.equals( "horizLines" ) ) {
			database.treeControl.putClientProperty( "JTree.lineStyle", "Horizontal" );

		} else {
			database.treeControl.putClientProperty( "JTree.lineStyle", "None" );
		}
		
		database.treeControl.treeDidChange();
	}
		
	
	/**
	 * This is an implementation of the command pattern.
	 */
	static class CommandAction extends AbstractAction {
		
		ProductFrame frame;
		/**
		 * The owner receives every command. The frame field holds the same instance but is not
		 * read here.
		 */
		private final ProductFrame owner;
		
		public CommandAction( ProductFrame owner, ProductFrame p_frame, String actionName ) {
			super( actionName );
			this.owner = owner;
			frame = p_frame;
		}
		
		public void actionPerformed( ActionEvent ae ) {
			
			// The command is chosen by the action's "Name" value, which was set from the
			// identifiers in buildUI. Both "about" and "help" open the about dialog.
			String action = getValue( "Name" ).toString();
			if ( action.equals ( "demotutor" ) ) {
				try { 
					Runtime.getRuntime().exec( "demo32.exe" ); 
				} catch ( IOException e ) { 
					System.out.println( "IO Exception" ); 	
				}
				
			} else if ( action.equals( "new" ) ) {     
				owner.newDatabase();
			} else if ( action.equals( "open"      ) ) {
				owner.openDatabase();
			} else if ( action.equals( "save"   	  ) ) {
				owner.saveDatabase();
			} else if ( action.equals( "saveas"    ) ) {
				owner.saveDatabaseAs();
			} else if ( action.equals( "prefs"   	  ) ) {
				owner.showPreferences();
			} else if ( action.equals( "exit"      ) ) {
				owner.exitApplication();
			} else if ( action.equals( "newfdr"    ) ) {
				owner.addFolder();
			} else if ( action.equals( "newptr"    ) ) {
				owner.newPrinter();
			} else if ( action.equals( "newcfg"    ) ) {
				owner.addConfigFile();
			} else if ( action.equals( "newdnld"   ) ) {
				owner.addDownloadFile();
			} else if ( action.equals( "seledit"   ) ) {
			  owner.database.editSelection();
			} else if ( action.equals( "exclude"   ) ) {
				owner.toggleActive();
			} else if ( action.equals( "cut"       ) ) {
				owner.cutSelection();
			} else if ( action.equals( "copy"      ) ) {
				owner.copySelection();
			} else if ( action.equals( "append"    ) ) {
				owner.pasteSelection();
			} else if ( action.equals( "inspaste"  ) ) {
				owner.insertSelection();
			} else if ( action.equals( "delete"    ) ) {
				owner.deleteSelection();
			} else if ( action.equals( "locator"   ) ) {
				owner.addPrintnetLocator();
			} else if ( action.equals( "net"       ) ) {
				owner.addSubnet();
			} else if ( action.equals( "statline"  ) ) {
				owner.addStatline();
			} else if ( action.equals( "statupdate") ) {
				owner.updateStatlines();
			} else if ( action.equals( "collapse"  ) ) {
				owner.collapseTree();
			} else if ( action.equals( "expand"    ) ) {
				owner.expandTree();
			} else if ( action.equals( "oppanel"   ) ) {
				owner.launchOperationPanel();
			} else if ( action.equals( "infocap"   ) ) {
				owner.startInfoCapture();
			} else if ( action.equals( "cfgedit"   ) ) {
				owner.showConfigEditor();
			} else if ( action.equals( "cfgdnld"   ) ) {
				owner.showConfigDownload();
			} else if ( action.equals( "flashdnld" ) ) {
				owner.showFlashDownload();
			} else if ( action.equals( "filemanager"  ) ) {
				owner.showFileManager();
			} else if ( action.equals( "cstmanager"   ) ) {
				owner.showCustomManager();
			} else if ( action.equals( "jobcap"    ) ) {
				owner.startJobCapture();
			} else if ( action.equals( "statall"   ) ) {
				owner.showStatAll();
			} else if ( action.equals( "statsel"   ) ) {
				owner.showStatSelected();
			} else if ( action.equals( "reboot"    ) ) {
				owner.confirmReboot();
			} else if ( action.equals( "setpassword" ) ) {
				owner.startSetPassword();
			} else if ( action.equals( "searchptrs" ) ) {
				owner.searchPrinters();
			} else if ( action.equals( "macro"  ) ) {
				owner.showMacroWindow(); 
			} else if( action.equals( "about"      ) ) {  
				owner.showAbout();
			} else if( action.equals( "help"       ) ) {
				owner.showAbout();
			} else if( action.equals( "bvfy"       ) ) {
				owner.startBvfy();
			} else if( action.equals( "snmp"       ) ) {
				owner.showSnmp();
			} else if( action.equals( "assignip"       ) ) {
				owner.showAssignIp();
			} else if ( action.equals( "angledLines") ||
					action.equals( "horizLines" ) ||
					action.equals( "noLines"   ) ) {
				owner.setTreeLineStyle( action );
			} else if( action.equals( "toolbar"      ) ) {  
				owner.changeToolbar();
			} else System.out.println( "No action defined yet for " + action );
		} // End of method actionPerformed
		
	} // End of class CommandAction
	
	/**
	 * This is an implementation of the PropertyChangeListener interface.
	 */
	private class MenuItemListener implements PropertyChangeListener {

		JMenuItem menuItem;
		
		MenuItemListener( JMenuItem m ) { 
			menuItem = m;
		}
		
		public void propertyChange( PropertyChangeEvent e ) {

			String propertyName = e.getPropertyName();
			
			// Is this a text property?
			if ( e.getPropertyName().equals( "Name" ) ) {
				String text = ( String ) e.getNewValue();
				menuItem.setText( text );
			} else if ( propertyName.equals( "enabled" ) ) {
				// Is this a boolean property?
				Boolean enabledFlag = ( Boolean )e.getNewValue();
				menuItem.setEnabled( enabledFlag.booleanValue() );
			}
		}
		
	} // End of inner class MenuItemListener

}
