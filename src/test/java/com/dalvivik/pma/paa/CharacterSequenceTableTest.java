package com.dalvivik.pma.paa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** A CST table with a version record shorter than its 44 bytes still reads back whole. */
class CharacterSequenceTableTest {

  @Test
  void shortVersionRecordKeepsTheFollowingRecords() throws Exception {
    CharacterSequenceTable sent = new CharacterSequenceTable("T1");
    sent.sVersionInfo = "Bundle V1.00A";
    sent.appendAlways(new CstEntry("AB", CstEntry.MODE_REPLACE, "CD"));
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    sent.write(new DataOutputStream(bos), new Vector[0]);

    CharacterSequenceTable back =
        new CharacterSequenceTable(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
    assertTrue(back.sVersionInfo.startsWith("Bundle V1.00A"), back.sVersionInfo);
    assertEquals(1, back.getRowCount());
  }
}
