package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/** Status-monitor alert delivery: syslog over UDP and e-mail over SMTP to listeners on 127.0.0.1. */
class SnmpAlertDeliveryTest {

    @Test
    void syslogRecipientGetsTheAlertText() throws Exception {
        try (DatagramSocket syslog = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            syslog.setSoTimeout(5000);
            SysLogNotification n = new SysLogNotification();
            n.init();
            n.notificationTable.put("address", "127.0.0.1");
            n.notificationTable.put("port", Integer.valueOf(syslog.getLocalPort()));
            n.addMsg("127.0.0.1: Paper jam");
            n.sendLog();
            DatagramPacket p = new DatagramPacket(new byte[512], 512);
            syslog.receive(p);
            assertEquals("127.0.0.1: Paper jam", new String(p.getData(), 0, p.getLength(), "UTF-8"));
        }
    }

    @Test
    void emailGoesThroughTheSmtpDialogue() throws Exception {
        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            StringBuilder got = new StringBuilder();
            Thread server = new Thread(() -> {
                try (Socket s = smtp.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    out.print("220 ready\r\n"); out.flush();
                    String line;
                    boolean data = false;
                    while ((line = in.readLine()) != null) {
                        got.append(line).append('\n');
                        if (data) {
                            if (line.equals(".")) { data = false; out.print("250 queued\r\n"); out.flush(); }
                        } else if (line.startsWith("DATA")) {
                            data = true; out.print("354 go on\r\n"); out.flush();
                        } else if (line.startsWith("QUIT")) {
                            break;
                        } else {
                            out.print("250 ok\r\n"); out.flush();
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            server.start();
            SmtpAgent mail = new SmtpAgent("127.0.0.1", smtp.getLocalPort(), "monitor@localhost",
                "admin@localhost", "Printer alert", "127.0.0.1: Paper jam");
            mail.send(false);
            server.join(5000);
            String dialogue = got.toString();
            assertTrue(dialogue.contains("MAIL FROM: <monitor@localhost>"), dialogue);
            assertTrue(dialogue.contains("RCPT TO: <admin@localhost>"), dialogue);
            assertTrue(dialogue.contains("Subject: Printer alert"), dialogue);
            assertTrue(dialogue.contains("127.0.0.1: Paper jam\n.\nQUIT"), dialogue);
        }
    }

    @Test
    void emailGoesThroughAfterAMultiLineGreeting() throws Exception {
        try (ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> {
                try (Socket s = smtp.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    out.print("220-mail.example ESMTP\r\n220 ready\r\n"); out.flush();
                    String line;
                    boolean data = false;
                    while ((line = in.readLine()) != null) {
                        if (data) {
                            if (line.equals(".")) { data = false; out.print("250 queued\r\n"); out.flush(); }
                        } else if (line.startsWith("DATA")) {
                            data = true; out.print("354 go on\r\n"); out.flush();
                        } else if (line.startsWith("QUIT")) {
                            break;
                        } else {
                            out.print("250 ok\r\n"); out.flush();
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            });
            server.start();
            SmtpAgent mail = new SmtpAgent("127.0.0.1", smtp.getLocalPort(), "monitor@localhost",
                "admin@localhost", "Printer alert", "127.0.0.1: Paper jam");
            mail.send(false); // throws when the replies fall out of step with the commands
            server.join(5000);
        }
    }

    @Test
    void offlineAlertNotifiesOnlyWhileOfflineIsEnabled() {
        SnmpPollResults data = new SnmpPollResults("127.0.0.1");
        data.prtAlertLocation[1] = "2000"; // the printer's location code for "offline"
        data.setAlertType(1);
        SysLogNotification n = new SysLogNotification();
        n.init();
        assertTrue(n.ifNotify(data));
        n.notificationTable.put("Offline", "disable");
        assertFalse(n.ifNotify(data));
    }

    @Test
    void alertAt2519IsAMediaPathAlert() {
        SnmpPollResults data = new SnmpPollResults("127.0.0.1");
        data.prtAlertLocation[0] = "2519";
        data.setAlertType(0);
        assertEquals(SnmpPollResults.MEDIA_PATH_ALERT, data.PtxAlertType[0]);
    }
}
