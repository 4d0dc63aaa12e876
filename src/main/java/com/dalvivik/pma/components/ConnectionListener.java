/*
 * Runs as a thread that accepts TCP connections and wraps each one in a PpmXmlSession tied to this
 * server and the product frame. The sessions vector is shared with those sessions and is locked
 * whenever it is read or changed here. After each accept the thread waits until fewer than
 * MAX_CLIENTS sessions are held before accepting the next connection.
 */
package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class ConnectionListener extends PpmXmlServer
{
    protected ServerSocket serverSocket;
    /**
     * Replaced by the constructor argument before the socket is created.
     */
    protected int port = 8081;
    protected static final int MAX_CLIENTS = 3;
    protected ProductFrame product;

    public ConnectionListener(int portIn, ProductFrame prodF)
    {
        port = portIn;
        product = prodF;
        System.out.println("Creating server socket: " + port);
        try
        {
            // The backlog is 2. If creation fails, sessions stays null and the thread is never
            // started.
            serverSocket = new ServerSocket(port, 2);
        }
        catch (IOException e)
        {
            System.out.println("Exception creating server socket: " + e);
            return;
        }
        // sessions is assigned before start so run never sees it null.
        sessions = new Vector();
        start();
    }

    public void run()
    {
        Socket clientSocket;
        PpmXmlSession xmlSession;
        try
        {
            for (;;)
            {
                clientSocket = serverSocket.accept();
                xmlSession = new PpmXmlSession(clientSocket, this, product);
                synchronized(sessions)
                {
                    sessions.addElement(xmlSession);
                }
                // This polls every five seconds while three or more sessions are held. The count
                // only drops if other code removes sessions from the vector. Interrupts are
                // ignored.
                for (;;)
                {
                    synchronized(sessions)
                    {
                        if (sessions.size() < MAX_CLIENTS)
                            break;
                    }
                    try
                    {
                        sleep(5000);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Any IOException from accept ends the loop and the thread, and the server stops
            // accepting.
            System.out.println("Exception while listening for connections: " + e);
        }
    }
}
