/*
 * Fills the product text for one build variant. init picks the title and version line by rvID: 0
 * takes the main title, 2 takes the ODV title, and any other value takes the other title. Each
 * branch sets the same splash image and turns on the wireless and powercart options as JVM system
 * properties. The fifth info line, the icon path and the product type are then set the same way
 * for every rvID.
 */
package com.dalvivik.pma.products;

class OEMIDVector extends ProductInfo {

   @Override
   public void init(int rvID) {

      // Titles 
      mainTitle  = "Printer Management Utility";
      otherTitle = "Printer Management Utility";
      odvTitle   = "Printer Management Utility ODV Data Manager";

      // Beta tags, if undefined, blank.
      mainBetaTag  = "";
      otherBetaTag = "";
      odvBetaTag   = "";

      if(rvID == 0) {
         // The beta tags were all set to empty just above, so this test is false and the plain
         // title is used; a non-empty tag would add the time-limited note instead.
         if (mainBetaTag.length() > 0 ) {
            infoLines[0] = mainTitle + " (Time Limited Beta Software)";
         }
         else {
            infoLines[0] = mainTitle;
         }
                        
         infoLines[1] = "Version 3.14C, 22-May-08";
         infoLines[2] = "Copyright (C) 1998,2008 Northwind Print Inc.";
         infoLines[3] = "All Rights Reserved";

         splashPath  = "/com/dalvivik/pma/images/ibm_ricoh_splash.jpg";
         setWirelessOption(true);
         setPowercartOption(true);
      }
      else if (rvID == 2) {
         if (odvBetaTag.length() > 0 ) {
            infoLines[0] = odvTitle + " (Time Limited Beta Software)";
         }
         else {
            infoLines[0] = odvTitle;
         }
                        
         infoLines[1] = "Version 3.05F, 17-Dec-04";
         infoLines[2] = "Copyright (C) 1998,2008 Northwind Print Inc.";
         infoLines[3] = "All Rights Reserved";

         splashPath  = "/com/dalvivik/pma/images/ibm_ricoh_splash.jpg";
         setWirelessOption(true);
         setPowercartOption(true);
      }
      else {
         if (otherBetaTag.length() > 0 ) {
            infoLines[0] = otherTitle + " (Time Limited Beta Software)";
         }
         else {
            infoLines[0] = otherTitle;
         }
                        
         infoLines[1] = "Version 3.14G, 22-Sep-08";
         infoLines[2] = "Copyright (C) 1998,2008 Northwind Print Inc.";
         infoLines[3] = "All Rights Reserved";

         splashPath  = "/com/dalvivik/pma/images/ibm_ricoh_splash.jpg";
         setWirelessOption(true);
         setPowercartOption(true);
      }

      // Index 4 is the last of the five slots ProductInfo allocates; it reports the running JVM's
      // java.version property.
      infoLines[4] = "Java Version: " + System.getProperty("java.version");
      iconPath    = "/com/dalvivik/pma/images/frameicon.gif";
      productType = ProductModel.VENDOR_IBM;
   }
}
