package com.dalvivik.pma.printerdb;

import com.dalvivik.pma.comm.Port;
import com.dalvivik.pma.components.TermFrame;
import com.dalvivik.pma.event.AsyncObservable;
import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.event.SessionConfig;
import com.dalvivik.pma.products.ProductFrame;

import java.util.Enumeration;
import java.util.Observer;
import java.util.Vector;

/**
 * Printer session that also tracks the TermFrame observers attached to it, so they can be enabled,
 * found or closed as a group.
 */
public class ObservablePrinterGroup extends PrinterSession {
  
  // Terminal frames observing this session.
  private Vector observers = new Vector();

  public ObservablePrinterGroup(SessionConfig config) {
    super(config);
  }

  // Enables or disables every attached terminal frame.
  public void setAllEnabled(boolean enabled) {
    Enumeration e = observers.elements();
    while (e.hasMoreElements()) {
      TermFrame frame = (TermFrame) e.nextElement();
      frame.setEnabled(enabled);
    }
  }
  // Closes every attached terminal frame.
  public void releaseAll() {

    int i = 0;
    // Copy first, closing a frame may detach it from the list.
    TermFrame group[] = new TermFrame[observers.size()];
    Enumeration e = observers.elements();
    while (e.hasMoreElements()) {
      group[i++] = (TermFrame) e.nextElement();
    }
    for (int c = 0; c < group.length; c++) {
      group[c].closeWindow();
    }
  }
  /**
   * Terminal frames are closed before the port itself is closed.
   */
  @Override
  public void closePort() {
    releaseAll();
    super.closePort();
  }
  // Returns the attached terminal frame of the given type, or null.
  public TermFrame findById(int id) {
    Enumeration e = observers.elements();
    while (e.hasMoreElements()) {
      TermFrame frame = (TermFrame) e.nextElement();
      if (frame.getTermType() == id) {
        return frame;
      }
    }
    return null;
  }
  // Removes the attached terminal frame of the given type as an observer.
  synchronized public void removeById(int id) {
    Enumeration e = observers.elements();
    while (e.hasMoreElements()) {
      if (((TermFrame) e.nextElement()).getTermType() == id) {
        deleteObserver(findById(id));
      }
    }
  }
  @Override
  public void addObserver(Observer o) {
    super.addObserver(o);
    // Every observer is registered with the superclass, but only TermFrames are tracked here, and
    // each one only once.
    if (o instanceof TermFrame && !observers.contains(o)) {
      observers.addElement(o);
    }
  }
  @Override
  public void detachObserver(Observer o, int flags) {
    if (o instanceof TermFrame) {
      observers.remove(o);
    }

    super.detachObserver(o, flags);
  }
  // Registers this printer as open when message type 11 arrives.
  @Override
  public void onMessage(AsyncObservable.Message msg) {
    if (msg.type == 11) {
      ProductFrame.getDatabase().addOpenPrinter(this);
    }

    super.onMessage(msg);
  }
  @Override
  public void releasePortIfCurrent(Port port) {
    super.releasePortIfCurrent(port);

    ProductFrame.getDatabase().removeOpenPrinter(this);
  }
}
