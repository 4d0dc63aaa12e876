/*
 * Pumps the bytes for one transfer key from the listener's printer to the listener. It registers
 * with startTransfer, then polls, reads and passes each chunk to appendData until stopped, and
 * finally calls finishTransfer and markClosed. It stops on cancel or, when the timeout is nonzero,
 * after that much idle time.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.util.PpmUtils;

public class ReaderThread extends Thread {
   protected PortListener session = null;
   protected String name = null;
   protected volatile boolean stopped = false;

   private long lastActivity = 0;
   private long timeoutMillis = 0;

   public ReaderThread(PortListener s, String key, long timeout) {
      super();

      timeoutMillis = timeout;

      name = key;
      session = s;
   }

   public ReaderThread(PortListener s, String key) {
       this(s, key, 0);
   }

   public void run() {
      byte[] bytes = null;
      long idleTime;

      // A null listener ends the thread without registering a transfer or calling markClosed.
      if(session == null) return;

      com.dalvivik.pma.status.PrinterSession printer = session.getPrinter();
      printer.startTransfer(this, name);

      lastActivity = System.currentTimeMillis();

      while(! stopped) {
         if(printer.pollTransfer(this, name) > 0) {
            bytes = printer.readTransfer(this, name);
            session.appendData(name, bytes);
            lastActivity = System.currentTimeMillis();
         }
         else {
            idleTime = System.currentTimeMillis() - lastActivity;

            // A timeout of 0 means wait until cancelled. With 5000, polls every 50 ms and stops on
            // the first idle poll 5000 ms after the last data arrived.
            if(timeoutMillis != 0 && idleTime >= timeoutMillis) {
               stopped = true;
            }
            else {
               PpmUtils.pause(50);
            }
         }
      }

      printer.finishTransfer(this, name);
      session.markClosed(name);
   }

   public void cancel() { stopped = true; }
}
