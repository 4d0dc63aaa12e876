package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Handles window closing for the printer details dialog.
 *
 */
class PrintServerWindowCloser extends WindowAdapter {
	private final PrintServerSetupFrame dialog;

	PrintServerWindowCloser(PrintServerSetupFrame dialog) {
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent e) {
		dialog.closePSSetupConfig();
	}
}
