package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.util.ComponentLocator;
import com.dalvivik.pma.util.FileChooser;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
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

/**
 * Window that lets the user pick barcode attributes into an ordered "Chosen" list, set exclusion
 * filters and write the loaded sessions as a CSV or XML report. Settings live in the parent frame
 * and are copied back on create and on window close.
 */
public class ReportGeneratorFrame extends JFrame implements ActionListener,
		Observer {

	// Parent frame
	OdvPrintersFrame parent;

	// The GUI resource strings.
	private ComponentLocator resources = new ComponentLocator('e',
			"com.dalvivik.pma.resources.BarcodeVfy");

	// The GUI components.
	private JButton addButton = new JButton("->");
	private JButton addAllButton = new JButton(">>");
	private JButton removeButton = new JButton("<-");
	private JButton removeAllButton = new JButton("<<");
	private JButton createButton = new JButton(resources.getString("create"));
	private JButton cancelButton = new JButton(resources.getString("cancel"));

	private JLabel statusLabel = new JLabel("");
	private JList choicesList = new JList(new DefaultListModel());
	private JList chosenList = new JList(new DefaultListModel());

	JCheckBox excludeBarcodesBox = new JCheckBox(resources
			.getString("excludebarcodes"));
	JCheckBox excludeRfidBox = new JCheckBox(resources
			.getString("excludeRfidTags"));
	JCheckBox excludeLabelsBox = new JCheckBox(resources
			.getString("excludelabels"));
	JCheckBox excludePassedBox = new JCheckBox(resources
			.getString("excludepassed"));
	JCheckBox excludeFailedBox = new JCheckBox(resources
			.getString("excludefailed"));

	private JTextField reportFilenameField = new JTextField();
	private JLabel filenameLabel = new JLabel(resources
			.getString("reportFilename"));
	private JButton browseButton = new JButton(resources.getString("browse"));

	// Drop down box to select report type
	JComboBox reportTypeCombo = new JComboBox();
	private JLabel reportTypeLabel = new JLabel(
			resources.getString("reportType"));

	// Loaded report data
	Vector reports;
	/**
	 * Set from each session while the XML report is built; they hold the last session processed.
	 */
	String recordName;
	String recordDate;
	/**
	 * Set by list edits and report type changes; nothing in this class reads it back.
	 */
	boolean modified = false;

	private String selectedFileName = "";
	private String selectedDirectory = "";
	/**
	 * Full path from the browse dialog; when non-empty it overrides the text field on store while
	 * the field still shows the browsed file name, because the field only shows the bare file name.
	 */
	private String chosenPath = "";

	/**
	 * Builds, fills and shows the window. Any exception during setup is printed and leaves the
	 * frame partly built.
	 */
	public ReportGeneratorFrame(OdvPrintersFrame parent, Vector reports) {
		this.parent = parent;
		this.reports = reports;

		try {
			// The RFID variant uses its own title, an extra exclude box, combined attribute names
			// in the chosen list and "dm" default file names.
			if (parent.allowRfid) {
				setTitle(resources.getLabel("dvEPCReportGenerator"));
			} else {
				setTitle(resources.getLabel("reportGenerator"));
			}
			choicesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			chosenList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			layoutComponents();

			// Close the window when the close box is clicked.
			addWindowListener(new WindowCloser(this));

			// Load the settings, populate the choices.
			loadSettings();

			// Set the window location.
			com.dalvivik.pma.gui.WindowPlacement.placeRelativeTo(parent, this);
			// Pack after all content is in place so the preferred sizes of the lists and buttons
			// decide the window size.
			pack();
			setVisible(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by the WindowCloser when the close box is clicked; settings are stored and saved
	 * before the window goes away.
	 */
	void windowClosing(WindowEvent e) {
		// Copy the GUI settings into the session parent.
		saveSettings();

		// Close this window.
		dispose();
	}

	// Create a panel containing a labeled scrollable list.
	private JPanel createListPanel(JList list, String description) {
		JScrollPane listPanel = new JScrollPane(list);
		// Fixed preferred and minimum sizes keep both lists the same width no matter how long the
		// attribute names are.
		listPanel.setPreferredSize(new Dimension(200, 200));
		listPanel.setMinimumSize(new Dimension(200, 200));

		listPanel.setAlignmentX(LEFT_ALIGNMENT);

		// Create a panel containing list and description.
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel(description));
		panel.add(Box.createRigidArea(new Dimension(0, 10)));
		panel.add(listPanel);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return panel;
	}

	/**
	 * Gives every button the same fixed 100 by 35 size so BoxLayout does not stretch it, and
	 * routes its clicks to actionPerformed.
	 */
	private void addSizedButton(JPanel panel, JButton button) {
		Dimension size = new Dimension(100, 35);
		button.setPreferredSize(size);
		button.setMinimumSize(size);
		button.setMaximumSize(size);

		panel.add(button);
		button.addActionListener(this);
	}

	private JPanel createTransferButtonPanel() {
		// Create panel containing transfer buttons.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

		addSizedButton(buttonPanel, addButton);
		addSizedButton(buttonPanel, removeButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(0, 5)));

		addSizedButton(buttonPanel, addAllButton);
		addSizedButton(buttonPanel, removeAllButton);

		return buttonPanel;
	}

	// Lay out the Swing components in this frame.
	private void layoutComponents() throws Exception {

		// Create a panel containing the choice boxes.
		JPanel main = new JPanel();
		main.setLayout(new BoxLayout(main, BoxLayout.X_AXIS));
		main.add(createListPanel(choicesList, "Choices"));
		main.add(createTransferButtonPanel());
		main.add(createListPanel(chosenList, "Chosen"));

		// Reports options
		JPanel optionPanel = new JPanel();
		optionPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		optionPanel.setLayout(new BoxLayout(optionPanel, BoxLayout.X_AXIS));
		optionPanel.add(excludeBarcodesBox);
		if (parent.allowRfid) {
			optionPanel.add(excludeRfidBox);
		}
		optionPanel.add(excludeLabelsBox);
		optionPanel.add(excludePassedBox);
		optionPanel.add(excludeFailedBox);

		// Report type box
		JPanel reportPanel = new JPanel();
		reportPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		reportPanel.setLayout(new BoxLayout(reportPanel, BoxLayout.X_AXIS));
		// The order of these items is the report type index used elsewhere: 0 is CSV and 1 is XML.
		reportTypeCombo.addItem(resources.getString("csvreport"));
		reportTypeCombo.addItem(resources.getString("xmlreport"));
		// Registered after the items are added, so filling the combo does not fire a file name
		// reset.
		reportTypeCombo.addActionListener(this);

		reportPanel.add(reportTypeLabel);
		reportPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		reportPanel.add(reportTypeCombo);

		// Report filename box
		JPanel filePanel = new JPanel();
		filePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.X_AXIS));
		filePanel.add(filenameLabel);
		filePanel.add(Box.createRigidArea(new Dimension(5, 0)));
		filePanel.add(reportFilenameField);
		filePanel.add(Box.createRigidArea(new Dimension(5, 0)));
		addSizedButton(filePanel, browseButton);

		// Create the panel containing the dialog buttons.
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(Box.createHorizontalGlue());
		addSizedButton(buttonPanel, createButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		addSizedButton(buttonPanel, cancelButton);

		// Now layout the GUI panels into the dialog.
		Container c = getContentPane();
		c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));

		c.add(main);
		c.add(optionPanel);
		c.add(reportPanel);
		c.add(filePanel);
		c.add(buttonPanel);
	}

	// Remove all values from a list box.
	private void clearList(JList list) {
		((DefaultListModel) list.getModel()).clear();
	}

	// Populate a list box.
	private void populateList(JList list) {
		DefaultListModel model = (DefaultListModel) list.getModel();

		// Adds every attribute name in the order Barcode returns it; nothing is cleared first.
		String[] attributes = Barcode.getAttributeNames();
		for (int index = 0; index < attributes.length; index++) {
			model.addElement(attributes[index]);
		}
	}

	// Remove matching entries from a list box.
	private void removeFromList(JList list, String attributeValue) {
		DefaultListModel model = (DefaultListModel) list.getModel();
		for (int index = 0; index < model.size(); index++) {
			// Entries are compared without their prefix, because saved report properties are
			// stored stripped.
			String element = stripPrefix((String) model.elementAt(index));
			if (element.equals(attributeValue)) {
				model.removeElementAt(index);
			}
		}
	}

	// For currently saved report properties, populate GUI list elements.
	private void populateChosenList() {
		// Each saved property is moved from the choices to the chosen list, so the choices list
		// must already be filled.
		for (int index = 0; index < parent.reportProperties.size(); index++) {
			String propertyValue = (String) parent.reportProperties
					.elementAt(index);

			// With RFID allowed, the saved stripped value is expanded back to the first full
			// attribute name that contains it. An empty string is added when none matches.
			if (parent.allowRfid) {
				((DefaultListModel) chosenList.getModel())
						.addElement(findEntry(propertyValue));
			} else {
				((DefaultListModel) chosenList.getModel())
						.addElement(propertyValue);
			}

			// Remove the entry from the choices list
			removeFromList(choicesList, propertyValue);
		}
	}

	// Remove all values from a list box.
	void emptyList(JList list) {
		((DefaultListModel) list.getModel()).removeAllElements();
	}

	// Read vector values from JList.
	private Vector listValues(JList list) {
		Vector values = new Vector();
		DefaultListModel model = (DefaultListModel) list.getModel();
		for (int index = 0; index < model.size(); index++) {
			// Stored values drop the prefix, so saved properties match the plain names Barcode
			// uses.
			values.addElement(stripPrefix((String) model.elementAt(index)));
		}

		return values;
	}

	public void dispose() {
		super.dispose();
	}

	/**
	 * Override Observer:update.
	 * 
	 * @param observable
	 *            the observed object
	 * @param arg
	 *            the argument; a String is shown as the status text
	 */
	public void update(Observable observable, Object arg) {
		if (arg instanceof String) {
			setStatusText((String) arg);
		}
	}

	public void setStatusText(String text) {
		statusLabel.setText(text);
	}

	private void observe(Observable o) {
		o.addObserver(this);
	}

	private void stopObserving(Observable o) {
		o.deleteObserver(this);
	}

	// Load the settings and populate the GUI elements
	void loadSettings() {
		// The saved index must be 0 or 1, the two combo items.
		reportTypeCombo.setSelectedIndex(parent.reportTypeIndex);
		reportFilenameField.setText(parent.reportFilename);
		excludeBarcodesBox.setSelected(parent.reportExcludeBarcodes);
		excludeRfidBox.setSelected(parent.reportExcludeRfidTags);
		excludeLabelsBox.setSelected(parent.reportExcludeLabels);
		excludePassedBox.setSelected(parent.reportExcludePassed);
		excludeFailedBox.setSelected(parent.reportExcludeFailed);

		// Populate the lists
		populateList(choicesList);
		emptyList(chosenList);
		populateChosenList();
	}

	// Save current settings.
	void saveSettings() {
		// Copy the GUI settings into the session parent.
		storeSettings();

		// Attempt to save the settings to disk.
		try {
			// Persists the parent's settings. A failed save only loses the stored settings; the
			// report is still written.
			parent.save();
		} catch (IOException exception) {
			// Failures to save the settings are ignored.
		}
	}

	// Store the settings into the parent.
	void storeSettings() {
		// An empty chosen path means no file was picked in this window, so the typed name is used.
		// The typed name is also used once the field no longer shows the browsed file name.
		if (chosenPath.length() > 0
				&& reportFilenameField.getText().equals(selectedFileName)) {
			parent.reportFilename = chosenPath;
		} else {
			parent.reportFilename = reportFilenameField.getText();
		}
		parent.reportTypeIndex = reportTypeCombo.getSelectedIndex();
		parent.reportExcludeBarcodes = excludeBarcodesBox.isSelected();
		parent.reportExcludeRfidTags = excludeRfidBox.isSelected();
		parent.reportExcludeLabels = excludeLabelsBox.isSelected();
		parent.reportExcludePassed = excludePassedBox.isSelected();
		parent.reportExcludeFailed = excludeFailedBox.isSelected();
		parent.reportProperties = listValues(chosenList);
	}

	// This code finds the full attribute name given a partial name
	private String findEntry(String propertyValue) {
		String foundString = "";
		boolean stringFound = false;
		String[] attributes;

		// Loop through all entries looking for a matching string
		attributes = Barcode.getAttributeNames();
		// Stops at the first attribute containing the value as a substring, so a short value can
		// match a longer name listed earlier.
		for (int index = 0; !stringFound && index < attributes.length; index++) {
			String element = attributes[index];
			if (element.indexOf(propertyValue) >= 0) {
				stringFound = true;
				foundString = element;
			}
		}

		return foundString;
	}

	// Strip attribute prefixes, return just the value.
	private String stripPrefix(String value) {
		// A name containing "[B" loses its first 10 characters and one containing "[R" loses its
		// first 7. For example, a 15-character name with "[B" keeps its last 5. Values without
		// either marker are returned unchanged.
		if (value.indexOf("[B") >= 0) {
			value = value.substring(10);
		} else if (value.indexOf("[R") >= 0) {
			value = value.substring(7);
		}
		return value;
	}

	// Generate the selected report.
	void generateReport() {

		// Read the GUI lists.
		Vector attrLabels = new Vector();
		DefaultListModel listModel = (DefaultListModel) chosenList.getModel();

		for (int index = 0; index < listModel.getSize(); index++) {
			String value = stripPrefix((String) listModel.getElementAt(index));

			// Slot 0 holds the attribute label used to look values up on a barcode. Slot 1 holds
			// the stripped name that the CSV header writes.
			Object[] attribute = new Object[2];
			attribute[0] = Barcode.attributeLabel(value);
			attribute[1] = value;

			attrLabels.add(attribute);
		}

		// Write the CSV or XML file.
		int reportTypeIndex = reportTypeCombo.getSelectedIndex();
		// Only indexes 0 and 1 write a file; any other index writes nothing.
		if (reportTypeIndex == 0) {
			writeCsvReport(attrLabels, reports);
		}
		if (reportTypeIndex == 1) {
			writeXmlReport(attrLabels, reports);
		}
	}

	// Process events.
	public void actionPerformed(ActionEvent evt) {
		JList fromList = choicesList;
		JList toList = chosenList;
		Object o = evt.getSource();

		if (o == createButton) {
			// Settings are saved first so the report uses the current file name and exclusion
			// filters from the parent.
			saveSettings();
			generateReport();
			return;
		} else if (o == browseButton) {
			String extension = "csv";
			String extensionDescription = resources.getLabel("odvCsvFile");

			if (reportTypeCombo.getSelectedIndex() == 1) {
				extension = "xml";
				extensionDescription = resources.getLabel("odvXmlFile");
			}

			// Ask the user for the report file.
			FileChooser fileChooser = new FileChooser(extension,
					extensionDescription);

			int returnVal = fileChooser.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// The dialog's file name and parent directory are kept apart so the field shows
				// just the name while chosenPath keeps the full path.
				selectedFileName = fileChooser.getSelectedFile().getName();
				selectedDirectory = fileChooser.getSelectedFile().getParent()
						+ File.separatorChar;
				// When the file's directory equals the working directory, the directory is dropped
				// and chosenPath becomes a relative name.
				if (System.getProperty("user.dir", "").equals(
						fileChooser.getSelectedFile().getParent())) {
					selectedDirectory = "";
				}
				chosenPath = selectedDirectory + selectedFileName;
				reportFilenameField.setText(selectedFileName);
			}
			return;
		} else if (o == reportTypeCombo) {
			String filename;
			if (parent.allowRfid) {
				filename = "dmreport.csv";
			} else {
				filename = "odvreport.csv";
			}

			// Changing the report type replaces any typed or browsed name in the field with the
			// default name for that type.
			if (reportTypeCombo.getSelectedIndex() == 1) {
				if (parent.allowRfid) {
					filename = "dmreport.xml";
				} else {
					filename = "odvreport.xml";
				}
			}

			reportFilenameField.setText(filename);
			chosenPath = "";
			modified = true;
		} else if (o == cancelButton) {
			dispose();
		} else if (o == addAllButton || o == removeAllButton) {
			// Clear all entries from both lists
			clearList(fromList);
			clearList(toList);
			if (o == addAllButton) {
				populateList(chosenList);
			} else {
				populateList(choicesList);
			}

			// Set the modified flag
			modified = true;
			return;
		} else if (o == addButton) {
		fromList = choicesList;
		toList = chosenList;
		} else if (o == removeButton) {
		fromList = chosenList;
		toList = choicesList;
		} else {
			return;
		}

		// Get the selected item and move it to the other list.
		int index = fromList.getSelectedIndex();
		if (index >= 0) {
			DefaultListModel fromModel = (DefaultListModel) fromList.getModel();
			DefaultListModel toModel = (DefaultListModel) toList.getModel();
			// Several selected items are inserted in order at the target's selected index, or
			// appended when the target has no selection. They are then removed from the source
			// from the highest index down so that earlier indices stay valid.
			if (fromList.getSelectedIndices().length > 1) {
				int nodeType;
				int[] selItems = fromList.getSelectedIndices();
				if (!toList.isSelectionEmpty()) {
					nodeType = toList.getSelectedIndex();
				} else {
					nodeType = toModel.size();
				}
				for (int j = 0; j < selItems.length; j++) {
					toModel.add(nodeType++, fromModel.getElementAt(selItems[j])
							.toString());
				}
				Arrays.sort(selItems);
				for (int i = selItems.length - 1; i >= 0; i--) {
					fromModel.remove(selItems[i]);
				}
			} else {
				// A single item goes before the target's selected entry, or at the end when
				// nothing is selected there.
				if (toList.isSelectionEmpty()) {
					toModel.addElement(fromList.getSelectedValue().toString());
				} else {
					toModel.add(toList.getSelectedIndex(), fromList
							.getSelectedValue().toString());
				}
				fromModel.remove(index);
			}

			// Set the modified flag
			modified = true;
		}
	}

	/**
	 * Returns true when any enabled filter matches. Passed and failed are split on isPassed, so
	 * enabling both excludes every barcode.
	 */
	boolean isExcluded(Barcode barcode) {
		if (parent.reportExcludeBarcodes && barcode.isBarcode()) {
			return true; // Exclude barcodes.
		}

		if (parent.reportExcludeLabels && barcode.isLabel()) {
			return true; // Exclude labels
		}

		if (parent.reportExcludeRfidTags && barcode.isRfid()) {
			return true; // Exclude rfid tags.
		}

		if (parent.reportExcludePassed || parent.reportExcludeFailed) {
			if (parent.reportExcludePassed && barcode.isPassed()) {
				return true; // Exclude passed barcodes.
			}
			if (parent.reportExcludeFailed && !barcode.isPassed()) {
				return true; // Exclude failed barcodes.
			}
		}

		return false; // Do not exclude this barcode.
	}

	// Transform the captured session information into a CSV file.
	private void writeCsvReport(Vector attributes, Vector reports) {
		// Calling storeSettings here makes parent.reportFilename current even when this is called
		// without a prior save.
		int attrCount = attributes.size();

		// Copy the GUI settings into the session parent.
		storeSettings();

		// Attempt to open the file and write the captured data.
		try {
			// Overwrites any existing file. Values are written as they are, with no quoting, so a
			// comma inside a value adds a column.
			FileWriter writer = new FileWriter(parent.reportFilename);

			// Write the attribute description labels.
			for (int index = 0; index < attrCount; index++) {
				if (index != 0) {
					writer.write(",");
				}
				// The header uses the stripped names from slot 1, while each row looks values up
				// by the labels in slot 0.
				writer.write((String) ((Object[]) attributes.elementAt(index))[1]);
			}
			writer.write("\n");

			// Write the barcode values.
			for (int i = 0; i < reports.size(); i++) {
				VerifySession session = (VerifySession) reports.elementAt(i);
				for (int j = 0; j < session.getBarcodeCount(); j++) {
					Barcode barcode = session.getBarcode(j);

					// Only process this barcode if it is not excluded
					if (!isExcluded(barcode)) {

						for (int index = 0; index < attrCount; index++) {
							if (index != 0) {
								writer.write(",");
							}
							String value = barcode
									.getAttributeValue((String) ((Object[]) attributes
											.elementAt(index))[0]);
							writer.write(value);
						}
						writer.write("\n");
					}
				}
			}

			// Flush and close the file descriptor.
			writer.flush();
			writer.close();
		} catch (IOException exception) {
			// A write failure is only printed; a partly written file may remain.
			System.out.println("Error writing '" + parent.reportFilename
					+ "': " + exception);
		}
	}

	// Transform the captured session information into an XML file.
	private void writeXmlReport(Vector attributes, Vector sessions) {
		Element data;
		String version = "1.0";

		// Copy the GUI settings into the session parent.
		storeSettings();

		// Create the root element.
		Element root = new Element("DalvivikDataValidation");
		Document doc = new Document(root);

		// Set the XML file level attributes.
		root.setAttribute("Version", version);
		// The root carries the format version and the time the report was written.
		root.setAttribute("SaveDate", Barcode.formatDate(new Date()));

		// Create an element for storing the data.
		data = new Element("Data");
		root.addContent(data);

		// Write the data from each session
		for (int index = 0; index < sessions.size(); index++) {
			VerifySession session = (VerifySession) sessions.elementAt(index);
			recordName = session.getFileName();
			recordDate = session.getDescription();

			// Store values as they are read.
			Vector barcodes = new Vector();

			// Write the barcode values associate with this session.
			for (int j = 0; j < session.getBarcodeCount(); j++) {
				Barcode barcode = null;
				try {
					barcode = session.getBarcode(j);
				} catch (IOException exception) {
					System.out.println("Error reading raw barcode file"
							+ exception);
					continue;
				}

				// A label collects the barcodes read before it.
				if (!parent.reportExcludeLabels && barcode.isLabel()) {

					// Create and add an element for this barcodes.
					Element label = new Element("Label");

					if (barcodes.size() > 0) {
						addBarcodeElements(label, barcodes, attributes);
					}
					// A label element is kept when it has child barcodes, even if the label itself
					// is excluded. It then gets no attributes.
					if (label.getChildren().size() > 0 || !isExcluded(barcode)) {
						data.addContent(label);
						addLabelAttributes(label, barcode, attributes);
					}

					// Collected barcodes are dropped after each label, whether or not the label
					// was kept.
					barcodes.clear();
				}

				// Store or write barcode
				else if ((parent.reportExcludeBarcodes && barcode.isBarcode())
						|| (parent.reportExcludeRfidTags && barcode.isRfid())) {
					// Skip over excludes barcodes.
				} else if (parent.reportExcludeLabels) {
					// With labels excluded, each barcode is written straight under Data with no
					// grouping.
					Vector ltemp = new Vector();
					ltemp.add(barcode);
					addBarcodeElements(data, ltemp, attributes);
				} else {
					barcodes.add(barcode);
				}
			}

			// Barcodes after the last label of a session have no label and go directly under Data.
			if (barcodes.size() > 0) {
				addBarcodeElements(data, barcodes, attributes);
			}
		}

		// Attempt to save the XML to disk.
		try {
			FileOutputStream fos = new FileOutputStream(parent.reportFilename);

			// Use the utf-8 encoding to support foreign language and
			// internationalization.
			Writer out = new OutputStreamWriter(fos, "UTF-8");
			// Two-space indent with new lines; the declared encoding matches the UTF-8 writer.
			XMLOutputter outputter = new XMLOutputter("  ", true, "UTF-8");
			outputter.output(doc, out);
			out.close();

		} catch (IOException exception) {
			System.err
					.println("IO Exception writing document:" + exception);
		}
	}

	/**
	 * Adds an RFID or Barcode element for each barcode that is not excluded, with only the chosen
	 * attributes that the barcode has.
	 */
	void addBarcodeElements(Element parent, Vector barcodes, Vector attributes) {
		int attrCount = attributes.size();

		for (int i = 0; i < barcodes.size(); i++) {
			Barcode ln = (Barcode) barcodes.elementAt(i);

			// Create and add an element for this barcodes.
			Element barcode = null;

			if (ln.isRfid()) {
				barcode = new Element("RFID");
			} else {
				barcode = new Element("Barcode");
			}

			if (!isExcluded(ln)) {
				for (int index = 0; index < attrCount; index++) {
					String value = (String) ((Object[]) attributes
							.elementAt(index))[0];

					if (ln.hasAttribute(value)) {
						barcode.setAttribute(value, ln.getAttributeValue(value));
					}
				}

				parent.addContent(barcode);
			}
		}
	}

	/**
	 * Sets chosen attributes on the label element, named by the barcode's attribute name, and
	 * skips null values.
	 */
	void addLabelAttributes(Element parent, Barcode ln, Vector attributes) {

		if (!isExcluded(ln)) {
			int attrCount = attributes.size();

			for (int index = 0; index < attrCount; index++) {
				Object[] item = (Object[]) attributes.elementAt(index);
				String value = (String) item[0];

				if (ln.hasAttribute(value)) {
					String label = ln.getAttributeName(value);
					String data = ln.getAttributeValue(value);

					if (data != null) {
						parent.setAttribute(label, data);
					}
				}
			}
		}
	}
}
