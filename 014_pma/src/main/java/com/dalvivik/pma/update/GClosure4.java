/*
 * Handles a radio button click in the config selector by parsing the action command as the config
 * index. Radios are reset through updateRadios, and the clicked one is kept only if its config is
 * enabled and its checkbox is ticked; otherwise the previous selection is restored.
 */
package com.dalvivik.pma.update;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GClosure4 implements ActionListener
{
   private final ConfigSettingsStep.ConfigSelectorDialog panel;

   GClosure4(ConfigSettingsStep.ConfigSelectorDialog panel)
   {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent ae)
   {
      // The action command must be a decimal index, or parseInt throws NumberFormatException.
      int selectedNum = Integer.parseInt(ae.getActionCommand());

      int lastSelectedCfgNum = 0;
      // Keeps the highest index still flagged in selected, defaulting to 0 when none is.
      for (int i = 0; i < panel.selected.length; i++)
      {
         if (panel.selected[i])
         {
            lastSelectedCfgNum = i;
         }
      } //for

      panel.updateRadios();
      if ( (panel.dataModel.enabledConfigs[selectedNum]) &&
          (panel.checkBoxes[selectedNum].isSelected()))
      {
         panel.radioButtons[selectedNum].setSelected(true);
         panel.selected[selectedNum] = true;
      }
      else
      {
         panel.radioButtons[lastSelectedCfgNum].setSelected(true);
         panel.selected[lastSelectedCfgNum] = true;
      }
   }
}
