package com.dalvivik.pma.util;

import java.awt.datatransfer.DataFlavor;

import javax.swing.tree.TreePath;

/**
 * The tree path handed over by drag and drop in DndJTree: the util
 * TreePathTransferable under the name DndJTree uses.
 */
class TransferableTreePath extends TreePathTransferable {

  public static final DataFlavor TREE_PATH_FLAVOR = treePathFlavor;

  public TransferableTreePath(TreePath path) {
    super(path);
  }
}
