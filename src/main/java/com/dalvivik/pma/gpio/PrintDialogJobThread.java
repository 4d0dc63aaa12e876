/*
 * Runs the dialog's printer job on its own thread so print() does not block the caller; a
 * PrinterException is discarded.
 */
package com.dalvivik.pma.gpio;

import java.awt.print.PrinterException;

class PrintDialogJobThread extends Thread {

    PrintDialogJobThread(GpioPrintDialog printdialog) {
        this.printdialog = printdialog;
    }

    public void run() {
        try {
            printdialog.printerJob.print();
        } catch (PrinterException e) {
        }
    }

    private final GpioPrintDialog printdialog;
}
