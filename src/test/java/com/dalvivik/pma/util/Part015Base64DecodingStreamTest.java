package com.dalvivik.pma.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The 6-bit framed reply decoding behind 015's uploads and control-port replies. */
class Part015Base64DecodingStreamTest {

  @Test
  void zeroLengthHeaderIsAnError() {
    Base64DecodingStream d = new Base64DecodingStream();
    int state = 0;
    for (int i = 0; i < 6; i++) state = d.decode((byte) 0x40);
    assertEquals(Base64DecodingStream.stateError, state);
    assertNull(d.getOutput());
  }
}
