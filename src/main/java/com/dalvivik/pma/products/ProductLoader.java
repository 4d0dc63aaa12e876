package com.dalvivik.pma.products;

public abstract class ProductLoader {

   protected static String productPackage = "com.dalvivik.pma.products."; //default location of Product classes

   public static String resourcePackage = "com.dalvivik.pma.resources."; //default location of resource files

   public static String imagePackage = "com.dalvivik.pma.images."; //default location for image files	

   protected static com.dalvivik.pma.util.MessageBundle log;

   protected static ProductInfo product = null;

   protected static String[] productNames;

   public ProductLoader( String resource, String[] productTypes ) {
      this( resource, productTypes, productPackage ); //use the default location for the product classes    
   }

   public ProductLoader( String resource, String[] productTypes, String relativePackage ) {
      productNames = productTypes;
      productPackage = relativePackage;

      //open our resource bundle	
      try {
         log = new com.dalvivik.pma.util.MessageBundle( 'e', resourcePackage + resource );
      }
      catch( Exception e ) {
         System.out.println( e + "" );
         System.exit( 1 ); //nothing we can do
      }

      //load the first product class that can be found
      for( int n = 0; n < productTypes.length; n++ ) {
         try {
            product = (ProductInfo)Class.forName( productPackage + productTypes[n] ).newInstance();
            break;
         }
         catch( Exception e ) {
         }
      }

      //if no ProductType class files are found, use the generic, demo version
      if( product == null ) product = new DemoProduct();

      //if this is a demo version, start the time-out task
      if( product.expiryTime > 0 ) {
         startDemoTimer();
      }
   }

   void startDemoTimer() {
      java.util.Timer t = new java.util.Timer();
      t.schedule( new DemoExpiryTask( this ), 10000, 30000 );
   }

   public ProductInfo getProduct() {
      return product;
   }

   protected void shutdown() {
      System.exit( 2 );
   }

   /**
   * This product is used if no other products can be loaded.
   * It expires 30 minutes after start.
   */
   private class DemoProduct extends ProductInfo {

      public DemoProduct() {
         super();

         this.productName = log.getString( "product" );
         this.expiryTime = System.currentTimeMillis() + 1800000L; // 30 minutes

         infoLines[0] = productName;
         infoLines[1] = "Time limited demo version";
         imagePath = "/com/dalvivik/pma/images/gpiomgr_splash.jpg";
         iconPath = "/com/dalvivik/pma/images/frameicon.gif";
      }
   }
}
