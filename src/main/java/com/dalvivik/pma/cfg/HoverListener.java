package com.dalvivik.pma.cfg;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards only mouse-enter events, so the range label follows the panel under the pointer.
 */
class HoverListener extends MouseAdapter {
    IntegerEditor owner;
	
/**
 * Create a listener for mouse events from the JPanels of the IntegerEditor
 */
HoverListener(IntegerEditor is) {
	super();
	owner = is;
}
public void mouseEntered(MouseEvent e) {
	// The owner decides whether the entered source is one of its panels.
	owner.selectPanel(e);
}
}
