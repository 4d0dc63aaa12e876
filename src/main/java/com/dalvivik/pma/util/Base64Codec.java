package com.dalvivik.pma.util;

import java.util.Base64;

/**
 * Base64 text for the binary data kept in the XML repositories and profile files.
 */
public class Base64Codec {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Line breaks and other characters outside the alphabet are skipped. */
    public static byte[] decode(String text) {
        return Base64.getMimeDecoder().decode(text);
    }
}
