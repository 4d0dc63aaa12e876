// Stand-in for com.refactored_networks.epc.epcnetwork.GID (an EPC tag library, not on Maven Central):
// the GID-96 scheme: general manager number (28 bits), object class (24 bits), serial (36 bits).
package com.refactored_networks.epc.epcnetwork;

import java.math.BigInteger;

public class GID extends EPC {

	GID(BigInteger bits) {
		super(bits);
	}

	public String toString() {
		return "urn:epc:tag:gid-96:" + field(8, 28) + "." + field(36, 24) + "." + field(60, 36);
	}
}
