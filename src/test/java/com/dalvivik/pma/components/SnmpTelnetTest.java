package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** Telnet settings: a store command is sent after the root login and answered; the wireless listing is read back. */
class SnmpTelnetTest {

    /** A printer's telnet server on 127.0.0.1:23 that answers one command after the login. */
    static Thread printer(ServerSocket server, String answer, List<String> lines) {
        Thread printer = new Thread(() -> {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                out.print("\r\nlogin: "); out.flush();
                lines.add(in.readLine());
                out.print("Password: "); out.flush();
                lines.add(in.readLine());
                out.print("\r\n127.0.0.1 root> "); out.flush();
                String cmd = in.readLine();
                lines.add(cmd);
                out.print(cmd + "\r\n" + answer + "127.0.0.1 root> "); out.flush();
                lines.add(in.readLine());
            } catch (Exception e) {
                // closed
            }
        });
        printer.start();
        return printer;
    }

    static ServerSocket telnetPort() throws Exception {
        ServerSocket server = null;
        try {
            server = new ServerSocket(23, 1, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            Assumptions.assumeTrue(false, "TCP port 23 on 127.0.0.1 not available: " + e);
        }
        // Telnet looks the printer up in the program's database
        java.lang.reflect.Field pdb = com.dalvivik.pma.products.ProductFrame.class.getDeclaredField("pdb");
        pdb.setAccessible(true);
        if (pdb.get(null) == null) {
            if (com.dalvivik.pma.products.ProductFrame.resources == null)
                com.dalvivik.pma.products.ProductFrame.resources =
                    new com.dalvivik.pma.util.ResourceHandler('e', "com.dalvivik.pma.resources.Maint");
            com.dalvivik.pma.pdb.PrinterDataBase db = new com.dalvivik.pma.pdb.PrinterDataBase(null);
            db.newTree("default.pdb");
            pdb.set(null, db);
        }
        return server;
    }

    @Test
    void storeCommandIsSentAfterLoginAndAnswered() throws Exception {
        ServerSocket server = telnetPort();
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
        Thread printer = printer(server, "ok\r\n", lines);
        try {
            Telnet t = new Telnet();
            assertTrue(t.init("127.0.0.1", "root", "secret"));
            String reply = t.sendCommand("store mqtt server 127.0.0.1");
            t.closeTelnetSession();
            printer.join(5000);
            assertEquals("[root, secret, store mqtt server 127.0.0.1, exit]", lines.toString());
            assertTrue(reply.contains("ok"), reply);
        } finally {
            server.close();
        }
    }

    @Test
    void wirelessSettingsAreReadFromTheInterfaceListing() throws Exception {
        ServerSocket server = telnetPort();
        Thread printer = printer(server, "IFNUM ADDR TYPE LINK OPTIONS\r\n1 127.0.0.1:255.0.0.0 wlan up -\r\n"
            + "WLAN: stored\r\ndefkey = 1 (disabled)\r\nopts = intnl\r\nssid = lab net\r\n\r\n",
            Collections.synchronizedList(new ArrayList<>()));
        try {
            ListIfc ifc = new ListIfc();
            ifc.read("127.0.0.1", "root", "");
            printer.join(5000);
            assertTrue(ifc.isWlan());
            assertEquals("lab net", ifc.getWlanParameter("ssid"));
            assertEquals("1 (disabled)", ifc.getWlanParameter("defkey"));
            assertEquals("intnl", ifc.getWlanParameter("opts"));
        } finally {
            server.close();
        }
    }

    @Test
    void interfaceListingWithATitleLineIsRead() throws Exception {
        ServerSocket server = telnetPort();
        Thread printer = printer(server, "Interfaces\r\nIFNUM ADDR TYPE LINK OPTIONS\r\n1 127.0.0.1:255.0.0.0 wlan up -\r\n"
            + "WLAN: stored\r\nssid = lab net\r\n\r\n", Collections.synchronizedList(new ArrayList<>()));
        try {
            ListIfc ifc = new ListIfc();
            ifc.read("127.0.0.1", "root", "");
            printer.join(5000);
            assertEquals("lab net", ifc.getWlanParameter("ssid"));
        } finally {
            server.close();
        }
    }
}
