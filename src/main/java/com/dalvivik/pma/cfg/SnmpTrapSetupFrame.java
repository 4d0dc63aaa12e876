/*
 * Lets a user choose, for each selected printer, which SNMP trap alerts to set or clear. It then
 * logs into each printer over a telnet socket on port 23 and types the matching command-line
 * settings. The constructor loads the resource bundle, fills the AlertTableModel from the database
 * selection and builds the frame. The Start button runs run() on a worker thread that walks the
 * model's rows in order. For each row, processPrinter gets credentials, login drives the prompts,
 * and enableSnmpTraps or disableSnmpTraps search manager slots 1 to 10 and send alert flags
 * through sendAlertSettings. The worker, the Swing handlers and closeWindow share currentRow, the
 * connection fields and the running and cancelRequested flags.
 */
package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.printerdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The frame is its own Start/Cancel listener and its own worker Runnable, so the GUI thread and
 * the thread started in actionPerformed act on the same instance fields.
 */
public class SnmpTrapSetupFrame extends JFrame implements PrinterTreeConstants, Runnable, ActionListener{
 
   /**
    * Source of the selected printers and of printer sessions; it is read in loadPrinters (called
    * from the constructor) and again in processPrinter.
    */
   private PrinterDataBase database = null;


   /**
    * Width in columns handed to the JPasswordField when the field is created.
    */
   static final int PASSWORD_COLUMNS = 10;
   private JTable table;
   private JButton startButton;
   private JButton cancelButton;
   private JTextField userField = new JTextField();
   private JLabel statusLabel;
   private JPasswordField passwordField = new JPasswordField(PASSWORD_COLUMNS);
   private JCheckBox autoLoginBox; 
   private static final String[] ACTION_OPTIONS = { "Set", "Clear"};
   /**
    * Editor choices for the Action column. processPrinter compares the cell text with the
    * localized "set" string, so the combo's "Set" item only counts as set if the resource value
    * equals it.
    */
   private JComboBox actionCombo = new JComboBox<>(ACTION_OPTIONS); 

   protected ResourceUiFactory messages;
   private ProductFrame parent;
   private AlertTableModel tableModel;
   
   /**
    * Set by connect and cleared by disconnect. connect skips opening a socket while it is true, so
    * disconnect must run after each printer.
    */
   private boolean connected = false;
   /**
    * Assigned by SocketConnector.run on the connector thread, not in connect, and closed by
    * disconnect.
    */
   private Socket socket;
   private DataInputStream input;
   /**
    * Created with auto-flush on, so each println reaches the printer at once; every telnet method
    * writes through it.
    */
   private PrintWriter output;
   
   /**
    * Volatile because the worker writes it and closeWindow reads it on the Swing thread.
    */
   private volatile boolean running = false;
   /**
    * Set by the Stop button or by closeWindow. The worker checks it between printers and before
    * each set or clear step, and resets it to false once it has reported the interruption.
    */
   private volatile boolean cancelRequested = false;
   /**
    * One shared Boolean instance placed in every checkbox cell when rows are loaded.
    */
   private static final Boolean TRUE_FLAG = new Boolean(true);
   private static final Boolean FALSE_FLAG = new Boolean(false);
   
   /**
    * Although named for connecting, waitForPrompt uses it as its read deadline (2000 ms per
    * prompt). connect waits 5000 ms for the socket.
    */
   public static final long CONNECT_TIMEOUT_MS = 2000;
   /**
    * Row being processed by the worker. processPrinter, checkAutoLogin, the trap methods and
    * sendAlertSettings all read and write this row rather than taking it as a parameter.
    */
   private int currentRow = 0;
   byte[] responseBuffer;
   
   /**
    * Column positions shared by the model's get/set switches, the per-column minimum widths and
    * the order of the header strings in the resource bundle; all of these must agree.
    */
   public static final int COL_PRINTER  = 0;
   public static final int COL_STATUS = 1;
   public static final int COL_ACTION = 2;
   public static final int COL_WARNING = 3;
   public static final int COL_OFFLINE = 4;
   public static final int COL_MEDIA_INPUT = 5;
   public static final int COL_MEDIA_OUTPUT = 6;
   public static final int COL_MEDIA_PATH = 7;
   public static final int COL_MARKER = 8;
   public static final int COL_CUTTER = 9;
   public static final int COL_BARCODE = 10;
   public static final int COL_RFID = 11;
   public static final int COL_SCANNER = 12;
   public static final int COL_INTERVENTION = 13;
   public static final int COL_CONSUMABLE = 14;
   public static final int COL_LABEL = 15;
   public static final int COL_POWERCART = 16;
   
   
   /**
    * Sets minimum widths by arrival order: the counter starts at 0 and goes up once per addColumn.
    * This works because createDefaultColumnsFromModel adds columns from index 0 upward. A column
    * whose count matches no case is not added at all.
    */
   TableColumnModel columnModel = new DefaultTableColumnModel() {
      int columnIndex = 0;
      public void addColumn(TableColumn column) {
    	  
         // Printer, Status, Action, Media and Consumable/PowerCart columns get 100 to 175 pixels;
         // the other flag columns get 50.
         switch(columnIndex) {
         case COL_PRINTER :    
        	 column.setMinWidth(120);
        	 super.addColumn(column); 
        	 break;
         case COL_STATUS :     
        	 column.setMinWidth(175);
        	 super.addColumn(column); 
        	 break;
         case COL_ACTION :     
        	 column.setMinWidth(100);
        	 super.addColumn(column); 
        	 break;
         case COL_WARNING:     
        	 column.setMinWidth(50); 
        	 super.addColumn(column); 
        	 break;
         case COL_OFFLINE:     
        	 column.setMinWidth(50); 
        	 super.addColumn(column); 
        	 break;
         case COL_MEDIA_INPUT: 
        	 column.setMinWidth(100);
        	 super.addColumn(column); 
        	 break;
         case COL_MEDIA_OUTPUT: 
        	 column.setMinWidth(100);
        	 super.addColumn(column); 
        	 break;
         case COL_MEDIA_PATH:  
        	 column.setMinWidth(100);
        	 super.addColumn(column); 
        	 break;
         case COL_MARKER:      
        	 column.setMinWidth(50); 
        	 super.addColumn(column); 
        	 break;
         case COL_CUTTER:      
        	 column.setMinWidth(50); 
        	 super.addColumn(column); 
        	 break;
         case COL_BARCODE:     
        	 column.setMinWidth(50); 
        	 super.addColumn(column); 
        	 break;
         case COL_RFID:        
        	 column.setMinWidth(50); 
        	 super.addColumn(column); 
        	 break;
         case COL_SCANNER:     
        	 column.setMinWidth(50); 
        	 super.addColumn(column); 
        	 break;
         case COL_INTERVENTION: 
        	 column.setMinWidth(50); 
        	 super.addColumn(column); 
        	 break; 
         case COL_CONSUMABLE:   
        	 column.setMinWidth(100); 
        	 super.addColumn(column); 
        	 break;
         case COL_LABEL:        
            column.setMinWidth(50);
            super.addColumn(column);
            break;
         case COL_POWERCART:    
        	 column.setMinWidth(100); 
        	 super.addColumn(column); 
        	 break;      

         }
         columnIndex++;
      }
   };
   
   
      
/**
 * Construction order matters: messages must exist before AlertTableModel, whose constructor reads
 * header arrays from it, and the model must be filled before the JTable and its columns are built.
 */
public SnmpTrapSetupFrame(ProductFrame parent, PrinterDataBase db) {
   
    this.parent = parent;
    this.database = db;
    try  {
    	// A missing resource bundle ends the whole JVM, because every label and status text below
    	// comes from it.
    	messages = new ResourceUiFactory('e',"com.dalvivik.pma.resources.Snmp"); 
    } catch(MissingResourceException e) {
        System.out.println("Resource file not found" + e);
        System.exit(1);
    }
    try {
      // Create the table model and table, set Frame title & default behavior.
     tableModel = new AlertTableModel();
     // Fills the model's per-column vectors before the table exists, so the first column pass sees
     // the full row data.
     loadPrinters();
      // Because a column model is passed in, JTable does not build columns itself, hence the
      // explicit createDefaultColumnsFromModel call on the next line.
      table = new JTable(tableModel,columnModel);
      table.createDefaultColumnsFromModel();
      setTitle(messages.getTitle("setupPS"));
      setResizable(true);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // Creates the native peer before layout; pack and the window listener below then act on a
      // displayable frame.
      addNotify();
      
      // Add WindowListener to handle Frame Closing.
      addWindowListener(new WindowAdapter () {
            public void windowClosing(WindowEvent event) {
               closeWindow();
            }
      });
      
      
      // Also packs, centers and shows the frame, so the window appears as the last step of
      // construction.
      buildLayout();
      
   } // try 
   catch (Exception e) {
      e.printStackTrace();
   }

} // SnmpTrapSetupFrame constructor

//*****************************************************************************
// Build the GUI layout
//*****************************************************************************
   void buildLayout() {
      
      // One GridBag column with rows 0 to 2: credentials box, table scroller, and status label
      // plus buttons.
      Container contentPane = getContentPane();
      contentPane.setLayout(new GridBagLayout());   
      
      // Set default size for the frame.
      setSize(620,320); 
    
      //Set up the column for Action as a combo box.
      table.getColumnModel().getColumn(COL_ACTION).setCellEditor(new DefaultCellEditor(actionCombo));
    
      // Column auto-resize is off so the minimum widths from columnModel hold and the scroller
      // scrolls sideways instead of squeezing the flag columns.
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      JScrollPane scroller = new JScrollPane(table);  
            
      startButton = new JButton(messages.getString("start"));
      startButton.addActionListener(this);
      startButton.setBackground(Color.green);
      startButton.setFocusPainted(false);
      // Start and Stop are the same button; actionPerformed tells them apart by this command
      // string, which it swaps on each start and which run restores.
      startButton.setActionCommand("startThread");
      cancelButton = new JButton(messages.getString("cancel"));
      cancelButton.addActionListener(this);

      JPanel buttonPanel = new JPanel(new GridLayout());
          
      // Width trick: with zero columns the preferred size comes from the text, so a 20-character
      // monospaced sample fixes the field at 20 characters wide before the text is cleared.
      userField.setColumns(0);
      userField.setText("12345678901234567890");
      userField.setFont(new Font("Monospaced", Font.PLAIN, 12));
      userField.setPreferredSize(userField.getPreferredSize());
      userField.setMaximumSize(new Dimension(300, 50));
      userField.setText("");
      
      JLabel userLabel = new JLabel(messages.getString("username") + ": ");
      JLabel passwordLabel = new JLabel(messages.getString("password") + ": ");
      // Auto login starts checked, so by default credentials are read from each printer instead of
      // from these fields.
      autoLoginBox = new JCheckBox(messages.getString("auto"), true);

      passwordField.setMaximumSize(new Dimension(200, 50));
     
      Box box = Box.createHorizontalBox();
      box.add(userLabel);
      box.add(userField);
      box.add(Box.createHorizontalStrut(10));
      box.add(passwordLabel);
      box.add(passwordField);
      box.add(Box.createHorizontalStrut(5));
      box.add(autoLoginBox);
      box.add(Box.createHorizontalGlue());
      
      statusLabel = new JLabel(messages.getString("selectToStart"));
       
      ((GridLayout)buttonPanel.getLayout()).setHgap(5);

      // adding components with GridBagConstraints layout manager
      contentPane.add(box, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, 
                GridBagConstraints.HORIZONTAL, new Insets(12, 12, 6, 6), 0, 0));
      contentPane.add(scroller, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0,
                GridBagConstraints.WEST, 
                GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
      // The status label and the button panel share grid cell (0,2): the label fills the width
      // anchored west, and the buttons keep their natural size anchored east.
      contentPane.add(statusLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, 
                GridBagConstraints.HORIZONTAL, new Insets(12, 12, 6, 6), 0, 0));
      contentPane.add(buttonPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, 
                                         new Insets(5,  5, 5, 5), 0, 0));

    buttonPanel.add(startButton, null);
    buttonPanel.add(cancelButton, null);
          
    // pack is followed by centerWindow, which sets the size again, so the 620x320 above and the
    // packed size are both replaced.
    pack();
    
    
    centerWindow();
    
    
    setVisible(true);
    
   }  // End of buildLayout

//*****************************************************************************
// Load the printer's data into the cells.
//*****************************************************************************
   public void loadPrinters() {
      Vector rowData = new Vector();
      try {
         PrinterProperties aConfig;
         // Walks the database's selection list. A printer becomes a row only if its properties
         // pass isCompatible(3L) and the database reports it active.
         Enumeration printers = database.getSelections(2).elements();
         while (printers.hasMoreElements()) {
            PrinterTree aPrinter = (PrinterTree) printers.nextElement();
            
            // The properties are fetched twice, and only the second result is used.
            aConfig = aPrinter.getPrinterProperties();
            
            aConfig = aPrinter.getPrinterProperties();
            if (aConfig.isCompatible(3L) && database.isActive(aPrinter)) {
               Vector row = new Vector();
               //Each of the values below is added to the Vector.  The index
   			   //needs to match the column order used when 
   	           //implementing the TableModel interface.         
               tableModel.getColumnValues(COL_PRINTER).addElement(aPrinter);
               tableModel.getColumnValues(COL_STATUS).addElement(messages.getString("ready")); 
               tableModel.getColumnValues(COL_ACTION).addElement(messages.getString("set")); 
               tableModel.getColumnValues(COL_WARNING).addElement(TRUE_FLAG); 
               tableModel.getColumnValues(COL_OFFLINE).addElement(TRUE_FLAG); 
               tableModel.getColumnValues(COL_MEDIA_INPUT).addElement(TRUE_FLAG);
               tableModel.getColumnValues(COL_MEDIA_OUTPUT).addElement(TRUE_FLAG);
               tableModel.getColumnValues(COL_MEDIA_PATH).addElement(TRUE_FLAG);
               tableModel.getColumnValues(COL_MARKER).addElement(TRUE_FLAG);
               tableModel.getColumnValues(COL_CUTTER).addElement(TRUE_FLAG); 
               tableModel.getColumnValues(COL_BARCODE).addElement(TRUE_FLAG);
               tableModel.getColumnValues(COL_RFID).addElement(TRUE_FLAG);
               tableModel.getColumnValues(COL_SCANNER).addElement(TRUE_FLAG);
               tableModel.getColumnValues(COL_INTERVENTION).addElement(TRUE_FLAG);
               tableModel.getColumnValues(COL_CONSUMABLE).addElement(TRUE_FLAG); 
               tableModel.getColumnValues(COL_LABEL).addElement(TRUE_FLAG);
               tableModel.getColumnValues(COL_POWERCART).addElement(TRUE_FLAG);
                  
               //This is the data-vector that is used for the JTable;
               //the index needs to match the column order used
               //when implementing the TableModel interface
               row.addElement(aPrinter.getText()); 
               row.addElement(messages.getString("ready")); 
               row.addElement(messages.getString("set"));
               for (int colIndex=0; colIndex<12; colIndex++)
                  row.addElement(TRUE_FLAG);
               rowData.addElement(row);                              
            } // if (aPrinter selected)
         } // while (printers)
         // Passes the loaded rows and the header vector to DefaultTableModel. Any exception during
         // loading is printed, and the table keeps whatever rows were added before it.
         tableModel.setDataVector(rowData, tableModel.getColumnHeaders());
      } 
      catch (Exception ex) {
         ex.printStackTrace();
      }

} //loadPrinters

void centerWindow() {
   // Center the window on the screen.
   Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
   // Sizes the frame to 11/16 of the screen width and 6/16 of its height, then centers it. On a
   // 1920x1080 screen that gives 1320x405 at (300, 337).
   this.setSize((screenSize.width * 11)/16,(screenSize.height * 6)/16);
   Dimension frameSize = this.getSize();
   this.setLocation((screenSize.width - frameSize.width ) / 2,
                    (screenSize.height - frameSize.height) / 2);
}  // CenterWindow

/**
 * Starting spawns a new worker thread and turns the button into Stop. Stopping only raises
 * cancelRequested; the worker finishes its current step and run resets the button.
 */
public void actionPerformed(ActionEvent e){
   Object source = e.getSource();
   if (source == startButton) {
      if (e.getActionCommand().equals("startThread")){
         new Thread(this).start();
         startButton.setText(messages.getString("stop"));
         startButton.setBackground(Color.red);
         // Cancel is disabled while the worker runs, so the window can only be closed during a run
         // through the frame's close box, which goes through closeWindow.
         cancelButton.setEnabled(false);
         startButton.setActionCommand("stopThread");
         statusLabel.setText(messages.getString("selectToStop"));
         
         // Resets every row's status to "ready" so messages from an earlier run do not linger.
         for (int rowIndex=0; rowIndex<tableModel.getRows().size(); rowIndex++) {
            tableModel.setValueAt(messages.getString("ready"), rowIndex, COL_STATUS);
         }
      }
      else
         cancelRequested = true;
   }
   else if (source == cancelButton) {
      closeWindow();      
   }       
} // actionPerformed

//************************************************************************
//Thread that does most of the work.
//************************************************************************
public void run() {
   // Each row goes through connect, processPrinter and disconnect in order, because connect opens
   // nothing while a previous connection is still marked open.
   running = true;
   currentRow=0;
 
   Enumeration rows = tableModel.getRows().elements();
   while (rows.hasMoreElements() && !cancelRequested) {
      PrinterTree aPrinter = (PrinterTree)rows.nextElement();
      // The telnet target is the address stored in the row's printer properties; the connection
      // uses port 23.
      String IPAddress = aPrinter.getPrinterProperties().getIpAddress();
      table.setRowSelectionInterval(currentRow, currentRow);
      tableModel.setValueAt(messages.getString("connecting"), currentRow, COL_STATUS);
      if (this.connect(IPAddress)) {
         processPrinter(aPrinter);
         this.disconnect();
      }
      else {
         tableModel.setValueAt(messages.getString("noConnect"), currentRow, COL_STATUS);
      }
      currentRow++;
   } // while rows
   // currentRow has already moved past the last row handled, so it is decremented to mark that row
   // as interrupted. For example, a stop during row 2 leaves currentRow at 3, and row 2 gets the
   // message.
   if (cancelRequested) {
      this.disconnect();
      tableModel.setValueAt(messages.getString("interrupted"), --currentRow, COL_STATUS);
      cancelRequested=false;
   }
   // Restores the Start state set in actionPerformed, so a later click on the same button starts a
   // new run.
   startButton.setBackground(Color.green);
   startButton.setActionCommand("startThread");
   startButton.setText(messages.getString("start"));
   cancelButton.setEnabled(true);
   statusLabel.setText(messages.getString("selectToStart"));
   running = false;
} //run    

public String getPassword() {
   return new String(passwordField.getPassword());
   
}

/**
 * Credentials come from the printer session when auto login is checked, otherwise from the form.
 * If no usable credentials are obtained, or the telnet login fails, the row shows
 * "notAuthenticate" and nothing is changed.
 */
void processPrinter(PrinterTree aPrinter) {
   Printer aManager;
   String username = "";
   String password = "";
   String printerName = aPrinter.getPrinterProperties().getName();
   
   boolean doIt=false;
   tableModel.setValueAt(messages.getString("authenticate"), currentRow, COL_STATUS);
   if (autoLoginBox.isSelected()){
      // Reads username and password from printer
      aManager = database.attachPrinter(printerName);  // Make sure that session exists.
      
      DefaultPrinterObserver waiter = new DefaultPrinterObserver(aManager);
      
      if (waiter.waitUntilConnected()) {
         // readUsername and readPassword only run after checkAutoLogin has confirmed the attribute
         // and full access.
         if (checkAutoLogin(aManager)) {
            username = readUsername(aManager);
            password = readPassword(aManager);
            waiter.disconnect();
            doIt = true;
         }         
         else 
            waiter.disconnect();	
      }     
   } // if autologinbox.isSelected
   else {
      username = userField.getText();
      // An empty user name skips the printer; the password is only read when a name was given.
      if (username.length() > 0) {
         password = getPassword();
         doIt = true;
      }
   }
   if (doIt) {
 	   if(this.login(username, password)) {
 		   
         // The Action cell decides between setting and clearing. A failed set means no slot was
         // free ("tableFull"); a failed clear means no slot matched this host and port
         // ("ipNotFound").
         if (((String)tableModel.getValueAt(currentRow, COL_ACTION)).equals(messages.getString("set"))) {
            tableModel.setValueAt(messages.getString("setTrap"), currentRow, COL_STATUS);
            if (!cancelRequested)  { 
               if (this.enableSnmpTraps(username)) {
                  tableModel.setValueAt(messages.getString("done"), currentRow, COL_STATUS);    
   	     	  }
   	          else {
   	        	 tableModel.setValueAt(messages.getString("tableFull"), currentRow, COL_STATUS);
   	          }
	       }
         }
         else {
            tableModel.setValueAt(messages.getString("clearTrap"), currentRow, COL_STATUS);
            if (!cancelRequested)  {
               if (this.disableSnmpTraps(username)) {
                  tableModel.setValueAt(messages.getString("cleared"), currentRow, COL_STATUS);
 	           }
                else {
                  tableModel.setValueAt(messages.getString("ipNotFound"), currentRow, COL_STATUS);
                }
            }
        }
   		 // Ends the telnet session after set or clear, and pauses 200 ms before run closes the
   		 // socket.
   		 output.println("exit");
   		 try {
            Thread.sleep(200);
   		 }
   		 catch (InterruptedException e) {}
 	   }
 	   else {
 		   tableModel.setValueAt(messages.getString("notAuthenticate"), currentRow, COL_STATUS);
 	   }
   }
   else {
	   tableModel.setValueAt(messages.getString("notAuthenticate"), currentRow, COL_STATUS);
   }
} // processPrinter

// Checks that the printer offers auto login and accepts the request.
   public boolean checkAutoLogin(Printer obsrs) {
      boolean gotIt = false;
      
      if (obsrs.checkPrinterAttribute("NICAUTO")) {
    	  if (obsrs.haveFullAccess())
    		  gotIt = true;
    	  else
    		  tableModel.setValueAt(messages.getString("security"), currentRow, COL_STATUS);
      } 

      return gotIt;
   } //checkAutoLogin

//get username
private String readUsername(Printer obsrs) {
   ByteArrayOutputStream buffer = new ByteArrayOutputStream(20);
   byte[] retbuffer = null;
   int len = 0;
   
   obsrs.addStreamReader(this, "INITNUSE");
   obsrs.sendCommand(new String("\007D"), true);
   do {
       retbuffer = obsrs.getBytes(this, "INITNUSE");
       buffer.write(retbuffer, 0, retbuffer.length);
   } while (retbuffer.length == 0 || retbuffer[retbuffer.length - 1] != 0x06);
   len = buffer.size();
   len--;
   obsrs.removeStreamReader(this, "INITNUSE");
   //  strip off trailing 0x6 
   return new String(buffer.toByteArray(), 0, len);

} // readUsername

/**
 * Same exchange as readUsername under the key "INITNPAS". When only the 0x06 terminator arrives
 * (len 0), it returns a single space instead of an empty string.
 */
private String readPassword(Printer obsrs) {
   ByteArrayOutputStream buffer = new ByteArrayOutputStream(25);
   byte[] retbuffer = null;
   int len = 0;
   
   obsrs.addStreamReader(this, "INITNPAS");           
   obsrs.sendCommand(new String("\007E"), true);
   do {
       retbuffer = obsrs.getBytes(this, "INITNPAS");
       buffer.write(retbuffer, 0, retbuffer.length);
   } while (retbuffer.length == 0 || retbuffer[retbuffer.length - 1] != 0x06);
   len = buffer.size();
   len--;
   obsrs.removeStreamReader(this, "INITNPAS");
   
   // strip off trailing 0x6
   
   if (len == 0)
      return new String (" ");
   else {
      return new String(buffer.toByteArray(), 0, len);
   }

} // readPassword
// ------------------ TELNET METHODS -------------------

public boolean expectExactLine(String toExpect) {
   int i=0;
   boolean found = false;
   boolean mismatch = false;
   boolean timeOut = false;
   byte[] buffer = new byte[25];
  
   try {
      byte[] expect = toExpect.getBytes();
      
     while (buffer[i] != 0x0D && !timeOut) {
         if (input.available() == 0) {
            Thread.sleep(10);
         }
         else {
            if (i < toExpect.length()-1) {
               buffer[i++] = input.readByte();
            }
            else 
               timeOut = true;
         }
     }   
     if (!timeOut) {
        for (i=0; i <= toExpect.length(); i++) {
           if (buffer[i] != expect[i]) {
	              mismatch = true;
                  break;
           }
        }
        if (!mismatch)
           found = true;
     }
   }
   catch (Exception e) {
      System.out.println(e);
   }
   return found;
} // expectExactLine

/**
 * Scans the incoming stream for toExpect anywhere in it. When a byte matches the first character,
 * the following bytes are read and compared; on a mismatch scanning resumes after them. Gives up
 * after CONNECT_TIMEOUT_MS, polling every 10 ms while nothing is waiting.
 */
public boolean waitForPrompt(String toExpect) {
   boolean mismatch = false;
   boolean timeOut = false;
   boolean found = false;
   byte[] buffer = new byte[25];
   byte returnchar = '*';
   
   try {
      byte[] expect = toExpect.getBytes();
      long start = System.currentTimeMillis();
      
      while (!found && !timeOut) {
         long newTime = System.currentTimeMillis();
         // The deadline is checked before the read step, so at most one more byte is processed
         // after time runs out before the loop ends.
         if (newTime-start >= CONNECT_TIMEOUT_MS) {
            timeOut = true;
         }
     
         if (input.available() == 0) {
            Thread.sleep(10);
         }
         else {
            returnchar = input.readByte();          
            if (returnchar == expect[0]) {
               buffer[0] = returnchar;
               for (int j=1; j<toExpect.length(); j++) {
            	    buffer[j] = input.readByte();
            	    if (buffer[j] != expect[j]) {
                  mismatch = true;
                  break;
            	    }
               }
               if (!mismatch)
                  found = true; 
               else
                  mismatch = false;
            }
         } //else
      } //while
   } // try
   catch (Exception e) {
      System.out.println(e);
   }
   return found;
} // waitForPrompt

/**
 * Expects the "login:" and "Password:" prompts in turn, then a shell prompt of the form username
 * followed by ">". That last prompt is the only proof of success, and every other outcome,
 * including exceptions, returns false.
 */
public boolean login(String username,String password) {
   boolean success = false;

   try {  
      if (!waitForPrompt("login:"))
          throw new Exception("Error: Could not find the login prompt.");
     
      output.println(username);
       
      if (!waitForPrompt("Password:"))
         throw new Exception("Error: Could not find the password prompt.");
 
      output.println(password);
       
      // Pause after sending the password before the 2-second prompt wait begins.
      Thread.sleep(200);     
       
      if (waitForPrompt(username+">"))
         success = true;

   }
   catch (Exception e) {
      System.out.println(e);
   }

   return success;
} //login

// Search list for empty so we don't write over existing trap setting.

public boolean enableSnmpTraps(String username) {
   boolean found = false;
   boolean finish = false;
   boolean failed = false;
   int newEntry=0;
   int idx=0;

   try {   
      // The local host's address is what each slot's IP is matched against, and the trap port
      // comes from the parent's global preferences; both are sent as text.
      String localip = InetAddress.getLocalHost().getHostAddress();
      String snmpPort = (String.valueOf(parent.getGlobalPrefs().snmpTrapServerPort));
     
      for (int i=1; i <=10 && !failed; i++) {
         output.println("debug snmp ip " + String.valueOf(i));
         // Matching is by substring within the reply stream. When the IP matches but the port does
         // not, idx keeps that slot and the search continues to later slots.
         if (waitForPrompt(localip)) {
            idx=i;
            waitForPrompt(username+">");
            output.println("debug snmp port " + String.valueOf(idx));
            
            if (waitForPrompt(snmpPort)) {
               found = true;
               failed = true;
            }
         }  
      }   
      if (!found) {
         for (int i=1; i <=10 && !failed; i++) {
            output.println("debug snmp ip " + String.valueOf(i));
            if (waitForPrompt("0.0.0.0")) {
               finish = true;
               failed = true;
               newEntry = i;
               break;
            }
         }
         if (finish) {
            waitForPrompt(username+">");
            // New entries get community "public" and the configured trap port, in the slot that
            // first reported 0.0.0.0. For example, slot 4 gives "set snmp manager 4 <ip> public"
            // and then "set snmp trapport 4 <port>".
            output.println("set snmp manager " + String.valueOf(newEntry) 
                       + " " + localip + " " + "public");
            waitForPrompt(username+">");
            output.println("set snmp trapport " + String.valueOf(newEntry) 
                       + " " + snmpPort);
         }
      }
      
      // The slot is activated, the row's alert flags are sent, and the configuration is saved.
      // Each command waits for the user prompt first so output from the previous command is
      // consumed.
      if (found || finish) {
         waitForPrompt(username+">");
         if (found) {
             output.println("set snmp trap " 
                    + String.valueOf(idx) + " active");
             sendAlertSettings(idx, username, false);
         }
         else{
             output.println("set snmp trap " 
                    + String.valueOf(newEntry) + " active");
         	 sendAlertSettings(newEntry, username, false);
         }
             
         waitForPrompt(username+">");
         output.println("save");
	      tableModel.setValueAt(messages.getString("saving"), currentRow, COL_STATUS);
         // Gives the save command 500 ms before the final prompt wait.
         Thread.sleep(500);
         waitForPrompt(username+">");
      }  
   }
    
   catch (Exception e) {
      System.out.println(e);
   }
    
   return found || finish;
} //enableSnmpTraps

public boolean disableSnmpTraps(String username) {
   boolean found = false;
   boolean finish = false;
   boolean failed = false;
   int idx=0;
    
   try {   
      String localip = InetAddress.getLocalHost().getHostAddress();
      String snmpPort = (String.valueOf(parent.getGlobalPrefs().snmpTrapServerPort));
       
      // Waits for the prompt first so the command echo is not mistaken for a slot reply.
      waitForPrompt(username+">");
      for (int i=1; i <=10 && !failed; i++) {
         output.println("debug snmp ip " + String.valueOf(i));
         if (waitForPrompt(localip)) {
            idx=i;
            waitForPrompt(username+">");
            output.println("debug snmp port " + String.valueOf(idx));  
            if (waitForPrompt(snmpPort)) {
               found = true;
               failed = true;
            }
         }
      }   

      if (found) {
 		   waitForPrompt(username+">");
 		   output.println("set snmp manager " + String.valueOf(idx) + " 0.0.0.0 " + "public");
          waitForPrompt(username+">");
          output.println("set snmp trap " + String.valueOf(idx) + "-active");
          sendAlertSettings(idx, username, true);
          
          waitForPrompt(username+">");
          output.println("save");
		  tableModel.setValueAt(messages.getString("saving"), currentRow, COL_STATUS);
  		  finish = true;
          Thread.sleep(500);
          waitForPrompt(username+">");
       }
   }

   catch(Exception e) {
      System.out.println(e);
   }

   return finish;
} //disableSnmpTraps

/**
 * Turns the current row's checkboxes into keywords: checked adds the name, unchecked adds it with
 * a leading "-". For example, warning on and offline off give "warning -offline ...". The 14 flags
 * go out as three "set snmp alerts" commands of five, five and four keywords. With disable_all
 * only "-all" is sent.
 */
public void sendAlertSettings(int idx, String username, boolean disable_all) {

   try {
      boolean g_flag = false;
      String alerts = new String("");

      if(!disable_all) {
         // Reads currentRow, so this only gives the intended flags while run is processing that
         // row. A cell that is not a Boolean makes the cast fail, and the exception is printed.
         g_flag = ((Boolean)tableModel.getValueAt(currentRow, COL_WARNING)).booleanValue();
         if (g_flag)
    	    alerts += "warning ";
         else
            alerts += "-warning ";
      
         g_flag = ((Boolean)tableModel.getValueAt(currentRow, COL_OFFLINE)).booleanValue();
         if (g_flag)
            alerts += "offline ";
         else
            alerts += "-offline ";
               
         g_flag = ((Boolean)tableModel.getValueAt(currentRow, COL_MEDIA_INPUT)).booleanValue();
         if (g_flag)
            alerts += "mediainput ";
         else
            alerts += "-mediainput ";

         g_flag = ((Boolean)tableModel.getValueAt(currentRow, COL_MEDIA_OUTPUT)).booleanValue();
         if (g_flag)
		 alerts += "mediaoutput ";
         else
		 alerts += "-mediaoutput ";
                  
         g_flag = ((Boolean)tableModel.getValueAt(currentRow, COL_MEDIA_PATH)).booleanValue();
         if (g_flag)
            alerts += "mediapath ";
         else
            alerts += "-mediapath ";
      
         String alertsB = new String("");     
         g_flag = ((Boolean)tableModel.getValueAt(currentRow, COL_MARKER)).booleanValue();
         if (g_flag)
            alertsB +="marker ";
         else
            alertsB +="-marker ";

         g_flag = ((Boolean)tableModel.getValueAt(currentRow, COL_CUTTER)).booleanValue();
         if (g_flag)
            alertsB +="cutter ";
         else
            alertsB +="-cutter ";

         g_flag = ((Boolean)tableModel.getValueAt(currentRow, COL_BARCODE)).booleanValue();
         if (g_flag)
            alertsB +="barcode ";
         else
            alertsB +="-barcode ";   
       
         g_flag = ((Boolean)tableModel.getValueAt(currentRow, COL_RFID)).booleanValue();
         if (g_flag)
            alertsB += "rfid ";
         else
            alertsB += "-rfid ";
      
         g_flag = ((Boolean)tableModel.getValueAt(currentRow, COL_SCANNER)).booleanValue();
         if (g_flag)
            alertsB +="scanner ";
         else
            alertsB +="-scanner ";
      
      
         String alertsC = new String("");     
      
         g_flag = ((Boolean)tableModel.getValueAt(currentRow, COL_INTERVENTION)).booleanValue();
         if (g_flag)
            alertsC += "intervention ";
         else
            alertsC += "-intervention ";

         g_flag = ((Boolean)tableModel.getValueAt(currentRow, COL_CONSUMABLE)).booleanValue();
         if (g_flag)
            alertsC += "consumable ";
         else
            alertsC += "-consumable ";
         
         g_flag = ((Boolean)tableModel.getValueAt(currentRow, COL_LABEL)).booleanValue();
         if (g_flag)
            alertsC += "label ";
         else
            alertsC += "-label ";
         
         g_flag = ((Boolean)tableModel.getValueAt(currentRow, COL_POWERCART)).booleanValue();
         if (g_flag)
            alertsC += "powercart ";
         else
            alertsC += "-powercart ";

         
         waitForPrompt(username+">");
         output.println("set snmp alerts " + String.valueOf(idx) + " " + alerts);
         // A 200 ms pause separates the three alert commands, each sent after the user prompt.
         Thread.sleep(200);
         waitForPrompt(username+">");
         output.println("set snmp alerts " + String.valueOf(idx) + " " + alertsB);
         Thread.sleep(200);
         waitForPrompt(username+">");
         output.println("set snmp alerts " + String.valueOf(idx) + " " + alertsC);
      }else {
    	  alerts = "-all";
          waitForPrompt(username+">");
          output.println("set snmp alerts " + String.valueOf(idx) + " " + alerts);
      }
   }
   catch (Exception e) {
      System.out.println(e);
   }
   
} //sendAlertSettings

///////////////// Connection methods
public int available() throws java.io.IOException {
   if (input == null) {
      return 0;
   } else {
         return input.available();
   }
}

/**
 * Opens the telnet socket (port 23) on a separate SocketConnector thread so the caller can stop
 * waiting after 5000 ms. On a timeout the connector thread is interrupted and false is returned.
 * The streams are built only from a socket returned in time.
 */
private boolean connect(String host) {
   if (!connected) {
      SocketConnector c = new SocketConnector(host,23);
      Thread t = new Thread(c);
      t.start();
      try {
         Socket s = c.awaitSocket(5000L);
         if (s != null) {
            input = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            output = new PrintWriter(s.getOutputStream(), true);
            connected = true;
         }
         else {
            t.interrupt();
         }
      }
      catch (IOException e) {
          System.out.println("Exception occured trying to close the socket.");
      }
      catch (InterruptedException ie) {
         t.interrupt();
      }
   }	
   return connected;
} //connect

/**
 * Closes the socket and waits 2 seconds before marking the connection free, which spaces out
 * consecutive printer sessions. It returns true even when closing throws.
 */
private boolean disconnect () {
   try  {    
	   if (connected) {
         socket.close();
         Thread.sleep(2000);
         connected = false;
	   }
   }
   catch(Exception e) {
      System.out.println(e);
   }
   return true;
} // disconnect

/**
 * Asks a running worker to stop, drops any open socket and disposes the frame. It does not wait
 * for the worker thread to end.
 */
public void closeWindow() {
	if (running) {
	     cancelRequested=true;
	}
	if (connected) 
		disconnect();
	dispose();

} //closeWindow

/**
 * Hands one connection attempt between two threads: run() opens the socket and stores either the
 * socket or the exception in result, and awaitSocket waits on the same monitor for it.
 */
private class SocketConnector implements Runnable {
   private String host = "";
   private int port = 0;
   private Object result = null;
   private boolean done = false;
      
   public SocketConnector(String aHost, int aPort) {
      host = aHost;
      port = aPort;
   }
   
   /**
    * A negative timeout waits with no limit, a positive one waits up to that many ms, and zero
    * returns null at once. done is set in every case, so a connection that finishes later is not
    * stored as a result.
    */
   public synchronized Socket awaitSocket(long timeout) throws java.net.SocketException, InterruptedException {
      try {
         if (result == null) {
            if (timeout < 0) {
               wait();
            }
            else if (timeout > 0) {
               wait(timeout);
            }
         else return null;
        }
      }
      finally {
         done = true;
      }

      // Result mapping: a Socket is returned, an InterruptedIOException becomes
      // InterruptedException, any other exception becomes a SocketException naming the host, and
      // no result (timeout) gives null.
      if (result instanceof Socket)
         return (Socket)result;
      else if (result instanceof InterruptedIOException)
            throw new InterruptedException();
      else if (result instanceof Exception)
            throw new SocketException("Unable to connect to " + host + ", " + ((Exception)result).getMessage());
      return null;
   }

   public void run() {
      try {
         // Blocks until connected or failed, and stores the socket in the outer frame's field
         // before checking whether the waiter has already given up.
         socket = new Socket(host, port);
         synchronized (this) {
            if (!done) {
               result = socket;
               notify();
            }
         }
      }	
      catch (Exception e) {
         // Failures are stored whether or not the waiter is still waiting; awaitSocket then
         // reports them.
         synchronized (this) {
            result = e;
            notify();
        }
      }
   } // run
} // SocketConnector

//***********************************************************************
// JTable Model
//***********************************************************************
class AlertTableModel extends DefaultTableModel{

   /**
    * Holds the table as parallel vectors, one per column, all indexed by row. rows holds the
    * PrinterTree objects, and each vector gets one element per loaded printer.
    */
   Vector columnHeaders = new Vector();
   Vector rows = new Vector();
   Vector statusValues = new Vector();
   Vector actionValues = new Vector();
   Vector warningValues = new Vector();
   Vector offlineValues = new Vector();
   Vector mediaInputValues = new Vector();
   Vector mediaOutputValues = new Vector();
   Vector mediaPathValues = new Vector();
   Vector markerValues = new Vector();
   Vector cutterValues = new Vector();
   Vector barcodeValues = new Vector();
   Vector rfidValues = new Vector();
   Vector scannerValues = new Vector();
   Vector interventionValues = new Vector();
   Vector consumableValues = new Vector();
   Vector powercartValues = new Vector();
   Vector labelValues = new Vector();
   
   
   public AlertTableModel() {
         
      //Load the column headers; the subset is used when the power cart
      //option is not enabled.
      String[] tableHeaders = null;
      
      
      
      // Uses the full header array when the system property "POWERCART_OPTION" is "true",
      // otherwise the subset array. The header count becomes the column count, so it decides how
      // many columns the table shows.
      if (System.getProperty("POWERCART_OPTION").equals("true")) {
		 tableHeaders = messages.getStringArray("setupTableHeaders");
      } else {
    	  tableHeaders = messages.getStringArray("setupTableHeadersSubset");
      }
      
      for (int i=0; i<tableHeaders.length; i++) {
         columnHeaders.addElement(tableHeaders[i]);
      }
   } // constructor

      public int getPrinterCount() { return rows.size();}
      public Vector getRows() { return rows;}
      /**
       * Returns the live vector for the column so loadPrinters can append to it directly. An index
       * matching no case returns a new empty vector.
       */
      public Vector getColumnValues(int columnIndex) {
          Vector theColumn = new Vector();
          switch(columnIndex) {
             case COL_PRINTER      : theColumn = rows;            break;
             case COL_STATUS       : theColumn = statusValues;    break;
             case COL_ACTION       : theColumn = actionValues;    break;
             case COL_WARNING      : theColumn = warningValues;   break;
             case COL_OFFLINE      : theColumn = offlineValues;   break;
             case COL_MEDIA_INPUT  : theColumn = mediaInputValues;  break;
             case COL_MEDIA_OUTPUT : theColumn = mediaOutputValues;  break;
             case COL_MEDIA_PATH   : theColumn = mediaPathValues;   break;
             case COL_MARKER       : theColumn = markerValues;      break;
             case COL_CUTTER       : theColumn = cutterValues;      break;
             case COL_BARCODE      : theColumn = barcodeValues;     break;
             case COL_RFID         : theColumn = rfidValues;        break;
             case COL_SCANNER      : theColumn = scannerValues;     break;
             case COL_INTERVENTION : theColumn = interventionValues; break;
             case COL_CONSUMABLE   : theColumn = consumableValues;   break;
             case COL_LABEL        : theColumn = labelValues;        break;
             case COL_POWERCART    : theColumn = powercartValues;     break;

          }   
          return theColumn;
      }

      public Vector getColumnHeaders() {return columnHeaders;}
      public int getColumnCount() { return columnHeaders.size();}
      public String getColumnName(int column){ 
         return (String)columnHeaders.elementAt(column); 
      }
      
      /**
       * Column type comes from the value in row 0, which makes the Boolean columns render as
       * checkboxes. This needs at least one loaded row.
       */
      public Class getColumnClass(int column){ 
         return getValueAt(0, column).getClass();
      }
       

      public Object getValueAt(int row, int column){
         switch(column) {
            // The printer column shows the printer's name from its properties, not the stored
            // object. Unknown columns read as an empty string.
            case COL_PRINTER:      return ((PrinterTree)rows.elementAt(row)).getPrinterProperties().getName(); 
            case COL_STATUS:       return (String)statusValues.elementAt(row);  
            case COL_ACTION:       return (String)actionValues.elementAt(row); 
            case COL_WARNING:      return (Boolean)warningValues.elementAt(row);
            case COL_OFFLINE:      return (Boolean)offlineValues.elementAt(row);
            case COL_MEDIA_INPUT : return (Boolean)mediaInputValues.elementAt(row);
            case COL_MEDIA_OUTPUT : return (Boolean)mediaOutputValues.elementAt(row);
            case COL_MEDIA_PATH   : return (Boolean)mediaPathValues.elementAt(row);
            case COL_MARKER       : return (Boolean)markerValues.elementAt(row);
            case COL_CUTTER       : return (Boolean)cutterValues.elementAt(row);
            case COL_BARCODE      : return (Boolean)barcodeValues.elementAt(row);
            case COL_RFID         : return (Boolean)rfidValues.elementAt(row);
            case COL_SCANNER      : return (Boolean)scannerValues.elementAt(row);
            case COL_INTERVENTION : return (Boolean)interventionValues.elementAt(row);
            case COL_CONSUMABLE   : return (Boolean)consumableValues.elementAt(row);
            case COL_LABEL        : return (Boolean)labelValues.elementAt(row);
            case COL_POWERCART    : return (Boolean)powercartValues.elementAt(row);
            default: return "";
            
         } 
      }
      
      
      /**
       * Edits to the printer column are ignored. Every other column stores the value in its
       * vector, and each call fires a cell-update event so the table repaints that cell, including
       * status changes made from the worker.
       */
      public void setValueAt(Object aValue, int row, int column) {
         switch(column) {
            case COL_PRINTER: break; 
            case COL_STATUS  :     setStatus((String)aValue, row); break;
            case COL_ACTION  :     actionValues.setElementAt(aValue, row);  break;
            case COL_WARNING  : warningValues.setElementAt(aValue, row); break;
            case COL_OFFLINE  : offlineValues.setElementAt(aValue, row); break;
            case COL_MEDIA_INPUT  : mediaInputValues.setElementAt(aValue, row); break;
            case COL_MEDIA_OUTPUT : mediaOutputValues.setElementAt(aValue, row); break;
            case COL_MEDIA_PATH   : mediaPathValues.setElementAt(aValue, row); break;
            case COL_MARKER       : markerValues.setElementAt(aValue, row); break;
            case COL_CUTTER       : cutterValues.setElementAt(aValue, row); break;
            case COL_BARCODE      : barcodeValues.setElementAt(aValue, row); break;
            case COL_RFID         : rfidValues.setElementAt(aValue, row); break;
            case COL_SCANNER      : scannerValues.setElementAt(aValue, row); break;
            case COL_INTERVENTION : interventionValues.setElementAt(aValue, row); break;
            case COL_CONSUMABLE   : consumableValues.setElementAt(aValue, row); break;
            case COL_LABEL        : labelValues.setElementAt(aValue, row); break;
            case COL_POWERCART    : powercartValues.setElementAt(aValue, row); break;

         }
         fireTableCellUpdated(row,column);
      } // setValueAt
	
      void setStatus(String value, int row) {
         statusValues.setElementAt(value, row);
      } // setStatus

      /**
       * Only the printer name is read-only; the status, action and all flag cells accept edits.
       */
      public  boolean isCellEditable(int row, int column) {

          if (column == COL_PRINTER) return false;

          return true;
    }
  } // AlertTableModel
} // SnmpTrapSetupFrame
