/*
 * Holds a Send Report action: which entity to send, the target it goes to, and one option whose
 * meaning depends on the target. getInfo builds its display text from these fields.
 * writeParameters and read carry them in a record whose length getRecordSize picks from the
 * target, so the three switches on target must agree.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class SendReport extends AgmAction {

  public static final int TARGET_LCD_LINE_1 = 0;
  public static final int MODE_TIMED = 0;
  public static final int TARGET_LCD_LINE_2 = 1;
  public static final int TARGET_SERIAL = 2;
  public static final int TARGET_PARALLEL = 3;
  public static final int TARGET_ETHERNET_DEBUG = 4;
  public static final int TARGET_ETHERNET_ADAPTER = 5;

  public static final int TARGET_UCP_OUT = 6;

  public static final int CHANNEL_UCP = 6;

  // back channel use
  public static final int CHANNEL_BACK = 0;
  public static final int CHANNEL_STATUS = 1;

  /**
   * Indexed by target, so target must lie in 0..6 for getInfo.
   */
  public static final String TARGET_NAMES[] =
    { "LCD Line 1",
      "LCD Line 2",
      "Serial",
      "Parallel",
      "Ethernet Debug",
      "Ethernet Adapter",
      " UCP Out" };

  public static final String CHANNEL_NAMES[] = { "Back Channel", "Status" };

  private int entityIndex = -1;

  private int target = 0;

  /**
   * For the two LCD targets this is a display time in milliseconds, with 0 meaning infinite; for
   * the two Ethernet targets it holds a CHANNEL_NAMES index; other targets do not use it.
   */
  private long timeout = 10;

  public SendReport() {
    super("Send Report", 1282);
    defineEntity = 2;
  }

  public int getEntityIndex() {
    return entityIndex;
  }

  public void setEntityIndex(int index) {
    entityIndex = index;
  }

  public int getTarget() {
    return target;
  }

  public void setTarget(int newTarget) {
    target = newTarget;
  }

  public Object getTimeout() {
    return new Long(timeout);
  }

  /**
   * Values that are not a Number, including null, leave the timeout unchanged.
   */
  public void setTimeout(Object newTimeout) {
    if (newTimeout instanceof Number)
      timeout = ((Number) newTimeout).longValue();
  }

  public String getInfo() {
    GpioBaseEntity item = GpioProperties.getEntity(entityIndex, 2);
    return "Send "
      + '\u0100'
      + item
      + '\u0100'
      + " to "
      + '\u0100'
      + TARGET_NAMES[target]
      + '\u0100'
      + describeOptions();
  }

  private String describeOptions() {
    switch (target) {
      case TARGET_LCD_LINE_1:
      case TARGET_LCD_LINE_2:
        // Integer division drops the remainder: a timeout of 2500 shows as 2 s.
        String count =
          ", time is "
            + (timeout == 0
              ? '\u0104' + "infinite" + '\u0104'
              : '\u0104' + "" + (timeout / 1000) + "" + '\u0104' + " s.");
        return count;

      case TARGET_ETHERNET_DEBUG:
      case TARGET_ETHERNET_ADAPTER:
        // Nothing is shown if the stored channel is not 0 or 1.
        if (timeout < 0 || timeout >= CHANNEL_NAMES.length)
          return "";
        return ", " + '\u0100' + CHANNEL_NAMES[(int) timeout] + '\u0100';

      default:
        return "";
    }
  }

  public boolean usesGpioEntity(int kind, int index, DefaultMutableTreeNode parentNode) {
    // Reports true only when this call added an info node, by comparing the child counts before
    // and after.
    int colsNoMax = parentNode.getChildCount();
    if (kind == 2 && index == entityIndex) {
      parentNode.add(createInfoNode());
    }
    return parentNode.getChildCount() > colsNoMax;
  }

  private int getRecordSize() {
    switch (target) {
      case TARGET_LCD_LINE_1:
      case TARGET_LCD_LINE_2:
        return 8; // 2 entity + 2 target + 4 timeout

      case TARGET_ETHERNET_DEBUG:
      case TARGET_ETHERNET_ADAPTER:
        return 6; // 2 entity + 2 target + 2 channel

      default:
        return 4; // 2 entity + 2 target
    }
  }

  /**
   * Builds a new action from the stream rather than filling this one; targets without an option
   * field keep the default timeout of 10.
   */
  public GpioEntity read(DataInputStream in) throws IOException {
    SendReport result = new SendReport();
    result.entityIndex = in.readShort();
    result.target = in.readShort();
    switch (result.target) {
      case TARGET_LCD_LINE_1:
      case TARGET_LCD_LINE_2:
        result.timeout = in.readInt();
        break;

      case TARGET_ETHERNET_DEBUG:
      case TARGET_ETHERNET_ADAPTER:
        result.timeout = in.readShort();
        break;
    }
    return result;
  }

  protected void writeParameters(DataOutputStream out) throws IOException {
    out.writeShort(getRecordSize());
    out.writeShort(entityIndex);
    out.writeShort(target);
    switch (target) {
      case TARGET_LCD_LINE_1:
      case TARGET_LCD_LINE_2:
        // Only the low bytes are written: the LCD time as 32 bits and the channel as 16 bits,
        // matching the readInt and readShort in read.
        out.writeInt((int) (timeout & 0xFFFFFFFF));
        break;

      case TARGET_ETHERNET_DEBUG:
      case TARGET_ETHERNET_ADAPTER:
        out.writeShort((int) (timeout & 0xFFFF));
        break;

    }
  }
}
