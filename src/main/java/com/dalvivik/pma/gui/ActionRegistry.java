package com.dalvivik.pma.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;

/**
 * The window placement helpers under the names the tool windows of another line of the code
 * call them; each places the window as WindowLocator does.
 */
public class ActionRegistry extends WindowLocator {

	/** Centres the window over its parent, or on the screen without one. */
	public static void register(Component parent, Window window) {
		if (parent instanceof Container) {
			positionOver((Container) parent, window);
		}
		else {
			centerOnScreen(window);
		}
	}

	/** A window without a parent goes in the middle of the screen. */
	public static void register(Window window) {
		centerOnScreen(window);
	}

	public static void placeOver(Component parent, Window window) {
		register(parent, window);
	}

	public static void positionDialog(Component parent, Window window) {
		register(parent, window);
	}

	/** Places the dialog over its parent and shows it. */
	public static void showDialog(Component parent, Dialog dialog) {
		register(parent, dialog);
		dialog.setVisible(true);
	}
}
