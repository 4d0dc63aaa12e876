package com.dalvivik.pma.gpio;

import com.dalvivik.pma.util.MessageBundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class encapsulates a mapping.  The mapping has a name, event and action.
 */

public class Mapping
  implements Cloneable {

  public static MessageBundle resources = GpioConfigFrame.resources;

  private String name = "";
  /**
   * The field named gpioEvent holds a GpioAction and gpioAction holds a GpioEvent. The setters,
   * getters, clone and stream format all keep this pairing, so keep it if either type changes.
   */
  private GpioAction gpioEvent = new GpioAction();
  private GpioEvent gpioAction = new GpioEvent();

  public Mapping() {
  }

  /**
   * Creates a mapping.
   * @param name String
   * @param event GpioAction
   * @param action GpioEvent
   */
  public Mapping(String name, GpioAction event, GpioEvent action) {
    this.name = name;
    gpioEvent = event;
    gpioAction = action;
  }

  /**
   * Sets the name.
   * @param name String
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Gets the name.
   * @return String
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the GPIO event.
   * @param gpioEvent GpioAction
   */
  public void setGpioEvent(GpioAction gpioEvent) {
    this.gpioEvent = gpioEvent;
  }

  /**
   * Gets the GPIO event.
   * @return GpioAction
   */
  public GpioAction getGpioEvent() {
    return gpioEvent;
  }

  /**
   * Sets the Gpio action.
   * @param gpioAction GpioEvent
   */
  public void setGpioAction(GpioEvent gpioAction) {
    this.gpioAction = gpioAction;
  }

  /**
   * Gets the GPIO action.
   * @return GpioEvent
   */
  public GpioEvent getGpioAction() {
    return gpioAction;
  }

  /**
   * Gets a copy of this mapping.
   * The event and action are cloned as well.
   * @return Object
   */
  public Object clone() {
    Mapping m;
    try {
      m = (Mapping)super.clone();
      // The clone copies the name, event and action too, so editing the copy never changes the
      // original mapping.
      m.name = new String(name);
      m.gpioEvent = (GpioAction)gpioEvent.clone();
      m.gpioAction = (GpioEvent)gpioAction.clone();
    }
    catch (CloneNotSupportedException e) {
      // Returns null instead of throwing, so callers of clone must be ready for a null result.
      m = null;
    }
    return m;
  }

  /**
   * Gets a human-readable representation.
   * @return String
   */
  public String toString() {
    return name + " - " + gpioEvent + " - " + gpioAction;
  }

  /**
   * The stream layout is a signed short byte count, then that many name bytes in the platform
   * charset, then the event, then the action. A count of zero or less leaves the current name as
   * it is.
   */
  public void read(DataInputStream dis) throws IOException {
    short len = dis.readShort();
    if (len > 0) {
      byte[] chars = new byte[len];
      dis.read(chars);
      name = new String(chars);
    }
    gpioEvent.readFrom(dis);
    gpioAction.readFrom(dis);
  }

  public void write(DataOutputStream dos) throws IOException {
    // The name is trimmed before writing. The length written is the byte count, not the char
    // count, so it matches what read() allocates.
    byte[] chars = name.trim().getBytes();
    dos.writeShort(chars.length);
    if (chars.length > 0) {
      dos.write(chars);
    }
    gpioEvent.writeTo(dos);
    gpioAction.writeTo(dos);
  }
}
