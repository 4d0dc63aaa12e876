package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.pdb.PrinterConnection;

import java.io.ByteArrayOutputStream;

/**
 * An extension of the ReadThread class that reads data from a printer's input stream, drops
 * control characters and translates the other characters before passing the byte stream to an
 * attached ResponseHandler object.
 */
public class FilteredReadThread extends ReadThread {

    /** The buffer to build byte arrays for the response handler. */
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);

    /**
     * If set, 0x0C bytes are emitted as line feeds; clear by default.
     */
    boolean mapFormFeed = false;

    /**
     * Constructs a FilteredReadThread to read from the handler's printer whenever data is
     * available and send the filtered bytes to the ResponseHandler.
     * 
     * @param handler the handler to connect to this reader
     * @param sessionKey the key of the dispatcher channel to read from.
     * @param mapFormFeed if set, translate 0x0C bytes to line feeds
     */
    public FilteredReadThread(ResponseHandler handler, String sessionKey, boolean mapFormFeed) {
        super(handler, sessionKey);
        this.mapFormFeed = mapFormFeed;
    }

    /**
     * Creates a FilteredReadThread that keeps form feeds.
     * 
     * @param handler the event handler to receive captured data
     * @param sessionKey the key of the dispatcher channel to read from
     */
    public FilteredReadThread(ResponseHandler handler, String sessionKey) {
        // Keeps 0x0C bytes as they are; no idle timeout applies, since the inherited timeout stays
        // 0.
        this(handler, sessionKey, false);
    }

    /**
     * Runs the thread. If data is available from the printer's input pipe, it is translated and
     * passed to the user's ResponseHandler. An ACK (0x06) finishes the handler.
     */
    public void run() {

        PrinterConnection session = handler.getSession();
        session.beginTransfer(this, sessionKey);

        while (!stopped) {
            if (session.getTransferStatus(this, sessionKey) == 0) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                byte[] b = session.readBlock(this, sessionKey);
                buffer.reset();
                for (int i = 0; i < b.length; i++) {
                    // Masking makes the byte unsigned, so bytes 0x80 to 0xFF reach translate
                    // instead of the control branch.
                    int c = b[i] & 0xFF;
                    // Control bytes below 32 are dropped except LF, form feed and ACK; CR is
                    // dropped as well.
                    if (c < 32 && c != '\n') {
                        if (c == 0x0C) {
                            buffer.write(mapFormFeed ? (byte) '\n' : (byte) 0x0C); // conditionally
                            // translate
                            // form feeds
                        } else if (c == 0x06) {
                            // Text before the ACK is delivered first so the handler sees it before
                            // onFinished.
                            if (buffer.size() > 0) {
                                handler.onData(sessionKey, buffer.toByteArray());
                                buffer.reset();
                            }
                            // Reading continues after the ACK; this thread only ends on
                            // requestStop, and it does not call onFinished again on exit.
                            handler.onFinished(sessionKey);
                        }
                    } else {
                        buffer.write(ControlCharNames.mapCharCode(c));
                    }
                }
                // A chunk that arrives after a stop request is discarded.
                if (!stopped && buffer.size() > 0) {
                    handler.onData(sessionKey, buffer.toByteArray());
                }
            }
        }

        session.endTransfer(this, sessionKey);
    }

}
