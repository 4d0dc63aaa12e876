/*
 * Describes which product build is running and exposes its OEM branding. The constructor settles
 * the product type first: a requested type of 0 becomes 2 when the ODV printers frame class can be
 * loaded and instantiated. It then builds an OEMIDLoader with that type. The banner, splash path,
 * icon path, OEM id and display name getters all delegate to that loader, so the type must be
 * final before the loader is created. The static constants are shared message types, dialog
 * results and fixed feature switches.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.barcodeverify.OdvPrintersFrame;

import java.awt.GridBagConstraints;
import java.awt.Image;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

public class ProductInfo {
  //~ Static fields/initializers =============================================

  public static final String EMPTY_TEXT = "";

  /** Default anchor for GridBagLayout. */
  public static final int DEFAULT_ANCHOR = GridBagConstraints.WEST;

  /** Type information message. */
  public static final int TYPE_INFO = 0;

  /** Type warning message. */
  public static final int TYPE_WARNING = 1;

  /** Type error message. */
  public static final int TYPE_ERROR = 2;

  /** OK result. */
  public static final int RESULT_OK = 0;

  /** Cancel result. */
  public static final int RESULT_CANCEL = 1;

  /** Yes result. */
  public static final int RESULT_YES = 2;

  /** No result. */
  public static final int RESULT_NO = 3;

  /** Closed result. */
  public static final int RESULT_CLOSED = 4;

  public static final boolean OPTION_SHOW_SPLASH = true;

  public static final boolean OPTION_ENABLE_LOGGING = true;

  public static final boolean OPTION_ALLOW_NULL = true;

  public static final boolean OPTION_CHECK_UPDATES = true;

  public static final boolean OPTION_SHOW_ICON = true;

  public static final boolean OPTION_DEBUG_MODE = false;

  public static final boolean OPTION_AUTO_CLOSE = true;

  public static final boolean OPTION_LEGACY_MODE = false;

  public static final boolean OPTION_EXPERIMENTAL = false;

  public static final boolean OPTION_SHOW_DATES = true;

  public static final boolean OPTION_USE_CACHE = true;

  public static final boolean OPTION_VERBOSE = true;

  public static final boolean OPTION_SECURE_LINK = true;

  public static final boolean OPTION_SHOW_BANNER = true;

  public static final boolean OPTION_FORCE_UPDATE = false;

  public static final boolean OPTION_TRACE = true;

  public static final boolean OPTION_RESTRICTED = false;

  public static final boolean OPTION_PREVIEW = false;

  //~ Instance fields ========================================================

  protected Image image = null;
  OEMIDLoader oemLoader;

  int productType;
  public Date deathDate = null;

  //~ Constructors ===========================================================

  public ProductInfo(int product) {
    if (product == 0) {
      // Any failure here is swallowed and leaves the type at 0, whether the class is missing,
      // cannot be instantiated or fails the cast. Only a request of 0 is probed; any other value
      // passes through unchanged.
      try {
        // Switch to product type 2 when the ODV frame class can be loaded.
        Class cl2 =
          Class.forName("com.dalvivik.pma.barcodeverify.OdvPrintersFrame");
        OdvPrintersFrame f2 = (OdvPrintersFrame) cl2.newInstance();

        product = 2;
      } catch (Exception e) {
      }
    }

    productType = product;
    // The loader is built once from the resolved type, so a later change to productType would not
    // reach the OEM data it holds.
    oemLoader = new OEMIDLoader(productType);

    if ("".length() > 0) {
      DateFormat df = DateFormat.getDateInstance();

      try {
        deathDate = df.parse("");
      } catch (ParseException e) {
        System.out.println("Error parsing product death date");
      }
    }
  }

  //~ Methods ================================================================

  public int getProductType() {
    return productType;
  }

  /**
   * Gets the banners attribute of the ProductInfo object.
   *
   * @return The banners value.
   */
  public String[] getBanners() {
    return oemLoader.getBanners();
  }

  /**
   * Gets the splashImagePath attribute of the ProductInfo object.
   *
   * @return The splashImagePath value.
   */
  public String getSplashImagePath() {
    return oemLoader.getSplashImagePath();
  }

  public Vector getOemIds() {
    return oemLoader.getOemIds();
  }

  public String getFrameIconPath() {
    return oemLoader.getFrameIconPath();
  }

  public String getDisplayName() {
    String name = "";

    // getOemId returns 0 both for the OEM profile with id 0 and when the loader instantiated no
    // OEM class, so both cases get the fixed vendor word as a prefix. Either branch reads
    // banners[0] of the last OEM class the loader could create as an OEMIDBase.
    if (oemLoader.getOemId() == 0) {
      name = "Acme " + oemLoader.getBanners()[0];
    } else {
      name = oemLoader.getBanners()[0];
    }

    return name;
  }
}
