package com.dalvivik.pma.event;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.TestStandIn;

/** RFID tag names: the session reads the printer's tag name table (INITRFTS), one record per ACK. */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SessionHubTagNamesTest {

  @Test
  void tagNameIsReadAsSent() throws Exception {
    int control = TestStandIn.start("--password", "Badmin")[0];
    PrinterSession session = SessionHubConnectTest.session(control, "admin");
    PrinterWaiter waiter = new PrinterWaiter(session);
    assertTrue(waiter.waitForCompletion());

    session.loadTokenTable(); // the stand-in sends the one record "1\t1\tEPC"
    assertEquals("EPC", session.lookupToken(1));
    waiter.detach();
    session.closePort();
  }
}
