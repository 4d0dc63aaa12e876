/*
 * Runs a thread, started by its constructor, that writes to a named control-port channel, then
 * polls every 50 ms and calls owner.activate each time it drains available data. requestStop ends
 * the loop, after which run flushes the channel and sleeps one second before finishing.
 */
package com.dalvivik.pma.panel;

import com.dalvivik.pma.ctrlport.ControlPortReader;

/**
 * Polls the port channel, drains any data that arrives and notifies the owner each time.
 */
class PollerThread extends Thread
{
   protected OperatorPanel2 owner;
   protected String channel;
   protected ControlPortReader port;
   /**
    * Volatile so a stop requested from another thread ends the polling loop.
    */
   protected volatile boolean stopRequested = false;

   public PollerThread(OperatorPanel2 owner, ControlPortReader port, String channel)
   {
      this.owner = owner;
      this.channel = channel;
      this.port = port;
      start();
   }

   public void run()
   {
      port.write(this, channel);
      while (!stopRequested)
      {
         if (port.available(this, channel) > 0)
         {
            port.readAvailable(this, channel);
            owner.activate();
         }
         else
         {
            try
            {
               sleep(50);
            }
            catch (Exception e)
            {
            }
         }
      }
      port.flush(this, channel);
      try
      {
         sleep(1000);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   public void requestStop()
   {
      stopRequested = true;
   }
}
