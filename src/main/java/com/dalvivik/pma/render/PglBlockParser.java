package com.dalvivik.pma.render;

public class PglBlockParser extends PglParser
{

	/**
	 * Parses block records until token 12 or the end of input, then adds one marker built from the
	 * last values read.
	 */
	public static void parseBlock( int count, int density, int textHeight )
	{
		String orientation = "";
		// Always passed as 0; the parsed X offset goes into hCount instead.
		int verticalOffset = 0;
		boolean enabled = true;	
		int hCount = 0;
		int vCount = 0;	
		int stepX = density;
		int stepY = count;
		int scaleX = textHeight;
		int scaleY = 0;
		int top = 0;
		int left = 0;

		int height = 0;
		
		int baseLength = 0;
		
	
		while( ParserState.tokenType != 12 && ParserState.tokenType != 17 )
		{
			if( ParserState.tokenType == 14 )
				lexer.nextToken();
			else
				reportError();

			// Orientation keyword
			if( ParserState.tokenType == 26 )
			{
				orientation = ParserState.tokenText;
				lexer.nextToken();
			}
			else if( ParserState.tokenType == 25 )
			{
				orientation = ParserState.tokenText;
				lexer.nextToken();
			}
			else if( ParserState.tokenType == 42 ) 
			{
				orientation = ParserState.tokenText;
				lexer.nextToken();
			}
			else if( ParserState.tokenType == 27 )
			{
				orientation = ParserState.tokenText;
				lexer.nextToken();
			}
			
			if( ParserState.tokenType == 14 )
				lexer.nextToken();
			
			if( ParserState.tokenType == 31 )
			{
				// Process vertical offset immediately following the orientation
				if( ParserState.tokenText.charAt( 0 ) == 'X' )
				{
					int totalOffset = 0;
					
					// Look for pin enabled or disabled
					if( ParserState.tokenText.charAt( 2 ) == 'D')
					{
						enabled = true;
						totalOffset += Character.getNumericValue( ParserState.tokenText.charAt( 3 ) );
					}
					else
					{
						enabled = false;
						totalOffset += Character.getNumericValue( ParserState.tokenText.charAt( 2 ) );
					}
					
					int rowCount = 1;
					
					lexer.nextToken();

					// Each extra value adds to the sum and the count. Example: X digit 4 plus 6
					// and 8 gives 18/3 = 6.
					while( ParserState.tokenType == 35 )
					{
						lexer.nextToken();
						if( ParserState.tokenType == 30 )
						{
							totalOffset += ParserState.tokenValue;
							rowCount ++;
							lexer.nextToken();	
						}
						else
						{
							reportError();
						}
					}
					// Average of the collected offsets
					hCount = totalOffset/rowCount;
				}
				
				// End of vertical offset for block of printing
				if( ParserState.tokenType == 14 )
					lexer.nextToken();
				else
					reportError();
				
			}			
			
			if( ParserState.tokenType == 31 && 
					ParserState.tokenText.charAt( 0 ) == 'H' )
			{
			    String printArea = ParserState.tokenText.substring(1);
			    
			    // Throws NumberFormatException if the text after 'H' is not an integer.
			    Integer intObject = new Integer( printArea );
			    
    			height = intObject.intValue();
    			
    			lexer.nextToken();

				if( ParserState.tokenType == 36 )
				{
					lexer.nextToken();
					
					if( ParserState.tokenType == 30 )
					{
						baseLength = ParserState.tokenValue;
						lexer.nextToken();	
					}
					else
					{
						reportError();
					}
				}
				
				if( ParserState.tokenType == 14 )
					lexer.nextToken();
			}
			
			// Process print band count adjusted for printtype
			if( ParserState.tokenType == 31 && 
					ParserState.tokenText.charAt( 0 ) == 'B' )
			{
				// Only the "BF" form consumes the token here; otherwise the separator check below
				// reports an error.
				if( ParserState.tokenText.charAt( 1 ) == 'F')
					lexer.nextToken();

				// End of band count/printtype
				if( ParserState.tokenType == 14 )
					lexer.nextToken();
				else
					reportError();
				
				if( ParserState.tokenType == 30 )
					lexer.nextToken();
				else
					reportError();
								
				if( ParserState.tokenType == 14 )
					lexer.nextToken();
				else
					reportError();
			}
			
			if( ParserState.tokenType == 16 )
				lexer.nextToken();
				
			if( ParserState.tokenType == 43 )
			{
				lexer.nextToken();
				if( ParserState.tokenType == 14 )
					lexer.nextToken();
				else
					reportError();
			}
			
			// Vertical position for markers
			if( ParserState.tokenType == 30 )
			{
				top = ParserState.tokenValue;
				lexer.nextToken();
			}
			else
				reportError();
			
			// End of vertical position for markers
			if( ParserState.tokenType == 14 )
				lexer.nextToken();
			else
				reportError();
			
			// Horizontal position for markers
			if( ParserState.tokenType == 30 )
			{
				left = ParserState.tokenValue;
				lexer.nextToken();
			}
			else
				reportError();

			if( ParserState.tokenType == 16 )
				lexer.nextToken();
			
			// Bit string representing a marker to output
			if( ParserState.tokenType == 32 )
			{
			    // The string length represents the horizontal increment
				scaleY = ParserState.tokenText.length();
				lexer.nextToken();			    
			}
			else
				reportError();
			
			if( ParserState.tokenType == 16 )
				lexer.nextToken();
			
			// Skip the remaining parts of the record
			while( ParserState.tokenType != 12 && ParserState.tokenType != 17 )
				lexer.nextToken();
		}
		
		// Consumes the closing 12 before the marker is added to the canvas.
		lexer.nextToken();
		PglViewer.canvasPanel.add( new RotatedMarker( orientation, verticalOffset, enabled, hCount, vCount, 
					stepX, stepY, scaleX, scaleY, top, left, height, baseLength ));
	}
}
