/*
 * Fills the inherited ProductBase fields that identify a released build: id, version, release
 * date, part number, splash and icon resource paths, and two info lines for the splash window.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.util.MessageBundle;

/**
 * <code>CstManagerProduct</code> is the identification of the release version of CST
 * Manager.
 *
 */
class CstManagerProduct extends ProductBase {

    public CstManagerProduct() {
        productId = "CST Manager";
        featureFlags = 0;
        version = "3.06C";
        releaseDate = "Aug 30, 2004";

        partNumber = "364802";
		
        infoLines[0] = productId;
        // Joins version, release date and part number with ", P/N ", so those three fields must be
        // set before this line.
        infoLines[1] = "Version " + version + " " +
            releaseDate + " , P/N " + partNumber;
        splashPath = "/com/dalvivik/pma/images/cstmgr_splash.jpg";
        iconPath = "/com/dalvivik/pma/images/gpioicon.gif";
    }

    // CstManagerProduct specific resources.
    static MessageBundle bundle = new MessageBundle('e', ProductRegistry.resourcePackage +
                "CstManager");

}
