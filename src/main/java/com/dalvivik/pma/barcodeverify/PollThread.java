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
        frame.session.getPrinter().addStreamReader(this, "****BVFY");
    }

    /**
     * overrides Thread.run()
     */
    public void run() {
        // stopRequested is volatile so a stop set from the GUI thread is seen here on the next
        // pass.
        while (!stopRequested) {
            // Polling every 50 ms when nothing is waiting keeps this loop from spinning.
            if (frame.session.getPrinter().getAvailable(this, "****BVFY") == 0) {
                try {
                    this.sleep(50);
                } catch (Exception e) {
                }
            } else {
                // addBarcode runs on this thread, not the Swing event thread.
                byte[] data = frame.session.getPrinter().getBytes(this, "****BVFY");
                // hand the data to the frame's session, which stores each label it completes;
                // the frame's table shows them.
                frame.session.addBarcode(data, new Date());
            }
        }

        // getting here means we've been told to stop
        // remove the subscription to COM messages 
        frame.session.getPrinter().removeStreamReader(this, "****BVFY");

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
