package com.dalvivik.pma.products;

class BClosure5 extends Thread {
  private final ProductFrame mainFrame;

  BClosure5( final ProductFrame mainFrame )
  {
    this.mainFrame = mainFrame;
  }

          /**
           * Passes true to rebootPrinter, off the event thread.
           */
          public void run() { mainFrame.rebootPrinter(); }
        }
