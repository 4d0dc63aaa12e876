/*
 * Abstract holder for a product's identity data: a five-slot name table, version, product name,
 * vendor, icon and splash paths, and a numeric id, which subclasses fill in through init(mode).
 * Callers read the values through the getters. The two option setters publish their flags
 * process-wide as system properties.
 */
package com.dalvivik.pma.products;

abstract class OemIdBase {

   /**
    * Name table, filled in by subclasses.
    * names[0] is used by ProductDescriptor.getDisplayName().
    */
   protected String[] names = { null, null, null, null, null };

   protected String version;

   protected String productName;

   public String vendorName;

   public String iconPath;

   public String splashPath;

   protected int oemId;

   public OemIdBase() {
      super();
   }

   //subclasses fill in their fields here
   abstract void init( int mode );

   public int getOemId() {
      return oemId;
   }

   public String[] getNames() {
      return names;
   }

   public String getVersion() {
      return version;
   }

   public String getProductName() {
      return productName;
   }

   /**
    * Stores the flag as the string "true" or "false" under WIRELESS_OPTION, so any code that reads
    * system properties sees it, not just this object.
    */
   public void setWireless( boolean isWireless ) {
      System.setProperty( "WIRELESS_OPTION", String.valueOf( isWireless ) );
   }

   public void setPowerCart( boolean isPowerCart ) {
      System.setProperty( "POWERCART_OPTION", String.valueOf( isPowerCart ) );
   }
}
