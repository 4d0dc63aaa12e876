package com.dalvivik.pma.components;

import java.io.Serializable;

import com.dalvivik.pma.util.DataProvider;

/**
 * <p>Display class set with the default of <code>getData()</code> being
 * null.</p>
 */
abstract class AbstractDataFormat implements Serializable, DataProvider
{
   /* Types of display */
   public static final byte TYPE_ASCII   = 0;
   public static final byte TYPE_LONG    = 1;
   public static final byte TYPE_HEX     = 2;
   public static final byte TYPE_NUMERIC = 3;
   public static final byte TYPE_BINARY  = 4;
   public static final byte TYPE_TEXT  = 5;

   /**
    * This default is always replaced by the constructor argument.
    */
   private byte type = TYPE_TEXT; // Default is TYPE_TEXT
   protected byte[] data = null;
   protected boolean defined = false;

   /**
    * The type can only be set here; subclasses fill data and defined.
    */
   public AbstractDataFormat(byte type)
   {
      this.type = type;
   }

   /**
    * Return the byte array.
    */
   public byte[]  getData()
   {
      return data;
   }

   /**
    * Indicates whether this type has been defined before or not.
    */
   public boolean  isDefined()
   {
      return defined;
   }

   /**
    * Returns the type of this instance.
    * @return a byte, one of:
    *<ul>
    * <li>TYPE_ASCII
    * <li>TYPE_LONG
    * <li>TYPE_HEX
    * <li>TYPE_NUMERIC
    * <li>TYPE_BINARY
    * <li>TYPE_TEXT
    * </ul>
    */
   public byte getType()
   {
      return type;
   }

   /**
    * Returns the length of the buffer.
    */
   public int getLength()
   {
      // Throws NullPointerException while data is still null, the default.
      return data.length;
   }

   /**
    * Checks to see if this format is supported.
    */
   public boolean isSupported(int format)
   {
      // By default no format is supported; subclasses override this and the display methods below.
      return false;
   }

   /**
    * Returns the hex string representation.
    */
   public String getHexDisplay()
   {
      return "Display format not supported!";
   }

   /**
    * Returns the character string representation.
    */
   public String getCharDisplay()
   {
      return "Display format not supported!";
   }

   /**
    * Returns the display formatted string representation.
    */
   public String getDisplay(boolean emulationMode)
   {
      return "Display format not supported!";
   }

   /**
    * Returns this instance in whatever format is supported.
    */
   public String getDefaultDisplay()
   {
      return "Display format not supported!";
   }
}
