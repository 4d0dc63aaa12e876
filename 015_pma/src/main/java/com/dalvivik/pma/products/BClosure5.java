package com.dalvivik.pma.products;

class BClosure5 extends Thread {
  private final MainFrame mainFrame;

  BClosure5( final MainFrame mainFrame )
  {
    this.mainFrame = mainFrame;
  }

          /**
           * Passes true to rebootPrinter, off the event thread.
           */
          public void run() { mainFrame.rebootPrinter(true); }
        }
