package com.dalvivik.pma.cfg;

import java.io.Serializable;
import java.util.Vector;

/**
 * One path from the top menu down to a menu (the menu itself last), with the migration state
 * and tool tip of the menu on that path. The path and its text come from MenuPath.
 */
public class MenuState extends MenuPath implements Serializable {

    /** The menus of the path, outermost first; the same vector as MenuPath.menus. */
    public Vector path;

    private int menuState = PmaCfgMenu.NO_CHANGE;
    private String menuToolTip = "";
    private String parentTag = "";

    public MenuState(PmaCfgMenu menu) {
        super(menu);
        path = menus;
    }

    /** Puts an ancestor in front of the path. */
    public void addToPath(PmaCfgMenu menu) {
        pushMenu(menu);
    }

    public PmaCfgMenu getGrandParent() {
        return getGrandparent();
    }

    public int getMenuState() {
        return menuState;
    }

    public void setMenuState(int state) {
        menuState = state;
    }

    public String getMenuToolTip() {
        return menuToolTip;
    }

    public void setMenuToolTip(String toolTip) {
        menuToolTip = toolTip;
    }

    public String getParentTag() {
        return parentTag;
    }

    public void setParentTag(String tag) {
        parentTag = tag;
    }
}
