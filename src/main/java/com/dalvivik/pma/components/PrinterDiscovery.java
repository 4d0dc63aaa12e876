/*
 * Runs a network search for printers through a discovery scanner and turns the entries it finds
 * into DeviceInfo objects filtered by product description. startSearch must come first: it creates
 * the device table, rule table and scanner that the other methods use. Callers may then add
 * address ranges, run search, which starts discovery, notifies observers once a second for the
 * given number of seconds and then stops it, and read the filtered list with getDevices, for
 * example from an observer's update. probeSubnet adds a range derived from a given device address
 * and asks the scanner to assign that address through a local interface.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductInfo;
import com.dalvivik.pma.util.PpmUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.Vector;

import mdmp.config.DiscoverySettings;
import mdmp.device.CstEntry;
import mdmp.device.DeviceEntry;
import mdmp.device.ProbeHandler;
import mdmp.error.MdmpException;
import mdmp.net.MacAddress;
import app.prironix.discovery.AddressRange;
import app.prironix.discovery.IpAddress;
import app.prironix.discovery.MdmpDiscovery;
import app.prironix.discovery.RuleTable;

public class PrinterDiscovery
	extends Observable {

	/**
	 * Positions in ProductInfo.productNames; replaced by the constructor's array, which is stored
	 * by reference.
	 */
	private int productIndexes[] = {0};
	private DiscoverySettings options = null;
	private RuleTable ruleTable = null;
	private ProbeHandler probeHandler = null;
	private CstEntry deviceTable = null;
	private MdmpDiscovery scanner = null;

	public PrinterDiscovery(int[] mn) {
	super();

	productIndexes = mn;
	}

	/**
	 * Each call builds new tables and a new scanner, dropping ranges added before it; it returns
	 * true in every case.
	 */
	public boolean startSearch() {

	options = new DiscoverySettings();
	options.interfaceName = "any";

	deviceTable = new CstEntry(null);
	deviceTable.configure(null, null);
	ruleTable = new RuleTable();
	probeHandler = new ProbeHandler();
	scanner = new MdmpDiscovery(deviceTable, ruleTable, probeHandler,
					 options);
	return true;
	}

	/**
	 * Adds a range to the rule table.
	 * @param lo IpAddress of lo
	 * @param hi IpAddress of hi
	 * @param bc IpAddress of bc
	 */
	public void addRange(String lo, String hi, String bc) {
	// If getIp returns 0 for the third argument nothing is added; an MdmpException while building
	// or adding the range is dropped the same way.
	if (PpmUtils.getIp(bc)==0){
		return;
	}
	else {
		try {
			IpAddress lowIp = new IpAddress(lo);
			IpAddress highIp = new IpAddress(hi);
			IpAddress bcastIp = new IpAddress(bc);

			AddressRange range = new AddressRange(lowIp, highIp, bcastIp);
			ruleTable.add(range);

		}
		catch (MdmpException e) {
		}
	}
	}


	/**
	 * Search for devices by obtaining the list of ranges in the rule table (or the range
	 * found for 0.0.0.0 if it is empty) and calling scanner.discover() with them.
	 * Observers are notified once a second until the timeout expires, then discovery stops.
	 */
	public void search(int timeout) {

	// if no ranges have been added, look up the range for 0.0.0.0
	AddressRange[] range;
	int width = ruleTable.size();

	try {

			if (width == 0) {
			range = new AddressRange[1];
			range[0] = ruleTable.findRange(new IpAddress("0.0.0.0"));
			}
			else {
			range = new AddressRange[width];
			for (int i = 0; i < width; i++) {
				range[i] = ruleTable.rangeAt(i);
			}
		}

		// A failed start is only printed; the wait loop and stopDiscovery below still run.
		scanner.discover(range);
	}
	catch (MdmpException e) {
		System.out.println("Find start exception " + e);
	}

	try {
		// Post-decrement runs the body timeout times: timeout 3 gives three one-second sleeps and
		// three notifications, while 0 or a negative value stops at once. The catch sits outside
		// the loop, so an interrupt ends the wait early. The calling thread is blocked throughout.
		while (timeout-- > 0) {
		 Thread.sleep(1000);
		 // notifyObservers does nothing unless setChanged has marked the object changed, and it
		 // clears that mark, so both calls are needed on each pass.
		 this.setChanged();
		 this.notifyObservers();
		}
	}
	catch (Exception sleepException) {}

	try {
		// Reached even when discover failed.
		scanner.stopDiscovery();
	}
	catch (MdmpException stopException) {
		System.out.println("Find stop exception " + stopException);
	}


	}

	public Vector getDevices() {

	DeviceEntry[] err = deviceTable.getEntries(false, true);

	Vector results = new Vector();

	// With OemType set to the special value tested below, only entries whose description contains
	// productNames[5] are returned and every later filter is skipped; otherwise, including the
	// default "standard", the later filters apply.
	String oemType = System.getProperty("OemType", "standard");

	for (int i = 0; i < err.length; i++) {
		// make sure we only include devices that contain the proper model name
		if (oemType.equals("sato")) {
			if (err[i].description.indexOf(ProductInfo.productNames[5]) >=0) {
					DeviceInfo di = new DeviceInfo();

				// The stored description is the entry's toString, not its description field.
				di.setDescription(err[i].toString());
					di.setMacAddress(err[i].mac.toString());
					di.setIpAddress(err[i].ip.toString());

					di.setModel(err[i].model);
					di.setFirmware(err[i].firmware);
					di.setProduct(err[i].product);
					di.setStatus(err[i].status);
					di.setCount(err[i].count);
					di.setUptime(err[i].uptime);
					di.setFlags(err[i].flags);

					results.addElement(di);
			}
				continue;
			}
			// Outside that special case, a description containing either fixed substring is
			// accepted regardless of productIndexes.
			if (err[i].description.indexOf("InfoPrint") >=0) {
			DeviceInfo di = new DeviceInfo();

			di.setDescription(err[i].toString());
			di.setMacAddress(err[i].mac.toString());
			di.setIpAddress(err[i].ip.toString());

			di.setModel(err[i].model);
			di.setFirmware(err[i].firmware);
			di.setProduct(err[i].product);
			di.setStatus(err[i].status);
			di.setCount(err[i].count);
			di.setUptime(err[i].uptime);
			di.setFlags(err[i].flags);

			results.addElement(di);
			continue;
		}
		if (err[i].description.indexOf("Tally") >=0) {
			DeviceInfo di = new DeviceInfo();

			di.setDescription(err[i].toString());
			di.setMacAddress(err[i].mac.toString());
			di.setIpAddress(err[i].ip.toString());

			di.setModel(err[i].model);
			di.setFirmware(err[i].firmware);
			di.setProduct(err[i].product);
			di.setStatus(err[i].status);
			di.setCount(err[i].count);
			di.setUptime(err[i].uptime);
			di.setFlags(err[i].flags);

			results.addElement(di);
			continue;
		}

		// model numbers are represented by an array of product indexes
		int j = 0;
		// Here the description must equal a product name exactly, and a match breaks out with j
		// below the array length. Example: productIndexes {2, 3} and a description equal to
		// productNames[3] breaks at j = 1, so the entry is kept.
		for (j = 0; j < productIndexes.length; j++) {
			if ( (j != 5) &&
			err[i].description.equals(
						 ProductInfo.productNames[productIndexes[j]])) {
			break;
			}
		}

		// j equal to the length means no name matched, so the entry is skipped.
		if (j == productIndexes.length) {
			continue;
		}

		DeviceInfo di = new DeviceInfo();

		di.setDescription(err[i].toString());
		di.setMacAddress(err[i].mac.toString());
		di.setIpAddress(err[i].ip.toString());

		di.setModel(err[i].model);
		di.setFirmware(err[i].firmware);
		di.setProduct(err[i].product);
		di.setStatus(err[i].status);
		di.setCount(err[i].count);
		di.setUptime(err[i].uptime);
		di.setFlags(err[i].flags);

		results.addElement(di);
	}

	return results;
	}

	/**
	 * Compares IP, MAC, model and product only, so differing firmware, status, count, uptime or
	 * flags still count as the same device; a null argument gives false.
	 */
	public boolean sameDevice(DeviceInfo desiredDev, DeviceInfo currentDev) {
	boolean result;
	if (desiredDev == null || currentDev == null) {
		result = false;
	}
	else if (!equalsNullable(desiredDev.getIpAddress(), currentDev.getIpAddress())) {
		result = false;
	}
	else if (!equalsNullable(desiredDev.getMacAddress(), currentDev.getMacAddress())) {
			result = false;
	}
	else if (!equalsNullable(desiredDev.getModel(), currentDev.getModel())) {
			result = false;
	}
	else if (!equalsNullable(desiredDev.getProduct(), currentDev.getProduct())) {
			result = false;
	}
	else {
		result = true;
	}
	return result;
	}

	/**
	 * Two nulls count as equal; one null against a string does not.
	 */
	boolean equalsNullable(String str1, String str2) {
	boolean result;
	if (str1 == null && str2 == null) {
		result = true;
	}
	else if (str1 == null || str2 == null) {
		result = false;
	}
	else {
		result = str1.equals(str2);
	}
	return result;
	}

	public void clearState() {
	}

	/**
	 * Requires startSearch first, since addRange and the scanner call use objects it creates.
	 */
	public void probeSubnet(String ifaceIp, String mac, String ip, String mask, String gateway) {
		DeviceEntry entry = new DeviceEntry();


		try {
			entry.mac = new MacAddress(mac);                       // Hex string
			entry.ip = new IpAddress(ip);                          // device's set IP
			entry.subnetMask = new IpAddress(mask);
			entry.gateway = new IpAddress(gateway);
			
			// network address: ip AND mask
			byte[] ipbytes = InetAddress.getByName(ip).getAddress();
			byte[] mbytes = InetAddress.getByName(mask).getAddress();
			byte[] abytes = new byte[ipbytes.length];
			for (int i=0;i<ipbytes.length;i++) {
				abytes[i] = (byte)(ipbytes[i] & mbytes[i]);	
			}
			
			// If getIp returns 0 for the gateway, addRange adds nothing, but the address
			// assignment below still runs.
			addRange(InetAddress.getByAddress(abytes).getHostAddress(),mask,gateway);
			entry.broadcastRange = new AddressRange(new IpAddress(abytes),new IpAddress(mask),new IpAddress(gateway));
			  
			scanner.assignAddress(InetAddress.getByName(ifaceIp), entry, null);			
			
		} catch (MdmpException me) {
			// MdmpException and UnknownHostException are only printed; nothing reaches the caller.
			entry.ip = IpAddress.NONE;
			entry.subnetMask = IpAddress.NONE;
			entry.gateway = IpAddress.NONE;
			entry.state = 0;
			System.out.println("MicroplexException: " + me.getMessage());
		} catch (UnknownHostException uhe) {
			System.out.println("UnknownHostException: " +uhe.getMessage());
		}
	}
}
