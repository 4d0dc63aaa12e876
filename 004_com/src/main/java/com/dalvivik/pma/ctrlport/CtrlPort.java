package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.connection.PrinterConnection;

import java.io.IOException;

/**
 * The common interface that classes to a particular communications port must implement.
 */
public interface CtrlPort {
  byte BYTE_1 = (byte) 0x01;

  byte BYTE_2 = (byte) 0x02;

  byte BYTE_3 = (byte) 0x03;

  byte BYTE_4 = (byte) 0x04;

  byte BYTE_5 = (byte) 0x05;

  byte BYTE_6 = (byte) 0x06;

  byte BYTE_7 = (byte) 0x07;

  byte BYTE_8 = (byte) 0x08;

  byte BYTE_9 = (byte) 0x09;

  byte BYTE_11 = (byte) 0x0B;

  byte BYTE_12 = (byte) 0x0C;

  byte BYTE_13 = (byte) 0x0D;

  byte BYTE_14 = (byte) 0x0E;

  byte BYTE_15 = (byte) 0x0F;

  byte BYTE_16 = (byte) 0x10;

  byte BYTE_18 = (byte) 0x12;

  byte BYTE_20 = (byte) 0x14;

  byte BYTE_21 = (byte) 0x15;

  byte BYTE_22 = (byte) 0x16;

  byte BYTE_23 = (byte) 0x17;

  byte BYTE_24 = (byte) 0x18;

  byte BYTE_25 = (byte) 0x19;

  byte BYTE_26 = (byte) 0x1A;

  byte BYTE_27 = (byte) 0x1B;

  byte BYTE_28 = (byte) 0x1C;

  byte BYTE_29 = (byte) 0x1D;

  byte BYTE_30 = (byte) 0x1E;

  byte BYTE_31 = (byte) 0x1F;

  byte BYTE_32 = (byte) 0x20;

  String NAK_U = "\u0015U";

  String NAK_UA000 = "\u0015UA000";

  String NAK_UA001 = "\u0015UA001";

  String NAK_UA002 = "\u0015UA002";

  String NAK_UH000 = "\u0015UH000";

  String NAK_UH001 = "\u0015UH001";

  String NAK_UH002 = "\u0015UH002";

  String NAK_UN = "\u0015UN";

  String VT_P = "\u000bP";

  String NAK_UD = "\u0015UD";

  String NAK_UL = "\u0015UL";

  String NAK_UO = "\u0015UO";

  String NAK_UI = "\u0015UI";

  String NAK_UC = "\u0015UC";

  String BEL_U = "\u0007U";

  String NAK_UP = "\u0015UP";

  /**
   * This should be called to initialize the port to listen for communications from the printer.
   * 
   * @throws Exception
   *           when port wont start
   * @return port status
   */
  int init() throws Exception;

  /**
   * Create a trafficlog
   */
  void createTrafficLog();

  /**
   * Set the PBR
   */
  void setPbr(String type);

  /**
   * Get the PBR
   */
  String getPbr();

  /**
   * Set the baud rate at runtime
   */
  void setBaudRate(int baudrate);

  /**
   * Set the port settings
   */
  void setPort(PmaSerialSettings props, boolean usehardFlow);

  /**
   * Get the port settings
   */
  PmaSerialSettings getPort();

  /**
   * This should be called to release the port to unbind it immediately.
   * 
   * @return success or failure
   */
  boolean closePort();

  /**
   * This should be called to pass a reference to the connection into the port object so that the
   * CtrlPort is able to signal if network errors occur
   * 
   * @param s
   *          reference to a PrinterConnection
   */
  void setConnection(PrinterConnection s);

  /**
   * Get the reference to the connection object
   * 
   * @return the reference to the connection
   */
  PrinterConnection getConnection();

  /**
   * Read into buffer, call upstream capture method
   */
  int readBytes(byte[] buf);

  /**
   * If the implementation of the CtrlPort is connectionless, then it might prefer to be bound on a
   * port only when it needs to send a request. This method lets interested objects indicate that a
   * request is being sent and the CtrlPort can open a connection, send the bufs, and then close the
   * connection if necessary.
   * 
   * @param bufs
   *          the data to write to the port
   */
  void send(byte[] bufs);

  /**
   * Write the bufs to the port.
   * 
   * @param bufs
   *          the data to write to the port
   * @param flags
   *          some token info used in the implementations
   * @throws IOException
   *           if writing to the port fails
   */
  void writeBytes(byte[] bufs, int flags) throws IOException;

  /**
   * How long since traffic
   */
  long getIdleTime();

  /**
   * How long since read
   */
  long getTimeSinceRead();

  /**
   * How long since write
   */
  long getTimeSinceWrite();

  /**
   * Test control port
   */
  int testPort() throws IOException;
}
