/*
 * Forwards a window-closing event to its ConfigNamesFrame's closeDialog, so the frame decides what
 * closing does.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseWindowAdapter extends WindowAdapter {

  ConfigNamesFrame owner;

  CloseWindowAdapter(ConfigNamesFrame owner) {
    super();
    this.owner = owner;
  }

  public void windowClosing(WindowEvent event) {
    owner.closeDialog();
  }
}
