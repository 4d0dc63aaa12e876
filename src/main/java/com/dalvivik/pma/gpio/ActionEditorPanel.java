/*
 * Edits a data-field operation action in a Swing form: a destination field, an operator, a value
 * type, and either a constant or a source field. init lays out the controls, loads an existing
 * DataFieldOperationEntity into them and only then attaches listeners. getAction reads the
 * controls back into a new entity. The update helpers share activeComponent, the constant-value
 * editor (choice list, spin box or text field) that updateDestination picks for the destination;
 * updateEnabled, updateOperatorState and updateSourceVisibility rely on it having been set first.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.dalvivik.pma.util.ListItemCellRenderer;
import com.dalvivik.pma.util.ObjectComboBox;

/**
* Action editor.
*/
class ActionEditorPanel extends ParameterPanel {

    private ObjectComboBox destinationBox = new ObjectComboBox();
    private ObjectComboBox operatorBox = new ObjectComboBox(DataFieldOperationEntity.OP_NAMES);
    private ObjectComboBox typeBox = new ObjectComboBox(FieldTypes.FIELD_KINDS);
    private ObjectComboBox sourceBox = new ObjectComboBox();
    private ObjectComboBox valueBox = new ObjectComboBox();
    private GpioSpinBox longEditor;
    private JTextField textField;
    /**
     * Constant-value editor chosen by updateDestination. It is one of valueBox, longEditor or
     * textField, and the enable and visibility helpers act on whichever it is.
     */
    private JComponent activeComponent;
    private JCheckBox evaluateBox = new JCheckBox("Evaluate", false);

    /**
     * Both arrays come from the same factory call. sourceItems is filtered into sourceBox each
     * time the destination's editors are rebuilt.
     */
    private DataField[] destinations = null;
    private DataField[] sourceItems = null;
    /**
     * Compared with the destination's type in updateDestination; the source list and editors are
     * rebuilt only when the two differ.
     */
    private int lastKind = -1;

    /**
     * Builds this editor and loads the settings of a given action.
     * @param action action whose settings are shown.
     * @return true if the loading was successful; false otherwise.
     */
    @Override
    public boolean init(GpioAction action) {
        init("dataFieldSettings");

        //initialize the destination and source field lists
        destinations = DataFieldFactory.getDataFields(-1);
        destinationBox.setItems(destinations);
        destinationBox.setRenderer(new ListItemCellRenderer());
        sourceItems = DataFieldFactory.getDataFields(-1);

        add(new JLabel("Destination"), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        add(destinationBox, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0, 0));
        add(evaluateBox, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

        add(new JLabel("Operator"), new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        add(operatorBox, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        add(new JLabel("Source"), new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        sourceBox.setRenderer(new ListItemCellRenderer());
        // sourceBox, valueBox, longEditor and textField all take grid cell (0,4). The visibility
        // helpers show one of them at a time, so the source and the constant value appear in the
        // same slot.
        add(sourceBox, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(valueBox, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        longEditor = new GpioSpinBox();
        add(longEditor, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        textField = new JTextField("");
        add(textField, new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        add(new JLabel("Type"), new GridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        add(typeBox, new GridBagConstraints(1, 4, 1, 1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        DataFieldOperationEntity setting = (DataFieldOperationEntity)action;

        // set the destination before the value
        DataField destination = setting.getField();
        // Matches by id, so the list entry need not be the same object as the action's field. If
        // no id matches, the box keeps its default selection.
        if (destination != null) {
            DefaultComboBoxModel model = (DefaultComboBoxModel)destinationBox.getModel();
            int key = destination.getId();
            for (int i=0; i<model.getSize(); i++) {
                if (key == ((DataField)model.getElementAt(i)).getId()) {
                    destinationBox.setSelectedIndex(i);
                    break;
                }
            }
        } else {
            // With no stored field, the first list entry becomes the destination, so the value
            // loading below has a field to test.
            destinationBox.setSelectedIndex(0);
            destination = (DataField)destinationBox.getSelectedItem();
        }

        // check if the evaluate function is enabled
        evaluateBox.setSelected(setting.isEvaluateOnly());
         // update and validate the state
        updateDestination();

        // The listeners are attached only at the end of init, so selections made here fire no
        // events; that is why the update helpers are called explicitly in this order.
        typeBox.setSelectedIndex(setting.getValueType());
        int op = setting.getOperation();
        // An operation index past the operator list is ignored and the current operator kept.
        // updateDestination may have cut that list to one entry for choice fields.
        if (op < operatorBox.getItemCount()) {
            operatorBox.setSelectedIndex(op);
            updateOperatorState();
        }
        updateSourceVisibility();
        Object value = setting.getValue();

        if (value instanceof String) {
            textField.setText((String)value);
        } else if (value instanceof Number) {
            Number num = (Number)value;
            // Value type 1 means the stored number is a source field id, as written by getAction;
            // it is turned back into a field so that field can be selected.
            if (setting.getValueType() == 1) {
                    DataField vField = DataFieldFactory.getDataField(((Number)value).intValue());
                    sourceBox.setSelectedItem(vField);
            } else {
                // For field id 4098 the number is an index into the labels in valueBox; any other
                // number goes to the spin box.
                if (destination.getId() == 4098) {
                    valueBox.setSelectedIndex(num.intValue());
                } else {
                    longEditor.setValue(num.longValue());
                }
            }
        }

        // One listener serves all three combo boxes and dispatches by source. It acts only on
        // SELECTED events; a DESELECTED item is merely stored.
        ItemListener listener = new ItemListener() {
            Object deselectedItem = null; //unused currently
            public void itemStateChanged(ItemEvent event) {
                Object source = event.getSource();
                int state = event.getStateChange();

                if (state == ItemEvent.SELECTED) {
                    if (source == destinationBox) {
                        updateDestination();
                    } else if (source == typeBox) {
                        updateSourceVisibility();
                    } else if (source == operatorBox) {
                        updateOperatorState();
                    }
                } else if (state == ItemEvent.DESELECTED) {
                    deselectedItem = event.getItem();
                }
            }
        };

        // Toggling evaluate only changes which controls are enabled; it does not rebuild the
        // lists.
        evaluateBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateEnabled();
                }
            });
        destinationBox.addItemListener(listener);
        typeBox.addItemListener(listener);
        operatorBox.addItemListener(listener);
        
        return true;
    }

    /**
     * Refreshes the evaluate box, source list, type range, operator list and active value editor
     * for the selected destination, then reapplies enabling.
     */
    private void updateDestination() {

        DataField destination = (DataField)destinationBox.getSelectedItem();
        int kind = destination.getType();

        // A read-only destination can only be evaluated. Evaluate is forced on and locked, so
        // updateEnabled then disables the operator, type and value controls.
        if (destination.isReadOnly()) {
            evaluateBox.setSelected(true);
            evaluateBox.setEnabled(false);
            activeComponent = longEditor;
        } else if (kind != lastKind) {

            // valid options for a writable variable
            evaluateBox.setEnabled(true);

            int key = destination.getId();
            DefaultComboBoxModel model = (DefaultComboBoxModel)sourceBox.getModel();
            model.removeAllElements();
            // Candidate sources share the destination's type and exclude the destination itself.
            // For example, a destination of type 3 with id 5 is offered every other field of type
            // 3.
            for (int i=0; i<sourceItems.length; i++) {
                if (kind == sourceItems[i].getType() &&
                    key != sourceItems[i].getId())
                {
                    model.addElement(sourceItems[i]);
                }
            }

            // If no source qualifies, the type box is cut to its first entry, leaving only a
            // constant value.
            typeBox.setItemsRange(FieldTypes.FIELD_KINDS, 0, (model.getSize() > 0) ?
                FieldTypes.FIELD_KINDS.length : 1);

            if (destination instanceof ChoiceOption) {
                activeComponent = valueBox;
                valueBox.setItems(((ChoiceOption)destination).getLabels());
                // Choice destinations allow only the first operator, and their values are picked
                // from the option's labels.
                operatorBox.setItemsRange(DataFieldOperationEntity.OP_NAMES, 0, 1);
                operatorBox.setSelectedIndex(0);
            } else if (destination instanceof PaaStateCodes) {
                activeComponent = valueBox;
                valueBox.setItems(PaaStateCodes.getStateLabels());
                operatorBox.setItemsRange(DataFieldOperationEntity.OP_NAMES, 0, 1);
                operatorBox.setSelectedIndex(0);
                // State codes also force the first value type, so their value is always a constant
                // from the state labels.
                typeBox.setSelectedIndex(0);
            } else if (destination instanceof IntegerField) {
                activeComponent = longEditor;
                // The spin box range follows the field's own limits.
                longEditor.setLongMaximum(((IntegerField)destination).getMaxValue());
                longEditor.setLongMinimum(((IntegerField)destination).getMinValue());
                operatorBox.setItems(DataFieldOperationEntity.OP_NAMES);
            } else {
                activeComponent = textField;
                operatorBox.setItems(DataFieldOperationEntity.MODE_NAMES);
            }

            // All three editors are hidden before the chosen one is shown, so only one is visible
            // in the shared cell.
            valueBox.setVisible(false);
            longEditor.setVisible(false);
            textField.setVisible(false);
            activeComponent.setVisible(true);
        }
        updateEnabled();
    }

    /**
     * In evaluate mode, disables the operator, type, source and active editor; otherwise enables
     * all four.
     */
    private void updateEnabled() {
        if (evaluateBox.isSelected()) {
            operatorBox.setEnabled(false);
            typeBox.setEnabled(false);
            sourceBox.setEnabled(false);
            activeComponent.setEnabled(false);
        } else {
            operatorBox.setEnabled(true);
            typeBox.setEnabled(true);
            sourceBox.setEnabled(true);
            activeComponent.setEnabled(true);
        }
    }

    /**
     * Disables the type and value editors when the selected operator's label is Reset, and enables
     * them otherwise. Read-only or evaluate mode returns early, leaving updateEnabled's state as
     * it is.
     */
    private void updateOperatorState()  {
        DataField destination = (DataField)destinationBox.getSelectedItem();
        if (destination.isReadOnly() || evaluateBox.isSelected() ) {
            return;
        }
        boolean enabled = !operatorBox.getSelectedItem().toString().equals("Reset");
        typeBox.setEnabled(enabled);
        activeComponent.setEnabled(enabled);
    }

    /**
     * Type index 0 shows the constant editor; any other index shows the source list in the same
     * grid cell.
     */
    private void updateSourceVisibility() {
        if (typeBox.getSelectedIndex() == 0) {
            sourceBox.setVisible(false);
            activeComponent.setVisible(true);
        } else {
            sourceBox.setVisible(true);
            activeComponent.setVisible(false);
        }
    }

    /**
    * Creates an setting condition for this editor.
    * @return an setting condition for this editor.
    */
    @Override
    public GpioAction getAction() {
        // Builds a new entity from the controls rather than editing the one passed to init.
        DataFieldOperationEntity setting = new DataFieldOperationEntity();
        DataField destination = (DataField)destinationBox.getSelectedItem();
        setting.setFieldId(destination.getId());
        // The level becomes at least the destination's level, and in the source branch below at
        // least the source's level too.
        setting.setLevel(Math.max(setting.getLevel(), destination.getLevel()));
        // Evaluate mode stores a constant with operation 1 and an empty string or zero, by field
        // type, ignoring the operator, type and value controls.
        if (evaluateBox.isSelected()) {
            setting.setValueType(0);
            if (destination.getType() == 6) {
                setting.setOperation(1);
                setting.setValue("");
            } else {
                setting.setOperation(1);
                setting.setValue( new Long(0) );
            }
        } else {
            setting.setOperation(operatorBox.getSelectedIndex());
            int type = typeBox.getSelectedIndex();
            setting.setValueType(typeBox.getSelectedIndex());
            // Type 1 stores the source field's id as a Long, which init resolves back to a field
            // through DataFieldFactory.
            if (type == 1) {
                DataField v = (DataField)sourceBox.getSelectedItem();
                setting.setValue(new Long(v.getId()));
                setting.setLevel(Math.max(setting.getLevel(), v.getLevel()));
            } else {
                switch (destination.getType()) {
                    case 6: // string type
                        setting.setValue( textField.getText());
                        break;
                    default:
                        // Field 4098 stores the valueBox index, matching how init restores it.
                        if (destination.getId() == 4098) {
                            setting.setValue(new Long(valueBox.getSelectedIndex()));
                        } else {
                            setting.setValue(new Long((long)longEditor.getValue()));
                        }
                        break;
                }

            }
        }
        return setting;
    }
}
