/*
 * Tree node that holds a PmaCfgMenu as its user object; addChild and removeChild only delegate to
 * add and remove.
 */
package com.dalvivik.pma.cfg;

import javax.swing.tree.DefaultMutableTreeNode;

public class ConfigTreeNode extends DefaultMutableTreeNode {

	public ConfigTreeNode(PmaCfgMenu menu) {
		super(menu);
	}

	public void addChild(DefaultMutableTreeNode node) {
		super.add(node);
	}

	public void removeChild(DefaultMutableTreeNode node) {
		super.remove(node);
	}
}
