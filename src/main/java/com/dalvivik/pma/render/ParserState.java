package com.dalvivik.pma.render;

import com.dalvivik.pma.viewer.PglvLex;

/**
 * The static PGL token state the render parsers share. The lexing is PglvLex's; after each token
 * its symbol, text and number are also held under the names these parsers read.
 */
public class ParserState extends PglvLex
{
	public static int tokenType, token, type;
	public static String tokenText = "", text = "", stringValue = "";
	public static int tokenValue, numberValue, value;

	public ParserState( String fileName )
	{
		super( fileName );
		update();
	}

	public static void nextToken()
	{
		Next();
		update();
	}

	public static void advance()
	{
		nextToken();
	}

	/**
	 * Takes the rest of the current line, from the current token on, as the text of one token and
	 * leaves the lexer at the end of that line.
	 */
	public static void readRawText()
	{
		String raw = "";
		if( sym != 16 && sym != 17 )
			raw = ((sym == 32) ? "*" + ident + "*" : ident) + restOfLine();
		update();
		tokenText = text = stringValue = raw.trim();
	}

	// Codes the render parsers use that PglvLex does not give.
	private static void update()
	{
		int s = sym;
		if( s == 0 && ident.equals( ":" ) )
			s = 35;
		else if( s == 0 && ident.equals( "." ) )
			s = 36;
		else if( s == 31 && ident.equalsIgnoreCase( "VSCAN" ) )
			s = 42;
		tokenType = token = type = s;
		tokenText = text = stringValue = ident;
		tokenValue = numberValue = value = number;
	}
}
