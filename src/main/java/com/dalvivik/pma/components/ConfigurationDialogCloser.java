package com.dalvivik.pma.components;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closes the status-monitor settings dialog when its window is closed. */
class ConfigurationDialogCloser extends WindowAdapter {
  private final ConfigurationDialog owner;

  ConfigurationDialogCloser(ConfigurationDialog owner) {
    this.owner = owner;
  }

  public void windowClosing(WindowEvent e) {
    owner.closeDialog();
  }
}
