/*
 * Base class for a displayable value that holds raw bytes, a validity flag and a format code
 * chosen at construction. Its name, code and text methods return the same fallback message and
 * isSupported returns false, so subclasses override them for formats they handle.
 */
package com.dalvivik.pma.components;

import java.io.Serializable;

import com.dalvivik.pma.util.DisplayFormat;

abstract class DisplayValue implements Serializable, DisplayFormat {

  public final static byte FORMAT_TYPE_0 = 0;
  public final static byte FORMAT_TYPE_1 = 1;
  public static final byte FORMAT_TYPE_2 = 2;
  public static final byte FORMAT_TYPE_3 = 3;
  public static final byte FORMAT_TYPE_4 = 4;
  public static final byte FORMAT_TYPE_5 = 5;

  private byte formatType = FORMAT_TYPE_5;   // Default Type
  /**
   * Stays null until a subclass fills it, and getLength dereferences it, so calling getLength
   * before then throws NullPointerException.
   */
  protected byte[]  data = null;         // Raw data value
  protected boolean valid = false;

  public DisplayValue (byte type) {
    formatType = type;
  }

  public byte[] getData () {
    return data;
  }

  public boolean isValid () {
    return valid;
  }

  public byte getFormatType () {
    return formatType;
  }

  public int getLength () {
    return data.length;
  }

  /**
   * Returns false for any mask, so this base type reports no page support unless overridden.
   */
  public boolean isSupported (int supportedPages) {
    return false;
  }

  public String getName() {
    return "Display format not supported!";
  }

  public String getCode() {
    return "Display format not supported!";
  }

  /**
   * The flag is ignored here and the fallback text is returned either way.
   */
  public String getText(boolean name_flag) {
    return "Display format not supported!";
  }

  public String getDefaultText() {
    return "Display format not supported!";
  }
}
