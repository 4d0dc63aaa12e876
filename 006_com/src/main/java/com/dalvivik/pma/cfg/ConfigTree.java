/*
 * Tree view for the configuration editor that passes typed characters for the selected node to its
 * ConfigEditor and toggles the dirty state of the selected node on edit.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.KeyEvent;
import java.io.Serializable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import com.dalvivik.pma.pdb.DataBaseTree;

class ConfigTree extends DataBaseTree implements Serializable {
    /**
     * Transient, so after deserialization it stays null until setOwner is called.
     */
    transient ConfigEditor parent;

    public ConfigTree(ConfigEditor parent) {
        super();
        this.parent = parent;
    }

    public void setOwner(ConfigEditor parent) {
        this.parent = parent;
    }

    public void processKeyEvent(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_TYPED) {
            TreePath selectionPath = getSelectionPath();
            // With no selection, getSelectionPath returns null and the character is ignored.
            if (selectionPath != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
                parent.handleKey(node, e);
            }
        }
        else if (e.getKeyCode() != KeyEvent.VK_ENTER) {
            dispatchKey(e);
        }
    }

    protected void editSelection() {
        TreePath selectionPath = getSelectionPath();
        // Assumes a node is selected when editing starts.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
        parent.toggleNodeDirty(node);
    }
}
