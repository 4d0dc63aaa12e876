/*
 * Editor panel for a blink action. init fills a state combo and an LED/lamp combo (built for the
 * current printer model) from the given BlinkAction, and getAction builds a new BlinkAction from
 * the current selections. init has to run before getAction because ledCombo is only created there.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class BlinkSettingsEditor extends ParameterPanel
{
  /**
   * Item order matters: the selected index is used directly as the action's state, so Off is 0, On
   * is 1 and Blink is 2.
   */
  private JComboBox          stateCombo = new JComboBox(new String[] { "Off", "On", "Blink" });
  private JComboBox          ledCombo;

  @Override
  public boolean init(GpioAction action)
  {
    init("blinkSettings");

    BlinkAction bAction = (BlinkAction) action;

    int printerVersion = GpioProperties.getPrinterModel();

    // The LED list depends on the printer model and is rebuilt on every init call.
    ledCombo = new JComboBox(ModelProperties.GET_LEDINFO(printerVersion));

    add(new JLabel("State:"), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
    add(stateCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

    add(new JLabel("Led/Lamp:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 11), 0, 0));
    add(ledCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

    stateCombo.setSelectedIndex(bAction.getState());
    // The lamp value is turned into its display string so it can match an item in ledCombo;
    // getAction converts it back with GET_LED_ID.
    ledCombo.setSelectedItem(ModelProperties.GET_LEDMASK_TOSTRING(printerVersion, bAction.getLamp()));

    return true;
  }

  @Override
  public GpioAction getAction()
  {
    BlinkAction action = new BlinkAction();

    action.setState(stateCombo.getSelectedIndex());
    action.setLamp(ModelProperties.GET_LED_ID(GpioProperties.getPrinterModel(), ledCombo.getSelectedItem().toString()));

    return action;
  }
}
