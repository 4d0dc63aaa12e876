/*
 * Sends an optional request through a ControlPortReader, then gathers the reply from the port's
 * pipe into a fixed-size buffer until an ACK byte (0x06) ends it. The constructor registers with
 * the port and gets the pipe; readResponse does the sending and reading, then always calls flush
 * and putObject on the port. Another thread can wait with awaitDone, or stop the work with abort.
 * Once done is set, the reply is available as a copy from getResponse or byte by byte through
 * read.
 */
package com.dalvivik.pma.cfg;

import java.io.InputStream;
import java.io.PipedInputStream;

import com.dalvivik.pma.ctrlport.ControlPortReader;

class BufferedReadTask extends InputStream {

   protected ControlPortReader port;
   protected String commandName = null;
   protected PipedInputStream pipe = null;
   /**
    * Number of reply bytes in buffer; once done is set, the closing ACK is not counted.
    */
   protected int bytesRead = 0;
   /**
    * Cursor used by read().
    */
   protected int readPos = 0;
   protected byte[] request = null;
   protected byte[] buffer = null;
   protected boolean done = false;
   protected boolean aborted = false;

   public BufferedReadTask() {
   }

   public BufferedReadTask(ControlPortReader port, String commandName, byte[] request, int bufSiz) {
      this.port = port;
      this.commandName = commandName;
      this.request = request;
      buffer = new byte[bufSiz];
      port.write(this, commandName);
      pipe = port.getStream(this, commandName);
   }

   /**
    * When true, an ACK at the end of the data so far ends the reply only if nothing more arrives
    * within the next 500 ms.
    */
   private boolean slowPoll = false;

   public BufferedReadTask(ControlPortReader port, String commandName, byte[] request, int bufSiz, boolean slowPoll) {
      this(port, commandName, request, bufSiz);
      this.slowPoll = slowPoll;
   }

   public int getBytesRead() {
      return bytesRead;
   }

   /**
    * Checks every 100 ms and returns true on normal completion or false after an abort;
    * interruptions are ignored.
    */
   public boolean awaitDone() {
      while (!aborted && !done) {
         try {
            Thread.sleep(100);
         } catch (Exception e) {
         }
      }
      return done;
   }

   public void readResponse() {
      int gotThisTime = 0;
      try {
         if (!aborted) {
            if (request != null) {
               port.send(request);
            }
            while (!aborted && !done) {
               // Filling the buffer before an ACK arrives counts as an abort, and the bytes
               // already read are kept.
               if (bytesRead == buffer.length) {
                  aborted = true;
                  break;
               }
               // Each read asks for at most 512 bytes and never more than the space left: with
               // bufSiz 1000 and 700 bytes read, it asks for 300.
               gotThisTime = pipe.read(buffer, bytesRead,
                       Math.min(buffer.length - bytesRead, 512));
               bytesRead += gotThisTime;
               // Only the last byte read so far is tested, so an ACK in the middle of a chunk does
               // not end the reply.
               if (buffer[bytesRead - 1] == 0x06) {
                  bytesRead--;
                  if (slowPoll) {
                     Thread.sleep(500); // 1/2 sec
                     if (pipe.available() == 0) {
                        done = true;
                     } else {
                        // More data is waiting, so the ACK is restored as ordinary reply data and
                        // reading continues.
                        bytesRead++;
                     }
                  } else {
                     done = true;
                  }
               }
            }
         }
      } catch (Exception e) {
         System.out.println(e);
         aborted = true;
      }
      // Runs whether the reply finished, was aborted, or failed with an exception.
      try {
         port.flush(this, commandName);
         port.putObject(this, commandName);
      } catch (Exception e) {
         System.out.println(e);
      }
   }

   public byte[] getResponse() {
      // Returns a copy of the bytes read so far, so after an abort it holds a partial reply.
      byte[] rsp = new byte[bytesRead];
      System.arraycopy(buffer, 0, rsp, 0, bytesRead);
      return rsp;
   }

   public int read() {
      // Gives -1 until done; the mask turns each signed byte into a value from 0 to 255.
      return (done && readPos < bytesRead) ? buffer[readPos++] & 0xFF : -1;
   }

   public void abort() {
      // readResponse sees the flag between pipe reads, and awaitDone then returns false.
      aborted = true;
   }
}
