package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The hex edit panel's data after edits. */
class HexEditPanelTest {

  @Test
  void insertedBytesAbove0x7FAreKept() throws Exception {
    byte[][] data = new byte[1][];
    SwingUtilities.invokeAndWait(() -> {
      HexEditPanel panel = new HexEditPanel(null);
      panel.insert(new byte[] {'A', (byte) 0x80, (byte) 0xF0});
      data[0] = panel.getData();
    });
    assertArrayEquals(new byte[] {'A', (byte) 0x80, (byte) 0xF0}, data[0]);
  }
}
