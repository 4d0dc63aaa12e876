/*
 * Shows a frame listing the selected active printers that need an upgrade, with one row per
 * printer giving its name and its upgrade, hard and soft status. showWizard first refreshes
 * printer status through the parent frame. loadPrinters then sorts each qualifying printer into
 * one of four cases, fills the parallel status vectors of the nested table model and counts the
 * cases. The table, whose custom column model fixes minimum widths, and the frame layout are built
 * only when at least one printer qualified; otherwise a dialog reports that nothing needs
 * upgrading. Closing through the window or the Close button goes through requestClose to the
 * parent.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Displays a list of printers and their respective upgrade status in a
 * four-column table.
 * <p>
 */
public class UpgradeWizard extends JFrame implements PrinterTreeConstants,
	ActionListener {

    private PrinterDataBase printerDatabase = null;

    static final int MAX_ROWS = 10;

    private JTable table;

    private JButton closeButton;

    private JTextField upgradesRequiredField = new JTextField();

    private JTextField hardUpgradesField = new JTextField();

    private JTextArea orderText = new JTextArea();

    private JTextArea contactText = new JTextArea();

    protected MessageBundle resources;

    private ProductFrame parent;

    private UpgradeTableModel model;

    /**
     * Per-case tallies filled by loadPrinters and shown in the two count fields; they are never
     * reset, so a second loadPrinters call adds to them.
     */
    private int hardUpgradeCount = 0;

    private int upgradeCount = 0;

    private int notNeededCount = 0;

    /**
     * Starts true and is cleared by loadPrinters only when no printer qualified; if loadPrinters
     * throws before that check it stays true.
     */
    private boolean hasUpgrades = true;

    /**
     * Read by requestClose: when set, a close request also records closeRequested before the
     * parent is asked to close the wizard.
     */
    private volatile boolean closePending = false;

    private volatile boolean closeRequested = false;

    private static final String ZERO_MAC = "00000000";

    /**
     * Column 0 - printer id
     */
    public static final int COLUMN_PRINTER = 0;

    /**
     * Column 1 - upgrade status
     */
    public static final int COLUMN_UPGRADE = 1;

    /**
     * Column 2 - hard status
     */
    public static final int COLUMN_HARD = 2;

    /**
     * Column 3 - soft status
     */
    public static final int COLUMN_SOFT = 3;

    /**
     * TableColumnModel of the table
     */
    TableColumnModel columnModel = new DefaultTableColumnModel() {
	// number of columns added so far; selects the minimum width
	int columnIndex = 0;

	// Sets the minimum width by the order in which columns arrive, not by model index: the first
	// four columns added get 150, 100, 120 and 375 pixels, and any later column is dropped without
	// reaching super.addColumn. columnIndex is never reset, so every column added after the first
	// four, even when columns are rebuilt, is dropped.
	public void addColumn(TableColumn tc) {
	    switch (columnIndex) {
	    case COLUMN_PRINTER:
		tc.setMinWidth(150);
		super.addColumn(tc);
		break;

	    case COLUMN_UPGRADE:
		tc.setMinWidth(100);
		super.addColumn(tc);
		break;

	    case COLUMN_HARD:
		tc.setMinWidth(120);
		super.addColumn(tc);
		break;

	    case COLUMN_SOFT:
		tc.setMinWidth(375);
		super.addColumn(tc);
		break;
	    default:
		break;
	    }
	    columnIndex++;
	}
    };

    // ****************************************************************************
    // Constructors
    // ****************************************************************************

    /**
     * Creates an Upgrade Wizard
     * 
     * @param parent
     *            The ProductFrame object that will become the parent of the
     *            dialog.
     * @param printerDatabase
     *            The active printer database.
     */

    public UpgradeWizard(ProductFrame parent, PrinterDataBase printerDatabase) {
	this.parent = parent;
	this.printerDatabase = printerDatabase;

	// Load the resource file
	try {
	    // The bundle supplies the title, labels, status strings and table headers used throughout;
	    // if it cannot be found the whole JVM exits with status 1 instead of showing a partial
	    // frame.
	    resources = new MessageBundle('e', "com.dalvivik.pma.resources.Snmp");
	} catch (MissingResourceException e) {
	    System.out.println("Resource file not found" + e);
	    System.exit(1);
	}
    }

    // ****************************************************************************
    // Display Wizard
    // ****************************************************************************

    /**
     * pop up the softupgrade wizard
     */
    public boolean showWizard() {
	boolean retval = true;
	// The discoverPrinters method will update the status
	// Use timeout of 30 seconds.
	JOptionPane
		.showMessageDialog(
			null,
			"The Upgrade Wizard needs to update the status of your printers. \n\n"
				+ "This may take a few moments to complete.\n"
				+ "Please press the OK button to continue.",
			"Printer Status Needs Updating", JOptionPane.INFORMATION_MESSAGE);
	// The information dialog above is modal, so discovery starts only after the user presses OK;
	// the busy cursor is cleared on both the failure path and the success path.
	parent.setBusyCursor(true);

	// Discovery is given 30000 ms; a false result ends the wizard with false before any model or
	// table is built.
	if (false == parent.discoverPrinters(true, 30000L)) {
	    JOptionPane
		    .showMessageDialog(
			    null,
			    "The Upgrade Wizard could not update the status of all your printers.\n"
				    + "You can try the Upgrade Wizard again or you can have your\n"
				    + "System Administrator look at your network to determine\n"
				    + "why it is responding so slowly.\n",
			    "Printer Status Could Not Be Updated",
			    JOptionPane.ERROR_MESSAGE);
	    parent.setBusyCursor(false);
	    return (false);
	}
	parent.setBusyCursor(false);

	// Returns false when no printer qualified or when any step below throws; true means
	// buildLayout laid out the frame and made it visible.
	try {
	    // Create the table with its custom table model and column model
	    model = new UpgradeTableModel(this);
	    // loadPrinters must run before the JTable exists: it fills the model's status vectors and
	    // decides hasUpgrades, and the model's getColumnClass reads row 0, which needs at least
	    // one loaded row.
	    loadPrinters();

	    if (hasUpgrades) {
		// With an explicit column model JTable does not create columns on its own, so every column
		// comes from the next call, which passes each one through columnModel.addColumn.
		table = new JTable(model, columnModel);
		table.createDefaultColumnsFromModel(); // Needed to create the
						       // columns
		setTitle(resources.getTitle("upgradeWizard"));
		setResizable(false);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addNotify();

		// Closing from the title bar and pressing the Close button both go through requestClose;
		// DISPOSE_ON_CLOSE then disposes the frame after the listeners have run.
		this.addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
			requestClose();
		    }
		});

		buildLayout();
	    } else {
		JOptionPane
			.showMessageDialog(
				null,
				"The Upgrade Wizard has not located any printers that \n"
					+ " require software upgrades to access all PMU features.\n"
					+ " If you feel that this is incorrect, we suggest that\n"
					+ "you close the Update Wizard, highlight the top\n"
					+ " folder and click Update Status from the Status\n"
					+ " menu to perform a status update. Then retry\n"
					+ " the Upgrade Wizard.",
				"No Upgrades Necessary", JOptionPane.WARNING_MESSAGE);
		retval = false;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    retval = false;
	}

	return retval;

    }

    // ****************************************************************************
    // Layout
    // ****************************************************************************

    /**
     * Builds the layout.
     */
    void buildLayout() {
	setSize(400, 550);

	// Each count field is first sized from a five-character sample text, and that preferred size
	// is then pinned, so the field width stays fixed when the real count is written in; the sample
	// text never stays visible.
	upgradesRequiredField.setColumns(0);
	upgradesRequiredField.setText("12345");
	upgradesRequiredField.setFont(new Font("Helvetica", Font.PLAIN, 12));
	upgradesRequiredField.setPreferredSize(upgradesRequiredField
		.getPreferredSize());
	upgradesRequiredField.setMaximumSize(new Dimension(300, 30));
	upgradesRequiredField.setText(Integer.toString(upgradeCount));
	upgradesRequiredField.setEditable(false);

	hardUpgradesField.setColumns(0);
	hardUpgradesField.setText("12345");
	hardUpgradesField.setFont(new Font("Helvetica", Font.PLAIN, 12));
	hardUpgradesField.setPreferredSize(hardUpgradesField
		.getPreferredSize());
	hardUpgradesField.setMaximumSize(new Dimension(300, 30));
	hardUpgradesField.setText(Integer.toString(hardUpgradeCount));
	hardUpgradesField.setEditable(false);

	Box hBox1 = Box.createHorizontalBox();
	JLabel upgradesRequiredLabel = new JLabel(
		resources.getString("upgradesRequired"));
	hBox1.add(Box.createHorizontalStrut(15));
	hBox1.add(upgradesRequiredLabel);
	hBox1.add(Box.createHorizontalStrut(87));
	hBox1.add(upgradesRequiredField);
	hBox1.add(Box.createHorizontalGlue());

	Box hBox2 = Box.createHorizontalBox();
	JLabel hardUpgradesLabel = new JLabel(
		resources.getString("hardUpgradesRequired"));
	hBox2.add(Box.createHorizontalStrut(15));
	hBox2.add(hardUpgradesLabel);
	hBox2.add(Box.createHorizontalStrut(25));
	hBox2.add(hardUpgradesField);
	hBox2.add(Box.createHorizontalGlue());

	orderText.setColumns(0);
	orderText
		.setText("How to Order Upgrades: \n\n"
			+ "Once you have identified the number of printers on \n"
			+ "your system which could be upgraded to support the \n"
			+ "new functions within the latest release of Contoso's \n"
			+ "Printer Management Utility, please contact your Contoso \n"
			+ "Imaging Representative, or your authorized \n"
			+ "Contoso reseller for information on how to upgrade.\n");
	orderText.setFont(new Font("Helvetica", Font.PLAIN, 12));
	orderText.setPreferredSize(orderText.getPreferredSize());
	orderText.setMaximumSize(new Dimension(100, 150));
	orderText.setEditable(false);

	contactText.setColumns(0);
	contactText
		.setText("Or you may contact Contoso directly at: \n\n"
			+ "Contoso Imaging \n"
			+ "Information Development \n"
			+ "Department 100A, Building 001B \n"
			+ "P.O. Box 1000\n"
			+ "Springfield, ST 00000-0000 \n\n"
			+ "Fax: (555) 010-0100 ");
	contactText.setFont(new Font("Helvetica", Font.PLAIN, 12));
	contactText.setPreferredSize(contactText.getPreferredSize());
	contactText.setMaximumSize(new Dimension(200, 150));
	contactText.setEditable(false);

	Box hBox3 = Box.createHorizontalBox();
	// Giving the text areas the box background makes the read-only order text look like a label
	// rather than an input area.
	orderText.setBackground(hBox3.getBackground());
	contactText.setBackground(hBox3.getBackground());
	hBox3.add(Box.createHorizontalStrut(15));
	hBox3.add(orderText);
	hBox3.add(Box.createHorizontalGlue());

	Box vBox = Box.createVerticalBox();
	vBox.add(hBox1);
	vBox.add(hBox2);
	vBox.add(hBox3);
	vBox.add(Box.createVerticalGlue());

	closeButton = new JButton(resources.getString("close"));
	closeButton.addActionListener(this);

	Box hBox = Box.createHorizontalBox();
	hBox.add(Box.createHorizontalStrut(20));
	hBox.add(closeButton);
	hBox.add(Box.createHorizontalGlue());

	Box vb = Box.createVerticalBox();
	vb.add(Box.createVerticalStrut(10));

	Box tableBox = Box.createVerticalBox();
	tableBox.setSize(400, 500);
	tableBox.add(vBox);
	tableBox.add(Box.createVerticalGlue());
	// The header is added by hand because the table is not itself the view of a scroll pane; the
	// scroll pane wraps the whole box, so JTable would not install its header there.
	tableBox.add(table.getTableHeader());
	tableBox.add(table);
	tableBox.add(Box.createVerticalGlue());
	tableBox.add(hBox);

	JScrollPane tpbp = new JScrollPane(tableBox);
	getContentPane().add(tpbp, BorderLayout.CENTER);

	// pack sizes the frame to its contents, then centerWindow replaces that size with a share of
	// the screen, so the earlier setSize has no lasting effect.
	pack();
	centerWindow();

	setVisible(true);
    }

    // ****************************************************************************
    // Show Data
    // ****************************************************************************

    /**
     * Loads the selected printers that need upgrades into the table model.
     */
    public void loadPrinters() {
	Vector row;
	Vector rows = new Vector();

	try {
	    // Only selected printers that are active, are not compatible at level 3 and report
	    // compatibility level 1 of at least 2 get a row; all others are skipped without being
	    // counted.
	    Vector vector = printerDatabase.getSelections(2);
	    Enumeration enumeration = vector.elements();
	    while (enumeration.hasMoreElements()) {
		row = new Vector();

		PrinterTree pt = (PrinterTree) enumeration.nextElement();
		if (printerDatabase.isActive(pt)
			&& !pt.getPrinterProperties().isCompatible(3L) &&
			pt.getPrinterProperties().getCompatibilityLevel1() >= 2) {

		    // Every branch below appends exactly one element to each of the four status vectors,
		    // which keeps them index-aligned with the table rows.
		    model.getStatusColumn(COLUMN_PRINTER).addElement(pt);

		    // Cases are checked in order and the first match wins. A matching MAC prefix means a
		    // hardware upgrade whatever the levels; level0 below 3 with level1 of 3 or more counts
		    // as not needed; level1 below 3 with level0 of 3 or more, and every other case, count
		    // as upgrades. For example, level0 2 and level1 3 without the prefix takes the second
		    // branch and raises notNeededCount.
		    if (hasUpgradeMac(pt)) { // First check the MAC
		    	model.getStatusColumn(COLUMN_UPGRADE).addElement("");
		    	model.getStatusColumn(COLUMN_HARD).addElement(resources.getString("needed"));
		    	model.getStatusColumn(COLUMN_SOFT).addElement(resources.getString("10BaseT2"));

		    	// The row vector passed to setDataVector only supplies the row count; cells are
		    	// drawn by the model's getValueAt from the status vectors, so the row texts here
		    	// are not what the table shows.
		    	row.addElement(pt.getText());
		    	row.addElement("");
		    	row.addElement(resources.getString("needed"));
		    	row.addElement(resources.getString("10BaseT2"));

		    	hardUpgradeCount++;
		    } else if (pt.getPrinterProperties().getCompatibilityLevel0() < 3 &&
			       pt.getPrinterProperties().getCompatibilityLevel1() >= 3) {
		    	model.getStatusColumn(COLUMN_UPGRADE).addElement(
	    				resources.getString("notNeeded"));
		    	model.getStatusColumn(COLUMN_HARD).addElement(
			    	resources.getString("notNeeded"));
		    	model.getStatusColumn(COLUMN_SOFT).addElement(
			    	resources.getString("upSoft2"));

		    	row.addElement(pt.getText());
		    	row.addElement(resources.getString("notNeeded2"));
		    	row.addElement(resources.getString("notNeeded"));
		    	row.addElement(resources.getString("upSoft2"));

		    	notNeededCount++;
		    } else if (pt.getPrinterProperties().getCompatibilityLevel1() < 3
			       && pt.getPrinterProperties().getCompatibilityLevel0() >= 3)
		    {
		    	model.getStatusColumn(COLUMN_UPGRADE).addElement(
	    				resources.getString("needed"));
		    	model.getStatusColumn(COLUMN_HARD).addElement(
			    	resources.getString("notNeeded"));
		    	model.getStatusColumn(COLUMN_SOFT).addElement(
			    	resources.getString("upSoft"));

		    	row.addElement(pt.getText());
		    	row.addElement(resources.getString("no"));
		    	row.addElement(resources.getString("notNeeded"));
		    	row.addElement("");

		    	upgradeCount++;
		    } else {
		    	model.getStatusColumn(COLUMN_UPGRADE).addElement(
	    				resources.getString("needed"));
		    	model.getStatusColumn(COLUMN_HARD).addElement(
			    	resources.getString("notNeeded"));
		    	model.getStatusColumn(COLUMN_SOFT).addElement(
			    	resources.getString("upSoft"));

		    	row.addElement(pt.getText());
		    	row.addElement(resources.getString("yes"));
		    	row.addElement(resources.getString("notNeeded"));
		    	row.addElement(resources.getString("upSoft"));

		    	upgradeCount++;
		    }

		    rows.addElement(row);
		}
	    }

	    // setDataVector also replaces the column identifiers with the resource headers;
	    // hasUpgrades becomes false only when no printer qualified, so a table holding only
	    // not-needed rows is still shown.
	    model.setDataVector(rows, model.getColumnNames());
	    if (hardUpgradeCount + upgradeCount + notNeededCount == 0) {
	    	hasUpgrades = false;
	    }
	} catch (Exception e) {
	    // An exception here leaves hasUpgrades true and any partly filled vectors in place.
	    e.printStackTrace();
	}
    }

    /**
     * Center the window.
     */
    void centerWindow() {
	// Center the window
	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	// Overrides the packed size with 11/16 of the screen width and half the screen height, then
	// centers the frame: on a 1920 by 1080 screen it becomes 1320 by 540 placed at 300, 270.
	setSize((dim.width * 11) / 16, (dim.height * 8) / 16);
	Dimension frameSize = getSize();
	setLocation((dim.width - frameSize.width) / 2,
		(dim.height - frameSize.height) / 2);
    }

    /**
     * Process action events.
     */
    public void actionPerformed(ActionEvent e) {
	if (e.getSource() == closeButton) {
	    requestClose();
	}
    }

    /**
     * Compares the MAC text as a string prefix, so the check depends on the colon-separated form
     * returned by the printer properties.
     */
    private boolean hasUpgradeMac(PrinterTree pt) {
    	// check the MAC address prefix
    	return (pt.getPrinterProperties().getMACAddress().startsWith("00:80:72:03"));
    }

    /**
     * closePending is only read here; when it is set, a request also records closeRequested, and
     * in every case the parent is asked to close the wizard.
     */
    public void requestClose() {

	if (closePending == true) {
	    // Close now
	    closeRequested = true;
	}
	parent.closeSoftUpgradeWizard();

    }

    // ****************************************************************************
    // Table Data Model
    // ****************************************************************************

    /**
     * Table data model.
     */
    static class UpgradeTableModel extends DefaultTableModel {
	/**
	 * Four parallel vectors indexed by row: printers holds PrinterTree objects and the other three
	 * hold display strings, while columnNames comes from the resource array and sets
	 * getColumnCount.
	 */
	Vector columnNames;

	Vector printers;

	Vector softwareStatus;

	Vector upgradeStatus;

	Vector hardwareStatus;

	private final UpgradeWizard wizard;

	/**
	 * Creates a new, default table model
	 */
	public UpgradeTableModel(UpgradeWizard wiz) {

	    wizard = wiz;

	    columnNames = new Vector();
	    printers = new Vector();
	    softwareStatus = new Vector();
	    upgradeStatus = new Vector();
	    hardwareStatus = new Vector();

	    // Create the column names
	    String[] names = wizard.resources.getStringArray("softupgradeTableHeaders");

	    // The resource array needs at least four entries for all four columns to exist; any extra
	    // entries give columns that the wizard's column model drops.
	    for (int i = 0; i < names.length; i++) {
		columnNames.addElement(names[i]);
	    }
	}

	public int getPrinterCount() {
	    return (printers.size());
	}

	public Vector getPrinters() {
	    return (printers);
	}

	/**
	 * Returns the live vector so that callers can append to it; an unknown column gets a new empty
	 * vector, so anything added to that vector is lost.
	 */
	public Vector getStatusColumn(int column) {
	    Vector temp = new Vector();
	    switch (column) {
	    case COLUMN_PRINTER:
		temp = printers;
		break;
	    case COLUMN_UPGRADE:
		temp = upgradeStatus;
		break;
	    case COLUMN_HARD:
		temp = hardwareStatus;
		break;
	    case COLUMN_SOFT:
		temp = softwareStatus;
		break;
	    default:
		break;
	    }
	    return (temp);
	}

	public Vector getColumnNames() {
	    return (columnNames);
	}

	public int getColumnCount() {
	    return columnNames.size();
	}

	public String getColumnName(int column) {
	    return (String) columnNames.elementAt(column);
	}

	public Class getColumnClass(int column) {
	    // Derives the class from the value in row 0, so it needs at least one row and returns
	    // String for every column, including the printer column.
	    return getValueAt(0, column).getClass();
	}

	public Object getValueAt(int row, int column) {
	    switch (column) {
	    case COLUMN_PRINTER:
		// The printer column shows the name from the printer properties rather than the tree node
		// text.
		return ((PrinterTree) printers.elementAt(row)).getPrinterProperties().getName();
	    case COLUMN_UPGRADE:
		return (String) upgradeStatus.elementAt(row);
	    case COLUMN_HARD:
		return (String) hardwareStatus.elementAt(row);
	    case COLUMN_SOFT:
		return (String) softwareStatus.elementAt(row);
	    default:
		return "";
	    }
	}

	public void setValueAt(Object value, int row, int column) {
	    // isCellEditable refuses edits, so only code calls this; the printer column cannot be set,
	    // other values must be Strings, and one cell-updated event is fired in every case.
	    switch (column) {
	    case COLUMN_PRINTER:
		break;
	    case COLUMN_UPGRADE:
		upgradeStatus.setElementAt((String) value, row);
		break;
	    case COLUMN_HARD:
		hardwareStatus.setElementAt((String) value, row);
		break;
	    case COLUMN_SOFT:
		setSoftwareStatus((String) value, row);
		break;
	    default:
		break;
	    }

	    // calls on to tableChanged
	    fireTableCellUpdated(row, column);
	}

	void setSoftwareStatus(String status, int row) {
	    softwareStatus.setElementAt(status, row);
	}

	public boolean isCellEditable(int row, int column) {
	    return false;
	}

	void reset() {
	    // Clears the column names as well, so after reset getColumnCount is zero until names are
	    // added again.
	    columnNames.clear();
	    printers.clear();
	    softwareStatus.clear();
	    upgradeStatus.clear();
	    hardwareStatus.clear();
	}

    }
}
