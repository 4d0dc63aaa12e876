package com.dalvivik.pma.gpio;

/**
 * The PAA state data field (ID_PAA_STATE, a U32). Values below REPLACE are replies (NACK, ACK),
 * the others PAA control states.
 */
public class PaaControlField extends IntegerField {

	public static final int NACK = 0x00;
	public static final int ACK = 0x01;
	public static final int REPLACE = 0x00010000;

	private static final String[] REPLY_STATES = { "NACK", "ACK" };

	private static final int[] CONTROL_CODES = {
			0x00010000, 0x00010001, 0x00010003,
			0x00010010, 0x00010011, 0x00010012,
			0x00010020, 0x00010021, 0x00010022, 0x00010023,
			0x00010030, 0x00010031, 0x00010032, 0x00010033,
			0x00010040, 0x00010050, 0x00010060, 0x00010061 };

	private static final String[] CONTROL_STATES = {
			"Replace", "Remove", "Insert",
			"Flush Start", "Flush End", "Flush Count",
			"Transparent Start", "Transparent End", "Transparent Count", "Transparent GFX",
			"CST Select", "CST Blank", "CST Off", "CST Reset",
			"Reply", "GPIO Event", "Store", "Reset Variables" };

	public PaaControlField() {
		super("PAA State", TYPE_U32, ID_PAA_STATE);
	}

	/**
	 * @return the reply names, indexed by reply code
	 */
	public static String[] getReplyStates() {
		return REPLY_STATES;
	}

	/**
	 * @return the control state names, in code order
	 */
	public static String[] getControlStates() {
		return CONTROL_STATES;
	}

	/**
	 * @return the name of the control state, or null for an unknown code
	 */
	public static String getControlDescription(int code) {
		for (int i = 0; i < CONTROL_CODES.length; i++) {
			if (CONTROL_CODES[i] == code) {
				return CONTROL_STATES[i];
			}
		}
		return null;
	}

	/**
	 * @return the code of the named control state, or -1
	 */
	public static int getControlState(Object description) {
		for (int i = 0; i < CONTROL_STATES.length; i++) {
			if (CONTROL_STATES[i].equals(description)) {
				return CONTROL_CODES[i];
			}
		}
		return -1;
	}

	/**
	 * @return the name of a reply or control state value
	 */
	public static String getInfo(int value) {
		String info = value < REPLACE
				? (value >= 0 && value < REPLY_STATES.length ? REPLY_STATES[value] : null)
				: getControlDescription(value);
		return info == null ? "Invalid State!!" : info;
	}
}
