/*
 * Forwards each window-closing event unchanged to the onWindowClosing method of the ProductStrings
 * dialog it holds.
 */
package com.dalvivik.pma.pdb;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter {
	ProductStrings	dialog;
	
	WindowCloseHandler(ProductStrings dialog) {
		this.dialog=dialog;
	}
	
	public void windowClosing(WindowEvent e) {
		dialog.onWindowClosing(e);
	}
	
}
