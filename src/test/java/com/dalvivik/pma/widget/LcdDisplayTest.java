package com.dalvivik.pma.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

/** The operator panel display while the user types on a line. */
class LcdDisplayTest {

	@Test
	void cursorAtEndOfLineIsDrawn() {
		LcdDisplay display = new LcdDisplay(null, new Rectangle(0, 0, 161, 42), 0);
		display.fitFont();
		display.setLine(0, "AB", false, 0);
		display.setCursorIndex(2);
		display.setCursorVisible(true);

		int x = display.insets.left + 2 * display.charPixelWidth + 1;
		int y = display.insets.top + 1;
		assertEquals(LcdDisplay.BLACK_RGB, display.buffer.getRGB(x, y) & 0xffffff);
	}
}
