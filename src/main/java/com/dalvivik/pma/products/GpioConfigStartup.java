package com.dalvivik.pma.products;

/**
 * Start of the standalone GPIO Configuration Manager: picks the product information (or the
 * time limited demo), then opens the editor frame.
 */
public class GpioConfigStartup extends ProductStartup {

   static final String[] gpioProducts = { "GpioConfigProduct" };

   public GpioConfigStartup() {
      super("GpioConfigManager", gpioProducts);
   }

   public static void main(String[] args) throws Exception {
      new GpioConfigStartup$1(new GpioConfigStartup());
   }
}
