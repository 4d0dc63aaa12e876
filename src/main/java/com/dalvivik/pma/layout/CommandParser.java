package com.dalvivik.pma.layout;

import com.dalvivik.pma.render.ParserState;

/**
 *	Command Parser for PGL files.
 */

public class CommandParser 
{
	protected static ParserState parser;

	/**
	*	skipToNextField: Skip tokens until a token of type 16 or 17 is reached,
	*	reporting the skipped text unless it is "EOL"
	*/
	protected static void skipToNextField()
	{
		String foo = new String();
		// Stops at token 16 or 17; if the current token is already one of them, nothing is skipped
		// and an empty string is reported.
		while ( ( ParserState.type != 16 ) && ( ParserState.type != 17 ) ) 
		{
			foo += ParserState.text;
			parser.advance(); 
		}
		
		// The texts of all skipped tokens are concatenated, so only a lone "EOL" is suppressed.
		if( ! foo.equals( "EOL" ) ) 
		{
			ViewerFrame.pageSelector.insertItemAt( foo, 0 );
		  ViewerFrame.pageSelector.setSelectedIndex( 0 );			
		}
	}

  public CommandParser( ) {}

	public CommandParser( String fName,int hpixel )
	{
		parser = new ParserState(fName);
		// This must run before parsing, because it loads the DPI values the conversions depend on.
		Units.setDpi(hpixel);

		parseAll();
	}

	public void parseAll()
	{
    // Token type 17 ends the input
    while( ParserState.type != 17 ) 
    {
			System.out.println( "Parsing " + ParserState.type );
			switch( ParserState.type ) 
			{
	    	case 1: 						
	    		CommandRouter.dispatch();						
	    		break;
				case 5:		
					TextParser.parseText();					
					break;
	    	case 6: 				
	    		DefineParser.parseDefine();			
	    		break;
	    	case 2:		
	    		OrientationParser.parseOrientation();	
	    		break;
	    	case 7: 								 
	    		BoxParser.parseBoxes();								 
	    		break;
	    	case 23:								
	    		LineParser.parseLines();							
	    		break;
	    	case 24:
	    		GraphLineParser.parseGraphLines();
	    		break;
	    	case 49:
	    		CommandParser2.parseCommand();
	    		break;
	    	case 16: 										
	    		parser.advance(); 									
	    		break;
	    	case 15: 					
	    		parseField(); 									
	    		break;
	    	default:
	    		skipToNextField();
	    		break;
				}
			}
	}

	/**
	*   Parses a field, handing off to the font or image parser depending
	*   on the token type
	*/
	public void  parseField() 
	{
		if( ParserState.type == 15 ) 
		{
			parser.advance(); 	
		} 
		else 
		{
			skipToNextField();
		} 
        	
		// Token 7 here means a font, while at the top level it means boxes; the meaning depends on
		// context.
		switch(ParserState.type) 
		{
			case 7:		
				FontParser.parseFont(); 			
				break;
			case 50:
				ImageParser.parseImage();
				break;
			default: 											
				skipToNextField();			// Ignore the unknown token
		}
	}
}
