package com.dalvivik.pma.products;

/**
 * The OEMIDVector class sets up the identification labels <br>
 * of the OEM versions of the applications.<br>
 *
 */
 
class OEMIDVector extends OemIdBase {

    /**
	 * @see OemIdBase#init(int)
	 */
	public void init(int applicationId) {

  		// These fields hold display titles, not the version or date their names suggest.
  		version = "Globex 4400/6400/6500/6700 Printer Management Utility";
	    releaseDate = "Globex 4400/6400/6500/6700 Printer Management Utility Advanced Tool Kit";

	    expiryText = "Globex 4400/6400/6500/6700 Printer Management Utility ODV Data Manager";

		// idString# uniquely identifies the software as beta software. If it isn't "" the 
		// version label will contain "(Time Limited Beta Software)".
	    idString0 = "";												// for version - release
	    idString1 = "";												// for releaseDate - beta

	    idString2 = "";												// for expiryText - put "" for no beta 
		
	    // Application 0 uses version, 2 uses expiryText, and any other id uses releaseDate.
	    if (applicationId == 0) {
			if (idString0.length() > 0) {
				labels[0] = version + " (Time Limited Beta Software)";
			} else {
	    		labels[0] = version;
			}
		    labels[1] = "Version 3.08E, 08-Jun-06";
		    labels[2] = "Copyright (C) 2005 Acme Corp.";
		    labels[3] = "All Rights Reserved";
	        setWirelessOption(true);
		    setPowercartOption(true);
	    } else if (applicationId == 2) {
			if (idString2.length() > 0) {
				labels[0] = expiryText + " (Time Limited Beta Software)";
			} else {
	    		labels[0] = expiryText;
			}
		    labels[1] = "Version 3.05F, 17-Dec-04";
		    labels[2] = "Copyright (C) 2005 Acme Corp.";
		    labels[3] = "All Rights Reserved";
	        setWirelessOption(true);
		    setPowercartOption(true);
	    } else {
			if (idString1.length() > 0) {
				labels[0] = releaseDate + " (Time Limited Beta Software)";
			} else {
	    		labels[0] = releaseDate;
			}
	    	labels[1] = "Version 3.01A, 29-Oct-02";
	    	labels[2] = "Copyright (C) 2005 Acme Corp.";
	    	labels[3] = "All Rights Reserved";
	        setWirelessOption(true);
	    	setPowercartOption(true);
	    }
		// labels[4] is always set, so labels must hold at least five entries.
		labels[4] = "Java Version: " + System.getProperty("java.version");
		// partNumber and productName hold image resource paths here.
		partNumber = "/com/dalvivik/pma/images/frameicon.gif";
		productName = "/com/dalvivik/pma/images/ibmsplash.jpg";
		oemId = 1;
		
	}

}
