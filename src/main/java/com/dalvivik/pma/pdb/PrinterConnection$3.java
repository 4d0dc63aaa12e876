package com.dalvivik.pma.pdb;

/**
 * Sends the command bytes on their own thread; false is passed as the second argument of
 * sendCommand.
 */
class PrinterConnection$3 extends Thread {
    private final byte[] commandBytes;
    private final PrinterConnection connection;

    PrinterConnection$3(PrinterConnection printerConnection, byte[] arrby) {
        this.connection = printerConnection;
        this.commandBytes = arrby;
    }

    @Override
    public void run() {
        this.connection.session.writeWithOptionalTimeout(this.commandBytes, false);
    }
}
