/*
 * Serves one client at a time on a listening port, sending the client bytes that come from either
 * a PrinterSession or a PrinterConnection. Which of the two is used depends on the public
 * constructor called; the other stays null. run accepts a socket, starts a reader thread for the
 * client's input and registers the transfer under the category. It then pumps whatever the source
 * holds into the socket until it is stopped or a write fails, and disconnect unregisters and
 * closes. shutdown waits for connected to clear before closing both sockets.
 */
package com.dalvivik.pma.components;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import com.dalvivik.pma.pdb.PrinterConnection;

class SocketServerThread extends Thread {
  int port = 0;
  String category;
  ServerSocket serverSocket = null;
  SocketReaderThread reader = null;
  DataInputStream input;
  DataOutputStream output;
  Socket clientSocket = null;
  private volatile boolean stopped = false;
  private volatile boolean connected = false;
  private boolean registered = false;
  private PrinterConnection store = null;
  /** Session relayed in place of a connection (the debug terminal of an event.PrinterSession). */
  private com.dalvivik.pma.event.PrinterSession session = null;
  private InputReaderThread sessionReader = null;

  @Override
  public void run() {
    while (!stopped) {
      try {
        clientSocket = serverSocket.accept();
      }
      catch (IOException ex) {
        // Accept timeouts arrive as IOException and are simply retried, so stopped is rechecked
        // about every 500 ms.
        continue;
      }

      try {
        input = new DataInputStream(clientSocket.getInputStream());
        output = new DataOutputStream(clientSocket.getOutputStream());
        connected = true;
      }
      catch (IOException ex) {
        try {
          clientSocket.close();
        }
        catch (IOException e) {
        }
        // A failure to open the streams ends the whole server, not just this client.
        stopped = true;
      }

      if(!stopped) {
        if (session != null) {
          // The MISC category passes true as the reader's third argument; for SocketReaderThread
          // that discards the client's input instead of queueing it.
          sessionReader = new InputReaderThread(session, input, category.equals("MISC"));
          session.startTransfer(this, category);
        } else {
          reader = new SocketReaderThread(store, input, category.equals("MISC"));
          store.beginTransfer(this, category);
        }
        // Tells disconnect that this transfer must be unregistered.
        registered = true;

        boolean streamError = false;
        int idled = 0;

        while (!stopped && !streamError) {
          try {
            if ((session != null ? session.availableBytes(this, category) : store.getTransferStatus(this, category)) > 0) {
              byte[] buffer = session != null ? session.readBytes(this, category) : store.readBlock(this, category);
              output.write(buffer);
            }
            else {
              // Sleep for 100 milliseconds (1/10th sec.)
              sleep(100);
              // Once the timer has hit 5 seconds, write out a NULL
              // character and reset timer.
              idled++;
              // Each empty check sleeps 100 ms, and idled > 50 fires on the 51st empty check in a
              // row, about 5.1 s. The zero byte written then makes a vanished client show up as a
              // write error.
              if (idled > 50) {
                output.write(0);
                idled = 0;
              }
            }
          }
          catch (Exception ex2) {
            streamError = true;
          }
        }
      }

      // Runs after every accepted connection, including one whose streams failed, before the loop
      // accepts the next.
      disconnect();
    }
  }

  public SocketServerThread(com.dalvivik.pma.event.PrinterSession psession, String category, int port) {
    this(null, psession, category, port);
  }

  public SocketServerThread(PrinterConnection pstore, String category, int port) {
    this(pstore, null, category, port);
  }

  private SocketServerThread(PrinterConnection pstore, com.dalvivik.pma.event.PrinterSession psession, String category, int port) {
    super();
    this.category = category;
    this.port = port;
    store = pstore;
    session = psession;
    try {
      serverSocket = new ServerSocket(port);
      serverSocket.setSoTimeout(500);
    }
    catch (IOException ex) {
      // If the port cannot be bound, the thread is never started.
      return;
    }
    start();
  }

  /**
   * Unregisters the transfer at most once, closes the streams, stops whichever reader is running,
   * then clears connected, which releases a waiting shutdown. Closing a socket's stream also
   * closes that socket.
   */
  void disconnect() {
    if (registered) {
      if (session != null) {
        session.finishTransfer(this, category);
      } else {
        store.endTransfer(this, category);
      }
      registered = false;
    }
    try {
      if (input != null) {
        input.close();
        input = null;
      }
      if (output != null) {
        output.close();
        output = null;
      }
    }
    catch (IOException ex1) {
    }
    if (reader != null) {
      reader.halt();
      reader = null;
    }
    if (sessionReader != null) {
      sessionReader.shutdown();
      sessionReader = null;
    }
    connected = false;
  }

  /**
   * Waits in 100 ms steps until the running loop has passed through disconnect, then closes the
   * sockets. If no client is connected it goes straight to closing, and any exception is ignored.
   */
  void shutdown() {
    stopped = true;
    try {
      // Wait until thread is detached from the connection before trying to shut
      // down the socket
      while (connected) {
        sleep(100);
      }
      if (clientSocket != null) {
        clientSocket.close();
        clientSocket = null;
      }
      if (serverSocket != null) {
        serverSocket.close();
        serverSocket = null;
      }
    }
    catch (Exception ex) {
    }
  }
}
