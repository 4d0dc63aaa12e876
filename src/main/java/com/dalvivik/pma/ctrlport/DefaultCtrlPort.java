package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.session.PmaSession;

import java.io.IOException;

/**
 * What the control ports (TCP, USB, serial) share: the owning session,
 * the trace, idle times and the download flag.
 */
public abstract class DefaultCtrlPort implements PmaCtrlPort {

  protected PmaCtrlPortTrace trace = null;
  protected PmaSession parent = null;
  protected long readIdleStart = System.currentTimeMillis();
  protected long writeIdleStart = System.currentTimeMillis();
  protected boolean bIsDownloading = false;
  protected PmaSerialSettings serialSettings = null;
  protected boolean keepConnection = false;

  public void setTrace() {
    trace = new PmaCtrlPortTrace();
  }

  public void setHostName(String hostName) {
  }

  public String getHostName() {
    return null;
  }

  public void setPort(int port) {
  }

  public void setPort(PmaSerialSettings settings, boolean keepConnection) {
    this.serialSettings = settings;
    this.keepConnection = keepConnection;
  }

  public PmaSerialSettings getPort() {
    return serialSettings;
  }

  public void setParent(PmaSession parent) {
    this.parent = parent;
  }

  public PmaSession getParent() {
    return parent;
  }

  /**
   * Writes the bytes; a failure is reported to the printer as a write error.
   */
  public void writeBytes(byte[] b) {
    try {
      writeBytes(b, 0);
    }
    catch (IOException ioe) {
      if (parent != null && parent.getPrinter() != null)
        parent.getPrinter().setError(60);
    }
  }

  /**
   * Seconds since the last exchange in either direction.
   */
  public long getIdleTime() {
    return (System.currentTimeMillis() - Math.max(readIdleStart, writeIdleStart)) / 1000;
  }

  public long getReadIdleTime() {
    return (System.currentTimeMillis() - readIdleStart) / 1000;
  }

  public long getWriteIdleTime() {
    return (System.currentTimeMillis() - writeIdleStart) / 1000;
  }

  /**
   * Bytes known to be waiting; ports that can tell override this.
   */
  public int available() throws IOException {
    return 0;
  }

  public void setIsDownloading(boolean val) {
    bIsDownloading = val;
  }

  public boolean isDownloading() {
    return bIsDownloading;
  }

  public boolean isReadyForDownload() {
    return true;
  }

  /**
   * Opens the port again with the same settings.
   */
  public void reInit() throws Exception {
    closePort();
    init();
  }
}
