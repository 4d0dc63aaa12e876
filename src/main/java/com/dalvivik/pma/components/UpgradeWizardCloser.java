/*
 * Forwards every window-closing event to the owning wizard's requestExit; all other window events
 * keep WindowAdapter's empty handlers.
 */
package com.dalvivik.pma.components;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class UpgradeWizardCloser extends WindowAdapter {

  private final UpgradeWizard2 owner;

  UpgradeWizardCloser(UpgradeWizard2 owner) {
    this.owner = owner;
  }

  public void windowClosing(WindowEvent e) {
    owner.requestExit();
  }
}
