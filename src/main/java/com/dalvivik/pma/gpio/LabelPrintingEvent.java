package com.dalvivik.pma.gpio;

/**
 * Label printing event, one id of the PSA_LABEL_PRINTING range per label type. The label type is the index into LABEL_TYPES and IDS.
 */
public class LabelPrintingEvent extends AgmEvent {

	public final static String[] LABEL_TYPES = { "Normal", "RFID", "ODV", "Other", "Test" };

	private final static int[] IDS = { PSA_LABEL_PRINTING, PSA_LABEL_PRINTING + 1, PSA_LABEL_PRINTING + 2, PSA_LABEL_PRINTING + 3, PSA_LABEL_PRINTING + 4 };

	private int labelType = 0;

	public LabelPrintingEvent() {
		super("Label Printing", IDS[0], 0x00010000, 15);
		hasParameters = true;
	}

	public LabelPrintingEvent(int eventId) {
		this();
		for (int i = 0; i < IDS.length; i++) {
			if (IDS[i] == eventId) {
				setPrintType(i);
			}
		}
	}

	public int getLabelType() {
		return labelType;
	}

	public void setPrintType(int type) {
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
		return "Label Printing " + '\u0104' + LABEL_TYPES[labelType] + '\u0104';
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LabelPrintingEvent && (((LabelPrintingEvent) other).labelType == labelType);
	}
}
