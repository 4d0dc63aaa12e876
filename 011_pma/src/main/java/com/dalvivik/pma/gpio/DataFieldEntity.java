/*
 * Action that changes a destination field, picked by fieldId, by applying one of the OP_ operators
 * with a source that is either a literal value or another field's id. describe renders the
 * operation as text, switching on the destination's field type and id. usesGpioEntity reports
 * references to a field into a tree. read and write share a layout of field id, value type, value
 * size, value and operator. The value's encoding depends on the value type and on the destination
 * field's type, which is resolved through the manager.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class DataFieldEntity
    extends LabelAction {

  public static final int OP_ASSIGN = 0x00;
  public static final int OP_ADD = 0x01;
  public static final int OP_SUBTRACT = 0x02;
  public static final int OP_MULTIPLY = 0x03;
  public static final int OP_DIVIDE = 0x04;
  public static final int OP_MODULO = 0x05;
  public static final int OP_OR = 0x06;
  public static final int OP_AND = 0x07;
  public static final int OP_XOR = 0x08;
  public static final int OP_AND_NOT = 0x09;
  public static final int OP_NOT = 0x0A; //unary
  public static final int OP_SHIFT_RIGHT = 0x0B;
  public static final int OP_SHIFT_LEFT = 0x0C;
  public static final int OP_RESET = 0x0D; //no parameter

  /**
   * One entry per OP_ code in order: fourteen entries for 0x00 through 0x0D.
   */
  public static String[] OPERATION_FORMATS = new String[] {
      "D = S",
      "D = D + S",
      "D = D - S",
      "D = D * S",
      "D = D / S",
      "D = D % S",
      "D = D | S",
      "D = D & S",
      "D = D ^ S",
      "D = D & ~S ",
      "D = ~S",
      "D = D >> S",
      "D = D << S",
      "Reset"};
  /**
   * Indexed directly by operator in describe, so an operator outside 0 to 13 throws
   * ArrayIndexOutOfBoundsException.
   */
  private static String[] OPERATOR_SYMBOLS = new String[] {
      "=", "+=", "-=", "*=", "/", "%= ", "|=", "&=", "^=", "&= ~", "= ~", ">>=", "<<=", "RST"
  };

  public static final int MODE_ASSIGN = 0x00;
  public static final int MODE_ADD = 0x01;
  public static final int MODE_ADD_REVERSED = 0x02;
  public static final int MODE_RESET = 0x03;
  /**
   * Four entries, in the order of the MODE_ constants 0 to 3.
   */
  public static String[] SOURCE_FORMATS = new String[] {
      "D = S", "D = D + S", "D = S + D", "Reset"};

  private int fieldId = 0x1000;
  // 0 = literal value, 1 = id of another field
  private int valueType = 0;
  private int operator = OP_ASSIGN;
  /**
   * Holds a Number for numeric literals and field references, or a String when the destination
   * field has type 6.
   */
  private Object value2 = new Long(0);

  public static final String[] EVENT_TYPE_NAMES = new String[] {
      "Async Messages",
      "Table Switch",
      "Events",
      "Actions",
      "Data Fields"};

  public DataFieldEntity() {
    super("Data Field", 1281);
    latched = true;
  }

  public GpioField getField() {
    return GpioField.lookupField(manager, fieldId);
  }

  public int getFieldId() {
    return fieldId;
  }

  public void setFieldId(int id) {
    fieldId = id;
  }

  public void setValueType(int type) {
    valueType = type;
  }

  public int getValueType() {
    return valueType;
  }

  public void setOperator(int operator) {
    this.operator = operator;
  }

  public int getOperator() {
    return operator;
  }

  public void setValue(Object v) {
    value2 = v;
  }

  public Object getValue() {
    return value2;
  }

  /**
   * True only for a literal source that is zero (numeric) or empty (non-numeric), with OP_ADD
   * or OP_SUBTRACT. Field sources never count.
   */
  public boolean isEvaluateOperation() {
    if (valueType == 0) {
      // The test uses intValue(), so any Number whose int conversion is 0 counts as zero.
      if (value2 instanceof Number) {
        if ( ( (Number) value2).intValue() == 0) {
          return operator == OP_ADD || operator == OP_SUBTRACT;
        }
      }
      else if (value2.toString().length() == 0) {
        return operator == OP_ADD || operator == OP_SUBTRACT;
      }
    }
    return false;
  }

  public boolean usesGpioEntity(int targetType, int id, DefaultMutableTreeNode parent) {
    int oldCount = parent.getChildCount();
    if (targetType == 0) {
      // Only field references (targetType 0) are checked. Either the destination or a
      // field-sourced value can match, and a single node is added even when both do. value2 must
      // be a Long when valueType is 1.
      if (id == fieldId ||
          valueType == 1 && id == ( (Long) value2).intValue()) {
        parent.add(createTreeNode());
      }
    }
    // Returns whether this call added a node, by comparing the child count before and after.
    return parent.getChildCount() > oldCount;
  }

  public String describe() {
    String summary2 = "";
    String summary = "";
    String source = "";
    GpioField them = GpioField.lookupField(manager, fieldId);
    if (them == null) {
      summary2 = "Ā(Not Found)Ā";
    }
    else {
      summary2 = "Ā" + them.getIdentifier() + "Ā";
    }
    summary = "Field " + summary2 + " ";
    // For a field-sourced value the source text is the referenced field's identifier; otherwise it
    // is the literal's text.
    if (valueType == 1) {
      GpioField sourceField = GpioField.lookupField(manager, ( (Number) value2).intValue());
      source = sourceField == null ? "Ā(Not Found)Ā" : "Ā" + sourceField.getIdentifier() + "Ā";
    }
    else {
      source = source + "Ą" + value2.toString() + "Ą";
    }
    if (operator == OP_RESET) {
      summary += "reset.";
    }
    else if (them != null && them.getFieldType() == 6) {
      switch (operator) {
        case OP_ASSIGN:
          summary += (" = " + source);
          break;
        case OP_ADD:
          summary += (" += " + source);
          break;
        case OP_SUBTRACT:
          summary += (" = " + source + " + " + summary2);
          break;
      }
    }
    else {
      int code = ( (Number) value2).intValue();
      // A value of 0 combined with OP_ADD is rendered as "evaluate." instead of an operator and
      // source.
      if (code == 0 && operator == OP_ADD) {
        summary += "evaluate.";
      }
      else {
        summary += (OPERATOR_SYMBOLS[operator] + " ");
        // Field ids 4098 and 4099 get their value decoded instead of the raw source. An unresolved
        // destination switches on 0 and so takes the default branch.
        switch (them == null ? 0 : them.getId()) {
          case 4098:
            summary += PaaState.describeState(code);
            break;
          case 4099:
            summary += describeTypeMask(code);
            break;
          default:
            summary += source;
            break;
        }
      }
    }
    return summary;
  }

  /**
   * Bit i of the mask names EVENT_TYPE_NAMES[i], and the names are joined with " + "; for example
   * mask 0x05 gives Async Messages + Events. Zero gives "off". Bits above 4 are ignored, so 0x20
   * yields an empty string.
   */
  private String describeTypeMask(int mask) {
    String summary = "";
    boolean added = false;
    if (mask == 0) {
      summary += ("Ą" + "off" + "Ą");
    }
    else {

      for (int i = 0; i < EVENT_TYPE_NAMES.length; i++) {
        if ((mask & (1 << i)) > 0) {
          if (added == true) {
            summary += " + ";
          }
          else {
            added = true;
          }
          summary += ("Ą" + EVENT_TYPE_NAMES[i] + "Ą");
        }
      }
    }
    return summary;
  }

  public GpioEntity read(DataInputStream stream) throws IOException {
    DataFieldEntity it = new DataFieldEntity();
    // The manager must be set before getField, since the field type that decides how the value is
    // read is looked up through it.
    it.setGpioProperties(manager);
    it.fieldId = stream.readShort();
    it.valueType = stream.readShort();
    // The size is read for every value type but is only used for the type 6 string bytes.
    short size = stream.readShort();
    if (it.valueType == 1) {
      // A field-sourced value is a 16-bit field id, boxed as a Long.
      it.value2 = new Long(stream.readShort());
    }
    else {
      int fieldType = it.getField().getFieldType();
      if (fieldType == 6) {
        // Masking treats the size as unsigned, so a stored 0xFFFF means 65535 bytes.
        byte[] payload = new byte[size & 0xffff];
        stream.read(payload);
        it.value2 = new String(payload);
      }
      else {
        it.value2 = GpioField.readValue(stream, fieldType);
      }
    }
    it.operator = stream.readShort();
    return it;
  }

  public void write(DataOutputStream stream) throws IOException {
    // The body is buffered so its byte count can be written as a short just before it.
    super.write(stream);
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(os);
    out.writeShort(fieldId);
    out.writeShort(valueType);
    if (valueType == 1) {
      // A field reference always has size 2, for the one short that follows.
      out.writeShort(2);
      out.writeShort( ( (Number) value2).intValue());
    }
    else {
      int fieldType = getField().getFieldType();
      if (fieldType == 6) {
        // getBytes here and new String in read both use the platform default charset, so the text
        // round-trips only when both sides share it.
        byte[] bytes = ( (String) value2).getBytes();
        out.writeShort(bytes.length);
        out.write(bytes);
      }
      else {
        GpioField.writeValue(out, fieldType, (Number) value2);
      }
    }
    out.writeShort(operator);
    byte[] payload = os.toByteArray();
    stream.writeShort(payload.length);
    stream.write(payload);
  }
}
