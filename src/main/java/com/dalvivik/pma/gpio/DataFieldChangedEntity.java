/*
 * Watches one data field, resolved by ID through EntityFactory with the current config. It can
 * also compare the field's value, by one of the OPERATIONS, with a constant or with another field.
 * write() emits a length-prefixed payload followed by a fixed int. The payload is field ID, value
 * type, value length and value, flags byte, and operation code, and loadBytes() parses the same
 * payload without the length prefix. The Java type of value follows the target field's class, and
 * the level rises with the flags set and with the levels of the fields referenced. config must be
 * set before getField, describe, loadBytes or write.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Event on a single DataField. It stores the target field and, optionally, an
 * operation and a value (a constant or another field) the field's value is
 * compared with.
 */
public class DataFieldChangedEntity extends FlaggedEntity {

    /**
     * Static and shared by every instance: the constructor uses it as the name and getName returns
     * it.
     */
    public static String changeMessage = "Data Field Changed";

    /**
     * No flags set.
     */
    public final static int FLAG_NONE = 0x0;

    /**
     * Evaluates the state of the field instead of checking it for a change.
     */
    public final static int FLAG_EVALUATE = 0x80;

    /**
     * Operations looked up by their code.
     */
    public static FieldOperation[] OPERATIONS = {new FieldOperation(0), new FieldOperation(1), new FieldOperation(2),
        new FieldOperation(3), new FieldOperation(4), new FieldOperation(5), new FieldOperation(6),};

    /**
     * ID of the watched data field.
     */
    private int fieldId;
    /**
     * Defaults to OPERATIONS[1]. loadBytes indexes OPERATIONS by the code byte, so a code outside
     * 0-6 throws ArrayIndexOutOfBoundsException.
     */
    private FieldOperation operation;
    private int valueType = 0;
    /**
     * Bitmask: no bits set keeps level 3, and any bit set raises it to 6.
     */
    private int flags;
    /**
     * A Long for numeric targets and for another field's ID, a String for StringField targets, and
     * a Boolean for ChoiceOption targets.
     */
    private Object value;

    public DataFieldChangedEntity() {
        super(changeMessage, 131072);
        operation = OPERATIONS[1];
        fieldId = -1;
        flags = FLAG_NONE;
        value = new Long(0);
        // Overwrites the category set through FlaggedEntity, so the low bit it added is not kept
        // here.
        category = 0x80020000;
        this.active = true;
    }

    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public int getFieldId() {
        return fieldId;
    }

    public DataField getField() {
        return EntityFactory.getEntity(this.config, fieldId);
    }

    /**
     * 0 compares with a constant value, 1 with the value of another data
     * field; any other value is stored as 0.
     */
    public void setValueType(int valueType) {
        this.valueType = valueType >= 0 && valueType <= 1 ? valueType : 0;
    }

    public int getValueType() {
        return valueType;
    }

    public void setOperation(FieldOperation operation) {
        this.operation = operation;
    }

    public FieldOperation getOperation() {
        return operation;
    }

    public void addFlag(int f) {
        flags |= f;
        // For example, addFlag(FLAG_EVALUATE) makes flags 0x80 and the level 6, and removing that
        // flag again gives level 3.
        setLevel(flags == 0 ? 3 : 6);
    }

    public void removeFlag(int f) {
        flags &= ~f;
        setLevel(flags == 0 ? 3 : 6);
    }

    public boolean hasFlag(int f) {
        // True only when every bit of f is set, so hasFlag(FLAG_NONE) is always true.
        return (flags & f) == f;
    }

    /**
     * The value compared with the field; the ID of another field when the
     * value type is 1.
     */
    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String getName() {
        return changeMessage;
    }

    @Override
    public boolean equals(Object object) {
        boolean results = false;
        DataFieldChangedEntity entity;

        if (object instanceof DataFieldChangedEntity) {
            entity = (DataFieldChangedEntity) object;
            // flags are not part of equality. value must be non-null, since equals is called on
            // it.
            results = fieldId == entity.fieldId && valueType == entity.valueType && operation.getCode() == entity.operation.getCode()
                    && value.equals(entity.value);
        }

        return results;
    }

    @Override
    public boolean usesGpioEntity(int category, int id, DefaultMutableTreeNode actionNode) {
        // Only category 0 lookups match. One node is added for a target match, which also needs
        // the field to resolve, and one for a compared-field match, so the same ID can add two
        // nodes.
        if (category != 0) {
            return false;
        }

        int c = actionNode.getChildCount();
        DataField DataField = getField();

        if (DataField != null && fieldId == id) {
            actionNode.add(createNode());
        }

        if (valueType == 1 && ((Number) value).intValue() == id) {
            actionNode.add(createNode());;
        }

        return actionNode.getChildCount() > c;
    }

    @Override
    public String describe() {
        // For example, field "Speed" with operation code 0 and no flag gives "Field " + marker +
        // "Speed" + marker + " changed.".
        String base = hasFlag(FLAG_EVALUATE) ? "Evaluate field " : "Field ";
        DataField field = getField();

        if (field == null) {
            return base + '\u0100' + "Error Not Found" + '\u0100';
        } else {
            base += '\u0100' + field.getName() + '\u0100';
            base += hasFlag(FLAG_EVALUATE) ? "" : " changed";

            // Code 0 means no comparison, so the text ends after the field name.
            if (operation.getCode() == 0) {
                base += ".";
            }
            else {
                base += " and value " + operation.toString() + " ";

                if (valueType == 1) {
                    field = (EntityFactory.getEntity(config, ((Number) value).intValue()));
                    if (field == null) {
                        base += "\u0100Not Found\u0100";
                    }
                    else {
                        base += '\u0100' + field.displayName + '\u0100';
                    }
                }
                else {
                    base += '\u0104';

                    // Entity type 4098 is described as an enum value. A ChoiceOption uses its
                    // label for the Boolean value, and anything else uses toString().
                    if (field.getEntityType() == 4098) {
                        base += EnumDataField.describeEnum(((Number) value).intValue());
                    }
                    else if (field instanceof ChoiceOption) {
                        base += ((ChoiceOption) field).getLabel(((Boolean) value).booleanValue());
                    }
                    else {
                        base += value.toString();
                    }

                    base += '\u0104';
                }
            }
        }

        return base;
    }

    @Override
    public void loadBytes(byte[] bytes) throws IOException {
        // Payload order: field ID short, value type short, value length short, value, flags byte,
        // operation byte.
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
        DataInputStream in = new DataInputStream(bytesIn);

        fieldId = in.readShort();
        valueType = in.readShort();

        int valueLength = in.readShort();
        // Each referenced field that resolves raises this event's level to at least its own. A
        // GpioPinEntity also marks config block 7 dirty.
        DataField entity = EntityFactory.getEntity(config, fieldId);

        if (entity != null) {
            setLevel(Math.max(getLevel(), entity.getLevel()));
            if (entity instanceof GpioPinEntity) {
                ((ConfigBlock) config.getBlock(7)).setDirty(true);
            }
        }

        if (valueType == 1) {
            short indirectId = in.readShort();

            value = new Long(indirectId);
            entity = EntityFactory.getEntity(config, indirectId);
            if (entity != null) {
                setLevel(Math.max(getLevel(), entity.getLevel()));
                if (entity instanceof GpioPinEntity) {
                    ((ConfigBlock) config.getBlock(7)).setDirty(true);
                }
            }
        }
        else {
            entity = getField();

            // How the value is decoded depends on the target field's class. The length short is
            // used for strings, and for enums it picks width code 0 when it is 1, else 4.
            if (entity instanceof StringField) {
                byte[] valueBytes = new byte[valueLength];

                in.read(valueBytes);
                value = new String(valueBytes);
            }
            else if (entity instanceof ChoiceOption) {
                value = new Boolean(in.read() == 1);
            }
            else if (entity instanceof EnumDataField) {
                value = DelayBase.readValue(in, valueLength == 1 ? 0 : 4);
            }
            else if (entity instanceof DelayBase) {
                value = DelayBase.readValue(in, entity.getSlot());
            }
        }

        // Flags and operation code take one byte each and close the payload.
        flags = in.read();
        operation = OPERATIONS[in.read()];
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // The payload is built in a buffer first so its byte length can be written ahead of it.
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DataOutputStream inner = new DataOutputStream(bOut);

        inner.writeShort(fieldId);
        inner.writeShort(valueType);

        if (valueType == 1) {
            inner.writeShort(2);
            // In indirect mode value must be a Long, and it is written as a 2-byte field ID.
            inner.writeShort(((Long) value).intValue());
        }
        else {
            DataField entity = getField();
            // The target's slot is the width code DelayBase uses for plain numeric fields.
            // EnumDataField values are always written with code 4.
            int fieldType = entity.getSlot();

            if (entity instanceof StringField) {
                byte[] valueBytes = ((String) value).getBytes();

                inner.writeShort(valueBytes.length);
                inner.write(valueBytes);
            }
            else if (entity instanceof ChoiceOption) {
                inner.writeShort(1);
                inner.write(((Boolean) value).booleanValue() ? 1 : 0);
            }
            else if (entity instanceof EnumDataField) {
                DelayBase.writeValue(inner, 4, (Long) value);
            }
            else if (entity instanceof DelayBase) {
                DelayBase.writeValue(inner, fieldType, (Long) value);
            }
        }

        inner.write(flags);
        inner.write(operation.getCode());

        byte[] bytes = bOut.toByteArray();

        out.writeShort(bytes.length);
        out.write(bytes);

        // Trailer after the payload: the same constant the constructor passes as group.
        out.writeInt(131072);
    }
}
