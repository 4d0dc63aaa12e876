/*
 * Action that sends a report about a target entity, looked up as type 2, to one of seven
 * destinations. What the time field means depends on the destination. read, write and
 * payloadLength all switch on the destination the same way: LCD lines carry a 32-bit time, the two
 * Ethernet destinations carry a 16-bit channel index, and the rest carry nothing beyond target and
 * destination.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * SendReportEntity - Data describing a Send Report behavior.
 *
 */
public class SendReportEntity
    extends LabelAction {

  public static final int KIND_NONE = 0x00;
  public static final int DEST_LCD_LINE_1 = 0x00; // Send report to LCD line 1
  public static final int DEST_LCD_LINE_2 = 0x01; // Send report to LCD line 2
  public static final int DEST_SERIAL = 0x02; // Send report to serial
  public static final int DEST_PARALLEL = 0x03; // Send report to parallel
  public static final int DEST_ETHERNET_DEBUG = 0x04; // Send report to ethernet debug
  public static final int DEST_ETHERNET_ADAPTER = 0x05; // Send report to Ethernet Adapter
  public static final int DEST_UCP_OUT = 0x06; // Send report to UCP out Adapter
  /**
   * Alias with the same value as DEST_UCP_OUT.
   */
  public static final int DEST_UCP = DEST_UCP_OUT;

  // channels for the Ethernet destinations
  public static final int CHANNEL_BACK = 0x00;
  public static final int CHANNEL_STATUS = 0x01;

  private int targetId = -1;
  private int destination = DEST_LCD_LINE_1;
  private long time = 0x000A; //milliseconds for LCD lines, channel index for Ethernet

  /**
   * Indexed by destination: seven names for 0x00 through 0x06.
   */
  public static final String DESTINATION_NAMES[] = {
      "LCD Line 1",
      "LCD Line 2",
      "Serial",
      "Parallel",
      "Ethernet Debug",
      "Ethernet Adapter",
      " UCP Out"};

  public static final String CHANNEL_NAMES[] = {
      "Back Channel",
      "Status"};

  public SendReportEntity() {
    super("Send Report", 1282);
    groupId = 2;
  }

  //-----------------
  // accessors
  //-----------------

  /**
   * Get the target GPIO entity id
   */
  public int getTargetId() {
    return targetId;
  }

  public void setTargetId(int value) {
    targetId = value;
  }

  public int getDestination() {
    return destination;
  }

  public void setDestination(int value) {
    destination = value;
  }

  public Object getTime() {
    return new Long(time);
  }

  public void setTime(Object value) {
    if (value instanceof Number) {
      // A value that is not a Number is ignored and the old time is kept.
      time = ( (Number) value).longValue();
    }
  }

  //-----------------
  // operations
  //-----------------

  public String describe() {
    AbstractGpioEntity them = manager.findEntity(targetId, 2);
    // The target goes in through string concatenation, so a target that is not found shows as
    // null.
    return "Send Ā" + them + 'Ā' + " to " + 'Ā' + DESTINATION_NAMES[destination] + 'Ā' + describeTimeSuffix();
  }

  private String describeTimeSuffix() {
    switch (destination) {
      case DEST_LCD_LINE_1:
      case DEST_LCD_LINE_2:
        // Milliseconds are shown as whole seconds by integer division: 2500 gives 2 s, and the
        // default 10 gives 0 s. A time of 0 means infinite.
        return ", time is " + (time == 0 ? "ĄinfiniteĄ" : "Ą" + (time / 1000) + "" + 'Ą' + " s.");

      case DEST_ETHERNET_DEBUG:
      case DEST_ETHERNET_ADAPTER:
        // Here time holds a channel index, 0 or 1, into CHANNEL_NAMES.
        return ", Ā" + CHANNEL_NAMES[ (int) time] + 'Ā';

      default: break;
    }
    return "";
  }

  public boolean usesGpioEntity(int type, int id, DefaultMutableTreeNode parent) {
    int oldCount = parent.getChildCount();
    if (type == 2) {
      if (id == targetId) {
        parent.add(createTreeNode());
      }
    }
    return parent.getChildCount() > oldCount;
  }

  /**
   * Byte count after the length prefix: 2 for the target and 2 for the destination, plus 4 for an
   * int time (8 in total) or 2 for a short channel (6).
   */
  private int payloadLength() {
    switch (destination) {
      case DEST_LCD_LINE_1:
      case DEST_LCD_LINE_2:
        return 8;

      case DEST_ETHERNET_DEBUG:
      case DEST_ETHERNET_ADAPTER:
        return 6;
    }
    return 4;
  }

  public GpioEntity read(DataInputStream stream) throws IOException {
    SendReportEntity it = new SendReportEntity();
    it.setGpioProperties(manager);
    // readShort sign-extends, so a stored 0xFFFF comes back as the default -1.
    it.targetId = stream.readShort();
    it.destination = stream.readShort();
    // Mirrors write: only LCD and Ethernet destinations carry a time value.
    switch (it.destination) {
      case DEST_LCD_LINE_1:
      case DEST_LCD_LINE_2:
        it.time = stream.readInt();
        break;

      case DEST_ETHERNET_DEBUG:
      case DEST_ETHERNET_ADAPTER:
        it.time = stream.readShort();
        break;
    }
    return it;
  }

  public void write(DataOutputStream stream) throws IOException {
    // After the superclass data comes the length, then the target, the destination and the
    // optional time.
    super.write(stream);
    stream.writeShort(payloadLength());
    stream.writeShort(targetId);
    stream.writeShort(destination);
    switch (destination) {
      case DEST_LCD_LINE_1:
      case DEST_LCD_LINE_2:
        stream.writeInt( (int) (time & 0xFFFFFFFF));
        break;

      case DEST_ETHERNET_DEBUG:
      case DEST_ETHERNET_ADAPTER:
        // Only the low 16 bits of time are kept.
        stream.writeShort( (int) (time & 0xFFFF));
        break;
    }
  }
}
