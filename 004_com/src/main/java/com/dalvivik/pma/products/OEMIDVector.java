/*
 * Fills the inherited display fields for type 1. It first sets the product names and empty beta
 * suffixes. It then picks the first info lines, the splash image and the splash and icon flags by
 * software package: 0, 2, or anything else. All three beta suffixes are emptied just before the
 * checks, so the "(Time Limited Beta Software)" tag is never appended here.
 */
package com.dalvivik.pma.products;

class OEMIDVector extends OEMIDBase {

	@Override
	public void init(int softwarePackage) {
		this.productName = "Printer Management Utility";
		this.shortName = "Printer Management Utility";
		this.odvName = "Printer Management Utility ODV Data Manager";
		this.betaSuffix0 = "";
		this.betaSuffix1 = "";
		this.betaSuffix2 = "";

		// Package 0 uses productName and package 2 uses odvName; every other value, negative ones
		// included, falls to the last branch with shortName.
		if (softwarePackage == 0) {
			if (betaSuffix0.length() > 0) {
				this.infoLines[0] = productName + " (Time Limited Beta Software)";
			} else {
				this.infoLines[0] = productName;
			}
			
			this.infoLines[1] = "Version x.xxx, 22-May-08";
			this.infoLines[2] = "Copyright (C) 1998,2010 Example Devices Corp.";
			this.infoLines[3] = "All Rights Reserved";
			this.splashImage = "/com/dalvivik/pma/images/ibm_ricoh_splash.jpg";
			setSplashEnabled(true);
			setIconEnabled(true);
		} else if (softwarePackage == 2) {
			if (betaSuffix2.length() > 0) {
				this.infoLines[0] = odvName + " (Time Limited Beta Software)";
			} else {
				this.infoLines[0] = odvName;
			}
			
			this.infoLines[1] = "Version 3.05F, 17-Dec-04";
			this.infoLines[2] = "Copyright (C) 1998,2010 Example Devices Corp.";
			this.infoLines[3] = "All Rights Reserved";
			this.splashImage = "/com/dalvivik/pma/images/ibm_ricoh_splash.jpg";
			setSplashEnabled(true);
			setIconEnabled(true);
		} else {
			if (betaSuffix1.length() > 0) {
				this.infoLines[0] = shortName + " (Time Limited Beta Software)";
			} else {
				this.infoLines[0] = shortName;
			}
			
			// change the version and date here
			this.infoLines[1] = "Version 3.15K, 20-May-10";
			this.infoLines[2] = "Copyright (C) 1998,2010 Example Devices Corp.";			
			this.infoLines[3] = "All Rights Reserved";
			this.splashImage = "/com/dalvivik/pma/images/ibm_ricoh_splash.jpg";
			setSplashEnabled(true);
			setIconEnabled(true);
		}

		// Set outside the branches, so every package shows "Java Version: " followed by the
		// java.version system property.
		this.infoLines[4] = "Java Version: " + System.getProperty("java.version");
		this.iconPath = "/com/dalvivik/pma/images/frameicon.gif";
		this.type = 1;
	}
}
