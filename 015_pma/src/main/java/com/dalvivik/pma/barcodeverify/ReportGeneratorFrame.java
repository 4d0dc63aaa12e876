package com.dalvivik.pma.barcodeverify;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.LocalizedStrings;
import com.dalvivik.pma.window.WindowCentering;

/**
 * Dialog for user to specify columns, filters, and options for report file generation.
 */
public class ReportGeneratorFrame extends JFrame implements ActionListener, Observer {

  OdvPrintersFrame parent;

  // localized strings
  private LocalizedStrings bundle = new LocalizedStrings('e',
      "com.dalvivik.pma.resources.BarcodeVfy");

  // action buttons
  private JButton addButton = new JButton("->");

  private JButton addAllButton = new JButton(">>");

  private JButton removeButton = new JButton("<-");

  private JButton removeAllButton = new JButton("<<");

  private JButton createButton = new JButton(bundle.getLabel("create"));

  private JButton cancelButton = new JButton(bundle.getLabel("cancel"));

  // status line
  private JLabel statusLabel = new JLabel("");

  // two lists: choices (option labels), and chosen (option labels)
  private JList choicesList = new JList(new DefaultListModel());

  private JList chosenList = new JList(new DefaultListModel());

  // options
  JCheckBox excludeBarcodesBox = new JCheckBox(bundle.getLabel("excludebarcodes"));

  JCheckBox excludeRfidTagsBox = new JCheckBox(bundle.getLabel("excludeRfidTags"));

  JCheckBox excludeLabelsBox = new JCheckBox(bundle.getLabel("excludelabels"));

  JCheckBox excludePassedBox = new JCheckBox(bundle.getLabel("excludepassed"));

  JCheckBox excludeFailedBox = new JCheckBox(bundle.getLabel("excludefailed"));

  private JTextField filenameField = new JTextField();

  private JLabel filenameLabel = new JLabel(bundle.getLabel("reportFilename"));

  private JButton browseButton = new JButton(bundle.getLabel("browse"));

  JComboBox reportTypeCombo = new JComboBox();

  private JLabel reportTypeLabel = new JLabel(bundle.getLabel("reportType"));

  // all data for processing
  Vector batches;

  String batchName;

  String batchId;

  // was something changed that might warrant writing settings?
  boolean modified = false;

  private String selectedFileName = "";

  private String selectedFileDir = "";

  private String selectedFilePath = "";

  /**
   * constructor
   * 
   * @param parent Host window
   * @param batches Data used to generate report
   */
  public ReportGeneratorFrame(OdvPrintersFrame parent, Vector batches) {
    this.parent = parent;
    this.batches = batches;
    try {
      if (parent.allowRfid) {
        setTitle(bundle.getString("dvEPCReportGenerator"));
      } else {
        setTitle(bundle.getString("reportGenerator"));
      }

      choicesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      chosenList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // Layout must be built before loadFromParent, because loading fills the lists and fires the
      // combo listener.
      buildLayout();
      addWindowListener(new ReportGeneratorWindowAdapter(this));
      loadFromParent();
      WindowCentering.center(parent, this);
      pack();
      setVisible(true);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * onWindowClosing - if window close button clicked, save settings and close
   * 
   * @param e window event
   */
  void onWindowClosing(WindowEvent e) {
    // Closing the window keeps the current dialog settings, both in parent and on disk.
    saveSettings();
    dispose();
  }

  /**
   * createListPanel() - utility method called from buildLayout
   * 
   * @param list list of values (either the choices list, or the chosen list)
   * @param label text label identifying list
   * @return completed panel
   */
  private JPanel createListPanel(JList list, String label) {
    JScrollPane pane = new JScrollPane(list);
    pane.setPreferredSize(new Dimension(200, 200));
    pane.setMinimumSize(new Dimension(200, 200));
    pane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel(label));
    panel.add(Box.createRigidArea(new Dimension(0, 10)));
    panel.add(pane);
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    return panel;
  }

  // add a button to designated panel, with size set and action listener
  private void addConfiguredButton(JPanel panel, JButton button) {
    Dimension size = new Dimension(100, 35);
    button.setPreferredSize(size);
    button.setMinimumSize(size);
    button.setMaximumSize(size);
    panel.add(button);
    button.addActionListener(this);
  }

  // middle section with 4 buttons controlling movements of items between the lists
  // add, add all, remove, and remove all
  private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
    addConfiguredButton(buttonPanel, addButton);
    addConfiguredButton(buttonPanel, removeButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));
    addConfiguredButton(buttonPanel, addAllButton);
    addConfiguredButton(buttonPanel, removeAllButton);
    return buttonPanel;
  }

  /**
   * builds the dialog layout: lists, options, report type, filename and action buttons
   */
  private void buildLayout() throws Exception {

    // upper section with two lists side by side

    Container listsPanel = new JPanel();
    listsPanel.setLayout(new BoxLayout(listsPanel, BoxLayout.X_AXIS));
    listsPanel.add(createListPanel(choicesList, "Choices"));
    listsPanel.add(createButtonPanel());
    listsPanel.add(createListPanel(chosenList, "Chosen"));

    // section with set of checkboxes options

    JPanel optionsPanel = new JPanel();
    optionsPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
    optionsPanel.add(excludeBarcodesBox);
    // The RFID checkbox is shown only when RFID is allowed, but its state is still loaded, stored
    // and checked in isExcluded.
    if (parent.allowRfid) {
      optionsPanel.add(excludeRfidTagsBox);
    }
    optionsPanel.add(excludeLabelsBox);
    optionsPanel.add(excludePassedBox);
    optionsPanel.add(excludeFailedBox);

    // section with report type dropdown

    JPanel reportTypePanel = new JPanel();
    reportTypePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    reportTypePanel.setLayout(new BoxLayout(reportTypePanel, BoxLayout.X_AXIS));
    reportTypeCombo.addItem(bundle.getLabel("csvreport"));
    reportTypeCombo.addItem(bundle.getLabel("xmlreport"));
    // reportTypeCombo will have listener installed
    reportTypeCombo.addActionListener(this);
    reportTypePanel.add(reportTypeLabel);
    reportTypePanel.add(Box.createRigidArea(new Dimension(5, 0)));
    reportTypePanel.add(reportTypeCombo);

    // filename section

    JPanel filenamePanel = new JPanel();
    filenamePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    filenamePanel.setLayout(new BoxLayout(filenamePanel, BoxLayout.X_AXIS));
    filenamePanel.add(filenameLabel);
    filenamePanel.add(Box.createRigidArea(new Dimension(5, 0)));
    filenamePanel.add(filenameField);
    filenamePanel.add(Box.createRigidArea(new Dimension(5, 0)));
    addConfiguredButton(filenamePanel, browseButton);

    // lower section with create and cancel, pushed to the right

    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.add(Box.createHorizontalGlue());
    addConfiguredButton(buttonPanel, createButton);
    buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
    addConfiguredButton(buttonPanel, cancelButton);

    // add all sections to content pane

    Container cp = getContentPane();
    cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
    cp.add(listsPanel);
    cp.add(optionsPanel);
    cp.add(reportTypePanel);
    cp.add(filenamePanel);
    cp.add(buttonPanel);

  }

  /**
   * remove all elements from list model
   */
  private void clearList(JList list) {
    ((DefaultListModel) list.getModel()).clear();
  }

  /**
   * load choices from report property labels
   */
  private void loadChoices(JList list) {
    // add all choices
    DefaultListModel dlm = (DefaultListModel) list.getModel();
    String[] values = BarcodeReport.getPropertyLabels();
    for (int i = 0; i < values.length; i++) {
      dlm.addElement(values[i]);
    }
  }

  /**
   * remove one choice from list including barcode or rfid indicator
   */
  private void removeChoice(JList list, String key) {
    DefaultListModel dlm = (DefaultListModel) list.getModel();
    for (int i = 0; i < dlm.size(); i++) {
      // Matching is done on the stripped text, so prefixed entries in the choices list match the
      // short names in reportProperties.
      String value = stripPrefix((String) dlm.elementAt(i));
      if (value.equals(key)) {
        dlm.removeElementAt(i);
      }
    }
  }

  /**
   * fill chosen list from parent's stored properties
   */
  private void initChosenList() {
    // remove any from choices that are already in chosen
    for (int i = 0; i < parent.reportProperties.size(); i++) {
      String value = (String) parent.reportProperties.elementAt(i);
      // With RFID allowed, the chosen list shows the full prefixed label. getListValues strips it
      // again on store, so reportProperties keeps only short names.
      if (parent.allowRfid) {
        ((DefaultListModel) chosenList.getModel()).addElement(findFullName(value));
      } else {
        ((DefaultListModel) chosenList.getModel()).addElement(value);
      }
      removeChoice(choicesList, value);
    }
  }

  /**
   * remove all elements from a list
   * 
   * @param list model to empty
   */
  void emptyList(JList list) {
    ((DefaultListModel) list.getModel()).removeAllElements();
  }

  /**
   * getListValues - retrieve all values of a list, stripped of their prefixes
   * 
   * @param list list of values
   * @return values
   */
  private Vector getListValues(JList list) {
    Vector results = new Vector();
    DefaultListModel dlm = (DefaultListModel) list.getModel();
    for (int i1 = 0; i1 < dlm.size(); i1++) {
      results.addElement(stripPrefix((String) dlm.elementAt(i1)));
    }
    return results;
  }

  /*
   * implementation of Observer interface
   */

  /**
   * dispose this dialog
   */
  @Override
  public void dispose() {
    super.dispose();
  }

  /**
   * update
   * 
   * @param o the observed object which is calling this update
   * @param arg the particular arguments to this update
   */
  @Override
  public void update(Observable o, Object arg) {
    // Only String notifications are shown as status text; other arguments are ignored.
    if (arg instanceof String) {
      setStatus((String) arg);
    }
  }

  /**
   * setStatus
   * 
   * @param s status string
   */
  public void setStatus(String s) {
    statusLabel.setText(s);
  }

  // function to make observing objects more self-explanatory
  private void observe(Observable o) {
    o.addObserver(this);
  }

  // function to make stop observing objects more self-explanatory
  private void stopObserving(Observable o) {
    o.deleteObserver(this);
  }

  /*
   * manipulate data
   */

  /**
   * loadFromParent - load settings from parent
   */
  void loadFromParent() {
    // Setting the combo index fires actionPerformed, which overwrites the filename field with the
    // default name for that type. The stored filename must therefore be set after it, not before.
    reportTypeCombo.setSelectedIndex(parent.reportTypeIndex);
    filenameField.setText(parent.reportFilename);
    excludeBarcodesBox.setSelected(parent.reportExcludeBarcodes);
    excludeRfidTagsBox.setSelected(parent.reportExcludeRfidTags);
    excludeLabelsBox.setSelected(parent.reportExcludeLabels);
    excludePassedBox.setSelected(parent.reportExcludePassed);
    excludeFailedBox.setSelected(parent.reportExcludeFailed);
    // maintain list in same order as stored properties
    loadChoices(choicesList);
    emptyList(chosenList);
    initChosenList();
  }

  /**
   * save settings to parent and disk files
   */
  void saveSettings() {
    storeSettings();
    try {
      // A failed save is ignored; the settings already copied into parent stay in effect for this
      // session.
      parent.save();
    } catch (IOException ie) {
    }
  }

  /**
   * storeSettings - copy dialog settings into parent
   */
  void storeSettings() {
    // The full browsed path is used only while the field still shows the name picked in the
    // chooser. Any typed or reset name is stored exactly as entered.
    if (selectedFilePath.length() > 0 && filenameField.getText().equals(selectedFileName)) {
      parent.reportFilename = selectedFilePath;
    } else {
      parent.reportFilename = filenameField.getText();
    }
    parent.reportTypeIndex = reportTypeCombo.getSelectedIndex();
    parent.reportExcludeBarcodes = excludeBarcodesBox.isSelected();
    parent.reportExcludeRfidTags = excludeRfidTagsBox.isSelected();
    parent.reportExcludeLabels = excludeLabelsBox.isSelected();
    parent.reportExcludePassed = excludePassedBox.isSelected();
    parent.reportExcludeFailed = excludeFailedBox.isSelected();
    parent.reportProperties = getListValues(chosenList);
  }

  /**
   * find the full name of a property from the short name
   */
  private String findFullName(String shortName) {
    String fullName = "";
    String[] values = BarcodeReport.getPropertyLabels();
    for (int i = 0; i < values.length; i++) {
      // The first label containing shortName anywhere wins, so the order of getPropertyLabels
      // decides between overlapping names. If nothing matches, the result is "", which is then
      // added to the chosen list as an empty entry.
      if (values[i].indexOf(shortName) >= 0) {
        fullName = values[i];
        break;
      }
    }
    return fullName;
  }

  // strip the barcode or rfid indicator prefix from a property label
  private String stripPrefix(String propName) {
    // The indicator may appear anywhere in the label, but the cut is always from the start: 10
    // characters for "[B" and 7 for "[R". "[B" is tested first, so a label containing both is cut
    // by 10. A label with neither indicator is returned unchanged.
    if (propName.indexOf("[B") >= 0) {
      propName = propName.substring(10);
    } else if (propName.indexOf("[R") >= 0) {
      propName = propName.substring(7);
    }
    return propName;
  }

  /*
   * generate report
   */

  /**
   * generateReport - write the report in the selected format
   */
  void generateReport() {
    Vector filterList = new Vector(); // of { keyName, labelName }

    DefaultListModel dlm = (DefaultListModel) chosenList.getModel();
    for (int i = 0; i < dlm.getSize(); i++) {
      Object[] entry = new Object[2];
      String value = (String) dlm.getElementAt(i);
      value = stripPrefix(value);
      // Each chosen entry becomes { key, label }. The writers look values up by the key and use
      // the label only for the CSV header.
      String name = BarcodeReport.findKeyForLabel(value);
      entry[0] = name;
      entry[1] = value;
      filterList.add(entry);
    }

    if (reportTypeCombo.getSelectedIndex() == 0) {
      writeCsv(filterList, batches);
    }
    if (reportTypeCombo.getSelectedIndex() == 1) {
      writeXml(filterList, batches);
    }
  }

  /*
   * implementation of ActionListener interface
   */

  /**
   * user clicked a button
   * 
   * @param e action event
   */
  @Override public void actionPerformed(ActionEvent e) {
    JList src = choicesList;
    JList dest = chosenList;

    Object eventObject = e.getSource();

    // if user clicked 'Create' button, create the report file
    if (eventObject == createButton) {
      // isExcluded reads the exclusion flags from parent, not from the checkboxes, so settings
      // must be stored before any report is written.
      saveSettings();
      generateReport();
      return;
    }

    // if user clicked 'Browse' button, open a file chooser
    else if (eventObject == browseButton) {
      String ext = "csv";
      String desc = bundle.getString("odvCsvFile");
      if (reportTypeCombo.getSelectedIndex() == 1) {
        ext = "xml";
        desc = bundle.getString("odvXmlFile");
      }
      FileChooser chooser = new FileChooser(ext, desc);
      int returnVal = chooser.showSaveDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        selectedFileName = chooser.getSelectedFile().getName();
        selectedFileDir = chooser.getSelectedFile().getParent() + File.separatorChar;
        // if file chosen in default directory,
        // use default name, not directory
        if (System.getProperty("user.dir", "").equals(chooser.getSelectedFile().getParent())) {
          selectedFileDir = "";
        }
        selectedFilePath = selectedFileDir + selectedFileName;
        filenameField.setText(selectedFileName);
      }
      return;
    }

    // if user picked new report type, set the default filename for that type
    else if (eventObject == reportTypeCombo) {
      // Changing the report type replaces any typed or browsed name with the default for that
      // type. A browsed path then applies again only if its name is typed back.
      String filename = "odvreport.csv";
      if (parent.allowRfid) {
        filename = "dmreport.csv";
      }
      if (reportTypeCombo.getSelectedIndex() == 1) {
        filename = "odvreport.xml";
        if (parent.allowRfid) {
          filename = "dmreport.xml";
        }
      }
      filenameField.setText(filename);
      modified = true;
    }

    else if (eventObject == cancelButton) {
      // Cancel closes without calling saveSettings, unlike the window close button.
      dispose();
    }

    // if user clicked 'Add All' or 'Remove All', add or remove all; do not need selection to do
    // this
    else if (eventObject == addAllButton || eventObject == removeAllButton) {
      // Both lists are cleared and one is refilled with every label in getPropertyLabels order, so
      // any custom ordering of the chosen list is lost.
      clearList(src);
      clearList(dest);
      if (eventObject == addAllButton) {
        loadChoices(chosenList);
      } else {
        loadChoices(choicesList);
      }
      modified = true;
      return;
    }

    // user may need to make a selection for the following options:
    else if (eventObject == addButton) { // Add button
    } else if (eventObject == removeButton) { // Remove button
      // By default items move from choices to chosen; Remove reverses the direction.
      src = chosenList;
      dest = choicesList;
    } else {
      // any other source: nothing to move
      return;
    }

    // Add into destination list
    // adjust items in source list
    int srcIndex = src.getSelectedIndex();
    if (srcIndex >= 0) {
      DefaultListModel slm = ((DefaultListModel) src.getModel());
      DefaultListModel dlm = ((DefaultListModel) dest.getModel());
      if (src.getSelectedIndices().length > 1) {
        // multiple items selected
        int[] selectedIndices = src.getSelectedIndices();
        // New items go in before the selected destination item, or at the end if nothing is
        // selected there. They keep their order from the source list.
        int destIndex = 0;
        if (!dest.isSelectionEmpty()) {
          destIndex = dest.getSelectedIndex();
        } else {
          destIndex = dlm.size();
        }
        for (int i = 0; i < selectedIndices.length; i++) {
          dlm.add(destIndex, slm.getElementAt(selectedIndices[i]).toString());
          destIndex++;
        }
        // Source items are removed from the highest index down, so each removal does not shift the
        // indices still to be removed.
        Arrays.sort(selectedIndices);
        for (int i = selectedIndices.length - 1; i >= 0; i--) {
          int selectedIndex = selectedIndices[i];
          slm.remove(selectedIndex);
        }
      } else {
        // single item selected
        if (dest.isSelectionEmpty()) {
          // if add to end
          dlm.addElement(src.getSelectedValue().toString());
        } else {
          // if inserting in between
          dlm.add(dest.getSelectedIndex(), src.getSelectedValue().toString());
        }
        slm.remove(srcIndex);
      }
      modified = true;
    }
  }

  /**
   * determine whether a report should be included based on selected criteria
   * 
   * @param report report
   * @return true if excluded; false if included
   */
  boolean isExcluded(BarcodeReport report) {
    // Type exclusions are checked first. If both passed and failed are excluded, every item is
    // excluded.
    if ((parent.reportExcludeBarcodes && report.isBarcode())
        || (parent.reportExcludeLabels && report.isLabel())
        || (parent.reportExcludeRfidTags && report.isRfid())) {
      return true;
    }
    if (parent.reportExcludePassed || parent.reportExcludeFailed) {
      if (parent.reportExcludePassed && report.isPassed()) {
        return true;
      }
      if (parent.reportExcludeFailed && !report.isPassed()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Writes csv report
   * 
   * @param filterList chosen list
   * @param batches data
   */
  private void writeCsv(Vector filterList, Vector batches) {

    int filterListSize = filterList.size();

    // update internal settings
    storeSettings();

    try {
      // The file name comes from parent, which storeSettings has just refreshed from the dialog.
      FileWriter writer = new FileWriter(parent.reportFilename);

      // header of labels of chosen properties
      for (int f = 0; f < filterListSize; f++) {
        Object[] entry = (Object[]) filterList.elementAt(f);
        String label = (String) entry[1];
        if (f != 0) {
          writer.write(",");
        }
        writer.write(label);
      }
      writer.write("\n");

      // data values of chosen properties, may be stripped of barcodes and/or labels
      for (int i = 0; i < batches.size(); i++) {
        VerifyController batch = (VerifyController) batches.elementAt(i);
        for (int j = 0; j < batch.getSessionX(); j++) {
          BarcodeReport report = batch.readBarcode(j);
          if (!isExcluded(report)) {
            for (int f = 0; f < filterListSize; f++) {
              Object[] entry = (Object[]) filterList.elementAt(f);
              String key = (String) entry[0];

              if (f != 0) {
                writer.write(",");
              }
              // The header row uses display labels, while the data rows look up values by key.
              // Both follow the same filterList order, so columns line up.
              String data = report.getPropertyValueByName(key);
              writer.write(data);
            }
            writer.write("\n");
          }
        }
      }

      // clean up
      writer.flush();
      writer.close();

    } catch (IOException e) {
      System.out.println("Error writing '" + parent.reportFilename + "': " + e);
    }
  }

  /**
   * Writes xml report
   * 
   * @param filterList chosen list
   * @param batches data
   */
  private void writeXml(Vector filterList, Vector batches) {
    final String VERSION_STRING = "1.0";

    // update internal settings
    storeSettings();

    // Create root node
    Element root = new Element("DalvivikDataValidation");
    Document doc = new Document(root);
    root.setAttribute("Version", VERSION_STRING);
    root.setAttribute("SaveDate", BarcodeReport.formatCaptureDate(new Date()));

    // add Data element
    Element dataElement = new Element("Data");
    root.addContent(dataElement);

    // one pass per batch
    for (int i = 0; i < batches.size(); i++) {
      VerifyController batch = (VerifyController) batches.elementAt(i);

      this.batchName = batch.getPrinterName();
      this.batchId = batch.getIpAddress();

      // barcodes waiting for the next label
      Vector incomingBarcodes = new Vector();

      for (int j = 0; j < batch.getSessionX(); j++) {

        // get data one result at a time
        BarcodeReport report = null;
        try {
          report = batch.readBarcode(j);
        } catch (IOException e) {
          System.out.println("Error reading raw barcode file" + e);
          continue;
        }

        // if item is a label, generate a new label element for destination and
        // save the barcodes just received and associate with an optional new label
        if (!parent.reportExcludeLabels && report.isLabel()) {
          Element labelElement = new Element("Label");
          // if possible, add a new label element and associate previous barcodes with it
          if (incomingBarcodes.size() > 0) {
            addBarcodeElements(labelElement, incomingBarcodes, filterList);
          }
          // do not add this label element if it has no children and is excluded itself
          // i.e. incoming barcodes were all excluded, and the new label must also be excluded
          if (labelElement.getChildren().size() > 0 || !isExcluded(report)) {
            dataElement.addContent(labelElement);
            // JDOM attributes can be set after the element is attached, so calling this after
            // addContent is fine.
            addLabelElement(labelElement, report, filterList);
          }
          incomingBarcodes.clear();
        }

        // ignore if need to exclude barcode
        else if ((parent.reportExcludeBarcodes && report.isBarcode())
            || (parent.reportExcludeRfidTags && report.isRfid())) {
        }

        // add barcode element directly to xml file if it must be separated from
        // label element,
        // otherwise place barcode in temporary vector to signal when a label is
        // encountered
        else {
          // When labels are excluded, there is no label to group under, so each barcode goes
          // straight under Data.
          if (parent.reportExcludeLabels) {
            Vector barcodeVector = new Vector();
            barcodeVector.add(report);
            addBarcodeElements(dataElement, barcodeVector, filterList);
          } else {
            incomingBarcodes.add(report);
          }
        }
      }
      // add any remaining pending barcodes that no label followed
      // directly to the Data element
      if (incomingBarcodes.size() > 0) {
        addBarcodeElements(dataElement, incomingBarcodes, filterList);
      }
    }

    try {

      // Output file
      OutputStream os = new FileOutputStream(parent.reportFilename);
      Writer wr = new OutputStreamWriter(os);

      // Output uses two-space indentation with line breaks, and declares UTF-8 in the XML header.
      XMLOutputter xmlout = new XMLOutputter("  ", true, "UTF-8");
      xmlout.output(doc, wr);
      wr.close();

    } catch (IOException e) {
      System.err.println("IO Exception writing document:" + e);
    }

  }

  /**
   * Adds barcodes to barcode element
   * 
   * @param parentElement label element
   * @param barcodeList barcode attributes
   * @param filterList list of user-selected properties to include in the report
   */
  void addBarcodeElements(Element parentElement, Vector barcodeList, Vector filterList) {

    int filterListSize = filterList.size();

    // for each barcode, add a new barcode element with its attribute values
    for (int b = 0; b < barcodeList.size(); b++) {
      BarcodeReport barcode = (BarcodeReport) barcodeList.elementAt(b);
      Element barcodeElem;
      if (barcode.isRfid()) {
        barcodeElem = new Element("RFID");
      } else {
        barcodeElem = new Element("Barcode");
      }
      // Pending barcodes are not filtered by passed/failed before this point, so that exclusion is
      // applied here.
      if (!isExcluded(barcode)) {
        for (int f = 0; f < filterListSize; f++) {
          Object[] entry = (Object[]) filterList.elementAt(f);
          String key = (String) entry[0];
          // Only properties this item has become attributes, so elements of different kinds can
          // carry different attribute sets. Attribute names are the property keys.
          if (barcode.hasProperty(key)) {
            String data = barcode.getPropertyValueByName(key);
            barcodeElem.setAttribute(key, data);
          }
        }
        parentElement.addContent(barcodeElem);
      }
    }
  }

  /**
   * Sets a label's attributes on its label element
   * 
   * @param root label element receiving the attributes
   * @param rawBarcode raw barcode
   * @param filterList list of user-selected properties to include in the report
   */
  void addLabelElement(Element root, BarcodeReport rawBarcode, Vector filterList) {
    if (isExcluded(rawBarcode)) {
      return;
    }

    int filterListSize = filterList.size();
    // label element has single set of attributes
    for (int f = 0; f < filterListSize; f++) {
      Object[] entry = (Object[]) filterList.elementAt(f);
      String propertyKey = (String) entry[0];
      if (rawBarcode.hasProperty(propertyKey)) {
        // Label attributes are named through getPropertyNameForLabel rather than by the raw key.
        // Null values are skipped instead of being written.
        String propertyName = rawBarcode.getPropertyNameForLabel(propertyKey);
        String propertyValue = rawBarcode.getPropertyValueByName(propertyKey);
        if (propertyValue != null) {
          root.setAttribute(propertyName, propertyValue);
        }
      }
    }
  }

}
