/*
 * Writes a prepared command byte array through the connection's session on a separate thread,
 * passing false as the second argument of writeWithOptionalTimeout.
 */
package com.dalvivik.pma.pdb;

class CommandSendThread extends Thread {
    private final byte[] commandBytes;
    private final PrinterConnection connection;

    CommandSendThread(PrinterConnection printerConnection, byte[] commandBytes) {
        this.connection = printerConnection;
        this.commandBytes = commandBytes;
    }

    @Override
    public void run() {
        this.connection.session.writeWithOptionalTimeout(this.commandBytes, false);
    }
}
