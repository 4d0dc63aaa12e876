// Stand-in for com.refactored_networks.epc.epcnetwork.SGTIN (an EPC tag library, not on Maven Central):
// the SGTIN-96 scheme: filter, partition, company prefix and item reference (44 bits), serial (38 bits).
package com.refactored_networks.epc.epcnetwork;

import java.math.BigInteger;

public class SGTIN extends EPC {

	private static final int[] ITEM_DIGITS = {1, 2, 3, 4, 5, 6, 7};

	SGTIN(BigInteger bits) {
		super(bits);
	}

	public String toString() {
		String[] cr = companyAndReference(14, 44, ITEM_DIGITS);
		return "urn:epc:tag:sgtin-96:" + filter + "." + cr[0] + "." + cr[1] + "." + field(58, 38);
	}
}
