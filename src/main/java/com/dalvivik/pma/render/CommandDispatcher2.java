package com.dalvivik.pma.render;

/** 
** The Command Dispatcher2 state handler method.
**
**	Screens the current keyword and passes control on
**	to the block or text element handlers.
**/

public class CommandDispatcher2 extends PglParser
{
	/** 
	 ** Command Dispatcher.
	**/
	public static void dispatchCommand()
	{
		int r = 0;
		int x = 0;
		int y = 0;
		
		if (lexer.tokenType == 5) lexer.advance(); else reportError();
		if (lexer.tokenType == 16) lexer.advance(); else reportError();

		if (lexer.tokenType == 31) {
			// Only keywords beginning with 'C' are handled; any other element is skipped whole.
			if (lexer.text.charAt(0) != 'C') {
				skipToEndMarker();
				return;
			}
			// Needs at least five characters, or charAt throws StringIndexOutOfBoundsException.
			if (lexer.text.length() >= 5 && lexer.text.charAt(1) == '1' && lexer.text.charAt(2) == '2' && lexer.text.charAt(3) == '8' && lexer.text.charAt(4) == 'C') {
				r = 11;
				x = 0;
				y = 2;
				lexer.advance(); // C128C

				PglBlockParser.parseBlock(r, x, y);
				return;
			}
			if (lexer.text.length() > 1 && lexer.text.charAt(1) == '3') {
				lexer.advance();
				
				if (lexer.tokenType == 34) {
					lexer.advance();

					if (lexer.tokenType == 30) {
						if (lexer.number == 9) {
							r = 6;
							x = 3;
							y = 2;
							lexer.advance(); // 9

							// The values are passed in the order (r, x, y) into the parameters (x,
							// y, r).
							TextParser.parseTextElement(r, x, y);
						}
					} else reportError();
				} else reportError();
			}
			else {
				skipToEndMarker();
			}
		}
	}

	/**
	** Skip past the end marker, or to the end of input.
	*/
	private static void skipToEndMarker()
	{
		while (lexer.tokenType != 12 && lexer.tokenType != 17) {
			lexer.advance();
		}

		lexer.advance();				
	}
}
