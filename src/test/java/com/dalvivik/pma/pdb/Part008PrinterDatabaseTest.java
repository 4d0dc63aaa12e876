package com.dalvivik.pma.pdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.pma.device.PrinterProperties;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The .pdb file: a printer entry written as XML and read back. */
class Part008PrinterDatabaseTest {

    @TempDir
    Path dir;

    @Test
    void printerEntrySurvivesSaveAndLoad() throws Exception {
        PrinterProperties props = new PrinterProperties();
        props.setName("Line 3");
        props.setIpAddress("127.0.0.1");
        props.setTcpPort(3001);
        PrinterTree printer = new PrinterTree();
        printer.setType(2);
        printer.setID(7);
        printer.setNextSiblingID(-1);
        printer.setFirstChildID(-1);
        printer.setPrinterProperties(props);
        Vector trees = new Vector();
        trees.add(printer);

        String file = dir.resolve("test.pdb").toString();
        assertFalse(new PrinterDatabase(file, trees).save());
        String xml = Files.readString(Path.of(file));
        assertTrue(xml.contains("Line 3"));

        PrinterDatabase loaded = new PrinterDatabase(file);
        assertFalse(loaded.load());
        assertEquals(1, loaded.getTrees().size());
        PrinterTree back = (PrinterTree) loaded.getTrees().get(0);
        assertEquals(2, back.getType());
        assertEquals(7, back.getID());
        PrinterProperties p = back.getPrinterProperties();
        assertEquals("Line 3", p.getName());
        assertEquals("127.0.0.1", p.getIpAddress());
        assertEquals(3001, p.getTcpPort());
    }

    @Test
    void configEntryStaysConfigEntry() throws Exception {
        PrinterTree config = new PrinterTree();
        config.setType(0);
        config.setText("line.cfg");
        Vector trees = new Vector();
        trees.add(config);
        String file = dir.resolve("cfg.pdb").toString();
        assertFalse(new PrinterDatabase(file, trees).save());

        PrinterDatabase loaded = new PrinterDatabase(file);
        assertFalse(loaded.load());
        PrinterTree back = (PrinterTree) loaded.getTrees().get(0);
        assertEquals(0, back.getType());
        assertEquals("line.cfg", back.getText());
    }

    @Test
    void missingFileLoadsAsEmptyDatabase() {
        PrinterDatabase db = new PrinterDatabase(dir.resolve("new.pdb").toString());
        assertFalse(db.load());
        assertEquals(0, db.getTrees().size());
    }
}
