package com.dalvivik.pma.bundle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

/** CST manager's tables: a table saved without PAA groups keeps its prefix. */
class Part011CharacterSequenceTableTest {

  @Test
  void prefixSavedWithoutPaaGroupsReadsBack() throws Exception {
    CharacterSequenceTable sent = new CharacterSequenceTable("LATIN");
    sent.prefix = "AB";
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    sent.writeEntries(new DataOutputStream(bos), null);

    CharacterSequenceTable back = new CharacterSequenceTable("X");
    back.readFromStream(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
    assertEquals("LATIN", back.getName());
    assertEquals("AB", back.prefix);
  }
}
