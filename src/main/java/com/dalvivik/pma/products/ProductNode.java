package com.dalvivik.pma.products;

/**
 * Product definition node that ProductStartup loads: the name, codes and splash and icon
 * resources of one product, on the ProductBase that the splash windows take.
 */
public abstract class ProductNode extends ProductBase {
   public String productName = null;
   public int typeCode = 0;
   public String productCode = null;
   public String splashResource = null;
   public String iconResource = null;

   public String getSplashPath() {
      return splashResource;
   }

   public String getIconPath() {
      return iconResource;
   }

   public String toString() {
      return productName;
   }
}
