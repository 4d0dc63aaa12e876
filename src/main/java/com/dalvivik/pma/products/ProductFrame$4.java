/*
 * Thread that calls productFrame.rebootPrinter(true), so the reboot runs off the thread that
 * starts it.
 */
package com.dalvivik.pma.products;

class ProductFrame$4 extends Thread {
  //~ Instance fields ========================================================

  private final ProductFrame productFrame;

  //~ Constructors ===========================================================

  ProductFrame$4(ProductFrame productFrame) {
    this.productFrame = productFrame;
  }

  //~ Methods ================================================================

  public void run() {
    productFrame.rebootPrinter(true);
  }
}
