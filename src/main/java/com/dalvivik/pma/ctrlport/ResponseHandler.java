package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.pdb.PrinterConnection;

/**
 * A strategy interface used by {@link ReadThread} and its derived classes for delivering data
 * received from the printer. A specific implementation can peform any filtering and/or assembly for
 * lines, strings or binary data and supply the final byte array for use.
 * 
 */
public interface ResponseHandler {
    /**
     * Called by the supplied {@link ReadThread} whenever the
     * {@link com.dalvivik.pma.pdb.Printer printer} has delivered data.
     * 
     * @param key the key of the corresponding
     *        {@link com.dalvivik.pma.ctrlport.PortDispatcher port dispatcher} channel
     * @param buffer the buffer that contains the byte(s) that were received from the printer.
     */
    public void onData(String key, byte[] buffer);

    /**
     * Called when the read stops (e.g. when an ACK is received or the read thread is stopped).
     * 
     * @param key the key of the corresponding
     *        {@link com.dalvivik.pma.ctrlport.PortDispatcher port dispatcher} channel
     */
    public void onFinished(String key);

    /**
     * Returns the printer that corresponds to this handler.
     * 
     * @return the {@link com.dalvivik.pma.pdb.Printer printer} from which this handler
     *         receives the incoming byte(s)
     */
    public PrinterConnection getSession();
}
