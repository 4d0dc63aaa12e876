/*
 * Declares the operations a printer control connection offers: setting a host name and either a
 * numeric port or serial settings, initialising and closing, linking to its owning PrinterSession,
 * moving raw bytes in and out, and reporting idle time. The constants give the ASCII
 * control-character byte values from SOH to US.
 */
package com.dalvivik.pma.ctrlport;

import com.dalvivik.pma.session.PrinterSession;
import java.io.IOException;

public interface ControlPort {
    public static final byte CONTROL_SOH = 1;
    public static final byte CONTROL_STX = 2;
    public static final byte CONTROL_ETX = 3;
    public static final byte CONTROL_EOT = 4;
    public static final byte CONTROL_ENQ = 5;
    public static final byte CONTROL_ACK = 6;
    public static final byte CONTROL_BEL = 7;
    public static final byte CONTROL_BS  = 8;
    public static final byte CONTROL_TAB = 9;
    /**
     * Value 11 is the byte KeyButton places before every key command it sends to the printer.
     */
    public static final byte CONTROL_VT  = 11;
    public static final byte CONTROL_FF  = 12;
    public static final byte CONTROL_SO  = 14;
    public static final byte CONTROL_SI  = 15;
    public static final byte CONTROL_DLE = 16;
    public static final byte CONTROL_DC2 = 18;
    public static final byte CONTROL_DC4 = 20;
    public static final byte CONTROL_NAK = 21;
    public static final byte CONTROL_SYN = 22;
    public static final byte CONTROL_ETB = 23;
    public static final byte CONTROL_CAN = 24;
    public static final byte CONTROL_EM  = 25;
    public static final byte CONTROL_SUB = 26;
    public static final byte CONTROL_ESC = 27;
    public static final byte CONTROL_FS  = 28;
    public static final byte CONTROL_GS  = 29;
    public static final byte CONTROL_RS  = 30;
    public static final byte CONTROL_US  = 31;

    int init() throws Exception;

    void setHostName(String hostName);

    String getHostName();

    void setPort(int port);

    void setPort(PmaSerialSettings portSettings);

    PmaSerialSettings getPort();

    boolean closePort();

    void setParent(PrinterSession parent);

    PrinterSession getParent();

    int readBytes(byte buffer[]);

    void writeBytes(byte data[]);

    /**
     * Unlike the single-argument form, this overload names a port number and may throw
     * IOException.
     */
    void writeBytes(byte data[], int port) throws IOException;

    long getIdleTime();
}
