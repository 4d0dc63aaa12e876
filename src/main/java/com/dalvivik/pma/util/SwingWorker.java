package com.dalvivik.pma.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on its own thread and then finished() on the event
 * dispatch thread. Subclasses override construct(); start() begins the work,
 * get() waits for its value, interrupt() stops it.
 */
public abstract class SwingWorker {

  private Object value;
  private Thread thread;

  public abstract Object construct();

  /**
   * Called on the event dispatch thread once construct() returned.
   */
  public void finished() {
  }

  protected synchronized Object getValue() {
    return value;
  }

  private synchronized void setValue(Object x) {
    value = x;
  }

  public synchronized void interrupt() {
    if (thread != null) {
      thread.interrupt();
    }
    thread = null;
  }

  /**
   * The value of construct(); waits until it is there, null when interrupted.
   */
  public Object get() {
    while (true) {
      Thread t;
      synchronized (this) {
        t = thread;
      }
      if (t == null) {
        return getValue();
      }
      try {
        t.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return null;
      }
    }
  }

  public SwingWorker() {
    final Runnable doFinished = new Runnable() {
      public void run() {
        finished();
      }
    };
    Runnable doConstruct = new Runnable() {
      public void run() {
        try {
          setValue(construct());
        } finally {
          synchronized (SwingWorker.this) {
            thread = null;
          }
        }
        SwingUtilities.invokeLater(doFinished);
      }
    };
    thread = new Thread(doConstruct);
  }

  public synchronized void start() {
    if (thread != null) {
      thread.start();
    }
  }
}
