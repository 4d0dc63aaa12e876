package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.codec.PrinterSession;
import com.dalvivik.pma.util.PpmUtils;

import java.io.IOException;
import java.io.PipedInputStream;

/**
 * This class encapsulates the functions associated with reading a command port. This includes
 * buffering bytes read from the port, parsing out key headers - introduced by SOH and STX
 * (octal 001 and 002, respectively) - and forwarding each byte to the appropriate queue
 * based on its key.
 */
public class PortReader extends Thread {
  /**
   * Reads the command port on its own thread and routes each byte to the pipe for the current key,
   * falling back to MISC.
   */
  protected LinkPort         port        = null;
  protected PipeTable        pipes       = null;
  protected CommandFrame     currentKey  = null;
  protected CommandFrame     keyMatcher  = new CommandFrame("****");
  protected String           lastKey     = null;
  protected PipeGroup        currentPipe = null;
  protected PipeGroup        currentFilter  = null;
  protected PrinterSession printJob;

  protected byte[] readBuffer = new byte[256];
  protected int    bufferLength = 0;
  protected int    bufferPosition  = 0;

  private volatile boolean   stopRequested = false;
  private volatile boolean   reading = false;
  private boolean            running = true;

  private long               byteCount = 0;

  public PortReader() {
    pipes = new PipeTable();
    currentPipe = pipes.createEntry("MISC");
    currentKey = new CommandFrame("MISC");
    lastKey = "MISC";
  }

  /**
   * Keeps the same CommandKey object and renames it, so the STX path later applies partial keys to
   * MISC.
   */
  public void resetPipes() {
     currentPipe = pipes.getEntry("MISC");
     currentKey.name = "MISC";
  }

  /**
   * Starting twice throws IllegalThreadStateException, so a non-null port may be set only once.
   */
  public void setPort(LinkPort p) {
    if(p == null) {
      port = null;
    }
    else {
      port = p;
      start();
    }
  }

  public void setPrintJob(PrinterSession pj) {
     printJob = pj;
  }

  public PrinterSession getPrintJob() {
     return printJob;
  }

  public PipedInputStream getStream(Object reader, String key) {
     return pipes.getEntry(key).getStream(reader);
  }

  public void writeData(Object data, String key) {
     for (byte b : (byte[]) data) pipes.getEntry(key).writeToAll(b);
  }

  public byte[] readAll(Object reader, String key) {
    PipedInputStream istream = getStream(reader, key);
    byte[]           data = null;

    try {
       // At least one byte is requested so read blocks until data arrives instead of returning an
       // empty array.
       data = new byte[ Math.max(istream.available(), 1) ];
       istream.read(data, 0, data.length);
    }
    catch(IOException ioe) {
       printJob.getHost().postCode(62);
    }
    
    return data;
  }

  public byte readByte(Object reader, String key) {
    PipedInputStream istream = getStream(reader, key);
    byte             ch = 0;

    try {
      int r = istream.read();
      if(r < 0) {
        printJob.getHost().postCode(62);
      }
      else {
        ch = (byte) r;
      }
    }
    catch(IOException ioe) {
      printJob.getHost().postCode(62);
    }
    
    return ch;
  }

  public int available(Object reader, String key) {
    int available = 0;

    PipedInputStream i = pipes.getEntry(key).getStream(reader);

    try {
       available = i.available();
    }
    catch(IOException ioe) {
       printJob.getHost().postCode(61);
    }

    return available;
  }

  public void sendBytes(byte bytes[]) {
    port.sendData(bytes);
  }
  
  public void writeStream(Object in, String key) {
    try {
       pipes.write(in, key);
    }
    catch(IOException ioe) {
       printJob.getHost().postCode(63);
     }
  }

  public void closeStream(Object reader, String key) {
     pipes.remove(reader, key);
  }

  /**
   * stayAlive true parks the thread in its idle loop so resetState can resume it; false ends run.
   */
  public void requestStop(boolean stayAlive) {
    stopRequested = true;
    running = stayAlive;
  }

  public void stopReading() {
     requestStop(false);
  }

  public void resetState() {
    if(isAlive()) {
      bufferPosition = 0;
      bufferLength  = 0;
      stopRequested = false;
    }
  }

  public boolean isReading() {
     return reading;
  }

  /**
   * Blocks, polling every 10 ms, until the port yields bytes or a stop is requested.
   */
  private byte nextByte() {
    if(bufferLength == bufferPosition) {
      bufferLength = port.readBytes(readBuffer);

      while(bufferLength == 0 && ! stopRequested) {
         PpmUtils.pause(10);
         bufferLength = port.readBytes(readBuffer);
      }

      // A negative count means the port failed; the stop flag makes run discard the stale byte
      // returned below.
      if(bufferLength < 0) {
        if(printJob.isOpen()) {
          printJob.getHost().postCode(64);
        }
        stopRequested = true;
      }

      bufferPosition = 0;
    }

    return readBuffer[bufferPosition++];
  }

  public void run() {
    byte b;
    byte[] key = new byte[4];

    //Child reader thread: reads bytes from the port; parses key headers;
    //checks to see if a registered filter exists for that key; gives
    //bytes to the registered filter; if the current pipe and the filter
    //do not take a byte, writes it to the MISC stream;
    //does this until told to stop reading
    //
    while(running) {
      if(! stopRequested) {
        reading = true;

        b = nextByte();

        if(! stopRequested) {
          switch(b) {
          // SOH
          case 1:
            // read key & reset streams
            for(int i=0; i<4 && ! stopRequested; ++i) {
              key[i] = nextByte();
            }

            if(! stopRequested) {
              // SOH starts a fresh key and clears any filter from an earlier STX.
              currentKey = new CommandFrame(new String(key));
              currentPipe = pipes.getEntry(currentKey.name);
              currentFilter = null;

              if(currentPipe == null) {
                currentPipe = pipes.createEntry(currentKey.name);
              }
            }
            break;

          // STX
          case 2:
            // read and match key
            for(int i=0; i<4 && ! stopRequested; ++i) {
              key[i] = nextByte();
            }

            if(! stopRequested) {
              // STX merges the key into the current one, and the same bytes matched against the
              // wildcard key "****" select an optional filter pipe.
              currentKey.setSuffix(new String(key));

              // adjust current pipe
              currentPipe = pipes.getEntry(currentKey.name);

              if(currentPipe == null) {
                currentPipe = pipes.createEntry(currentKey.name);
              }

              // check registry to see if filter exists
              keyMatcher.setSuffix(new String(key));
              currentFilter = pipes.getEntry(keyMatcher.name);
            }
            break;

          default:
            // check to see if filter should consume byte - false if there is no filter associated with this key
            boolean filtered = (currentFilter == null) ? false : currentFilter.writeToAll(b);

            // let other threads run
            if(++byteCount % 100 == 0) {
               PpmUtils.pause(5);
            }

            // Bytes under these two keys are dropped silently when no pipe takes them.
            if(currentPipe.writeToAll(b) || filtered || currentKey.name.equals("PANLPLLB")
                                            || currentKey.name.equals("CPTRPRNT"))
            {
               // no action to be taken
            }
            else {
               // When unclaimed bytes switch key, MISC gets CR LF, the key name and ':' first,
               // e.g. "\r\nSTAT:" before the data.
               if(! lastKey.equals(currentKey.name)) {
                  // send MISC 'header'
                  pipes.getEntry("MISC").writeToAll((byte) 13); pipes.getEntry("MISC").writeToAll((byte) 10);

                  lastKey = currentKey.name;

                  byte going[] = lastKey.getBytes();
                  
                  for(int i=0; i<going.length; ++i) {
                     pipes.getEntry("MISC").writeToAll(going[i]);
                  }

                  pipes.getEntry("MISC").writeToAll((byte) 58);
               }

               pipes.getEntry("MISC").writeToAll(b);
            }

            break;
          }
        }

      }
      else {
         reading = false;
         PpmUtils.pause(100);
      }
    }
  }
}
