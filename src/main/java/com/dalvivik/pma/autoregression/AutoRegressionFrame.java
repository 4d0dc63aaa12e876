/*
 * Runs an auto regression test against a printer session from a Swing window and checks the
 * checksums the printer reports against a master file. The user picks a model, a language and
 * emulations, and the selected emulations become a list of job steps from the loaded test suite.
 * Run opens the output, bitmap and report files, then starts a worker thread that walks the steps:
 * it sends files through the PrintSender, sleeps, reboots, and waits for the printer to go idle
 * and for the last checksum. Data handed to receive is split into checksum lines and bitmap bytes;
 * each checksum is written to the output file and compared with the matching master section.
 * Errors are counted and collected into a report buffer, which gets its header and is written out
 * when the test stops. The Swing handlers, the worker thread, the receive path and a one-second
 * timer all share the flags and counters, chiefly jobRunning, currentFile, checksumIndex,
 * checksumCount and errorCount.
 */
package com.dalvivik.pma.autoregression;

import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.PrintSender;
import com.dalvivik.pma.components.TermFrame;
import com.dalvivik.pma.ctrlport.CtrlPortSink;
import com.dalvivik.pma.ctrlport.ResponseCollector;
import com.dalvivik.pma.event.PrinterConstants;
import com.dalvivik.pma.art.AutoRegressionTestData;
import com.dalvivik.pma.art.AutoRegressionTestJobView;
import com.dalvivik.pma.ui.DialogPlacer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.xml.sax.SAXException;

/**
 * As a CtrlPortSink this frame is handed printer responses through receive; its widgets are only
 * built when startPorts runs, so no handler or field access on them is valid before that call.
 */
public class AutoRegressionFrame extends TermFrame implements
		CtrlPortSink, PrinterConstants {
	/**
	 * Configured at each start with the session printer's network address; printAndWait hands it
	 * data and polls its status, and the worker and stopTest close or cancel it.
	 */
	private PrintSender printController = new PrintSender();
	/**
	 * Created in startPorts with this frame as sink; receive routes by the same identifier
	 * strings, sending "****SIGA" data to checksum line parsing and anything else to the bitmap
	 * file.
	 */
	private ResponseCollector sigaReader;
	private ResponseCollector bmpsReader;
	/**
	 * Set by startTest and cleared by the worker when its steps end or by stopTest; runJobSteps
	 * checks it before each step, and the timer task only updates the clock while it is set.
	 */
	private boolean jobRunning;
	private AutoRegressionTestData testSuite;
	private AutoRegressionTestJobView jobView;
	/**
	 * Step strings rebuilt by refreshJobSteps whenever the selection changes; runJobSteps acts on
	 * steps starting with "#", "print ", "reboot", "sleep" and "end_job", and startTest refuses to
	 * run while this is null.
	 */
	private Collection jobSteps;
	/**
	 * Cleared by printAndWait before it waits for a job's end and set by handleChecksumLine when a
	 * checksum line directly follows a line beginning "Last checksum:".
	 */
	private boolean lastChecksumSeen;
	/**
	 * The previous complete line, whether or not it held a checksum; it is what makes the "Last
	 * checksum:" test possible.
	 */
	private String lastLine = "";
	/**
	 * Collects every non-carriage-return byte that arrives on the checksum identifier, line feeds
	 * included.
	 */
	private StringBuffer serialBuffer = new StringBuffer();
	/**
	 * Holds the current partial checksum line until a line feed completes it; it is then parsed
	 * and emptied.
	 */
	private StringBuffer lineBuffer = new StringBuffer();
	private Thread jobThread;
	/**
	 * Number of checksum lines seen in the current run, reset in runJobSteps; printAndWait watches
	 * it grow to extend its timeout.
	 */
	private int checksumCount = 0;
	/**
	 * Running count of bytes written to the bitmap file, shown in the Bit Data field;
	 * printAndWait's checksum timeout only fires while it is zero.
	 */
	private int bitmapByteCount = 0;
	/**
	 * Created in startPorts and fired every 1000 ms by an ElapsedTimerTask for the life of the
	 * frame.
	 */
	private java.util.Timer clockTimer;
	/**
	 * Set at each start; the elapsed clock and the timing log entries measure from it.
	 */
	private long startTime;
	/**
	 * Opened by openOutputFile at each start; handleChecksumLine writes and verifies checksums
	 * only while it is open, and stopTest closes it and sets it back to null.
	 */
	private FileOutputStream checksumStream; // checksum output
	private FileOutputStream bitmapStream;
	private FileOutputStream reportStream; // test report
	/**
	 * Set by the worker after a finished run when Repeat is checked; the timer task then calls
	 * startTest again.
	 */
	private boolean repeatPending = false;
	/**
	 * Reset to 0 by Run and incremented at each start, so timer-driven repeats show 1, 2, 3 and so
	 * on in the Iteration field.
	 */
	private int iteration = 0;
	/**
	 * Selected in the model combo at startup; if the test suite has no such model the combo keeps
	 * its own selection.
	 */
	private Object defaultModel = "T5204";
	private Object defaultLanguage = "ASCII";
	/**
	 * Reset to 0 at the start of each job and raised by reportError; once it is above zero with
	 * Stop on Error checked, runJobSteps ends before its next step.
	 */
	private int errorCount; // number of checksum errors
	/**
	 * Opened lazily by openDataLog on the first log entry that passes the checkbox filters, and
	 * closed and cleared by stopTest.
	 */
	private Writer dataLogWriter = null;
	/**
	 * Built by loadMasterFile at each job start; the vector keeps the sections in file order and
	 * the table maps each section's key to it, a later duplicate key replacing the earlier one.
	 */
	private Vector masterSections = null;
	private Hashtable masterTable = null;
	/**
	 * The path of the file now being printed, set by runJobSteps; verifyChecksum finds the master
	 * section from it.
	 */
	private String currentFile = null;
	/**
	 * Position in the current file's expected checksum list; reset to 0 at each print step and
	 * advanced after each checksum is verified.
	 */
	private int checksumIndex = 0;
	/**
	 * Created by openReportFile; errors are appended during the run and the header is inserted in
	 * front at stop. While it is null, report text is only logged.
	 */
	private StringBuffer reportBuffer = null;
	private long jobStartMillis = 0;
	/**
	 * Entry types written inside each log record's markers; LOG_DATA entries are governed by the
	 * Log Data checkbox and the other four by Log Info.
	 */
	private static final int LOG_DATA = 1;
	private static final int LOG_TIMING = 2;
	private static final int LOG_SERIAL = 3;
	private static final int LOG_ERROR = 4;
	private static final int LOG_REPORT = 5;
	private JTextField bitmapFileField;
	private JTextField bitDataField;
	private JButton deselectAllButton;
	private JButton deselectButton;
	private JList deselectedList;
	private JTextField dvtDirField;
	private JTextField errorsField;
	private JTextField filesField;
	private JButton haltButton;
	private JCheckBox hardcopyBox;
	private JTextField iterationField;
	private JLabel modelLabel;
	private JLabel timeLabel;
	private JLabel outputFileLabel;
	private JLabel masterFileLabel;
	private JLabel bitmapFileLabel;
	private JLabel iterationLabel;
	private JLabel dvtDirLabel;
	private JLabel reportFileLabel;
	private JLabel languageLabel;
	private JLabel filesLabel;
	private JLabel jobLabel;
	private JLabel sumsLabel;
	private JLabel errorsLabel;
	private JLabel bitDataLabel;
	private JPanel emulationsPanel;
	private JPanel runPanel;
	private JPanel selectedPanel;
	private JPanel deselectedPanel;
	private JPanel jobPanel;
	private JPanel testInfoPanel;
	private JPanel progressPanel;
	private JScrollPane selectedScroll;
	private JScrollPane deselectedScroll;
	private JProgressBar jobProgressBar;
	private JCheckBox logDataBox;
	private JCheckBox logInfoBox;
	private JTextField masterFileField;
	private JTextField outputFileField;
	private JComboBox languageCombo;
	private JComboBox modelCombo;
	private JCheckBox repeatBox;
	private JTextField reportFileField;
	private JButton runButton;
	private JButton selectAllButton;
	private JButton selectButton;
	private JList selectedList;
	private JButton defaultButton;
	private JButton localButton;
	private JCheckBox stopOnErrorBox;
	private JTextField sumsField;
	private JTextField elapsedField;
	private JButton viewJobButton;

	/** Constructor */
	public AutoRegressionFrame() {
		// Passes no parent and no session plus the resource bundle name to TermFrame; the window
		// contents are built later by startPorts through initComponents.
		super(null, null, "com.dalvivik.pma.resources.DebugTerm");
	}

	/**
	 * Creates every widget, wires each listener to its on* handler and lays out the panels with
	 * GroupLayout, ending in pack; startPorts calls it once before it touches any field.
	 */
	private void initComponents() {
		runPanel = new JPanel();
		runButton = new JButton();
		haltButton = new JButton();
		stopOnErrorBox = new JCheckBox();
		repeatBox = new JCheckBox();
		jobPanel = new JPanel();
		modelCombo = new JComboBox();
		viewJobButton = new JButton();
		modelLabel = new JLabel();
		emulationsPanel = new JPanel();
		selectedPanel = new JPanel();
		selectedScroll = new JScrollPane();
		selectedList = new JList();
		deselectedPanel = new JPanel();
		deselectedScroll = new JScrollPane();
		deselectedList = new JList();
		selectAllButton = new JButton();
		selectButton = new JButton();
		deselectButton = new JButton();
		deselectAllButton = new JButton();
		hardcopyBox = new JCheckBox();
		languageLabel = new JLabel();
		languageCombo = new JComboBox();
		testInfoPanel = new JPanel();
		outputFileLabel = new JLabel();
		outputFileField = new JTextField();
		masterFileLabel = new JLabel();
		masterFileField = new JTextField();
		bitmapFileLabel = new JLabel();
		bitmapFileField = new JTextField();
		localButton = new JButton();
		dvtDirLabel = new JLabel();
		dvtDirField = new JTextField();
		defaultButton = new JButton();
		logDataBox = new JCheckBox();
		logInfoBox = new JCheckBox();
		reportFileLabel = new JLabel();
		reportFileField = new JTextField();
		progressPanel = new JPanel();
		jobLabel = new JLabel();
		jobProgressBar = new JProgressBar();
		filesLabel = new JLabel();
		filesField = new JTextField();
		sumsLabel = new JLabel();
		sumsField = new JTextField();
		errorsLabel = new JLabel();
		errorsField = new JTextField();
		bitDataLabel = new JLabel();
		bitDataField = new JTextField();
		elapsedField = new JTextField();
		timeLabel = new JLabel();
		iterationLabel = new JLabel();
		iterationField = new JTextField();

		// ======== this ========
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Closing is disabled by default, so the window only closes through onWindowClosing, which
		// stops a running test and writes the report first.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				onWindowClosing(e);
			}

			public void windowClosed(WindowEvent e) {
				onWindowClosed(e);
			}
		});

		// ======== runPanel ========
		runPanel.setBackground(new Color(230, 230, 230));
		runPanel.setBorder(BorderFactory.createTitledBorder("Test"));

		// ---- runButton ----
		runButton.setBackground(new Color(204, 255, 204));
		runButton.setText("Run");
		// Run resets the iteration count before starting, while timer-driven repeats call
		// startTest directly and keep counting.
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onRunClicked(e);
			}
		});

		// ---- haltButton ----
		haltButton.setBackground(new Color(255, 51, 93));
		haltButton.setText("Halt");
		haltButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onHaltClicked(e);
			}
		});

		// ---- stopOnErrorBox ----
		stopOnErrorBox.setBackground(new Color(230, 230, 230));
		stopOnErrorBox.setText("Stop on Error");

		// ---- repeatBox ----
		repeatBox.setBackground(new Color(230, 230, 230));
		repeatBox.setText("Repeat");

		// The run panel stacks Run and Halt above the Repeat and Stop on Error boxes, with the
		// three sized widgets sharing a 107-pixel preferred width that may grow.
		GroupLayout runLayout = new GroupLayout(runPanel);
		runPanel.setLayout(runLayout);
		runLayout.setHorizontalGroup(
				runLayout.createParallelGroup()
				.add(runLayout.createSequentialGroup()
						.addContainerGap()
						.add(runLayout.createParallelGroup()
								.add(repeatBox)
								.add(stopOnErrorBox, GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE)
								.add(runButton, GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE)
								.add(haltButton, GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE))
								.addContainerGap())
		);
		runLayout.setVerticalGroup(
				runLayout.createParallelGroup()
				.add(runLayout.createSequentialGroup()
						.add(runButton)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(haltButton)
						.add(20, 20, 20)
						.add(repeatBox)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(stopOnErrorBox)
						.addContainerGap(56, Short.MAX_VALUE))
		);

		// ======== jobPanel ========
		jobPanel.setBackground(new Color(230, 230, 230));
		jobPanel.setBorder(BorderFactory.createTitledBorder("Job"));

		// ---- modelCombo ----
		modelCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onModelChanged(e);
			}
		});

		// ---- viewJobButton ----
		viewJobButton.setText("View Job");
		viewJobButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onViewJobClicked(e);
			}
		});

		// ---- modelLabel ----
		modelLabel.setText("Model");

		// ======== emulationsPanel ========
		emulationsPanel.setBorder(BorderFactory.createTitledBorder("Emulations"));

		// ======== selectedPanel ========
		selectedPanel.setBackground(new Color(230, 230, 230));
		selectedPanel.setBorder(BorderFactory.createTitledBorder("Selected"));

		// ======== selectedScroll ========
		{
			selectedScroll.setViewportView(selectedList);
		}

		GroupLayout selectedLayout = new GroupLayout(selectedPanel);
		selectedPanel.setLayout(selectedLayout);
		selectedLayout.setHorizontalGroup(
				selectedLayout.createParallelGroup()
				.add(selectedLayout.createSequentialGroup()
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(selectedScroll, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		selectedLayout.setVerticalGroup(
				selectedLayout.createParallelGroup()
				.add(selectedLayout.createSequentialGroup()
						.add(selectedScroll, GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)
						.addContainerGap())
		);

		// ======== deselectedPanel ========
		deselectedPanel.setBackground(new Color(230, 230, 230));
		deselectedPanel.setBorder(BorderFactory.createTitledBorder("Deselected"));

		// ======== deselectedScroll ========
		{
			deselectedScroll.setViewportView(deselectedList);
		}

		GroupLayout deselectedLayout = new GroupLayout(deselectedPanel);
		deselectedPanel.setLayout(deselectedLayout);
		deselectedLayout.setHorizontalGroup(
				deselectedLayout.createParallelGroup()
				.add(GroupLayout.TRAILING, deselectedLayout.createSequentialGroup()
						.addContainerGap()
						.add(deselectedScroll, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
						.addContainerGap())
		);
		deselectedLayout.setVerticalGroup(
				deselectedLayout.createParallelGroup()
				.add(deselectedLayout.createSequentialGroup()
						.add(deselectedScroll, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
						.addContainerGap())
		);

		// ---- selectAllButton ----
		selectAllButton.setText("<<");
		selectAllButton.setToolTipText("Select all emulations");
		selectAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSelectAllClicked(e);
			}
		});

		// ---- selectButton ----
		selectButton.setText("<-");
		selectButton.setToolTipText("Select emulation");
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSelectClicked(e);
			}
		});

		// ---- deselectButton ----
		deselectButton.setText("->");
		deselectButton.setToolTipText("Deselect emulation");
		deselectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onDeselectClicked(e);
			}
		});

		// ---- deselectAllButton ----
		deselectAllButton.setText(">>");
		deselectAllButton.setToolTipText("Deselect all emulations");
		deselectAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onDeselectAllClicked(e);
			}
		});

		// The selected list sits on the left, the four move buttons are in a column in the middle,
		// and the deselected list takes the remaining width on the right.
		GroupLayout emulationsLayout = new GroupLayout(emulationsPanel);
		emulationsPanel.setLayout(emulationsLayout);
		emulationsLayout.setHorizontalGroup(
				emulationsLayout.createParallelGroup()
				.add(emulationsLayout.createSequentialGroup()
						.addContainerGap()
						.add(selectedPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(18, 18, 18)
						.add(emulationsLayout.createParallelGroup()
								.add(deselectButton)
								.add(deselectAllButton)
								.add(selectButton)
								.add(selectAllButton))
								.add(18, 18, 18)
								.add(deselectedPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addContainerGap())
		);
		emulationsLayout.setVerticalGroup(
				emulationsLayout.createParallelGroup()
				.add(GroupLayout.TRAILING, emulationsLayout.createSequentialGroup()
						.add(emulationsLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(emulationsLayout.createSequentialGroup()
										.add(selectedPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(1, 1, 1))
										.add(emulationsLayout.createSequentialGroup()
												.addContainerGap()
												.add(selectAllButton)
												.addPreferredGap(LayoutStyle.RELATED)
												.add(selectButton)
												.addPreferredGap(LayoutStyle.RELATED, 8, Short.MAX_VALUE)
												.add(deselectButton)
												.addPreferredGap(LayoutStyle.RELATED)
												.add(deselectAllButton)))
												.addContainerGap())
												.add(emulationsLayout.createSequentialGroup()
														.add(3, 3, 3)
														.add(deselectedPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(15, 15, 15))
		);

		// ---- hardcopyBox ----
		hardcopyBox.setBackground(new Color(230, 230, 230));
		hardcopyBox.setText("Hardcopy");
		hardcopyBox.setToolTipText("Tests will be printed on paper");

		// ---- languageLabel ----
		languageLabel.setText("Language");

		// ---- languageCombo ----
		languageCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onLanguageChanged(e);
			}
		});

		// The job panel puts the model and language combos, View Job and Hardcopy in one row above
		// the emulations panel, which takes all free space.
		GroupLayout jobLayout = new GroupLayout(jobPanel);
		jobPanel.setLayout(jobLayout);
		jobLayout.setHorizontalGroup(
				jobLayout.createParallelGroup()
				.add(jobLayout.createSequentialGroup()
						.add(jobLayout.createParallelGroup()
								.add(GroupLayout.LEADING, jobLayout.createSequentialGroup()
										.addContainerGap()
										.add(emulationsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.add(jobLayout.createSequentialGroup()
												.add(21, 21, 21)
												.add(modelLabel)
												.addPreferredGap(LayoutStyle.RELATED)
												.add(modelCombo, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.UNRELATED)
												.add(languageLabel)
												.addPreferredGap(LayoutStyle.RELATED)
												.add(languageCombo, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
												.add(18, 18, 18)
												.add(viewJobButton)
												.addPreferredGap(LayoutStyle.RELATED, 126, Short.MAX_VALUE)
												.add(hardcopyBox)))
												.addContainerGap())
		);
		jobLayout.setVerticalGroup(
				jobLayout.createParallelGroup()
				.add(jobLayout.createSequentialGroup()
						.add(jobLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(modelLabel)
								.add(hardcopyBox)
								.add(modelCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(languageLabel)
								.add(languageCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(viewJobButton))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(emulationsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addContainerGap())
		);

		// ======== testInfoPanel ========
		testInfoPanel.setBackground(new Color(230, 230, 230));
		testInfoPanel.setBorder(BorderFactory.createTitledBorder("Test Info"));

		// ---- outputFileLabel ----
		outputFileLabel.setText("Output File");

		// ---- outputFileField ----
		outputFileField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOutputFileChanged(e);
			}
		});

		// ---- masterFileLabel ----
		masterFileLabel.setText("Master File");

		// ---- masterFileField ----
		masterFileField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onMasterFileChanged(e);
			}
		});

		// ---- bitmapFileLabel ----
		bitmapFileLabel.setText("Bitmap File");

		// ---- bitmapFileField ----
		bitmapFileField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBitmapFileChanged(e);
			}
		});

		// ---- localButton ----
		localButton.setText("Local");
		localButton.setToolTipText("Default files in current directory");
		localButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onLocalClicked(e);
			}
		});

		// ---- dvtDirLabel ----
		dvtDirLabel.setText("DVT Dir");

		// ---- dvtDirField ----
		dvtDirField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onDvtDirChanged(e);
			}
		});

		// ---- defaultButton ----
		defaultButton.setText("Default");
		defaultButton.setToolTipText("Default files in current directory");
		defaultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onDefaultClicked(e);
			}
		});

		// ---- logDataBox ----
		logDataBox.setBackground(new Color(230, 230, 230));
		logDataBox.setText("Log Data");

		// ---- logInfoBox ----
		logInfoBox.setBackground(new Color(230, 230, 230));
		logInfoBox.setText("Log Info");
		logInfoBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onLogInfoChanged(e);
			}
		});

		// ---- reportFileLabel ----
		reportFileLabel.setText("Report File");

		// ---- reportFileField ----
		reportFileField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onReportFileChanged(e);
			}
		});

		// The test info panel stacks the output, bitmap, master, report and DVT dir rows, with the
		// log checkboxes and the Default and Local buttons on the bottom row.
		GroupLayout testInfoLayout = new GroupLayout(testInfoPanel);
		testInfoPanel.setLayout(testInfoLayout);
		testInfoLayout.setHorizontalGroup(
				testInfoLayout.createParallelGroup()
				.add(testInfoLayout.createSequentialGroup()
						.add(testInfoLayout.createParallelGroup()
								.add(testInfoLayout.createSequentialGroup()
										.addContainerGap()
										.add(testInfoLayout.createParallelGroup()
												.add(testInfoLayout.createSequentialGroup()
														.add(logDataBox)
														.addPreferredGap(LayoutStyle.UNRELATED)
														.add(logInfoBox)
														.addPreferredGap(LayoutStyle.RELATED, 208, Short.MAX_VALUE)
														.add(defaultButton)
														.addPreferredGap(LayoutStyle.RELATED)
														.add(localButton))
														.add(testInfoLayout.createSequentialGroup()
																.add(outputFileLabel)
																.addPreferredGap(LayoutStyle.RELATED)
																.add(outputFileField, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE))
																.add(testInfoLayout.createSequentialGroup()
																		.add(bitmapFileLabel)
																		.addPreferredGap(LayoutStyle.RELATED)
																		.add(bitmapFileField, GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE))))
																		.add(GroupLayout.TRAILING, testInfoLayout.createSequentialGroup()
																				.add(31, 31, 31)
																				.add(dvtDirLabel)
																				.addPreferredGap(LayoutStyle.RELATED)
																				.add(dvtDirField, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE))
																				.add(testInfoLayout.createSequentialGroup()
																						.addContainerGap()
																						.add(masterFileLabel)
																						.addPreferredGap(LayoutStyle.RELATED)
																						.add(masterFileField, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE))
																						.add(testInfoLayout.createSequentialGroup()
																								.addContainerGap()
																								.add(reportFileLabel)
																								.addPreferredGap(LayoutStyle.RELATED)
																								.add(reportFileField, GroupLayout.DEFAULT_SIZE, 443, Short.MAX_VALUE)))
																								.addContainerGap())
		);
		testInfoLayout.setVerticalGroup(
				testInfoLayout.createParallelGroup()
				.add(testInfoLayout.createSequentialGroup()
						.add(testInfoLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(outputFileField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(outputFileLabel))
								.addPreferredGap(LayoutStyle.RELATED)
								.add(testInfoLayout.createParallelGroup(GroupLayout.BASELINE)
										.add(bitmapFileField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(bitmapFileLabel))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(testInfoLayout.createParallelGroup(GroupLayout.BASELINE)
												.add(masterFileField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.add(masterFileLabel))
												.addPreferredGap(LayoutStyle.RELATED)
												.add(testInfoLayout.createParallelGroup(GroupLayout.BASELINE)
														.add(reportFileField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.add(reportFileLabel))
														.addPreferredGap(LayoutStyle.RELATED)
														.add(testInfoLayout.createParallelGroup(GroupLayout.BASELINE)
																.add(dvtDirField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																.add(dvtDirLabel))
																.add(18, 18, 18)
																.add(testInfoLayout.createParallelGroup(GroupLayout.BASELINE)
																		.add(logDataBox)
																		.add(logInfoBox)
																		.add(defaultButton)
																		.add(localButton))
																		.addContainerGap(15, Short.MAX_VALUE))
		);

		// ======== progressPanel ========
		progressPanel.setBackground(new Color(230, 230, 230));
		progressPanel.setBorder(BorderFactory.createTitledBorder("Progress"));

		// ---- jobLabel ----
		jobLabel.setText("Job");

		// ---- jobProgressBar ----
		jobProgressBar.setToolTipText("");

		// ---- filesLabel ----
		filesLabel.setText("Files");

		// ---- filesField ----
		filesField.setHorizontalAlignment(SwingConstants.RIGHT);

		// ---- sumsLabel ----
		sumsLabel.setText("Sums");

		// ---- sumsField ----
		sumsField.setHorizontalAlignment(SwingConstants.RIGHT);

		// ---- errorsLabel ----
		errorsLabel.setText("Errors");

		// ---- errorsField ----
		errorsField.setHorizontalAlignment(SwingConstants.RIGHT);

		// ---- bitDataLabel ----
		bitDataLabel.setText("Bit Data");

		// ---- bitDataField ----
		bitDataField.setHorizontalAlignment(SwingConstants.RIGHT);

		// ---- elapsedField ----
		elapsedField.setHorizontalAlignment(SwingConstants.RIGHT);

		// ---- timeLabel ----
		timeLabel.setText("Time");

		// ---- iterationLabel ----
		iterationLabel.setText("Iteration");

		// ---- iterationField ----
		iterationField.setHorizontalAlignment(SwingConstants.RIGHT);

		GroupLayout progressLayout = new GroupLayout(progressPanel);
		progressPanel.setLayout(progressLayout);
		progressLayout.setHorizontalGroup(
				progressLayout.createParallelGroup()
				.add(progressLayout.createSequentialGroup()
						.addContainerGap()
						.add(progressLayout.createParallelGroup()
								.add(progressLayout.createSequentialGroup()
										.add(progressLayout.createParallelGroup()
												.add(filesField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
												.add(filesLabel))
												.addPreferredGap(LayoutStyle.RELATED)
												.add(progressLayout.createParallelGroup()
														.add(sumsLabel)
														.add(sumsField, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE))
														.addPreferredGap(LayoutStyle.RELATED)
														.add(progressLayout.createParallelGroup()
																.add(bitDataField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
																.add(bitDataLabel))
																.addPreferredGap(LayoutStyle.RELATED)
																.add(progressLayout.createParallelGroup()
																		.add(errorsField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
																		.add(errorsLabel))
																		.addPreferredGap(LayoutStyle.RELATED)
																		.add(progressLayout.createParallelGroup()
																				.add(timeLabel)
																				.add(elapsedField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
																				.addPreferredGap(LayoutStyle.RELATED)
																				.add(progressLayout.createParallelGroup()
																						.add(iterationLabel)
																						.add(iterationField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)))
																						.add(GroupLayout.TRAILING, progressLayout.createSequentialGroup()
																								.add(jobLabel)
																								.add(18, 18, 18)
																								.add(jobProgressBar, GroupLayout.DEFAULT_SIZE, 652, Short.MAX_VALUE)))
																								.addContainerGap())
		);
		// Gives the Errors, Files and Sums fields one shared width so the progress counters line
		// up.
		progressLayout.linkSize(new Component[] {errorsField, filesField, sumsField}, GroupLayout.HORIZONTAL);
		progressLayout.setVerticalGroup(
				progressLayout.createParallelGroup()
				.add(progressLayout.createSequentialGroup()
						.addContainerGap()
						.add(progressLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(jobProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(jobLabel))
								.add(17, 17, 17)
								.add(progressLayout.createParallelGroup()
										.add(progressLayout.createSequentialGroup()
												.add(progressLayout.createParallelGroup(GroupLayout.TRAILING)
														.add(filesLabel)
														.add(sumsLabel))
														.addPreferredGap(LayoutStyle.RELATED)
														.add(progressLayout.createParallelGroup(GroupLayout.CENTER)
																.add(filesField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																.add(sumsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
																.add(progressLayout.createParallelGroup(GroupLayout.TRAILING)
																		.add(progressLayout.createParallelGroup(GroupLayout.BASELINE)
																				.add(elapsedField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																				.add(bitDataField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																				.add(errorsField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
																				.add(progressLayout.createSequentialGroup()
																						.add(progressLayout.createParallelGroup(GroupLayout.BASELINE)
																								.add(timeLabel)
																								.add(errorsLabel)
																								.add(bitDataLabel))
																								.add(25, 25, 25)))
																								.add(progressLayout.createParallelGroup(GroupLayout.TRAILING)
																										.add(iterationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																										.add(progressLayout.createSequentialGroup()
																												.add(iterationLabel)
																												.add(25, 25, 25))))
																												.addContainerGap(13, Short.MAX_VALUE))
		);

		// The window puts test info and the run panel side by side at the top, the job panel in
		// the middle and the progress panel at the bottom across the full width.
		GroupLayout contentLayout = new GroupLayout(getContentPane());
		getContentPane().setLayout(contentLayout);
		contentLayout.setHorizontalGroup(
				contentLayout.createParallelGroup()
				.add(GroupLayout.TRAILING, contentLayout.createSequentialGroup()
						.addContainerGap()
						.add(contentLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, progressPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(contentLayout.createSequentialGroup()
										.add(testInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(18, 18, 18)
										.add(runPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(10, 10, 10))
										.add(jobPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addContainerGap())
		);
		contentLayout.setVerticalGroup(
				contentLayout.createParallelGroup()
				.add(GroupLayout.TRAILING, contentLayout.createSequentialGroup()
						.addContainerGap()
						.add(contentLayout.createParallelGroup()
								.add(runPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(testInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.add(18, 18, 18)
								.add(jobPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(18, 18, 18)
								.add(progressPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addContainerGap())
		);
		pack();
	}

	// Event handlers >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	/** Called when the selected Model changes */
	private void onModelChanged(ActionEvent e) {
		// Only the "comboBoxChanged" command is acted on; a new model refills the deselected list
		// and clears the selection, and the tooltips are recomputed because ${model} expands by
		// model, e.g. a model starting with "L" gives "l5".
		if (e.getActionCommand().equals("comboBoxChanged")) {
			refreshLists(deselectedList, selectedList);
			outputFileField.setToolTipText(expandModelPath(outputFileField
					.getText()));
			bitmapFileField.setToolTipText(expandModelPath(bitmapFileField
					.getText()));
			masterFileField.setToolTipText(expandModelPath(masterFileField
					.getText()));
		}
	}

	/**
	 * Called when the run button is clicked
	 */
	private void onRunClicked(ActionEvent e) {
		// Starting from 0 means the first run of this click shows iteration 1.
		iteration = 0; // reset
		startTest();
	}

	/**
	 * Called as the window is closed
	 */
	private void onWindowClosed(WindowEvent e) {
	}

	/**
	 * Called when the window is being closed
	 */
	private void onWindowClosing(WindowEvent e) {

		// The job view is disposed first, then stopTest halts and joins the worker and writes the
		// report before closeWindow runs.
		if (jobView != null) jobView.dispose();
		stopTest();
		closeWindow();
	}

	/**
	 * Called when the halt button is clicked
	 */
	private void onHaltClicked(ActionEvent e) {
		stopTest();
	}

	/**
	 * Called when the select all button is clicked
	 */
	private void onSelectAllClicked(ActionEvent e) {
		// Refilling the selected list with every emulation also empties the deselected list and
		// rebuilds the job steps.
		refreshLists(selectedList, deselectedList);
	}

	/**
	 * Called when the deselect all button is clicked
	 */
	private void onDeselectAllClicked(ActionEvent e) {
		refreshLists(deselectedList, selectedList);
	}

	/**
	 * Called when the select button is clicked
	 */
	private void onSelectClicked(ActionEvent e) {
		// Moves only the highlighted deselected entries, leaving the rest in place.
		moveSelected(deselectedList, selectedList);
	}

	/**
	 * Called when the deselect button is clicked
	 */
	private void onDeselectClicked(ActionEvent e) {
		moveSelected(selectedList, deselectedList);
	}

	/**
	 * Called when the view button is clicked
	 */
	private void onViewJobClicked(ActionEvent e) {
		// A new view is made on each click and replaces the old reference, so pushJobStepsToView
		// only updates the newest view; its title carries the session's printer name.
		jobView = new AutoRegressionTestJobView();
		jobView.setJobs(jobSteps);
		jobView.setTitle("Auto Regression Test Job View "
				+ "[" + session.getPrinterName() + "]");
		DialogPlacer.place(parentFrame, jobView);
		jobView.setVisible(true);
	}

	/**
	 * Called when the output file field changes
	 */
	private void onOutputFileChanged(ActionEvent e) {
		// Shows the raw text, with any ${model} left unexpanded, unlike updateTooltips.
		outputFileField.setToolTipText(outputFileField.getText());
	}

	/**
	 * Called when the bitmap file field changes
	 */
	private void onBitmapFileChanged(ActionEvent e) {
		bitmapFileField.setToolTipText(bitmapFileField.getText());
	}

	/**
	 * Called when the master file field changes
	 */
	private void onMasterFileChanged(ActionEvent e) {
		masterFileField.setToolTipText(masterFileField.getText());
	}

	/**
	 * Called when the local button is clicked
	 */
	private void onLocalClicked(ActionEvent e) {
		// Relative names resolve against the working directory; they hold no ${model} token, so
		// expansion leaves them unchanged, and the report field is left as it is.
		outputFileField.setText("temp.out");
		bitmapFileField.setText("temp.bit");
		masterFileField.setText("temp.sum");
		updateTooltips();
	}

	/**
	 * Called when the DVT dir text field changes
	 */
	private void onDvtDirChanged(ActionEvent e) {
		// The test suite learns the new directory only when it is loaded; refreshPaths then
		// rebuilds the default paths, or shows an error dialog and leaves the fields as they are
		// if the directory is missing.
		if (testSuite != null)
			testSuite.setDvtDir(dvtDirField.getText());
		refreshPaths();
	}

	/**
	 * Called when the default button is clicked
	 */
	private void onDefaultClicked(ActionEvent e) {
		// Rebuilds the default paths from the DVT dir field without passing the directory to the
		// test suite.
		refreshPaths();
	}

	/**
	 * Called when the selected language changes
	 */
	private void onLanguageChanged(ActionEvent e) {
		// Same handling as a model change: the emulation lists are refilled for the new language,
		// all deselected, and the path tooltips are refreshed.
		if (e.getActionCommand().equals("comboBoxChanged")) {
			refreshLists(deselectedList, selectedList);
			outputFileField.setToolTipText(expandModelPath(outputFileField
					.getText()));
			bitmapFileField.setToolTipText(expandModelPath(bitmapFileField
					.getText()));
			masterFileField.setToolTipText(expandModelPath(masterFileField
					.getText()));
		}
	}

	/**
	 * Called when the report file field changes
	 */
	private void onReportFileChanged(ActionEvent e) {
	}

	/**
	 * Called when the "log Info" checkbox changes
	 */
	private void onLogInfoChanged(ActionEvent e) {
	}

	// Event handlers >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

	/**
	 * Opens the comm ports necessary for talking with the printer being tested
	 * 
	 * @return true if successful, false otherwise
	 */
	@Override
	public boolean startPorts() {
		// The widgets must exist before anything below sets combos, fields or lists.
		initComponents();
		DialogPlacer.place(parentFrame, this);

		clockTimer = new java.util.Timer();
		// First run has no delay and then one every 1000 ms; the task only touches the display
		// while a job runs, apart from its repeat check.
		clockTimer.schedule(new ElapsedTimerTask(), 0, 1000);

		testSuite = new AutoRegressionTestData();
		try {
			// A SAXException here makes startPorts return false, so the ports are reported as not
			// started.
			testSuite.init();
		} catch(SAXException e) {
			System.out.println("Error: Cannot read test data, " + e);
			return false;
		}
		// A psa_test_suite.xml in the working directory takes precedence over the copy on the
		// class path; a failed read of either returns false.
		if (new File("psa_test_suite.xml").exists())
			{
			if (!testSuite.read("psa_test_suite.xml"))
				return false;
		} else {
			// If the file is not present in the current directory, load it from the class path
			ClassLoader cl = this.getClass().getClassLoader();
			InputStream inStream = cl.getResourceAsStream("com/dalvivik/pma/art/psa_test_suite.xml");
			if (inStream == null) return false;
			if (!testSuite.read(inStream))
				return false;
		}


		Map <String, String> models = testSuite.getModels();
		// Both combos are filled from the map keys, in the order the maps return them.
		modelCombo.setModel(new DefaultComboBoxModel(models.keySet().toArray()));
		modelCombo.setSelectedItem(defaultModel);
		Map<String, String> languages = testSuite.getLanguages();
		languageCombo.setModel(new DefaultComboBoxModel(languages.keySet()
				.toArray()));
		languageCombo.setSelectedItem(defaultLanguage);

		// The starting DVT directory depends on whether the test suite reports a Windows platform.
		if (testSuite.isWindows())
			dvtDirField.setText(testSuite.DEFAULT_DVT_DIR_MSWIN);
		else
			dvtDirField.setText(testSuite.DEFAULT_DVT_DIR_UNIX);
		// The directory is given to the test suite before refreshPaths builds the file paths from
		// it.
		testSuite.setDvtDir(dvtDirField.getText());

		refreshPaths();
		// Starts with every emulation in the deselected list, so the first job steps come from an
		// empty selection.
		refreshLists(deselectedList, selectedList);

		sigaReader = new ResponseCollector(this, "****SIGA");
		sigaReader.start();
		bmpsReader = new ResponseCollector(this, "****BMPS");
		bmpsReader.start();

		// Raise the socket close delay when it is still at its default value
		String delayStr = System.getProperty("MACRO_SKT_CLOSE_DELAY", "50");
		if (delayStr.equals("50")) {
			System.setProperty("MACRO_SKT_CLOSE_DELAY", "100");
		}

		return true;
	}

	/** Uses the dvtDirField to customize file paths */
	void refreshPaths() {
		// Without an existing directory a dialog is shown and all path fields keep their current
		// text.
		File dirFile = new File(dvtDirField.getText());
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			JOptionPane.showMessageDialog(this,
					"DVT Directory could not be found",
					"Directory no found", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The ${model} token stays in the text and is only expanded when files are opened; with
		// dir "/d" the output path reads "/d/<autoregr dir>/resultchksums/${model}/temp.out" and
		// opens as ".../t5/temp.out" for a model starting with "T".
		outputFileField.setText(dvtDirField.getText() + "/"
				+ testSuite.DEFAULT_AUTOREGR_DIR + "/resultchksums/${model}/"
				+ "temp.out");
		bitmapFileField.setText(dvtDirField.getText() + "/"
				+ testSuite.DEFAULT_AUTOREGR_DIR + "/resultchksums/${model}/"
				+ "temp.bit");
		masterFileField.setText(dvtDirField.getText() + "/"
				+ testSuite.DEFAULT_AUTOREGR_DIR + "/masterchksums/${model}/ptx/"
				+ "temp.sum");
		// The report file is a plain name, so it lands in the working directory.
		reportFileField.setText("temp.rpt");
		updateTooltips();
	}

	/**
	 * Fills in the tooltips for all the text fields that need to have token in
	 * them expanded
	 */
	void updateTooltips() {
		// The tooltips show the paths with ${model} already expanded for the current model, so the
		// user sees the file that will be opened.
		outputFileField.setToolTipText(expandModelPath(outputFileField
				.getText()));
		bitmapFileField.setToolTipText(expandModelPath(bitmapFileField
				.getText()));
		masterFileField.setToolTipText(expandModelPath(masterFileField
				.getText()));
	}

	/**
	 * Does nothing for this frame.
	 */
	@Override
	public void markDone(String cmd) {
	}

	/**
	 * Receive data from the printer through one of the configurable sockets
	 * 
	 * @param cmd -
	 *            An identifier for the socket
	 * @param data -
	 *            Data received
	 */
	@Override
	public void receive(String cmd, byte[] data) {
		// The whole chunk is logged as a serial entry before carriage returns are dropped.
		logEntry(new String(data), false, LOG_SERIAL);

		byte[] single = new byte[1];
		for (int i = 0; i < data.length; i++) {
			// Carriage returns are dropped for both identifiers, so CRLF lines end at the line
			// feed and no 0x0d byte reaches the bitmap file.
			if (data[i] == 0x0d) // skip carriage returns
				continue;
			single[0] = data[i];
			String sin = new String(single);
			if (cmd.equals("****SIGA")) {
				serialBuffer.append(sin);
				// A line feed ends the line: the text before it goes to handleChecksumLine and the
				// buffer is emptied, so the line feed itself is never part of a line.
				if (data[i] == 0x0a) {
					handleChecksumLine(lineBuffer.toString());
					lineBuffer.delete(0, lineBuffer.length());
				} else {
					lineBuffer.append(sin);
				}
			} else {
				// Bytes for any other identifier go to the bitmap file, flushed one at a time, and
				// the byte count is updated each time.
				try {
					bitmapStream.write(sin.getBytes());
					bitmapStream.flush();
					bitmapByteCount += sin.length();
					bitDataField.setText(new Integer(bitmapByteCount)
							.toString());

				} catch (IOException e) {
					System.out.println("Bitmap file write error: " + e);
				}
			}
		}
	}

	/**
	 * Look for checksum lines in the data coming back from the printer. Such
	 * lines have the following form: ^^1234abcd^^
	 */
	private void handleChecksumLine(String line) {
		// Only lines that start and end with "^^" count; for "^^1234abcd^^" substring(2, 10)
		// yields "1234abcd", and a marked line shorter than 10 characters throws and is caught.
		String checksum = null;
		if (line.startsWith("^^") && line.endsWith("^^")) {
			try {
				checksum = line.substring(2, 10);
			} catch (Exception e) {
				System.out.println("Caught exception in handleChecksumLine, "
						+ e);
			}
			// Counted even when the checksum could not be extracted, so Sums reflects every marked
			// line.
			checksumCount++;
			try {
				// Checksums are recorded and verified only while an output file is open; the index
				// moves after verifying, so a file's first checksum is compared with expected
				// entry 0.
				if (checksumStream != null) {
					checksumStream.write(new String(checksum + "\n").getBytes());
					checksumStream.flush();
					verifyChecksum(checksum);
					checksumIndex++;
				} else {
					System.out.println("outputStream null checksum = " + line);
				}
			} catch (IOException e) {
				System.out.println("Output file write error: " + e);
			} catch (NullPointerException e) {
				System.out.println("Output file write error: " + e);
			}
			try {
				sumsField.setText(new Integer(checksumCount).toString());
				// A checksum line directly after a line starting "Last checksum:" marks the end of
				// the job output, which ends printAndWait's wait for the last checksum.
				if (lastLine.startsWith("Last checksum:")) {
					lastChecksumSeen = true;
				}
			} catch (Exception e) {
				System.out.println("Caught exception in handleChecksumLine, "
						+ e);
			}
		}
		// Recorded for every completed line, marked or not, so only the immediately preceding line
		// decides the last-checksum test.
		lastLine = line;
	}

	/**
	 * Reads the master file into sections: a line starting "Printing" opens a section named by the
	 * rest after "Printing ", and each following line, up to the next such line, is an expected
	 * checksum in order; lines before the first section are ignored.
	 */
	private void loadMasterFile() {
		BufferedReader reader = null;
		boolean noMaster = true;
		String masterPath = masterFileField.getText();

		// Cleared first, so a missing or unreadable master leaves verifyChecksum with nothing to
		// compare against.
		masterSections = null;
		masterTable = null;
		// An empty path shows "no master" and skips reading.
		if (masterPath == null || masterPath.equals("")) {
			errorsField.setText("no master");
			return;
		}
		// The path is expanded for the model selected when the job starts.
		File masterFile = new File(expandModelPath(masterPath));
		if (masterFile != null) {
			try {
				FileReader masterReader = new FileReader(masterFile);
				reader = new BufferedReader(masterReader);
			} catch(FileNotFoundException e) {
				System.out.println("Master file not found: " + e);
				errorsField.setText("no master");
			}
		}
		if (reader != null) {
			try {
				for(MasterSection section = null;;) {
					String line = reader.readLine();
					if (line == null) break;
					else
					if (line.startsWith("Printing")) {
						section = new MasterSection();
						String filePath = line.substring(new String("Printing ")
								.length());
						section.fileName = filePath;
						// The table key comes from getCommonFilename, the same function
						// verifyChecksum applies to the printed path, so both sides are matched on
						// that form.
						section.checksumKey = AutoRegressionTestData
								.getCommonFilename(filePath);
						if (masterSections == null)
							masterSections = new Vector();
						masterSections.add(section);
						if (masterTable == null)
							masterTable = new Hashtable();
						masterTable.put(section.checksumKey, section);
					}
					else if (section != null) {
						section.expectedChecksums.add(new String(line));
					}
				}
				// Only reached after reading to the end, so a file that opens but holds no
				// sections still clears the "no master" state while leaving the table null.
				noMaster = false;
			} catch(IOException e) {
				System.out.println("Cannot read master" + e);
			}
		}
		if (noMaster) errorsField.setText("no master");
	}

	private void verifyChecksum(String checksum) {
		// With no current file or no master loaded, every checksum passes unchecked.
		if (currentFile == null || masterTable == null) return;

		// find the master section
		String key = AutoRegressionTestData.getCommonFilename(currentFile);
		MasterSection section = (MasterSection)masterTable.get(key);
		// A printed file with no master section costs one error for each checksum it produces.
		if (section == null) {
			this.reportError("Master does not have a section for file "
					+ currentFile);
			return;
		}
		Vector v = section.expectedChecksums;
		// More checksums than expected is an error for each extra one; with two expected, the
		// third arrives at index 2 and is reported.
		if (checksumIndex >= v.size()) {
			reportError("Extra checksum produced for file " + currentFile);
			return;
		}
		// Exact, case-sensitive string comparison between the received checksum and the master
		// entry.
		String expected = (String)v.get(checksumIndex);
		if (expected == null || !checksum.equals(expected)) {
			reportError("Checksum mismatch for file " + currentFile);
		}
	}

	private void reportError(String msg) {
		// Every error, timeouts included, raises the count and unchecks Repeat, so the timer will
		// not restart a run that failed.
		errorCount++;
		errorsField.setText(new Integer(errorCount).toString());
		repeatBox.setSelected(false);
		// With two earlier errors the text reads "Checksum Error:3: " followed by the message.
		String message = "Checksum Error:" + errorCount + ": " + msg;
		appendReport(message + "\n\n");
		logEntry(message, false, LOG_ERROR);
	}

	private boolean openReportFile() {
		try {
			// The report path is expanded, any old file is deleted and recreated, and a new buffer
			// is started; an IOException returns false and startTest then does not run.
			String reportFilePath = expandModelPath(reportFileField.getText());
			File file = new File(reportFilePath);
			if (file.isFile())
				file.delete(); // get rid of old report file
			file.createNewFile();
			reportStream = new FileOutputStream(file);
			reportBuffer = new StringBuffer();
			return true;
		} catch (IOException e) {
			System.out.println("Report file error: " + e);
		}
		return false;
	}

	private void writeReport() {
		if (reportStream != null) {
			try {
				// The whole buffer, header included, is written in one call when the test stops.
				reportStream.write(reportBuffer.toString().getBytes());
				reportStream.flush();
			} catch (IOException e) {
				System.out.println("Report file write error: " + e);
			} catch (NullPointerException e) {
				System.out.println("Report file write error: " + e);
			}
		}
	}

	private void appendReport(String str) {
		// Logged as a report entry even when no report buffer exists.
		logEntry(str, false, LOG_REPORT);
		if (reportBuffer != null)
			reportBuffer.append(str);
	}

	private void prependReport(String str) {
		// The header is built at stop but inserted at the front, so it comes before the errors
		// appended during the run.
		if (reportBuffer != null)
			reportBuffer.insert(0, str);
	}

	/**
	 * Built when the test stops, so the error count shown is the final one; each job step is
	 * listed on its own line.
	 */
	private void buildReportHeader() {
		String header = "";
		header += "*********************************************************************\n";
		header += "* Auto Regression Test Report\n";
		header += "* Operator: " + System.getProperty("user.name", "unknown")
				+ "\n";
		header += "* Date: " + new Date().toString() + "\n";
		header += "* Error Count: " + errorCount + "\n";
		header += "*********************************************************************\n\n";
		header += "---------------------------------------------------------------------\n";
		header += "* Job Steps\n";
		header += "---------------------------------------------------------------------\n\n";
		for (Iterator iter = jobSteps.iterator(); iter.hasNext();) {
			header += (String) iter.next() + "\n";
		}
		prependReport(header + "\n\n");
	}

	private void writeErrorsHeader() {
		// Written at each start, so the errors appended afterwards fall under this heading.
		appendReport("---------------------------------------------------------------------\n");
		appendReport("* Errors\n");
		appendReport("---------------------------------------------------------------------\n\n");
	}

	/**
	 * @return The identification code of this frame type
	 */
	@Override
	public int getTermType() {
		return 12;
	}

	/**
	 * The on and off forms are fixed control strings sent through the session; startTest and the
	 * reboot step send the state of the Hardcopy box.
	 */
	void sendHardcopyFlag(boolean on) {
		if (on)
			session.sendCommand(new String("\fA")); // turn on hardcopy
		else
			session.sendCommand(new String("\fB")); // turn off hardcopy

	}

	/**
	 * Sent with true at each start and after each reboot step.
	 */
	void sendLogFlag(boolean on) {
		if (on)
			session.sendCommand(new String("\025A"));
		else
			session.sendCommand(new String("\025B"));

	}

	private boolean openDataLog() {
		logDataBox.setToolTipText("");
		try {
			// Creates a uniquely named "artdata...tmp" file in the working directory and shows its
			// name as the Log Data tooltip.
			File temp = File.createTempFile("artdata", ".tmp", new File(System
					.getProperty("user.dir")));
			logDataBox.setToolTipText(temp.getName());
			dataLogWriter = new FileWriter(temp);
			return true;
		} catch (IOException e) {
			// On failure the writer stays null, so logEntry drops that entry and tries to open the
			// log again on the next one.
			dataLogWriter = null;
			System.out.println("AutoRegressionTest could not create data log file, "
							+ e);
		}
		return false;
	}

	private void startTest() {
		// Does nothing while a job runs or when the session's port is closed; the timer's repeat
		// calls rely on this check.
		if (!jobRunning && session.isPortOpen()) {
			// Files open in order output, bitmap, report, stopping at the first failure; jobSteps
			// is checked last, so the files are created even when there is no job.
			if (openOutputFile() && openBitmapFile() && openReportFile()
					&& jobSteps != null) {

				startTime = System.currentTimeMillis();
				iteration++;
				iterationField.setText(new Integer(iteration).toString());
				jobRunning = true;
				this.setRunButtonBusy(true);
				resetProgress();
				writeErrorsHeader();

				// Each run points the print sender at the session printer's network address; with
				// close-when-done off, the worker calls closePort itself after the job and at each
				// reboot step.
				PrintModuleProperties props = new PrintModuleProperties();
				props.type = 2;
				props.networkAddress = this.session.getPrinterInfo().getIpAddress();
				printController.setPrinterProperties(props);
				printController.setCloseWhenDone(false);

				// Both flags are sent before the worker starts, so they precede the first printed
				// file.
				sendHardcopyFlag(hardcopyBox.isSelected());
				sendLogFlag(true);
				// run it in a thread and return
				jobThread = new Thread() {
					public void run() {
						setName("AutoRegressionJob");
						try {
							runJobSteps();
						} catch (InterruptedException e) {
							System.out.println("Auto regression job interrupted");
						}
						printController.closePort();
						jobRunning = false;
						stopTest();
						if (repeatBox.isSelected()) {
							repeatPending = true;
						}
					}
				};
				jobThread.setName("AutoRegJobThread");
				jobThread.start();
			} else {
				System.out.println("Error: Could not start Autoregression Test");
			}
		}
	}

	private void runJobSteps() throws InterruptedException {

		// Counters are reset per run, so each iteration reports only its own checksums and errors.
		checksumCount = 0;
		errorCount = 0;
		jobStartMillis = new Date().getTime();
		errorsField.setText(new Integer(errorCount).toString());
		// The bar's maximum counts every step, comments included.
		jobProgressBar.setMaximum(jobSteps.size());
		int progressCounter = 0;
		String sequenceString = "!PTX_SETUP\r\n" + "TEST_CHK-EOJ\r\n"
				+ "PTX_END\r\n";
		// The master is reloaded at each run, expanded for the model selected now.
		loadMasterFile();
		int totalFiles = 0, currentFile = 0;
		String carrot = "print ";
		// The total counts every step starting with "print", .cfg files included, for the
		// "n/total" display.
		for (Iterator iter = jobSteps.iterator(); iter.hasNext();) {
			String step = (String) iter.next();
			if (step.startsWith("print"))
				totalFiles++;
		}
		for (Iterator iter = jobSteps.iterator(); iter.hasNext();) {
			// Halt or Stop on Error takes effect between steps; a step already in printAndWait
			// ends through the interrupt from stopTest.
			if (!jobRunning)
				return;
			if (errorCount > 0 && stopOnErrorBox.isSelected()) {
				return;
			}
			jobProgressBar.setValue(progressCounter++);
			jobProgressBar.setToolTipText("");
			String step = (String) iter.next();
			if (step.startsWith("#")) {
				// comment step, skipped
			} else if (step.startsWith(carrot)) {
				String path = step.substring(carrot.length());
				try {
					// A .cfg file is printed but gets no "Printing" line in the output file,
					// although it still becomes currentFile and resets checksumIndex.
					if (!path.endsWith(".cfg"))
						checksumStream.write(new String("Printing " + path + "\n")
								.getBytes());
				} catch (IOException e) {
					System.out.println("Error writing output file: " + e);
				}
				// This local counter shadows the field, which is why the field is written as
				// this.currentFile.
				currentFile++;
				filesField.setText(new Integer(currentFile) + "/"
						+ new Integer(totalFiles));
				this.currentFile = path;
				this.checksumIndex = 0;
				this.jobProgressBar.setToolTipText("Printing " + this.currentFile);
				// Print steps wait only for the sender to go idle; the wait for the last checksum
				// happens at end_job.
				printAndWait(path, true, false);
			} else if (step.startsWith("reboot")) {
				// A reboot step waits 10 seconds, closes the print port, pauses session reads
				// until stopTest resumes them, and resends both flags.
				Thread.sleep(10000);
				printController.closePort();
				session.setReadsPaused(true);
				sendHardcopyFlag(hardcopyBox.isSelected());
				sendLogFlag(true);
			} else if (step.startsWith("sleep")) {
				// The value after the first six characters is taken as milliseconds: "sleep 5000"
				// gives substring(6) = "5000" and a 5-second pause.
				String secStr = step.substring(carrot.length());
				Thread.sleep(new Long(secStr).longValue());
			} else if (step.startsWith("end_job")) {
				// Sends the fixed sequence as data, not as a file name, and waits for the last
				// checksum.
				printAndWait(sequenceString, false, true);
			}
		}
		jobProgressBar.setValue(jobSteps.size());
	}

	private void stopTest() {
		// The interrupt and join only happen when a job is running; the interrupt makes the
		// worker's sleeps throw so it ends, and join waits until it has finished, its own stopTest
		// included.
		if (jobRunning) {
			repeatBox.setSelected(false);
			repeatPending = false;
			jobRunning = false;
			// End job
			jobThread.interrupt();
			try {
				jobThread.join();
			} catch (InterruptedException ignored) {
			}
			// The print is cancelled and session reads resumed, undoing any pause left by a reboot
			// step.
			printController.cancel();
			session.setReadsPaused(false);
		}
		// stop
		if (reportBuffer != null) {
			// After the header goes in front, the report is written and closed; both fields are
			// set to null so a second call skips this.
			if (reportStream != null) {
				try {
					// append job header and write stream
					buildReportHeader();
					writeReport();
					reportStream.close();
				} catch (IOException ignored) {
				}
				reportStream = null;
			}
			reportBuffer = null;
		}
		this.setRunButtonBusy(false);
		runButton.setBackground(new Color(204, 255, 204));

		// Each stream is closed and set to null, so repeated calls to stopTest do nothing here.
		if (checksumStream != null) {
			try {
				checksumStream.close();
				System.out.println("Closing outputStream");
			} catch (IOException ignored) {
			}
			checksumStream = null;
		}

		if (bitmapStream != null) {
			try {
				bitmapStream.close();
			} catch (IOException ignored) {
			}
			bitmapStream = null;
		}
		if (dataLogWriter != null) {
			try {
				dataLogWriter.close();
				logDataBox.setToolTipText("");
			} catch (IOException ignored) {
			}
			dataLogWriter = null;
		}
	}

	/**
	 * Yellow shows a running job and green a free one.
	 */
	private void setRunButtonBusy(boolean isBusy) {
		Color free = new Color(204, 255, 204);
		Color busy = new Color(255, 255, 153);
		runButton.setBackground((isBusy) ? busy : free);
	}

	/**
	 * Puts every emulation for the current model and language into filledList and empties emptiedList. This
	 * means any model or language change resets the selection to all-deselected.
	 */
	private void refreshLists(JList filledList, JList emptiedList) {
		// Does nothing until both combos have a selection; after the lists are swapped the job
		// steps are rebuilt from the selected list and pushed to any open job view.
		if (modelCombo.getSelectedItem() == null)
			return;
		if (languageCombo.getSelectedItem() == null)
			return;
		String modelName = modelCombo.getSelectedItem().toString();
		String language = languageCombo.getSelectedItem().toString();
		Map <String, String> emulations = testSuite.getEmulations(modelName,
				language);
		DefaultListModel lModel = new DefaultListModel();
		for (Iterator iter = emulations.keySet().iterator(); iter.hasNext();) {
			lModel.addElement(iter.next().toString());
		}
		filledList.setModel(lModel);
		emptiedList.setModel(new DefaultListModel());
		refreshJobSteps();
		pushJobStepsToView();
	}

	private void moveSelected(JList listA, JList listB) {
		// Move the selected elements to listB
		DefaultListModel modelA = (DefaultListModel) listA.getModel();
		DefaultListModel modelB = (DefaultListModel) listB.getModel();
		for (;;) {
			// Indices are read again after each move because removing an entry shifts the later
			// ones; with entries 1 and 3 highlighted, entry 1 moves first, the other is now at
			// index 2 and moves next, and both are appended to listB in order.
			int[] selections = listA.getSelectedIndices();
			if (selections.length == 0)
				break;
			modelB.addElement(modelA.elementAt(selections[0]));
			modelA.removeElementAt(selections[0]);
		}
		refreshJobSteps();
		pushJobStepsToView();
	}

	private void refreshJobSteps() {
		Vector emulations = collectSelectedSteps();
		// The job steps come from the test suite for the selected emulation names, so an empty
		// selection still yields a job set.
		jobSteps = testSuite.getJobSet(emulations);
	}

	private void pushJobStepsToView() {
		if (jobView != null) {
			jobView.setJobs(jobSteps);
		}
	}

	private void resetProgress() {
		jobProgressBar.setValue(0);
		filesField.setText("");
		sumsField.setText("");
		errorsField.setText("");
	}

	private Vector collectSelectedSteps() {
		Vector list = new Vector();
		// Copies the selected list's names in display order.
		Enumeration e = ((DefaultListModel) selectedList.getModel())
				.elements();

		for (; e.hasMoreElements();)
			list.add(e.nextElement());
		return list;
	}

	private String currentModelCode() {
		String selectedModel = (String) modelCombo.getSelectedItem();
		String code;

		// Only the first letter of the model decides: "L" gives "l5", "P" gives "p5", and anything
		// else, such as the default "T5204", gives "t5".
		if (selectedModel.startsWith("L"))
			code = "l5";
		else if (selectedModel.startsWith("P"))
			code = "p5";
		else
			code = "t5";
		return code;
	}

	String expandModelPath(String template) {
		// Replaces every ${model} token with the model code; text without the token comes back
		// unchanged.
		return Pattern.compile("\\$\\{model\\}")
		.matcher(template).replaceAll(currentModelCode());
	}

	private boolean openOutputFile() {
		try {
			// An existing output file is deleted and recreated, so each run starts with an empty
			// file; an IOException returns false and aborts the start.
			String filePath = expandModelPath(outputFileField.getText());
			File file = new File(filePath);
			if (file.isFile())
				file.delete(); // get rid of old output file
			file.createNewFile();
			this.checksumStream = new FileOutputStream(file);
			return true;
		} catch (IOException e) {
			System.out.println("Output file error: " + e);
		}
		return false;
	}

	private boolean openBitmapFile() {

		// Same handling as the output file, for the bitmap path.
		String filePath = expandModelPath(bitmapFileField.getText());

		try {
			File file = new File(filePath);
			if (file.isFile())
				file.delete(); // get rid of old output file
			file.createNewFile();
			bitmapStream = new FileOutputStream(file);
			return true;
		} catch (IOException e) {
			System.out.println("Bitmap file error: " + e);
		}
		return false;
	}

	private void copyStream(Reader in, Writer out) throws IOException {
		int c;
		// copy the input one character at a time
		BufferedReader reader = new BufferedReader(in);
		// Copies one character at a time from the reader until -1, flushing after each.
		while ((c = in.read()) != -1) {
			out.write(c);
			out.flush();
		}
	}

	/**
	 * Milliseconds since the last start, used in the timing log entries.
	 */
	private long elapsedMillis() {
		return System.currentTimeMillis() - startTime;
	}

	private void logEntry(String item, boolean fromFile, int entryType) {
		// LOG_DATA entries need Log Data checked and every other type needs Log Info checked; the
		// log file is only opened once an entry passes.
		if (!logInfoBox.isSelected() && entryType != LOG_DATA) return;
		if (!logDataBox.isSelected() && entryType == LOG_DATA) return;
		if (dataLogWriter == null && !openDataLog()) return;
		try {

			// (packetType){data}(packetType)

			dataLogWriter.write("<{<{(" + entryType + "){");
			// For file data the item is a path, and the file's contents become the record body.
			if (fromFile) {
				FileReader reader = new FileReader(new File(item));
				copyStream(reader, dataLogWriter);
				reader.close();
			} else
				dataLogWriter.write(item);
			dataLogWriter.write("}(" + entryType + ")}>}>\n");
			dataLogWriter.flush();
		} catch (IOException e) {
			System.out.println("AutoRegressionTest could not log data, " + e);
		}
	}

	private void printAndWait(String item, boolean fromFile,
			boolean waitForChecksum) throws InterruptedException {
		int maxLoops;

		// The flag is cleared only when this call waits for the last checksum, so print steps
		// leave it as it is.
		if (waitForChecksum) lastChecksumSeen = false;
		logEntry("Printing at " + elapsedMillis() + " " + item, false,
				LOG_TIMING);
		// The first attempt plus ten retries, each failure followed by a 3-second sleep, allow 11
		// attempts over about 33 seconds before the error; the method then carries on as if the
		// data had been accepted.
		maxLoops = 10;
		while (!printController.setDataSource(item, fromFile)) {
			Thread.sleep(3000);
			if (maxLoops <= 0) {
				// Timed out
				reportError("printAndWait timed out waiting for print() to return true");
				break;
			} else
				maxLoops--;
		}
		logEntry(item, fromFile, LOG_DATA);
		// Polls every 10 ms until the status reads "idle" in any case, with no time limit; an
		// interrupt from stopTest ends it by throwing from the sleep.
		while (!printController.getStatus().toLowerCase().equals("idle")) {
			Thread.sleep(10);
		}
		logEntry("Print idle at " + elapsedMillis(), false, LOG_TIMING);
		if (waitForChecksum) {
			// Wait for last checksum
			long timeout = (new Date().getTime()) + 60000; // 60 second timeout
			long lastCount = (long) checksumCount;
			while (!lastChecksumSeen) {
				Thread.sleep(500);
				if (((new Date().getTime()) > timeout && bitmapByteCount == 0)) {
					reportError("Timed out waiting for last checksum for file " + currentFile);
					break;
				} else if (checksumCount > lastCount) {
					timeout = (new Date().getTime() + 60000);
					lastCount = (long) checksumCount;
				}
			}
		}
		logEntry("Print wait ended at " + elapsedMillis(), false, LOG_TIMING);
	}

	/**
	 * Runs on the Timer's thread every second, updating the elapsed clock and restarting repeated
	 * tests.
	 */
	class ElapsedTimerTask extends TimerTask {

		public void run() {
			if (jobRunning) {
				// Formatting the duration as a GMT time turns milliseconds into HH:mm:ss, e.g.
				// 3723000 ms shows as "01:02:03".
				DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
				Date date = new Date(System.currentTimeMillis() - startTime);
				elapsedField.setText(formatter.format(date));
			}
			// repeatPending stays set, so while the repeated run is active startTest returns at
			// its jobRunning check; an unchecked Repeat, for example after reportError, stops the
			// restarts.
			if (repeatPending && repeatBox.isSelected()) {

				startTest();
			}
		}
	}

	/**
	 * One "Printing" block of the master file: its key, its file name and its expected checksums
	 * in file order.
	 */
	class MasterSection {
		String checksumKey = null;
		String fileName = null;
		Vector expectedChecksums = new Vector();
	}
}
