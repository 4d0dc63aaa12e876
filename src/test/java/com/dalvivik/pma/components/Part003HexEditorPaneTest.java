package com.dalvivik.pma.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Capture editor search: Find Last selects the last match, also when it ends the text. */
@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Part003HexEditorPaneTest {

  @Test
  void findLastSelectsTheMatchAtTheEnd() throws Exception {
    int[] selection = new int[2];
    boolean[] found = new boolean[1];
    SwingUtilities.invokeAndWait(() -> {
      HexEditorPane pane = new HexEditorPane();
      pane.setText("abcabc");
      pane.setSearchText("abc");
      found[0] = pane.findLast();
      selection[0] = pane.getSelectionStart();
      selection[1] = pane.getSelectionEnd();
    });
    assertTrue(found[0]);
    assertEquals(3, selection[0]);
    assertEquals(6, selection[1]);
  }

  @Test
  void textSetBeforeShowingWidensThePane() throws Exception {
    int[] widths = new int[2];
    SwingUtilities.invokeAndWait(() -> {
      HexEditorPane pane = new HexEditorPane();
      widths[0] = pane.getPreferredSize().width;
      pane.setText("a\nthis line is the longest one\nb");
      widths[1] = pane.getPreferredSize().width;
    });
    assertTrue(widths[1] > widths[0], widths[0] + " -> " + widths[1]);
  }
}
