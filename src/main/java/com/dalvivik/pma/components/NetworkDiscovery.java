/*
 * Finds devices on the network through one MDMPSocket and turns its results into StringSet rows.
 * init creates a device list, a subnet list, a model list and vendor info, and hands all four to
 * the socket. addSubnetEntry and addRouteEntry fill the subnet list. discoverDevices runs the
 * socket over every stored subnet for a fixed time. getDevices then reads the found devices back
 * from the same DeviceInfoList the socket was given.
 */
package com.dalvivik.pma.components;

import belrivia.devices.DeviceInfo;
import belrivia.devices.DeviceInfoList;
import belrivia.devices.ModelInfoList;
import belrivia.error.MicroplexException;
import belrivia.net.EthernetAddress;
import belrivia.net.tcpip.IPAddress;
import belrivia.net.tcpip.MDMPSocket;
import belrivia.net.tcpip.SubnetInfo;
import belrivia.net.tcpip.SubnetInfoList;
import belrivia.vendor.VendorInfo;

import com.dalvivik.pma.util.PpmUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class NetworkDiscovery {

  /**
   * Set only by the constructor and read only by init to choose the vendor name.
   */
  private int vendorCode = 0;

  private VendorInfo vendorInfo = null;
  /**
   * Subnets that discoverDevices searches; filled by addRouteEntry, either directly or through
   * addSubnetEntry.
   */
  private SubnetInfoList discoveryService = null;
  private ModelInfoList deviceList = null;
  /**
   * Handed to the socket in init; getDevices takes its results from this list, not from the
   * socket.
   */
  private DeviceInfoList discoveryConfig = null;
  private MDMPSocket discoveryListener = null;

  public NetworkDiscovery(int initVendorCode) {
    vendorCode = initVendorCode;
  }

  /**
   * Chooses the vendor string from the code: 3, 1 and 4 select the listed vendors, and all others
   * default to Dalvivik. Must be called before any other method, which would otherwise hit null
   * fields.
   */
  public boolean init() {

    vendorInfo = new VendorInfo();

    switch (vendorCode) {
      case 3:
        vendorInfo.vendorName = "HEWLETT-PACKARD";
        break;
      case 1:
        vendorInfo.vendorName = "IBM Printing Systems";
        break;
      case 4:
        vendorInfo.vendorName = "Symbol Technologies";
        break;
      default:
        vendorInfo.vendorName = "Dalvivik";
        break;
    }

    // The three lists must exist before the socket, because its constructor takes them together
    // with vendorInfo.
    discoveryConfig = new DeviceInfoList(null);
    discoveryConfig.setFilter(null, null);

    discoveryService = new SubnetInfoList();

    deviceList = new ModelInfoList();

    discoveryListener = new MDMPSocket(discoveryConfig, discoveryService,
                                       deviceList, vendorInfo);

    return true;
  }

  /**
   * Adds one subnet, made of destination, mask and gateway, to the search list. If the library
   * rejects an address it throws an exception that is swallowed, so a bad entry is dropped and the
   * caller gets no sign of it.
   */
  public void addRouteEntry(String dest, String mask, String gateway) {

    if (PpmUtils.getIp(gateway) == 0L) {
      // don't add any subnets with gateways set to all zeros
      return;
    }
    try {
      SubnetInfo u = new SubnetInfo(new IPAddress(dest), new IPAddress(mask),
                        new IPAddress(gateway));

      discoveryService.addSubnet(u);
    }
    catch (MicroplexException ap) {
    }
  }

  /**
   * Runs one blocking discovery round: it starts the socket on every stored subnet, sleeps for the
   * given number of seconds while answers arrive, then stops. A failure to start is only printed,
   * and the wait and the stop still happen, so the call normally lasts about timeoutSeconds.
   */
  public void discoverDevices(int timeoutSeconds) {

    // Start the discover service 
    int numSubs = this.discoveryService.getNumElements();

    SubnetInfo[] subs = null;

    try {

      if (numSubs != 0) {
        subs = new SubnetInfo[numSubs];
        for (int i = 0; i < numSubs; i++) {
          subs[i] = this.discoveryService.getSubnet(i);
        }
      } else {
        subs = new SubnetInfo[1];
        subs[0] = this.discoveryService.searchList(new IPAddress("0.0.0.0"));
      }

      // Ask the devices on these subnets to identify themselves;
      // the answers arrive while we wait below.
      discoveryListener.startDiscovery(subs);
    }
    catch (MicroplexException ap) {
      System.out.println("Find start exception " + ap);
    }

    // Now we need to wait a while for devices to get around
    // to sending us info about themselves.
    try {
      // An interrupt or any other exception here ends the wait early and is ignored; discovery is
      // still stopped below.
      Thread.sleep(timeoutSeconds * 1000);
    }
    catch (Exception e) {
    }

    try {
      this.discoveryListener.stopDiscovery();
    }
    catch (MicroplexException ap2) {
      System.out.println("Find stop exception " + ap2);
    }

  }

  /**
   * Turns each configured device into one StringSet. Value holds the whole device text and label
   * the Ethernet address. The other slots carry workgroup, location, firmware, serial number and
   * the two web pages. An empty device array gives an empty Vector.
   */
  public Vector getDevices() {
    boolean save_when_same = false;
    DeviceInfo[] dArray = discoveryConfig.getConfiguredDevices(save_when_same, false);
    StringSet result = null;
    Vector v = new Vector();

    for (int i = 0; i < dArray.length; i++) {
      result = new StringSet();
      result.setValue(dArray[i].toString());
      result.setLabel(dArray[i].ethernetAddress.toString());
      result.setTitle(dArray[i].ipAddress.toString());       // IP Address
      result.setTooltip(dArray[i].serverName);                 // device/printer name
      result.setPrefix(dArray[i].smbWorkgroupName);
      result.setSuffix(dArray[i].location);
      result.setCaption(dArray[i].firmwareVersion);
      result.setHint(dArray[i].serialNumber);
      result.setPattern(dArray[i].configurationHtmlPage);
      result.setFormat(dArray[i].productWebPage);

      v.addElement(result);

    } // for

    return v;
  }

  /**
   * Two rows match only when server name, Ethernet address, location and workgroup all agree. IP
   * address, firmware and the other fields are ignored, so a device whose IP changed still
   * matches. A null row gives false.
   */
  public boolean isSameDevice(StringSet s1, StringSet s2) {
    if ( (s1==null) || (s2 == null)) return false;

    if (!this.equalsNullable(s1.getTooltip(), s2.getTooltip())) {
      return false;
    } else if (!this.equalsNullable(s1.getLabel(), s2.getLabel())) {
      return false;
    } else if (!this.equalsNullable(s1.getSuffix(), s2.getSuffix())) {
      return false;
    } else if (!this.equalsNullable(s1.getPrefix(), s2.getPrefix())) {
      return false;
    }
    
    return true;
  }

  /**
   * Null-safe equality: both null gives true, one null gives false, otherwise String.equals
   * decides.
   */
  boolean equalsNullable(String s1, String s2) {
    if ( (s1 == null) && (s2 == null)) return true;
    if ( (s1 == null) || (s2 == null)) return false;
    return s1.equals(s2);
  }

  /**
   * Has no effect; the state that init set up stays as it is.
   */
  public void reset() {
    // nothing to do in this case.  
  }

  public void addSubnetEntry(String mac, String ip, String ipmask, String gateway) {
    DeviceInfo d;
    EthernetAddress _mac = null;
    IPAddress _address = null, _mask = null;
    IPAddress _source = null;

    d = new DeviceInfo();

    try {
      /* the mac address */
      _mac = new EthernetAddress(mac);
      d.ethernetAddress = _mac;
      /* the ip address */
      _address = new IPAddress(ip);
      d.ipAddress = _address;
      /* the subnet mask */
      _mask = new IPAddress(ipmask);
      d.subnetMask = _mask;
      /* the gateway */
      _source = new IPAddress(gateway);
      d.defaultGateway = _source;

      // The mask is ANDed with the IP byte by byte, so both strings must be of the same address
      // family; getByName may also resolve a host name here.
      byte[] arrIp = InetAddress.getByName(ip).getAddress();
      byte[] arrMask = InetAddress.getByName(ipmask).getAddress();

      // network address = ip AND mask
      byte[] result = new byte[arrIp.length];
      for (int i = 0; i < arrIp.length; i++) {
        byte b = (byte) (arrIp[i] & arrMask[i]);
        result[i] = b;
      }
      String resIpAdress = InetAddress.getByAddress(result).getHostAddress();

      // An all-zero gateway makes addRouteEntry skip the route, but the device is still built and
      // passed to the socket.
      addRouteEntry(resIpAdress, ipmask, gateway);

      d.subnetInfo = new SubnetInfo(new IPAddress(result), new IPAddress(ipmask),
                        new IPAddress(gateway));

      // MDMPSocket takes the broadcast address: the limited broadcast reaches the local subnet
      discoveryListener.assignAddress(InetAddress.getByAddress(IPAddress.broadcastAddress.getBytes()), d, null);

    }

    catch (MicroplexException ae) {
      // A malformed MAC or address lands here: the local DeviceInfo has its addresses zeroed, and
      // nothing is passed to the socket.
      d.ipAddress = IPAddress.zeroAddress;
      d.subnetMask = IPAddress.zeroAddress;
      d.defaultGateway = IPAddress.zeroAddress;

      d.status = 0;
      System.out.println("MicroplexException: " + ae.getMessage());

    }

    catch (UnknownHostException uhe) {
      // Raised by the InetAddress lookups; it is only printed, and nothing is passed to the
      // socket.
      System.out.println("UnknownHostException: " + uhe.getMessage());
    }

  }

}
