/*
 * Holds a table entered or exited event as state 0 or 1 and maps it to wire id 0x700 plus that
 * state; label, description and toString give the same text, and equality compares state alone.
 */
package com.dalvivik.pma.gpio;

public class TableEvent
    extends FlaggedEntity {

    // State codes
    public static final int TABLE_ENTERED = 0;
    public static final int TABLE_EXITED = 1;

    // flag codes
    private static final int TABLE_ENTERED_FLAG = 0;
    private static final int TABLE_EXITED_FLAG = 1;

    private int state = 0;

    public TableEvent() {
	super("Table Event", PrinterEvent.TABLE_BASE);
	setFlags(4);
    }

    public TableEvent(int i) {
	this();
		// For example, id 0x701 gives state 1, and an id outside 0x700 to 0x701 leaves state at 0.
		setState(i - PrinterEvent.TABLE_BASE);
    }

    @Override
    public int getWireId() {
	return state + 0x700;
    }

    public void setState(int i) {
	if ((i >= 0) && (i <= 1)) {
	    state = i;
	}
    }

    public int getState() {
		return state;
    }

    @Override
    public String getLabel() {
		return "Table " + ((state == 0) ? "Entered" : "Exited");
    }

    @Override
    public String getDescription() {
        return getLabel();
    }

    @Override
    public String toString() {
        return getLabel();
    }

    @Override
    public boolean equals(Object obj) {
	return ((obj instanceof TableEvent)
		&& (((TableEvent)obj).state == state));
    }
}
