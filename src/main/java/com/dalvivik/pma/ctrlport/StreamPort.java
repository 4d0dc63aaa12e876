package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.codec.PrinterSession;

import java.io.IOException;

/**
 * The base class for ports that deliver/receive uninterpreted bits.
 */
public abstract class StreamPort
    implements LinkPort {

    /**
     * The hex formatter.
     */
    protected TraceLogger hexLog = new TraceLogger();

    /**
     * The error destination.
     */
    protected PrinterSession errorSink = null;

    /**
     * The time of the last read.
     */
    protected long lastReadTime = System.currentTimeMillis();

    /**
     * The time of the last write.
     */
    protected long lastWriteTime = lastReadTime;

    /**
     * Bytes read and written so far.
     */
    protected long byteCount = 0;
    
    /**
     * Create an instance of a control port agent.
     */
    public StreamPort() {
    }

    /**
     * Set the serial settings; ignored by default.
     *
     * @param portValue PmaSerialSettings
     * @param hardwareFlowCtrl use hardware flow control
     */
    public void setPort(PmaSerialSettings portValue, boolean hardwareFlowCtrl) {
    }
    
    /**
     * Get the serial settings; none by default.
     *
     * @return PmaSerialSettings
     */
    public PmaSerialSettings getPort() {
        // Ports that do not override this return null, so callers must check before use.
        return null;
    }

    /**
     * Get the device name; none by default.
     * @return String
     */
    public String getDeviceNameValue() {
        return null;
    }
    
    /**
     * Accept a text message.
     *
     * @param text The incoming text message.
     */
    public void onText(String text) {
    }

    /**
     * Accept an event code.
     *
     * @param state A machine state code.
     */
    public void onCode(int state) {
    }

    /**
     * Set the destination for error codes.
     *
     * @param psess The error destination.
     */
    public void setErrorSinkValue(PrinterSession psess) {
        this.errorSink = psess;
    }

    /**
     * Get the destination for error codes.
     *
     * @return The error destination.
     */
    public PrinterSession getErrorSinkValue() {
        return this.errorSink;
    }

    /**
     * Send data out the control port.
     *
     * @param data The data block.
     */
    public void sendData(byte[] data) {
        try {
            this.writeBytes(data, 3);            
        } catch (IOException ioex) {
            // An I/O failure is reported as code 60 to the error sink; if no sink has been set,
            // this throws NullPointerException.
            errorSink.getHost().postCode(60);
        }
    }

    /**
     * Get the number of seconds since the last data I/O.
     *
     * @return The number of seconds since the last data I/O.
     */
    public long getIdleSeconds() {
        // Idle time counts from the later of the last read and the last write; both start at
        // construction time.
        long latestTime = Math.max(lastReadTime, lastWriteTime);
        long curTime = System.currentTimeMillis();
        // Integer division truncates, so for example 1999 ms reports as 1 second.
        long idleSeconds = (curTime - latestTime) / 1000;
        return idleSeconds;
    }

    /**
     * Get the number of seconds since the last data read.
     *
     * @return The number of seconds since the last data read.
     */
    public long getSecondsSinceRead() {
        long curTime = System.currentTimeMillis();
        long idleSeconds = (curTime - lastReadTime) / 1000;
        return idleSeconds;
    }

    /**
     * Get the number of seconds since the last data write.
     *
     * @return The number of seconds since the last data write.
     */
    public long getSecondsSinceWrite() {
        long curTime = System.currentTimeMillis();
        long idleSeconds = (curTime - lastWriteTime) / 1000;
        return idleSeconds;
    }

    public long getByteCount() {
        return byteCount;
    }

    /**
     * Close the port.
     */
    public abstract boolean closePort();

    /**
     * Initialize the port.
     */
    public abstract int init()
        throws Exception;
    
    /**
     * Flush any pending buffered writes.
     *
     * @return The number of drained bytes.
     * @throws IOException If an I/O error occurs.
     */
    public int drain()
        throws IOException {
        // By default there is no buffering, so nothing is drained.
        return 0;
    }

    /**
     * Write a block of bytes.
     *
     * @param data The data bytes.
     * @param flags The write flags.
     * @throws IOException If an I/O error occurs.
     */
    public abstract void writeBytes(byte[] data, int flags)
        throws IOException;

    /**
     * Read a block of bytes.
     *
     * @param data The data bytes.
     * @return The number of bytes read.
     */
    public abstract int readBytes(byte[] data);

}
