package com.dalvivik.pma.gpio;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Listener on the table displaying GPIO configuration mappings */
class DClosure3 extends KeyAdapter {
	/**
	 * Passes keys pressed on the mapping table, and only that table, to the frame's own key
	 * handling.
	 */
	private final GpioConfigFrame frame;
	DClosure3(GpioConfigFrame gcf) {
		frame = gcf;
	}  // DClosure3(GpioConfigFrame)

	public void keyPressed(KeyEvent event) {
    	if (event.getSource() == frame.mappingTable) {
    		GpioConfigFrame.access$100(frame, event);
    	}
    }  // keyPressed(KeyEvent)
}  // class DClosure3
