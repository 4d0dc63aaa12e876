package com.dalvivik.pma.connection;

import com.dalvivik.pma.session.SecurityCheck;

/**
 * The session challenge and the password coding of the database files under
 * the names this line of the code calls them; SecurityCheck does the work.
 * prepare/initialize/check/verify start the coding of a file (or field) anew.
 */
public class ChallengeVerifier extends SecurityCheck {

    public ChallengeVerifier(byte[] challenge) {
        super(challenge);
    }

    public static void prepare() { resetKey(); }

    public static void initialize() { resetKey(); }

    public static void check() { resetKey(); }

    public static void verify() { resetKey(); }

    public static void init() { resetKey(); }

    public static void reset() { resetKey(); }

    /** The host's check of the printer's answer to this challenge. */
    public boolean matches(byte[] answer) { return verify(answer); }

    /** The host's answer to this (printer) challenge. */
    public byte[] toBytes() { return getConversion(); }

    public static String encode(String text) { return encrypt(text); }

    public static String decode(String text) { return decrypt(text); }

    public static String encodePassword(String text) { return encrypt(text); }

    public static String decodePassword(String text) { return decrypt(text); }
}
