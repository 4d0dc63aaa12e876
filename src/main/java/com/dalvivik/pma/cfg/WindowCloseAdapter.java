package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes a menu editor frame when its window is closed.
 * 
 */
class WindowCloseAdapter extends WindowAdapter {
  MenuEditorFrame owner;
  
  WindowCloseAdapter(MenuEditorFrame owner) {
    this.owner = owner;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    // Closing the window goes through the owner's close logic instead of the default frame close.
    owner.closeAndDispose();
  }
}
