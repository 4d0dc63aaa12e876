package com.dalvivik.pma.pdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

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
}
