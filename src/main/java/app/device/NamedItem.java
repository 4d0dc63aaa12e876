/*
 * Represents a named entry in a PersistentList that is matched and keyed by its name. The flags
 * byte chosen at construction decides which optional parts are allocated: Counters when the 0x01
 * bit is set and Timeout when the 0x02 bit is set. The instance checks read the stored flags,
 * while the static checks test any flags byte before an item exists.
 */
package app.device;

import app.store.PersistentList;

import java.io.Serializable;

public class NamedItem extends PersistentList.IndexedItem
{		
	public static final byte FLAG_NONE = 0x00;
	public static final byte FLAG_COUNTERS = 0x01;
	public static final byte FLAG_SETTINGS = 0x02;
	
	public String name;
	private byte flags = FLAG_NONE;
	public Counters counters = null;
	public Timeout settings = null;
	
	public static class Counters implements Serializable
	{
		public long receivedCount = 0;
		public long sentCount = 0;
		public long errorCount = 0;
		public long retryCount = 0;
		public long totalCount = 0;			
	}
	
	public static class Timeout implements Serializable
	{
		public long timeout = 0;
	}
	
	/**
	 * For example, flags 0x03 creates both Counters and Timeout, while 0x00 leaves both null.
	 */
	public NamedItem(String name, byte flags)
	{
		this.name = name;
		
		this.flags = flags;
		if ((this.flags & FLAG_COUNTERS)==FLAG_COUNTERS)
			counters = new Counters();
		if ((this.flags & FLAG_SETTINGS)==FLAG_SETTINGS)
			settings = new Timeout();
	}
	
	public String toString()
	{
		return name;
	}
	
	public boolean matches(Object key)
	{
		// The key must be a String, or the cast throws; comparison is exact and case-sensitive.
		if (((String) key).compareTo(name) == 0)
			return true;
		else return false;
	}
	
	public Object key()
	{
		return name;
	}
	
	public boolean hasCounters()
	{
		if ((flags & FLAG_COUNTERS) == FLAG_COUNTERS)
			return true;
		else return false;
	}
		
	public static boolean hasCountersFlag(byte flags)
	{
		if ((flags & FLAG_COUNTERS) == FLAG_COUNTERS)
			return true;
		else return false;
	}
	
	public boolean hasSettings()
	{
		if ((flags & FLAG_SETTINGS) == FLAG_SETTINGS)
			return true;
		else return false;
	}
	
	public static boolean hasSettingsFlag(byte flags)
	{
		if ((flags & FLAG_SETTINGS) == FLAG_SETTINGS)
			return true;
		else return false;
	}
	
	public String getName()
	{
		return name;
	}
}
