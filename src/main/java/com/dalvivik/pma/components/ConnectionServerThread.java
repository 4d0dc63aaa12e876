/*
 * Serves one TCP client at a time on a fixed port and relays data both ways between that client
 * and a Printer channel. The constructor binds the port and starts the thread itself. run()
 * accepts a client, starts a StreamReaderThread for inbound bytes, registers with the printer, and
 * then polls the printer for outbound bytes until a write fails or shutdown() sets stopRequested.
 * closeConnection() undoes each session, and shutdown() waits for the connected flag to clear
 * before closing the sockets.
 */
package com.dalvivik.pma.components;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import com.dalvivik.pma.device.Printer;

/**
 * The connection port thread.
 */
class ConnectionServerThread extends Thread {

    // config port data
    int port;
    String channel;
    /**
     * Stays null if binding the port fails, and then the thread is never started.
     */
    ServerSocket serverSocket = null;
    StreamReaderThread reader = null;
    DataInputStream input;
    DataOutputStream output;
    Socket clientSocket = null;
    /**
     * Both flags are volatile because run() writes them while shutdown() reads or sets them from
     * the caller's thread.
     */
    private volatile boolean stopRequested = false;
    private volatile boolean connected = false;
    /**
     * Ensures removeStreamReader is called only once for each addStreamReader.
     */
    private boolean handlerActive = false;
    private Printer printer = null;

    public ConnectionServerThread(Printer printer, String channel, int port) {

        this.channel = channel;
        this.port = port;
        this.printer = printer;
        try {
            serverSocket = new ServerSocket(port);
            // set socket timeout to let us check stopRequested
            serverSocket.setSoTimeout(500);
        } catch (IOException e) {
            // Returning before start() leaves a dead object, and shutdown() then finds no sockets
            // and returns at once.
            return; // server won't start
        }

        start();
    }

    public void run() {

        while (!stopRequested) {

            try {
                // With no client, accept throws a timeout every 500 ms, and continue rechecks
                // stopRequested. Once shutdown() closes the server socket, the loop ends the same
                // way.
                clientSocket = serverSocket.accept();

            } catch (IOException e) {
                continue;
            }
            // get io streams
            try {
                input = new DataInputStream(clientSocket.getInputStream());
                output = new DataOutputStream(clientSocket.getOutputStream());
                connected = true;
            } catch (IOException e) {
                try {
                    clientSocket.close();
                } catch (IOException e2) {
                }
                // Failing to open the streams stops the whole server, not only this client.
                stopRequested = true;
            }
            if (!stopRequested) {
                // On the MISC channel the reader consumes inbound bytes without forwarding them.
                reader = new StreamReaderThread(printer, input, channel.equals("MISC"));
                printer.addStreamReader(this, channel);
                handlerActive = true;

                boolean kickoff = false;
                int waitCount = 0;
                while (!stopRequested && !kickoff) {
                    try {

                        if (printer.getAvailable(this, channel) > 0) {
                            byte[] sendData = printer.getBytes(this, channel);
                            output.write(sendData);
                        } else {
                            sleep(100);
                            waitCount++;
                            // Fifty idle 100 ms polls, about 5 seconds, trigger a single zero
                            // byte. If the peer is gone, the write throws and ends the session.
                            if (waitCount > 50) {
                                // kick off inactive connection
                                output.write(0);
                                waitCount = 0;
                            }
                        }
                    } catch (Exception eof) {
                        // Any failure, including an interrupted sleep, ends this session, and the
                        // outer loop returns to accept.
                        kickoff = true;
                    }
                }

            }

            closeConnection();
        }
    }

    void closeConnection() {
        if (handlerActive) {
            printer.removeStreamReader(this, channel);
            handlerActive = false;
        }

        try {
            // close input stream so it will get EOF thru which we can
            // terminate the StreamReader thread.
            if (input != null) {
                // Closing a stream from a socket also closes the socket, which ends the reader's
                // reads.
                input.close();
                input = null;
            }

            if (output != null) {
                output.close();
                output = null;
            }

        } catch (IOException e) {
        }

        if (reader != null) {
            reader.requestStop();
            reader = null;
        }

        // Clearing this releases the wait loop in shutdown().
        connected = false;

    }

    // called by user
    void shutdown() {
        stopRequested = true;

        try {
            // wait until all streams are fully closed.
            while (connected) {
                // This polls until run() finishes closeConnection, which happens within one poll
                // or write after stopRequested is set.
                Thread.sleep(100);
            }

            // shutting down input/output streams can block,
            // so we can't call it from here

            if (clientSocket != null) {
                clientSocket.close();
                clientSocket = null;
            }

            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (Exception e) {
            ;
        }
    }
}
