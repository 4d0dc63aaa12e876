package com.dalvivik.pma.update;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.gui.WindowLocator;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.status.PrinterConstants;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.util.BackgroundTask;
import com.dalvivik.pma.util.ConfigAwareFileDetector;
import com.dalvivik.pma.util.ConfigFileTypeDetector;
import com.dalvivik.pma.util.FileChooserDialog;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;
import com.dalvivik.pma.util.PrinterArchive;
import com.dalvivik.pma.util.ProgramImage;
import com.dalvivik.pma.util.ThreadPool;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Frame that lists the selected printers as download tasks and runs the downloads
 * to them in a thread pool.
 */

public class BatchDownloadFrame extends JFrame implements PrinterTreeConstants, PrinterConstants, ActionListener, Observer, TableModelListener
{

   /**
    * The column number.
    */
    public static final int COLUMN_NAME = 0;

   /**
    * The column number.
    */
   public static final int COLUMN_PROGRAM_FILE = 1;

   /**
    * The column number.
    */
   public static final int COLUMN_RESTORE_CONFIG = 2;



   /**
    * The column number.
    */
    public static final int COLUMN_RESTORE_FLASH = 3;


   /**
    * The column number.
    */
   public static final int COLUMN_CONFIG_FILE = 4;

   /**
    * The column number.
    */
   public static final int COLUMN_FLASH_FILES = 5;



    /**
     * The view mode.
     */
   static public final byte LIST_VIEW = 0;

   /**
    * The view mode.
    */
   static public final byte TABLE_VIEW = 1;
    

 // UI declaration. 
    static MessageBundle     resources = null;       
    Frame 		     parent;
    PrinterDataBase  printerDb;

    // menu bar
    private JMenuBar menuBar;
    
    // thread pool service used to run downloads 
    ThreadPool downloadPool; 
    // form components
    DefaultListModel taskList = new DefaultListModel();
    JList taskListView = new JList(taskList);
    TaskTableModel taskTableModel = new TaskTableModel(this);
    TaskTable taskTable = new TaskTable(this,taskTableModel);
  
    JPanel cardPanel = new JPanel();
    CardLayout cardLayout = new CardLayout();
    
    JButton startButton;
    JButton refreshButton;
    JButton settingsButton;
    String currentFileName
	     = null;      // the name of the file to save or load
    Thread downloadThread
	     = null;           // the update download thread itself
    BackgroundTask downloadMonitor 
	            = null;
    
    private boolean useMigration =  false;
    
    byte viewMode;

    boolean finished=false;
    
    

    public BatchDownloadFrame(Frame aParent)
    {
    	 super();
    	 parent = aParent;
    }
    
    /**
     * initializes 
     */
    public boolean init(PrinterDataBase aPrinterDb)
    {  

	this.printerDb = aPrinterDb;	
        // all concurrent downloads
	downloadPool = new ThreadPool(1,Integer.parseInt(System.getProperty("CONCURRENT_DL", "4")),1000);
        // initialize actions, buttons, lists and display layout 
        initActions();
	initListListeners();
        initTableListeners();
	buildLayout();
        // start monitor
        downloadMonitor = new PrinterLoadTask(this);
        downloadMonitor.start();
	return true;
    }

    //=== ACTIONS ================================================

    /**
     * Defines the actions that can be performed from the menus, toolbars etc.
     */
    void initActions()
    {
	try {
	    resources = new MessageBundle('e',"com.dalvivik.pma.resources.PrinterUpdate"); 
	} 
	catch (MissingResourceException e) {
	    System.out.println("Resource file not found - " + e);
	    return;
	}
	AbstractAction a =null;
        
	String[] actionList = {
	    "new", 
	    "open", 
	    "save", 
	    "saveas", 
	    "exit", 
	    "newtask", 
	    "clonetask", 
	    "deletetask"
        };
	for (int i = 0; i < actionList.length; ++i) {
	    a = new MenuActionListener(this,actionList[i]);
	    resources.registerAction(a.getValue(a.NAME), a);
	}

	// Create the menubar and all submenus
	
	menuBar = resources.createMenuBar(); 
    }

    //--- FILE menu item  ---
    /**
     * Open the selected file name.
     */
    void openFile()
    {
        File		selectedFile;		// the user chosen file
        FileChooserDialog   dialog;
        int status;

        dialog = new FileChooserDialog ("bds", "Batch Download Set");            
	dialog.setFileSelectionMode(dialog.FILES_ONLY);        
	status = dialog.showOpenDialog(this);
        selectedFile = dialog.getSelectedFile();
        if ((status == dialog.APPROVE_OPTION) && (selectedFile.getName() != null)) {
       	    readFile(selectedFile);
        }  
	this.setTitle(ProductFrame.resources.getTitle("fileDownload") + "  [" + selectedFile.getName() + "]" );
    }


    /** save the current file as a new file */
    void saveFileAs()
    {
        File		selectedFile;	// the user chosen file 
        FileChooserDialog	dialog;
        int status;

        dialog = new FileChooserDialog("bds", "Batch Download Set");            
	status = dialog.showSaveDialog(this);
	if (status == dialog.APPROVE_OPTION) {
            selectedFile = dialog.getSelectedFile();
        	writeFile(selectedFile);
            // Only the bare file name is kept, so a later "save" writes new File(currentFileName),
            // which is relative to the working directory.
            currentFileName = selectedFile.getName();
      	    this.setTitle(ProductFrame.resources.getTitle("fileDownload") + "  [" + currentFileName + "]" );
        }
 	
    }

    /**method that write the data to an XML file..
     */
    void writeFile(File resultFileName)
    {
        Document		doc = null;          // an XML document

 
        doc  = buildDocument();        
	try 
	{                 
            FileOutputStream fileOut = new FileOutputStream(resultFileName);            
            // The output is indented with three spaces and written with newlines.
            XMLOutputter outPut = new XMLOutputter("   ",true);            
            outPut.output(doc, fileOut);
            fileOut.close();            
        }
        catch (FileNotFoundException fnfe) 
	{
            System.out.println("The file " + resultFileName.getName()+ " could not be created.");
        }
        catch(IOException e)
        {
        	System.out.println("Could not write the document to " + resultFileName.getName());
        }
	
    }

 
    /**
     *method to add the elements of the list to the document object before writting
     */
    Document buildDocument()
    {
    	    Element root = null;
    	    Document doc = null;
    	    Object[] emps = null;
    	    root = new Element("PrinterUpdateTasks");
    	    doc  = new Document(root);
    	    // create the XML Tree for root
    	    emps = taskList.toArray();
    	    // All tasks in the list are written under the root element "PrinterUpdateTasks".
    	    Updateable.save(doc.getRootElement(), emps);
    	    return doc;
        }
    

    /** method to read the file ont he disk and load it into the tasklist
    *  @param XMLinPut the file to read
    */
    boolean readFile(File XMLinPut)
    {
        Document		doc = null;					// an XML document
        SAXBuilder		builder = new SAXBuilder();	// temporary object for building the document
        Element			root = null;				// the document's root element
        boolean			readOK = true;
        Updateable [] 	emps;
               
        try {
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	doc = builder.build(XMLinPut);
            root = doc.getRootElement();
            // The task list is cleared only after the document has been parsed and loaded, so a
            // file that fails to load leaves the current tasks in place. The method returns false
            // in that case.
            emps = Updateable.load(root);
            // remove existing data vector
            taskList.clear();
            //add all elements to the tasklist
            for(int i=0;i<emps.length;i++)
            {
        	taskList.addElement(emps[i]);
            }
        }
        catch (JDOMException e) {
            System.out.println("Unable to read file " + XMLinPut.getName() + "\nXML Error: " + e.getMessage()); 
            readOK = false;
        }
	catch (Exception e) {
            System.out.println("Unable to read file " + XMLinPut.getName() + "\nError: " + e.getMessage()); 
            readOK = false;
	}
        return (readOK);
    }

    
    
    
    /**
     * Method to build the layout
     */
    void buildLayout()
    {
    	// Closing the window is left to the BatchDownloadCloseListener instead of the default close
    	// operation.
    	this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE );
	this.addWindowListener(new BatchDownloadCloseListener(this) );        
	Container contentPane = getContentPane();
	contentPane.setLayout(new GridBagLayout());
	this.setSize(620, 320);
	this.setTitle(ProductFrame.resources.getTitle("fileDownload"));
	cardPanel.setLayout(cardLayout);
	// Create individual controls for the form
     	JScrollPane scrollList = new JScrollPane(taskListView);
     	JScrollPane scrollTable = new JScrollPane(taskTable);
	startButton = new JButton(resources.getLabel("start"));
	startButton.setToolTipText("Start download process.");
	startButton.addActionListener(this);

	refreshButton = new JButton(resources.getLabel("updateList"));
	refreshButton.setToolTipText("Refresh the list of printers.");
	refreshButton.addActionListener(this);

	settingsButton = new JButton(resources.getLabel("settings"));
	settingsButton.setToolTipText("View download settings.");
	settingsButton.addActionListener(this);

	// organize them in a panel
	JPanel buttonPanel = new JPanel(new GridLayout());
	((GridLayout)buttonPanel.getLayout()).setHgap(5); 

	cardPanel.add(scrollTable,"Table");
	cardPanel.add(scrollList,"List");
	// This must come after both cards are added, because CardLayout can show only a name that is
	// already registered.
	setViewMode(TABLE_VIEW);
        // add an instance of each component
        contentPane.add(cardPanel, new GridBagConstraintsCreator(0, 1, 4, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 12, 6, 6), 0, 0));	
	contentPane.add(buttonPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
	buttonPanel.add(startButton, null);
	buttonPanel.add(refreshButton, null);
	contentPane.add(settingsButton, new GridBagConstraintsCreator(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 10, 0));	
	WindowLocator.centerOnFrame(parent,this);
	updateButtons();
    }
    

    /** 
     * Adds the renderer, selection model and mouse listener for the task list
    */
    void initListListeners()
    {
	// TaskListCellRenderer - shows the printer and its download status
	taskListView.setCellRenderer(new TaskListCellRenderer(this));

	// Set a single selection model
	DefaultListSelectionModel lsm = new DefaultListSelectionModel();
	// Single selection means the settings and clone actions always refer to exactly one task.
	lsm.setSelectionMode(lsm.SINGLE_SELECTION);
	taskListView.setSelectionModel(lsm);

	// Double-clicking a task opens its settings dialog.
	taskListView.addMouseListener(new TaskListClickListener(this,this));
    }

    /** 
     * Adds the model and mouse listeners for the task table
    */
    void initTableListeners()
    {
     	// this frame keeps the tasks in step with the table checkboxes
	taskTableModel.addTableModelListener(this);

	taskTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
	// Double-clicking a row opens its settings dialog
	taskTable.addMouseListener(new TaskTableClickListener(this,this));
	// Double-clicking a header toggles the whole column
	taskTable.getTableHeader().addMouseListener(new TableHeaderClickListener(this,this));
    }

    /**
     * Retrieves all the printers in each of the selection lists and converts them
     * into  Updateable objects which are used to fill in the list object.
     */
//	return value: None
//	Argument List: None
    public void loadPrinters()
    {
    	Updateable tempTask =null;
	PrinterTree[] activePrinters = null;
	// The file-type cache is keyed by file name and shared by all printers in one load, so a file
	// named under several printers is detected only once.
	Hashtable fileTypes = new Hashtable(); // used as a cache
	activePrinters = getActivePrinters(printerDb);
	// With no active selections, a message is shown and no tasks are added.
	if (activePrinters.length > 0) {           
	    for (int i = 0 ; i < activePrinters.length; i++) {
       		// convert tree to task
                tempTask = new Updateable((PrinterProperties)activePrinters[i].getPrinterProperties().clone());
        	fillTaskFromTree(tempTask,activePrinters[i],fileTypes);
		// add it to the task list
        	taskList.addElement(tempTask);
        	// The same task object goes into the list and into column 0 of the table. Edits in
        	// either view change the same object.
        	taskTableModel.addRow(tempTask);
	    }            
	}
	else {
	    JOptionPane.showMessageDialog(this, resources.getMessage("noPrintersSelected"), resources.getTitle("selectionError"), JOptionPane.OK_OPTION);
	    cardPanel.repaint();
	}
    }
    
    /**
     * Goes through the file tree hanging under this printer, looking for a config
     * file and all program and flash files.
     *
     * @param aTempTask the task to fill in
     * @param printerNode the root node of the current printer
     * @param aFileTypesCache a temporary cache to speed the searches a bit
     */
    void fillTaskFromTree(Updateable aTempTask,PrinterTree printerNode, Hashtable aFileTypesCache)
    {
    	String programFile = null;	// any program files we find
        int programType =0;
	String configFile = null;	// of the many config files, use only the first
        int configType = 0;
        ArrayList configList = new ArrayList();
	Vector flashProgFiles = new Vector();	// flash program files, collected only
	Vector flashFiles = new Vector();	// the printer's flash files
	PrinterTree[]  fileNodes = printerDb.findAssociatedNodes(printerNode, 3);
        for (int i = 0; i < fileNodes.length; i++)
        {
                String fileName = fileNodes[i].getText(); 
    		int tempInt = 0;
	    	Object temp = null;	// quick translation object  	

		// get file type
            	if ((temp = aFileTypesCache.get(fileName)) != null)
                {
            		tempInt = ((Integer)temp).intValue();
                }  
            	else
            	{
                   	tempInt = ConfigFileTypeDetector.getFileType(fileName);
                   	aFileTypesCache.put(fileName, new Integer(tempInt));
            	}  
                
                // program files: only the first one is used
                if (tempInt == 2 || tempInt == 3 || tempInt == 11 || tempInt == 12)
                {
                    if (programFile == null)
                    {
                    	programFile = fileName;
                        if (tempInt == 2)
                        {
                        	programType = 1;                        	
                        }
                        else if (tempInt == 3)
                        {
                            programType = 2;
                        }
                        else if (tempInt == 11)
                        {
                            programType = 3;
                        }
                        else 
                        {
                            programType = 4;
                        }
                    }
                }
                else if (tempInt == 6)
                {
                	flashProgFiles.addElement(fileName);
                }	
                else if (tempInt == 7)
                {
                	flashFiles.addElement(fileName);
                }	
                else if (tempInt == 4 || tempInt == 5)
                {
			// Every config file is recorded in configList, but only the first one becomes the
			// task's configuration. Type 4 maps to configurationType 1 and type 5 to 2.
			configList.add(new Updateable.ConfigInfo(fileName,tempInt));
			if(configFile == null)
			{
			    configFile = fileName; 
			    configType = (tempInt==4?1:2);
			}            
                }
		else if(tempInt == 10 || tempInt == 9)
		{
			// archive files: look at the entries they contain
			Object[][] files = ConfigAwareFileDetector.listArchive(fileName, tempInt);
			for(int cf=0;cf<files.length;cf++)
			{
				tempInt = ((Integer)files[cf][0]).intValue();
				if(tempInt == 2)
				{
					programFile = (String)files[cf][2];
					programType = tempInt;
				}
				if(tempInt == 4)
				{
					configFile = fileName;
					configType=tempInt;
				}
				if(tempInt == 6)
				{
					flashProgFiles.addElement(files[cf][2]);
				}				
			}
	    	}
	}
        // Now that all files have been found, update the task object
	if (programFile !=null)
	{
		aTempTask.software = programFile;
		aTempTask.softwareType = programType;
		aTempTask.downloadProgramFile = true;
		// The backup is named after the printer, for example "Line1" → "Line1.par". It is not
		// saved by default.
		aTempTask.backup = printerNode.getPrinterProperties().getName()+".par";
		aTempTask.saveBackup = false;
                // These are defaults for a program download: restore both configs and flash files
                // after it, and ask for exclusive access.
                aTempTask.restoreConfigs  = true;
                aTempTask.restoreFlashFiles = true;
		aTempTask.requestExclusiveAccess = true;
	}
	else
	{    
		aTempTask.requestExclusiveAccess = false;
	}
        if (configFile !=null)
	{    
            	aTempTask.configuration = configFile;
            	aTempTask.useNewSettings = true;
                // This block runs after the program block, so a found config file overrides the
                // restore default set above. This matches the table rule that the two are
                // exclusive.
                aTempTask.restoreConfigs = false;
		aTempTask.configurationType = configType;
		aTempTask.configList = (Updateable.ConfigInfo[])configList.toArray(new Updateable.ConfigInfo[configList.size()]);
	}
	// Flash program files (type 6) are collected above but not copied into the task. Only type 7
	// files become flashUrls.
	if (flashFiles.size() > 0)
	{
		aTempTask.flashUrls = new String[flashFiles.size()];
		for (int i = 0; i < flashFiles.size(); i++)
		{ 
			aTempTask.flashUrls[i] = (String)flashFiles.elementAt(i);	
	    }    
        	aTempTask.additionalFlashFiles = true;
        	aTempTask.copyAdditionalFlash = true;
	}
    }

    /**
     * Returns an array of PrinterTree objects containing the nodes that represent
     * the printers that have been selected from the given PrinterDataBase object for downloading.
     * This method will only return the <b>printer</b> nodes, not the associated
     * file nodes under each printer.
     *
     * @param printerDb A data-bearing object that contains the data and references to all GUI components that draw this data.
     */
    public static PrinterTree[] getActivePrinters(PrinterDataBase printerDb)
    {
        PrinterTree 	printerNode;			// the current node
        PrinterTree[]	printerNodes;			// list of printer nodes
        Vector		printersInList;			// list of printers
        
        // Only selections the database reports as active are kept. The result is an empty array
        // when none are active.
        Enumeration sels = printerDb.getSelections(2).elements();
        // fill the list of printers 
        printersInList = new Vector();
	while (sels.hasMoreElements()) 
	{
        	printerNode = (PrinterTree)sels.nextElement();
        	if(!printerDb.isActive(printerNode))
        	{
        	
        	}
		else
		{
			printersInList.addElement(printerNode);
		}
	}
	// and copy them to the array
	printerNodes = new PrinterTree[printersInList.size()];
	for (int i = 0; i < printerNodes.length; ++i) 
	{
        	printerNodes[i] = (PrinterTree)printersInList.get(i);
    }
    	return (printerNodes);
    }



    

    /**
     * Splits up a set of Printer Nodes into a 2D array, separated by program and
     * non-program file lists
     *
     * @param nodes the nodes to partition
     */
   public static PrinterTree[][] splitTreesByType(PrinterTree[] nodes)
    {
    	Vector programTrees = new Vector();   		// trees having program files
    	Vector noProgramTrees = new Vector();		// trees not having program files
    ProgramImage list_search_archive=null;
    	String filename = null;
    	PrinterTree[][] results = null;
    
    	// partition the printer nodes into two lists
    	for (int i = 0; i < nodes.length; i++)
    	{		
	    filename = nodes[i].getText();
	    list_search_archive = new ProgramImage(filename);
	    // A node whose archive has no DC program, no EC program and is not loadable goes to
	    // results[1]. All other nodes go to results[0].
	    if(list_search_archive == null)
	    {
	    	
	    }
	    else
	    {
		if(list_search_archive.hasDcProgram()==false && list_search_archive.hasEcProgram()==false && list_search_archive.hasEthDLoad()==false)
		{
			noProgramTrees.add(nodes[i]);
		}
		else
		{
			programTrees.add(nodes[i]);
		}
	    }
	}

    	// transfer the results to a 2D array
    	results = new PrinterTree[2][];
    	// results[0] holds the nodes with program content and results[1] the rest.
    	results[0] = PrinterDataBase.vectorToNodeArray(programTrees);
    	results[1] = PrinterDataBase.vectorToNodeArray(noProgramTrees);

    	return (results);

    }    

    
    /**
     * Called by the Update Downloader whenever its state changes. Updates the
     * status message of the task being downloaded and refreshes its list entry.
     */
    public void update (Observable o, Object arg)
    {
	 // This runs on the download threads that notify their observers. It rebuilds the task's
	 // status line and stores it back at job.index, which is the slot set by startDownload. The
	 // set call fires a change event, so the list entry repaints.
	 if (o instanceof UpdateDownloader)
	 {
	 UpdateDownloader downloader = (UpdateDownloader)o;
	 String suffix = downloader.getObservedMode();
	 String statusType1 = downloader.getObservedState();  
		
	 if (downloader.upd != null)
	 {
		 // Messages in the "Printer" namespace are session messages. They are shown after the last
		 // phase message unless that phase asked to keep its own text.
		 if(suffix.equals("Printer"))//state message
		 {	 
			 if(downloader.upd.keepLastMsg == false)
			 {
				 // The first session message after a phase message clears lastMsg, so the text
				 // starts with " - Session message => ". Later session messages keep appending to
				 // lastMsg as it stands.
				 if(downloader.upd.sessionMsg == true)
				 {
					 downloader.upd.lastMsg ="";    
					 downloader.upd.statusMessage = downloader.upd.lastMsg + " - Session message => " + downloader.getObservedMsg(1) ;
				 }
				 else
				 {
					 downloader.upd.statusMessage = downloader.upd.lastMsg + " - Session message => " + downloader.getObservedMsg(1) ;
				 }
				 downloader.upd.sessionMsg=true;
			 }
             else
         	   downloader.upd.statusMessage =downloader.upd.lastMsg; 
		 }     
		 else
		 {
			 if(statusType1.endsWith(":msg") || statusType1.endsWith(":both"))
			 {
				 downloader.upd.statusMessage = suffix+": "+ downloader.getObservedMsg(1);
				 // During these three phases, later session messages are not shown; the phase text
				 // stays on screen until the next phase message arrives.
				 if(suffix.equals("Rebooting")||suffix.equals("Downloading Program")|| suffix.equals("Preserving") )
				 	downloader.upd.keepLastMsg=true;
				 else
					 downloader.upd.keepLastMsg=false;
				 // lastMsg stores the full phase text, for example "Rebooting: <value>", so that
				 // session messages can be shown after it.
				 downloader.upd.lastMsg = downloader.upd.statusMessage;
          	     downloader.upd.sessionMsg=false;  
			 }    
		 }
		 taskList.set(downloader.upd.index, downloader.upd); 
	 }
	 }
    }    
    
    /**
     * Changes status message for a particular taks
     */
      void setStatusMessage(String aStatus, int aTaskIndex)
      {
          Updateable download_obj = (Updateable)taskList.elementAt(aTaskIndex);
          if(download_obj!=null)           
              download_obj.statusMessage = aStatus;
      }    
     /**
      * Take a set of user selections from the PrinterDataBase and convert them
      * into an array of PrinterTree trees.
      * returns true if success, false otherwise
      * @param aPrinterDb the object that originated this request
      * @param selectionVectors the user selections stored in each Vector
      */
    public boolean setPrinterSelections(PrinterDataBase aPrinterDb, Vector selectionVectors)
	{
		PrinterTree trees[][] = null;
		// An empty selection vector returns false without storing the database.
		if (selectionVectors.size() == 0)
		{
			return(false);
		}
		trees = new PrinterTree[selectionVectors.size()][];
		for (int i = 0; i < selectionVectors.size(); i++)
		{
			trees[i] = (PrinterTree[])selectionVectors.elementAt(i);
		}
		return(setPrinterTrees(aPrinterDb, trees));
	}

      /**
       * Stores the printer database that originated this request.
       * Always returns true.
       * @param aPrinterDb the object that originated this request
       * @param trees an array of array of PrinterTree objects
       */
      public boolean setPrinterTrees(PrinterDataBase aPrinterDb, PrinterTree trees[][])
      {
          printerDb = aPrinterDb;
          return true;
      }     


      /**
       * Matches the given queries against the printer data using a printer session.
       *
       * @param PrntrSession the session to the printer
       * @param printer_data the data loaded into the matcher
       * @param quries_obj the queries to match
       */
      static public String queryValue(PrinterSession PrntrSession, Object printer_data, Object quries_obj)
      {
        String  result = new String("");
        ConfigMatcher cm_obj = new ConfigMatcher();
        cm_obj.load(printer_data);
        // The data is loaded into a new matcher on every call, and the queries are then matched
        // through the given session.
        result = cm_obj.matchWithOptions(PrntrSession,quries_obj);
	return result;
      }

      /**
       * Reads the given file and looks for a line whose first token equals the given
       * field name. The second token of that line names a subdirectory, relative to the
       * file's location, in which the first .PRG file is looked up.
       *
       * @param psfPath full path of the file to read
       * @param fieldName the field to look for
       * @return the path of the .PRG file found, or null
       */
       public static String findProgramFile (String psfPath, String fieldName)
       {
        String returnString = null; // string that will be returned
        File configDir = null;	    // directory with program files in it, relative to the given file's location
        String configDirName = null;
        String[] configDirContents = null;	// all files in the directory
        String configSubdir = null;		// subdirectory named by the field
        FileReader fin = null;
        BufferedReader bin = null;
        String s = null;
      	String curField = null;
      	StringTokenizer linerecords = null;
        String fileTest = null;
        char separatorChar = File.separatorChar;

        try
        {
            fin = new FileReader(psfPath);
        }
        catch (Exception ie)
        {
        	System.out.println("Can't open "+psfPath);
        	return null;
        }
        bin = new BufferedReader(fin);

        try
        {
            while ((s = bin.readLine()) != null)
            {
		linerecords = new StringTokenizer(s);
		int tok_count = linerecords.countTokens();
                // A line is skipped only when it starts with "#" in the first column. Lines with
                // fewer than two tokens are skipped too.
                if (s.startsWith("#"))
                    continue;
                if (tok_count >= 2)
                {
                    curField = linerecords.nextToken();
                    // The field name is compared without regard to case, and the first matching
                    // line wins.
                    if (curField.toLowerCase().equals(fieldName.toLowerCase()))
                    {
                    	configSubdir = linerecords.nextToken();
                        break;                        
                    }
                }
            }
        }catch(IOException io)
        {
        	System.out.println("Can't read "+psfPath);
        	return null;
        }
        
        if(configSubdir != null)
        {
            // The subdirectory is resolved against the directory of the file itself. For example,
            // "/data/a.psf" with the value "fw\\v2" gives "/data/fw/v2" on a system that uses "/".
            configDirName = psfPath.substring(0, psfPath.lastIndexOf(separatorChar) + 1); 
        }
        else{
        	return null;
        }
        configDirName = configDirName + toPlatformPath(configSubdir);
        configDir = new File(configDirName);

        if (configDir != null && configDir.isDirectory() == true)
        {
        	// File.list gives no fixed order, so "first .PRG" means the first one listed. The
        	// suffix test ignores case, so ".prg" matches too.
        	configDirContents = configDir.list();
            if(configDirContents == null)
              	return null;       
              
            char sep = File.separator.toCharArray()[0];
            for(int loop_count =0; loop_count < configDirContents.length; loop_count++)
            {
            	// configDirName has no trailing separator, so one is added before the entry name.
            	fileTest = configDirName+sep+configDirContents[loop_count];
                boolean resFlg = (configDirContents[loop_count].toUpperCase()).endsWith(".PRG");
                if(resFlg == true)
                {                	
                    File f = new File(fileTest);
                    if (f != null && f.isFile())
                    	return (fileTest);
                }
            }
        }
       else{
       	System.out.println("Can't read directory "+configDirName);
       	return null;
      	}
       	return returnString;
    }

  /**
     * Given a path, returns the platform-specific path that this corresponds to
     *
     * @return the path with the platform's separators
     */
    static String toPlatformPath(String s)
    {
	// Both kinds of separator are rewritten to the local one. For example, "a\\b/c" becomes
	// "a/b/c" on Unix and "a\\b\\c" on Windows.
	if(File.separatorChar == '/')
	   return s.replace('\\','/');
    	return s.replace('/','\\');
    }

  
  
  /**
     * Returns true while downloads run, that is while the start button acts as abort button.
     */
    boolean isAborting()
    {
    	// The red background of the start button is the only record that downloads are running.
    	// Changing its color anywhere else changes this state.
    	return (startButton.getBackground() == Color.red);
	
    }

    /**
     * Interface enhancement to perform component settings while in the beginning of downloads
     */
    synchronized void onDownloadStart()
    {
    	setViewMode(LIST_VIEW);
    	useMigration =  false;
    	if(useMigration==true)
    	{
    		int in_result = JOptionPane.showConfirmDialog(this, resources.getMessage("useMigration"), resources.getTitle("migrateSettings"),  JOptionPane.YES_NO_OPTION);    		
    		if(in_result == JOptionPane.YES_OPTION)
    			useMigration=true;
    		else
    			useMigration=false;
    	}
		// Setting the button red switches isAborting to true. This is what makes the next click on
		// the start button an abort.
		startButton.setBackground(Color.red);
		startButton.setText(resources.getLabel("abort"));
	startButton.setToolTipText("Abort all downloads");
    	finished = false;
    	updateButtons();
    }
    
    /**
     * Changes user interface
     */
    synchronized void onDownloadStop()
    {
		startButton.setBackground(UIManager.getColor("Button.background"));
		startButton.setText(resources.getLabel("start"));
		startButton.setToolTipText("Start download process.");
    	finished = true;
    	updateButtons();
    }
    
    synchronized void updateButtons()
    {
    	if(isAborting())
    	{
    		refreshButton.setEnabled(false);
    		settingsButton.setEnabled(false);
    	}
    	else
    	{
    		refreshButton.setEnabled(true);
    		// The settings button follows the table selection only. TaskTableClickListener calls
    		// this method after each click to keep them in step.
    		if(taskTable.getSelectedRow() < 0)
    		{
    			settingsButton.setEnabled(false);
    		}
    		else
    		{
    			settingsButton.setEnabled(true);
    		}
    		// After a run ends, start stays disabled until refresh reloads the printers and clears
    		// finished.
    		if(finished)
    		{
    			startButton.setEnabled(false);
    		}
    		else
    		{
    			startButton.setEnabled(true);
    		}
    	}
    }
    
    /**
     * Asks the user if he really wants to abort
     */
    final boolean confirmAbort()
    {
    	int in_result = JOptionPane.YES_OPTION;
    	boolean ret_value = false ;
    	in_result = JOptionPane.showConfirmDialog(this, resources.getMessage("abortQuestion"), resources.getTitle("question"),  JOptionPane.YES_NO_OPTION);
    	if(in_result == JOptionPane.YES_OPTION)
    		ret_value=true;
    	return ret_value;
    }
    
    
    
    /**
     * Method that will start the downloading of a tasks 
     */
    void startDownload(int aIndex)
    {    	
    	Updateable tempTask = (Updateable) taskList.elementAt(aIndex);
		// Migration is applied only to tasks that restore or download a configuration.
		if((tempTask.restoreConfigs || tempTask.configuration != null)&& useMigration)
			tempTask.useMigration =  true;
		else
			tempTask.useMigration =  false;
		// The task objects are reused across runs, so the per-run fields are reset here before the
		// downloader is submitted. The index is how update() finds the list slot to refresh.
		tempTask.index = aIndex;
		tempTask.interrupted = false;
		tempTask.statusMessage = "";
		tempTask.lastMsg="";
		// The frame observes each downloader, so progress reaches update(). At most the pool's
		// maximum number of downloads run at the same time.
		UpdateDownloader downloader = new UpdateDownloader(tempTask, printerDb,this);
		downloader.addObserver(this);
		downloadPool.add(downloader);     	
    }
    
    /**
     * Interrupts a task that is in progress
     * @param   aIndex Index of task to interrupt
     */
    void interruptTask(int aIndex)
    {
    	Updateable tempTask = (Updateable) taskList.elementAt(aIndex);
    	tempTask.interrupted = true;
    }
    
    /**
     * Changes view so that user can view tasks from a different perspective.
     */
    void setViewMode( byte aNewViewMode)
    {
    	this.viewMode = aNewViewMode;
    	if(aNewViewMode == TABLE_VIEW)
	    cardLayout.show(cardPanel,"Table");
    	else
    	cardLayout.show(cardPanel,"List");
    }    
    
    /**
     * Handler the different actions performed by the user of this form
     * @param   e Action that originated the event
     */
    public void actionPerformed(ActionEvent e)
	{
    	Object source = e.getSource();
    	
	    if( source == settingsButton) 
	    {   
	    	if(viewMode == TABLE_VIEW)
		    {    
		    	if(taskTable.getSelectedRow() >= 0)
		    	{
		    		//	retrieve task object from the current selected object
		    		editTask(this,(Updateable)taskTableModel.getValueAt(taskTable.getSelectedRow(),COLUMN_NAME));
		    	}
		    	else
		    	{
		    		JOptionPane.showMessageDialog(this, resources.getMessage("selectPrinter"), resources.getTitle("selectPrinter"), JOptionPane.WARNING_MESSAGE);
		    	}
		    }
			else
			{
				// In list view the selected value may be null, and editTask then does nothing.
				editTask(this,(Updateable)taskListView.getSelectedValue());
			}
	    }
	    else if(source == startButton) 
		{
	    	// check if the source is supposed to start or abort
	    	if(!isAborting())
	    	{    		
	    		// The view switches to the list before the tasks are submitted, so status updates
	    		// from the first downloads are visible.
	    		onDownloadStart(); 
				for(int i=0; i< taskList.size(); i++)
				{
					startDownload(i);
				}
	    		(new DownloadPoolWatcher(this)).start();
	    		
	    	}
	    	else
	    	{
	    		// An abort only sets the interrupted flag on each task and resets the buttons. The
	    		// downloads must notice the flag on their own.
	    		if(confirmAbort())
	    		{
	    			for(int i=0; i< taskList.size(); i++)
					{
	    				interruptTask(i);
					}
	    			onDownloadStop();
	    			
	    		}
	    	}
		}
		else if(source == refreshButton) 
		{   
			refreshButton.setEnabled(false);
			// Both views are cleared, because the list and the table each hold their own reference
			// to every task.
			taskList.clear();
			taskTableModel.clearRows();
			setViewMode(TABLE_VIEW);
			loadPrinters();
			// A reload gives a new set of tasks, so start is enabled again.
			finished = false;
			updateButtons();
		}
	}

	public void exitApp()
	{
		this.setVisible(false);
		dispose();
	}    
	
	/**
	 * Insure monitor thread is closed
	 */
	public void dispose()
	{
		// The monitor is cancelled first. Then every task is flagged as interrupted, and this
		// method polls every 100 ms until the pool is idle, so the caller blocks until all running
		// downloads stop.
		if(downloadMonitor != null)
		{
			downloadMonitor.cancel();
		}
		// interrupt any active tasks
		for(int i=0; i< taskList.size();i++)
		{
			((Updateable)taskList.elementAt(i)).interrupted =true;
		}
		// wait for pool to become idle
		while(!downloadPool.isIdle())
		{
			PpmUtils.pause(100);
		}
		// shutdown the pool
		downloadPool.dispose();
		// finish
		super.dispose();
		
	}
	
 /**
  * 
  * Change the settings of the bundle of printer selected to be updated.
  * 
  * 
  * @param 		aParent	the frame which invokes the method 
  *
  **/
    
 //	parent window of the method		
//	updateable object	
	//everything is set as default
	void editTask(JFrame aParent, Updateable aInTask)
	{
		Updateable tempTask = null;
	//check the validation of the selection
		if(aParent !=null &&  aInTask !=null){
	//save the context incase of if user clicks cancel
		tempTask = (Updateable)PpmUtils.deepClone(aInTask);
	//change the curser to wait
		aParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	//Initialize the values in the Dilaog
		ConfigUpdateDialog  aConfigUDF = new ConfigUpdateDialog(aParent, aInTask,false);
	//reset the cursor 
	    aParent.setCursor(Cursor.getDefaultCursor());
	//Set the dialog to be visible
	    aConfigUDF.setVisible(true); 
	//Wait for the validation on the user selection of the updating the printer
	    if(!aConfigUDF.isValid())
	//If invalid then reset the values
		aInTask = tempTask;
	} 
}
	
	public static String chooseValue( Frame aInParent)
	{
	    String result= null;
	    CdPathDialog dialog = new CdPathDialog(aInParent);
	    dialog.setVisible(true); 
	    if(dialog.isOk())
	    {
	    	result= dialog.getPath();
	    }
	    return result;
	}

    public void tableChanged(TableModelEvent tme)
    {
    	// Only cell updates are handled. Inserts from addRow are ignored, and an all-columns event
    	// (column -1) matches no case below.
    	if(tme.getType()!=TableModelEvent.UPDATE) return;
    	int begin = tme.getFirstRow();
    	int end = tme.getLastRow();
    	Updateable tempTask = null;
    	for(int i=begin;i<=end;i++)
    	{
    		tempTask = (Updateable)taskTableModel.getValueAt(i,COLUMN_NAME);
    		switch(tme.getColumn())
	        {
	        case COLUMN_PROGRAM_FILE:
	        	
	        	boolean doDownload = ((Boolean)taskTableModel.getValueAt(i,COLUMN_PROGRAM_FILE)).booleanValue();
	        	if(doDownload!=tempTask.downloadProgramFile)
	        	{
    			       	if(doDownload==false)
    			       	{
    			    	   boolean savedRestoreConfigs = tempTask.restoreConfigs;
    			    	   boolean savedRestoreFlashFiles = tempTask.restoreFlashFiles;
    			    	   taskTableModel.setValueAt(new Boolean(false), i, COLUMN_RESTORE_CONFIG);			       	
    			           taskTableModel.setValueAt(new Boolean(false), i, COLUMN_RESTORE_FLASH);
    			    	   tempTask.restoreConfigs = savedRestoreConfigs;
    			    	   tempTask.restoreFlashFiles = savedRestoreFlashFiles;
    			       	}
    			       	else
    			       	{
    			    	   tempTask.downloadProgramFile = true;
    			    	   taskTableModel.setValueAt(new Boolean(tempTask.restoreConfigs), i, COLUMN_RESTORE_CONFIG);			       	
    			           taskTableModel.setValueAt(new Boolean(tempTask.restoreFlashFiles), i, COLUMN_RESTORE_FLASH);        			
    			       	}
	        	}
	        	// This must run after the two setValueAt calls above. setValueAt ignores cells
	        	// that isCellEditable refuses, and the restore cells are editable only while
	        	// tempTask.downloadProgramFile is still true. Clearing the flag first would leave
	        	// the restore boxes checked.
	        	tempTask.downloadProgramFile = ((Boolean)taskTableModel.getValueAt(i,COLUMN_PROGRAM_FILE)).booleanValue(); 
	            break;
	        case COLUMN_RESTORE_CONFIG:
	        	Object newValue = taskTableModel.getValueAt(i,COLUMN_RESTORE_CONFIG);
	        	if(newValue == null)
	        		break;
	        	if(((Boolean)newValue).booleanValue()== true)
	        	{
	            	// Restore Config and Config File exclude each other. Checking one unchecks the
	            	// other through setValueAt, which fires a nested tableChanged for that column.
	            	// The nested call ends there, because setting a box to false triggers nothing
	            	// further.
	            	taskTableModel.setValueAt(new Boolean(false), i, COLUMN_CONFIG_FILE);
	        	}
	        	tempTask.restoreConfigs  = ((Boolean)newValue).booleanValue(); 
	            break;
	        case COLUMN_RESTORE_FLASH:
	        	newValue = taskTableModel.getValueAt(i,COLUMN_RESTORE_FLASH);
	        	if(newValue == null)
	        		break;
	        	tempTask.restoreFlashFiles = ((Boolean)newValue).booleanValue(); 
	            break;
	        case COLUMN_CONFIG_FILE:
	        	newValue = taskTableModel.getValueAt(i,COLUMN_CONFIG_FILE);
	        	if(newValue == null)
	        		break;
	        	if(((Boolean)newValue).booleanValue()== true)
	        	{
		        	// This is the mirror of the rule at the Restore Config case: a new config
		        	// download turns off restoring the old configuration.
		        	taskTableModel.setValueAt(new Boolean(false), i, COLUMN_RESTORE_CONFIG);
	        	}
	        	tempTask.useNewSettings = ((Boolean)newValue).booleanValue();
	            break;
	        case COLUMN_FLASH_FILES:
	        	tempTask.copyAdditionalFlash = ((Boolean)taskTableModel.getValueAt(i,COLUMN_FLASH_FILES)).booleanValue(); 
	            break;
	        }
    	}
    }	
    
    
    static class TaskTable extends JTable
    {
	    private final BatchDownloadFrame owner;
        public TaskTable(BatchDownloadFrame aOwner, TableModel model)
	{
		super(model);
		owner = aOwner;
//		set the size of columns
		TableColumn column = null;
        int i=0;
        // Only the first five columns get a preferred width: 200 for the name and 50 for the rest.
        // The sixth column keeps the default width.
        for (i = 0; i < 5; i++) {
            column = getColumnModel().getColumn(i);
            if (i == COLUMN_NAME) 
            {
                column.setPreferredWidth(200); 
            } else 
            {
                column.setPreferredWidth(50);
            }
        }
	}
		
	/**
	 * Creates the JTableHeader that shows the column tool tips
	 */
	protected JTableHeader createDefaultTableHeader()
    {
        return new TaskTableHeader(owner,columnModel);
    }

	/**
	 * gives the tool tip specific to the current mouse position.
	 */
    public String getToolTipText(MouseEvent event)
    {
        String tip = null;
        java.awt.Point p = event.getPoint();
        int rindex = rowAtPoint(p);
        // The view column is converted to the model index, so tips stay correct after the columns
        // are reordered.
        int cindex = convertColumnIndexToModel(columnAtPoint(p));
        switch(cindex)
        {
        	case COLUMN_NAME:
        		tip = "The name of the device.";
        		break;
        	case COLUMN_PROGRAM_FILE:
        		tip = "Download a program file.";
        		break;
        	case COLUMN_RESTORE_CONFIG:
        		tip = "Restore the configurations after downloading a program file.";
        		break;
        	case COLUMN_RESTORE_FLASH:
        		tip = "Restore the flash files after downloading a program file.";
        		break;
        	case COLUMN_CONFIG_FILE:
        		tip = "Download a configuration file.";
        		break;
        	case COLUMN_FLASH_FILES:
        		tip = "Download flash files.";
        		break;

         default:
        		tip = super.getToolTipText(event);
        }
        return tip;        
    }
    
    
    }
    

    /**
     * This class adds tool tips for the columns headers in the TaskTable.
     */
    static class TaskTableHeader extends JTableHeader{
    	protected String[] columnTooltips;
	    private final BatchDownloadFrame owner;
        public TaskTableHeader(BatchDownloadFrame aOwner, TableColumnModel tcm)
		{
			super(tcm);
	    	owner = aOwner;
			// The tips are looked up by model index, so entry n describes model column n. The
			// array has one entry more than the model's six columns.
			String[] columnTooltips = {"Printer Name", "Download Program File. Double-click this header to select or deselect all.", "Restore Configuration. Double-click this header to select or deselect all.", "Restore Flash Files. Double-click this header to select or deselect all.", "Download Configuration File. Double-click this header to select or deselect all.", "Download Flash Files. Double-click this header to select or deselect all.", "Backup Printer. Double-click this header to select or deselect all."};
	    	this.columnTooltips = columnTooltips;
		}
		    
		
			/**
	    	 * This method returns the actual tool tip for the header column under the mouse.
	    	 */
		    public String getToolTipText(MouseEvent event) 
		    {
		     	// Query current mouse position
		        java.awt.Point p = event.getPoint();		       
		        // Locate this column in the table model
		        int index = columnModel.getColumnIndexAtX(p.x);
		        int realIndex = columnModel.getColumn(index).getModelIndex();
		        // Return the actual tool tip for this column
		        return columnTooltips[realIndex];
		     }

    }
    
    /*
     *  TableModel that managers data displayed by JTable
     */
     static class TaskTableModel extends AbstractTableModel
     {
    	 private final BatchDownloadFrame owner;
	     private String[] columnNames;
	     private ArrayList rows;
	 
	     TaskTableModel(BatchDownloadFrame aOwner)
		         {
		              owner = aOwner;
			      columnNames = new String[] 
					     {"Printer", "Firmware", "Restore Config", "Restore Flash", "Config File", "Flash Files" };	
			      rows = new ArrayList();
		         }
	     public int getColumnCount()
		     {
			return columnNames.length;
		     }
	     public int getRowCount() 
		     {
			return (rows.size());
		     }
	     public String getColumnName (int col)
		     {
			return (columnNames[col]);
		     }
	     public Object getValueAt(int row, int col)
		     {		    
			// A row outside the range gives null. Callers such as tableChanged and the click
			// listener depend on this instead of an exception.
			if ((row < 0) || (row >= rows.size())) 
				return (null);
			Object[] aObjectRow = (Object[])rows.get(row);
			// a row without data has no values
			if (aObjectRow == null)
				return (null);
			return (aObjectRow[col]);
		     }
		 

	     /**
	      * Returns the Updateable class for the name column and Boolean for all
	      * other columns.
	      */
		 public Class getColumnClass(int col)
		     {
		    	 Class aReturnValue = null; 
		        try
		        {
		        	// Declaring Boolean for columns 1 to 5 makes JTable draw and edit them as
		        	// checkboxes.
		        	switch(col)
		        	{
			         // the first column holds the task itself
                case COLUMN_NAME:
	        			  
				aReturnValue = Class.forName("com.dalvivik.pma.update.Updateable");
                	 break;
				// all other columns are checkboxes
			default:
				aReturnValue = Class.forName("java.lang.Boolean");
	        	break;
	        	}
	    	}
	        catch (Exception e) {}
	        return(aReturnValue);
		 }
	     /**
	      * Returns true if this cell is editable. 
	     */
		 public boolean isCellEditable(int row, int col)
		     {
		    	Updateable data = (Updateable)(owner.taskTableModel.getValueAt(row,COLUMN_NAME));
	    	// name column is never editable
	        	if(col == COLUMN_NAME)
	        		return false;
		    	switch(col)
		    	{
	        	case COLUMN_PROGRAM_FILE:
				return true;
			case COLUMN_RESTORE_CONFIG:	
				// The restore columns can be edited only while the task downloads a program file.
				return data.downloadProgramFile;
			case COLUMN_RESTORE_FLASH:
				return data.downloadProgramFile;	
			case COLUMN_CONFIG_FILE:
				return true;
	    	case COLUMN_FLASH_FILES: 
	    		return true;
		    }
		    return false;
		 }

	     public void setValueAt(Object value, int row, int col)
		     {
			if (!isCellEditable(row, col))
			    return;
			
			Object[] aObjectRow = (Object[])rows.get(row);
			
			// If the row has no data yet, create it now
			if(aObjectRow == null)

			{
			    // A row without data gets an array sized to the current column count before the
			    // value is stored.
			    aObjectRow = new Object[getColumnCount()];
			    rows.set(row, aObjectRow);
			}
			aObjectRow[col] = value;
			// Firing the update is what calls tableChanged on the frame, which copies the value
			// into the task.
			fireTableCellUpdated(row, col);
		    }
	     public void addRow(Updateable aTaskObject)
		{
		    Object[] aObjectRow = new Object[getColumnCount()];
		    if(aObjectRow.length >0)
		    {
			    // Columns 1 to 5 start as copies of the task's flags. From then on tableChanged
			    // keeps the task in step with the cells.
			    aObjectRow[COLUMN_NAME] = aTaskObject;
			    aObjectRow[COLUMN_PROGRAM_FILE] = new Boolean(aTaskObject.downloadProgramFile);
			    aObjectRow[COLUMN_RESTORE_CONFIG] = new Boolean(aTaskObject.restoreConfigs);		
			    aObjectRow[COLUMN_RESTORE_FLASH] = new Boolean(aTaskObject.restoreFlashFiles);		
			    aObjectRow[COLUMN_CONFIG_FILE] = new Boolean(aTaskObject.useNewSettings);	
		    	aObjectRow[COLUMN_FLASH_FILES] = new Boolean(aTaskObject.copyAdditionalFlash);	
		    }
		    rows.add(aObjectRow);
			int row = rows.size()-1;
		    fireTableRowsInserted(row, row);
		}

		public void addEmptyRow()
		{
		    addRow(null);
		}

		public void clearRows()
		    {
		    rows.clear();
		    }

		private void dumpRows()
		    {
		    int rowCount, colCount;
		    int i, j;
		    rowCount = getRowCount();
		    colCount = getColumnCount();
		    for (i = 0; i < rowCount; ++i) {
			System.out.print("    row " + i + ":");
			for (j = 0; j < colCount; ++j) {
			}
			System.out.println();
		    }
		    System.out.println("--------------------------");
		    }

    }
    
    
    
    /**
     * A list cell renderer that shows the printer and the current status of its download
     */
    static class TaskListCellRenderer extends JLabel implements ListCellRenderer
    {
	Border emptyBorder;
	
       	private final BatchDownloadFrame owner;
	Updateable currentTask = null;

	/**
	 * Constructs a single cell renderer.
	 */
	public TaskListCellRenderer(BatchDownloadFrame aOwner)
	{
	    super();
	    owner = aOwner;
	    emptyBorder = new EmptyBorder(0, 0, 0, 0);
	    currentTask = null;
	    setOpaque(true);
	}
	
	/**
	 * Gets the renderer component.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The task is stored here for paint. Swing always calls this method before painting the
		// renderer, so paint draws the right task.
		currentTask = (Updateable)value;
		setText(currentTask.statusMessage);
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		setFont(list.getFont());			
		setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : emptyBorder);
		return (this);
	}

	/**
	 * Draws the cell
	 */
	public void paint(Graphics g)
	{
		FontMetrics fm = g.getFontMetrics();
		int x,y;
		Insets insets;
		// Draw the label's background
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());

		// and its border
		getBorder().paintBorder(this, g, 0, 0, getWidth(), getHeight());

		// and its current text
		g.setColor(getForeground());
		g.setFont(getFont());
		insets = getInsets();
		x = insets.left;
	
		y = insets.top + fm.getAscent();
		String printerName = currentTask.printerProperties.getName();
		String printerAddress = currentTask.printerProperties.getIpAddress();
	
		String nameLabel =  printerName+" (" + printerAddress+"): ";
		g.drawString(nameLabel,x,y);

		x += fm.stringWidth(nameLabel);
		// the status starts at least 150 pixels from the left
		if (x > 150) x = x; else x = 150;

		String contents = currentTask.statusMessage;
		g.setColor(Color.blue);
		g.drawString(contents, x, y);
	
	}
    }
    
/**
 * Toggles all checkboxes of a column when its header is double-clicked.
 *
 */
    static class TableHeaderClickListener extends MouseAdapter implements ActionListener
    {

    	BatchDownloadFrame frame;
   	private final BatchDownloadFrame owner;

    	/**
     	* Initializes the listener.
     	* @param frame the frame whose table is handled
     	*/
    	public TableHeaderClickListener(BatchDownloadFrame aOwner, BatchDownloadFrame aFrame)
    	{
        	super();
            owner = aOwner;
        	this.frame = aFrame;
    	}

    	// button actions /////////////////////////////////////////////////////////////

    	/**
     	* Does nothing.
     	*
     	*/
    	public void actionPerformed(ActionEvent e)
    	{
    		return; 
    	}

    	// mouse listener /////////////////////////////////////////////////////////////
    	/**
     	* Invokes a method depending on which mouse clicks were made.
     	*
     	*/
    	public void mouseClicked(MouseEvent e)
    	{
    		boolean allSelected = false;
    		// Header toggling is blocked while downloads run, so tasks in progress keep their
    		// flags.
    		if(owner.isAborting())
    			return;
    		if(e.getClickCount() == 2)
    		{
    			Point p = e.getPoint();
    			int index = frame.taskTable.getColumnModel().getColumnIndexAtX(p.x);
    			int realIndex = frame.taskTable.getColumnModel().getColumn(index).getModelIndex();
    			// The name column holds the task objects, not checkboxes, so it is never toggled.
    			if(realIndex == COLUMN_NAME)
    				return;
    			int checkCount = frame.taskTableModel.getRowCount();
    			allSelected = true;
    			for(int i=0;i<checkCount;i++)
    			{
    				if(frame.taskTableModel.isCellEditable(i,realIndex)==true)
    				{
    					Boolean  selected = ((Boolean)frame.taskTableModel.getValueAt(i, realIndex));
    					if(selected != null)
    						allSelected&=selected.booleanValue();
    				}
    			}
    			// If every editable, non-null cell in the column is already checked, the whole
    			// column is cleared; otherwise the whole column is checked. For example, rows
    			// true, false, true give allSelected false, so all three are set to true. Cells
    			// that are not editable count as checked here, and setValueAt skips them.
    			allSelected = !allSelected;

    			for(int i=0;i<checkCount;i++)
    			{
					frame.taskTableModel.setValueAt(new Boolean(allSelected), i, realIndex);
    			}
    			System.out.println("Header Selected: "+realIndex);	               
    		}
    	}
    }
    
/**
 * Opens the settings of a task when its table row is double-clicked.
 *
 */
    static class TaskTableClickListener extends MouseAdapter implements ActionListener
    {

    	BatchDownloadFrame frame;
    	private final BatchDownloadFrame owner;

    	/**
     	* Initializes the listener.
     	* @param frame the frame whose tasks are edited
     	*/
    	public TaskTableClickListener(BatchDownloadFrame aOwner, BatchDownloadFrame aFrame)
    	{
    		super();
    		owner = aOwner;
    		this.frame = aFrame;
    	}

    	// button actions /////////////////////////////////////////////////////////////

    	/**
     	* Does nothing.
     	*
     	*/
    	public void actionPerformed(ActionEvent e)
    	{
    		return; 
    	}

    	// mouse listener /////////////////////////////////////////////////////////////
    	/**
     	* Invokes a method depending on which mouse clicks were made.
     	*
     	*/
    	public void mouseClicked(MouseEvent e)
    	{
    		if(owner.isAborting())
    		return;
    		if(e.getClickCount() == 2)
    		{
    			//retrieve task object from the current selected object
    			Updateable tempTask =(Updateable) frame.taskTableModel.getValueAt(frame.taskTable.getSelectedRow(),COLUMN_NAME);
    			if(tempTask != null)
					editTask(frame,tempTask);
    		}
    		// This runs after every click, not only double clicks, so the settings button follows
    		// the selection.
    		owner.updateButtons();
    	}
    	
    	/**
         * 
         * Change the settings of the bundle of printer selected to be updated.
         * 
         * 
         * @param 		aParent	the frame which invokes the method 
         *
         **/
        
     //	parent window of the method		
    //	updateable object	
    	//everything is set as default
    	void editTask(JFrame aParent, Updateable aInTask)
    	{
    		Updateable tempTask = null;
    	//check the validation of the selection
    		if(aParent !=null &&  aInTask !=null)
    		{
    	//save the context incase of if user clicks calcel
    			tempTask = (Updateable)PpmUtils.deepClone(aInTask);
    	//change the curser to wait
    			aParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	//Initialize the values in the Dilaog
    			ConfigUpdateDialog  aConfigUDF = new ConfigUpdateDialog(aParent, aInTask,false);
    	//reset the cursor 
        	    aParent.setCursor(Cursor.getDefaultCursor());
        	//Set the dialog to be visible
        	    aConfigUDF.setVisible(true);
				//Wait for the validataion on the user selection of the updating the printer
				    if(!aConfigUDF.isValid())
				//If invalid then reset the values
					aInTask = tempTask;
			} 
    	}

    }  

/**
 * Opens the settings of a task when its list entry is double-clicked.
 *
 */
    static class TaskListClickListener extends MouseAdapter implements ActionListener
    {

    	BatchDownloadFrame frame;
    	private final BatchDownloadFrame owner;
    	/**
     	* Initializes the listener.
     	* @param frame the frame whose tasks are edited
     	*/
    	public TaskListClickListener(BatchDownloadFrame aOwner, BatchDownloadFrame aFrame)
    	{
    		super();
    		owner = aOwner;
    		this.frame = aFrame;
    	}

    	// button actions /////////////////////////////////////////////////////////////

    	/**
     	* Does nothing.
     	*
     	*/
    	public void actionPerformed(ActionEvent e)
    	{
    		return; 
    	}

    	// mouse listener /////////////////////////////////////////////////////////////
    	/**
     	* Invokes a method depending on which mouse clicks were made.
     	*
     	*/
    	public void mouseClicked(MouseEvent e)
    	{
    		if(owner.isAborting())
    			return;
    		if(e.getClickCount() == 2)
    		{
    			// An empty selection passes null, and editTask then does nothing.
    			editTask(frame,(Updateable)frame.taskListView.getSelectedValue());
    		}
    	}
    	
    	/**
         * 
         * Change the settings of the bundle of printer selected to be updated.
         * 
         * 
         * @param 		aParent	the frame which invokes the method 
         *
         **/
        
     //	parent window of the method		
    //	updateable object	
    	//everything is set as default
    	void editTask(JFrame aParent, Updateable aInTask)
    	{
    		Updateable tempTask = null;
    	//check the validation of the selection
    		if(aParent !=null &&  aInTask !=null)
    		{
    	//save the context incase of if user clicks calcel
    			tempTask = (Updateable)PpmUtils.deepClone(aInTask);
    	//change the curser to wait
    			aParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	//Initialize the values in the Dilaog
    			ConfigUpdateDialog  aConfigUDF = new ConfigUpdateDialog(aParent, aInTask,false);
    	//reset the cursor 
        	    aParent.setCursor(Cursor.getDefaultCursor());
        	//Set the dialog to be visible
        	    aConfigUDF.setVisible(true);
				//Wait for the validataion on the user selection of the updating the printer
				    if(!aConfigUDF.isValid())
				//If invalid then reset the values
					aInTask = tempTask;
			} 
    	}


    }  

    
    static class MenuActionListener extends AbstractAction
    {
        private final BatchDownloadFrame owner;
        public MenuActionListener(BatchDownloadFrame aOwner, String name)
	{
	    super(name);
	    owner = aOwner;
	}

	public void actionPerformed(ActionEvent e)
	{
	    // The action names here must match the names registered in initActions.
	    String name = getValue(AbstractAction.NAME).toString();
            Updateable task = null;
	
	    if (name.equals("new")) {
		owner.taskList.removeAllElements();
	    } 
	    
	    else if (name.equals("open")) {
		owner.openFile();
	    } 
	    
	    else if (name.equals("save")) {
		// Save falls back to "save as" until a file name is known.
		if(owner.currentFileName == null )
		    owner.saveFileAs();
		else
 		    owner.writeFile(new File(owner.currentFileName));
		}	
	    else if (name.equals("saveas")) {
			owner.saveFileAs();
	    } 	    
            else if (name.equals("exit")) {
	    	owner.exitApp();
	    }
            else  if(name.equals("newtask")){
            	// A new task starts from empty printer settings and is added to the list only, not
            	// to the table.
            	owner.taskList.addElement(new Updateable(
            			new PrinterProperties()));
            }
            else if(name.equals("clonetask")) {
            	int selectedIndex = owner.taskListView.getSelectedIndex();
            	if(selectedIndex>=0)
            	{
            		task=(Updateable)owner.taskList.elementAt(selectedIndex);	
            		// The same task object is added a second time, so both list entries show and
            		// change the same task.
            		owner.taskList.addElement(task);
            	}
            }
            else if(name.equals("deletetask")) {
            	int selectedIndex = owner.taskListView.getSelectedIndex();
            	if(selectedIndex>=0)
            	{
            		owner.taskList.removeElementAt(selectedIndex);
            	}            	
	    } 
	    else {
		System.out.println("No action defined yet for " + name);
	    }
	}

    }

    

}
