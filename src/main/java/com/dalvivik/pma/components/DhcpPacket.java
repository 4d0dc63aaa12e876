package com.dalvivik.pma.components;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * A DHCP packet held as a raw byte array.
 * Only a few fields and options can be changed through this class;
 * the caller edits the <code>packet</code> byte array for anything else.
 * <p>
 *
 * <code>initPacket</code> fills <code>packet</code> with a default
 * DHCP reply.  It is up to you to make any modifications.
**/
class DhcpPacket {
    
    static final int DHCP_SERVER_PORT = 67;
    static final int DHCP_CLIENT_PORT = 68;
    
    // raw packet bytes
    public byte[] packet = null;
    
    //////////////////////////////////////////////////////////////////////
    // Constructor
    //////////////////////////////////////////////////////////////////////
    public DhcpPacket() { }
    
    //////////////////////////////////////////////////////////////////////
    // Initialize the byte array
    //////////////////////////////////////////////////////////////////////
    public void initPacket() {
        // allocate packet
        packet = new byte[350];
        
        // clear packet
        packet[0] = (byte)0x00;
        // A new array is already zero-filled, and this overlapping copy of zeros leaves it
        // unchanged.
        System.arraycopy(packet, 0, packet, 1, packet.length-1);
        
        // op code (reply)
        packet[0] = (byte)0x02;
        
        // hardware address type
        packet[1] = (byte)0x01;
        
        // link layer address length
        packet[2] = (byte)0x06;
        
        // Transaction ID
        packet[4] = (byte)0x41;
        packet[5] = (byte)0xc6;
        packet[6] = (byte)0x7e;
        packet[7] = (byte)0xa6;
        
        // Magic Cookie
        packet[236] = (byte)0x63;
        packet[237] = (byte)0x82;
        packet[238] = (byte)0x53;
        packet[239] = (byte)0x63;
        
        // end of options
        packet[240] = (byte)-1;
    }
    
    //////////////////////////////////////////////////////////////////////
    // Read and initialize the frame with received data
    //////////////////////////////////////////////////////////////////////
    public void receiveResponse(String macAddress, int msTimeout)
    throws java.io.IOException {
        byte[] data = new byte[1024];
        // Binding port 67 listens as a server; it fails if the port is taken or privileged.
        DatagramSocket sock = new DatagramSocket(DHCP_SERVER_PORT);
        DatagramPacket pack = new DatagramPacket(data, data.length);
        
        // The timeout applies to each receive, so matching replies can keep the wait going and the
        // total time is not bounded by it.
        sock.setSoTimeout(msTimeout);
        // loop until we receive a DHCP response from the requested MAC Address
        do {
            try {
                sock.receive(pack);
            }
            catch (IOException e) {
                // The socket is closed before the timeout or error is rethrown so the port is
                // freed.
                sock.close();
                sock = null;
                pack = null;
                throw e;
            }
            
            // allocate packet
            packet = new byte[pack.getLength()];
            System.arraycopy(data, 0, packet, 0, packet.length);
            
        } while(!hasMacAddress() || !matchesMac(parseMac(macAddress)));
        sock.close();
        sock = null;
        pack = null;
        data = null;
    }
    
    //////////////////////////////////////////////////////////////////////
    // Check that the hardware address length fits inside the packet
    //////////////////////////////////////////////////////////////////////
    private boolean hasMacAddress() {
        if (packet == null || packet.length <= 2) {
            return false;
        }
        // The length byte is checked against the bytes after offset 28 so getMacAddress cannot
        // copy past the end of a short packet.
        int len = packet[2];
        return len > 0 && len <= packet.length - 28;
    }
    
    //////////////////////////////////////////////////////////////////////
    // Send the raw datagram to the requested client
    //////////////////////////////////////////////////////////////////////
    public void sendPacket(String ip) throws java.io.IOException {
        DatagramSocket sock = new DatagramSocket();
        DatagramPacket pack = new DatagramPacket(packet, packet.length,
        InetAddress.getByName(ip), DHCP_CLIENT_PORT);
        try {
            sock.send(pack);
        }
        catch (IOException e) {
            sock.close();
            sock = null;
            pack = null;
            throw e;
        }
        sock.close();
        sock = null;
        pack = null;
    }
    
    //////////////////////////////////////////////////////////////////////
    // Set the new client IP Address
    //////////////////////////////////////////////////////////////////////
    public void setClientIp(String clientIp) throws UnknownHostException {
        // An IPv6 result is 16 bytes and would overwrite the fields following at offset 16 and
        // beyond.
        byte[] ipBytes = InetAddress.getByName(clientIp).getAddress();
        System.arraycopy(ipBytes, 0, packet, 12, ipBytes.length);
    }
    
    //////////////////////////////////////////////////////////////////////
    // Return the new client IP Address
    //////////////////////////////////////////////////////////////////////
    public String getClientIp() {
        byte[] ipBytes = new byte[4];
        System.arraycopy(packet, 12, ipBytes, 0, ipBytes.length);
        return(formatIp(ipBytes));
    }
    
    //////////////////////////////////////////////////////////////////////
    // Change raw bytes to an IP address
    //////////////////////////////////////////////////////////////////////
    public String formatIp(byte[] bytes) {
        // The mask with 0xFF prints bytes as 0 to 255 instead of negative values; only the first
        // four bytes are used.
        return(new String(new StringBuffer().append(bytes[0]&0xFF).append(".").
        append(bytes[1]&0xFF).append(".").
        append(bytes[2]&0xFF).append(".").
        append(bytes[3]&0xFF)));
    }
    
    //////////////////////////////////////////////////////////////////////
    // Set the new your IP Address
    //////////////////////////////////////////////////////////////////////
    public void setYourIp(String yourIp) throws UnknownHostException {
        byte[] ipBytes = InetAddress.getByName(yourIp).getAddress();
        System.arraycopy(ipBytes, 0, packet, 16, ipBytes.length);
    }
    
    //////////////////////////////////////////////////////////////////////
    // Set the new server IP Address
    //////////////////////////////////////////////////////////////////////
    public void setServerIp(String serverIp) throws UnknownHostException {
        byte[] ipBytes = InetAddress.getByName(serverIp).getAddress();
        System.arraycopy(ipBytes, 0, packet, 20, ipBytes.length);
    }
    
    //////////////////////////////////////////////////////////////////////
    // Set the new relay IP Address
    //////////////////////////////////////////////////////////////////////
    public void setRelayIp(String relayIp) throws UnknownHostException {
        byte[] ipBytes = InetAddress.getByName(relayIp).getAddress();
        // This writes offset 20, the same field as setServerIp.
        System.arraycopy(ipBytes, 0, packet, 20, ipBytes.length);
    }
    
    //////////////////////////////////////////////////////////////////////
    // Write the subnet mask and router options
    //////////////////////////////////////////////////////////////////////
    public void setOptions(String subnetMask, String gateway)
    throws UnknownHostException {
        // Options start right after the cookie, so this overwrites the end marker placed by
        // initPacket and writes a new one after the last option.
        int idx = 240; // skip Magic Cookie
        
        // set new subnet mask
        if (subnetMask != null) {
            byte[] netmask = InetAddress.getByName(subnetMask).getAddress();
            // Option 1 is the subnet mask and option 3 the router, each written as code, length,
            // then the address bytes.
            packet[idx++] = (byte)0x01;
            packet[idx++] = (byte)netmask.length;
            System.arraycopy(netmask, 0, packet, idx, netmask.length);
            idx += (byte)netmask.length;
        }
        
        // set new router/gateway
        if (gateway != null) {
            byte[] router = InetAddress.getByName(gateway).getAddress();
            packet[idx++] = (byte)0x03;
            packet[idx++] = (byte)router.length;
            System.arraycopy(router, 0, packet, idx, router.length);
            idx += (byte)router.length;
        }
        
        // end of options
        packet[idx] = (byte)-1;
    }
    
    //////////////////////////////////////////////////////////////////////
    // Set hardware address and its length
    //////////////////////////////////////////////////////////////////////
    public void setMacAddress(String macAddress) {
        // A MAC with an invalid octet parses to all zeros of the same length and is written as
        // such.
        byte[] macAddr = parseMac(macAddress);
        packet[2] = (byte)macAddr.length;
        
        System.arraycopy(macAddr, 0, packet, 28, macAddr.length);
    }
    
    //////////////////////////////////////////////////////////////////////
    // Set mac address using pre-parsed byte array
    //////////////////////////////////////////////////////////////////////
    public void setMacAddressBytes(byte[] mac) {
        packet[2] = (byte)mac.length;
        
        System.arraycopy(mac, 0, packet, 28, mac.length);
    }
    
    //////////////////////////////////////////////////////////////////////
    // Get the current MAC Address
    //////////////////////////////////////////////////////////////////////
    public String getMacAddress() {
        // A negative length byte, e.g. 0x80 read as -128, makes this array allocation throw.
        byte[] macAddr = new byte[packet[2]];
        
        System.arraycopy(packet, 28, macAddr, 0, macAddr.length);
        
        return(formatMac(macAddr));
    }
    
    //////////////////////////////////////////////////////////////////////
    // Change raw bytes to xx:xx:xx:xx:xx:xx string
    //////////////////////////////////////////////////////////////////////
    public String formatMac(byte[] bytes) {
        String tmpStr = "", retStr = "";
        int i, octet;
        // parse MAC address
        for (i=0; i < bytes.length;i++) {
            octet = bytes[i]&0xFF;
            // Adding 0x100 forces three hex digits, so dropping the first keeps a leading zero,
            // e.g. 0x0A gives 10a and then 0a.
            tmpStr = Integer.toHexString(0x100+octet).substring(1);
            retStr = new StringBuffer().append(retStr).append(tmpStr).
            append(":").toString();
        }
        
        // Drops the trailing colon; an empty array makes the substring end at -1 and throws.
        return(retStr.substring(0,retStr.length()-1).toUpperCase());
    }
    
    //////////////////////////////////////////////////////////////////////
    // Parse string in format xx:xx:xx:xx:xx:xx into byte[]
    //////////////////////////////////////////////////////////////////////
    public byte[] parseMac(String macAddress) {
        int result;
        
        // split the given MAC address string at each ":"
        String[] octets = splitString(macAddress, ":");
        
        // one byte per octet
        byte[] macAddr = new byte[octets.length];
        
        // Loop through the array of strings and convert them to bytes
        try {
            for (int i = 0; i < octets.length; i++) {
                // Parse each octet as hex
                macAddr[i] = (byte) (Integer.parseInt("0" + octets[i],16) & 0xff);
            }
        } catch(NumberFormatException e) {
            // An invalid octet clears the whole address
            for (int i = 0; i < octets.length; i++) {
                macAddr[i] = 0;
            }
        }
        
        return macAddr;
    }
    
    //////////////////////////////////////////////////////////////////////
    // Return a normalized MAC address
    //////////////////////////////////////////////////////////////////////
    public String normalizeMac(String macAddress) {
        return(formatMac(parseMac(macAddress)));
    }
    
    //////////////////////////////////////////////////////////////////////
    // Check the current MAC Address
    //////////////////////////////////////////////////////////////////////
    public boolean matchesMac(byte[] macBytes) {
        boolean rtnVal = false;
        byte[] myMac = parseMac(getMacAddress());
        // Addresses of different lengths never match, even when the shared bytes agree.
        if (macBytes.length == myMac.length) {
            rtnVal = true;
            for (int i=0; i < macBytes.length; i++) {
                if (macBytes[i] != myMac[i]) {
                    rtnVal = false;
                    break;
                }
            }
        }
        
        return(rtnVal);
    }
    
    //////////////////////////////////////////////////////////////////////
    // Parse aMac string into tokens around splitString
    //////////////////////////////////////////////////////////////////////
    public String[] splitString(String aMac, String splitStr) {
        String[] tokenArray;
        String tmpOctet;
        int idx = 0, length = 0;
        Vector tokenVector = new Vector();
        
        do {
            // test for no string between splitStr chars
            if (idx == aMac.length()) {
                tokenVector.addElement("");
            } else {
                length = aMac.substring(idx).indexOf(splitStr);
                if (length == -1) {
                    length = aMac.substring(idx).length();
                }
                tmpOctet = aMac.substring(idx, idx + length);
                tokenVector.addElement(tmpOctet);
            }
            
            // Skips past the token and its separator; the loop ends once the index passes the end
            // of the string.
            idx = idx + length + splitStr.length();
        } while (idx <= aMac.length());
        
        tokenArray = new String[tokenVector.size()];
        for (idx=0; idx < tokenVector.size(); idx++) {
            tokenArray[idx] = (String) tokenVector.elementAt(idx);
        }
        
        tokenVector = null;
        
        return(tokenArray);
    }
    
} // END DhcpPacket

// END class com.dalvivik.pma.components.DhcpPacket
