/*
 * Describes one typed value slot used by GPIO configurations: its id, numeric or string type, a
 * bit mask and the value, plus binary read and write of that layout. Ids fall into three ranges.
 * Ids below OUTPUT_ID_START are user fields held by a GpioProperties entity. Ids from
 * OUTPUT_ID_START to below INPUT_ID_START are the built-in OUTPUT_ENTITIES, and ids from
 * INPUT_ID_START on are the built-in INPUT_ENTITIES. lookupField, listFields and getIcon all
 * follow this split. Static helpers give each type's range and byte size and move numeric values
 * through data streams behind a two-byte length.
 */
package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;

import com.dalvivik.pma.util.BitMask;

public class GpioField extends AbstractGpioEntity
{
  /**
   * 0x1000; INPUT_ID_START is twice that, 0x2000, so ids 0x1000 through 0x1FFF belong to outputs.
   */
  public static final int OUTPUT_ID_START = 0x1000;
  public static final int DEFAULT_OUTPUT_ID = OUTPUT_ID_START;
  public static final int INPUT_ID_START = DEFAULT_OUTPUT_ID * 2;

  public static final int NO_INDEX = -1;
  /**
   * Source flags for listFields, combined with bitwise OR; getFields passes all three.
   */
  public static final int SOURCE_ENTITIES = 0x01;
  public static final int SOURCE_INPUTS = 0x02;
  public static final int SOURCE_OUTPUTS = 0x04;

  // field types
  public static final int TYPE_U08 = 0;
  public static final int TYPE_S08 = 1;
  public static final int TYPE_U16 = 2;
  public static final int TYPE_S16 = 3;
  public static final int TYPE_U32 = 4;
  public static final int TYPE_S32 = 5;
  public static final int TYPE_STRING = 6;

  public static final int TYPE_RESERVED_7 = 7;
  public static final int TYPE_RESERVED_8 = 8;
  public static final int TYPE_RESERVED_9 = 9;

  public static final int ID_FIXED_FIELD = 0x100;
  public static final int ID_DATA_FIELD = ID_FIXED_FIELD + 1;
  public static final int ID_FIELD_TAIL = ID_DATA_FIELD + 1;

  // field kinds
  public static final int KIND_FIXED = 0;
  public static final int KIND_DATA = 1;

  public static final int KIND_DATA_ALT = 0x01;
  public static final int OPTION_NONE = 0x00;
  public static final int DEFAULT_KIND = KIND_FIXED;

  public static final int OPTO_OUT_ID = DEFAULT_OUTPUT_ID;
  public static final int RELAY_ID = OPTO_OUT_ID + 1;
  public static final int RESERVED_OUTPUT_ID = RELAY_ID + 1;
  public static final int RESERVED_OUTPUT_ID_2 = RESERVED_OUTPUT_ID + 1;

  public static final int STRING_TYPE_CODE = TYPE_STRING;
  public static final int MAX_FIELD_ID = ID_FIXED_FIELD;

  /**
   * Bit index that getIcon tests in each user field's own mask to choose the "NovRamField" icon;
   * being static, one setting applies to every field.
   */
  public static int novRamSelector = 0;

  // array of names for the supported field kinds
  public static final String KIND_NAMES[] = { "Fixed",
                                              "Data Field" };

  /**
   * Indexed by the TYPE_ constants from 0 to TYPE_STRING, so this array and TYPE_NAMES must keep
   * that order.
   */
  public static final String TYPE_DESCRIPTIONS[] = { "U08: 0..255",
                                                     "S08: -128..127",
                                                     "U16: 0..65535",
                                                     "S16: -32768..32767",
                                                     "U32: 0..4294967295",
                                                     "S32: -2147483648..2147483647",
                                                     "String" };
  public static final String TYPE_NAMES[] = { "U08",
                                              "S08",
                                              "U16",
                                              "S16",
                                              "U32",
                                              "S32",
                                              "STR" };

  /**
   * lookupField maps id OUTPUT_ID_START + n to entry n, so a field's position here fixes the id it
   * answers for; for example, RELAY_ID 0x1001 maps to index 1.
   */
  public static final GpioField OUTPUT_ENTITIES[] = { new GpioField("Opto-out", TYPE_U08, OPTO_OUT_ID),
                                                      new GpioField("Relay", TYPE_U08, RELAY_ID),
                                                      new PaaState() };
  /**
   * Looked up as INPUT_ID_START + index, so the single entry answers only for id 0x2000.
   */
  public static final GpioField INPUT_ENTITIES[] = { new GpioField("Opto-in", TYPE_U08, INPUT_ID_START) };

  // the fields held by this class
  private int fieldType = TYPE_U08;
  /**
   * Numeric types keep a Long here, because write casts to Long and readValue returns one;
   * TYPE_STRING keeps a String.
   */
  private Object value = new Long(0);
  private BitMask bitmap = new BitMask(16);

  //empty constructor
  public GpioField()
  {
    // Defaults applied to every field, including the built-in ones, which chain here through the
    // protected constructor.
    setLength(3);
    setOptionBits(true, 1);
  } //GpioField constructor

  protected GpioField(String name, int type, int id)
  {
    // Defaults run first, then name, type and id are overridden; the type is assigned directly,
    // without setFieldType's range check.
    this();
    this.name = name;
    fieldType = type;
    this.id = id;
  } //GpioField

  public int getMaxId()
  {
    return ID_FIXED_FIELD;
  } //getMaxId

  public String getEntityType()
  {
    return "Field";
  } //getEntityType

  public ImageIcon getIcon()
  {
    ImageIcon icon = null;

    try
    {
      String iconName = "gpio";
      // User fields choose between two icons by the shared novRamSelector bit, while outputs and
      // inputs each get one fixed icon.
      if (id < DEFAULT_OUTPUT_ID)
      {
        iconName += isBitSet(novRamSelector) ? "NovRamField" : "Field";
      }
      else
      if (id < INPUT_ID_START)
      {
        iconName += "ReadWriteField";
      }
      else
      {
        iconName += "ReadOnlyField";
      }

      icon = GpioEntity.resources.getImageIcon(iconName, true);
    }
    catch(Exception e)
    { // for any error, just return null
      icon = null;
    } //trycatch

    return icon;
  } //getIcon

  // types outside TYPE_U08..TYPE_STRING are ignored
  public void setFieldType(int type)
  {
    if ((type >= TYPE_U08) && (type <= TYPE_STRING))
    {
      fieldType = type;
    } //if
  } //setFieldType

  public static GpioField lookupField(GpioProperties entity, int id)
  {
    GpioField field = null;
    // Example: id 0x1001 is below 0x2000 and below 0x1000 + 3, so it returns OUTPUT_ENTITIES[1],
    // the Relay field. Id 0x1005 returns null, and so does 0x2001, since only one input exists.
    // Ids under 0x1000 are fetched from the entity and cast to GpioField.
    if (id < DEFAULT_OUTPUT_ID)
    {
      field = (GpioField) entity.findEntity(id, 0);
    }
    else
    if (id < INPUT_ID_START)
    {
      if (id < DEFAULT_OUTPUT_ID + OUTPUT_ENTITIES.length)
      {
        field = OUTPUT_ENTITIES[id - DEFAULT_OUTPUT_ID];
      } //if
    }
    else
    if (id < INPUT_ID_START + INPUT_ENTITIES.length)
    {
      field = INPUT_ENTITIES[id - INPUT_ID_START];
    } //if

    return field;
  } //lookupField

  public static GpioField[] getFields(GpioProperties entity)
  {
    return GpioField.listFields(entity, GpioField.SOURCE_ENTITIES |
                                        GpioField.SOURCE_INPUTS |
                                        GpioField.SOURCE_OUTPUTS);
  } //getFields

  public static GpioField[] listFields(GpioProperties entity, int sources)
  {
    Vector entities = new Vector();
    // Entity fields come first, then inputs, then outputs; a null entity only drops the entity
    // fields.
    if (((sources & SOURCE_ENTITIES) == SOURCE_ENTITIES) &&
        (entity != null))
    {
      // Every element of the entity's list 0 is later cast to GpioField, so that list must hold
      // only fields.
      Vector fields = entity.getEntities(0);
      int     length = fields.size();
      for (int idx = 0; idx < length; ++idx)
      {
        entities.addElement(fields.elementAt(idx));
      } //for
    } //if

    if ((sources & SOURCE_INPUTS) == SOURCE_INPUTS)
    {
      for (int idx = 0; idx < INPUT_ENTITIES.length; ++idx)
      {
        entities.addElement(INPUT_ENTITIES[idx]);
      } //for
    } //if

    if ((sources & SOURCE_OUTPUTS) == SOURCE_OUTPUTS)
    {
      for (int idx = 0; idx < OUTPUT_ENTITIES.length; ++idx)
      {
        entities.addElement(OUTPUT_ENTITIES[idx]);
      } //for
    } //if

    int size = entities.size();
    // Copied element by element into a typed array because the raw Vector holds Objects.
    GpioField fields[] = new GpioField[size];
    for (int idx = 0; idx < size; ++idx)
    {
      fields[idx] = (GpioField) entities.elementAt(idx);
    } //for

    return fields;
  } //listFields

  public int getFieldType()
  {
    return fieldType;
  } //getFieldType

  public void setBit(int index)
  {
    bitmap.setBit(index);
  } //setBit

  public boolean isBitSet(int index)
  {
    return bitmap.isSet(index);
  } //isBitSet

  public void setValue(Object newValue)
  {
    value = newValue;
  } //setValue

  public Object getValue()
  {
    return value;
  } //getValue

  public static long minValueOf(int type)
  {
    // Unsigned types, TYPE_STRING and unknown types all give 0 as the minimum.
    return type == GpioField.TYPE_S08 ?
           -128 :
           type == GpioField.TYPE_S16 ?
           -32768 :
           type == GpioField.TYPE_S32 ?
           (long) -2147483648 :
           0;
  } //minValueOf

  public long getMinValue()
  {
    return minValueOf(fieldType);
  } //GpioField.getMinValue

  public static long maxValueOf(int fieldType)
  {
    // TYPE_STRING and unknown types give 0. The U32 maximum needs a long literal because it
    // exceeds the int range.
    return fieldType == GpioField.TYPE_S08 ?
           127 :
           fieldType == GpioField.TYPE_U08 ?
           255 :
           fieldType == GpioField.TYPE_S16 ?
           32767 :
           fieldType == GpioField.TYPE_U16 ?
           65535 :
           fieldType == GpioField.TYPE_S32 ?
           (long) 2147483647 :
           fieldType == GpioField.TYPE_U32 ?
           (long) 4294967295L :
           0;
  } //maxValueOf

  public long getMaxValue()
  {
    return maxValueOf(fieldType);
  } //GpioField.getMaxValue

  public int getByteSize()
  {
    // Stays -1 for TYPE_STRING and any unknown type, since those have no fixed byte size.
    int size = -1;
    switch (fieldType)
    {
      case TYPE_U08:
      case TYPE_S08:
        {
          size = 1;
        }
        break;
      case TYPE_U16:
      case TYPE_S16:
        {
          size = 2;
        }
        break;
      case TYPE_U32:
      case TYPE_S32:
        {
          size = 4;
        }
        break;
    } //switch

    return size;
  } //getByteSize

  public boolean equals(Object object)
  {
    // Fields are equal when their ids match, whatever their name, type or value.
    return object instanceof GpioField &&
           ((GpioField)object).getId() == this.getId();
  } //GpioField.equals

  public static Number readValue(DataInputStream in, int fieldType)
  throws IOException
  {
    Long newValue = null;
    // Reads only the value bytes; the caller must first consume the length that writeValue puts
    // ahead of them, as read does. Unsigned types are widened by masking. For example, U16 bytes
    // 0x9C40 read as short -25536, and -25536 & 0xFFFF gives 40000. TYPE_STRING and unknown types
    // return null.
    switch (fieldType)
    {
      case GpioField.TYPE_U08:
        // read() already yields the byte as 0..255, so the U08 case needs no mask.
        newValue = new Long(in.read());
        break;
      case GpioField.TYPE_S08:
      {
        newValue = new Long(in.readByte());
        break;
      }
      case GpioField.TYPE_U16:
        newValue = new Long(in.readShort() & 0xFFFFL);
        break;
      case GpioField.TYPE_S16:
        newValue = new Long(in.readShort());
        break;
      case GpioField.TYPE_U32:
        newValue = new Long(in.readInt() & 0xFFFFFFFFL);
        break;
      case GpioField.TYPE_S32:
        newValue = new Long(in.readInt());
        break;
    } //switch

    return newValue;
  } //readValue

  public static void writeValue(DataOutputStream out, int fieldType, Number value)
  throws IOException
  {
    // Each case writes a two-byte length of 1, 2 or 4, then the value in big-endian order;
    // TYPE_STRING and unknown types write nothing. Unsigned values are cut to their width, so U16
    // 40000 is written as 0x9C40.
    switch (fieldType)
    {
      case GpioField.TYPE_U08:
      case GpioField.TYPE_S08:
      {
        out.writeShort(1);
        // write(int) keeps only the low eight bits, so one byte carries both U08 and S08.
        out.write(value.intValue());
        break;
      }
      case GpioField.TYPE_U16:
      {
        out.writeShort(2);
        out.writeShort((short) (value.longValue() & 0xFFFF));
        break;
      }
      case GpioField.TYPE_S16:
      {
        out.writeShort(2);
        out.writeShort(value.shortValue());
        break;
      }
      case GpioField.TYPE_U32:
      {
        out.writeShort(4);
        out.writeInt((int) (value.longValue() & 0xFFFFFFFFL));
        break;
      }
      case GpioField.TYPE_S32:
      {
        out.writeShort(4);
        out.writeInt(value.intValue());
        break;
      }
    } //switch
  } //GpioField.writeValue

  /**
  * Returns the GpioField object stored in the specified file attached to
  *   an input stream.
  */
  public GpioEntity read(DataInputStream in)
  throws IOException
  {
    // A new field is filled and returned; this instance only acts as the reader and keeps its own
    // state.
    GpioField field = new GpioField();

    // The order must mirror write: id, type, bit mask, name length and bytes, then value length
    // and value.
    field.setId(in.readShort());
    // setFieldType ignores an out-of-range type, which leaves the new field at TYPE_U08, and that
    // type then decides how the value is read.
    field.setFieldType(in.readShort());
    field.bitmap.setBits(in.readShort());

    short len = in.readShort();       // read length of name
    if (len > 0)
    {
      byte[] buf = new byte[len];
      // Name bytes are decoded with the platform default charset, the same one write uses to
      // encode them.
      in.read(buf);
      field.setIdentifier(new String(buf));
    }

    // For numeric types this is the 1, 2 or 4 from writeValue and is not used further.
    len = in.readShort();
    // only a String value is read by this length
    if (field.fieldType == TYPE_STRING)
    {
      if (len > 0)
      {
        byte[] buf = new byte[len];
        in.read(buf);
        field.value = new String(buf);
      }
      else
      {
        field.value = new String("");
      }
    } //String type
    else
    {
      field.value = readValue(in, field.fieldType);
    } //numeric type

    return field;
  } //read

  /**
  * Writes the GpioField Object to the specified file attached to an
  *   output stream.
  */
  public void write(DataOutputStream out)
  throws IOException
  {
    byte buf[];

    // Id and type are written as shorts, so only their low 16 bits reach the stream.
    out.writeShort(getId());
    out.writeShort(fieldType);
    out.writeShort(bitmap.getBits());

    // The identifier is trimmed before writing, so read restores it without surrounding spaces.
    buf = getIdentifier().trim().getBytes();
    out.writeShort(buf.length);
    if (buf.length > 0)
    {
      out.write(buf);
    }

    if (fieldType == TYPE_STRING)
    {
      // An empty string writes length 0, which read turns back into an empty String.
      buf = ((String) value).getBytes();
      out.writeShort(buf.length);
      out.write(buf);
    }
    else
    {
      // A numeric field's value must be a Long here, or the cast throws.
      writeValue(out, fieldType, (Long) value);
    } //numeric type
  } //write

} //GpioField
