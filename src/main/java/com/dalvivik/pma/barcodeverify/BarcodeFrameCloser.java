/*
 * Passes the window closing event to the frame, which stops the refresh timer, ends a connected
 * session and disposes the window.
 */
package com.dalvivik.pma.barcodeverify;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class BarcodeFrameCloser extends WindowAdapter
{
  BarcodeVerificationFrame frame;

  BarcodeFrameCloser( BarcodeVerificationFrame frame )
  {
    this.frame = frame;
  }

  @Override
  public void windowClosing( WindowEvent e )
  {
    frame.onWindowClosing( e );
  }
}
