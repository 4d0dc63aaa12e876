package com.dalvivik.pma.util;

import javax.swing.SwingUtilities;

/**
 * A task runs compute once on its own thread; the thread is created in the constructor and begins
 * only when start is called.
 */
public abstract class BackgroundTask {

  /**
   * Holds the worker thread until it has finished or been cancelled.
   */
  private static class ThreadHolder {

    /**
     * Null means finished or cancelled; awaitResult and start both check it.
     */
    private Thread thread;
    ThreadHolder(Thread thread) {
      this.thread = thread;
    }
    
    synchronized Thread getThread() {
      return thread;
    }
    
    synchronized void clearThread() {
      thread = null;
    }
     
  }

  private ThreadHolder worker;
  private Object result;
    
  protected synchronized Object getResult() {
    return result;
  }
  
  private synchronized void setResult(Object result) {
    this.result = result;
  }

  /**
   * Override this method with the lengthy computation to be performed such that
   * it will not block other threads that need to respond to the user.
   */
  public abstract Object compute();
  
  /**
   * Override this method in order to perform any GUI work after the thread is complete.
   */
  public void onFinished() {
  }

  /**
   * Cancel the task by interrupting its thread.
   */
  public void cancel() {
    Thread thread = worker.getThread();
    if (thread != null) {
      thread.interrupt();
    }
    // After clearing, awaitResult returns at once even if compute is still running.
    worker.clearThread();
  }
  
  /**
   * Call this method in order to await the results of the lengthy computation.
   * Calling this method blocks the current thread.
   * 
   * @return result of lengthy computation, or null if interrupted or no result
   */
  public Object awaitResult() {
    Thread t;
    while ((t = worker.getThread()) != null) {
      try {
        t.join();
      } catch (InterruptedException e) {
        // The interrupt flag is restored for the caller, and null is returned.
        Thread.currentThread().interrupt();
        return null;
      }
    }
    return getResult();
  }
      
  public BackgroundTask() {

    /**  
     * Runs onFinished on the AWT event queue thread.
     */
    final Runnable doFinished = new Runnable() {
      public void run() {
        onFinished();
      }
    };
    
    /** 
     * Stores the result of compute, releases the thread holder and then
     * schedules onFinished on the event queue thread.
     */
    final Runnable runnable = new Runnable() {
      public void run() {
        try {
          setResult(compute());
        } finally {
          // Cleared even if compute throws, so waiters are not left blocked; onFinished then never
          // runs.
          worker.clearThread();
        }
        // onFinished runs on the event thread after the result is stored, so it can read
        // getResult.
        SwingUtilities.invokeLater(doFinished);
      }
    };

    Thread thread = new Thread(runnable);
    worker = new ThreadHolder(thread);
    
  }
  
  /**
   * Run the substantive worker thread by calling the compute method as a thread.
   */
  public void start() {
    Thread thread = worker.getThread();
    // After cancel or completion start does nothing, so a task can only run once.
    if (thread != null) {
      thread.start();
    }
    
  }

}
