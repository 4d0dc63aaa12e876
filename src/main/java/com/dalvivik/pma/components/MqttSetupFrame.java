/*
 * Provides a Swing window for choosing printers from the printer database, entering MQTT settings
 * and certificate files, and pushing them to the chosen printers. Each button click, and each
 * header double-click, starts an MqttActionThread named after its action, and run() dispatches on
 * that name once. On Start, the thread copies the setup and certificate panels into its own fields
 * and validates them. It then builds a list of telnet command strings, writes PTX wrapper files to
 * the working directory, and starts an MqttSetupThread for every printer whose flags mark it for
 * setup or upload. Those threads share each printer's isRunning and isAbortSetup flags, guarded by
 * its THREAD_LOCK; actions that change the list refuse to run while any printer is running, and
 * Abort or closing the window clears the flags and calls notifyAll.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

public final class MqttSetupFrame extends JFrame {

	public ProductFrame	parent;
	/**
	 * Static, so every frame instance overwrites them in its constructor; the inner panels and
	 * threads read them at click time.
	 */
	public static PrinterDataBase 	pdb = null;
	public static ResourceHandler		resources = null;

	/**
	 * Assigned by MqttPrinterList.buildPanel during init(); the action threads and
	 * processWindowEvent assume it is already set.
	 */
	protected MqttTableModel	printerModel;
	protected JTable						printerTable;

	private MqttMainPanel	pnlMain;
	private MqttPrinterList	pnlPrintList;
	private MqttSetup		pnlMqttSetup;
	private MqttCertFiles	pnlCertFiles;
	private MqttActions		pnlActions;

	/**
	 * Background colours that the verify methods apply to setup fields; every check first resets
	 * its fields to VALID_MQTT and then marks failures with INVALID_MQTT.
	 */
	public static final Color INVALID_MQTT = new Color(250, 107, 107);
	public static final Color VALID_MQTT = Color.WHITE;

	ImageIcon pneIcon = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));

	// user name, password and tenant ID as loaded from the printer;
	// cleared once the telnet commands have been generated
	public String cfg_Username = ""; 
	public String cfg_Password = "";
	public String cfg_TenantID = "";

	/**
	 * Resources must be loaded before init(), because every panel constructor reads titles and
	 * labels from them. A missing bundle is only printed, so construction goes on with whatever
	 * the static field already holds.
	 */
	public MqttSetupFrame(ProductFrame pf)
	{
		parent = pf;
		pdb = ProductFrame.getPdb();
		try {
			resources = new ResourceHandler('e', "com.dalvivik.pma.resources.MqttSetup");
		} catch (MissingResourceException e) {
			System.out.println("Exception in MqttSetupFrame(): " + e.toString());
		}

		init();
	}

	/*
	 * ==========================================================================
	 * initialize GUI to load MQTT Setup program
	 * ==========================================================================
	 */
	public void init()
	{
		pnlPrintList = new MqttPrinterList();
		pnlCertFiles = new MqttCertFiles();
		pnlMqttSetup = new MqttSetup();
		pnlActions = new MqttActions();

		// pnlPrintList is built first because its constructor creates printerModel and
		// printerTable, which the action buttons hand to every thread they start.
		pnlMain = new MqttMainPanel(pnlPrintList, pnlCertFiles, pnlMqttSetup, pnlActions);

		Container c = getContentPane();
		c.add(pnlMain);

		setIconImage(pneIcon.getImage());
		// pack() lays out and realises the components; the fixed setSize call that follows
		// replaces the packed size.
		pack();
		setTitle(resources.getTitle("mqttSetup"));
		setSize(765, 745);
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	/**
	 * on window closing, stops the running printer threads
	 * and hides the MqttSetupFrame
	 */
	@Override
	protected void processWindowEvent(WindowEvent e) {

		// super.processWindowEvent is not called, so registered window listeners and the default
		// close operation never see these events; on closing, the frame is only hidden, not
		// disposed.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {

			// iterate through open threads and terminate threads per printer
			List<MqttPrinter> tempList = printerModel.mqttPtrs;

			for (MqttPrinter ptr : tempList) {
				// The flags change only for printers still running, but notifyAll runs for every
				// printer so that any thread waiting on its lock wakes up and rechecks.
				synchronized(ptr.THREAD_LOCK) {
					if(ptr.isRunning) {
						ptr.isRunning = false;
						ptr.isAbortSetup = true;
					}
					ptr.THREAD_LOCK.notifyAll();
				}
			}

			setVisible(false);
		}
	}

	/**
	* Displays the current MQTT configuration of a printer.
	*/
	public void showMqttProperties(String properties, String name){

		// mqttPtrProp passes an empty string when the telnet login fails; that case shows the
		// getConfig message in place of a configuration.
		if (properties.equals(""))
			properties = resources.getMessage("getConfig");

		// Each call opens a new, separate window titled with the printer name, so selecting
		// several printers gives one window per printer.
		JFrame currConfigFrame = new JFrame(resources.getTitle("mqttConfig") + " " + name);
		JTextArea txtArea = new JTextArea(properties);		
		txtArea.setEditable(false);  
		Container ct = currConfigFrame.getContentPane(); 
		ct.add(txtArea);			
	
		currConfigFrame.setIconImage(pneIcon.getImage());
		currConfigFrame.pack();
		currConfigFrame.setSize(500, 350);
		currConfigFrame.setLocationRelativeTo(this); 
		currConfigFrame.setVisible(true);
		
	}

	public final class MqttPrinterList extends JPanel {

		private JScrollPane scrollPane;

		public MqttPrinterList() {

			// One row with any number of columns, so the single scroll pane fills the whole panel.
			super(new GridLayout(1, 0));

			setBorder(BorderFactory.createTitledBorder(resources.getTitle("printerList")));

			buildPanel();
		}

		public void buildPanel()
		{
			printerModel = new MqttTableModel();
			printerTable = new JTable(printerModel);
			scrollPane = new JScrollPane(printerTable);

			printerTable.setFillsViewportHeight(true);
			printerTable.getTableHeader().setReorderingAllowed(false);
			// The click point is in header coordinates but is passed to the table's rowAtPoint, so
			// row is the table row at the same y offset from the table's top. With at least one
			// row, a click near the header top gives 0; with an empty table it gives -1 and
			// nothing happens.
			printerTable.getTableHeader().addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent me) {
					if(me.getClickCount() == 2) {

						int col = printerTable.columnAtPoint(me.getPoint());
						int row = printerTable.rowAtPoint(me.getPoint());

						boolean isSelectAll = true;

						// Columns from 2 on hold the checkbox flags. If every row in the column is
						// already checked, all are cleared, otherwise all are set; for example,
						// true, false, true becomes true, true, true.
						if(row == 0 && col >= 2) { // user has double clicked on 1st row
							if(isCheckedAll(col))
								isSelectAll = false;
							for(int i = 0; i < printerTable.getRowCount(); ++i) {
								printerModel.setValueAt(isSelectAll, i, col);
							}
						} else if (row > 0) {
							// This shows properties for the currently selected rows, not for the
							// clicked position.
							MqttActionThread propThread = new MqttActionThread("mqttPtrProp", printerTable, printerModel);
							propThread.start();
						}
					}
				}

				public boolean isCheckedAll(int column) {
					for(int j = 0; j < printerTable.getRowCount(); ++j) {
						// The cast unboxes, so it requires getValueAt to return a non-null Boolean
						// for every row of this column.
						boolean value = (boolean) printerModel.getValueAt(j, column);
						if(!value)
							return false;
					}

					return true;
				}
			});

			setColumnWidths(printerTable);

			add(scrollPane);
		}

		/**
		 * Column 5 is left at its default width.
		 */
		public void setColumnWidths(JTable prtTable) {
			prtTable.getColumnModel().getColumn(0).setPreferredWidth(220);
			prtTable.getColumnModel().getColumn(1).setPreferredWidth(170);
			prtTable.getColumnModel().getColumn(2).setPreferredWidth(90);
			prtTable.getColumnModel().getColumn(3).setPreferredWidth(60);
			prtTable.getColumnModel().getColumn(4).setPreferredWidth(80);
			prtTable.getColumnModel().getColumn(6).setPreferredWidth(70);
		}
	}

	/**
	 * role is to display the action buttons of the MQTT setup;
	 * each button starts its action in a separate thread
	 *
	 */
	public final class MqttActions extends JPanel {

		private JButton btnAdd;
		private JButton btnRemove;
		private JButton btnClear;
		private JButton btnProps;
		private JButton btnLoad;
		private JButton btnStart;
		private JButton btnAbort;

		public MqttActions() {

			super();

			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			buildPanel();
		}

		public void buildPanel()
		{
			initActionMenus();

			// The glue between Load and Start pushes the Start and Abort buttons to the right end
			// of the row.
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

			add(btnAdd);
			add(btnRemove);
			add(btnClear);
			add(btnProps);
			add(btnLoad);
			add(Box.createHorizontalGlue());
			add(btnStart);
			add(btnAbort);
		}
		
		/**
		 * Every listener forwards to a method that starts a fresh MqttActionThread, so telnet and
		 * file work runs off the Swing event thread.
		 */
		public void initActionMenus() {

			btnAdd = new JButton(resources.getLabel("add"));
			btnAdd.setToolTipText(resources.getTooltip("addbtn"));
			btnAdd.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) { addPtr_actionPerformed(); }
			});

			btnRemove = new JButton(resources.getLabel("remove"));
			btnRemove.setToolTipText(resources.getTooltip("removebtn"));
			btnRemove.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) { removePtr_actionPerformed(); }
			});

			btnClear = new JButton(resources.getLabel("clear"));
			btnClear.setToolTipText(resources.getTooltip("clearbtn"));
			btnClear.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) { clearPtr_actionPerformed(); }
			});

			btnProps = new JButton(resources.getLabel("properties"));
			btnProps.setToolTipText(resources.getTooltip("propsbtn"));
			btnProps.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) { ptrProps_actionPerformed(); }
			});

			btnLoad = new JButton(resources.getLabel("load"));
			btnLoad.setToolTipText(resources.getTooltip("loadbtn"));
			btnLoad.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) { loadProps_actionPerformed(); }
			});

			btnStart = new JButton(resources.getLabel("start"));
			btnStart.setToolTipText(resources.getTooltip("startbtn"));
			btnStart.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) { start_actionPerformed(); }
			});

			btnAbort = new JButton(resources.getLabel("abort"));
			btnAbort.setToolTipText(resources.getTooltip("abortbtn"));
			btnAbort.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent ae) { abort_actionPerformed(); }
			});
		}

		public void addPtr_actionPerformed() {
			startActionThread("addMqttPtrs");
		}

		public void removePtr_actionPerformed() {
			startActionThread("removeMqttPtrs");
		}

		public void clearPtr_actionPerformed() {
			startActionThread("clearMqttPtrs");
		}

		public void ptrProps_actionPerformed() {
			startActionThread("mqttPtrProp");     
		}

		public void loadProps_actionPerformed() {
			startActionThread("loadPtrProp");     
		}

		public void start_actionPerformed() {
			startActionThread("startSetup");
		}

		public void abort_actionPerformed() {
			startActionThread("abortSetup");
		}

		/**
		 * A new thread starts on every click. isActivePtrThreads only checks setup threads, so two
		 * quick clicks can run two action threads at the same time.
		 */
		public void startActionThread(String action) { // start the thread
			MqttActionThread actionThread = new MqttActionThread(action, printerTable, printerModel);
			actionThread.start();
		}
	}
	
	/**
	    * This thread class runs one action of the MQTT setup, named by the thread name.
	    */
	   public class MqttActionThread extends Thread {
		

		/**
		 * run() calls terminate() at the end of its first pass, so the loop body executes exactly
		 * once.
		 */
		private boolean active = true;
		private String action = "";
		private JTable ptrTable;
		private MqttTableModel tblModel; 

	    /**
	     * The thread name doubles as the action key that run() dispatches on.
	     */
	    public MqttActionThread(String name, JTable table, MqttTableModel model) {  // constructor with thread name
	        super(name);
	        action = name;
	        ptrTable = table;
	        tblModel = model;
	    }

	    /**
	     * This constructor leaves ptrTable and tblModel null.
	     */
	    public MqttActionThread(Runnable runnable, String name) {  // constructor with thread name
	        super(runnable, name);  
	        action = name;	    
	    }
	    
	    public void terminate() {
	        active = false;
	        
	    }

	    public void run() {

	        // An unknown action name matches no branch, and the thread ends without doing
	        // anything.
	        while (active) {
				if (action.equals("addMqttPtrs")) {
					addMqttPtrs();
				} else if (action.equals("removeMqttPtrs")) {
						removeMqttPtrs();
				} else if (action.equals("clearMqttPtrs")) {
						clearMqttPtrs();
				} else if (action.equals("mqttPtrProp")) {
						mqttPtrProp();
				} else if (action.equals("startSetup")) {
						startSetup();
				} else if (action.equals("abortSetup")) {
						abortSetup();
				} else if (action.equals("loadPtrProp")) {
						loadProp();
				}
								
				terminate();
	        }
	    }
	    
	    /**
	    * This method adds printers to the table model.
	    */
	    public void addMqttPtrs(){

			if (isActivePtrThreads()) {
				activeThreadWarning();
				return;
			}

			// The selection is copied into a new list, and checkForDuplicate returns a pruned
			// clone of it. Printers already in the table are skipped.
			ArrayList<PrinterTree> selectList = new ArrayList<PrinterTree>(pdb.getSelections(2));
			ArrayList<PrinterTree> revisedPtrSelect = checkForDuplicate(selectList);

			for (int i = 0; i < revisedPtrSelect.size(); i++){
				PrinterTree selected = revisedPtrSelect.get(i);
				MqttPrinter printer = new MqttPrinter(selected.getPrinterProperties());
				// The displayed name has the form "name (ip)", so printers that share a name can
				// still be told apart.
				printer.printerName = selected.getPrinterName() + " (" + selected.getIpAddress() + ")";
				tblModel.mqttPtrs.add(printer);		
			}

			tblModel.fireTableDataChanged();
		}

		/**
		 * This method removes selected printers from the table model.
		 */
		public void removeMqttPtrs(){
			if (isActivePtrThreads()) {
				activeThreadWarning();
				return;
			}

			// getSelectedRows returns ascending indices, and each removal shifts later entries
			// down by one. For {1,3,4} the code removes index 1, then 3−1=2, then 4−2=2, which
			// hits the original items 1, 3 and 4. View and model indices are assumed to be the
			// same.
			int [] rows = ptrTable.getSelectedRows();
			int removeCount = 0;
			
			for (int i = 0; i < rows.length ; i++ ){
				tblModel.mqttPtrs.remove(rows[i]-removeCount);
				removeCount++;
			}
			
			tblModel.fireTableDataChanged();
		}

		/**
		 * This method clears the table model.
		 */
		public void clearMqttPtrs(){
			if (isActivePtrThreads()) {
				activeThreadWarning();
				return;
			}

			tblModel.mqttPtrs.clear();
			tblModel.fireTableDataChanged();
		}

		/**
		 * These indices fix the order in which generateTelnetCmds emits commands, so RESET_PRINTER
		 * comes last. Indices 0–8 must line up with the positions in mqttLookUp. CERT_PASS and
		 * FS_PASS have no case in createCmd, so they produce no command.
		 */
		public static final int MQTT_HOST = 0;
		public static final int MQTT_PORT = 1;
		public static final int TOPIC_STR = 2;
		public static final int AUTO_CONNECT = 3;
		public static final int USER_NAME = 4;
		public static final int PASSWORD = 5;
		public static final int KEEP_ALIVE = 6;
		public static final int TLS = 7;
		public static final int TENANT_ID = 8;
		public static final int CERT_PASS = 9;
		public static final int FS_PASS = 10;
		public static final int ENABLE_MQTT = 11;
		public static final int RESET_PRINTER = 12;
		public static final int NUM_OF_MQTT_PARAMS = 13;

		/**
		 * Fragments are joined into commands such as "store mqtt server " followed by the host;
		 * the trailing spaces separate keyword from value.
		 */
		public static final String STORE_MQTT_CMD = "store mqtt ";
		public static final String SERVER_CMD = "server ";
		public static final String TOPIC_CMD = "topic ";
		public static final String PORT_CMD = "port ";
		public static final String USER_CMD = "username ";
		public static final String PASS_CMD = "password ";
		public static final String KEEPALIVE_CMD = "keepalive ";
		public static final String TLS_CMD = "connect ";
		public static final String ENABLE_TLS_CMD = "tls";
		public static final String DISABLE_TLS_CMD = "-tls";
		public static final String TENANTID_CMD = "tenantID ";
		public static final String ENABLE_AUTO_CONNECT_CMD = "autoconnect";
		public static final String DISABLE_AUTO_CONNECT_CMD = "-autoconnect";
		public static final String ENABLE_MQTT_CMD = "enable mqtt";
		public static final String DISABLE_MQTT_CMD = "disable mqtt";
		public static final String RESET_CMD = "reset";

		/**
		 * These are instance fields of this action thread, filled by getMqttConfig and
		 * getMqttCerts, so each thread validates and builds from its own snapshot of the panels.
		 */
		public String mqttHost;
		public String mqttPort;
		public String topicStr;
		public boolean isAutoConnect;
		public String userName;
		public String password;
		public String keepAlive;
		public boolean isUseTLS;
		public String tenantID;
		public boolean isEnableMqtt; 

		public String	certFilePath; 
		public String	fileStorePath;
		public String 	printerCertPath;
		public String 	privateKeyPath;
		public String certFileName; 
		public String fileStoreName;
		public String printerCertName;
		public String privateKeyName;

		/**
		 * Relative names, so the files are created in the process's working directory. The same
		 * names are passed to every MqttSetupThread and are deleted before each run.
		 */
		public static final String PTX_CERT_FILE = "mqttCert.ptx";
		public static final String PTX_FILE_STORE = "fileStore.ptx";
		public static final String PTX_PRINTER_CERT = "printerCert.ptx";
		public static final String PTX_PRIVATE_KEY = "privateKey.ptx";

		public final String genericFileNames[] = {PTX_CERT_FILE, PTX_FILE_STORE, PTX_PRINTER_CERT, PTX_PRIVATE_KEY};

		/**
		 * Framing strings for the PTX files. Each ends in CRLF, and buildHead and buildTail
		 * combine them around the certificate text.
		 */
		public static final String PTX_SETUP = "!PTX_SETUP\r\n";
		public static final String PTX_END = "PTX_END\r\n";
		public static final String FILE_IO_CAP = "FILE_IO-CAPTURE;";
		public static final String CERT_STR = "\"Cert\"\r\n";
		public static final String EOF = "\"\".\r\n";
		public static final String FILE_IO_CERT = "FILE_IO-CERTTYPE;";
		public static final String MQTT_CERT_TYPE = "\"MC\"\r\n";
		public static final String FILE_STORE_TYPE = "\"FS\"\r\n";
		public static final String PTR_CERT_TYPE = "\"PC\"\r\n";
		public static final String PRVT_KEY_TYPE = "\"PK\"\r\n";

		/**
		 * Table-model column indices for the per-printer include checkboxes, used by isIncluded;
		 * verifyCertFiles pairs MQTT_COL, FS_COL, CERT_COL and KEY_COL with the certificate, file
		 * store, printer certificate and private key paths.
		 */
		public static final int FS_COL = 6;
		public static final int KEY_COL = 5;
		public static final int CERT_COL = 4;
		public static final int MQTT_COL = 3;
		public static final int CONFIG_COL = 2;

		/**
		 * Rebuilt on each Start, and the same list object is handed to every setup thread started
		 * in that run.
		 */
		public ArrayList<String> mqttCmds;

    	/**
    	 * This is a helper method to load the
    	 * current MQTT configuration parameters of selected printer
    	 * into the setup fields
    	 */
    	public void loadProp(){
    		
			String ipAddr;
			MqttPrinter tmpPtr;
    		String ptrProps;
    		
    		// An empty printer list returns silently, while startSetup shows an error for the same
    		// case.
    		if ((tblModel.mqttPtrs.size()) == 0)
    			return;
    		
    		if (isActivePtrThreads()) {
				activeThreadWarning();
				return;
			}

			// Only the first selected row is loaded, even when several rows are selected; -1 means
			// no row is selected.
			int row = ptrTable.getSelectedRow(); 

			if (row < 0) {
				JOptionPane.showMessageDialog(null, resources.getMessage("noPrinters"), resources.getTitle("printerList"), JOptionPane.ERROR_MESSAGE); 
				return;
			}

			tmpPtr = tblModel.mqttPtrs.get(row);
			tmpPtr.printerStatus = resources.getMessage("loadConfig");
			tblModel.fireTableDataChanged();
					
			ipAddr = tmpPtr.mqttPtr.getIpAddress();
			String pass = tmpPtr.mqttPtr.getTelnetRootPassword();
					
			// The login user is always "root", with the password taken from the printer's stored
			// properties.
			ptrProps = getCurrentMqttConfig(ipAddr, "root", pass);

			// An empty reply is the failure value from getCurrentMqttConfig. Setup fields are left
			// as they were.
			if (ptrProps.equals("")) {
				tmpPtr.printerStatus = resources.getMessage("noConnection");
				JOptionPane.showMessageDialog(null, resources.getMessage("noConnection"), 
										 resources.getTitle("alert"), JOptionPane.ERROR_MESSAGE);
			}
			else {
							
				tmpPtr.printerStatus = resources.getMessage("idle");
				// Only keys found in the reply overwrite their setup field; the other fields keep
				// what they held before.
				parseProperties(ptrProps);	
				JOptionPane.showMessageDialog(null, resources.getMessage("successLoad"), 
										resources.getTitle("confirm"), JOptionPane.INFORMATION_MESSAGE);
			}

			tblModel.fireTableDataChanged();
    	}
		
		/**
		 * Position i is the parameter index passed to setProperty, so this order must match
		 * MQTT_HOST through TENANT_ID; "connect" maps to TLS.
		 */
		String mqttLookUp[] = {"host","port","topic","autoconnect","username","password","keepalive","connect","tenantID"};
		
    	/**
    	 * This method parses the properties of a printer.
    	 * 
    	 * @param props
    	 * 		 String to parse for properties
    	 */
    	public void parseProperties(String props) {
 
    		// Accepts both LF and CRLF line endings in the telnet reply.
    		String properties[] = props.split("\\r?\\n");

    		for (String item: properties) {
    			if (item.contains(":")) {
    				// Only the text between the first and second colon is kept as the value. A
    				// value that itself contains a colon is cut short at that point, and a line
    				// ending in a colon with nothing after it gives an empty second part.
    				String parts[] = item.split(":", -1);
    				// Keys are compared exactly and case-sensitively after trimming. For example,
    				// "  port : 1883" gives the key "port", index 1, and setTxtPort("1883"); the
    				// first matching key wins.
    				for (int i = 0; i < mqttLookUp.length; ++i) {
    					if (parts[0].trim().equals(mqttLookUp[i])) {
    						setProperty(i, parts[1].trim());
    						break;
    					}
    				}
    			}
    		}
    	}

		/**
		 * Indices 9 through 12 have no case and are ignored.
		 */
		public void setProperty(int property, String value) {

			switch(property) {
				case MQTT_HOST:
					pnlMqttSetup.setTxtHost(value);
					break;

				case MQTT_PORT:
					pnlMqttSetup.setTxtPort(value);
					break;

				case TOPIC_STR:
					pnlMqttSetup.setTxtTopic(value);
					break;

				case AUTO_CONNECT:
					// The match is case-sensitive: "ENABLED" turns auto-connect on, and "DISABLED"
					// does not contain it, so it turns auto-connect off.
					pnlMqttSetup.setAutoConnect(value.contains("ENABLED"));
					break;

				case USER_NAME:
					cfg_Username = value;
					pnlMqttSetup.setTxtUser(value);
					break;

				case PASSWORD:
					cfg_Password = value;
					pnlMqttSetup.setTxtPasswd(value);
					break;

				case KEEP_ALIVE:
					pnlMqttSetup.setTxtKpAlive(value);
					break;

				case TLS:
					// Any value containing the digit 1 counts as enabled; for example, "1" gives
					// true and "0" gives false.
					pnlMqttSetup.setTLS(value.contains("1"));
					break;

				case TENANT_ID:
					cfg_TenantID = value;
					pnlMqttSetup.setTxtTenantID(value);
					break;
			}
		}
			
			
    	/**
    	 * This is a helper method to display the
    	 * current MQTT configuration parameters.
    	 */
    	public void mqttPtrProp(){
    		
			String ipAddr, pass, ptrProps, ptrName;
			MqttPrinter tmpPrinter;
			int row[];
    		
    		if ((tblModel.mqttPtrs.size()) == 0)
    			return;
    		
    		if (isActivePtrThreads()) {
				activeThreadWarning();
				return;
			}

			row = ptrTable.getSelectedRows();

			// Printers are queried one after another on this thread, and each one's status is
			// refreshed before and after its telnet call. A window opens for every printer,
			// including those that failed to connect.
			for (int i = 0; i < row.length; ++i ) {
				tmpPrinter = tblModel.mqttPtrs.get(row[i]);
				tmpPrinter.printerStatus = resources.getMessage("getConfig");
				tblModel.fireTableDataChanged();
					
				ipAddr = tmpPrinter.mqttPtr.getIpAddress();
				pass = tmpPrinter.mqttPtr.getTelnetRootPassword();
				ptrName = tmpPrinter.mqttPtr.getName();

				ptrProps = getCurrentMqttConfig(ipAddr, "root", pass);

				if (ptrProps.equals(""))
					tmpPrinter.printerStatus = resources.getMessage("noConnection");
				else
					tmpPrinter.printerStatus = resources.getMessage("idle");

				tblModel.fireTableDataChanged();
				showMqttProperties(ptrProps, ptrName);
			}
    	}

		/**
		* This method starts the MQTT Setup
		* thread
		*/

		public void startSetup() {

			if ((tblModel.mqttPtrs.size()) == 0) {
				JOptionPane.showMessageDialog(null, resources.getMessage("noPrinters"), resources.getTitle("printerList"), JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (isActivePtrThreads()) {
				activeThreadWarning();
				return;
			}

			// The panels are copied into fields first because both verify methods read those
			// fields. Both verifications always run, not short-circuited, so every invalid field
			// is highlighted in one pass.
			getMqttConfig();
			getMqttCerts();
			boolean isValidConfig = verifyMqttConfig();
			boolean isValidCerts = verifyCertFiles();

			if(isValidConfig && isValidCerts) {

				// Commands and PTX files must exist before any setup thread starts, because the
				// threads receive the command list and the generic file names.
				generateTelnetCmds();
				generatePtxCertFiles();
				launchSetupThread();

			} else { 
				JOptionPane.showMessageDialog(null, resources.getMessage("invalidParameters"), resources.getTitle("mqttError"), JOptionPane.ERROR_MESSAGE);
			}
		}

		public void abortSetup() {
			// With no printers, or none running, the only effect is an informational dialog.
			if (tblModel.mqttPtrs.isEmpty() || !isActivePtrThreads()) {
				JOptionPane.showMessageDialog(null, resources.getMessage("noActiveThreads"), resources.getTitle("abort"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			// iterate through open threads and terminate threads per printer
			for (MqttPrinter mqttPtr : tblModel.mqttPtrs) {
				// Every printer is flagged, whether running or not, and notifyAll wakes waiting
				// setup threads so they can see the abort. The dialog appears right away, without
				// waiting for the threads to finish.
				synchronized(mqttPtr.THREAD_LOCK) {
					mqttPtr.isRunning = false;
					mqttPtr.isAbortSetup = true;
					mqttPtr.THREAD_LOCK.notifyAll();
				}
			}

			JOptionPane.showMessageDialog(null, resources.getMessage("abort"), resources.getTitle("abort"), JOptionPane.INFORMATION_MESSAGE);
		}

		public boolean isActivePtrThreads() {

			boolean isActiveThreads = false;

			for (MqttPrinter mqttPtr : tblModel.mqttPtrs) {
				// isRunning is read under the same lock the setup threads and abort use; the loop
				// stops at the first running printer.
				synchronized(mqttPtr.THREAD_LOCK) {
					if (mqttPtr.isRunning) {
						isActiveThreads = true;
						break;
					}
				}
			}

			return isActiveThreads;
		}

		public void activeThreadWarning() {
			JOptionPane.showMessageDialog(null, resources.getMessage("alreadyRunning"), resources.getTitle("activeProcess"), JOptionPane.WARNING_MESSAGE);
		}

		public ArrayList<PrinterTree> checkForDuplicate(ArrayList<PrinterTree> ptrList) {

			// The clone is shallow, and the loop iterates over the original while removing from
			// the copy. Only entries whose IP already appears in the table are dropped, so two
			// selections sharing an IP that is not yet listed both stay.
			ArrayList<PrinterTree> revList = (ArrayList<PrinterTree>) ptrList.clone();

			for(int i = 0; i < ptrList.size(); ++i) {
				PrinterTree selected = ptrList.get(i);
				for (MqttPrinter printer : tblModel.mqttPtrs) {
					PrinterProperties listed = printer.mqttPtr;
					if(selected.getIpAddress().equals(listed.getIpAddress())) {
						revList.remove(selected);
						break;
					}
				}
			}

			return revList;
		}

		public void generateTelnetCmds() {

			mqttCmds = new ArrayList<String>();

			// Empty strings from createCmd are skipped, so an empty host, port, topic or
			// keep-alive produces no command, and the commands keep the index order of the
			// constants.
			for(int i = 0; i < NUM_OF_MQTT_PARAMS; ++i) {

				String telnetCmd = createCmd(i);

				if(!telnetCmd.equals("")) 
					mqttCmds.add(telnetCmd);
			}

			// clear saved properties 
			cfg_Username = "";
			cfg_Password = "";
			cfg_TenantID = "";
		}

		/**
		 * Username, password and tenant ID always produce a command, even when empty, which sends
		 * the keyword with an empty value. For example, isUseTLS false gives "store mqtt connect
		 * -tls".
		 */
		public String createCmd(int param) {

			String cmdStr = "";

			switch(param) {

				case MQTT_HOST:
				if(!mqttHost.equals("")) {
					cmdStr = STORE_MQTT_CMD + SERVER_CMD + mqttHost;
				}
				break;

				case MQTT_PORT:
				if(!mqttPort.equals("")) {
					cmdStr = STORE_MQTT_CMD + PORT_CMD + mqttPort;
				}
				break;

				case TOPIC_STR:
				if(!topicStr.equals("")) {
					cmdStr = STORE_MQTT_CMD + TOPIC_CMD + topicStr;
				}
				break;

				case AUTO_CONNECT:
				if(isAutoConnect) {
					cmdStr = STORE_MQTT_CMD + ENABLE_AUTO_CONNECT_CMD;
				} else {
					cmdStr = STORE_MQTT_CMD + DISABLE_AUTO_CONNECT_CMD;
				}
				break;

				case USER_NAME:
				cmdStr = STORE_MQTT_CMD + USER_CMD + userName;
				break;

				case PASSWORD:
				cmdStr = STORE_MQTT_CMD + PASS_CMD + password;
				break;

				case KEEP_ALIVE:
				if(!keepAlive.equals("")) {
					cmdStr = STORE_MQTT_CMD + KEEPALIVE_CMD + keepAlive;
				}
				break;

				case TLS:
				if(isUseTLS) {
					cmdStr = STORE_MQTT_CMD + TLS_CMD + ENABLE_TLS_CMD;
				} else {
					cmdStr = STORE_MQTT_CMD + TLS_CMD + DISABLE_TLS_CMD;
				}
				break;

				case TENANT_ID:
				cmdStr = STORE_MQTT_CMD + TENANTID_CMD + tenantID;
				break;

				case ENABLE_MQTT:
				if(isEnableMqtt) {
					cmdStr = ENABLE_MQTT_CMD;
				} else {
					cmdStr = DISABLE_MQTT_CMD;
				}
				break;

				case RESET_PRINTER:
					// reset cmd
				cmdStr = RESET_CMD;
				break;
			}

			return cmdStr;
		}

		/**
		 * This method will iteratively generate PTX certificate files for each 
		 * uploaded file
		 */
		public void generatePtxCertFiles() {

			// All four generic files are deleted first, so a file left from an earlier run is
			// never uploaded when its path is now empty.
			deleteExistingCertFiles();

			if(!certFilePath.equals("")) {
				createCertFile(PTX_CERT_FILE, certFilePath, certFileName, MQTT_CERT_TYPE);
			}

			if(!fileStorePath.equals("")) {
				createCertFile(PTX_FILE_STORE, fileStorePath, fileStoreName, FILE_STORE_TYPE);
			}

			if(!printerCertPath.equals("")) {
				createCertFile(PTX_PRINTER_CERT, printerCertPath, printerCertName, PTR_CERT_TYPE);
			}

			if(!privateKeyPath.equals("")) {
				createCertFile(PTX_PRIVATE_KEY, privateKeyPath, privateKeyName, PRVT_KEY_TYPE);
			}
		}

		public void deleteExistingCertFiles() {

			for(String name : genericFileNames) {
				File tempCertFile = new File(name);
				// The boolean result of delete is ignored.
				if(tempCertFile.exists())
					tempCertFile.delete();
			}
		}

		/**
		 * Writes head, then the source file as text, then tail. On an IOException the error is
		 * only printed and whatever was written so far stays on disk.
		 */
		public void createCertFile(String ptxFile, String certPath, String certName, 
									String certType) {

			final byte[] CRLF = new byte[] {0x0D, 0x0A};

			try {

				File writeFile = new File(ptxFile);
				File readFile = new File(certPath);
				OutputStream os = new FileOutputStream(writeFile);
				BufferedReader br = new BufferedReader(new FileReader(readFile));

				byte[] fileContents;

     			// first write Head buffer (top buffer in ptx file)
				fileContents = buildHead(certName);

				os.write(fileContents);

      			// now write actual data w/carriage return/line feed
				String line;
				// readLine strips each line ending and CRLF is added back, so the output always
				// uses CRLF whatever the source used; getBytes uses the platform default charset.
				while((line = br.readLine()) != null){
					os.write(line.getBytes());
					os.write(CRLF);
				}

      			// finally, write Tail buffer
				fileContents = buildTail(certName, certType);		
				os.write(fileContents);

				os.close();
				br.close();
			} catch(IOException ioe){
				System.out.println(ioe);
			}	
		}

		public byte[] buildHead(String fileName){

			String strHead;

			// For a name such as my_cert, the capture line reads FILE_IO-CAPTURE;"my_cert";"Cert",
			// framed by the setup and end lines.
			strHead = PTX_SETUP + FILE_IO_CAP + "\"" + fileName + "\";" + CERT_STR + PTX_END;

			return strHead.getBytes();
		}

		public byte[] buildTail(String fileName, String certType){

			String strTail;

			// Two framed blocks: the first closes the capture using the EOF string, and the second
			// sets the certificate type for the same file name.
			strTail = PTX_SETUP + FILE_IO_CAP + EOF + PTX_END + 
						PTX_SETUP + FILE_IO_CERT + "\"" + fileName + "\";" + 
						certType + PTX_END;

			return strTail.getBytes();
		}

		public void launchSetupThread() {

			for(int i = 0; i < tblModel.mqttPtrs.size(); ++i) {

				MqttPrinter ptr = tblModel.mqttPtrs.get(i);

				if(isPartOfDownload(ptr)) {
					MqttSetupThread mqtt = new MqttSetupThread(ptr, tblModel, mqttCmds, genericFileNames);
					// The flags are set and the thread started while holding the printer's lock,
					// so the printer already counts as running when its thread begins, and the new
					// thread cannot take the lock before that.
					synchronized(ptr.THREAD_LOCK) {
						ptr.isRunning = true;
						ptr.isAbortSetup = false;
						mqtt.start();
					}
				}
			}
		}

		public boolean isPartOfDownload(MqttPrinter ptr) {

			// A printer is included if any one of the five flags is set.
			return ptr.isMqttSetup || ptr.isUploadCertFile || 
					ptr.isUploadFileStore || ptr.isUploadPrvtKey ||
					ptr.isUploadPtrCert;
		}

		/**
		* Sends a "list mqtt" telnet command to the printer in order to view 
		* its current MQTT configuration parameters
		* 
    	* @param ip
    	* 		 The ip address of the printer to be evaluated 
 		* @param user
    	* 		 The user name of the printer to be logged into
 		* @param pass
    	* 		 The password for the printer user to login
    	* @return
    	* 		 The current properties of the printer as a String, empty String if 
    	*		 unable to telnet out to printer
		 */
		public String getCurrentMqttConfig(String ip, String user, String pass) {

		
			String ptrResponse ="";

			Telnet telnetSession = new Telnet();

			// The session is closed only when init succeeds; a failed login returns the empty
			// string.
			if (telnetSession.init(ip, user, pass)) {
				ptrResponse = telnetSession.sendCommand("list mqtt");
				telnetSession.closeTelnetSession();
			}

			return ptrResponse;
		}

		public void getMqttConfig() {

			mqttHost = pnlMqttSetup.getHost();
			mqttPort = pnlMqttSetup.getPort();
			topicStr = pnlMqttSetup.getTopicStr();
			isAutoConnect = pnlMqttSetup.isAutoConnect();
			userName = pnlMqttSetup.getUser();
			password = pnlMqttSetup.getPasswd();
			keepAlive = pnlMqttSetup.getKeepAlive();
			isUseTLS = pnlMqttSetup.isTLS();
			tenantID = pnlMqttSetup.getTenantID();
			isEnableMqtt = pnlMqttSetup.isEnableMqtt();
		}

		public void getMqttCerts() {

			certFilePath = pnlCertFiles.getCertFilePath();
			fileStorePath = pnlCertFiles.getFileStorePath();
			printerCertPath = pnlCertFiles.getPrinterCertPath();
			privateKeyPath = pnlCertFiles.getPrivateKeyPath();
			// Only the display names are passed through removeWhiteSpace; the source paths are
			// used as entered.
			certFileName = removeWhiteSpace(pnlCertFiles.getCertName());
			fileStoreName = removeWhiteSpace(pnlCertFiles.getFileStoreName());
			printerCertName = removeWhiteSpace(pnlCertFiles.getPrinterCertName());
			privateKeyName = removeWhiteSpace(pnlCertFiles.getPrivateKeyName());
		}

		public String removeWhiteSpace(String fileName) {

			String revName = "";

			// Null gives an empty string. Only the ASCII space becomes an underscore, so "my
			// cert.pem" becomes "my_cert.pem", while tabs are kept.
			if(fileName != null) {
				for(char c : fileName.toCharArray())
				{
					if(c == ' ')
						c = '_';
					revName += c; 
				}
			}

			return revName;
		}

		public boolean verifyCertFiles() {

			boolean isValidKey = true;
			boolean isValidCert = true;
			boolean isValidFS = true;
			boolean isValidMqtt = true;

			// reset fields to white before checking
			pnlCertFiles.setCertError(VALID_MQTT);
			pnlCertFiles.setFSError(VALID_MQTT);
			pnlCertFiles.setPtrCertError(VALID_MQTT);
			pnlCertFiles.setPrvtKeyError(VALID_MQTT);

			// A path is required only when at least one printer row checks the matching column;
			// with no row checked, an empty path passes.
			boolean isIncludedMqtt = isIncluded(MQTT_COL);
			boolean isIncludedFS = isIncluded(FS_COL);
			boolean isIncludedCert = isIncluded(CERT_COL);
			boolean isIncludedKey = isIncluded(KEY_COL);

			if(isIncludedMqtt && certFilePath.equals("")) {
				pnlCertFiles.setCertError(INVALID_MQTT);
				isValidMqtt = false;
			}	

			if(isIncludedFS && fileStorePath.equals("")) {
				pnlCertFiles.setFSError(INVALID_MQTT);
				isValidFS = false;
			}
	
			if(isIncludedCert && printerCertPath.equals("")) {
				pnlCertFiles.setPtrCertError(INVALID_MQTT);
				isValidCert = false;
			}

			if(isIncludedKey && privateKeyPath.equals("")) {
				pnlCertFiles.setPrvtKeyError(INVALID_MQTT);
				isValidKey = false;
			}

			return (isValidMqtt && isValidFS && isValidCert && isValidKey);
		}

		public boolean verifyMqttConfig() {

			boolean isValidHost = true;
			boolean isValidPort = true;
			boolean isValidKpAlive = true;

			int port;
			int kpAlive;

			// reset fields to white before checking
			pnlMqttSetup.setHostError(VALID_MQTT);
			pnlMqttSetup.setPortError(VALID_MQTT);
			pnlMqttSetup.setKeepAliveError(VALID_MQTT);

			// The fields are reset before this early return, so highlighting left from an earlier
			// failed run is cleared even when the config is not checked.
			if(!isIncluded(CONFIG_COL)) { // only verify if mqtt config is included
				return true;
			}

			// verify host 
			if(mqttHost.equals("") || mqttHost.equals("0.0.0.0")) {
				isValidHost = false;
				pnlMqttSetup.setHostError(INVALID_MQTT);
			}

			// verify port
			try {
				// Valid ports are 1025 to 65535: "1883" passes, while "80" and "abc" fail. The
				// finally block marks the field in both failure paths.
				port = Integer.parseInt(mqttPort);
				if (port < 1025 || port > 65535)
					isValidPort = false;
			} catch (NumberFormatException nfe) {
				isValidPort = false;
			} finally {
				if(!isValidPort)
					pnlMqttSetup.setPortError(INVALID_MQTT);
			}

			// verify keep alive
			if(!keepAlive.equals("")) {
				try {
					kpAlive = Integer.parseInt(keepAlive);
					if(kpAlive < 0 || kpAlive > 65535)
						isValidKpAlive = false;
				} catch(NumberFormatException nfe) {
					isValidKpAlive = false;
				} finally {
					if(!isValidKpAlive)
						pnlMqttSetup.setKeepAliveError(INVALID_MQTT);
				}
			}

			return isValidHost && isValidPort && isValidKpAlive;
		}

		public boolean isIncluded(int col) {
			// verify including mqtt setup or file upload
			boolean isIncludeCol = false;

			for(int i = 0; i < tblModel.mqttPtrs.size(); ++i) {
				// The cast requires each cell in this column to be a non-null Boolean. The method
				// returns true as soon as any row has the flag set.
				boolean isValue = (boolean) tblModel.getValueAt(i, col);
				if(isValue) {
					isIncludeCol = true;
					break;
				}
			}

			return isIncludeCol;
		}

    }
}
