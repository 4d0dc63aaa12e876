/*
 * Reads and writes a control port over a TCP socket. onText and onCode set the host and port,
 * which must happen before init opens the socket and wraps its streams. writeBytes and readBytes
 * move data, update the byte count and timestamps, and hex-trace each transfer. closePort discards
 * the socket whether or not the close succeeds.
 */
package com.dalvivik.pma.ctrlport;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TcpPort extends StreamPort {
  protected String host;
  protected int port;
  private java.net.Socket _socket;

  protected DataInputStream input;
  protected DataOutputStream output;

  public void onText(String text) {
    host = text;
  }

  public String getDeviceNameValue() { return host; }

  public void onCode(int n) {
    port = n;
  }

  /**
   * Returns false when close throws, including when no socket is open, because the resulting
   * NullPointerException is caught too.
   */
  public boolean closePort() {
    try {
       _socket.close();
       _socket = null;
       return true;
    }
    catch(Exception e) {
       _socket = null;
       return false;
    }
  }

  public int init() throws Exception {
    // Failures surface as exceptions from the Socket constructor; a successful open always returns
    // 0.
    _socket = new java.net.Socket(host, port);

    input = new DataInputStream(new BufferedInputStream(_socket.getInputStream()));
    output = new DataOutputStream(_socket.getOutputStream());

    return 0;
  }

  /**
   * The trace is written once before any attempt. For example, retries 2 allows up to 3 writes
   * before the last IOException is rethrown.
   */
  public void writeBytes(byte[] bytes, int retries) throws IOException {
    boolean written = false;

    hexLog.dump(bytes, ">  ");

    while(! written) {
       try {
          output.write(bytes);
          lastWriteTime = System.currentTimeMillis();
          byteCount += bytes.length;
          written = true;
       }
       catch(IOException e) {
          if(retries-- <= 0) {
             throw e;
          }
       }
    }
  }

  /**
   * Never blocks when nothing is buffered: it returns 0 if available() is 0, otherwise one read of
   * up to bytes.length. An IOException gets up to 3 attempts, restarting the session each time if
   * it is open; after the third, it posts 59 and returns 0.
   */
  public int readBytes(byte[] bytes) {
    int bytesRead = 0;
    boolean done = false;
    
    for(int tries=0; ! done && tries < 3; ++tries) {
       try {
         if(input.available() == 0) {
            bytesRead = 0;
         }
         else {
            bytesRead = input.read(bytes);
            lastReadTime = System.currentTimeMillis();
            byteCount += bytesRead;
         }

         done = true;
       }
       catch(IOException e) {
          if(errorSink.isOpen())
             errorSink.restartSession(true, 0);
       }
    }

    if(! done && errorSink.isOpen()) {
       errorSink.getHost().postCode(59);
    }

    // A zero-length result makes the dump return at once, so idle polls leave no trace.
    hexLog.dump(bytes, bytesRead, "<  ");

    return bytesRead;
  }

  /**
   * Reports the count of unread bytes without consuming them, and returns 0 before init.
   */
  public int drain() throws IOException {
    return input == null ? 0 : input.available();
  }
}
