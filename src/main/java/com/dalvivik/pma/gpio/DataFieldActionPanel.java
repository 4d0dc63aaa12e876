/*
 * Edits a DataFieldActionPanel target, a DataFieldEntity2, covering a destination field, an
 * operator, a value kind, and either a source field or a constant. acceptsAction builds the
 * controls, loads them from the action and only then attaches a single item listener, so loading
 * never triggers it. Changing the destination refills the operator and source lists and the
 * spinner bounds, changing the kind switches which value control is shown, and choosing Reset
 * disables the value controls. getAction reads the controls back into a new entity.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.dalvivik.pma.util.SymbolListCellRenderer;

class DataFieldActionPanel extends EntityPanel
{
   private JComboBox destinationBox;
   private JComboBox operatorBox;
   private JComboBox typeBox;
   private JComboBox sourceBox;
   private NumberSpinner valueEditor;
   private JTextField textField;
   
   private DataField[] destFields=null;
   private DataField[] sourceFields=null;
   
   public boolean acceptsAction ( GpioAction gpioAction )
   {
      initBorder("dataFieldSettings");
      
      // Destinations combine the opto-out and fixed field lists. Sources cover every type and are
      // narrowed later in refreshSources.
      destFields=DataFieldFactory.getDataFields(GpioField.LIST_OPTO_OUT |GpioField.LIST_FIXED );
      
      destinationBox=new JComboBox( destFields);
      destinationBox.setRenderer( new SymbolListCellRenderer() );
      
      sourceFields=DataFieldFactory.getDataFields(GpioField.ALL_TYPES);
      
      add(new JLabel("Destination"),new GridBagConstraints(0,0,1,1,1.,
         1.,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (5,5,0,5),0,0));
      
      add( destinationBox, new GridBagConstraints(0,1,1,1,1.,1.,
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets (5,5,5,5),0,0));
      
      operatorBox=new JComboBox();
      
      add( new JLabel("Operator"), new GridBagConstraints(1,0,1,1,1.,1.,
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (5,5,0,5),0,0));
      
      add(operatorBox,new GridBagConstraints( 1,1,1,1,1.,1., 
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets (5,5,5,5),0,0));
      
      add(new JLabel("Source"),new GridBagConstraints(0,2,1,1,1.,1., 
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (5,5,0,5),0,0));

      sourceBox=new JComboBox();
      sourceBox.setRenderer( new SymbolListCellRenderer() );
      
      // sourceBox, valueEditor and textField share grid cell (0,3), and updateVisibility keeps
      // only one of them visible at a time.
      add(sourceBox,new GridBagConstraints( 0,3,1,1,1.,1., 
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets (5,5,5,5),0,0));     
      
      
      valueEditor=new NumberSpinner();
      add(valueEditor,new GridBagConstraints( 0,3,1,1,1.,1., 
         GridBagConstraints.EAST,GridBagConstraints.BOTH,new Insets (5,5,5,5),0,0));     

      textField=new JTextField("");
      add(textField,new GridBagConstraints( 0,3,1,1,1.,1., 
         GridBagConstraints.EAST,GridBagConstraints.BOTH,new Insets (5,5,5,5),0,0));     
      
      
      add(new JLabel("Type"),new GridBagConstraints(1,2,1,1,1.,1., 
         GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets (5,5,0,5),0,0));
      
      // The selected index is the value kind: 0 is a constant, and 1 takes the value from another
      // field.
      typeBox=new JComboBox( GpioField.KIND_NAMES );
      add(typeBox,new GridBagConstraints( 1,3,1,1,1.,1., 
         GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets (5,5,5,5),0,0));
      
      /**
      Getting and setting of the parameters through the mutable action... 
      */
      DataFieldEntity2 action=((DataFieldEntity2)gpioAction);
      
      DataField source=action.getFieldDescriptor();
      
      // The kind is set before refreshSources, which may then remove the Data Field item when no
      // source matches.
      typeBox.setSelectedIndex(action.getValueType());
      
      if (source!=null){
         DefaultComboBoxModel destModel =(DefaultComboBoxModel)destinationBox.getModel();
         
         // The destination is matched by id. If nothing matches, the combo keeps its initial
         // selection, the first item.
         int target=source.getId();
         for (int k=0;k<destModel.getSize();k++)
            if (target==((DataField)destModel.getElementAt( k )).getId())
            {
               destinationBox.setSelectedIndex( k);
               break;
            }
      } 
      else destinationBox.setSelectedIndex(0);
      
      // Both refills depend on the selected destination, so they run only after it is set.
      refreshOperators();
      refreshSources();
      // Set the operator AFTER  refreshing to redraw the value(4)/text field
      
      operatorBox.setSelectedIndex(action.getOperation());
      // If the stored operation is Reset, the value controls start out disabled.
      updateEnabled(operatorBox.getSelectedItem().toString());
      
      Object val=action.getValue();
      // A String value fills the text field. A Number is treated as a source field id when the
      // value type is 1 and as the spinner constant otherwise.
      if (val instanceof String)
      {
         textField.setText((String)val);
      } else if (val instanceof Number)
      {
         Number n=(Number)val;
         // value type 1: the value is the id of a source field
         if (action.getValueType()==1)
         {
            DataField src=DataFieldFactory.getDataField(n.intValue());
            sourceBox.setSelectedItem(src);
         } else valueEditor.applyValue(n.longValue());
      }
      
      //listeners for swings of operations
      ItemListener opSwinger=new ItemListener()
      {
         Object currentSelection=null;
         public void itemStateChanged (ItemEvent e)
         {Object o=e.getSource();
            int state=e.getStateChange();
            // Only SELECTED events act, since a combo change also fires DESELECTED for the old
            // item.
            if (state==ItemEvent.SELECTED) {
               
               if (o==destinationBox){
                  // A new destination changes the allowed operators, the matching sources and the
                  // spinner bounds. refreshSources also updates which value control is visible.
                  refreshOperators();
                  refreshSources();
               } else if (o==typeBox) updateVisibility();
               else if (o==operatorBox) {
                  String op=e.getItem().toString();
                  updateEnabled(op);
               }
               
            } else if (state==ItemEvent.DESELECTED) 
               currentSelection=e.getItem();
         }
         
      };
      
      destinationBox.addItemListener(opSwinger);
      typeBox.addItemListener(opSwinger);
      operatorBox.addItemListener(opSwinger);
      return true;
   }
   
   private void updateEnabled(String op){
      // Only the operator labelled Reset disables the kind, source and value controls.
      boolean enabled=!op.equals("Reset");
      typeBox.setEnabled(enabled);
      sourceBox.setEnabled(enabled);
      valueEditor.setEnabled(enabled);
      textField.setEnabled(enabled);
   }
   
   private void updateVisibility()
   {
      // Example: the Fixed kind with a string destination shows only textField, while the Data
      // Field kind shows only sourceBox.
      boolean  isConst=typeBox.getSelectedIndex()==0;
      
      int destType=((DataField)destinationBox.getSelectedItem()).getType();
      
      sourceBox.setVisible(!isConst);
      valueEditor.setVisible(isConst && destType!=GpioField.TYPE_STRING);
      textField.setVisible(isConst && destType==GpioField.TYPE_STRING);
   }
   
   private void refreshOperators(){
      // String destinations get TYPE_LABELS as their operators, and every other type gets
      // OP_LABELS.
      String operators[]=((DataField)destinationBox.getSelectedItem()).getType()==GpioField.TYPE_STRING?
         DataFieldEntity2.TYPE_LABELS:
         DataFieldEntity2.OP_LABELS;
      DefaultComboBoxModel model=((DefaultComboBoxModel) operatorBox.getModel());
      // Emptying the model drops the current operator choice, so acceptsAction applies the stored
      // operator after this refill.
      model.removeAllElements();
      for (int k=0;k<operators.length;k++)
         model.addElement(operators[k]);
   }
   
   private void refreshSources(){
      DataField target=(DataField)destinationBox.getSelectedItem();
      
      DefaultComboBoxModel model=(DefaultComboBoxModel) sourceBox.getModel();
      model.removeAllElements();
      int destType=target.getType();
      // Sources must match the destination's type and exclude the destination itself, so an S16
      // destination lists only the other S16 fields.
      int destId=target.getId();
      
      // We have to filter the list...
      for (int k=0;k<sourceFields.length;k++)
         if (destType==sourceFields[k].getType() && destId!=sourceFields[k].getId())
               model.addElement(sourceFields[k]);
      // With at least one source, the Data Field kind is added back if it is missing. With none,
      // it is removed, leaving only Fixed.
      if (model.getSize()>0)
      {
         DefaultComboBoxModel typeModel=(DefaultComboBoxModel) typeBox.getModel();
         if (typeModel.getSize()<2)
            typeModel.addElement(GpioField.KIND_NAMES[1]);
      } else typeBox.removeItem( GpioField.KIND_NAMES[1] );
      
      if (target.getType()!=GpioField.TYPE_STRING){
         // Spinner bounds follow the destination type, so S16 gives -32768 to 32767. String
         // destinations leave the bounds as they were.
         valueEditor.setMaximumValue(GpioField.maxValueOf(target.getType()));
         valueEditor.setMinimumValue(GpioField.minValueOf(target.getType()));
      }
      updateVisibility();
   }
   
   public GpioAction getAction()
   {
      // Each call returns a new entity, and the action passed to acceptsAction is not modified.
      DataFieldEntity2 action=new DataFieldEntity2();
      DataField destField=(DataField)destinationBox.getSelectedItem();
      
      action.setFieldId( destField.getId());
      action.setOperation(operatorBox.getSelectedIndex());
      
      int valueType=typeBox.getSelectedIndex();
      action.setValueType(typeBox.getSelectedIndex());
      // Kind 1 stores the selected source field's id as a Long. Otherwise a string destination
      // stores the text, and any other type stores the spinner value.
      if (valueType==1)
         action.setValue(new Long(((DataField)sourceBox.getSelectedItem()).getId()));
      else{
         switch (destField.getType())
         {
            case GpioField.TYPE_STRING:
               action.setValue(textField.getText());
               break;
            default: action.setValue(new Long(valueEditor.getValueLong()));
         }
      }
      return action;
   }
}
