// Stand-in for com.refactored_networks.epc.epcnetwork.SSCC (an EPC tag library, not on Maven Central):
// the SSCC-96 scheme: filter, partition, company prefix and serial reference (58 bits), 24 unallocated bits.
package com.refactored_networks.epc.epcnetwork;

import java.math.BigInteger;

public class SSCC extends EPC {

	private static final int[] SERIAL_DIGITS = {5, 6, 7, 8, 9, 10, 11};

	SSCC(BigInteger bits) {
		super(bits);
	}

	public String toString() {
		String[] cr = companyAndReference(14, 58, SERIAL_DIGITS);
		return "urn:epc:tag:sscc-96:" + filter + "." + cr[0] + "." + cr[1];
	}
}
