package com.dalvivik.pma.viewer;

/**
 * Parses the rest of a code 128 subset C BARCODE command, after "C128C"; two digits of the data
 * make one symbol character.
 */
public class PglvParseBarcode128C extends PglvParser {

	public static void PglvParseBarcode128C(int numNarChars, int numWidChars, int addChars) {
		PglvParseBarcode39.parseBarcode(numNarChars, numWidChars, addChars, 2);
	}
}
