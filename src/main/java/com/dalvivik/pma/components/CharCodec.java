package com.dalvivik.pma.components;

/**
 * Maps a character code sent by the printer (a \xHH escape in menu text) to the
 * character shown; the printer's menu text is single-byte Latin-1.
 */
public class CharCodec {

    /** Control code names (0x00-0x1F) as drawn in the hex view. */
    public static final String[] controlNames = ControlCharNames.names;

    public static int decode(int code) {
        return code & 0xFF;
    }
}
