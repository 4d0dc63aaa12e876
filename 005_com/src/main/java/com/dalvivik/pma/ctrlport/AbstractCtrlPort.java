/*
 * Supplies the control-port behaviour that does not depend on the transport. Subclasses implement
 * opening, closing and raw byte reads and writes. sendBytes wraps writeBytes and sends an
 * IOException to the error handler's owner, so setErrorHandler must be called before sendBytes is
 * used. Subclass I/O updates the two timestamps that the elapsed-time getters read. Label,
 * timeout, port and flush are no-op defaults that a subclass may override.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.messages.PrinterSession;

import java.io.IOException;

/**
 * Provides the implementation for all {@link CtrlPort} methods that are
 * common to all implementations.
 */
public abstract class AbstractCtrlPort implements CtrlPort {

    protected HexDumper dumper = new HexDumper();
    protected PrinterSession errorHandler = null;

    /**
     * Both timestamps start when the object is built, so before any I/O the idle getters count
     * from construction. The write time copies the read time, so the two start at the same
     * instant.
     */
    protected long lastReadTime = System.currentTimeMillis();
    protected long lastWriteTime = lastReadTime;

    public void setLabel(String label) {
        // nothing here...
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public void setTimeout(int timeout) {
        // nothing here...
    }

    public void setPort(PmaSerialSettings settings, boolean hardwareFlowCtrl) {
        // nothing here...
    }

    @Override
    public PmaSerialSettings getPort() {
        return null;
    }

    @Override
    public void setErrorHandler(PrinterSession session) {
        errorHandler = session;
    }

    @Override
    public PrinterSession getErrorHandler() {
        return errorHandler;
    }

    public void sendBytes(byte[] bytes) {
        try {
            // Asks the subclass for at most 3 write attempts. How it uses that count is up to the
            // subclass.
            writeBytes(bytes, 3);
        } catch (IOException e) {
            errorHandler.getOwner().reportError(60);
        }
    }

    @Override
    public long getIdleSeconds() {
        // Idle time counts from whichever of the last read or the last write is more recent.
        // Integer division truncates, so 2999 ms idle gives 2.
        long latest = Math.max(lastReadTime, lastWriteTime);
        return (System.currentTimeMillis() - latest) / 1000;
    }

    @Override
    public long getSecondsSinceRead() {
        return (System.currentTimeMillis() - lastReadTime) / 1000;
    }

    @Override
    public long getSecondsSinceWrite() {
        return (System.currentTimeMillis() - lastWriteTime) / 1000;
    }

    public abstract int init() throws Exception;

    public abstract boolean closePort();

    public abstract void writeBytes(byte[] output, int maxAttempts) throws IOException;

    public abstract int readBytes(byte[] buffer);

    @Override
    public int flush() throws IOException {
        return 0;
    }
}
