package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Condition met when a watched field's value changes, optionally compared against a value or
 * another field.
 */
public class DataFieldChangedCondition extends InvokeEvent
{
    public static String DATA_FIELD_CHANGED = "Data Field Changed";

    /*-------------------------------------------------------------------------
     *  Operator types. These constants determine what type of comparison
     *  operator should be allowed between the field value changing and a
     *  value compare.
     *-------------------------------------------------------------------------*/
    public static final int OP_NONE = 0x00;
    public static final int OP_EQUAL = 0x01;
    public static final int OP_NOT_EQUAL = 0x02;
    public static final int OP_LESS = 0x03;
    public static final int OP_LESS_EQUAL = 0x04;
    public static final int OP_GREATER = 0x05;
    public static final int OP_GREATER_EQUAL = 0x06;
    /**
     * Indexed by the OP_ constants, so the order must match their values 0 to 6.
     */
    public static String OPERATOR_NAMES[] = {
        "NONE", " == ", " !=", " < ", " <= ", " > ", " >= "
    };


    /*-------------------------------------------------------------------------
     *  The id of the field that is being observed for a change of value.
     *-------------------------------------------------------------------------*/
    private int     fieldId = -1;
    /*-------------------------------------------------------------------------
     *  What type of comparison to make when a change in the target field
     *  value is detected: 0 compares to a value, 1 compares to another field.
     *-------------------------------------------------------------------------*/
    private int     compareMode = 0;
    /*-------------------------------------------------------------------------
     *  The operator to use between the observed field value and the
     *  compare value.
     *-------------------------------------------------------------------------*/
    private int     operator = OP_EQUAL;
    /*-------------------------------------------------------------------------
     *  The value to compare the observed field to. When comparing to another
     *  field, this is the id of that field.
     *-------------------------------------------------------------------------*/
    private Object  value;


    /**
     * Basic constructor to create this object.
     */
    public DataFieldChangedCondition ()
    {
        super (DATA_FIELD_CHANGED, 131072);

        value = new Long (0);
        category = -2147352576;
        latched = true;
    }


    /**
     * Set the id of the field that is being observed for a change in it's
     * value.
     */
    public void setFieldId (int fieldId)
    {
        this.fieldId = fieldId;
    }


    /**
     * Get the id of the field being observed.
     */
    public int getFieldId ()
    {
        return (fieldId);
    }


    /**
     * Get the field being observed.
     */
    public GpioField getField ()
    {
        return (GpioField.lookupField (manager, fieldId));
    }


    /**
     * Set the mode of data field change comparison. If the value is out
     * of a valid range then the default mode 0 is used.
     */
    public void setCompareMode (int compareMode)
    {
        // Only 0 and 1 are kept; anything else becomes 0.
        this.compareMode = compareMode >= 0 && compareMode <= 1 ?
                           compareMode : 0;
    }


    /**
     * Get the mode of data field change comparison.
     */
    public int getCompareMode ()
    {
        return (compareMode);
    }


    /**
     * Sets the comparison operation to be performed on data field change.
     */
    public void setOperator (int operator)
    {
        this.operator = operator;
    }


    /**
     * Gets the comparison operation to be performed on data field change.
     */
    public int getOperator ()
    {
        return (operator);
    }


    /**
     * Sets the object to which a data field change should be applied,
     * via a comparison operation.
     */
    public void setValue (Object value)
    {
        this.value = value;
    }


    /**
     * Gets the object to which a data field change should be applied,
     * via a comparison operation.
     */
    public Object getValue ()
    {
        return (value);
    }


    public String getIdentifier ()
    {
        return DATA_FIELD_CHANGED;
    }


    public boolean equals (Object object)
    {
        boolean     equal;

        equal = false;

        if (object instanceof DataFieldChangedCondition) {
            DataFieldChangedCondition     eventObject;

            eventObject = (DataFieldChangedCondition)object;

            // Assumes value is never null; a null value would throw NullPointerException here.
            equal = (fieldId == eventObject.fieldId &&
                     compareMode == eventObject.compareMode &&
                     operator == eventObject.operator &&
                     value.equals (eventObject.value));
        }

        return equal;
    }


    public boolean usesGpioEntity (int entityType, int entityId, DefaultMutableTreeNode validation)
    {
        boolean     uses;
        int     origCount;
        GpioField   field;

        uses = false;

        if (entityType == 0) {
            // validation must not be null for field entities; uses is true when at least one node
            // was added.
            origCount = validation.getChildCount();
            // Check whether the observed field is the entity
            field = getField ();

            if (field != null && field.getId() == entityId) {
                validation.add (createTreeNode());
            }

            // In compare mode 1 the value is the id of the other field.
            if (compareMode == 1 && ((Number)value).intValue() == entityId) {
                // Check whether the compared field is the entity
                validation.add (createTreeNode());
            }

            uses = validation.getChildCount() > origCount;
        }

        return uses;
    }


    public String describe ()
    {
        String      discription;
        String      valueDecription;
        GpioField   field;
        GpioField   compareField;

        discription = "Field ";

        field = getField ();

        // The observed field is looked up by id, so a removed field shows as not found.
        if (field == null) {
            discription += "\u0100Error Not Found\u0100";

        } else {
            discription += '\u0100'+((GpioField)field).getIdentifier()+'\u0100';
            // Start the discription
            discription += " changed";

            if (operator == OP_NONE) {
                // Just a value changed with no compare, add the period
                discription += ".";

            } else {
                // Start by describing the operator and target value
                discription += " and value "+OPERATOR_NAMES[operator]+" ";

                if (compareMode == 1) {
                    // Append the name of the compared field
                    compareField = GpioField.lookupField (manager, ((Number)value).intValue());

                    if (compareField == null) {
                        discription += "\u0100Not Found\u0100";

                    } else {
                        discription += '\u0100'+compareField.name+'\u0100';
                    }

                } else {
                    // Describe the value according to the observed field
                    switch (field.getId()) {
                        // For field 4098 the value is described as a state through PaaState.
                        case 4098:
                            valueDecription = PaaState.describeState (((Number)value).intValue());
                            discription+= valueDecription;
                            break;

                        default:
                            // Wrap the value in value markers
                            discription+= (char)260;
                            discription+= value.toString();
                            discription+= (char)260;
                            break;
                    }
                }
            }
        }

        return (discription);
    }


    /**
     * Reads the condition from its stored bytes.
     */
    public void loadBytes (byte[] bytes) throws IOException
    {
        ByteArrayInputStream binStream;
        DataInputStream     blockStream;
        int         byteCount;
        GpioField       field;
        int         type;

        // Create a byte stream from the input bytes
        binStream = new ByteArrayInputStream (bytes);
        // Hook the block stream to the bytes
        blockStream = new DataInputStream (binStream);

        // Start reading the block bytes, get the field ID
        fieldId = blockStream.readShort();
        // Get the compare mode, a value of 1 means the value is really a field ID
        compareMode = blockStream.readShort();
        // Get the number of bytes for the field value
        byteCount = blockStream.readShort();
        // Get the field whose value is being checked
        field = getField ();

        if (compareMode == 1) {
            // Read the 16-bit id of the compared field
            value = new Long (blockStream.readShort());

        } else {
            // Get the field type
            type = field.getFieldType();

            // Type 6 values are strings of byteCount bytes; other types are read by
            // GpioField.readValue.
            if (type == 6) {
                byte[]      strBytes;

                if (byteCount < 0) {
                    throw new IOException ("Invalid field value length: "+byteCount);
                }

                // The string is a variable size
                strBytes = new byte[byteCount];
                blockStream.read (strBytes);
                value = new String (strBytes);

            } else {
                // Get the value that is saved in this field
                value = GpioField.readValue (blockStream, type);
            }
        }

        operator = blockStream.readShort();
    }


    /**
     * Writes the condition as a length-prefixed block followed by its type.
     */
    public void write (DataOutputStream dataStream) throws IOException
    {
        ByteArrayOutputStream     binStream;
        DataOutputStream      blockStream;
        byte[]        bytes;
        GpioField       field;
        int         type;

        // Create a byte stream for the input bytes
        binStream = new ByteArrayOutputStream ();
        // Hook the block stream to the bytes
        blockStream = new DataOutputStream (binStream);

        // Output the field ID
        blockStream.writeShort (fieldId);
        // Output the compare mode
        blockStream.writeShort (compareMode);
        // What is being compared; a value or field?
        if (compareMode == 1) {
            // Insert the value byte count -- 16-bits always
            blockStream.writeShort (2);
            // Write the 16-bit field ID -- value is really a field ID
            blockStream.writeShort (((Long)value).intValue());

        } else {
            // Get the field whose value is being checked
            field = getField ();
            // Get the field type
            type = field.getFieldType();

            if (type == 6) {
                bytes = ((String)value).getBytes();
                // Output the number of bytes in the field
                blockStream.writeShort (bytes.length);
                // Output the bytes to the stream
                blockStream.write (bytes);

            } else {
                // Write the value that is saved in this field
                GpioField.writeValue (blockStream, type, (Number)value);
            }
        }

        blockStream.writeShort (operator);
        // Write out the length of the binary block
        bytes = binStream.toByteArray ();
        dataStream.writeShort (bytes.length);
        // Write out the block bytes
        dataStream.write (bytes);
        // Write out the type
        dataStream.writeInt (131072);
    }
}
