package com.dalvivik.pma.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.pma.components.ListIfc;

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

    @Test
    void wepReadsDisabledWhenTheDefaultKeyIsJustDisabled() {
        PrinterProperties props = new PrinterProperties();
        props.lIfc = new ListIfc() {
            @Override
            public String getWlanParameter(String name) {
                return "defkey".equals(name) ? "disabled" : null;
            }
        };
        assertFalse(props.isWEPEnabled());
    }

    @Test
    void wepReadsWithoutADefaultKey() {
        PrinterProperties props = new PrinterProperties();
        props.lIfc = new ListIfc() {
            @Override
            public String getWlanParameter(String name) {
                return "key1".equals(name) ? "xx,40" : null;
            }
        };
        assertTrue(props.isWEPEnabled());
        assertEquals(5, props.isWEPKeySet(1)); // 40-bit, set, not the transmit key
    }
}
