package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.dalvivik.pma.device.TestStandIn;

/** WLAN profile read: "list stored ifc" over telnet (TCP 23) parsed into the interface and its wireless settings. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Part001WlanConfigTest {

  static final String HOST = "127.0.0.21";

  @Test
  void storedWirelessSettingsAreParsed() throws Exception {
    try (ServerSocket s = new ServerSocket(23, 1, InetAddress.getByName(HOST))) {
      // free
    } catch (Exception e) {
      Assumptions.assumeTrue(false, "TCP port 23 on " + HOST + " not available: " + e);
    }
    SnmpTelnetTest.telnetPort().close(); // the program's database, which Telnet reads
    TestStandIn.start("--bind", HOST, "--telnet-port", "23", "--telnet-root-password", "rootpw", "--wireless");

    WlanConfig wlan = new WlanConfig();
    wlan.parseWlanOutput(HOST, "root", "rootpw");
    assertTrue(wlan.hasWlanInterface());
    assertEquals("100", wlan.getSetting("txpwr"));
    assertEquals("1 (disabled)", wlan.getSetting("defkey"));
  }
}
