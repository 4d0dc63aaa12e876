/*
 * Key listener that clears a JobCaptureFrame's status by calling updateStatus with null on every
 * key release.
 */
package com.dalvivik.pma.components;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class AmClosure extends KeyAdapter {

	private final JobCaptureFrame frame;

	AmClosure(final JobCaptureFrame frame) {
		this.frame = frame;
	}

	public void keyReleased(KeyEvent e) {
		
		this.frame.updateStatus((String)null);
	}
}
