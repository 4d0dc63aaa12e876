package com.dalvivik.pma.render;

/** 
** The line element parser state handler method.
**
**	This method parses groups of horizontal lines
**	on a page.
*/
public class LineParser2 extends PglParser
{
	/** 
	 ** Parse a line element and draw it.
	 **/
	public static void parseLines()
	{
		if (lexer.tokenType == 24) {
			lexer.advance();
			if (lexer.tokenType == 16) lexer.advance(); else reportError();
		} else reportError();

		// Each group is four numbers separated by token 14 and closed by token 16, and each closed
		// group adds one line panel. A token that breaks the pattern is reported, but the loop
		// goes on from the current token.
		while (lexer.tokenType != 12 && lexer.tokenType != 17) {
			if (lexer.tokenType == 30) {
				double cl = lexer.number;
				lexer.advance();
				if (lexer.tokenType == 14) {
					lexer.advance();
					if (lexer.tokenType == 30) {
						double lp = lexer.number;
						lexer.advance();
						if (lexer.tokenType == 14) {
							lexer.advance();
							if (lexer.tokenType == 30) {
								double rp = lexer.number;
								lexer.advance();
								if (lexer.tokenType == 14) {
									lexer.advance();
									if (lexer.tokenType == 30) {
										double st = lexer.number;
										lexer.advance();
										if (lexer.tokenType == 16) {
											PglViewer.canvasPanel.add(new HorizontalLinePanel(cl, lp, rp, st));
											
											lexer.advance();
										} else reportError();
									} else reportError();
								} else reportError();
							} else reportError();
						} else reportError();
					} else reportError();
				} else reportError();
			} else reportError();
		}

		// skip past the end mark
		lexer.advance();
	} 
}
