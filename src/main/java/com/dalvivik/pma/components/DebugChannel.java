package com.dalvivik.pma.components;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import com.dalvivik.pma.status.PrinterSession;

/**
 * Serves one printer stream to an external debugger on a local TCP port: what the printer sends
 * on the stream goes to the client, and, except on the MISC stream, what the client sends goes
 * to the printer.
 */
class DebugChannel extends Thread {
    private final PrinterSession printer;
    private final String stream;
    private ServerSocket serverSocket;
    private volatile boolean closed = false;

    public DebugChannel(PrinterSession printer, String stream, int port) {
        this.printer = printer;
        this.stream = stream;
        try {
            serverSocket = new ServerSocket(port);
            // accept() wakes up every 500 ms to see whether the channel was closed
            serverSocket.setSoTimeout(500);
        } catch (IOException e) {
            return;
        }
        start();
    }

    public void run() {
        while (!closed) {
            Socket client;
            try {
                client = serverSocket.accept();
            } catch (IOException e) {
                continue;
            }
            serve(client);
        }
    }

    private void serve(Socket client) {
        printer.startTransfer(this, stream);
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            int idle = 0;
            while (!closed) {
                if (printer.pollTransfer(this, stream) > 0) {
                    out.write(printer.readTransfer(this, stream));
                } else if (in.available() > 0) {
                    byte[] data = new byte[in.available()];
                    int n = in.read(data);
                    if (n < 0) {
                        break;
                    }
                    if (!stream.equals("MISC")) {
                        byte[] bytes = new byte[n];
                        System.arraycopy(data, 0, bytes, 0, n);
                        printer.sendBytes(bytes);
                    }
                } else {
                    sleep(100);
                    // a zero byte about every 5 s shows whether the client is gone
                    if (++idle > 50) {
                        out.write(0);
                        idle = 0;
                    }
                }
            }
        } catch (Exception e) {
            // the client went away: wait for the next one
        }
        printer.finishTransfer(this, stream);
        try {
            client.close();
        } catch (IOException e) {
        }
    }

    public void close() {
        closed = true;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
        }
    }
}
