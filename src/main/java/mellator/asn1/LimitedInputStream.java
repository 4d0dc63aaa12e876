package mellator.asn1;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that counts down the octets left in the enclosing ASN.1 value.
 * Asn1Value.decode sets and restores <code>limit</code>; a negative limit means no limit.
 */
public class LimitedInputStream extends FilterInputStream {
	/** octets that may still be read, or negative for no limit */
	public int limit;

	public LimitedInputStream(InputStream in, int limit) {
		super(in);
		this.limit = limit;
	}

	public int read() throws IOException {
		if (limit == 0)
			return -1;
		int b = in.read();
		if (b >= 0 && limit > 0)
			limit--;
		return b;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (limit == 0)
			return -1;
		if (limit > 0 && len > limit)
			len = limit;
		int n = in.read(b, off, len);
		if (n > 0 && limit > 0)
			limit -= n;
		return n;
	}
}
