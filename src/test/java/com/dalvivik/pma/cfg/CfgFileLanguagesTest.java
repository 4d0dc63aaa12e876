package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A configuration file saved without display languages opens again. */
class CfgFileLanguagesTest {

    @TempDir
    File dir;

    @Test
    void fileSavedWithoutLanguagesReadsBack() throws Exception {
        PmaCfgDataModel dm = new PmaCfgDataModel();
        dm.langTags = new String[0];
        File file = new File(dir, "nolang.cfg");
        PmaCfgFileAccess.getAccess().writeCfgs(file, dm, 2);
        assertTrue(PmaCfgFileAccess.getAccess().readCfgs(file, new PmaCfgDataModel()));
    }
}
