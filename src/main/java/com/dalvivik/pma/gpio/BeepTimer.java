/*
 * A beep action whose repeat count, clamped to 1 to 5, is written and read as a fixed-size event
 * record.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BeepTimer extends FlaggedAction {

  private int beepCount = 1, offset = 0, flags4 = 0;

  public BeepTimer() {
    super("Beep", 18);
    this.hasParameters = true;
  }

  public void setBeepCount(int count) {
    // For example, 0 becomes 1 and 9 becomes 5.
    this.beepCount = (count < 1) ? 1 : (count > 5) ? 5 : count;
  }

  public int getBeepCount() {
    return this.beepCount;
  }

  public String getInfo() {
    return this.name + " " + '\u0104' + this.beepCount + '\u0104' + " times.";
  }

  /**
   * Reads only the three body fields into a new instance, without clamping the count; the leading
   * short, id and length that write emits are not read here.
   */
  public GpioEntity read(DataInputStream in) throws IOException {
    BeepTimer beep = new BeepTimer();

    beep.beepCount = in.readShort();
    beep.offset = in.readInt();
    beep.flags4 = in.readInt();

    return beep;
  }

  public void write(DataOutputStream out) throws IOException {
    out.writeShort(0);
    out.writeInt(this.id);
    // 10 bytes: a 2-byte count plus two 4-byte ints.
    out.writeShort(10); // Beep event body length.
    out.writeShort(this.beepCount);
    out.writeInt(this.offset);
    out.writeInt(this.flags4);
  }
}
