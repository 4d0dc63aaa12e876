package com.dalvivik.pma.products;

import com.dalvivik.pma.util.MessageBundle;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;

/**
 * The <code>ProductRegistry</code> abstract class implements the
 * registration services for a particular product.  In
 * addition, this class handles much of the versioning and expiry date security.
 *
 *
 */
public abstract class ProductRegistry {

    /**
     * The package name to prepend to all product class names.
     */
    protected static String productPackage = "com.dalvivik.pma.products.";

    /**
     * The package name to prepend to all resource class names.
     */
    public static String resourcePackage = "com.dalvivik.pma.resources.";

    /**
     * The package name to prepend to all image file names.
     */
    public static String imagePackage = "com.dalvivik.pma.images.";

    /**
     * The MessageBundle for fetching resource information.
     */
    protected static MessageBundle resourceBundle;

    /**
     * Class instance of ProductBase or subclass.
     */
    protected static ProductBase product = null;

    /**
     * An array of Strings holding the expanded names of the products.
     */
    protected static String[] productNames;

    /**
     * Creates a ProductRegistry.
	 *
	 * @param productNames array of products to try
     */
    public ProductRegistry(String baseName, String[] productNames) {
        this(resourcePackage, baseName, productNames, productPackage );
    }

    public ProductRegistry(String baseName, String[] productNames, String productPackage) {
        this(resourcePackage, baseName, productNames, productPackage );
    }

    /**
     * Creates a ProductRegistry.
	 *
	 * @param baseName String base name of resource bundle
	 * @param productNames array of products to try
     */
    public ProductRegistry(String resources, String baseName,
                           String[] productNames, String products) {
        // These statics are shared, so a later registry overwrites values set by earlier ones.
        this.productNames = productNames;
        this.productPackage = products;
        this.resourcePackage = resources;

        try {
            resourceBundle = new MessageBundle('e', resourcePackage + baseName);
        }
        catch (Exception e) {
            System.out.println(e);
            // A missing resource bundle ends the process with exit status 1.
            System.exit(1);
        }

		// Given a list of className suffixes, find the first one available.
        String name = null;
        // The first class in productNames that loads and instantiates wins; failures are skipped
        // silently.
        for (int i = 0; i < productNames.length; i++) {
            name = productPackage + productNames[i];
            try {
                Class cl = Class.forName(name);
                product = (ProductBase)cl.newInstance();
            }
            catch (Exception e) {
                // The product name was not found.  Try the next name.
                continue;
            }
            // No exception means that the product could be instantiated.
            // Break out of this loop.
            break;
        }
        // With no loadable product a 30-minute time-limited fallback is used, so the demo timer
        // always starts.
        if (product == null) {
            product = new TimeLimitedProduct();
        }
        // Only products with a positive expiryTime get the expiry timer.
        if (product.expiryTime > 0L) {
            scheduleDemoTimer();
        }
    }

	/**
	 * Starts a timer to check for an expired date.
	 */
    void scheduleDemoTimer() {
		// Fires first after 10 s, then every 30 s. Once expired, stage 0 warns, stage 1 gives a
		// one-minute notice, stage 2 is silent, stage 3 says closing, and stage 4 exits. Exit is
		// about 2 minutes after the first warning, later if a dialog is left open, since
		// showMessageDialog blocks the timer thread.
		TimerTask demoTask = new TimerTask() {
			int warningStage = 0;
			long expiryTime;
			
			public void run() {
				expiryTime = product.getExpiryTime();
				if (System.currentTimeMillis() >= expiryTime) {
					if (warningStage == 0) {
						JOptionPane.showMessageDialog(
							null,
							"This application has exceed its demonstration period.\n" +
							"Please save all your files or you will lose your work.\n",
							"Demonstration Period Has Expired!",
							JOptionPane.ERROR_MESSAGE);
					} else if (warningStage == 1) {
						JOptionPane.showMessageDialog(
							null,
							"This program will close in one minute.\n" + 
							"Please save all your files or" +
							"you will lose your work.\n ",
							"Demonstration Period Has Expired!",
							JOptionPane.ERROR_MESSAGE);
					} else if (warningStage == 3) {
						JOptionPane.showMessageDialog(
							null,
							"Closing now!\n" +
							"Call Acme for more information " +
							"on getting a released version.\n",
							"Demonstration Period Has Expired!",
							JOptionPane.ERROR_MESSAGE);
					} else if (warningStage >= 4) {
						exitApplication();
					}
					warningStage += 1;
				}
			}
		};
		(new Timer()).schedule(demoTask, 10000L, 30000L);
    }

     /**
     * Returns the <code>ProductBase</code> object which identifies the
     * operating environment.
     */
    public ProductBase getProduct() {
        return product;
    }

    /**
     * Called when there is a time-locked object and the expire date has
     * eclipsed.  Called from within the demo timer's run loop.
     *
     * The default implementation will terminate the application.
     */
    protected void exitApplication() {
        // Exit status 2 distinguishes demo expiry from a bundle load failure, which exits with 1.
        System.exit(2);
    }

    /**
     * Class <code>TimeLimitedProduct</code> wraps the most
     * generic ProductBase that this application will
     * consider.  It provides for unidentified products.
     * All it contains is the product name and an expiry date.
     */
    private class TimeLimitedProduct extends ProductBase {
        public TimeLimitedProduct() {
            productId = resourceBundle.getString("product");
            // Define an expire date (30 minutes), just-in-case.
            expiryTime = System.currentTimeMillis() + 1800000L;
            infoLines[0] = productId;
            infoLines[1] = "Time limited demo version";
            splashPath = "/com/dalvivik/pma/images/gpiomgr_splash.jpg";
            iconPath = "/com/dalvivik/pma/images/frameicon.gif";
        }
    }
}
