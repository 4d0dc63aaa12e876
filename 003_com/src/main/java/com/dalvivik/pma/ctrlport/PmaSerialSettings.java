package com.dalvivik.pma.ctrlport;

import java.io.Serializable;

/**
 * Contains flags and values pertaining to the serial port
 */
public class PmaSerialSettings
    implements Serializable
{
  /** Parity: none */
  public static final int NOPARITY = 0;

  /** Parity: odd */
  public static final int ODDPARITY = 1;

  /** Parity: even */
  public static final int EVENPARITY = 2;

  /** Baudrate: 600 */
  public static final int BAUD600 = 0;

  /** Baudrate: 1200 */
  public static final int BAUD1200 = 1;

  /** Baudrate: 2400 */
  public static final int BAUD2400 = 2;

  /** Baudrate: 4800 */
  public static final int BAUD4800 = 3;

  /** Baudrate: 9600 */
  public static final int BAUD9600 = 4;

  /** Baudrate: 19200 */
  public static final int BAUD19200 = 5;

  /** Baudrate: 38400 */
  public static final int BAUD38400 = 6;

  /** Baudrate: 57600 */
  public static final int BAUD57600 = 7;

  /** Number of stop bits -- 1 */
  public static final int ONESTOPBIT = 0;

  /** Number of stop bits -- 2 */
  public static final int TWOSTOPBITS = 1;

  /** Byte size: 7 */
  public static final int BYTELEN7 = 0;

  /** Byte size: 8 */
  public static final int BYTELEN8 = 1;

  /**
   * Defaults describe 9600 baud, 8 data bits, no parity and one stop bit on port 0.
   */
  protected int portNum = 0;

  /**
   * Holds an index, not a rate: BAUD9600 is 4, not 9600.
   */
  protected int baudRate = BAUD9600;

  /**
   * BYTELEN8 is 1; a value of 8 here would not mean eight bits.
   */
  protected int byteSize = BYTELEN8;

  protected int parity = NOPARITY;

  /**
   * ONESTOPBIT is 0 and TWOSTOPBITS is 1, so the stored value is one less than the bit count.
   */
  protected int stopBits = ONESTOPBIT;

  static final long serialVersionUID = -2226658403318531277L;

  /**
   * Sets the number of the port to be used.
   * 
   * @param portNum
   *            The portNum number to set.
   */
  public void setPortNum(int portNum) {
    this.portNum = portNum;
  }

  /**
   * Returns the number of the port to be used.
   * 
   * @return The number of the port to be used.
   */
  public int getPortNum() {
    return portNum;
  }

  /**
   * Sets the number of the baud rate.
   * 
   * @param baudRate
   *            The baud rate number to set.
   */
  public void setBaudRate(int baudRate) {
    // Not checked against the BAUD constants; a raw rate such as 9600 would be stored as is.
    this.baudRate = baudRate;
  }

  /**
   * Returns the baud rate number.
   * 
   * @return The baud rate number.
   */
  public int getBaudRate() {
    return baudRate;
  }

  /**
   * Sets the number of the byte size.
   * 
   * @param byteSize
   *            The byte size number to set.
   */
  public void setByteSize(int byteSize) {
    this.byteSize = byteSize;
  }

  /**
   * Returns the byte size number.
   * 
   * @return The byte size number.
   */
  public int getByteSize() {
    return byteSize;
  }

  /**
   * Sets the number of the parity.
   * 
   * @param parity
   *            The parity number to set.
   */
  public void setParity(int parity) {
    this.parity = parity;
  }

  /**
   * Returns the parity number.
   * 
   * @return The parity number.
   */
  public int getParity() {
    return parity;
  }

  /**
   * Sets the number of the stop bits.
   * 
   * @param stopBits
   *            The stopBits number to set.
   */
  public void setStopBits(int stopBits) {
    this.stopBits = stopBits;
  }

  /**
   * Gets the stop bits number.
   * 
   * @return The stop bits number.
   */
  public int getStopBits() {
    return stopBits;
  }

  /**
   * Returns the name of a numeric baud rate value.
   * 
   * @param value
   *            A numeric baud rate.
   * @return String The name of the numeric baud rate.
   */
  public static String setBaudRateName(int value) {
    // Maps an index to a name, the inverse of getBaudRateName. Example: 5 gives "BAUD19200".
    switch (value) {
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
    }
    // Out-of-range values give an empty string.
    return "";
  }

  /**
   * Returns the numeric baud rate value associated with a baud rate name.
   * 
   * @param name
   *            A baud rate name.
   * @return The numeric modem baud rate value associated with the baud rate
   *         name.
   */
  public static int getBaudRateName(String name) {
    // Exact, case sensitive comparison; a null name throws NullPointerException.
    if (name.equals("BAUD600")) {
      return BAUD600;
    }
    if (name.equals("BAUD1200")) {
      return BAUD1200;
    }
    if (name.equals("BAUD2400")) {
      return BAUD2400;
    }
    if (name.equals("BAUD4800")) {
      return BAUD4800;
    }
    if (name.equals("BAUD9600")) {
      return BAUD9600;
    }
    if (name.equals("BAUD19200")) {
      return BAUD19200;
    }
    if (name.equals("BAUD38400")) {
      return BAUD38400;
    }
    if (name.equals("BAUD57600")) {
      return BAUD57600;
    }
    // Returns -1 for an unknown name; callers must check for it before storing, since the setters
    // accept it.
    return -1;
  }

  /**
   * Returns the name of a numeric serial port parity value.
   * 
   * @param value
   *            A numeric serial port parity.
   * @return String The name of the numeric serial port parity.
   */
  public static String setParityName(int value) {
    switch (value) {
    case NOPARITY:
      return "NOPARITY";
    case ODDPARITY:
      return "ODDPARITY";
    case EVENPARITY:
      return "EVENPARITY";
    }
    // Returns an empty string for an unknown parity.
    return "";
  }

  /**
   * Returns the numeric serial port parity value associated with a serial port
   * parity name.
   * 
   * @param name
   *            A serial port parity name.
   * @return The numeric modem serial port parity value associated with the
   *         serial port parity name.
   */
  public static int getParityName(String name) {
    if (name.equals("NOPARITY")) {
      return NOPARITY;
    }
    if (name.equals("ODDPARITY")) {
      return ODDPARITY;
    }
    if (name.equals("EVENPARITY")) {
      return EVENPARITY;
    }
    // Returns -1 for an unknown name, which is distinct from NOPARITY (0).
    return -1;
  }

  /**
   * Returns the name of a numeric serial port stop bit value.
   * 
   * @param value
   *            A numeric serial port stop bit.
   * @return String The name of the numeric serial port stop bit.
   */
  public static String setStopBitsName(int value) {
    switch (value) {
    case ONESTOPBIT:
      return "ONESTOPBIT";
    case TWOSTOPBITS:
      return "TWOSTOPBITS";
    }
    return "";
  }

  /**
   * Returns the numeric serial port stop bit value associated with a serial
   * port stop bit name.
   * 
   * @param name
   *            A serial port stop bit name.
   * @return The numeric modem serial port stop bit value associated with the
   *         serial port stop bit name.
   */
  public static int getStopBitsName(String name) {
    if (name.equals("ONESTOPBIT")) {
      return ONESTOPBIT;
    }
    if (name.equals("TWOSTOPBITS")) {
      return TWOSTOPBITS;
    }
    // Returns -1 for an unknown name; 0 would mean one stop bit.
    return -1;
  }

  /**
   * Returns the name of a numeric serial port byte size value.
   * 
   * @param value
   *            A numeric serial port byte size.
   * @return String The name of the numeric serial port byte size.
   */
  public static String setByteSizeName(int value) {
    switch (value) {
    case BYTELEN7:
      return "BYTELEN7";
    case BYTELEN8:
      return "BYTELEN8";
    }
    return "";
  }

  /**
   * Returns the numeric serial port byte size value associated with a serial
   * port byte size name.
   * 
   * @param name
   *            A serial port byte size name.
   * @return The numeric modem serial port byte size value associated with the
   *         serial port byte size name.
   */
  public static int getByteSizeName(String name) {
    if (name.equals("BYTELEN7")) {
      return BYTELEN7;
    }
    if (name.equals("BYTELEN8")) {
      return BYTELEN8;
    }
    // Returns -1 for an unknown name; 0 would mean seven bits.
    return -1;
  }
}
