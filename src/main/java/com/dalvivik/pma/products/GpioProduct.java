/*
 * Product description for the released build. The constructor takes the product name from the
 * resource bundle, sets a fixed version, release date and part number, and builds the first two
 * splash info lines from them. It writes these fields through the class name, so they are static
 * fields shared by every ProductInfo subclass.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.util.MessageBundle;

class GpioProduct extends ProductInfo {
  static MessageBundle logger = new MessageBundle('e', new StringBuffer().append(
      ProductLoader.resourcePackage).append("GpioConfigManager").toString());

  public GpioProduct() {
    super();

    GpioProduct.productName = logger.getString("product");
    enabledFlags = 0;

    GpioProduct.version = "3.05C";
    GpioProduct.releaseDate = "Dec 19, 2003";
    GpioProduct.partNumber = "363509";
    GpioProduct.infoLines[0] = GpioProduct.productName;
    GpioProduct.infoLines[1] = new StringBuffer().append("Version ").append(
        GpioProduct.version).append(" ").append(GpioProduct.releaseDate).append(
        " , P/N ").append(GpioProduct.partNumber).toString();
    GpioProduct.imagePath = "/com/dalvivik/pma/images/gpiomgr_splash.jpg";
    GpioProduct.iconPath = "/com/dalvivik/pma/images/gpioicon.gif";
  }
}
