package com.dalvivik.pma.ctrlport;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * A socket-based implementation of the {@link CtrlPort} interface, used for Ethernet printer
 * communications. Reads are tried up to 3 times.
 * 
 */
public class SocketControlPort extends BaseControlPort {

    /**
     * The IP address, literal or TCP name. Set before calling {@link #init()}.
     */
    protected String host;

    /**
     * The printer's listening TCP port number. Set before calling {@link #init()}.
     */
    protected int portNumber;

    /** The TCP/IP stream socket used for the Ethernet connection */
    private Socket socket;

    private long byteCount = 0;

    /** The input stream of the socket. */
    protected DataInputStream input;

    /** The output stream of the socket. */
    protected DataOutputStream output;

    /**
     * Sets the host parameter, which is either a literal IP address or TCP name.
     * 
     * @param host the IP address or name of the printer
     * 
     * @see #getHost()
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Returns the host parameter, which is either a literal IP address or TCP name.
     * 
     * @return the IP address or name passed to {@link #setHost(String)}
     * 
     * @see #setHost(String)
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the TCP port number for this connection.
     * 
     * @param portNumber the TCP port number over which the host communicates
     */
    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    // CtrlPort forms of the members above (as the built SocketPort maps them)
    public void setLabel(String host) {
        setHost(host);
    }

    public String getLabel() {
        return getHost();
    }

    public void setReadTimeout(int portNumber) {
        setPortNumber(portNumber);
    }

    public void sendBytes(byte[] b) {
        send(b);
    }

    public int getStatus() throws IOException {
        return available();
    }

    public long getByteCount() {
        return byteCount;
    }

    /**
     * Closes the socket and sets its reference to null.
     * 
     * @return true if successful
     */
    public boolean closePort() {
        try {
            // Throws NullPointerException if init never succeeded; that is caught below and
            // reported as false.
            socket.close();
            socket = null;
            return true;

        } catch (Exception e) {
            socket = null;
            return false;
        }
    }

    /**
     * Opens the socket connection to the printer and its streams.
     * 
     * @return 0 when the connection was opened.
     */
    public int init() throws Exception {
        try {
            // The connect blocks in the calling thread; ConnectTask interrupts it after its
            // timeout, though a blocking connect may not react to an interrupt.
            socket = new Socket(host, portNumber);
            input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            output = new DataOutputStream(socket.getOutputStream());
        } catch (Exception e) {
            throw e;
        }
        return 0;
    }

    /**
     * Tries to write the given byte array to the port, retrying on failure.
     * 
     * @param b the byte[] to write to the port
     * @param nTries the number of retries before the exception is thrown
     * @throws java.io.IOException
     */
    public void writeBytes(byte[] b, int nTries) throws IOException {
        boolean success = false;
        traceLog.trace(b, ">  ");
        // Retries up to nTries more times after the first failure, so 3 allows 4 attempts in
        // total, with no delay between them.
        while (!success) {
            try {
                output.write(b);
                byteCount += b.length;
                lastWriteTime = System.currentTimeMillis();
                success = true;
            } catch (IOException e) {
                if (nTries-- <= 0) {
                    throw e;
                }
            }
        }
    }

    /**
     * Reads the bytes available from the socket's input stream into the buffer and returns the
     * number of bytes read. This method stops trying after 3 tries.
     * 
     * @param b the buffer that will receive incoming bytes
     * @return int for the number of bytes read into the buffer
     */
    public int readBytes(byte[] b) {

        int bytesRead = 0;
        int nTries = 0;
        boolean success = false;

        while (!success && nTries++ < 3) {

            try {
                // A non-blocking check: when nothing is buffered, 0 is returned at once rather
                // than waiting in read.
                if (input.available() == 0) {
                    bytesRead = 0;
                } else {
                    // At end of stream read returns -1, which is passed on; PortDispatcher treats
                    // a negative count as a port failure.
                    bytesRead = input.read(b);
                    byteCount += bytesRead;
                    lastReadTime = System.currentTimeMillis();
                }
                success = true;
            } catch (IOException e) {
                if (printer.isSessionOpen()) {
                    // An I/O failure resets the session before the next try, which assumes a
                    // printer session is attached.
                    printer.restartSession(true, 0);
                }
            }
        }

        if (!success && printer.isSessionOpen()) {
            printer.addStatus(56);
        }
        // Logged on every call, including empty reads.
        traceLog.trace(b, bytesRead, "<  ");

        return bytesRead;
    }

    /**
     * Returns how many bytes can be read from the socket's input stream.
     * 
     * @return the number of bytes the socket says are available to read, or 0 if not opened
     */
    public int available() throws IOException {
        return input == null ? 0 : input.available();
    }
}
