/*
 * Watches a named port stream on the panel and resets the panel whenever bytes arrive, discarding
 * their content. It polls every 500 ms until requestStop is called, then removes its stream and
 * pauses one second before ending.
 */
package com.dalvivik.pma.display;

class PollThread extends Thread {
   protected PanelFrame panel;
   protected String portName;
   protected volatile boolean stopRequested = false;
//----------------------------------------------------
   public PollThread(PanelFrame panel, String portName) {
      this.panel = panel;
      this.portName = portName;
   }
//-----------------------------------------------------
   public void run() {
      panel.port.writeStream(this, portName);
      while (!stopRequested) {
         if (panel.port.availableBytes(this, portName) > 0) {
            panel.port.readStreamBytes(this, portName);
            panel.resetPanel();
         }
         else
            try {
               Thread.sleep(500);
            } catch (Exception ignore) {}
      }
      panel.port.removeStream(this, portName);
      try {
         Thread.sleep(1000);
      } catch (Exception e) {
         e.printStackTrace(System.err);
      }
   }
//----------------------------------------------------
   public void requestStop() {
      // Takes effect at the next loop check, so stopping can lag by up to one poll interval.
      stopRequested = true;
   }
}
