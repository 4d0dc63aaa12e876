package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.connection.PrinterConnection;

import java.io.IOException;

/**
 * Base port with no-op defaults for optional settings and second-resolution idle timers.
 */
public abstract class AbstractCtrlPort implements CtrlPort {
  protected TraceLog trafficLog = null;

  protected PrinterConnection session = null;

  protected long lastReadTime = System.currentTimeMillis();

  /**
   * Both timestamps start at the same moment, so all idle times begin at 0.
   */
  protected long lastWriteTime = this.lastReadTime;

  @Override
  public void createTrafficLog() {
    this.trafficLog = new TraceLog();
  }

  @Override
  public void setPbr(final String s) {
    // Not all ports support this, just ignore, not error
  }

  @Override
  public String getPbr() {
    // Not all ports support this, just ignore, not error
    return null;
  }

  @Override
  public void setBaudRate(final int rate) {
    // Not all ports support this, just ignore, not error
  }

  @Override
  public void setPort(final PmaSerialSettings p, final boolean hardFlow) {
    // Not all ports support this, just ignore, not error
  }

  @Override
  public PmaSerialSettings getPort() {
    return null;
  }

  @Override
  public abstract int init() throws Exception;

  @Override
  public abstract boolean closePort();

  @Override
  public void setConnection(final PrinterConnection s) {
    this.session = s;
  }

  @Override
  public PrinterConnection getConnection() {
    return this.session;
  }

  @Override
  public abstract int readBytes(final byte[] b);

  @Override
  public abstract void writeBytes(final byte[] b, final int f) throws IOException;

  /**
   * Writes with flags 3; an IOException is not rethrown but reported as error 60 on the session
   * host, which needs setConnection to have been called first.
   */
  @Override
  public void send(final byte[] b) {
    try {
      writeBytes(b, 3);
    } catch (IOException ioe) {
      // Network problems ?
      this.session.getHost().setError(60);
    }
  }

  /**
   * Counts from whichever of the last read or write is more recent; the result is in whole
   * seconds, truncated.
   */
  @Override
  public long getIdleTime() {
    // Get most recent communication
    long recent = Math.max(this.lastReadTime, this.lastWriteTime);
    return (System.currentTimeMillis() - recent) / 1000;
  }

  @Override
  public long getTimeSinceRead() {
    return (System.currentTimeMillis() - this.lastReadTime) / 1000;
  }

  @Override
  public long getTimeSinceWrite() {
    return (System.currentTimeMillis() - this.lastWriteTime) / 1000;
  }

  @Override
  public int testPort() throws IOException {
    return 0;
  }

}
