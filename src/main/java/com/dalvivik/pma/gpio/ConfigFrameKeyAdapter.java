package com.dalvivik.pma.gpio;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener forwarding key presses to the GpioConfigFrame.
 */
class ConfigFrameKeyAdapter extends KeyAdapter
{
	/** The containing GpioConfigFrame */
	private final GpioConfigFrame owner;

	/**
	 * Create a new listener with the given owning object.
	 * 
	 * @param owner the GpioConfigFrame which handles the keystrokes
	 */
	ConfigFrameKeyAdapter(final GpioConfigFrame owner)
	{
		// Every key pressed on the source component is forwarded to this frame.
		this.owner = owner;
	}

	/**
	 * Forward the key press to the containing frame.
	 * 
	 * @param e the KeyEvent to forward
	 */
	public void keyPressed(final KeyEvent e)
	{
		// Delegates to the frame's key handler.
		owner.handleKeyPressed(e);
	}
}
