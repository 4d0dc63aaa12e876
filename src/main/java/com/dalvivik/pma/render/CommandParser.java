package com.dalvivik.pma.render;

public class CommandParser extends PglParser {

	/**
	 * Parses a mode command and switches the mode when the command text
	 * selects a known one; otherwise skips to the end token.
	 */
	public static void parseCommand() {
		int EscMode = 'C';

		if (ParserState.token == 5) {
			lexer.nextToken();
		} else {
			reportError();
		}
		if (ParserState.token == 16) {
			lexer.nextToken();
		} else {
			reportError();
		}
		if (ParserState.token == 31) {
			if (ParserState.text.charAt(0) != EscMode) {
					skipToEnd();
			} else {
				if ((ParserState.text.charAt(1) == '1')
					&& (ParserState.text.charAt(2) == '2')
					&& (ParserState.text.charAt(3) == '8')
					&& (ParserState.text.charAt(4) == EscMode)) {
					lexer.nextToken();
					PglBlockParser.parseBlock('\u000B', 0, 2);
				} else {
					if (ParserState.text.charAt(1) == '3') {
						lexer.nextToken();
						if (ParserState.token
							== 34) {
							lexer.nextToken();
							if (ParserState.token
								== 30) {
								if (ParserState.number == 9) {
								lexer.nextToken();
								TextParser.parseTextElement('\u0006', 3, 2);
								} else {
									skipToEnd();
								}
							} else {
								reportError();
							}
						} else  {
							reportError();
						}
					} else {
						skipToEnd();
					}
				}
			}
		}
	}

	private static void skipToEnd() {
		while (ParserState.token != 12) {	// skip to the end token
			lexer.nextToken();
		}
		lexer.nextToken();
	}

}
