package com.dalvivik.pma.event;

import java.util.Observer;

/**
 * Marks an observer that uses the printer's session: adding one to a
 * PrinterSession opens (or resumes) the connection, detaching it lets it idle out.
 */
public interface PrinterObserver extends Observer {
}
