/*
 * Fills in the inherited product description for the basic edition: a localized product id, a
 * fixed version, release date and part number, two display lines, and the splash and icon paths.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.util.MessageBundle;

class BasicProduct extends ProductBase {

   // class references
   static MessageBundle productLookup = new MessageBundle('e', ProductStartup.resourcePackage + "GpioConfigManager");



   // constructor
   public BasicProduct() {

      this.productId = productLookup.getString("product");

      this.featureFlags = 0;
      this.version = "3.06B";
      this.releaseDate = "Jun 15, 2004";
      this.partNumber = "364498";

      this.infoLines[0] = productId;
      // Gives, for example, "Basic Version 3.06B Jun 15, 2004 , P/N 364498".
      this.infoLines[1] = "Basic Version " + version + " " + releaseDate + " , P/N " + partNumber;

      this.splashPath = "/com/dalvivik/pma/images/gpiomgr_splash.jpg";
      this.iconPath = "/com/dalvivik/pma/images/gpioicon.gif";
   }
}
