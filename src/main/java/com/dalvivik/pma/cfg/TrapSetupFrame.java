package com.dalvivik.pma.cfg;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.pdb.DownloadObserver;
import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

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
import java.io.BufferedInputStream;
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
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class TrapSetupFrame extends JFrame
	implements PrinterTreeConstants, Runnable, ActionListener {

    private PrinterDataBase printerDataBase = null;

    static final int MAX_RETRIES = 10;

    private JTable table;

    private JButton startButton;

    private JButton cancelButton;

    private JCheckBox optionCheckBox;

    private JTextField usernameField = new JTextField();

    private JLabel statusLabel;

    private JPasswordField passwordField = new JPasswordField(10);

    private JCheckBox autoCheckBox;

    private static final String actionChoices[] = { "Set", "Clear" };

    private JComboBox actionCombo = new JComboBox(actionChoices);

    protected MessageBundle strings;

    private ProductFrame parent;

    private TrapTableModel tableModel;

    private int pendingCount = 0;

    private boolean connected = false;

    private int TELNET_PORT = 23;

    private String loopbackAddress = "127.0.0.1";

    private Socket socket;

    private DataInputStream input;

    private PrintWriter output;

    private volatile boolean running = false;

    private volatile boolean stopRequested = false;

    private static final Boolean trueValue = new Boolean(true);

    private static final Boolean falseValue = new Boolean(false);

    public final static long TIMEOUT_MS = 2000;

    private int rowIndex = 0;

    byte buffer[];

    public final static int COL_NAME = 0;

    public final static int COL_STATUS = 1;

    public final static int COL_ACTION = 2;

    public final static int COL_WARNING = 3;

    public final static int COL_OFFLINE = 4;

    public final static int COL_MEDIA_INPUT = 5;

    public final static int COL_MEDIA_OUTPUT = 6;

    public final static int COL_MEDIA_PATH = 7;

    public final static int COL_MARKER = 8;

    public final static int COL_CUTTER = 9;

    public final static int COL_BARCODE = 10;

    public final static int COL_SCANNER = 11;

    public final static int COL_INTERVENTION = 12;

    public final static int COL_CONSUMABLE = 13;

    public final static int COL_LABEL = 14;

    public final static int COL_POWERCART = 15;

    TableColumnModel columnModel = new TrapSetupColumnModel(this);

    public TrapSetupFrame(ProductFrame parent,
			  PrinterDataBase printerDataBase) {

	this.parent = parent;
	this.printerDataBase = printerDataBase;

	try {
	    strings = new MessageBundle('e',
		    "com.dalvivik.pma.resources.Snmp");
	} catch (MissingResourceException e) {
	    System.out.println("Resource file not found" + e);
	    System.exit(1);
	}

	try {

	    tableModel = new TrapTableModel(this);
	    loadPrinters();

	    table = new JTable(tableModel, columnModel);
	    table.createDefaultColumnsFromModel();

	    this.setTitle(strings.getTitle("setupPS"));
	    this.setResizable(true);
	    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	    addNotify();

	    this.addWindowListener(new TrapSetupWindowCloser(this));

	    buildLayout();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    void buildLayout() {

	Container cp = getContentPane();
	cp.setLayout(new GridBagLayout());

	this.setSize(620, 320);

	table.getColumnModel().getColumn(COL_ACTION)
		.setCellEditor(new DefaultCellEditor(actionCombo));

	table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	JScrollPane scrollPane = new JScrollPane(table);

	startButton = new JButton(strings.getString("start"));
	startButton.addActionListener(this);
	startButton.setBackground(java.awt.Color.green);
	startButton.setFocusPainted(false);
	startButton.setActionCommand("startThread");

	cancelButton = new JButton(strings.getString("cancel"));
	cancelButton.addActionListener(this);

	JPanel buttonPanel = new JPanel(new GridLayout());

	usernameField.setColumns(0);
	usernameField.setText("12345678901234567890");
	usernameField.setFont(new Font("Monospaced", Font.PLAIN, 12));
	usernameField.setPreferredSize(usernameField.getPreferredSize());
	usernameField.setMaximumSize(new Dimension(300, 50));
	usernameField.setText("");

	JLabel usernameLabel =
		new JLabel(strings.getString("username") + ": ");

	JLabel passwordLabel =
		new JLabel(strings.getString("password") + ": ");

	autoCheckBox = new JCheckBox(strings.getString("auto"), true);
	passwordField.setMaximumSize(new Dimension(200, 50));

	Box p = Box.createHorizontalBox();
	p.add(usernameLabel);
	p.add(usernameField);
	p.add(Box.createHorizontalStrut(10));
	p.add(passwordLabel);
	p.add(passwordField);
	p.add(Box.createHorizontalStrut(5));
	p.add(autoCheckBox);
	p.add(Box.createHorizontalGlue());

	statusLabel = new JLabel(strings.getString("selectToStart"));

	((GridLayout) buttonPanel.getLayout()).setHgap(5);

	cp.add(p, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 0.0,
		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		new Insets(12, 12, 6, 6), 0, 0));

	cp.add(scrollPane, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 1.0,
		GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 6,
			6, 6), 0, 0));

	cp.add(statusLabel, new GridBagConstraintsCreator(0, 2, 1, 1, 1.0, 0.0,
		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
		new Insets(12, 12, 6, 6), 0, 0));
	cp.add(buttonPanel, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5,
			5), 0, 0));
	buttonPanel.add(startButton, null);
	buttonPanel.add(cancelButton, null);

	pack();
	centerOnScreen();
	setVisible(true);
    }

    public void loadPrinters() {

	Vector rows = new Vector();
	PrinterProperties printerProperties;
	Vector row;
	try {
	    Enumeration<?> selections = printerDataBase.getSelections(2)
		    .elements();
	    while (selections.hasMoreElements()) {
		PrinterTree tree = (PrinterTree) selections.nextElement();
		printerProperties = tree.getPrinterProperties();
		printerProperties = tree.getPrinterProperties();
		if (printerProperties.isCompatible(3L)) {
		    row = new Vector();
		    if (printerDataBase.isActive(tree)) {
			tableModel.getColumnData(COL_NAME).addElement(tree);
			tableModel.getColumnData(COL_STATUS).addElement(
				strings.getString("ready"));
			tableModel.getColumnData(COL_ACTION).addElement(
				strings.getString("set"));
			tableModel.getColumnData(COL_WARNING).addElement(
				falseValue);
			tableModel.getColumnData(COL_OFFLINE).addElement(
				falseValue);
			tableModel.getColumnData(COL_MEDIA_INPUT).addElement(
				falseValue);
			tableModel.getColumnData(COL_MEDIA_OUTPUT).addElement(
				falseValue);
			tableModel.getColumnData(COL_MEDIA_PATH).addElement(
				falseValue);
			tableModel.getColumnData(COL_MARKER).addElement(
				falseValue);
			tableModel.getColumnData(COL_CUTTER).addElement(
				falseValue);
			tableModel.getColumnData(COL_BARCODE).addElement(
				falseValue);
			tableModel.getColumnData(COL_SCANNER).addElement(
				falseValue);
			tableModel.getColumnData(COL_INTERVENTION)
				.addElement(falseValue);
			tableModel.getColumnData(COL_CONSUMABLE)
				.addElement(falseValue);
			tableModel.getColumnData(COL_LABEL)
				.addElement(falseValue);
			tableModel.getColumnData(COL_POWERCART).addElement(
				falseValue);

			row.addElement(tree.getText());
			row.addElement(strings.getString("ready"));
			row.addElement(strings.getString("set"));
			row.addElement(trueValue);

			for (int i = 0; i < 11; i++) {
			    row.addElement(falseValue);
			}
			rows.addElement(row);
		    }

		}
	    }
	    tableModel.setDataVector(rows, tableModel.getColumnNames());
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    void centerOnScreen() {
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	this.setSize((screenSize.width * 11) / 16, (screenSize.height * 6) / 16);
	Dimension dialogSize = this.getSize();
	this.setLocation((screenSize.width - dialogSize.width) / 2,
		(screenSize.height - dialogSize.height) / 2);
    }

    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();

	if (source == startButton) {
	    if (e.getActionCommand().equals("startThread")) {
		(new Thread(this)).start();
		startButton.setText(strings.getString("stop"));
		startButton.setBackground(java.awt.Color.red);
		cancelButton.setEnabled(false);
		startButton.setActionCommand("stopThread");
		statusLabel.setText(strings.getString("selectToStop"));
		for (int i = 0; i < tableModel.getRows().size(); i++) {
		    tableModel.setValueAt(strings.getString("ready"), i, COL_STATUS);
		}
	    } else {
		stopRequested = true;
	    }
	} else if (source == cancelButton) {
	    stopAndClose();
	}
    }

    public void run() {

	running = true;
	PrinterTree tree = null;
	String ipAddr;
	rowIndex = 0;

	Enumeration<?> enumer = tableModel.getRows().elements();
	while (enumer.hasMoreElements() && !stopRequested) {
	    tree = (PrinterTree) enumer.nextElement();
	    ipAddr =
		    tree.getPrinterProperties().getIpAddress();
	    table.setRowSelectionInterval(rowIndex, rowIndex);
	    tableModel.setValueAt(strings.getString("connecting"), rowIndex,
		    COL_STATUS);
	    if (connect(ipAddr)) {
		configurePrinter(tree);
		disconnect();
	    } else {
		tableModel.setValueAt(strings.getString("noConnect"), rowIndex,
			COL_STATUS);
	    }
	    rowIndex++;
	}
	if (stopRequested) {
	    disconnect();
	    tableModel.setValueAt(strings.getString("interrupted"), --rowIndex,
		    COL_STATUS);
	    stopRequested = false;
	}
	startButton.setBackground(java.awt.Color.green);
	startButton.setActionCommand("startThread");
	startButton.setText(strings.getString("start"));
	cancelButton.setEnabled(true);
	statusLabel.setText(strings.getString("selectToStart"));
	running = false;
    }

    public String getPassword() {
	return new String(passwordField.getPassword());
    }

    void configurePrinter(PrinterTree tree) {

	DownloadObserver autoAuth;
	String uname = "";
	String pword = "";
	boolean authenticated = false;

	String ipAddr =
		tree.getPrinterProperties().getIpAddress();
	String name = tree.getPrinterProperties().getName();

	tableModel.setValueAt(strings.getString("authenticate"), rowIndex,
		COL_STATUS);

	if (autoCheckBox.isSelected()) {
	    PrinterConnection conn = PrinterConnection.attach(printerDataBase, name);
	    autoAuth = new DownloadObserver(conn);
	    if (autoAuth.waitForResult()) {
		if (checkAutoAuth(conn)) {
		    uname = readUsername(conn);
		    pword = readPassword(conn);
		    autoAuth.detach();
		    authenticated = true;
		} else {
		    autoAuth.detach();
		}
	    }
	} else {
	    uname = usernameField.getText();
	    if (uname.length() > 0) {
		pword = getPassword();
		authenticated = true;
	    }
	}
	if (authenticated) {
	    if (login(uname, pword)) {
		if (((String) tableModel.getValueAt(rowIndex, COL_ACTION))
			.equals(strings.getString("set"))) {
		    tableModel.setValueAt(strings.getString("setTrap"), rowIndex,
			    COL_STATUS);
		    if (!stopRequested) {
			if (addTrapManager(uname)) {
			    tableModel.setValueAt(strings.getString("done"),
				    rowIndex, COL_STATUS);
			} else {
			    tableModel.setValueAt(strings.getString("tableFull"),
				    rowIndex, COL_STATUS);
			}
		    }
		} else {
		    tableModel.setValueAt(strings.getString("clearTrap"), rowIndex,
			    COL_STATUS);
		    if (!stopRequested) {
			if (removeTrapManager(uname)) {
			    tableModel.setValueAt(strings.getString("cleared"),
				    rowIndex, COL_STATUS);
			} else {
			    tableModel.setValueAt(strings.getString("ipNotFound"),
				    rowIndex, COL_STATUS);
			}
		    }
		}
		output.println("exit");
		try {
		    Thread.sleep(200);
		} catch (InterruptedException iex) {
		}
	    } else {
		tableModel.setValueAt(strings.getString("notAuthenticate"),
			rowIndex, COL_STATUS);
	    }
	} else {
	    tableModel.setValueAt(strings.getString("notAuthenticate"), rowIndex,
		    COL_STATUS);
	}
    }

    public boolean checkAutoAuth(PrinterConnection conn) {

	boolean auto = false;

	if (conn.hasFeature("NICAUTO")) {
	    if (conn.isSessionReady()) {
		auto = true;
	    } else {
		tableModel.setValueAt(strings.getString("security"), rowIndex,
			COL_STATUS);
	    }
	}
	return auto;
    }

    // Reads blocks until one ends with byte 6; that terminator is dropped
    private String readUsername(PrinterConnection conn) {

	byte p[] = new byte[TrapSetupFrame.MAX_RETRIES * 2];
	byte d[] = null;
	int j = 0;
	boolean terminated = false;

	conn.beginTransfer(this, "INITNUSE");
	conn.sendTextSync(new String("\u0007" + "D"), true);

	do {
	    d = conn.readBlock(this, "INITNUSE");
	    if (d == null || d.length == 0) {
		break;
	    }
	    int n = Math.min(d.length, p.length - j);
	    System.arraycopy(d, 0, p, j, n);
	    j += n;
	    terminated = (n == d.length) && (d[d.length - 1] == 6);
	} while (!terminated && j < p.length);

	if (terminated) {
	    j--;
	}
	conn.endTransfer(this, "INITNUSE");
	byte u[] = new byte[j];
	System.arraycopy(p, 0, u, 0, j);
	return new String(u);
    }

    private String readPassword(PrinterConnection conn) {

	byte p[] = new byte[TrapSetupFrame.MAX_RETRIES * 2 + 5];
	byte d[] = null;
	int j = 0;
	boolean terminated = false;

	conn.beginTransfer(this, "INITNPAS");
	conn.sendTextSync(new String("\u0007" + "E"), true);

	do {
	    d = conn.readBlock(this, "INITNPAS");
	    if (d == null || d.length == 0) {
		break;
	    }
	    int n = Math.min(d.length, p.length - j);
	    System.arraycopy(d, 0, p, j, n);
	    j += n;
	    terminated = (n == d.length) && (d[d.length - 1] == 6);
	} while (!terminated && j < p.length);

	if (terminated) {
	    j--;
	}
	conn.endTransfer(this, "INITNPAS");
	if (j == 0) {
	    return new String(" ");
	}
	byte u[] = new byte[j];
	System.arraycopy(p, 0, u, 0, j);
	return new String(u);
    }

    public boolean expectExact(String s) {

	int status = 0;
	boolean expectFound = false;
	int mismatch = 0;
	int timeout = 0;
	byte buffer[] = new byte[25];
	int i = 0;
	long stime;

	try {
	    byte sBytes[] = s.getBytes();
	    stime = System.currentTimeMillis();
	    while ((buffer[i] != 13) && timeout == 0
		    && status == 0) {
		if (input.available() == 0) {
		    Thread.sleep(10);
		    continue;
		}
		if (i < s.length() - 1) {
		    buffer[i++] = input.readByte();
		} else {
		    timeout = 1;
		}
	    }
	    if (timeout == 0) {
		for (int x = 0; x <= s.length(); x++) {
		    if (buffer[x] != sBytes[x]) {
			String bs = new String(buffer);
			mismatch = 1;
			break;
		    }
		}
		if (mismatch == 0) {
		    String bs = new String(buffer);
		    expectFound = true;
		}
	    }
	} catch (Exception e) {
	    System.out.println(e);
	}
	return expectFound;
    }

    // Scans the telnet input for s, giving up after TIMEOUT_MS
    public boolean expect(String s) {

	int status = 42;
	boolean expectFound = false;
	int mismatch = 0;
	int timeout = 0;
	byte buffer[] = new byte[25];
	int i = 0;

	try {
	    byte sBytes[] = s.getBytes();
	    long stime = System.currentTimeMillis();
	    while (!expectFound && timeout == 0) {
		long etime = System.currentTimeMillis();

		if (etime - stime >= TrapSetupFrame.TIMEOUT_MS) {
		    timeout = 1;
		}
		if (input.available() == 0) {
		    Thread.sleep(10);
		    continue;
		}

		byte b = input.readByte();
		if (b == sBytes[i]) {
		    buffer[i++] = b;
		    while (i < s.length()) {
			buffer[i] = input.readByte();
			if (buffer[i] != sBytes[i]) {
			    String bs = new String(buffer);
			    mismatch = 1;
			    break;
			}
			i++;
		    }
		    if (mismatch == 0) {
			String bs = new String(buffer);
			expectFound = true;
		    } else {
			mismatch = 0;
			i = 0;
			continue;
		    }
		}
	    }
	} catch (Exception e) {
	    System.out.println(e);
	}
	return expectFound;
    }

    public boolean login(String username, String password) {
	boolean expectFound = false;

	try {
	    String s = "login:";
	    if (!expect(s))
		throw new Exception("Error: Could not find the login prompt.");
	    output.println(username);
	    s = "Password:";
	    if (!expect(s))
		throw new Exception(
			"Error: Could not find the password prompt.");
	    output.println(password);
	    Thread.sleep(200);
	    s = username + ">";
	    if (expect(s))
		expectFound = true;
	} catch (Exception e) {
	    System.out.println(e);
	}
	return expectFound;
    }

    private void drainInput() {

	int status = 42;
	int timeout = 0;
	buffer = new byte[300];
	int i = 0;

	try {
	    while (timeout == 0) {
		if (input.available() == 0) {
		    timeout = 1;
		    continue;
		}
		byte b = input.readByte();
		buffer[i++] = b;
	    }
	} catch (Exception e) {
	    System.out.println(e);
	}
    }

    public boolean addTrapManager(String username) {

	boolean addedManager = false;
	boolean foundIp = false;
	boolean clObtained = false;
	int idx = 0;
	boolean expectFound = false;
	InetAddress hostAddress;

	try {
	    hostAddress = InetAddress.getLocalHost();
	    String ip = hostAddress.getHostAddress();
	    String port =
		    String.valueOf(parent.getPreferences().snmpTrapServerPort);

	    // Check if PMA is already part of existing trap managers

	    for (int i = 1; i <= MAX_RETRIES; i++) {
		output.println("debug snmp ip " + String.valueOf(i));
		expectFound = expect(ip);
		if (expectFound) {
		    String s = username + ">";
		    expectFound = expect(s);
		    output.println("debug snmp port " + String.valueOf(i));
		    expectFound = expect(port);
		    if (expectFound) {
			foundIp = true;
			idx = i;
			break;
		    } else {
			expectFound = false;
			continue;
		    }
		}
	    }

	    if (!foundIp) {
		for (int i = 1; i <= MAX_RETRIES; i++) {
		    output.println("debug snmp ip " + String.valueOf(i));
		    expectFound = expect("0.0.0.0");
		    if (expectFound) {
			clObtained = true;
			idx = i;
			break;
		    }
		}
		if (clObtained) {
		    String s = username + ">";
		    expectFound = expect(s);
		    output.println("set snmp manager " + String.valueOf(idx)
			    + " " + ip + " public");
		    s = username + ">";
		    expectFound = expect(s);
		    output.println("set snmp trapport " + String.valueOf(idx)
			    + " " + port);
		}
	    }
	    if (foundIp || clObtained) {
		String s = username + ">";
		expectFound = expect(s);
		output.println("set snmp trap " + String.valueOf(idx)
			+ " active");
		setAlerts(idx, username, false);
		s = username + ">";
		expectFound = expect(s);
		output.println("save");
		tableModel.setValueAt(strings.getString("saving"), rowIndex,
			COL_STATUS);
		Thread.sleep(500);
		s = username + ">";
		expectFound = expect(s);
	    }
	} catch (Exception e) {
	    System.out.println(e);
	}

	if (foundIp || clObtained) {
	    addedManager = true;
	}
	return addedManager;
    }

    public boolean removeTrapManager(String username) {

	boolean removedManager = false;
	boolean foundIp = false;
	int idx = 0;
	boolean expectFound = false;
	InetAddress hostAddress;

	try {
	    hostAddress = InetAddress.getLocalHost();
	    String ip = hostAddress.getHostAddress();
	    String port =
		    String.valueOf(parent.getPreferences().snmpTrapServerPort);
	    String s = username + ">";
	    expectFound = expect(s);
	    for (int i = 1; i <= MAX_RETRIES; i++) {
		output.println("debug snmp ip " + String.valueOf(i));
		expectFound = expect(ip);
		if (expectFound) {
		    s = username + ">";
		    expectFound = expect(s);
		    output.println("debug snmp port " + String.valueOf(i));
		    expectFound = expect(port);
		    if (expectFound) {
			foundIp = true;
			idx = i;
			break;
		    }
		}
	    }

	    if (foundIp) {
		s = username + ">";
		expectFound = expect(s);
		output.println("set snmp manager " + String.valueOf(idx)
			+ " 0.0.0.0 " + "public");
		s = username + ">";
		expectFound = expect(s);
		output.println("set snmp trap " + String.valueOf(idx)
			+ "-active");
		setAlerts(idx, username, true);
		s = username + ">";
		expectFound = expect(s);
		output.println("save");
		tableModel.setValueAt(strings.getString("saving"), rowIndex,
			COL_STATUS);
		removedManager = true;
		Thread.sleep(500);
		s = username + ">";
		expectFound = expect(s);
	    }
	} catch (Exception e) {
	    System.out.println(e);
	}
	return removedManager;
    }

    public void setAlerts(int idx, String username, boolean clear) {

	String alerts = "";
	boolean expectFound = false;
	String s;

	try {
	    alerts = new String("");

	    if (!clear) {
		if (((Boolean) tableModel.getValueAt(rowIndex, COL_WARNING))
			.booleanValue()) {
		    alerts = alerts + "warning ";
		} else {
		    alerts = alerts + "-warning ";
		}
		if (((Boolean) tableModel.getValueAt(rowIndex, COL_OFFLINE))
			.booleanValue()) {
		    alerts = alerts + "offline ";
		} else {
		    alerts = alerts + "-offline ";
		}
		if (((Boolean) tableModel.getValueAt(rowIndex, COL_MEDIA_INPUT))
			.booleanValue()) {
		    alerts = alerts + "mediainput ";
		} else {
		    alerts = alerts + "-mediainput ";
		}
		if (((Boolean) tableModel
			.getValueAt(rowIndex, COL_MEDIA_OUTPUT)).booleanValue()) {
		    alerts = alerts + "mediaoutput ";
		} else {
		    alerts = alerts + "-mediaoutput ";
		}
		if (((Boolean) tableModel.getValueAt(rowIndex, COL_MEDIA_PATH))
			.booleanValue()) {
		    alerts = alerts + "mediapath ";
		} else {
		    alerts = alerts + "-mediapath ";
		}
		String mediaSetup = alerts;
		alerts = new String("");
		if (((Boolean) tableModel.getValueAt(rowIndex, COL_MARKER))
			.booleanValue()) {
		    alerts = alerts + "marker ";
		} else {
		    alerts = alerts + "-marker ";
		}
		if (((Boolean) tableModel.getValueAt(rowIndex, COL_CUTTER))
			.booleanValue()) {
		    alerts = alerts + "cutter ";
		} else {
		    alerts = alerts + "-cutter ";
		}
		if (((Boolean) tableModel.getValueAt(rowIndex, COL_BARCODE))
			.booleanValue()) {
		    alerts = alerts + "barcode ";
		} else {
		    alerts = alerts + "-barcode ";
		}
		if (((Boolean) tableModel.getValueAt(rowIndex, COL_SCANNER))
			.booleanValue()) {
		    alerts = alerts + "scanner ";
		} else {
		    alerts = alerts + "-scanner ";
		}
		if (((Boolean) tableModel.getValueAt(rowIndex, COL_INTERVENTION))
			.booleanValue()) {
		    alerts = alerts + "intervention ";
		} else {
		    alerts = alerts + "-intervention ";
		}
		// consumables
		String interventionSetup = alerts;
		alerts = new String("");
		if (((Boolean) tableModel.getValueAt(rowIndex, COL_CONSUMABLE))
			.booleanValue()) {
		    alerts = alerts + "consumable ";
		} else {
		    alerts = alerts + "-consumable ";
		}
		if (((Boolean) tableModel.getValueAt(rowIndex, COL_LABEL))
			.booleanValue()) {
		    alerts = alerts + "label ";
		} else {
		    alerts = alerts + "-label ";
		}
		if (((Boolean) tableModel.getValueAt(rowIndex, COL_POWERCART))
			.booleanValue()) {
		    alerts = alerts + "powercart ";
		} else {
		    alerts = alerts + "-powercart ";
		}
		String powercartSetup = alerts;
		alerts = mediaSetup;
		s = username + ">";
		expectFound = expect(s);
		output.println("set snmp alerts " + String.valueOf(idx) + " "
			+ alerts);
		Thread.sleep(200);
		alerts = interventionSetup;
		s = username + ">";
		expectFound = expect(s);
		output.println("set snmp alerts " + String.valueOf(idx) + " "
			+ alerts);
		Thread.sleep(200);
		alerts = powercartSetup;
		s = username + ">";
		expectFound = expect(s);
		output.println("set snmp alerts " + String.valueOf(idx) + " "
			+ alerts);
	    } else {
		alerts = "-all";
		s = username + ">";
		expectFound = expect(s);
		output.println("set snmp alerts " + String.valueOf(idx) + " "
			+ alerts);
	    }
	} catch (Exception e) {
	    System.out.println(e);
	}
    }

    public int available() throws IOException {
	return (input == null) ? 0 : input.available();
    }

    private boolean connect(String ipAddr) {
	if (!connected) {
	    SocketConnector sc = new SocketConnector(ipAddr, TELNET_PORT);
	    Thread t = new Thread(sc);
	    t.start();
	    Socket s = null;
	    try {
		s = sc.awaitSocket(5000);
		if (s != null) {
		    input = new DataInputStream(new BufferedInputStream(
			    s.getInputStream()));
		    output = new PrintWriter(s.getOutputStream(), true);
		    connected = true;
		} else {
		    t.interrupt();
		}
	    } catch (IOException e) {
		System.out.println("Exception occured trying to close the socket.");
	    } catch (InterruptedException e) {
		t.interrupt();
	    }
	}
	return connected;
    }

    private boolean disconnect() {

	try {
	    if (connected) {
		socket.close();
		Thread.sleep(2000);
		connected = false;
	    }
	} catch (Exception ex) {
	    System.out.println(ex);
	}
	return true;

    }

    private class SocketConnector implements Runnable {
	private String host = "";
	private int port = 0;
	private Object res = null;
	private boolean abandoned = false;

	public SocketConnector(String host, int port) {
	    this.host = host;
	    this.port = port;
	}

	// Waits for the connecting thread; a negative timeout waits forever, zero does not wait
	public synchronized Socket awaitSocket(long timeout)
		throws SocketException, InterruptedException {
	    try {
		if (res == null) {
		    if (timeout < 0) {
			this.wait();
		    } else if (timeout > 0) {
			this.wait(timeout);
		    } else {
			return null;
		    }
		}
		if (res instanceof Socket) {
		    return (Socket) res;
		} else if (res instanceof InterruptedIOException) {
		    throw new InterruptedException();
		} else if (res instanceof Exception) {
		    throw new SocketException("Unable to connect to " + host
			    + ", " + ((Exception) res).getMessage());
		} else {
		    return null;
		}
	    } finally {
		abandoned = true;
	    }
	}

	public void run() {
	    try {
		socket = new Socket(host, port);
		synchronized (this) {
		    if (abandoned) {
		}
		else {
		    res = socket;
		    this.notify();
		}
		}
	    } catch (Exception ex) {
		synchronized (this) {
		    res = ex;
		    this.notify();
		}
	    }
	}
    }

    public void stopAndClose() {
	if (running) {
	    stopRequested = true;
	}
	if (connected) {
	    disconnect();
	}
	dispose();
    }

    static class TrapTableModel extends DefaultTableModel {

	Vector columnNames;

	Vector rows;

	Vector statusValues;

	Vector actionValues;

	Vector warningFlags;

	Vector offlineFlags;

	Vector mediaInputFlags;

	Vector mediaOutputFlags;

	Vector mediaPathFlags;

	Vector markerFlags;

	Vector cutterFlags;

	Vector barcodeFlags;

	Vector scannerFlags;

	Vector interventionFlags;

	Vector consumableFlags;

	Vector powercartFlags;

	Vector labelFlags;

	private final TrapSetupFrame owner;

	public TrapTableModel(TrapSetupFrame owner) {
	    super();
	    this.owner = owner;
	    columnNames = new Vector();
	    rows = new Vector();
	    statusValues = new Vector();
	    actionValues = new Vector();
	    warningFlags = new Vector();
	    offlineFlags = new Vector();
	    mediaInputFlags = new Vector();
	    mediaOutputFlags = new Vector();
	    mediaPathFlags = new Vector();
	    markerFlags = new Vector();
	    cutterFlags = new Vector();
	    barcodeFlags = new Vector();
	    scannerFlags = new Vector();
	    interventionFlags = new Vector();
	    consumableFlags = new Vector();
	    powercartFlags = new Vector();
	    labelFlags = new Vector();

	    String[] headers = null;
	    if ("true".equals(System.getProperty("POWERCART_OPTION"))) {
		headers = owner.strings.getStringArray("setupTableHeaders");
	    } else {
		headers = owner.strings.getStringArray("setupTableHeadersSubset");
	    }
	    for (int i = 0; i < headers.length; i++) {
		columnNames.addElement(headers[i]);
	    }

	}

	public int count() {
	    return rows.size();
	}

	public Vector getRows() {
	    return rows;
	}

	public Vector getColumnData(int i) {
	    Vector d = new Vector();
	    switch (i) {
	    case COL_NAME:
		d = rows;
		break;

	    case COL_STATUS:
		d = statusValues;
		break;

	    case COL_ACTION:
		d = actionValues;
		break;

	    case COL_WARNING:
		d = warningFlags;
		break;

	    case COL_OFFLINE:
		d = offlineFlags;
		break;

	    case COL_MEDIA_INPUT:
		d = mediaInputFlags;
		break;

	    case COL_MEDIA_OUTPUT:
		d = mediaOutputFlags;
		break;

	    case COL_MEDIA_PATH:
		d = mediaPathFlags;
		break;

	    case COL_MARKER:
		d = markerFlags;
		break;

	    case COL_CUTTER:
		d = cutterFlags;
		break;

	    case COL_BARCODE:
		d = barcodeFlags;
		break;

	    case COL_SCANNER:
		d = scannerFlags;
		break;

	    case COL_INTERVENTION:
		d = interventionFlags;
		break;

	    case COL_CONSUMABLE:
		d = consumableFlags;
		break;

	    case COL_LABEL:
		d = labelFlags;
		break;

	    case COL_POWERCART:
		d = powercartFlags;
		break;
	    }
	    return d;
	}

	public Vector getColumnNames() {
	    return columnNames;
	}

	public int getColumnCount() {
	    return columnNames.size();
	}

	public String getColumnName(int col) {
	    return (String) columnNames.elementAt(col);
	}

	public Class getColumnClass(int col) {
	    return getValueAt(0, col).getClass();
	}

	public Object getValueAt(int row, int col) {
	    switch (col) {

	    case COL_NAME:
		return ((PrinterTree) rows.elementAt(row))
			.getPrinterProperties().getName();
	    case COL_STATUS:
		return (String) statusValues.elementAt(row);

	    case COL_ACTION:
		return (String) actionValues.elementAt(row);

	    case COL_WARNING:
		return (Boolean) warningFlags.elementAt(row);

	    case COL_OFFLINE:
		return (Boolean) offlineFlags.elementAt(row);

	    case COL_MEDIA_INPUT:
		return (Boolean) mediaInputFlags.elementAt(row);
	    case COL_MEDIA_OUTPUT:
		return (Boolean) mediaOutputFlags.elementAt(row);
	    case COL_MEDIA_PATH:
		return (Boolean) mediaPathFlags.elementAt(row);

	    case COL_MARKER:
		return (Boolean) markerFlags.elementAt(row);
	    case COL_CUTTER:
		return (Boolean) cutterFlags.elementAt(row);
	    case COL_BARCODE:
		return (Boolean) barcodeFlags.elementAt(row);
	    case COL_SCANNER:
		return (Boolean) scannerFlags.elementAt(row);
	    case COL_INTERVENTION:
		return (Boolean) interventionFlags.elementAt(row);

	    case COL_CONSUMABLE:
		return (Boolean) consumableFlags.elementAt(row);
	    case COL_LABEL:
		return (Boolean) labelFlags.elementAt(row);
	    case COL_POWERCART:
		return (Boolean) powercartFlags.elementAt(row);
	    }
	    return "";
	}

	public void setValueAt(Object value, int row, int col) {
	    int insertAt = 0;
	    switch (col) {
	    case COL_NAME:
		// name cannot be modified
		break;
	    case COL_STATUS:
		setStatus((String) value, row);
		break;

	    case COL_ACTION:
		actionValues.setElementAt((String) value, row);
		break;

	    case COL_WARNING:
		warningFlags.setElementAt((Boolean) value, row);
		break;

	    case COL_OFFLINE:
		offlineFlags.setElementAt((Boolean) value, row);
		break;

	    case COL_MEDIA_INPUT:
		mediaInputFlags.setElementAt((Boolean) value, row);
		break;

	    case COL_MEDIA_OUTPUT:
		mediaOutputFlags.setElementAt((Boolean) value, row);
		break;

	    case COL_MEDIA_PATH:
		mediaPathFlags.setElementAt((Boolean) value, row);
		break;

	    case COL_MARKER:
		markerFlags.setElementAt((Boolean) value, row);
		break;

	    case COL_CUTTER:
		cutterFlags.setElementAt((Boolean) value, row);
		break;

	    case COL_BARCODE:
		barcodeFlags.setElementAt((Boolean) value, row);
		break;

	    case COL_SCANNER:
		scannerFlags.setElementAt((Boolean) value, row);
		break;

	    case COL_INTERVENTION:
		interventionFlags.setElementAt((Boolean) value, row);
		break;

	    case COL_CONSUMABLE:
		consumableFlags.setElementAt((Boolean) value, row);
		break;

	    case COL_LABEL:
		labelFlags.setElementAt((Boolean) value, row);
		break;

	    case COL_POWERCART:
		powercartFlags.setElementAt((Boolean) value, row);
		break;

	    }
	    fireTableCellUpdated(row, col);
	}

	void setStatus(String status, int row) {
	    statusValues.setElementAt(status, row);
	}

	public boolean isCellEditable(int row, int col) {

	    if (col == COL_NAME) {
		return false;
	    }

	    return true;
	}
    }
}
