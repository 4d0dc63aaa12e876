package com.dalvivik.pma.render;

public class PositionParser extends CommandReader {
	/**
	 * Reads a position with two coordinates followed by a text token and
	 * places an image panel there, then skips to the end token.
	 */

	public static void parsePosition() {
		int x;
		int y;

		if (CommandState.token == 7) {
			scanner.nextToken();
		} else {
			error();
		}
		if (CommandState.token == 16) {
			scanner.nextToken();
			if (CommandState.token == 30) {
				x = CommandState.number;
				scanner.nextToken();
				if (CommandState.token == 14) {
					scanner.nextToken();
					if (CommandState.token == 30) {
						y = CommandState.number;
						scanner.nextToken();
						if (CommandState.token == 14) {
							scanner.nextToken();
							if (CommandState.token == 31) {
								// The text token is passed as read and is placed at the two
								// integer coordinates before the rest of the command is skipped.
								ImagePanel.place(CommandState.text, x, y);
								scanner.nextToken();
								while (CommandState.token != 12)
									scanner.nextToken();
								// Two tokens are consumed after the loop: the closing token 12 and
								// the token that follows it.
								scanner.nextToken();
								scanner.nextToken();
							} else {
								error();
							}
						} else {
							error();
						}
					} else  {
						error(); 
					}
				} else {
					error();
				}
			} else {
				error();
			}
		} else {
			error();
		}
	}
}
