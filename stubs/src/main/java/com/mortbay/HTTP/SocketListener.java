// Stands in for com.mortbay.HTTP.SocketListener of the Jetty 3 HTTP server: the address, port and
// thread settings of one listening socket, handed on to a Jetty 9.4 connector by HttpServer.
package com.mortbay.HTTP;

public class SocketListener
{
    private String host;
    private int port = 8080;
    private int minThreads = 2;
    private int maxThreads = 25;
    private int maxIdleTimeMs = 30000;
    org.eclipse.jetty.server.ServerConnector connector;

    public void setHost(String host)
    {
        this.host = host;
    }

    public String getHost()
    {
        return host;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    /** The port given, or once started the port actually bound (for port 0). */
    public int getPort()
    {
        if (connector != null && connector.getLocalPort() > 0)
            return connector.getLocalPort();
        return port;
    }

    public void setMinThreads(int minThreads)
    {
        this.minThreads = minThreads;
    }

    public int getMinThreads()
    {
        return minThreads;
    }

    public void setMaxThreads(int maxThreads)
    {
        this.maxThreads = maxThreads;
    }

    public int getMaxThreads()
    {
        return maxThreads;
    }

    public void setMaxIdleTimeMs(int ms)
    {
        maxIdleTimeMs = ms;
    }

    public int getMaxIdleTimeMs()
    {
        return maxIdleTimeMs;
    }
}
