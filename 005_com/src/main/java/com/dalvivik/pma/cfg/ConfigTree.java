/*
 * JTree for the configuration editor that opens the selected item through the owning ConfigEditor:
 * Enter, or a double click on a row, calls editSelected, and released keys the tree leaves
 * unconsumed go to the editor's handleKey. zoneAt classifies a mouse point against the nearest
 * row, so only clicks on a row's label get the special double-click and popup handling.
 */
package com.dalvivik.pma.cfg;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.TreePath;

/**
 * Configuration tree that opens the selected item on Enter or a double click
 * and passes other released keys to the editor.
 */
public class ConfigTree extends JTree {

    /**
     * Set only by the one-argument constructor; opening items and forwarding keys both use it.
     */
    private ConfigEditor parent;

    private static final int ZONE_NONE = 0;
    private static final int ZONE_ROW   = 1;
    private static final int ZONE_LEFT  = 2;

    public ConfigTree() {
    }
    public ConfigTree(ConfigEditor aParent) {
        this();
        parent = aParent;
    }

    /**
     * Enter opens the selected item; other released keys go to the editor.
     */
    @Override
    public void processKeyEvent(KeyEvent anEvent) {

        int code = anEvent.getKeyCode();

        // Enter opens the item on key press, before the tree's own handling runs; the release of
        // Enter is never forwarded.
        if (anEvent.getID() == KeyEvent.KEY_PRESSED) {
            if (code == KeyEvent.VK_ENTER)
                openSelected();
        }
        super.processKeyEvent(anEvent);
        if (!anEvent.isConsumed()) {
            if (code != KeyEvent.VK_ENTER) {
                if (anEvent.getID() == KeyEvent.KEY_RELEASED)
                    parent.handleKey(anEvent);
            }
        }
    }

    /**
     * Example: for a row whose bounds start at x 40 and are 100 wide, a click at x 90 is ZONE_ROW,
     * x 30 is ZONE_LEFT and x 160 is ZONE_NONE; a point below the bottom of the closest row is
     * ZONE_NONE.
     */
    private int zoneAt(Point aPoint) {
        int result = ZONE_NONE;
        TreeUI theUI = getUI();
        TreePath aPath = theUI.getClosestPathForLocation(this, aPoint.x, aPoint.y);
        if (aPath != null) {
            Rectangle theBounds = theUI.getPathBounds(this, aPath);
            if (aPoint.y <= theBounds.y + theBounds.height) {
                if (aPoint.x > theBounds.x) {
                    if (aPoint.x <= theBounds.x + theBounds.width) {
                        // user clicked inside a valid selection row
                        result = ZONE_ROW;
                    }
                } else
                    result = ZONE_LEFT;
            }
        }
        return result;
    }

    @Override
    public void processMouseEvent(MouseEvent anEvent) {
        int theZone = zoneAt(anEvent.getPoint());
        if (anEvent.getID() == MouseEvent.MOUSE_PRESSED)
            requestFocus();
        // On a row, a popup trigger only changes the selection, and the events of a double click
        // are kept from the tree so its default double-click action does not also run; only the
        // press opens the item.
        if (theZone == ZONE_ROW) {
            if (anEvent.isPopupTrigger()) {
                setSelectionPath(getClosestPathForLocation(anEvent.getX(), anEvent.getY()));
            }
            else if (anEvent.getClickCount() == 2) {
                if (anEvent.getID() == MouseEvent.MOUSE_PRESSED)
                    openSelected();
            } else
                super.processMouseEvent(anEvent);
        } else
            super.processMouseEvent(anEvent);
    }

    public void openSelected() {
        parent.editSelected();
    }

}
