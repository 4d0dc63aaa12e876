package com.dalvivik.pma.products;

/**
 * Runs rebootSelectedPrinter(false) on a separate thread.
 */
class BClosure7 extends Thread {
  /**
   * Refers to the ProductFrame that owns this thread.
   */
  private final  ProductFrame owner;

  /**
   * Constructor.
   *
   * @param frame the object that contains this thread
   */
  BClosure7(ProductFrame frame)
  {
    owner = frame;
  }
    
  public void run() {
    // Same as BClosure5, except that it passes false to rebootSelectedPrinter.
    owner.rebootSelectedPrinter(false);
  }
}
