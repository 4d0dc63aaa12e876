/*
 * Sends a window-closing event to the dialog's closeDialog, so the close box runs the dialog's own
 * close steps.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConfigWindowCloser extends WindowAdapter {

  ConfigNamesDialog frame;

  ConfigWindowCloser(ConfigNamesDialog cnd) {
    frame = cnd;
  }

  public void windowClosing(WindowEvent e) {
    frame.closeDialog();
  }
}
