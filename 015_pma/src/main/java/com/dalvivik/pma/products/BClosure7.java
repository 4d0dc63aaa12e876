package com.dalvivik.pma.products;

class BClosure7 extends Thread {
  private final MainFrame mainFrame;

  BClosure7( final MainFrame mainFrame )
  {
    this.mainFrame = mainFrame;
  }

  /**
   * Passes false to rebootPrinter, off the event thread.
   */
  public void run() { mainFrame.rebootPrinter(false); }
}
