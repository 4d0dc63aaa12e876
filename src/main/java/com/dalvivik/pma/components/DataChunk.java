package com.dalvivik.pma.components;

/**
 * A coax host-data block of a capture as CaptureReceiver lists it: the built CoaxBuffer, shown
 * through the record texts of DisplayFormat.
 */
class DataChunk extends DisplayFormat {
	private CoaxBuffer buffer;

	DataChunk(byte[] bites) {
		super(TYPE_TRY);
		buffer = new CoaxBuffer(bites);
		data = bites;
	}

	/** a 'D' block continues this one */
	void append(byte[] bites) {
		buffer.setData(bites);
	}

	public boolean isSupported(int t) { return buffer.isSupported(t); }
	public String getDisplayText() { return buffer.toAscii(); }
	public String getAltDisplayText() { return buffer.toHexDump(); }
	public String describeWithFlag(boolean value) { return buffer.toCapstone(value); }
}
