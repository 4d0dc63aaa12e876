package com.dalvivik.pma.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class Part011BoxPanelTest {

    @Test
    void boxIsPlacedAndSizedFromUnits() {
        // One unit per screen pixel: values pass through unchanged.
        Units.setUnits(Toolkit.getDefaultToolkit().getScreenResolution());
        BoxPanel box = new BoxPanel(1, 10, 20, 50, 80);
        box.paint(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
        assertEquals(new Point(20, 10), box.getLocation());
        assertEquals(61, box.getWidth());
        assertEquals(41, box.getHeight());
    }
}
