/*
 * Holds a timer entity's flag word, interval, mode and start and end times, and serializes them as
 * a fixed sequence of fields. The mode decides what the time accessors report: absolute mode
 * exposes the stored start and end, offset-end mode exposes only the end, and other modes report
 * zero. read builds a fresh timer from the stream instead of filling this one, and write emits the
 * fields in the order read consumes them, so the two must change together.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GpioTimer extends GpioEntity2 {

  public static final int MAX_ID = 16;

  public static final int MODE_ABSOLUTE = 0;
  public static final int MODE_OFFSET_START = 1;
  public static final int MODE_OFFSET_END = 2;
  public static final int MODE_ALWAYS = 3;
  public static final int MODE_NEVER = 4;

  public static final int DEFAULT_START = 0;
  public static final int DEFAULT_MODE = MODE_OFFSET_END;
  public static final int HALF_DAY_SECONDS = 43200;
  public static final int DAY_SECONDS = 86400;

  public static final int STATE_OFF = 0;
  public static final int STATE_ON = 1;
  public static final int STATE_PENDING = 2;

  private int flags2;
  private int interval;
  private int mode;
  private int startTime;
  private int endTime;

  public GpioTimer() {
    flags2 = 1;
    interval = 1;
    mode = MODE_ABSOLUTE;
    startTime = 100;
    endTime = 100;
    setFlag2(true, 1);
    setState(3);
  }

  /**
   * True only when every bit of the mask is set; for mask 3 with flags2 equal to 1 it returns
   * false.
   */
  public boolean hasFlag2(int flag2) {
    return (flags2 & flag2) == flag2;
  }

  public void addFlag(int flag2) {
    flags2 |= flag2;
  }

  public void removeFlag(int flag2) {
    flags2 &= ~flag2;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public int getInterval() {
    return interval;
  }

  /**
   * Only modes 0 to 2 are stored; MODE_ALWAYS, MODE_NEVER or any out-of-range value leaves the
   * current mode unchanged.
   */
  public void setMode(int mode) {
    if (mode >= MODE_ABSOLUTE && mode <= MODE_OFFSET_END) {
      this.mode = mode;
    }
  }

  public int getMode2() {
    return mode;
  }

  public void setStartTime(int start) {
    startTime = start;
  }

  public int getStartTime() {
    return (mode == MODE_ABSOLUTE ? startTime : 0);
  }

  public void setEndTime(int end) {
    endTime = end;
  }

  public int getEndTime() {
    return (mode == MODE_ABSOLUTE ? endTime : 0);
  }

  /**
   * Equal start and end count as no range, so a timer holding the constructor defaults of 100 and
   * 100 reports false.
   */
  public boolean isTimeRangeSet() {
    return (mode == MODE_ABSOLUTE && startTime != endTime);
  }

  /**
   * Values outside 0 to 86399 are ignored, unlike setStartTime, which stores anything.
   */
  public void setStartSeconds(int startSeconds) {
    if (startSeconds >= 0 && startSeconds < DAY_SECONDS) {
      startTime = startSeconds;
    }
  }

  /**
   * In absolute mode this returns the fixed midday value 43200 instead of the stored start.
   */
  public int getEffectiveStart() {
    return (mode == MODE_ABSOLUTE ? HALF_DAY_SECONDS : startTime);
  }

  public void setEndSeconds(int endSeconds) {
    endTime = endSeconds;
  }

  public int getRelativeEnd() {
    return (mode == MODE_OFFSET_END ? endTime : 0);
  }

  @Override
  public int getMaxId() {
    return MAX_ID;
  }

  @Override
  public String getEntityType() {
    return "Timer";
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof GpioTimer && ((GpioTimer) obj).getId() == getId()) {
      return true;
    }
    return false;
  }

  /**
   * Reads a short id, a short byte length and that many name bytes, int flags, int interval, one
   * mode byte, int start and int end.
   */
  @Override
  public Persistable read(DataInputStream dis) throws IOException {
    GpioTimer timer = new GpioTimer();
    timer.setId(dis.readShort());
    byte[] tmp = new byte[dis.readShort()];
    dis.readFully(tmp);
    timer.setEntityName(new String(tmp));
    timer.flags2 = dis.readInt();
    timer.interval = dis.readInt();
    timer.mode = dis.read();
    timer.startTime = dis.readInt();
    timer.endTime = dis.readInt();
    return timer;
  }

  @Override
  public void write(DataOutputStream dos) throws IOException {
    dos.writeShort(getId());
    byte[] tmp = getEntityName().getBytes();
    dos.writeShort(tmp.length);
    dos.write(tmp);
    dos.writeInt(flags2);
    dos.writeInt(interval);
    // write(int) emits only the low eight bits, so the mode survives the round trip only for
    // values 0 to 255, read back unsigned.
    dos.write(mode);
    dos.writeInt(startTime);
    dos.writeInt(endTime);
  }

}
