package com.dalvivik.pma.paa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** CST entries of the CST manager. */
class Part013CstEntryTest {

  /** A new PAA event entry has no output yet; showing it must not throw. */
  @Test
  void eventEntryWithoutOutputShowsEmptyOutput() {
    CstEntry entry = new CstEntry("A", CstEntry.MODE_PAA_EVENT, "");
    assertEquals("", entry.getOutputString());
    entry.toString();
  }
}
