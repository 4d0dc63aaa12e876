package com.dalvivik.pma.cell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** Character sequence tables of the CST manager (006 cell): copying and replacing entries. */
class Part006CharacterSequenceTableTest {

  @Test
  void copiedTableKeepsItsEntriesWhenTheSourceIsCleared() throws Exception {
    CharacterSequenceTable source = new CharacterSequenceTable("CST1");
    source.addEntry(new Command("AB", (short) 1, "CD"));
    source.addEntry(new Command("EF", (short) 1, "GH"));
    CharacterSequenceTable copy = new CharacterSequenceTable("CST2");

    copy.copyFrom(source);
    source.clearEntries();

    assertEquals(2, copy.getRowCount());
    assertEquals(0, source.getRowCount());
  }

  @Test
  void rejectedReplacementKeepsTheOldEntry() {
    CharacterSequenceTable cst = new CharacterSequenceTable("CST1");
    Command old = new Command("AB", (short) 1, "CD");
    cst.addEntry(old);

    int status = cst.replaceEntry(old, null, true);

    assertNotEquals(0, status);
    assertEquals(1, cst.getRowCount());
    assertSame(old, cst.getEntry(0));
  }
}
