/*
 * Relays a window's closing to adaptee.this_windowClosing with the event unchanged; the other
 * WindowAdapter callbacks keep their empty defaults.
 */
package com.dalvivik.pma.bvfy;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards window closing events to the OdvReportGenerator.
 */
class OdvReportGenerator_this_windowAdapter
    extends WindowAdapter {
  OdvReportGenerator adaptee;

  OdvReportGenerator_this_windowAdapter(OdvReportGenerator adaptee) {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
