/*
 * Printer maintenance object that, besides the normal observer list, keeps its BaseConfigWindow
 * observers in a vector so it can enable, refresh or find them as a group. addObserver and
 * removeObserver keep that vector in step with registration. closePort refreshes every window
 * before the port closes. handleEvent and onPortClosed add the device to, and remove it from, the
 * database's open-printer list.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.components.BaseConfigWindow;
import com.dalvivik.pma.messages.PrinterSession;
import com.dalvivik.pma.printer.ObservableDevice;
import com.dalvivik.pma.printer.PrinterMaintenance;
import com.dalvivik.pma.printer.PrinterProperties;
import com.dalvivik.pma.products.ProductFrame;

import java.util.Enumeration;
import java.util.Observer;
import java.util.Vector;

public class ComponentObservable extends PrinterMaintenance {

   private Vector components = new Vector();

   public ComponentObservable(PrinterProperties pprop) {
      super(pprop);
   }

   public void setAllEnabled(boolean enabled) {
      Enumeration e = components.elements();
      while (e.hasMoreElements()) {
         ((BaseConfigWindow) e.nextElement()).setEnabled(enabled);
      }
   }

   public void refreshAll() {
      int i = 0;
      // Copies the windows into an array first, so a refresh that adds or removes observers does
      // not change the vector while it is being enumerated.
      BaseConfigWindow[] compRefArr = new BaseConfigWindow[components.size()];
      Enumeration e = components.elements();
      while (e.hasMoreElements()) {
         compRefArr[i++] = (BaseConfigWindow) e.nextElement();
      }
      for (i = 0; i < compRefArr.length; i++) {
         compRefArr[i].refresh();
      }
   }

   public void closePort() {
      // Windows refresh while the port is still open.
      refreshAll();
      super.closePort();
   }

   public BaseConfigWindow findComponent(int id) {
      Enumeration e = components.elements();
      while (e.hasMoreElements()) {
         BaseConfigWindow bcw = (BaseConfigWindow) e.nextElement();
         if (bcw.getComponentId() == id) {
            return bcw;
         }
      }
      return null;
   }

   /**
    * Only deletes the matching window from the observer list; the components vector is left as it
    * is.
    */
   public synchronized void removeComponent(int id) {
      Enumeration e = components.elements();
      while (e.hasMoreElements()) {
         BaseConfigWindow bcw = (BaseConfigWindow) e.nextElement();
         if (bcw.getComponentId() == id) {
            BaseConfigWindow bcwRem = findComponent(id);
            deleteObserver(bcwRem);
         }
      }
   }

   public void addObserver(Observer o) {
      super.addObserver(o);
      // When it's a BaseConfigWindow add it to our vector.
      if (o instanceof BaseConfigWindow && !components.contains(o)) {
         components.addElement(o);
      }
   }

   public void removeObserver(Observer o, int systemId) {
      if (o instanceof BaseConfigWindow) {
         components.remove(o);
      }
      super.removeObserver(o, systemId);
   }

   public void handleEvent(ObservableDevice.Event evt) {
      // Events of type 11 register this device as open in the database before the parent class
      // handles the event.
      if (evt.type == 11) {
         // Add this device to the list of open ones in PDB.
         ProductFrame.getDatabase().addOpenPrinter(this);
      }
      super.handleEvent(evt);
   }

   public void onPortClosed(PrinterSession ps) {
      // Taken off the database's open list only after the parent class has handled the close.
      super.onPortClosed(ps);
      ProductFrame.getDatabase().removeOpenPrinter(this);
   }
}
