package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

/** A configuration saved to an XML file and opened again keeps its menus. */
class CfgXmlEnumerationTest {

    @Test
    void enumerationWithZeroEntriesComesBackWhole() throws Exception {
        PmaCfgDataModel saved = new PmaCfgDataModel();
        PmaCfgMenu menu = new PmaCfgMenu("dot_rate", saved);
        menu.Mt = 8;
        menu.lInc = 4;
        menu.lEnumeration = new int[] {5, 0, 7, 0};
        saved.addMenu("dot_rate", menu);

        File file = File.createTempFile("cfg", ".xml");
        file.deleteOnExit();
        ConfigXmlStore.getInstance().saveToFile(file, saved, 2);

        PmaCfgDataModel loaded = new PmaCfgDataModel();
        assertTrue(ConfigXmlStore.getInstance().loadConfig(file, loaded));
        assertArrayEquals(new int[] {5, 0, 7, 0}, loaded.getMenu("dot_rate").lEnumeration);
    }

    @Test
    void fileWithCstNamesOpensAgain() throws Exception {
        PmaCfgDataModel saved = new PmaCfgDataModel();
        saved.setCstNames(new String[] {"CST 1"});
        File file = File.createTempFile("cfg", ".xml");
        file.deleteOnExit();
        ConfigXmlStore.getInstance().saveToFile(file, saved, 1);

        assertTrue(ConfigXmlStore.getInstance().loadConfig(file, new PmaCfgDataModel()));
    }
}
