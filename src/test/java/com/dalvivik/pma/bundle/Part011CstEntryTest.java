package com.dalvivik.pma.bundle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

/** CST manager entries: packed codes keep their attribute byte, and a formatted-pattern input needs file version 5. */
class Part011CstEntryTest {

  @Test
  void writesPackedCodesAndTheVersionTheyNeed() throws Exception {
    CstEntry entry = new CstEntry();
    entry.setMode((short) 0);
    // 0x81: reference bit with category 2 (formatted pattern), id 0x41
    entry.setInput("\u8141", true);
    assertEquals("\u8141", entry.inputString(true));
    assertEquals("A", entry.inputText());

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    assertEquals(5, entry.write(new DataOutputStream(bytes)));
    byte[] data = bytes.toByteArray();
    assertEquals(8, data.length);
    assertEquals((byte) 0x81, data[6]);
    assertEquals((byte) 0x41, data[7]);
  }
}
