/*
 * Base window tied to a PrinterSession as an observer. Status events passed to update() move it
 * through busy, ready, failed and hidden states. Certain codes start a background thread that
 * calls the subclass's connect() once, then shows the frame or disposes it. Other threads call
 * waitReady() to block until that start-up settles; it polls the ready, failed, starting and
 * launching flags. The close and failure paths detach the frame from the session before disposing
 * it, so no further status events reach it.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.CtrlSession;
import com.dalvivik.pma.session.PrinterObserver;
import com.dalvivik.pma.session.PrinterSession;
import com.dalvivik.pma.session.StatusNotifier.StatusEvent;
import com.dalvivik.pma.util.MessageBundle;
import com.dalvivik.pma.util.PpmUtils;

import java.awt.Frame;
import java.util.MissingResourceException;
import java.util.Observable;

import javax.swing.JFrame;

/**
 * This class is intended to be used as a superset of JFrame for windows that
 * work on a printer session.
 */

public abstract class BaseFrame extends JFrame implements PrinterObserver,
                                                          CtrlSession {


  /**
   * Session whose status events drive this frame; update(), startConnection() and shutdown()
   * dereference it without a null check.
   */
  protected PrinterSession session = null;

  protected Frame          parentFrame = null;

  /**
   * Stays null unless a resource file name is passed to the constructor, and also stays null if
   * loading it throws MissingResourceException.
   */
  protected MessageBundle resources;
  protected boolean       paused = false;
  private boolean         ready = false;
  private boolean         failed = false;
  /**
   * When false, a successful connect() leaves the frame invisible; it comes from the vis
   * constructor argument and defaults to true.
   */
  protected boolean        visible = true;
  private boolean         started = false;
  private boolean         busy = false;
  /**
   * Set by status code 22 and cleared by status code 23 in update().
   */
  protected boolean       hidden = false;

  public static final int EVENT_0 = 0;

  public static final int EVENT_1 = 1;

  public static final int EVENT_2 = 2;

  public static final int EVENT_3 = 3;

  public static final int EVENT_4 = 4;

  public static final int EVENT_5 = 5;

  public static final int EVENT_6 = 6;

  public static final int EVENT_7 = 7;

  public static final int EVENT_8 = 8;

  public static final int EVENT_9 = 9;

  public static final int EVENT_10 = 10;

  public static final int EVENT_11 = 11;


  public BaseFrame(final Frame parent, final PrinterSession session) {
    this(parent, session, null, true);
  }


  public BaseFrame(final Frame parent, final PrinterSession session,
                   final boolean vis) {
    this(parent, session, null, vis);
  }


  public BaseFrame(final Frame parent, final PrinterSession session,
                   final String rscFileName) {
    this(parent, session, rscFileName, true);
  }


  /**
   * The other constructors delegate here. Window-close clicks do nothing by default, so subclasses
   * decide how closing happens. A missing resource bundle is only reported on standard output and
   * leaves resources null.
   */
  public BaseFrame(final Frame parent, final PrinterSession session,
                   final String rscFileName, final boolean vis) {
    try {
      this.session = session;
      this.visible = vis;
      parentFrame = parent;

      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      if (rscFileName != null) {
        resources = new MessageBundle('e', rscFileName);
      }

    } catch (MissingResourceException e) {
      System.out.println("Can't find resources");
    }
  }


  @Override
  public void onStatus(final String msg) {

  }


  @Override
  public void onData(final String streamName, final byte buff[]) {

  }


  public void close() {
    shutdown();
  }

  /**
   * initialized records whether connect() succeeded. starting guards against overlapping
   * start-ups. launching is volatile because update() sets it before the start-up thread runs, and
   * waitReady() polls it from another thread.
   */
  private boolean initialized = false;
  private boolean starting    = false;
  private volatile boolean launching = false;


  /**
   * Runs on the thread spawned by update(). The synchronized check lets one start-up proceed; a
   * second arrival only clears launching and returns. connect() is tried only while initialized is
   * false, so start events after a success just reset the flags. On failure the frame removes
   * itself as observer and disposes.
   */
  private void startConnection() {
    synchronized (this) {
      if (starting) {
        launching = false;
        return;
      }
      starting = true;
      launching = false;
    }

    if (!initialized) {
      initialized = connect();
      if (initialized) {
        if (visible) {
          setVisible(true);
        }
      } else {
        session.deleteObserver(this);
        dispose();
      }
    }
    starting = false;

  }



  public boolean waitReady() {
    // Polls every 50 ms while neither ready nor failed is set, or while a start-up is queued
    // (launching) or running (starting). If no such event ever arrives, the caller blocks
    // indefinitely.
    while ((!ready && !failed) || starting || launching) {
      PpmUtils.pause(50);
    }
    // ready alone is not enough: a start event sets ready before connect() runs, so a failed
    // connect() still yields false through initialized.
    return (ready && initialized);
  }


  public boolean isBusy() {
    return busy;
  }


  public boolean isReady() {
    return ready;
  }


  public PrinterSession getSession() {
    return session;
  }


  @Override
  public void update(final Observable o, final Object arg) {

    // arg is assumed to be a StatusEvent; any other object throws ClassCastException.
    StatusEvent event = (StatusEvent) arg;
    switch (event.code) {

    case 9:
      busy = true;
      ready = false;
      break;

    case 11:
    case 19:
    case 21:

      Thread thread = new Thread() {
        @Override
        public void run() {
          startConnection();
        }
      };
      // launching is raised before the thread starts so waitReady() cannot return in the gap
      // before startConnection() sets starting.
      launching = true;
      thread.start();
      busy = false;
      ready = true;
      break;

    case 12:
    case 15:
    case 66:
      failed = true;
      session.deleteObserver(this);
      dispose();
      break;

    // Sends port command 0, then falls through to clear ready like code 14.
    case 64:
      session.sendPortCommandAsync(0, false);
      // fall through

    case 14:
      ready = false;
      break;

    case 16:
    case 17:
    case 18:
      ready = false;
      break;

    case 22:
      hidden = true;
      break;

    case 23:
      // The port command is sent only when the session reports its port started; hidden is cleared
      // either way.
      if (session.isPortStarted()) {
        session.sendPortCommandAsync(0, false);
      }

      hidden = false;
      break;

    case 27:
      session.enableListening((PrinterObserver) this);
      break;

    default:
      break;
    }
  }


  public boolean isStarting() {
    return starting;
  }


  public boolean isInitialized() {
    return initialized;
  }


  /**
   * Shuts the frame down when the connection type is 0 or 1; for any other type it only disables
   * the window.
   */
  private void checkSession() {

    int connType = session.getConnectionType();

    if (connType != 0 && connType != 1) {
      setEnabled(false);
    } else {
      shutdown();
    }

  }


  /**
   * Method: connect - derived classes should override and return true. If
   * connection fails, return false and the frame is disposed.
   * @return boolean
   */
  public abstract boolean connect();


  /**
   * Return a value indicating the relative priority of this dialog.
   */
  public abstract int getPriority();


  /**
   * The observer is removed before disposing so no status event is handled by a disposed frame.
   */
  public void shutdown() {
    session.deleteObserver(this);
    dispose();
  }


  /**
   * Returns the paused field whatever the argument is.
   */
  public boolean isPaused(final boolean pauseModeFlag) {
    return paused;
  }

}
