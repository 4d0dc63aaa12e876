/*
 * Holds a program's required level and option bits as a block of type 1. Its data, two shorts, is
 * written only when the level is above zero. notifyChange maps the generic level and option change
 * types to this block's own constants, adds an event string for option changes, and passes
 * everything to fireChange.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A {@link BlockEntity Block Entity} of type 1
 * that represents the version requirements for a GPIO Program.
 */
public class VersionBlock
extends BlockEntity
{
   private static final String VERSION_BLOCK_NAME = "Version Block";

   public static final String REQUIRED_LEVEL_CHANGED = "REQUIRED_LEVEL_CHANGED";

   public static final String PRODUCT_OPTIONS_CHANGED = "PRODUCT_OPTIONS_CHANGED";

   /**
    * Creates a Version Block with the default name and type
    * for the specified properties.
    */
   public VersionBlock(GpioProperties props)
   {
      super(props);
      blockType = 1;
      blockName = VERSION_BLOCK_NAME;
   }

   public void setOptions(int hasFlag)
   {
      int flag = getOptions();
      // Only the low 16 bits count, so 0x10003 is treated as 3. On a change the options are
      // cleared and then set. A notification is sent here only when the new options are 0.
      hasFlag &= 0xffff;
      if (flag != hasFlag)
      {
         clearOptions();
         setOptionBits(true, hasFlag);
         if (hasFlag == 0)
            notifyChange("OPTIONS_CHANGED", new Integer(flag), new Integer(hasFlag));
      }
   }

   public void reset()
   {
      // Zeroing the level means writeData will write nothing for this block.
      setRequiredLevel(0);
      setOptions(0);
   }

   public void notifyChange(String changeType, Object oldValue, Object newValue)
   {
      String event = null;
      if (changeType.equals("LEVEL_CHANGED"))
      {
         changeType = REQUIRED_LEVEL_CHANGED;
      }
      else if (changeType.equals("OPTIONS_CHANGED"))
      {
         changeType = PRODUCT_OPTIONS_CHANGED;
         // The event is "A" when option bit 1 is set and "B" otherwise. Level changes pass a null
         // event.
         event = hasOption(1) ? "A" : "B";
      }
      fireChange(changeType, oldValue, newValue, event);
   }

   public void readData(DataInputStream din)
   throws IOException
   {
      setRequiredLevel((int)din.readShort());
      setOptionBits(true, din.readShort());
   }

   public void writeData(DataOutputStream dout)
   throws IOException
   {
      int vers = getRequiredLevel();
      // A level of zero or below produces empty block data.
      if (vers > 0)
      {
         dout.writeShort(vers);
         dout.writeShort(getOptions());
      }
   }

}
