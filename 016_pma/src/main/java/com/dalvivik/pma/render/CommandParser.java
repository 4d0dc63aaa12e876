package com.dalvivik.pma.render;

public class CommandParser extends CommandReader {

	/**
	 * Parses a mode command and switches the mode when the command text
	 * selects a known one; otherwise skips to the end token.
	 */
	public static void parseCommand() {
		int EscMode = 'C';

		if (CommandState.token == 5) {
			scanner.nextToken();
		} else {
			error();
		}
		if (CommandState.token == 16) {
			scanner.nextToken();
		} else {
			error();
		}
		if (CommandState.token == 31) {
			if (CommandState.text.charAt(0) != EscMode) {
					skipToEnd();
			} else {
				if ((CommandState.text.charAt(1) == '1')
					&& (CommandState.text.charAt(2) == '2')
					&& (CommandState.text.charAt(3) == '8')
					&& (CommandState.text.charAt(4) == EscMode)) {
					scanner.nextToken();
					ModeSwitch.select('\u000B', 0, 2);
				} else {
					if (CommandState.text.charAt(1) == '3') {
						scanner.nextToken();
						if (CommandState.token
							== 34) {
							scanner.nextToken();
							if (CommandState.token
								== 30) {
								if (CommandState.number == 9) {
								scanner.nextToken();
								EscapeModeSwitch.select('\u0006', 3, 2);
								}
							} else {
								error();
							}
						} else  {
							error();
						}
					} else {
						skipToEnd();
					}
				}
			}
		}
	}

	private static void skipToEnd() {
		while (CommandState.token != 12) {	// skip to the end token
			scanner.nextToken();
		}
		scanner.nextToken();
	}

}
