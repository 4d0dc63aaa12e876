/*
 * Holds product identity, version text, info lines and bit-flag settings for the running program.
 * Every field except expireTime is static, so all subclass instances read and write one shared
 * copy. The getters return these fields directly, and the has...Flag methods test bits in them.
 */
package com.dalvivik.pma.products;

import java.text.DateFormat;

public abstract class ProductInfo {

  public static final int FLAG_0 = 0;
  public static final int FLAG_1 = 1;
  public static final int FLAG_2 = 2;
  public static final int FLAG_4 = 4;
  public static final int FLAG_8 = 8;
  public static final int FLAG_16 = 16;
    
  protected static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
  protected static int enabledFlags = 0;
  protected static int level = 0;

  protected static String productName = null;
  protected static String partNumber = "xxxxxx";
  protected static String version = "1.00A";

  protected static String releaseDate = null;
  protected long expireTime = 0L;

  /**
   * The first two lines start as null; the last reports the Java and OS versions, read once at
   * class load.
   */
  protected static String[] infoLines = {
      null, null,
      "Copyright (C) 2003 Vendorco Ltd.",
      "All Rights Reserved",
      "Using Java version "+System.getProperty("java.version")+" on "+
          System.getProperty("os.name")+" "+System.getProperty("os.version")+" "+
          System.getProperty("os.arch"),
  };

  protected static String iconPath = null;
  protected static String splashPath = null;

  protected static int modeFlags;

  public static final int MODE_ONE = 1;
  public static final int MODE_TWO = 2;

  protected static int statusFlags;

  public ProductInfo() {
    super();
  }

  public String getProductName() {
    return productName;
  }

  public String getPartNumber() {
    return partNumber;
  }
  
  public String getVersion() {
    return version;
  }
  
  public String getReleaseDate() {
    return releaseDate;
  }
  
  public long getExpireTime() {
    return expireTime;
  }
  
  public String[] getInfoLines() {
    // Returns the shared array itself, so changing its elements changes what every caller sees.
    return infoLines;
  }

  public String getSplashPath() {
    return splashPath;
  }
  
  public String getIconPath() {
    return iconPath;
  }

  /**
   * Bitwise test: with enabledFlags 6 (FLAG_2 plus FLAG_4), FLAG_4 gives 6 & 4 = 4, so true, and
   * FLAG_1 gives 0, so false; FLAG_0 is always false.
   */
  public boolean hasEnabledFlag(int flag) {
    return (enabledFlags & flag) > 0;
  }
  
  public int getLevel() {
    return level;
  }
  
  public boolean hasModeFlag(int flag) {
    return (modeFlags & flag) > 0;
  }
  
  public boolean hasStatusFlag(int flag) {
    return (statusFlags & flag) > 0;
  }
}
