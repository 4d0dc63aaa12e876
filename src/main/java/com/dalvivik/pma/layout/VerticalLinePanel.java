/*
 * Draws a one-pixel-wide vertical line as its own panel. The line is placed at the second
 * constructor argument, converted horizontally, and runs between the third and fourth arguments,
 * converted vertically.
 */
package com.dalvivik.pma.layout;

import java.awt.Graphics;

import javax.swing.JPanel;

public class VerticalLinePanel extends JPanel {

    int xOffset;
    int y;
    int top;
    int bottom;
    int x;

    public VerticalLinePanel(
            double column, double row, double lastCol, double lastRow) {

        int target = 105;

        this.x = (int) column;

        xOffset = Units.toPixels2(target, x);

        y = Units.toHorizontalPixels(row);
        top = Units.toVerticalPixels(lastCol);
        bottom = Units.toVerticalPixels(lastRow);
    }

    public void paint(Graphics g) {

        // The height is one more than the span, so the bottom pixel of the line falls inside the
        // panel.
        setSize(1, 1 + (bottom - top));
        setLocation(y, top);

        g.drawLine(0, 0, 0, bottom - top);
    }
}
