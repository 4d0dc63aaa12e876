package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The 6-bit framed reply decoding the profiler, CST upload and session code rest on. */
class Part005ByteDecoderTest {

  private static int feedAll(ByteDecoder d, int[] chars) {
    int state = 0;
    for (int c : chars) state = d.feed((byte) c);
    return state;
  }

  @Test
  void decodesLengthHeaderAndPayload() {
    // 4-byte length 3, then "PGL", packed six bits a character with 0x40 set
    int[] chars = {0x40, 0x40, 0x40, 0x40, 0x40, 0x75, 0x41, 0x47, 0x53, 0x40};
    ByteDecoder d = new ByteDecoder();
    assertEquals(2, feedAll(d, chars));
    assertEquals(3, d.getValue());
    assertArrayEquals("PGL".getBytes(), d.takeFrame());
    d.reset();
    assertEquals(2, feedAll(d, chars));
    assertArrayEquals("PGL".getBytes(), d.getRecord());
  }

  @Test
  void zeroLengthHeaderIsAnError() {
    ByteDecoder d = new ByteDecoder();
    assertEquals(-1, feedAll(d, new int[] {0x40, 0x40, 0x40, 0x40, 0x40, 0x40}));
    assertNull(d.takeFrame());
  }
}
