package com.dalvivik.pma.update;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DClosure2 extends WindowAdapter {
  
  private final UpgradeFrame frame;
  
  DClosure2(UpgradeFrame outer) {
    frame = outer;
  }
    
  /**
   * Closing is handed to the frame rather than disposing the window here.
   */
  public void windowClosing(WindowEvent e) {
    frame.closeUpgrade();
  }
}
