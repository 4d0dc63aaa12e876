package com.dalvivik.pma.components;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Builds, sends and receives BOOTP/DHCP packets in the field layout described below.
 */
class Bootp {

  // Bootp data fields.

	//Packet data description.
    //OFFSET    LEN in Byte
      //  o0      1       Opcode Type
      //  o1      1       Hardware Address type (1 = ethernet)
      //  o2      1       Hardware address length (length = 6)
      //  o3      1       Hops
      //  o4      4       Transaction ID.
      //  o8      2       number of seconds
      //  o10     2       Bootstrap flags
      //  o12     4       Client IP
      //  o16     4       Your IP
      //  o20     4       Next Server IP
      //  o24     4       Relay Agent IP
      //  o28     6       Client MAC
      //  o34     10      Client hardware address padding.
      //  o44     64      Server host name.
      //  o108    128     Boot File name.
      //  o236    4       Cookie
      //  o240    variable Options, terminated by end option
	
  // Class static data.
  static final int serverPort = 67;
  static final int clientPort = 68;

  // Variables.
  public byte[] packet = null;

  public
  Bootp()
  {
  }

  /**
   * 350 bytes leaves room for options after offset 240, ending with the end option 0xff.
   */
  public void createDefaultReplyPacket() {
	  // Allocate datagram buffer.
	  packet = new byte [350];

	  // Initialize all data to zero.
	  packet[0] = 0x0;
	  // A new Java array is already zero; this overlapping copy repeats byte 0 across the buffer,
	  // so the result is still all zero.
	  System.arraycopy(packet, 0, packet, 1, (packet.length - 1));

	  // Set opcode to "BOOTPREPLY", ethernet, address length, transaction ID.

	  packet[0] = 0x2;
	  packet[1] = 0x1;
	  packet[2] = 0x6;
	  packet[4] = (byte)0x41;
	  packet[5] = (byte)0xc6;
	  packet[6] = (byte)0x7e;
	  packet[7] = (byte)0xa6;
	  // 0x63, 0x82, 0x53, 0x63 = Cookie for DHCP.
	  packet[236] = (byte)0x63;
	  packet[237] = (byte)0x82;
	  packet[238] = (byte)0x53;
	  packet[239] = (byte)0x63;
	  // End option written right after the cookie, so a reply with no options is well-formed.
	  packet[240] = (byte)0xff;
  }

  // Waits for a bootp request from the given mac address.
  public void
  getRequest(String macStr, int timeout)
    throws IOException
  {
    // Allocate datagram buffer.
    byte[] inBuf = new byte [1024];

	// Create socket
    DatagramSocket socket = new DatagramSocket(serverPort);
    // One receive buffer is reused; only the received length is copied into packet each time.
    DatagramPacket datagram = new DatagramPacket(inBuf, inBuf.length);
	// Each receive waits at most this many milliseconds; a timeout ends the wait with an
	// IOException after the socket is closed.
	socket.setSoTimeout(timeout);

	// Loops until a packet with the wanted client MAC arrives; other packets are dropped, and
	// packet holds the last one received.
	while (true) {
	  // Wait for datagram.
	  try {
	     socket.receive(datagram);
	  } catch (IOException ioe) {
		 socket.close();
		 socket = null;
		 datagram = null;
		 throw ioe;
	  }
	  // Copy bootp data into packet.
      packet = new byte [datagram.getLength()];
      System.arraycopy(inBuf, 0, packet, 0, packet.length);
	  if (equalsRequestingMac(getMacFromString(macStr))) {
	     break;
	  }
	}
	// Close socket.
	socket.close();
	socket = null;
	datagram = null;
	inBuf = null;
  }

  // Puts bootp packet on the wire.
  public void
  sendReply(String ipStr)
    throws IOException
  {
    // Create socket.
    DatagramSocket socket = new DatagramSocket();
    DatagramPacket datagram = null;

    // Create datagram to send.
    datagram = new DatagramPacket (packet, packet.length, InetAddress.getByName(ipStr), clientPort);
    try {
       // The socket is closed on both success and failure before returning.
       socket.send(datagram);
    } catch (IOException ioe) {
       socket.close();
       datagram = null;
       socket = null;
       throw ioe;
    }
    // Close socket.
    socket.close();
    datagram = null;
    socket = null;
  }

  public void
  setClientIpAddress(String ipStr)
    throws UnknownHostException
  {
    // Create ip address structure.
    byte[] ip = InetAddress.getByName(ipStr).getAddress();

    // Set ip address.
    System.arraycopy(ip, 0, packet, 12, ip.length);
  }

  public String
  getClientIpAddress()
  {
    // Create ip address structure.
    byte[] ip = new byte [4];

    // Set ip address.
    System.arraycopy(packet, 12, ip, 0, ip.length);

    return getStringFromIpBytes(ip);
  }

  public String
  getStringFromIpBytes(byte[] ip)
  {
    return new String((ip[0] & 0xff) + "." +
                      (ip[1] & 0xff) + "." +
                      (ip[2] & 0xff) + "." +
                      (ip[3] & 0xff));
  }

  public void
  setYourIpAddress(String ipStr)
    throws UnknownHostException
  {
    // Create ip address structure.
    byte[] ip = InetAddress.getByName(ipStr).getAddress();

    // Set ip address.
    System.arraycopy(ip, 0, packet, 16, ip.length);
  }

  public void
  setNextServerIpAddress(String ipStr)
    throws UnknownHostException
  {
    // Create ip address structure.
    byte[] ip = InetAddress.getByName(ipStr).getAddress();

    // Set ip address.
    System.arraycopy(ip, 0, packet, 20, ip.length);
  }

  public void
  setRelayAgentIpAddress(String ipStr)
    throws UnknownHostException
  {
    // Create ip address structure.
    byte[] ip = InetAddress.getByName(ipStr).getAddress();

    // Set ip address.
    System.arraycopy(ip, 0, packet, 24, ip.length);
  }

  public void
  setOptions(String maskStr, String routerStr)
    throws UnknownHostException
  {
    // Next available index.
    int index = 240;

    // Set subnet mask.
    if (maskStr != null) {
      byte[] mask = InetAddress.getByName(maskStr).getAddress();
      packet[index++] = 0x1;            // Option type 1(Subnet Mask).
      packet[index++] = (byte)mask.length;   // Mask byte length.
      System.arraycopy(mask, 0, packet, index, mask.length);
      index += mask.length;
    }
    // Set router address.
    if (routerStr != null) {
      byte[] router = InetAddress.getByName(routerStr).getAddress();
      packet[index++] = 0x3;            // Option type 3(Address of node to do IP forwarding).
      packet[index++] = (byte)router.length; // Router byte length.
      System.arraycopy(router, 0, packet, index, router.length);
      index += router.length;
    }

    // Set end option.
    packet[index] = (byte)0xff;   // End option.
  }

  // Sets boot packet mac address.
  public void
  setClientHardwareAddress(String macStr)
  {
    byte[] mac = getMacFromString(macStr);
    // Byte 2 holds the MAC length, which getClientHardwareAddress uses to size its read.
    packet[2] = (byte)mac.length;
    System.arraycopy(mac, 0, packet, 28, mac.length);
  }

  // Sets boot packet mac address.
  public void
  setClientHardwareAddress(byte[] mac)
  {
    packet[2] = (byte)mac.length;
    System.arraycopy(mac, 0, packet, 28, mac.length);
  }

  // Gets boot packet mac address.
  public String
  getClientHardwareAddress()
  {
    // Create mac address struture.
    byte[] buf = new byte [packet[2]];

    // Copy mac address into buffer.
    System.arraycopy(packet, 28, buf, 0, buf.length);

    return getStringFromMac(buf);
  }

  public String
  getStringFromMac(byte[] mac)
  {
    String str = "";
    for (int i = 0; i < mac.length; i++) {
       // Adding 0x100 gives a 3-digit hex string so substring(1) keeps a leading zero, e.g. 0x0a
       // becomes "10a" then "0a".
       str += Integer.toHexString(0x100 + (mac[i] & 0xff)).substring(1) + ":";
    }

    return  str.substring(0, str.length() - 1).toUpperCase();
  }

  public byte[]
  getMacFromString(String str)
  {
    String[] strs = splitString(str, ":");
    byte[] mac = new byte[strs.length];
    for (int i = 0; i < strs.length; i++) {
	   try {
		   // The "0" prefix makes an empty part parse as 0, so "00::11" yields three bytes.
		   mac[i] = (byte)(Integer.parseInt("0" + strs[i], 16) & 0xff);
	   } catch (NumberFormatException nfe) {
		   // Invalid hex: clear the first byte and stop parsing.
		   mac[0] = (byte)0;
		   // Bytes after the bad part stay 0 and the array keeps its full length.
		   return mac;
	   }
	}
	return mac;
  }

  public String
  cleanMacString(String str)
  {
    return getStringFromMac(getMacFromString(str));
  }

  // Check to see if source mac address is the same as target mac address.
  public boolean
  equalsRequestingMac(byte[] mac)
   {
      // Get requesting mac address.
      byte[] requestingMac = getMacFromString(getClientHardwareAddress());

      // Lengths must match, so a MAC with a different number of parts never matches.
      if (mac.length != requestingMac.length) {
          return false;
      }
      for(int i = 0; i < mac.length; i++) {
          if (mac[i] != requestingMac[i]) {
             return false;
          }
      }
      return true;
   }

   public String[]
   splitString(String original, String splitBy)
   {
     String[] newStrings;
     Vector vector = new Vector();
     String sstr;
     int pos1 = 0;
     int pos2 = 0;
     // Keeps empty parts, including a trailing one: "a:" gives {"a", ""} and "" gives {""}.
     do {
       if (pos1 == original.length()) {
          vector.addElement("");
       } else {
          pos2 = original.substring(pos1).indexOf(splitBy);
          if (pos2 == -1) {
             pos2 = original.substring(pos1).length();
          }
          sstr = original.substring(pos1, pos1 + pos2);
          vector.addElement(sstr);
       }
       // Jumps past the separator; once past the end of the string the loop stops.
       pos1 += (pos2 + splitBy.length());
     } while (pos1 <= original.length());

     newStrings = new String [vector.size()];
     for (int i = 0; i < vector.size(); i++) {
        newStrings[i] = (String)vector.elementAt(i);
     }

     vector = null;

     return newStrings;
  }
}
