/*
 * Runs a Swing wizard that lists networked printers needing a software download or a print-server
 * compatibility upgrade, and performs those upgrades on a worker thread. The print-server path is
 * gated by an authorization count kept in a 29-byte record inside lib/ptrupg.jpeg through
 * PpmImage. runUpgradeWizard reads that record, refreshes printer status, fills UpgradeTableModel
 * through populateTable and builds the window; button clicks go through actionPerformed, which
 * starts run() on a new Thread. Customer ids, authorization codes and confirmation codes share a
 * 5-bit character alphabet with a mod-32 checksum, written by formatId and formatCode and read
 * back by decodeKey and the two validate methods. The event thread and the worker share the table
 * model, the counters and the volatile flags.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.pdb.ConfigTextMatcher;
import com.dalvivik.pma.pdb.DownloadObserver;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.update.UpdatePrinterFrame;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.FilePrinter;
import com.dalvivik.pma.util.JarResourceLoader;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * The same object is the frame, its own button listener and the worker body, so run() sees the
 * same table, fields and counters that the buttons change.
 */
public class UpgradeWizard2 extends JFrame implements PrinterTreeConstants, 
	Runnable, ActionListener {

	private PrinterDataBase printerDataBase = null;
	static final int maxAttempts = 10;
	private JTable upgradeTable;
	private JButton printOrderButton;
	private JButton upgradePrintServerButton;
	private JButton upgradeSoftwareButton;
	private JButton closeButton;
	private JButton cancelAuthButton;
	private JButton enterButton;
	/**
	 * Display-only; buildLayout and run() put upgradeCount here, the number of rows still needing
	 * a print-server upgrade.
	 */
	private JTextField authorizationLevelField = new JTextField();
	/**
	 * Display-only; shows authorizedLevel at first, then availableCount after a code is entered or
	 * a print server is upgraded.
	 */
	private JTextField availableLevelField = new JTextField();
	private JTextField customerIdField = new JTextField();
	private JTextField authCodeField = new JTextField();
	private JTextField infoField = new JTextField();
	protected MessageBundle messages;
	
	private ProductFrame parent;
	private UpgradeTableModel tableModel;
	/**
	 * Count of table rows that still need a software download; run() only enters its software
	 * phase when this is above zero.
	 */
	private int retryCount = 0;
	private boolean checked = false;
	private int pendingCount = 0;
	/**
	 * Count of table rows that still need a print-server upgrade; shown in authorizationLevelField
	 * and written into the saved order by saveUpgradeOrder and writeUpgradeOrder.
	 */
	private int upgradeCount = 0;
	/**
	 * Set to false by populateTable when both counters stay zero; runUpgradeWizard then shows a
	 * message and never builds the table or window.
	 */
	private boolean hasPrinters = true;
	/**
	 * Volatile because run() sets it on the worker thread while requestExit reads it on the event
	 * thread.
	 */
	private volatile boolean running = false;
	/**
	 * Set by the stop buttons and requestExit and polled by the loops in run(), which clears it
	 * again after marking the stopped row.
	 */
	private volatile boolean cancelRequested = false;
	/**
	 * Shared Boolean instances stored in the selection column; the column's value class comes from
	 * them, so the JTable draws that column as check boxes.
	 */
	private static final Boolean TRUE_VALUE = new Boolean(true);;
	private static final Boolean FALSE_VALUE = new Boolean(false);
    /**
     * Current table row of the worker; canAccessNic also writes its status message to this row, so
     * it must point at the printer being processed.
     */
    private int rowIndex = 0;
    /**
     * Print-server upgrades still allowed; each successful upgrade in run() takes one off, and
     * run() saves it back into the image record when it finishes.
     */
    private int availableCount = 0;
    /**
     * Count found in a valid image record at startup; validateAuthCode adds the code's printer
     * count on top of it.
     */
    private int authorizedLevel = 0;
	private boolean busy = false;

	
	private boolean ready = false;
	/**
	 * CRC32 of the host name; written as hex into bytes 0-7 of the image record and compared again
	 * by matchesHost on the next start.
	 */
	private long hostChecksum = 0;

	/**
	 * The 16-character dashed customer id made by formatId; left empty when the record already
	 * holds an authorized count.
	 */
	private String serialNumber = "";
	private String statusMessage = "";
	/**
	 * Path of the saved order file; replaced by the path saveUpgradeOrder returns and deleted when
	 * the upgrade is cancelled.
	 */
	private String cancelKeyFile = "CancelKey.txt";
	private String buildName = null;

	/**
	 * True only when the image has no record, so the new customer id must be offered for saving
	 * once the window is built.
	 */
	private boolean needsSerial = false;
	/**
	 * Chooses whether run() also does the print-server phase; false only after the print-server
	 * button starts the worker.
	 */
	private boolean softwareMode = true;
	
	byte[] imageBytes;
	public ConfigTextMatcher uploader;
	private Color defaultButtonColor;
    /**
     * Matches bytes 0-7 of a record written by generateCustomerId, which passes an empty host
     * string so buildFileBytes leaves all eight padding zeros.
     */
    private static final String ZERO_SERIAL = "00000000";
	
	/**
	 * Column indexes used by getColumnVector, getValueAt and setValueAt; they must follow the
	 * order of the upgradeTableHeaders resource array.
	 */
	public static final int COL_SELECTED = 0, 
		COL_NAME = 1, 
		COL_SOFTWARE = 2,
		COL_FIRMWARE = 3,
		COL_NEEDED = 4,
		COL_STATUS = 5;
		
	/**
	 * Handed to the JTable in runUpgradeWizard and filled there from the model by
	 * createDefaultColumnsFromModel.
	 */
	TableColumnModel columnModel = new UpgradeTableColumnModel(this);


	/**
	 * Keeps one Vector per column and serves cells from them, while the DefaultTableModel data
	 * vector set in populateTable only decides the row count. Every accepted printer adds exactly
	 * one value to each of the six column vectors, so the vectors and rows stay the same length.
	 */
	class UpgradeTableModel extends DefaultTableModel {
		Vector headers;
		Vector printers;
		Vector statusTexts;
		Vector selectedFlags;
		Vector softwareTexts;
		Vector firmwareTexts;
		Vector neededTexts;

		public UpgradeTableModel() {
			super();
			
			headers = new Vector();
			printers = new Vector();
			statusTexts = new Vector();
			selectedFlags = new Vector();
			softwareTexts = new Vector();
			firmwareTexts = new Vector();
			neededTexts = new Vector();
			
			// Uses the outer class's messages, so a model can only be made after the wizard
			// constructor has loaded the bundle; the number of header strings becomes the column
			// count.
			String[] names = messages.getStringArray("upgradeTableHeaders");
						   				   
		    for( int c=0; c<names.length; c++ ) {
		    	headers.addElement( names[c]);
			}			   				   

		}

		public int printerCount() {
			return printers.size();
		}
		
		public Vector getPrinters() {
			return printers;
		}
		
		/**
		 * Returns the model's own vector, so addElement on the result grows that column directly;
		 * an unknown index gives a fresh, unattached empty vector.
		 */
		public Vector getColumnVector(int col) {
			Vector v = new Vector();
			switch(col) {
				case COL_SELECTED:
					v = selectedFlags;
					break;
				case COL_NAME:
					v = printers;
					break;
				case COL_SOFTWARE:
					v = softwareTexts;
					break;
				case COL_FIRMWARE:
					v = firmwareTexts;
					break;
				case COL_NEEDED:
					v = neededTexts;
					break;
				case COL_STATUS:
					v = statusTexts;
					break;
			}
			return v;
		}
		
		public Vector getHeaders() {
			return headers;
		}

		public int getColumnCount() {
		    return headers.size();
		}
		public String getColumnName(int col) {
		    return ((String)headers.elementAt(col));
		}
		
		/**
		 * Takes the class of the row 0 value, Boolean for the selection column and String for the
		 * rest; this needs at least one row, which holds because the JTable is only built when
		 * hasPrinters is true.
		 */
		public Class getColumnClass(int col) {
			return getValueAt(0,col).getClass();
		}
			
		/**
		 * The name column is read from the PrinterTree's properties rather than from a stored
		 * string, so it always shows the current printer name.
		 */
		public Object getValueAt(int row, int col) {
			switch (col) {
				case COL_SELECTED:
					return (Boolean)selectedFlags.elementAt(row);
	 			case COL_NAME:
	 				return ((PrinterTree)printers.elementAt(row))
	 					.getPrinterProperties().getName();
	 			case COL_SOFTWARE:
	 				return (String)softwareTexts.elementAt(row);
	 			case COL_FIRMWARE:
	 				return (String)firmwareTexts.elementAt(row);
	 			case COL_NEEDED:
	 				return (String)neededTexts.elementAt(row);
				case COL_STATUS:
					return (String)statusTexts.elementAt(row);
	  		}		// end of switch
	  		// Reached only for columns past COL_STATUS, which exist only if the header resource
	  		// holds more than six names.
	  		return "";		// control should never reach here
		}
	  	
	  	/**
	  	 * Writes to the name column are ignored, but an update event is still fired for that cell.
	  	 */
	  	public void setValueAt(Object value, int row, int col) {
			switch (col) {
				case COL_SELECTED:
					selectedFlags.setElementAt((Boolean)value, row);
					break;
	 			case COL_SOFTWARE:
	 				softwareTexts.setElementAt((String)value, row);
	 				break;
	 			case COL_FIRMWARE:
	 				firmwareTexts.setElementAt((String)value, row);
	 				break;
	 			case COL_NEEDED:
	 				neededTexts.setElementAt((String)value, row);
					break;
				case COL_STATUS:
					setStatus((String)value, row);
					break;
	  		}		// end of switch
			// Fired for every write so the JTable repaints the cell, including writes made from
			// the worker thread.
			fireTableCellUpdated(row, col);
		}
		
		void setStatus(String status, int row) { 
			statusTexts.setElementAt(status,row);
		}
	
	
		/**
		 * Only the check box can be edited; a checked row is skipped by both phases of run().
		 */
		public boolean isCellEditable(int row, int col) {
			if (col == COL_SELECTED) 
				return true;
			else
				return false;
		}   		
		
		/**
		 * Clears the headers as well, so getColumnCount returns zero until headers are filled
		 * again.
		 */
		void clearAll() { 
			headers.clear(); 
			printers.clear(); 
			statusTexts.clear();
			selectedFlags.clear();
			softwareTexts.clear();
			firmwareTexts.clear();
			neededTexts.clear();
		}
	}

	
	/**
 	* Constructor
	*/
	public UpgradeWizard2(
		ProductFrame parent,
		PrinterDataBase aPrinterList)
	{
			// Only stores references; the table, window and image record are handled later in
			// runUpgradeWizard.
			this.parent=parent;
			this.printerDataBase = aPrinterList;
			try {
				// Without this bundle no header or message can be shown, so a missing resource
				// ends the JVM with status 1.
				messages = new MessageBundle('e',"com.dalvivik.pma.resources.Snmp");
			} catch(MissingResourceException e) {
				System.out.println("Resource file not found"+e);
				System.exit(1);			
			}		
	}
	
	/**
	*   Creates and runs the UpgradeWizard
	* 
	*  	@return true if wizard ran successfully, false if wizard terminated early
	*/
	public boolean runUpgradeWizard() {
		
		boolean result = true;
		
		
		// The image holding the authorization record must exist; without it the wizard returns
		// false before any status query.
		File f2 = new File(ProductFrame.ppmHome +
							System.getProperty("file.separator") + "lib" +
							System.getProperty("file.separator") +
							"ptrupg.jpeg");
		
		
		if(!f2.exists()) {
			
			JOptionPane.showMessageDialog(null,
					"The Upgrade Wizard can not continue.",
					"Error Message", JOptionPane.WARNING_MESSAGE);
			return false;	//terminate
		}
		
		// An image with no record gives the unregistered state: no id, no authorized count, and
		// the new id must be offered for saving.
		if(PpmImage.hasZeroLowBits(ProductFrame.ppmHome +
							System.getProperty("file.separator") + "lib" +
							System.getProperty("file.separator") +
							"ptrupg.jpeg")) {
			
			serialNumber = "";
			authorizedLevel = 0;
			needsSerial = true;
		} else {
			byte[] b = PpmImage.readBits(ProductFrame.ppmHome +
							System.getProperty("file.separator") + "lib" +
							System.getProperty("file.separator") +
							"ptrupg.jpeg");
			// Record layout as buildFileBytes writes it: bytes 0-7 host CRC32 in hex, 8-23
			// customer id, 24-28 count. For example, after generateCustomerId it reads "00000000",
			// the 16-character id, then "00000".
			String serial = new String(b, 0, 29);
			String smacn = serial.substring(0,8);
			String srnumn = serial.substring(8,24);
			String SavedAuthCount = serial.substring(24,29);
			authorizedLevel = 0;

			// A positive count is only used when the stored host checksum matches this machine;
			// otherwise authorizedLevel stays 0 and serialNumber stays empty.
			if(Integer.parseInt(SavedAuthCount) > 0) {
				serialNumber = "";

				if(matchesHost(smacn)) {
					authorizedLevel = Integer.parseInt(SavedAuthCount);
					availableCount = authorizedLevel;
				}
			} else {
				// With a zero count and an all-zero host slot the stored customer id is reused, so
				// buildLayout shows it instead of making a new one.
				if(smacn.equals(ZERO_SERIAL)) {
					serialNumber = srnumn;
				} else {
					serialNumber = "";
				}
			} 
			needsSerial = false;
		}
		
		statusMessage = "";
		
		//start operation - just update printer tree
				
   		JOptionPane.showMessageDialog(
			null,
			"The Upgrade Wizard needs to update the status of your printers. \n" +
			"\nThis may take a few moments to complete.\n" +
			"Please press the OK button to continue.",
			"Printer Status Needs Updating",
			JOptionPane.INFORMATION_MESSAGE);
					
		parent.setWait(true);
		
		// The parent returns false when not all printers answered within 30000 ms; the wizard then
		// stops, because the table depends on fresh compatibility levels.
		if(!parent.UpdateStatus_actionPerformed(true, 30000)) {	//wait 30 seconds for status query response

   			JOptionPane.showMessageDialog(
				null,
				"The Upgrade Wizard could not update the status of all your printers.\n" +
				"You can try the Upgrade Wizard again or you can have your\n" +
				"System Administrator look at your network to determine\n" +
				"why it is responding so slowly.\n",
				"Printer Status Could Not Be Updated",
				JOptionPane.ERROR_MESSAGE);

			// The wait state is cleared on both branches so the parent frame never stays in wait
			// mode.
			parent.setWait(false);
			return false;
		}

		parent.setWait(false);
			
		//update the table of printers - printerTree is up to date				
		try {               	
			// populateTable writes into tableModel through getColumnVector, so the model must
			// exist first.
			tableModel = new UpgradeTableModel();
			populateTable();
               	   
			//display completed wizard
			
			      	   
			if (hasPrinters) {
			
				// createDefaultColumnsFromModel builds one column per header in columnModel,
				// reading the header names from the model.
				upgradeTable = new JTable(tableModel,columnModel);
				upgradeTable.createDefaultColumnsFromModel();
	       		setTitle( messages.getString( "upgradeWizard" ));
				setResizable( false );
		 		setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
			        addNotify();
				addWindowListener(new UpgradeWizardCloser(this));
				
				// Must run before the save prompt: with no record, buildLayout calls
				// generateCustomerId, which sets the serialNumber that saveUpgradeOrder writes.
				buildLayout();
				
				if(needsSerial) {
					
					//save new serial number key to file
					int n = JOptionPane.showOptionDialog(null,
						"Do you want to save your upgrade serial number information to a file?\n " +
						"Press the Save button if you want to save the serial number\n or press Cancel if you choose not to save it. ",
						"Upgrade Serial Number",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,     //no custom icon
						new Object[] { "Save", "Cancel"},  //titles of buttons
						"Save");    //default button title
			
					// YES_OPTION is 0, the index of "Save"; closing the dialog returns
					// CLOSED_OPTION and takes the else branch like "Cancel".
					if(n==JOptionPane.YES_OPTION){
		
						// The returned path replaces the default cancelKeyFile so cancelUpgrade
						// later deletes the right file.
						cancelKeyFile = UpgradeFileWriter.saveUpgradeOrder(serialNumber, Integer.toString(upgradeCount), false);
		
					} else {
						cancelKeyFile = UpgradeFileWriter.saveUpgradeOrder(serialNumber, Integer.toString(upgradeCount), true);
		
					}
	
					needsSerial = false;
				}
                            		
            } else {  //no printers need upgrade
            	            	
            	 JOptionPane.showMessageDialog(
			       null,
    	    		"The Upgrade Wizard has not located any printers\n " +
        	    	"or print servers that require any software or \n " +
            		"compatibility level upgrades.\n " +
            		"If you feel that this is incorrect, we suggest that\n " +
            		"you close the Update Wizard, highlight the top\n folder " +
					"and click Update Status from the Status\n menu to " +
					"perform a status update. Then retry\n " +
					"the Upgrade Wizard.",
            		"No Upgrades Necessary",
            		JOptionPane.WARNING_MESSAGE);            	
				// No window was built, so the caller is told the wizard ended early.
				result = false;
						
			}
		  				
		} catch (Exception e) {
			// Any failure while building the table or layout is printed and reported as false.
			e.printStackTrace();
			result = false;
		}

		return result;
	}	
	
	void buildLayout()
	{
		// create dialog size
		setSize(400, 550);

		//JTextField for authorization level
		authorizationLevelField.setColumns(0);
		// Sample text sizes the field: with zero columns the preferred width follows the text,
		// that width is fixed as the preferred size, and only then is the real value set.
		authorizationLevelField.setText("12345");
		authorizationLevelField.setFont(new Font("Helvetica", 0, 12));
		authorizationLevelField.setPreferredSize(authorizationLevelField.getPreferredSize());
		authorizationLevelField.setMaximumSize(new Dimension(300, 30));
		// Shows upgradeCount as counted by populateTable, which has already run.
		authorizationLevelField.setText(Integer.toString(upgradeCount));
		authorizationLevelField.setEditable(false);
		
		Container labelAndField = Box.createHorizontalBox();
		labelAndField.add(new JLabel(messages.getMessage("authorizationLevel")));
		labelAndField.add(Box.createHorizontalStrut(65));
		labelAndField.add(authorizationLevelField);
		labelAndField.add(Box.createHorizontalGlue());
				
		//JTextField for available level
		availableLevelField.setColumns(0);
		availableLevelField.setText("12345");
		availableLevelField.setFont(new Font("Helvetica", 0, 12));
		availableLevelField.setPreferredSize(availableLevelField.getPreferredSize());
		availableLevelField.setMaximumSize(new Dimension(300, 30));
		availableLevelField.setText(Integer.toString(authorizedLevel));
		availableLevelField.setEditable(false);
		
		Container labelAndField2 = Box.createHorizontalBox();
		labelAndField2.add(new JLabel(messages.getMessage("availableLevel")));
		labelAndField2.add(Box.createHorizontalStrut(137));
		labelAndField2.add(availableLevelField);
		labelAndField2.add(Box.createHorizontalGlue());
		
		//JTextField for customer Id
		customerIdField.setColumns(0);
		customerIdField.setText("123456789012345678901");
		customerIdField.setFont(new Font("Helvetica", 0, 12));
		customerIdField.setPreferredSize(customerIdField.getPreferredSize());
		customerIdField.setMaximumSize(new Dimension(300, 30));
		// A stored customer id wins; otherwise a new one is made only when nothing is authorized
		// yet, and an authorized host shows a blank id.
		if(serialNumber.length() > 0) {
			customerIdField.setText(serialNumber);
		} else {
			if(authorizedLevel == 0) {
				// generateCustomerId also sets serialNumber and writes the new id into the image
				// record.
				customerIdField.setText(generateCustomerId());
			} else {
				customerIdField.setText("");
			}
		}
		customerIdField.setEditable(false);
		
		Container labelAndField3 = Box.createHorizontalBox();
		labelAndField3.add(new JLabel(messages.getMessage("customerID")));
		labelAndField3.add(Box.createHorizontalStrut(18));
		labelAndField3.add(customerIdField);
		labelAndField3.add(Box.createHorizontalGlue());
		
		//JTextField for authorization code
		authCodeField.addActionListener(this);		
		authCodeField.setColumns(0);
		authCodeField.setText("12345678901234567890123456");
		authCodeField.setFont(new Font("Helvetica", 0, 12));
		authCodeField.setPreferredSize(authCodeField.getPreferredSize());
		authCodeField.setMaximumSize(new Dimension(300, 30));
		// A code can only be entered while nothing is authorized; once authorized, the field stays
		// empty and read-only.
		if(authorizedLevel > 0) {
			authCodeField.setText("");
			authCodeField.setEditable(false);
		}else {
			authCodeField.setText("");
			authCodeField.setEditable(true);
		}		
		
		//JButton for Enter

		enterButton = new JButton( messages.getMessage( "enter" ));
		enterButton.addActionListener( this );
		enterButton.setFocusPainted(false);

		// Enter, Cancel Auth and Print Order are active only in the unauthorized state, while the
		// print-server button is the reverse.
		if(authorizedLevel > 0) {
			enterButton.setEnabled(false);
		} else {
			enterButton.setEnabled(true);
		}
		
				
		Container labelAndField4 = Box.createHorizontalBox();
		labelAndField4.add( new JLabel(
			messages.getMessage("authorizationCode")));
		labelAndField4.add(Box.createHorizontalStrut(43));
		labelAndField4.add(authCodeField);
		labelAndField4.add(Box.createHorizontalStrut(5));
		labelAndField4.add(enterButton);
		labelAndField4.add(Box.createHorizontalGlue());
		
		Container infoContainer = Box.createVerticalBox();
				
		infoContainer.add(labelAndField);
		infoContainer.add(Box.createVerticalStrut(5));
		infoContainer.add(labelAndField2);
		infoContainer.add(Box.createVerticalStrut(5));
		infoContainer.add(labelAndField3);
		infoContainer.add(Box.createVerticalStrut(5));
		infoContainer.add(labelAndField4);
		infoContainer.add(Box.createVerticalStrut(5));		
		
		//add the Cancel Auth button
		cancelAuthButton = new JButton(
			messages.getMessage( "cancelAuth" ));
        cancelAuthButton.addActionListener( this );
	    cancelAuthButton.setFocusPainted(false);
	    // Saved so cancelUpgrade and run() can put back the normal color after the button is
	    // colored green.
	    defaultButtonColor = cancelAuthButton.getBackground();

		if(authorizedLevel > 0) {
			cancelAuthButton.setEnabled(false);
		} else {
			cancelAuthButton.setEnabled(true);
		}		
		
		
		//add the upgradePrintServer button
		upgradePrintServerButton = new JButton(
			messages.getMessage( "upgradePrintServer" ));
        upgradePrintServerButton.addActionListener( this );
        
		// Green and enabled only when the record gave an authorized count for this host.
		if(authorizedLevel > 0) {
			upgradePrintServerButton.setBackground(Color.green.darker());
			upgradePrintServerButton.setEnabled(true);
		} else {
			upgradePrintServerButton.setBackground(defaultButtonColor);
			upgradePrintServerButton.setEnabled(false);
		}		
		upgradePrintServerButton.setFocusPainted(false);
		// The action command also stores the button's start or stop state; actionPerformed
		// switches it to "stopPSUpgrade" and run() sets it back.
		upgradePrintServerButton.setActionCommand("startPSUpgrade");
		

		//add the upgradeSoftware button
		upgradeSoftwareButton = new JButton(
			messages.getMessage( "upgradeSoftware" ));
        upgradeSoftwareButton.addActionListener( this );
        
		// Software upgrades need no authorization, so this button always starts enabled.
		upgradeSoftwareButton.setBackground(Color.green.darker());
		upgradeSoftwareButton.setEnabled(true);
		upgradeSoftwareButton.setFocusPainted(false);
		upgradeSoftwareButton.setActionCommand("startSoftwareUpgrade");
		
		//add the print Order botton
		printOrderButton = new JButton(
			messages.getMessage( "printOrder" ));
        printOrderButton.addActionListener( this );

		// An order can only be printed before authorization, since the order carries the customer
		// id.
		if(authorizedLevel > 0) {
			printOrderButton.setEnabled(false);
		} else {
			printOrderButton.setEnabled(true);
		}
		
		printOrderButton.setFocusPainted(false);
		printOrderButton.setActionCommand("startPrint");
		
		//add the close button
		closeButton = new JButton(
			messages.getMessage( "close" ));
        closeButton.addActionListener( this );

		Container buttonBar = Box.createHorizontalBox();
		buttonBar.add(Box.createHorizontalStrut(20));
		
		buttonBar.add(printOrderButton);
		buttonBar.add(Box.createHorizontalStrut(5));
 		buttonBar.add(upgradeSoftwareButton);
		buttonBar.add(Box.createHorizontalStrut(5));
		buttonBar.add(upgradePrintServerButton);
		buttonBar.add(Box.createHorizontalStrut(5));
		buttonBar.add(cancelAuthButton);
		buttonBar.add(Box.createHorizontalStrut(5));
		buttonBar.add(closeButton);		
 		
 		buttonBar.add(Box.createHorizontalGlue());

        Container fullWidth = Box.createVerticalBox();        
 		fullWidth.add(Box.createVerticalStrut(10));
 		
		//Add the "column" container
		
		Container entireContent = Box.createVerticalBox();
		// The table is placed in a box rather than its own scroll pane, so its header is added by
		// hand above it.
		entireContent.setSize(400,500);
		
		entireContent.add(infoContainer);
		entireContent.add(Box.createVerticalGlue());
		// Added first so the column titles appear directly above the rows.
		entireContent.add(upgradeTable.getTableHeader());
        entireContent.add(upgradeTable);
  		entireContent.add(Box.createVerticalGlue());
		entireContent.add(buttonBar);

		JScrollPane scrollPane = 
			new JScrollPane(entireContent);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
  		
   		// centerWindow then replaces the packed size with a size based on the screen.
   		pack();
		
		//center window on screen
		centerWindow();
		setVisible(true);

	}	// end of buildLayout()

	public void populateTable() {
		Vector rowData = new Vector();
		PrinterTree ptree;
		
		try {
			// getSelections(2) supplies the printers to check; only those passing the test below
			// get a row.
			Enumeration enm = printerDataBase.getSelections(2).elements();
			while( enm.hasMoreElements() ) {
				Vector row = new Vector();		
				ptree = (PrinterTree)enm.nextElement();
				// A row is added only for an active printer that is not already compatible at
				// level 3 and whose print-server level is at least 2.
				if ((printerDataBase.isActive(ptree)) && 
				      (!ptree.getPrinterProperties()
				      		.isCompatible(3L)) &&
					  (ptree.getPrinterProperties().getCompatibilityLevel1() >= 2))
				{
					// The name column is filled first for every accepted printer; each branch
					// below then adds one value to each of the other five columns.
					tableModel.getColumnVector(COL_NAME).addElement(ptree);
					// Printers matched by isUpgradeTarget start checked, so both phases of run()
					// skip them; they count as pending.
					if(isUpgradeTarget(ptree)) {
						tableModel.getColumnVector(COL_SELECTED).addElement(TRUE_VALUE);
						tableModel.getColumnVector(COL_SOFTWARE).addElement("");
						tableModel.getColumnVector(COL_FIRMWARE).addElement("");						
						tableModel.getColumnVector(COL_NEEDED).addElement(messages.getMessage("needed"));
						tableModel.getColumnVector(COL_STATUS).addElement(messages.getMessage("10BaseT"));

						row.addElement(TRUE_VALUE);
						row.addElement(ptree.getText());
						row.addElement("");
						row.addElement("");
						row.addElement(messages.getMessage("needed"));
						row.addElement(messages.getMessage("10BaseT"));
						pendingCount++;
					} else if((ptree.getPrinterProperties().getCompatibilityLevel0() < 3) &&
						(ptree.getPrinterProperties().getCompatibilityLevel1() >= 3)) {
						// Print server already at level 3 but software below it: only a software
						// download is needed, so only pendingCount grows.
						tableModel.getColumnVector(COL_SELECTED).addElement(FALSE_VALUE);		
						tableModel.getColumnVector(COL_SOFTWARE).addElement(messages.getMessage("needed"));
						tableModel.getColumnVector(COL_FIRMWARE).addElement(messages.getMessage("notNeeded"));
						tableModel.getColumnVector(COL_NEEDED).addElement(messages.getMessage("notNeeded"));
						tableModel.getColumnVector(COL_STATUS).addElement(messages.getMessage("onlySoftware"));
			
						row.addElement(FALSE_VALUE);
						row.addElement(ptree.getText());
						row.addElement(messages.getMessage("needed"));
						row.addElement(messages.getMessage("notNeeded"));
						row.addElement(messages.getMessage("notNeeded"));
						row.addElement(messages.getMessage("onlySoftware"));
						pendingCount++;
					} else if((ptree.getPrinterProperties().getCompatibilityLevel1() < 3) &&
						(ptree.getPrinterProperties().getCompatibilityLevel0() >= 3)) {
						// Software at level 3 but print server below it: only a print-server
						// upgrade is needed, so only upgradeCount grows.
						tableModel.getColumnVector(COL_SELECTED).addElement(FALSE_VALUE);		
						tableModel.getColumnVector(COL_SOFTWARE).addElement(messages.getMessage("notNeeded"));
						tableModel.getColumnVector(COL_FIRMWARE).addElement(messages.getMessage("needed"));
						tableModel.getColumnVector(COL_NEEDED).addElement(messages.getMessage("notNeeded"));
						tableModel.getColumnVector(COL_STATUS).addElement(messages.getMessage("readyUpgrade"));
			
						row.addElement(FALSE_VALUE);
						row.addElement(ptree.getText());
						row.addElement(messages.getMessage("notNeeded"));
						row.addElement(messages.getMessage("needed"));
						row.addElement(messages.getMessage("notNeeded"));
						row.addElement("");
						upgradeCount++;
					} else {
						// Any remaining case needs both upgrades and is counted in both totals.
						tableModel.getColumnVector(COL_SELECTED).addElement(FALSE_VALUE);
						tableModel.getColumnVector(COL_SOFTWARE).addElement(messages.getMessage("needed"));
						tableModel.getColumnVector(COL_FIRMWARE).addElement(messages.getMessage("needed"));
						tableModel.getColumnVector(COL_NEEDED).addElement(messages.getMessage("notNeeded"));
						tableModel.getColumnVector(COL_STATUS).addElement(messages.getMessage("needSoft"));

						row.addElement(FALSE_VALUE);
						row.addElement(ptree.getText());
						row.addElement(messages.getMessage("needed"));
						row.addElement(messages.getMessage("needed"));
						row.addElement(messages.getMessage("notNeeded"));
						row.addElement(messages.getMessage("needSoft"));
						pendingCount++;
						upgradeCount++;
					}
					// The row Vector only sizes the superclass data vector; shown values come from
					// the column vectors, for example "readyUpgrade" in the status column while
					// the row entry is empty.
					rowData.addElement(row);
				}
			}
	
			// Sets the row count to the number of accepted printers and fires a structure change.
			tableModel.setDataVector(rowData,tableModel.getHeaders());			
			// For example, three printers that are all inactive or already compatible leave both
			// counters at 0, and no window is built.
			if (pendingCount + upgradeCount == 0) {
				hasPrinters = false;
			}
		} catch(Exception e) {
			// A failure part way keeps the rows added so far.
			e.printStackTrace();
		}
	}
		
	//size the window relative to the screen and center it
	void centerWindow() {
		Dimension dimScreen = 
		  Toolkit.getDefaultToolkit().getScreenSize();

		// For a 1920x1080 screen this gives 1320x540, placed at (300, 270).
		setSize(dimScreen.width*11/16,dimScreen.height*8/16);
		Dimension dimWindow = getSize();
		setLocation((dimScreen.width - dimWindow.width)/2,
		  (dimScreen.height - dimWindow.height)/2);
	}	//end of centerWindow()

	public void actionPerformed( ActionEvent ae ) {
		Object src = ae.getSource();
		
		if( src == upgradePrintServerButton ) {
			// Starting: switches to print-server mode, turns the button into a red stop button and
			// disables Close and the software button until run() finishes.
			if(ae.getActionCommand().equals("startPSUpgrade")) {
				softwareMode = false;
				upgradePrintServerButton.setText(messages.getMessage( "stopUpgrade" ));
				upgradePrintServerButton.setBackground(Color.red);
				closeButton.setEnabled(false);
				upgradePrintServerButton.setActionCommand("stopPSUpgrade");
				upgradeSoftwareButton.setEnabled(false);
	
				// The worker starts before the status loop below, so both threads can touch the
				// table model at once.
				Thread worker = new Thread(this);
				worker.start();	// start long running actions
				
				//set default status to "Ready for upgrade"
				
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					// Unchecked rows with no software need become "ready"; other rows where the
					// needed column reads "notNeeded" get an empty status.
					if((!(Boolean)tableModel.getValueAt(i,COL_SELECTED) &&
						(((String)tableModel.getValueAt(i,COL_SOFTWARE)).equals(messages.getMessage("notNeeded"))))) {
					
						tableModel.setValueAt(messages.getMessage("readyUpgrade"),i,COL_STATUS);
					} else if(((String)tableModel.getValueAt(i,COL_NEEDED)).equals(messages.getMessage("notNeeded"))){
						tableModel.setValueAt("",i,COL_STATUS);
					}
				}
			} else {
				// The worker stops after its current row and marks that row as ended.
				cancelRequested = true; //stop upgrading Print Server
			}
		} else if ( src == upgradeSoftwareButton ) {

			if(ae.getActionCommand().equals("startSoftwareUpgrade")) {
				// Software mode leaves the print-server button as it is, so run() does only the
				// download phase.
				softwareMode = true;
				upgradeSoftwareButton.setText(messages.getMessage( "stopUpgrade" ));
				upgradeSoftwareButton.setBackground(Color.red);
				closeButton.setEnabled(false);
				upgradeSoftwareButton.setActionCommand("stopSoftwareUpgrade");
	        
				Thread worker = new Thread(this);
				worker.start();	// start long running actions

				//set default status to "Ready for upgrade"
				
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					if((!(Boolean)tableModel.getValueAt(i,COL_SELECTED) &&
						(((String)tableModel.getValueAt(i,COL_SOFTWARE)).equals(messages.getMessage("notNeeded"))))) {
					
						tableModel.setValueAt(messages.getMessage("readyUpgrade"),i,COL_STATUS);
					} else if(((String)tableModel.getValueAt(i,COL_NEEDED)).equals(messages.getMessage("notNeeded"))){
						tableModel.setValueAt("",i,COL_STATUS);
					}
				}
				
			} else {
				// Same stop flag as the print-server button; run() checks it before each row.
				cancelRequested = true; //stop upgrading software
			}
		} else if ( src == cancelAuthButton ) {
			
			// Shows its own prompt loop and only changes state if a valid code is entered.
			cancelUpgrade();
			
		} else if ( src == printOrderButton ) {
						
			// Writes the order with the customer id and upgradeCount into ugsOrder.txt under
			// ppmHome, passes its path to FilePrinter, then deletes the file.
			File dir1 = new File(ProductFrame.ppmHome);
			String absPath = "ugsOrder.txt";
			UpgradeFileWriter.writeUpgradeOrder(dir1, absPath,
				serialNumber, Integer.toString(upgradeCount));
			String separator = System.getProperty("file.separator");

			new FilePrinter(dir1 + separator + absPath);
			File toDelFile = new File(dir1 + separator + absPath);
			// Deleted right after FilePrinter is constructed with the path.
			toDelFile.delete();				

		} else if ( src == enterButton ) {
			//parse the authorization code
			if(validateAuthCode(authCodeField.getText(), false)){
				enableUpgradeButtons();
			} else {
				JOptionPane.showMessageDialog(null,
					"The authorization code that was entered is incorrect.\n" +
					"Please re-enter your authorization code. ",
					"Invalid Authorization Code",JOptionPane.WARNING_MESSAGE);
			}
		} else if ( src == closeButton ) {
			// requestExit also tells a running worker to stop before the window is disposed.
			requestExit();
		}

	}
	
	private void cancelUpgrade() {		
		
		String confirmNumberFile = "/home/confirmNum.txt";
		boolean okCanceled = false;
		boolean completed = false;
			
		// Prompts until a valid code is entered or the dialog is dismissed, which returns null and
		// ends the loop with no change.
		do {
			String s = JOptionPane.showInputDialog(null,
				"You have chosen to cancel the upgrade.\n" +
				"Once this is done you cannot reuse this Authorization code\n" +
				"to upgrade your printers.\n\n" +
				"Please enter your Authorization code",
				"Cancel Upgrade",
				JOptionPane.PLAIN_MESSAGE);

			if(s != null) {

				// Passing true only checks the code, so no count is added before the cancellation.
				if(validateAuthCode(s, true)) {
					customerIdField.setText("");
					authCodeField.setText("");
					// decodeKey on the stored id gives back the 60-bit key that generateCustomerId
					// built, with the host CRC32 above the low 16 bits.
					long longCode = decodeKey(serialNumber);
					int low16AuthCode = (int)(longCode & 0xFFFF);
					int high16AuthCode = (int)((longCode >> 16) & 0xFFFFFFFFFFFFL);
					
					// The confirmation code is built from the same key, and the stored record is
					// then removed from the image through stripLowBits.
					String confirmationCode = formatCode(longCode);

					//clear out the authorizationCode image
								
					PpmImage.stripLowBits(ProductFrame.ppmHome +
									System.getProperty("file.separator") + "lib" +
									System.getProperty("file.separator") +
									"ptrupg.jpeg");
			
					// With the record gone, every control tied to the authorization is disabled,
					// including the software button.
					cancelAuthButton.setEnabled(false);

					customerIdField.setText("");
					authCodeField.setText("");
					authCodeField.setEditable(false);
					enterButton.setEnabled(false);
					printOrderButton.setEnabled(false);
					upgradeSoftwareButton.setBackground(defaultButtonColor);
					upgradeSoftwareButton.setEnabled(false);
				
					//remove the cancelKey file since we're cancelling the order.
					File fx = new File(cancelKeyFile);
					// The order file is deleted because the order is being cancelled.
					fx.delete();
					
					JOptionPane.showMessageDialog(
						null,
						"Your Cancellation Code will be saved in a file.\n" +
						"A file location dialog box will appear asking\n" +
						"for a directory location and filename to store\n your Cancellation Code in.\n\n" +
						"Please press OK to continue.",
						"Save Cancellation Code",
						JOptionPane.INFORMATION_MESSAGE);

					//save confirmation code to file and show it to user.

					String saveName = UpgradeFileWriter.saveCancelKey(serialNumber, confirmationCode);		
					
					String separator = System.getProperty("file.separator");
					JOptionPane.showMessageDialog(
						null,
						"This is your confirmation code.\n" +
						"\nConfirmation Code = " + confirmationCode + "\n" +
						"\n You must give this number to your distributor in order for you to receive your refund.\n" +
						"For your convenience this information has been saved in a file located at\n\n" +
						saveName,
						"Confirmation Code",
						JOptionPane.INFORMATION_MESSAGE);
		
					// Ends the loop after the confirmation code is shown.
					completed = true;
				}				
				else {
					JOptionPane.showMessageDialog(null,
						"The authorization code that was entered is incorrect.\n" +
						"Please re-enter your authorization code. ",
						"Invalid Authorization Code",JOptionPane.WARNING_MESSAGE);
				}
			} else {
				// Dismissing the prompt leaves the authorization unchanged.
				okCanceled = true;
			}

		} while (!okCanceled && !completed);		

    }
    
    String formatCode(long shortedCode) {
		byte[] formattedBytes = new byte[17];
		
		long code = shortedCode;
		long newcode = 0;
		
		// Places the 12 lowest 5-bit groups of the key in bytes 15 down to 4, least significant
		// last; each value 0-31 maps to '0'-'9' then 'A'-'V', so 10 becomes 0x3A, plus 7 gives
		// 'A'.
		for(int i = 15; i >= 4; i--) {
			formattedBytes[i] = (byte)( (code&0x1F) + 0x30);
			if(formattedBytes[i] > 0x39) formattedBytes[i] += 0x7;
			code >>= 5;
		}
		
		Random rnd = new Random();
		
		// Bytes 0-3 come from Random and are not derived from the key, so two calls with the same
		// key differ there.
		for(int i = 0; i < 4; i++) {
			formattedBytes[i] = (byte)((rnd.nextInt()&0x1f) + 0x30);
			if(formattedBytes[i] > 0x39) formattedBytes[i] += 0x7;
		}
				

		// Replaces '0', '1', 'I' and 'O' with 'W', 'X', 'Y' and 'Z'; those four letters lie
		// outside the 0-V alphabet, so a reader can map them back. Byte 16 is left as zero.
		for(int i = 0; i < 16; i++) {
			if(formattedBytes[i] == '0') {
				formattedBytes[i] = 'W';
			} else if(formattedBytes[i] == '1') {
				formattedBytes[i] = 'X';
			} else if (formattedBytes[i] == 'I') {
				formattedBytes[i] = 'Y';
			} else if (formattedBytes[i] == 'O') {
				formattedBytes[i] = 'Z';
			}
		}
		
		// Built from all 17 bytes, but the substrings below read only indexes 0-15.
		String shuffledCode = new String(formattedBytes);
		
		// Reorders the 16 characters into four dash-separated groups of four, 19 characters in
		// all: 1,14,15,2 - 6,7,3,4 - 5,12,13,0 - 8,9,10,11.
		String readableCode = 
			shuffledCode.substring(1,2) + 
			shuffledCode.substring(14,15) +
			shuffledCode.substring(15,16) +
			shuffledCode.substring(2,3) + '-' +
			shuffledCode.substring(6,8) +
			shuffledCode.substring(3,4) +
			shuffledCode.substring(4,5) + '-' +
			shuffledCode.substring(5,6) +
			shuffledCode.substring(12,14) +
			shuffledCode.substring(0,1) + '-' +
			shuffledCode.substring(8,12);

		formattedBytes = new byte[20];
			
    	byte[] tempBytes = new byte[19];
		
		byte[] bs = readableCode.getBytes();
	
		//copy the readable code into the 20 byte array
		
		for(int i = 0; i<bs.length; i++) {
			formattedBytes[i] = bs[i];
		}
	
		//add the checksum - the first 19 bytes added together, then %32
			
		long sum = 0;
		// The sum includes the three dashes; for example a byte sum of 1500 gives 1500 % 32 = 28,
		// which encodes as 'S'.
		for(int i = 0; i < formattedBytes.length - 1; i++) { //don't include checksum
			sum += (long)formattedBytes[i];
		}
		
		formattedBytes[formattedBytes.length - 1] = (byte)( sum % 32);

		formattedBytes[formattedBytes.length - 1] += 0x30;
		if(formattedBytes[formattedBytes.length - 1] > 0x39) 
			formattedBytes[formattedBytes.length - 1] += 0x7;

		// The checksum character gets the same letter swap as the body.
		if(formattedBytes[formattedBytes.length - 1] == '0') {
			formattedBytes[formattedBytes.length - 1] = 'W';
		} else if(formattedBytes[formattedBytes.length - 1] == '1') {
			formattedBytes[formattedBytes.length - 1] = 'X';
		} else if (formattedBytes[formattedBytes.length - 1] == 'I') {
			formattedBytes[formattedBytes.length - 1] = 'Y';
		} else if (formattedBytes[formattedBytes.length - 1] == 'O') {
			formattedBytes[formattedBytes.length - 1] = 'Z';
		}
		
		String answer = new String(formattedBytes);
		return answer;
	}

  
    
	private boolean isUpgradeTarget(PrinterTree pt) {
		
	   // True only for printers whose MAC address string begins with the fixed prefix;
	   // populateTable and run() treat these rows separately.
	   if(pt.getPrinterProperties().getMACAddress().startsWith("00:80:72:03")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * After a valid code, only the print-server button stays active; the code entry, order and
	 * cancel controls are closed off.
	 */
	private void enableUpgradeButtons() {
		cancelAuthButton.setEnabled(false);
		printOrderButton.setEnabled(false);
		upgradePrintServerButton.setBackground(Color.green.darker());
		upgradePrintServerButton.setEnabled(true);
		customerIdField.setText("");
		authCodeField.setText("");
		authCodeField.setEditable(false);
		enterButton.setEnabled(false);
	}
	
	private String generateCustomerId() {

		String s = "";
		
		long fullKeyLong = 0;
		
		try {
			// If the host name cannot be found the string stays empty and the checksum is taken
			// over no bytes.
			s = InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {

		}
		byte[] byts = s.getBytes();
		
		hostChecksum = 0;
		CRC32 checksum = new CRC32();
		checksum.update(byts);
		hostChecksum = checksum.getValue();
		
		// Keeps only the low 16 bits of the current time in milliseconds.
		long timeStamp = (new Date()).getTime() & 0xFFFF;
		
		// The host CRC32 goes above the 16 time bits; for example CRC 0x12345678 and time 0xABCD
		// give 0x12345678ABCD, which decodeKey later splits back into both parts.
		fullKeyLong = (hostChecksum << 16) + (timeStamp & 0xFFFF);
		
		// A CRC32 shifted by 16 fits in 48 bits, so the value is not negative and fits the 60 bits
		// formatId encodes.
		String hostKeyString = formatId(Math.abs(fullKeyLong));

		serialNumber = hostKeyString;
		
		//save serial number with customer ("computed host") id
		byte[] fileBytes = buildFileBytes("", hostKeyString, "0");
		// Writes an all-zero host slot, this id and count "0", which runUpgradeWizard reads back
		// as an id with no authorization.
		PpmImage.writeBits(ProductFrame.ppmHome +
			System.getProperty("file.separator") + "lib" +
			System.getProperty("file.separator") +
			"ptrupg.jpeg", fileBytes);
		JarResourceLoader.extractImageFiles();

		return hostKeyString;
	}
     
     static String formatId(long keyLong) {

		byte[] idBytes = new byte[13];
		
		long code = keyLong;
        long newcode = 0;
		
		// Encodes the 12 lowest 5-bit groups (60 bits), most significant group first, into '0'-'9'
		// then 'A'-'V'.
		for(int i = 11; i >= 0; i--) {
			idBytes[i] = (byte)( (code&0x1F) + 0x30);
			if(idBytes[i] > 0x39) idBytes[i] += 0x7;
			code >>= 5;
		}
		
		long sum = 0;
		for(int i = 0; i < idBytes.length - 1; i++) { //don't include checksum
			sum += (long)idBytes[i];
		}
		
		// The checksum is the byte sum of the 12 characters mod 32, taken before the letter swap,
		// which is also the order decodeKey checks in after undoing the swap.
		idBytes[idBytes.length - 1] = (byte)( sum % 32);

		idBytes[idBytes.length - 1] += 0x30;
		if(idBytes[idBytes.length - 1] > 0x39) 
			idBytes[idBytes.length - 1] += 0x7;

		
		// The swap also covers the checksum at index 12.
		for(int i = 0; i < idBytes.length; i++) {
			if(idBytes[i] == '0') {
				idBytes[i] = 'W';
			} else if(idBytes[i] == '1') {
				idBytes[i] = 'X';
			} else if (idBytes[i] == 'I') {
				idBytes[i] = 'Y';
			} else if (idBytes[i] == 'O') {
				idBytes[i] = 'Z';
			}
		}
		
		String readableId = new String(idBytes);
		
		// Groups the 13 characters as 3-4-4-2, giving a 16-character id such as
		// "ABC-DEFG-HIJK-LM", the length buildFileBytes stores.
		return readableId.substring(0,3) + '-' +
				readableId.substring(3,7) + '-' +
				readableId.substring(7,11) + '-' +
				readableId.substring(11,13);	
    }
	
	/*
	*   Validate an authorization code
	* 
	* 	@param authCode
	* 	@param onlyValidating  true just tests authCode, false decodes authCode 
	* 		and extracts number of printers it allows upgrading
	* 
	* 	@return true if authCode is good
	* 
	*/ 
	private boolean validateAuthCode(String authCode, boolean onlyValidating) {
		
	    // Expects at least 22 characters; a shorter or empty code throws inside the try and the
	    // method returns false.
	    long fullKeyLong = 0;
	    long lnum = 0;
		boolean retVal = false;
		int printerCount = 0;
		
	    try {
		    byte[] byts = authCode.getBytes();
		    long sum = 0;
		    // The checksum is the byte sum of every character but the last, dashes and swapped
		    // letters included, mod 32.
		    for(int i = 0; i < byts.length - 1; i++) { //don't include checksum
			    sum += (long)byts[i];
		    }

		    byte realCS = (byte)( sum % 32);
	    
		    byte b = byts[byts.length - 1];  //save the decoded checksum
	    
		    // The last character has its letter swap undone, then is decoded like any 5-bit
		    // character; for example 'Y' becomes 'I', which decodes to 18.
		    if(b == 'W') {
		    	b = '0';
		    } else if(b == 'X') {
		    	b = '1';
		    } else if (b == 'Y') {
		    	b = 'I';
		    } else if (b == 'Z') {
		    	b = 'O';
		    }
	    
		    b -= 0x30;
		    if(b > 0x9) b -= 0x7;
		    int cs = b;
		    // Only a matching checksum goes on to the decode and the comparison with the customer
		    // id.
		    if((cs - realCS) == 0) {	// maybe we decoded ok, if so 0
		    
		    	//unshuffle the authorization code
		    
		    	String shuffledCode = 
		    		authCode.substring(13,15) + 
		    		authCode.substring(7,10) +
		    		authCode.substring(17,19) + 
		    		authCode.substring(2,3) +
		    		authCode.substring(19,21) +	
		    		authCode.substring(5,7) +
		    		authCode.substring(16,17) +
		    		authCode.substring(3,4) +
		    		authCode.substring(12,13) +
		    		authCode.substring(1,2) +
		    		authCode.substring(21,22);
    		
		    	// shuffledCode gathers 17 characters from fixed positions: the first 12 hold the
		    	// key, the next 4 the printer count, and the last is not decoded.
		    	byts = shuffledCode.getBytes();
		    	// Undoes the letter swap on every character except the last.
		    	for(int i = 0; i < byts.length - 1; i++) {
		    		if(byts[i] == 'W') {
		    			byts[i] = '0';
		    		} else if(byts[i] == 'X') {
		    			byts[i] = '1';
		    		} else if (byts[i] == 'Y') {
		    			byts[i] = 'I';
		    		} else if (byts[i] == 'Z') {
		    			byts[i] = 'O';
		    		}
		    	}
		    		    	
		    	//decode all but the last five bytes into the serial number key
		    		    
		    	for(int i = 0; i < byts.length - 5; i++) {
		    		// Rebuilds the key from the first 12 characters, 5 bits each, most significant
		    		// first.
		    		b = byts[i];
		    		
		    		b -= 0x30;
		    		if(b > 0x9) b -= 0x7;
		    		lnum <<= 5;
		    		lnum += b;
		    	}
		    	    	
		    	// Splits the key like the customer id: low 16 bits for the time part and the bits
		    	// above them for the host checksum.
		    	int startSerial = (int)(lnum & 0xFFFF);
		    	int lowAuth =  (int)((lnum >> 16) & 0xFFFFFFFFFFFFL);    	
		    
		    	//compare to actual serial numbers

		    	long serialHostLong = decodeKey(serialNumber);
		    	// If serialNumber is empty or too short, decodeKey throws here and the method
		    	// returns false.
		    	int lowHost = (int)(serialHostLong & 0xFFFF);
		    	int highHost =  (int)((serialHostLong >> 16) & 0xFFFFFFFFFFFFL);

				// Both halves must equal the halves of the stored customer id, so a code only
				// works with the id it was issued for.
				if((highHost != lowAuth) || (lowHost != startSerial)) {
					retVal = false;
				} else {
					// Since ~0L is all ones, this keeps the host CRC32 part of the stored id for
					// writing into the image record.
					hostChecksum = (serialHostLong >> 16) & ~0L;
					retVal = true;
				}
    	
    		
    			//store the authorized count if the code is good

    			if(!onlyValidating && retVal) {
    				
    				//construct printerCount from the four bytes before the checksum
    	
    				printerCount = 0;
    				// The four characters after the key give a 20-bit count, of which the low 16
    				// bits are used.
    				for(int i = byts.length - 5; i < byts.length - 1; i++) {
    					b = byts[i];
    		
    					b -= 0x30;
    					if(b > 0x9) b -= 0x7;
    					printerCount <<= 5;
    					printerCount += b;
    				}    	
    			
    			

	    			// Adds to any count already authorized; for example authorizedLevel 2 and a
	    			// code for 5 printers give 7.
	    			availableCount = authorizedLevel + (printerCount & 0xFFFF);
    	
				
					//store the host checksum and available count in the image
								
					byte[] fileBytes = buildFileBytes(Long.toHexString(hostChecksum), "                ", Integer.toString(availableCount));
					// Saves host checksum, a 16-space id slot and the new count, so the next start
					// reads an authorized record for this host.
					PpmImage.writeBits(ProductFrame.ppmHome +
								System.getProperty("file.separator") + "lib" +
								System.getProperty("file.separator") +
								"ptrupg.jpeg", fileBytes);
					JarResourceLoader.extractImageFiles();
				
	
					// Only the available field changes here; actionPerformed then calls
					// enableUpgradeButtons.
					availableLevelField.setText(Integer.toString(availableCount));
				}
				
	    	}
	  	} catch(RuntimeException e) {
	  	
	  	}			
		// Any runtime failure during parsing returns false, but state already changed before it,
		// such as hostChecksum, is kept.
		return retVal;
	}
	
	/*
	*   Validate a confirmation code
	* 
	* 	@param code
	* 	@param onlyValidating  true just tests code, false decodes code 
	* 		and extracts number of printers it allows upgrading
	* 
	* 	@return true if code is good
	* 
	*/ 
	private boolean validateConfirmationCode(String code, boolean onlyValidating) {
		
	    // Expects at least 20 characters; shorter input throws inside the try and the method
	    // returns false.
	    long fullKeyLong = 0;
	    long lnum = 0;
	    byte[] byts;
		boolean retVal = false;
		int printerCount = 0;
		
	    try {
		    // Gathers 15 characters from fixed positions and upper-cases them: 12 for the key, 2
		    // for a count and the checksum last.
		    byts = 
		    	(code.substring(12,14) + 
		    	code.substring(6,9) +
		    	code.substring(1,3) + 
		    	code.substring(0,1) +
		    	code.substring(17,19) +	
		    	code.substring(4,6) +
		    	code.substring(15,16) +
		    	code.substring(11,12) +
		    	code.substring(19,20)).toUpperCase().getBytes();
		    	
		    //decode final checksum character
		    	
			byts[byts.length - 1] -= 0x30;
			// Decodes the checksum character into its 0-31 value.
			if(byts[byts.length - 1] > 0x9) byts[byts.length - 1] -= 0x7;		
			
		    long sum = 0;
		    for(int i = 0; i < byts.length - 1; i++) { //don't include checksum
			    // Unlike validateAuthCode, this sum uses only the low 5 bits of each gathered
			    // byte.
			    sum += (long)(byts[i] & 0x1F);
		    }

		    byte realCS = (byte)( sum % 32);
	    
	    	byte cs = byts[byts.length - 1];
	    	cs -= realCS;
	    		    
		    // The key is decoded and compared only when the checksum matches.
		    if(cs == 0) {	// maybe we decoded ok, if so 0
		    

		    	//decode all but the last three bytes into the serial number key
		    		    
		    	for(int i = 0; i < byts.length - 3; i++) {
		    		// Decodes the first 12 characters into the key, 5 bits each.
		    		byte b = byts[i];
		    		
		    		b -= 0x30;
		    		if(b > 0x9) b -= 0x7;
		    		lnum <<= 5;
		    		lnum += b;
		    	}
		    	    	
		    	// The same halves are compared with the stored customer id as in validateAuthCode.
		    	int startSerial = (int)(lnum & 0xFFFF);
		    	int lowAuth =  (int)((lnum >> 16) & 0xFFFFFFFFFFFFL);    	
		    
		    	//compare to actual serial numbers

		    	long serialHostLong = decodeKey(serialNumber);
		    	int lowHost = (int)(serialHostLong & 0xFFFF);
		    	int highHost =  (int)((serialHostLong >> 16) & 0xFFFFFFFFFFFFL);

				if((highHost != lowAuth) || (lowHost != startSerial)) {
					retVal = false;
				} else {
					hostChecksum = (serialHostLong >> 16) & ~0L;
					retVal = true;
				}
    	
    		
    			//store the authorized count if the code is good

    			if(!onlyValidating && retVal) {
    				
    				//construct printerCount from the two bytes before the checksum
    	
    				printerCount = 0;
    				
    				// The two characters before the checksum give a 10-bit count.
    				for(int i = byts.length - 3; i < byts.length - 1; i++) {
    					byte b = byts[i];
    		
    					b -= 0x30;
    					if(b > 0x9) b -= 0x7;
    					printerCount <<= 5;
    					printerCount += b;
    				}    	
    			
	    			// Only the low 8 bits of that count are added to authorizedLevel.
	    			availableCount = authorizedLevel + (printerCount & 0xFF);
    	
				
					//store the host checksum and available count in the image
								
					byte[] fileBytes = buildFileBytes(Long.toHexString(hostChecksum), "                ", Integer.toString(availableCount));
					PpmImage.writeBits(ProductFrame.ppmHome +
								System.getProperty("file.separator") + "lib" +
								System.getProperty("file.separator") +
								"ptrupg.jpeg", fileBytes);
					JarResourceLoader.extractImageFiles();
				
	
					availableLevelField.setText(Integer.toString(availableCount));
				}
				
	    	}
	  	} catch(RuntimeException e) {
	  	
	  	}	
	  			
		// Runtime failures return false, as in validateAuthCode.
		return retVal;
	}
	
    /**
     * Reverses formatId: the dashes are removed, the letter swap undone and the checksum checked,
     * and the 60-bit value is returned, or 0 when the checksum fails.
     */
    long decodeKey(String customerId) {
		byte[] idBytes = new byte[13];
		
		long code = 0;
        long newcode = 0;
		
		// Reads the groups at positions 0-2, 4-7, 9-12 and 14-15, so the id needs at least 16
		// characters or substring throws.
		byte[] bytes = 
			(customerId.substring(0,3) +
			customerId.substring(4,8) +
			customerId.substring(9,13) +
			customerId.substring(14,16)).toUpperCase().getBytes();
		
		
		// Undoes the swap on all 13 characters, checksum included, before summing.
		for(int i = 0; i < idBytes.length; i++) {
			if(bytes[i] == 'W') {
				bytes[i] = '0';
			} else if(bytes[i] == 'X') {
				bytes[i] = '1';
			} else if (bytes[i] == 'Y') {
				bytes[i] = 'I';
			} else if (bytes[i] == 'Z') {
				bytes[i] = 'O';
			}
		}


		long sum = 0;
		
		// Sums the 12 key characters; the 13th holds the checksum.
		for(int i = 0; i < idBytes.length - 1; i++) { //don't include checksum
			sum += (long)bytes[i];
		}

		byte realCS = (byte)( sum % 32);
	    
		byte b = bytes[idBytes.length - 1];  //save the checksum
	    
		b -= 0x30;
		if(b > 0x9) b -= 0x7;
	    int cs = b;
	    // For a well-formed id, a mod-32 sum of 28 must match a checksum character 'S' (0x53 -
	    // 0x30 - 7 = 28).
	    if((cs - realCS) == 0) {	// maybe we decoded ok, if so 0
		
			for(int i = 0; i < bytes.length - 1; i++) {
				b = bytes[i];
			
				b -= 0x30;
				if(b > 0x9) b -= 0x7;
				code <<= 5;
				code += b;
			}
			return code;
	    } else {
	    	// A failed checksum gives 0, whose halves no valid code matches unless its own key
	    	// decodes to 0.
	    	return 0;
	    }
	}
	
	/**
	 * Builds the 29-byte image record: bytes 0-7 hold s1 right-aligned over '0' padding, 8-23 the
	 * first 16 bytes of s2, and 24-28 s3 right-aligned over '0' padding. s1 may hold at most 8
	 * bytes, s2 needs at least 16 and s3 at most 5, or the copies go out of range.
	 */
	byte[] buildFileBytes(String s1, String s2, String s3) {

		
		byte[] fileBytes = new byte[29];
		
		byte[] macnbyte = s1.getBytes();		
		for(int i = 0; i < 8; i++) {
			fileBytes[i] = (byte)0x30;
		}
		
		int idxMac = 7;
		// Right-aligns s1; for example "1a2b3c" becomes "001a2b3c", which matchesHost parses as
		// hex 0x1A2B3C.
		for(int i = macnbyte.length - 1; i >= 0; i--) {
			fileBytes[idxMac] = macnbyte[i];
			idxMac--;
		}
		
		byte[] serialbyte = s2.getBytes();
		
		int idx = 8;
		// Copies exactly 16 bytes; callers pass a 16-character id or 16 spaces.
		for(int i = 0; idx < 24; i++) {
			fileBytes[idx] = serialbyte[i];
			idx++;
		}

		byte[] pcnbyte = s3.getBytes();

		for(int i = 24; i < 29; i++) {
			fileBytes[i] = (byte)0x30;
		}

		idxMac = 28;
		// Right-aligns the count; for example "3" becomes "00003", which runUpgradeWizard reads
		// back with parseInt.
		for(int i = pcnbyte.length - 1; i >= 0; i--) {
			fileBytes[idxMac] = pcnbyte[i];
			idxMac--;
		}
		
		return(fileBytes);
		
	}
	
	
	/**
	 * Recomputes the CRC32 of this host's name, stores it in hostChecksum and compares it with the
	 * 8 hex digits saved in the record.
	 */
	private boolean matchesHost(String macn) {
		boolean retVal = false;
		
		String s = "";
		
		try {
			s = InetAddress.getLocalHost().getHostName();
		} catch (IOException e) {

		}

		hostChecksum = 0;
		byte[] byts = s.getBytes();
		CRC32 checksum = new CRC32();
		checksum.update(byts);
		hostChecksum = checksum.getValue();

		// For example a saved "001a2b3c" matches only when the host name's CRC32 is 0x1A2B3C; a
		// non-hex slot throws NumberFormatException.
		if(hostChecksum == Long.parseLong(macn, 16)) {
			retVal = true;
		}
		
		return retVal;
	}
	
	
		
	public void run() {

 		// Lets requestExit tell that a worker is active, so closing the window also requests a
 		// stop.
 		running = true;
		String folder = null;
		
		//look for software

		Vector ptypes = new Vector();
		// rowIndex follows the printer enumeration: every path below takes one element and moves
		// rowIndex on by one, except the break when no CD is found.
		rowIndex = 0;	//start at the begining of table
		
		// The software phase runs in both modes whenever a download is still pending, before any
		// print-server work.
		if(pendingCount > 0 ) {
			Enumeration enm = tableModel.getPrinters()
				.elements();
		
			while( enm.hasMoreElements() && !cancelRequested) {

				// Checked rows are skipped; they are the isUpgradeTarget rows or rows that run()
				// or the user marked.
				if((Boolean)tableModel.getValueAt(rowIndex,COL_SELECTED)){
					PrinterTree pt = (PrinterTree)enm.nextElement();

					upgradeTable.setRowSelectionInterval(rowIndex,rowIndex);
					rowIndex++;
				}
								
				else {
					PrinterTree pt = (PrinterTree)enm.nextElement();

					upgradeTable.setRowSelectionInterval(rowIndex,rowIndex);		

					// Only rows whose software column reads "needed" or "buildUnknown" are
					// handled; others skip to the next row.
					if ((!(((String)tableModel.getValueAt(rowIndex,COL_SOFTWARE)).equals(messages.getMessage("needed"))))
						&& (!(((String)tableModel.getValueAt(rowIndex,COL_SOFTWARE)).equals(messages.getMessage("buildUnknown")))))
					{
						rowIndex++;
						continue;	//skip over rest and move to next row
					}

					// The CD folder is asked for once and reused for later rows unless it is reset
					// below.
					if(folder == null) {
						folder = UpdatePrinterFrame.getCdPath(this);		
					}
			
					if(folder != null) {
													
						// A new matcher loaded from the folder for each printer matches the
						// printer's connection to a build name.
						uploader = new ConfigTextMatcher();
						uploader.load(folder);
										
						String name = pt.getPrinterProperties().getName();
			
						PrinterConnection pc = PrinterConnection.attach(printerDataBase, name);
			
						if(pc != null) {
							buildName = uploader.match(pc);
							if(buildName != null) {
								String programName = 
									UpdatePrinterFrame.getCdFilenameFromPrinterType(folder, buildName);
								if(programName != null) {

									// Each download pair holds the printer and a new type-3 tree
									// whose text is the program file name found on the CD.
									PrinterTree[] treePair = new PrinterTree[2];
									treePair[0] = pt;
									treePair[1] = new PrinterTree();
									treePair[1].setType(3);
									treePair[1].setText(programName);
									// the download session reads the preserve mode from the printer's properties
									if(pc.hasFeature("FFUPLD_EXT")) {							
										if(pc.hasFeature("FFUPLD")) {
											pt.getPrinterProperties().setDownloadMode((byte) 5);
										} else {
											pt.getPrinterProperties().setDownloadMode((byte) 3);
										}
									} else {
										pt.getPrinterProperties().setDownloadMode((byte) 3);	
									}
						
									ptypes.addElement(treePair);
								} else {
									tableModel.setValueAt(messages.getMessage("buildUnknown"),rowIndex,COL_SOFTWARE);
									tableModel.setValueAt("",rowIndex,COL_STATUS);
									// Clearing the folder makes the next row ask for the CD again.
									folder = null;
								}
							} else {
								tableModel.setValueAt(messages.getMessage("buildUnknown"),rowIndex,COL_SOFTWARE);
								tableModel.setValueAt("",rowIndex,COL_STATUS);
							}
						} else {
							tableModel.setValueAt(messages.getMessage("noConnect"),rowIndex,COL_STATUS);
						}
					} else {
						JOptionPane.showMessageDialog(
							null,
							"The CD containing the printer software was not found.\n\n" +
							"The software upgrade program will exit.",
							"CD Not Found",
							JOptionPane.ERROR_MESSAGE);						
						// With no CD folder the whole software phase stops; pairs gathered so far
						// are still downloaded below.
						break;
					}
					rowIndex++;
				}
			}					
	
			// Nothing is downloaded unless at least one printer got a program file.
			if(ptypes.size() > 0 ) {

				JOptionPane.showMessageDialog(
					null,
					"The Upgrade Wizard is gathering information about your printer. \n" +
					"\nThis may take a few moments to complete.\n" +
					"Please press the OK button to continue.",
					"Please Wait",
					JOptionPane.INFORMATION_MESSAGE);  
        	 	
				//wait for the lease time before accessing the printers

				try  {
					// Waits the parent's lease time, in seconds, before the printers are
					// contacted.
					Thread.sleep(parent.getLeaseTime() * 1000);
				} catch(InterruptedException ie) {	
				}

				UpdatePrinterFrame pdf = new UpdatePrinterFrame(this);
				
				// When init fails the frame is disposed and the recount below is skipped.
				if(pdf.init(printerDataBase, ptypes)) {
					
					//show the download frame and wait until it is closed

					pdf.setVisible(true);
					
					this.setVisible(false);
					
					// Polls every 100 ms on the worker thread while the download frame is showing,
					// with the wizard hidden meanwhile.
					while (pdf.isShowing()) {
						
						try  {
							Thread.sleep(100);
						} catch(InterruptedException ie) {
						}

					}
					
					this.setVisible(true);

					//update compatibility levels for affected printers

	   				JOptionPane.showMessageDialog(
						null,
						"The Upgrade Wizard is about to check the software levels of your printers. \n" +
						"\nThis may take a few moments to complete.\n" +
						"Please press the OK button to continue.",
						"Printer Status Needs Updating",
						JOptionPane.INFORMATION_MESSAGE);
					
					parent.setWait(true);

					Vector printers = new Vector();
					Enumeration e = tableModel.getPrinters().elements();

					while (e.hasMoreElements()) {
						PrinterTree pt = (PrinterTree)e.nextElement();
						// Collects the IP address of every table printer, not just those
						// downloaded to, for one status query with a 30000 ms timeout.
						printers.addElement(pt.getPrinterProperties().getIpAddress());
					}
					
					ProductFrame.snmpPollerDaemon.updateStatus(printers,30000);
								

					parent.setWait(false);

					// Recounts from the refreshed levels using the same rules as populateTable, so
					// authorizationLevelField shows the new upgradeCount.
					pendingCount = 0;
					upgradeCount = 0;
					rowIndex = 0;	//start at top and work down

					Enumeration tableEnm = tableModel.getPrinters()
						.elements();	
					while (tableEnm.hasMoreElements()) {

										
						PrinterTree pt = (PrinterTree)tableEnm.nextElement();
						// Inactive printers and isUpgradeTarget rows keep their row and are left
						// out of both counts.
						if ((!printerDataBase.isActive(pt)) || (isUpgradeTarget(pt))) {
							//do nothing
						} else if((pt.getPrinterProperties().getCompatibilityLevel0() < 3) &&
							(pt.getPrinterProperties().getCompatibilityLevel1() >= 3)) {
							pendingCount++;
						} else if((pt.getPrinterProperties().getCompatibilityLevel1() < 3) &&
							(pt.getPrinterProperties().getCompatibilityLevel0() >= 3)) {
							tableModel.setValueAt(messages.getMessage("notNeeded"),rowIndex,COL_SOFTWARE);
							tableModel.setValueAt(messages.getMessage("readyUpgrade"),rowIndex,COL_STATUS);
							upgradeCount++;
						} else if((pt.getPrinterProperties().getCompatibilityLevel1() >= 3) &&
							(pt.getPrinterProperties().getCompatibilityLevel0() >= 3)) {
							// Both levels now at 3: the row is checked and marked done, so the
							// print-server phase skips it.
							tableModel.setValueAt(TRUE_VALUE,rowIndex,COL_SELECTED);		
							tableModel.setValueAt(messages.getMessage("notNeeded"),rowIndex,COL_SOFTWARE);
							tableModel.setValueAt(messages.getMessage("notNeeded"),rowIndex,COL_FIRMWARE);
							tableModel.setValueAt(messages.getMessage("upgradedone"),rowIndex,COL_STATUS);
						} else {
							pendingCount++;
							upgradeCount++;
						}
														
						rowIndex++;

					}
					//update the authorization level
					authorizationLevelField.setText(Integer.toString(upgradeCount));
				} else {
					pdf.dispose();
				}
			}			//end of step for correcting upgrade count
		}
		
		//PrintServer upgrades	
		if(!softwareMode) {
			// The print-server phase walks the table again from the first row.
			rowIndex = 0;
			Enumeration enm = tableModel.getPrinters()
				.elements();
			while( enm.hasMoreElements()) {
			
				// Stops as soon as no authorized upgrades remain, and disables the button.
				if(availableCount == 0) {
					upgradePrintServerButton.setEnabled(false);
					break;
				}
				
				if(cancelRequested) {
					break;
				}
				
				// Checked rows and rows whose firmware column reads "notNeeded" are skipped.
				if (((Boolean)tableModel.getValueAt(rowIndex,COL_SELECTED)) ||
					(((String)tableModel.getValueAt(rowIndex,COL_FIRMWARE)).equals(messages.getMessage("notNeeded")))) {
					
					PrinterTree pt = (PrinterTree)enm.nextElement();

					upgradeTable.setRowSelectionInterval(rowIndex,rowIndex);		
					rowIndex++;
					continue;	//skip over rest and move to next row
				}
				
				PrinterTree pt = (PrinterTree)enm.nextElement();

				upgradeTable.setRowSelectionInterval(rowIndex,rowIndex);		
				tableModel.setValueAt(messages.getMessage("connecting"),rowIndex,COL_STATUS);
		
				String name = pt.getPrinterProperties().getName();
			
				PrinterConnection pc = PrinterConnection.attach(printerDataBase, name);
		
				if(pc != null) {
	
					DownloadObserver down = new DownloadObserver(pc);

					// Only goes on when the DownloadObserver reports a result; the observer is
					// detached on both inner paths.
					if (down.waitForResult()) {
					 				
						if(canAccessNic(pc)) {
	
							// After sendRange, NICCOMP is refreshed so the compatibility level
							// read next reflects the printer's state after the request.
							pc.sendRange(3L,0L);
	
							//queries Nic for its compat level

							pc.hasFeatureRefreshed("NICCOMP", true);
		
							int currentCompat = pc.getProperties().getCompatibilityLevel1();
							pc.getProperties();
								
							//if NIC has been updated, then compatibility>=3
													
							if(currentCompat >= 3) 	{				

								// A level of 3 or more counts as success: the row is checked and
								// marked done.
								tableModel.setValueAt(TRUE_VALUE,rowIndex,COL_SELECTED);
								tableModel.setValueAt(messages.getMessage("notNeeded"),rowIndex,COL_FIRMWARE);
								tableModel.setValueAt(messages.getMessage("upgradedone"),rowIndex,COL_STATUS);
								
								// One success takes one from both counters; for example 4 pending
								// and 5 available become 3 and 4.
								authorizationLevelField.setText(Integer.toString(--upgradeCount));
								availableLevelField.setText(Integer.toString(--availableCount));
	
							} else {
								
								// A level still below 3 marks the row failed, and no counter
								// changes.
								tableModel.setValueAt(messages.getMessage("upgradefailed"), rowIndex,COL_STATUS);
							}
							down.detach();
						} else {
							tableModel.setValueAt(messages.getMessage("noSupport"), rowIndex,COL_STATUS);
							down.detach();
						}
					} else {
							tableModel.setValueAt(messages.getMessage("noConnect"), rowIndex,COL_STATUS);
					}
				} else {
						tableModel.setValueAt(messages.getMessage("noConnect"), rowIndex,COL_STATUS);
				}

				rowIndex++;
			}
		}		//end of printServer loop
		
		// rowIndex has already moved past the last handled row, so the row before it is marked;
		// for example a stop after rows 0-2 marks row 2.
		if(cancelRequested) {	//mark the last processed row as stopped
			if(rowIndex > 0) {
				tableModel.setValueAt(messages.getMessage("upgradeEnd"),--rowIndex,COL_STATUS);
			}
			cancelRequested = false;
		}
		
		
		//update authorizationCode graphics
		
		if(availableCount > 0) {
			// Saves the remaining count with the current hostChecksum so the next start restores
			// it; for example 3 left is stored as "00003".
			byte[] fileBytes = buildFileBytes(Long.toHexString(hostChecksum), "                ", Integer.toString(availableCount));
			PpmImage.writeBits(ProductFrame.ppmHome +
				System.getProperty("file.separator") + "lib" +
				System.getProperty("file.separator") +
				"ptrupg.jpeg", fileBytes);
			JarResourceLoader.extractImageFiles();
		
			if(!softwareMode) {
				upgradePrintServerButton.setBackground(Color.green.darker());	
				upgradePrintServerButton.setActionCommand("startPSUpgrade");	
				upgradePrintServerButton.setText(messages.getMessage( "upgradePrintServer" ));	
			}
		} else {
			if(!softwareMode) {
				// In print-server mode with nothing left, the record is stripped and the
				// print-server button is disabled.
				PpmImage.stripLowBits(ProductFrame.ppmHome +
					System.getProperty("file.separator") + "lib" +
					System.getProperty("file.separator") +
					"ptrupg.jpeg");
				JarResourceLoader.extractImageFiles();
				upgradePrintServerButton.setBackground(defaultButtonColor);	
				upgradePrintServerButton.setText(messages.getMessage( "upgradePrintServer" ));	
				upgradePrintServerButton.setEnabled(false);
			}
		}	
		// Only print-server mode disabled the software button, so only then is it enabled again
		// here.
		if(!softwareMode) {
			upgradeSoftwareButton.setEnabled(true);
		}
		upgradeSoftwareButton.setBackground(Color.green.darker());	
		upgradeSoftwareButton.setActionCommand("startSoftwareUpgrade");	
		upgradeSoftwareButton.setText(messages.getMessage( "upgradeSoftware" ));	
		// Close stays disabled for the whole worker run and is turned back on only here.
		closeButton.setEnabled(true);
		running = false;
	}
	
	/**
	 * True only when the NICCOMP feature is reported and the session is ready; a ready feature
	 * with no session marks the current row with the security message.
	 */
	public boolean canAccessNic(PrinterConnection pc) {
		
		boolean retVal = false;
		
		if(pc.hasFeatureRefreshed("NICCOMP", true)) {
			if(pc.isSessionReady()) {
				retVal = true;
			} else {	//authentication failed
				tableModel.setValueAt(messages.getMessage("security"),rowIndex,COL_STATUS);
			}
		} 
			
		return retVal;
    }
	
	/**
	 * Sets the stop flag only while the worker runs; the worker ends after its current step, while
	 * the window is disposed at once.
	 */
	public void requestExit() {
		if(running) {
			cancelRequested = true;
		}
		dispose();
	}

}
