package com.dalvivik.pma.bundle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

/** CST manager's formatted patterns: what is written reads back under the same name. */
class Part011FormattedPatternTest {

  @Test
  void oddLengthNameReadsBackUnpadded() throws Exception {
    FormattedPattern sent = new FormattedPattern("ABC");
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    sent.write(new DataOutputStream(bos));

    FormattedPattern back = new FormattedPattern();
    back.read(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
    assertEquals("ABC", back.getName());
    assertEquals(sent, back);
  }
}
