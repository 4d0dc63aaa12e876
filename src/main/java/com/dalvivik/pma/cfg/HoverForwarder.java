/*
 * Forwards each mouse-enter event to the target editor's selectPanel.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HoverForwarder extends MouseAdapter {
	IntegerEditor target;

	HoverForwarder(IntegerEditor b) {
		target = b;
	}
	
	public void mouseEntered(MouseEvent e) {
		target.selectPanel(e);
	}

}
