package com.dalvivik.pma.paa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.Printer;
import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.util.FlashFile;

/** CST manager: the bundle downloaded to the printer (CSTFILES.ALL) uploads back the same. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CfgCstUploadTest {

  @Test
  void downloadedBundleUploadsBack() throws Exception {
    int[] ports = TestStandIn.start("--password", "Badmin");
    BasicCstManager sent = new BasicCstManager(null);
    byte[] data = sent.getDownloadData();
    // the flash image the download sends: header of CSTFILES.ALL, then the bundle
    try (Socket s = new Socket("127.0.0.1", ports[1]); OutputStream out = s.getOutputStream()) {
      out.write(FlashFile.getHeader(data, "CSTFILES.ALL", (byte) 65, "CSTF".getBytes("ISO-8859-1"), false));
      out.write(data);
    }
    Thread.sleep(2000); // the image is stored when its connection closes
    Printer p = new Printer(TestStandIn.at("CstTest", ports[0], "admin"));
    try {
      CstUploader up = new CstUploader(null, p);
      StringBuilder shown = new StringBuilder(); // the states the window shows
      up.addObserver((o, state) -> shown.append(((CstUploader.UploadState) state).getMessage()).append('\n'));
      up.run();
      up.waitUntilFinished();
      assertFalse(shown.toString().contains("null"), shown.toString());
      assertArrayEquals(written(PaaBase.getCstBundle(data)), written(up.getCstBundle()));
    } finally {
      p.dispose();
      sent.dispose();
    }
  }

  /** The bundle's one table as the download writes it (name, entries, version info, document name). */
  private static byte[] written(Vector bundle) throws Exception {
    assertEquals(1, bundle.size());
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    ((CharacterSequenceTable) bundle.get(0)).write(new DataOutputStream(b), null);
    return b.toByteArray();
  }
}
