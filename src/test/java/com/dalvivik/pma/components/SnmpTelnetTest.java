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

/** Telnet settings: a store command is sent after the root login and the reply is read back. */
class SnmpTelnetTest {

    @Test
    void storeCommandIsSentAfterLoginAndAnswered() throws Exception {
        ServerSocket server;
        try {
            server = new ServerSocket(23, 1, InetAddress.getLoopbackAddress());
        } catch (Exception e) {
            Assumptions.assumeTrue(false, "TCP port 23 on 127.0.0.1 not available: " + e);
            return;
        }
        List<String> lines = Collections.synchronizedList(new ArrayList<>());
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
                out.print(cmd + "\r\nok\r\n127.0.0.1 root> "); out.flush();
                lines.add(in.readLine());
            } catch (Exception e) {
                // closed
            }
        });
        printer.start();
        try {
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
}
