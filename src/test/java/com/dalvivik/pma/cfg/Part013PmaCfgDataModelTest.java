package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Opening a file that holds no saved settings fails cleanly. */
class Part013PmaCfgDataModelTest {

    @TempDir
    File dir;

    @Test
    void fileWithoutSettingsDoesNotOpen() throws Exception {
        File file = new File(dir, "other.cfg");
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
            out.writeObject(Integer.valueOf(7));
        }
        PmaCfgDataModel dm = new PmaCfgDataModel();
        dm.filename = file.getPath();
        assertFalse(dm.open());
    }
}
