package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.event.PrinterSession;

import java.io.UnsupportedEncodingException;

/**
 * An implementation of <code>CtrlPortSink</code>. We use this when we want to return a string which we
 * generate from building it up using the byte responses coming in.
 */
public class StringCapture implements CtrlPortSink {
  /**
   * Needed for supportsUtf8, so a null session makes receive throw.
   */
  private PrinterSession host = null;

  private String captured = "";

  private boolean done = false;

  /**
   * Creates new <code>StringCapture</code> object
   * 
   * @param psp
   *          the <code>PrinterSession</code> which started this object
   */
  public StringCapture(final PrinterSession psp) {
    this.host = psp;
  }

  @Override
  public void markDone(final String reason) {
    // The reason is ignored. This only sets the flag, and later data is still appended.
    this.done = true;
  }

  @Override
  public void receive(final String respTag, final byte[] inbuf) {
    // Each chunk is decoded on its own, so a UTF-8 character split across two chunks will not
    // decode cleanly.
    if (this.host.supportsUtf8()) {
      try {
        final String answer = new String(inbuf, "UTF-8");
        System.out.println(answer);
        this.captured += answer;
      } catch (final UnsupportedEncodingException uue) {
        System.out.println("UTF-8 Encoding Error");
      }
    } else {
      // Without UTF-8 support, the platform default charset is used.
      this.captured += new String(inbuf);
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
   * Get what was captured
   * 
   * @return the captured string
   */
  public String getCaptured() {
    return this.captured;
  }
}
