/*
 * Reads a connection's inbound bytes on its own thread, started by the constructor, and forwards
 * each byte to the Printer unless this is the MISC channel. It stops on end of stream, on any read
 * error, or when requestStop() is called.
 */
package com.dalvivik.pma.components;

import java.io.DataInputStream;

import com.dalvivik.pma.device.Printer;

/**
 * Stream reader thread. Handles the incoming data for the connection port.
 */
class StreamReaderThread extends Thread {

    boolean miscChannel;
    private volatile boolean stopRequested = false;
    private Printer printer = null;
    DataInputStream input;
    int lastByte;
    byte[] buffer = new byte[1];

    public StreamReaderThread(Printer printer, DataInputStream inStream, boolean miscData) {

        this.printer = printer;
        input = inStream;
        miscChannel = miscData;
        start();
    }

    public void run() {

        while (!stopRequested) {
            try {

                // The stream is polled every 10 ms instead of blocking in read, so requestStop()
                // takes effect without waiting for input.
                while (input.available() <= 0 && !stopRequested) {
                    sleep(10);
                }
                if (!stopRequested) {
                    lastByte = input.read();
                    if (lastByte < 0) {
                        stopRequested = true;
                    }
                }
            } catch (Exception eof) {
                stopRequested = true;
            }

            if (!miscChannel && !stopRequested) {
                // don't forward data read on the MISC channel.
                buffer[0] = (byte) lastByte;
                // Each byte is sent on its own through the single reused one-byte buffer.
                printer.sendBytes(buffer);
            }

        }
    }

    public void requestStop() {
        stopRequested = true;
    }
}
