/*
 * Maps arrow numbers 0 to 3 to the resource names for previous, next, up and down and loads that
 * image through the default AWT toolkit; a number of 4 or more yields null.
 */
package com.dalvivik.pma.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;

/**
 * This class provides arrow images for the operator panel.
 * <code>IconFactory.java</code>
 */
public class IconFactory extends Component {

    public static final int ARROW_COUNT = 4;

    static final String ARROW_NAMES[] = { "prevarrow", "nextarrow", "uparrow", "downarrow" };

    public static Image loadArrowImage(int number, Color color) {

        Image assembler = null;

        if (number < 4) {
            assembler = Toolkit.getDefaultToolkit().getImage(
                    AbstractOpPanel.resources.getResource(ARROW_NAMES[number]));
        }
        return assembler;

    }
}
