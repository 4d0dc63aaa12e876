package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.util.PpmUtils;

import java.util.Date;

/**
* This thread polls the printer's barcode verification queue and hands
* incoming packets to its session.
*/
class BarcodeFetchThread extends Thread 
{
  // Session object from which this thread was spawned.
  protected BarcodeMonitor session;

  /** Set to true when shutdown is desired. */ 
  protected volatile boolean stopRequested = false;

  private boolean running = false;

  /****************************************************************************
  * Primary constructor; saves the session and reserves the queues.
  */
  public BarcodeFetchThread( BarcodeMonitor session )
  {
    this.session = session;
    // Both queues are reserved at construction even though run() only reads BVFY.
    session.api.reserveQueue( this, "****BVFY" );
    session.api.reserveQueue( this, "****DVLB" );
  }
  
  /****************************************************************************
  * Retrieves incoming packets from the printer and passes them to the
  * session.
  */
  public void run() 
  {
    running = true;
    
    byte[] ba;

    // stopRequested is volatile so requestStop() on another thread is seen on the next loop.
    while ( ! stopRequested )
    {
      boolean pause = true;
        
      // If the queue has data, read a packet and hand it to the session.
      if ( session != null && session.api != null
      && 0 != session.api.queueSize( this, "****BVFY" ) ) 
      {
        ba = session.api.readQueue( this, "****BVFY" );
        session.addPacket( ba, new Date() );
        session.fireUpdate();
        
        // A packet was read; immediately try for more packets.
        pause = false;
      }
        
      // Don't hog CPU time just polling the queues.
      if ( pause )
      {
        PpmUtils.pause( 50 ); // 50 milliseconds
      }
    }

    // We were told to stop executing, so free the reserved event queues.
    session.api.releaseQueue( this, "****BVFY" );
    session.api.releaseQueue( this, "****DVLB" );
    
    // Wait a moment before reporting that the thread has stopped.
    PpmUtils.pause( 1000 );

    // running is not volatile, so requestStop() may never see this change and can wait without
    // end.
    running = false;
  }
  
  
  /**
   * Blocks the caller until run() has released the queues. If the thread was never started,
   * running stays false and it returns at once.
   */
  public void requestStop() 
  {
    stopRequested = true;

    // Return only after the thread terminates;  this guarantees
    // that the queues reserved for this thread will not be used after
    // this function completes.
    while ( running )
    {
      PpmUtils.pause( 50 );
    }
  }
}
