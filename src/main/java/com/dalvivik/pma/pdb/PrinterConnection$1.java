package com.dalvivik.pma.pdb;

/**
 * Runs session.reset with the given delay on its own thread.
 */
class PrinterConnection$1 extends Thread {
    private final int delayInSeconds;
    private final PrinterConnection connection;

    PrinterConnection$1(PrinterConnection printerConnection, int n2) {
        this.connection = printerConnection;
        this.delayInSeconds = n2;
    }

    @Override
    public void run() {
        this.connection.session.reconnectNow(this.delayInSeconds);
    }
}
