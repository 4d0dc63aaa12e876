package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** GPIO manager: a map saved as not downloadable (no active mappings) opens again. */
class GpioMapFlashFileTest {

  @Test
  void notDownloadableMapReadsBack(@TempDir Path dir) throws Exception {
    File file = dir.resolve("map.gpf").toFile();
    byte[] data = {0, 0, 0, 0, 0, 12, 1, 2, 3};
    FlashFile out = new FlashFile();
    out.open(file, "_gpiomap.dat", (byte) 65, new byte[] {71, 80, 73, 79});
    out.write(data);
    out.close(false);

    FlashFile in = new FlashFile();
    assertArrayEquals(data, in.read(file, "GPIO"));
    assertEquals(0, in.getError());
  }

  @Test
  void corruptedDataGivesChecksumError(@TempDir Path dir) throws Exception {
    File file = dir.resolve("map.gpf").toFile();
    FlashFile out = new FlashFile();
    out.open(file, "_gpiomap.dat", (byte) 65, new byte[] {71, 80, 73, 79});
    out.write(new byte[] {1, 2, 3});
    out.close();
    try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
      raf.seek(257);
      raf.write(9);
    }

    FlashFile in = new FlashFile();
    in.read(file, "GPIO");
    assertEquals(FlashFile.ERR_CHECKSUM_ERROR, in.getError());
  }
}
