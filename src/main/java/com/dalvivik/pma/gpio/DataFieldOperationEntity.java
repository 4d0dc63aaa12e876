/*
 * Assigns to or changes data field D from a source S, which is either a constant or another field,
 * with DataFieldFactory resolving both by ID. The operation number indexes the OP_NAMES and
 * OP_SYMBOLS tables. read() and write() share a length-prefixed payload after the superclass
 * header: field ID short, value type short, value length short, value, and operation short.
 * getInfo() turns the same state into display text. It uses text forms for type-6 fields and, for
 * other numeric fields, special forms for IDs 4098 and 4099.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Action that assigns or modifies the value of a data field.
 */
public class DataFieldOperationEntity extends AgmAction {

    /**
     * Operation numbers 0-13 index OP_NAMES and OP_SYMBOLS, each of which has 14 entries.
     */
    public final static int OP_ASSIGN = 0;
    public final static int OP_ADD = 1;
    public final static int OP_SUBTRACT = 2;
    public final static int OP_MULTIPLY = 3;
    public final static int OP_DIVIDE = 4;
    public final static int OP_MODULO = 5;
    public final static int OP_OR = 6;
    public final static int OP_AND = 7;
    public final static int OP_XOR = 8;
    public final static int OP_AND_NOT = 9;
    public final static int OP_NOT = 10;
    public final static int OP_SHIFT_RIGHT = 11;
    public final static int OP_SHIFT_LEFT = 12;
    public final static int OP_RESET = 13;
    public static String[] OP_NAMES = {"D = S", "D = D + S", "D = D - S", "D = D * S", "D = D / S", "D = D % S", "D = D | S", "D = D & S",
        "D = D ^ S", "D = D & ~S ", "D = ~S", "D = D >> S", "D = D << S", "Reset"};
    /**
     * Operator text placed between the field and the source by getInfo for non-text fields.
     */
    private static String[] OP_SYMBOLS = {"=", "+=", "-=", "*=", "/", "%= ", "|=", "&=", "^=", "&= ~", "= ~", ">>=", "<<=", "RST"};

    /**
     * MODE numbers overlap the OP codes. getInfo's text branch uses MODE_ADD_REVERSED, equal to
     * OP_SUBTRACT, to render operation 2 as S + D.
     */
    public final static int MODE_ASSIGN = 0;
    public final static int MODE_ADD = 1;
    public final static int MODE_ADD_REVERSED = 2;
    public final static int MODE_RESET = 3;
    public static String[] MODE_NAMES = {"D = S", "D = D + S", "D = S + D", "Reset"};

    private int fieldId;
    private int valueType;
    private int operation;
    private Object value;

    /**
     * Bit i of a value for field 4099 selects entry i, so only bits 0-4 are named.
     */
    public final static String[] GROUP_NAMES = {"Async Messages", "Table Switch", "Events", "Actions", "Data Fields"};

    public DataFieldOperationEntity() {
        super("Data Field", 1281);
        // Defaults: field 4096 assigned the constant 0.
        fieldId = 4096;
        valueType = 0;
        operation = OP_ASSIGN;
        value = new Long(0);
        this.hasParameters = true;
    }

    public DataField getField() {
        return DataFieldFactory.getDataField(fieldId);
    }

    public int getFieldId() {
        return fieldId;
    }

    public void setFieldId(int ID) {
        this.fieldId = ID;
    }

    public void setValueType(int alteration) {
        valueType = alteration;
    }

    public int getValueType() {
        return valueType;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getOperation() {
        return operation;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * True only for a constant source that is numeric zero or empty text, with add or subtract.
     * For example, Long 0 with OP_SUBTRACT gives true, and Long 5 gives false.
     */
    public boolean isEvaluateOnly() {
        if (valueType == 0) {
            if (value instanceof Number) {
                if (((Number) value).intValue() == 0) {
                    return operation == OP_ADD || operation == OP_SUBTRACT;
                }
            }
            else if (value.toString().length() == 0) {
                return operation == OP_ADD || operation == OP_SUBTRACT;
            }
        }

        return false;
    }

    @Override
    public boolean usesGpioEntity(int category, int id, DefaultMutableTreeNode actionNode) {
        int c = actionNode.getChildCount();

        // Category 0 only. A match on the target or, in indirect mode, on the source adds a single
        // node.
        if (category == 0 && (id == fieldId || (valueType == 1 && id == ((Long) value).intValue()))) {
            actionNode.add(createInfoNode());
        }

        return actionNode.getChildCount() > c;
    }

    @Override
    public String getInfo() {
        // Example for a numeric field "Count", OP_ADD and value 5: "Field " + marker + "Count" +
        // marker + " +=" + " " + marker + "5" + marker. With value 0 and OP_ADD the result ends in
        // "evaluate.".
        String msg = "";
        String valueText = "";
        DataField field = DataFieldFactory.getDataField(fieldId);
        String fieldName;

        if (field == null) {
            fieldName = '\u0100' + "(Not Found)" + '\u0100';
        } else {
            fieldName = '\u0100' + field.getName() + '\u0100';
        }

        msg = "Field ";
        msg += fieldName + " ";

        if (valueType == 1) {
            DataField source = (DataFieldFactory.getDataField(((Number) value).intValue()));
            valueText = '\u0100' + source.getName() + '\u0100';
        } else {
            valueText += '\u0104' + value.toString() + '\u0104';
        }

        if (operation == OP_RESET) {
            msg += "reset.";
        } else {
            // Slot 6 holds text values
            switch (field == null ? -1 : field.getType()) {
            case 6:
                // In the text case, an empty constant with add or reversed add is shown as an
                // evaluation.
                int length = value.toString().length();
                switch (operation) {
                case OP_ASSIGN:
                    msg += " = " + valueText;
                    break;

                case OP_ADD:
                    if (length == 0) {
                        msg += "evaluate.";
                    } else {
                        msg += " += " + valueText;
                    }
                    break;

                case MODE_ADD_REVERSED:
                    if (length == 0) {
                        msg += "evaluate.";
                    } else {
                        msg += " = " + valueText + " + " + fieldName;
                    }
                    break;
                }
                break;

            default:
                int value = ((Number) this.value).intValue();

                // Only OP_ADD with a zero source is shown as "evaluate."; other operations with 0
                // print their symbol.
                if ((value == 0) && (operation == OP_ADD)) {
                    msg += "evaluate.";
                } else {
                    msg += OP_SYMBOLS[operation] + " ";

                    // Field 4098 prints a state description of the value, and field 4099 lists the
                    // group names set in it.
                    switch (field == null ? -1 : field.getId()) {
                    case 4098:
                        msg += '\u0104' + PaaStateCodes.describeState(value) + '\u0104';
                        break;

                    case 4099:
                        msg += describeGroups(value);
                        break;

                    default:
                        msg += valueText;
                        break;
                    }
                }
                break;
            }
        }

        return msg;
    }

    /**
     * For example, value 5, with bits 0 and 2 set, gives "Async Messages" + " + " + "Events", each
     * wrapped in markers. Value 0 gives "off".
     */
    private String describeGroups(int value) {
        String text = "";
        boolean interleaved = false;

        if (value == 0) {
            text += '\u0104' + "off" + '\u0104';
        } else {
            for (int i = 0; i < GROUP_NAMES.length; i++) {
                if ((value & (1 << i)) > 0) {
                    if (interleaved) {
                        text += " + ";
                    } else {
                        interleaved = true;
                    }

                    text += '\u0104' + GROUP_NAMES[i] + '\u0104';
                }
            }
        }

        return text;
    }

    @Override
    public GpioEntity read(DataInputStream in) throws IOException {
        // Returns a new entity. A referenced IOIntegerField turns on extended IO in block 7 of
        // GpioProperties.
        DataFieldOperationEntity entity = new DataFieldOperationEntity();

        entity.fieldId = in.readShort();
        entity.valueType = in.readShort();

        int valueLength = in.readShort();
        DataField DataField = DataFieldFactory.getDataField(entity.fieldId);

        if (DataField != null) {
            setLevel(Math.max(getLevel(), DataField.getLevel()));
            if (DataField instanceof IOIntegerField) {
                ((ConfigurationBlock) GpioProperties.getBlock(7)).setExtendedIO(true);
            }
        }

        if (entity.valueType == 1) {
            // The source field ID is read as a signed short and kept as a Long.
            short indirectId = in.readShort();

            entity.value = new Long(indirectId);
            DataField = DataFieldFactory.getDataField(indirectId);
            if (DataField != null) {
                setLevel(Math.max(getLevel(), DataField.getLevel()));
                if (DataField instanceof IOIntegerField) {
                    ((ConfigurationBlock) GpioProperties.getBlock(7)).setExtendedIO(true);
                }
            }
        } else {
            DataField = entity.getField();

            // The ChoiceOption and PaaStateCodes checks come before the general IntegerField one,
            // so those classes get width codes 0 and 4 even if they are also IntegerField. Any
            // other field uses its type as the code.
            int fieldType = DataField.getType();

            if (fieldType == 6) {
                byte[] valueBytes = new byte[valueLength];

                in.readFully(valueBytes);
                entity.value = new String(valueBytes);
            } else if (DataField instanceof ChoiceOption) {
                entity.value = IntegerField.readNumberData(in, 0);
            } else if (DataField instanceof PaaStateCodes) {
                entity.value = IntegerField.readNumberData(in, 4);
            } else if (DataField instanceof IntegerField) {
                entity.value = IntegerField.readNumberData(in, fieldType);
            }
        }

        // The value length is used only for text, so numeric values must take exactly the width
        // their code implies.
        entity.operation = in.readShort();

        return entity;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // The superclass header comes first, then this entity's payload with its length prefix.
        super.write(out);

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DataOutputStream inner = new DataOutputStream(bOut);

        inner.writeShort(fieldId);
        inner.writeShort(valueType);

        // In indirect mode the value is a 2-byte source field ID, matching what read() expects.
        if (valueType == 1) {
            inner.writeShort(2);
            inner.writeShort(((Number) value).intValue());
        } else {
            DataField entity = getField();
            // The field type picks the encoding. Type 6 writes a length-prefixed text, and numeric
            // types pass it as the width code, mirroring read().
            int slot = entity.getType();

            if (slot == 6) {
                byte[] valueBytes = ((String) value).getBytes();

                inner.writeShort(valueBytes.length);
                inner.write(valueBytes);
            } else if (entity instanceof ChoiceOption) {
                IntegerField.writeNumberData(inner, 0, (Long) value);
            } else if (entity instanceof PaaStateCodes) {
                IntegerField.writeNumberData(inner, 4, (Long) value);
            } else if (entity instanceof IntegerField) {
                IntegerField.writeNumberData(inner, slot, (Long) value);
            }
        }

        // Written as a short, matching the readShort that ends read().
        inner.writeShort(operation);

        byte[] bytes = bOut.toByteArray();

        out.writeShort(bytes.length);
        out.write(bytes);
    }
}
