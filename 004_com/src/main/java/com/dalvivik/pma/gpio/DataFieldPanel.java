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

import com.dalvivik.pma.util.EntityCellRenderer;
import com.dalvivik.pma.util.ItemComboBox;

class DataFieldPanel extends GpioConfigPanel {
	// data entities that this could be connected to
	private GpioField[] destinations = null;
	private ItemComboBox destinationBox = new ItemComboBox();
	
	// data entities that could be copied in
	private GpioField[] sources = null;

	// operations that may be applied to the entity
	private ItemComboBox operatorBox = new ItemComboBox(
			DataFieldEntity.OPERATION_LABELS );
	
	// type of source to copy in
	private ItemComboBox sourceTypeBox = new ItemComboBox(
			ItemRenderer.LABELS );
	
	// where to copy values from
	private ItemComboBox sourceBox = new ItemComboBox();
	
	// as a value, if entity allows it
	private ItemComboBox choiceBox = new ItemComboBox();
	private NumericSpinner numberField;
	private JTextField textField;

	/**
	 * Whichever of choiceBox, numberField or textField currently edits the value;
	 * updateDestination sets it.
	 */
	private JComponent valueComponent;

	// indicates that this is to be a simple assertion
	private JCheckBox evaluateCheck = new JCheckBox( "Evaluate", false );

	// saved values for quick switching
	private int lastKind = -1;
	
	@Override
	public boolean acceptsAction( GpioAction action_ ) {
	    this.setTitle( "dataFieldSettings" );

		// list all available entities that can be modified
		destinations = GpioRegistry.getAllEntities();
		destinationBox.setItems( destinations );
		destinationBox.setRenderer( new EntityCellRenderer() );

		// entities of any level; filtered by the destination's level later
		sources = GpioRegistry.getEntities( -1 );
		
		GridBagConstraints gridBagConstraints1;
		
		gridBagConstraints1 = new GridBagConstraints(
			0, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 0, 5), 0, 0);
		add( new JLabel("Destination"), gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints(
			0, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(5, 5, 0, 5), 0, 0);
		add( destinationBox, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints(
			0, 2, 1, 1, 1.0, 1.0,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(0, 0, 5, 5), 0, 0);
		add( evaluateCheck, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints(
			1, 0, 1, 1, 1.0, 1.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 0, 5), 0, 0);
		add( new JLabel("Operator"), gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints(
			1, 1, 1, 1, 1.0, 1.0,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(5, 5, 5, 5), 0, 0);
		add( operatorBox, gridBagConstraints1);
		
		gridBagConstraints1 = new GridBagConstraints(
			0, 3, 1, 1, 1.0, 1.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 0, 5), 0, 0);
		add( new JLabel("Source"), gridBagConstraints1);
		
		sourceBox.setRenderer( new EntityCellRenderer() );
		gridBagConstraints1 = new GridBagConstraints(
			0, 4, 1, 1, 1.0, 1.0,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(5, 5, 5, 5), 0, 0);
		// sourceBox, choiceBox, numberField and textField share cell (0,4); visibility decides
		// which one shows.
		add( sourceBox, gridBagConstraints1 );

		gridBagConstraints1 = new GridBagConstraints(
			0, 4, 1, 1, 1.0, 1.0,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(5, 5, 5, 5), 0, 0);
		add( choiceBox, gridBagConstraints1 );

		numberField = new NumericSpinner();

		gridBagConstraints1 = new GridBagConstraints(
			0, 4, 1, 1, 1.0, 1.0,
			GridBagConstraints.EAST, GridBagConstraints.BOTH,
			new Insets(5, 5, 5, 5), 0, 0);
		add( numberField, gridBagConstraints1 );
		
		textField = new JTextField("");
		
		gridBagConstraints1 = new GridBagConstraints(
				0, 4, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0);
		add( textField, gridBagConstraints1 );

		gridBagConstraints1 = new GridBagConstraints(
			1, 3, 1, 1, 1.0, 1.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(5, 5, 0, 5), 0, 0);
		add( new JLabel("Type"), gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints(
			1, 4, 1, 1, 1.0, 1.0,
			GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			new Insets(5, 5, 5, 5), 0, 0);
		add( sourceTypeBox, gridBagConstraints1);

		// select values from the current action
		DataFieldEntity activeField = (DataFieldEntity)action_;

		GpioField destination = activeField.getDataField();
		if ( destination != null ) {
			DefaultComboBoxModel cmb = (DefaultComboBoxModel)destinationBox.getModel();
			int id = destination.getId();
			for ( int i = 0; i < cmb.getSize(); ++i ) {
				if ( id == ((GpioField)cmb.getElementAt( i )).getId() ) {
					destinationBox.setSelectedIndex( i );
					break;
				}
			}
		} else {
			// pick the first destination as a default
			destinationBox.setSelectedIndex( 0 );
		}

		evaluateCheck.setSelected( activeField.isEmptyValue() );
		// Must run before the source type and operator are applied: it sets valueComponent and
		// rebuilds the operator and source-type ranges they depend on.
		updateDestination();
		
		sourceTypeBox.setSelectedIndex( activeField.getSourceType() );
		
		int operation = activeField.getOperation();
		// Operations outside the current operator range are left unselected rather than rejected.
		if ( operation < operatorBox.getItemCount() ) {
			operatorBox.setSelectedIndex( operation );
			updateOperator();
		}
		
		// Runs after the source type is set so the correct component is shown.
		updateSourceVisibility();
		
		Object value = activeField.getValue();
		if ( value instanceof String ) {
			textField.setText( (String)value );
		} else if ( value instanceof Number ) {
			Number val = (Number)value;
			// Source type 1 means the number is an entity id to copy from, not a literal.
			if ( activeField.getSourceType() == 1 ) {
				GpioField source = GpioRegistry.getEntityById( val.intValue() );
				sourceBox.setSelectedItem( source );
			} else {
				// Entity id 4098 keeps its value as a choice index; this dereferences destination,
				// so a numeric value with no stored destination fails here.
				if ( destination.getId() == 4098 || valueComponent == choiceBox ) {
					choiceBox.setSelectedIndex( val.intValue() );
				} else {
					numberField.applyValue( val.longValue() );
				}
			}
		}
		
		// listener for changes of the destination, source type and operator
		ItemListener itemListener = new ItemListener()
		{
			// Records the last deselected item but is never read.
			Object previous = null;

			public void itemStateChanged( ItemEvent event_ ) {
				Object object = event_.getSource();
				int stateId = event_.getStateChange();
				
				// Each selection change fires DESELECTED then SELECTED; acting only on SELECTED
				// avoids duplicate updates.
				if ( stateId == ItemEvent.SELECTED ) {
					if ( object == destinationBox ) {
						updateDestination();
					} else if ( object == sourceTypeBox ) {
						updateSourceVisibility();
					} else if ( object == operatorBox ) {
						updateOperator();
					}
				} else if ( stateId == ItemEvent.DESELECTED ) {
					previous = event_.getItem();
				}
			}
		};

		// Listeners are attached after the initial values are set, so the setup above triggers no
		// callbacks.
		evaluateCheck.addActionListener( new ActionListener()
			{ public void actionPerformed( ActionEvent event_ ) { updateEnabled(); } } );
		destinationBox.addItemListener( itemListener );
		sourceTypeBox.addItemListener( itemListener );
		operatorBox.addItemListener( itemListener );
		
		return true;
	}
	

	/** Called when the destination field of a data field command has been
	 *  changed. This rebuilds the operation selection mask as necessary.
	 */
	private void updateDestination() {
		GpioField destField = (GpioField)destinationBox.getSelectedItem();
		int destLevel = destField.getLevel();
		// Read-only destinations can only be evaluated, so the check is forced on and locked.
		if ( destField.isReadOnly() ) {
			// automatically do evaluate
			evaluateCheck.setSelected( true );
			evaluateCheck.setEnabled( false );
			valueComponent = numberField;
		} else if ( destLevel != lastKind ) {
			evaluateCheck.setEnabled( true );
			
			// rebuild the source list
			// = dont show itself
			// = same type as destination
			int destId = destField.getId();
			DefaultComboBoxModel model = (DefaultComboBoxModel)sourceBox.getModel();
			model.removeAllElements();
			for ( int i = 0; i < sources.length; ++i ) {
				if ( destLevel == sources[ i ].getLevel()
						&& destId != sources[ i ].getId() ) {
					model.addElement( sources[ i ] );
				}
			}
			
			// disable entity selection when none are available
			sourceTypeBox.setItemRange(
					ItemRenderer.LABELS,
					0,
					model.getSize() == 0 ? 1 : ItemRenderer.LABELS.length );
			
			// will depend on type of selected entity
			if ( destField instanceof ChoiceBlock ) {
				valueComponent = choiceBox;
				choiceBox.setItems( 
						((ChoiceBlock)destField).getLabels() );
				// only the first operator applies to choices
				operatorBox.setItemRange(
						DataFieldEntity.OPERATION_LABELS,
						0, 1 );
				operatorBox.setSelectedIndex( 0 );
			} else if ( destField instanceof PaaStateCodes ) {
				valueComponent = choiceBox;
				choiceBox.setItems( PaaStateCodes.getAckLabels() );
				// only the first operator applies to choices
				operatorBox.setItemRange(
						DataFieldEntity.OPERATION_LABELS,
						0, 1 );
				operatorBox.setSelectedIndex( 0 );
				// puts the source selector back to the first source type
				sourceTypeBox.setSelectedIndex( 0 );
			} else if ( destField instanceof NumericValueEntity ) {
				valueComponent = numberField;
				numberField.setMaximumLong(
					((NumericValueEntity)destField).getMaxValue() );
				numberField.setLongValue(
					((NumericValueEntity)destField).getMinValue() );
				operatorBox.setItems( DataFieldEntity.OPERATION_LABELS );
			} else { // e.g. text
				valueComponent = textField;
				operatorBox.setItems( DataFieldEntity.MODE_LABELS );
			}
			
			choiceBox.setVisible( false );
			numberField.setVisible( false );
			textField.setVisible( false );
			valueComponent.setVisible( true );
		}
		// Runs on every path so the enabled state follows the evaluate check, including the
		// read-only case.
		updateEnabled();
	}
	

	/** Called when the state of the evaluate checkbox has changed. This
	 *  disables the operator and source fields when evaluate is true.
	 */
	private void updateEnabled() {
		if ( evaluateCheck.isSelected() ) {
			operatorBox.setEnabled( false );
			sourceTypeBox.setEnabled( false );
			sourceBox.setEnabled( false );
			// valueComponent must already be set, so updateDestination has to run before this
			// method.
			valueComponent.setEnabled( false );
		} else {
			operatorBox.setEnabled( true );
			sourceTypeBox.setEnabled( true );
			sourceBox.setEnabled( true );
			valueComponent.setEnabled( true );
		}
	}
	

	/** Called when the operator of a data field command has been changed.
	 *  Disables the source fields when the operator is "Reset".
	 */
	private void updateOperator() {
		GpioField destField = (GpioField)destinationBox.getSelectedItem();
		
		// don't handle updates when it is read-only
		if ( !destField.isReadOnly() && !evaluateCheck.isSelected() ) {
			// no source is needed for "Reset"
			boolean splitMode = ! operatorBox.getSelectedItem().toString().equals( "Reset" );
			sourceTypeBox.setEnabled( splitMode );
			valueComponent.setEnabled( splitMode );
		}
	}
	

	/** Called when the source type of a data field command has been changed.
	 *  Makes the source entity list visible if the action is to copy
	 *  another entity, or makes the value component visible.
	 */
	private void updateSourceVisibility() {
		if ( sourceTypeBox.getSelectedIndex() == 0 ) {
			sourceBox.setVisible( false );
			valueComponent.setVisible( true );
		} else {
			sourceBox.setVisible( true );
			valueComponent.setVisible( false );
		}
	}


	/**
	 * Constructs a new action corresponding to the current settings.
	 */
	@Override
	public GpioAction getAction() {
		// get the object associated with the selected destination
		DataFieldEntity df = new DataFieldEntity();
		GpioField destEntity = (GpioField)destinationBox.getSelectedItem();
		df.setFieldId( destEntity.getId() );
		// The action's state is raised to the larger of its own category and the destination's; a
		// source entity raises it again below.
		df.setState( Math.max( df.getCategory(), destEntity.getCategory() ) );
		if ( evaluateCheck.isSelected() ) {
			df.setSourceType( 0 );
			// set the operation mask
			if ( destEntity.getLevel() == 6 ) {
				// only way to empty it
				df.setOperation( 1 );
				df.setValue( "" );
			} else {
				df.setOperation( 1 );
				df.setValue( new Long( 0 ) );
			}
		} else {
			df.setOperation( operatorBox.getSelectedIndex() );
			
			// select the proper source value mask
			int sourceType = sourceTypeBox.getSelectedIndex();
			df.setSourceType( sourceTypeBox.getSelectedIndex() );
			if ( sourceType == 1 ) {
				GpioEntity2 sourceEntity = (GpioEntity2)sourceBox.getSelectedItem();
				df.setValue( new Long( sourceEntity.getId() ) );
				df.setState( Math.max( df.getCategory(), sourceEntity.getCategory() ) );
			} else {
				switch ( destEntity.getLevel() ) {
				case 6:
					df.setValue( textField.getText() );
					break;
				default: // numeric of some type
					// Must mirror the check in acceptsAction so the choice index survives a round
					// trip.
					if ( destEntity.getId() == 4098 || valueComponent == choiceBox ) {
						df.setValue( new Long( choiceBox.getSelectedIndex() ) );
					} else {
						df.setValue( new Long( numberField.getLongValue() ) );
					}
					break;
				}
			}
		}
		return df;
	}
}
