/*
 * Integer, byte and string constants for printer communication: connection kinds, serial line
 * settings (baud, data bits, parity, stop bits), fallback format codes and stream names. Each
 * field of an interface is implicitly static and final, so code that implements or imports this
 * interface reads the values directly. The interface declares no methods.
 */
package com.dalvivik.pma.pdb;

public interface PrinterCommConstants {

  public final static int PCC_ACCESS_CODE_LENGTH = 10;

  /**
   * Set at 100, well apart from the run 0 to 5 below, so it never equals any of the other
   * connection kind codes.
   */
  public final static int PCC_NONE     = 100;
  public final static int PCC_PRINTNET = 0;
  public final static int PCC_TCP      = 1;
  public final static int PCC_SERIAL   = 2;
  public final static int PCC_DEBUG    = 3;
  public final static int PCC_MODEM    = 4;
  public final static int PCC_MDM_DBG  = 5;

  /**
   * Baud settings are ordinal codes from 0 to 8, not the rates themselves; for example, 9600 baud
   * is carried as 4.
   */
  public final static int PCC_600_BAUD   = 0;
  public final static int PCC_1200_BAUD  = 1;
  public final static int PCC_2400_BAUD  = 2;
  public final static int PCC_4800_BAUD  = 3;
  public final static int PCC_9600_BAUD  = 4;
  public final static int PCC_19200_BAUD = 5;
  public final static int PCC_38400_BAUD = 6;
  public final static int PCC_57600_BAUD = 7;
  public final static int PCC_115K_BAUD  = 8;

  /**
   * Data bits, parity and stop bits are likewise small indices starting at 0 rather than literal
   * counts, so 8 data bits is 1 and two stop bits is also 1.
   */
  public final static int PCC_7_BITS = 0;
  public final static int PCC_8_BITS = 1;

  public final static int PCC_PARITY_NONE = 0;
  public final static int PCC_PARITY_EVEN = 1;
  public final static int PCC_PARITY_ODD  = 2;

  public final static int PCC_ONE_STOP  = 0;
  public final static int PCC_TWO_STOPS = 1;

  // Fallback format definitions

  public final static byte FFD_AccessMethod = 0x40;
  /**
   * Following on from 0x40 above, the codes rise by one per entry up to 0x4B. All stay below 0x80,
   * so each fits a signed Java byte without a cast.
   */
  public final static byte FFD_Centronics   = 0x41;
  public final static byte FFD_DataProducts = 0x42;
  public final static byte FFD_RS232_9600   = 0x43;
  public final static byte FFD_RS232_19200  = 0x44;
  public final static byte FFD_RS232_38400  = 0x45;
  public final static byte FFD_RS232_115000 = 0x46;
  public final static byte FFD_RS422_9600   = 0x47;
  public final static byte FFD_RS422_19200  = 0x48;
  public final static byte FFD_RS422_38400  = 0x49;
  public final static byte FFD_RS422_115000 = 0x4A;
  public final static byte FFD_DebugPort    = 0x4B;

  /**
   * Stream identifiers: the first two are four characters long and the rest are eight. The last
   * six all begin with four asterisks.
   */
  public final static String STREAM_DEBUG             = ".SYD";
  public final static String STREAM_MISC              = "MISC";
  public final static String STREAM_ATTRIBUTES        = "INITSTA1";
  public final static String STREAM_CFG_DOWNLOAD      = "INITCFGD";
  public final static String STREAM_CFG_LANGUAGE      = "INITCFGL";
  public final static String STREAM_CFG_NAMES         = "INITCFGN";
  public final static String STREAM_CFG_SETTINGS      = "INITCFGV";
  public final static String STREAM_CFG_STRUCTURE     = "INITCFGS";
  public final static String STREAM_CST_FILE          = "INITCSTF";
  public final static String STREAM_FEATURE_FILE      = "INITFEAT";
  public final static String STREAM_FILE_UPLOAD       = "INITFILU";
  public final static String STREAM_KEYMAP            = "INITKEYM";
  public final static String STREAM_OK_CMD            = "INITOKCM";
  public final static String STREAM_SESSION           = "INITSESN";
  public final static String STREAM_ETHERNET_JOB      = "ENETJOBP";
  public final static String STREAM_PARALLEL_JOB      = "PARLJOBP";
  public final static String STREAM_SERIAL_JOB        = "SERLJOBS";
  public final static String STREAM_TWINAX_JOB        = "CTDRJOBT";
  public final static String STREAM_COAX_JOB          = "CTDRJOBC";
  public final static String STREAM_CTHI_JOB          = "CTHIJOBI";
  public final static String STREAM_SERIAL_OUT        = "****OUTS";
  public final static String STREAM_FAULT             = "****FALT";
  public final static String STREAM_PANEL_LCD         = "****PLCD";
  public final static String STREAM_RIBBONMINDER      = "****RBMD";
  public final static String STREAM_BARCODE_TELEMETRY = "****BVFY";
  public final static String STREAM_LABEL_INFORMATION = "****DVLB";

}
