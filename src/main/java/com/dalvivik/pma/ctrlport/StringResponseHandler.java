package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.pdb.PrinterConnection;

/**
 * A simple {@link ResponseHandler} implementation without filtering used for simple
 * request/response methods. This class collects the received bytes as a string and records when
 * the read has finished. You set up a StringResponseHandler with the {@link Printer} that will
 * deliver the response byte stream; use it with a {@link ReadThread} to perform a read and
 * capture. The read can be stopped by calling {@link ReadThread#requestStop()}.
 * 
 */
public class StringResponseHandler implements ResponseHandler {

    /**
     * The {@link Printer printer} to which this handler is paired.
     */
    private PrinterConnection session = null;

    /**
     * The collected response text.
     */
    private String text = "";

    /**
     * This flag is set when the read has finished.
     */
    private volatile boolean finished = false;

    /**
     * Constructs a StringResponseHandler for a single-shot read operation.
     * 
     * @param session the {@link Printer printer} that will provide the input stream for the
     *        byte collection.
     */
    public StringResponseHandler(PrinterConnection session) {
        // A null session is stored as given; the ReadThread that uses this handler calls
        // getSession() and would fail on null.
        this.session = session;
    }

    /**
     * Called by the attached ReadThread when the read finishes. In this implementation, we set
     * the finished flag.
     * 
     * @param key the key of the corresponding
     *        {@link com.dalvivik.pma.ctrlport.PortDispatcher port dispatcher} channel
     */
    public void onFinished(String key) {
        // The flag is never cleared, so one handler serves one read; later data is still appended
        // after it is set.
        finished = true;
    }

    /**
     * Called by the attached ReadThread when it receives data from the input stream. In this
     * implementation, we append the data to the text String.
     * 
     * @param key the key of the dispatcher channel for this response handler
     * @param buffer the buffer that contains the raw byte(s) from the printer
     */
    public void onData(String key, byte[] buffer) {
        // Decodes each chunk separately with the platform charset, so a multi-byte character split
        // across two chunks may not decode correctly. No ACK handling is done here; the text keeps
        // whatever the read thread delivers.
        text = text + new String(buffer);
    }

    /**
     * Returns the printer that corresponds to this handler.
     * 
     * @return the {@link com.dalvivik.pma.pdb.Printer printer} from which this handler
     *         received the input
     */
    public PrinterConnection getSession() {
        return session;
    }

    /**
     * Returns the current state of the finished flag.
     * 
     * @return true when read operation has terminated
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Returns the response text.
     * 
     * @return the text String that has been collected during the read operation by this class's
     *         {@link #onData(String, byte[])} method.
     */
    public String getText() {
        return text;
    }

}
