/*
 * Represents the version block of the GPIO configuration. It holds a level and a set of option
 * bits kept by the block base class, and reads and writes them as two shorts. Before passing
 * change events on, it renames the generic level and options events to block-specific ones.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * VersionBlock models the GPIO Version Block.
 */
public class VersionBlock
    extends AbstractGpioBlock {

  private static final String VERSION_BLOCK_LABEL = "Version Block";
  /** Event: required GPIO engine level has been changed. */
  public static final String REQUIRED_LEVEL_EVENT = "REQUIRED_LEVEL_CHANGED";
  /** Event: product options have been changed. */
  public static final String PRODUCT_OPTIONS_EVENT = "PRODUCT_OPTIONS_CHANGED";

  /**
   * Creates Version Block.
   *
   * @param manager GpioManager
   */
  public VersionBlock(GpioManager manager) {
    super(manager);
    // The version block always uses id 1.
    id = 1;
    name = VERSION_BLOCK_LABEL;
  }

  /** {@inheritDoc} */
  public void setFlags(int newFlags) {
    int oldFlags = getOptionBits();
    // Only the low 16 bits are kept, which fits the single short that writeBody emits for the
    // option bits.
    newFlags &= 0xffff;

    if (oldFlags != newFlags) {
      // Clearing first makes the new value replace the old bits; setFlag2 alone would OR them into
      // the existing ones.
      clearFlags();
      setFlag2(true, newFlags);
      if (newFlags == 0) {
        fireChange("OPTIONS_CHANGED", new Integer(oldFlags), new Integer(newFlags));
      }
    }
  }

  /**
   * Resets to defaults.
   */
  public void reset() {
    setDelay(0);
    setFlags(0);
  }

  /** {@inheritDoc} */
  public void fireChange(String eventId, Object oldVal, Object newVal) {
    String optionMessage = null;

    if (eventId.equals("LEVEL_CHANGED")) {
      eventId = REQUIRED_LEVEL_EVENT;
    }
    else if (eventId.equals("OPTIONS_CHANGED")) {
      eventId = PRODUCT_OPTIONS_EVENT;
      // The options event carries "A" when option bit 1 is set and "B" otherwise.
      optionMessage = hasFlag(1) ? "A" : "B";
    }

    fireChangeWithId(eventId, oldVal, newVal, optionMessage);
  }

  /** {@inheritDoc} */
  public void readBody(DataInputStream in) throws IOException {
    setDelay(in.readShort());
    // setFlag2 ORs the value read into the current flags, so bits already set before the read
    // survive it.
    setFlag2(true, in.readShort());
  }

  /** {@inheritDoc} */
  public void writeBody(DataOutputStream out) throws IOException {
    int delay = getLevel();
    // The fields are written in the order readBody reads them: level first, then option bits.
    if (delay > 0) {
      int optionBits = getOptionBits();
      out.writeShort(delay);
      out.writeShort(optionBits);
    }
  }

}
