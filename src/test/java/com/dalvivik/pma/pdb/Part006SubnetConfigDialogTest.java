package com.dalvivik.pma.pdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** PrintNet subnet names: each part of an address padded to three digits. */
class Part006SubnetConfigDialogTest {

  @Test
  void padsEachPartToThreeDigits() {
    assertEquals("127.000.000.001", SubnetConfigDialog.formatIpAddress("127.0.0.1"));
  }

  @Test
  void partThatIsNoNumberBecomesZero() {
    assertEquals("010.000.000.000", SubnetConfigDialog.formatIpAddress("10.x.0.0"));
  }
}
