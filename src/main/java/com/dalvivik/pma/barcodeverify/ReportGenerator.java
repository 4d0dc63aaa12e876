/*
 * Builds a Swing window where the user picks report fields, filters, an output format, a file name
 * and, in EPC data utility mode, a date range. It writes the kept records of one or more
 * OdvPrinter data sets to a CSV, XML or fixed-column text file. Settings come in from the
 * OdvPrintersFrame parent through loadSettings and go back through applyToParent. Each writer
 * calls applyToParent before opening its file, so the parent's exclusion flags and report path
 * match the controls at write time. generateReport turns the chosen list into tag/name pairs and
 * dispatches on the report type index, and each writer pulls records through getRecordsInRange and
 * shouldExclude. display must run first, because without it the chosen list and type box are empty
 * and nothing is written.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.Barcode;
import com.dalvivik.pma.bvfy.OdvPrinter;
import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import com.dalvivik.pma.gui.ActionRegistry;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.DateButton;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;
import com.refactored_networks.epc.epcnetwork.EPC;
import com.refactored_networks.epc.epcnetwork.EPCFactory;
import com.refactored_networks.epc.epcnetwork.GIAI;
import com.refactored_networks.epc.epcnetwork.GID;
import com.refactored_networks.epc.epcnetwork.GRAI;
import com.refactored_networks.epc.epcnetwork.SGLN;
import com.refactored_networks.epc.epcnetwork.SGTIN;
import com.refactored_networks.epc.epcnetwork.SSCC;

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
import java.util.Properties;
import java.util.StringTokenizer;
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
 * Acts as its own listener for the buttons, the type box and the report-all box, for the two date
 * pickers, and for Observable notifications, whose String values become status text.
 */
public class ReportGenerator extends JFrame implements ActionListener, Observer, PropertyChangeListener {

  /**
   * Holds the persisted report settings: the constructor, loadSettings and applyToParent read and
   * write its report fields, and saveSettings calls its save method.
   */
  OdvPrintersFrame             parent;
  private MessageBundle        bundle                   = new MessageBundle('e', "com.dalvivik.pma.resources.BarcodeVfy");

  private JButton              moveRightButton          = new JButton("->");
  private JButton              moveAllRightButton       = new JButton(">>");
  private JButton              moveLeftButton           = new JButton("<-");
  private JButton              moveAllLeftButton        = new JButton("<<");
  private JButton              okButton                 = new JButton(bundle.getText("ok"));
  private JButton              cancelButton             = new JButton(bundle.getText("cancel"));
  private JLabel               statusLabel              = new JLabel("");

  /**
   * Entries come from Barcode.getPropertyNames(false) and may carry "[B" or "[R" markers, which
   * stripPrefix removes before names are stored or written.
   */
  private JList                choicesList              = new JList(new DefaultListModel());
  /**
   * generateReport and collectListItems walk this model from top to bottom, so its order becomes
   * the column or attribute order of the report.
   */
  private JList                chosenList               = new JList(new DefaultListModel());
  /**
   * applyToParent copies these boxes into the parent's flags; shouldExclude and isExcludedItem
   * read those flags, not the boxes.
   */
  JCheckBox                    excludeBarcodesBox       = new JCheckBox(bundle.getText("excludebarcodes"));
  JCheckBox                    excludeRfidTagsBox       = new JCheckBox(bundle.getText("excludeRfidTags"));
  JCheckBox                    excludeLabelsBox         = new JCheckBox(bundle.getText("excludelabels"));
  JCheckBox                    excludePassedBox         = new JCheckBox(bundle.getText("excludepassed"));
  JCheckBox                    excludeFailedBox         = new JCheckBox(bundle.getText("excludefailed"));

  private JTextField           fileNameField            = new JTextField();
  private JLabel               pathLabel                = new JLabel(bundle.getText("reportCompletePath"));
  private JButton              browseButton             = new JButton(bundle.getText("browse"));
  JComboBox                    reportTypeBox            = new JComboBox();
  private JLabel               reportTypeLabel          = new JLabel(bundle.getText("reportType"));

  private DateButton           startDatePicker          = new DateButton();
  private DateButton           endDatePicker            = new DateButton();
  private JLabel               startDateLabel           = new JLabel(bundle.getText("reportStartDate"));
  private JLabel               endDateLabel             = new JLabel(bundle.getText("reportEndDate"));
  /**
   * propertyChange updates these from the pickers, and getRecordsInRange overwrites them with each
   * data set's stored report dates.
   */
  private Date                 startDate                = null;
  private Date                 endDate                  = null;
  private JCheckBox            reportAllBox             = new JCheckBox(bundle.getText("reportAll"));
  private JButton              resetDatesButton         = new JButton(bundle.getText("resetDates"));
  private JLabel               origDatesLabel           = new JLabel(bundle.getText("origDates"));

  /**
   * Vector of OdvPrinter data sets; the writers visit every element, but date handling reads and
   * stores range settings only on element 0, so the vector must not be empty in EPC data utility
   * mode.
   */
  Vector                       dataSets;
  String                       printerName;
  String                       printerAddress;

  /**
   * Set to true after list moves or a change of report type.
   */
  boolean                      modified                 = false;

  /**
   * File name without its directory; applyToParent appends an extension when none is present and
   * joins the name to reportDir.
   */
  public String                reportFileName           = "";

  /**
   * Equals the length of "Printer Name", so writeHeader pads from this column to COL_PRINTER_NAME.
   */
  private final static int     LINE_WIDTH               = 12;
  /**
   * 86,400,000 ms; dividing a zone-adjusted time by this gives a local day number, which every
   * date comparison uses.
   */
  private final static int     MILLIS_PER_DAY           = 24 * 60 * 60 * 1000;

  /**
   * Must end with a file separator, since applyToParent concatenates it directly with the file
   * name; the browse handler appends one.
   */
  public String                reportDir                = System.getProperty("user.dir", "");
  /**
   * Shared by the three writers and closeReportFile; each writer replaces both with a fresh file
   * and writer.
   */
  public File                  reportFile               = null;
  private FileWriter           reportWriter             = null;

  /**
   * Start positions of the text report columns; consecutive offsets give the widths, e.g.
   * COL_TOTAL - COL_PRINTER_NAME = 7.
   */
  private static final int     COL_START                = 0;
  private static final int     COL_PRINTER_NAME         = 21;
  private static final int     COL_TOTAL                = 28;
  private static final int     COL_LABEL                = 32;
  private static final int     COL_RFID                 = 39;
  private static final int     COL_FAILED               = 46;
  private static final int     COL_DATA                 = 54;
  private static final int     COL_HUMAN_READABLE       = 60;
  private static final int     COL_SKU                  = 77;
  private static final int     COL_END                  = 102;

  /**
   * formatColumn reads entries i and i + 1, so with these ten offsets a column index runs from 0
   * to 8.
   */
  private static final int[]   COLUMN_OFFSETS           = { COL_START, COL_PRINTER_NAME, COL_TOTAL, COL_LABEL, COL_RFID, COL_FAILED, COL_DATA, COL_HUMAN_READABLE, COL_SKU, COL_END };

  /**
   * Column indices into COLUMN_OFFSETS used by writeTextReport; HUMAN_READABLE_COLUMN (8) spans 77
   * to 102, a width of 25.
   */
  private static final int     CAPTURE_DATE_COLUMN      = 0;
  private static final int     EPC_COLUMN               = 1;
  private static final int     READ_WRITE_COLUMN        = 2;
  private static final int     SEQUENCE_COLUMN          = 3;
  private static final int     FAILURE_COLUMN           = 4;
  private static final int     FAILED_COUNT_COLUMN      = 5;
  private static final int     DATA_LENGTH_COLUMN       = 6;
  private static final int     TAG_TYPE_COLUMN          = 7;
  private static final int     HUMAN_READABLE_COLUMN    = 8;
  /**
   * Positions in the fields vector built by generateReport. writeTextReport walks indices 2
   * through LAST_FIELD_INDEX and also reads FIELD_END_INDEX for the encoded value, so the text
   * report needs at least twelve chosen fields.
   */
  private static final int     TAG_FAILURE_INDEX        = 4;
  private static final int     TAG_TYPE_INDEX           = 7;
  private static final int     FIELD_END_INDEX          = 9;
  private static final int     LAST_FIELD_INDEX         = 11;

  /**
   * writeHeader opens each printer section with this line, and writeTotals writes the same line
   * after the totals.
   */
  private static final String  SEPARATOR_LINE           = "\n******************************************************************************************************\n";

  /**
   * Only stores references and copies the saved directory and file name from the parent; no
   * controls exist until display runs.
   */
  public ReportGenerator(OdvPrintersFrame _parent, Vector _dataSets) {
    parent = _parent;
    dataSets = _dataSets;
    reportDir = parent.reportFileDir;
    reportFileName = parent.reportFileName;
  }

  /**
   * Builds the window and loads the saved settings, showing the window if
   * requested.
   * 
   * @param _show
   */
  public void display(boolean _show) {
    // buildLayout must run before loadSettings, because it adds the type items and registers the
    // listeners that loadSettings' selections trigger. When _show is false the controls still
    // receive the saved settings that generateReport reads.
    try {
      buildLayout();
      loadSettings();

      if (_show) {
        // The title depends on two parent modes: RFID allowed with or without the EPC data
        // utility, or RFID not allowed.
        if (parent.allowRfid) {
          if (parent.isEpcDataUtility()) {
            this.setTitle(bundle.getTitle("epcdUtilReportParms"));
          }
          else {
            this.setTitle(bundle.getTitle("dvEPCReportGenerator"));
          }
        }
        else {
          this.setTitle(bundle.getTitle("reportGenerator"));
        }

        choicesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        chosenList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Closing through the window frame goes to handleWindowClosing, which saves; the Cancel
        // button only disposes.
        addWindowListener(new WindowCloseAdapter(this));

        ActionRegistry.register(parent, this);

        pack();
        setVisible(true);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Closes the window - saves settings when the user closes the window via the
   * window controls.
   */
  void handleWindowClosing(WindowEvent ev) {
    // Settings are saved before dispose, so closing the window keeps edits while the Cancel button
    // drops them.
    saveSettings();
    dispose();
  }

  /**
   * 
   * @param list
   * @param title
   * @return JPanel
   */
  private JPanel createListPanel(JList list, String title) {
    // A fixed 200x200 preferred and minimum size keeps both lists the same size under BoxLayout
    // whatever they contain.
    JScrollPane scrollPane = new JScrollPane(list);
    Dimension size = new Dimension(200, 200);
    scrollPane.setPreferredSize(size);
    scrollPane.setMinimumSize(size);
    scrollPane.setAlignmentX(LEFT_ALIGNMENT);

    JPanel listPanel = new JPanel();
    listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
    listPanel.add(new JLabel(title));
    listPanel.add(Box.createRigidArea(new Dimension(0, 10)));
    listPanel.add(scrollPane);
    listPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    return listPanel;
  }

  /**
   * Fixing the preferred, minimum and maximum size to 100x35 stops BoxLayout from stretching the
   * button. It also wires the button to actionPerformed, so buttons added here need no separate
   * listener.
   */
  private void addSizedButton(JPanel p, JButton b) {
    Dimension size = new Dimension(100, 35);
    b.setPreferredSize(size);
    b.setMinimumSize(size);
    b.setMaximumSize(size);
    p.add(b);
    b.addActionListener(this);
  }

  /**
   * 
   * @return JPanel
   */
  private JPanel createButtonPanel() {
    // The single-move and move-all buttons form two groups, split by a 5-pixel gap.
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    addSizedButton(panel, moveRightButton);
    addSizedButton(panel, moveLeftButton);
    panel.add(Box.createRigidArea(new Dimension(0, 5)));
    addSizedButton(panel, moveAllRightButton);
    addSizedButton(panel, moveAllLeftButton);
    return panel;
  }

  private void buildLayout() throws Exception {
    // List Row panel
    JPanel listRowPanel = new JPanel();
    // The field lists and exclusion boxes appear only outside EPC data utility mode, and the date
    // rows only inside it; the content pane assembly at the end makes that choice.
    listRowPanel.setLayout(new BoxLayout(listRowPanel, BoxLayout.X_AXIS));
    listRowPanel.add(createListPanel(choicesList, "Choices"));
    listRowPanel.add(createButtonPanel());
    listRowPanel.add(createListPanel(chosenList, "Chosen"));

    // Check box row panel
    JPanel cBoxRowPanel = new JPanel();
    cBoxRowPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    cBoxRowPanel.setLayout(new BoxLayout(cBoxRowPanel, BoxLayout.X_AXIS));
    cBoxRowPanel.add(excludeBarcodesBox);
    // When the RFID box is hidden, loadSettings still sets it: unselected in EPC mode, or from the
    // parent's saved value otherwise.
    if (parent.allowRfid) {
      cBoxRowPanel.add(excludeRfidTagsBox);
    }
    cBoxRowPanel.add(excludeLabelsBox);
    cBoxRowPanel.add(excludePassedBox);
    cBoxRowPanel.add(excludeFailedBox);

    // Report type
    JPanel reportTypePanel = new JPanel();
    reportTypePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    reportTypePanel.setLayout(new BoxLayout(reportTypePanel, BoxLayout.X_AXIS));
    // Item order defines the type index used throughout: 0 is CSV, 1 is XML and 2 is text; the
    // text item exists only in EPC data utility mode.
    reportTypeBox.addItem(bundle.getText("csvreport"));
    reportTypeBox.addItem(bundle.getText("xmlreport"));
    if (parent.isEpcDataUtility())
      reportTypeBox.addItem(bundle.getText("txtreport"));
    // Registered before loadSettings selects an index, so that selection runs the type-change
    // branch of actionPerformed.
    reportTypeBox.addActionListener(this);
    reportTypePanel.add(reportTypeLabel);
    reportTypePanel.add(Box.createRigidArea(new Dimension(5, 0)));
    reportTypePanel.add(reportTypeBox);

    // File name panel
    JPanel fileNamePanel = new JPanel();
    fileNamePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    fileNamePanel.setLayout(new BoxLayout(fileNamePanel, BoxLayout.X_AXIS));
    fileNamePanel.add(pathLabel);
    fileNamePanel.add(Box.createRigidArea(new Dimension(5, 0)));
    fileNamePanel.add(fileNameField);
    fileNamePanel.add(Box.createRigidArea(new Dimension(5, 0)));
    addSizedButton(fileNamePanel, browseButton);

    // Date row panel
    JPanel dateRowPanel = new JPanel();
    dateRowPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    dateRowPanel.setLayout(new BoxLayout(dateRowPanel, BoxLayout.X_AXIS));

    // Date labels panel
    JPanel dateLabelsPanel = new JPanel();
    dateLabelsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    dateLabelsPanel.setLayout(new BoxLayout(dateLabelsPanel, BoxLayout.Y_AXIS));
    dateLabelsPanel.add(startDateLabel);
    dateLabelsPanel.add(Box.createRigidArea(new Dimension(0, 5)));
    dateLabelsPanel.add(endDateLabel);
    dateLabelsPanel.add(Box.createRigidArea(new Dimension(0, 5)));
    dateLabelsPanel.add(reportAllBox);
    reportAllBox.addActionListener(this);

    // Date picker panel
    JPanel dateBoxesPanel = new JPanel();
    dateBoxesPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    dateBoxesPanel.setLayout(new BoxLayout(dateBoxesPanel, BoxLayout.Y_AXIS));
    dateBoxesPanel.add(startDatePicker);
    dateBoxesPanel.add(Box.createRigidArea(new Dimension(0, 5)));
    dateBoxesPanel.add(endDatePicker);

    // Date changes arrive through propertyChange, which treats every event as coming from one of
    // these two pickers.
    startDatePicker.addPropertyChangeListener(this);
    endDatePicker.addPropertyChangeListener(this);

    dateRowPanel.add(dateLabelsPanel);
    dateRowPanel.add(Box.createHorizontalGlue());
    dateRowPanel.add(dateBoxesPanel);

    // Reset dates row panel
    JPanel resetRowPanel = new JPanel();
    resetRowPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    resetRowPanel.setLayout(new BoxLayout(resetRowPanel, BoxLayout.X_AXIS));
    resetRowPanel.add(resetDatesButton);
    resetRowPanel.add(Box.createRigidArea(new Dimension(5, 0)));
    resetRowPanel.add(origDatesLabel);
    resetRowPanel.add(Box.createHorizontalGlue());
    resetDatesButton.addActionListener(this);

    // Buttons panel
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.add(Box.createHorizontalGlue());
    addSizedButton(buttonPanel, okButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
    addSizedButton(buttonPanel, cancelButton);

    Container contentPane = getContentPane();
    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
    if (!parent.isEpcDataUtility()) {
      contentPane.add(listRowPanel);
      contentPane.add(cBoxRowPanel);
    }
    contentPane.add(reportTypePanel);
    contentPane.add(fileNamePanel);
    if (parent.isEpcDataUtility()) {
      contentPane.add(dateRowPanel);
      contentPane.add(resetRowPanel);
    }
    contentPane.add(buttonPanel);
  }

  /**
   * Any source other than the start picker is taken as the end picker, and the cast relies on this
   * listener being added only to the two DateButtons. The property name is not checked, so every
   * property change refreshes the stored date.
   */
  public void propertyChange(PropertyChangeEvent e) {
    DateButton datePicker = (DateButton) e.getSource();
    if (datePicker == startDatePicker) {
      startDate = datePicker.getDate();
    }
    else {
      endDate = datePicker.getDate();
    }

  }

  /**
   * Clear out list box
   * 
   * @param list
   */
  private void emptyList(JList list) {
    ((DefaultListModel) list.getModel()).clear();
  }

  /**
   * Fills the list with all available field names.
   */
  private void fillChoices(JList list) {
    // Appends without clearing, so callers empty the list first when they want a full reset, as
    // the move-all branch does.
    DefaultListModel model = (DefaultListModel) list.getModel();

    String[] names = Barcode.getPropertyNames(false);

    for (int x = 0; x < names.length; x++) {
      model.addElement(names[x]);
    }
  }

  /**
   * Remove a given choice from the list of choices.
   * 
   * @param list
   * @param name
   */
  private void removeMatching(JList list, String name) {
    // Compares each entry, with its marker stripped, against the plain saved name, so "[B"- or
    // "[R"-marked entries match their base name.
    DefaultListModel model = (DefaultListModel) list.getModel();

    for (int x = 0; x < model.size(); x++) {
      if (stripPrefix((String) model.elementAt(x)).equals(name)) {
        model.removeElementAt(x);
      }
    }
  }

  /**
   * Moves the saved report fields into the chosen list.
   */
  private void loadChosenList() {
    // Saved names are stored without markers. With RFID allowed, the first full property name
    // containing the saved name is shown instead, or an empty string when none does; otherwise the
    // plain name is shown. Each saved name is then removed from the choices, which fillChoices
    // must already have filled.
    for (int x = 0; x < parent.reportProperties.size(); x++) {
      String name = (String) parent.reportProperties.elementAt(x);

      if (parent.allowRfid) {
        ((DefaultListModel) chosenList.getModel()).addElement(findMatchingName(name));
      }
      else {
        ((DefaultListModel) chosenList.getModel()).addElement(name);
      }

      removeMatching(choicesList, name);
    }
  }

  /**
   * Remove all of the elements from the specified list.
   * 
   * @param jlist
   */
  void clearListModel(JList jlist) {
    ((DefaultListModel) jlist.getModel()).removeAllElements();
  }

  /**
   * Gets the names of the fields for inclusion in a report.
   * 
   * @param list
   * @return Vector
   */
  private Vector collectListItems(JList list) {
    // Stripped names are what the parent stores. When ProductFrame.getProductType() returns 2,
    // entries containing "[R" are left out.
    Vector v = new Vector();
    DefaultListModel model = (DefaultListModel) list.getModel();

    for (int x = 0; x < model.size(); x++) {
      if (ProductFrame.getProductType() != 2) {
        v.addElement(stripPrefix((String) model.elementAt(x)));
      }
      else if (ProductFrame.getProductType() == 2) {
        if (((String) model.elementAt(x)).indexOf("[R") == -1)
          v.addElement(stripPrefix((String) model.elementAt(x)));
      }
    }
    return v;
  }

  /**
   * Flushes and closes only when the file exists on disk, ignoring close errors; either way both
   * references are cleared.
   */
  public void closeReportFile() {
    if (reportFile.exists()) {
      try {
        reportWriter.flush();
        reportWriter.close();
      }
      catch (IOException e) {}
    }

    reportWriter = null;
    reportFile = null;
  }

  public void dispose() {
    super.dispose();
  }

  /**
   * Only String arguments become status text; any other argument is ignored.
   */
  public void update(Observable _o, Object _s) {
    if (_s instanceof String) {
      setStatus((String) _s);
    }
  }

  public void setStatus(String _s) {
    statusLabel.setText(_s);
  }

  /**
   * Registers this window on an Observable so its String notifications reach update.
   */
  private void addObserverTo(Observable _observable) {
    _observable.addObserver(this);
  }

  private void removeObserverFrom(Observable _observable) {
    _observable.deleteObserver(this);
  }

  /**
   * Loads the saved report settings into the controls.
   */
  void loadSettings() {
    // setSelectedIndex fires the combo box's action event, so actionPerformed writes a default
    // file name into the field and calls updateDateControls. The saved file name set next replaces
    // that default when it is non-empty.
    reportTypeBox.setSelectedIndex(parent.reportTypeIndex);
    if (reportFileName != null && reportFileName.length() > 0) {
      fileNameField.setText(reportFileName);
    }

    // EPC data utility mode forces fixed filters, ignoring the saved flags: barcodes are excluded
    // and everything else is included.
    if (parent.isEpcDataUtility()) {
      excludeBarcodesBox.setSelected(true);
      excludeRfidTagsBox.setSelected(false);
      excludeLabelsBox.setSelected(false);
      excludePassedBox.setSelected(false);
      excludeFailedBox.setSelected(false);

      // get min and max date values that are available from data set
      OdvPrinter bv = (OdvPrinter) dataSets.elementAt(0);
      if (bv.reportStartDate == null) {
        startDate = getEarliestDate();
        if (startDate == null) {
          startDate = new java.util.Date(); // set to default value
        }
      }
      else
        startDate = bv.reportStartDate;
      startDatePicker.setDate(startDate);

      if (bv.reportEndDate == null) {
        endDate = getLatestDate();
        if (endDate == null) {
          endDate = new java.util.Date(); // set to default value
        }
      }
      else
        endDate = bv.reportEndDate;
      endDatePicker.setDate(endDate);

      updateDateControls();
    }
    else {
      excludeBarcodesBox.setSelected(parent.reportExcludeBarcodes);
      excludeRfidTagsBox.setSelected(parent.reportExcludeRfidTags);
      excludeLabelsBox.setSelected(parent.reportExcludeLabels);
      excludePassedBox.setSelected(parent.reportExcludePassed);
      excludeFailedBox.setSelected(parent.reportExcludeFailed);
    }

    // Order matters: the choices are filled first so loadChosenList can remove saved names from
    // them, and the chosen list is cleared so reloading does not duplicate entries.
    fillChoices(choicesList);
    clearListModel(chosenList);
    loadChosenList();
  }

  /**
   * Enables or disables the date pickers depending on the "report all" state.
   */
  private void updateDateControls() {
    // In EPC mode, mirrors data set 0's reportAllRecords flag in the checkbox and disables the
    // pickers while all records are reported.
    OdvPrinter dataSet = (OdvPrinter) dataSets.elementAt(0);

    if (parent.isEpcDataUtility()) {
      if (dataSet.reportAllRecords) {
        reportAllBox.setSelected(true);
        startDatePicker.setEnabled(false);
        endDatePicker.setEnabled(false);
      }
      else {
        reportAllBox.setSelected(false);
        startDatePicker.setEnabled(true);
        endDatePicker.setEnabled(true);
      }
    }
    else {
      // report observer panel
      reportAllBox.setSelected(true);
    }
  }

  /**
   * Applies the settings to the parent and saves them.
   */
  void saveSettings() {
    // Save failures are ignored, so the parent's in-memory settings change even if persisting them
    // fails.
    applyToParent();

    try {
      parent.save();
    }
    catch (IOException ioe) {}
  }

  /**
   * Copies the report settings from the controls to the parent.
   */
  void applyToParent() {
    // Save report settings
    reportFileName = fileNameField.getText(); // also set by the browse button

    // The extension check uses indexOf, so ".csv" anywhere in the name suppresses the suffix.
    // Example: "report" with XML selected becomes "report.xml", while "report.csv" with XML
    // selected stays as it is. Any index other than 0 and 1 gets ".txt".
    if (reportFileName.indexOf(".csv") == -1 && reportFileName.indexOf(".xml") == -1 && reportFileName.indexOf(".txt") == -1) {
      if (reportTypeBox.getSelectedIndex() == 0) {
        reportFileName = reportFileName + ".csv";
      }
      else if (reportTypeBox.getSelectedIndex() == 1) {
        reportFileName = reportFileName + ".xml";
      }
      else {
        reportFileName = reportFileName + ".txt";
      }
    }
    // Plain concatenation: with reportDir "/data/" and the name "r.csv", the path is
    // "/data/r.csv", so reportDir needs its trailing separator.
    parent.reportCompletePath = reportDir + reportFileName;
    parent.reportFileDir = reportDir;
    parent.reportFileName = reportFileName;
    parent.reportTypeIndex = reportTypeBox.getSelectedIndex();
    parent.reportExcludeBarcodes = excludeBarcodesBox.isSelected();
    parent.reportExcludeRfidTags = excludeRfidTagsBox.isSelected();
    parent.reportExcludeLabels = excludeLabelsBox.isSelected();
    parent.reportExcludePassed = excludePassedBox.isSelected();
    parent.reportExcludeFailed = excludeFailedBox.isSelected();
    // The chosen list is stored without markers, which is the form loadChosenList expects.
    parent.reportProperties = collectListItems(chosenList);
  }

  /**
   * A substring match where the first hit wins: a saved name matches the first property name that
   * contains it, marker included. Returns "" when no name contains it, and loadChosenList then
   * adds an empty entry.
   */
  private String findMatchingName(String name) {
    String[] actualFieldNames = Barcode.getPropertyNames(false);
    for (int i = 0; i < actualFieldNames.length; i++) {
      String value = actualFieldNames[i];
      if (value.indexOf(name) >= 0) {
        return actualFieldNames[i];
      }
    }
    return "";
  }

  /**
   * Removes a fixed-length leading marker: ten characters when "[B" appears anywhere in the name,
   * otherwise seven when "[R" appears; other names pass through unchanged. Callers rely on these
   * lengths matching the marker text in the property names.
   */
  private String stripPrefix(String name) {
    if (name.indexOf("[B") >= 0) {
      return name.substring(10);
    }
    else if (name.indexOf("[R") >= 0) {
      return name.substring(7);
    }
    return name;
  }

  /**
   * Generate the report.
   * 
   * @return <code>true</code> if the report was generated successfully.
   */
  public boolean generateReport() {
    // Each entry of fields is {tag, formal name}: the tag from Barcode.formalNameToTag keys record
    // lookups and XML attributes, and the name heads the CSV columns. Exclusion here uses the
    // parent's flags as they stood before this call, because the writers refresh them through
    // applyToParent only afterwards.
    Vector fields = new Vector(); // Will contain the names of the fields to
    // display in the dialog.
    Object[] field; // Object array contain field name and description.
    String fieldName;

    DefaultListModel model = (DefaultListModel) chosenList.getModel();

    for (int x = 0; x < model.getSize(); x++) {
      fieldName = (String) model.getElementAt(x);

      if (!isExcludedItem(fieldName)) { // Remove the item if it is excluded.
        fieldName = stripPrefix(fieldName);

        field = new Object[2];
        field[0] = Barcode.formalNameToTag(fieldName);
        field[1] = fieldName;
        fields.add(field);
      }
    }

    // An index outside 0 to 2, such as -1 when the box has no items, writes nothing and reports
    // success.
    if (reportTypeBox.getSelectedIndex() == 0) {
      return writeCsvReport(fields, dataSets);
    }
    else if (reportTypeBox.getSelectedIndex() == 1) {
      return writeXmlReport(fields, dataSets);
    }
    else if (reportTypeBox.getSelectedIndex() == 2) {
      return writeTextReport(fields, dataSets);
    }
    return true;
  }

  /** handle communicating with various fields and buttons */
  public void actionPerformed(ActionEvent event) {
    // from and to default to moving from choices to chosen; the move-left branch swaps them, and
    // the shared move code at the end uses whichever pair is set.
    JList from = choicesList;
    JList to = chosenList;
    Object eventSrc = event.getSource();
    String fileType = "";
    String titleLabel = "";

    // Zone plus daylight offset in ms, added before dividing by MILLIS_PER_DAY so that days break
    // at local midnight. Example: at an offset of +3,600,000, an instant at 23:30 UTC falls on the
    // next day number.
    int TIME_ZONE_OFFSET = Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);

    if (eventSrc == okButton) {
      // if user specified report for entire printer
      if (parent.isEpcDataUtility()) {
        // Report-all sets the flag on data set 0 and leaves its stored dates untouched.
        if (reportAllBox.isSelected()) {
          OdvPrinter dataSet = (OdvPrinter) dataSets.elementAt(0);
          dataSet.reportAllRecords = true;
        }
        // Check Date Range
        else {
          // check if user input start date is later than end date
          // also ensure earliest start date check real/user input date is
          // within scope of actual dates
          Date earliestDate = getEarliestDate();
          Date latestDate = getLatestDate();
          // Rejects, by local day, a start after the end, a start before the earliest record, or
          // an end after the latest record; the earliest and latest checks are skipped when those
          // dates are null. On rejection the window stays open and nothing is saved.
          if ((startDate.getTime() + TIME_ZONE_OFFSET) / MILLIS_PER_DAY > (endDate.getTime() + TIME_ZONE_OFFSET) / MILLIS_PER_DAY || (earliestDate != null && (startDate.getTime() + TIME_ZONE_OFFSET) / MILLIS_PER_DAY < (earliestDate.getTime() + TIME_ZONE_OFFSET) / MILLIS_PER_DAY) || (latestDate != null && (endDate.getTime() + TIME_ZONE_OFFSET) / MILLIS_PER_DAY > (latestDate.getTime() + TIME_ZONE_OFFSET) / MILLIS_PER_DAY)) {

            JOptionPane.showMessageDialog(this, bundle.getMessage("invalidDates"), bundle.getTitle("badDates"), JOptionPane.WARNING_MESSAGE);
            return;
          }
          else {
            OdvPrinter dataSet = (OdvPrinter) dataSets.elementAt(0);
            dataSet.reportStartDate = startDate;
            dataSet.reportEndDate = endDate;
            dataSet.reportAllRecords = false;
          }
        }
      }
      // Reached in both modes: copies the controls to the parent, persists them, then closes the
      // window.
      saveSettings();
      dispose();
    }
    // Display the file save dialog if the user clicks the output button.
    else if (eventSrc == browseButton) {
      // The extension and chooser title follow the type index. Each index is checked separately,
      // so an index outside 0 to 2 leaves both empty.
      if (reportTypeBox.getSelectedIndex() == 0) {
        fileType = "csv";
        titleLabel = bundle.getTitle("odvCsvFile");
      }

      if (reportTypeBox.getSelectedIndex() == 1) {
        fileType = "xml";
        titleLabel = bundle.getTitle("odvXmlFile");
      }

      if (reportTypeBox.getSelectedIndex() == 2) {
        fileType = "txt";
        titleLabel = bundle.getTitle("odvTextFile");
      }
      // The chooser opens in reportDir with the current field text preselected.
      FileChooser.setCurrentDir(reportDir);
      FileChooser chooser = new FileChooser(fileType, titleLabel);
      chooser.setSelectedFile(new File(fileNameField.getText()));
      int status = chooser.showSaveDialog(this);

      if (status == JFileChooser.APPROVE_OPTION) {
        // The chosen file is split into name and directory, and reportDir gets a trailing
        // separator so applyToParent can concatenate the two.
        reportFileName = chooser.getSelectedFile().getName(); // also used in
        // applyToParent()
        reportDir = chooser.getSelectedFile().getParent() + File.separatorChar;
        fileNameField.setText(reportFileName);
      }
      return;
    }
    else if (eventSrc == reportTypeBox) {
      // The default name depends on type and mode: odvreport without RFID, epcdu_report in EPC
      // data utility mode, dmreport otherwise. For example, XML in EPC mode gives
      // "epcdu_report.xml". Any name the user typed is replaced.
      String dname = "odvreport.csv";
      if (parent.allowRfid) {
        if (parent.isEpcDataUtility())
          dname = "epcdu_report.csv";
        else
          dname = "dmreport.csv";
      }

      if (reportTypeBox.getSelectedIndex() == 1) {
        dname = "odvreport.xml";
        if (parent.allowRfid) {
          if (parent.isEpcDataUtility())
            dname = "epcdu_report.xml";
          else
            dname = "dmreport.xml";
        }
      }
      if (reportTypeBox.getSelectedIndex() == 2) {
        dname = "odvreport.txt";
        if (parent.allowRfid) {
          if (parent.isEpcDataUtility())
            dname = "epcdu_report.txt";
          else
            dname = "dmreport.txt";
        }
      }

      fileNameField.setText(dname);
      // Resets the report-all box and picker states from data set 0's saved flag.
      updateDateControls();
      modified = true;
    }
    else if (eventSrc == cancelButton) {
      // Cancel closes the window without calling saveSettings.
      dispose();
    }
    else if (eventSrc == reportAllBox) {
      if (reportAllBox.isSelected()) {
        startDatePicker.setEnabled(false);
        endDatePicker.setEnabled(false);
      }
      else {
        startDatePicker.setEnabled(true);
        endDatePicker.setEnabled(true);
      }
      repaint();
    }
    else if (eventSrc == resetDatesButton) {
      // Restores the pickers to data set 0's first and last record dates.
      startDatePicker.setDate(getEarliestDate());
      endDatePicker.setDate(getLatestDate());
      repaint();
    }
    else if ((eventSrc == moveAllRightButton) || (eventSrc == moveAllLeftButton)) {
      // Both lists are emptied and one is refilled with every name, so the target ends in
      // getPropertyNames order rather than its earlier arrangement.
      emptyList(from);

      // We want to keep items sorted in chosen list
      emptyList(to);

      if (eventSrc == moveAllRightButton) {
        fillChoices(chosenList);
      }
      else {
        fillChoices(choicesList);
      }

      modified = true;
      return;
    }
    else if (eventSrc == moveRightButton) {
      // Set up to move items down to the chosen list.
    }
    else if (eventSrc == moveLeftButton) {
      // Set up to move items up to the available list.
      from = chosenList;
      to = choicesList;
    }
    else {
      return;
    }

    // Index of the first selected entry, or -1 when nothing is selected, which turns the move into
    // a no-op.
    int selected = from.getSelectedIndex();

    // Handle moving items around.
    if (selected >= 0) {
      DefaultListModel fromModel = (DefaultListModel) from.getModel();
      DefaultListModel toModel = (DefaultListModel) to.getModel();

      // Several selected entries are inserted as a block at the target's selected index, or
      // appended when the target has no selection, keeping their source order. Example: moving
      // rows 1 and 3 into a target whose row 0 is selected inserts them at 0 and 1.
      if (from.getSelectedIndices().length > 1) {
        int[] selectedIdx = from.getSelectedIndices();
        int insertion = 0;
        if (!to.isSelectionEmpty()) {
          insertion = to.getSelectedIndex();
        }
        else {
          insertion = toModel.size();
        }

        for (int x = 0; x < selectedIdx.length; x++) {
          toModel.add(insertion, fromModel.getElementAt(selectedIdx[x]).toString());
          insertion++;
        }
        // Removal runs from the highest index down, so each removal leaves the lower indices still
        // valid. Removing 1 first would shift the old row 3 to row 2.
        Arrays.sort(selectedIdx);
        for (int x = selectedIdx.length - 1; x >= 0; x--) {
          fromModel.remove(selectedIdx[x]);
        }
      }
      else {
        // A single entry goes before the target's selected row, or to the end when the target has
        // no selection.
        if (to.isSelectionEmpty()) {
          toModel.addElement(from.getSelectedValue().toString());
        }
        else {
          toModel.add(to.getSelectedIndex(), from.getSelectedValue().toString());
        }
        fromModel.remove(selected);
      }

      modified = true;
    }
  }

  /**
   * Type exclusions are checked first, then the pass and fail flags judged by isPassed. With both
   * passed and failed excluded, every record is excluded.
   */
  boolean shouldExclude(Barcode r) {
    if ((parent.reportExcludeBarcodes && r.isBarcode()) || (parent.reportExcludeLabels && r.isLabel()) || (parent.reportExcludeRfidTags && r.isRfid())) {
      return true;
    }
    else if (parent.reportExcludePassed || parent.reportExcludeFailed) {
      if (parent.reportExcludePassed && r.isPassed())
        return true;
      if (parent.reportExcludeFailed && r.isPassed() == false)
        return true;
      return false;
    }
    return false;
  }

  /**
   * Works on list entry names, not records: a name marked "[B" is dropped when barcodes are
   * excluded, and one marked "[R" when RFID tags are excluded. The label, passed and failed flags
   * play no part here.
   */
  boolean isExcludedItem(String fieldName) {
    if ((parent.reportExcludeBarcodes && fieldName.indexOf("[B") >= 0) || (parent.reportExcludeRfidTags && fieldName.indexOf("[R") >= 0)) {
      return true;
    }
    return false;
  }

  /**
   * Builds a new EPCFactory on each call, configured with method xml and the index table file
   * under ProductFrame.ppmHome. An exception from getEPC, a null result, or an EPC of a type not
   * listed below all yield the bundle's decoding-failure text.
   */
  private String decodeRfidTag(String rfidTag) {
    String humanReadableForm = bundle.getText("decodingFailure");
    String decodedUri = "";
    EPC epc = null;

    Properties p = new Properties();
    p.setProperty("method", "xml");
    p.setProperty("filename", ProductFrame.ppmHome + File.separator + "test-index-table.xml");
    EPCFactory epcFactory = new EPCFactory(p);
    try {
      epc = epcFactory.getEPC(rfidTag);
    }
    catch (Exception e) {
      epc = null;
    }

    if (epc == null)
      return humanReadableForm;

    // Each listed EPC type is rendered with toString; other types leave decodedUri empty, which
    // produces no tokens below.
    if (epc instanceof SGTIN) {
      SGTIN e = (SGTIN) epc;
      decodedUri = e.toString();
    }
    else if (epc instanceof SSCC) {
      SSCC e = (SSCC) epc;
      decodedUri = e.toString();
    }
    else if (epc instanceof SGLN) {
      SGLN e = (SGLN) epc;
      decodedUri = e.toString();
    }
    else if (epc instanceof GIAI) {
      GIAI e = (GIAI) epc;
      decodedUri = e.toString();
    }
    else if (epc instanceof GID) {
      GID e = (GID) epc;
      decodedUri = e.toString();
    }
    else if (epc instanceof GRAI) {
      GRAI e = (GRAI) epc;
      decodedUri = e.toString();
    }

    // The human readable form is taken from the fourth and fifth fields of
    // the decoded URI; other URIs leave the decoding failure text.
    StringTokenizer uriField = new StringTokenizer(decodedUri, ":");
    // Needs more than four colon-separated tokens. Example: "a:b:c:d:e:f" gives "d:e", with the
    // fifth token consumed inside the loop; with exactly four tokens the failure text is kept.
    if (uriField.countTokens() > 4) {
      int i = 1;
      while (uriField.hasMoreElements()) {
        String field = uriField.nextToken();
        if (i == 4) // Join fourth and fifth fields
        {
          String decodedTagValue = field + ":";
          humanReadableForm = decodedTagValue + uriField.nextToken();
        }
        i++;
      }
    }

    return humanReadableForm;
  }

  /**
   * For each data set, writes a header, one fixed-column line per kept record and then totals; the
   * file ends with an "End Of Report" line.
   */
  private boolean writeTextReport(Vector fields, Vector dataSets) {
    Object[] field;
    String fieldName = "";
    String fieldValue = "";

    // RFID Tag Binary value passed to decodeRfidTag() to be
    // converted to an URI that can be read more easily by humans.
    String humanReadableForm = "";

    boolean success = true;
    boolean rfidDetected;

    // These counters sit outside the data-set loop, so the totals written after each printer are
    // cumulative over every data set processed so far; seqNum also carries over.
    int totalTagCount = 0;
    int totalFailTagCount = 0;
    int seqNum = 0; // holds current sequence number of scanrecord or tag

    // applyToParent must run first, because it sets reportCompletePath and the exclusion flags
    // that shouldExclude reads.
    applyToParent();

    try {
      reportFile = new File(parent.reportCompletePath);
      reportWriter = new FileWriter(reportFile);

      for (int h = 0; h < dataSets.size(); h++) {
        OdvPrinter dataSet = (OdvPrinter) dataSets.elementAt(h);
        rfidDetected = dataSet.isExtendedRFID();

        writeHeader(reportWriter, dataSet);
        // For the text type this keeps only records whose RfidFieldType is "EPC " and which fall
        // in the date range.
        Vector scanRecordVec = getRecordsInRange(dataSet);

        if (scanRecordVec.size() > 0) {

          for (int i = 0; i < scanRecordVec.size(); i++) {
            Barcode r = (Barcode) scanRecordVec.get(i);
            if (!shouldExclude(r)) {

              // Walks field positions 2 to 11 of the fields vector. Position 9 is also read when j
              // equals 4, so the encoded value and the R/W flag come before the failure column.
              for (int j = 2; j <= LAST_FIELD_INDEX; j++) {

                // before the tag failure field, the encoded tag value and its
                // read/write flag are written
                if (j == TAG_FAILURE_INDEX) {
                  j = TAG_FAILURE_INDEX;
                  field = (Object[]) fields.elementAt(FIELD_END_INDEX);

                  if (r.isTagCompatible((String) field[0], rfidDetected)) {
                    fieldValue = r.getProperty((String) field[0]);
                    // A tag is counted when its RfidSequenceNumber differs from the last counted
                    // one, so consecutive records numbered 5, 5, 6 count as two tags.
                    int tmpSeqNum = ((Integer) r.getProperty("RfidSequenceNumber", true)).intValue();
                    if (seqNum != tmpSeqNum) {
                      totalTagCount++;
                      seqNum = tmpSeqNum;
                    }
                    reportWriter.write(formatColumn(EPC_COLUMN, fieldValue));
                    // Write R/W info (field type) to the report
                    if ("Read".equals(r.getProperty("RfidOpType")))
                      reportWriter.write(formatColumn(READ_WRITE_COLUMN, " (R)")); // Read
                    else if ("Write".equals(r.getProperty("RfidOpType")))
                      reportWriter.write(formatColumn(READ_WRITE_COLUMN, " (W)")); // Write
                  }
                }

                field = (Object[]) fields.elementAt(j);
                if (r.isTagCompatible((String) field[0], rfidDetected)) {
                  fieldValue = r.getProperty((String) field[0]);

                  // For the raw-data field, decodeRfidTag's result is held for the human-readable
                  // column written at the end of the line.
                  if (field[0].equals("RfidRawData")) {
                    // extract human readable form and then set formated column
                    // value
                    if (fieldValue != "") {
                      humanReadableForm = decodeRfidTag(fieldValue);
                    }
                    else
                      humanReadableForm = "Unable to Decode";

                    // debug
                    System.out.println("Human Readable Form = " + humanReadableForm);
                  }
                  // Only these six tags are written as columns; other compatible fields are read
                  // but not written.
                  if (field[0].equals("CaptureDate")) {
                    // first column
                    reportWriter.write(formatColumn(CAPTURE_DATE_COLUMN, fieldValue));
                  }
                  else if (field[0].equals("RfidSequenceNumber")) {
                    reportWriter.write(formatColumn(SEQUENCE_COLUMN, fieldValue));
                  }
                  else if (field[0].equals("RfidTagFailure")) {
                    // Maps the failure flag: "False" becomes Pass and "True" becomes FAIL, which
                    // also adds to the fail count; other values are written as they are.
                    if (fieldValue.equalsIgnoreCase("False"))
                      fieldValue = "Pass";
                    else if (fieldValue.equalsIgnoreCase("True")) {
                      fieldValue = "FAIL";
                      totalFailTagCount++;
                    }
                    reportWriter.write(formatColumn(FAILURE_COLUMN, fieldValue));
                  }
                  else if (field[0].equals("RfidFailedTagCount")) {
                    reportWriter.write(formatColumn(FAILED_COUNT_COLUMN, fieldValue));
                  }
                  else if (field[0].equals("RfidDataLength")) {
                    reportWriter.write(formatColumn(DATA_LENGTH_COLUMN, fieldValue));
                  }
                  else if (field[0].equals("RfidTagType")) {
                    reportWriter.write(formatColumn(TAG_TYPE_COLUMN, fieldValue));
                  }
                }
              }
              // Ends each record line with the human-readable column, 25 characters wide.
              reportWriter.write(formatColumn(HUMAN_READABLE_COLUMN, humanReadableForm) + "\n");
            }
          }
          // Totals follow each data set that had records.
          writeTotals(reportWriter, totalTagCount, totalFailTagCount);
        }

        // No observations where found for this printer in the specified time
        // range.
        else {
          // A data set with no records writes a notice and zero totals and makes the whole report
          // return false, though the file is still written.
          reportWriter.write(bundle.getMessage("noRecordsFound") + "\n");
          writeTotals(reportWriter, 0, 0);
          success = false;
        }
      }
      // Now close the file.
      reportWriter.write("\nEnd Of Report");
      reportWriter.flush();
      reportWriter.close();
    }
    catch (IOException ioe) {
      // An I/O failure is logged to standard output and reported as false.
      System.out.println("Error writing '" + parent.reportCompletePath + "': " + ioe);
      success = false;
    }

    return success;
  }

  /**
   * Collects the records of a data set that pass the report filters and lie
   * within the selected date range.
   * 
   * @param _dataSet
   * @return the matching records
   */
  private Vector getRecordsInRange(OdvPrinter _dataSet) {
    // Applies three filters in order: shouldExclude for every type but XML, the "EPC " field type
    // for text, then the day range unless reportAllRecords is set.
    Vector records = new Vector();
    String fieldType;

    // Overwrites the window's startDate and endDate with this data set's stored range.
    startDate = _dataSet.reportStartDate;
    endDate = _dataSet.reportEndDate;

    int TIME_ZONE_OFFSET = Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);

    try {
      for (int recIdx = 0; recIdx < _dataSet.size(); recIdx++) {
        Barcode scanRecord = _dataSet.getBarcode(recIdx);
        // XML reports keep excluded records here, because writeXmlReport applies shouldExclude
        // itself while grouping.
        if (reportTypeBox.getSelectedIndex() == 1) {
          // no fields are filtered for XML reports
        }
        else if (shouldExclude(scanRecord)) {
          continue;
        }
        fieldType = scanRecord.getProperty("RfidFieldType");

        // text reports only take "EPC" (followed by a space) records
        if ((reportTypeBox.getSelectedIndex() == 2) && (!fieldType.equals("EPC ")))
          continue;
        // The day-number comparison is inclusive at both ends, so a record on the end date at
        // 23:59 local time is still included.
        if (_dataSet.reportAllRecords) { // get all records
          records.add(scanRecord);
        }
        else { // only get records within date range
          Date scanRecordDate = Barcode.getDateFromTimestampString(scanRecord.getTimestamp());
          if ((scanRecordDate.getTime() + TIME_ZONE_OFFSET) / MILLIS_PER_DAY >= (startDate.getTime() + TIME_ZONE_OFFSET) / MILLIS_PER_DAY && (scanRecordDate.getTime() + TIME_ZONE_OFFSET) / MILLIS_PER_DAY <= (endDate.getTime() + TIME_ZONE_OFFSET) / MILLIS_PER_DAY) {
            records.add(scanRecord);
          }
        }
      }
      return records;
    }
    catch (IOException ioe) {
      // An IOException from getBarcode ends the scan and returns the records collected so far.
      return records;
    }
  }

  /**
   * Get earliest existing date from dataset
   * 
   * @returns earliest date
   */
  private Date getEarliestDate() {
    // Takes the first record's timestamp as the earliest, so it depends on records being stored in
    // time order; returns null when record 0 is null or reading it fails.
    OdvPrinter dataSet = (OdvPrinter) dataSets.elementAt(0);
    Date earliestDate = null;

    try {
      Barcode scanRecord = dataSet.getBarcode(0);
      if (scanRecord != null)
        earliestDate = Barcode.getDateFromTimestampString(scanRecord.getTimestamp());
    }
    catch (IOException ioe) {
      System.out.println("Error reading date" + ioe);
    }

    return earliestDate;
  }

  /**
   * Get latest existing date from dataset
   * 
   * @returns latest date
   */
  private Date getLatestDate() {
    // Mirrors getEarliestDate using the last record, returning null when that record is null or
    // reading it fails.
    OdvPrinter dataSet = (OdvPrinter) dataSets.elementAt(0);
    Date lastDate = null;
    try {
      Barcode scanRecord = dataSet.getBarcode(dataSet.size() - 1);
      if (scanRecord != null)
        lastDate = Barcode.getDateFromTimestampString(scanRecord.getTimestamp());
    }
    catch (IOException ioe) {
      System.out.println("Error reading date" + ioe);
    }
    return lastDate;
  }

  /**
   * The yield is the rounded pass share of counted tags: 10 tags with 3 failures gives round(7 /
   * 10 * 100) = 70%. When both counts are zero, all three lines print 0 and no division takes
   * place.
   */
  private void writeTotals(FileWriter rw, int totalTagCount, int totalFailTagCount) {
    try {
      if ((totalTagCount == 0 && totalFailTagCount == 0)) {
        rw.write("\n" + bundle.getText("totalTagCount") + "        => " + 0);
        rw.write("\n" + bundle.getText("totalFailCount") + " => " + 0);
        rw.write("\n" + bundle.getText("percentYield") + "          => " + 0 + "%\n");
      }
      else {
        rw.write("\n" + bundle.getText("totalTagCount") + "        => " + totalTagCount);
        rw.write("\n" + bundle.getText("totalFailCount") + " => " + totalFailTagCount);
        rw.write("\n" + bundle.getText("percentYield") + "          => " + Math.round(((float) (totalTagCount - totalFailTagCount) / (float) totalTagCount) * 100) + "%\n\n");
      }

      rw.write("\n******************************************************************************************************\n");
    }
    catch (IOException ioe) {}
  }

  /**
   * Right-aligns a value within the width of its report column, followed by a
   * space.
   */
  private String formatColumn(int columnIndex, String fieldValue) {
    // Pads with colWidth - length - 1 spaces and adds one trailing space, so a shorter value fills
    // exactly colWidth characters. Example: EPC_COLUMN has a width of 28 - 21 = 7, so "abc"
    // becomes three spaces, "abc" and a space. Values of colWidth characters or longer get no
    // padding and widen the line.
    String tmp = "";
    int colWidth = COLUMN_OFFSETS[columnIndex + 1] - COLUMN_OFFSETS[columnIndex];

    tmp = tmp + spaces(1, colWidth - fieldValue.length());
    return tmp + fieldValue + " ";
  }

  /**
   * Headings are placed with spaces(a, b), which yields b - a spaces when the cursor is at column
   * a. For example, "Printer Name" is 12 wide, so spaces(12, 21) starts "Printer Address" at
   * column 21. A printer name of 21 characters or more gets no padding, and write errors are
   * printed rather than thrown.
   */
  private void writeHeader(FileWriter rw, OdvPrinter _dataSet) {
    try {
      rw.write(SEPARATOR_LINE);
      rw.write("Printer Name" + spaces(LINE_WIDTH, COL_PRINTER_NAME) + "Printer Address" + "\n");
      rw.write(_dataSet.getName() + spaces(_dataSet.getName().length(), COL_PRINTER_NAME) + _dataSet.getIpAddress() + "\n\n");

      // Column headings, padded with spaces to line up with the data columns.

      rw.write(spaces(0, 22) + "Total");
      rw.write(spaces(27, 28) + "Read/");
      rw.write(spaces(33, 35) + "Label");
      rw.write(spaces(40, 42) + "RFID");
      rw.write(spaces(46, 49) + "Failed");
      rw.write(spaces(55, 57) + "Data" + "\n");

      rw.write(spaces(0, 23) + "Tag");
      rw.write(spaces(26, 28) + "Write");
      rw.write(spaces(33, 35) + "Event");
      rw.write(spaces(40, 43) + "Tag");
      rw.write(spaces(46, 51) + "Tag");
      rw.write(spaces(54, 57) + "Byte");
      rw.write(spaces(61, 84) + "Human Readable" + "\n");

      rw.write("    Encoded Date");
      rw.write(spaces(16, 22) + "Count");
      rw.write(spaces(27, 28) + "(R/W)");
      rw.write(spaces(33, 34) + "Number");
      rw.write(spaces(39, 40) + "Encoded");
      rw.write(spaces(47, 49) + "Count");
      rw.write(spaces(54, 55) + "Length");
      rw.write(spaces(61, 65) + "Tag Type");
      rw.write(spaces(74, 83) + "(SKU + Sequence)" + "\n\n");

    }
    catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }

  /**
   * Returns end - start spaces, or "" when end <= start.
   */
  private String spaces(int start, int end) {
    String s = "";
    for (int i = start; i < end; i++) {
      s += " ";
    }
    return s;
  }

  /**
   * Writes a header of formal field names, then one row per kept record with a cell for every
   * chosen field. A field that does not apply to the record leaves an empty cell, so the columns
   * stay aligned. Rows from all data sets follow one another with no separation between printers.
   */
  private boolean writeCsvReport(Vector all, Vector dataSets) {
    int numFields = all.size();
    Object[] fields;
    String fieldValue;
    boolean rfidDetected;

    boolean success = true;

    applyToParent();
    try {
      reportFile = new File(parent.reportCompletePath);
      reportWriter = new FileWriter(reportFile);

      // Write the field names to the file.
      for (int x = 0; x < numFields; x++) {
        if (x != 0) {
          reportWriter.write(",");
        }

        // Write the description out.
        fields = (Object[]) all.elementAt(x);
        reportWriter.write((String) fields[1]);
      }
      reportWriter.write("\n");

      for (int h = 0; h < dataSets.size(); h++) {
        OdvPrinter dataSet = (OdvPrinter) dataSets.elementAt(h);
        rfidDetected = dataSet.isExtendedRFID();

        // Write the observation date, SKU, and all of the available
        // performance data.
        Vector observations = getRecordsInRange(dataSet);

        if (observations != null) {
          for (int j = 0; j < observations.size(); j++) {
            Barcode record = (Barcode) observations.get(j);
            if (shouldExclude(record)) {
              continue;
            }
            for (int x = 0; x < numFields; x++) {
              if (x != 0) {
                reportWriter.write(",");
              }
              fields = (Object[]) all.elementAt(x);

              // Write the field out if it applies to the record.
              if (record.isTagCompatible((String) fields[0], rfidDetected)) {
                fieldValue = record.getProperty((String) fields[0]);
                reportWriter.write(fieldValue);
              }
            }
            reportWriter.write("\n");
          }
        }

        // No observations where found for this printer in the specified time
        // range.
        else {
          success = false;
        }
      }

      // Now close the file.
      reportWriter.flush();
      reportWriter.close();
    }
    catch (IOException ioe) {
      System.out.println("Error writing '" + parent.reportCompletePath + "': " + ioe);
      success = false;
    }

    return success;
  }

  /**
   * The document has a DalvivikDataValidation root with Version and SaveDate attributes and one
   * Data child that holds the elements of every data set.
   */
  private boolean writeXmlReport(Vector all, Vector dataSets) {
    String version = "1.0";
    boolean success = true;

    applyToParent();

    // add RootElement
    Element rootElement = new Element("DalvivikDataValidation");

    // create Document (includes rootElement)
    Document doc = new Document(rootElement);

    // Add file annotation
    rootElement.setAttribute("Version", version);
    String dateString = Barcode.getTimestampStringFromDate(new java.util.Date());
    rootElement.setAttribute("SaveDate", dateString);

    // Add RootElement children
    Element dataElement = new Element("Data");
    rootElement.addContent(dataElement);

    for (int h = 0; h < dataSets.size(); h++) {
      OdvPrinter dataSet = (OdvPrinter) dataSets.elementAt(h);
      printerName = dataSet.getName();
      printerAddress = dataSet.getIpAddress();
      boolean rfidDetected = dataSet.isExtendedRFID();

      // Non-label records collect here until the next label record arrives, then become that
      // Label's children; the list is created per data set, so grouping never spans printers.
      Vector rfidRecords = new Vector();

      // Write the observation date, SKU, and all of the available
      // performance data.
      Vector observations = getRecordsInRange(dataSet);

      if (observations != null) {
        for (int j = 0; j < observations.size(); j++) {
          Element labelElement = null;
          Barcode record = (Barcode) observations.get(j);
          // A label record closes the current group when labels are not excluded. The Label
          // element is added if it received children, even when the label itself is excluded; its
          // own attributes are added only when it is not excluded, because addRecordAttributes
          // checks shouldExclude again.
          if (!parent.reportExcludeLabels && record.isLabel()) {
            labelElement = new Element("Label");

            // Add all the rfid elements to the label element
            if (rfidRecords.size() > 0) {
              addRecordElements(labelElement, rfidRecords, all, rfidDetected);
            }

            // If rfid elements exist or should exclude is false, add element
            // and attributes
            if (labelElement.getChildren().size() > 0 || !shouldExclude(record)) {
              dataElement.addContent(labelElement);
              addRecordAttributes(labelElement, record, all, rfidDetected);
            }

            // Empty the rfid list vector for the new item
            rfidRecords.clear();
          }
          else if (!shouldExclude(record)) // is rfid tag and is not excluded.
          {
            // Only non-excluded, non-label records are grouped; when labels are excluded, label
            // records reach this branch and shouldExclude drops them.
            rfidRecords.add(record);
          }
        }

        // If there are orphan rfid elements, then add them to the data element
        if (rfidRecords.size() > 0)
          addRecordElements(dataElement, rfidRecords, all, rfidDetected);
      }
      // No observations where found for this printer in the specified time
      // range.
      else {
        success = false;
      }

      // The file is reopened and rewritten after each data set from the whole document built so
      // far, so after the last pass it holds every data set. Write errors go to standard error and
      // do not change the return value.
      try {
        reportFile = new File(parent.reportCompletePath);
        reportWriter = new FileWriter(reportFile);

        // JDOM outputter with a two-space indent, new lines enabled and UTF-8 encoding.
        XMLOutputter out = new XMLOutputter("  ", true, "UTF-8");
        out.output(doc, reportWriter);
        reportWriter.close();
      }
      catch (java.io.IOException e) {
        System.err.println("IO Exception writing document:" + e);
      }
    }
    return success;
  }

  /**
   * Here parent is the target element and hides the frame field of the same name. RFID records
   * become RFID elements and all others Barcode elements, each with one attribute per chosen tag
   * that applies to the record; excluded records add nothing.
   */
  void addRecordElements(Element parent, Vector rfidRecords, Vector all, boolean rfidDetected) {
    int numFields = all.size();
    for (int n = 0; n < rfidRecords.size(); n++) {
      Barcode rec = (Barcode) rfidRecords.elementAt(n);
      Element tagElement;

      if (rec.isRfid())
        tagElement = new Element("RFID");
      else
        tagElement = new Element("Barcode");

      if (!shouldExclude(rec)) {
        for (int x = 0; x < numFields; x++) {
          String attributeValue;
          Object[] fields = (Object[]) all.elementAt(x);
          String attributeName = (String) fields[0];

          // Write the field out if it applies to the record.
          if (rec.isTagCompatible(attributeName, rfidDetected)) {
            attributeValue = rec.getProperty(attributeName);
            tagElement.setAttribute(attributeName, attributeValue);
          }
        }
        parent.addContent(tagElement);
      }
    }
  }

  /**
   * Fills attributes on an element the caller has already created, skipping null values.
   */
  void addRecordAttributes(Element tag, Barcode record, Vector all, boolean rfidDetected) {
    if (!shouldExclude(record)) {
      int numFields = all.size();

      for (int x = 0; x < numFields; x++) {
        Object[] fields = (Object[]) all.elementAt(x);

        // Write the field out if it applies to the record.
        if (record.isTagCompatible((String) fields[0], rfidDetected)) {
          String attributeName = (String) fields[0];
          String attributeValue = record.getProperty((String) fields[0]);

          if (attributeValue != null) {
            tag.setAttribute(attributeName, attributeValue);
          }
        }
      }
    }
  }

  /**
   * Replaces the data sets, clearing the previous ones.
   * 
   * @param _dataSet
   */
  public void setDataSets(Vector _dataSet) {
    // Empties the old Vector in place before replacing the reference, so any other holder of that
    // Vector sees it empty.
    if (dataSets.size() > 0) {
      dataSets.removeAllElements();
    }
    dataSets = _dataSet;
  }
}
