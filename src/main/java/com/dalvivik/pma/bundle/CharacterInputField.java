package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.FormattedPatternField;

import java.util.Vector;

/**
 * A delimiter or data pattern field of PatternEditorDialog: paa's FormattedPatternField, handed
 * paa copies of this package's pattern characters (it matches them by class and id).
 */
public class CharacterInputField extends FormattedPatternField {

	public CharacterInputField(boolean isDelimiter) {
		super(isDelimiter);
	}

	public void setCharacters(Vector characters) {
		Vector copies = new Vector();
		for (int i = 0; i < characters.size(); i++) {
			copies.addElement(EditablePanel.convert((PatternCharacter) characters.elementAt(i),
					new com.dalvivik.pma.paa.PatternCharacter()));
		}
		setPatternCharacters(copies);
	}
}
