/*
 * Passes each window closing event of a report generator window on to that frame's own
 * windowClosing method.
 */
package com.dalvivik.pma.barcodeverify;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ReportFrameCloser extends WindowAdapter
{
  ReportGeneratorFrame frame;

  ReportFrameCloser( ReportGeneratorFrame frame )
  {
    this.frame = frame;
  }

  @Override
  public void windowClosing( WindowEvent e )
  {
    frame.windowClosing( e );
  }
}
