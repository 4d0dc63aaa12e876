package com.dalvivik.pma.products;

import com.dalvivik.pma.util.MessageBundle;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;

/**
 * Selects the product information used at startup.
 */
public abstract class ProductStartup {
   /**
    * All of these are static. Each constructor call overwrites them for the whole application.
    */
   protected static String productPackage = "com.dalvivik.pma.products.";
   public static String resourcePackage = "com.dalvivik.pma.resources.";
   public static String imagePackage = "com.dalvivik.pma.images.";
   protected static MessageBundle resourceBundle;
   protected static ProductNode productInfo = null;
   protected static String[] productClasses;

   /**
    * Constructor for ProductStartup.
    * @param resBundle The name of the resource bundle.
    */
   public ProductStartup(String resBundle, String[] pClasses) {
      this(resourcePackage, resBundle, pClasses, productPackage);
   }

   /**
    * Constructor for ProductStartup.
    * @param resBundle The name of the resource bundle.
    */
   public ProductStartup(String resBundle, String[] pClasses, String pPackage) {
      this(resourcePackage, resBundle, pClasses, pPackage);
   }
   /**
    * Constructor for ProductStartup.
    * @param resPackage The name of the resource package.
    * @param resBundle The name of the resource bundle.
    */
   public ProductStartup(String resPackage, String resBundle, String[] pClasses, String pPackage) {

      productClasses  = pClasses;
      productPackage = pPackage;
      // Must be set before the product classes below are loaded, because their static bundles are
      // built from resourcePackage.
      resourcePackage = resPackage;
	  
      String resourceName = resPackage + resBundle;

      // Create a message bundle for this application.
      try {
         // The demo fallback needs this bundle for its product name, so failing to create it ends
         // the VM with status 1.
         resourceBundle = new MessageBundle('e', resourceName);
      }
      catch (Exception ex) {
         System.out.println(ex);
         System.exit(1);
      }

      // Use the first product class that can be instantiated.
      for (int i = 0; i < pClasses.length; ++i) {
         // Any failure to load, cast or construct moves on to the next name. The array order is
         // the priority, and the first success wins.
         try {
            productInfo =
               (ProductNode)
                  (Class
                     .forName(productPackage + pClasses[i])
                     .newInstance());
            break;
         }
         catch (Exception ex) {
         }
      }
	   
      // Demo version.
      if(productInfo == null) productInfo = new DemoProductInfo();

      // Start the expiry timer if the product has an expiry time.
      if(productInfo.expiryTime > 0) {
         // Only products with a positive expiryTime get the timer. The demo fallback always sets
         // one 30 minutes ahead.
         startExpiryTimer();
      }
   }

   /**
    * Checks the expiry time every 30 seconds and closes the application
    * once it has passed and the user has been warned.
    */
   void startExpiryTimer() {
      // First check after 10 seconds, then every 30 seconds until exitApplication ends the VM.
      Timer timer = new Timer();
      timer.schedule
      (new TimerTask() {
         // Counts ticks after expiry. Stage 0 warns, 1 gives the one-minute notice, 2 shows
         // nothing, 3 says closing, and 4 exits. That is 120 seconds after the first warning.
         int stage = 0;
         long expiryTime;
	  
         public void run() {
            // Read again on every tick rather than cached.
            expiryTime = productInfo.getExpiryTime();
            if(System.currentTimeMillis() >= expiryTime) {
               if(stage == 0)
                  JOptionPane.showMessageDialog(null,
                                                "This application has exceed its demonstration period.\nPlease save all your files or you will lose your work.\n",
                                                "Demonstration Period Has Expired!",
                                                JOptionPane.ERROR_MESSAGE);
               else if(stage == 1)
                  JOptionPane.showMessageDialog(null, 
                                                "This program will close in one minute.\nPlease save all your files oryou will lose your work.\n ", 
                                                "Demonstration Period Has Expired!", 
                                                JOptionPane.ERROR_MESSAGE);
               else if(stage == 3) 
                  JOptionPane.showMessageDialog(null,
                                                "Closing now!\nCall Northwind Print for more information on getting a released version.\n",
                                                "Demonstration Period Has Expired!",
                                                JOptionPane.ERROR_MESSAGE);
               else if(stage >= 4) {
                  exitApplication();
               }
               // Advances only once expired, so ticks before expiry do nothing.
               ++stage;
            }
         }
      },
      (long) 10000,
      (long) 30000);	// Try every 30 seconds after first ten.
   }

   /**
    * @return A reference to the current product information node.
    */
   public ProductNode getProductInfo() {
      return productInfo;
   } 

   /**
    * Exits the VM; can be overridden if needed.
    */
   protected void exitApplication() {
      // Status 2 tells an expiry exit apart from status 1, the bundle failure.
      System.exit(2);
   } 

   private class DemoProductInfo extends ProductNode {

      public DemoProductInfo() {

         // Create a product information set for the splash screen.
         productName = resourceBundle.getString("product");
         // 30*60*1000 = 1,800,000 ms from construction.
         expiryTime  = System.currentTimeMillis() + 30*60*1000; // 30-minutes
         infoLines[0] = productName;
         infoLines[1] = "Time limited demo version";
         splashResource = "/com/dalvivik/pma/images/gpiomgr_splash.jpg";
         iconResource   = "/com/dalvivik/pma/images/frameicon.gif";
      }
   }
}
