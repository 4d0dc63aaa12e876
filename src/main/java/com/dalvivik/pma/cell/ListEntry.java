/*
 * Holds one row's label, index and marked flag, plus the CharacterSequenceTable that owns it.
 */
package com.dalvivik.pma.cell;

public class ListEntry {
	CharacterSequenceTable owner;
	String label = "";
	int index;
	boolean marked;

	protected ListEntry(CharacterSequenceTable table, String label, int index,
			boolean marked) {
		this.owner = table;
		this.label = label;
		this.index = index;
		this.marked = marked;
	}
}
