/*
 * Carries a CstEntry and a type of NEW, ADD or UPDATE. The only constructor sets both fields, so
 * the UPDATE default never survives.
 */
package com.dalvivik.pma.paa;

public class CstEditorEvent {
	public static final int NEW = 0;
	public static final int ADD = 1;
	public static final int UPDATE = 2;

        private CstEntry entry;
	private int type = UPDATE;

    public CstEditorEvent(CstEntry entry, int type) {
    	this.entry = entry;
    	this.type = type;
    }
    public int getType() {
    	return type;
    }
    public CstEntry getEntry() {
    	return entry;
    }
}
