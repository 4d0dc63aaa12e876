package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JCheckBox;

/**
 * This class edits a Key handling GPIO entity.
 */
class KeyHandlingPanel extends ParameterPanel {
  private JCheckBox consumeCheckBox = new JCheckBox(resources.getString("consume"), false);

  /**
   * Loads the data.
   * 
   * @param data The GpioAction.
   * @return TRUE if successful.
   */
  @Override
  public boolean init(GpioAction data) {
    init("keyHandling");

    // The stored value is reversed: 0 means consume and 1 means pass on.
    consumeCheckBox.setSelected(data.paramValue1 == 0);
    add(consumeCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 11), 0, 0));
    return true;
  }

  /**
   * Get the data entered in this panel.
   * 
   * @return the data.
   */
  @Override
  public GpioAction getAction() {
    GpioAction action = new GpioAction("", 240);
    action.paramValue1 = (consumeCheckBox.isSelected() ? 0 : 1);
    return action;
  }

}
