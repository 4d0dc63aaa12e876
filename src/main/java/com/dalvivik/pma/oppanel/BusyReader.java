package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.ctrlport.PmaDemultiplexer;

/**
  * This thread is spawned for handling "Busy" status.
  *
  */

class BusyReader extends Thread
{
  protected PnlBase op;
  protected PmaDemultiplexer demuxer;
  protected String streamName;
  protected volatile boolean stopReader = false;

  /**
   * @param op PnlBase
   * @param pmaIO PmaDemultiplexer
   * @param streamName String
   */
  public BusyReader(PnlBase op, PmaDemultiplexer pmaIO, String streamName)
  {
    this.op = op;
    this.streamName = streamName;
    demuxer = pmaIO;
    start();
  }

   @Override
   public void run()
   {
     // The consumer is registered on the reader's own thread, before the first poll.
     demuxer.addConsumer(this, streamName);  // connect to physical stream
     while (!stopReader)
     {
       if (demuxer.getAvailable(this, streamName) > 0)
       {
         byte []b = demuxer.getBytes(this, streamName);
         for (int i=0; i<b.length; i++)
         {
           // Each byte '1' sets busy and then sleeps one second, so a run of n '1' bytes holds the
           // reader for n seconds; any other byte clears busy at once.
           if (b[i] == (byte)'1')
           {
             op.setBusyState(true);
             try
             {
               sleep(1000);    /* sleep for 1 second */
             }catch (InterruptedException ie)
             {
             }
           }
           else
           {
             op.setBusyState(false);
           }
         }
       }
       else
       {
         try
         {
           // With nothing available the stream is polled every 50 ms until stopReading is called.
           sleep(50);       /* check every 50 milliseconds */
         }
         catch (Exception inte)
         {
         }
       }
     }  // end-while (!stopReader)
     demuxer.removeConsumer(this,streamName);
     try
     {
       // The one-second pause runs after the consumer is removed, just before the thread ends.
       sleep(1000);
     }
     catch (Exception ex)
     {
       ex.printStackTrace();
     }
   }

   /**
    * Asks the reader loop to end.
    */
   public void stopReading()
   {
     // The loop only sees this flag between polls, so the thread can finish up to about a second
     // later.
     stopReader = true;
   }

}
