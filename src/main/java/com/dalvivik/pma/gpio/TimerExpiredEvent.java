/*
 * An event for an expired timer, which names the timer by an id looked up in entity category 7.
 * loadBytes reads that id from a byte block. write emits it as a length-prefixed block followed by
 * a fixed int.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.util.NamedEntity;

public class TimerExpiredEvent extends GpioSimpleEvent  {

  /**
   * Stays -1 until setTimerId or loadBytes sets it.
   */
  private int timerId = -1;

  public TimerExpiredEvent() {
    super("Timer Expired", 131073);
    groupID = -2147352576;
    hasParameters = true;
    defineEntity = 7;
  }

  public void setTimerId(int timerId) {
    this.timerId = timerId;
  }
  public int getTimerId() {
    return timerId;
  }

  public String getInfo() {
    String sub = "Timer ";
    GpioEntity e = GpioProperties.getEntity(timerId, 7);
    if (e == null)
      sub += "not found'.";
    else
      sub += '\u0100' + e.getName() + '\u0100' + " expired.";
    return sub;
  }

  /**
   * Adds an info node and returns true only for category 7 with a matching id.
   */
  public boolean usesGpioEntity(int fileCategory, int entityId, DefaultMutableTreeNode addTo) {
    boolean add = false;
    if (fileCategory == 7) {
      if (entityId == timerId) { // reference to me
        add = true;
        addTo.add(createInfoNode());
      }
    }
    return add;
  }

  public void loadBytes(byte[] b) throws IOException {
      DataInputStream dis = new DataInputStream(new ByteArrayInputStream(b));
      // Reads only the first two bytes, as a signed short; fewer than two bytes throw
      // EOFException.
      timerId = dis.readShort();
  }

  public void write(DataOutputStream os) throws IOException {
    // length of the event-specific data, then the data
    ByteArrayOutputStream ba = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(ba);
    // Two bytes, so the length written is always 2, and only the low 16 bits of timerId are kept.
    dos.writeShort(timerId);
    byte[] otherData = ba.toByteArray();
    os.writeShort(otherData.length);
    os.write(otherData);
    os.writeInt(131073);
  }
}
