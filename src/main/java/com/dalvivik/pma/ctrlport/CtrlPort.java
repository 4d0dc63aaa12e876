package com.dalvivik.pma.ctrlport;

import java.io.IOException;

public interface CtrlPort
{
  // These constants are character codes located on the
  // ISO Latin-1 code page 0.
  /** Codepage 0 value for Start Of Header */
  public static final byte SOH = (byte) 0x0001;

  /** Codepage 0 value for Start Of Text */
  public static final byte STX = (byte) 0x0002;

  /** Codepage 0 value for End Of Text */
  public static final byte ETX = (byte) 0x0003;

  /** Codepage 0 value for End Of Transmission */
  public static final byte EOT = (byte) 0x0004;

  /** Codepage 0 value for Enquiry */
  public static final byte ENQ = (byte) 0x0005;

  /** Codepage 0 value for Positive Acknowledgement */
  public static final byte ACK = (byte) 0x0006;

  /** Codepage 0 value for Bell */
  public static final byte BEL = (byte) 0x0007;

  /** Codepage 0 value for Back Space */
  public static final byte BS = (byte) 0x0008;

  /** Codepage 0 value for Horizontal Tab */
  public static final byte TAB = (byte) 0x0009;

  /** Codepage 0 value for Vertical Tab */
  public static final byte VT = (byte) 0x000b;

  /** Codepage 0 value for Form Feed */
  public static final byte FF = (byte) 0x000c;

  /** Codepage 0 value for Shift Out */
  public static final byte SO = (byte) 0x000e;

  /** Codepage 0 value for Shift In */
  public static final byte SI = (byte) 0x000f;

  /** Codepage 0 value for Data Link Escape */
  public static final byte DLE = (byte) 0x0010;

  /** Codepage 0 value for Device Control Two */
  public static final byte DC2 = (byte) 0x0012;

  /** Codepage 0 value for Device Control Four */
  public static final byte DC4 = (byte) 0x0014;

  /** Codepage 0 value for Negative Acknowledgement */
  public static final byte NAK = (byte) 0x0015;

  /** Codepage 0 value for Synchronize Idle */
  public static final byte SYN = (byte) 0x0016;

  /** Codepage 0 value for End Of Transmission Block */
  public static final byte ETB = (byte) 0x0017;

  /** Codepage 0 value for Cancel */
  public static final byte CAN = (byte) 0x0018;

  /** Codepage 0 value for End Of Medium */
  public static final byte EM = (byte) 0x0019;

  /** Codepage 0 value for Substitute Character */
  public static final byte SUB = (byte) 0x001a;

  /** Codepage 0 value for Escape */
  public static final byte ESC = (byte) 0x001b;

  /** Codepage 0 value for File Separator */
  public static final byte FS = (byte) 0x001c;

  /** Codepage 0 value for Group Separator */
  public static final byte GS = (byte) 0x001d;

  /** Codepage 0 value for Record Separator */
  public static final byte RS = (byte) 0x001e;

  /** Codepage 0 value for Unit Separator */
  public static final byte US = (byte) 0x001f;

  //-----------------------------------------------------------
  // Control Port commands
  //-----------------------------------------------------------

  public static final String CMD_NAK_U = "\u0015U";

  public static final String CMD_NAK_UA000 = "\u0015UA000";

  public static final String CMD_NAK_UH000 = "\u0015UH000";

  public static final String CMD_NAK_UN = "\u0015UN";

  public static final String CMD_NAK_UC = "\u0015UC";

  public static final String CMD_BEL_U = "\u0007U";

  public static final String CMD_NAK_UP = "\u0015UP";

  /**
   * Sets the port's alias.
   * 
   * @param alias
   *            A port alias.
   */
  public void setLabel(String alias);

  /**
   * Returns the port's alias.
   * 
   * @return A port alias.
   */
  public String getLabel();

  /**
   * Sets the port's read timeout in milliseconds.
   * 
   * @param timeout
   *            A timeout period in milliseconds.
   */
  public void setReadTimeout(int timeout);

  /**
   * Prepares the port but delays the actual opening of the port
   * 
   * @param settings
   *            The settings of the newly created port.
   */
  public void setPort(PmaSerialSettings settings, boolean hardFlowCtrl);

  /**
   * Returns the port's settings
   * 
   * @return PmaSerialSettings The port's settings.
   */
  public PmaSerialSettings getPort();

  /**
   * Closes this Control Port
   * 
   * @return boolean True if the close was successful.
   */
  public boolean closePort();

  /**
   * Initializes and opens this Control Port.
   */
  public int init()
      throws Exception;

  /**
   * Sets the printer session this port belongs to.
   * 
   * @param pm
   *            The current printer session.
   */
  public void setPrinter(PortOwner pm);

  /**
   * Returns the printer session this port belongs to.
   * 
   * @return The current printer session.
   */
  public PortOwner getPrinter();

  /**
   * Read a sequence of available bytes from the Control Port.
   * 
   * @param bc
   *            Buffer to fill with the bytes read.
   * @return Number of bytes read.
   */
  public int readBytes(byte[] bc);

  /**
   * Sends an array of bytes through the control port to the host.
   * 
   * @param bc
   *            Bytes to send to the host system.
   */
  public void sendBytes(byte[] bc);

  /**
   * Write an array of bytes to the Control Port.
   * 
   * @param bc
   *            Bytes to write.
   * @param strategy
   *            Write strategy.
   */
  public void writeBytes(byte[] bc, int strategy)
      throws IOException;

  /**
   * Returns the number of seconds since the last exchange from or to the host
   * system
   */
  public long getIdleSeconds();

  /**
   * Returns the number of seconds since the last read
   */
  public long getSecondsSinceRead();

  /**
   * Returns the number of seconds since the last write
   */
  public long getSecondsSinceWrite();

  /**
   * Read status information back. This is an optional implementation for
   * hardware (or encapsulating object) that may request information back via a
   * ready-only port.
   * 
   * @return The status, could be a code value returned back by the hardware.
   */
  public int getStatus()
      throws IOException;

  /**
   * Returns the number of bytes read and written through this port.
   */
  public long getByteCount();

}
