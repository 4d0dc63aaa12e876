/*
 * Wraps one TreePath so Swing drag-and-drop or clipboard code can carry it, offering a single
 * flavor and returning the same path object when asked.
 */
package com.dalvivik.pma.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.TreePath;

class TreePathTransferable implements Transferable {
  
  public static DataFlavor TREE_PATH_FLAVOR = new DataFlavor(TreePath.class, "Tree Path");
  DataFlavor flavors[] = { TREE_PATH_FLAVOR };
  TreePath path;

  public TreePathTransferable(TreePath path) {
    this.path = path;
  }

  public synchronized DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }

  /**
   * Only the representation class is compared, so any DataFlavor built for TreePath matches, not
   * just TREE_PATH_FLAVOR.
   */
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return (
        flavor.getRepresentationClass() == TreePath.class
    );
  }

  public synchronized Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException, IOException {
    if (isDataFlavorSupported(flavor)) {
      return path;
    } else {
      // Any other flavor throws, as Transferable requires.
      throw new UnsupportedFlavorException(flavor);
    }
  }
}
