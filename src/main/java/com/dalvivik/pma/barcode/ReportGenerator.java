/*
 * Swing window that configures and writes reports for a Vector of BarcodeVerifier records. The
 * user moves header names between a choices list and a chosen list, and sets kind and pass/fail
 * exclusions, the report type and the output file; in EPC data utility mode the first record also
 * carries a date range. loadSettings copies saved values from the parent OdvPrintersFrame into the
 * controls. applySettings copies them back, run by OK, window close and the CSV and XML writers.
 * generateReport turns the chosen list, or the first twelve header names for the text report, into
 * key/display-name pairs, and a CSV, XML (JDOM) or fixed-width text writer runs each record's
 * labels through filterRecords and isExcluded, which read the parent's settings.
 */
package com.dalvivik.pma.barcode;

import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import com.dalvivik.pma.util.DateButton;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.ExtensionFileChooser;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

// Report Generator
public class ReportGenerator extends JFrame implements ActionListener, Observer, PropertyChangeListener {
	/**
	 * Holds the persistent report settings this window loads from and writes back to, plus the
	 * mode flags (allowRfid, isEpcDataUtility) that choose titles, checkboxes and default file
	 * names.
	 */
	OdvPrintersFrame parent;
	/**
	 * Supplies every label, title and message text shown in the window or written into reports.
	 */
	private ResourceUiFactory resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.BarcodeVfy");
	private JButton moveRightButton = new JButton("->");
	private JButton moveAllRightButton = new JButton(">>");
	private JButton moveLeftButton = new JButton("<-");
	private JButton moveAllLeftButton = new JButton("<<");
	private JButton okButton = new JButton(resources.getLabel("ok"));
	private JButton cancelButton = new JButton(resources.getLabel("cancel"));
	private JLabel statusLabel = new JLabel("");
	/**
	 * Both lists use DefaultListModel, and every list helper below casts the model to that class.
	 */
	private JList choicesList = new JList(new DefaultListModel());
	private JList chosenList = new JList(new DefaultListModel());
	JCheckBox excludeBarcodesBox = new JCheckBox(resources.getLabel("excludebarcodes"));
	JCheckBox excludeRfidTagsBox = new JCheckBox(resources.getLabel("excludeRfidTags"));
	JCheckBox excludeLabelsBox = new JCheckBox(resources.getLabel("excludelabels"));
	JCheckBox excludePassedBox = new JCheckBox(resources.getLabel("excludepassed"));
	JCheckBox excludeFailedBox = new JCheckBox(resources.getLabel("excludefailed"));
	private JTextField pathField = new JTextField();
	private JLabel completePathLabel = new JLabel(resources.getLabel("reportCompletePath"));
	private JButton browseButton = new JButton(resources.getLabel("browse"));
	/**
	 * The selected index drives the output: 0 means CSV and 1 XML, while index 2 is treated as a
	 * text report by the file name, browse and filter code.
	 */
	JComboBox reportTypeCombo = new JComboBox();
	private JLabel reportTypeLabel = new JLabel(resources.getLabel("reportType"));
	private DateButton startDatePicker = new DateButton();
	private DateButton endDatePicker = new DateButton();
	private JLabel startDateLabel = new JLabel(resources.getLabel("reportStartDate"));
	private JLabel endDateLabel = new JLabel(resources.getLabel("reportEndDate"));
	/**
	 * Set by the date pickers through propertyChange and by loadSettings, but filterRecords
	 * overwrites both dates with each record's own start and end time.
	 */
	private Date startDate = null;
	private Date endDate = null;
	private JCheckBox reportAllBox = new JCheckBox(resources.getLabel("reportAll"));
	private JButton resetDatesButton = new JButton(resources.getLabel("resetDates"));
	private JLabel origDatesLabel = new JLabel(resources.getLabel("origDates"));
	/**
	 * Vector of BarcodeVerifier; element 0 also carries the date range and newLabel flag used in
	 * EPC data utility mode, so the date methods require at least one element.
	 */
	Vector records;
	String printerName;
	String printerAddress;
	// True if user modifies either list or report type changes.
	boolean modified = false;
	/**
	 * File name without directory; applySettings adds the extension when needed and joins it to
	 * outputDir.
	 */
	public String fileName = "";
	/**
	 * Number of header names taken for the text report; writeTextReport reads columns by position
	 * up to index 11, so all twelve must be present.
	 */
	private static final int TAG_FIELD_COUNT = 12;	
	/**
	 * 86,400,000 ms; dividing an offset-adjusted time by this gives a whole local day number for
	 * date comparisons.
	 */
	private static final int MILLIS_PER_DAY = (24 * 60 * 60 * 1000);
	/**
	 * Joined directly in front of fileName, so it must end with a separator; the browse handler
	 * appends File.separatorChar.
	 */
	public String outputDir = System.getProperty("user.dir", "");
	/**
	 * Set by each writer when it opens the report; closeReportFile flushes, closes and clears it
	 * together with reportWriter.
	 */
	public File reportFile = null;
	private FileWriter reportWriter = null;
	// field lengths
	private static final int COLUMN_POS_0 = 0;	  //	Capture Date(21)
	private static final int COLUMN_POS_21 = 21;	// Total Tag Count(7)
	private static final int COLUMN_POS_28 = 28;  // Read/Write (4)
	private static final int COLUMN_POS_32 = 32;  // Label Number (7)
	private static final int COLUMN_POS_39 = 39;  // RFID Encoded (7)
	private static final int COLUMN_POS_46 = 46;  // Failed Tag Count (8)
	private static final int COLUMN_POS_54 = 54;  // Data Length (6)
	private static final int COLUMN_POS_60 = 60;	// Tag Type (17)
	private static final int COLUMN_POS_77 = 77;  // Raw Data
	private static final int COLUMN_POS_102 = 102;  // end
	/**
	 * Start offsets of the nine text report fields plus a final end offset, so field n is
	 * COLUMN_POSITIONS[n+1] - COLUMN_POSITIONS[n] characters wide and padColumn accepts field
	 * numbers 0 to 8.
	 */
	private static final int[] COLUMN_POSITIONS =
		{ COLUMN_POS_0, COLUMN_POS_21, COLUMN_POS_28, COLUMN_POS_32, COLUMN_POS_39,
		  COLUMN_POS_46, COLUMN_POS_54, COLUMN_POS_60, COLUMN_POS_77, COLUMN_POS_102 };
	// array index
	private static final int FIELD_INDEX_0 = 0;		// Capture Date
	private static final int FIELD_INDEX_1 = 1;		// Total Tag Count
	/**
	 * The shown code reads values[FIELD_INDEX_2] as a Date and uses it as a label's encode time in
	 * filterRecords, firstDate and lastDate.
	 */
	private static final int FIELD_INDEX_2 = 2;		// Read/Write
	private static final int FIELD_INDEX_3 = 3;		// Label Event Number
	private static final int FIELD_INDEX_4 = 4;		// RFID Encoded
	private static final int FIELD_INDEX_5 = 5;		// Failed Tag Count
	private static final int FIELD_INDEX_6 = 6;		// EPC Data Length
	private static final int FIELD_INDEX_7 = 7;		// Tag Type
	private static final int FIELD_INDEX_8 = 8;		// Raw Data					
	private static final int FIELD_INDEX_4_ALT = 4;		// RFID Encoded
	private static final int FIELD_INDEX_7_ALT = 7;		// Tag Type
	private static final int FIELD_INDEX_9 = 9;
	private static final int FIELD_INDEX_11 = 11;
		
	// BREAK/SUMMARY
	private static final String SEPARATOR_LINE = "\n******************************************************************************************************\n";

	/**
	 * Starts from the directory and file name last saved on the parent; no controls are built
	 * until showDialog runs.
	 */
	public ReportGenerator(OdvPrintersFrame parent, Vector records) {
		super();
		this.parent = parent;
		this.records = records;
		outputDir = parent.reportFileDir;
		fileName = parent.reportFileName;
	}

	/**
	 * Display dialog
	 * @param visible boolean
	 */
	public void showDialog(boolean visible) {
		try  {
			// The layout must exist before loadSettings, which fills the lists and controls that
			// buildLayout creates.
			buildLayout();

			// Load persistent settings.
			loadSettings();

			// Make visible only if requested.
			if (visible) {
				// The title depends on mode: RFID with EPC data utility, RFID alone, or the plain
				// report generator.
				if (parent.allowRfid) {
					if (parent.isEpcDataUtility()) {
						setTitle(resources.getTitle("epcdUtilReportParms"));
					} else {
						setTitle(resources.getTitle("dvEPCReportGenerator"));
					}
				} else {
					setTitle(resources.getTitle("reportGenerator"));
				}		
				choicesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				chosenList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				addWindowListener(new WindowCloseAdapter(this));
				DialogPlacer.place(parent, this);
				pack();
				setVisible(true);
			}
		}
		catch(Exception ex) {
			// Any failure while building or loading is only printed, and if it happens before
			// setVisible the window is not shown.
			ex.printStackTrace();
		}
	}

	/**
	 * When window close was issued, just save and close
	 * @param e WindowEvent
	 */
	void onWindowClose(WindowEvent e) {
		// Closing the window keeps the edits by saving first, whereas the cancel button disposes
		// without saving.
		saveAndClose();
		dispose();
	}

	/**
	 * Build one of the list panels for the dialog
	 * @param theList JList
	 * @param title String
	 * @return JPanel
	 */
	private JPanel buildListPanel(JList theList, String title) {
		JScrollPane listscrollpane = new JScrollPane(theList);
		listscrollpane.setPreferredSize(new Dimension(200, 200));
		listscrollpane.setMinimumSize(new Dimension(200, 200));
		listscrollpane.setAlignmentX(0f);
		JPanel jp = new JPanel();
		jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
		jp.add(new JLabel(title));
		jp.add(Box.createRigidArea(new Dimension(0, 10)));
		jp.add(listscrollpane);
		jp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		return jp;
	}

	/**
	 * Gives every button the same fixed 100x35 size and routes its clicks to actionPerformed,
	 * which tells buttons apart by comparing the event source.
	 */
	private void addButton(JPanel jp, JButton button) {
		Dimension size = new Dimension(100, 35);
		button.setPreferredSize(size);
		button.setMinimumSize(size);
		button.setMaximumSize(size);
		jp.add(button);
		button.addActionListener(this);
	}

	/**
	 * Build the panel that has the buttons for moving items
	 * around
	 * @return JPanel
	 */
	private JPanel buildButtonPanel() {
		JPanel jp = new JPanel();
		jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
		
		addButton(jp, moveRightButton);
		addButton(jp, moveLeftButton);
		jp.add(Box.createRigidArea(new Dimension(0, 5)));
		addButton(jp, moveAllRightButton);
		addButton(jp, moveAllLeftButton);

		return jp;
	}

	/**
	 * Stacks the list, exclusion, report type, output path and OK/Cancel panels vertically in the
	 * content pane; the RFID tag checkbox is added only when the parent allows RFID.
	 */
	private void buildLayout() throws Exception {
		JPanel listpanel = new JPanel();
		listpanel.setLayout(new BoxLayout(listpanel, BoxLayout.X_AXIS));
		listpanel.add(buildListPanel(choicesList, "Choices"));
		listpanel.add(buildButtonPanel());
		listpanel.add(buildListPanel(chosenList, "Chosen"));

		JPanel exclusionpanel = new JPanel();
		exclusionpanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		exclusionpanel.setLayout(new BoxLayout(exclusionpanel, BoxLayout.X_AXIS));
		exclusionpanel.add(excludeBarcodesBox);
		if (parent.allowRfid) {
			exclusionpanel.add(excludeRfidTagsBox);
		}
		exclusionpanel.add(excludeLabelsBox);
		exclusionpanel.add(excludePassedBox);
		exclusionpanel.add(excludeFailedBox);

		JPanel reporttypepanel = new JPanel();
		reporttypepanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		reporttypepanel.setLayout(new BoxLayout(reporttypepanel, BoxLayout.X_AXIS));
		// Added in this order so index 0 is CSV and index 1 is XML, matching the index checks in
		// applySettings, generateReport and actionPerformed.
		reportTypeCombo.addItem(resources.getLabel("csvreport"));
		reportTypeCombo.addItem(resources.getLabel("xmlreport"));
		// Registered before loadSettings selects the saved index, so that selection can already
		// run the default file name logic in actionPerformed.
		reportTypeCombo.addActionListener(this);
		reporttypepanel.add(reportTypeLabel);
		reporttypepanel.add(Box.createRigidArea(new Dimension(5, 0)));
		reporttypepanel.add(reportTypeCombo);
		
		JPanel outputpathpanel = new JPanel();
		outputpathpanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		outputpathpanel.setLayout(new BoxLayout(outputpathpanel, BoxLayout.X_AXIS));
		outputpathpanel.add(completePathLabel);
		outputpathpanel.add(Box.createRigidArea(new Dimension(5, 0)));
		outputpathpanel.add(pathField);
		outputpathpanel.add(Box.createRigidArea(new Dimension(5, 0)));
		addButton(outputpathpanel, browseButton);

		JPanel datepanel = new JPanel();
		datepanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		datepanel.setLayout(new BoxLayout(datepanel, BoxLayout.X_AXIS));
		JPanel datelabelpanel = new JPanel();
		datelabelpanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		datelabelpanel.setLayout(new BoxLayout(datelabelpanel, BoxLayout.Y_AXIS));
		datelabelpanel.add(startDateLabel);
		datelabelpanel.add(Box.createRigidArea(new Dimension(0, 5)));
		datelabelpanel.add(endDateLabel);
		datelabelpanel.add(Box.createRigidArea(new Dimension(0, 5)));
		datelabelpanel.add(reportAllBox);
		reportAllBox.addActionListener(this);
		JPanel datepickerpanel = new JPanel();
		datepickerpanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		datepickerpanel.setLayout(new BoxLayout(datepickerpanel, BoxLayout.Y_AXIS));
		datepickerpanel.add(startDatePicker);
		datepickerpanel.add(Box.createRigidArea(new Dimension(0, 5)));
		datepickerpanel.add(endDatePicker);
		startDatePicker.addPropertyChangeListener((PropertyChangeListener) this);
		endDatePicker.addPropertyChangeListener((PropertyChangeListener) this);
		datepanel.add(datelabelpanel);
		datepanel.add(Box.createHorizontalGlue());
		datepanel.add(datepickerpanel);
		JPanel reset2origdatepanel = new JPanel();
		reset2origdatepanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		reset2origdatepanel.setLayout(new BoxLayout(reset2origdatepanel, BoxLayout.X_AXIS));
		reset2origdatepanel.add(resetDatesButton);
		reset2origdatepanel.add(Box.createRigidArea(new Dimension(5, 0)));
		reset2origdatepanel.add(origDatesLabel);
		reset2origdatepanel.add(Box.createHorizontalGlue());
		resetDatesButton.addActionListener(this);
		
		JPanel okcancelpanel = new JPanel();
		okcancelpanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		okcancelpanel.setLayout(new BoxLayout(okcancelpanel, BoxLayout.X_AXIS));
		okcancelpanel.add(Box.createHorizontalGlue());
		addButton(okcancelpanel, okButton);
		okcancelpanel.add(Box.createRigidArea(new Dimension(5, 0)));
		addButton(okcancelpanel, cancelButton);
		
		Container contentpane = this.getContentPane();
		contentpane.setLayout(new BoxLayout(contentpane, BoxLayout.Y_AXIS));
		contentpane.add(listpanel);
		contentpane.add(exclusionpanel);
		contentpane.add(reporttypepanel);
		contentpane.add(outputpathpanel);
		contentpane.add(okcancelpanel);
	}

	public void propertyChange(PropertyChangeEvent e) {
		// Only the two pickers register for this event, so any source other than the start picker
		// is taken to be the end picker.
		DateButton dp = (DateButton)e.getSource();
		if (dp == startDatePicker)
			startDate = dp.getDate();
		else
			endDate = dp.getDate();
	}	
	
	private void clearList(JList listControl) {
		DefaultListModel model = (DefaultListModel)listControl.getModel();
		model.clear();
	}
	
	/**
	 * Appends every header name with its tag prefix, without clearing the list first.
	 */
	private void loadChoices(JList listControl) {
		DefaultListModel model = (DefaultListModel)listControl.getModel();	
		String[] names = BarcodeReport.getHeaderNames(false);
		for (int i = 0; i < names.length; i++) {
			model.addElement(names[i]);
		}	
	}

	/**
	 * Compares with the tag prefix stripped, because saved names are stored stripped while the
	 * list shows full header names.
	 */
	private void removeChoice(JList listControl, String name) {
		DefaultListModel model = (DefaultListModel)listControl.getModel();	
		for (int i = 0; i < model.size(); i++) {
			if (stripTag((String)model.elementAt(i)).equals(name))
				model.removeElementAt(i);
		}
	}
	
	/**
	 * Rebuilds the chosen list from the saved, stripped property names. With RFID allowed, each
	 * name is mapped back to the first full header name containing it; otherwise the saved text is
	 * shown as is. Each name is then removed from the choices list.
	 */
	private void loadChosen() {
		for (int i = 0; i < parent.reportProperties.size(); i++) {
			String name = (String)parent.reportProperties.elementAt(i);
			if (parent.allowRfid)
				((DefaultListModel)chosenList.getModel()).addElement(findMatchingName(name));
			else
				((DefaultListModel)chosenList.getModel()).addElement(name);
			removeChoice(choicesList, name);
		}
	}
	
	void removeAllItems(JList listControl) {
		DefaultListModel model = (DefaultListModel)listControl.getModel();
		model.removeAllElements();
	}	
	
	/**
	 * Produces the stripped names saved in parent.reportProperties; when the product type is 2,
	 * entries whose text contains "[R" are left out.
	 */
	private Vector collectChosen(JList listControl) {
		Vector chosen = new Vector();	
		DefaultListModel model = (DefaultListModel)listControl.getModel();
		for (int i = 0; i < model.size(); i++) {
			if (ProductFrame.getProductType() != 2) {
				chosen.addElement(stripTag((String)model.elementAt(i)));
			} else {
				if (ProductFrame.getProductType() == 2) {
					if (((String)model.elementAt(i)).indexOf("[R") == -1) {
						chosen.addElement(stripTag((String)model.elementAt(i)));
					}
				}
			}
		}
		
		return chosen;
	}
	
	/**
	 * Requires reportFile to be set; the writer is flushed and closed only when the file exists,
	 * close errors are ignored, and both fields are cleared afterwards.
	 */
	public void closeReportFile() {
		if (reportFile.exists()) {
			try {		
				reportWriter.flush();
				reportWriter.close();		
			} catch (IOException ie) {}		
		}
		reportWriter = null;
		reportFile = null;
	}

	public void dispose()
	{
		super.dispose();
	}

	/**
	 * Observer callback: String arguments become the status text and any other notification is
	 * ignored.
	 */
	public void update(Observable ob, Object p1) {
		if (p1 instanceof String) {
			String msg = (String)p1;
			setStatus(msg);
		}
	} 

	public void setStatus(final String msg) {
		statusLabel.setText(msg);
	}

	private void observe(Observable source) {
		source.addObserver(this);
	}
	
	private void stopObserving(Observable source) {
		source.deleteObserver(this);
	}
	
	/**
	 * Read persistent settings into dialog
	 */
	void loadSettings() {
		// Selecting the saved index can make the combo's listener write a default file name into
		// pathField, so the saved file name is applied after it and wins when non-empty.
		reportTypeCombo.setSelectedIndex(parent.reportTypeIndex);
		if (fileName != null && fileName.length() > 0)
			pathField.setText(fileName);
		// EPC data utility mode always starts with barcodes excluded and the other filters off,
		// and takes its date range from the first record; other modes restore the saved exclusion
		// flags.
		if (parent.isEpcDataUtility()) {
			excludeBarcodesBox.setSelected(true);
			excludeRfidTagsBox.setSelected(false);
			excludeLabelsBox.setSelected(false);
			excludePassedBox.setSelected(false);
			excludeFailedBox.setSelected(false);
			BarcodeVerifier theRecord = (BarcodeVerifier) records.elementAt(0);
			// A missing start time falls back to the first label's encode date, then to the
			// current time; the end date follows the same pattern using the last label.
			if (theRecord.startTime == null) {
				startDate = firstDate();
				if (startDate == null)
					startDate = new Date();
			} else {
				startDate = theRecord.startTime;
			}
			startDatePicker.setDate(startDate);
			if (theRecord.endTime == null) {
				endDate = lastDate();
				if (endDate == null)
					endDate = new Date();
			} else {
				endDate = theRecord.endTime;
			}
			endDatePicker.setDate(endDate);
			updateDateControls();
		} else {
			excludeBarcodesBox.setSelected(parent.reportExcludeBarcodes);
			excludeRfidTagsBox.setSelected(parent.reportExcludeRfidTags);
			excludeLabelsBox.setSelected(parent.reportExcludeLabels);
			excludePassedBox.setSelected(parent.reportExcludePassed);
			excludeFailedBox.setSelected(parent.reportExcludeFailed);
		}
		// Choices are loaded in full, the chosen list is emptied, and loadChosen then refills it
		// and trims the choices.
		loadChoices(choicesList);
		removeAllItems(chosenList);
		loadChosen();
	}

	/**
	 * newLabel on the first record means report every label regardless of date, so the box is
	 * ticked and both pickers are disabled; outside EPC data utility mode the box is always
	 * ticked.
	 */
	private void updateDateControls()  {
		BarcodeVerifier theRecord = (BarcodeVerifier) records.elementAt(0);
		if (parent.isEpcDataUtility()) {
			if (theRecord.newLabel) {
				reportAllBox.setSelected(true);
				startDatePicker.setEnabled(false);
				endDatePicker.setEnabled(false);
			} else {
				reportAllBox.setSelected(false);
				startDatePicker.setEnabled(true);
				endDatePicker.setEnabled(true);
			}	
		} else  {
			reportAllBox.setSelected(true);
		}
	}
	
	/**
	 * Apply the dialog settings and save them to persistent storage
	 */
	void saveAndClose() {
		// Copies the dialog into the parent before the parent saves; an IOException from the save
		// is ignored, so the values stay in memory even if they were not stored.
		applySettings();

		try {
			parent.save();
		}
		catch(java.io.IOException ex) {
		}
	}

	void applySettings() {
		fileName = pathField.getText();
		// The extension test looks for the substring anywhere in the name, so "a.csv.old" gets
		// nothing added. Otherwise the combo index picks one, e.g. "report" with index 1 becomes
		// "report.xml".
		if (fileName.indexOf(".csv") == -1 && fileName.indexOf(".xml") == -1 && fileName.indexOf(".txt") == -1) {
			if (reportTypeCombo.getSelectedIndex() == 0) {
				fileName = fileName + ".csv";
	    } else if (reportTypeCombo.getSelectedIndex() == 1) {
	      fileName = fileName + ".xml";
	    } else {
	      fileName = fileName + ".txt";
	    }
		}

		// No separator is inserted here, so outputDir must already end with one.
		parent.reportCompletePath = outputDir + fileName;
		parent.reportFileDir = outputDir;
		parent.reportFileName = fileName;
		parent.reportTypeIndex = reportTypeCombo.getSelectedIndex();
		parent.reportExcludeBarcodes = excludeBarcodesBox.isSelected();
		parent.reportExcludeRfidTags = excludeRfidTagsBox.isSelected();
		parent.reportExcludeLabels = excludeLabelsBox.isSelected();
		parent.reportExcludePassed = excludePassedBox.isSelected();
		parent.reportExcludeFailed = excludeFailedBox.isSelected();
		parent.reportProperties = collectChosen(chosenList);					
	}

	/**
	 * Returns the first header name that contains shortName as a substring, or an empty string
	 * when none does; an earlier header that merely contains the same text wins.
	 */
	private String findMatchingName(String shortName) {
		String longName = "";
		String[] names = BarcodeReport.getHeaderNames(false);
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			if (name.indexOf(shortName) >= 0) {
				longName = name;
				break;
			}
		}
		return longName;
	}
	
	/**
	 * Removes the tag prefix by fixed length: a name containing "[B" loses its first 10
	 * characters, otherwise a name containing "[R" loses its first 7, and any other name is
	 * returned unchanged.
	 */
	private String stripTag(String name) {
		if (name.indexOf("[B") >= 0) {
			name = name.substring(10);
		}
		else if (name.indexOf("[R") >= 0) {
			name = name.substring(7);
		}		
		return name;
	}
	
	/**
	 * Generate a report from the chosen data
	 * @param underLine true for the text report built from all tag fields
	 */
	public void generateReport(boolean underLine) {
		// Map from barcode report property to column name
		// in the order to display the columns.
		Vector columns = new Vector();

		// CSV and XML use the user's chosen columns in list order; the text report always takes
		// the first TAG_FIELD_COUNT header names in header order, because writeTextReport reads
		// them by position.
		if (!underLine) {
			DefaultListModel chosenModel = (DefaultListModel) chosenList.getModel();
			for (int i = 0; i < chosenModel.getSize(); i++) {
				String fullname = (String)chosenModel.getElementAt(i);
				if (!isExcludedName(fullname)) {
					String name = stripTag(fullname);
					Object column[] = new Object[2];
					// Each column is a pair: element 0 is the property key used to fetch values
					// and to name XML attributes, element 1 the display name written as the CSV
					// header.
					column[0] = BarcodeReport.keyForDisplayName(name);
					column[1] = name;
					columns.add(column);
				}
			}
		} else {
			String [] names = BarcodeReport.getHeaderNames(true);
			for (int i = 0; i < TAG_FIELD_COUNT; i++) {
				String fullname = names[i];
				if (!isExcludedName(fullname)) {
					String name = stripTag(fullname);
					Object column[] = new Object[2];
					column[0] = BarcodeReport.keyForDisplayName(name);
					column[1] = name;
					columns.add(column);
				}
			}
		}
		// Text output is chosen by the argument, not the combo; index 0 writes CSV and every other
		// index writes XML.
		if (!underLine)
			if (reportTypeCombo.getSelectedIndex() == 0)
				writeCsvReport(columns, records);
			else
				writeXmlReport(columns, records);
		else
			writeTextReport(columns, records);
	}


	public void actionPerformed(ActionEvent e) {
		int index;
		DefaultListModel fromModel, toModel;
		JList fromList = choicesList;
		JList toList = chosenList;

		Object source = e.getSource();
		String pathExt = "";
		String typeName = "";
	  Calendar cal = Calendar.getInstance();
	  // Zone plus daylight saving offset in milliseconds for the current moment, used by the day
	  // comparison below.
	  int offset =  cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
	  
		if (source == okButton) {
			if (parent.isEpcDataUtility()) {
				// Report all stores newLabel = true on the first record, which makes filterRecords
				// keep every label without checking dates.
				if (reportAllBox.isSelected()) {
					BarcodeVerifier theRecord = (BarcodeVerifier) records.elementAt(0);
					theRecord.newLabel = true;
				} else { 
					// Adding the zone and DST offset before dividing by MILLIS_PER_DAY turns each
					// time into a local calendar day number, so only the day is compared and not
					// the time of day. The start day must not be after the end day, and both must
					// lie within the first and last label days; a missing label date skips that bound.
					Date first = firstDate();
					Date last = lastDate();
					if ((((startDate.getTime() + offset) / MILLIS_PER_DAY) > ((endDate.getTime() + offset) / MILLIS_PER_DAY)) ||
							(first != null && ((startDate.getTime() + offset) / MILLIS_PER_DAY) < ((first.getTime() + offset) / MILLIS_PER_DAY)) ||
							(last != null && ((endDate.getTime() + offset) / MILLIS_PER_DAY) > ((last.getTime() + offset) / MILLIS_PER_DAY))) {
						JOptionPane.showMessageDialog(this, resources.getMessage("invalidDates"), resources.getTitle("badDates"), JOptionPane.WARNING_MESSAGE);
						return;
					}
					// A valid range is stored on the first record and newLabel cleared, so
					// filterRecords will apply it.
					BarcodeVerifier theRecord = (BarcodeVerifier) records.elementAt(0);
					theRecord.startTime = startDate;
					theRecord.endTime = endDate;
					theRecord.newLabel = false;							
				}
			}
			// Both OK branches end by saving the settings to the parent; producing the report is
			// left to a caller of generateReport.
			saveAndClose();
			dispose();
		} 
		else if (source == browseButton) {
	    // Extension and description follow the combo index; for an index outside 0 to 2 both stay
	    // empty.
	    if (reportTypeCombo.getSelectedIndex() == 0) {
	      pathExt = "csv";
	      typeName = resources.getTitle("odvCsvFile");
	    } 
	    
	    if (reportTypeCombo.getSelectedIndex() == 1) {
	      pathExt = "xml";
	      typeName = resources.getTitle("odvXmlFile");
	    }

	    if (reportTypeCombo.getSelectedIndex() == 2) {
	      pathExt = "txt";
	      typeName = resources.getTitle("odvTextFile");
	    }

	    ExtensionFileChooser.setCurrentDir(outputDir);
	    ExtensionFileChooser fch = new ExtensionFileChooser(pathExt, typeName);
	    fch.setFileName2(pathField.getText());
	    int result = fch.showSaveDialog(this);
	    
	    if (result == JFileChooser.APPROVE_OPTION) {
	      // Only the bare name goes into the path field; the directory goes into outputDir with a
	      // trailing separator, which applySettings relies on.
	      fileName = fch.getSelectedFile().getName();
	      outputDir = fch.getSelectedFile().getParent() + File.separatorChar;
        pathField.setText(fileName);
	    }
	    return;
		} 
		else if (source == reportTypeCombo) {
			// The default name depends on mode (RFID with EPC data utility, RFID alone, or
			// neither) and takes its extension from the new index; any name typed in the field is
			// replaced whenever the type changes.
			String newPath;
			if (parent.allowRfid) {
				if (parent.isEpcDataUtility()) 
					newPath = "epcdu_report.csv";
				else
					newPath = "dmreport.csv";
			}
			else
				newPath = "odvreport.csv";
			if (reportTypeCombo.getSelectedIndex() == 1)
				if (parent.allowRfid) {
					if (parent.isEpcDataUtility()) 
						newPath = "epcdu_report.xml";
					else
						newPath = "dmreport.xml";
				} else {
					newPath = "odvreport.xml";
				}
			if (reportTypeCombo.getSelectedIndex() == 2) {
				if (parent.allowRfid) {
					if (parent.isEpcDataUtility()) 
						newPath = "epcdu_report.txt";
					else
						newPath = "dmreport.txt";
				} else {
					newPath = "odvreport.txt";
				}				
			}
			pathField.setText(newPath);
			updateDateControls();
			modified = true;
		} 
		else if (source == cancelButton) {
			// Cancel closes without applying or saving anything.
			dispose();
		}
		else if (source == reportAllBox) {
			if (reportAllBox.isSelected()) {
				startDatePicker.setEnabled(false);
				endDatePicker.setEnabled(false);
			} else {
				startDatePicker.setEnabled(true);
				endDatePicker.setEnabled(true);
			}
			repaint();
		} 
		else if (source == resetDatesButton) {
			// Resets the pickers to the first and last label encode dates of the first record;
			// startDate and endDate follow only through propertyChange.
			startDatePicker.setDate(firstDate());
			endDatePicker.setDate(lastDate());
			repaint();
		}
		
		else if ((source == moveAllRightButton) || (source == moveAllLeftButton)) {
			// Can't just swap the data because the lists
			// might have different interface components
			// so do a full time consuming rebuild.
			clearList(fromList);
			clearList(toList);
			// fromList and toList are still the choices and chosen lists here, so both were
			// cleared; the target gets the full header list and the source stays empty.
			if (source == moveAllRightButton)
				loadChoices(chosenList);
			else
				loadChoices(choicesList);	
			modified = true;
			return;
		}
		else if (source == moveRightButton) {
			// moves from choices to chosen, as set up above
		} 
		else if (source == moveLeftButton) {
			fromList = chosenList;
			toList = choicesList;
		}    
		else {
			return;
		}

		// Reached only by the single-move buttons, with fromList and toList set for the direction;
		// nothing moves when the source has no selection.
		index = fromList.getSelectedIndex();
		if (index >= 0) {
			fromModel = (DefaultListModel) fromList.getModel();
			toModel = (DefaultListModel) toList.getModel();

			if (fromList.getSelectedIndices().length > 1) {
				//Multi-select
				int[] selected = fromList.getSelectedIndices();
				int selectedIndex;
				// Items go in before the target's selected row, or at the end when nothing is
				// selected there, and keep their order because each insert advances the position
				// by one.
				if (!toList.isSelectionEmpty())
					selectedIndex = toList.getSelectedIndex();
				else
					selectedIndex = toModel.size();
				for (int i = 0; i < selected.length; i++) {
					toModel.add(selectedIndex, fromModel.getElementAt(selected[i]).toString());
					selectedIndex++;
				}
				// Delete after we add because otherwise we could get index out of bounds.
				Arrays.sort(selected);
				// Removing from the highest index down keeps the remaining indices valid; e.g. a
				// selection of rows 1 and 3 removes row 3 first, then row 1.
				for (int i = selected.length - 1; i >= 0; i--) {
					fromModel.remove(selected[i]);
				}
			} else {
				// A single item is appended, or inserted before the target's selected row, and
				// then removed from the source by its index.
				if (toList.isSelectionEmpty()) {
					toModel.addElement(fromList.getSelectedValue().toString());
				} else {
					toModel.add(toList.getSelectedIndex(), fromList.getSelectedValue().toString());
				}
				fromModel.remove(index);
			}
			modified = true;
		}
	}

	/**
	 * A report is excluded when its kind (barcode, label or RFID) has its flag set, when it is
	 * valid and passed reports are excluded, or when it is invalid and failed reports are
	 * excluded; with both pass and fail excluded every report is dropped. The flags are read from
	 * the parent, so dialog changes count only after applySettings.
	 */
	boolean isExcluded(BarcodeReport rec) {
		if (   ( parent.reportExcludeBarcodes && rec.isBarcodeReport() )
        || ( parent.reportExcludeLabels && rec.isLabelReport() )
        || ( parent.reportExcludeRfidTags && rec.isRfidReport() ) ) {
			return true;
		}

		if (parent.reportExcludePassed || parent.reportExcludeFailed) {
			if (parent.reportExcludePassed) {
				if (rec.isValid())
					return true;
			}
			if (parent.reportExcludeFailed) {
				if (!rec.isValid())
					return true;
			}
		} 
		return false;
	}

  /**
   * Filters columns by the tag in the header name: "[B" names when barcodes are excluded and "[R"
   * names when RFID tags are excluded.
   */
  boolean isExcludedName(String name) {
    if (
           (parent.reportExcludeBarcodes && name.indexOf("[B") >= 0)
        || (parent.reportExcludeRfidTags && name.indexOf("[R") >= 0)
    ) {
      return true;
    }
    return false;
  }

  /**
   * Writes a fixed-width text report: for each record a header, one line per non-label report in
   * its filtered set, then a summary. It does not call applySettings and uses
   * parent.reportCompletePath as already set. Returns false when any record produced no lines.
   */
  private boolean writeTextReport(Vector columns, Vector records) {
    BarcodeVerifier dvrecord = null;
    String strStartDate = "";
    String strEndDate = "";
    String data = "";
    String rawData = "";
    boolean reqdRecordsFound = true;
    boolean rfid;
    int tags = 0;
    int failed = 0;
    int labelCount = 0;

    // These overwrite the parent's saved exclusion flags, which filterRecords and isExcluded then
    // read: barcodes are dropped, RFID tags and labels are kept.
    parent.reportExcludeBarcodes = true;
    parent.reportExcludeRfidTags = false;
    parent.reportExcludeLabels = false;
    
    try {
      reportFile = new File(parent.reportCompletePath);
      reportWriter = new FileWriter(reportFile);
      
      for (int idx = 0; idx < records.size(); idx++) {
        dvrecord = (BarcodeVerifier) records.elementAt(idx);
        rfid = dvrecord.isRfidEnabled();
        writeRecordHeader(reportWriter, dvrecord);
        Vector reqdRecords = filterRecords(dvrecord);
        if (reqdRecords.size() > 0) {
          tags = 0;
          failed = 0;
          labelCount = 0;
          BarcodeReport report;
          
          for (int ridx = 0; ridx < reqdRecords.size(); ridx++) {
            report = (BarcodeReport) reqdRecords.get(ridx);
            // Label reports get no line of their own; they only add to labelCount, which the
            // summary reports as the total.
            if (report.isLabelReport()) {
            	labelCount++;
              continue;
            }

            // Walks columns 2 to 11 by position, so columns must hold all twelve header entries.
            // At position 4, column 9's value is written first into field 1, followed by a
            // read/write marker when rfidValues[11] matches.
            for (int prpidx = 2; prpidx < 12; prpidx++) {
            	Object[] column, wrtColumn;
              // Any non-label report marks the record as having output.
              tags = 1;
              if (prpidx == 4) {
                wrtColumn = (Object[]) columns.elementAt(9);
          		if (report.isPropertyApplicable((String) wrtColumn[0], rfid)) {
                  data = report.getDisplayStringByName((String)wrtColumn[0]);
                  reportWriter.write(padColumn(1, data)); 
                  if (report.rfidValues[11] == "Read")
                  	reportWriter.write(padColumn(2, " (R)"));
                  else if (report.rfidValues[11] == "Write")
                  	reportWriter.write(padColumn(2, " (W)"));
                }
                prpidx = 4;
              }
              column = (Object[]) columns.elementAt(prpidx);
              if (report.isPropertyApplicable((String)column[0], rfid)) {
              	data = report.getDisplayStringByName((String)column[0]);
                // The raw data value is held back and written at the end of the line, in field 8.
                if (column[0].equals("RfidRawData"))
                	rawData = data;
                // Each key maps to a fixed text field number, which padColumn turns into a
                // right-aligned slot.
                if (column[0].equals("CaptureDate")) {
                  reportWriter.write(padColumn(0, data));
                } else if (column[0].equals("RfidSequenceNumber")) {
                  reportWriter.write(padColumn(3, data));
                } else if (column[0].equals("RfidTagFailure")) {
                  // The failure flag is shown as Pass or FAIL, and each FAIL adds to the failed
                  // count used in the summary.
                  if (data.equalsIgnoreCase("False"))
                  	data = "Pass";
                  else if (data.equalsIgnoreCase("True")) {
                  	data = "FAIL";
                  	failed++;
                  }
                  reportWriter.write(padColumn(4, data));
                } else if (column[0].equals("RfidFailedTagCount")) {
                  reportWriter.write(padColumn(5, data));
                } else if (column[0].equals("RfidDataLength")) {
                  reportWriter.write(padColumn(6, data));
                } else if (column[0].equals("RfidTagType")) {
                  reportWriter.write(padColumn(7, data));
                }
              }
            }
            reportWriter.write(padColumn(8, rawData) + "\n");
          }
          // tags is still 0 when every filtered report was a label, so the record gets the
          // no-records message and a zero summary.
          if (tags == 0) {
            reqdRecordsFound = false;
            reportWriter.write(resources.getMessage("noRecordsFound") + "\n");
            writeSummary(reportWriter, 0, 0);        
          } else {
        		writeSummary(reportWriter, labelCount, failed);
          }
        } else {
          reqdRecordsFound = false;
          reportWriter.write(resources.getMessage("noRecordsFound") + "\n");
          writeSummary(reportWriter, 0, 0);        
        }
      }
      reportWriter.write("\nEnd Of Report");
      reportWriter.flush();
      reportWriter.close();
    } catch (IOException ex) {
      String msg = "Error writing '" + parent.reportCompletePath + "': " + ex;
      parent.writeError(msg, 0);
      System.out.println(msg);
    }

    return reqdRecordsFound;
  }
  
  /**
   * Selects the labels of one record that go into the report. The kind and pass/fail exclusion
   * applies except in XML mode (index 1), where writeXmlReport does its own. In text mode (index
   * 2) only labels whose RfidFieldType string is exactly "EPC " with a trailing space are kept.
   * When newLabel is false, the label's encode day must fall between the start and end days, both
   * inclusive.
   */
  private Vector filterRecords(BarcodeVerifier dvrecord) {
  	Vector reqdRecords = new Vector();
  	BarcodeReport report = null;
  	Date cpnEncodeTime = null;
  	int offset, idx;
  	
    // These overwrite the dialog's dates with the record's own range, which must be non-null
    // whenever newLabel is false.
    startDate = dvrecord.startTime;
    endDate = dvrecord.endTime;
	  Calendar cal = Calendar.getInstance();
	  offset =  cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
    
      try { 
      	for (idx = 0; idx < dvrecord.getLabelCount(); idx++) {
      		report = dvrecord.getLabel(idx);
      		if ((this.reportTypeCombo.getSelectedIndex() == 1) || !(isExcluded(report))) {
      			String rfidFieldType = report.getDisplayStringByName("RfidFieldType");
            if (this.reportTypeCombo.getSelectedIndex() != 2 || rfidFieldType.equals("EPC ")) {
            	if (dvrecord.newLabel) {
            		reqdRecords.add(report);
            	} else {
            		cpnEncodeTime = (Date)report.values[FIELD_INDEX_2];
            		// Day numbers compare whole local days: with offset 3,600,000 (UTC+1, no DST),
            		// an instant at 23:30 UTC becomes 00:30 local and falls into the next day's
            		// number.
            		if ((((cpnEncodeTime.getTime() + offset) / MILLIS_PER_DAY) >= ((startDate.getTime() + offset) / MILLIS_PER_DAY)) && 
            				(((cpnEncodeTime.getTime() + offset) / MILLIS_PER_DAY) <= ((endDate.getTime() + offset) / MILLIS_PER_DAY))) {
            			reqdRecords.add(report);
            		}
            	}
            }
      		}
      	}
      	} catch (IOException ex) {}
      // A label read error ends the scan silently and returns the labels gathered so far; the
      // result is never null.
      return reqdRecords;
  }
  
  /**
   * Returns the encode date of the first label of the first record, or null when that label is
   * null or reading it fails, in which case the error is reported through the parent.
   */
  private Date firstDate() {
  	BarcodeVerifier rfidRecord;
  	Date firstDate = null;
  	BarcodeReport thisRecord;
  	Date encTime;

  	rfidRecord = (BarcodeVerifier) records.elementAt(0);
  	
    try {
    	thisRecord = rfidRecord.getLabel(0); 
    	
    	if (thisRecord != null) {
        	encTime = (Date)thisRecord.values[FIELD_INDEX_2];
        	firstDate = encTime;
    	}
      } catch (IOException ex) {
            String msg = "Error reading date " + ex;
            parent.writeError(msg, 0);
            System.out.println(msg);        
      }
      
  	return firstDate;
  }

  /**
   * Works like firstDate but reads the last label, found at getLabelCount() - 1.
   */
  private Date lastDate() {
  	BarcodeVerifier rfidRecord;
  	Date lastDate = null;
  	BarcodeReport thisRecord;
  	Date encTime;

  	rfidRecord = (BarcodeVerifier) records.elementAt(0);
  	
    try {
    	thisRecord = rfidRecord.getLabel(rfidRecord.getLabelCount() - 1);
    	
    	if (thisRecord != null) {
        	encTime = (Date)thisRecord.values[FIELD_INDEX_2];
        	lastDate = encTime;
    	}
      } catch (IOException ex) {
            String msg = "Error reading date " + ex;
            parent.writeError(msg, 0);
            System.out.println(msg);        
      }
      
  	return lastDate;
  }
      
  /**
   * Writes total, failed and yield lines, then the separator. When both counts are zero, zeros are
   * written directly and no division happens. Yield is rounded, e.g. 8 total with 2 failed gives
   * (8 - 2) / 8 * 100 = 75%.
   */
  private void writeSummary(FileWriter reportWriter, int tagCount, int failedTagCount) {
    try {
      int percentageOfYield = 0;
      
      if (tagCount == 0 && failedTagCount == 0) {
        reportWriter.write("\n" + resources.getLabel("totalTagCount") + "        => " + 0);
        reportWriter.write("\n" + resources.getLabel("totalFailCount") + " => " + 0);
        reportWriter.write("\n" + resources.getLabel("percentYield") + "          => " + 0 + "%\n");        
      } else {
        reportWriter.write("\n" + resources.getLabel("totalTagCount") + "        => " + tagCount);
        reportWriter.write("\n" + resources.getLabel("totalFailCount") + " => " + failedTagCount);
        percentageOfYield = Math.round((float)(tagCount - failedTagCount) / tagCount * 100.0F);
        reportWriter.write("\n" + resources.getLabel("percentYield") + "          => " + percentageOfYield + "%\n\n");
      }
      
      reportWriter.write(SEPARATOR_LINE);
    } catch (IOException ex) {}
  }
  
  /**
   * Right-aligns columnValue within field columnNum, whose width is the next start offset minus
   * this one. spaces(1, n) yields n - 1 spaces, so with the trailing space the slot fills its
   * width: field 1 (width 7) with "12" gives 4 spaces, "12" and one space. A value of width - 1
   * characters or more gets no padding and pushes later fields right.
   */
  private String padColumn(int columnNum, String columnValue) {
    String pad = "";
    int start, end;
    
    start = COLUMN_POSITIONS[columnNum];
    end = COLUMN_POSITIONS[columnNum + 1];

    pad = pad + spaces(1, end - start - columnValue.length());
    pad = pad + columnValue;

    return pad + " ";
  }
  
  /**
   * Writes the separator, the printer name cut to 20 characters, the address, and three header
   * lines with each word placed at a fixed character offset. spaces(a, b) gives b - a spaces, so
   * text ending at offset a is followed by the next word at offset b; "Printer Name" is 12 long,
   * and spaces(12, 21) puts the address title at offset 21.
   */
  private void writeRecordHeader(FileWriter reportWriter, BarcodeVerifier dvRecord) {
    String spaces = "";
    String verifierInfo = "";
    
    try {
	    reportWriter.write(SEPARATOR_LINE);        
	    reportWriter.write("Printer Name" + spaces(12, 21) + "Printer Address\n");
	  	
	  	verifierInfo = (dvRecord.getPrinterName().length() > 20) ? dvRecord.getPrinterName().substring(0, 20) : dvRecord.getPrinterName();
	  	reportWriter.write(verifierInfo + spaces(verifierInfo.length(), 21) + dvRecord.getPrinterInfo() + "\n\n");	    
	  	
	    reportWriter.write(spaces(0, 22) + "Total");
	    reportWriter.write(spaces(27, 28) + "Read/");
	    reportWriter.write(spaces(33, 35) + "Label");
	    reportWriter.write(spaces(40, 42) + "RFID");
	    reportWriter.write(spaces(46, 49) + "Failed");
	    reportWriter.write(spaces(55, 57) + "Data\n");
	    reportWriter.write(spaces(0, 23) + "Tag");
	    reportWriter.write(spaces(26, 28) + "Write");
	    reportWriter.write(spaces(33, 35) + "Event");
	    reportWriter.write(spaces(40, 43) + "Tag");
	    reportWriter.write(spaces(46, 51) + "Tag");
	    reportWriter.write(spaces(54, 57) + "Byte\n");
	    reportWriter.write("    Encoded Date");
	    reportWriter.write(spaces(16, 22) + "Count");
	    reportWriter.write(spaces(27, 28) + "(R/W)");
	    reportWriter.write(spaces(33, 34) + "Number");
	    reportWriter.write(spaces(39, 40) + "Encoded");
	    reportWriter.write(spaces(47, 49) + "Count");
	    reportWriter.write(spaces(54, 55) + "Length");
	    reportWriter.write(spaces(61, 65) + "Tag Type");
	    reportWriter.write(spaces(74, 83) + "Raw Data\n\n");
    } catch (IOException e) {
			e.printStackTrace();
		}
	
  }
  
  /**
   * Returns endcounter - startcounter spaces, or an empty string when endcounter is not greater
   * than startcounter.
   */
  private String spaces(int startcounter, int endcounter) {
    String spaces = "";
    
    for (int j = startcounter; j < endcounter; j++) 
      spaces = spaces + " ";
    
    return spaces;     
  }

	
	/**
	 * Writes a header row of display names, then one comma-separated row per kept report across
	 * all records. applySettings runs first, so the path and exclusion flags reflect the dialog. A
	 * property that does not apply to a report leaves an empty cell, which keeps the columns
	 * aligned.
	 */
	private boolean writeCsvReport(Vector columns, Vector records) {
		int columncount = columns.size();

		boolean reqdRecordsFound = true;
		applySettings();
		try {
			BarcodeVerifier dvrecord;

			reportFile = new File(parent.reportCompletePath);
			// Open the report file for writing
			reportWriter = new FileWriter(reportFile);			

			// Write the labels or headers
			for (int i = 0; i < columncount; i++) {
				if (i != 0) {
					reportWriter.write(",");
				}
				Object[] column = (Object[]) columns.elementAt(i);
				reportWriter.write((String) column[1]);
			}
			reportWriter.write("\n");

			// Go through and write records (each BarcodeVerifier is a separate RFID report)
			int recordcount = records.size();
			for (int i = 0; i < recordcount; i++) {
				dvrecord = (BarcodeVerifier) records.elementAt(i);
				boolean rfid = dvrecord.isRfidEnabled();
				Vector reqdRecords = filterRecords(dvrecord);
				if (reqdRecords != null) {
					
					for (int j = 0; j < reqdRecords.size(); j++) {
						BarcodeReport report = (BarcodeReport) reqdRecords.get(j);
						if (!isExcluded(report)) {
							for (int c = 0; c < columncount; c++) {
								if (c != 0) {
									reportWriter.write(",");
								}
								Object[] column = (Object[]) columns.elementAt(c);
								if (report.isPropertyApplicable((String)column[0], rfid)) {
									String data = report.getDisplayStringByName((String)column[0]);
									reportWriter.write(data);
								}
							}
							reportWriter.write("\n");
						}
					}
				} else {
					reqdRecordsFound = false;
				}
			}
			reportWriter.flush();
			reportWriter.close();
		} catch (IOException ex) {
			String msg = "Error writing '" + parent.reportCompletePath + "': " + ex;
			parent.writeError(msg, 0);
			System.out.println(msg);
		}
		return reqdRecordsFound;
	 }

	/**
	 * Builds one JDOM document whose root carries Version 1.0 and SaveDate attributes and holds a
	 * Data element. Tag reports are collected until a label report arrives and are then nested
	 * under that label's element; tags left after the last label go directly under Data.
	 */
	private boolean writeXmlReport(Vector columns, Vector records) {
		String major = "1", minor = "0";
		BarcodeVerifier dvrecord;
		boolean reqdRecordsFound = true;
		applySettings();

		Element odvrfidreportE = new Element("ExampleVendorDataValidation");
		Document d = new Document(odvrfidreportE);
		odvrfidreportE.setAttribute("Version", major + "." + minor);
		odvrfidreportE.setAttribute("SaveDate", BarcodeReport.formatDate(new java.util.Date()));

		// Encapsulate all of the data within another level
		Element dataE = new Element("Data");
		odvrfidreportE.addContent(dataE);

		// Insert each set of RFID data as a separate set within the data element
		int reportcount = records.size();
		for (int i = 0; i < reportcount; i++) {
			
			dvrecord = (BarcodeVerifier) records.elementAt(i);
			printerName = dvrecord.getPrinterName();
			printerAddress = dvrecord.getPrinterInfo();
			boolean rfid = dvrecord.isRfidEnabled();
			Vector tagelements = new Vector();
			Vector reqdRecords = filterRecords(dvrecord);
			if (reqdRecords != null) {
				// Organize the records or tags into labels and add them as sub elements to main element
				// (This allows us to group tags under the label in the XML file)
				// Each record is either a label report or an RFID tag report.
				for (int j = 0; j < reqdRecords.size(); j++) {
					BarcodeReport report = null;
					report = (BarcodeReport) reqdRecords.get(j);

					// Add the element as a child of the data and add the the attributes for the label.  If there
					// were any tag elements held in the tagelements list, add them as children of the label element and clear the
					// list for the next label.
					if (!parent.reportExcludeLabels && report.isLabelReport()) {
						Element labelE = new Element("Label");
						if (tagelements.size() > 0) {
							addTagElements(labelE, tagelements, columns, rfid);
						}
						// It's possible that none of the tags match the filter.  Just because the label doesn't have any
						// nested tags, it doesn't mean we shouldn't report the info, unless the label itself is excluded
						if (labelE.getChildren().size() > 0 || !isExcluded(report)) {
							dataE.addContent(labelE);
							addTagAttributes(labelE, report, columns, rfid);
						}
						// Clearing the list starts a fresh group for the next label.
						tagelements.clear();
					} else if (!isExcluded(report)) {
						// Currently each record is a tag and not label, so hold them in list until we read a rfid label 
						tagelements.add(report);
					}
				}

				// If there were any tags that weren't part of a label, add them as tag nodes
				if (tagelements.size() > 0) {
					addTagElements(dataE, tagelements, columns, rfid);
				}
			} else {
				reqdRecordsFound = false;
			}
			try {
				// The file is rewritten after every record with the whole document built so far,
				// so the last write holds all records.
				reportFile = new File(parent.reportCompletePath);
				reportWriter = new FileWriter(reportFile);						
				// Two-space indent, new lines on, and UTF-8 as the declared encoding.
				XMLOutputter serializer = new XMLOutputter("  ", true, "UTF-8");
				serializer.output(d, reportWriter);
				reportWriter.close();
			} catch (IOException e) {
				System.err.println("IO Exception writing document:" + e);
			}
		}

		return reqdRecordsFound;
	}
	
	// Add the tag element children to the parent labels.
	void addTagElements(Element parent, Vector records, Vector columns, boolean rfid) {
		// Adds one element per kept report, named RFID or Barcode by report kind, with an
		// attribute per applicable column keyed by the property key. The parameter parent shadows
		// the frame field here, but isExcluded still reads the frame's settings.
		int columncount = columns.size();

		String recName = "Barcode";
		// Add the tag child elements and add all of the same attributes
		for (int ri = 0; ri < records.size(); ri++) {
			BarcodeReport report = (BarcodeReport) records.elementAt(ri);
			if (report.isRfidReport())
				recName = "RFID";
			else
				recName = "Barcode";
			Element tagE = new Element(recName);
			if (!isExcluded(report)) {
				for (int c = 0; c < columncount; c++) {
					Object[] column = (Object[]) columns.elementAt(c);
					String reportproperty = (String) column[0];
					// By checking if the element applies to the report, we only add this to the 
					// element only if the report type corresponds to their the element belongs to 
					// (Barcode or RFID)
					if (report.isPropertyApplicable(reportproperty, rfid)) {
						String value = report.getDisplayStringByName(reportproperty);
						tagE.setAttribute(reportproperty, value);
					}
				}
				parent.addContent(tagE);
			}
		}
	}

	// Add the label attributes to the label element
	void addTagAttributes(Element tagE, BarcodeReport report, Vector columns, boolean rfid) {
		// Unlike addTagElements, attribute names come from getNameForKey rather than the raw key,
		// and null values are skipped.
		if (!isExcluded(report)) {
			int columncount = columns.size();
			
			for (int c = 0; c < columncount; c++) {
				Object[] column = (Object[]) columns.elementAt(c);
				// By checking if the element applies to the report, we only add this to the 
				// element only if the report type corresponds to their the element belongs to 
				// (Barcode or RFID)
				if (report.isPropertyApplicable((String) column[0], rfid)) {
					String name = report.getNameForKey((String) column[0]);
					String value = report.getDisplayStringByName((String) column[0]);
					if (value != null) {
						tagE.setAttribute(name, value);
					}
				}
			}		
		}
	}		

	/**
	 * Empties the current vector in place before replacing the reference, so any other holder of
	 * that vector also sees it emptied.
	 */
	public void setRecords(Vector records) {
		if (
			this.records.size() > 0)
			this.records.removeAllElements();
		this.records = records;
	}

}
