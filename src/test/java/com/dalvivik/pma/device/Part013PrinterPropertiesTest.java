package com.dalvivik.pma.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The WEP record's encryption text, as the wireless configurator writes it for the printer. */
class Part013PrinterPropertiesTest {

    @Test
    void encryptionTextFollowsTheKeyLength() {
        PrinterProperties props = new PrinterProperties();
        props.setEncryption(PrinterProperties.Encryption40);
        assertEquals("40bit", props.getEncryptionStr());
        props.setEncryption(PrinterProperties.Encryption128);
        assertEquals("128bit", props.getEncryptionStr());
    }
}
