/*
 * Shows the loading dialog from its own thread, so its modal wait happens here rather than in the
 * loader.
 */
package com.dalvivik.pma.update;

import javax.swing.JDialog;

class LoadingIndicator extends Thread {
  private final JDialog          dialog;
  private final ConfigSettingsLoader owner;

  LoadingIndicator(ConfigSettingsLoader owner, JDialog loading) {
    this.owner = owner;
    this.dialog = loading;
  }

  @Override
  public void run() {
    dialog.setVisible(true);
  }
}
