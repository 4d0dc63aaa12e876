/*
 * A Swing panel for a PowerSaveAction. init lays out a label and a combo box of
 * PowerSaveAction.MODE_NAMES and selects the given action's mode. getAction builds a new
 * PowerSaveAction from the selected index, so combo index and mode number are used as the same
 * value.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class PowerSaveActionPanel extends ParameterPanel
  {
  private JComboBox actionBox;

  PowerSaveActionPanel()
    {
    actionBox = new JComboBox(PowerSaveAction.MODE_NAMES);
    }

  @Override
  public boolean init(GpioAction gpioAction)
    {
    init("powerSaveSettings");
    add(new JLabel("Action:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
      GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
      new Insets(5, 5, 5, 11), 0, 0));

    add(actionBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
      new Insets(5, 0, 5, 5), 0, 0));

    // The cast requires a PowerSaveAction; any other GpioAction throws ClassCastException.
    actionBox.setSelectedIndex(((PowerSaveAction) gpioAction).getMode());

    return true;
    }

  @Override
  public GpioAction getAction()
    {
    PowerSaveAction entity = new PowerSaveAction();

    entity.setMode(actionBox.getSelectedIndex());

    return entity;
    }
  }
