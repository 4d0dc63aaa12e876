package com.dalvivik.pma.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The operator panel display of the panel window while the user types on a line. */
class Part015TextDisplayTest {

	@Test
	void cursorAtEndOfLineIsDrawn() {
		TextDisplay display = new TextDisplay(null, new Rectangle(0, 0, 161, 42), 0);
		display.fitFont();
		display.setLine(0, "AB");
		display.setCursor(2);
		display.setCursorVisible(true);

		BufferedImage image = new BufferedImage(161, 42, BufferedImage.TYPE_INT_RGB);
		display.paintComponent(image.getGraphics());
		int x = display.insets.left + 2 * display.charWidth + 1;
		assertEquals(Color.black.getRGB(), image.getRGB(x, 1));
	}
}
