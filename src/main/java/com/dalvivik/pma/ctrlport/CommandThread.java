package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.PpmUtils;

/**
 * Polls the printer for one or more named transfers and forwards the received
 * data to a ResponseSink.
 */

public class CommandThread extends Thread {

    /*
     * Sink that receives the data and completion notifications; also provides
     * the PrinterMaintenance object.
     */
    protected ResponseSink session = null;

    protected String currentName = null;

    protected volatile boolean stopRequested = false;

    private String[] names = null;

    private long lastActivity = 0;

    private long idleTimeout = 0;

    /**
     * Class constructor.
     * <p>
     * The sink is sent a markDone event for all names when the polling loop
     * ends. A non-zero <code>timeout</code> stops polling after that many
     * milliseconds without data.
     */
    public CommandThread(ResponseSink sink, String[] names, long timeout) {
        super();
        this.idleTimeout = timeout;
        this.names = names;
        this.session = sink;
        // With a null or empty names array, currentName stays null and run() returns at once.
        if ((names != null) && (names.length > 0))
            this.currentName = names[0];
    }

    public CommandThread(ResponseSink sink, String name, long timeout) {
        this(sink, new String[] { name }, timeout);
    }

    /**
     * Class constructor without an idle timeout.
     * 
     * @param sink
     *            ResponseSink
     * @param name
     *            String Name of the transfer to read.
     */
    public CommandThread(ResponseSink sink, String name) {
        this(sink, name, 0);
    }

    /**
     * Starts a transfer for every name, then polls them in turn and forwards
     * the data until told to stop, and finally ends the transfers.
     */
    public void run() {
        if (session == null || names == null || names.length <= 0)
            return;

        PrinterConnection printer = session.getOwner();

        // start listener for all inputs
        for (int n = 0; n < names.length; n++) {
            printer.beginTransfer(this, names[n]);
        }

        int index = 0;
        boolean hasData = false;

        lastActivity = System.currentTimeMillis();
        while (!stopRequested) {
            // Keeps reading the same name while it has data; only an empty poll moves on to the
            // next name.
            if (printer.getTransferStatus(this, currentName) > 0) {
                hasData = true;
                session.append2(currentName,
                        printer.readBlock(this, currentName));
                lastActivity = System.currentTimeMillis();
            } else {
                index++;
                // After a full pass the idle timer is checked only when the pass found no data,
                // and that is also the only time polling sleeps.
                if (index >= names.length) {
                    if (!hasData) {
                        long inactive = System.currentTimeMillis() - lastActivity;
                        if ((idleTimeout != 0) && (inactive >= idleTimeout)) {
                            // An idleTimeout of 0 disables the idle stop, leaving requestStop as
                            // the only exit.
                            stopRequested = true;
                        }
                        // throttle polling when no data is waiting
                        PpmUtils.pause(50);
                    }
                    index = 0;
                    hasData = false;
                }
                currentName = names[index];
            }
        }
        // Every name gets endTransfer and markDone, whether the loop ended by request or by idle
        // timeout.
        for (int n = 0; n < names.length; n++) {
            printer.endTransfer(this, names[n]);
            session.markDone(names[n]);
        }
    }

    /**
     * Set flag that will cause the polling loop to terminate.
     */
    public void requestStop() {
        stopRequested = true;
    }

}
