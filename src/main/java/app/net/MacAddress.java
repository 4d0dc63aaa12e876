package app.net;

import java.io.Serializable;

/**
 * An ethernet (MAC) address, or the leading bytes of one such as a vendor prefix.
 */
public class MacAddress implements Serializable {

	private final byte[] bytes;

	public MacAddress(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	/**
	 * True when the other address starts with this one's bytes: a whole address matches only
	 * itself, a prefix matches every address that begins with it.
	 */
	public boolean matches(MacAddress other) {
		if (other == null || other.bytes.length < bytes.length)
			return false;
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] != other.bytes[i])
				return false;
		}
		return true;
	}

	/** The "00:11:22:AA:BB:CC" form. */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0)
				sb.append(':');
			String hex = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();
			if (hex.length() < 2)
				sb.append('0');
			sb.append(hex);
		}
		return sb.toString();
	}
}
