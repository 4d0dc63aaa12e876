package com.dalvivik.pma.gpio;

/**
 * Label printing action.
 */
public class LabelPrintingAction extends BinaryEvent {
	/** Normal label printing */
	public static final int MODE_NORMAL = 0;
	/** Overstrike label printing */
	public static final int MODE_OVERSTRIKE = 1;
	/** Test label printing */
	public static final int MODE_TEST = 2;

	/** Mode descriptions */
	public static final String MODE_NAMES[] = { "Normal", "Overstrike", "Test" };
	private int labelMode = MODE_NORMAL;

	/**
	 * Creates a label printing action in normal mode.
	 */
	public LabelPrintingAction() {
		// 640 is the action code of normal mode; each mode index is added to it, giving 641 for
		// overstrike and 642 for test.
		super("Label Printing", 640, 65536);
		setDataLength(7);
		inverted = true;
	}
	/**
	 * Creates a label printing action for the given type: 640 (Normal),
	 * 641 (Overstrike), etc.
	 */
	public LabelPrintingAction(int type) {
		this();
		// Type codes outside 640 to 642 leave the mode at normal.
		setLabelMode(type - 640);
	}

	/**
	 * Sets the label mode; out of range values are ignored.
	 * 
	 * @param labelMode
	 *            The label mode index.
	 */
	public void setLabelMode(int labelMode) {
		if (labelMode >= 0 && labelMode < MODE_NAMES.length) {
			this.labelMode = labelMode;
		}
	}

	/**
	 * Returns the printing label mode index.
	 * 
	 * @return the current label mode index.
	 */
	public int getLabelMode() {
		return labelMode;
	}

	/**
	 * Returns the action code of the label mode.
	 * 
	 * @return 640 plus the label mode index.
	 */
	public int getActionCode() {
		return 640 + labelMode;
	}

	/**
	 * Returns the label for this action.
	 * 
	 * @return The label, with the mode name marked for rendering.
	 */
	public String getLabel() {
		return new StringBuffer().append('\u0104')
				.append(MODE_NAMES[labelMode]).append('\u0104')
				.append(" Label Printing").toString();
	}

	/**
	 * Compares two instances of the this class.
	 * 
	 * @param obj
	 *            The instance to be compared to.
	 * @return <code>true</code> if the two instances are equal, otherwise
	 *         <code>false</code>
	 */
	public boolean equals(Object obj) {
		// Every label printing action counts as equal, whatever its mode.
		return obj instanceof LabelPrintingAction;
	}

	/**
	 * Rejects this action when the properties are in overstrike mode.
	 */
	public int validateEntity() {
		// Needs properties to be set. Overstrike mode on the properties rejects the action (2);
		// every other mode accepts it (0).
		return (properties.getMode() == MODE_OVERSTRIKE ? 2 : 0);
	}
}
