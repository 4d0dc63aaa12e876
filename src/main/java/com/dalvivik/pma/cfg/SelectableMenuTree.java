package com.dalvivik.pma.cfg;

import java.awt.event.KeyEvent;
import java.io.Serializable;

import javax.swing.tree.DefaultMutableTreeNode;

//******************** TYPE: SelectableMenuTree ******************************
class SelectableMenuTree extends com.dalvivik.pma.pdb.PrinterTree2 implements Serializable {
  // Reference to the parent dialog
  transient ConfigEditor parent;

  public SelectableMenuTree(ConfigEditor parent) {
    super();
    this.parent = parent;
  }

  public void setParent(ConfigEditor parent) {
    this.parent = parent;
  }

  /**
   * Typed keys go to the dialog with the selected node; with no selection they are ignored.
   * Enter presses and releases are dropped; other key events go through dispatchKeyEvent.
   */
  public void processKeyEvent(java.awt.event.KeyEvent evt) {
    if (evt.getID() == java.awt.event.KeyEvent.KEY_TYPED) {
      if (getSelectionPath() != null) {
        DefaultMutableTreeNode mNode = (DefaultMutableTreeNode) getSelectionPath().getLastPathComponent();
        parent.handleTreeKey(mNode, evt);
      }
    } else if (evt.getKeyCode() != KeyEvent.VK_ENTER) {
      // the enter key is consumed here
      dispatchKeyEvent(evt);
    }
  }

  protected void editSelected() {
    // Requires a selection; with none, getSelectionPath returns null and this throws.
    DefaultMutableTreeNode mNode = (DefaultMutableTreeNode)getSelectionPath().getLastPathComponent();
    parent.updateNodeFactoryEdit(mNode);
  }

}
