/*
 * Thread that calls productFrame.rebootPrinter(false), so that reboot variant runs off the thread
 * that starts it.
 */
package com.dalvivik.pma.products;

class ProductFrame$6 extends Thread {
  //~ Instance fields ========================================================

  private final ProductFrame productFrame;

  //~ Constructors ===========================================================

  ProductFrame$6(ProductFrame productFrame) {
    this.productFrame = productFrame;
  }

  //~ Methods ================================================================

  public void run() {
    productFrame.rebootPrinter(false);
  }
}
