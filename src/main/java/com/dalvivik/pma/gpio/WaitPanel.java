/*
 * Editor for a wait action that takes either a fixed time from a spinner or a data field from
 * group 0 of the owner. Both widgets share grid cell (0,1), and the checkbox only toggles which
 * one is visible. getAction reads the checkbox to decide which widget supplies the value.
 */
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

class WaitPanel 
   extends EntityPanel 
{
  private NumberSpinner numberField = null;
  private JComboBox entryCombo = null;
  private JCheckBox useDataFieldBox = new JCheckBox("Use DataField");

public boolean acceptsAction(GpioAction action) {
    initBorder("wait");

    // An action with the extended wait id opens in data-field mode.
    boolean isDataField = (action.getId() == GpioAction.ACTION_WAIT_EXT);

    //***************************
    // prompt for the time
    //***************************
    add(new JLabel(resources.getString("wait") + " ms"), 
                   new GridBagConstraints(0, 0, 1, 1, 0, 0, 
              GridBagConstraints.WEST, GridBagConstraints.NONE, 
              new Insets(5, 5, 5, 11), 0, 0));
    

    // The spinner starts at paramValue1, accepts 50 up to Integer.MAX_VALUE and steps by 50.
    numberField = new NumberSpinner((int)action.paramValue1, 50L,
                                    (long)Integer.MAX_VALUE);
    numberField.setStep(50);
    numberField.setPreferredSize(new Dimension(50,21));
    add(numberField,
                new GridBagConstraints(0, 1, 2, 1, 1, 1, 
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
              new Insets(0, 5, 5, 0), 0, 0));

    // The checkbox and combo are added only when group 0 holds at least one field not of type 6.
    // Otherwise the box stays unselected, entryCombo stays null, and getAction always uses the
    // spinner.
    Vector entityList = owner.getEntityContainer(0);
    if ((entityList != null) && (entityList.size() > 0)) 
    {
      Vector fields = new Vector(entityList.size());
      DataField dataField = null;
      Enumeration enumList = entityList.elements();
      while (enumList.hasMoreElements()) {
        DataField field = (DataField)enumList.nextElement();

        // fields of type 6 are left out
        if (field.getType() == 6) {
            continue;
        }

        fields.addElement(field);
        // The current field is found by matching its id against paramValue1, and it is preselected
        // below.
        if (field.getId() == action.paramValue1) {
          dataField = field;
        }
      }

      if (fields.size() > 0) 
      {
        useDataFieldBox.setSelected(isDataField);
        add(useDataFieldBox,
            new GridBagConstraints(1, 0, 1, 1, 1, 1, 
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
          new Insets(0, 5, 5, 0), 0, 0));
          

        entryCombo = new JComboBox(fields);
        add(entryCombo,
            new GridBagConstraints(0, 1, 2, 1, 1, 1, 
          GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
          new Insets(0, 5, 5, 0), 0, 0));

        numberField.setVisible(!isDataField);
        entryCombo.setVisible(isDataField);
        if (dataField != null) {
            entryCombo.setSelectedItem(dataField);
        }

        // Toggling only swaps visibility, so the hidden widget keeps its value for a later switch
        // back.
        useDataFieldBox.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent event) {
            boolean isDataField = useDataFieldBox.isSelected();
            numberField.setVisible(!isDataField);
            entryCombo.setVisible(isDataField);
          }
        });
      }
    }

    return true;
  }

  public GpioAction getAction() {
    GpioAction result = new GpioAction();

    if (useDataFieldBox.isSelected()) {
        // Data-field mode stores the field id in paramValue1 and also sets level 3 and option 1.
        result.setId(GpioAction.ACTION_WAIT_EXT);
        result.paramValue1 = ((DataField)entryCombo.getSelectedItem()).getId();
        result.setLevel(3);
        result.setOption(true, 1);
    }
    else 
    {
        result.setId(GpioAction.ACTION_WAIT);
        // Fixed mode stores the spinner value in paramValue1 under the plain wait id.
        result.paramValue1 = (long)numberField.getValue();
    }

    return result;
  }

}
