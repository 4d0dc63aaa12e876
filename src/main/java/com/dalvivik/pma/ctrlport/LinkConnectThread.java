/*
 * Runs the control port's init on its own thread and turns the outcome into a numeric result code.
 * A Swing timer ticks once a second and checks the elapsed time. Once the limit has passed, it
 * flags a timeout and interrupts this thread. Callers start the thread, then read isTimedOut and
 * getResult.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.codec.PrinterSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.UnknownHostException;

import javax.swing.Timer;

public class LinkConnectThread extends Thread implements ActionListener {
   protected PrinterSession session;
   protected boolean timedOut = false;
   protected long startTime;
   protected int timeoutMillis;

   /**
    * Stays -1 when init returns 0 without throwing; every failure path overwrites it.
    */
   protected int result = -1;

   protected Timer timer = new Timer(1000, this);

   public LinkConnectThread(PrinterSession session, int timeoutSeconds) {
      this.session = session;
      timeoutMillis = timeoutSeconds * 1000;
   }

   public void run() {
      timer.start();
      startTime = System.currentTimeMillis();
      
      try {
         int init = session.ctrlPort.init();

         // A return of 1 maps to 33, and any other nonzero value maps to 34.
         if(init != 0) {
            if(init == 1) {
               result = 33;
            }
            else {
               result = 34;
            }
         }
      }
      catch(UnknownHostException e) {
         result = 31;
      }
      catch(java.net.ConnectException e) {
         result = 40;
      }
      catch(java.net.NoRouteToHostException e) {
         result = 32;
      }
      catch(Exception e) {
         result = 30;
      }

      timer.stop();
   }

   public boolean isTimedOut() {
      return timedOut; 
   }

   public int getResult() {
      return result; 
   }
   
   public void actionPerformed(ActionEvent ae) { // implementation of ActionListener
      // With timeoutSeconds 5 the limit is 5000 ms, so the first tick after startTime + 5000 sets
      // the flag.
      if(System.currentTimeMillis() > startTime + timeoutMillis) {
        timedOut = true;
       timer.stop();
        interrupt();
      }
   }
}
