/*
 * Passes the window-closing event to the frame's this_windowClosing method; other window events
 * keep WindowAdapter's empty handlers.
 */
package com.dalvivik.pma.bvfy;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OdvPrintersFrame_this_windowAdapter extends WindowAdapter {
  OdvPrintersFrame adaptee;
  OdvPrintersFrame_this_windowAdapter(OdvPrintersFrame adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing();
  }
}
