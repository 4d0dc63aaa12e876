/*
 * Provides a dialog for editing two linked lists: sections, which are either literal text or a
 * reference to a GpioField with a format, and reports, which are a name plus an ordered list of
 * section ids. The constructor copies the report and section collections from the manager into two
 * EditableLists, and buildContent routes every widget, list and button event to actionPerformed by
 * command string. Handlers build a fresh entity from the form fields, validate it, and push it
 * into the matching list, while preview fields are recomputed from the current form state on each
 * change. OK writes both lists back into manager entity blocks; cancel refills the manager's
 * section vector from the snapshot taken at open.
 */
package com.dalvivik.pma.gpio;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.components.MacroTextArea;
import com.dalvivik.pma.window.ButtonDialog;
import com.dalvivik.pma.bundle.MessageNode;
import com.dalvivik.pma.util.EditableList;
import com.dalvivik.pma.util.LocalizedStrings;
import com.dalvivik.pma.util.SymbolListCellRenderer;
import com.dalvivik.pma.util.TreeView;

/**
 * <p>Title: ReportDefinitionDialog</p>
 *
 * <p>Description: Dialog to add, edit, insert and delete reports and data sections </p>
 *
 */
public class ReportDefinitionDialog
	extends ButtonDialog {

  /**
   * Supplies titles, labels, messages and icons by key; every user-visible error text in this
   * dialog is looked up here.
   */
  private LocalizedStrings messages = new LocalizedStrings('e',
      "com.dalvivik.pma.resources.GpioConfigManager");

  /**
   * Assigned in the constructor before buildContent runs, because buildContent and the preview
   * code read from it immediately.
   */
  private GpioManager manager = null;
  /**
   * Snapshot of the section collection taken when the dialog opens; cancelChanges copies it back
   * into the manager's vector.
   */
  private Object originalItems[] = null;
  /**
   * Holds ReportEntity items; its action events (new, add, insert, update, edit, remove, clear and
   * others) arrive in actionPerformed with this list, an item or an item array as the source.
   */
  private EditableList reportsList = new EditableList(256);
  private JTextField reportNameField = new JTextField("");
  private JTextField reportPreviewField = new JTextField("");

  /**
   * Mirrors the sectionsList items; refreshSections rebuilds it whenever the Report tab is shown.
   */
  private DefaultListModel availableSectionsModel = new DefaultListModel();
  /**
   * Ordered sections of the report being edited; buildReport takes section ids in exactly this
   * order.
   */
  private DefaultListModel addedSectionsModel = new DefaultListModel();
  private JList availableSectionsList = new JList(availableSectionsModel);
  private JList addedSectionsList = new JList(addedSectionsModel);
  private JButton addSectionsButton = new JButton("<");
  private JButton removeSectionsButton = new JButton("Remove");
  private JButton clearSectionsButton = new JButton("Clear");

  /**
   * Holds GpioSection items and is also the source of the available list and of the id lookups in
   * loadReport and refreshSections.
   */
  private EditableList sectionsList = new EditableList(256);
  private JTextField sectionNameField = new JTextField("");
  /**
   * Its selected index is stored directly as the section source type: 0 means literal text, 1
   * means a field reference.
   */
  private JComboBox dataTypeCombo = new JComboBox(ReportEntity.TYPE_NAMES);
  private JComboBox dataFieldCombo = new JComboBox();
  /**
   * Shares a grid cell with dataFieldCombo; updateDataFields shows exactly one of the two
   * depending on the source type.
   */
  private MacroTextArea textValueField = new MacroTextArea();
  /**
   * Its selected index is stored as the section format type; index 1 means a free pattern taken
   * from formatPatternField.
   */
  private JComboBox formatCombo = new JComboBox(GpioSection.FORMAT_NAMES);
  private JTextField formatPatternField = new JTextField("");
  private JTextField sampleTextField = new JTextField("");
  /**
   * Shares a grid cell with sampleTextField; whichever of the two is visible decides which sample
   * value updatePreviewValue formats.
   */
  private NumberSpinner sampleNumberField = new NumberSpinner(0L, 0L, 0L);
  private JTextField sampleValueField = new JTextField("");
  /**
   * Shares a grid cell with formatPatternField; updateFormatFields shows the pattern field for
   * format index 1 and this panel otherwise.
   */
  private JPanel viewOptionsPanel = new A3Closure(this, new GridBagLayout());
  /**
   * Makes the two view check boxes mutually exclusive; updatePreviewValue maps the first one to
   * view format 0 and anything else to 1.
   */
  private ButtonGroup formatViewGroup = new ButtonGroup();
  private JCheckBox viewCheckBoxes[] = {new JCheckBox("View Hex"), new JCheckBox("View Binary")};

  /**
   * ReportDefinitionDialog
   *
   * @param parent JFrame
   * @param manager GpioManager
   */
  public ReportDefinitionDialog(JFrame parent, GpioManager manager) {
    super(parent);
    try {
      setTitle(messages.getTitle("defineReports"));
      // Must be set before buildContent, since buildContent lists fields through the manager and
      // ends with a preview that calls into it.
      this.manager = manager;
      buildContent();
      // Reports come from manager collection 2 and sections from collection 1; only the section
      // array is kept as the undo snapshot.
      reportsList.setItems(manager.getEntities(2).toArray());
      originalItems = manager.getEntities(1).toArray();
      sectionsList.setItems(originalItems);
      // Fills the available list only after sectionsList has its items, otherwise it would start
      // empty.
      refreshSections();
      setDefaultButton("add");
      setEnterMovesFocus(true);
      setFocusSetsDefault(true);
      setVisible(true);
    }
    catch (Exception exception) {
      // Any failure while building or loading is only printed, so the dialog may be left partly
      // built.
      System.out.println(exception.getMessage());
    }
  }

  /**
   * buildContent
   */
  public void buildContent() throws Exception {
// Two tabs: reports, and the sections that reports are built from.
    JTabbedPane tabbedPane = new JTabbedPane();

// Added/available section lists with buttons to move sections between them
    JPanel addedPanel = new JPanel(new GridBagLayout());
    // The added list sits in column 0, the move buttons in column 1 and the available list in
    // column 2, with both lists spanning rows 1 to 3.
    addedPanel.add(new JLabel("Added"),
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.EAST, GridBagConstraints.BOTH
                                           , new Insets(5, 0, 0, 5), 0, 0));
    addedPanel.add(new JScrollPane(addedSectionsList),
                    new GridBagConstraints(0, 1, 1, 3, 1.0, 0.0
                                           , GridBagConstraints.CENTER, GridBagConstraints.BOTH
                                           , new Insets(5, 0, 0, 5), 0, 0));
    addedSectionsList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent ev) {

        // Intermediate events fired while a selection is still being dragged are skipped, so
        // buttons update once per completed selection.
        if (!ev.getValueIsAdjusting()) {
          JList list = (JList) ev.getSource();
          // Remove needs at least one selected row, while Clear only needs the list to be
          // non-empty.
          removeSectionsButton.setEnabled(list.getSelectedIndices().length > 0);
          clearSectionsButton.setEnabled(list.getModel().getSize() > 0);
        }
      };
    });
    addSectionsButton.setActionCommand("reportAddSections");
    addSectionsButton.addActionListener(this);
    addedPanel.add(addSectionsButton,
                    new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
                                           , new Insets(5, 0, 0, 5), 0, 0));
    removeSectionsButton.setActionCommand("reportRemoveSections");
    removeSectionsButton.addActionListener(this);
    addedPanel.add(removeSectionsButton,
                    new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
                                           , new Insets(5, 0, 0, 5), 0, 0));
    clearSectionsButton.setActionCommand("reportRemoveAllSections");
    clearSectionsButton.addActionListener(this);
    addedPanel.add(clearSectionsButton,
                    new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
                                           , new Insets(5, 0, 0, 5), 0, 0));
    addedPanel.add(new JLabel("Available"),
                    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.EAST, GridBagConstraints.BOTH
                                           , new Insets(5, 0, 0, 5), 0, 0));
    addedPanel.add(new JScrollPane(availableSectionsList),
                    new GridBagConstraints(2, 1, 1, 3, 1.0, 0.0
                                           , GridBagConstraints.CENTER, GridBagConstraints.BOTH
                                           , new Insets(5, 0, 0, 5), 0, 0));
    availableSectionsList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent ev) {
        if (!ev.getValueIsAdjusting()) {
          addSectionsButton.setEnabled(((JList) ev.getSource()).getSelectedIndices().length > 0);
        }
      };
    });

// Report tab
    removeSectionsButton.setEnabled(false);
    // All three move buttons start disabled because neither list has a selection or any added
    // sections yet.
    clearSectionsButton.setEnabled(false);
    addSectionsButton.setEnabled(false);
    JPanel reportContentPanel = new JPanel(new GridBagLayout());
    Border etchedBorder = BorderFactory.createEtchedBorder();
    reportContentPanel.setBorder(etchedBorder);
    reportContentPanel.add(new JLabel(messages.getLabel("name") + ":"),
                           new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                  , GridBagConstraints.EAST, GridBagConstraints.NONE
                                                  , new Insets(5, 5, 0, 11), 0, 0));
    reportContentPanel.add(reportNameField,
                           new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                                  , GridBagConstraints.WEST, GridBagConstraints.BOTH
                                                  , new Insets(5, 0, 0, 5), 0, 0));
    reportContentPanel.add(new JLabel("Sections:"),
                           new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                  , GridBagConstraints.NORTHEAST, GridBagConstraints.NONE
                                                  , new Insets(9, 5, 0, 11), 0, 0));
    reportContentPanel.add(addedPanel,
                           new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                                  , GridBagConstraints.WEST, GridBagConstraints.BOTH
                                                  , new Insets(5, 0, 0, 5), 0, 0));
    reportContentPanel.add(new JLabel("Preview:"),
                           new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                                  , GridBagConstraints.EAST, GridBagConstraints.VERTICAL
                                                  , new Insets(5, 5, 0, 11), 0, 0));
    reportContentPanel.add(reportPreviewField,
                           new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0
                                                  , GridBagConstraints.WEST, GridBagConstraints.BOTH
                                                  , new Insets(5, 0, 0, 5), 0, 0));
    reportContentPanel.add(reportsList,
                           new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0
                                                  , GridBagConstraints.WEST, GridBagConstraints.BOTH
                                                  , new Insets(5, 0, 0, 5), 0, 0));

// Sections tab
    JPanel fieldsPanel = new JPanel(new GridBagLayout());
    fieldsPanel.setBorder(etchedBorder);
    fieldsPanel.add(new JLabel(messages.getLabel("name") + ":"),
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.EAST, GridBagConstraints.NONE
                                           , new Insets(5, 5, 0, 11), 0, 0));
    fieldsPanel.add(sectionNameField,
                    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                           , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                                           , new Insets(5, 0, 0, 5), 0, 0));
    fieldsPanel.add(new JLabel(messages.getLabel("type") + ":"),
                    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.EAST, GridBagConstraints.NONE
                                           , new Insets(5, 5, 0, 11), 0, 0));
    fieldsPanel.add(dataTypeCombo,
                    new GridBagConstraints(3, 0, 1, 1, 0.0, 1.0
                                           , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                                           , new Insets(5, 0, 0, 5), 0, 0));
    // Placed in the same cell as dataFieldCombo at column 1, row 1; only one is visible at a time.
    fieldsPanel.add(textValueField,
                    new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0
                                           , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                                           , new Insets(5, 0, 0, 5), 0, 0));
    fieldsPanel.add(dataFieldCombo,
                    new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0
                                           , GridBagConstraints.WEST, GridBagConstraints.BOTH
                                           , new Insets(5, 0, 0, 5), 0, 0));
    fieldsPanel.add(new JLabel("Format:"),
                    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.EAST, GridBagConstraints.NONE
                                           , new Insets(5, 0, 0, 11), 0, 0));
    fieldsPanel.add(formatCombo,
                    new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                                           , new Insets(5, 0, 0, 5), 0, 0));
    fieldsPanel.add(new JLabel("Sample:"),
                    new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.EAST, GridBagConstraints.NONE
                                           , new Insets(5, 0, 0, 11), 0, 0));
    // Occupies the same cell as sampleTextField; the extra vertical padding of 15 applies only to
    // the number field.
    fieldsPanel.add(sampleNumberField,
                    new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0
                                           , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                                           , new Insets(5, 0, 0, 5), 0, 15));
    fieldsPanel.add(sampleTextField,
                    new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0
                                           , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                                           , new Insets(5, 0, 0, 5), 0, 0));
    // Overlaps viewOptionsPanel at column 1, row 3; updateFormatFields toggles which of the two
    // shows.
    fieldsPanel.add(formatPatternField,
                    new GridBagConstraints(1, 3, 3, 1, 1.0, 1.0
                                           , GridBagConstraints.WEST, GridBagConstraints.BOTH
                                           , new Insets(5, 0, 0, 5), 0, 0));
    fieldsPanel.add(viewOptionsPanel,
                    new GridBagConstraints(1, 3, 3, 1, 1.0, 1.0
                                           , GridBagConstraints.EAST, GridBagConstraints.BOTH
                                           , new Insets(5, 0, 0, 5), 0, 0));
// order of view format options matters: the first check box
// selects the hex view, the second the binary view
    for (int i = 0; i < viewCheckBoxes.length; i++) {
      viewOptionsPanel.add(viewCheckBoxes[i],
                           new GridBagConstraints(i, 0, 1, 1, 1.0, 1.0
                                                  , GridBagConstraints.WEST, GridBagConstraints.NONE
                                                  , new Insets(5, 0, 0, 5), 0, 0));
      formatViewGroup.add(viewCheckBoxes[i]);
      viewCheckBoxes[i].addActionListener(this);
      viewCheckBoxes[i].setActionCommand("formatViewChanged");
    }
    // The hex check box is selected up front so the button group always has a selection for
    // updatePreviewValue to compare against.
    formatViewGroup.setSelected(viewCheckBoxes[0].getModel(), true);
    // These start hidden or disabled; the call to updateDataFields at the end of buildContent sets
    // the state that matches the initial source type.
    sampleNumberField.setVisible(false);
    formatPatternField.setVisible(false);
    viewOptionsPanel.setEnabled(false);
// Preview values are shown in read-only text fields styled to look like labels.
    fieldsPanel.add(new JLabel("Preview:"),
                    new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                                           , GridBagConstraints.EAST, GridBagConstraints.NONE
                                           , new Insets(5, 5, 0, 11), 0, 0));
    fieldsPanel.add(sampleValueField,
                    new GridBagConstraints(1, 4, 3, 1, 1.0, 0.0
                                           , GridBagConstraints.WEST, GridBagConstraints.BOTH
                                           , new Insets(5, 0, 0, 5), 0, 0));

// Sections list under the edit fields
    fieldsPanel.add(sectionsList,
                    new GridBagConstraints(0, 5, 4, 1, 1.0, 1.0
                                           , GridBagConstraints.WEST, GridBagConstraints.BOTH
                                           , new Insets(5, 0, 0, 5), 0, 0));

    // The base font is read before sampleValueField is restyled, so both preview fields derive
    // their bold italic 12 point font from the same original.
    Font font = sampleValueField.getFont();
    sampleValueField.setFont(font.deriveFont(Font.BOLD | Font.ITALIC, 12.0f));
    sampleValueField.setBorder(null);
    sampleValueField.setBackground(fieldsPanel.getBackground());
    sampleValueField.setEditable(false);

    reportPreviewField.setFont(font.deriveFont(Font.BOLD | Font.ITALIC, 12.0f));
    reportPreviewField.setBorder(null);
    reportPreviewField.setBackground(fieldsPanel.getBackground());
    reportPreviewField.setEditable(false);

// Set up data field combo box model
    GpioField items[] = GpioField.listAll(manager);
    // A JComboBox built with no arguments uses a DefaultComboBoxModel, which is why this cast
    // holds.
    DefaultComboBoxModel model = (DefaultComboBoxModel) dataFieldCombo.getModel();
    model.removeAllElements();
    for (int i = 0; i < items.length; i++) {
      model.addElement(items[i]);
    }
    // Expects at least one field from listAll, since selecting index 0 of an empty combo box
    // throws and later code reads the selected field.
    dataFieldCombo.setSelectedIndex(0);
    dataFieldCombo.setRenderer(new SymbolListCellRenderer());
// Set listeners
    DocumentListener docListener = new DocumentListener() {
      public void insertUpdate(DocumentEvent ev) {
        updatePreviewValue();
      }

      public void removeUpdate(DocumentEvent ev) {
        updatePreviewValue();
      }

      public void changedUpdate(DocumentEvent ev) {
      }

    };
    textValueField.getDocument().addDocumentListener(docListener);
    formatPatternField.getDocument().addDocumentListener(docListener);
    sampleTextField.getDocument().addDocumentListener(docListener);

    // Both edit lists and all combos report to this dialog; the action commands set below are what
    // actionPerformed uses to tell them apart.
    reportsList.addActionListener(this);
    sectionsList.addActionListener(this);

    dataFieldCombo.addActionListener(this);
    formatCombo.addActionListener(this);
    dataTypeCombo.addActionListener(this);
    sampleNumberField.addActionListener(this);

    dataTypeCombo.setActionCommand("dataTypeChanged");
    dataFieldCombo.setActionCommand("dataFieldChanged");
    formatCombo.setActionCommand("formatTypeChanged");
    sampleNumberField.setActionCommand("previewValueChanged");

    tabbedPane.addTab("Report", reportContentPanel);
    tabbedPane.addTab("Sections", fieldsPanel);
    // Switching tabs moves the default button to the active list and resynchronises the report tab
    // with section edits.
    tabbedPane.addChangeListener(new ChangeListener() {
      /**
       * stateChanged
       *
       * @param e ChangeEvent
       */
      public void stateChanged(ChangeEvent e) {
        onTabChanged((JTabbedPane) e.getSource());
      }

    });
    addToContentPanel( tabbedPane, BorderLayout.CENTER);
    setSize(500, 600);
    // Brings field visibility in line with the initial source type and computes the first sample
    // preview.
    updateDataFields();
  }

  private void onTabChanged(JTabbedPane tabs) {
    // Tab 0 is the Report tab; its available and added lists are rebuilt because sections may have
    // been added, removed or replaced on the other tab.
    if (tabs.getSelectedIndex() == 0) {
      findAndSetDefaultButton(reportsList.getComponents(), "add");
      refreshSections();
    }
    else {
      findAndSetDefaultButton(sectionsList.getComponents(), "add");
    }
  }

  /**
   * applyChanges
   */
  private void applyChanges() {
    // Reports go into manager entity block 4 and sections into block 5; the inherited valid flag
    // then tells the caller the dialog was accepted.
    EntityBlock block = (EntityBlock) manager.getEntity(4);
    block.setEntities(reportsList.getItems());

    block = (EntityBlock) manager.getEntity(5);
    block.setEntities(sectionsList.getItems());
    valid = true;
    setVisible(false);
  }

  /**
   * cancelChanges
   */
  private void cancelChanges() {
    // restore the original sections
    Vector sections = manager.getEntities(1);
    // The manager's vector is cleared and refilled in place in the original order rather than
    // replaced by a new vector.
    sections.removeAllElements();
    for (int i = 0; i < originalItems.length; i++) {
      sections.add(originalItems[i]);
    }
    valid = false;
    setVisible(false);
  }

  /**
   * buildReport
   *
   * @return ReportEntity
   */
  private ReportEntity buildReport() {
    // A new entity is built on every call from the current form, whether for add, insert, update
    // or just the preview.
    ReportEntity report = new ReportEntity();

    report.setName(reportNameField.getText());
    // Ids follow the added list order, so added sections A (id 3) and B (id 7) give the array {3,
    // 7}; an empty list gives a zero-length array.
    int ids[] = new int[addedSectionsModel.size()];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = ((GpioSection) addedSectionsModel.elementAt(i)).getId();
    }
    report.setEntityIds(ids);
    return report;
  }

  /**
   * buildSection
   *
   * @return GpioSection
   */
  private GpioSection buildSection() {
    // Built from the form on every call; the name is trimmed before validateSection compares it.
    GpioSection section = new GpioSection();

    section.setSourceType(dataTypeCombo.getSelectedIndex());
    section.setName(sectionNameField.getText().trim());

    switch (section.getSourceType()) {
      case 1:
        int formatType;
        GpioField field = (GpioField) dataFieldCombo.getSelectedItem();
        // A field source stores the field's id wrapped in a Long, which loadSection reads back
        // through Number.intValue.
        section.setSource(new Long(field.getId()));

        // set format arguments
        formatType = formatCombo.getSelectedIndex();
        section.setFormatType(formatType);
        // Format index 1 keeps the pattern text; any other format stores the manager object itself
        // as the format argument.
        if (formatType == 1) {
          section.setFormat(formatPatternField.getText());
        }
        else {
          section.setFormat( (Object) manager);
        }
        break;
      case 0:
        // A text source stores the raw text; source type indices other than 0 and 1 leave only
        // type and name set.
        section.setSource(textValueField.getText());
        break;
    }
    return section;
  }

  /**
   * handleNew
   *
   * @param eventSource Object
   */
  private void handleNew(Object eventSource) {
    // The list is matched by identity, so any source other than reportsList resets the section
    // form.
    if (eventSource == reportsList) {
      resetReportForm();
    }
    else {
      resetSectionForm();
    }
  }

  /**
   * resetReportForm
   */
  private void resetReportForm() {
    reportNameField.setText("");
    reportPreviewField.setText("");
    // Clearing the added sections also disables the Remove and Clear buttons and refreshes the
    // preview.
    removeAllSectionsFromReport();
    updatePreview();
  }

  /**
   * addSectionsToReport
   */
  private void addSectionsToReport() {
    int[] selections = availableSectionsList.getSelectedIndices();
    int index = addedSectionsList.getSelectedIndex();
    if (index < 0) {
      // With no selection in the added list, new sections are appended at the end.
      index = addedSectionsModel.getSize();
    }
    for (int i = 0; i < selections.length; i++) {
      // Sections go in at consecutive positions in selection order: with [A, B, C] and B selected,
      // adding X and Y gives [A, X, Y, B, C]; a section already present may be added again.
      addedSectionsModel.insertElementAt(availableSectionsModel.getElementAt(selections[i]), index + i);
    }
    clearSectionsButton.setEnabled(true);
    removeSectionsButton.setEnabled(addedSectionsList.getSelectedIndex() > 0);
    updatePreview();
  }

  /**
   * removeSectionsFromReport
   */
  private void removeSectionsFromReport() {
    int[] selections = addedSectionsList.getSelectedIndices();
    // Indices come in ascending order and are removed from the highest down, so each removal
    // leaves the lower indices still valid; selecting {1, 3} removes 3 first, then 1.
    for (int i = selections.length; i > 0; i--) {
      addedSectionsModel.removeElementAt(selections[i - 1]);
    }
    clearSectionsButton.setEnabled(addedSectionsModel.getSize() > 0);
    removeSectionsButton.setEnabled(false);
    updatePreview();
  }

  /**
   * removeAllSectionsFromReport
   */
  private void removeAllSectionsFromReport() {
    addedSectionsModel.removeAllElements();
    clearSectionsButton.setEnabled(false);
    removeSectionsButton.setEnabled(false);
    updatePreview();
  }

  /**
   * reset section form
   */
  private void resetSectionForm() {
    // Guards against an empty field combo, where selecting index 0 would throw.
    if (dataFieldCombo.getItemCount() > 0) {
      dataFieldCombo.setSelectedIndex(0);
    }
    textValueField.setText("");
    // Each setSelectedIndex fires the combo's action event, so the dependent field visibility and
    // the preview are recomputed as the form is reset.
    dataTypeCombo.setSelectedIndex(0);
    // Format index 1, the free pattern, is the default for a new section.
    formatCombo.setSelectedIndex(1);
    formatPatternField.setText("");
    sampleTextField.setText("");
    sectionNameField.setText("");
  }

  /**
   * handleItemAdded
   *
   * @param eventSource Object
   */
  private void handleItemAdded(Object eventSource) {
    if (eventSource instanceof GpioSection) {
    }
  }

  /**
   * handleItemRemoved
   *
   * @param eventSource Object
   */
  private void handleItemRemoved(Object eventSource) {
  }

  private void handleAdd(Object eventSource) {
    // A report is validated before it is built; a section is built first and validated inside
    // addSection.
    if (eventSource == reportsList) {
      if (validateReport(null)) {
        addReport();
      }
    }
    else {
      addSection();
    }
  }

  private void handleClear(Object eventObject) {
    // For clear and remove the list passes its items as an array; empty arrays are ignored, and
    // the first element's type decides whether sections or reports are meant.
    Object items[] = (Object[]) eventObject;
    if (items.length == 0) {
      return;
    }
    if (items[0] instanceof GpioSection) {
      confirmRemoveSections(items);
    }
    else {
      confirmRemoveReports(items);
    }
  }

  /**
   * handleRemove
   *
   * @param eventObject Object
   */
  private void handleRemove(Object eventObject) {
    // Takes the same path as handleClear, so both commands go through the dependency check before
    // anything is removed.
    Object items[] = (Object[]) eventObject;

    if (items.length == 0) {
      return;
    }
    if (items[0] instanceof GpioSection) {
      confirmRemoveSections(items);
    }
    else {
      confirmRemoveReports(items);
    }
  }

  private boolean confirmRemoveReports(Object items[]) {
    String message = "Remove Log - "  + messages.getMessage("reportInUse");
    MessageNode root = new MessageNode(this, message, messages.getIcon("gpioLog"));
    DefaultMutableTreeNode messageTree = new DefaultMutableTreeNode(root);
    java.awt.Container parent = getParent();
    // Dependent objects are only looked up when the dialog's parent is a GpioConfigFrame;
    // otherwise every requested report goes to removeItems.
    if (parent instanceof GpioConfigFrame) {
      GpioConfigFrame gpioFrame = (GpioConfigFrame) parent;
      for (int i = 0; i < items.length; i++) {
        // get selected item and find all dependent objects
        ReportEntity report = (ReportEntity) items[i];
        MessageNode rootNode = new MessageNode(report,  
						 report.getInfo() + " used in:", 
						 report.getIcon());
          DefaultMutableTreeNode dependentTree = new DefaultMutableTreeNode(rootNode);
          // A true result means the report is referenced elsewhere; its entry is nulled in the
          // caller's array so it is not removed, and its dependency tree is listed in the error
          // dialog.
          if (gpioFrame.addTreeNodes(2,
                                     report.getId(), dependentTree)) {
            // remember dependent objects
            messageTree.add(dependentTree);
            // invalidate remove action for current report
            items[i] = null;
          }
      }
    }
// remove objects that don't have dependent objects
    reportsList.removeItems(items);

    // One dialog lists every report that could not be removed; the return value is true when at
    // least one was blocked.
    if (messageTree.getChildCount() > 0) {
      JOptionPane.showMessageDialog(this, new JScrollPane(new TreeView(messageTree)),
                                    messages.getTitle("error") + " - Removing " +
                                    messages.getLabel("report") + "(s)",
                                    JOptionPane.ERROR_MESSAGE);
    }
    return messageTree.getChildCount() > 0;
  }

  private boolean confirmRemoveSections(Object items[]) {
    String message = "Remove Log - " + messages.getMessage("objectInUse") +
        " report section(s).";
    MessageNode root = new MessageNode(this, message, messages.getIcon("gpioLog"));
    DefaultMutableTreeNode messageTree = new DefaultMutableTreeNode(root);
    // Dependencies are checked against the reports currently in this dialog, including any unsaved
    // edits, not against the manager.
    Object reports[] = reportsList.getItems();

    for (int i = 0; i < items.length; i++) {
// get selected item  and find all dependent item (reports)
      GpioSection section = (GpioSection) items[i];
      MessageNode rootNode = new MessageNode(null,  
					       section.getEntityType() + ": '" +
					       section.getName() + "'" +
					       " used in:", 
					       section.getIcon());
        DefaultMutableTreeNode dependentTree = new DefaultMutableTreeNode(rootNode);
// For each report check if it has dependency to the section
      for (int j = 0; j < reports.length; j++) {    
        ReportEntity report = (ReportEntity)reports[j];
	// Every report is scanned for the section id; for example, if section 7 appears in two
	// reports, both are listed under it and section 7 is kept.
	if (report.containsEntity(section.getId()))   {
          MessageNode reportNode = new MessageNode(null,  
						   report.getEntityType() + ": '" + 
						   report.getName() + "'", 
						   report.getIcon());
          dependentTree.add(new DefaultMutableTreeNode(reportNode));

        }
      }
      // Only sections with at least one dependent report are nulled in the caller's array and
      // listed; the rest go on to be removed.
      if (dependentTree.getChildCount() > 0) {
        messageTree.add(dependentTree);
        // invalidate remove action for current section
        items[i] = null;
      }
    }
// remove objects that don't have dependent objects
    sectionsList.removeItems(items);

    if (messageTree.getChildCount() > 0) {
      JOptionPane.showMessageDialog(this, new JScrollPane(new TreeView(messageTree)),
                                    messages.getTitle("error") + " - Removing Section(s).",
                                    JOptionPane.ERROR_MESSAGE);
      return true;
    }
    return false;
  }

  /**
   * validateReport
   *
   * @param excludeReport ReportEntity
   * @return boolean
   */
  private boolean validateReport(ReportEntity excludeReport) {
    // This local flag shadows the inherited valid field, so validation never changes the dialog's
    // own accepted state.
    boolean valid = true;
    String name = reportNameField.getText().trim();
    // An empty added list is checked first, so a report with no sections reports that error even
    // when its name is also missing.
    if (addedSectionsModel.getSize() <= 0) {
      JOptionPane.showMessageDialog(this, messages.getMessage("noDataSectionsDefined"),
                                    messages.getTitle("error"),
                                    JOptionPane.ERROR_MESSAGE);
      valid = false;
    }
    else if (name.length() != 0) {
      Object items[] = reportsList.getItems();
      for (int i = 0; i < items.length; i++) {
        // The report being updated is skipped by identity so that keeping its own name is not
        // reported as a duplicate.
        if ( ( (ReportEntity) items[i]) != excludeReport) {
          if ( ( (ReportEntity) items[i]).getName().equals(name)) {
            JOptionPane.showMessageDialog(this, messages.getMessage("duplicateName"),
                                          messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            valid = false;
            break;
          }
        }
      }
    }
    else {
      JOptionPane.showMessageDialog(this, messages.getMessage("nameNotDefined"),
                                    messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
      valid = false;
    }
    return valid;
  }

  /**
   * validateSection
   *
   * @param section GpioSection
   * @param excludeSection GpioSection
   * @return boolean
   */
  private boolean validateSection(GpioSection section, GpioSection excludeSection) {
    String name = section.getName();
    boolean valid = true;
    // A name made only of spaces is empty here because buildSection already trimmed it.
    if (name.length() != 0) {
      Object items[] = sectionsList.getItems();
      for (int i = 0; i < items.length; i++) {
        if ( ( (GpioSection) items[i]) != excludeSection) {
          // The loop does not stop at the first match, so one error dialog appears for each
          // section with the same name.
          if (name.equals( ( (GpioSection) items[i]).getName())) {
            JOptionPane.showMessageDialog(this, messages.getMessage("duplicateName"),
                                          messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            valid = false;
          }
        }
      }
    }
    else {
      JOptionPane.showMessageDialog(this, messages.getMessage("nameNotDefined"),
                                    messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
      valid = false;
    }
    if (valid) {
      // The value is formatted with a sample of 0; a result whose first character is above 255
      // marks an error, and the rest of the string is the message shown.
      String value = section.formatValue(manager, 0);
      if ( (value.length() > 0) && ( (int) value.charAt(0) > 255)) {
        JOptionPane.showMessageDialog(this, value.substring(1),
                                      messages.getTitle("error"), JOptionPane.ERROR_MESSAGE);
        valid = false;
      }
    }
    return valid;
  }

  private void addReport() {
    // The caller has already validated the form, so the report is built and added without further
    // checks.
    ReportEntity report = buildReport();
    reportsList.addItem(report);
  }

  /**
   * addSection
   */
  private void addSection() {
    GpioSection section = buildSection();
    if (validateSection(section, null)) {
      sectionsList.addItem(section);
    }
  }

  /**
   * handleInsert
   *
   * @param eventSource Object
   */
  private void handleInsert(Object eventSource) {
    // For sections the built entity is validated; for reports the form is validated before
    // building, as in handleAdd.
    if (eventSource == sectionsList) {
      GpioSection section = buildSection();
      if (validateSection(section, null)) {
        sectionsList.insertItem(section);
      }
    }
    else if (validateReport(null)) {
      ReportEntity report = buildReport();
      reportsList.insertItem(report);
    }
  }

  /**
   * handleUpdate
   *
   * @param eventSource Object
   */
  private void handleUpdate(Object eventSource) {
    // The source is the list item being edited; reports are validated excluding that item, and
    // sections are validated inside updateSection.
    if (eventSource instanceof ReportEntity) {
      if (validateReport( (ReportEntity) eventSource)) {
        updateReport( (ReportEntity) eventSource);
      }
    }
    else if (eventSource instanceof GpioSection) {
      updateSection( (GpioSection) eventSource);
    }
  }

  /**
   * updateReport
   *
   * @param report ReportEntity
   */
  private void updateReport(ReportEntity report) {
    // updateItem receives a newly built entity; the edited instance is only used to exclude it
    // from the duplicate-name check.
    ReportEntity newReport = buildReport();
    reportsList.updateItem(newReport);
  }

  /**
   * updateSection
   *
   * @param field GpioSection
   */
  private void updateSection(GpioSection field) {
    GpioSection modifiedSection = buildSection();

    // Passing the original section lets it keep its own name without tripping the duplicate check.
    if (validateSection(modifiedSection, field)) {
      sectionsList.updateItem(modifiedSection);
    }
  }

  /**
   * handleEdit
   *
   * @param eventSource Object
   */
  private void handleEdit(Object eventSource) {
    // Loads the chosen list item into the matching form; other source types are ignored.
    if (eventSource instanceof ReportEntity) {
      loadReport( (ReportEntity) eventSource);
    }
    else if (eventSource instanceof GpioSection) {
      loadSection( (GpioSection) eventSource);
    }
  }

  private void loadReport(ReportEntity report) {
    // Resetting first empties the added list, so loaded sections are not appended to a previous
    // report's list.
    resetReportForm();
    reportNameField.setText(report.getName());
    int ids[] = report.getEntityIds();
    Object items[] = sectionsList.getItems();
    // Sections are added in the report's id order and ids with no matching section are skipped;
    // ids {7, 3} give [section 7, section 3].
    for (int i = 0; i < ids.length; i++) {
      if (sectionsList.containsId(ids[i])) {
	for(int j=0; j<items.length; j++) {
	  GpioSection section = (GpioSection)items[j];
	  if (section.getId() == ids[i]) {
	    addedSectionsModel.addElement(section);
	  }
	}
      }
    }
    updatePreview();
  }

  /**
   * loadSection
   *
   * @param section GpioSection
   */
  private void loadSection(GpioSection section) {
    // Resetting first puts all combos in a known state, so a field id that no longer exists leaves
    // the field combo at index 0.
    resetSectionForm();
    int sourceType = section.getSourceType();
    int formatType = section.getFormatType();
    sectionNameField.setText(section.getName());
    // Selecting the type fires dataTypeChanged, which shows the text area or the field combo
    // before the values are filled in.
    dataTypeCombo.setSelectedIndex(sourceType);
    switch (sourceType) {
      // Every source type other than 0 is treated as a field reference whose source is a numeric
      // field id.
      default:
        formatCombo.setSelectedIndex(formatType);
        int fieldId = ( (Number) section.getSource()).intValue();
        // find field in combo box
        int count = dataFieldCombo.getItemCount();
        for (int i = 0; i < count; i++) {
          GpioField existingField = (GpioField) dataFieldCombo.getItemAt(i);
          if (existingField.getId() == fieldId) {
            // Selecting the field fires dataFieldChanged; for a field of type 6 that forces the
            // format back to index 1 after it was set above.
            dataFieldCombo.setSelectedIndex(i);
            break;
          }
        }
        if (formatType == 1) {
            // Only format type 1 stores a pattern; other formats store the manager, so there is
            // nothing to show in the pattern field.
            formatPatternField.setText(section.getFormat().toString());
        }
        break;
      case 0:
        textValueField.setText(section.getSource().toString());
        break;
    }
  }

  /**
   * updateDataFields
   */
  public void updateDataFields() {
    // The source type index decides which inputs show: index 1 shows the field combo and index 0
    // the text area.
    switch (dataTypeCombo.getSelectedIndex()) {
      case 1:
        textValueField.setVisible(false);
        dataFieldCombo.setVisible(true);
	GpioField field = (GpioField)dataFieldCombo.getSelectedItem();
	// Type 6 marks a string field, which takes a text sample; all other fields take a numeric
	// sample from the spinner.
	boolean isString = field.getType() == 6;
	sampleTextField.setVisible(isString);
	sampleNumberField.setVisible(!isString);
	sampleTextField.setEnabled(true);
	sampleNumberField.setEnabled(true);
        formatCombo.setEnabled(true);
        formatPatternField.setEnabled(true);
        viewOptionsPanel.setEnabled(true);
        break;
      // Text sections have no sample or format, so those inputs are disabled; their visibility is
      // left as it was.
      default:
        textValueField.setVisible(true);
        dataFieldCombo.setVisible(false);
	sampleTextField.setEnabled(false);
	sampleNumberField.setEnabled(false);
        formatCombo.setEnabled(false);
        formatPatternField.setEnabled(false);
        viewOptionsPanel.setEnabled(false);
        break;
    }
    updatePreviewValue();
  }

  /**
   * updateFormatFields
   */
  private void updateFormatFields() {
    // Format index 1 is the free pattern; every other format shows the hex/binary view options in
    // the same cell.
    boolean textFormat = (formatCombo.getSelectedIndex() == 1);
    formatPatternField.setVisible(textFormat);
    viewOptionsPanel.setVisible(!textFormat);
    updatePreviewValue();
  }

  private void updateViewFields() {
    // The view choice is read from the button group when the preview is built, so nothing else
    // needs updating here.
    updatePreviewValue();
  }

  /**
   * updateSampleFields
   */
  private void updateSampleFields() {
      GpioField field = (GpioField)dataFieldCombo.getSelectedItem();
      // With no field selected, only the preview is recomputed.
      if (field != null) {
      Object value = field.getValue();
      if (field.getType() == 6) {
	  sampleNumberField.setVisible(false);
	  // String fields always use the pattern format, so the combo is forced to index 1 and locked;
	  // that selection fires formatTypeChanged.
	  formatCombo.setSelectedIndex(1);
	  formatCombo.setEnabled(false);
	  sampleTextField.setVisible(true);
	  sampleTextField.setText(value.toString());
	  viewOptionsPanel.setEnabled(false);
      } else {
	  // The spinner range follows the field's limits before the current value is set; the cast
	  // expects numeric fields to hold Long values.
	  sampleNumberField.setMinimumValue(field.getMinValue());
	  sampleNumberField.setMaximumValue(field.getMaxValue());
	       sampleNumberField.setValueLong(((Long)value).longValue());
	  sampleNumberField.setVisible(true);
	  sampleTextField.setVisible(false);
	  formatCombo.setEnabled(true);
	  viewOptionsPanel.setEnabled(true);
      }
    }
    updatePreviewValue();
  }

  /**
   * refresh section
   */
  private void refreshSections() {
      Object[] sections = sectionsList.getItems();
      // The available list is rebuilt from scratch on each call, so it always matches
      // sectionsList.
      availableSectionsModel.removeAllElements();
      if (sections.length > 0) {
	  for(int i=0; i<sections.length; i++) {
	      availableSectionsModel.addElement(sections[i]);
	  }
	  // replace added sections with the current instances, dropping those no longer present
	  for (int i=addedSectionsModel.size()-1; i>=0; i--) {	
	      GpioSection addedSection = (GpioSection)addedSectionsModel.getElementAt(i);
	      for(int j=0; j<sections.length; j++) {
		  GpioSection section = (GpioSection)sections[j];
		  if (addedSection.getId() == section.getId()) {
		      // Entries are matched by id; with added [A(3), B(9)] and only A'(3) left, B is
		      // dropped and A is replaced by A' in its old position.
		      addedSectionsModel.insertElementAt(section,  i+1);
		      break;
		  }
	      }
	      addedSectionsModel.removeElementAt(i);
	  }
      }	else {
	  // With no sections left, no report can reference any, so the added list is emptied.
	  addedSectionsModel.removeAllElements();
      }
      // The available list was rebuilt, so the add button state is taken again from its selection.
      addSectionsButton.setEnabled(availableSectionsList.getSelectedIndices().length > 0);
      updatePreview();
  }

  /**
   * updatePreview
   */
  private void updatePreview() {
    // The preview is built from a throwaway report for the current added list, described against
    // all current sections.
    Vector sectionList = new Vector(Arrays.asList(sectionsList.getItems()));
    reportPreviewField.setText(buildReport().describeEntities(manager ,sectionList, false));
  }

  /**
   * updatePreviewValue
   */
  private void updatePreviewValue() {
    GpioSection section = buildSection();
    // The first check box gives view format 0 (hex); any other selection gives 1.
    int viewFormat = (formatViewGroup.getSelection() == viewCheckBoxes[0].getModel())
	? 0 : 1;
    String  value = "";
    // Whichever sample input updateDataFields or updateSampleFields made visible supplies the
    // value: a Long from the spinner or the raw text.
    if (sampleNumberField.isVisible()) {
	value = section.formatValueWith(manager, viewFormat, new Long(sampleNumberField.getValueLong()));
    }  else {
	value = section.formatValueWith(manager, viewFormat, sampleTextField.getText());
    }
    // Same error convention as validateSection: the marker character is dropped and the message is
    // shown in red.
    if (value.length() > 0 && (int) value.charAt(0) > 255) {
      sampleValueField.setForeground(Color.red);
      sampleValueField.setText(value.substring(1));
    }
    else {
      sampleValueField.setForeground(Color.black);
      sampleValueField.setText(value);
    }
  }

  /**
   * actionPerformed
   *
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {

    // Commands from the edit lists, this dialog's widgets and the OK and Cancel buttons all go
    // through this one dispatcher; unknown commands are ignored.
    String action = e.getActionCommand();
    Object source = e.getSource();

    if (action.equals("new")) {
      handleNew(source);
    }
    else if (action.equals("add")) {
      handleAdd(source);
    }
    else if (action.equals("itemAdded")) {
      handleItemAdded(source);
    }
    else if (action.equals("insert")) {
      handleInsert(source);
    }
    else if (action.equals("update")) {
      handleUpdate(source);
    }
    else if (action.equals("edit")) {
      handleEdit(source);
    }
    else if (action.equals("itemRemoved")) {
      handleItemRemoved(source);
    }
    else if (action.equals("clear")) {
      handleClear(source);
    }
    else if (action.equals("remove")) {
      handleRemove(source);
    }
    else if (action.equals("previewValueChanged")) { // sampleNumberField
      // Fired by the sample spinner; text inputs reach the same method through the document
      // listener.
      updatePreviewValue();
    }
    else if (action.equals("dataFieldChanged")) {
      // A new field can change between string and numeric sample and can force the format, so the
      // sample inputs are rebuilt before the preview.
      updateSampleFields();
    }
    else if (action.equals("dataTypeChanged")) {
      updateDataFields();
    }
    else if (action.equals("formatTypeChanged")) {
      updateFormatFields();
    }
    else if (action.equals("formatViewChanged")) {
	updateViewFields();
    }
    else if (action.equals("reportAddSections")) {
      // These three commands come from the buttons between the added and available lists on the
      // Report tab.
      addSectionsToReport();
    }
    else if (action.equals("reportRemoveSections")) {
      removeSectionsFromReport();
    }
    else if (action.equals("reportRemoveAllSections")) {
      removeAllSectionsFromReport();
    }
    else if (action.equals("cancel")) {
      // Discards section edits by restoring the snapshot and hides the dialog with the valid flag
      // cleared.
      cancelChanges();
    }
    else if (action.equals("ok")) {
      // Writes both edited lists to the manager and hides the dialog with the valid flag set.
      applyChanges();
    }
  }
}
