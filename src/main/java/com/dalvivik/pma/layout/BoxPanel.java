/*
 * Draws one rectangle outline as its own panel: the constructor converts the four edges to pixels
 * once through Units, and each paint call moves and resizes the panel onto those edges, then
 * strokes the outline.
 */
package com.dalvivik.pma.layout;

import java.awt.Graphics;

import javax.swing.JPanel;

public class BoxPanel extends JPanel {
    int top;
    int left;
    int bottom;
    int right;
    int width;
    int height;
    int depth;

    public BoxPanel(
            double depth, double top, double left, double bottom, double right) {
        this.top = Units.toVerticalPixels(top);
        this.left = Units.toHorizontalPixels(left);
        this.bottom = Units.toVerticalPixels(bottom);
        this.right = Units.toHorizontalPixels(right);
    }

    public void paint(Graphics g) {
        System.out.println("BoxPanel Paint");

        int height = bottom - top;
        int width = right - left;
        // One pixel is added to each side because the right and bottom strokes are drawn at x =
        // width and y = height, which would otherwise fall just outside the panel.
        setSize(width + 1, height + 1);
        setLocation(left, top);

        g.drawLine(0, 0, width, 0);
        g.drawLine(0, 0, 0, height);
        g.drawLine(0, height, width, height);
        g.drawLine(width, 0, width, height);
        setVisible(true);
    }
}
