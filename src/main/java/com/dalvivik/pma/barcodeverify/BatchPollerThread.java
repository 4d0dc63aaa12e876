package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrinter;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Date;

/**
 * Polls a batch's connection for incoming barcode verification data.
 */
class BatchPollerThread extends Thread {

  protected OdvPrinter batch;

  protected volatile boolean stopRequested = false;

  private boolean running = false;

  /*
   * constructors
   */

  /**
   * @param batch batch to monitor for new data
   */
  public BatchPollerThread(OdvPrinter batch) {
    this.batch = batch;
    batch.getPrinter().addStreamReader(this, "****BVFY");
    batch.getPrinter().addStreamReader(this, "****DVLB");
  }
  
  /**
   * run() - check for new barcode data
   */
  @Override public void run() {
    running = true;
    while (!stopRequested) {
      boolean doWait = true;

      // retrieve data from this batch if there is any
      if (batch != null && batch.getPrinter() != null &&
          batch.getPrinter().getAvailable(this, "****BVFY") != 0) {
        byte[] bytes = batch.getPrinter().getBytes(this, "****BVFY");
        batch.addBarcode(bytes, new Date());
        doWait = false;
      }

      // do not over-burden cpu
      if (doWait) {
        PpmUtils.pause(50);
      }
    }

    batch.getPrinter().removeStreamReader(this, "****BVFY");
    batch.getPrinter().removeStreamReader(this, "****DVLB");

    // wait a while before reporting the thread as stopped
    PpmUtils.pause(1000);

    running = false;
  }

  /**
   * requestStop
   * 
   * Wait for the thread to die before returning
   */
  public void requestStop() {
    stopRequested = true;
    while (running) {
      PpmUtils.pause(50);
    }
  }
}
