package com.dalvivik.pma.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.pma.util.PpmUtils;

import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Connect, reboot, password and menu lock through Printer, in the order of
 * calls ProductFrame makes, against a loopback printer.
 */
public class SessionPrinterTest {

  private final SessionTestPrinter device;
  private Printer printer;

  public SessionPrinterTest() throws Exception {
    device = new SessionTestPrinter();
  }

  @AfterEach
  void close() throws Exception {
    if (printer != null)
      printer.dispose();
    device.server.close();
  }

  private Printer printer(String rootPassword) {
    return printer = new Printer(TestStandIn.at("SessionTest", device.port(), rootPassword));
  }

  @Test
  void connectAnswersTheChallengeAndReadsThePrinter() {
    Printer p = printer(null);
    assertTrue(new DefaultPrinterObserver(p).waitUntilConnected());
    assertEquals(1, device.sessions);
    assertEquals(9, p.getModel());
    assertTrue(p.checkPrinterAttribute("MENULOCK"));
  }

  @Test
  void rebootReconnects() {
    device.password = "Badmin    ";
    Printer p = printer("admin");
    assertTrue(new DefaultPrinterObserver(p).waitUntilConnected());
    assertTrue(p.haveFullAccess());
    assertTrue(p.getExclusiveAccess(this));
    p.reboot(true);
    p.giveUpExclusiveAccess(this, 0);
    assertEquals(1, device.reboots);
    assertEquals(2, device.sessions);
    assertTrue(p.isConnected());
  }

  @Test
  void passwordIsSetAndAWrongOneRefused() {
    device.password = "Badmin    ";
    Printer p = printer("admin");
    DefaultPrinterObserver observer = new DefaultPrinterObserver(p);
    assertTrue(observer.waitUntilConnected());
    assertTrue(p.setPassword(p.getPrinterProperties().adjustPassword("secret", true)));
    assertEquals("Bsecret   ", device.password);
    p.dispose();

    Printer wrong = printer("admin");
    final Vector<Integer> ids = new Vector<Integer>();
    wrong.addObserver((o, arg) -> ids.add(((PrinterObservable.Message) arg).id));
    assertFalse(new DefaultPrinterObserver(wrong).waitUntilConnected());
    for (int i = 0; i < 50 && !ids.contains(36); i++)
      PpmUtils.pause(20); // messages are delivered on threads of their own
    assertTrue(ids.contains(36)); // invalid password
  }

  @Test
  void menusLockAndUnlock() {
    Printer p = printer(null);
    assertTrue(new DefaultPrinterObserver(p).waitUntilConnected());
    assertTrue(p.checkPrinterAttribute("MENULOCK"));
    p.setMenusLock(true);
    assertTrue(device.menusLocked);
    p.setMenusLock(false);
    assertFalse(device.menusLocked);
  }
}
