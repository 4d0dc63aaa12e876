package com.dalvivik.pma.components;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Turns a window-close request into the owner's exit handling.
 */
class VClosure2 extends WindowAdapter {

  private final UpgradeWizard2 owner;

  VClosure2(UpgradeWizard2 owner) {
    this.owner = owner;
  }

  public void windowClosing(WindowEvent e) {
    owner.requestExit();
  }
}
