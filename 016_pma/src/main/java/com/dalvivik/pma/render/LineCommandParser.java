package com.dalvivik.pma.render;

public class LineCommandParser extends CommandReader {

	/**
	 * Parses a line command: a mode token followed either by the closing
	 * token or by one or two numbers.
	 */
	public static void parseLineCommand() {
		if (CommandState.token == 49) {
			scanner.nextToken();
		} else {
			error();
		}
		if (CommandState.token == 14) {
			scanner.nextToken();
			int mode = CommandState.token;
			// After token 14, modes 45 and 46 may end immediately with token 16; any other mode is
			// an error.
			switch (mode) {
				case 45:
					scanner.nextToken();
					if (CommandState.token == 16) {
						UnitConverter.applyLineMode(45);
						return;
					}
					break;
				case 46:
					scanner.nextToken();
					if (CommandState.token == 16) {
						UnitConverter.applyLineMode(46);
						return;
					}
					break;
				default:
					error();
					return;
			}

			if (CommandState.token == 14) {
				// Only two slots exist, so a third number would overflow the array; a comma is
				// accepted only after the first number.
				int[]  params = new int[2];
				int i = 0;
				scanner.nextToken();
				while (CommandState.token != 16) {
					if (CommandState.token == 30) {
						params[i++] = CommandState.number;
						scanner.nextToken();
					} else if ((CommandState.token == 14) && (i == 1)) {
						scanner.nextToken();
					} else {
						error();
						return;
					}
				}
				// Mode 46 accepts one or two numbers, while mode 45 needs exactly two; every other
				// count falls through to error.
				if (mode == 46) {
					if (i == 1) {
						UnitConverter.applyLineOffset(46, params[0]);  
						return;
					} else if (i == 2) { 
							UnitConverter.applyLineRange(46, params[0], params[1]);  
							return;
						}
				} else if (mode == 45) { 
					if (i == 2) {
						UnitConverter.applyLineRange(45, params[0], params[1]);  
						return;
					}
				}
			}
		
			error();
			return;
					
		}
		error();
	}
}
