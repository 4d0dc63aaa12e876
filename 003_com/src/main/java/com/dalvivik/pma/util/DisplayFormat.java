package com.dalvivik.pma.util;

/**
 * <p/>
 * Title: DisplayFormat
 * <p/>
 * Description: Interface for display binary data
 * <p/>
 */

public interface DisplayFormat
{
	/**
	 * Format codes are distinct single bits, so several formats can be combined in one int with
	 * bitwise OR and tested with AND.
	 */
	public static final int	FORMAT_HEX	= 0x01;
	public static final int	FORMAT_DECIMAL	= 0x02;
	public static final int	FORMAT_OCTAL	= 0x04;
	public static final int	FORMAT_TEXT	= 0x08;		// for 7 bit data
	public static final String	ERROR_UNSUPPORTED_FORMAT	=
		"Display format not supported!";
	
	/**
	 * get short name for each format
	 */
	public String getShortName();
	
	/**
	 * @return format name
	 */
	public String getName();
	
	/**
	 * @param includeName
	 * @return text for display
	 */
	
	public String getText(boolean includeName);
	
	/**
	 * @return display text including name of format
	 */
	public String getValue();
	
}
