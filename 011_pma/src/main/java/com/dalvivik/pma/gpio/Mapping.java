package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.util.MessageBundle;

/**
* Pairs a GPIO event with a GPIO action and keeps the flags of the pair.
*/
public class Mapping extends AbstractGpioEntity implements Cloneable
{
  static public MessageBundle resources = new MessageBundle('e',
                                  "com.dalvivik.pma.resources.GpioConfigManager");

  // used for reading only, do not use to store anything
  private static GpioEvent eventReader = new GpioEvent();
  private static GpioAction actionReader = new GpioAction();

  public static final int INFO_FLAGS = 0;
  // flags
  public static final int FLAG_NONE = 0;
  public static final int FLAG_DISABLE = 0x0001;
  public static final int FLAG_UNINTERRUPTED = 0x0002;
  // error indicator flags
  public static final int FLAG_EVENT_ERROR = 0x00010000;
  public static final int FLAG_EVENT_WARNING = 0x00020000;
  public static final int FLAG_ACTION_ERROR = 0x00040000;
  public static final int FLAG_ACTION_WARNING = 0x00080000;

  private GpioEvent gpioEvent;
  private GpioAction gpioAction;
  private int flags = FLAG_NONE;

  public Mapping()
  {
    this("", new GpioEvent(), new GpioAction());
  } //Mapping constructor

  /**
  * Constructs a Mapping object from the specified parameters.
  */
  public Mapping(String name, GpioEvent event, GpioAction action)
  {
    this(name, event, action, null);
  } //Mapping constructor

  public Mapping(String name, GpioEvent event, GpioAction action, GpioProperties gpioEntity)
  {
    this.name = name;
    this.manager = gpioEntity;
    // The event and action get this mapping's manager, so the manager has to be set before these
    // two calls.
    setGpioEvent(event);
    setGpioAction(action);
    // The length is the deeper of the event and action levels; with an event at level 2 and an
    // action at level 3 it is 3.
    setLength(Math.max(event.getLevel(), action.getLevel()));
  } //Mapping constructor

  public int getMaxId()
  {
    return Integer.MAX_VALUE;
  } //getMaxId

  public String getEntityType()
  {
    return "Mapping";
  } //getEntityType

  private void setGpioEvent(GpioEvent event)
  {
    gpioEvent = event;
    gpioEvent.setGpioProperties(manager);
    setOptionBits(true, event.getOptions());
  } //setGpioEvent

  /**
  * Returns the Event that is registered with this Mapping.
  */
  public GpioEvent getGpioEvent()
  {
    return gpioEvent;
  } //getGpioEvent

  private void setGpioAction(GpioAction action)
  {
    gpioAction = action;
    gpioAction.setGpioProperties(manager);
    setOptionBits(true, action.getOptions());
  } //setGpioAction

  /**
  * Returns the Action that is registered with this Mapping.
  */
  public GpioAction getGpioAction()
  {
    return gpioAction;
  } //getGpioAction

  public boolean testFlag(int flag)
  {
    // The test uses > 0, so a flag in bit 31 would read as not set because the result is negative.
    return (flags & flag) > 0;
  } //testFlag

  public void setFlag(int flag)
  {
    flags |= flag;
  } //setFlag

  public void clearFlag(int flag)
  {
    flags &= ~flag;
  } //clearFlag

  public void resetFlags()
  {
    flags = FLAG_NONE;
  } //resetFlags

  //Creates a duplicate Mapping object
  public Object clone()
  {
    Mapping newMapping;
    try
    {
      newMapping = (Mapping) super.clone();
      newMapping.name = new String(this.name);
      newMapping.gpioEvent = (GpioEvent) this.gpioEvent.clone();
      newMapping.gpioAction = (GpioAction) this.gpioAction.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // Null is returned if cloning fails, so callers have to check for it.
      newMapping = null;
    } //trycatch
    return newMapping;
  } //clone

  /**
  * Returns the String representation of this Mapping's Name, Event and Action.
  */
  public String toString()
  {
    return name + " - " + gpioEvent + " - " + gpioAction;
  } //toString

  public boolean usesGpioEntity(int id, int type, DefaultMutableTreeNode root)
  {
    int nodeCount = root.getChildCount();
    DefaultMutableTreeNode node = createTreeNode();

    gpioEvent.usesGpioEntity(id, type, node);
    gpioAction.usesGpioEntity(id, type, node);

    if (node.getChildCount() > 0)
    {
      root.add(node);
    }

    // True only if this mapping added a node to root, because at least one of the event or action
    // refers to the entity.
    return root.getChildCount() > nodeCount;
  } //usesGpioEntity

  public int validateEntity()
  {
    // Bit 1 means an error, bit 2 means a warning; an error and a warning together return 3.
    int retval = 0;

    int retcode = gpioEvent.validateEntity();

    // Flags are rebuilt from scratch on every validation; flags set earlier by hand are lost.
    resetFlags();

    if (retcode == 2)   // error
    {
      setFlag(FLAG_DISABLE | FLAG_EVENT_ERROR);
      retval |= 1;
    }
    else
    if (retcode == 1)   // warning
    {
      setFlag(FLAG_EVENT_WARNING);
      retval |= 2;
    }

    retcode = gpioAction.validateEntity();

    if (retcode == 2)   // error
    {
      setFlag(FLAG_DISABLE | FLAG_ACTION_ERROR);
      retval |= 1;
    }
    else
    if (retcode == 1)   // warning
    {
      setFlag(FLAG_ACTION_WARNING);
      retval |= 2;
    }

    return retval;
  } //validateEntity

  /**
  * Returns the Mapping's data in the format for XML configuration files and writes it to a String.
  */
  public String mappingToString()
  {
    String retval = "\n<MAPPING " + name + " >\n";

    retval += gpioEvent.toXml();
    retval += gpioAction.toString();
    retval += "</MAPPING>\n";

    return retval;
  } //mappingToString

  /**
  * Returns the Mapping object stored in the specified file attached to an
  *   input stream.
  */
  public GpioEntity read(DataInputStream in)
  throws IOException
  {
    Mapping mapping = new Mapping();
    mapping.setGpioProperties(manager);

    short len = in.readShort();
    if (len > 0)
    {
      byte[] buf = new byte[len];
      // A single read may fill fewer than len bytes; the rest of buf then stays zero and the
      // stream position no longer matches the record.
      in.read(buf);
      // a single property is read, followed by the name
      for (int idx = 0; idx < len; idx = len)
      {
        switch (buf[idx])
        {
          case INFO_FLAGS:
            // extract option bits
            mapping.flags |= buf[++idx] << 24;
            mapping.flags |= buf[++idx] << 16;
            mapping.flags |= buf[++idx] << 8;
            mapping.flags |= buf[++idx] << 0;
            ++idx;
            break;
          default:
            break;
        }
        // remaining bytes of this property are the name
        mapping.name = new String(buf, idx, len-idx);
      }
    }

    // The shared readers only parse; each read returns a new entity, so the readers must be given
    // this manager before every read.
    eventReader.setGpioProperties(manager);
    mapping.setGpioEvent((GpioEvent) eventReader.read(in));
    actionReader.setGpioProperties(manager);
    mapping.setGpioAction((GpioAction) actionReader.read(in));

    return mapping;
  } //read


  /**
  * Writes the Mapping Object to the specified file attached to an
  *   output stream.
  */
  public void write(DataOutputStream out)
  throws IOException
  {
    // The name is trimmed here, so a written and reread mapping never has leading or trailing
    // spaces.
    name = name.trim();
    byte[] nameBytes = name.getBytes();
    int len = nameBytes.length;
    // The record length counts the tag byte, the four flag bytes and the name, for example 9 for a
    // four-byte name.
    out.writeShort(len + 5);    // 1 for the INFO tag, 4 for the flags
    out.write(INFO_FLAGS);
    out.writeInt(flags);
    if (len > 0)
    {
      out.write(nameBytes);
    }

    gpioEvent.write(out);
    gpioAction.write(out);
  } //write

} //Mapping
