package com.dalvivik.pma.printer;

import com.dalvivik.pma.util.PpmUtils;

import java.util.Observable;

/**
 * Helper class to block until Observable events from the printer
 * report this port's connection status.
 */
public class ConnectionWaiter
  implements ConnectionCallback {

  /** Flag to indicate that we are closed or cancelled. */
  private boolean done       = false;
  /** Flag indicating this connection event waiter has been connected successfully. */
  private boolean connected  = false;
  /** Flag to indicate that the controlling printer has paused. */
  private boolean paused     = false;
  /** The device we are waiting to connect to. */
  protected PrinterMaintenance printer = null;


  /**
   * Registration happens at construction, so events can arrive before waitForConnection is called.
   */
  public ConnectionWaiter(PrinterMaintenance printer) {
    this.printer = printer;

    // we need to monitor notifications
    if (printer != null)
      printer.addObserver(this);
  } // end of constructor


  /**
   * Callback invoked when the connection is closed.
   */
  public void onClosed() {
    // nothing to do
  }


  /**
   * Method that blocks until a connection occurs or this
   * connection is cancelled via the cancel method.
   * No timeout parameter is given, so this will block for an
   * unlimited time.
   */
  public boolean waitForConnection() {
    // There is no timeout; the loop ends only on a connect, a close or cancel event, or a halted
    // printer.
    while ((!this.connected) && (!this.done)) {
      PpmUtils.pause(50L);
      // A halted printer counts as done, so the method returns false.
      if (this.printer.isHalted())
        done = true;
    }

    return this.connected;
  } // end of waitForConnection


  /**
   * Method that returns the boolean setting indicating the
   * current connection state.
   *
   * @return True if a connection has been made.
   */
  public boolean isConnected() {
    return this.connected;
  }


  /**
   * Detaches a connection or wait instance from the callback
   * manager.
   *
   * @param code The code passed on to the printer.
   */
  public void cancel(int code) {
    // check for relay and remove notify
    if (this.printer != null) {
      // Unlike detach, this removes the observer through the printer together with a code.
      this.printer.removeObserver(this, code);
    }

    // disabled listening and just be inative
    this.connected = false;
    this.done      = true;
  } // end of cancel


  /**
   * Detaches a connection or wait instance from the callback
   * manager.
   */
  public void detach() {
    // check for relay we're done
    if (this.printer != null) {
      this.printer.deleteObserver(this);
    }

    // disabled listening and just be inative
    this.connected = false;
    this.done      = true;
  } // end of detach


  /**
   * This informs this calling observer object of events that have occurred
   * on the object. If the object is active, the socket is either connected
   * or has connected.
   *
   * @param o The Object that is watched for data.
   * @param arg The argument which contains the data to be watched.
   */
  public void update(Observable o, Object arg) {
    // must be one of our objects
    if ((o instanceof PrinterMaintenance) && (arg instanceof ObservableDevice.Event)) {
      ObservableDevice.Event e = (ObservableDevice.Event)arg;
      PrinterMaintenance printer = (PrinterMaintenance)o;

      // Codes 11, 19 and 21 count as connected; 12, 15 and 66 end the wait and unregister this
      // observer.
      switch (e.code) {
        case 11:
        case 19:
        case 21:
          // indicate it
          this.connected = true;
          break;

        case 12:
        case 15:
        case 66:
          // device gone, stop waiting
          printer.deleteObserver(this);
          this.done      = true;
          this.connected = false;
          break;

        case 14:
          this.connected = false;
          break;

        case 27:
          // This resumes the port on the printer and leaves both the connected and done flags
          // unchanged.
          printer.resumePort(this);
          break;

        case 22:
          this.paused = true;
          break;

        case 23:
          this.paused = false;
          break;

        case 64:
          // Code 64 resets the port mode to 0 and drops the connection flag without ending the
          // wait.
          printer.applyPortMode(0, false);
          this.connected = false;
          break;
      }
    }
  } // end of update


} // end of ConnectionWaiter class
