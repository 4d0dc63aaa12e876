/*
 * JTree that opens the selected node through its ConfigEditor on Enter or on a double click on a
 * row, and passes unconsumed key releases to the editor. Mouse events are first classified by
 * where they fall against the bounds of the nearest row.
 */
package com.dalvivik.pma.cfg;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.TreePath;

public class ConfigTree extends JTree{
	private ConfigEditor parent;

	private static final int HIT_NONE = 0;
	private static final int HIT_ROW = 1;
	private static final int HIT_LEFT = 2;

    public ConfigTree(){
    }

    public ConfigTree(ConfigEditor parent) {
		this();			
		this.parent = parent;
     }

	/**
	 * Enter opens the node on key press and still reaches the default handling; only releases of
	 * other keys that the tree did not consume go to the editor.
	 */
	public void processKeyEvent(KeyEvent ee) {
		int key = ee.getKeyCode();

	    if (ee.getID() == KeyEvent.KEY_PRESSED && key == KeyEvent.VK_ENTER) {
			openSelected();
	    }	    

		super.processKeyEvent(ee);

		if(ee.isConsumed()==false) {
			if (key != KeyEvent.VK_ENTER && ee.getID() == KeyEvent.KEY_RELEASED) {
				parent.onKeyTyped (ee);
			}
		}				
	}	
	
	
	/**
	 * Returns HIT_ROW when the point lies within the nearest row's width and not below its bottom,
	 * HIT_LEFT when it lies to the left of that row, and HIT_NONE otherwise.
	 */
	private int hitTest(Point pt) {
		int hitType = HIT_NONE;
		TreeUI ui = getUI();
		TreePath path = ui.getClosestPathForLocation(this,pt.x, pt.y);
		if(path != null) {
			Rectangle rect = ui.getPathBounds(this,path);
			if(pt.y <= rect.y + rect.height) {
				if(pt.x > rect.x) {
					if(pt.x <= rect.x + rect.width) {
						hitType = HIT_ROW;
					}
				} else {
					hitType = HIT_LEFT;
				}
			}				
		}
	    return hitType;
	}

	public void processMouseEvent(MouseEvent ee) {
		int hitType = hitTest(ee.getPoint());

		if(ee.getID() == MouseEvent.MOUSE_CLICKED) {
			requestFocus();
		}
		
		// On a row, a popup trigger selects the row under the pointer, and double-click events are
		// kept from the default handler; only the clicked event opens the node.
		if(hitType == HIT_ROW) {
 			if (ee.isPopupTrigger()) {
 				setSelectionPath(getClosestPathForLocation(ee.getX(), ee.getY()));
			} else if(ee.getClickCount() == 2) {
				if(ee.getID() == MouseEvent.MOUSE_CLICKED) {
					openSelected();
				}
			} else {
    			super.processMouseEvent(ee);    			
			}
		} else {
    		super.processMouseEvent(ee);
		}
	}
	
	
	public void openSelected() {
		parent.editSelected();
	}
}
