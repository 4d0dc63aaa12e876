/*
 * Disposes the frame's configEdit window on its own thread, then clears the reference.
 */
package com.dalvivik.pma.products;

class DisposeThread extends Thread {

   private final ProductFrame productFrame;

   DisposeThread(ProductFrame productFrame) {
      this.productFrame = productFrame;
   }

   public void run() {
      productFrame.configEdit.dispose();
      // Cleared after dispose, so the frame no longer holds the disposed window.
      productFrame.configEdit = null;
   }
}
