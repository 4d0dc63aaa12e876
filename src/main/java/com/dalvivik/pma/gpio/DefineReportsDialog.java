/*
 * Edits two linked lists in one tabbed dialog: reports, each an ordered list of data-section ids,
 * and data sections, each either literal text or a reference to a data field with a display
 * format. Both list editors, the combo boxes and the buttons send action commands back to this
 * dialog, and actionPerformed routes each one to a handler. Those handlers read the form into a
 * new Report or DataSection, validate it, and pass it to the matching editor. The report tab takes
 * its available sections from the data-section editor and refreshes them each time it is shown.
 * Removing items keeps any still in use and lists them in an error tree. OK writes both lists into
 * GpioProperties blocks, while cancel refills the data-section container from the array captured
 * when the dialog opened.
 */
package com.dalvivik.pma.gpio;

import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.layout.BaseDialog;
import com.dalvivik.pma.paa.EntryValidationStatus;
import com.dalvivik.pma.util.ListEditor;
import com.dalvivik.pma.util.ListItemCellRenderer;
import com.dalvivik.pma.util.LogTree;
import com.dalvivik.pma.util.ResourceHandler;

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

/**
 * Is the listener for every control and list editor it builds, so each user action reaches
 * actionPerformed as a command string. The form fields are shared state: getReport and
 * getDataSection rebuild an object from them on every preview, add, insert or update.
 */
public class DefineReportsDialog extends BaseDialog {

    // The resources for this dialog
    private ResourceHandler resources = new ResourceHandler('e', "com.dalvivik.pma.resources.GpioConfigManager");

    // The original data sections (used upon cancel)
    private Object[] originalDataSections = null;

    // Manage the list of reports
    private ListEditor reportListEditor = new ListEditor(256);

    // Report fields
    private JTextField jtfName = new JTextField("");
    /**
     * A read-only text field styled in init to look like a label, so the report preview text can
     * still be selected and copied.
     */
    private JTextField jlblReportPreview = new JTextField("");

    // Report-views
    private DefaultListModel availModel = new DefaultListModel();
    /**
     * Holds the DataSection objects of the report being edited, in report order; getReport turns
     * this order into the report's id array.
     */
    private DefaultListModel reportSectionsModel = new DefaultListModel();
    /**
     * The right-hand list of every current data section, refilled from the data-section editor
     * each time the report tab is selected.
     */
    private JList availSectionList = new JList(availModel);
    private JList reportSectionList = new JList(reportSectionsModel);
    /**
     * Moves the selected available sections into the added list; it stays disabled until something
     * in the available list is selected.
     */
    private JButton addButton = new JButton("<");
    private JButton removeButton = new JButton(ResourceHandler.getLabelText("remove"));
    private JButton clearButton = new JButton(ResourceHandler.getLabelText("clear"));

    // Manage the list of data sections
    private ListEditor dataSectionListEditor = new ListEditor(256);

    // Data Section fields
    private JTextField jtfSectionName = new JTextField("");
    /**
     * The selected index is used directly as the section's data type in getDataSection and
     * editDataSectionActionPerformed.
     */
    private JComboBox jcbDataType = new JComboBox(Report.typeDescriptions);
    private JComboBox jcbDataFields = new JComboBox();
    private PpmTextField ptfValue = new PpmTextField();
    /**
     * The selected index is stored as the format type, and index 1 is the one the code treats as a
     * C-style format string.
     */
    private JComboBox jcbFormatType = new JComboBox(DataSection.formatDescriptions);
    private JTextField jtfFormat = new JTextField("");
    private JTextField jlblSectionPreview = new JTextField("");
    private JTextField jtfPreviewValue = new JTextField("");
    /**
     * JPanel.setEnabled does not reach child components in Swing, so this override passes the
     * state on to the view check boxes it holds.
     */
    private JPanel jpnlFormatView = new JPanel(new GridBagLayout()) {
        @Override
        public void setEnabled(boolean b) {
            super.setEnabled(b);
            Component[] comps = getComponents();
            for (int i = 0; i < comps.length; i++) {
                comps[i].setEnabled(b);
            }
        }
    };

    // Group of views
    private ButtonGroup viewGroup = new ButtonGroup();

    // Data view types
    private JCheckBox[] formatViews = { new JCheckBox(ResourceHandler.getLabelText("viewHex")),
            new JCheckBox(ResourceHandler.getLabelText("viewBinary")) };

    /**
     * Created with all three arguments zero; dataFieldChangedActionPerformed later sets its
     * minimum, maximum and value from the selected integer field.
     */
    private GpioSpinBox psbPreviewValue = new GpioSpinBox(0l, 0l, 0l);

    /**
     * Commands from the list editors and buttons are compared against these strings in
     * actionPerformed, so each must match the command its sender sets.
     */
    private static final String CMD_NEW = "new";

    private static final String CMD_ADD = "add";

    private static final String CMD_INSERT = "insert";

    private static final String CMD_UPDATE = "update";

    private static final String CMD_EDIT = "edit";

    private static final String CMD_REMOVE = "remove";

    private static final String CMD_CLEAR = "clear";

    private static final String CMD_ITEM_ADDED = "itemAdded";

    private static final String CMD_ITEM_REMOVED = "itemRemoved";

    private static final String CMD_REPORT_ADD = "reportAddSections";

    private static final String CMD_REPORT_REMOVE = "reportRemoveSections";

    private static final String CMD_REPORT_CLEAR = "reportRemoveAllSections";

    private static final String CMD_CANCEL = "cancel";

    private static final String CMD_OK = "ok";

    /**
     * Create report dialog
     * @param parent JFrame
     */
    public DefineReportsDialog(JFrame parent) {
        // init runs after the BaseDialog setup so that its controls can be added to the dialog.
        super(parent);



        // Order matters here: the controls must exist before the editors are filled, and the data
        // sections must be loaded before reportTabSelectedActionPerformed copies them into the
        // available list.
        try {
            // setup the title for the dialog
            setTitle(resources.getTitle("defineReports"));

            // initialize all the components
            init();

            // Populate the reports by default
            reportListEditor.setListData(GpioProperties.getEntityContainer(2).toArray());

            // Populate the data sections, keeping the originals for cancel
            originalDataSections = GpioProperties.getEntityContainer(1).toArray();
            // The same array is given to the editor and kept for cancelActionPerformed, which
            // rebuilds the container from it.
            dataSectionListEditor.setListData(originalDataSections);

            // Set the report tab to be selected by default
            reportTabSelectedActionPerformed();

            // The default button and the two focus settings come from BaseDialog; handleTabChange
            // later moves the default button to the "add" button of whichever editor is showing.
            setDefaultButton("add");

            setCycleFocusOnEnter(true);

            setCycleDefaultButton(true);

            setVisible(true);

        } catch (Exception e) {
            // Any failure during setup is reported only by printing its message, and the dialog
            // may be left partly built.
            System.out.println(e.getMessage());
        }
    }

    /**
     * initialize all the components
     * @exception Exception
     */
    @Override
    public void init() throws Exception {

        // the tab pane for reports and data sections
        JTabbedPane jtpTabPane = new JTabbedPane();

        // setup the components of the the report tab
        // the report data sections
        JPanel reportSectionsPanel = new JPanel(new GridBagLayout());
        // The report-sections panel has three columns: the added list on the left, the
        // add/remove/clear buttons in the middle, and the available list on the right.
        reportSectionsPanel.add(new JLabel(ResourceHandler.getLabelText("added")), new GridBagConstraints(0, 0, 1, 1,
                0, 0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));

        // Spanning three rows lets the list sit beside all three buttons in column 1.
        reportSectionsPanel.add(new JScrollPane(reportSectionList), new GridBagConstraints(0, 1, 1, 3, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));

        // keep the buttons in step with the selection
        reportSectionList.addListSelectionListener(new ListSelectionListener() {

            // Only the final event of a selection change is handled; intermediate events during a
            // drag are skipped. Clear follows the list size, while remove needs a selection.
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting() == false) {
                    JList list = (JList) e.getSource();
                    removeButton.setEnabled(list.getSelectedIndices().length > 0);
                    clearButton.setEnabled(list.getModel().getSize() > 0);
                }
            }
        });

        // The "<" button moves items leftward, from the available column into the added column.
        addButton.setActionCommand(CMD_REPORT_ADD);
        addButton.addActionListener(this);
        reportSectionsPanel.add(addButton, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

        removeButton.setActionCommand(CMD_REPORT_REMOVE);
        removeButton.addActionListener(this);
        reportSectionsPanel.add(removeButton, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

        clearButton.setActionCommand(CMD_REPORT_CLEAR);
        clearButton.addActionListener(this);
        reportSectionsPanel.add(clearButton, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

        // Both lists get a weight of 1 along x, so they share extra width while the button column
        // keeps its natural size.
        reportSectionsPanel.add(new JLabel(ResourceHandler.getLabelText("available")), new GridBagConstraints(2, 0, 1,
                1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));
        reportSectionsPanel.add(new JScrollPane(availSectionList), new GridBagConstraints(2, 1, 1, 3, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));

        // Add is enabled only while at least one available section is selected.
        availSectionList.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting() == false) {
                    addButton.setEnabled(((JList) e.getSource()).getSelectedIndices().length > 0);
                }
            }
        });

        // disable
        removeButton.setEnabled(false);
        // All three buttons start disabled because both lists are empty until the constructor
        // fills them.
        clearButton.setEnabled(false);
        addButton.setEnabled(false);

        // row is advanced with row++ after the last cell in each line, so each label and its field
        // land on the same row.
        int row = 0;
        int column = 0;

        JPanel reportPanel = new JPanel(new GridBagLayout());
        reportPanel.setBorder(BorderFactory.createEtchedBorder());

        reportPanel.add(new JLabel(resources.getLabel("name") + ":"), new GridBagConstraints(column, row, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
        reportPanel.add(jtfName, new GridBagConstraints(column + 1, row++, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));

        reportPanel.add(new JLabel(ResourceHandler.getLabelText("sections") + ":"), new GridBagConstraints(column, row,
                1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(9, 5, 0, 11), 0, 0));
        reportPanel.add(reportSectionsPanel, new GridBagConstraints(column + 1, row++, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));

        reportPanel.add(new JLabel(ResourceHandler.getLabelText("preview") + ":"), new GridBagConstraints(column, row,
                1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(5, 5, 0, 11), 0, 0));
        reportPanel.add(jlblReportPreview, new GridBagConstraints(column + 1, row++, 2, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));

        // the report list editor
        reportPanel.add(reportListEditor, new GridBagConstraints(column, row, 2, 1, 1, 1, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));

        // reset back to 0;
        row = 0;

        // setup the components of the the data section tab
        JPanel dataSectionPanel = new JPanel(new GridBagLayout());
        dataSectionPanel.setBorder(BorderFactory.createEtchedBorder());

        dataSectionPanel.add(new JLabel(resources.getLabel("name") + ":"), new GridBagConstraints(column, row, 1, 1, 0,
                0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
        dataSectionPanel.add(jtfSectionName, new GridBagConstraints(column + 1, row, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

        dataSectionPanel.add(new JLabel(resources.getLabel("type") + ":"), new GridBagConstraints(column + 2, row, 1,
                1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));

        // ptfValue and jcbDataFields below share the same grid cell;
        // dataTypeChangedActionPerformed shows one and hides the other.
        dataSectionPanel.add(jcbDataType, new GridBagConstraints(column + 3, row++, 1, 1, 0, 1, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

        // data type value
        dataSectionPanel.add(ptfValue, new GridBagConstraints(column + 1, row, 3, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

        // data field
        dataSectionPanel.add(jcbDataFields, new GridBagConstraints(column + 1, row++, 3, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));

        dataSectionPanel.add(new JLabel(ResourceHandler.getLabelText("format") + ":"), new GridBagConstraints(column,
                row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 11), 0, 0));
        dataSectionPanel.add(jcbFormatType, new GridBagConstraints(column + 1, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

        dataSectionPanel.add(new JLabel(ResourceHandler.getLabelText("sample") + ":"), new GridBagConstraints(column + 2,
                row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 11), 0, 0));

        // sample value, as a spin box or a text field in the same cell
        dataSectionPanel.add(psbPreviewValue, new GridBagConstraints(column + 3, row++, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 15));

        // Uses row - 1 to put the text preview value in the same cell as the spin box. Which one
        // is visible depends on whether the selected field is a string.
        dataSectionPanel.add(jtfPreviewValue, new GridBagConstraints(column + 3, row - 1, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));

        dataSectionPanel.add(jtfFormat, new GridBagConstraints(column + 1, row++, 3, 1, 1, 1, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));

        // Also placed on row - 1, sharing jtfFormat's row; formatTypeChangedActionPerformed shows
        // jtfFormat for a C-style format and this panel otherwise.
        dataSectionPanel.add(jpnlFormatView, new GridBagConstraints(column + 1, row - 1, 3, 1, 1, 1,
                GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));

        // output the data format selections
        for (int i = 0; i < formatViews.length; i++) {
            jpnlFormatView.add(formatViews[i], new GridBagConstraints(i, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
            viewGroup.add(formatViews[i]);

            formatViews[i].addActionListener(this);
            formatViews[i].setActionCommand("formatViewChanged");
        }

        // The group keeps the view check boxes mutually exclusive. The first one is selected so
        // updateDataSectionPreview starts with view type 0.
        viewGroup.setSelected(formatViews[0].getModel(), true);
        // Start with both switchable controls hidden and the view panel disabled; the data-type,
        // format-type and data-field handlers decide what shows later.
        psbPreviewValue.setVisible(false);
        jtfFormat.setVisible(false);
        jpnlFormatView.setEnabled(false);

        dataSectionPanel.add(new JLabel(ResourceHandler.getLabelText("preview") + ":"), new GridBagConstraints(column,
                row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 11), 0, 0));
        dataSectionPanel.add(jlblSectionPreview, new GridBagConstraints(column + 1, row++, 3, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));

        // the data section list editor across the whole width
        dataSectionPanel.add(dataSectionListEditor, new GridBagConstraints(0, row, 4, 1, 1, 1, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 0, 0, 5), 0, 0));

        // fixup preview fields
        Font f = jlblSectionPreview.getFont();

        // Both previews are bold italic and borderless on the panel background, so they read as
        // labels while still being text fields.
        jlblSectionPreview.setFont(f.deriveFont(Font.BOLD | Font.ITALIC, 12.0F));
        jlblSectionPreview.setBorder(null);
        jlblSectionPreview.setBackground(dataSectionPanel.getBackground());
        jlblSectionPreview.setEditable(false);

        jlblReportPreview.setFont(f.deriveFont(Font.BOLD | Font.ITALIC, 12.0F));
        jlblReportPreview.setBorder(null);
        jlblReportPreview.setBackground(dataSectionPanel.getBackground());
        jlblReportPreview.setEditable(false);

        // setup default choice
        Object[] dataFields = DataFieldFactory.getDataFields();

        // Assumes the combo was built with its default model, which a JComboBox created with no
        // arguments has.
        DefaultComboBoxModel model = (DefaultComboBoxModel) jcbDataFields.getModel();
        model.removeAllElements();

        for (int i = 0; i < dataFields.length; i++) {
            model.addElement(dataFields[i]);
        }
        // This runs before jcbDataFields gets its action listener (added further down), so no
        // handler fires for this first selection.
        jcbDataFields.setSelectedIndex(0);
        jcbDataFields.setRenderer(new ListItemCellRenderer());

        // insertUpdate and removeUpdate cover typing and deleting, so the section preview tracks
        // each keystroke in the value, format and sample fields.
        DocumentListener documentListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent de) {
                updateDataSectionPreview();
            }
            @Override
            public void removeUpdate(DocumentEvent de) {
                updateDataSectionPreview();
            }
            // Attribute-only changes do not alter the text used for the preview, so there is
            // nothing to refresh here.
            @Override
            public void changedUpdate(DocumentEvent de) {
            }
        };
        // The same listener is shared by all three fields, since each of them feeds into
        // getDataSection or the sample value.
        ptfValue.getDocument().addDocumentListener(documentListener);
        jtfFormat.getDocument().addDocumentListener(documentListener);
        jtfPreviewValue.getDocument().addDocumentListener(documentListener);

        // add a listener to ourselves because we're managing this
        reportListEditor.addActionListener(this);
        // Both editors send their new/add/insert/update/edit/remove/clear commands to this dialog;
        // newActionPerformed and similar methods tell them apart by comparing the event source.
        dataSectionListEditor.addActionListener(this);

        // monitor data field for changes
        jcbDataFields.addActionListener(this);
        jcbFormatType.addActionListener(this);
        jcbDataType.addActionListener(this);
        psbPreviewValue.addActionListener(this);

        // These command names are matched literally in actionPerformed rather than through
        // constants.
        jcbDataType.setActionCommand("dataTypeChanged");
        jcbDataFields.setActionCommand("dataFieldChanged");
        jcbFormatType.setActionCommand("formatTypeChanged");
        psbPreviewValue.setActionCommand("previewValueChanged");

        // add the panels to the bottom tab
        jtpTabPane.addTab(ResourceHandler.getLabelText("report"), reportPanel);
        jtpTabPane.addTab(ResourceHandler.getLabelText("sections"), dataSectionPanel);

        // add dynamic change listener for tabs
        jtpTabPane.addChangeListener(new ChangeListener() {

            // Switching tabs moves the default button and, on the report tab, rebuilds the
            // available sections from the latest data-section list.
            @Override
            public void stateChanged(ChangeEvent e) {
                handleTabChange((JTabbedPane) e.getSource());
            }
        });
        addControl(jtpTabPane, "Center");

        // position components
        setSize(500, 600);

        // The type combo's listener was added after its initial selection was set, so the matching
        // control visibility and preview are applied by calling the handler directly.
        dataTypeChangedActionPerformed();
    }

    /*
     * Dynamically switch the default button for the selected tab
     */
    private void handleTabChange(JTabbedPane tabbedPane) {
        // Index 0 is the report tab, because it was added first in init.
        if (tabbedPane.getSelectedIndex() == 0) {
            setDefaultButton(reportListEditor.getComponents(), "add");
            reportTabSelectedActionPerformed();
        } else {
            setDefaultButton(dataSectionListEditor.getComponents(), "add");
        }
    }

    /**
     * Saves the contents of both editors as the entity lists of the two blocks, sets the inherited
     * valid flag so callers can tell OK from cancel, then hides the dialog.
     */
    private void okActionPerformed() {
        EntityBlock entityBlock = (EntityBlock) GpioProperties.getBlock(4);
        entityBlock.setEntities(reportListEditor.getlistData());

        entityBlock = (EntityBlock) GpioProperties.getBlock(5);
        entityBlock.setEntities(dataSectionListEditor.getlistData());

        valid = true;
        setVisible(false);
    }

    /**
     * Puts the container back to the data sections captured at construction, then clears valid.
     * Unlike OK, it writes nothing to the blocks.
     */
    private void cancelActionPerformed() {
        // restore the data sections as they were when the dialog opened
        Vector v = GpioProperties.getEntityContainer(1);
        // The vector is emptied and refilled in place, so anything else holding this container
        // sees the restored contents.
        v.removeAllElements();
        for (int i = 0; i < originalDataSections.length; i++) {
            v.add(originalDataSections[i]);
        }
        valid = false;
        setVisible(false);
    }

    /**
     * Builds a fresh Report from the form. Its name is the name field as typed, not trimmed, and
     * its section ids follow the added list's order; for example, sections with ids 7 then 3 give
     * {7, 3}.
     */
    private Report getReport() {

        Report report = new Report();
        report.setName(jtfName.getText());

        // lets pack up our model in an array of ids
        int[] sectionIds = new int[reportSectionsModel.size()];

        // Every element of reportSectionsModel is cast to DataSection, so only DataSection objects
        // may be put in that model.
        for (int i = 0; i < sectionIds.length; i++) {
            DataSection dataSection = (DataSection) reportSectionsModel.elementAt(i);
            sectionIds[i] = dataSection.getId();
        }
        report.setSectionIds(sectionIds);
        return report;
    }

    /**
     * Builds a fresh DataSection from the data-section tab; the name is trimmed, so
     * validateDataSection's empty check rejects a name made only of spaces.
     */
    private DataSection getDataSection() {

        // get the current section
        DataSection dataSection = new DataSection();
        // The data type is set before the switch, since the switch reads it back through
        // getDataType.
        dataSection.setDataType(jcbDataType.getSelectedIndex());

        dataSection.setName(jtfSectionName.getText().trim());

        // Only types 0 and 1 set a data object; any other index leaves the section's data object
        // unset.
        switch (dataSection.getDataType()) {
        case 0:
            // text
            dataSection.setDataObject(ptfValue.getText());
            break;
        case 1:

            // Get the data-field id
            DataField dataField = (DataField) jcbDataFields.getSelectedItem();
            // The section stores only the field's id, wrapped as a Long, and
            // editDataSectionActionPerformed uses it to find the field again through
            // Number.intValue.
            dataSection.setDataObject(new Long(dataField.getId()));

            // the format type
            int formatType = jcbFormatType.getSelectedIndex();
            dataSection.setFormatType(formatType);
            // The format text is kept only for format type 1, which is the type that shows
            // jtfFormat. Other format types store null, so stale text in the hidden field is never
            // saved.
            if (formatType == 1) {
                dataSection.setFormatDescriptor(jtfFormat.getText());
            } else {
                dataSection.setFormatDescriptor(null);
            }
            break;
        }
        return dataSection;
    }

    /**
     * Any source other than the report editor is treated as the data-section editor.
     */
    private void newActionPerformed(Object source) {
        if (source == reportListEditor) {
            newReportActionPerformed();
        } else {
            newDataSectionActionPerformed();
        }
    }

    /**
     * Clears the report form. reportRemoveAllSectionsActionPerformed also resets the buttons and
     * refreshes the preview, which then shows the empty report.
     */
    private void newReportActionPerformed() {

        jtfName.setText("");
        jlblReportPreview.setText("");
        reportRemoveAllSectionsActionPerformed();
        updateReportPreview();
    }

    /**
     * Copies, rather than moves, the selected available sections into the added list, so a section
     * can appear more than once in a report.
     */
    private void reportAddSectionsActionPerformed() {

        // insert the selected items.
        int[] indices = availSectionList.getSelectedIndices();

        // we need to put the items at the selected location or at the end
        int index = reportSectionList.getSelectedIndex();
        // getSelectedIndex is -1 when nothing in the added list is selected, so the new sections
        // are appended at the end.
        if (index < 0) {
            index = reportSectionsModel.getSize();
        }

        // The index + i offset keeps the chosen sections in their original order. For example,
        // with the added list's selection at 2 and available indices {0, 4}, they land at
        // positions 2 and 3, ahead of the old item 2.
        for (int i = 0; i < indices.length; i++) {
            reportSectionsModel.insertElementAt(availModel.getElementAt(indices[i]), index + i);
        }

        // Set directly here because inserting into the model fires no selection event for the
        // listener in init to react to.
        clearButton.setEnabled(true);
        removeButton.setEnabled(reportSectionList.getSelectedIndex() >= 0);

        // finally update
        updateReportPreview();
    }

    /*
     * removing the report sections
     */
    private void reportRemoveSectionsActionPerformed() {

        // Selected indices come back in ascending order, so removing from the last one down keeps
        // the earlier indices valid. For example, {1, 3} removes 3 first, then 1.
        int[] indices = reportSectionList.getSelectedIndices();
        for (int i = indices.length; i > 0; i--) {
            reportSectionsModel.removeElementAt(indices[i - 1]);
        }
        // Removing items can clear the selection without going through the listener's checks, so
        // both buttons are set directly here.
        clearButton.setEnabled(reportSectionsModel.getSize() > 0);
        // lastly disable the remove button
        removeButton.setEnabled(false);

        // finally update
        updateReportPreview();
    }

    /*
     * Clear all report sections
     */
    private void reportRemoveAllSectionsActionPerformed() {

        // Removing every element leaves nothing to select, so both remove and clear are disabled.
        reportSectionsModel.removeAllElements();
        clearButton.setEnabled(false);
        removeButton.setEnabled(false);

        // finally update
        updateReportPreview();
    }

    /*
     * Add a new data section
     */
    private void newDataSectionActionPerformed() {

        // Guards against an empty field list, where setSelectedIndex(0) would throw.
        if (jcbDataFields.getItemCount() > 0) {
            jcbDataFields.setSelectedIndex(0);
        }
        ptfValue.setText("");
        jcbDataType.setSelectedIndex(0);
        // The format type is set to 1, the C-style choice, so a new section starts with the format
        // text field showing.
        jcbFormatType.setSelectedIndex(1);
        jtfFormat.setText("");
        jtfPreviewValue.setText("");
        jtfSectionName.setText("");
    }

    /**
     * Reached through the itemAdded command; no action is taken for either kind of item.
     */
    private void itemAddedActionPerformed(Object source) {
        if (source instanceof DataSection) {
        }
    }

    private void itemRemovedActionPerformed(Object source) {
    }

    /**
     * Reports are validated before getReport builds the item. For a data section,
     * addDataSectionActionPerformed builds the section first and validates it afterwards.
     */
    private void addActionPerformed(Object source) {

        if (source == reportListEditor) {
            // null means no existing report is excluded, so the new name must differ from every
            // report in the list.
            if (validateReport(null)) {
                addReportActionPerformed();
            }
        } else {
            addDataSectionActionPerformed();
        }
    }

    /**
     * For this command, the event source is the array of items to remove rather than a component.
     * Clear and remove follow the same path, and clear passes every item.
     */
    private void clearActionPerformed(Object source) {
        Object[] objects = (Object[]) source;

        // nothing to remove
        if (objects.length == 0) {
            return;
        }

        // the first item tells whether these are data sections or reports
        if (objects[0] instanceof DataSection) {
            removeDataSectionActionPerformed(objects);
        } else {
            removeReportActionPerformed(objects);
        }
    }

    /**
     * Same routing as clearActionPerformed; the first element decides whether all the items are
     * handled as data sections or as reports.
     */
    private void removeActionPerformed(Object source) {

        Object[] objects = (Object[]) source;

        if (objects.length == 0) {
            return;
        }

        if (objects[0] instanceof DataSection) {
            removeDataSectionActionPerformed(objects);
        } else {
            removeReportActionPerformed(objects);
        }
    }

    /**
     * Remove the selected reports - also used for "clear all"
     */
    private boolean removeReportActionPerformed(Object[] reports) {

        // prepare an error log
        EntryValidationStatus evs = new EntryValidationStatus(this, ResourceHandler.getLabelText("removeLog") + " - "
                + resources.getMessage("reportInUse"), resources.getImageIcon("gpioLog"));

        // The root node holds the general log message, and one child is added for each report that
        // cannot be removed.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(evs);

        // The usage check runs only when the dialog's parent is a GpioBase; under any other
        // parent, every report passed in is handed to removeItems.
        Container parent = getParent();
        if (parent instanceof GpioBase) {
            GpioBase gpioBase = (GpioBase) parent;

            // This array belongs to the caller. Reports still in use are nulled in place, so the
            // caller's array is changed as well.
            for (int i = 0; i < reports.length; i++) {
                Report report = (Report) reports[i];

                evs = new EntryValidationStatus(report, report.getInfo() + " " + ResourceHandler.getLabelText("usedIn")
                        + ":", report.getIcon());

                DefaultMutableTreeNode reportNode = new DefaultMutableTreeNode(evs);

                // usesGpioEntity both reports whether the report is used and fills reportNode with
                // its users, which is why the node is built before the call.
                if (gpioBase.usesGpioEntity(2, report.getId(), reportNode)) {
                    root.add(reportNode);
                    // A null entry marks the report as one to keep when the array is passed to
                    // removeItems below.
                    reports[i] = null;
                }
            }
        }

        // remove the items after checking for usage so that we
        // still have the items in our list for reference.
        reportListEditor.removeItems(reports);

        // pop up a log
        if (root.getChildCount() > 0) {
            JOptionPane.showMessageDialog(this, new JScrollPane(new LogTree(root)), resources.getTitle("error") + " - "
                    + resources.getTitle("removingReports"), JOptionPane.ERROR_MESSAGE);
        }
        // true if some reports are in use and were kept
        return root.getChildCount() > 0;
    }

    /**
     * Removes the data sections that no report uses and logs the ones still in use.
     */
    private boolean removeDataSectionActionPerformed(Object[] sections) {

        // prepare an error log
        EntryValidationStatus evs = new EntryValidationStatus(this, ResourceHandler.getLabelText("removeLog") + " - "
                + resources.getMessage("objectInUse") + " report section(s).", resources.getImageIcon("gpioLog"));

        // Unlike the report check, this one needs no parent: it looks only at the reports
        // currently in this dialog's report editor.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(evs);

        // the reports that may use the sections
        Object[] reports = reportListEditor.getlistData();

        // For each section, every report is checked; a report that uses the section by id becomes
        // a child node naming the report.
        for (int i = 0; i < sections.length; i++) {
            DataSection dataSection = (DataSection) sections[i];

            evs = new EntryValidationStatus(null,
                    dataSection.getEntityType() + ": '" + dataSection.getName() + "' "
                            + ResourceHandler.getLabelText("usedIn") + ":", dataSection.getIcon());

            DefaultMutableTreeNode sectionNode = new DefaultMutableTreeNode(evs);

            // Reports are compared by section id, not by object, so unsaved report edits shown
            // only in the form are not included.
            for (int r = 0; r < reports.length; r++) {
                Report report = (Report) reports[r];

                if (report.usesDataSection(dataSection.getId())) {
                    EntryValidationStatus evsR = new EntryValidationStatus(null, report.getEntityType() + ": '"
                            + report.getName() + "'", report.getIcon());
                    sectionNode.add(new DefaultMutableTreeNode(evsR));
                }
            }

            // Any section with at least one user is added to the log and nulled in the array, so
            // it is kept. Sections with no users stay in the array to be removed.
            if (sectionNode.getChildCount() > 0) {
                root.add(sectionNode);
                sections[i] = null;
            }
        }

        // Called even when every entry was nulled; the nulls mark the sections being kept.
        dataSectionListEditor.removeItems(sections);

        // pop up a log
        if (root.getChildCount() > 0) {
            JOptionPane.showMessageDialog(this, new JScrollPane(new LogTree(root)), resources.getTitle("error") + " - "
                    + resources.getTitle("removingSections"), JOptionPane.ERROR_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported: no sections, then an
     * empty trimmed name, then a duplicate name. The local valid hides the inherited field with
     * the same name.
     */
    private boolean validateReport(Report oldReport) {

        boolean valid = true;
        String reportName = jtfName.getText().trim();

        // The sections come from the form's added list, not from oldReport, so an edited report is
        // checked against what the user currently has.
        if (reportSectionsModel.getSize() <= 0) {
            JOptionPane.showMessageDialog(this, resources.getMessage("noDataSectionsDefined"),
                    resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
            valid = false;
        } else if (reportName.length() == 0) {
            JOptionPane.showMessageDialog(this, resources.getMessage("nameNotDefined"), resources.getTitle("error"),
                    JOptionPane.ERROR_MESSAGE);
            valid = false;
        } else {
            // oldReport is compared by reference, so the report being updated is skipped. Another
            // report with the same name and content still counts as a duplicate.
            Object[] reports = reportListEditor.getlistData();

            for (int i = 0; i < reports.length; i++) {
                // dont check ourselves.
                // the old one is what we used to edit.
                if (((Report) reports[i]) != oldReport) {
                    // The trimmed form name is compared exactly and case-sensitively against each
                    // stored name. The loop stops at the first match so only one dialog appears.
                    if (((Report) reports[i]).getName().equals(reportName)) {
                        JOptionPane.showMessageDialog(this, resources.getMessage("duplicateName"),
                                resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
                        valid = false;
                        break;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * oldSection is the section being updated, or null for add and insert; it is matched by
     * reference and skipped in the duplicate check.
     */
    private boolean validateDataSection(DataSection newSection, DataSection oldSection) {

        // if it is valid then we should add the _new_
        String name = newSection.getName();
        boolean valid = true;

        // The name is already trimmed by getDataSection, so a name made only of spaces fails here.
        if (name.length() == 0) {
            JOptionPane.showMessageDialog(this, resources.getMessage("nameNotDefined"), resources.getTitle("error"),
                    JOptionPane.ERROR_MESSAGE);
            valid = false;
        } else {
            // Every other section in the editor is compared against the new name.
            Object[] sections = dataSectionListEditor.getlistData();

            for (int i = 0; i < sections.length; i++) {
                // dont check ourselves.
                // the old one is what we used to edit.
                if (((DataSection) sections[i]) != oldSection) {
                    // Exact, case-sensitive comparison of the new name with each other section's
                    // name.
                    if (name.equals(((DataSection) sections[i]).getName())) {
                        JOptionPane.showMessageDialog(this, resources.getMessage("duplicateName"),
                                resources.getTitle("error"), JOptionPane.ERROR_MESSAGE);
                        valid = false;
                    }
                }
            }
        }
        // The format is checked only after the name passes, by rendering a preview and looking for
        // the same error marker that updateDataSectionPreview handles. A first character above 255
        // flags an error, and the rest of the string is the message.
        if (valid) {
            // Was the C-style format valid? - check by generating the preview
            String preview = newSection.getPreview(0);

            // if C-style error - display the error message
            if ((preview.length() > 0) && (preview.charAt(0) > 255)) {
                // ensure we get to see the error.
                JOptionPane.showMessageDialog(this, preview.substring(1), resources.getTitle("error"),
                        JOptionPane.ERROR_MESSAGE);
                valid = false;
            }
        }

        return valid;
    }

    /**
     * No validation here; addActionPerformed has already called validateReport before this runs.
     */
    private void addReportActionPerformed() {
        reportListEditor.addItem(getReport());
    }

    /**
     * The section is built before validation because validateDataSection needs its trimmed name
     * and its preview.
     */
    private void addDataSectionActionPerformed() {

        DataSection section = getDataSection();
        if (validateDataSection(section, null)) {
            dataSectionListEditor.addItem(section);
        }
    }

    /**
     * Sources are told apart by identity with the data-section editor; anything else is treated as
     * the report editor. Both paths pass null, so the inserted item must have a unique name.
     */
    private void insertActionPerformed(Object source) {

        if (source == dataSectionListEditor) {
            DataSection section = getDataSection();

            if (validateDataSection(section, null)) {
                dataSectionListEditor.insertItem(section);
            }
        } else {
            if (validateReport(null)) {
                reportListEditor.insertItem(getReport());
            }
        }
    }

    /**
     * Here the event source is the item being edited, not the editor, and it is passed on as the
     * old item so the duplicate check skips it.
     */
    private void updateActionPerformed(Object source) {

        if (source instanceof Report) {
            if (validateReport((Report) source)) {
                updateReportActionPerformed((Report) source);
            }
        } else if (source instanceof DataSection) {
            updateDataSectionActionPerformed((DataSection) source);
        }
    }

    /**
     * A new Report is built from the form and handed to the editor's updateItem.
     */
    private void updateReportActionPerformed(Report oldReport) {
        reportListEditor.updateItem(getReport());
    }

    /**
     * The section is rebuilt from the form and replaces the edited one only if it passes
     * validation; the old section is used only to skip it in the duplicate check.
     */
    private void updateDataSectionActionPerformed(DataSection oldSection) {
        DataSection newSection = getDataSection();

        if (validateDataSection(newSection, oldSection)) {
            dataSectionListEditor.updateItem(newSection);
        }
    }

    /**
     * Items that are neither a Report nor a DataSection are ignored.
     */
    private void editActionPerformed(Object source) {
        if (source instanceof Report) {
            editReportActionPerformed((Report) source);
        } else if (source instanceof DataSection) {
            editDataSectionActionPerformed((DataSection) source);
        }
    }

    /**
     * Loads a report into the form. Sections are added in the order of the report's ids, and any
     * id not found in the data-section editor is skipped.
     */
    private void editReportActionPerformed(Report report) {

        // Clearing first stops sections left from an earlier edit from being mixed into this one.
        newReportActionPerformed();

        jtfName.setText(report.getName());

        // Add all the sections that are referenced by this report
        // from the list of data sections
        int[] sectionIds = report.getSectionIds();
        // Sections are matched from the data-section editor's current objects, so the added list
        // holds the same instances as the available list.
        Object[] objects = dataSectionListEditor.getlistData();

        // For example, ids {5, 2} add the section with id 5 and then the one with id 2, whatever
        // order they have in the data-section editor.
        for (int i = 0; i < sectionIds.length; i++) {

            // is the section in the list. Of course it should be in the list
            if (dataSectionListEditor.hasItem(sectionIds[i])) {
                // The inner loop does not stop at the first match, so every section with this id
                // is added.
                for (int ind = 0; ind < objects.length; ind++) {
                    DataSection dataSection = (DataSection) objects[ind];
                    if (dataSection.getId() == sectionIds[i]) {
                        reportSectionsModel.addElement(dataSection);
                    }
                }
            }
        }

        updateReportPreview();
    }

    /**
     * Loads a section into the form, starting from the cleared defaults of
     * newDataSectionActionPerformed, so fields the section does not use are left blank.
     */
    private void editDataSectionActionPerformed(DataSection dataSection) {

        // Resetting the combos here can fire their change handlers, which update the controls
        // shown and the preview before the section's values are filled in.
        newDataSectionActionPerformed();

        int dataType = dataSection.getDataType();
        int formatType = dataSection.getFormatType();

        // the first two fields are common to label and value
        jtfSectionName.setText(dataSection.getName());
        // Setting the type can fire dataTypeChanged, which switches between the value text field
        // and the data-field combo.
        jcbDataType.setSelectedIndex(dataType);

        switch (dataType) {
        case 0:
            // text
            ptfValue.setText(dataSection.getDataObject().toString());
            break;
        // Every type other than 0 is treated as a field reference, so its data object must be a
        // Number holding the field id.
        default:
            jcbFormatType.setSelectedIndex(formatType);

            // find the data field in the list and make sure it is selected
            int id = ((Number) dataSection.getDataObject()).intValue();
            // If no field in the combo has the stored id, the field selected by the reset stays
            // selected.
            int size = jcbDataFields.getItemCount();

            // Find the data field in the list and select it
            for (int i = 0; i < size; i++) {
                // The field's id is compared with the one stored in the section by getDataSection.
                if (((DataField) jcbDataFields.getItemAt(i)).getId() == id) {
                    jcbDataFields.setSelectedIndex(i);
                    break;
                }
            }

            // now get the format
            if (formatType == 1) {
                // Only a C-style section has a format descriptor; for other format types
                // getDataSection saved null.
                jtfFormat.setText(dataSection.getFormatDescriptor().toString());
            }
            break;
        }
    }

    /*
     * Data type changed - switch the value controls and update the preview
     */
    public void dataTypeChangedActionPerformed() {

        // Also called at the end of init to set the first visible controls. Type 1 selects a data
        // field; every other type is handled like literal text.
        int type = jcbDataType.getSelectedIndex();

        switch (type) {
        // A field reference shows the field combo and turns on the sample and format controls.
        case 1:
            ptfValue.setVisible(false);
            jcbDataFields.setVisible(true);
            // lastly handle the preview and formatting options
            DataField dataField = (DataField) jcbDataFields.getSelectedItem();

            // type 6 is a string data field
            jtfPreviewValue.setVisible(dataField.getType() == 6);
            psbPreviewValue.setVisible(dataField.getType() != 6);

            // Both sample controls are enabled, but only the one chosen by visibility is shown and
            // read by updateDataSectionPreview.
            jtfPreviewValue.setEnabled(true);
            psbPreviewValue.setEnabled(true);
            jcbFormatType.setEnabled(true);
            jtfFormat.setEnabled(true);
            jpnlFormatView.setEnabled(true);
            break;
        // Literal text uses only the value field, so all format and sample controls are disabled.
        default:
            ptfValue.setVisible(true);
            jcbDataFields.setVisible(false);

            jtfPreviewValue.setEnabled(false);
            psbPreviewValue.setEnabled(false);
            jcbFormatType.setEnabled(false);
            jtfFormat.setEnabled(false);
            jpnlFormatView.setEnabled(false);
            break;
        }
        updateDataSectionPreview();
    }

    /**
     * Switches the shared cell between the C-style format text and the view check boxes.
     */
    private void formatTypeChangedActionPerformed() {

        // Index 1 is the C-style format, the same index that getDataSection uses to keep
        // jtfFormat's text.
        boolean isCStyle = (jcbFormatType.getSelectedIndex() == 1);

        jtfFormat.setVisible(isCStyle);
        jpnlFormatView.setVisible(!isCStyle);

        updateDataSectionPreview();
    }

    /**
     * The view check boxes are read directly by updateDataSectionPreview, so rebuilding the
     * preview is all that is needed.
     */
    private void formatViewChangedActionPerformed() {
        updateDataSectionPreview();
    }

    /*
     * handles the data-fields for binary labels
     */
    private void dataFieldChangedActionPerformed() {

        // the selected data field
        DataField dataField = (DataField) jcbDataFields.getSelectedItem();

        // null can occur when the combo has no selected item; only the preview refresh below runs
        // then.
        if (dataField != null) {

            // initial values
            Object value = dataField.getInitialValue();

            // A string field has no numeric sample, so the format is forced to C-style, the format
            // combo is locked, and the text sample is filled with the field's initial value.
            if (dataField instanceof StringDataField) {
                psbPreviewValue.setVisible(false);
                // This selection can fire formatTypeChanged, which shows jtfFormat and hides the
                // view check boxes.
                jcbFormatType.setSelectedIndex(1);
                jcbFormatType.setEnabled(false);
                jtfPreviewValue.setVisible(true);
                jtfPreviewValue.setText(value.toString());
                jpnlFormatView.setEnabled(false);
            } else if (dataField instanceof IntegerField) {
                // Add limits
                psbPreviewValue.setLongMinimum(((IntegerField) dataField).getMinValue());
                // The spin box range follows the field's limits before its value is set, and the
                // initial value must be a Long for this cast.
                psbPreviewValue.setLongMaximum(((IntegerField) dataField).getMaxValue());
                psbPreviewValue.setLongValue(((Long) value).longValue());

                psbPreviewValue.setVisible(true);
                jtfPreviewValue.setVisible(false);

                jcbFormatType.setEnabled(true);
                jpnlFormatView.setEnabled(true);
            }
        }
        updateDataSectionPreview();
    }

    /*
     * handles situation for when we are getting data sections again.
     */
    private void reportTabSelectedActionPerformed() {

        // Every data section currently in the editor becomes available, including sections added
        // or edited on the other tab.
        Object[] sections = dataSectionListEditor.getlistData();
        availModel.removeAllElements();

        // if there are data sections we need to update our section list and
        // report sections.
        if (sections.length > 0) {

            // add all data sections
            for (int i = 0; i < sections.length; i++) {
                availModel.addElement(sections[i]);
            }

            // replace the report's sections with the current ones,
            // otherwise the report data sections will have stale data
            int size = reportSectionsModel.size();
            // Walking backwards means the insert at i + 1 and the removal at i never shift the
            // positions still to be visited. For example, with 3 sections, index 2 becomes the
            // fresh section at 3, and then the stale one at 2 is removed, leaving the fresh one at
            // 2.
            for (int i = size - 1; i >= 0; i--) {
                DataSection section = (DataSection) reportSectionsModel.getElementAt(i);

                // loop through the current available data sections to see
                // where the equivalent element is.
                // at the end of the loop regardless of whether we found it for
                // clean up we remove this element;
                // and if we found it we add the equivalent in its place
                for (int indx = 0; indx < sections.length; indx++) {
                    DataSection availableSection = (DataSection) sections[indx];
                    if (section.getId() == availableSection.getId()) {
                        // The current object with the same id goes right after the stale one, so
                        // removing the stale one leaves it in the same position.
                        reportSectionsModel.insertElementAt(availableSection, i + 1);
                        break;
                    }
                }
                // Runs whether or not a match was found, so report sections whose id no longer
                // exists disappear from the added list.
                reportSectionsModel.removeElementAt(i);
            }
        } else {
            reportSectionsModel.removeAllElements();
        }
        // Refilling the available model clears its selection, so the add button is reset to match.
        addButton.setEnabled(availSectionList.getSelectedIndices().length > 0);
        updateReportPreview();
    }

    /**
     * The report keeps only section ids, so it is given every current data section to resolve them
     * while building its preview text.
     */
    private void updateReportPreview() {

        // create a vector from the array of sections
        // used when updating report sections(tab)
        Vector v = new Vector(Arrays.asList(dataSectionListEditor.getlistData()));

        // now get the preview text
        jlblReportPreview.setText(getReport().getPreview(v, false));
    }

    /**
     * Rebuilds the section preview from the current form; this runs on each keystroke, combo
     * change, view change and spin-box change.
     */
    private void updateDataSectionPreview() {

        // What is the current data type
        DataSection dataSection = getDataSection();

        // now we need to figure out which data view type is selected
        int viewType = (viewGroup.getSelection() == formatViews[0].getModel() ? 0 : 1);

        String preview = "";

        // The visible sample control decides the sample: a Long from the spin box for integer
        // fields, otherwise the text field's contents.
        if (psbPreviewValue.isVisible()) {
            preview = dataSection.getPreview(viewType, new Long(psbPreviewValue.getLongValue()));
        } else {
            preview = dataSection.getPreview(viewType, jtfPreviewValue.getText());
        }

        // The same error marker as in validateDataSection: a first character above 255 means the
        // rest is an error message, shown in red without the marker.
        if ((preview.length() > 0) && (preview.charAt(0) > 255)) {
            // set the color to red so u can see its an error
            jlblSectionPreview.setForeground(Color.red);
            jlblSectionPreview.setText(preview.substring(1));
        } else {
            jlblSectionPreview.setForeground(Color.black);
            jlblSectionPreview.setText(preview);
        }
    }

    /**
     * Event handler overridden to handle commands from the buttons and menu items.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {

        // Routes each command string to its handler. For the list-editor commands, the source may
        // be an editor, an item or an array of items, depending on the command.
        String command = ae.getActionCommand();
        Object source = ae.getSource();

        // Commands are compared in turn, and any command not listed here is ignored.
        if (command.equals(CMD_NEW)) {
            newActionPerformed(source);
        } else if (command.equals(CMD_ADD)) {
            addActionPerformed(source);
        } else if (command.equals(CMD_ITEM_ADDED)) {
            itemAddedActionPerformed(source);
        } else if (command.equals(CMD_INSERT)) {
            insertActionPerformed(source);
        } else if (command.equals(CMD_UPDATE)) {
            updateActionPerformed(source);
        } else if (command.equals(CMD_EDIT)) {
            editActionPerformed(source);
        } else if (command.equals(CMD_ITEM_REMOVED)) {
            itemRemovedActionPerformed(source);
        } else if (command.equals(CMD_CLEAR)) {
            clearActionPerformed(source);
        } else if (command.equals(CMD_REMOVE)) {
            removeActionPerformed(source);
        } else if (command.equals("previewValueChanged")) {
            updateDataSectionPreview();
        } else if (command.equals("dataFieldChanged")) {
            dataFieldChangedActionPerformed();
        } else if (command.equals("dataTypeChanged")) {
            dataTypeChangedActionPerformed();
        } else if (command.equals("formatTypeChanged")) {
            formatTypeChangedActionPerformed();
        } else if (command.equals("formatViewChanged")) {
            formatViewChangedActionPerformed();
        } else if (command.equals(CMD_REPORT_ADD)) {
            reportAddSectionsActionPerformed();
        } else if (command.equals(CMD_REPORT_REMOVE)) {
            reportRemoveSectionsActionPerformed();
        } else if (command.equals(CMD_REPORT_CLEAR)) {
            reportRemoveAllSectionsActionPerformed();
        } else if (command.equals(CMD_CANCEL)) {
            cancelActionPerformed();
        } else if (command.equals(CMD_OK)) {
            // ok and cancel close the dialog; all other commands leave it open.
            okActionPerformed();
        }
    }
}
