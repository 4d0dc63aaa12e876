package com.dalvivik.pma.bundle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.paa.CharacterSequenceTable;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.PrinterSettings;
import com.dalvivik.pma.util.FlashFile;

/** Configuration editor's CST upload: the printer's CSTFILES.ALL comes back over the session (^G U). */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Part011CstUploaderTest {

  @Test
  void uploadsTheBundleHeldByThePrinter() throws Exception {
    int[] ports = TestStandIn.start();
    ByteArrayOutputStream bundle = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bundle);
    out.writeInt(32); // one table after 8 offset slots
    out.write(new byte[28]);
    new CharacterSequenceTable("LATIN").write(out, null);
    byte[] data = bundle.toByteArray();
    try (Socket s = new Socket("127.0.0.1", ports[1]); OutputStream raw = s.getOutputStream()) {
      raw.write(FlashFile.getHeader(data, "CSTFILES.ALL", (byte) 65, "CSTF".getBytes("ISO-8859-1"), false));
      raw.write(data);
    }
    Thread.sleep(500); // the image is stored when its connection closes

    PrinterSettings settings = new PrinterSettings();
    settings.setPrinterName("CstTest");
    settings.setIpAddress("127.0.0.1");
    settings.setTcpPort(ports[0]);
    CstUploader up = new CstUploader(null, new PrinterSession(settings), false);
    StringBuilder states = new StringBuilder();
    up.addObserver((o, e) -> states.append(((CstUploader.UploadEvent) e).getState()).append(' '));
    up.run();
    while (up.getState() != CstUploader.ENDED_STATE) {
      Thread.sleep(100);
    }
    assertArrayEquals(new String[] {"LATIN"}, up.getCstNames());
    assertTrue(states.toString().contains(" " + CstUploader.COMPLETE_STATE + " "), states.toString());
  }
}
