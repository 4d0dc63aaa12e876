package com.dalvivik.pma.products;

import java.util.Vector;

/**
 * Tries each OEM class in order. Missing or failing classes are skipped, and the last one that
 * succeeds supplies the branding.
 */
class OEMIDLoader {
  //~ Instance fields ========================================================

  private OEMIDBase oemProduct = null;
  private Vector oemIds = new Vector();
  private String[] oemClassNames = {
    "com.dalvivik.pma.products.OEMIDSymbol",
    "com.dalvivik.pma.products.OEMIDHP",
    "com.dalvivik.pma.products.OEMIDVector",
    "com.dalvivik.pma.products.OEMIDDalvivik"
  };
  private Class currentClass = null;

  //~ Constructors ===========================================================

  /**
   * Loads and initializes each OEM class that is present.
   *
   * @param productType product type passed to each OEM class.
   */
  public OEMIDLoader(int productType) {
    for (int i = 0; i < oemClassNames.length; i++) {
      try {
        // A class that throws partway through init leaves oemProduct pointing at that
        // half-initialised instance.
        currentClass = Class.forName(oemClassNames[i]);
        oemProduct = (OEMIDBase) currentClass.newInstance();
        oemProduct.init(productType);
        // Ids are collected from every loaded class, and duplicates are kept.
        oemIds.addElement(new Integer(oemProduct.getOemId()));
      } catch (Exception e) {
      }
    }

    addFallbackId();
  }

  //~ Methods ================================================================

  // Adds id 3 when it is missing and id 0 is in the list.
  void addFallbackId() {
    // Adds at most one 3, and only when no 3 exists and a 0 does. An empty list stays empty.
    boolean found = false;

    for (int i = 0; i < oemIds.size(); i++) {
      if (((Integer) oemIds.elementAt(i)).intValue()
            == 3) {
        found = true;

        break;
      }
    }

    if (!found) {
      for (int i = 0; i < oemIds.size(); i++) {
        if (((Integer) oemIds.elementAt(i)).intValue()
              == 0) {
          found = true;
          oemIds.addElement(new Integer(3));

          break;
        }
      }
    }
  }

  /**
   * Gets the oemIds attribute of the OEMIDLoader object.
   *
   * @return The oemIds value.
   */
  public Vector getOemIds() {
    return oemIds;
  }

  /**
   * Gets the banners attribute of the OEMIDLoader object.
   *
   * @return The banners value.
   */
  public String[] getBanners() {
    return (oemProduct != null) ? oemProduct.getBanners() : null;
  }

  /**
   * Gets the splashImagePath attribute of the OEMIDLoader object.
   *
   * @return The splashImagePath value.
   */
  public String getSplashImagePath() {
    return (oemProduct != null) ? oemProduct.getSplashImagePath() : null;
  }

  public String getFrameIconPath() {
    return (oemProduct != null) ? oemProduct.getFrameIconPath() : null;
  }

  public int getOemId() {
    // 0 when nothing loaded, which is indistinguishable from an OEM whose id is 0.
    return (oemProduct != null) ? oemProduct.oemId : 0;
  }
}
