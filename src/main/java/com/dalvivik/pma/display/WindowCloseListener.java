/*
 * Adapts AWT window events for a PanelFrame: only windowClosing is overridden, passing the event
 * to the frame's onWindowClosing.
 */
package com.dalvivik.pma.display;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards window-closing events to the owning frame.
 */
class WindowCloseListener extends WindowAdapter {
  PanelFrame owner;

  WindowCloseListener(PanelFrame owner) {
    this.owner = owner;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    owner.onWindowClosing(e);
  }

}
