/*
 * Holds the label printing mode, with an event id of 640 plus one of five modes, and uses level 11
 * for the two overstrike modes after Test and level 7 otherwise.
 */
package com.dalvivik.pma.gpio;

/**
 * Action that selects the label printing mode.
 */

public class LabelPrintingAction extends FlaggedEntity {

	public static final int MODE_NORMAL = 0;
	public static final int MODE_OVERSTRIKE_RFID = 1;
	public static final int MODE_TEST = 2;
	public static final int MODE_OVERSTRIKE_ODV = 3;
	public static final int MODE_OVERSTRIKE_MANUAL = 4;
	
	public static final String[] MODE_NAMES = {
		"Normal", "Overstrike RFID", "Test", "Overstrike ODV", "Overstrike MANUAL"
	};
	
	private int labelMode = MODE_NORMAL; 
	
	/**
	 * Creates a label printing action in normal mode.
	 */
	public LabelPrintingAction() {
		super("Label Printing", 640, 65536);
		setLevel(7);
		setEnabled(true);
	}
	
	/**
	 * Takes an event id rather than a mode: 643 becomes mode 3 (Overstrike ODV) at level 11, and
	 * ids outside 640 to 644 leave normal mode.
	 */
	public LabelPrintingAction(int labelMode) {
		this();
		setLabelMode(labelMode - 640);
	}

	public void setLabelMode(int labelMode) {
		// Out-of-range modes are ignored, keeping the previous mode and level.
		if (labelMode >= 0 && labelMode < MODE_NAMES.length) {
			this.labelMode = labelMode;
			if (labelMode > MODE_TEST) { 
				setLevel(11);
			} else {
				setLevel(7);
			}
		}
	}

	public int getLabelMode() {
		return labelMode;
	}

	@Override
	public int getEventId() {
		return 640 + labelMode;
	}
	
	/**
	 * Get the label for UI viewing.
	 * 
	 * @return displayable label
	 */
	@Override
	public String getInfo() {
		return new StringBuilder().append('\u0104')
				.append(MODE_NAMES[labelMode])
				.append('\u0104').append(" Label Printing").toString();
	}

	@Override
	public boolean equals(Object other) {
		// Any two label printing actions are equal, whatever their mode.
		return other instanceof LabelPrintingAction;
	}

	@Override
	public int validateEntity() {
		// Returns 2 for printer model 1 and 0 otherwise.
		return GpioProperties.getPrinterModel() == 1 ? 2 : 0;
	}
	
}
