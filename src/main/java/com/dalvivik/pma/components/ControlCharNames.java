package com.dalvivik.pma.components;

/**
 * ConvertTables under the names this line of the code calls it.
 */
public class ControlCharNames extends ConvertTables {

  /** Control code names without brackets, drawn small in cells. */
  public static final String[] names = ctrlCodesClean;

  /** Control code names in brackets, as written into text. */
  public static final String[] NAMES = ctrlCodes;
  public static final String[] CONTROL_NAMES = ctrlCodes;
  public static final String[] asciiNames = ctrlCodesClean;

  /** EBCDIC 0x40..0xFF as characters, indexed from 0x40; hex digits by nibble. */
  public static final char[] ebcdicNames = ebcdicToAscii;
  public static final char[] DISPLAY_CHARS = ebcdicToAscii;
  public static final byte[] HEX_DIGITS = asciiVal;
  public static final byte[] HEX_CHARS = asciiVal;
  public static final char[] HIGH_BYTE_CHARS = ebcdicToAscii;
  public static final String[] controlNames = ctrlCodes;

  /** The single byte code of a character. */
  public static int mapCharCode(int c) {
    return getAscii(c);
  }

  /** The single byte code of a character, as the readers call it. */
  public static int translate(int c) {
    return getAscii(c);
  }

  /** The single byte code of a character, as the monitor calls it. */
  public static int translateChar(int c) {
    return getAscii(c);
  }

  /** The text with each control code replaced by its name. */
  public static String toVisible(String s) {
    return convertString(s);
  }
}
