/*
 * Shared numeric, byte and string codes for printer communication, grouped into independent
 * numbering schemes for protocol versions, OEM types, model and panel types, events, link
 * settings, firmware download methods and stream names. Groups reuse the same small integers (0 is
 * OEM_STD, CMX_STD, STD_PANEL, FLOOR, PCC_PRINTNET and more), so a value means something only
 * within its own group. Only the model group is tied to another member: each model constant is an
 * index into the models name array.
 */
package com.dalvivik.pma.device;

/**
 * This interface contains all shared constants as well as printer stream names.
 */
public interface PrinterCommConstants {
  //
  // versions in use
  //
  public static final int PMA_VERSION_1 = 1;
  public static final int PMA_VERSION_2 = 2;
  public static final int PMA_VERSION_3 = 3;
  public static final int PMA_VERSION_4 = 4;
  public static final int PMA_VERSION_5 = 5;
  public static final int PMA_VERSION_6 = 6;

  //--- OEM types
  public static final int OEM_STD = 0;
  /**
   * OEM codes run from 0 to 4 with no gaps.
   */
  public static final int OEM_IBM = 1;
  public static final int OEM_UNISYS = 2;
  public static final int OEM_HP = 3;
  public static final int OEM_SYMBOL = 4;

  // profiler unknown model type
  public static final int UNKNOWN_MODEL = -1;
  // profiler model types, index into models
  public static final int CMX_STD = 0;
  public static final int CMX_IBM = 1;
  public static final int T4K_STD = 2;
  public static final int T5K_STD = 3;
  public static final int L10_STD = 4;
  public static final int L50_STD = 5;
  public static final int T5K_IBM = 6;
  public static final int P7K_IBM = 7;
  public static final int P7K_STD = 8;
  public static final int PEG_STD = 9;
  public static final int PEG_SATO = 10;
  public static final int P8K_STD = 11;
  public static final int T8K_STD = 12;
  public static final int T6K_STD = 13;
  public static final int T800_STD = 14;
  public static final int T4000_STD = 15;

  /**
   * The order must follow the model constants exactly, from 0 to 15. The reference is final but
   * the array elements can still be assigned, and any change to them breaks the index mapping.
   */
  public static final String[] models = {
      "CMX_STD",
      "CMX_IBM",
      "T4K_STD",
      "T5K_STD",
      "L10_STD",
      "L50_STD",
      "T5K_IBM",
      "P7K_IBM",
      "P7K_STD",
      "PEG_STD",
      "PEG_SATO",
      "P8K_STD",
      "T8K_STD",
      "T6K_STD",
      "T800_STD",
      "T4000_STD"
  };

  //
  // Control panel types.
  //
  public static final int STD_PANEL = 0;
  public static final int IBM_PANEL = 1;
  public static final int DSI_PANEL = 2;
  public static final int THR_PANEL = 3;
  public static final int T5X_PANEL = 4;
  public static final int L50_PANEL = 5;  // L50
  public static final int L10_PANEL = 6;  // L10
  public static final int IBM_PANEL_2 = 7;
  public static final int STD_PANEL_2 = 8;
  public static final int PEG_PANEL = 9;
  public static final int SATO_PANEL = 10;
  public static final int P8_PANEL = 11;
  public static final int T8_PANEL = 12;
  public static final int T6_PANEL = 13;   // T6k
  public static final int T800_PANEL = 14; // T800
  public static final int T4000_PANEL = 15; // T4000

  //--- printer event types
  public static final int EVENT_UPDATING_LCD = 0;
  public static final int EVENT_LCD_UPDATED = 1;
  public static final int EVENT_CLEAR_LCD = 2;
  public static final int EVENT_REVERSE_VIDEO_CHANCED = 3;
  public static final int EVENT_ACTIVE_FONT_CHANCED = 4;

  //--- Pedestal or Floor configuration
  public static final int FLOOR = 0;
  public static final int PEDESTAL = 1;

  //--- Old style .PCC information
  public static final int PCC_ACCESS_CODE_LENGTH = 10;

  //--- Printer communication types
  public static final int PCC_NONE = 100;
  public static final int PCC_PRINTNET = 0;
  public static final int PCC_TCP = 1;
  public static final int PCC_SERIAL = 2;
  public static final int PCC_DEBUG = 3;
  public static final int PCC_MODEM = 4;
  public static final int PCC_MDM_DBG = 5;
  public static final int PCC_USB = 6;

  //--- RS232 communications baud rates
  public static final int PCC_600_BAUD = 0;
  public static final int PCC_1200_BAUD = 1;
  public static final int PCC_2400_BAUD = 2;
  public static final int PCC_4800_BAUD = 3;
  public static final int PCC_9600_BAUD = 4;
  public static final int PCC_19200_BAUD = 5;
  public static final int PCC_38400_BAUD = 6;
  public static final int PCC_57600_BAUD = 7;
  public static final int PCC_115K_BAUD = 8;

  //--- RS232 communication data bits
  public static final int PCC_7_BITS = 0;
  public static final int PCC_8_BITS = 1;

  //--- RS232 communications parity
  public static final int PCC_PARITY_NONE = 0;
  public static final int PCC_PARITY_EVEN = 1;
  public static final int PCC_PARITY_ODD = 2;

  //--- RS232 communications stop bits
  public static final int PCC_ONE_STOP = 0;
  public static final int PCC_TWO_STOPS = 1;

  //--- Field Firmware Downloader information
  // Access methods
  public static final byte FFD_AccessMethod = (byte) 0x40;
  public static final byte FFD_Centronics = (byte) 0x41;
  public static final byte FFD_DataProducts = (byte) 0x42;
  public static final byte FFD_RS232_9600 = (byte) 0x43;
  public static final byte FFD_RS232_19200 = (byte) 0x44;
  public static final byte FFD_RS232_38400 = (byte) 0x45;
  public static final byte FFD_RS232_115000 = (byte) 0x46;
  public static final byte FFD_RS422_9600 = (byte) 0x47;
  public static final byte FFD_RS422_19200 = (byte) 0x48;
  public static final byte FFD_RS422_38400 = (byte) 0x49;
  public static final byte FFD_RS422_115000 = (byte) 0x4A;
  public static final byte FFD_DebugPort = (byte) 0x4B;

  //--- Stream names used when retrieving data
  public static final String STREAM_DEBUG = ".SYD";
  public static final String STREAM_MISC = "MISC";
  public static final String STREAM_ATTRIBUTES = "INITSTA1";
  public static final String STREAM_CFG_DOWNLOAD = "INITCFGD";
  public static final String STREAM_CFG_LANGUAGE = "INITCFGL";
  public static final String STREAM_CFG_NAMES = "INITCFGN";
  public static final String STREAM_CFG_SETTINGS = "INITCFGV";
  public static final String STREAM_CFG_STRUCTURE = "INITCFGS";
  public static final String STREAM_CFG_DYN_RULES = "INITRULD";
  public static final String STREAM_CST_FILE = "INITCSTF";
  public static final String STREAM_FEATURE_FILE = "INITFEAT";
  public static final String STREAM_FILE_UPLOAD = "INITFILU";
  public static final String STREAM_FILE_INFO = "INITFILI";
  public static final String STREAM_KEYMAP = "INITKEYM";
  public static final String STREAM_OK_CMD = "INITOKCM";
  public static final String STREAM_SESSION = "INITSESN";
  public static final String STREAM_RFID_TAGNAMES = "INITRFTS";
  public static final String STREAM_MENU_FONT = "INITMFNT";
  public static final String STREAM_ETHERNET_JOB = "ENETJOBP";
  public static final String STREAM_PARALLEL_JOB = "PARLJOBP";
  public static final String STREAM_SERIAL_JOB = "SERLJOBS";
  public static final String STREAM_TWINAX_JOB = "CTDRJOBT";
  public static final String STREAM_COAX_JOB = "CTDRJOBC";
  public static final String STREAM_CTHI_JOB = "CTHIJOBI";
  public static final String STREAM_USB_JOB = "USBTJOBP";
  public static final String STREAM_USB_HOST_JOB = "USBHJOBP";
  public static final String STREAM_BLUETOOTH_JOB = "BLUEJOBP";
  public static final String STREAM_PRINTER_MODEL = "INITPTRM";
  public static final String STREAM_PANEL_ICON = "PANLPLCI";
  public static final String STREAM_CFG_MIGRATION = "INITCFGG";
  public static final String STREAM_MENU_INFO = "INITMNUI";

  //--- Monitor PMA commands
  public static final String STREAM_SERIAL_OUT = "****OUTS";
  public static final String STREAM_FAULT = "****FALT";
  public static final String STREAM_PANEL_LCD = "****PLCD";
  public static final String STREAM_RIBBONMINDER = "****RBMD";
  public static final String STREAM_BARCODE_TELEMETRY = "****BVFY";
  public static final String STREAM_RFID_TELEMETRY = "****PLBL";
  public static final String STREAM_LABEL_INFORMATION = "****DVLB";
  public static final String STREAM_SIGNATURES = "****SIGA";
  public static final String STREAM_BITMAPS = "****BMPS";
  public static final String STREAM_RFID_PROFILE = "****RDPF";
  public static final String STREAM_ISO_STRING = "****ISOX";

}
