/*
 * Forwards a window-closing event from an AWT window to the this_windowClosing method of the
 * CstTestDialog it was built with.
 */
package com.dalvivik.pma.paa;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CstTestDialog_this_windowAdapter extends WindowAdapter {
  CstTestDialog adaptee;

  CstTestDialog_this_windowAdapter(CstTestDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
