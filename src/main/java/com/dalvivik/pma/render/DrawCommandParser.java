package com.dalvivik.pma.render;

/**
** Parses a scale command with an optional list of
** one or two numbers and applies it to UnitScale.
*/
public class DrawCommandParser extends PglParser
{
	 public static void parseDrawCommand()
	 {
		if (lexer.tokenType == 49) lexer.advance(); else reportError();

		if (lexer.tokenType == 14) {
			lexer.advance();
			// The mode is saved here because the advance below replaces the token type.
			int mode = lexer.tokenType;
			switch (mode) {
				case 45: {
					lexer.advance();
					if (lexer.tokenType == 16) {
						// A bare mode followed by token 16 sets the scale with no values and
						// returns without consuming that token.
						UnitScale.setScaleMode(45);
						return;
					}
					break;
				}
				case 46: {
					lexer.advance();
					if (lexer.tokenType == 16) {
						UnitScale.setScaleMode(46);
						return;
					}
					break;
				}
				default: {
					reportError();
					return;
				}
			}

			// Optional number list
			if (lexer.tokenType == 14) {
				int[] values = new int[2];
				int count = 0;
				lexer.advance();
				while (lexer.tokenType != 16) {
					if (lexer.tokenType == 30) {
						// At most two numbers fit. A third number is reported as an error.
						if (count == 2) {
							reportError();
							return;
						}
						values[count++] = lexer.number;
						lexer.advance();
						continue;
					}
					// A separator is accepted only between the first and second number.
					if (lexer.tokenType != 14 || count != 1) {
						reportError();
						return;
					}
					lexer.advance();
				}
				// Mode 46 accepts one or two values; mode 45 requires exactly two. Any other count
				// falls through to the error below.
				if (mode == 46) {
					if (count == 1) {
						UnitScale.setSimpleScaling(46, values[0]);
						return;
					}
					if (count == 2) {
						UnitScale.setPairedScaling(46, values[0], values[1]);
						return;
					}
				} else if (mode == 45 && count == 2) {
					UnitScale.setPairedScaling(45, values[0], values[1]);
					return;
				}
			}
			reportError();
			return;
		}
		reportError();
	 }
}
