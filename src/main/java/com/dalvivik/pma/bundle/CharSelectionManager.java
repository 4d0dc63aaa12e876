package com.dalvivik.pma.bundle;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Maps a typed character to its combo box index.
 */
class CharSelectionManager implements JComboBox.KeySelectionManager {

	private final PatternEditorDialog.CharacterCombo owner;

	CharSelectionManager(PatternEditorDialog.CharacterCombo owner) {
		this.owner = owner;
	}
	
	/**
	 * The combo is assumed to start at char 32, so 'A' (65) gives index 33; control keys pick
	 * index 0 and chars of 255 or more select nothing.
	 */
	public int selectionForKey(char ch, ComboBoxModel model) {
		return ch < 32 ? 0 : ch < 255 ? ch - 32 : -1;
	}

}
