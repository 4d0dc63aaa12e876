package com.dalvivik.pma.gpio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Process Action. User is allowed to apply some computations on the values
 */
public class ProcessAction extends AgmAction
{

  /**
   * Operation codes index OPERATION_DESCRIPTIONS and OPERATION_SYMBOLS, which both hold 14 entries
   * in this order.
   */
  public static final int OP_ASSIGN = 0;
  public static final int OP_ADD = 1;
  public static final int OP_SUBTRACT = 2;
  public static final int OP_MULTIPLY = 3;
  public static final int OP_DIVIDE = 4;
  public static final int OP_MODULO = 5;
  public static final int OP_OR = 6;
  public static final int OP_AND = 7;
  public static final int OP_XOR = 8;
  public static final int OP_AND_NOT = 9;
  public static final int OP_COMPLEMENT = 10;
  public static final int OP_SHIFT_RIGHT = 11;
  public static final int OP_SHIFT_LEFT = 12;
  public static final int OP_RESET = 13;

  public static String[] OPERATION_DESCRIPTIONS = {
    "D = S", "D = D + S", "D = D - S", "D = D * S", "D = D / S", "D = D % S", "D = D | S",
    "D = D & S", "D = D ^ S", "D = D & ~S ", "D = ~S", "D = D >> S", "D = D << S", "Reset"
  };
  /**
   * getInfo picks a symbol by operation index, so an operation outside 0..13 would throw there.
   */
  private static String[] OPERATION_SYMBOLS = {
    "=", "+=", "-=", "*=", "/", "%= ", "|=", "&=", "^=", "&= ~", "= ~", ">>=",
    "<<=", "RST"
  };

  /**
   * Of these source kinds, only SOURCE_CONSTANT and SOURCE_FIELD are tested in this class.
   */
  public static final int SOURCE_CONSTANT = 0;
  public static final int SOURCE_FIELD = 1;
  public static final int SOURCE_SUM = 2;
  public static final int SOURCE_RESET = 3;
  public static String[] SOURCE_DESCRIPTIONS = {
    "D = S", "D = D + S", "D = S + D", "Reset"
  };

  /**
   * The default id 4096 is the value of FieldTypes.CODE_UNSIGNED_VALUE.
   */
  private int fieldId = 4096;
  private int valueKind = SOURCE_CONSTANT;
  private int operation = OP_ASSIGN;
  /**
   * Holds a Long for numeric constants or for a source field id, and a String when the target
   * field's type is 6.
   */
  private Object value = new Long(0l);

  /**
   * Bit l of a bit-flags value selects TARGET_NAMES[l] in describeBits.
   */
  public static final String[] TARGET_NAMES = {"Async Messages", "Table Switch", "Events", "Actions", "Data Fields"};

  /**
   * Constructor method.
   */
  public ProcessAction()
  {
    super("Data Field", 1281);
    hasParameters = true;
  }

  /**
   * Gets the referenced field. If not found, returns null.
   */
  public DataField getField()
  {
    // The lookup is repeated on each call, and the result can be null.
    return DataFieldFactory.getDataField(fieldId);
  }

  /**
   * Getter for field id.
   */
  public int getFieldId()
  {
    return fieldId;
  }

  /**
   * Setter for field id.
   */
  public void setFieldId(int value)
  {
    fieldId = value;
  }

  /**
   * Setter for value type.
   */
  public void setValueKind(int value)
  {
    valueKind = value;
  }

  /**
   * Getter for value type.
   */
  public int getValueKind()
  {
    return valueKind;
  }

  /**
   * Sets the operation to perform.
   */
  public void setOperation(int operation)
  {
    this.operation = operation;
  }

  /**
   * Gets the operation to perform.
   */
  public int getOperation()
  {
    return operation;
  }

  /**
   * Setter for value.
   */
  public void setValue(Object value)
  {
    this.value = value;
  }

  /**
   * Getter for value.
   */
  public Object getValue()
  {
    return value;
  }

  /**
   * True if this action only evaluates the referenced field.
   */
  public boolean isEvaluateOnly()
  {
    // Returns true only for a constant source that is numeric zero or an empty non-numeric value,
    // combined with OP_ADD or OP_SUBTRACT; a nonzero number, another operation or a field source
    // returns false.
    if (valueKind == SOURCE_CONSTANT)
    {
      if (value instanceof Number)
      {
        if (((Number)value).intValue() == 0)
          return (operation == OP_ADD) || (operation == OP_SUBTRACT);
      }
      else if (value.toString().length() == 0)
      {
        return (operation == OP_ADD) || (operation == OP_SUBTRACT);
      }
    }

    return false;
  }

  /**
   * Verifies if this object uses or references a Gpio entity.
   *
   * @param kind
   *          Entity type sought.
   * @param id
   *          ID of the entity sought.
   */
  @Override
  public boolean usesGpioEntity(int kind, int id, DefaultMutableTreeNode parent)
  {

    // Comparing child counts makes the result true only if this call added an info node. For kind
    // 0, a match on the target id or on a field source's id (value is expected to be a Long) adds
    // one; for example, a source field 4200 matches a query for id 4200.
    int oldSize = parent.getChildCount();
    if (kind == 0)
    {
      if ((id == fieldId) || ((valueKind == SOURCE_FIELD) && (id == ((Long)value).intValue())) )
      {
        parent.add(createInfoNode());
      }
    }
    return parent.getChildCount() > oldSize;
  }

  /**
   * Describes this action.
   */
  public String getInfo()
  {
    String fieldName = "", quote = "\u0100";
    DataField field;

    field = DataFieldFactory.getDataField(fieldId);
    if (field == null)
      fieldName = "\u0100(Not Found)\u0100";
    else
      fieldName = quote + field.getName() + quote;

    String result = "Field " + fieldName + " ";

    String quotedValue;

    // field or value?

    if (valueKind == SOURCE_FIELD)
    {

      // For a field source, value holds the source field's id, and its name is shown instead of
      // the number.
      DataField source = DataFieldFactory.getDataField(
              ((Number)value).intValue());
      if (source == null)
        quotedValue = "\u0100(Not Found)\u0100";
      else
        quotedValue = quote + source.getName() + quote;
    }
    else
      quotedValue = "\u0104" + value.toString() + '\u0104';

    // Branch order: reset first, then a target that cannot be found (shown with the bare symbol),
    // then a type 6 text target, then numeric targets.
    if (operation == OP_RESET)
    {
      result += "reset.";
    }
    else if (field == null)
    {
      result += OPERATION_SYMBOLS[operation] + " " + quotedValue;
    }
    else if (field.getType() == 6)
    {
      // For a type 6 target, only assign, add and subtract add text; an empty value with add or
      // subtract reads as evaluate, and subtract is shown as the value followed by the field name.
      int size = value.toString().length();

      switch (operation)
      {
        case OP_ASSIGN:
          result += " = " + quotedValue;
          break;
        case OP_ADD:
          if (size == 0)
            result += "evaluate.";
          else
            result += " += " + quotedValue;
          break;
        case OP_SUBTRACT:
          if (size == 0)
            result += "evaluate.";
          else
            result += " = " + quotedValue + " + " + fieldName;
          break;
      }
    }
    else
    {
      // A numeric value of 0 with OP_ADD reads as "evaluate."; for example, value 0 gives Field
      // name evaluate.
      int intVal = ((Number)value).intValue();
      if (intVal == 0 && operation == OP_ADD)
        result += "evaluate.";
      else
      {
        result += OPERATION_SYMBOLS[operation] + " ";

        // The switch tests the target field's id: 4098 (CODE_HEX_VALUE) is shown through
        // PaaControlField.getInfo, 4099 (CODE_BIT_FLAGS) through describeBits, and any other id as
        // the quoted value.
        switch (field.getId())
        {
          case FieldTypes.CODE_HEX_VALUE:
            result += "\u0104"
                    + PaaControlField.getInfo(intVal) + '\u0104';
            break;
          case FieldTypes.CODE_BIT_FLAGS:
            result += describeBits(intVal);
            break;
          default:
            result += quotedValue;
            break;
        }
      }
    }

    return result;
  }

  /**
   * Checks bits 0 to 4 and joins the matching names with " + "; value 5 (bits 0 and 2) gives the
   * quoted names Async Messages + Events, and 0 gives off. Bits above 4 are ignored, so a value
   * with only such bits yields an empty string.
   */
  private String describeBits(int value)
  {
    String result = "";
    String quote = "\u0104";
    boolean first = false;

    if (value == 0)
    {
      // off state
      result += (quote + "off" + quote);
    }
    else
    {
      // single and multiple bits set
      for (int l = 0; l < TARGET_NAMES.length; l++)
      {
        if ((value & (1 << l)) > 0)
        {
          if (first == true)
            result += " + ";
          else
            first = true;

          result += quote + TARGET_NAMES[l] + quote;
        }
      }
    }

    return result;
  }

  /**
   * Loads content from the given input stream.
   */
  public GpioEntity read(DataInputStream stream) throws IOException
  {
    // Returns a new instance instead of filling this one, and reads shorts in the order write
    // emits them.
    ProcessAction Object = new ProcessAction();
    Object.fieldId = stream.readShort();
    Object.valueKind = stream.readShort();
    short length = stream.readShort();

    // A field source holds one short id, which is stored as a Long.
    if (Object.valueKind == SOURCE_FIELD)
      Object.value = new Long(stream.readShort());
    else
    {
      // get datafield, verify slot type
      DataField field = Object.getField();
      // A constant's encoding follows the target field, so getField must find it here; type 6
      // reads length bytes as a String in the platform default charset.
      int slot = field.getType();
      if (slot == 6)
      {
        byte[] buffer = new byte[length];
        stream.readFully(buffer);
        Object.value = new String(buffer);
      }
      else if (field instanceof BooleanField)
      {
        // The type argument must match write(): 0 for BooleanField, 4 for PaaControlField, the
        // field type for other IntegerFields.
        Object.value = IntegerField.readNumberData(stream, 0);
      }
      else if (field instanceof PaaControlField)
      {
        Object.value = IntegerField.readNumberData(stream, 4);
      }
      else if (field instanceof IntegerField)
      {
        // Plain IntegerFields pass their own type as the size selector.
        Object.value = IntegerField.readNumberData(stream, slot);
      }
    }

    // The operation is the last short, matching write.
    Object.operation = stream.readShort();

    return Object;
  }

  /**
   * Writes content to the given output stream.
   */
  public void write(DataOutputStream stream) throws IOException
  {
    // The body is built in memory first so that its byte length can be written ahead of it.
    super.write(stream);
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream dataOutput = new DataOutputStream(byteStream);

    dataOutput.writeShort(fieldId);
    dataOutput.writeShort(valueKind);

    if (valueKind == SOURCE_FIELD)
    {
      // A field source always writes length 2 followed by the id; writeShort keeps only the low 16
      // bits of the id.
      dataOutput.writeShort(2);
      dataOutput.writeShort(((Number)value).intValue());
    }
    else
    {
      // get datafield, check if value string or integer
      DataField field = getField();
      // The branch order here must match read so that both sides choose the same number encoding.
      int slot = field.getType();

      if (slot == 6)
      {
        // The length prefix counts encoded bytes in the default charset, not characters.
        byte[] bytes = ((String)value).getBytes();
        dataOutput.writeShort(bytes.length);
        dataOutput.write(bytes);
      }
      else if (field instanceof BooleanField)
      {
        // Numeric targets require value to be a Long, because of the cast.
        IntegerField.writeNumberData(dataOutput, 0, (Long)value);
      }
      else if (field instanceof PaaControlField)
      {
        IntegerField.writeNumberData(dataOutput, 4, (Long)value);
      }
      else if (field instanceof IntegerField)
      {
        IntegerField.writeNumberData(dataOutput, slot, (Long)value);
      }
    }

    dataOutput.writeShort(operation);

    byte[] buffer = byteStream.toByteArray();

    // For a field source the block is 10 bytes (five shorts), so 10 is written followed by those
    // bytes.
    stream.writeShort(buffer.length);
    stream.write(buffer);
  }

}
