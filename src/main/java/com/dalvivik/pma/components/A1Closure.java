package com.dalvivik.pma.components;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * helper class for capturing when a key is released.
 *
 */
class A1Closure extends KeyAdapter {
	private final JobCaptureFrame frame;

	A1Closure(JobCaptureFrame thisFrame) {
		this.frame = thisFrame;
	}

	public void keyReleased(KeyEvent e) {
		// Passes null to the frame's status update on every key release, so each keystroke
		// refreshes the status.
		frame.updateStatus(null);
	}
}
