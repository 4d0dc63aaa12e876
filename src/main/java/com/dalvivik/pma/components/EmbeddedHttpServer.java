/*
 * Embedded Jetty HTTP server that starts itself from its constructor. It either listens on a given
 * port and serves one web archive, or takes its setup from a Jetty XML configuration. The String
 * and Resource constructors resolve their argument to a URL and delegate to the URL constructor,
 * which applies the configuration to this server before starting it.
 */
package com.dalvivik.pma.components;

import com.mortbay.HTTP.HttpServer;
import com.mortbay.HTTP.SocketListener;
import com.mortbay.Util.Code;
import com.mortbay.Util.Resource;
import com.mortbay.Util.XmlConfiguration;
import com.dalvivik.pma.products.ProductFrame;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.xml.sax.SAXException;

public class EmbeddedHttpServer extends HttpServer
{

  public EmbeddedHttpServer(int port)
    throws IOException
  {
    SocketListener listener = new SocketListener();

    listener.setPort(port);
    // The listener's thread pool grows from 5 threads up to at most 25, and idle threads are
    // released after 50 seconds.
    listener.setMinThreads(5);
    listener.setMaxThreads(25);
    listener.setMaxIdleTimeMs(50000);
    addListener(listener);

    // Deploys the web archive at the root context, at a path built from ProductFrame.ppmHome as it
    // stands when this line runs.
    addWebApplication(null, "/", ProductFrame.ppmHome + "/webapps/webapps.war", "web.xml");

    start();
  }

  public EmbeddedHttpServer(String jettyConfigFilename)
    throws IOException
  {
    this(Resource.newResource(jettyConfigFilename).getURL());
  }

  public EmbeddedHttpServer(Resource jettyConfigResource)
    throws IOException
  {
    this(jettyConfigResource.getURL());
  }

  public EmbeddedHttpServer(URL jettyConfigURL)
    throws IOException
  {
    try
    {
      XmlConfiguration configuration = new XmlConfiguration(jettyConfigURL);
      configuration.configure(this);
    }
    catch (SAXException e)
    {
      // Parse and reflection failures are logged and rethrown as IOException, so callers deal with
      // a single exception type; start is not reached in that case.
      Code.warning(e);
      throw new IOException("Jetty configuration problem: " + e);
    }
    catch (NoSuchMethodException e)
    {
      Code.warning(e);
      throw new IOException("Jetty configuration problem: " + e);
    }
    catch (InvocationTargetException e)
    {
      Code.warning(e);
      throw new IOException("Jetty configuration problem: " + e);
    }
    catch (ClassNotFoundException e)
    {
      Code.warning(e);
      throw new IOException("Jetty configuration problem: " + e);
    }

    start();
  }
}
