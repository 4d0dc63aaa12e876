/*
 * Forwards window closing to the test frame, which clears the manager's reference and disposes
 * itself.
 */
package com.dalvivik.pma.cst;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler
    extends WindowAdapter {
  CstTestFrame owner;

  WindowCloseHandler(CstTestFrame owner) {
    this.owner = owner;
  }

  public void windowClosing(WindowEvent evt) {
    owner.handleWindowClosing(evt);
  }
}
