package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.util.PpmUtils;

import java.io.IOException;
import java.io.PipedInputStream;

/**
 * Thread that reads the Control Port and routes incoming bytes to the streams
 * of the current command.
 */
public class ControlPortReader
    extends Thread
{
  protected CtrlPort port = null;

  protected StreamRegistry queues = null;

  protected PromptMatcher current = null;

  /**
   * Its suffix is set on each STX; the resulting pattern names an extra stream that also receives
   * data.
   */
  protected PromptMatcher sentinel = new PromptMatcher("****");

  protected String lastName = null;

  protected StreamBroadcaster currentQueue = null;

  protected StreamBroadcaster currentFilter = null;

  protected PortOwner printer;

  /**
   * Refilled only once every byte in it has been consumed.
   */
  protected byte[] buffer = new byte[256];

  protected int bufferLength = 0;

  protected int bufferPos = 0;

  private volatile boolean stopRequested = false;

  private volatile boolean reading = false;

  private boolean keepRunning = true;

  private long counter = 0;

  public ControlPortReader() {
    queues = new StreamRegistry();

    // MISC must exist before the thread runs, because unmatched bytes are always logged there.
    currentQueue = queues.createStream("MISC");
    current = new PromptMatcher("MISC");
    lastName = "MISC";
  }

  public void resetToMisc() {
    currentQueue = queues.getStream("MISC");
    // Changes the pattern of the shared matcher rather than replacing it, so currentFilter is left
    // as it was.
    current.pattern = "MISC";
  }

  /**
   * Connects to the control port and starts reading it
   *
   * @param ctrlPort
   *          The Control Port to which we will now be connected.
   */
  public void setPort(CtrlPort ctrlPort) {
    if (ctrlPort == null) {
      port = null;
    }
    else {
      port = ctrlPort;
      // Thread.start may only be called once; giving a second non-null port throws
      // IllegalThreadStateException.
      start();
    }
  }

  public void setPrinter(PortOwner printerModel) {
    printer = printerModel;
  }

  public PortOwner getPrinter() {
    return printer;
  }

  /**
   * Obtains the shared input stream for a particular control port command
   *
   * @param scramblerId
   *          The Scrambler entity that makes the stream request.
   * @param command
   *          The command whose stream is requested.
   * @return PipedInputStream The input stream.
   */
  public PipedInputStream getStream(Object scramblerId, String command) {
    // getStream(command) returns null for a command that has no stream yet, which causes a
    // NullPointerException here.
    return queues.getStream(command).getStream(scramblerId);
  }

  /**
   * Terminates a client's use of one of the input streams.
   *
   * @param scramblerId
   *          The scrambler entity.
   * @param command
   *          ASCII command representing the input stream.
   */
  public void putObject(Object scramblerId, String command) {
    queues.getStream(command).removeStream(scramblerId);
  }

  /**
   * Returns all available data from a particular input stream
   *
   * @param scramblerId
   *          The object to obtain the input stream from.
   * @param command
   *          The stream to obtain the input stream from.
   * @return data A non-blocking read returning the data read or zero bytes.
   */
  public byte[] readAvailable(Object scramblerId, String command) {
    PipedInputStream stream = getStream(scramblerId, command);
    byte[] data = null;
    try {
      // Asks for at least one byte, so when nothing is available the read blocks until a byte
      // arrives.
      data = new byte[Math.max(stream.available(), 1)];
      // The return count is ignored; the array can hold unfilled zero bytes.
      stream.read(data, 0, data.length);
    }
    catch (IOException ex) {
      // On failure the status is recorded and the result may still be null.
      printer.addStatus(59);
    }
    return data;
  }

  /**
   * Reads one byte of a command's stream, waiting until it arrives.
   */
  public byte readByte(Object scramblerId, String command) {
    byte b = 0;
    try {
      b = (byte) getStream(scramblerId, command).read();
    }
    catch (IOException ex) {
      printer.addStatus(59);
    }
    return b;
  }

  /**
   * Return the byte count of an input stream
   *
   * @param scramblerId
   *          The caller that obtained the stream.
   * @param command
   *          The name of the command.
   * @return Number of bytes available.
   */
  public int available(Object scramblerId, String command) {
    int available = 0;
    PipedInputStream stream = queues.getStream(command).getStream(scramblerId);
    try {
      available = stream.available();
    }
    catch (IOException ex) {
      printer.addStatus(58);
    }
    return available;
  }

  /**
   * Sends data to the host system through the control port
   *
   * @param data
   *          Array of bytes to send.
   */
  public void send(byte[] data) {
    port.sendBytes(data);
  }

  /**
   * Subscribes a scrambler entity to the data of a command
   *
   * @param scramblerId
   *          The subscribing scrambler entity.
   * @param command
   *          The command whose data is wanted.
   */
  public void write(Object scramblerId, String command) {
    try {
      queues.addSubscriber(scramblerId, command);
    }
    catch (IOException ex) {
      printer.addStatus(60);
    }
  }

  /**
   * Removes a scrambler entity's subscription to the data of a command.
   *
   * @param scramblerId
   *          The scrambler entity (the access controller).
   * @param command
   *          The command whose data is no longer wanted.
   */
  public void flush(Object scramblerId, String command) {
    queues.removeSubscriber(scramblerId, command);
  }

  /**
   * With terminate false the loop exits once it idles; with true it keeps looping but idles until
   * resetBuffer clears the stop.
   */
  public void requestStop(boolean terminate) {
    stopRequested = true;
    keepRunning = terminate;
  }

  public void requestStop() {
    requestStop(false);
  }

  /**
   * Has an effect only while the thread is alive; this restarts reading after a stop and drops any
   * buffered bytes.
   */
  public void resetBuffer() {
    if (isAlive()) {
      bufferPos = 0;
      bufferLength = 0;
      stopRequested = false;
    }
  }

  public boolean isBusy() {
    return reading;
  }

  /**
   * Reads a byte from the control port, fetching a new buffer if necessary
   *
   * @return the next raw byte from the control port
   */
  private byte nextByte() {
    if (bufferLength == bufferPos) {
      bufferLength = port.readBytes(buffer);
      // Polls every 10 ms while the port returns nothing, until a stop is requested.
      while (bufferLength == 0 && !stopRequested) {
        PpmUtils.pause(10);
        bufferLength = port.readBytes(buffer);
      }
      // A negative count means the port failed. Status 61 is raised only while the session is
      // open, then reading stops.
      if (bufferLength < 0) {
        if (printer.isSessionOpen()) {
          printer.addStatus(61);
        }
        stopRequested = true;
      }
      // After a failure or a stop, bufferLength may be 0 or negative, so the following index reads
      // a stale byte; callers check stopRequested before using it.
      bufferPos = 0;
    }
    return buffer[bufferPos++];
  }

  /**
   * Continuously reads the control port and broadcasts input onto streams. These
   * are the set of pipes we are reading the control port with.
   *
   */
  public void run() {
    byte b;

    byte[] buf = new byte[4];

    while (keepRunning) {

      // While stopped, the loop only sleeps 100 ms at a time and reports itself as not busy.
      if (stopRequested) {
        reading = false;
        PpmUtils.pause(100);
        continue;
      }
      reading = true;

      b = nextByte();

      // The byte fetched during a stop is not valid and must not be routed.
      if (stopRequested) {
        continue;
      }

      switch (b) {
      case CtrlPort.SOH:
        // Start of Header -- 4 subsequent bytes are command
        for (int i = 0; i < 4 && !stopRequested; i++) {
          b = nextByte();
          buf[i] = b;
        }
        if (!stopRequested) {
          // The four bytes become the new command name. Example: SOH followed by "PANL" selects
          // stream "PANL".
          current = new PromptMatcher(new String(buf));
          currentQueue = queues.getStream(current.pattern);
          currentFilter = null;
          if (currentQueue == null) {
            // Streams are created on first use, so the registry grows with each distinct command
            // seen.
            currentQueue = queues.createStream(current.pattern);
          }
        } // !stopRequested
        break;
      case CtrlPort.STX:
        // Start of Text -- 4 subsequent bytes are the command suffix
        for (int i = 0; i < 4 && !stopRequested; i++) {
          b = nextByte();
          buf[i] = b;
        }
        if (!stopRequested) {
          // The suffix extends the current pattern. Example: "PANL" followed by STX "PLLB" gives
          // "PANLPLLB".
          current.setSuffix(new String(buf));
          currentQueue = queues.getStream(current.pattern);
          if (currentQueue == null) {
            currentQueue = queues.createStream(current.pattern);
          }
          sentinel.setSuffix(new String(buf));
          // This can be null when no stream exists for the sentinel pattern; it is not created
          // here.
          currentFilter = queues.getStream(sentinel.pattern);
        } // !stopRequested
        break;
      default:
        // check the sentinel queue, first!
        boolean filtered = (currentFilter == null ? false : currentFilter
            .writeByte(b));

        counter++;
        // Sleeps 5 ms after every 100 data bytes to give time to the threads that read the pipes.
        if (counter % 100 == 0)
          PpmUtils.pause(5);

        // A byte no stream accepted goes to MISC, except for the two named commands, whose unread
        // bytes are dropped.
        if (!currentQueue.writeByte(b) && !filtered
            && !current.pattern.equals("PANLPLLB")
            && !current.pattern.equals("CPTRPRNT")) {
          // depending on what we're looking at, this could be an illegal
          // byte... log it and move on
          if (!lastName.equals(current.pattern)) {
            // The header is written only when the command changes, so consecutive stray bytes
            // share one prefix.
            queues.getStream("MISC").writeByte((byte) '\r');
            queues.getStream("MISC").writeByte((byte) '\n');
            lastName = current.pattern;
            byte[] patternBytes = lastName.getBytes();
            for (int i = 0; i < patternBytes.length; i++) {
              queues.getStream("MISC").writeByte(patternBytes[i]);
            }
            queues.getStream("MISC").writeByte((byte) ':');
          }
          queues.getStream("MISC").writeByte(b);
        }
        break;
      } // switch
    }
  }
}
