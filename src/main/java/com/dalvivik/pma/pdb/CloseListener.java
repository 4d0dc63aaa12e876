/*
 * Disposes the owning download frame as soon as the user asks to close its window.
 */
package com.dalvivik.pma.pdb;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseListener extends WindowAdapter
{
  ConfigDownloadFrame owner;

  CloseListener( ConfigDownloadFrame p_owner )
  {
    owner = p_owner;
  }

  @Override
  public void windowClosing( WindowEvent e )
  {
    owner.dispose();
  }
}
