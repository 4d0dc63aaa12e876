/*
 * Thread whose run calls rebootPrinter on the given frame, keeping the reboot off the starting
 * thread.
 */
package com.dalvivik.pma.products;

class HotkeyRebootThread extends Thread {
  private final ProductFrame mainFrame;

  HotkeyRebootThread( final ProductFrame mainFrame )
  {
    this.mainFrame = mainFrame;
  }

          /**
           * Calls rebootPrinter off the event thread.
           */
          public void run() { mainFrame.rebootPrinter(); }
        }
