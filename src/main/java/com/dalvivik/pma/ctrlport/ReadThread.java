package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.PpmUtils;

/**
 * A thread that reads a byte stream received from a printer channel and calls a ResponseHandler
 * with the bytes. This is the base class for ReadThreads that filter the incoming stream. An
 * instance of this class stops when {@link #requestStop()} is called or its idle timeout, if any,
 * has elapsed.
 * 
 */
public class ReadThread extends Thread {

    /**
     * The interface implementation that receives collected bytes from the ReadThread's run() loop.
     */
    protected ResponseHandler handler = null;

    /**
     * The key of the dispatcher channel to which the ReadThread is bound.
     */
    protected String sessionKey = null;

    /**
     * The flag that is set by {@link #requestStop()}. When true, the read loop ends.
     */
    protected volatile boolean stopped = false;

    /**
     * The last time data was received. The initial value is set when the read loop starts.
     */
    private long lastActivity = 0;

    /**
     * The idle interval after which the read thread stops. This is set in the constructor.
     */
    private long timeoutMillis = 0;

    /**
     * Constructs a basic ReadThread.
     * 
     * @param handler the handler that receives incoming data
     * @param sessionKey the key of the port dispatcher's channel
     * @param timeoutMillis the wait time before the thread ends on an idle connection. Enter zero
     *        to keep the thread open indefinitely, (e.g. for polling channels).
     * @see #requestStop()
     */
    public ReadThread(ResponseHandler handler, String sessionKey, long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        this.sessionKey = sessionKey;
        this.handler = handler;
    }

    /**
     * Creates a ReadThread that does not terminate automatically after an idle timeout, for use
     * with channels where responses are not predictable.
     * 
     * @param handler the event handler to receive captured data
     * @param sessionKey the key of the port dispatcher's channel
     */
    public ReadThread(ResponseHandler handler, String sessionKey) {
        this(handler, sessionKey, 0);
    }

    /**
     * The actual read loop. When data is available, it is immediately sent to the
     * ResponseHandler.
     */
    public void run() {
        // With a null handler the thread ends immediately without attaching or notifying.
        if (handler != null) {
            PrinterConnection session = handler.getSession();
            session.beginTransfer(this, sessionKey);
            // The idle timer starts only when the loop starts, not at construction.
            lastActivity = System.currentTimeMillis();

            while (!stopped) {
                int available = session.getTransferStatus(this, sessionKey);
                if (available > 0) {
                    handler.onData(sessionKey, session.readBlock(this, sessionKey));
                    lastActivity = System.currentTimeMillis();
                } else {
                    long elapsed = System.currentTimeMillis() - lastActivity;
                    // A timeout of 0 disables the idle stop; e.g. with 5000 the thread ends after
                    // 5 s without data.
                    if (timeoutMillis != 0 && elapsed >= timeoutMillis) {
                        stopped = true;
                    } else {
                        PpmUtils.pause(50);
                    }
                }
            }

            session.endTransfer(this, sessionKey);
            // onFinished is called on both a requested stop and an idle timeout, after the reader
            // is detached.
            handler.onFinished(sessionKey);
        }
    }

    /**
     * Set the flag that causes the read loop to fall through to handler.onFinished().
     */
    public void requestStop() {
        this.stopped = true;
    }

} // ReadThread
