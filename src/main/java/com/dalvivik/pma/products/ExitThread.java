/*
 * Runs the frame's rebootPrinter call on a separate thread so the caller does not wait for it.
 */
package com.dalvivik.pma.products;

class ExitThread extends Thread {

   private final ProductFrame productFrame;

   ExitThread(ProductFrame productFrame) {
      this.productFrame = productFrame;
   }

   public void run() {
      productFrame.rebootPrinter();
   }
}
