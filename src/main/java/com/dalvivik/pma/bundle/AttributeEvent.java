/*
 * An AWT event that carries an integer id and a payload; paramString names the id when it is one
 * of the eight constants below.
 */
package com.dalvivik.pma.bundle;

import java.awt.AWTEvent;

public class AttributeEvent extends AWTEvent {

	public static final int ATTRIBUTE_CHANGED = 0;
	public static final int ATTRIBUTE_CLEARED = 1;
	public static final int PATTERNS_REMOVED  = 2;
	public static final int PATTERNS_ADDED    = 3;
	public static final int PATTERNS_CHANGED  = 4;
	public static final int PAA_ENTITY_REMOVED = 5;
	public static final int PAA_ENTITY_ADDED   = 6;
	public static final int PAA_ENTITY_CHANGED = 7;

	/**
	 * The payload's type depends on the id. EntryEditor casts it to Integer for attribute changes
	 * in modes 3 and 4, and to int[] for entity additions and removals.
	 */
	Object value;

	public AttributeEvent(Object source, int id, Object value) {
		super(source, id);
		this.value = value;
	}

	public Object getValue() {
		return this.value;
	}

	/**
	 * Returns only the id's name, or "unknown type" for any other id, without the source or
	 * payload.
	 */
	public String paramString() {
		String str;
		switch (id) {
			case ATTRIBUTE_CHANGED:  str = "ATTRIBUTE_CHANGED"; break;
			case ATTRIBUTE_CLEARED:  str = "ATTRIBUTE_CLEARED"; break;
			case PATTERNS_ADDED:     str = "PATTERNS_ADDED"; break;
			case PATTERNS_CHANGED:   str = "PATTERNS_CHANGED"; break;
			case PATTERNS_REMOVED:   str = "PATTERNS_REMOVED"; break;
			case PAA_ENTITY_REMOVED: str = "PAA_ENTITY_REMOVED"; break;
			case PAA_ENTITY_ADDED:   str = "PAA_ENTITY_ADDED"; break;
			case PAA_ENTITY_CHANGED: str = "PAA_ENTITY_CHANGED"; break;
			default: str = "unknown type";
		}

		return str;
	}
}
