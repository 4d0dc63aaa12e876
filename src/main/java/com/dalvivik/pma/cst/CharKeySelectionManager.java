/*
 * Maps a typed key to a row of the character combo box, whose row i shows code i + 32.
 */
package com.dalvivik.pma.cst;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

class CharKeySelectionManager implements JComboBox.KeySelectionManager {

	private final PatternDialog.CharacterSelector selector;
	
	CharKeySelectionManager( PatternDialog.CharacterSelector selector ) {
		this.selector = selector;
	}
	
	public int selectionForKey(char key, ComboBoxModel model) {
		int charCode = (key < ' ' ) ? 0 : 
			( key < '\u00ff' ? key - ' ' :
				- 1);		
		
		return charCode;		
	}
}
