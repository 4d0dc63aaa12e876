/*
 * Keeps the power-up radio on a loaded configuration, using the settings dialog's radioSelected
 * array to remember the previous choice.
 */
package com.dalvivik.pma.update;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RadioSelectionListener implements ActionListener {
  private final ConfigUpdateDialog.ConfigSettingsDialog owner;

  RadioSelectionListener(ConfigUpdateDialog.ConfigSettingsDialog owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The action command is the row index from 0 to 8 set in buildContent.
    int selectedRadioNum = Integer.parseInt(e.getActionCommand());
    int oldRadioNum = 0;

    for (int i = 0; i < owner.radioSelected.length; i++) {
      if (owner.radioSelected[i]) {
        oldRadioNum = i;
      }
    }

    for (int i = 0; i < owner.radioSelected.length; i++) {
      owner.radioSelected[i] = false;
    }

    // Example: the old choice is 2 and the user clicks 5, which is not loaded, so radio 2 is
    // selected again.
    if (owner.dataModel.configLoaded[selectedRadioNum]) {
      owner.defaultRadios[selectedRadioNum].setSelected(true);
      owner.radioSelected[selectedRadioNum] = true;
    } else {
      owner.defaultRadios[oldRadioNum].setSelected(true);
      owner.radioSelected[oldRadioNum] = true;
    }
  }

}
