package com.dalvivik.pma.components;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener that opens the editor pane's popup menu on the platform's popup trigger.
 */
class EditorPopupListener extends MouseAdapter {

	private final CodeEditorPane pane;

	EditorPopupListener(CodeEditorPane pane) {
		this.pane = pane;
	}

	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
			CodeEditorPane.showPopup(pane, e.getX(), e.getY());
	}

	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
			CodeEditorPane.showPopup(pane, e.getX(), e.getY());
	}
}
