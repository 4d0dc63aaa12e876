package com.dalvivik.pma.render;

/**
** The Text Position Element state handler method.
**
**	This method parses a PGL text position element and
**	updates the position of the named panel.
*/
public class TextPositionParser extends PglParser
{
	public static void parseTextPosition()
	{
		int x = 0;
		int y = 0;
	
		if (lexer.tokenType == 7) lexer.advance(); else reportError();

		if (lexer.tokenType == 16) {
			lexer.advance();
			if (lexer.tokenType == 30) {
				x = lexer.number;
				lexer.advance();
				if (lexer.tokenType == 14) {
					lexer.advance();
					if (lexer.tokenType == 30) {
						y = lexer.number;
						lexer.advance();
						if (lexer.tokenType == 14) {
							lexer.advance();
							if (lexer.tokenType == 31) {
								// The position is applied as soon as the name is read, before the
								// rest of the element is checked.
								NamedPanel.updatePanelPosition(lexer.text, x, y);
								
								lexer.advance();
					
								while (lexer.tokenType != 12 && lexer.tokenType != 17) lexer.advance();

								// Two advances: one past the end mark and one past the token that
								// follows it.
								lexer.advance();
								lexer.advance();
							} else reportError();
						} else reportError();
					} else reportError();
				} else reportError();
			} else reportError();
		} else reportError();
	}
}
