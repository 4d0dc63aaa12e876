package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.pdb.PrinterConnection;

/**
 * Receives the answer data of a message.
 */
public interface ResponseSink {

    /**
     * Marks the response as complete.
     */
    public void markDone(String tag);

    /**
     * Appends received answer bytes for the given tag.
     */
    public void append2(String tag, byte[] bytes);

    /**
     * Retrieves the object that implements <code>PrinterMaintenance</code>
     * that owns this response sink.
     */
    public PrinterConnection getOwner();
}
