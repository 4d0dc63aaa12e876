/*
 * Abstract holder of OEM identity data. Subclasses fill the fields for a product type in init, and
 * the getters return the fields directly. The option setters write JVM-wide system properties as
 * "true" or "false".
 */
package com.dalvivik.pma.products;

abstract class OemIdBase {

   // instance variables
   protected String[] labels = {null, null, null, null, null};
   protected String partNumber;
   protected String productName;
   public String version;
   public String releaseDate;
   public String expiryText;
   public String copyright;
   public String vendorName;
   public String vendorUrl;
   public String idString0;
   public String idString1;
   public String idString2;
   public String idString3;
   public String idString5;
   protected int oemId;

   // constructor
   public OemIdBase() {
   }

   abstract void init(int type);

   public int getOemId() {
      return oemId;
   }

   public String[] getLabels() {
      // Returns the array itself, so changes made by a caller are seen by every later reader.
      return labels;
   }

   public String getName() {
      return this.productName;
   }

   public String getPartNumber() {
      return this.partNumber;
   }

   public void setWirelessOption(boolean isSet) {
      System.setProperty("WIRELESS_OPTION", String.valueOf(isSet));
   }

   public void setPowercartOption(boolean isSet) {
      System.setProperty("POWERCART_OPTION", String.valueOf(isSet));
   }
}
