package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** SNMP browser "Get": each request of the probe gives back the socket it opened. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SnmpPrinterProbeTest {

  @Test
  void repeatedGetsLeaveNoSocketsOpen() {
    SnmpPrinterProbe probe = new SnmpPrinterProbe(new int[] { 1 });
    int before = new File("/proc/self/fd").list().length;
    for (int i = 0; i < 10; i++) {
      probe.getValue("", "127.0.0.1", "public", SnmpPrinterProbe.sysNameOid);
    }
    int after = new File("/proc/self/fd").list().length;
    assertTrue(after - before < 5, "open descriptors went from " + before + " to " + after);
  }
}
