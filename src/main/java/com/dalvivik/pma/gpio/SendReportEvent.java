/*
 * A Send Report command that holds a target entity, a mode and a timeout. It builds a display
 * description and reads and writes itself in a binary form whose payload size and timeout width
 * depend on mode. The destinations offered for each printer model come from a static table filled
 * in the static block. write emits the parent header, a short payload size, then target, mode and
 * the mode-dependent timeout. read begins at the target field, so the header and size must already
 * be consumed.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.util.LabeledValue;

public class SendReportEvent extends PaaStateCommand
{
  public static final int           DEST_LCD_LINE_1             = 0;
  public static final int           DEST_LCD_LINE_1_ALT         = DEST_LCD_LINE_1;

  public static final int           DEST_LCD_LINE_2             = 1;

  public static final int           DEST_SERIAL                 = 2;

  public static final int           DEST_PARALLEL               = 3;

  public static final int           DEST_ETHERNET_DEBUG         = 4;

  public static final int           DEST_ETHERNET_ADAPTER       = 5;

  public static final int           DEST_UCP_OUT                = 6;

  public static final int           DEST_GRAPHIC_PANEL          = 7;
  public static final int           DEST_GRAPHIC_PANEL_ALT      = DEST_GRAPHIC_PANEL;

  public static final int           MODE_TIMED_0                = 0;
  public static final int           MODE_TIMED_1                = 1;

  public static final int           MODE_TEXT_0                 = 0;
  public static final int           MODE_TEXT_1                 = 1;

  /**
   * Stays -1 until setTarget is called. It is matched against entities of type 2 in getInfo and
   * usesGpioEntity.
   */
  private int                       target                      = -1;
  private int                       mode                        = MODE_TIMED_0;
  /**
   * For modes 0 and 1 this is a time in milliseconds (describeMode divides it by 1000). For modes
   * 4 and 5 it is an index into MODE_TEXT_NAMES.
   */
  private long                      timeout                     = 10L;

  private static final Hashtable    destinationsByModel         = new Hashtable();

  private static final LabeledValue LCD_LINE_1                  = new LabeledValue(DEST_LCD_LINE_1, "LCD Line 1");
  private static final LabeledValue LCD_LINE_2                  = new LabeledValue(DEST_LCD_LINE_2, "LCD Line 2");
  private static final LabeledValue SERIAL                      = new LabeledValue(DEST_SERIAL, "Serial");
  private static final LabeledValue PARALLEL                    = new LabeledValue(DEST_PARALLEL, "Parallel");
  private static final LabeledValue ETHERNET_DEBUG              = new LabeledValue(DEST_ETHERNET_DEBUG, "Ethernet Debug");
  private static final LabeledValue ETHERNET_ADAPTER            = new LabeledValue(DEST_ETHERNET_ADAPTER, "Ethernet Adapter");
  private static final LabeledValue UCP_OUT                     = new LabeledValue(DEST_UCP_OUT, "UCP Out");
  private static final LabeledValue GRAPHIC_PANEL               = new LabeledValue(DEST_GRAPHIC_PANEL, "Graphic Panel");
  /**
   * Has the same value, 5, as ETHERNET_ADAPTER but a different label; it is listed only for model
   * 3.
   */
  private static final LabeledValue ETHERNET                    = new LabeledValue(DEST_ETHERNET_ADAPTER, "Ethernet");

  private static final LabeledValue lcdAndPortDestinations[]    = {
      LCD_LINE_1, LCD_LINE_2, SERIAL, PARALLEL, ETHERNET_DEBUG, ETHERNET_ADAPTER,
      UCP_OUT
  };

  private static final LabeledValue graphicDestinations[]       = {
      GRAPHIC_PANEL, LCD_LINE_1, LCD_LINE_2, SERIAL, PARALLEL, ETHERNET, UCP_OUT
  };

  static {
    // Keys are autoboxed Integers, so lookups must also use Integer keys. Models 0 and 1 share one
    // list, model 3 gets the graphic list, and any other model finds null.
    destinationsByModel.put(
        0,
        lcdAndPortDestinations);

    destinationsByModel.put(
        1,
        lcdAndPortDestinations);

    destinationsByModel.put(
        3,
        graphicDestinations);
  }

  public static final String MODE_TEXT_NAMES[] =
                                                   {
                                                       "Back Channel", "Status"
                                                   };

  public SendReportEvent()
  {
    super("Send Report", 1282);
    defineEntity = 2;
  }

  public static LabeledValue[] getDestinationsForModel()
  {
    // Returns null for a model that has no entry in the table.
    return (LabeledValue[]) destinationsByModel.get(GpioProperties.getPrinterModel());
  }

  public int getTarget()
  {
    return target;
  }

  public void setTarget(int aTarget)
  {
    target = aTarget;
  }

  public int getMode3()
  {
    return mode;
  }

  public void setMode(int aMode)
  {
    mode = aMode;
  }

  public Object getTimeout()
  {
    return new Long(timeout);
  }

  /**
   * Any argument that is not a Number is ignored and leaves timeout unchanged.
   */
  public void setTimeout(Object theTimeout)
  {
    if (theTimeout instanceof Number) {
      timeout = ((Number) theTimeout).longValue();
    }
  }

  @Override
  public String getInfo()
  {
    // String concatenation turns a null entity into the text null instead of throwing.
    GpioBaseEntity entityUsed = GpioProperties.getEntity(target, 2);

    // This looks up the table by printerModel and the key by mode, while getDestinationsForModel keys
    // by GpioProperties.getPrinterModel().
    return "Send \u0100" + entityUsed + '\u0100' + " to " + '\u0100' + LabeledValue.findKey((LabeledValue[]) destinationsByModel.get(printerModel), Integer.valueOf(mode))
        + '\u0100' + describeMode();
  }

  private String describeMode()
  {
    String description = "";

    // Modes 0 and 1 show whole seconds, so timeout 1500 shows 1 s and 0 shows infinite. Modes 4
    // and 5 index MODE_TEXT_NAMES with timeout, which must then be 0 or 1. Other modes add
    // nothing.
    switch (mode) {
      case MODE_TIMED_0:
      case MODE_TIMED_1:
        description = ", time is " + ((timeout == 0) ? "\u0104infinite\u0104" : ("\u0104" + timeout / 1000 + "" + '\u0104' + " s."));
        break;

      case DEST_ETHERNET_DEBUG:
      case DEST_ETHERNET_ADAPTER:
        description = ", \u0100" + MODE_TEXT_NAMES[(int) timeout] + '\u0100';
        break;

      default:
        break;
    }

    return description;
  }

  @Override
  public boolean usesGpioEntity(int entityTypeID, int entityID, DefaultMutableTreeNode gpioTreeNode)
  {
    // Counting children before and after makes the result true only when this call added an info
    // node.
    int childCount = gpioTreeNode.getChildCount();

    if ((entityTypeID == 2) &&
        (entityID == target)) {
      gpioTreeNode.add(createInfoNode());
    }

    return gpioTreeNode.getChildCount() > childCount;
  }

  private int getPayloadSize()
  {
    // The size counts target and mode (2 bytes each) plus the timeout that write emits. That gives
    // 4 + 4 = 8 for modes 0 and 1, 4 + 2 = 6 for modes 4 and 5, 4 + 8 = 12 for mode 7, and 4 with
    // no timeout for any other mode.
    switch (mode) {
      case MODE_TIMED_0:
      case MODE_TIMED_1:
        return 8;

      case DEST_ETHERNET_DEBUG:
      case DEST_ETHERNET_ADAPTER:
        return 6;

      case DEST_GRAPHIC_PANEL:
        return 12;
    }

    return 4;
  }

  @Override
  public GpioEntity read(DataInputStream input) throws IOException
  {
    // A new instance is filled instead of this one. Fields that are not read keep the constructor
    // defaults, so modes without a timeout field leave timeout at 10.
    SendReportEvent sendReportEvent = new SendReportEvent();

    sendReportEvent.target = (int) input.readShort();
    sendReportEvent.mode = (int) input.readShort();

    switch (sendReportEvent.mode) {
      case MODE_TIMED_0:
      case MODE_TIMED_1:
        sendReportEvent.timeout = (long) input.readInt();
        break;

      case DEST_ETHERNET_DEBUG:
      case DEST_ETHERNET_ADAPTER:
        // readShort sign-extends, so a stored 0xFFFF reads back as -1.
        sendReportEvent.timeout = (long) input.readShort();
        break;

      case DEST_GRAPHIC_PANEL:
        sendReportEvent.timeout = input.readLong();
        break;
    }

    return sendReportEvent;
  }

  @Override
  public void write(DataOutputStream output) throws IOException
  {
    // The parent header comes first, then the size from getPayloadSize, which has to match the
    // bytes the switch below writes.
    super.write(output);

    output.writeShort(getPayloadSize());

    output.writeShort(target);
    output.writeShort(mode);

    switch (mode) {
      case MODE_TIMED_0:
      case MODE_TIMED_1:
        // Masking with ~0L leaves the value unchanged; the int cast keeps only the low 32 bits.
        output.writeInt((int) (timeout & ~0L));
        break;

      case DEST_ETHERNET_DEBUG:
      case DEST_ETHERNET_ADAPTER:
        // Only the low 16 bits are written, which matches the short that read expects for these
        // modes.
        output.writeShort((int) (timeout & 0xFFFF));
        break;

      case DEST_GRAPHIC_PANEL:
        output.writeLong(timeout);
        break;
    }
  }
}
