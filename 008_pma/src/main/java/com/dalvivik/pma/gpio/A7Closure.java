package com.dalvivik.pma.gpio;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Listens for keyboard events and passes them to the mapping frame.
 *
 */
class A7Closure extends KeyAdapter
{
	
	/**
	 * Mapping Frame.
	 */
	private final GpioMappingFrame frame;
	
	/**
	 * Constructor.
	 * 
	 * @param frame - A <code>GpioMappingFrame</code> object.
	 */
	A7Closure(GpioMappingFrame frame)
	{ this.frame = frame; }
	
	
	/**
	 * Handles the key event.
	 * 
	 *  @param event - The <code>KeyEvent</code>.
	 */
	public void keyPressed(KeyEvent event)
	{ frame.handleKey(event); }

}
