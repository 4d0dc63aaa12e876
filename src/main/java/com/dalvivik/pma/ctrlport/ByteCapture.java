package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.event.PrinterSession;
import com.dalvivik.pma.util.CaptureByteParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An implementation of <code>CtrlPortSink</code>. We use this when we want to return a set of bytes for
 * later use.
 */
public class ByteCapture implements CtrlPortSink {
  private PrinterSession host = null;

  private OutputStream buffer = null;

  private boolean done = false;

  /**
   * Creates new <code>ByteCapture</code> object
   * 
   * @param psp
   *          <code>PrinterSession</code> which started the communication
   * @param isFile
   *          indicates whether <code>ByteAccumulator</code> is to be used for the buffer or
   *          <code>ByteArrayOutputStream</code>
   * @param n
   *          initial size of the byte array to capture
   */
  public ByteCapture(final PrinterSession psp, final boolean isFile, final int n) {
    this.host = psp;

    if (isFile) {
      this.buffer = new CaptureByteParser();
    } else {
      // n is only the starting capacity; the stream grows as needed.
      this.buffer = new ByteArrayOutputStream(n);
    }
  }

  /**
   * Creates new <code>ByteCapture</code> object
   * 
   * @param psp
   *          <code>PrinterSession</code> which started this communication
   * @param n
   *          initial size of the byte array to capture
   */
  public ByteCapture(final PrinterSession psp, final int n) {
    this(psp, false, n);
  }

  @Override
  public void markDone(final String reason) {
    this.done = true;
  }

  @Override
  public void receive(final String responseTag, final byte[] inbuf) {
    int i = 0;
    byte thisByte;
    // Stops at the end of the chunk or once done, so bytes after an ACK in the same chunk are
    // dropped.
    while ((i < inbuf.length) && (this.done == false)) {
      thisByte = inbuf[i++];

      // ACK ends the capture and is not stored
      if (thisByte == 6) {
        this.done = true;
        continue;
      }

      try {
        this.buffer.write(thisByte);
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
  }

  /**
   * Get <code>PrinterSession</code> which started this
   * 
   * @return the <code>PrinterSession</code>
   */
  @Override
  public PrinterSession getHost() {
    return this.host;
  }

  /**
   * Did we finish listen
   * 
   * @return if we received all bytes
   */
  public boolean isDone() {
    return this.done;
  }

  /**
   * Return the size of the buffer
   * 
   * @return length
   */
  public int getSize() {
    if (this.buffer instanceof ByteArrayOutputStream) {
      return ((ByteArrayOutputStream) this.buffer).size();
    } else if (this.buffer instanceof CaptureByteParser) {
      // The long length is cast to int and will wrap if it goes above Integer.MAX_VALUE.
      return (int) ((CaptureByteParser) this.buffer).getBytesWritten();
    } else {
      return 0;
    }
  }

  /**
   * Get the data in the buffer
   * 
   * @return copy of the data, reset the buffer
   */
  public byte[] takeBytes() {
    byte[] toRet = null;

    // Returns null until the capture is done; after a take, done is cleared so a new capture can
    // start.
    if (this.done) {
      if (this.buffer instanceof ByteArrayOutputStream) {
        toRet = ((ByteArrayOutputStream) this.buffer).toByteArray();
        ((ByteArrayOutputStream) this.buffer).reset();
      } else if (this.buffer instanceof CaptureByteParser) {
        // Unlike the array branch, the accumulator is not reset here.
        toRet = ((CaptureByteParser) this.buffer).getResult();
      }
      this.done = false;
    }

    return toRet;
  }
}
