package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.util.MessageBundle;

/**
 * This class represents an Event/Action Mapping pair in the set of Mappings for a application.
 */
public class Mapping extends GpioEntity2 implements Cloneable {

  /** Resource strings of the GPIO configuration manager */
  public static MessageBundle resources =
      new MessageBundle('e', "com.dalvivik.pma.resources.GpioConfigManager");

  /**
   * Shared by every Mapping for reading; read() sets their config before each use, so one read
   * runs at a time.
   */
  private static PrinterEvent eventReader = new PrinterEvent();
  private static GpioAction actionReader = new GpioAction();

  /**
   * Flags are kept as one int: the low bits are user settings and the upper bits, from 0x10000 up,
   * hold validation results.
   */
  public static final int INFO_FLAGS = 0;
  public static final int FLAG_NONE = 0;
  public static final int FLAG_DISABLE = 0x0001;
  public static final int FLAG_UNINTERRUPTED = 0x0002;
  public static final int FLAG_EVENT_ERROR = 0x10000;
  public static final int FLAG_EVENT_WARNING = 0x20000;
  public static final int FLAG_ACTION_ERROR = 0x40000;
  public static final int FLAG_ACTION_WARNING = 0x80000;

  private PrinterEvent gpioEvent;
  private GpioAction gpioAction;
  private int flags = 0;

  /**
   * Constructor
   */
  public Mapping() {
    this("", new PrinterEvent(), new GpioAction());
  }

  /**
   * Constructor
   */
  public Mapping(String name, PrinterEvent event, GpioAction action) {
    this(name, event, action, null);
  }

  /**
   * Constructor
   */
  public Mapping(String name, PrinterEvent event, GpioAction action, GpioProperties gpioConfig) {
    this.name = name;
    config = gpioConfig;
    setGpioEvent(event);
    setGpioAction(action);
    // The sub type is the larger index of the event and the action, so the pair takes the more
    // demanding of the two.
    setSubType(Math.max(event.getIndex(), action.getIndex()));
  }

  /**
   * Returns the maximum allowed id for this entity.
   * 
   * @return the maximum id.
   */
  @Override
  public int getMaxId() {
    return Integer.MAX_VALUE;
  }

  /**
   * get the entity type name, a String used in generating data sheet and property files define
   * this entity type.
   */
  @Override
  public String getEntityType() {
    return "Mapping";
  }

  /**
   * Sets the event associated with this mapping.
   * 
   * @param event The given event.
   */
  private void setGpioEvent(PrinterEvent event) {
    gpioEvent = event;
    gpioEvent.setConfig(config);
    this.addReference(true, event.getKind());
  }

  /**
   * Gets the event associated with this mapping.
   * 
   * @return The event.
   */
  public PrinterEvent getGpioEvent() {
    return gpioEvent;
  }

  /**
   * Sets the action associated with this mapping.
   * 
   * @param action The given action.
   */
  private void setGpioAction(GpioAction action) {
    gpioAction = action;
    gpioAction.setConfig(config);
    this.addReference(true, action.getKind());
  }

  /**
   * Gets the action associated with this mapping.
   * 
   * @return The action.
   */
  public GpioAction getGpioAction() {
    return gpioAction;
  }

  /**
   * Tests whether any of the given flag bits is set.
   * 
   * @param flag the flag bits to test.
   * @return <code>TRUE</code> if the flag has been set.
   */
  public boolean testFlag(int flag) {
    // Any overlap counts, so testFlag(FLAG_DISABLE | FLAG_EVENT_ERROR) is true if either bit is
    // set.
    return (flags & flag) > 0;
  }

  /**
   * Sets the specified flag bit.
   * 
   * @param f the flag to set.
   */
  public void setFlag(int f) {
    flags |= f;
  }

  /**
   * Clears the specified flag bit.
   * 
   * @param f the flag to clear.
   */
  public void clearFlag(int f) {
    flags &= ~f;
  }

  /**
   * Resets flags.
   */
  public void resetFlags() {
    flags = 0;
  }

  /**
   * Creates a clone of this mapping.
   * 
   * @return The clone.
   */
  @Override
  public Object clone() {
    Mapping mapping;

    try {
      // The clone shares config with this mapping but gets its own name, event and action.
      mapping = (Mapping) super.clone();
      mapping.name = new String(name);
      mapping.gpioEvent = (PrinterEvent) gpioEvent.clone();
      mapping.gpioAction = (GpioAction) gpioAction.clone();
    } catch (CloneNotSupportedException e) {
      // Returns null rather than throwing when cloning is refused.
      mapping = null;
    }

    return mapping;
  }

  /**
   * Converts this mapping to a String in the standard format.
   */
  @Override
  public String toString() {
    return name + " - " + gpioEvent + " - " + gpioAction;
  }

  /**
   * Determines whether this Mapping uses the given GpioEntity.
   * 
   * @param kindId The given Entity kind ID.
   * @param entityId The given entity ID.
   * @param entityNode The node to which the uses entries will be added.
   * @return <code>true</code> if this Mapping uses the given Entity or <code>false</code> otherwise.
   */
  @Override
  public boolean usesGpioEntity(int kindId, int entityId, DefaultMutableTreeNode entityNode) {
    int cs;

    // Only children added during this call count, so a node that already had entries gives false
    // unless this mapping adds more.
    cs = entityNode.getChildCount();
    DefaultMutableTreeNode pn = createTreeNode();

    gpioEvent.usesGpioEntity(kindId, entityId, pn);
    gpioAction.usesGpioEntity(kindId, entityId, pn);

    if (pn.getChildCount() > 0) {
      entityNode.add(pn);
    }

    return (entityNode.getChildCount() > cs);
  }

  /**
   * Validates this Mapping.
   * 
   * @return bitmask of result flags (1: error, 2: warning).
   */
  @Override
  public int validateEntity() {
    int result = 0;
    int r;

    // check event (2: error, 1: warning)
    r = gpioEvent.validateEntity();
    // Flags other than uninterrupted are cleared after the event is validated but before any
    // result is recorded, so old disable and error bits do not survive.
    clearFlag(~FLAG_UNINTERRUPTED);

    // The child results use 2 for error and 1 for warning, but this method returns the opposite, 1
    // for error and 2 for warning.
    if (r == 2) {
      setFlag(FLAG_DISABLE);
      setFlag(FLAG_EVENT_ERROR);
      result |= 1;
    } else if (r == 1) {
      setFlag(FLAG_EVENT_WARNING);
      result |= 2;
    }

    // check action
    r = gpioAction.validateEntity();

    if (r == 2) {
      setFlag(FLAG_DISABLE);
      setFlag(FLAG_ACTION_ERROR);
      result |= 1;
    } else if (r == 1) {
      setFlag(FLAG_ACTION_WARNING);
      result |= 2;
    }

    return result;
  }

  /**
   * Dumps this mapping to a String in the XML format.
   */
  public String mappingToString() {
    String buffer;
    buffer = "\n<MAPPING " + name + " >\n";

    buffer += gpioEvent.toXml();

    buffer += gpioAction.toString();
    buffer += "</MAPPING>\n";

    return buffer;

  }

  /**
   * Reads this GpioEntity from the given source.
   * 
   * @param source the given DataInputStream to read GpioEntity from.
   * @return the entity read
   * @throws IOException if error reading nextEntry
   */
  @Override
  public GpioEntity read(DataInputStream source) throws IOException {

    Mapping m = new Mapping();
    m.setConfig(config);

    short len;

    byte[] fpdata;
    int i, x;

    len = source.readShort();

    // A length of zero or less skips the info block and leaves the name empty.
    if (len > 0) {
      fpdata = new byte[len];
      source.readFully(fpdata);

      // a single info block is read; the rest of the data is the name
      for (i = 0; i < len; i = len) {

        /* read type, ignores length */
        switch (fpdata[i]) {
        // currently, only one type of data
          case 0:
            i++;
            // Four bytes build a big-endian int. Each byte is sign-extended, so a byte of 0x80 or
            // more fills the higher bits with ones.
            x = fpdata[i++];
            x <<= 8;
            x |= fpdata[i++];
            x <<= 8;
            x |= fpdata[i++];
            x <<= 8;
            x |= fpdata[i++];
            m.flags |= x;
            break;
          default:
            break;
        }
        // Whatever follows the info block is the name. With type 0 and len 5 the name is empty.
        m.name = new String(fpdata, i, len - i);
      }

    }
    eventReader.setConfig(config);
    m.setGpioEvent((PrinterEvent) eventReader.read(source));

    actionReader.setConfig(config);
    m.setGpioAction((GpioAction) actionReader.read(source));
    m.setSubType(Math.max(m.gpioEvent.getIndex(), m.gpioAction.getIndex()));

    return m;
  }

  /**
   * Writes this GpioEntity to the given destination.
   * 
   * @param dest the given DataOutputStream to write GpioEntity to.
   * @throws IOException if error writing nextEntry
   */
  @Override
  public void write(DataOutputStream dest) throws IOException {
    // The name is trimmed before it is stored and written, so a read followed by a write drops
    // surrounding spaces.
    name = name.trim();
    byte[] fpstring = name.getBytes();
    int oLen = fpstring.length;

    // The 5 counts one type byte and a four-byte flags int. It uses the byte count of the encoded
    // name.
    dest.writeShort(oLen + 5);

    // write type
    dest.write(0);
    // write info flags
    dest.writeInt((int) flags);
    // write string
    if (oLen > 0) {
      dest.write(fpstring);
    }


    gpioEvent.write(dest);
    gpioAction.write(dest);
    return;
  }

}
