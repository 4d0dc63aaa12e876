package com.dalvivik.pma.device;

import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;

/**
 * A printer observer that keeps its connection: when the session is closed
 * or a reconnect fails, it attaches itself again (which opens a new session)
 * until disconnect() is called.
 */
public class PersistentPrinterObserver extends DefaultPrinterObserver {

  /** seconds between two attempts to attach again */
  private static final int RETRY_SECONDS = 30;

  private volatile boolean released = false;
  private boolean retrying = false;

  public PersistentPrinterObserver(Printer printer) {
    super(printer);
  }

  public void update(Observable observable, Object arg) {
    super.update(observable, arg);
    if (arg instanceof PrinterObservable.Message) {
      int id = ((PrinterObservable.Message) arg).id;
      if (id == 14 || id == 66)
        attachAgain();
    }
  }

  private synchronized void attachAgain() {
    if (released || retrying || printer == null)
      return;
    retrying = true;
    new Thread() {
      public void run() {
        PpmUtils.pause(RETRY_SECONDS * 1000L);
        retrying = false;
        if (!released) {
          printer.deleteObserver(PersistentPrinterObserver.this, 0);
          printer.addObserver(PersistentPrinterObserver.this);
        }
      }
    }.start();
  }

  public void disconnect(int keepAliveTimeInSeconds) {
    released = true;
    super.disconnect(keepAliveTimeInSeconds);
  }

  public void disconnect() {
    released = true;
    super.disconnect();
  }
}
