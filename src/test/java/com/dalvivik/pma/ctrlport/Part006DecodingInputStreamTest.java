package com.dalvivik.pma.ctrlport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Six-bit decoding: a source that ends between or inside messages gives -1 or an error. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Part006DecodingInputStreamTest {

  @Test
  void sourceEndingBeforeAStartMarkerGivesEndOfStream() throws Exception {
    DecodingInputStream in = new DecodingInputStream(new ByteArrayInputStream(new byte[0]));
    assertEquals(-1, in.read());
  }

  @Test
  void messageCutShortIsAnError() {
    // '@', a header announcing 3 bytes, and no data characters.
    DecodingInputStream in = new DecodingInputStream(
        new ByteArrayInputStream("@@@@@0".getBytes()));
    assertThrows(IOException.class, in::read);
  }
}
