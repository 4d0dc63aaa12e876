package com.dalvivik.pma.products;

import com.dalvivik.pma.util.MessageBundle;

import java.util.Date;

/**
 * This product definition node contains the product information for the 
 * CST Manager demo version.
 */
class CstManagerDemoProduct extends ProductNode {
   // Resource bundle for the CST Manager.
   static MessageBundle resources = new MessageBundle('e', ProductStartup.resourcePackage + "CstManager");

   /**
    * Constructor for CstManagerDemoProduct.
    */
   public CstManagerDemoProduct() {
      // Create a product information set for the splash screen.
      productName = "CST Manager.";
      typeCode = 0;
      version = "Demo";
      releaseDate = "April 23, 2003";
      splashResource = "/com/dalvivik/pma/images/gpiomgr_splash.jpg";
      iconResource = "/com/dalvivik/pma/images/gpioicon.gif";
      infoLines[0] = productName;
      infoLines[1] = "Version " + version + " " + releaseDate;

      // Handle product expiry time.
      infoLines[2] = "Time limited version, expire date ";
      try {
         // If parsing fails, expiryTime is left unchanged and infoLines[2] ends with no date. A
         // parsed date gives a positive value, which starts ProductStartup's expiry timer.
         expiryTime = dateFormat.parse("July 23, 2003").getTime();
         // Formatted from the parsed value, so the text shows the date as dateFormat reads it
         // back.
         infoLines[2] = infoLines[2] + dateFormat.format(new Date(expiryTime)) + ".";
      }
      catch (Exception ex) {
         System.out.println(ex);
      }
   }

}
