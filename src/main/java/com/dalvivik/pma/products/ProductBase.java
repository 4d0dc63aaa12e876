/*
 * Abstract base that holds product metadata mostly in static fields, so all instances of every
 * subclass share those values. Only expiryTime and flags belong to each instance. The feature,
 * mode and flag queries return true only when every bit of the given mask is set.
 */
package com.dalvivik.pma.products;

import java.text.DateFormat;

public abstract class ProductBase {

   // public constants
   public final static int FEATURE_NONE = 0;
   public final static int FEATURE_BIT0 = 1;
   public final static int FEATURE_BIT1 = 2;
   public final static int FEATURE_BIT2 = 4;
   public final static int FEATURE_BIT3 = 8;
   public final static int FEATURE_BIT4 = 16;

   // protected static variables
   protected static DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);

   protected static int featureFlags = 0;
   protected static int featureSet = 0;
   protected static String productId = null;
   protected static String partNumber = "xxxxxx";
   protected static String version = "1.00A";
   protected static String releaseDate = null;
   /**
    * Zero until a subclass sets it.
    */
   protected long expiryTime = 0;

   /**
    * The first two slots start null. The last line is built once, when the class loads, from JVM
    * system properties.
    */
   protected static String[] infoLines = {
                                         null,
                                         null,
                                         "Copyright (C) 2005 Halvern Corp.",
                                         "All Rights Reserved",
                                         "Using Java version " + System.getProperty("java.version") + " on "
                                         + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch")
   };

   protected static String iconPath = null;
   protected static String splashPath = null;
   protected static int modeFlags;
   protected int flags = 0;

   // public constants
   public final static int FLAG_BIT0 = 1;
   public final static int FLAG_BIT1 = 2;

   // getters
   public String getProductId() {
      return productId;
   }

   public String getPartNumber() {
      return partNumber;
   }

   public String getVersion() {
      return version;
   }

   public String getReleaseDate() {
      return releaseDate;
   }

   public long getExpiryTime() {
      return expiryTime;
   }

   public String[] getInfoLines() {
      // Returns the shared static array, not a copy.
      return infoLines;
   }

   public String getSplashPath() {
      return splashPath;
   }

   public String getIconPath() {
      return iconPath;
   }

   // feature queries
   public boolean hasFeature(int f) {
      // For example, with featureFlags = 5 (BIT0|BIT2), a mask of 5 gives true but a mask of 3
      // gives false, because 5 & 3 = 1. FEATURE_NONE always gives true.
      return ((featureFlags & f) == f);
   }

   public int getFeatureSet() {
      return featureSet;
   }

   // queries the static mode flags
   public boolean hasModeFlag(int f) {
      return ((modeFlags & f) == f);
   }

   // queries the per-instance flags
   public boolean hasFlag(int f) {
      // Reads only this instance's flags, unlike the static modeFlags above.
      return ((flags & f) == f);
   }
}
