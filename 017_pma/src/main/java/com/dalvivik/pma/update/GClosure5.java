/*
 * Handles a toggle of a configuration checkbox, identified by the index in its action command, so
 * that the power-up radio selection follows the checked configurations.
 */
package com.dalvivik.pma.update;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GClosure5
  implements ActionListener
{
  private final UpdateWizard.PowerUpSelectDialog powerUpDialog;
  
  GClosure5(UpdateWizard.PowerUpSelectDialog powerUpDialog)
  {
    this.powerUpDialog = powerUpDialog;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    int selectedIdx = Integer.parseInt(e.getActionCommand());
    if (powerUpDialog.hasSelectedConfig()) {
      // Only acts when the toggled box was just unchecked while holding the power-up button.
      if ((!powerUpDialog.configBoxes[selectedIdx].isSelected()) && (powerUpDialog.powerUpButtons[selectedIdx].isSelected()))
      {
        // The power-up configuration was deselected: move power-up to the first valid selected one
        for (int i = 0; i < powerUpDialog.configBoxes.length; i++) {
          if ((powerUpDialog.dataModel.configValid[i]) && (powerUpDialog.configBoxes[i].isSelected()))
          {
            powerUpDialog.powerUpButtons[i].setSelected(true);
            powerUpDialog.clearPowerUpFlags();
            powerUpDialog.powerUpFlags[i] = true;
            break;
          }
        }
      }
      else if (powerUpDialog.initialPowerUp)
      {
        powerUpDialog.powerUpButtons[selectedIdx].setSelected(true);
        powerUpDialog.clearPowerUpFlags();
        powerUpDialog.powerUpFlags[selectedIdx] = true;
        powerUpDialog.initialPowerUp = false;
      }
    } else {
      // With no selected configuration, the toggled index becomes power-up whatever its checkbox
      // state.
      powerUpDialog.powerUpButtons[selectedIdx].setSelected(true);
      powerUpDialog.clearPowerUpFlags();
      powerUpDialog.powerUpFlags[selectedIdx] = true;
    }
  }
}
