/*
 * Fills the inherited identity fields for one OEM: three product names, empty suffixes, four info
 * lines chosen by the kind code, a Java version line, icon and splash paths, and an init status of
 * 1. Kind 0 selects the standard product name, 2 selects the data manager name, and any other
 * value selects the advanced toolkit name.
 */
package com.dalvivik.pma.products;

/**
 * Product information for the Vector OEM.
 */
class OEMIDVector extends OemIdentityBase {



  /**
   * Initializes the product information for the given product kind.
   */
  public void init (int oem)
  {
    productName = "Fabrikam 4400/6400/6700 Printer Management Utility";
    advancedToolKitName = "Fabrikam 4400/6400/6700 Printer Management Utility Advanced Tool Kit";
    dataManagerName = "Fabrikam 4400/6400/6700 Printer Management Utility ODV Data Manager";
    standardSuffix = "";
    advancedSuffix = "";
    odvSuffix = "";
    if( oem == 0 ) {
      if( standardSuffix.length() > 0 )
        infoLines[0] = productName + " (Time Limited Beta Software)";
      else
        infoLines[0] = productName;
      infoLines[1] = "Version 3.05J, 07-Jun-05";
      infoLines[2] = "Copyright (C) 2005 Contoso, Inc.";
      infoLines[3] = "All Rights Reserved";
      // These calls write global system properties, so every branch enables both options for the
      // whole JVM.
      setWirelessOption(true);
      setPowercartOption(true);
    } else
    if( oem == 2 ) {
      if( odvSuffix.length() > 0 )
        infoLines[0] = dataManagerName + " (Time Limited Beta Software)";
      else
        infoLines[0] = dataManagerName;
      infoLines[1] = "Version 3.05F, 17-Dec-04";
      infoLines[2] = "Copyright (C) 2005 Contoso, Inc.";
      infoLines[3] = "All Rights Reserved";
      setWirelessOption(true);
      setPowercartOption(true);
    } else {
      if( advancedSuffix.length() > 0 )
        infoLines[0] = advancedToolKitName + " (Time Limited Beta Software)";
      else
        infoLines[0] = advancedToolKitName;
      infoLines[1] = "Version 3.01A, 29-Oct-02";
      infoLines[2] = "Copyright (C) 2005 Contoso, Inc.";
      infoLines[3] = "All Rights Reserved";
      setWirelessOption(true);
      setPowercartOption(true);
    }
    infoLines[4] = "Java Version: " + System.getProperty("java.version");
    iconPath = "/com/dalvivik/pma/images/frameicon.gif";
    imagePath = "/com/dalvivik/pma/images/ibmsplash.jpg";
    // OemRegistry records this status, and a recorded 1 makes it append id 0 as a fallback.
    initStatus = 1;
  }
}
