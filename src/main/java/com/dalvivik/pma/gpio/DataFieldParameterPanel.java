package com.dalvivik.pma.gpio;

import com.dalvivik.pma.util.ListItemCellRenderer;
import com.dalvivik.pma.util.PtxComboBox;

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

/**
 * Specializd ParameterPanel subtype used to edit an instance of the
 * DataFieldAction class.
 */
class DataFieldParameterPanel extends ParameterPanel {
    private PtxComboBox jcbDestinationField = new PtxComboBox();
    private PtxComboBox jcbOperators = new PtxComboBox(
	    DataFieldAction.NUMBER_OPERATORS);
    private PtxComboBox jcbDataType = new PtxComboBox(
	    DataFieldConstants.DATA_TYPES);
    private PtxComboBox jcbSourceField = new PtxComboBox();
    private PtxComboBox jcbStoreValues = new PtxComboBox();
    private GpioSpinBox sbStoreInteger;
    private JTextField jtfStoreString;
    private JComponent storeComponent;
    private JCheckBox jcbEvaluate = new JCheckBox("Evaluate", false);

    private DataField[] destinationFields = null;
    private DataField[] sourceFields = null;

    private int oldType = -1;

    /**
     * Initializes the Panel for editing the specified action
     * 
     * @param action
     *            the action object to be edited by the panel
     * @see ParameterPanel#init(GpioAction)
     */
    @Override
    public boolean init(GpioAction action) {
	init("dataFieldSettings");

	// Obtain the fields that may be altered
        destinationFields = DataFieldFactory.getDataFields();
	jcbDestinationField.setItems(destinationFields);
	jcbDestinationField.setRenderer(new ListItemCellRenderer());

	// Get all fields as candidate sources
        sourceFields = DataFieldFactory.getDataFields(-1);

	add(
		new JLabel("Destination"),
		new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 0, 5), 0, 0));
	add(jcbDestinationField, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 0, 5), 0, 0));
	add(jcbEvaluate, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(0, 0, 5, 5), 0, 0));
	add(
		new JLabel("Operator"),
		new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 0, 5), 0, 0));
	add(jcbOperators, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 5, 5), 0, 0));

	add(
		new JLabel("Source"),
		new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 0, 5), 0, 0));
	jcbSourceField.setRenderer(new ListItemCellRenderer());
	add(jcbSourceField, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 5, 5), 0, 0));
	// Source combo and the three store editors share grid cell (0,4); handleDestinationChanged and
	// handleDataTypeChanged keep only one of them visible.
	add(jcbStoreValues, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 5, 5), 0, 0));
	sbStoreInteger = new GpioSpinBox();
	add(sbStoreInteger, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.BOTH,
		new Insets(5, 5, 5, 5), 0, 0));
	jtfStoreString = new JTextField("");
	add(jtfStoreString, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.BOTH,
		new Insets(5, 5, 5, 5), 0, 0));
	add(
		new JLabel("Type"),
		new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 0, 5), 0, 0));
	add(jcbDataType, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 5, 5), 0, 0));

	// Set initial values to the values of the DataFieldAction object
	DataFieldAction dfa = (DataFieldAction) action;

	// Search for DataField destination entry in Combo Box model
	DataField dataField = dfa.getDestination();
	// With no destination, index 0 is selected; this needs at least one DataField to exist or the
	// call fails on an empty model.
	if ( dataField != null ) {
	    DefaultComboBoxModel model = (DefaultComboBoxModel) jcbDestinationField.getModel();
	    int id = dataField.getId();
	    for (int i = 0; i < model.getSize(); i++) {
		DataField field = (DataField) model.getElementAt(i);
		if ( id == field.getId() ) {
		    jcbDestinationField.setSelectedIndex(i);
		    break;
		}
	    }
	} else {
	    jcbDestinationField.setSelectedIndex(0);
	}
	// Set internal properties
	jcbEvaluate.setSelected(dfa.isEvaluate());
	// Must run before the data type and store value are set, because it picks storeComponent and
	// refills the source, operator and data-type combos.
	handleDestinationChanged();

	// Set Data type; without compatible source fields only the value entry is left.
	if ( dfa.getDataType() < jcbDataType.getItemCount() ) {
	    jcbDataType.setSelectedIndex(dfa.getDataType());
	}

	// Set Operators. Note they are preconfigured in the combobox.
	int op = dfa.getOperator();
	// Out-of-range operator indices are ignored and the combo keeps its current selection.
	if ( op < jcbOperators.getItemCount() ) {
	    jcbOperators.setSelectedIndex(op);
	    handleOperatorChanged();
	}

	handleDataTypeChanged();
	// Check how storeObject should be configured
	Object storeObject = dfa.getStoreObject();
	if ( storeObject instanceof String ) {
	    jtfStoreString.setText((String) storeObject);
	} else if ( storeObject instanceof Number ) {
	    Number number = (Number) storeObject;
	    // Data type 1 means the stored number is the id of a source field, not a literal value.
	    if ( dfa.getDataType() == 1 ) {
		DataField compareField = DataFieldFactory.getDataField(number.intValue());
		jcbSourceField.setSelectedItem(compareField);
	    } else {
		// Id 4098 is the PaaControlField in readWriteFields; its stored value is an index into the
		// reply-state combo.
		if ( (dataField != null && dataField.getId() == 4098) || storeComponent == jcbStoreValues ) {
		    jcbStoreValues.setSelectedIndex(number.intValue());
		} else {
		    sbStoreInteger.setValue(number.longValue());
		}
	    }
	}

	// Initialize listener for GUI updating
	ItemListener itemListener = new ItemListener() {
	    Object prevObj = null;

	    @Override
	    public void itemStateChanged(ItemEvent e) {
		Object src = e.getSource();
		int state = e.getStateChange();
		if ( state == ItemEvent.SELECTED ) {
		    if ( src == DataFieldParameterPanel.this.jcbDestinationField ) {
			handleDestinationChanged();
		    } else if ( src == DataFieldParameterPanel.this.jcbDataType ) {
			handleDataTypeChanged();
		    } else if ( src == DataFieldParameterPanel.this.jcbOperators ) {
			handleOperatorChanged();
		    }
		} else if ( state == ItemEvent.DESELECTED ) {
		    prevObj = e.getItem();
		}
	    }
	};
	jcbEvaluate.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		upateEvaluate();
	    }
	});
	jcbDestinationField.addItemListener(itemListener);
	jcbDataType.addItemListener(itemListener);
	jcbOperators.addItemListener(itemListener);

	return true;
    }

    private void handleDestinationChanged() {
	DataField field = (DataField) jcbDestinationField.getSelectedItem();

	int fieldType = field.getType();
	// Read-only destinations force Evaluate on and lock it, so only the evaluate path in getAction
	// is reachable for them.
	if ( field.isReadOnly() ) {
	    // Configure GUI for Read-Only (INPUT) fields
	    jcbEvaluate.setSelected(true);
	    jcbEvaluate.setEnabled(false);
	    storeComponent = sbStoreInteger;
	} else {
	    // only configure the GUI if the field hasn't been previously
	    // initialized. This avoids unneccesary updates when the
	    // datatypes are identical
	    if ( fieldType != oldType ) {
		jcbEvaluate.setEnabled(true);
		int fieldId = field.getId();
		// Configure Source field
		DefaultComboBoxModel sourceFieldmodel = (DefaultComboBoxModel) jcbSourceField.getModel();
		sourceFieldmodel.removeAllElements();
		// Add DataFields with same type (and excluding destination
		// field)
		for (int i = 0; i < sourceFields.length; i++) {
		    if ( (fieldType == sourceFields[i].getType())
			    && (fieldId != sourceFields[i].getId()) ) {
			sourceFieldmodel.addElement(sourceFields[i]);
		    }
		}
		// If no compatible fields are found, then only the value
		// option is available as a source
		jcbDataType.setItems(DataFieldConstants.DATA_TYPES, 0, sourceFieldmodel.getSize() == 0 ? 1 : DataFieldConstants.DATA_TYPES.length);
		// Configure GUI based upon selected field to be updated
		if ( field instanceof BooleanField ) {
		    storeComponent = jcbStoreValues;
		    jcbStoreValues.setItems(((BooleanField) field).getValues());
		    // Boolean and PAA control destinations get only the first operator.
		    jcbOperators.setItems(DataFieldAction.NUMBER_OPERATORS, 0,
			                                        1);
		    jcbOperators.setSelectedIndex(0);
		} else if (field instanceof PaaControlField) {
		    storeComponent = jcbStoreValues;
		    jcbStoreValues.setItems(PaaControlField.getReplyStates());
		    jcbOperators.setItems(DataFieldAction.NUMBER_OPERATORS, 0,
                                                                        1);
		    jcbOperators.setSelectedIndex(0);
                    // PAA control stores a literal reply state, so the data type is forced back to
                    // value.
                    jcbDataType.setSelectedIndex(0);;
		} else if ( field instanceof IntegerField ) {
		    storeComponent = sbStoreInteger;
		    sbStoreInteger.setLongMaximum(((IntegerField) field).getMaxValue());
		    sbStoreInteger.setLongMinimum(((IntegerField) field).getMinValue());
		    jcbOperators.setItems(DataFieldAction.NUMBER_OPERATORS);
		} else {
		    storeComponent = jtfStoreString;
		    jcbOperators.setItems(DataFieldAction.STRING_OPERATORS);
		}
		jcbStoreValues.setVisible(false);
		sbStoreInteger.setVisible(false);
		jtfStoreString.setVisible(false);
		// Visibility set here can be overridden by handleDataTypeChanged when a source field is
		// selected.
		storeComponent.setVisible(true);
	    }
	}
	upateEvaluate();
    }

    private void upateEvaluate() {
	if ( jcbEvaluate.isSelected() ) {
	    // When a ReadOnly Ouput is selected Evaluate must always be
	    // enabled. This is done in order to avoid storeInteger is used
	    // as a dummy store
	    jcbOperators.setEnabled(false);
	    jcbDataType.setEnabled(false);
	    jcbSourceField.setEnabled(false);
	    // storeComponent must be assigned before this runs; handleDestinationChanged sets it
	    // first.
	    storeComponent.setEnabled(false);
	} else {
	    jcbOperators.setEnabled(true);
	    jcbDataType.setEnabled(true);
	    jcbSourceField.setEnabled(true);
	    storeComponent.setEnabled(true);
	}
    }

    private void handleOperatorChanged() {
	DataField field = (DataField) jcbDestinationField.getSelectedItem();
	if ( !field.isReadOnly() && !jcbEvaluate.isSelected() ) {
	    // RESET operator disables value configuration
	    String operator = jcbOperators.getSelectedItem().toString();
	    // Compared against the displayed text, so the operator label must read exactly "Reset".
	    boolean enable = !operator.equals("Reset");
	    jcbDataType.setEnabled(enable);
	    storeComponent.setEnabled(enable);
	}
    }

    private void handleDataTypeChanged() {
	if ( jcbDataType.getSelectedIndex() == 0 ) {
	    jcbSourceField.setVisible(false);
	    storeComponent.setVisible(true);
	} else {
	    jcbSourceField.setVisible(true);
	    storeComponent.setVisible(false);
	}
    }

    /**
     * @return an instance of the DataFieldActio countain settings from the
     *         dialog
     * @see com.dalvivik.pma.gpio.ParameterPanel#getAction()
     */
    @Override
    public GpioAction getAction() {
	DataFieldAction action = new DataFieldAction();
	// Set Target field
	DataField dest = (DataField) jcbDestinationField.getSelectedItem();
	action.setDestinationId(dest.getId());
	// Action level is raised to the highest level of the destination and, below, of the source
	// field.
	action.setLevel(Math.max(action.getLevel(), dest.getLevel()));
	// Evaluate saves data type 0, operator 1 and an empty or zero value depending on whether the
	// destination is a string (type 6).
	if ( jcbEvaluate.isSelected() ) {
	    action.setDataType(0);
	    if ( dest.getType() == 6 ) {
		action.setOperator(1);
		action.setStoreObject("");
	    } else {
		action.setOperator(1);
		action.setStoreObject(new Long(0));
	    }
	} else {
	    // Set Operator
	    action.setOperator(jcbOperators.getSelectedIndex());
	    // Set Type
	    int dataType = jcbDataType.getSelectedIndex();
	    action.setDataType(jcbDataType.getSelectedIndex());
	    if ( dataType == 1 ) {
		// Store id of the source field
		GpioBaseEntity bEntity = (GpioBaseEntity) jcbSourceField.getSelectedItem();
		// Source id is stored as a Long; init reads it back with intValue and resolves it via
		// getDataField.
		action.setStoreObject(new Long(bEntity.getId()));
		action.setLevel(Math.max(action.getLevel(), bEntity.getLevel()));
	    } else {
		switch ( dest.getType() ) {
		case 6:
		    action.setStoreObject(jtfStoreString.getText());
		    break;
		default:
		    // For id 4098 and Boolean fields the combo index is saved, matching how init restores it.
		    if ( dest.getId() == 4098 || storeComponent == jcbStoreValues ) {
			action.setStoreObject(new Long(jcbStoreValues.getSelectedIndex()));
		    } else {
			action.setStoreObject(new Long(sbStoreInteger.getLongValue()));
		    }// endif
		}// endswitch
	    }// endif
	}// endif
	return action;
    }
}
