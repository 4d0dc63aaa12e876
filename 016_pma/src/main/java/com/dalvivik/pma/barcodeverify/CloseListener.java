/*
 * Forwards a window-closing event, event included, to the report frame's saveAndClose.
 */
package com.dalvivik.pma.barcodeverify;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseListener extends WindowAdapter { 
	ReportGeneratorFrame frame;

	CloseListener(ReportGeneratorFrame frame) {
		this.frame = frame;
	}

	public void windowClosing(WindowEvent we) {
		frame.saveAndClose(we);
	}
}
