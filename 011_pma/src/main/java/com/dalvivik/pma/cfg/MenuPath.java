/*
 * Holds the chain of menus from the tree root down to one menu, grown upward with prependMenu,
 * plus a label, position and annotation for that entry. buildPath renders the chain as a
 * slash-separated string, and the parent and grandparent getters count back from its end.
 */
package com.dalvivik.pma.cfg;

import java.util.Vector;

/**
 * Chain of menus from the top of the menu tree down to one menu; builds a path string from their names
 */
public class MenuPath implements ConfigConstants {
	private String label = "";
	private int position = 0;
	public Vector menus = new Vector();	// the array of menus: 0 is parent, then child, etc
	private String annotation = ""; 	// its annotation, if there is one

public MenuPath (PmaCfgMenu m) {
	super();
	menus.add(m);
}
public int getPosition() {
	return position;
}
public void setPosition(int p) {
	position = p;
}
public String getAnnotation() {
	return annotation;
}
public void setAnnotation(String ann) {
	annotation = ann;
}
public String getLabel() {
	return label;
}
public void setLabel(String s) {
	label = s;
}
public void prependMenu (PmaCfgMenu prevMenu) {
	menus.insertElementAt(prevMenu, 0);
}
public String buildPath (boolean showDisabled, boolean rawNames, boolean addLast) {
	String path = "";
	PmaCfgMenu aMenu;
	int mSize;
	if (menus.size() > 0) {
		// With addLast false the final menu, the one the path leads to, is left out: for menus A,
		// B, C that gives /A/B.
		if (addLast)
			mSize = menus.size();
		else
			mSize = menus.size()-1;
			
		for (int i = 0; i<mSize; i++) {
			aMenu = (PmaCfgMenu)menus.elementAt(i);
			if (rawNames) {
				// Raw names are wrapped in braces when the menu is hidden, unless showDisabled is
				// set. Display names use the defeated state instead and are never braced when the
				// name is null.
				if (showDisabled || (!aMenu.isHidden(9))) {
					path = path + "/" + aMenu.pchName;
				} else {
					path = path + "/{" + aMenu.pchName + "}";
				}
			} else {
				String s = "";
				if (aMenu.pchAnnotated[0] != null) {
					s = aMenu.getName()+ " (" + aMenu.pchAnnotated[0] + ") ";
				} else {
					s = aMenu.getName();
				}
				if (showDisabled || (!aMenu.isDefeated()) || (aMenu.getName() == null)) {
					path = path + "/" + s;
				} else {
					path = path + "/{" + s + "}";
				}
			}
		}
	}
	return path;
}
public PmaCfgMenu getParentMenu() {
	PmaCfgMenu m = null;
	// Null when the chain holds only one menu.
	if (menus.size()-2 >= 0) {
		m = (PmaCfgMenu)menus.elementAt(menus.size()-2);
	}
	return m;
}
public PmaCfgMenu getGrandparentMenu() {
	PmaCfgMenu m = null;
	if (menus.size()-3 >= 0) {
		m = (PmaCfgMenu)menus.elementAt(menus.size()-3);
	}
	return m;
}
}
