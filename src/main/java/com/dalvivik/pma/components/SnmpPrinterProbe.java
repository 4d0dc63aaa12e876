/*
 * Queries network printers over SNMP and writes what it learns into PrinterStatus objects.
 * getValues does the work: it sends one GET for a list of OIDs, waits first so that requests stay
 * at least a fixed interval apart, and returns the values as strings in request order, or a single
 * element starting with "Error:". probePrinter reads sysDescr and takes one of several branches:
 * probeJetDirect, probeZebra, a telnet status query through StatusParser for known vendors without
 * the printer status object, or the Printer MIB path. applyModelRanges then parses version and
 * range numbers from the description. walkSubtree and walkTable step through objects with GETNEXT,
 * and walkSubtree reports each step to the Observable observers through publish.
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
 * SNMP queries used to probe network printers.
 */

public class SnmpPrinterProbe extends Observable {

	public static final String sysDescrOid = "1.3.6.1.2.1.1.1.0";

	public static final String sysNameOid = "1.3.6.1.2.1.1.5.0";

	/**
	 * Column prefix with no row index; getValues treats any returned name that starts with this
	 * plus a dot as a MAC address and formats its raw bytes.
	 */
	public static final String ifPhysAddressTable = "1.3.6.1.2.1.2.2.1.6";

	/**
	 * Rows 1 and 2 of that column are the only names walkSubtree formats as MAC addresses; the
	 * MIB-II and vendor probes request row 1.
	 */
	public static final String ifPhysAddressFirst = "1.3.6.1.2.1.2.2.1.6.1";

	public static final String ifPhysAddressSecond = "1.3.6.1.2.1.2.2.1.6.2";

	public static final String ifNumberOid = "1.3.6.1.2.1.2.1.0";

	/**
	 * walkTable starts its GETNEXT walk here, and probePrinter appends ".1.2." and the printer
	 * address to it to find that address's interface index.
	 */
	public static final String ipAddressTable = "1.3.6.1.2.1.4.20";

	public static final String ieee1284SupportOid = "1.2.840.10036.1.1.1.1.2";

	public static final String vendorPanelOid = "1.3.6.1.4.1.649.2.3.1.1.1.2";

	public static final String ipRouteNextHopOid = "1.3.6.1.2.1.4.21.1.7.0.0.0.0";

	public static final String ipRouteMaskOid = "1.3.6.1.2.1.4.21.1.11.0.0.0.0";

	public static final String upsManufacturerOid = "1.3.6.1.2.1.33.1.2.1.0";

	public static final String upsModelOid = "1.3.6.1.2.1.33.1.2.3.0";

	public static final String upsSoftwareVersionOid = "1.3.6.1.2.1.33.1.2.4.0";

	public static final String upsAgentVersionOid = "1.3.6.1.2.1.33.1.2.5.0";

	public static final String upsNameOid = "1.3.6.1.2.1.33.1.2.6.0";

	public static final String hrDeviceStatusOid = "1.3.6.1.2.1.25.3.2.1.5.1";

	public static final int STATUS_RUNNING = 0x000001;

	public static final int STATUS_WARNING = 0x000002;

	public static final int STATUS_TESTING = 0x000003;

	public static final int STATUS_DOWN = 0x000004;

	public static final int STATUS_UNKNOWN = 0x000005;

	public static final String hrPrinterStatusOid = "1.3.6.1.2.1.25.3.5.1.1.1";

	public static final int PRINTER_STATUS_RUNNING = 0x000001;

	public static final int PRINTER_STATUS_WARMUP = 0x000002;

	public static final int PRINTER_STATUS_IDLE = 0x000003;

	public static final int PRINTER_STATUS_OFFLINE = 0x000004;

	public static final int PRINTER_STATUS_OTHER = 0x000005;

	public static final String prtDisplayLine1Oid = "1.3.6.1.2.1.43.16.5.1.2.1.1";

	public static final String prtDisplayLine2Oid = "1.3.6.1.2.1.43.16.5.1.2.1.2";

	public static final String prtMarkerSuppliesClassOid = "1.3.6.1.2.1.43.11.1.1.5.1.1";

	public static final String prtMarkerSuppliesDescriptionOid = "1.3.6.1.2.1.43.11.1.1.7.1.1";

	public static final String prtMarkerSuppliesMaxCapacityOid = "1.3.6.1.2.1.43.11.1.1.8.1.1";

	public static final String prtMarkerSuppliesLevelOid = "1.3.6.1.2.1.43.11.1.1.9.1.1";

	/**
	 * Prefixes end in a dot so a row number can be appended, e.g. q = 3 gives
	 * "1.3.6.1.2.1.43.18.1.1.1.1.3".
	 */
	public static final String prtConsoleIndexPrefix = "1.3.6.1.2.1.43.18.1.1.1.1.";

	public static final String prtConsoleDescriptionOid = "1.3.6.1.2.1.43.18.1.1.2.1.1";

	public static final String prtConsoleColumnsOid = "1.3.6.1.2.1.43.18.1.1.3.1.1";

	public static final String prtConsoleRowsOid = "1.3.6.1.2.1.43.18.1.1.4.1.1";

	public static final String prtConsoleLocalizationOid = "1.3.6.1.2.1.43.18.1.1.6.1.1";

	public static final String prtConsoleOnTimeOid = "1.3.6.1.2.1.43.18.1.1.7.1.1";

	public static final String prtConsoleDescriptionPrefix = "1.3.6.1.2.1.43.18.1.1.2.1.";

	public static final String prtConsoleColumnsPrefix = "1.3.6.1.2.1.43.18.1.1.3.1.";

	public static final String prtConsoleRowsPrefix = "1.3.6.1.2.1.43.18.1.1.4.1.";

	public static final String prtConsoleLocalizationPrefix = "1.3.6.1.2.1.43.18.1.1.6.1.";

	public static final String prtConsoleOnTimePrefix = "1.3.6.1.2.1.43.18.1.1.7.1.";

	public static final String hpJetDirectModelOid = "1.3.6.1.4.1.11.2.3.9.1.1.3.0";

	public static final String hpJetDirectFirmwareOid = "1.3.6.1.4.1.11.2.4.3.1.2.0";

	// zebra

	public static final String zebraLanguageOid = "1.3.6.1.4.1.683.6.2.3.2.1.15.1";

	public static final String zebraSerialOid = "1.3.6.1.4.1.683.6.2.3.2.1.3.1";

	public static final String zebraFirmwareOid = "1.3.6.1.4.1.683.6.2.3.2.1.5.1";

	/**
	 * Order matters to parseVersionRanges, which takes the first entry the description starts
	 * with, so longer names such as "Integrated PrintNet Enterprise" and "PrintNet Enterprise"
	 * must come before "PrintNet".
	 */
	private String[] knownVendors = { "GENICOM Thermal Ptr", "HEWLETT-PACKARD", "S24 Print Server", "IBM 6400", "IBM 4400", "NIC", "UMS LineMatrixSeries",
			"Integrated PrintNet Enterprise", "WLAN PrintNet Enterprise", "PrintNet Enterprise", "PrintNet", "NetPrint" };

	public static final int DEFAULT_RETRY_COUNT = 4;

	/**
	 * Messages written by publish; each one is also passed to the observers.
	 */
	public Vector messages = new Vector();

	private int lastCount;

	// shared earliest time of the next request, keeps requests apart
	private static long nextRequestTime = 0L;
	/**
	 * Minimum gap in milliseconds between the start of two getValues requests, shared by every
	 * instance through the static nextRequestTime.
	 */
	private static int minIntervalMillis = 100;
	// time-outs
	private int[] timeouts = new int[0];

	public SnmpPrinterProbe() {
	}

	/**
	 * The array is stored as given, so changes the caller makes to it later show in later
	 * requests.
	 */
	public SnmpPrinterProbe(int[] timeouts) {
		this.timeouts = timeouts;
	}

	/**
	 * Wraps the OID in a one-element list; on failure the single element returned is the "Error:"
	 * text.
	 */
	public String getValue(String community, String address, String ifIndex, String oid) {
		Vector v = new Vector();
		v.addElement(oid);
		String[] values = getValues(community, address, ifIndex, v);
		return values[0];
	}

	/**
	 * Joins the values with ":", e.g. ["a","b","c"] gives "a:b:c"; an error gives only the error
	 * text, because getValues then returns one element.
	 */
	public String getJoinedValue(String community, String address, String ifIndex, Vector oidv) {
		String value = "";
		String[] values = getValues(community, address, ifIndex, oidv);
		// space becomes 1 in the update clause, after the first value is appended, so no colon is
		// written before the first value.
		for (int i = 0, space = 0; i < values.length; space = 1, i++) {
			if (space == 1) {
				value += ":";
			}
			value += values[i];
		}
		return value;
	}

	/**
	 * Errors are never thrown: each failure returns a one-element array whose text starts with
	 * "Error:", and callers detect it either with that prefix or with a length of 1 when they
	 * requested more OIDs.
	 */
	public String[] getValues(String community, String address, String ifIndex, Vector oidv) {
		InetAddress addr = null;
		SnmpPeer peer = null;

		// Sleeps until the shared nextRequestTime, e.g. a request 40 ms after the previous one
		// waits 60 ms; an interrupt only cuts the sleep short.
		long last = (new Date()).getTime();
		long wait = nextRequestTime - last;
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException ie) {
			}
		}
		last = (new Date()).getTime();
		// The next slot is measured from after the sleep, so back-to-back calls start at least
		// minIntervalMillis apart.
		nextRequestTime = last + minIntervalMillis;

		try {
			addr = InetAddress.getByName(address);
			peer = new SnmpPeer(community, addr, ifIndex);
		} catch (UnknownHostException uhe) {
			return new String[] { "Error: Unknown device" };
		}
		if (timeouts.length > 0) {
			peer.timeout = timeouts;
		}
		SnmpConnection conn;
		try {
			conn = new SnmpConnection(peer);
		} catch (SocketException se) {
			return new String[] { "Error: Cannot connect to device" };
		}

		// Every OID string is converted up front and all of them go out in one GET request, so the
		// answer keeps request order and callers index it by position.
		Vector oids = new Vector();
		for (Enumeration e = oidv.elements(); e.hasMoreElements();) {
			oids.addElement(new OID((String) e.nextElement()));
		}

		try {
			Varbind[] varblist = conn.getRequest(oids);
			if (varblist == null) {
				return new String[] { "Error: No response" };
			}
			// Any answered request marks the address as a known printer when those properties
			// exist.
			if (ProductFrame.getStatMonProps() != null) {
				ProductFrame.getStatMonProps().addKnownPrinter(address);
			}
			String[] values = new String[varblist.length];
			for (int ix = 0; ix < varblist.length; ix++) {
				// A name under the interfaces' physical-address column has its raw bytes formatted
				// as a MAC address; every other value goes through valueToString.
				String val = this.valueToString(varblist[ix].name).startsWith(
					SnmpPrinterProbe.ifPhysAddressTable + ".")
					? formatMacAddress((byte[]) varblist[ix].value.content) : this
						.valueToString(varblist[ix].value);
				// A value starting with a double quote loses its first and last characters, e.g.
				// "\"Lobby\"" becomes "Lobby".
				if (val.indexOf('\"') == 0) {
					val = val.substring(1, val.length() - 1);
				}
				values[ix] = val;
			}
			return values;
		} catch (SnmpException se) {
			return new String[] { "Error: SNMP error" };
		} catch (IOException ioe) {
			return new String[] { "Error: Communication error" };
		} finally {
			// Runs on every path once the connection is open, including each error return.
			conn.close();
		}
	}

	/**
	 * setChanged must come first, or Observable.notifyObservers would not call the observers.
	 */
	public void publish(String msg) {
		messages.addElement(msg);
		setChanged();
		notifyObservers(msg);
	}

	/**
	 * Cleared first so messages holds only this walk; each step publishes "name=value" and the
	 * next request starts from the name just returned.
	 */
	public void walkSubtree(String community, String address, String ifIndex, String oid) {
		messages.removeAllElements();
		InetAddress addr = null;
		SnmpPeer peer = null;
		try {
			addr = InetAddress.getByName(address);
			peer = new SnmpPeer(community, addr, ifIndex);
		} catch (UnknownHostException uhe) {
			publish("Error: Unknown device");
			return;
		}
		SnmpConnection conn;
		try {
			conn = new SnmpConnection(peer);
		} catch (SocketException se) {
			publish("Error: Cannot connect to device");
			return;
		}

		Vector vbs = new Vector();
		String lastOid = null;

		// The loop has no bound and no check that names stay under the starting OID; it ends only
		// through the returns below.
		for (;;) {
			vbs.removeAllElements();
			vbs.addElement(new OID(oid));

			try {
				Varbind[] varblist = conn.getNextRequest(vbs);
				if (varblist == null) {
					publish("Error: No response");
					return;
				}
				String name = valueToString(varblist[0].name);
				// A name equal to the previous one would repeat the same request forever, so it
				// ends the walk.
				if (lastOid != null && lastOid.equals(name)) {
					// the agent returned the same object again
					publish("Error: Repeated object");
					return;
				}
				lastOid = name;
				String message = name + "=";

				String val = this.valueToString(varblist[0].name).equals(
					SnmpPrinterProbe.ifPhysAddressFirst)
					| this.valueToString(varblist[0].name).equals(
						SnmpPrinterProbe.ifPhysAddressSecond)
					? formatMacAddress((byte[]) varblist[0].value.content) : this
						.valueToString(varblist[0].value);
				message += val;
				publish(message);
				oid = ((OID) varblist[0].name.content).toString();
			}
			catch (SnmpException se) {
				// An SnmpException ends the walk without publishing a message.
				return;
			} catch (IOException ioe) {
				publish("Error: Communication error");
				return;
			} catch (IllegalArgumentException iae) {
				publish("Error: " + iae);
				return;
			}
		}
	}

	/**
	 * Makes rows * 2 GETNEXT steps from ipAddressTable and stores each value at its step index,
	 * e.g. rows = 3 gives six slots; errors are written into a slot and the array is returned
	 * early.
	 */
	public String[] walkTable(String community, String address, String ifIndex, int rows) {
		String[] values = new String[rows * 2];
		InetAddress addr = null;
		SnmpPeer peer = null;
		try {
			addr = InetAddress.getByName(address);
			peer = new SnmpPeer(community, addr, ifIndex);
		} catch (UnknownHostException uhe) {
			values[0] = "Error: Unknown device";
			return values;
		}
		SnmpConnection conn;
		try {
			conn = new SnmpConnection(peer);
		} catch (SocketException se) {
			values[0] = "Error: Cannot connect to device";
			return values;
		}

		Vector vbs = new Vector();
		String oid = null;
		String lastOid = SnmpPrinterProbe.ipAddressTable;

		for (int ix = 0; ix < rows * 2; ix++) {
			vbs.removeAllElements();
			vbs.addElement(new OID(lastOid));

			try {
				Varbind[] varblist = conn.getNextRequest(vbs);
				if (varblist == null) {
					values[0] = "Error: No response";
					return values;
				}
				String name = valueToString(varblist[0].name);
				String val = valueToString(varblist[0].value);
				values[ix] = val;
				oid = ((OID) varblist[0].name.content).toString();
				// lastOid advances only after a successful step; after an SnmpException the slot
				// stays null and the next iteration repeats the same request.
				lastOid = oid;
			} catch (SnmpException se) {
			} catch (IOException ioe) {
				values[ix] = "Error: Communication error";
				return values;
			} catch (IllegalArgumentException iae) {
				values[ix] = "Error: " + iae;
				return values;
			}
		}
		return values;
	}

	/**
	 * Null content becomes "NULL" and any unhandled content type becomes "<UNKNOWN>", so callers
	 * always get a string.
	 */
	public synchronized String valueToString(Asn1Value value) {
		Object content = value.content;
		String str;
		if (content == null) {
			str = "NULL";
		} else if (content instanceof Integer) {
			str = ((Integer) content).toString();
		} else if (content instanceof Long) {
			str = ((Long) content).toString();
		} else if (content instanceof String) {
			str = (String) content;
		} else if (content instanceof byte[]) {
			// Byte strings are decoded with the platform default charset.
			str = new String((byte[]) content);
		} else if (content instanceof OID) {
			str = ((OID) content).toString();
		} else {
			str = "<UNKNOWN>";
		}
		return str;
	}

	/**
	 * Every getValues call here passes "ptr1", printer.address and printer.community in that
	 * order. index starts at 3 and is raised only by the later branches; any failure sets
	 * errorText and flag.
	 */
	public void probePrinter(PrinterStatus printer) {
		Vector oidv = new Vector();
		printer.errorText = "";
		printer.index = 3;
		printer.stamp = (new Date()).getTime();
		oidv.addElement(sysDescrOid);
		String[] values = this.getValues("ptr1", printer.address, printer.community, oidv);
		if (values[0].indexOf("Error:") == 0) {
			printer.errorText = values[0];
			printer.flag = true;
			return;
		}
		// The description prefix picks the branch: "HP ETHERNET" goes to probeJetDirect and
		// "ZebraNet" to probeZebra, and neither returns to this method's later steps.
		String model = values[0];
		// check for JetDirect
		if (values[0].indexOf("HP ETHERNET") == 0) {
			printer.nic = "JetDirect";
			this.probeJetDirect(printer);
			return;
		}
		// check for ZebraNet
		if (values[0].indexOf("ZebraNet") == 0) {
			printer.nic = "ZebraNet";
			this.probeZebra(printer);
			return;
		}
		// check for Printer-mib
		oidv.addElement(hrPrinterStatusOid);
		// oidv now holds sysDescr and hrPrinterStatus. Later steps add one OID at a time behind
		// them and remove it again, so the added value is read from values[2].
		values = this.getValues("ptr1", printer.address, printer.community, oidv);
		// When the status request fails and the description contains a known vendor name, status
		// comes from a telnet "list prn" command as the guest user instead of SNMP.
		if (values[0].indexOf("Error:") == 0) {
			// check MIB-II
			if (this.isKnownVendor(model)) {
				printer.nic = "MIBII";
				printer.sysDescr = model;
				StatusParser parser;
				// The guest password comes from the stored printer properties, or is empty when
				// there are none for this address.
				if (ProductFrame.getPdb().findPrinterProperties(printer.address) == null) {
					parser = new StatusParser(printer.address, "guest", "");
				} else {
					parser = new StatusParser(printer.address, "guest", ProductFrame
						.getPdb().findPrinterProperties(printer.address)
						.getGuestPassword());
				}
				String status = parser.sendCommand("list prn");
				// check to see if the telnet command returned error
				if (status.indexOf("Error") == 0) {
					printer.index = 3;
					printer.consoleDisplayBufferText1 = "Telnet Error";
					printer.consoleDisplayBufferText2 = "Check <guest> password";
				} else {

					// index becomes 1 only when the "interface:" pair says "online"; the "printer
					// lcd:" pair gives the first display line and the pair right after it gives
					// the second.
					Vector vect = parser.parseStatus(status, parser.getLabels());
					for (int ix = 0; ix < vect.size(); ix++) {

						if (((NameValuePair) vect.get(ix)).getName().equals("interface:")) {
							if (((NameValuePair) vect.get(ix)).getValue().equals("online")) {
								printer.index = 1;
							} else {
								printer.index = 3;
							}

						} else if (((NameValuePair) vect.get(ix)).getName()
							.equals("printer lcd:")) {
							printer.consoleDisplayBufferText1 = ((NameValuePair) vect.get(ix)).getValue();
							printer.consoleDisplayBufferText2 = ((NameValuePair) vect.get(ix + 1))
								.getValue();
						}
					}
					applyModelRanges(printer);
				}
				parser.logout();
				// oidv is emptied, so each request in this branch carries a single OID and its
				// value is values[0].
				oidv.removeAllElements();
				try {
					oidv.addElement(ifPhysAddressFirst);
					values = this.getValues("ptr1", printer.address, printer.community, oidv);
					if (values[0].indexOf("Error:") == 0) {
						// A failed MAC request jumps to the catch, which records that error text
						// and skips the gateway requests.
						throw (new Exception("Error"));
					}
					printer.text = values[0];
					oidv.remove(ifPhysAddressFirst);
					oidv.addElement(ipRouteNextHopOid);
					values = this.getValues("ptr1", printer.address, printer.community, oidv);
					if (values[0].indexOf("Error:") == 0) {
						printer.text2 = "No Gateway";
						oidv.remove(ipRouteNextHopOid);
					} else {
						printer.text2 = values[0];
						oidv.remove(ipRouteNextHopOid);
					}
					oidv.addElement(ipRouteMaskOid);
					values = this.getValues("ptr1", printer.address, printer.community, oidv);
					if (values[0].indexOf("Error:") == 0) {
						printer.text3 = "No Gateway";
						oidv.remove(ipRouteMaskOid);
					} else {
						printer.text3 = values[0];
						oidv.remove(ipRouteMaskOid);
					}
				} catch (Exception e) {
					printer.errorText = values[0];
					printer.flag = true;
				}
				return;
			}
			// No status object and no known vendor: the status request's error is recorded.
			printer.errorText = values[0];
			printer.flag = true;
			return;
		}
		// printer-mib
		String ifIndex = "1";
		// ifIndex stays "1" unless the device reports more than one interface and the address
		// lookup below succeeds.
		oidv.addElement(SnmpPrinterProbe.ifNumberOid);
		values = this.getValues("ptr1", printer.address, printer.community, oidv);
		int count = 0;
		if (values[0].indexOf("Error:") == 0) {
			oidv.remove(SnmpPrinterProbe.ifNumberOid);
		} else {
			// The interface count is read as an int; with one interface or fewer the MAC, IEEE
			// 1284 and UPS requests are skipped.
			count = Integer.parseInt(values[2]);
			oidv.remove(SnmpPrinterProbe.ifNumberOid);
		}
		// several interfaces - find the index of the one with the printer address
		if (count > 1) {
			// The address table's interface index column is indexed by the address itself.
			String ifv = this.getValue("ptr1", printer.address, printer.community,
				SnmpPrinterProbe.ipAddressTable + ".1.2." + printer.address);
			if (ifv.indexOf("Error:") != 0) {
				ifIndex = ifv;
			}

			oidv.addElement(SnmpPrinterProbe.ifPhysAddressTable + "." + ifIndex);
			values = this.getValues("ptr1", printer.address, printer.community, oidv);

			if (values[0].indexOf("Error:") == 0) {
				// A failed MAC request sets flag but leaves errorText empty, and the probe
				// continues.
				printer.flag = true;
				oidv.remove(SnmpPrinterProbe.ifPhysAddressTable + "." + ifIndex);
			} else {
				printer.text = values[2];
				oidv.remove(SnmpPrinterProbe.ifPhysAddressTable + "." + ifIndex);
				// When isMulticast accepts the MAC text, text4 records whether the IEEE 1284
				// object answers, and only then text5 gets the vendor panel value, or "-1" when it
				// does not answer.
				if (this.isMulticast(printer.text)) {
					oidv.addElement(ieee1284SupportOid);
					values = this.getValues("ptr1", printer.address, printer.community, oidv);
					if (values[0].indexOf("Error:") == 0) {
						printer.text4 = "false";
						oidv.remove(ieee1284SupportOid);
					} else {
						printer.text4 = "true";
						oidv.remove(ieee1284SupportOid);
						oidv.addElement(vendorPanelOid);
						values = this.getValues("ptr1", printer.address, printer.community, oidv);
						if (values[0].indexOf("Error:") == 0) {
							printer.text5 = "-1";
							oidv.remove(vendorPanelOid);
						} else {
							printer.text5 = values[2];
							oidv.remove(vendorPanelOid);
						}
					}
				} else {
					printer.text4 = "false";
				}

				// UPS values
				oidv.addElement(upsManufacturerOid);
				// Values come back in the order added: manufacturer at values[2], then agent
				// version, name, software version and model at values[3] to values[6].
				oidv.addElement(upsAgentVersionOid);
				oidv.addElement(upsNameOid);
				oidv.addElement(upsSoftwareVersionOid);
				oidv.addElement(upsModelOid);
				values = this.getValues("ptr1", printer.address, printer.community, oidv);
				// An error, or a manufacturer value of exactly "1", sets text6 to "false" and no
				// UPS fields are filled.
				if ((values[0].indexOf("Error:") == 0) || (values[2].equals("1") == true)) {
					// no ups
					printer.text6 = "false";
					oidv.remove(upsManufacturerOid);
					oidv.remove(upsAgentVersionOid);
					oidv.remove(upsNameOid);
					oidv.remove(upsSoftwareVersionOid);
					oidv.remove(upsModelOid);
				} else {
					printer.text6 = "true";
					printer.text7 = values[3];
					printer.text8 = values[4];
					printer.text9 = values[5];
					printer.text10 = values[6];
					oidv.remove(upsManufacturerOid);
					oidv.remove(upsAgentVersionOid);
					oidv.remove(upsNameOid);
					oidv.remove(upsSoftwareVersionOid);
					oidv.remove(upsModelOid);
				}
			}
		}
		else {
			// With one interface or fewer, both flags are set to "false" without any request.
			printer.text4 = "false";
			printer.text6 = "false";
		}

		// check for gateway
		oidv.addElement(ipRouteNextHopOid);
		// Default route next hop and mask; each added OID is removed on both outcomes so oidv
		// holds only its two base OIDs again.
		values = this.getValues("ptr1", printer.address, printer.community, oidv);
		if (values[0].indexOf("Error:") == 0) {
			printer.text2 = "No Gateway";
			oidv.remove(ipRouteNextHopOid);
		} else {
			printer.text2 = values[2];
			oidv.remove(ipRouteNextHopOid);
		}
		oidv.addElement(ipRouteMaskOid);
		values = this.getValues("ptr1", printer.address, printer.community, oidv);
		if (values[0].indexOf("Error:") == 0) {
			printer.text3 = "No Gateway";
			oidv.remove(ipRouteMaskOid);
		} else {
			printer.text3 = values[2];
			oidv.remove(ipRouteMaskOid);
		}
		printer.nic = "Printer MIB";

		// Eleven OIDs in total: the two base ones plus nine added here. A one-element answer can
		// only be an error.
		oidv.addElement(sysNameOid);
		oidv.addElement(hrDeviceStatusOid);
		oidv.addElement(ifPhysAddressTable + "." + ifIndex);
		oidv.addElement(prtDisplayLine1Oid);
		oidv.addElement(prtDisplayLine2Oid);
		oidv.addElement(prtMarkerSuppliesClassOid);
		oidv.addElement(prtMarkerSuppliesDescriptionOid);
		oidv.addElement(prtMarkerSuppliesMaxCapacityOid);
		oidv.addElement(prtMarkerSuppliesLevelOid);

		values = this.getValues("ptr1", printer.address, printer.community, oidv);
		if (values.length == 1) {
			printer.errorText = values[0];
			printer.flag = true;
			return;
		}
		printer.stamp = (new Date()).getTime();
		int ix = 0;
		// Fields are filled by position in request order: printerState gets the hrPrinterStatus
		// value, hrPrinterStatus gets the hrDeviceStatus value, text gets the MAC,
		// markerSuppliesType gets the class and markerSuppliesSupplyUnit gets the description.
		printer.sysDescr = values[ix++];
		printer.printerState = values[ix++];
		printer.sysName = values[ix++];
		printer.hrPrinterStatus = values[ix++];
		printer.text = values[ix++];
		printer.consoleDisplayBufferText1 = values[ix++];
		printer.consoleDisplayBufferText2 = values[ix++];
		printer.markerSuppliesType = values[ix++];
		printer.markerSuppliesSupplyUnit = values[ix++];
		printer.markerSuppliesMaxCapacity = values[ix++];
		printer.markerSuppliesLevel = values[ix++];
		// Capacity and level are requested again on their own; the new values replace the earlier
		// ones unless the answer is an error.
		ix = 0;
		oidv.removeAllElements();
		oidv.addElement(prtMarkerSuppliesMaxCapacityOid);
		oidv.addElement(prtMarkerSuppliesLevelOid);
		values = this.getValues("ptr1", printer.address, printer.community, oidv);
		if (values.length != 1) {
			printer.markerSuppliesMaxCapacity = values[ix++];
			printer.markerSuppliesLevel = values[ix++];
		}
		// Slots 1 to 13 are cleared and refilled; slot 0 of each array is never touched. A row is
		// read only when its first column returns the row number itself, e.g. "7" for q = 7.
		for (int q = 1; q < 14; q++) {
			printer.alertIndexes[q] = "";
			printer.alertSeverityLevels[q] = "";
			printer.alertTrainingLevels[q] = "";
			printer.alertGroups[q] = "";
			printer.alertLocations[q] = "";
			printer.alertCodes[q] = "";
			Vector CorOid = new Vector();
			CorOid.addElement(prtConsoleIndexPrefix + String.valueOf(q));
			String[] testSnmpValues = this.getValues("ptr1", printer.address, printer.community,
				CorOid);
			if (testSnmpValues[0].equals(String.valueOf(q))) {
				String desc = prtConsoleDescriptionPrefix + String.valueOf(q);
				String col = prtConsoleColumnsPrefix + String.valueOf(q);
				String row = prtConsoleRowsPrefix + String.valueOf(q);
				String loc = prtConsoleLocalizationPrefix + String.valueOf(q);
				String ont = prtConsoleOnTimePrefix + String.valueOf(q);
				CorOid.addElement(desc);
				CorOid.addElement(col);
				CorOid.addElement(row);
				CorOid.addElement(loc);
				CorOid.addElement(ont);
				String[] c = this.getValues("ptr1", printer.address, printer.community, CorOid);
				// check for correct number of values
				if (c.length == 6) {
					// The six values go in request order to the index, severity, training, group,
					// location and code arrays. enabled is set, and resolveCode runs only for rows
					// that gave all six values.
					printer.alertIndexes[q] = c[0];
					printer.alertSeverityLevels[q] = c[1];
					printer.alertTrainingLevels[q] = c[2];
					printer.alertGroups[q] = c[3];
					printer.alertLocations[q] = c[4];
					printer.alertCodes[q] = c[5];
					printer.enabled = true;
					printer.resolveCode(q);
				}
			}
		}

		// Maps the value stored in hrPrinterStatus: "2" gives index 1, "5" gives 3, and "3" or any
		// other value gives 2.
		printer.index = 2;
		if (printer.hrPrinterStatus.equals("2")) {
			printer.index = 1;
		} else if (printer.hrPrinterStatus.equals("3")) {
			printer.index = 2;
		} else if (printer.hrPrinterStatus.equals("5")) {
			printer.index = 3;
		}
		applyModelRanges(printer);

	}

	/**
	 * Returns whether the model text contains one of the known vendor strings.
	 */
	public boolean isKnownVendor(String model) {
		// Matches the vendor name anywhere in the text, unlike parseVersionRanges, which needs it
		// at the start, so a known model can still end up with empty ranges.
		boolean known = false;
		for (int w = 0; w < knownVendors.length; w++) {
			if (model.indexOf(knownVendors[w]) >= 0) {
				known = true;
			}
		}
		return known;
	}

	/**
	 * When version numbers were found but no range, the limits default to {2, 2, 0}; with no known
	 * vendor prefix both arrays stay empty.
	 */
	public void applyModelRanges(PrinterStatus printer) {
		int valueLimits[][] = SnmpPrinterProbe.parseVersionRanges(printer.sysDescr, knownVendors);
		if ((valueLimits[0].length > 0) && (valueLimits[1].length == 0)) {
			valueLimits[1] = new int[3];
			valueLimits[1][0] = 2;
			valueLimits[1][1] = 2;
			valueLimits[1][2] = 0;
		}
		printer.valueCodes = valueLimits[0];
		printer.valueLimits = valueLimits[1];
	}

	/**
	 * Returns {version numbers, range numbers}. Example: "PrintNet Enterprise V 5.3a 10-20" loses
	 * the vendor prefix, skips "V", turns "5.3a" into {5, 3} and turns "10-20" into {10, 20}.
	 */
	public static int[][] parseVersionRanges(String text, String[] knownVendors) {
		int[][] versionRanges = new int[2][0];
		versionRanges[0] = new int[0];
		versionRanges[1] = new int[0];

		int ix = 0;
		boolean found = false;
		for (; ix < knownVendors.length; ix++) {
			if (text.startsWith(knownVendors[ix])) {
				found = true;
				break;
			}
		}
		// When no vendor is a prefix, both arrays stay empty, and so do they when fewer than two
		// words follow the prefix.
		if (ix == knownVendors.length) {
			return versionRanges; // no known vendors - use defaults
		}
		text = text.substring(knownVendors[ix].length());
		StringTokenizer Stok = new StringTokenizer(text);
		if (Stok.countTokens() >= 2) {
			Stok.nextToken(); // skip the first token
			StringTokenizer stokVersion = new StringTokenizer(Stok.nextToken(), ".");
			int numberOfTokens = stokVersion.countTokens();
			versionRanges[0] = new int[numberOfTokens];
			for (int ix1 = 0; ix1 < numberOfTokens; ix1++) {
				String testString = stokVersion.nextToken();
				char[] testChar = new char[testString.length()];
				int newLen = testString.length();
				// Non-digits are dropped and the digits shifted left, so "3a" becomes "3"; a
				// segment with no digits makes Integer.parseInt throw NumberFormatException.
				for (int ix2 = 0; ix2 < testString.length(); ix2++) {
					if (Character.digit(testString.charAt(ix2), 10) >= 0) {
						testChar[ix2 - (testString.length() - newLen)] = testString.charAt(ix2);
					} else {
						newLen--;
					}
				}
				char[] newTestChar = new char[newLen];
				for (int ix2 = 0; ix2 < newLen; ix2++) {
					newTestChar[ix2] = testChar[ix2];
				}
				testString = new String(newTestChar);
				versionRanges[0][ix1] = Integer.parseInt(testString);
			}
			// range for model specified
			if (Stok.countTokens() >= 1) {
				// Only the next word is read as the range, split on "-"; each part must be a plain
				// integer.
				Stok = new StringTokenizer(Stok.nextToken(), "-");
				numberOfTokens = Stok.countTokens();
				versionRanges[1] = new int[numberOfTokens];
				for (int ix1 = 0; ix1 < numberOfTokens; ix1++) {
					versionRanges[1][ix1] = Integer.parseInt(Stok.nextToken());
				}
			}
		}
		return versionRanges;
	}

	/**
	 * Each byte becomes two uppercase hex digits joined by colons, e.g. {0x00, 0x1B, 0xAC} gives
	 * "00:1B:AC"; an empty array gives "".
	 */
	public static String formatMacAddress(byte[] mac_addr) {
		String macStr = "";
		boolean notfirsttime = false;
		for (int i = 0; i < mac_addr.length; i++) {
			if (notfirsttime) {
				macStr += ":";
			}
			notfirsttime = true;
			// Masking turns the signed byte -84 into 172. Adding 0x100 keeps a leading zero: 0x0A
			// becomes "10A", and dropping the first character leaves "0A".
			int part = (int) mac_addr[i] & 0xFF; // convert signed byte to
			// unsigned int
			macStr += Integer.toHexString(0x100 + part).toUpperCase().substring(1);
		}
		return macStr;
	}

	/**
	 * Five OIDs in one request; the MAC value is formatted because its name falls under the
	 * physical address column.
	 */
	public void probeJetDirect(PrinterStatus printer) {
		Vector oidv = new Vector();
		oidv.addElement(sysDescrOid);
		oidv.addElement(sysNameOid);
		oidv.addElement(ifPhysAddressFirst);
		oidv.addElement(hpJetDirectModelOid);
		oidv.addElement(hpJetDirectFirmwareOid);
		String[] values = this.getValues("ptr1", printer.address, printer.community, oidv);
		if (values.length == 1) {
			printer.errorText = values[0];
			printer.flag = true;
			return;
		}
		printer.stamp = (new Date()).getTime();
		int ix = 0;
		// Fields are filled by position: the model OID's value goes to hpEntMibPanelText and the
		// firmware OID's value to hpEntMibState.
		printer.sysDescr = values[ix++];
		printer.sysName = values[ix++];
		printer.text = values[ix++];
		printer.hpEntMibPanelText = values[ix++];
		printer.hpEntMibState = values[ix++];
		printer.index = 2;
	}

	/**
	 * Six OIDs in one request; as in probeJetDirect, a one-element answer is treated as the error.
	 */
	public void probeZebra(PrinterStatus printer) {
		Vector oidv = new Vector();
		oidv.addElement(sysDescrOid);
		oidv.addElement(sysNameOid);
		oidv.addElement(ifPhysAddressFirst);
		oidv.addElement(zebraLanguageOid);
		oidv.addElement(zebraSerialOid);
		oidv.addElement(zebraFirmwareOid);
		String[] values = this.getValues("ptr1", printer.address, printer.community, oidv);
		if (values.length == 1) {
			printer.errorText = values[0];
			printer.flag = true;
			return;
		}
		printer.stamp = (new Date()).getTime();
		int ix = 0;
		// Fields are filled by position: the language value goes to zebraModel, the serial value
		// to zebraText and the firmware value to zebraState.
		printer.sysDescr = values[ix++];
		printer.sysName = values[ix++];
		printer.text = values[ix++];
		printer.zebraModel = values[ix++];
		printer.zebraText = values[ix++];
		printer.zebraState = values[ix++];
		printer.index = 2;
	}

	public int getLastCount() {
		return lastCount;
	}

	/**
	 * Looks only at the last two characters of the MAC text, e.g. "…:55" gives true because 0x55
	 * is odd; the text must have at least two characters.
	 */
	boolean isMulticast(String mac) {
		boolean multi = false;
		String lastTwoBytes = mac.substring(mac.length() - 2, mac.length());
		if (this.isOddHex(lastTwoBytes)) {
			multi = true;
		}
		return multi;
	}

	/**
	 * Text that does not parse as hex returns false rather than throwing; otherwise the result is
	 * true for odd values, e.g. "4A" (74) gives false.
	 */
	boolean isOddHex(String hex) {
		boolean odd = true;
		try {
			int ix = Integer.parseInt(hex, 16);
			int rem = ix % 2;
			if (rem == 0) {
				odd = false;
			}
		} catch (NumberFormatException nfe) {
			return false;
		}
		return odd;
	}

}
