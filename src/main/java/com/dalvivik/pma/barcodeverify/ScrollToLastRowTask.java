/*
 * Scrolls the barcode table so that the column-0 cell of its last row comes into view, after
 * notifyNewRows queues it with auto-scroll on.
 */
package com.dalvivik.pma.barcodeverify;

class ScrollToLastRowTask implements Runnable {
    private final BarcodeVerificationFrame.BarcodeTableModel outer;

    ScrollToLastRowTask(BarcodeVerificationFrame.BarcodeTableModel outer) {
        super();
        this.outer = outer;
    }

    public void run() {
        this.outer.frame.table.scrollRectToVisible(this.outer.frame.table.getCellRect(this.outer.getRowCount() - 1, 0, true));
    }
}
