package com.dalvivik.pma.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import com.dalvivik.pma.components.PpmXmlServer;
import com.mortbay.Jetty.Server;

/** Each page of the web application through Jetty, with a loopback back end in place of the program's XML server (the password change also through that server). */
class ServletPagesTest {

    static Server web;
    static ServerSocket backEnd;
    static String base;
    static volatile String changedPassword;

    @BeforeAll
    static void start() throws Exception {
        backEnd = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(ServletPagesTest::serveBackEnd);
        t.setDaemon(true);
        t.start();
        System.setProperty("PpmXmlPort", String.valueOf(backEnd.getLocalPort()));
        web = new Server("127.0.0.1", 0, "webapp");
        web.start();
        base = "http://127.0.0.1:" + web.getPort();
    }

    @AfterAll
    static void stop() throws Exception {
        web.stop();
        backEnd.close();
    }

    /** One framed request per connection: STX, the XML, ACK; the reply is the XML and ACK. */
    static void serveBackEnd() {
        while (true) {
            try (Socket s = backEnd.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder xml = new StringBuilder();
                for (String line; (line = in.readLine()) != null && line.indexOf('\u0006') < 0; )
                    xml.append(line.replace("\u0002", ""));
                Element req = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement().getFirstChild();
                Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                out.write("<ppmXML>" + reply(req) + "</ppmXML>\n\u0006\n");
                out.flush();
            } catch (Exception e) {
                return;
            }
        }
    }

    static String reply(Element req) {
        String cmd = req.getAttribute("cmd");
        switch (req.getTagName()) {
        case "UserLogin":
            boolean ok = req.getAttribute("name").equals("admin") && req.getAttribute("password").equals("secret");
            return "<UserLogin>" + (ok ? "30" : "0") + "</UserLogin>";
        case "ChangePassword":
            changedPassword = req.getAttribute("name") + "/" + req.getAttribute("password");
            return "<ChangePassword>" + req.getAttribute("password") + "</ChangePassword>";
        case "DatabaseNode":
            return "<DatabaseNode><Printer ID=\"Line1\" ipAddress=\"127.0.0.2\" stateMsg=\"OK\" statusMsg=\"Online\"/>"
                + "<Printer ID=\"Pack\" ipAddress=\"127.0.0.3\" stateMsg=\"ERROR\" statusMsg=\"Paper out\"/>"
                + "<Printer ID=\"Remote\" ipAddress=\"192.0.2.200\" stateMsg=\"OK\" statusMsg=\"Online\"/></DatabaseNode>";
        case "ConfigPrintNode":
            return "<ConfigPrintNode><L Data=\"Printer " + req.getAttribute("name") + "\"/><L Data=\"Darkness 5\"/></ConfigPrintNode>";
        case "OpPanelNode":
            return "<OpPanelNode><L Data=\"" + (cmd.equals("size") ? "240;128" : "ONLINE") + "\"/></OpPanelNode>";
        case "SpeedKeysNode":
            return "<SpeedKeysNode error=\"NoError\" cmd=\"" + cmd + "\"><Panel title=\"Media\"><Button title=\"Width\" inchesMenu=\"WI\" mmMenu=\"WM\"/></Panel></SpeedKeysNode>";
        default:
            return "<ODVQualityWizardNode error=\"NoError\" cmd=\"" + cmd + "\"><intensity_speedMenu data=\"5,6\"/><text data=\"Test label\"/></ODVQualityWizardNode>";
        }
    }

    static HttpClient browser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    static String get(HttpClient c, String path) throws Exception {
        return c.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    static String post(HttpClient c, String path, String form) throws Exception {
        return c.send(HttpRequest.newBuilder(URI.create(base + path))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    static HttpClient loggedIn() throws Exception {
        HttpClient c = browser();
        post(c, "/login", "UserName=admin&Password=secret");
        return c;
    }

    @Test
    void loginAcceptsUserAndRefusesWrongPassword() throws Exception {
        assertTrue(post(browser(), "/login", "UserName=admin&Password=wrong").contains("ONLOAD=\"doAlert()\""));
        assertTrue(post(browser(), "/login", "UserName=admin&Password=secret").contains("ONLOAD=\"gotoList()\""));
    }

    @Test
    void loginRefusedWhenManagerUnreachable() throws Exception {
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        gone.close();
        PpmLoginBean bean = new PpmLoginBean();
        bean.setPpmPort(gone.getLocalPort());
        bean.setUserName("admin");
        bean.setUserPassword("wrong");
        assertEquals("0", bean.getXmlData("UserLogin"));
    }

    @Test
    void mainMenuNeedsSessionAndLogsOut() throws Exception {
        HttpClient c = loggedIn();
        assertTrue(get(c, "/init").contains("NAME=\"Logout\""));
        String out = post(c, "/init", "Logout=Logout");
        assertTrue(out.contains("gotoLogin()") && !out.contains("NAME=\"Logout\""));
    }

    @Test
    void passwordChangeNeedsMatchingEntries() throws Exception {
        HttpClient c = loggedIn();
        changedPassword = null;
        post(c, "/password", "NewPassword=a1&NewPassword2=b2");
        assertEquals(null, changedPassword);
        post(c, "/password", "NewPassword=n3w&NewPassword2=n3w");
        assertEquals("admin/n3w", changedPassword);
    }

    @Test
    void passwordChangeFailsWhenManagerUnreachable() throws Exception {
        HttpClient c = loggedIn();
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        gone.close();
        System.setProperty("PpmXmlPort", String.valueOf(gone.getLocalPort()));
        try {
            assertTrue(post(c, "/password", "NewPassword=n3w&NewPassword2=n3w").contains("ONLOAD=\"doAlert()\""));
            PasswordBean bean = new PasswordBean(); // the other parts' pages ask through these
            bean.setPort(gone.getLocalPort());
            assertEquals("0", bean.readChangeResult("ChangePassword"));
            ChangePasswordBean other = new ChangePasswordBean();
            other.setPort(gone.getLocalPort());
            assertEquals("0", other.parseChangeResult("ChangePassword"));
        } finally {
            System.setProperty("PpmXmlPort", String.valueOf(backEnd.getLocalPort()));
        }
    }

    @Test
    void passwordChangeThroughTheProgramsXmlServer(@TempDir File dir) throws Exception {
        Files.writeString(new File(dir, "PpmLogin.xml").toPath(), "<PpmLogin><LoginDatabase><UserDatabase>"
            + "<userid password=\"secret\" privilege=\"admin\">admin</userid></UserDatabase><MachineDatabase>"
            + "<ipAddressIncluded>127.0.0.1</ipAddressIncluded></MachineDatabase></LoginDatabase></PpmLogin>");
        System.setProperty("LOGINFILE_DIR", dir.getPath());
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        new PpmXmlServer(port, null);
        System.setProperty("PpmXmlPort", String.valueOf(port));
        try {
            HttpClient stale = loggedIn(); // its session still holds "secret" after the change below
            post(loggedIn(), "/password", "NewPassword=n3w&NewPassword2=n3w");
            assertTrue(post(browser(), "/login", "UserName=admin&Password=n3w").contains("ONLOAD=\"gotoList()\""));
            // the server refuses a change from the old password, and the page shows it failed
            String page = post(stale, "/password", "NewPassword=x&NewPassword2=x");
            assertTrue(page.contains("ONLOAD=\"doAlert()\""), page);
        } finally {
            System.setProperty("PpmXmlPort", String.valueOf(backEnd.getLocalPort()));
            System.clearProperty("LOGINFILE_DIR");
        }
    }

    @Test
    void printerListSortsErrorsFirst() throws Exception {
        HttpClient c = loggedIn();
        String page = get(c, "/printers?type=sortErrors");
        assertTrue(page.indexOf("Pack") < page.indexOf("Line1"));
        assertTrue(page.contains("/cfg?id=Line1&addr=127.0.0.2&type=current"));
    }

    @Test
    void printerListWithoutSortTypeListsErrorsFirst() throws Exception {
        String page = get(loggedIn(), "/printers");
        int pack = page.indexOf("id=Pack&"), remote = page.indexOf("id=Remote&");
        assertTrue(pack >= 0 && pack < page.indexOf("id=Line1&") && page.indexOf("id=Line1&") < remote, page);
    }

    @Test
    void printerListSortsByAddressPastFirstOctet127() throws Exception {
        HttpClient c = loggedIn();
        String up = get(c, "/printers?type=sortIPAscend");
        assertTrue(up.indexOf("Line1") < up.indexOf("Pack") && up.indexOf("Pack") < up.indexOf("Remote"));
        String down = get(c, "/printers?type=sortIPDescend");
        assertTrue(down.indexOf("Remote") < down.indexOf("Pack") && down.indexOf("Pack") < down.indexOf("Line1"));
    }

    @Test
    void configPrintoutShowsPrinterLines() throws Exception {
        String page = get(browser(), "/cfg?id=Line1&addr=127.0.0.2&type=current");
        assertTrue(page.contains("<PRE>Printer Line1\nDarkness 5\n"));
    }

    @Test
    void opPanelPageSizesAppletForSupervisor() throws Exception {
        assertTrue(get(browser(), "/opPanel?id=Line1&addr=127.0.0.2").contains("Please Login as Supervisor"));
        assertTrue(get(loggedIn(), "/opPanel?id=Line1&addr=127.0.0.2").contains("WIDTH=\"240\" HEIGHT=\"128\""));
        assertEquals("ONLINE\t\n", get(browser(), "/opPanel?id=Line1&addr=127.0.0.2&cmd=status"));
    }

    @Test
    void speedKeysAnswersAppletThroughInvokerPath() throws Exception {
        String reply = get(browser(), "/servlet/com.dalvivik.pma.servlet.PpmSpeedKeysServlet?id=Line1&addr=127.0.0.2&cmd=getMenusInfo");
        assertEquals("1;Media,1;Width,WI,WM;", reply.trim());
    }

    @Test
    void servesNoOtherServletByClassName() throws Exception {
        String plain = "/servlet/com.dalvivik.pma.components.ServletHttpServerTest$Plain"; // a servlet of the tests
        assertEquals(404, browser().send(HttpRequest.newBuilder(URI.create(base + plain)).build(),
            HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    @Test
    void odvWizardAnswersApplet() throws Exception {
        String reply = get(browser(), "/servlet/com.dalvivik.pma.servlet.PpmODVQualityWizardServlet?id=Line1&addr=127.0.0.2&cmd=getInfo");
        assertEquals("5,6;Test label", reply.trim());
    }

    @Test
    void managerThatNeverAnswersTimesOut() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PpmLoginBean bean = new PpmLoginBean();
            bean.setPpmPort(silent.getLocalPort());
            bean.setTimeout(1);
            assertEquals("0", assertTimeoutPreemptively(Duration.ofSeconds(10), () -> bean.getXmlData("UserLogin")));
        }
    }
}
