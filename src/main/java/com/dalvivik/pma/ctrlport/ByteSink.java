/*
 * Collects the bytes given to append2 into a stream until an ACK byte arrives, which marks the
 * sink done. Once it is done, drain returns the collected bytes, empties the stream and clears the
 * flag so a new collection can start. Before that, drain returns null.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.pdb.PrinterConnection;
import com.dalvivik.pma.util.CaptureByteParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ByteSink
    implements OutputSink
{

  private PrinterConnection target = null;

  private OutputStream out = null;

  private boolean done = false;

  /**
   * When parseRules is set, the stream is a CaptureByteParser; otherwise it is a
   * ByteArrayOutputStream with an initial capacity of bufferInc.
   */
  public ByteSink(PrinterConnection pc, boolean parseRules, int bufferInc) {
    target = pc;
    if (parseRules) {
      out = new CaptureByteParser();
    }
    else {
      out = new ByteArrayOutputStream(bufferInc);
    }
  }

  public ByteSink(PrinterConnection pc, int bufferInc) {
    this(pc, false, bufferInc);
  }

  /**
   * The message is ignored. Setting done also stops append2 from writing more bytes.
   */
  public void markDone(String message) {
    done = true;
  }

  public void append2(String scramblerId, byte[] buffer) {
    int pos = 0;
    // Bytes after the ACK in the same buffer are dropped, and later calls write nothing until
    // drain clears done.
    while (pos < buffer.length && !done) {
      byte b = buffer[pos++];
      // ACK marks the end of data
      if (b == CtrlPort.ACK) {
        done = true;
      }
      else {
        try {
          out.write(b);
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public PrinterConnection getTarget() {
    return target;
  }

  public boolean isDone() {
    return done;
  }

  public int size() {
    if (out instanceof ByteArrayOutputStream) {
      return ((ByteArrayOutputStream) out).size();
    }
    else if (out instanceof CaptureByteParser) {
      return (int) ((CaptureByteParser) out).getBytesWritten();
    }
    else {
      // Any other stream type reports a size of 0.
      return 0;
    }

  }

  public byte[] drain() {
    byte[] buffer = null;
    if (done) {
      if (out instanceof ByteArrayOutputStream) {
        buffer = ((ByteArrayOutputStream) out).toByteArray();
        ((ByteArrayOutputStream) out).reset();
      }
      else if (out instanceof CaptureByteParser) {
        buffer = ((CaptureByteParser) out).getResult();
        ((CaptureByteParser) out).reset();
      }
      done = false;
    }
    return buffer;
  }
}
