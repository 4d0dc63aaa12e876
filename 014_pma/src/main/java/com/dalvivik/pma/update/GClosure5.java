/*
 * Handles a checkbox click in the config selector, with the action command parsed as the config
 * index. In single mode, unticking the box whose radio is on moves the radio to the first enabled,
 * ticked config. When pending is set instead, the clicked config's radio is selected and pending
 * is cleared. In multi mode, ticking a box selects its radio.
 */
package com.dalvivik.pma.update;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GClosure5 implements ActionListener
{
   private final ConfigSettingsStep.ConfigSelectorDialog panel;

   GClosure5(ConfigSettingsStep.ConfigSelectorDialog panel)
   {
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent ae)
   {
      int selectedNum = Integer.parseInt(ae.getActionCommand());
      if (panel.isSingleMode())
      {

         if (!panel.checkBoxes[selectedNum].isSelected() &&
             panel.radioButtons[selectedNum].isSelected())
         {
            // If no config is both enabled and ticked, the radios are left unchanged.
            for (int i = 0; i < panel.checkBoxes.length; i++)
            {
               if ( (panel.dataModel.enabledConfigs[i]) &&
                   (panel.checkBoxes[i].isSelected()))
               {
                  panel.radioButtons[i].setSelected(true);
                  panel.updateRadios();
                  panel.selected[i] = true;
                  break;
               } //if
            } //for
            // Returning here skips the pending check below for this click.
            return;
         } //if

         if (panel.pending)
         {
            panel.radioButtons[selectedNum].setSelected(true);
            panel.updateRadios();
            panel.selected[selectedNum] = true;
            panel.pending = false;
         } //if
      }
      else // multi-download mode
      {
         if (panel.checkBoxes[selectedNum].isSelected())
         {
            panel.radioButtons[selectedNum].setSelected(true);
            panel.updateRadios();
            panel.selected[selectedNum] = true;
         } //if

      }

   }
}
