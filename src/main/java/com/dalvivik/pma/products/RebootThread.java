package com.dalvivik.pma.products;

class RebootThread extends Thread {
  private final ProductFrame mainFrame;

  RebootThread( final ProductFrame mainFrame )
  {
    this.mainFrame = mainFrame;
  }

  /**
   * Calls rebootPrinter off the event thread.
   */
  public void run() { mainFrame.rebootPrinter(); }
}
