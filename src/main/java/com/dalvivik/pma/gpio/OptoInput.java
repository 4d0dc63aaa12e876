package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A {@link FieldEntity FieldEntity} that provides metadata about
 * the optically isolated ("Opto-In") inputs on GPIO.
 */
public class OptoInput
extends NumericValue
{
   public static final int MODE_BOOLEAN = 0;
   public static final int MODE_ON_OFF = MODE_BOOLEAN + 1;
   public static final int MODE_YES_NO = MODE_ON_OFF + 1;
   public static final int MODE_ACTIVE = MODE_YES_NO + 1;
   public static final int MODE_DEACTIVATE = MODE_ACTIVE + 1;

   private static final String[][] STATE_LABELS = {
      { "False", "True" },
      { "Off", "On" },
      { "No", "Yes" },
      { "Inactive", "Active" },
      { "Deactivate", "Activate" }
   };

   /**
    * The mode for displaying the states of this Opto-In.
    */
   private int mode = MODE_BOOLEAN;

   /**
    * Constructs a Numeric Value representing a byte that
    * does not have an ID.
    */
   public OptoInput()
   {
      // A new input with no name and ID -1.
      this("", -1, MODE_BOOLEAN);
   }

   /**
    * Constructs a Numeric Value representing a byte, the
    * specified name and ID.
    */
   public OptoInput(String n, int id)
   {
      this(n, id, MODE_BOOLEAN);
   }

   /**
    * Constructs a Numeric Value representing a byte, the
    * specified name, ID and mode.
    */
   public OptoInput(String n, int id, int m)
   {
      // Value kind 7, matching case 7 in EntityRegistry.createEntity.
      super(n, 7, id);
      setMode(m);
      // Flag 1 is always set for opto inputs.
      setFlag(1);
   }

   /**
    * Returns the mode of display of this input.
    */
   public int getMode()
   {
      return mode;
   }

   /**
    * Sets the mode of display of this input. If the specified
    * mode is not valid, the current mode is retained.
    */
   public void setMode(int m)
   {
      // Invalid modes keep the current mode, so the constructor leaves MODE_BOOLEAN.
      if (m >= MODE_BOOLEAN && m < STATE_LABELS.length)
         mode = m;
   }

   public int getValueType()
   {
      // The value occupies one byte, so section hex output shows one byte.
      return 1;
   }

   public long getMinValue()
   {
      return 0L;
   }

   public long getMaxValue()
   {
      return 1L;
   }

   public String getLabel(boolean b)
   {
      return labelsFor(mode)[b ? 1 : 0];
   }

   public String[] getLabels()
   {
      return labelsFor(mode);
   }

   /**
    * Returns the array of display labels for the specified mode.
    */
   public static String[] labelsFor(int m)
   {
      // Out-of-range modes fall back to the False/True labels.
      return m > MODE_BOOLEAN && m < STATE_LABELS.length ? STATE_LABELS[m] : STATE_LABELS[MODE_BOOLEAN];
   }

   public void readValue(DataInputStream in)
   throws IOException
   {
      // The length short is discarded; exactly one byte follows.
      in.readShort();
      // the mode is stored above the value bit
      int extraByte = in.read();
      // Bit 0 holds the value and the bits above hold the mode, for example 7 gives mode 3 with
      // value 1.
      mode = extraByte >> 1;
      value = extraByte & 1;
   }

   public void writeValue(DataOutputStream out)
   throws IOException
   {
      // For example, mode 3 with value 1 gives (3 << 1) + 1 = 7.
      int extraByte = (int)((value & 1) + (mode << 1));
      out.writeShort(1);
      out.write(extraByte);
   }
}
