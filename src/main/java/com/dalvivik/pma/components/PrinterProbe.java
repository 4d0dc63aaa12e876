/*
 * Reads identity, status and network details from networked printers over SNMP and fills a
 * PrinterSnapshot with them. Every SNMP read goes through snmpQuery, which paces requests across
 * all probes with a shared static timestamp. It then resolves the host, sends one get or getNext
 * and turns the reply into strings, or returns a single-element array starting with "Error:" on
 * failure, which callers detect by that prefix or by length one. probePrinter is the entry point:
 * it reads sysDescr, hands two description prefixes to dedicated readers, checks the description
 * against the supported name lists, then tries the Printer MIB and falls back to a telnet session
 * when that fails. walkAndCollect reports each walked object through addMessage to the messages
 * vector and to Observable observers.
 */
package com.dalvivik.pma.components;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.NameValuePair;
import mellator.asn1.Asn1Value;
import mellator.asn1.OID;
import mellator.snmp.io.SnmpConnection;
import mellator.snmp.io.SnmpException;
import mellator.snmp.io.SnmpPeer;
import mellator.snmp.io.Varbind;

/**
*A utility class for connecting to remote network printers via SNMP.
*/
public class PrinterProbe extends Observable
{
	/**
	 * MIB-II system group scalars; the trailing .0 is the scalar instance, so each is read with a
	 * plain get.
	 */
	public static final String SYS_DESCR_OID = "1.3.6.1.2.1.1.1.0";
	public static final String SYS_NAME_OID = "1.3.6.1.2.1.1.5.0";
	public static final String SYS_LOCATION_OID = "1.3.6.1.2.1.1.6.0";

	/**
	 * ifPhysAddress column without an instance; callers append an interface index. Only replies
	 * named exactly by the .1 or .2 forms below are rendered through formatMacAddress in snmpQuery
	 * and walkAndCollect.
	 */
	public static final String IF_PHYS_ADDRESS_OID = "1.3.6.1.2.1.2.2.1.6";
	public static final String IF_PHYS_ADDRESS_1_OID = IF_PHYS_ADDRESS_OID + ".1";
	public static final String IF_PHYS_ADDRESS_2_OID = IF_PHYS_ADDRESS_OID + ".2";
	/**
	 * Scalar holding the interface count; getInterfaceCount reads it to size the ipAddrTable walk.
	 */
	public static final String IF_NUMBER_OID = "1.3.6.1.2.1.2.1.0";
	/**
	 * ifType column; isEthernetInterface appends an index and compares the reply with
	 * ETHERNET_CSMACD_TYPE.
	 */
	public static final String IF_TYPE_OID = "1.3.6.1.2.1.2.2.1.3";
	public static final int ETHERNET_CSMACD_TYPE = 6;
	/**
	 * Root of the ipAddrTable; queryColumn starts its getNext walk here, so the walk begins at the
	 * table's first column.
	 */
	public static final String IP_ADDRESS_OID = "1.3.6.1.2.1.4.20";

	public static final String IEEE80211_OID = "1.2.840.10036.1.1.1.1.2";

	//Vendor id oids under two enterprise numbers
	public static final String VENDOR_ID_OID_A = "1.3.6.1.4.1.649.2.3.1.1.1.2";
	public static final String VENDOR_ID_OID_B = "1.3.6.1.4.1.10504.2.3.1.1.1.2";

	public static final String IP_ROUTE_NEXT_HOP_OID = "1.3.6.1.2.1.4.21.1.7.0.0.0.0";
	public static final String IP_ROUTE_MASK_OID = "1.3.6.1.2.1.4.21.1.11.0.0.0.0";

	public static final String HR_DEVICE_DESCR_OID = "1.3.6.1.2.1.25.3.2.1.3.1";

	//UPS mib field OIDS
	public static final String UPS_MANUFACTURER_OID = "1.3.6.1.2.1.33.1.2.1.0";
	public static final String UPS_MODEL_OID = "1.3.6.1.2.1.33.1.2.3.0";
	public static final String UPS_SOFTWARE_VERSION_OID = "1.3.6.1.2.1.33.1.2.4.0";
	public static final String UPS_AGENT_VERSION_OID = "1.3.6.1.2.1.33.1.2.5.0";
	public static final String UPS_NAME_OID = "1.3.6.1.2.1.33.1.2.6.0";

	//Printer Mib field OIDS
	public static final String HR_DEVICE_STATUS_OID = "1.3.6.1.2.1.25.3.2.1.5.1";
	public static final int STATE_ONLINE = 1;
	public static final int STATE_OFFLINE = 2;
	public static final int STATE_WARNING = 3;
	public static final int STATE_ERROR = 4;
	public static final int STATE_UNKNOWN = 5;

	public static final String HR_PRINTER_ERROR_OID = "1.3.6.1.2.1.25.3.5.1.1.1";
	public static final int LEVEL_ONLINE = 1;
	public static final int LEVEL_WARNING = 2;
	public static final int LEVEL_FAULT = 3;
	public static final int LEVEL_OFFLINE = 4;
	public static final int LEVEL_UNKNOWN = 5;

	public static final String HR_STORAGE_INDEX_OID = "1.3.6.1.2.1.25.2.3.1.1";
	public static final String HR_STORAGE_TYPE_OID = "1.3.6.1.2.1.25.2.3.1.2";
	public static final String HR_STORAGE_DESCR_OID = "1.3.6.1.2.1.25.2.3.1.3";
	public static final String HR_STORAGE_ALLOC_UNITS_OID = "1.3.6.1.2.1.25.2.3.1.4";
	public static final String HR_STORAGE_SIZE_OID = "1.3.6.1.2.1.25.2.3.1.5";
	public static final String HR_STORAGE_USED_OID = "1.3.6.1.2.1.25.2.3.1.6";
	public static final String HR_STORAGE_FAILURES_OID = "1.3.6.1.2.1.25.2.3.1.7";
	/**
	 * These suffixes are appended as the row index, so HR_STORAGE_DESCR_OID + DESCR_SUFFIX names
	 * row 3 of the description column, not column 3.
	 */
	public static final String INDEX_SUFFIX = ".1";
	public static final String TYPE_SUFFIX = ".2";
	public static final String DESCR_SUFFIX = ".3";
	public static final String UNITS_SUFFIX = ".4";
	public static final String SIZE_SUFFIX = ".5";

	public static final String PRT_SERIAL_NUMBER_OID = "1.3.6.1.2.1.43.5.1.1.17.1";

	/**
	 * First supply row; the second set below is only requested when readPrinterMib sees a
	 * "transport" supply description.
	 */
	public static final String SUPPLY_TYPE_OID_1 = "1.3.6.1.2.1.43.11.1.1.5.1.1";
	public static final String SUPPLY_DESCR_OID_1 = "1.3.6.1.2.1.43.11.1.1.6.1.1";
	public static final String SUPPLY_UNIT_OID_1 = "1.3.6.1.2.1.43.11.1.1.7.1.1";
	public static final String SUPPLY_MAX_CAPACITY_OID_1 = "1.3.6.1.2.1.43.11.1.1.8.1.1";
	public static final String SUPPLY_LEVEL_OID_1 = "1.3.6.1.2.1.43.11.1.1.9.1.1";

	public static final String SUPPLY_TYPE_OID_2 = "1.3.6.1.2.1.43.11.1.1.5.1.2";
	public static final String SUPPLY_DESCR_OID_2 = "1.3.6.1.2.1.43.11.1.1.6.1.2";
	public static final String SUPPLY_UNIT_OID_2 = "1.3.6.1.2.1.43.11.1.1.7.1.2";
	public static final String SUPPLY_MAX_CAPACITY_OID_2 = "1.3.6.1.2.1.43.11.1.1.8.1.2";
	public static final String SUPPLY_LEVEL_OID_2 = "1.3.6.1.2.1.43.11.1.1.9.1.2";

	public static final String PRT_GENERAL_OPERATOR_OID = "1.3.6.1.2.1.43.5.1.1.11.1";

	public static final String CONSOLE_LINE_1_OID = "1.3.6.1.2.1.43.16.5.1.2.1.1";
	public static final String CONSOLE_LINE_2_OID = "1.3.6.1.2.1.43.16.5.1.2.1.2";
	public static final String CONSOLE_LINE_3_OID = "1.3.6.1.2.1.43.16.5.1.2.1.3";
	public static final String CONSOLE_LINE_4_OID = "1.3.6.1.2.1.43.16.5.1.2.1.4";
	public static final String CONSOLE_LINE_5_OID = "1.3.6.1.2.1.43.16.5.1.2.1.5";
	public static final String CONSOLE_LINE_6_OID = "1.3.6.1.2.1.43.16.5.1.2.1.6";
	public static final String CONSOLE_LINE_7_OID = "1.3.6.1.2.1.43.16.5.1.2.1.7";
	public static final String CONSOLE_LINE_8_OID = "1.3.6.1.2.1.43.16.5.1.2.1.8";

    //Printer Mib Field OIDS Pertaining to Alert Table
	public static final String ALERT_INDEX_OID = "1.3.6.1.2.1.43.18.1.1.1.1";
	/**
	 * Column 9 prefix of the alert table with no index; readAlertTable treats any getNext result
	 * ordering before it as evidence that alert rows exist.
	 */
	public static final String ALERT_TABLE_OID = "1.3.6.1.2.1.43.18.1.1.9";
	public static final String ALERT_SEVERITY_OID = "1.3.6.1.2.1.43.18.1.1.2.1.1";
	public static final String ALERT_TRAINING_OID = "1.3.6.1.2.1.43.18.1.1.3.1.1";
	public static final String ALERT_GROUP_OID = "1.3.6.1.2.1.43.18.1.1.4.1.1";
	public static final String ALERT_LOCATION_OID = "1.3.6.1.2.1.43.18.1.1.6.1.1";
	public static final String ALERT_CODE_OID = "1.3.6.1.2.1.43.18.1.1.7.1.1";
	/**
	 * Each prefix takes an alert row number appended, naming the severity, training, group,
	 * location or code cell of that row.
	 */
	public static final String ALERT_SEVERITY_PREFIX = "1.3.6.1.2.1.43.18.1.1.2.1.";
	public static final String ALERT_TRAINING_PREFIX = "1.3.6.1.2.1.43.18.1.1.3.1.";
	public static final String ALERT_GROUP_PREFIX = "1.3.6.1.2.1.43.18.1.1.4.1.";
	public static final String ALERT_LOCATION_PREFIX = "1.3.6.1.2.1.43.18.1.1.6.1.";
	public static final String ALERT_CODE_PREFIX = "1.3.6.1.2.1.43.18.1.1.7.1.";

	//JetDirect OIDS
	public static final String HP_JETDIRECT_STATUS_OID = "1.3.6.1.4.1.11.2.3.9.1.1.3.0";
	public static final String HP_JETDIRECT_MODEL_OID = "1.3.6.1.4.1.11.2.4.3.1.2.0";

	//Zebra OIDS
	public static final String ZEBRA_SERIAL_OID = "1.3.6.1.4.1.683.6.2.3.2.1.15.1";
	public static final String ZEBRA_MODEL_OID = "1.3.6.1.4.1.683.6.2.3.2.1.3.1";
	public static final String ZEBRA_FIRMWARE_OID = "1.3.6.1.4.1.683.6.2.3.2.1.5.1";

	//strings in sysDescr that identify a supported device
	private String[] KNOWN_VENDOR_NAMES =
	{
		"GENICOM Thermal Ptr",
		"HEWLETT-PACKARD",
		"S24 Print Server",
		"IBM 6500",
		"IBM 6400",
		"IBM 4400",
		"IBM Infoprint",
		"UMS LineMatrixSeries",
		"Integrated PrintNet Enterprise",
		"WLAN PrintNet Enterprise",
		"PrintNet Enterprise",
		"PrintNet",
		"NetPrint",
	};

	//strings in sysDescr that identify a supported device under the alternate OEM type
	private String[] OEM_VENDOR_NAMES =
	{
		"SATO Network Printing",
	};

	/**
	 * Filled by addMessage; walkAndCollect empties it before each walk, so it holds one walk's
	 * output.
	 */
	public Vector messages = new Vector();

	/**
	 * Earliest wall-clock time in milliseconds at which the next SNMP request from any probe may
	 * be sent; static so pacing spans all instances.
	 */
	private static long lastRequestTime = 0;
	/**
	 * An empty array means snmpQuery leaves the peer's own timeout in place.
	 */
	private int timeout[] = new int[0];
	
	/**
	* Create a probe with the default SNMP timeout.
	*/
	public PrinterProbe()
	{
	}

	/**
	* Create a probe that uses the given SNMP timeout.
	*/
	public PrinterProbe(int[] timeout)
	{
		// Stores the caller's array itself, so later changes to its elements reach this probe.
		this.timeout = timeout;
	}

	public static final int RETRY_COUNT = 4;

	/**
	* Send an SNMP query to a device.
	* @param peerName the name given to the SNMP peer.
	* @param host the host address.
	* @param community the SNMP community.
	* @param oid the oid of the specific MIB to be queried.
	* @return the MIB value, or an error message.
	*/
	public String getSingleValue(String peerName, String host, String community, String oid)
	{
		Vector v = new Vector();
		v.addElement(oid);

		// A failure still yields a one-element array, so index 0 is always present; callers tell
		// errors apart by the "Error:" prefix.
		return query(peerName, host, community, v)[0];
	}

	/**
	* Send an SNMP query and join the returned values with colons.
	*/
	public String queryJoined(String peerName, String host, String community, Vector v)
	{
		String result = "";
		// isFirst stays false until the first value is appended, so the colon goes before every
		// later value: {"a","b"} gives "a:b" and an error array gives its message alone.
		boolean isFirst = false;
   		String[] resultList = query(peerName, host, community, v);
		for (int i = 0; i < resultList.length; i++)
		{
			if (isFirst == true)
			{
				result += ":";
			}

			result += resultList[i];
			isFirst = true;
		}

		return result;
	}

	/**
	* Send an SNMP query to a device.
	* @param peerName the name given to the SNMP peer.
	* @param host the host address.
	* @param community the SNMP community.
	* @param v the oids to be queried.
	* @return the MIB values, or an error message.
	*/
	public String[] query(String peerName, String host, String community, Vector v)
	{
		return(snmpQuery(peerName, host, community, v, false));
	}

	/**
	 * Result layout: on failure a single "Error: ..." string; for a get, one string per requested
	 * OID in request order; for getNext, a two-element array of the first returned name and value.
	 */
	public String[] snmpQuery(String peerName, String host, String community, Vector v, boolean getNext)
	{
		String[] s = null;

		SnmpPeer peer = null;
		SnmpConnection conn = null;

		//Space consecutive requests by the configured delay.
		synchronized (StatMonProps.snmpPacingMsec)
		{
			// Pacing example: with snmpPacingMsec 200, a request at t=1000 sets lastRequestTime to
			// 1200; a second request at t=1050 computes delay 150 and sleeps. An interrupt only
			// cuts the sleep short. The shared Integer is the lock, so the paced sections of all
			// probes run one at a time.
			long delay = lastRequestTime - (new Date()).getTime();
			if (delay > 0)
			{
				try
				{
					Thread.sleep(delay);
				}
				catch (InterruptedException ioe)
				{
				}
			}

			// Computed after the sleep, so each request pushes the next allowed time forward from
			// when it actually goes out.
			lastRequestTime = (new Date()).getTime() + StatMonProps.snmpPacingMsec.intValue();
		}


		try
		{
			// Host resolution failure returns before any connection exists, so nothing needs
			// closing.
			peer = new SnmpPeer(peerName, InetAddress.getByName(host), community);
		}
		catch (UnknownHostException e)
		{
			s = new String[1];
			s[0] = "Error: Unknown device";
			return s;
		}

		if (timeout.length > 0)
		{
			peer.timeout = timeout;
		}
		
		try
		{
			conn = new SnmpConnection(peer);
		}
		catch (SocketException e)
		{
			s = new String[1];
			s[0] = "Error: Cannot connect to device";
			return s;
		}

		// Each element of v must be a String in dotted form; the cast fails on anything else.
		Vector oids = new Vector();
		Enumeration e = v.elements();
		while (e.hasMoreElements())
		{
			String thisOid = (String) e.nextElement();
			oids.addElement(new OID(thisOid));
		}

		Varbind[] vb = null;

		try
		{
            if (getNext == true)
			{
                vb = conn.getNextRequest(oids);
			}
            else
			{
                vb = conn.getRequest(oids);
            }
		}
		catch (SnmpException ex)
		{
			s = new String[1];
			s[0] = "Error: SNMP error";
			return s;
		}
		catch (IOException ex)
		{
			s = new String[1];
			s[0] = "Error: Communication error";
			return s;
		}
		finally
		{
			// The finally closes the connection on success and on both caught failures, before the
			// reply is examined.
			conn.close();
		}
		
		if (vb == null)
		{
			s = new String[1];
			s[0] = "Error: No response";
			return s;
		}
		else
		{
			// Only a non-null reply registers the host as a known printer, and only when the
			// shared properties object exists.
			if (ProductFrame.getStatMonProps() != null)
			{
				ProductFrame.getStatMonProps().addKnownPrinter(host);
			}
		}

		// Replaced below for getNext, where only the first varbind is used.
		s = new String[vb.length];
		if (getNext == true)
		{
			s = new String[2];
			s[0] = valueToString(vb[0].name);
			s[1] = valueToString(vb[0].value);
		}
		else
		{

			for (int i = 0; i < vb.length; i++)
			{
				// Values of the .1 and .2 physical-address OIDs are raw bytes rendered as colon
				// hex; the cast assumes their content is a byte array.
				boolean b = (valueToString(vb[i].name).equals(IF_PHYS_ADDRESS_1_OID) | valueToString(vb[i].name).equals(IF_PHYS_ADDRESS_2_OID));
				String ss = b ? formatMacAddress((byte[])vb[i].value.content) : valueToString(vb[i].value);
	
				// A value that starts with a double quote loses its first and last characters, so
				// a quoted abc becomes abc.
				if (ss.indexOf('\"') == 0)
				{
					ss = ss.substring(1, ss.length() - 1);
				}
	
				s[i] = ss;
			}
		}

		return s;
	}

	/**
	*Record a message and pass it to the observers.
	*/
	public void addMessage(String message)
	{
		// The message is stored before observers are notified; setChanged is needed or
		// notifyObservers does nothing.
		messages.addElement(message);
		this.setChanged();
		this.notifyObservers(message);
	}

	/**
	*Walk the MIB from a passed in oid with getNext requests, reporting each entry as a message.
	*/
	public void walkAndCollect(String peerName, String host, String community, String startOid)
	{
		String s = "";
		// Cleared first so observers and messages see only this walk's output.
		messages.removeAllElements();

		SnmpPeer peer = null;
		SnmpConnection conn = null;
		try
		{
			peer = new SnmpPeer(peerName, InetAddress.getByName(host), community);
		}
		catch (UnknownHostException e)
		{
			addMessage("Error: Unknown device");
			return;
		}

		try
		{
			conn = new SnmpConnection(peer);
		}
		catch (SocketException e)
		{
			addMessage("Error: Cannot connect to device");
			return;
		}

		// Each step issues getNext from the previous reply's name, so the walk follows agent order
		// on one connection, closed on every exit, until an error, a null reply or the same name
		// twice in a row.
		Vector oids = new Vector();
		String lastName = null;
		
		while (true)	//ends on an error or a repeated object
		{
			oids.removeAllElements();
			oids.addElement(new OID(startOid));

			String thisName = null;
			Varbind vb[] = null;
			try
			{
				vb = conn.getNextRequest(oids);

				if (vb == null)
				{
					addMessage("Error: No response");
					conn.close();
					return;
				}

				thisName = valueToString(vb[0].name);
				// Stops an agent that keeps returning the same object, which would otherwise loop
				// forever.
				if (lastName != null && lastName.equals(thisName))
				{
					addMessage("Error: Repeated object");
					conn.close();
					return;
				}

				lastName = thisName;
				s = thisName;
				s += "=";

				boolean b = (valueToString(vb[0].name).equals(IF_PHYS_ADDRESS_1_OID) | valueToString(vb[0].name).equals(IF_PHYS_ADDRESS_2_OID));
				String m = b ? formatMacAddress((byte[])vb[0].value.content) : valueToString(vb[0].value);

				s += m;
				addMessage(s);
				
				// The next request starts from this reply's name, advancing the walk.
				startOid = vb[0].name.content.toString();
			}
			catch (SnmpException ex)
			{
				// An SNMP error ends the walk without adding a message, unlike the other failures.
				conn.close();
				return;
			}
			catch (IOException ex)
			{
				addMessage("Error: Communication error");
				conn.close();
				return;
			}
			catch (IllegalArgumentException ex)
			{
				addMessage("Error: " + ex);
				conn.close();
				return;
			}
		}
	}

	/**
	* Get values for a single column from a List type MIB.
	* @param peerName the name given to the SNMP peer.
	* @param host the host address.
	* @param community the SNMP community.
	* @param interfaces the number of interfaces; twice as many values are read.
	* @return the MIB values, or a list containing an error message.
	*/
	public String[] queryColumn(String peerName, String host, String community, int interfaces)
	{
		// Two entries per interface: getNext moves through a table column by column, so the first
		// half holds the first ipAddrTable column and the second half the next one. On an early
		// failure only ss[0] is set and the rest stay null.
		String[] ss = new String[interfaces * 2];
		
		SnmpPeer peer = null;
		SnmpConnection conn = null;
		try
		{
			peer = new SnmpPeer(peerName, InetAddress.getByName(host), community);
		}
		catch (UnknownHostException e)
		{
			ss[0] = "Error: Unknown device";
			return ss;
		}

		try
		{
			conn = new SnmpConnection(peer);
		}
		catch (SocketException e)
		{
			ss[0] = "Error: Cannot connect to device";
			return ss;
		}

		Vector oids = new Vector();
		String startOid = IP_ADDRESS_OID;
		for (int i = 0; i < interfaces * 2; i++)
		{
			oids.removeAllElements();
			oids.addElement(new OID(startOid));

			Varbind vb[] = null;
			try
			{
				vb = conn.getNextRequest(oids);

				if (vb == null)
				{
					ss[0] = "Error: No response";
					conn.close();
					return ss;
				}

				ss[i] = valueToString(vb[0].value);

				// After an SnmpException startOid is unchanged, so the next iteration repeats the
				// same request and that slot stays null.
				startOid = vb[0].name.content.toString();
			}
			catch (SnmpException ex)
			{
			}
			catch (IOException ex)
			{
				ss[i] = "Error: Communication error";
				conn.close();
				return ss;
			}
			catch (IllegalArgumentException ex)
			{
				ss[i] = "Error: " + ex;
				conn.close();
				return ss;
			}
		}

		conn.close();
		return ss;
	}

	/**
	 * Converts a decoded ASN.1 value by content type: null becomes "NULL", numbers and OIDs use
	 * toString, strings pass through, byte arrays are decoded with the platform default charset,
	 * any other type becomes "<UNKNOWN>".
	 */
	public synchronized String valueToString(Asn1Value v)
	{
		Object o = v.content;

		if (o == null)
		{
			return "NULL";
		}
		else if (o instanceof Integer)
		{
			return o.toString();
		}
		else if (o instanceof Long)
		{
			return o.toString();
		}
		else if (o instanceof String)
		{
			return (String) o;
		}
		else if (o instanceof byte[])
		{
			return new String((byte[]) o);
		}
		else if (o instanceof OID)
		{
			return o.toString();
		}
		else
		{
			return "<UNKNOWN>";
		}
	}

	/**
	* Read information from a device using sequential get requests.
	* @param snapshot the snapshot data structure.
	*/
	public void probePrinter(PrinterSnapshot snapshot)
	{
		// errorCount defaults to 3 before any read, so every early return below leaves that value;
		// mapPrinterStatus or the telnet path replace it later.
		snapshot.errorCount = 3;

		snapshot.timestamp = (new Date()).getTime();

		if (fetchDescription(snapshot) == false)
		{
			return;	//Description could not be read
		}

		// A recognized prefix is handled entirely by its own reader and skips the vendor checks
		// and the Printer MIB path.
		if (identifyDevice(snapshot.sysDescr, snapshot) == true)
		{
			return;	//Exits on identifying a brand specific device
		}

		// The OemType system property chooses which name list decides support; when absent it
		// defaults to "standard", which uses KNOWN_VENDOR_NAMES.
		if(System.getProperty("OemType", "standard").equals("sato"))
		{
			if (isOemDevice(snapshot.sysDescr) == false)
			{
				// Error paths mark the snapshot valid together with the error text, as
				// fetchDescription does.
				snapshot.error = "Error: Not a supported device";
				snapshot.valid = true;
				return;
			}			
		}
		else
		{
			if (isSupportedDevice(snapshot.sysDescr) == false)
			{
				snapshot.error = "Error: Not a supported device";
				snapshot.valid = true;
				return;
			}
		}

		// A Printer MIB failure falls back to telnet; only on success are interface, gateway,
		// alert, status and version details read, and mapPrinterStatus needs hrDeviceStatus set by
		// readPrinterMib.
		if (readPrinterMib(snapshot) == false)
		{
			readTelnetStatus(snapshot.sysDescr, snapshot);
		}
		else
		{
			snapshot.nic = "Printer MIB";

			readInterfaceInfo(snapshot);
			snapshot.gateway = getDefaultGateway(snapshot.host, snapshot.community);
			snapshot.connection = getGatewayMask(snapshot.host, snapshot.community);

			readAlertTable(snapshot);
			mapPrinterStatus(snapshot);
			parseVersionInfo(snapshot);
		}
	}

	/**
	*@return true if the version number in a passed in version string is not a supported level.
	*/
	private boolean isOlderVersion(String ver)
	{
		boolean isOldVer = false;

		//Get the version number out of a full sysDescr.
 		StringTokenizer t = new StringTokenizer(ver);
		String[] tokens = new String[t.countTokens()];
		// The count is taken before any nextToken call, since countTokens shrinks as tokens are
		// consumed.
		int loopBound = t.countTokens();
		for (int iter = 0; iter < loopBound; iter++)
		{
			tokens[iter] = t.nextToken();
		}

		for (int i = 0; i < tokens.length; i++)
		{
			if (tokens[i].equals("Version"))
			{
				String version = tokens[i + 1];	//Should equal something like "1.4.1.0"

				StringTokenizer st = new StringTokenizer(version, ".");

				try
				{
					int verField = Integer.parseInt(st.nextToken());
					if (verField < 1 || verField > 8)
					{
						isOldVer = true;
					}

					if (isOldVer == false && verField == 1)
					{
						if (Integer.parseInt(st.nextToken()) < 1)
						{
							isOldVer = true;
						}

						//For 1.x versions the third field must be at least 4.
						if (isOldVer == false && Integer.parseInt(st.nextToken()) < 4)
						{
							isOldVer = true;
						}
					}
				}
				catch(NumberFormatException nfe)
				{
					// A non-numeric field only logs; whatever was decided before it stands.
					System.out.println("SnmpQuery.isOlderVersion():Bad version segment value.");
				}
			}
		}

		return(isOldVer);
	}

	/**
	*@return true if a passed in string recognizes a product that normally supports printer mib variables.
	*/
	public boolean isSupportedDevice(String sysDescr)
	{
		// A match is any occurrence of a listed name anywhere in sysDescr, not only at its start.
		boolean foundMatch = false;
		for (int i = 0; i < KNOWN_VENDOR_NAMES.length; i++)
		{
			if (sysDescr.indexOf(KNOWN_VENDOR_NAMES[i]) >= 0)
			{
				foundMatch = true;
				break;
			}
		}

		return foundMatch;
	}
	
	/**
	*@return true if a passed in string recognizes a product supported under the alternate OEM type.
	*/
	public boolean isOemDevice(String sysDescr)
	{
		// Same substring test as isSupportedDevice, against the alternate OEM list.
		boolean foundMatch = false;
		for (int i = 0; i < OEM_VENDOR_NAMES.length; i++)
		{
			if (sysDescr.indexOf(OEM_VENDOR_NAMES[i]) >= 0)
			{
				foundMatch = true;
				break;
			}
		}

		return foundMatch;
	}

	/**
	*Attempt to parse PrintNet or printer firmware level information out of a system description string.
	*/
	public void parseVersionInfo(PrinterSnapshot snapshot)
	{
		// values[0] holds the dotted level and values[1] the dash-separated addendum. A level with
		// no addendum gets counts {2, 2, 0}; with no level both arrays stay empty.
		int[][] values = parseOidRanges(snapshot.sysDescr, KNOWN_VENDOR_NAMES);
		if (values[0].length > 0 && values[1].length == 0)
		{
			values[1] = new int[3];
			values[1][0] = 2;
			values[1][1] = 2;
			values[1][2] = 0;
		}

		snapshot.levels = values[0];
		snapshot.counts = values[1];
	}

	/**
	*@return true if the ifType variable for a nic with the passed in index is set to the value for an Ethernet adapter.
	*/
	boolean isEthernetInterface(int index, String host, String community)
	{
		Vector v = new Vector();
		// The index becomes the instance of ifType, so index 2 reads ifType.2.
		v.addElement(IF_TYPE_OID + "." + Integer.toString(index));
		String ethernetType =  query("ptr1", host, community, v)[0];
		// An error reply reads as not Ethernet rather than failing.
		return ethernetType.indexOf("Error:") == 0 ? false : Integer.parseInt(ethernetType) == ETHERNET_CSMACD_TYPE; //etherCsmacd = 6
	}

	/**
	*@return the number of NIC ports reported on the device, or 0 on error.
	*/
	int getInterfaceCount(String host, String community)
	{
		Vector v = new Vector();
		v.addElement(IF_NUMBER_OID);
		String count =  query("ptr1", host, community, v)[0];
		// Returning 0 on error lets readInterfaceInfo stop before walking the address table.
		return count.indexOf("Error:") == 0 ? 0 : Integer.parseInt(count);
	}
	
	//Read from vendor's Id.
	/**
	*@return the vendor of NIC ports reported on the device, or -1 on error.
	*/
	String getVendorId(String host, String community, boolean alternateId)
	{
		Vector v = new Vector();
		// The flag selects between the two enterprise vendor-id OIDs; readInterfaceInfo passes the
		// hasPrinterMac result here.
		if(alternateId == true)
		{
			v.addElement(VENDOR_ID_OID_B);
		}
		else
		{
			v.addElement(VENDOR_ID_OID_A);
		}

		String vendorId =  query("ptr1", host, community, v)[0];
		return vendorId.indexOf("Error:") == 0 ? "-1" : vendorId;
	}

	/**
	*Read the system description.
	*@return false if the description cannot be read.
	*/
	boolean fetchDescription(PrinterSnapshot snapshot)
	{
		Vector v = new Vector();
		v.addElement(SYS_DESCR_OID);
		String[] input = query("ptr1", snapshot.host, snapshot.community, v);

		if (input == null || input.length < 1)
		{
			input = new String[1];
			input[0] = "Error: No string returned";
		}

		// On failure the error text is stored and the snapshot marked valid; on success only
		// sysDescr is set.
		if (input[0].indexOf("Error:") == 0)
		{
			snapshot.error = input[0];
			snapshot.valid = true;
			return false;
		}
		else
		{
			snapshot.sysDescr = input[0];
			return true;
		}
	}

	/**
	*Read information about UPS status if a UPS is connected to the device.
	*/
	void readUpsInfo(PrinterSnapshot snapshot)
	{
		// Replies come back in the order added: manufacturer, agent version, name, software
		// version, model.
		Vector v = new Vector();
		v.addElement(UPS_MANUFACTURER_OID);
		v.addElement(UPS_AGENT_VERSION_OID);
		v.addElement(UPS_NAME_OID);
		v.addElement(UPS_SOFTWARE_VERSION_OID);
		v.addElement(UPS_MODEL_OID);
		String[] input = query("ptr1", snapshot.host, snapshot.community, v);
		// The error test must come first: an error reply has one element, and the short-circuit
		// keeps input[2] from being read. A name equal to "1" is treated like no UPS.
		if (input[0].indexOf("Error:") == 0 || input[2].equals("1"))
		{
			snapshot.uptime = "false";
		}
		else
		{
			snapshot.uptime = "true";
			// input[1] to input[4] go to sysObjectId, vendor, product and mask in that order.
			snapshot.sysObjectId = input[1];
			snapshot.vendor = input[2];
			snapshot.product = input[3];
			snapshot.mask = input[4];
		}
	}

	/**
	*Determine whether a NIC is present and identify interface addresses.
	*/	
	void readInterfaceInfo(PrinterSnapshot snapshot)
		{
		// Flags are the strings "true" or "false" and all start false, so an early return leaves
		// every flag off. userName marks an Ethernet-typed interface 2, password and domain which
		// interface the probed address maps to, uptime UPS presence.
		snapshot.userName = "false";
		snapshot.password = "false";
		snapshot.domain = "false";
		snapshot.uptime = "false";
		// Stays "1" when the host address is not found in the address table.
		String serialIndex = "1";

		// An Ethernet-typed interface 2 is what this method treats as wireless.
		boolean ethernet = isEthernetInterface(1, snapshot.host, snapshot.community);
		boolean wireless = isEthernetInterface(2, snapshot.host, snapshot.community);
		if (wireless == true)
		{
			snapshot.userName = "true";
		}

		boolean printerMac = hasPrinterMac(snapshot.host, snapshot.community, wireless);

		int interfaceCount = getInterfaceCount(snapshot.host, snapshot.community);
		if (interfaceCount < 1)
		{
			return;
		}

		//Use the ipAddrTable to map the requested name of the host device to an interface index.
		int serial = 0;
		// Holds interfaceCount addresses followed by interfaceCount interface indexes, so
		// response[i] and response[i + length/2] describe the same row. Example with two
		// interfaces {"a1","a2","1","2"}: probing a2 gives serialIndex "2".
		String[] response = queryColumn("ptr1", snapshot.host, snapshot.community, interfaceCount);
		if (response == null || response.length < interfaceCount)
		{
			return;
		}

		for (int i = 0; i < interfaceCount; i++)
	{
			// equals against a null or error entry is false, so a failed walk leaves the defaults.
			if (snapshot.host.equals(response[i]) == true)
			{
				serialIndex = response[i + response.length/2];
				// serial picks among the first two addresses: a match at row 0 selects
				// response[1], any later match response[0].
				if (i == 0)
				{
					serial = 1;
				}
				else
				{
					serial = 0;
				}

				break;
			}
		}

		if (ethernet == true && wireless == true)
		{
			if (serialIndex.equals("2"))
			{
				snapshot.password = "true";
				snapshot.domain = "false";
			}
			else
			{
				snapshot.domain = "true";
				snapshot.password = "false";
			}

			// Only in the dual-interface case is version set, to the address chosen through
			// serial.
			snapshot.version = response[serial];
		}
		else if (wireless == true)
		{
			snapshot.password = "true";
			snapshot.domain = "false";
		}

		// The vendor-id query and UPS read run only when interface 2 is Ethernet-typed.
		if (wireless == true)
		{
			snapshot.contact = getVendorId(snapshot.host, snapshot.community, printerMac);

			readUpsInfo(snapshot);
		}

		Vector v = new Vector();
		// Reads the MAC of the matched interface; snmpQuery formats only indexes 1 and 2 as colon
		// hex, so any other index comes back as raw-byte text.
		v.addElement(IF_PHYS_ADDRESS_OID + "." + serialIndex);
		String[] input = query("ptr1", snapshot.host, snapshot.community, v);
		if (input[0].indexOf("Error:") == 0)
		{
			snapshot.model = "";
		}
		else
		{
			snapshot.model = input[0];
		}
	}
	
	/**
	 * True when interface 1's formatted MAC contains the fixed prefix below; an error reply reads
	 * as false.
	 */
	private boolean isPrintServerMac(String host, String community)
	{
		boolean result = false;

		Vector v = new Vector();
		v.addElement(IF_PHYS_ADDRESS_1_OID);
		String[] res = query("ptr1", host, community, v);

		if (res[0].indexOf("Error:") != 0)
		{
			if (res[0].indexOf("00:80:72:0A") >= 0)
			{
				result = true;
			}
		}

		return result;
	}
	
	// Returns true if the MAC address of the chosen interface contains 00:08:96
	private boolean hasPrinterMac(String host, String community, boolean isWireless)
	{
		boolean result = false;

		Vector v = new Vector();
		
		// The wireless flag selects interface 2's address, otherwise interface 1; both are
		// colon-hex formatted by snmpQuery, so the substring test matches that form.
		if(isWireless == true)
			v.addElement(IF_PHYS_ADDRESS_2_OID);
		else
			v.addElement(IF_PHYS_ADDRESS_1_OID);
			
		String[] res = query("ptr1", host, community, v);

		if (res[0].indexOf("Error:") != 0)
		{
			if (res[0].indexOf("00:08:96") >= 0)
			{
				result = true;
			}
		}

		return result;
	}
	
	/**
	*@return true if printer mib information can be read using standard oids.
	*/
	boolean readPrinterMib(PrinterSnapshot snapshot)
	{
		Vector v = new Vector();
		int i = 0;
		boolean isCDP = false;
		// cdpPresent is reset to "false" on every call before the probe below.
		snapshot.cdpPresent = "false";

		//A "transport" supply description means the second supply is read too
		v.addElement(SUPPLY_DESCR_OID_1);
		String[] q = query("ptr1", snapshot.host, snapshot.community, v);
		// A single-OID reply always has length one, error or not; an error string never equals
		// "transport", so only a real match sets the flag. i is bumped here and reset below.
		if (q.length == 1 && q[i++].equals("transport"))	//i = 0
		{
			isCDP = true;
			snapshot.cdpPresent = "true";
			snapshot.cdpSupplyDescr = q[0];
		}

		i = 0;
		v.removeAllElements();
		// Results are assigned by position, so the order of these addElement calls must match the
		// reads below; adding or moving an OID means moving its read too.
		v.addElement(HR_PRINTER_ERROR_OID);
		v.addElement(SYS_NAME_OID);
		v.addElement(HR_DEVICE_STATUS_OID);
		v.addElement(PRT_GENERAL_OPERATOR_OID);
		v.addElement(CONSOLE_LINE_1_OID);
		v.addElement(CONSOLE_LINE_2_OID);
		v.addElement(SUPPLY_TYPE_OID_1);
		v.addElement(SUPPLY_UNIT_OID_1);
		v.addElement(SUPPLY_MAX_CAPACITY_OID_1);
		v.addElement(SUPPLY_LEVEL_OID_1);
		v.addElement(SYS_LOCATION_OID);
		v.addElement(PRT_SERIAL_NUMBER_OID);
		v.addElement(HR_STORAGE_DESCR_OID + DESCR_SUFFIX);
		v.addElement(HR_STORAGE_SIZE_OID + DESCR_SUFFIX);
		v.addElement(HR_STORAGE_USED_OID + DESCR_SUFFIX);
		v.addElement(HR_DEVICE_DESCR_OID);
		if (isCDP == true)
		{
			v.addElement(SUPPLY_TYPE_OID_2);
			v.addElement(SUPPLY_UNIT_OID_2);
			v.addElement(SUPPLY_MAX_CAPACITY_OID_2);
			v.addElement(SUPPLY_LEVEL_OID_2);
		}
		String[] results = query("ptr1", snapshot.host, snapshot.community, v);

		// A success returns at least sixteen strings, so one string can only be an error reply.
		if (results.length == 1)
		{
			snapshot.error = results[0];
			snapshot.valid = true;
			return false;
		}

		snapshot.hrPrinterStatus = results[i++];
		snapshot.sysName = results[i++];
		snapshot.hrDeviceStatus = results[i++];
		snapshot.consoleLineCount = results[i++];  //really "general operator message"
		snapshot.consoleText1 = results[i++];      //really "console line 1"
		snapshot.consoleText2 = results[i++];      //really "console line 2"
		snapshot.suppliesType = results[i++];      //really "supplies type 1"
		snapshot.suppliesSupplyUnit = results[i++];
		snapshot.suppliesMaxCapacity = results[i++];
		snapshot.suppliesLevel = results[i++];
		snapshot.prtLocation = results[i++];
		snapshot.serialNumber = results[i++];
		snapshot.dateCode = results[i++];	//really "hrStorageDescr.3"
		snapshot.lastUpdate = results[i++];			//really "hrStorageSize.3"
		snapshot.paper = results[i++];		//really "hrStorageUsed.3"
		snapshot.deviceDescr = results[i++];

		if (isCDP == true)
		{
			snapshot.cdpSuppliesType = results[i++];
			snapshot.cdpSuppliesSupplyUnit = results[i++];
			snapshot.cdpSuppliesMaxCapacity = results[i++];
			snapshot.cdpSuppliesLevel = results[i++];
		}

		// The other six console lines are fetched only when this value reads "8"; a failure there
		// returns false, which sends probePrinter to the telnet fallback.
		if (snapshot.consoleLineCount.equals("8"))
		{
			v.removeAllElements();
			v.addElement(CONSOLE_LINE_3_OID);
			v.addElement(CONSOLE_LINE_4_OID);
			v.addElement(CONSOLE_LINE_5_OID);
			v.addElement(CONSOLE_LINE_6_OID);
			v.addElement(CONSOLE_LINE_7_OID);
			v.addElement(CONSOLE_LINE_8_OID);

			String[] consoleLines = query("ptr1", snapshot.host, snapshot.community, v);

			if (consoleLines[0].indexOf("Error:") == 0)
			{
				snapshot.error = consoleLines[0];
				snapshot.valid = true;
				return false;
			}

			snapshot.consoleText3 = consoleLines[0];
			snapshot.consoleText4 = consoleLines[1];
			snapshot.consoleText5 = consoleLines[2];
			snapshot.consoleText6 = consoleLines[3];
			snapshot.consoleText7 = consoleLines[4];
			snapshot.consoleText8 = consoleLines[5];
		}

		// An empty sysName leaves index unchanged.
		if (snapshot.sysName.length() > 0)
		{
			snapshot.index = snapshot.sysName;
		}

		if (snapshot.dateCode.indexOf("Expanded") >= 0)
		{
			snapshot.charset = "true";
			// Storage row 3 size minus used, less 11, scaled by 1024: size 100 and used 40 give
			// (100 - 40 - 1 - 10) * 1024 = 50176. Both values must be integer text.
			snapshot.pageCount = (Integer.parseInt(snapshot.lastUpdate) - Integer.parseInt(snapshot.paper) - 1 - 10) * (1024);
		}
		else
		{
			snapshot.charset = "false";
			snapshot.pageCount = 0;	
		}

		return true;
	}

	/**
	*Read all information in the alert table.
	*/
	void readAlertTable(PrinterSnapshot snapshot)
	{
		Vector v = new Vector();
		v.addElement(ALERT_INDEX_OID);
		// getNext from the first alert index returns the name and value of the next object.
		String[] response = snmpQuery("ptr1", snapshot.host, snapshot.community, v, true);

		boolean dirty = false;
		try
		{
			// A name ordering before column 9 means alert cells exist. An error reply such as
			// "Error: ..." cannot be parsed as numbers, so compareOids throws and dirty stays
			// false.
			dirty = compareOids(response[0], ALERT_TABLE_OID) < 0 ? true : false;
		}
		catch (NumberFormatException nfe)
		{
			dirty = false;
		}

		if (dirty == true)
		{
			// Row 0 is never touched; rows 1 to length-1 are cleared first so an absent row leaves
			// no stale alert.
			for (int i = 1; i < snapshot.alertIndex.length; i++)
			{
				snapshot.alertIndex[i] = "";
				snapshot.alertSeverity[i] = "";
				snapshot.alertTraining[i] = "";
				snapshot.alertGroup[i] = "";
				snapshot.alertLocation[i] = "";
				snapshot.alertCode[i] = "";

				v.clear();
				v.addElement(ALERT_INDEX_OID + "." + String.valueOf(i));
				String[] index = query("ptr1", snapshot.host, snapshot.community, v);
				// The row exists when its index cell reads back as i.
				if (index[0].equals(String.valueOf(i)))
				{
					String idPrefix = ALERT_SEVERITY_PREFIX + String.valueOf(i);
					String trPrefix = ALERT_TRAINING_PREFIX + String.valueOf(i);
					String gpPrefix = ALERT_GROUP_PREFIX + String.valueOf(i);
					String loPrefix = ALERT_LOCATION_PREFIX + String.valueOf(i);
					String cdPrefix = ALERT_CODE_PREFIX + String.valueOf(i);

					// The index OID stays first in the vector, so a reply has six values with the
					// index at position 0; a length of 6 thus separates success from a one-element
					// error.
					v.addElement(idPrefix);
					v.addElement(trPrefix);
					v.addElement(gpPrefix);
					v.addElement(loPrefix);
					v.addElement(cdPrefix);
					String[] alert = query("ptr1", snapshot.host, snapshot.community, v);
					if (alert.length == 6)
					{
						snapshot.alertIndex[i] = alert[0];
						snapshot.alertSeverity[i] = alert[1];
						snapshot.alertTraining[i] = alert[2];
						snapshot.alertGroup[i] = alert[3];
						snapshot.alertLocation[i] = alert[4];
						snapshot.alertCode[i] = alert[5];

						snapshot.dirty = true;
						snapshot.mapAlertType(i);
					}
				}
			}
		}
	}

	int compareOids(String a, String b) throws NumberFormatException
	{
		StringTokenizer tA = new StringTokenizer(a, ".");
		StringTokenizer tB = new StringTokenizer(b, ".");
		while (tA.hasMoreTokens() || tB.hasMoreTokens())
		{
			if (!tA.hasMoreTokens())
			{
				return -1;
			}
			else if (!tB.hasMoreTokens())
			{
				return 1;
			}
			else
			{
				int i = Integer.parseInt(tA.nextToken());
				int j = Integer.parseInt(tB.nextToken());
				if (i != j)
				{
					return i - j;
				}
			}
		}
		return 0;
	}

	void mapPrinterStatus(PrinterSnapshot snapshot)
	{
		//Map hrDeviceStatus to the status level
		snapshot.errorCount = 2;
		// In Host Resources MIB terms, 2 running maps to 1, 3 warning to 2 and 5 down to 3;
		// anything else, including 4 or error text, keeps the default 2.
		if (snapshot.hrDeviceStatus.equals("2"))
		{
			snapshot.errorCount = 1;
		}
		else if (snapshot.hrDeviceStatus.equals("3"))
		{
			snapshot.errorCount = 2;
		}
		else if (snapshot.hrDeviceStatus.equals("5"))
		{
			snapshot.errorCount = 3;
		}
	}

	/**
	 * Reads the default route's next hop; an error reply becomes "No Gateway" rather than the
	 * error text.
	 */
	String getDefaultGateway(String host, String community)
	{
		Vector v = new Vector();
		v.addElement(IP_ROUTE_NEXT_HOP_OID);
		String result;
		String gateway = query("ptr1", host, community, v)[0];
		if (gateway.indexOf("Error:") == 0)
		{
			result = "No Gateway";
		}
		else
		{
			result = gateway;
		}

		return result;
	}

	/**
	 * Same as getDefaultGateway but for the default route's mask; errors also yield "No Gateway".
	 */
	String getGatewayMask(String host, String community)
	{
		Vector v = new Vector();
		String result;
		v.addElement(IP_ROUTE_MASK_OID);
		String mask = query("ptr1", host, community, v)[0];
		if (mask.indexOf("Error:") == 0)
		{
			result = "No Gateway";
		}
		else
		{
			result = mask;
		}

		return result;
	}

	/**
	*Attempt to read printer status information by opening up a telnet socket to the device.
	*/
	public void readTelnetStatus(String s, PrinterSnapshot snapshot)
	{
		// Marks the snapshot as read by the fallback path and records the description passed in.
		snapshot.nic = "MIBII";
		snapshot.sysDescr = s;

		// A null parser means login failed; only then is the socket error recorded.
		StatusParser print = openTelnet(snapshot.host);
		if (print != null)
		{
			// A reply starting with "Error" sets errorCount 3 and puts a hint in the console
			// lines.
			s = print.sendCommand("list prn");

			if (s.indexOf("Error") == 0)
			{
				snapshot.errorCount = 3;
				snapshot.consoleText1 = "Telnet Error";
				snapshot.consoleText2 = "Check <guest> password";
			}
			else
			{
				// Pairs are scanned in order: "interface:" sets errorCount 1 when online, else 3;
				// "printer lcd:" takes its own value and the next pair's, so it must not be the
				// last pair.
				Vector v = print.parseStatus(s, print.getLabels());
				for (int i = 0; i < v.size(); i++)
				{
					if (((NameValuePair) v.get(i)).getName().equals("interface:"))
					{
						if (((NameValuePair) v.get(i)).getValue().equals("online"))
						{
							snapshot.errorCount = 1;
						}
						else
						{
							snapshot.errorCount = 3;
						}
					}
					else if (((NameValuePair) v.get(i)).getName().equals("printer lcd:"))
					{
						snapshot.consoleText1 = ((NameValuePair) v.get(i)).getValue();
						snapshot.consoleText2 = ((NameValuePair) v.get(i + 1)).getValue();
					}
				}

				// Version info is parsed only after a successful status listing.
				parseVersionInfo(snapshot);
			}

			// The session is closed before the SNMP reads, on both branches above.
			print.logout();

			Vector oids = new Vector();
			String[] response = new String[0];
			try
			{
				// The oids vector is reused; each OID is removed after its query, so every request
				// carries exactly one OID.
				oids.addElement(IF_PHYS_ADDRESS_1_OID);
				response = query("ptr1", snapshot.host, snapshot.community, oids);

				if (response[0].indexOf("Error:") == 0)
				{
					// Only a MAC read failure jumps to the catch, which stores that error reply;
					// gateway and mask failures just store "No Gateway".
					throw new Exception("Error");
				}
				else
				{
					snapshot.model = response[0];
					oids.remove(IF_PHYS_ADDRESS_1_OID);
				}

				oids.addElement(IP_ROUTE_NEXT_HOP_OID);
				response = query("ptr1", snapshot.host, snapshot.community, oids);
				if (response[0].indexOf("Error:") == 0)
				{
					snapshot.gateway = "No Gateway";
					oids.remove(IP_ROUTE_NEXT_HOP_OID);
				}
				else
				{
					snapshot.gateway = response[0];
					oids.remove(IP_ROUTE_NEXT_HOP_OID);
				}

				oids.addElement(IP_ROUTE_MASK_OID);
				response = query("ptr1", snapshot.host, snapshot.community, oids);
				if (response[0].indexOf("Error:") == 0)
				{
					snapshot.connection = "No Gateway";
					oids.remove(IP_ROUTE_MASK_OID);
				}
				else
				{
					snapshot.connection = response[0];
					oids.remove(IP_ROUTE_MASK_OID);
				}
			}
			catch (Exception e)
			{
				//Catch "Error"
				snapshot.error = response[0];
				snapshot.valid = true;
			}
		}
		else
		{
			snapshot.error = "Could not open Telnet socket";
			snapshot.valid = true;
		}
	}

	/**
	*Log the user into the printer under <guest> and the associated password.
	*/
	StatusParser openTelnet(String host)
	{
		int tryCount = 0;
		StatusParser newPrinter = new StatusParser();

		boolean result = false;

		// With no local database entry the guest login uses a blank password, otherwise the stored
		// one; the lookup runs twice on that path.
		if (ProductFrame.getDatabase().findPrinterProperties(host) == null)	//No local database entry found
		{
			result = newPrinter.login(host, "guest", "");  //try with blank password
		}
		else
		{
			result = newPrinter.login(host, "guest", ProductFrame.getDatabase().findPrinterProperties(host).getPassword());
		}

		if (result == true)
		{
			return newPrinter;
		}
		else
		{
			return null;
		}
	}

	//The first integer array in the returned structure represents the major to minor decimal levels of the version number.
	//The second integer array represents the dash separated numbers in the token after the version number.
	/**
	*Match recognized keywords to tokens in an input string that represent firmware level and return the numeric representation.
	*/
	public static int[][] parseOidRanges(String input, String[] tokens)
	{
		//Empty arrays mean that no level or no addendum was found
		int[][] quantities = new int[2][0];
		quantities[0] = new int[0];
		quantities[1] = new int[0];

		int i = 0;
		// Picks the first name, in array order, that input starts with; a listed name that
		// prefixes another listed name must come after it, or the remainder would begin with the
		// longer name's extra words.
		for (i = 0; i < tokens.length; i++)
		{
			if (input.startsWith(tokens[i]) == true)
			{
				break;
			}
		}

		// No matching prefix returns both arrays empty.
		if (i == tokens.length)
		{
			return quantities;
		}

		//Tokenizing after the known sysdescr start delivers the level numbers and the item after them
		StringTokenizer t = new StringTokenizer(input.substring(tokens[i].length()));
		// At least two remaining tokens are required: the level and possibly an addendum.
		if (t.countTokens() >= 2)
		{
			String level = "";
			while (level.indexOf(".") <= 0)
			{
				if (t.hasMoreTokens() == false)
				{
					return quantities;
				}
				level = t.nextToken();
			}

			StringTokenizer ls = new StringTokenizer(level, ".");
			quantities[0] = new int[ls.countTokens()];
			for (int j = 0; j < quantities[0].length; j++)
			{
				String segment = ls.nextToken();

				char[] integerText = new char[segment.length()];
				int int_n = segment.length();
				// Non-digits are dropped and digits packed to the front; k minus the count skipped
				// so far is the write position. "V12" skips 'V', writes '1' at 0 and '2' at 1,
				// giving 12.
				for (int k = 0; k < segment.length(); k++)
				{
					if (Character.digit(segment.charAt(k), 10) >= 0)
					{
						integerText[k - (segment.length() - int_n)] = segment.charAt(k);
					}
					else
					{
						int_n--;
					}
				}

				char[] thisInteger = new char[int_n];
				for (int k = 0; k < int_n; k++)
				{
					thisInteger[k] = integerText[k];
				}

				String qString = new String(thisInteger);
				// A segment with no digits leaves an empty string, and parseInt throws
				// NumberFormatException for it.
				quantities[0][j] = Integer.parseInt(qString);
			}

			// The token right after the level, if any, is the addendum: "5-2" becomes {5, 2}; its
			// parts must be plain integers.
			if (t.countTokens() >= 1)
			{
				String addendum = t.nextToken();
				StringTokenizer rangeParts = new StringTokenizer(addendum, "-");
				quantities[1] = new int[rangeParts.countTokens()];
				for (int j = 0; j < quantities[1].length; j++)
				{
					quantities[1][j] = Integer.parseInt(rangeParts.nextToken());
				}
			}
		}

		return quantities;
	}

	/**
	*@return a string representing an access address in the standard format (very specific to ethernet, but ok).
	*/
	public static String formatMacAddress(byte[] bytes)
	{
		String address = "";
		boolean isFirst = false;

		for (int i = 0; i < bytes.length; i++)
	{
			if (isFirst == true)
			{
				address += ":";
			}

			isFirst = true;

			// Masking maps signed bytes to 0..255; adding 0x100 forces three hex digits, so
			// dropping the first keeps two with any leading zero. Byte -1 gives 1FF then FF, byte
			// 10 gives 10A then 0A. An empty array returns an empty string.
			int x = bytes[i] & 0xFF;	//Overcome confusion with negative values
			String byteString = Integer.toHexString(0x0100 + x).toUpperCase().substring(1);
	
			address += byteString;
	}

		return address;
	}

	boolean identifyDevice(String description, PrinterSnapshot snapshot)
	{
		// Matches only at the start of the description; a match fills the snapshot through its
		// dedicated reader and returns true.
		if (description.indexOf("HP ETHERNET") == 0)
		{
			snapshot.nic = "JetDirect";
			readJetDirectInfo(snapshot);
			return true;
		}
		else if (description.indexOf("ZebraNet") == 0)
		{
			snapshot.nic = "ZebraNet";
			readZebraInfo(snapshot);
			return true;
		}
		return false;
	}
	
	public void readJetDirectInfo(PrinterSnapshot snapshot)
	{
		Vector v = new Vector();
		v.addElement(SYS_DESCR_OID);
		v.addElement(SYS_NAME_OID);
		v.addElement(IF_PHYS_ADDRESS_1_OID);
		v.addElement(HP_JETDIRECT_STATUS_OID);
		v.addElement(HP_JETDIRECT_MODEL_OID);
		// Replies follow the OID order: description, name, formatted interface-1 MAC, then the
		// status OID's value into hpPanelText and the model OID's value into hpState.
		String[] results = query("ptr1", snapshot.host, snapshot.community, v);

		// Several OIDs are requested, so length one means an error.
		if (results.length == 1)
		{
			snapshot.error = results[0];
			snapshot.valid = true;
			return;
		}

		snapshot.timestamp = (new Date()).getTime();

		int i = 0;
		snapshot.sysDescr = results[i++];
		snapshot.sysName = results[i++];
		snapshot.model = results[i++];
		
		snapshot.hpPanelText = results[i++];
		snapshot.hpState = results[i++];
		// errorCount is set to 2 on this path whatever the device reports.
		snapshot.errorCount = 2;
	}	
	
	public void readZebraInfo(PrinterSnapshot snapshot)
	{
		Vector v = new Vector();
		v.addElement(SYS_DESCR_OID);
		v.addElement(SYS_NAME_OID);
		v.addElement(IF_PHYS_ADDRESS_1_OID);
		v.addElement(ZEBRA_SERIAL_OID);
		v.addElement(ZEBRA_MODEL_OID);
		v.addElement(ZEBRA_FIRMWARE_OID);
		// After description, name and MAC, the serial value goes to zebraModel, the model to
		// zebraText and the firmware to zebraState.
		String[] results = query("ptr1", snapshot.host, snapshot.community, v);

		if (results.length == 1)
		{
			snapshot.error = results[0];
			snapshot.valid = true;
			return;
		}

		snapshot.timestamp = (new Date()).getTime();

		int i = 0;
		snapshot.sysDescr = results[i++];
		snapshot.sysName = results[i++];
		snapshot.model = results[i++];
		
		snapshot.zebraModel = results[i++];
		snapshot.zebraText = results[i++];
		snapshot.zebraState = results[i++];
		snapshot.errorCount = 2;
	}	

	//Return true if the last two hex digits of the address are odd.
	boolean isDigitalPrinterHex(String mac)
	{
		boolean result = false;
		// Looks only at the last two characters, so "00:08:96:12:34:5B" tests "5B" (91, odd,
		// true); mac must have at least two characters.
		if (isOddHex(mac.substring(mac.length() - 2, mac.length())) == true)
		{
			result = true;
		}

		return result;
	}

	//Given a hex String, determine if odd or even.
	//Return true if odd, false if even or not a hex number
	boolean isOddHex(String s)
	{
		try
		{
			// Parses as base 16: "0A" is 10, even, so false; non-hex text returns false instead of
			// throwing.
			return Integer.parseInt(s, 16) % 2 != 0 ?  true : false;
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
	}
}
