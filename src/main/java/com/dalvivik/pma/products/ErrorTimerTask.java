/*
 * Shuts the program down after an internal error, sharing the static ProductFrame.timerCount with
 * the demo task: tick 0 shows a one-minute warning, tick 1 shows nothing, and tick 2 or later
 * shows a closing notice and calls the frame's exit handler.
 */
package com.dalvivik.pma.products;

import java.util.TimerTask;

import javax.swing.JOptionPane;

class ErrorTimerTask extends TimerTask {

   private final ProductFrame productFrame;

   ErrorTimerTask(ProductFrame productFrame) {
      this.productFrame = productFrame;
   }

   public void run() {
      if (ProductFrame.timerCount == 0) {
         JOptionPane.showMessageDialog(null,
                                       "This program has detected an internal error and will shut down in one minute!\n" +
                                       " Please save all your files or you will lose your work.\n" +
                                       " Error code #5551212.",
                                       "Internal Program Error Detected",
                                       JOptionPane.ERROR_MESSAGE);
      }
      else if (ProductFrame.timerCount >= 2) {
         JOptionPane.showMessageDialog(null,
                                       "Closing now!\n" +
                                       "Call Halvern and report Error code #5551212!",
                                       "Internal Program Error Detected",
                                       JOptionPane.ERROR_MESSAGE);
         productFrame.Exit_actionPerformed();
      }
      // Incremented on every tick; the modal dialog at tick 2 holds this run until it is
      // dismissed, so the exit happens only after the user's click.
      ProductFrame.timerCount++;
   }
}
