package com.dalvivik.pma.products;

class OEMIDVector extends OEMIDBase {

	public void init(int productType) {
		title = "Globex 6400/4400 Printer Management Utility";
		advancedTitle = "Globex 6400/4400 Printer Management Utility Advanced Tool Kit";
		dataManagerTitle = "Globex 6400/4400 Printer Management Utility ODV Data Manager";

		if (productType == 0) {
			if ("".length() > 0) {
				banners[0] = new StringBuffer().append(title).append(" (Time Limited Beta Software)").toString();
			} else {
				banners[0] = title;
			}
			banners[1] = "Version 3.01A, 29-Oct-02";
			banners[2] = "Copyright (C) 2002 Acme, Inc.";
			banners[3] = "All Rights Reserved";
			// These calls write JVM-wide system properties as the string "true", visible to any
			// code that reads them.
			setWirelessOption(true);
			setPowercartOption(true);
		} else {
			if ("".length() > 0) {
				banners[0] = new StringBuffer().append(advancedTitle).append(" (Time Limited Beta Software)").toString();
			} else {
				banners[0] = advancedTitle;
			}
			banners[1] = "Version 3.01A, 29-Oct-02";
			banners[2] = "Copyright (C) 2002 Acme, Inc.";
			banners[3] = "All Rights Reserved";
			setWirelessOption(true);
			setPowercartOption(true);
		}

		frameIconPath = "/com/dalvivik/pma/images/frameicon.gif";
		splashImagePath = "/com/dalvivik/pma/images/ibmsplash.jpg";

		// A nonzero id means ProductInfo.getDisplayName shows banners[0] without the vendor prefix
		// when this profile is the one in use.
		oemId = 1;
	}

}
