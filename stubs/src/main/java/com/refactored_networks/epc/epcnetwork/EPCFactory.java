// Stand-in for com.refactored_networks.epc.epcnetwork.EPCFactory (an EPC tag library, not on Maven Central):
// decodes the hex text of a 96-bit tag into the EPC of its scheme, chosen by the header byte.
// The scheme table is built in; the "method"/"filename" settings of the real library are not read.
package com.refactored_networks.epc.epcnetwork;

import java.math.BigInteger;
import java.util.Properties;

public class EPCFactory {

	public EPCFactory(Properties settings) {
	}

	public EPC getEPC(String hex) throws Exception {
		String h = hex.trim();
		if (h.length() != 24)
			throw new Exception("not a 96-bit tag: " + hex);
		BigInteger bits = new BigInteger(h, 16);
		int header = bits.shiftRight(88).intValue();
		switch (header) {
		case 0x30: return new SGTIN(bits);
		case 0x31: return new SSCC(bits);
		case 0x32: return new SGLN(bits);
		case 0x33: return new GRAI(bits);
		case 0x34: return new GIAI(bits);
		case 0x35: return new GID(bits);
		default: throw new Exception("unknown EPC header " + Integer.toHexString(header));
		}
	}
}
