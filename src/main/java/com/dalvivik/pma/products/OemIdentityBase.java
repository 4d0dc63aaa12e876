package com.dalvivik.pma.products;

abstract class OemIdentityBase {

  public String productName;
  public String advancedToolKitName;
  public String dataManagerName;
  public String productAlias;
  public String productDescription;
  public String standardSuffix;
  public String advancedSuffix;
  public String odvSuffix;
  public String productLabel;

  /** Info lines to show in the about dialog */
  protected String []infoLines = {
    null,
    null,
    null,
    null,
    null};

  /** Path to the application icon*/
  protected String iconPath = null;
  /** Path to the splash image*/
  protected String imagePath = null;

  /**
   * Stays 0 until a subclass init finishes; OEMIDVector sets it to 1.
   */
  protected int initStatus = 0;

  abstract void init(int oem);

  public OemIdentityBase () { }

  public int getInitStatus() { return initStatus; }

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
   * Get the standard toolkit suffix
   */
  public String getStandardSuffix() { return standardSuffix; }

  /**
   * Get the advanced toolkit suffix
   */
  public String getAdvancedSuffix() { return advancedSuffix; }

  /**
   * Get the odv suffix
   */
  public String getOdvSuffix() { return odvSuffix; }
      
  /**
   * Get the product label
   */
  public String getProductLabel() { return productLabel; }

  /**
   * Enable wireless option
   */
  public void setWirelessOption( boolean onOff ) {
    // Stored as a JVM wide system property "true" or "false", visible to all code in the process.
    System.setProperty("WIRELESS_OPTION", String.valueOf(onOff));
  }

  /**
   * Enable powercart option
   */
  public void setPowercartOption( boolean onOff ) {
    System.setProperty("POWERCART_OPTION", String.valueOf(onOff));
  }
}
