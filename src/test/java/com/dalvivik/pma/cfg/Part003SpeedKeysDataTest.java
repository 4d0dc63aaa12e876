package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SpeedKeys.xml is parsed into the model its accessors read: panels, buttons and their menus. */
class Part003SpeedKeysDataTest {

    @Test
    void parsesPanelsAndButtonsIntoTheModel(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("SpeedKeys.xml"),
            "<SpeedKeysNode><PrinterType id=\"3,6\">"
            + "<panel tag=\"mediaTab\" text=\"\">"
            + "<button tag=\"gapsense\" text=\"\" inchesMenu=\"mediasensor\" mmMenu=\"mediasensor\"/>"
            + "<button tag=\"\" text=\"Length\" inchesMenu=\"physinchlength\" mmMenu=\"physmmlength\"/>"
            + "</panel></PrinterType></SpeedKeysNode>");
        String old = System.getProperty("SPDKEYSFILE_DIR");
        System.setProperty("SPDKEYSFILE_DIR", dir.toString());
        try {
            SpeedKeysData data = new SpeedKeysData();
            assertEquals(1, data.getPanelCount());
            assertEquals("Media", data.getPanelName(0));
            assertEquals(2, data.getButtonCount(0));
            assertEquals("Gap Sense", data.getButtonName(0, 0));
            assertEquals("physinchlength", data.getInchesMenu(0, 1));
            assertEquals("physmmlength", data.getMillimeterMenu(0, 1));
        } finally {
            if (old == null) System.clearProperty("SPDKEYSFILE_DIR"); else System.setProperty("SPDKEYSFILE_DIR", old);
        }
    }
}
