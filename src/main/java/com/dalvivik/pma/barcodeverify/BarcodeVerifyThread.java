/*
 * Polls a printer's BVFY stream on its own thread and hands each batch of bytes, stamped with the
 * current time, to the printer's addBarcode. The constructor registers this thread on the BVFY and
 * DVLB channels. run reads only BVFY, sleeps 50 ms when nothing waits, and on stop unregisters
 * both channels. requestStop sets a volatile flag and blocks until run finishes that cleanup.
 */
package com.dalvivik.pma.barcodeverify;

import com.dalvivik.pma.bvfy.OdvPrinter;
import com.dalvivik.pma.util.PpmUtils;

import java.util.Date;

class BarcodeVerifyThread extends Thread
{
    protected OdvPrinter printer;
    protected volatile boolean stopRequested = false;

    private boolean running = false;

    /**
     * The printer and its device must already exist, since both channels are registered here.
     */
    public BarcodeVerifyThread(OdvPrinter pr)
    {
        printer = pr;

        printer.getPrinter().addStreamReader(this, "****BVFY");
        printer.getPrinter().addStreamReader(this, "****DVLB");
    }

    public void run()
    {
        running = true;
        while (!stopRequested)
        {
            // After a read the pause is skipped, so a backlog drains without delay.
            boolean pause = true;
            if (printer != null && printer.getPrinter() != null)
            {
                    if (printer.getPrinter().getAvailable(this, "****BVFY") != 0)
                    {
                        byte data[] = printer.getPrinter().getBytes(this, "****BVFY");
                        printer.addBarcode(data,
                                                   new Date());
                        pause = false;
                    }
            }
            if (pause)
            {
                PpmUtils.pause(50L);
            }
        }
        printer.getPrinter().removeStreamReader(this, "****BVFY");
        printer.getPrinter().removeStreamReader(this, "****DVLB");
        // running stays true through this final second, so requestStop waits for it too.
        PpmUtils.pause(1000L);
        running = false;
    }

    // Asks the loop to end and waits until it has closed the channels
    public void requestStop()
    {
        stopRequested = true;
        // If run has not started yet, running is still false and this returns at once.
        while (running)
            PpmUtils.pause(50L);
    }
}
