package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A timer entity.
 */
public class TimerEntity extends AbstractGpioEntity {
	/** Highest timer id value */
	public static final int MAX_ID = 16;
	
	public static final int MODE_OFF    = 0;
	
	public static final int MODE_ONCE   = 1;
	
	public static final int MODE_DAILY = 2;
	
	public static final int MODE_WEEKLY = 3;
	
	public static final int MODE_MONTHLY = 4;
	
	public static final int UNIT_ZERO = 0;
	
	public static final int UNIT_TWO = 2;
	
	/** Half a day */
	public static final int HALF_DAY = 86400/2;
	
	/** One full day in seconds */
	public static final int ONE_DAY  = 86400;
	
	public static final int SOURCE_FIXED   = 0;
	
	public static final int SOURCE_RELATIVE  = 1;
	
	public static final int SOURCE_CYCLIC  = 2;
	
	/** Flags for the timer entity */
	private int flags = 1;
	
	/** Timer period */
	private int period = 1;
	 
	/** Timer mode */
	private int mode = MODE_OFF;
	/** Start time */   
	private int startTime = 100;
	/** End time */
	private int endTime = 100;
	
	/**
	 * Create a timer entity.
	 */
	public TimerEntity() {
		// New timers start out relative, using the option bit for SOURCE_RELATIVE.
		setOptionBits(true, SOURCE_RELATIVE);
		setLength(3);
	}
	
	/**
	 * Return whether a certain flag is set.
	 * 
	 * @param flag the flag
	 * @return <code>true</code> if set; <code>false</code> otherwise
	 */
	public boolean hasFlag(int flag) {
		// True only when every bit of flag is set, so a mask with several bits needs all of them.
		return (flags&flag) == flag;
	}

	/**
	 * Set a flag.
	 * 
	 * @param flag the flag to set
	 */
	public void setFlag(int flag) {
		flags |= flag;
	}

	/**
	 * Clear a flag.
	 * 
	 * @param flag the flag to clear
	 */
	public void clearFlag(int flag) {
		flags &= ~flag;
	}

	/**
	 * Set the period.
	 * 
	 * @param period the period
	 */
	public void setPeriod(int period) {
		this.period = period;
	}

	/**
	 * Returns the time period.
	 * 
	 * @return the period
	 */
	public int getPeriod() {
		return period;
	}

	/**
	 * Set the timer mode.
	 * 
	 * @param mode the mode, from MODE_OFF to MODE_DAILY; other values are ignored
	 */
	public void setMode(int mode) {
		// Only modes 0 through 2 are accepted; MODE_WEEKLY and MODE_MONTHLY are dropped silently.
		if (mode >= MODE_OFF && mode <= MODE_DAILY) {
			this.mode = mode;
		}
	}

	/**
	 * Returns the mode.
	 * 
	 * @return the mode
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Set the start time in seconds.
	 * 
	 * @param time the start time in seconds
	 */
	public void setStartTime(int time) {
		startTime = time;
	}
	
	/**
	 * Get the start time in seconds
	 * 
	 * @return the start time, or zero if the mode is not MODE_OFF
	 */
	public int getStartTime() {
		// Start and end times are reported only in MODE_OFF and read as 0 otherwise, while the
		// stored fields stay unchanged.
		return (mode == MODE_OFF) ? startTime : 0;
	}
	
	/**
	 * Set the end time.
	 * 
	 * @param time the end time
	 */
	public void setEndTime(int time) {
		endTime = time;
	}
	
	/**
	 * Get the end time.
	 * 
	 * @return the end time, or zero if the mode is not MODE_OFF
	 */
	public int getEndTime() {
		return (mode == MODE_OFF) ? endTime : 0;
	}
	
	/**
	 * Set the timer of day.
	 * @param time the time of day, from 0 to one day in seconds
	 */
	public void setTimeOfDay(int time) {
		// Times outside 0 to 86399 seconds are ignored and the old start time stays in place.
		if (time < 0 || time >= ONE_DAY) {
			// ignore
		} else {
			startTime = time;
		}
	}
		
	/**
	 * Get the time of day.  Half a day is reported when the mode is MODE_OFF.
	 * 
	 * @return time the time of day, from 0 to one day in seconds
	 */
	public int getTimeOfDay() {
		// Time of day and repeat time reuse startTime and endTime; in MODE_OFF the time of day
		// reads 43200.
		return (mode == MODE_OFF) ? HALF_DAY : startTime;
	}

	/**
	 * Set the repeat time.
	 * @param time the repeat time
	 */
	public void setRepeatTime(int time) {
		endTime = time;
	}
		
	/**
	 * Get the repeat time.
	 * 
	 * @return the repeat time, or zero if the mode is not MODE_DAILY
	 */
	public int getRepeatTime() {
		return (mode == MODE_DAILY) ? endTime : 0;
	}
	
	public int getMaxId() {
		return MAX_ID;
	}

	public String getEntityType() {
		return "Timer";
	}
	
	public boolean equals(Object obj) {
		return obj instanceof TimerEntity ? ((TimerEntity)obj).getId() == getId() : false; 
	}
		
	/**
	 * Field order must match write: id, name length and bytes, flags, period, a single mode byte,
	 * start and end. A short read of the name buffer is not detected.
	 */
	public GpioEntity read(DataInputStream in) throws IOException {
		TimerEntity entity = new TimerEntity();
		
		entity.setId(in.readShort());
		int length = in.readShort();
		byte[] buf = new byte[length];
		in.read(buf);
		entity.setIdentifier(new String(buf));
		entity.flags = in.readInt();
        entity.period = in.readInt();
		// The mode is stored in one byte and is not checked against setMode's range.
		entity.mode = in.read();
		entity.startTime = in.readInt();
		entity.endTime = in.readInt();

		return entity;
	}
	
	public void write(DataOutputStream out) throws IOException {
		out.writeShort(getId());
		// The name is encoded with the platform default charset on both write and read.
		byte[] buf = getIdentifier().getBytes();
		out.writeShort(buf.length);
		out.write(buf);
		out.writeInt(flags);
		out.writeInt(period);
        out.write(mode);
		out.writeInt(startTime);
		out.writeInt(endTime);
	}
}
