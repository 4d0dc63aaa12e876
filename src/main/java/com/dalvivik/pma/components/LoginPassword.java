package com.dalvivik.pma.components;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The form of the "password" attribute of PpmLogin.xml: "pbkdf2_sha256$ITERATIONS$SALT$HASH" (salt and
 * PBKDF2WithHmacSHA256 hash in Base64). A stored value not in that form is a plain password of an older file.
 */
final class LoginPassword {

	private static final String PREFIX = "pbkdf2_sha256$";
	private static final int ITERATIONS = 100000;

	private LoginPassword() {
	}

	/** Returns the value to store for a new password; an empty (no password) or null one is kept as it is. */
	static String hash(String password) throws Exception {
		if (password == null || password.length() == 0) return password;
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		Base64.Encoder b64 = Base64.getEncoder();
		return PREFIX + ITERATIONS + "$" + b64.encodeToString(salt) + "$"
				+ b64.encodeToString(derive(password, salt, ITERATIONS));
	}

	/** Whether the given password matches the stored value, hashed or (older files) plain. */
	static boolean matches(String stored, String password) {
		String[] parts = stored.split("\\$");
		if (!stored.startsWith(PREFIX) || parts.length != 4) return stored.equals(password);
		try {
			Base64.Decoder b64 = Base64.getDecoder();
			return MessageDigest.isEqual(b64.decode(parts[3]),
					derive(password, b64.decode(parts[2]), Integer.parseInt(parts[1])));
		} catch (Exception e) {
			return stored.equals(password);
		}
	}

	private static byte[] derive(String password, byte[] salt, int iterations) throws Exception {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
	}
}
