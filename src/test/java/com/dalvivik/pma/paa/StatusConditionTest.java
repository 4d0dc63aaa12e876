package com.dalvivik.pma.paa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

/** Status protocol conditions of a PAA file: the output bytes read back as they were written. */
class StatusConditionTest {

  @Test
  void outputWithHighBytesReadsBackUnchanged() throws Exception {
    StatusCondition sent = new StatusCondition("done", "\u001bE\u00e9\u00ff\r\n");
    sent.statusBits = StatusCondition.SB_DONE;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    sent.write(new DataOutputStream(bos));

    StatusCondition back = new StatusCondition(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
    assertEquals("done", back.name);
    assertEquals(sent.output, back.output);
    assertEquals(StatusCondition.SB_DONE, back.statusBits);
  }
}
