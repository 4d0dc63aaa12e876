package com.dalvivik.pma.bundle;

import com.dalvivik.pma.paa.PatternField;

import java.util.Vector;

/**
 * The pattern field of PatternEditorDialog: paa's PatternField, which finds the pattern characters
 * of this package by id.
 */
public class PatternInputField extends PatternField {

	public void setCharacters(Vector characters) {
		setPatternCharacters(characters);
	}
}
