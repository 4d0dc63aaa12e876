package com.dalvivik.pma.printerdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dalvivik.pma.products.ProductFrame;
import com.dalvivik.pma.util.ResourceUiFactory;

import java.awt.Frame;

import org.junit.jupiter.api.Test;

class Part017NetworkSettingsDialogTest {

    @Test
    void subnetEntryRoundTripsThroughTheDisplayName() {
        ProductFrame.messages = new ResourceUiFactory('e', "com.dalvivik.pma.resources.Maint");
        NetworkSettingsDialog dialog = new NetworkSettingsDialog((Frame) null, "subnet");
        dialog.setName("Lab (id=010.001.002.000, mask=255.255.255.000, gateway=010.001.002.001)");
        assertEquals("Lab (id=010.001.002.000, mask=255.255.255.000, gateway=010.001.002.001)", dialog.getName());
        dialog.dispose();
    }

    @Test
    void padAddressZeroPadsOctetsAndStopsAtABadOne() {
        assertEquals("127.000.000.001", NetworkSettingsDialog.padAddress("127.0.0.1"));
        assertEquals("010.000.000.000", NetworkSettingsDialog.padAddress("10.x.3.4"));
    }
}
