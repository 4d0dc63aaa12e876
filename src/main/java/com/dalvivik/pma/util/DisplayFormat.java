package com.dalvivik.pma.util;

/**
 * Interface which defines support for several different display formats. Specific formats are
 * defined as constants with distinct bit values so that subsets of the different formats are easier
 * to handle. Classes which are based on this interface must be able to format their data to the
 * different formats defined below. If a format is not supported the default value of
 * notSupported:string must be returned.
 */
public interface DisplayFormat {

  /** constant to reference the ASCII equivalent format */
  public static final int TO_ASCII = 1;

  /** constant to reference the Hexdump format */
  public static final int TO_HEXDUMP = 2;

  /** constant to reference the Binary format */
  public static final int TO_BINARY = 4;

  /** constant to reference the Capstone assembler instructions */
  public static final int TO_CAPSTONE = 8;

  /** string to be returned by the functions when a format is not supported */
  public static final String notSupported = "Display format not supported!";


  /**
   * turns the object into ASCII format
   * 
   * @return the ASCII equivalent of the object
   */
  public String toAscii();

  /**
   * turns the object into Hexdump format
   * 
   * @return the Hexdump equivalent of the object
   */
  public String toHexDump();

  /**
   * turns the object into Capstone assembler instructions
   * 
   * @param doHexdump True: the hexdump-equivalent will be decoded.
   * 
   * @return the decoded assembler instructions
   */
  public String toCapstone(boolean doHexdump);

  /**
   * turns the object into Binary format
   * 
   * @return the Binary equivalent of the object
   */
  public String toBinary();
}
