package com.dalvivik.pma.cst;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

/** CST manager tables: a memo with non-ASCII text is saved with the size its bytes take, so the table reads back the same. */
class Part003CstMemoTest {

  @Test
  void memoWithUmlautsReadsBackTheSame() throws Exception {
    byte[] memo = "Gr\u00f6\u00dfe ".getBytes(); // 6 characters, padded to even as the editor does
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    out.write(new byte[] {'T', '1', 0, 0, 0, 0, 0, 0});
    out.writeShort(1); // one section
    out.writeShort(0);
    out.writeShort(0);
    out.writeShort(0);
    out.writeShort(1); // memo section: type word, then the memo
    out.writeShort(memo.length / 2);
    out.writeShort(0x0400);
    out.writeShort(2);
    out.write(memo);
    CharacterSequenceTable cst = new CharacterSequenceTable(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));

    byte[] saved = written(cst);
    assertArrayEquals(saved, written(new CharacterSequenceTable(new DataInputStream(new ByteArrayInputStream(saved)))));
  }

  private static byte[] written(CharacterSequenceTable cst) throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    cst.write(new DataOutputStream(b), false, 0);
    return b.toByteArray();
  }
}
