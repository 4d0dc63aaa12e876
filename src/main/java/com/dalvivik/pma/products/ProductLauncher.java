package com.dalvivik.pma.products;

import com.dalvivik.pma.util.ResourceUiFactory;

/**
 * This class is used for controlling the launch of the application.
 * It finds the ProductInfo class to use and handles demo versions.
 */
public abstract class ProductLauncher {
  /** The product package name */
  protected static String productPackage = "com.dalvivik.pma.products.";
  /** The resource package name */
  public static String resourcePackage = "com.dalvivik.pma.resources.";
  /** The image package name */
  public static String imagePackage = "com.dalvivik.pma.images.";
  /** The ResourceUiFactory object */
  protected static ResourceUiFactory resources;
  
  /* application info */
  /** Information about the product */
  protected static ProductInfo product = null;

  /** The list of posible ProductInfo subclass names. */
  protected static String []productClassNames;

  /**
   * Constructor.
   * This class will look for the first ProductInfo subclass in the given list and load it.
   * If no product is found default data is used.
   * If a ProductInfo subclass is found with an expiry time (used for demo), then a timer is started.
   * @param resourceName The resource name for the ResourceUiFactory object.
   * @param productClassNames An array of prioritized product class names
   */
  public ProductLauncher (String resourceName, String []productClassNames) {
    // Uses the current static package name as the default.
    this(resourceName, productClassNames, productPackage);
  }

  /**
   * Constructor.
   * This class will look for the first ProductInfo subclass in the given list and load it.
   * If no product is found default data is used.
   * If a ProductInfo subclass is found with an expiry time (used for demo), then a timer is started.
   * @param resourceName The resource name for the ResourceUiFactory object.
   * @param productClassNames An array of prioritized product class names.
   * @param productPackage The full package name for the product.
   */
  public ProductLauncher (String resourceName, String []productClassNames, String productPackage) {
    // Both assignments write static fields, so a later launcher changes them for every instance.
    this.productClassNames = productClassNames;
    this.productPackage = productPackage;
    //get the resource bundle
    try {
      // Without the string resources nothing can be shown, so the process exits with status 1.
      resources = new ResourceUiFactory('e',resourcePackage + resourceName);
    } catch (Exception e) {
      System.out.println(e);
      System.exit(1);
    }
    //find and load the product info data for this product
    for( int i=0; i < productClassNames.length; i++ ) {
      try {
        Class productClass = Class.forName(productPackage + productClassNames[i]);
        product = (ProductInfo) productClass.newInstance();
        break;
      } catch( Exception e ) {
      }
    }
    // With no product class found, a 30 minute demo product is used.
    if( product == null )
      product = new DemoProductInfo();
    if( product.expiryTime > 0 )
      startDemoTimer();
  }

  /**
   * Start the demo timer. It checks every 30 seconds, starting after 10 seconds; once the
   * trial period has passed it shows warnings and then terminates the application.
   */
  void startDemoTimer () {
    new java.util.Timer().schedule(new java.util.TimerTask() {
      int stage = 0;
      long expiry;
      public void run() {
        expiry = product.getExpiryTime();
        // Stages advance only after expiry; stage 2 shows nothing, so shutdown comes at the fifth
        // run after expiry, about two minutes on.
        if( System.currentTimeMillis() >= expiry ) {
          if (stage == 0) 
            javax.swing.JOptionPane.showMessageDialog(null, "This application has exceed its demonstration period.\nPlease save all your files or you will lose your work.\n", "Demonstration Period Has Expired!", javax.swing.JOptionPane.ERROR_MESSAGE);
          else
          if (stage == 1)
            javax.swing.JOptionPane.showMessageDialog(null, "This program will close in one minute.\nPlease save all your files oryou will lose your work.\n ", "Demonstration Period Has Expired!", javax.swing.JOptionPane.ERROR_MESSAGE);
          else
          if (stage == 3)
            javax.swing.JOptionPane.showMessageDialog(null, "Closing now!\nCall Contoso for more information on getting a released version.\n", "Demonstration Period Has Expired!", javax.swing.JOptionPane.ERROR_MESSAGE);
          else
          if (stage >= 4)
            shutdown();
          stage++;
        }

      }

    }, 10*1000, 30*1000);

  }

  /**
   * Get the product information.
   */
  public ProductInfo getProduct () { return product; }
  
  /**
   * Terminate the application.
   */
  protected void shutdown () {
    // Exit status 2 marks an expired demo, apart from the status 1 used for missing resources.
    System.exit(2);
  }

  /** 
   * A default product info.
   */
  private class DemoProductInfo extends ProductInfo {
    
   /**
   * Constructor.
   */  
    public DemoProductInfo() {
      productName = resources.getString("product");
      // 1000*60*30 = 1,800,000 ms, so the demo expires 30 minutes after launch.
      expiryTime = System.currentTimeMillis() + 1000*60*30;
      // Writes the shared static info array, so it changes what every ProductInfo returns.
      infoLines[0] = productName;
      infoLines[1] = "Time limited demo version";
      imagePath = "/com/dalvivik/pma/images/gpiomgr_splash.jpg";
      iconPath = "/com/dalvivik/pma/images/frameicon.gif";
    }
  }
  
  
}//class
