/*
 * Identifies a time-limited demo build by setting its id, version, paths and info lines, and by
 * parsing a fixed expiry date into expiryTime; ProductRegistry starts its demo timer only when
 * expiryTime is above zero.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.util.MessageBundle;

import java.util.Date;

/**
 * <code>DemoCstManagerProduct</code> is the identification of the demo version of CST
 * Manager.
 *
 */
class DemoCstManagerProduct extends ProductBase {

    public DemoCstManagerProduct() {
        productId = "CST Manager.";
        featureFlags = 0;
        version = "Demo";
        releaseDate = "April 23, 2003";
        splashPath = "/com/dalvivik/pma/images/gpiomgr_splash.jpg";
        iconPath = "/com/dalvivik/pma/images/gpioicon.gif";
        infoLines[0] = productId;
        infoLines[1] = "Version " + version + " " + releaseDate;
        infoLines[2] = "Time limited version, expire date ";
        // The parsed date is formatted back with the same inherited dateFormat for the third info
        // line; if parsing fails, the exception is printed, expiryTime keeps its previous value
        // and that line ends without a date.
        try {
            expiryTime = dateFormat.parse("July 23, 2003").getTime();
            infoLines[2] += dateFormat.format(new Date(expiryTime)) + ".";
        }
        catch (Exception e) {
            System.out.println(e);
        }
     }

    // DemoCstManagerProduct specific resources.
    static MessageBundle bundle = new MessageBundle('e', ProductRegistry.resourcePackage +
                "CstManager");

}
