/*
 * Builds, edits, sends and receives a DHCP-style packet held in the public packet array.
 * buildTemplate has to run before any setter, because the setters write into fixed offsets of that
 * array: client address at 12, your address at 16, server address at 20, hardware address at 28
 * with its length in byte 2, and options from 240. send transmits the current array to UDP port 68
 * at the given address. receiveUntil listens on port 67 and overwrites packet with each datagram
 * until one carries the given MAC. The MAC helpers convert between colon-separated hex text and
 * bytes using the local split.
 */
package com.dalvivik.pma.components;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Builds a DHCP reply packet, fills in its address fields and sends or
 * receives it over UDP.
 */
class DhcpMessage {
    final static int SERVER_PORT = 67;
    final static int CLIENT_PORT = 68;
    public byte[] packet = null;

    public DhcpMessage() {
    }

    /**
     * Allocates 350 zero bytes, then sets the fixed header bytes, the four magic bytes at 236 and
     * an end tag at 240, so the option area stays empty until setOptionAddresses rewrites it.
     */
    public void buildTemplate() {
	// allocate the packet
	packet = new byte[350];

	// fill each byte with 0x00
	packet[0] = (byte) 0x00;

	System.arraycopy(packet, 0, packet, 1, packet.length - 1);

	packet[0] = (byte) 0x02;     // 0 - 1: dhcp message type
	packet[1] = (byte) 0x01;     // 1 - 2: hardware type
	packet[2] = (byte) 0x06;     // 2 - 3: hardware address length
	packet[4] = (byte) 0x41;     // 4 - 5: transaction id
	packet[5] = (byte) 0xc6;
	packet[6] = (byte) 0x7e;
	packet[7] = (byte) 0xa6;
	packet[236] = (byte) 99;    // 236 - 237: MAGIC VALUES
	packet[237] = (byte) 130;
	packet[238] = (byte) 83;
	packet[239] = (byte) 99;
	packet[240] = (byte) 255;   // 240 - 241: END TAG
    }

    /**
     * Blocks on port 67 and returns once a datagram's hardware address equals macAddress. The
     * timeout applies to each receive separately, so a stream of non-matching datagrams can keep
     * it waiting longer than timeout. A timeout or other I/O error closes the socket and is
     * rethrown.
     */
    public void receiveUntil(String macAddress, int timeout) throws IOException {
	byte[] bufferOfBytes = new byte[1024];
	DatagramSocket mySocket = null;
	DatagramPacket receivePacket = null;

	// allocate the socket
	mySocket = new DatagramSocket(SERVER_PORT);

	// create the packet
	receivePacket = new DatagramPacket(bufferOfBytes,
					   bufferOfBytes.length);

	// set socket timeout
	mySocket.setSoTimeout(timeout);

	while (true) {
	    try {
		// wait until UDP packet is received on the socket
		mySocket.receive(receivePacket);
	    } catch (IOException e) {
		mySocket.close();
		bufferOfBytes = null;
		receivePacket = null;
		throw e;
	    }

	    // Copying only getLength bytes sizes packet to the datagram, so the following MAC check
	    // reads the received length byte and address.
	    packet = new byte[receivePacket.getLength()];
	    System.arraycopy(bufferOfBytes, 0, packet, 0, packet.length);
	    
	    if (matchesMac(parseMac(macAddress)))
		break;
	}

	mySocket.close();
	bufferOfBytes = null;
	mySocket = null;
	receivePacket = null;
    } // end receiveUntil

    /**
     * Sends the whole packet array from a socket on a system-chosen port; the socket is closed in
     * finally whether or not the send fails.
     */
    public void send(String broadcastAddress) throws IOException {
	DatagramSocket mySocket = null;
	DatagramPacket sendPacket = null;

	// allocate the socket
	mySocket = new DatagramSocket();
        
	// set broadcast address
	InetAddress address = InetAddress.getByName(broadcastAddress);

	// create the packet 
	sendPacket = new DatagramPacket(packet, packet.length, 
					address, CLIENT_PORT);

	try {
	    // send UDP packet
	    mySocket.send(sendPacket);
	} catch (IOException e) {
	    throw e;
	} finally {
	    sendPacket = null;
	    mySocket.close();
	    mySocket = null;
	}
    } // end send
    
    /**
     * Copies as many bytes as the resolved address has, four for IPv4, starting at offset 12.
     */
    public void setClientAddress(String ipaddr) throws UnknownHostException {
	byte[] addr = InetAddress.getByName(ipaddr).getAddress();
	System.arraycopy(addr, 0, packet, 12, addr.length);
    } // end setClientAddress
    
    /**
     * Always reads four bytes from offset 12, so bytes 0A 00 00 05 there format as 10.0.0.5.
     */
    public String getClientAddress() {
	byte[] value = new byte[4];
	System.arraycopy(packet, 12, value, 0, value.length);

	return formatIp(value);
    } // end getClientAddress
                
    /**
     * Masking with 0xFF prints each byte as 0 to 255 instead of a signed value, so byte -64 prints
     * as 192.
     */
    public String formatIp(byte[] value) {
	return (new StringBuffer().append(value[0] & 0xFF).append(".")
		.append(value[1] & 0xFF).append(".")
		.append(value[2] & 0xFF).append(".")
		.append(value[3] & 0xFF)).toString();
    } //end formatIp

    public void setYourAddress(String ipaddr) throws UnknownHostException {
	byte[] addr = InetAddress.getByName(ipaddr).getAddress();
	System.arraycopy(addr, 0, packet, 16, addr.length);
    } // end setYourAddress

    public void setServerAddress(String ipaddr) throws UnknownHostException {
	byte[] addr = InetAddress.getByName(ipaddr).getAddress();
	System.arraycopy(addr, 0, packet, 20, addr.length);
    } // end setServerAddress

    public void setNextServerAddress(String ipaddr) throws UnknownHostException {
	byte[] addr = InetAddress.getByName(ipaddr).getAddress();
	System.arraycopy(addr, 0, packet, 20, addr.length);
    } // end setNextServerAddress
    
    /**
     * Writes options from offset 240, over the template's end tag. With both addresses given,
     * option 1 fills 240 to 245, option 3 fills 246 to 251 and the end tag lands at 252; with
     * neither, only the end tag is rewritten at 240.
     */
    public void setOptionAddresses(String serverIp, String gatewayIp) throws UnknownHostException {
        int offset = 240;
	if(serverIp != null) {
            byte[] addr = InetAddress.getByName(serverIp).getAddress();
	    packet[offset++] = 1;
            packet[offset++] = (byte) addr.length;
            System.arraycopy(addr, 0, packet, offset, addr.length);
	    offset += (byte) addr.length;
	}
	if(gatewayIp != null) {
            byte[] addr = InetAddress.getByName(gatewayIp).getAddress();
	    packet[offset++] = 3;
            packet[offset++] = (byte) addr.length;
            System.arraycopy(addr, 0, packet, offset, addr.length);
	    offset += (byte) addr.length;
	}
	packet[offset] = (byte) 255;
    } // end setOptionAddresses

    /**
     * Replaces the length in byte 2 with the parsed byte count so that getMacAddress reads back
     * the same number of bytes from offset 28.
     */
    public void setMacAddress(String macAddress) {
	byte[] mac = parseMac(macAddress);
	packet[2] = (byte) mac.length;
	System.arraycopy(mac, 0, packet, 28, mac.length);
    } // end setMacAddress

    public void setMacAddressBytes(byte[] macAddress) {
	packet[2] = (byte) macAddress.length;
	System.arraycopy(macAddress, 0, packet, 28, macAddress.length);
    } // end setMacAddressBytes

    public String getMacAddress() {
	// Byte 2 decides how many bytes are read from offset 28.
	byte[] value = new byte[packet[2]];
	System.arraycopy(packet, 28, value, 0, value.length);

	return formatMac(value);
    } // end getMacAddress

    public String formatMac(byte[] mac) {
	String ret = "";
	for (int i=0; i<mac.length; i++) { // Code assumes simple byte separator ":"
	    // 256 plus the byte gives three hex digits and substring(1) keeps two with any leading
	    // zero; bytes 0, 26 and 255 become 00:1A:FF once the trailing colon is cut and the text
	    // uppercased.
	    ret += Integer.toHexString(256 + (mac[i] & 0xFF)).substring(1) + ":";
	}
	return ret.substring(0, ret.length() - 1).toUpperCase();
    } // end formatMac

    /**
     * Splits on colons and parses each part as hex. The leading 0 lets an empty part parse as
     * zero, and any part that is not hex turns the whole result into zeros of the same length, so
     * 00:1a:zz gives three zero bytes.
     */
    public byte[] parseMac(String macAddress) {
		String[] vals = split(macAddress, ":");
		byte[] ret = new byte[vals.length];
		for (int i=0; i<vals.length; i++)
			try {
				ret[i] = (byte) (Integer.parseInt("0" + vals[i], 16) & 0xFF);
			} catch (NumberFormatException e) {
				for (i=0; i<vals.length; i++)
					ret[i] = (byte) 0;
				break;
			}
		return ret;
    } // end parseMac

    public String normalizeMac(String macAddress)
    {
	return formatMac(parseMac(macAddress));
    } // end normalizeMac

    /**
     * Compares mac byte by byte with the packet's own address, obtained by formatting and
     * reparsing it; arrays of different lengths never match.
     */
    public boolean matchesMac(byte[] mac)
    {
	byte[] trueMac = parseMac(getMacAddress());

	if (mac.length != trueMac.length)
	    return false;
	
	for(int i = 0; i < mac.length; i++)
	    if (mac[i] != trueMac[i])
		return false;
	
	return true;
    } // end matchesMac
	
    /**
     * Splits on the literal delimiter and keeps empty fields, including a trailing one: a:b gives
     * a and b, a:b: gives a, b and an empty string, and an empty input gives one empty string.
     */
    public String[] split(String theStr, String delimiter) {
	Vector words = new Vector();
	int lastPos = 0;
	int foundPos = 0;

	while(lastPos <= theStr.length()) {
	    String temp = "";
			
	    if (lastPos == theStr.length()) {			
		words.addElement(temp);
	    } else {
		// foundPos is relative to lastPos, which is why both are added when lastPos advances
		// below.
		foundPos = theStr.substring(lastPos).indexOf(delimiter);
		
		if (foundPos == -1) {
			foundPos = theStr.substring(lastPos).length();
		}
		temp = theStr.substring(lastPos, lastPos + foundPos);
		
		words.addElement(temp);
	    }
	    lastPos = lastPos + foundPos + delimiter.length();
	} // while

	String[] stringList = new String[words.size()];

	for (int i = 0; i < words.size(); i++) {
	    stringList[i] = (String)words.elementAt(i);
	}

	words = null;
	return stringList;
    }
} // end class
