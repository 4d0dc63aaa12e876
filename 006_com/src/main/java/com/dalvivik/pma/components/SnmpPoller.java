/*
 * Reads values from a network device over SNMP and turns them into text. query sends one get
 * request for a list of OIDs and joins the answers with colons; it returns an error string instead
 * of throwing when the lookup, connection or request fails. queryOid wraps query for a single OID.
 * walkOids sends get-next requests one after another from a starting OID, publishing each
 * name=value line to observers and collecting it in the shared messages vector. valueToString
 * renders every returned ASN.1 value for both paths.
 */
package com.dalvivik.pma.components;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Vector;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;
import mellator.snmp.io.SnmpConnection;
import mellator.snmp.io.SnmpException;
import mellator.snmp.io.SnmpPeer;
import mellator.snmp.io.Varbind;

public class SnmpPoller extends Observable {
	public static final String DEVICE_STATUS_OID = "1.3.6.1.2.1.25.3.2.1.5.1";
	public static final String PRINTER_STATUS_OID = "1.3.6.1.2.1.25.3.5.1.1.1";
	public static final String DISPLAY_LINE1_OID = "1.3.6.1.2.1.43.16.5.1.2.1.1";
	public static final String DISPLAY_LINE2_OID = "1.3.6.1.2.1.43.16.5.1.2.1.2";

	public static final String HP_PAGE_COUNT_OID = "1.3.6.1.4.1.11.2.3.9.1.1.3.0";
	public static final String HP_MODEL_OID = "1.3.6.1.4.1.11.2.4.3.1.2.0";

	/**
	 * Holds every line published since the last walkOids started; publish appends here before
	 * notifying observers, so an observer can read either the single message or the whole vector.
	 */
	public Vector messages = new Vector();

	//--------------------------------------------------------------------------

	public String queryOid(String hostAddress, String deviceAddress, String community, String oid) {
                Vector v = new Vector();
		v.addElement(oid);
		return query(hostAddress, deviceAddress, community, v);
	}

	/**
	 * Resolves deviceAddress, opens one connection, converts each OID string and issues a single
	 * get request. Results are joined in response order, so a two-OID query answered with 5 and
	 * "Ready" returns 5:Ready.
	 */
	public String query(String hostAddress, String deviceAddress, String community, Vector oids) {
	    SnmpPeer peer = null;
	    try {
		peer = new SnmpPeer(hostAddress, InetAddress.getByName(deviceAddress), community);
	    } catch (UnknownHostException e) {
		return "Error: Unknown device";
	    }

	    SnmpConnection conn = null;
	    try {
		conn = new SnmpConnection(peer);
	    } catch (SocketException e) {
		return "Error: Cannot connect to device";
	    }
	    // Every element of oids must be a String, since each is cast here before any request is
	    // sent.
	    Vector traps = new Vector();
	    Enumeration payloads = oids.elements();
	    while (payloads.hasMoreElements()) {
		traps.addElement(new OID((String)payloads.nextElement()));
	    }
	    
	    try {
		Varbind[] response = conn.getRequest(traps);
		if(response == null)
			return "Error: No response";
		boolean showDelimiter = false;
		String status = "";

		for (int i = 0; i < response.length; i++) {
			// The colon goes before every value except the first, so n values give n-1 delimiters
			// and an empty response gives an empty string.
			if (showDelimiter) status += ":";

			// valueToString wraps string content in quotes; the next step drops the first and last
			// character only when the value starts with a quote.
			String value = valueToString(response[i].value);
			
			// Unpack string escaping
			if (value.indexOf('"') == 0) value = value.substring(1, value.length() - 1);
			// kill extra spaces
			value = value.trim();
			status += value;
			showDelimiter = true;
		    }

		return status;
	    } catch (SnmpException e) {
		return "Error: SNMP error";
	    } catch (IOException e) {
		return "Error: Communication error";
	    } finally {
		// The connection is closed on every path once it was opened, including the early
		// no-response return.
		conn.close();
	    }
	}

	public void publish(String message) {
                messages.addElement(message);
		setChanged();
		notifyObservers(message);
	}

	/**
	 * Walks forward from oid by feeding each returned name back in as the next start. An
	 * SnmpException ends the walk quietly with a break, while a null response, an I/O error or an
	 * IllegalArgumentException publishes an error line and returns.
	 */
	public void walkOids(String hostAddress, String deviceAddress, String community, String oid) {
		// Clearing first means messages afterwards reflects only this walk.
		messages.removeAllElements();
                SnmpPeer peer = null;
                try {
                        peer = new SnmpPeer(hostAddress, InetAddress.getByName(deviceAddress), community);
                } catch (UnknownHostException e) {
                        publish("Error: Unknown device");
                        return;
                }

                SnmpConnection conn = null;
                try {
                        conn = new SnmpConnection(peer);
                } catch (SocketException e) {
                        publish("Error: Cannot connect to device");
                        return;
                }
		String startOid = oid;
		Varbind[] response = null;
		Vector traps = new Vector();

		while(true) {
			traps.removeAllElements();
			traps.addElement(new OID(startOid));
			try {
				response = conn.getNextRequest(traps);
				if(response == null) {
					publish("Error: No response");
					return;
				}
				String out = valueToString(response[0].name) + "=";
				out += valueToString(response[0].value);
				publish(out);
				// Taking the returned name as the next start is what advances the walk; without it
				// every request would ask for the same successor.
				startOid = ((OID)response[0].name.content).toString();
			} catch (SnmpException e) {
				break;
			} catch (IOException e) {
				publish("Error: Communication error");
				return;
			} catch (IllegalArgumentException e) {
				publish("Error: " + e);
                                return;
			}
		}
	}

	/**
	 * Chooses the text by the Java type of the decoded content: null gives NULL, Integer and Long
	 * print in decimal, strings are quoted with characters below 0x20 replaced by dots, byte
	 * arrays become uppercase hex after an OCTET STRING: prefix, OIDs use their own toString, and
	 * anything else gives <UNKNOWN>.
	 */
	public synchronized String valueToString(Asn1Value binding) {

		Object content = binding.content;
		if (content == null)
			return "NULL";

		if (content instanceof Integer)
			return ((Integer)content).toString();
			
		if (content instanceof Long)
			return ((Long)content).toString();
			
		if (content instanceof String) {
			String temp = "\"" + (String)content + "\"";
			String temp1 = "";
			for (int i=0; i < temp.length(); i++) {
				char c = temp.charAt(i);
				if (c < 0x20)
					temp1 += ".";
				else
					temp1 += c;
			}
			return temp1;
		}
			
		if (content instanceof byte[]) {
			String temp = "OCTET STRING:";
			for (int i=0; i < ((byte[])content).length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) keeps the last two with
				// any leading zero, so byte 0x0A becomes 10a, then 0A after uppercasing.
				temp += Integer.toHexString((int) 0x100 + (((byte[])content)[i] & 0xFF)). 
					substring(1).
					toUpperCase();
			}
			return temp;
		}

		if (content instanceof OID) // object identifier
			return ((OID)content).toString();

		return "<UNKNOWN>";
	}
}
