package com.dalvivik.pma.device;

import java.util.Observer;

/**
 * Marks an observer that uses the printer's session: adding one to a
 * Printer opens (or keeps) the connection, deleting it lets the lease run out.
 */
public interface PrinterObserver extends Observer {

    /** Called when the printer's connection is about to close. */
    void closingConnection();
}
