/*
 * Counts down the connection's lockSeconds once per second, then clears the owner, posts message
 * 23 with the printer name and resets terminating.
 */
package com.dalvivik.pma.pdb;

import com.dalvivik.pma.util.PpmUtils;

class UnlockThread extends Thread {
    private final PrinterConnection connection;

    UnlockThread(PrinterConnection printerConnection) {
        this.connection = printerConnection;
    }

    @Override
    public void run() {
        // count the lock down one second at a time
        while (this.connection.lockSeconds-- > 0) {
            PpmUtils.pause(1000L);
        }
        this.connection.owner = null;
        this.connection.addMessage(23, this.connection.getProperties().getName(), 4);
        this.connection.terminating = false;
    }
}
