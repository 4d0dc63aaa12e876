package com.dalvivik.pma.paa;

/**
 * This class contains the emulation information that is set in the StandardEntity emulationBitMask
 * filed.
 */
public class EmulationInfo {

  /**
   * Defaults are replaced by the constructor, the only one shown.
   */
  String abbreviation = "LPP";
  /**
   * Single-bit mask meant to be tested against an entity's emulation bit mask.
   */
  long   bitMask      = 0x00000001L;

  public EmulationInfo( String abbreviation, long bitMask ) {
    this.abbreviation = abbreviation;
    this.bitMask = bitMask;
  }

  public String toString() {
    return abbreviation;
  }

  public String getAbbreviation() {
    return abbreviation;
  }

  public void setAbbreviation( String abbreviation ) {
    this.abbreviation = abbreviation;
  }

  public long getBitMask() {
    return bitMask;
  }

}
