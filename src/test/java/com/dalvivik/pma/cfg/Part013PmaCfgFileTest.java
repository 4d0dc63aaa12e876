package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Configuration files written by the version 2 writer read back. */
class Part013PmaCfgFileTest {

    @TempDir
    File dir;

    @Test
    void enumerationWithZeroValueReadsBack() throws Exception {
        PmaCfgDataModel dm = new PmaCfgDataModel();
        dm.langTags = new String[0];
        PmaCfgMenu menu = PmaCfgMenu.getMenu("media_type", dm, true);
        menu.Mt = 9;
        menu.lEnumeration = new int[] {1, 0, 2};
        File file = new File(dir, "enum.cfg");
        PmaCfgFileAccess.getAccess().writeCfgs(file, dm, 2);

        PmaCfgDataModel read = new PmaCfgDataModel();
        assertTrue(PmaCfgFileAccess.getAccess().readCfgs(file, read));
        assertArrayEquals(new int[] {1, 0, 2}, PmaCfgMenu.getMenu("media_type", read, false).lEnumeration);
    }

    @Test
    void fileWithFewerCstNamesThanLinkedReads() throws Exception {
        PmaCfgDataModel dm = new PmaCfgDataModel();
        dm.langTags = new String[0];
        dm.setCstNames(new String[] {"CST 1"});
        File file = new File(dir, "cst.cfg");
        PmaCfgFileAccess.getAccess().writeCfgs(file, dm, 2);

        PmaCfgDataModel read = new PmaCfgDataModel();
        read.setCstNames(new String[] {"CST 1", "CST 2"});
        assertTrue(PmaCfgFileAccess.getAccess().readCfgs(file, read));
    }
}
