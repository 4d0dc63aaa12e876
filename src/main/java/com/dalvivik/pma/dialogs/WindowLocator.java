package com.dalvivik.pma.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * general purpose utilities useful to all windows
 */
public class WindowLocator {

    /**
     * The screen size is read once, at class load, so later display changes are not seen.
     */
    public static Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    /**
     * Size the window and center it to the Frame. */
    public static void placeWindow(Frame frame, Window window) {
        sizeWindow(window);
        centerOnFrame(frame, window);
    }

    /**
     * Size the window to 640x400, or to nearly the whole screen on small screens */
    private static void sizeWindow(Window window) {
        // Screens at least 800 px wide get a fixed 640x400 window. A 640 px wide screen gets 630
        // px instead.
        if (screenSize.width >= 800) {
            window.setSize(640, 400);
        } else {
            window.setSize(screenSize.width - 10, screenSize.height - 10);
        }

    }

    /**
     * Center the window to the screen
     * @param window the window to center
     */
    public static void centerOnScreen(Window window) {
        Dimension dialogSize = window.getSize();
        // When the window is resized here, the position below uses the new size.
        if (dialogSize.width > screenSize.width || dialogSize.height > screenSize.height) {
            //resize the window if it doesn't fit
            sizeWindow(window);
            dialogSize = window.getSize();
        }
        // The window is centred horizontally but placed near the top quarter vertically. On a
        // 1024x768 screen a 640x400 window lands at (192, 92).
        window.setLocation(screenSize.width / 2 - dialogSize.width / 2, screenSize.height / 4 - dialogSize.height / 4);
    }

    /**
     * Center the window to the parent frame.
     */
    public static void centerOnFrame(Frame frame, Window window) {
        centerOnContainer((Container) frame, window);
    }

    /**
     * Center the window to some visible panel
     * @param container is some visible panel containing the window to be centered
     * @param window the window to center in the parent frame
     */
    public static void centerOnContainer(Container container, Window window) {
        // getLocation is relative to the container's parent, so this matches screen coordinates
        // only for top-level windows such as frames.
        Point panelLoc = container != null ? container.getLocation() : new Point(0, 0);
        Dimension panelSiz = container != null ? container.getSize()
                : Toolkit.getDefaultToolkit().getScreenSize();
        Dimension screenSiz = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dlgSiz = window.getSize();
        //center the window on the center of the panel
        int left = panelLoc.x + (panelSiz.width / 2) - (dlgSiz.width / 2);
        int top = panelLoc.y + (panelSiz.height / 2) - (dlgSiz.height / 2);
        //do not allow the dialog to start offscreen
        if (left < 0) {
            left = 0;
        } else if (left + dlgSiz.width > screenSiz.width) {
            // need to keep the right edge of dlg in view
            left = screenSiz.width - dlgSiz.width;
        }
        // also check case for top edge
        if (top < 0) {
            top = 0;
        } else if (top + dlgSiz.height > screenSiz.height) {
            top = screenSiz.height - dlgSiz.height;
        }
        window.setLocation(left, top);
    }

    /**
     * go through all components of a container and recursively call setEnabled(boolean).
     */
    public static void setEnabledRecursive(Container c, boolean b) {
        c.setEnabled(b);
        // then continue to iterate through sub-containers as needed
        Component comps[] = c.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof Container) {
                setEnabledRecursive((Container) comps[i], b);
            }
        }
    }

}
