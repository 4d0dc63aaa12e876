/*
 * Collects the bytes delivered for a transfer into memory, either raw or Base64-encoded, until an
 * ACK (0x06) byte arrives or the transfer is closed. takeBytes hands over the data only after that
 * point and clears done, so the same buffer can collect the next response.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ResponseBuffer implements PortListener {
    private com.dalvivik.pma.status.PrinterSession context = null;
    private OutputStream sink = null;
    /**
     * Set by an ACK or by markClosed; while it is true, appendData drops every incoming byte.
     */
    private boolean done = false;

    public ResponseBuffer(com.dalvivik.pma.status.PrinterSession printer, boolean doBase64, int maxSize) {
        context = printer;

        // maxSize only sets the initial capacity of the raw buffer, which can still grow; the
        // Base64 sink ignores it.
        if(doBase64)
            sink = new Base64OutputStream();
        else
            sink = new ByteArrayOutputStream(maxSize);
    }

    public ResponseBuffer(com.dalvivik.pma.status.PrinterSession printer, int maxSize) {
        this(printer, false, maxSize);
    }

    public void markClosed(String idString) {
        done = true;
    }

    public void appendData(String idString, byte[] bytes) {
        for(int i=0; i<bytes.length && ! done; ++i) {
            byte b = bytes[i];

            // The ACK itself is not stored, and later bytes in the same call are skipped. For
            // example, {'A','B',0x06,'C'} stores "AB".
            if(b == 0x06) {
                done = true;
            }
            else {
                try {
                    sink.write(b);
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public com.dalvivik.pma.status.PrinterSession getPrinter() {
        return context;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * For the Base64 sink this is the encoder's output count, not the number of input bytes.
     */
    public int size() {
        if(sink instanceof ByteArrayOutputStream)
            return ((ByteArrayOutputStream) sink).size();
        else if(sink instanceof Base64OutputStream)
            return (int) ((Base64OutputStream) sink).getOutputCount();
        else
            return 0;
    }

    /**
     * Returns null until done. The raw sink is reset after copying so the next round starts empty;
     * the Base64 sink is not reset here.
     */
    public byte[] takeBytes() {
        byte[] bytes = null;

        if(done) {
            if(sink instanceof ByteArrayOutputStream) {
                bytes = ((ByteArrayOutputStream) sink).toByteArray();
                ((ByteArrayOutputStream) sink).reset();
            }
            else if(sink instanceof Base64OutputStream) {
                bytes = ((Base64OutputStream) sink).getBuffer();
            }

            done = false;
        }

        return bytes;
    }
}
