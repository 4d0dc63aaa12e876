package com.dalvivik.pma.components;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Revalidates the owning dialog's input after every key release.
 */
class A0Closure extends KeyAdapter {
  private final ConnectDialog owner;

  A0Closure(ConnectDialog dialog) {
    owner = dialog;
  }

  public void keyReleased(KeyEvent event) {
    owner.validateInput(null);
  }
}
