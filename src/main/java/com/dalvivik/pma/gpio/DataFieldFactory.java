package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

/**
 * Factory class for creation and retrieval of DataField objects
 */
public class DataFieldFactory implements DataFieldConstants {
    /**
     * Empty DataField instance
     */
    public static final DataField DATAFIELD_READER = new DataField() {
        @Override
        public void readInitialValue(DataInputStream dis)
                throws IOException {
        }

        @Override
        public void writeInitialValue(DataOutputStream dos)
                throws IOException {
        }

        @Override
        public void setInitialValue(Object initialValue) {
        }

        @Override
        public Object getInitialValue() {
            return null;
        }

        @Override
        public int getSize() {
            return 0;
        }
    };

    private static HashMap sharedInstances = new HashMap();
    private static DataField[] readWriteFields;
    /**
     * Array order fixes the ids: element i has id 8192 + i, and getDataField indexes this array by
     * that offset.
     */
    static final DataField[] readOnlyFields = {
            new IOIntegerField("Opto-in", 8192),
            new InputField("Opto-in - 1", 8193), new InputField(
                    "Opto-in - 2", 8194),
            new InputField("Opto-in - 3", 8195),
            new InputField("Opto-in - 4", 8196),
            new InputField("Opto-in - 5", 8197),
            new InputField("Opto-in - 6", 8198),
            new InputField("Opto-in - 7", 8199),
            new InputField("Opto-in - 8", 8200),
            new ExtendedInputField("Opto-in - 9", 8201),
            new ExtendedInputField("Opto-in - 10", 8202),
            new ExtendedInputField("Opto-in - 11", 8203),
            new ExtendedInputField("Opto-in - 12", 8204),
            new ExtendedInputField("Opto-in - 13", 8205),
            new ExtendedInputField("Opto-in - 14", 8206),
            new ExtendedInputField("Opto-in - 15", 8207),
            new ExtendedInputField("Opto-in - 16", 8208),
            new IntegerField("Labels Pending", 4, 8209, 15) };

    static {
        // Read once at class load; changing the property later has no effect on readWriteFields.
        if ( System.getProperty("DEFINE_INTERNAL_GPIO", "OFF").equals("ON") ) {
            readWriteFields = new DataField[] {
                    new IOIntegerField("Opto-out", 4096),
                    new IOIntegerField("Relay", 4097),
                    new PaaControlField(),
                    new IntegerField("Mode", 0, 4099, 16),
                    new IntegerField("State", 0, 4100, 16),
                    new IntegerField("Control", 0, 4101, 16) };
        } else {
            readWriteFields = new DataField[] {
                    new IOIntegerField("Opto-out", 4096),
                    new IOIntegerField("Relay", 4097),
                    new PaaControlField() };
        }
    }

    /**
     * Retrieves a DataField by id.
     * 
     * @param fieldId
     *            the ID of requested DataField instance
     * @return the DataField instance that has the specified ID or null if no
     *         such DataField exists.
     */
    public static DataField getDataField(int fieldId) {
        DataField dataField = null;
        // Ids below 4096 are loaded entities; 4096..8191 are read/write fields and timers; 8192
        // and up index readOnlyFields. For example id 8193 maps to readOnlyFields[1], "Opto-in -
        // 1".
        if ( fieldId < 4096 ) {
            dataField = (DataField) GpioProperties
                    .getEntity(fieldId, 0);
        }
        else if ( fieldId < 8192 ) {
            // Read/write DataFields exist for the duration of application execution
            if ( fieldId < 4096 + readWriteFields.length ) {
                // Index is the offset from 4096, so with DEFINE_INTERNAL_GPIO off only 4096..4098
                // resolve here; 4099..4101 fall through and return null.
                dataField = readWriteFields[fieldId - 4096];
            }
            else if ( fieldId >= 6144
                    && fieldId < 6176 ) {
                // Two field ids per timer; odd ids refer to the initial delay
                int timerId = (fieldId - 6144) / 2;
                // Timer ids run 0..15 because the range 6144..6175 holds 32 ids at two per timer;
                // id 6147 gives timer 1 with the initial-delay flag set.
                GpioTimer timer = (GpioTimer) GpioProperties.getEntity(timerId,
                                                                       7);
                // A new TimerField is built on every call, so callers must compare timer fields by
                // id rather than by reference.
                if ( (timer != null) && (timer.getMode() == 0) ) {
                    dataField = new TimerField(timer, (fieldId % 2) > 0);
                }
            }

        }
        else if ( fieldId < 8192 + readOnlyFields.length ) {
            // Ids past the end of readOnlyFields return null, as do unknown ids in the read/write
            // range.
            dataField = readOnlyFields[fieldId - 8192];
        }
        return dataField;
    }

    /**
     * @return an array containing all DataField instances
     * @see #getDataFields(int)
     */
    public static DataField[] getDataFields() {
        // A mask of -1 has every bit set, so entities, read/write fields, timers and read-only
        // fields are all included.
        return getDataFields(-1);
    }

    /**
     * Retrieves DataField instances that match the specified mask
     * 
     * @param includeMask
     *            the mask that indicates which type of fields to return
     * @return an array containing all DataField instances that match the
     *         include mask
     */
    public static DataField[] getDataFields(int includeMask) {
        // Create temp container to accumulate DataFields
        Vector tmpContainer = new Vector();

        // Bit 1 selects loaded entities, bit 4 read/write fields and timers, bit 2 read-only
        // fields; the groups are appended in that order.
        if ( (includeMask & 1) == 1 ) {
            // Add loaded entity fields
            Vector entityContainer = GpioProperties.getEntityContainer(0);
            int count = entityContainer.size();
            for (int i = 0; i < count; i++) {
                tmpContainer.addElement(entityContainer.elementAt(i));
            }
        }
        if ( (includeMask & 4) == 4 ) {
            // Add read/write fields; without hardware, fields hidden from GUI are skipped
            for (int i = 0; i < readWriteFields.length; i++) {
                // The hardware property is cast to Boolean without a null check, so it must be
                // defined before this runs.
                if ((Boolean) PropertyBlock.GET_PROPERTY("PROP_HARDWARE")) {
                    tmpContainer.addElement(readWriteFields[i]);
                }
                else if (!readWriteFields[i].hasOption(524288)) {
                    tmpContainer.addElement(readWriteFields[i]);
                }
            }

            // Add timer objects
            Vector entityContainer = GpioProperties.getEntityContainer(7);
            int count = entityContainer.size();
            for (int i = 0; i < count; i++) {
                GpioTimer timer = (GpioTimer) entityContainer.elementAt(i);
                if ( timer.getMode() == 0 ) {
                    // The non-delay timer field is always added for a mode-0 timer; the delay
                    // variant only when the timer has an initial delay.
                    tmpContainer.addElement(new TimerField(timer, false));
                    // Add timers 'off by delay' if enabled
                    if ( timer.hasInitialDelay() ) {
                        tmpContainer.addElement(new TimerField(timer, true));
                    }
                }
            }
        }
        if ( (includeMask & 2) == 2 ) {
            // Add read-only fields
            ConfigurationBlock cfgBlock = (ConfigurationBlock) GpioProperties.getBlock(7);
            for (int i = 0; i < readOnlyFields.length; i++) {
                if ((Boolean) PropertyBlock.GET_PROPERTY("PROP_HARDWARE")) {
                    // Extended inputs (indices 9..16) only when extended I/O is enabled
                    if ((i <= 8) || (i > 16) || (cfgBlock.isExtendedIOEnabled())) {
                        tmpContainer.addElement(readOnlyFields[i]);
                    }
                }
                else if (!readOnlyFields[i].hasOption(524288)) {
                    tmpContainer.addElement(readOnlyFields[i]);
                }
            }
        }
        // Copy vector to array before returning it to caller
        int count = tmpContainer.size();
        DataField[] fields = new DataField[count];
        for (int i = 0; i < count; i++) {
            fields[i] = (DataField) tmpContainer.elementAt(i);
        }
        return fields;
    }

    /**
     * Retrieves a shared instance of the specified type.
     * 
     * @param type
     *            the value type the field must contain
     * @return DataField instance of the requested type
     */
    public static DataField getSharedInstance(int type) {
        Integer key = new Integer(type);
        // Instances are created lazily and cached per type; an unknown type caches null and keeps
        // returning null.
        if ( !sharedInstances.containsKey(key) ) {
            sharedInstances.put(key, getInstance(type));
        }
        return (DataField) sharedInstances.get(key);
    }

    /**
     * Retrieves a new instance containing the specified type of value.
     * 
     * @param type
     *            the value type the field must contain
     * @return DataField instance of the requested type
     */
    public static DataField getInstance(int type) {
        // Creates the appropriate type based upon data type
        DataField field = null;
        // Types 0..5 all map to IntegerField with the type passed through; 6 is string, 7 is
        // boolean.
        switch (type) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            field = new IntegerField(type);
            break;
        case 6:
            field = new StringDataField();
            break;
        case 7:
            field = new BooleanField();
            break;
        default:
            field = null;
        }
        // Return newly created DataField
        return field;
    }
}
