package com.dalvivik.pma.gpio;

/**
 * One row of an event type table: the wire id, the shown label, the level (sub type) and the option flags.
 */
public class LabeledValue {
	public final int index;
	public final String label;
	public final int value;
	public final int flags;

	public LabeledValue(int index, String label, int value, int flags) {
		this.index = index;
		this.label = label;
		this.value = value;
		this.flags = flags;
	}
}
