package com.dalvivik.pma.oppanel;

/**
 * One item of the operator panel key data (a key, lamp or mode indicator), parsed as a
 * KeyDefinition and named the way the panel layout reads it.
 */
public class ItemModel extends KeyDefinition {

    /** 'K' key, 'L' lamp, 'M' mode indicator. */
    public char classId;
    /** Highest bit of the item code: the index into the layout tables. */
    public int tableIndex;
    /** Number of bits set in the item code. */
    public int digitCount;
    /** Keys marked with '#' get no widget. */
    public boolean persistent;
    /** The item code value. */
    public int kind;
    /** "up" or "down" arrow beside each label, else null. */
    public String[] directions;
    /** Hex code sent to the printer for this item. */
    public String code;

    public ItemModel(String itemText) {
        super(itemText);
        classId = keyType;
        tableIndex = colSpan;
        digitCount = rowSpan;
        persistent = hasSeparator;
        kind = keyId;
        directions = labelKinds;
        code = keyCodeText;
    }
}
