package com.dalvivik.pma.cstupload;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hands the closing of the CST test window to the window.
 */
class WindowCloseListener extends WindowAdapter {

	private CstManagerFrame frame;

	WindowCloseListener(CstManagerFrame frame) {
		this.frame = frame;
	}

	public void windowClosing(WindowEvent e) {
		frame.onWindowClosing(e);
	}
}
