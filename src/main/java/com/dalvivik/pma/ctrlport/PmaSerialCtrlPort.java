package com.dalvivik.pma.ctrlport;

import java.io.IOException;

/**
 * Implements the interface for a Control Port connected through the serial
 * port.
 */
public class PmaSerialCtrlPort
    extends DefaultCtrlPort
{
  static
  {
    // Runs once when the class loads; if the native library cannot be found this throws
    // UnsatisfiedLinkError and the class cannot be used.
    System.loadLibrary("pmasp");
  }

  // Native methods for serial port communication
  public native static int OpenSerial(int pn, int br, int bs, int p, int sb,
      boolean f);

  public native static boolean CloseSerial(int pn);

  /**
   * Returns the number of bytes placed in bc; ControlPortReader treats 0 as nothing yet and a
   * negative value as a failed port.
   */
  public native static int Read(int pn, byte[] bc);

  public native static void Write(int pn, byte[] bc);

  protected PmaSerialSettings serialSettings;

  protected int portNum;

  protected int baudRate;

  protected int byteSize;

  protected int parity;

  protected int stopBits;

  protected boolean hardwareFlowCtrl;

  /**
   * Prepares the port but delays the actual opening of the port
   * 
   * @param settings
   *            The settings of the newly created port.
   */
  public void setPort(PmaSerialSettings settings, boolean hardFlowCtrl) {
    // The values are copied out now, so later changes to settings do not reach the port until
    // setPort is called again.
    this.serialSettings = settings;
    this.portNum = settings.portNum;
    this.baudRate = settings.baudRate;
    this.byteSize = settings.byteSize;
    this.parity = settings.parity;
    this.stopBits = settings.stopBits;
    // The flow control flag comes from the argument, not from the settings object.
    this.hardwareFlowCtrl = hardFlowCtrl;
  }

  public PmaSerialSettings getPort() {
    return serialSettings;
  }

  /**
   * Closes this Control Port
   * 
   * @return boolean True if the close was successful.
   */
  public boolean closePort() {
    return CloseSerial(portNum);
  }

  /**
   * Opens the serial port with the configured baudrate, byte size, parity,
   * stop bits and flow control.
   */
  public int init() {
    // Passes the index constants (for example BAUD9600 = 4), not the actual rates; the native side
    // must decode them.
    return OpenSerial(portNum, baudRate, byteSize, parity, stopBits,
        hardwareFlowCtrl);
  }

  /**
   * Write an array of bytes to the Control Port. This calls the serial port
   * write method.
   * 
   * @param bc
   *            Bytes to write.
   * @param strategy
   *            Write strategy.
   */
  public void writeBytes(byte[] bc, int strategy)
      throws IOException
  {
    // Traced before the write, so the entry appears even if the native write fails.
    if (trace != null)
      trace.putBytes(bc, ">  ");
    writeIdleStart = System.currentTimeMillis();
    Write(portNum, bc);
  }

  /**
   * Read a sequence of available bytes from the Control Port.
   * 
   * @param buffer
   *            Buffer to fill with the bytes read.
   * @return Number of bytes read.
   */
  public int readBytes(byte[] buffer) {
    int bytesRead = Read(portNum, buffer);
    // Only a non-empty read counts as activity, so idle time keeps growing while polls return
    // nothing.
    if (bytesRead != 0)
      readIdleStart = System.currentTimeMillis();
    // The trace is skipped when bytesRead is 0; a negative count is not skipped, and the loop
    // bound then makes it log nothing.
    if (trace != null)
      trace.putBytes(buffer, bytesRead, "<  ");
    return bytesRead;
  }
}
