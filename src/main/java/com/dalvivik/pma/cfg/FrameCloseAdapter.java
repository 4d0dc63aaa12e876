/*
 * Closing the name editor from its title bar runs closeFrame, exactly as Cancel does.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameCloseAdapter extends WindowAdapter {

	NameEditorFrame target;

	FrameCloseAdapter (NameEditorFrame target) {
		this.target = target;
	    }

	public void windowClosing (WindowEvent evt) {
		target.closeFrame();
	    }

}
