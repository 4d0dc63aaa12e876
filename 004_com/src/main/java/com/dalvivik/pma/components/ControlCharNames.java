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

  /** The single byte code of a character. */
  public static int mapCharCode(int c) {
    return getAscii(c);
  }

  /** The text with each control code replaced by its name. */
  public static String toVisible(String s) {
    return convertString(s);
  }
}
