/*
 * Lets the user pick which barcode properties go into a report, then writes that report as CSV or
 * XML from the given groups of barcodes. The report settings (report type, file path, the four
 * exclude flags and the chosen property names) live on the parent OdvPrintersFrame: loadSettings
 * copies them into the widgets, copySettingsToParent copies them back, and isExcluded reads them
 * from the parent while writing. Every button and the type combo send their events to
 * actionPerformed, which moves property names between the two lists or starts a report. Create
 * saves the settings first and then calls generateReport, which turns the chosen names into
 * index/name pairs and hands them to writeCsv or writeXml.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.Barcode;
import com.dalvivik.pma.bvfy.OdvPrinter;
import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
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

import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.util.FileChooser;
import com.dalvivik.pma.util.MessageBundle;

/**
 * Frame for choosing barcode properties and generating a CSV or XML report
 * from the given barcode groups.
 */

public class ReportGeneratorFrame extends JFrame
  implements ActionListener, Observer {

	/**
	 * Holds the stored report settings; this frame reads and writes its fields directly rather
	 * than keeping its own copies.
	 */
	OdvPrintersFrame parent;
	private MessageBundle bundle = new MessageBundle('e', "com.dalvivik.pma.resources.BarcodeVfy");

  private JButton moveRightButton = new JButton("->");
  private JButton moveAllRightButton = new JButton(">>");
  private JButton moveLeftButton = new JButton("<-");
  private JButton moveAllLeftButton = new JButton("<<");
  private JButton createButton = new JButton( bundle.getString("create") );
  private JButton cancelButton = new JButton( bundle.getString("cancel") );

  private JLabel statusLabel = new JLabel("");
  private JList choicesList = new JList( new DefaultListModel() );
  private JList chosenList = new JList( new DefaultListModel() );
  JCheckBox excludeBarcodesBox = new JCheckBox( bundle.getString("excludebarcodes") );
  JCheckBox excludeLabelsBox = new JCheckBox( bundle.getString("excludelabels") );
  JCheckBox excludePassedBox = new JCheckBox( bundle.getString("excludepassed") );
  JCheckBox excludeFailedBox = new JCheckBox( bundle.getString("excludefailed") );
  private JTextField filenameField = new JTextField();
  private JLabel filenameLabel = new JLabel( bundle.getString("reportFilename") );
  private JButton browseButton = new JButton( bundle.getString("browse") );

  JComboBox reportTypeCombo = new JComboBox();
  private JLabel reportTypeLabel = new JLabel( bundle.getString("reportType") );

  /**
   * Each element is used as an OdvPrinter, a group whose barcodes are read by position when a
   * report is written.
   */
  Vector barcodeGroups;
  String groupName, groupDescription;
  boolean modified = false;

  public ReportGeneratorFrame (OdvPrintersFrame parent, Vector barcodeGroups)
  {
  	this.parent = parent;
  	this.barcodeGroups = barcodeGroups;
    try {
      this.setTitle( bundle.getTitle("reportGenerator") );
      choicesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      chosenList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	// Layout must come first because it adds the two report types to the combo, and
    	// loadSettings then selects one of them by index.
    	layoutComponents();
      this.addWindowListener(
        	new ReportFrameCloser(this));
      loadSettings();
      WindowLocator.placeWindow(parent, this);
      pack();
      this.setVisible(true);
    }
    catch(Exception e) {
      // Any failure during setup is only printed, so the frame may stay partly built or never
      // become visible.
      e.printStackTrace();
    }
  }

  /**
   * Saves the current choices to the parent before disposing, so closing the window keeps them for
   * the next time the frame opens.
   */
  void windowClosing(WindowEvent e)
  {
  	save();
    this.dispose();
  }

  /**
   * Wraps a list in a 200x200 scroll pane under a caption; both lists get the same fixed size, so
   * the move buttons sit between two equal columns.
   */
  private JPanel createListPanel(JList list, String name)
  {
    JScrollPane	scrollPane = new JScrollPane(list);
		scrollPane.setPreferredSize( new Dimension(200, 200) );
		scrollPane.setMinimumSize( new Dimension(200, 200) );
		scrollPane.setAlignmentX( Component.LEFT_ALIGNMENT );
  	JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel(name));
		panel.add(Box.createRigidArea(new Dimension(0, 10)));
		panel.add(scrollPane);
		panel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10) );
		return panel;
  }

  private void addButton (JPanel panel, JButton button)
  {
		// Setting the preferred, minimum and maximum sizes to the same value stops BoxLayout from
		// stretching the button to fill the row.
		Dimension d = new Dimension(100, 35);
		button.setPreferredSize(d);
		button.setMinimumSize(d);
		button.setMaximumSize(d);
  	panel.add(button);
    // Each button added this way reports to actionPerformed, which tells them apart by comparing
    // the event source.
    button.addActionListener(this);
  }

  private JPanel createButtonPanel()
  {
  	JPanel panel = new JPanel();
  	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		addButton(panel, moveRightButton);
		addButton(panel, moveLeftButton);
		panel.add( Box.createRigidArea(new Dimension(0, 5)) );
		addButton(panel, moveAllRightButton);
		addButton(panel, moveAllLeftButton);
		return panel;
  }

  private void layoutComponents () throws Exception
  {
    //**** Top Panel ****
    Container tppanel = new JPanel();
    tppanel.setLayout(new BoxLayout(tppanel, BoxLayout.X_AXIS));
    // Available names on the left, chosen names on the right; actionPerformed relies on
    // choicesList and chosenList playing these two roles.
    tppanel.add( createListPanel(choicesList, "Choices") );
    tppanel.add( createButtonPanel() );
    tppanel.add( createListPanel(chosenList, "Chosen") );
		//**** Checkbox Panel ****
		JPanel checkboxPanel = new JPanel();
		checkboxPanel.setBorder( BorderFactory.createEmptyBorder(3, 3, 3, 3));
		checkboxPanel.setLayout(new BoxLayout(checkboxPanel, BoxLayout.X_AXIS));
		checkboxPanel.add(excludeBarcodesBox);
		checkboxPanel.add(excludeLabelsBox);
		checkboxPanel.add(excludePassedBox);
		checkboxPanel.add(excludeFailedBox);
		// **** Report Type Panel ****
		JPanel reportTypePanel = new JPanel();
		reportTypePanel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10));
		reportTypePanel.setLayout( new BoxLayout(reportTypePanel, BoxLayout.X_AXIS) );
    reportTypeCombo.addItem( bundle.getString("csvreport") );
    reportTypeCombo.addItem( bundle.getString("xmlreport") );
    // Registered before loadSettings sets the index, so restoring a saved type also fires
    // actionPerformed; loadSettings therefore restores the filename after the index.
    reportTypeCombo.addActionListener(this);
    reportTypePanel.add(reportTypeLabel);
    reportTypePanel.add(Box.createRigidArea(new Dimension(5, 0)));
    reportTypePanel.add( reportTypeCombo );
		// **** Filename Panel ****
    JPanel filenamePanel = new JPanel();
   	filenamePanel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10));
  	filenamePanel.setLayout( new BoxLayout(filenamePanel, BoxLayout.X_AXIS) );
  	filenamePanel.add(filenameLabel);
		filenamePanel.add(Box.createRigidArea(new Dimension(5, 0)));
		filenamePanel.add(filenameField);
		filenamePanel.add(Box.createRigidArea(new Dimension(5, 0)));
		addButton(filenamePanel, browseButton);
    // **** Create / Cancel Button Panel ****
    JPanel bpanel = new JPanel();
    bpanel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10));
    bpanel.setLayout( new BoxLayout(bpanel, BoxLayout.X_AXIS) );
    bpanel.add( Box.createHorizontalGlue() );
		addButton(bpanel, createButton);
		bpanel.add(Box.createRigidArea(new Dimension(5, 0)));
		addButton(bpanel, cancelButton);
    //***** Put it all together ****
    Container cp = this.getContentPane();
    cp.setLayout (new BoxLayout(cp, BoxLayout.Y_AXIS));
    cp.add(tppanel);
    cp.add(checkboxPanel);
    cp.add(reportTypePanel);
    cp.add(filenamePanel);
    cp.add(bpanel);
  }

  private void clearList(JList list)
  {
  	DefaultListModel model = (DefaultListModel) list.getModel();
  	model.clear();
  }

	/**
	 * Adds every property's display name, the second entry of each propertyNames row, in table
	 * order.
	 */
	private void fillChoices(JList list)
	{
		DefaultListModel model = (DefaultListModel) list.getModel();
		for (int i = 0; i < Barcode.propertyNames.length; i++) {
  		model.addElement(Barcode.propertyNames[i][1]);
	  }
	}

	/**
	 * Compares by string value, since list items are the display names that fillChoices and
	 * loadSettings put there.
	 */
	private void removeFromList(JList list, String what)
	{
  	DefaultListModel model = (DefaultListModel) list.getModel();
  	for (int i = 0; i < model.size(); i++) {
  		Object item = model.elementAt(i);
  		if (((String)item).equals(what))
  			model.removeElementAt(i);
  	}
	}

  void clearListModel(JList list)
  {
    DefaultListModel model = (DefaultListModel) list.getModel();
    model.removeAllElements();
  }

  /**
   * Copies the list contents in display order; that order becomes the column order of the report
   * once saved to the parent.
   */
  private Vector listItems(JList list)
  {
    Vector v = new Vector();
    DefaultListModel model = (DefaultListModel) list.getModel();
    int size = model.size();
    for (int i = 0; i < model.size(); i++) {
      Object item = model.elementAt(i);
      v.addElement(item);
    }
    return v;
  }

	/**
	 * Closes the frame.
	 */
	public void dispose ()
	{
		super.dispose();
	}

	/**
	 * Observer pattern interface method. Shows String notifications as status.
	 * @param o Observable
	 * @param arg Object containing modification details.
	 */
	public void update (Observable o, Object arg)
	{
		if (arg instanceof String) {
			setStatus((String) arg);
		}
	}

  /**
   * Sets the status label to the given string.
   * @param s string to display.
   */
  public void setStatus (String s)
  {
    statusLabel.setText(s);
  }

	private void observe (Observable observable)
	{
		observable.addObserver(this);
	}

	private void stopObserving(Observable observable)
	{
		observable.deleteObserver(this);
	}

	/**
	 * Restores the parent's settings into the widgets, then fills the choices with all properties
	 * and moves each saved chosen name across, so a name never stays in both lists.
	 */
	void loadSettings ()
  {
    // Index 0 is CSV and 1 is XML, matching the order the items were added in layoutComponents.
    reportTypeCombo.setSelectedIndex(parent.reportTypeIndex);
    filenameField.setText(parent.reportCompletePath);
    excludeBarcodesBox.setSelected(parent.reportExcludeBarcodes);
    excludeLabelsBox.setSelected(parent.reportExcludeLabels);
    excludePassedBox.setSelected(parent.reportExcludePassed);
    excludeFailedBox.setSelected(parent.reportExcludeFailed);
    fillChoices(choicesList);
    clearListModel(chosenList);
    for (int i = 0; i < parent.reportProperties.size(); i++) {
      String item = (String) parent.reportProperties.elementAt(i);
      ((DefaultListModel)chosenList.getModel()).addElement(item);
      removeFromList(choicesList, item);
    }
  }

	/**
	 * Any IOException from the parent's save is swallowed, so a failed save leaves no message.
	 */
	void save ()
	{
    copySettingsToParent();
    try {
      parent.save();
    }
    catch (IOException ioe) {
    }
	}

  /**
   * Pushes every widget value into the parent; isExcluded and the writers read the parent, so this
   * must run before a report is written.
   */
  void copySettingsToParent ()
  {
    parent.reportCompletePath = filenameField.getText();
    parent.reportTypeIndex = reportTypeCombo.getSelectedIndex();
    parent.reportExcludeBarcodes = excludeBarcodesBox.isSelected();
    parent.reportExcludeLabels = excludeLabelsBox.isSelected();
    parent.reportExcludePassed = excludePassedBox.isSelected();
    parent.reportExcludeFailed = excludeFailedBox.isSelected();
    parent.reportProperties = listItems(chosenList);
  }

	/**
	 * Builds one pair per chosen name: the property's index and its display name. With two names
	 * chosen, the vector holds two pairs in list order, and both writers use that order for the
	 * columns or attributes.
	 */
	void generateReport ()
	{
		JList allProperties = choicesList;
		JList selectedProperties = chosenList;
		Vector v = new Vector();
		// Runs before the formalNameToTag and tagToIndex lookups in the loop below.
		Barcode.createTagMap();
		DefaultListModel model = (DefaultListModel) chosenList.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			String item = (String) model.getElementAt(i);
			Object[] objects = new Object[2];
			objects[0] = new Integer(Barcode.tagToIndex(Barcode.formalNameToTag(item)));
			objects[1] = item;
			v.add(objects);
		}
		// With index 0 the CSV writer runs and with index 1 the XML writer runs.
		if (reportTypeCombo.getSelectedIndex() == 0)
			writeCsv(v, barcodeGroups);
  	if (reportTypeCombo.getSelectedIndex() == 1)
		writeXml(v, barcodeGroups);
	}

  /**
   * Responds to ActionEvents on this frame.
   * @param ae contains the ActionEvent.
   */

  public void actionPerformed(ActionEvent ae)
  {
  	// By default a single move goes from choices to chosen; only the move-left branch swaps these
  	// two.
  	JList from = choicesList;
  	JList to = chosenList;
    Object source = ae.getSource();
  	// Settings are saved first, so the report path and exclude flags the writers read from the
  	// parent match the widgets.
  	if (source == createButton) {
  		save ();
    	generateReport();
  		return;
  	}
  	if (source == browseButton) {
  		// The file extension and dialog title follow the selected report type, CSV unless index 1
  		// (XML) is selected.
  		String fileExtension = "csv";
  		String title = bundle.getTitle("odvCsvFile");
  		if (reportTypeCombo.getSelectedIndex() == 1) {
  			fileExtension = "xml";
  			title = bundle.getTitle("odvXmlFile");
  		}
  		FileChooser chooser = new FileChooser(fileExtension, title);
  		int returnVal = chooser.showSaveDialog(this);
  		if (returnVal == JFileChooser.APPROVE_OPTION) {
  			// The full path is kept, so the report is written to the chosen folder.
  			filenameField.setText(chooser.getSelectedFile().getAbsolutePath());
  		}
  		return;
  	}
  	// Changing the report type replaces the filename with that type's default file name.
  	if (source == reportTypeCombo) {
  		String defaultFilename = "odvreport.csv";
  		if (reportTypeCombo.getSelectedIndex() == 1)
  			defaultFilename = "odvreport.xml";
  		filenameField.setText(defaultFilename);
  		modified = true;
  	}
    else if (source == cancelButton) {
    	this.dispose();
    }
    else if ((source == moveAllRightButton) || (source == moveAllLeftButton))
    {
      // Both lists are cleared and then only the target list is filled, so after a move-all every
      // property name sits on one side.
      clearList(from);
      clearList(to);
    	if (source == moveAllRightButton)
    		fillChoices(chosenList);
    	else
    		fillChoices(choicesList);
    	modified = true;
    	return;
  	}
  	else if (source == moveRightButton) {
  		//nothing to do
    }
  	else if (source == moveLeftButton) {
  		from = chosenList;
  		to = choicesList;
    }
  	else return;
  	// A move happens only when the source list has a selection; -1 means nothing is selected and
  	// the lists stay as they are.
  	int selected = from.getSelectedIndex();
    if (selected >= 0) {
  		DefaultListModel fromModel = (DefaultListModel) from.getModel();
  		DefaultListModel toModel = (DefaultListModel) to.getModel();
      Object selectedObject = from.getSelectedValue();
      // The selected item is added to the end of the target list before its old entry is removed,
      // so the chosen order follows the order in which names were moved.
      String selectedString = selectedObject.toString();
      toModel.addElement(selectedString);
      fromModel.remove(selected);
      modified = true;
    }
  }

  /**
   * Type filters come first: a barcode or a label is dropped when its type's flag is set. Then the
   * pass/fail filters apply, so setting both excludePassed and excludeFailed drops every report
   * that survived the type check.
   */
  boolean isExcluded (Barcode report)
  {
  	if ( (parent.reportExcludeBarcodes && report.isBarcode())
  		|| (parent.reportExcludeLabels && report.isLabel()) )
  		return true;
  	if (parent.reportExcludePassed || parent.reportExcludeFailed) {
  		if (parent.reportExcludePassed && report.isPassed())
  			return true;
  		if (parent.reportExcludeFailed && !report.isPassed())
  			return true;
  	}
  	return false;
  }

	/**
	 * Writes a header row of the chosen display names, then one comma-separated row per kept
	 * barcode across all groups, with values in the same order as the header.
	 */
	private void writeCsv (Vector chosenIdTypePairs, Vector barcodeGroups)
	{
		// write chosen property titles first
		int chosenCount = chosenIdTypePairs.size();
	  // Copies the settings again so the path and exclude flags in the parent match the widgets
	  // even if the caller skipped save.
	  copySettingsToParent();
		try {
			FileWriter writer = new FileWriter(parent.reportCompletePath);
			for (int i = 0; i < chosenCount; i++) {
				if (i != 0)
					writer.write(",");
				Object[] pair = (Object[]) chosenIdTypePairs.elementAt(i);
				String title = (String) pair[1];
				writer.write(title);
			}
			writer.write("\n");
			// Groups are written one after another in vector order, with no separator or group
			// heading between them.
			for(int k = 0; k < barcodeGroups.size(); k++) {
				OdvPrinter group =  (OdvPrinter) barcodeGroups.elementAt(k);
				for (int l = 0; l < group.size(); l++) {
        	Barcode report = group.getBarcode(l);
        	// Excluded reports produce no row at all rather than an empty one.
        	if (isExcluded(report)) continue;
        	for (int i = 0; i < chosenCount; i++) {
        		if (i != 0)
  						writer.write(",");
        		Object[] pair = (Object[]) chosenIdTypePairs.elementAt(i);
        		int id = ((Integer) pair[0]).intValue();
        		String value = report.getProperty(id);
        		writer.write(value);
					}
  				writer.write("\n");
        }
			}
			writer.flush();
			writer.close();
		}
		catch (IOException ioe) {
			System.out.println("Error writing '" + parent.reportCompletePath + "': " + ioe);
		}
	}

	/**
	 * Builds a DalvivikDataValidation root with Version and SaveDate attributes and one Data
	 * element. Barcodes collect until the next label and are nested inside it. For example, B1,
	 * B2, L1, B3 with no exclusions gives a Label L1 holding B1 and B2, and B3 is added straight
	 * under Data after the loop.
	 */
	private void writeXml (Vector chosenXmlIdTypePairs, Vector barcodeGroups)
	{
          final String dtdName = "ptnx_dv1.dtd";
          final String xmlVersion = "1.0";
		copySettingsToParent();
		Element root_element =
			new Element("DalvivikDataValidation");
		Document document = new Document(root_element);
		root_element.setAttribute("Version",xmlVersion);
		root_element.setAttribute("SaveDate",
			Barcode.getTimestampStringFromDate( new Date()));
		Element data_element = new Element("Data");
		root_element.addContent(data_element);
		// The collected barcodes are kept per group, so barcodes from one group are never nested
		// into a label from the next.
		for(int k = 0; k < barcodeGroups.size(); k++) {
			OdvPrinter group = (OdvPrinter) barcodeGroups.elementAt(k);
			this.groupName = group.getName();
			this.groupDescription = group.getOdvFilename();
			// Cleared after each label, so each label gets only the barcodes seen since the
			// previous label.
			Vector barcodesInLabel = new Vector(); // barcodes collected until the next label
      for (int l = 0; l < group.size(); l++) {
      	Barcode report = null;
      	try {
					report = group.getBarcode(l);
				}
				catch (IOException ioe) {
        	System.out.println("Error reading raw barcode file"+ioe);
          continue;
        }
        // When labels are excluded, this branch is skipped and the label is treated like any other
        // report below, where it is filtered out by isExcluded.
        if (!parent.reportExcludeLabels && report.isLabel()) {
          Element e = new Element("Label");
        	if ( !parent.reportExcludeBarcodes &&
        		barcodesInLabel.size() > 0 ) {
        			addBarcodeElements(e,
          			barcodesInLabel, chosenXmlIdTypePairs);
        	}
        	// A label that is itself excluded is still written if it holds barcodes, but with no
        	// attributes, because addLabelAttributes returns early for excluded reports.
        	if ( e.getChildren().size() > 0 || !isExcluded(report) ) {
        		data_element.addContent(e);
          	addLabelAttributes(e,report, chosenXmlIdTypePairs);
        	}
        	barcodesInLabel.clear();
          continue;
        }
        // With labels excluded there is nothing to nest into, so each barcode goes straight under
        // Data in read order.
        if (!parent.reportExcludeBarcodes) {
          if (parent.reportExcludeLabels) {
          	Vector barcodes = new Vector();
        		barcodes.add(report);
        		addBarcodeElements(data_element, barcodes, chosenXmlIdTypePairs);
        	}
        	else // nested into the following label
        		barcodesInLabel.add(report);
        }
			}
			// Barcodes after the last label of a group have no label to join, so they are added
			// directly under Data.
			if (barcodesInLabel.size() > 0)
				addBarcodeElements(data_element, barcodesInLabel, chosenXmlIdTypePairs);
		}
		try {
			// The report file is written with the XMLOutputter's two-space indent and UTF-8
			// setting; any IOException is printed and the file may be incomplete.
			Writer writer =
				new OutputStreamWriter(new FileOutputStream(parent.reportCompletePath));
			XMLOutputter xmlOut =
				new XMLOutputter("  ",true,"UTF-8");
			xmlOut.output(document, writer);
			writer.close();
		}
		catch (IOException e) {
			System.err.println(
				"IO Exception writing document:" + e);
		}
	}

	/**
	 * Here parent is the XML element that receives the barcodes, not the frame's OdvPrinters
	 * parent field, which isExcluded still reads.
	 */
	void addBarcodeElements (Element parent, Vector barcodes, Vector chosenXmlIdTypePairs)
	{
		int count = chosenXmlIdTypePairs.size();
    for (int k = 0; k < barcodes.size(); k++) {
    	Element b_element = new Element("Barcode");
      Barcode ir = (Barcode) barcodes.elementAt(k);
      // An excluded barcode adds nothing, so a label whose barcodes are all excluded ends with no
      // children.
      if (!isExcluded(ir)) {
      	for (int i = 0; i < count; i++) {
        	Object[] objects = (Object[]) chosenXmlIdTypePairs.elementAt(i);
          // The attribute name comes from the first entry of the property's propertyNames row, and
          // the value comes from the report for the same index.
          b_element.setAttribute(
          	Barcode.propertyNames[((Integer)objects[0]).intValue() ][0],
            ir.getProperty(((Integer)objects[0]).intValue()));
        }
       	parent.addContent(b_element);
      }
		}
	}

	/**
	 * Sets one attribute per chosen property on the label element, using the same names and order
	 * as the barcode attributes.
	 */
	void addLabelAttributes (Element e, Barcode ir, Vector chosenXmlIdTypePairs)
	{
		// Excluded labels keep their element, since it may hold barcodes, but get no attributes.
		if (isExcluded(ir)) return;
		int count = chosenXmlIdTypePairs.size();
    for (int i = 0; i < count; i++) {
    	Object[] objects = (Object[]) chosenXmlIdTypePairs.elementAt(i);
      String name = Barcode.propertyNames[((Integer)objects[0]).intValue() ][0];
      String value = ir.getProperty((Integer)objects[0]);
      // Properties with a null value are skipped, so the label only gets attributes for values it
      // actually has.
      if (value != null)
      	e.setAttribute(name,value);
    }
  }
}
