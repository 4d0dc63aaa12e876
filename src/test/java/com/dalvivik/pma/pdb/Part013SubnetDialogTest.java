package com.dalvivik.pma.pdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Subnet entries of the printer database: addresses padded to three digits a part. */
class Part013SubnetDialogTest {

    @Test
    void emptyAddressBecomesZerosInsteadOfThrowing() {
        assertEquals("000.000.000.000", SubnetDialog.normalizeIpAddress(""));
    }
}
