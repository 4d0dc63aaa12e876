/*
 * Printer that tracks its attached PrinterApplication observers and keeps the printer database's
 * list of open printers in step. addObserver and the two-argument deleteObserver add and remove
 * applications in openApplications. enableApplications, getApplication, closeApplication and
 * closeAllApplications then walk that list. Sending message 11 adds the printer to the database's
 * open list, and a closed session removes it. dispose closes every recorded application before the
 * base printer is disposed.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.PrinterApplication;
import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.PrinterObservable;
import com.dalvivik.pma.device.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.session.PmaSession;

import java.util.Enumeration;
import java.util.Observer;
import java.util.Vector;

public class PdbPrinter extends Printer {

  /**
   * Each PrinterApplication appears at most once, in the order it was added.
   */
  private Vector openApplications = new Vector();


  public PdbPrinter(PrinterProperties props) {
    super(props);
  }


  public void enableApplications(boolean fEnabled) {
    Enumeration enumList = openApplications.elements();
    while (enumList.hasMoreElements()) {
      PrinterApplication application = (PrinterApplication)enumList.nextElement();
      application.setEnabled(fEnabled);
    }
  }


  public void closeAllApplications() {
    int index = 0;
    // The applications are copied into an array first, so a change close makes to openApplications
    // cannot disturb the loop that walks them.
    PrinterApplication[] applications = new PrinterApplication[this.openApplications.size()];
    Enumeration enumList = openApplications.elements();
    while (enumList.hasMoreElements()) {
      applications[index++] = (PrinterApplication)enumList.nextElement();
    }

    for (index = 0; index < applications.length; ++index) {
      applications[index].close();
    }
  }


  public void dispose() {
    closeAllApplications();
    super.dispose();
  }


  /**
   * Linear scan in insertion order; returns the first application with this ID, or null when none
   * matches.
   */
  public PrinterApplication getApplication(int applicationID) {
    Enumeration enumList = openApplications.elements();
    while (enumList.hasMoreElements()) {
      PrinterApplication application = (PrinterApplication)enumList.nextElement();
      if (application.getApplicationID() == applicationID) {
        return application;
      }
    }
    return null;
  }


  /**
   * Removes the observer of each open application with this ID. A copy of the list is walked,
   * since deleteObserver takes each one out of openApplications.
   */
  public synchronized void closeApplication(int applicationID) {
    Enumeration enumList = new Vector(openApplications).elements();
    while (enumList.hasMoreElements()) {
      PrinterApplication application = (PrinterApplication)enumList.nextElement();
      if (application.getApplicationID() == applicationID) {
        deleteObserver(application);
      }
    }
  }


  public void addObserver(Observer o) {
    super.addObserver(o);

    if (o instanceof PrinterApplication) {
      // super.addObserver is still called for a repeat, but the list keeps only one entry.
      if (!openApplications.contains(o)) {
        openApplications.addElement(o);
      }
    }
  }


  public void deleteObserver(Observer o, int keepAliveTimeInSeconds) {
    if (o instanceof PrinterApplication) {
      openApplications.remove(o);
    }
    super.deleteObserver(o, keepAliveTimeInSeconds);
  }


  /**
   * Forwards the message; message id 11 also registers this printer
   * as open in the printer database.
   */
  public void sendMessage(PrinterObservable.Message message) {
    
    if (message.id == 11) {
      // Registration happens before the message is passed on to the base printer.
      ProductFrame.getPdb().addOpenPrinter(this);
    }
    
    super.sendMessage(message);
  }


  /**
   * Removes this printer from the printer database's list of open printers.
   */
  public void sessionClosed(PmaSession closedSession) {
    super.sessionClosed(closedSession);
    ProductFrame.getPdb().removeOpenPrinter(this);
  }
  
}
