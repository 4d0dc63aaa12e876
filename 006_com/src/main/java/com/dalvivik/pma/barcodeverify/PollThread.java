package com.dalvivik.pma.barcodeverify;

import java.util.Date;

/**
 * This class is the PollThread class which extends Thread.  It is responsible for polling the channel
 *    for incoming "****BVFY" Barcode Verify data.
 */


class PollThread
        extends Thread {
    // this is the Frame object that will update the GUI when it receives bytes
    protected BarcodeVerificationFrame frame;

    // indicates whether the thread should keep reading
    protected volatile boolean stopRequested = false;

    /**
     * main constructor - saved reference to dialog window
     */
    public PollThread(BarcodeVerificationFrame f) {
        // store the Frame reference so it can forward the updates to it
        frame = f;
        // register for COM channel messages
        frame.session.connection.channel.register(this, "****BVFY");
    }

    /**
     * overrides Thread.run()
     */
    public void run() {
        // stopRequested is volatile so a stop set from the GUI thread is seen here on the next
        // pass.
        while (!stopRequested) {
            // Polling every 50 ms when nothing is waiting keeps this loop from spinning.
            if (frame.session.connection.channel.available(this, "****BVFY") == 0) {
                try {
                    this.sleep(50);
                } catch (Exception e) {
                }
            } else {
                // processBytes runs on this thread, not the Swing event thread.
                byte[] data = frame.session.connection.channel.receive(this, "****BVFY");
                // send the data to the Frame object.  It will in turn put the values in a table
                // and they will appear in the gui.
                frame.processBytes(data, new Date());
            }
        }

        // getting here means we've been told to stop
        // remove the subscription to COM messages 
        frame.session.connection.channel.unregister(this, "****BVFY");

        try {
            // Waits a second after unregistering before dropping the frame reference.
            this.sleep(1000);
        } catch (Exception e) {
        }

        frame = null;
    }

    /**
     * User has requested to stop this thread from running
     */
    public void requestStop() {
        stopRequested = true;
    }
}
