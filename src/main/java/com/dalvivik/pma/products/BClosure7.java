package com.dalvivik.pma.products;

class BClosure7 extends Thread {
  private final ProductFrame mainFrame;

  BClosure7( final ProductFrame mainFrame )
  {
    this.mainFrame = mainFrame;
  }

  /**
   * Passes false to rebootPrinter, off the event thread.
   */
  public void run() { mainFrame.rebootPrinter(); }
}
