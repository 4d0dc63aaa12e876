/*
 * Integer, byte and string constants shared by printer communication code: transport types, the
 * dial-up access code length, serial line settings given as small index codes, access method
 * bytes, and stream names. Classes implementing the interface can use the names unqualified, and
 * CstUploader passes STREAM_CST_FILE to its ReadThread.
 */
package com.dalvivik.pma.pdb;

public interface PrinterCommConstants {

    // Printer connection transport types
    public static final int PCC_PRINTNET              =   0;
    public static final int PCC_TCP                   =   1;
    public static final int PCC_SERIAL                =   2;
    public static final int PCC_DEBUG                 =   3;
    public static final int PCC_MODEM                 =   4;
    public static final int PCC_MDM_DBG               =   5;
    /**
     * PCC_NONE sits at 100, apart from the transport codes 0 to 5.
     */
    public static final int PCC_NONE                  = 100;

    // Access Code length for dial up connections
    public static final int PCC_ACCESS_CODE_LENGTH    =  10;

    // Baud rate definitions for serial and modem members
    public static final int PCC_600_BAUD              =   0;
    /**
     * Each baud constant is an index that rises by one per step, from 600 at 0 up to PCC_115K_BAUD
     * at 8, not the rate itself; 9600 baud is code 4.
     */
    public static final int PCC_1200_BAUD             =   1;
    public static final int PCC_2400_BAUD             =   2;
    public static final int PCC_4800_BAUD             =   3;
    public static final int PCC_9600_BAUD             =   4;
    public static final int PCC_19200_BAUD            =   5;
    public static final int PCC_38400_BAUD            =   6;
    public static final int PCC_57600_BAUD            =   7;
    public static final int PCC_115K_BAUD             =   8;

    // Data bit length for serial and modem members
    public static final int PCC_7_BITS                =   0;
    /**
     * Data bits are also codes: 0 selects 7 bits and 1 selects 8 bits.
     */
    public static final int PCC_8_BITS                =   1;

    // Parity definitions for serial and modem members
    public static final int PCC_PARITY_NONE           =   0;
    /**
     * Parity codes 0, 1 and 2 stand for none, even and odd; the stop-bit codes likewise use 0 for
     * one and 1 for two.
     */
    public static final int PCC_PARITY_EVEN           =   1;
    public static final int PCC_PARITY_ODD            =   2;

    // Stop bit values for serial and modem members
    public static final int PCC_ONE_STOP              =   0;
    public static final int PCC_TWO_STOPS             =   1;

    // Access method definitions
    public static final byte FFD_AccessMethod          = 0x40;
    /**
     * Access method bytes run consecutively from FFD_AccessMethod at 0x40 through FFD_DebugPort at
     * 0x4B.
     */
    public static final byte FFD_Centronics            = 0x41;
    public static final byte FFD_DataProducts          = 0x42;

    /**
     * RS232 and RS422 each take four consecutive codes in the same rate order, so the RS422 code
     * for a rate is the RS232 code plus 4, for example 0x43 and 0x47 for 9600.
     */
    public static final byte FFD_RS232_9600            = 0x43;
    public static final byte FFD_RS232_19200           = 0x44;
    public static final byte FFD_RS232_38400           = 0x45;
    public static final byte FFD_RS232_115000          = 0x46;

    public static final byte FFD_RS422_9600            = 0x47;
    public static final byte FFD_RS422_19200           = 0x48;
    public static final byte FFD_RS422_38400           = 0x49;
    public static final byte FFD_RS422_115000          = 0x4A;

    public static final byte FFD_DebugPort             = 0x4B;


    // Public stream names
    public static final String STREAM_DEBUG           = ".SYD";
    public static final String STREAM_MISC            = "MISC";
    /**
     * Stream names are eight characters long, except STREAM_DEBUG and STREAM_MISC, which have
     * four.
     */
    public static final String STREAM_ATTRIBUTES      = "INITSTA1";
    public static final String STREAM_CFG_DOWNLOAD    = "INITCFGD";
    public static final String STREAM_CFG_LANGUAGE    = "INITCFGL";
    public static final String STREAM_CFG_NAMES       = "INITCFGN";
    public static final String STREAM_CFG_SETTINGS    = "INITCFGV";
    public static final String STREAM_CFG_STRUCTURE   = "INITCFGS";
    public static final String STREAM_CFG_DYN_RULES   = "INITRULD";
    /**
     * Passed to CstUploader's ReadThread, whose data for this stream reaches CstUploader.onData.
     */
    public static final String STREAM_CST_FILE        = "INITCSTF";
    public static final String STREAM_FEATURE_FILE    = "INITFEAT";
    public static final String STREAM_FILE_UPLOAD     = "INITFILU";
    public static final String STREAM_KEYMAP          = "INITKEYM";
    public static final String STREAM_OK_CMD          = "INITOKCM";
    public static final String STREAM_SESSION         = "INITSESN";
    public static final String STREAM_ETHERNET_JOB    = "ENETJOBP";
    public static final String STREAM_PARALLEL_JOB    = "PARLJOBP";
    public static final String STREAM_SERIAL_JOB      = "SERLJOBS";
    public static final String STREAM_TWINAX_JOB      = "CTDRJOBT";
    public static final String STREAM_COAX_JOB        = "CTDRJOBC";
    public static final String STREAM_CTHI_JOB        = "CTHIJOBI";
    public static final String STREAM_USB_JOB         = "USBTJOBP";
    public static final String STREAM_PRINTER_MODEL   = "INITPTRM";

    /**
     * The names from here on begin with four asterisks and form a group separate from the names
     * above.
     */
    public static final String STREAM_SERIAL_OUT      = "****OUTS";
    public static final String STREAM_FAULT           = "****FALT";
    public static final String STREAM_PANEL_LCD       = "****PLCD";
    public static final String STREAM_RIBBONMINDER    = "****RBMD";
    public static final String STREAM_BARCODE_TELEMETRY = "****BVFY";
    public static final String STREAM_LABEL_INFORMATION = "****DVLB";
}
