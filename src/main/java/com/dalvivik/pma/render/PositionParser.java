package com.dalvivik.pma.render;

public class PositionParser extends PglParser {
	/**
	 * Reads a position with two coordinates followed by a text token and
	 * places an image panel there, then skips to the end token.
	 */

	public static void parsePosition() {
		int x;
		int y;

		if (ParserState.token == 7) {
			lexer.nextToken();
		} else {
			reportError();
		}
		if (ParserState.token == 16) {
			lexer.nextToken();
			if (ParserState.token == 30) {
				x = ParserState.number;
				lexer.nextToken();
				if (ParserState.token == 14) {
					lexer.nextToken();
					if (ParserState.token == 30) {
						y = ParserState.number;
						lexer.nextToken();
						if (ParserState.token == 14) {
							lexer.nextToken();
							if (ParserState.token == 31) {
								// The text token is passed as read and is placed at the two
								// integer coordinates before the rest of the command is skipped.
								NamedPanel.updatePanelPosition(ParserState.text, x, y);
								lexer.nextToken();
								while (ParserState.token != 12)
									lexer.nextToken();
								// Two tokens are consumed after the loop: the closing token 12 and
								// the token that follows it.
								lexer.nextToken();
								lexer.nextToken();
							} else {
								reportError();
							}
						} else {
							reportError();
						}
					} else  {
						reportError(); 
					}
				} else {
					reportError();
				}
			} else {
				reportError();
			}
		} else {
			reportError();
		}
	}
}
