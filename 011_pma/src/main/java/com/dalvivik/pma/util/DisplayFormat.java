/*
 * Declares what a display format provides: four single-bit flag constants that can be combined
 * with bitwise OR, one shared message for an unsupported format, and accessors for a name, a code
 * and the text, with or without the code.
 */
package com.dalvivik.pma.util;

public interface DisplayFormat {
  public static final int FLAG_ONE   = 0x00000001;
  public static final int FLAG_TWO   = 0x00000002;
  public static final int FLAG_FOUR  = 0x00000004;
  public static final int FLAG_EIGHT = 0x00000008;
  
  public static final String UNSUPPORTED_FORMAT_MESSAGE = "Display format not supported!";

  public String getName();
  public String getCode();
  public String getText(boolean showCode);
  public String getDefaultText();
}
