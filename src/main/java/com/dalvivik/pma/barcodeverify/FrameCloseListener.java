package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Routes the window close event to the frame's own closing handler.
 */
class FrameCloseListener extends WindowAdapter {

  OdvPrintersFrame frame;

  // -----------------------------------------------

  /**
   * This class listens for the window closing event
   * and forwards it to the frame
   */
  FrameCloseListener(final OdvPrintersFrame frame) {
    this.frame = frame;
  }

  // -----------------------------------------------

  public void windowClosing(final WindowEvent evt) {
    // Called on the event dispatch thread.
    frame.this_windowClosing();
  }
}
