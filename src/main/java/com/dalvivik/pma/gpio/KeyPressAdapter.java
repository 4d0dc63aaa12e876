package com.dalvivik.pma.gpio;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards key presses to the frame.
 */
class KeyPressAdapter extends KeyAdapter {
	private final GpioMapFrame frame;

	/**
	 * Create a key press adapter.
	 * 
	 * @param frame the frame
	 */
	KeyPressAdapter(GpioMapFrame frame) {
		this.frame = frame;
	}
	/**
	 * Handle key presses; pass on to handler.
	 */
	public void keyPressed(KeyEvent e) {
		frame.handleKeyEvent(e);
	}
}
