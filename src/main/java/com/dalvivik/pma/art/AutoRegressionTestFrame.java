/*
 * Drives an automated regression run against a connected printer from a Swing window. The operator
 * picks a model, a language and a set of emulations, and AutoRegressionTestData turns these into a
 * list of job steps. Run starts a background thread that prints files, reboots, sleeps or sends an
 * end-of-job text as each step says. Printer data comes back through handleStreamData, which
 * splits checksum text into lines for handleChecksumLine and writes every other byte to the bitmap
 * file. Each checksum goes to the output file and is compared with the master file loaded by
 * readMaster, and every mismatch goes into a report buffer that endTest writes out with a header
 * when the run stops. A one-second Timer updates the elapsed time and restarts the run while
 * Repeat stays checked, so fields such as testRunning, lastChecksum, checksumCount and the open
 * streams are touched by the Swing handlers, the job thread, the stream callbacks and the timer.
 */
package com.dalvivik.pma.art;

import com.dalvivik.pma.components.PrintModule;
import com.dalvivik.pma.components.PrintModuleProperties;
import com.dalvivik.pma.components.PrinterApplication;
import com.dalvivik.pma.ctrlport.StreamConsumer;
import com.dalvivik.pma.ctrlport.TextReader;
import com.dalvivik.pma.device.PrinterCommConstants;
import com.dalvivik.pma.layout.DialogManager;

import java.awt.Color;
import java.awt.event.ActionEvent;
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
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

import org.xml.sax.SAXException;

/**
 * Implements StreamConsumer so the two TextReaders started in init can deliver printer data to
 * handleStreamData and complete. The printer and parentFrame members used throughout are not
 * declared here and are used as inherited members.
 */
public class AutoRegressionTestFrame extends PrinterApplication implements
		StreamConsumer, PrinterCommConstants {

	/** Print module */
	private PrintModule printModule = new PrintModule();
	
	/** Signature analysis text reader */
	private TextReader siganReader;
	
	/** Bitmap text reader */
	private TextReader bitmapReader;
	
	/** Test running flag */
	private boolean testRunning;
	
	/** Test data */
	private AutoRegressionTestData testData;
	
	/** Job view frame */
	private AutoRegressionTestJobView jobView;
	
	/** Current job data */
	private Collection job;
	
	/** Last checksum */
	private boolean lastChecksum;
	
	/** Previous checksum line */
	private String lastChecksumLine = "";
	
	/** checksum data */
	private StringBuffer checksumData = new StringBuffer();
	
	/** checksum line */
	private StringBuffer checksumLine = new StringBuffer();
	
	/** Job thread */
	private Thread jobThread;
	
	/** Checksum count */
	private int checksumCount = 0;
	
	/** Bitmap count */
	private int bitmapCount = 0;
	
	/** Timing */
	private Timer secondTimer;
	/**
	 * Wall-clock start of the current iteration in milliseconds. startTest sets it, Tick uses it
	 * for the elapsed-time field, and getJobTime uses it for the timestamps in the info log.
	 */
	private long startDate; 
	
	/** Data streams files */
	private FileOutputStream outputStream;
	/**
	 * Receives every byte from non-checksum sources in handleStreamData. openBitmapStream opens it
	 * fresh for each run, and endTest closes it and sets it to null.
	 */
	private FileOutputStream bitmapStream;
	/**
	 * Opened by openReportStream but written only once, by outputReport inside endTest, after the
	 * header has been inserted in front of the buffered text.
	 */
	private FileOutputStream reportStream;
	
	/** Test again flag */
	private boolean testAgain = false;
	
	/** Iteration number */
	private int iteration = 0;
	
	/** Default model */
	private Object DEFAULT_MODEL = "T5204";

	/** Default language */
	private Object DEFAULT_LANGUAGE = "ASCII";
	
	/** Master error count */
	private int masterErrors;
	
	/** Data log file */
	private Writer dataLogWriter = null;
	
	/** Master checksums */
	private Vector masterRecords = null;
	/**
	 * Maps a common filename to its MasterRecord and is filled together with masterRecords by
	 * readMaster. A later section with the same common filename replaces the earlier one here,
	 * while both stay in the vector. When this is null there is no usable master, and
	 * checkWithMaster then compares nothing.
	 */
	private Hashtable masterHash = null;
	
	/** Current print file being read */
	private String currentPrintfile = null;
	
	/** Current checksum record index */
	private int currentChecksumIndex = 0;
	
	/** Text of report file */
	private StringBuffer reportBuffer = null;
	
	/** Job start time */
	private long jobStartTime = 0;
	
    /**
     * Section numbers that writeLog puts around each entry. LOG_DATA entries are kept only while
     * Log Data is checked, and every other section only while Log Info is checked.
     */
    private static final int LOG_DATA = 1;
    private static final int LOG_PRINT_INFO = 2;
    private static final int LOG_STREAM_DATA = 3;
    private static final int LOG_CHECKSUM_ERROR = 4;
    private static final int LOG_REPORT_TEXT = 5;

	//  ********* MASTER CHECKSUM RECORD ********* // 

	class MasterRecord {
		/**
		 * Key used in masterHash, produced by AutoRegressionTestData.getCommonFilename.
		 * checkWithMaster builds the same kind of key from the current print file to find its
		 * section.
		 */
		String filename = null;
		/**
		 * Text after the "Printing " prefix of the master header line, kept exactly as it appears
		 * in the file.
		 */
		String fullFilename = null;
		/**
		 * Checksum strings from the lines that follow the header, in file order. checkWithMaster
		 * reads them by position for t5 models, or reads the last entries for p5 models.
		 */
		Vector checksums = new Vector();
	}
	
	
	//  ********* CREATOR ********* // 

	/**
	 * Constructor
	 */
	public AutoRegressionTestFrame() {
		super(null, null, "com.dalvivik.pma.resources.DebugTerm");
	}


	/** 
	 * This method is called from init() to
	 * initialize the form.
	 */
	private void initComponents() {
        // Creates every widget before any layout code refers to it. The group layouts below only
        // place these instances, and each listener forwards to one of the ActionPerformed methods
        // further down.
        jPanel2 = new JPanel();
        runButton = new JButton();
        haltButton = new JButton();
        stopBox = new JCheckBox();
        repeatBox = new JCheckBox();
        jPanel5 = new JPanel();
        printerModel = new JComboBox();
        viewJobButton = new JButton();
        jLabel1 = new JLabel();
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        selectedList = new JList();
        jPanel4 = new JPanel();
        jScrollPane2 = new JScrollPane();
        deselectedList = new JList();
        selectAllButton = new JButton();
        selectButton = new JButton();
        deselectButton = new JButton();
        deselectAllButton = new JButton();
        hardcopy = new JCheckBox();
        jLabel2 = new JLabel();
        printerLanguage = new JComboBox();
        jPanel6 = new JPanel();
        jLabel11 = new JLabel();
        outputFilename = new JTextField();
        jLabel12 = new JLabel();
        masterFilename = new JTextField();
        jLabel13 = new JLabel();
        bitmapFilename = new JTextField();
        setLocalFileDefault = new JButton();
        jLabel15 = new JLabel();
        dvtDir = new JTextField();
        setDefaultFileDefault = new JButton();
        logDataBox = new JCheckBox();
        logInfoBox = new JCheckBox();
        jLabel16 = new JLabel();
        reportFilename = new JTextField();
        jPanel7 = new JPanel();
        jLabel5 = new JLabel();
        jobProgress = new JProgressBar();
        jLabel3 = new JLabel();
        filesField = new JTextField();
        jLabel7 = new JLabel();
        sumsField = new JTextField();
        jLabel8 = new JLabel();
        errorsField = new JTextField();
        jLabel9 = new JLabel();
        bitsField = new JTextField();
        timeField = new JTextField();
        jLabel10 = new JLabel();
        jLabel14 = new JLabel();
        iterationField = new JTextField();

        // Closing the window does nothing by itself, so every close goes through
        // formWindowClosing, which stops the test before the frame is closed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jPanel2.setBackground(new java.awt.Color(230, 230, 230));
        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder("Test"));
        runButton.setBackground(new java.awt.Color(204, 255, 204));
        runButton.setText("Run");
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        haltButton.setBackground(new java.awt.Color(255, 51, 93));
        haltButton.setText("Halt");
        haltButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                haltButtonActionPerformed(evt);
            }
        });

        stopBox.setBackground(new java.awt.Color(230, 230, 230));
        stopBox.setText("Stop on Error");

        repeatBox.setBackground(new java.awt.Color(230, 230, 230));
        repeatBox.setText("Repeat");

        // Test panel: Run, Halt, Repeat and Stop on Error are stacked in one column, and the
        // buttons and Stop on Error have a preferred width of 107.
        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(repeatBox)
                    .add(stopBox, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE)
                    .add(runButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE)
                    .add(haltButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 107, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(runButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(haltButton)
                .add(20, 20, 20)
                .add(repeatBox)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(stopBox)
                .addContainerGap(56, Short.MAX_VALUE))
        );

        jPanel5.setBackground(new java.awt.Color(230, 230, 230));
        jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder("Job"));
        printerModel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printerModelActionPerformed(evt);
            }
        });

        viewJobButton.setText("View Job");
        viewJobButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewJobButtonActionPerformed(evt);
            }
        });

        jLabel1.setText("Model");

        // The Emulations panel holds the Selected list on the left, the four move buttons in the
        // middle and the Deselected list on the right.
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder("Emulations"));
        jPanel3.setBackground(new java.awt.Color(230, 230, 230));
        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder("Selected"));
        jScrollPane1.setViewportView(selectedList);

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 95, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel4.setBackground(new java.awt.Color(230, 230, 230));
        jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder("Deselected"));
        jScrollPane2.setViewportView(deselectedList);

        org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Each arrow points toward the list that receives the items: << and <- move items into
        // Selected, and -> and >> move them into Deselected.
        selectAllButton.setText("<<");
        selectAllButton.setToolTipText("Select all emulations");
        selectAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectAllButtonActionPerformed(evt);
            }
        });

        selectButton.setText("<-");
        selectButton.setToolTipText("Select emulation");
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        deselectButton.setText("->");
        deselectButton.setToolTipText("Deselect emulation");
        deselectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deselectButtonActionPerformed(evt);
            }
        });

        deselectAllButton.setText(">>");
        deselectAllButton.setToolTipText("Deselect all emulations");
        deselectAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deselectAllButtonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(deselectButton)
                    .add(deselectAllButton)
                    .add(selectButton)
                    .add(selectAllButton))
                .add(18, 18, 18)
                .add(jPanel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jPanel3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(1, 1, 1))
                    .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(selectAllButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(selectButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 8, Short.MAX_VALUE)
                        .add(deselectButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(deselectAllButton)))
                .addContainerGap())
            .add(jPanel1Layout.createSequentialGroup()
                .add(3, 3, 3)
                .add(jPanel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(15, 15, 15))
        );

        // Read through enablePrinting by startTest and after each reboot step, to choose which
        // printing command is sent.
        hardcopy.setBackground(new java.awt.Color(230, 230, 230));
        hardcopy.setText("Hardcopy");
        hardcopy.setToolTipText("Tests will be printed on paper");

        jLabel2.setText("Language");

        printerLanguage.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printerLanguageActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel5Layout = new org.jdesktop.layout.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel5Layout.createSequentialGroup()
                        .add(21, 21, 21)
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(printerModel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 113, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(jLabel2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(printerLanguage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 113, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(18, 18, 18)
                        .add(viewJobButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 126, Short.MAX_VALUE)
                        .add(hardcopy))
                    .add(jPanel5Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(hardcopy)
                    .add(printerModel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2)
                    .add(printerLanguage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(viewJobButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel6.setBackground(new java.awt.Color(230, 230, 230));
        jPanel6.setBorder(javax.swing.BorderFactory.createTitledBorder("Test Info"));
        jLabel11.setText("Output File");

        outputFilename.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                outputFilenameActionPerformed(evt);
            }
        });

        jLabel12.setText("Master File");

        masterFilename.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                masterFilenameActionPerformed(evt);
            }
        });

        jLabel13.setText("Bitmap File");

        bitmapFilename.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bitmapFilenameActionPerformed(evt);
            }
        });

        setLocalFileDefault.setText("Local");
        setLocalFileDefault.setToolTipText("Default files in current directory");
        setLocalFileDefault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setLocalFileDefaultActionPerformed(evt);
            }
        });

        jLabel15.setText("DVT Dir");

        dvtDir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dvtDirActionPerformed(evt);
            }
        });

        setDefaultFileDefault.setText("Default");
        setDefaultFileDefault.setToolTipText("Default files in current directory");
        setDefaultFileDefault.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setDefaultFileDefaultActionPerformed(evt);
            }
        });

        logDataBox.setBackground(new java.awt.Color(230, 230, 230));
        logDataBox.setText("Log Data");

        logInfoBox.setBackground(new java.awt.Color(230, 230, 230));
        logInfoBox.setText("Log Info");
        logInfoBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                logInfoBoxActionPerformed(evt);
            }
        });

        jLabel16.setText("Report File");

        reportFilename.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reportFilenameActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel6Layout = new org.jdesktop.layout.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel6Layout.createSequentialGroup()
                .add(jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel6Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jPanel6Layout.createSequentialGroup()
                                .add(jLabel11)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(outputFilename, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE))
                            .add(jPanel6Layout.createSequentialGroup()
                                .add(jLabel13)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(bitmapFilename, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 440, Short.MAX_VALUE))
                            .add(jPanel6Layout.createSequentialGroup()
                                .add(logDataBox)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(logInfoBox)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 208, Short.MAX_VALUE)
                                .add(setDefaultFileDefault)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(setLocalFileDefault))))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel6Layout.createSequentialGroup()
                        .add(31, 31, 31)
                        .add(jLabel15)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(dvtDir, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE))
                    .add(jPanel6Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel12)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(masterFilename, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE))
                    .add(jPanel6Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel16)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(reportFilename, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 443, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel6Layout.createSequentialGroup()
                .add(jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(outputFilename, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel11))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(bitmapFilename, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel13))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(masterFilename, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel12))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(reportFilename, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel16))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(dvtDir, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel15))
                .add(18, 18, 18)
                .add(jPanel6Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(logDataBox)
                    .add(logInfoBox)
                    .add(setDefaultFileDefault)
                    .add(setLocalFileDefault))
                .addContainerGap(15, Short.MAX_VALUE))
        );

        jPanel7.setBackground(new java.awt.Color(230, 230, 230));
        jPanel7.setBorder(javax.swing.BorderFactory.createTitledBorder("Progress"));
        jLabel5.setText("Job");

        jobProgress.setToolTipText("");

        jLabel3.setText("Files");

        filesField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

        jLabel7.setText("Sums");

        sumsField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

        jLabel8.setText("Errors");

        errorsField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

        jLabel9.setText("Bit Data");

        bitsField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

        timeField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

        jLabel10.setText("Time");

        jLabel14.setText("Iteration");

        iterationField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

        org.jdesktop.layout.GroupLayout jPanel7Layout = new org.jdesktop.layout.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel7Layout.createSequentialGroup()
                        .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(filesField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 80, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabel3))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jLabel7)
                            .add(sumsField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 85, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(bitsField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 80, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabel9))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(errorsField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 80, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(jLabel8))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jLabel10)
                            .add(timeField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 80, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jLabel14)
                            .add(iterationField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 80, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel7Layout.createSequentialGroup()
                        .add(jLabel5)
                        .add(18, 18, 18)
                        .add(jobProgress, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 652, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Gives the Files, Sums and Errors fields one common width.
        jPanel7Layout.linkSize(new java.awt.Component[] {errorsField, filesField, sumsField}, org.jdesktop.layout.GroupLayout.HORIZONTAL);

        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jobProgress, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(jLabel5))
                .add(17, 17, 17)
                .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel7Layout.createSequentialGroup()
                        .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(jLabel3)
                            .add(jLabel7))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.CENTER)
                            .add(filesField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(sumsField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                    .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                        .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                            .add(timeField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(bitsField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(errorsField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                        .add(jPanel7Layout.createSequentialGroup()
                            .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                                .add(jLabel10)
                                .add(jLabel8)
                                .add(jLabel9))
                            .add(25, 25, 25)))
                    .add(jPanel7Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                        .add(iterationField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(jPanel7Layout.createSequentialGroup()
                            .add(jLabel14)
                            .add(25, 25, 25))))
                .addContainerGap(13, Short.MAX_VALUE))
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel7, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jPanel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(18, 18, 18)
                        .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(10, 10, 10))
                    .add(jPanel5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(18, 18, 18)
                .add(jPanel5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(18, 18, 18)
                .add(jPanel7, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Sizes the frame to the layout's preferred sizes before init centres it on the parent.
        pack();
    }

    /**
     * JComboBox sends the "comboBoxChanged" command when its selection changes. A new model resets
     * both emulation lists and refreshes the tooltips, because the ${model} substitution in
     * getCanonicalFilename depends on the selected model.
     */
    private void printerModelActionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("comboBoxChanged")) {
	        updateEmulations(deselectedList, selectedList);
	        outputFilename.setToolTipText(getCanonicalFilename(outputFilename.getText()));
	        bitmapFilename.setToolTipText(getCanonicalFilename(bitmapFilename.getText()));
	        masterFilename.setToolTipText(getCanonicalFilename(masterFilename.getText()));
        }
    }
    
    /**
     * Pressing Run starts the iteration count over. Runs restarted later by Tick keep counting up
     * from here.
     */
    private void runButtonActionPerformed(ActionEvent evt) {
	    iteration = 0;
	    startTest();
    }

    private void formWindowClosed(WindowEvent evt) {
    }

    /**
     * Disposes any open job view, then stops the job thread and writes the report and closes the
     * streams through endTest, before the inherited close.
     */
    private void formWindowClosing(WindowEvent evt) {
    	if (jobView != null) {
    		jobView.dispose();
    	}
    	endTest();
    	super.close();
    }

    /**
     * Halt unchecks Repeat inside endTest while a test runs, so the timer does not start another
     * iteration afterwards.
     */
    private void haltButtonActionPerformed(ActionEvent evt) {
	    endTest();
    }

    /**
     * Passing selectedList as the list that gets every item puts all emulations for the current
     * model and language into Selected and empties Deselected.
     */
    private void selectAllButtonActionPerformed(ActionEvent evt) {
    	updateEmulations(selectedList, deselectedList);
    }

    /**
     * Reloads all emulations into Deselected and clears Selected, the same reset that a model or
     * language change performs.
     */
    private void deselectAllButtonActionPerformed(ActionEvent evt) {
    	updateEmulations(deselectedList, selectedList);
    }

    private void selectButtonActionPerformed(ActionEvent evt) {
    	shiftEmulations(deselectedList, selectedList);
    }

    private void deselectButtonActionPerformed(ActionEvent evt) {
    	shiftEmulations(selectedList, deselectedList);
    }

    /**
     * Builds a new view on every press. The field then points at the newest view, which is the
     * only one updateJobView keeps in step with later job changes.
     */
    private void viewJobButtonActionPerformed(ActionEvent evt) {
    	jobView = new AutoRegressionTestJobView();
    	jobView.setJobs(job);
    	jobView.setTitle("Auto Regression Test Job View [" + printer.getName() + "]");
        DialogManager.centerToParent(parentFrame, jobView);
    	jobView.setVisible(true);
    }

    /**
     * Pressing Enter shows the raw text as the tooltip, with ${model} not yet replaced, unlike
     * setFilenameTooltips.
     */
    private void outputFilenameActionPerformed(ActionEvent evt) {
    	outputFilename.setToolTipText(outputFilename.getText());
    }

    private void bitmapFilenameActionPerformed(ActionEvent evt) {
    	bitmapFilename.setToolTipText(bitmapFilename.getText());
    }

    private void masterFilenameActionPerformed(ActionEvent evt) {
    	masterFilename.setToolTipText(masterFilename.getText());
    }

    /**
     * Points the output, bitmap and master files at names relative to the working directory. The
     * report file name and the DVT directory are left as they are.
     */
    private void setLocalFileDefaultActionPerformed(ActionEvent evt) {
    	outputFilename.setText("temp.out");
    	bitmapFilename.setText("temp.bit");
    	masterFilename.setText("temp.sum");
    	setFilenameTooltips();
    }

    /**
     * Pressing Enter in the DVT field stores the directory in the test data and rebuilds the
     * default file names. setDefaultFilenames shows an error dialog if the directory does not
     * exist.
     */
    private void dvtDirActionPerformed(ActionEvent evt) {
	    if (testData != null) {
	    	testData.setDvtDir(dvtDir.getText());
	    }
	    setDefaultFilenames();
    }

    private void setDefaultFileDefaultActionPerformed(ActionEvent evt) {
    	setDefaultFilenames();
    }

    /**
     * Performs the same reset as a model change, because the emulation list depends on both the
     * model and the language.
     */
    private void printerLanguageActionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("comboBoxChanged")) {
	        updateEmulations(deselectedList, selectedList);
	        outputFilename.setToolTipText(getCanonicalFilename(outputFilename.getText()));
	        bitmapFilename.setToolTipText(getCanonicalFilename(bitmapFilename.getText()));
	        masterFilename.setToolTipText(getCanonicalFilename(masterFilename.getText()));
        }
    }

    private void reportFilenameActionPerformed(ActionEvent evt) {
    }

    private void logInfoBoxActionPerformed(ActionEvent evt) {
    }

    // Variables declaration - do not modify
    private JTextField bitmapFilename;
    private JTextField bitsField;
    private JButton deselectAllButton;
    private JButton deselectButton;
    private JList deselectedList;
    private JTextField dvtDir;
    private JTextField errorsField;
    private JTextField filesField;
    private JButton haltButton;
    private JCheckBox hardcopy;
    private JTextField iterationField;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JProgressBar jobProgress;
    private JCheckBox logDataBox;
    private JCheckBox logInfoBox;
    private JTextField masterFilename;
    private JTextField outputFilename;
    private JComboBox printerLanguage;
    private JComboBox printerModel;
    private JCheckBox repeatBox;
    private JTextField reportFilename;
    private JButton runButton;
    private JButton selectAllButton;
    private JButton selectButton;
    private JList selectedList;
    private JButton setDefaultFileDefault;
    private JButton setLocalFileDefault;
    private JCheckBox stopBox;
    private JTextField sumsField;
    private JTextField timeField;
    private JButton viewJobButton;


    
   /** 
	* Method that initializes this component.
	* @returns true if this component was initialized correctly, false otherwise.
	*/
   public boolean init() {
   		
		// The layout is built and centred first, because everything below fills widgets created in
		// initComponents.
		initComponents();
		DialogManager.centerToParent(parentFrame, this);

   		// The one-second tick starts at once and runs for the life of the frame. It only changes
   		// anything while a test is running or a repeat is pending.
   		secondTimer = new Timer();

   		secondTimer.schedule(new Tick(), 0, 1000);

   		// The test data must be initialised before it is read. A SAXException from its init makes
   		// this method return false with nothing loaded.
   		testData = new AutoRegressionTestData();

		try {
			testData.init();
	
		} catch (SAXException ex) {
			System.out.println("Error: Cannot read test data, " + ex);
			return false;
		}
		  	
    	// read the test data
		File file = new File("psa_test_suite.xml");
		// A psa_test_suite.xml in the working directory takes precedence over the copy packaged
		// beside this class on the classpath. If neither can be read, init returns false.
		if (file.exists()) {
			// test file data in local path
			if (!testData.read("psa_test_suite.xml")) {
				return false;
			}
		} else {
			// try to obtain test file data from jar file
			ClassLoader cl = this.getClass().getClassLoader();
			InputStream in = cl.getResourceAsStream(
					"com/dalvivik/pma/art/psa_test_suite.xml");
			if (in == null) {
				return false;
			}
			if (!testData.read(in)) {
				return false;
			}
		}
			
		// The combo boxes list the keys of the model and language maps. Selecting a default that
		// is not among the keys leaves the combo's current selection unchanged, since these combo
		// boxes are not editable.
		Map map = testData.getModels();
		printerModel.setModel(new DefaultComboBoxModel(map.keySet().toArray()));
		printerModel.setSelectedItem(DEFAULT_MODEL);
   	
		map = testData.getLanguages();
		printerLanguage.setModel(new DefaultComboBoxModel(map.keySet().toArray()));
		printerLanguage.setSelectedItem(DEFAULT_LANGUAGE);
   	
		// The default DVT directory depends on the platform the test data reports. It is copied
		// into testData so that later path building uses the same value as the field.
		if (testData.isWindows()) {
			dvtDir.setText(testData.DEFAULT_DVT_DIR_MSWIN);
		} else {
			dvtDir.setText(testData.DEFAULT_DVT_DIR_UNIX);
		}
		testData.setDvtDir(dvtDir.getText());
					
        // Builds the default file names from that directory. Then it loads every emulation into
        // Deselected with Selected empty, which also recomputes the job for an empty selection.
        setDefaultFilenames();
		updateEmulations(deselectedList, selectedList);

   		// start the stream readers
   		siganReader = new TextReader(this, "****SIGA");
   		// handleStreamData sends data whose source equals this first label to checksum parsing.
   		// Data from any other source, such as the second reader, is written to the bitmap file.
   		siganReader.start();
   		bitmapReader = new TextReader(this, "****BMPS");
   		bitmapReader.start();

   		// Raise the macro socket close delay while it is still at its default value.
   		if (System.getProperty("MACRO_SKT_CLOSE_DELAY", "50").equals("50")) {
   			System.setProperty("MACRO_SKT_CLOSE_DELAY", "100");
   		}
   		
		return true;
	}

   
   /**
    * Builds the output, bitmap and master names under the DVT directory and the test data's
    * regression folder. The ${model} placeholder stays in the field text and is resolved only when
    * a file is opened: with model T5204, the output name ends in resultchksums/t5/temp.out. If the
    * directory is missing, only the dialog appears and the fields keep their old text.
    */
   void setDefaultFilenames() {
        File file = new File(dvtDir.getText());
        if (file.exists() && file.isDirectory()) {
		    outputFilename.setText(
		    		dvtDir.getText() + "/" + 
		    		testData.DEFAULT_AUTOREGR_DIR +
		    		"/resultchksums/${model}/temp.out");
		    bitmapFilename.setText(
		    		dvtDir.getText() + "/" + 
		    		testData.DEFAULT_AUTOREGR_DIR + 
		    		"/resultchksums/${model}/temp.bit");
		    masterFilename.setText(
		    		dvtDir.getText() + "/" + 
		    		testData.DEFAULT_AUTOREGR_DIR + 
		    		"/masterchksums/${model}/ptx/temp.sum");
		    reportFilename.setText("temp.rpt");
		    setFilenameTooltips();
        } else {
        	JOptionPane.showMessageDialog(this, "DVT Directory could not be found", 
        			"Directory no found", JOptionPane.ERROR_MESSAGE);
        }
	}

   
   /**
    * The tooltips show each name resolved for the model selected now, while the fields keep the
    * placeholder.
    */
   void setFilenameTooltips() {
       outputFilename.setToolTipText(getCanonicalFilename(outputFilename.getText()));
       bitmapFilename.setToolTipText(getCanonicalFilename(bitmapFilename.getText()));
       masterFilename.setToolTipText(getCanonicalFilename(masterFilename.getText()));
	}

   
   /** 
	* Method called when a printer data stream is complete.
	* @param source contains the remote command that issued the stream data.
	*/
	public void complete(String source) {
	}


	/** 
	 * Method that will handle stream data interface.  This 
	 * treats the printer data streams as a block of source data.
	 * @param source contains the remote command that is issuing the stream data.
	 * @param block block of source data.
	 */
	public void handleStreamData(String source, byte block[]) {

		// Raw blocks are logged under LOG_STREAM_DATA before any parsing, so the log keeps the
		// carriage returns that the loop below drops.
		writeLog(new String(block), false, LOG_STREAM_DATA);
		
		// Each byte is turned into a one-character String of its own, so checksum text can be
		// built and split one byte at a time.
		byte[] byt = new byte[1];
		
		for (int i = 0; i < block.length; i++) {
			// Carriage returns are dropped on both paths. A CR LF pair therefore ends a checksum
			// line at the LF alone, and the bitmap file gets no CR bytes from here.
			if (block[i] == 0x0d) {
				continue;
			}
			byt[0] = block[i];
			String data = new String(byt);
			// Checksum text goes both to checksumData and to the current line. A line feed
			// completes the line, which is parsed and then cleared so the next line starts empty.
			// A block that ends mid-line leaves its partial text in checksumLine until the next
			// block arrives.
			if (source.equals("****SIGA")) {
				checksumData.append(data);
				if (block[i] == 0x0a) {
					handleChecksumLine(checksumLine.toString());
					checksumLine.delete(0, checksumLine.length());
				} else {
					checksumLine.append(data);
				}
			} else {
				// Each non-checksum byte is written and flushed at once and counted in
				// bitmapCount. That count also decides whether printAndWait may time out while
				// waiting for the last checksum.
				try {
					bitmapStream.write(data.getBytes());
					bitmapStream.flush();
					bitmapCount += data.length();
					bitsField.setText(new Integer(bitmapCount).toString());
				} catch (IOException ex) {
					System.out.println("Bitmap file write error: " + ex);
				}
			}
		}
	}

	
	/**
	 * Tests each completed line against every marker pair below. When a line starts and ends with
	 * the same two-character marker, the eight characters after the marker are written to the
	 * output file with a label: "^^1A2B3C4D^^" yields the checksum "1A2B3C4D". A line too short
	 * for the substring leaves the value null, and the label then prints "null". Whatever the line
	 * contains, it becomes lastChecksumLine for the next call.
	 */
	private void handleChecksumLine(String line) {

		// Each block writes its value at once, so only the value taken inside the matching block
		// is used.
		String backup = null;
		String shuttle = null;
		String ptime = null;
		String checksum = null;
		
		/**
		 * This will pull off the engine time from the line enclosed by @@ ... @@
		 */
		
		if (line.startsWith("@@") && line.endsWith("@@")) {
			// substring(2, 10) takes the eight characters after the opening marker, however long
			// the line is. In "@@12345678xx@@" the value is "12345678", and the "xx" before the
			// closing marker is ignored.
			try {
				backup = line.substring(2, 10);
			} catch (Exception ex) {
				System.out.println("Caught exception in handleChecksumLine, " + ex);
			}
			try {
				// The output file is open only between startTest and endTest. A line that arrives
				// outside a run is echoed to the console instead.
				if (outputStream != null) {
					outputStream.write(new String("Engine Time: " + backup + "\n").getBytes());
					outputStream.flush();
				} else {
					System.out.println("outputStream null backup = " + line);
				}
			} catch (IOException ex) {
				System.out.println("Output file write error: " + ex);
			} catch (NullPointerException ex) {
				System.out.println("Output file write error: " + ex);
			}
		}
		
		/**
		 * This will pull off the paper skips from the line enclosed by $$ ... $$
		 */

		if (line.startsWith("$$") && line.endsWith("$$")) {
			try {
				// Paper skips, like the other counters that follow, use the same eight-character
				// slice and differ only in their marker and label.
				backup = line.substring(2, 10);
			} catch (Exception ex) {
				System.out.println("Caught exception in handleChecksumLine, " + ex);
			}
			try {
				if (outputStream != null) {
					outputStream.write(new String("Page Pap Skips: " + backup + "\n").getBytes());
					outputStream.flush();
				} else {
					System.out.println("outputStream null backup = " + line);
				}
			} catch (IOException ex) {
				System.out.println("Output file write error: " + ex);
			} catch (NullPointerException ex) {
				System.out.println("Output file write error: " + ex);
			}
		}
		
		/**
		 * This will pull off the dot count skips from the line enclosed by ++ ... ++
		 */

		if (line.startsWith("++") && line.endsWith("++")) {
			try {
				backup = line.substring(2, 10);
			} catch (Exception ex) {
				System.out.println("Caught exception in handleChecksumLine, " + ex);
			}
			try {
				if (outputStream != null) {
					outputStream.write(new String("Page DotCnt Skips: " + backup + "\n").getBytes());
					outputStream.flush();
				} else {
					System.out.println("outputStream null backup = " + line);
				}
			} catch (IOException ex) {
				System.out.println("Output file write error: " + ex);
			} catch (NullPointerException ex) {
				System.out.println("Output file write error: " + ex);
			}
		}

		/**
		 * This will pull off the CHot skips from the line enclosed by ~~ ... ~~
		 */

		if (line.startsWith("~~") && line.endsWith("~~")) {
			try {
				backup = line.substring(2, 10);
			} catch (Exception ex) {
				System.out.println("Caught exception in handleChecksumLine, " + ex);
			}
			try {
				if (outputStream != null) {
					outputStream.write(new String("Page CHot Skips: " + backup + "\n").getBytes());
					outputStream.flush();
				} else {
					System.out.println("outputStream null backup = " + line);
				}
			} catch (IOException ex) {
				System.out.println("Output file write error: " + ex);
			} catch (NullPointerException ex) {
				System.out.println("Output file write error: " + ex);
			}
		}

		/**
		 * This will pull off the PSHot skips from the line enclosed by << ... <<
		 */

		if (line.startsWith("<<") && line.endsWith("<<")) {
			// Only the two ends of a line are tested, and against the same pair. A line that opens
			// with << and closes with >> therefore matches neither this block nor the next.
			try {
				backup = line.substring(2, 10);
			} catch (Exception ex) {
				System.out.println("Caught exception in handleChecksumLine, " + ex);
			}
			try {
				if (outputStream != null) {
					outputStream.write(new String("Page PSHot Skips: " + backup + "\n").getBytes());
					outputStream.flush();
				} else {
					System.out.println("outputStream null backup = " + line);
				}
			} catch (IOException ex) {
				System.out.println("Output file write error: " + ex);
			} catch (NullPointerException ex) {
				System.out.println("Output file write error: " + ex);
			}
		}

		/**
		 * This will pull off the ribbon skips from the line enclosed by >> ... >>
		 */

		if (line.startsWith(">>") && line.endsWith(">>")) {
			try {
				backup = line.substring(2, 10);
			} catch (Exception ex) {
				System.out.println("Caught exception in handleChecksumLine, " + ex);
			}
			try {
				if (outputStream != null) {
					outputStream.write(new String("Page Rib Skips: " + backup + "\n").getBytes());
					outputStream.flush();
				} else {
					System.out.println("outputStream null backup = " + line);
				}
			} catch (IOException ex) {
				System.out.println("Output file write error: " + ex);
			} catch (NullPointerException ex) {
				System.out.println("Output file write error: " + ex);
			}
		}

		/**
		 * This will pull off the shuttle skips from the line enclosed by ?? ... ??
		 */

		if (line.startsWith("??") && line.endsWith("??")) {
			try {
				backup = line.substring(2, 10);
			} catch (Exception ex) {
				System.out.println("Caught exception in handleChecksumLine, " + ex);
			}
			try {
				if (outputStream != null) {
					outputStream.write(new String("Page Shut Skips: " + backup + "\n").getBytes());
					outputStream.flush();
				} else {
					System.out.println("outputStream null backup = " + line);
				}
			} catch (IOException ex) {
				System.out.println("Output file write error: " + ex);
			} catch (NullPointerException ex) {
				System.out.println("Output file write error: " + ex);
			}
		}

		/**
		 * This will pull off the PW skips from the line enclosed by || ... ||
		 */

		if (line.startsWith("||") && line.endsWith("||")) {
			try {
				backup = line.substring(2, 10);
			} catch (Exception ex) {
				System.out.println("Caught exception in handleChecksumLine, " + ex);
			}
			try {
				if (outputStream != null) {
					outputStream.write(new String("Page PW Skips: " + backup + "\n").getBytes());
					outputStream.flush();
				} else {
					System.out.println("outputStream null backup = " + line);
				}
			} catch (IOException ex) {
				System.out.println("Output file write error: " + ex);
			} catch (NullPointerException ex) {
				System.out.println("Output file write error: " + ex);
			}
		}

		/**
		 * This will pull off the backup count from the line enclosed by !! ... !!
		 */

		if (line.startsWith("!!") && line.endsWith("!!")) {
			try {
				backup = line.substring(2, 10);
			} catch (Exception ex) {
				System.out.println("Caught exception in handleChecksumLine, " + ex);
			}
			try {
				if (outputStream != null) {
					outputStream.write(new String("Number of backups: " + backup + "\n").getBytes());
					outputStream.flush();
				} else {
					System.out.println("outputStream null backup = " + line);
				}
			} catch (IOException ex) {
				System.out.println("Output file write error: " + ex);
			} catch (NullPointerException ex) {
				System.out.println("Output file write error: " + ex);
			}
		}

		/**
		 * This will pull off the shuttle changes from the line enclosed by ## ... ##
		 */

		if (line.startsWith("##") && line.endsWith("##")) {
			// Shuttle changes use a local of their own, but the same eight-character slice.
			try {
				shuttle = line.substring(2, 10);
			} catch (Exception ex) {
				System.out.println("Caught exception in handleChecksumLine, " + ex);
			}
			try {
				if (outputStream != null) {
					outputStream.write(new String("Number of Shuttle Changes: " + shuttle + "\n").getBytes());
					outputStream.flush();
				} else {
					System.out.println("outputStream null backup = " + line);
				}
			} catch (IOException ex) {
				System.out.println("Output file write error: " + ex);
			} catch (NullPointerException ex) {
				System.out.println("Output file write error: " + ex);
			}
		}
		
		/**
		 * This will pull off the print time from the line enclosed by ** ... **
		 */

		if (line.startsWith("**") && line.endsWith("**")) {
			// Print time is the only value read as ten characters. "**0000123456**" gives
			// "0000123456", and a line shorter than twelve characters leaves the value null.
			try {
				ptime = line.substring(2, 12);
			} catch (Exception ex) {
				System.out.println("Caught exception in handleChecksumLine, " + ex);
			}
			try {
				if (outputStream != null) {
					outputStream.write(new String("Time to Print (ms): " + ptime + "\n").getBytes());
					outputStream.flush();
				} else {
					System.out.println("outputStream null backup = " + line);
				}
			} catch (IOException ex) {
				System.out.println("Output file write error: " + ex);
			} catch (NullPointerException ex) {
				System.out.println("Output file write error: " + ex);
			}
		}
		
		/**
		 * This will pull off the checksum from the checksum line. Checksum lines are enclosed by ^^ ... ^^
		 */

		if (line.startsWith("^^") && line.endsWith("^^")) {
			// Checksum lines are the only lines that are counted and compared. Every other marker
			// just copies its value into the output file.
			try {
				checksum = line.substring(2, 10);
			} catch (Exception ex) {
				System.out.println("Caught exception in handleChecksumLine, " + ex);
			}
			// The count rises even when the substring fails. printAndWait watches this count to
			// move its one-minute deadline forward.
			checksumCount++;
			
			try {
				sumsField.setText(new Integer(checksumCount).toString());
				// The line received just before a checksum decides whether that checksum is the
				// last one. lastChecksum is true only when that previous line began with "Last
				// checksum:", and printAndWait waits on this flag for the end_job step.
				if (lastChecksumLine.startsWith("Last checksum:")) {
					lastChecksum = true;
				} else {
					lastChecksum = false;
				}
			} catch (Exception ex) {
				System.out.println("Caught exception in handleChecksumLine, " + ex);
			}

			try {
				// A checksum is compared only while the output file is open. The per-file index
				// advances after the comparison, so the first checksum of a print file is checked
				// against entry 0 of its master section.
				if (outputStream != null) {
					outputStream.write(new String(checksum + "\n").getBytes());
					outputStream.flush();
					checkWithMaster(checksum, lastChecksum);
					currentChecksumIndex++;
				} else {
					System.out.println("outputStream null checksum = " + line);
				}
			} catch (IOException ex) {
				System.out.println("Output file write error: " + ex);
			} catch (NullPointerException ex) {
				System.out.println("Output file write error: " + ex);
			}
		}

		// Stored after every marker check, so the next checksum line can see whether this line was
		// the "Last checksum:" line.
		lastChecksumLine = line;
	}



	/**
	 * Parses the master file into MasterRecords. A line starting with "Printing" opens a record
	 * named by the text after "Printing ", and the lines that follow, up to the next header,
	 * become its checksums. Lines before the first header are ignored. The lines "Printing a.prn",
	 * "11111111" and "22222222" give one record with two checksums, keyed by the common filename
	 * of "a.prn". doJob writes the same "Printing " headers into the output file.
	 */
	private void readMaster() {

		boolean no_master = true;
		FileReader fr;
		BufferedReader masterReader = null;
		
		String filename = masterFilename.getText();
		// Both collections are reset first, so a missing or unreadable master leaves them null and
		// checkWithMaster compares nothing.
		masterRecords = null;
		masterHash = null;
		
		// An empty Master File field means nothing is compared during this run.
		if (filename == null || filename.equals("")) {
			errorsField.setText("no master");
			return;
		}

		// The ${model} placeholder is resolved with the model selected at job start.
		File file = new File(getCanonicalFilename(filename));
		if (file != null) {
			try {
				fr = new FileReader(file);
				masterReader = new BufferedReader(fr);
			} catch (FileNotFoundException ex) {
				System.out.println("Master file not found: " + ex);
				errorsField.setText("no master");
			}
		}
		
		if (masterReader != null) {
			try {
				MasterRecord rec = null;
				while (true) {
					String masterline = masterReader.readLine();
					// Reaching end of file is the only way no_master becomes false. An IOException
					// part way through keeps the records read so far, but the field still shows
					// "no master".
					if (masterline == null) {
						no_master = false;
						break;
					}
					if (masterline.startsWith("Printing")) {
						rec = new MasterRecord();
						// The header text after the nine-character prefix is kept whole as
						// fullFilename. The key comes from getCommonFilename, so that a print file
						// path passed through the same function finds this section.
						String str = new String(masterline.substring((new String("Printing ")).length()));
						rec.fullFilename = str;
						rec.filename = AutoRegressionTestData.getCommonFilename(str);
						if (masterRecords == null) {
							masterRecords = new Vector();
						}
						masterRecords.add(rec);
						if (masterHash == null) {
							masterHash = new Hashtable();
						}
						masterHash.put(rec.filename, rec);
					} else {
						if (rec != null) {
							rec.checksums.add(new String(masterline));
						}
					}
				}
				
			} catch (IOException ex) {
				System.out.println("Cannot read master" + ex);
			}
		}
		if (no_master) {
			errorsField.setText("no master");
		}
	}
	
	
	/**
	 * Compares one reported checksum with the master section of the current print file. For the p5
	 * family only the final checksum of a file is compared, against the last master entries; other
	 * models compare every checksum by its position in the section. Each missing section, extra
	 * checksum or mismatch is counted through checksumError.
	 */
	private void checkWithMaster(String line, boolean lastChecksum) {
	
		// For p5 models, every checksum is skipped until handleChecksumLine has flagged the last
		// one.
		if (getModelName() == "p5" && lastChecksum == false) {
			return;
		}
		
		// With no print file started yet, or no master loaded, there is nothing to compare
		// against, and no error is counted.
		if (currentPrintfile == null || masterHash == null) {
			return;
		}
		
		String basefilename = AutoRegressionTestData.getCommonFilename(currentPrintfile);
		MasterRecord rec = (MasterRecord) masterHash.get(basefilename);
		
		// A print file without a master section is reported again for each of its checksums,
		// because nothing is remembered between calls.
		if (rec == null) {
			checksumError("Master does not have a section for file " + currentPrintfile);
			return;
		}
		
		Vector checksums = rec.checksums;
		String checksum;
		// For p5, the last master entry is the expected value. If it differs and that entry is
		// "00000000", the entry before it is tried instead: with entries "AAAAAAAA" and
		// "00000000", a reported "AAAAAAAA" passes.
		if (getModelName().equals("p5")) {
			checksum = (String) checksums.lastElement();
			if (checksum == null || !line.equals(checksum)) {
				if (!checksum.equals("00000000")) {
					checksumError("Checksum mismatch for file " + currentPrintfile);
				} else { 
					checksum = (String) checksums.get(checksums.size() - 2);
					if (checksum == null || !line.equals(checksum)) {
						checksumError("Checksum mismatch for file " + currentPrintfile);
					}
				}
			}
		} else {
			// For other models the position decides. With three master entries, a fourth checksum
			// for the same file has index 3 and is reported as extra instead of being compared.
			if (currentChecksumIndex >= checksums.size()) {
				checksumError("Extra checksum produced for file " + currentPrintfile);
				return;
			}
			checksum = (String) checksums.get(currentChecksumIndex);
			if (checksum == null || !line.equals(checksum)) {
				checksumError("Checksum mismatch for file " + currentPrintfile);
			}
		}
	}

	
	/**
	 * Counts the error and shows the new count. It also unchecks Repeat, so the timer starts no
	 * further iteration, and adds a numbered entry to the report and to the info log. doJob stops
	 * at its next step when Stop on Error is checked and the count is above zero.
	 */
	private void checksumError(String description) {
		masterErrors++;
		errorsField.setText(new Integer(masterErrors).toString());
		repeatBox.setSelected(false);
		String str = "Checksum Error:" + masterErrors + ": " + description;  
		appendReportText(str + "\n\n");
		writeLog(str, false, LOG_CHECKSUM_ERROR);
	}
	

	/**
	 * Replaces any existing report file with an empty one and starts a fresh buffer. Nothing
	 * reaches the file until endTest.
	 */
	private boolean openReportStream() {
		try {
			String name = getCanonicalFilename(reportFilename.getText());
			File file = new File(name);
			if (file.isFile()) {
				file.delete();
			}
			file.createNewFile();
			reportStream = new FileOutputStream(file);
			reportBuffer = new StringBuffer();
		} catch (IOException ex) {
			System.out.println("Report file error: " + ex);
			return false;
		}
		
		return true;
	}

	
	/**
	 * Writes the whole buffered report in one go. It is called only from endTest, after
	 * insertReportHeader.
	 */
	private void outputReport() {
		if (reportStream != null) {
			try {
				reportStream.write(reportBuffer.toString().getBytes());
				reportStream.flush();
			} catch (IOException ex) {
				System.out.println("Report file write error: " + ex);
			} catch (NullPointerException ex) {
				System.out.println("Report file write error: " + ex);
			}
		}
	}

	
	/**
	 * The text is logged under LOG_REPORT_TEXT even when no report buffer exists, so outside a run
	 * an entry is lost from the report but not from the log.
	 */
	private void appendReportText(String str) {
		writeLog(str, false, LOG_REPORT_TEXT);
		if (reportBuffer != null) {
			reportBuffer.append(str);
		}
	}

	
	/**
	 * Inserting at position 0 lets the header, which needs the final error count, go in front of
	 * the error entries that were appended during the run.
	 */
	private void insertReportText(String str) {
		if (reportBuffer != null) {
			reportBuffer.insert(0, str);
		}
	}

	
	/**
	 * Builds the header from the current error count, the operator name taken from user.name, and
	 * the job steps, one per line. It runs at the end so the count covers the whole run. job must
	 * not be null here, since its steps are iterated.
	 */
	private void insertReportHeader() {
		String str = "";
		str += "*********************************************************************\n";
		str += "* Auto Regression Test Report\n";
		str += "* Operator: " + System.getProperty("user.name", "unknown") + "\n";
		str += "* Date: " + new Date().toString() + "\n";
		str += "* Error Count: " + masterErrors + "\n";
		str += "*********************************************************************\n\n";
		str += "---------------------------------------------------------------------\n";
		str += "* Job Steps\n";
		str += "---------------------------------------------------------------------\n\n";
		for (Object o : job) {
			str += (String) o + "\n";
		}
		str += "\n\n";
		insertReportText(str);
	}

	
	/**
	 * Called at test start, so this heading is the first text in the buffer and stays directly
	 * after the job header inserted in front of it.
	 */
	private void appendReportErrorHeader() {
		appendReportText("---------------------------------------------------------------------\n");
		appendReportText("* Errors\n");
		appendReportText("---------------------------------------------------------------------\n\n");
	}

	
	/** 
	 * Method to return the application ID of this app.
	 * @returns the application id of this application. 
	 */
	public int getApplicationID() {
		return 12;
	}
	
	
	/**
	 * Sends one of two fixed command strings, chosen by the Hardcopy setting passed in. startTest
	 * and each reboot step call it.
	 */
	void enablePrinting(boolean enable) {
		if (enable) {
			printer.sendCommand(new String("\fA"));
		} else {
			printer.sendCommand(new String("\fB"));
		}
	}
	
	
	/**
	 * Sends one of two fixed command strings. This class only ever passes true, at test start and
	 * after each reboot step.
	 */
	void enableSignatureAnalysis(boolean enable) {
		if (enable) {
			printer.sendCommand(new String("\u0015A"));
		} else {
			printer.sendCommand(new String("\u0015B"));
		}
	}
	
	
	/**
	 * Creates a new uniquely named artdata*.tmp file in the working directory and shows its name
	 * as the Log Data tooltip. On failure the writer stays null, and writeLog tries again on its
	 * next entry.
	 */
	private boolean openLogFile() {
		logDataBox.setToolTipText("");
		File file;
		try {
			file = File.createTempFile("artdata", ".tmp", new File(System.getProperty("user.dir")));
			logDataBox.setToolTipText(file.getName());
			dataLogWriter = new FileWriter(file);
		} catch (IOException ex) {
			dataLogWriter = null;
			System.out.println("AutoRegressionTest could not create data log file, " + ex);
			return false;
		}
		return true;
	}


	/**
	 * Does nothing while a test runs or while the printer is not connected. This also makes the
	 * timer's repeated calls harmless until the previous job thread has finished.
	 */
	private void startTest() {
		if (testRunning || !printer.isConnected()) {
			return;
		}
		
		// The output, bitmap and report files are opened in that order, before the job is checked.
		// Any failure aborts the start with only a console message.
		if (!openOutputStream() || !openBitmapStream() || !openReportStream() || job == null) {
			System.out.println("Error: Could not start Autoregression Test");
			return;
		}
		
		// Timing, the iteration count and the running flag are set before the thread starts, so
		// Tick shows the elapsed time from this point.
		startDate = System.currentTimeMillis();

		iteration++;
		iterationField.setText(new Integer(iteration).toString());
		testRunning = true;
		setRunButtonWarning(true);

		clearProgressBars();
		// The error heading goes into the new report buffer first, and the errors follow it.
		appendReportErrorHeader();

		// The print module targets the printer's IP address with auto-close turned off. doJob
		// closes the module's output stream itself before each reboot, and the job thread closes
		// it when the job ends.
		PrintModuleProperties pmp = new PrintModuleProperties();
		pmp.type = 2;
		pmp.networkAddress = printer.getPrinterProperties().getIpAddress();
		printModule.setProperties(pmp);
		printModule.setAutoClose(false);

		// Hardcopy is read once here. Changing it mid-run takes effect only at the next reboot
		// step.
		enablePrinting(hardcopy.isSelected());
		enableSignatureAnalysis(true);
		
		// The job runs off the Swing thread, so the window stays responsive and Halt can interrupt
		// it.
		jobThread = new Thread() {

			public void run() {
				setName("AutoRegressionJob");
				try {
					doJob();
				} catch (InterruptedException ex) {
					System.out.println("Auto regression job interrupted");
				}
				// testRunning is cleared before endTest, so endTest skips its interrupt-and-join
				// block, which would otherwise make this thread wait for itself; endTest still
				// writes the report and closes the files. testAgain is set afterwards, and only
				// when Repeat is still checked, so the timer starts the next iteration only in
				// that case.
				printModule.closeOutputStream();
				testRunning = false;
				endTest();
				if (repeatBox.isSelected()) {
					testAgain = true;
				}				
			}			
		};
		jobThread.setName("AutoRegJobThread");
		jobThread.start();
	}
	

	private void doJob() throws InterruptedException {

		int jobcount = 0;
		
		// Counters are reset for each iteration, and the master is reloaded every time, so changes
		// to the master file apply from the next run.
		checksumCount = 0;
		masterErrors = 0;
		jobStartTime = (new Date()).getTime();
		errorsField.setText(new Integer(masterErrors).toString());
		jobProgress.setMaximum(job.size());
		// This text is sent as print data, not as a file name, by the end_job step.
		String eojString = "!PTX_SETUP\r\nTEST_CHK-EOJ\r\nPTX_END\r\n";
		
		readMaster();
		
		// Counts the print steps for the Files display. The prefix tested here has no trailing
		// space, unlike the dispatch below.
		int files = 0;
		int filecount = 0;
		for (Object o : job) {
			if (((String) o).startsWith("print")) {
				files++;
			}
		}
		
		for (Object o : job) {
		
			// Halt clears testRunning, so the loop stops at the next step boundary. A step in
			// progress is cut short by the interrupt instead.
			if (!testRunning) {
				return;
			}
			
			if (masterErrors > 0 && stopBox.isSelected()) {
				return;
			}
			
			// The bar is set before the step runs, so it shows the steps already finished. Comment
			// steps still advance it.
			jobProgress.setValue(jobcount++);
			jobProgress.setToolTipText("");
			String task = (String) o;
			
			if (task.startsWith("#")) {
				continue;
			}

			String str = new String("print ");
			if (task.startsWith(str)) {
				
				str = task.substring(str.length());
				try {
					// Files ending in .cfg get no "Printing" header in the output, so any
					// checksums they produce follow the previous header there.
					if (!str.endsWith(".cfg")) {
					String tmpStr = new String("Printing " + str + "\n");
					outputStream.write(tmpStr.getBytes());
					}
				} catch (Exception ex) {
					System.out.println("Error writing output file: " + ex);					
				}

				// currentPrintfile and the reset index tell checkWithMaster which master section,
				// and which entry in it, the coming checksums belong to.
				filecount++;
				filesField.setText(new Integer(filecount) + "/" + new Integer(files));
				currentPrintfile = str;
				currentChecksumIndex = 0;
				jobProgress.setToolTipText("Printing " + currentPrintfile);
				// Passing true makes str a path that the print module prints and the data log
				// copies. A print step does not wait for a last checksum.
				printAndWait(str, true, false);
				continue;
			}

			if (task.startsWith("reboot")) {
				// Waits ten seconds, closes the print stream and reboots the printer, then
				// re-sends the same two enable commands that startTest sent.
				Thread.sleep(10000);
				printModule.closeOutputStream();
				printer.reboot(true, true);
				enablePrinting(hardcopy.isSelected());
				enableSignatureAnalysis(true);
				continue;
			}
			
			if (task.startsWith("sleep")) {
				// str still holds "print ", so the text after six characters is parsed as
				// milliseconds: "sleep 2000" pauses for 2000 ms.
				str = task.substring(str.length());
				Thread.sleep(new Long(str).longValue());
				continue;
			}

			if (task.startsWith("end_job")) {
				// The end-of-job text is sent directly, and the wait continues until the last
				// checksum arrives or the timeout in printAndWait ends it.
				printAndWait(eojString, false, true);
			}
		}
		
		// Fills the bar only when every step has run. An early return leaves the bar where it
		// stopped.
		jobProgress.setValue(job.size());
	}

	
	/**
	 * Stops a running job and then finishes the run's files. When a test is running, it unchecks
	 * Repeat, interrupts and joins the job thread, cancels printing and reboots the printer. After
	 * that it writes the report, restores the Run colour and closes the output, bitmap and log
	 * files. Each stream is set to null after closing, so a second call finds nothing left to do.
	 */
	private void endTest() {
		
		if (testRunning) {
			repeatBox.setSelected(false);
			testAgain = false;
			testRunning = false;

			// The interrupt wakes the job thread from any of its sleeps with InterruptedException.
			// join then waits until the thread's run method has returned, including its own call
			// to endTest.
			jobThread.interrupt();
			try {
				jobThread.join();
			} catch (InterruptedException ex) {
			}

			// Runs only after the job thread has ended, so no further print call can follow the
			// cancel.
			printModule.cancelPrint();
			printer.reboot(false, true);
		}
		
		// The header is inserted and the report written only once per run, because the buffer and
		// the stream are both cleared afterwards.
		if (reportBuffer != null) {
			if (reportStream != null) {
				try {
					insertReportHeader();
					outputReport();
					reportStream.close();
				} catch (IOException ex) {
				}
				reportStream = null;
			}
			reportBuffer = null;
		}
		
		setRunButtonWarning(false);
		runButton.setBackground(new Color(204, 255, 204));
		
		if (outputStream != null) {
			try {
				outputStream.close();
				System.out.println("Closing outputStream");
			} catch (IOException ex) {
			}
			outputStream = null;
		}
		
		if (bitmapStream != null) {
			try {
				bitmapStream.close();
			} catch (IOException ex) {
			}
			bitmapStream = null;
		}
		
		// Closing the log here means the next logged entry opens a new temp file.
		if (dataLogWriter != null) {
			try {
				dataLogWriter.close();
				logDataBox.setToolTipText("");
			} catch (IOException ex) {
			}
			dataLogWriter = null;
		}
	}

	
	/**
	 * Yellow while a test runs, otherwise the same green as the initial colour.
	 */
	private void setRunButtonWarning(boolean warning) {
		Color green = new Color(204, 255, 204);
		Color yellow = new Color(255, 255, 153);
		runButton.setBackground(warning ? yellow : green);
	}

	
	/**
	 * Loads every emulation key for the selected model and language into from and empties to, then
	 * recomputes the job and refreshes any open job view. It returns without any change while
	 * either combo box has no selection.
	 */
	private void updateEmulations(JList from, JList to) {
		if (printerModel.getSelectedItem() == null) {
			return;
		}
		if (printerLanguage.getSelectedItem() == null) {
			return;
		}
		String model = printerModel.getSelectedItem().toString();
		String language = printerLanguage.getSelectedItem().toString();
		Map emulations =  testData.getEmulations(model, language);
		DefaultListModel listModel = new DefaultListModel();
		
		for (Object o : emulations.keySet()) {
			listModel.addElement(o.toString());
		}
		from.setModel(listModel);
		to.setModel(new DefaultListModel());		
		updateJob();
		updateJobView();
	}


	/**
	 * Moves the selected items one at a time and rereads the selection after each removal, because
	 * a removal shifts the indices after it. With items 1 and 3 selected, item 1 moves first and
	 * the other item is then found at index 2. The list drops a removed index from its selection,
	 * so the loop ends once nothing is selected. Moved items keep their order at the end of the
	 * target list.
	 */
	private void shiftEmulations(JList from, JList to) {
		DefaultListModel fromModel = (DefaultListModel) from.getModel();
		DefaultListModel toModel = (DefaultListModel) to.getModel();
		while (true) {
			int[] indexes = from.getSelectedIndices();
			if (indexes.length == 0) {
				updateJob();
				updateJobView();
				return;
			}
			toModel.addElement(fromModel.elementAt(indexes[0]));
			fromModel.removeElementAt(indexes[0]);
		}
	}


	/**
	 * The job is rebuilt from Selected on every list change, so Run always uses the current
	 * selection.
	 */
	private void updateJob() {
		job = testData.getJobSet(getSelectedEmulations());
	}


	private void updateJobView() {
		if (jobView != null) {
			jobView.setJobs(job);
		}
	}


	/**
	 * The Bit Data, time and iteration fields are not cleared here.
	 */
	private void clearProgressBars() {
		jobProgress.setValue(0);
		filesField.setText("");
		sumsField.setText("");
		errorsField.setText("");
	}


	/**
	 * Copies the Selected list in display order.
	 */
	private Vector getSelectedEmulations() {
	
		Vector vec = new Vector();
		Enumeration enumeration = ((DefaultListModel) selectedList.getModel()).elements();
		while (enumeration.hasMoreElements()) {
			vec.add(enumeration.nextElement());
		}
		
		return vec;
	}

	
	/**
	 * Maps the selected model name to a family: names starting with L, P or TG give "p5", and all
	 * others give "t5", so "T5204" gives "t5". The result fills ${model} in file names and chooses
	 * the comparison rule in checkWithMaster.
	 */
	private String getModelName() {
		String str = (String) printerModel.getSelectedItem();
		// map the selected model to the t5 or p5 family name
		if (str.startsWith("L")) {
			str = "p5";
		} else if (str.startsWith("P")) {
			str = "p5";
		} else if (str.startsWith("TG")) {
			str = "p5";
		} else {
			str ="t5";
		} 
		return str;
	}

	
	/**
	 * Replaces every ${model} in the text with the family name; the dollar sign and braces are
	 * escaped because they are regex syntax. With a model starting with P,
	 * "masterchksums/${model}/ptx/temp.sum" becomes "masterchksums/p5/ptx/temp.sum".
	 */
	String getCanonicalFilename(String str) {
		Pattern pattern = Pattern.compile("\\$\\{model\\}");
		Matcher matcher = pattern.matcher(str);
		String repl = matcher.replaceAll(getModelName());
		return repl;
	}
	
	
	/**
	 * Deletes any existing file and creates an empty one, so each run starts its output from
	 * nothing. A missing parent directory makes the open fail, which stops startTest.
	 */
	private boolean openOutputStream() {
	
		try {
			String name = getCanonicalFilename(outputFilename.getText());
			File file = new File(name);
			if (file.isFile()) {
				file.delete();
			}
			file.createNewFile();
			outputStream = new FileOutputStream(file);
		} catch (IOException ex) {
			System.out.println("Output file error: " + ex);
			return false;
		}
		
		return true;
	}
	

	/**
	 * Uses the same delete-and-create scheme as the output file, for the bitmap data.
	 */
	private boolean openBitmapStream() {
		
		String name = getCanonicalFilename(bitmapFilename.getText());
		try {
			File file = new File(name);
			if (file.isFile()) {
				file.delete();
			}
			file.createNewFile();
			bitmapStream = new FileOutputStream(file);
		} catch (IOException ex) {
			System.out.println("Bitmap file error: " + ex);
			return false;
		}
		
		return true;
	}
	

	/**
	 * Copies one character at a time and flushes after each one.
	 */
	private void copyFile(Reader is, Writer os) throws IOException {
     	new BufferedReader(is);
		int b;
		while ((b = is.read()) != -1) {
			os.write(b);
			os.flush();
		}
	}

	
	/**
	 * Milliseconds since startTest, used for the timestamps in the info log.
	 */
	private long getJobTime() {
		return System.currentTimeMillis() - startDate; 
	}

	
	/**
	 * Wraps each entry in its section number: in section 2, "Printing at 1500 a.prn" is written as
	 * "<{<{(2){Printing at 1500 a.prn}(2)}>}>". When file is true, str is a path and the file's
	 * contents are copied in its place. The log file is opened on the first entry that passes the
	 * checkbox filters.
	 */
	private void writeLog(String str, boolean file, int section) {
		
		if (!logInfoBox.isSelected() && section != LOG_DATA) {
			return;
		} 
		if (!logDataBox.isSelected() && section == LOG_DATA) {
			return;
		}
		
		// A failed open drops only this entry; the next entry tries to open the file again.
		if (dataLogWriter == null) {
			if (!openLogFile()) {
				return;
			}
		}
		try {
			dataLogWriter.write("<{<{(" + section + "){");
			if (file) {
				FileReader reader = new FileReader(new File(str));
				copyFile(reader, dataLogWriter);
				reader.close();
			} else {
				dataLogWriter.write(str);
			}
			dataLogWriter.write("}(" + section + ")}>}>\n");
			dataLogWriter.flush();
		} catch (IOException ioe) {
			System.out.println("AutoRegressionTest could not log data, " + ioe);
		}
	}
	
	
	/**
	 * Sends one print, waits for the print module to report idle and, when asked, waits for the
	 * last checksum. A print call that keeps returning false is retried every three seconds. With
	 * ten retries that makes eleven calls and about 33 seconds before a timeout error is counted,
	 * and the waits below still run after that.
	 */
	private void printAndWait(String str, boolean file, boolean waitLastChecksum) throws InterruptedException {
		
		boolean printResult = false;
		int printWaitCount = 0;

		// Clearing the flag first means only a "Last checksum:" line received after this point
		// ends the wait below.
		if (waitLastChecksum) {
			lastChecksum = false;
		}

		writeLog("Printing at " + getJobTime() + " " + str, false, LOG_PRINT_INFO);
		printWaitCount = 10; // retries
		while ((printResult = printModule.print(str, file)) == false) {
			Thread.sleep(3000);
			if (printWaitCount <= 0) {
				checksumError("printAndWait timed out waiting for print() to return true");
				break;
			}
			printWaitCount--;
		}
		// log what was printed
		writeLog(str, file, LOG_DATA);
		// wait until the print module reports idle
		while (!printModule.getMessage().toLowerCase().equals("idle")) {
			Thread.sleep(10);
		}
		writeLog("Print idle at " + getJobTime(), false, LOG_PRINT_INFO);
		// print module went idle, but we now want to wait for all receive signature analysis
		if (waitLastChecksum) {
			// The one-minute deadline moves forward whenever checksumCount grows, so a page that
			// keeps producing checksums does not time out: checksums at 0 s and 50 s push the end
			// to 110 s. The timeout also fires only while no bitmap data has been counted.
			long endTime = (new Date()).getTime() + 1 * 60 * 1000; // wait 1 minute max from now to get last checksum
			long currentCount = checksumCount;
			while (lastChecksum == false) {
				Thread.sleep(500);
				if ((new Date()).getTime() > endTime && bitmapCount == 0) {
					checksumError("Timed out waiting for last checksum for file " + currentPrintfile);
					break;
				}
				if (checksumCount > currentCount) {
					endTime = (new Date()).getTime() + 1 * 60 * 1000; // wait 1 minute max from now
					currentCount = checksumCount;
				}
			}
		}
		writeLog("Print wait ended at " + getJobTime(), false, LOG_PRINT_INFO);
	}	
	

	
	//  ********* INNER CLASS ********* // 

	class Tick extends TimerTask {
		/**
		 * Runs on the Timer's thread once a second from init. The elapsed milliseconds are
		 * formatted as a GMT time of day, so 3,725,000 ms shows as 01:02:05, and the display wraps
		 * after 24 hours.
		 */
		public void run() {
			if (testRunning) {
			   	DateFormat dfm = new SimpleDateFormat("HH:mm:ss");
			    dfm.setTimeZone(TimeZone.getTimeZone("GMT"));
			    Date elapsed = new Date(System.currentTimeMillis() - startDate);
			    timeField.setText(dfm.format(elapsed));
			}
			// startTest does not clear testAgain, so while Repeat is checked every tick calls
			// startTest, which returns at once during a run. A halt or a checksum error unchecks
			// Repeat, and that ends the cycle.
			if (testAgain && repeatBox.isSelected()) {
				// restart the test while repeat is selected
				startTest();
			}
		}
	}
}
