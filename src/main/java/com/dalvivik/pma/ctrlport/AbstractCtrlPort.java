package com.dalvivik.pma.ctrlport;

import java.io.IOException;

/**
 * Base Control Port that traces traffic and keeps track of the last read and
 * write times.
 */
public abstract class AbstractCtrlPort
    implements CtrlPort
{
  /**
   * Each port gets its own log, built when the port is constructed.
   */
  protected TraceLog trace = new TraceLog();

  /**
   * Stays null until setPrinter is called; sendBytes on a failed write needs it set.
   */
  protected PortOwner printer = null;

  protected long lastReadTime;

  protected long lastWriteTime;

  protected long byteCount = 0;

  /**
   * Creates a Control Port with the read and write times set to now.
   */
  public AbstractCtrlPort() {
    // Starting both times at construction means the idle counters begin at zero rather than
    // counting from the epoch.
    lastReadTime = System.currentTimeMillis();
    lastWriteTime = lastReadTime;
  }

  /**
   * Sets the port's alias.
   * 
   * @param alias
   *            A port alias.
   */
  public void setLabel(String alias) {
  }

  /**
   * Returns the port's alias.
   * 
   * @return A port alias.
   */
  public String getLabel() {
    // Subclasses that keep a label must override this; the base class keeps none.
    return null;
  }

  /**
   * Sets the port's read timeout in milliseconds.
   * 
   * @param timeout
   *            A timeout period in milliseconds.
   */
  public void setReadTimeout(int timeout) {
  }

  /**
   * Prepares the port but delays the actual opening of the port
   * 
   * @param settings
   *            The settings of the newly created port.
   */
  public void setPort(PmaSerialSettings settings, boolean hardFlowCtrl) {
  }

  public PmaSerialSettings getPort() {
    return null;
  }

  /**
   * Sets the printer session this port belongs to.
   * 
   * @param pm
   *            The current printer session.
   */
  public void setPrinter(PortOwner pm) {
    printer = pm;
  }

  public PortOwner getPrinter() {
    return printer;
  }

  /**
   * Sends an array of bytes through the control port to the host.
   * 
   * @param bc
   *            Bytes to send to the host system.
   */
  public void sendBytes(byte[] bc) {
    try {
      // The strategy argument is fixed to 0x03 here; PmaSerialCtrlPort ignores it.
      writeBytes(bc, 0x03);
    }
    catch (IOException ex) {
      // A write failure is reported as printer status 57 rather than thrown, so callers of
      // sendBytes never see the exception.
      printer.addStatus(57);
    }
  }

  /**
   * Returns the number of seconds since the last exchange from or to the host
   * system
   */
  public long getIdleSeconds() {
    // Idle time counts from whichever of the last read or write was more recent.
    long lastExchangeTime = Math.max(lastReadTime, lastWriteTime);
    // Integer division truncates. Example: 1999 ms gives 1 second.
    return (System.currentTimeMillis() - lastExchangeTime) / 1000;
  }

  /**
   * Returns the number of seconds since the last read
   */
  public long getSecondsSinceRead() {
    return (System.currentTimeMillis() - lastReadTime) / 1000;
  }

  /**
   * Returns the number of seconds since the last write
   */
  public long getSecondsSinceWrite() {
    return (System.currentTimeMillis() - lastWriteTime) / 1000;
  }

  public abstract int init()
      throws Exception;

  public abstract boolean closePort();

  public abstract void writeBytes(byte[] bc, int strategy)
      throws IOException;

  public abstract int readBytes(byte[] bc);

  public int getStatus()
      throws IOException {
    return 0;
  }

  public long getByteCount() {
    return byteCount;
  }
}
