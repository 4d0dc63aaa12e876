package com.dalvivik.pma.components;

import com.dalvivik.pma.products.ProductFrame;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Accepts XML client connections on its own thread and hands each one to a PpmXmlSession.
 */
public class PpmXmlServer extends Thread {
    // Instance variables
    protected ServerSocket listen_socket;   // The socket we listen for connections
    protected int port = 8081;            // The port we listen on		
    protected Vector sessions;                 // The list of currently active sessions
    protected static final int MAX_CLIENTS = 3;

    protected ProductFrame frame;

    /** For listeners that open their own socket and keep their sessions in sessions. */
    protected PpmXmlServer() {
    }

    // Create a ServerSocket to listen for connections on port and start the
    // thread to listen for connections on it
    public PpmXmlServer(int xmlPort, ProductFrame pFrame) {
        port = xmlPort;
        frame = pFrame;
        System.out.println("Creating server socket: " + port);
        try {
            // The backlog of 2 limits connections the OS queues while run() is sleeping at the
            // client limit.
            listen_socket = new ServerSocket(port, 2);
        } catch (IOException e) {
            System.out.println("Exception creating server socket: " + e);
            // On failure the thread is never started and sessions stays null, so the object does
            // nothing further.
            return;  // give up
        }
        sessions = new Vector();
        // Started as the constructor's last step, after listen_socket and sessions are set, since
        // run() uses both.
        start();  // Call the Thread class start() method to start a thread
        // running the code in the run() method below.
    }

    // This is the method that the new thread will run.  It loops, accepting
    // a connection from the listening socket and creating a session to handle
    // it.
    @Override
    public void run() {
        try {
            while (true) {  // infinite loop
                // Wait for a connection on the local port
                Socket client_socket = listen_socket.accept();
                // Create a session object to manage the connection
                PpmXmlSession hdlr = new PpmXmlSession(client_socket, this, frame);

                // Add the session to the list of current sessions
                synchronized (sessions) {
                    // The session is added before the limit check, so the list can hold
                    // MAX_CLIENTS entries while accept waits; removal is left to others holding
                    // the sessions lock.
                    sessions.addElement(hdlr);
                }

                // If we're at the client limit, then sleep until there's room
                for (;;) {
                    // Get the current number of connections
                    synchronized (sessions) {
                        // Polls every five seconds; accepting resumes only once the list drops
                        // below MAX_CLIENTS, which needs sessions removed elsewhere.
                        if (sessions.size() < MAX_CLIENTS) {
                            break;  // If there's room, leave the loop
                        }
                    }

                    // Otherwise, try again in 5 seconds
                    try {
                        // An interrupt is ignored and only triggers an early recheck; it does not
                        // stop the thread.
                        sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        } catch (IOException e) {
            // Any accept failure ends the loop and the thread, and no new clients are served after
            // that.
            System.out.println("Exception while listening for connections: " + e);
        }
    }
}
