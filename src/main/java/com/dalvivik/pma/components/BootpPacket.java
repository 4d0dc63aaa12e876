/*
 * Builds, sends and receives BOOTP/DHCP-style packets held in one byte array, the public buffer
 * field, which every accessor reads or writes at fixed BOOTP offsets. A caller first fills buffer
 * with initTemplate or receiveUntilMac, then sets addresses and options, then calls sendTo; the
 * setters assume buffer already exists. receiveUntilMac listens on the server port and replaces
 * buffer with each datagram until its hardware address equals the given MAC. The MAC helpers
 * convert between colon-separated hex text and bytes, using a local split that keeps empty pieces.
 */
package com.dalvivik.pma.components;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

// DHCP packet for static ip , dhcp over bootp
//*****************************************************************************************
//* CBootpPacket class Member Functions *
//*****************************************************************************************

class BootpPacket {
   /**
    * Standard BOOTP ports: 67 is bound when receiving, and 68 is the destination port of sendTo.
    */
   static final int SERVER_PORT = 67;
   static final int CLIENT_PORT = 68;  
   /**
    * Raw packet bytes, null until initTemplate or receiveUntilMac assigns them; every getter and
    * setter indexes this array directly.
    */
   public byte[] buffer=null;


   public BootpPacket() {}

   public void initTemplate() {
      // 350 bytes holds the 236-byte fixed BOOTP header, the 4-byte magic cookie and room for the
      // options written from offset 240.
      buffer = new byte[350];
      buffer[0] = (byte) 0;
      // Copying the array onto itself shifted by one keeps every byte at zero, as a new Java array
      // already is.
      System.arraycopy(buffer, 0, buffer, 1, buffer.length-1);
      // Offset 0 is the BOOTP op field, and 2 is the reply code.
      buffer[0] = (byte) 2;     //            -->Client Boot
      buffer[1] = (byte) 1;     //HTYPE        -->IEEE 802 (ETHERNET)
      buffer[2] = (byte) 6;     //HLEN         -->6
      // Bytes 4 to 7 are the transaction id, and this template always uses the same fixed value.
      buffer[4] = (byte) 65;    //ID
      buffer[5] = (byte) 198;
      buffer[6] = (byte) 126;
      buffer[7] = (byte) 166;
      /*DHCP stuff */
      buffer[236] = (byte) 99; //   << Magic Cookie
      buffer[237] = (byte) 130; //  <<
      buffer[238] = (byte) 83; //  <<
      buffer[239] = (byte) 99; //  <<
      // A lone end option right after the cookie means no options until setSubnetAndRouter
      // overwrites this byte.
      buffer[240] = (byte) 255; //DHCP_OP_CODE   -->END

   }

   /**
    * wtime is the socket timeout in milliseconds for each receive; an expired wait raises
    * SocketTimeoutException, an IOException, which closes the socket and propagates, so the loop
    * ends either on a match or on an exception.
    */
   public void receiveUntilMac(String macAdd, int wtime) throws IOException {
      byte[] receivedData = new byte[1024];
      DatagramSocket s = new DatagramSocket(SERVER_PORT);
      DatagramPacket p = new DatagramPacket(receivedData, receivedData.length);
      s.setSoTimeout(wtime);
      try {
         // The MAC is reparsed on each pass and compared with the hardware address at offset 28,
         // whose length comes from byte 2 of the received packet.
         do {
            s.receive(p);
            // buffer is trimmed to the datagram's real length, so after a match it holds exactly
            // that packet; earlier non-matching packets are overwritten.
            buffer = new byte[p.getLength()];
            System.arraycopy(receivedData, 0, buffer, 0, buffer.length);
         } while (!matchesHardwareAddress(parseMac(macAdd)));
      } catch (IOException e) {
         s.close();
         p = null;
         s = null;
         throw e;
      }
      s.close();
      s=null;
      p=null;
      receivedData=null;
      }

   /**
    * Sends the whole buffer, trailing zero bytes included, from an ephemeral local port;
    * InetAddress.getByName accepts a host name as well as a dotted address.
    */
   public void sendTo(String ipAddress) throws IOException {
      DatagramSocket s = new DatagramSocket();
      DatagramPacket p = new DatagramPacket(buffer,
                                            buffer.length,
                                            InetAddress.getByName(ipAddress),
                                            CLIENT_PORT);
      try {
         s.send(p);
      } catch (IOException e) {
         s.close();
         p = null;
         s = null;
         throw e;
      }
      s.close();
      p=null;
      s=null;
   }

   /**
    * Offsets 12, 16 and 20 are the BOOTP ciaddr, yiaddr and siaddr fields; each setter copies the
    * resolved address bytes there, four for an IPv4 address.
    */
   public void setClientAddress(String ipAddress) throws UnknownHostException {
      byte[] bytes = InetAddress.getByName(ipAddress).getAddress();
      System.arraycopy(bytes, 0, buffer, 12, bytes.length);
   }

   //Get Client IP
   public String getClientAddress(){
     byte[] ip = new byte [4];
     System.arraycopy(buffer, 12, ip,0, ip.length);
     return formatIp(ip);
  }

   /**
    * Masking with 0xFF turns signed bytes into 0..255, so byte -64 prints as 192; only the first
    * four bytes are read.
    */
   public String formatIp(byte[] ip) {
      return new String((ip[0] & 0xFF) + "." +
                        (ip[1] & 0xFF) + "." +
                        (ip[2] & 0xFF) + "." +
                        (ip[3] & 0xFF));
   }

   public void setYourAddress(String ipAddress) throws UnknownHostException {
      byte[] bytes = InetAddress.getByName(ipAddress).getAddress();
      System.arraycopy(bytes, 0, buffer, 16, bytes.length);
   }

   public void setNextServerAddress(String ipAddress) throws UnknownHostException {
      byte[] bytes = InetAddress.getByName(ipAddress).getAddress();
      System.arraycopy(bytes, 0, buffer, 20, bytes.length);
   }

   //Same as setNextServerAddress.
   public void setNextServerAddressCopy(String ipAddress) throws UnknownHostException {
   byte[] bytes = InetAddress.getByName(ipAddress).getAddress();
   System.arraycopy(bytes, 0, buffer, 20, bytes.length);
   }

   /**
    * Options start at offset 240, just after the cookie, and always end with the 255 end code,
    * replacing the one from initTemplate. With both values the layout is 1, 4, mask at 240..245,
    * then 3, 4, gateway at 246..251, and 255 at 252; a null argument skips its option, and with
    * both null only 255 is written at 240.
    */
   public void setSubnetAndRouter(String subnetMask, String gatewayAddress) throws UnknownHostException {
      int i = 240;
      byte[] b;
      if (subnetMask != null) {
         b = InetAddress.getByName(subnetMask).getAddress();
         buffer[i++] = (byte) 1;
         buffer[i++] = (byte) b.length;
         System.arraycopy(b, 0, buffer, i, b.length);
         i += (byte) b.length;
      }
      if (gatewayAddress != null) {
         b = InetAddress.getByName(gatewayAddress).getAddress();
         buffer[i++] = (byte) 3;
         buffer[i++] = (byte) b.length;
         System.arraycopy(b, 0, buffer, i, b.length);
         i += (byte) b.length;
      }
      buffer[i] = (byte) 255;
   }

   /**
    * Byte 2, the hardware address length, is set to the parsed byte count, which
    * getHardwareAddress later uses to know how many bytes to read from offset 28.
    */
   public void setHardwareAddress(String macAdd) {
      byte[] b = parseMac(macAdd);
      buffer[2] = (byte) b.length;
      System.arraycopy(b, 0, buffer, 28, b.length);
   }

   public void setHardwareAddressBytes(byte[] b) {
      buffer[2] = (byte) b.length;
      System.arraycopy(b, 0, buffer, 28, b.length);
   }

   public String getHardwareAddress() {
      byte[] mac = new byte[buffer[2]];
      System.arraycopy(buffer, 28, mac, 0, mac.length);
      return formatMac(mac);
   }

   public String formatMac(byte[] mac) {
      String res = "";
      for (int i = 0; i < mac.length; i++) {
         // Adding 256 forces three hex digits so that substring(1) keeps a zero-padded pair: 0x0A
         // gives 266, then "10a", then "0a"; the trailing colon is cut after the loop and the
         // result is uppercased.
         res += Integer.toHexString(256 + (mac[i] & 0xFF)).substring(1) + ":";
      }
      return res.substring(0, res.length() - 1).toUpperCase();
   }

   //convert mac address into bytes
   public byte[] parseMac(String s) {
      // Each piece is parsed as hex with a leading "0", so an empty piece becomes 0 and
      // "00:1a::ff" gives 00, 1A, 00, FF; only the low byte is kept, so "1ff" yields FF. On the
      // first unparsable piece, byte 0 is set to 0 and the partly filled array is returned with
      // its later bytes still zero.
      String[] sa = split(s, ":");
      byte[] b = new byte[sa.length];
      for (int i = 0; i < sa.length; i++) {
         try {
            b[i] = (byte) (Integer.parseInt("0" + sa[i], 16) & 0xFF);
         } catch (NumberFormatException e) {
            b[0] = 0;
            return b;
         }
      }
      return b;
   }

  //Checks mac address by correct byte order
   public String normalizeMac(String macAdd) {
      // Round-trips through parseMac and formatMac, so "a:b:c" becomes "0A:0B:0C".
      return formatMac(parseMac(macAdd));
   }

   //Compare the given bytes with the packet's hardware address
   public boolean matchesHardwareAddress(byte[] b) {
      // The packet's address is formatted and reparsed so both sides go through the same parsing;
      // a length mismatch fails before any byte is compared.
      byte[] macCheck = parseMac(getHardwareAddress());
      if (b.length != macCheck.length) return false;
      for (int i = 0; i < b.length; i++) {
         if (b[i] != macCheck[i]) return false;
      }
      return true;
   }

  //Split a string by the given delimiter
   public String[] split(String s, String delimStr) {
      // Unlike String.split, empty pieces are kept, including a trailing one: "a::b" gives a,
      // empty, b; "a:" gives a and empty; and "" gives one empty piece.
      Vector pieces = new Vector();
      int start = 0;
      int len = 0;
      do {
         // When start sits exactly at the end, after a trailing delimiter, an empty last piece is
         // added; start then moves past the length and the loop stops.
         if (start == s.length()) {
            pieces.addElement("");
         } else {
            len = s.substring(start).indexOf(delimStr);
            if (len == -1) {
               len = s.substring(start).length();
            }
            pieces.addElement(s.substring(start,
                                          start + len));
         }
         start += len + delimStr.length();
      } while (start <= s.length());
      String[] output = new String[pieces.size()];
      for (int i = 0; i < pieces.size(); i++) {
         output[i] = (String) pieces.elementAt(i);
      }
      pieces = null;
      return output;
   }
}
