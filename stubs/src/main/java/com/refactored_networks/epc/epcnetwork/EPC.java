// Stand-in for com.refactored_networks.epc.epcnetwork.EPC (an EPC tag library, not on Maven Central):
// a decoded 96-bit EPC tag; subclasses turn the bits into the tag URI of their scheme.
package com.refactored_networks.epc.epcnetwork;

import java.math.BigInteger;

public abstract class EPC {

	/** The 96 tag bits, most significant first. */
	protected final BigInteger bits;
	protected final int filter;
	protected final int partition;

	protected EPC(BigInteger bits) {
		this.bits = bits;
		this.filter = (int) field(8, 3);
		this.partition = (int) field(11, 3);
	}

	/** The value of length bits starting at bit offset (0 = first bit of the header). */
	protected long field(int offset, int length) {
		return bits.shiftRight(96 - offset - length).and(BigInteger.ONE.shiftLeft(length).subtract(BigInteger.ONE)).longValue();
	}

	protected BigInteger bigField(int offset, int length) {
		return bits.shiftRight(96 - offset - length).and(BigInteger.ONE.shiftLeft(length).subtract(BigInteger.ONE));
	}

	/** Decimal text padded with leading zeros to digits places. */
	protected static String digits(long value, int digits) {
		String s = Long.toString(value);
		while (s.length() < digits)
			s = "0" + s;
		return s;
	}

	/** Company prefix bits per partition value 0..6 (all schemes with a partition share them). */
	protected static final int[] COMPANY_BITS = {40, 37, 34, 30, 27, 24, 20};

	/** Checks the partition and splits a field of total bits into company prefix and reference. */
	protected String[] companyAndReference(int offset, int totalBits, int[] refDigits) {
		if (partition > 6)
			throw new IllegalArgumentException("invalid partition " + partition);
		int companyBits = COMPANY_BITS[partition];
		long company = field(offset, companyBits);
		long reference = field(offset + companyBits, totalBits - companyBits);
		String ref = refDigits[partition] == 0 ? "" : digits(reference, refDigits[partition]);
		return new String[] {digits(company, 12 - partition), ref};
	}
}
