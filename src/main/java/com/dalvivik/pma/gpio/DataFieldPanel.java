/*
 * Edits a data field action: acceptsAction builds the widgets, loads a DataFieldEntity into them
 * and wires listeners, and getAction reads them back into a new entity. The chosen destination
 * decides the operator list, which fields may serve as a source, and which of three value widgets
 * sharing one grid cell is shown. Destination id 4098 is limited to a NACK/ACK choice, and the
 * Evaluate box disables the other inputs. refreshOperators and refreshSources rebuild their combo
 * models, so saved selections are applied after them.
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.dalvivik.pma.util.ControlCharCellRenderer;

/**
 * Proporties panel for data field maps 
 */
class DataFieldPanel extends EntityPanel {
	private JComboBox destinationBox;
	private JComboBox operatorBox;
	private JComboBox typeBox;
	private JComboBox sourceBox;
	private NumberSpinner valueField;
	private JTextField valueText;
	private DataField[] destinationFields = null;
	private DataField[] allFields = null;
	private JCheckBox evaluateCheck = new JCheckBox("Evaluate", false);

	public boolean acceptsAction(GpioAction action) {
		// Every call adds a fresh set of widgets and listeners; the action must be a
		// DataFieldEntity or the cast below fails.
		initBorder("dataFieldSettings");

		destinationFields = DataFieldFactory.getDataFields(5);
		destinationBox = new JComboBox(destinationFields);
		destinationBox.setRenderer(new ControlCharCellRenderer());
		allFields = DataFieldFactory.getDataFields(-1);

		// destination and operator
		add(new JLabel("Destination"), 
				new GridBagConstraints(0,0,1,1,1,1, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, 
						new Insets(5,5,0,5), 0, 0));
		add(destinationBox, 
				new GridBagConstraints(0,1,1,1,1,1, GridBagConstraints.EAST, 
						GridBagConstraints.HORIZONTAL, 
						new Insets(5,5,0,5), 0, 0));
		add(evaluateCheck, 
				new GridBagConstraints(0,2,1,1,1,1, GridBagConstraints.EAST, 
						GridBagConstraints.HORIZONTAL, 
						new Insets(0,0,5,5), 0, 0));				
		operatorBox = new JComboBox();
		add(new JLabel("Operator"), 
				new GridBagConstraints(1,0,1,1,1,1, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, 
						new Insets(5,5,0,5), 0, 0));
		add(operatorBox, 
				new GridBagConstraints(1,1,1,1,1,1, GridBagConstraints.EAST, 
						GridBagConstraints.HORIZONTAL, 
						new Insets(5,5,5,5), 0, 0));			
		add(new JLabel("Source"), 
				new GridBagConstraints(0,3,1,1,1,1, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, 
						new Insets(5,5,0,5), 0, 0));

		// row 4 (input fields and numeric type box)
		sourceBox = new JComboBox();        
		sourceBox.setRenderer(new ControlCharCellRenderer());
		// sourceBox, valueField and valueText share cell (0,4); updateValueFields and
		// refreshOperators keep just one of them visible.
		add(sourceBox, 
				new GridBagConstraints(0,4,1,1,1,1, GridBagConstraints.EAST, 
						GridBagConstraints.HORIZONTAL, 
						new Insets(5,5,5,5), 0, 0));

		valueField = new NumberSpinner();
		add(valueField, 
				new GridBagConstraints(0,4,1,1,1,1, GridBagConstraints.EAST, 
						GridBagConstraints.BOTH, 
						new Insets(5,5,5,5), 0, 0));

		valueText = new JTextField("");
		add(valueText, 
				new GridBagConstraints(0,4,1,1,1,1, GridBagConstraints.EAST, 
						GridBagConstraints.BOTH, 
						new Insets(5,5,5,5), 0, 0));		

		add(new JLabel("Type"), 
				new GridBagConstraints(1,3,1,1,1,1, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, 
						new Insets(5,5,0,5), 0, 0));
		typeBox = new JComboBox(GpioField.KIND_NAMES);
		add(typeBox, 
				new GridBagConstraints(1,4,1,1,1,1, GridBagConstraints.EAST, 
						GridBagConstraints.HORIZONTAL, 
						new Insets(5,5,5,5), 0, 0));        

		DataFieldEntity entity = (DataFieldEntity)action;
		DataField field = entity.getDataField();
		// Type index 0 means a typed value and index 1 another field as source; refreshSources may
		// later remove index 1.
		typeBox.setSelectedIndex(entity.getSourceType());

		// initialize state
		if (field != null) {
			DefaultComboBoxModel model = (DefaultComboBoxModel)destinationBox.getModel();
			int id = field.getId();
			// Destinations are matched by id rather than by object; with no match the first item,
			// selected when the box was built, stays chosen.
			for (int i=0;i<model.getSize();i++) {
				if (id == ((DataField)model.getElementAt(i)).getId()) {
					destinationBox.setSelectedIndex(i);
					break;
				}
			}
		} else {
			destinationBox.setSelectedIndex(0);
		}
		
		// add change listeners
		evaluateCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateForEvaluate(evaluateCheck.isSelected());
			}
		});
		
		refreshOperators();
		refreshSources();        
		operatorBox.setSelectedIndex(entity.getOperation());
		setOperatorEnabled(operatorBox.getSelectedItem().toString());
		// getAction saves evaluate mode as operation 1 with an empty value, and the check box is
		// restored from that here.
		evaluateCheck.setSelected(entity.isEmptyValue());
		updateForEvaluate(evaluateCheck.isSelected());
		// The rebuild above resets the operator list, so the saved operator is applied again
		// where it can be chosen.
		if (operatorBox.isEnabled()) {
			operatorBox.setSelectedIndex(entity.getOperation());
			setOperatorEnabled(operatorBox.getSelectedItem().toString());
		}

		// update combo box values
		Object value = entity.getValue();
		if (value instanceof String) {
			valueText.setText((String)value);
		} else if (value instanceof Number) {
			Number number = (Number)value;        
			// Source type 1 stores a field id looked up through the factory; for destination 4098
			// the number is the NACK/ACK index; otherwise it is the spinner's constant.
			if (entity.getSourceType() == 1) {
				DataField fieldItem = DataFieldFactory.getDataField(number.intValue());
				sourceBox.setSelectedItem(fieldItem);       
			} else if (field != null && field.getId() == 4098) {
				sourceBox.setSelectedIndex(number.intValue());
			} else {
				valueField.applyValue(number.longValue());          
			}
		}

		// add change listener for destination and operation type selections
		ItemListener itemListener = new ItemListener() {
			Object lastItem = null;
			public void itemStateChanged(ItemEvent e) {
				Object source = e.getSource();
				int stateChange = e.getStateChange();
				if(stateChange == ItemEvent.SELECTED){
					if(source == (Object) destinationBox) {
						refreshOperators();              
						refreshSources();
					} else if(source == (Object) typeBox) {
						updateValueFields();
					} else if(source == (Object) operatorBox) {
						setOperatorEnabled(e.getItem().toString());
					}
				} else if (stateChange == ItemEvent.DESELECTED) {
					lastItem = e.getItem();
				}
			}
		};
       
		// Registered only after the initial state is set, so the setup selections above do not
		// trigger rebuilds; destination changes rebuild both lists, type changes swap the value
		// widget, operator changes toggle the value inputs.
		destinationBox.addItemListener(itemListener);
		typeBox.addItemListener(itemListener);
		operatorBox.addItemListener(itemListener);

		return true;
	}

	/**
	 * Unchecking rebuilds both lists through refreshOperators and refreshSources, which re-enable
	 * the operator and type boxes except for destination 4098.
	 */
	private void updateForEvaluate(boolean isSet) {
		if (isSet) {
            typeBox.setEnabled(false);
            sourceBox.setEnabled(false);
            valueField.setEnabled(false);
            valueText.setEnabled(false);
            operatorBox.setEnabled(false);
		} else {
			refreshOperators();              
			refreshSources();
		}
	}
	
    /**
     * Only the operator labelled Reset disables the type box and value inputs; the operator box
     * itself is not touched.
     */
    private void setOperatorEnabled(String operator) {
        boolean enabled = !operator.equals("Reset");
        
        typeBox.setEnabled(enabled);
        sourceBox.setEnabled(enabled);
        valueField.setEnabled(enabled);
        valueText.setEnabled(enabled);
    }

	/**
	 * Type index other than 0 shows the source list; otherwise type 6 destinations get the text
	 * field and all others the spinner.
	 */
	private void updateValueFields() {
		DataField destinationField = (DataField)destinationBox.getSelectedItem();
		boolean isSource = typeBox.getSelectedIndex()!=0;
		int destinationType = destinationField.getType();

		sourceBox.setVisible(isSource);
		valueField.setVisible(!isSource && destinationType != 6);
		valueText.setVisible(!isSource && destinationType == 6);
	}

	/**
	 * Removing all elements drops the selection, and the first element added to the empty
	 * DefaultComboBoxModel becomes selected.
	 */
	private void refreshOperators() {
		DataField destinationField = (DataField)destinationBox.getSelectedItem();
		String[] operators;
		if (destinationField.getType() == 6) {
			operators = DataFieldEntity.MODE_LABELS;
		} else {
			operators = DataFieldEntity.OPERATION_LABELS;
		}
		DefaultComboBoxModel model = (DefaultComboBoxModel)operatorBox.getModel();
		model.removeAllElements();

		for (int i=0;i<operators.length;i++) {
			model.addElement(operators[i]);
		}

		// if a writable flag field, can only be assigned a constant
		if (destinationField.getId() == 4098) {
			operatorBox.setEnabled(false);
			typeBox.setEnabled(false);
			// Visibility is set after these selections because selecting type index 0 can run
			// updateValueFields through the listener, which would hide sourceBox.
			operatorBox.setSelectedIndex(0);
			typeBox.setSelectedIndex(0);
			sourceBox.setVisible(true);
			valueField.setVisible(false);
			valueText.setVisible(false);
		} else {
			typeBox.setEnabled(true);
			operatorBox.setEnabled(true);	
		}
	}

	private void refreshSources() {        
		if (evaluateCheck.isSelected()) {
			return;
		}
		DataField destinationField = (DataField)destinationBox.getSelectedItem(); 
		DefaultComboBoxModel model = (DefaultComboBoxModel)sourceBox.getModel();
		model.removeAllElements();

		int id = destinationField.getId();
		// if a writable flag field, just allow constant assignment
		if (id == 4098) {
			model.addElement("NACK");
			model.addElement("ACK");
		} else {
			int destinationType = destinationField.getType();
			// Candidates share the destination's type but not its id: destination 10 of type 2
			// among fields 10 (type 2), 11 (type 2) and 12 (type 3) lists only 11.
			for (int i=0;i<allFields.length;i++) {
				if (destinationType == allFields[i].getType() && 
						id != allFields[i].getId()) {
					model.addElement(allFields[i]);
				}
			}
			// The source field kind stays offered only while a candidate exists; the size check
			// keeps it from being added twice.
			if (model.getSize() > 0) {
				DefaultComboBoxModel typeModel = (DefaultComboBoxModel)typeBox.getModel();
				if (typeModel.getSize() < 2) {
					typeModel.addElement(GpioField.KIND_NAMES[1]);
				}
			} else {
				typeBox.removeItem(GpioField.KIND_NAMES[1]);
			}
			
			// Any destination type other than 6 must be an IntegerField, since its bounds limit
			// the spinner.
			if (destinationField.getType() != 6) {
				valueField.setMaximumValue(((IntegerField)destinationField).getMaxValue());
				valueField.setMinimumValue(((IntegerField)destinationField).getMinValue());
			}
			updateValueFields();
		}
	}

	public GpioAction getAction() {
		DataFieldEntity entity = new DataFieldEntity();
		DataField destinationField = (DataField)destinationBox.getSelectedItem();
		entity.setFieldId(destinationField.getId());
				
		if (evaluateCheck.isSelected()) {
			// Evaluate mode saves source type 0 and operation 1 with an empty value: an empty
			// string for type 6, zero otherwise.
			entity.setSourceType(0);
			if (destinationField.getType() == 6) {
				entity.setOperation(1);
				entity.setValue("");
			} else {
				entity.setOperation(1);
				entity.setValue(new Long(0));
			}
		} else {
			entity.setOperation(operatorBox.getSelectedIndex());
			int type = typeBox.getSelectedIndex();
			entity.setSourceType(typeBox.getSelectedIndex());
			if (type == 1) {
				entity.setValue(new Long(((DataField)
						sourceBox.getSelectedItem()).getId()));
			} else {
				switch(destinationField.getType()) {
				case 6:
					entity.setValue(valueText.getText());
					break;
				default:
					// Destination 4098 stores the chosen NACK/ACK index, 0 or 1.
					if (destinationField.getId() == 4098) {
						entity.setValue(new Long(sourceBox.getSelectedIndex()));
					} else {
						entity.setValue(new Long(valueField.getValueLong()));
					}
				}             
			}
		}
		return entity;
	}
}
