/*
 * Lets the user define report sections and reports that list those sections in order, inside a
 * two-tab dialog over a GpioProperties configuration. The Sections tab builds a GpioSection from
 * its form: either a literal text value or a data field with a display format, with a live
 * formatted preview. The Report tab builds a ReportEntity from a name plus an ordered list of
 * section ids, chosen from the sections currently held in sectionList. All button, combo and
 * list-editor events arrive through actionPerformed, which dispatches on the command string.
 * accept writes both lists back into configuration blocks, while cancel restores the section
 * vector from a snapshot taken when the dialog opened.
 */
package com.dalvivik.pma.gpio;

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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.components.TextEntry;
import com.dalvivik.pma.gui.ButtonDialog;
import com.dalvivik.pma.paa.EntryValidationStatus;
import com.dalvivik.pma.util.ControlCharCellRenderer;
import com.dalvivik.pma.util.ListEditor;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.MessageTree;

/**
 * Modal-style editor dialog built on ButtonDialog; it is its own ActionListener for every control,
 * so command strings must stay unique across the two tabs.
 */
public class ReportDefinitionDialog extends ButtonDialog {

    /**
     * Message bundle that supplies titles, labels, icons and error texts; every error dialog here
     * reads its text from this bundle.
     */
    private MessageBundle messages5 = new MessageBundle('e',
                                                        "com.dalvivik.pma.resources.GpioConfigManager");
    private GpioProperties config = null;
    /**
     * Snapshot of the configuration's section entities taken in the constructor; cancel copies it
     * back into config.getEntities(1).
     */
    private Object[] originalSections = null;
    private ListEditor reportList = new ListEditor(256);
    private JTextField nameField = new JTextField("");
    private JTextField reportPreview = new JTextField("");
    private DefaultListModel availableModel = new DefaultListModel();
    private DefaultListModel addedModel = new DefaultListModel();
    private JList availableList = new JList(availableModel);
    private JList addedList = new JList(addedModel);
    private JButton addButton = new JButton("<");
    private JButton removeButton = new JButton("Remove");
    private JButton clearButton = new JButton("Clear");
    private ListEditor sectionList = new ListEditor(256);
    private JTextField sectionNameField = new JTextField("");
    /**
     * The selected index is used directly as the section mode, so index 0 means a text value and
     * index 1 means a data field in buildSection and loadSection.
     */
    private JComboBox typeCombo = new JComboBox(ReportEntity.FIELD_TYPE_NAMES);
    /**
     * Filled with the GpioField entries from the configuration in buildContent; each entry's id
     * becomes the section value in data mode.
     */
    private JComboBox dataFieldCombo = new JComboBox();
    private TextEntry textValueField = new TextEntry();
    private JComboBox formatCombo = new JComboBox(GpioSection.DISPLAY_TYPE_NAMES);
    private JTextField formatField = new JTextField("");
    private JTextField sectionPreview = new JTextField("");
    /**
     * Bounds and value start at zero and are replaced by the selected field's min, max and value
     * in refreshSampleValue.
     */
    private NumberSpinner sampleField = new NumberSpinner(0L, 0L, 0L);
    private JTextField numberField = new JTextField("");
    /**
     * Holds the hex/binary view check boxes and shares its grid cell with formatField;
     * refreshFormat shows one or the other.
     */
    private JPanel formatPanel = new A5Closure(this, new GridBagLayout());
    
    /**
     * Groups the view check boxes so they act like radio buttons: selecting one deselects the
     * other.
     */
    private ButtonGroup viewGroup = new ButtonGroup();
    private JCheckBox[] viewCheckBoxes = new JCheckBox[] { new JCheckBox("View Hex"),
                                                           new JCheckBox("View Binary")
                                                         };

    /**
     * Builds the controls, then loads the reports and sections from the configuration, and shows
     * the dialog last so that every list is filled before it appears.
     */
    public ReportDefinitionDialog(JFrame owner, GpioProperties config) {
        super(owner);

        try {
            setTitle(messages5.getTitle("defineReports"));
            this.config = config;
            buildContent();
            // Reports must be loaded before refreshAvailable runs, and sections must be loaded
            // before it too, because it resolves the added list against sectionList.
            reportList.setItems(config.getEntities(2).toArray());
            // The same array is kept as the restore point for cancel and handed to the section
            // editor.
            originalSections = config.getEntities(1).toArray();
            sectionList.setItems(originalSections);
            refreshAvailable();
            setDefaultButton("add");
            setEnterMovesFocus(true);
            setDefaultOnFocus(true);
            setVisible(true);
        }
        catch (Exception e) {
            // Any failure while building or loading only prints its message to standard output; no
            // dialog is shown and nothing is rethrown.
            System.out.println(e.getMessage());
        }
    }

    /**
     * Lays out the Report tab and the Sections tab, styles the preview fields, fills the
     * data-field combo, and wires listeners and action commands. It ends with refreshDataType so
     * the section form starts in a state that matches the type combo. config must be set before
     * this is called, because GpioField.getFields reads it.
     */
    public void buildContent() throws Exception {

        JTabbedPane tabPane = new JTabbedPane();

        //
        // Reports tab
        JPanel p3 = new JPanel(new GridBagLayout());

        p3.add(new JLabel("Added"),
               new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                      GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
        p3.add(new JScrollPane(addedList),
               new GridBagConstraints(0, 1, 1, 3, 1.0, 0.0, GridBagConstraints.CENTER,
                                      GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
        // Remove needs at least one selected added section, and Clear needs a non-empty added
        // list; both are refreshed only once the selection stops adjusting.
        addedList.addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    if (! e.getValueIsAdjusting()) {
                        JList list = (JList)e.getSource();
                        removeButton.setEnabled(list.getSelectedIndices().length > 0);
                        clearButton.setEnabled(list.getModel().getSize() > 0);
                    }
                }
            });
        addButton.setActionCommand("reportAddSections");
        addButton.addActionListener(this);
        p3.add(addButton,
               new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                      GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        removeButton.setActionCommand("reportRemoveSections");
        removeButton.addActionListener(this);
        p3.add(removeButton,
               new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                      GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        clearButton.setActionCommand("reportRemoveAllSections");
        clearButton.addActionListener(this);
        p3.add(clearButton,
               new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                      GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

        p3.add(new JLabel("Available"),
               new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                      GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
        p3.add(new JScrollPane(availableList),
               new GridBagConstraints(2, 1, 1, 3, 1.0, 0.0, GridBagConstraints.CENTER,
                                      GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
        // Add is enabled only while some available section is selected.
        availableList.addListSelectionListener(new ListSelectionListener() {

                public void valueChanged(ListSelectionEvent e) {
                    if (! e.getValueIsAdjusting()) {
                        JList list = (JList)e.getSource();
                        addButton.setEnabled(list.getSelectedIndices().length > 0);
                    }
                }
            });
        // All three buttons start disabled because both lists are empty until refreshAvailable
        // runs.
        removeButton.setEnabled(false);
        clearButton.setEnabled(false);
        addButton.setEnabled(false);

        JPanel ppane = new JPanel(new GridBagLayout());

        ppane.setBorder(BorderFactory.createEtchedBorder());
        ppane.add(new JLabel(messages5.getLabel("name") + ":"),
                  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                         GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
        ppane.add(nameField,
                  new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                         GridBagConstraints.BOTH, new Insets(5, 0, 0, 5),
                                         0, 0));
        ppane.add(new JLabel("Sections:"),
                  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                                         GridBagConstraints.NONE, new Insets(9, 5, 0, 11), 0, 0));
        ppane.add(p3,
                  new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                         GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0,
                                         0));
        ppane.add(new JLabel("Preview:"),
                  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                         GridBagConstraints.VERTICAL, new Insets(5, 5, 0, 11), 0,
                                         0));
        ppane.add(reportPreview,
                  new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                         GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0,
                                         0));
        ppane.add(reportList,
                  new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                         GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0,
                                         0));

        //
        // Sections tab
        JPanel pane = new JPanel(new GridBagLayout());

        pane.setBorder(BorderFactory.createEtchedBorder());
        pane.add(new JLabel(messages5.getLabel("name") + ":"),
                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                        GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
        pane.add(sectionNameField,
                 new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        pane.add(new JLabel(messages5.getLabel("type") + ":"),
                 new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                        GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
        pane.add(typeCombo,
                 new GridBagConstraints(3, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0,
                                        0));
        // textValueField and dataFieldCombo occupy the same cell (1,1); refreshDataType makes
        // exactly one of them visible depending on the type combo.
        pane.add(textValueField,
                 new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0,
                                        0));
        pane.add(dataFieldCombo,
                 new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.BOTH, new Insets(5, 0, 0, 5),
                                        0, 0));
        pane.add(new JLabel("Format:"),
                 new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                        GridBagConstraints.NONE, new Insets(5, 0, 0, 11), 0, 0));
        pane.add(formatCombo,
                 new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
        pane.add(new JLabel("Sample:"),
                 new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                        GridBagConstraints.NONE, new Insets(5, 0, 0, 11), 0, 0));
        pane.add(sampleField,
                 new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0,
                                        15));
        // numberField shares cell (3,2) with sampleField; which one is visible depends on the
        // field type of the selected data field.
        pane.add(numberField,
                 new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

        pane.add(formatField,
                 new GridBagConstraints(1, 3, 3, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                        GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0,
                                        0));

        // formatField and formatPanel share cell (1,3), so the format combo decides whether the
        // pattern text or the view check boxes are shown.
        pane.add(formatPanel,
                 new GridBagConstraints(1, 3, 3, 1, 1.0, 1.0, GridBagConstraints.EAST,
                                        GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0,
                                        0));
        for ( int i = 0; i < viewCheckBoxes.length; i++ ) {
            formatPanel.add( viewCheckBoxes[i],
                               new GridBagConstraints(i, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                      GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0) );
            viewGroup.add( viewCheckBoxes[i] );
            viewCheckBoxes[i].addActionListener( this );
            viewCheckBoxes[i].setActionCommand( "formatViewChanged" );
        }
        // The hex box starts selected, so updateSectionPreview starts with view type 0.
        viewGroup.setSelected( viewCheckBoxes[0].getModel(), true );
        
        // The sample spinner and pattern field start hidden, and refreshDataType, refreshFormat or
        // refreshSampleValue reveal them later.
        sampleField.setVisible(false);
        formatField.setVisible(false);
        formatPanel.setEnabled(false);
        pane.add(new JLabel("Preview:"),
                 new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                        GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
        pane.add(sectionPreview,
                 new GridBagConstraints(1, 4, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0,
                                        0));
        pane.add(sectionList,
                 new GridBagConstraints(0, 5, 4, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                        GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0,
                                        0));

        // Both previews get a bold italic 12-point font, no border, the panel background, and no
        // editing, so they read as labels that the code can still set text on.
        Font font = sectionPreview.getFont();
        sectionPreview.setFont(font.deriveFont(Font.BOLD | Font.ITALIC, 12.0f));
        sectionPreview.setBorder(null);
        sectionPreview.setBackground(pane.getBackground());
        sectionPreview.setEditable(false);

        reportPreview.setFont(font.deriveFont(Font.BOLD | Font.ITALIC, 12.0f));
        reportPreview.setBorder(null);
        reportPreview.setBackground(pane.getBackground());
        reportPreview.setEditable(false);

        // The combo model is emptied and refilled with the configuration's fields in their
        // returned order.
        GpioField[] fields = GpioField.getFields(config);
        DefaultComboBoxModel model = (DefaultComboBoxModel) dataFieldCombo.getModel();

        model.removeAllElements();
        for (int i = 0; i < fields.length; i++) {
            model.addElement(fields[i]);
        }
        // This selection is made before the dialog registers as a listener, so it does not fire
        // dataFieldChanged here.
        dataFieldCombo.setSelectedIndex(0);
        dataFieldCombo.setRenderer(new ControlCharCellRenderer());

        // Typing or deleting in the text value, pattern or number field rebuilds the section
        // preview on each change.
        DocumentListener dl = new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                updateSectionPreview();
            }

            public void removeUpdate(DocumentEvent e) {
                updateSectionPreview();
            }

            // Attribute changes do not change the text, so the preview is not rebuilt for them.
            public void changedUpdate(DocumentEvent e) {
            }
        };

        textValueField.getDocument().addDocumentListener(dl);
        formatField.getDocument().addDocumentListener(dl);
        numberField.getDocument().addDocumentListener(dl);
        reportList.addActionListener(this);
        sectionList.addActionListener(this);
        dataFieldCombo.addActionListener(this);
        formatCombo.addActionListener(this);
        typeCombo.addActionListener(this);
        sampleField.addActionListener(this);
        // These command names must match the branches in actionPerformed; the spinner uses a
        // change command rather than an action command.
        typeCombo.setActionCommand("dataTypeChanged");
        dataFieldCombo.setActionCommand("dataFieldChanged");
        formatCombo.setActionCommand("formatTypeChanged");
        sampleField.setChangeCommand("previewValueChanged");
        tabPane.addTab("Report", ppane);
        tabPane.addTab("Sections", pane);

        // Switching tabs moves the default button to the shown tab's editor, and refreshes the
        // available sections on the Report tab.
        ChangeListener ch = new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    onTabChanged( (JTabbedPane)e.getSource() );
                }
        
        };
        tabPane.addChangeListener( ch );
        
        addContent(tabPane, "Center");

        setSize(500, 600);
        // Brings field visibility and the preview in line with the type combo's starting index of
        // 0, which means text mode.
        refreshDataType();
    }
    
    /**
     * Index 0 is the Report tab because it was added first. Returning to it re-reads sectionList,
     * so sections added, changed or removed on the Sections tab appear at once.
     */
    private void onTabChanged( JTabbedPane tabbedPane ) {
        if ( tabbedPane.getSelectedIndex() == 0 ) {
            chooseDefaultButton( reportList.getComponents(), "add");
            refreshAvailable();
        }
        else {
            chooseDefaultButton( sectionList.getComponents(), "add");
        }
    }
    
    /**
     * Writes the report list into block 4 and the section list into block 5, sets valid to true,
     * and hides the dialog.
     */
    private void accept() {
        BlockEntity entityBlock = (BlockEntity) config.getBlock(4);
        entityBlock.setEntities(reportList.getItems());
        entityBlock = (BlockEntity) config.getBlock(5);
        entityBlock.setEntities(sectionList.getItems());
        valid = true;
        setVisible(false);
    }

    /**
     * Empties the configuration's section vector and refills it from originalSections in order,
     * then sets valid to false and hides the dialog.
     */
    private void cancel() {
        Vector v = config.getEntities(1);

        v.removeAllElements();
        for (int i = 0; i < originalSections.length; i++) {
            v.add(originalSections[i]);
        }

        valid = false;
        setVisible(false);
    }

    /**
     * Builds a new report from the current form on each call. It is used both for saving and for
     * the live preview, so it must not change any state.
     */
    private ReportEntity buildReport() {
        ReportEntity report = new ReportEntity();

        report.setIdentifier(nameField.getText());

        // Section ids are taken in the order of the added list, which is the order in which the
        // report places its sections.
        int[] ids = new int[addedModel.size()];

        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((GpioSection)addedModel.elementAt(i)).getId();
        }
        report.setFieldIds(ids);
        return report;
    }

    /**
     * Builds a new section from the Sections form. The type combo index becomes the mode, and the
     * name is trimmed.
     */
    private GpioSection buildSection() {
        GpioSection section = new GpioSection();

        section.setMode(typeCombo.getSelectedIndex());
        section.setIdentifier(sectionNameField.getText().trim());

        // Mode 0 stores the raw text. Mode 1 stores the chosen field's id as a Long plus a display
        // format. Any other mode sets no value.
        switch (section.getMode()) {
        case 0: {
            section.setValue(textValueField.getText());
            break;
        }
        case 1: {
            GpioField sel = (GpioField)dataFieldCombo.getSelectedItem();

            section.setValue(new Long(sel.getId()));

            int selFormat = formatCombo.getSelectedIndex();

            section.setDisplayFormat(selFormat);
            // Format index 1 uses the typed pattern; any other index gets the default pattern
            // derived from config.
            if (selFormat == 1) {
                section.setPrintfPattern(formatField.getText());
            }
            else {
                section.setDefaultPattern(config);
            }
            break;
        }
        }

        return section;
    }

    /**
     * The "new" command resets whichever form belongs to its source; any source other than
     * reportList counts as the section editor.
     */
    private void onNew(Object source) {
        if (source == reportList) {
            clearReportForm();
        }
        else {
            clearSectionForm();
        }
    }

    // Clear the report form
    private void clearReportForm() {
        // The preview is cleared first, and then rebuilt by updateReportPreview from the empty
        // form.
        nameField.setText("");
        reportPreview.setText("");
        clearSelectedSections();
        updateReportPreview();
    }

    /**
     * Copies the selected available sections into the added list at the selected added position,
     * or at the end when none is selected. Example: selected available indices {1,3} with added
     * index 2 selected puts them at positions 2 and 3, above the item that was at 2.
     */
    private void addSelectedSections() {
        int[] sel = availableList.getSelectedIndices();
        int selPos = addedList.getSelectedIndex();

        // getSelectedIndex returns -1 with no selection, so the insert point falls back to the
        // list size, which appends.
        if (selPos < 0) {
            selPos = addedModel.getSize();
        }
        for (int i = 0; i < sel.length; i++) {
            // The same section object may be added more than once; nothing here checks for
            // duplicates.
            addedModel.insertElementAt(availableModel.getElementAt(sel[i]), selPos + i);
        }
        clearButton.setEnabled(true);
        removeButton.setEnabled(addedList.getSelectedIndex() > 0);
        updateReportPreview();
    }

    private void removeSelectedSections() {
        int[] sel = addedList.getSelectedIndices();

        // Walks the selected indices from last to first so each removal leaves the lower indices
        // still to be removed unchanged. Example: selection {0,2} removes index 2 and then index
        // 0.
        for (int i = sel.length; i > 0; i--) {
            addedModel.removeElementAt(sel[i - 1]);
        }
        clearButton.setEnabled(addedModel.getSize() > 0);
        removeButton.setEnabled(false);
        updateReportPreview();
    }

    /**
     * Empties the added list only; the report entities in reportList are not touched.
     */
    private void clearSelectedSections() {
        addedModel.removeAllElements();
        clearButton.setEnabled(false);
        removeButton.setEnabled(false);
        updateReportPreview();
    }

    // Clear the section form
    private void clearSectionForm() {
        // Resets the section form to its defaults. The data field is set back to the first entry
        // only when the combo has items, and the format goes back to index 1, the pattern form.
        if (dataFieldCombo.getItemCount() > 0) {
            dataFieldCombo.setSelectedIndex(0);
        }
        textValueField.setText("");
        typeCombo.setSelectedIndex(0);
        formatCombo.setSelectedIndex(1);
        formatField.setText("");
        numberField.setText("");
        sectionNameField.setText("");
    }

    private void onItemAdded(Object source) {
        if (source instanceof GpioSection) {
        }
    }

    private void onItemRemoved(Object source) {
    }

    /**
     * Adding a report first checks that it has sections and a unique name; adding a section is
     * validated inside addSection.
     */
    private void onAdd(Object source) {
        if (source == reportList) {
            if (validateReportName(null)) {
                addReport();
            }
        }
        else {
            addSection();
        }
    }

    /**
     * The source is the array of items to clear. An empty array does nothing, and the class of the
     * first item decides whether sections or reports are being removed.
     */
    private void onClear(Object source) {
        Object[] items = (Object[]) source;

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
     * Same dispatch as onClear: an empty array is ignored, and the first item's type picks the
     * section or report path.
     */
    private void onRemove(Object source) {
        Object[] items = (Object[]) source;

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

    // Is the report in use
    private boolean confirmRemoveReports(Object[] objs) {
        // Root of a message tree listing reports that are still in use; each blocked report
        // becomes a child node of it.
        EntryValidationStatus m = new EntryValidationStatus(this, "Remove Log - " + messages5.getMessage("reportInUse"),
                                      messages5.getIcon("gpioLog"));
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(m);
        Container parent = getParent();

        // Usage is only checked when the parent is a GpioMapFrame; with any other parent no report
        // is treated as in use.
        if (parent instanceof GpioMapFrame) {
            GpioMapFrame gf = (GpioMapFrame) parent;

            for (int i = 0; i < objs.length; i++) {
                ReportEntity report = (ReportEntity) objs[i];
                EntryValidationStatus um = new EntryValidationStatus(report, report.describe() + " used in:",
                                               report.getIcon());
                DefaultMutableTreeNode usageNode = new DefaultMutableTreeNode(um);

                if (gf.populateUsageTree(2, report.getId(), usageNode)) {
                    root.add(usageNode);
                    // A report found in use is replaced by null in the caller's array, so it is
                    // not among the items handed to removeItems.
                    objs[i] = null;
                }
            }
        }
        // Removal happens before the error dialog, so reports not in use are gone even when some
        // others are blocked.
        reportList.removeItems(objs);
        if (root.getChildCount() > 0) {
            JOptionPane.showMessageDialog(this, new JScrollPane(new MessageTree(root)),
                                          messages5.getTitle("error") + " - Removing "
                                          + messages5.getLabel("report") + "(s)", JOptionPane.ERROR_MESSAGE);
        }
        // Returns true when at least one report was kept because it is in use.
        return root.getChildCount() > 0;
    }

    // remove the section
    private boolean confirmRemoveSections(Object[] objs) {
        // Builds the same kind of usage tree for sections, where a section counts as in use if any
        // current report lists its id.
        EntryValidationStatus m = new EntryValidationStatus(this, "Remove Log - " + messages5.getMessage("objectInUse")
                                      + " report section(s).",
                                      messages5.getIcon("gpioLog"));
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(m);
        Object[] reports = reportList.getItems();

        // Each section becomes a node, with one child per report that contains its id; a node with
        // children is added to the root and blocks that section.
        for (int i = 0; i < objs.length; i++) {
            GpioSection obj = (GpioSection) objs[i];
            EntryValidationStatus um = new EntryValidationStatus(null, obj.getEntityType() + ": '" + obj.getIdentifier()
                                           + "' used in:",
                                           obj.getIcon());
            DefaultMutableTreeNode usageNode = new DefaultMutableTreeNode(um);

            for (int j = 0; j < reports.length; j++) {
                ReportEntity report = (ReportEntity) reports[j];

                if (report.containsFieldId(obj.getId())) {
                    EntryValidationStatus rm = new EntryValidationStatus(null, report.getEntityType() + ": '"
                                                   + report.getIdentifier() + "'",
                                                   report.getIcon());

                    usageNode.add(new DefaultMutableTreeNode(rm));
                }
            }
            // Only sections with at least one referencing report are blocked; their slot in objs
            // is set to null before removal.
            if (usageNode.getChildCount() > 0) {
                root.add(usageNode);
                objs[i] = null;
            }
        }
        sectionList.removeItems(objs);
        if (root.getChildCount() > 0) {
            JOptionPane.showMessageDialog(this, new JScrollPane(new MessageTree(root)),
                                          messages5.getTitle("error") + " - Removing Section(s).",
                                          JOptionPane.ERROR_MESSAGE);
        }
        return root.getChildCount() > 0;
    }

    /**
     * Checks in order: the added list is not empty, the trimmed name is not empty, and no other
     * report has the same name; the first failure shows an error and returns false. The argument
     * is the report being replaced, matched by identity so that it can keep its own name, and null
     * means a new report.
     */
    private boolean validateReportName(ReportEntity list) {
        String name = nameField.getText().trim();

        if (addedModel.getSize() <= 0) {
            JOptionPane.showMessageDialog(this, messages5.getMessage("noDataSectionsDefined"),
                                          messages5.getTitle("error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (name.length() == 0) {
            JOptionPane.showMessageDialog(this, messages5.getMessage("nameNotDefined"),
                                          messages5.getTitle("error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Duplicate names are found by exact, case-sensitive comparison against every report
        // except the one passed in.
        Object[] items = reportList.getItems();

        for (int i = 0; i < items.length; i++) {
            if ((ReportEntity) items[i] == list) {
                continue;
            }
            if (((ReportEntity) items[i]).getIdentifier().equals(name)) {
                JOptionPane.showMessageDialog(this, messages5.getMessage("duplicateName"),
                                              messages5.getTitle("error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks that the section has a name and that no other section, apart from the one being
     * replaced, shares it, then checks the default value format. Each duplicate found shows its
     * own dialog; the format test runs only if all earlier checks passed.
     */
    private boolean validateSection(GpioSection section, GpioSection list) {
        String id = section.getIdentifier();

        if (id.length() == 0) {
            JOptionPane.showMessageDialog(this, messages5.getMessage("nameNotDefined"),
                                          messages5.getTitle("error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        boolean valid  = true;
        Object[] items = sectionList.getItems();
        for (int i = 0; i < items.length; i++) {
            if ((GpioSection) items[i] == list) {
                continue;
            }
            if (id.equals(((GpioSection) items[i]).getIdentifier())) {
                JOptionPane.showMessageDialog(this, messages5.getMessage("duplicateName"),
                                              messages5.getTitle("error"),
                                              JOptionPane.ERROR_MESSAGE);
                valid = false;
            }
        }
        if (valid) {
            // a leading character above 0xFF marks an error message
            String testValue = section.formatDefaultValue(config, 0);
            if (testValue.length() > 0 && (int)testValue.charAt(0) > 255) {
                JOptionPane.showMessageDialog(this, testValue.substring(1), messages5.getTitle("error"), JOptionPane.ERROR_MESSAGE);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Adds without validation; callers run validateReportName first.
     */
    private void addReport() {
        reportList.addItem(buildReport());
    }

    private void addSection() {
        GpioSection section = buildSection();

        if (validateSection(section, null)) {
            sectionList.addItem(section);
        }
    }

    /**
     * Inserts at the editor's current selection after the same checks that adding uses; new
     * sections are validated with no item excluded from the duplicate test.
     */
    private void onInsert(Object source) {
        if (source == sectionList) {
            GpioSection section = buildSection();

            if (validateSection(section, null)) {
                sectionList.insertItemAtSelection(section);
            }
        }
        else {
            if (validateReportName(null)) {
                reportList.insertItemAtSelection(buildReport());
            }
        }
    }

    /**
     * Replacing a report validates its name with the selected report excluded; sections are
     * validated inside replaceSection.
     */
    private void onUpdate(Object source) {
        if (source instanceof ReportEntity) {
            if (validateReportName((ReportEntity) source)) {
                replaceReport((ReportEntity) source);
            }
        }
        else if (source instanceof GpioSection) {
            replaceSection((GpioSection) source);
        }
    }

    /**
     * The replacement is built from the current form; the selected report is passed in but only
     * its position in the editor is used, through replaceSelectedItem.
     */
    private void replaceReport(ReportEntity selected) {
        reportList.replaceSelectedItem(buildReport());
    }

    /**
     * The selected section is excluded from the duplicate-name check so that it can keep its name
     * when edited.
     */
    private void replaceSection(GpioSection selected) {
        GpioSection section = buildSection();

        if (validateSection(section, selected)) {
            sectionList.replaceSelectedItem(section);
        }
    }

    /**
     * Loads the chosen entity into its form; other source types are ignored.
     */
    private void onEdit(Object source) {
        if (source instanceof ReportEntity) {
            loadReport((ReportEntity) source);
        }
        else if (source instanceof GpioSection) {
            loadSection((GpioSection) source);
        }
    }

    /**
     * Loads a report's name and its sections into the form in the order of the report's ids.
     * Example: ids {5,2} put section 5 first and section 2 second in the added list.
     */
    private void loadReport(ReportEntity report) {

        clearReportForm();
        nameField.setText(report.getIdentifier());

        int[] ids = report.getFieldIds();
        Object[] items = sectionList.getItems();

        for (int k = 0; k < ids.length; k++) {
            // Ids whose slot is not used in sectionList are skipped, so sections that no longer
            // exist are dropped from the added list.
            if (!sectionList.isSlotUsed(ids[k])) {
                continue;
            }
            // Every section with a matching id is added, not just the first one.
            for (int i = 0; i < items.length; i++) {
                GpioSection section = (GpioSection) items[i];

                if (section.getId() == ids[k]) {
                    addedModel.addElement(section);
                }
            }
        }
        updateReportPreview();
    }

    /**
     * Starts from a cleared form, then sets the name, the mode and, by mode, either the text or
     * the field, format and pattern.
     */
    private void loadSection(GpioSection section) {
        clearSectionForm();

        int mode = section.getMode();
        int fieldId;
        int displayFormat = section.getDisplayFormat();

        sectionNameField.setText(section.getIdentifier());
        // Changing the type combo can fire dataTypeChanged, which refreshes field visibility
        // before the mode-specific values are set.
        typeCombo.setSelectedIndex(mode);
        switch (mode) {
        case 0: {
            textValueField.setText(section.getValue().toString());
            break;
        }
        default: {
            // The format is set before the data field, because selecting a field can trigger
            // refreshSampleValue, which may force the format back to index 1 for field type 6.
            formatCombo.setSelectedIndex(displayFormat);
            // In data mode the stored value is the field id as a Number; it is matched against
            // each combo entry's id, and the combo stays on its cleared first entry if none
            // matches.
            fieldId = ((Number)section.getValue()).intValue();

            int count = dataFieldCombo.getItemCount();

            for (int i = 0; i < count; i++) {
                GpioField field = (GpioField)dataFieldCombo.getItemAt(i);

                if (field.getId() == fieldId) {
                    dataFieldCombo.setSelectedIndex(i);
                    break;
                }
            }
            // Only format 1 keeps a custom pattern; for other formats the pattern field stays
            // empty, as clearSectionForm left it.
            if (displayFormat == 1) {
                formatField.setText(section.getPrintfPattern().toString());
            }
        }
        }
    }

    /**
     * Shows either the text field or the data-field combo to match the type combo, and enables the
     * format controls only in data mode. It ends by rebuilding the section preview.
     */
    public void refreshDataType() {

        switch (typeCombo.getSelectedIndex()) {
        case 1: {
            textValueField.setVisible(false);
            dataFieldCombo.setVisible(true);
            GpioField selected = (GpioField) dataFieldCombo.getSelectedItem();

            // For field type 6 the plain number field is shown in place of the sample spinner, and
            // exactly one of the two is visible.
            numberField.setVisible(selected.getFieldType() == 6);
            sampleField.setVisible(selected.getFieldType() != 6);
            numberField.setEnabled(true);
            sampleField.setEnabled(true);
            formatCombo.setEnabled(true);
            formatField.setEnabled(true);
            formatPanel.setEnabled(true);
            break;
        }
        // Every mode other than 1 is treated as text mode: the format controls are disabled but
        // left visible.
        default: {
            textValueField.setVisible(true);
            dataFieldCombo.setVisible(false);
            numberField.setEnabled(false);
            sampleField.setEnabled(false);
            formatCombo.setEnabled(false);
            formatField.setEnabled(false);
            formatPanel.setEnabled(false);
            break;
        }
        }
        updateSectionPreview();
    }

    /**
     * Format index 1 shows the pattern text field; every other index shows the hex/binary check
     * boxes in the same cell.
     */
    private void refreshFormat() {
        boolean f = formatCombo.getSelectedIndex() == 1;

        formatField.setVisible(f);
        formatPanel.setVisible(! f);
        updateSectionPreview();
    }

    /**
     * Only the preview depends on which view box is checked, so it is simply rebuilt.
     */
    private void refreshFormatView() {
        updateSectionPreview();
    }

    /**
     * Sets up the sample input for the newly selected data field, then rebuilds the preview; with
     * no selection only the preview is rebuilt.
     */
    private void refreshSampleValue() {
        GpioField data = (GpioField) dataFieldCombo.getSelectedItem();

        if (data != null) {
            Object v = data.getValue();

            // Type 6 fields show their value as text in numberField, force format index 1, and
            // disable the format combo and view panel.
            if (data.getFieldType() == 6) {
                sampleField.setVisible(false);
                formatCombo.setSelectedIndex(1);
                formatCombo.setEnabled(false);
                numberField.setVisible(true);
                numberField.setText(v.toString());
                formatPanel.setEnabled(false);
            }

            else {
                // Other fields drive the spinner: its bounds come from the field's min and max,
                // and its value comes from the field value, which must be a Long here.
                sampleField.setMinimumValue(data.getMinValue());
                sampleField.setMaximumValue(data.getMaxValue());
                sampleField.setValueLong(((Long) v).longValue());
                sampleField.setVisible(true);
                numberField.setVisible(false);
                formatCombo.setEnabled(true);
                formatPanel.setEnabled(true);
            }
        }
        updateSectionPreview();
    }

    /**
     * Refills the available list from the current sections and brings the added list into line
     * with them by id. An empty section list clears the added list as well.
     */
    private void refreshAvailable() {
        Object[] fields = sectionList.getItems();

        availableModel.removeAllElements();
        if (fields.length > 0) {
            int i;

            for (i = 0; i < fields.length; i++) {
                availableModel.addElement(fields[i]);
            }

            GpioSection item, field;
            int j;

            // Runs from the end so inserts and removals do not shift positions not yet visited.
            // Each added entry is replaced by the current section with the same id, inserted at
            // i+1 before index i is removed. Example: added [id3, id7] with only id3 still defined
            // removes id7, then swaps id3 for the current id3 object.
            for (i = addedModel.size() - 1; i >= 0; i--) {
                item = (GpioSection) addedModel.getElementAt(i);
                for (j = 0; j < fields.length; j++) {
                    field = (GpioSection) fields[j];
                    if (item.getId() == field.getId()) {
                        addedModel.insertElementAt(field, i + 1);
                        break;
                    }
                }
                addedModel.removeElementAt(i);
            }
        }
        else {
            // With no sections defined, the report cannot reference any, so the added list is
            // emptied.
            addedModel.removeAllElements();
        }
        addButton.setEnabled(availableList.getSelectedIndices().length > 0);
        updateReportPreview();
    }

    /**
     * Renders a report built from the form against all current sections, with the final argument
     * passed as false.
     */
    private void updateReportPreview() {
        Vector list = new Vector(Arrays.asList(sectionList.getItems()));

        reportPreview.setText(buildReport().renderText(config, list, false));
    }

    /**
     * Builds a section from the form and formats it for the preview with the sample value. Output
     * starting with a character above 255 is shown in red without that character; anything else is
     * shown in black.
     */
    private void updateSectionPreview() {
        GpioSection section = buildSection();
        // View type 0 means the first view box is checked; any other state, including no
        // selection, gives type 1.
        int type = (viewGroup.getSelection() == viewCheckBoxes[0].getModel()) ? 0 : 1;
        String s = "";

        // The visible input decides the sample: the spinner value as a Long, or else the raw text
        // of numberField.
        if (sampleField.isVisible()) {
            s = section.formatValue(config, type, new Long(sampleField.getValueLong()));
        }
        else {
            s = section.formatValue( config, type, numberField.getText());
        }
        if (s.length() > 0 && (int)s.charAt(0) > 255) {
            sectionPreview.setForeground(Color.red);
            sectionPreview.setText(s.substring(1));
        }
        else {
            sectionPreview.setForeground(Color.black);
            sectionPreview.setText(s);
        }
    }

    // - - Interface ActionListener - -
    public void actionPerformed(ActionEvent e) {
        // Dispatches by command string alone; the source is passed through so the handler can tell
        // the report editor from the section editor, or an entity's type. Unknown commands are
        // ignored.
        String action = e.getActionCommand();
        Object source = e.getSource();

        // The "new", "add", "insert", "update", "edit", "clear" and "remove" commands come from
        // the two list editors, which were registered as sources in buildContent.
        if (action.equals("new")) {
            onNew(source);
        }
        else if (action.equals("add")) {
            onAdd(source);
        }
        else if (action.equals("itemAdded")) {
            onItemAdded(source);
        }
        else if (action.equals("insert")) {
            onInsert(source);
        }
        else if (action.equals("update")) {
            onUpdate(source);
        }
        else if (action.equals("edit")) {
            onEdit(source);
        }
        else if (action.equals("itemRemoved")) {
            onItemRemoved(source);
        }
        else if (action.equals("clear")) {
            onClear(source);
        }
        else if (action.equals("remove")) {
            onRemove(source);
        }
        else if (action.equals("previewValueChanged")) {
            updateSectionPreview();
        }
        else if (action.equals("dataFieldChanged")) {
            refreshSampleValue();
        }
        else if (action.equals("dataTypeChanged")) {
            refreshDataType();
        }
        else if (action.equals("formatTypeChanged")) {
            refreshFormat();
        }
        else if (action.equals("formatViewChanged")) {
            refreshFormatView();
        }
        else if (action.equals("reportAddSections")) {
            addSelectedSections();
        }
        else if (action.equals("reportRemoveSections")) {
            removeSelectedSections();
        }
        else if (action.equals("reportRemoveAllSections")) {
            clearSelectedSections();
        }
        else if (action.equals("cancel")) {
            cancel();
        }
        else if (action.equals("ok")) {
            accept();
        }
    }
}
