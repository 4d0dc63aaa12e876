/*
 * Runs the frame's rebootPrinter call on its own thread, the same work ExitThread does.
 */
package com.dalvivik.pma.products;

class ShutdownThread extends Thread {

   private final ProductFrame productFrame;

   ShutdownThread(ProductFrame productFrame) {
      this.productFrame = productFrame;
   }

   public void run() {
      productFrame.rebootPrinter();
   }
}
