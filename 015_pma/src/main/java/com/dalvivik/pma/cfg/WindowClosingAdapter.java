/*
 * Forwards a window-closing event to its NicSetupFrame's closeFrame, so the frame decides what
 * closing does.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingAdapter extends WindowAdapter {

  private final NicSetupFrame outer;

  WindowClosingAdapter(NicSetupFrame outer) {
    this.outer = outer;
  }

  public void windowClosing(WindowEvent we) {
    outer.closeFrame();
  }
}
