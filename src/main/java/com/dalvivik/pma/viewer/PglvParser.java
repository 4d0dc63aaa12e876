package com.dalvivik.pma.viewer;

/**
    Parser for the PGL language.
*/

public class PglvParser {

    /**
     * Shared lexer for all statement parsers; it is static, so only one file can be parsed at a
     * time.
     */
    protected static PglvLex lex;

    /* 
       Recovery for syntax errors
    */

    protected static void ParseError() // Just write out tokens
    {
        // Concatenates token texts up to end of line without separators and leaves the end of line
        // or end of file token unconsumed.
        String ErrorString = "";


        // collect tokens up to end of line (16) or end of file (17)
        while (lex.sym != 16 && lex.sym != 17)
        {
            ErrorString = ErrorString + lex.ident;
            lex.Next();
        }

	// Report the error in the message list

	if (!ErrorString.equals("EOL"))
	{
            // Newest message goes first and is selected so it stays visible.
            PGLViewer.sysMsgs.insertItemAt(ErrorString,0);
            PGLViewer.sysMsgs.
                      setSelectedIndex(0);
	}  // else, don't report "EOL" as an error

    }

    public PglvParser()
    {
    }

    public PglvParser(String input_file, int height)
    {
       lex = new PglvLex(input_file);

	// Page height must be set before parsing because coordinates are converted as panels are
	// created.
	PglvCoordinates.setHeight(height); // to calculate location

        ParseAll();
    }

    public void ParseAll()
    {
	
        // Each branch must consume at least one token, otherwise this loop never ends; the default
        // relies on ParseError, which stops at end of line without consuming it, and case 16 then
        // advances.
        while (lex.sym != 17){
             System.out.println("Parsing " + lex.sym);

            switch(lex.sym)
	    {
	      case 15:
		ParseSFCC();
		break;
	      case 1:
		PglvParseAlpha.PglvParseAlpha();
		break;
	      case 5:
	        PglvParseBarcode.PglvParseBarcode();
		break;
	      case 6:
		PglvParseBox.PglvParseBox();
		break;
	      case 24:
		    PglvParseHorz.PglvParseHorz();
		break;
	      case 23:
	        PglvParseVert.PglvParseVert();
		break;
	      case 16:
	        lex.Next();
		break;
	      case 2:
		PglvParseFont.PglvParseFont();
		break;
	      case 7:
		PglvParseLogo.PglvParseLogo();
		break;
	      case 49:
		PglvParseScale.PglvParseScale();
		break;
	      default:
		ParseError();
		break;

	    }
	}
    }

    public void ParseSFCC()
    {
	
	// SFCC introduces either a logo definition (7) or a PAPER statement (50).
	if (lex.sym == 15)
	    lex.Next();
	else
	    ParseError();

	switch(lex.sym)
	{
	  case 7:
	    PglvParseLogoCreator.PglvParseLogoCreator();
	    break;
	  case 50:
	    PglvParsePaper.PglvParsePaper();
	    break;
	  default:
	    ParseError();
	    break;
	}
    }

}
