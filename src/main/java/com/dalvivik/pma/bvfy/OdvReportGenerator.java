/*
 * Shows a Swing frame where the user picks which barcode and RFID properties go into a report,
 * sets exclusion filters, the report type, the output file and, in EPC data utility mode, a date
 * range. The constructor only stores the parent and printer vector, so init must run next: it
 * builds the panels with myLayout and then fills them from the parent's saved settings with load.
 * On OK or window close, updateParent copies the dialog state into the parent's report fields and
 * the parent saves them. createReport turns the chosen properties into tag and name pairs and
 * writes a CSV, XML or fixed-column text file. Each writer takes its records from
 * getSelectedRecords, which applies the parent's filter flags and the printer's date range. The
 * frame keeps shared state in fileName and fileDir, previousFileName, startDate and endDate, and
 * genFile and writer, and several methods rewrite these as a side effect.
 */
package com.dalvivik.pma.bvfy;

import com.dalvivik.pma.layout.DialogManager;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.DateButton;
import com.dalvivik.pma.util.FileHandler;
import com.dalvivik.pma.util.ResourceHandler;

import java.awt.Component;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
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
 * The OdvReportGenerator generates an OdvPrinter report.
 */
public class OdvReportGenerator
   extends JFrame
   implements ActionListener, Observer, PropertyChangeListener {

    /**
     * The frame whose report fields hold the saved settings. load reads them, updateParent writes
     * them, and both isFilteredOut methods test its exclusion flags rather than the checkboxes.
     */
    OdvPrintersFrame             parent;
    /**
     * Several of the field initializers below call resources.getLabel. Java runs instance
     * initializers in textual order, so this field has to stay above them or they would see null.
     */
    private ResourceHandler      resources = new ResourceHandler('e',
                                              "com.dalvivik.pma.resources.BarcodeVfy");
    /**
     * Move buttons for the two lists; actionPerformed handles all four through the listener that
     * addButton registers.
     */
    private JButton              jbtnPick = new JButton("->");
    private JButton              jbtnPickAll = new JButton(">>");
    
    private JButton              jbtnUnpick = new JButton("<-");
    private JButton              jbtnUnpickAll = new JButton("<<");
    private JButton              jbtnOk = new JButton(resources.getLabel("ok"));
    private JButton              jbtnCancel = new JButton(resources.getLabel("cancel"));
    private JLabel               jlblStatus = new JLabel("");
    
    /**
     * Starts with every non-null name from Barcode.getPropertyNames(false); initializeChosen then
     * removes the ones already chosen.
     */
    private JList                jlChoices = new JList(new DefaultListModel());
    
    /**
     * The order of this model is the column order of the CSV and the attribute order in the XML,
     * because createReport walks it from index 0.
     */
    private JList                jlChosen = new JList(new DefaultListModel());
    
    /**
     * The exclusion checkboxes affect filtering only after updateParent copies them into the
     * parent's flags, because isFilteredOut reads those flags and not the boxes.
     */
    JCheckBox                    jcExcludeBarcodes = new JCheckBox(
        resources.getLabel("excludebarcodes"));
    JCheckBox                    jcExcludeRfidTags = new JCheckBox(
        resources.getLabel("excludeRfidTags"));
    JCheckBox                    jcExcludeLabels = new JCheckBox(
        resources.getLabel("excludelabels"));
    JCheckBox                    jcExcludePassed = new JCheckBox(
        resources.getLabel("excludepassed"));
    JCheckBox                    jcExcludeFailed = new JCheckBox(
        resources.getLabel("excludefailed"));
    
    private JTextField           jtOutFile = new JTextField();
    private JLabel               jlOutFile = new JLabel(resources
                                              .getLabel("reportCompletePath"));
    private JButton              jbtnOutFileBrowse = new JButton(resources.getLabel("browse"));
    
    /**
     * When this is selected and the report is CSV, updateParent passes the name through
     * appendDateCSV so that it carries a time stamp.
     */
    private JCheckBox            jcAppendDate = new JCheckBox("Append Date");
    
    /**
     * myLayout adds CSV at index 0 and XML at index 1. Several methods also test index 2, for
     * which they use .txt names.
     */
    JComboBox                    jcbReportType = new JComboBox();
    private JLabel               jlReportType = new JLabel(resources
                                              .getLabel("reportType"));
    
    // variables for epcDataUtility
    private DateButton           jbtnStartDate = new DateButton();
    /**
     * Both date buttons notify propertyChange, which copies their dates into startDate and
     * endDate.
     */
    private DateButton           jbtnEndDate = new DateButton();
    private JLabel               jlStartDate = new JLabel(resources
                                              .getLabel("reportStartDate"));
    private JLabel               jlEndDate = new JLabel(resources
                                              .getLabel("reportEndDate"));
    /**
     * These are working dates for validation in actionPerformed. getSelectedRecords overwrites
     * both with the printer's stored dates each time it runs.
     */
    private Date                 startDate = null;
    private Date                 endDate = null;
    private JCheckBox            jcReportAll = new JCheckBox(resources
                                              .getLabel("reportAll"));
    private JButton              jbOrigDates = new JButton(resources
                                              .getLabel("resetDates"));
    private JLabel               jlOrigDates = new JLabel(resources
                                              .getLabel("origDates"));
    
    /**
     * A Vector of OdvPrinter. load, loadReportType, getFirstDate, getLastDate and the OK branch
     * read only element 0, so in those paths it must hold at least one printer.
     */
    Vector                       odvPtrs;
    
    //NOTE: only valid if only one printer in list
    String currentPrinterName;
    /**
     * Filled for each printer inside createXmlReport's loop, so after a report it holds the last
     * printer's name and address.
     */
    String currentPrinterIpAddress;
    
    
    /**
     * Set true after list moves and report type changes.
     */
    boolean                      settingsChanged = false;
    /**
     * Holds the bare file name without its directory. updateParent reloads it from jtOutFile and
     * adds an extension or a date stamp.
     */
    public String                fileName = ""; 
    /**
     * Snapshots taken in updateParent before fileName and fileDir change. The auto-report branch
     * of createCsvReport names its file from them.
     */
    public String                previousFileName = ""; 
    public String                previousFileDir = "";   
    /**
     * The number of entries of Barcode.getPropertyNames(true) used by the text report. It is also
     * the exclusive upper bound of createTextReport's column loop, which starts at 2.
     */
    private static final int REPORT_PARMS_LENGTH = 12;
    /**
     * Dividing a local-adjusted time in milliseconds by this gives a whole day number. Two times
     * on the same local day therefore compare equal, whatever their hour.
     */
    private static final int MSEC_IN_DAY = 86400000; // day is 86,400,000 msec

    // the default location to store the report is user.dir which is always the
    // current working directory
    public String                fileDir = System.getProperty("user.dir", "");
    /**
     * The file being written. close() dereferences it, so close must only run after a report has
     * set it.
     */
    public File                  genFile = null;
    
    private FileWriter           writer = null;
    // Values used in building the report
    private static final int     COL_ENCODED_DATE = 0;
    private static final int     COL_TOTAL_TAG = 21;
    private static final int     COL_OP_TYPE = 28;
    private static final int     COL_LABEL_EVENT = 32;
    private static final int     COL_RFID_TAG = 39;
    private static final int     COL_FAILED_TAG = 46;
    private static final int     COL_DATA_BYTE = 54;
    private static final int     COL_TAG_TYPE = 60;
    private static final int     COL_HUMAN_READABLE = 77;
    /**
     * This closing boundary gives the last column a width. The raw data column is 102 - 77 = 25
     * characters.
     */
    private static final int     COL_LAST = 102;
    /**
     * Positions 0 to 8 are the column indexes passed to rightString. Position 9 serves only as the
     * end bound of column 8.
     */
    private static final int[] reportColumns = 
    {COL_ENCODED_DATE, COL_TOTAL_TAG, COL_OP_TYPE, COL_LABEL_EVENT, COL_RFID_TAG,
      COL_FAILED_TAG, COL_DATA_BYTE, COL_TAG_TYPE, COL_HUMAN_READABLE, COL_LAST};
    
    // order of properties in the array
    private static final int     INDEX_ENCODED_DATE = 0;
    private static final int     INDEX_TOTAL_TAG = 1;
    private static final int     INDEX_OP_TYPE = 2;
    private static final int     INDEX_LABEL_EVENT = 3;
    private static final int     INDEX_RFID_TAG = 4;
    private static final int     INDEX_FAILED_TAG = 5;
    private static final int     INDEX_DATA_BYTE = 6;
    private static final int     INDEX_TAG_TYPE = 7;
    private static final int     INDEX_HUMAN_READABLE = 8;

    /**
     * When createTextReport's loop reaches position 4 and has written the total-count column, it
     * sets the loop index to this value and continues from there.
     */
    private static final int     RfidSequenceNumberIndex = 4;
    private static final int     RfidTotalTagCountIndex = 7;
    private static final int     epcduTotalTagCountIndex = 9; // used by epcDataUtility
    private static final int     RfidOpTypeIndex = 11;
    /**
     * Written at the top of every printer header and at the end of every footer. The newlines on
     * both sides keep it on its own line.
     */
    private static final String  ROW_OF_ASTERISKS = "\n******************************************************************************************************\n";

    /**
    * The constructor creates the Report Generator Frame.
    *
    */
    public OdvReportGenerator(OdvPrintersFrame parent, Vector odvPtrs) {
        // No components are built here; init(boolean) must be called before the frame is used or
        // createReport reads its lists.
        this.parent = parent;
        this.odvPtrs = odvPtrs;
        // Copies the last saved directory and name so that load can show the name in jtOutFile.
        fileDir = parent.reportFileDir;
        fileName = parent.reportFileName;
    }

    /**
     * Builds the dialog and loads the settings; the dialog is shown only when requested.
     * 
     * @param showDialog
     */
    public void init(boolean showDialog) {
        // Any exception from building or loading is printed and swallowed, which can leave the
        // frame partly built. An example is an empty odvPtrs in EPC mode.
        try {
            // The layout must come first. load sets values on the components and relies on the
            // combo box's listener, which is registered here.
            myLayout();
            load();
            // With false, the components are built and loaded but get no title or window listener
            // and are never shown. createReport can still read their state.
            if (showDialog) { // only for button command
                // set title according whether lite or regular model
                if (parent.allowRfid) {
                    if (parent.isEpcDataUtility()) {
                        setTitle(resources.getTitle("epcdUtilReportParms"));
                    } else {
                        setTitle(resources.getTitle("dvEPCReportGenerator"));
                    }
                } else {
                    setTitle(resources.getTitle("reportGenerator"));
                }
                // Multiple selection makes the multi-item branch of actionPerformed reachable.
                // That branch moves several entries at once.
                jlChoices.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                jlChosen.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                addWindowListener(new OdvReportGenerator_this_windowAdapter(this));
                // Sizes and positions this frame relative to the parent before pack() sets its
                // final size.
                DialogManager.setApplicationGeometry(parent, this);
                pack();
                setVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // init

    /**
     * Closing the window through its frame control saves the settings, while the Cancel button
     * only disposes.
     */
    void this_windowClosing(WindowEvent e) {
        save();
        this.dispose();
    }

    /**
     * getChooserPane This function puts in a scrolled panel to hold the name of the choice.
     */
    private JPanel getChooserPane(JList jl, String name) {
        // Fixes each list's scroller at 200 by 200 pixels so that both lists stay the same size in
        // the horizontal box.
        JScrollPane scroller = new JScrollPane(jl);
        scroller.setPreferredSize(new Dimension(200, 200));
        scroller.setMinimumSize(new Dimension(200, 200));
        scroller.setAlignmentX(Component.LEFT_ALIGNMENT);
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
        pane.add(new JLabel(name));
        pane.add(Box.createRigidArea(new Dimension(0, 10)));
        pane.add(scroller);
        pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return pane;
    }

    /**
     * Setting the minimum, preferred and maximum sizes to 100 by 35 stops BoxLayout from
     * stretching the button. Every button added through here also sends its events to
     * actionPerformed.
     */
    private void addButton(JPanel pane, JButton button) {
        Dimension buttonSize = new Dimension(100, 35);
        button.setPreferredSize(buttonSize);
        button.setMinimumSize(buttonSize);
        button.setMaximumSize(buttonSize);
        pane.add(button);
        button.addActionListener(this);
    }

    /**
     * Stacks the single-move buttons above the move-all buttons, with a 5-pixel gap between the
     * two pairs.
     */
    private JPanel getCenterPane() {
        JPanel pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));
        addButton(pane, jbtnPick);
        addButton(pane, jbtnUnpick);
        pane.add(Box.createRigidArea(new Dimension(0, 5)));
        addButton(pane, jbtnPickAll);
        addButton(pane, jbtnUnpickAll);
        return pane;
    }

    /**
     * myLayout builds the gui interface for the report generator.
     */
    private void myLayout() throws Exception {
        // -------------------------------------------------------
        // Panel 1: Selection of report items to include
        // -------------------------------------------------------
        JPanel choicePane = new JPanel();
        // The lists sit side by side with the move buttons between them, so the visual order is
        // Choices, buttons, Chosen.
        choicePane.setLayout(new BoxLayout(choicePane, BoxLayout.X_AXIS));
        choicePane.add(getChooserPane(jlChoices, "Choices"));
        choicePane.add(getCenterPane());
        choicePane.add(getChooserPane(jlChosen, "Chosen"));

        // -------------------------------------------------------
        // Panel 2: Exclude Bar Codes checkboxes
        // -------------------------------------------------------
        JPanel excludePane = new JPanel();
        excludePane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        excludePane.setLayout(new BoxLayout(excludePane, BoxLayout.X_AXIS));
        excludePane.add(jcExcludeBarcodes);
        
        // The RFID checkbox appears only when RFID is allowed. updateParent still copies its state
        // into the parent either way.
        if (parent.allowRfid) {
            excludePane.add(jcExcludeRfidTags);
        }
        excludePane.add(jcExcludeLabels);
        excludePane.add(jcExcludePassed);
        excludePane.add(jcExcludeFailed);
        excludePane.add(jcAppendDate);

        // -------------------------------------------------------
        // Panel 3: Report Type
        // -------------------------------------------------------
        JPanel typePane = new JPanel();
        typePane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        typePane.setLayout(new BoxLayout(typePane, BoxLayout.X_AXIS));
        // CSV Report
        jcbReportType.addItem(resources.getLabel("csvreport"));
        // XML Report
        jcbReportType.addItem(resources.getLabel("xmlreport"));
        // This listener is registered after the items are added, so the selection made by the
        // first addItem does not reach actionPerformed.
        jcbReportType.addActionListener(this);
        // add to panel
        typePane.add(jlReportType);
        typePane.add(Box.createRigidArea(new Dimension(5, 0)));
        typePane.add(jcbReportType);

        // -------------------------------------------------------
        // Panel 4: Output File
        // -------------------------------------------------------
        JPanel filePane = new JPanel();
        filePane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        filePane.setLayout(new BoxLayout(filePane, BoxLayout.X_AXIS));
        // add to panel
        filePane.add(jlOutFile);
        filePane.add(Box.createRigidArea(new Dimension(5, 0)));
        filePane.add(jtOutFile);
        filePane.add(Box.createRigidArea(new Dimension(5, 0)));
        // Registered through addButton, so a click goes to the browse branch of actionPerformed.
        addButton(filePane, jbtnOutFileBrowse);

        // -------------------------------------------------------
        // Panel 5: EPC Data Utility calendars -- Start and End Date
        // -------------------------------------------------------
        JPanel calendarPane = new JPanel();
        calendarPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        calendarPane.setLayout(new BoxLayout(calendarPane, BoxLayout.X_AXIS));
        JPanel calendarLabelPane = new JPanel();
        calendarLabelPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        calendarLabelPane.setLayout(new BoxLayout(calendarLabelPane, BoxLayout.Y_AXIS));
        calendarLabelPane.add(jlStartDate);
        calendarLabelPane.add(Box.createRigidArea(new Dimension(0, 5)));
        calendarLabelPane.add(jlEndDate);
        calendarLabelPane.add(Box.createRigidArea(new Dimension(0, 5)));
        calendarLabelPane.add(jcReportAll);
        // Toggling report-all enables or disables both date buttons in actionPerformed.
        jcReportAll.addActionListener(this);
        JPanel calendarBtnPane = new JPanel();
        calendarBtnPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        calendarBtnPane.setLayout(new BoxLayout(calendarBtnPane, BoxLayout.Y_AXIS));
        calendarBtnPane.add(jbtnStartDate);
        calendarBtnPane.add(Box.createRigidArea(new Dimension(0, 5)));
        calendarBtnPane.add(jbtnEndDate);
        // These listeners receive every bound property change of the date buttons, not only date
        // changes.
        jbtnStartDate.addPropertyChangeListener(this);
        jbtnEndDate.addPropertyChangeListener(this);
        calendarPane.add(calendarLabelPane);
        calendarPane.add(Box.createHorizontalGlue());
        calendarPane.add(calendarBtnPane);

        // -------------------------------------------------------
        // Panel 6: Inventory Utility Reset dates
        // -------------------------------------------------------
        JPanel resetPane = new JPanel();
        resetPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        resetPane.setLayout(new BoxLayout(resetPane, BoxLayout.X_AXIS));
        resetPane.add(jbOrigDates);
        resetPane.add(Box.createRigidArea(new Dimension(5, 0)));
        resetPane.add(jlOrigDates);
        resetPane.add(Box.createHorizontalGlue());
        jbOrigDates.addActionListener(this);

        // -------------------------------------------------------
        // Panel 7: Bottom action buttons
        // -------------------------------------------------------
        JPanel actionPane = new JPanel();
        actionPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        actionPane.setLayout(new BoxLayout(actionPane, BoxLayout.X_AXIS));
        actionPane.add(Box.createHorizontalGlue());
        addButton(actionPane, jbtnOk);
        actionPane.add(Box.createRigidArea(new Dimension(5, 0)));
        addButton(actionPane, jbtnCancel);

        // -------------------------------------------------------
        // Frame to hold all the panels
        // -------------------------------------------------------
        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.add(choicePane);
        contentPane.add(excludePane);
        contentPane.add(typePane);
        contentPane.add(filePane);
        // The date panels are added only in EPC data utility mode. In other modes the date
        // controls exist but stay hidden.
        if (parent.isEpcDataUtility()) {
            contentPane.add(calendarPane);
            contentPane.add(resetPane);
        }
        contentPane.add(actionPane);

    } // myLayout

    // Listen to the DateButton control
    public void propertyChange(PropertyChangeEvent e) {
        // The cast assumes only the two DateButtons are registered. Any source other than the
        // start button is treated as the end button, and each event simply re-reads getDate().
        DateButton db = (DateButton) e.getSource();
        if (db == jbtnStartDate) {
            startDate = db.getDate();
        } else {
            endDate = db.getDate();
        }
    } // propertyChange

    private void clearList(JList jList) {
        // The model must be a DefaultListModel, which both lists are given when they are
        // constructed.
        DefaultListModel model = (DefaultListModel) jList.getModel();
        model.clear();
    }

    /**
     * initializeChoices This method initializes the choices in the chooser.
     */
    private void initializeChoices(JList jList) {
        // Null entries in the property array are skipped, not treated as the end of the list.
        // addAnnotatedText, by contrast, stops at the first null.
        DefaultListModel model = (DefaultListModel) jList.getModel();
        String[] propertyNames = Barcode.getPropertyNames(false); // get full
        // names
        for (int i = 0; i < propertyNames.length; i++) {
            String str = propertyNames[i];
            if (str != null) {
                model.addElement(str);
            }
        }
    }

    /**
     * removeChoice Removes a parameter from the chooser.
     */
    private void removeChoice(JList jList, String choice) {
        // Entries are compared after removeAnnotatedText strips them. The choice argument is
        // therefore expected to be a plain name, such as one from parent.reportProperties.
        DefaultListModel model = (DefaultListModel) jList.getModel();
        for (int i = 0; i < model.size(); i++) {
            if ((String) model.elementAt(i) != null &&
                removeAnnotatedText((String) model.elementAt(i)).equals(choice)) {
                model.removeElementAt(i);
            }
        }
    }

    /**
     * initializeChosen initializes the chosen parameters.
     */
    private void initializeChosen() {
        // parent.reportProperties holds plain names, as produced by getChoices. With RFID allowed,
        // each name is expanded back to its full form so that it matches the entries in the
        // choices list.
        for (int i = 0; i < parent.reportProperties.size(); i++) {
            String choice = (String) parent.reportProperties.elementAt(i);
            // with RFID allowed, show the annotated property name
            if (parent.allowRfid) {
                ((DefaultListModel) jlChosen.getModel()).addElement(addAnnotatedText(choice));
            } else {
                ((DefaultListModel) jlChosen.getModel()).addElement(choice);
            }

            // Removing the matching entry keeps a property from appearing in both lists at once.
            removeChoice(jlChoices, choice);
        }
    }

    /**
     * clearChoices removes all the choices.
     */
    void clearChoices(JList jList) {
        ((DefaultListModel) jList.getModel()).removeAllElements();
    }

    /**
     * Returns the live JList, so callers see later changes and can modify its model.
     */
    public JList getChosenParameters() {
        return jlChosen;
    }

    /**
     * getChoices Get the list of choices.
     */
    private Vector getChoices(JList jList) {
        // Each entry is reduced to its plain name. When ProductFrame reports product type 2,
        // entries containing the RFID marker "[R" are dropped altogether.
        Vector choices = new Vector();
        DefaultListModel model = (DefaultListModel) jList.getModel();
        for (int i = 0; i < model.size(); i++) {

            if (ProductFrame.getProductType() != 2) {
                choices.addElement(removeAnnotatedText((String) model.elementAt(i)));
            } else if (ProductFrame.getProductType() == 2) {
                if (((String) model.elementAt(i)).indexOf("[R") == -1) {
                    choices.addElement(removeAnnotatedText((String) model.elementAt(i)));
                }
            }
        }
        return choices;
    } // getChoices

    /**
     * Requires genFile to be non-null. The writer is flushed and closed only if the file exists,
     * and IOException is ignored. Both fields are then cleared.
     */
    public void close() {
        if (genFile.exists()) {
            try {
                writer.flush();
                writer.close();
            } catch (IOException e) {
            }
        }
        writer = null;
        genFile = null;
    }

    public void dispose() {
        super.dispose();
    }

    /**
     * Observer callback: only String arguments are used, and they become the status label text.
     * addStatusUpdater and removeStatusUpdater register and remove this frame as an observer.
     */
    public void update(Observable o, Object arg) {
        if (arg instanceof String) {
            updateStatus((String) arg);
        }
    } // update

    public void updateStatus(String message) {
        jlblStatus.setText(message);
    } // updateStatus

    private void addStatusUpdater(Observable o) {
        o.addObserver(this);
    }

    private void removeStatusUpdater(Observable o) {
        o.deleteObserver(this);
    }

    /**
     * load Loads the dialog settings from the parent.
     */
    void load() {
        // setSelectedIndex fires an action event on the combo box, and its handler resets
        // jtOutFile to a default name. The saved name is therefore applied after this line, and an
        // empty saved name leaves the default in place.
        jcbReportType.setSelectedIndex(parent.reportTypeIndex);
        if (fileName != null && fileName.length() > 0) {
            jtOutFile.setText(fileName);
        }
        // EPC data utility mode forces RFID-only settings on the checkboxes. They reach the
        // parent's flags only when updateParent runs.
        if (parent.isEpcDataUtility()) {
            // epcDataUtility reports only RFID tags
            jcExcludeBarcodes.setSelected(true);
            jcExcludeRfidTags.setSelected(false);
            jcExcludeLabels.setSelected(false);
            jcExcludePassed.setSelected(false);
            jcExcludeFailed.setSelected(false);
            // Dates come from the first printer only. A missing stored date falls back to the
            // first or last record's date, and then to the current time.
            OdvPrinter printer = (OdvPrinter) odvPtrs.elementAt(0);
            if (printer.reportStartDate == null) {
                startDate = getFirstDate();
                if (startDate == null) {
                    startDate = new Date();
                }
            } else {
                startDate = printer.reportStartDate;
            }
            jbtnStartDate.setDate(startDate);
            if (printer.reportEndDate == null) {
                endDate = getLastDate();
                if (endDate == null) {
                    endDate = new Date();
                }
            } else {
                endDate = printer.reportEndDate;
            }
            jbtnEndDate.setDate(endDate);
            loadReportType();
        } else {
            // Outside EPC mode, every checkbox is restored from the parent's saved flags.
            jcExcludeBarcodes.setSelected(parent.reportExcludeBarcodes);
            jcExcludeRfidTags.setSelected(parent.reportExcludeRfidTags);
            jcExcludeLabels.setSelected(parent.reportExcludeLabels);
            jcExcludePassed.setSelected(parent.reportExcludePassed);
            jcExcludeFailed.setSelected(parent.reportExcludeFailed);
            jcAppendDate.setSelected(parent.reportAppendDate);
        }
        // jlChoices is filled without being cleared first, so this expects the empty list that
        // myLayout leaves. The chosen list is cleared and rebuilt from parent.reportProperties,
        // which prunes the choices to match.
        initializeChoices(jlChoices);
        clearChoices(jlChosen);
        initializeChosen();
    } // load

    /**
     * loadReportType Sets the date controls according to the report-all setting.
     */
    private void loadReportType() {
        // In EPC mode, the first printer's reportAllRecords flag sets the checkbox and disables
        // the date buttons when every record is reported. In other modes the checkbox is only
        // ticked, and it stays hidden.
        OdvPrinter printer = (OdvPrinter) odvPtrs.elementAt(0);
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
        } else {
            jcReportAll.setSelected(true);
        }
    } // loadReportType

    /**
     * Pushes the dialog state to the parent and asks it to persist. An IOException from
     * parent.save is ignored.
     */
    void save() {
        updateParent();
        try {
            parent.save();
        } catch (IOException e) {
        }
    }

    /**
     * updateParent Copies the dialog settings into the parent.
     */
    void updateParent() {
        // The old name and directory are kept before fileName is reloaded. The auto-report path of
        // createCsvReport uses them.
        previousFileName = fileName;
        previousFileDir = fileDir;
        parent.reportPrevFileName = fileName;
        parent.reportPrevFilePath = fileDir;
        // From here on appendDateCSV reads this new value, so the order matters.
        fileName = jtOutFile.getText();
        // add the extension of the selected report type if none is given
        if (fileName.indexOf(".csv") == -1 && fileName.indexOf(".xml") == -1
            && fileName.indexOf(".txt") == -1) {
            if (jcbReportType.getSelectedIndex() == 0) {
                if (jcAppendDate.isSelected()) {
                    fileName = appendDateCSV();
                } else {
                    fileName = fileName + ".csv";
                }
            } else if (jcbReportType.getSelectedIndex() == 1) {
                fileName = fileName + ".xml";
            } else {
                fileName = fileName + ".txt";
            }
        } else if (fileName.indexOf(".csv") > 0 && jcAppendDate.isSelected()) {
            fileName = appendDateCSV();
        }
        // The directory and name are joined without adding a separator, so fileDir must already
        // end with one.
        parent.reportCompletePath = fileDir + fileName;
        parent.reportFileDir = fileDir;
        parent.reportFileName = fileName;
        parent.reportTypeIndex = jcbReportType.getSelectedIndex();
        parent.reportExcludeBarcodes = jcExcludeBarcodes.isSelected();
        parent.reportExcludeRfidTags = jcExcludeRfidTags.isSelected();
        parent.reportExcludeLabels = jcExcludeLabels.isSelected();
        parent.reportExcludePassed = jcExcludePassed.isSelected();
        parent.reportExcludeFailed = jcExcludeFailed.isSelected();
        parent.reportAppendDate = jcAppendDate.isSelected();
        // Stores plain names in chosen order. The next load rebuilds the chosen list from them.
        parent.reportProperties = getChoices(jlChosen);
    } // updateParent

    // Replaces any date already appended to the csv file name with a new one.
    String appendDateCSV() {
        // Works on the fileName field, not a parameter, so callers must set fileName first.
        String fileNameString = fileName;
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        Date date = new Date();
        String dateName = "_" + dateFormat.format(date);
        int csvIndex;
        // Everything from the first ".csv" onward is dropped before the name is stamped again.
        if ((csvIndex = fileNameString.indexOf(".csv")) > 0) {
            fileNameString = fileNameString.substring(0, csvIndex);
        }
        // strip a previously appended date
        int underScoreIndex;
        // When the text after the last underscore is eight digits, a dash and six digits, that old
        // stamp is cut off. Re-stamping "run1_" plus such a stamp therefore yields "run1_" plus a
        // new one, not two stamps in a row.
        if ((underScoreIndex = fileNameString.lastIndexOf("_")) > 0) {
            String tempName = fileNameString.substring(underScoreIndex + 1, fileNameString.length());
            if (tempName.matches("\\d{4}\\d{2}\\d{2}-\\d{2}\\d{2}\\d{2}")) {
                fileNameString = fileNameString.substring(0, underScoreIndex);
            }
        }
        String tempFileName = fileNameString;
        // While the auto report runs, the stamp comes from the parent's target time.
        // getTargetTime() must give at least three dash-separated parts. The string form of
        // targetTime must have a second space-separated token that holds hours, minutes and
        // seconds before a dot.
        if (OdvPrintersFrame.isAutoReportRunning) {
            // use the auto report target time instead of the current time
            String[] arrStr = parent.getTargetTime().split("-");
            String timeStamp = arrStr[0] + arrStr[1] + arrStr[2];
            String[] timeStr = parent.targetTime.toString().split(" ")[1].split("\\.");
            String[] time = timeStr[0].split(":");
            String mTime = time[0] + time[1] + time[2];
            if (arrStr != null) {
                fileNameString = fileNameString + "_" + timeStamp + "-" + mTime + ".csv";
            } else {
                fileNameString = fileNameString + dateName + ".csv";
            }
            // On a clash in fileDir, the name becomes base, then the date part, then _1, _2 and so
            // on with .csv. The time part is left out, and counting continues until a free name is
            // found.
            int counter = 1;
            File tempFile = new File(fileDir + fileNameString);
            while (tempFile.exists()) {
                fileNameString = tempFileName + "_" + timeStamp + "_" + String.valueOf(counter) + ".csv";
                tempFile = new File(fileDir + fileNameString);
                counter++;
            }
        } else {
            // Outside the auto report, the current local time gives the stamp.
            fileNameString = fileNameString + dateName + ".csv";
        }
        return fileNameString;
    } // appendDateCSV

    /**
     * addAnnotatedText Returns the full property name containing the choice.
     */
    private String addAnnotatedText(String choice) {
        // Returns the first full property name that contains the choice as a substring, or "" if
        // none does. The scan stops at the first null entry.
        String annotated = "";
        String[] propertyNames = Barcode.getPropertyNames(false);
        for (int i = 0; i < propertyNames.length; i++) {
            String str = propertyNames[i];
            if (str == null) {
                break;
            }
            if (str.indexOf(choice) >= 0) {
                annotated = str;
                break;
            }
        }
        return annotated;
    }

    /**
     * removeAnnotatedText Strips the barcode or RFID prefix from a property name.
     */
    private String removeAnnotatedText(String str) {
        // The "[B" check comes first. A name containing "[B" loses its first 10 characters and one
        // containing "[R" loses its first 7, wherever the marker appears.
        if (str.indexOf("[B") >= 0) {
            str = str.substring(10);
        } else if (str.indexOf("[R") >= 0) {
            str = str.substring(7);
        }
        return str;
    }

    /**
     * createReport Collects the report parameters and writes the report of the selected type.
     */
    public void createReport(boolean textReport) {
        // Each parameter is a two-element array: the tag from Barcode.formalNameToTag, then the
        // display name. Tags select property values, and names become CSV headers.
        Vector parameters = new Vector();
        // createTextReport reads this vector by fixed position: 2 to 11, plus 9. The text path
        // therefore depends on none of the first twelve names being null or filtered out.
        if (textReport) {
            // a text report uses the fixed set of report parameters
            String[] selParms = Barcode.getPropertyNames(true);
            for (int i = 0; i < REPORT_PARMS_LENGTH; i++) {
                String str = selParms[i];
                if (str == null) {
                    break;
                }
                if (!isFilteredOut(str)) {
                    str = removeAnnotatedText(str);
                    Object[] record = new Object[2];
                    record[0] = Barcode.formalNameToTag(str);
                    record[1] = str;
                    parameters.add(record);
                }
            }
        } else {
            DefaultListModel model = (DefaultListModel) jlChosen.getModel();
            // The CSV and XML columns follow the chosen list's order. isFilteredOut drops names
            // carrying a barcode or RFID marker when that type is excluded.
            for (int chosenIndex = 0; chosenIndex < model.getSize(); chosenIndex++) {
                String str = (String) model.getElementAt(chosenIndex);
                if (!isFilteredOut(str)) {
                    str = removeAnnotatedText(str);
                    Object[] record = new Object[2];
                    record[0] = Barcode.formalNameToTag(str);
                    record[1] = str;
                    parameters.add(record);
                }
            }
        }
        // Any combo index other than 0 takes the XML path here; the text report is reached only
        // through the textReport argument.
        if (!textReport) {
            if (jcbReportType.getSelectedIndex() == 0) {
                createCsvReport(parameters, odvPtrs);
            } else {
                createXmlReport(parameters, odvPtrs);
            }
        } else {
            createTextReport(parameters, odvPtrs);
        }
    } // createReport

    //
    // The action performed is the following:
    //
    // - User presses OK:
    // parent settings are updated
    ///
    public void actionPerformed(ActionEvent e) {
         
        // by default items move from choices to chosen
        JList srcList = jlChoices;
        JList destList = jlChosen;
        Object source = e.getSource();
        String ext = "";
        String filetype = "";
        // The zone offset plus the current daylight-saving offset, in milliseconds. Adding it
        // before dividing by MSEC_IN_DAY gives local day numbers; in a zone at UTC+2, 7,200,000 ms
        // are added, so 23:30 UTC counts as the next local day.
        int TZ_OFFSET = Calendar.getInstance().get(Calendar.ZONE_OFFSET)
                        + Calendar.getInstance().get(Calendar.DST_OFFSET);

        if (source == jbtnOk) {
            // An empty name, or one that is only ".csv", is rejected before anything is saved.
            if ((jtOutFile.getText().equals("")) || (jtOutFile.getText().equals(".csv"))) {
                JOptionPane.showMessageDialog(null, "File Name is Blank", "Error",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
            // exit epcDataUtility if invalid dates
            if (parent.isEpcDataUtility()) {
                if (jcReportAll.isSelected()) {
                    ((OdvPrinter) odvPtrs.elementAt(0)).reportAllRecords = true;
                } else if (((startDate.getTime() + TZ_OFFSET) / MSEC_IN_DAY 
                    > (endDate.getTime() + TZ_OFFSET) / MSEC_IN_DAY)
                    || (getFirstDate() != null && (startDate.getTime() + TZ_OFFSET) / MSEC_IN_DAY 
                        < (getFirstDate().getTime() + TZ_OFFSET) / MSEC_IN_DAY)
                    || (getLastDate() != null && (endDate.getTime() + TZ_OFFSET) / MSEC_IN_DAY 
                        > (getLastDate().getTime() + TZ_OFFSET) / MSEC_IN_DAY)) {
                    JOptionPane.showMessageDialog(this, resources.getMessage("invalidDates"),
                        resources.getTitle("badDates"), JOptionPane.WARNING_MESSAGE);
                    return;
                } else {
                    ((OdvPrinter) odvPtrs.elementAt(0)).reportStartDate = startDate;
                    ((OdvPrinter) odvPtrs.elementAt(0)).reportEndDate = endDate;
                    ((OdvPrinter) odvPtrs.elementAt(0)).reportAllRecords = false;
                }
            }
            // OK only stores the settings and closes; it does not generate the report.
            save();
            dispose();
        } else {
            if (source == jbtnOutFileBrowse) {
                // The extension and description handed to the file chooser follow the report type
                // index.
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
                // display file dialog with proper initial directory
                FileHandler.setCurrentDirectory(fileDir);
                FileHandler filer = new FileHandler(ext, filetype);
                filer.setFileName(jtOutFile.getText());
                if (filer.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    fileName = filer.getSelectedFile().getName();
                    // The chosen directory gets a trailing separator because fileDir is later
                    // joined to names by plain concatenation.
                    fileDir = filer.getSelectedFile().getParent() + File.separatorChar;
                    jtOutFile.setText(fileName);
                }
                // Returns early so the list-move code at the end of this method is skipped.
                return; // no message to parent
            } else {
                // A type change replaces the name in jtOutFile with a default for the mode. With
                // RFID allowed outside EPC mode, CSV reuses parent.reportFileName, so a custom
                // name typed earlier is lost.
                if (source == jcbReportType) {
                    String filename;
                    // Resets filename to default extension depending on type
                    if (parent.allowRfid) {
                        if (parent.isEpcDataUtility()) {
                            filename = "epcdu_report.csv";
                        } else {
                            filename = parent.reportFileName;
                        }
                    } else {
                        filename = "odvreport.csv";
                    }
                    // Resets filename to default extension depending on type
                    if (jcbReportType.getSelectedIndex() == 1) {
                        if (parent.allowRfid) {
                            if (parent.isEpcDataUtility()) {
                                filename = "epcdu_report.xml";
                            } else {
                                filename = "dmreport.xml";
                            }
                        } else {
                            filename = "odvreport.xml";
                        }
                    }
                    if (jcbReportType.getSelectedIndex() == 2) {
                        if (parent.allowRfid) {
                            if (parent.isEpcDataUtility()) {
                                filename = "epcdu_report.txt";
                            } else {
                                filename = "dmreport.txt";
                            }
                        } else {
                            filename = "odvreport.txt";
                        }
                    }
                    jtOutFile.setText(filename);
                    loadReportType();
                    settingsChanged = true;
                } else if (source == jbtnCancel) {
                    this.dispose();
                } else if (source == jcReportAll) {
                    if (jcReportAll.isSelected()) {
                        jbtnStartDate.setEnabled(false);
                        jbtnEndDate.setEnabled(false);
                    } else {
                        jbtnStartDate.setEnabled(true);
                        jbtnEndDate.setEnabled(true);
                    }
                    this.repaint();
                } else if (source == jbOrigDates) {
                    // startDate and endDate follow only if the DateButtons fire property changes
                    // for setDate.
                    jbtnStartDate.setDate(getFirstDate());
                    jbtnEndDate.setDate(getLastDate());
                    this.repaint();
                } else { // handle list boxes, buttons
                    // srcList and destList still point to their defaults here, so both lists are
                    // emptied. One of them is then refilled with every property name in the
                    // standard order.
                    if ((source == jbtnPickAll) || (source == jbtnUnpickAll)) {
                        clearList(srcList);
                        clearList(destList);
                        if (source == jbtnPickAll) {
                            initializeChoices(jlChosen);
                        } else {
                            initializeChoices(jlChoices);
                        }
                        settingsChanged = true;
                        return;
                    } else if (source == jbtnPick) {
                        // from choices to chosen
                    } else if (source == jbtnUnpick) {
                        // from chosen to choices
                        srcList = jlChosen;
                        destList = jlChoices;
                    } else {
                        return;
                    }
                }
            }
        }
        // Nothing moves unless the source list has a selection.
        int index = srcList.getSelectedIndex();
        if (index >= 0) {
            DefaultListModel srcListModel = (DefaultListModel) srcList.getModel();
            DefaultListModel destListModel = (DefaultListModel) destList.getModel();
            // The items are inserted at the destination's selected index, or at its end, in
            // selection order. The source indices are then removed from highest to lowest so that
            // no removal shifts one still pending; for example, with 1 and 3 selected, 3 goes
            // first.
            if (srcList.getSelectedIndices().length > 1) {
                int selectedIx[] = srcList.getSelectedIndices();
                int destIndex = 0;
                if (!destList.isSelectionEmpty()) {
                    destIndex = destList.getSelectedIndex();
                } else {
                    destIndex = destListModel.size();
                }

                for (int i = 0; i < selectedIx.length; i++) {
                    destListModel.add(destIndex, srcListModel.getElementAt(selectedIx[i]).toString());
                    destIndex++;
                }
                Arrays.sort(selectedIx);
                for (int i = selectedIx.length - 1; i >= 0; i--) {
                    srcListModel.remove(selectedIx[i]);
                }
            } else {
                // A single item is appended, or placed before the destination's selected entry.
                if (destList.isSelectionEmpty())
                    destListModel.addElement(srcList.getSelectedValue().toString());
                else {
                    int destIndex = destList.getSelectedIndex();
                    destListModel.add(destIndex, srcList.getSelectedValue().toString());
                }
                srcListModel.remove(index);
            }
            settingsChanged = true;
        }
    } // actionPerformed

    /**
     * The type exclusions are checked first. Pass and fail exclusions then apply on their own:
     * with only excludePassed set, a passed record is dropped and a failed one kept, and with both
     * set every remaining record is dropped.
     */
    boolean isFilteredOut(Barcode barcode) {
        if (parent.reportExcludeBarcodes && barcode.isBarcode()
            || parent.reportExcludeLabels && barcode.isLabel()
            || parent.reportExcludeRfidTags && barcode.isRfid()) {
            return true;
        }
        if (parent.reportExcludePassed | parent.reportExcludeFailed) {
            if (parent.reportExcludePassed && barcode.isPassed()
                || parent.reportExcludeFailed && !barcode.isPassed())
                return true;
            else
                return false;
        }
        return false;
    }
    
    /**
     * Applies only the barcode and RFID markers in a property name. The label, pass and fail flags
     * concern records, not names.
     */
    boolean isFilteredOut(String name) {
        if (parent.reportExcludeBarcodes && name.indexOf("[B") >= 0
            || parent.reportExcludeRfidTags && name.indexOf("[R") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * updateParent reloads fileName from jtOutFile, so a value set here lasts only until then.
     */
    void setFileName(String name) {
        fileName = name;
    }

    private boolean createTextReport(Vector parameters, Vector printers) {
        String str = "";
        String hrStr = "";
        String rawDataStr = "";
        boolean success = true;
        boolean rfidRecordsFound = false;
        int tagCount; // track the tag count for the report
        int numFail;
        // These flags are changed on the parent itself, so they stay in force for later
        // isFilteredOut calls and for whatever the parent saves next.
        parent.reportExcludeBarcodes = true; // must be set to true, barcodes don't include Rfid tags
        parent.reportExcludeRfidTags = false; // must be set to false to include Rfid tags in report
        parent.reportExcludeLabels = false;
        try {
            // FileWriter truncates any existing file at reportCompletePath.
            genFile = new File(parent.reportCompletePath);
            writer = new FileWriter(genFile);

            // Collect the selected records from printers if the printer properties
            // are included in the report
            for (int i = 0; i < printers.size(); i++) {
                // The counts restart for each printer, and so does the footer that reports them.
                tagCount = 0;
                numFail = 0;
                OdvPrinter printer = (OdvPrinter) printers.elementAt(i);
                boolean supportsGen2Tags = printer.isExtendedRFID();
                writeHeader(writer, printer);
                Vector validDateRecords = getSelectedRecords(printer);
                if (validDateRecords.size() > 0) {
                    rfidRecordsFound = false;
                    for (int j = 0; j < validDateRecords.size(); j++) {
                        Barcode barcode = (Barcode) validDateRecords.get(j);
                        // Label records only raise tagCount. Each RFID record becomes one text
                        // row, and the footer's yield is (labels - failures) / labels.
                        if (barcode.isLabel()) {
                            // Barcode is a label
                            tagCount++;
                        } else {
                            // RFID tag record, print its information to the report
                            for (int index = 2; index < REPORT_PARMS_LENGTH; index++) {
                                rfidRecordsFound = true;
                                if (index == 4) {
                                    // Total Tag Count
                                    Object[] record = (Object[]) parameters.elementAt(9);
                                    if (barcode.isTagCompatible((String) record[0],
                                        supportsGen2Tags)) {
                                        str = barcode.getProperty((String) record[0]);
                                        writer.write(rightString(1, str));
                                        // Index 11 of rfidProperties holds the Write/Read
                                        // property; its value decides whether (R) or (W) is
                                        // added to the report.
                                        if (barcode.rfidProperties[11] == "Read") {
                                            writer.write(rightString(2, " (R)"));
                                        } else if (barcode.rfidProperties[11] == "Write") {
                                            writer.write(rightString(2, " (W)"));
                                        }
                                    }
                                    index = RfidSequenceNumberIndex;
                                }
                                Object[] record = (Object[]) parameters.elementAt(index);
                                if (barcode.isTagCompatible((String) record[0], supportsGen2Tags)) {
                                    str = barcode.getProperty((String) record[0]);
                                    // The raw data is held back and written last, in column 8,
                                    // after every other field of the row.
                                    if (record[0].equals("RfidRawData")) {
                                        rawDataStr = str;
                                    }
                                    if (record[0].equals("CaptureDate")) {
                                        // Encoded Date
                                        writer.write(rightString(0, str));
                                    } else if (record[0].equals("RfidSequenceNumber")) {
                                        // Sequence Number
                                        writer.write(rightString(3, str));
                                    } else if (record[0].equals("RfidTagFailure")) {
                                        // Pass/Fail Status
                                        if (str.equalsIgnoreCase("False")) {
                                            str = "Pass";
                                        } else if (str.equalsIgnoreCase("True")) {
                                            str = "FAIL";
                                            numFail++;
                                        }
                                        writer.write(rightString(4, str));
                                    } else if (record[0].equals("RfidFailedTagCount")) {
                                        // Failed Tag Count
                                        writer.write(rightString(5, str));
                                    } else if (record[0].equals("RfidDataLength")) {
                                        // Data Byte
                                        writer.write(rightString(6, str));
                                    } else if (record[0].equals("RfidTagType")) {
                                        // Tag Type
                                        writer.write(rightString(7, str));
                                    }
                                }
                            }
                            // Column 8 ends at COL_LAST, and the newline closes the row.
                            writer.write(rightString(8, rawDataStr) + "\n");
                        }
                    }
                    // If RFID records are found, write footer with totals
                    if (rfidRecordsFound) {
                        writeFooter(writer, tagCount, numFail);
                    } else {
                        writer.write(resources.getMessage("noRecordsFound") + "\n");
                        writeFooter(writer, 0, 0);
                        success = false;
                    }
                } else {
                    // No records found in funtion getSelectedRecords()
                    writer.write(resources.getMessage("noRecordsFound") + "\n");
                    writeFooter(writer, 0, 0);
                    success = false;
                }
            }
            writer.write("\nEnd Of Report");
            writer.flush();
            writer.close();
        } catch (IOException ioe) {
            // This will help us know what is going wrong
            String msg = "Error writing '" + parent.reportCompletePath + "': " + ioe;
            OdvPrintersFrame.writeError(msg, 0);
            System.out.println(msg); // real errors go to file, error to console!
        }

        return success;
    } // createTextReport

    /**
     * getSelectedRecords This takes the records of the printer that pass the filters and places them in a vector.
     */
    private Vector getSelectedRecords(OdvPrinter printer) {
        Vector validRecords = new Vector();
        // Overwrites the dialog's working dates with the printer's stored ones, which the
        // day-range test below requires.
        startDate = printer.reportStartDate;
        endDate = printer.reportEndDate;
        int printerSize = 0;

        // During automatic report generation, the record count comes from prevSize() instead of
        // size().
        if (OdvPrintersFrame.isAutoReportGenerating) {
            printerSize = printer.prevSize();
        } else {
            printerSize = printer.size();
        }
        int TZ_OFFSET = Calendar.getInstance().get(Calendar.ZONE_OFFSET)
                        + Calendar.getInstance().get(Calendar.DST_OFFSET);

        try {
            for (int j = 0; j < printerSize; j++) {
                Barcode barcode = printer.getBarcode(j);
                // The XML path does not filter here; createXmlReport, addXmlBarcodes and
                // addXmlLabelAttributes call isFilteredOut themselves.
                if (jcbReportType.getSelectedIndex() == 1) {
                    ; // NOTE: Allow all tags & barcodes if doing an XML report
                } else {
                    if (isFilteredOut(barcode)) {
                        continue;
                    }
                }
                String str = barcode.getProperty("RfidFieldType");
                // Don't add barcodes to a text report
                if (jcbReportType.getSelectedIndex() == 2 && str.equals("EPC ")!= true) {
                    continue;
                }
                // special processing for epcdUtil
                if (printer.reportAllRecords) {
                    validRecords.add(barcode);
                } else {
                    Date date = (Date) barcode.properties[2];
                    if (((date.getTime() + TZ_OFFSET) / MSEC_IN_DAY >= (startDate.getTime() + TZ_OFFSET) / MSEC_IN_DAY)
                        && ((date.getTime() + TZ_OFFSET) / MSEC_IN_DAY <= (endDate.getTime() + TZ_OFFSET)
                            / MSEC_IN_DAY))
                        validRecords.add(barcode);
                }
            }
            return validRecords;
        } catch (IOException e) {
            return validRecords;
        }
    } // getSelectedRecords

    /**
     * Reads properties[2] of the first printer's first stored record. It returns null when that
     * record is null or reading fails.
     */
    private Date getFirstDate() {
        OdvPrinter printer = (OdvPrinter) odvPtrs.elementAt(0);
        Date date = null;
        try {
            Barcode barcode = printer.getBarcode(0);
            if (barcode != null) {
                date = (Date) barcode.properties[2];
            }
        } catch (IOException ioe) {
            String msg = "Error reading date " + ioe;
            OdvPrintersFrame.writeError(msg, 0);
            System.out.println(msg);
        }

        return date;
    }

    /**
     * Reads properties[2] of the first printer's last stored record, at position size() - 1. It
     * returns null when that record is null or reading fails.
     */
    private Date getLastDate() {
        OdvPrinter printer = (OdvPrinter) odvPtrs.elementAt(0);
        Date date = null;
        try {
            Barcode barcode = printer.getBarcode(printer.size() - 1);
            if (barcode != null) {
                date = (Date) barcode.properties[2];
            }
        } catch (IOException ioe) {
            String msg = "Error reading date " + ioe;
            OdvPrintersFrame.writeError(msg, 0);
            System.out.println(msg);
        }

        return date;
    }

    private void writeFooter(FileWriter writer, int tagCount, int numFail) {
        try {
            // With no labels and no failures, every line shows 0. Otherwise the yield is rounded:
            // 8 labels and 1 failure give 7 / 8 × 100 = 87.5, printed as 88%. Zero labels with
            // failures prints 0%.
            if (tagCount == 0 && numFail == 0) {
                writer.write("\n" + resources.getLabel("totalTagCount") + "        => " + 0);
                writer.write("\n" + resources.getLabel("totalFailCount") + " => " + 0);
                writer.write("\n" + resources.getLabel("percentYield") + "          => " + 0 + "%\n");
            } else {
                writer.write("\n" + resources.getLabel("totalTagCount") + "        => " + tagCount);
                writer.write("\n" + resources.getLabel("totalFailCount") + " => " + numFail);
                writer.write("\n" + resources.getLabel("percentYield") +
                             "          => " +
                             (tagCount == 0 ? 0 : Math.round((float) (tagCount - numFail) / tagCount * 100)) + "%" + "\n\n");
            }
            // An IOException during the footer is ignored.
            writer.write(OdvReportGenerator.ROW_OF_ASTERISKS);
        } catch (IOException e) {
            ;
        }
    }

    /**
     * rightString - Places the paramStr at the ending character location of the column
     * @param startingColIndex The index of the column defined in reportColumns[index] where the function should write.
     * @param paramStr  The string that is going to be included in the report.
     */
    private String rightString(int startingColIndex, String paramStr) {
        String newStr = "";
        // Valid column indexes are 0 to 8, because index + 1 must exist in reportColumns.
        int width = reportColumns[startingColIndex + 1] - reportColumns[startingColIndex];

        // put spaces before the text
        newStr = newStr + AddSpaces(1, width - paramStr.length());
        // Add the text
        newStr = newStr + paramStr + " ";
        return newStr;
    } // End rightString private method

    /**
     * Creates the header for the text oputput file to be created.
     */
    private void writeHeader(FileWriter writer, OdvPrinter printer) {
        String printerName = "";
        try {
            writer.write(ROW_OF_ASTERISKS);
            // Each AddSpaces(a, b) call gives b - a spaces, so its arguments read as the current
            // column and the target column for the next heading.
            writer.write("Printer Name" + AddSpaces(12, 21) + "Printer Address" + "\n");

            // Names are cut to 20 characters and padded out to column 21. An 8-character name gets
            // 13 spaces before the address.
            if (printer.getName().length() > 20) {
                printerName = printer.getName().substring(0, 20);
            } else {
                printerName = printer.getName();
            }
            writer.write(printerName + AddSpaces(printerName.length(), 21) + 
                         printer.getIpAddress() + "\n\n");
            writer.write(AddSpaces(0, 22) + "Total");
            writer.write(AddSpaces(27, 28) + "Read/");
            writer.write(AddSpaces(33, 35) + "Label");
            writer.write(AddSpaces(40, 42) + "RFID");
            writer.write(AddSpaces(46, 49) + "Failed");
            writer.write(AddSpaces(55, 57) + "Data" + "\n");
            writer.write(AddSpaces(0, 23) + "Tag");
            writer.write(AddSpaces(26, 28) + "Write");
            writer.write(AddSpaces(33, 35) + "Event");
            writer.write(AddSpaces(40, 43) + "Tag");
            writer.write(AddSpaces(46, 51) + "Tag");
            writer.write(AddSpaces(54, 57) + "Byte" + "\n");
            writer.write("    Encoded Date");
            writer.write(AddSpaces(16, 22) + "Count");
            writer.write(AddSpaces(27, 28) + "(R/W)");
            writer.write(AddSpaces(33, 34) + "Number");
            writer.write(AddSpaces(39, 40) + "Encoded");
            writer.write(AddSpaces(47, 49) + "Count");
            writer.write(AddSpaces(54, 55) + "Length");
            writer.write(AddSpaces(61, 65) + "Tag Type");
            writer.write(AddSpaces(74, 83) + "Raw Data" + "\n\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    } // End writeHeader private method

    /**
     * Creates adds spaces in between two provided columns
     */
    private String AddSpaces(int startingCol, int endingCol) {
        // Returns endingCol - startingCol spaces, or an empty string when the end is not past the
        // start.
        String spaces = "";
        for (int i = startingCol; i < endingCol; i++) {
            spaces = spaces + " ";
        }
        return spaces;
    }

    boolean verifyFileNameDate(String fileName) {
        boolean isSameDate = false;

        // Get the date format and current date
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();

        String strDate = dateFormat.format(date);
        // Takes the text after the last underscore of the name without its extension, or the whole
        // base name when there is no underscore. The result matches if it starts with today's
        // yyyyMMdd.
        String fileDate = stripFileName(true, fileName);

        if (fileDate.startsWith(strDate)) {
            isSameDate = true;
        }
        return isSameDate;
    }

    /** sequenceName - creates a sequentially numbered from previous file */

    String sequenceName() {
        // The base is the part before the first underscore of the previous name. base.csv,
        // base_1.csv, base_2.csv and so on are tried in reportPrevFilePath until one does not
        // exist.
        String strip = stripFileName(false, previousFileName);
        String modFileString = strip + ".csv";
        int counter = 1;
        File file = new File(parent.reportPrevFilePath + modFileString);

        while (file.exists()) {
            modFileString = strip + "_" + counter + ".csv";
            file = new File(parent.reportPrevFilePath + modFileString);
            counter++;
        } // while
        return modFileString;
    } // sequenceName

    // This method takes the original file and appends the date to it.
    String modifyDateAppend() {
        int counter = 1;
        // Get the date format and current date
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
        Date date = new Date();

        // Get filename and modify it
        String strip = stripFileName(false, previousFileName);
        String modifiedFileString = strip + "_" + dateFormat.format(date) + ".csv";
        File file = new File(parent.reportPrevFilePath + modifiedFileString);

        // Check if file already exists
        while (file.exists()) {
            modifiedFileString = strip + "_" + dateFormat.format(date) + "_" + counter + ".csv";
            file = new File(parent.reportPrevFilePath + modifiedFileString);
            counter++;
        } // while

        return modifiedFileString;
    } // end modifyDateAppend

    String stripFileName(boolean retDate, String name) {
        String strippedName = name;
        String[] arr;
        int index;

        // The name is cut at the first dot, when that dot is not the first character.
        if ((index = strippedName.indexOf(".")) > 0) {
            strippedName = strippedName.substring(0, index);
        }

        // Splits on underscores. retDate picks the last piece and otherwise the first:
        // "run1_a_b.csv" gives "b" or "run1".
        if (name.indexOf("_") > 0) {
            arr = strippedName.split("_");
            if (arr != null) {
                if (retDate) {
                    strippedName = arr[arr.length - 1];
                } else {
                    strippedName = arr[0];
                }
            } // if
        }

        return strippedName;
    } // end stripFileName
             
    //         call this routine to actually write the report to the target file
    private boolean createCsvReport(Vector parameters, Vector printers) {
        int params = parameters.size();
        boolean success = true;
        boolean[] isConvert = new boolean[params];
        String str;
        Object[] record;
        // Runs first so that reportCompletePath, the parent's filter flags and previousFileName
        // reflect the dialog before any of them are read.
        updateParent();
        try {
            // Checks if the AutoReporter is running in conjunction with if
            // it's creating
            // or defaulting to the base report
            if (OdvPrintersFrame.isAutoReportRunning && OdvPrintersFrame.isAutoReportGenerating) {
                if (jcAppendDate.isSelected()) {
                    // Verify the date has changed before appending a new date
                    if (!verifyFileNameDate(previousFileName)) {
                        previousFileName = modifyDateAppend();
                    }
                    parent.reportPrevFileName = previousFileName;
                } else {
                    previousFileName = sequenceName();
                    parent.reportPrevFileName = previousFileName;
                }
                // Creates the file and writes to it
                genFile = new File(previousFileDir + previousFileName);
            } else {
                // Creates the file and writes to it
                genFile = new File(parent.reportCompletePath);
            }
            writer = new FileWriter(genFile);
            // Prepare the report file heading
            int index;
            // The header row lists the display names separated by commas. The same pass records
            // which columns need the divide-by-ten conversion.
            for (index = 0; index < params; index++) {
                if (index != 0) {
                    writer.write(",");
                }
                record = (Object[]) parameters.elementAt(index);
                isConvert[index] = isNeedConvert((String) record[1]);
                writer.write((String) record[1]);
            }
            writer.write("\n");

            // Collect the selected records from printers
            for (int i = 0; i < printers.size(); i++) {
                OdvPrinter printer = (OdvPrinter) printers.elementAt(i);
                boolean supportsGen2Tags = printer.isExtendedRFID();
                Vector validDateRecords = getSelectedRecords(printer);
                if (validDateRecords != null) {
                    for (int j = 0; j < validDateRecords.size(); j++) {
                        Barcode barcode = (Barcode) validDateRecords.get(j);
                        if (isFilteredOut(barcode)) {
                            continue;
                        }
                        // An incompatible tag leaves an empty cell, but its comma is still
                        // written, so every row keeps as many columns as the header.
                        for (index = 0; index < params; index++) {
                            if (index != 0) {
                                writer.write(",");
                            }
                            record = (Object[]) parameters.elementAt(index);
                            if (barcode.isTagCompatible((String) record[0], supportsGen2Tags)) {
                                str = barcode.getProperty((String) record[0]);
                                // Converted columns are divided by ten: "125" becomes "12.5". A
                                // value that fails to parse is logged and written unchanged.
                                if (isConvert[index]) {
                                    try {
                                        float tmpF = Float.valueOf(str).floatValue();
                                        String convertStr = String.valueOf(tmpF / 10);
                                        str = convertStr;
                                    } catch (Exception ioe) {
                                        System.out.println("csvReport conversion error: " + str);
                                    }
                                }
                                writer.write(str);
                            }
                        }
                        writer.write("\n");
                    }
                } else {
                    // No records found in funtion getSelectedRecords() statement
                    success = false;
                }
            }
            writer.flush();
            writer.close();
        } catch (IOException ioe) {
            // This will help us know what is going wrong
            String msg = "Error writing '" + parent.reportCompletePath + "': " + ioe;
            OdvPrintersFrame.writeError(msg, 0);
            System.out.println(msg); // real errors should go to file, error to console!
        }
        return success;
    } // createCsvReport

    private boolean isNeedConvert(String param) {
        // The match is on substrings of the display name. Each call also prints its result to the
        // console.
        if (param.contains("X Dimen") || param.contains("Overall Symbol Grade")
            || param.contains("Ratio Avg")|| param.contains("Aperture (in mils)")) {
            System.out.println("true: "+param);
            return true;
        }
        System.out.println("false: "+param);
        return false;
    }

     /**
     * createXmlReport This should write out the specified XML as configured by the OdvPrinter dialog.
     */
     private boolean createXmlReport(Vector parameters, Vector printers) {
        String version = "1.0";
        Barcode barcode = null;
        boolean supportsGen2Tags;
        boolean success = true;

        updateParent();
        // create the root element node
        Element root = new Element("DalvivikDataValidation");
        Document doc = new Document(root);
        root.setAttribute("Version", version);
        root.setAttribute("SaveDate", Barcode.getTimestampStringFromDate(new Date()));
        // create data element node
        Element dataNode = new Element("Data");
        root.addContent(dataNode);

        // add each product as a child of the data
        for (int i = 0; i < printers.size(); i++) {
            OdvPrinter printer = (OdvPrinter) printers.elementAt(i);
            currentPrinterName = printer.getName();
            currentPrinterIpAddress = printer.getIpAddress();
            supportsGen2Tags = printer.isExtendedRFID();

            Vector labelBarcodes = new Vector();

            // Collect the selected records from printers
            Vector validDateRecords = getSelectedRecords(printer);
            if (validDateRecords != null) {
                // Scan through for the labels
                for (int j = 0; j < validDateRecords.size(); j++) {
                    barcode = (Barcode) validDateRecords.get(j);
                    // Non-label records pile up until a label arrives. They then become children
                    // of that label's node, so each label groups the records read before it.
                    if (!parent.reportExcludeLabels && barcode.isLabel()) {
                        // Create the label and put into tree. Any barcodes will
                        // be children of the label node
                        Element labelNode = new Element("Label");
                        if (labelBarcodes.size() > 0) {
                            // Add all barcodes read prior to this label
                            addXmlBarcodes(labelNode, labelBarcodes, parameters, supportsGen2Tags);
                        }
                        // The label node is kept if it has children or the label itself passes the
                        // filter. A filtered label still gets no attributes, because
                        // addXmlLabelAttributes returns early.
                        if (labelNode.getChildren().size() > 0 || ! isFilteredOut(barcode)) {
                            dataNode.addContent(labelNode);
                            addXmlLabelAttributes(labelNode, barcode, parameters,
                                                  supportsGen2Tags);
                        }
                        labelBarcodes.clear();
                    } else if (isFilteredOut(barcode)) {
                        continue;
                    } else {
                        labelBarcodes.add(barcode);
                    }
                }

                // Records after the last label have no label, so they go directly under Data.
                if (labelBarcodes.size() > 0) {
                    // this handles incomplete data, only barcodes
                    addXmlBarcodes(dataNode, labelBarcodes, parameters, supportsGen2Tags);
                }
            } else {
                success = false;
            }

            // The file is written inside the printer loop. Each pass rewrites reportCompletePath
            // with the whole document so far, and the last pass leaves all printers in it.
            try {
                genFile = new File(parent.reportCompletePath);
                writer = new FileWriter(genFile);
                XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");
                outputter.output(doc, writer);
                writer.close();
            } catch (IOException ioe) {
                System.err.println("IO Exception writing document:" + ioe);
            }
        }
        // finally return the success of writing the data
        return success;
    } // createXmlReport

  /**
   * The parameter named parent is the XML element and hides the frame field in this method.
   * isFilteredOut still reads the frame's field.
   */
  void addXmlBarcodes(Element parent, Vector barcodes, Vector parameters, boolean extendedRFID) {
    int params = parameters.size();

    for (int i = 0; i < barcodes.size(); i++) {
      Barcode barcode = (Barcode) barcodes.elementAt(i);
      Element barcodeNode;
      // Each record becomes an RFID or Barcode element whose attribute names are the raw tags.
      // Label attributes, by contrast, use getPropertyName.
      if (barcode.isRfid()) {
        barcodeNode = new Element("RFID");
      } else {
        barcodeNode = new Element("Barcode");
      }
      
      if ( isFilteredOut(barcode) ) {
          continue;
      }
      for (int j = 0; j < params; j++) {
        Object[] record = (Object[]) parameters.elementAt(j);

        String tag = (String) record[0];
        // Bypass any parameters not of interest
        if (barcode.isTagCompatible(tag, extendedRFID)) {
          String propertyValue = barcode.getProperty(tag);
          String attributeName =  tag;
          barcodeNode.setAttribute(attributeName , propertyValue);
        }
      } // for j
      // Records that pass the filter are attached even when no tag was compatible, leaving an
      // element with no attributes.
      parent.addContent(barcodeNode);
    }

  } // addXmlBarcodes

  void addXmlLabelAttributes(Element labelNode, Barcode barcode, Vector parameters, 
                             boolean extendRFID) {
      // A filtered label returns without attributes. Null property values are skipped, so the
      // attribute is simply left out.
      if (isFilteredOut(barcode))
          return;
      int params = parameters.size();
      for (int index = 0; index < params; index++) {
          Object[] record = (Object[]) parameters.elementAt(index);
          // Bypass any parameters not of interest
         String tag = (String) record[0];
         if (barcode.isTagCompatible(tag, extendRFID)) {
             String str = barcode.getPropertyName((String) record[0]);
             String propertyValue = barcode.getProperty((String) record[0]);
             if (propertyValue != null) {
                 labelNode.setAttribute(str, propertyValue);
             }
         }
      } // for index

  }

    // update the vector pointers since they might have changed
    public void updatePtrs(Vector printers) {
        // The old Vector is emptied in place, so any other holder of that same object sees it
        // empty. Passing the current Vector itself leaves odvPtrs empty.
        if (odvPtrs.size() > 0) {
            odvPtrs.removeAllElements();
        }
        odvPtrs = printers;
    }
} // OdvReportGenerator
