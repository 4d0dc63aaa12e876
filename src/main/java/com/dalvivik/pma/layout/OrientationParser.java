/*
 * Reads one orientation command from the shared token stream and passes a value, an attribute flag
 * and an orientation flag to FontSettings.selectFont. After skipping the command token, it loops
 * until type 16, matching a fixed chain: 14, 3, a number, 14, 28, an attribute, 14, 29 and an
 * orientation. A token out of place goes to skipToNextField, and values read before it are kept.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.render.ParserState;

/**
 * Orientation Parser: Reads an orientation command and hands the resulting
 *					   values to FontSettings.
 */
public class OrientationParser extends CommandParser
{
	/**
	 * Parses an orientation command and passes the value, attribute and
	 * orientation flag to FontSettings.selectFont.
	 */
	public static void parseOrientation()
	{
		boolean attrib = false;
		int orIndex = 0;
		// value stays 99999 when no type 30 number follows the type 3 token.
		int value = 99999;

		parser.advance();

		while( ParserState.type != 16 ) 
		{
			if( ParserState.type == 14 ) 
			{
				parser.advance();
				if( ParserState.type == 3 ) 
				{
					parser.advance();
					if( ParserState.type == 30 ) 
					{
						value = ParserState.number;
						parser.advance();
						if( ParserState.type == 14 ) 
						{
							parser.advance();
							if( ParserState.type == 28 ) 
							{
								parser.advance();
								// Type 10, or a number equal to 1, sets the attribute; type 11, or
								// any other number, clears it.
								if( ParserState.type == 10 ) 
								{
						    	attrib = true;
						  		parser.advance();
								} 
								else if( ParserState.type == 11 ) 
								{
						    	attrib = false;
								  parser.advance();
								} 
								else if( ParserState.type == 30 ) 
								{
						    	if( ParserState.number == 1 ) 
						    	{
						    		attrib = true;
					    		} 
					    		else 
					    		{ 
					    			attrib = false; 
					    		}
					    		parser.advance();
								} 
								else 
								{
									skipToNextField();
								}
								
								if( ParserState.type == 14 ) 
								{
									parser.advance();
									if( ParserState.type == 29 ) 
									{
										parser.advance();
										// Type 11 gives 0, type 22 or the number 1 gives 1, and
										// type 21 or any other number gives -1.
										if( ParserState.type == 11 ) 
										{
							    		orIndex = 0;
								  		parser.advance();
										} 
										else if( ParserState.type == 22 ) 
										{
							    		orIndex = 1;
								  		parser.advance();
										} 
										else if( ParserState.type == 21 ) 
										{
							    		orIndex = -1;
								  		parser.advance();
										} 
										else if( ParserState.type == 30 ) 
										{
							    		if( ParserState.number == 1 )
							    		{
							    			orIndex = 1;
							    		}
							    		else 
							    		{ 
							    			orIndex = -1; 
							    		}
							    		parser.advance();
										} 
										else 
										{
											skipToNextField();
										}
									} 
									else 
									{
										skipToNextField();
									}
								} 
								else 
								{
									skipToNextField();
								}
							} 
							else 
							{
								skipToNextField();
							}
						} 
						else 
						{
							skipToNextField();
						}
					} 
					else 
					{
						skipToNextField();
					}
				} 
				else 
				{
					skipToNextField();
				}
			} 
			else 
			{
				skipToNextField();
			}
		}// END WHILE

		// Only orIndex 0 passes false; 1 and -1 both pass true. The font name is passed as an
		// empty string.
		FontSettings.selectFont( value, "", attrib, (orIndex == 0 )?false:true );

	} // END parseOrientation
	
}
