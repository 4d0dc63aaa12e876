package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Timer entity holding flags, a mode, a kind and start and end times.
 */
public class TimerEntity extends AbstractGpioEntity
{
	/**
	 * Upper bound on timer IDs reported by getMaxId.
	 */
	public static final int MAX_ID = 16;

	public static final int KIND_DAILY = 0;
	public static final int KIND_INTERVAL = 1;
	public static final int KIND_RANGE = 2;
	
	public static final int KIND_THREE2 = 3;
	
	public static final int KIND_FOUR2 = 4;

	public static final int FLAG_NONE = 0;

	/** The last valid kind */
	public static final int KIND_RANGE_END = 2;

	/**
	 * 43200 seconds; returned by getStartTimeOrDefault for daily timers.
	 */
	public static final int HALF_DAY_SECONDS = 12 * 60 * 60;
	/**
	 * 86400 seconds; setStartTimeChecked accepts only 0 to 86399.
	 */
	public static final int DAY_SECONDS = 24 * 60 * 60;

	public static final int STATE_OFF2 = 0;
	public static final int STATE_ON2 = 1;

	public static final int STATE_TWO = 0x02;

	private int flags3 = 1;

	private int mode = 1;

	/** Current kind, KIND_DAILY up to KIND_RANGE_END */
	private int kind = KIND_DAILY;

	/** The start time */
	private int startTime = 100;

	/** The end time */
	private int endTime = 100;

	/**
	 * A new timer starts with flag bits STATE_ON2 set and a delay of 3.
	 */
	public TimerEntity()
	{
		setFlag2(true, STATE_ON2);
		setDelay(3);
	}

	/**
	 * Test if all the given flag bits are set for this entity.
	 * 
	 * @param flag the flag to check
	 * @return true if the flag is set
	 */
	public boolean hasFlag2(final int flag)
	{
		// True only when every bit of flag is set, so a flag of 0 always tests true.
		return (flags3 & flag) == flag;
	}

	/**
	 * Set the given flag bits.
	 * 
	 * @param flag the flag bits to set
	 */
	public void addFlag(final int flag)
	{
		flags3 |= flag;
	}

	/**
	 * Clear the given flag bits.
	 * 
	 * @param flag the flag bits to clear
	 */
	public void removeFlag(final int flag)
	{
		flags3 &= ~flag;
	}

	public void setMode(final int mode)
	{
		this.mode = mode;
	}

	public int getMode2()
	{
		return mode;
	}

	/**
	 * Set the kind; values outside the valid range are ignored.
	 * 
	 * @param kind the kind (KIND_DAILY up to KIND_RANGE_END)
	 */
	public void setKind(final int kind)
	{
		// Kinds 3 and 4 are rejected here even though constants exist for them.
		if (kind < KIND_DAILY || kind > KIND_RANGE_END)
			return;
		this.kind = kind;
	}

	public int getKind()
	{
		return this.kind;
	}

	public void setStartTime(final int startTime)
	{
		this.startTime = startTime;
	}

	public int getStartTime()
	{
		// Only daily timers report their stored start time; every other kind reads as 0.
		return this.kind == TimerEntity.KIND_DAILY ? this.startTime : 0;
	}

	public void setEndTime(final int endTime)
	{
		this.endTime = endTime;
	}

	public int getEndTime()
	{
		return this.kind == TimerEntity.KIND_DAILY ? this.endTime : 0;
	}

	public void setStartTimeChecked(final int time)
	{
		// Out-of-range times are silently dropped and the old start time is kept.
		if (time < 0 || time >= DAY_SECONDS)
			return;
		this.startTime = time;
	}

	public int getStartTimeOrDefault()
	{
		// Daily timers always report noon here, whatever start time is stored.
		return this.kind == KIND_DAILY ? HALF_DAY_SECONDS : this.startTime;
	}

	public void setEndTimeUnchecked(final int endTime)
	{
		this.endTime = endTime;
	}

	public int getCycleEndTime()
	{
		// The stored end time is visible through this getter only for range timers.
		return this.kind == KIND_RANGE ? this.endTime : 0;
	}
	
	public int getMaxId()
	{
		return MAX_ID;
	}

	public String getEntityType()
	{
		return "Timer";
	}

	/**
	 * Test if the given entity is an equal timer to this one. This is defined
	 * as both entities being timer entities and having the same ID.
	 * 
	 * @param other the object to compare to
	 * @return true if the timer entity ID's are the same
	 */
	public boolean equals(Object other)
	{
		// Equality is by ID alone; name, kind and times are ignored.
		return other instanceof TimerEntity && ((TimerEntity)other).getId() == getId();
	}

  /**
   * Reads a timer entity from the given stream.
   */
  public GpioEntity read(DataInputStream inStream) throws IOException
  {
    TimerEntity entity = new TimerEntity();
    entity.setId(inStream.readShort());
    int nameLen = inStream.readShort();
    byte[] nameBtye = new byte[nameLen];
    // Reads exactly nameLen bytes of the name, blocking until all have arrived.
    inStream.readFully(nameBtye);
    entity.setName(new String(nameBtye));

    entity.flags3 = inStream.readInt();
    entity.mode = inStream.readInt();
    // Kind is read as one unsigned byte and stored without the setKind range check.
    int kid = inStream.read();
    entity.kind = kid; //byte 
    entity.startTime = inStream.readInt();
    entity.endTime = inStream.readInt();
    
    return entity;
  }

  /**
   * Writes this timer entity to the given stream.
   */
  public void write(DataOutputStream outStream) throws IOException
  {
    outStream.writeShort(getId());
    // Name bytes use the platform default charset, so read must run with the same charset.
    byte nameBtye[] = getName().getBytes();
    outStream.writeShort(nameBtye.length);
    outStream.write(nameBtye);
    
    outStream.writeInt(flags3);
    outStream.writeInt(mode);
    // Only the low 8 bits of kind are written, matching the single byte read back.
    outStream.write(kind); //byte
    outStream.writeInt(startTime);
    outStream.writeInt(endTime);
  }

}
