package com.dalvivik.pma.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class TiffPanelTest {

    @Test
    void widthUsesHorizontalScaleAndHeightVerticalScale() {
        Units.setDpi(100);
        Units.setPaperType(Units.PORTRAIT);
        TiffPanel panel = new TiffPanel("logo", "", 0);
        panel.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
        assertEquals(Units.toHorizontalPixels(40), panel.getWidth());
        assertEquals(Units.toVerticalPixels(40), panel.getHeight());
    }
}
