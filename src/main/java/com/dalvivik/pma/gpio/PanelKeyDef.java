package com.dalvivik.pma.gpio;

/* Definition of a panel key. */
class PanelKeyDef {
	final String label;
	/**
	 * The mask holds a single bit, and getPressedKeys tests it against the entity's key mask.
	 */
	final int mask;
	final int code;

	/**
	 * Constructs a key and its label as it appears in a dialog.
	 * @param keyMask   Mask with only this key pressed.
	 * @param keyLabel  Label to display in the UI.
	 * @param keyCode   Equivalent event type.
	 */
	public PanelKeyDef( int keyMask, String keyLabel, int keyCode ) {
		label = keyLabel;
		mask = keyMask;
		code = keyCode;
	}

	/** @return The key's label. */
	public String toString() {
		return this.label;
	}
}
