/*
 * Thread that asks the poller to refresh the printer tree status every five seconds, in an endless
 * loop.
 */
package com.dalvivik.pma.components;

/**
 * Calls the poller's refresh every five seconds.
 *
 */
class TreeStatusUpdateThread extends Thread {
  private final SnmpPoller poller;

  TreeStatusUpdateThread(SnmpPoller poller) {
    this.poller = poller;
  }
  public void run() {
    while (true) {
      try {
        Thread.sleep(5000L);
      }
      catch (InterruptedException ev) {}
      poller.updatePrinterTreeStatus();
    }
  }
}
