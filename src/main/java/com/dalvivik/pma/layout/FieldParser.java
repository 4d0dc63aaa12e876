/*
 * Parses one text region from the token stream shared through CommandParser and adds a RegionPanel
 * for it to ViewerFrame.previewPanel. The specs are read in a fixed order until token type 12:
 * field type, X matrix, H height and extent, B spec, position, then text. Each expected token is
 * consumed with advance. A token out of place goes to skipToNextField, which drops tokens up to
 * type 16 or 17 and shows them in the page selector. Argument a becomes coefC, p becomes coefD and
 * c becomes the offset.
 */
package com.dalvivik.pma.layout;

import com.dalvivik.pma.render.ParserState;

/**
 * Field Parser: Parses a text region field and adds a RegionPanel for it to
 *				 the preview panel, using the super class's static reference
 *				 to the token state.
 */
public class FieldParser extends CommandParser
{
	/**
	 * Parses and dispatches creation/addition of a region panel 
	 */
	public static void parseRegion(int p,int a, int c )
	{
  	String fldType = new String( "" );
		boolean invert = true;
		int i = 0;
		int n = 0;
		// These defaults stand when a spec is absent. coefB is never reassigned, so RegionPanel's
		// width projection reduces to p times length times coefA: p 2, length 5 and coefA 6 give
		// 60 units.
		int coefA = 0, coefB = 0, coefC = a, coefD = p;
		int o = c;
		int l = 0;
		int ly = 0, lx = 0, h = 0, x = 0;

    // Parse until token type 12 ends the region
    while( ParserState.type != 12 )
    {
    	// Each spec is expected after a type 14 token; any other token is skipped up to the next
    	// type 16 or 17.
    	if( ParserState.type == 14 ) 
    	{
    		parser.advance(); 
    	} 
    	else 
    	{
        skipToNextField();
    	} 
					
    	// Any of these four token types supplies the field type text, which RegionPanel compares
    	// with CW, CCW, VSCAN and INV to swap width and height.
    	if( ParserState.type == 26 || ParserState.type == 25 ||
		        ParserState.type == 42 || ParserState.type == 27 ) 
		  	{
		  		 fldType = ParserState.text;
		  		 parser.advance(); 
		    }
							
		   	if( ParserState.type == 14) 
		   	{
		   		parser.advance();
		   	}
					
				// parse matrix string, if it exists
				if (ParserState.type == 31) 
				{
					// The X text needs three characters, or four when index 2 is D, or charAt
					// throws. D sets invert and takes the digit at index 3; otherwise invert is
					// cleared and the digit at index 2 is used.
					if (ParserState.text.charAt (0) == 'X') 
					{
						if (ParserState.text.charAt (2) == 'D') 
						{
							invert = true;
							i = Character.getNumericValue(ParserState.text.charAt(3));
						} 
						else 
						{
							invert = false;
							i = Character.getNumericValue(ParserState.text.charAt(2));
			  		}
						parser.advance();
						// n counts that first digit, so the divisor is never zero. For X1D4
						// followed by type 35 tokens with numbers 6 and 8, i is 18, n is 3 and
						// coefA is 6 by integer division.
						n = 1;
						// average the listed values
						while (ParserState.type == 35) 
						{
							parser.advance();
							if (ParserState.type == 30) 
							{
								i += ParserState.number;
								n++;
								parser.advance();
							} 
							else 
							{
							 	skipToNextField();
							}
						}
						coefA = i / n;
					} // END IF ( SPEC_TYPE == X)
							
					if( ParserState.type == 14 ) 
					{
						parser.advance();
					} 
					else 
					{
						skipToNextField();
					}
				} // END  if( ParserState.type ==	MATRIX )

				// Get block height and extent
        if( ParserState.type == 31 && ParserState.text.charAt( 0 ) == 'H' ) 
        {
        	// Everything after H must parse as an integer, or new Integer throws
        	// NumberFormatException; a following type 36 token and a number give the extent.
        	String s = ParserState.text.substring(1);
        	h = new Integer(s).intValue();
        	parser.advance(); 
         	if( ParserState.type == 36 ) 
         	{
         		parser.advance();
         		if( ParserState.type == 30 ) 
         		{
	    				x = ParserState.number;
	    				parser.advance(); 
            } 
            else 
            {
            	skipToNextField();
		    	}
        	}
    			if( ParserState.type == 14 ) 
    			{
      			parser.advance();
    			}
       	}
                                        
        // Skip the B specification
        if( ParserState.type == 31 && ParserState.text.charAt( 0 ) == 'B' ) 
        {
          // The B spec's values are consumed but not stored; its own token is advanced only when
          // the second character is F.
          if( ParserState.text.charAt( 1 ) == 'F' ) 
          {
          	parser.advance(); 
          }
          if( ParserState.type == 14) 
          {
          	parser.advance(); 
          } 
          else 
          {
          	skipToNextField();
          }
          if( ParserState.type == 30 ) 
          {
          	parser.advance();
          } 
          else 
          {	
          	skipToNextField();
          }
          if( ParserState.type == 14) 
          {
          	parser.advance();
          } 
          else 
          {
          	skipToNextField();
          }
        }

        if( ParserState.type == 16 ) 
        {
        	parser.advance();
        }

				/** 
				 *	Read the region position and text length
				 */
        if( ParserState.type == 43 ) 
        {
        	parser.advance(); 
        	if( ParserState.type == 14) 
        	{
        		parser.advance();
        	} 
        	else 
        	{
        		skipToNextField();
        	}
        }

       	if( ParserState.type == 30 ) 
       	{
					ly = ParserState.number;
    			parser.advance();
				} 
				else 
				{
					skipToNextField();
				}

        if( ParserState.type == 14) 
        {
        	parser.advance();
        } 
        else 
        {
        	skipToNextField();
        }
      
				if( ParserState.type == 30 ) 
				{
					lx = ParserState.number;
			  	parser.advance();
				} 
				else 
				{
					skipToNextField();
				}

        if( ParserState.type == 16) 
        {
        	parser.advance();
        }
      
				if( ParserState.type == 32 ) 
				{
					// Only the length of the type 32 text is kept, and it drives the region's
					// width.
					l = ParserState.text.length();
	    		parser.advance();
				} 
				else 
				{
					skipToNextField();
				}

        if( ParserState.type == 16) 
        {
        	parser.advance();
        }
      
        // Leftover tokens up to type 12 are discarded, so the outer loop ends after this pass.
        while( ParserState.type != 12  ) 
      	{
        	parser.advance();
        }
    
      
    } // while
    // Moving past type 12 leaves the stream at the next command for the caller.
    parser.advance();  // skip the end token
    
    // create the region
    ViewerFrame.previewPanel.add(new RegionPanel( fldType,	 		// text
                                               		0,						// id
                                               		invert, 				// visible					
																										coefA,				// coefA
																										coefB,				// coefB
																										coefC,				// coefC
																										coefD,				// coefD
																										o,						// offset
																										l,						// length
																										ly,						// top
																										lx,						// left
																										h,						// height
																										x));					// extent
	} // END parseRegion
}
