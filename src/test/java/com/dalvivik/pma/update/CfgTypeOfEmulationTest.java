package com.dalvivik.pma.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvivik.pma.pdb.PrinterTypeConfig;
import com.dalvivik.pma.products.ProductFrame;

/** The printer type is the first emulation whose line rules all hold for the configuration printout. */
class CfgTypeOfEmulationTest {

    @TempDir
    File dir;

    @Test
    void printoutIsMatchedToTheEmulationTable() throws Exception {
        Files.write(new File(dir, TypeOfEmulation.TABLE_NAME).toPath(), ("<emulations>"
            + "<emulation id='CD-G08'><target><line number='0' text='IGP/PGL'/></target></emulation>"
            + "<emulation id='CD-G09'><target><line number='0' text='LinePrinter'/>"
            + "<line number='1' text='Zebra' check_rest='true' contains_text='false'/></target></emulation>"
            + "</emulations>").getBytes("UTF-8"));
        File index = new File(dir, "cd_table.txt");
        Files.write(index.toPath(), "CD-G09 G09\n".getBytes("UTF-8"));

        TypeOfEmulation toe = new TypeOfEmulation();
        toe.init(index.getPath());
        assertEquals("CD-G09", toe.match("  LinePrinter+ ACTIVE\nHost Interface\nEpson\n"));
        assertNull(toe.match("LinePrinter+\nHost\nZebra ZGL\n"));
    }

    @Test
    void printerTypesListEachTargetOnce() throws Exception {
        Files.write(new File(dir, "printertypes.xml").toPath(), ("<emulations><emulation id='CD-G09'>"
            + "<target><line text='LinePrinter'/></target><target><line text='Epson'/></target>"
            + "</emulation></emulations>").getBytes("UTF-8"));
        String before = ProductFrame.ppmHome;
        ProductFrame.ppmHome = dir.getPath();
        try {
            PrinterTypeConfig types = new PrinterTypeConfig();
            assertTrue(types.load());
            assertEquals(2, types.getTargetCount(0));
            assertEquals("Epson", types.getLineText(0, 1, 0));
        } finally {
            ProductFrame.ppmHome = before;
        }
    }
}
