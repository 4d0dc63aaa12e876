/*
 * Observes a printer connection and turns its message codes into a success flag and a finished
 * flag, which waitForResult polls every 50 ms. There is no timeout: the wait ends only when a
 * success code arrives, or when a failure code, abort or detach ends it.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;

public class ResponseWaiter implements StatusObserver
{
  private boolean finished = false;
  private boolean succeeded = false;
  private boolean paused = false;

  public PrinterConnection source = null;

  public ResponseWaiter( PrinterConnection source )
  {
    this.source = source;

    if( source != null )
    {
      source.addObserver( this );
    }
  }

  @Override
  public void refresh()
  {
  }

  public boolean waitForResult()
  {
    while( !succeeded && !finished )
    {
      PpmUtils.pause( 50L );
    }
    return succeeded;
  }

  public boolean getResult()
  {
    return succeeded;
  }

  /**
   * Unsubscribes through the connection's mode-aware removal, passing p_eid.
   */
  public void abort( int p_eid )
  {
    if( source != null )
    {
      source.removeObserverWithMode( this, p_eid );
    }

    succeeded = false;
    finished = true;
  }

  public void detach()
  {
    if( source != null )
    {
      source.deleteObserver( this );
    }

    succeeded = false;
    finished = true;
  }

  @Override
  public void update( Observable o, Object arg )
  {
    if( (o instanceof PrinterConnection) && (arg instanceof MessageSource.Message) )
    {
      MessageSource.Message inputs = (MessageSource.Message)arg;
      PrinterConnection session = (PrinterConnection)o;

      // Codes 12, 15 and 63 end the wait as a failure and unsubscribe. Codes 14 and 61 only clear
      // success without ending the wait. Codes 11, 19 and 21 set success, which by itself ends the
      // wait.
      switch( inputs.code )
      {
        case 22:
          paused = true;
          break;
        case 23:
          paused = false;
          break;
        case 12:
        case 15:
        case 63:
          session.deleteObserver( this );
          finished = true;
          succeeded = false;
          break;
        case 61:
          session.sendCodeMode(0, false);
          // NOTE: Fall through
        case 14:
          succeeded = false;
          break;
        case 11:
        case 19:
        case 21:
          succeeded = true;
          break;
        case 26:
          session.resumeSession( this );
          break;
      }
    }
  }
}
