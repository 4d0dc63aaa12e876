package com.dalvivik.pma.barcodeverify;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hands the window closing event to the report frame, which saves its settings.
 */
class WindowCloseListener extends WindowAdapter {

	BarcodeReportFrame frame;

	WindowCloseListener(BarcodeReportFrame frame) {
		this.frame = frame;
	}

	public void windowClosing(WindowEvent e) {
		frame.closeWindow(e);
	}
}
