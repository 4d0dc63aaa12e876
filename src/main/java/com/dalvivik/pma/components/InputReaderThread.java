/*
 * Reads a client stream one byte at a time on its own thread, which the constructor starts. Each
 * byte is passed to the PrinterSession through writeBytes unless the thread was built for the MISC
 * channel. It polls available every 10 ms and stops on end of stream, on any exception, or on
 * shutdown.
 */
package com.dalvivik.pma.components;

import java.io.DataInputStream;

import com.dalvivik.pma.event.PrinterSession;

class InputReaderThread extends Thread {

    boolean miscChannel;

    private volatile boolean stopped = false;
    private PrinterSession parent = null;
    DataInputStream in;
    int lastByte;
    byte[] id;

    public InputReaderThread(PrinterSession pParent, DataInputStream pIn, boolean pMisc) {

        id = new byte[]{0x00};
        parent = pParent;
        in = pIn;
        miscChannel = pMisc;

        this.start();
    }

    public void run() {
        while (!stopped) {
            try {
                while (in.available() <= 0 && !stopped) {
                    sleep(10);
                }

                if (!stopped) {
                    lastByte = in.read();

                    if (lastByte < 0) {
                        stopped = true;
                    }
                }
            } catch (Exception ioe) {
                stopped = true;
            }

            // bytes read from the MISC channel are not forwarded
            if (!miscChannel && !stopped) {
                // The same one-element array is reused for every byte, and a -1 end-of-stream
                // value is never forwarded because stopped is already set.
                id[0] = (byte) lastByte;
                parent.writeBytes(id);
            }
        }
    }

    public void shutdown() {
        stopped = true;
    }
}
