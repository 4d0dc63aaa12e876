package com.dalvivik.pma.products;

import java.text.DateFormat;

/**
 * The base class for specifying product identification info.
 */
public abstract class ProductInfo {
  /** No features specified */
  public static final int FLAG_NONE = 0;
  /** One bit feature*/
  public static final int FLAG_BIT1 = 0x01;
  /** One bit feature*/
  public static final int FLAG_BIT2 = 0x02;
  /** One bit feature*/
  public static final int FLAG_BIT4 = 0x04;
  /** One bit feature*/
  public static final int FLAG_BIT8 = 0x08;
  /** One bit feature*/
  public static final int FLAG_BIT16 = 0x10;

  /**
   * Shared by all subclasses; DateFormat instances are not thread safe, so concurrent use needs
   * outside locking.
   */
  protected static DateFormat dateFormat = java.text.DateFormat.getDateInstance(DateFormat.LONG);

  /** Feature flags */
  protected static int featureFlags = 0;

  /** Mode flag */
  protected static int mode = 0;

  /* product info strings */
  /** The product name */
  protected static String productName = null;
  /** The product version */
  protected static String version = "xxxxxx";
  /** The product release version */
  protected static String releaseVersion = "1.00A";
  /** The product release date */
  protected static String releaseDate = null;
  /** The product part number */
  protected static String partNumber = "xxxxxx";
  /** Description of the product */
  protected static String productDescription = null;
  /** The product time limit */
  protected long expiryTime = 0;
  /** Info lines to show in the about dialog */
  protected static String []infoLines = {
    null,
    null,
    "Copyright (C) 2003 Contoso, Inc.",
    "All Rights Reserved",
    "Using Java version " + System.getProperty("java.version") + " on " + 
    System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + 
    System.getProperty("os.arch")};

  /** Path to the application icon*/
  protected static String iconPath = null;
  /** Path to the splash image*/
  protected static String imagePath = null;

  /** Extra features */
  protected static int optionFlags = 0;

  /** Option 1 bit flag */
  public static final int OPTION_ONE = 0x01;
  /** Option 2 bit flag */
  public static final int OPTION_TWO = 0x02;

  /** Enabled options */
  protected int enabledFlags = 0;

  /** Constructor. */
  public ProductInfo() {

  }
  
 /**
  * Get the product name.
  */
  public String getProductName() { return productName; }

  /**
   * Get the version.
   */
  public String getVersion() { return version; }

  /**
   * Get the release version.
   */
  public String getReleaseVersion() { return releaseVersion; }
  
 /**
  * Get the product description.
  */
  public String getProductDescription() { return productDescription; }

  /**
   * Get the expiry time.
   */
  public long getExpiryTime() { return expiryTime; }

  /**
   * Get the info lines
   */
  public String []getInfoLines() { return infoLines; }

  /**
   * Get the image path.
   */
  public String getImagePath() { return imagePath; }
    
  /**
   * Get the icon path.
   */
  public String getIconPath() {return iconPath; }
      
  /**
   * Is the flag specified?
   * @param flag to test.
   */
  public boolean hasFeature(int flag) { return (flag & featureFlags) == flag; }
  
  /**
   * Get the mode flag.
   */
  public int getMode() { return mode; }

  /**
   * Is the flag specified?
   * @param flag to test.
   */
  public boolean hasOption(int flag) { return (flag & optionFlags) == flag; }
  
  /**
   * Is the flag specified?
   * @param flag to test.
   */
  public boolean isEnabled(int flag) { return (flag & enabledFlags) == flag; }
}
