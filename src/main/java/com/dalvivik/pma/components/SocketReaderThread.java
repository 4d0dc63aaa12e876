/*
 * A background thread that drains a client's input stream one byte at a time, polling every 10 ms
 * while nothing is available. Without echo it queues each byte to the PrinterConnection; with echo
 * the bytes are read and discarded. It stops on end of stream, on any exception or on halt, and
 * its constructor starts it once the fields are set.
 */
package com.dalvivik.pma.components;

import java.io.DataInputStream;

import com.dalvivik.pma.pdb.PrinterConnection;

class SocketReaderThread extends Thread {
  private volatile boolean stopped = false;
  private PrinterConnection store = null;
  DataInputStream input;
  boolean echoEnabled;
  int lastByte;
  byte[] buffer = new byte[1];

  @Override
  public void run() {

    while (!stopped) {
      try {
        while (input.available() <= 0 && !stopped) {
          sleep(10);
        }
        if (!stopped) {
          lastByte = input.read();
          if (lastByte < 0) {
            stopped = true;
          }
        }
      }
      catch (Exception ex) {
        stopped = true;
      }
      if (!echoEnabled && !stopped) {
        buffer[0] = (byte) lastByte;
        store.queueBytes(buffer);
      }
    }
  }

  public SocketReaderThread(PrinterConnection pstore, DataInputStream pinput, boolean pecho) {
    super();
    store = pstore;
    input = pinput;
    echoEnabled = pecho;
    start();
  }

  public void halt() {
    stopped = true;
  }
}
