package com.dalvivik.pma.compression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/** Unpacking packed configuration text read from a stream, as the configuration reader does. */
class Part013LzHuffDecodeStreamTest {

  @Test
  void streamEndingRightAfterTheLastCode() throws Exception {
    // "Print Speed" packed: 4-byte length 11, then the codes, with no byte after the last one
    byte[] packed = {0x00, 0x00, 0x00, 0x0B, (byte) 0xF0, 0x01, 0x7E, 0x7F, (byte) 0xC0, (byte) 0x9B, 0x0F, 0x18,
        0x07, (byte) 0xD6, (byte) 0xFF, (byte) 0xE8};
    LzHuffDecodeStream lzh = new LzHuffDecodeStream();
    lzh.clear();
    assertTrue(lzh.setSource(new ByteArrayInputStream(packed)));
    char[] text = new char[64];
    assertEquals("Print Speed", new String(text, 0, lzh.read(text, 0, text.length)));
  }

  @Test
  void readAtAnOffsetKeepsAllText() throws Exception {
    // the same packed "Print Speed", read into the array from index 5 on
    byte[] packed = {0x00, 0x00, 0x00, 0x0B, (byte) 0xF0, 0x01, 0x7E, 0x7F, (byte) 0xC0, (byte) 0x9B, 0x0F, 0x18,
        0x07, (byte) 0xD6, (byte) 0xFF, (byte) 0xE8};
    LzHuffDecodeStream lzh = new LzHuffDecodeStream();
    lzh.clear();
    assertTrue(lzh.setSource(new ByteArrayInputStream(packed)));
    char[] text = new char[64];
    assertEquals("Print Speed", new String(text, 5, lzh.read(text, 5, text.length - 5)));
  }
}
