package com.dalvivik.pma.pdb;

/**
 * Runs connect on its own thread so the caller does not block.
 */
class PrinterConnection$2 extends Thread {
    private final PrinterConnection connection;

    PrinterConnection$2(PrinterConnection printerConnection) {
        this.connection = printerConnection;
    }

    @Override
    public void run() {
        this.connection.connect();
    }
}
