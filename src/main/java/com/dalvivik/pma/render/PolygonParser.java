/*
 * Parses a horizontal-line command. After an opening token 24 and token 16, it reads groups of
 * four numbers separated by token 14, each group closed by token 16. It adds one
 * HorizontalLinePanel per group to the canvas until token 12 ends the list.
 */
package com.dalvivik.pma.render;

public class PolygonParser extends PglParser {

	/**
	 * Reads groups of four numbers and adds a horizontal line panel for each
	 * group until the closing token is reached.
	 */
	public static void parseHorizontalLines() {
		double horizontalWidth,verticalLength;
		double currentX = 0, currentY = 0;
		
		if (ParserState.token == 24) {
			lexer.nextToken();
			if (ParserState.token == 16) {
				lexer.nextToken();
			} else {
				reportError(); 
			}
		} else {
			reportError();
		}
		
		// A group that breaks the expected token order reports an error at that point and adds no
		// panel.
		while (ParserState.token != 12) {
			if (ParserState.token == 30) {
				currentX = ParserState.number;
				lexer.nextToken();
				if (ParserState.token == 14) {
					lexer.nextToken();
					if (ParserState.token == 30) {
						currentY = ParserState.number;
						lexer.nextToken();
						if (ParserState.token == 14) {
							lexer.nextToken();
							if (ParserState.token == 30) {
								horizontalWidth = ParserState.number;
								lexer.nextToken();
								if (ParserState.token == 14) {
									lexer.nextToken();
									if (ParserState.token == 30) {
										verticalLength = ParserState.number;
										lexer.nextToken();
										if (ParserState.token == 16) {
											// The four numbers are passed in the order read.
											// HorizontalLinePanel takes its y position from the
											// second and its line ends from the third and fourth.
											PglViewer.canvasPanel.add(new HorizontalLinePanel(currentX, currentY, horizontalWidth, verticalLength ));
											lexer.nextToken();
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
		lexer.nextToken();  // skip the closing token
	}
}
