/*
 * Drives a serial port through native functions from the pmasp library, which is loaded when the
 * class is initialized. setPort copies the numeric settings into fields and must precede init,
 * which opens the port with those copies. Reads and writes then go through the native calls and
 * stamp the activity times that AbstractCtrlPort turns into idle seconds.
 */
package com.dalvivik.pma.ctrlport;

import java.io.IOException;

public class PmaSerialCtrlPort extends AbstractCtrlPort {
  protected PmaSerialSettings serialSettings;

  protected int portNum;
  protected int baudRate;
  protected int byteSize;
  protected int parity;
  protected int stopBits;
  protected boolean hardwareFlowCtrl;

  // Load the native library
  static {
    System.loadLibrary("pmasp");
  }

  public static native int OpenSerial(int portNum, int baudRate, int byteSize, int parity, int stopBits, boolean hardwareFlowCtrl);

  public static native boolean CloseSerial(int portNum);

  public static native int Read(int portNum, byte[] buffer);

  public static native void Write(int portNum, byte[] byteRay);

  /**
   * Values are copied at call time, so later changes to the settings object reach the port only
   * through another setPort. Hard flow control comes from the argument, not from the settings.
   */
  @Override
  public void setPort(PmaSerialSettings p, boolean hardFlow) {
    this.serialSettings = p;
    this.portNum = p.portNum;
    this.baudRate = p.baudRate;
    this.byteSize = p.byteSize;
    this.parity = p.parity;
    this.stopBits = p.stopBits;
    this.hardwareFlowCtrl = hardFlow;
  }

  @Override
  public PmaSerialSettings getPort() {
    return this.serialSettings;
  }

  @Override
  public boolean closePort() {
    if (this.trafficLog != null)
      this.trafficLog.flush();

    return CloseSerial(this.portNum);
  }

  @Override
  public int init() {
    return OpenSerial(this.portNum, this.baudRate, this.byteSize, this.parity, this.stopBits, this.hardwareFlowCtrl);
  }

  @Override
  public void writeBytes(byte[] b, int flags) throws IOException {
    if (this.trafficLog != null)
      this.trafficLog.dump(b, ">  ");

    this.lastWriteTime = System.currentTimeMillis();

    Write(this.portNum, b);
  }

  @Override
  public int readBytes(byte[] byteRay) {
    int rlength = Read(this.portNum, byteRay);

    // A zero-length read leaves lastReadTime unchanged, so getTimeSinceRead keeps growing while
    // nothing arrives.
    if (rlength != 0)
      this.lastReadTime = System.currentTimeMillis();

    if (this.trafficLog != null)
      this.trafficLog.dump(byteRay, rlength, "<  ");

    return rlength;
  }

}
