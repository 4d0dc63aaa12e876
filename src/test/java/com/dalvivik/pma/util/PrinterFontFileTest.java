package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Font-file container: a file finished as not downloadable reads back; a damaged payload is reported. */
class PrinterFontFileTest {

  static File write(Path dir, byte[] data, boolean canDownload) throws Exception {
    File file = dir.resolve("map.gpf").toFile();
    PrinterFontFile out = new PrinterFontFile();
    out.writeFontFile(file, "_gpiomap.dat", (byte) 'A', "GPIO".getBytes());
    out.writeBytes(data);
    out.finishFontFile(canDownload);
    return file;
  }

  @Test
  void notDownloadableFileReadsBack(@TempDir Path dir) throws Exception {
    byte[] data = {0, 0, 0, 0, 0, 12, 1, 2, 3};
    PrinterFontFile in = new PrinterFontFile();
    assertArrayEquals(data, in.readFontFile(write(dir, data, false), "GPIO"));
    assertEquals(0, in.getErrorFlags());
  }

  @Test
  void damagedPayloadIsReported(@TempDir Path dir) throws Exception {
    File file = write(dir, new byte[] {0, 0, 0, 0, 0, 12, 1, 2, 3}, true);
    try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
      f.seek(f.length() - 1);
      f.write(4);
    }
    PrinterFontFile in = new PrinterFontFile();
    in.readFontFile(file, "GPIO");
    assertEquals(1 << 3, in.getErrorFlags());
  }
}
