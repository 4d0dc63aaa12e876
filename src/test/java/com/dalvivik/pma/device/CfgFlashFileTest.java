package com.dalvivik.pma.device;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.util.FlashFileUploader;
import com.dalvivik.pma.util.PrinterFile;

/** File manager: a flash file sent to the printer is listed and uploads back the same. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CfgFlashFileTest {

  @Test
  void storedFileIsListedAndUploadsBack() throws Exception {
    int[] ports = TestStandIn.start("--password", "Badmin");
    int raw = ports[1];
    // a flash-file image (256-byte header, type 'F', name at 56) as the printer update sends it
    byte[] body = "a flash file for the file manager\n".getBytes("ISO-8859-1");
    ByteBuffer image = ByteBuffer.allocate(256 + body.length);
    image.put("dalviVik".getBytes("ISO-8859-1")).put(11, (byte) 'F').putInt(12, 256 + body.length);
    image.position(56);
    image.put("AFILE.TXT".getBytes("ISO-8859-1")).position(256);
    image.put(body);
    try (Socket s = new Socket("127.0.0.1", raw); OutputStream out = s.getOutputStream()) {
      out.write(image.array());
    }

    Printer p = new Printer(TestStandIn.at("FileTest", ports[0], "admin"));
    assertTrue(p.getExclusiveAccess(this)); // as the file manager does before each action
    try {
      Vector files = null;
      for (int i = 0; i < 50 && (files == null || files.size() < 2); i++) { // after the printer's STARULES.GZ
        Thread.sleep(100); // the image is stored when its connection closes
        files = p.getFlashFileHeaders(this);
      }
      assertEquals("AFILE.TXT", ((PrinterFile) files.get(1)).getName().trim());
      assertArrayEquals(body, p.getFileData("AFILE.TXT", this));
    } finally {
      p.giveUpExclusiveAccess(this, 0);
      p.dispose();
    }
  }

  @Test
  void uploadWithoutLocationReadsTheFiles() throws Exception {
    Printer p = new Printer(TestStandIn.at("UploadAll", TestStandIn.start()[0], null));
    try {
      FlashFileUploader up = new FlashFileUploader(); // as the file manager's fallback does
      up.uploadFiles(p, false, false);
      assertTrue(up.isFinished());
      assertEquals("STARULES.GZ", up.getFiles()[0].getName().trim());
    } finally {
      p.dispose();
    }
  }
}
