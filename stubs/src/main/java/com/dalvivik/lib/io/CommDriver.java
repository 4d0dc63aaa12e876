// Stand-in for the vendor USB driver library com.dalvivik.lib.io (native, not available):
// the driver that finds the USB printers. Without USB hardware the devices are
// printers reached over TCP, listed in the system property USB_DEVICES as
// "name@host:port[,...]" (port = the printer's control port, e.g. 3001).
// DRIVER_INIT() attaches them and tells the observers with a CommPortEvent.
package com.dalvivik.lib.io;

import java.util.Observable;
import java.util.Observer;

public class CommDriver {

  private static final Observable observers = new Observable() {
    public void notifyObservers(Object arg) {
      setChanged();
      super.notifyObservers(arg);
    }
  };
  private static boolean initialized = false;

  public static synchronized void DRIVER_INIT() {
    if (initialized)
      return;
    initialized = true;
    String[] devices = System.getProperty("USB_DEVICES", "").split(",");
    for (int i = 0; i < devices.length; i++) {
      String d = devices[i].trim();
      int at = d.indexOf('@');
      int colon = d.lastIndexOf(':');
      if (at <= 0 || colon <= at)
        continue;
      CommPortIdentifier cpi = CommPortIdentifier.add(d.substring(0, at),
          d.substring(at + 1, colon), Integer.parseInt(d.substring(colon + 1)));
      observers.notifyObservers(new CommPortEvent(cpi, 1, true));
    }
  }

  public static void addObserver(Observer o) {
    observers.addObserver(o);
  }
}
