package com.dalvivik.pma.paa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The CST entry editor builds an entry with the EBCDIC flag of the entry it shows. */
class CstEntryEditorTest {

  @Test
  void unmarkedEntryShownAfterMarkedOneStaysUnmarked() {
    CstEntryEditor editor = new CstEntryEditor();
    CstEntry marked = new CstEntry("AB", CstEntry.MODE_REPLACE, "CD");
    marked.setAdditionalFlag(128);
    editor.setEntry(marked, false);
    assertTrue(editor.getEntry().testAdditionalFlag(128));

    editor.setEntry(new CstEntry("EF", CstEntry.MODE_REPLACE, "GH"), false);
    assertFalse(editor.getEntry().testAdditionalFlag(128));
  }
}
