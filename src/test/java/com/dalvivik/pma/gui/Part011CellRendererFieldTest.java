package com.dalvivik.pma.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

/** A list drawn by the hex cell renderer keeps every row reachable in its scroll pane. */
class Part011CellRendererFieldTest {

  private static String[] rows(String prefix, int count) {
    String[] rows = new String[count];
    for (int i = 0; i < count; i++) {
      rows[i] = prefix + i;
    }
    return rows;
  }

  @Test
  void listIsTallEnoughForShorterRowsAddedLater() {
    JList list = new JList(rows("a long pattern name ", 3));
    list.setCellRenderer(new CellRendererField());
    list.getPreferredSize(); // the list measures its rows through the renderer
    list.setListData(rows("p", 40));

    Rectangle last = list.getCellBounds(39, 39);
    assertTrue(list.getPreferredSize().height >= last.y + last.height,
        list.getPreferredSize() + " does not reach " + last);
  }
}
