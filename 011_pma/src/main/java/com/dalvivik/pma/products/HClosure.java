package com.dalvivik.pma.products;

import com.dalvivik.pma.gpio.GpioTransferFrame;

/**
 * <code>HClosure</code> is the GPIO transfer frame of <code>MainApplication</code>;
 * it passes the product flags on and shows the product splash window.
 */
class HClosure extends GpioTransferFrame {

    /**
     * owner is held but not used in the methods of this class.
     */
    HClosure(MainApplication parent) throws Exception {
        owner = parent;
    }
 
    public void buildLayout() throws Exception {
        // Product flags are passed to the launcher before the base layout is built.
        appLauncher.launchWithFlags(ProductRegistry.product.flags);
        super.buildLayout();
    }

    /**
     * Shows the splash window unless it is suppressed by the NOSPLASH property.
     */
    protected void onVisibleChanged(boolean state) {
        // Determine if the nosplash flag is specified
        String splash = System.getProperty("NOSPLASH", "false");
        // NOSPLASH is case-insensitive and suppresses the splash only when becoming visible;
        // hiding still shows one.
        if (state && splash.toLowerCase().equals("true")) {
            return;
        }
        // A new splash window is created on each visibility change.
        if (ProductRegistry.product != null) {
            DismissableSplashWindow splashWindow =
                new DismissableSplashWindow(this, ProductRegistry.product);
            splashWindow.setVisible(true);
        }
    }
    private final MainApplication owner;

}
