package com.dalvivik.pma.products;

class HotkeyRebootThread extends Thread {
  private final ProductFrame mainFrame;

  HotkeyRebootThread( final ProductFrame mainFrame )
  {
    this.mainFrame = mainFrame;
  }

          /**
           * Passes true to rebootPrinter, off the event thread.
           */
          public void run() { mainFrame.rebootPrinter(); }
        }
