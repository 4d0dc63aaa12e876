/*
 * Moves keyboard focus away from a parent component once a given dialog has closed, polling on its
 * own thread.
 */
package com.dalvivik.pma.products;

import java.awt.Component;
import java.awt.Window;

class FocusTransferThread extends Thread {

   private final Window dialog;
   private final Component parent;
   private final ProductFrame productFrame;

   FocusTransferThread(ProductFrame productFrame, Window dialog, Component parent) {
      this.productFrame = productFrame;
      this.dialog = dialog;
      this.parent = parent;
   }

   public void run() {
      // wait for the dialog to go away
      try {

         // Checks every 100 ms; if the dialog never hides, this loop never ends.
         while (dialog.isVisible()) {
            Thread.sleep(100L);
         }

         parent.transferFocus();

      } catch (Exception e) {
         // An interrupt during sleep ends the wait without moving the focus.
         e.printStackTrace();
      }
   }
}
