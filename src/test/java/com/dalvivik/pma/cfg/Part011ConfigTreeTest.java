package com.dalvivik.pma.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.jupiter.api.Test;

/** The configuration menu tree: arrow keys move the selection. */
class Part011ConfigTreeTest {

  @Test
  void downArrowSelectsNextRow() throws Exception {
    int[] row = new int[1];
    SwingUtilities.invokeAndWait(() -> {
      DefaultMutableTreeNode root = new DefaultMutableTreeNode("menus");
      root.add(new DefaultMutableTreeNode("Paper"));
      root.add(new DefaultMutableTreeNode("Print"));
      ConfigTree tree = new ConfigTree();
      tree.setModel(new javax.swing.tree.DefaultTreeModel(root));
      tree.setSelectionRow(0);
      tree.processKeyEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
          KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
      row[0] = tree.getMinSelectionRow();
    });
    assertEquals(1, row[0]);
  }
}
