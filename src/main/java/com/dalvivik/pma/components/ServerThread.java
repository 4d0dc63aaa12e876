package com.dalvivik.pma.components;

import com.dalvivik.pma.device.Printer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Serves one client at a time on the port. Data from the printer's stream goes to the socket, and
 * InboundThread reads from the socket.
 */
class ServerThread extends Thread {

   int port;
   String streamName;
   ServerSocket listenSocket = null;
   InboundThread inboundThread = null;
   DataInputStream in;
   DataOutputStream out;
   Socket clientSocket = null;
   private volatile boolean fInterrupted = false;
   private volatile boolean streamsOpen = false;
   private boolean consumerAdded = false;
   private Printer printer = null;
   

   public ServerThread(Printer printer, String streamName, int port) {
      this.streamName = streamName;
      this.port = port;
      this.printer = printer;

      try {
         listenSocket = new ServerSocket(port);
         // The 500 ms accept timeout makes accept throw regularly, so the loop checks fInterrupted
         // again and dispose can stop the thread.
         listenSocket.setSoTimeout(500);
      } catch (IOException e) {
         // If the port cannot be bound, the thread is never started.
         return;
      }
      start();
   }

   // Attempt to accept a client connection and exchange data with the client.
   // While the thread is alive, it accepts a client connection. It then
   // starts an inbound thread that reads the client's input stream.
   // While a client is connected, it then transmits printer output data to the
   // client until the client disconnects.
   //
   public void run () {
      while (!fInterrupted) {
         try {
            clientSocket = listenSocket.accept();
         } catch (IOException e) {
            // TODO: notify user or just ignore??
            continue;
         }

         try {
            in = new DataInputStream(clientSocket.getInputStream());
            out = new DataOutputStream(clientSocket.getOutputStream());
            streamsOpen = true;
         } catch (IOException e) {
            try {
               clientSocket.close();
            } catch (IOException e1) {
            }
            // A failure to get the socket streams stops the whole server thread, not just this
            // client.
            fInterrupted = true;
         }
         if (!fInterrupted) {

            // Start thread to handle inbound communication with printer
            inboundThread = new InboundThread(printer, in, streamName.equals("MISC"));

            // Register reader
            printer.addStreamReader(this, streamName);
            consumerAdded = true;

            boolean socketException = false;
            int idleTime = 0;
            while (!fInterrupted && !socketException) {
               try {
                  if (printer.getAvailable(this, streamName) > 0) {
                     byte[] b = printer.getBytes(this, streamName);
                     out.write(b);
                  } else {
                     sleep(100);
                     // 50 idle polls of 100 ms each means a keep-alive byte goes out after about 5
                     // seconds with no data. A failed write shows up as a dead client.
                     if (++idleTime > 50) {
                        // Keep-alive: a null byte is sent to the client
                        out.write(0);
                        idleTime = 0;
                     }
                  }
               } catch (Exception e) {
                  // Any exception ends this client. The outer loop then cleans up and accepts the
                  // next client.
                  socketException = true;
               }
            }
         }

         // Loop until client disconnects, then clean-up!
         closeSocket();
      }
   }

   /**
    * Deregisters from the printer first, so no more data is queued for a closed stream. This is
    * also what lets dispose move past its wait.
    */
   void closeSocket () {
      // Deregister reader
      if (consumerAdded) {
         printer.removeStreamReader(this, streamName);
         consumerAdded = false;
      }
      try {
         if (in != null) {
            in.close();
            in = null;
         }
         if (out != null) {
            out.close();
            out = null;
         }
      } catch (IOException e) {
      }
      if (inboundThread != null) {
         inboundThread.dispose();
         inboundThread = null;
      }
      streamsOpen = false;
   }

   void dispose () {
      fInterrupted = true;
      try {
         // Before we shutdown make sure streams have closed!
         while (streamsOpen) {
            Thread.sleep(100);
         }
         if (clientSocket != null) {
            clientSocket.close();
            clientSocket = null;
         }
         if (listenSocket != null) {
            listenSocket.close();
            listenSocket = null;
         }
      } catch (Exception e) {
      }
   }
}
