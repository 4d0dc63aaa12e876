/*
 * Provides a modal-style Swing editor for a list of port protocols, where each protocol is a name,
 * an interface type and a list of condition entries that map a packed status-bit code to output
 * text. Existing protocols live in the protocols vector shown by protocolList; the conditions of
 * the protocol being edited live in the conditions vector shown by conditionList, and every change
 * is followed by setListData so the lists show the new contents. Button clicks all pass through
 * actionPerformed. The add buttons switch between adding and updating by their current label. The
 * modified flag and confirmDiscard guard unsaved edits, and usedCodes tracks which protocol index
 * slots are taken.
 */
package com.dalvivik.pma.cst;

import com.dalvivik.pma.layout.GridBagConstraintsCreator;
import com.dalvivik.pma.components.TextInputField;
import com.dalvivik.pma.dialogs.BaseDialog;
import com.dalvivik.pma.dialogs.WindowLocator;
import com.dalvivik.pma.dialogs.ZoomableRenderer;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.BorderLayout;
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

public class StatusResponseDialog extends BaseDialog {
    /**
     * Shares the message bundle of CstManager, so every label, title and message here is looked up
     * from the same resource set.
     */
    private static MessageBundle resources = CstManager.resources;

    /**
     * Holds only PortConfig objects once setProtocols has filtered its input; replaced wholesale
     * by setProtocols, and the list is re-bound after each change.
     */
    private Vector protocols = new Vector();
    /**
     * Conditions of the protocol currently in the editor; editProtocol swaps in a cloned vector,
     * so changes here don't alter a stored protocol's vector until add or update copies it back
     * via buildProtocol.
     */
    private Vector conditions = new Vector();

    JList protocolList = new JList(protocols);
    JList conditionList = new JList(conditions);

    private JTextField protocolNameField = new JTextField();
    private JTextField conditionNameField = new JTextField();
    
    private TextInputField conditionOutputField = new TextInputField();
    private JRadioButton unconditionalButton = new JRadioButton(resources.label("unconditional"), false);
    /**
     * An EnableablePanel, so setEnabled on it recursively enables or disables every status-bit
     * radio button inside it.
     */
    private JPanel statusBitsPanel = new EnableablePanel(this);

    /**
     * The ConfigEntry currently loaded into the condition fields; updateCondition writes the
     * edited values into this very object, keeping its position in the list.
     */
    private ConfigEntry editingCondition = null;
    /**
     * Set by edits to the protocol name, the interface combo and the condition list; cleared after
     * a protocol is added, updated, loaded or reset, and checked by confirmDiscard before work is
     * thrown away.
     */
    private boolean modified = false;

    /**
     * Each value equals the item's position in the combo, which editProtocol relies on when it
     * passes the stored interface type straight to setSelectedIndex.
     */
    private ChoiceItem[] portTypes = {
        new ChoiceItem(resources.label("active"), 0),
        new ChoiceItem(resources.label("serial"), 1),
        new ChoiceItem(resources.label("parallel"), 2),
        new ChoiceItem(resources.label("network"), 3),
    };

    /**
     * Combo item whose toString returns the label, so the combo displays the localized text while
     * the numeric value is what gets stored.
     */
    class ChoiceItem {
        public int value;
        public String label;

        public ChoiceItem(String label, int value) {
            this.label = label;
            this.value = value;
        }

        public String toString() {
            return label;
        }
    }

    private JComboBox portTypeCombo = new JComboBox(portTypes);

    /**
     * Each group owns bitCount bits of a condition's hash, packed from bit 30 downward; bit 31 is
     * kept for the unconditional flag. With the single three-button group here the bits land at
     * positions 28 to 30.
     */
    private StatusBitsPanel[] bitGroups = {
        new StatusBitsPanel(this, new String[]{
            resources.label("jobInProcess"),
            resources.label("jobComplete"),
            resources.label("waitJobComplete")
        })
    };

    private JButton newProtocolButton = new JButton(resources.label("new"));
    private JButton addProtocolButton = new JButton(resources.label("add"));
    private JButton editProtocolButton = new JButton(resources.label("edit"));
    private JButton removeProtocolButton = new JButton(resources.label("remove"));
    private JButton addConditionButton = new JButton(resources.label("add"));
    private JButton newConditionButton = new JButton(resources.label("new"));
    private JButton removeConditionButton = new JButton(resources.label("remove"));
    private JButton editConditionButton = new JButton(resources.label("edit"));

    /**
     * Marks index slots 0 to 254 as taken by a protocol; a PortConfig whose index falls outside
     * that range makes setProtocols throw ArrayIndexOutOfBoundsException.
     */
    private boolean[] usedCodes = new boolean[255];

    public StatusResponseDialog() {
        this(null);
    }

    /**
     * Builds and packs the dialog, then centres it on the screen when there is no owner frame, or
     * over the frame otherwise; any exception from building the content is printed and the dialog
     * is left as far as it got.
     */
    public StatusResponseDialog(JFrame frame) {
        super(frame, resources.title("statusResponseGenerator"));
        try {
            initialize();
            setResizable(false);
            protocolList.setListData(protocols);
            pack();

            if (frame == null) {
                WindowLocator.centerOnScreen(this);
            } else {
                WindowLocator.centerOnFrame(frame, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initialize() throws Exception {
        buildContent();
    }

    /**
     * Lays the conditions panel on top and the protocol panel below it, then wires the listeners.
     * It ends with the add, edit and remove buttons disabled until text is typed or a row is
     * selected.
     */
    public void buildContent() throws Exception {
        JPanel protocolPanel = new JPanel(new GridBagLayout());
        protocolPanel.setBorder(new TitledBorder(resources.label("protocol")));
        JLabel nameLabel =  new JLabel(resources.label("name"));
        JLabel interfaceLabel = new JLabel(resources.label("interface"));
        JComponent protocolScroll = new JScrollPane(protocolList);
        protocolScroll.setPreferredSize(new Dimension(150, 75));

        JPanel protocolButtons = new JPanel(new GridBagLayout());
        protocolButtons.add(newProtocolButton, new GridBagConstraintsCreator(
            0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5), 0, 0));
        protocolButtons.add(addProtocolButton, new GridBagConstraintsCreator(
            0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5), 0, 0));
        protocolButtons.add(editProtocolButton, new GridBagConstraintsCreator(
            0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5), 0, 0));
        protocolButtons.add(removeProtocolButton, new GridBagConstraintsCreator(
            0, 3, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5), 0, 0));

        protocolPanel.add(protocolScroll, new GridBagConstraintsCreator(
            0, 0, 1, 4, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,5,5,0), 0, 0));
        protocolPanel.add(protocolButtons, new GridBagConstraintsCreator(
            1, 0, 1, 4, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
        protocolPanel.add(nameLabel, new GridBagConstraintsCreator(
            2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, 0, new Insets(0,0,0,5), 0, 0));
        protocolPanel.add(protocolNameField, new GridBagConstraintsCreator(
            2, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,0,5,5), 0, 0));
        protocolPanel.add(interfaceLabel, new GridBagConstraintsCreator(
            2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, 0, new Insets(0,0,0,5), 0, 0));
        protocolPanel.add(portTypeCombo, new GridBagConstraintsCreator(
            2, 3, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,0,5,5), 0, 0));

        JPanel conditionButtons = new JPanel(new GridBagLayout());
        conditionButtons.add(newConditionButton, new GridBagConstraintsCreator(
            0, 0, 2, 1, 0, 1, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        conditionButtons.add(addConditionButton, new GridBagConstraintsCreator(
            0, 1, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5), 0, 0));
        conditionButtons.add(removeConditionButton, new GridBagConstraintsCreator(
            0, 3, 1, 1, 1, 0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5), 0, 0));
        conditionButtons.add(editConditionButton, new GridBagConstraintsCreator(
            0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5), 0, 0));

        // Each bit group gets its own row. Only the last row takes vertical weight, so spare
        // height collects below the groups instead of spreading them apart.
        statusBitsPanel.setLayout(new GridBagLayout());
        statusBitsPanel.setBorder(null);
        for (int i = 0; i < bitGroups.length; ++i) {
            double weightY = (i == bitGroups.length - 1) ? 1 : 0;
            statusBitsPanel.add(bitGroups[i], new GridBagConstraintsCreator(
                0, i + 1, 1, 1, 1, weightY, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,5,0,5), 0, 0));
        }

        JScrollPane statusBitsScroll = new JScrollPane(statusBitsPanel);
        statusBitsScroll.setPreferredSize(new Dimension(150, 50));
        statusBitsScroll.setBorder(null);
        statusBitsScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        statusBitsScroll.getVerticalScrollBar().setUnitIncrement(10);

        JPanel statusBitsGroup = new JPanel(new GridBagLayout());
        statusBitsGroup.setBorder(new TitledBorder("Status Bits"));
        statusBitsGroup.add(unconditionalButton, new GridBagConstraintsCreator(
            0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,5,0,5), 0, 0));
        statusBitsGroup.add(statusBitsScroll, new GridBagConstraintsCreator(
            0, 1, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0,0,0,5), 0, 0));

        JComponent conditionScroll = new JScrollPane(conditionList);
        conditionScroll.setPreferredSize(new Dimension(150, 75));
        conditionScroll.setMinimumSize(new Dimension(150, 75));
        JLabel conditionNameLabel = new JLabel(resources.label("name") + ":");
        JLabel conditionOutputLabel = new JLabel(resources.label("output") + ":");

        JPanel conditionsPanel = new JPanel(new GridBagLayout());
        conditionsPanel.setBorder(new TitledBorder("Conditions"));
        conditionsPanel.add(conditionScroll, new GridBagConstraintsCreator(
            0, 0, 1, 4, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,5,5,0), 0, 0));
        conditionsPanel.add(conditionNameLabel, new GridBagConstraintsCreator(
            1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, 0, new Insets(0,5,0,5), 0, 0));
        conditionsPanel.add(conditionNameField, new GridBagConstraintsCreator(
            2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,0,5,5), 0, 0));
        conditionsPanel.add(conditionOutputLabel, new GridBagConstraintsCreator(
            1, 1, 1, 1, 0, 0, GridBagConstraints.EAST, 0, new Insets(0,0,0,5), 0, 0));
        conditionsPanel.add(conditionOutputField, new GridBagConstraintsCreator(
            2, 1, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5,0,0,5), 0, 0));
        conditionsPanel.add(conditionButtons, new GridBagConstraintsCreator(
            1, 2, 1, 2, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
        conditionsPanel.add(statusBitsGroup, new GridBagConstraintsCreator(
            2, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,0,5,5), 0, 0));

        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.add(conditionsPanel, new GridBagConstraintsCreator(
            0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
        mainPanel.add(protocolPanel, new GridBagConstraintsCreator(
            0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

        addContent(mainPanel, BorderLayout.CENTER);

        // GUI component listeners
        newProtocolButton.addActionListener(this);
        addProtocolButton.addActionListener(this);
        editProtocolButton.addActionListener(this);
        removeProtocolButton.addActionListener(this);
        newConditionButton.addActionListener(this);
        addConditionButton.addActionListener(this);
        editConditionButton.addActionListener(this);
        removeConditionButton.addActionListener(this);
        unconditionalButton.addActionListener(this);

        // Edits to the protocol name mark the data modified and relabel the add button; edits to
        // the two condition fields only refresh button states.
        protocolNameField.getDocument().addDocumentListener(documentListener);
        conditionNameField.getDocument().addDocumentListener(documentListener);
        conditionOutputField.getDocument().addDocumentListener(documentListener);
        protocolList.addListSelectionListener(selectionListener);
        protocolList.addMouseListener(mouseListener);
        protocolList.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    removeProtocol();
                }
            }
        });

        conditionList.addListSelectionListener(selectionListener);
        conditionList.addMouseListener(mouseListener);
        conditionList.setCellRenderer(new ZoomableRenderer());
        conditionList.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    removeCondition();
                }
            }
        });

        portTypeCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                modified = true;
            }
        });

        // These start disabled; updateButtonStates and the selection listener enable them as text
        // is entered or rows are selected.
        addProtocolButton.setEnabled(false);
        editProtocolButton.setEnabled(false);
        removeProtocolButton.setEnabled(false);
        addConditionButton.setEnabled(false);
        editConditionButton.setEnabled(false);
        removeConditionButton.setEnabled(false);
    }

    /**
     * Clears the old vector, then keeps a clone of the new one. It walks backward so that removing
     * a non-PortConfig element doesn't shift the elements still to be visited, and it marks each
     * kept protocol's index as used. A null argument leaves an empty list.
     */
    public void setProtocols(Vector newProtocols) {
        protocols.removeAllElements();
        if (newProtocols != null) {
            protocols = (Vector)newProtocols.clone();
            for (int i = protocols.size() - 1; i >= 0; --i) {
                Object protocol = protocols.elementAt(i);
                if (protocol instanceof PortConfig) {
                    usedCodes[((PortConfig)protocol).getIndex()] = true;
                } else {
                    protocols.removeElementAt(i);
                }
            }
        }
        protocolList.setListData(protocols);
    }

    /**
     * Returns a shallow copy, so callers can add or remove elements without disturbing the
     * dialog's own vector, though the PortConfig objects themselves are shared.
     */
    public Vector getProtocols() {
        return (Vector)protocols.clone();
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String command = e.getActionCommand();

        if (source instanceof JButton) {
            if (source == newProtocolButton ) {
                newProtocol();
            } else if (source == addProtocolButton) {
                // The button label, set by addProtocol and refreshAddButton, decides whether this
                // click creates a new protocol or replaces the matching one.
                if (addProtocolButton.getText().equals(resources.label("add"))) {
                    addProtocol();
                } else {
                    updateProtocol();
                }
            } else if (source == editProtocolButton) {
                editProtocol();
            } else if (source == removeProtocolButton) {
                removeProtocol();
            } else if (source == newConditionButton) {
                resetConditionFields();
            } else if (source == addConditionButton) {
                if (addConditionButton.getText().equals(resources.label("add"))) {
                    addCondition();
                } else {
                    updateCondition();
                }
            } else if (source == editConditionButton) {
                editCondition();
            } else if (source == removeConditionButton) {
                removeCondition();
            } else if (command.equals("ok")) {
                acceptAndClose();
            } else if (command.equals("cancel")) {
                setVisible(false);
            }
        } else if (source == unconditionalButton) {
            updateButtonStates();
        }
    }

    /**
     * Sets the inherited valid flag only when there are no unsaved edits, or the user confirms
     * discarding them.
     */
    private void acceptAndClose() {
        if (confirmDiscard() == JOptionPane.YES_OPTION) {
            valid = true;
            setVisible(false);
         }
    }

    /**
     * Adding a protocol needs both a name and at least one condition; adding a condition needs
     * non-empty output text. Selecting unconditional greys out the status bits, because such an
     * entry ignores them.
     */
    private void updateButtonStates() {
        boolean addProtocolOk = (protocolNameField.getDocument().getLength() > 0);
        boolean conditionsEnabled = !unconditionalButton.isSelected();
        boolean addConditionOk = (conditionOutputField.getDocument().getLength() > 0);

        statusBitsPanel.setEnabled(conditionsEnabled);

        addProtocolButton.setEnabled(addProtocolOk && conditions.size() > 0);
        addConditionButton.setEnabled(addConditionOk);
    }

    /**
     * The prompt offers OK and Cancel. OK_OPTION and YES_OPTION share the value 0, so callers
     * comparing with YES_OPTION proceed on OK, while Cancel or closing the prompt stops them.
     */
    private int confirmDiscard() {
        int res = JOptionPane.YES_OPTION;
        if (modified) {
            res = JOptionPane.showConfirmDialog(this, 
                resources.message("protocolDataChanged"), 
                resources.title("warning"), 
                JOptionPane.OK_CANCEL_OPTION, 
                JOptionPane.WARNING_MESSAGE
            );
        }
        return res;
    }

    /**
     * Clears every field and the condition list for a fresh protocol. modified is reset last
     * because clearing the name field and moving the combo both fire listeners that set it.
     */
    private void newProtocol() {
        if (confirmDiscard() == JOptionPane.YES_OPTION) {
            resetConditionFields();
            protocolNameField.setText("");
            conditionOutputField.setText("");
            unconditionalButton.setSelected(false);
            conditions.removeAllElements();
            conditionList.setListData(conditions);
            portTypeCombo.setSelectedIndex(0);
            modified = false;
        }
    }

    /**
     * Takes the lowest free index slot; for example, with slots 0 and 1 used and 2 free, the new
     * protocol gets index 2. When all 255 slots are taken, nothing is added. Afterward the button
     * reads update, so the next click replaces this protocol.
     */
    private void addProtocol() {
        int index = 0;
        while (index < 255 && usedCodes[index]) {
            ++index;
        }
        if (index < 255) {
            usedCodes[index] = true;
            PortConfig config = buildProtocol();
            config.setIndex(index);
            protocols.addElement(config);
            protocolList.setListData(protocols);
            addProtocolButton.setText(resources.label("update"));
            modified = false;
        }
    }

    /**
     * Finds the stored protocol equal to the rebuilt one, according to PortConfig.equals, and
     * replaces it at the same list position. It carries over the stored index so the usedCodes
     * slot stays matched; with no match, nothing changes.
     */
    private void updateProtocol() {
        PortConfig config = buildProtocol();
        int index = protocols.indexOf(config);
        if (index != -1) {
            config.setIndex(((PortConfig)protocols.elementAt(index)).getIndex());
            protocols.removeElementAt(index);
            protocols.insertElementAt(config, index);
            protocolList.setListData(protocols);
            modified = false;
        }
    }

    /**
     * Requires a selected row, and a protocol with at least one entry, since it reads element 0.
     * It loads a clone of the entries so edits stay local, and resets modified last because
     * setting the name and the combo fire listeners that set it.
     */
    final void editProtocol() {
        if (confirmDiscard() == JOptionPane.YES_OPTION) {
             int index = protocolList.getSelectedIndex();
             PortConfig config = (PortConfig)protocols.elementAt(index);
             protocolNameField.setText(config.getName());
             conditions = (Vector)config.getEntries().clone();
             ConfigEntry firstEntry = (ConfigEntry)conditions.elementAt(0);

             conditionList.setListData(conditions);
             conditionList.setSelectedIndex(0);
             portTypeCombo.setSelectedIndex(config.getInterfaceType());

             resetConditionFields();
             modified = false;
        }
    }

    /**
     * getSelectedIndices is ascending, so removing from the highest index down keeps the remaining
     * indices valid; each removed protocol frees its code slot. The add button is relabelled
     * afterward, because a protocol with the typed name may now be gone.
     */
    final void removeProtocol() {
        int[] selectedIndices = protocolList.getSelectedIndices();
        for (int i = selectedIndices.length - 1; i >= 0; --i) {
            PortConfig config = (PortConfig)protocols.elementAt(selectedIndices[i]);
            usedCodes[config.getIndex()] = false;
            protocols.removeElementAt(selectedIndices[i]);
        }
        protocolList.setListData(protocols);

        refreshAddButton();
    }

    /**
     * A combo index outside portTypes, such as -1 with no selection, falls back to type 0. The
     * conditions vector is cloned so that later adds or removes in the editor don't change the
     * stored protocol's list.
     */
    private PortConfig buildProtocol() {
        PortConfig config = new PortConfig();
        config.setName(protocolNameField.getText());
        int typeIndex = portTypeCombo.getSelectedIndex();
        if (typeIndex >= 0 && typeIndex < portTypes.length) {
            config.setInterfaceType(portTypes[typeIndex].value);
        } else {
            config.setInterfaceType(0);
        }
        config.setEntries((Vector)conditions.clone());

        return config;
    }

    /**
     * Packs the selected bit of each group into the hash below bit 31. For example, choosing
     * jobComplete gives getValue 2 at shift 28, so the hash is ORed with 0x20000000. Unconditional
     * entries get Integer.MIN_VALUE, which sets only the top bit.
     */
    private ConfigEntry buildCondition() {
        ConfigEntry entry = new ConfigEntry();

        entry.key = conditionNameField.getText();
        entry.value = conditionOutputField.getText();

        if (!unconditionalButton.isSelected()) {
            int shift = 31;
            for (int i = 0; i < bitGroups.length; ++i) {
                shift -= bitGroups[i].getBitCount();
                entry.hash |= (bitGroups[i].getValue() << shift);
            }
        } else {
            entry.hash = Integer.MIN_VALUE;
        }

        return entry;
    }

    /**
     * applyValue with value 0 selects each group's hidden default button, leaving no visible bit
     * chosen; the add button returns to add mode.
     */
    private void resetConditionFields() {
        conditionNameField.setText("");
        conditionOutputField.setText("");
        unconditionalButton.setSelected(false);
        for (int i = 0; i < bitGroups.length; ++i) {
            bitGroups[i].applyValue(0, 0);
        }
        addConditionButton.setText(resources.label("add"));
        updateButtonStates();
    }

    /**
     * Rejects an entry equal, by ConfigEntry.equals, to one already in the list. An unconditional
     * entry and conditional entries can't be mixed: adding the other kind asks to clear the list
     * first, and cancelling leaves everything unchanged.
     */
    private void addCondition() {
        ConfigEntry entry = buildCondition();
        int index = conditions.indexOf(entry);

        if(index != -1) {
            ConfigEntry duplicate = (ConfigEntry)conditions.elementAt(index);
            JOptionPane.showMessageDialog(this, 
                resources.message("conditionAlreadyDefined") + duplicate.key + "]", 
                resources.title("error"), 
                JOptionPane.ERROR_MESSAGE
            );
            return;
        }

        if (unconditionalButton.isSelected() && conditions.size() > 0) {
            int res = JOptionPane.showConfirmDialog(this, 
                resources.message("conditionalDataFoundError"), 
                resources.title("warning"), 
                JOptionPane.OK_CANCEL_OPTION, 
                JOptionPane.WARNING_MESSAGE
            );
            if (res == JOptionPane.YES_OPTION) {
                conditions.removeAllElements();
            } else {
                return;
            }
        } else if (conditions.size() > 0 
            && (((ConfigEntry)conditions.elementAt(0)).hash 
                & 0x80000000) != 0
        ) {
            int res = JOptionPane.showConfirmDialog(this, 
                resources.message("unconditionalDataFoundError"), 
                resources.title("warning"), 
                JOptionPane.OK_CANCEL_OPTION, 
                JOptionPane.WARNING_MESSAGE
            );
            if (res == JOptionPane.YES_OPTION) {
                conditions.removeAllElements();
            } else {
                return;
            }
        }

        conditions.addElement(entry);
        conditionList.setListData(conditions);
        editingCondition = entry;
        modified = true;

        // Resetting the fields switches the button back to add, so although editingCondition now
        // points at the new entry, the next click adds rather than updates.
        resetConditionFields();
        updateButtonStates();
    }

    /**
     * Requires a selected row. A hash with bit 31 clear is decoded group by group from shift 31.
     * For example, 0x20000000 gives shift 28 and bits 2, so the second button in bitButtons
     * (jobComplete) is selected.
     */
    final void editCondition() {
        int index = conditionList.getSelectedIndex();
        editingCondition = (ConfigEntry)conditions.elementAt(index);

        conditionNameField.setText(editingCondition.key);
        conditionOutputField.setText(editingCondition.value);

        if ((editingCondition.hash & 0x80000000) != Integer.MIN_VALUE) {
            unconditionalButton.setSelected(false);
            int shift = 31;
            for (int i = 0; i < bitGroups.length; ++i) {
                shift = bitGroups[i].applyValue(editingCondition.hash, shift);
            }
        } else {
            unconditionalButton.setSelected(true);
        }

        updateButtonStates();
        addConditionButton.setText(resources.label("update"));
    }

    /**
     * The duplicate and mixing checks run only when the bit code changed, so renaming or changing
     * output alone never prompts. Turning an entry unconditional, once confirmed, leaves the
     * edited entry as the only one in the list.
     */
    private void updateCondition() {
        ConfigEntry entry = buildCondition();

        if (entry.hash != editingCondition.hash) {
            int index = conditions.indexOf(entry);
            if(index != -1) {
                ConfigEntry duplicate = (ConfigEntry)conditions.elementAt(index);
                JOptionPane.showMessageDialog(this, 
                    resources.message("conditionAlreadyDefined") + duplicate.key + "]", 
                    resources.title("error"), 
                    JOptionPane.ERROR_MESSAGE
                );
                return;
            }

            if (unconditionalButton.isSelected() && conditions.size() > 0) {
                int res = JOptionPane.showConfirmDialog(this, 
                    resources.message("conditionalDataFoundError"),
                    resources.title("warning"), 
                    JOptionPane.OK_CANCEL_OPTION, 
                    JOptionPane.WARNING_MESSAGE
                );
                if (res == JOptionPane.YES_OPTION) {
                    conditions.removeAllElements();
                    conditions.add(editingCondition);
                } else {
                    return;
                }
            }
        }
 
        // Copying into the existing object keeps its place in the list and any other references to
        // it up to date.
        editingCondition.key = entry.key;
        editingCondition.code = entry.code;
        editingCondition.value = entry.value;
        editingCondition.hash = entry.hash;

        conditionList.setListData(conditions);
        modified = true;
    }

    /**
     * Removes from the highest selected index down so the lower indices stay valid. If the entry
     * being edited is removed, the button returns to add so the next click can't update an entry
     * that is no longer listed.
     */
    final void removeCondition() {
        int[] selectedIndices = conditionList.getSelectedIndices();
        for (int i = selectedIndices.length - 1; i >= 0; --i) {
            if (editingCondition == conditions.elementAt(selectedIndices[i])) {
                addConditionButton.setText(resources.label("add"));
            }
            conditions.removeElementAt(selectedIndices[i]);
        }
        conditionList.setListData(conditions);
        updateButtonStates();
    }

    private ListSelectionListener selectionListener = 
        new ListSelectionListener() {

        public void valueChanged(ListSelectionEvent e) {
            // Ignores intermediate events during a drag-selection and then enables edit and remove
            // only while a row is selected.
            if (!e.getValueIsAdjusting()) {
                if (e.getSource() == protocolList) {
                    boolean enableButtons = (protocolList.getSelectedIndex() >= 0);
                    editProtocolButton.setEnabled(enableButtons);
                    removeProtocolButton.setEnabled(enableButtons);
                } else if (e.getSource() == conditionList) {
                    boolean enableButtons = (conditionList.getSelectedIndex() >= 0);
                    editConditionButton.setEnabled(enableButtons);
                    removeConditionButton.setEnabled(enableButtons);
                }
            }
        }
    };

    /**
     * Compares a name-only PortConfig against the list through indexOf. The resulting label is
     * what actionPerformed later uses to choose between add and update.
     */
    private void refreshAddButton() {
        PortConfig checkEntry = new PortConfig(protocolNameField.getText());

        addProtocolButton.setText((protocols.indexOf(checkEntry) == -1) 
            ? resources.label("add") : resources.label("update")
        );
    }

    private DocumentListener documentListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            if (e.getDocument() == protocolNameField.getDocument()) {
                refreshAddButton();
                modified = true;
            }
            updateButtonStates();
        }

        public void removeUpdate(DocumentEvent e) {
            if (e.getDocument() == protocolNameField.getDocument()) {
                refreshAddButton();
                modified = true;
            }
            updateButtonStates();
        }

        public void changedUpdate(DocumentEvent e) {
            System.out.println(e);
        }
    };

    /**
     * A double click on either list acts like its edit button, with the same preconditions.
     */
    MouseAdapter mouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() > 1) {
                Object evtSrc = e.getSource();
                if (evtSrc == protocolList) {
                    editProtocol();
                } else if (evtSrc == conditionList) {
                    editCondition();
                }
            }
        }
    };

    /**
     * Presents one group of mutually exclusive bit choices, plus a hidden default button that is
     * put in the ButtonGroup but not added to the panel and stands for no bit chosen. bitButtons
     * holds the buttons in reverse label order, so element i carries value 1 << i.
     */
    static class StatusBitsPanel extends JComponent {
        JRadioButton defaultButton;
        private int bitCount;
        private int mask;
        Vector bitButtons;
        ButtonGroup buttonGroup;
        private final StatusResponseDialog owner;

        public StatusBitsPanel(final StatusResponseDialog owner, String[] bitLabels) {
            JRadioButton defaultButton = new JRadioButton("", true);
            this.defaultButton = defaultButton; 
            this.bitCount = 1;
            this.mask = 1;
            this.bitButtons = new Vector();

            // Clicking the already-selected button selects the hidden default instead, so a chosen
            // bit can be switched off again.
            buttonGroup = new ButtonGroup() {
                public void setSelected(ButtonModel m, boolean b) {
                    if (getSelection() ==  m) {
                        if (!defaultButton.isSelected()) {
                            defaultButton.setSelected(true);
                        }
                    } else {
                        super.setSelected(m, b);
                    }
                }
            };

            this.owner = owner;

            setLayout(new GridLayout(0, 1));
            for (int i = 0; i < bitLabels.length; ++i) {
                JRadioButton bitButton = new JRadioButton(bitLabels[i], false);
                bitButtons.insertElementAt(bitButton, 0);
                // Builds mask as all ones over the label count; three labels give 0b111.
                mask |= (1 << i);
                add(bitButton);
                buttonGroup.add(bitButton);
            }
            bitCount = bitLabels.length;
            buttonGroup.add(defaultButton);
        }

        public int getBitCount() {
            return bitCount;
        }

        /**
         * Selects the default first, then moves shift down by bitCount and selects the button for
         * the lowest set bit in that field. If the field is 0, only the default stays selected. It
         * returns the new shift so the next group decodes the bits just below.
         */
        public int applyValue(int value, int shift) {
            defaultButton.setSelected(true);

            shift -= bitCount;

            int bits = (value >> (shift)) & mask;

            int i = 0;
            while (i < bitCount && ((bits & (1 << i)) == 0)) {
                ++i;
            }

            if (i < bitCount) {
                ((JRadioButton)bitButtons.elementAt(i)).setSelected(true);
            }
            return shift;
        }

        /**
         * Returns 1 << i for the first selected button, which is a single bit because the group
         * allows one choice, or 0 when only the hidden default is selected.
         */
        public int getValue() {
            int value = 0;
            for (int i = 0; i < bitCount; ++i) {
                if (((JRadioButton)bitButtons.elementAt(i)).isSelected()) {
                    value |= (1 << i);
                    break;
                }
            }
            return value;
        }
    }

    /**
     * Overrides setEnabled to walk every nested JComponent and enable or disable it, rather than
     * changing only the panel's own flag; children that aren't JComponents are skipped.
     */
    static class EnableablePanel extends JPanel {
        private final StatusResponseDialog owner;

        EnableablePanel(final StatusResponseDialog owner) {
            super();
            this.owner = owner;
        }

        public void setEnabled(boolean enabled) {
            setChildrenEnabled(this, enabled);
        }

        private void setChildrenEnabled(Container container, boolean enabled) {
            Component[] children = container.getComponents();
            for(int i = 0; i < children.length; i++) {
                if(children[i] instanceof JComponent) {
                    JComponent jc = (JComponent)children[i];
                    jc.setEnabled(enabled);
                    setChildrenEnabled(jc,enabled);
                }
            }
        }
    }
}
