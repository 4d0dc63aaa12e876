package com.dalvivik.pma.event;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramSocket;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Connect (job 4 of this line): the session logs on, reads the printer's keys, and a wrong password is refused. */
@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SessionHubConnectTest {

  static int tcp() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  static int udp() throws Exception {
    try (DatagramSocket s = new DatagramSocket(0)) {
      return s.getLocalPort();
    }
  }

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
    int control = tcp();
    standin.printer.StandInPrinter.main(new String[] {"--bind", "127.0.0.1", "--control-port", "" + control,
        "--download-port", "" + tcp(), "--raw-port", "" + tcp(), "--telnet-port", "" + tcp(), "--snmp-port", "" + udp(),
        "--mdmp-port", "" + udp(), "--trap-port", "" + udp(), "--password", "Badmin", "--quiet"});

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
}
