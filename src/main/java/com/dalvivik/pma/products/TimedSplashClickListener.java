package com.dalvivik.pma.products;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Closes the timed splash window when it is clicked. */
class TimedSplashClickListener extends MouseAdapter {
  private final TimedSplashWindow window;

  TimedSplashClickListener(TimedSplashWindow window) {
    this.window = window;
  }

  public void mousePressed(MouseEvent evt) {
    window.setVisible(false);
    window.dispose();
  }
}
