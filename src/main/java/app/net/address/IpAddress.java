package app.net.address;

import java.io.Serializable;

/**
 * An IPv4 address; EMPTY (0.0.0.0) marks a device that has none.
 */
public class IpAddress implements Serializable {

	public static final IpAddress EMPTY = new IpAddress(new byte[4]);

	private final byte[] bytes;

	public IpAddress(byte[] bytes) {
		this.bytes = bytes.clone();
	}

	public boolean isEmpty() {
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] != 0)
				return false;
		}
		return true;
	}

	/** True when both hold the same octets. */
	public boolean isSameAs(IpAddress other) {
		return other != null && java.util.Arrays.equals(bytes, other.bytes);
	}

	/** True for an assigned (non-empty) address. */
	public boolean isOk() {
		return !isEmpty();
	}

	/** Dotted form, e.g. "127.0.0.1". */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0)
				sb.append('.');
			sb.append(bytes[i] & 0xFF);
		}
		return sb.toString();
	}
}
