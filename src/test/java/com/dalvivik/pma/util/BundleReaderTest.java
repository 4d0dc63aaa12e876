package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bundle files as the GPIO and CST managers save and open them. */
class BundleReaderTest {

  @Test
  void corruptedPayloadIsReportedAsChecksumError(@TempDir Path dir) throws Exception {
    File file = dir.resolve("map.gpf").toFile();
    BundleReader out = new BundleReader();
    out.writeFile(file, "_gpiomap.dat", (byte) 'A', "GPIO".getBytes());
    out.writeRaw(new byte[] {0, 1, 0, 1, 5, 6, 7, 8});
    out.finishWrite();

    BundleReader in = new BundleReader();
    in.readFile(file, "GPIO");
    assertEquals(BundleReader.ERR_NONE, in.getErrorFlags());

    RandomAccessFile raf = new RandomAccessFile(file, "rw");
    raf.seek(raf.length() - 1);
    raf.write(9);
    raf.close();
    in.readFile(file, "GPIO");
    assertEquals(BundleReader.ERR_CHECKSUM, in.getErrorFlags());
  }

  @Test
  void entryWithZeroLengthEndsTheScan(@TempDir Path dir) throws Exception {
    File file = dir.resolve("unfinished.gpf").toFile();
    BundleReader out = new BundleReader();
    out.writeFile(file, "_gpiomap.dat", (byte) 'A', "GPIO".getBytes());
    out.writeRaw(new byte[] {1, 2, 3, 4});

    Vector entries = assertTimeoutPreemptively(Duration.ofSeconds(5),
        () -> BundleReader.readEntries(file));
    assertEquals(1, entries.size());
  }
}
