package com.dalvivik.pma.pattern;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards the CST test window's closing event to the window itself.
 */
class LabelStore extends WindowAdapter {

  private CstEditorFrame frame;

  LabelStore(CstEditorFrame frame) {
    this.frame = frame;
  }

  public void windowClosing(WindowEvent e) {
    frame.windowClosing(e);
  }
}
