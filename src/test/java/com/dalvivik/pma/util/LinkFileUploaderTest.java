package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.status.PrinterSession;
import com.dalvivik.pma.status.PrinterSettings;

/** The file manager's upload of the printer's flash file list. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class LinkFileUploaderTest {

  @Test
  void uploadsTheFilesHeldByThePrinter() throws Exception {
    int[] ports = TestStandIn.start();
    PrinterSettings settings = new PrinterSettings();
    settings.setPrinterName("UploadTest");
    settings.setIpAddress("127.0.0.1");
    settings.setTcpPort(ports[0]);
    LinkFileUploader up = new LinkFileUploader();
    List<Object> messages = new ArrayList<>();
    up.addObserver((o, m) -> messages.add(m));
    up.uploadFiles(new PrinterSession(settings), false);
    assertTrue(up.isDone() && up.getFiles()[0].getName().trim().equals("STARULES.GZ"), messages.toString());
    assertFalse(messages.contains(LinkFileUploader.resources.getMessage("timeOut")), messages.toString());
  }
}
