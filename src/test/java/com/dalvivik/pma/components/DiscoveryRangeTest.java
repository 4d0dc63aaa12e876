package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** A discovery table row taken from its cells. */
class DiscoveryRangeTest {

  @Test
  void clearingBothAddressesOfARangeClearsIt() throws Exception {
    DiscoveryRange range = new DiscoveryRange();
    range.setValues(new Vector<>(Arrays.asList("Range:", "10.0.0.1", "10.0.0.9", "true", "10", "60", "300")));
    range.setValues(new Vector<>(Arrays.asList("Range:", "", "", "true", "10", "60", "300")));
    assertEquals("", range.firstIp);
    assertEquals("", range.lastIp);
  }
}
