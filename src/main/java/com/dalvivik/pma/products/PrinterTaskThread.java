/*
 * Runs one printer operation on its own thread. It checks the database's selection rule and
 * attaches to the selected printer. A busy printer is released again; otherwise the operation code
 * picks an action. Among the actions, only code 6 releases the printer afterwards. The window's
 * status text and wait state are reset only when the selection check passes.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.pdb.PrinterController;

class PrinterTaskThread extends Thread {
    protected ProductFrame window;

    /**
     * Codes 0 and 2 to 7 map to actions; any other code attaches the printer and does nothing with
     * it.
     */
    protected int operation;

    /**
     * Constructor
     */
    public PrinterTaskThread(ProductFrame frm, int mode) {
        window = frm;
        operation = mode;
    }

    /**
     * Main thread method
     */
    public void run() {
        // When this check fails, the thread ends without resetting the status bar or wait state.
        if (ProductFrame.getDatabase().mustBePrinterSelection(window)) {
            // Open a connection on the selected printer
            PrinterController printer = ProductFrame.getDatabase().attachPrinter(
                    ProductFrame.getDatabase().getSelection().getPrinterName(), window);
            // A failed attach skips every action but still reaches the window reset below.
            if (printer != null) {
                // If printer is busy, release it
                if (printer.isBusy()) {
                    ProductFrame.getDatabase().releasePrinter(printer);
                } else {
                    switch (operation) {
                    /** Reboot the selected printer */
                    case 0:
                        // the built frame's editor (PmaCfgFrame) holds no printer between its jobs
                        printer.reboot();
                        break;
                    case 2:
                        printer.openPanel();
                        break;
                    case 3:
                        printer.openDebugger();
                        break;
                    case 4:
                        printer.openDiagnostics();
                        break;
                    case 5:
                        printer.openSettings();
                        break;
                    case 6:
                        printer.changePassword();
                        ProductFrame.getDatabase().releasePrinter(printer);
                        break;
                    case 7:
                    	printer.openBvfy();
                        break;
                    }
                }
            }
            // Runs after any outcome of the attach, including busy and failed connections.
            window.setStatusBarText(" ");
            window.setWait(false);
        }
    }
}
