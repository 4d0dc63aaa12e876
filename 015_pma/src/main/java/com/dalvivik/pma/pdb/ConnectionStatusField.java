/*
 * A disabled AWT text field that listens both to a printer session and to that session's text
 * terminal. On every notification from either, it pushes the terminal's current contents to the
 * status frame under the printer's name. A status message whose code is 55 or higher first turns
 * the terminal into a connection-lost alert. Call removeObservers when the field is discarded,
 * since the constructor subscribes to both sources.
 */
package com.dalvivik.pma.pdb;

import java.awt.TextField;
import java.util.Observable;
import java.util.Observer;

class ConnectionStatusField extends TextField implements Observer
{
  protected PrinterSession printer;
  protected PrinterStatusFrame panel;

  public ConnectionStatusField( PrinterStatusFrame aPanel, PrinterSession aPrinter )
  {
    panel = aPanel;
    printer = aPrinter;
    setEnabled( false );
    aPrinter.terminal.addObserver( this ); // Subscribe to Text Terminal changes.
    aPrinter.addObserver( this ); // Subscribe to status changes.
  }

  public void requestDisconnect()
  {
    printer.sendControl( (byte) 2 );
  }

  public void removeObservers()
  {
    if( printer != null )
    {
      if( printer.terminal != null )
      {
        printer.terminal.deleteObserver( this );
      }
      printer.deleteObserver( this );
    }
  }

  @Override
  public void update( Observable obs, Object obj )
  {
    if( printer.terminal != null )
    {
      boolean lost = false;

      if( obj instanceof PrinterStatus.StatusMessage )
      {
        PrinterStatus.StatusMessage status = (PrinterStatus.StatusMessage)obj;
        if( status.code >= 55 )
        {
          lost = true;
        }
      }
      if( lost )
      {
        printer.terminal.setAlert( true );
        printer.terminal.setMessage( "Connection Lost", 0 );
        printer.terminal.setMessage( "", 1 );
      }
      panel.updateRow( printer.getPrinterName(), printer.terminal );
    }
  }
}
