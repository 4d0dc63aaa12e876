/*
 * Edits a key-handling action with a single consume checkbox: acceptsAction lays out the checkbox
 * from the action's numeric value, and getAction builds a fresh action from it.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JCheckBox;

class KeyHandlingPanel extends EntityPanel {

  private JCheckBox consumeCheckBox;


  KeyHandlingPanel() {

    super();

    consumeCheckBox = new JCheckBox(resources.get("consume"), false);
  }


  public boolean acceptsAction(GpioAction action) {

    initBorder("keyHandling");

    consumeCheckBox.setSelected(action.numericValue == 0);
    add(consumeCheckBox, new GridBagConstraints(0, 0, 1, 1, 1, 1, 
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 11), 0, 0));

    return true;
    
  }

  public GpioAction getAction() {

    GpioAction        action      = new GpioAction("", 240);
    
    // The mapping is inverted: checked gives 0 and unchecked gives 1, the reverse of the test in
    // acceptsAction.
    action.numericValue = consumeCheckBox.isSelected() ? 0 : 1;
    return action;
  } 

}
