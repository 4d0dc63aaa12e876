/*
 * Background thread that polls until the splash window is hidden and then moves keyboard focus
 * away from the given component.
 */
package com.dalvivik.pma.products;

import java.awt.Component;

class BClosure4 extends Thread {
  private final MainFrame mainFrame;

  private final SplashWindow splashWindow;
  private final Component parent;

  BClosure4( final MainFrame mainFrame, final SplashWindow splashWindow, final Component parent )
  {
    this.mainFrame = mainFrame;
    this.splashWindow = splashWindow;
    this.parent = parent;
  }

        public void run() {
          try {
            // Checks every 100 ms, so focus moves at most about 100 ms after the splash closes.
            while( splashWindow.isVisible() )
              Thread.sleep(100); 
            parent.transferFocus();
          } catch( Exception e ) { 
            e.printStackTrace();
          }
        }
      }
