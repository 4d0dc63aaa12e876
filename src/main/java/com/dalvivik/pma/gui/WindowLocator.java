package com.dalvivik.pma.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * WindowLocator provides positioning functions for repositioning windows.
 */
public class WindowLocator {
	public static Dimension screenSize = Toolkit.getDefaultToolkit().
			getScreenSize();

	/**
	 * Sets the window dimensions of the passed Window based upon the
	 * display dimensions, then centers the window on the passed Frame.
	 * @param parent is the Frame to center on.
	 * @param component is the Window to position.
	 */
	public static void placeWindow(Frame parent, Window component) {
		sizeToScreen(component);
		centerOnFrame(parent, component);
	}

	/**
	 * Sizes the passed Window based upon the display dimensions.
	 * @param component is the Window to resize.
	 */
	private static void sizeToScreen(Window component) {
		if (screenSize.width >= 800) { // larger than our static window
			component.setSize(640, 400);
		}
		else { // smaller than our static window
			component.setSize(screenSize.width - 10, screenSize.height - 10);
		}
	}

	/**
	 * Centers the Window on the screen.
	 * @param component is the window to position.
	 */
	public static void centerOnScreen(Window component) {
		Dimension paneSize = component.getSize();
		if (paneSize.width > screenSize.width ||
				paneSize.height > screenSize.height) {
			sizeToScreen(component);
			paneSize = component.getSize();
		}
		component.setLocation(
				screenSize.width / 2 - paneSize.width / 2,
				screenSize.height / 4 - paneSize.height / 4);
	}

	/**
	 * Centers the passed Window over the passed Frame.
	 * @param parent is the Frame to center on.
	 * @param component is the Window to position.
	 */
	public static void centerOnFrame(Frame parent, Window component) {
		positionOver((Container) parent, component);
	}

	/**
	 * Positions the passed Window in the center of the passed Container,
	 * keeping it on the screen.
	 * @param parent is the Container to center on.
	 * @param component is the Window to position.
	 */
	public static void positionOver(Container parent, Window component) {
		Point origin = parent != null ? parent.getLocation() : new Point(0, 0);
		Dimension parentSize = parent != null ? parent.getSize()
				: Toolkit.getDefaultToolkit().getScreenSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension paneSize = component.getSize();
		// center the window over the parent
		int x = origin.x + parentSize.width / 2 - paneSize.width / 2;
		int y = origin.y + parentSize.height / 2 - paneSize.height / 2;
		if (x < 0) {
			x = 0;
		}
		else if (x + paneSize.width > screenSize.width) {
			x = screenSize.width - paneSize.width;
		}
		if (y < 0) {
			y = 0;
		}
		else if (y + paneSize.height > screenSize.height) {
			y = screenSize.height - paneSize.height;
		}
		component.setLocation(x, y);
	}

	public static void setEnabledRecursive(Container parent, boolean enable) {
		parent.setEnabled(enable);

		Component[] components = parent.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof Container) {
				setEnabledRecursive((Container) components[i], enable);
			}
		}
	}
}
