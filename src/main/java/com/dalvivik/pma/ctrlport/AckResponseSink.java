/*
 * Collects the answer bytes of one response into either a ByteDecoder or a plain
 * ByteArrayOutputStream, chosen at construction. append2 copies bytes until it meets byte 6, which
 * ends the response without being stored, and markDone ends it as well. After that, incoming bytes
 * are ignored until takeBytes hands out the collected bytes and clears the done flag. Each take
 * therefore matches one response.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.ByteDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <code>ResponseSink</code> that collects answer bytes until an ACK byte is received.
 */
public class AckResponseSink implements ResponseSink {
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
    private OutputStream buffer         = null;
    /**
     * Set by byte 6 or by markDone. Only takeBytes clears it again.
     */
    private boolean done                = false;

    // ---------------------------------------------------------------------------------------------------------------
    //  initialization
    // ---------------------------------------------------------------------------------------------------------------
    public AckResponseSink(PrinterConnection owner,
                           boolean            enforceDecoding,
                           int                initCapacity)
    {
        this.owner = owner;
        // enforceDecoding selects a ByteDecoder. initCapacity is used only for the raw buffer.
        if (enforceDecoding) {
            buffer = new ByteDecoder();
        } else {
            buffer = new ByteArrayOutputStream(initCapacity);
        }
    }

    /**
     * Uses the raw ByteArrayOutputStream.
     */
    public AckResponseSink(PrinterConnection owner, int initCapacity) {
        this(owner, false, initCapacity);
    }

    // ---------------------------------------------------------------------------------------------------------------
    //  Implemented ResponseSink interface
    // ---------------------------------------------------------------------------------------------------------------
    public void markDone(String tag) {
        // The tag is ignored, so any caller can end the response.
        done = true;
    }

    public void append2(String tag, byte[] source) {
        int i = 0;

        // Given {65, 6, 66}: 65 is stored, 6 sets done, and 66 is dropped along with anything else
        // received before takeBytes.
        while ((i < source.length) && !done) {
            byte b = source[i++];

            // ACK ends the response
            if (b == 6) {
                done = true;
                continue;
            }
            try {
                buffer.write(b);
            } catch (IOException e) {
                // A failed write is printed, and the loop goes on with the next byte.
                e.printStackTrace();
            }
        }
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

    public  int size2() {
        // Counts the collected bytes for either buffer type, narrowing ByteDecoder's length to
        // int. Any other type reports 0.
        if (buffer instanceof ByteArrayOutputStream) {
            return ((ByteArrayOutputStream)buffer).size();
        } else if (buffer instanceof ByteDecoder) {
            return (int)((ByteDecoder)buffer).length();
        }
        return 0;
    }

    /**
     * Returns null until done; then returns the collected bytes and rearms the sink. A raw buffer
     * is reset, and a ByteDecoder is replaced by a fresh one, so each take holds one response.
     */
    public byte[] takeBytes() {
        byte[] result = null;

        if (done) {
            if (buffer instanceof ByteArrayOutputStream) {
                result = ((ByteArrayOutputStream)buffer).toByteArray();
                ((ByteArrayOutputStream)buffer).reset();
            } else if (buffer instanceof ByteDecoder) {
                result = ((ByteDecoder)buffer).toByteArray();
                buffer = new ByteDecoder();
            }
            done = false;
        }
        return result;
    }
}
