// Stand-in for the vendor USB driver library com.dalvivik.lib.io (native, not available):
// identifies one USB device found by CommDriver. Port type 6 is USB.
// getState(1): the device is attached; getState(2): its port is open.
package com.dalvivik.lib.io;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommPortIdentifier {

  public static final int PORT_USB = 6;

  private static final List<CommPortIdentifier> ports = new ArrayList<CommPortIdentifier>();

  private final int deviceId;
  private final String name;
  final String host;
  final int port;
  private USBPort usbPort = null;
  private String owner = null;

  private CommPortIdentifier(int deviceId, String name, String host, int port) {
    this.deviceId = deviceId;
    this.name = name;
    this.host = host;
    this.port = port;
  }

  static synchronized CommPortIdentifier add(String name, String host, int port) {
    CommPortIdentifier cpi = new CommPortIdentifier(ports.size(), name, host, port);
    ports.add(cpi);
    return cpi;
  }

  public static synchronized CommPortIdentifier getPortIdentifier(int deviceId) throws NoSuchPortException {
    for (CommPortIdentifier cpi : ports)
      if (cpi.deviceId == deviceId)
        return cpi;
    throw new NoSuchPortException("No USB device " + deviceId);
  }

  public static synchronized Iterator<CommPortIdentifier> getPortIdentifiers(int portType) {
    List<CommPortIdentifier> list = new ArrayList<CommPortIdentifier>();
    if (portType == PORT_USB)
      list.addAll(ports);
    return list.iterator();
  }

  public int getPortType() {
    return PORT_USB;
  }

  public int getDeviceId() {
    return deviceId;
  }

  public String getName() {
    return name;
  }

  /**
   * 1: the device is attached, 2: its port is open.
   */
  public Boolean getState(int which) {
    if (which == 2)
      return Boolean.valueOf(usbPort != null && usbPort.isOpen());
    return Boolean.TRUE;
  }

  /**
   * Returns the device's port for the owner.
   */
  public synchronized Object getCommPort(String newOwner) throws PortInUseException {
    if (owner != null && !owner.equals(newOwner) && usbPort != null && usbPort.isOpen())
      throw new PortInUseException(owner);
    owner = newOwner;
    if (usbPort == null)
      usbPort = new USBPort(this);
    return usbPort;
  }
}
