/*
 * Edits a BeepAction's beep count with a spinner limited to 1 to 5: acceptsAction lays out the
 * panel and loads the count from the given action, and getAction builds a new BeepAction from the
 * spinner.
 */
package com.dalvivik.pma.gpio;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;

class BeepConfigPanel extends EntityPanel {
   private NumberSpinner beepCount = new NumberSpinner(1L, 1L, 5L);

   public boolean acceptsAction(GpioAction ga) {
      this.initBorder("beepSettings");
      this.add(new JLabel(" Beep Count:"), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 2, new Insets(5, 5, 5, 11), 0, 0));
      this.add(this.beepCount, new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D, 13, 1, new Insets(5, 0, 5, 5), 20, 15));
      // The cast requires ga to be a BeepAction; any other action type throws ClassCastException.
      this.beepCount.applyValue((long)((BeepAction)ga).getBeepCount());
      return true;
   }

   public GpioAction getAction() {
      BeepAction answer = new BeepAction();
      answer.setBeepCount(this.beepCount.getValue());
      return answer;
   }
}
