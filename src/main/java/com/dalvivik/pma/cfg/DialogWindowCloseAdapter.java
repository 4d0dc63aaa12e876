package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

////////////////////////////////////////////////////////////////////////////////
/**
 *
 * The DialogWindowCloseAdapter is used to close a ConfigNamesFrame.
 */
class DialogWindowCloseAdapter extends WindowAdapter
{
  /**
   * The names frame to close when its dialog window closes.
   */
  ConfigNamesFrame target;
  
  /**
   * Constructor
   */
  DialogWindowCloseAdapter( ConfigNamesFrame target)
  {
    this.target = target;
  }

   
  /**
   *
   * This method is called when the window is closing.
   */  
  public void windowClosing( WindowEvent e)
  {
    // The close button goes through closeDialog rather than plain window disposal.
    target.closeDialog();
  }
}
