/*
 * Parses a token stream into drawing calls: the constructor builds the shared lexer from the file
 * name, loads the screen resolution into UnitScale, then loops over top-level tokens, handing each
 * to a matching parser until token 17 ends input.
 */
package com.dalvivik.pma.render;

public class PglParser
{
		
	/**
	 * Static, so it is shared by every subclass's static parse methods and replaced by each new
	 * PglParser.
	 */
	protected static ParserState lexer;

	// Collects tokens up to the next 16 or 17 token and shows them as an error message
   	protected static void reportError( )
	{
		String message = "";
		// Stops before token 16 or 17 without consuming it, so the caller's loop still sees the
		// stop token.
		while( ParserState.tokenType != 16 && ParserState.tokenType != 17 )
		{
			message += ParserState.tokenText ;
			lexer.nextToken( );
		}

		if( !message.equals( "EOL" ))
		{
    		PglViewer.itemCombo.insertItemAt( message, 0  );
    		PglViewer.itemCombo.setSelectedIndex( 0 );
		}	
	}
	
	public PglParser()
	{
	}

	public PglParser( String filename, int fileLength )
	{
		lexer = new ParserState( filename);
		
 		// Must run before parsing, since every pixel conversion multiplies by the resolution
 		// loaded here.
 		UnitScale.setZoomFactor( fileLength );
		parseAll( );		
	}
	
	public void parseAll( )
	{
		while( ParserState.tokenType != 17 )
		{
			System.out.println( "Parsing " + ParserState.tokenType );
			switch( ParserState.tokenType )
			{
				case 1:
					RecordParser.parseRecord( );
					break;
					
				case 2:
					PglRecordParser.parseDocument( );
					break;

				case 5:
					CommandDispatcher2.dispatchCommand( );
					break;

				case 6:
					BoxParser.parseBoxes( );
					break;

				case 49:
					DrawCommandParser.parseDrawCommand( );
					break;

				case 15:
					parseStatement( );
					break;

				// Skipping token 16 here also clears the one reportError leaves behind.
				case 16:
					lexer.nextToken( );
					break;

				case 23:
					LineParser.parseLines( );
 					break;

				case 24:
					LineParser2.parseLines( );
					break;

				case 7:
					TextPositionParser.parseTextPosition( );
					break;

				default:
					reportError();
			}
		}		
	}


	public void parseStatement()
	{
		if( ParserState.tokenType == 15 )
			lexer.nextToken();
		else
			reportError();

		switch( ParserState.tokenType )
		{
			case 7:
				ElementParser.parseElement();
				break;
					
			case 50:
				CommandDispatcher.parseCommands();
				break;

			default:
				reportError();
		}
	}
}
