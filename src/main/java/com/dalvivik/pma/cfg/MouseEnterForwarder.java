/*
 * Forwards every mouse-entered event to the IntegerEditor given at construction, through its
 * selectPanel method.
 */
package com.dalvivik.pma.cfg;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MouseEnterForwarder extends MouseAdapter {
	IntegerEditor handler;

	MouseEnterForwarder(IntegerEditor panel) {
		handler = panel;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		handler.selectPanel(e);
	}
}
