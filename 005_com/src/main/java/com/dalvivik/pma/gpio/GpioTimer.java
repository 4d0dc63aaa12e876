package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A timer entity.
 */
public class GpioTimer extends DisplayItem {

  public static final int MAX_ID = 16;

  public static final int TYPE_DAILY = 0;

  public static final int TYPE_ONCE = 1;

  public static final int TYPE_WEEKLY = 2;

  public static final int TYPE_INTERVAL = 3;

  public static final int TYPE_CONTINUOUS = 4;

  public static final int FLAG_NONE = 0x00000000;

  public static final int FLAG_REPEAT = 0x00000002;

  /**
   * 43200 seconds; DAY_SECONDS is 86400.
   */
  public static final int HALF_DAY_SECONDS = (60 * 60 * 12);

  public static final int DAY_SECONDS = (HALF_DAY_SECONDS * 2);

  // Timer modes
  public final static int MODE_CONTINUOUS = 0;

  public final static int MODE_PULSED = 1;

  public final static int MODE_REPEATED = 2;

  private int flags;

  // one type, daily, once, weekly, interval, or continuous.
  private int type = TYPE_ONCE;

  private int mode = MODE_CONTINUOUS;

  private int onTime = 100;

  private int offTime = 100;

  public GpioTimer() {
    // flags starts at 1, a bit with no named constant here, not at FLAG_NONE.
    flags = 1;
    setUsage(true, 1);
    setEdge(3);
  }

  /**
   * @return true if the specified flag is set. */ 
  public boolean hasFlag(int flag) {
    // True only when every bit in flag is set; hasFlag(0) is always true.
    return ((flags & flag) == flag);
  }

  public void addFlag(int flag) {
    flags |= flag;
  }

  public void removeFlag(int flag) {
    flags &= ~flag;
  }

  public void setType(int newType) {
    type = newType;
  }

  public int getType() {
    return type;
  }

  /**
   * @param newMode mode to apply to this timer
   */
  public void setMode(int newMode) {
    // Values outside 0 to 2 are ignored, and the mode is left unchanged.
    if ((newMode >= MODE_CONTINUOUS) && (newMode <= MODE_REPEATED)) {
      mode = newMode;
    }
  }

  /**
   * @return the mode assigned to this timer
   * @see #MODE_CONTINUOUS
   * @see #MODE_PULSED
   * @see #MODE_REPEATED
   */
  public int getMode() {
    return mode;
  }

  public void setOnTime(int time) {
    onTime = time;
  }

  /**
   * @see #setOnTime
   * @return 0 if the timer is not in continuous mode, or return the applied value
   *   if it is continuous
   */
  public int getOnTime() {
    // onTime and offTime are still kept in the other modes; only the getters report 0.
    return (mode == MODE_CONTINUOUS) ? onTime : 0;
  }

  public void setOffTime(int time) {
    offTime = time;
  }

  /**
   * @see #setOffTime
   * @see #setOnTime
   * @return 0 if the timer is not in continuous mode, or return the applied value
   *   if it is continuous
   */
  public int getOffTime() {
    return (mode == MODE_CONTINUOUS) ? offTime : 0;
  }

  /**
   * @param time set the On time (must be under 24 hours).
   */
  public void setOnTimeChecked(int time) {
    if ((time >= 0) && (time < DAY_SECONDS)) {
      onTime = time;
    }
  }

  /**
   * @return the current onTime value, or HALF_DAY_SECONDS if the timer is
   * in continuous mode.
   *
   * @see #HALF_DAY_SECONDS
   * @see #setOnTime
   * @see #getOnTime
   */
  public int getEffectiveOnTime() {
    // In continuous mode this returns the half-day value of 43200 instead of the stored onTime.
    return (mode == MODE_CONTINUOUS) ? HALF_DAY_SECONDS : onTime;
  }

  /**
   * Set how much time passes between applying pulses, in a repeating timer
   * @param time
   */
  public void setPulseOffTime(int time) {
    // This shares its field with setOffTime, so setting one overwrites the other.
    offTime = time;
  }

  /**
   * @return the current offTime value, or 0 if the timer is not in repeated mode.
   */
  public int getPulseOffTime() {
    return (mode == MODE_REPEATED) ? offTime : 0;
  }

  public int getMaxId() {
    return MAX_ID;
  }

  public String getEntityType() {
    return "Timer";
  }

  /**
   * Equality depends on the id alone, so two timers with different settings but the same id are
   * equal; hashCode is not overridden here to match.
   */
  public boolean equals(Object other) {
    return ((other instanceof GpioTimer) && (((GpioTimer) other).getId() == getId()));
  }

  /**
   * Returns a new timer and leaves this one unchanged. The field order must match write exactly:
   * id, name length and bytes, flags, type, one mode byte, onTime and offTime.
   */
  public GpioEntity2 read(DataInputStream dIn)
      throws IOException {

    GpioTimer timer = new GpioTimer();
    timer.setId(dIn.readShort());
    byte[] b = new byte[dIn.readShort()];
    // readFully fills the whole array, and the name bytes are decoded with the
    // platform charset, as in write.
    dIn.readFully(b);
    timer.setName(new String(b));
    timer.flags = dIn.readInt();
    timer.type = dIn.readInt();
    timer.mode = dIn.read();

    timer.onTime = dIn.readInt();
    timer.offTime = dIn.readInt();

    return timer;
  }

  public void write(DataOutputStream dOut)
      throws IOException {
    dOut.writeShort(getId());
    byte[] b = getName().getBytes();
    dOut.writeShort(b.length);
    dOut.write(b);
    dOut.writeInt(flags);
    dOut.writeInt(type);
    // Only the low byte of mode is written; this is enough for the values 0 to 2.
    dOut.write(mode);

    dOut.writeInt(onTime);
    dOut.writeInt(offTime);
  }
}
