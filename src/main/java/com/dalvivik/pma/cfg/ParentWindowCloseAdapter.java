package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

////////////////////////////////////////////////////////////////////////////////
/**
 *
 * The ParentWindowCloseAdapter is used to close a MenuEditorFrame.
 */
class ParentWindowCloseAdapter extends WindowAdapter
{
  /**
   * The editor to cancel when its parent window closes.
   */
  MenuEditorFrame target;
  
  /**
   * Constructor
   */
  ParentWindowCloseAdapter( MenuEditorFrame target)
  {
    this.target = target;
  }

   
  /**
   *
   * This method is called when the window is closing.
   */  
  public void windowClosing( WindowEvent e)
  {
    // Closing the window cancels the edit, so changes are not saved.
    target.closeAndDispose();
  }
}
