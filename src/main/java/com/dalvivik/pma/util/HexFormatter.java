package com.dalvivik.pma.util;

/**
 * HexUtil under the names this line of the code calls it.
 */
public class HexFormatter extends HexUtil {

    public static final byte[] hexDigits = HEX_DIGITS;
    public static final byte[] HEX_FORMAT_DIGITS = HEX_DIGITS;
    public static final byte[] digits = HEX_DIGITS;

    public HexFormatter(String parseString) {
        super(parseString);
    }

    /** Two hex digits of a value in 0..255. */
    public static String format(int value) {
        return toHexString(value);
    }

    /** The low places*4 bits of value as that many hex digits. */
    public static String format(long value, int places) {
        return new String(toHexDigits(value, places));
    }

    public static byte[] formatAddress(long value) {
        return formatHexWords(value);
    }

    public static byte[] formatOffset(long value) {
        return formatHexWords(value);
    }

    public static byte hexDigitValue(int keyCode) {
        return hexValueOf(keyCode);
    }

    public int value() { return parseHex(); }

    public int toInt() { return parseHex(); }

    public int getValue() { return parseHex(); }

    public static byte[] toHex(long value, int places) {
        return toHexDigits(value, places);
    }

    public static String toHexString(int value, int places) {
        return format(value, places);
    }
}
