package com.dalvivik.pma.products;

/**
 * Base for OEM branding; init must fill all four banner slots, the paths and oemId.
 */
abstract class OEMIDBase {
  //~ Instance fields ========================================================

  protected String[] banners = { null, null, null, null };
  protected String frameIconPath;
  protected String splashImagePath;
  public String title;
  public String advancedTitle;
  public String dataManagerTitle;
  protected int oemId;

  //~ Constructors ===========================================================

  public OEMIDBase() {
  }

  //~ Methods ================================================================

  abstract void init(int productType);

  public int getOemId() {
    return oemId;
  }

  public void setPowercartOption(boolean opt) {
    // Sets a JVM-wide system property, so the last OEM class initialised decides the value.
    System.setProperty("POWERCART_OPTION", (new Boolean(opt)).toString());
  }

  /**
   * Gets the banners attribute of the OEMIDBase object.
   *
   * @return The banners value.
   */
  public String[] getBanners() {
    // Returns the live array, so callers can change the banners.
    return banners;
  }

  /**
   * Gets the splashImagePath attribute of the OEMIDBase object.
   *
   * @return The splashImagePath value.
   */
  public String getSplashImagePath() {
    return splashImagePath;
  }

  public String getFrameIconPath() {
    return frameIconPath;
  }

  public void setWirelessOption(boolean opt) {
    System.setProperty("WIRELESS_OPTION", (new Boolean(opt)).toString());
  }
}
