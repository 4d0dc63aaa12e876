package com.dalvivik.pma.update;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener that decides whether closing the update frame needs confirmation.
 */
class FClosure2
  extends WindowAdapter
{
  private final UpdateFrame frame;
  
  FClosure2(UpdateFrame frame)
  {
    this.frame = frame;
  }
  
  public void windowClosing(WindowEvent event)
  {
    // While an update is running the user has to confirm before closing
    if (frame.isUpdateRunning())
    {
      // If the user declines, the window stays open and the update keeps running.
      if (frame.confirmExit()) {
        frame.closeFrame();
      }
    }
    else {
      frame.closeFrame();
    }
  }
}
