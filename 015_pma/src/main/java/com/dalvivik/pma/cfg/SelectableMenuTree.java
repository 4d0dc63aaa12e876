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
   * Typed keys go to the dialog with the selected node; a selection must exist or this throws.
   * Enter presses and releases are dropped; other key events go through dispatchKeyEvent.
   */
  public void processKeyEvent(java.awt.event.KeyEvent evt) {
    if (evt.getID() == java.awt.event.KeyEvent.KEY_TYPED) {
      DefaultMutableTreeNode mNode = (DefaultMutableTreeNode) getSelectionPath().getLastPathComponent();
      parent.handleTreeKey(mNode, evt);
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
