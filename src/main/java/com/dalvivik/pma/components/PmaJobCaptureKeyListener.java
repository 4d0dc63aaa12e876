package com.dalvivik.pma.components;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Refreshes the owning window's status after every key release.
 */
class PmaJobCaptureKeyListener extends KeyAdapter {
  private final PmaJobCapture owner;

  PmaJobCaptureKeyListener(PmaJobCapture dialog) {
    owner = dialog;
  }

  public void keyReleased(KeyEvent event) {
    owner.updateStatus(null);
  }
}
