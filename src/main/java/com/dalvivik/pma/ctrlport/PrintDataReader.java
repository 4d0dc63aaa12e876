/*
 * Reads a single named transfer until stopRequested is set, cleaning each received block before
 * handing it to the sink. Any byte below 32 other than newline is dropped, with two exceptions.
 * Form feed is kept, or written as a newline when convertFormFeed is set. Byte 6 flushes what is
 * buffered and marks the transfer done. All other bytes pass through ControlCharNames.translate.
 * Unlike the parent loop, this one has no idle timeout and calls markDone only when byte 6
 * arrives.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.pdb.PrinterConnection;

import java.io.ByteArrayOutputStream;

/**
 * A CommandThread subclass that filters the received data
 * for printable characters and handles end-of-report markers.
 */

public class PrintDataReader extends CommandThread {

    /**
     * Reset at the start of each block, so it holds only that block's output.
     */
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
    boolean convertFormFeed = false;

    public PrintDataReader(ResponseSink session,
            String name,
            boolean cvtFF) {
        super(session, name);
        convertFormFeed = cvtFF;
    }

    public PrintDataReader(ResponseSink session, String name) {
        this(session, name, false);
    }

    public void run() {
        PrinterConnection printer = session.getOwner();
        printer.beginTransfer(this, currentName);
        while (!stopRequested) {
            // A status of 0 means nothing is waiting, so the loop sleeps 50 ms before polling
            // again.
            if (printer.getTransferStatus(this, currentName) == 0) {
                try {
                    sleep(50);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                byte[] b = printer.readBlock(this, currentName);
                buffer.reset();
                for (int i = 0; i < b.length; i++) {
                    // Masking keeps bytes above 127 in the range 128 to 255. Without it they would
                    // turn negative and be dropped as control characters.
                    int c = b[i] & 0xFF;
                    // Control characters other than newline are dropped,
                    // except form feed and the end-of-report marker
                    if (c < 32 && c != 10) {
                        if (c == 12) {
                            buffer.write(convertFormFeed ?
                                    10 : 12);
                        } else if (c == 6) {
                            // Flushes first so data arrives before markDone. For a block "AB"
                            // followed by byte 6, "AB" is appended and then markDone is called,
                            // which leaves nothing to send below.
                            if (buffer.size() > 0) {
                                session.append2(currentName,
                                        buffer.toByteArray());
                                buffer.reset();
                            }
                            session.markDone(currentName);
                        }
                    } else {
                        buffer.write(ControlCharNames.translate(c));
                    }
                }
                // Sends bytes that follow the last marker, but skips them once a stop has been
                // requested.
                if (!stopRequested && (buffer.size() > 0)) {
                    session.append2(currentName, buffer.toByteArray());
                }
            }
        }
        // Closes the transfer opened at the start of run.
        printer.endTransfer(this, currentName);
    }

}
