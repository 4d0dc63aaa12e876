/*
 * Passes a window-closing event to the PrinterStatusFrame given at construction through its
 * onWindowClosing method, and ignores every other window event.
 */
package com.dalvivik.pma.pdb;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter
    extends WindowAdapter
{
  PrinterStatusFrame owner;

  WindowCloseAdapter(PrinterStatusFrame whichFrame) {
    owner = whichFrame;
  }

  public void windowClosing(WindowEvent exitEvent) {
    owner.onWindowClosing(exitEvent);
  }
}
