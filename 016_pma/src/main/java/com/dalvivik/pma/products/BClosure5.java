package com.dalvivik.pma.products;

/**
 * Runs rebootSelectedPrinter(true) on a separate thread.
 */
class BClosure5 extends Thread {
  /**
   * Refers to the ProductFrame that owns this thread.
   */
  private final  ProductFrame owner;

  BClosure5(ProductFrame frame)
  {
    owner = frame;
  }
    
  public void run() {
    // Once started, the reboot blocks this thread, not the starter's.
    owner.rebootSelectedPrinter(true);
  }
}
