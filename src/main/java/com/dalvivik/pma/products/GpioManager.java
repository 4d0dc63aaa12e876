package com.dalvivik.pma.products;

import com.dalvivik.pma.gpio.SaGpioManager;

/**
 * Start of the standalone GPIO Configuration Manager: loads the product (licence or demo),
 * then opens the GPIO manager window.
 */
public class GpioManager extends ProductLoader {

   public static String userDir = System.getProperty( "user.dir" );

   public static String seperator = System.getProperty( "file.separator" );

   static final String[] productTypes = { "LicensedProduct", "GpioProductInfo" };

   public GpioManager() {
      super( "GpioConfigManager", productTypes );
   }

   public static void main( String[] args ) {
      GpioManager loader = new GpioManager();
      SaGpioManager frame = new SaGpioManager();
      new SplashWindow2( frame, loader.getProduct() );
   }
}
