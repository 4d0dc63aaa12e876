/*
 * Holds a value as raw bytes tagged with a kind byte, and supplies fallback display methods that
 * return a fixed "not supported" message, so a subclass overrides only the renderings it can
 * produce. The kind is fixed by the constructor, and subclasses fill bytes and flagged.
 */
package com.dalvivik.pma.components;

import java.io.Serializable;

import com.dalvivik.pma.util.DisplayFormat;

/**
 * Description: Base class for a typed value held as raw bytes. The display
 * methods default to a "not supported" message.
 *
 *
 */

abstract class DisplayValue implements Serializable, DisplayFormat {

    public static final byte TYPE_CASE = 0;

    public static final byte TYPE_LONG = 1;

    public static final byte TYPE_NULL = 2;

    public static final byte TYPE_NEW = 3;

    public static final byte TYPE_TRY = 4;

    public static final byte TYPE_GOTO = 5;

    /**
     * Overwritten by the only constructor, so this default never survives construction.
     */
    private byte kind = TYPE_GOTO;

    protected byte[] bytes = null;

    protected boolean flagged = false;

    public DisplayValue(byte t) {
        kind = t;
    }

    public String getName() {
        return "Display format not supported!";
    }

    public String getShortName() {
        return "Display format not supported!";
    }

    public String getValue() {
        return "Display format not supported!";
    }

    public boolean accepts(int symbol) {
        return false;
    }

    public String getText(boolean valuesOnly) {
        return "Display format not supported!";
    }

    public byte[] getBytes2() {
        return bytes;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public byte getKind() {
        return kind;
    }

    /**
     * Throws NullPointerException until a subclass has assigned bytes.
     */
    public int getLength() {
        return bytes.length;
    }
}
