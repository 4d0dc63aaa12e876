package com.dalvivik.pma.cfg;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.TreePath;

// This extension to class JTree overrides certain event handling
// behaviour. Key presses and releases are sent to the parent first;
// default processing follows unless the parent consumed the event.
// On a node, a popup trigger selects the node and a double click is
// treated as a "start edit" request handled by the parent; all other
// mouse events get default processing.

public class ConfigTree extends JTree {

	private ConfigEditFrame parent;

	private static final int REGION_NONE   = 0;
	private static final int REGION_NODE   = 1;
	private static final int REGION_HANDLE = 2;

	public ConfigTree() {
		super();
	}

	public ConfigTree(ConfigEditFrame parent) {
		this();
		this.parent = parent;
	}

	public void processKeyEvent(KeyEvent e) {
		int keyCode = e.getKeyCode();

		switch (e.getID()) {
		case KeyEvent.KEY_PRESSED:
			// The parent sees every key event first; default tree handling runs only if the parent
			// left the event unconsumed.
			parent.handleKeyPress(e);
			break;
		case KeyEvent.KEY_RELEASED:
			// Enter releases are not passed to handleKeyTyped.
			if (keyCode != KeyEvent.VK_ENTER) {
				parent.handleKeyTyped(e);
			}
			break;
		}

		if (!e.isConsumed()) {
			super.processKeyEvent(e);
		}
	}

	/**
	 * Help determine if a location is inside a node "handle", in
	 * the space to the left of a node's content, or inside a node's
	 * content.
	 */
	private int getHitRegion(Point point) {
		int region = REGION_NONE;

		TreeUI ui = this.getUI();

		TreePath nodePath = ui.getClosestPathForLocation(this, point.x, point.y);
		if (nodePath != null) {
			Rectangle nodeBounds = ui.getPathBounds(this, nodePath);
			// Points below the closest row, or right of its content, fall in no region.
			if (point.y <= nodeBounds.y + nodeBounds.height) {
				if (point.x > nodeBounds.x) {
					if (point.x <= nodeBounds.x + nodeBounds.width) {
						region = REGION_NODE;
					}
				} else {
					// Anything left of the node content, including indentation, counts as the
					// handle.
					region = REGION_HANDLE;
				}
			}
		}
		return region;
	}

	public void processMouseEvent(MouseEvent e) {
		int region = getHitRegion(e.getPoint());

		if (e.getID() == MouseEvent.MOUSE_CLICKED) {
			requestFocus();
		}

		if (region == REGION_NODE) {
			if (e.isPopupTrigger()) {
				setSelectionPath(getClosestPathForLocation(e.getX(), e.getY()));
			} else if (e.getClickCount() == 2) {
				if (e.getID() == MouseEvent.MOUSE_CLICKED) {
					activateSelected();
				}
			} else {
				super.processMouseEvent(e);
			}
		} else {
			super.processMouseEvent(e);
		}
	}

	public void activateSelected() {
		parent.editSelected();
	}
}
//com.dalvivik.pma.cfg.ConfigTree
