package com.dalvivik.pma.event;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.TestStandIn;

/** Connect (job 4 of this line): the session logs on, reads the printer's keys, and a wrong password is refused. */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SessionHubConnectTest {

  static PrinterSession session(int control, String rootPassword) {
    PrinterConfig info = new PrinterConfig();
    info.setPrinterName("HubTest");
    info.setIpAddress("127.0.0.1");
    info.setTcpPort(control);
    info.setRootPasswordEnabled(true);
    info.setRootPassword(rootPassword);
    return new PrinterSession(info);
  }

  @Test
  void connectsWithThePasswordAndIsRefusedWithoutIt() throws Exception {
    int control = TestStandIn.start("--password", "Badmin")[0];

    PrinterSession good = session(control, "admin");
    PrinterWaiter waiter = new PrinterWaiter(good);
    assertTrue(waiter.waitForCompletion());
    assertTrue(good.isPortOpen());
    assertTrue(good.hasStatus(PrinterSession.MENU_LOCK_KEY));
    assertNotEquals(-1, good.getPrinterType());
    waiter.detach();
    good.closePort();

    PrinterSession wrong = session(control, "guess");
    assertFalse(new PrinterWaiter(wrong).waitForCompletion());
    assertFalse(wrong.isPortOpen());
  }

  @Test
  void resumingTheIdleCloseOfAnIdleSessionClosesIt() throws Exception {
    int control = TestStandIn.start("--password", "Badmin")[0];
    PrinterSession session = session(control, "admin");
    assertTrue(new PrinterWaiter(session).waitForCompletion());
    Thread.sleep(500); // the waiter's ready message pauses the idle close
    session.setReadsPaused(true);
    session.setReadsPaused(false); // no idle extension: the last activity lies in the past
    for (int i = 0; i < 100 && session.isPortOpen(); i++)
      Thread.sleep(100);
    assertFalse(session.isPortOpen());
  }
}
