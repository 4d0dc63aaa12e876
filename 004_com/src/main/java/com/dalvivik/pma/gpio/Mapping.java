/*
 * Pairs one GpioEvent with one GpioAction under a name, plus a flag word that validation fills in
 * from the two parts' results. The state is set to the larger of the two parts' categories, both
 * on construction and after read. Serialization writes a length-prefixed block holding a tag byte,
 * the flags and the name, then the event and then the action, each written by its own class; read
 * consumes the same layout and hands the two parts to shared prototype objects.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class Mapping extends GpioEntity2 implements Cloneable {

  /**
   * Static instances used only so that their read methods can parse events and actions from a
   * stream.
   */
  private static GpioEvent eventPrototype = new GpioEvent();
  private static GpioAction actionPrototype = new GpioAction();

  public static final int INFO_FLAGS = 0x00000000;

  public static final int FLAG_NONE = 0x00000000;
  public static final int FLAG_DISABLE = 0x00000001;
  public static final int FLAG_UNINTERRUPTED = 0x00000002;
  public static final int FLAG_EVENT_ERROR = 0x00010000;
  public static final int FLAG_EVENT_WARNING = 0x00020000;
  public static final int FLAG_ACTION_ERROR = 0x00040000;
  public static final int FLAG_ACTION_WARNING = 0x00080000;

  private GpioEvent event;
  private GpioAction action;
  private int flags;

  public Mapping() {
    this("", new GpioEvent(), new GpioAction());
  }

  public Mapping(String nam, GpioEvent ev, GpioAction act) {
    this(nam, ev, act, null);
  }

  public Mapping(String name, GpioEvent event, GpioAction action, GpioDevice template) {
    flags = FLAG_NONE;
    this.name = name;
    setEvent(event);
    setAction(action);
    setState(Math.max(event.getCategory(), action.getCategory()));
  }

  @Override
  public int getMaxId() {
    return Integer.MAX_VALUE;
  }

  @Override
  public String getEntityType() {
    return "Mapping";
  }

  private void setEvent(GpioEvent event) {
    this.event = event;
    setFlag2(true, event.getType());
  }

  public GpioEvent getGpioEvent() {
    return event;
  }

  private void setAction(GpioAction action) {
    this.action = action;
    setFlag2(true, action.getType());
  }

  public GpioAction getGpioAction() {
    return action;
  }

  /**
   * For the positive FLAG_ constants this is true when any bit of the argument is set, so passing
   * FLAG_EVENT_ERROR | FLAG_ACTION_ERROR tests for either.
   */
  public boolean testFlag(int flag) {
    return (flags & flag) > 0;
  }

  public void setFlag(int flag) {
    flags |= flag;
  }

  public void clearFlag(int flag) {
    flags &= ~flag;
  }

  public void resetFlags() {
    flags = FLAG_NONE;
  }

  /**
   * Event and action are cloned as well, so editing the copy's parts leaves this mapping
   * untouched; a CloneNotSupportedException yields null.
   */
  @Override
  public Object clone() {
    Mapping map;
    try {
      map = (Mapping) super.clone();
      map.name = new String(name);
      map.event = (GpioEvent) event.clone();
      map.action = (GpioAction) action.clone();
    } catch (CloneNotSupportedException cnse) {
      map = null;
    }
    return map;
  }

  @Override
  public String toString() {
    return name + " - " + event + " - " + action;
  }

  @Override
  public boolean usesGpioEntity(int inout, int type, DefaultMutableTreeNode tree) {
    boolean added = false;
    int size = tree.getChildCount();
    // Matches from the event and the action are gathered under a fresh node, which is attached
    // only if it received children; the result tells whether tree grew.
    DefaultMutableTreeNode mtree = createTreeNode();
    event.usesGpioEntity(inout, type, mtree);
    action.usesGpioEntity(inout, type, mtree);
    if (mtree.getChildCount() > 0) {
      tree.add(mtree);
    }
    added = tree.getChildCount() > size;
    return added;
  }

  @Override
  public int validateEntity() {
    int state = 0;
    int metric = event.validateEntity();
    // Clearing first drops every earlier flag, including FLAG_DISABLE and FLAG_UNINTERRUPTED. A
    // metric of 2 counts as an error and 1 as a warning: an event at 1 and an action at 2 give
    // state 3, with DISABLE, EVENT_WARNING and ACTION_ERROR set.
    resetFlags();
    if (metric == 2) {
      setFlag(FLAG_DISABLE);
      setFlag(FLAG_EVENT_ERROR);
      state |= 1;
    } else if (metric == 1) {
      setFlag(FLAG_EVENT_WARNING);
      state |= 2;
    }
    metric = action.validateEntity();
    if (metric == 2) {
      setFlag(FLAG_DISABLE);
      setFlag(FLAG_ACTION_ERROR);
      state |= 1;
    } else if (metric == 1) {
      setFlag(FLAG_ACTION_WARNING);
      state |= 2;
    }
    return state;
  }

  public String mappingToString() {

    String xml = "\n<MAPPING " + name + " >\n";
    xml += event.toXml();
    xml += action.toString();
    xml += "</MAPPING>\n";
    return xml;
  }

  @Override
  public Persistable read(DataInputStream dis) throws IOException {
    Mapping map = new Mapping();
    int length = dis.readShort();
    if (length > 0) {
      byte[] data = new byte[length];
      int index = 0;
      dis.read(data);
      // an optional flags block (tag 0 followed by four bytes) precedes the name
      switch (data[index]) {
        case 0:
          index++;
          // The four bytes are combined big-endian: a block of length 6 holding 0, 0, 0, 0, 1, 'A'
          // gives flags 1 (FLAG_DISABLE) and the name "A".
          map.flags |= data[index++] << 24;
          map.flags |= data[index++] << 16;
          map.flags |= data[index++] << 8;
          map.flags |= data[index++] << 0;
          break;
        default:
          // Ignore
          break;
      }
      // When the first byte is not 0, index is still 0 and the whole block becomes the name; a
      // zero length keeps the empty name set by the default constructor.
      map.name = new String(data, index, length - index);

    }
    GpioEvent event = (GpioEvent) eventPrototype.read(dis);
    map.setEvent(event);
    GpioAction action = (GpioAction) actionPrototype.read(dis);
    map.setAction(action);
    map.setState(Math.max(event.getCategory(), action.getCategory()));
    return map;
  }

  @Override
  public void write(DataOutputStream dos) throws IOException {
    // Trimming replaces the stored name, so the mapping keeps the trimmed form after it is saved.
    name = name.trim();
    byte[] nameBytes = name.getBytes();
    int length = nameBytes.length;
    // Length counts the tag byte and four flag bytes ahead of the name, for example name "A" gives
    // 6; it uses the byte count of the trimmed name's encoded form.
    dos.writeShort(length + 5);

    // The tag-0 flags block is always written, so data saved here always takes case 0 when it is
    // read back.
    dos.write(0);
    dos.writeInt(flags);
    if (length > 0) {
      dos.write(nameBytes);
    }
    event.write(dos);
    action.write(dos);
  }

}
