/*
 * Loads one of four arrow images through the AWT toolkit, mapping an index 0..3 to a resource key
 * and looking that key up in ConfigDialog.resources.
 */
package com.dalvivik.pma.panel;

public class ArrowImages extends java.awt.Component {
    public static final int arrowCount = 4;
    final static String[] arrowNames = new String[] {
            "prevarrow", "nextarrow", "uparrow", "downarrow"
    };

    public static java.awt.Image loadArrow(int which, java.awt.Color color) {
        java.awt.Image arrow = null;
        // Only the upper bound is checked; an index of arrowCount or more returns null.
        if (which < arrowCount)
            arrow = java.awt.Toolkit.getDefaultToolkit().getImage(
                    ConfigDialog.resources.getResource(arrowNames[which]));
        return arrow;
    }
}
