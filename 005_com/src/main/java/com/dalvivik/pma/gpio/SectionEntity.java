/*
 * Holds either literal text or the ID of a field entity, and turns it into display text or a
 * binary record. When the section is of number type, formatValueWith resolves the ID through
 * EntityRegistry and formats the value with a TextFormat pattern, as hex or as binary. write and
 * read use the same layout: the ID, the name, the type, the value and the encoding, each variable
 * part preceded by a short length. read builds a new instance, so any SectionEntity can serve as
 * the prototype for reading others.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import com.dalvivik.pma.components.ControlCharNames;
import com.dalvivik.pma.util.HexCodec;
import com.dalvivik.pma.util.TextFormat;

/**
 * This entity holds either literal text or a reference to a
 * {@link FieldEntity FieldEntity}, whose value it formats as hex, binary
 * or with a {@link TextFormat TextFormat}.
 */
class SectionEntity
extends DisplayItem
{
   public static final int MAX_ID = 256;

   /**
    * TYPE and FORMAT constants share the values 0 and 1. The TYPE values decide what value holds,
    * and the FORMAT values are passed to formatValueWith as formatType.
    */
   public static final int TYPE_TEXT   = 0;
   public static final int FORMAT_HEX  = 0;
   public static final int TYPE_NUMBER = TYPE_TEXT + 1;
   public static final int FORMAT_BINARY = FORMAT_HEX + 1;

   public static final int ENCODING_RAW = 0;
   public static final int DEFAULT_TYPE = ENCODING_RAW;
   public static final int ENCODING_PRINTF = ENCODING_RAW + 1;
   public static final int PRINTF_ALT    = ENCODING_PRINTF;
   /**
    * ENCODING_UNSET is the starting encoding. write stores it with a zero-length format.
    */
   public static final int ENCODING_UNSET = 0xffff;
   public static final int PRINTF_OFF    = 0;
   public static final int PRINTF_ON     = PRINTF_OFF + 1;

   private int type = DEFAULT_TYPE;

   private int encoding = ENCODING_UNSET;

   /**
    * For text type this is a String. For number type it is a Number holding a field ID, and read
    * stores it as a Long.
    */
   private Object value = "";
   private Object format = "";

   public static final String[] TYPE_NAMES = {
      "Value",
      "Printf"
   };

   public SectionEntity()
   {
   }

   public int getMaxId()
   {
      return MAX_ID;
   }

   public String getEntityType()
   {
      return "Section";
   }

   public void setType(int t)
   {
      // Out-of-range types fall back to text. For example, 5 becomes TYPE_TEXT.
      type = t >= TYPE_TEXT && t <= TYPE_NUMBER ? t : TYPE_TEXT;
   }

   public int getType()
   {
      return type;
   }

   public void setEncoding(int f)
   {
      // Accepts only 0, 1 or 0xffff. Any other value, such as 2 or -1, becomes ENCODING_RAW.
      encoding = f >= ENCODING_RAW && (f <= ENCODING_PRINTF || f == ENCODING_UNSET) ? f : ENCODING_RAW;
   }

   public int getEncoding()
   {
      return encoding;
   }

   public void setValue(Object v)
   {
      value = v;
   }

   public Object getValue()
   {
      return value;
   }

   public void setFormat(Object t)
   {
      format = t;
   }

   public Object getFormat()
   {
      return format;
   }

   public String toString()
   {
      return getEntityName();
   }

   public boolean usesGpioEntity(int entityType, int entityId, DefaultMutableTreeNode rootNode)
   {
      int preCount = rootNode.getChildCount();
      // Matches only field entities (entityType 0), and only when this section holds a field ID
      // equal to entityId. The result reports whether a tree node was added.
      if ((entityType == 0) && (type == TYPE_NUMBER) && (((Number)value).intValue() == entityId))
      {
         rootNode.add(createTreeNode());
      }
      int postCount = rootNode.getChildCount();
      return (postCount > preCount);
   }

   public String formatValue(GpioProperties properties, int formatType)
   {
      return formatValueWith(properties, formatType, null);
   }

   public String formatValueWith(GpioProperties properties, int formatType, Object newValue)
   {
      String label = "";
      if (type == TYPE_TEXT)
      {
         // Characters 0x20 to 0x7f are copied as they are. Lower codes are replaced by their
         // ControlCharNames entry, and higher ones by "<0x", the hex digits from HexCodec, and
         // ">".
         char[] chars = value.toString().toCharArray();
         for (int i = 0; i < chars.length; i++)
         {
         	if (chars[i] >= 0x20 && chars[i] <= 0x7f)
         		label += chars[i];
         	else
         		label += (chars[i] < 0x20 ? ControlCharNames.NAMES[chars[i]] : "<0x" + new String(HexCodec.toHexBytes(chars[i], 2)) + ">");
         }
      }
      else
      {
         int id = ((Number)value).intValue();
         // A non-null newValue is shown in place of the entity's current value, so a value can be
         // previewed before it is stored.
         FieldEntity entity = EntityRegistry.getEntity(properties, id);
         if (encoding == ENCODING_PRINTF)
         {
            try
            {
               TextFormat textFormat = new TextFormat(format.toString(), 1);
               label = textFormat.format(newValue == null ? entity.getValueObject() : newValue);
            }
            catch (Exception iae)
            {
               label = "\u0100" + iae.getMessage();
            }
         }
         else
         {
         	char[] result = new char[255];
         	int numBytes = entity.getValueType();
         	// newValue is used only when it is a Long. Otherwise the entity's value object must be
         	// a Long.
         	long val = (newValue instanceof Long ? ((Long)newValue).longValue():
						((Long)entity.getValueObject()).longValue());
         	int pos = 0;
         	if (formatType == FORMAT_HEX)
         	{
         		// Fills the buffer backwards, one byte per loop, low byte first. Each byte is
         		// written as a space, then the low nibble, then the high nibble. For example, with
         		// getValueType() 2 and the value 0x1234, the label is "12 34 ".
         		pos = result.length;
         		for (int i = 0; i < numBytes; i++)
         		{
         			result[--pos] = ' ';
             		result[--pos] = (char)HexCodec.HEX_DIGITS[(int)(val & 0xf)];
             		result[--pos] = (char)HexCodec.HEX_DIGITS[(int)((val >> 4) & 0xf)];
             		val >>= 8;
         		}
            	label = new String(result, pos, 3 * numBytes);
         	}
         	else
         	{
         		int numBits = 8 * numBytes;
         		pos = result.length;
         		// Bits are written from the least significant bit. A dot follows every fourth bit
         		// and a space every eighth. For one byte with the value 0xA5 the result is
         		// "1010.0101".
         		for (int i = 0; i < numBits; i++)
         		{
         			result[--pos] = (val & 1) > 0 ? '1' : '0';
         			val >>= 1;
         			if (((i + 1) % 8) == 0)
         				result[--pos] = ' ';
         			else if (((i + 1) % 4) == 0)
         				result[--pos] = '.';
         		}
         		// pos + 1 skips the separator written after the highest bit group.
         		label = new String(result, pos + 1, result.length - (pos + 1));
         	}
         }
      }
      return label;
   }

   public void write(DataOutputStream out)
   throws IOException
   {
      out.writeShort(getId());
      byte[] bytes = getEntityName().getBytes();
      out.writeShort(bytes.length);
      if (bytes.length > 0)
         out.write(bytes);
      out.writeShort(type);
      switch (type)
      {
      case TYPE_NUMBER:
         // A number value is always written with length 2, followed by the ID as one short.
         out.writeShort(2);
         out.writeShort(((Number)value).intValue());
         break;
      case TYPE_TEXT:
      default:
         bytes = value.toString().getBytes();
         out.writeShort(bytes.length);
         if (bytes.length > 0)
            out.write(bytes);
         break;
      }
      // The format written depends on the encoding. Printf writes the pattern bytes, raw writes
      // length 1 followed by the byte 0x0f, and any other encoding writes length 0.
      out.writeShort(encoding);
      switch (encoding)
      {
      case ENCODING_PRINTF:
         bytes = format.toString().getBytes();
         out.writeShort(bytes.length);
         if (bytes.length > 0)
            out.write(bytes);
         break;
      case ENCODING_RAW:
         out.writeShort(1);
         out.write(0x0f);
         break;
      default:
         out.writeShort(0);
         break;
      }
   }

   public GpioEntity2 read(DataInputStream in)
   throws IOException
   {
      SectionEntity text = new SectionEntity();
      // Fields are set directly, so the range checks in setType and setEncoding are not applied to
      // stream data.
      text.setId(in.readShort());
      byte[] bytes = new byte[in.readShort()];
      if (bytes.length > 0)
      {
         in.read(bytes);
         text.setEntityName(new String(bytes));
      }
      text.type = (int)in.readShort();
      // temp is the stored value length. For number type it is read but not used, since exactly
      // one short follows.
      int temp = in.readShort();
      switch (text.type)
      {
      case TYPE_NUMBER:
         text.value = new Long(in.readShort());
         break;
      case TYPE_TEXT:
      default:
         bytes = new byte[temp];
         in.read(bytes);
         text.value = new String(bytes);
         break;
      }
      // readShort sign-extends, so a stored 0xffff comes back as -1 and is handled by the default
      // branch.
      text.encoding = in.readShort();
      temp = in.readShort();
      switch (text.encoding)
      {
      case ENCODING_PRINTF:
         if (temp > 0)
         {
            bytes = new byte[temp];
            in.read(bytes);
            text.format = new String(bytes);
         }
         break;
      case ENCODING_RAW:
         // the raw encoding is stored as a single byte, whatever the length says
         text.format = new Long(in.read());
         break;
      default:
         // The unused format bytes are consumed so the stream stays aligned for whatever follows.
         if (temp > 0)
         {
            bytes = new byte[temp];
            in.read(bytes);
         }
         break;
      }
      return text;
   }

}
