/*
 * Base type for captured records that carry raw bytes, a type code and a flag. Every text method
 * here returns an unsupported-format message, so a subclass only overrides the formats it can
 * render and fills data and flagged itself.
 */
package com.dalvivik.pma.components;

import java.io.Serializable;

import com.dalvivik.pma.file.CaptureRecord;

abstract class DisplayFormat implements Serializable, CaptureRecord {
	public static final byte TYPE_CASE = 0;
	public static final byte TYPE_LONG = 1;
	public static final byte TYPE_NULL = 2;
	public static final byte TYPE_NEW = 3;
	public static final byte TYPE_TRY = 4;
	public static final byte TYPE_GOTO = 5;

	private byte type = TYPE_GOTO;
	/**
	 * Stays null until a subclass assigns it, and getLength needs it set.
	 */
	protected byte[] data = null;

	protected boolean flagged = false;

	public DisplayFormat(byte type) {
		this.type = type;
	}

	public byte[] getData() { return data; }
	public boolean hasFlag() { return flagged; }
	public byte getType() { return type; }
	public int getLength() { return data.length; }

	public boolean isSupported(int t) { return false; }
	public String getDisplayText() { return "Display format not supported!"; }
	public String getAltDisplayText() { return "Display format not supported!"; }
	public String describeWithFlag(boolean value) { return "Display format not supported!"; }
	public String describe() { return "Display format not supported!"; }
	// CaptureRecord's names for the same texts.
	public String getFormatName() { return UNSUPPORTED_FORMAT; }
	/**
	 * Delegates to describeWithFlag, so a subclass that overrides describeWithFlag changes this
	 * result as well.
	 */
	public String getFormattedText(boolean isMarked) { return describeWithFlag(isMarked); }
	public String getRawValue() { return UNSUPPORTED_FORMAT; }
}
