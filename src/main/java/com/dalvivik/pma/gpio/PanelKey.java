/*
 * Each key pairs a one-bit mask, a display name looked up in GpioEntity.resources under "key" plus
 * the given name, and an event code. Building the three tables loads those strings when the class
 * is initialized, so the resources must be available by then.
 */
package com.dalvivik.pma.gpio;

/**
 * Panel keys of the supported panel layouts, with their bit masks and event codes.
 */
public class PanelKey {

	/**
	 * Within each table, the key at position n has bit 1 << n and code 1024 + n; for example, the
	 * fourth legacy key has 0x0008 and 1027.
	 */
	public static final PanelKey[] PANEL_KEYS_LEGACY = {
			create(0x0001, "Pause", 1024),
			create(0x0002, "Menu", 1025),
			create(0x0004, "Enter", 1026),
			create(0x0008, "JobSelectDec", 1027),
			create(0x0010, "TestInc", 1028),
			create(0x0020, "FeedUp", 1029),
			create(0x0040, "CancelDown", 1030)
	};

	public static final PanelKey[] PANEL_KEYS_STANDARD = {
			create(0x0001, "Feed", 1024),
			create(0x0002, "Pause", 1025),
			create(0x0004, "Enter", 1026),
			create(0x0008, "Cancel", 1027),
			create(0x0010, "Right", 1028),
			create(0x0020, "Left", 1029),
			create(0x0040, "Up", 1030),
			create(0x0080, "Down", 1031),
			create(0x0100, "Menu", 1032)
	};

	public static final PanelKey[] PANEL_KEYS_EXTENDED = {
			create(0x0001, "OnlineClear", 1024),
			create(0x0002, "PaperAdvance", 1025),
			create(0x0004, "ViewEject", 1026),
			create(0x0008, "Cancel", 1027),
			create(0x0010, "SetTof", 1028),
			create(0x0020, "PrtConfig", 1029),
			create(0x0040, "JobSelect", 1030),
			create(0x0080, "Enter", 1031),
			create(0x0100, "UpImp", 1032),
			create(0x0200, "Next", 1033),
			create(0x0400, "DownImp", 1034),
			create(0x0800, "Prev", 1035)
	};

	private final String keyName;
	private final int bit;
	private final int code;

	public static PanelKey create(int bit, String keyName, int code) {
		return new PanelKey(bit, keyName, code);
	}

	private PanelKey(int bit, String keyName, int code) {
		this.keyName = GpioEntity.resources.getString("key" + keyName);
		this.bit = bit;
		this.code = code;
	}

	@Override
	public String toString() {
		// Returns the looked-up display name, not the name passed to create.
		return getKeyName();
	}

	public String getKeyName() {
		return keyName;
	}

	public int getBit() {
		return bit;
	}

	public int getCode() {
		return code;
	}
}
