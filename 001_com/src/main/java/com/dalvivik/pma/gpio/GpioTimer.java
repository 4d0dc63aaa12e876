/*
 * A timer entity that keeps trigger flag bits, a cycle count, a time mode and start and end times
 * in seconds from midnight, and writes them to a binary stream and reads them back. The time
 * getters filter stored values by mode: fixed mode exposes start and end, and range mode exposes
 * only the relative end. read builds a fresh timer from the same field order that write emits: id
 * short, name length short, name bytes, flags int, cycle count int, mode byte, start int, end int.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 **************************************************************************************************
 * A GPIO timer entity.
 * 
 * @see GpioEntity
 **************************************************************************************************
 */

public class GpioTimer extends GpioEntity2
{
  public static final int MAX_ID = 16;

  /* Flag Definitions */
  public static final int TRIGGER_NONE = 0x00;
  public static final int TRIGGER_START = 0x01;
  public static final int TRIGGER_STOP = 0x02;
  public static final int TRIGGER_PULSE = 0x03;
  public static final int TRIGGER_REPEAT = 0x04;

  /* Time Mode Definitions */
  public static final int TYPE_FIXED = 0x00;
  public static final int TYPE_RANGE = 0x02;

  /* Constants */
  public static final int HALF_DAY_SECONDS = 43200; // (12 * 60 * 60)
  public static final int DAY_SECONDS = 86400;

  /* Repeat Modes */
  public static final int REPEAT_OFF = 0;
  public static final int REPEAT_DAILY = 1;
  public static final int REPEAT_WEEKLY = 2;

  /**
   * New timers start with only the start trigger set, and with start and end both at 100 seconds,
   * so isTimeRange is false until one of them changes.
   */
  private int flags = TRIGGER_START;
  private int cycleCount = 1;
  private int timeMode = 0;

  private int startTime = 100; // seconds from midnight
  private int endTime = 100;

  public GpioTimer()
  {
    super();
    setState(true, STATE_ON);
    setType(3);
  }

  /**
   * True only when every bit of f is set. For example, TRIGGER_PULSE (0x03) matches only when both
   * the START and STOP bits are set, and TRIGGER_NONE (0) always matches.
   */
  public boolean hasFlag(int f)
  {
    return ((flags & f) == f);
  }

  public void setFlag(int f)
  {
    flags |= f;
  }

  public void clearFlag(int f)
  {
    flags &= ~f;
  }

  public void setCycleCount(int count)
  {
    cycleCount = count;
  }

  public int getCycleCount()
  {
    return cycleCount;
  }

  public void setTimeMode(int mode)
  {
    // Accepts 0, 1 and 2; any other value is ignored and the current mode is kept.
    if (mode < TYPE_FIXED || mode > TYPE_RANGE) return;
    timeMode = mode;
  }

  public int getTimeMode()
  {
    return timeMode;
  }

  public void setStartTime(int s)
  {
    startTime = s;
  }

  public int getStartTime()
  {
    // In any mode other than fixed this returns 0, whatever start time is stored.
    return (timeMode == TYPE_FIXED ? startTime : 0);
  }

  public void setEndTime(int e)
  {
    endTime = e;
  }

  public int getEndTime()
  {
    return (timeMode == TYPE_FIXED ? endTime : 0);
  }

  public boolean isTimeRange()
  {
    return (timeMode == TYPE_FIXED && startTime != endTime);
  }

  public void setStartTimeChecked(int s)
  {
    // Values outside 0..86399 are dropped silently; for example, 86400 leaves startTime unchanged.
    if (s < 0 || s >= DAY_SECONDS) return;
    startTime = s;
  }

  public int getEffectiveEndTime()
  {
    // Fixed mode always yields the half-day constant, and other modes yield the stored start time.
    return (timeMode == TYPE_FIXED ? HALF_DAY_SECONDS : startTime);
  }

  public void setEndTimeRaw(int e)
  {
    endTime = e;
  }

  public int getRelativeEndTime()
  {
    return (timeMode == TYPE_RANGE ? endTime : 0);
  }

  @Override
  public int getMaxId()
  {
    return MAX_ID;
  }

  @Override
  public String getEntityType()
  {
    return "Timer";
  }

  @Override
  public boolean equals(Object o)
  {
    // Equality depends only on the id, so two timers with the same id and different settings
    // compare equal.
    if (o instanceof GpioTimer && ((GpioTimer) o).getId() == getId()) return true;
    return false;
  }

  @Override
  public GpioEntity read(DataInputStream in) throws IOException
  {
    // Fills a new timer and returns it; the receiver's own fields are left untouched.
    GpioTimer temp = new GpioTimer();
    temp.setId(in.readShort());
    int len = in.readShort();
    byte[] name = new byte[len];
    in.readFully(name);
    temp.setName(new String(name));
    temp.flags = in.readInt();
    temp.cycleCount = in.readInt();
    // The mode travels as one unsigned byte, because write emits only the low 8 bits.
    temp.timeMode = in.read();
    temp.startTime = in.readInt();
    temp.endTime = in.readInt();
    return temp;
  }

  @Override
  public void write(DataOutputStream out) throws IOException
  {
    out.writeShort(getId());
    // The name is encoded in the platform default charset, and its byte length is written as a
    // short ahead of the bytes.
    byte[] name = getName().getBytes();
    out.writeShort(name.length);
    out.write(name);
    out.writeInt(flags);
    out.writeInt(cycleCount);
    out.write(timeMode);
    out.writeInt(startTime);
    out.writeInt(endTime);
  }

}
