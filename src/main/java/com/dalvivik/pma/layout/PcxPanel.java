package com.dalvivik.pma.layout;

import java.awt.Graphics;

public class PcxPanel extends ImagePanel {

    private int angle;

    private int width;
    private int height;

    // constructor
    public PcxPanel(String key, String type, int angle) {

        System.out.println("PCXPanelConstructor");
        this.key = key;

        this.angle = angle;

        // image bounds are stored as little-endian 16-bit values
        int minCol =
                type.charAt(4) + type.charAt(5) * 256;
        int minRow =
                type.charAt(6) + type.charAt(7) * 256;
        int maxCol =
                type.charAt(8) + type.charAt(9) * 256;
        int maxRow =
                type.charAt(10) + type.charAt(11) * 256;

        // Bounds are inclusive, so a minimum of 0 and a maximum of 99 give 100.
        width = (maxCol - minCol + 1);
        height = (maxRow - minRow + 1);

        this.registry.addElement(this);
    }

    /**
     * The panel is added to the preview only here, not in the constructor.
     */
    public void refresh() {
        ViewerFrame.previewPanel.add(this);

        this.setVisible(true);
    }

    // draws a placeholder box the size of the image
    public void paint(Graphics g) {
        // Width is converted with the horizontal factor and height with the vertical one.
        int pixelWidth = Units.toHorizontalPixels(width);
        int pixelHeight = Units.toVerticalPixels((double) height);

        this.setLocation(this.left, this.top);
        this.setSize(pixelWidth, pixelHeight);

        g.fill3DRect(0, 0, pixelWidth, pixelHeight, false);

        this.setVisible(true);
    }
}
