package com.dalvivik.pma.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.TreePath;

/**
 * A wrapper class to store and deliver a reference to a JTree TreePath.
 */
class TreePathTransferable implements Transferable {
    /**
     * Data flavor used to identify TreePath data.
     */
    public static DataFlavor treePathFlavor =
        new DataFlavor(
            TreePath.class,
            "Tree Path");

    /**
     * getTransferDataFlavors returns this array itself, so callers share it.
     */
    DataFlavor[] flavors = {
        treePathFlavor
    };

    /** Stored TreePath object. */
    TreePath path;

    /**
     * Create a new wrapper for the given TreePath object.
     */
    public TreePathTransferable(TreePath path) {
        this.path = path;
    }

    /** Returns all of the supported DataFlavor objects. */
    public synchronized DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    /** Returns true if the given DataFlavor type is supported. */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Accepts any flavor whose representation class is TreePath, not only treePathFlavor.
        if (flavor.getRepresentationClass() == TreePath.class) {
            return true;
        } else {
            return false;
        }
    }

    /** Returns the data if the DataFlavor is supported. */
    public synchronized Object getTransferData(DataFlavor flavor) throws
        UnsupportedFlavorException, IOException {
        if (isDataFlavorSupported(flavor)) {
            // Returns the same reference given to the constructor, which may be null.
            return path;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
