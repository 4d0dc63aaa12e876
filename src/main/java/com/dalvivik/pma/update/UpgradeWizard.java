/*
 * Lists the active printers from the printer database that fall short of compatibility level 3,
 * marks for each row whether a software, hardware or print-server upgrade is needed, and runs
 * those upgrades on a background thread. runWizard first reads a fixed 29-byte record from
 * lib/ptrupg.jpeg under ProductFrame.ppmHome to set the authorization level and customer id. It
 * then refreshes printer status through the parent frame, fills the table with loadPrinterRows and
 * builds the window. Button presses arrive in actionPerformed; the two upgrade buttons start run()
 * on a new Thread, which shares the table model, the counters, availableLevel and the volatile
 * running and cancelRequested flags with the event thread. Customer ids and authorization codes
 * are strings of 5-bit characters with a trailing check character, built by formatCode and
 * encodeCode and parsed by decodeCode and validateAuthCode; a valid code raises availableLevel and
 * rewrites the record through buildFileBytes.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.pdb.PrinterDataBase;
import com.dalvivik.pma.pdb.PrinterTree;
import com.dalvivik.pma.pdb.PrinterTreeConstants;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.PrinterWaiter;
import com.dalvivik.pma.util.PrintTextFile;
import com.dalvivik.pma.util.RawPpmCodec;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.BorderLayout;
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

public class UpgradeWizard extends JFrame implements PrinterTreeConstants,
		Runnable, ActionListener {

	/**
	 * Source of the printer selections listed in the table, of the isActive checks and of the
	 * event sessions that run() attaches to each printer.
	 */
	private PrinterDataBase printerDatabase = null;

	static final int DEFAULT_GAP = 10;

	private JTable upgradeTable;

	private JButton printOrderButton;

	private JButton printServerButton;

	private JButton softwareButton;

	private JButton closeButton;

	private JButton cancelAuthButton;

	private JButton enterButton;

	private JTextField authLevelField = new JTextField();

	private JTextField availableLevelField = new JTextField();

	private JTextField customerIdField = new JTextField();

	private JTextField authCodeField = new JTextField();

	private JTextField spareField = new JTextField();

	protected ResourceUiFactory resources;

	private ProductFrame parent;

	private UpgradeTableModel tableModel;

	private int spareCount = 0;

	private boolean spareFlag = false;

	/**
	 * Rows that still need software, counted in loadPrinterRows and recounted by run() after a
	 * software update; run() only does its software pass while this is above zero.
	 */
	private int softwareNeededCount = 0;

	/**
	 * Rows that still need the hardware compatibility upgrade. It is shown in authLevelField and
	 * is decremented for each print server that run() upgrades successfully.
	 */
	private int upgradeCount = 0;

	/**
	 * Cleared by loadPrinterRows when both counters end at zero; runWizard then shows the
	 * no-upgrades message instead of the window.
	 */
	private boolean hasPrinters = true;

	/**
	 * True only while run() is executing; requestClose reads it on the event thread to decide
	 * whether to signal a cancel.
	 */
	private volatile boolean running = false;

	/**
	 * Set from the event thread by a stop button or by closing the window, and polled by both
	 * loops in run(). run() resets it once it has written the end status.
	 */
	private volatile boolean cancelRequested = false;

	/**
	 * Shared Boolean values stored in the check column. A checked row is skipped by both passes in
	 * run(), and run() sets it when an upgrade completes.
	 */
	private static final Boolean CHECKED = new Boolean(true);

	private static final Boolean UNCHECKED = new Boolean(false);

	/**
	 * Row index that run() advances in step with the printer enumeration; isSupported also uses it
	 * to write its status into the row being processed.
	 */
	private int currentRow = 0;

	/**
	 * Number of print-server upgrades still allowed. It is raised by a validated code, decremented
	 * after each successful upgrade and written back to the record when run() finishes.
	 */
	private int availableLevel = 0;

	/**
	 * Level read from the record only when the record's host field matches this machine; zero
	 * means no authorization yet, which keeps code entry and ordering enabled in buildLayout.
	 */
	private int authLevel = 0;

	private boolean optionFlag = false;

	private boolean readyFlag = false;

	/**
	 * CRC32 of the local host name, or the upper bits of the decoded customer id after a code is
	 * validated. Its hex form fills the first 8 bytes of each record that run() and
	 * validateAuthCode write.
	 */
	private long crcValue = 0L;

	/**
	 * Hyphenated customer id. It is taken from the record's middle field, set by
	 * generateCustomerId, and decoded again whenever a code is checked or a cancellation is
	 * confirmed.
	 */
	private String customerId = "";

	private String statusText = "";

	/**
	 * Path of the key file deleted on cancellation. runWizard replaces it with the path returned
	 * by UpgradeFileWriter.chooseUpgradeOrderFile.
	 */
	private String cancelKeyFile = "CancelKey.txt";

	private String currentBuild = null;

	/**
	 * True when the record file was clear at start; it triggers the single save prompt after the
	 * layout is built.
	 */
	private boolean pendingSave = false;

	/**
	 * False when the print-server button starts run(). The software pass in run() happens whenever
	 * softwareNeededCount is above zero, in either mode, while the print-server pass runs only
	 * when this is false.
	 */
	private boolean softwareMode = true;

	byte[] imageBytes;

	/**
	 * Recreated for each printer in the software pass; its format call yields the build string
	 * used to look up the program file.
	 */
	public MessageFormatter softwareLocator;

	/**
	 * Default button background, captured from cancelAuthButton before any button is recoloured,
	 * and used to restore the print-server and software buttons.
	 */
	private Color buttonColor;

	/**
	 * Compared in runWizard with the record's first 8 characters; on a match with a zero level,
	 * the record's middle 16 characters become the customer id.
	 */
	private static final String EMPTY_CODE = "00000000";

	// =============================================================

	// column positions

	public static final int COL_CHECK = 0;

	/**
	 * Together with COL_CHECK, these indexes are the column order used by the columnModel widths,
	 * by the UpgradeTableModel switches and by the row vectors built in loadPrinterRows.
	 */
	public static final int COL_PRINTER = 1;

	public static final int COL_SOFTWARE = 2;

	public static final int COL_HARDWARE = 3;

	public static final int COL_PRINT_SERVER = 4;

	public static final int COL_STATUS = 5;

	// =============================================================

	TableColumnModel columnModel = new DefaultTableColumnModel() {

		// Counts addColumn calls so that the nth column added gets the nth width;
		// createDefaultColumnsFromModel adds columns in model order.
		int columnIndex = 0;

		// Calls past the sixth match no case, so such columns are never added to the model.
		public void addColumn(TableColumn column) {
			switch (columnIndex) {
			case 0: {
				// Equal minimum and maximum widths fix the checkbox column at 40 pixels; the other
				// columns only get a minimum width.
				column.setMinWidth(40);
				column.setMaxWidth(40);
				super.addColumn(column);
				break;
			}
			case 1: {
				column.setMinWidth(150);
				super.addColumn(column);
				break;
			}
			case 2: {
				column.setMinWidth(120);
				super.addColumn(column);
				break;
			}
			case 3: {
				column.setMinWidth(120);
				super.addColumn(column);
				break;
			}
			case 4: {
				column.setMinWidth(120);
				super.addColumn(column);
				break;
			}
			case 5: {
				column.setMinWidth(300);
				super.addColumn(column);
				break;
			}
			}

			columnIndex++;
		}
	};

	// =============================================================

	public UpgradeWizard(ProductFrame parent, PrinterDataBase db) {
		this.parent = parent;
		printerDatabase = db;

		try {
			// Labels, titles and header tokens for the whole window come from this bundle; if it
			// is missing, the JVM exits.
			resources = new ResourceUiFactory('e',
					"com.dalvivik.pma.resources.Snmp");
		} catch (MissingResourceException mre) {
			System.out.println("Resource file not found" + mre);
			System.exit(1);
		}

	}

	// =============================================================

	public boolean runWizard() {
		// Stays true unless there are no upgradable printers or building the window throws.
		boolean rc = true;
		// The record file must exist before anything else happens; without it the wizard returns
		// false before any status refresh.
		if ((new File(ProductFrame.ppmHome
				+ System.getProperty("file.separator") + "lib"
				+ System.getProperty("file.separator") + "ptrupg.jpeg"))
				.exists() == false) {
			JOptionPane
					.showMessageDialog(
							null,
							"The Upgrade Wizard can not continue.",
							"Error Message", 2);
			return false;
		}

		String code = null;
		String cid = null;
		String serial = null;
		String auth = null;
		// A record that is not clear holds the 29-byte layout written by buildFileBytes.
		if (RawPpmCodec
				.isClear(ProductFrame.ppmHome
						+ System.getProperty("file.separator") + "lib"
						+ System.getProperty("file.separator") + "ptrupg.jpeg") == false) {
			// Read from the ptrupg.jpeg file to set authLevel and customerId.
			byte[] fileBytes = RawPpmCodec
					.readBytes(ProductFrame.ppmHome
							+ System.getProperty("file.separator") + "lib"
							+ System.getProperty("file.separator") + "ptrupg.jpeg");

			// split the record into host code, customer id and level values.
			code = new String(fileBytes, 0, 29);
			// The field boundaries 0-8, 8-24 and 24-29 match buildFileBytes: hex host CRC,
			// 16-character customer id, then a 5-digit level such as "00003", which parses to 3.
			cid = code.substring(0, 8);
			serial = code.substring(8, 24);
			auth = code.substring(24, 29);

			authLevel = 0;
			// A positive level is honoured only when the host field equals the CRC of this
			// machine's name; otherwise authLevel stays 0 and the customer id stays blank.
			if (Integer.parseInt(auth) > 0) {
				customerId = "";
				if (matchesLocalHost(cid) == true) {
					authLevel = Integer.parseInt(auth);
					availableLevel = authLevel;
				}
			} else {
				// With a zero level, the middle field is kept as the customer id only when the
				// host field equals EMPTY_CODE, which is how generateCustomerId's record is
				// recognised on a later run.
				if (cid.equals(EMPTY_CODE)) {
					customerId = serial;
				} else {
					customerId = "";
				}
			}
			// The record was present, so runWizard skips the save prompt.
			pendingSave = false;
		} else {
			customerId = "";
			authLevel = 0;
			// With no record content, the user is asked once, after the layout is built, whether
			// to save the serial number information.
			pendingSave = true;
		}

		statusText = "";
		JOptionPane
				.showMessageDialog(
						null,
						"The Upgrade Wizard needs to update the status of your printers. "
								+ "\n\nThis may take a few moments to complete.\nPlease press the OK button to continue.",
						"Printer Status Needs Updating",
						JOptionPane.INFORMATION_MESSAGE);

		// The parent shows its wait state only while it polls printer status, and is reset on both
		// outcomes below.
		parent.setWait(true);

		// Printer status is refreshed with a 30000 ms timeout so that loadPrinterRows classifies
		// printers from current compatibility levels; a failure aborts the wizard.
		if (parent.UpdateStatus_actionPerformed(true, 30000L) == false) {
			JOptionPane
					.showMessageDialog(
							null,
							"The Upgrade Wizard could not update the status of all your printers."
									+ "\nYou can try the Upgrade Wizard again or you can have your"
									+ "\nSystem Administrator look at your network to determine"
									+ "\nwhy it is responding so slowly." + "\n",
							"Printer Status Could Not Be Updated",
							JOptionPane.ERROR_MESSAGE);
			parent.setWait(false);
			return false;
		}
		parent.setWait(false);

		try {
			// The model must exist before loadPrinterRows, which appends straight into its column
			// vectors.
			tableModel = new UpgradeTableModel();

			loadPrinterRows();

			if (hasPrinters == true) {
				// The table uses the width-assigning columnModel; createDefaultColumnsFromModel
				// feeds it one column per header in order.
				upgradeTable = new JTable(tableModel, columnModel);
				upgradeTable.createDefaultColumnsFromModel();
				this.setTitle(resources.getTitle("upgradeWizard"));
				this.setResizable(false);
				setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
				// Makes the frame displayable before the components are added in buildLayout.
				this.addNotify();
				this
						.addWindowListener(new WindowAdapter() {
							public void windowClosing(WindowEvent e) {
								requestClose();
							}
						});

				// buildLayout also makes the window visible, so the save prompt below appears over
				// it.
				buildLayout();
				if (pendingSave) {
					int response = JOptionPane
							.showOptionDialog(
									null,
									"Do you want to save your upgrade serial number information to a file?"
											+ "\n Press the Save button if you want to save the serial number"
											+ "\n or press Cancel if you choose not to save it. ",
									"Upgrade Serial Number",
									JOptionPane.DEFAULT_OPTION,
									JOptionPane.QUESTION_MESSAGE,
									null,
									new String[] { "Save", "Cancel" },
									"Save");
					// Option 0 is Save. Cancel or dismissing the dialog (-1) both pass true to
					// chooseUpgradeOrderFile.
					if (response == 0) {
						cancelKeyFile = UpgradeFileWriter.chooseUpgradeOrderFile(
								customerId, Integer.toString(upgradeCount),
								false);
					} else {
						cancelKeyFile = UpgradeFileWriter.chooseUpgradeOrderFile(
								customerId, Integer.toString(upgradeCount),
								true);
					}
					pendingSave = false;
				}
			} else {
				JOptionPane
						.showMessageDialog(
								null,
								"The Upgrade Wizard has not located any printers"
										+ "\n or print servers that require any software or "
										+ "\n compatibility level upgrades."
										+ "\n If you feel that this is incorrect, we suggest that"
										+ "\n you close the Update Wizard, highlight the top"
										+ "\n folder and click Update Status from the Status"
										+ "\n menu to perform a status update. Then retry"
										+ "\n the Upgrade Wizard.",
								"No Upgrades Necessary",
								JOptionPane.WARNING_MESSAGE);
				rc = false;
			}
		} catch (Exception e) {
			// Any failure while building the window makes runWizard return false.
			e.printStackTrace();
			rc = false;
		}

		return rc;
	}

	void buildLayout() {
		this.setSize(400, 550);
		// Each field is first filled with placeholder text so that its preferred size fits that
		// many characters; the real value is then set into the fixed-size field.
		authLevelField.setColumns(0);
		authLevelField.setText("12345");
		authLevelField.setFont(new Font("Helvetica", Font.PLAIN, 12));
		authLevelField.setPreferredSize(authLevelField.getPreferredSize());
		authLevelField.setMaximumSize(new Dimension(300, 30));
		// authLevelField shows the number of rows needing a hardware upgrade, not authLevel.
		authLevelField.setText(Integer.toString(upgradeCount));
		authLevelField.setEditable(false);

		Box authLevelLine = Box.createHorizontalBox();
		authLevelLine.add(new JLabel(resources.getLabel("authorizationLevel")));
		authLevelLine.add(Box.createHorizontalStrut(65));
		authLevelLine.add(authLevelField);
		authLevelLine.add(Box.createHorizontalGlue());

		availableLevelField.setColumns(0);
		availableLevelField.setText("12345");
		availableLevelField.setFont(new Font("Helvetica", Font.PLAIN, 12));
		availableLevelField.setPreferredSize(availableLevelField
				.getPreferredSize());
		availableLevelField.setMaximumSize(new Dimension(300, 30));
		// availableLevelField starts with authLevel, which equals availableLevel whenever the
		// record was accepted.
		availableLevelField.setText(Integer.toString(authLevel));
		availableLevelField.setEditable(false);

		Box availableLevelLine = Box.createHorizontalBox();
		availableLevelLine
				.add(new JLabel(resources.getLabel("availableLevel")));
		availableLevelLine.add(Box.createHorizontalStrut(137));
		availableLevelLine.add(availableLevelField);
		availableLevelLine.add(Box.createHorizontalGlue());

		customerIdField.setColumns(0);
		customerIdField.setText("123456789012345678901");
		customerIdField.setFont(new Font("Helvetica", Font.PLAIN, 12));
		customerIdField.setPreferredSize(customerIdField.getPreferredSize());
		customerIdField.setMaximumSize(new Dimension(300, 30));

		// grab the customer id if it is there
		if (customerId.length() > 0) {
			customerIdField.setText(customerId);
		} else {
			if (authLevel == 0) {
				customerIdField.setText(generateCustomerId());
			} else {
				customerIdField.setText("");
			}
		}
		customerIdField.setEditable(false);

		Box customerLine = Box.createHorizontalBox();
		customerLine.add(new JLabel(resources.getLabel("customerID")));
		customerLine.add(Box.createHorizontalStrut(18));
		customerLine.add(customerIdField);
		customerLine.add(Box.createHorizontalGlue());

		authCodeField.addActionListener(this);
		authCodeField.setColumns(0);
		authCodeField.setText("12345678901234567890123456");
		authCodeField.setFont(new Font("Helvetica", Font.PLAIN, 12));
		authCodeField.setPreferredSize(authCodeField.getPreferredSize());
		authCodeField.setMaximumSize(new Dimension(300, 30));

		// An already authorized host cannot enter another code.
		if (authLevel > 0) {
			authCodeField.setText("");
			authCodeField.setEditable(false);
		} else {
			authCodeField.setText("");
			authCodeField.setEditable(true);
		}

		enterButton = new JButton(resources.getLabel("enter"));
		enterButton.addActionListener(this);
		enterButton.setFocusPainted(false);

		if (authLevel > 0) {
			enterButton.setEnabled(false);
		} else {
			enterButton.setEnabled(true);
		}

		Box authCodeLine = Box.createHorizontalBox();
		authCodeLine.add(new JLabel(resources.getLabel("authorizationCode")));
		authCodeLine.add(Box.createHorizontalStrut(43));
		authCodeLine.add(authCodeField);
		authCodeLine.add(Box.createHorizontalStrut(5));
		authCodeLine.add(enterButton);
		authCodeLine.add(Box.createHorizontalGlue());

		Box info = Box.createVerticalBox();
		info.add(authLevelLine);
		info.add(Box.createVerticalStrut(5));
		info.add(availableLevelLine);
		info.add(Box.createVerticalStrut(5));
		info.add(customerLine);
		info.add(Box.createVerticalStrut(5));
		info.add(authCodeLine);
		info.add(Box.createVerticalStrut(5));

		cancelAuthButton = new JButton(resources.getLabel("cancelAuth"));
		cancelAuthButton.addActionListener(this);
		cancelAuthButton.setFocusPainted(false);
		// Captured before any button is coloured, so it holds the look-and-feel default.
		buttonColor = cancelAuthButton.getBackground();

		if (authLevel > 0) {
			cancelAuthButton.setEnabled(false);
		} else {
			cancelAuthButton.setEnabled(true);
		}

		printServerButton = new JButton(resources
				.getLabel("upgradePrintServer"));
		printServerButton.addActionListener(this);

		// The print-server upgrade is offered only when authorized; unlockUpgrade enables it later
		// after a code is accepted.
		if (authLevel > 0) {
			printServerButton.setBackground(Color.green.darker());
			printServerButton.setEnabled(true);
		} else {
			printServerButton.setBackground(buttonColor);
			printServerButton.setEnabled(false);
		}
		printServerButton.setFocusPainted(false);
		// The action command switches between start and stop, and actionPerformed uses it to tell
		// the two presses apart.
		printServerButton.setActionCommand("startPSUpgrade");

		softwareButton = new JButton(resources.getLabel("upgradeSoftware"));
		softwareButton.addActionListener(this);
		softwareButton.setBackground(Color.green.darker());
		softwareButton.setEnabled(true);
		softwareButton.setFocusPainted(false);
		// The software upgrade needs no authorization, so this button always starts enabled.
		softwareButton.setActionCommand("startSoftwareUpgrade");

		printOrderButton = new JButton(resources.getLabel("printOrder"));
		printOrderButton.addActionListener(this);

		if (authLevel > 0) {
			// Ordering and cancelling an authorization are only offered before a code has been
			// accepted.
			printOrderButton.setEnabled(false);
		} else {
			printOrderButton.setEnabled(true);
		}
		printOrderButton.setFocusPainted(false);
		printOrderButton.setActionCommand("startPrint");

		closeButton = new JButton(resources.getLabel("close"));
		closeButton.addActionListener(this);

		Box buttons = Box.createHorizontalBox();
		buttons.add(Box.createHorizontalStrut(20));
		buttons.add(printOrderButton);
		buttons.add(Box.createHorizontalStrut(5));
		buttons.add(softwareButton);
		buttons.add(Box.createHorizontalStrut(5));
		buttons.add(printServerButton);
		buttons.add(Box.createHorizontalStrut(5));
		buttons.add(cancelAuthButton);
		buttons.add(Box.createHorizontalStrut(5));
		buttons.add(closeButton);
		buttons.add(Box.createHorizontalGlue());

		Box big = Box.createVerticalBox();
		big.add(Box.createVerticalStrut(10));

		Box printerBox = Box.createVerticalBox();
		printerBox.setSize(400, 500);

		printerBox.add(info);
		printerBox.add(Box.createVerticalGlue());
		// The header is added by hand because the table is not inside its own scroll pane; the
		// outer scroll pane wraps the whole box.
		printerBox.add(upgradeTable.getTableHeader());
		printerBox.add(upgradeTable);
		printerBox.add(Box.createVerticalGlue());
		printerBox.add(buttons);

		JScrollPane scrollPane = new JScrollPane(printerBox);

		getContentPane().add(scrollPane, BorderLayout.CENTER);

		// pack sizes the window to its content, and centerOnScreen then overrides that size with a
		// fraction of the screen.
		this.pack();

		centerOnScreen();
		setVisible(true);
	}

	// =============================================================

	public void loadPrinterRows() {
		// Each row is built twice: once as a row vector for DefaultTableModel's data vector, and
		// once as one element in each column vector that the overridden getValueAt reads.
		Vector row = null;
		Vector rows = new Vector();
		PrinterTree entry;

		try {

			// Walks the selections in the database's order; every accepted printer becomes one
			// table row in that order, which run() relies on when it pairs printers with row
			// indexes.
			Enumeration printerEnum = printerDatabase.getSelections(2)
					.elements();
			while (printerEnum.hasMoreElements()) {
				row = new Vector();

				entry = (PrinterTree) printerEnum.nextElement();

				// Only active printers that are not yet compatible at level 3, and whose level-1
				// compatibility is at least 2, are listed.
				if (printerDatabase.isActive(entry) == true
						&& entry.getPrinterProperties().isCompatible(3L) == false) {
					if (entry.getPrinterProperties().getCompatibilityLevel1() >= 2) {
						// Every branch below appends exactly one element to each of the six column
						// vectors, keeping them the same length as the printers vector.
						tableModel.getColumnData(COL_PRINTER).addElement(entry);

						// A print server is pre-checked, so both passes in run() skip it; it still
						// counts toward softwareNeededCount.
						if (isPrintServer(entry) == true) {
							tableModel.getColumnData(COL_CHECK).addElement(
									CHECKED);
							tableModel.getColumnData(COL_SOFTWARE)
									.addElement("");
							tableModel.getColumnData(COL_HARDWARE).addElement(
									"");
							tableModel.getColumnData(COL_PRINT_SERVER)
									.addElement(resources.getLabel("needed"));
							tableModel
									.getColumnData(COL_STATUS)
									.addElement(resources.getLabel("10BaseT"));

							row.addElement(CHECKED);
							row.addElement(entry.getText());
							row.addElement("");
							row.addElement("");
							row.addElement(resources.getLabel("needed"));
							row.addElement(resources.getLabel("10BaseT"));

							softwareNeededCount++;
						} else {
							// Level0 below 3 with level1 at least 3 means software only; level1
							// below 3 with level0 at least 3 means hardware only; anything else
							// needs both. For example, level0=2 and level1=3 is software only, and
							// 2 and 2 needs both.
							if ((entry.getPrinterProperties().getCompatibilityLevel0() < 3)
									&& (entry.getPrinterProperties()
											.getCompatibilityLevel1() >= 3)) {
								tableModel.getColumnData(COL_CHECK).addElement(
										UNCHECKED);
								tableModel.getColumnData(COL_SOFTWARE)
										.addElement(resources.getLabel("needed"));
								tableModel.getColumnData(COL_HARDWARE)
										.addElement(
												resources.getLabel("notNeeded"));
								tableModel.getColumnData(COL_PRINT_SERVER)
										.addElement(
												resources.getLabel("notNeeded"));
								tableModel.getColumnData(COL_STATUS)
										.addElement(
												resources
														.getLabel("onlySoftware"));

								row.addElement(UNCHECKED);
								row.addElement(entry.getText());
								row
										.addElement(resources
												.getLabel("needed"));
								row.addElement(resources
										.getLabel("notNeeded"));
								row.addElement(resources
										.getLabel("notNeeded"));
								row.addElement(resources
										.getLabel("onlySoftware"));

								softwareNeededCount++;
							} else {
								if ((entry.getPrinterProperties()
										.getCompatibilityLevel1() < 3)
										&& (entry.getPrinterProperties()
												.getCompatibilityLevel0() >= 3)) {
									tableModel.getColumnData(COL_CHECK)
											.addElement(UNCHECKED);
									tableModel
											.getColumnData(COL_SOFTWARE)
											.addElement(
													resources
															.getLabel("notNeeded"));
									tableModel
											.getColumnData(COL_HARDWARE)
											.addElement(
													resources
															.getLabel("needed"));
									tableModel
											.getColumnData(COL_PRINT_SERVER)
											.addElement(
													resources
															.getLabel("notNeeded"));
									tableModel
											.getColumnData(COL_STATUS)
											.addElement(
													resources
															.getLabel("readyUpgrade"));

									row.addElement(UNCHECKED);
									row.addElement(entry.getText());
									row.addElement(resources
											.getLabel("notNeeded"));
									row.addElement(resources
											.getLabel("needed"));
									row.addElement(resources
											.getLabel("notNeeded"));
									row.addElement("");

									// The hardware-only case adds only to upgradeCount, so it
									// never by itself makes run() take the software pass.
									upgradeCount++;
								} else {
									tableModel.getColumnData(COL_CHECK)
											.addElement(UNCHECKED);
									tableModel.getColumnData(COL_SOFTWARE)
											.addElement(resources.getLabel("needed"));
									tableModel.getColumnData(COL_HARDWARE)
											.addElement(resources.getLabel("needed"));
									tableModel
											.getColumnData(COL_PRINT_SERVER)
											.addElement(
													resources
															.getLabel("notNeeded"));
									tableModel.getColumnData(COL_STATUS)
											.addElement(resources.getLabel("needSoft"));

									row.addElement(UNCHECKED);
									row.addElement(entry.getText());
									row
											.addElement(resources
													.getLabel("needed"));
									row.addElement(resources
											.getLabel("needed"));
									row.addElement(resources
											.getLabel("notNeeded"));
									row.addElement(resources
											.getLabel("needSoft"));

									// A printer needing both upgrades counts toward both counters.
									softwareNeededCount++;
									upgradeCount++;
								}
							}
						}
						rows.addElement(row);
					}
				}
			}
			// DefaultTableModel takes the row count from this data vector, while cell values come
			// from the column vectors, so both must hold the same number of rows.
			tableModel.setDataVector(rows, tableModel.getHeaders());
			// With nothing needing software or hardware, runWizard reports that no upgrades are
			// needed.
			if ((softwareNeededCount + upgradeCount) == 0) {
				hasPrinters = false;
			}

		} catch (Exception ex) {
			// A failure part way through leaves the rows read so far in the column vectors, but
			// the data vector is not set.
			ex.printStackTrace();
		}
	}

	// =============================================================

	void centerOnScreen() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screen = toolkit.getScreenSize();
		// The window takes 11/16 of the screen width and half its height; on a 1600x1200 screen it
		// is 1100x600, placed at (250,300).
		setSize((screen.width * 11) / 16, (screen.height * 8) / 16);
		Dimension size = getSize();
		setLocation((screen.width - size.width) / 2,
				(screen.height - size.height) / 2);
	}

	// =============================================================

	public void actionPerformed(ActionEvent evt) {
		Object obj = evt.getSource();

		// The same button serves as start and stop; its current action command decides which.
		if (obj == printServerButton) {
			if (evt.getActionCommand().equals("startPSUpgrade")) {
				// Makes run() perform the print-server pass after any software pass.
				softwareMode = false;
				printServerButton.setText(resources.getLabel("stopUpgrade"));
				printServerButton.setBackground(Color.red);
				closeButton.setEnabled(false);
				printServerButton.setActionCommand("stopPSUpgrade");
				// The software button stays disabled during a print-server upgrade; run()
				// re-enables it at the end.
				softwareButton.setEnabled(false);

				// run() starts before the status loop below, so the event thread and the worker
				// may update the same rows at the same time.
				new Thread(this).start();

				// Rows that are checked or still need software get their status cleared when no
				// print-server upgrade is needed; the remaining rows (unchecked, software not
				// needed) are marked ready to upgrade.
				for (int i = 0; i < tableModel.getRowCount(); i++) {
					if ((((Boolean) tableModel.getValueAt(i, COL_CHECK)))
							.booleanValue() == true
							|| ((String) tableModel.getValueAt(i, COL_SOFTWARE))
									.equals(resources.getLabel("notNeeded")) == false) {
						if (((String) tableModel.getValueAt(i, COL_PRINT_SERVER))
								.equals(resources.getLabel("notNeeded"))) {
							tableModel.setValueAt("", i, COL_STATUS);
						}
					} else {
						tableModel.setValueAt(resources
								.getLabel("readyUpgrade"), i, COL_STATUS);
					}
				}
			} else {
				// stop button has been pushed
				cancelRequested = true;
			}
		} else {
			if (obj == softwareButton) {
				if (evt.getActionCommand().equals("startSoftwareUpgrade")) {
					// Software mode skips the print-server pass in run(); the software pass still
					// depends only on softwareNeededCount.
					softwareMode = true;
					softwareButton.setText(resources.getLabel("stopUpgrade"));
					softwareButton.setBackground(Color.red);
					closeButton.setEnabled(false);
					softwareButton
							.setActionCommand("stopSoftwareUpgrade");

					// The print-server button is not disabled here, so it stays as it is while the
					// software pass runs.
					new Thread(this).start();

					for (int i = 0; i < tableModel.getRowCount(); i++) {
						if ((((Boolean) tableModel.getValueAt(i, COL_CHECK)))
								.booleanValue() == true
								|| ((String) tableModel.getValueAt(i,
										COL_SOFTWARE)).equals(resources
										.getLabel("notNeeded")) == false) {
							if (((String) tableModel.getValueAt(i,
									COL_PRINT_SERVER)).equals(resources
									.getLabel("notNeeded"))) {
								tableModel.setValueAt("", i, COL_STATUS);
							}
						} else {
							tableModel.setValueAt(resources
									.getLabel("readyUpgrade"), i, COL_STATUS);
						}
					}
				} else {
					// stop button has been pushed
					cancelRequested = true;
				}
			} else {
				if (obj == cancelAuthButton) {
					// Cancelling asks for the authorization code again and, on success, clears the
					// record file.
					promptCancellation();
				} else {
					if (obj == printOrderButton) {
						// The order file is written into ppmHome, printed, and deleted right after
						// printing is started.
						File home = new File(ProductFrame.ppmHome);
						String orderFile = "ugsOrder.txt";
						UpgradeFileWriter.writeUpgradeOrder(home, orderFile,
								customerId, Integer.toString(upgradeCount));
						String sep = System.getProperty("file.separator");
						new PrintTextFile(home + sep + orderFile);
						new File(home + sep + orderFile).delete();
					} else {
						if (obj == enterButton) {
							// process the code entered
							if (validateAuthCode(authCodeField.getText(), false) == true) {
								unlockUpgrade();
							} else {
								JOptionPane
										.showMessageDialog(
												null,
												"The authorization code that was entered is incorrect."
														+ "\nPlease re-enter your authorization code. ",
												"Invalid Authorization Code",
												JOptionPane.WARNING_MESSAGE);
							}
						} else {
							if (obj == closeButton) {
								// Closing the window also signals a running upgrade to stop.
								requestClose();
							}
						}
					}
				}
			}
		}
	}

	// =============================================================

	private void promptCancellation() {
		String fileName = "/home/confirmNum.txt";
		boolean doneFlag = false, executeFlag = false;
		// The prompt repeats after a wrong code and stops once a valid code has been processed or
		// the dialog is dismissed (null response).
		do {
			String resp = JOptionPane
					.showInputDialog(
							null,
							"You have chosen to cancel the upgrade."
									+ "\nOnce this is done you cannot reuse this Authorization code"
									+ "\nto upgrade your printers."
									+ "\n\nPlease enter your Authorization code",
							"Cancel Upgrade", JOptionPane.PLAIN_MESSAGE);

			if (resp != null) {
				// Cancel mode checks the code against the customer id without changing the level
				// or the record.
				if (validateAuthCode(resp, true) == true) {
					customerIdField.setText("");
					authCodeField.setText("");

					long crc = 0L;
					long authId = 0L;
					String code = "";
					// The confirmation code is built from the decoded customer id value, so it
					// carries the same CRC and id bits as that id.
					long temp = decodeCode(customerId);

					authId = (int) (temp & 0xFFFFL);
					crc = (int) ((temp >> 16) & 0xFFFFFFFFL);

					code = encodeCode(temp);
					// Clearing the record means the next runWizard sees no authorization and
					// prompts to save again.
					RawPpmCodec.clear(ProductFrame.ppmHome
							+ System.getProperty("file.separator") + "lib"
							+ System.getProperty("file.separator") + "ptrupg.jpeg");
					cancelAuthButton.setEnabled(false);
					customerIdField.setText("");
					authCodeField.setText("");
					authCodeField.setEditable(false);
					enterButton.setEnabled(false);
					printOrderButton.setEnabled(false);
					softwareButton.setBackground(buttonColor);
					softwareButton.setEnabled(false);

					(new File(cancelKeyFile)).delete();
					JOptionPane
							.showMessageDialog(
									null,
									"Your Cancellation Code will be saved in a file."
											+ "\nA file location dialog box will appear asking"
											+ "\nfor a directory location and filename to store"
											+ "\n your Cancellation Code in."
											+ "\n\nPlease press OK to continue.",
									"Save Cancellation Code",
									JOptionPane.INFORMATION_MESSAGE);
					// The confirmation code is saved through the file chooser, and the path
					// returned is shown to the user below.
					fileName = UpgradeFileWriter.chooseCancelKeyFile(
							customerId, code);
					String sep = System.getProperty("file.separator");

					JOptionPane.showMessageDialog(null, "This is your "
							+ "confirmation code." + "\n\nConfirmation Code = "
							+ code + "\n" + "\n You must give this "
							+ "number to your distributor in order for you "
							+ "to receive your refund." + "\n"
							+ "For your convenience this information has "
							+ "been saved in a file located " + "at" + "\n\n"
							+ fileName, "Confirmation Code",
							JOptionPane.INFORMATION_MESSAGE);
					doneFlag = true;
				} else {
					JOptionPane
							.showMessageDialog(
									null,
									"The authorization code that was entered is incorrect."
											+ "\nPlease re-enter your authorization code. ",
									"Invalid Authorization Code",
									JOptionPane.WARNING_MESSAGE);
				}
			} else {
				doneFlag = true;
			}
		} while ((doneFlag == false) && (executeFlag == false));
	}

	// =============================================================

	String encodeCode(long inValue) {
		// Builds a 20-character confirmation code: 12 characters from the low 60 bits of the
		// value, 4 random characters, 3 hyphens and a check character.
		long value = inValue;
		byte[] stringBytes = new byte[17];
		long seed = 0;
		long temp = 0;
		long temp2 = 0;
		// Positions 15 down to 4 receive 5-bit groups starting from the low bits, so position 15
		// holds bits 0-4.
		int idx = 15;
		Random rand = new Random();

		while (idx >= 4) {
			// The group values 0-9 map to '0'-'9'; values 10-31 land above '9' and the +7 moves
			// them to 'A'-'V'. For example, 10 gives 58, then 65, which is 'A'.
			stringBytes[idx] = (byte) ((value & 0x1F) + 48);

			if (stringBytes[idx] > 57) {
				stringBytes[idx] += 7;
			}

			value = (value >> 5);
			idx--;
		}

		// Positions 0-3 get random characters, so codes from the same value differ between calls.
		for (idx = 0; idx < 4; idx++) {
			stringBytes[idx] = (byte) ((rand.nextInt() & 0x1F) + 48);
			if (stringBytes[idx] > 57) {
				stringBytes[idx] += 7;
			}
		}

		// Replaces '0', '1', 'I' and 'O' with 'W', 'X', 'Y' and 'Z' in the 16 used positions; the
		// 17th byte is never used.
		for (idx = 0; idx < 16; idx++) {
			if (stringBytes[idx] == '0') {
				stringBytes[idx] = (byte) 'W';
			} else {
				if (stringBytes[idx] == '1') {
					stringBytes[idx] = (byte) 'X';
				} else {
					if (stringBytes[idx] == 'I') {
						stringBytes[idx] = (byte) 'Y';
					} else {
						if (stringBytes[idx] == 'O') {
							stringBytes[idx] = (byte) 'Z';
						}
					}

				}
			}
		}

		String newString = new String(stringBytes);
		// Scrambles the 16 characters into four groups of four separated by hyphens, 19 characters
		// in all; validateAuthCode reads codes with its own fixed positions.
		String clearString = newString.substring(1, 2)
				+ newString.substring(14, 15) + newString.substring(15, 16)
				+ newString.substring(2, 3) + '-' + newString.substring(6, 8)
				+ newString.substring(3, 4) + newString.substring(4, 5) + '-'
				+ newString.substring(5, 6) + newString.substring(12, 14)
				+ newString.substring(0, 1) + '-' + newString.substring(8, 12);

		// The 19 characters are copied into a 20-byte buffer whose last slot takes a check
		// character computed over all 19 of them, hyphens included.
		byte[] xlatString = new byte[20];
		byte[] buff2 = new byte[19];
		byte[] bytes = clearString.getBytes();
		for (idx = 0; idx < bytes.length; idx++) {
			xlatString[idx] = bytes[idx];
		}
		seed = 0;
		for (idx = 0; idx < 19; idx++) {
			seed += xlatString[idx];
		}

		// The sum of positive character values modulo 32 gives 0-31, which is mapped to a
		// character the same way as the data and then substituted.
		xlatString[19] = (byte) ((seed) % 32);

		xlatString[19] += 48;
		if (xlatString[19] > 57) {
			xlatString[19] += 7;
		}

		if (xlatString[19] == '0') {
			xlatString[19] = (byte) 'W';
		} else {
			if (xlatString[19] == '1') {
				xlatString[19] = (byte) 'X';
			} else {
				if (xlatString[19] == 'I') {
					xlatString[19] = (byte) 'Y';
				} else {
					if (xlatString[19] == 'O') {
						xlatString[19] = (byte) 'Z';
					}
				}
			}
		}
		// The result has no hyphen before its final check character.
		clearString = new String(xlatString);
		return clearString;
	}

	/**
	 * A print server is recognised only by this MAC address prefix; the comparison is
	 * case-sensitive.
	 */
	private boolean isPrintServer(PrinterTree entry) {
		return entry.getPrinterProperties().getMACAddress().startsWith(
				"00:80:72:03");
	}

	// =============================================================

	private void unlockUpgrade() {
		// Called after a code is accepted: ordering, cancelling and code entry are disabled, and
		// the print-server upgrade is offered.
		cancelAuthButton.setEnabled(false);
		printOrderButton.setEnabled(false);
		printServerButton.setBackground(Color.green.darker());
		printServerButton.setEnabled(true);
		customerIdField.setText("");
		authCodeField.setText("");
		authCodeField.setEditable(false);
		enterButton.setEnabled(false);
	}

	// =============================================================

	private String generateCustomerId() {
		// Creates a new customer id from the host name CRC and the clock, stores it in customerId
		// and writes it to a fresh record with a zero level.
		String hostName = "";
		long crc = 0L;
		long val = 0L;
		String xlatCode = "";

		// get the hostname
		try {
			// If the host name cannot be read, hostName stays empty and the CRC is taken over no
			// bytes.
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (IOException ex) {
		}
		// generate a crc value
		byte[] bytes = hostName.getBytes();

		crcValue = 0L;

		CRC32 csum = new CRC32();
		csum.update(bytes);
		crcValue = csum.getValue();
		// combine the host crc with the low bits of the current time

		val = ((new Date()).getTime() & 0xFFFFL);

		// The 32-bit CRC is shifted up 16 bits and combined with the low 16 bits of the current
		// time; at most 48 bits result. For example, a CRC of 0x1 with time bits 0x2 gives
		// 0x10002.
		xlatCode = formatCode(Math.abs((crcValue << 16) + (val & 0xFFFFL)));
		customerId = xlatCode;

		// The id fills the record's 16-character middle field; the empty CRC argument is padded
		// with '0' characters by buildFileBytes.
		byte[] fileBytes = buildFileBytes("", xlatCode, "0");

		RawPpmCodec.writeBytes(ProductFrame.ppmHome
				+ System.getProperty("file.separator") + "lib"
				+ System.getProperty("file.separator") + "ptrupg.jpeg",
				fileBytes);
		com.dalvivik.pma.util.JarResources.extractImagesFromJar();
		return xlatCode;
	}

	// =============================================================

	static String formatCode(long inValue) {
		// 12 data characters plus one check character; the extra slot holds the check value.
		byte[] stringBytes = new byte[12 + 1];
		long value = inValue;
		long seed = 0;
		int idx;

		// Writes 5-bit groups from the low bits into positions 11 down to 0, covering 60 bits,
		// with the same digit and letter mapping as encodeCode.
		for (idx = 11; idx >= 0; idx--) {
			stringBytes[idx] = (byte) ((value & 0x1F) + 48);

			if (stringBytes[idx] > 57) {
				stringBytes[idx] += 7;
			}

			value = (value >> 5);
		}
		seed = 0;
		// The checksum is taken before the W/X/Y/Z substitution, and decodeCode reverses the
		// substitution before summing, so both sides agree.
		for (idx = 0; idx < 12; idx++) {
			seed += stringBytes[idx];
		}

		stringBytes[12] = (byte) ((seed) % 32);

		stringBytes[12] += 48;
		if (stringBytes[12] > 57) {
			stringBytes[12] += 7;
		}

		// convert all the 0 to W, 1 to X, I to Y and O to Z
		for (idx = 0; idx < 12 + 1; idx++) {
			if (stringBytes[idx] == '0') {
				stringBytes[idx] = (byte) 'W';
			} else {
				if (stringBytes[idx] == '1') {
					stringBytes[idx] = (byte) 'X';
				} else {
					if (stringBytes[idx] == 'I') {
						stringBytes[idx] = (byte) 'Y';
					} else {
						if (stringBytes[idx] == 'O') {
							stringBytes[idx] = (byte) 'Z';
						}
					}
				}
			}
		}

		String newString = new String(stringBytes);
		// Groups the 13 characters as 3-4-4-2 with hyphens. For value 1, positions 0-10 are '0'
		// and 11 is '1'; the sum 577 mod 32 is 1, so the check is '1'; after substitution the
		// result is "WWW-WWWW-WWWW-XX".
		String retString = newString.substring(0, 3) + '-'
				+ newString.substring(3, 7) + '-' + newString.substring(7, 11)
				+ '-' + newString.substring(11, 13);

		return retString;
	}

	/**
	 * Checks an entered code against customerId and, when cancelFlag is false, adds the level
	 * carried by the code to authLevel and rewrites the record. Returns false for any code that
	 * does not match.
	 */
	private boolean validateAuthCode(String authCode, boolean cancelFlag) {
		long temp = 0;
		long seed = 0;
		byte temp2;
		byte temp2b;
		boolean rc = false;
		int idx;

		try {
			byte[] bytes = authCode.getBytes();
			seed = 0;
			// Sums every character of the code as entered except the last; the last character is
			// the check character.
			for (idx = 0; idx < bytes.length - 1; idx++) {
				seed += bytes[idx];
			}
			temp2 = (byte) ((seed) % 32);
			// convert to numeric for ascii
			temp2b = bytes[bytes.length - 1];
			// convert all the W to 0, X to 1, Y to I and Z to O
			if (temp2b == 'W') {
				temp2b = (byte) '0';
			} else {
				if (temp2b == 'X') {
					temp2b = (byte) '1';
				} else {
					if (temp2b == 'Y') {
						temp2b = (byte) 'I';
					} else {
						if (temp2b == 'Z') {
							temp2b = (byte) 'O';
						}
					}
				}
			}
			temp2b -= 48;
			if (temp2b > 9) {
				temp2b -= 7;
			}

			if ((temp2b - temp2) == 0) {

				// Picks 17 characters from fixed positions of the entered code; a code shorter
				// than 22 characters throws here and ends as false through the catch below.
				authCode = authCode.substring(13, 15) + authCode.substring(7, 10)
						+ authCode.substring(17, 19) + authCode.substring(2, 3)
						+ authCode.substring(19, 21) + authCode.substring(5, 7)
						+ authCode.substring(16, 17) + authCode.substring(3, 4)
						+ authCode.substring(12, 13) + authCode.substring(1, 2)
						+ authCode.substring(21, 22);

				bytes = authCode.getBytes();

				// Reverses the W/X/Y/Z substitution on all but the last of the 17 characters.
				for (idx = 0; idx < bytes.length - 1; idx++) {
					// convert all the W to 0, X to 1, Y to I and Z to O
					if (bytes[idx] == 87) {
						bytes[idx] = (byte) '0';
					} else {
						if (bytes[idx] == 88) {
							bytes[idx] = (byte) '1';
						} else {
							if (bytes[idx] == 89) {
								bytes[idx] = (byte) 'I';
							} else {
								if (bytes[idx] == 90) {
									bytes[idx] = (byte) 'O';
								}
							}
						}
					}
				}

				temp = 0;
				// The first 12 characters (17 minus 5) give 60 bits; the low 16 bits are an id and
				// the next 32 bits a CRC, and both must equal those decoded from customerId.
				for (idx = 0; idx < bytes.length - 5; idx++) {
					bytes[idx] -= 48;
					if (bytes[idx] > 9) {
						bytes[idx] -= 7;
					}
					temp = (temp << 5) + bytes[idx];
				}

				int authId = (int) (temp & 0xFFFFL);
				int crc = (int) ((temp >> 16) & 0xFFFFFFFFL);
				long decode = decodeCode(customerId);
				if ((crc == (int) ((decode >> 16) & 0xFFFFFFFFL))
						&& (authId == (int) (decode & 0xFFFFL))) {
					// On a match, crcValue takes the customer id's upper bits so that the records
					// written afterwards carry them in hex.
					crcValue = (decode >> 16);
					rc = true;
				}
				if ((cancelFlag == false) && (rc == true)) {
					long newLevel = 0;
					// Characters 12-15 give 20 bits; only the low 16 bits are added to authLevel.
					// For example, an increment of 5 on authLevel 0 gives availableLevel 5,
					// written as "00005".
					for (idx = bytes.length - 5; idx < bytes.length - 1; idx++) {
						bytes[idx] -= 48;
						if (bytes[idx] > 9) {
							bytes[idx] -= 7;
						}
						newLevel = (newLevel << 5) + bytes[idx];
					}
					availableLevel = authLevel + (int) (newLevel & 0xFFFFL);
					// The new record has the CRC in hex, 16 spaces in place of a customer id, and
					// the new level.
					byte[] fileBytes = buildFileBytes(Long
							.toHexString(crcValue), "                ",
							Integer.toString(availableLevel));
					RawPpmCodec.writeBytes(ProductFrame.ppmHome
							+ System.getProperty("file.separator") + "lib"
							+ System.getProperty("file.separator")
							+ "ptrupg.jpeg", fileBytes);
					com.dalvivik.pma.util.JarResources.extractImagesFromJar();
					availableLevelField
							.setText(Integer.toString(availableLevel));
					rc = true;
				}
			}

		} catch (RuntimeException e) {
		}
		return rc;
	}

	/**
	 * Same check as validateAuthCode for a 20-character layout; it picks 15 characters,
	 * upper-cases them and sums their low 5 bits for the check.
	 */
	private boolean validateAltCode(String authCode, boolean cancelFlag) {
		long temp = 0;
		long seed = 0;
		byte temp2;
		boolean rc = false;
		int idx;

		try {
			authCode = authCode.substring(12, 14) + authCode.substring(6, 9)
					+ authCode.substring(1, 3) + authCode.substring(0, 1)
					+ authCode.substring(17, 19) + authCode.substring(4, 6)
					+ authCode.substring(15, 16) + authCode.substring(11, 12)
					+ authCode.substring(19, 20);

			byte[] bytes = authCode.toUpperCase().getBytes();
			// The check character is mapped to a number without reversing the W/X/Y/Z
			// substitution.
			bytes[bytes.length - 1] -= 48;
			if (bytes[bytes.length - 1] > 9) {
				bytes[bytes.length - 1] -= 7;
			}

			seed = 0;
			for (idx = 0; idx < bytes.length - 1; idx++) {
				seed += (bytes[idx] & 0x1F);
			}

			temp2 = (byte) ((seed) % 32);

			if ((bytes[bytes.length - 1] - temp2) == 0) {

				temp = 0;
				// The first 12 of the 15 characters give 60 bits for the id and CRC comparison.
				for (idx = 0; idx < bytes.length - 3; idx++) {
					bytes[idx] -= 48;
					if (bytes[idx] > 9) {
						bytes[idx] -= 7;
					}
					temp = (temp << 5) + bytes[idx];
				}

				int authId = (int) (temp & 0xFFFFL);
				int crc = (int) ((temp >> 16) & 0xFFFFFFFFL);
				long decode = decodeCode(customerId);
				if ((crc == (int) ((decode >> 16) & 0xFFFFFFFFL))
						&& (authId == (int) (decode & 0xFFFFL))) {
					crcValue = (decode >> 16);
					rc = true;
				}

				if ((cancelFlag == false) && (rc == true)) {
					long newLevel = 0;
					// Characters 12 and 13 give 10 bits, masked to 8 bits before being added to
					// authLevel.
					for (idx = bytes.length - 3; idx < bytes.length - 1; idx++) {
						bytes[idx] -= 48;
						if (bytes[idx] > 9) {
							bytes[idx] -= 7;
						}
						newLevel = (newLevel << 5) + bytes[idx];
					}
					availableLevel = authLevel + (int) (newLevel & 0xFFL);
					byte[] fileBytes = buildFileBytes(Long
							.toHexString(crcValue), "                ",
							Integer.toString(availableLevel));

					RawPpmCodec.writeBytes(ProductFrame.ppmHome
							+ System.getProperty("file.separator") + "lib"
							+ System.getProperty("file.separator")
							+ "ptrupg.jpeg", fileBytes);
					com.dalvivik.pma.util.JarResources.extractImagesFromJar();
					availableLevelField
							.setText(Integer.toString(availableLevel));
					rc = true;
				}
			}

		} catch (RuntimeException e) {
		}
		return rc;
	}

	// =============================================================

	long decodeCode(String inValue) {
		// Turns a 16-character hyphenated id from formatCode back into its 60-bit value, or 0 when
		// the check character does not match.
		String authCode = inValue;
		long temp = 0;
		byte temp2;
		int idx;

		// Drops the hyphens at positions 3, 8 and 13 to rebuild the 13 characters; input shorter
		// than 16 characters throws StringIndexOutOfBoundsException to the caller.
		byte[] bytes = (authCode.substring(0, 3) + authCode.substring(4, 8)
				+ authCode.substring(9, 13) + authCode.substring(14, 16))
				.toUpperCase().getBytes();
		// Reverses the W/X/Y/Z substitution on all 13 characters, the check character included,
		// before the sum is formed.
		for (idx = 0; idx < 12 + 1; idx++) {
			if (bytes[idx] == 87) {
				bytes[idx] = (byte) '0';
			} else {
				if (bytes[idx] == 88) {
					bytes[idx] = (byte) '1';
				} else {
					if (bytes[idx] == 89) {
						bytes[idx] = (byte) 'I';
					} else {
						if (bytes[idx] == 90) {
							bytes[idx] = (byte) 'O';
						}
					}
				}
			}
		}

		long seed = 0;
		for (idx = 0; idx < 12; idx++) {
			seed += bytes[idx];
		}
		temp2 = (byte) ((seed) % 32);

		bytes[12] -= 48;
		if (bytes[12] > 9) {
			bytes[12] -= 7;
		}

		if ((bytes[12] - temp2) == 0) {
			temp = 0;
			// Only the 12 data characters are folded in, 5 bits each; for example,
			// "WWW-WWWW-WWWW-XX" decodes to 1.
			for (idx = 0; idx < bytes.length - 1; idx++) {
				bytes[idx] -= 48;
				if (bytes[idx] > 9) {
					bytes[idx] -= 7;
				}
				temp = (temp << 5) + bytes[idx];
			}
		} else {
			temp = 0;
		}

		return temp;
	}

	// =============================================================

	private boolean matchesLocalHost(String inCode) {
		// Compares the CRC32 of this machine's host name with a hex string; it also leaves that
		// CRC in crcValue, which run() later writes back to the record.
		String hostName = "";
		boolean rc = false;

		// get the hostname
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (IOException ex) {
		}
		// generate a crc value
		crcValue = 0L;
		byte[] bytes = hostName.getBytes();

		CRC32 csum = new CRC32();
		csum.update(bytes);
		crcValue = csum.getValue();

		// The field is parsed as hex, so "1a2b" compares as 0x1a2b; a non-hex field throws
		// NumberFormatException.
		if (crcValue == Long.parseLong(inCode, 16)) {
			rc = true;
		}

		return rc;
	}

	// =============================================================

	public void run() {
		// Runs on its own thread: an optional software pass, then the print-server pass in
		// print-server mode, then it writes or clears the record and restores the buttons.
		running = true;
		String cdPath = null;
		int count = 0;
		Vector selected = new Vector();

		currentRow = 0;

		// The software pass depends only on this counter, so the print-server button triggers it
		// too when software is still needed.
		if (softwareNeededCount > 0) {
			Enumeration printers = tableModel.getPrinters().elements();

			// Each branch calls nextElement exactly once per row, so the enumeration stays aligned
			// with currentRow and the table rows.
			while (printers.hasMoreElements() && cancelRequested == false) {
				// A checked row is skipped; only its selection is moved.
				if (((Boolean) tableModel.getValueAt(currentRow, COL_CHECK))
						.booleanValue() == true) {
					PrinterTree entry = (PrinterTree) printers.nextElement();
					upgradeTable.setRowSelectionInterval(currentRow, currentRow);
					currentRow++;
				} else {
					PrinterTree entry = (PrinterTree) printers.nextElement();
					upgradeTable.setRowSelectionInterval(currentRow, currentRow);

					if (((String) tableModel.getValueAt(currentRow,
							COL_SOFTWARE)).equals(resources.getLabel("needed"))
							|| ((String) tableModel.getValueAt(currentRow,
									COL_SOFTWARE)).equals(resources
									.getLabel("buildUnknown"))) {
						// The program location is asked for once and reused for later rows; it is
						// reset to null when no program file is found, so the next row asks again.
						if (cdPath == null) {
							cdPath = UpdateFrame.chooseFile(this);
						}

						if (cdPath != null) {
							softwareLocator = new MessageFormatter();
							softwareLocator.setArgument(cdPath);
							String targetName = entry.getPrinterProperties()
									.getName();
							PrinterSession attachedGroup = printerDatabase
									.attachEventSession(targetName);
							if (attachedGroup != null) {
								// The build string reported by the printer's session selects the
								// program file.
								currentBuild = softwareLocator
										.format(attachedGroup, this);
								if (currentBuild != null) {
									String sourcePath = UpdateFrame
											.findProgramFile(cdPath,
													currentBuild);
									if (sourcePath != null) {
										// The pair holds the printer and a type-3 entry carrying
										// the program file path, which is the form passed to
										// UpdateFrame.setPrinters.
										PrinterTree[] tmpEntries = new PrinterTree[2];
										tmpEntries[0] = entry;
										tmpEntries[1] = new PrinterTree();
										tmpEntries[1].setType(3);
										tmpEntries[1].setText(sourcePath);
										selected.addElement(tmpEntries);
									} else {
										tableModel.setValueAt(resources
												.getLabel("buildUnknown"),
												currentRow, COL_SOFTWARE);
										tableModel.setValueAt("", currentRow,
												COL_STATUS);
										cdPath = null;
									}
								} else {
									tableModel.setValueAt(resources
											.getLabel("buildUnknown"),
											currentRow, COL_SOFTWARE);
									tableModel.setValueAt("", currentRow,
											COL_STATUS);
								}
							} else {
								tableModel.setValueAt(resources
										.getLabel("noConnect"), currentRow,
										COL_STATUS);
							}
						} else {
							JOptionPane
									.showMessageDialog(
											null,
											"The CD containing the printer software was not found."
													+ "\n\nThe software upgrade program will exit.",
											"CD Not Found",
											JOptionPane.ERROR_MESSAGE);
							// Without a location the pass stops, but printers already collected
							// are still updated below.
							break;
						}
					}
					currentRow++;
				}
			}
			if (selected.size() > 0) {
				JOptionPane
						.showMessageDialog(
								null,
								"The Upgrade Wizard is gathering information about your printer. "
										+ "\n\nThis may take a few moments to complete.\nPlease press the OK button to continue.",
								"Please Wait", JOptionPane.INFORMATION_MESSAGE);

				try {
					// Waits the parent's lease time, in seconds, before the update frame opens.
					Thread.sleep(parent.getLeaseTime() * 1000);
				} catch (InterruptedException ex) {
				}
				UpdateFrame update = new UpdateFrame(this);
				if (update.setPrinters(printerDatabase, selected) == true) {
					update.setVisible(true);
					setVisible(false);

					// The wizard stays hidden and this thread polls every 100 ms until the update
					// frame is no longer showing.
					while (update.isShowing()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
						}
					}

					setVisible(true);

					JOptionPane
							.showMessageDialog(
									null,
									"The Upgrade Wizard is about to check the software levels of your printers. "
											+ "\n\nThis may take a few moments to complete.\nPlease press the OK button to continue.",
									"Printer Status Needs Updating",
									JOptionPane.INFORMATION_MESSAGE);

					// -------------------------------------------------
					// refresh all printer statuses
					// -------------------------------------------------

					parent.setWait(true);

					// Status is refreshed for the IP address of every row, with a 30000 ms
					// timeout, before the rows are recounted.
					Vector ids = new Vector();

					Enumeration targets = tableModel.getPrinters().elements();
					while (targets.hasMoreElements()) {
						PrinterTree entry = (PrinterTree) targets.nextElement();
						ids.addElement(entry.getPrinterProperties()
								.getIpAddress());
					}
					ProductFrame.snmpPollerDaemon.updateStatus(ids, 30000L);

					parent.setWait(false);

					// Both counters are rebuilt from the refreshed compatibility levels, in the
					// same row order as the table.
					softwareNeededCount = 0;
					upgradeCount = 0;
					currentRow = 0;

					Enumeration refreshed = tableModel.getPrinters().elements();

					while (refreshed.hasMoreElements()) {
						PrinterTree entry = (PrinterTree) refreshed
								.nextElement();

						// Inactive printers and print servers keep their cells unchanged and add
						// to neither counter.
						if (printerDatabase.isActive(entry) == true
								&& isPrintServer(entry) == false) {
							if ((entry.getPrinterProperties()
									.getCompatibilityLevel0() < 3)
									&& (entry.getPrinterProperties()
											.getCompatibilityLevel1() >= 3)) {
								softwareNeededCount++;
							} else {
								if ((entry.getPrinterProperties()
										.getCompatibilityLevel1() < 3)
										&& (entry.getPrinterProperties()
												.getCompatibilityLevel0() >= 3)) {
									tableModel
											.setValueAt(
													resources
															.getLabel("notNeeded"),
													currentRow, COL_SOFTWARE);
									tableModel
											.setValueAt(
													resources
															.getLabel("readyUpgrade"),
													currentRow, COL_STATUS);

									upgradeCount++;
								} else {
									// A printer now at level 3 on both measures is marked checked
									// and done, so later passes skip it.
									if ((entry.getPrinterProperties()
											.getCompatibilityLevel1() >= 3)
											&& (entry.getPrinterProperties()
													.getCompatibilityLevel0() >= 3)) {
										tableModel.setValueAt(CHECKED,
												currentRow, COL_CHECK);
										tableModel.setValueAt(resources
												.getLabel("notNeeded"),
												currentRow, COL_SOFTWARE);
										tableModel.setValueAt(resources
												.getLabel("notNeeded"),
												currentRow, COL_HARDWARE);
										tableModel
												.setValueAt(
														resources
																.getLabel("upgradedone"),
														currentRow, COL_STATUS);
									} else {
										softwareNeededCount++;
										upgradeCount++;
									}
								}
							}
						}
						currentRow++;
					}
					// The hardware count shown is refreshed after the recount.
					authLevelField.setText(Integer.toString(upgradeCount));
				} else {
					update.dispose();
				}
			}
		}

		// The print-server pass upgrades each unchecked row whose hardware cell is not
		// "notNeeded".
		if (softwareMode == false) {
			currentRow = 0;
			Enumeration printers = tableModel.getPrinters().elements();

			while (printers.hasMoreElements()) {
				// When no upgrades remain authorized, the button is disabled and the pass stops
				// before the next row.
				if (availableLevel == 0) {
					printServerButton.setEnabled(false);
					break;
				}
				if (cancelRequested == true) {
					break;
				}
				if (((Boolean) tableModel.getValueAt(currentRow, COL_CHECK))
						.booleanValue() == false
						&& ((String) tableModel.getValueAt(currentRow,
								COL_HARDWARE)).equals(resources
								.getLabel("notNeeded")) == false) {
					PrinterTree entry = (PrinterTree) printers.nextElement();
					upgradeTable.setRowSelectionInterval(currentRow, currentRow);
					tableModel.setValueAt(resources.getLabel("connecting"),
							currentRow, COL_STATUS);

					String targetName = entry.getPrinterProperties().getName();
					PrinterSession attachedGroup = printerDatabase
							.attachEventSession(targetName);
					if (attachedGroup != null) {
						// The waiter must report completion before the session is used; otherwise
						// the row shows no connection.
						PrinterWaiter waiter = new PrinterWaiter(
								attachedGroup);
						if (waiter.waitForCompletion() == true) {
							if (isSupported(attachedGroup) == true) {
								// After sending the flash range, the compatibility status is
								// refreshed so that getCurrentVersion reflects the result.
								attachedGroup.sendFlashRange(3L, 0L);

								attachedGroup
										.hasStatusFresh("NICCOMP", true);
								int swLevel = attachedGroup.getPrinterInfo()
										.getCurrentVersion();
								attachedGroup.getPrinterInfo();

								// A version of at least 3 counts as success and uses up one
								// authorized upgrade; with availableLevel 2, two successes bring
								// it to 0 and the next row stops the pass.
								if (swLevel >= 3) {
									authLevelField.setText(Integer
											.toString(--upgradeCount));
									availableLevelField
											.setText(Integer
													.toString(--availableLevel));

									tableModel.setValueAt(CHECKED,
											currentRow, COL_CHECK);
									tableModel.setValueAt(resources
											.getLabel("notNeeded"), currentRow,
											COL_HARDWARE);
									tableModel
											.setValueAt(
													resources
															.getLabel("upgradedone"),
													currentRow, COL_STATUS);
								} else {
									tableModel
											.setValueAt(
													resources
															.getLabel("upgradefailed"),
													currentRow, COL_STATUS);
								}
								// The waiter is detached after a supported attempt and after a
								// refusal, but not when it never completed.
								waiter.detach();
							} else {
								tableModel.setValueAt(resources
										.getLabel("noSupport"), currentRow,
										COL_STATUS);

								waiter.detach();
							}
						} else {
							tableModel.setValueAt(resources
									.getLabel("noConnect"), currentRow,
									COL_STATUS);
						}
					} else {
						tableModel.setValueAt(
								resources.getLabel("noConnect"), currentRow,
								COL_STATUS);
					}
					currentRow++;
				} else {
					PrinterTree entry = (PrinterTree) printers.nextElement();
					upgradeTable.setRowSelectionInterval(currentRow, currentRow);
					currentRow++;
				}
			}
		}

		// currentRow has already moved past the last row handled, so it is stepped back, but not
		// below 0, to mark that row as ended.
		if (cancelRequested == true) {
			tableModel.setValueAt(resources.getLabel("upgradeEnd"),
					Math.max(--currentRow, 0), COL_STATUS);
			cancelRequested = false;
		}

		// all finished, update the ptrupg.jpeg file
		if (availableLevel > 0) {
			byte[] fileBytes = buildFileBytes(Long.toHexString(crcValue),
					"                ", Integer.toString(availableLevel));
			RawPpmCodec.writeBytes(ProductFrame.ppmHome
					+ System.getProperty("file.separator") + "lib"
					+ System.getProperty("file.separator") + "ptrupg.jpeg",
					fileBytes);
			com.dalvivik.pma.util.JarResources.extractImagesFromJar();
			if (softwareMode == false) {
				printServerButton.setBackground(Color.green.darker());
				printServerButton.setActionCommand("startPSUpgrade");
				printServerButton.setText(resources
						.getLabel("upgradePrintServer"));
			}
		} else {
			// Only the print-server pass clears the record when no authorizations remain, and then
			// it disables the button.
			if (softwareMode == false) {
				RawPpmCodec.clear(ProductFrame.ppmHome
						+ System.getProperty("file.separator") + "lib"
						+ System.getProperty("file.separator") + "ptrupg.jpeg");
				com.dalvivik.pma.util.JarResources.extractImagesFromJar();
				printServerButton.setBackground(buttonColor);
				printServerButton.setText(resources
						.getLabel("upgradePrintServer"));
				printServerButton.setEnabled(false);
			}
		}

		// The software button was disabled only when the print-server pass started, so it is
		// re-enabled only in that mode.
		if (softwareMode == false) {
			softwareButton.setEnabled(true);
		}
		softwareButton.setBackground(Color.green.darker());
		softwareButton
				.setActionCommand("startSoftwareUpgrade");
		softwareButton
				.setText(resources.getLabel("upgradeSoftware"));
		closeButton.setEnabled(true);

		// Cleared last, so a close during the button reset above still sets cancelRequested.
		running = false;
	}

	// =============================================================

	public boolean isSupported(PrinterSession session) {
		// True only when a fresh compatibility status is available and the session permits
		// sending; a refusal writes its own status into the row at currentRow.
		boolean result = false;

		if (session.hasStatusFresh("NICCOMP", true)) {
			boolean permitSend = session.canSend();

			if (permitSend == true) {
				result = true;
			} else {
				tableModel.setValueAt(resources.getLabel("security"),
						currentRow, COL_STATUS);
			}
		}
		return result;
	}

	// =============================================================

	// record layout: 8 chars host crc, 16 chars customer id, 5 chars level,
	// each right aligned and padded with '0' where shorter
	byte[] buildFileBytes(String crc, String xCount, String levels) {
		int idx = 0;
		int jdx = 0;
		// For example, crc "1a2b" and levels "3" give "00001a2b" and "00003" around the 16-byte
		// middle field.
		byte[] fileBytes = new byte[29];

		byte[] cbytes = crc.getBytes();
		for (idx = 0; idx < 8; idx++) {
			fileBytes[idx] = 48;
		}
		jdx = 7;
		// A CRC string longer than 8 characters would write before index 0 and throw.
		for (idx = cbytes.length - 1; idx >= 0; idx--) {
			fileBytes[jdx] = cbytes[idx];
			jdx--;
		}

		byte[] xbytes = xCount.getBytes();
		jdx = 0;
		// Exactly 16 bytes are copied without padding, so xCount must supply at least 16 bytes.
		for (idx = 8; idx < 24; idx++) {
			fileBytes[idx] = xbytes[jdx];
			jdx++;
		}

		byte[] lbytes = levels.getBytes();
		for (idx = 24; idx < 29; idx++) {
			fileBytes[idx] = 48;
		}
		jdx = 28;
		for (idx = lbytes.length - 1; idx >= 0; idx--) {
			fileBytes[jdx] = lbytes[idx];
			jdx--;
		}
		return fileBytes;
	}

	// =============================================================
	// user has asked to leave the update wizard
	// =============================================================

	public void requestClose() {
		// The window is disposed straight away; a running thread stops only at its next check of
		// the flag.
		if (running) {
			cancelRequested = true;
		}

		dispose();
	}

	// =============================================================

	class UpgradeTableModel extends DefaultTableModel {
		/**
		 * Header names come from the resource tokens, and their count is the column count.
		 */
		Vector headers = new Vector();

		/**
		 * Holds the PrinterTree for each row; the other vectors hold one value per row at the same
		 * index.
		 */
		Vector printers = new Vector();

		Vector statusValues = new Vector();

		Vector selectedValues = new Vector();

		Vector softwareValues = new Vector();

		Vector hardwareValues = new Vector();

		Vector printServerValues = new Vector();

		public UpgradeTableModel() {
			int idx = 0;

			// default headers
			String[] tokens = resources.getTokens("upgradeTableHeaders");

			for (idx = 0; idx < tokens.length; idx++) {
				headers.addElement(tokens[idx]);
			}

		}

		public int getPrinterCount() {
			return printers.size();
		}

		public Vector getPrinters() {
			return printers;
		}

		/**
		 * Returns the live vectors, so loadPrinterRows appends into the model directly; an unknown
		 * column gets a fresh empty vector.
		 */
		public Vector getColumnData(int col) {
			Vector rc = new Vector();

			switch (col) {
			case COL_CHECK:
				rc = selectedValues;
				break;
			case COL_PRINTER:
				rc = printers;
				break;
			case COL_SOFTWARE:
				rc = softwareValues;
				break;
			case COL_HARDWARE:
				rc = hardwareValues;
				break;
			case COL_PRINT_SERVER:
				rc = printServerValues;
				break;
			case COL_STATUS:
				rc = statusValues;
				break;
			}
			return rc;
		}

		public Vector getHeaders() {
			return headers;
		}

		public int getColumnCount() {
			return headers.size();
		}

		public String getColumnName(int column) {
			return (String) headers.elementAt(column);
		}

		/**
		 * The class is taken from row 0, which makes the check column Boolean so that JTable shows
		 * a checkbox; it needs at least one row.
		 */
		public Class getColumnClass(int col) {
			return getValueAt(0, col).getClass();
		}

		public Object getValueAt(int row, int col) {
			switch (col) {
			case COL_CHECK:
				return (Boolean) selectedValues.elementAt(row);
			case COL_PRINTER:
				// The printer column shows the name from the printer's properties, while the
				// vector keeps the whole entry for run().
				return ((PrinterTree) printers.elementAt(row))
						.getPrinterProperties().getName();
			case COL_SOFTWARE:
				return (String) softwareValues.elementAt(row);
			case COL_HARDWARE:
				return (String) hardwareValues.elementAt(row);
			case COL_PRINT_SERVER:
				return (String) printServerValues.elementAt(row);
			case COL_STATUS:
				return (String) statusValues.elementAt(row);
			}
			return "";
		}

		/**
		 * A write to the printer column changes nothing but still fires a cell update.
		 */
		public void setValueAt(Object value, int row, int col) {
			int idx = 0;
			switch (col) {
			case COL_CHECK:
				selectedValues.setElementAt((Boolean) value, row);
				break;
			case COL_SOFTWARE:
				softwareValues.setElementAt((String) value, row);
				break;
			case COL_HARDWARE:
				hardwareValues.setElementAt((String) value, row);
				break;
			case COL_PRINT_SERVER:
				printServerValues.setElementAt((String) value, row);
				break;
			case COL_STATUS:
				setStatus((String) value, row);
				break;
			}
			// Notify Listeners
			this.fireTableCellUpdated(row, col);
		}

		void setStatus(String value, int row) {
			statusValues.setElementAt(value, row);
		}

		/**
		 * Only the check column can be edited, so the user can choose rows for both passes in
		 * run() to skip.
		 */
		public boolean isCellEditable(int row, int col) {
			boolean result = false;

			if (col == COL_CHECK) {
				result = true;
			}
			return result;
		}

		/**
		 * Also clears the headers, which leaves the model with zero columns until they are added
		 * again.
		 */
		void clearAll() {
			headers.clear();

			printers.clear();
			statusValues.clear();
			selectedValues.clear();
			softwareValues.clear();
			hardwareValues.clear();
			printServerValues.clear();
		}
	}
}
