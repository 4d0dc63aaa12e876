package com.dalvivik.pma.gpio;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* Defines a entity which defines a list of debounce entries. Each entry is
* associated with a trigger source and a value indicating the
* length of the debounce delay.
*/
public class DebounceBlock extends BlockEntity {

    public static final String BLOCK_NAME = "Debounce Block";

    // event property values
    public static final String EVENT_ADDED = "DEBOUNCE_ADDED";
    public static final String EVENT_REMOVED = "DEBOUNCE_REMOVED";

    /**
     * Maps trigger (Integer) to debounce delay (Integer); a later add for the same trigger
     * replaces the earlier delay.
     */
    private Hashtable entries = new Hashtable();

    /** constructor */
    public DebounceBlock() {
        blockName = BLOCK_NAME;
        blockType = 8;
    }

    /**
    * Removes the debounce entry for the given trigger
    * @param trigger trigger type.
    */
    public void removeEntry(int trigger) {
        entries.remove(new Integer(trigger));
        if (entries.size() == 0) {
            // With no entries left the block is written out as nothing, so its required level
            // drops back to 0.
            setRequiredLevel(0);
        }
    }

    /**
    * Adds an entry with a given trigger and a duration.
    * @param trigger trigger.
    * @param duration length of the debounce delay.
    */
    public void addEntry(int trigger, int duration) {
        entries.put(new Integer(trigger), new Integer(duration));
        // Any entry raises the required level to 8, even when the trigger was already present.
        setRequiredLevel(8);
    }

    /**
    * Gets the keys of the entries of this block.
    * @return keys of the entries of this block.
    */
    public int[] getKeys() {
        int i = 0;
        int[] keys = new int[entries.size()];
        // Hashtable key order is unspecified, so the array order can differ from insertion order.
        Enumeration enu = entries.keys();
        while (enu.hasMoreElements()) {
            keys[i++] = ((Integer)enu.nextElement()).intValue();
        }
        return keys;
    }

    /**
    * Gets the debounce delay value associated with a given trigger
    * @param trigger trigger.
    * @return debounce delay value, or -1 if there is no entry for the trigger
    */
    public int getValue(int trigger) {
        Integer key = new Integer(trigger);
        return entries.containsKey(key) ?
            ((Integer)entries.get(key)).intValue() :
            -1;
    }

    /** removes all entries from this block. */
    @Override
    public void refresh() {
        entries.clear();
        // Listeners are told before the required level is reset.
        notifyChange(false, 1);
        setRequiredLevel(0);
    }

    /**
    * Writes the entries of this block into a stream, if there are any
    * @param out outpt stream.
    * @throws IOException thrown if error occured while writing to the stream.
    */
    @Override
    public void write(DataOutputStream out) throws IOException {
        // An empty block writes nothing at all, not even its header, so readers must treat a
        // missing block as empty.
        if (entries.size() > 0) {
            super.write(out);
        }
    }

    /** @see BlockEntity#readData */
    @Override
    public void readData(DataInputStream in)
        throws IOException {

        // Clearing first means a read replaces the contents instead of merging; each addEntry call
        // also sets the required level to 8.
        entries.clear();
        // The count is a signed short; a negative count reads no entries.
        int n = in.readShort();
        for (int i=0; i<n; i++) {
            addEntry(in.readShort(), in.readShort());
        }
    }

    /** @see BlockEntity#writeData */
    @Override
    public void writeData(DataOutputStream out)
        throws IOException {

        out.writeShort(entries.size());
        Enumeration enu = entries.keys();
        while (enu.hasMoreElements()) {
            Integer key = (Integer)enu.nextElement();
            Integer val = (Integer)entries.get(key);
            // Keys and delays are written as shorts, so values outside -32768..32767 lose their
            // high bits on the round trip.
            out.writeShort(key);
            out.writeShort(val);
        }
    }
}
