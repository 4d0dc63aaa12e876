package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents a Power Save action.
 */
public class PowerSaveAction extends AgmAction {
  private static final int MIN_MODE = 0;

  /** On mode */
  public static final int ON = 0;

  /** Off mode */
  public static final int OFF = 1;

  /** Enter mode */
  public static final int ENTER = 2;

  /** Exit mode */
  public static final int EXIT = 3;

  /**
   * setMode accepts only values from MIN_MODE to MAX_MODE, so MODE_NAMES[mode] stays in range.
   */
  private static final int MAX_MODE = EXIT;

  /** Mode names */
  public static final String[] MODE_NAMES = { "On", "Off", "Enter", "Exit", };

  private int mode = 0;

  /**
   * Constructs a new instance with the default mode.
   */
  public PowerSaveAction() {
    super("Power Save Action", 528, 65536, 10);
    hasParameters = true;
  }

  /**
   * Sets the mode.
   *
   * @param mode The mode.
   */
  public void setMode(int mode) {
    if (mode >= MIN_MODE && mode <= MAX_MODE) {
      this.mode = mode;
    }
  }

  /**
   * Gets the mode.
   *
   * @return The mode.
   */
  public int getMode() {
    return mode;
  }

  /**
   * Gets the description of this action.
   *
   * @return A description.
   */
  @Override
  public String getInfo() {
    return "Power Save \u0104" + MODE_NAMES[mode] + '\u0104';
  }

  /**
   * This method reads this Gpio Entity from the given source.
   *
   * @param source the given DataInputStream to read GpioEntity from.
   * @return the entity read
   * @throws IOException if error reading GpioEntity
   */
  @Override
  public GpioEntity read(DataInputStream source) throws IOException {
    // A mode out of range is ignored, and the current mode stays.
    setMode(source.readShort());
    return this;
  }

  /**
   * This method writes this GpioEntity to the given destination.
   *
   * @param dest the given DataOutputStream to write GpioEntity to.
   * @throws IOException if error writing GpioEntity
   */
  @Override
  public void write(DataOutputStream dest) throws IOException {
    // write type, id and length
    dest.writeShort(0);
    // The layout is a type short, an id int, and a length short of 2 for the mode.
    dest.writeInt(id);
    dest.writeShort(2);

    // write mode
    dest.writeShort(mode);

    return;
  }
}
