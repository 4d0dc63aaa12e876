package com.dalvivik.pma.gpio;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

class WaitParamEditor extends ParameterPanel {

   private GpioSpinBox delayField = null;
   private JComboBox   dataFieldCombo = null;
   private JCheckBox   useDataField = new JCheckBox("Use DataField");

   /**
    * Setup the edit panel for a Wait action.  The delay is either a
    * number of ms or taken from a data field.
    *
    * @param action GpioAction to load into the edit panel
    * @return true on success
    */
   public boolean init(GpioAction action) {
      gpioAction = action;
      init("wait");
      // Type 785 means the delay comes from a data field, and action.paramValue1 holds that field's id.
      // Type 784 means action.paramValue1 is the delay in ms.
      boolean dataInUse = (action.id == 785);
      add(new JLabel(resources.getLabel("wait")+" ms"), new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                                                             GridBagConstraints.WEST, GridBagConstraints.NONE,
                                                                             new Insets(5, 5, 5, 11), 0, 0) );
      // The delay is limited to 50 ms through Integer.MAX_VALUE.
      delayField = new GpioSpinBox((int)action.paramValue1, 50L, 2147483647L);
      delayField.setPreferredSize(new Dimension(50, 21));
      add(delayField, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                             new Insets(0, 5, 5, 0), 0, 0) );
      Vector v = GpioProperties.getEntityContainer(0);
      if(v != null && v.size() > 0) {
         Vector vec = new Vector(v.size());
         Enumeration enum2 = v.elements();
         DataField fe = null;
         DataField selectedField = null;
         while(enum2.hasMoreElements()) {
            fe = (DataField)enum2.nextElement();
            // Fields in slot 6 are not offered as a delay source.
            if(fe.getType() != 6) {
              vec.addElement(fe);
              if(fe.getId() == action.paramValue1) {
                 selectedField = fe;
              }
            }
         }
         if(vec.size() > 0) {
            useDataField.setSelected(dataInUse);
            add(useDataField, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(0, 5, 5, 0), 0, 0) );
            dataFieldCombo = new JComboBox(vec);
            // The combo box uses the same grid cell as delayField, so only one of the two is made
            // visible at a time.
            add(dataFieldCombo, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                   new Insets(0, 5, 5, 0), 0, 0) );
            delayField.setVisible(!dataInUse);
            dataFieldCombo.setVisible(dataInUse);
            // If no offered field matches action.value, the combo box keeps its default first
            // item.
            if(selectedField != null)
              dataFieldCombo.setSelectedItem(selectedField);
            useDataField.addActionListener(new ActionListener() {                        // show either the delay
               public void actionPerformed(ActionEvent ae) {                               // or the field selector
                  boolean use = useDataField.isSelected();
                  delayField.setVisible(!use);
                  dataFieldCombo.setVisible(use);
               }
            });
         }
      }
      return true;
   }
   /**
    * Get the state of this editors interface as a GpioAction
    * @return GpioAction based on what is in the editor
    */
   public GpioAction getAction() {
      GpioAction action = new GpioAction();
      // The checkbox is only added when at least one data field is offered. Without it, the
      // checkbox stays unselected and the numeric delay is saved.
      if(useDataField.isSelected()) {
         action.setId(785);
         action.paramValue1 = ((DataField)dataFieldCombo.getSelectedItem()).getId();
         action.setLevel(3);
         // A data-field wait also gets category 3 and priority 1, which a plain delay does not
         // set.
         action.setOption(true, 1);
      } else {
         action.setId(784);
         action.paramValue1 = delayField.getValue();
      }
      return action;
   }
}
