package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Kerberos listing: a printer listing with more than 19 rows is read whole. */
class Part013ListKerberosTest {

  @Test
  void longListingReadsEveryRow() {
    StringBuilder listing = new StringBuilder();
    for (int i = 0; i < 25; i++) {
      listing.append("Param ").append(i).append(" = ").append(i).append(" minute(s)\n");
    }
    ListKerberos kerberos = new ListKerberos() {
      public boolean init(String ip, String login, String password) { return true; }
      public String sendCommand(String cmd) { return listing.toString(); }
      public void closeTelnetSession() { }
    };
    assertTrue(kerberos.read("127.0.0.1", "root", ""));
    assertEquals("24", kerberos.getKerberosParameter("Param24"));
    assertEquals("ACTIVE", kerberos.getKerberosParameter(ListKerberos.KERBEROS_ACTIVE));
  }
}
