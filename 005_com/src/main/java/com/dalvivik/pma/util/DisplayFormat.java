package com.dalvivik.pma.util;

public interface DisplayFormat {

	/**
	 * Bit flags, each a distinct power of two, so they can be combined with OR.
	 */
	public static final int FORMAT_FLAG_1 = 1;

	public static final int FORMAT_FLAG_2 = 1 << 1;

	public static final int FORMAT_FLAG_4 = 1 << 2;

	public static final int FORMAT_FLAG_8 = 1 << 3;

	public static final String UNSUPPORTED_FORMAT_MESSAGE = "Display format not supported!";

	/**
	 * Returns a text suitable for display on a viewer.
	 * 
	 * @return String
	 *          the text for display.
	 */
	public String toDisplayString();

	/**
	 * Returns a text suitable for display on an editing window.
	 * 
	 * @return String
	 *          the text for editing.
	 */
	public String toEditString();

	public String formatText(boolean edit);

	public String formatText();
}
