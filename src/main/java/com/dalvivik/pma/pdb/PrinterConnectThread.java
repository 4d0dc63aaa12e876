/*
 * Calls connect on the given printer connection from a separate thread once started.
 */
package com.dalvivik.pma.pdb;

class PrinterConnectThread extends Thread {
    private final PrinterConnection connection;

    PrinterConnectThread(PrinterConnection printerConnection) {
        this.connection = printerConnection;
    }

    @Override
    public void run() {
        this.connection.connect();
    }
}
