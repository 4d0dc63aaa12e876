package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Printer probe: a device description without a dotted firmware version gives no version. */
class Part011PrinterSnmpProbeTest {

  @Test
  void descriptionWithoutFirmwareGivesNoVersion() {
    int[][] ver = PrinterSnmpProbe.parseVersionNumbers("PrintNet Enterprise rev A",
        new String[] { "PrintNet Enterprise", "PrintNet" });
    assertEquals(0, ver[0].length);
    assertEquals(0, ver[1].length);
  }
}
