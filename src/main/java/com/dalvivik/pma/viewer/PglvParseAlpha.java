/*
 * Reads the parameters of an ALPHA command from the shared lex token stream and turns each text
 * field it describes into a PglvTextPanel added to PGLViewer.mainPanel. After an opening symbol
 * 16, it loops until symbol 12. Each pass collects option flags, then four numbers for srow, scol,
 * vexp and hexp, then an optional string. The option values are locals declared once, so a flag
 * set in one field stays set for every later field of the same command. A token that should be
 * followed by symbol 14 but is not reports ParseError, and parsing then continues.
 */
package com.dalvivik.pma.viewer;

public class PglvParseAlpha extends PglvParser {
	

	public static void PglvParseAlpha() {
		boolean reverse = false;
		boolean elongate = false;
		int compression = 10;
		boolean ocra = false;
		boolean ocrb = false;
		int rotation = 0;
		boolean uppercase = false;
		boolean dark = false;
		boolean point = false;
		boolean hs = false;
		boolean hsd = false;
		int hspacing = 0;		// HS
		int srow = 0;
		int scol = 0;
		int vexp = 0;
		int hexp = 0;
		String text = "";
		
		// at this time we should be at the parameter of the ALPHA command
		lex.Next();
		if (lex.sym == 16) {
			lex.Next();
			// Each pass reads one field; the loop stops when symbol 12 is the current symbol.
			while (lex.sym != 12) {
				// option identifiers and rotation/dark/point symbols until the first number
				while (lex.sym != 30) {
					if (lex.sym == 31 && lex.ident.equals("R")) {
						reverse = true;
						lex.Next();
						if (lex.sym == 14) lex.Next(); else ParseError();
					} else if (lex.sym == 31 && lex.ident.equals("E")) {
						elongate = true;
						lex.Next();
						if (lex.sym == 14) lex.Next(); else ParseError();
					} else if (lex.sym == 31 && lex.ident.charAt(0) == 'C') {
						// Only the single character after 'C' is parsed, so "C7" gives compression
						// 7. When the identifier is longer than three characters, a fourth
						// character of 'A' or 'B' sets ocra or ocrb.
						compression = Integer.parseInt(lex.ident.substring(1,2));
						if (lex.ident.length() > 3 && lex.ident.charAt(3) == 'A') ocra = true; else if (lex.ident.length() > 3 && lex.ident.charAt(3) == 'B') ocrb = true;
						lex.Next();
						if (lex.sym == 14) lex.Next(); else ParseError();
					} else if (lex.sym == 31 && lex.ident.equals("UC")) {
						uppercase = true;
						lex.Next();
						if (lex.sym == 14) lex.Next(); else ParseError();
					} else if (lex.sym == 31 && lex.ident.equals("D")) {
						dark = true;
						lex.Next();
						if (lex.sym == 14) lex.Next(); else ParseError();
					} else if (lex.sym == 31 && lex.ident.startsWith("HSD")) {
						hsd = true;
						hspacing = Integer.parseInt(lex.ident.substring(3));
						lex.Next();
						if (lex.sym == 14) lex.Next(); else ParseError();
					} else if (lex.sym == 31 && lex.ident.startsWith("HS")) {
						hs = true;
						hspacing = Integer.parseInt(lex.ident.substring(2));
						lex.Next();
						if (lex.sym == 14) lex.Next(); else ParseError();
					} else if (lex.sym == 26) {
						rotation = 1;
						lex.Next();
						if (lex.sym == 14) lex.Next(); else ParseError();
					} else if (lex.sym == 25) {
						rotation = 3;
						lex.Next();
						if (lex.sym == 14) lex.Next(); else ParseError();
					} else if (lex.sym == 27) {
						rotation = 2;
						lex.Next();
						if (lex.sym == 14) lex.Next(); else ParseError();
					} else if (lex.sym != 43 && lex.sym != 4) {
						ParseError();
						lex.Next();
					}
					
					if (lex.sym == 43) {
						dark = true;
						lex.Next();
						if (lex.sym == 14)
							lex.Next();
						else
							ParseError();
					}
					
					if (lex.sym == 4) {
						point = true;
						lex.Next();
						if (lex.sym == 14)
							lex.Next();
						else
							ParseError();
					}
				}
				if (lex.sym == 30) {
					srow = lex.number;
					lex.Next();
					if (lex.sym == 14) {
						lex.Next();
					} else {
						ParseError();
					}
					if (lex.sym == 30) {
						scol = lex.number;
						lex.Next();
						if (lex.sym == 14) {
							lex.Next();
						} else {
							ParseError();
						}
						if (lex.sym == 30) {
							vexp = lex.number;
							lex.Next();
							if (lex.sym == 14) {
								lex.Next();
							} else {
								ParseError();
							}
							if (lex.sym == 30) {
								hexp = lex.number;
								lex.Next();
								if (lex.sym == 14) {
									lex.Next();
								} else {
									ParseError();
								}
								
								// the text panel is only created when a string follows
								if (lex.sym == 32) {
									text = lex.ident;	// lex strings are stored in ident
									lex.Next();
									if (lex.sym == 16) lex.Next(); else ParseError();
									
									PglvTextPanel tp = new PglvTextPanel(rotation, compression, hspacing, srow, scol, vexp, hexp, reverse,
											elongate, ocra, ocrb, uppercase, dark, point, hs, hsd, text);
									PGLViewer.mainPanel.add(tp);
								} else if (lex.sym == 16) {
									lex.Next();
								}
							} else {
								ParseError();
							}
						} else {
							ParseError();
						}
					} else {
						ParseError();
					}
				} else {
					ParseError();
				}
			}
			
			// Moves past the symbol 12 that ended the loop before the closing symbol 16 is
			// checked.
			lex.Next();
			if (lex.sym == 16) {
				lex.Next();
			} else {
				ParseError();
			}
		} else {
			ParseError();
		}
	}
}
