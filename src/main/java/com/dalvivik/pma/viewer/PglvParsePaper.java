package com.dalvivik.pma.viewer;

/**
 * Parses the PAPER statement that follows SFCC, reading WIDTH, LENGTH and ROTATE settings until
 * the end of the line.
 */
public class PglvParsePaper extends PglvParser
{
    public static void PglvParsePaper()
    {
	
        // PAPER

	if (lex.sym == 50)
	    lex.Next();
	else
	    ParseError();

	    // ( WIDTH num <CR> )
	    // ( LENGTH num <CR> )
	    // <CR>

	// stop at end of line (16) or end of file (17)
	while (lex.sym != 17 && lex.sym != 16 )
	{
	    switch(lex.sym)
	    {
	      case 48: // WIDTH
		ParseWidth();
		break;
	      case 54: // LENGTH
		ParseLength();
		break;
	      case 53: // ROTATE
		ParseRotate();
		break;
	      default:
		// Unknown tokens on a PAPER line are skipped one at a time rather than reported, so the
		// loop always advances.
		lex.Next(); // Must not be an error
		break;
	    }
	}

    }

    private static void ParseWidth()
    {
	
	if (lex.sym == 48)
	    lex.Next();
	else
	    ParseError();

	// The number is stored without advancing; the next token is still the number, which the
	// caller's default branch then skips.
	if (lex.sym == 30)
	    PglvCoordinates.setWidth(lex.number);
	else    
	    ParseError();
    }

    private static void ParseLength()
    {
	
	if (lex.sym == 54)
	    lex.Next();
	else
	    ParseError();

	if (lex.sym == 30)
	    PglvCoordinates.setHeight(lex.number);
	else
	    ParseError();
    }

    private static void ParseRotate() {

	if (lex.sym == 53) {
	    lex.Next();
	} else {
	    ParseError();
	}
	if (lex.sym == 30) {
	    PglvCoordinates.setRotation(lex.number);
	} else {
	    ParseError();
        }
    }
}
