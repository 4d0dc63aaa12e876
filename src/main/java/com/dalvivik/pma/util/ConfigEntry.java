/*
 * Holds a title, two values picked by index, and an entry string whose text before its first colon
 * is the key.
 */
package com.dalvivik.pma.util;

import java.util.Observable;

public class ConfigEntry extends Observable
{
	String title		= "";
	String valueA		= "";
	String valueB		= "";
	String entry		= "";
	
	public static final int INDEX_A = 0;
	public static final int INDEX_B = 1;

	public String getValue(int l)
	{
		// Any index other than 0, not just INDEX_B, selects valueB.
		return(l == 0 ? valueA : valueB);
	}

	public void setValue(int l, String s)
	{
		if(l == 0) {
			valueA = s;
		} else {
			valueB = s;
		}
	}

	public String getEntryKey()
	{
		String s = "";
		// With no colon the key is empty; "speed:9" gives "speed".
		if(entry.indexOf(":") != -1) {
			s = entry.substring(0, entry.indexOf(":"));
		}
		return(s);
	}

	public String getEntry()
	{
		return(entry);
	}

	public String getTitle()
	{
		return(title);
	}

	public void setTitle(String s)
	{
		title = s;
	}

	public void setEntry(String s)
	{
		entry = s;
	}
}
