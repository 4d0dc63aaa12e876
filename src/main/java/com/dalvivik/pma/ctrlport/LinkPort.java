package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.codec.PrinterSession;

import java.io.IOException;

/**
 * The interface supported by all control port objects.
 *
 */
public interface LinkPort {

    /* Codes ------------------------------------------------------------ */

    public static final byte CODE_01 = 0x01;
    public static final byte CODE_02 = 0x02;
    public static final byte CODE_03 = 0x03;
    public static final byte CODE_04 = 0x04;
    public static final byte CODE_05 = 0x05;
    public static final byte CODE_06 = 0x06;
    public static final byte CODE_07 = 0x07;
    public static final byte CODE_08 = 0x08;
    public static final byte CODE_09 = 0x09;

    public static final byte CODE_11 = 0x0B;
    public static final byte CODE_12 = 0x0C;
    public static final byte CODE_14 = 0x0E;
    public static final byte CODE_15 = 0x0F;
    public static final byte CODE_16 = 0x10;
    public static final byte CODE_18 = 0x12;
    public static final byte CODE_20 = 0x14;
    public static final byte CODE_21 = 0x15;
    public static final byte CODE_22 = 0x16;
    public static final byte CODE_23 = 0x17;
    public static final byte CODE_24 = 0x18;
    public static final byte CODE_25 = 0x19;
    public static final byte CODE_26 = 0x1A;
    public static final byte CODE_27 = 0x1B;
    public static final byte CODE_28 = 0x1C;
    public static final byte CODE_29 = 0x1D;
    public static final byte CODE_30 = 0x1E;
    public static final byte CODE_31 = 0x1F;
    public static final byte CODE_32 = 0x20;

    /**
     * Text codes.
     */
    public static final String CMD_PREFIX = "\u0015U";

    public static final String CMD_A000 = "\u0015UA000";
    public static final String CMD_A001 = "\u0015UA001";
    public static final String CMD_H000 = "\u0015UH000";
    public static final String CMD_H001 = "\u0015UH001";
    public static final String CMD_N = "\u0015UN";
    public static final String CMD_D = "\u0015UD";
    public static final String CMD_L = "\u0015UL";
    public static final String CMD_O = "\u0015UO";
    public static final String CMD_I = "\u0015UI";
    public static final String CMD_C = "\u0015UC";
    public static final String CMD_BEL_U = "\u0007U";
    public static final String CMD_P = "\u0015UP";

    /* Methods ----------------------------------------------------------- */
    
    /**
     * Initialize the port.
     *
     * @throws Exception on any error.
     */
    int init()
        throws Exception;

    /**
     * Accept a text message.
     *
     * @param text The incoming text message.
     */
    void onText(String text);

    /**
     * Get the device name.
     * @return String
     */
    String getDeviceNameValue();
    
    /**
     * Accept an event code.
     *
     * @param state A machine state code.
     */
    void onCode(int state);

    /**
     * Set the serial settings.
     *
     * @param portValue PmaSerialSettings
     * @param hardwareFlowCtrl use hardware flow control
     */
    void setPort(PmaSerialSettings portValue, boolean hardwareFlowCtrl);
    
    /**
     * Get the serial settings.
     *
     * @return PmaSerialSettings
     */
    PmaSerialSettings getPort();
    
    /**
     * Close the port.
     */
    boolean closePort();
    
    /**
     * Set the destination for error codes.
     *
     * @param psess The error destination.
     */
    void setErrorSinkValue(PrinterSession psess);

    /**
     * Get the destination for error codes.
     *
     * @return The error destination.
     */
    PrinterSession getErrorSinkValue();

    /**
     * Read a block of bytes.
     *
     * @param list The data bytes.
     * @return The number of bytes read.
     */
    int readBytes(byte[] list);

    /**
     * Send data out the control port.
     *
     * @param data The data block.
     */
    void sendData(byte[] data);

    /**
     * Write a block of bytes.
     *
     * @param data The data bytes.
     * @param flags The write flags.
     * @throws IOException If an I/O error occurs.
     */
    void writeBytes(byte[] data, int flags)
        throws IOException;

    /**
     * Get the number of seconds since the last data I/O.
     *
     * @return The number of seconds since the last data I/O.
     */
    long getIdleSeconds();

    /**
     * Get the number of seconds since the last data read.
     *
     * @return The number of seconds since the last data read.
     */
    long getSecondsSinceRead();

    /**
     * Get the number of seconds since the last data write.
     *
     * @return The number of seconds since the last data write.
     */
    long getSecondsSinceWrite();

    /** Bytes read and written so far. */
    long getByteCount();

    /**
     * Flush any pending buffered writes.
     *
     * @return The number of drained bytes.
     * @throws IOException If an I/O error occurs.
     */
    int drain()
        throws IOException;

}
