/*
 * Fills the inherited identity fields with four text lines, fixed image paths and id 3, which
 * OemIdLoader then records in its id list. The product name and part number in the lines depend on
 * whether mode equals PmaProductVersion.PRODUCT_ADMIN.
 */
package com.dalvivik.pma.products;

/** Hard-coded OEM identity strings and images */
class OEMIDHP extends OemIdentity

{
  public void init(int mode)
  {
    if (mode == PmaProductVersion.PRODUCT_ADMIN)
    {
      lines[0] = "Acme LineJet Printer Manager";
      lines[1] = "Version 2.00B, 18-Sep-00, P/N 356747";
      lines[2] = "Copyright (C) 2000 Example Systems, Inc.";
      lines[3] = "All Rights Reserved";
    }
    else
    {
      lines[0] = "Acme LineJet Printer Maintenance";
      lines[1] = "Version 2.00B, 18-Sep-00, P/N 356748";
      lines[2] = "Copyright (C) 2000 Example Systems, Inc.";
      lines[3] = "All Rights Reserved";
    }

    frameIconPath = "/com/dalvivik/pma/images/frameicon.gif";
    splashPath = "/com/dalvivik/pma/images/hpsplash.gif";
    id = 3;
  }
}
