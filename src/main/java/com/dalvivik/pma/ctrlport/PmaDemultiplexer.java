package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.session.PmaSession;
import com.dalvivik.pma.util.PpmUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads the control port and hands each byte to the consumers of the stream
 * it belongs to. The printer names a stream with SOH + 4 characters
 * (e.g. "MISC", ".SYD"), optionally followed by STX + 4 more ("INIT" "SESN");
 * the bytes that follow belong to that stream. Consumers of "****" + the
 * second part (e.g. "****PLCD") get the bytes of every stream with that
 * second part. Bytes nobody consumes are logged on stream MISC.
 */
public class PmaDemultiplexer extends Thread {

  public static final byte SOH = 1;
  public static final byte STX = 2;

  private PmaSession parent = null;
  private PmaCtrlPort port = null;

  /** stream name -> Vector of Entry */
  private final Hashtable streams = new Hashtable();

  private String current = "MISC";
  private String sentinel = null;
  private String lastName = "MISC";

  private byte[] buffer = new byte[1024];
  private int bufferLength = 0;
  private int bufferPos = 0;
  private long counter = 0;

  private volatile boolean stopRequested = false;
  private volatile boolean keepRunning = true;
  private volatile boolean reading = false;

  /** one consumer of one stream with its own queue */
  private static class Entry {
    Object consumer;
    PmaStreamQueue queue;

    Entry(Object consumer) throws IOException {
      this.consumer = consumer;
      this.queue = new PmaStreamQueue();
    }
  }

  public PmaDemultiplexer() {
    super("PmaDemultiplexer");
    setDaemon(true);
  }

  public void setParent(PmaSession parent) {
    this.parent = parent;
  }

  public PmaSession getParent() {
    return parent;
  }

  /**
   * Connects to the control port and starts reading it.
   */
  public void setPmaCtrlPort(PmaCtrlPort ctrlPort) {
    port = ctrlPort;
    if (port != null && !isAlive())
      start();
  }

  //------------------------------------------------------ consumers ---

  public void addConsumer(Object consumer, String streamName) {
    synchronized (streams) {
      Vector v = (Vector) streams.get(streamName);
      if (v == null) {
        v = new Vector();
        streams.put(streamName, v);
      }
      if (find(v, consumer) == null) {
        try {
          v.addElement(new Entry(consumer));
        }
        catch (IOException e) {
          error(63);
        }
      }
    }
  }

  public void removeConsumer(Object consumer, String streamName) {
    synchronized (streams) {
      Vector v = (Vector) streams.get(streamName);
      if (v != null) {
        Entry e = find(v, consumer);
        if (e != null)
          v.removeElement(e);
        if (v.isEmpty())
          streams.remove(streamName);
      }
    }
  }

  private Entry find(Vector v, Object consumer) {
    for (int i = 0; i < v.size(); i++) {
      Entry e = (Entry) v.elementAt(i);
      if (e.consumer == consumer)
        return e;
    }
    return null;
  }

  private Entry getEntry(Object consumer, String streamName) {
    synchronized (streams) {
      Vector v = (Vector) streams.get(streamName);
      return v == null ? null : find(v, consumer);
    }
  }

  /**
   * Number of bytes waiting for the consumer on the stream.
   */
  public int getAvailable(Object consumer, String streamName) {
    Entry e = getEntry(consumer, streamName);
    if (e == null)
      return 0;
    try {
      return e.queue.in.available();
    }
    catch (IOException ex) {
      error(61);
      return 0;
    }
  }

  /**
   * Returns the bytes waiting for the consumer; waits for at least one.
   */
  public byte[] getBytes(Object consumer, String streamName) {
    Entry e = getEntry(consumer, streamName);
    if (e == null)
      return new byte[0];
    try {
      byte[] data = new byte[Math.max(e.queue.in.available(), 1)];
      int n = e.queue.in.read(data, 0, data.length);
      if (n < data.length) {
        byte[] received = new byte[Math.max(n, 0)];
        System.arraycopy(data, 0, received, 0, received.length);
        data = received;
      }
      return data;
    }
    catch (IOException ex) {
      error(62);
      return new byte[0];
    }
  }

  /**
   * Returns the next byte for the consumer; waits for it.
   */
  public byte getByte(Object consumer, String streamName) {
    Entry e = getEntry(consumer, streamName);
    if (e == null)
      return 0;
    try {
      return (byte) e.queue.in.read();
    }
    catch (IOException ex) {
      error(62);
      return 0;
    }
  }

  public InputStream getInputStream(Object consumer, String streamName) {
    Entry e = getEntry(consumer, streamName);
    return e == null ? null : e.queue.in;
  }

  //------------------------------------------------------ reading ---

  /**
   * Stops reading and ends the thread.
   */
  public void stopReading() {
    stopReading(false);
  }

  /**
   * Stops reading; with keepThread the thread idles until resumeReading().
   */
  public void stopReading(boolean keepThread) {
    keepRunning = keepThread;
    stopRequested = true;
  }

  public void resumeReading() {
    if (isAlive()) {
      bufferPos = 0;
      bufferLength = 0;
      stopRequested = false;
    }
  }

  public boolean isReading() {
    return reading;
  }

  /**
   * Drops what is buffered and goes back to stream MISC (after a reboot).
   */
  public void reset() {
    bufferPos = 0;
    bufferLength = 0;
    current = "MISC";
    sentinel = null;
  }

  private void error(int id) {
    if (parent != null && parent.isOpen() && parent.getPrinter() != null)
      parent.getPrinter().setError(id);
  }

  private byte nextByte() {
    if (bufferPos >= bufferLength) {
      bufferPos = 0;
      bufferLength = port.readBytes(buffer);
      while (bufferLength == 0 && !stopRequested) {
        PpmUtils.pause(10);
        bufferLength = port.readBytes(buffer);
      }
      if (bufferLength < 0) {
        error(59);
        stopRequested = true;
        bufferLength = 0;
      }
      if (stopRequested)
        return 0;
    }
    return buffer[bufferPos++];
  }

  private String readName() {
    byte[] name = new byte[4];
    for (int i = 0; i < 4 && !stopRequested; i++)
      name[i] = nextByte();
    return new String(name);
  }

  /**
   * Writes the byte to every consumer of the stream; false if there is none.
   */
  private boolean deliver(String streamName, byte b) {
    Vector v;
    synchronized (streams) {
      v = (Vector) streams.get(streamName);
      if (v == null || v.isEmpty())
        return false;
      v = (Vector) v.clone();
    }
    for (Enumeration en = v.elements(); en.hasMoreElements();) {
      Entry e = (Entry) en.nextElement();
      try {
        e.queue.out.write(b);
      }
      catch (IOException ex) {
        // the thread that read this queue is gone: start a fresh queue
        try {
          e.queue = new PmaStreamQueue();
          e.queue.out.write(b);
        }
        catch (IOException ex2) {
          error(63);
        }
      }
    }
    return true;
  }

  public void run() {
    while (keepRunning) {
      if (stopRequested) {
        reading = false;
        PpmUtils.pause(100);
        continue;
      }
      reading = true;

      byte b = nextByte();
      if (stopRequested)
        continue;

      switch (b) {
      case SOH:
        String name = readName();
        if (!stopRequested) {
          current = name;
          sentinel = null;
        }
        break;
      case STX:
        String suffix = readName();
        if (!stopRequested) {
          current = current.substring(0, 4) + suffix;
          sentinel = "****" + suffix;
        }
        break;
      default:
        boolean filtered = sentinel != null && !sentinel.equals(current) && deliver(sentinel, b);
        if (++counter % 100 == 0)
          PpmUtils.pause(5);
        if (!deliver(current, b) && !filtered
            && !current.equals("PANLPLLB") && !current.equals("CPTRPRNT")) {
          if (!lastName.equals(current)) {
            lastName = current;
            byte[] header = ("\r\n" + current + ":").getBytes();
            for (int i = 0; i < header.length; i++)
              deliver("MISC", header[i]);
          }
          deliver("MISC", b);
        }
        break;
      }
    }
    reading = false;
  }
}
