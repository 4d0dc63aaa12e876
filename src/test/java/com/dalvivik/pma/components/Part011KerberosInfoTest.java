package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Kerberos listing: a printer listing with more than 19 rows is loaded whole. */
class Part011KerberosInfoTest {

  @Test
  void longListingLoadsEveryRow() {
    StringBuilder listing = new StringBuilder();
    for (int i = 0; i < 25; i++) {
      listing.append("Param ").append(i).append(" = ").append(i).append(" minute(s)\n");
    }
    KerberosInfo info = new KerberosInfo() {
      public boolean init(String ip, String login, String password) { return true; }
      public String sendCommand(String cmd) { return listing.toString(); }
      public void closeTelnetSession() { }
    };
    assertTrue(info.load("127.0.0.1", "root", ""));
    assertEquals("24", info.getEntry("Param24"));
    assertEquals("minute(s)", info.getEntry("Param24Unit"));
    assertEquals("ACTIVE", info.getEntry(KerberosInfo.KERBEROS_ACTIVE_KEY));
  }
}
