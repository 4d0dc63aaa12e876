package com.dalvivik.pma.ctrlport;


import java.io.IOException;

/**
 * PMA standard implementation of {@link CtrlPort}, which implements almost every method except
 * {@link CtrlPort#init()}, {@link CtrlPort#closePort()}, {@link CtrlPort#writeBytes(byte[], int)}
 * and {@link CtrlPort#readBytes(byte[])}. This class also maintains read/write statistics.
 * 
 * @see #lastWriteTime
 * @see #lastReadTime
 * 
 */
public abstract class BaseControlPort implements CtrlPort {

    /**
     * Trace log of the bytes sent and received, used for debugging and tracing port
     * communications.
     */
    protected TraceLog traceLog = new TraceLog();

    /**
     * A reference to the owning printer session.
     */
    protected PortOwner printer = null;

    /**
     * The last time a byte was read. This is initialized to the object's creation time, and is
     * updated whenever {@link #readBytes(byte[])} reads one or more bytes.
     */
    protected long lastReadTime = System.currentTimeMillis();

    /**
     * The last time a byte was written. This is initialized to the object's creation time, and is
     * updated whenever {@link #writeBytes(byte[], int)} writes one or more bytes.
     */
    protected long lastWriteTime = lastReadTime;

    /** Does nothing by default. */
    public void setHost(String host) {
    }

    /** Returns null by default. */
    public String getHost() {
        return null;
    }

    /** Does nothing by default. */
    public void setPortNumber(int portNumber) {
    }

    /**
     * Does nothing by default.
     */
    public void setPort(PmaSerialSettings settings, boolean enableTrace) {
    }

    /**
     * Returns null by default.
     */
    public PmaSerialSettings getPort() {
        return null;
    }

    /**
     * @see com.dalvivik.pma.ctrlport.CtrlPort#setPrinter(com.dalvivik.pma.messages.PrinterSession)
     */
    public void setPrinter(PortOwner printer) {
        this.printer = printer;
    }

    /**
     * @see com.dalvivik.pma.ctrlport.CtrlPort#getPrinter()
     */
    public PortOwner getPrinter() {
        return printer;
    }

    /**
     * Writes a byte array with up to 3 retries, reporting a write failure to the printer.
     * 
     * @param bytes the bytes to write to the port
     */
    public void send(byte[] bytes) {
        try {
            // The 3 is the retry count handed to writeBytes; once those retries are used up the
            // failure is not rethrown, so callers of send never see an exception, only the error
            // code set on the printer.
            writeBytes(bytes, 3);
        } catch (IOException e) {
            // Assumes a printer session has been attached with setPrinter; with none attached, a
            // write failure ends in a NullPointerException here instead of error 57.
            printer.addStatus(57);
        }
    }

    /**
     * Returns seconds since the latest activity as a read or write operation.
     * 
     * @return the number of seconds since a byte was read or written
     * 
     * 
     * @see #lastReadTime
     * @see #lastWriteTime
     * @see #getSecondsSinceRead()
     * @see #getSecondsSinceWrite()
     */
    public long getIdleSeconds() {
        // Takes the later of the two timestamps, so either direction of traffic resets the idle
        // count.
        long max = Math.max(lastReadTime, lastWriteTime);
        // Integer division truncates, so 1999 ms since the last activity reports 1 second.
        return (System.currentTimeMillis() - max) / 1000;
    }

    /**
     * Returns seconds since the latest read operation.
     * 
     * @return the number of seconds since a byte was last successfully read.
     * 
     * @see #lastReadTime
     * @see #getIdleSeconds()
     * @see #getSecondsSinceWrite()
     */
    public long getSecondsSinceRead() {
        // Until the first read, this counts from object creation, because lastReadTime starts at
        // the construction time.
        return (System.currentTimeMillis() - lastReadTime) / 1000;
    }

    /**
     * Returns seconds since the latest write operation.
     * 
     * @return the number of seconds since a byte was last successfully written.
     * 
     * @see #lastWriteTime
     * @see #getIdleSeconds()
     * @see #getSecondsSinceRead()
     */
    public long getSecondsSinceWrite() {
        // Counts from object creation until the first successful write, because lastWriteTime
        // starts at the construction time.
        return (System.currentTimeMillis() - lastWriteTime) / 1000;
    }

    /**
     * Returns 0 always. Subclasses return the real byte count of their port.
     * 
     * @return number of bytes available
     */
    public int available() throws IOException {
        return 0;
    }

    /**
     * Perform port-specific initialization. This may throw a variety of exceptions for I/O or
     * invalid port/host problems.
     * 
     * @return zero on success
     * @throws Exception if a port-related error occurs
     */
    public abstract int init() throws Exception;

    /**
     * Closes the port and sets internal references to null, if applicable.
     * 
     * @return true if successful
     */
    public abstract boolean closePort();

    /**
     * A method to write one or more bytes to the port.
     * 
     * @param bytes the byte array to write
     * @param retries the number of retries when writing the byte array fails
     * @throws java.io.IOException
     */
    public abstract void writeBytes(byte[] bytes, int retries) throws IOException;

    /**
     * A method to read bytes from the port into a given byte[] buffer.
     * 
     * @param buf the buffer that receives the bytes that are read
     * @return number of bytes read
     */
    public abstract int readBytes(byte[] buf);

}
