/*
 * Thread that closes the frame's configuration window: it calls shutdown, then dispose, and
 * finally clears the field. The cleared field lets ProductFrame see that no configuration window
 * is open.
 */
package com.dalvivik.pma.products;

class ProductFrame$5 extends Thread {
  //~ Instance fields ========================================================

  private final ProductFrame productFrame;

  //~ Constructors ===========================================================

  ProductFrame$5(ProductFrame productFrame) {
    this.productFrame = productFrame;
  }

  //~ Methods ================================================================

  public void run() {
    productFrame.configWindow.shutdown();
    productFrame.configWindow.dispose();
    productFrame.configWindow = null;
  }
}
