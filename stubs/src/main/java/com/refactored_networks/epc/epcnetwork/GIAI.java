// Stand-in for com.refactored_networks.epc.epcnetwork.GIAI (an EPC tag library, not on Maven Central):
// the GIAI-96 scheme: filter, partition, company prefix and individual asset reference (82 bits).
package com.refactored_networks.epc.epcnetwork;

import java.math.BigInteger;

public class GIAI extends EPC {

	GIAI(BigInteger bits) {
		super(bits);
	}

	public String toString() {
		if (partition > 6)
			throw new IllegalArgumentException("invalid partition " + partition);
		int companyBits = COMPANY_BITS[partition];
		return "urn:epc:tag:giai-96:" + filter + "." + digits(field(14, companyBits), 12 - partition) + "."
			+ bigField(14 + companyBits, 82 - companyBits);
	}
}
