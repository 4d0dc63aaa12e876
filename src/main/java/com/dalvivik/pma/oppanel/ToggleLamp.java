/*
 * Paints a lamp either as a box filled with its lit or unlit color, or as a round light on a black
 * square. The model-based constructor picks round mode; the other keeps default mode and adds a
 * lowered soft bevel border.
 */
package com.dalvivik.pma.oppanel;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.border.SoftBevelBorder;

/** A lamp drawn either as a bevelled box or as a round light.
 */

public class ToggleLamp extends BaseWidget {

    public final static int MODE_DEFAULT = 0;
    public final static int MODE_ROUND = 1; // a round lamp

    private int mode = MODE_DEFAULT;
    private Color fillColor = Color.lightGray; // for round lamp

    public ToggleLamp(PanelLayoutBase layout, ItemModel model, ColoredBox box) {
        super(layout, model, box);
        mode = MODE_ROUND;
    }

    public ToggleLamp(PanelLayoutBase layout, ColoredBox box) {
        super(layout, box);
        setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
    }

    public void setMode(int the_mode) {
        mode = the_mode;
    }

    public void setFillColor(Color color) {
        fillColor = color;
    }

    public void paintComponent(Graphics g) {
        int w, h;

        // Any mode other than MODE_ROUND falls to the default branch.
        switch (mode) {

        case MODE_ROUND:
            w = getWidth();
            h = getHeight();
            g.setColor(Color.black);
            g.fillRect(0, 0, w, h);
            g.setColor(fillColor);
            g.fillOval(0, 0, w, h);
            g.setColor(lit ? litColor : unlitColor);
            // For a 10 by 10 lamp the inner oval spans 1 to 10, one pixel smaller than the outer,
            // so the fillColor rim shows only at the top and left.
            g.fillOval(1, 1, w - 1, h - 1);
            break;

        default:
            setBackground(lit ? litColor : unlitColor);
            super.paintComponent(g);
            break;

        }
    }
    


}
