package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Capture text area: long texts load in text view and appended bytes stay as they are. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Part013PpmTextAreaTest {

  @Test
  void textOfMoreThan5000LinesLoads() throws Exception {
    boolean[] loaded = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      PpmTextArea area = new PpmTextArea(null);
      loaded[0] = area.setBuffer("a\n".repeat(6000).getBytes(), 1);
    });
    assertTrue(loaded[0]);
  }

  @Test
  void appendedBinaryBytesAreKept() throws Exception {
    byte[][] got = new byte[1][];
    SwingUtilities.invokeAndWait(() -> {
      PpmTextArea area = new PpmTextArea(null);
      area.setBuffer(new byte[] {'A', 'B'}, 1);
      area.append(new byte[] {(byte) 0x80, (byte) 0xE9, 'C'});
      got[0] = area.getBuffer();
    });
    assertArrayEquals(new byte[] {'A', 'B', (byte) 0x80, (byte) 0xE9, 'C'}, got[0]);
  }
}
