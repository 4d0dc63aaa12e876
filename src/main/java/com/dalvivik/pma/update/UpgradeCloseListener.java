/*
 * Routes the upgrade window's close event to the frame's closeUpgrade method.
 */
package com.dalvivik.pma.update;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class UpgradeCloseListener extends WindowAdapter {
  
  private final UpgradeFrame frame;
  
  UpgradeCloseListener(UpgradeFrame outer) {
    frame = outer;
  }
    
  public void windowClosing(WindowEvent e) {
    frame.closeUpgrade();
  }
}
