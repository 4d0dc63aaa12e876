package com.dalvivik.pma.components;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Turns a window-close request into the owner's exit handling.
 */
class VClosure2 extends WindowAdapter {

  private final TableWindow owner;

  VClosure2(TableWindow owner) {
    this.owner = owner;
  }

  public void windowClosing(WindowEvent e) {
    owner.requestExit();
  }
}
