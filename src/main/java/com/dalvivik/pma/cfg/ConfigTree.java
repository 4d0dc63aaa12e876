/*
 * A JTree for the config editor that sends Enter presses and double-clicks on a row's text to the
 * owning ConfigEditFrame. It passes key releases that no handler has consumed to that frame and
 * leaves other input to JTree's default handling.
 */
package com.dalvivik.pma.cfg;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.TreePath;

public class ConfigTree extends JTree {

	/**
	 * Set only by the one-argument constructor.
	 */
	private ConfigEditFrame parent;

	final private static int HIT_NONE = 0;
	final private static int HIT_CONTENT = 1;
	final private static int HIT_EXPANDER = 2;

	public ConfigTree() {
		super();
	}

	public ConfigTree(ConfigEditFrame parent) {
		this();
		this.parent = parent;
	}

	public void processKeyEvent(KeyEvent e) {
		int id = e.getID();
		int code = e.getKeyCode();

		// Enter activates the selection on the press, before default processing. An Enter release
		// is never forwarded.
		if (id == e.KEY_PRESSED && code == e.VK_ENTER) {
			activateSelected();
		}
		super.processKeyEvent(e);
		if (!e.isConsumed()) {
			if (code != e.VK_ENTER && id == e.KEY_RELEASED) {
				parent.onKeyTyped(e);
			}
		}
	}

	/**
	 * Uses the closest row. A point below that row's bottom hits nothing, x at or left of the
	 * row's left edge is the expander area, and x inside the row's width is content. A point right
	 * of the row's bounds hits nothing.
	 */
	private int hitTestRegion(Point p) {
		// checks whether the point p is on a row part
		int hit = HIT_NONE;
		TreeUI treeUI = getUI();
		TreePath path = treeUI.getClosestPathForLocation(this, p.x, p.y);
		if (path != null) {
			Rectangle rect = treeUI.getPathBounds(this, path);
			// nothing is hit below the last row
			if (p.y <= rect.y + rect.height) {
				if (p.x > rect.x) {
					if (p.x <= rect.x + rect.width) {
						hit = HIT_CONTENT;
					}
				} else {
					hit = HIT_EXPANDER;
				}
			}
		}
		return hit;
	}

	public void processMouseEvent(MouseEvent e) {
		int region = hitTestRegion(e.getPoint());

		// transfer focus from label to tree
		if (e.getID() == e.MOUSE_PRESSED)
			this.requestFocus();

		// A popup trigger selects the row under the pointer and skips default handling. A
		// double-click activates on the press and returns on every event of that click, so JTree
		// never sees it.
		if (region == HIT_CONTENT) {
			if (e.isPopupTrigger()) {
				setSelectionPath(getClosestPathForLocation(e.getX(), e.getY()));
			} else if (e.getClickCount() == 2) {
				if (e.getID() == e.MOUSE_PRESSED) {
					activateSelected();
				}
				return;
			} else {
				// do default processMouseEvent
				super.processMouseEvent(e);
			}
		} else {
			// HIT_EXPANDER or HIT_NONE
			super.processMouseEvent(e);
		}

	}

	public void activateSelected() {
		parent.activateSelected();
	}
}
