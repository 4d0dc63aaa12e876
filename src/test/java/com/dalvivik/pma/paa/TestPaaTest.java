package com.dalvivik.pma.paa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The CST test run (Test in the CST manager). */
class TestPaaTest {

  /** CST-1 selects the new, empty CST-2; from there the input passes through unchanged. */
  @Test
  void selectingAnEmptyCstPassesTheRestThrough() throws Exception {
    BasicCstManager manager = new BasicCstManager(null);
    CstTestDialog dialog = new CstTestDialog(manager, "test");
    try {
      manager.addCst();
      manager.getCurrentCST().appendEntry(new CstEntry("A", CstEntry.MODE_SELECT_CST, "CST-2"));
      dialog.getInputTextArea().setText("xAx");
      new TestPaa(manager, dialog).startTest();
      assertEquals("xAx", dialog.getOutputTextArea().getText());
    } finally {
      dialog.dispose();
      manager.dispose();
    }
  }

  /** A select entry naming a CST that does not exist is left out; the input passes through. */
  @Test
  void selectingAMissingCstPassesTheInputThrough() throws Exception {
    BasicCstManager manager = new BasicCstManager(null);
    CstTestDialog dialog = new CstTestDialog(manager, "test");
    try {
      manager.getCurrentCST().appendEntry(new CstEntry("A", CstEntry.MODE_SELECT_CST, "CST-9"));
      dialog.getInputTextArea().setText("xAx");
      new TestPaa(manager, dialog).startTest();
      // the output is followed by the logged error
      assertTrue(dialog.getOutputTextArea().getText().startsWith("xAxError: "));
    } finally {
      dialog.dispose();
      manager.dispose();
    }
  }

  /** An insert entry outputs its text as written, even where it equals the marked input character. */
  @Test
  void insertOutputIsTakenLiterally() throws Exception {
    BasicCstManager manager = new BasicCstManager(null);
    CstTestDialog dialog = new CstTestDialog(manager, "test");
    try {
      // 'a', ignore case, insert before it
      manager.getCurrentCST().appendEntry(new CstEntry("\uC261", CstEntry.MODE_INSERT, "a"));
      dialog.getInputTextArea().setText("xAx");
      new TestPaa(manager, dialog).startTest();
      assertEquals("xaAx", dialog.getOutputTextArea().getText());
    } finally {
      dialog.dispose();
      manager.dispose();
    }
  }
}
