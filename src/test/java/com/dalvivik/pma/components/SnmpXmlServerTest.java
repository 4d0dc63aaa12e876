package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The XML server (the servlets' back end) answers log-in and password change requests from the program's login file. */
class SnmpXmlServerTest {

    static String ask(Socket s, String xml) throws Exception {
        OutputStream out = s.getOutputStream();
        out.write(("\u0002\n" + xml + "\n\u0006\n").getBytes("UTF-8"));
        out.flush();
        InputStream in = s.getInputStream();
        StringBuilder reply = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != 6)
            if (c != 0)
                reply.append((char) c);
        return reply.toString();
    }

    /** Starts a server on a free port over a login file with user admin, password secret. */
    static int serve(File dir) throws Exception {
        Files.writeString(new File(dir, "PpmLogin.xml").toPath(),
            "<PpmLogin><LoginDatabase><UserDatabase>"
            + "<userid password=\"secret\" privilege=\"admin\">admin</userid>"
            + "</UserDatabase><MachineDatabase><ipAddressIncluded>127.0.0.1</ipAddressIncluded>"
            + "</MachineDatabase></LoginDatabase></PpmLogin>");
        System.setProperty("LOGINFILE_DIR", dir.getPath());
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        new PpmXmlServer(port, null);
        return port;
    }

    @Test
    void loginIsCheckedAgainstTheLoginFile(@TempDir File dir) throws Exception {
        int port = serve(dir);
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            String ok = ask(s, "<ppmXML><UserLogin name=\"admin\" password=\"secret\" ipAddress=\"127.0.0.1\"/></ppmXML>");
            assertTrue(ok.contains("<UserLogin>30</UserLogin>"), ok);
            String refused = ask(s, "<ppmXML><UserLogin name=\"admin\" password=\"wrong\" ipAddress=\"127.0.0.1\"/></ppmXML>");
            assertTrue(refused.contains("<UserLogin>0</UserLogin>"), refused);
        } finally {
            System.clearProperty("LOGINFILE_DIR");
        }
    }

    @Test
    void passwordChangeNeedsTheCurrentPassword(@TempDir File dir) throws Exception {
        int port = serve(dir);
        String login = "<ppmXML><UserLogin name=\"admin\" password=\"%s\" ipAddress=\"127.0.0.1\"/></ppmXML>";
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            ask(s, "<ppmXML><ChangePassword name=\"admin\" password=\"taken\"/></ppmXML>");
            ask(s, "<ppmXML><ChangePassword name=\"admin\" password=\"taken\" oldPassword=\"wrong\" ipAddress=\"127.0.0.1\"/></ppmXML>");
            String kept = ask(s, String.format(login, "secret"));
            assertTrue(kept.contains("<UserLogin>30</UserLogin>"), kept);
        } finally {
            System.clearProperty("LOGINFILE_DIR");
        }
    }
}
