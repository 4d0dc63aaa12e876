package com.dalvivik.pma.oppanel;

import com.dalvivik.pma.ctrlport.PmaDemultiplexer;

/**
 * Responsible of reading all messages from the controller when the printer is offline and locked out.
 * It does the reading and discarding of the stream in a separate thread, to separate the PanelBase from pmaIO.
 */

class LockOutReader extends Thread {
    protected PnlBase op;                // keep a reference of panelbase for access to the lockOut() method
    protected String streamName;
    protected PmaDemultiplexer demuxer;       // provides the stream to be read and discarded.
    /**
     * Volatile so that stopReading() from another thread is seen by the loop.
     */
    protected volatile boolean stopReader = false;                    // flag to stop the reader thread


    // ----------------------------------------------------------------------
    // Constructor
    //
    // @param pb     PnlBase reference
    // @param pmaIO  PmaDemultipexer instance
    // @param stream stream to be read and discarded
    // ----------------------------------------------------------------------
    public LockOutReader(PnlBase pb, PmaDemultiplexer pmaIO, String stream) {
        op = pb;
        streamName = stream;
        demuxer = pmaIO;
        // The thread starts itself, so each new instance reads right away.
        start();
    }


    // ----------------------------------------------------------------------
    // Start the reading of the demux-stream.
    // ----------------------------------------------------------------------
    @Override
    public void run() {
        demuxer.addConsumer(this, streamName);            // register myself to the demultiplexer

        // read and discard messages until stoppped
        while (!stopReader) {
            // Polls every 50 ms while no data is pending; every message received triggers
            // lockOut() once.
            if (demuxer.getAvailable(this, streamName) > 0) {
                demuxer.getBytes(this, streamName);    // read but don't process.
                op.lockOut();                        // call the lockout routine
            } else {
                try {
                    sleep(50);
                } catch (Exception e) {
                }
            }
        }
        // Deregistration happens only after the loop ends, so the stream may still be routed here
        // briefly after stopReading().
        demuxer.removeConsumer(this, streamName);         // pmaIO should no longer route to this routine

        // wait a while before the thread ends
        try {
            sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // ----------------------------------------------------------------------
    // Called when there is no more interest in the contents of this stream.
    // ----------------------------------------------------------------------
    public void stopReading() {
        stopReader = true;  // the consumer will remove itself and the thread dies
    }

}
