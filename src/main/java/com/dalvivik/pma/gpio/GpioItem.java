package com.dalvivik.pma.gpio;

import com.dalvivik.pma.cst.PortConfig;
import com.dalvivik.pma.util.MessageBundle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * GPIO event/action base class.
 */
abstract class GpioItem
    implements Cloneable {
  public MessageBundle resources = GpioEntity.resources;

  /**
   * Defines the kind of action or parameter.
   */
  public static final int DEACTIVATE = 0;
  /**
   * Mode values double as indexes into ACTION_NAMES; for example, PULSE (2) selects "Pulse".
   */
  public static final int ACTIVATE = 1;
  public static final int PULSE = 2;
  public static final int REPEATED_PULSE = 3;
  public static final String[] ACTION_NAMES = { "Deactivate", "Activate",
      "Pulse", "Repeated Pulse"};
  /**
   * Interface ids index this array; ActionParametersDialog offers only ids 1..3.
   */
  public static final String[] INTERFACE_NAMES = PortConfig.INTERFACE_NAMES;

  /**
   * Essential parameters
   * "mode" includes OFF(0), ON(1) or other parameters.
   */
  public int mode = DEACTIVATE;
  /**
   * Relay numbers are zero-based here, while the dialog shows them one-based: 0 is shown as 1.
   */
  public int relayNumber = 0;

  /**
   * Internal parameters
   */
  protected String description = "";
  /**
   * -1 means no type; the dialogs and renderer branch on the type code.
   */
  protected int type = -1;

  protected boolean enabled = false;

  /**
   * Gets a copy of the description of this event.
   * @return String
   */
  public String getDescription() {
    // Returns a new String, so callers never share the stored description.
    return new String(description);
  }

  /**
   * Sets the description (user readable) of this event.
   * @param descr String
   */
  public void setDescription(String descr) {
    this.description = descr;
  }

  public int getType() {
    return type;
  }

  /**
   * Gets "enabled" attribute of this event.
   * @return boolean
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Returns the event/action mode
   * @return int
   */
  public int getMode() {
    return mode;
  }

  /**
   * Sets the event/action mode for this event.
   * @param mode int The mode: ON/OFF and other possible modes.
   */
  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Sets references to the position,status, etc.
   * Whatever reference that is necessary for this event.
   * Depends on the type of event.
   * @param position int
   */
  public abstract void setParameter(int position);

  /**
   * Reads gpioAction from the stream.
   * @param dis DataInputStream
   * @throws IOException
   */
  public abstract void readFrom(DataInputStream dis) throws IOException;

  /**
   * Writes gpioAction event into the stream.
   * @param dos DataOutputStream
   * @throws IOException
   */
  public abstract void writeTo(DataOutputStream dos) throws IOException;
}
