/*
 * Handles double clicks, and any click count above one, on the three lists of the owning
 * PatternEditorDialog by calling that list's load method.
 */
package com.dalvivik.pma.bundle;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PatternListClickListener extends MouseAdapter {
	
	private final PatternEditorDialog dialog;
	
	PatternListClickListener(PatternEditorDialog owner) {
	  dialog = owner;
	}

	public void mouseClicked(MouseEvent event) {
	  if (event.getClickCount() <= 1) {
	    return;
	  }
	  Object src = event.getSource();
	  // Sources are compared by identity, so clicks from any other component do nothing.
	  if (src == dialog.characterList) {
	    dialog.loadCharacter();
	    }
	  else if (src == dialog.patternList) {
	    dialog.loadPattern();
	    }
	  else if (src == dialog.formattedList) {
	    dialog.loadFormattedPattern();
	    }
	}

}
