package com.dalvivik.pma.render;

public class LineCommandParser extends PglParser {

	/**
	 * Parses a line command: a mode token followed either by the closing
	 * token or by one or two numbers.
	 */
	public static void parseLineCommand() {
		if (ParserState.token == 49) {
			lexer.nextToken();
		} else {
			reportError();
		}
		if (ParserState.token == 14) {
			lexer.nextToken();
			int mode = ParserState.token;
			// After token 14, modes 45 and 46 may end immediately with token 16; any other mode is
			// an error.
			switch (mode) {
				case 45:
					lexer.nextToken();
					if (ParserState.token == 16) {
						UnitScale.setScaleMode(45);
						return;
					}
					break;
				case 46:
					lexer.nextToken();
					if (ParserState.token == 16) {
						UnitScale.setScaleMode(46);
						return;
					}
					break;
				default:
					reportError();
					return;
			}

			if (ParserState.token == 14) {
				// Only two slots exist, so a third number is an error; a comma is accepted only
				// after the first number.
				int[]  params = new int[2];
				int i = 0;
				lexer.nextToken();
				while (ParserState.token != 16) {
					if ((ParserState.token == 30) && (i < 2)) {
						params[i++] = ParserState.number;
						lexer.nextToken();
					} else if ((ParserState.token == 14) && (i == 1)) {
						lexer.nextToken();
					} else {
						reportError();
						return;
					}
				}
				// Mode 46 accepts one or two numbers, while mode 45 needs exactly two; every other
				// count falls through to error.
				if (mode == 46) {
					if (i == 1) {
						UnitScale.setSimpleScaling(46, params[0]);  
						return;
					} else if (i == 2) { 
							UnitScale.setPairedScaling(46, params[0], params[1]);  
							return;
						}
				} else if (mode == 45) { 
					if (i == 2) {
						UnitScale.setPairedScaling(45, params[0], params[1]);  
						return;
					}
				}
			}
		
			reportError();
			return;
					
		}
		reportError();
	}
}
