package com.dalvivik.pma.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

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
}
