// Stands in for com.mortbay.Jetty.Server, the start class of the Jetty 3 servlet container the
// remote printer pages ran in: starts the web application (webapp/ on the class path, or a
// directory or war given) on embedded Jetty 9.4 through com.mortbay.HTTP.HttpServer.
//   java com.mortbay.Jetty.Server [--port 8080] [--host 127.0.0.1] [--webapp DIR|WAR]
package com.mortbay.Jetty;

import java.io.IOException;

import com.mortbay.HTTP.HttpServer;
import com.mortbay.HTTP.SocketListener;

public class Server extends HttpServer
{
    private final SocketListener listener = new SocketListener();

    public Server(String host, int port, String webApp) throws IOException
    {
        listener.setHost(host);
        listener.setPort(port);
        addListener(listener);
        addWebApplication(null, "/", webApp);
    }

    /** The port bound, once started. */
    public int getPort()
    {
        return listener.getPort();
    }

    public static void main(String[] args) throws Exception
    {
        String host = "127.0.0.1";
        int port = 8080;
        String webApp = "webapp";
        for (int i = 0; i + 1 < args.length; i += 2)
        {
            if (args[i].equals("--port"))
                port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--host"))
                host = args[i + 1];
            else if (args[i].equals("--webapp"))
                webApp = args[i + 1];
            else
                throw new IllegalArgumentException("Usage: Server [--port N] [--host H] [--webapp DIR|WAR]");
        }
        Server server = new Server(host, port, webApp);
        server.start();
        System.out.println("Serving http://" + host + ":" + server.getPort() + "/login");
        server.join();
    }
}
