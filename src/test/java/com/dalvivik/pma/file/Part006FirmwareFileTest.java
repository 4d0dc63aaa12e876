package com.dalvivik.pma.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvivik.pma.util.FontFile;

/** CST bundle files: a saved file reads back, a corrupted one is reported. */
class Part006FirmwareFileTest {

  private static File save(Path dir, boolean download) throws Exception {
    File file = dir.resolve("cst.all").toFile();
    FirmwareFile codec = new FirmwareFile();
    codec.createFile(file, "CSTFILES.ALL", (byte) 'A', "CSTF");
    codec.writeData(new byte[] {1, 2, 3, 4});
    codec.finish(download);
    return file;
  }

  private static void corrupt(File file, long pos) throws Exception {
    try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
      raf.seek(pos);
      raf.write(9);
    }
  }

  @Test
  void fileSavedWithoutDownloadReadsBack(@TempDir Path dir) throws Exception {
    FirmwareFile codec = new FirmwareFile();
    byte[] data = codec.readFile(save(dir, false), "CSTF");
    assertEquals(FirmwareFile.NO_ERROR, codec.getErrorFlags());
    assertArrayEquals(new byte[] {1, 2, 3, 4}, data);
  }

  @Test
  void corruptedDataIsAChecksumError(@TempDir Path dir) throws Exception {
    File file = save(dir, true);
    corrupt(file, 256 + 1);
    FirmwareFile codec = new FirmwareFile();
    codec.readFile(file, "CSTF");
    assertEquals(FirmwareFile.CHECKSUM_ERROR, codec.getErrorFlags());
  }

  @Test
  void corruptedFontDataIsAChecksumError(@TempDir Path dir) throws Exception {
    File file = dir.resolve("font.bnd").toFile();
    FontFile font = new FontFile();
    font.writeFile(file, "CSTFILES.ALL", (byte) 65, "CSTF");
    font.writeData(new byte[] {1, 2, 3, 4});
    font.finish();
    corrupt(file, 256 + 1);
    FontFile reader = new FontFile();
    reader.readFontData(file, "CSTF");
    assertEquals(1 << FontFile.codeChecksum, reader.getErrorFlags());
  }
}
