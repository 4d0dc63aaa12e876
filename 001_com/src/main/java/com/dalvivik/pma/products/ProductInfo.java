/*
 * Base holder for splash text. Subclasses fill the five-slot infoLines array and the image paths
 * in init, and callers read them back through the getters.
 */
package com.dalvivik.pma.products;

abstract class ProductInfo {
	protected String[] infoLines = {null, null, null, null, null}; //5
	protected int productType;
	protected String iconPath, splashPath;
	public String mainTitle, otherTitle, odvTitle;
   	public String version, productCode, modelName, serialNumber;
	public String vendorName, splashResource, copyrightText;
	public String buildDate, buildNumber;
	public String mainBetaTag, otherBetaTag, odvBetaTag;
	
	abstract void init(int rvID);

	public ProductInfo() {
	}

	public int getProductType() {
		return productType;
	}
	
	public String[] getInfoLines() {
		// Returns the array itself, so a caller's changes show up in this object.
		return infoLines;
	}
	
	public String getSplashPath() {
		return splashPath;
	}
	
	public String getIconPath() {
		return iconPath;
	}

    public void setWirelessOption(boolean enabled) {
        // Sets a JVM-wide system property to "true" or "false", which any later reader of that
        // property will see.
        System.setProperty("WIRELESS_OPTION", String.valueOf(enabled));
    }

    public void setPowercartOption(boolean enabled) {
        System.setProperty("POWERCART_OPTION", String.valueOf(enabled));
    }
}
