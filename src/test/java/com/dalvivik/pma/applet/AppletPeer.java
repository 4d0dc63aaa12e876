package com.dalvivik.pma.applet;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import com.mortbay.Jetty.Server;

import standin.applet.AppletHost;

/**
 * What an applet talks to in its tests: the web application's servlets in Jetty, with a loopback back end in
 * place of the program's XML server (its replies from the given function), and the stand-in applet host.
 */
class AppletPeer implements AutoCloseable {

    final List<Element> requests = new CopyOnWriteArrayList<>();
    private final ServerSocket backEnd;
    private final Server web;
    private final Function<Element, String> replies;
    AppletHost host;

    AppletPeer(Function<Element, String> replies) throws Exception {
        this.replies = replies;
        backEnd = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve);
        t.setDaemon(true);
        t.start();
        System.setProperty("PpmXmlPort", String.valueOf(backEnd.getLocalPort()));
        web = new Server("127.0.0.1", 0, "webapp");
        web.start();
    }

    /** Starts the applet from the pages' archive as a page would, for printer P1 at 127.0.0.1. */
    java.applet.Applet start(String appletClass) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("ARCHIVE", "/applet/ppmapplets.jar");
        params.put("printerName", "P1");
        params.put("ipAddress", "127.0.0.1");
        host = new AppletHost(new URL("http://127.0.0.1:" + web.getPort() + "/"), params);
        return host.start(appletClass);
    }

    private void serve() {
        while (true) {
            try (Socket s = backEnd.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder xml = new StringBuilder();
                for (String line; (line = in.readLine()) != null && line.indexOf('\u0006') < 0; )
                    xml.append(line.replace("\u0002", ""));
                Element req = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement().getFirstChild();
                requests.add(req);
                Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                out.write("<ppmXML>" + replies.apply(req) + "</ppmXML>\n\u0006\n");
                out.flush();
            } catch (Exception e) {
                return;
            }
        }
    }

    /** Waits up to 5 s for a request with the given attribute values (name, value, name, value ...). */
    Element await(String... attrs) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Element r : requests) {
                boolean match = true;
                for (int a = 0; a < attrs.length; a += 2)
                    match &= attrs[a + 1].equals(r.getAttribute(attrs[a]));
                if (match)
                    return r;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static Component find(Container c, Predicate<Component> p) {
        for (Component child : c.getComponents()) {
            if (p.test(child))
                return child;
            if (child instanceof Container) {
                Component f = find((Container) child, p);
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    public void close() throws Exception {
        if (host != null)
            host.stop();
        web.stop();
        backEnd.close();
    }
}
