/*
 * Runs the frame's update as a background task: construct() sets a cursor on the frame, calls
 * runUpdate, then restores the default cursor and returns null.
 */
package com.dalvivik.pma.update;

import com.dalvivik.pma.util.BackgroundTask;

import java.awt.Cursor;

class FClosure
  extends BackgroundTask
{
  private final UpdateFrame frame;
  
  FClosure(UpdateFrame frame)
  {
    this.frame = frame;
  }
  
  public Object construct()
  {
    // Show the wait cursor while the update runs
    frame.setCursor(Cursor.getPredefinedCursor(3));
    frame.runUpdate();
    frame.setCursor(Cursor.getDefaultCursor());
    return null;
  }
}
