package com.dalvivik.pma.pdb;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
	 * Window Listener for the download dialog frame.
 */
class DownloadWindowListener extends WindowAdapter  {

	DownloadFrame adaptee;
    
		/**
			 * Constructor. 
		 */
	DownloadWindowListener(DownloadFrame adaptee) {
		this.adaptee = adaptee;
	}

	/**
	 * Only closing is handed to the frame; other window events stay no-ops.
	 */
	public void windowClosing(WindowEvent e) {
		adaptee.onWindowClosing(e);
	}
}
