package com.dalvivik.pma.products;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Part001ProductStartupTest {

    @Test
    void loadsTheFirstProductThatCanBeMade() {
        ProductNode p = new ProductStartup("GpioConfigManager",
                new String[] {"NoSuchProduct", "GpioConfigProduct"}) {}.getProductInfo();
        assertTrue(p instanceof GpioConfigProduct);
        assertEquals(0, p.getExpiryTime());
        assertEquals("GPIO Configuration Manager", p.getInfoLines()[0]);
        assertEquals("Basic Version 3.06B Jun 15, 2004 , P/N 364498", p.getInfoLines()[1]);
        assertEquals("/com/dalvivik/pma/images/gpiomgr_splash.jpg", p.getSplashPath());
    }

    @Test
    void withoutAProductFallsBackToAThirtyMinuteDemo() {
        long before = System.currentTimeMillis();
        ProductNode p = new ProductStartup("GpioConfigManager", new String[] {"NoSuchProduct"}) {}.getProductInfo();
        long left = p.getExpiryTime() - before;
        assertTrue(left >= 30 * 60 * 1000L && left < 31 * 60 * 1000L, "expires in " + left);
        assertEquals("Time limited demo version", p.getInfoLines()[1]);
    }
}
