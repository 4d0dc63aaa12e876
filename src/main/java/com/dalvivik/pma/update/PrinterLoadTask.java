/*
 * Runs the frame's printer loading as a background task, showing a wait cursor while loadPrinters
 * runs.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.util.BackgroundTask;

import java.awt.Cursor;

class PrinterLoadTask extends BackgroundTask {
  
  private final BatchDownloadFrame frame;
  
  PrinterLoadTask(BatchDownloadFrame outer) {
    frame = outer;
  }
  
  public Object compute() {
    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    frame.loadPrinters();
    // The cursor is reset only when loadPrinters returns normally.
    frame.setCursor(Cursor.getDefaultCursor());
    return null;
  }
}
