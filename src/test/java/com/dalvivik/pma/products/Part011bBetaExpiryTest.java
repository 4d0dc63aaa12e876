package com.dalvivik.pma.products;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Part011bBetaExpiryTest {

    @Test
    void betaProductHasExpired() {
        long expiry = new BetaProduct().getExpiryTime();
        assertTrue(expiry > 0 && expiry < System.currentTimeMillis());
    }
}
