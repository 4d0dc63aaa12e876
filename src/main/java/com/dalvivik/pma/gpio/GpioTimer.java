/*
 * Holds a timer entity's flags, repeat count, mode and two general parameters, and converts them
 * to and from a binary stream. param1 and param2 change meaning with the mode: in delay mode they
 * hold the repeating delay and the initial delay, otherwise the time of day and the week-day
 * value, and getters return 0 or DEFAULT_TIME when the mode does not match. read fills a new
 * instance instead of this one, in the same order write emits: short id, short name length, name
 * bytes, int flags, int repeat count, one mode byte, then both params as ints.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This represents a Timer.
 */

public class GpioTimer extends GpioBaseEntity {

  // ----------------------------------------
  // CONSTANTS

  public static final int MAX_ID = 16;
  public static final int MODE_DELAY = 0;
  public static final int MODE_DAILY = 1;
  public static final int MODE_WEEKLY = 2;
  public static final int MODE_MONTHLY = 3;
  public static final int MODE_YEARLY = 4;
  public static final int FIRST_MODE = MODE_DELAY;
  public static final int LAST_MODE = MODE_WEEKLY;
  public static final int DEFAULT_TIME = 12*60*60; // 12 hours after midnight

  /**
   * Seconds in a day (86400), so setTime accepts 0 to 86399.
   */
  public static final int MAX_TIME = 24*60*60;

  /**
   * Flags are bit masks combined with OR; testFlag(FLAG_NONE) is always true because masking with
   * 0 gives 0.
   */
  public final static int FLAG_NONE = 0;
  public final static int FLAG_REPEAT = 1;
  public final static int FLAG_POWER_UP = 2;

  // ----------------------------------------
  // VARIABLES

  private int flags = GpioTimer.FLAG_REPEAT;
  private int repeatCount = 1;
  private int mode = MODE_DELAY;
  /**
   * Both parameters start equal, so a new timer reports no initial delay.
   */
  private int param1 = 100;
  private int param2 = 100;

  // ----------------------------------------
  // METHODS

  public GpioTimer() {
    setOption(true, 1);
    setLevel(3);
  }

  public boolean testFlag(int flag) {
    // True only if every bit of the argument is set, e.g. testFlag(3) needs both repeat and
    // power-up.
    return (flags&flag)==flag;
  }

  public void setFlag(int flag) {
    flags |= flag;
  }

  public void clearFlag(int flag) {
    flags &= ~flag;
  }

  public void setOcurrences(int occurrences) {
    repeatCount = occurrences;
  }

  public int getOcurrences() {
    return repeatCount;
  }

  public void setMode(int mode) {
    // Values outside 0 to 2 are ignored and the previous mode stays, so monthly and yearly cannot
    // be set here.
    if (mode>=MODE_DELAY && mode<=MODE_WEEKLY) {
      this.mode = mode;
    }
  }

  public int getMode() {
    return mode;
  }

  public void setDelay(int delay) {
    // Shares param1 with setTime, so the last call of either wins.
    param1 = delay;
  }

  public int getDelay() {
    return mode==MODE_DELAY ? param1 : 0;
  }

  public void setIntitalDelay(int delay) {
    param2 = delay;
  }

  public int getInitialDelay() {
    return mode==MODE_DELAY ? param2 : 0;
  }

  public boolean hasInitialDelay() {
    // An initial delay counts only when it differs from the repeating delay, e.g. 100 and 250
    // gives true.
    return mode==MODE_DELAY && param1!=param2;
  }

  public void setTime(int time) {
    // An out-of-range time is silently dropped.
    if (time>=0 && time<MAX_TIME) {
      param1 = time;
    }
  }

  public int getTime() {
    return mode==MODE_DELAY ? DEFAULT_TIME : param1;
  }

  public void setWeekDays(int days) {
    param2 = days;
  }

  public int getWeekDays() {
    return mode==MODE_WEEKLY ? param2 : 0;
  }

  public int getMaxId() {
    return MAX_ID;
  }

  public String getEntityType() {
    return "Timer";
  }

  public boolean equals(Object other) {
    // Equality compares ids only; name and settings are ignored.
    return other instanceof GpioTimer ? ((GpioTimer)other).getId()==getId() : false;
  }

  public GpioEntity read(DataInputStream dis) throws IOException {
    GpioTimer timer = new GpioTimer();

    timer.setId(dis.readShort());

    byte[] nameBuf = new byte[dis.readShort()];
    dis.readFully(nameBuf);
    timer.setName(new String(nameBuf));

    timer.flags = dis.readInt();
    timer.repeatCount = dis.readInt();
    // The mode byte is stored as read, without the range check in setMode.
    timer.mode = dis.read();
    timer.param1 = dis.readInt();
    timer.param2 = dis.readInt();

    return timer;
  }

  public void write(DataOutputStream dos) throws IOException {
    dos.writeShort(getId());
    byte[] nameBuf = getName().getBytes();
    dos.writeShort(nameBuf.length);
    dos.write(nameBuf);
    dos.writeInt(flags);
    dos.writeInt(repeatCount);
    dos.write(mode);
    dos.writeInt(param1);
    dos.writeInt(param2);
  }

}
