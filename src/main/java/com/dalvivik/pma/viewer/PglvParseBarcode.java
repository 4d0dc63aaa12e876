package com.dalvivik.pma.viewer;

public class PglvParseBarcode extends PglvParser {

	/**
	 * Expects symbol 5 followed by 16, then sends C128C and C3 forms on to their own parsers.
	 */
	public static void PglvParseBarcode () {
		
		int numWidChars = 0;
		int numNarChars = 0;
		int addChars = 0;
		
		if (lex.sym == 5) {
			lex.Next();
		} else {
			ParseError();
		}
		if (lex.sym == 16) {
			lex.Next();
		} else {
			ParseError();
		}
		if (lex.sym == 31) {
			// The characters at indexes 1 to 4 must spell "128C" to be treated as C128C.
			if (lex.ident.charAt(0) == 'C') {
				// as of now -- we only know how to handle C128C and C3...
				if (lex.ident.charAt(1) == '1' &&
						lex.ident.charAt(2) == '2' &&
						lex.ident.charAt(3) == '8' &&
						lex.ident.charAt(4) == 'C') {
					// this is a c128c indicator
					numNarChars = 11;
					numWidChars = 0;
					addChars = 2;
					lex.Next();
					PglvParseBarcode128C.PglvParseBarcode128C(numNarChars, numWidChars, addChars);
				} else if (lex.ident.charAt(1) == '3') {
					// this is a code 39 command
					lex.Next();
					if (lex.sym == 34) {
						lex.Next();
						if (lex.sym == 30) {
							// Only a 9 after the code 39 prefix is handled; any other number
							// leaves the rest of the command unread.
							if (lex.number == 9) {
								numNarChars = 6;
								numWidChars = 3;
								addChars = 2;
								lex.Next();
								PglvParseBarcode39.PglvParseBarcode39(numNarChars, numWidChars, addChars);
							}
						} else {
							ParseError();
						}
					} else {
						ParseError();
					}
				} else {
					SkipBarcode();
				}
			} else {
				SkipBarcode();
			}
		}
	}
	
	// to get rid of codes we don't know how to handle
	private static void SkipBarcode() {
		while (lex.sym != 12) { // skip up to the terminating symbol
			lex.Next();
		}
		lex.Next();
	}
}
