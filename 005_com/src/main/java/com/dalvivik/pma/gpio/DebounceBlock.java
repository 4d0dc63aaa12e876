package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A block (type 8) mapping entity IDs to their debounce intervals.
 * Remove debounces at any time with the method {@linkplain #removeDebounce(int)}.
 * The block is only written when it holds at least one debounce.
 */
public class DebounceBlock
extends BlockEntity
{
   public static final String DEBOUNCE_BLOCK_NAME = "Debounce Block";
   public static final String DEBOUNCE_ADDED = "DEBOUNCE_ADDED";
   public static final String DEBOUNCE_REMOVED = "DEBOUNCE_REMOVED";

   /**
    * Maps (entityId, Debounce Interval) pairs.
    */
   private Hashtable debounceMap = new Hashtable();

   /**
    * Creates an empty DebounceBlock with the default name and type.
    */
   public DebounceBlock()
   {
      blockName = DEBOUNCE_BLOCK_NAME;
      blockType = 8;
   }

   public void removeDebounce(int id)
   {
      // Removing the last debounce drops the required level to 0 so the block may be omitted.
      debounceMap.remove(new Integer(id));
      if (debounceMap.size() == 0)
         setRequiredLevel(0);
   }

   public void addDebounce(int id, int interval)
   {
      debounceMap.put(new Integer(id), new Integer(interval));
      // Any debounce raises the required level to 8; a repeated ID replaces its interval.
      setRequiredLevel(8);
   }

   /**
    * The order of the IDs follows Hashtable iteration and is not sorted.
    */
   public int[] getDebouncedIds()
   {
      int i = 0;
      int[] ids = new int[debounceMap.size()];
      Enumeration keys = debounceMap.keys();
      while (keys.hasMoreElements())
         ids[i++] = ((Integer)keys.nextElement()).intValue();
      return ids;
   }

   public int getDebounceTime(int id)
   {
      Integer key = new Integer(id);
      // An ID with no debounce returns -1.
      return debounceMap.containsKey(key) ? ((Integer)debounceMap.get(key)).intValue() : -1;
   }

   /**
    * Clears this debounce block of all debounces and resets its
    * option bit and required level.
    */
   public void reset()
   {
      debounceMap.clear();
      setOptionBits(false, 1);
      setRequiredLevel(0);
   }

   public void write(DataOutputStream dout)
   throws IOException
   {
      // An empty map writes nothing at all, not even the block header.
      if (debounceMap.size() > 0)
         super.write(dout);
   }

   public void readData(DataInputStream din)
   throws IOException
   {
      debounceMap.clear();
      short size = din.readShort();
      for (int i = 0; i < size; i++)
         addDebounce(din.readShort(), din.readShort());
   }

   public void writeData(DataOutputStream dout)
   throws IOException
   {
      dout.writeShort(debounceMap.size());
      Enumeration keys = debounceMap.keys();
      Integer debounceId, time;
      while (keys.hasMoreElements())
      {
         debounceId = (Integer)keys.nextElement();
         time = (Integer)debounceMap.get(debounceId);
         // IDs and intervals must fit in 16 bits; larger values are truncated.
         dout.writeShort(debounceId);
         dout.writeShort(time);
      }
   }

}
