package com.dalvivik.pma.gpio;

/**
 * Overstrike pending event (RFID, ODV or manual overstrike). The label type is the index into LABEL_TYPES and IDS.
 */
public class OverstrikePendingEvent extends AgmEvent {

	public final static String[] LABEL_TYPES = { "RFID", "ODV", "Manual" };

	private final static int[] IDS = { OVERSTRIKE_PENDING_RFID, OVERSTRIKE_PENDING_ODV, OVERSTRIKE_PENDING_MANUAL };

	private int labelType = 0;

	public OverstrikePendingEvent() {
		super("Overstrike Pending", IDS[0], 0x00010000, 15);
		hasParameters = true;
	}

	public OverstrikePendingEvent(int eventId) {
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
		return "Overstrike Pending " + '\u0104' + LABEL_TYPES[labelType] + '\u0104';
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof OverstrikePendingEvent && (((OverstrikePendingEvent) other).labelType == labelType);
	}
}
