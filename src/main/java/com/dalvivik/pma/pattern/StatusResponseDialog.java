/*
 * Builds a Swing dialog for assembling status response protocols. Each protocol has a name, an
 * interface choice and a list of print conditions, and each condition pairs a name and output text
 * with a packed status word. populate lays out the widgets and wires their listeners, and
 * actionPerformed sends button presses to the add, update, edit and remove methods. Those methods
 * share the protocols and conditions vectors, the usedIds table, currentCondition and the modified
 * flag, and they call setListData after each change so the lists show it. setProtocols loads
 * existing protocols and getProtocols returns a copy of the edited set.
 */
package com.dalvivik.pma.pattern;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.PpmTextField;
import com.dalvivik.pma.ui.BaseDialog;
import com.dalvivik.pma.layout.PpmListCellRenderer;
import com.dalvivik.pma.ui.DialogPlacer;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for defining status response protocols and conditions.
 */
public class StatusResponseDialog extends BaseDialog {

    /**
     * Static, so it is built once and is ready for the field initializers below, which run before
     * the constructor body.
     */
    private static ResourceUiFactory resources10 = new ResourceUiFactory('e',
            "com.dalvivik.pma.resources.CstManager");

    /**
     * Working copy shown in protocolList. setProtocols replaces it with a clone of the caller's
     * vector and getProtocols returns a clone, so the caller's Vector object itself is not edited
     * in place.
     */
    private Vector protocols = new Vector();
    /**
     * Conditions of the protocol being edited. editProtocol swaps in a clone of the stored list
     * and buildProtocol copies it out again, so edits stay local until Add or Update is pressed.
     */
    private Vector conditions = new Vector();

    /**
     * A JList built on a Vector reads it directly and does not listen for changes, so every change
     * to protocols or conditions is followed by setListData to refresh the display.
     */
    private JList protocolList = new JList(protocols);
    private JList conditionList = new JList(conditions);

    private JTextField protocolNameField = new JTextField();
    private JTextField conditionNameField = new JTextField();
    private PpmTextField conditionOutputField = new PpmTextField();

    /**
     * When selected, buildCondition stores only the top bit and ignores the bit groups, and
     * updateButtonStates disables bitsPanel.
     */
    private JRadioButton unconditionalButton = new JRadioButton(StatusResponseDialog.resources10.getLabel("unconditional"), false);

    /**
     * An EnableablePanel, so one setEnabled call reaches every radio button inside the bit groups.
     */
    private JPanel bitsPanel = new EnableablePanel();
    /**
     * The conditions entry currently loaded into the fields. updateCondition and removeConditions
     * find it by identity (==), not by equals.
     */
    private PrintCondition currentCondition = null;

    /**
     * Set when the protocol name, interface or condition list changes, and cleared after a
     * protocol is added, updated, loaded or reset. While it is set, confirmDiscardChanges asks
     * before edits are dropped.
     */
    private boolean modified = false;

    /**
     * Each id equals the choice's position in this array, which editProtocol relies on when it
     * selects the combo entry by the stored interface id.
     */
    private InterfaceChoice[] interfaceChoices = {
            new InterfaceChoice(StatusResponseDialog.resources10.getLabel("active"), 0),
            new InterfaceChoice(StatusResponseDialog.resources10.getLabel("serial"), 1),
            new InterfaceChoice(StatusResponseDialog.resources10.getLabel("parallel"), 2),
            new InterfaceChoice(StatusResponseDialog.resources10.getLabel("adptback"), 3),
            new InterfaceChoice(StatusResponseDialog.resources10.getLabel("adptstat"), 4),
            new InterfaceChoice(StatusResponseDialog.resources10.getLabel("enetback"), 5),
            new InterfaceChoice(StatusResponseDialog.resources10.getLabel("enetstat"), 6)};
    private JComboBox interfaceCombo = new JComboBox(interfaceChoices);

    /**
     * Groups are packed into the status word from bit 30 downward. With the single three-label
     * group, the field is bits 28 to 30 and bit 31 stays free for the unconditional marker.
     */
    private StatusBitsPanel[] bitGroups = {
            new StatusBitsPanel(new String[] { StatusResponseDialog.resources10.getLabel("jobInProcess"),
                    StatusResponseDialog.resources10.getLabel("jobComplete"),
                    StatusResponseDialog.resources10.getLabel("waitJobComplete") }) };

    private JButton newProtocolButton = new JButton(
            StatusResponseDialog.resources10.getLabel("new"));
    private JButton addProtocolButton = new JButton(
            StatusResponseDialog.resources10.getLabel("add"));
    private JButton editProtocolButton = new JButton(
            StatusResponseDialog.resources10.getLabel("edit"));
    private JButton removeProtocolButton = new JButton(
            StatusResponseDialog.resources10.getLabel("remove"));

    private JButton addConditionButton = new JButton(
            StatusResponseDialog.resources10.getLabel("add"));
    private JButton newConditionButton = new JButton(
            StatusResponseDialog.resources10.getLabel("new"));
    private JButton removeConditionButton = new JButton(
            StatusResponseDialog.resources10.getLabel("remove"));
    private JButton editConditionButton = new JButton(
            StatusResponseDialog.resources10.getLabel("edit"));

    /**
     * Marks which protocol ids from 0 to 254 are taken. addProtocol claims the lowest free slot
     * and removeProtocols frees slots.
     */
    private boolean[] usedIds = new boolean[255];

    private ListSelectionListener selectionListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent event) {
            // Skips the intermediate events fired while a drag is still changing the selection.
            if (!event.getValueIsAdjusting()) {
                if (event.getSource() == protocolList) {
                    // Edit and Remove act on the selection, so they are enabled only while a row
                    // is selected; index -1 means none.
                    boolean b = protocolList.getSelectedIndex() >= 0;

                    editProtocolButton.setEnabled(b);
                    removeProtocolButton.setEnabled(b);
                } else if (event.getSource() == conditionList) {
                    boolean b = conditionList.getSelectedIndex() >= 0;

                    editConditionButton.setEnabled(b);
                    removeConditionButton.setEnabled(b);
                }
            }
        }
    };

    /**
     * Shared by the three text fields, so each insert or removal re-evaluates which Add buttons
     * may be pressed.
     */
    private DocumentListener documentListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent event) {
            // Only protocol name edits count as unsaved protocol changes, and they may flip the
            // Add label to update. Condition field edits do not count until the condition is
            // added.
            if (event.getDocument() == protocolNameField.getDocument()) {
                refreshAddButtonText();
                modified = true;
            }
            updateButtonStates();
        }

        public void removeUpdate(DocumentEvent event) {
            if (event.getDocument() == protocolNameField.getDocument()) {
                refreshAddButtonText();
                modified = true;
            }
            updateButtonStates();
        }

        public void changedUpdate(DocumentEvent event) {
            System.out.println(event);
        }
    };

    /**
     * Constructs a new Status Response Dialog.
     */
    public StatusResponseDialog() {
        // Delegates with no parent, which makes the dialog center itself on the screen.
        this(null);
    }

    /**
     * Constructs a new Status Response Dialog.
     *
     * @param parent parent frame for dialog placement; may be null
     */
    public StatusResponseDialog(JFrame parent) {
        super(parent, StatusResponseDialog.resources10.getTitle("statusResponseGenerator"));
        // Any exception from building the interface is printed rather than thrown, so construction
        // still returns a dialog.
        try {
            populate();
            setResizable(false);
            protocolList.setListData(protocols);
            // pack follows populate so the preferred sizes of the finished layout set the window
            // size before it is centered.
            pack();
            if (parent == null) {
                DialogPlacer.centerOnScreen(this);
            } else {
                DialogPlacer.centerOnParent(parent, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generates user interface elements.
     *
     * @exception Exception possible exception
     */
    @Override
    public void populate() throws Exception {

        // Protocol section: the list spans four rows at the left, the New, Add, Edit and Remove
        // column sits beside it, and the name and interface inputs stack on the right.
        JPanel protocolPanel = new JPanel(new GridBagLayout());

        protocolPanel.setBorder(new TitledBorder(resources10.getLabel("protocol")));

        JLabel nameLabel = new JLabel(resources10.getLabel("name"));
        JLabel interfaceLabel = new JLabel(
                resources10.getLabel("interface"));

        JScrollPane pane = new JScrollPane(protocolList);

        pane.setPreferredSize(new Dimension(150, 75));

        JPanel buttonPanel = new JPanel(new GridBagLayout());

        buttonPanel.add(newProtocolButton, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.CENTER,
                                                      GridBagConstraints.HORIZONTAL,
                                                      new Insets(0, 5, 5, 5), 0,
                                                      0));
        buttonPanel.add(addProtocolButton, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
                                                      GridBagConstraints.CENTER,
                                                      GridBagConstraints.HORIZONTAL,
                                                      new Insets(0, 5, 5, 5), 0,
                                                      0));
        buttonPanel.add(editProtocolButton, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.CENTER,
                                                       GridBagConstraints.HORIZONTAL,
                                                       new Insets(0, 5, 5, 5),
                                                       0, 0));
        // The last button takes all the spare weight and is anchored north, which keeps the column
        // packed at the top.
        buttonPanel.add(removeProtocolButton, new GridBagConstraintsCreator(0, 3, 1, 1, 1.0, 1.0,
                                                         GridBagConstraints.NORTH,
                                                         GridBagConstraints.HORIZONTAL,
                                                         new Insets(0, 5, 5, 5),
                                                         0, 0));

        protocolPanel.add(pane, new GridBagConstraintsCreator(0, 0, 1, 4, 0.0, 1.0,
                                         GridBagConstraints.CENTER,
                                         GridBagConstraints.BOTH,
                                         new Insets(0, 5, 5, 0), 0, 0));

        protocolPanel.add(buttonPanel, new GridBagConstraintsCreator(1, 0, 1, 4, 0.0, 0.0,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.BOTH,
                                       new Insets(0, 0, 0, 0), 0, 0));

        protocolPanel.add(nameLabel, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 5), 0, 0));
        protocolPanel.add(protocolNameField, new GridBagConstraintsCreator(2, 1, 1, 1, 1.0, 0.0,
                                                      GridBagConstraints.CENTER,
                                                      GridBagConstraints.HORIZONTAL,
                                                      new Insets(0, 0, 5, 5), 0,
                                                      0));

        protocolPanel.add(interfaceLabel, new GridBagConstraintsCreator(2, 2, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(0, 0, 0, 5), 0,
                                                   0));
        // Weight 1.0 with a north anchor in the bottom-right cell absorbs spare space, so the name
        // and interface inputs stay at the top.
        protocolPanel.add(interfaceCombo, new GridBagConstraintsCreator(2, 3, 1, 1, 1.0, 1.0,
                                                   GridBagConstraints.NORTH,
                                                   GridBagConstraints.HORIZONTAL,
                                                   new Insets(0, 0, 5, 5), 0,
                                                   0));

        // Reuses the variable for the condition button column; the protocol button panel already
        // added above is unaffected.
        buttonPanel = new JPanel(new GridBagLayout());

        buttonPanel.add(newConditionButton, new GridBagConstraintsCreator(0, 0, 2, 1, 0.0, 1.0,
                                                       GridBagConstraints.SOUTH,
                                                       GridBagConstraints.HORIZONTAL,
                                                       new Insets(5, 5, 5, 5),
                                                       0, 0));

        buttonPanel.add(addConditionButton, new GridBagConstraintsCreator(0, 1, 2, 1, 0.0, 0.0,
                                                       GridBagConstraints.CENTER,
                                                       GridBagConstraints.HORIZONTAL,
                                                       new Insets(0, 5, 5, 5),
                                                       0, 0));

        // Remove is in row 3 and Edit in row 2, so the screen order is New, Add, Edit, Remove
        // whatever the order of these add calls.
        buttonPanel.add(removeConditionButton, new GridBagConstraintsCreator(0, 3, 1, 1, 1.0, 0.0,
                                                          GridBagConstraints.SOUTH,
                                                          GridBagConstraints.HORIZONTAL,
                                                          new Insets(0, 5, 5,
                                                                     5), 0, 0));

        buttonPanel.add(editConditionButton, new GridBagConstraintsCreator(0, 2, 1, 1, 0.0, 0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(0, 5, 5, 5),
                                                        0, 0));

        // No border here because the enclosing Status Bits panel draws a titled border.
        bitsPanel.setLayout(new GridBagLayout());
        bitsPanel.setBorder(null);

        for (int i = 0; i < bitGroups.length; i++) {
            // Only the last group takes vertical weight, so the groups stay anchored at the top
            // and the leftover height goes below them.
            double weighty = i == bitGroups.length - 1 ? 1.0 : 0.0;

            // Rows start at 1, which leaves row 0 of this panel empty.
            bitsPanel.add(bitGroups[i], new GridBagConstraintsCreator(0, i + 1, 1, 1, 1.0,
                                                            weighty,
                                                            GridBagConstraints.NORTH,
                                                            GridBagConstraints.HORIZONTAL,
                                                            new Insets(0, 5, 0, 5),
                                                            0, 0));
        }

        JScrollPane bitsPane = new JScrollPane(bitsPanel);

        bitsPane.setPreferredSize(new Dimension(150, 50));
        bitsPane.setBorder(null);
        // Only vertical scrolling is offered; the unit increment below sets how far one arrow or
        // wheel step moves.
        bitsPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        bitsPane.getVerticalScrollBar().setUnitIncrement(10);

        JPanel statusBitsPanel = new JPanel(new GridBagLayout());

        statusBitsPanel.setBorder(new TitledBorder("Status Bits"));

        // The unconditional toggle sits above the bit groups it overrides.
        statusBitsPanel.add(unconditionalButton, new GridBagConstraintsCreator(0, 0, 1, 1, 0.0, 0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(0, 5, 0, 5),
                                                        0, 0));

        statusBitsPanel.add(bitsPane, new GridBagConstraintsCreator(0, 1, 1, 1, 1.0, 1.0,
                                             GridBagConstraints.NORTH,
                                             GridBagConstraints.BOTH,
                                             new Insets(0, 0, 0, 5), 0, 0));

        JScrollPane conditionsPane = new JScrollPane(conditionList);

        conditionsPane.setPreferredSize(new Dimension(150, 75));
        // A minimum size stops GridBagLayout from collapsing the list when there is less room than
        // the preferred size.
        conditionsPane.setMinimumSize(new Dimension(150, 75));

        JLabel conditionNameLabel = new JLabel(
                resources10.getLabel("name") + ":");
        JLabel conditionOutputLabel = new JLabel(
                resources10.getLabel("output") + ":");

        JPanel conditionsPanel = new JPanel(new GridBagLayout());

        conditionsPanel.setBorder(new TitledBorder("Conditions"));

        // Conditions section: the list spans four rows at the left, the name and output fields sit
        // at the top right, and below them the button column sits beside the Status Bits panel.
        conditionsPanel.add(conditionsPane, new GridBagConstraintsCreator(0, 0, 1, 4, 0.0, 1.0,
                                                   GridBagConstraints.CENTER,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(0, 5, 5, 0), 0,
                                                   0));
        conditionsPanel.add(conditionNameLabel, new GridBagConstraintsCreator(1, 0, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.EAST,
                                                       GridBagConstraints.NONE,
                                                       new Insets(0, 5, 0, 5),
                                                       0, 0));
        conditionsPanel.add(conditionNameField, new GridBagConstraintsCreator(2, 0, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.CENTER,
                                                       GridBagConstraints.HORIZONTAL,
                                                       new Insets(0, 0, 5, 5),
                                                       0, 0));
        conditionsPanel.add(conditionOutputLabel, new GridBagConstraintsCreator(1, 1, 1, 1, 0.0, 0.0,
                                                         GridBagConstraints.EAST,
                                                         GridBagConstraints.NONE,
                                                         new Insets(0, 0, 0, 5),
                                                         0, 0));
        conditionsPanel.add(conditionOutputField, new GridBagConstraintsCreator(2, 1, 1, 1, 0.0, 0.0,
                                                         GridBagConstraints.NORTH,
                                                         GridBagConstraints.HORIZONTAL,
                                                         new Insets(5, 0, 0, 5),
                                                         0, 0));

        conditionsPanel.add(buttonPanel, new GridBagConstraintsCreator(1, 2, 1, 2, 0.0, 0.0,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.BOTH,
                                       new Insets(0, 0, 0, 0), 0, 0));

        conditionsPanel.add(statusBitsPanel, new GridBagConstraintsCreator(2, 2, 1, 1, 1.0, 1.0,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.BOTH,
                                       new Insets(5, 0, 5, 5), 0, 0));

        JPanel mainPanel = new JPanel(new GridBagLayout());

        // The conditions section takes all spare space on top, and the protocol section below
        // keeps its preferred height.
        mainPanel.add(conditionsPanel, new GridBagConstraintsCreator(0, 0, 1, 1, 1.0, 1.0,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.BOTH,
                                       new Insets(0, 0, 0, 0), 0, 0));
        mainPanel.add(protocolPanel, new GridBagConstraintsCreator(0, 1, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.BOTH,
                                       new Insets(0, 0, 0, 0), 0, 0));

        addToCenter(mainPanel, "Center");

        // The dialog listens to every button, so actionPerformed tells them apart by source.
        newProtocolButton.addActionListener(this);
        addProtocolButton.addActionListener(this);
        editProtocolButton.addActionListener(this);
        removeProtocolButton.addActionListener(this);
        newConditionButton.addActionListener(this);
        addConditionButton.addActionListener(this);
        editConditionButton.addActionListener(this);
        removeConditionButton.addActionListener(this);
        unconditionalButton.addActionListener(this);

        // Listening on the documents catches both typing and setText calls. That is why loading a
        // protocol marks it modified until editProtocol resets the flag.
        protocolNameField.getDocument().addDocumentListener(documentListener);
        conditionNameField.getDocument().addDocumentListener(documentListener);
        conditionOutputField.getDocument().addDocumentListener(
                documentListener);

        protocolList.addListSelectionListener(selectionListener);
        // One MouseAdapter serves both lists and branches on the event source.
        protocolList.addMouseListener(mouseListener);

        protocolList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent event) {
                // delete key
                if (event.getKeyCode() == 127) {
                    // Protocol removal asks for confirmation first.
                    removeProtocols();
                }
            }
        });

        conditionList.addListSelectionListener(selectionListener);
        conditionList.addMouseListener(mouseListener);
        conditionList.setCellRenderer(new PpmListCellRenderer());

        conditionList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent event) {
                // delete key
                if (event.getKeyCode() == 127) {
                    // Condition removal deletes the selected rows without asking.
                    removeConditions();
                }
            }
        });

        // Every item event marks the protocol modified. That includes events fired by
        // setSelectedIndex in editProtocol and newProtocol when the selection actually changes.
        interfaceCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                modified = true;
            }
        });

        // Everything except the two New buttons starts disabled. The selection and document
        // listeners enable buttons as rows are selected or text is typed.
        addProtocolButton.setEnabled(false);
        editProtocolButton.setEnabled(false);
        removeProtocolButton.setEnabled(false);
        addConditionButton.setEnabled(false);
        editConditionButton.setEnabled(false);
        removeConditionButton.setEnabled(false);
    }

    /**
     * Sets the protocols to edit.
     *
     * @param v status protocols to edit
     */
    public void setProtocols(Vector v) {

        // The old vector is emptied before being replaced; protocolList views it until setListData
        // at the end points the list at the new copy.
        protocols.removeAllElements();

        if (v != null) {
            // A shallow clone: the caller's vector is not changed, but the StatusProtocol objects
            // inside are shared.
            protocols = (Vector) v.clone();

            // Check the asumption data element type is StatusProtocol in the Vector
            for (int i = protocols.size() - 1; i >= 0; i--) {
                // The loop walks backwards so a removal does not shift indices still to be
                // visited. Each kept protocol's id is marked used so addProtocol will not hand it
                // out again.
                Object o = protocols.elementAt(i);

                if (o instanceof StatusProtocol) {
                    usedIds[((StatusProtocol) o).getId()] = true;
                } else {
                    protocols.removeElementAt(i);
                }
            }
        }

        protocolList.setListData(protocols);
    }

    /**
     * Returns the configured status response protocols.
     *
     * @return status response protocols
     */
    public Vector getProtocols() {
        // A shallow copy, so callers can resize or reorder the result without affecting the
        // dialog's list.
        return (Vector) protocols.clone();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        String cmd = event.getActionCommand();

        // Buttons are matched by identity first. Any other JButton falls through to the ok and
        // cancel action command checks.
        if (source instanceof JButton) {
            if (source == newProtocolButton) {
                newProtocol();
            } else if (source == addProtocolButton) {
                // The label decides between adding and updating. It shows update after
                // addProtocol, or when refreshAddButtonText finds that the typed name matches a
                // stored protocol.
                if (addProtocolButton.getText().equals(resources10.getLabel("add"))) {
                    addProtocol();
                } else {
                    updateProtocol();
                }
            } else if (source == editProtocolButton) {
                editProtocol();
            } else if (source == removeProtocolButton) {
                removeProtocols();
            } else if (source == newConditionButton) {
                // On the condition side, New only clears the input fields and keeps the list.
                clearConditionFields();
            } else if (source == addConditionButton) {
                if (addConditionButton.getText().equals(resources10.getLabel("add"))) {
                    addCondition();
                } else {
                    updateCondition();
                }
            } else if (source == editConditionButton) {
                editCondition();
            } else if (source == removeConditionButton) {
                removeConditions();
            } else if (cmd.equals("ok")) {
                acceptAndClose();
            } else if (cmd.equals("cancel")) {
                // Cancel hides the dialog without setting valid and without asking about unsaved
                // changes.
                setVisible(false);
            }
        } else if (source == unconditionalButton) {
            // Toggling unconditional only changes which controls are enabled.
            updateButtonStates();
        }
    }

    /**
     * Applies changes and close dialog.
     */
    private void acceptAndClose() {
        // confirmDiscardChanges shows an OK/Cancel prompt, and OK_OPTION has the same value as
        // YES_OPTION, so OK accepts. With no pending edits it accepts at once.
        if (confirmDiscardChanges() == JOptionPane.YES_OPTION) {
            // Sets the inherited valid flag, which only this path sets in this class.
            valid = true;
            setVisible(false);
        }
    }

    /**
     * Recomputes enablement from the current field contents and list size, so it can be called
     * after any change.
     */
    private void updateButtonStates() {
        boolean protocolNameNotEmpty = protocolNameField.getDocument().getLength() > 0;
        boolean conditionalSelected = !unconditionalButton.isSelected();
        boolean conditionOutputNotEmpty = conditionOutputField.getDocument().getLength() > 0;

        // Bit groups are editable only for conditional entries.
        bitsPanel.setEnabled(conditionalSelected);

        // A protocol can be added or updated only with a non-empty name and at least one
        // condition.
        addProtocolButton.setEnabled(protocolNameNotEmpty
                && conditions.size() > 0);
        // A condition needs only output text; its name may be empty.
        addConditionButton.setEnabled(conditionOutputNotEmpty);
    }

    /**
     * displays warning dialog for unsaved data
     *
     * @return user selection
     */
    private int confirmDiscardChanges() {
        // Defaults to yes so callers go ahead at once when nothing has changed.
        int res = JOptionPane.YES_OPTION;

        if (modified) {
            res = JOptionPane.showConfirmDialog(this,
                                                resources10.getMessage("protocolDataChanged"),
                                                resources10.getTitle("warning"),
                                                JOptionPane.OK_CANCEL_OPTION,
                                                JOptionPane.WARNING_MESSAGE);
        }

        return res;
    }

    /**
     * After confirmation, clears the whole protocol editor; stored protocols are not touched.
     */
    private void newProtocol() {
        if (confirmDiscardChanges() == JOptionPane.YES_OPTION) {
            clearConditionFields();
            protocolNameField.setText("");
            conditionOutputField.setText("");
            unconditionalButton.setSelected(false);
            conditions.removeAllElements();
            conditionList.setListData(conditions);
            // Selecting index 0 may fire the item listener and set modified, which the reset below
            // undoes.
            interfaceCombo.setSelectedIndex(0);

            modified = false;
        }
    }

    /**
     * Uses the lowest free id: with ids 0, 1 and 3 taken it picks 2. When all 255 ids are taken,
     * nothing is added and no message is shown.
     */
    private void addProtocol() {
        int i;

        for (i = 0; i < 255 && usedIds[i]; i++) {
        }

        if (i < 255) {
            usedIds[i] = true;

            StatusProtocol p = buildProtocol();

            p.setId(i);
            protocols.addElement(p);
            protocolList.setListData(protocols);
            // From now on, presses update the protocol just added instead of adding a second one.
            addProtocolButton.setText(resources10.getLabel("update"));

            modified = false;
        }
    }

    /**
     * Finds the stored protocol equal, by StatusProtocol.equals, to one built from the fields. It
     * replaces that protocol at the same position, keeping list order and the original id; if none
     * matches, nothing changes.
     */
    private void updateProtocol() {
        StatusProtocol p = buildProtocol();
        int i = protocols.indexOf(p);

        if (i != -1) {
            // Carrying the old id over keeps usedIds consistent with the stored protocols.
            p.setId(((StatusProtocol) protocols.elementAt(i)).getId());
            protocols.removeElementAt(i);
            protocols.insertElementAt(p, i);
            protocolList.setListData(protocols);

            modified = false;
        }
    }

    /**
     * Loads the selected protocol into the editor once the user agrees to drop pending edits.
     */
    private void editProtocol() {
        if (confirmDiscardChanges() == JOptionPane.YES_OPTION) {
            // Uses the first selected row.
            int index = protocolList.getSelectedIndex();
            StatusProtocol p = (StatusProtocol) protocols.elementAt(index);

            protocolNameField.setText(p.getName());

            // A clone, so adding or removing conditions does not alter the stored protocol until
            // it is updated.
            conditions = (Vector) p.getConditions().clone();

            PrintCondition c = (PrintCondition) conditions.elementAt(0);

            // The field was reassigned rather than refilled, so the list must be pointed at the
            // new vector.
            conditionList.setListData(conditions);
            conditionList.setSelectedIndex(0);

            // Works because each interface id equals its combo index.
            interfaceCombo.setSelectedIndex(p.getInterface());

            // The condition inputs start empty even though the first condition is selected in the
            // list.
            clearConditionFields();

            // Cleared last, after setText and setSelectedIndex have fired listeners that set it.
            modified = false;
        }
    }

    /**
     * Removes every selected protocol after a Yes/No confirmation and frees their ids for reuse.
     */
    private void removeProtocols() {
        int res = JOptionPane.showConfirmDialog(this,
                                                resources10.getMessage("removePaaEntity"),
                                                resources10.getTitle("warning"),
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.WARNING_MESSAGE);

        if (res != JOptionPane.YES_OPTION) {
            return;
        }

        int[] indices = protocolList.getSelectedIndices();

        // getSelectedIndices is ascending, so walking from the end keeps the remaining indices
        // valid; selecting rows 1 and 3 removes 3, then 1.
        for (int i = indices.length - 1; i >= 0; i--) {
            StatusProtocol p = (StatusProtocol) protocols.elementAt(
                    indices[i]);

            usedIds[p.getId()] = false;
            protocols.removeElementAt(indices[i]);
        }

        protocolList.setListData(protocols);
        // The typed name may no longer match a stored protocol, so the Add/Update label is
        // re-evaluated.
        refreshAddButtonText();
    }

    /**
     * Builds a new protocol from the editor fields without an id; the callers assign one.
     */
    private StatusProtocol buildProtocol() {
        StatusProtocol protocol = new StatusProtocol();

        protocol.setName(protocolNameField.getText());

        int index = interfaceCombo.getSelectedIndex();

        // getSelectedIndex returns -1 when nothing is selected, which falls back to interface 0.
        if (index >= 0 && index < interfaceChoices.length) {
            protocol.setInterface(interfaceChoices[index].id);
        } else {
            protocol.setInterface(0);
        }

        // A separate vector, so later edits in the dialog do not reach the built protocol's list.
        protocol.setConditions((Vector) conditions.clone());

        return protocol;
    }

    /**
     * Encodes the condition inputs. The status word stays 0 when no bit is chosen in any group.
     */
    private PrintCondition buildCondition() {
        PrintCondition c = new PrintCondition();

        c.condition = conditionNameField.getText();
        c.output = conditionOutputField.getText();

        if (unconditionalButton.isSelected()) {
            // the top bit marks an unconditional entry
            c.status = Integer.MIN_VALUE;
        } else {
            // Each group takes the next bitCount bits below bit 31. With the three-bit group,
            // shift becomes 28. Choosing the first label makes getBits return 4, so status is 4 <<
            // 28 = 0x40000000; the second label gives 0x20000000 and the third 0x10000000.
            int shift = 31;

            for (int i = 0; i < bitGroups.length; i++) {
                shift -= bitGroups[i].getBitCount();
                c.status |= bitGroups[i].getBits() << shift;
            }
        }

        return c;
    }

    /**
     * Resets the condition inputs and returns the Add/Update button to add mode. The list and
     * currentCondition are left as they are.
     */
    private void clearConditionFields() {
        conditionNameField.setText("");
        conditionOutputField.setText("");
        unconditionalButton.setSelected(false);

        for (int i = 0; i < bitGroups.length; i++) {
            // A zero status selects no bit button and leaves the group on its hidden none button;
            // the shift passed in does not matter for zero.
            bitGroups[i].applyBits(0, 0);
        }

        addConditionButton.setText(resources10.getLabel("add"));

        updateButtonStates();
    }

    /**
     * Appends a new condition unless an equal one exists. Rather than mix an unconditional entry
     * with conditional ones, it offers to clear the list first.
     */
    private void addCondition() {
        PrintCondition c = buildCondition();
        // Duplicates are found with PrintCondition.equals, and the error names the existing
        // condition.
        int index = conditions.indexOf(c);

        if (index != -1) {
            PrintCondition existingCondition = (PrintCondition) conditions.elementAt(
                    index);
            JOptionPane.showMessageDialog(this,
                                          resources10.getMessage("conditionAlreadyDefined")
                                          + existingCondition.condition + "]",
                                          resources10.getTitle("error"),
                                          JOptionPane.ERROR_MESSAGE);

            return;
        }

        // Adding an unconditional entry to a non-empty list requires discarding all existing
        // conditions.
        if (unconditionalButton.isSelected() && conditions.size() > 0) {
            int res = JOptionPane.showConfirmDialog(this,
                                                    resources10.getMessage("conditionalDataFoundError"),
                                                    resources10.getTitle("warning"),
                                                    JOptionPane.OK_CANCEL_OPTION,
                                                    JOptionPane.WARNING_MESSAGE);

            if (res != JOptionPane.OK_OPTION) {
                return;
            } else {
                conditions.removeAllElements();
            }
        } else if (conditions.size() > 0
                && (((PrintCondition) conditions.elementAt(0)).status
                        & 0x80000000) != 0) {
            // A conditional entry cannot join a list whose first entry has the top bit set, so the
            // user is offered to clear that list first.
            int res = JOptionPane.showConfirmDialog(this,
                                                    resources10.getMessage("unconditionalDataFoundError"),
                                                    resources10.getTitle("warning"),
                                                    JOptionPane.OK_CANCEL_OPTION,
                                                    JOptionPane.WARNING_MESSAGE);

            if (res != JOptionPane.OK_OPTION) {
                return;
            } else {
                conditions.removeAllElements();
            }
        }

        // currentCondition points at the added entry, though the fields are then cleared and the
        // button returns to add mode.
        conditions.addElement(c);
        conditionList.setListData(conditions);
        currentCondition = c;

        // Condition changes count as unsaved protocol edits.
        modified = true;

        clearConditionFields();
        updateButtonStates();
    }

    /**
     * Loads the selected condition into the fields and turns the Add button into Update for it.
     */
    private void editCondition() {
        int index = conditionList.getSelectedIndex();

        currentCondition = (PrintCondition) conditions.elementAt(index);

        conditionNameField.setText(currentCondition.condition);
        conditionOutputField.setText(currentCondition.output);

        // Top bit set means unconditional; in that case the bit groups keep whatever they showed
        // before.
        if ((currentCondition.status & 0x80000000)
                == Integer.MIN_VALUE) {
            unconditionalButton.setSelected(true);
        } else {
            unconditionalButton.setSelected(false);

            // Decodes the groups in the order buildCondition encoded them. Each applyBits call
            // returns the lowered shift for the next group.
            int shift = 31;

            for (int i = 0; i < bitGroups.length; i++) {
                shift = bitGroups[i].applyBits(currentCondition.status, shift);
            }
        }

        updateButtonStates();

        // Set after updateButtonStates so the label reads update while the condition stays loaded.
        addConditionButton.setText(resources10.getLabel("update"));
    }

    /**
     * Replaces currentCondition with a condition built from the fields. Duplicate and
     * unconditional checks run only when the status word changes; a change to the name or output
     * alone is written straight back.
     */
    private void updateCondition() {
        PrintCondition c = buildCondition();

        if (c.status != currentCondition.status) { // if status changed

            int index = conditions.indexOf(c);

            if (index != -1) { // if condition with same status already exists
                PrintCondition existingCondition = (PrintCondition) conditions.elementAt(
                        index);
                JOptionPane.showMessageDialog(this,
                                              resources10.getMessage("conditionAlreadyDefined")
                                              + existingCondition.condition
                                              + "]",
                                              resources10.getTitle("error"),
                                              JOptionPane.ERROR_MESSAGE);

                return;
            }

            // Making the edited entry unconditional while the list has entries asks to drop all
            // the others.
            if (unconditionalButton.isSelected() && conditions.size() > 0) {
                int res = JOptionPane.showConfirmDialog(this,
                                                        resources10.getMessage("conditionalDataFoundError"),
                                                        resources10.getTitle("warning"),
                                                        JOptionPane.OK_CANCEL_OPTION,
                                                        JOptionPane.WARNING_MESSAGE);

                if (res != JOptionPane.OK_OPTION) {
                    return;
                } else {
                    conditions.removeAllElements();
                    // The list is reduced to the entry being edited, which is then replaced
                    // by the unconditional entry below.
                    conditions.add(currentCondition);
                }
            }
        }

        // transfer new values
        for (int i = 0; i < conditions.size(); i++) {
            // Identity comparison, so only the exact object loaded by editCondition is replaced,
            // even if another entry equals it.
            if (conditions.elementAt(i) == currentCondition) {
                conditions.setElementAt(c, i);
            }
        }
        // Points at the stored object, so repeated Update presses keep replacing the same entry.
        currentCondition = c;

        conditionList.setListData(conditions);
        modified = true;
    }

    /**
     * Removes the selected conditions without confirmation.
     */
    private void removeConditions() {
        int[] indices = conditionList.getSelectedIndices();

        // Goes from the last selected index down so earlier indices stay valid after each removal.
        for (int i = indices.length - 1; i >= 0; i--) {
            // If the entry loaded in the fields is removed, the button returns to add mode, so the
            // next press adds instead of updating an entry that is gone.
            if (currentCondition == conditions.elementAt(indices[i])) {
                addConditionButton.setText(resources10.getLabel("add"));
            }

            conditions.removeElementAt(indices[i]);
        }

        conditionList.setListData(conditions);
        updateButtonStates();
    }

    /**
     * Builds a probe protocol from the typed name alone and asks protocols.indexOf, which uses
     * StatusProtocol.equals, for a match. A match switches the label to update.
     */
    private void refreshAddButtonText() {
        StatusProtocol p = new StatusProtocol(protocolNameField.getText());

        addProtocolButton.setText(((protocols.indexOf(p) == -1) ? (StatusResponseDialog.resources10.getLabel("add"))
                : (StatusResponseDialog.resources10.getLabel("update"))));
    }

    /**
     * Combo box item carrying the interface id stored in a protocol; toString supplies the text
     * the combo shows.
     */
    class InterfaceChoice {
        public String label;
        public int id;

        public InterfaceChoice(String label, int id) {
            this.label = label;
            this.id = id;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * One group of mutually exclusive status flags shown as a column of radio buttons. It encodes
     * its selection into bits and decodes a status word back into a selection.
     */
    class StatusBitsPanel extends JComponent {

        /**
         * Added only to the group and not to the panel, so it is an invisible member whose
         * selection means no flag is chosen.
         */
        private JRadioButton noneButton = new JRadioButton("", true);
        /**
         * Width in bits of this group's field, equal to the number of labels.
         */
        private int bitCount = 1;
        /**
         * Mask for this group's field. It starts at 1 and ORs in one bit per label, giving 0x7 for
         * three labels.
         */
        private int bitMask = 0x0001;
        /**
         * Buttons in reverse label order, so element i stands for bit i and the last label is bit
         * 0.
         */
        Vector bitButtons = new Vector();

        /**
         * A plain ButtonGroup ignores a request to deselect the selected button. This override
         * selects the hidden none button instead, so the selection can be cleared through
         * setSelected.
         */
        ButtonGroup buttonGroup = new ButtonGroup() {
            @Override
            public void setSelected(ButtonModel m, boolean b) {
                if (getSelection() == m && !b) {
                    super.setSelected(noneButton.getModel(), true);
                } else {
                    super.setSelected(m, b);
                }
            }
        };

        /**
         * Adds one radio button per label to the layout and to the group, then adds the hidden
         * none button, which starts selected.
         */
        public StatusBitsPanel(String[] labels) {
            this.setLayout(new GridLayout(0, 1));

            for (int i = 0; i < labels.length; i++) {
                JRadioButton button = new JRadioButton(labels[i], false);

                // Inserting at the front reverses the order; see bitButtons.
                bitButtons.insertElementAt(button, 0);
                bitMask |= 1 << i;

                this.add(button);
                this.buttonGroup.add(button);
            }

            bitCount = labels.length;

            this.buttonGroup.add(noneButton);
        }

        public int getBitCount() {
            return bitCount;
        }

        /**
         * Selects the button for this group's field within status and returns the shift for the
         * next group. Example: status 0x20000000 with shift 31 gives shift 28 and (status >> 28) &
         * 7 = 2. The loop stops at i = 1, and the second label's button is selected.
         */
        public int applyBits(int status, int shift) {
            // Clears any previous choice first, so a zero field leaves only the none button
            // selected.
            noneButton.setSelected(true);

            shift -= bitCount;

            int buttonIndex = (status >> shift) & bitMask;
            int i = 0;

            // When several bits are set in the field, the lowest one wins.
            while (i < bitCount && (buttonIndex & (1 << i)) == 0) {
                i++;
            }

            if (i < bitCount) {
                ((JRadioButton) bitButtons.elementAt(i)).setSelected(true);
            }

            return shift;
        }

        /**
         * Returns 1 << i for the first selected button in bitButtons, or 0 when only the none
         * button is selected.
         */
        public int getBits() {
            int status = 0;

            for (int i = 0; i < bitCount; i++) {
                if (((JRadioButton) bitButtons.elementAt(i)).isSelected()) {
                    status |= 1 << i;

                    break;
                }
            }

            return status;
        }
    }

    /**
     * Panel whose setEnabled reaches every nested JComponent, so disabling it greys out the radio
     * buttons inside the bit groups.
     */
    class EnableablePanel extends JPanel {
        @Override
        public void setEnabled(boolean enabled) {
            setAllChildrenEnabled(this, enabled);
        }

        private void setAllChildrenEnabled(Container container, boolean enabled) {
            Component[] components = container.getComponents();

            for (int i = 0; i < components.length; i++) {
                // Non-Swing AWT components are skipped, along with their children.
                if (components[i] instanceof JComponent) {
                    JComponent component = (JComponent) components[i];
                    component.setEnabled(enabled);
                    setAllChildrenEnabled(component, enabled);
                }
            }
        }
    }

    /**
     * It appears after populate in the source, but it is initialized with the other fields before
     * the constructor body runs, so it exists when populate registers it.
     */
    MouseAdapter mouseListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent event) {
            // Only double clicks open an editor; single clicks just change the selection.
            if (event.getClickCount() > 1) {
                Object component = event.getSource();

                if (component == protocolList) {
                    editProtocol();
                } else if (component == conditionList) {
                    editCondition();
                }
            }
        }
    };
}
