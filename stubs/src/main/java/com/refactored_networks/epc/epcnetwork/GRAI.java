// Stand-in for com.refactored_networks.epc.epcnetwork.GRAI (an EPC tag library, not on Maven Central):
// the GRAI-96 scheme: filter, partition, company prefix and asset type (44 bits), serial (38 bits).
package com.refactored_networks.epc.epcnetwork;

import java.math.BigInteger;

public class GRAI extends EPC {

	private static final int[] ASSET_TYPE_DIGITS = {0, 1, 2, 3, 4, 5, 6};

	GRAI(BigInteger bits) {
		super(bits);
	}

	public String toString() {
		String[] cr = companyAndReference(14, 44, ASSET_TYPE_DIGITS);
		return "urn:epc:tag:grai-96:" + filter + "." + cr[0] + "." + cr[1] + "." + field(58, 38);
	}
}
