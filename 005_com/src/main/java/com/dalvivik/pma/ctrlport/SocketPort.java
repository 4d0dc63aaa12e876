package com.dalvivik.pma.ctrlport;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * This class is used to send and receive data from a network printer over a
 * plain TCP socket, without any predefined protocol.
 */
public class SocketPort extends AbstractCtrlPort {
    /** IP address or hostname of the target network printer */
    protected String host;

    /** TCP/IP port number that the printer uses to send and receive data */
    protected int port;

    /** JAVA Socket Class */
    private Socket socket;

    /** Class used to read information from the socket connection */
    protected DataInputStream input;

    /** Class used to write data to the socket connection */
    protected DataOutputStream output;

    /**
     * Method used to set the IP address
     * 
     * @param sysaddr
     *            the Printer IP address
     */
    public void setLabel(String sysaddr) {
        // The label holds the host name or IP address used to open the socket.
        this.host = sysaddr;
    }

    /**
     * Method used to get the IP address
     * 
     * @return the Printer IP address
     */
    public String getLabel() {
        return this.host;
    }

    /**
     * Method used to set the Port number
     * 
     * @param timeout
     *            the Printer TCP Port number
     */
    public void setTimeout(int timeout) {
        // Despite its name, this value is used as the TCP port number in init().
        this.port = timeout;
    }

    /**
     * Method used to close the network connection to the printer.
     * 
     * @return true if port correctly closed
     */
    public boolean closePort() {
        try {
            // A null socket throws here as well and is reported as a failed close; socket is
            // cleared in either case.
            this.socket.close();
            this.socket = null;
            return true;
        } catch (Exception e) {
            this.socket = null;
            return false;
        }
    }

    /**
     * Method used to open a network connection to the printer.
     * 
     */
    public int init() throws Exception {
        // Opens the connection and blocks until it is made or fails; exceptions pass to the
        // caller, which maps them to result codes.
        this.socket = new Socket(this.host, this.port);
        this.input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.output = new DataOutputStream(this.socket.getOutputStream());
        return 0;
    }

    /**
     * Method used to write data to the socket connection.
     * 
     * @param tries
     *            number of retries after a failed write
     */
    public void writeBytes(byte buf[], int tries) throws IOException {
        boolean success = false;
        this.dumper.dump(buf, ">  ");
        // Retries the whole buffer after each IOException; a tries value of n allows n+1 attempts
        // before the last exception is rethrown.
        while (!success) {
            try {
                this.output.write(buf);
                this.lastWriteTime = System.currentTimeMillis();
                success = true;
            } catch (IOException e) {
                if (tries-- <= 0) {
                    throw e;
                }
            }
        }
    }

    /**
     * Method used to read data from a socket connection.
     * 
     * @param buf
     *            array to receive data
     * 
     */
    public int readBytes(byte[] buf) {
        boolean finished = false;
        int numBytes = 0;
        // Never blocks: returns 0 when nothing is available, and makes up to three attempts when
        // an IOException occurs.
        for (int retries = 0; !finished && retries < 3; retries++) {
            try {
                if (this.input.available() == 0) {
                    numBytes = 0;
                } else {
                    numBytes = this.input.read(buf);
                    this.lastReadTime = System.currentTimeMillis();
                }
                finished = true;
            } catch (IOException e) {
                if (this.errorHandler.isSessionOpen()) {
                    // Each failed attempt disconnects an open session, so later retries usually
                    // find it closed and the issue is not reported.
                    this.errorHandler.disconnect(true, 0);
                }
            }
        }
        if (!finished && this.errorHandler.isSessionOpen()) {
            this.errorHandler.getOwner().reportIssue(59);
        }
        this.dumper.dump(buf, numBytes, "<  ");

        return numBytes;
    }

    /**
     * Method used to see if there is any info to be read from the connection.
     * 
     * @return the number of bytes that can be read from the socket buffer.
     */
    public int flush() throws IOException {
        // Returns the number of unread bytes without discarding them; 0 before init().
        if (this.input == null) {
            return 0;
        } else {
            return this.input.available();
        }
    }
}
