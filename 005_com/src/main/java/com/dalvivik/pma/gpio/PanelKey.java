/*
 * Models a GPIO event triggered by one key or a combination of keys, stored as a bit mask over one
 * of two key tables: PANEL_KEYS when the inherited mode is 0, OPERATOR_KEYS otherwise. The mask
 * drives the rest of the class. selectedKeys turns it into table entries, which describe renders
 * as text, setKeyMask uses to flag combinations, and write uses to choose a short or long binary
 * form. loadFromBytes reads back the mask and modifier that the long form writes. validateEntity
 * checks the mask against the mode held by the shared properties.
 */
package com.dalvivik.pma.gpio;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class PanelKey extends GpioEvent implements BinaryLoadable {
    public static final int MODE_PLAIN = 0;
    public static final int MODE_SHIFT = 1;
    public static final int MODE_LOCKED = 2;
    public static final NamedOption[] PANEL_KEYS;
    public static final NamedOption[] OPERATOR_KEYS;
    /**
     * Bit set of chosen keys; a table entry counts as selected when every bit of its code is set
     * here.
     */
    private int keyMask;
    /**
     * Extra 16-bit value carried only in the long binary form; any nonzero value forces that form
     * in write.
     */
    private int modifier;

    public PanelKey() {
        // Starts with only bit 0 set and no modifier.
        keyMask = 1;
        modifier = 0;
        entityType = -2147482624;
        inverted = true;
        displayName = "Panel Key";
        eventCode = 131074;
        setFlags(true, 458752);
    }

    public PanelKey(final GpioProperties properties, final int n) {
        this();
        this.setProperties(properties);
        // Properties are applied before the table is chosen from mode. The first entry whose value
        // equals n supplies the mask, and when nothing matches, the default mask 1 from the other
        // constructor is kept.
        final NamedOption[] array = (this.mode == 0) ? PanelKey.PANEL_KEYS : PanelKey.OPERATOR_KEYS;
        for (int i = 0; i < array.length; ++i) {
            if (array[i].value == n) {
                keyMask = array[i].code;
                break;
            }
        }
    }

    /**
     * A mask that selects two or more keys is marked as a combination: setFlags gets true for bit
     * 1 and the required level becomes 3. One key or none gives false and 0.
     */
    public void setKeyMask(final int keyMask) {
        this.keyMask = keyMask;
        final Object[] selectedKeys = this.selectedKeys();
        this.setFlags(selectedKeys.length > 1, 1);
        this.setRequiredLevel((selectedKeys.length > 1) ? 3 : 0);
    }

    public int getKeyMask() {
        return this.keyMask;
    }

    /**
     * Only the mask is compared, so keys that differ in modifier or mode still compare equal.
     */
    public boolean equals(final Object o) {
        return o instanceof PanelKey && ((PanelKey) o).keyMask == this.keyMask;
    }

    /**
     * Lists the selected keys in table order, e.g. two entries give "Key <first> + <second>
     * pressed.", and an empty selection gives "Key  pressed.".
     */
    public String describe() {
        final Object[] selectedKeys = this.selectedKeys();
        String string = "Key ";
        for (int i = 0; i < selectedKeys.length; ++i) {
            final NamedOption namedOption = (NamedOption) selectedKeys[i];
            if (i > 0) {
                string = string + " + ";
            }
            // each key name is wrapped in marker characters
            string = string + '\u0100' + namedOption.label + '\u0100';
        }
        return string + " pressed.";
    }

    /**
     * Gathers the entries of the current mode's table whose code bits are all present in keyMask,
     * keeping table order.
     */
    private Object[] selectedKeys() {
        final Vector<NamedOption> vector = new Vector<NamedOption>();
        final NamedOption[] array = (this.mode == 0) ? PanelKey.PANEL_KEYS : PanelKey.OPERATOR_KEYS;
        for (int i = 0; i < array.length; ++i) {
            if ((this.keyMask & array[i].code) == array[i].code) {
                vector.addElement(array[i]);
            }
        }
        return vector.toArray();
    }

    // index of the highest bit set in the key mask, 0 if none
    private int highestSetBit() {
        // Scans down from bit 31, so a mask of 96 (bits 5 and 6) returns 6, while masks 0 and 1
        // both return 0.
        for (int i = 31; i >= 0; --i) {
            final int n = 1 << i;
            if ((this.keyMask & n) == n) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns 0 when the properties' mode matches this key's mode. On a mismatch it returns 2 only
     * if the properties select mode 0 and the highest mask bit is at or beyond PANEL_KEYS.length
     * (7), e.g. mask 128 gives bit 7. Every other mismatch returns 1.
     */
    public int validateEntity() {
        int n = 0;
        final int mode = this.properties.getMode();
        if (mode != this.mode) {
            if (mode != 0 || this.highestSetBit() < PanelKey.PANEL_KEYS.length) {
                n = 1;
            } else {
                n = 2;
            }
        }
        return n;
    }

    /**
     * Needs at least 6 bytes, a big-endian int mask followed by a short modifier; a shorter array
     * throws EOFException. Going through setKeyMask refreshes the combination flag and required
     * level.
     */
    public void loadFromBytes(final byte[] array) throws IOException {
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
        this.setKeyMask(dataInputStream.readInt());
        this.modifier = dataInputStream.readShort();
    }

    /**
     * A combination or a nonzero modifier gets the long form: 6, then the mask and modifier in the
     * layout loadFromBytes reads, then the same event code the constructor sets. A single key with
     * no modifier writes 0 and that entry's value. No keys and no modifier writes nothing.
     */
    public void write(final DataOutputStream dataOutputStream) throws IOException {
        final Object[] selectedKeys = this.selectedKeys();
        if (selectedKeys.length > 1 || this.modifier != 0) {
            dataOutputStream.writeShort(6);
            dataOutputStream.writeInt(this.keyMask);
            dataOutputStream.writeShort(this.modifier);
            dataOutputStream.writeInt(131074);
        } else if (selectedKeys.length == 1) {
            dataOutputStream.writeShort(0);
            dataOutputStream.writeInt(((NamedOption) selectedKeys[0]).value);
        }
    }

    static {
        // Both tables are built from resource strings when the class loads, and their order sets
        // the order of keys in describe.
        PANEL_KEYS = new NamedOption[]{new NamedOption(1, GpioResources.resources.getString("keyPause"), 1024), new NamedOption(2, GpioResources.resources.getString("keyMenu"), 1025), new NamedOption(4, GpioResources.resources.getString("keyEnter"), 1026), new NamedOption(8, GpioResources.resources.getString("keyLeft"), 1027), new NamedOption(16, GpioResources.resources.getString("keyRight"), 1028), new NamedOption(32, GpioResources.resources.getString("keyUp"), 1029), new NamedOption(64, GpioResources.resources.getString("keyDown"), 1030),};
        OPERATOR_KEYS = new NamedOption[]{new NamedOption(1, GpioResources.resources.getString("keyOnlineClear"), 1024), new NamedOption(2, GpioResources.resources.getString("keyPaperAdvance"), 1025), new NamedOption(4, GpioResources.resources.getString("keyViewEject"), 1026), new NamedOption(8, GpioResources.resources.getString("keyCancel"), 1027), new NamedOption(16, GpioResources.resources.getString("keySetTof"), 1028), new NamedOption(32, GpioResources.resources.getString("keyPrtConfig"), 1029), new NamedOption(64, GpioResources.resources.getString("keyJobSelect"), 1030), new NamedOption(128, GpioResources.resources.getString("keyEnter"), 1031), new NamedOption(256, GpioResources.resources.getString("keyUpImp"), 1032), new NamedOption(512, GpioResources.resources.getString("keyNext"), 1033), new NamedOption(1024, GpioResources.resources.getString("keyDownImp"), 1034), new NamedOption(2048, GpioResources.resources.getString("keyPrev"), 1035),};
    }
}
