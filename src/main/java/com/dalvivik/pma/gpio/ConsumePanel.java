/*
 * Edits the key-handling parameter of an action as one checkbox: init shows it checked when
 * paramValue1 is 0, and getAction turns the box back into a fresh action with id 240.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JCheckBox;

class ConsumePanel extends ParameterPanel {

  private JCheckBox consumeBox = new JCheckBox(resources.getString("consume"), false);

  public boolean init(GpioAction action) {
    init("keyHandling");
    // Any nonzero paramValue1 shows the box unchecked.
    consumeBox.setSelected(action.paramValue1 == 0L);
    add(
      consumeBox,
      new GridBagConstraints(
        0,
        0,
        1,
        1,
        1.0,
        1.0,
        GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 11),
        0,
        0));
    return true;
  }

  public GpioAction getAction() {
    GpioAction action = new GpioAction("", 240);
    action.paramValue1 = consumeBox.isSelected() ? 0L : 1L;
    return action;
  }
}
