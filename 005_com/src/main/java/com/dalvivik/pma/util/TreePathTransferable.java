/*
 * Wraps a single TreePath so it can be passed through Swing's data-transfer API as one flavor.
 */
package com.dalvivik.pma.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.TreePath;

class TreePathTransferable implements Transferable {
    public static DataFlavor treePathFlavor;
    DataFlavor flavors[] = {
	treePathFlavor
    };
    TreePath treePath;

    public TreePathTransferable(TreePath tp) {
	this.treePath = tp;
    }

    public synchronized DataFlavor[] getTransferDataFlavors() {
	return flavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
	// Accepts any flavor whose representation class is TreePath, not only treePathFlavor.
	return flavor.getRepresentationClass() == TreePath.class;
    }

    public synchronized Object getTransferData(DataFlavor flavor)
	throws UnsupportedFlavorException,
	       IOException {
	if (isDataFlavorSupported(flavor)) {
	    return treePath;
	}
	else {
	    throw new UnsupportedFlavorException(flavor);
	}
    }

    // Stuff to initialize static (class) variables.
    static {
	// Runs at class initialization, before any instance exists, so each instance's flavors array
	// holds this non-null flavor.
	treePathFlavor = new DataFlavor(TreePath.class, "Tree Path");
    }
}
