package com.dalvivik.pma.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Operator panel key layout (INITKEYM): one key definition parsed into codes and labels. */
class Part006KeySpecTest {

  @Test
  void keyWithShiftCodeAndUpperLabel() {
    KeySpec key = new KeySpec("K00FF@0100Enter%U");
    assertEquals('K', key.type);
    assertEquals(0x00FF, key.keyCode);
    assertEquals(0x0100, key.shiftCode);
    assertEquals("Enter", key.labels[1]);
    assertEquals("up", key.labelDirections[1]);
  }

  @Test
  void otherKeyTypesCarryTwoHexDigits() {
    KeySpec key = new KeySpec("L1aStop%D");
    assertEquals(0x1A, key.keyCode);
    assertEquals("Stop", key.labels[1]);
    assertEquals("down", key.labelDirections[1]);
  }
}
