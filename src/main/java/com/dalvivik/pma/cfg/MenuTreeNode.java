/*
 * Tree node holding a config menu, adding and removing children through the inherited add and
 * remove.
 */
package com.dalvivik.pma.cfg;

import javax.swing.tree.DefaultMutableTreeNode;

public class MenuTreeNode extends PmaCfgNode {

	public MenuTreeNode(PmaCfgMenu item) {
		super(item);
	}

	public void addChild(DefaultMutableTreeNode item) {
    	super.add(item);
	}

	public void removeChild(DefaultMutableTreeNode item) {
    	super.remove(item);
	}
}
