/*
 * Runs a polling loop that feeds two byte transfers on the controller's connection, tagged
 * ****BVFY and ****PLBL, into one shared ResultBuffer through the LabelVerifier. The constructor
 * opens both transfers; run reads at most one byte from each per pass and hands the buffer to
 * collectLabels when its flags mark a batch ready; shutdown stops the loop and waits until the
 * transfers are finished.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.status.PrinterConstants;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Date;

//-----------------------------------------------------------------------------

class VerifyThread extends Thread implements PrinterConstants {

    protected LabelVerifier controller;
    protected volatile boolean stopRequested = false;
    private boolean running = false;
    ResultBuffer buf;

    //--------------------------------------------------------------------------
    public VerifyThread(LabelVerifier lv) {
        this.controller = lv;
        buf = new ResultBuffer();
        lv.connection.startTransfer(this, "****BVFY");
        lv.connection.startTransfer(this, "****PLBL");
    }

    //--------------------------------------------------------------------------
    public void run() {
        running = true;

        while (!stopRequested) {
            boolean sleep = true;

            // BVFY bytes are read only while the buffer is not yet marked verified.
            if ((null != controller) && (null != controller.connection) && !buf.verified && controller.connection.pollTransfer(this, "****BVFY") != 0) {
                byte b = controller.connection.readByte(this, "****BVFY");
                controller.appendByte(b, buf);
                sleep = false;
            }

            // PLBL bytes are read only while the buffer is not paused.
            if ((null != controller) && (null != controller.connection) && !buf.paused && controller.connection.pollTransfer(this, "****PLBL") != 0) {
                byte b = controller.connection.readByte(this, "****PLBL");
                controller.appendFrameByte(b, buf);
                sleep = false;
            }

            //conditions for ending verification
            if (controller.hasRfid == true) {
                if (buf.finished) {
                    // With RFID, a finished batch is reported only when it was aborted and still
                    // holds data.
                    if (buf.aborted && buf.dirty) {
                        controller.collectLabels(buf, new Date());
                        buf.reset();
                    }
                } //not finished: report the labels collected so far
                else {
                    if (buf.dirty) {
                        controller.collectLabels(buf, new Date());
                        buf.reset();
                    }
                }
            } else {
                // Without RFID, the finished and unfinished branches act the same: only an aborted
                // buffer is reported and reset.
                if (buf.finished) {
                    if (buf.aborted) {
                        controller.collectLabels(buf, new Date());
                        buf.reset();
                    }

                } else {
                    if (buf.aborted) {
                        controller.collectLabels(buf, new Date());
                        buf.reset();
                    }
                }
            }

            // The 50 ms sleep happens only when neither channel supplied a byte, so bursts of data
            // are drained without delay.
            if (sleep) {
                PpmUtils.pause(50);
            }
        }
        controller.connection.finishTransfer(this, "****BVFY");
        if (controller.checkLabel) {
            controller.connection.finishTransfer(this, "****PLBL");
        }
        // running stays true through this one second pause, so shutdown waits for it too.
        PpmUtils.pause(1000);
        running = false;
    }

    //--------------------------------------------------------------------------
    public void shutdown() {
        stopRequested = true;
        // Waits in 50 ms steps; if run never started, running is false and this returns at once.
        while (running) {
            PpmUtils.pause(50);
        }
    }

}
