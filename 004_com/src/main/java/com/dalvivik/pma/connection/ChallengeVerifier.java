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

    public static String encode(String text) { return encrypt(text); }

    public static String decode(String text) { return decrypt(text); }

    public static String encodePassword(String text) { return encrypt(text); }

    public static String decodePassword(String text) { return decrypt(text); }
}
