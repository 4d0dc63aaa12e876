package com.dalvivik.pma.pdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Subnet entries of the printer database: addresses padded to three digits a part. */
class Part013SubnetDialogTest {

    @Test
    void emptyAddressBecomesZerosInsteadOfThrowing() {
        assertEquals("000.000.000.000", SubnetDialog.normalizeIpAddress(""));
    }

    @Test
    void nameWithBracketsIsReadBack() {
        Vector fields = SubnetDialog.splitNormalizedText(
            "Plant (north) (id=010.001.000.000, mask=255.255.000.000, gateway=010.001.000.001)");
        assertEquals("Plant (north)", fields.get(0));
        assertEquals("010.001.000.000", fields.get(1));
        assertEquals("255.255.000.000", fields.get(2));
        assertEquals("010.001.000.001", fields.get(3));
    }
}
