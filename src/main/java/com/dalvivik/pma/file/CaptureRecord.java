/*
 * Defines a captured record that reports its format name, display text, raw value, and text
 * formatted with or without marking.
 */
package com.dalvivik.pma.file;

public interface CaptureRecord {
  /**
   * Each flag is a distinct power of two, so flags combine with bitwise OR into one int.
   */
  public static final int FLAG_ONE = 1;
  public static final int FLAG_TWO = 2;
  public static final int FLAG_FOUR = 4;
  public static final int FLAG_EIGHT = 8;

  public static final String UNSUPPORTED_FORMAT = "Display format not supported!";

  public abstract String getFormatName();
  public abstract String getDisplayText();
  public abstract String getFormattedText(boolean isMarked);
  public abstract String getRawValue();
}
