package com.dalvivik.pma.cfg;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.TreePath;

/**
 * Implements an override of the JTree component for this application. Enter
 * and a double click on a row label start editing the selected item; other
 * key releases are passed to the parent frame.
 */
public class ConfigTree extends JTree {

	private ConfigEditFrame parent;

	// Zones of a row that a point can be in
	private static final int ZONE_NONE  = 0;

  	private static final int ZONE_LABEL = 1;

  	private static final int ZONE_ICON = 2;

	/**
	 * Construct an instance of this class.
	 */
	public ConfigTree() {
	}
	
	/**
	 * Construct an instance of this class.
	 */
	public ConfigTree(ConfigEditFrame parent) {
		this();
		this.parent = parent;
	}


	/**
	 * Called to process key events. Enter starts editing; other
	 * key releases are sent to the parent frame.
	 * 
	 * @param e 	The KeyEvent instance
	 */
	public void processKeyEvent (KeyEvent e) {

		// Process key event
    	int keyCode = e.getKeyCode();
		
		if (e.getID() == KeyEvent.KEY_PRESSED && keyCode == KeyEvent.VK_ENTER) {
			activate();
		}			
		super.processKeyEvent(e);
		
		if (!e.isConsumed() && (keyCode != KeyEvent.VK_ENTER) && (e.getID() == KeyEvent.KEY_RELEASED)) {
			parent.handleKeyRelease(e);
		}
    }

	/**
	 * Finds the zone the point is in: the icon left of the row label,
	 * the label itself, or no zone.
	 * 
	 * @param pt 	Mouse event pointer loc
	 */
	private int zoneAt (Point pt) {
		int zone = ZONE_NONE;
		TreeUI treeUI = getUI();
		TreePath path =  treeUI.getClosestPathForLocation(this, pt.x, pt.y);
		if(path != null) {
			Rectangle rect = treeUI.getPathBounds(this, path);
			if(pt.y <= rect.y + rect.height) {
				if (pt.x <= rect.x) {
					zone = ZONE_ICON;
				} else if (pt.x <= rect.x + rect.width) {
					zone = ZONE_LABEL;
				}
			}
		}
		return zone;
	}
	
	/**
	 * Called to process mouse events. A popup trigger on a row label selects
	 * the row, a double click on it starts editing.
	 * @param e 	The MouseEvent instance
	 */
	public void processMouseEvent(MouseEvent e) {
		
		int zone = zoneAt(e.getPoint());
		
		if (e.getID() == MouseEvent.MOUSE_CLICKED)
			requestFocus();
	
		if (zone == ZONE_LABEL) {
			if (e.isPopupTrigger()) {
				setSelectionPath(getClosestPathForLocation(e.getX(), e.getY()));
			} else if (e.getClickCount() == 2) {
				// double-clicking: edit
				if (e.getID() == MouseEvent.MOUSE_CLICKED) {
					activate();
				}
			} else {
				super.processMouseEvent(e);
			}
		} else {
			super.processMouseEvent(e);
		}
	}
		
	
	public void activate () {
		
		parent.editSelected(); 
	}
}
