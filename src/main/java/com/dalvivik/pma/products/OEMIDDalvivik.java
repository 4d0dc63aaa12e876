/*
 * Builds the splash screen content for one product type: it fills the inherited splashText slots
 * in order, then sets the splash image path and the wireless and power-cart options. After that it
 * adds a line with the running Java version and sets a common frame icon and the standard OEM id.
 * The maintenance type is first folded into the PNE suite type, and any type not matched by the
 * if/else chain falls through to the final branch. The inherited splashText array must already
 * exist and have room for five entries, or the last write throws an
 * ArrayIndexOutOfBoundsException.
 */
package com.dalvivik.pma.products;

class OEMIDDalvivik extends OEMIdentify {
  @Override
  public void init(int productType) {
    // Next splashText slot to fill; the title goes in slot 0, and every later line uses ++index,
    // so each write lands one slot after the previous one.
    int index = 0;

    adminName = "PrintNet Enterprise";
    atkName = "Advanced Tool Kit";
    odvmgrName = "ODV Data Manager";
    odvrfidmgrName = "EPC Data Manager";
    epcdUtilName = "MyEPC";
    pneBasicName = "PrintNet Enterprise Auto ID";
    adminKillDate = "";
    atkKillDate = "";
    odvmgrKillDate = "";
    epcdmgrKillDate = "";
    epcdUtilityKillDate = "";
    pneBasicKillDate = "";
    pneAdvKillDate = "";

    // The remap happens before the branch chain, so PRODUCT_MAINT (1) is handled exactly like
    // PRODUCT_PNE_SUITE (6); for example, init(1) fills slots 0 to 3 from the suite branch and
    // puts the Java version in slot 4.
    if (productType == PmaProductVersion.PRODUCT_MAINT) {
      productType = PmaProductVersion.PRODUCT_PNE_SUITE;
    }

    if (productType == PmaProductVersion.PRODUCT_ADMIN) {

      // A non-empty kill date marks the build as time-limited, so the title gets the beta suffix;
      // otherwise the plain product name is shown.
      if (adminKillDate.length() > 0) {
        this.splashText[index] = this.adminName + " (Time Limited Beta Software)";
      } else {
        this.splashText[index] = this.adminName;
      }
      this.splashText[++index] = "Version 3.11A, 19-Apr-07, P/N 368144";
      this.splashText[++index] = "Copyright (C) 1998,2019 Dalvivik Auto ID Inc.";
      this.splashText[++index] = "All Rights Reserved";
      this.imageName = "/com/dalvivik/pma/images/ppmsplash.jpg";

      setWirelessOption(true);
      setPowerCartOption(true);
    } else if (productType == PmaProductVersion.PRODUCT_ODV) {

      if (odvmgrKillDate.length() > 0) {
        this.splashText[index] = this.odvmgrName + " (Time Limited Beta Software)";
      } else {
        this.splashText[index] = this.odvmgrName;
      }
      this.splashText[++index] = "Version 3.11A, 19-Apr-07, P/N 368146";
      this.splashText[++index] = "Copyright (C) 1998,2019 Dalvivik Auto ID Inc.";
      this.splashText[++index] = "All Rights Reserved";
      this.imageName = "/com/dalvivik/pma/images/odvsplash.jpg";
      setWirelessOption(true);
      setPowerCartOption(true);
    } else if (productType == PmaProductVersion.PRODUCT_ODV_RFID) {

      if (epcdmgrKillDate.length() > 0) {
        this.splashText[index] = this.odvrfidmgrName + " (Time Limited Beta Software)";
      } else {
        this.splashText[index] = this.odvrfidmgrName;
      }
      this.splashText[++index] = "Version 3.11A, 19-Apr-07, P/N 368147";
      this.splashText[++index] = "Copyright (C) 1998,2019 Dalvivik Auto ID Inc.";
      this.splashText[++index] = "All Rights Reserved";
      this.imageName = "/com/dalvivik/pma/images/epcsplash.jpg";
      setWirelessOption(true);
      setPowerCartOption(true);
    } else if (productType == PmaProductVersion.PRODUCT_EPCD_UTILTIY) {

      if (epcdUtilityKillDate.length() > 0) {
        this.splashText[index] = this.epcdUtilName + " (Time Limited Beta Software)";
      } else {
        this.splashText[index] = this.epcdUtilName;
      }
      this.splashText[++index] = "Version 3.11A, 19-Apr-07, P/N 368148";
      this.splashText[++index] = "Copyright (C) 1998,2019 Dalvivik Auto ID Inc.";
      this.splashText[++index] = "All Rights Reserved";
      this.imageName = "/com/dalvivik/pma/images/myEPCSplash.jpg";
      // Among the explicit branches, only this one turns off both the wireless and the power-cart
      // modules, matching the false EPCD utility flags in PmaProductVersion.
      setWirelessOption(false);
      setPowerCartOption(false);
    } else if (productType == PmaProductVersion.PRODUCT_PNE_SUITE) {

      if (pneBasicKillDate.length() > 0) {
        this.splashText[index] = pneBasicName + " (Time Limited Beta Software)";
      } else {
        this.splashText[index] = pneBasicName;
      }
      this.splashText[++index] = "Version 5.06D, 05-Mar-24, P/N P301884";
      this.splashText[++index] = "Copyright (C) 2023 Dalvivik Auto ID Technology, Inc.";
      this.splashText[++index] = "All Rights Reserved";
      this.imageName = "/com/dalvivik/pma/images/pneSuiteSplash.jpg";
      setWirelessOption(true);
      setPowerCartOption(true);
    } else if (productType == PmaProductVersion.PRODUCT_PNE_SUITE_AE) {

      // This branch writes three lines before the Java version instead of four, so here the Java
      // version lands in slot 3.
      if (pneAdvKillDate.length() > 0) {
        this.splashText[index] = pneBasicName + " (Time Limited Beta Software)";
      } else {
        this.splashText[index] = "Version 5.06D, 05-Mar-24, P/N P301883";
      }
      this.splashText[++index] = "Copyright (C) 2024 Dalvivik Auto ID Technology, Inc.";
      this.splashText[++index] = "All Rights Reserved";

      this.imageName = "/com/dalvivik/pma/images/pneAutoIDSplash.jpg";
      setWirelessOption(true);
      setPowerCartOption(true);
    } else {

      // The catch-all branch, reached by every productType not tested above, such as PRODUCT_RFID
      // (3), PRODUCT_REV (17) or any unlisted value.
      if (this.atkKillDate.length() > 0) {
        this.splashText[index] = this.atkName + " (Time Limited Beta Software)";
      } else {
        this.splashText[index] = this.atkName;
      }
      this.splashText[++index] = "Version 3.11A, 19-Apr-07, P/N 368145";
      this.splashText[++index] = "Copyright (C) 1998,2019 Dalvivik Auto ID Inc.";
      this.splashText[++index] = "All Rights Reserved";
      this.imageName = "/com/dalvivik/pma/images/atksplash.jpg";

      setWirelessOption(true);
      setPowerCartOption(true);
    }

    // add current java version
    this.splashText[++index] = "Java Version: " + System.getProperty("java.version");

    // The icon and the OEM id below are set the same way for every product type, after whichever
    // branch ran.
    this.iconName = "/com/dalvivik/pma/images/frameicon.gif";

    this.iD = PmaProductVersion.OEM_STD;

  }

}
