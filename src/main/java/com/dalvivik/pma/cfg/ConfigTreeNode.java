package com.dalvivik.pma.cfg;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node of the Configuration Editor window, holding a PmaCfgMenu.
 *
 */
public class ConfigTreeNode extends PmaCfgNode {
  	
  /**
   * Creates a node for the given menu. */
    public ConfigTreeNode ( PmaCfgMenu cfg ) {

      super(cfg);
    }
    
    /** 
     * Adds a child node. */
    public void addChild(DefaultMutableTreeNode currentLeaf) {

    	super.add(currentLeaf);
    }
    
    /** 
     * Removes a child node. */
    public void removeChild(DefaultMutableTreeNode deletedValue) {
    	super.remove(deletedValue);
    }
}
