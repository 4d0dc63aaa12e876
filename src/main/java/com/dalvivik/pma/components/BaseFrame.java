package com.dalvivik.pma.components;

import com.dalvivik.pma.ctrlport.PortListener;
import com.dalvivik.pma.event.PrinterObserver;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.StatusSource;
import com.dalvivik.pma.util.MessageBundle;

import java.awt.Frame;
import java.util.MissingResourceException;
import java.util.Observable;

import javax.swing.JFrame;

/**
 * Base of the windows that work on one printer session. Added as an observer of the session, the
 * frame builds and shows itself once the session reports the connection ready, and closes by
 * leaving the session.
 */
public abstract class BaseFrame extends JFrame implements PrinterObserver, PortListener {

  protected PrinterSession device = null;

  protected Frame ownerFrame = null;

  protected MessageBundle messages;

  private boolean built = false;
  private boolean building = false;
  // shown once built; false keeps the window hidden (a panel driven remotely)
  private boolean showWhenBuilt = true;
  // the session is reconnecting (status 9) until it reports the connection again
  protected boolean busy = false;

  public BaseFrame(Frame owner, PrinterSession device, String bundleName) {
    this.device = device;
    this.ownerFrame = owner;
    // Closing is left to the subclasses, which confirm it first.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    try {
      if (bundleName != null) {
        messages = new MessageBundle('e', bundleName);
      }
    } catch (MissingResourceException e) {
      System.out.println("Can't find resources");
    }
  }

  public BaseFrame(Frame owner, PrinterSession device, String bundleName, boolean visible) {
    this(owner, device, bundleName);
    this.showWhenBuilt = visible;
  }

  /**
   * Builds the window once the session is ready; false closes it again.
   */
  public abstract boolean build();

  /**
   * Only the first call builds; calls made meanwhile return at once.
   */
  private void buildOnce() {
    synchronized (this) {
      if (building || built) {
        return;
      }
      building = true;
    }
    built = build();
    if (built) {
      if (showWhenBuilt)
        setVisible(true);
    } else {
      leave();
    }
    building = false;
  }

  public void update(Observable o, Object arg) {
    switch (((StatusSource.StatusMessage) arg).code) {
    case 9:
      busy = true;
      break;
    case 11:
    case 19:
    case 21:
      busy = false;
      // Built on its own thread so the session's notifier is not held up.
      new Thread() {
        public void run() {
          buildOnce();
        }
      }.start();
      break;
    case 12:
    case 15:
    case 66:
      leave();
      break;
    case 27:
      device.activateLink(this);
      break;
    default:
      break;
    }
  }

  /**
   * Leaves the session and closes the window.
   */
  public void requestClose() {
    leave();
  }

  private void leave() {
    device.deleteObserver(this);
    dispose();
  }

  public void markClosed(String name) {
  }

  public void appendData(String name, byte[] data) {
  }

  /** True once the window has been built on the session's ready report. */
  public boolean isReady() {
    return built;
  }

  /** True while the window is built and its session link is open. */
  public boolean isConnected() {
    return built && device.isBusy();
  }

  public PrinterSession getPrinter() {
    return device;
  }

  /** The main window's action number for this kind of window (the subclasses name it); -1 for none. */
  public int getComponentId() {
    return -1;
  }
}
