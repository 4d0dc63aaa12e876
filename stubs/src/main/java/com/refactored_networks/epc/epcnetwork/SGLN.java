// Stand-in for com.refactored_networks.epc.epcnetwork.SGLN (an EPC tag library, not on Maven Central):
// the SGLN-96 scheme: filter, partition, company prefix and location reference (41 bits), extension (41 bits).
package com.refactored_networks.epc.epcnetwork;

import java.math.BigInteger;

public class SGLN extends EPC {

	private static final int[] LOCATION_DIGITS = {0, 1, 2, 3, 4, 5, 6};

	SGLN(BigInteger bits) {
		super(bits);
	}

	public String toString() {
		String[] cr = companyAndReference(14, 41, LOCATION_DIGITS);
		return "urn:epc:tag:sgln-96:" + filter + "." + cr[0] + "." + cr[1] + "." + field(55, 41);
	}
}
