package com.dalvivik.pma.products;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Part016GpioLicenceTest {

    @TempDir
    static File dir;

    @Test
    void unknownProductFallsBackToThirtyMinuteDemo() {
        long now = System.currentTimeMillis();
        ProductLoader loader = new ProductLoader("GpioConfigManager", new String[] { "NoSuchProduct" }) { };
        long expiry = loader.getProduct().getExpiryTime();
        assertTrue(expiry >= now + 30 * 60000L && expiry <= System.currentTimeMillis() + 30 * 60000L);
    }

    @Test
    void unsignedLicenceFileGivesOnlyFiveMinutes() throws Exception {
        GpioManager.userDir = dir.getPath();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "gpiomgr.sig")));
        out.writeInt(4);
        out.write(new byte[4]);
        out.writeInt(8);
        out.writeLong(Long.MAX_VALUE);
        out.writeInt(3);
        out.write(new byte[3]);
        out.close();
        long now = System.currentTimeMillis();
        long expiry = new LicensedProduct().getExpiryTime();
        assertTrue(expiry >= now + 5 * 60000L && expiry <= System.currentTimeMillis() + 5 * 60000L);
    }
}
