package com.dalvivik.pma.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class PcxPanelTest {

    @Test
    void widthUsesHorizontalScaleAndHeightVerticalScale() {
        Units.setDpi(100);
        Units.setPaperType(Units.PORTRAIT);
        // PCX header: bounds 0,0 to 99,49 give a 100 by 50 image.
        String header = "\n\5\1\10" + "\0\0" + "\0\0" + "c\0" + "1\0";
        PcxPanel panel = new PcxPanel("logo", header, 0);
        panel.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
        assertEquals(Units.toHorizontalPixels(100), panel.getWidth());
        assertEquals(Units.toVerticalPixels(50), panel.getHeight());
    }
}
