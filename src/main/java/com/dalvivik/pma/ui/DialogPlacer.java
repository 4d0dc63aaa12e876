package com.dalvivik.pma.ui;

import com.dalvivik.pma.layout.DialogManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

/**
 * The placement helpers under the names this line of the code calls them;
 * each hands on to DialogManager.
 */
public class DialogPlacer extends DialogManager {

    /** Centres the window on its owner (on the screen without one). */
    public static void place(Component owner, Window window) {
        centerToParent(owner, window);
    }

    public static void place(Window window) {
        centerToParent(window.getOwner(), window);
    }

    public static void placeDialog(Component owner, Window window) { place(owner, window); }

    public static void placeFrame(Component owner, Window window) { place(owner, window); }

    public static void placeOn(Component owner, Window window) { place(owner, window); }

    public static void placeRelative(Component owner, Window window) { place(owner, window); }

    public static void placeRelativeTo(Component owner, Window window) { place(owner, window); }

    public static void position(Component owner, Window window) { place(owner, window); }

    public static void locate(Component owner, Window window) { place(owner, window); }

    public static void center(Component owner, Window window) { place(owner, window); }

    public static void centerOn(Component owner, Window window) { place(owner, window); }

    public static void centerOnParent(Component owner, Window window) { place(owner, window); }

    public static void centerDialog(Component owner, Window window) { place(owner, window); }

    public static void centerFrame(Component owner, Window window) { place(owner, window); }

    public static void centerOver(Component owner, Window window) { place(owner, window); }

    public static void centerOnScreen(Window window) { centerToScreen(window); }

    public static Point centeredLocation(Dimension size) { return getCenterLocation(size); }

    /** Sizes a tool window to its owner and centres it there. */
    public static void placeWindow(Component owner, Window window) {
        setApplicationGeometry(owner, window);
    }

    public static void setEnabledRecursive(Component c, boolean enabled) { setEnabled(c, enabled); }

    public static void setComponentEnabled(Component c, boolean enabled) { setEnabled(c, enabled); }
}
