package com.dalvivik.pma.components;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.TelnetLine;
import mellator.asn1.Asn1Value;
import mellator.asn1.OID;
import mellator.snmp.io.SnmpConnection;
import mellator.snmp.io.SnmpException;
import mellator.snmp.io.SnmpPeer;
import mellator.snmp.io.Varbind;

/**
 * SNMP probe and decoder for one printer target.
 *
 * <p>This class performs the low-level device identification work. It:</p>
 * <ul>
 *   <li>queries device identity information such as {@code sysDescr} and
 *       {@code sysName}</li>
 *   <li>detects known printer models and supported configurations</li>
 *   <li>reads Printer-MIB, JetDirect, ZebraNet and alert-table information</li>
 *   <li>computes the normalized status code used by the scanner UI</li>
 *   <li>provides helper methods for Telnet fallback and MIB walking</li>
 * </ul>
 */
public class PrinterSnmpProbe extends Observable {

public PrinterSnmpProbe() {
}
/**
 * Every peer created by this probe gets this array as its timeout setting; an empty array keeps
 * the library default.
 */
public PrinterSnmpProbe(int[] timeouts) {
	this.timeouts = timeouts;
}
//******************************************************************************

	// common MIB values
	public static final String sysDescrOid			= "1.3.6.1.2.1.1.1.0";
	public static final String sysName				= "1.3.6.1.2.1.1.5.0";
	public static final String sysLocation			= "1.3.6.1.2.1.1.6.0";
	public static final String ifPhysAddressTable	= "1.3.6.1.2.1.2.2.1.6";
	public static final String ifPhysAddressIndex1	= "1.3.6.1.2.1.2.2.1.6.1";
	public static final String ifPhysAddressIndex2	= "1.3.6.1.2.1.2.2.1.6.2";
	public static final String ifNumber				= "1.3.6.1.2.1.2.1.0";
	public static final String ifTypeOid			= "1.3.6.1.2.1.2.2.1.3";
	public static final int ETHERNET_IF_TYPE		= 6;
	public static final String ipAddrTableOid		= "1.3.6.1.2.1.4.20";
	public static final String ieeeOidA				= "1.2.840.10036.1.1.1.1.2";
	public static final String enterpriseOidA		= "1.3.6.1.4.1.649.2.3.1.1.1.2";
	public static final String enterpriseOidB		= "1.3.6.1.4.1.10504.2.3.1.1.1.2";
	public static final String defaultGatewayOid	= "1.3.6.1.2.1.4.21.1.7.0.0.0.0";
	public static final String defaultRouteMaskOid	= "1.3.6.1.2.1.4.21.1.11.0.0.0.0";

	// Host Resources MIB - device description
	public static final String hrDeviceDescrOid		= "1.3.6.1.2.1.25.3.2.1.3.1";

	// UPS MIB values
	public static final String upsBatteryStatusOid		= "1.3.6.1.2.1.33.1.2.1.0";
	public static final String upsBatteryVoltageOid		= "1.3.6.1.2.1.33.1.2.3.0";
	public static final String upsBatteryTemperatureOid	= "1.3.6.1.2.1.33.1.2.4.0";
	public static final String upsBatteryChargeOid		= "1.3.6.1.2.1.33.1.2.5.0";
	public static final String upsBatteryTimeOid		= "1.3.6.1.2.1.33.1.2.6.0";

	// Host Resources MIB DeviceStatus values
	public static final String hrDeviceStatusOid	= "1.3.6.1.2.1.25.3.2.1.5.1";
	public static final int STATE_OK		= 1;	// running
	public static final int STATE_WARNING	= 2;	// warning
	public static final int STATE_ERROR		= 3;	// error
	public static final int STATE_DOWN		= 4;	// down
	public static final int STATE_UNKNOWN	= 5;	// unknown

	// Host Resources MIB PrinterStatus values
	public static final String hrPrinterStatusOid	= "1.3.6.1.2.1.25.3.5.1.1.1";
	public static final int PRINTER_STATUS_UNKNOWN	= 1;
	public static final int PRINTER_STATUS_RUNNING	= 2;
	public static final int PRINTER_STATUS_WARNING	= 3;
	public static final int PRINTER_STATUS_TESTING	= 4;
	public static final int PRINTER_STATUS_DOWN		= 5;

	// Host Resources MIB hrStorageEntry values
	public static final String hrStorageIndexOid					= "1.3.6.1.2.1.25.2.3.1.1";
	public static final String hrStorageTypeOid						= "1.3.6.1.2.1.25.2.3.1.2";
	public static final String hrStorageDescrOid					= "1.3.6.1.2.1.25.2.3.1.3";
	public static final String hrStorageAllocationUnitsOid			= "1.3.6.1.2.1.25.2.3.1.4";
	public static final String hrStorageSizeOid						= "1.3.6.1.2.1.25.2.3.1.5";
	public static final String hrStorageUsedOid						= "1.3.6.1.2.1.25.2.3.1.6";
	public static final String hrStorageAllocationFailuresOid		= "1.3.6.1.2.1.25.2.3.1.7";

    /**
     * These suffixes select a table row: hrStorageDescrOid + SUFFIX_3 is row 3.
     */
    public static final String SUFFIX_1 = ".1";
    public static final String SUFFIX_2 = ".2";
    public static final String SUFFIX_3 = ".3";
    public static final String SUFFIX_4 = ".4";
    public static final String SUFFIX_5 = ".5";
    
    // Printer MIB v2 values
	public static final String prtGroupOid1			= "1.3.6.1.2.1.43.7.1.1.4.1.1";
	public static final String serialNumberOid		= "1.3.6.1.2.1.43.5.1.1.17.1";
	public static final String supplyDescriptionOid1	= "1.3.6.1.2.1.43.11.1.1.5.1.1";
	public static final String supplyUnitOid1		= "1.3.6.1.2.1.43.11.1.1.6.1.1";
	public static final String maxCapacityOid1		= "1.3.6.1.2.1.43.11.1.1.7.1.1";
	public static final String supplyLevelOid1		= "1.3.6.1.2.1.43.11.1.1.8.1.1";
	public static final String supplyStatusOid1		= "1.3.6.1.2.1.43.11.1.1.9.1.1";
	public static final String supplyDescriptionOid2	= "1.3.6.1.2.1.43.11.1.1.5.1.2";
	public static final String supplyUnitOid2		= "1.3.6.1.2.1.43.11.1.1.6.1.2";
	public static final String maxCapacityOid2		= "1.3.6.1.2.1.43.11.1.1.7.1.2";
	public static final String supplyLevelOid2		= "1.3.6.1.2.1.43.11.1.1.8.1.2";
	public static final String supplyStatusOid2		= "1.3.6.1.2.1.43.11.1.1.9.1.2";
	public static final String consoleDisplayOid	= "1.3.6.1.2.1.43.5.1.1.11.1";
	public static final String alertOid1			= "1.3.6.1.2.1.43.16.5.1.2.1.1";
	public static final String alertOid2			= "1.3.6.1.2.1.43.16.5.1.2.1.2";
	public static final String alertOid3			= "1.3.6.1.2.1.43.16.5.1.2.1.3";
	public static final String alertOid4			= "1.3.6.1.2.1.43.16.5.1.2.1.4";
	public static final String alertOid5			= "1.3.6.1.2.1.43.16.5.1.2.1.5";
	public static final String alertOid6			= "1.3.6.1.2.1.43.16.5.1.2.1.6";
	public static final String alertOid7			= "1.3.6.1.2.1.43.16.5.1.2.1.7";
	public static final String alertOid8			= "1.3.6.1.2.1.43.16.5.1.2.1.8";
	public static final String channelIndexOid		= "1.3.6.1.2.1.43.18.1.1.1.1";
	public static final String channelAllOid		= "1.3.6.1.2.1.43.18.1.1.9";
	public static final String channelTypeOid		= "1.3.6.1.2.1.43.18.1.1.2.1.1";
	public static final String channelProtocolOid	= "1.3.6.1.2.1.43.18.1.1.3.1.1";
	public static final String channelCounterOid	= "1.3.6.1.2.1.43.18.1.1.4.1.1";
	public static final String channelStateOid		= "1.3.6.1.2.1.43.18.1.1.6.1.1";
	public static final String channelPortOid		= "1.3.6.1.2.1.43.18.1.1.7.1.1";
	/**
	 * These prefixes end in "." and take an alert row index: channelTypePrefix + "4" selects row
	 * 4.
	 */
	public static final String channelTypePrefix	= "1.3.6.1.2.1.43.18.1.1.2.1.";
	public static final String channelProtocolPrefix= "1.3.6.1.2.1.43.18.1.1.3.1.";
	public static final String channelCounterPrefix	= "1.3.6.1.2.1.43.18.1.1.4.1.";
	public static final String channelStatePrefix	= "1.3.6.1.2.1.43.18.1.1.6.1.";
	public static final String channelPortPrefix	= "1.3.6.1.2.1.43.18.1.1.7.1.";
	public static final String channelLimitPrefix	= "1.3.6.1.2.1.43.18.1.1.8.1.";

	// JetDirect MIB values
	public static final String hpDeviceNameOid			= "1.3.6.1.4.1.11.2.3.9.1.1.3.0";
	public static final String hpDeviceIpOid			= "1.3.6.1.4.1.11.2.4.3.1.2.0";

	// Zebra MIB values
	public static final String zebraVendorOid15			= "1.3.6.1.4.1.683.6.2.3.2.1.15.1";
	public static final String zebraVendorOid3			= "1.3.6.1.4.1.683.6.2.3.2.1.3.1";
	public static final String zebraVendorOid5			= "1.3.6.1.4.1.683.6.2.3.2.1.5.1";

	// Supported feature values
	public static final String enterpriseOidC = "1.3.6.1.4.1.649.2.1.2.1.1.2.2";

	public static final int DEFAULT_RETRY_COUNT = 4;


	// sysDescr substitute for supported devices that are not in the model list
	static final String ADDITIONAL_OEM_LABEL	= "AdditionalOEMs";

	// Note: the following sysDescr values should not overlap other values
	// with the following ones in the array. Otherwise, there will be a problem
	// to parse the printer firmware version
	private String[] knownModelNames = {
		"GENICOM Thermal Ptr",
		"HEWLETT-PACKARD",
		"S24 Print Server",
		"IBM 6500",
		"IBM 6400",
		"IBM 4400",
		"IBM Infoprint",
		"InfoPrint 6400",
		"InfoPrint 6500",
		"InfoPrint 6700",
		"UMS LineMatrixSeries",
		"Integrated PrintNet Enterprise",
		"WLAN PrintNet Enterprise",
		"PrintNet Enterprise",
		"PrintNet",
		"NetPrint"};

	private String[] satoModelNames = {"SATO Network Printing" };

	public Vector results = new Vector();	// responses from all queries


//******************************************************************************

	// internal variables
	private static long lastQueryTime = 0;
	private int[] timeouts = new int[0];

	// Unit Feature setup
	private static final int SUPPORTED_FEATURE_CODE	= 106;
	private static final int ENABLED_FLAG			= 1;

	byte encodedLabelA[] = new byte[] {0x4F, 0x4E, 0x4C, 0x49, 0x4E, 0x45, 0x20};
	byte encodedLabelB[] = new byte[] {(byte)0xe8, (byte)0x82, (byte)0xb0, (byte)0xe3, (byte)0x83, (byte)0x81, (byte)0xe3, (byte)0x83, (byte)0x94, (byte)0xe3, (byte)0x83, (byte)0xa8, (byte)0xe3, (byte)0x83, (byte)0xb8};
	byte encodedLabelC[] = new byte[] {(byte)0xea, (byte)0xb0, (byte)0x94, (byte)0xea, (byte)0xb1, (byte)0x82, (byte)0xea, (byte)0xb2, (byte)0x85, (byte)0xea, (byte)0xb2, (byte)0xb5, (byte)0xea, (byte)0xb3, (byte)0x86};
	byte encodedLabelD[] = new byte[] {(byte)0xe4, (byte)0xba, (byte)0x80, (byte)0xe4, (byte)0xba, (byte)0xb5, (byte)0xe4, (byte)0xb9, (byte)0xb6, (byte)0xe4, (byte)0xb9, (byte)0xa8, (byte)0xe4, (byte)0xbb, (byte)0x8b};
	int queryCount = 0;
//******************************************************************************

/**
 * Returns the value of a single string MIB object.
 *
 * @return the string form of the value at oid or an error message
 * @param peerName the "name" of the peer (usually the IP address)
 * @param address the IP address of the peer
 * @param community the SNMP community name
 * @param oid the OID to query the value of
 * @param utf8 a flag to indicate whether UTF-8 should be used or not
 */
public String getSingleValue(String peerName,String address,String community,String oid, boolean utf8) {

	Vector oids = new Vector();
	oids.addElement(oid);

	return queryValues(peerName, address, community, oids, utf8)[0];
}

//******************************************************************************

/**
 * Returns the values of multiple string MIB objects.
 *
 * @return the string form of the value at oid or an error message
 * @param peerName the "name" of the peer (usually the IP address)
 * @param address the IP address of the peer
 * @param community the SNMP community name
 * @param oids the vector of OIDs to query the values of
 * @param utf8 a flag to indicate whether UTF-8 should be used or not
 */
public String[] queryValues(String peerName,String address,String community,Vector oids, boolean utf8) {
	return queryVarbinds(peerName, address, community, oids, utf8, false);
}

//******************************************************************************

/**
 * Returns the values of multiple string MIB objects.
 *
 * @return the string form of the value at oid or an error message
 * @param peerName the "name" of the peer (usually the IP address)
 * @param address the IP address of the peer
 * @param community the SNMP community name
 * @param oids the vector of OIDs to query the values of
 * @param utf8 a flag to indicate whether UTF-8 should be used or not
 * @param useNext a flag to indicate whether getNext should be used or not (false=use getRequest)
 */
public String[] queryVarbinds(String peerName,String address,String community,Vector oids, boolean utf8, boolean useNext) {

	SnmpPeer peer = null;
	SnmpConnection connection = null;

	Varbind[] response = null;

	// This section puts all SNMP traffic from all the threads
	// into a serial order, separated by the
		// pacing interval in StatusMonitorConfig.snmpPacingMs
		synchronized(StatusMonitorConfig.snmpPacingMs) {
			// the total querying time window for all the threads
			long timeDelta = (lastQueryTime - (new Date()).getTime());

			// The sleep happens while the lock is held, which serializes the threads. Each waiting
			// thread gets its turn only after the previous one has slept out its delay and moved
			// the slot forward. For example, with a pacing of 200 ms, a thread arriving 50 ms
			// after the last query sleeps 150 ms.
			if(timeDelta > 0) {
		try {
			Thread.sleep(timeDelta);
		}
		catch(InterruptedException e) {}
	}
			// This reserves the next slot at now plus the pacing interval, measured from when this
			// query starts rather than when it finishes.
			lastQueryTime = (new Date()).getTime() + StatusMonitorConfig.snmpPacingMs.intValue();
		}

		// create SNMP peer
	try {
		peer = new SnmpPeer(peerName,InetAddress.getByName(address),community);
	}
	catch(java.net.UnknownHostException e) {
		// Every failure comes back as a one-element array whose text starts with "Error:". Callers
		// test for that prefix, or for length 1 when they asked for more than one OID.
		String[] err = new String[1];
		err[0] = "Error: Unknown device";
		return err;
	}

	// override default timeout/retry setting
	if (timeouts.length > 0) {
		// An empty timeouts array keeps the library's default timeout and retry setting for the
		// peer.
		peer.timeout = timeouts;
	}

	// create SNMP connection
	try {
		connection = new SnmpConnection(peer);
	}
	catch(java.net.SocketException e) {
		String[] err = new String[1];
		err[0] = "Error: Cannot connect to device";
		return err;
	}

	// init the vector
		Vector oidVector = new Vector();

		// form the vector of Oid objects
		Enumeration enumeration = oids.elements();
        while (enumeration.hasMoreElements()) {
			String oid = (String)enumeration.nextElement();
			oidVector.addElement( new OID(oid) );
		}

	// make SNMP query
	try {
			if (useNext) {
	    	response = connection.getNextRequest(oidVector);
			} else {
	    	response = connection.getRequest(oidVector);
	    }
		connection.close();
	}
	catch(SnmpException e) {
		closeQuietly(connection);
		String[] err = new String[1];
		err[0] = "Error: SNMP error";
		return err;
	}
	catch(IOException e) {
		closeQuietly(connection);
		String[] err = new String[1];
		err[0] = "Error: Communication error";
		return err;
	}

	// verify valid response
	if(response == null) {
		String[] err = new String[1];
		err[0] = "Error: No response";
		return err;
	}

	// save device IP address
	if (ProductFrame.getSnmpTrapHandler() != null) {
		// The address is registered only after a non-null response.
		ProductFrame.getSnmpTrapHandler().registerAddress(address);
	}

	// format the reply
	String[] values = new String[response.length];
		String val;

		// getNext yields exactly two strings, the OID reached and its value, taken from the first
		// varbind only. Any further OIDs requested are dropped.
		if (useNext) {
			values = new String[2];
			values[0] = valueToString(response[0].name, utf8);
			values[1] = valueToString(response[0].value, utf8);

		} else {
			for (int i = 0; i < response.length; i++) {

				// Only the ifPhysAddress entries of interfaces 1 and 2 are formatted as a MAC.
				// Their value content must be a byte array.
				if(valueToString(response[i].name, utf8).equals(ifPhysAddressIndex1) |
				   valueToString(response[i].name, utf8).equals(ifPhysAddressIndex2)) {
					val = formatMacAddress((byte[])response[i].value.content);
				}
				else {
					val = valueToString(response[i].value, utf8);
				}
				// eliminate quotation marks
				if (val.indexOf(34)==0) {
					val = val.substring(1, val.length()-1);
				}
				values[i] = val;
			}
		}

	return values;
}

//*********************************************************************************************

	/**
	 * Stores one scan result value and notifies listeners.
	 *
	 * @param value the result text
	 */
    public void publishResult(String value) {
    	results.addElement(value);
    	// Observable sends nothing unless setChanged is called first.
    	setChanged();
    	notifyObservers(value);
    }

//*********************************************************************************************

/**
 * Walk the subtree pointed to by oidString.
 *
 * @param peerName the "name" of the peer (usually the IP address)
 * @param address the IP address of the peer
 * @param community the SNMP community name
 * @param oidString the OID string
 * @param utf8 indicate whether UTF-8 should be used or not
 */
public void walkSubtree(String peerName,String address,String community,String oidString, boolean utf8) {

	// results holds only the rows of the current walk, each as "oid=value".
	results.removeAllElements();

	SnmpPeer peer = null;
	SnmpConnection connection = null;
	Varbind[] response = null;

	// create SNMP peer
	try {
		peer = new SnmpPeer(peerName,InetAddress.getByName(address),community);
	}
	catch(UnknownHostException e) {
		publishResult("Error: Unknown device");
		return;
	}

	// create SNMP connection
	try {
		connection = new SnmpConnection(peer);
	}
	catch(java.net.SocketException e) {
		publishResult("Error: Cannot connect to device");
		return;
	}

	// initialize loop parameters
	Vector oids = new Vector();
	String oldWalkOid = null;
	String walkOid = oidString;
	String oldName = null;
	String newName = null;

	while (true) {

		oids.removeAllElements();
		OID walkOidObject = new OID(walkOid);
		oids.addElement(walkOidObject);

	try {
		response = connection.getNextRequest(oids);
	}
	catch(SnmpException e) {
		// An SNMP error ends the walk quietly; rows already published stay in results.
		break;
	}
	catch(IOException e) {
			publishResult("Error: Communication error");
		return;
	}
	catch (IllegalArgumentException e) {
		publishResult("Error: "+e);
		return;
	}

	// verify valid response
	if (response == null) {
			publishResult("Error: No response");
		return;
	}

		newName = valueToString(response[0].name, utf8);

		// Stop once the walk leaves the requested subtree
		if (!newName.startsWith(new OID(oidString).toString() + ".")) {
			break;
		}

		// Bail out when the same object is returned twice
		// Otherwise, the treeview will be populated with repeated entries
		if (oldName != null && oldName.equals(newName)) {
		publishResult("Error: Repeated object");
		return;
		}

		oldName = newName;

		// build result string
		String result = newName + "=";
		String val;

		if(valueToString(response[0].name, utf8).equals(ifPhysAddressIndex1) |
		   valueToString(response[0].name, utf8).equals(ifPhysAddressIndex2)) {
			val = new String(formatMacAddress((byte[])response[0].value.content));
		}
		else {
			val = new String(valueToString(response[0].value, utf8));
		}

		// publish result string
		publishResult(result+val);

		// The next getNext starts from the OID just returned.
		oldWalkOid = response[0].name.content.toString();
		walkOid = oldWalkOid;
	}
}

//*********************************************************************************************

	/**
	 * Walks the IP-address table and returns the values found.
	 *
	 * @return an array containing the walk results
	 * @param peerName the "name" of the peer (usually the IP address)
	 * @param address the IP address of the peer
	 * @param community the SNMP community name
	 * @param entries the number of entries to read
	 * @param utf8 a flag to indicate whether UTF-8 should be used or not
	 */
public String[] walkIpAddresses(String peerName,String address,String community,int entries, boolean utf8) {


	// Each getNext fills one slot in the walk order of ipAddrTable. The whole address column comes
	// first, then the ifIndex column, then the netmask column. With 2 entries the slots are
	// [addr1, addr2, ifIdx1, ifIdx2, mask1, mask2]. With 1 entry they are [addr, ifIdx, mask,
	// bcast].
	String[] values = new String[entries*2];

	SnmpPeer peer = null;
	SnmpConnection connection = null;
	Varbind[] response = null;

	// create SNMP peer
	try {
		peer = new SnmpPeer(peerName,InetAddress.getByName(address),community);
	}
	catch(UnknownHostException e) {
		values[0] = "Error: Unknown device";
		return values;
	}

	// create SNMP connection
	try {
		connection = new SnmpConnection(peer);
	}
	catch(java.net.SocketException e) {
		values[0] = "Error: Cannot connect to device";
		return values;
	}

	// initialize loop parameters
	Vector oids = new Vector();
	String oldWalkOid = null;
	String walkOid = ipAddrTableOid;

	for (int i=0; i < (entries*2); i++) {

		oids.removeAllElements();
		OID walkOidObject = new OID(walkOid);
		oids.addElement(walkOidObject);

	try {
		response = connection.getNextRequest(oids);
	}
	catch(SnmpException e) {
		// On an SNMP error, slot i stays null and walkOid is left as it is. The next iteration
		// retries the same OID into the next slot, so later values shift by one.
		continue;
		}
	catch(IOException e) {
			values[i] = "Error: Communication error";
		break;
	}
	catch (IllegalArgumentException e) {
		values[i] = "Error: "+e;
		break;
	}

	// verify valid response
	if (response == null) {
			// A missing response is written over slot 0, replacing the first address.
			values[0] = "Error: No response";
		break;
	}

		values[i] = valueToString(response[0].value, utf8);
		oldWalkOid = response[0].name.content.toString();
		walkOid = oldWalkOid;
	}

	closeQuietly(connection);
	return values;
}

/**
 * Any exception from close is swallowed, so error paths keep their own message.
 */
private static void closeQuietly(SnmpConnection connection) {
	try {
		connection.close();
	} catch (Exception e) {}
}

//******************************************************************************

	/**
	 * Converts an ASN.1 value to a string.
	 *
	 * @return the string form of the value
	 * @param asn1Value the object to convert
	 * @param utf8 a flag to indicate whether UTF-8 should be used or not
	 */
public synchronized String valueToString(Asn1Value asn1Value, boolean utf8) {

	Object content = asn1Value.content;

	// NULL
	if(content == null) {
		return "NULL";
	}

	// INTEGER
	if(content instanceof Integer) {
		return content.toString();
	}

	// Unsigned 32-bit INTEGER
	if(content instanceof Long) {
		return content.toString();
	}

	// STRING
	if(content instanceof String) {
		return (String) content;
	}

	// OCTETSTRING
	if(content instanceof byte[]) {

			// ISO-8859-1 maps every byte to one character, so any octet string decodes without
			// loss.
			if (! utf8) {
				try {
					return new String((byte[]) content, "ISO-8859-1");
				} catch (java.io.UnsupportedEncodingException e) {return new String ((byte[]) content);}
			}

			try {
				return new String((byte[]) content, "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {return new String ((byte[]) content);}
	}

	// OID
	if(content instanceof OID) {
		return content.toString();
	}

	// unknown type
	return "<UNKNOWN>";
}

	/**
	 * Probes one printer and populates the supplied record with discovered SNMP values.
	 *
	 * <p>The method starts with a broad attempt to identify the device through
	 * {@code sysDescr}. If the printer does not expose SNMP data in the expected
	 * shape, it may fall back to a Telnet-based probe. Once the device has been
	 * recognized, the method reads interface and printer information and derives
	 * the normalized status code stored in the supplied {@link PrinterSnmpData}
	 * object.</p>
	 *
	 * @param snmpData mutable record describing one target printer
	 */
public void probePrinter(PrinterSnmpData snmpData) {
	// The error status is set first, so every early return below leaves the record in the error
	// state.
	snmpData.statusCode = 3;
	snmpData.timestamp = (new Date()).getTime();
	// Content of sysDescr identifies the make and model with some embedded cards
	if (! readSysDescr(snmpData))
		return;
	// Some embedded cards are altogether different (not printers)
	if (identifyEmbeddedCard(snmpData.sysDescr, snmpData)) {
		return;
	}
	// the SATO OEM type accepts SATO devices only
	if (System.getProperty("OemType", "standard").equals("sato")) {
		if (! isSatoDevice(snmpData.sysDescr)) {
			snmpData.errorText = "Error: Not a supported device";
			snmpData.enabled = true;
			return;
		}
	// Restrict probes to known printer models only
	} else if (! isKnownModel(snmpData.sysDescr)) {
		if (! isSupportedDevice(snmpData)) {
			snmpData.errorText = "Error: Not a supported device";
			snmpData.enabled = true;
			return;
		} else {
			// After this substitution, parseVersionRange finds no matching model prefix, so
			// applyVersionRanges stores empty row indexes.
			snmpData.sysDescr = ADDITIONAL_OEM_LABEL;
		}
	}
	// Does the printer report character set 106 (UTF-8)
	snmpData.connected = isFeatureEnabled(snmpData.host, snmpData.community);
	// Get most info from the Printer MIB
	if (! readPrinterDetails(snmpData)) {
		// Use Telnet when the Printer MIB cannot be read
		probeViaTelnet(snmpData.sysDescr, snmpData);
		return;
	}
	snmpData.nic = "Printer MIB";
	// Get more info from IPAddr table and printer's NIC MIB
	readNetworkInterfaces(snmpData);
	// Default gateway
	snmpData.deviceLabel = getDefaultGateway(snmpData.host, snmpData.community, snmpData.connected);
	// Read the alert table
	readSuppliesTable(snmpData);
	// Derive StatusCode from gathered data
	computeStatus(snmpData);
	applyVersionRanges(snmpData);
}

private boolean isOlderVersion(String versionText) {

   boolean outdated = false;

	StringTokenizer tk = new StringTokenizer(versionText);
	String string[] = new String[tk.countTokens()];

	int countTokens = tk.countTokens(); int i = 0;
	while (i < countTokens)
		string[i++] = tk.nextToken();

   for (int k=0; k < string.length; k++) {

		if (string[k].equals("Version")) {

			String aString = string[k+1];

			StringTokenizer tokens = new StringTokenizer(aString, ".");

			int count = 0;
			String s = "";

			try {

				count = Integer.parseInt(tokens.nextToken());

				if (count < 1 || count > 8)
					outdated = true;

				if (! outdated) {
					if (count == 1) {
						if (Integer.parseInt(tokens.nextToken()) < 1)
							outdated = true;
						if (! outdated)
							if (Integer.parseInt(tokens.nextToken()) < 4)
								outdated = true;
					}
				}

			} catch (NumberFormatException e) {
				System.out.println("SnmpQuery.isOlderVersion():Bad version segment value." );
			}
		}
	}
	return outdated;
}
	/**
	 * Checks whether the device description matches a known printer model.
	 *
	 * <p>The lookup is based on the configured list of known model names.</p>
	 *
	 * @param model SNMP {@code sysDescr} string
	 * @return {@code true} if the device matches a known supported model
	 */
public boolean isKnownModel(String model) {
	boolean known = false;

	for (int i=0; i<knownModelNames.length; i++) {
		// The model name may occur anywhere in sysDescr, while parseVersionRange only matches at
		// the start.
		if (model.indexOf(knownModelNames[i]) >= 0) {
			known = true;
			break;
		}
	}
	return known;
}
//******************************************************************************

	/**
	 * Checks whether the responding device answers the enterprise-specific OID.
	 *
	 * @param snmpData mutable record describing one target printer
	 * @return {@code true} if the device is considered supported
	 */
public boolean isSupportedDevice(PrinterSnmpData snmpData) {
		String[] string;
	// SATO devices are never treated as additional OEM devices
	if (isSatoDevice(snmpData.sysDescr))
		return false;
    Vector vector = new Vector();

		// check up MIB support
    vector.addElement(enterpriseOidC);

    // Any non-error answer counts as supported; the value itself is never looked at.
    string = queryValues("ptr1", snmpData.host, snmpData.community, vector, false);

    if (string == null || string.length < 1) {
		string = new String[1];
			string[0] = "Error: No string returned";
	}

	if (string[0].indexOf("Error:") == 0) {
		snmpData.errorText = string[0];
		snmpData.enabled = true;
		return false;
	}

	return true;
}

public boolean isSatoDevice(String model) {
	boolean known = false;

	for (int i=0; i<satoModelNames.length; i++) {
		if (model.indexOf(satoModelNames[i]) >= 0) {
			known = true;
			break;
		}
	}
	return known;
}
public void applyVersionRanges(PrinterSnmpData snmpData) {

	int[][] indexes = parseVersionRange(snmpData.sysDescr, knownModelNames);

		// populate the component if the child component indexes is missing
		if (indexes[0].length > 0 && indexes[1].length == 0) {
			indexes[1] = new int[3];
			indexes[1][0] = 2;
			indexes[1][1] = 2;
			indexes[1][2] = 0;
		}
	snmpData.rowIndexes = indexes[0];
	snmpData.columnIndexes = indexes[1];
}
    /**
     * Return true if the interface of ifIndex is an Ethernet Interface
     */
    boolean isEthernetInterface(int ifIndex, String host, String community,
							    boolean utf8) {

	Vector oidVector = new Vector();		// OIDs for network interfaces
	String[] values;		// return value from query

	oidVector.addElement(ifTypeOid + "." + Integer.toString(ifIndex));
	values = queryValues("ptr1", host, community, oidVector, utf8);
	if (values[0].indexOf("Error:") != 0) {
			// ifType 6 is ethernetCsmacd in the IANA interface types.
			if (Integer.parseInt(values[0]) == ETHERNET_IF_TYPE)
					return true;
	}
	return false;
    }

    /**
     * Return the total number of interfaces (Ethernet and non-Ethernet)
     */
    int getInterfaceCount(String host, String community, boolean utf8) {

	Vector oidVector = new Vector();		// OIDs for network interfaces
	String[] values;		// return value from query
	int count = 0;

	oidVector.addElement(ifNumber);
	values = queryValues("ptr1", host, community, oidVector, utf8);
	if (values[0].indexOf("Error:") != 0) {
			count = Integer.parseInt(values[0]);
	}
	return count;
    }

	/**
	 * Reads the enterprise-specific id, "-1" on error.
	 */
	String getEnterpriseId(String host, String community, boolean enableB, boolean utf8) {

	Vector oidVector = new Vector();
	String[] values;

	if (enableB)
		oidVector.addElement(enterpriseOidB);
	else
		oidVector.addElement(enterpriseOidA);

	values = queryValues("ptr1", host, community, oidVector, utf8);

		if (values[0].indexOf("Error:") == 0) {
			return "-1";
	}

	return values[0];
    }

    /**
     * Reads sysDescr into the record; returns false and records the error
     * when it cannot be read
     */
       boolean readSysDescr(PrinterSnmpData snmpData) {

	Vector vector = new Vector();
	String[] string;

	vector.addElement(sysDescrOid);

	string = queryValues("ptr1", snmpData.host, snmpData.community,
						 vector, false);

	if (string == null || string.length < 1) {
		string = new String[1];
			string[0] = "Error: No string returned";
	}

	if (string[0].indexOf("Error:") == 0) {
		snmpData.errorText = string[0];
		snmpData.enabled = true;
		return false;
	}

	snmpData.sysDescr = string[0];
	return true;
    }

    /**
	 * Loads HP JetDirect specific printer information.
	 *
	 * <p>The resulting values are stored in the supplied {@link PrinterSnmpData}
	 * bean.</p>
	 *
	 * @param snmpData mutable record describing one target printer
     */
    public void readJetDirectInfo(PrinterSnmpData snmpData) {

	Vector vector = new Vector();
	String[] string;

	vector.addElement(sysDescrOid);
	vector.addElement(sysName);
	vector.addElement(ifPhysAddressIndex1);
	vector.addElement(hpDeviceNameOid);
	vector.addElement(hpDeviceIpOid);

	string = queryValues("ptr1", snmpData.host, snmpData.community,
						 vector, snmpData.connected);

	// Five OIDs were requested, so a one-element array is the error text. The MAC lands in
	// modelName, the device name in hpEntPanelText and the device IP in hpEntState.
	if (string.length == 1) {
		snmpData.errorText = string[0];
		snmpData.enabled = true;
		return;
	}

	snmpData.timestamp = (new Date()).getTime();
	int indexString = 0;
	snmpData.sysDescr = string[indexString++];
		snmpData.sysName = string[indexString++];
	snmpData.modelName = string[indexString++];
	snmpData.hpEntPanelText = string[indexString++];
	snmpData.hpEntState = string[indexString++];
	snmpData.statusCode = 2;
    }

    /**
     * Update printer information from a Zebra print server
     */
    public void readZebraInfo(PrinterSnmpData snmpData) {

	Vector vector = new Vector();
	String[] string;

	/*
	 * Read these OIDs:
	 *
	 * sysDescr
	 * sysName
	 * ifPhysAddress
	 * zebra1
	 * zebra2
	 * zebra3
	 */
	vector.addElement(sysDescrOid);
	vector.addElement(sysName);
	vector.addElement(ifPhysAddressIndex1);
	vector.addElement(zebraVendorOid15);
	vector.addElement(zebraVendorOid3);
	vector.addElement(zebraVendorOid5);

	string = queryValues("ptr1", snmpData.host, snmpData.community,
						 vector, snmpData.connected);

	// Six OIDs were requested, so a one-element array is the error text. Fields follow the order
	// of the OIDs above.
	if (string.length == 1) {
		snmpData.errorText = string[0];
		snmpData.enabled = true;
		return;
	}

	snmpData.timestamp = (new Date()).getTime();

	int indexString = 0;
	snmpData.sysDescr = string[indexString++];
		snmpData.sysName = string[indexString++];
	snmpData.modelName = string[indexString++];
	snmpData.zebraModel = string[indexString++];
	snmpData.zebraText = string[indexString++];
	snmpData.zebraState = string[indexString++];
	snmpData.statusCode = 2;
    }



	/**
	 * Computes the normalized scanner status code from gathered device data.
	 *
	 * @param snmpData mutable record describing one target printer
	 */
	void computeStatus(PrinterSnmpData snmpData) {

	    // Normal status
		snmpData.statusCode = 2;

		// enabled serves as the error flag set alongside errorText. For hrDeviceStatus, 2
		// (running) maps to 1 and 5 (down) maps to 3. Values 1, 3 and 4 and anything else keep 2.
		if(snmpData.enabled) {
			snmpData.statusCode = 3;
	    }
		else if (snmpData.hrDeviceStatus.equals("2")) {
			// hrDeviceStatus running
			snmpData.statusCode = 1;
		}
		else if (snmpData.hrDeviceStatus.equals("3")) {
			// hrDeviceStatus warning
			snmpData.statusCode = 2;
		}
		else if (snmpData.hrDeviceStatus.equals("5")) {
	    	snmpData.statusCode = 3;
	    }
    }

    /**
     * Reads a value for the host over a Telnet session; empty when no
     * session can be opened
     */
    private String fetchTelnetValue(String host) {

	TelnetSession session;
	String value = "";
	// The value is empty when no session could be opened.
	if ((session = openTelnetSession(host)) != null) {
		value = session.readValue(host);
		session.close();
	}
	return value;
    }

    /**
     * return true when the MAC address of interface 1 contains 00:80:72:0A
     */
       private boolean hasHpMac(String host, String community, boolean enableB) {

	Vector oidVector = new Vector();
	String[] values;
	boolean hasHpMac = false;

	oidVector.addElement(ifPhysAddressIndex1);
	values = queryValues("ptr1", host, community, oidVector, enableB);

	// formatMacAddress produces uppercase, colon-separated text, so the prefix must be written in
	// that form.
	if (values[0].indexOf("Error:") != 0)
		if (values[0].indexOf("00:80:72:0A") >= 0)
			hasHpMac = true;

	return hasHpMac;
    }

    /**
     * return true when the MAC address of interface 2 (enableB) or 1
     * contains 00:08:96
     */
       private boolean hasVendorMac(String host, String community, boolean enableB,
							boolean utf8) {

	Vector oidVector = new Vector();
	String[] values;
	boolean hasMac = false;

		if (enableB)
	    	oidVector.addElement(ifPhysAddressIndex2);
		else
		    oidVector.addElement(ifPhysAddressIndex1);
	values = queryValues("ptr1", host, community, oidVector, utf8);

	if (values[0].indexOf("Error:") != 0)
		if (values[0].indexOf("00:08:96") >= 0)
			hasMac = true;

	return hasMac;
    }

	/**
	 * Checks whether the first localization entry of the Printer MIB reports
	 * character set 106.
	 *
	 * @param host target IP address
	 * @param community SNMP community string
	 * @return {@code true} if the reported character set is 106
	 */
	public boolean isFeatureEnabled(String host, String community) {

	Vector oidVector 		= new Vector();
	String[] values;
	boolean isSupported 	= false;

	oidVector.addElement(prtGroupOid1);
	values = queryValues("ptr1", host, community, oidVector, false);

	if (values[0].indexOf("Error:") != 0 &&
		Integer.parseInt(values[0]) == SUPPORTED_FEATURE_CODE) {
	    isSupported = true;
	}
	return isSupported;
    }

    /**
     * Update scanner specific attributes for the selected scanner
     * from a multi-vendor Printer MIB v2 (RFC 3805)
     */
    boolean readPrinterDetails(PrinterSnmpData snmpData) {

	boolean validData = true;
	    Vector vector = new Vector();
	String[] string;
		int hrStorageIndex1 = 0;
	int hrStorageIndex2 = 0;

	// a variable to keep track of if we need to read OEM supplies
	boolean haveOemSupplies = false;
	snmpData.readCommunity = "false";

	// a first supply unit of "transport" means the second supply entry is read too
	vector.addElement(supplyUnitOid1);
	string = queryValues("ptr1", snmpData.host, snmpData.community, vector,
						  snmpData.connected);
	// With a single OID, a one-element array is returned both on success and on error. Only the
	// exact text "transport" switches on the second supply entry; any other value, error text
	// included, leaves it off.
	if (string.length == 1 && string[0].equals("transport")) {
		haveOemSupplies = true;
		snmpData.readCommunity = "true";
		snmpData.transportName = string[0];
	}


	vector.removeAllElements();
	// read more objects
	vector.addElement(hrPrinterStatusOid);
	vector.addElement(sysName);
	vector.addElement(hrDeviceStatusOid);
	vector.addElement(consoleDisplayOid);
	vector.addElement(alertOid1);
	vector.addElement(alertOid2);
	vector.addElement(supplyDescriptionOid1);
	vector.addElement(maxCapacityOid1);
	vector.addElement(supplyLevelOid1);
	vector.addElement(supplyStatusOid1);
	vector.addElement(sysLocation);
	vector.addElement(serialNumberOid);
	vector.addElement(hrStorageDescrOid + SUFFIX_3);
	vector.addElement(hrStorageSizeOid + SUFFIX_3);
	vector.addElement(hrStorageUsedOid + SUFFIX_3);
	vector.addElement(hrDeviceDescrOid);

	if (haveOemSupplies) {
			vector.addElement(supplyDescriptionOid2);
			vector.addElement(maxCapacityOid2);
			vector.addElement(supplyLevelOid2);
			vector.addElement(supplyStatusOid2);
	}

	string = queryValues("ptr1", snmpData.host, snmpData.community, vector,
						  snmpData.connected);

	// A one-element array can only be an error here, because at least 16 OIDs were requested.
	if (string.length == 1) {
		snmpData.errorText = string[0];
		snmpData.enabled = true;
		return false;
	}

	// Fields are taken strictly in the order the OIDs were added above, so the names do not follow
	// the OIDs. consoleDisplay lands in xmlData, alerts 1 and 2 in consoleText1 and 2, and the
	// supply description, capacity, level and status in markerSuppliesType through
	// markerSuppliesLevel. hrStorage .3 descr, size and used land in ledState, manufacturer and
	// uniqueId, and hrDeviceDescr lands in uptime. Adding or moving an OID shifts every later
	// field.
	int indexString = 0;
	snmpData.hrPrinterStatus = string[indexString++];
	snmpData.sysName = string[indexString++];
	snmpData.hrDeviceStatus = string[indexString++];
	snmpData.xmlData = string[indexString++];
	snmpData.consoleText1 = string[indexString++];
	snmpData.consoleText2 = string[indexString++];
	snmpData.markerSuppliesType = string[indexString++];
	snmpData.markerSuppliesSupplyUnit = string[indexString++];
	snmpData.markerSuppliesMaxCapacity = string[indexString++];
	snmpData.markerSuppliesLevel = string[indexString++];
	snmpData.prtLocation = string[indexString++];
	snmpData.prtSerialNumber = string[indexString++];
	snmpData.ledState = string[indexString++];
	snmpData.manufacturer = string[indexString++];
	snmpData.uniqueId = string[indexString++];
	snmpData.uptime = string[indexString++];

	if (haveOemSupplies) {
	    snmpData.cdpSuppliesType = string[indexString++];
		snmpData.cdpSuppliesSupplyUnit = string[indexString++];
		snmpData.cdpSuppliesMaxCapacity = string[indexString++];
		snmpData.cdpSuppliesLevel = string[indexString++];
	}

	// xmlData holds the console display value read above. Only the text "8" makes the method fetch
	// alert entries 3 to 8 into consoleText3 to consoleText8.
	if (snmpData.xmlData.equals("8")) {

		vector.removeAllElements();

		vector.addElement(alertOid3);
		vector.addElement(alertOid4);
		vector.addElement(alertOid5);
		vector.addElement(alertOid6);
		vector.addElement(alertOid7);
		vector.addElement(alertOid8);
		string = queryValues("ptr1", snmpData.host, snmpData.community, vector,
							  snmpData.connected);

		// This checks only the first slot for the "Error:" prefix. After that, string must hold
		// six entries, one per requested alert OID.
		if (string[0].indexOf("Error:") == 0) {
			snmpData.errorText = string[0];
			snmpData.enabled = true;
			return false;
		}

			snmpData.consoleText3 = string[0];
		snmpData.consoleText4 = string[1];
		snmpData.consoleText5 = string[2];
		snmpData.consoleText6 = string[3];
		snmpData.consoleText7 = string[4];
		snmpData.consoleText8 = string[5];
	}

	if (snmpData.sysName.length() > 0)
		snmpData.ipAddress = snmpData.sysName;

	// The storage description read from hrStorageDescr.3 sits in ledState, and its size and used
	// counts sit in manufacturer and uniqueId. pageCounter is (size - used - 11) * 1024 in int
	// arithmetic: a size of 5000 and a used count of 1000 give 3989 * 1024 = 4084736. A difference
	// above 2097151 overflows. Non-numeric counts throw NumberFormatException.
	if (snmpData.ledState.indexOf("Expanded") >= 0) {
			snmpData.fallbackText = "true";
			snmpData.pageCounter = ((Integer.parseInt(snmpData.manufacturer) -
								    Integer.parseInt(snmpData.uniqueId) -
								    1 - 10) * 1024);
 	} else {
		snmpData.fallbackText = "false";
		snmpData.pageCounter = 0;
	}

	return validData;
    }

    /**
	 * Reads the Printer MIB alert table entries.
	 *
	 * @param snmpData mutable record describing one target printer
	 */
	void readSuppliesTable(PrinterSnmpData snmpData) {

	Vector vector = new Vector();
		String[] string;
	boolean tableExists = false;

	vector.addElement(channelIndexOid);
	// getNext returns [reached OID, value], so string[0] is the name of the object that follows
	// the index entry.
	string = queryVarbinds("ptr1", snmpData.host, snmpData.community,
						   vector, snmpData.connected, true);

	// the table exists when the OID following the index column
	// still lies before channelAllOid
	try {
		// The table counts as present only while that name still sorts before column 9 of the same
		// table. An "Error:" text makes compareOids throw NumberFormatException, which leaves
		// tableExists false.
		tableExists = compareOids(string[0], channelAllOid)<0;
	} catch (NumberFormatException e) {}

	if (!tableExists) return;

	// Entry 0 is never read. The length of alertIndex caps how many rows are probed.
	for (int i=1; i<snmpData.alertIndex.length; i++) {

			// clear the entry before reading it
			snmpData.alertIndex[i] = "";
			snmpData.alertSeverityLevel[i] = "";
			snmpData.featureMaskHigh[i] = "";
			snmpData.alertGroup[i] = "";
			snmpData.alertLocation[i] = "";
			snmpData.alertCode[i] = "";
			snmpData.alertDescription[i] = "";

			// The vector is cleared only here. The row query below therefore sends the index OID
			// plus six column OIDs, which is why seven values are expected and string[0] is the
			// index.
			vector.clear();
			vector.addElement(channelIndexOid + "." + String.valueOf(i));
			string = queryValues("ptr1", snmpData.host, snmpData.community,
							      vector, snmpData.connected);

			// A row is read only when its index column echoes i back. Error text and missing rows
			// are skipped, leaving the cleared entry empty.
			if (!string[0].equals(String.valueOf(i))) continue;

			// Columns 2, 3, 4, 6, 7 and 8 are read; column 5 is not.
			String oidType = channelTypePrefix + String.valueOf(i);
			String oidProtocol = channelProtocolPrefix + String.valueOf(i);
			String oidCounter = channelCounterPrefix + String.valueOf(i);
			String oidState = channelStatePrefix + String.valueOf(i);
			String oidPort = channelPortPrefix + String.valueOf(i);
			String oidLimit = channelLimitPrefix + String.valueOf(i);

			vector.addElement(oidType);
			vector.addElement(oidProtocol);
			vector.addElement(oidCounter);
			vector.addElement(oidState);
			vector.addElement(oidPort);
			vector.addElement(oidLimit);

			string = queryValues("ptr1", snmpData.host, snmpData.community, vector,
								  snmpData.connected);
			if (string.length==7) {
				snmpData.alertIndex[i] = string[0];
				snmpData.alertSeverityLevel[i] = string[1];
				snmpData.featureMaskHigh[i] = string[2];
				snmpData.alertGroup[i] = string[3];
				snmpData.alertLocation[i] = string[4];
				snmpData.alertCode[i] = string[5];
				snmpData.alertDescription[i] = string[6];

				snmpData.valid = true;
				// This is called only for rows that returned all seven values.
				snmpData.mapAlertType(i);
			}
	}
    }


    /**
     * compare two oids, in the form of a sequence of integers, separated by period.
     * Compare the magnitudes of the two OIDs.
     *
     * @param str1,str2 - the string representations of the two OIDs
     *
     * @return  the value <code>0</code> if the first OID is equal to
     * 		the second OID; <br>
     *          a value less than <code>0</code> if the first OID is
     *          numerically less than the second; and  <br>
     *          a value greater than <code>0</code> if the first OID is
     *          numerically greater than the second
     *
     * @exception  NumberFormatException  if any integer can't be formatted from
     *                                    the associated string
     */
       int compareOids(String str1, String str2)
	throws NumberFormatException {
	StringTokenizer tokens1 = new StringTokenizer(str1, ".");
	StringTokenizer tokens2 = new StringTokenizer(str2, ".");
	int i1 = 0;
	int i2 = 0;

	while(true) {

	    if (!tokens1.hasMoreTokens() && !tokens2.hasMoreTokens())
		return 0;

	    if (!tokens1.hasMoreTokens())
		return -1;

	    if (!tokens2.hasMoreTokens())
		return 1;

	    // The parts are compared as numbers, not as text, so 1.3.10 sorts after 1.3.9. A proper
	    // prefix sorts first: 1.3.6 is less than 1.3.6.1.
	    i1 = Integer.parseInt(tokens1.nextToken());
	    i2 = Integer.parseInt(tokens2.nextToken());

	    if (i1 != i2)
		return i1 - i2;
 	}
    }

    /**
     * Fetch the Default Gateway IP address for a Printer
     */
    String getDefaultGateway(String host, String community, boolean utf8) {

	Vector oidVector = new Vector();
	String[] values;

	oidVector.addElement(defaultGatewayOid);
	values = queryValues("ptr1", host, community, oidVector, utf8);

		if (values[0].indexOf("Error:") == 0) {
			return "No Gateway";
	}

	return values[0];
    }

    /**
     * Fetch the status and console text over Telnet, then the MAC address,
     * gateway and subnet mask over SNMP
     */
    public void probeViaTelnet(String modelName, PrinterSnmpData snmpData) {

	TelnetSession session;
	String telnetResponse;

	snmpData.nic = "MIBII";
	snmpData.sysDescr = modelName;
	if ((session = openTelnetSession(snmpData.host)) != null) {
		// A reply starting with "Error" is treated as a failed login or command.
		telnetResponse = session.runCommand("list prn");

		if(telnetResponse.indexOf("Error") == 0) {
			snmpData.statusCode = 3;
			snmpData.consoleText1 = "Telnet Error";
			snmpData.consoleText2 = "Check <guest> password";
		} else {
			Vector telnetTokens = session.parseLines(telnetResponse, session.getPromptPattern());

			for (int i=0; i < telnetTokens.size(); i++) {
				if (((TelnetLine)telnetTokens.get(i)).getLabel().equals("interface:")) {
					if (((TelnetLine)telnetTokens.get(i)).getValue().equals("online")) {
						snmpData.statusCode = 1;
					}
					else {
						snmpData.statusCode = 3;
					}
				} else if (((TelnetLine)telnetTokens.get(i)).getLabel().equals("printer lcd:")) {
					snmpData.consoleText1 = ((TelnetLine)telnetTokens.get(i)).getValue();
					// The LCD value spans two lines, so a following parsed line must exist.
					snmpData.consoleText2 = ((TelnetLine)telnetTokens.get(i + 1)).getValue();
				}
			}
			// Version ranges are applied only when the Telnet command succeeded.
			applyVersionRanges(snmpData);
		}
		session.close();

		Vector oidVector = new Vector();
		String[] values = new String[0];

		try {

			oidVector.addElement(ifPhysAddressIndex1);
			values = queryValues("ptr1", snmpData.host, snmpData.community,
							      oidVector, snmpData.connected);

			// A failed MAC read skips the gateway and mask reads and copies the error text into
			// errorText.
			if (values[0].indexOf("Error:") == 0) {
				throw new Exception("Error");
			}

			snmpData.modelName = values[0];
			// Each OID is removed after use, so every query sends a single OID.
			oidVector.remove(ifPhysAddressIndex1);
			oidVector.addElement(defaultGatewayOid);

			values = queryValues("ptr1", snmpData.host, snmpData.community,
							      oidVector, snmpData.connected);

			if (values[0].indexOf("Error:") == 0) {
				snmpData.deviceLabel = "No Gateway";
				oidVector.remove(defaultGatewayOid);
			} else {
				snmpData.deviceLabel = values[0];
				oidVector.remove(defaultGatewayOid);
			}
			oidVector.addElement(defaultRouteMaskOid);

			values = queryValues("ptr1", snmpData.host, snmpData.community, oidVector,
							      snmpData.connected);

			if (values[0].indexOf("Error:") == 0) {
				snmpData.gotoValue = "No Subnet Mask";
				oidVector.remove(defaultRouteMaskOid);
			} else {
				snmpData.gotoValue = values[0];
				oidVector.remove(defaultRouteMaskOid);
			}
		} catch (Exception e) {
			snmpData.errorText = values[0];
			snmpData.enabled = true;
		}
	} else {
		snmpData.errorText = "Could not open Telnet socket";
		snmpData.enabled = true;
	}
    }

    /**
     * Opens a Telnet session to a printer.
     * @param host  printer IP address
     */
    TelnetSession openTelnetSession(String host) {

	boolean loggedIn;
	TelnetSession session = new TelnetSession();

	// log into the Telnet session
	int countTokens = 0;
		if (ProductFrame.getDatabase().findPrinterProperties(host) == null) {

	    // The guest account is used, with the stored password for this host or an empty one.
	    loggedIn = session.login(host, "guest", "");
	} else {
			loggedIn = session.login(host, "guest",
								     ProductFrame.getDatabase().findPrinterProperties(host).getPassword());
	}
	return loggedIn? session : null;
    }



 	/**
	 * This method parses the version range combination string and returns the column and row indexes.
	 *
	 * @param aString	target string containing version range combination
	 * @param StringList	string list to match if there is a target string in the list
	 * @return integer array of 2x0 [rowIndexes][columnIndexes]
	 */
public static int [][] parseVersionRange(String aString, String[] StringList) {

		int length = 2;
		int rows = 0;

		int[][] indexes = new int[length][rows];

		indexes[0] = new int[0];	// row indexes
		indexes[1] = new int[0];	// Support option column indexes

		// Check if the aString starts with any string in the StringList
		int i = 0;
		// The first list entry that is a prefix wins, so list order decides which name is cut off.
		// For "PrintNet Enterprise V1.2a 3-5", the remainder " V1.2a 3-5" gives rows {1, 2} and
		// columns {3, 5}.
		while (i<StringList.length
		   && !aString.startsWith(StringList[i])) i++;

		// Exit from here if no match found
		if (i==StringList.length) return indexes;

		StringTokenizer tokens = new StringTokenizer(aString.substring(StringList[i].length()));

		// the remainder should contain at least 2 tokens
		if (tokens.countTokens() < 2) return indexes;

		// Drop tokens with no '.'
		String aToken = "";
		// Tokens are skipped until one has a '.' after its first character. If none is found, the
		// empty arrays are returned.
		while (! (aToken.indexOf(".") > 0)) {
			try {
				aToken = tokens.nextToken();
			} catch (Exception e) {return indexes;}
		}

		// Extract the version numbers into the row indexes
		StringTokenizer tokens2 = new StringTokenizer(aToken, ".");

		int count2 = tokens2.countTokens();

		indexes[0] = new int[count2];
		for (i=0;i<count2;i++) {
			aToken = tokens2.nextToken();
			// Ignore any non-digit character in the token
			int counter = aToken.length();
			char[] digits = new char[aToken.length()];
				for (int k=0; k<aToken.length(); k++) {
					if (Character.digit(aToken.charAt(k), 10) >= 0) {
						digits[k - (aToken.length() - counter)] = aToken.charAt(k);
					} else {
						counter--;
					}
				}
			char[] digit2 = new char[counter];
			for (int k=0; k<counter; k++) digit2[k] = digits[k];
			String digitStr = new String(digit2);
			if (counter > 0) indexes[0][i] = Integer.parseInt(digitStr);
		}

		// Now figure out the Support option column indexes
		if (tokens.countTokens() < 1) return indexes;

		tokens2 = new StringTokenizer(tokens.nextToken(), "-");
		count2 = tokens2.countTokens();

		indexes[1] = new int[count2];
		try {
			for (i=0;i<count2;i++) {
				indexes[1][i] = Integer.parseInt(tokens2.nextToken());
			}
		} catch (NumberFormatException e) {
			// the token is not a list of option numbers
			indexes[1] = new int[0];
		}
		return indexes;
    }

/**
 * Returns the print server's MAC address in a string format.
 *
 * @return the MAC address as a string value
 * @param bytes the bytes of the MAC address
 */
	public static String formatMacAddress(byte[] bytes) {

	String result = "";
	boolean firstTime = false;
	int n = 0;

	for(int i=0 ; i<bytes.length ; i++) {
		if(firstTime) {
		result += ":";
	}
	firstTime = true;
	n = bytes[i];
	if(n<0) {
			n+=256;
		}
			// Adding 256 forces three hex digits, and the leading one is dropped to pad to two.
			// Byte 0x0A gives "0A" and byte -1 gives "FF". An empty array gives "".
			String s = Integer.toHexString(n+256).toUpperCase().substring(1);
		result += s;
	}
     return result;
}
 boolean identifyEmbeddedCard(String sysDescr, PrinterSnmpData snmpData) {

	if (sysDescr.indexOf("HP ETHERNET") == 0) {
		snmpData.nic = "JetDirect";
		readJetDirectInfo(snmpData);
		return true;
	}

	if (sysDescr.indexOf("ZebraNet") == 0) {
		snmpData.nic = "ZebraNet";
		readZebraInfo(snmpData);
		return true;
	}

	return false;
 }




 	/**
	 * Discovers the relevant network interfaces and resolves the device addresses.
	 *
	 * <p>The method walks the IP-address table and resolves the MAC address behind
	 * the selected interface. When the host address is not found in the table,
	 * the address is matched against a value read over Telnet.</p>
	 *
	 * @param snmpData mutable record describing one target printer
	 */
	void readNetworkInterfaces(PrinterSnmpData snmpData) {

	String intfIndex = "1";

	// initialize to filler values in case of error
	snmpData.vendorName = "false";
	snmpData.firmwareVersion = "false";
	snmpData.doorStatus = "false";
	snmpData.addressText = "false";

	boolean nic1 = isEthernetInterface(1, snmpData.host, snmpData.community,
										snmpData.connected);
	boolean nic2 = isEthernetInterface(2, snmpData.host, snmpData.community,
										snmpData.connected);

	// the second interface is an Ethernet interface
	if (nic2) snmpData.vendorName = "true";

	// vendor MAC prefix on interface 2 (or 1)
	boolean has2Mac = hasVendorMac(snmpData.host, snmpData.community,nic2,
									snmpData.connected);

	// Query total number of network interfaces in a printer
	int count = getInterfaceCount(snmpData.host, snmpData.community,
								   snmpData.connected);
	if (count < 1) return;

	int defaultGSN = 0;

	// walk the IP-address table, two values per requested entry

	String[] ipAddress = walkIpAddresses("ptr1", snmpData.host,
										  snmpData.community, count+1,
										  snmpData.connected);
	// The walk requested count+1 entries, so the array holds 2*(count+1) slots. Only lengths 6
	// (count 2) and 4 (count 1) are decoded below. For any other count, intfIndex stays "1".
	if (ipAddress == null || ipAddress.length < count) return;
    for (int i=0; i<count; i++) {
		if (snmpData.host.equals(ipAddress[i])) {
			// This is the two-row layout: ifIndex sits two slots after its address and the netmask
			// four slots after it. defaultGSN points at the address slot of the other row.
			if (ipAddress.length == 6) {
			intfIndex = ipAddress[i+2];
			defaultGSN = (i==0)? 1 : 0;
				snmpData.gotoValue = ipAddress[i+4];

			} else if (ipAddress.length == 4) {
				intfIndex = ipAddress[1];
			defaultGSN = 0;
				snmpData.gotoValue = ipAddress[2];
			}
			break;
		}

		// exhausted all the addresses with searching, but still not able to find a match
		if (i+1 == count) {

				snmpData.sysContact = snmpData.host;
			snmpData.ready = true;

			String dualNic_0 = "", dualNic_1 = "", defaultIntf = "";

			// try extracting the dual network interface addresses

			for (int j=0; j<count; j++) {

				// the interface index of each address
				if (ipAddress.length == 6) {
					defaultIntf = ipAddress[j+2];
				} else if (ipAddress.length == 4) {
					defaultIntf = ipAddress[1];
				}

				// A null slot comes from an SNMP error skipped during the walk. In that case the
				// whole record is marked as failed.
				if (defaultIntf == null || defaultIntf.indexOf("Error:") == 0) {
					// no interface index could be read
					if (defaultIntf == null)
						snmpData.errorText = "Error: No response";
					else
						snmpData.errorText = defaultIntf;
					snmpData.enabled = true;
					return;
				}

				// no interface index is known for this address layout
				if (defaultIntf.length() == 0) continue;

				int interfaceIndex = Integer.parseInt(defaultIntf);

				// if interface index is 1, then this belongs to NIC1
				if (interfaceIndex == 1) {
					dualNic_0 = (!ipAddress[j].equals("0.0.0.0"))?
								ipAddress[j] : dualNic_0;
				}
				// if interface index is 2, then this belongs to NIC2
				else if (interfaceIndex == 2) {
					dualNic_1 = (!ipAddress[j].equals("0.0.0.0"))?
								ipAddress[j] : dualNic_1;
				}
			}

			// try to connect to telnet
			String telnetValue = fetchTelnetValue(snmpData.host);
		snmpData.rawData = telnetValue;

			// if telnet matches either NIC1 or NIC2
			if(telnetValue.equals(dualNic_0)) {

				snmpData.discovered = false;

			} else if (telnetValue.equals(dualNic_1)) {

				snmpData.discovered = true;
			} else {
				// if telnet is not successful, we record as error.
				snmpData.errorText = "Error: No response";
				snmpData.enabled = true;
				return;
			}
			// This repeats the row search with the Telnet value in place of the host, using the
			// same slot layout as above.
			for (int k=0; k<count; k++) {
				if (snmpData.rawData.equals(ipAddress[k])) {
				if (ipAddress.length == 6) {
					intfIndex = ipAddress[k+2];
					defaultGSN = (k==0)? 1 : 0;
						snmpData.gotoValue = ipAddress[k+4];
					break;
				} else if (ipAddress.length == 4) {
					intfIndex = ipAddress[1];
					defaultGSN = 0;
						snmpData.gotoValue = ipAddress[2];
				} break;
				}
			}
		}
	}

	if (nic1 && nic2) {
		if (intfIndex.equals("2")) {
			snmpData.firmwareVersion = "true";
			snmpData.doorStatus = "false";
		} else {
			snmpData.doorStatus = "true";
			snmpData.firmwareVersion = "false";

		}
		// This is reached only when both interfaces are Ethernet. For a two-row table it holds the
		// other row's address; for a one-row table it holds slot 0.
		snmpData.pendingStatus = ipAddress[defaultGSN];

	} else if (nic2) {
		snmpData.firmwareVersion = "true";
		snmpData.doorStatus = "false";
	}

	if (nic2) {
		// The enterprise OID variant is chosen by whether the matching vendor MAC prefix was
		// found.
		snmpData.vendorOid = getEnterpriseId(snmpData.host,
											  snmpData.community, has2Mac,
											  snmpData.connected);
		readUpsStatus(snmpData);
	}

		Vector oidVector = new Vector();
		String[] values;

		// The MAC of the interface chosen above is stored in modelName, or an empty string on
		// error.
		oidVector.addElement(ifPhysAddressTable + "." + intfIndex);
		values = queryValues("ptr1", snmpData.host, snmpData.community,
			   			      oidVector, snmpData.connected);

		if (values[0].indexOf("Error:") == 0) {
				snmpData.modelName = "";
		} else {
				snmpData.modelName = values[0];
		}

  }


   /**
	* Read the UPS battery group
	 */
    void readUpsStatus(PrinterSnmpData snmpData) {

	Vector vector = new Vector();
	String[] string;

	vector.addElement(upsBatteryStatusOid);
	vector.addElement(upsBatteryChargeOid);
	vector.addElement(upsBatteryTimeOid);
	vector.addElement(upsBatteryTemperatureOid);
	vector.addElement(upsBatteryVoltageOid);

	string = queryValues("ptr1", snmpData.host, snmpData.community, vector,
						  snmpData.connected);

	// jobCount = battery charge
	if (string[0].indexOf("Error:") == 0 || string[2].equals("1")) {
	    snmpData.addressText = "false";
			return;
	}

	snmpData.addressText = "true";
	// The mapping follows the OID order: charge, time, temperature, voltage.
	snmpData.jobCount = string[1];
	snmpData.pages = string[2];
	snmpData.webUrl = string[3];
	snmpData.lastError = string[4];
    }



	/**
     * return true when the given string ends with an odd two-digit hex number
     */
     boolean hasOddMacSuffix(String theString) {

		boolean success = false;

		// The string needs at least two characters. Example: "00:08:96:12:34:0B" ends in 0B, which
		// is 11 and odd.
		String hexString = theString.substring(theString.length()-2, theString.length());
		if (isOddHex(hexString)) success = true;

		return success;
    }

     /**
     * return true when the queried hexString is an odd number
     */

	 boolean isOddHex(String str) {

		boolean success = false;

		try {
			// Non-hex text counts as not odd.
			int intValue = Integer.parseInt(str, 16);
			if (intValue % 2 != 0) success = true;

		} catch (NumberFormatException e) {
		}

		return success;
    }

}
