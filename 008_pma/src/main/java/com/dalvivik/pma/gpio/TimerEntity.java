package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//-----------------------------------------------------------------------
/**
 * A Timer entity holding flags, a mode, a type and two time values.
 */
//-----------------------------------------------------------------------
public class TimerEntity extends IndexedEntity
{
   public static final int   MAX_ID = 16;
   
   public static final int   FLAG_NONE = 0;
   public static final int   FLAG_ONE = 1;
   public static final int   FLAG_TWO = 2;
   public static final int   FLAG_THREE = 3;
   public static final int   FLAG_FOUR = 4;

   public static final int   TYPE_ZERO = 0;
   public static final int   TYPE_TWO = 2;
   public static final int    HALF_DAY_SECONDS = 60*60*12;
   public static final int    DAY_SECONDS = 60*60*24;
   
   public static final int   MODE_ZERO = 0;
   public static final int   MODE_ONE = 1;
   public static final int   MODE_TWO = 2;
    
   private int   flags = FLAG_ONE;
   private int   mode = MODE_ONE;
   private int   type = TYPE_ZERO;
   private int   timeA = 100;
   private int   timeB = 100;

   
   //---------------------------------------------------------------------
   /**
    * Creates a Timer entity with default settings.
    */
   //---------------------------------------------------------------------
   public TimerEntity()
   {
      initEntity(true, 1);
      
      
      setDsTargetLineNumber(3);
   }
   
   //---------------------------------------------------------------------
   /**
    * This is used for validation
    * 
    * @param flag  flag to check
    * @return true if set
    */
   public boolean hasFlag(int flag)
   {
      // Tests all the bits of flag, so a mask with two bits set is true only when both are set;
      // FLAG_NONE (0) is always true.
      return (flags & flag) == flag;
   }
   
   //---------------------------------------------------------------------
   /**
    * This is used for toggling a checkbox flag
    * 
    * @param flag FLAG_ value
    */
   public void setFlag(int flag)
   {
      // FLAG_THREE is 3, the bits of FLAG_ONE and FLAG_TWO together, so setting or clearing it
      // changes both.
      flags |= flag;
   }

   //---------------------------------------------------------------------
   /**
    * This is used for toggling a checkbox flag
    * 
    * @param flag FLAG_ value
    */
   public void clearFlag(int flag)
   {
      flags &= (~flag);
   }
   
   //---------------------------------------------------------------------
   /**
    * Sets the mode.
    * 
    * @param timerMode  new timer mode
    */
   public void setMode(int timerMode )
   {
      mode = timerMode;
   }

   //---------------------------------------------------------------------
   /**
    * Returns the mode.
    *  
    * @return current mode
    */
   public int getMode()
   {
      return mode;
   }
   
   //---------------------------------------------------------------------
   /**
    * Sets the type; values outside 0 to 2 are ignored.
    * 
    * @param timerType  new timer type
    */
   public void setType(int timerType )
   {
      // TYPE_ZERO and TYPE_TWO are the bounds, so the type 1 in between is accepted too.
      if (timerType >= TYPE_ZERO && timerType <= TYPE_TWO)
      {
         type = timerType;
      }
   }
   
    //---------------------------------------------------------------------
   /**
    * Returns the type.
    * 
    * @return current type
    */
   public int getType()
   {
      return type;
   }

   //---------------------------------------------------------------------
   /**
    * Sets the first time.
    * 
    * @param time  new time
    */
   public void setTimeA(int time)
   {
      timeA = time;
   }

   public int getTimeA()
   {
      int time = 0;
      // The stored time is reported only for type 0; other types read back as 0.
      if (type == TYPE_ZERO)
      {
         time = timeA;
      }
      return time;
   }

   
   public void setTimeBRaw(int time)
   {
      timeB = time;
   }

   public int getTimeB()
   {
      int time = 0;
      if (type == TYPE_ZERO)
      {
         time = timeB;
      }
      return time;
   }

   /**
    * Accepts 0 up to one second less than a day, for example 86399, and ignores anything outside
    * that range.
    */
   public void setTimeAIfValid(int hour)
   {
      if (hour >= 0 && hour < DAY_SECONDS)
      {
         timeA = hour;
      }
   }

   /**
    * The reverse of getTimeA: type 0 gives a fixed 43200 (12 hours in seconds), and the stored
    * time is returned only for other types.
    */
   public int getTimeAOrHalfDay()
   {
      int time = timeA;
      if (type == TYPE_ZERO)
      {
         time = HALF_DAY_SECONDS;
      }
      return time;
   }

   public void setTimeB(int parsedInt)
   {
      timeB = parsedInt;
   }

   /**
    * The second time is reported only for type 2.
    */
   public int getTimeBIfType2()
   {
      int time = 0;
      if (type == TYPE_TWO)
      {
         time = timeB; 
      }
      return time;
   }

   //---------------------------------------------------------------------
   /**
    * Returns the maximum allowed entity number.
    * 
    * @return max
    */
   public int getMaxId()
   {
      return MAX_ID;
   }

   //---------------------------------------------------------------------
   /**
    * Return the label used when the Entity is a source.
    * 
    * @return String entity label value.
    */
   public String getEntityType()
   {
      return "Timer";
   }

   //---------------------------------------------------------------------
   /**
    * Compares this value to the given object.
    * 
    * @param   o   object to compare
    * 
    * @return  true if given Object same value as this timer entity Id. else false
    */
   public boolean equals(Object o)
   {
      return o instanceof TimerEntity &&
         ((TimerEntity)o).getId() == getId();
   }

   //---------------------------------------------------------------------
   /**
    * This methods reads in one Timer object and returns it to caller.
    * 
    * @param   in        Data stream to be read in one by one.
    * 
    * @return  the Timer read.
    *
    * @see java.io.DataInputStream#readShort
    * @see java.io.DataInputStream#read
    * @see java.lang.String#String(byte[])
    * 
    * @throws  IOException
    */
   public GpioEntity read(DataInputStream in) throws IOException
   {
      TimerEntity   te = new TimerEntity();
      byte[]         bytes;

      // Fields are read in the same order that write sends them; the type is a single byte, unlike
      // the int fields around it.
      te.setId(in.readShort());
      bytes = new byte[in.readShort()];
      // The whole name is read before the fields that follow it.
      in.readFully(bytes);
      te.setName(new String(bytes));
      te.flags = in.readInt();
      te.mode = in.readInt();
      te.type = in.read();
      te.timeA = in.readInt();
      te.timeB = in.readInt();

      return te;
   }

   //---------------------------------------------------------------------
   /**
    * This method writes the objects values in order as bytes to a stream.
    *
    * @param   out  Data stream where we are writing.
    *
    * @see java.io.DataOutputStream#writeShort
    * @see java.io.DataOutputStream#writeInt
    * @see java.io.DataOutputStream#write
    *
    * @throws  IOException
    */
   public void write(DataOutputStream out) throws IOException
   {
      out.writeShort(getId());
      byte[] b = getName().getBytes();

      out.writeShort(b.length);
      out.write(b);
      out.writeInt(flags);
      out.writeInt(mode);
      // write() sends only the low 8 bits, so a type above 255 would not read back as written.
      out.write(type);
      out.writeInt(timeA);
      out.writeInt(timeB);
   }
}
