package com.dalvivik.pma.pdb;

/**
 * Runs session.reconnectNow with the given delay on its own thread.
 */
class ReconnectThread extends Thread {
    private final int delayInSeconds;
    private final PrinterConnection connection;

    ReconnectThread(PrinterConnection printerConnection, int delayInSeconds) {
        this.connection = printerConnection;
        this.delayInSeconds = delayInSeconds;
    }

    @Override
    public void run() {
        this.connection.session.reconnectNow(this.delayInSeconds);
    }
}
