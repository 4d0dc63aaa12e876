package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.status.PrinterSession;

/**
 * A listener that collects port results.
 *
 */
public class ResponseListener
    implements PortListener {

    /**
     * The associated printer.
     */
    private PrinterSession printer = null;

    /**
     * The catenated data.
     */
    private String buffer = "";

    /**
     * Has this channel been closed?
     */
    private boolean closed = false;

    /**
     * Establish a new listener.
     *
     * @param printer The associated printer.
     */
    public ResponseListener(PrinterSession printer) {
        this.printer = printer;
    }

    /**
     * Mark this listener as closed.
     *
     * @param sessName The session name of the printer.
     */
    public void markClosed(String sessName) {
        // The session name is ignored; one flag covers every printer.
        this.closed = true;
    }

    /**
     * Append data to this listener.
     *
     * @param sessName The session name of the printer.
     * @param data The binary data.
     */
    public void appendData(String sessName, byte[] data) {
        // The bytes are decoded with the platform default charset, and each call builds a new
        // string.
        buffer += new String(data);
    }

    /**
     * Get the associated printer for this listener.
     *
     * @return the associated printer.
     */
    public PrinterSession getPrinter() {
        return this.printer;
    }

    /**
     * Report whether or not this channel was closed.
     *
     * @return true if the channel was closed.
     */
    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Get the accumulated string data.
     *
     * @return the string data.
     */
    public String getBuffer() {
        return this.buffer;
    }

}
