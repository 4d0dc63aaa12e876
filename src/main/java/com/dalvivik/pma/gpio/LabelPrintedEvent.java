package com.dalvivik.pma.gpio;

/**
 * Label printed event (the normal, overstruck and test label ids). The label type is the index into LABEL_TYPES and IDS.
 */
public class LabelPrintedEvent extends AgmEvent {

	public final static String[] LABEL_TYPES = { "Normal", "Overstrike RFID", "Overstrike ODV", "Overstrike Other", "Test" };

	private final static int[] IDS = { LABEL_PRINTED_NORMAL, LABEL_PRINTED_OVERSTRIKE_RFID, LABEL_PRINTED_OVERSTRIKE_ODV, LABEL_PRINTED_OVERSTRIKE_OTHER, LABEL_PRINTED_TEST };

	private int labelType = 0;

	public LabelPrintedEvent() {
		super("Label Printed", IDS[0], 0x00010000, 15);
		hasParameters = true;
	}

	public LabelPrintedEvent(int eventId) {
		this();
		for (int i = 0; i < IDS.length; i++) {
			if (IDS[i] == eventId) {
				setLabelType(i);
			}
		}
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int type) {
		if (type >= 0 && type < LABEL_TYPES.length) {
			labelType = type;
			id = IDS[type];
		}
	}

	@Override
	public int getEventId() {
		return IDS[labelType];
	}

	@Override
	public String getName() {
		return getInfo();
	}

	@Override
	public String getInfo() {
		return "Label Printed " + '\u0104' + LABEL_TYPES[labelType] + '\u0104';
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LabelPrintedEvent && (((LabelPrintedEvent) other).labelType == labelType);
	}
}
