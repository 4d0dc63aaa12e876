/*
 * Turns double clicks on the dialog's character, pattern and formatted-pattern lists into the
 * matching load call on that dialog.
 */
package com.dalvivik.pma.bundle;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Dispatches double clicks on the editor's views.
 */
class PatternEditorClickHandler extends MouseAdapter {
	
	private final PatternEditorDialog panel;
	
	PatternEditorClickHandler(PatternEditorDialog panel) {
		this.panel = panel;
	}
	
	public void mouseClicked(MouseEvent e) {
		// Single clicks are ignored; the event source decides which load runs, and any other
		// source does nothing.
		if (e.getClickCount() > 1) {
			Object o = e.getSource();

			if (o == panel.characterList)
				panel.loadCharacter();

			else if (o == panel.patternList)
				panel.loadPattern();

			else if (o == panel.formattedList)
				panel.loadFormattedPattern();
		}
	}

}
