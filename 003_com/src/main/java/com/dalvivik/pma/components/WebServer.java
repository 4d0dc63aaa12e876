/*
 * Runs an embedded Jetty HTTP server. It either listens on a given port and serves the web
 * application archive under the product home at the root context, or takes its whole setup from a
 * Jetty XML file. Every constructor starts the server before returning.
 */
package com.dalvivik.pma.components;

import com.mortbay.HTTP.HttpServer;
import com.mortbay.HTTP.SocketListener;
import com.mortbay.Util.Code;
import com.mortbay.Util.Resource;
import com.mortbay.Util.XmlConfiguration;

import com.dalvivik.pma.products.ProductFrame;

import java.io.IOException;

public class WebServer extends HttpServer {
    public WebServer(int port) throws IOException {
        SocketListener listener = new SocketListener();
        listener.setPort(port);
        // Requests are served by 5 to 25 threads, with a maximum idle time of 50000 ms.
        listener.setMinThreads(5);
        listener.setMaxThreads(25);
        listener.setMaxIdleTimeMs(50000);
        addListener(listener);
        addWebApplication(null, "/", 
                          ProductFrame.ppmHome + "/webapps/webapps.war", "web.xml");
        start();
    }

    public WebServer(String config)
            throws IOException {
        // A String or a Resource is resolved to its URL and handled by the URL constructor.
        this(Resource.newResource(config).getURL());
    }

    public WebServer(Resource config)
            throws IOException {
        this(config.getURL());
    }

    public WebServer(java.net.URL config)
            throws IOException {
        // The four parsing and reflection failures XmlConfiguration can raise are logged and
        // rethrown as IOException, so callers handle a single exception type.
        try {
            new XmlConfiguration(config).configure(this);
        } catch (org.xml.sax.SAXException e) {
            Code.warning(e);
            throw new IOException("Jetty configuration problem: " + e);
        } catch (java.lang.NoSuchMethodException e) {
            Code.warning(e);
            throw new IOException("Jetty configuration problem: " + e);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Code.warning(e);
            throw new IOException("Jetty configuration problem: " + e);
        } catch (ClassNotFoundException e) {
            Code.warning(e);
            throw new IOException("Jetty configuration problem: " + e);
        }

        start();
    }

}
