package com.dalvivik.pma.cst;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse adapter for the dialog
 */
class PatternMouseAdapter extends MouseAdapter {

	private final PatternDialog dialog;

	PatternMouseAdapter( PatternDialog dialog ) {
		this.dialog = dialog;
	}

	// Mouse listener for double clicking the Pattern/Character List.
	public void mouseClicked(MouseEvent e) {
		// Only double or higher clicks open an entry for editing.
		if(e.getClickCount() > 1) {
			Object source = e.getSource();

			if( source == dialog.characterDisplayList ) {
				dialog.editCharacter();
			} else if( source == dialog.patternDisplayList ) {
				dialog.editPattern();
			}
		}
	}

}
