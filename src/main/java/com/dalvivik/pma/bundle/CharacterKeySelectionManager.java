/*
 * Maps a typed key to a combo box index as if the items began at char 32; keys below 32 select 0,
 * and keys from 255 up return -1 for no match.
 */
package com.dalvivik.pma.bundle;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

class CharacterKeySelectionManager implements JComboBox.KeySelectionManager {
	
	private final PatternEditorDialog.CharacterCombo combo;
	
	CharacterKeySelectionManager(PatternEditorDialog.CharacterCombo owner) {
      combo = owner;
	}
	
	public int selectionForKey(char aKey, ComboBoxModel aModel) {
	  if ((int) aKey < 32) {
	    return 0;
	  }
      else if ((int) aKey < 0xff) {
        // For example, 'A' (65) selects index 33.
        return (int) aKey - 32;
      }
      else {
        return -1;
      }
	}

}
