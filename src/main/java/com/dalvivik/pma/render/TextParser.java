package com.dalvivik.pma.render;

/**
** The Text Element state handler method.
**
**	This method parses a text element, using the PGL
**	source code as input tokens, and adds a panel to the
**	PglViewer canvasPanel area as output.
*/
public class TextParser extends PglParser
{
	/**
 	 ** Parse a text element and draw it.
 	 **/
	public static void parseTextElement(int x, int y, int r)
	{
		String s = "";
		int cp = 0;
		boolean dFlag = true;
		int bo = 0;

		int x1 = 0, y1 = 0, y2 = 0;
		int midX = 0, midY = 0;
		int len = 0;
		int wr = 0;
		int wf = 0;
		int h1 = 0;
		int v1 = 0;

		// Each pass reads one full element and then skips to the end mark, so the loop exits only
		// once token type 12, or 17 at the end of input, is current; the draw happens once, with
		// the values from the last pass.
		while (lexer.tokenType != 12 && lexer.tokenType != 17) {
			// Special keyword 
			if (lexer.tokenType == 31 && lexer.text.equals("CD")) {
				cp = 1;
				lexer.advance(); // CD
			}

			if (lexer.tokenType == 14) {
				lexer.advance();
			} else
				reportError();
			
			if (lexer.tokenType == 26 || lexer.tokenType == 25 || lexer.tokenType == 42 || lexer.tokenType == 27) {
				s = lexer.text;
				lexer.advance(); // "Text String"
			}
		
			if (lexer.tokenType == 14)
				lexer.advance();
			
			// Keyword X[D]n followed by three numbers
			if (lexer.tokenType == 31 && (lexer.text.charAt(0) == 'X')) {
				int rn;
				// The third character picks the form: with 'D' the digit is the fourth character,
				// otherwise the third. A keyword shorter than that throws
				// StringIndexOutOfBoundsException.
				if (lexer.text.charAt(2) == 'D') {
					dFlag = true;
					rn = Character.getNumericValue(lexer.text.charAt(3));
				}
				else {
					dFlag = false;
					rn = Character.getNumericValue(lexer.text.charAt(2));
				}
				lexer.advance();
				if (lexer.tokenType == 35) lexer.advance(); else reportError();
				if (lexer.tokenType == 30) {
					x1 = lexer.number;
					lexer.advance();
				} else reportError();
				if (lexer.tokenType == 35) lexer.advance(); else reportError();
				if (lexer.tokenType == 30) {
					y1 = lexer.number;
					lexer.advance();
				} else reportError();
				if (lexer.tokenType == 35) lexer.advance(); else reportError();
				if (lexer.tokenType == 30) {
					y2 = lexer.number;
					lexer.advance();
				} else reportError();

				// The midpoint uses the keyword's digit, not a parsed number, for the first term:
				// digit 4 with x1 10 gives 7.
				midX = (rn + x1) / 2;
				midY = (y1 + y2) / 2;
			}
			
			// Height Hn
			if (lexer.tokenType == 14) lexer.advance();
			if (lexer.tokenType == 31) {
				if (lexer.text.charAt(0) == 'H') {
					// Everything after 'H' must be a decimal integer, or NumberFormatException is
					// thrown. "H12" gives 12.
					Integer token = new Integer(lexer.text.substring(1));
					h1 = token.intValue();
				}
				lexer.advance();
			}

			if (lexer.tokenType == 36) {
				lexer.advance();

				if (lexer.tokenType == 30) {
					v1 = lexer.number;
					lexer.advance();
				} else reportError();
			}
			
			if (lexer.tokenType == 14) lexer.advance();
			
			// BF keyword with an optional number
			if (lexer.tokenType == 31) {
				if (lexer.text.charAt(0) == 'B' && lexer.text.charAt(1) == 'F') lexer.advance();
				if (lexer.tokenType == 14) lexer.advance();
				if (lexer.tokenType == 30) lexer.advance();
			}
			
			if (lexer.tokenType == 14) lexer.advance();
		
			if (lexer.tokenType == 43) lexer.advance();
			if (lexer.tokenType == 14) lexer.advance();
			if (lexer.tokenType == 30) {
				wr = lexer.number;
				lexer.advance();
			} else reportError();
			if (lexer.tokenType == 14) lexer.advance(); else reportError();
			if (lexer.tokenType == 30) {
				wf = lexer.number;
				lexer.advance();
			} else reportError();

			if (lexer.tokenType == 16) lexer.advance(); else reportError();
			if (lexer.tokenType == 32) {
				// Only the length of the quoted token is kept, not its text.
				len = lexer.text.length();
				lexer.advance();
			} else reportError();
			if (lexer.tokenType == 16) lexer.advance(); else reportError();
			
			// skip to end mark
			while (lexer.tokenType != 12 && lexer.tokenType != 17) lexer.advance();
		}

		// Consumes the end mark so the caller resumes on the next element.
		lexer.advance();

		PglViewer.canvasPanel.add(new RotatedMarker(s, cp, dFlag, midX, midY, y, x, r, len, wr, wf, h1, v1));
	}
}
