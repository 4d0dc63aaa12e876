/*
 * Tree node that holds a PmaCfgMenu as its user object; add and remove take a
 * DefaultMutableTreeNode and pass it straight to the base class.
 */
package com.dalvivik.pma.cfg;

import javax.swing.tree.DefaultMutableTreeNode;

public class PmaCfgNode extends DefaultMutableTreeNode {
    public PmaCfgNode(com.dalvivik.pma.cfg.PmaCfgMenu menu) {
        super(menu);
    }

    public void add(DefaultMutableTreeNode newNode) {
        super.add(newNode);
    }  
    
    public void remove(DefaultMutableTreeNode node) {
        super.remove(node);
    }
}
