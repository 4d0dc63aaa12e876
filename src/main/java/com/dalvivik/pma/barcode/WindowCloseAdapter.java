package com.dalvivik.pma.barcode;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hands the report generator's window closing to its own close handling.
 */
class WindowCloseAdapter extends WindowAdapter {
  ReportGenerator owner;

  WindowCloseAdapter(ReportGenerator owner) {
    this.owner = owner;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    owner.onWindowClose(e);
  }
}
