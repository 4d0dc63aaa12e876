package com.dalvivik.pma.products;

import com.dalvivik.pma.util.MessageBundle;

/**
 * This product definition node contains the product information for the 
 * basic version of the GPIO configuration manager.
 */
class GpioConfigProduct extends ProductNode {
    // Resource bundle for the GPIO configuration manager.
    static MessageBundle resources = new MessageBundle('e', ProductStartup.resourcePackage + "GpioConfigManager");

    /**
     * Constructor for GpioConfigProduct.
     */
    public GpioConfigProduct() {
	// Create a product information set for the splash screen.
	productName = resources.getString("product");
	typeCode = 0;
	version = "3.06B";
	releaseDate = "Jun 15, 2004";
	productCode = "364498";
	// productName comes from the static bundle, which needs ProductStartup.resourcePackage set
	// before this class loads. Line 1 reads "Basic Version 3.06B <date> , P/N 364498".
	infoLines[0] = productName;
	infoLines[1] = "Basic Version " + version + " " + 
                       releaseDate + " , P/N " + productCode;
	splashResource = "/com/dalvivik/pma/images/gpiomgr_splash.jpg";
	iconResource   = "/com/dalvivik/pma/images/gpioicon.gif";
    }

}
