package com.dalvivik.pma.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Placement and enabling helpers shared by the dialogs and tool windows.
 */
public class DialogManager {

    /**
     * Gives an application window most of its parent's size (or of the screen
     * when there is no visible parent) and centres it on the parent.
     */
    public static void setApplicationGeometry(Component parent, Window window) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle area = (parent != null && parent.isShowing()) ? parent.getBounds()
                : new Rectangle(0, 0, screen.width, screen.height);
        int width = Math.max(area.width * 4 / 5, 640);
        int height = Math.max(area.height * 4 / 5, 480);
        window.setSize(Math.min(width, screen.width), Math.min(height, screen.height));
        centerToParent(parent, window);
    }

    /**
     * Centres the window on the parent; on the screen when the parent is null or not shown.
     */
    public static void centerToParent(Component parent, Component window) {
        if (parent == null || !parent.isShowing()) {
            window.setLocation(getCenterLocation(window.getSize()));
            return;
        }
        Point loc = parent.getLocationOnScreen();
        Dimension size = parent.getSize();
        Dimension dlg = window.getSize();
        window.setLocation(keepOnScreen(loc.x + (size.width - dlg.width) / 2,
                loc.y + (size.height - dlg.height) / 2, dlg));
    }

    public static void centerToScreen(Component window) {
        window.setLocation(getCenterLocation(window.getSize()));
    }

    /**
     * Upper left corner that centres a window of this size on the screen.
     */
    public static Point getCenterLocation(Dimension size) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        return keepOnScreen((screen.width - size.width) / 2, (screen.height - size.height) / 2, size);
    }

    private static Point keepOnScreen(int left, int top, Dimension size) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        left = Math.max(0, Math.min(left, screen.width - size.width));
        top = Math.max(0, Math.min(top, screen.height - size.height));
        return new Point(left, top);
    }

    /**
     * Enables or disables the component and everything inside it.
     */
    public static void setEnabled(Component c, boolean enabled) {
        c.setEnabled(enabled);
        if (c instanceof Container) {
            setEnabled(((Container) c).getComponents(), enabled);
        }
    }

    public static void setEnabled(Component[] comps, boolean enabled) {
        for (int i = 0; i < comps.length; i++) {
            setEnabled(comps[i], enabled);
        }
    }
}
