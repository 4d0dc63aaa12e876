/*
 * Forwards the closing of an OdvPrintersFrame window to that frame's this_windowClosing method.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrintersFrame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OdvPrintersFrameCloser extends WindowAdapter
{
  OdvPrintersFrame frame;

  OdvPrintersFrameCloser( OdvPrintersFrame frame )
  {
    this.frame = frame;
  }

  @Override
  public void windowClosing( WindowEvent we )
  {
    frame.this_windowClosing();
  }
}
