/*
 * Holds the parameters for opening a serial port, with baud rate, byte size, parity and stop bits
 * kept as small int codes rather than real values. Each code set has a static helper that names a
 * code and one that parses a name back, and the XML methods store codes by those names.
 * encodeXmlElement builds a SerialSettings element, pairing each value with that of a freshly
 * constructed default instance. decodeXmlElement looks for that element as a child of its
 * argument, so the encoded element must be placed under a parent before it can be read back.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.util.AttributeHelper;

import java.io.Serializable;

import org.jdom.Element;

public class PmaSerialSettings implements Serializable {
  static final long serialVersionUID = -2226658403318531277L;

  public static final int NOPARITY = 0;
  public static final int ODDPARITY = 1;
  public static final int EVENPARITY = 2;

  /**
   * Baud constants are codes 0 to 8, not bit rates: BAUD9600 is 4. PmaSerialCtrlPort copies the
   * code itself into the native open call.
   */
  public static final int BAUD600 = 0;
  public static final int BAUD1200 = 1;
  public static final int BAUD2400 = 2;
  public static final int BAUD4800 = 3;
  public static final int BAUD9600 = 4;
  public static final int BAUD19200 = 5;
  public static final int BAUD38400 = 6;
  public static final int BAUD57600 = 7;
  public static final int BAUD115K = 8;

  public static final int ONESTOPBIT = 0;
  public static final int TWOSTOPBITS = 1;

  public static final int BYTELEN7 = 0;
  public static final int BYTELEN8 = 1;

  /**
   * These initializers are the defaults: port 0, BAUD9600, BYTELEN8, NOPARITY and ONESTOPBIT. Both
   * XML methods measure against them, so changing one changes what is written and what a missing
   * attribute reads as.
   */
  protected int portNum = 0;
  protected int baudRate = PmaSerialSettings.BAUD9600;
  protected int byteSize = PmaSerialSettings.BYTELEN8;
  protected int parity = PmaSerialSettings.NOPARITY;
  protected int stopBits = PmaSerialSettings.ONESTOPBIT;

  public void setPortNum(int p) {
    this.portNum = p;
  }

  public int getPortNum() {
    return this.portNum;
  }

  public void setBaudRate(int baud) {
    this.baudRate = baud;
  }

  public int getBaudRate() {
    return this.baudRate;
  }

  public void setByteSize(int bytes) {
    this.byteSize = bytes;
  }

  public int getByteSize() {
    return this.byteSize;
  }

  public void setParity(int p) {
    this.parity = p;
  }

  public int getParity() {
    return this.parity;
  }

  public void setStopBits(int bits) {
    this.stopBits = bits;
  }

  public int getStopBits() {
    return this.stopBits;
  }

  /**
   * Cases match by value, so the leading default is still taken only for an unlisted code.
   * setBaudRateName(5) gives BAUD19200 and setBaudRateName(9) gives an empty string.
   */
  public static String setBaudRateName(int rate) {
    switch (rate) {
    default:
      return "";
    case BAUD600:
      return "BAUD600";
    case BAUD1200:
      return "BAUD1200";
    case BAUD2400:
      return "BAUD2400";
    case BAUD4800:
      return "BAUD4800";
    case BAUD9600:
      return "BAUD9600";
    case BAUD19200:
      return "BAUD19200";
    case BAUD38400:
      return "BAUD38400";
    case BAUD57600:
      return "BAUD57600";
    case BAUD115K:
      return "BAUD115K";
    }

  }

  /**
   * This is the inverse of setBaudRateName: BAUD19200 parses to 5 and any other text to -1. A null
   * argument throws NullPointerException, since equals is called on it.
   */
  public static int getBaudRateName(String rate) {
    if (rate.equals("BAUD600")) {
      return BAUD600;
    } else if (rate.equals("BAUD1200")) {
      return BAUD1200;
    } else if (rate.equals("BAUD2400")) {
      return BAUD2400;
    } else if (rate.equals("BAUD4800")) {
      return BAUD4800;
    } else if (rate.equals("BAUD9600")) {
      return BAUD9600;
    } else if (rate.equals("BAUD19200")) {
      return BAUD19200;
    } else if (rate.equals("BAUD38400")) {
      return BAUD38400;
    } else if (rate.equals("BAUD57600")) {
      return BAUD57600;
    } else if (rate.equals("BAUD115K")) {
      return BAUD115K;
    } else {
      return -1;
    }
  }

  public static String setParityName(int p) {
    switch (p) {
    default:
      return "";
    case NOPARITY:
      return "NOPARITY";
    case ODDPARITY:
      return "ODDPARITY";
    case EVENPARITY:
      return "EVENPARITY";
    }
  }

  public static int getParityName(String p) {
    if (p.equals("NOPARITY")) {
      return PmaSerialSettings.NOPARITY;
    } else if (p.equals("ODDPARITY")) {
      return PmaSerialSettings.ODDPARITY;
    } else if (p.equals("EVENPARITY")) {
      return PmaSerialSettings.EVENPARITY;
    } else {
      return -1;
    }
  }

  public static String setStopBitsName(int s) {
    switch (s) {
    default:
      return "";
    case ONESTOPBIT:
      return "ONESTOPBIT";
    case TWOSTOPBITS:
      return "TWOSTOPBITS";
    }
  }

  public static int getStopBitsName(String s) {
    if (s.equals("ONESTOPBIT")) {
      return PmaSerialSettings.ONESTOPBIT;
    } else if (s.equals("TWOSTOPBITS")) {
      return PmaSerialSettings.TWOSTOPBITS;
    } else {
      return -1;
    }
  }

  public static String setByteSizeName(int b) {
    switch (b) {
    default:
      return "";
    case BYTELEN7:
      return "BYTELEN7";
    case BYTELEN8:
      return "BYTELEN8";
    }
  }

  public static int getByteSizeName(String b) {
    if (b.equals("BYTELEN7")) {
      return PmaSerialSettings.BYTELEN7;
    } else if (b.equals("BYTELEN8")) {
      return PmaSerialSettings.BYTELEN8;
    } else {
      return -1;
    }
  }

  public Element encodeXmlElement() {
    // A new instance supplies the default that each current value is paired with below.
    PmaSerialSettings defaultProps = new PmaSerialSettings();

    Element e = new Element("SerialSettings");
    // The port number is stored as a plain integer. The other four fields are stored by name, with
    // the default converted the same way so both sides are strings.
    AttributeHelper.setIntIfChanged(e, "portNum", this.portNum, defaultProps.portNum);
    AttributeHelper.setStringIfChanged(e, "baudRate", setBaudRateName(this.baudRate), setBaudRateName(defaultProps.baudRate));
    AttributeHelper.setStringIfChanged(e, "byteSize", setByteSizeName(this.byteSize), setByteSizeName(defaultProps.byteSize));
    AttributeHelper.setStringIfChanged(e, "parity", setParityName(this.parity), setParityName(defaultProps.parity));
    AttributeHelper.setStringIfChanged(e, "stopBits", setStopBitsName(this.stopBits), setStopBitsName(defaultProps.stopBits));
    return e;
  }

  public static PmaSerialSettings decodeXmlElement(Element e) {
    PmaSerialSettings props = new PmaSerialSettings();

    // The argument is the parent; if it has no SerialSettings child, every field keeps its
    // default.
    e = e.getChild("SerialSettings");

    if (e != null) {
      props.portNum = AttributeHelper.getInt(e, "portNum", props.portNum);
      // The default code's name serves as the fallback and is parsed back, so a missing baudRate
      // yields BAUD9600 again, while an unrecognized name yields -1.
      props.baudRate = getBaudRateName(AttributeHelper.getJdomString(e, "baudRate", setBaudRateName(props.baudRate)));
      props.byteSize = getByteSizeName(AttributeHelper.getJdomString(e, "byteSize", setByteSizeName(props.byteSize)));
      props.parity = getParityName(AttributeHelper.getJdomString(e, "parity", setParityName(props.parity)));
      props.stopBits = getStopBitsName(AttributeHelper.getJdomString(e, "stopBits", setStopBitsName(props.stopBits)));
    }

    return props;
  }

}
