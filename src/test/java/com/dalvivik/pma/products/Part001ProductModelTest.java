package com.dalvivik.pma.products;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class Part001ProductModelTest {

    @Test
    void aboutDataComesFromTheProductVersion() {
        ProductModel model = new ProductModel(0);
        PmaVer ver = new PmaVer(ProductModel.VENDOR_DEFAULT);
        assertEquals(ProductModel.VENDOR_DEFAULT, model.getProductId());
        assertArrayEquals(ver.getSplash(), model.getProductNames());
        assertEquals(ver.getImageName(), model.getVersion());
        // Vendor 0 gets its vendor name in front of the first line.
        assertEquals(ProductModel.VENDOR_NAMES[0] + " " + ver.getSplash()[0], model.getDisplayName());
        // The product has no kill date, so no death date is set.
        assertNull(model.deathDate);
    }
}
