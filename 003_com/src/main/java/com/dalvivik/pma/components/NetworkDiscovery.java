package com.dalvivik.pma.components;

import app.error.AppException;
import app.model.Device;
import app.model.DeviceList;
import app.model.ModelList;
import app.net.EthernetAddress;
import app.net.subnet.IpAddress;
import app.net.subnet.MdmpClient;
import app.net.subnet.SubnetManager;
import app.net.subnet.Unit;
import app.vendor.VendorInfo;

import com.dalvivik.pma.util.PpmUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class NetworkDiscovery {

  private int vendorCode = 0;

  private VendorInfo vendorInfo = null;
  private SubnetManager discoveryService = null;
  private ModelList deviceList = null;
  private DeviceList discoveryConfig = null;
  private MdmpClient discoveryListener = null;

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
        vendorInfo.url = "HEWLETT-PACKARD";
        break;
      case 1:
        vendorInfo.url = "IBM Printing Systems";
        break;
      case 4:
        vendorInfo.url = "Symbol Technologies";
        break;
      default:
        vendorInfo.url = "Dalvivik";
        break;
    }

    discoveryConfig = new DeviceList(null);
    discoveryConfig.applyFilters(null, null);

    discoveryService = new SubnetManager();

    deviceList = new ModelList();

    discoveryListener = new MdmpClient(discoveryConfig, discoveryService,
                                       deviceList, vendorInfo);

    return true;
  }

  public void addRouteEntry(String dest, String mask, String gateway) {

    if (PpmUtils.getIp(gateway) == 0L) {
      // don't add any subnets with gateways set to all zeros
      return;
    }
    try {
      Unit u = new Unit(new IpAddress(dest), new IpAddress(mask),
                        new IpAddress(gateway));

      discoveryService.addSubnet(u);
    }
    catch (AppException ap) {
    }
  }

  public void discoverDevices(int timeoutSeconds) {

    // Start the discover service 
    int numSubs = this.discoveryService.size();

    Unit[] subs = null;

    try {

      if (numSubs != 0) {
        subs = new Unit[numSubs];
        for (int i = 0; i < numSubs; i++) {
          subs[i] = this.discoveryService.subnetAt(i);
        }
      } else {
        subs = new Unit[1];
        subs[0] = this.discoveryService.findSubnet(new IpAddress("0.0.0.0"));
      }

      // Ask the devices on these subnets to identify themselves;
      // the answers arrive while we wait below.
      discoveryListener.discover(subs);
    }
    catch (AppException ap) {
      System.out.println("Find start exception " + ap);
    }

    // Now we need to wait a while for devices to get around
    // to sending us info about themselves.
    try {
      // Blocks the caller for the whole timeout. Seconds times 1000 overflows int above about
      // 2,147,483 seconds.
      Thread.sleep(timeoutSeconds * 1000);
    }
    catch (Exception e) {
    }

    try {
      this.discoveryListener.stopDiscovery();
    }
    catch (AppException ap2) {
      System.out.println("Find stop exception " + ap2);
    }

  }

  /**
   * Returns one StringSet per visible device, with the fields mapped as shown.
   */
  public Vector getDevices() {
    boolean save_when_same = false;
    Device[] dArray = discoveryConfig.getVisibleDevices(save_when_same);
    StringSet result = null;
    Vector v = new Vector();

    for (int i = 0; i < dArray.length; i++) {
      result = new StringSet();
      result.setValue(dArray[i].toString());
      result.setLabel(dArray[i].address.toString());
      result.setTitle(dArray[i].ipAddress.toString());       // IP Address
      result.setTooltip(dArray[i].modelName);                 // device/printer name
      result.setPrefix(dArray[i].workgroup);
      result.setSuffix(dArray[i].description);
      result.setCaption(dArray[i].name);
      result.setHint(dArray[i].host);
      result.setPattern(dArray[i].comment);
      result.setFormat(dArray[i].label);

      v.addElement(result);

    } // for

    return v;
  }

  /**
   * Devices count as the same when model name, MAC, description and workgroup all match, with two
   * nulls counting as equal.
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

  boolean equalsNullable(String s1, String s2) {
    if ( (s1 == null) && (s2 == null)) return true;
    if ( (s1 == null) || (s2 == null)) return false;
    return s1.equals(s2);
  }

  public void reset() {
    // nothing to do in this case.  
  }

  /**
   * Registers the computed network as a route and then assigns the address to the device with that
   * MAC. A bad address resets the device's addresses to zero before logging.
   */
  public void addSubnetEntry(String mac, String ip, String ipmask, String gateway) {
    Device d;
    EthernetAddress _mac = null;
    IpAddress _address = null, _mask = null;
    IpAddress _source = null;

    d = new Device();

    try {
      /* the mac address */
      _mac = new EthernetAddress(mac);
      d.address = _mac;
      /* the ip address */
      _address = new IpAddress(ip);
      d.ipAddress = _address;
      /* the subnet mask */
      _mask = new IpAddress(ipmask);
      d.ipMode = _mask;
      /* the gateway */
      _source = new IpAddress(gateway);
      d.ipSource = _source;

      byte[] arrIp = InetAddress.getByName(ip).getAddress();
      byte[] arrMask = InetAddress.getByName(ipmask).getAddress();

      // network address = ip AND mask
      byte[] result = new byte[arrIp.length];
      for (int i = 0; i < arrIp.length; i++) {
        byte b = (byte) (arrIp[i] & arrMask[i]);
        result[i] = b;
      }
      String resIpAdress = InetAddress.getByAddress(result).getHostAddress();

      addRouteEntry(resIpAdress, ipmask, gateway);

      d.info = new Unit(new IpAddress(result), new IpAddress(ipmask),
                        new IpAddress(gateway));

      discoveryListener.assignAddress(d, null);

    }

    catch (AppException ae) {
      d.ipAddress = IpAddress.ZERO;
      d.ipMode = IpAddress.ZERO;
      d.ipSource = IpAddress.ZERO;

      d.imageId = 0;
      System.out.println("MicroplexException: " + ae.getMessage());

    }

    catch (UnknownHostException uhe) {
      System.out.println("UnknownHostException: " + uhe.getMessage());
    }

  }

}
