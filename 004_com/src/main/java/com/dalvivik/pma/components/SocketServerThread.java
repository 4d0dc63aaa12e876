package com.dalvivik.pma.components;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import com.dalvivik.pma.event.PrinterSession;

/**
 * Serves one client at a time on port. It relays bytes from the PrinterSession for channel to the
 * client, while an InputReaderThread forwards client input back.
 */
class SocketServerThread extends Thread {

    int port;
    String channel;
    ServerSocket serverSocket = null;
    InputReaderThread reader = null;
    DataInputStream in;
    DataOutputStream out;
    Socket client = null;
    private volatile boolean closing = false;
    private volatile boolean connected = false;
    private boolean registered = false;

    private PrinterSession parent = null;

    public SocketServerThread(PrinterSession pParent, String pChannel, int pPort) {
        channel = pChannel;
        port = pPort;
        parent = pParent;

        // If the port cannot be opened, the thread is never started. The 500 ms timeout makes
        // accept return regularly so closing is rechecked.
        try {
            serverSocket = new ServerSocket(port);
            serverSocket.setSoTimeout(500);
        } catch (java.io.IOException e) {
            return;
        }

        this.start();
    }

    public void run() {

        while (!closing) {
            // accept times out periodically so the closing flag is rechecked
            try {
                client = serverSocket.accept();
            } catch (IOException e) {
                continue;
            }

            try {
                in = new DataInputStream(client.getInputStream());
                out = new DataOutputStream(client.getOutputStream());
                connected = true;
            } catch (IOException e) {
                try {
                    client.close();
                } catch (IOException ioe) {
                }
                // A stream setup failure stops the server entirely, not just this client.
                closing = true;
            }

            if (!closing) {
                reader = new InputReaderThread(parent, in, channel.equals("MISC"));

                // tell printer that we are ready to start transferring data
                boolean done = false;
                parent.startTransfer(this, channel);
                registered = true;

                // The keepalive fires after 51 idle 100 ms sleeps, about 5.1 s. It writes a single
                // zero byte that the client receives as data.
                int count = 0;
                while (!closing && !done) {
                    try {
                        if (parent.availableBytes(this, channel) > 0) {
                            byte[] data = parent.readBytes(this, channel);

                            // this blocks until it can be sent
                            out.write(data);
                        } else {
                            // wait so we don't consume all cpu
                            sleep(100);

                            // wait at least 5 seconds before sending periodic
                            if (++count > 50) {
                                // We need to send some traffic so that if the
                                // remote end dies we can get the io error.

                                out.write(0);
                                count = 0;
                            }
                        }
                    } catch (Exception e) {
                        //close the connection when application terminated privously
                        done = true;
                    }
                }
            }

            closeConnection();
        }
    }

    /**
     * finishTransfer is called only if startTransfer was. connected is cleared last, which
     * releases a waiting shutdown.
     */
    void closeConnection() {

        // tell the printer that we are done
        if (registered) {
            parent.finishTransfer(this, channel);
            registered = false;
        }

        try {
            if (in != null) {
                in.close();
                in = null;
            }

            if (out != null) {
                out.close();
                out = null;
            }
        } catch (IOException e) {
        }

        if (reader != null) {
            reader.shutdown();
            reader = null;
        }

        connected = false;
    }

    void shutdown() {
        closing = true;

        try {
            // closing the client socket unblocks a pending write in run()
            Socket current = client;
            if (current != null) {
                current.close();
            }

            // sleep is static, so this pauses the caller of shutdown until run has finished
            // closeConnection.
            while (connected) {
                sleep(100);
            }

            if (client != null) {
                client.close();
                client = null;
            }

            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (Exception ioe) {
        }
    }
}
