package com.dalvivik.pma.status;

import com.dalvivik.pma.event.PrinterObserver;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;

/**
 * JobWaiter waits for a job on a printer to finish by observing the printer.
 */
public class JobWaiter implements PrinterObserver {

// ------------------------------INSTANCE VARIABLES----------------------------------------------

  /* The printer that we're waiting on, if it's not null.*/
  protected PrinterSession printer = null;

// ------------------------------INSTANCE VARIABLES----------------------------------------------

  private boolean finished=false;                // Whether or not printing is finished
  private boolean succeeded=false;               // Whether or not printing was successful
  private boolean paused = false;                // Whether or not printing is paused

// ------------------------------CONSTRUCTOR-----------------------------------------------------

  /** Create the job waiter. */
  public JobWaiter(PrinterSession printer) {
    this.printer = printer;
    if (printer != null) {
      printer.addObserver(this);
    }
  }

// ------------------------------METHODS---------------------------------------------------------

  /** Resets the job's stuff.  This doesn't actually do anything for a JobWaiter, per se, as it's
  * just waiting on a particular printer.*/
  public void reset() {
  }

  /** Halts the thread until a response is generated.
  * Returns whether or not the job was successful.
  */
  public boolean waitForCompletion() {
    // Polls every 50 ms until update or abort ends the wait; printer must be non-null here, or
    // this throws NullPointerException.
    while (!succeeded && !finished) {
      PpmUtils.pause(50);
      // A cancelled session ends the wait and returns the current succeeded value, which is
      // normally false.
      if (printer.isCancelled()) {
        finished = true;
      }
    }
    return succeeded;
  }

  /** Whether or not the job completed successfully.*/
  public boolean isSucceeded() {
    return succeeded;
  }

 /**
 * Stops waiting, removing this job from the printer with the given code.
 */
  public void abort(int anomalyCode) {
    if (printer != null) {
        // The observer is removed through the session together with the anomaly code, rather than
        // through plain deleteObserver.
        printer.removeObserverWithMode(this, anomalyCode);
    }
    succeeded = false;
    finished = true;

  }
  /** Stops observing the printer and ends the wait. */
  public void detach() {
    if (printer != null) {
        printer.deleteObserver(this);
    }
    succeeded = false;
    finished = true;
  }

  /**
   * Tracks the job's status from the status messages sent by the printer.
   */
  public void update(Observable observable, Object arg) {
    if (observable instanceof PrinterSession) {
      if (arg instanceof StatusSource.StatusMessage) { // then it's a synchronous status event.
        StatusSource.StatusMessage msg = (StatusSource.StatusMessage)arg;
        PrinterSession activePrinter = (PrinterSession)observable;
        switch (msg.code) {
          case 11:
          case 19:
          case 21:
            // Finished with the job.
            succeeded = true;
            break;
          case 12:
          case 15:
          case 66:
            // The job failed: stop observing the printer.
            activePrinter.deleteObserver(this);
            finished = true;
            succeeded = false;
            break;
          case 14:
            // This clears success but does not end the wait.
            succeeded = false;
            break;
          case 64:
            // Forwards code 0 to the session before clearing success; the wait continues.
            activePrinter.dispatchCode(0, false);
            succeeded = false;
            break;
          case 22:
            // The paused flag is only recorded; waitForCompletion does not read it.
            paused = true;
            break;
          case 23:
            paused = false;
            break;
          case 27:
            activePrinter.activateLink(this);
            break;
        } // End case
      } // End if StatusMessage
    } // If it's a PrinterSession
  } // End update.
} // End class.
