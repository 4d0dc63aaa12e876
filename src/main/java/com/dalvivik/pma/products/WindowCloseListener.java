package com.dalvivik.pma.products;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class forwards window closing events to the printer preferences
 * dialog.
 */
class WindowCloseListener extends WindowAdapter {

	/**
	 * Gets every event from the constructor; it must not be null.
	 */
	PrinterPreferencesDialog panel;

	/**
	 * Constructor
	 */
	WindowCloseListener(PrinterPreferencesDialog c) {
		panel = c;
	}

	/**
	 * Only window closing is passed on; other window events do nothing.
	 */
	public void windowClosing(WindowEvent evt) {
		panel.onWindowClosing(evt);
	}
}
