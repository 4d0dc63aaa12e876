/*
 * Streams a stored printer configuration to the printer on its own thread and reports progress
 * into an optional ConfigFrame row. The constructor starts the thread at once. run registers with
 * the session worker and then copies bytes from PrinterSettings one at a time, sending a 41-byte
 * block whenever byte 29 appears and pausing for a printer handshake whenever byte 15 appears.
 * After the data ends or is cancelled, run releases the session input and, for a positive
 * configIndex, sends a final selection command. cancel blocks until run has set finished.
 */
package com.dalvivik.pma.cfg;

import java.io.InputStream;

import com.dalvivik.pma.pdb.ConfigFrame;
import com.dalvivik.pma.pdb.PrinterController;
import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.session.PrinterSession;

public class ConfigDownloader implements Runnable {
    private PrinterController printer;
    private PrinterSettings settings;
    private int slot;
    private ConfigFrame listener;
    private int configIndex;
    private PrinterSession printerLink;
    private boolean finished = false;
    /**
     * Flips on each successful handshake; while it is true, a successful handshake does not
     * refresh the progress text.
     */
    private boolean inMode = false;
    /**
     * Volatile because cancel writes it from another thread while run and waitForReply poll it.
     */
    private volatile boolean cancelled = false;

    private InputStream input = null;
    
    public ConfigDownloader(PrinterController printer, PrinterSettings settings, int slot,
                            ConfigFrame listener, int configIndex) {
        this.printer = printer;
        this.printerLink = printer.printerLink;
        this.settings = settings;
        this.listener = listener;
        this.slot = slot;
        this.configIndex = configIndex;
        
        // start thread
        Thread t = new Thread(this);
        // The thread starts as the last step, so every field above is assigned before run reads
        // it.
        t.start();
    }

    public ConfigDownloader(PrinterController printer, PrinterSettings settings, int slot, int configIndex) {
        this(printer, settings, slot, null, configIndex);
    }

    public int getSlot() {
        return slot;
    }

    private void writeByte(int buff) {
        byte[] bytes = {
            (byte)buff
        };
        printerLink.controlPort.writeBytes(bytes);
    }

    private boolean waitForReply() {
        int count = 0;
        boolean error = false;
        boolean success = false;
        // 180 polls of 250 ms each give the printer about 45 seconds to answer.
        int limit = 180;
        if (listener != null) {
            listener.statuses.setElementAt(ProductFrame.resources.getText("wait"), slot);
            listener.refreshRow(slot);
        }
        try {
            // Discards bytes already waiting, so that only a reply to the byte sent next is read.
            input.skip(input.available());
            printerLink.sendByteOptionalTimeout((byte)15, false);
            while (!cancelled) {  
                if (error) {
                    break;
                }
                if (success) {
                    break;
                }
                Thread.sleep(250);
                if (++count == limit) {
                    error = true;
                    continue;
                }
                if (input.available() != 0) {
                    int rc = input.read();
                    // Only reply byte 49 counts as success; any other byte ends the wait as an
                    // error.
                    if (rc == 49) {
                        success = true;
                        if (!inMode) {
                            reportProgress();
                        }
                    } else {
                        error = true;
                    }
                }
            }//end while
        } catch (Exception e) {
            error = true;
        }
        // True tells run to stop: a timeout, a wrong reply, an exception or a cancel.
        return error || cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getPercent() {
        return settings == null ? 100 : settings.getPercentComplete();
    }

     void reportProgress() {
        if (listener == null) {
            return;
        }
        listener.statuses.setElementAt(new String(settings.getPercentComplete()+"%"), slot);
        listener.refreshRow(slot);
    }

    public void run() {
        int buff = 0;
        int counter = 0;
        // Registering and obtaining the stream must happen before any data is sent, because
        // waitForReply reads replies from it; both are released under the same key after the loop.
        printerLink.sessionWorker.register(this, "INITCFGD");
        input = printerLink.sessionWorker.getInputStream(this, "INITCFGD");
        while (!cancelled) {
            buff = settings.read();
            if (buff == -1)
                break;
            // Byte 29 starts a fixed block: it and the next 40 bytes from settings go out together
            // as one 41-byte write.
            if (buff == 29) {
                byte[] b = new byte[41];
                b[0] = (byte)buff;
                for (int i = 1; i < 41; i++) {
                    int nextValue = settings.read();
                    b[i] = (byte)nextValue;
                }
                printerLink.sendWithTimeout(b);
            }
            else if (buff == 15) {
                if (waitForReply()) {
                    break;
                }
                // Each successful handshake toggles the mode, so successive handshakes alternate
                // between reporting and not reporting progress.
                inMode = !inMode;
            } else {
                writeByte(buff);
            }
            counter++;
            // Every 500 bytes the loop pauses 50 ms and refreshes the percentage in the listener
            // row.
            if (counter == 500) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
                reportProgress();
                counter = 0;
            }
        }
        printerLink.sessionWorker.closeInputStream(this, "INITCFGD");
        printerLink.sessionWorker.unregister(this, "INITCFGD");
        if (configIndex > 0) {
            // The last byte is 65 plus configIndex minus 1; for configIndex 3 the command is 30,
            // 66, 67. A one-second pause follows the send.
            byte[] b = {
                30, 66, (byte)(65 + configIndex - 1)
            };
            printerLink.sendOptionalTimeout(b, false);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        if (listener != null) {
            listener.release();
            listener.statuses.setElementAt(ProductFrame.resources.getText("done"), slot);
            listener.refreshRow(slot);
        }
        finished = true;
    }

    public void cancel() {
        cancelled = true;
        // Waits in 50 ms steps until run has left its loop and set finished, so the byte below is
        // sent only after all data.
        while (!isFinished()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        if (listener != null) {
            printerLink.sendByteOptionalTimeout((byte)27, false);
            printer.release();
        }
    }

}
