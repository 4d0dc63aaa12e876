// Stands in for com.mortbay.HTTP.HttpServer of the Jetty 3 HTTP server (not on Maven Central):
// listeners, contexts and web applications, handed on to an embedded Jetty 9.4 server.
package com.mortbay.HTTP;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.mortbay.Util.Code;
import com.mortbay.Util.Resource;

public class HttpServer
{
    private final QueuedThreadPool threadPool = new QueuedThreadPool();
    private final Server server = new Server(threadPool);
    private final ContextHandlerCollection contexts = new ContextHandlerCollection();
    private final List<SocketListener> listeners = new ArrayList<>();

    public HttpServer()
    {
        server.setHandler(contexts);
    }

    public void addListener(SocketListener listener)
    {
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(listener.getHost());
        connector.setPort(listener.getPort());
        connector.setIdleTimeout(listener.getMaxIdleTimeMs());
        threadPool.setMinThreads(listener.getMinThreads());
        // Jetty 9.4 keeps some threads for its selectors; the listener's maximum is for requests
        threadPool.setMaxThreads(listener.getMaxThreads() + 8);
        listener.connector = connector;
        server.addConnector(connector);
        listeners.add(listener);
    }

    public SocketListener[] getListeners()
    {
        return listeners.toArray(new SocketListener[0]);
    }

    /** The context of the path spec ("/servlet/*"), created on first use. */
    public HandlerContext getContext(String host, String contextPathSpec)
    {
        HandlerContext context = new HandlerContext(contextPathSpec);
        if (host != null)
            context.handler.setVirtualHosts(new String[] { host });
        contexts.addHandler(context.handler);
        return context;
    }

    public HandlerContext addWebApplication(String host, String contextPathSpec, String webApp)
        throws IOException
    {
        return addWebApplication(host, contextPathSpec, webApp, null);
    }

    /**
     * A web application from a directory or war (file path, URL or class path name): static files
     * from it, servlets from the defaults descriptor and then its WEB-INF/web.xml.
     */
    public HandlerContext addWebApplication(String host, String contextPathSpec, String webApp,
                                            String defaults)
        throws IOException
    {
        HandlerContext context = getContext(host, contextPathSpec);
        String base = baseOf(webApp);
        if (base != null)
        {
            context.handler.setResourceBase(base);
            ServletHolder files = new ServletHolder("default", DefaultServlet.class);
            files.setInitParameter("dirAllowed", "false");
            context.handler.addServlet(files, "/");
        }
        else
            Code.warning("No web application at " + webApp);
        if (defaults != null)
        {
            try
            {
                applyDescriptor(context, Resource.newResource(defaults).getURL());
            }
            catch (IOException e)
            {
                Code.warning("No descriptor " + defaults);
            }
        }
        if (base != null)
        {
            URL webXml = new URL(base.endsWith("/") ? base + "WEB-INF/web.xml" : base + "/WEB-INF/web.xml");
            boolean hasWebXml;
            try (InputStream in = webXml.openStream())
            {
                hasWebXml = true;
            }
            catch (IOException e)
            {
                hasWebXml = false; // a web application without a web.xml has static files only
            }
            if (hasWebXml)
                applyDescriptor(context, webXml);
        }
        return context;
    }

    /** The resource base URL of a web application, or null if there is none. */
    private static String baseOf(String webApp) throws IOException
    {
        URL url;
        File file = new File(webApp);
        if (file.exists())
            url = file.getCanonicalFile().toURI().toURL();
        else
        {
            try
            {
                url = Resource.newResource(webApp).getURL();
            }
            catch (IOException e)
            {
                return null;
            }
        }
        String s = url.toString();
        if (s.endsWith(".war") || s.endsWith(".jar"))
            return "jar:" + s + "!/";
        return s;
    }

    /** Registers the servlet and servlet-mapping elements of a web.xml. */
    private static void applyDescriptor(HandlerContext context, URL descriptor) throws IOException
    {
        Element root;
        try (InputStream in = descriptor.openStream())
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new IOException("Bad descriptor " + descriptor + ": " + e);
        }
        NodeList servlets = root.getElementsByTagName("servlet");
        for (int i = 0; i < servlets.getLength(); i++)
        {
            Element s = (Element) servlets.item(i);
            context.addServlet(text(s, "servlet-name"), text(s, "servlet-class"));
        }
        NodeList mappings = root.getElementsByTagName("servlet-mapping");
        for (int i = 0; i < mappings.getLength(); i++)
        {
            Element m = (Element) mappings.item(i);
            NodeList patterns = m.getElementsByTagName("url-pattern");
            for (int j = 0; j < patterns.getLength(); j++)
                context.addServletMapping(text(m, "servlet-name"), patterns.item(j).getTextContent().trim());
        }
    }

    private static String text(Element parent, String tag)
    {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    public void start() throws IOException
    {
        try
        {
            server.start();
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException("Server start failed: " + e, e);
        }
    }

    public void stop() throws InterruptedException
    {
        try
        {
            server.stop();
        }
        catch (InterruptedException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            Code.warning(e);
        }
    }

    public void join() throws InterruptedException
    {
        server.join();
    }

    public boolean isStarted()
    {
        return server.isStarted();
    }
}
