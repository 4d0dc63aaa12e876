/*
 * Waits on its own thread until the splash window is hidden, checking every 100 ms, then moves
 * keyboard focus from the given component to the next one in its focus cycle.
 */
package com.dalvivik.pma.products;

import java.awt.Component;

class SplashFocusThread extends Thread {

  private final ProductFrame owner;
  private final SplashWindow splashWindow;
  private final Component parent;

  SplashFocusThread( ProductFrame frame,
             SplashWindow splashScreen,
             Component elementHavingFocus )
  {
    owner = frame;
    splashWindow = splashScreen;
    parent = elementHavingFocus;
  }
  
  public void run() {
    try {
      while (splashWindow.isVisible()) {
        Thread.sleep(100);
      }// End while
      
      parent.transferFocus();
    }// End try
    catch (Exception ex) {
      ex.printStackTrace();
    }// End catch
  }
}
