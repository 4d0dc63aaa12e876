/*
 * Sends the close-box event of a CancelableDialog to its dismiss, which only hides the dialog.
 */
package com.dalvivik.pma.pdb;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseHandler extends WindowAdapter {
	CancelableDialog	frame;
	
	DialogCloseHandler(CancelableDialog frame) {
		this.frame=frame;
	}
	
	public void windowClosing(WindowEvent e) {
		frame.dismiss();
	}
	
}
