package com.dalvivik.pma.products;

import com.dalvivik.pma.gpio.GpioProperties;
import com.dalvivik.pma.gpio.SaGpioManager;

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
      new ProductGpioManager(new GpioConfigStartup());
   }

   static class ProductGpioManager extends SaGpioManager {
      final GpioConfigStartup outer;

      ProductGpioManager(GpioConfigStartup startup) throws Exception {
         super();
         this.outer = startup;
      }

      /**
       * Sets the product id before the frame is initialized.
       */
      @Override
      public void init() throws Exception {
         // Set before super.init() so that initialization sees this product id.
         GpioProperties.setOption(458753);
         super.init();
      }

      @Override
      public String getProductInfo() {
         return ProductStartup.productInfo.toString();
      }

      @Override
      protected void aboutActionPerformed(boolean why) {
         // Only when why is true can NOSPLASH=true, in any letter case, suppress the window.
         if (why && System
               .getProperty("NOSPLASH", "false").toLowerCase().equals("true"))
            return;

         // With no product information the about window is skipped.
         if (ProductStartup.productInfo != null) {
            DismissableSplashWindow splash = new DismissableSplashWindow(this, ProductStartup.productInfo);
            splash.setVisible(true);
         }
      }
   }
}
