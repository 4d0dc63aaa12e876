package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.status.PrinterSession;

/**
 * All port listeners must implement this interface.
 *
 */
public interface PortListener {

    /**
     * Mark this listener as closed.
     *
     * @param sessName The session name of the printer.
     */
    void markClosed(String sessName);

    /**
     * Append string data to this listener.
     *
     * @param sessName The session name of the printer.
     * @param data The string data.
     */
    void appendData(String sessName, byte[] data);

    /**
     * Get the associated printer for this listener.
     *
     * @return the associated printer.
     */
    PrinterSession getPrinter();

}
