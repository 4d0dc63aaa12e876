package com.dalvivik.pma.bundle;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** CST manager's entry editor: an entry is built with the EBCDIC bit of the entry it shows. */
class Part011EntryEditorTest {

  @Test
  void unmarkedEntryShownAfterMarkedOneStaysUnmarked() {
    EntryEditor editor = new EntryEditor();
    CstEntry marked = new CstEntry("AB", CstEntry.MODE_DEFAULT, "CD");
    marked.setBit(128);
    editor.loadEntry(marked, false);
    assertTrue(editor.buildEntry().isBitSet(128));

    editor.loadEntry(new CstEntry("EF", CstEntry.MODE_DEFAULT, "GH"), false);
    assertFalse(editor.buildEntry().isBitSet(128));
  }
}
