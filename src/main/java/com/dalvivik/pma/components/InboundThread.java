package com.dalvivik.pma.components;

import com.dalvivik.pma.device.Printer;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads what the external debugger's client sends and passes it on to the printer. Input on the
 * MISC port is read and dropped, since that stream only carries printer output.
 */
class InboundThread extends Thread {

   private Printer printer;
   private DataInputStream in;
   private boolean misc;
   private volatile boolean fInterrupted = false;

   public InboundThread(Printer printer, DataInputStream in, boolean misc) {
      this.printer = printer;
      this.in = in;
      this.misc = misc;
      setDaemon(true);
      start();
   }

   public void run() {
      byte[] buf = new byte[256];
      while (!fInterrupted) {
         int n;
         try {
            n = in.read(buf);
         } catch (IOException e) {
            break;
         }
         if (n < 0) {
            break;
         }
         if (n > 0 && !misc) {
            byte[] b = new byte[n];
            System.arraycopy(buf, 0, b, 0, n);
            printer.sendBytes(b);
         }
      }
   }

   void dispose() {
      fInterrupted = true;
      interrupt();
   }
}
