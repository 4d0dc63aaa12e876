package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class SendReport extends AgmAction {

  public static final int TARGET_LCD_LINE_1 = 0;
  /**
   * Shares the value 0 with TARGET_LCD_LINE_1.
   */
  public static final int MODE_TIMED = 0;
  public static final int TARGET_LCD_LINE_2 = 1;
  public static final int TARGET_SERIAL = 2;
  public static final int TARGET_PARALLEL = 3;
  public static final int TARGET_ETHERNET_DEBUG = 4;
  public static final int TARGET_ETHERNET_ADAPTER = 5;

  public static final int TARGET_UCP_OUT = 6;

  /**
   * Both the channel list and the targets use 6 for UCP.
   */
  public static final int CHANNEL_UCP = 6;

  // back channel use
  public static final int CHANNEL_BACK = 0;
  public static final int CHANNEL_STATUS = 1;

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
   * The field does two jobs: for LCD targets it holds milliseconds, 0 meaning infinite; for
   * Ethernet targets it holds an index into CHANNEL_NAMES.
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

  public void setTarget(int target2) {
    target = target2;
  }

  public Object getTimeout() {
    return new Long(timeout);
  }

  public void setTimeout(Object timeout2) {
    if (timeout2 instanceof Number)
      timeout = ((Number) timeout2).longValue();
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

  public boolean usesGpioEntity(int kind, int index, DefaultMutableTreeNode content2) {
    // The result is true only if this call added a node.
    int colsNoMax = content2.getChildCount();
    if (kind == 2 && index == entityIndex) {
      content2.add(createInfoNode());
    }
    return content2.getChildCount() > colsNoMax;
  }

  /**
   * The record size must agree with the per-target fields that write emits and read consumes.
   */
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
   * The record length short is not read here; the stream is expected to be positioned at the
   * entity index.
   */
  public GpioEntity read(DataInputStream input2) throws IOException {
    SendReport result = new SendReport();
    result.entityIndex = input2.readShort();
    result.target = input2.readShort();
    switch (result.target) {
      case TARGET_LCD_LINE_1:
      case TARGET_LCD_LINE_2:
        result.timeout = input2.readInt();
        break;

      case TARGET_ETHERNET_DEBUG:
      case TARGET_ETHERNET_ADAPTER:
        result.timeout = input2.readShort();
        break;
    }
    return result;
  }

  protected void writeParameters(DataOutputStream output2) throws IOException {
    output2.writeShort(getRecordSize());
    output2.writeShort(entityIndex);
    output2.writeShort(target);
    switch (target) {
      case TARGET_LCD_LINE_1:
      case TARGET_LCD_LINE_2:
        // Only the low 32 bits are written; a larger timeout is truncated.
        output2.writeInt((int) (timeout & 0xFFFFFFFF));
        break;

      case TARGET_ETHERNET_DEBUG:
      case TARGET_ETHERNET_ADAPTER:
        // Only the low 16 bits of the channel value are written.
        output2.writeShort((int) (timeout & 0xFFFF));
        break;

    }
  }
}
