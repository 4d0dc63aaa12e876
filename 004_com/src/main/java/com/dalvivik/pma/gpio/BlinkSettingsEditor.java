package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class BlinkSettingsEditor extends GpioConfigPanel
{
  private JComboBox          stateCombo = new JComboBox(new String[] { "Off", "On", "Blink" });
  private JComboBox          ledCombo;

  @Override
  public boolean acceptsAction(GpioAction action)
  {
    setTitle("blinkSettings");

    BlinkAction bAction = (BlinkAction) action;

    // The counter picks the printer model, which decides both the LED labels and how those labels
    // map back to values.
    int printerVersion = GpioDevice.getCounter();

    // A new combo is created and added on every call, so calling this twice adds a second set of
    // rows to the panel.
    ledCombo = new JComboBox(PrinterModel.labelsFor(printerVersion));

    add(new JLabel("State:"), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
    add(stateCombo, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

    add(new JLabel("Led/Lamp:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 11), 0, 0));
    add(ledCombo, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));

    stateCombo.setSelectedIndex(bAction.getState2());
    ledCombo.setSelectedItem(PrinterModel.describeFlags(printerVersion, bAction.getLedIndex()));

    return true;
  }

  @Override
  public GpioAction getAction()
  {
    BlinkAction action = new BlinkAction();

    action.setState3(stateCombo.getSelectedIndex());
    // This assumes the combo has a selection, since toString is called on the selected item.
    action.setLedIndex(PrinterModel.findValue(GpioDevice.getCounter(), ledCombo.getSelectedItem().toString()));

    return action;
  }
}
