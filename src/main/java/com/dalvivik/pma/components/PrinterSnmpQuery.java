/*
 * Queries network printers over SNMP and fills a PrinterRecord with identity, status, supply,
 * tray, routing and version data. identifyPrinter drives the sequence: it reads sysDescr, hands
 * vendor-specific devices to their own readers, falls back to a Telnet probe for older firmware,
 * and otherwise runs the supply, status, routing, tray, status-mapping and version steps in that
 * order. Most reads go through snmpGet, which returns either one string per requested OID or a
 * one-element array whose text starts with "Error:", so callers test for that prefix or for length
 * 1. A static timestamp shared by all instances spaces successive snmpGet calls apart, while
 * walkSnmpTable reports each row through Observable notifications and the messages vector.
 */
package com.dalvivik.pma.components;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResponseLine;
import mellator.asn1.Asn1Value;
import mellator.asn1.OID;
import mellator.snmp.io.SnmpConnection;
import mellator.snmp.io.SnmpException;
import mellator.snmp.io.SnmpPeer;
import mellator.snmp.io.Varbind;

public class PrinterSnmpQuery extends Observable {

	// General system OID constants
	public static final String sysDescrOid = "1.3.6.1.2.1.1.1.0";
	public static final String sysNameOid = "1.3.6.1.2.1.1.5.0";
	public static final String ifPhysAddressColumn = "1.3.6.1.2.1.2.2.1.6";
	/**
	 * snmpGet compares each reply name against these two instances and formats their byte content
	 * as a colon-separated MAC address instead of decoding it as text.
	 */
	public static final String ifPhysAddressOid1 = ifPhysAddressColumn + ".1";
	public static final String ifPhysAddressOid2 = ifPhysAddressColumn + ".2";
	public static final String ifNumberOid = "1.3.6.1.2.1.2.1.0";
	public static final String ifTypeColumn = "1.3.6.1.2.1.2.2.1.3";
	public static final int ethernetCsmacdType = 6;

	// IP address table OID constant
	public static final String ipAddrTableOid = "1.3.6.1.2.1.4.20";

	// Vendor and routing OID constants
	public static final String ieeeOid = "1.2.840.10036.1.1.1.1.2";
	/**
	 * getVendorValue reads the primary OID, or the alternate one when hasMacOuiSecond matched on
	 * the device.
	 */
	public static final String vendorOidPrimary = "1.3.6.1.4.1.649.2.3.1.1.1.2";
	public static final String vendorOidAlt = "1.3.6.1.4.1.10504.2.3.1.1.1.2";
	public static final String defaultGatewayNextHopOid = "1.3.6.1.2.1.4.21.1.7.0.0.0.0";
	public static final String defaultRouteMaskOid = "1.3.6.1.2.1.4.21.1.11.0.0.0.0";

	// Settings and HOST-RESOURCES-MIB OID constants
	public static final String prtGeneralOid1 = "1.3.6.1.2.1.33.1.2.1.0";
	public static final String prtGeneralOid3 = "1.3.6.1.2.1.33.1.2.3.0";
	public static final String prtGeneralOid4 = "1.3.6.1.2.1.33.1.2.4.0";
	public static final String prtGeneralOid5 = "1.3.6.1.2.1.33.1.2.5.0";
	public static final String prtGeneralOid6 = "1.3.6.1.2.1.33.1.2.6.0";
	/**
	 * The string read from this OID is stored by readSupplyInfo as hrDeviceStatus and later mapped
	 * to a record status by classifyDeviceType.
	 */
	public static final String hrDeviceStatusOid = "1.3.6.1.2.1.25.3.2.1.5.1";
	public static final int hrStatusUnknown = 1;
	public static final int hrStatusRunning = 2;
	public static final int hrStatusWarning = 3;
	public static final int hrStatusTesting = 4;
	public static final int hrStatusDown = 5;
	public static final String hrPrinterStatusOid = "1.3.6.1.2.1.25.3.5.1.1.1";
	public static final int printerStatusOther = 1;
	public static final int printerStatusUnknown = 2;
	public static final int printerStatusIdle = 3;
	public static final int printerStatusPrinting = 4;
	public static final int printerStatusWarmup = 5;

	// PRINTER-MIB OID constants
	public static final String consoleLine1Oid = "1.3.6.1.2.1.43.16.5.1.2.1.1";
	public static final String consoleLine2Oid = "1.3.6.1.2.1.43.16.5.1.2.1.2";
	public static final String supplyTypeOid1 = "1.3.6.1.2.1.43.11.1.1.5.1.1";
	public static final String supplyDescriptionOid1 = "1.3.6.1.2.1.43.11.1.1.6.1.1";
	public static final String supplyUnitOid1 = "1.3.6.1.2.1.43.11.1.1.7.1.1";
	public static final String supplyMaxCapacityOid1 = "1.3.6.1.2.1.43.11.1.1.8.1.1";
	public static final String supplyLevelOid1 = "1.3.6.1.2.1.43.11.1.1.9.1.1";
	public static final String supplyTypeOid2 = "1.3.6.1.2.1.43.11.1.1.5.1.2";
	public static final String supplyDescriptionOid2 = "1.3.6.1.2.1.43.11.1.1.6.1.2";
	public static final String supplyUnitOid2 = "1.3.6.1.2.1.43.11.1.1.7.1.2";
	public static final String supplyMaxCapacityOid2 = "1.3.6.1.2.1.43.11.1.1.8.1.2";
	public static final String supplyLevelOid2 = "1.3.6.1.2.1.43.11.1.1.9.1.2";
	public static final String inputDescriptionPrefixOid = "1.3.6.1.2.1.43.18.1.1.2.1.1";
	public static final String inputTypePrefixOid = "1.3.6.1.2.1.43.18.1.1.3.1.1";
	public static final String inputMaxCapacityPrefixOid = "1.3.6.1.2.1.43.18.1.1.4.1.1";
	public static final String inputDescriptionOid = "1.3.6.1.2.1.43.18.1.1.6.1.1";
	public static final String inputStatusPrefixOid = "1.3.6.1.2.1.43.18.1.1.7.1.1";

	// Input tray OID prefixes, completed with the tray index
	public static final String inputMediaPrefixOid = "1.3.6.1.2.1.43.18.1.1.2.1.";
	public static final String inputLevelPrefixOid = "1.3.6.1.2.1.43.18.1.1.3.1.";
	public static final String inputNamePrefixOid = "1.3.6.1.2.1.43.18.1.1.4.1.";
	public static final String inputUnitPrefixOid = "1.3.6.1.2.1.43.18.1.1.6.1.";
	public static final String inputCapacityPrefixOid = "1.3.6.1.2.1.43.18.1.1.7.1.";
	/**
	 * readInputTrays probes this column first for each tray index; only a reply equal to the index
	 * itself marks the tray as present.
	 */
	public static final String inputIndexPrefixOid = "1.3.6.1.2.1.43.18.1.1.1.1.";

	// HP JetDIRECT OID constants
	public static final String hpJetDirectVersionOid = "1.3.6.1.4.1.11.2.3.9.1.1.3.0";
	public static final String hpJetDirectModelOid = "1.3.6.1.4.1.11.2.4.3.1.2.0";

	// ZebraNet OIDs
	public static final String zebraOidA = "1.3.6.1.4.1.683.6.2.3.2.1.15.1";
	public static final String zebraOidB = "1.3.6.1.4.1.683.6.2.3.2.1.3.1";
	public static final String zebraOidC = "1.3.6.1.4.1.683.6.2.3.2.1.5.1";

	// Supported model names for version information
	// String array must list all models that could be ambiguous
	// i.e "PrintNet Enterprise" vs "PrintNet" vs "NetPrint"
	private String[] supportedModelNames = { "GENICOM Thermal Ptr",
			"HEWLETT-PACKARD", "S24 Print Server", "IBM 6500", "IBM 6400",
			"IBM 4400", "UMS LineMatrixSeries", "Integrated PrintNet Enterprise",
			"WLAN PrintNet Enterprise", "PrintNet Enterprise", "PrintNet",
			"NetPrint" };
	
	/**
	 * Cleared at the start of each walkSnmpTable run and filled by addMessage, so after a walk it
	 * holds that walk's rows and error lines in order.
	 */
	public Vector messages = new Vector();

	
	public static final int defaultRetryCount = 4;

	
	// ----------------------------------------------------------------
	// Static variables used for contention-avoidance algorithm
	// ----------------------------------------------------------------

	private static long lastQueryTime = 0;
	/**
	 * Minimum spacing in milliseconds between snmpGet calls; because lastQueryTime is static, the
	 * spacing holds across all instances, not just one.
	 */
	private static int queryDelayMs = 100;
	/**
	 * Applied to the peer in snmpGet only when non-empty; walkSnmpTable and readNextValues build
	 * their peers without it.
	 */
	private int[] snmpTimeouts = new int[0]; // empty timeout means use defaults

	
	public PrinterSnmpQuery() {
		super();
	}

	/**
	 * The array is stored as given and later assigned to each peer created by snmpGet.
	 */
	public PrinterSnmpQuery(int [] snmpTimeouts) {
		this.snmpTimeouts = snmpTimeouts;
	}
	
	//------------------------------------------
	// Use Access Methods
	//------------------------------------------
	public String queryFirstValue(String type, String ipAddress, String community,
			String oid) {
		// Element 0 is either the value or the error text when snmpGet fails, so callers must
		// check for the "Error:" prefix themselves.
		Vector oids = new Vector();
		oids.addElement(oid);
		String[] values = snmpGet(type, ipAddress, community, oids);
		return values[0];	
	}


	public String queryJoinedValues(String type, String ipAddress, String community,
			Vector oids) {
		// Values are joined with ':' in request order, e.g. {"a","b"} gives "a:b"; on failure the
		// result is just the single error text.
		String outString = "";
		boolean needColon = false;
		String[] values = snmpGet(type, ipAddress, community, oids);

		for (int i = 0; i < values.length; i++) {

			if ((needColon == true)) {
				outString += ":";
			}

			outString += values[i];
			needColon = true;
		}

		return outString;
	}

	//------------------------------------------
	// Basic SNMP Operations
	//------------------------------------------

	public String[] snmpGet(String type, String ipAddress, String community,
			Vector oids) {
		// Returns one string per OID, in the order of the oids vector, or a one-element array
		// holding an "Error:" message when the host, socket, request or response fails. Note that
		// a single-OID request cannot be told apart from an error by length alone, only by the
		// prefix.
		int i;
		SnmpPeer peer = null;
		SnmpConnection snmp = null;
		Varbind[] result = null;
		String[] sarray = null;

		//----------------------------------------------------
		// Check to make sure the query delay has expired
		// since the last query. If not, wait until then.
		//----------------------------------------------------

		long queryDelay = lastQueryTime - (new java.util.Date()).getTime();
		// Example: a call at time t sets lastQueryTime to t+100; a next call at t+30 gets
		// queryDelay 70 and sleeps 70 ms, while a call at t+150 gets a negative delay and proceeds
		// at once.
		if (queryDelay > 0) {
			try {
				Thread.sleep(queryDelay);
			}
			catch (InterruptedException e0) {
			}
		}
		// Move the next allowed query time one delay later, regardless of success or failure
		lastQueryTime = (new java.util.Date()).getTime() + queryDelayMs;

		//----------------------------------------------------
		
		try {
			// The type string is passed straight to the peer; every caller in this class uses
			// "ptr1".
			peer = new SnmpPeer(type, InetAddress.getByName(ipAddress),
					community);
		}
		catch (UnknownHostException e0) {
			sarray = new String[1];
			sarray[0] = "Error: Unknown device";
			return sarray;
		}

		// An empty array keeps the peer's own timeout settings.
		if (snmpTimeouts.length > 0) {
			peer.timeout = snmpTimeouts;
		}

		try {
			snmp = new SnmpConnection(peer);
		}
		catch (SocketException e1) {
			sarray = new String[1];
			sarray[0] = "Error: Cannot connect to device";
			return sarray;
		}

		// Order is preserved, so result[i] lines up with the i-th requested OID.
		Vector oidsSnmp = new Vector();

		Enumeration e2 = oids.elements();
		while (e2.hasMoreElements()) {
			oidsSnmp.addElement(new OID((String) e2.nextElement()));

		}

		try {
			result = snmp.getRequest(oidsSnmp);
		}
		catch (SnmpException e3) {
			sarray = new String[1];
			sarray[0] = "Error: SNMP error";
			return sarray;
		}
		catch (java.io.IOException e4) {
			sarray = new String[1];
			sarray[0] = "Error: Communication error";
			return sarray;
		}
		finally {
			// The finally block closes the connection after a successful request and after both
			// caught exceptions.
			snmp.close();
		}

		if (result == null) {
			sarray = new String[1];
			sarray[0] = "Error: No response";
			return sarray;
		}

		// The host is registered with the trap table only after a non-null reply, and only when
		// that table exists.
		if (ProductFrame.getTrapTable() != null) {
			ProductFrame.getTrapTable().registerHost(ipAddress);
		}

		sarray = new String[result.length];
		for (i = 0; i < result.length; i++) {
			String tmp;

			// The content is cast to byte[] for these two interface addresses, so their MAC bytes
			// become hex such as "00:0A:FF" rather than raw characters.
			if (valueToString(result[i].name).equals(ifPhysAddressOid1) | valueToString(result[i].name).equals(ifPhysAddressOid2)) {
				tmp = formatMacAddress((byte[]) result[i].value.content);
			}
			else {
				tmp = valueToString(result[i].value);
			}

			// Values that begin with a double quote lose their first and last character, e.g.
			// "\"abc\"" becomes "abc"; quotes elsewhere are kept.
			if (tmp.indexOf('\"') == 0) {
				tmp = tmp.substring(1, (tmp.length() - 1));
			}
			sarray[i] = tmp;
		}

		return sarray;
	}

	//------------------------------------------
	// Walk SNMP Table
	//------------------------------------------

	public void addMessage(String string) {
		// setChanged must come before notifyObservers, otherwise Observable sends no notification;
		// each observer receives the message string as the argument.
		this.messages.addElement(string);
		this.setChanged();
		this.notifyObservers(string);
	}


	/**
	 * Walks the agent with repeated get-next requests starting at oid, each reply's name becoming
	 * the next request, and reports every row as "name=value" through addMessage. The loop ends on
	 * an SnmpException, which is treated as the end of the table, on a communication error, or
	 * when the agent returns the same name twice.
	 */
	public void walkSnmpTable(String type, String ipAddress, String community,
			String oid) {
		SnmpPeer peer = null;
		SnmpConnection snmp = null;
		Varbind[] result = null;

		this.messages.removeAllElements();

		try {
			peer = new SnmpPeer(type, InetAddress.getByName(ipAddress),
					community);
		}
		catch (UnknownHostException e1) {
			addMessage("Error: Unknown device");
			return;
		}

		try {
			snmp = new SnmpConnection(peer);
		}
		catch (SocketException e2) {
			addMessage("Error: Cannot connect to device");
			return;
		}

		Vector oidList = new Vector();
		String previousOid = null;

		for (;;) {
			oidList.removeAllElements();
			oidList.addElement(new OID(oid));

			try {
				result = snmp.getNextRequest(oidList);
			}
			catch (SnmpException e3) {
				// The SNMP protocol returns an error when the other end
				// of the table is reached. Not a problem in this case.
				break;
			}
			catch (java.io.IOException e4) {
				addMessage("Error: Communication error");
				break;
			}
			catch (IllegalArgumentException e5) {
				addMessage("Error: " + e5);
				return;
			}

			if (result == null) {
				addMessage("Error: No response");
				return;
			}

			// Error: OID repeated (shouldn't happen)

			String thisOid = valueToString(result[0].name);

			// A repeated name would make the loop request the same OID forever, so it stops the
			// walk.
			if ((previousOid != null) && (previousOid.equals(thisOid))) {
				addMessage("Error: Repeated object");
				return;
			}

			previousOid = thisOid;

	
			String newRow = valueToString(result[0].name) + "=";
				
			// These literals equal ifPhysAddressOid1 and ifPhysAddressOid2, so MAC rows are
			// formatted the same way as in snmpGet.
			if (valueToString(result[0].name).equals("1.3.6.1.2.1.2.2.1.6.1") | valueToString(result[0].name).equals("1.3.6.1.2.1.2.2.1.6.2")) {
				addMessage(newRow + formatMacAddress((byte[]) result[0].value.content));
			}
			else {
				addMessage(newRow + valueToString(result[0].value));
			}

			// Continuing from the returned name rather than the original oid is what moves the
			// walk forward row by row.
			oid = result[0].name.content.toString();
		}

	}

	/**
	 * Issues exactly routingTableSize * 2 get-next requests starting at the IP address table and
	 * stores each value in its own slot, in walk order. When the agent raises an SnmpException the
	 * slot stays null and previousOid is unchanged, so the next iteration repeats the same
	 * request. Communication and argument errors are written into the current slot, but a null
	 * reply is written into slot 0.
	 */
	public String[] readNextValues(String type, String ipAddress,
			String community, int routingTableSize) {

		int maxValsRead;
		SnmpPeer peer = null;
		SnmpConnection snmp = null;
		Varbind[] result = null;

		// The array length never depends on how many values were read, so callers see null slots
		// for reads that did not happen.
		String[] sarray = new String[routingTableSize * 2];

		try {
			peer = new SnmpPeer(type, InetAddress.getByName(ipAddress),
					community);
		}
		catch (UnknownHostException e0) {
			sarray[0] = "Error: Unknown device";
			return sarray;
		}

		try {
			snmp = new SnmpConnection(peer);
		}
		catch (SocketException e1) {
			sarray[0] = "Error: Cannot connect to device";
			return sarray;
		}

		Vector oidList = new Vector();
		String previousOid = ipAddrTableOid;

		for (maxValsRead = 0; maxValsRead < (routingTableSize * 2); maxValsRead++) {
			oidList.removeAllElements();
			oidList.addElement(new OID(previousOid));

			try {
				result = snmp.getNextRequest(oidList);
			}
			catch (SnmpException e2) {
				// The SNMP protocol returns an error when the other end
				// of the table is reached. Not a problem in this case.
				continue;
			}
			catch (java.io.IOException e3) {
				sarray[maxValsRead] = "Error: Communication error";
				snmp.close();
				return sarray;
			}
			catch (IllegalArgumentException e4) {
				sarray[maxValsRead] = "Error: " + e4;
				snmp.close();
				return sarray;
			}

			if (result == null) {
				sarray[0] = "Error: No response";
				snmp.close();
				return sarray;
			}

			// Only the value is kept; the row name is used solely to continue the walk.
			sarray[maxValsRead] = valueToString(result[0].value);

			previousOid = result[0].name.content.toString();
		}

		snmp.close();
		return sarray;
	}

	//------------------------------------------
	// SNMP Value Conversion
	//------------------------------------------

	public synchronized String valueToString(Asn1Value value) {
		// Integer, Long and OID contents use toString, strings are returned unchanged, byte arrays
		// are decoded with the platform default charset, null content gives "NULL" and any other
		// type gives "<UNKNOWN>".
		Object content = value.content;

		if (content == null) {
			return "NULL";
		}

		if (content instanceof Integer) {
			return content.toString();
		}

		if (content instanceof Long) {
			return content.toString();
		}

		if (content instanceof String) {
			return ((String) content);
		}

		if (content instanceof byte[]) {
			return ((new String((byte[]) content)));
		}

		if (content instanceof OID) {
			return content.toString();
		}

		return "<UNKNOWN>";
	}

	//------------------------------------------
	// SNMP Queries
	//------------------------------------------

	public void identifyPrinter(PrinterRecord device) {

		// Status 3 is the starting value and stays in place whenever a step below returns early.
		device.status = 3;
		device.timestamp = (new java.util.Date()).getTime();

		if (readSysDescr(device) == false) {
			return;
		}

		// JetDirect and ZebraNet devices are fully handled by their own readers, so none of the
		// later steps run for them.
		if (identifyByVendor(device.sysDescr, device) == true) {
			return;
		}

		if (isSupportedDevice(device.sysDescr) == false) {
			device.errorMessage = "Error: Not a supported device";
			device.hasError = true;
			return;
		}

		// Devices whose sysDescr version isOlderVersion flags are read over Telnet instead of the
		// printer MIB path.
		if (isOlderVersion(device.sysDescr)) {
			probeViaTelnet(device.sysDescr, device);
			return;
		}

		// readSupplyInfo must run before classifyDeviceType, since it sets hrDeviceStatus, which
		// that method reads.
		if (readSupplyInfo(device) == false) {
			return;
		}

		device.deviceType = "Printer MIB";
		readPrinterStatus(device);
		device.gateway = getDefaultGateway(device.ipAddress, device.community);
		device.routeMask = getDefaultRouteMask(device.ipAddress, device.community);
		readInputTrays(device);
		classifyDeviceType(device);
		parseDeviceVersion(device);

	}
	
	/**
	 * Splits sysDescr on whitespace and checks the token after each "Version" token. The first
	 * dot-separated number must be between 1 and 8; when it is 1, the second must be at least 1
	 * and the third at least 4. Example: "Version 1.1.3" gives true because 3 < 4, "Version 1.0.9"
	 * gives true because 0 < 1, and "Version 2.0" gives false.
	 */
	private boolean isOlderVersion(String sysDescr) {
		StringTokenizer tokenizer = new StringTokenizer(sysDescr);
		String[] segment = new String[tokenizer.countTokens()];
		int max = tokenizer.countTokens();
		
		for (int i=0; i < max; i++){
			segment[i] = tokenizer.nextToken();
		}
		
		boolean alertOldVersion = false;
		
		for (int i=0; i < segment.length; i++) {
			if (segment[i].equals("Version")){
				String versionNum = segment[i+1];
				StringTokenizer version = new StringTokenizer(versionNum, ".");

				int num = 0;
				String str = "";
				try {
					//Int's representing the version number
					int buildType = Integer.parseInt(version.nextToken());
					// Once alertOldVersion is true it is never reset, so a later "Version" token
					// cannot clear an earlier match.
					if((buildType < 1) || buildType > 8) alertOldVersion = true;
					if(!alertOldVersion) {
						if (buildType == 1) {
							int firm1 = Integer.parseInt(version.nextToken());
							if(firm1 < 1) alertOldVersion = true;
							if(!alertOldVersion){
								int firm2 = Integer.parseInt(version.nextToken());
								if(firm2 < 4) alertOldVersion = true;
							}
						}
					}
				}
				catch (NumberFormatException e) {
					// A non-numeric part stops parsing of that version token but keeps whatever
					// result was already reached.
					System.out.println("SnmpQuery.isOlderVersion():Bad version segment value.");
				}
				catch (java.util.NoSuchElementException e) {
					// A version with fewer parts than expected keeps any result found before it.
				}
			}
		}
		return alertOldVersion;
	}
	
	
	/**
	 * This method is used to check if the supported models are in the
	 * sysDescr string
	 *
	 * @param  sysDescr	the description of the printer
	 */
	public boolean isSupportedDevice(String sysDescr) {
		// Matches a model name anywhere in sysDescr, whereas parseVersionNumbers requires the name
		// at the start.
		boolean isSupported = false;

		for (int i = 0; i < supportedModelNames.length; i++) {
			if (sysDescr.indexOf(supportedModelNames[i]) >= 0) {
				isSupported = true;
			}
		}

		return isSupported;
	}


	/**
	 * This method is used to parse the version number of a device from the sysDescr string
	 *
	 * @param	device the record of the device
	 */
	public void parseDeviceVersion(PrinterRecord device) {

		int[][] versionArray;

		versionArray = parseVersionNumbers(device.sysDescr, supportedModelNames);

		// When firmware numbers were found but no build token followed, the build defaults to {2,
		// 2, 0}.
		if ((versionArray[0].length > 0) && (versionArray[1].length == 0)) {
			versionArray[1] = new int[3];
			versionArray[1][0] = 2;
			versionArray[1][1] = 2;
			versionArray[1][2] = 0;
		}
		device.firmwareVersion = versionArray[0];
		device.firmwareBuild = versionArray[1];
	}


	/**
	 * Reads ifType for the given interface index and returns true only when it parses to
	 * ethernetCsmacdType; any error reply gives false.
	 */
	boolean isEthernetInterface(int ifIndex, String ipAddress, String community) {
		Vector oids = new Vector();
		String[] values;

		oids.addElement(ifTypeColumn + "." + Integer.toString(ifIndex));
		values = snmpGet("ptr1", ipAddress, community, oids);

		if (values[0].indexOf("Error:") == 0) {
			return false;
		}

		else if (Integer.parseInt(values[0]) == ethernetCsmacdType) {
			return true;
		}
		else {
			return false;
		}

	}

	/**
	 * Returns 0 on an error reply, which readPrinterStatus treats as having no interfaces.
	 */
	int getInterfaceCount(String ipAddress, String community) {
		Vector oids = new Vector();
		String[] values;

		oids.addElement(ifNumberOid);
		values = snmpGet("ptr1", ipAddress, community, oids);

		if (values[0].indexOf("Error:") == 0) {
			return 0;
		}

		return (Integer.parseInt(values[0]));
	}

	/**
	 * Returns "-1" when the read fails, so the vendor id field always receives a string.
	 */
	String getVendorValue(String ipAddress, String community, boolean isAlternate) {
		Vector oids = new Vector();
		String[] values;

		if (isAlternate == true) {
			oids.addElement(vendorOidAlt);
		}
		else {
			oids.addElement(vendorOidPrimary);
		}

		values = snmpGet("ptr1", ipAddress, community, oids);

		if (values[0].indexOf("Error:") == 0) {
			return "-1";
		}

		return values[0];
	}

	boolean readSysDescr(PrinterRecord device) {

		Vector oids = new Vector();
		String[] values;

		// Read system information

		oids.addElement(sysDescrOid);

		values = snmpGet("ptr1", device.ipAddress, device.community, oids);

		// Guards against an empty result so that the prefix check below always has an element to
		// inspect.
		if ((values == null) || (values.length < 1)) {
			values = new String[1];
			values[0] = "Error: No string returned";
		}

		if (values[0].indexOf("Error:") == 0) {
			device.errorMessage = values[0];
			device.hasError = true;
			
			return false;
		}

		// sysDescr is stored only after a successful read; later steps of identifyPrinter rely on
		// it.
		device.sysDescr = values[0];
		// A real printer is responding on this IP address

		return true;
	}

	void readPrinterSettings(PrinterRecord device) {
		Vector oids = new Vector();
		String[] values;

		// The request order is 1, 5, 6, 4, 3, so values[1] comes from prtGeneralOid5, values[2]
		// from prtGeneralOid6, values[3] from prtGeneralOid4 and values[4] from prtGeneralOid3.
		oids.addElement(prtGeneralOid1);
		oids.addElement(prtGeneralOid5);
		oids.addElement(prtGeneralOid6);
		oids.addElement(prtGeneralOid4);
		oids.addElement(prtGeneralOid3);

		values = snmpGet("ptr1", device.ipAddress, device.community, oids);

		// If the returned value is not meaningful, don't store it

		if ((values[0].indexOf("Error:") == 0) || (values[2].equals("1"))) {
			device.settingsFound = "false";
			return;
		}

		device.settingsFound = "true";

		device.panelLine = values[1];
		device.panelCode = values[2];
		device.panelMode = values[3];
		device.panelExtra = values[4];
	}

	void readPrinterStatus(PrinterRecord device) {
		String[] values;

		// These flags are held as the strings "true" and "false"; the port index defaults to "1"
		// when the device address is not found in the address table.
		String ethernetPortIndex = "1";
		device.hasEthernet1 = "false";
		device.hasEthernet2 = "false";
		device.primaryInterface = "false";
		device.settingsFound = "false";

		boolean isEthernet1 = isEthernetInterface(1, device.ipAddress, device.community);
		boolean isEthernet2 = isEthernetInterface(2, device.ipAddress, device.community);

		if (isEthernet2) {
				device.hasEthernet1 = "true";
		}

		boolean hasMacOui2 = hasMacOuiSecond(device.ipAddress, device.community);

		// With no interfaces reported, the method returns before any MAC address, active interface
		// or vendor id is set.
		int interfaceCount = getInterfaceCount(device.ipAddress, device.community);
		if(interfaceCount < 1) {
			return;
		}
		else {
			int rowToUse = 0;

			// Find the row of the IP address table that holds this device's address

			values = readNextValues("ptr1", device.ipAddress, device.community, interfaceCount);
			if ((values == null) || (values.length < interfaceCount)) {
				return;
			}

			for (int i = 0; i < interfaceCount; i++) {
				if (device.ipAddress.equals(values[i])) {
					ethernetPortIndex = values[i + (values.length / 2)];
					if (i == 0) {
						rowToUse = 1;
					}
					else {
						rowToUse = 0;
					}
					break;
				}
			}

			// Only when both interfaces report the Ethernet type does the port index decide which
			// one is primary and which address becomes activeInterface.
			if (isEthernet1 && isEthernet2) {
				if (ethernetPortIndex.equals("2")) {
					device.hasEthernet2 = "true";
					device.primaryInterface = "false";
				}
				else {
					device.primaryInterface = "true";
					device.hasEthernet2 = "false";

				}

				device.activeInterface = values[rowToUse];
			}
			else if (isEthernet2) {
				device.hasEthernet2 = "true";
				device.primaryInterface = "false";
			}

			// The vendor id and the panel settings are read only when interface 2 reports the
			// Ethernet type.
			if (isEthernet2) {
				device.vendorId = getVendorValue(device.ipAddress, device.community, hasMacOui2);
				readPrinterSettings(device);
			}

			Vector oids = new Vector();
			// The MAC is read from the interface row found above; snmpGet formats it as
			// colon-separated hex only when the index is 1 or 2.
			oids.addElement(ifPhysAddressColumn + "." + ethernetPortIndex);
			values = snmpGet("ptr1", device.ipAddress, device.community, oids);

			if (values[0].indexOf("Error:") == 0) {
				device.macAddress = "";
			}
			else {
				device.macAddress = values[0];
			}

		}

	}

	/**
	 * Reads the first interface's address, formatted by snmpGet, and reports whether the given hex
	 * sequence appears anywhere in it; errors give false.
	 */
	private boolean hasMacOuiFirst(String ipAddress, String community) {
		boolean matchOui = false;
		Vector oids = new Vector();
		String[] values;

		oids.addElement(ifPhysAddressOid1);
		values = snmpGet("ptr1", ipAddress, community, oids);

		if (values[0].indexOf("Error:") == 0) {
			return false;
		}

		if (values[0].indexOf("00:80:72:0A") >= 0) {
			matchOui = true;
		}

		return matchOui;
	}

	/**
	 * Same check as hasMacOuiFirst against a different hex prefix; its result selects which vendor
	 * OID getVendorValue reads.
	 */
	private boolean hasMacOuiSecond(String ipAddress, String community) {
		boolean matchOui = false;
		Vector oids = new Vector();
		String[] values;

		oids.addElement(ifPhysAddressOid1);
		values = snmpGet("ptr1", ipAddress, community, oids);

		if (values[0].indexOf("Error:") == 0) {
			return false;
		}

		if ((values[0].indexOf("00:08:96")) >= 0) {
			matchOui = true;
		}

		return matchOui;
	}

	boolean readSupplyInfo(PrinterRecord device) {
		Vector oids = new Vector();
		String[] values;

		int transportPresent = 0;
		int index = 0;
		device.transportPresent = "false";

		// Check for MR transport description

		oids.addElement(supplyDescriptionOid1);
		values = snmpGet("ptr1", device.ipAddress, device.community, oids);

		// Only the exact value "transport" enables the second supply group; an error reply is a
		// single element that never equals it.
		if ((values.length == 1) && (values[0].equals("transport"))) {
			transportPresent = 1;
			device.transportPresent = "true";
			device.transportName = values[0];
		}

		index = 0;

		// Read printer description information

		oids.removeAllElements();

		// The fields below are read back by position, so this order must match the assignments
		// after the request: nine values, or thirteen when the second supply is added.
		oids.addElement(hrPrinterStatusOid);
		oids.addElement(sysNameOid);
		oids.addElement(hrDeviceStatusOid);
		oids.addElement(consoleLine1Oid);
		oids.addElement(consoleLine2Oid);
		oids.addElement(supplyTypeOid1);
		oids.addElement(supplyUnitOid1);
		oids.addElement(supplyMaxCapacityOid1);
		oids.addElement(supplyLevelOid1);

		// Read the second supply too when a transport is present
		if (transportPresent != 0) {
			oids.addElement(supplyTypeOid2);
			oids.addElement(supplyUnitOid2);
			oids.addElement(supplyMaxCapacityOid2);
			oids.addElement(supplyLevelOid2);
		}

		values = snmpGet("ptr1", device.ipAddress, device.community, oids);

		// A multi-OID request that succeeds returns more than one value, so a length of 1 means
		// snmpGet returned its error text.
		if (values.length == 1) {
			device.errorMessage = values[0];
			device.hasError = true;

			return false;
		}

		index = 0;
		device.printerStatus = values[index++];
		device.sysName = values[index++];
		device.hrDeviceStatus = values[index++];
		device.consoleLine1 = values[index++];
		device.consoleLine2 = values[index++];
		device.supplyType1 = values[index++];
		device.supplyUnit1 = values[index++];
		device.supplyMaxCapacity1 = values[index++];
		device.supplyLevel1 = values[index++];

		if (transportPresent != 0) {
			device.supplyType2 = values[index++];
			device.supplyUnit2 = values[index++];
			device.supplyMaxCapacity2 = values[index++];
			device.supplyLevel2 = values[index++];
		}

		return true;
	}

	void readInputTrays(PrinterRecord device) {
		//Loops over the input tray indexes 1 to 13
		int j = 1;
		// Covers tray indexes 1 to 13, so every display array in the record must hold at least 14
		// entries; each entry is cleared first so trays that are absent end up empty.
		while (j < 14) {
			device.displayText[j] = "";
			device.displayLevel[j] = "";
			device.displayColor[j] = "";
			device.displayAlert[j] = "";
			device.displayStyle[j] = "";
			device.displayExtra[j] = "";

			Vector oids = new Vector();
			String[] values;

			//Example: 1.3.6.1.2.1.43.18.1.1.1.1.1
			oids.addElement(inputIndexPrefixOid + String.valueOf(j));
			// An error reply starts with "Error:" and never equals j, so a failed probe skips the
			// tray.
			values = snmpGet("ptr1", device.ipAddress, device.community, oids);

			//The input Index Prefix OID matches the current counter value
			if (values[0].equals(String.valueOf(j))) {
				//Concatenates the j value to the final digit in the OID
				//Example: 1.3.6.1.2.1.43.18.1.1.2.1.1 while j = 2 turns into
				//         1.3.6.1.2.1.43.18.1.1.2.1.2
				String thisInputDescriptionOid = inputMediaPrefixOid + String.valueOf(j);
				String thisInputTypeOid = inputLevelPrefixOid + String.valueOf(j);
				String thisInputMaxCapacityOid = inputNamePrefixOid + String.valueOf(j);
				String thisInputDescriptionOidC = inputUnitPrefixOid + String.valueOf(j);
				String thisInputStatusOid = inputCapacityPrefixOid + String.valueOf(j);

				// These are appended after the index OID still in the vector, so the second
				// request returns six values: the index again, then media, level, name, unit and
				// capacity.
				oids.addElement(thisInputDescriptionOid);
				oids.addElement(thisInputTypeOid);
				oids.addElement(thisInputMaxCapacityOid);
				oids.addElement(thisInputDescriptionOidC);
				oids.addElement(thisInputStatusOid);

				values = snmpGet("ptr1", device.ipAddress, device.community, oids);

				// Six values means a full reply; an error would be a single element, and the tray
				// would keep its cleared entries.
				if (values.length == 6) {
					device.displayText[j] = values[0];
					device.displayLevel[j] = values[1];
					device.displayColor[j] = values[2];
					device.displayAlert[j] = values[3];
					device.displayStyle[j] = values[4];
					device.displayExtra[j] = values[5];
					device.hasDisplay = true;

					device.addDisplayRow(j);
				}

			}

			j++; //increment counter
		}
	}

	void classifyDeviceType(PrinterRecord device) {

		// hrDeviceStatus "2" maps to status 1, "3" and any unlisted value map to 2, and "5" maps
		// to 3.
		device.status = 2;
		if (device.hrDeviceStatus.equals("2")) {
			device.status = 1;
		}
		else if (device.hrDeviceStatus.equals("3")) {
			device.status = 2;
		}
		else if (device.hrDeviceStatus.equals("5")) {
			device.status = 3;
		}

		return;
	}

	/**
	 * Returns "No Gateway" when the default-route next hop cannot be read.
	 */
	String getDefaultGateway(String ipAddress, String community) {
		Vector oids = new Vector();
		String[] values;

		oids.addElement(defaultGatewayNextHopOid);
		values = snmpGet("ptr1", ipAddress, community, oids);

		if (values[0].indexOf("Error:") == 0) {
			return "No Gateway";
		}

		return values[0];
	}

	/**
	 * Also returns "No Gateway" on failure, so routeMask can hold that text instead of a mask.
	 */
	String getDefaultRouteMask(String ipAddress, String community) {
		Vector oids = new Vector();
		String[] values;

		oids.addElement(defaultRouteMaskOid);
		values = snmpGet("ptr1", ipAddress, community, oids);

		if (values[0].indexOf("Error:") == 0) {
			return "No Gateway";
		}

		return values[0];
	}

	public void probeViaTelnet(String sysDescr, PrinterRecord device) {

		TelnetSession session;

		device.deviceType = "MIBII";
		device.sysDescr = sysDescr;

		// A null session means the guest login failed, and the method records an error without
		// making any SNMP reads.
		session = openTelnetSession(device.ipAddress);

		if (session != null) {
			String response = session.sendCommand("list prn");
			// Only a response that starts with "Error" is treated as a failure; parsed lines with
			// other labels are ignored.
			if (response.indexOf("Error") != 0) {
				Vector displayLines = session.parseResponse(response, session.getLineLimit());
				for (int i = 0; i < displayLines.size(); i++) {
					if (((ResponseLine) displayLines.get(i)).getLabel().equals("interface:")) {
						if (((ResponseLine) displayLines.get(i)).getValue().equals("online")) {
							device.status = 1;
						}
						else {
							device.status = 3;
						}
					}
					else if (((ResponseLine) displayLines.get(i)).getLabel().equals("printer lcd:")) {
						device.consoleLine1 = ((ResponseLine) displayLines.get(i)).getValue();
						// The second LCD line is taken from the line right after the "printer
						// lcd:" label.
						device.consoleLine2 = ((ResponseLine) displayLines.get(i + 1)).getValue();
					}
				}
				// Version numbers are parsed from sysDescr only when the Telnet command succeeded.
				parseDeviceVersion(device);
			}
			else {
				device.status = 3;
				device.consoleLine1 = "Telnet Error";
				device.consoleLine2 = "Check <guest> password";
			}
			session.close();
		}
		else {
			device.errorMessage = "Could not open Telnet socket";
			device.hasError = true;
			return;
		}
		// Each SNMP request here carries one OID: the vector is emptied by removing the previous
		// OID before the next is added. A failed MAC read throws into the catch, which stores that
		// error text and skips the gateway and mask reads.
		Vector oids = new Vector();
		String[] values = new String[0];
		try {
			oids.addElement("1.3.6.1.2.1.2.2.1.6.1");
			values = snmpGet("ptr1", device.ipAddress, device.community, oids);
			if (values[0].indexOf("Error:") == 0) { throw (new Exception("Error")); }
			device.macAddress = values[0];
			oids.remove("1.3.6.1.2.1.2.2.1.6.1");
			oids.addElement("1.3.6.1.2.1.4.21.1.7.0.0.0.0");
			values = snmpGet("ptr1", device.ipAddress, device.community, oids);
			if (values[0].indexOf("Error:") == 0) {
				device.gateway = "No Gateway";
				oids.remove("1.3.6.1.2.1.4.21.1.7.0.0.0.0");				
			}
			else {
				device.gateway = values[0];
				oids.remove("1.3.6.1.2.1.4.21.1.7.0.0.0.0");								
			}
			oids.addElement("1.3.6.1.2.1.4.21.1.11.0.0.0.0");
			values = snmpGet("ptr1", device.ipAddress, device.community, oids);
			if (values[0].indexOf("Error:") == 0) {
				device.routeMask = "No Gateway";
				oids.remove("1.3.6.1.2.1.4.21.1.11.0.0.0.0");								
			}
			else {
				device.routeMask = values[0];
				oids.remove("1.3.6.1.2.1.4.21.1.11.0.0.0.0");												
			}			
		}
		catch (Exception e) {
			device.errorMessage = values[0];
			device.hasError = true;
		}
	}	

	/**
	 * Logs in as guest with the password stored for this address, or with an empty password when
	 * no properties are stored; returns null when login fails.
	 */
	TelnetSession openTelnetSession(String ipAddress) {

		TelnetSession session = new TelnetSession();
		int i = 0;
		boolean loggedIn = false;

		// Use blank password if no alternate specified

		if (ProductFrame.getDatabase().findPrinterProperties(ipAddress) == null) {
			loggedIn = session.login(ipAddress, "guest", "");
		}
		else {

			loggedIn = session.login(ipAddress, "guest",
					ProductFrame.getDatabase().findPrinterProperties(ipAddress).getGuestPassword());
		}

		if (loggedIn) {

			return session;

		}
		else {

			return null;
		}

	}

	/**
	 * This method is used to parse the version numbers from various model types.
	 *
	 * @param versionString  the version string value
	 * @param modelNames the list of supported models
	 */
	public static int[][] parseVersionNumbers(String versionString, String[] modelNames) {
		// Finds the first model name that sysDescr starts with, skips the next token, and parses
		// the following token as dot-separated firmware numbers and an optional further token as
		// dash-separated build numbers. Because the first prefix match wins, longer names must be
		// listed before shorter names they begin with. Example: "PrintNet Enterprise Version
		// 1.2a.3 5-7" gives firmware {1, 2, 3} and build {5, 7}.
		String versionSubString = "";
		String tempVersionNum = "";
		StringTokenizer tokenizer;
		StringTokenizer segmentTokenizer;

		int[][] versionArray = new int[2][0];
		versionArray[0] = new int[0];
		versionArray[1] = new int[0];

		int i = 0;

		// Determine which model name is in the version string
		while ((i < modelNames.length) && !versionString.startsWith(modelNames[i])) {
			i++;
		}

		// No matching model name leaves both arrays empty.
		if (i == modelNames.length) {
			return versionArray;
		}

		// Create a substring of the version to start after the modelName
		// ie. from sysDescr
		versionSubString = versionString.substring(modelNames[i].length());

		tokenizer = new StringTokenizer(versionSubString);

		// At least two tokens are needed after the model name: the word before the number and the
		// number itself.
		if (tokenizer.countTokens() < 2) {
			return versionArray;
		}

		// Get rid of "Version " string
		tempVersionNum = tokenizer.nextToken();

		// Splitting on '.' gives one firmware entry per segment, so "1.2.3" yields three entries.
		segmentTokenizer = new StringTokenizer(tokenizer.nextToken(), ".");

		int tokenCount = segmentTokenizer.countTokens();

		versionArray[0] = new int[tokenCount];

		for (int j = 0; j < tokenCount; j++) {

			String stringSegment = segmentTokenizer.nextToken();
			char trimmedArray[] = new char[stringSegment.length()];
			int arrayLength = stringSegment.length();

			// Non-digits are dropped and the kept digits are moved together, so a segment such
			// as "1a2" gives "12".
			for (int k = 0; k < stringSegment.length(); k++) {
				if (Character.digit(stringSegment.charAt(k), 10) >= 0) {
					trimmedArray[k - (stringSegment.length() - arrayLength)] = stringSegment.charAt(k);
				}
				else {
					arrayLength--;
				}
			}

			// The digits kept occupy the first arrayLength slots, so only those are copied before
			// parsing.
			char trimmedArray2[] = new char[arrayLength];

			for (int k = 0; k < arrayLength; k++) {
				trimmedArray2[k] = trimmedArray[k];
			}

			stringSegment = new String(trimmedArray2);

			versionArray[0][j] = Integer.parseInt(stringSegment);

		}

		// An optional further token holds the build numbers separated by '-'
		if (tokenizer.countTokens() >= 1) {
			// Build numbers are parsed as plain integers, with no digit filtering as done for
			// firmware segments.
			tokenizer = new StringTokenizer(tokenizer.nextToken(), "-");

			int tokenCount2 = tokenizer.countTokens();

			versionArray[1] = new int[tokenCount2];

			for (int j = 0; j < tokenCount2; j++) {
				versionArray[1][j] = Integer.parseInt(tokenizer.nextToken());
			}
		}

		return versionArray;
	}

	/**
	 * Each byte is masked to 0 to 255 and 256 is added so the hex form always has three digits,
	 * the first then dropped: 0x0A gives 266, "10a", then "0A". A zero-length array gives "".
	 */
	public static String formatMacAddress(byte [] bytes) {
		String out = "";
		boolean needColon = false;

		for (int i = 0; i < bytes.length; i++) {
			if (needColon == true) {
				out += ":";
			}

			needColon = true;

			int byteAsInt = (bytes[i] & 0x000000FF);
			out += Integer.toHexString(byteAsInt + 256).toUpperCase().substring(1);
		}

		return out;
	}

	/**
	 * Only a sysDescr that begins with one of these prefixes is claimed; a prefix found later in
	 * the text does not count.
	 */
	boolean identifyByVendor(String sysDescr, PrinterRecord device) {
		if (sysDescr.indexOf("HP ETHERNET") == 0) {
			device.deviceType = "JetDirect";
			readJetDirectInfo(device);
			return true;
		}

		if (sysDescr.indexOf("ZebraNet") == 0) {
			device.deviceType = "ZebraNet";
			readZebraInfo(device);
			return true;
		}
		return false;
	}

	/**
	 * Reads identity, MAC and JetDIRECT details in one request; the assignments below depend on
	 * this exact OID order.
	 */
	public void readJetDirectInfo(PrinterRecord device) {
		Vector oids = new Vector();
		String[] values;

		oids.addElement(sysDescrOid);
		oids.addElement(sysNameOid);
		oids.addElement(ifPhysAddressOid1);
		oids.addElement(hpJetDirectVersionOid);
		oids.addElement(hpJetDirectModelOid);

		values = snmpGet ("ptr1", device.ipAddress, device.community, oids);

		if (values.length == 1) {
			device.errorMessage = values[0];
			device.hasError = true;

			return;
		}

		device.timestamp = (new java.util.Date()).getTime();

		int index = 0;
		// sysDescr is overwritten with the value read in this same request.
		device.sysDescr = values[index++];
		device.sysName = values[index++];
		device.macAddress = values[index++];
		device.jetDirectVersion = values[index++];
		device.jetDirectModel = values[index++];

		device.status = 2;
	}

	/**
	 * Same pattern as readJetDirectInfo, with three vendor values after the MAC address, assigned
	 * by position.
	 */
	public void readZebraInfo(PrinterRecord device) {
		Vector oids = new Vector();
		String[] values;

		oids.addElement(sysDescrOid);
		oids.addElement(sysNameOid);
		oids.addElement(ifPhysAddressOid1);
		oids.addElement(zebraOidA);
		oids.addElement(zebraOidB);
		oids.addElement(zebraOidC);


		values = snmpGet ("ptr1", device.ipAddress, device.community, oids);

		if (values.length == 1) {
			device.errorMessage = values[0];
			device.hasError = true;

			return;
		}

		device.timestamp = (new java.util.Date()).getTime();

		int index = 0;
		device.sysDescr = values[index++];
		device.sysName = values[index++];
		device.macAddress = values[index++];
		device.zebraValueA = values[index++];
		device.zebraValueB = values[index++];
		device.zebraValueC = values[index++];

		device.status = 2;
	}

	/**
	 * Parses the last two characters of the formatted MAC as hex, e.g. "00:1A:2B" ends in "2B",
	 * which is 43 and odd, so the result is true.
	 */
	boolean hasOddLastOctet(String mac) {
		boolean retValue = false;
		if (isOddHexByte(mac.substring((mac.length() - 2), mac.length())))
			retValue = true;
		return retValue;
	}

	boolean isOddHexByte(String stringValue) {
		try {
			// A string that is not valid hex gives false rather than an exception.
			int intValue = Integer.parseInt(stringValue, 16);
			if ((intValue % 2) != 0)
				return true;
			else
				return false;
		} catch(NumberFormatException e) {
			return false;
		}
	}

}
