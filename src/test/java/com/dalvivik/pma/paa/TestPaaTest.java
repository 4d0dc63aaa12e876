package com.dalvivik.pma.paa;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
}
