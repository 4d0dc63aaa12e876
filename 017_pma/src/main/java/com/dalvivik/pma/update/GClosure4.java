/*
 * Handles a click on a power-up radio button whose action command is its configuration index.
 */
package com.dalvivik.pma.update;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GClosure4
  implements ActionListener
{
  private final UpdateWizard.PowerUpSelectDialog powerUpDialog;
  
  GClosure4(UpdateWizard.PowerUpSelectDialog powerUpDialog)
  {
    this.powerUpDialog = powerUpDialog;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    int index = Integer.parseInt(e.getActionCommand());
    int previous = 0;
    // Remembers the last set flag as the fallback, or 0 if none is set. For example, with flags
    // [false, true, false], a click on index 2 whose config is invalid reselects button 1.
    for (int i = 0; i < powerUpDialog.powerUpFlags.length; i++) {
      if (powerUpDialog.powerUpFlags[i]) {
        previous = i;
      }
    }
    powerUpDialog.clearPowerUpFlags();
    // Only a valid, selected configuration can become the power-up one; otherwise restore the previous choice
    if ((powerUpDialog.dataModel.configValid[index]) && (powerUpDialog.configBoxes[index].isSelected()))
    {
      powerUpDialog.powerUpButtons[index].setSelected(true);
      powerUpDialog.powerUpFlags[index] = true;
    }
    else
    {
      powerUpDialog.powerUpButtons[previous].setSelected(true);
      powerUpDialog.powerUpFlags[previous] = true;
    }
  }
}
