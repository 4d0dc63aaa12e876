package com.dalvivik.pma.cfg;

import java.io.Reader;

/**
* Represents a setting within a pmcfg config.
* Holds a name, some settings, and flags on the value itself
*/
public class PmaCfgSetting implements ConfigConstants {

  public byte settingType;
  /**
  * read as 8 hex digits
  */
  public int address;
  /**
  * menu flags, read as 2 hex digits
  */
  public short flags;
  /**
  * setting name
  */
  public String name;
  /**
  * format kind taken from the setting's suffix
  */
  public byte formatCode;
  public boolean valid;

  private char[] addressBuf = new char[8];
  private char[] flagsBuf = new char[2];


  public PmaCfgSetting() {
    reset();
  }

  public void reset() {
    settingType = 0;
    valid = true;
  }

  /**
  * @return true if a setting was found, false if no more settings or failure
  */

  public boolean readFrom(Reader is) {
    int b;
    try {
      do {
        b = is.read();
      }
      while (b == 15 || b == 32 || b == 6);
      if (b == -1 || b == 29) {
        is.close();
        valid = false;
        return valid;
      }
      // Type is one ASCII digit, so '3' gives 3.
      settingType = (byte) (b - 48);
      // Assumes the full field arrives in one read; a short read leaves stale characters in the
      // buffer.
      is.read(addressBuf);
      // Parsed as long so addresses with the top bit set, e.g. "FFFFFFFF", do not overflow; the
      // cast keeps the low 32 bits.
      address = (int) Long.
          parseLong(String.valueOf(addressBuf), 16);
      is.read(flagsBuf);
      flags = (short) Integer.
          parseInt(String.valueOf(flagsBuf), 16);
      name = PrinterConfig.readToken(is, 16);
      setFormat(PrinterConfig.readToken(is, 5));
    }
    catch (Exception e) {
      System.out.println("PmaCfgSetting exception " + e);
      valid = false;
    }
    return valid;
  }

  /**
   * Codes 4 and 7 are never assigned; any other suffix marks the setting invalid and keeps the
   * previous formatCode.
   */
  private void setFormat(String cfgFormat) {
    if (cfgFormat.equals(".a")) {
      formatCode = 1;
    }
    else if (cfgFormat.equals(".e")) {
      formatCode = 2;
    }
    else if (cfgFormat.equals(".i")) {
      formatCode = 3;
    }
    else if (cfgFormat.equals(".sz")) {
      formatCode = 5;
    }
    else if (cfgFormat.equals(".iset")) {
      formatCode = 6;
    }
    else if (cfgFormat.equals(".ie")) {
      formatCode = 8;
    }
    else if (cfgFormat.equals(".ei")) {
      formatCode = 9;
    }
    else {
      valid = false;
    }
  }

} //PmaCfgSetting
