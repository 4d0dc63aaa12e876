package com.dalvivik.pma.components;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Revalidates the owning dialog's input after every key release.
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
