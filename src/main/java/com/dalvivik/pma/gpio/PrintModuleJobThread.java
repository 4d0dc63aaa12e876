/*
 * Runs the owner's printer job on its own thread so printing does not block the caller; a
 * PrinterException ends the thread with no report.
 */
package com.dalvivik.pma.gpio;

import java.awt.print.PrinterException;

class PrintModuleJobThread extends Thread {
    private final com.dalvivik.pma.gpio.GpioPrintModule owner;

    PrintModuleJobThread(final com.dalvivik.pma.gpio.GpioPrintModule owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            owner.printerJob.print();
        } catch (PrinterException ex) {
        }
    }
}
