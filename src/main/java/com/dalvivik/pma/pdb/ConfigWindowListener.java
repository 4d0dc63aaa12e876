package com.dalvivik.pma.pdb;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
	 * Window Listener for the configuration download frame.
 */
class ConfigWindowListener extends WindowAdapter  {

	ConfigFrame frame;
    
		/**
			 * Constructor. 
		 */
	ConfigWindowListener(ConfigFrame adaptee) {
		frame = adaptee;
	}

	/**
	 * Only closing is forwarded to the frame; other window events are ignored.
	 */
	public void windowClosing(WindowEvent e) {
		frame.onWindowClosing(e);
	}
}
