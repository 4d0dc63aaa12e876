package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalvivik.pma.products.ProductFrame;

/** Status monitor settings in status.pro: PrintNet jobs, known printers and e-mail recipients read back as written. */
class Part003StatusConfigTest {

  @Test
  void settingsReadBackAsWritten(@TempDir File home) throws Exception {
    String before = ProductFrame.ppmHome;
    ProductFrame.ppmHome = home.getPath();
    try {
      StatusConfig written = new StatusConfig();
      ((PrintNetJob) written.printnetJobs.elementAt(0)).subnet = "127.0.0.255";
      written.responseWait = 7;
      written.addKnownPrinter("127.0.0.1");
      EmailRecipientEntry mail = new EmailRecipientEntry();
      mail.init();
      mail.notificationTable.put("address", "ops@localhost");
      mail.notificationTable.put("type", "all");
      written.emailRecipients.addElement(mail);
      written.save();

      StatusConfig read = new StatusConfig();
      read.load();
      assertEquals(1, read.printnetJobs.size());
      assertEquals("127.0.0.255", ((PrintNetJob) read.printnetJobs.elementAt(0)).subnet);
      assertEquals(7, read.responseWait);
      assertTrue(read.knownPrinters.containsKey("127.0.0.1"));
      assertEquals(1, read.emailRecipients.size());
      assertEquals("ops@localhost", ((EmailNotification) read.emailRecipients.elementAt(0)).notificationTable.get("address"));
    } finally {
      ProductFrame.ppmHome = before;
    }
  }
}
