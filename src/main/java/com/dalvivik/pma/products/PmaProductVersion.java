package com.dalvivik.pma.products;

import java.awt.Image;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Product-type view over PmaVer: splash text, image, icon, OEM data and an optional beta expiry
 * date.
 */
public class PmaProductVersion {
  // Product types
  public static final int PRODUCT_REV = 17;
  public static final int PRODUCT_ADMIN = 0;
  public static final int PRODUCT_MAINT = 1;
  public static final int PRODUCT_ODV = 2;
  public static final int PRODUCT_RFID = 3;
  public static final int PRODUCT_ODV_RFID = 4; // EPC Data Manager
  public static final int PRODUCT_EPCD_UTILTIY = 5; // MyEPC utility
  public static final int PRODUCT_PNE_SUITE = 6; // PNE Basic
  public static final int PRODUCT_PNE_SUITE_AE = 7; // PNE Advanced (Auto ID)

  // OEM types
  public static final int OEM_STD = 0;
  public static final int OEM_IBM = 1;
  public static final int OEM_UNISYS = 2;
  public static final int OEM_HP = 3;
  public static final int OEM_SYMBOL = 4;
  public static final int OEM_SATO = 5;
  public static final int OEM_DASCOM = 6;

  /**
   * Indexed by the OEM_* constants, so the order must match: OEM_STD 0 is "Dalvivik", OEM_UNISYS
   * 2 is "Dalvivik", OEM_DASCOM 6 is "Dascom".
   */
  public static final String[] OEM_STD_VENDORNAMES = { "Dalvivik", "IBM Printing Systems", "Dalvivik",
      "HEWLETT-PACKARD", "Symbol Technologies", "SATO", "Dascom" };

  // Wireless printer control module support for the OEMs
  public static final boolean WIRELESS_STD_ADMIN = true;
  public static final boolean WIRELESS_STD_ATK = true;
  public static final boolean WIRELESS_STD_ODV = true;
  public static final boolean WIRELESS_STD_PNE_BASIC = true; // PNE Basic
  public static final boolean WIRELESS_STD_PNE_ADV = true; // PNE Advanced. Autoid.
  public static final boolean WIRELESS_STD_EPCD_UTILITY = false;
  public static final boolean WIRELESS_IBM_ADMIN = true;
  public static final boolean WIRELESS_IBM_ATK = true;
  public static final boolean WIRELESS_IBM_ODV = true;
  public static final boolean WIRELESS_SYMBOL_ADMIN = true;
  public static final boolean WIRELESS_SYMBOL_ATK = false;
  public static final boolean WIRELESS_SYMBOL_ODV = false;
  public static final boolean WIRELESS_SATO_ADMIN = true;
  public static final boolean WIRELESS_SATO_ATK = true;
  public static final boolean WIRELESS_SATO_ODV = false;

  // Powercart module support for the OEMs
  public static final boolean POWERCART_STD_ADMIN = true;
  public static final boolean POWERCART_STD_ATK = true;
  public static final boolean POWERCART_STD_ODV = true;
  public static final boolean POWERCART_STD_PNE_BASIC = true; // PNE Basic
  public static final boolean POWERCART_STD_PNE_ADV = true; // PNE Advanced. Autoid.
  public static final boolean POWERCART_STD_EPCD_UTILITY = false;
  public static final boolean POWERCART_IBM_ADMIN = true;
  public static final boolean POWERCART_IBM_ATK = true;
  public static final boolean POWERCART_IBM_ODV = true;
  public static final boolean POWERCART_SYMBOL_ADMIN = true;
  public static final boolean POWERCART_SYMBOL_ATK = false;
  public static final boolean POWERCART_SYMBOL_ODV = false;
  public static final boolean POWERCART_SATO_ADMIN = true;
  public static final boolean POWERCART_SATO_ATK = true;
  public static final boolean POWERCART_SATO_ODV = false;

  protected Image splashImage = null;

  PmaVer version; // version information for the product
  int iProduct; // product type

  /**
   * Stays null when the product has no beta date or the date cannot be parsed.
   */
  public Date killDate = null; // Beta products expiration date

  // *============================================================================
  // constructor
  // parm int product type (PRODUCT_ADMIN is treated as PRODUCT_PNE_SUITE_AE)
  // *============================================================================
  public PmaProductVersion(int iProduct) {
    // The remap happens before PmaVer is built, so getProductType() never returns PRODUCT_ADMIN.
    if (iProduct == PmaProductVersion.PRODUCT_ADMIN) {
      iProduct = PRODUCT_PNE_SUITE_AE;
    }
    this.iProduct = iProduct;

    version = new PmaVer(iProduct);
    String betaEndDate = version.getKillDate(iProduct); // get beta expiration

    // An empty date string means the product does not expire.
    if (betaEndDate.length() > 0) {

      // Uses the default locale and style, so the stored date text must match that format. A parse
      // failure is only logged and does not stop construction.
      DateFormat df = DateFormat.getDateInstance();

      try {
        this.killDate = df.parse(betaEndDate);
      } catch (Exception pe) {
        System.out.println("Error parsing product death date [" + pe.toString() + "]");
      }
    }
  }

  // *============================================================================
  // Get Product Type
  // *============================================================================
  public int getProductType() {
    return iProduct;
  }

  // *============================================================================
  // Get Splash Text Information
  // *============================================================================
  public String[] getSplashText() {
    return version.getSplash();
  }

  // *============================================================================
  // Get Splash image
  // *============================================================================
  public String getSplashImageName() {
    return version.getImageName();
  }

  // *============================================================================
  // Get OEM Id info
  // *============================================================================
  public Vector getOEMID() {
    return version.getOEMID();
  }

  // *============================================================================
  // Get Icon name
  // *============================================================================
  public String getIconName() {
    return version.getIconName();
  }

  // *============================================================================
  // Get Application Title
  // *============================================================================
  public String getApplicTitle() {
    String title = "";
    // Uses the first splash line. This throws if PmaVer returns an empty array.
    if (version.getOEMIDNum() == 0/* OEM_STD */) { // if std OEMID is there, prefix it

      title = "PrintNet Enterprise Auto ID " + this.version.getSplash()[0];

    } else {
      title = this.version.getSplash()[0];
    }
    return title;
  }

} // end class PmaProductVersion
