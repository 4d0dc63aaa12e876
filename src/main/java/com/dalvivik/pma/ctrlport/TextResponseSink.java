/*
 * Accumulates a response as text. Each chunk given to append2 is decoded with the platform default
 * charset and added to the end of the string, and markDone only sets a flag. Neither the text nor
 * the flag is ever cleared, so one instance holds a single response.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.pdb.PrinterConnection;

/**
 * Implements the ResponseSink interface for collecting
 * text responses.
 */
public class TextResponseSink implements ResponseSink {
    // ---------------------------------------------------------------------------------------------------------------
    //  Data
    // ---------------------------------------------------------------------------------------------------------------
    // --------------------------------------------------------
    //  owning Printer maintenance
    // --------------------------------------------------------
    private PrinterConnection owner    = null;

    // --------------------------------------------------------
    //  data members
    // --------------------------------------------------------
    private String text                 = "";
    /**
     * Set by markDone and never cleared. getText does not wait for it, so it may return partial
     * text.
     */
    private boolean done                = false;

    // ---------------------------------------------------------------------------------------------------------------
    //  initialization
    // ---------------------------------------------------------------------------------------------------------------
    public TextResponseSink(PrinterConnection owner) {
        this.owner = owner;
    }

    // ---------------------------------------------------------------------------------------------------------------
    //  Implemented ResponseSink interface
    // ---------------------------------------------------------------------------------------------------------------
    public void markDone(String tag) {
        done = true;
    }

    public void append2(String tag, byte[] source) {
        // Each chunk is decoded on its own and the tag is ignored, so text from every tag lands in
        // the same string.
        text += new String(source);
    }

    public PrinterConnection getOwner() {
        return owner;
    }

    // ---------------------------------------------------------------------------------------------------------------
    //  public interface
    // ---------------------------------------------------------------------------------------------------------------
    public boolean isDone() {
        return done;
    }

    public String getText() {
        return text;
    }
}
