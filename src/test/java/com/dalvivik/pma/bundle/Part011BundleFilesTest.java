package com.dalvivik.pma.bundle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvivik.pma.paa.CharacterSequenceTable;
import com.dalvivik.pma.util.FontFile;

/** Configuration editor: the table names of a saved CST bundle file (CSTF) are read back. */
class Part011BundleFilesTest {

  @Test
  void readsTableNamesOfSavedBundle(@TempDir Path dir) throws Exception {
    // bundle: 8 offset slots, then the tables one after another
    ByteArrayOutputStream tables = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(tables);
    new CharacterSequenceTable("LATIN").write(out, null);
    int second = 32 + out.size();
    new CharacterSequenceTable("GREEK").write(out, null);
    ByteArrayOutputStream bundle = new ByteArrayOutputStream();
    DataOutputStream b = new DataOutputStream(bundle);
    b.writeInt(32);
    b.writeInt(second);
    b.write(new byte[24]);
    b.write(tables.toByteArray());

    File file = dir.resolve("lang.bnd").toFile();
    FontFile ff = new FontFile();
    ff.writeFile(file, "CSTFILES.ALL", (byte) 65, "CSTF");
    ff.writeData(bundle.toByteArray());
    ff.finish();

    assertArrayEquals(new String[] {"LATIN", "GREEK"}, BundleFiles.getEntryNames(file));
  }

  @Test
  void emptyFileHasNoNames(@TempDir Path dir) throws Exception {
    File file = dir.resolve("empty.bnd").toFile();
    file.createNewFile();
    assertArrayEquals(new String[0], BundleFiles.getEntryNames(file));
  }
}
