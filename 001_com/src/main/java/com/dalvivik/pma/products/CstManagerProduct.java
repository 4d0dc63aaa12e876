package com.dalvivik.pma.products;

import com.dalvivik.pma.util.MessageBundle;

/**
* This product definition node contains the product information for the 
* CST Manager.
*/
class CstManagerProduct extends ProductNode {
   // Resource bundle for the CST Manager.
   static MessageBundle resources = new MessageBundle('e', ProductStartup.resourcePackage + "CstManager");

   /**
    * Constructor for CstManagerProduct.
    */
   public CstManagerProduct() {
      // Create a product information set for the splash screen.
      productName = "CST Manager";
      // The static bundle above is built from ProductStartup.resourcePackage when the class loads,
      // so that must be set first.
      typeCode = 0;
      version = "3.06C";
      releaseDate = "Aug 30, 2004";
      productCode = "364802";
      infoLines[0] = productName;
      // Joins version, release date and part number. The space before the comma comes from the
      // literal.
      infoLines[1] = "Version " + version + " " +
         releaseDate + " , P/N " + productCode;
      splashResource = "/com/dalvivik/pma/images/cstmgr_splash.jpg";
      iconResource = "/com/dalvivik/pma/images/gpioicon.gif";
   }
}
