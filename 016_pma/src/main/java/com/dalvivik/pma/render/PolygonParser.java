package com.dalvivik.pma.render;

public class PolygonParser extends CommandReader {

	/**
	 * Reads groups of four numbers and adds a horizontal line panel for each
	 * group until the closing token is reached.
	 */
	public static void parseHorizontalLines() {
		double horizontalWidth,verticalLength;
		double currentX = 0, currentY = 0;
		
		// The command must open with token 24 followed by token 16 before any group is read.
		if (CommandState.token == 24) {
			scanner.nextToken();
			if (CommandState.token == 16) {
				scanner.nextToken();
			} else {
				error(); 
			}
		} else {
			error();
		}
		
		// Each group is four numbers separated by token 14 and ended by token 16; every group adds
		// one panel, and the loop runs until token 12 closes the list.
		while (CommandState.token != 12) {
			if (CommandState.token == 30) {
				currentX = CommandState.number;
				scanner.nextToken();
				if (CommandState.token == 14) {
					scanner.nextToken();
					if (CommandState.token == 30) {
						currentY = CommandState.number;
						scanner.nextToken();
						if (CommandState.token == 14) {
							scanner.nextToken();
							if (CommandState.token == 30) {
								horizontalWidth = CommandState.number;
								scanner.nextToken();
								if (CommandState.token == 14) {
									scanner.nextToken();
									if (CommandState.token == 30) {
										verticalLength = CommandState.number;
										scanner.nextToken();
										if (CommandState.token == 16) {
											// The four values go to the panel in reading order, so
											// the first two numbers are the start position and the
											// last two are the width and length.
											PglViewer.pagePanel.add(new HorizontalLinePanel(currentX, currentY, horizontalWidth, verticalLength ));
											scanner.nextToken();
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
		scanner.nextToken();  // skip the closing token
	}
}
