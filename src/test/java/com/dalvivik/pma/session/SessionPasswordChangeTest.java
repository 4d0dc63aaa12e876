package com.dalvivik.pma.session;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.TestStandIn;
import com.dalvivik.pma.pdb.PrinterController;
import com.dalvivik.pma.pdb.PrinterProperties;

/** A password change on 006's controller session against the stand-in printer. */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SessionPasswordChangeTest {

  @Test
  void passwordChangeReleasesTheSessionStream() throws Exception {
    PrinterProperties props = new PrinterProperties();
    props.setIpAddress("127.0.0.1");
    props.setTcpPort(TestStandIn.start()[0]);
    PrinterSession session = new PrinterSession(new PrinterController());
    session.setPrinterProperties(props);
    assertTrue(session.openSession());
    try {
      assertTrue(session.changePassword("PSECRET   "));
      assertNull(session.sessionWorker.getInputStream(session, "INITSESN"));
    } finally {
      session.closeSession(false);
    }
  }
}
