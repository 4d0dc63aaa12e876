/*
 * Fills in the inherited product description for the advanced edition: a localized product id, a
 * fixed version, release date and part number, two display lines built from them, the splash and
 * icon paths, and one extra flag bit.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.util.MessageBundle;

class AdvancedProduct extends ProductBase {

   // class references
   static MessageBundle productLookup = new MessageBundle('e', ProductStartup.resourcePackage + "GpioConfigManager");



   // constructor
   public AdvancedProduct() {

      this.productId = productLookup.getString("product");

      this.featureFlags = 0;

      this.version = "3.08E";
      this.releaseDate = "Jun 08, 2006";
      this.partNumber = "367214";

      this.infoLines[0] = productId;
      this.infoLines[1] = "Advanced Version " + version + " " + releaseDate + " , P/N " + partNumber;

      this.splashPath = "/com/dalvivik/pma/images/gpiomgr_splash.jpg";
      this.iconPath = "/com/dalvivik/pma/images/gpioicon.gif";

      // ORs in FLAG_BIT0 so other bits already in flags are kept; the basic, beta and demo
      // editions set no flag bits.
      this.flags |= FLAG_BIT0;
   }
}
