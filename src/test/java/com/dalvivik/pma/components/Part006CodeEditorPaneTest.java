package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Script editor: Find Next reaches an adjacent match, and Ctrl+Z after a load keeps the loaded data. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Part006CodeEditorPaneTest {

  @Test
  void findNextSelectsTheMatchRightAfterTheCurrentOne() throws Exception {
    int[] selection = new int[2];
    boolean[] found = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      CodeEditorPane pane = new CodeEditorPane();
      pane.setText("abab");
      pane.findText("ab");
      pane.findFirst();
      found[0] = pane.findNext();
      selection[0] = pane.getSelectionStart();
      selection[1] = pane.getSelectionEnd();
    });
    assertTrue(found[0]);
    assertEquals(2, selection[0]);
    assertEquals(4, selection[1]);
  }

  @Test
  void undoAfterLoadKeepsTheLoadedData() throws Exception {
    String[] text = new String[1];
    SwingUtilities.invokeAndWait(() -> {
      CodeEditorPane pane = new CodeEditorPane();
      pane.setText("old");
      pane.loadBytes("new".getBytes(), 1);
      pane.processComponentKeyEvent(new KeyEvent(pane, KeyEvent.KEY_PRESSED, 0,
          KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, KeyEvent.CHAR_UNDEFINED));
      text[0] = pane.getText();
    });
    assertEquals("new", text[0]);
  }
}
