package com.dalvivik.pma.products;

import java.awt.Component;

class FocusTransferThread extends Thread {

   private final ButtonDialog dialog;
   private final Component parent;
   private final ProductFrame productFrame;

   FocusTransferThread(ProductFrame productFrame, ButtonDialog dialog, Component parent) {
      this.productFrame = productFrame;
      this.dialog = dialog;
      this.parent = parent;
   }

   public void run() {
      // wait for the dialog to go away
      try {

         while (dialog.isVisible()) {
            Thread.sleep(100L);
         }

         parent.transferFocus();

      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
