/*
 * Handles the batch download window's close event by calling the frame's exitApp, with an extra
 * check while an abort is under way.
 */
package com.dalvivik.pma.update;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class BatchDownloadCloseListener extends WindowAdapter{
  
  private final BatchDownloadFrame frame;
  
  BatchDownloadCloseListener(BatchDownloadFrame outer) {
    frame = outer;
  }
  
  /* while aborting, exit only after the user confirms */
  public void windowClosing(WindowEvent e) {
    if (frame.isAborting()) {
      // When confirmAbort returns false, exitApp is not called.
      if (frame.confirmAbort())
        frame.exitApp();
    }
    else {
      frame.exitApp();
    }
  }
}
