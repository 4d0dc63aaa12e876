package com.dalvivik.pma.products;

import java.util.Vector;

/**
 * Version data of the product: the OEM identification initialised for the
 * product type.
 */
public class PmaVer {
  private OEMIdentify oem;
  private Vector oemIds = new Vector();

  public PmaVer(int productType) {
    oem = new OEMIDDalvivik();
    oem.init(productType);
    oemIds.addElement(Integer.valueOf(oem.getID()));
  }

  /**
   * Beta expiration date of the product type, "" when it does not expire.
   */
  public String getKillDate(int productType) {
    return oem.getKillDate(productType);
  }

  /**
   * Splash lines; unused slots are left out.
   */
  public String[] getSplash() {
    Vector lines = new Vector();
    String[] text = oem.getSplashText();
    for (int i = 0; i < text.length; i++) {
      if (text[i] != null) {
        lines.addElement(text[i]);
      }
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  public String getImageName() {
    return oem.getImageName();
  }

  public String getIconName() {
    return oem.getIconName();
  }

  /**
   * OEM ids (Integer); element 0 is the OEM of this product.
   */
  public Vector getOEMID() {
    return oemIds;
  }

  public int getOEMIDNum() {
    return oem.getID();
  }
}
