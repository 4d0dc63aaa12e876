/*
 * Reads one header record into a face number, an elongation flag and a direction, then passes them
 * to FontManager.selectFont. Each field is checked in a fixed order through nested ifs: separator
 * token 14, keyword token 3 and a number, then 14, 28 and an elongation value, then 14, 29 and a
 * direction value. Any unexpected token calls reportError, which consumes input up to token 16 or
 * 17 and so also ends the loop.
 */
package com.dalvivik.pma.render;

public class PglRecordParser extends PglParser
{
	
	public static void parseDocument()
	{

		// Defaults used when the record has no fields or fails early: with no fields, selectFont
		// receives face 99999, not elongated, and false for direction.
		boolean elongated = false;
		// selectFont only learns whether direction is nonzero, so 1 and -1 lead to the same call.
		int direction = 0;
		int face = 99999;

        // Skips the token that led here, type 2 in parseAll's switch, before the fields are read.
        lexer.nextToken();

        // After a full pass, another group would have to start with token 14 again; the loop ends
        // only on token 16 or 17.
        while ( ParserState.tokenType != 16 && ParserState.tokenType != 17 )
        {
            if ( ParserState.tokenType == 14 )
            {
                lexer.nextToken();

                if ( ParserState.tokenType == 3)
                {
                    lexer.nextToken();

                    if ( ParserState.tokenType == 30 )
                    {
                        // The face is kept as soon as it is read, so it still reaches selectFont
                        // if a later field fails.
                        face = ParserState.tokenValue;
                        lexer.nextToken();

                        if ( ParserState.tokenType == 14 )
                        {
                            lexer.nextToken();

                            if ( ParserState.tokenType == 28)
                            {
                                lexer.nextToken();

                                // Token 10 gives true and token 11 false; a number gives true only
                                // for 1, and any other value, such as 0 or 2, gives false.
                                if ( ParserState.tokenType == 10 )
                                {
                                    elongated = true;
                                    lexer.nextToken();
                                }
                                else if ( ParserState.tokenType == 11 )
                                {
                                    elongated = false;
                                    lexer.nextToken();
                                }
                                else if ( ParserState.tokenType == 30 )
                                {
                                    if ( ParserState.tokenValue == 1 )
                                    {
                                        elongated = true;
                                    }
                                    else
                                    {
                                        elongated = false;
                                    }
                                    lexer.nextToken();  // skip over number
                                }
                                else
                                {
                                    reportError();
                                }

                                if ( ParserState.tokenType == 14 )
                                {
                                    lexer.nextToken();

                                    if ( ParserState.tokenType == 29 )
                                    {
                                        lexer.nextToken();

                                        // Token 11 gives 0, token 22 gives 1 and token 21 gives
                                        // -1; a number gives 1 only for value 1 and -1 for
                                        // anything else, so a numeric field never yields 0.
                                        if ( ParserState.tokenType == 11 )
                                        {
                                            direction = 0;
                                            lexer.nextToken();
                                        }
                                        else if ( ParserState.tokenType == 22 )
                                        {
                                            direction = 1;
                                            lexer.nextToken();
                                        }
                                        else if ( ParserState.tokenType == 21 )
                                        {
                                            direction = -1;
                                            lexer.nextToken();
                                        }
                                        else if ( ParserState.tokenType == 30 )
                                        {
                                            if ( ParserState.tokenValue == 1 )
                                            {
                                                direction = 1;
                                            }
                                            else
                                            {
                                                direction = -1;
                                            }
                                            lexer.nextToken();  // skip over number
                                        }
                                        else
                                        {
                                            reportError();
                                        }
                                    }
                                    else
                                    {
                                        reportError();
                                    }
                                }
                                else
                                {
                                    reportError();
                                }
                            }
                            else
                            {
                                reportError();
                            }
                        }
                        else
                        {
                            reportError();
                        }
                    }
                    else
                    {
                        reportError();
                    }
                }

                else
                {
                    reportError();
                }
            }
            else
            {
                reportError();
            }

        } // End of while

        // completed document header record
        FontManager.selectFont( face, "", elongated, (direction != 0) );
	}
}
