/*
 * Main window that lists verification printers in a table, keeps their list and the report
 * settings in an XML properties file, and runs printer and report jobs in the background. open()
 * works out the report file name, loads the XML through load() and readDocument(), builds the
 * table and frame, then starts three things: the "loadall" job on the frame's own thread, a Timer
 * that refreshes the table, and the automatic-report scheduler. Menu and toolbar commands reach
 * the *_actionPerformed methods through OdvAction. Start, stop and exit change the job of the
 * single frame thread; every other command gets its own one-shot HaltActionThread. Automatic
 * reporting keeps a frequency, a target timestamp and a day or interval in a text file, and
 * autoReportTask rolls over each printer's DM file, starts report generation, then saves and
 * schedules the next target. Threads share the report file fields, the terminateAllActions flag
 * and the static isAutoReportRunning and isAutoReportGenerating flags.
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
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Listens to its own table model so data changes refresh the status line, is the Runnable body of
 * its single job thread, and serves as the OdvPrinterClient that printers call back for table
 * updates, printer lookup and external database access.
 */
public class OdvPrintersFrame extends JFrame implements TableModelListener, OdvPrinterClient, Runnable {

	// class data
	boolean closed = false;
	/**
	 * At most one data viewer is open; viewData replaces it, and autoReportTask closes it during a
	 * rollover and reopens it afterwards.
	 */
	public BarcodeVerificationFrame odvDataFrame = null;
	/**
	 * Shared report generator. Report actions reuse it when it is non-null and otherwise create a
	 * new one.
	 */
	public OdvReportGenerator rptgen = null;
	/**
	 * Created in open(); started only outside the EPC utility mode and only when open() on it
	 * succeeds. dispose() closes it.
	 */
	OdvExternalDatabase extDb = null;
	public static ResourceHandler resources = null;
	/**
	 * Static and taken from ProductFrame, so every instance looks printers up in the same
	 * database.
	 */
	static PrinterDataBase pdb = null;
	protected JMenuBar menuBar1;

	/**
	 * The owning product window; the exit job calls its closeOdv() once the printers are closed.
	 */
	ProductFrame parent;
	public OdvTableModel odvModel;
	/**
	 * Non-null while the frame's own job runs. run() sets it back to null as its last step, and
	 * waitThread() polls for that.
	 */
	private Thread thread = null;
	/**
	 * Current frame-thread job. The loops in run() check it between printers, so setting it to
	 * "stop" ends a running job after the current printer.
	 */
	private String threadJob = "stop";
	/**
	 * Set only by the exit job. HaltActionThread.checkTerminate() reads it so long action loops
	 * stop once shutdown starts.
	 */
	private boolean terminateAllActions = false;
	Timer timer = null;
	/**
	 * Set by printers through update() and requestTableUpdate(). TableUpdateTask clears it and
	 * repaints on its next tick.
	 */
	public boolean tableDataChanged = false;
	/**
	 * Time in milliseconds after which TableUpdateTask makes its next periodic refresh; every
	 * refresh moves it one second ahead.
	 */
	public long updateDate;
	JToolBar toolbar = null;
	JTable odvTable;
	JLabel statusLine = null;
	JScrollPane scrollpane;
	/**
	 * Product types 2, 4 and 7 set this in open().
	 */
	public boolean allowBarcodes = false;
	/**
	 * Product types 4, 5 and 7 set this in open(). It chooses .dm over .odv history files and the
	 * DM report naming.
	 */
	public boolean allowRfid = false;

	/**
	 * Report output type. In readDocument, 0 picks a .csv default name, 1 picks .xml and any other
	 * value picks .txt.
	 */
	public int reportTypeIndex = 0;
	/**
	 * Directory plus file name of the next report. Kept in step with reportFileDir and
	 * reportFileName and saved as output_file.
	 */
	public String reportCompletePath = "";
	public String reportFileDir = "";
	public String reportFileName = "";
	String reportPrevFileName = "";
	String reportPrevFilePath = "";
	/**
	 * Default name offered by the simple text report chooser; replaced by the name the user picks
	 * there.
	 */
	public String reportTxtFileName = "dmreport.txt";
	public boolean reportExcludeBarcodes = false;
	public boolean reportExcludeRfidTags = false;
	public boolean reportExcludeLabels = false;
	public boolean reportExcludePassed = false;
	public boolean reportExcludeFailed = false;
	// "Append Date to CSV Report Name"
	boolean reportAppendDate = false;
	/**
	 * Property names stored as property elements under properties in odv.pro. readDocument clears
	 * and refills it.
	 */
	public Vector reportProperties = new Vector();
	// Variables for automatically generated reports
	String hourValue;
	/**
	 * hourValue, minuteValue and timeAmPm are set by the auto-report dialog's OK button and turned
	 * into a 24-hour time by createTimeStamp.
	 */
	String minuteValue;
	String timeAmPm;
	/**
	 * One of Manual, Daily, Weekly, Monthly, Hourly or Minutes. It is read from the first line of
	 * odvAutoReport.txt or set by the dialog.
	 */
	String reportFrequency;
	/**
	 * Weekday name used only for Weekly schedules. It is stored as the third settings line in
	 * place of dateValue.
	 */
	String dayValue;
	/**
	 * Next automatic report time. When it is non-null, getTargetTime, updateReportName and the
	 * task's rescheduling read its string form.
	 */
	Timestamp targetTime = null;
	/**
	 * True only when the auto-report dialog was closed with OK. Cancel and the window close button
	 * clear it.
	 */
	boolean okButtonClicked = false;
	ScheduledExecutorService scheduler;
	/**
	 * Day of month for Monthly, or the interval in hours or minutes for Hourly and Minutes, kept
	 * as a decimal string.
	 */
	String dateValue;
	/**
	 * Static, so it holds across instances. True while a non-Manual schedule is active; it changes
	 * history file naming and the report pop-ups.
	 */
	static boolean isAutoReportRunning = false;
	/**
	 * Set just before autoReportTask starts genAllReports, so printers still collecting pass that
	 * action's state check. Cleared once the report is written.
	 */
	static boolean isAutoReportGenerating = false;
	String previousDMFile;

	/**
	 * rootElement and doc hold the current JDOM tree. load(), createDocument() and several helpers
	 * that re-read odv.pro replace them.
	 */
	private Element rootElement;
	private Document doc;

	/**
	 * Model column indexes. The custom column model in open() gives widths in this order, and
	 * RUN_COL is read as a Boolean when printer states are restored.
	 */
	public static final int NAME_COL = 0;
	public static final int RUN_COL = 1;
	public static final int STATUS_COL = 2;
	public static final int PASSED_COL = 3;
	public static final int FAILED_COL = 4;
	public static final int HISTFILE_COL = 5;
	TableColumnModel odvColumnModel = null;
	/**
	 * Set to this in open(); used as the parent of dialogs and of the report generator.
	 */
	protected OdvPrintersFrame frame = null;
	/**
	 * Error log opened lazily by the first writeError call; dispose() closes it.
	 */
	static FileOutputStream errLog = null;
	/**
	 * Makes the external-database notice appear only once per run.
	 */
	static boolean initialExtDbError = true;
	/**
	 * Error categories for writeError. Only EXTERNAL_DB adds the one-time external database
	 * notice.
	 */
	public static final int MISC_ERRORS = 0;
	public static final int EXTERNAL_DB = 1;
	/**
	 * Static switch toggled by the enableLog and disableLog menu actions. While false, writeError
	 * does nothing.
	 */
	private static boolean enableLogging = true;

	/**
	 * Leaves parent, pdb and resources as they are; only the other constructor loads the resource
	 * bundle that open() needs.
	 */
	public OdvPrintersFrame() {
	}

	public OdvPrintersFrame(ProductFrame parent) {
		this.parent = parent;
		pdb = ProductFrame.getPdb();
		// A failure to load the resource bundle is only printed, and construction goes on. The
		// window itself is built later by open().
		try {
			resources = new ResourceHandler('e', "com.dalvivik.pma.resources.BarcodeVfy");

		} catch (Exception e) {
			String msg = "Exception in constructor OdvPrintersFrame(),\n\n" + e.toString();
			System.out.println(msg);
		}
	}

	/**
	 * Synchronized and static because printer, action and scheduler threads all log through it.
	 * The first call opens autoid_<MM_dd_yy-HH_mm>.err in the working directory and posts the
	 * allErrors notice. Each entry is one line that starts with an MM-dd-yyyy HH:mm:ss stamp. If
	 * the file cannot be opened, errLog stays null, so the next call posts the notice and tries
	 * again.
	 */
	public static synchronized void writeError(String message, int type) {
		if (enableLogging) {

			if (errLog == null) {
				ProductFrame.appendErrorMessage(resources.getMessage("allErrors") + '\n');
				try {
					String date = new SimpleDateFormat("MM_dd_yy-HH_mm").format(new Date());
					String filename = "autoid_" + date + ".err";
					errLog = new FileOutputStream(filename);
				} catch (FileNotFoundException fnfe) {
					System.out.println("Cannot open Auto-ID DM error log: " + fnfe);
				}
			}
			if ((type == EXTERNAL_DB) && initialExtDbError) {
				ProductFrame.appendErrorMessage(resources.getMessage("extDbError") + '\n');
				initialExtDbError = false;
			}
			// Without a log stream the message is dropped, after the notices above have been
			// posted.
			if (errLog == null) {
				return;
			}
			try {
				String date = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss").format(new Date());
				errLog.write(new String(date + " " + message + '\n').getBytes());
			} catch (IOException ioe) {
				System.out.println("Cannot write Auto-ID DM error log: " + ioe);
			}
		}
	}

	public boolean isEpcDataUtility() {
		// Product type 5 selects the EPC utility mode, which changes the title, menus, report
		// names and several action rules.
		return ((ProductFrame.getProductType() == 5) ? true : false);
	}

	/**
	 * Must run once after construction. It sets up naming, loads odv.pro, builds the UI and then
	 * starts the background work in this order.
	 */
	public void open() {

		frame = this;
		// Puts the first periodic table refresh at least one second after opening.
		updateDate = new java.util.Date().getTime() + 1000;

		extDb = new OdvExternalDatabase(this);
		// createDefaultColumnsFromModel calls addColumn once per model column in model order. The
		// counter gives widths by position and drops any column past HISTFILE_COL. The counter
		// never resets, so only the first six addColumn calls ever add columns.
		odvColumnModel = new DefaultTableColumnModel() {
			int column = 0;

			@Override
			public void addColumn(TableColumn tc) {
				switch (column) {

					case NAME_COL:
						tc.setPreferredWidth(120);
						super.addColumn(tc);
						break;

					case RUN_COL:
						tc.setPreferredWidth(30);
						super.addColumn(tc);
						break;

					case STATUS_COL:
						tc.setPreferredWidth(140);
						super.addColumn(tc);
						break;

					case PASSED_COL:
						tc.setPreferredWidth(50);
						super.addColumn(tc);
						break;

					case FAILED_COL:
						tc.setPreferredWidth(50);
						super.addColumn(tc);
						break;

					case HISTFILE_COL:
						tc.setPreferredWidth(280);
						super.addColumn(tc);
						break;

					default:
						break;

				}
				column++;
			}
		};

		// The product type decides the mode: barcode-only for type 2, RFID DM mode for types 4 and
		// 7, and the EPC utility for type 5.
		if ((ProductFrame.getProductType() == 2) ||
				(ProductFrame.getProductType() == 4) ||
				(ProductFrame.getProductType() == 7)) {
			allowBarcodes = true;
		}
		if ((ProductFrame.getProductType() == 7) ||
				(ProductFrame.getProductType() == 4) ||
				(ProductFrame.getProductType() == 5)) {
			allowRfid = true;
		}
		odvModel = new OdvTableModel(this);
		if (allowRfid) {
			// The EPC utility always writes epcdu_report.csv in the application home. Its default
			// report properties are loaded first so that a fresh odv.pro saves them.
			if (isEpcDataUtility()) {
				initializeReportProps();
				setTitle(resources.getTitle("epcdUtil"));
				this.reportFileName = "epcdu_report.csv";
				this.reportFileDir = ProductFrame.ppmHome + File.separator;
				this.reportCompletePath = this.reportFileDir + this.reportFileName;
			} else {
				// Reads the auto report settings to determine whether automatic reporting is active
				StringBuilder strBuilder = loadAutoReportSettings();
				// Reads the append_date flag from odv.pro. As a side effect this replaces doc and
				// rootElement with the parsed file.
				reportAppendDate = readDateReportSettings();
				String[] tempArr = null;

				// Splits the stored auto report settings into lines
				String[] reportSettings = strBuilder.toString().split("\n");
				// If settings exist and the mode is not Manual, automatic reporting is active
				// and the stored target time is restored.
				if ((reportSettings != null) && !strBuilder.toString().equals("") && !reportSettings[0].equals("Manual")) {
					// A non-Manual first line marks automatic reporting as active. The second line
					// must be in Timestamp form; a missing or malformed line throws, is printed,
					// and leaves targetTime unset.
					isAutoReportRunning = true;
					try {
						if (reportSettings[1] != null) {
							targetTime = Timestamp.valueOf(reportSettings[1]);
							// The date part yyyy-mm-dd, split on dashes into year, month and day
							// strings.
							tempArr = getTargetTime().split("-");
						}
					} catch (Exception e) {
						System.out.println(e);
					}
				}
				setTitle(resources.getTitle("dataValEPC"));
				// The stored output_filename, possibly with extension and date stamp, or
				// "dmreport" when none can be read.
				String dmReportName = getCSVFileName(); // fetches new FileName
				// Strips an appended date stamp from the report name
				if (dmReportName.equals("dmreport")) {
					this.reportFileName = dmReportName;
				} else {
					// For example, a name of the form dmreport_ followed by 8 digits, a dash and 6
					// digits, then .csv, comes back as plain dmreport.
					this.reportFileName = stripFileName(dmReportName);
				}
				// Appends a date stamp to the file name
				DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
				Date date = new Date();
				String dateName = "_" + dateFormat.format(date);
				// While a schedule is active, the suffix is the target date as _yyyymmdd.
				// Otherwise it is the current time as _yyyyMMdd-HHmmss.
				if (reportAppendDate) {
					if (isAutoReportRunning && (tempArr != null)) {
						this.reportFileName = this.reportFileName + "_" + tempArr[0] + tempArr[1] + tempArr[2];
					} else {
						this.reportFileName = this.reportFileName + dateName;
					}
				}
				// Undotted base kept so that a counter can go between the stamp and .csv.
				String tempFileName = this.reportFileName;
				this.reportFileName = this.reportFileName + ".csv";
				this.reportFileDir = ProductFrame.ppmHome + File.separator;

				// Checks whether the report file name already exists
				File tempFile = new File(this.reportCompletePath);
				// Adds _1, _2, and so on to the stamped base until the probed candidate does not
				// exist.
				if (tempFile.exists() && reportAppendDate) {
					System.out.println("FILE EXISTS!");
					boolean isValidFileName = false;
					int count = 1;

					while (!isValidFileName) {
						String extraStr = "_" + String.valueOf(count);
						this.reportFileName = tempFileName + extraStr + ".csv";
						tempFile = new File(this.reportFileName);
						if (!tempFile.exists()) {
							System.out.println("VALID FILE NAME!");
							isValidFileName = true;
						}
						count++;
					}
				}
				// Only the RFID DM branch reaches here. It joins the application home with the
				// final name.
				this.reportCompletePath = this.reportFileDir + this.reportFileName;
			}
		} else {
			setTitle(resources.getResourceString("odvPrintersTitle"));
			this.reportFileName = "odvreport.csv";
			this.reportFileDir = ProductFrame.ppmHome + File.separator;
			this.reportCompletePath = this.reportFileDir + this.reportFileName;
		}
		// Placeholder tree so doc is never null before load(). load() replaces it with the parsed
		// file, or with a fresh tree built by save() when reading fails.
		this.rootElement = new Element("StatMonProps");
		this.doc = new Document(rootElement);
		this.rootElement = this.doc.getRootElement();
		load();
		if (!isEpcDataUtility() && extDb.open()) {
			extDb.start();
		}
		// The table is built after load() so the rows exist when the column model receives its
		// columns. buildFrame wraps this table in the scroll pane, and pack() must run before
		// setGeometry reads the table width.
		odvTable = new JTable(odvModel, odvColumnModel);
		buildOdvTable();
		buildFrame();
		pack();
		setGeometry();
		addWindowListener(new OdvPrintersFrame_this_windowAdapter(this));
		// The close button does nothing by itself; closing is left to the registered window
		// adapter.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		updateStatusLine();
		// Application icon
		ImageIcon img = new ImageIcon(getClass().getResource("/com/dalvivik/pma/images/autoIDIcon.gif"));
		setIconImage(img.getImage());
		setVisible(true);
		// Loads every printer's history and then starts those marked to run, on the frame's own
		// thread.
		startThread("loadall");
		timer = new Timer();
		// First refresh after 500 ms, then every 2 seconds on the Timer's thread.
		timer.schedule(new TableUpdateTask(), 500, 2000);
		// Must follow table creation because startScheduler selects all rows.
		startScheduler(); // *** Starts Automatic Generation ***
	}

	/**
	 * The base is the text before the first dot. If the last underscore comes after position 0 and
	 * the text between it and the end of the base matches 8 digits, a dash and 6 digits, the name
	 * is cut at that underscore. A name like dmreport_1.csv keeps its suffix and returns
	 * dmreport_1. The last underscore must come before the first dot, or the substring call
	 * throws.
	 */
	String stripFileName(String fileName) {
		String[] arrStr = fileName.split("\\.");
		String stripName = arrStr[0]; // name without extension
		int indexOf;

		// If date is appended, strip string up until date timestamp
		if ((indexOf = fileName.lastIndexOf(("_"))) > 0) {
			String tempName = fileName.substring(indexOf + 1, arrStr[0].length());
			if (tempName.matches("\\d{4}\\d{2}\\d{2}-\\d{2}\\d{2}\\d{2}")) {
				stripName = fileName.substring(0, indexOf);
			}
		}
		return stripName;
	}

	// Read saved append date flag from XML document in ppm application
	boolean readDateReportSettings() {
		// Returns false at once when odv.pro does not exist. A parse error is printed and the flag
		// is read from whatever doc already holds, which requires a report element with an
		// append_date attribute.
		boolean isDateAppend = false;
		try {
			File file = new File(getFilename());
			if (!file.exists())
				return false;
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
			this.doc = builder.build(file);
		} catch (JDOMException | IOException e) {
			System.out.println(e);
		}
		if (this.doc != null) {
			rootElement = doc.getRootElement();
			if (rootElement != null) {
				Element rptElement = rootElement.getChild("report");
				String appendValue = rptElement.getAttributeValue("append_date");
				if (appendValue.equals("true")) {
					isDateAppend = true;
				}
			}
		}
		return isDateAppend;
	}

	/**
	 * Appends every name Barcode.getPropertyNames(false) returns, without clearing first.
	 * readDocument later replaces the list with the saved one.
	 */
	private void initializeReportProps() {
		String[] propertyNames = Barcode.getPropertyNames(false);
		for (int i = 0; i < propertyNames.length; i++) {
			String propertyName = propertyNames[i];
			this.reportProperties.addElement(propertyName);
		}
	}

	/**
	 * The width is the smaller of the table width and 70% of the screen; the height is half the
	 * screen, and the frame is centred. With the six preferred widths summing to 670 on a
	 * 1920x1080 screen, the frame is 670x540 at (625, 270).
	 */
	void setGeometry() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		/*
		 * Adjust width of frame to fit table but not beyond 70% of the screen
		 */
		int tableWidth = odvTable.getWidth();
		int screenWidth = screenSize.width * 7 / 10;
		int width = screenWidth > tableWidth ? tableWidth : screenWidth;
		setSize(width, screenSize.height * 1 / 2);
		Dimension frameSize = getSize();
		setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	}

	/**
	 * Registers one OdvAction per key with the resource handler before the menus and toolbar are
	 * created, so the resource-defined items bind to these actions by name.
	 */
	void buildFrame() {
		String[] actionKeys = {
				"odvStartAll", "odvStopAll", "addOdvPtrs", "rmOdvPtrs",
				"odvData", "odvRptSel", "odvRptAll", "odvCreateRpt", "odvCreateRptSel", "histFileProps",
				"epcSimpleRpt", "enableLog", "disableLog", "autoGenReport", "dmFileSave"
		};

		for (int i = 0; i < actionKeys.length; i++) {
			AbstractAction action = new OdvAction(this, actionKeys[i]);
			resources.putCommand(action.getValue("Name"), action);
		}

		if (isEpcDataUtility()) {
			// The EPC utility gets its own menu bar, and its odvRptSel item is relabelled.
			this.menuBar1 = resources.createMenubar("epcduMenubar"); // get a fresh copy of the menubar
			ResourceHandler.getMenuItem(this.menuBar1, "odvRptSel").setText(resources.getLabel("epcduRptSel"));

		} else {

			this.menuBar1 = resources.createMenubar("odvMenubar"); // get a fresh copy of the menubar
		}

		setJMenuBar(this.menuBar1);

		if (isEpcDataUtility()) {
			this.toolbar = resources.createToolbar("epcduPrinterToolbarDef");
		} else {
			this.toolbar = resources.createToolbar("odvPrinterToolbarDef");
		}
		// In RFID modes the toolbar keeps the same actions but shows EPC-specific tooltips.
		if (allowRfid) {
			resources.setButtonToolTip(this.toolbar, "odvData", resources.getTooltip("dvEPCData"));
			resources.setButtonToolTip(this.toolbar, "odvRptAll", resources.getTooltip("dvEPCRptAll"));
			resources.setButtonToolTip(this.toolbar, "odvCreateRpt", resources.getTooltip("dvEPCCreateRpt"));
			resources.setButtonToolTip(this.toolbar, "odvCreateRptSel", resources.getTooltip("dvEPCCreateRptSel"));
			if (isEpcDataUtility())
				resources.setButtonToolTip(this.toolbar, "odvRptSel", resources.getTooltip("epcduRptSel"));
		}
		getContentPane().add(this.toolbar, BorderLayout.NORTH);

		scrollpane = new JScrollPane(odvTable);
		getContentPane().add(scrollpane, BorderLayout.CENTER);

		Box bottomBox = Box.createHorizontalBox();
		getContentPane().add(bottomBox, BorderLayout.SOUTH);

		// Starts with "."; updateStatusLine later clears it on every table model change.
		statusLine = new JLabel(".");
		bottomBox.add(statusLine);
	}

	/**
	 * The details listener turns row selection off, and the lines after it turn it back on with
	 * multiple-interval selection. AUTO_RESIZE_OFF keeps the preferred widths, so the table is as
	 * wide as their sum.
	 */
	void buildOdvTable() {
		addMouseListenerToHeaderInTable(odvTable);
		addDetailsSelectionListener(odvTable);
		odvModel.addTableModelListener(this);
		odvTable.setCellSelectionEnabled(false);
		odvTable.setColumnSelectionAllowed(false);
		odvTable.setRowSelectionAllowed(true);
		odvTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		odvTable.createDefaultColumnsFromModel();
		odvTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}

	/**
	 * Works out the model column of a double-clicked header but then takes no action.
	 */
	void addMouseListenerToHeaderInTable(JTable table) {
		final JTable tableView = table;
		tableView.setColumnSelectionAllowed(false);
		MouseAdapter listMouseListener = new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = tableView.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = tableView.convertColumnIndexToModel(viewColumn);
				if (e.getClickCount() == 2 && column != -1) {
				}
			}
		};
		JTableHeader th = tableView.getTableHeader();
		th.addMouseListener(listMouseListener);
	}

	/**
	 * The row comes from the click height divided by the row height, so all rows are taken to be
	 * the same height. Clicks below the last row are ignored. A double-click opens the data viewer
	 * for the first selected row, which the first click of the double-click has selected.
	 */
	void addDetailsSelectionListener(JTable table) {
		final JTable tableView = table;
		tableView.setRowSelectionAllowed(false);

		MouseAdapter listMouseListener = new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				int row = e.getY() / tableView.getRowHeight();
				if ((row >= tableView.getRowCount()) || (row < 0))
				{
					return;
				} else if (e.getClickCount() == 2)
				{
					OdvPrintersFrame.this.odvData_actionPerformed();
				}
			}
		};
		tableView.addMouseListener(listMouseListener);
	}

	/**
	 * Builds a fresh OdvProps tree from the current state: one printer element per model row, one
	 * report element with paths, type and flags, and one properties list. save() calls this right
	 * before writing, so odv.pro always mirrors the fields.
	 */
	void createDocument() {
		ProductPreferences prefs = ProductFrame.getPreferences();
		Attribute attribute;

		this.rootElement = new Element("OdvProps");
		this.doc = new Document(rootElement);
		this.rootElement = this.doc.getRootElement();

		for (int i = 0; i < odvModel.printers.size(); i++) {
			OdvPrinter printer = (OdvPrinter) odvModel.printers.elementAt(i);
			Element ptrElement = new Element("printer");
			this.rootElement.addContent(ptrElement);

			attribute = new Attribute("name", printer.getName());
			ptrElement.setAttribute(attribute);

			attribute = new Attribute("run", printer.getStartable().toString());
			ptrElement.setAttribute(attribute);

			attribute = new Attribute("historyfile", printer.getOdvFilename());
			ptrElement.setAttribute(attribute);
		}

		Element rptElement = new Element("report");
		rootElement.addContent(rptElement);
		rptElement.setAttribute(new Attribute("output_file", this.reportCompletePath));
		rptElement.setAttribute(new Attribute("output_filedir", this.reportFileDir));
		rptElement.setAttribute(new Attribute("output_filename", this.reportFileName));
		addIntAttribute(rptElement, "output_type", this.reportTypeIndex);
		// In the EPC utility mode, exclude_barcodes ends up true either way. The flag is forced on
		// before the second setAttribute, which replaces the first.
		if (ProductFrame.getProductType() == 5)
			addBooleanAttribute(rptElement, "exclude_barcodes", true);
		if (isEpcDataUtility())
			this.reportExcludeBarcodes = true;
		addBooleanAttribute(rptElement, "exclude_barcodes", this.reportExcludeBarcodes);
		addBooleanAttribute(rptElement, "exclude_rfid", this.reportExcludeRfidTags);
		addBooleanAttribute(rptElement, "exclude_labels", this.reportExcludeLabels);
		addBooleanAttribute(rptElement, "exclude_passed", this.reportExcludePassed);
		addBooleanAttribute(rptElement, "exclude_failed", this.reportExcludeFailed);
		// Writes the append date setting
		addBooleanAttribute(rptElement, "append_date", this.reportAppendDate);

		Element propsElement = new Element("properties");
		rootElement.addContent(propsElement);
		for (int i = 0; i < this.reportProperties.size(); i++) {
			Element propElement = new Element("property");
			propsElement.addContent(propElement);
			propElement.setAttribute(new Attribute("name", (String) this.reportProperties.elementAt(i)));
		}

	}

	/**
	 * Rebuilds the printer rows and report fields from doc. A printer without a name attribute is
	 * skipped. Report settings that are missing keep their current values, and the property list
	 * is always replaced.
	 */
	void readDocument() {
		ProductPreferences prefs = ProductFrame.getPreferences();
		this.rootElement = this.doc.getRootElement();
		PrinterTree node;
		OdvPrinter printer;

		List children = this.rootElement.getChildren("printer");
		for (int i = 0; i < children.size(); i++) {
			Element element = (Element) children.get(i);
			Attribute attribute = element.getAttribute("name");
			if (attribute == null) {
				continue;
			}
			String name = attribute.getValue();

			attribute = element.getAttribute("historyfile");

			String historyfile;

			// The default history name is the printer name plus .dm in RFID modes and .odv
			// otherwise.
			if (allowRfid) {
				historyfile = name + ".dm"; // use barcode verification default filename
			} else {
				historyfile = name + ".odv"; // use barcode verification default filename
			}
			// With DM option 1 and no active schedule, the name is the printer name plus _yyyyMMdd
			// of today, with no extension. Otherwise a saved name is used unless it starts with
			// "{".
			if (prefs.odvDMoption == 1 && !isAutoReportRunning) {
				// Uses the current date in the file name
				DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				Date date = new Date();
				historyfile = name + "_" + dateFormat.format(date);
			} else {
				if (attribute != null) {
					String attributeValue = attribute.getValue();
					if (!attributeValue.startsWith("{")) {
						historyfile = attributeValue; // use previously saved filename
					}
				}
			}

			// The printer is looked up by name in the shared database. When odvModel.add returns
			// null, its run flag is not applied.
			node = pdb.findPrinterByName(pdb.getRoot(), name);
			printer = odvModel.add(node, historyfile);
			if (printer != null) {
				// The run attribute defaults to false, so printers saved without it are not
				// started by loadall.
				printer.startable = new Boolean(getBooleanAttribute(element, "run", false));
			}
		}
		Element element = rootElement.getChild("report");
		if (element != null) {
			this.reportTypeIndex = getIntAttribute(element, "output_type", 0);
			String name = "";
			// The default name depends on the output type and the mode. For example, type 1 in
			// RFID DM mode gives dmreport.xml. It is used only when the saved attribute is
			// missing.
			if (this.reportTypeIndex == 0) {
				if (allowRfid) {
					if (isEpcDataUtility())
						name = "epcdu_report.csv";
					else
						name = "dmreport.csv";
				} else {
					name = "odvreport.csv";
				}
			}

			else {
				if (this.reportTypeIndex == 1) {

					if (allowRfid) {
						if (isEpcDataUtility())
							name = "epcdu_report.xml";
						else
							name = "dmreport.xml";
					} else {
						name = "odvreport.xml";
					}
				} else {
					if (allowRfid) {
						if (isEpcDataUtility())
							name = "epcdu_report.txt";
						else
							name = "dmreport.txt";
					} else {
						name = "odvreport.txt";
					}

				}
			}
			this.reportCompletePath = getStringAttribute(element, "output_file", name);
			// Only a backslash counts as a separator here. A path like C:\r\.csv or C:\r\ becomes
			// C:\r\dmreport.csv.
			int lastIndex = this.reportCompletePath.lastIndexOf("\\");
			if (lastIndex > 0) {
				if (this.reportCompletePath.substring(lastIndex + 1).equals(".csv")
						|| this.reportCompletePath.substring(lastIndex + 1).equals("")) {
					String tempFilePath = this.reportCompletePath.substring(0, lastIndex + 1);
					tempFilePath = tempFilePath + "dmreport.csv";
					this.reportCompletePath = tempFilePath;
				}
			}
			this.reportFileDir = getStringAttribute(element, "output_filedir", ProductFrame.ppmHome + File.separator);
			this.reportFileName = getStringAttribute(element, "output_filename", name);
			// An empty or bare ".csv" file name falls back to dmreport.csv, as in the path check
			// above.
			if (this.reportFileName.equals(".csv") || this.reportFileName.equals("")) {
				this.reportFileName = "dmreport.csv";
			}
			this.reportExcludeBarcodes = getBooleanAttribute(element, "exclude_barcodes", false);
			this.reportExcludeRfidTags = getBooleanAttribute(element, "exclude_rfid", false);
			this.reportExcludeLabels = getBooleanAttribute(element, "exclude_labels", false);
			this.reportExcludePassed = getBooleanAttribute(element, "exclude_passed", false);
			this.reportExcludeFailed = getBooleanAttribute(element, "exclude_failed", false);
			this.reportAppendDate = getBooleanAttribute(element, "append_date", false); // Reads the append date setting
		}
		// Empty property names are skipped; a missing properties element leaves the list empty.
		this.reportProperties.removeAllElements();
		element = this.rootElement.getChild("properties");
		if (element != null) {
			children = element.getChildren("property");
			for (int i = 0; i < children.size(); i++) {
				String property = getStringAttribute((Element) children.get(i), "name", "");
				if (property.length() > 0) {
					this.reportProperties.addElement(property);
				}
			}
		}
	}

	void addBooleanAttribute(Element element, String name, boolean value) {
		element.setAttribute(new Attribute(name, new Boolean(value).toString()));
	}

	/**
	 * Writes nothing when the value equals the default, so a reader that passes the same default
	 * gets it back.
	 */
	void addBooleanAttribute(Element element, String name, boolean value, boolean dft) {
		if (value == dft) {
			return;
		}
		element.setAttribute(new Attribute(name, new Boolean(value).toString()));
	}

	/**
	 * Returns dft when the attribute is missing or cannot be converted.
	 */
	boolean getBooleanAttribute(Element element, String name, boolean dft) {
		boolean value = dft;
		Attribute attribute = element.getAttribute(name);
		if (attribute != null) {
			try {
				value = attribute.getBooleanValue();
			} catch (DataConversionException e) {
			}
		}
		return value;
	}

	String getStringAttribute(Element element, String name, String dft) {
		String value = dft;
		Attribute attribute = element.getAttribute(name);
		if (attribute != null) {
			value = attribute.getValue();
		}
		return value;
	}

	void addIntAttribute(Element element, String name, int value) {
		element.setAttribute(new Attribute(name, String.valueOf(value)));
	}

	/**
	 * Like the boolean variant, it leaves the attribute out when the value equals the default.
	 */
	void addIntAttribute(Element element, String name, int value, int dft) {
		if (value == dft) {
			return;
		}
		element.setAttribute(new Attribute(name, String.valueOf(value)));
	}

	/**
	 * Returns dft when the attribute is missing or not an integer.
	 */
	int getIntAttribute(Element element, String name, int dft) {
		int value = dft;
		Attribute attribute = element.getAttribute(name);
		if (attribute != null) {
			try {
				value = attribute.getIntValue();
			} catch (DataConversionException e) {
			}
		}
		return value;
	}

	/**
	 * On any read or parse failure, such as a missing file on first run, save() writes a document
	 * built from the current fields and leaves doc set to it, and readDocument then reads that
	 * back. If saving fails too, the error is logged and readDocument reads the placeholder tree,
	 * which has no printers.
	 */
	public void load() {
		File file = null;

		try {
			file = new File(getFilename());
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
			this.doc = builder.build(file);
		} catch (Exception e) {
			try {
				save();
			} catch (Exception e1) {
				String msg = "Error writing " + getFilename() + " file: " + e1;
				writeError(msg, MISC_ERRORS);
				System.out.println(msg);
			}
		}
		readDocument();
	}

	/**
	 * Prints the current tree as indented UTF-8 XML on standard output; errors are ignored.
	 */
	void showDocument() {
		try {
			// output xml to screen
			XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");
			outputter.output(this.doc, System.out);
		} catch (java.io.IOException e) {
		}
	}

	/**
	 * Synchronized because the UI, action threads and the exit job all call it. The file is
	 * truncated when it is opened, before the document is rebuilt.
	 */
	public synchronized void save() throws IOException {
		FileOutputStream f = new FileOutputStream(getFilename());
		XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");
		createDocument();
		outputter.output(this.doc, f);
		f.close();
	}

	String getFilename() {
		// odv.pro lives in the application home, unlike odvAutoReport.txt, which is opened
		// relative to the working directory.
		return ProductFrame.ppmHome + System.getProperty("file.separator") + "odv.pro";
	}

	public void tableChanged(TableModelEvent evt) {
		updateStatusLine();
	}

	public void updateStatusLine() {
		if (statusLine != null) {
			statusLine.setText("");
		}
	}

	public void update(int settingRecommendation, String error) {
		// Printer callback. It only raises the flag; the Timer task does the repaint.
		requestTableUpdate();
	}

	/**
	 * Save errors are ignored here.
	 */
	public void updateSettings() {
		try {
			save();
		} catch (IOException e) {
		}
	}

	public void requestTableUpdate() {
		tableDataChanged = true;
	}

	public void updateTable() {
		// Fires an update for every row. With no rows the range is 0 to -1.
		if ((odvTable != null) && (odvModel != null)) {
			odvModel.fireTableRowsUpdated(0, odvTable.getRowCount() - 1);
		}
	}

	static String getLabel(String id) {
		return resources.getLabel(id);
	}

	// class actions

	// this_windowClosing
	public void this_windowClosing() {
		// The response starts as an answer other than YES_OPTION, but it is consulted only when a
		// warning was shown.
		int response = 1;
		boolean warning = false;
		// A printer that is loading, generating a report or collecting triggers a confirmation.
		// Only Yes, or no warning at all, goes on to dispose().
		for (int i = 0; i < odvModel.getRowCount(); i++) {
			OdvPrinter odvPtr = odvModel.get(i);
			if (odvPtr.getState().equals("loading") || odvPtr.getState().equals("genReport")
					|| odvPtr.getState().equals("collecting")) {
				warning = true;
			}
		}
		if (warning) {
			response = JOptionPane.showConfirmDialog(frame, resources.getMessage("optsActive"),
					resources.getTitle("inProgress"), JOptionPane.YES_NO_OPTION);
		}
		if (warning && response != JOptionPane.YES_OPTION) {
			return;
		}
		dispose();
	}

	// thread routines
	public void startThread(String job) {
		// Stops any running job first. A new thread starts only if the old one has finished, so a
		// job that outlives waitThread's limit causes the request to be dropped. The exit job
		// skips the stop and always starts, replacing the thread reference.
		stopThread(job);
		if ((thread == null) || job.equals("odvStopExit")) {
			thread = new Thread(this, job);
			threadJob = job;
			thread.start();
		}
	}

	/**
	 * Each action runs on its own thread, so actions are not serialized against each other or
	 * against the frame job.
	 */
	void startActionThread(String job) {
		HaltActionThread actionThread = new HaltActionThread(this, job);
		actionThread.start();
	}

	/**
	 * Asks the running job to stop and waits for it, except for the exit job, which must not wait
	 * on itself.
	 */
	void stopThread(String job) {
		if (thread == null) {
			return;
		}
		if (!job.equals("odvStopExit")) {
			threadJob = "stop";
			waitThread();
		}
	}

	void waitThread() {
		// Polls 300 times at 100 ms, so it waits at most about 30 seconds for run() to clear the
		// thread.
		for (int i = 0; i < 300; i++) {
			if (thread == null) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	void waitForClose() {
		// Waits up to 300 passes with a 1 s pause, about five minutes. Every pass saves each
		// printer the model does not yet report as closed.
		for (int i = 0; i < 300; i++) {
			boolean running = false;
			for (int j = 0; j < odvModel.getRowCount(); j++) {
				if (!odvModel.isClosed(j)) {
					running = true;
					OdvPrinter odvPtr = odvModel.get(j);
					odvPtr.save(); // try to save last event even if closed
				}
			}
			if (!running) {
				break;
			}
			PpmUtils.pause(1000);
		}
	}

	// Action routines
	public void odvStartAll_actionPerformed() {
		startThread("odvStartAll");
	}

	public void odvStopAll_actionPerformed() {
		startThread("odvStopAll");
	}

	void odvStopExit_actionPerformed() {
		startThread("odvStopExit");
	}

	public void odvData_actionPerformed() {
		startActionThread("viewData");
	}

	public void odvRptAll_actionPerformed() {
		startActionThread("reportParms");
	}

	public void odvRptCreate_actionPerformed() {
		startActionThread("genAllReports");
	}

	public void odvRptCreateSel_actionPerformed() {
		startActionThread("genSelReports");
	}

	public void simpleRpt_actionPerformed() {
		startActionThread("genSimpleReport");
	}

	public void odvRptSel_actionPerformed() {
		startActionThread("selReportParms");
	}

	public void addOdvPtrs_actionPerformed() {
		// Rows for the printers selected in the printer database are added at once on the calling
		// thread with no history file. The action thread then loads them and saves odv.pro.
		Vector newPtrs = pdb.getSelections(2);
		for (int i = 0; i < newPtrs.size(); i++) {
			odvModel.add((PrinterTree) newPtrs.elementAt(i), null);
		}
		startActionThread("addOdvPtrs");
	}

	public void rmOdvPtrs_actionPerformed() {
		startActionThread("removeOdvPtrs");
	}

	public void histFileProps_actionPerformed() {
		startActionThread("selDataCaptureFile");
	}

	/*
	 * Lets the user select a destination directory to move
	 * the DM files of the selected printers to.
	 */
	void dmFileSave_actionPerformed() {
		startActionThread("selectDMDirectory");
	}

	/*
	 * *******************************
	 * Sets up the scheduler for automatic reporting.
	 * Determines Date and Time for which Automatic Reporting will occur.
	 */
	public void startScheduler() {
		// Selects every row first, because automatic generation reports on all printers. Any
		// earlier scheduler is shut down before the settings are read again.
		odvTable.selectAll();
		if (scheduler != null) {
			scheduler.shutdownNow();
			scheduler = null;
		}
		StringBuilder sb = loadAutoReportSettings();

		if (sb == null)
			return;

		String[] reportSettings = sb.toString().split("\n");

		if ((reportSettings.length > 0) && (!reportSettings[0].equals(""))) {
			this.reportFrequency = reportSettings[0];
		}

		if (reportSettings.length > 1) {
			// The second line must be in Timestamp format, or valueOf throws here.
			this.targetTime = Timestamp.valueOf(reportSettings[1]);
		}

		if (reportSettings.length > 2) {
			if (reportFrequency.equals("Weekly")) {
				this.dayValue = reportSettings[2];
				dateValue = "";
			} else {
				this.dateValue = reportSettings[2];
				dayValue = "";
			}
		}

		// Manual or an empty file leaves nothing scheduled.
		if ((reportFrequency == null) || reportFrequency.equals("Manual")) {
			isAutoReportRunning = false;
			if (scheduler != null) {
				scheduler.shutdownNow();
			}
			return;
		}

		// A single-thread pool, so scheduled runs never overlap.
		scheduler = Executors.newScheduledThreadPool(1);

		long delayInSec = calculateDelayInSeconds(targetTime);

		System.out.println("delay in seconds = " + delayInSec);

		if (delayInSec < 0)
			delayInSec = 0;

		// A target already in the past runs the task at once.
		scheduler.schedule(autoReportTask, delayInSec, TimeUnit.SECONDS);
		isAutoReportRunning = true;

	}

	/*
	 * ********************************
	 * Task that rolls over the DM files, generates
	 * the reports and reschedules itself for the
	 * next target time.
	 * *************************************
	 */
	Runnable autoReportTask = new Runnable() {

		// The task runs on the scheduler thread. The try part rolls over every printer's DM file,
		// and the finally part always computes, saves and schedules the next run, even if the
		// rollover throws.
		@Override
		public void run() {
			ProductPreferences prefs = ProductFrame.getPreferences();
			try {
				long startTime = System.currentTimeMillis();
				Vector odvPtrs = new Vector(); /* Used to store list of OdvPrinter for report generation */
				for (int i = 0; i < odvModel.getRowCount(); i++) {
					odvPtrs.add(odvModel.get(i));
				}

				/* Creates a date stamp to be appended to file name */
				String dateFormatStr;

				// Hourly and Minutes runs can happen several times a day, so their new file names
				// carry the time as well as the date.
				if (reportFrequency.equals("Hourly") || reportFrequency.equals("Minutes")) {
					dateFormatStr = "yyyyMMdd-HH-mm-ss";
				} else {
					dateFormatStr = "yyyyMMdd";
				}

				DateFormat dateFormat = new SimpleDateFormat(dateFormatStr);
				Date date = new Date();
				String idStr = "_" + dateFormat.format(date);
				boolean isDetailsOpen = false;
				OdvPrinter savedPrinter = null;
				for (int j = 0; j < odvModel.getRowCount(); j++) {
					OdvPrinter tempPrinter = (OdvPrinter) odvPtrs.get(j);
					// The viewer is closed on the first pass only, because closeOdvDataFrame sets
					// odvDataFrame to null. Its printer is kept so the viewer can be reopened
					// later.
					if ((odvDataFrame != null)) {
						savedPrinter = odvDataFrame.odvPtr;
						isDetailsOpen = true;
						closeOdvDataFrame();
					}
					// The printer lock keeps other threads that hold the same lock away from the
					// database while files are closed, copied, renamed and reopened.
					synchronized (tempPrinter.PRINTER_LOCK) {
						/*
						 * Saves a copy of the previous DM file, then reopens
						 * the current DM file
						 */
						if (prefs.odvDMoption == 0) {
							// DM option 0 keeps the same file. It closes the file, copies it to
							// <name>_copy.dm in the working directory as the previous file, and
							// reopens both.
							tempPrinter.getBarcodeDatabase().close();
							String printerFileName = tempPrinter.getName() + "_copy.dm";

							File source = new File(tempPrinter.getOdvFilename());
							File dest = new File(printerFileName);

							copyFile(source, dest);
							tempPrinter.setPrevOdvFilename(printerFileName);

							tempPrinter.getBarcodeDatabase().open();
							tempPrinter.getBarcodeDatabase().openPrev();
						}
						else if (prefs.odvDMoption == 1 || prefs.odvDMoption == 2
								|| prefs.odvDMoption == 3) {
							// Options 1 to 3 start a new file. The old one becomes the previous
							// file, and the new name is built from the old base plus the date
							// stamp.
							String printerFileName = tempPrinter.getOdvFilename();
							/*
							 * Separates the directory path from the DM file name
							 */
							int pathIndex;
							String pathString = "";
							// Only a backslash is treated as the directory separator. For
							// C:\dm\P1_old.dm the path is C:\dm\ and the name is P1_old.dm.
							if ((pathIndex = printerFileName.lastIndexOf("\\")) > 0) {
								pathString = printerFileName.substring(0, pathIndex + 1);
								printerFileName = printerFileName.substring(pathIndex + 1, printerFileName.length());
							}
							int dmIndex;
							if ((dmIndex = printerFileName.indexOf(".dm")) > 0) {
								printerFileName = printerFileName.substring(0, dmIndex);
							}
							// Strips the previous date stamp from the file name
							int underScoreIndex;
							// Only the last underscore part is removed, so P1_old becomes P1.
							if ((underScoreIndex = printerFileName.lastIndexOf("_")) > 0) {
								printerFileName = printerFileName.substring(0, underScoreIndex);
							}

							// The current file is recorded as the previous one before its database
							// is closed and reopened through openPrev, so the report can still
							// read it.
							tempPrinter.setPrevOdvFilename(tempPrinter.getOdvFilename());
							tempPrinter.getBarcodeDatabase().close();
							tempPrinter.getBarcodeDatabase().openPrev();

							printerFileName = printerFileName + idStr;
							String tempFileName = printerFileName;
							printerFileName = printerFileName + ".dm";

							File checkFile = new File(pathString + printerFileName);
							// Check if current printerFileName exists and if so we need to find a valid filename to set for the printer
							if (checkFile.exists()) {
								// If the stamped name exists, _1, _2 and so on are tried until a
								// free name is found in the same directory.
								int counter = 1;
								while (checkFile.exists()) {
									printerFileName = tempFileName + "_" + String.valueOf(counter) + ".dm";
									checkFile = new File(pathString + printerFileName);
									counter++;
								}
							}

							tempPrinter.setOdvFilename(pathString + printerFileName);
							tempPrinter.getBarcodeDatabase().open();

							// Clear counters
							tempPrinter.extDbLabelsFailed = 0;
							// Counters for the external database restart with the new file.
							tempPrinter.extDbLabelsPassed = 0;
							tempPrinter.extDbBarcodeCount = 0;
							tempPrinter.extDbLabelCount = 0;
						}
					} // Synchronized
				} // For Loop

				// Reopen the data frame if it was open at the start of reporting
				if (isDetailsOpen) {
					// The viewer is reopened on the printer saved above, but not while the
					// external database is open, matching the viewData rule.
					if (!isExtDbOpen()) {
						odvDataFrame = new BarcodeVerificationFrame(frame, savedPrinter);
					}
					isDetailsOpen = false;
				}
				// Option 3 only rolls files over. The other options report on all rows through an
				// asynchronous genAllReports, so this task goes on while the report may still be
				// in progress.
				if (prefs.odvDMoption != 3) {
					odvTable.selectAll(); // select all printers
					// Lets printers that are still collecting pass genAllReports' state check.
					isAutoReportGenerating = true;
					startActionThread("genAllReports");
				}

				long endTime = System.currentTimeMillis();
			} finally { // set new report timestamp
				int daysToAdd = 0;
				// Daily adds one day, Weekly seven, and Monthly one month, applied below.
				if (reportFrequency.equals("Daily")) {
					daysToAdd = 1;
				} else if (reportFrequency.equals("Weekly")) {
					daysToAdd = 7;
				} else if (reportFrequency.equals("Monthly")) {
					daysToAdd = 1;
				}

				Calendar cal = Calendar.getInstance();
				// Calendar fixed-time schedules take today's date with the target's hour and
				// minute, read from characters 11-12 and 14-15 of its string, then move forward.
				// Hourly and Minutes add their interval to the current time instead; for example,
				// Hourly with "3" at 10:20:15 gives 13:20:15.
				if (!reportFrequency.equals("Hourly") && !reportFrequency.equals("Minutes")) {
					cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(targetTime.toString().substring(11, 13)));
					cal.set(Calendar.MINUTE, Integer.valueOf(targetTime.toString().substring(14, 16)));
					cal.set(Calendar.SECOND, 0);
				} else {
					if (reportFrequency.equals("Hourly")) {
						cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(dateValue));
					} else {
						cal.add(Calendar.MINUTE, Integer.parseInt(dateValue));
					}
				}
				cal.set(Calendar.MILLISECOND, 0);
				if (reportFrequency.equals("Monthly")) {
					cal.add(Calendar.MONTH, daysToAdd);
				} else {
					// Adding to DAY_OF_WEEK moves the date by that many days. For Hourly and
					// Minutes the amount is 0.
					cal.add(Calendar.DAY_OF_WEEK, daysToAdd);
				}

				targetTime = new Timestamp(cal.getTime().getTime());
				if (reportFrequency.equals("Weekly")) {
					// Saving the new target keeps the schedule across restarts.
					saveAutoReportSettings(reportFrequency, targetTime, dayValue);
				} else {
					saveAutoReportSettings(reportFrequency, targetTime, dateValue);
				}

				long delayInSec = calculateDelayInSeconds(targetTime);

				if (delayInSec < 0)
					delayInSec = 0;

				// Schedules this same Runnable again on the scheduler, which yields a repeating
				// chain of one-shot runs.
				scheduler.schedule(this, delayInSec, TimeUnit.SECONDS);
				isAutoReportRunning = true;

				// The dialog is modal and is shown from the scheduler thread after the next run
				// has been scheduled.
				if (!prefs.isDisablePopup) {
					String popUpMessage = "Next Target Date: " + targetTime;
					if (!reportFrequency.equals("Manual")) {
						JOptionPane.showMessageDialog(null, popUpMessage, "Alert: ODV Report Target",
								JOptionPane.INFORMATION_MESSAGE);
					}
				}

				// Under option 3 no report was started, so the report name moves forward to the
				// new target time here.
				if (prefs.odvDMoption == 3) { // Updates the report name with the new time stamp
					updateReportName();
				}
			}
		}
	};

	/**
	 * Needs a non-null targetTime. The name is the stripped base plus _, the target date as
	 * yyyymmdd, -, and the target time as hhmmss. The stamp is left out only when the option is
	 * not 3 and appending is off. In both cases _1, _2 and so on are added until no file of that
	 * name exists in reportFileDir.
	 */
	void updateReportName() { /* Updates report name with time stamp */
		ProductPreferences prefs = ProductFrame.getPreferences();
		int counter = 1;
		String[] temp = getTargetTime().split("-");
		String[] timeStr = targetTime.toString().split(" ")[1].split("\\.");
		String[] time = timeStr[0].split(":");

		String strip = stripFileName(this.reportFileName);
		String date = temp[0] + temp[1] + temp[2];
		String mTime = time[0] + time[1] + time[2];
		String fileName;

		if ((prefs.odvDMoption != 3) && !reportAppendDate) {
			fileName = strip + ".csv";
			File file = new File(this.reportFileDir + fileName);
			while (file.exists()) {
				fileName = strip + "_" + counter + ".csv";
				file = new File(this.reportFileDir + fileName);
				counter++;
			}
		} else {
			fileName = strip + "_" + date + "-" + mTime + ".csv";
			File file = new File(this.reportFileDir + fileName);
			while (file.exists()) { // Check if new fileName exists already return valid name
				fileName = strip + "_" + date + "-" + mTime + "_" + counter + ".csv";
				file = new File(this.reportFileDir + fileName);
				counter++;
			}
		}

		this.reportFileName = fileName;
		this.reportCompletePath = this.reportFileDir + this.reportFileName;
	}

	/**
	 * Reads odv.pro again into doc, then replaces reportFileName with the text before its first
	 * underscore, or before its first dot, plus _yyyymmdd-hhmmss from targetTime, and adds _n if
	 * needed. For example, dmreport_old.csv keeps only dmreport before the stamp.
	 */
	void appendDateToCSV(Timestamp target) {
		String[] tempArr = getTargetTime().split("-");
		String[] timeStr = targetTime.toString().split(" ")[1].split("\\.");
		String[] time = timeStr[0].split(":");
		String mTime = time[0] + time[1] + time[2];

		if (tempArr != null) {
			try {
				File file = new File(getFilename());
				SAXBuilder builder = new SAXBuilder();
				builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
				this.doc = builder.build(file);
			} catch (JDOMException | IOException e) {
				System.out.println(e);
			}
			String tempString = this.reportFileName; // temporary variable
			System.out.println("TempString: " + tempString);
			String[] arrStr; // array to hold split string values
			if (tempString.indexOf('_') >= 0) // check if underscore exists in string so that string is
			{
				arrStr = tempString.split("_"); // correctly split
			} else {
				arrStr = tempString.split("\\.");
			}
			// Creates and appends time/date stamps to report name and finds a name that does not exist yet
			this.reportFileName = arrStr[0] + "_" + tempArr[0] + tempArr[1] + tempArr[2] + "-" + mTime;
			String tempFileName = this.reportFileName;
			this.reportFileName = this.reportFileName + ".csv";
			File tempFile = new File(this.reportFileDir + this.reportFileName);
			int counter = 1;
			while (tempFile.exists()) {
				this.reportFileName = tempFileName + "_" + String.valueOf(counter) + ".csv";
				tempFile = new File(this.reportFileDir + this.reportFileName);
				counter++;
			}

			this.reportCompletePath = this.reportFileDir + this.reportFileName;
			rootElement = this.doc.getRootElement();
			Element rptElement = rootElement.getChild("report");
		}
	}

	/**
	 * Copies in 1 KB chunks. Any error is printed, and a partly written destination may remain.
	 */
	void copyFile(File source, File destination) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(source);
			os = new FileOutputStream(destination);

			byte[] buf = new byte[1024];
			int length;
			while ((length = is.read(buf)) > 0) {
				os.write(buf, 0, length);
			}

			is.close();
			os.close();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	Vector getChosenParameters()
	{
		// Returns the live Vector, so callers see later changes made by readDocument.
		return this.reportProperties;
	}

	/*
	 * Returns the name of the DM report as stored in the properties file
	 */
	String getCSVFileName() {
		// Returns "dmreport" when odv.pro is missing or unreadable, or when the report element or
		// its output_filename is missing, which the NullPointerException catch covers. As a side
		// effect, doc and rootElement are replaced by the parsed file.
		try {
			File file = new File(getFilename());
			if (!file.exists()) {
				return "dmreport";
			}
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
			this.doc = builder.build(file);
		} catch (JDOMException | IOException e) {
			return "dmreport";
		}
		try {
			rootElement = doc.getRootElement();
			Element rptElement = rootElement.getChild("report");
			String fileNameVal = rptElement.getAttribute("output_filename").getValue();

			// An empty stored name or a bare ".csv" counts as unset.
			if (fileNameVal.equals("") || fileNameVal.equals(".csv")) {
				fileNameVal = "dmreport";
			}
			return fileNameVal;
		} catch (NullPointerException npe) {
			return "dmreport";
		}
	}

	/*
	 * *******************************
	 * Shows the dialog for users to
	 * schedule reports and applies
	 * the chosen schedule.
	 * *******************************
	 */
	void autoGenReport_actionPerformed() {
		// displays report generation GUI
		buildAutoReportGUI();
		// configure report management to function as scheduled
		if (okButtonClicked) {
			// The dialog is modal, so this runs only after it closes. createTimeStamp saves the
			// new settings, the report name is restamped if a target exists, and startScheduler
			// reads the file again and schedules.
			createTimeStamp();
			if (targetTime != null) {
				updateReportName();
			}
			startScheduler();
		}
	}

	/*
	 * *********************************************
	 * Shows a dialog to set or remove the
	 * schedule for automatic reports.
	 * ******************************************************
	 */
	public void buildAutoReportGUI() {
		// Modal dialog; setVisible at the end blocks until OK, Cancel or the window close button
		// disposes it.
		JDialog jd = new JDialog(frame, "ODV Auto Report", true);

		jd.setLayout(new FlowLayout());

		JPanel radioPanel = new JPanel();
		JPanel timePanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		JPanel dayPanel = new JPanel();
		JPanel datePanel = new JPanel();

		radioPanel.setLayout(new GridLayout(4, 0));
		timePanel.setLayout(new FlowLayout());
		buttonPanel.setLayout(new GridLayout(1, 1));
		// The day radios are only for Weekly. The date panel holds one spinner that serves as day
		// of month, hour interval or minute interval, depending on the frequency.
		dayPanel.setLayout(new GridLayout(2, 4));
		datePanel.setLayout(new FlowLayout());

		JButton okButton = new JButton("OK");
		JButton cancelButton = new JButton("Cancel");

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		Border radioBorder = BorderFactory.createTitledBorder("Frequency");
		radioPanel.setBorder(radioBorder);

		Border timeBorder = BorderFactory.createTitledBorder("Time");
		timePanel.setBorder(timeBorder);

		Border dayBorder = BorderFactory.createTitledBorder("Day");
		dayPanel.setBorder(dayBorder);

		final Border dateBorder = BorderFactory.createTitledBorder("Date");
		datePanel.setBorder(dateBorder);

		ButtonGroup bGroup = new ButtonGroup();

		final JRadioButton jrbLegacy = new JRadioButton("Manual");
		final JRadioButton jrbDaily = new JRadioButton("Daily");
		final JRadioButton jrbWeekly = new JRadioButton("Weekly");
		final JRadioButton jrbMonthly = new JRadioButton("Monthly");
		final JRadioButton jrbHourly = new JRadioButton("Hourly");
		final JRadioButton jrbMinutes = new JRadioButton("Minutes");

		jrbLegacy.setSelected(true);

		jrbLegacy.setToolTipText("No automatic report generation, default selection.\n");
		jrbDaily.setToolTipText("Reports generated once a day at selected time.\n");
		jrbWeekly.setToolTipText("Reports generated once a week on selected day and time.\n");
		jrbMonthly.setToolTipText("Reports generated once a month at selected time.\n");
		jrbHourly.setToolTipText("Reports generated based on the seleted hour (1-23).\n");
		jrbMinutes.setToolTipText("Reports generated based on the selected minutes (1-59).\n");

		bGroup.add(jrbLegacy);
		bGroup.add(jrbDaily);
		bGroup.add(jrbWeekly);
		bGroup.add(jrbMonthly);
		bGroup.add(jrbHourly);
		bGroup.add(jrbMinutes);

		radioPanel.add(jrbLegacy);
		radioPanel.add(jrbDaily);
		radioPanel.add(jrbWeekly);
		radioPanel.add(jrbMonthly);
		radioPanel.add(jrbHourly);
		radioPanel.add(jrbMinutes);

		String[] AmPm = { "AM", "PM" };

		String[] hour = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };

		String[] minutes = { "00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55" };

		final JComboBox hourList = new JComboBox(hour);
		final JComboBox minuteList = new JComboBox(minutes);
		final JComboBox amPmList = new JComboBox(AmPm);

		timePanel.add(hourList);
		timePanel.add(minuteList);
		timePanel.add(amPmList);

		ButtonGroup dayGroup = new ButtonGroup();

		final JRadioButton jrbMonday = new JRadioButton("Mon");
		final JRadioButton jrbTuesday = new JRadioButton("Tue");
		final JRadioButton jrbWednesday = new JRadioButton("Wed");
		final JRadioButton jrbThursday = new JRadioButton("Thu");
		final JRadioButton jrbFriday = new JRadioButton("Fri");
		final JRadioButton jrbSaturday = new JRadioButton("Sat");
		final JRadioButton jrbSunday = new JRadioButton("Sun");

		jrbMonday.setSelected(true);
		jrbMonday.setEnabled(false);
		jrbTuesday.setEnabled(false);
		jrbWednesday.setEnabled(false);
		jrbThursday.setEnabled(false);
		jrbFriday.setEnabled(false);
		jrbSaturday.setEnabled(false);
		jrbSunday.setEnabled(false);

		dayGroup.add(jrbMonday);
		dayGroup.add(jrbTuesday);
		dayGroup.add(jrbWednesday);
		dayGroup.add(jrbThursday);
		dayGroup.add(jrbFriday);
		dayGroup.add(jrbSaturday);
		dayGroup.add(jrbSunday);

		dayPanel.add(jrbMonday);
		dayPanel.add(jrbTuesday);
		dayPanel.add(jrbWednesday);
		dayPanel.add(jrbThursday);
		dayPanel.add(jrbFriday);
		dayPanel.add(jrbSaturday);
		dayPanel.add(jrbSunday);

		dayPanel.setToolTipText("Only applies for Weekly Reports.\n");

		// Day-of-month range 1 to 31. Choosing Monthly again brings back this same model, so its
		// value survives switching to Hourly or Minutes and back.
		SpinnerModel model = new SpinnerNumberModel(1, 1, 31, 1);
		final JSpinner spinner = new JSpinner(model);
		spinner.setSize(30, 30);

		datePanel.add(spinner);

		ActionListener actionListener = new ActionListener() {

			// Each frequency enables only the inputs it uses. OK then reads values only from
			// enabled panels, so this enabling decides what is saved.
			@Override
			public void actionPerformed(ActionEvent e) {
				JRadioButton btn = (JRadioButton) e.getSource();
				if (btn == jrbWeekly) {
					enablePanel(dayPanel);
					enablePanel(timePanel);
					disablePanel(datePanel);
				} else if (btn == jrbLegacy) {
					disablePanel(dayPanel);
					disablePanel(datePanel);
					disablePanel(timePanel);
				} else if (btn == jrbMonthly) {
					spinner.setModel(model);
					datePanel.setBorder(dateBorder);
					enablePanel(datePanel);
					enablePanel(timePanel);
					disablePanel(dayPanel);
				} else if (btn == jrbDaily) {
					disablePanel(datePanel);
					disablePanel(dayPanel);
					enablePanel(timePanel);
				} else if (btn == jrbHourly) {
					disablePanel(dayPanel);
					disablePanel(timePanel);

					Border hourBorder = BorderFactory.createTitledBorder("Hour");
					// Hour intervals are limited to 1 to 23.
					SpinnerModel model = new SpinnerNumberModel(1, 1, 23, 1);

					spinner.setModel(model);
					datePanel.setBorder(hourBorder);
					enablePanel(datePanel);
				} else {
					disablePanel(dayPanel);
					disablePanel(timePanel);

					Border minutesBorder = BorderFactory.createTitledBorder("Minutes");
					// Minute intervals are limited to 5 to 59.
					SpinnerModel model = new SpinnerNumberModel(5, 5, 59, 1);

					spinner.setModel(model);
					datePanel.setBorder(minutesBorder);
					enablePanel(datePanel);
				}
				jd.revalidate();
			}
		};
		jrbLegacy.addActionListener(actionListener);
		jrbDaily.addActionListener(actionListener);
		jrbWeekly.addActionListener(actionListener);
		jrbMonthly.addActionListener(actionListener);
		jrbHourly.addActionListener(actionListener);
		jrbMinutes.addActionListener(actionListener);

		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The hour, minute and AM/PM values are always recorded, even when the time panel
				// is disabled. The day is taken only from an enabled day panel and the date only
				// from an enabled date panel; otherwise they are cleared to "".
				okButtonClicked = true;
				if (jrbLegacy.isSelected()) {
					reportFrequency = "Manual";
				} else if (jrbDaily.isSelected()) {
					reportFrequency = "Daily";
				} else if (jrbWeekly.isSelected()) {
					reportFrequency = "Weekly";
				} else if (jrbMonthly.isSelected()) {
					reportFrequency = "Monthly";
				} else if (jrbHourly.isSelected()) {
					reportFrequency = "Hourly";
				} else {
					reportFrequency = "Minutes";
				}

				hourValue = String.valueOf(hourList.getSelectedItem());
				minuteValue = String.valueOf(minuteList.getSelectedItem());
				timeAmPm = String.valueOf(amPmList.getSelectedItem());

				if (dayPanel.isEnabled()) {
					if (jrbMonday.isSelected()) {
						dayValue = "Monday";
					} else if (jrbTuesday.isSelected()) {
						dayValue = "Tuesday";
					} else if (jrbWednesday.isSelected()) {
						dayValue = "Wednesday";
					} else if (jrbThursday.isSelected()) {
						dayValue = "Thursday";
					} else if (jrbFriday.isSelected()) {
						dayValue = "Friday";
					} else if (jrbSaturday.isSelected()) {
						dayValue = "Saturday";
					} else if (jrbSunday.isSelected()) {
						dayValue = "Sunday";
					}
				} else {
					dayValue = "";
				}

				if (datePanel.isEnabled()) {
					dateValue = spinner.getValue().toString();
				} else {
					dateValue = "";
				}

				jd.dispose();
			}
		});
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("CANCEL BUTTON\n");
				// Cancel counts as not confirmed, so the caller neither saves nor reschedules.
				okButtonClicked = false;
				jd.dispose();
			}
		});
		// Every input panel starts disabled, which matches the default Manual choice.
		disablePanel(timePanel);
		disablePanel(datePanel);
		disablePanel(dayPanel);

		jd.add(radioPanel);
		jd.add(timePanel);
		jd.add(datePanel);
		jd.add(dayPanel);
		jd.add(buttonPanel);

		jd.setSize(400, 315);

		// Loads existing report options if they exist
		StringBuilder sb = loadAutoReportSettings();

		// Fills the dialog from the saved settings. The builder is never null, and an empty file
		// splits to a single empty line that matches no frequency.
		if ((null != sb) || !sb.toString().equals("")) {
			String[] reportSettings = sb.toString().split("\n");
			if (reportSettings.length > 0) {
				if (reportSettings[0].equals("Manual")) // Manual
				{
					jrbLegacy.setSelected(true);
				} else if (reportSettings[0].equals("Daily")) // Daily
				{
					jrbDaily.setSelected(true);
					enablePanel(timePanel);
					disablePanel(dayPanel);
					disablePanel(datePanel);

				} else if (reportSettings[0].equals("Weekly")) // Weekly
				{
					enablePanel(dayPanel);
					enablePanel(timePanel);
					disablePanel(datePanel);
					jrbWeekly.setSelected(true);

					// Only a file with exactly three lines sets the weekday. An unknown name
					// leaves Monday selected.
					if (reportSettings.length == 3) // Check Day Setting
					{
						String daySetting = reportSettings[2];
						if (daySetting.equals("Monday")) {
							jrbMonday.setSelected(true);
						} else if (daySetting.equals("Tuesday")) {
							jrbTuesday.setSelected(true);
						} else if (daySetting.equals("Wednesday")) {
							jrbWednesday.setSelected(true);
						} else if (daySetting.equals("Thursday")) {
							jrbThursday.setSelected(true);
						} else if (daySetting.equals("Friday")) {
							jrbFriday.setSelected(true);
						} else if (daySetting.equals("Saturday")) {
							jrbSaturday.setSelected(true);
						} else if (daySetting.equals("Sunday")) {
							jrbSunday.setSelected(true);
						}
					}
				} else if (reportSettings[0].equals("Monthly")) // Monthly
				{
					enablePanel(timePanel);
					enablePanel(datePanel);
					disablePanel(dayPanel);

					if (reportSettings.length == 3) // Check Date Setting
					{
						String dateSetting = reportSettings[2];
						spinner.setValue(Integer.valueOf(dateSetting));
					}
					jrbMonthly.setSelected(true);
				} else if (reportSettings[0].equals("Hourly")) // Hourly
				{
					enablePanel(datePanel);
					disablePanel(dayPanel);
					disablePanel(timePanel);

					if (reportSettings.length == 3) {
						String dateSetting = reportSettings[2];
						Border hourBorder = BorderFactory.createTitledBorder("Hour");
						SpinnerModel hourModel = new SpinnerNumberModel(1, 1, 23, 1);

						spinner.setModel(hourModel);
						spinner.setValue(Integer.valueOf(dateSetting));
						datePanel.setBorder(hourBorder);
						enablePanel(datePanel);
					}
					jrbHourly.setSelected(true);
				} else if (reportSettings[0].equals("Minutes")) // Minutes
				{
					enablePanel(datePanel);
					disablePanel(dayPanel);
					disablePanel(timePanel);

					if (reportSettings.length == 3) {
						String dateSetting = reportSettings[2];
						Border minuteBorder = BorderFactory.createTitledBorder("Minute");
						SpinnerModel minuteModel = new SpinnerNumberModel(5, 5, 59, 1);

						spinner.setModel(minuteModel);
						spinner.setValue(Integer.valueOf(dateSetting));
						datePanel.setBorder(minuteBorder);
						enablePanel(datePanel);
					}
					jrbMinutes.setSelected(true);
				}
				String hourTime = "";
				String minuteTime = "";
				// Converts the saved 24-hour time to the 12-hour lists. Hour 15 selects index
				// 15-12-1 = 2, which is "03", with PM. Hour 0 selects index 11, "12", with AM.
				// Hour 12 stays "12" with PM. Hour 9 selects "09" with AM. A minute that is not a
				// multiple of five is not in the list and leaves the selection unchanged.
				if ((reportSettings.length > 1) && !reportFrequency.equals("Manual")) {
					hourTime = reportSettings[1].substring(11, 13); // Get hour portion of time
					minuteTime = reportSettings[1].substring(14, 16); // Get minute portion of time
					minuteList.setSelectedItem(minuteTime);
					int trueHourIndex;
					// Converts the stored 24-hour time to the 12-hour AM/PM selection
					int adjustHour = Integer.parseInt(hourTime);
					if (adjustHour > 12) {
						trueHourIndex = adjustHour - 12 - 1;
						hourList.setSelectedIndex(trueHourIndex);
						amPmList.setSelectedIndex(1);
					}

					// Hour 0 is shown as 12 AM
					else if (adjustHour == 0) {
						trueHourIndex = adjustHour + 12 - 1;
						hourList.setSelectedIndex(trueHourIndex);
						amPmList.setSelectedIndex(0);
					} else {
						hourList.setSelectedItem(hourTime);
						amPmList.setSelectedIndex(adjustHour == 12 ? 1 : 0);
					}

				}
			}
		}
		jd.addWindowListener(new WindowListener() {

			@Override
			public void windowDeactivated(WindowEvent we) {
			}

			@Override
			public void windowOpened(WindowEvent we) {
			}

			@Override
			public void windowClosing(WindowEvent we) {
				// Closing the window counts as Cancel.
				okButtonClicked = false;
			}

			@Override
			public void windowClosed(WindowEvent we) {
			}

			@Override
			public void windowIconified(WindowEvent we) {
			}

			@Override
			public void windowDeiconified(WindowEvent we) {
			}

			@Override
			public void windowActivated(WindowEvent we) {
			}
		});
		jd.setLocationRelativeTo(frame);
		jd.setVisible(true);
	}

	/**
	 * Disables the panel and its direct children only; nested components keep their state.
	 */
	public void disablePanel(JPanel jp) {
		jp.setEnabled(false);

		Component[] components = jp.getComponents();

		for (Component component : components) {
			component.setEnabled(false);
		}
	}

	/**
	 * Enables the panel and its direct children only, the mirror of disablePanel.
	 */
	public void enablePanel(JPanel jp) {
		jp.setEnabled(true);

		Component[] components = jp.getComponents();

		for (Component component : components) {
			component.setEnabled(true);
		}
	}

	/*
	 * ************************
	 * Sets the initial target time for reports.
	 * Calculates the target date and time from the chosen
	 * frequency and saves it with the settings.
	 * ****************************
	 */
	public void createTimeStamp() {
		// Manual, or a dialog closed without OK, saves the single line "Manual" and leaves
		// targetTime unchanged.
		if (reportFrequency.equals("Manual") || !okButtonClicked) {
			dayValue = "";
			saveAutoReportSettings(reportFrequency, null, dayValue);
			return;
		}

		// time targeted
		int daysToAdd = 0;
		int targetDayOfWeek = 0;

		// set up day that weekly report is to be generated (weekly reports only)
		if (!dayValue.equals("")) {
			// The weekday numbers 1 for Sunday to 7 for Saturday match Calendar.DAY_OF_WEEK.
			if (dayValue.equals("Sunday")) {
				targetDayOfWeek = 1;
			} else if (dayValue.equals("Monday")) {
				targetDayOfWeek = 2;
			} else if (dayValue.equals("Tuesday")) {
				targetDayOfWeek = 3;
			} else if (dayValue.equals("Wednesday")) {
				targetDayOfWeek = 4;
			} else if (dayValue.equals("Thursday")) {
				targetDayOfWeek = 5;
			} else if (dayValue.equals("Friday")) {
				targetDayOfWeek = 6;
			} else if (dayValue.equals("Saturday")) {
				targetDayOfWeek = 7;
			}
		}

		if (reportFrequency.equals("Daily")) {
			daysToAdd = 1;
		} else if (reportFrequency.equals("Weekly")) {
			daysToAdd = 7;
		} else if (reportFrequency.equals("Monthly")) {
			// Monthly stays in the current month only if the chosen day is still ahead of today;
			// otherwise it moves one month on.
			if (!dateValue.equals("")
					&& (Integer.valueOf(dateValue) > Calendar.getInstance().get(Calendar.DAY_OF_MONTH))) {
				daysToAdd = 0;
			} else {
				daysToAdd = 1;
			}
		}

		int hourVal = Integer.parseInt(hourValue);
		// Converts to 24-hour time: 12 AM becomes 0, 1 to 11 PM gain 12, and 12 PM stays 12.
		if (timeAmPm.equals("PM")) {
			if (hourVal < 12) {
				hourVal = hourVal + 12;
			}
			hourValue = String.valueOf(hourVal);
		} else if (timeAmPm.equals("AM")) {
			if (hourVal == 12) {
				hourVal = 0;
				hourValue = String.valueOf(hourVal);
			}
		}

		// Format Date/Time stamp accordingly
		String dateFormatStr;
		// The date-only pattern makes the parse below truncate the calendar to today's midnight.
		// Hourly and Minutes keep the current time, truncated to whole seconds.
		if (reportFrequency.equals("Hourly") || reportFrequency.equals("Minutes")) {
			dateFormatStr = "yyyy/MM/dd HH:mm:ss";
		} else {
			dateFormatStr = "yyyy/MM/dd";
		}
		// Creates format for date/time string
		DateFormat df = new SimpleDateFormat(dateFormatStr);
		// Gets current date and formats string
		String currentDate = new SimpleDateFormat(dateFormatStr).format(Calendar.getInstance().getTime());
		// Creates instance of calendar set to the formatted current date
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(df.parse(currentDate));
		} catch (ParseException p) {
			System.out.println(p);
		}

		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY); // Gets current hour of day
		int currentMinute = Calendar.getInstance().get(Calendar.MINUTE); // Gets current minute
		int currentSecond = Calendar.getInstance().get(Calendar.SECOND); // Gets current second

		// check if current hour is already past target frequency (Daily)
		if (reportFrequency.equals("Daily")) {
			// Daily fires today if the chosen time is still ahead or within the current minute;
			// otherwise it fires tomorrow through the base value of one day.
			if (Integer.valueOf(hourValue) > currentHour) {
				daysToAdd = 0;
			} else if (Integer.valueOf(hourValue) == currentHour) {
				if (Integer.valueOf(minuteValue) >= currentMinute) {
					daysToAdd = 0;
				}
			}
		}

		// get day of week
		if (reportFrequency.equals("Weekly")) {
			// Weekly moves ahead to the target weekday in the current week when it is later than
			// today. Otherwise it uses 7 minus the gap, so Thursday (5) to Monday (2) is 7-3 = 4
			// days, and the same weekday is 7 days.
			int currentDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			if (currentDayOfWeek < targetDayOfWeek) {
				daysToAdd = targetDayOfWeek - currentDayOfWeek;
			} else {
				daysToAdd = daysToAdd - (currentDayOfWeek - targetDayOfWeek);
			}
		}

		// check the date of month (monthly)
		if (reportFrequency.equals("Monthly")) {
			// The chosen day is first limited to the current month's length. For example, 31 in a
			// 30-day month becomes 30.
			int dateToSet = adjustDateValue(dateValue);
			cal.add(Calendar.MONTH, daysToAdd);
			// The day is clamped to the current month's length and then to the length of the month
			// it lands in.
			cal.set(Calendar.DAY_OF_MONTH, Math.min(dateToSet, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
		} else {
			cal.add(Calendar.DATE, daysToAdd);
		}
		// set time on calendar

		if (!reportFrequency.equals("Hourly") && !reportFrequency.equals("Minutes")) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourValue));
			cal.set(Calendar.MINUTE, Integer.parseInt(minuteValue));
		} else {
			if (reportFrequency.equals("Hourly")) {
				// Hourly and Minutes targets are the current time plus the interval from the
				// spinner.
				cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(dateValue));
			} else {
				cal.add(Calendar.MINUTE, Integer.parseInt(dateValue));
			}
		}

		String targetDate = cal.getTime().toString();
		System.out.println(targetDate);
		// This Timestamp's string form is what goes on the second settings line and is read back
		// by Timestamp.valueOf.
		Timestamp targetStamp = new Timestamp(cal.getTimeInMillis()); // used to save the target time to settings file

		if (reportFrequency.equals("Weekly")) {
			saveAutoReportSettings(reportFrequency, targetStamp, dayValue);
		} else {
			saveAutoReportSettings(reportFrequency, targetStamp, dateValue);
		}

		// Shows the next target date unless pop-ups are disabled
		ProductPreferences prefs = ProductFrame.getPreferences();
		if (!prefs.isDisablePopup) {
			String popUpMessage = "Next Target Date: " + targetDate;
			if (!reportFrequency.equals("Manual")) {
				JOptionPane.showMessageDialog(null, popUpMessage, "Alert: ODV Report Target",
						JOptionPane.INFORMATION_MESSAGE);
			}

		}

		// targetTime is set only after the settings are saved and the pop-up is shown.
		targetTime = targetStamp; // Sets global variable to the target time
	}

	/*
	 * *******************************
	 * Limits the selected day of month to the
	 * last day of the current month.
	 * *******************************
	 */
	int adjustDateValue(String date) {
		// Returns 0 for an empty string; otherwise the value limited to the current month's last
		// day.
		int number = 0;
		int maxDay = 0;
		Calendar cal = Calendar.getInstance();

		maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		System.out.println("MaxDay: " + maxDay);
		cal.set(Calendar.DATE, 1);

		if (!date.equals("")) {
			number = Integer.valueOf(date);
			System.out.println("Date Value: " + number);
			if (number > maxDay) {
				number = maxDay;
			}
		}

		return number;
	}

	/*
	 * **************************************
	 * Calculate difference between current time and target date time.
	 * **************************************
	 */
	public long calculateDelayInSeconds(Timestamp target) {
		// The whole-second difference from now, truncated toward zero and negative for a past
		// target. For example, a target 90.5 s ahead gives 90. Callers clamp negatives to 0.
		Timestamp currentStamp = new Timestamp(Calendar.getInstance().getTimeInMillis()); // Current Time

		// Get difference between target date in milliseconds
		// and convert to seconds
		long diffMinutes = (target.getTime() - currentStamp.getTime()) / 1000;

		// Return seconds
		return diffMinutes;
	}

	/*
	 * **************************************
	 * Reads in automatic report settings from odvAutoReport.txt
	 * returns: String Builder to variable
	 * **************************************
	 */
	public StringBuilder loadAutoReportSettings() {
		// Reads odvAutoReport.txt from the working directory and adds "\n" after each line. A
		// missing file gives an empty builder, never null, and a read error keeps whatever was
		// read so far.
		File f = new File("odvAutoReport.txt");
		StringBuilder sb = new StringBuilder();

		if (f.isFile()) {
			// Load in settings
			try {
				FileReader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);
				String line;

				while ((line = br.readLine()) != null) {
					sb.append(line);
					sb.append("\n");
				}
				fr.close();
				System.out.println(sb);
			} catch (IOException e) {
				System.out.println(e);
			}
		}
		return sb; // Return string builder object
	}

	/*
	 * *************************
	 * Saves automatic report settings to odvAutoReport.txt.
	 * Return: boolean for successful saving or not
	 * *************************
	 */
	public boolean saveAutoReportSettings(String freq, Timestamp target, String day) {
		// Overwrites the file. Manual writes a single line. Any other frequency writes three
		// lines: frequency, target Timestamp and weekday or day value, which needs a non-null
		// target. Returns false if writing fails.
		boolean fileWritten = false;
		File f = new File("odvAutoReport.txt");
		try {
			f.createNewFile();

			FileOutputStream fos = new FileOutputStream(f);
			String fileContents = "";
			if (freq.equals("Manual")) {
				fileContents = freq + "\n";
			} else {
				fileContents = freq + "\n" + target.toString() + "\n" + day + "\n";
			}

			byte[] bytesArray = fileContents.getBytes();
			fos.write(bytesArray);

			fos.close();

			fileWritten = true;
		} catch (IOException e) {
			System.out.println(e);
		}
		return fileWritten;
	}

	void odvErrorLog_actionPerformed(String logSwitch) {
		// Any name other than enableLog turns logging off for all instances, since the flag is
		// static.
		if (logSwitch.equals("enableLog"))
			enableLogging = true;
		else
			enableLogging = false;

		return;
	}

	/**
	 * Close Data Frame
	 */
	public void closeOdvDataFrame() {
		if (odvDataFrame == null) {
			return;
		}
		odvDataFrame.dispose();
		odvDataFrame = null;
	}

	/**
	 * Close Report Data Frame
	 */
	public void closeReportGenFrame() {
		// Empties the generator's printer list before disposing it.
		if (rptgen == null) {
			return;
		}
		if (rptgen != null) {
			rptgen.odvPtrs.removeAllElements();
		}
		rptgen.dispose();
		rptgen = null;
	}

	/**
	 * Closes every printer, then hands the rest of shutdown to the exit job. That job saves, waits
	 * for the printers, clears the model and calls the superclass dispose, while this method
	 * closes the external database and error log and stops the refresh timer.
	 */
	@Override
	public void dispose() {
		if (odvModel != null) {
			Vector odvPtrs = new Vector();
			for (int i = 0; i < odvModel.getRowCount(); i++) {
				odvPtrs.add(odvModel.get(i));
			}
			for (int i = 0; i < odvPtrs.size(); i++) {
				((OdvPrinter) odvPtrs.get(i)).close();
			}
			odvStopExit_actionPerformed();
		}
		extDb.close();
		if (errLog != null) {
			try {
				errLog.close();
			} // no chance of recovery here
			catch (IOException ioe) {
			}
			errLog = null;
		}
		timer.cancel();
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	public int[] getSelectedRows() {
		return odvTable.getSelectedRows();
	}

	/** Set by the exit job; task threads outside this class end their loops on it. */
	public boolean isTerminateAllActions() {
		return terminateAllActions;
	}

	public boolean isExtDbOpen() {
		return extDb.isOpen();
	}

	public int[] getExtDbPropertyIndexes() {
		return extDb.getPropertyIndexes();
	}

	public String[] getPropertyTags() {
		return extDb.getPropertyTags();
	}

	public boolean[] getExtDbPropertyInts() {
		return extDb.getPropertyInts();
	}

	public void addExtDbEntry(Object[] row) {
		extDb.add(row);
	}

	public Printer attachPrinter(String name) {
		return pdb.attachPrinter(name);
	}

	public void releasePrinter(Printer printer) {
		// Clears only the local parameter; the caller's reference and the printer are unchanged.
		printer = null;
	}

	public boolean isQualityReportRequired() {
		return false;
	} // quality report not supported for ODV/BVFY product

	public int getHeadDpi() {
		// Fixed 300 reported to printers as the head resolution.
		return 300;
	}

	/**
	 * Counts rows in the table model; it fails once the exit job has cleared odvModel.
	 */
	public int countOdvPrinters() {
		return odvModel.getRowCount();
	}

	public int getExtDbBacklog() {
		return extDb.getBacklog();
	}

	/*
	 * ***********************************
	 * Called after report generation when a date is
	 * appended to report names. Creates a new, unused
	 * file name for the next report.
	 * ************************************
	 */
	void processAutoTask() {
		// Runs after a manual report when dates are appended. It reads odv.pro again into doc,
		// then builds the next name from the text before the first underscore, or first dot, plus
		// today's _yyyyMMdd, and adds _1, _2 and so on while the probed file exists. For example,
		// dmreport.csv becomes dmreport_ plus eight digits plus .csv.
		System.out.println("processAutoTask()");
		String idStr = "";
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		idStr = "_" + dateFormat.format(date);

		try {
			File file = new File(getFilename());
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
			this.doc = builder.build(file);
		} catch (JDOMException | IOException e) {
			System.out.println(e);
		}

		System.out.println("The current reportFileName: " + this.reportFileName + "\nReportCompletePath: " + this.reportCompletePath);
		// Begin generating new filenames ***
		String tempString = this.reportFileName; // temporary variable
		String[] arrStr; // array to hold split string values
		if (tempString.indexOf('_') >= 0) // check if underscore exists in string so that string is
		{
			arrStr = tempString.split("_"); // correctly split
		} else {
			arrStr = tempString.split("\\.");
		}
		this.reportFileName = arrStr[0] + idStr;

		String tempReportFile = this.reportFileName;
		this.reportFileName = this.reportFileName + ".csv";
		File tempFile = new File(this.reportCompletePath);

		// Code to ensure application won't overwrite existing reports
		int fileCounter = 1;
		while (tempFile.exists()) {
			System.out.println("ReportFileName Exists: " + this.reportFileName);
			this.reportFileName = tempReportFile + "_" + String.valueOf(fileCounter) + ".csv";
			tempFile = new File(this.reportFileDir + this.reportFileName);
			fileCounter++;
		}
		System.out.println("New reportFileName: " + this.reportFileName);
		// Needs rptgen to be non-null, which holds because this runs right after a report was
		// created.
		this.rptgen.setFileName(this.reportFileName);

		this.reportCompletePath = this.reportFileDir + this.reportFileName;
		rootElement = this.doc.getRootElement();
		Element rptElement = rootElement.getChild("report");
		// These attributes change only the tree just read; the next save() rebuilds the document
		// from the updated fields.
		rptElement.setAttribute("output_filename", this.reportFileName);
		rptElement.setAttribute("output_file", this.reportCompletePath);

	}

	/**
	 * Each instance carries one action key from buildFrame as its Name. Dispatch matches on that
	 * key, and an unknown key only shows a message.
	 */
	class OdvAction extends AbstractAction {

		JFrame parent = null;

		public OdvAction(JFrame parent, String text) {
			super(text);
			this.parent = parent;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String act = this.getValue("Name").toString();
			if (act.equals("odvStartAll")) {
				odvStartAll_actionPerformed();
			} else if (act.equals("odvStopAll")) {
				odvStopAll_actionPerformed();
			} else if (act.equals("odvData")) {
				odvData_actionPerformed();
			} else if (act.equals("odvRptSel")) {
				odvRptSel_actionPerformed();
			} else if (act.equals("odvRptAll")) {
				odvRptAll_actionPerformed();
			} else if (act.equals("odvCreateRpt")) {
				odvRptCreate_actionPerformed();
			} else if (act.equals("odvCreateRptSel")) {
				odvRptCreateSel_actionPerformed();
			} else if (act.equals("addOdvPtrs")) {
				addOdvPtrs_actionPerformed();
			} else if (act.equals("rmOdvPtrs")) {
				rmOdvPtrs_actionPerformed();
			} else if (act.equals("histFileProps")) {
				histFileProps_actionPerformed();
			} else if (act.equals("epcSimpleRpt")) {
				simpleRpt_actionPerformed();
			} else if (act.equals("enableLog") || act.equals("disableLog")) {
				odvErrorLog_actionPerformed(act);
			} else if (act.equals("autoGenReport")) {
				autoGenReport_actionPerformed();
			} else if (act.equals("dmFileSave")) {
				dmFileSave_actionPerformed();
			} else {
				JOptionPane.showMessageDialog(parent, "No action defined for " + act, "Message",
						JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	/**
	 * The frame thread's body. Each recognised job runs once and breaks, and clearing the thread
	 * at the end tells waitThread the job is over.
	 */
	public void run() {
		while (!threadJob.equals("stop")) {
			if (threadJob.equals("loadall")) {
				int count = odvModel.getRowCount();
				for (int i = 0; i < count && !threadJob.equals("stop"); i++) {
					odvModel.load(i);
				}
				// all printers are loaded before any is started
				for (int i = 0; i < count && !threadJob.equals("stop"); i++) {
					odvModel.startStartable(i);
				}
				break;
			} else if (threadJob.equals("odvStartAll")) {
				int count = odvModel.getRowCount();
				for (int i = 0; i < count && !threadJob.equals("stop"); i++) {
					odvModel.start(i);
				}
				break;
			} else if (threadJob.equals("odvStopAll")) {
				int count = odvModel.getRowCount();
				// Each printer is ended on its own EndThread, so a slow printer does not hold up
				// the rest.
				for (int i = 0; i < count && !threadJob.equals("stop"); i++) {
					new EndThread(i).start();
				}
				break;
			} else if (threadJob.equals("odvStopExit")) {
				// The exit sequence closes the viewers, signals the action threads and stops the
				// scheduler. It saves odv.pro before removeAll so the printer list is still there
				// to write, waits for the printers, clears the model and finally disposes the
				// window through super so the override does not run again.
				closeOdvDataFrame();
				closeReportGenFrame();
				this.terminateAllActions = true;
				threadJob = "stop";
				if (scheduler != null) {
					scheduler.shutdownNow();
					isAutoReportRunning = false;
					isAutoReportGenerating = false;
				}
				this.setVisible(false);
				try {
					save();
				} catch (IOException ioe) {
				}
				waitForClose();
				odvModel.removeAll();
				odvModel = null;
				parent.closeOdv();
				super.dispose();
				break;
			}
		}
		thread = null;
	}

	/**
	 * Ends one printer by row index; the null check covers the exit job clearing the model first.
	 */
	class EndThread extends Thread {

		int i;

		public EndThread(int i) {
			this.i = i;
		}

		@Override
		public void run() {
			if (odvModel != null) {
				odvModel.end(i);
			}
		}
	}

	/**
	 * One-shot worker for a single named action. It takes the selected rows once when it starts,
	 * and every branch runs once, either by break or by the terminate() at the bottom of the loop.
	 */
	public class HaltActionThread extends Thread {

		boolean active = true;
		String action = "";

		// constructor
		public HaltActionThread(String name) {
			super(name);
			this.action = name;
		}

		public HaltActionThread(Runnable runnable, String name) {
			super(runnable, name);
			this.action = name;
		}

		/**
		 * Lets loops stop once the exit job has set terminateAllActions, and also ends this
		 * thread's loop.
		 */
		public boolean checkTerminate() {
			if (terminateAllActions) {
				active = false;
			}
			return terminateAllActions;
		}

		public void terminate() {
			active = false;
		}

		@Override
		public void run() {
			int[] selections = getSelectedRows();
			final ProductPreferences prefs = ProductFrame.getPreferences();

			while (active) {
				// The rows were already added on the event thread. Here each printer still
				// selected in the database is loaded by its model index, and odv.pro is saved.
				// Save errors are reported in a dialog.
				if (action.equals("addOdvPtrs")) {
					Vector newPtrs = pdb.getSelections(2);
					for (int i = 0; i < newPtrs.size() && !checkTerminate(); i++) {
						odvModel.load(odvModel.findPrinterIndex((PrinterTree) newPtrs.get(i)));
					}
					try {
						save();
					} catch (IOException ioe) {
						JOptionPane.showMessageDialog(frame, ioe.toString(), resources.getTitle("error"),
								JOptionPane.ERROR_MESSAGE);
					}
					terminate();
					break;
				} else if (action.equals("viewData") && (selections.length > 0)) {
					OdvPrinter odvPtr = odvModel.get(selections[0]);
					if (odvPtr.getState().equals("collecting") || odvPtr.getState().equals("stopped")) {
						if (odvDataFrame != null) {
							odvDataFrame.close();
						}
						if (!isExtDbOpen()) // don't allow a local viewer if external database is operating
						{
							odvDataFrame = new BarcodeVerificationFrame(frame, odvPtr);
						}
					} else if (odvPtr.getState().equals("genReport")) {
						JOptionPane.showMessageDialog(frame, resources.getMessage("rptsInProgress"),
								resources.getTitle("inProgress"),
								JOptionPane.WARNING_MESSAGE);
					} else if (odvPtr.getState().equals("loading")) {
						JOptionPane.showMessageDialog(frame, resources.getMessage("loadInProgress"),
								resources.getTitle("inProgress"),
								JOptionPane.WARNING_MESSAGE);
					}
					terminate();
					break;
				}
				// Every action below needs at least one selected row, including reportParms, which
				// does not use the selection.
				if (selections.length <= 0) {
					JOptionPane.showMessageDialog(frame, resources.getMessage("selectAnyPrinter"),
							resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
					break;
				} else if (action.equals("removeOdvPtrs")) {
					int i;
					for (i = (selections.length - 1); i >= 0 && !checkTerminate(); i--) {
						OdvPrinter ptr = odvModel.get(selections[i]);
						if (ptr.getState().equals("loading")) {
							ptr.save();
						} else if (ptr.getState().equals("genReport")) {
							rptgen.close();
							ptr.setState("closed");
						}
						odvModel.end(selections[i]); // call with thread already running
					}
					// Rows are removed on the Swing event thread, only the rows ended above.
					final int[] endedRows = selections;
					// The lowest position in the selection that was actually ended. For selections
					// {1,4,6} stopped after ending 6 and 4, the loop leaves i at 0, so positions 2
					// and 1 (rows 6 and 4) are removed.
					final int firstEnded = i + 1;
					SwingUtilities.invokeLater(new Runnable() {
						int[] selections = endedRows;

						@Override
						public void run() {
							for (int i = (selections.length - 1); i >= firstEnded; i--) {
								odvModel.remove(selections[i]); // final step to disconnect rows from screen
							}
						}
					});
				} else if (action.equals("reportParms")) {
					Vector odvPtrs = new Vector(); // Used to store list of OdvPrinter for report generation
					if (rptgen != null) {
						rptgen.dispose();
					}
					for (int i = 0; (i < odvModel.getRowCount()) && !checkTerminate(); i++) {
						odvPtrs.add(odvModel.get(i));
					}
					rptgen = new OdvReportGenerator(frame, odvPtrs);
					rptgen.init(true);
				} else if (action.equals("genAllReports") && (prefs.odvDMoption != 3)) {
					Vector odvPtrs = new Vector();
					boolean badState = false;
					for (int i = 0; (i < odvModel.getRowCount()) && !checkTerminate(); i++) {
						OdvPrinter odvPtr = odvModel.get(i);

						// Printers may still be collecting during automatic generation because
						// that path never stops them first.
						if (((odvPtr.getState().equals("collecting") && !isAutoReportGenerating))
								|| odvPtr.getState().equals("loading") || odvPtr.getState().equals("closed")) {
							JOptionPane.showMessageDialog(frame, resources.getMessage("wrongStatus"),
									resources.getTitle("error"),
									JOptionPane.ERROR_MESSAGE);
							badState = true;
							break;
						} else if (odvPtr.getState().equals("genReport")) {
							JOptionPane.showMessageDialog(frame, resources.getMessage("rptsInProgress"),
									resources.getTitle("inProgress"),
									JOptionPane.WARNING_MESSAGE);
							badState = true;
							break;
						} else {
							odvPtrs.add(odvPtr);
						}
					}

					// The existing generator is reused with the new printer list, or a new one is
					// created. Automatic runs announce the previous report's path, and manual runs
					// announce the current one.
					if (!badState) {
						if (rptgen != null) {
							rptgen.updatePtrs(odvPtrs);
							rptgen.createReport(false);
							// Automatic reports show the name of the previous report
							if (isAutoReportRunning && isAutoReportGenerating) {
								ProductPreferences p = ProductFrame.getPreferences();
								if (p.isDisablePopup) {
									// do nothing
								} else {
									JOptionPane.showMessageDialog(frame,
											resources.getMessage("reportCreated") + reportPrevFilePath
													+ "\ncalled " + reportPrevFileName,
											resources.getTitle("reportDone"),
											JOptionPane.INFORMATION_MESSAGE);
								}

							} else {
								JOptionPane.showMessageDialog(frame,
										resources.getMessage("reportCreated") + reportFileDir + "\ncalled "
												+ reportFileName,
										resources.getTitle("reportDone"),
										JOptionPane.INFORMATION_MESSAGE);
							}
						} else {
							rptgen = new OdvReportGenerator(frame, odvPtrs);
							rptgen.init(false);
							rptgen.createReport(false);
							// Automatic reports show the name of the previous report
							if (isAutoReportRunning && isAutoReportGenerating) {
								ProductPreferences p = ProductFrame.getPreferences();
								if (p.isDisablePopup) {
									// do nothing
								} else {
									JOptionPane.showMessageDialog(frame,
											resources.getMessage("reportCreated") + reportPrevFilePath
													+ "\ncalled " + reportPrevFileName,
											resources.getTitle("reportDone"),
											JOptionPane.INFORMATION_MESSAGE);
								}
							} else {
								JOptionPane.showMessageDialog(frame,
										resources.getMessage("reportCreated") + reportFileDir + "\ncalled "
												+ reportFileName,
										resources.getTitle("reportDone"),
										JOptionPane.INFORMATION_MESSAGE);
							}

						}

						// Creates the next report file name when a date is appended
						if (!isAutoReportRunning && reportAppendDate) {
							// Restamps the next report name only for manual runs with date
							// appending on; scheduled runs are restamped by updateReportName.
							processAutoTask();
						}
						isAutoReportGenerating = false;

						for (int i = 0; (i < odvPtrs.size()) && !checkTerminate(); i++) {
							OdvPrinter odvPtr = (OdvPrinter) odvPtrs.get(i);
							// After a scheduled run, each row goes back to collecting or stopped
							// according to its RUN column, and the previous DM data is released.
							// Option 0 deletes the _copy.dm file, and options 1 and 2 close the
							// previous database.
							if (isAutoReportRunning) { // restore printer states and clean up previous DM files
								for (int k = 0; k < odvModel.getRowCount(); k++) {
									OdvPrinter tempPrinter = (OdvPrinter) odvPtrs.get(k);
									Boolean value = (Boolean) odvModel.getValueAt(k, 1);
									if (value) { // if printer is started
										tempPrinter.setState("collecting");
									} else {
										tempPrinter.setState("stopped");
									}
									// Delete the copy of the previous DM file
									if (prefs.odvDMoption == 0) {
										File copyFile = new File(tempPrinter.getPrevOdvFilename());

										if (copyFile.exists()) {
											if (copyFile.delete()) {
											}
										}
									}
									else if ((prefs.odvDMoption == 1) || (prefs.odvDMoption == 2)) {
										tempPrinter.getBarcodeDatabase().closePrev();
									}
								}
							} else {
								odvPtr.setState("stopped");
							}
						}
					}
				} else if (action.equals("genSelReports") && (prefs.odvDMoption != 3)) {
					Vector odvPtrs = new Vector();
					boolean badState = false;
					for (int i = 0; i < selections.length && !checkTerminate(); i++) {
						OdvPrinter odvPtr = odvModel.get(selections[i]);
						if (odvPtr.getState().equals("collecting") || odvPtr.getState().equals("loading")
								|| odvPtr.getState().equals("closed")) {
							JOptionPane.showMessageDialog(frame, resources.getMessage("wrongStatus"),
									resources.getTitle("error"),
									JOptionPane.ERROR_MESSAGE);
							badState = true;
							break;
						} else if (odvPtr.getState().equals("genReport")) {
							JOptionPane.showMessageDialog(frame, resources.getMessage("rptsInProgress"),
									resources.getTitle("inProgress"),
									JOptionPane.WARNING_MESSAGE);
							badState = true;
							break;
						} else {
							odvPtr.setState("genReport");
							odvPtrs.add(odvPtr);
						}
					}
					for (int i = 0; badState && i < odvPtrs.size(); i++) {
						((OdvPrinter) odvPtrs.get(i)).setState("stopped");
					}
					if (!badState) {
						if (rptgen != null) {
							rptgen.updatePtrs(odvPtrs);
							rptgen.createReport(false);
							JOptionPane.showMessageDialog(frame,
									resources.getMessage("reportCreated") + reportFileDir + "\ncalled "
											+ reportFileName,
									resources.getTitle("reportDone"),
									JOptionPane.INFORMATION_MESSAGE);
						} else {
							rptgen = new OdvReportGenerator(frame, odvPtrs);
							rptgen.init(false);
							rptgen.createReport(false);
							JOptionPane.showMessageDialog(frame,
									resources.getMessage("reportCreated") + reportFileDir + "\ncalled "
											+ reportFileName,
									resources.getTitle("reportDone"),
									JOptionPane.INFORMATION_MESSAGE);
						}
						for (int i = 0; i < odvPtrs.size() && !checkTerminate(); i++) {
							OdvPrinter odvPtr = (OdvPrinter) odvPtrs.get(i);
							odvPtr.setState("stopped");
						}

					}
				} else if (action.equals("genSimpleReport") && (prefs.odvDMoption != 3)) {
					Vector odvPtrs = new Vector();
					boolean badState = false;
					for (int i = 0; i < selections.length && !checkTerminate(); i++) {
						OdvPrinter odvPtr = odvModel.get(selections[i]);
						if (odvPtr.getState().equals("collecting") || odvPtr.getState().equals("loading")
								|| odvPtr.getState().equals("closed")) {
							JOptionPane.showMessageDialog(frame, resources.getMessage("wrongStatus"),
									resources.getTitle("error"),
									JOptionPane.ERROR_MESSAGE);
							badState = true;
							break;
						} else if (odvPtr.getState().equals("genReport")) {
							JOptionPane.showMessageDialog(frame, resources.getMessage("rptsInProgress"),
									resources.getTitle("inProgress"),
									JOptionPane.WARNING_MESSAGE);
							badState = true;
							break;
						} else {
							odvPtr.setState("genReport");
							odvPtrs.add(odvPtr);
						}
					}
					for (int i = 0; badState && i < odvPtrs.size(); i++) {
						((OdvPrinter) odvPtrs.get(i)).setState("stopped");
					}
					if (!badState) {
						FileHandler.setCurrentDirectory(reportFileDir);
						FileHandler filer = new FileHandler("txt", resources.getTitle("odvTextFile"));
						filer.setApproveButtonToolTipText(resources.getLabel("createTxtRpt"));
						filer.setDialogTitle(resources.getTitle("chooseRptFile"));
						filer.setFileName(reportTxtFileName);
						int response = filer.showDialog(frame, resources.getLabel("ok"));

						if (response == JFileChooser.APPROVE_OPTION) {
							reportTxtFileName = filer.getSelectedFile().getName();
							reportFileDir = filer.getSelectedFile().getParent() + File.separatorChar;
							reportCompletePath = reportFileDir + reportTxtFileName;

							if (rptgen != null) {
								rptgen.updatePtrs(odvPtrs);
								rptgen.createReport(true);
								JOptionPane.showMessageDialog(frame,
										resources.getMessage("reportCreated") + reportFileDir + "\ncalled "
												+ reportTxtFileName,
										resources.getTitle("reportDone"),
										JOptionPane.INFORMATION_MESSAGE);
							} else {
								rptgen = new OdvReportGenerator(frame, odvPtrs);
								rptgen.init(false);
								rptgen.createReport(true);
								JOptionPane.showMessageDialog(frame,
										resources.getMessage("reportCreated") + reportFileDir + "\ncalled "
												+ reportTxtFileName,
										resources.getTitle("reportDone"),
										JOptionPane.INFORMATION_MESSAGE);
							}
						}
						for (int i = 0; i < odvPtrs.size() && !checkTerminate(); i++) {
							OdvPrinter odvPtr = (OdvPrinter) odvPtrs.get(i);
							odvPtr.setState("stopped");
						}

					}
				} else if (action.equals("selReportParms")) {
					// The EPC utility allows only one printer here. return ends the thread at
					// once, without the usual terminate().
					if (isEpcDataUtility() && selections.length > 1) {
						JOptionPane.showMessageDialog(frame, resources.getMessage("onlyOneAllowed"),
								resources.getTitle("error"),
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					Vector odvPtrs = new Vector();
					if (rptgen != null) {
						rptgen.dispose();
					}
					if (isEpcDataUtility()) {
						odvPtrs.add(odvModel.get(selections[0]));
					} else {
						for (int i = 0; i < selections.length; i++) {
							odvPtrs.add(odvModel.get(selections[i]));
						}
					}
					rptgen = new OdvReportGenerator(frame, odvPtrs);
					rptgen.init(true);
				} else if (action.equals("selDataCaptureFile")) {
					OdvPrinter odvPtr = odvModel.get(selections[0]);
					if (odvPtr.getState().equals("collecting")) {
						JOptionPane.showMessageDialog(frame, resources.getMessage("stopCollection"),
								resources.getTitle("error"),
								JOptionPane.ERROR_MESSAGE);
					} else {
						String filePDTitle = "";
						if (odvPtr.getState().equals("loading")) {
							odvPtr.save();
						} else if (odvPtr.getState().equals("genReport")) {
							rptgen.close();
							odvPtr.setState("closed");
						}
						filePDTitle = resources.getTitle("dvEPCFileProperties");
						OdvFilePropsDialog dlg = new OdvFilePropsDialog(frame, filePDTitle, allowRfid);
						dlg.setFilename(odvPtr.getOdvFilename());
						dlg.setVisible(true);
						// The printer switches files only if the dialog's isValid() holds and the
						// name changed. The old session is saved before the new file is loaded.
						if (dlg.isValid() && !odvPtr
								.getOdvFilename().equals(dlg.getFilename())) {
							odvPtr.save(); // close current session
							odvPtr.setOdvFilename(dlg.getFilename());
							odvPtr.load();
						}
					}
				} else if (action.equals("selectDMDirectory")) {
					boolean badState = false;
					for (int i = 0; i < selections.length; i++) {
						OdvPrinter odvPtr = odvModel.get(selections[i]);
						if (odvPtr.getState().equals("collecting") || odvPtr.getState().equals("loading")
								|| odvPtr.getState().equals("closed")) {
							JOptionPane.showMessageDialog(frame, resources.getMessage("wrongStatus"),
									resources.getTitle("error"),
									JOptionPane.ERROR_MESSAGE);
							badState = true;
						}
					}
					if (badState) {
						break; /* Printer is not in state where it can have its DM file moved */
					}
					JFileChooser chooser = new JFileChooser() {
						@Override
						public void approveSelection() {
							// Approving a plain file is ignored, so only a directory can be chosen
							// even though files are listed.
							if (getSelectedFile().isFile()) {
								return;
							}
							super.approveSelection();
						}
					};

					chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
					int returnValue = chooser.showOpenDialog(parent);
					if (returnValue == JFileChooser.APPROVE_OPTION) {
						String filePath = chooser.getSelectedFile().toString();
						System.out.println("Path: " + filePath);
						InputStream inStream = null;
						OutputStream outStream = null;
						for (int j = 0; j < selections.length; j++) {
							OdvPrinter tempOdvPtr = odvModel.get(selections[j]);
							String newFileName;
							int index = tempOdvPtr.getOdvFilename().lastIndexOf('\\');
							// The post-increment compares the backslash position and then moves
							// past it. For C:\dm\P1.dm the backslash is at 5, so P1.dm is appended
							// to the chosen directory.
							if (index++ > 0) {
								newFileName = filePath + "\\" + tempOdvPtr.getOdvFilename().substring(index);
							} else {
								newFileName = filePath + "\\" + tempOdvPtr.getOdvFilename();
							}
							try {
								File originalFile = new File(tempOdvPtr.getOdvFilename());
								File newFile = new File(newFileName);
								inStream = new FileInputStream(originalFile);
								outStream = new FileOutputStream(newFile);

								byte[] buffer = new byte[1024];
								int length;
								while ((length = inStream.read(buffer)) > 0) {
									outStream.write(buffer, 0, length);
								}
								inStream.close();
								outStream.close();
								// The original is deleted only after the copy finishes. On any
								// error the printer keeps its old file name.
								if (originalFile.exists()) {
									File deleteFile = new File(originalFile.getCanonicalPath());
									deleteFile.delete();
								}
								tempOdvPtr.setOdvFilename(newFileName);
							} catch (Exception e) {
								System.out.println(e);
							}
						}
						try {
							// Saves so odv.pro records the printers' new file locations.
							save();
						} catch (IOException io) {
							System.out.println(io);
						}
						JOptionPane.showMessageDialog(null, "DM File(s) saved to: " + filePath);
					}
				}
				terminate(); // one trip
			}
		}
	}

	// Task for updating displayed data
	class TableUpdateTask extends TimerTask {

		/**
		 * Runs every 2 seconds on the Timer thread. With updateDate one second ahead after each
		 * refresh, every tick refreshes, and a raised change flag causes a second refresh plus an
		 * update of the viewer.
		 */
		public TableUpdateTask() {
		}

		@Override
		public void run() {
			if (updateDate < new java.util.Date().getTime()) {
				updateDate = new java.util.Date().getTime() + 1000;
				updateTable();
			}
			if (tableDataChanged) {
				tableDataChanged = false;
				updateTable();
				if (odvDataFrame != null) {
					odvDataFrame.update();
				}
			}
		}
	}

	/*
	 * ***************************************
	 * Returns the date part of the target time
	 */
	public String getTargetTime() {
		// Needs a non-null targetTime. Returns the yyyy-mm-dd date part of its string, which
		// callers split on dashes into year, month and day.
		String[] tempArr = targetTime.toString().split(" ");
		if (tempArr != null) {
			return tempArr[0];
		}
		return null;
	}
}
