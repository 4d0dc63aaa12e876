package com.dalvivik.pma.products;

/**
 * Base of the OEM identifications: product names, beta kill dates, splash text,
 * splash image, frame icon and OEM id. A subclass fills them in init.
 */
abstract class OEMIdentify {
  public String adminName = "";
  public String atkName = "";
  public String odvmgrName = "";
  public String odvrfidmgrName = "";
  public String epcdUtilName = "";
  public String pneBasicName = "";

  // Beta expiration dates ("" = no expiry), in the default DateFormat form
  public String adminKillDate = "";
  public String atkKillDate = "";
  public String odvmgrKillDate = "";
  public String epcdmgrKillDate = "";
  public String epcdUtilityKillDate = "";
  public String pneBasicKillDate = "";
  public String pneAdvKillDate = "";

  /** Lines shown on the splash window (product, version, copyright, rights, java). */
  protected String[] splashText = { null, null, null, null, null };
  protected String imageName = null;
  protected String iconName = null;
  protected int iD = PmaProductVersion.OEM_STD;

  abstract void init(int productType);

  /**
   * Kill date of the product type.
   */
  public String getKillDate(int productType) {
    switch (productType) {
    case PmaProductVersion.PRODUCT_ADMIN:
      return adminKillDate;
    case PmaProductVersion.PRODUCT_ODV:
      return odvmgrKillDate;
    case PmaProductVersion.PRODUCT_ODV_RFID:
      return epcdmgrKillDate;
    case PmaProductVersion.PRODUCT_EPCD_UTILTIY:
      return epcdUtilityKillDate;
    case PmaProductVersion.PRODUCT_MAINT:
    case PmaProductVersion.PRODUCT_PNE_SUITE:
      return pneBasicKillDate;
    case PmaProductVersion.PRODUCT_PNE_SUITE_AE:
      return pneAdvKillDate;
    default:
      return atkKillDate;
    }
  }

  public String[] getSplashText() {
    return splashText;
  }

  public String getImageName() {
    return imageName;
  }

  public String getIconName() {
    return iconName;
  }

  public int getID() {
    return iD;
  }

  /**
   * Wireless printer control module on or off (system property WIRELESS_OPTION).
   */
  public void setWirelessOption(boolean onOff) {
    System.setProperty("WIRELESS_OPTION", String.valueOf(onOff));
  }

  /**
   * Power cart module on or off (system property POWERCART_OPTION).
   */
  public void setPowerCartOption(boolean onOff) {
    System.setProperty("POWERCART_OPTION", String.valueOf(onOff));
  }
}
