package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Configuration settings stream: what is read follows the download selection. */
class Part016PrinterSettingsTest {

    @Test
    void outputReadAgainAfterCloseFollowsTheNewSelection() {
        PrinterSettings settings = new PrinterSettings();
        for (byte b : "1AB".getBytes()) {
            settings.write(b);
        }
        settings.close();
        assertEquals(0x0F, settings.read());
        while (settings.read() != -1) {
        }
        settings.close();
        settings.setOutput(1, false);
        assertEquals(-1, settings.read());
    }

    @Test
    void tokenReaderFillsTheBufferFromItsOffset() {
        ConfigTokenReader reader = new ConfigTokenReader(new java.io.ByteArrayInputStream("abc".getBytes()));
        char[] chars = new char[5];
        assertEquals(3, reader.read(chars, 2, 3));
        assertEquals("abc", new String(chars, 2, 3));
    }
}
