package com.dalvivik.pma.viewer;

/**
 * Parses the rest of a code 39 BARCODE command, after "C3/9":
 * options (CW, CCW, INV, VSCAN, CD, Hn[.dots], PDF) and the start row and column, the data
 * string on the next line and the lines up to STOP; then adds a barcode panel.
 */
public class PglvParseBarcode39 extends PglvParser {

	/** Dots of a narrow and of a wide element. */
	static final int NARROW_DOTS = 2;
	static final int WIDE_DOTS = 5;

	public static void PglvParseBarcode39(int numNarChars, int numWidChars, int addChars) {
		parseBarcode(numNarChars, numWidChars, addChars, 1);
	}

	/**
	 * Reads the options, data and end of a barcode command; charsPerSymbol data characters make
	 * one symbol character.
	 */
	static void parseBarcode(int numNarChars, int numWidChars, int addChars, int charsPerSymbol) {
		String dir = "";
		int cd = 0;
		boolean prinDots = false;
		int height = 0;
		int htAddDots = 0;
		int[] pos = new int[2];
		int count = 0;

		// options and position up to the end of the line
		while (lex.sym != 16 && lex.sym != 17 && lex.sym != 12) {
			if (lex.sym == 25) {
				dir = "CW";
			} else if (lex.sym == 26) {
				dir = "CCW";
			} else if (lex.sym == 27) {
				dir = "INV";
			} else if (lex.sym == 30) {
				if (count < 2) pos[count++] = lex.number;
			} else if (lex.sym == 31) {
				String id = lex.ident.toUpperCase();
				if (id.equals("VSCAN")) {
					dir = "VSCAN";
				} else if (id.equals("CD")) {
					cd = 1;
				} else if (id.equals("PDF")) {
					prinDots = true;
				} else if (id.startsWith("H") && id.length() > 1 && Character.isDigit(id.charAt(1))) {
					// Hn is the height in tenths of an inch, Hn.d adds d dots
					String h = id.substring(1);
					int dot = h.indexOf('.');
					try {
						if (dot >= 0) {
							height = Integer.parseInt(h.substring(0, dot));
							if (dot + 1 < h.length()) htAddDots = Integer.parseInt(h.substring(dot + 1));
						} else {
							height = Integer.parseInt(h);
						}
					} catch (NumberFormatException e) {
						ParseError();
					}
				}
			}
			lex.Next();
		}
		if (lex.sym == 16) lex.Next();

		String data = "";
		if (lex.sym == 32) {
			data = lex.ident;
			lex.Next();
		}
		// PDF and other lines up to STOP
		while (lex.sym != 12 && lex.sym != 17) {
			if (lex.sym == 31 && lex.ident.equalsIgnoreCase("PDF")) prinDots = true;
			lex.Next();
		}
		if (lex.sym == 12) lex.Next();

		int numChars = (data.length() + charsPerSymbol - 1) / charsPerSymbol + addChars;
		PGLViewer.mainPanel.add(new PglvBarcodePanel(dir, cd, prinDots, NARROW_DOTS, WIDE_DOTS, numWidChars,
				numNarChars, addChars, numChars, pos[0], pos[1], height, htAddDots));
	}
}
