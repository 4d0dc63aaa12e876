/*
 * Counts down an expired beta on each timer tick, using the static ProductFrame.timerCount it
 * shares with the error task: each run shows a dialog or closes the frame according to the count,
 * then increments it.
 */
package com.dalvivik.pma.products;

import java.util.TimerTask;

import javax.swing.JOptionPane;

class DemoTimerTask extends TimerTask {

   private final ProductFrame productFrame;

   DemoTimerTask(ProductFrame productFrame) {
      this.productFrame = productFrame;
   }

   public void run() {
      // Tick 0 warns of the expiry, tick 1 gives one minute's notice, tick 2 shows nothing, tick 3
      // says it is closing, and tick 4 or later calls the frame's exit handler.
      if (ProductFrame.timerCount == 0) {
         // showMessageDialog is modal, so this run blocks until the user closes the dialog, and
         // later ticks of the same Timer wait behind it.
         JOptionPane.showMessageDialog(null,
                                       "This Beta version has exceed its demonstration period.\n" +
                                       "Please save all your files or you will lose your work.\n",
                                       "Beta Demonstration Period Has Expired!",
                                       JOptionPane.ERROR_MESSAGE);
      }
      else if (ProductFrame.timerCount == 1) {
         JOptionPane.showMessageDialog(null,
                                       "This program will close in one minute.\n" +
                                       "Please save all your files or you will lose your work.\n",
                                       "Beta Demonstration Period Has Expired!",
                                       JOptionPane.ERROR_MESSAGE);
      }
      else if (ProductFrame.timerCount == 3) {
         JOptionPane.showMessageDialog(null,
                                       "Closing now!\n" +
                                       "Call Halvern for more information on getting a released version.",
                                       "Beta Demonstration Period Has Expired!",
                                       JOptionPane.ERROR_MESSAGE);
      }
      else if (ProductFrame.timerCount >= 4) {
         productFrame.Exit_actionPerformed();
      }

      // Incremented after every branch, so each tick that returns normally advances the shared
      // count.
      ProductFrame.timerCount++;
   }
}
