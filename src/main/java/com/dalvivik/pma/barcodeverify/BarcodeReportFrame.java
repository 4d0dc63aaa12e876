/*
 * Lets the user choose and order report properties between a Choices list and a Chosen list, pick
 * which kinds of entries to exclude, choose CSV or XML output and a file path, and then writes the
 * report. The parent OdvPrintersFrame's public fields hold the shared settings. loadSettings
 * copies them into the controls, and applySettings copies them back. The report writers and
 * isExcluded read the parent's fields, not the checkboxes. generateReport turns the Chosen list
 * into key and label pairs and passes them to writeCsv or writeXml, which walk every LabelVerifier
 * in files and each of its entries.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.FileChooserDialog;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Component;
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

/************************************************************************
 *
 * This is a dialog that obtains the user's report choices
 *
 */
public class BarcodeReportFrame extends JFrame implements ActionListener, Observer
{
	/**
	 * Holds the shared settings: loadSettings reads them, applySettings writes them, and its
	 * exclude flags decide what the writers skip.
	 */
	OdvPrintersFrame parent;
		
	private MessageBundle messages = new MessageBundle('e', "com.dalvivik.pma.resources.BarcodeVfy");
	
	private JButton moveRightButton = new JButton("->");
	private JButton moveAllRightButton = new JButton(">>");
	private JButton moveLeftButton = new JButton("<-");
	private JButton moveAllLeftButton = new JButton("<<");
	private JButton okButton = new JButton(messages.getLabel("ok"));
	private JButton cancelButton = new JButton(messages.getLabel("cancel"));
	private JLabel statusLabel = new JLabel("");
	/**
	 * Both lists hold display strings that may carry a "[B" or "[R" marker; stripPrefix turns them
	 * back into property labels.
	 */
	private JList choicesList = new JList(new DefaultListModel());
	private JList chosenList = new JList(new DefaultListModel());
		
		
	JCheckBox excludeBarcodesBox = new JCheckBox(messages.getLabel("excludebarcodes"));
	JCheckBox excludeRfidTagsBox = new JCheckBox(messages.getLabel("excludeRfidTags"));
	JCheckBox excludeLabelsBox = new JCheckBox(messages.getLabel("excludelabels"));
	JCheckBox excludePassedBox = new JCheckBox(messages.getLabel("excludepassed"));
	JCheckBox excludeFailedBox = new JCheckBox(messages.getLabel("excludefailed"));
	
	private JTextField reportPathField = new JTextField();
	private JLabel reportPathLabel = new JLabel(messages.getLabel("reportCompletePath"));
	private JButton browseButton = new JButton(messages.getLabel("browse"));
	
		
		
	JComboBox reportTypeCombo = new JComboBox();
	private JLabel reportTypeLabel = new JLabel(messages.getLabel("reportType"));
	

	/**
	 * The writers cast each element to LabelVerifier; setFiles empties this vector in place before
	 * replacing it.
	 */
	Vector files;
	
	/**
	 * Printer and connection names of the verifier that writeXml is walking; only writeXml assigns
	 * them.
	 */
	String currentName;
	String currentTitle;
	
	
	/**
	 * Set by list moves and by changes of report type.
	 */
	boolean dirty = false;
		
	/**
	* report file name 
	*/
	public String reportFileName = "";							

		
	/**
	* report folder with trailing separator 
	*/
	public String reportDir = System.getProperty("user.dir", "");
	
	
	/**
	 * Takes the report folder and file name from the parent, so the user.dir default above is
	 * replaced at once. Nothing is built here; the controls hold no data until showDialog runs.
	 */
	public BarcodeReportFrame(OdvPrintersFrame parent,Vector files)
	{
		this.parent = parent;
		this.files = files;
		this.reportDir = parent.reportFileDir;
		this.reportFileName = parent.reportFileName;
	}
	
	/**
	* Build the window, load the settings and optionally show it
	*/
	public void showDialog(boolean showit)
	{
		try
		{
			// buildLayout must come first because loadSettings selects a combo index, and the
			// combo has no items until buildLayout adds them.
			buildLayout();
			// The combo's action listener is already registered, so the index selection in
			// loadSettings goes through actionPerformed, which puts a default file name in the
			// path field.
			loadSettings();  										// get settings from parent window
			
			// With showit false the controls are still built and loaded, so generateReport can run
			// without the window ever appearing.
			if (showit)
			{
				if(parent.allowRfid)
				{
					if(parent.isEpcDataUtility())
					{
						this.setTitle(messages.getString("epcdUtilReportParms"));
					}
					else
					{
						this.setTitle(messages.getString("dvEPCReportGenerator"));
					}
				}
				else
				{
					this.setTitle(messages.getString("reportGenerator"));
				}
				choicesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				chosenList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);;
				this.addWindowListener(new WindowCloseListener(this));
				com.dalvivik.pma.gui.WindowLocator.placeWindow(parent,this);	
				pack();
				setVisible(true);
			}
		} catch (Exception e) {
			// A failure while building or loading is only printed, and the window may be left
			// partly built.
			e.printStackTrace();
		}
	}
	
	/************************************************************
	 *
	 * Called when the user closes the window.
	 */
	void closeWindow(WindowEvent e)
	{
		// Closing the window keeps the user's changes, as OK does; only Cancel discards them.
		saveAndClose();
		this.dispose();
	}

	
	
	/************************************************************
	 *
	 * Builds the list panel with a title.
	 *
	 */

	private JPanel createListPanel(JList list, String title)
	{
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setPreferredSize(new Dimension(200, 200));
		scrollPane.setMinimumSize(new Dimension(200, 200));
		scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		JPanel listPane = new JPanel();
		listPane.setLayout(new BoxLayout(listPane, BoxLayout.Y_AXIS));
		JLabel label = new JLabel(title);
		listPane.add(label);
		listPane.add(Box.createRigidArea(new Dimension(0,10)));
		listPane.add(scrollPane);
		listPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		return (listPane);
	}
	
	
	
	/**************************************************************************
	 *
	 * Adds a button to a panel. Set a fixed size so they don't stretch.
	 */
	private void addButton(JPanel panel, JButton button)
	{
		// The fixed maximum size stops the box layout from stretching the button. Every button
		// added here also reports to actionPerformed, which is how the move, browse, OK and Cancel
		// buttons are routed.
		Dimension butSize = new Dimension(100, 35);
		button.setPreferredSize(butSize);
		button.setMinimumSize(butSize);
		button.setMaximumSize(butSize);
		panel.add(button);
		button.addActionListener(this);
	}
		
	

	
	/**************************************************************************
	 *
	 * Create the arrow panel. The move buttons.
	 *
	 */
	private JPanel createArrowPanel()
	{
		JPanel arrowPane = new JPanel();
		arrowPane.setLayout(new BoxLayout(arrowPane, BoxLayout.Y_AXIS));
		addButton(arrowPane, moveRightButton);
		addButton(arrowPane, moveLeftButton);
		arrowPane.add(Box.createRigidArea(new Dimension(0,5)));
		addButton(arrowPane, moveAllRightButton);
		addButton(arrowPane, moveAllLeftButton);
		return(arrowPane);
	}

	
	
	/**************************************************************************
	 * Build the entire layout
	 * 
	 */
	private void buildLayout()throws Exception
	{
		JPanel listsPane = new JPanel(); 									// panels containing lists and move arrows
		listsPane.setLayout(new BoxLayout(listsPane, BoxLayout.X_AXIS));
		listsPane.add(createListPanel(choicesList, "Choices"));
		listsPane.add(createArrowPanel());
		listsPane.add(createListPanel(chosenList, "Chosen"));
		
		
	    JPanel excludePane = new JPanel();									// create the exclude checkboxes panel
	    excludePane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
	    excludePane.setLayout(new BoxLayout(excludePane, BoxLayout.X_AXIS));
		excludePane.add(excludeBarcodesBox);
		// The RFID exclusion box is shown only when RFID is allowed, but loadSettings and
		// applySettings still load and apply its state either way.
		if(parent.allowRfid){
			excludePane.add(excludeRfidTagsBox);
		}
		excludePane.add(excludeLabelsBox);
		excludePane.add(excludePassedBox);
		excludePane.add(excludeFailedBox);

		
	    JPanel reportTypePane = new JPanel();								// create the output report type panel
	    reportTypePane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    reportTypePane.setLayout(new BoxLayout(reportTypePane, BoxLayout.X_AXIS));
	    // Item order matters: index 0 means CSV and index 1 means XML throughout the class,
	    // including parent.reportTypeIndex.
	    reportTypeCombo.addItem(messages.getLabel("csvreport"));
		reportTypeCombo.addItem(messages.getLabel("xmlreport"));
	    reportTypeCombo.addActionListener(this);
		reportTypePane.add(reportTypeLabel);
		reportTypePane.add(Box.createRigidArea(new Dimension(5,0)));
		reportTypePane.add(reportTypeCombo);
		
		
		
	    JPanel manualReportPane = new JPanel();								// create the panel for entering report path
	    manualReportPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    manualReportPane.setLayout(new BoxLayout(manualReportPane, BoxLayout.X_AXIS));
	    manualReportPane.add(reportPathLabel);
	    manualReportPane.add(Box.createRigidArea(new Dimension(5,0)));
	    manualReportPane.add(reportPathField);
	    manualReportPane.add(Box.createRigidArea(new Dimension(5,0)));
		addButton(manualReportPane, browseButton);
	    
	   
	    
	    
	    JPanel buttonPane = new JPanel();									// create the ok and cancel buttons panel
	    buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
	    buttonPane.add(Box.createHorizontalGlue());
	    addButton(buttonPane, okButton);
	    buttonPane.add(Box.createRigidArea(new Dimension(5,0)));
		addButton(buttonPane, cancelButton);
	    

	    
	    Container contentPane = getContentPane(); 							// get the content pane
	    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		
	    // The EPC data utility hides the property lists and exclusion boxes, so its report uses
	    // the chosen properties restored by loadSettings and the exclusions it forces.
	    if (!parent.isEpcDataUtility())
	    {
		    contentPane.add(listsPane);
		    contentPane.add(excludePane);
	    }
	    contentPane.add(reportTypePane);
	    contentPane.add(manualReportPane);
	    contentPane.add(buttonPane);
	}

	
	
	/*************************************************************
	 *
	 * Empty a JList
	 */
	private void clearModel(JList list)
	{
		DefaultListModel listModel = (DefaultListModel)list.getModel();
		listModel.clear();
	}
	
	
	/*************************************************************
	 *
	 * Fill a list with all report property names
	 */
	private void fillChoices(JList list)
	{
		// Appends rather than replaces, so callers clear the model first when they want a fresh
		// full list.
		DefaultListModel model = (DefaultListModel)list.getModel();
		String[] properties = BarcodeReport.getPropertyNames();
		for (int i=0;i < properties.length;i++)
		{
			model.addElement(properties[i]);
		}
	}
	
	
	

	
	/*************************************************************
	 *
	 * Remove an element from a JList
	 */
	private void removeFromList(JList list, String element)
	{
		// Entries are compared after their marker is stripped, so a bare property label matches
		// the list's prefixed display string.
		String tmp = "";
		DefaultListModel model = (DefaultListModel)list.getModel();
		for (int i=0;i < model.size();i++)									// see if it's in the list
		{
			tmp = (String)model.elementAt(i);				
			tmp = stripPrefix(tmp);
			if (tmp.equals(element))
			{
				model.removeElementAt(i);
			}
		}
	}
	
	
	

	/*************************************************************
	 *
	 * Move the properties saved in the parent into the chosen list
	 */
	private void restoreChosen()
	{
		String element = "";
		// The parent stores bare names. With RFID allowed, findFullName maps each one back to its
		// full display string; otherwise it is added as stored. Each restored name is then taken
		// out of Choices, which is why loadSettings fills Choices before calling this.
		for (int i=0;i < parent.reportProperties.size();i++)
		{
			element = (String)parent.reportProperties.elementAt(i);
			if(parent.allowRfid){
				((DefaultListModel)chosenList.getModel()).addElement(findFullName(element));
			}else{
				((DefaultListModel)chosenList.getModel()).addElement(element);
			}
			removeFromList(choicesList,element);
		}
	}
	


	void clearList(JList list)
	{
		((DefaultListModel)list.getModel()).removeAllElements();
	}
	
	
	/**
	 * Returns the chosen entries in list order with markers removed, for storage in the parent.
	 * When the product type is 2, entries containing "[R" are left out, so RFID properties chosen
	 * there are not saved.
	 */
	private Vector collectEntries(JList list)
	{
		Vector fieldNames = new Vector();					        // the return
		
		DefaultListModel model = (DefaultListModel)list.getModel();	// get the list model
		for (int i=0;i < model.size();i++)								
		{
			if(ProductFrame.getProductType() != 2 || (ProductFrame.getProductType() == 2 && 
					((String)model.elementAt(i)).indexOf("[R")==-1))
			{
				fieldNames.addElement(stripPrefix((String)model.elementAt(i)));
			}
		}
		
		return(fieldNames);
	}
	

	public void dispose()
	{
		super.dispose();
	}


	/*************************************************************
	 *
	 * Show status messages sent by observed objects
	 */
	public void update(Observable o, Object arg)
	{
		// Only String arguments change the status text; other notifications are ignored.
		if (arg instanceof String)
		{
			setStatus((String)arg);
		}
	}
	
	
	public void setStatus(String message)
	{
		statusLabel.setText(message);
	}
	
	
	private void observe(Observable observable)
	{
		observable.addObserver(this);
	}
	
	
	private void stopObserving(Observable observable)
	{
		observable.deleteObserver(this);
	}
	
	
	/************************************************************
	 *
	 * Apply settings from the parent window
	 *
	 */
	void loadSettings()
	{
		// parent.reportTypeIndex must be 0 or 1 to match the two combo items; any other value
		// makes setSelectedIndex throw, and showDialog catches that.
		reportTypeCombo.setSelectedIndex(parent.reportTypeIndex);
		// For the EPC data utility the saved exclusions are ignored: barcodes are always excluded
		// and nothing else is.
		if (parent.isEpcDataUtility())
		{
			excludeBarcodesBox.setSelected(true);
			excludeRfidTagsBox.setSelected(false);
			excludeLabelsBox.setSelected(false);
			excludePassedBox.setSelected(false);
			excludeFailedBox.setSelected(false);
		}
		else
		{
			excludeBarcodesBox.setSelected(parent.reportExcludeBarcodes);
			excludeRfidTagsBox.setSelected(parent.reportExcludeRfidTags);
			excludeLabelsBox.setSelected(parent.reportExcludeLabels);
			excludePassedBox.setSelected(parent.reportExcludePassed);
			excludeFailedBox.setSelected(parent.reportExcludeFailed);
		}
		// Order matters: Choices gets every property, Chosen is emptied, then restoreChosen moves
		// the saved ones across.
		fillChoices(this.choicesList);	
		clearList(chosenList);
		restoreChosen();	
	}


	/*************************************************************
	 *
	 * Save the settings
	 *
	 */
	void saveAndClose()
	{
		// Despite the name this does not dispose the window; the OK and close paths dispose after
		// calling it. A failed parent.save() is ignored, so the in-memory settings still change.
		applySettings();
		try
		{
			parent.save();
		} catch (IOException ioe)
		{
		}
	}


	/*************************************************************
	 *
	 * Apply the settings
	 *
	 */
	void applySettings()
	{
		reportFileName = reportPathField.getText();								// get the bare report file name
		// A name containing ".csv" or ".xml" anywhere is kept as typed. Otherwise the extension
		// follows the combo: "out" with XML selected becomes "out.xml", and an empty field with
		// CSV selected becomes ".csv".
		if ((reportFileName.indexOf(".csv") != -1) || (reportFileName.indexOf(".xml") != -1))
		{
			// do nothing		
		}
		else
		{
			if (reportTypeCombo.getSelectedIndex() == 0)
			{
				reportFileName = reportFileName + ".csv";
			}
			else
			{
				reportFileName = reportFileName + ".xml";
			}
		}
		// reportDir is expected to end with a separator, which the browse handler adds; the two
		// strings are joined with nothing between them.
		parent.reportCompletePath = reportDir + reportFileName;				// set the complete path in the parent
		parent.reportFileDir = reportDir;									// set the folder
		parent.reportFileName = reportFileName;								// set the file name
		parent.reportTypeIndex = reportTypeCombo.getSelectedIndex();
		parent.reportExcludeBarcodes = excludeBarcodesBox.isSelected();		// apply the exclude choices
		parent.reportExcludeRfidTags = excludeRfidTagsBox.isSelected();		// apply the exclude choices
		parent.reportExcludeLabels = excludeLabelsBox.isSelected();
		parent.reportExcludePassed = excludePassedBox.isSelected();
		parent.reportExcludeFailed = excludeFailedBox.isSelected();
		// Chosen properties are stored without markers, so restoreChosen relies on findFullName to
		// map them back.
		parent.reportProperties = collectEntries(chosenList);
	}
	
	/**
	 * Returns the first property name that contains name as a substring, or an empty string when
	 * none does. A short name found inside several names matches whichever comes first in
	 * getPropertyNames.
	 */
	private String findFullName(String name)
	{
		String longName = "";
		String[] properties = BarcodeReport.getPropertyNames();
		for (int i=0;i < properties.length;i++)
		{
			String str = properties[i];
			if(str.indexOf(name) >=0)
			{
				longName = str;
				break;
			}
		}
		
		return longName;
	}
	
	/*************************************************************
	 *
	 * Remove the prefix.
	 */
	private String stripPrefix(String str)								
	{
		// The marker may appear anywhere in the string, but a fixed count is always cut from the
		// front: ten characters when "[B" is present, otherwise seven when "[R" is present.
		// Strings with neither marker come back unchanged.
		if(str.indexOf("[B")>=0)
		{
			str = str.substring(10);
		}
		else if (str.indexOf("[R")>=0)
		{
			str = str.substring(7);
		}
		
		return(str);
	}



	/*************************************************************
	 *
	 * Create a report with the current settings
	 *
	 */
	void generateReport()
	{
		// Each kept entry becomes a two-element array. Index 0 is the key that
		// BarcodeReport.findKeyByLabel gives for the label and is used to look up values. Index 1
		// is the label and is used as the CSV column heading.
		Vector props = new Vector();									// build the vector of selected properties
		DefaultListModel model = (DefaultListModel)chosenList.getModel();
		String text;
		
		for (int i=0;i < model.getSize();i++)
		{
			text  = (String)model.getElementAt(i);							// retrieve this entry
			// This filter reads the exclude flags stored in the parent, not the checkboxes.
			if (!isExcludedName(text))										// skip entries of excluded section
			{
				text = stripPrefix(text);
				Object[] arr = new Object[2];								// add a key, value entry
				arr[0] = BarcodeReport.findKeyByLabel(text);
				arr[1] = text;
				props.add(arr);
			}
		}
		// Only indices 0 and 1 produce output.
		if (reportTypeCombo.getSelectedIndex() == 0)						// generate a csv report
		{
			writeCsv(props,files);
		}
		
		if (reportTypeCombo.getSelectedIndex() == 1)						// generate an xml report
		{
			writeXml(props,files);
		}
	}
	
	
		
	/*************************************************************
	 *
	 * Handle the button events
	 */
	public void actionPerformed(ActionEvent ae)
	{
		// All the move buttons share the code after the if chain. The move defaults to left to
		// right, and the left button swaps source and destination.
		JList sourceList = choicesList;
		JList destList = chosenList;
		int index;
		String fname, ftype;
		
		Object source = ae.getSource();										// get the event source
		if (source == okButton)
		{
			saveAndClose();
			dispose();
		}
		else if (source == browseButton)
		{
				// The chooser's filter and default folder follow the report type. Only a result of
				// 0 updates the file name and the folder. The folder is stored with a trailing
				// separator so applySettings can append the name.
				fname = "csv";
				ftype = messages.getString("odvCsvFile");
				if (reportTypeCombo.getSelectedIndex() == 1)
				{
					fname = "xml";
					ftype = messages.getString("odvXmlFile");
				}
				FileChooserDialog.setDefaultDirectory(reportDir);
				FileChooserDialog dlg = new FileChooserDialog(fname,ftype);
			    dlg.setFileName2(reportPathField.getText());
			    if (dlg.showSaveDialog(this) == 0)
			    {
					reportFileName = dlg.getSelectedFile().getName();	// get the file name
					reportDir = dlg.getSelectedFile().getParent() + File.separatorChar;	// get the folder with trailing slash
					reportPathField.setText(reportFileName);			// show it
			    }
			    else 
			    {
				}
				return;
		}
		else if (source == this.reportTypeCombo)
		{
			// Changing the type replaces whatever is in the path field with a default name. The
			// RFID and EPC utility flags pick the name, and index 1 gives it .xml while any other
			// index gives .csv.
			String tempname = "";
			if(parent.allowRfid)
			{
				if(parent.isEpcDataUtility())
				{
					tempname = "epcdu_report.csv";
				}
				else
				{
					tempname= "dmreport.csv";
				}
			}
			else
			{
					tempname= "odvreport.csv";
			}
			if (reportTypeCombo.getSelectedIndex() == 1)
			{
				if(parent.allowRfid)
				{
					if(parent.isEpcDataUtility())
					{
						tempname = "epcdu_report.xml";
					}
					else
					{
						tempname= "dmreport.xml";
					}
				}
				else
				{
						tempname= "odvreport.xml";
				}
				
			}
			reportPathField.setText(tempname);
			dirty = true;
		}
		else if (source == cancelButton)
		{
			dispose();
		}
		else if (source == moveAllRightButton || source == moveAllLeftButton)	// move everything
		{
			// Both lists are emptied and the target is refilled with every property in
			// getPropertyNames order, so any custom order in Chosen is lost.
			clearModel(sourceList);
			clearModel(destList);
			if (source == moveAllRightButton)
			{
				fillChoices(this.chosenList);
			}
			else
			{
				fillChoices(this.choicesList);
			}
			dirty = true;
			return;
		}
		else if (source == moveRightButton) 								// left to right
		{
		}
		else if (source == moveLeftButton) 									// right to left
		{
			sourceList = chosenList;
			destList = choicesList;
		}
		else
		{
			return;

		}
		
																			// does the source list have anything selected?
		int[] si = null;
	    // getSelectedIndex gives the lowest selected index, or -1 when nothing is selected, in
	    // which case nothing moves.
	    index = sourceList.getSelectedIndex();
	    if (index >= 0)
	    {
	    	DefaultListModel sm, dm;
	    	sm = (DefaultListModel)sourceList.getModel();
	    	dm = (DefaultListModel)destList.getModel();
	    	

	    	// Several selected entries are inserted as a block, in their source order. The block
	    	// starts at the destination's selected index, or at its end when nothing there is
	    	// selected.
	    	if (sourceList.getSelectedIndices().length > 1)					// is more than one value selected?
	    	       {
	    	    	   si = sourceList.getSelectedIndices();
	    	    	   int start;
	    	    	   if (!destList.isSelectionEmpty())
	    	    	   {
	    	    		   	index = destList.getSelectedIndex();
	    	    		   start = index;
	    	    	   }
	    	    	   else
	    	    		   start = dm.size();
					for (int ii = 0; ii < si.length; ii++)
					{
						dm.add(start, sm.getElementAt(si[ii]).toString());
						start++;
					}
	    	    	   
	    	    	   // Removing from the highest index down keeps the lower indices valid; with
	    	    	   // {1, 3} selected, index 3 is removed first, then index 1.
	    	    	   Arrays.sort(si);
					for (int ii = si.length -1; ii >= 0; ii--)				// remove from the end so indices stay valid
					{
						sm.remove(si[ii]);
					}
	    	}
	    	else
	    	{
			    // A single entry is inserted before the destination's selected entry, or appended
			    // when nothing there is selected.
			    if (destList.isSelectionEmpty())							// is anything selected in the destination list?		
			    {
			        dm.addElement(sourceList.getSelectedValue().toString());
		    	}
			    else
			    {
			    	dm.add(destList.getSelectedIndex(), sourceList.getSelectedValue().toString());
			    }
	    		sm.remove(index);
	    	}
		    dirty = true;													// set the dirty flag

	    }
		return;
	}
	
	
	
	
	/*************************************************************
	 *
	 * Whether a report entry is excluded by the current settings
	 */
	boolean isExcluded(BarcodeReport rr)
	{
		// Type exclusions are checked first. After that, the passed and failed options split on
		// isValid, so with both set every entry is excluded. All flags come from the parent, so
		// they match the dialog only after applySettings has run.
		if (((parent.reportExcludeBarcodes) && rr.isBarcode()) || ((parent.reportExcludeLabels) && rr.isLabel()) || 
			(parent.reportExcludeRfidTags && rr.isRfid()))
		{
			return true;
		}
		
		if (parent.reportExcludePassed || parent.reportExcludeFailed)
		{
			if ((parent.reportExcludePassed) && rr.isValid())
			{
				return true;
			}
				
			if ((parent.reportExcludeFailed) && !rr.isValid())
			{
				return true;
			}
		}
		return false;
	}
	
	
	
	/*************************************************************
	 *
	 * Whether a list entry belongs to an excluded section
	 */
	boolean isExcludedName(String listName)
	{
		// Works on list display strings: an entry containing "[B" is dropped when barcodes are
		// excluded, and one containing "[R" when RFID tags are. The label, passed and failed
		// exclusions do not apply here.
		if ((parent.reportExcludeBarcodes && (listName.indexOf("[B") >= 0)) ||  (parent.reportExcludeRfidTags && listName.indexOf("[R") >= 0))
			return true;
		
		return false;
	}
	
	
	/*************************************************************
	 *
	 * Output a .csv report
	 */

	private void writeCsv(Vector props, Vector files)
	{
		Object[] entry;
		LabelVerifier fr;
		boolean hasEpc;
		BarcodeReport rr;
		String fmt;

		
		int numProps = props.size();
		// applySettings runs before writing so that the output path, and the exclude flags that
		// isExcluded reads, match the dialog.
		applySettings();
		try
		{
			FileWriter fw = new FileWriter(parent.reportCompletePath);
			// One heading per chosen property, taken from the label at index 1 and separated by
			// commas.
			for (int i=0;i < numProps;i++)						// output the property headings in a .csv row
			{
				if (i != 0)
					fw.write(",");
				entry = (Object[])props.elementAt(i);
				fmt = (String)entry[1];
				fw.write(fmt);
			}
			fw.write("\n");

			for (int i=0;i < files.size();i++)
			{
				fr = (LabelVerifier)files.elementAt(i);
				hasEpc = fr.checkRfid();
				// A property that does not apply to an entry still gets its comma, leaving an
				// empty cell, so each row keeps the heading's column count. An IOException from
				// getReaderLabel ends the whole write at the catch below.
				for (int ii=0; ii < fr.getLabelCount(); ii++)
				{
					rr = fr.getReaderLabel(ii);
					if (isExcluded(rr))
					{
					}
					else
					{
						for (int j=0;j<numProps;j++)
						{
							if (j != 0)
								fw.write(",");
							
							entry = (Object[])props.elementAt(j);

							if (rr.isPropertyApplicable((String)entry[0], hasEpc))
							{
								fw.write(rr.getDisplayValue((String)entry[0]));
							}
						}
						fw.write("\n");
					}
				}
			}
			
			fw.flush();
			fw.close();
		} catch (IOException ioe) 
		{
			System.out.println("Error writing '" + parent.reportCompletePath + "': " + ioe);
		}
	}


	/*************************************************************
	 *
	 * Output an .xml report
	 */
	private void writeXml(Vector props, Vector files)
	{
		String version="1.0";
		
		// Runs for the same reason as in writeCsv: the path and the exclude flags must reflect the
		// dialog.
		applySettings();
		Element topElement = new Element("DalvivikDataValidation");			// topmost element
		Document document = new Document(topElement);
		// The root attributes record the document version and the time of saving, formatted by
		// BarcodeReport.formatDate.
		topElement.setAttribute("Version",version);						// PDV document version
		topElement.setAttribute("SaveDate",BarcodeReport.formatDate(new Date()));	// report save date
		
		Element dataElement = new Element("Data");						// Data element
		topElement.addContent(dataElement);
		LabelVerifier f;
		BarcodeReport rr;
		boolean hasEpc;
		
		Element labelElement = null;

		
		for (int i=0;i < files.size();i++)								// for each verifier
		{
			f = (LabelVerifier)files.elementAt(i);
			
																		// save the printer and connection names
			currentName = f.getPrinterName();
			currentTitle = f.getConnectionName();

			hasEpc = f.checkRfid();
			// Holds the non-label entries read since this verifier's last label; it starts empty
			// for each verifier.
			Vector orphanBarcodes = new Vector();
			
			for (int ii=0;ii < f.getLabelCount(); ii++)
			{
				rr = null;
				try
				{
					rr = f.getReaderLabel(ii);
				} catch (IOException ioe)
				{
					System.out.println("Error reading raw barcode file" + ioe);
					// An unreadable entry is logged and skipped, and the rest of the verifier is
					// still written.
					continue;
				}
				// When a label entry arrives, the entries gathered before it become its children.
				// The Label element is added to Data if it received children or the label itself
				// passes isExcluded, and then it gets the label's own attributes. With labels
				// excluded, label entries fall to the next branch, where isExcluded rejects them.
				// Every other entry then collects here and ends up directly under Data.
				if (!parent.reportExcludeLabels && (rr.isLabel()))
				{
					labelElement = new Element("Label");
					if(orphanBarcodes.size()>0)
					{
						addBarcodeElements(labelElement,orphanBarcodes,props,hasEpc);
					}
					if(labelElement.getChildren().size() >0 || !isExcluded(rr))
					{
						dataElement.addContent(labelElement);
						addLabelElement(labelElement,rr,props,hasEpc);
					}
					orphanBarcodes.clear();
				}
				else if (!isExcluded(rr))
				{
					orphanBarcodes.add(rr);
				}
			}
			// Entries after the verifier's last label have no label to join, so they go straight
			// under Data.
			if(orphanBarcodes.size()>0)
			{
				addBarcodeElements(dataElement,orphanBarcodes,props,hasEpc);
			}
		}
		try 
		{
			Writer writer = new OutputStreamWriter(new FileOutputStream(parent.reportCompletePath));
			// Output is indented by two spaces with new lines; an IOException here is only
			// printed.
			XMLOutputter outputter = new XMLOutputter("  ",true,"UTF-8");	// use two spaces as the indent characters
			outputter.output(document,writer);
			writer.close();
		} catch (IOException ioe)
		{
			System.err.println("IO Exception writing document:" + ioe);
		}
	}
	
	/**
	 * Appends one element per entry to the given element, named RFID when isRfid is true and
	 * Barcode otherwise. Only properties that apply to the entry, given hasEpc, become attributes.
	 * The attributes are named by the raw property keys, unlike addLabelElement, which uses
	 * getNameForKey.
	 */
	void addBarcodeElements(Element dataElement,Vector neighbors,Vector props,boolean hasEpc)
	{
		Element bcDataElement;
		BarcodeReport rr;
		
		Object[] entry;
		int siz;
		
		siz = props.size();
		String isCat;

		for(int i=0;i < neighbors.size();i++)
		{
			rr = (BarcodeReport)(neighbors.elementAt(i));
		
			if(rr.isRfid())
			{
				bcDataElement = new Element("RFID");
			}
			else
			{
				bcDataElement = new Element("Barcode");
			}
		
			if (!isExcluded(rr))
			{
				for (int j = 0; j < siz; j++)
				{
					entry = (Object[])props.elementAt(j);			// get a report property
					isCat = (String)entry[0];

					if (rr.isPropertyApplicable(isCat, hasEpc))
					{
						bcDataElement.setAttribute(isCat,rr.getDisplayValue(isCat));
					}
				}
				dataElement.addContent(bcDataElement);
			}
		}
	}
	
	
	/**
	 * Here parent is the Element argument and hides the window field, while isExcluded still reads
	 * the window's flags. Attributes are named by getNameForKey, and properties whose display
	 * value is null are left off.
	 */
	void addLabelElement(Element parent,BarcodeReport rr,Vector props,boolean hasEpc)
	{
		Object[] entry;
		int siz;

	
		if (!isExcluded(rr))
		{
			siz = props.size();
			for (int i = 0; i < siz; i++)
			{
				entry = (Object[])props.elementAt(i);			// get a report property
				if (rr.isPropertyApplicable((String)entry[0], hasEpc))
				{
					String shortName = rr.getNameForKey((String)entry[0]);
					String value = rr.getDisplayValue((String)entry[0]);
					if(value != null)
					{
						parent.setAttribute(shortName,value);
					}
				}
			}
		}
	}
	
	/**
	 * Set the new files
	 * @param newFiles
	 */
	public void setFiles(Vector newFiles)
	{
		// The old vector is emptied in place before the field is switched, so any other holder of
		// that same Vector, such as the caller that passed it to the constructor, sees it empty.
		if(files.size()>0)
		{
			files.removeAllElements();
		}
		files = newFiles;
	}
}
