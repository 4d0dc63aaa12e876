package com.dalvivik.pma.pdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program's .pdb file (XmlPdb): a configuration entry is read back as a configuration entry. */
class Part002XmlPdbTest {

    @TempDir
    Path dir;

    @Test
    void configEntrySurvivesSaveAndLoad() {
        PrinterTree config = new PrinterTree();
        config.setType(0);
        config.setID(3);
        config.setNextSiblingID(-1);
        config.setFirstChildID(-1);
        config.setText("line3.cfg");
        Vector trees = new Vector();
        trees.add(config);

        String file = dir.resolve("test.pdb").toString();
        assertFalse(new XmlPdb(file, trees).save());
        XmlPdb loaded = new XmlPdb(file);
        assertFalse(loaded.load());
        PrinterTree back = (PrinterTree) loaded.getDatabase().get(0);
        assertEquals(0, back.getType());
        assertEquals("line3.cfg", back.getText());
    }

    @Test
    void shortBadSaveDateIsReplacedWithinItsQuotes() throws Exception {
        // The '&' makes the first parse fail; the date rewrite must stay between the old quotes.
        Path file = dir.resolve("short.pdb");
        Files.write(file, "<?xml version=\"1.0\"?>\n<PrinterDatabase SaveDate=\"a&b\"/>\n".getBytes("US-ASCII"));
        assertNotNull(new XmlPdb(file.toString()).read());
    }
}
