package com.dalvivik.pma.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** CST manager tables: a bundle name with non-ASCII text is saved with the size its bytes take. */
class Part004CstModelTest {

  @Test
  void accentedBundleNameKeepsTheFollowingRecords() throws Exception {
    CstModel sent = new CstModel("T1");
    sent.extraText = "\u00c9tiquettes";
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    sent.write2(new DataOutputStream(bos), new Vector[0]);

    CstModel back = new CstModel(new DataInputStream(new ByteArrayInputStream(bos.toByteArray())));
    // As the program reads it back: the name's bytes in the default charset.
    assertTrue(back.extraText.startsWith(new String("\u00c9tiquettes".getBytes())), back.extraText);
    assertEquals("T1", back.getName());
  }
}
