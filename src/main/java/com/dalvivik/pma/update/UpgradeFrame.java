/*
 * Runs the printer upgrade wizard. It lists printers that need a software or NIC compatibility
 * upgrade, issues a serial number for this host, checks authorization or cancellation codes tied
 * to that serial, and applies the upgrades. init reads the license record in lib/ptrupg.jpeg,
 * refreshes printer status through the parent ProductFrame, fills UpgradeSetupModel and builds the
 * window. actionPerformed starts run on a new thread, which downloads software through
 * UpdatePrinterFrame, raises NIC levels while spending the upgrade count, and writes the remaining
 * count back. The volatile fRunning and fInterrupted flags let the window stop that thread between
 * printers.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.device.DefaultPrinterObserver;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.JarAccess;
import com.dalvivik.pma.util.PrintTextFile;
import com.dalvivik.pma.util.RawPpmCodec;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implements Runnable so the upgrade work in run can leave the Swing event thread, and
 * ActionListener so a single actionPerformed handles every button and the authorization field.
 */
public class UpgradeFrame extends JFrame implements PrinterTreeConstants, Runnable, ActionListener {

     /**
      * Printer database supplied by the caller; it is the source of the selected printers and of
      * live Printer connections through attachPrinter.
      */
     private PrinterDataBase      pdb = null;
     static final int             TableEntries = 10;
     private JTable               PrinterList;
     private JButton              upgradePrintOrderBtn;
     private JButton              upgradePrintServerBtn;
     private JButton              upgradeSoftwareBtn;
     private JButton              closeBtn;
     private JButton              cancelBtn;
     private JButton              enterBtn;
     /**
      * Read-only display of neededLevelCount, the number of printers still waiting for a NIC level
      * upgrade.
      */
     private JTextField           neededUpgrades = new JTextField();
     /**
      * Read-only display of the upgrade count that the license record currently allows.
      */
     private JTextField           availableUpgrades = new JTextField();
     /**
      * Shows the pending or newly generated serial; it is blank once a host is authorized.
      */
     private JTextField           customerIDText = new JTextField();
     private JTextField           authorizationCodeText = new JTextField();
     private JTextField           cancellationCodeText = new JTextField();

     protected ResourceHandler    resources;    // Resources

     private ProductFrame   parent = null;
     /**
      * Built in init and filled by initDataModel before the JTable is created on it.
      */
     private UpgradeSetupModel    upgradeDataModel;
     private int                  itemCount = 0;
     private boolean              portOpen = false;
     /**
      * Rows that still need software; counted in initDataModel and recounted in run. The software
      * phase of run only starts while this is above zero.
      */
     private int                  neededSoftwareCount = 0;
     /**
      * Rows whose NIC level must still rise. It is shown in neededUpgrades, passed as the order
      * quantity when the serial is saved or printed, and lowered by one for each successful NIC
      * upgrade.
      */
     private int                  neededLevelCount = 0;
     /**
      * Cleared when initDataModel finds neither counter raised; init then shows a notice instead
      * of the window.
      */
     private boolean              upgradesNeeded = true;
     /**
      * Written by the worker thread in run and read by closeUpgrade on the event thread, hence
      * volatile.
      */
     private volatile boolean     fRunning = false;
     /**
      * Set by a stop click or by closeUpgrade. run polls it between printers and resets it when it
      * finishes.
      */
     private volatile boolean     fInterrupted = false;
     /**
      * Shared Boolean values stored in the IGNORE column. A true value makes every pass of run
      * skip the row.
      */
     private static final Boolean set = new Boolean(true);
     private static final Boolean clear = new Boolean(false);
     /**
      * Row of the printer that run is handling. It is a field because supportsAutoUpgrade writes
      * its comment into this row.
      */
     private int                  currentRow = 0;
     /**
      * NIC upgrades this host may still perform. It is loaded from the record, raised by
      * checkAuthorization and lowered by one per successful upgrade in run.
      */
     private int                  totalUpgradesAvailable = 0;
     /**
      * Count found in the record at start, accepted only when the record's host flag matches this
      * machine. A value above zero switches FrameInit into the already-authorized layout.
      */
     private int                  previousUpgrades = 0;
     private boolean              softwareUpgradeAttempted = false;
     private boolean              CDPathKnown = false;
     /**
      * CRC32 of a host name, set by isValid, generateUpgradeSerialNumber or checkAuthorization.
      * Pad writes it as hex into the record.
      */
     private long                 hostLong = 0;
     /**
      * Serial in its dashed 16-character form; empty when the record holds no pending serial.
      */
     private String               UpgradeSerialNumber = "";
     private String               AuthorizationCode = "";
     /**
      * File where the serial was saved. It is replaced by the name SaveCancelUpgrade returns and
      * deleted when the upgrade is cancelled.
      */
     private String               SavedUpgradeFile = "CancelKey.txt";
     private String               buildInfo = null;
     /**
      * Set by init only when the record is clear, so the save prompt appears once, right after a
      * new serial is generated.
      */
     private boolean              displaySaveUpgradeDialog = false;
     /**
      * When true, run does only the software phase; when false it also does the NIC phase.
      */
     private boolean              upgradeSoftwareOnly = true;
     byte[]                       testBuf;
     /**
      * Rebuilt from the CD path for each printer in run and used to read that printer's build.
      */
     public TypeOfEmulation       typeofemulation;
     /**
      * Default button background taken from cancelBtn. It is used to restore buttons that were
      * turned green or red.
      */
     private Color                bkgColor;

     /**
      * Value of the record's eight-character flag that, together with a zero count, marks a serial
      * still waiting for authorization.
      */
     private static final String  PENDING_USN = "00000000";



     /**
      * Keeps each table column in its own Vector, all indexed by row, and answers getValueAt from
      * them rather than from DefaultTableModel's own data. initDataModel must append one element
      * to every column vector per printer so the rows stay aligned. setDataVector is still called
      * so that the inherited getRowCount knows how many rows there are.
      */
     class UpgradeSetupModel extends DefaultTableModel {

          Vector                  headers = new Vector();
          // Data
          Vector                  printerNodes = new Vector();

          Vector                  comment = new Vector();
          Vector                  ignore = new Vector();
          Vector                  softwareLevel = new Vector();
          Vector                  nicLevel = new Vector();
          Vector                  XbaseT = new Vector();

          public UpgradeSetupModel() {

               // The header array from the resources sets the column count, so it needs at least
               // six entries for COMMENT_COL to appear.
               String[] headersArray = resources.getArray("upgradeTableHeaders");
               for (int i = 0; i < headersArray.length; i++) {
                    headers.addElement(headersArray[i]);
               }
          }

          /**
           * Counts the printer nodes. This agrees with the inherited getRowCount only while
           * setDataVector was given the same number of rows.
           */
          public int getNumberOfRows() {
               return printerNodes.size();
          }

          public Vector getPrinterNodes() {
               return printerNodes;
          }

          /**
           * Returns the live column vector so callers can append to it. An unknown column gets a
           * fresh empty Vector, and anything added to that is lost.
           */
          public Vector getVectorAt(int column) {
               Vector columnVector = new Vector();
               switch (column) {
               case UpgradeFrame.IGNORE_COL:
                    columnVector = ignore;
                    break;
               case UpgradeFrame.PRINTER_COL:
                    columnVector = printerNodes;
                    break;
               case UpgradeFrame.SOFTCOMP_COL:
                    columnVector = softwareLevel;
                    break;
               case UpgradeFrame.NICCOMP_COL:
                    columnVector = nicLevel;
                    break;
               case UpgradeFrame.HARDCOMP_COL:
                    columnVector = XbaseT;
                    break;
               case UpgradeFrame.COMMENT_COL:
                    columnVector = comment;
                    break;

               }
               return columnVector;
          }

          public Vector getHeaders() {
               return headers;
          }

          // Returns total number of columns
          public int getColumnCount() {
               return headers.size();
          }

          // Returns column names one by one as title
          public String getColumnName(int c) {
               return (String)headers.elementAt(c);
          }

          /**
           * Takes the class from row 0, so it needs at least one row. It makes the IGNORE column a
           * Boolean, which JTable draws as a check box.
           */
          public Class getColumnClass(int c) {
               return getValueAt(0, c).getClass();
          }

          // Returns contents of the table cell at r,c
          public Object getValueAt(int row, int column) {
               switch (column) {
               case UpgradeFrame.IGNORE_COL:
                    return (Boolean)ignore.elementAt(row);
               case UpgradeFrame.PRINTER_COL:
                    // The printer column holds PrinterTree nodes, so the cell shows the printer's
                    // property name rather than the node itself.
                    return ((PrinterTree)printerNodes.elementAt(row)).getPrinterProperties().getName();
               case UpgradeFrame.SOFTCOMP_COL:
                    return (String)softwareLevel.elementAt(row);
               case UpgradeFrame.NICCOMP_COL:
                    return (String)nicLevel.elementAt(row);
               case UpgradeFrame.HARDCOMP_COL:
                    return (String)XbaseT.elementAt(row);
               case UpgradeFrame.COMMENT_COL:
                    return (String)comment.elementAt(row);
               default:
                    return "";
               }
          }

          /**
           * The printer column cannot be set here; only the status columns and the ignore flag
           * change after the table is built.
           */
          public void setValueAt(Object value, int row, int column) {
               boolean update=false;
               switch (column) {
               case UpgradeFrame.IGNORE_COL:
                    ignore.setElementAt((Boolean)value, row);
                    break;
               case UpgradeFrame.SOFTCOMP_COL:
                    softwareLevel.setElementAt((String)value, row);
                    break;
               case UpgradeFrame.NICCOMP_COL:
                    nicLevel.setElementAt((String)value, row);
                    break;
               case UpgradeFrame.HARDCOMP_COL:
                    XbaseT.setElementAt((String)value, row);
                    break;
               case UpgradeFrame.COMMENT_COL:
                    setComment((String)value, row);
                    break;
               }

               // Fired for every call, including columns the switch ignores, so the JTable
               // repaints the cell.
               fireTableCellUpdated(row, column);
          }


          void setComment(String val, int row) {
               comment.setElementAt(val, row);
          }


          /**
           * Only the ignore check box is editable, which lets the user exclude a printer from both
           * upgrade phases.
           */
          public boolean isCellEditable(int row, int column) {
               if (column == UpgradeFrame.IGNORE_COL) {
                    return true;
               }
               else {
                    return false;
               }
          }

          /**
           * Also empties headers, so getColumnCount drops to zero until they are loaded again.
           */
          void clear() {
               headers.clear();
               // Data
               printerNodes.clear();

               comment.clear();
               ignore.clear();
               softwareLevel.clear();
               nicLevel.clear();
               XbaseT.clear();
          }

     }


     /**
      * Column positions shared by UpgradeSetupModel and upgradeColumnModel; they must match the
      * order of the resource headers.
      */
     public static final int IGNORE_COL = 0;

     public static final int PRINTER_COL = 1;

     public static final int SOFTCOMP_COL = 2;

     public static final int NICCOMP_COL = 3;

     public static final int HARDCOMP_COL = 4;

     public static final int COMMENT_COL = 5;


     /**
      * Sizes columns by the order in which they are added. The counter is never reset, so the nth
      * addColumn call gets the nth width and any call after the sixth is dropped. Example: the
      * IGNORE column, added first, is fixed at 40 pixels.
      */
     TableColumnModel upgradeColumnModel = new DefaultTableColumnModel() {

          int column = 0;

          public void addColumn(TableColumn tc) {

               switch (column) {
               case IGNORE_COL:
                    tc.setMinWidth(40);
                    tc.setMaxWidth(40);
                    super.addColumn(tc);
                    break;
               case PRINTER_COL:
                    tc.setMinWidth(150);
                    super.addColumn(tc);
                    break;
               case SOFTCOMP_COL:
                    tc.setMinWidth(120);
                    super.addColumn(tc);
                    break;
               case NICCOMP_COL:
                    tc.setMinWidth(120);
                    super.addColumn(tc);
                    break;
               case HARDCOMP_COL:
                    tc.setMinWidth(120);
                    super.addColumn(tc);
                    break;
               case COMMENT_COL:
                    tc.setMinWidth(300);
                    super.addColumn(tc);
                    break;
               default:
                    break;
               }
               column++;

          }
     };






     //constructor
     public UpgradeFrame(ProductFrame parent, PrinterDataBase pdb) {

          //parent frame
          this.parent = parent;
          // printer database
          this.pdb = pdb;

          // A missing Snmp resource bundle ends the whole JVM with status 1, since every label and
          // title below is read from it.
          try {
               resources = new ResourceHandler('e', "com.dalvivik.pma.resources.Snmp");
          }
          catch (MissingResourceException mre) {
               System.out.println("Resource file not found" + mre);
               System.exit(1);
          }
     }


     /**
      * Returns false whenever the wizard must not appear: no license record file, a failed status
      * refresh, nothing to upgrade, or any exception while building the model or the window.
      */
     public boolean init() {
          boolean upgradeFrameStarted = true;

          // The record file must already exist; nothing here creates it.
          if (!(new File(parent.ppmHome + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator") + "ptrupg.jpeg").exists())) {
               JOptionPane.showMessageDialog(null, "The Upgrade Wizard can not continue.", "Error Message", JOptionPane.WARNING_MESSAGE);
               upgradeFrameStarted = false; 
               return(upgradeFrameStarted);
          }
          // A record that is not clear holds 29 bytes in the layout Pad writes: an eight-character
          // host flag, a sixteen-character serial and a five-digit count. Example: a count field
          // of 00003 with a flag that matches this host's CRC gives previousUpgrades and
          // totalUpgradesAvailable of 3.
          if (!RawPpmCodec.isClear(parent.ppmHome + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator") + "ptrupg.jpeg")) {
               byte[] imageArray = RawPpmCodec.readBytes(parent.ppmHome + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator") + "ptrupg.jpeg");
               String imageData = new String(imageArray, 0, 29);
               String usnFlag = imageData.substring(0, 8);
               String usn = imageData.substring(8, 24);
               String prev = imageData.substring(24, 29);
               this.previousUpgrades = 0;
               // A positive count belongs to an authorized host, so the serial is dropped. The
               // count is accepted only if isValid confirms the flag; otherwise both counts stay
               // zero.
               if (Integer.parseInt(prev) > 0) {
                    UpgradeSerialNumber = "";
                    if (isValid(usnFlag)) {
                         this.previousUpgrades = Integer.parseInt(prev);
                         this.totalUpgradesAvailable = previousUpgrades;
                    }
               }
               else {
                    // With no count, a flag equal to PENDING_USN means a serial was issued but not
                    // yet authorized, so that serial is restored for display and checking.
                    if (usnFlag.equals(PENDING_USN)) {
                         UpgradeSerialNumber = usn;
                    }
                    else {
                         UpgradeSerialNumber = "";
                    }
               }
               displaySaveUpgradeDialog = false;
          }
          else {
               // A clear record means no serial exists. FrameInit will generate one, and the save
               // prompt is armed for that new serial.
               UpgradeSerialNumber = "";
               previousUpgrades = 0;
               displaySaveUpgradeDialog = true;
          }
          AuthorizationCode = "";

          //ensure printer icons have the right status file

          JOptionPane.showMessageDialog(null, "The Upgrade Wizard needs to update the status of your printers. \n\nThis may take a few moments to complete.\nPlease press the OK button to continue.", "Printer Status Needs Updating", JOptionPane.INFORMATION_MESSAGE);
          // setWait(false) runs on both paths, so a failed refresh never leaves the parent in its
          // waiting state.
          parent.setWait(true);
          // Status is refreshed first because initDataModel classifies printers from the
          // compatibility levels that this update fills in.
          if (!parent.UpdateStatus_actionPerformed(true, 30000)) {
               JOptionPane.showMessageDialog(null, "The Upgrade Wizard could not update the status of all your printers.\nYou can try the Upgrade Wizard again or you can have your\nSystem Administrator look at your network to determine\nwhy it is responding so slowly.\n", "Printer Status Could Not Be Updated", JOptionPane.ERROR_MESSAGE);
               parent.setWait(false);
               upgradeFrameStarted = false;
               return(upgradeFrameStarted);
          }
          parent.setWait(false);

          try {
               upgradeDataModel = new UpgradeSetupModel();

               initDataModel();

               if (upgradesNeeded == true) {
                    PrinterList = new JTable(upgradeDataModel, upgradeColumnModel);
                    // createDefaultColumnsFromModel passes each model column through
                    // upgradeColumnModel.addColumn, which is where the widths are set.
                    PrinterList.createDefaultColumnsFromModel();

                    setTitle(resources.getTitle("upgradeWizard"));
                    setResizable(false);
                    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                    addNotify();

                    // Closing the window goes through closeUpgrade, so a running upgrade thread is
                    // told to stop.
                    addWindowListener(new WindowAdapter() {
                         public void windowClosing(WindowEvent e) {
                              closeUpgrade();
                         }
                    }
                    );

					// FrameInit must run before the save prompt. When no serial exists it
					// generates UpgradeSerialNumber, which the prompt then saves.
					FrameInit();

                    if (displaySaveUpgradeDialog) {
                         int choice = JOptionPane.showOptionDialog(null, "Do you want to save your upgrade serial number information to a file?\n Press the Save button if you want to save the serial number\n or press Cancel if you choose not to save it. ", "Upgrade Serial Number", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, new Object[] { "Save", "Cancel" }, "Save");
                         // showOptionDialog returns the index of the chosen option, so 0
                         // (YES_OPTION) is Save. Cancel or closing the dialog takes the other
                         // branch.
                         if (choice == JOptionPane.YES_OPTION) {
                              SavedUpgradeFile = SaveCancelUpgrade.UpgradeSerialNum(UpgradeSerialNumber, Integer.toString(neededLevelCount), false);
                         }
                         else {
                              SavedUpgradeFile = SaveCancelUpgrade.UpgradeSerialNum(UpgradeSerialNumber, Integer.toString(neededLevelCount), true);
                         }
                         displaySaveUpgradeDialog = false;
                    }
               }

               else {
                    JOptionPane.showMessageDialog(null, "The Upgrade Wizard has not located any printers\n or print servers that require any software or \n compatibility level upgrades.\n If you feel that this is incorrect, we suggest that\n you close the Update Wizard, highlight the top\n folder and click Update Status from the Status\n menu to perform a status update. Then retry\n the Upgrade Wizard.", "No Upgrades Necessary", JOptionPane.WARNING_MESSAGE);
                    upgradeFrameStarted = false;
               }
          } catch (Exception e) {
               e.printStackTrace();
               upgradeFrameStarted = false;
          }

          return(upgradeFrameStarted);
     }


     /**
      * Lays out the status fields, the printer table and the button row. Controls are enabled
      * according to whether previousUpgrades shows an authorized host.
      */
     void FrameInit() {
          setSize(400, 550);


          neededUpgrades.setColumns(0);
          // Sample text sizes the field before its real value is set. The preferred size is frozen
          // while the sample is in place, so the field keeps room for five characters.
          neededUpgrades.setText("12345");
          neededUpgrades.setFont(new Font("Helvetica",Font.PLAIN, 12));
          neededUpgrades.setPreferredSize(neededUpgrades.getPreferredSize());
          neededUpgrades.setMaximumSize(new Dimension(300,30));
          neededUpgrades.setText(Integer.toString(neededLevelCount));
          neededUpgrades.setEditable(false);

          Box authorizationBox=Box.createHorizontalBox();
          JLabel lblAuthorizationLevel = new JLabel(resources.getLabel("authorizationLevel"));
          authorizationBox.add(lblAuthorizationLevel);
          authorizationBox.add(Box.createHorizontalStrut(65));
          authorizationBox.add(neededUpgrades);
          authorizationBox.add(Box.createHorizontalGlue());


          availableUpgrades.setColumns(0);
          availableUpgrades.setText("12345");
          availableUpgrades.setFont(new Font("Helvetica",Font.PLAIN, 12));
          availableUpgrades.setPreferredSize(availableUpgrades.getPreferredSize());
          availableUpgrades.setMaximumSize(new Dimension(300,30));
          availableUpgrades.setText(Integer.toString(previousUpgrades));
          availableUpgrades.setEditable(false);

          Box availableBox=Box.createHorizontalBox();
          JLabel lblAvailableLevel = new JLabel(resources.getLabel("availableLevel"));
          availableBox.add(lblAvailableLevel);
          availableBox.add(Box.createHorizontalStrut(137));
          availableBox.add(availableUpgrades);
          availableBox.add(Box.createHorizontalGlue());

          customerIDText.setColumns(0);
          // Twenty-one sample characters reserve room for the 16-character dashed serial.
          customerIDText.setText("123456789012345678901");
          customerIDText.setFont(new Font("Helvetica",Font.PLAIN, 12));
          customerIDText.setPreferredSize(customerIDText.getPreferredSize());
          customerIDText.setMaximumSize(new Dimension(300,30));
          // Shows a pending serial if there is one. Otherwise it issues a new serial when this
          // host has no upgrades, or leaves the field blank because an authorized host needs no
          // serial.
          if (UpgradeSerialNumber.length() > 0) {
               customerIDText.setText(UpgradeSerialNumber);
          }
          else if (previousUpgrades == 0) {
               customerIDText.setText(generateUpgradeSerialNumber());
          }
          else {
               customerIDText.setText("");
          }
          customerIDText.setEditable(false);

          Box customerIDBox=Box.createHorizontalBox();
          JLabel lblUpgradeSerialNumber = new JLabel(resources.getLabel("customerID"));
          customerIDBox.add(lblUpgradeSerialNumber);
          customerIDBox.add(Box.createHorizontalStrut(18));
          customerIDBox.add(customerIDText);
          customerIDBox.add(Box.createHorizontalGlue());

          authorizationCodeText.addActionListener(this);
          authorizationCodeText.setColumns(0);
          authorizationCodeText.setText("12345678901234567890123456");
          authorizationCodeText.setFont(new Font("Helvetica",Font.PLAIN, 12));
          authorizationCodeText.setPreferredSize(authorizationCodeText.getPreferredSize());
          authorizationCodeText.setMaximumSize(new Dimension(300,30));
          // An authorized host cannot enter another code; entry is open only while the count from
          // the record is zero.
          if (previousUpgrades > 0) {
               authorizationCodeText.setText("");
               authorizationCodeText.setEditable(false);
          }
          else {
               authorizationCodeText.setText("");
               authorizationCodeText.setEditable(true);
          }

          enterBtn = new JButton(resources.getLabel("enter"));
          enterBtn.addActionListener(this);
          enterBtn.setFocusPainted(false);
          if (previousUpgrades > 0) {
               enterBtn.setEnabled(false);
          }
          else {
               enterBtn.setEnabled(true);
          }

          Box authorizationCodeBox=Box.createHorizontalBox();
          JLabel lblAuthorizationCode = new JLabel(resources.getLabel("authorizationCode"));
          authorizationCodeBox.add(lblAuthorizationCode);
          authorizationCodeBox.add(Box.createHorizontalStrut(43));
          authorizationCodeBox.add(authorizationCodeText);
          authorizationCodeBox.add(Box.createHorizontalStrut(5));
          authorizationCodeBox.add(enterBtn);
          authorizationCodeBox.add(Box.createHorizontalGlue());


          Box vMainBox = Box.createVerticalBox();


          vMainBox.add(authorizationBox);
          vMainBox.add(Box.createVerticalStrut(5));
          vMainBox.add(availableBox);
          vMainBox.add(Box.createVerticalStrut(5));
          vMainBox.add(customerIDBox);
          vMainBox.add(Box.createVerticalStrut(5));
          vMainBox.add(authorizationCodeBox);
          vMainBox.add(Box.createVerticalStrut(5));

          cancelBtn = new JButton(resources.getLabel("cancelAuth"));
          cancelBtn.addActionListener(this);
          cancelBtn.setFocusPainted(false);
          // Captured before any colour change, so later code can restore the default look.
          bkgColor = cancelBtn.getBackground();
          if (previousUpgrades > 0) {
               cancelBtn.setEnabled(false);
          }
          else {
               cancelBtn.setEnabled(true);
          }

          upgradePrintServerBtn = new JButton(resources.getLabel("upgradePrintServer"));
          upgradePrintServerBtn.addActionListener(this);
          // The print-server button is usable only when upgrades are already available;
          // prepareForUpgrade enables it after a valid code.
          if (previousUpgrades > 0) {
               upgradePrintServerBtn.setBackground(Color.green.darker());
               upgradePrintServerBtn.setEnabled(true);
          }
          else {
               upgradePrintServerBtn.setBackground(bkgColor);
               upgradePrintServerBtn.setEnabled(false);
          }
          upgradePrintServerBtn.setFocusPainted(false);
          // The action command switches between start and stop values, and actionPerformed reads
          // it to tell a start click from a stop click.
          upgradePrintServerBtn.setActionCommand("startPSUpgrade");


          upgradeSoftwareBtn = new JButton(resources.getLabel("upgradeSoftware"));
          upgradeSoftwareBtn.addActionListener(this);
          // The software upgrade needs no authorization, so this button starts enabled whatever
          // the record holds.
          upgradeSoftwareBtn.setBackground(Color.green.darker());
          upgradeSoftwareBtn.setEnabled(true);
          upgradeSoftwareBtn.setFocusPainted(false);
          upgradeSoftwareBtn.setActionCommand("startSoftwareUpgrade");

          upgradePrintOrderBtn = new JButton(resources.getLabel("printOrder"));
          upgradePrintOrderBtn.addActionListener(this);
          if (previousUpgrades > 0) {
               upgradePrintOrderBtn.setEnabled(false);
          }
          else {
               upgradePrintOrderBtn.setEnabled(true);
          }
          upgradePrintOrderBtn.setFocusPainted(false);
          upgradePrintOrderBtn.setActionCommand("startPrint");

          closeBtn = new JButton(resources.getLabel("close"));
          closeBtn.addActionListener(this);



          Box buttonPanelBox = Box.createHorizontalBox();
          buttonPanelBox.add(Box.createHorizontalStrut(20));
          buttonPanelBox.add(upgradePrintOrderBtn);
          buttonPanelBox.add(Box.createHorizontalStrut(5));
          buttonPanelBox.add(upgradeSoftwareBtn);
          buttonPanelBox.add(Box.createHorizontalStrut(5));
          buttonPanelBox.add(upgradePrintServerBtn);
          buttonPanelBox.add(Box.createHorizontalStrut(5));
          buttonPanelBox.add(cancelBtn);
          buttonPanelBox.add(Box.createHorizontalStrut(5));
          buttonPanelBox.add(closeBtn);
          buttonPanelBox.add(Box.createHorizontalGlue());



          Box vSpaceBox=Box.createVerticalBox();
          vSpaceBox.add(Box.createVerticalStrut(10));
          Box vWindowBox = Box.createVerticalBox();
          vWindowBox.setSize(400,500);

          vWindowBox.add(vMainBox);
          vWindowBox.add(Box.createVerticalGlue());
          // The table goes straight into the box rather than into its own scroll pane, so its
          // header has to be added explicitly.
          vWindowBox.add(PrinterList.getTableHeader());
          vWindowBox.add(PrinterList);

          vWindowBox.add(Box.createVerticalGlue());
          vWindowBox.add(buttonPanelBox);

          JScrollPane windowScrollPane = new JScrollPane(vWindowBox);
          getContentPane().add(windowScrollPane,"Center");


          // pack sizes the frame to its content, then setGeometry replaces that size with one
          // based on the screen, so the earlier setSize(400, 550) only matters until pack.
          pack(); // pack the inner table etc.
          setGeometry();
          setVisible(true);
     }


     /**
      * Classifies each selected, active printer whose levels show it is not yet compatible with
      * level 3 but whose level1 is at least 2, and fills both the column vectors and the row
      * vectors for it.
      */
     public void  initDataModel() {
          Vector rows = new Vector();
          try{
               // Get a list of the db printers
               Enumeration printers = pdb.getSelections(2).elements();
               // Each printer that qualifies appends exactly one value to each of the six column
               // vectors and one matching row vector, which keeps both views aligned.
               while (printers.hasMoreElements()) {

                    Vector item = new Vector();
                    PrinterTree printerNode = (PrinterTree)printers.nextElement();
                    //Only active printers below level 3 whose maximum compatibility level is 2 or more
                    if (pdb.isActive(printerNode) &&
                        !printerNode.getPrinterProperties().isCompatible(3) &&
                        printerNode.getPrinterProperties().getCompatibilityLevel1() >= 2) {

                         //add printer name to vector
                         upgradeDataModel.getVectorAt(PRINTER_COL).addElement(printerNode);

                         // The MAC check comes first, so such a printer is pre-ignored whatever
                         // its levels. It raises neededSoftwareCount, yet both phases of run skip
                         // it because its ignore flag is set.
                         if (is10BaseT(printerNode)) {
                              upgradeDataModel.getVectorAt(IGNORE_COL).addElement(set);
                              upgradeDataModel.getVectorAt(SOFTCOMP_COL).addElement("");
                              upgradeDataModel.getVectorAt(NICCOMP_COL).addElement("");
                              upgradeDataModel.getVectorAt(HARDCOMP_COL).addElement(resources.getLabel("needed"));
                              upgradeDataModel.getVectorAt(COMMENT_COL).addElement(resources.getLabel("10BaseT"));

                              item.addElement(set);
                              item.addElement(printerNode.getText());
                              item.addElement("");
                              item.addElement("");
                              item.addElement(resources.getLabel("needed"));
                              item.addElement(resources.getLabel("10BaseT"));
                              neededSoftwareCount ++;
                         }
                         else if ((printerNode.getPrinterProperties().getCompatibilityLevel0() < 3) &&
                                  (printerNode.getPrinterProperties().getCompatibilityLevel1() >= 3)) {
                              // If minCompatibilityLevel < 3 & maxCompatibilityLevel >= 3
                              // Highlight the Software column with a NEEDED entry
                              upgradeDataModel.getVectorAt(IGNORE_COL).addElement(clear);
                              // Example: levels 2 and 4 (level0 below 3, level1 at least 3) land
                              // here, and only software is needed.
                              upgradeDataModel.getVectorAt(SOFTCOMP_COL).addElement(resources.getLabel("needed"));
                              upgradeDataModel.getVectorAt(NICCOMP_COL).addElement(resources.getLabel("notNeeded"));
                              upgradeDataModel.getVectorAt(HARDCOMP_COL).addElement(resources.getLabel("notNeeded"));
                              upgradeDataModel.getVectorAt(COMMENT_COL).addElement(resources.getLabel("onlySoftware"));

                              item.addElement(clear);
                              item.addElement(printerNode.getText());
                              item.addElement(resources.getLabel("needed"));
                              item.addElement(resources.getLabel("notNeeded"));
                              item.addElement(resources.getLabel("notNeeded"));
                              item.addElement(resources.getLabel("onlySoftware"));
                              neededSoftwareCount ++;
                         }
                         else if ((printerNode.getPrinterProperties().getCompatibilityLevel1() < 3) &&
                                  (printerNode.getPrinterProperties().getCompatibilityLevel0() >= 3)) {
                              // If maxCompatibilityLevel < 3 & minCompatibilityLevel >= 3
                              // Mark the Software column as not needed
                              // Highlight the NIC column with a NEEDED entry

                              upgradeDataModel.getVectorAt(IGNORE_COL).addElement(clear);
                              // Example: level0 of 3 and level1 of 2 land here; the software is
                              // fine and only the NIC level must rise.
                              upgradeDataModel.getVectorAt(SOFTCOMP_COL).addElement(resources.getLabel("notNeeded"));
                              upgradeDataModel.getVectorAt(NICCOMP_COL).addElement(resources.getLabel("needed"));
                              upgradeDataModel.getVectorAt(HARDCOMP_COL).addElement(resources.getLabel("notNeeded"));
                              upgradeDataModel.getVectorAt(COMMENT_COL).addElement(resources.getLabel("readyUpgrade"));

                              item.addElement(clear);
                              item.addElement(printerNode.getText());
                              item.addElement(resources.getLabel("notNeeded"));
                              item.addElement(resources.getLabel("needed"));
                              item.addElement(resources.getLabel("notNeeded"));
                              item.addElement("");
                              neededLevelCount ++;
                         }
                         else {
                              // Remaining case, for example levels 2 and 2: both software and NIC
                              // upgrades are needed, so both counters rise.
                              upgradeDataModel.getVectorAt(IGNORE_COL).addElement(clear);
                              upgradeDataModel.getVectorAt(SOFTCOMP_COL).addElement(resources.getLabel("needed"));
                              upgradeDataModel.getVectorAt(NICCOMP_COL).addElement(resources.getLabel("needed"));
                              upgradeDataModel.getVectorAt(HARDCOMP_COL).addElement(resources.getLabel("notNeeded"));
                              upgradeDataModel.getVectorAt(COMMENT_COL).addElement(resources.getLabel("needSoft"));

                              item.addElement(clear);
                              item.addElement(printerNode.getText());
                              item.addElement(resources.getLabel("needed"));
                              item.addElement(resources.getLabel("needed"));
                              item.addElement(resources.getLabel("notNeeded"));
                              item.addElement(resources.getLabel("needSoft"));
                              neededSoftwareCount ++;
                              neededLevelCount ++;
                         }
                         rows.addElement(item);
                    }
               }
               // setDataVector gives DefaultTableModel its row count and fires a structure change;
               // cell values are still served from the column vectors.
               upgradeDataModel.setDataVector(rows, upgradeDataModel.getHeaders());

               // No rows, or rows that raised neither counter, leave upgradesNeeded false, and
               // init then shows only a notice.
               if (neededSoftwareCount + neededLevelCount == 0) {
                    upgradesNeeded = false;
               }
          } catch (Exception e) {
          e.printStackTrace();
          }
     }


     //Set window size to 11/16 of the screen width and half of its height, centered in the middle
     void setGeometry() {
          Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
          // Example: a 1920 by 1080 screen gives a 1320 by 540 frame placed at (300, 270).
          setSize(screenSize.width * 11/16, screenSize.height * 8/16);
          Dimension frameSize = getSize();
          setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
     }


     /**
      * Dispatches on the event source. The two upgrade buttons use their action command to act as
      * start and stop toggles.
      */
     public void actionPerformed(ActionEvent e) {

          Object obj = e.getSource();
          if (obj == upgradePrintServerBtn) {
               // Starting turns the NIC phase on, makes this a red stop button, and locks the
               // close and software buttons until run finishes and restores them.
               if (e.getActionCommand().equals("startPSUpgrade")) {
                    upgradeSoftwareOnly = false;
                    upgradePrintServerBtn.setText(resources.getLabel("stopUpgrade"));
                    upgradePrintServerBtn.setBackground(Color.red);
                    closeBtn.setEnabled(false);
                    upgradePrintServerBtn.setActionCommand("stopPSUpgrade" );
                    upgradeSoftwareBtn.setEnabled(false);
                    new Thread(this).start();
                    // Rows that will take part in the NIC phase (not ignored, software not needed)
                    // are labelled ready. Other rows whose hardware column is notNeeded have their
                    // comment cleared.
                    for (int i=0; i<upgradeDataModel.getRowCount(); i++) {
                         if (!((Boolean)upgradeDataModel.getValueAt(i, IGNORE_COL)).booleanValue() &&
                             ((String)upgradeDataModel.getValueAt(i, SOFTCOMP_COL)).equals(resources.getLabel("notNeeded"))) {
                              upgradeDataModel.setValueAt(resources.getLabel("readyUpgrade"), i, COMMENT_COL);
                         }
                         else if (((String)upgradeDataModel.getValueAt(i, HARDCOMP_COL)).equals(resources.getLabel("notNeeded"))) {
                              upgradeDataModel.setValueAt("", i, COMMENT_COL);
                         }
                    }
               }
               else {
                    // A click while the upgrade is running is a stop request. run notices it at
                    // its next printer and restores the button itself.
                    fInterrupted = true;
               }

          }

          else if (obj == upgradeSoftwareBtn) {
               if (e.getActionCommand().equals("startSoftwareUpgrade")) {
                    // Same start and stop toggle for the software-only phase; the print-server
                    // button is left as it is.
                    upgradeSoftwareOnly = true;
                    upgradeSoftwareBtn.setText(resources.getLabel("stopUpgrade"));
                    upgradeSoftwareBtn.setBackground(Color.red);
                    closeBtn.setEnabled(false);
                    upgradeSoftwareBtn.setActionCommand("stopSoftwareUpgrade" );
                    new Thread(this).start();
                    for (int i=0; i<upgradeDataModel.getRowCount(); i++) {
                         if (!((Boolean)upgradeDataModel.getValueAt(i, IGNORE_COL)).booleanValue() &&
                             ((String)upgradeDataModel.getValueAt(i, SOFTCOMP_COL)).equals(resources.getLabel("notNeeded"))) {
                              upgradeDataModel.setValueAt(resources.getLabel("readyUpgrade"), i, COMMENT_COL);
                         }
                         else if (((String)upgradeDataModel.getValueAt(i, HARDCOMP_COL)).equals(resources.getLabel("notNeeded"))) {
                              upgradeDataModel.setValueAt("", i, COMMENT_COL);
                         }
                    }
               }
               else {
                    fInterrupted = true;
               }

          }

          else if (obj == cancelBtn) {
               cancelUpgrade();

          }
          else if (obj == upgradePrintOrderBtn) {
               /* Write the serial number and needed upgrade count to a temporary order file. */
               File path       = new File(parent.ppmHome);
               String fileName = "ugsOrder.txt";

               // Writes the serial and the needed NIC upgrade count to a temporary file in
               // ppmHome. The file is deleted as soon as the PrintTextFile constructor returns.
               SaveCancelUpgrade.writeToFileSave(path, fileName, UpgradeSerialNumber, Integer.toString(neededLevelCount));
               /* Print the items used to order additional upgrades  */
               /* Use the file separator of the platform             */
               String separator = System.getProperty("file.separator");
               PrintTextFile ptf = new PrintTextFile(path+ separator +fileName);
               /* Delete the temp file here */
               File  fullFileName = new File(path + separator +fileName);
               fullFileName.delete();

          }
          else if (obj == enterBtn) {
               // A valid code raises totalUpgradesAvailable and rewrites the record inside
               // checkAuthorization; prepareForUpgrade then locks the entry controls.
               boolean results = checkAuthorization(authorizationCodeText.getText(), false);
               if (results) {
                    prepareForUpgrade();
               }
               else {
                    JOptionPane.showMessageDialog(null, "The authorization code that was entered is incorrect.\nPlease re-enter your authorization code. ", "Invalid Authorization Code", JOptionPane.WARNING_MESSAGE);
               }
          }
          else if (obj == closeBtn) {
               closeUpgrade();
          }
     }



     /**
      * Keeps prompting until a code passes checkAuthorization in cancellation mode, which writes
      * nothing, or until the user dismisses the prompt, which returns null.
      */
     private void cancelUpgrade() {
          String fileLocation = "/home/confirmNum.txt";
          boolean cancelDone = false;
          boolean cancelStopped = false;
          while (!cancelStopped && !cancelDone) {
               String answer = JOptionPane.showInputDialog(null, "You have chosen to cancel the upgrade.\nOnce this is done you cannot reuse this Authorization code\nto upgrade your printers.\n\nPlease enter your Authorization code", "Cancel Upgrade", JOptionPane.PLAIN_MESSAGE);
               if (answer != null) {
                    boolean results = checkAuthorization(answer, true);
                    if (results) {
                         customerIDText.setText("");
                         authorizationCodeText.setText("");
                         // The confirmation code is built from the decoded serial value.
                         // UpgradeSerialNumber still holds the serial here, because only the text
                         // fields were cleared.
                         long decodedVal=DecodeUpgradeSerialNumber(UpgradeSerialNumber);
                         int cancelKey = (int)(decodedVal&0x00000000FFFF);
                         int cancelCRCHost = (int)(((decodedVal >> 16) & ~0L));
                         String confirmationCode = MakeConfirmationCode(decodedVal);
                         // Clearing the record removes the serial and any count, so the next init
                         // treats this host as new.
                         RawPpmCodec.clear(parent.ppmHome + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator") + "ptrupg.jpeg");
                         cancelBtn.setEnabled(false);
                         customerIDText.setText("");
                         authorizationCodeText.setText("");
                         authorizationCodeText.setEditable(false);
                         enterBtn.setEnabled(false);
                         upgradePrintOrderBtn.setEnabled(false);
                         upgradeSoftwareBtn.setBackground(bkgColor);
                         upgradeSoftwareBtn.setEnabled(false);
                         File upgradeFile = new File(SavedUpgradeFile);
                         upgradeFile.delete();
                         JOptionPane.showMessageDialog(null, "Your Cancellation Code will be saved in a file.\nA file location dialog box will appear asking\nfor a directory location and filename to store\n your Cancellation Code in.\n\nPlease press OK to continue.", "Save Cancellation Code", JOptionPane.INFORMATION_MESSAGE);
                         // SaveCancelUpgrade decides where the serial and confirmation code are
                         // stored and returns that path for the message below.
                         String filePath = SaveCancelUpgrade.CancelUpgrade(UpgradeSerialNumber, confirmationCode);
                         String separator = System.getProperty("file.separator");
                         JOptionPane.showMessageDialog(null, "This is your confirmation code.\n\nConfirmation Code = " + confirmationCode + "\n\n You must give this number to your distributor in order for you to receive your refund.\nFor your convenience this information has been saved in a file located at\n\n" + filePath, "Confirmation Code", JOptionPane.INFORMATION_MESSAGE);
                         cancelDone = true;
                    }
                    else {
                         JOptionPane.showMessageDialog(null, "The authorization code that was entered is incorrect.\nPlease re-enter your authorization code. ", "Invalid Authorization Code", JOptionPane.WARNING_MESSAGE);
                    }
               }
               else {
                    cancelStopped = true;
               }
          }
     }





     /**
      * Turns a decoded serial value into a 20-character code. It uses twelve base-32 characters
      * from the value and four random ones, shuffles them into dash-separated groups, and appends
      * a check character.
      */
     String MakeConfirmationCode(long val) {

          byte[] bytes = new byte[17];
          long sum = 0;
          for (int i=15; i>=4; i--) {
               // Fills positions 15 down to 4 from the lowest five bits upward, so position 15
               // carries bits 0 to 4 and position 4 carries bits 55 to 59. Example: a digit of 10
               // gives 0x3A, which the next line lifts by 7 to 'A'; digits 10 to 31 become 'A' to
               // 'V'.
               bytes[i] = (byte)((val & 0x1F)+0x30);                       //take lower 5 bits and add 0x30 for char (ASCII) value 0-9
               if (bytes[i] > 0x39) bytes[i] += 0x07;                  //if char (ASCII) greater 9, add 0x07 for char (ASCII) value A-Z
               val >>= 5;
          }
          // Positions 0 to 3 are random, so the same serial yields a different confirmation code
          // on each call.
          Random rand = new Random();
          for (int i=0; i<4; i++) {
               bytes[i] = (byte)((rand.nextInt() & 0x1f)+0x30);
               if (bytes[i] > 0x39) bytes[i] += 0x07;
          }
          // Replaces the look-alike characters '0', '1', 'I' and 'O' with 'W', 'X', 'Y' and 'Z'.
          // Byte 16 is never filled and is left out of the substrings below.
          for (int i=0; i<0x10; i++) {
               if (bytes[i] == 0x30) bytes[i] = 0x57;
               else if (bytes[i] == 0x31) bytes[i] = 0x58;
               else if (bytes[i] == 0x49) bytes[i] = 0x59;
               else if (bytes[i] == 0x4F) bytes[i] = 0x5A;
          }

          String encoded = new String(bytes);
          // Shuffles into four dash-separated groups of four: positions 1, 14, 15, 2, then 6, 7,
          // 3, 4, then 5, 12, 13, 0, then 8 to 11, giving 19 characters.
          encoded = encoded.substring(1, 2) + encoded.substring(14, 15) + encoded.substring(15, 16) + encoded.substring(2, 3)
               + '-'
               + encoded.substring(6, 8) + encoded.substring(3, 4) + encoded.substring(4, 5)
               +'-'
               + encoded.substring(5, 6) + encoded.substring(12, 14) + encoded.substring(0, 1)
               + '-'
               + encoded.substring(8, 12);
          byte[] finalBytes = new byte[20];
          byte[] tempBytes = new byte[19];
          tempBytes = encoded.getBytes();
          for (int i=0; i<tempBytes.length; i++) {
               finalBytes[i] = tempBytes[i];
          }
          sum=0;
          // The check character is the sum of the 19 character codes, dashes included, modulo 32,
          // encoded like the other digits. Example: a sum of 1250 gives 1250 % 32 = 2, so the
          // character is '2'.
          for (int i=0; i<0x13; i++) sum += finalBytes[i];
          byte checkDigit = (byte)(sum % 32);
          finalBytes[19] = checkDigit;
          finalBytes[19] += 0x30;
          if (finalBytes[19] > 0x39) finalBytes[19] += 0x07;
          if (finalBytes[19] == 0x30) finalBytes[19] = 0x57;
          else if (finalBytes[19] == 0x31) finalBytes[19] = 0x58;
          else if (finalBytes[19] == 0x49) finalBytes[19] = 0x59;
          else if (finalBytes[19] == 0x4F) finalBytes[19] = 0x5A;

          String confirmation = new String(finalBytes);
          return confirmation;
     }


     private boolean is10BaseT(PrinterTree printer) {
          // Plain text prefix match on the MAC string, so it matches only when getMACAddress uses
          // the same colon-separated two-digit form.
          return printer.getPrinterProperties().getMACAddress().startsWith("00:80:72:03");
     }



     /**
      * Runs after a valid authorization code. The code and serial are now used up, so entry,
      * cancel and ordering are locked and only the print-server upgrade is offered.
      */
     private void prepareForUpgrade() {
          cancelBtn.setEnabled(false);
          upgradePrintOrderBtn.setEnabled(false);
          upgradePrintServerBtn.setBackground(Color.green.darker());
          upgradePrintServerBtn.setEnabled(true);
          customerIDText.setText("");
          authorizationCodeText.setText("");
          authorizationCodeText.setEditable(false);
          enterBtn.setEnabled(false);
     }


     /**
      * Derives a serial from the host name and the clock, stores it in the record with a zero
      * count and returns it in dashed form.
      */
     private String generateUpgradeSerialNumber() {
          String hostName = "";
          long val = 0;
          // If the local host cannot be resolved, the name stays empty and the CRC of no bytes is
          // used.
          try {
               InetAddress iNet = InetAddress.getLocalHost();
               hostName = iNet.getHostName();
          } catch (IOException e) {
          }
          byte[] hostBytes = hostName.getBytes();
          hostLong = 0;


          CRC32 crc;
          crc = new CRC32();
          crc.update(hostBytes);
          hostLong = crc.getValue();

          Date today = new java.util.Date();
          long todayTime =  today.getTime();
          long msTime = todayTime & 0x000000000000FFFF;

          // A CRC32 value fits in 32 bits, so shifting it left by 16 and adding the low 16 bits of
          // the current millisecond time gives a value below 2^48. Example: hostLong 0x1234 and a
          // time ending in 0xABCD give 0x1234ABCD.
          val  = (hostLong << 16) + (msTime & 0x000000000000FFFF);

          /* this could be a negative number */
          val = Math.abs(val);



          String serialNumber = makeUpgradeSerialNumber(val);
          /* Store the new serial number in the lib directory */
          UpgradeSerialNumber = serialNumber;
          // An empty host field makes Pad write eight '0' characters, then the 16-character
          // serial, then a count field of 00000.
          byte[] upgradeSN = Pad("", serialNumber, "0");
					
          RawPpmCodec.writeBytes(parent.ppmHome + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator") + "ptrupg.jpeg", upgradeSN);
          JarAccess.createUpgradeDecoys();
          return serialNumber;
     }




     /**
      * Encodes the low 60 bits of val as twelve base-32 characters, most significant first, adds a
      * check character and groups them 3-4-4-2 with dashes, for example ABC-DEFG-HIJK-LM, 16
      * characters in all.
      */
     static String makeUpgradeSerialNumber(long val) {

          byte[] bytes = new byte[13];
          long sum = 0;

          for (int i=11; i>=0; i--) {
               bytes[i] = (byte)((val & 0x1F)+0x30);                   //take lower 5 bits and add 0x30 for char (ASCII) value 0-9
               if (bytes[i] > 0x39) bytes[i] += 0x07;                  //if char (ASCII) greater 9, add 0x07 for char (ASCII) value A-Z
               val >>= 5;
          }
          sum=0;
          // The check is the sum of the twelve character codes modulo 32, taken before the
          // look-alike swap; DecodeUpgradeSerialNumber undoes the swap before recomputing it.
          // Example: codes summing to 700 give 28, encoded as 0x4C plus 7, the character 'S'.
          for (int i=0; i<0xC; i++) sum += bytes[i];
          byte checkDigit = (byte)(sum % 32);
          bytes[12] = checkDigit;
          bytes[12] += 0x30;
          if (bytes[12] > 0x39) bytes[12] += 0x07;
          for (int i=0; i<13; i++) {
               if (bytes[i] == 0x30) bytes[i] = 0x57;
               else if (bytes[i] == 0x31) bytes[i] = 0x58;
               else if (bytes[i] == 0x49) bytes[i] = 0x59;
               else if (bytes[i] == 0x4F) bytes[i] = 0x5A;
          }

          String serial = new String(bytes);

          serial = serial.substring(0, 3) + '-' +
               serial.substring(3, 7) + '-' +
               serial.substring(7, 11) + '-' +
               serial.substring(11, 13);
          return serial;
     }


     /**
      * Validates an entered code against the stored serial: its check character, and the host CRC
      * and key it carries, must all match. With cancellation false a match also adds the code's
      * upgrade count to the total and rewrites the record; with true nothing is written. Any
      * runtime error from a short or malformed code yields false.
      */
     private boolean checkAuthorization(String entered, boolean cancellation) {
          long val = 0;
          long sum =0;
          boolean authorizationOK = false;

          try {
               /* ************************************************************* */
               /* An exception will occur here when the Authorization # is      */
               /* blank or too short. So surround w/ try/catch block.           */
               /* ************************************************************* */
               byte[] checkBytes = entered.getBytes();
               sum=0;
               // The check covers every character except the last and is computed over the raw
               // entered text, look-alike letters included.
               for (int i=0; i<checkBytes.length-1; i++)
                    sum += checkBytes[i];
               byte computedCheckDigit = (byte)(sum % 32);
               byte realCheckDigit = checkBytes[checkBytes.length-1];
               if (realCheckDigit == 0x57) realCheckDigit = 0x30;
               else if (realCheckDigit == 0x58) realCheckDigit = 0x31;
               else if (realCheckDigit == 0x59) realCheckDigit = 0x49;
               else if (realCheckDigit == 0x5A) realCheckDigit = 0x4F;
               // Undoes the look-alike swap and the character offset on the last character to get
               // its value from 0 to 31.
               realCheckDigit -= 0x30;
               if (realCheckDigit > 0x9) realCheckDigit -= 0x7;
               if (realCheckDigit - computedCheckDigit == 0) {
                    // Picks 17 characters from fixed positions, so the code must be at least 22
                    // characters long. The first twelve rebuild the serial value and the next four
                    // carry the upgrade count.
                    String realStr = entered.substring(13,15) +
                         entered.substring(7,10) +
                         entered.substring(17,19) +
                         entered.substring(2,3) +
                         entered.substring(19,21) +
                         entered.substring(5,7) +
                         entered.substring(16,17) +
                         entered.substring(3,4) +
                         entered.substring(12,13) +
                         entered.substring(1,2) +
                         entered.substring(21,22);

                    byte[] bytes = realStr.getBytes();
                    // The swap is undone for the first 16 characters; the seventeenth is never
                    // read afterwards.
                    for (int i=0; i<bytes.length-1; i++) {
                         if (bytes[i] == 0x57) bytes[i] = 0x30;
                         else if (bytes[i] == 0x58) bytes[i] = 0x31;
                         else if (bytes[i] == 0x59) bytes[i] = 0x49;
                         else if (bytes[i] == 0x5A) bytes[i] = 0x4F;
                    }
                    // Twelve base-32 digits of five bits each rebuild the same 60-bit value that
                    // the serial encodes.
                    for (int i=0; i<bytes.length-5; i++) {
                         bytes[i] -= 0x30;                               //convert digit chars to 0-9
                         if (bytes[i] > 0x9) bytes[i] -= 0x7;    //convert letter chars to 10 and up
                         val <<= 5;
                         val += bytes[i];
                    }
                    // The low 16 bits are the time key and the bits above them are the host CRC;
                    // both must equal those decoded from UpgradeSerialNumber. An empty stored
                    // serial makes the decode throw, and the catch turns that into false.
                    int extractedKey = (int)(val&0x00000000FFFF);
                    int extractedCRCHost = (int)(((val >> 16) & ~0L));

                    long storedVal=DecodeUpgradeSerialNumber(UpgradeSerialNumber);
                    int custKey = (int)(storedVal&0x00000000FFFF);
                    int custCRCHost = (int)(((storedVal >> 16) & ~0L));

                    if ((extractedCRCHost == custCRCHost) && (extractedKey == custKey)) {
                         // hostLong is taken from the serial, so the record rewritten below
                         // carries the CRC of the host that issued it.
                         hostLong = (storedVal >> 16) & ~0L;
                         authorizationOK = true;
                    }

                    if (!cancellation && authorizationOK) {
                         val = 0;
                         // Four more digits give up to 20 bits, and the low 16 are the new upgrade
                         // count. Example: digits 0, 0, 0, 5 give 5, so with previousUpgrades of 2
                         // the total becomes 7.
                         for (int i=bytes.length-5; i<bytes.length-1; i++) {
                              bytes[i] -= 0x30;                       //convert digit chars to 0-9
                              if (bytes[i] > 0x9) bytes[i] -= 0x7;    //convert letter chars to 10 and up
                              val <<= 5;
                              val += bytes[i];
                         }
                         int newUpgrades  = (int)(val&0x000000000FFFF);
                         totalUpgradesAvailable = previousUpgrades + newUpgrades;
                         // The record keeps the host CRC in hex, a blank serial field and the new
                         // count, which is the layout init reads as an authorized host.
                         byte[] upgArray = Pad(Long.toHexString(hostLong), "                ", Integer.toString(totalUpgradesAvailable));
                         RawPpmCodec.writeBytes(parent.ppmHome + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator") + "ptrupg.jpeg", upgArray);
                         JarAccess.createUpgradeDecoys();
                         availableUpgrades.setText(Integer.toString(totalUpgradesAvailable));
                         authorizationOK = true;
                    }
               }
          }
          catch (RuntimeException e) {
          }
          return authorizationOK;
     }


     /**
      * Reads an older code format. It takes 15 characters from a code of at least 20, computes the
      * check over the low five bits of each character code, reads twelve value digits and keeps
      * only the low 8 bits of a two-digit count. Otherwise it follows checkAuthorization,
      * including the record rewrite.
      */
     private boolean oldcheckAuthorization(String entered, boolean cancellation) {

          long val = 0;
          long sum =0;
          boolean authorizationOK = false;

          /* Check the entered Authorization # against the upgrade serial number. */
          try{
               String realStr = entered.substring(12,14) +
                    entered.substring(6,9) +
                    entered.substring(1,3) +
                    entered.substring(0,1) +
                    entered.substring(17,19) +
                    entered.substring(4,6) +
                    entered.substring(15,16) +
                    entered.substring(11,12) +
                    entered.substring(19,20);

               realStr = realStr.toUpperCase();
               byte[] bytes = realStr.getBytes();
               bytes[bytes.length-1] -= 0x30;
               if (bytes[bytes.length-1] > 0x9) bytes[bytes.length-1] -= 0x7;
               // Example: '7' (0x37) contributes its low five bits, 0x17 = 23; the check is the
               // sum of 14 such values modulo 32.
               for (int i=0; i<bytes.length-1; i++) sum += (bytes[i] & 0x1F);
               byte checkDigit = (byte)(sum % 32);
               if (bytes[bytes.length-1] - checkDigit == 0) {

                    for (int i=0; i<bytes.length-3; i++) {
                         bytes[i] -= 0x30;                               //convert digit chars to 0-9
                         if (bytes[i] > 0x9) bytes[i] -= 0x7;    //convert letter chars to 10 and up
                         val <<= 5;
                         val += bytes[i];
                    }

                    int extractedKey = (int)(val&0x0000FFFF);
                    int extractedCRCHost = (int)(((val >> 16) & ~0L));

                    long storedVal=DecodeUpgradeSerialNumber(UpgradeSerialNumber);
                    int custKey = (int)(storedVal&0x0000FFFF);
                    int custCRCHost = (int)(((storedVal >> 16) & ~0L));

                    if ((extractedCRCHost == custCRCHost) && (extractedKey == custKey)) {
                         hostLong = (storedVal >> 16) & ~0L;
                         authorizationOK = true;
                    }

                    if (!cancellation) {
                         if (authorizationOK) {
                              val = 0;

                              for (int i=bytes.length-3; i<bytes.length-1; i++) {
                                   bytes[i] -= 0x30;                       //convert digit chars to 0-9
                                   if (bytes[i] > 0x9) bytes[i] -= 0x7;    //convert letter chars to 10 and up
                                   val <<= 5;
                                   val += bytes[i];
                              }
                              int newUpgrades  = (int)(val&0xFF);
                              totalUpgradesAvailable = previousUpgrades + newUpgrades;
                              byte[] upgArray = Pad(Long.toHexString(hostLong), "                ", Integer.toString(totalUpgradesAvailable));
                              RawPpmCodec.writeBytes(parent.ppmHome + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator") + "ptrupg.jpeg", upgArray);
                              JarAccess.createUpgradeDecoys();
                              availableUpgrades.setText(Integer.toString(totalUpgradesAvailable));
                              authorizationOK = true;
                         }
                    }
               }
          }
          catch (RuntimeException e) {
          }
          return authorizationOK;
     }


     /**
      * Reverses makeUpgradeSerialNumber: drops the dashes at positions 3, 8 and 13, undoes the
      * look-alike swap, verifies the check character and rebuilds the 60-bit value. A bad check
      * returns 0. The serial must be at least 16 characters long or substring throws.
      */
     long DecodeUpgradeSerialNumber(String serialNumber) {

          long val = 0;
          long sum = 0;

          String realStr = serialNumber.substring(0, 3) +
               serialNumber.substring(4, 8) +
               serialNumber.substring(9, 13) +
               serialNumber.substring(14, 16);

          realStr = realStr.toUpperCase();
          byte[] bytes = realStr.getBytes();
          for (int i=0; i<0xD; i++) {
               if (bytes[i] == 0x57) bytes[i] = 0x30;
               else if (bytes[i] == 0x58) bytes[i] = 0x31;
               else if (bytes[i] == 0x59) bytes[i] = 0x49;
               else if (bytes[i] == 0x5A) bytes[i] = 0x4F;
          }
          sum=0;
          for (int i=0; i<0xC; i++) sum += bytes[i];
          byte checkDigit = (byte)(sum % 32);
          bytes[bytes.length-1] -= 0x30;
          if (bytes[bytes.length-1] > 0x9) bytes[bytes.length-1] -= 0x7;
          if (bytes[bytes.length-1] - checkDigit == 0) {
               // Only the twelve value digits are folded in; the check character was already
               // converted in place above and is left out.
               for (int i=0; i<bytes.length-1; i++) {
                    bytes[i] -= 0x30;                               //convert digit chars to 0-9
                    if (bytes[i] > 0x9) bytes[i] -= 0x7;    //convert letter chars to 10 and up
                    val <<= 5;
                    val += bytes[i];
               }
          }
          else val = 0;
          return val;
     }



     /**
      * Compares the record's hex flag with the CRC32 of this host's name, and leaves that CRC in
      * hostLong for later record writes. A flag that is not hex makes parseLong throw
      * NumberFormatException.
      */
     private boolean isValid(String flag) {
          String hostName = "";
          boolean validFlag = false;

          try {
               InetAddress iNet = InetAddress.getLocalHost();
               hostName = iNet.getHostName();
          } catch (IOException e) {
          }
          hostLong = 0l;
          byte[] hostBytes = hostName.getBytes();
          CRC32 crc;
          crc = new CRC32();

          crc.update(hostBytes);
          hostLong = crc.getValue();

          /* If this matches, the contents of ptrupg.jpeg belong to this host */
          if (hostLong == (Long.parseLong(flag, 16))) validFlag = true;
          return validFlag;
     }



     /**
      * Worker started by actionPerformed on its own thread. When software is needed, it first
      * collects each eligible printer's program file from the CD, hands them to UpdatePrinterFrame
      * and then reads status again. Unless upgradeSoftwareOnly is set, it then raises NIC levels
      * one printer at a time. It ends by saving or clearing the upgrade count and restoring the
      * buttons.
      */
     public void run() {


          fRunning = true;
          String CDPath = null;
          Printer printer = null;
          String name = null;
          boolean programFilesFound = false;
          Vector ptArgs = new Vector();
          currentRow = 0;
          if (neededSoftwareCount > 0) {
               Enumeration printers = upgradeDataModel.getPrinterNodes().elements();
               // The enumeration and currentRow advance together on every path, so row numbers in
               // the model stay matched to the printer nodes.
               while (printers.hasMoreElements() && !fInterrupted) {
                    if (((Boolean)upgradeDataModel.getValueAt(currentRow, IGNORE_COL)).booleanValue()) {
                         PrinterTree printerNode = (PrinterTree) printers.nextElement();
                         PrinterList.setRowSelectionInterval(currentRow, currentRow);
                         currentRow++;
                    }
                    else {
                         PrinterTree printerNode = (PrinterTree) printers.nextElement();
                         PrinterList.setRowSelectionInterval(currentRow, currentRow);
                         if (((String)upgradeDataModel.getValueAt(currentRow, SOFTCOMP_COL)).equals(resources.getLabel("needed"))
                                || ((String)upgradeDataModel.getValueAt(currentRow, SOFTCOMP_COL)).equals(resources.getLabel("buildUnknown"))) {
                              // The CD path is asked for once and reused. It is reset to null when
                              // no program file matches a build, so the next printer asks for it
                              // again.
                              if (CDPath == null) {
                                   CDPath = UpdatePrinterFrame.getCdPath(this);
                              }
                              if (CDPath != null) {
                                   typeofemulation = new TypeOfEmulation();
                                   typeofemulation.init(CDPath);
                                   name = printerNode.getPrinterProperties().getName();
                                   printer = pdb.attachPrinter(name);
                                   if (printer != null) {
                                        buildInfo = typeofemulation.GetTypeOfEmulation(printer);
                                        if (buildInfo != null) {
                                             // Each job is a pair: the printer node and a new node
                                             // set to type 3 whose text is the program file name,
                                             // collected in ptArgs for UpdatePrinterFrame.init.
                                             String prgFile = UpdatePrinterFrame.getCdFilenameFromPrinterType(CDPath, buildInfo);
                                             if (prgFile != null) {
                                                  PrinterTree[] ptArray = new PrinterTree[2];
                                                  ptArray[0] = printerNode;
                                                  ptArray[1] = new PrinterTree();
                                                  ptArray[1].setType(3);
                                                  ptArray[1].setText(prgFile);
                                                  ptArgs.addElement(ptArray);
                                             }
                                             else {
                                                  // buildUnknown keeps the row eligible, because the
                                                  // condition above accepts it, so a later software
                                                  // run retries the printer.
                                                  upgradeDataModel.setValueAt(resources.getLabel("buildUnknown"), currentRow, SOFTCOMP_COL);
                                                  upgradeDataModel.setValueAt("", currentRow, COMMENT_COL);
                                                  CDPath = null;
                                             }
                                        }
                                        else {
                                             upgradeDataModel.setValueAt(resources.getLabel("buildUnknown"), currentRow, SOFTCOMP_COL);
                                             upgradeDataModel.setValueAt("", currentRow, COMMENT_COL);
                                        }
                                   }
                                   else {
                                        upgradeDataModel.setValueAt(resources.getLabel("noConnect"), currentRow, COMMENT_COL);
                                   }

                              }
                              else {
                                   // Without a CD the whole software pass stops; the jobs
                                   // collected so far are still sent below.
                                   JOptionPane.showMessageDialog(null, "The CD containing the printer software was not found.\n\nThe software upgrade program will exit.", "CD Not Found", JOptionPane.ERROR_MESSAGE);
                                   break;
                              }
                         }
                         currentRow++;
                    }
               }
               if (ptArgs.size() > 0) {
                    JOptionPane.showMessageDialog(null, "The Upgrade Wizard is gathering information about your printer. \n\nThis may take a few moments to complete.\nPlease press the OK button to continue.", "Please Wait", JOptionPane.INFORMATION_MESSAGE);
                    try {
                         // getLeaseTime is multiplied by 1000 because sleep takes milliseconds;
                         // for example 30 gives a pause of 30,000 ms.
                         Thread.sleep(parent.getLeaseTime()*1000); // wait for the printer lease time
                    }
                    catch (InterruptedException inte) {};

                    UpdatePrinterFrame fileDownloader = new UpdatePrinterFrame(this);
                    if (fileDownloader.init(pdb, ptArgs)) {
                         fileDownloader.setVisible(true);
                         UpgradeFrame.this.setVisible(false);
                         // Polls every 100 ms, blocking this worker thread until the downloader
                         // window is no longer showing; the wizard stays hidden meanwhile.
                         while (fileDownloader.isShowing()) {
                              // Check periodically to see if the UpdatePrinterFrame has been closed
                              try {
                                   Thread.sleep(100);
                              }
                              catch (InterruptedException inte) {};
                         }
                         UpgradeFrame.this.setVisible(true);

                         //ensure printer icons have the right status file
                         JOptionPane.showMessageDialog(null, "The Upgrade Wizard is about to check the software levels of your printers. \n\nThis may take a few moments to complete.\nPlease press the OK button to continue.", "Printer Status Needs Updating", JOptionPane.INFORMATION_MESSAGE);
                         parent.setWait(true);
                         Vector addresses = new Vector();
                         Enumeration addressPrinters = upgradeDataModel.getPrinterNodes().elements();
                         while (addressPrinters.hasMoreElements()) {
                              PrinterTree printerNode = (PrinterTree) addressPrinters.nextElement();
                              String ipAddr = printerNode.getPrinterProperties().getIpAddress();
                              addresses.addElement(ipAddr);
                         }
                         // Refreshes status for every row's address, not just the updated ones, so
                         // the recount below sees fresh levels for every printer.
                         parent.snmpPollerDaemon.updateStatus(addresses, 30000);
                         parent.setWait(false);

                         // The counters are rebuilt from scratch by walking the rows in order, so
                         // currentRow matches each node. Inactive and MAC-matched printers count
                         // toward neither counter.
                         neededSoftwareCount = 0;
                         neededLevelCount = 0;
                         currentRow = 0;
                         Enumeration statusPrinters = upgradeDataModel.getPrinterNodes().elements();
                         while (statusPrinters.hasMoreElements()) {
                              PrinterTree printerNode = (PrinterTree) statusPrinters.nextElement();
                              if (pdb.isActive(printerNode) && !is10BaseT(printerNode)) {
                                   if ((printerNode.getPrinterProperties().getCompatibilityLevel0() < 3) &&
                                       (printerNode.getPrinterProperties().getCompatibilityLevel1() >= 3)) {
                                        // If minCompatibilityLevel < 3 & maxCompatibilityLevel >= 3
                                        // the software still needs upgrading.
                                        neededSoftwareCount ++;
                                   }
                                   else if ((printerNode.getPrinterProperties().getCompatibilityLevel1() < 3) &&
                                            (printerNode.getPrinterProperties().getCompatibilityLevel0() >= 3)) {
                                        // If maxCompatibilityLevel < 3 & minCompatibilityLevel >= 3
                                        // Mark the Software column as not needed
                                        // and the printer as ready for the NIC upgrade
                                        upgradeDataModel.setValueAt(resources.getLabel("notNeeded"), currentRow, SOFTCOMP_COL);
                                        upgradeDataModel.setValueAt(resources.getLabel("readyUpgrade"), currentRow, COMMENT_COL);
                                        neededLevelCount ++;
                                   }
                                   else if ((printerNode.getPrinterProperties().getCompatibilityLevel1() >= 3) &&
                                            (printerNode.getPrinterProperties().getCompatibilityLevel0() >= 3)) {
                                        // Both levels are 3 or higher: nothing left to upgrade
                                        upgradeDataModel.setValueAt(set, currentRow, IGNORE_COL);
                                        upgradeDataModel.setValueAt(resources.getLabel("notNeeded"), currentRow, SOFTCOMP_COL);
                                        upgradeDataModel.setValueAt(resources.getLabel("notNeeded"), currentRow, NICCOMP_COL);
                                        upgradeDataModel.setValueAt(resources.getLabel("upgradedone"), currentRow, COMMENT_COL);
                                   }
                                   else {
                                        neededSoftwareCount ++;
                                        neededLevelCount ++;
                                   }
                              }
                              currentRow++;
                         }
                         // Shows the recounted NIC total; neededSoftwareCount is kept only for the
                         // next run.
                         neededUpgrades.setText(Integer.toString(neededLevelCount));
                    }
                    else {
                         // If the downloader cannot start, its window is disposed and the counts
                         // are left as they were.
                         fileDownloader.dispose();
                    }
               }
          }
          // The NIC phase runs only when started from the print-server button.
          if (!upgradeSoftwareOnly) {
               currentRow = 0;
               Enumeration printers = upgradeDataModel.getPrinterNodes().elements();
               while (printers.hasMoreElements()) {

                    // Checked before each printer: once the count runs out, the button is disabled
                    // and the pass stops, even if rows remain.
                    if (totalUpgradesAvailable == 0) {
                         upgradePrintServerBtn.setEnabled(false);
                         break;
                    }
                    if (fInterrupted) {
                         break;
                    }

                    // A row takes part when it is not ignored and its NIC column holds anything
                    // other than notNeeded. Both branches consume one node and advance currentRow.
                    if (!((Boolean)upgradeDataModel.getValueAt(currentRow, this.IGNORE_COL)).booleanValue() &&
                        !((String)upgradeDataModel.getValueAt(currentRow, NICCOMP_COL)).equals(resources.getLabel("notNeeded"))) {

                         PrinterTree printerNode = (PrinterTree) printers.nextElement();
                         PrinterList.setRowSelectionInterval(currentRow, currentRow);
                         // Try to upgrade this printer.
                         upgradeDataModel.setValueAt(resources.getLabel("connecting"), currentRow, COMMENT_COL);
                         /* Name is used to get the Printer object to connect to */
                         name = printerNode.getPrinterProperties().getName();

                         printer = pdb.attachPrinter(name);
                         if (printer != null) {
                              DefaultPrinterObserver printerObserver = new DefaultPrinterObserver(printer);
                              if (printerObserver.waitUntilConnected()) {

                                   if (supportsAutoUpgrade(printer)) {
                                        // Sets the compatibility levels, then reads the NICCOMP
                                        // attribute again so the check below sees the printer's
                                        // current level.
                                        printer.setCompatibilityLevels(3,0);
                                        printer.checkPrinterAttribute("NICCOMP", true);

                                        // Only a confirmed level of 3 or more spends an upgrade.
                                        // Both counters drop by one, and the row is marked ignored
                                        // so later passes skip it.
                                        if (printer.getPrinterProperties().getCompatibilityLevel1() >= 3) {
                                             neededUpgrades.setText(Integer.toString(--neededLevelCount));
                                             availableUpgrades.setText(Integer.toString(--totalUpgradesAvailable));
                                             upgradeDataModel.setValueAt(set, currentRow, IGNORE_COL);
                                             upgradeDataModel.setValueAt(resources.getLabel("notNeeded"), currentRow, NICCOMP_COL);
                                             upgradeDataModel.setValueAt(resources.getLabel("upgradedone"), currentRow, COMMENT_COL);
                                        }
                                        else {
                                             upgradeDataModel.setValueAt(resources.getLabel("upgradefailed"), currentRow, COMMENT_COL);
                                        }
                                        printerObserver.disconnect();
                                   }
                                   else {
                                        upgradeDataModel.setValueAt(resources.getLabel("noSupport"), currentRow, COMMENT_COL);
                                        printerObserver.disconnect();
                                   }
                              }
                              else {
                                   upgradeDataModel.setValueAt(resources.getLabel("noConnect"), currentRow, COMMENT_COL);
                              }
                         }
                         else {
                              upgradeDataModel.setValueAt(resources.getLabel("noConnect"), currentRow, COMMENT_COL);
                         }
                         currentRow++;
                    }
                    else {
                         PrinterTree printerNode = (PrinterTree)printers.nextElement();
                         PrinterList.setRowSelectionInterval(currentRow, currentRow);
                         currentRow++;
                    }
               }
          }
          if (fInterrupted) {
               // currentRow has already moved past the last row handled, so stepping back one
               // marks that row; Math.max keeps it at 0 when the stop came before any row.
               upgradeDataModel.setValueAt(resources.getLabel("upgradeEnd"), Math.max(--currentRow, 0), COMMENT_COL);
               fInterrupted = false;
          }

          // A remaining count is written back with the current hostLong. When none remains after a
          // NIC pass, the record is cleared, so the next init starts a new serial.
          if (totalUpgradesAvailable > 0) {
               byte[] upgArray = Pad(Long.toHexString(hostLong), "                ", Integer.toString(totalUpgradesAvailable));
               RawPpmCodec.writeBytes(parent.ppmHome + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator") + "ptrupg.jpeg", upgArray);
               JarAccess.createUpgradeDecoys();
               if (!upgradeSoftwareOnly) {
                    upgradePrintServerBtn.setBackground(Color.green.darker());
                    upgradePrintServerBtn.setActionCommand("startPSUpgrade");
                    upgradePrintServerBtn.setText(resources.getLabel("upgradePrintServer"));
               }
          }
          else if (!upgradeSoftwareOnly) {
               RawPpmCodec.clear(parent.ppmHome + System.getProperty("file.separator") + "lib" + System.getProperty("file.separator") + "ptrupg.jpeg");
               JarAccess.createUpgradeDecoys();
               upgradePrintServerBtn.setBackground(bkgColor);
               upgradePrintServerBtn.setText(resources.getLabel("upgradePrintServer"));
               upgradePrintServerBtn.setEnabled(false);
          }
          if (!upgradeSoftwareOnly) {
               // After a NIC pass the software button, locked when that pass started, is enabled
               // again.
               upgradeSoftwareBtn.setEnabled(true);
          }
          upgradeSoftwareBtn.setBackground(Color.green.darker());
          upgradeSoftwareBtn.setActionCommand("startSoftwareUpgrade" );
          upgradeSoftwareBtn.setText(resources.getLabel("upgradeSoftware"));
          closeBtn.setEnabled(true);
          // Cleared last, so closeUpgrade treats the worker as running until the buttons are
          // restored.
          fRunning = false;
     }


     //provided that the printer has the right NIC software to support upgrade
     public boolean supportsAutoUpgrade(Printer printer) {

          // True only when the printer reports the NICCOMP attribute and grants full access.
          // Missing access also writes the security comment into currentRow, so callers must point
          // currentRow at this printer's row first.
          boolean supports = false;
          //check if printer supports NICCOMP tag
          if (printer.checkPrinterAttribute("NICCOMP", true)) {

               if (printer.haveFullAccess()) {
                    supports = true;
               }
               else {
                    // No full access to the printer
                    upgradeDataModel.setValueAt(resources.getLabel("security"), currentRow, COMMENT_COL);
               }
          }

          return supports;
     }



     /**
      * Builds the 29-byte record: the host hex right-aligned in bytes 0 to 7 over '0' fill, the
      * first 16 bytes of upgradeSN in bytes 8 to 23, and the count right-aligned in bytes 24 to 28
      * over '0' fill. Example: host "abc" and count "7" give 00000abc, the serial field, then
      * 00007. upgradeSN needs at least 16 bytes, and the other two fields at most 8 and 5, or an
      * index exception is thrown.
      */
     byte[] Pad(String hostHex, String upgradeSN, String upgradeCount) {
          byte[] padded = new byte[29];
          byte[] tempBytes = hostHex.getBytes();
          int i;
          int j;
          for (i=0; i< 8; i++) padded[i] = 0x30;
          for (i=7, j=tempBytes.length-1; j >= 0; j--, i--) padded[i] = tempBytes[j];

          tempBytes = upgradeSN.getBytes();
          for (i=8, j=0; i < 24; i++, j++) padded[i] = tempBytes[j];

          tempBytes = upgradeCount.getBytes();
          for (i=24; i< 29; i++) padded[i] = 0x30;
          for (i=28, j=tempBytes.length-1; j >= 0; j--, i--) padded[i] = tempBytes[j];

          return (padded);
     }



     /**
      * Only requests a stop: a running worker carries on until it next checks fInterrupted, while
      * closing is handed to the parent at once.
      */
     public void closeUpgrade() {
          if (fRunning) {
               fInterrupted = true;
          }
          parent.closeUpgradeFrame();
     }


}
