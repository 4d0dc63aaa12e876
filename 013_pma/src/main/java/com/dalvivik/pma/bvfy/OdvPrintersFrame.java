/*
 * Swing window that manages a table of printers whose data is loaded, collected, viewed and turned
 * into reports, and keeps the printer list and report settings in the XML file odv.pro under
 * ProductFrame.ppmHome. open() must run once after construction: it decides barcode and RFID
 * support from the product type, loads the settings into OdvTableModel, builds the table and
 * window, starts a "loadall" job on the frame's own thread and starts a Timer that refreshes the
 * table. Menu and toolbar actions go through OdvAction either to that single frame thread, steered
 * by the shared threadJob string, or to a new HaltActionThread per action, which reads the row
 * selection once and stops early when terminateAllActions is set. The update callbacks only set
 * tableDataChanged or save settings, and the timer picks the flag up. Closing runs the
 * "odvStopExit" job, which saves, waits for the printers to close and then disposes the frame.
 */
package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.products.ProductPreferences;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * The ODV printers frame.
 */

public class OdvPrintersFrame extends JFrame 
                              implements TableModelListener,
                                         OdvPrinterClient,
                                         Runnable
{
  /**
   * Set true only at the end of dispose(); isClosed() reports it.
   */
  boolean closed = false;    
  /**
   * Data window for one printer; the timer task calls its update() when table data changes, and
   * the viewData action closes it and may open a new one.
   */
  BarcodeVerificationFrame odvDataFrame = null;///< The Verification Frame
  /**
   * Report window shared by the report actions: the create actions call updatePtrs on an existing
   * one or build one, while the parameter actions dispose it and build a new one.
   */
  OdvReportGenerator rptgen = null;///< The ODV report Menu
  /**
   * Created in open(); opened and started there only when the product is not the EPC Data Utility,
   * and closed in dispose().
   */
  OdvExternalDatabase extDb = null;///< The External Database file that stores The DM Tags 
  
    /**
     * Static so the static writeError and getLabel can reach it; each constructor call replaces
     * it, and a failed load leaves the previous value in place.
     */
    static ResourceHandler resources = null;///< The resource handler
    /**
     * Static and set from ProductFrame in the constructor; readDocument and the add action look
     * printers up in it, and attachPrinter takes printers from it.
     */
    static PrinterDataBase pdb = null;///< The printer data base

  //////////////////////////////////////////////////////////////////////////////////
  // ATTRIBUTES
  //////////////////////////////////////////////////////////////////////////////////

  protected   JMenuBar  menuBar1;
  /**
   * Told through closeOdv() when the exit job finishes.
   */
  ProductFrame  parent; ///< Parent frame
  /**
   * Holds the OdvPrinter rows; the exit job sets it to null, which EndThread checks for.
   */
  OdvTableModel odvModel; ///< OdvTable model

  /**
   * The single frame-job thread; run() sets it back to null when it ends, which is what waitThread
   * polls for.
   */
  private Thread thread = null;
  /**
   * Job name read by run(); stopThread sets it to "stop" so the row loops in run() end between
   * rows.
   */
  private String threadJob = "stop";
  /**
   * Once set by the exit job, every HaltActionThread's checkTerminate returns true, ending their
   * row loops early; nothing in this class sets it back.
   */
  private boolean terminateAllActions = false;
  /**
   * Drives TableUpdateTask; cancelled in dispose().
   */
  Timer timer = null;


  /**
   * Set by callbacks on other threads and cleared by the timer task, which then refreshes the
   * table and the data window.
   */
  boolean tableDataChanged = false;///< To keep track of the atble status changes
  /**
   * Time in milliseconds after which the timer task may do its next once-a-second refresh.
   */
  long updateDate;///< The update date and time

  JToolBar toolbar = null;
  JTable odvTable; ///< The printers Table
  JLabel statusLine = null;///< The status line
  JScrollPane scrollpane;///< The scrool panel
 
  
  /**
   * Both flags are decided in open() from the product type; allowRfid also picks the window title,
   * the report file names and the history file extension.
   */
  boolean allowBarcodes = false;///< Enables barcode support
  boolean allowRfid     = false;///< Enables RFID support
  
  /// REPORT GENERATION PARAMETERS
  int reportTypeIndex = 0;
  /**
   * Full report path, by default reportFileDir plus reportFileName as set in open(); the settings
   * file and the simple report dialog can replace it.
   */
  String reportCompletePath = "";
  String reportFileDir = "";
  String reportFileName = "";
  /**
   * File name first offered by the simple text report dialog; replaced by the user's choice.
   */
  String reportTxtFileName = "dmreport.txt";
  
  
  /**
   * Each exclude flag is written to the report element and read back with false as the default
   * when absent.
   */
  boolean reportExcludeBarcodes = false;  // exclude barcode data
  boolean reportExcludeRfidTags = false;  // exclude rfid tag data
  boolean reportExcludeLabels = false;    // exclude/include passed tag label columns
  boolean reportExcludePassed = false;    // exclude passed tags
  boolean reportExcludeFailed = false;    // exclue failed tags
  
   
  /**
   * Property names saved as the properties element; seeded in open() only for the EPC Data Utility
   * and replaced by whatever readDocument finds.
   */
  Vector reportProperties = new Vector();///< Report Poperties

  /**
   * Current JDOM root and document; createDocument and load replace them, and readDocument reads
   * whatever doc holds.
   */
  private Element rootElement;
  private Document doc;

  /// TABLE COLUMN NUMBER DEFINITIONS (CHANGING THESE MAY REQUIRE CODE EXTENSIONS ELSEWHERE)
  public static final int NAME_COL     = 0;
  /**
   * Column order must match the columns OdvTableModel reports, since the column model built in
   * open() hands out widths by the order columns are added.
   */
  public static final int RUN_COL      = 1;
  public static final int STATUS_COL   = 2;
  public static final int PASSED_COL   = 3;
  public static final int FAILED_COL   = 4;
  public static final int HISTFILE_COL = 5;
  
  /// THE TABLE COLUMN MODEL 
  TableColumnModel odvColumnModel = null;
  

  /**
   * Set to this in open(); used as the dialog parent from inner classes and background threads.
   */
  protected OdvPrintersFrame frame = null;


  /// ERROR LOG FILE for the ODV SECTION 
  static FileOutputStream errLog = null;
  /**
   * Static, so the one-time external database notice appears once for the whole class, not once
   * per window; nothing here sets it back to true.
   */
  static boolean initialExtDbError = true;

  // Error Types
  public static final int MISC_ERRORS  = 0;///< Misc Errors Constant
  public static final int EXTERNAL_DB  = 1;///< EXteneral DB Error 
  /**
   * Toggled by the enableLog and disableLog actions; while false, writeError does nothing at all,
   * not even open the log.
   */
  private static boolean enableLogging = true; ///< Enabled by default, menu actions toggle it.




  //////////////////////////////////////////////////////////////////////////////////
  // METHODS
  //////////////////////////////////////////////////////////////////////////////////


  ////////////////////////////////////////////////////////////////////////////////
  // CONSTRUCTOR  
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * OdvPrintersFrame Constructor.
   * This is the default constructor.<br>
   *
   */
  public OdvPrintersFrame() {

	}// End of OdvPrnterFrame CONSTRUCTOR
  
  

  /**
   * Loads the "BarcodeVfy" resources into the shared static handler; a failure is only printed, so
   * open() would then use whatever resources held before.
   */
  public OdvPrintersFrame(ProductFrame parent)
  {
      this.parent = parent;
      // Assigning through this still sets the static field shared by every frame.
      this.pdb = ProductFrame.getPdb();

      try
      {
          resources = new ResourceHandler('e', "com.dalvivik.pma.resources.BarcodeVfy");
      }
      catch (Exception e)
      {
          String msg = "Exception in constructor OdvPrintersFrame(),\n\n" + e.toString();
          System.out.println(msg);
      }      
  }


  /**
   * Method writeError.
   * This method writes errors to a centralized log file for all auto-id (dm/odv) error messages.
   */
  static synchronized void writeError(String message, int type)
  {
      // Static and synchronized, so callers on different threads write whole lines in turn and the
      // log is opened only once.
      if ( enableLogging == true )
      {
        // The log opens on first use, named from month, day, year, hour and minute and relative to
        // the working directory; if opening fails errLog stays null, so this message is dropped
        // and the next call shows the notice and tries again.
        if (errLog == null)
        {
            // display one time message that errors are logged
            ProductFrame.appendErrorMessage(resources.getMessage("allErrors") + '\n');

            try
            {
                String date = new SimpleDateFormat("MM_dd_yy-HH_mm").format(new Date());
                String filename = "autoid_" + date + ".err";
                errLog = new FileOutputStream(filename);
            }
            catch (FileNotFoundException fnfe)
            {
                System.out.println("Cannot open Auto-ID DM error log: " + fnfe);
            }
        } 

        // display one time message that external db errors may be in the log file
        if (type == EXTERNAL_DB && initialExtDbError == true)
        {
            // Shown only for the first EXTERNAL_DB error since the class was loaded, whether or
            // not the log file could be opened.
            ProductFrame.appendErrorMessage(resources.getMessage("extDbError") + '\n');
            initialExtDbError = false;
        }

        try
        {
            // Each entry is one line: a timestamp to the second, a space, then the message.
            String date = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(new Date());
            if (errLog != null)
                errLog.write(new String(date + " " + message + "\n").getBytes());
        }
        catch (IOException ioe)
        {
            System.out.println("Cannot write Auto-ID DM error log: " + ioe);
        }
      }
  }



  //////////////////////////////////////////////////////////////////////////////////
  // ACTIONS
  //////////////////////////////////////////////////////////////////////////////////
  
  /**
   * Method isEpcDataUtility.
   * This method is for checking if it is EPC Data Utility.<br>
   * @return boolean true if product type is EPC Data Utility else false
   */

  public boolean isEpcDataUtility()
  {
      // Product type 5 is the one this class treats as the EPC Data Utility; it changes menus,
      // titles, report names and the external database setup.
      return((ProductFrame.getProductType() == 5) ? true : false);
  }

  /**
   * Method open.
   * This method opens the printers frame.<br>
   */
 
  public void open()
  {
      frame = this;

      // The first timed table refresh is allowed one second from now; TableUpdateTask then pushes
      // it a second ahead each time it refreshes.
      updateDate = new Date().getTime() + 1000;// 1 sec later

      // Must exist before the table is used: the external database getters, viewData and dispose()
      // call it without a null check.
      extDb = new OdvExternalDatabase(this);

      // Column model that sets preferred widths by the order columns are added, not by column
      // identity: the first six get 120, 30, 140, 50, 50 and 200 pixels, and any further column is
      // not added at all. The counter never resets, so columns may be created only once, as
      // buildOdvTable does.
      odvColumnModel = new DefaultTableColumnModel()
      {
          int column = 0;
        
          public void addColumn(TableColumn tc)
          {
              switch (column)
              {
                  case 0:
                      tc.setPreferredWidth(120);
                      super.addColumn(tc);
                      break;
                  case 1:
                      tc.setPreferredWidth(30);
                      super.addColumn(tc);
                      break;
                  case 2:
                      tc.setPreferredWidth(140);
                      super.addColumn(tc);
                      break;
                  case 3:
                      tc.setPreferredWidth(50);
                      super.addColumn(tc);
                      break;
                  case 4:
                      tc.setPreferredWidth(50);
                      super.addColumn(tc);
                      break;
                  case 5:
                      tc.setPreferredWidth(200);
                      super.addColumn(tc);
                      break;
              }
              column++;
          }
      };

      // Barcode support for product types 2, 4 and 7, RFID for 4, 5 and 7; types 4 and 7 get both.
      if ( (ProductFrame.getProductType() == 2) ||
          (ProductFrame.getProductType() == 4) 
          || (ProductFrame.getProductType() == 7)
          )
      {
        allowBarcodes = true;
      }

        if ( (ProductFrame.getProductType() == 7) ||
            (ProductFrame.getProductType() == 4) ||
            (ProductFrame.getProductType() == 5))
        {
          allowRfid = true;
        }
        
      // The model must exist before load(), since readDocument adds each saved printer to it.
      odvModel = new OdvTableModel(this);

      // Title and default report name: the EPC Data Utility gets epcdu_report.csv and a seeded
      // property list, other RFID products dmreport.csv, barcode-only products odvreport.csv, all
      // in ppmHome; load() may replace these.
      if( allowRfid )  
      {
          if( isEpcDataUtility() )
          {
              initializeReportProps();
              setTitle(resources.getTitle("epcdUtil"));
              reportFileName = "epcdu_report.csv";
              reportFileDir = ProductFrame.ppmHome + File.separator;
              reportCompletePath = reportFileDir + reportFileName;
          }
          else
          {
              setTitle(resources.getTitle("dataValEPC"));
              reportFileName = "dmreport.csv";
              reportFileDir = ProductFrame.ppmHome + File.separator;
              reportCompletePath = reportFileDir + reportFileName;
          }
      }
      else
      {
        setTitle(resources.getTitle("odvPrinters"));
          reportFileName = "odvreport.csv";
          reportFileDir = ProductFrame.ppmHome + File.separator;
          reportCompletePath = reportFileDir + reportFileName;
      }

      // Gives readDocument an empty document to read if load() can neither parse nor rewrite the
      // settings file.
      rootElement = new Element("StatMonProps");
      doc = new Document(rootElement);
      rootElement = doc.getRootElement();

      // Runs after the model exists and before the table is built, so saved printers are already
      // rows.
      load();

      // start() runs only when open() returns true, and neither is called for the EPC Data
      // Utility.
      if( (isEpcDataUtility()==false) && ( extDb.open() == true ) )
      {
          extDb.start();
      }
 
      // Passing a column model leaves JTable's automatic column creation off, so columns appear
      // only when buildOdvTable calls createDefaultColumnsFromModel.
      odvTable = new JTable( odvModel,  odvColumnModel );

      buildOdvTable();

      // buildFrame wraps odvTable in the scroll pane, so the table must be built first.
      buildFrame();

      // pack lays the window out so setGeometry can read the table's width.
      pack();

      setGeometry();

      addWindowListener(new OdvPrintersFrame_this_windowAdapter(this));

      // The close button does nothing by itself; the window adapter added above routes it to
      // this_windowClosing.
      setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);

      updateStatusLine();

      setVisible(true);
            
       // Loads every saved printer and starts those marked to run, on the frame's own thread.
       startThread("loadall");

       timer = new Timer();   
       // First run after half a second, then every two seconds; as that period is longer than the
       // one-second gate, most runs refresh the table.
       timer.schedule( new TableUpdateTask(), 500L, 2000L); 
       // Schedule to run after sometime          
        
  }


  /**
    * Method initializeReportProps.
    * This method initializes report properties.<br>
    */
private void initializeReportProps()
  {
     // Seeds the list with Barcode's property names; this only survives for a new settings file,
     // because readDocument clears the list and refills it from the file, or from these names when
     // load() had to rewrite the file first.
     String[] propertyNames = Barcode.getPropertyNames(false);

     for (int i = 0; i < propertyNames.length; i++)
     {
        String propertyName = propertyNames[i];
        reportProperties.addElement(propertyName);
     }
  }

  /**
   * Method setGeometry.
   * This method sets geometry for the frame<br>
   */
  void setGeometry()
  {
      Dimension screenSize =  Toolkit.getDefaultToolkit().getScreenSize();

      // Width is the smaller of the table's laid-out width and 70% of the screen width; height is
      // half the screen and the window is centred. Example on a 1920 by 1080 screen with a
      // 590-pixel table: min(590, 1344) = 590, height 540, placed at (665, 270).
      int tableWidth = odvTable.getWidth();///< To set based from the table width
      int screenWidth = (screenSize.width  * 7) / 10;///< Screen width 

      int width = (screenWidth > tableWidth) ? tableWidth : screenWidth;

      setSize(width, (screenSize.height  * 1) / 2);///< Height = 50% of the screen

      Dimension frameSize = getSize();
      setLocation((screenSize.width  - frameSize.width) / 2,
                  (screenSize.height - frameSize.height) / 2);

  }


  /**
   * Method buildFrame.
   * The method builds the printers frame.
   */
  void buildFrame()
  {
    
	  
	  
      // Each key becomes an OdvAction stored in the resource handler under its Name, so the
      // menubar and toolbar definitions built next find their commands; each of these keys has a
      // branch in OdvAction.actionPerformed.
      String [] actionKeys = {
                               "odvStartAll",
                               "odvStopAll",
                               "addOdvPtrs",
                               "rmOdvPtrs",
                               "odvData",
                               "odvRptSel",
                               "odvRptAll",
                               "odvCreateRpt",
                               "odvCreateRptSel",
                               "histFileProps",
                               "epcSimpleRpt",
                               "enableLog",
                               "disableLog"
                             };

      for (int i = 0; i < actionKeys.length; i++)
      {
          AbstractAction a = new OdvAction(this, actionKeys[i]);
          resources.putCommand(a.getValue("Name"), a);
      }

      // The EPC Data Utility gets its own menubar with the odvRptSel item relabelled; other
      // products get the ODV menubar.
      if (isEpcDataUtility())
      {
          menuBar1 = resources.createMenubar("epcduMenubar");
          ResourceHandler.getMenuItem(menuBar1, "odvRptSel").setText(resources.getLabel("epcduRptSel"));
      }
      else
      {
          menuBar1 = resources.createMenubar("odvMenubar");
      }
      setJMenuBar(menuBar1);

      if (isEpcDataUtility())
      {
          toolbar = resources.createToolbar("epcduPrinterToolbarDef");
      }
      else
      {
          toolbar = resources.createToolbar("odvPrinterToolbarDef");
      }

      // RFID products get EPC wording on four toolbar tooltips, and the EPC Data Utility also on
      // the odvRptSel button.
      if(allowRfid)
      {
        resources.setButtonToolTip(toolbar,"odvData", resources.getTooltip("dvEPCData"));
        resources.setButtonToolTip(toolbar,"odvRptAll", resources.getTooltip("dvEPCRptAll"));   
        resources.setButtonToolTip(toolbar,"odvCreateRpt", resources.getTooltip("dvEPCCreateRpt"));   
        resources.setButtonToolTip(toolbar,"odvCreateRptSel", resources.getTooltip("dvEPCCreateRptSel"));   

        if (isEpcDataUtility())
        {
           resources.setButtonToolTip(toolbar,"odvRptSel", resources.getTooltip("epcduRptSel"));
        }
      }

      getContentPane().add(toolbar, BorderLayout.NORTH);      

      scrollpane = new JScrollPane(odvTable);

      getContentPane().add(scrollpane, BorderLayout.CENTER);
      
      Box bottomBox = Box.createHorizontalBox();
      getContentPane().add(bottomBox, BorderLayout.SOUTH);
              
      // Starts as "."; updateStatusLine clears it on every table change.
      statusLine = new JLabel(".");
      bottomBox.add(statusLine);
      
      
      
  }// end of buildFrame method

  
  void buildOdvTable()
  {
      // The listeners go on before the selection settings: addDetailsSelectionListener turns row
      // selection off, and setRowSelectionAllowed(true) below turns it back on.
      addMouseListenerToHeaderInTable(odvTable); 
      addDetailsSelectionListener(odvTable);

      // Model changes reach tableChanged, which clears the status line.
      odvModel.addTableModelListener(this);

      odvTable.setCellSelectionEnabled(false);
      odvTable.setColumnSelectionAllowed(false);
      odvTable.setRowSelectionAllowed(true);
      odvTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // Builds the columns through the custom column model, which fixes their widths; this has to
      // be the first and only column creation.
      odvTable.createDefaultColumnsFromModel();
      // With resizing off the columns keep their own widths instead of being stretched to the
      // viewport.
      odvTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
       
  }

  void addMouseListenerToHeaderInTable(JTable table)
  {
      final JTable tableView = table;
      tableView.setColumnSelectionAllowed(false);
      MouseAdapter listMouseListener = new MouseAdapter()
      {
            public void mouseClicked(MouseEvent e)
            {
                TableColumnModel columnModel = tableView.getColumnModel();
                // Converts the clicked header position to a model column, so the index stays right
                // if the user drags columns into another order.
                int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                int column = tableView.convertColumnIndexToModel(viewColumn);
                if(e.getClickCount() == 2 && column != -1)
                {
                }
            }
      };
      JTableHeader th = tableView.getTableHeader();
      th.addMouseListener(listMouseListener);
  }

  void addDetailsSelectionListener(JTable table)
  {
    final JTable tableView = table;
    tableView.setRowSelectionAllowed(false);
    MouseAdapter listMouseListener = new MouseAdapter()
    {
        public void mouseClicked(MouseEvent e)
        {
          // The row comes from the click's y position divided by the fixed row height, e.g. y = 47
          // with 16-pixel rows gives row 2; clicks below the last row give an index past the end
          // and are ignored.
          int row = e.getY() / tableView.getRowHeight();
      
          if(row < tableView.getRowCount() && row >= 0)
          {
                if( e.getClickCount() == 2 )
                {
                  // A double-click on any row runs the viewData action, which opens the data
                  // window for the first selected row.
                  odvData_actionPerformed();
                }
          }
        }
    };
    
    tableView.addMouseListener(listMouseListener);    
  }
  


  //////////////////////////////////////////////////////////////////////////////////
  // FILE I/O METHODS
  //////////////////////////////////////////////////////////////////////////////////


  void createDocument()
  {
    // Rebuilds the whole settings document from the current rows and report fields; save() calls
    // it each time, so only what the fields and model hold is written.
    ProductPreferences prefs = ProductFrame.getPreferences();
    
    rootElement = new Element("OdvProps");
    doc = new Document(rootElement);
    rootElement = doc.getRootElement();

    for (int i = 0; i < odvModel.printers.size(); i++)
    {
      OdvPrinter printer = (OdvPrinter)odvModel.printers.elementAt(i);

      Element ptrElement = new Element("printer");
      rootElement.addContent(ptrElement);
      ptrElement.setAttribute(new Attribute("name", printer.getName()));
      // Each printer's run flag is saved so the loadall job can start it again next time.
      ptrElement.setAttribute(new Attribute("run", printer.getStartable().toString()));
        
      // History file names are saved only when odvDMoption is 0; with option 1 readDocument builds
      // a date-stamped name instead.
      if (prefs.odvDMoption == 0)
      {
          ptrElement.setAttribute(new Attribute("historyfile", printer.getOdvFilename()));
      }
    }

    Element rptElement = new Element("report");
    rootElement.addContent(rptElement);
    //outputType=1 will create XML file
    rptElement.setAttribute(new Attribute("output_file", reportCompletePath));
    rptElement.setAttribute(new Attribute("output_filedir", reportFileDir));
    rptElement.setAttribute(new Attribute("output_filename", reportFileName));
    // Uses the overload without a default, so like every report attribute here output_type is
    // always written.
    addIntAttribute(rptElement, "output_type", reportTypeIndex);

    // JDOM's setAttribute replaces an attribute of the same name, and for this product type
    // reportExcludeBarcodes is forced true just below, so the file gets exclude_barcodes="true"
    // either way.
    if (ProductFrame.getProductType() == 5)
    {
        //exclude/disable barcode columns...
        addBooleanAttribute(rptElement, "exclude_barcodes", true);
    }
    
    // This changes the in-memory setting as well as the saved one.
    if( isEpcDataUtility() )
    {
        reportExcludeBarcodes = true;
    }

    addBooleanAttribute(rptElement, "exclude_barcodes", reportExcludeBarcodes);
    addBooleanAttribute(rptElement, "exclude_rfid", reportExcludeRfidTags );
    addBooleanAttribute(rptElement, "exclude_labels", reportExcludeLabels );
    addBooleanAttribute(rptElement, "exclude_passed", reportExcludePassed );
    addBooleanAttribute(rptElement, "exclude_failed", reportExcludeFailed );

    // One property element per reportProperties entry, in list order.
    Element propsElement = new Element("properties");
    rootElement.addContent(propsElement);

    Element propElement = null;
    for (int i = 0; i < reportProperties.size(); i++)
    {
       propElement = new Element("property");
       propsElement.addContent(propElement);
       propElement.setAttribute(new Attribute("name", (String)reportProperties.elementAt(i)));
    }
  }


  void readDocument()
  {
    List children;
    Element element;

    ProductPreferences prefs = ProductFrame.getPreferences();
    
    // Reads whatever doc holds: the parsed file, the document save() just built, or the empty one
    // made in open().
    rootElement = doc.getRootElement();
    children = rootElement.getChildren("printer");

    for (int i = 0; i < children.size(); i++)
    {
      element = (Element)children.get(i);
      Attribute attribute = element.getAttribute("name");
      // Printer elements without a name attribute are skipped.
      if (attribute != null)
      {
        String name = attribute.getValue();
        attribute = element.getAttribute("historyfile");
        
        String historyfile;
        
        // The default history file is the printer name plus ".dm" on RFID products or ".odv"
        // otherwise, e.g. a printer named P1 on an RFID product gives P1.dm.
        if( allowRfid )
        {
          historyfile = name + ".dm";
        }
        else
        {
          historyfile = name + ".odv";
        }
        
          // With odvDMoption 1 any saved name is ignored and the date is appended with no
          // extension, e.g. P1_ followed by yyyyMMdd digits; with any other option a saved name is
          // used unless it starts with "{".
          if (prefs.odvDMoption == 1)
          {
              //change history filename to printer name with current date stamp
              DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
              Date date = new Date();
              historyfile = name + "_" + dateFormat.format(date);
          }
          else if (attribute != null)
        {
            String historyPath = attribute.getValue();
            //Ignore any history filename that starts with {
            if(!historyPath.startsWith("{"))
            {
                historyfile = historyPath;
            }
        }
        
        // The printer is looked up by name in the printer database; when add returns null the run
        // flag is not applied.
        PrinterTree node = pdb.findPrinterByName(pdb.getRoot(), name);
        OdvPrinter printer = odvModel.add(node, historyfile);
        if (printer != null)
        {
          // A missing or non-boolean run attribute means the printer is not started by loadall.
          printer.startable = new Boolean(getBooleanAttribute(element, "run", false));
        }
      }
    }  

    element = rootElement.getChild("report");
    if (element != null)
    {
        // A missing or non-integer output_type means CSV (0).
        reportTypeIndex = getIntAttribute(element, "output_type", 0);

        //report type: 0 -> CSV (default), 1 -> XML, otherwise TXT
        String name = "";
        // Default file name by report type and product: CSV, XML or TXT, each with an
        // epcdu_report, dmreport or odvreport base name.
        if (reportTypeIndex == 0)
        {
            if(allowRfid)
            {
              if( isEpcDataUtility() )
              {
                  name = "epcdu_report.csv";
              }
              else
              {
                   name = "dmreport.csv";
              }
            }
            else
            {
              name = "odvreport.csv";
            }
        }
        else if(reportTypeIndex == 1)
        {
          if(allowRfid)
          {
            if( isEpcDataUtility() )
            {
                name = "epcdu_report.xml";
            }
            else
            {
                 name = "dmreport.xml";
            }
          }
          else
          {
            name = "odvreport.xml";
          }            
        }
        else 
        {
          if(allowRfid)
          {
            if( isEpcDataUtility() )
            {
                name = "epcdu_report.txt";
            }
            else
            {
                 name = "dmreport.txt";
            }
          }
          else
          {
            name = "odvreport.txt";
          }        
        
        }
 
      // Saved attributes win over these defaults; without output_file the path falls back to the
      // bare file name, while the directory falls back to ppmHome.
      reportCompletePath = getStringAttribute(element, "output_file", name);
      reportFileDir = getStringAttribute(element, "output_filedir", ProductFrame.ppmHome + File.separator);
      reportFileName = getStringAttribute(element, "output_filename", name);
      reportExcludeBarcodes = getBooleanAttribute(element, "exclude_barcodes", false);
      reportExcludeRfidTags = getBooleanAttribute(element, "exclude_rfid", false);
      reportExcludeLabels = getBooleanAttribute(element, "exclude_labels", false);
      reportExcludePassed = getBooleanAttribute(element, "exclude_passed", false);
      reportExcludeFailed = getBooleanAttribute(element, "exclude_failed", false);
    }

    // The list is always cleared, so a file without a properties element leaves it empty; blank
    // names are skipped.
    reportProperties.removeAllElements();
    element = rootElement.getChild("properties");
    if (element != null)
    {
        children = element.getChildren("property");

        for (int i = 0; i < children.size(); i++)
        {
          element = (Element)children.get(i);
          String property = getStringAttribute(element, "name", "");
          if (property.length() > 0)
          {
              reportProperties.addElement(property);
          }
        }
    }

  }

  void addBooleanAttribute(Element element, String name, boolean value)
  {
    element.setAttribute(new Attribute(name, (new Boolean(value)).toString()));
  }

  void addBooleanAttribute(Element element, String name, boolean value, boolean dft)
  {
    // Leaves the attribute out when it equals the default, so reading it back must pass the same
    // default.
    if (value == dft)
      return;
    element.setAttribute(new Attribute(name, (new Boolean(value)).toString()));
  }

  boolean getBooleanAttribute(Element element, String name, boolean dft)
  {
    boolean value = dft;
    Attribute attribute = element.getAttribute(name);
        if (attribute != null)
        {
       try
       {
         // An unparseable value leaves the default in place.
         value = attribute.getBooleanValue(); 
       }
       catch (org.jdom.DataConversionException e) 
       { }
    }
    return value;
  }

  String getStringAttribute(Element element, String name, String dft)
  {
    String value = dft;
    Attribute attribute = element.getAttribute(name);
        if (attribute != null)
    {
      // A present attribute wins even when empty; only a missing one gives dft.
      value = attribute.getValue();
    }
    return value;
  }


  void addIntAttribute(Element element, String name, int value)
  {
    element.setAttribute(new Attribute(name, String.valueOf(value)));
  }

  void addIntAttribute(Element element, String name, int value, int dft)
  {
    // Same rule as the boolean overload: a value equal to the default is not written.
    if (value == dft)
      return;
    element.setAttribute(new Attribute(name, String.valueOf(value)));
  }

  int getIntAttribute(Element element, String name, int dft)
  {
    int value = dft;
    Attribute attribute = element.getAttribute(name);
        if (attribute != null)
        {
       try
       {
         // A non-integer value leaves the default in place.
         value = attribute.getIntValue(); 
       }
       catch (org.jdom.DataConversionException e) 
       { }
    }
    return value;
  }


  /**
   * Method load.
   * Loads the settings file, or writes a new one if it cannot be read.
   */

  public void load()
  {
    File file = null;

    try
    {
      file = new File(getFilename());
      SAXBuilder builder = new SAXBuilder();
      // Features of the Xerces parser under SAXBuilder: Java encoding names are allowed, and
      // external entities and external DTDs are not fetched.
      builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
      // do not resolve external entities
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      doc = builder.build(file);
    }
    catch (Exception e)
    {
      // Any failure to read or parse, a missing file included, rewrites the file from the current
      // state through save(), which also rebuilds doc; if that fails too, doc keeps its earlier
      // value and the error is logged.
      try
      {
        save();
      }
      catch (Exception e1)
      {
        String msg = "Error writing " + getFilename() + " file: " + e1;
        writeError(msg, MISC_ERRORS);
        System.out.println(msg);
   }
    }

    // Always runs, so the fields and model are filled from whichever document doc now holds.
    readDocument();
  }

  /**
   * Method showDocument
   * This method shows the complete document
   */

  void showDocument()
  {
    try
    {
      // Prints doc to standard output, indented two spaces with new lines, in UTF-8; output errors
      // are ignored.
      XMLOutputter out = new XMLOutputter("  ",true,"UTF-8");
      out.output(doc, System.out);
    }
    catch (IOException e)
    { }
  }

  /**
   * Method save.
   * The save method.
   */

  public synchronized void save() throws IOException
  {
    // The file is opened, and so emptied, before the document is built; the method is synchronized
    // so action threads, callbacks and the exit job do not write the file at once.
    FileOutputStream f  = new FileOutputStream(getFilename());

    XMLOutputter out = new XMLOutputter("  ",true,"UTF-8");

    createDocument();

    out.output(doc, f);
    f.close();
  }


  /**
   * Method getFilename.
   * This method returns the path of the odv.pro file
   * in $PPM_HOME.
   * @return String The String containing the file name + path.
   */

  String getFilename()
  {
    // The same file is used by every frame.
    return ProductFrame.ppmHome + System.getProperty("file.separator") + "odv.pro";
  }

  /**
   * Method tableChanged.   
   * Invoked when a table's value changes.
   * Refreshes the status line.
   */

   public void tableChanged(TableModelEvent evt)
   {

      // Any model change clears the status line.
      updateStatusLine();
   }

  /**
   * Method updateStatusLine.
   * This method clears the status line.
   */
  public void updateStatusLine()
  {
    if (statusLine != null)
      statusLine.setText("");
  }


    /**
    * Method update.
    * This method The callback method from an OdvPrinter
    */
   public void update(int settingRecommendation, String error)
   {
      // Only sets the flag; the timer task refreshes on its next run, so the calling thread does
      // not update the table itself.
      requestTableUpdate();
   }


   /**
    * Method updateSettings.
    * This method The callback method from an OdvPrinter.
    */

   public void updateSettings()
   {
       try
       {
           // A failed save is ignored.
           save();
       }
       catch(IOException e)
       {
       }
   }
   
   /**
    * Method requestTableUpdate.
    * Merely sets a flag that will be checking in the update
    * timer.
    */

   public void requestTableUpdate()
   {
      tableDataChanged = true;
   }

  /**
   * Method updateTable.
   * This method The update table method.
   */

  public void updateTable()
  {
      if (odvTable != null && odvModel != null)
      {
          // Marks every row as updated; with no rows the range is 0 to -1.
          odvModel.fireTableRowsUpdated(0, odvTable.getRowCount() - 1);
      }
  }


  static String getLabel(String id)
  {
    return resources.getLabel(id);
  }


  /**
   * Method this_windowClosing
   */

  void this_windowClosing()
  {
      int response = JOptionPane.NO_OPTION;
      boolean warning = false;

    // Any row that is loading, generating a report or collecting makes the user confirm; with no
    // such row the window closes without asking.
    for (int i = 0; i < odvModel.getRowCount(); i++)
    {
        OdvPrinter odvPtr = odvModel.get(i);
        if (odvPtr.getState().equals("loading") ||
            odvPtr.getState().equals("genReport") ||
            odvPtr.getState().equals("collecting"))
        {
            warning = true;
        }
    }

    if (warning)
    {
        response = JOptionPane.showConfirmDialog(frame, 
                                                 resources.getMessage("optsActive"),
                                                 resources.getTitle("inProgress"),
                                                 JOptionPane.YES_NO_OPTION);
    }

    // This is the overridden dispose(), which closes the printers and hands the rest to the exit
    // job.
    if (warning == false || response == JOptionPane.YES_OPTION)
        dispose();
  }

  //////////////////////////////////////////////////////////////////////////////////
  // THREAD METHODS
  //////////////////////////////////////////////////////////////////////////////////


  /**
   * Method startThread.
   * This method is the start thread.
   * @param job String The String containing the job to be applied to the printers
   */

  void startThread(String job)
  {
      // Asks any running job to stop and waits up to 30 seconds; if it still runs after that, the
      // new job is not started. odvStopExit skips the wait and always starts a new thread, which
      // shares threadJob with any job still running.
      stopThread(job);
      if (thread == null || job.equals("odvStopExit"))
      {
          thread = new Thread(this, job);
          // Set before start() so run() on the new thread reads this job.
          threadJob = job;
          thread.start();
    
      }   
  }

  //////////////////////////////////////////////////////////////////////////////////
  // ACTION THREAD METHODS
  //////////////////////////////////////////////////////////////////////////////////


  /**
   * Method startActionThread.
   * The start action thread method.
   * @param action String The String conatining the action to perform
   */

  void startActionThread(String action)
  {
    // Each action gets its own thread, so several actions can run at the same time over the
    // frame's shared fields.
    HaltActionThread actionThread = new HaltActionThread(this, action);
    actionThread.start();
  }

  /**
   * Thread for one menu or toolbar action: run reads the selection once, handles its action in a
   * single pass of the loop and ends.
   */
  public class HaltActionThread extends Thread {
  
      /**
       * Loop flag, cleared by terminate() or by checkTerminate once terminateAllActions is set.
       */
      boolean active = true;
      String action = "";

   
      public HaltActionThread(String name)
  {
    super(name);
    action = name;
  }

  /**
   * The frame is passed as the Runnable, but run is overridden below, so this thread never calls
   * the frame's own run().
   */
  public HaltActionThread(Runnable thread, String name)
  {
    super(thread, name);
    action = name;
  }

  /**
     * Method checkTerminate.
     * Checks boolean flag to see if we should bail out of this
     * action early.
     */


  public boolean checkTerminate()
  {
      // Checked between rows so an exit request cuts long actions short; clearing active also ends
      // the outer loop.
      if (terminateAllActions == true)
      {
          active = false;
      }

      return terminateAllActions;
  }

  /**
     * Method terminate.
     * This meothd allows a stop to be requested.
     */

  public void terminate()
  {
      active = false;
  }

  public void run()
  {
      // Read once at the start, so rows selected later do not change what this action works on.
      final int[] selections = getSelectedRows();
      while (active)
      {

    // Needs no selection: the rows were already added on the event thread, so this only loads each
    // new printer and then saves the settings.
    if (action.equals("addOdvPtrs"))
    {
        Vector newPtrs = pdb.getSelections(2);
        for (int i = 0; i < newPtrs.size() && checkTerminate() == false; i++)
        {
            odvModel.load(odvModel.findPrinterIndex((PrinterTree)newPtrs.get(i)));
        }
        try
        {
            save();
        }
        catch (IOException ie)
        { }

        terminate();
        break;
    }

        // Opens the data window only for a collecting or stopped printer, closing any open one
        // first, and opens none while the external database is open; loading and report states get
        // a warning, and any other state does nothing.
        if (action.equals("viewData") && selections.length > 0)
        {
      OdvPrinter odvPtr = odvModel.get(selections[0]);
      if (odvPtr.getState().equals("collecting") ||
                odvPtr.getState().equals("stopped"))
      {
          if (odvDataFrame != null)
          {
              odvDataFrame.close();
          }
          if (isExtDbOpen() == false)
          {
              odvDataFrame = new BarcodeVerificationFrame(frame, odvPtr);
          }
      }
      else if (odvPtr.getState().equals("genReport"))
      {
          JOptionPane.showMessageDialog(frame, 
                                        resources.getMessage("rptsInProgress"),
                                        resources.getTitle("inProgress"),
        JOptionPane.WARNING_MESSAGE);
      }
            else if (odvPtr.getState().equals("loading"))
            {
                JOptionPane.showMessageDialog(frame, 
                                              resources.getMessage("loadInProgress"),
                                              resources.getTitle("inProgress"),
          JOptionPane.WARNING_MESSAGE);
            }

      terminate();
      break;
        }

        // Every action below needs at least one selected row; without one the user is told and the
        // thread ends.
        if(selections.length <= 0)
        {
      JOptionPane.showMessageDialog(frame,
      resources.getMessage("selectAnyPrinter"),
      resources.getTitle("error"),
      JOptionPane.ERROR_MESSAGE);
        
      break;
        }
        // Rows are ended from the highest selected index down; a loading printer is saved first,
        // and one generating a report has the report window closed and its state set to closed.
        if (action.equals("removeOdvPtrs"))
        {
            for (int i = (selections.length - 1); i >= 0 && checkTerminate() == false; i--)
            {  
                OdvPrinter ptr = (OdvPrinter)odvModel.get(selections[i]);
                if (ptr.getState().equals("loading"))
                {
                    ptr.save();
                }
                else if (ptr.getState().equals("genReport"))
                {
                    rptgen.close();
                    ptr.setState("closed");
                }

                odvModel.end(selections[i]);
            }

      // The rows leave the model later on the event thread, again highest index first, because
      // removing a lower row first shifts the rest: with rows 1 and 3 selected, removing 1 first
      // would move old row 3 to row 2.
      final int[] ended = selections;
      SwingUtilities.invokeLater(new Runnable()
      {
                   int[] selections = ended;

      public void run()
      {
        //Remove in reverse order, as not to confuse the selections.
        for (int i = (selections.length - 1); i >= 0; i--)
        {
          odvModel.remove(selections[i]);
        }
      }
      });
        }
        else if (action.equals("reportParms"))
        {
      // Builds an interactive report window over every row, disposing any earlier one.
      Vector odvPtrs = new Vector();
        
      if (rptgen != null)
          rptgen.dispose();

      for (int i = 0; i < odvModel.getRowCount() && checkTerminate() == false; i++)
          odvPtrs.add(odvModel.get(i));
            
            
      rptgen =  new OdvReportGenerator(frame, odvPtrs);
      rptgen.init(true);
        }
        else if (action.equals("genAllReports"))
        {
      Vector odvPtrs = new Vector();
      boolean badState = false;

            // Every row must be in a state other than collecting, loading, closed or genReport;
            // each accepted row is marked genReport, and at the first bad row the user is warned
            // and the rows marked so far go back to stopped.
            for (int i = 0; i < odvModel.getRowCount() && checkTerminate() == false; i++)
      {
          OdvPrinter odvPtr = odvModel.get(i);
          if (odvPtr.getState().equals("collecting") ||
              odvPtr.getState().equals("loading") ||
              odvPtr.getState().equals("closed"))
          {
        JOptionPane.showMessageDialog(frame, 
        resources.getMessage("wrongStatus"),
        resources.getTitle("error"),
        JOptionPane.ERROR_MESSAGE);
        badState = true;
        break;     
          }
          else if (odvPtr.getState().equals("genReport"))
          {
        JOptionPane.showMessageDialog(frame, 
        resources.getMessage("rptsInProgress"),
        resources.getTitle("inProgress"),
        JOptionPane.WARNING_MESSAGE);
        badState = true;
        break;     
          }
          odvPtr.setState("genReport");
    odvPtrs.add(odvPtr);
      }

            if (badState == true)
            {
                for (int i = 0; i < odvPtrs.size(); i++)
                    ((OdvPrinter)odvPtrs.get(i)).setState("stopped");
            }

            if (badState == false)
            {
                // Reuses the open report window with these rows or builds a non-interactive one,
                // writes the report, shows where it went, then returns the rows to stopped.
                if (rptgen != null)
                {
                    rptgen.updatePtrs(odvPtrs);
                    rptgen.createReport(false);//text=false csv=true xml=true
              JOptionPane.showMessageDialog(frame, 
                                                  java.text.MessageFormat.format(resources.getMessage("reportCreated"),
              new Object[] {reportFileDir, reportFileName}), 
                                                  resources.getTitle("reportDone"),
                                                  JOptionPane.INFORMATION_MESSAGE);
                }
                else
                {
                    rptgen =  new OdvReportGenerator(frame, odvPtrs);
                    rptgen.init(false);
                    rptgen.createReport(false);//text=false csv=true xml=true
              JOptionPane.showMessageDialog(frame, 
                                java.text.MessageFormat.format(resources.getMessage("reportCreated"),
              new Object[] {reportFileDir, reportFileName}), 
              resources.getTitle("reportDone"),
              JOptionPane.INFORMATION_MESSAGE);
                }

                // now put all back printers back to the stop state
                for (int i = 0; i < odvPtrs.size() && checkTerminate() == false; i++)
                {
                    OdvPrinter odvPtr = (OdvPrinter)odvPtrs.get(i);
                    odvPtr.setState("stopped");
                }
            }
        }
        else if (action.equals("genSelReports"))
        {
      Vector odvPtrs = new Vector();
      boolean badState = false;

            // Same state checks and report steps as for all printers, over the selected rows only.
            for (int i = 0; i < selections.length && checkTerminate() == false; i++)
      {
          OdvPrinter odvPtr = odvModel.get(selections[i]);
          if (odvPtr.getState().equals("collecting") ||
              odvPtr.getState().equals("loading") ||
              odvPtr.getState().equals("closed"))
          {
        JOptionPane.showMessageDialog(frame, 
        resources.getMessage("wrongStatus"),
        resources.getTitle("error"),
        JOptionPane.ERROR_MESSAGE);
        badState = true;
        break;     
          }
          else if (odvPtr.getState().equals("genReport"))
          {
        JOptionPane.showMessageDialog(frame, 
        resources.getMessage("rptsInProgress"),
        resources.getTitle("inProgress"),
        JOptionPane.WARNING_MESSAGE);
        badState = true;
        break;     
          }
          odvPtr.setState("genReport");
    odvPtrs.add(odvPtr);
      }
                

            if (badState == false)
            {
                if (rptgen != null)
                {
                    rptgen.updatePtrs(odvPtrs);
                    rptgen.createReport(false);//text=false csv=true xml=true
              JOptionPane.showMessageDialog(frame, 
                                              java.text.MessageFormat.format(resources.getMessage("reportCreated"),
              new Object[] {reportFileDir, reportFileName}), 
                                              resources.getTitle("reportDone"),
                                              JOptionPane.INFORMATION_MESSAGE);
                }
                else
                {
                    rptgen =  new OdvReportGenerator(frame, odvPtrs);
                    rptgen.init(false);
                    rptgen.createReport(false);//text=false csv=true xml=true
              JOptionPane.showMessageDialog(frame, 
                                java.text.MessageFormat.format(resources.getMessage("reportCreated"),
               new Object[] {reportFileDir, reportFileName}), 
               resources.getTitle("reportDone"),
               JOptionPane.INFORMATION_MESSAGE);
                }

                // now put all back printers back to the stop state
                for (int i = 0; i < odvPtrs.size() && checkTerminate() == false; i++)
                {
                    OdvPrinter odvPtr = (OdvPrinter)odvPtrs.get(i);
                    odvPtr.setState("stopped");
                }
            }
        }
        else if (action.equals("genSimpleReport"))
        {
      Vector odvPtrs = new Vector();
      boolean badState = false;

            // Same state checks over the selected rows; then the user picks a text file.
            for (int i = 0; i < selections.length && checkTerminate() == false; i++)
      {
          OdvPrinter odvPtr = odvModel.get(selections[i]);
          if (odvPtr.getState().equals("collecting") ||
              odvPtr.getState().equals("loading") ||
              odvPtr.getState().equals("closed"))
          {
        JOptionPane.showMessageDialog(frame, 
        resources.getMessage("wrongStatus"),
        resources.getTitle("error"),
        JOptionPane.ERROR_MESSAGE);
        badState = true;
        break;     
          }
          else if (odvPtr.getState().equals("genReport"))
          {
        JOptionPane.showMessageDialog(frame, 
        resources.getMessage("rptsInProgress"),
        resources.getTitle("inProgress"),
        JOptionPane.WARNING_MESSAGE);
        badState = true;
        break;     
          }
          odvPtr.setState("genReport");          
                
    odvPtrs.add(odvPtr);
      }


            if (badState == false)
            {
                // The chosen file's name and folder become the report fields before the text
                // report is written; if the dialog is cancelled no report is made, but the rows
                // still return to stopped.
                FileHandler.setCurrentDirectory(reportFileDir);
                FileHandler filer = new FileHandler("txt", resources.getTitle("odvTextFile"));
                filer.setApproveButtonToolTipText(resources.getLabel("createTxtRpt"));
                filer.setDialogTitle(resources.getTitle("chooseRptFile"));
                filer.setFileName(reportTxtFileName);
                if (filer.showDialog(frame, resources.getLabel("ok")) == JFileChooser.APPROVE_OPTION)
                {
                    reportTxtFileName = filer.getSelectedFile().getName();
                    reportFileDir = filer.getSelectedFile().getParent() + File.separatorChar;
                    reportCompletePath = reportFileDir + reportTxtFileName;

                    if (rptgen != null)
                    {
                        rptgen.updatePtrs(odvPtrs);
                        rptgen.createReport(true);//text
              JOptionPane.showMessageDialog(frame, 
                                                  java.text.MessageFormat.format(resources.getMessage("reportCreated"),
              new Object[] {reportFileDir, reportTxtFileName}), 
                                                  resources.getTitle("reportDone"),
                                                  JOptionPane.INFORMATION_MESSAGE);
                    }
                    else
                    {
                        rptgen =  new OdvReportGenerator(frame, odvPtrs);
                        rptgen.init(false);
                        rptgen.createReport(true);//text
              JOptionPane.showMessageDialog(frame, 
                                                  java.text.MessageFormat.format(resources.getMessage("reportCreated"),
              new Object[] {reportFileDir, reportTxtFileName}), 
                                                  resources.getTitle("reportDone"),
                                                  JOptionPane.INFORMATION_MESSAGE);
                    }
                }

                // now put all back printers back to the stop state
                for (int i = 0; i < odvPtrs.size() && checkTerminate() == false; i++)
                {
                    OdvPrinter odvPtr = (OdvPrinter)odvPtrs.get(i);
                    odvPtr.setState("stopped");
                }
            }
        }
        else if (action.equals("selReportParms"))
        {
            // The EPC Data Utility handles one printer at a time; with more selected the user is
            // told and run returns at once.
            if ((isEpcDataUtility() == true) && (selections.length > 1))
            {
                JOptionPane.showMessageDialog(frame, 
                                              resources.getMessage("onlyOneAllowed"),
                                              resources.getTitle("error"),
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }

            Vector odvPtrs = new Vector();
            if (rptgen != null)
                rptgen.dispose();

            // for epcdu we only allow one printer, so we only grab the first one
            if (isEpcDataUtility())
            {
                odvPtrs.add(odvModel.get(selections[0]));
            }
            else
            {
                for (int i = 0; i < selections.length; i++)
                {
                    odvPtrs.add(odvModel.get(selections[i]));
                }
            }

                rptgen =  new OdvReportGenerator(frame, odvPtrs);
                rptgen.init(true);
        }
        else if (action.equals("selDataCaptureFile"))
        {
      // Only the first selected row is used. A collecting printer must be stopped first; a loading
      // one is saved, and one generating a report has the report window closed and is marked
      // closed, before the file dialog opens.
      OdvPrinter odvPtr = odvModel.get(selections[0]);
      if (odvPtr.getState().equals("collecting"))
      {
          JOptionPane.showMessageDialog(frame, 
          resources.getMessage("stopCollection"),
          resources.getTitle("error"),
          JOptionPane.ERROR_MESSAGE);
      }
      else
      {
                String filePDTitle = "";

          if (odvPtr.getState().equals("loading"))
          {
              // save changes in case file name changed
              odvPtr.save();
          }
          else if (odvPtr.getState().equals("genReport"))
          {
              rptgen.close();
              odvPtr.setState("closed");
          }

    filePDTitle = resources.getTitle("dvEPCFileProperties");
    OdvFilePropsDialog dlg = new OdvFilePropsDialog(frame, filePDTitle, allowRfid);
    dlg.setFilename(odvPtr.getOdvFilename());
          dlg.setVisible(true);
            
    // Only a valid and different name switches files: the current settings are saved to the old
    // file, then the new name is set and settings are loaded from it.
    if (dlg.isValid() && !odvPtr.getOdvFilename().equals(dlg.getFilename()))
          {
        // save current settings
  odvPtr.save();

        // change history file here
        odvPtr.setOdvFilename(dlg.getFilename());

        // re-load all settings from new file and continue
        odvPtr.load();
    }
      }
        }

      // Ends the loop for every action that reaches this point.
      terminate();
    }
      }
  }

  /**
   * Method stopThread.
   * This method stops the thread according to the job selected
   * @param job String The String containing the job to stop
   */

  void stopThread(String job)
  {
      // Nothing to stop when no job is running; for any job but odvStopExit the running job is
      // told to stop and waited for.
      if (thread == null)
      {
          return;
      }
     
      if (job.equals("odvStopExit") == false)
      {
          threadJob = "stop";
          waitThread();
      }    
  }

  // Wait for thread operation to end.  Time out in case it is stuck.

  void waitThread()
  {
      // Polls every 100 ms up to 300 times, so about 30 seconds at most; thread becomes null when
      // run() ends.
      for (int i = 0; i < 300 && thread != null; i++)
      {
          try
          { Thread.sleep(100); }
          catch (InterruptedException e)
          { }
      }
  }


   // Wait for all printers to be closed.  Time out in case it is stuck.

  void waitForClose()
  {
      // Up to 300 rounds one second apart, about five minutes; each round saves every printer not
      // yet closed, and the wait ends as soon as all rows report closed.
      for (int i = 0; i < 300; i++)
      {
          boolean running = false;
          int j;

          for (j = 0; j < odvModel.getRowCount(); j++)
          {
              if (odvModel.isClosed(j) == false)
              {
                  running = true;
                  OdvPrinter odvPtr = (OdvPrinter)odvModel.get(j);
                  odvPtr.save();
              }
          }
          if (running == false)
              break;

          PpmUtils.pause(1000L);// Check again every second
      }
  }

  // Button and menu item action methods


  void odvStartAll_actionPerformed() { startThread("odvStartAll"); }
  /**
   * Jobs that act on all printers go to the single frame thread; the per-action ones below each
   * get a new HaltActionThread.
   */
  void odvStopAll_actionPerformed() { startThread("odvStopAll"); }
  void odvStopExit_actionPerformed() { startThread("odvStopExit"); }
  void odvData_actionPerformed() { startActionThread("viewData"); }
  void odvRptAll_actionPerformed() { startActionThread("reportParms"); }
  void odvRptCreate_actionPerformed() { startActionThread("genAllReports"); }
  void odvRptCreateSel_actionPerformed() { startActionThread("genSelReports"); }
  void simpleRpt_actionPerformed() { startActionThread("genSimpleReport"); }
  void odvRptSel_actionPerformed() { startActionThread("selReportParms"); }
  /**
   * Adds the printers chosen in the printer database as rows at once, with no history file name,
   * then lets an action thread load them and save.
   */
  void addOdvPtrs_actionPerformed()
  {
      Vector newPtrs = pdb.getSelections(2);
      for (int i = 0; i < newPtrs.size(); i++)
      {
          odvModel.add((PrinterTree)newPtrs.elementAt(i), null);
      }

      startActionThread("addOdvPtrs");
  }


  void rmOdvPtrs_actionPerformed() { startActionThread("removeOdvPtrs"); }
  void histFileProps_actionPerformed() { startActionThread("selDataCaptureFile"); }

  /**
   * Method odvErrorLog_actionPerformed
   * enable or disable error log file for auto-id (odv/dm)
   */

  private void odvErrorLog_actionPerformed(String logSwitch)
  {
      // Any value other than "enableLog" turns logging off.
      if (logSwitch.equals("enableLog"))
      {
          enableLogging = true;
      }
      else
      {
          // disableLog
          enableLogging = false;
      }

  }


  public void closeOdvDataFrame()
  {

      if(odvDataFrame == null)
    {
          return;
      }
    odvDataFrame.dispose();

      odvDataFrame = null;
  }


  /**
    * Method closeReportGenFrame.
    * Closing the report generation frame.
    */

  public void closeReportGenFrame()
  {

      if (rptgen == null)
        return;

    if(rptgen != null)
    {
      // Empties the report window's printer list before disposing it.
      rptgen.odvPtrs.removeAllElements();
    }

    rptgen.dispose();

      rptgen = null;
  }



  public void dispose()
  {
     // Closes every row's printer, working from a copy of the rows, then starts the exit job,
     // which saves, waits for the printers, empties the model and calls JFrame.dispose itself.
     if (odvModel != null)
     {
         Vector odvPtrs = new Vector();
         for (int i = 0; i < odvModel.getRowCount(); i++)
            odvPtrs.add(odvModel.get(i));

         for (int i = 0; i < odvPtrs.size(); i++)
            ((OdvPrinter)odvPtrs.get(i)).close();

        odvStopExit_actionPerformed();
     }


    // These run at once, before the exit job has finished.
    extDb.close();
    if (errLog != null)
    {
       try {errLog.close(); } catch (IOException e) {}
       errLog = null;
    }

    // Stops table refreshes; closed becomes true here even while the exit job may still be
    // running.
    timer.cancel();
    closed = true;

  }


  /**
   * Method isClosed.
   * @return boolean returns  boolean
   */
  public boolean isClosed()
  {
      return closed;
  }

 
  //////////////////////////////////////////////////////////////////////////////////
  // MISC
  //////////////////////////////////////////////////////////////////////////////////

   // Get the selected rows from the table
   public int[] getSelectedRows()
   {
       return odvTable.getSelectedRows();
   }


  // The OdvPrinterClient interface

  /**
   * Method isExtDbOpen.
   * @return boolean
   */
  public boolean isExtDbOpen()
  {
      // Checked by viewData, which opens no data window while this is true.
      return extDb.isOpen();
  }


  /**
   * Method getExtDbPropertyIndexes.
   * @return int[]
   */
  public int[] getExtDbPropertyIndexes()
  {
      return extDb.getPropertyIndexes();
  }


   /**
    * Method getPropertyTags.
      * @return String[]
   */
   public String[] getPropertyTags()
   {
       return extDb.getPropertyTags();
   }

  /**
   * Method getExtDbPropertyInts.
   * @return boolean[]
   */
  public boolean[] getExtDbPropertyInts()
  {
    return extDb.getPropertyInts();
  }


  /**
   * Method addExtDbEntry.
   * @param data Object[]
    */
  public void addExtDbEntry(Object[] data)
  {
    extDb.add(data);
  }



   /**
    * Method attachPrinter.
      * @param name String
      * @return Printer
      */
   public Printer attachPrinter(String name) {

     // Looks the printer up by name in the shared printer database.
     return pdb.attachPrinter(name);
   }

   /**
    * Method releasePrinter.
      * @param printer Printer
      */
   public void releasePrinter(Printer printer) {
     printer = null;
   }


  /**
   * Method isQualityReportRequired.
   * Always return false for OdvPrinterClient.
   * @return boolean
   */
  @Override
  public boolean isQualityReportRequired() {
    return false;
  }


  /**
   * Method getHeadDpi.
   * Always return 300 for OdvPrinterClient.
   * @return int
   */
  @Override
  public int getHeadDpi() {
    return 300;
  }




  /**
   * Method countOdvPrinters.
   * @return int
   */
  public int countOdvPrinters()
  {
    return odvModel.getRowCount();
  }


  /**
   * Method getExtDbBacklog.
   * @return int
   */
  public int getExtDbBacklog()
  {
      return extDb.getBacklog();
  }



  //////////////////////////////////////////////////////////////////////////////////
  // INNER CLASSES
  //////////////////////////////////////////////////////////////////////////////////

  class OdvAction extends AbstractAction {
  JFrame parent;

  public OdvAction(JFrame parent, String text)
  {
    super(text);
    this.parent = parent;
  }

  public void actionPerformed(ActionEvent e) {
    // The action's Name, the key it was built with in buildFrame, picks the branch; a name with no
    // branch shows a message instead.
    String act = getValue("Name").toString();

    if (act.equals("odvStartAll")) {
      odvStartAll_actionPerformed();
    }
    else if (act.equals("odvStopAll")) {
      odvStopAll_actionPerformed();
    }
    else if (act.equals("odvData")) {
      odvData_actionPerformed();
    }
    else if (act.equals("odvRptSel")) {
      odvRptSel_actionPerformed();
    }
    else if (act.equals("odvRptAll")) {
      odvRptAll_actionPerformed();
    }
    else if (act.equals("odvCreateRpt")) {
      odvRptCreate_actionPerformed();
    }
    else if (act.equals("odvCreateRptSel")) {
      odvRptCreateSel_actionPerformed();
    }
    else if (act.equals("addOdvPtrs")) {
    addOdvPtrs_actionPerformed();
    }
    else if (act.equals("rmOdvPtrs")) {
      rmOdvPtrs_actionPerformed();    
      }
    else if (act.equals("histFileProps")) {
      histFileProps_actionPerformed();    
      }
    else if (act.equals("epcSimpleRpt")) {
      simpleRpt_actionPerformed();    
      }
      /////////////////////////////////////
      // Enable and/Disable Error Logging
      /////////////////////////////////////
      else if (act.equals("enableLog")) {
          // Both log keys go to one method that checks the name again.
          odvErrorLog_actionPerformed(act);
      }
      else if (act.equals("disableLog")) 
      {
          odvErrorLog_actionPerformed(act);
      }
      ///////////////////////////////////////////////////////
      // end of enable and/disable error loging
    else {
      JOptionPane.showMessageDialog(parent,
        "No action defined for " + act,
        "Message", JOptionPane.INFORMATION_MESSAGE);
    }
  }
  }

  //////////////////////////////////////////////////////////////////////////////////
  // THREAD METHODS
  //////////////////////////////////////////////////////////////////////////////////

  /*
   *  (non-Javadoc)
   *
   * @see java.lang.Runnable#run()
   */

  public void run()
  {
      // Each job runs once and breaks out; the row loops check threadJob so stopThread can end
      // them between rows.
      while (threadJob.equals("stop") == false)
      {
    if (threadJob.equals("loadall"))
    {
        // Loads every row first, then starts those whose saved run flag is set.
        int count = odvModel.getRowCount();
        for (int i = 0; i < count && threadJob.equals("stop") == false; i++)
        {
      odvModel.load(i);
        }
        for (int i = 0; i < count && threadJob.equals("stop") == false; i++)
        {
            odvModel.startStartable(i);
        }
        break;
    }
    else if (threadJob.equals("odvStartAll"))
    {
        int count = odvModel.getRowCount();
        for (int i = 0; i < count && threadJob.equals("stop") == false; i++)
        {
      odvModel.start(i);
        }
        break;
    }
    else if (threadJob.equals("odvStopAll"))
    {
        // Each row is ended on its own EndThread, so rows stop in parallel and this job ends
        // without waiting for them.
        int count = odvModel.getRowCount();
        for (int i = 0; i < count && threadJob.equals("stop") == false; i++)
        {
            EndThread endThread = new EndThread(i);
            endThread.start();
        }
        break;
    }
    else if (threadJob.equals("odvStopExit"))
    {
            // Order matters: child windows close, action threads are told to stop, the window
            // hides, settings are saved while rows still exist, printers are waited on, and only
            // then is the model emptied and set to null.
            closeOdvDataFrame();
            closeReportGenFrame();
        terminateAllActions = true;
        threadJob = "stop";
        setVisible(false);
            try
            {
                save();
            }
            catch(IOException e)
            {
            }
        waitForClose();
        odvModel.removeAll();

        odvModel = null;
        parent.closeOdv();
        super.dispose();
        break;
    }
      }

      // Lets waitThread see that the job is over.
      thread = null;
  }

  /**
     * Class EndThread.
     * Ends the printer at the given row.
      */

    class EndThread extends Thread
    {
        int i;

        public EndThread(int i)
        {
            this.i = i;
        }

        public void run()
        {
      // The exit job may already have set odvModel to null.
      if (odvModel != null)
            {
                odvModel.end(i);
      }
        }
    }
    
    class TableUpdateTask extends TimerTask 
    {
    // Constructor
        public TableUpdateTask()
        {
        }        
        // Refreshes the table once a second and whenever the data changed
        public void run() 
        {         
            // Runs on the Timer's thread. Refreshes when a second has passed since the last timed
            // refresh, and again whenever tableDataChanged is set; the flag is cleared before
            // refreshing so a change that arrives during the refresh is not lost.
            if(updateDate < new Date().getTime())
            {
                updateDate = new Date().getTime() + 1000;// 1 sec later                    
                updateTable();
            }            
            if( tableDataChanged )
            {
                tableDataChanged = false;
                updateTable();

                if( odvDataFrame != null )
                {
                    odvDataFrame.update();
                }
            }
        } 
    
    }

 
}

/**
 * Routes the window's close button to this_windowClosing, since the frame itself is set to do
 * nothing on close.
 */
class OdvPrintersFrame_this_windowAdapter extends java.awt.event.WindowAdapter
{
  OdvPrintersFrame adaptee;

  OdvPrintersFrame_this_windowAdapter(OdvPrintersFrame adaptee)
  {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e)
  {
    adaptee.this_windowClosing();
  }
}
