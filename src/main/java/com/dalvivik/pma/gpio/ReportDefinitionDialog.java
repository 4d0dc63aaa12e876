/*
 * Edits two linked lists for the GPIO configuration in one tabbed dialog: reports on the first tab
 * and the data sections they are built from on the second. Each tab pairs input fields with a
 * ListEditorPanel, and every button, combo and list action comes back through actionPerformed,
 * which routes by action command. Entry fields are read into fresh Report or DataSection objects
 * that are validated and then added, inserted or swapped into the panel's list. Selecting a list
 * entry loads it back into the fields. Live previews are rebuilt whenever a field changes. OK
 * writes both lists into property blocks 4 and 5, and Cancel restores the section container from
 * the snapshot taken when the dialog opened.
 */
package com.dalvivik.pma.gpio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.pattern.CstTreeNodeInfo;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.util.IconCellRenderer;
import com.dalvivik.pma.util.ListEditorPanel;
import com.dalvivik.pma.util.ResourceUiFactory;
import com.dalvivik.pma.util.SymbolTree;

/**
 * A preview string that starts with a character above 255 marks an error. The remaining text is
 * the message, which is shown in red or in an error dialog.
 */
public class ReportDefinitionDialog extends BaseDialog {

	private ResourceUiFactory			resources;
	/**
	 * Copy of entity container 1 taken in the constructor; onCancel writes it back into that
	 * container.
	 */
	private Object[]							originalSections;
	/**
	 * Holds Report items, one per defined report.
	 */
	private ListEditorPanel			 	reportSectionList;
	private JTextField						reportNameField;
	private JTextField						reportPreviewField;
	/**
	 * Mirrors the items of sectionList; refreshSections rebuilds it each time the Report tab is
	 * shown.
	 */
	private DefaultListModel 			availableListModel;
	/**
	 * Sections of the report being edited, in report order; buildReport turns them into section
	 * ids.
	 */
	private DefaultListModel			addedListModel;
	private JList								availableList;
	private JList								addedList;
	private JButton							addSectionButton;
	private JButton							removeSectionButton;
	private JButton							clearSectionsButton;

	/**
	 * Holds DataSection items, which reports reference by id.
	 */
	private ListEditorPanel			 	sectionList;
	private JTextField                    sectionNameField;
	private JComboBox                 	dataTypeCombo;
	private JComboBox						dataFieldCombo;
	private PpmTextField	       		dataTextField;
	private JComboBox                 	formatCombo;
	private JTextField                  	formatPatternField;
	private JTextField               		samplePreviewField;
	private GpioSpinBox              sampleValueField;
	private JTextField                  	sampleTextField;
	private JPanel                      	viewPanel;
	private ButtonGroup                 viewButtonGroup;
	/**
	 * Both boxes sit in viewButtonGroup, so at most one can be selected at a time; refreshPreview
	 * maps the first box to view mode 0 and any other selection to 1.
	 */
	private JCheckBox[]						viewCheckBoxes;

	public ReportDefinitionDialog(JFrame frame) {
		super(frame);

		resources = new ResourceUiFactory('e', "com.dalvivik.pma.resources.GpioConfigManager");
		originalSections = null;
		reportSectionList = new ListEditorPanel(256);
	   reportNameField = new JTextField("");
		reportPreviewField = new JTextField("");
		availableListModel = new DefaultListModel();
		addedListModel = new DefaultListModel();
		availableList = new JList(availableListModel);
		addedList = new JList(addedListModel);
		addSectionButton        = new JButton("<");
		removeSectionButton     = new JButton("Remove");
		clearSectionsButton     = new JButton("Clear");

		sectionList = new ListEditorPanel(256);
	   sectionNameField = new JTextField("");
		dataTypeCombo = new JComboBox(Report.typeDescriptions);
		dataFieldCombo = new JComboBox();
		dataTextField = new PpmTextField();
	   formatCombo = new JComboBox(DataSection.formatDescriptions);
		formatPatternField = new JTextField("");
		samplePreviewField = new JTextField("");
		sampleValueField = new GpioSpinBox(0L, 0L, 0L);
		sampleTextField = new JTextField("");
		// Enabling or disabling the panel passes the same state to every child component, so the
		// view check boxes follow the panel with one call.
		viewPanel = new JPanel(new GridBagLayout()) {
			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
				Component[] c = getComponents();
				for (int i = 0; i < c.length; i++) {
					c[i].setEnabled(enabled);
				}
			}
		};
		viewButtonGroup = new ButtonGroup();
		viewCheckBoxes = new JCheckBox[] {
				new JCheckBox("View Hex"),
				new JCheckBox("View Binary")
		};

		// populate must run first because it builds and wires the components that the list setup
		// and refreshSections use. refreshSections runs only after sectionList has items, so the
		// Available list starts filled. Any exception thrown here is only printed, so a failure
		// can leave the dialog partly built.
		try {
			this.setTitle(this.resources.getTitle("defineReports"));
			this.populate();

			this.reportSectionList.setItems(GpioProperties.getEntityContainer(2).toArray());
			this.originalSections = GpioProperties.getEntityContainer(1).toArray();
			this.sectionList.setItems(originalSections);
			this.refreshSections();
			this.setDefaultButton2("add");
			this.setEnterMovesFocus(true);
			this.setDefaultOnFocus(true);
			this.setVisible(true);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Builds both tabs and installs every listener. Several controls share a grid cell, and only
	 * one of each pair is visible at a time. dataTextField and dataFieldCombo share (1,1), the two
	 * sample inputs share (3,2), and formatPatternField and viewPanel share (1,3). The method ends
	 * with updateDataType, which sets the visibility of the shared cells for the selected data
	 * type.
	 */
	@Override
	public void populate() throws Exception{

		JTabbedPane tabs = new JTabbedPane();
		JPanel listPanel = new JPanel(new GridBagLayout());
		listPanel.add(new JLabel("Added"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 5), 0, 0));
		listPanel.add(new JScrollPane (addedList), new GridBagConstraints(0, 1, 1, 3,
				1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 5), 0, 0));

		// Waits for the selection to stop adjusting, then enables Remove only while something in
		// Added is selected and Clear only while Added is non-empty.
		addedList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				if (!lse.getValueIsAdjusting()) {
					JList list = (JList) lse.getSource();
					removeSectionButton.setEnabled(list.getSelectedIndices().length > 0);
					clearSectionsButton.setEnabled(list.getModel().getSize() > 0);
				}
			}
		});

     	addSectionButton.setActionCommand("reportAddSections");
		addSectionButton.addActionListener(this);
		listPanel.add(addSectionButton, new GridBagConstraints(1, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 5), 0, 0));

		removeSectionButton.setActionCommand("reportRemoveSections");
		removeSectionButton.addActionListener(this);
		listPanel.add(removeSectionButton, new GridBagConstraints(1, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 5), 0, 0));

		clearSectionsButton.setActionCommand("reportRemoveAllSections");
		clearSectionsButton.addActionListener(this);
		listPanel.add(clearSectionsButton, new GridBagConstraints(1, 3, 1, 1, 0.0,
				0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 5), 0, 0));

		listPanel.add(new JLabel("Available"), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 5), 0, 0));
		listPanel.add(new JScrollPane (availableList), new GridBagConstraints(2, 1, 1, 3,
				1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 5), 0, 0));

		// The "<" button moves entries from Available into Added, so it is enabled only while
		// Available has a selection.
		availableList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				if (!lse.getValueIsAdjusting()) {
					JList list = (JList) lse.getSource();
					addSectionButton.setEnabled(list.getSelectedIndices().length > 0);
				}
			}
		});

		// All three section buttons start disabled; the selection listeners and the add and remove
		// methods enable them afterwards.
		removeSectionButton.setEnabled(false);
		clearSectionsButton.setEnabled(false);
		addSectionButton.setEnabled(false);

		JPanel reportPanel = new JPanel(new GridBagLayout());
		reportPanel.setBorder(BorderFactory.createEtchedBorder());
		reportPanel.add(new JLabel(resources.getLabel("name")+":"), new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
		reportPanel.add(reportNameField, new GridBagConstraints(1, 0, 1, 1,
				1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 5), 0, 0));
		reportPanel.add(new JLabel("Sections:"), new GridBagConstraints(0, 1,
				1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, new Insets(9, 5, 0, 11), 0, 0));
		reportPanel.add(listPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 5), 0, 0));
		reportPanel.add(new JLabel("Preview:"), new GridBagConstraints(0, 2,
				1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.VERTICAL, new Insets(5, 5, 0, 11), 0, 0));
		reportPanel.add(reportPreviewField, new GridBagConstraints(1, 2, 2, 1,
				1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 5), 0, 0));
		reportPanel.add(reportSectionList, new GridBagConstraints(0, 3, 2, 1,
				1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 5), 0, 0));


		JPanel sectionPanel = new JPanel(new GridBagLayout());
		sectionPanel.setBorder(BorderFactory.createEtchedBorder());
		sectionPanel.add(new JLabel(resources.getLabel("name")+":"), new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
		sectionPanel.add(sectionNameField, new GridBagConstraints(1, 0, 1, 1,
				1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 5), 0, 0));
		sectionPanel.add(new JLabel(resources.getLabel("type")+":"), new GridBagConstraints(
				2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
		sectionPanel.add(dataTypeCombo, new GridBagConstraints(3, 0, 1, 1, 0.0,
				1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 5), 0, 0));

		// dataTextField and dataFieldCombo take the same cell; updateDataType shows the text field
		// for free text and the combo for a data field.
		sectionPanel.add(dataTextField, new GridBagConstraints(1, 1, 3, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 5), 0, 0));
		sectionPanel.add(dataFieldCombo, new GridBagConstraints(1, 1, 3, 1, 1.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 5), 0, 0));

		sectionPanel.add(new JLabel("Format:"), new GridBagConstraints(0, 2,
				1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 0, 11), 0, 0));
		sectionPanel.add(formatCombo, new GridBagConstraints(1, 2, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 5), 0, 0));

		sectionPanel.add(new JLabel("Sample:"), new GridBagConstraints(2, 2, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 0, 11), 0, 0));
		// The extra internal height of 15 is given to the spin box only; sampleTextField takes the
		// same cell and is shown instead when the field holds text.
		sectionPanel.add(sampleValueField, new GridBagConstraints(3, 2, 1, 1,
				1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 5), 0, 15));

		sectionPanel.add(sampleTextField, new GridBagConstraints(3, 2, 1, 1,
				1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 5), 0, 0));
		// formatPatternField and viewPanel also overlap; updateFormatType shows the pattern field
		// for format index 1 and the view panel for any other format.
		sectionPanel.add(formatPatternField, new GridBagConstraints(1, 3, 3, 1,
				1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 5), 0, 0));
		sectionPanel.add(viewPanel, new GridBagConstraints(1, 3, 3, 1,
				1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 5), 0, 0));
		for (int i = 0; i < this.viewCheckBoxes.length; i++) {
			viewPanel.add(viewCheckBoxes[i], new GridBagConstraints(i, 0, 1, 1,
					1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 0, 0, 5), 0, 0));
			// The check boxes act like radio buttons because they share the group, and each sends
			// "formatViewChanged" to refresh the sample preview.
			viewButtonGroup.add(viewCheckBoxes[i]);
			viewCheckBoxes[i].addActionListener(this);
			viewCheckBoxes[i].setActionCommand("formatViewChanged");
		}
		// Hex view starts selected, so refreshPreview always finds a selection at first.
		viewButtonGroup.setSelected(viewCheckBoxes[0].getModel(), true);

		// Hidden at start so that sampleTextField and viewPanel own their shared cells until a
		// data field or format change switches them.
		sampleValueField.setVisible(false);
		formatPatternField.setVisible(false);
	   viewPanel.setEnabled(false);

		sectionPanel.add(new JLabel("Preview:"), new GridBagConstraints(0, 4, 1, 1,
				0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 5, 0, 11), 0, 0));
		sectionPanel.add(samplePreviewField, new GridBagConstraints(1, 4, 3, 1,
				1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 5), 0, 0));
		sectionPanel.add(sectionList, new GridBagConstraints(0, 5, 4, 1, 1.0,
				1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 5), 0, 0));

		// Both preview fields are made read-only and drawn borderless on the panel background, so
		// they read as bold italic labels rather than inputs.
		Font f = samplePreviewField.getFont();
		samplePreviewField.setFont(f.deriveFont(Font.BOLD | Font.ITALIC, 12f));
		samplePreviewField.setBorder(null);
		samplePreviewField.setBackground(sectionPanel.getBackground());
		samplePreviewField.setEditable(false);

		reportPreviewField.setFont(f.deriveFont(Font.BOLD | Font.ITALIC, 12f));
		reportPreviewField.setBorder(null);
		reportPreviewField.setBackground(sectionPanel.getBackground());
		reportPreviewField.setEditable(false);

		// The combo is filled before its action listener is added below, so setSelectedIndex(0)
		// here does not trigger updateDataField.
		DataField[] fields = GpioRegistry.getAllEntities();
		DefaultComboBoxModel model = (DefaultComboBoxModel) dataFieldCombo.getModel();
		model.removeAllElements();
		for (int i = 0; i < fields.length; i++) {
			model.addElement(fields[i]);
		}
		// setSelectedIndex(0) throws when the registry returns no fields, so at least one
		// DataField is expected here.
		dataFieldCombo.setSelectedIndex(0);
		dataFieldCombo.setRenderer(new IconCellRenderer());

		// Text edits in the data, pattern or sample fields rebuild the sample preview.
		// changedUpdate stays empty because plain text fields fire it only for attribute changes.
		DocumentListener docListener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				refreshPreview();
			}
			public void removeUpdate(DocumentEvent e) {
				refreshPreview();
			}
			public void changedUpdate(DocumentEvent e) {
			}
		};

		dataTextField.getDocument().addDocumentListener(docListener);
       	formatPatternField.getDocument().addDocumentListener(docListener);
		sampleTextField.getDocument().addDocumentListener(docListener);

		// Each ListEditorPanel reports new, add, insert, update, edit, clear and remove through
		// actionPerformed. The source of these events is the panel itself, the selected item or an
		// array of items, depending on the command.
		reportSectionList.addActionListener(this);
		sectionList.addActionListener(this);
		dataFieldCombo.addActionListener(this);
		formatCombo.addActionListener(this);
		dataTypeCombo.addActionListener(this);
		sampleValueField.addActionListener(this);

		// Custom commands let actionPerformed tell these controls apart, because they all share
		// one listener.
		dataTypeCombo.setActionCommand("dataTypeChanged");
		dataFieldCombo.setActionCommand("dataFieldChanged");
		formatCombo.setActionCommand("formatTypeChanged");
		sampleValueField.setActionCommand("previewValueChanged");

		tabs.addTab("Report", reportPanel);
		tabs.addTab("Sections", sectionPanel);
		// Tab 0 is the Report tab; onTabChanged refreshes the Available list whenever it becomes
		// visible.
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				onTabChanged((JTabbedPane) e.getSource());
			}
		});
		
		addToCenter(tabs, BorderLayout.CENTER);

		this.setSize(500, 600);
		// Runs last, once the combos are filled and the overlapping controls exist, so that the
		// field visibility matches the starting data type.
		this.updateDataType();
	}

	/**
	 * Points the default button at the "add" button of the visible tab's list panel. Returning to
	 * the Report tab also calls refreshSections, so sections added, changed or removed on the
	 * other tab show up in Available and Added.
	 */
	private void onTabChanged(JTabbedPane tab) {
		if (tab.getSelectedIndex() == 0) {
			setDefaultButtonIn(reportSectionList.getComponents(), "add");
			refreshSections();
		}
		else {
			setDefaultButtonIn(sectionList.getComponents(), "add");
		}
	}

	/**
	 * Stores the current report and section lists into blocks 4 and 5, marks the dialog valid and
	 * hides it.
	 */
	private void onOk() {
		((EntityBlock) GpioProperties.getBlock(4))
				.setEntities(reportSectionList.getItems());
		((EntityBlock) GpioProperties.getBlock(5))
				.setEntities(sectionList.getItems());

		this.valid = true;
		this.setVisible(false);
	}

	/**
	 * Puts the snapshot taken at construction back into entity container 1, replacing any section
	 * changes made in this session, then marks the dialog not valid.
	 */
	private void onCancel() {

		//restore the section blocks
		Vector blocks = GpioProperties.getEntityContainer(1);
		blocks.removeAllElements();
		for (int j = 0; j < this.originalSections.length; j++) {
			blocks.add(this.originalSections[j]);
		}

		this.valid = false;
		this.setVisible(false);
	}

	/**
	 * Only the name and the ordered ids of the sections in Added are stored. For example, Added
	 * holding sections with ids 3 and 7 gives the id array {3, 7}.
	 */
	private Report buildReport() {

		Report report = new Report();
		report.setName(this.reportNameField.getText());

		int[] ids = new int[addedListModel.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((DataSection) addedListModel.elementAt(i)).getId();
		}
		report.setSectionIds(ids);

		return report;
	}

	/**
	 * Type index 0 keeps the raw text as the data object. Index 1 stores the chosen field's id as
	 * a Long, plus the format type, and keeps a pattern only for format 1. Any other index sets
	 * just the type and the trimmed name.
	 */
	private DataSection buildSection() {
		DataSection section = new DataSection();

		section.setDataType(this.dataTypeCombo.getSelectedIndex());
		section.setName(this.sectionNameField.getText().trim());

		switch(section.getDataType()) {
			case 0:
				section.setDataObject(this.dataTextField.getText());
				break;
			case 1:
				DataField field = (DataField) this.dataFieldCombo.getSelectedItem();
				// dataFieldCombo is filled in populate and its first item is selected there, so
				// this branch assumes a field is selected.
				section.setDataObject(new Long(field.getId()));
				int formatType = this.formatCombo.getSelectedIndex();
				section.setFormatType(formatType);
				if (formatType == 1) {
					section.setFormatDescriptor(this.formatPatternField.getText());
				}
				else {
					section.setFormatDescriptor(null);
				}
				break;
		}

		return section;
	}

	/********************************************************************
	 * Event Handlers
	 ********************************************************************/

	private void onNew(Object source) {
		// The source is the panel that raised "new"; anything other than the report panel clears
		// the section fields.
		if (source == this.reportSectionList) {
			this.resetReport();
		}
		else  {
			this.resetSection();
		}
	}

	/**
	 * Clears the name, the preview and every section in Added, then rebuilds the preview for the
	 * now empty report.
	 */
	private void resetReport () {
		this.reportNameField.setText("");
		this.reportPreviewField.setText("");
		this.removeAllSectionsFromReport();
		this.updatePreview();
	}

	/**
	 * New entries go in just before the selected Added entry, or at the end when nothing is
	 * selected, and keep their order from Available. For example, with two entries in Added and
	 * none selected, two chosen sections go to positions 2 and 3.
	 */
	private void addSectionsToReport() {
		int[] indices = this.availableList.getSelectedIndices();
		int selectedIndex = this.addedList.getSelectedIndex();
		if (selectedIndex < 0) {
			selectedIndex = this.addedListModel.getSize();
		}
		for (int i = 0; i < indices.length; i++) {
			this.addedListModel.insertElementAt(
					this.availableListModel.getElementAt(indices[i]), selectedIndex + i);
		}
		this.clearSectionsButton.setEnabled(true);
		this.removeSectionButton.setEnabled(this.addedList.getSelectedIndex() > 0);
		this.updatePreview();
	}

	/**
	 * Removes the selected entries from the highest index down, so each removal leaves the indices
	 * still waiting unchanged. For example, with indices 1 and 3 selected, index 3 goes first and
	 * then index 1.
	 */
	private void removeSectionsFromReport() {
		int[] indices = this.addedList.getSelectedIndices();
		for (int i = indices.length; i > 0; i--) {
			this.addedListModel.removeElementAt(indices[i - 1]);
		}
		this.clearSectionsButton.setEnabled(this.addedListModel.getSize() > 0);
		this.removeSectionButton.setEnabled(false);
		this.updatePreview();
	}

	/**
	 * Empties Added, disables both buttons that work on it and rebuilds the preview.
	 */
	private void removeAllSectionsFromReport() {
		this.addedListModel.removeAllElements();
		this.clearSectionsButton.setEnabled(false);
		this.removeSectionButton.setEnabled(false);
		this.updatePreview();
	}

	/**
	 * Returns the section fields to free text with an empty name. Format index 1 is preselected
	 * here, so a later switch to a data field starts on the pattern format.
	 */
	private void resetSection() {
		if (this.dataFieldCombo.getItemCount() > 0) {
			this.dataFieldCombo.setSelectedIndex(0);
		}
       	this.dataTextField.setText("");
       	this.dataTypeCombo.setSelectedIndex(0);
       	this.formatCombo.setSelectedIndex(1);
       	this.formatPatternField.setText("");
       	this.sampleTextField.setText("");
       	this.sectionNameField.setText("");
	}

	private void onItemAdded(Object source) {
		if (source instanceof DataSection) {
		}
	}

	private void onItemRemoved(Object source) {
	}

	/**
	 * A report is validated before it is built. A section is built first and then validated inside
	 * addSection, because its checks run on the built object.
	 */
	private void onAdd(Object source) {

		if (source == this.reportSectionList) {
			if (this.validateReport(null)) {
				this.addReport();
			}
		}
		else {
			this.addSection();
		}
	}

	/**
	 * The source is an array of the entities to remove. An empty array does nothing, and the type
	 * of the first element decides whether sections or reports are checked.
	 */
	private void onClear(Object source) {
		Object[] entities = (Object[]) source;
		if (entities.length == 0) {
			return;
		}

		if (entities[0] instanceof DataSection) {
			this.confirmRemoveSections(entities);
		}
		else {
			this.confirmRemoveReports(entities);
		}
	}

	private void onRemove(Object source) {
		Object[] entities = (Object[]) source;
		if (entities.length == 0) {
			return;
		}

		if (entities[0] instanceof DataSection) {
			this.confirmRemoveSections(entities);
		}
		else {
			this.confirmRemoveReports(entities);
		}
	}

	/**
	 * Builds an error tree of the reports that are still in use. It asks the parent frame through
	 * usesGpioEntity with type 2, and only when the parent is a GpioBase. Any other parent checks
	 * nothing, so every entity is removed.
	 */
	private boolean confirmRemoveReports(Object[] entities) {

		CstTreeNodeInfo nodeInfo = new CstTreeNodeInfo(this, "Remove Log - "+
		   this.resources.getMessage("reportInUse"), this.resources.getIcon("gpioLog"));
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(nodeInfo);

		Container parent = this.getParent();

		if (parent instanceof GpioBase) {
  			GpioBase frame = (GpioBase) parent;

			for (int i = 0; i < entities.length; i++) {
				Report report = (Report) entities[i];
				nodeInfo = new CstTreeNodeInfo(report, report.getInfo()
						+ " used in:", report.getIcon());
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(
						nodeInfo);
				if (frame.usesGpioEntity(2, report.getId(),
						node)) {
					top.add(node);
					// Setting the slot to null keeps this report out of the removeItems call
					// below. This changes the caller's array.
					entities[i] = null;
				}
			}
		}

  		this.reportSectionList.removeItems(entities);

		// Returns true when at least one report was kept because it is in use; the others are
		// still removed.
		if (top.getChildCount() > 0) {
			JOptionPane.showMessageDialog(this, new JScrollPane(new SymbolTree(top)),
				this.resources.getTitle("error") + " - Removing "
						+ this.resources.getLabel("report") + "(s)",
				JOptionPane.ERROR_MESSAGE);
		}

		return top.getChildCount() > 0;
	}

	/**
	 * Any section that a report in the report list references by id is kept and listed under its
	 * reports in an error tree. All other sections are removed. Returns true when something was
	 * kept.
	 */
	private boolean confirmRemoveSections(Object[] entities) {

		CstTreeNodeInfo nodeInfo = new CstTreeNodeInfo(this, "Remove Log - "+
		   this.resources.getMessage("objectInUse")+" report section(s).", 
		   this.resources.getIcon("gpioLog"));
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(nodeInfo);
		Object[] reports = this.reportSectionList.getItems();

		for (int i = 0; i < entities.length; i++) {
			DataSection section = (DataSection) entities[i];
			nodeInfo = new CstTreeNodeInfo(null, section.getEntityType()
					+ ": '" + section.getName() + "' used in:", section
					.getIcon());
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodeInfo);

			for (int k = 0; k < reports.length; k++) {
				Report report = (Report) reports[k];
				if (report.usesDataSection(section.getId())) {
					nodeInfo = new CstTreeNodeInfo(null, report.getEntityType()
							+ ": '" + report.getName() + "'", report
							.getIcon());
					node.add(new DefaultMutableTreeNode(nodeInfo));
				}
			}

			if (node.getChildCount() > 0) {
				top.add(node);
				entities[i] = null;
			}
		}
		this.sectionList.removeItems(entities);

		if (top.getChildCount() > 0) {
			JOptionPane.showMessageDialog(this, new JScrollPane(new SymbolTree(top)),
					this.resources.getTitle("error") + " - Removing Section(s).",
					JOptionPane.ERROR_MESSAGE);
			return true;
		}

		return false;
	}

	/**
	 * The report argument is excluded from the duplicate-name check by identity. Updates pass the
	 * selected report so it can keep its own name; new reports pass null. The checks run in order:
	 * sections present, then name present, then name unique. Only the first failing check shows
	 * its message.
	 */
	private boolean validateReport(Report report) {
		boolean valid = true;
		String name = this.reportNameField.getText().trim();

		if (this.addedListModel.getSize() <= 0) {
			JOptionPane.showMessageDialog(this, this.resources
					.getMessage("noDataSectionsDefined"), this.resources
					.getTitle("error"), JOptionPane.ERROR_MESSAGE);
			valid = false;
		}
		else if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, this.resources
					.getMessage("nameNotDefined"), this.resources
					.getTitle("error"), JOptionPane.ERROR_MESSAGE);
			valid = false;
		}
		else {
			Object[] reports = this.reportSectionList.getItems();
			for (int i = 0; i < reports.length; i++) {
				// Names are compared exactly, so a case difference is not treated as a duplicate;
				// the field text is trimmed but the stored names are not.
				if ((Report) reports[i] != report &&
					((Report) reports[i]).getName().equals(name)) {
					JOptionPane.showMessageDialog(this, this.resources
							.getMessage("duplicateName"), this.resources
							.getTitle("error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}

		return valid;
	}

	/**
	 * The other argument is the section being replaced, which is skipped when looking for
	 * duplicate names; null means a new section.
	 */
	private boolean validateSection(DataSection section, DataSection other) {

		boolean valid = true;
		String name = section.getName();

		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, this.resources
					.getMessage("nameNotDefined"), this.resources
					.getTitle("error"), JOptionPane.ERROR_MESSAGE);
			valid = false;
		}
		else {
			Object[] sections = this.sectionList.getItems();
			for (int i = 0; i < sections.length; i++) {
				if ((DataSection) sections[i] != other &&
					name.equals(((DataSection) sections[i]).getName())) {
					JOptionPane.showMessageDialog(this, this.resources
							.getMessage("duplicateName"), this.resources
							.getTitle("error"), JOptionPane.ERROR_MESSAGE);
					valid = false;
				}
			}
		}

		// This runs only after the name checks pass. A build whose preview with view mode 0 starts
		// with the error marker is rejected and its message shown.
		if (valid) {
			String errstr = section.getPreview(0);
			if (errstr.length() > 0 && errstr.charAt(0) > 255) {
				JOptionPane.showMessageDialog(this, errstr.substring(1),
						this.resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
				valid = false;
			}
		}

		return valid;
	}

	private void addReport() {
		this.reportSectionList.addItem(this.buildReport());
	}

	private void addSection() {
		DataSection section = this.buildSection();
		if (this.validateSection(section, null)) {
			this.sectionList.addItem(section);
		}
	}

	/**
	 * The section panel inserts a validated section at its selection; any other source is treated
	 * as the report panel.
	 */
	private void onInsert(Object source) {

		if (source == this.sectionList) {
			DataSection section = this.buildSection();
			if (this.validateSection(section, null)) {
				this.sectionList.insertItemAtSelection(section);
			}
		}
		else if (this.validateReport(null)) {
				this.reportSectionList.insertItemAtSelection(this
						.buildReport());
		}
	}

	/**
	 * Sections are checked inside updateSection against the newly built object, with the selected
	 * section excluded from the name check.
	 */
	private void onUpdate(Object source) {

		if (source instanceof Report) {
  			if (this.validateReport((Report) source)) {
  				this.updateReport((Report) source);
  			}
		}
		else if (source instanceof DataSection) {
			this.updateSection((DataSection) source);
		}
	}

	private void updateReport(Report report) {
		this.reportSectionList.replaceSelectedItem(this.buildReport());
	}

	private void updateSection(DataSection section) {
		DataSection s = this.buildSection();
		if (this.validateSection(s, section)) {
			this.sectionList.replaceSelectedItem(s);
		}
	}

	/**
	 * The source is the selected item; its type decides which tab's fields are loaded.
	 */
	private void onEdit(Object source) {
		if (source instanceof Report) {
			this.loadReport((Report) source);
		}
		else if (source instanceof DataSection) {
			this.loadSection((DataSection) source);
		}
	}

	/**
	 * The section ids are turned back into the current DataSection objects. An id is skipped when
	 * isSlotInUse is false for it or no section has it, and a repeated id adds the section again
	 * each time.
	 */
	private void loadReport(Report report) {
		this.resetReport();

		this.reportNameField.setText(report.getName());
		int[] ids = report.getSectionIds();
		Object[] sections = this.sectionList.getItems();
		for (int i = 0; i < ids.length; i++) {
			if (this.sectionList.isSlotInUse(ids[i])) {
				for (int k = 0; k < sections.length; k++) {
					DataSection section = (DataSection) sections[k];
					if (section.getId() == ids[i]) {
						this.addedListModel.addElement(section);
					}
				}
			}
		}

		this.updatePreview();
	}

	/**
	 * The data type is set before the format and field, so updateDataType has already switched the
	 * visible controls. A stored field id that matches no combo item leaves the first field
	 * selected from resetSection.
	 */
	private void loadSection(DataSection section) {
		this.resetSection();

		int dataType = section.getDataType();
		int formatType = section.getFormatType();

		this.sectionNameField.setText(section.getName());
		this.dataTypeCombo.setSelectedIndex(dataType);

		if (dataType != 0) {
			this.formatCombo.setSelectedIndex(formatType);
			// Non-text sections hold a number, the Long written by buildSection, compared here as
			// an int.
			int value = ((Number) section.getDataObject()).intValue();
			int count = this.dataFieldCombo.getItemCount();
			for (int i = 0; i < count; i++) {
				DataField field = (DataField) this.dataFieldCombo.getItemAt(i);
				if (field.getId() == value) {
					this.dataFieldCombo.setSelectedIndex(i);
					break;
				}
			}
			if (formatType == 1) {
				this.formatPatternField.setText(section.getFormatDescriptor()
						.toString());
			}
		}
		else {
			this.dataTextField.setText(section.getDataObject().toString());
		}
	}

	/**
	 * Index 1 shows the field combo and enables the format controls. Any other index, text
	 * included, takes the default branch: the text field is shown and the sample, format and view
	 * controls are disabled. A field of type 6 uses the text sample and all other types use the
	 * spin box.
	 */
	public void updateDataType() {
		DataField field;

		switch (this.dataTypeCombo.getSelectedIndex()) {
			default:
				this.dataTextField.setVisible(true);
				this.dataFieldCombo.setVisible(false);
				this.sampleTextField.setEnabled(false);
				this.sampleValueField.setEnabled(false);
				this.formatCombo.setEnabled(false);
				this.formatPatternField.setEnabled(false);
				this.viewPanel.setEnabled(false);
				break;
			case 1:
				this.dataTextField.setVisible(false);
				this.dataFieldCombo.setVisible(true);
				field = (DataField) this.dataFieldCombo.getSelectedItem();
				this.sampleTextField.setVisible(field.getType() == 6);
				this.sampleValueField.setVisible(field.getType() != 6);
				this.sampleTextField.setEnabled(true);
				this.sampleValueField.setEnabled(true);
				this.formatCombo.setEnabled(true);
				this.formatPatternField.setEnabled(true);
				this.viewPanel.setEnabled(true);
				break;
		}

		this.refreshPreview();
	}

	/**
	 * Format index 1 shows the pattern field in the shared cell; any other index shows the hex and
	 * binary view choice.
	 */
	private void updateFormatType() {

		boolean tf = this.formatCombo.getSelectedIndex() == 1;
		this.formatPatternField.setVisible(tf);
		this.viewPanel.setVisible(!tf);

		this.refreshPreview();
	}

	private void updateFormatView() {
		this.refreshPreview();
	}

	/**
	 * Text fields force the pattern format and lock the format combo, because the view choices are
	 * hidden for that format. Integer fields limit the spin box to the field's minimum and maximum
	 * and start it at the field's initial value, which must be a Long. A null selection only
	 * refreshes the preview.
	 */
	private void updateDataField() {
		DataField field = (DataField) this.dataFieldCombo.getSelectedItem();

		if (field != null) {
			Object value = field.getInitialValue();
			if (field instanceof StringDataField) {
				this.sampleValueField.setVisible(false);
				this.formatCombo.setSelectedIndex(1);
				this.formatCombo.setEnabled(false);
				this.sampleTextField.setVisible(true);
				this.sampleTextField.setText(value.toString());
				this.viewPanel.setEnabled(false);
			}
			else if (field instanceof IntegerField) {
				this.sampleValueField
						.setLongMinimum(((IntegerField) field).getMinValue());
				this.sampleValueField
						.setLongMaximum(((IntegerField) field).getMaxValue());
				this.sampleValueField.setLongValue(((Long) value).longValue());
				this.sampleValueField.setVisible(true);
				this.sampleTextField.setVisible(false);
				this.formatCombo.setEnabled(true);
				this.viewPanel.setEnabled(true);
			}
		}
		this.refreshPreview();
	}

	/**
	 * Refills Available from the section list, then swaps each Added entry for the current section
	 * with the same id. Entries whose id no longer exists are dropped, and Added is emptied when
	 * no sections remain.
	 */
	private void refreshSections() {
		Object[] sections = this.sectionList.getItems();

		this.availableListModel.removeAllElements();

		if (sections.length > 0) {
			for (int i = 0; i < sections.length; i++) {
				this.availableListModel.addElement(sections[i]);
			}
			// Walking backward, the fresh copy is put at i + 1 and the old one is removed at i, so
			// positions already handled never move. For example, with Added [A(id 3), B(id 5)] and
			// only id 3 left, B is dropped and A is replaced by the current id-3 section.
			for (int i = this.addedListModel.size() - 1; i >= 0; i--) {
				DataSection addedSection = (DataSection) this.addedListModel.getElementAt(i);
				for (int k = 0; k < sections.length; k++) {
					DataSection childSection = (DataSection) sections[k];
					if (addedSection.getId() == childSection.getId()) {
						this.addedListModel.insertElementAt(childSection, i + 1);
						break;
					}
				}
				this.addedListModel.removeElementAt(i);
			}
		}
		else {
			this.addedListModel.removeAllElements();
		}

		this.addSectionButton.setEnabled(this.availableList.getSelectedIndices().length > 0);

		this.updatePreview();
	}

	/**
	 * The report preview is drawn from the Added entries and resolved against every section
	 * currently in the list.
	 */
	private void updatePreview() {
		Vector v = new Vector(Arrays.asList(this.sectionList.getItems()));
		this.reportPreviewField.setText(this.buildReport().getPreview(v, false));
	}

	private void refreshPreview() {
		DataSection section = this.buildSection();

		// 0 = hex view, 1 = binary view
		int viewMode = (this.viewButtonGroup.getSelection() == this.viewCheckBoxes[0].getModel()) ? 0 : 1;
		String text = "";
		// The sample comes from whichever input is visible: the spin box value as a Long for
		// numbers, or the text field for text.
		if (this.sampleValueField.isVisible()) {
			text = section.getPreview(viewMode, new Long(this.sampleValueField.getLongValue()));
		}
		else {
			text = section.getPreview(viewMode, this.sampleTextField.getText());
		}

		// Error results have their marker character removed and are shown in red; all other
		// results are shown in black.
		if (text.length() > 0 && text.charAt(0) > 255) {
			this.samplePreviewField.setForeground(Color.red);
			this.samplePreviewField.setText(text.substring(1));
		}
		else {
			this.samplePreviewField.setForeground(Color.black);
			this.samplePreviewField.setText(text);
		}
	}

	/**
	 * Routes each event by its action command; a command that matches no branch is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String command = evt.getActionCommand();
		Object source = evt.getSource();

		if (command.equals("new")) {
			this.onNew(source);
		}
		else if (command.equals("add")) {
			this.onAdd(source);
		}
		else if (command.equals("itemAdded")) {
			this.onItemAdded(source);
		}
		else if (command.equals("insert")) {
			this.onInsert(source);
		}
		else if (command.equals("update")) {
			this.onUpdate(source);
		}
		else if (command.equals("edit")) {
			this.onEdit(source);
		}
		else if (command.equals("itemRemoved")) {
			this.onItemRemoved(source);
		}
		else if (command.equals("clear")) {
			this.onClear(source);
		}
		else if (command.equals("remove")) {
			this.onRemove(source);
		}
		else if (command.equals("previewValueChanged")) {
			this.refreshPreview();
		}
		else if (command.equals("dataFieldChanged")) {
			this.updateDataField();
		}
		else if (command.equals("dataTypeChanged")) {
			this.updateDataType();
		}
		else if (command.equals("formatTypeChanged")) {
			this.updateFormatType();
		}
		else if (command.equals("formatViewChanged")) {
			this.updateFormatView();
		}
		else if (command.equals("reportAddSections")) {
			this.addSectionsToReport();
		}
		else if (command.equals("reportRemoveSections")) {
			this.removeSectionsFromReport();
		}
		else if (command.equals("reportRemoveAllSections")) {
			this.removeAllSectionsFromReport();
		}
		
		else if (command.equals("cancel")) {
			this.onCancel();
		}
		else if (command.equals("ok")) {
			this.onOk();
		}
	}

}
