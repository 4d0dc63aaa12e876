package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import belrivia.net.MCPDataInterpreter;
import belrivia.util.DataScrambler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** PrintNet (MDMP) discovery and IP assignment against a device answering on 127.0.0.1, UDP 9. */
class SnmpPrintNetTest {
    static final byte[] MAC = { 0x00, (byte) 0x80, 0x72, 0x01, 0x02, 0x03 };
    DatagramSocket device;
    BlockingQueue<byte[]> requests = new ArrayBlockingQueue<>(8);

    @BeforeEach
    void startDevice() throws Exception {
        try {
            device = new DatagramSocket(9, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            Assumptions.assumeTrue(false, "UDP port 9 on 127.0.0.1 not available: " + e);
        }
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
                    device.receive(p);
                    byte[] req = java.util.Arrays.copyOf(p.getData(), p.getLength());
                    requests.add(req);
                    if (req.length > 36) { // a discovery request carries MCP sections
                        byte[] reply = discoveryReply(req);
                        int port = ((req[16] & 0xff) << 8) | (req[17] & 0xff);
                        device.send(new DatagramPacket(reply, reply.length, p.getAddress(), port));
                    }
                }
            } catch (Exception e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @AfterEach
    void stopDevice() {
        if (device != null)
            device.close();
    }

    static void entry(ByteArrayOutputStream o, int type, byte[] value) {
        o.write(type);
        o.write(value.length >> 8);
        o.write(value.length);
        o.write(value, 0, value.length);
    }

    static byte[] discoveryReply(byte[] req) throws Exception {
        // the request's unit-info section must name what it asks for
        MCPDataInterpreter.MCPDataPacket[] asked = MCPDataInterpreter.parseDataRequest(req, 36, req.length - 36);
        assertEquals(2, asked.length);
        assertEquals(MCPDataInterpreter.OP_UNITINFO, asked[1].opType);
        assertEquals(MCPDataInterpreter.UNITINFO_VENDORNAME, asked[1].data[5]);

        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(req, 0, 4);                       // magic and version
        o.write(0); o.write(0);                   // flags
        o.write(MAC, 0, 6);
        o.write(new byte[] { 127, 0, 0, 1 }, 0, 4);
        o.write(0); o.write(0);
        o.write(req, 18, 4);                      // gateway of the asked subnet
        o.write(0x23); o.write(0x28);             // MCP port
        o.write(new byte[] { 127, 0, 0, 1 }, 0, 4);
        o.write(new byte[] { (byte) 255, 0, 0, 0 }, 0, 4);
        o.write(new byte[] { 127, 0, 0, 1 }, 0, 4);
        byte[] ping = { 3, 3, '2', '.', '1', 0 };
        o.write(MCPDataInterpreter.OP_PING); o.write(0); o.write(0); o.write(ping.length);
        o.write(ping, 0, ping.length);
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        entry(info, MCPDataInterpreter.UNITINFO_PRODUCTNAME, "T8000".getBytes());
        entry(info, MCPDataInterpreter.UNITINFO_PRODUCTTYPE, new byte[] { 1 });
        entry(info, MCPDataInterpreter.UNITINFO_VENDORNAME, "Dalvivik".getBytes());
        entry(info, MCPDataInterpreter.UNITINFO_SERVERNAME, "ptr1".getBytes());
        entry(info, MCPDataInterpreter.UNITINFO_PRODUCTLOCATION, "Lab".getBytes());
        info.write(0);
        byte[] data = info.toByteArray();
        DataScrambler.scrambleData(data, 0, data.length);
        o.write(MCPDataInterpreter.OP_UNITINFO); o.write(2 | 8); o.write(data.length >> 8); o.write(data.length);
        o.write(data, 0, data.length);
        return o.toByteArray();
    }

    @Test
    void findListsTheDeviceThatAnswers() throws Exception {
        PrintNet net = new PrintNet(new int[] { 0 });
        assertTrue(net.init());
        net.addSubnet("127.0.0.1", "255.255.255.255", "127.0.0.1");
        net.find(1);
        Vector found = net.getFoundDevices();
        assertEquals(1, found.size());
        PrintNetInfo info = (PrintNetInfo) found.elementAt(0);
        assertEquals("00:80:72:01:02:03", info.getEthernetAddress());
        assertEquals("127.0.0.1", info.getIpAddress());
        assertEquals("ptr1", info.getServerName());
        assertEquals("Lab", info.getLocation());
    }

    @Test
    void assignSendsTheAddressToTheHardwareAddress() throws Exception {
        PrintNet net = new PrintNet(new int[] { 0 });
        net.init();
        net.assign("127.0.0.1", "00:80:72:01:02:03", "127.0.0.1", "255.0.0.0", "127.0.0.1");
        byte[] req = requests.poll(5, TimeUnit.SECONDS);
        assertNotNull(req, "no assignment request arrived");
        assertArrayEquals(MAC, java.util.Arrays.copyOfRange(req, 6, 12));
        assertArrayEquals(new byte[] { 127, 0, 0, 1 }, java.util.Arrays.copyOfRange(req, 24, 28));
        assertArrayEquals(new byte[] { (byte) 255, 0, 0, 0 }, java.util.Arrays.copyOfRange(req, 28, 32));
        assertArrayEquals(new byte[] { 127, 0, 0, 1 }, java.util.Arrays.copyOfRange(req, 32, 36));
    }
}
