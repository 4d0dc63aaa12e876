package com.dalvivik.pma.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** RFID tag names: Printer reads the printer's tag name table (INITRFTS), one record per ACK. */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SessionRfidTagNamesTest {

  @Test
  void tagNameIsReadAsSent() throws Exception {
    int control = TestStandIn.start("--password", "Badmin")[0];
    Printer p = new Printer(TestStandIn.at("TagTest", control, "admin"));
    try {
      assertTrue(new DefaultPrinterObserver(p).waitUntilConnected());
      p.readRFIDTagTable(); // the stand-in sends the one record "1\t1\tEPC"
      assertEquals("EPC", p.getRFIDTagName(1));
    } finally {
      p.dispose();
    }
  }
}
