package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.event.PrinterSession;

/**
 * Receiver for data read from a control port.
 */
public interface CtrlPortSink {
  /**
   * Get reference to the printer connection
   * 
   * @return the <code>PrinterSession</code> related to this connection
   */
  PrinterSession getHost();

  /**
   * Set the sinks completion
   * 
   * @param reason
   *          for debugging
   */
  void markDone(String reason);

  /**
   * Called with the last message received
   */
  void receive(String responseTag, byte[] inbuf);
}
