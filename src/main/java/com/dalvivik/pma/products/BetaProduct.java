/*
 * Describes the time-limited beta edition: it sets the version and release date, parses a fixed
 * expiry date into expiryTime, and builds three display lines, the third naming that expiry.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.util.MessageBundle;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

class BetaProduct extends ProductBase {

   // class references
   static MessageBundle productLookup = new MessageBundle('e', ProductStartup.resourcePackage + "GpioConfigManager");

   // constructor
   public BetaProduct() {

      productId = productLookup.getString("product");

      version = "beta-1";
      releaseDate = "Jan 24, 2003";

      try {
         // getDateInstance uses the default locale's medium style, so the parse succeeds only
         // where that style reads this text; on ParseException expiryTime keeps the value it
         // already had.
         expiryTime = DateFormat.getDateInstance().parse("Feb 24, 2003").getTime();
      }
      catch (ParseException pe) {
      }

      infoLines[0] = productId;
      // partNumber is not assigned here, so this line shows whatever value the field already
      // holds.
      infoLines[1] = "Version " + version + " " + releaseDate + " , P/N " + partNumber;
      // Formatted with Date.toString, not with the dateFormat that the demo edition uses.
      infoLines[2] = "Time limited version, expire date " + new Date(expiryTime).toString() + ".";

      splashPath = "/com/dalvivik/pma/images/gpiomgr_splash.jpg";
      iconPath = "/com/dalvivik/pma/images/gpioicon.gif";
   }
}
