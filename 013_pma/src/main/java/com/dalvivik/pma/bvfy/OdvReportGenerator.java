/*
 * Shows a Swing window for choosing a report's properties, excluded record kinds, format, output
 * file and, in EPC data utility mode, a date range, and writes the report as CSV, XML or
 * fixed-width text. load() copies the parent frame's saved report fields into the widgets, and
 * updateParent() copies them back before parent.save() persists them. createReport() turns the
 * chosen property names into tag/name pairs for one writer. That writer takes each printer's
 * in-range records from getSelectedRecords(), drops those isFilteredOut() rejects and writes to
 * parent.reportCompletePath. The first printer in odvPtrs holds the EPC date range and report-all
 * flag, and init() must follow the constructor.
 */
package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.DateButton;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.ResourceHandler;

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

/**
 * The frame is its own listener. addButton and myLayout register this object for button, combo and
 * checkbox actions handled in actionPerformed(), the date buttons report through propertyChange(),
 * and update() shows Observable string messages in the status label.
 */
public class OdvReportGenerator extends JFrame implements ActionListener, Observer, PropertyChangeListener
{
  /**
   * Owning frame whose public report fields (reportProperties, reportTypeIndex, the exclude flags
   * and the file path parts) are both loaded into the widgets and written back by updateParent().
   * The filters and writers read its exclude flags, not the checkboxes.
   */
  OdvPrintersFrame parent;

  private ResourceHandler resources = new ResourceHandler('e',"com.dalvivik.pma.resources.BarcodeVfy");

  private JButton jbtnPick = new JButton("->");
  private JButton jbtnPickAll = new JButton(">>");
  private JButton jbtnUnpick = new JButton("<-");
  private JButton jbtnUnpickAll = new JButton("<<");
  private JButton jbtnOk = new JButton(resources.getLabel("ok"));
  private JButton jbtnCancel = new JButton(resources.getLabel("cancel"));
  private JLabel jlblStatus = new JLabel("");
  /**
   * Both lists are built on DefaultListModel, and every list helper casts getModel() to that
   * class, so these models must stay DefaultListModel instances.
   */
  private JList jlChoices = new JList(new DefaultListModel());
  private JList jlChosen = new JList(new DefaultListModel());
  /**
   * The checkbox states only affect filtering once updateParent() or save() has copied them into
   * the parent's exclude flags.
   */
  JCheckBox jcExcludeBarcodes = new JCheckBox(resources.getLabel("excludebarcodes"));
  JCheckBox jcExcludeRfidTags = new JCheckBox(resources.getLabel("excludeRfidTags"));
  JCheckBox jcExcludeLabels = new JCheckBox(resources.getLabel("excludelabels"));
  JCheckBox jcExcludePassed = new JCheckBox(resources.getLabel("excludepassed"));
  JCheckBox jcExcludeFailed = new JCheckBox(resources.getLabel("excludefailed"));
  private JTextField jtOutFile = new JTextField();
  private JLabel jlOutFile = new JLabel(resources.getLabel("reportCompletePath"));
  private JButton jbtnOutFileBrowse = new JButton(resources.getLabel("browse"));
  JComboBox jcbReportType = new JComboBox();
  private JLabel jlReportType = new JLabel(resources.getLabel("reportType"));
  private DateButton jbtnStartDate = new DateButton();
  private DateButton jbtnEndDate = new DateButton();
  private JLabel jlStartDate = new JLabel(resources.getLabel("reportStartDate"));
  private JLabel jlEndDate = new JLabel(resources.getLabel("reportEndDate"));
  /**
   * Working date range. propertyChange() updates it from the date buttons, load() seeds it, and
   * getSelectedRecords() overwrites it with a printer's stored range each time it runs.
   */
  private Date startDate = null;
  private Date endDate = null;
  private JCheckBox jcReportAll = new JCheckBox(resources.getLabel("reportAll"));
  private JButton jbOrigDates = new JButton(resources.getLabel("resetDates"));
  private JLabel jlOrigDates = new JLabel(resources.getLabel("origDates"));

  /**
   * Printers whose records are reported, one pass per printer in each writer. Element 0 is read
   * without a size check by EPC mode, loadReportType() and the first/last date helpers, so it must
   * exist when they run.
   */
  Vector odvPtrs;

  String currentPrinterName;
  String currentPrinterIpAddress;

  /**
   * Set to true by list moves and report type changes.
   */
  boolean settingsChanged = false;

  public String fileName = "";

  /**
   * Number of leading entries of the annotated property list that createReport() turns into
   * text-report parameters. createTextReport() reads parameter positions 2 through 11, so fewer
   * than 12 parameters makes elementAt throw.
   */
  private static final int REPORT_PARMS_LENGTH = 12;
  private static final int MSEC_IN_DAY = 24 * 3600000;  // 86400000 milliseconds

  /**
   * Directory of the output file, replaced by the parent's value in the constructor. Browse stores
   * it with a trailing separator because updateParent() builds the full path by plain
   * concatenation with fileName.
   */
  public String fileDir = System.getProperty("user.dir", "");
  /**
   * genFile and writer hold the last file opened by a report writer; close() relies on genFile
   * being set.
   */
  public File genFile = null;
  private FileWriter writer = null;

  //
  // Report column indexes
  //
  private static final int COL_ENCODED_DATE = 0;
  private static final int COL_TOTAL_TAG = 21;
  private static final int COL_OP_TYPE = 28;
  private static final int COL_LABEL_EVENT = 32;
  private static final int COL_RFID_TAG = 39;
  private static final int COL_FAILED_TAG = 46;
  private static final int COL_DATA_BYTE = 54;
  private static final int COL_TAG_TYPE = 60;
  private static final int COL_HUMAN_READABLE = 77;
  private static final int COL_LAST = 102;        // End delimiter

  /**
   * Start columns of the fixed-width text report; the gap between neighbours is a field width,
   * giving 21, 7, 4, 7, 7, 8, 6, 17 and 25 characters. COL_LAST only closes the last field.
   */
  private static final int[] reportColumns = {
    COL_ENCODED_DATE, COL_TOTAL_TAG, COL_OP_TYPE, COL_LABEL_EVENT, COL_RFID_TAG, COL_FAILED_TAG,
    COL_DATA_BYTE, COL_TAG_TYPE, COL_HUMAN_READABLE, COL_LAST
  };

  //
  // Report element indexes into reportColumns
  //
  private static final int INDEX_ENCODED_DATE = 0;
  private static final int INDEX_TOTAL_TAG = 1;
  private static final int INDEX_OP_TYPE = 2;
  private static final int INDEX_LABEL_EVENT = 3;
  private static final int INDEX_RFID_TAG = 4;
  private static final int INDEX_FAILED_TAG = 5;
  private static final int INDEX_DATA_BYTE = 6;
  private static final int INDEX_TAG_TYPE = 7;
  /**
   * INDEX_* values are positions in reportColumns for rightString(), which also reads the next
   * entry, so 8 is the highest usable index.
   */
  private static final int INDEX_HUMAN_READABLE = 8;

  //
  // Positions of RFID properties in the report parameters and RFID property data
  //
  private static final int RfidSequenceNumberIndex = 4;
  private static final int RfidTotalTagCountIndex = 7;
  /**
   * Position in parameters of the total tag count that the text report writes just before the
   * sequence number.
   */
  private static final int epcduTotalTagCountIndex = 9;
  /**
   * Index into a Barcode's rfidProperties, not into parameters, holding the read/write operation
   * type.
   */
  private static final int RfidOpTypeIndex = 11;

  /**
   * Separator line with a newline on each side; it opens each printer header and closes each
   * footer.
   */
  private static final String ROW_OF_ASTERISKS = "\n******************************************************************************************************\n";


  /**
   * Only stores references and copies the parent's saved file directory and name; no widgets are
   * filled until init() runs.
   */
  public OdvReportGenerator(OdvPrintersFrame parent, Vector odvPtrs)
  {
    this.parent = parent;
    this.odvPtrs = odvPtrs;
    this.fileDir = parent.reportFileDir;
    this.fileName = parent.reportFileName;
  }

  /**
   * Layout and settings are built even when showDialog is false, which leaves the widgets that
   * createReport() and the filters read in a loaded state without showing the window. Any
   * exception is only printed.
   */
  public void init(boolean showDialog)
  {
    try
    {
      myLayout();
      // Must follow myLayout(): load() selects a report type index, which needs the combo items
      // that myLayout() adds.
      load();

      if (showDialog)
      {
        if (parent.allowRfid)
        {
        	if (parent.isEpcDataUtility()) {
	          this.setTitle(resources.getTitle("epcdUtilReportParms"));
        	} else {
        	  this.setTitle(resources.getTitle("dvEPCReportGenerator"));
        	}
        }
        else
          this.setTitle(resources.getTitle("reportGenerator"));

        jlChoices.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jlChosen.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Closing the window goes through this_windowClosing(), which saves the settings; the
        // Cancel button only disposes.
        this.addWindowListener(new OdvReportGenerator_this_windowAdapter(this));

        DialogManager.setApplicationGeometry(parent,this);
        pack();
        setVisible(true);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Window close pushes the current widget state into the parent and persists it before disposing,
   * while Cancel disposes without saving.
   */
  void this_windowClosing(WindowEvent e)
  {
    save();
    dispose();
  }

  /**
   * Wraps a list in a fixed 200x200 scroller under a caption with 10-pixel padding; used for both
   * the choices and chosen lists.
   */
  private JPanel getChooserPane(JList jl,String name)
  {
    JScrollPane scroller = new JScrollPane(jl);
    scroller.setPreferredSize(new Dimension(200,200));
    scroller.setMinimumSize(new Dimension(200,200));
    scroller.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);

    JPanel pane = new JPanel();
    pane.setLayout(new BoxLayout(pane,BoxLayout.Y_AXIS));
    pane.add(new JLabel(name));
    pane.add(Box.createRigidArea(new Dimension(0,10)));
    pane.add(scroller);
    pane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

    return pane;
  }

  /**
   * Gives every button the same 100x35 size and registers this frame as its listener, so each
   * button added here is handled in actionPerformed().
   */
  private void addButton(JPanel pane,JButton button)
  {
    Dimension buttonSize = new Dimension(100,35);
    button.setPreferredSize(buttonSize);
    button.setMinimumSize(buttonSize);
    button.setMaximumSize(buttonSize);
    pane.add(button);
    button.addActionListener(this);
  }

  private JPanel getCenterPane()
  {
    JPanel pane = new JPanel();
    pane.setLayout(new BoxLayout(pane,BoxLayout.Y_AXIS));

    addButton(pane,jbtnPick);
    addButton(pane,jbtnUnpick);
    pane.add(Box.createRigidArea(new Dimension(0,5)));
    addButton(pane,jbtnPickAll);
    addButton(pane,jbtnUnpickAll);
    return pane;
  }

  /**
   * Adds the chooser, exclude, report type, file and OK/Cancel panels to the content pane, top to
   * bottom.
   */
  private void myLayout() throws Exception
  {
    JPanel choicePane = new JPanel();
    choicePane.setLayout(new BoxLayout(choicePane,BoxLayout.X_AXIS));
    choicePane.add(getChooserPane(jlChoices,ResourceHandler.getLabelText("choices")));
    choicePane.add(getCenterPane());
    choicePane.add(getChooserPane(jlChosen,ResourceHandler.getLabelText("chosen")));

    JPanel excludePane = new JPanel();
    excludePane.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));

    excludePane.setLayout(new BoxLayout(excludePane,BoxLayout.X_AXIS));
    excludePane.add(jcExcludeBarcodes);

	// The RFID exclusion checkbox is only placed when the parent allows RFID; its state is still
	// loaded and saved either way.
	if (parent.allowRfid)
      excludePane.add(jcExcludeRfidTags);
	excludePane.add(jcExcludeLabels);
	excludePane.add(jcExcludePassed);
    excludePane.add(jcExcludeFailed);

    JPanel typePane = new JPanel();
    typePane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    typePane.setLayout(new BoxLayout(typePane,BoxLayout.X_AXIS));
    // Item order fixes the index convention used throughout: 0 is CSV, 1 is XML.
    jcbReportType.addItem(resources.getLabel("csvreport"));
    jcbReportType.addItem(resources.getLabel("xmlreport"));
    jcbReportType.addActionListener(this);
    typePane.add(jlReportType);
    typePane.add(Box.createRigidArea(new Dimension(5,0)));
    typePane.add(jcbReportType);

    JPanel filePane = new JPanel();
    filePane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    filePane.setLayout(new BoxLayout(filePane,BoxLayout.X_AXIS));
    filePane.add(jlOutFile);
    filePane.add(Box.createRigidArea(new Dimension(5,0)));
    filePane.add(jtOutFile);
    filePane.add(Box.createRigidArea(new Dimension(5,0)));
    addButton(filePane,jbtnOutFileBrowse);

    JPanel calendarPane = new JPanel();
    calendarPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    calendarPane.setLayout(new BoxLayout(calendarPane,BoxLayout.X_AXIS));
    JPanel calendarLabelPane = new JPanel();
    calendarLabelPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    calendarLabelPane.setLayout(new BoxLayout(calendarLabelPane,BoxLayout.Y_AXIS));
    calendarLabelPane.add(jlStartDate);
    calendarLabelPane.add(Box.createRigidArea(new Dimension(0,5)));
    calendarLabelPane.add(jlEndDate);
    calendarLabelPane.add(Box.createRigidArea(new Dimension(0,5)));
    calendarLabelPane.add(jcReportAll);
    jcReportAll.addActionListener(this);

    JPanel calendarBtnPane = new JPanel();
    calendarBtnPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    calendarBtnPane.setLayout(new BoxLayout(calendarBtnPane,BoxLayout.Y_AXIS));
    calendarBtnPane.add(jbtnStartDate);
    calendarBtnPane.add(Box.createRigidArea(new Dimension(0,5)));
    calendarBtnPane.add(jbtnEndDate);
    jbtnStartDate.addPropertyChangeListener(this);
    jbtnEndDate.addPropertyChangeListener(this);

    calendarPane.add(calendarLabelPane);
    calendarPane.add(Box.createHorizontalGlue());
    calendarPane.add(calendarBtnPane);

    JPanel resetPane = new JPanel();
    resetPane.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
    resetPane.setLayout(new BoxLayout(resetPane,BoxLayout.X_AXIS));
    resetPane.add(jbOrigDates);
    resetPane.add(Box.createRigidArea(new Dimension(5,0)));
    resetPane.add(jlOrigDates);
    resetPane.add(Box.createHorizontalGlue());
    jbOrigDates.addActionListener(this);

    JPanel actionPane = new JPanel();
    actionPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    actionPane.setLayout(new BoxLayout(actionPane,BoxLayout.X_AXIS));
    actionPane.add(Box.createHorizontalGlue());
    addButton(actionPane,jbtnOk);
    actionPane.add(Box.createRigidArea(new Dimension(5,0)));
    addButton(actionPane,jbtnCancel);

    Container contentPane = getContentPane();
    contentPane.setLayout(new BoxLayout(contentPane,BoxLayout.Y_AXIS));
    contentPane.add(choicePane);
    contentPane.add(excludePane);
    contentPane.add(typePane);
    contentPane.add(filePane);
    contentPane.add(actionPane);
  }

  /**
   * Any DateButton other than the start button updates endDate, and the source is cast without a
   * check, so only the two date buttons may be registered here.
   */
  public void propertyChange(PropertyChangeEvent e)
  {
    DateButton db = (DateButton)e.getSource();
    if (db == jbtnStartDate)
      startDate = (Date)db.getDate();
    else
      endDate = (Date)db.getDate();
  }

  private void clearList(JList jList)
  {
    DefaultListModel m = (DefaultListModel)jList.getModel();
    m.clear();
  }

  /**
   * Appends every non-null name from Barcode.getPropertyNames(false) without clearing first;
   * callers clear the list beforehand when they want a fresh full list.
   */
  private void initializeChoices(JList jList)
  {
    DefaultListModel m = (DefaultListModel)jList.getModel();
    String[] propertyNames = Barcode.getPropertyNames(false);

    for (int i=0; i<propertyNames.length; i++)
    {
      String s = propertyNames[i];
      if (s != null)
        m.addElement(s);
    }
  }

  /**
   * Matches on the entry with its annotation prefix stripped, so a plain saved name removes the
   * annotated entry shown in the list.
   */
  private void removeChoice(JList jList,String choice)
  {
    DefaultListModel m = (DefaultListModel)jList.getModel();

    for (int i=0; i<m.size(); i++)
    {
      if (((String)m.elementAt(i)) != null) {
        if ((removeAnnotatedText((String)m.elementAt(i))).equals(choice)) {
          m.removeElementAt(i);
        }
      }
    }
  }

  /**
   * Moves each saved report property from the choices list into the chosen list, in saved order.
   * With RFID allowed the entry shown is the full annotated name; addAnnotatedText() returns an
   * empty string when no name contains the choice, and that empty entry is still added.
   */
  private void initializeChosen()
  {
    for (int i=0; i<parent.reportProperties.size(); i++)
    {
      String choice = (String)parent.reportProperties.elementAt(i);

      // RFID-capable models list the annotated property names
      if (parent.allowRfid)
        ((DefaultListModel)jlChosen.getModel()).addElement(addAnnotatedText(choice));
      else
        ((DefaultListModel)jlChosen.getModel()).addElement(choice);

      removeChoice(jlChoices,choice);
    }
  }

  void clearChoices(JList jList)
  {
    DefaultListModel m = (DefaultListModel)jList.getModel();
    m.removeAllElements();
  }

  /**
   * Returns the list's names with annotation prefixes stripped, the form stored in
   * parent.reportProperties.
   */
  private Vector getChoices(JList jList)
  {
    Vector choices = new Vector();  // List of elements to export in the report

    DefaultListModel m = (DefaultListModel)jList.getModel();
    for (int i=0; i<m.size(); i++)
    {
      // For product type 2, entries containing [R are left out of the result; for every other type
      // all entries are kept.
      if (ProductFrame.getProductType() != 2) {
        choices.addElement(removeAnnotatedText((String)m.elementAt(i)));
      }
      else if (ProductFrame.getProductType() == 2 && (((String)m.elementAt(i)).indexOf("[R") == -1)) {
        choices.addElement(removeAnnotatedText((String)m.elementAt(i)));
      }
    }

    return choices;
  }

  /**
   * Flushes and closes the last report writer when its file exists, then drops both references; an
   * IOException is ignored. genFile must be non-null here, so this only applies after a writer
   * method opened a file.
   */
  public void close()
  {
    if (genFile.exists()) {
      try {
        writer.flush();
        writer.close();
      }
      catch (IOException e) {}
    }

    writer = null;
    genFile = null;
  }

  public void dispose()
  {
    super.dispose();
  }

  /**
   * Observer callback: only String arguments reach the status label; anything else is ignored.
   */
  public void update(Observable o,Object arg)
  {
    if (arg instanceof String)
      updateStatus((String)arg);
  }

  public void updateStatus(String message)
  {
    jlblStatus.setText(message);
  }

  /**
   * Subscribes this frame to an Observable's status messages; removeStatusUpdater() below undoes
   * it.
   */
  private void addStatusUpdater(Observable o)
  {
    o.addObserver(this);
  }

  private void removeStatusUpdater(Observable o)
  {
    o.deleteObserver(this);
  }

  /**
   * Fills the widgets from saved state and rebuilds both lists: choices gets the full property
   * list, chosen is emptied, and initializeChosen() then moves the saved properties across.
   */
  void load()
  {
    jcbReportType.setSelectedIndex(parent.reportTypeIndex);

    // EPC data utility mode ignores the saved exclude flags and forces a barcode-free report. Each
    // date comes from the first printer's stored value, otherwise from its first or last record
    // date, otherwise the current time.
    if (parent.isEpcDataUtility()) {
      jcExcludeBarcodes.setSelected(true);
      jcExcludeRfidTags.setSelected(false);
      jcExcludeLabels.setSelected(false);
      jcExcludePassed.setSelected(false);
      jcExcludeFailed.setSelected(false);

      OdvPrinter printer = (OdvPrinter)odvPtrs.elementAt(0);

      if (printer.reportStartDate == null) {
        startDate = getFirstDate();
        if (startDate == null)
          startDate = new Date();
      } else
        startDate = printer.reportStartDate;

      jbtnStartDate.setDate(startDate);

      if (printer.reportEndDate == null) {
        endDate = getLastDate();
        if (endDate == null) endDate = new Date();
      } else
        endDate = printer.reportEndDate;

      jbtnEndDate.setDate(endDate);

      loadReportType();
    }
    else  {
      jcExcludeBarcodes.setSelected(parent.reportExcludeBarcodes);
      jcExcludeRfidTags.setSelected(parent.reportExcludeRfidTags);
      jcExcludeLabels.setSelected(parent.reportExcludeLabels);
      jcExcludePassed.setSelected(parent.reportExcludePassed);
      jcExcludeFailed.setSelected(parent.reportExcludeFailed);
    }

    initializeChoices(jlChoices);
    clearChoices(jlChosen);

    // Now fill the chosen list with the choices from a previous session
    initializeChosen();
  }

  /**
   * In EPC mode sets the report-all checkbox from the first printer's reportAllRecords and
   * disables the date buttons while it is on. Outside EPC mode the checkbox is just checked. Also
   * runs on every report type change.
   */
  private void loadReportType()
  {
    OdvPrinter printer = (OdvPrinter)odvPtrs.elementAt(0);

    if (parent.isEpcDataUtility()) {
      if (printer.reportAllRecords) {
        jcReportAll.setSelected(true);
        jbtnStartDate.setEnabled(false);
        jbtnEndDate.setEnabled(false);
      } else {
        jcReportAll.setSelected(false);
        jbtnStartDate.setEnabled(true);
        jbtnEndDate.setEnabled(true);
      }
    }
    else {
      jcReportAll.setSelected(true);
    }
  }

  /**
   * Copies widget state into the parent, then has the parent persist it; an IOException from
   * parent.save() is ignored, so a failed write leaves only the in-memory parent fields updated.
   */
  void save()
  {
    updateParent();

    try {
      parent.save();
    }
    catch (IOException e) {}

  }

  /**
   * Adds an extension when none of .csv, .xml or .txt appears anywhere in the name, chosen by
   * report type index: 0 gives .csv, 1 gives .xml, any other .txt. For example 'daily' with XML
   * selected becomes 'daily.xml', while 'a.csv.bak' is kept as is because it contains .csv.
   */
  void updateParent()
  {
    fileName = jtOutFile.getText();
    // Check for a supported extension; if none found, use the one specified by Report Type
    if (fileName.indexOf(".csv") == -1 && fileName.indexOf(".xml") == -1 && fileName.indexOf(".txt") == -1) {
      if (jcbReportType.getSelectedIndex() == 0)
        fileName += ".csv";
      else if (jcbReportType.getSelectedIndex() == 1)
        fileName += ".xml";
      else
        fileName +=  ".txt";
    }

    // The full path is plain concatenation, so fileDir must end with a separator, as browse leaves
    // it, or be empty for a relative name.
    parent.reportCompletePath = fileDir + fileName;
    parent.reportFileDir = fileDir;
    parent.reportFileName = fileName;
    parent.reportTypeIndex = jcbReportType.getSelectedIndex();
    parent.reportExcludeBarcodes = jcExcludeBarcodes.isSelected();
    parent.reportExcludeRfidTags = jcExcludeRfidTags.isSelected();
    parent.reportExcludeLabels = jcExcludeLabels.isSelected();
    parent.reportExcludePassed = jcExcludePassed.isSelected();
    parent.reportExcludeFailed = jcExcludeFailed.isSelected();
    // Saved properties are the stripped names from the chosen list, in list order.
    parent.reportProperties = getChoices(jlChosen);

  }

  // Turn a property name into its annotated variant from the property name list
  private String addAnnotatedText(String choice)
  {
    // Stays empty when no property name contains the choice, or when a null entry ends the scan
    // first.
    String annotated = "";

    String[] propertyNames = Barcode.getPropertyNames(false);
    for (int i=0; i<propertyNames.length; i++)
    {
      String s = propertyNames[i];
      if (s == null)
        break;

      // Substring match: the first name in list order that contains the choice anywhere wins.
      if (s.indexOf(choice) >= 0) {
        annotated = s;
        break;
      }
    }

    return annotated;
  }

  // Remove the [B]/[R] annotation prefix from a property name
  private String removeAnnotatedText(String s)
  {
    // Prefixes are cut by fixed length: 10 characters when the name contains [B, otherwise 7 when
    // it contains [R; other names come back unchanged. A name shorter than the cut length makes
    // substring throw.
    if (s.indexOf("[B") >= 0) {
      s = s.substring(10);
    } else if (s.indexOf("[R") >= 0) {
      s = s.substring(7);
    }
    return s;
  }

  // Ready all data necessary for filling the user-requested columns and write the report
  public void createReport(boolean textReport) {
    // Each parameter is a two-element array: index 0 is the tag from Barcode.formalNameToTag(),
    // used to read properties, and index 1 the display name, used for CSV headers. Names rejected
    // by isFilteredOut(String) are skipped, judged by the exclude flags the parent holds at this
    // moment.
    Vector parameters = new Vector();

    if (textReport) {
      // Text reports ignore the chosen list and take the first REPORT_PARMS_LENGTH names of the
      // annotated list, stopping early at a null; without an earlier null the array must hold at
      // least 12 entries.
      String s[] = Barcode.getPropertyNames(true);
      for (int i=0; i< REPORT_PARMS_LENGTH; i++) {
        String name = s[i];
        if (name == null)
          break;
        if (!isFilteredOut(name)) {
          name = removeAnnotatedText(name);
          Object[] pair = new Object[2];
          pair[0] = Barcode.formalNameToTag(name);
          pair[1] = name;
          parameters.add(pair);
        }
      }
    }
    else {
      // CSV and XML reports use the chosen list, so their column order is the chosen list order.
      DefaultListModel listModel = (DefaultListModel)jlChosen.getModel();
      for (int i=0; i<listModel.getSize(); i++)
      {
        String s = (String)listModel.getElementAt(i);
        if (!isFilteredOut(s)) {
          s = removeAnnotatedText(s);
          Object[] pair = new Object[2];
          pair[0] = Barcode.formalNameToTag(s);
          pair[1] = s;
          parameters.add(pair);
        }
      }
    }

    // Report type index 0 selects CSV and any other index XML; the writers' boolean results are
    // not passed on.
    if (!textReport) {
      if (jcbReportType.getSelectedIndex() == 0)
        createCsvReport(parameters, odvPtrs);
      else
        createXmlReport(parameters, odvPtrs);
    } else
        createTextReport(parameters, odvPtrs);
  }

  /**
   * Dispatches on the event source. OK validates and stores the EPC date range, then saves and
   * closes; browse and the report type combo set the output name; report-all and reset-dates
   * adjust the date widgets; the four arrow buttons move names between the lists.
   */
  public void actionPerformed(ActionEvent e) {
    JList srcList = jlChoices;
    JList destList = jlChosen;
    int index;
    Object obj = e.getSource();
    String ext = "";
    String filetype="";

    // Current zone plus daylight offset in milliseconds. Adding it before dividing by MSEC_IN_DAY
    // turns an epoch time into a local day number, so the comparisons below ignore the time of
    // day.
    int TZ_OFFSET = Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);

    if (obj == jbtnOk) {
      if (parent.isEpcDataUtility()) {
        if (jcReportAll.isSelected())
          ((OdvPrinter)odvPtrs.elementAt(0)).reportAllRecords = true;
        else {
          // Rejects ranges where the start day is after the end day, or where the range goes
          // outside the first and last record days. A missing first or last record date skips
          // that bound.
          Date firstDate = getFirstDate();
          Date lastDate = getLastDate();
          // Example with TZ_OFFSET = -18000000 (UTC-5): a time of 874800000 (10 days and 3 hours
          // after the epoch, UTC) gives 856800000 / 86400000 = 9, so it counts as local day 9.
          // Only whole days are compared, so a start and end on the same day is accepted.
          if (((startDate.getTime() + TZ_OFFSET) / MSEC_IN_DAY) > ((endDate.getTime() + TZ_OFFSET) / MSEC_IN_DAY) ||
              (firstDate != null && ((startDate.getTime() + TZ_OFFSET) / MSEC_IN_DAY) < ((firstDate.getTime() + TZ_OFFSET) / MSEC_IN_DAY)) ||
              (lastDate != null && ((endDate.getTime() + TZ_OFFSET) / MSEC_IN_DAY) > ((lastDate.getTime() + TZ_OFFSET) / MSEC_IN_DAY))) {
            JOptionPane.showMessageDialog(this, resources.getMessage("invalidDates"), resources.getTitle("badDates"), JOptionPane.WARNING_MESSAGE);
            return;
          } else {
            ((OdvPrinter)odvPtrs.elementAt(0)).reportStartDate = startDate;
            ((OdvPrinter)odvPtrs.elementAt(0)).reportEndDate = endDate;
            ((OdvPrinter)odvPtrs.elementAt(0)).reportAllRecords = false;
          }
        }
      }

     // Save only happens after validation passes; an invalid range returns above and leaves the
     // window open.
     save();
     dispose();
    } else if (obj == jbtnOutFileBrowse) {
      if (jcbReportType.getSelectedIndex() == 0) {
        ext = "csv";
        filetype = resources.getTitle("odvCsvFile");
      }

      if (jcbReportType.getSelectedIndex() == 1) {
        ext = "xml";
        filetype = resources.getTitle("odvXmlFile");
       }

      if (jcbReportType.getSelectedIndex() == 2) {
        ext = "txt";
        filetype = resources.getTitle("odvTextFile");
       }

      FileHandler filer;

      // The save dialog opens in fileDir, prefilled with the text field. On approval the file name
      // goes to the text field and the directory, with a trailing separator, to fileDir.
      FileHandler.setCurrentDirectory(fileDir);

      filer = new FileHandler(ext,filetype);
      filer.setFileName(jtOutFile.getText());
      if (filer.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
        fileName = filer.getSelectedFile().getName();
        fileDir = filer.getSelectedFile().getParent() + File.separatorChar;
        jtOutFile.setText(fileName);
      }

      return;
    } else if (obj == jcbReportType) {
      String filename = "";

        // Picks a default file name from the parent's mode (EPC data utility, other RFID-capable,
        // or neither) and the report type, replacing whatever was typed; index 0 and unmatched
        // indices keep the .csv name.
        if (parent.allowRfid)
        {
        	if (parent.isEpcDataUtility())
        		  filename = "epcdu_report.csv";
        	else
          	filename = "dmreport.csv";
        }
        else
          filename = "odvreport.csv";

        if (jcbReportType.getSelectedIndex() == 1) {
          if (parent.allowRfid)
          {
          	if (parent.isEpcDataUtility())
          		  filename = "epcdu_report.xml";
          	else
            	filename = "dmreport.xml";
          }
          else
            filename = "odvreport.xml";
        }
        if (jcbReportType.getSelectedIndex() == 2) {
          if (parent.allowRfid)
          {
          	if (parent.isEpcDataUtility())
          		  filename = "epcdu_report.txt";
          	else
            	filename = "dmreport.txt";
          }
          else
            filename = "odvreport.txt";
        }


      jtOutFile.setText(filename);
      loadReportType();
      settingsChanged = true;
    } else if (obj == jbtnCancel)
      dispose();
    else if (obj == jcReportAll) {
        if (jcReportAll.isSelected()) {
          jbtnStartDate.setEnabled(false);
          jbtnEndDate.setEnabled(false);
        } else {
          jbtnStartDate.setEnabled(true);
          jbtnEndDate.setEnabled(true);
        }

        repaint();
      }  else if (obj == jbOrigDates) {
       // Resets the date buttons to the first printer's first and last record dates; startDate and
       // endDate themselves only change through propertyChange().
       jbtnStartDate.setDate(getFirstDate());
       jbtnEndDate.setDate(getLastDate());
       repaint();
      } else if (obj == jbtnPickAll || obj == jbtnUnpickAll) {
      // Empty both lists before refilling one of them
      clearList(srcList);
      // Pick-all and unpick-all clear both lists and refill one from the full property list, so
      // any earlier ordering of the chosen list is lost.
      clearList(destList);

      if (obj == jbtnPickAll)
      {
        // Put all items into the chosen list
        initializeChoices(jlChosen);
      }
      else
      {
        // Put all items back into the choices list
        initializeChoices(jlChoices);
      }

      settingsChanged = true;
      return;
    } else if (obj == jbtnPick) {   // Move items from the choices list to the chosen list
      srcList = jlChoices;
      destList = jlChosen;
    } else if (obj == jbtnUnpick) {   // Move items from the chosen list to the choices list
      srcList = jlChosen;
      destList = jlChoices;
    } else // do nothing
      return;

    // Nothing happens when the source list has no selection.
    index = srcList.getSelectedIndex();
    if (index >= 0) {
      DefaultListModel srcListModel = (DefaultListModel)srcList.getModel();
      DefaultListModel destListModel = (DefaultListModel)destList.getModel();

      if (srcList.getSelectedIndices().length > 1) // Move all the selected items from the src list to the destination list at the curr cursor position
      {
        // Multi-selection: items are inserted in ascending source order starting at the
        // destination's selected index, or appended when it has none, and destIndex advances so
        // they stay in order. Example: moving source entries 1 and 3 into a list whose entry 2 is
        // selected places them at positions 2 and 3.
        int[] selectedIx = srcList.getSelectedIndices();
        int destIndex = 0;

        if (!destList.isSelectionEmpty())
          destIndex = destList.getSelectedIndex();
        else
          destIndex = destListModel.size(); // default: append the selected items to the end of the list

        for (int i= 0; i<selectedIx.length; i++)
        {
          destListModel.add(destIndex, (srcListModel.getElementAt(selectedIx[i])).toString());
          destIndex++;
        }

        // Remove the selected items from the source list
        Arrays.sort(selectedIx);  // need in ascending index to keep the spacing the same, else incorrect removal happens!
        // Removal runs from the highest index down, so removing one entry never shifts an index
        // still to be removed: with 1 and 3 selected, 3 goes first and 1 still points at the right
        // entry.
        for (int i= selectedIx.length-1; i>=0; i--) // delete in descending index to keep the spacing the same, else incorrect removal happens!
        {
          srcListModel.remove(selectedIx[i]);
        }
      }
      else
      {
        // Single selection: append, or insert before the destination's selected entry.
        if (destList.isSelectionEmpty())
          destListModel.addElement(srcList.getSelectedValue().toString());
        else
        {
          int destIndex = destList.getSelectedIndex();
          destListModel.add(destIndex, srcList.getSelectedValue().toString());
        }

        srcListModel.remove(index);
      }
      settingsChanged = true;
    }
  }

  // Filters by the record type and pass/fail state of the Barcode
  boolean isFilteredOut(Barcode barcode)
  {
    // Kind exclusions come first; the pass/fail check applies only to records that survive them.
    // With both passed and failed excluded, every record is rejected, since each either passes or
    // does not. The parent's flags are read, so checkbox changes count only after updateParent().
    if (   (parent.reportExcludeBarcodes && barcode.isBarcode())
        || (parent.reportExcludeLabels && barcode.isLabel())
        || (parent.reportExcludeRfidTags && barcode.isRfid()))
      return true;
    else if ((parent.reportExcludePassed) || (parent.reportExcludeFailed))
    {
      if (parent.reportExcludePassed && barcode.isPassed())
      {
        return true;
      }
      else if (parent.reportExcludeFailed && !barcode.isPassed())
      {
        return true;
       }
     }
    return false;
  }


  // Filters by the [B]/[R] annotation in the property name
  boolean isFilteredOut(String name)
  {
    // Name-based filter: only the barcode and RFID exclusions apply, by looking for [B or [R in
    // the annotated name; stripped names never match either marker.
    if (   (parent.reportExcludeBarcodes && name.indexOf("[B") >= 0)
        || (parent.reportExcludeRfidTags && name.indexOf("[R") >= 0))
      return true;
    return false;
  }

  /**
   * Writes a fixed-width text report: per printer a header, one line per non-label record with
   * right-justified fields, then a footer with counts and yield, and a closing line at the end.
   * Returns false when any printer has no reported non-label records. parameters must hold at
   * least 12 entries in the order built by createReport(true).
   */
  private boolean createTextReport(Vector parameters, Vector printers)
  {
    String value = "";
    String hrStr = "";
    String rawDataStr = "";
    boolean success = true;
    boolean rfidRecordsFound = false;
    int tagCount = 0;
    int numFail = 0;

    Object[] pair;

    // Set fields variables to order for building a Text Report
    parent.reportExcludeBarcodes = true;
    // These flags change after createReport() built the parameters, so they only affect record
    // filtering in getSelectedRecords(), and they stay set in the parent afterwards.
    parent.reportExcludeRfidTags = false;
    parent.reportExcludeLabels = false;

    try
    {
      // Opening the FileWriter truncates any existing file at the path.
      genFile = new File(parent.reportCompletePath);
      writer = new FileWriter(genFile);

      for (int p=0; p<printers.size(); p++)
      {
        OdvPrinter printer = (OdvPrinter)printers.elementAt(p);
        boolean supportsGen2Tags = printer.isExtendedRFID();

        writeHeader(writer, printer);

        // Only when the report type index is 2 does getSelectedRecords() also keep just the
        // records whose RfidFieldType is 'EPC '.
        Vector validDateRecords = getSelectedRecords(printer);

        if (validDateRecords.size() > 0)
        {
          // Counters restart per printer, so each footer covers only that printer's records.
          tagCount = 0;
          numFail = 0;
          rfidRecordsFound = false;

          for (int j=0; j<validDateRecords.size(); j++)
          {
            Barcode barcode = (Barcode)validDateRecords.get(j);

            // Labels are only counted
            if (barcode.isLabel())
            {
              // Label records add to tagCount, the footer total and the yield base, but write no
              // line.
              tagCount++;
              continue;  // skip to the next validDateRecord if it is a label
            }
            else
            {
              // Walks parameter positions 2 to 11, starting at the value of INDEX_OP_TYPE, so
              // positions 0 and 1 are not read here. A compatible property is written only when
              // its tag is one of those matched below, and the line's layout is the sequence of
              // rightString() fields in this walk order.
              for (int m=INDEX_OP_TYPE; m<REPORT_PARMS_LENGTH; m++)
              {
                rfidRecordsFound = true;
                // At the sequence-number position, the total tag count from position 9 and the
                // read/write marker are written first, so they come before the sequence number on
                // the line.
                if (m == RfidSequenceNumberIndex)
                {
                  // The total tag count and operation type are written ahead of the sequence number
                  pair = (Object[])parameters.elementAt(epcduTotalTagCountIndex);

                  if (barcode.isTagCompatible((String)pair[0], supportsGen2Tags))
                  {
                    value = barcode.getProperty((String)pair[0]);
                    writer.write(rightString(INDEX_TOTAL_TAG, value));
                    if (barcode.rfidProperties[RfidOpTypeIndex] == "Read")
                      writer.write(rightString(INDEX_OP_TYPE, " (R)"));
                    else if (barcode.rfidProperties[RfidOpTypeIndex] == "Write")
                      writer.write(rightString(INDEX_OP_TYPE, " (W)"));
                  }

                  m = RfidSequenceNumberIndex;
                }

                pair = (Object[])parameters.elementAt(m);

                if (barcode.isTagCompatible((String)pair[0], supportsGen2Tags))
                {
                  value = barcode.getProperty((String)pair[0]);

                  // Feed the correct number of characters into the appropriate fields in the string to be written
                  if (pair[0].equals("RfidRawData")) {
                    rawDataStr = value;
                  }
                  // Only these tag names produce output; RfidRawData is held in rawDataStr and
                  // written last, ending the line.
                  if (pair[0].equals("CaptureDate"))
                    writer.write(rightString(INDEX_ENCODED_DATE, value));
                  else if (pair[0].equals("RfidSequenceNumber"))
                    writer.write(rightString(INDEX_LABEL_EVENT, value));
                  else if (pair[0].equals("RfidTagFailure"))
                  {
                    // A true failure flag prints as FAIL and counts in numFail, false prints as
                    // Pass, and any other value is printed unchanged.
                    if (value.equalsIgnoreCase("False"))
                      value = "Pass";
                    else if (value.equalsIgnoreCase("True")) {
                      value = "FAIL";
                      numFail++;
                    }
                    writer.write(rightString(INDEX_RFID_TAG, value));
                  }
                  else if (pair[0].equals("RfidFailedTagCount"))
                    writer.write(rightString(INDEX_FAILED_TAG, value));
                  else if (pair[0].equals("RfidDataLength"))
                    writer.write(rightString(INDEX_DATA_BYTE, value));
                  else if (pair[0].equals("RfidTagType")) {
                    writer.write(rightString(INDEX_TAG_TYPE, value));
                  }
                }
              }
              // Now write the raw data string
              writer.write(rightString(INDEX_HUMAN_READABLE, rawDataStr) + "\n");
            }
          }

          // rfidRecordsFound is set by any non-label record, so a printer with only labels gets
          // the no-records message, a zero footer and success false.
          if (rfidRecordsFound)
            writeFooter(writer, tagCount, numFail);
          else {
            writer.write(resources.getMessage("noRecordsFound") + "\n");
            writeFooter(writer, 0, 0);
            success = false;
          }
        } else  {
            writer.write(resources.getMessage("noRecordsFound")+ "\n");
            writeFooter(writer, 0, 0);
            success = false;
         }
      }

      writer.write("\nEnd Of Report");
      writer.flush();
      writer.close();
      }

      catch (IOException ioe)
      {
        String msg = "Error writing '"+parent.reportCompletePath+"': "+ioe;

        OdvPrintersFrame.writeError(msg,0);
        System.out.println(msg);
       }

      return success;
  }

  // Return a Vector containing all the records in the printer's record buffer that pertain to the date range selected by the user

  private Vector getSelectedRecords(OdvPrinter printer)
  {
    // Collects the printer's records to report using the printer's own stored range; if reading a
    // record throws an IOException, the records collected so far are returned.
    Vector validRecords = new Vector();
    // Overwrites the frame's working dates with this printer's stored range, so later reads of
    // startDate and endDate see the last printer processed.
    startDate = printer.reportStartDate;
    endDate = printer.reportEndDate;
    int TZ_OFFSET = Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);

    try
    {
      for (int k=0; k<printer.size(); k++)
      {
        Barcode barcode = printer.getBarcode(k);

        // For XML (index 1) filtering is left to createXmlReport(), which applies isFilteredOut()
        // itself while grouping records under labels; other types drop filtered records here.
        if (jcbReportType.getSelectedIndex() != 1 && isFilteredOut(barcode))
          continue;

        String fieldType = barcode.getProperty("RfidFieldType");  // text reports only include EPC records
        if (jcbReportType.getSelectedIndex() == 2 && !fieldType.equals("EPC "))
          continue;

        if (printer.reportAllRecords)
          validRecords.add(barcode);
        else
        {
          // Records carry their date in properties[2]. The range is inclusive at both ends by
          // local day number; with start and end both on day 9, a record at any time on local day
          // 9 is kept.
          Date date = (Date)barcode.properties[2];
          if (((date.getTime() + TZ_OFFSET) / MSEC_IN_DAY) >= ((startDate.getTime() + TZ_OFFSET) / MSEC_IN_DAY) &&
              ((date.getTime() + TZ_OFFSET) / MSEC_IN_DAY) <= ((endDate.getTime() + TZ_OFFSET) / MSEC_IN_DAY))
          {
            validRecords.add(barcode);
          }
        }
      }

      return validRecords;
    }

    catch (IOException e)
    {
      return validRecords;
   }
  }

  // Date of the first record of the first printer
  private Date getFirstDate()
  {
    // Returns null when the first printer's record 0 is null or reading it throws, after logging
    // the error; load() then falls back to the current time and the OK check skips that bound.
    OdvPrinter printer = ((OdvPrinter)odvPtrs.elementAt(0));
    Date date = null;

    try {
      Barcode barcode = printer.getBarcode(0);

      if (barcode != null)
        date = (Date)barcode.properties[2];
    }
    catch (IOException ioe)
      {
        String msg = "Error reading date "+ioe;

        OdvPrintersFrame.writeError(msg,0);
        System.out.println(msg);
       }
    return date;
  }

  // Date of the last record of the first printer
  private Date getLastDate()
  {
    OdvPrinter printer = ((OdvPrinter)odvPtrs.elementAt(0));
    Date date = null;

    try {
      // The last record is at index size()-1; a null record or an IOException gives null, as in
      // getFirstDate().
      Barcode barcode = printer.getBarcode(printer.size()-1);

      if (barcode != null)
        date = (Date)barcode.properties[2];
    }
    catch (IOException ioe)
      {
        String msg = "Error reading date "+ioe;

        OdvPrintersFrame.writeError(msg,0);
        System.out.println(msg);
       }
    return date;
  }


  /**
   * With no labels and no failures all three figures print as 0, which avoids a 0/0 yield.
   * Otherwise yield is (tagCount - numFail) / tagCount as a rounded percentage: 10 labels and 2
   * failures give 8 / 10 = 80%.
   */
  private void writeFooter(FileWriter writer, int tagCount, int numFail)
  {
    try {
      if ((tagCount == 0) && (numFail == 0)) {
        writer.write("\n" + resources.getLabel("totalTagCount") + "        => " + 0);
        writer.write("\n" + resources.getLabel("totalFailCount") + " => " + 0);
        writer.write("\n" + resources.getLabel("percentYield") + "          => " + 0 + "%\n");
      } else {
        writer.write("\n" + resources.getLabel("totalTagCount") + "        => " + tagCount);
        writer.write("\n" + resources.getLabel("totalFailCount") + " => " + numFail);
        writer.write("\n" + resources.getLabel("percentYield") + "          => " + Math.round((((float)(tagCount - numFail) / (float)tagCount) * 100)) + "%\n\n");
      }
      writer.write(ROW_OF_ASTERISKS);
    } catch (IOException e) {}
  }

  /**
   * Returns a field exactly width characters long when the value is shorter than the width: width
   * - length - 1 spaces, the value, then one trailing space. Example: index 1 spans columns 21 to
   * 28, width 7, so '15' becomes four spaces, '15' and a space. Longer values get no padding and
   * push later fields right.
   */
  private String rightString(int startingColIndex, String paramStr)
  {
    String newStr = "";
    int width = -1;

    width = reportColumns[startingColIndex + 1] - reportColumns[startingColIndex];
    newStr += AddSpaces(1, width - paramStr.length());  // Right-justify the field
    newStr += paramStr + " ";
    return newStr;
  }

  /**
   * Header for one printer: the name cut to 20 characters and padded so the address starts at
   * column 21, then three rows of column captions at fixed offsets from COL_ENCODED_DATE. A
   * 5-character name gets 16 spaces. An IOException is printed and the rest of the header skipped.
   */
  private void writeHeader(FileWriter writer, OdvPrinter printer)
  {
      String printerName = "";

      try
      {
        writer.write(ROW_OF_ASTERISKS);
        writer.write("Printer Name" + AddSpaces(12, 21) + "Printer Address\n");

      if (printer.getName().length() > 20)
        printerName = printer.getName().substring(0, 20);
      else
        printerName = printer.getName();

        writer.write(printerName + AddSpaces(printerName.length(), 21) + printer.getIpAddress() + "\n\n");  //21 is the starting position for Printer Address

        writer.write(AddSpaces(COL_ENCODED_DATE, COL_ENCODED_DATE + 22) + "Total");
        writer.write(AddSpaces(COL_ENCODED_DATE + 27, COL_ENCODED_DATE + 28) + "Read/");
        writer.write(AddSpaces(COL_ENCODED_DATE + 33, COL_ENCODED_DATE + 35) + "Label");
        writer.write(AddSpaces(COL_ENCODED_DATE + 40, COL_ENCODED_DATE + 42) + "RFID");
        writer.write(AddSpaces(COL_ENCODED_DATE + 46, COL_ENCODED_DATE + 49) + "Failed");
        writer.write(AddSpaces(COL_ENCODED_DATE + 55, COL_ENCODED_DATE + 57) + "Data\n");

        writer.write(AddSpaces(COL_ENCODED_DATE, COL_ENCODED_DATE + 23) + "Tag");
        writer.write(AddSpaces(COL_ENCODED_DATE + 26, COL_ENCODED_DATE + 28) + "Write");
        writer.write(AddSpaces(COL_ENCODED_DATE + 33, COL_ENCODED_DATE + 35) + "Event");
        writer.write(AddSpaces(COL_ENCODED_DATE + 40, COL_ENCODED_DATE + 43) + "Tag");
        writer.write(AddSpaces(COL_ENCODED_DATE + 46, COL_ENCODED_DATE + 51) + "Tag");
        writer.write(AddSpaces(COL_ENCODED_DATE + 54, COL_ENCODED_DATE + 57) + "Byte\n");

        writer.write("    Encoded Date");
        writer.write(AddSpaces(COL_ENCODED_DATE + 16, COL_ENCODED_DATE + 22) + "Count");
        writer.write(AddSpaces(COL_ENCODED_DATE + 27, COL_ENCODED_DATE + 28) + "(R/W)");
        writer.write(AddSpaces(COL_ENCODED_DATE + 33, COL_ENCODED_DATE + 34) + "Number");
        writer.write(AddSpaces(COL_ENCODED_DATE + 39, COL_ENCODED_DATE + 40) + "Encoded");
        writer.write(AddSpaces(COL_ENCODED_DATE + 47, COL_ENCODED_DATE + 49) + "Count");
        writer.write(AddSpaces(COL_ENCODED_DATE + 54, COL_ENCODED_DATE + 55) + "Length");
        writer.write(AddSpaces(COL_ENCODED_DATE + 61, COL_ENCODED_DATE + 65) + "Tag Type");
        writer.write(AddSpaces(COL_ENCODED_DATE + 74, COL_ENCODED_DATE + 83) + "Raw Data\n\n");
       } catch (IOException e) {e.printStackTrace();}
  }

  /**
   * Returns endingCol - startingCol spaces, or an empty string when endingCol is not greater.
   */
  private String AddSpaces(int startingCol, int endingCol) {
    String spaces = "";
    for (int i=startingCol; i<endingCol; i++)
      spaces += " ";
    return spaces;
  }

  /**
   * Writes one header row of display names, then one comma-separated row per record, with all
   * printers in one file. A property that fails the tag compatibility check leaves an empty cell,
   * so columns stay aligned: with three parameters and the middle one incompatible the row is
   * 'a,,c'. Values are written as getProperty() returns them.
   */
  private boolean createCsvReport(Vector parameters, Vector printers)
  {
    int i;
    int params = parameters.size();
    boolean success = true;

    Object[] pair;

    // Pushes the widget state into the parent first, so the filters, output path and extension
    // reflect the dialog as it stands.
    updateParent();

    try
    {
      genFile = new File(parent.reportCompletePath);
      writer = new FileWriter(genFile);

      // Write headers
      for (i=0; i<params; i++)
      {
        if (i != 0)
          writer.write(",");
        pair = (Object[])parameters.elementAt(i);
        writer.write((String)pair[1]);
      }
      writer.write("\n");

      for (int p=0; p<printers.size(); p++)
      {
        OdvPrinter printer = (OdvPrinter)printers.elementAt(p);
        boolean supportsGen2Tags = printer.isExtendedRFID();
        Vector validDateRecords = getSelectedRecords(printer);  // ready the correct range if chosen by user

        if (validDateRecords != null)
        {
          for (int j=0; j<validDateRecords.size(); j++)
          {
            Barcode barcode = (Barcode)validDateRecords.get(j);
            // getSelectedRecords() already dropped filtered records for CSV, so this check only
            // repeats it.
            if (isFilteredOut(barcode))
              continue;

            for (i=0; i<params; i++)
            {
              if (i != 0)
                writer.write(",");

              pair = (Object[])parameters.elementAt(i);

              String barcodeProp = (String)pair[0];
              if (barcode.isTagCompatible(barcodeProp, supportsGen2Tags))
              {
                String value = barcode.getProperty(barcodeProp);
                writer.write(value);
              }
            }

            writer.write("\n");
         }
        } else
          success = false;
      }
      writer.flush();
      writer.close();
    }
    catch (IOException ioe)
    {
      String msg = "Error writing '"+parent.reportCompletePath+"': "+ioe;

      OdvPrintersFrame.writeError(msg,0);
      System.out.println(msg);
    }

    return success;
  }

  /**
   * Builds one JDOM document for all printers. Non-label records accumulate until a Label record
   * arrives, then become children of a Label element that also gets the label's properties as
   * attributes, so barcodes belong to the label that follows them. Records after the last label go
   * straight under Data.
   */
  private boolean createXmlReport(Vector parameters, Vector printers)
  {
    String version = "1.0";
    boolean success = true;

    updateParent();

    Element root = new Element("DalvivikDataValidation");
    Document doc = new Document(root);
    root.setAttribute("Version",version);
    root.setAttribute("SaveDate",Barcode.getTimestampStringFromDate(new Date()));

    Element dataNode = new Element("Data");
    root.addContent(dataNode);

    for (int p=0; p<printers.size(); p++)
    {
      Element labelNode;
      OdvPrinter printer = (OdvPrinter)printers.elementAt(p);

      currentPrinterName = printer.getName();
      currentPrinterIpAddress = printer.getIpAddress();

      boolean supportsGen2Tags = printer.isExtendedRFID();

      Vector labelBarcodes = new Vector();
      Barcode barcode = null;

      Vector validDateRecords = getSelectedRecords(printer);  // ready the correct range if chosen by user

      if (validDateRecords != null)
      {
        for (int i=0; i<validDateRecords.size(); i++)
        {
          barcode = (Barcode)validDateRecords.get(i);

          // With labels excluded, label records fall to the else branch, where isFilteredOut()
          // rejects them, so the barcodes are grouped under no label and end up directly under
          // Data.
          if (!parent.reportExcludeLabels && barcode.isLabel())
          {
            labelNode = new Element("Label");
            if (labelBarcodes.size() > 0)
              addXmlBarcodes(labelNode, labelBarcodes, parameters, supportsGen2Tags);

            // Prevent an empty labelNode from being added when the Label record is filtered out
            // and no barcodes precede it
            if ((labelNode.getChildren().size() > 0) || !isFilteredOut(barcode))
            {
              dataNode.addContent(labelNode);
              addXmlLabelAttributes(labelNode, barcode, parameters, supportsGen2Tags);
            }
            // The buffer is emptied for the next label whether or not the Label element was
            // attached.
            labelBarcodes.clear();
          }
          else
          {
            if (isFilteredOut(barcode))
              continue;

            labelBarcodes.add(barcode);
          }
        }

        if (labelBarcodes.size() > 0)
          addXmlBarcodes(dataNode, labelBarcodes, parameters, supportsGen2Tags);
      }
      else
        success = false;

      try
      {
        // The file is rewritten after each printer with the whole document so far, so after the
        // last printer it holds every printer's data.
        genFile = new File(parent.reportCompletePath);
        writer = new FileWriter(genFile);
        XMLOutputter outputter = new XMLOutputter("  ", true,"UTF-8");
        outputter.output(doc,writer);
        writer.close();
      }
      catch (IOException ioe)
      {
        System.err.println("IO Exception writing document:" + ioe);
      }
   }

    return success;
  }

  /**
   * Adds one RFID or Barcode element per unfiltered record, with one attribute per compatible
   * property, named by its tag. The parameter named parent is the XML element; isFilteredOut()
   * still reads the frame's parent field.
   */
  void addXmlBarcodes(Element parent,Vector barcodes,Vector parameters,boolean extendedRFID)
  {
    int params = parameters.size();

    for (int i=0; i<barcodes.size(); i++)
    {
      Object[] pair;
      Barcode bc = (Barcode)barcodes.elementAt(i);
      Element barcodeNode;
      if (bc.isRfid())
      {
        barcodeNode = new Element("RFID");
      }
      else
        barcodeNode = new Element("Barcode");

      if (isFilteredOut(bc))
        continue;

      for (int j=0; j<params; j++)
      {
        pair = (Object[])parameters.elementAt(j);
        String tag = (String)pair[0];

        if (bc.isTagCompatible(tag, extendedRFID))
        {
          String value = bc.getProperty(tag);
          barcodeNode.setAttribute(tag,value);
       }
      }
      parent.addContent(barcodeNode);
    }
  }

  // Set the chosen properties of a Label record as attributes of its Label element
  void addXmlLabelAttributes(Element labelNode,Barcode barcode,Vector parameters,boolean extendRFID)
  {
    // Attributes here are named by getPropertyName() rather than by tag as in addXmlBarcodes(),
    // and null values are skipped. A filtered label returns before adding any, so a filtered label
    // that has barcode children stays a Label element without attributes.
    if (isFilteredOut(barcode))
      return;

    int params = parameters.size();
    for (int j=0; j<params; j++)
    {
      Object[] pair = (Object[])parameters.elementAt(j);
      String tag = (String)pair[0];
      if (barcode.isTagCompatible(tag, extendRFID))
      {
        String propertyName = barcode.getPropertyName((String)pair[0]);
        String value = barcode.getProperty((String)pair[0]);

        if (value != null)
          labelNode.setAttribute(propertyName, value);
      }
    }
  }

  /**
   * Empties the current Vector before switching to the new one. Since the constructor stored the
   * caller's Vector directly, that Vector is emptied too, and passing the current Vector itself
   * leaves it empty.
   */
  public void updatePtrs(Vector printers) {
    if (odvPtrs.size() > 0)
      odvPtrs.removeAllElements();

    odvPtrs = printers;
  }
}
