/*
 * GpioFrame subclass, held by a StartupSplash, whose user name and About box both come from
 * LoadingSplash.splash.
 */
package com.dalvivik.pma.products;

import com.dalvivik.pma.gpio.GpioFrame;

class HClosure extends GpioFrame {
    final StartupSplash owner;

    HClosure(StartupSplash startupsplash) throws Exception {
        owner = startupsplash;
    }

    @Override
    public void buildLayout()
        throws Exception {
        super.buildLayout();
    }

    @Override
    public String getUserName() {
        // String.valueOf yields "null" when no splash is set.
        return String.valueOf(LoadingSplash.splash);
    }

    @Override
    protected void showAbout(boolean flag) {
        // A true flag is suppressed when the NOSPLASH property is "true" in any letter case;
        // otherwise a window opens only if a splash exists.
        if (flag && System.getProperty("NOSPLASH", "false").toLowerCase().equals("true"))
            return;
        if (LoadingSplash.splash != null)
            (new SplashWindow(this, LoadingSplash.splash)).setVisible(true);
    }
}
